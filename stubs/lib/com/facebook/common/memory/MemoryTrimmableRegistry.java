// Stand-in for Fresco's MemoryTrimmableRegistry (Fresco's pipeline needs its native libimagepipeline.so,
// which can't run under Robolectric): where trimmables are registered.
package com.facebook.common.memory;

public interface MemoryTrimmableRegistry {
    void registerMemoryTrimmable(MemoryTrimmable trimmable);
}

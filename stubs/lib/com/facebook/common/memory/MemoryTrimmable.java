// Stand-in for Fresco's MemoryTrimmable (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): something that frees memory when asked.
package com.facebook.common.memory;

public interface MemoryTrimmable {
    void trim(MemoryTrimType trimType);
}

// Stand-in for Fresco's NoOpMemoryTrimmableRegistry (Fresco's pipeline needs its native
// libimagepipeline.so, which can't run under Robolectric): a registry that, as its name says, keeps nothing.
package com.facebook.common.memory;

public class NoOpMemoryTrimmableRegistry implements MemoryTrimmableRegistry {
    private static final NoOpMemoryTrimmableRegistry INSTANCE = new NoOpMemoryTrimmableRegistry();

    public static NoOpMemoryTrimmableRegistry getInstance() {
        return INSTANCE;
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
    }
}

// Stand-in for Fresco's Supplier (Fresco's pipeline needs its native libimagepipeline.so, which can't
// run under Robolectric): supplies a value.
package com.facebook.common.internal;

public interface Supplier<T> {
    T get();
}

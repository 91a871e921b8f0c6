// Stand-in for React Native's NativeModule: no JS engine runs here; a module is found by its JS name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}

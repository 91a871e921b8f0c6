// Stand-in for React Native's BaseJavaModule: no JS engine runs here; the base of Java native modules.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}

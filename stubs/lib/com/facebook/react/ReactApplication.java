// Stand-in for React Native's ReactApplication: no JS engine runs here; the application only hands
// out its ReactNativeHost, whose packages supply the native modules.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

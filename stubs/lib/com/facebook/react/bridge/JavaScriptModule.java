// Stand-in for React Native's JavaScriptModule: no JS engine runs here; marks the JS-side interfaces
// that ReactContext.getJSModule hands out.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}

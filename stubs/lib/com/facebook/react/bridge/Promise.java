// Stand-in for React Native's Promise: no JS engine runs here; the caller of a @ReactMethod (the start
// console or a test) implements it and gets the result.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}

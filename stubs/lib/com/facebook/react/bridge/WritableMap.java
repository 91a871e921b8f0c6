// Stand-in for React Native's WritableMap: no JS engine runs here; a map handed to JS, which prints as
// JSON (toString).
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);
}

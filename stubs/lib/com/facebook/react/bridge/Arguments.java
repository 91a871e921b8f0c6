// Stand-in for React Native's Arguments: no JS engine runs here; maps for JS are plain Java maps.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}

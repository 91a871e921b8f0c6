// Stand-in for React Native's MainReactPackage: no JS engine runs here, so RN's own modules and views
// (which serve the JS side) are not made; it registers nothing.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
    public MainReactPackage(MainPackageConfig config) {
    }
}

// Stand-in for react-native-webview's RNCWebViewPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;

public class RNCWebViewPackage implements ReactPackage {
}

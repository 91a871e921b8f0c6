// Stand-in for react-native-linear-gradient's LinearGradientPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {
}

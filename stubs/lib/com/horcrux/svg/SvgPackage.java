// Stand-in for react-native-svg's SvgPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {
}

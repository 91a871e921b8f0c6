// Stand-in for react-native-camera's RNCameraPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;

public class RNCameraPackage implements ReactPackage {
}

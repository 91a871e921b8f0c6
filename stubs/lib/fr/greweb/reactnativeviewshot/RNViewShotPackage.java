// Stand-in for react-native-view-shot's RNViewShotPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package fr.greweb.reactnativeviewshot;

import com.facebook.react.ReactPackage;

public class RNViewShotPackage implements ReactPackage {
}

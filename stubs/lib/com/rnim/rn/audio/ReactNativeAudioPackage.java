// Stand-in for react-native-audio's ReactNativeAudioPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.rnim.rn.audio;

import com.facebook.react.ReactPackage;

public class ReactNativeAudioPackage implements ReactPackage {
}

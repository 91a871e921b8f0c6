// Stand-in for react-native-sound's RNSoundPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.zmxv.RNSound;

import com.facebook.react.ReactPackage;

public class RNSoundPackage implements ReactPackage {
}

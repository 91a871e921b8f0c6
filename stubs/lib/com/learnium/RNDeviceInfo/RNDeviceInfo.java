// Stand-in for react-native-device-info's RNDeviceInfo: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {
}

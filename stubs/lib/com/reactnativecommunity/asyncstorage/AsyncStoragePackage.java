// Stand-in for @react-native-community/async-storage's AsyncStoragePackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

public class AsyncStoragePackage implements ReactPackage {
}

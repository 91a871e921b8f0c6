// Stand-in for react-native-video's ReactVideoPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.brentvatne.react;

import com.facebook.react.ReactPackage;

public class ReactVideoPackage implements ReactPackage {
}

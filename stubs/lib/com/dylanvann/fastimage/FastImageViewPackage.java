// Stand-in for react-native-fast-image's FastImageViewPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package com.dylanvann.fastimage;

import com.facebook.react.ReactPackage;

public class FastImageViewPackage implements ReactPackage {
}

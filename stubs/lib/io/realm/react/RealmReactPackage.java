// Stand-in for realm-js's RealmReactPackage: no JS engine runs here, so the JS features this package
// serves don't run; it registers no module or view.
package io.realm.react;

import com.facebook.react.ReactPackage;

public class RealmReactPackage implements ReactPackage {
}

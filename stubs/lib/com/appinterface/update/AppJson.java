// Stands in for the UMS app store's AppJson (terminal app-store updater, not here): a new
// version's description; never made, as the stand-in store offers no update.
package com.appinterface.update;

public class AppJson {
}

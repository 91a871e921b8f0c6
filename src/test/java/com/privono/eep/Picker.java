package com.privono.eep;

import console.Bridge;
import console.Device;

/** Answers the picture picker the app started, as the person at the device: checks the named rows and taps
 *  OK, or with no rows lets the camera shoot; the picker's result goes back to the app. */
final class Picker {
    static void answer(Bridge js, String... rows) throws Exception {
        Device device = new Device(js);
        device.run("open");
        for (String row : rows) {
            device.run("tap " + row);
        }
        if (rows.length > 0) {
            device.run("tap OK");
        }
        device.top();
    }
}

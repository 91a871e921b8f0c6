/*
 * Checks the window calls of the bridge on an xhdpi screen. onScreenResize fires on a rotation
 * only under adjustNothing, not under adjustResize. The test also checks fullscreen flags and the
 * orientation mapping for known and unknown names, and shows that an onExitApp event is posted
 * only on the third of three back presses.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WindowTest {

    /**
     * The "+" qualifiers change only orientation. Relayout plus 100 ms of idling lets the layout
     * listeners report.
     */
    private static void resize(Bridge js, MainActivity a, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        a.findViewById(android.R.id.content).requestLayout();
        js.idle(100);
    }

    @Test
    public void windowSizeModesOrientationAndDoubleBack() throws Exception {
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        js.call("UtilsModule.getInitHeight");
        // The reported height on this screen is 470.
        assertEquals("{\"height\":470}", js.awaitEvent("onScreenResize", 1000));
        js.call("UtilsModule.setSoftInputMode [\"adjustResize\"]");
        js.idle(40);
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE, a.getWindow().getAttributes().softInputMode);
        // Under adjustResize, rotating to landscape posts no resize event.
        resize(js, a, "+land");
        assertNull(js.awaitEvent("onScreenResize", 200));
        js.call("UtilsModule.setSoftInputMode [\"adjustNothing\"]");
        js.idle(40);
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_NOTHING, a.getWindow().getAttributes().softInputMode);
        // Under adjustNothing, rotating back to portrait posts the 470 height again.
        resize(js, a, "+port");
        assertEquals("{\"height\":470}", js.awaitEvent("onScreenResize", 1000));

        js.call("UtilsModule.fullScreen");
        js.idle(40);
        assertTrue((a.getWindow().getAttributes().flags & LayoutParams.FLAG_FULLSCREEN) != 0);
        // Fullscreen must both set the window flag and hide the navigation bar.
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        js.call("UtilsModule.changeScreenDirection [\"LANDSCAPE\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // An unknown name leaves the previous orientation unchanged.
        js.call("UtilsModule.changeScreenDirection [\"sideways\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        js.call("UtilsModule.changeScreenDirection [\"PORTRAIT\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        js.call("UtilsModule.setScreenOrientation");
        // setScreenOrientation hands rotation back to the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());

        // After one press and 300 ms, a second press posts no onExitApp, while a third press right
        // after does.
        a.onBackPressed();
        js.idle(300);
        a.onBackPressed();
        assertNull(js.awaitEvent("onExitApp", 0));
        a.onBackPressed();
        assertNotNull(js.awaitEvent("onExitApp", 0));
    }
}

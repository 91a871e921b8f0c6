/*
 * Checks the bundled default splash for each group id and checks that hideSplash dismisses it.
 * With bootpages.json empty, the first splash comes from MainActivity's start. Each later group is
 * shown by setting GROUP_ID, resetting CAN_SHOW_SPLASH and calling showSplash through reflection.
 * Only the cpos group sends splashIsShow, and a hideSplash with no splash showing leaves the last
 * dialog hidden.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.util.TypedValue;
import android.widget.ImageView;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Polls the latest dialog up to 150 times at 20 ms, about 3 s, and returns it once it is
     * showing, otherwise null.
     */
    private static Dialog shown(Bridge js) {
        for (int i = 0; i < 150; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                return d;
            }
            js.idle(20);
        }
        return null;
    }

    /**
     * Reads the splash image from the drawee's source resource when the view exists; otherwise it
     * uses the resource set as the dialog theme's window background.
     */
    private static int image(Dialog d) {
        ImageView v = d.findViewById(R.id.simple_drawee_view);
        if (v == null) {
            TypedValue t = new TypedValue();
            d.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, t, true);
            return t.resourceId;
        }
        return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void defaultSplashPerGroupIdAndHideSplash() throws Exception {
        // An empty ad list makes every group fall back to its default page.
        HttpStandIn.put("bootpages.json", "{}");
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        String[] groups = {"eep", "cpos", "wxxg", "yqplus", "zapp", "cposx"};
        int[] images = {R.drawable.eepdefaultbootpage, R.drawable.cposdefaultbootpage, R.drawable.wxxgdefaultbootpage,
                R.drawable.yqplusdefaultbootpage, R.drawable.zappdefaultbootpage, R.drawable.cposxdefaultbootpage};
        for (int i = 0; i < groups.length; i++) {
            if (i > 0) {
                MainApplication.GROUP_ID = groups[i];
                ReflectionHelpers.setStaticField(MainActivity.class, "CAN_SHOW_SPLASH", true);
                ReflectionHelpers.callInstanceMethod(a, "showSplash");
            }
            Dialog d = shown(js);
            assertNotNull(groups[i], d);
            assertEquals(groups[i], images[i], image(d));
            // awaitEvent with a 0 ms wait returns null when no event is queued, so this checks
            // that only cpos sent one.
            assertEquals(groups[i], "cpos".equals(groups[i]), js.awaitEvent("splashIsShow", 0) != null);
            js.call("UtilsModule.hideSplash");
            js.idle(40);
            assertFalse(d.isShowing());
        }
        // A second hideSplash with nothing showing leaves the last dialog hidden.
        js.call("UtilsModule.hideSplash");
        js.idle(40);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

package com.privono.eep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.luck.picture.lib.PictureSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Answers the picture picker the screen started: the camera, or the gallery with its first rows checked. */
final class Picker {
    static void answer(ShadowActivity screen, int rows) {
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class,
                screen.peekNextStartedActivityForResult().intent).setup().get();
        if (rows > 0) {
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            for (int r = 0; r < rows; r++) {
                ((ListView) root.getChildAt(0)).performItemClick(root, r, r);
            }
            root.getChildAt(1).performClick();
        }
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }
}

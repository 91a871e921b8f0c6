/*
 * Serves three PNGs that differ only in width (30, 40 and 50 px), so a page's bitmap width tells
 * which image is shown. Each review call starts PicViewerActivity. open() builds that activity
 * from the started Intent, and shown() waits for the current page to load. The test covers the
 * start index for each bridge module, the download button on the share variant, an out-of-range
 * index and malformed arguments.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPhotosTest {

    @Test
    public void viewerOpensAtIndexAndDownloadSavesTheShownImage() throws Exception {
        String base = HttpStandIn.start();
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        // Ensures the DCIM folder exists before the save step below.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        JSONArray urls = new JSONArray();
        for (int i = 0; i < 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(HttpStandIn.files, "e6-" + i + ".png"))) {
                // Width is 30 + 10 * i, so index 1 is 40 px wide and index 2 is 50 px.
                Bitmap.createBitmap(30 + 10 * i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls.put(base + "files/e6-" + i + ".png");
        }
        // Index given as the string "1" opens the 40 px image, and this viewer holds only the
        // pager.
        js.call("UtilsModule.reviewPhotoManager " + new JSONArray().put(new JSONObject().put("datas", urls).put("index", "1").toString()));
        ViewGroup viewer = open(a);
        assertEquals(1, viewer.getChildCount());
        assertEquals(40, shown(js, viewer).getWidth());

        js.call("UtilsModule.oneShareReviewPhotoManager " + new JSONArray().put(new JSONObject().put("datas", urls).put("index", "2").toString()));
        viewer = open(a);
        assertEquals(50, shown(js, viewer).getWidth());
        // The share variant adds a second child, the download button, which is clicked here.
        viewer.getChildAt(1).performClick();
        // Saving is asynchronous, so the test polls up to 100 steps of 30 ms for the success
        // toast.
        for (int t = 0; t < 100 && !ShadowToast.showedToast("保存成功"); t++) {
            js.idle(30);
        }
        assertTrue(ShadowToast.showedToast("保存成功"));
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        // The last broadcast carries the saved file's Uri; a width of 50 proves the shown image
        // was saved.
        assertEquals(50, BitmapFactory.decodeFile(sent.get(sent.size() - 1).getData().getPath()).getWidth());

        // Numeric index 7 is past the three URLs and opens the first (30 px) image; this viewer
        // has two children.
        js.call("IMModule.reviewPhotoManager " + new JSONArray().put(new JSONObject().put("datas", urls).put("index", 7).toString()));
        viewer = open(a);
        assertEquals(2, viewer.getChildCount());
        assertEquals(30, shown(js, viewer).getWidth());

        // Arguments without datas, and arguments that are not JSON, must start no viewer.
        js.call("UtilsModule.reviewPhotoManager [\"{\\\"index\\\":\\\"0\\\"}\"]");
        js.call("UtilsModule.oneShareReviewPhotoManager [\"not json\"]");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static ViewGroup open(MainActivity a) {
        Intent viewer = shadowOf(a).getNextStartedActivity();
        // The viewer's root layout is the first child of the content frame.
        return (ViewGroup) ((ViewGroup) Robolectric.buildActivity(PicViewerActivity.class, viewer).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Bitmap shown(Bridge js, ViewGroup viewer) {
        ViewPager pager = (ViewPager) viewer.getChildAt(0);
        // Each page is tagged with its position, so the current item's index finds its ImageView.
        ImageView page = pager.findViewWithTag(pager.getCurrentItem());
        // Images load asynchronously, so the test polls up to 100 steps of 30 ms until a drawable
        // is set.
        for (int t = 0; t < 100 && page.getDrawable() == null; t++) {
            js.idle(30);
        }
        return ((BitmapDrawable) page.getDrawable()).getBitmap();
    }
}

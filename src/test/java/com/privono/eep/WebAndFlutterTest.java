/*
 * Checks that openWebview starts AgentWebviewActivity with the given URL and JavaScript enabled,
 * that a back press finishes it, and that a null URL loads nothing. It also checks that
 * openFlutter passes its argument as the FlutterView route, laid out at full screen width. Each
 * screen is built from the Intent MainActivity started.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import console.Bridge;

import io.flutter.view.FlutterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebAndFlutterTest {

    @Test
    public void webPageAndFlutterRouteAreShown() throws Exception {
        String url = HttpStandIn.start() + "files/e8.html";
        Files.write(new File(HttpStandIn.files, "e8.html").toPath(), "<h1>e8</h1>".getBytes());
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        js.call("UtilsModule.openWebview [\"" + url + "\"]");
        AgentWebviewActivity web = Robolectric.buildActivity(AgentWebviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The WebView is the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // With only one page loaded, back finishes the activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        js.call("UtilsModule.openWebview [null]");
        web = Robolectric.buildActivity(AgentWebviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // A null URL leaves the WebView without any loaded URL.
        assertNull(shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

        js.call("UtilsModule.openFlutter [\"orderDetail?id=42\"]");
        FlutterActivity flutter = Robolectric.buildActivity(FlutterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ViewGroup content = flutter.findViewById(android.R.id.content);
        // The FlutterView is the last child of the content frame.
        FlutterView view = (FlutterView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("orderDetail?id=42", view.getRoute());
        // The view's layout width equals the screen width in pixels.
        assertEquals(flutter.getResources().getDisplayMetrics().widthPixels, view.getLayoutParams().width);
    }
}

// Stand-in for the person holding the device, for the start console: answers permission requests and
// the draw-over-apps screen, presses back and home, installs apps, puts input files (camera frames,
// cards, barcodes, videos) on the device's storage, runs the screens the app starts and hands their
// results back, taps or long-presses a text (in a list row or a showing dialog too) and draws a pattern
// on a gesture view. It also plays the device's GPS, a second display and the push services, and the
// WeChat or QQ app answering the app's last request to it (a pay request always cancelled: billing
// stays unpaid); it prints the toasts shown and what opens on the second display.
package console;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the screens it opened on a stack, each with the intent that started it. top() pops any
 * that are finishing and hands each one's result to the screen beneath, so a result arrives only
 * when top(), watch() or run() next runs, not as the screen closes. run() acts on a line's first
 * word, and tap and hold take the rest of the line as their text. reply() answers only the last
 * WeChat or QQ intent that watch() took from the main activity, and only once.
 */
public class Device {
    private final Bridge js;
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Deque<Intent> opened = new ArrayDeque<>();
    private final Set<Dialog> shownOnDisplay = new HashSet<>();
    private final String qqOpenId = UUID.randomUUID().toString().replace("-", "");
    private int toasts;
    private Intent askedThirdApp;

    public Device(Bridge js) {
        this.js = js;
    }

    /** The screen on top: the last one opened here that is still running, else MainActivity. */
    public Activity top() {
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            Activity done = screens.pop();
            Intent started = opened.pop();
            Activity under = top();
            ShadowActivity s = Shadows.shadowOf(done);
            Shadows.shadowOf(under).receiveResult(started, s.getResultCode(), s.getResultIntent());
            System.out.println("screen closed " + done.getClass().getSimpleName() + " result " + s.getResultCode());
        }
        return screens.isEmpty() ? js.activity : screens.peek();
    }

    /** Run between lines: closed screens hand back their results, WeChat and QQ take the app's requests
     * to them, and the toasts shown and what opens on the second display are printed. */
    public void watch() {
        top();
        ShadowActivity main = Shadows.shadowOf(js.activity);
        while (main.peekNextStartedActivity() != null && isThirdApp(main.peekNextStartedActivity())) {
            askedThirdApp = main.getNextStartedActivity();
        }
        while (main.peekNextStartedActivityForResult() != null && isThirdApp(main.peekNextStartedActivityForResult().intent)) {
            main.getNextStartedActivityForResult();
        }
        List<Toast> shown = Shadows.shadowOf(js.activity.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Presentation && d.isShowing() && shownOnDisplay.add(d)) {
                System.out.println("second display " + d.getClass().getSimpleName());
            }
        }
    }

    private static boolean isThirdApp(Intent intent) {
        return "com.tencent.mm".equals(intent.getPackage()) || "com.tencent.mobileqq".equals(intent.getPackage());
    }

    /** Runs one device line; false if the line is not one. */
    public boolean run(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        Activity top = top();
        switch (w[0]) {
            case "grant":
            case "deny":
                Intent settings = Shadows.shadowOf(top).peekNextStartedActivity();
                if (settings != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction())) {
                    // the draw-over-apps settings screen: the switch set, then back to the app
                    Shadows.shadowOf(top).getNextStartedActivity();
                    ShadowSettings.setCanDrawOverlays(w[0].equals("grant"));
                    js.controller.pause().resume();
                    System.out.println(w[0] + " draw over other apps");
                    return true;
                }
                ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(top).getLastRequestedPermission();
                int[] results = new int[ask.requestedPermissions.length];
                if (w[0].equals("grant")) {
                    Shadows.shadowOf(top.getApplication()).grantPermissions(ask.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // the answer of the system's permission screen that the request started
                Shadows.shadowOf(top).receiveResult(Shadows.shadowOf(top).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ask.requestedPermissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                System.out.println(w[0] + " " + Arrays.toString(ask.requestedPermissions));
                return true;
            case "put":
                // Pictures/, DCIM/ and Movies/ are the public folders; anything else lies on the storage's root
                String[] path = w[1].split("/", 2);
                File to = path.length > 1 && Arrays.asList(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM,
                        Environment.DIRECTORY_MOVIES).contains(path[0])
                        ? new File(Environment.getExternalStoragePublicDirectory(path[0]), path[1])
                        : new File(Environment.getExternalStorageDirectory(), w[1]);
                to.getParentFile().mkdirs();
                Files.copy(new File(w[2]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("put " + to);
                return true;
            case "back":
                top.onBackPressed();
                return true;
            case "home":
                js.controller.pause().stop();
                System.out.println("app in background");
                return true;
            case "return":
                js.controller.restart().resume();
                System.out.println("app in foreground");
                return true;
            case "install":
                PackageInfo app = new PackageInfo();
                app.packageName = w[1];
                app.applicationInfo = new ApplicationInfo();
                app.applicationInfo.packageName = w[1];
                Shadows.shadowOf(top.getPackageManager()).installPackage(app);
                System.out.println("installed " + w[1]);
                return true;
            case "open":
                ShadowActivity.IntentForResult r = Shadows.shadowOf(top).getNextStartedActivityForResult();
                Intent intent = r != null ? r.intent : Shadows.shadowOf(top).getNextStartedActivity();
                if (intent == null) {
                    intent = Shadows.shadowOf(top.getApplication()).getNextStartedActivity();
                }
                if (intent == null || intent.getComponent() == null) {
                    System.out.println("started " + intent);
                    return true;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, intent).setup().get());
                opened.push(intent);
                System.out.println("screen " + type.getSimpleName());
                return true;
            case "tap":
            case "hold":
                String text = line.trim().substring(w[0].length() + 1);
                List<View> windows = new ArrayList<>();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && madeFor(d) == top) {
                        windows.add(0, d.getWindow().getDecorView());
                    }
                }
                windows.add(top.getWindow().getDecorView());
                for (View window : windows) {
                    AdapterView<?> list = (AdapterView<?>) find(window, "ListView");
                    for (int at = 0; list != null && w[0].equals("tap") && at < list.getCount(); at++) {
                        if (find(list.getAdapter().getView(at, null, list), text) != null) {
                            // a list row by the text it shows, tapped whether or not the list has laid it out
                            list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
                            System.out.println("tapped");
                            return true;
                        }
                    }
                    View v = find(window, text);
                    if (v != null) {
                        System.out.println(w[0].equals("tap") ? (v.performClick() ? "tapped" : "nothing to tap") : v.performLongClick() ? "held" : "nothing to hold");
                        return true;
                    }
                }
                System.out.println("nothing to " + w[0]);
                return true;
            case "draw":
                View pattern = find(top.getWindow().getDecorView(), "GestureLockView");
                draw(pattern != null ? pattern : find(top.getWindow().getDecorView(), "PDAGestureView"), w[1]);
                return true;
            case "locate":
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(w[1]));
                fix.setLongitude(Double.parseDouble(w[2]));
                fix.setTime(System.currentTimeMillis());
                Shadows.shadowOf((LocationManager) top.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                System.out.println("gps fix " + w[1] + " " + w[2]);
                return true;
            case "display":
                // Each display line attaches another display with this one fixed size qualifier,
                // whatever size a real second screen would report.
                System.out.println("display attached " + ShadowDisplayManager.addDisplay("w480dp-h800dp"));
                return true;
            case "push":
                String[] p = line.trim().split("\\s+", 4);
                boolean pass = p[2].equals("pass");
                Intent push;
                if (p[1].equals("huawei")) {
                    push = pass ? new Intent(PushReceiver.ACTION_RECEIVE).putExtra("msg_data", p[3].getBytes(StandardCharsets.UTF_8))
                            : new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg", p[3]);
                } else {
                    MiPushMessage message = new MiPushMessage();
                    message.setContent(p[3]);
                    push = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                            .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, pass ? PushMessageReceiver.TYPE_PASS_THROUGH : "notification_clicked");
                }
                top.sendBroadcast(push.setPackage(top.getPackageName()));
                System.out.println("pushed");
                return true;
            case "reply":
                reply(w[1].equals("ok"), w.length > 2 ? w[2] : "");
                return true;
            default:
                return false;
        }
    }

    /** WeChat or QQ, whichever got the app's last request, answers it as that app answers its caller. */
    private void reply(boolean ok, String text) throws Exception {
        Intent asked = askedThirdApp;
        if (asked == null) {
            System.out.println("no request to answer");
            return;
        }
        askedThirdApp = null;
        if ("com.tencent.mm".equals(asked.getPackage())) {
            int type = asked.getIntExtra("_wxapi_command_type", 0);
            String app = asked.getStringExtra("_wxapi_package");
            String entry = app + (type == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
            Intent answer = new Intent().setClassName(app, entry).putExtra("_wxapi_command_type", type)
                    .putExtra("_wxapi_baseresp_errcode", ok && type != ConstantsAPI.COMMAND_PAY_BY_WX ? 0 : -2)
                    .putExtra("_wxapi_sendauth_resp_token", text);
            Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), answer).setup();
        } else if (ok) {
            // The openid is random for each Device, so it changes from run to run, unlike QQ,
            // which gives one user the same openid for an app; the access token is whatever text
            // the reply line gave.
            Shadows.shadowOf(js.activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("key_error_code", 0)
                    .putExtra("key_response", new JSONObject().put("access_token", text).put("openid", qqOpenId).toString()));
        } else {
            Shadows.shadowOf(js.activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        }
        System.out.println("replied " + (ok ? "ok" : "cancel"));
    }

    /** The activity a dialog was made for, under its theme wrappers. */
    private static Context madeFor(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** The first view whose text or content description is the given text, or whose class name ends so. */
    private static View find(View v, String text) {
        if (v.getClass().getName().endsWith(text) || (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
                || text.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touch down, moves and up over the centres of the given dots of a 3×3 gesture view. */
    public static void draw(View v, String dots) {
        int first = v.getClass().getSimpleName().startsWith("PDA") ? 1 : 0;
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        // Every event of the stroke carries this one timestamp as both down and event time, where
        // a real finger's moves come later; down lands on the first dot, one move on each later
        // dot and up on the last, with no points in between.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length(); i++) {
            int d = dots.charAt(Math.min(i, dots.length() - 1)) - '0' - first;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, (v.getWidth() - 3 * cell) / 2 + cell * (d % 3 + 0.5f),
                    (v.getHeight() - 3 * cell) / 2 + cell * (d / 3 + 0.5f), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}

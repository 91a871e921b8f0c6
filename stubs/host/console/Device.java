// Stand-in for the person holding the device, for the start console: answers permission requests,
// presses back and home, installs apps, puts input files (camera frames, cards, barcodes) on the device's storage, runs the screens the app
// starts and hands their results back, taps a text and draws a pattern on a gesture view.
package console;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class Device {
    private final Bridge js;
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Deque<Intent> opened = new ArrayDeque<>();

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

    /** Runs one device line; false if the line is not one. */
    public boolean run(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        Activity top = top();
        switch (w[0]) {
            case "grant":
            case "deny":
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
                String text = line.trim().substring(4);
                View decor = top.getWindow().getDecorView();
                AdapterView<?> list = (AdapterView<?>) find(decor, "ListView");
                for (int at = 0; list != null && at < list.getCount(); at++) {
                    if (text.equals(String.valueOf(list.getItemAtPosition(at)))) {
                        // a list row, tapped whether or not the list has laid it out
                        list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
                        System.out.println("tapped");
                        return true;
                    }
                }
                View v = find(decor, text);
                System.out.println(v != null && v.performClick() ? "tapped" : "nothing to tap");
                return true;
            case "draw":
                View pattern = find(top.getWindow().getDecorView(), "GestureLockView");
                draw(pattern != null ? pattern : find(top.getWindow().getDecorView(), "PDAGestureView"), w[1]);
                return true;
            default:
                return false;
        }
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

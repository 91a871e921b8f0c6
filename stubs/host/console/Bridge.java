// Stand-in for the JS side of React Native (no JS engine runs here): calls a module's @ReactMethod by
// its JS name with JSON arguments as the bridge does, and keeps every event the app emits.
package console;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.react.bridge.JSEvents;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.privono.eep.MainActivity;
import com.privono.im.imcore.IMService;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class Bridge implements JSEvents.Listener {
    private final PrintStream out;
    private final List<String[]> events = new ArrayList<>();
    public MainActivity activity;
    public ActivityController<MainActivity> controller;

    public Bridge(PrintStream out) {
        this.out = out;
        JSEvents.setListener(this);
    }

    /** Launches MainActivity through its lifecycle, as the launcher does; IMService binds for real. */
    public MainActivity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, IMService.class);
        IBinder binder = Robolectric.buildService(IMService.class, bind).create().get().onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), binder);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle(100);
        return activity;
    }

    @Override
    public void onEvent(String name, Object params) {
        synchronized (events) {
            events.add(new String[]{name, String.valueOf(params)});
        }
        print("event " + name + " " + params);
    }

    /** Runs the main looper for the given time, the app's clock moving with it. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits up to ms for the next event of that name not yet taken; returns its parameters or null. */
    public String awaitEvent(String name, long ms) {
        for (long t = 0; t <= ms; t += 20) {
            synchronized (events) {
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i)[0].equals(name)) {
                        return events.remove(i)[1];
                    }
                }
            }
            idle(20);
        }
        return null;
    }

    /** Calls "Module.method [json args]"; returns the promise that the method was handed, if any. */
    public Result call(String line) throws Exception {
        line = line.trim();
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        String moduleName = target.substring(0, target.indexOf('.'));
        String methodName = target.substring(target.indexOf('.') + 1);
        ReactContext context = activity.getReactInstanceManager().getCurrentReactContext();
        NativeModule module = context.getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        for (Method m : module.getClass().getDeclaredMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                Result result = new Result(target);
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0, a = 0; i < types.length; i++) {
                    values[i] = types[i] == Promise.class ? result : convert(types[i], args.opt(a++));
                }
                m.setAccessible(true);
                m.invoke(module, values);
                return result;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + target);
    }

    private static Object convert(Class<?> type, Object value) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return type == int.class ? (Object) 0 : type == double.class ? (Object) 0d
                    : type == boolean.class ? (Object) false : null;
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    private void print(String s) {
        if (out != null) {
            out.println(s);
        }
    }

    /** The JS promise a method resolves; the console prints it, tests read it. */
    public class Result implements Promise {
        private final String target;
        private volatile boolean done;
        private volatile Object value;

        Result(String target) {
            this.target = target;
        }

        @Override
        public void resolve(Object value) {
            this.value = value;
            done = true;
            print("promise " + target + " " + value);
        }

        @Override
        public void reject(String code, String message) {
            this.value = code + " " + message;
            done = true;
            print("promise " + target + " rejected " + value);
        }

        /** Waits up to ms for the promise; returns its value as text, or null. */
        public String await(long ms) {
            for (long t = 0; t <= ms && !done; t += 20) {
                idle(20);
            }
            return done ? String.valueOf(value) : null;
        }
    }
}

// The start console's session, standing in for the JS side: run by Start under Robolectric (the
// Android host here), it readies the device (the maker that Start was given, mounted storage with its
// standard folders, the media decoder), launches the app and calls modules from standard input until "quit".
package console;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Standard input is read on a daemon thread into a queue, so the loop keeps idling the bridge and
 * calling watch() while it waits for lines. A line goes to Device.run, and to Bridge.call only if
 * run declines it. Errors just print, and end of input acts as quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaDecoder.class)
public class Session {

    @Test
    public void run() throws Exception {
        String maker = System.getProperty("console.maker");
        if (maker != null) {
            ShadowBuild.setManufacturer(maker);
            ShadowBuild.setBrand(maker);
        }
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS}) {
            new File(storage, folder).mkdirs();
        }
        ShadowMediaPlayer.setMediaInfoProvider(MediaDecoder::mediaInfo);
        Bridge bridge = new Bridge(System.out);
        bridge.start(null);
        Device device = new Device(bridge);
        System.out.println("app started; type Module.method [JSON args], a device line (grant, deny, back, home, return,"
                + " install PACKAGE, put NAME FILE, open, tap TEXT, hold TEXT, draw DOTS, locate LAT LON, display,"
                + " push xiaomi|huawei pass|tap TEXT, reply ok [TEXT], reply cancel), or quit");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            bridge.idle(20);
            device.watch();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (line.trim().equals("quit")) {
                break;
            }
            try {
                if (!device.run(line)) {
                    bridge.call(line);
                }
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error " + cause);
            }
        }
        bridge.idle(200);
    }
}

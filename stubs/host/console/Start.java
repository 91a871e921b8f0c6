// The start command's entry: starts the stand-in servers, then the app under Robolectric with the
// console that stands in for the JS side (Session); "--maker NAME" makes the device one of that maker.
package console;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length == 2 && args[0].equals("--maker")) {
            System.setProperty("console.maker", args[1]);
        }
        server.HttpStandIn.start();
        System.out.println("im server " + server.ImStandIn.start());
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println("error " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

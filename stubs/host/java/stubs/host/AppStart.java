/*
 * The start command's entry (see README): runs the app as a phone would, under Robolectric, with the
 * stand-in servers up. It launches the manifest's launcher (-Dstart.launcher=CLASS names which), lets the
 * main looper run, prints the class of each activity reached and writes a PNG of each screen to target/screens/.
 */
package stubs.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.EduCloudServer;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

@RunWith(XmppStandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        EduCloudServer.start();
        XmppStandIn im = XmppStandIn.start();
        Phone phone = new Phone();
        phone.launch(System.getProperty("start.launcher"));
        int saved = 0;
        long until = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < until) {
            phone.step();
            while (saved < phone.shown.size()) {
                Activity activity = phone.shown.get(saved++);
                phone.runUntil(() -> false, 300);
                System.out.println("screen " + saved + ": " + activity.getClass().getName());
                Phone.screenshot(activity, new File("target/screens/" + saved + "-" + activity.getClass().getSimpleName() + ".png"));
            }
            Thread.sleep(20);
        }
        phone.close();
        EduCloudServer.stop();
        im.stop();
    }
}

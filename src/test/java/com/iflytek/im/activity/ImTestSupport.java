package com.iflytek.im.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.taskLoader.UnicExecutorPool;

/** Waiting on the paused main looper, and leaving no IM session behind for the next test. */
public final class ImTestSupport {

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Intent waitForStartedActivity(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            public boolean holds() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static void logout() {
        XMPPConnectionController.getInstance().logout();
        UserConfig.logoutToClear();
        UnicExecutorPool.stop();
    }
}

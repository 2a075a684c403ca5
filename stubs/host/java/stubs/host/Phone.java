/*
 * Stand-in for the phone that hosts the app: under Robolectric nothing starts an activity or a service
 * that the app asks for, so this does, as Android would. It launches the manifest's launcher, runs the
 * main looper, brings up each activity and service that the app starts, ends each service it stops, and
 * can save a picture of the screen. The start command (AppStart) and the tests drive the app through it.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Phone {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
    /** Each activity brought up, in order. */
    public final List<Activity> shown = new ArrayList<Activity>();
    /** Each service intent that the app stopped, in order. */
    public final List<Intent> stopped = new ArrayList<Intent>();
    /** For each activity that the app started: {the activity on top when it was asked for, the intent the app sent}. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<Activity, Object[]>();
    /** Activities paused because another came on top of them; each is resumed when it is on top again. */
    private final java.util.Set<Activity> covered = new java.util.HashSet<Activity>();

    /** Starts the first activity that the manifest names as a launcher, as a tap on the app's icon does. */
    public Activity launch() {
        return launch(null);
    }

    /** Starts the launcher activity of that class name (null: the first), as a tap on its icon does. */
    public Activity launch(String name) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<String> launchers = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        try {
            for (ActivityInfo activity : RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
                if (launchers.contains(activity.name) && (name == null || name.equals(activity.name))) {
                    return start(new Intent(main).setComponent(new ComponentName(pkg, activity.name))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no launcher in the manifest");
    }

    public Activity start(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            Activity below = current();
            if (below != null && covered.add(below)) {
                controllerOf(below).pause();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> shownBefore : activities) {
                    shownBefore.get().finish();
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            shown.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs the main looper and brings up what the app starts, until the condition holds or the time is up. */
    public boolean runUntil(Callable<Boolean> condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            step();
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs until an activity of the given class is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(final Class<T> type, long millis) {
        runUntil(() -> type.isInstance(current()), millis);
        Activity top = current();
        return type.isInstance(top) ? (T) top : null;
    }

    /** One turn: the looper's due work, then each service the app stopped, each activity and service it asked for. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = app.getNextStoppedService()) != null) {
            stopped.add(next);
            stopService(next);
        }
        while ((next = app.getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = app.getNextStartedActivity()) != null) {
            Intent resolved = resolve(next, false);
            if (resolved != null) {
                Activity caller = current();
                callers.put(start(resolved), new Object[] {caller, next});
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                (covered.remove(activity) ? controller : controller.pause()).stop().destroy();
                deliverResult(activity);
            }
        }
        Activity top = current();
        if (top != null && covered.remove(top)) {
            controllerOf(top).resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As Android does: a finished activity that was started for a result hands its result to its caller. */
    private void deliverResult(Activity finished) {
        Object[] started = callers.remove(finished);
        if (started == null || started[0] == null || ((Activity) started[0]).isDestroyed()) {
            return;
        }
        try {
            Object target = org.robolectric.shadow.api.Shadow.extract(
                    ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            java.lang.reflect.Method lookup = target.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            lookup.setAccessible(true);
            Object targetAndCode = lookup.invoke(target, (Intent) started[1]);
            java.lang.reflect.Field code = targetAndCode.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            if (code.getInt(targetAndCode) >= 0) {
                shadowOf((Activity) started[0]).receiveResult((Intent) started[1],
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        Intent resolved = resolve(intent, true);
        if (resolved == null) {
            return;
        }
        String name = resolved.getComponent().getClassName();
        for (ServiceController<? extends Service> running : services) {
            if (running.get().getClass().getName().equals(name)) {
                running.startCommand(0, services.size());
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            services.add(Robolectric.buildService(type, resolved).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As Android does: a stopped service is destroyed, so the next start creates it anew. */
    private void stopService(Intent intent) {
        Intent resolved = resolve(intent, true);
        for (ServiceController<? extends Service> running : services) {
            if (resolved != null && running.get().getClass().getName().equals(resolved.getComponent().getClassName())) {
                services.remove(running);
                running.destroy();
                return;
            }
        }
    }

    /** Gives the intent its component from the manifest, as the system resolves an implicit one. */
    private Intent resolve(Intent intent, boolean service) {
        if (intent.getComponent() != null) {
            return intent;
        }
        List<ResolveInfo> found = service
                ? RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0)
                : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            return null;
        }
        ResolveInfo info = found.get(0);
        String pkg = service ? info.serviceInfo.packageName : info.activityInfo.packageName;
        String cls = service ? info.serviceInfo.name : info.activityInfo.name;
        return new Intent(intent).setComponent(new ComponentName(pkg, cls));
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not shown: " + activity);
    }

    /** Ends the services and activities, as the system does when the app is closed. */
    public void close() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isDestroyed()) {
                (covered.remove(controller.get()) ? controller : controller.pause()).stop().destroy();
            }
        }
        activities.clear();
    }

    /** Saves what the activity's window shows as a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}

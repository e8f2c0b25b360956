package com.talletia.gamemode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import app.stats.util.RemoteProxy;
import com.talletia.gamemode.adapter.GameAdapterStandIn;
import com.talletia.gamemode.ui.guide.GuideActivity;
import com.talletia.zms.NetProxyStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part, for the tests and the start: hands in the vendor stand-ins as the services the
 * app binds, installs launcher apps as the device's, and runs the main thread while waiting.
 */
public final class Host {
    public static GameAdapterStandIn adapter;
    public static NetProxyStandIn netProxy;
    /**
     * Kept so that pauseAndResume can drive an activity returned by launch.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private Host() {
    }

    public static void handIn(Application app) {
        adapter = new GameAdapterStandIn();
        netProxy = new NetProxyStandIn();
        ComponentName adapterService = new ComponentName("com.talletia.gamemode.adapter",
                "com.talletia.gamemode.adapter.GameAdapterService");
        Intent bind = new Intent("com.talletia.gamemode.adapter.GAME_ADAPTER_SERVICE").setComponent(adapterService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, adapterService, adapter);
        // The net proxy binding is matched by action and package, not by component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RemoteProxy.ACTION).setPackage(RemoteProxy.PACKAGE),
                new ComponentName(RemoteProxy.PACKAGE, "com.talletia.zms.NetProxyService"), netProxy);
    }

    /** Lets the app bind its own service, as the system would, created now. */
    public static void bindOwnService(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, service));
        // The service is created once, here, and every bind gets that same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    /** Installs an app with one launcher activity, pkg + ".Main", for the current user. */
    public static void installApp(Context context, String pkg, String label) {
        installApp(context, pkg, label, Process.myUserHandle());
    }

    public static void installApp(Context context, String pkg, String label, UserHandle user) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "-1/base.apk";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = info.applicationInfo;
        // Exported, so that the launcher and other packages can start it.
        activity.exported = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
        // LauncherApps hands out LauncherActivityInfo, whose constructor is hidden, so it is built
        // by reflection.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                        activity, new IncrementalStatesInfo(false, 1f, 0), user)));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(user, launcherInfo);
    }

    /**
     * Starts the activity of the intent as the system would, and follows the activities that it
     * starts while it finishes at once; returns the one that stays, resumed and visible.
     */
    public static Activity launch(Intent intent) {
        // An activity that finishes in onCreate is destroyed, and the activity it started is built
        // in its place, until one stays.
        while (true) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    activityClass(intent), intent).create();
            if (!controller.get().isFinishing()) {
                controllers.put(controller.get(), controller);
                // Only the activity that stays goes on to start, resume and become visible.
                return controller.start().postCreate(null).resume().visible().get();
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            controller.destroy();
        }
    }

    /**
     * Starts the app from the launcher; on a first start, accepts the guide's terms and presses
     * its start button, as the user would, and returns the screen that follows.
     */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (activity instanceof GuideActivity) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            // Jumps to page 2 without animation. Idling then lets the pager lay out its pages.
            pager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Every laid-out page is checked, and each visible start button is pressed.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View start = pager.getChildAt(i).findViewById(R.id.start_btn);
                if (start.getVisibility() == View.VISIBLE) {
                    start.performClick();
                }
            }
            // The start button starts the next screen, which is launched as the system would.
            activity = next();
        }
        return activity;
    }

    /** Takes the activity to the background and back, as after another screen closes. */
    public static void pauseAndResume(Activity activity) {
        // Works only for an activity that launch returned, since only those have a controller.
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    /** The next start of the given service that the app asked for, or null. */
    public static Intent nextStartedService(Class<? extends Service> service) {
        Intent intent;
        do {
            // Starts of other services, and starts without a component, are consumed and dropped
            // along the way.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !service.getName().equals(intent.getComponent().getClassName())));
        // Null once the queue holds no matching start.
        return intent;
    }

    /** The overlay windows on screen, in the order they were added. */
    public static List<View> overlays() {
        // Pending posts run first, so windows they add are counted.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only overlay windows count, so activity windows are skipped.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** Launches the activity that the app started last. */
    public static Activity next() {
        // The start is consumed from the queue, so a second call gets the one before it.
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents work, because the class comes from the component name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A long press on a child of the parent, then a drag over the given children, and the release. */
    public static void drag(View parent, View from, View... to) {
        // The whole gesture shares one down time, as a real gesture does.
        long down = SystemClock.uptimeMillis();
        float x = from.getX() + from.getWidth() / 2f;
        float y = from.getY() + from.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for twice the long-press timeout makes the long press fire before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        for (View target : to) {
            // A little past the target's centre, so that it is passed.
            float tx = target.getX() + target.getWidth() / 2f;
            float ty = target.getY() + target.getHeight() / 2f;
            // Overshoots by a tenth of the way. For example, from x 100 to a centre at 200 the
            // drag goes to 210.
            tx += (tx - x) / 10;
            ty += (ty - y) / 10;
            // Ten moves of one 16 ms frame each, so the drag is seen as a steady motion.
            for (int step = 1; step <= 10; step++) {
                parent.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        x + (tx - x) * step / 10, y + (ty - y) * step / 10, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            // The next leg starts where this one ended.
            x = tx;
            y = ty;
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A short tap on the view. */
    public static void tap(View parent, View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getX() + view.getWidth() / 2f;
        float y = view.getY() + view.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 50 ms is well under the long-press timeout, so the gesture stays a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        parent.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for at most 20 seconds. */
    public static void await(BooleanSupplier condition) {
        // Uses real time rather than the looper's clock, because idle() does not move real time
        // on.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The sleep gives background threads real time to work between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

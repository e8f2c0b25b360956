package com.talletia.gamemode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import android.os.UserHandle;

import app.stats.util.RemoteProxy;
import com.talletia.gamemode.adapter.GameAdapterStandIn;
import com.talletia.zms.NetProxyStandIn;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part, for the tests and the start: hands in the vendor stand-ins as the services the
 * app binds, installs launcher apps as the device's, and runs the main thread while waiting.
 */
public final class Host {
    public static GameAdapterStandIn adapter;
    public static NetProxyStandIn netProxy;

    private Host() {
    }

    public static void handIn(Application app) {
        adapter = new GameAdapterStandIn();
        netProxy = new NetProxyStandIn();
        ComponentName adapterService = new ComponentName("com.talletia.gamemode.adapter",
                "com.talletia.gamemode.adapter.GameAdapterService");
        Intent bind = new Intent("com.talletia.gamemode.adapter.GAME_ADAPTER_SERVICE").setComponent(adapterService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, adapterService, adapter);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RemoteProxy.ACTION).setPackage(RemoteProxy.PACKAGE),
                new ComponentName(RemoteProxy.PACKAGE, "com.talletia.zms.NetProxyService"), netProxy);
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
        activity.exported = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                        activity, new IncrementalStatesInfo(false, 1f, 0), user)));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(user, launcherInfo);
    }

    /** Runs the main thread until the condition holds, for at most 20 seconds. */
    public static void await(BooleanSupplier condition) {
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
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

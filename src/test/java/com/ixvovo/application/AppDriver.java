package com.ixvovo.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric the way its user and the system do (for AppStart and the tests). */
public final class AppDriver {

    private AppDriver() {
    }

    /** Resolves the launcher activity through the package manager and starts it by that intent. */
    public static ActivityController<? extends Activity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next activity the app started (null if none), as the system would start it. */
    public static ActivityController<? extends Activity> startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** Runs the main looper while the same real time passes for the background threads. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    public static boolean runUntil(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /** The showing dialog of that class, or null. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing())
                return type.cast(dialog);
        return null;
    }

    /** The texts a view tree shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown())
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The state of a returning user: the notice accepted and the permissions granted. */
    public static void pastNotice() {
        Application app = RuntimeEnvironment.getApplication();
        new SpUtils(app).putBoolean("isFirst", false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET);
    }

    /** Static routing state a previous test in this JVM may have left behind. */
    public static void freshRoute() {
        Constant.DEVICE_IS_ONLINE = false;
        Constant.DeviceIsOnline = false;
        Constant.IS_OTGCAMERA_HIGH = false;
        FunctionSwitch.deviceVendor = 0;
        FunctionSwitch.isOffline = false;
        FunctionSwitch.dialogTag = "";
        FunctionSwitch.Lic_Need_Online_Burning = true;
    }
}

/*
 * Holds the helpers every test shares. server() starts the API server once per JVM and points the
 * app at it, and waitUntil() advances time until a condition holds. open() and openStarted() bring
 * activities up, and screen() reads the visible texts. Tests call server() before opening any
 * activity.
 */
package com.ty.lbsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/**
 * Joins the app to its stand-ins under Robolectric (the phone here), for the start and the tests:
 * one API stand-in from stubs/ on a free port with lbsp.api pointed at it, set before the app's
 * Constant is loaded, and the device stand-in's decoder. It also does the system's part that
 * Robolectric only records: starting the activity an intent names.
 */
public class Phone {

    /**
     * One server for the whole JVM; tests that change its state must set it back.
     */
    static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; baseUrl() then carries the port
                // actually used.
                server = new ApiServer(Paths.get("stubs/data")).start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lbsp.api", server.baseUrl());
        }
        // This is outside the if, so the decoder is registered on every call, not only the first.
        DeviceStandIn.installDecoder();
        return server;
    }

    /** Lets the main looper, the player's clock and the pool threads run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Runs at most 1000 rounds of 10 ms looper time plus 5 ms real sleep, about 10 s of app
        // time; the sleep lets background threads progress between rounds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked once more, so a condition that became true in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // setup() runs create, start and resume and makes the window visible; tests pass a null
        // intent for a plain launch.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Opens the activity that the app last asked the system to start. */
    public static Activity openStarted(Activity from) {
        // This takes the intent off Robolectric's list, so each call returns the next one.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that show, in screen order: the activity, then the dialog on top of it. */
    public static String screen(Activity activity) {
        StringBuilder builder = new StringBuilder();
        texts(activity.getWindow().getDecorView(), builder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The marker separates the dialog's texts from the activity's.
            builder.append("[对话框]");
            texts(dialog.getWindow().getDecorView(), builder);
        }
        return builder.toString();
    }

    static void texts(View view, StringBuilder builder) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text ends with " | ", so a screen showing 我的 and then 设置 reads 我的 |
            // 设置 | .
            builder.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}

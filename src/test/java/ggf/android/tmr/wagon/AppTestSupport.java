package ggf.android.tmr.wagon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Helpers shared by the screen tests: settings, waiting for background work, dialogs, next screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences.Editor prefs() {
        return context().getSharedPreferences("ggf", Context.MODE_PRIVATE).edit();
    }

    public static String pref(String key) {
        return context().getSharedPreferences("ggf", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Idles the main looper until the condition holds, for work that background threads post. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types one character at a time, as a person does, letting the screen react after each. */
    public static void typeSlowly(TextView view, String text) {
        for (int i = 1; i <= text.length(); i++) {
            view.setText(text.substring(0, i));
            long end = System.currentTimeMillis() + 150;
            waitFor(() -> System.currentTimeMillis() > end);
        }
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static Class<?> nextActivity(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }
}

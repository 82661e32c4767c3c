package ggf.android.tmr.wagon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.utils.ConnectionClass;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import java.util.function.BooleanSupplier;

/** Helpers shared by the screen tests: settings, waiting for background work, dialogs, next screen. */
public final class AppTestSupport {

    public static final String SCALE_NAME = "Timbangan";
    public static final String SCALE_MAC = "00:11:22:33:44:55";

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

    /** Settings pointing at the stand-ins on this machine, a unit, a scale, and a connected Wi-Fi. */
    public static void connectToStandIns() {
        prefs().putString("app_server_backend", "http://127.0.0.1/")
                .putString("app_server_backend_distribusi", "https://127.0.0.1:8443/")
                .putString("app_unit_wagon", "WG-01")
                .putString("app_driver_wagon", "Budi")
                .putString("app_bluetooth_device", SCALE_NAME + " (" + SCALE_MAC + ")")
                .commit();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs SQL on the SQL Server stand-in, as the plant would, through the real driver. */
    public static void serverSql(String sql) {
        try (Connection con = new ConnectionClass().CONN("127.0.0.1"); Statement statement = con.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    public static int localCount(String sql) {
        Cursor cursor = new DatabaseHandler(context()).getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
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

package ggf.android.tmr.wagon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.utils.ConnectionClass;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.UUID;

import java.io.IOException;
import java.time.Duration;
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

    public static int serverCount(String sql) {
        try (Connection con = new ConnectionClass().CONN("127.0.0.1"); Statement statement = con.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** A feed sheet mixed and distributed on this wagon, ready for upload: every local row the screens write. */
    public static void addFinishedLocal(String feedsheet) {
        addLocalFeedsheet(feedsheet, "");
        addLocalMixing(feedsheet);
        SQLiteDatabase db = new DatabaseHandler(context()).getWritableDatabase();
        Object[] fs = {feedsheet};
        db.execSQL("INSERT INTO distribusi_plan (FEEDSHT, PLNAREA, RATION, JALUR, PEN, QTY_PLN, SATUS) VALUES "
                + "(?, 'KDG-A', 'R-01', 'J1', 'P01', '400', '1'), (?, 'KDG-A', 'R-01', 'J2', 'P02', '350', '1')", new Object[]{feedsheet, feedsheet});
        db.execSQL("INSERT INTO distribusi_header VALUES (?, 'D001', 'WG-01', '2026-12-18 08:10:00', '1', '2026-12-18 09:00:00', '740', '750', '749')", fs);
        db.execSQL("INSERT INTO distribusi_actual (FEEDSHT, JALUR, QTY_PLN, MIDPLN, ACTUAL, DROPBEF, STATUS, UNLOADDAT, DIFF) VALUES "
                + "(?, 'J1', '395', '197', '390', '350', '1', '2026-12-18 08:30:00', '5'), "
                + "(?, 'J2', '345', '172', '340', '10', '1', '2026-12-18 08:50:00', '5')", new Object[]{feedsheet, feedsheet});
    }

    /** The realisasi rows a finished mixing leaves for a feed sheet. */
    public static void addLocalMixing(String feedsheet) {
        SQLiteDatabase db = new DatabaseHandler(context()).getWritableDatabase();
        db.execSQL("INSERT INTO realisasi_header VALUES (?, 'SUPL01', 'TMR01', '2026-12-18 07:00:00', '1', 'WG-01', 'D001', '2026-12-18 08:00:00', 'L01')",
                new Object[]{feedsheet});
        db.execSQL("INSERT INTO realisasi_detail VALUES (?, 'CO-SILASE-N01', '600.00', '100', '', '', ''), "
                + "(?, 'CO-SILASE-N01', '600.00', '100', '598', '698', ''), (?, 'CO-MOLASS-N01', '50.40', '698', '51', '749', '')",
                new Object[]{feedsheet, feedsheet, feedsheet});
    }

    /** A local feed sheet as the sync leaves it: two ingredients, molasses last. */
    public static void addLocalFeedsheet(String feedsheet, String unit) {
        SQLiteDatabase db = new DatabaseHandler(context()).getWritableDatabase();
        for (String[] row : new String[][]{{"CO-SILASE-N01", "Silase", "600.00", "10"}, {"CO-MOLASS-N01", "Molasses", "50.40", "20"}}) {
            db.execSQL("INSERT INTO feedsheet (call_dat, feedsheet, prdcd, ingre, maktx, qtypln, unit, driver, plnarea, posnr) "
                    + "VALUES ('20261218', ?, '202B07', ?, ?, ?, ?, '', 'KDG-A', ?)",
                    new Object[]{feedsheet, row[0], row[1], row[2], unit, row[3]});
        }
    }

    /** Grants Bluetooth, pairs the scale, and lets the alarm sound load. */
    public static void pairScale() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice scale = adapter.getRemoteDevice(SCALE_MAC);
        shadowOf(scale).setName(SCALE_NAME);
        shadowOf(adapter).setBondedDevices(Set.of(scale));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The socket the app connects to the scale with. */
    public static BluetoothSocket scaleSocket() {
        try {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE_MAC)
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends scale text into the socket the app reads, as the scale does. */
    public static void weigh(String kilograms) {
        try {
            shadowOf(scaleSocket()).getInputStreamFeeder().write(("W:" + kilograms + "\r\n").getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Holds the scale's next connect, as a scale just out of range does, until the test lets it
     * answer (unblockConnect), or at the latest after twenty seconds.
     */
    public static ShadowBluetoothSocket scaleAnswersLate() {
        ShadowBluetoothSocket socket = shadowOf(scaleSocket());
        socket.blockConnect();
        Thread latest = new Thread(() -> {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            socket.unblockConnect();
        });
        latest.setDaemon(true);
        latest.start();
        return socket;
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

    /** Lets the screen's clock run on, for work it posts with a delay. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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

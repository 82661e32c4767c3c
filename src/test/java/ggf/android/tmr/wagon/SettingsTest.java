/*
 * Tests the two settings screens. The login settings screen shows default hosts and saves what is
 * typed as full URLs in preferences. It also lists paired Bluetooth devices and saves the chosen
 * one as name with the MAC in brackets, then goes back to login. The main-menu settings screen
 * shows saved URLs as bare host and port and goes back to the menu. A last test lowers the
 * reported Android version to 29 and checks that both screens still list the paired scale.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.utils.LoginActivity;
import ggf.android.tmr.wagon.utils.SettingActivity;
import ggf.android.tmr.wagon.utils.SettingLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The two settings screens: server hosts and the Bluetooth scale. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static String text(AppCompatActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void loginSettingsSaveTheHostsAndTheScale() {
        pairScale();
        SettingLoginActivity screen = Robolectric.buildActivity(SettingLoginActivity.class).setup().get();
        // With no backend saved, the screen shows a default server host and a distribution host
        // with a port.
        assertEquals("127.0.0.1", text(screen, R.id.serveredt));
        assertEquals("127.0.0.1:8443", text(screen, R.id.serverDst));

        ((EditText) screen.findViewById(R.id.serveredt)).setText("");
        // An empty server field is refused and nothing is written to preferences.
        screen.findViewById(R.id.btDownload).performClick();
        assertEquals("Server tidak boleh kosong", dialogMessage());
        assertNull(pref("app_server_backend"));

        ((EditText) screen.findViewById(R.id.serveredt)).setText("10.1.2.3:8080");
        ((EditText) screen.findViewById(R.id.serverDst)).setText("dist.local:9443");
        // What was typed is stored as a URL: the server field becomes http, the host and port, and
        // a trailing slash, and the distribution field gets https the same way.
        screen.findViewById(R.id.btDownload).performClick();
        assertEquals("Server Updated", dialogMessage());
        assertEquals("http://10.1.2.3:8080/", pref("app_server_backend"));
        assertEquals("https://dist.local:9443/", pref("app_server_backend_distribusi"));

        screen.findViewById(R.id.editBt).performClick();
        ListView devices = screen.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, devices.getVisibility());
        // populateItems makes the ListView create its child rows so getChildAt can reach them.
        shadowOf(devices).populateItems();
        assertEquals(SCALE_MAC, ((TextView) devices.getChildAt(0).findViewById(R.id.btMacAddress)).getText().toString());
        // Choosing a device stores name and MAC together in one preference and shows the same text
        // on the screen.
        devices.getChildAt(0).performClick();
        String chosen = SCALE_NAME + " (" + SCALE_MAC + ")";
        assertEquals(chosen, pref("app_bluetooth_device"));
        assertEquals(chosen, text(screen, R.id.btDevice));

        screen.findViewById(R.id.backMenu).performClick();
        assertEquals(LoginActivity.class, nextActivity(screen));

        // reopened, the saved port is shown and saved again
        screen = Robolectric.buildActivity(SettingLoginActivity.class).setup().get();
        // On reopening, the saved URL is shown without its scheme and slash, and saving again
        // rebuilds exactly the same URL.
        assertEquals("10.1.2.3:8080", text(screen, R.id.serveredt));
        screen.findViewById(R.id.btDownload).performClick();
        assertEquals("http://10.1.2.3:8080/", pref("app_server_backend"));
    }

    @Test
    public void mainMenuSettingsShowTheSavedHostsAndGoBackToTheMenu() {
        prefs().putString("app_server_backend", "http://10.1.2.3:8080/")
                .putString("app_server_backend_distribusi", "https://dist.local:9443/")
                .putString("app_bluetooth_device", "Timbangan (00:11:22:33:44:55)").commit();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The main-menu settings screen strips stored URLs the same way for display, and shows the
        // device text as stored.
        assertEquals("10.1.2.3:8080", text(screen, R.id.serveredt));
        assertEquals("dist.local:9443", text(screen, R.id.serverDst));
        assertEquals("Timbangan (00:11:22:33:44:55)", text(screen, R.id.btDevice));

        screen.findViewById(R.id.btDownload).performClick();
        assertEquals("http://10.1.2.3:8080/", pref("app_server_backend"));

        // The back key from this screen leads to the main menu rather than the login screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(FeedsheetActivity.class, nextActivity(screen));
    }

    @Test
    public void bothSettingsScreensListThePairedScaleOnAndroid10AndOlder() {
        pairScale();
        // These are the permissions the screens check on older Android versions, granted so the
        // device list can load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed through reflection so the screens take their older-version path. The
        // finally block restores the real value so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            for (Class<? extends AppCompatActivity> type : List.of(SettingLoginActivity.class, SettingActivity.class)) {
                AppCompatActivity screen = Robolectric.buildActivity(type).setup().get();
                screen.findViewById(R.id.editBt).performClick();
                ListView devices = screen.findViewById(R.id.listView);
                shadowOf(devices).populateItems();
                // A missing adapter counts as zero so the assertion fails with the screen's name
                // instead of throwing.
                assertEquals(type.getSimpleName(), 1, devices.getAdapter() == null ? 0 : devices.getAdapter().getCount());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}

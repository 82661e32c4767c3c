/*
 * Tests the login screen. A unit must be picked from the autocomplete list fed by the truck table,
 * and a driver name is required. Once both are given, the unit and driver are saved in preferences
 * and the feed sheet menu opens. A second test shows that opening the screen syncs trucks from the
 * server into that list.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.utils.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginNeedsAUnitFromTheListAndADriver() {
        // Two local trucks are the only source for the unit suggestions in this test.
        new DatabaseHandler(context()).getWritableDatabase()
                .execSQL("INSERT INTO truck (TRCKNO, WERKS) VALUES ('WG-01', 'P100'), ('WG-02', 'P100')");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView unit = login.findViewById(R.id.unitInput);
        EditText driver = login.findViewById(R.id.serveredt);
        Button masuk = login.findViewById(R.id.btDownload);

        // The text matches a truck, but it was typed rather than chosen from the list, so login is
        // refused and no screen opens.
        unit.setText("WG-01");
        driver.setText("Budi");
        masuk.performClick();
        assertEquals("Silakan pilih Unit Wagon dari daftar", dialogMessage());
        assertNull(nextActivity(login));

        // typeSlowly gives the autocomplete filter a chance to run. The adapter count is polled
        // because filtering completes later; both trucks match the prefix.
        typeSlowly(unit, "WG-0");
        waitFor(() -> unit.getAdapter().getCount() == 2);
        // Picking position 1 and completing puts the second truck's number into the field.
        unit.setListSelection(1);
        unit.performCompletion();
        assertEquals("WG-02", unit.getText().toString());

        // With the unit chosen but the driver field empty, login is refused with the dialog
        // checked next.
        driver.setText("");
        masuk.performClick();
        assertEquals("Unit tidak boleh kosong", dialogMessage());
        assertNull(nextActivity(login));

        driver.setText("Budi");
        masuk.performClick();
        assertEquals("WG-02", pref("app_unit_wagon"));
        assertEquals("Budi", pref("app_driver_wagon"));
        assertEquals(FeedsheetActivity.class, nextActivity(login));
    }

    @Test
    public void loginSyncsTheTrucksFromTheServerIntoTheUnitList() {
        connectToStandIns();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opening the screen starts the truck sync; three rows show it has finished.
        waitFor(() -> localCount("SELECT COUNT(*) FROM truck") == 3);

        AutoCompleteTextView unit = login.findViewById(R.id.unitInput);
        typeSlowly(unit, "WG-0");
        waitFor(() -> unit.getAdapter().getCount() == 3);
        assertEquals("WG-03", unit.getAdapter().getItem(2));
        // No dialog was shown, so the sync itself raised no error.
        assertNull(dialogMessage());
    }
}

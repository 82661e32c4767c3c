/*
 * Drives the distribution screen and its preview for feed sheet 2000001, with its mixing rows and
 * three planned lanes of 400, 350 and 250, feeding scale readings through the paired Bluetooth
 * socket. One test follows a weighing: the bin weight starts the header, each reading is
 * subtracted from the last drop to give the actual, and saving a lane is refused while the actual
 * is far from the plan. The others reopen from a saved lane while the scale connects late,
 * reconnect during readings, and preview a finished distribution.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ggf.android.tmr.wagon.activity.DistribusiPakanActivity;
import ggf.android.tmr.wagon.activity.DistribusiPakanPreviewActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The distribution screen and its preview, from local data and the scale. */
@RunWith(RobolectricTestRunner.class)
public class DistributionScreenTest {

    @Before
    public void setUp() {
        // Every test here selects this feed sheet; the planned lanes below all start with SATUS
        // '0'.
        prefs().putString("app_server_backend_distribusi", "https://127.0.0.1:8443/").putString("app_unit_wagon", "WG-01")
                .putString("app_bluetooth_device", SCALE_NAME + " (" + SCALE_MAC + ")")
                .putString("app_feedsheet_select", "2000001").commit();
        pairScale();
        addLocalFeedsheet("2000001", "");
        addLocalMixing("2000001");
        new DatabaseHandler(context()).getWritableDatabase().execSQL("INSERT INTO distribusi_plan (FEEDSHT, PLNAREA, RATION, JALUR, PEN, QTY_PLN, SATUS) "
                + "VALUES ('2000001', 'KDG-A', 'R-01', 'J1', 'P01', '400', '0'), ('2000001', 'KDG-A', 'R-01', 'J2', 'P02', '350', '0'), "
                + "('2000001', 'KDG-A', 'R-01', 'J3', 'P03', '250', '0')");
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sends one reading and waits until the screen shows exactly that text, so each check after it
     * sees the new value.
     */
    static void reading(Activity screen, String kilograms) {
        weigh(kilograms);
        waitFor(() -> text(screen, R.id.berat_timbang).equals(kilograms));
    }

    @Test
    public void weighingTheBinAndSavingALaneFollowTheRules() {
        DistribusiPakanActivity screen = Robolectric.buildActivity(DistribusiPakanActivity.class).setup().get();
        // Lets the delayed scale connect run; no reading has arrived yet.
        later(1500);
        // Without a reading the bin cannot be weighed, so there is only a toast and no header row.
        screen.findViewById(R.id.timbang1).performClick();
        assertEquals("Timbangan Belum Terhubung, Mohon tunggu dan coba kembali.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, localCount("SELECT COUNT(*) FROM distribusi_header"));

        reading(screen, "1000");
        screen.findViewById(R.id.timbang1).performClick();
        // The header takes the bin reading 1000 as both berat_awal and qty_sap, and 749, the last
        // running total of the mixing rows, as qty_tmr.
        assertEquals(1, localCount("SELECT COUNT(*) FROM distribusi_header WHERE feedsheet = '2000001' AND berat_awal = '1000' "
                + "AND qty_sap = '1000' AND qty_tmr = '749' AND complt = '0' AND oprid = 'D001' AND trckno = 'WG-01'"));
        assertEquals(List.of("J1", "J2", "J3"), FeedsheetSyncTest.items(screen.findViewById(R.id.spinJalur)));
        // J1 is selected first, with plan 400 and half of it, 200, as the midpoint.
        waitFor(() -> text(screen, R.id.tvQty_plan_sap).equals("400"));
        assertEquals("200", text(screen, R.id.tvQtymid));
        assertEquals("P01", text(screen, R.id.penTv));

        screen.findViewById(R.id.simpanDist).performClick();
        assertEquals("Tidak dapat menyimpan, Qty Actual masih kosong", dialogMessage());

        weigh("");   // a packet without a number is skipped
        // Leading zero, decimals and unit are dropped, so 0900.0 kg shows as 900; that gives
        // actual 1000 - 900 = 100 and 400 - 100 = 300 still to drop.
        weigh("0900.0 kg");
        waitFor(() -> text(screen, R.id.berat_timbang).equals("900"));
        assertEquals("100", text(screen, R.id.actualSave));
        assertEquals("300", text(screen, R.id.tvQty_plan));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.stopIndicator).getVisibility());
        screen.findViewById(R.id.simpanDist).performClick();
        // With 300 still to drop, the save is refused.
        assertEquals("Tidak dapat menyimpan, distribusikan pakan mendekati atau sesuai dengan Qty Call", dialogMessage());

        // A reading of 615 gives actual 385 and 15 left, which shows the stop indicator and lets
        // the save through.
        reading(screen, "615");
        assertEquals("15", text(screen, R.id.tvQty_plan));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stopIndicator).getVisibility());
        screen.findViewById(R.id.simpanDist).performClick();
        // The saved lane keeps DROPBEF 615, the reading that the next lane's actual counts from.
        assertEquals(1, localCount("SELECT COUNT(*) FROM distribusi_actual WHERE FEEDSHT = '2000001' AND JALUR = 'J1' "
                + "AND QTY_PLN = '400' AND MIDPLN = '200' AND ACTUAL = '385' AND DROPBEF = '615' AND DIFF = '15' AND STATUS = '0'"));
        assertEquals(1, localCount("SELECT COUNT(*) FROM distribusi_plan WHERE JALUR = 'J1' AND SATUS = '1'"));
        // The saved lane leaves the spinner and joins the list below it.
        assertEquals(List.of("J2", "J3"), FeedsheetSyncTest.items(screen.findViewById(R.id.spinJalur)));
        assertEquals(1, ((ListView) screen.findViewById(R.id.listRealisasi)).getAdapter().getCount());
    }

    @Test
    public void reopeningResumesFromTheSavedLanes() {
        DatabaseHandler db = new DatabaseHandler(context());
        db.getWritableDatabase().execSQL("INSERT INTO distribusi_actual (FEEDSHT, JALUR, QTY_PLN, MIDPLN, ACTUAL, DROPBEF, STATUS, "
                + "UNLOADDAT, DIFF) VALUES ('2000001', 'J1', '400', '200', '385', '615', '0', '2026-12-18 08:30:00', '15')");
        // The scale's connect is held, and later must still return quickly, so the screen must not
        // block the main thread while it waits.
        ShadowBluetoothSocket scale = scaleAnswersLate();
        DistribusiPakanActivity screen = Robolectric.buildActivity(DistribusiPakanActivity.class).setup().get();
        long start = System.currentTimeMillis();
        later(1500);
        // Under ten seconds of real time shows that the wait did not hang on the held connect,
        // which releases only after twenty.
        assertTrue(System.currentTimeMillis() - start < 10000);
        scale.unblockConnect();
        assertEquals("1000", text(screen, R.id.berat_timbang_bin));
        // The saved J1 row supplies the drop of 615, and J2, with plan 350, is offered next.
        assertEquals("615", text(screen, R.id.dropBefTv));
        assertEquals(List.of("J2", "J3"), FeedsheetSyncTest.items(screen.findViewById(R.id.spinJalur)));
        waitFor(() -> text(screen, R.id.tvQty_plan_sap).equals("350"));
        ListView saved = screen.findViewById(R.id.listRealisasi);
        assertEquals(1, saved.getAdapter().getCount());
        reading(screen, "600");
        // The actual now counts from the saved drop: 615 - 600 = 15.
        assertEquals("15", text(screen, R.id.actualSave));
    }

    @Test
    public void reconnectingWhileTheScaleReadsKeepsTheReadingsComing() {
        DistribusiPakanActivity screen = Robolectric.buildActivity(DistribusiPakanActivity.class).setup().get();
        later(1500);
        reading(screen, "1000");
        ShadowBluetoothDevice.reset(); // the new connection gets a socket of its own
        screen.findViewById(R.id.reConnect).performClick();
        later(500); // the button's delay
        later(1500); // then the connect's
        // A reading sent after the reconnect must still reach the screen.
        reading(screen, "990");
    }

    @Test
    public void previewOfAFinishedDistributionHidesSave() {
        DatabaseHandler db = new DatabaseHandler(context());
        // With all three lanes saved at STATUS '1', the distribution is finished.
        db.getWritableDatabase().execSQL("INSERT INTO distribusi_actual (FEEDSHT, JALUR, QTY_PLN, MIDPLN, ACTUAL, DROPBEF, STATUS, "
                + "UNLOADDAT, DIFF) VALUES ('2000001', 'J1', '400', '200', '385', '615', '1', '', '15'), "
                + "('2000001', 'J2', '350', '175', '340', '275', '1', '', '10'), ('2000001', 'J3', '250', '125', '250', '25', '1', '', '0')");
        ShadowBluetoothSocket scale = scaleAnswersLate();
        DistribusiPakanPreviewActivity screen = Robolectric.buildActivity(DistribusiPakanPreviewActivity.class).setup().get();
        long start = System.currentTimeMillis();
        later(1500);
        assertTrue(System.currentTimeMillis() - start < 10000);
        scale.unblockConnect();
        assertEquals(View.GONE, screen.findViewById(R.id.simpanDist).getVisibility());
        assertEquals("1000", text(screen, R.id.berat_timbang_bin));
        // 25 is the drop of the last lane, J3.
        assertEquals("25", text(screen, R.id.dropBefTv));
        assertEquals(3, ((ListView) screen.findViewById(R.id.listRealisasi)).getAdapter().getCount());
        // Opening a finished preview shows no dialog.
        assertNull(dialogMessage());
        weigh("12.5 kg");
        // The preview still shows readings, with the fraction dropped: 12.5 kg shows as 12.
        waitFor(() -> text(screen, R.id.berat_timbang).equals("12"));
    }
}

/*
 * Tests the mixing screen. The screen reads the chosen feed sheet from preferences and shows that
 * feed sheet's ingredient and plan. It asks the server whether molasses is already recorded, and
 * takes readings from a paired Bluetooth scale. Tare and save write realisasi_detail rows and a
 * cumulative quantity preference. Every test first connects to the servers and pairs the scale in
 * setUp.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ggf.android.tmr.wagon.activity.DistribusiPakanActivity;
import ggf.android.tmr.wagon.activity.ReaderActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

/** The mixing screen: the feed sheet's ingredient, the scale, tare and save, and the molasses check. */
@RunWith(RobolectricTestRunner.class)
public class MixingScreenTest {

    @Before
    public void setUp() {
        connectToStandIns();
        pairScale();
    }

    /**
     * The screen takes its feed sheet from app_feedsheet_select while being set up, so the
     * preference is committed before buildActivity.
     */
    static ReaderActivity open(String feedsheet) {
        prefs().putString("app_feedsheet_select", feedsheet).commit();
        return Robolectric.buildActivity(ReaderActivity.class).setup().get();
    }

    static String text(ReaderActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void molassesRecordedOnTheServerShowsTheFinishedMixing() {
        addLocalFeedsheet("1000003", "WG-02");
        ReaderActivity screen = open("1000003");
        // For this feed sheet the server already has molasses, so the distribution panel appears
        // and the tare button is hidden.
        waitFor(() -> screen.findViewById(R.id.lvDistribusi).getVisibility() == View.VISIBLE);
        assertEquals("Mixing Selesai", text(screen, R.id.tvMaterial));
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.timbang1).getVisibility());

        screen.findViewById(R.id.distribusiBt).performClick();
        assertEquals(DistribusiPakanActivity.class, nextActivity(screen));
    }

    @Test
    public void noMolassesOnTheServerKeepsTheMixingOpen() {
        addLocalFeedsheet("1000001", "");
        ReaderActivity screen = open("1000001");
        // The progress bar going away marks the end of the server check; with no molasses found,
        // the material stays open and no dialog is shown.
        waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Molasses", text(screen, R.id.tvMaterial));
        assertEquals(View.GONE, screen.findViewById(R.id.lvDistribusi).getVisibility());
        assertNull(dialogMessage());
    }

    @Test
    public void readingsTareAndSaveWriteTheDetailRowsAndTidakOnlyCloses() {
        addLocalFeedsheet("3000001", "");
        // A header with COMPLT 0 and an empty UNLOADDAT makes the screen treat mixing as started
        // and unfinished.
        new DatabaseHandler(context()).getWritableDatabase().execSQL(
                "INSERT INTO realisasi_header (FEEDSHT, COMPLT, UNLOADDAT) VALUES ('3000001', '0', '')");
        ReaderActivity screen = open("3000001");
        assertEquals("CO-MOLASS-N01", text(screen, R.id.tvIngre));
        // The plan is shown twice: as stored, 50.40, and as a whole number, 50.
        assertEquals("50.40", text(screen, R.id.tvQty_plan_sap));
        assertEquals("50", text(screen, R.id.tvQty_plan));
        assertEquals("202", text(screen, R.id.tvPeriod));
        assertEquals("B07", text(screen, R.id.berat_timbang_bin));
        assertEquals("2026-12-18", text(screen, R.id.tvCaldat));
        waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        weigh("");   // a packet without a number is skipped
        // A reading of 030.4 kg shows as 30, so the zero padding, fraction and unit are dropped.
        // Before tare the actual weight is the full 30 and the remaining amount is 50 minus 30,
        // which is 20.
        weigh("030.4 kg");
        waitFor(() -> text(screen, R.id.berat_timbang).equals("30"));
        assertEquals("30", text(screen, R.id.beratActs));
        assertEquals("20", text(screen, R.id.beratCal));
        // Tare keeps the current reading, 30, as the starting weight.
        screen.findViewById(R.id.timbang1).performClick();
        assertEquals("30", text(screen, R.id.timbang_awal));
        weigh("81");
        // The new reading 81 minus the tare 30 gives an actual of 51, and 50 minus 51 leaves -1,
        // so overshoot shows as a negative remainder.
        waitFor(() -> text(screen, R.id.beratActs).equals("51"));
        assertEquals("-1", text(screen, R.id.beratCal));
        screen.findViewById(R.id.simpanTimbang).performClick();
        // Saving writes two detail rows for the ingredient. One holds only the tare, with an empty
        // QTYRLS; the other holds actual 51 and cumulative 81, which also goes into qty_cum_tmr.
        assertEquals(1, localCount("SELECT COUNT(*) FROM realisasi_detail WHERE FEEDSHT = '3000001' AND INGRE = 'CO-MOLASS-N01' "
                + "AND QTYPLN = '50.40' AND TIMBANG1 = '30' AND QTYRLS = ''"));
        assertEquals(1, localCount("SELECT COUNT(*) FROM realisasi_detail WHERE FEEDSHT = '3000001' AND TIMBANG1 = '30' "
                + "AND QTYRLS = '51' AND QTYCUM = '81'"));
        assertEquals("81", pref("qty_cum_tmr"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Tidak only closes the confirmation: the header stays at COMPLT 0 and the distribution
        // panel stays hidden.
        waitFor(() -> dialogMessage() == null);
        assertEquals(1, localCount("SELECT COUNT(*) FROM realisasi_header WHERE FEEDSHT = '3000001' AND COMPLT = '0'"));
        assertEquals(View.GONE, screen.findViewById(R.id.lvDistribusi).getVisibility());

        // Advancing ten seconds runs the screen's timer twice; the screen must still be open
        // afterwards.
        later(10000); // two alarm ticks
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aScaleAnsweringLateDoesNotHoldUpTheScreen() {
        addLocalFeedsheet("3000002", "");
        // scaleAnswersLate returns a socket whose connect waits until unblockConnect is called.
        // The screen opening in under ten seconds shows that setup does not wait for the scale,
        // and readings arrive once the connection completes.
        ShadowBluetoothSocket scale = scaleAnswersLate();
        long start = System.currentTimeMillis();
        ReaderActivity screen = open("3000002");
        assertTrue(System.currentTimeMillis() - start < 10000);
        scale.unblockConnect();
        weigh("40");
        waitFor(() -> text(screen, R.id.berat_timbang).equals("40"));
    }

    @Test
    public void grantingBluetoothConnectsTheScale() {
        addLocalFeedsheet("3000003", "");
        // With BLUETOOTH_CONNECT denied the screen requests it, which the wait observes. The test
        // then grants it and delivers the result with request code 1 as the system would, after
        // which a reading reaches the screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ReaderActivity screen = open("3000003");
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{PackageManager.PERMISSION_GRANTED});
        weigh("40");
        waitFor(() -> text(screen, R.id.berat_timbang).equals("40"));
    }
}

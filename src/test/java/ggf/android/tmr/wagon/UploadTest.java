package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import ggf.android.tmr.wagon.activity.UploadRealisasiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The upload: realisasi to the SQL Server stand-in in one transaction, then the distribution to its API. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void uploadSendsEachFinishedFeedSheetAndCountsTheFailures() {
        connectToStandIns();
        // Clears the server rows of both sheets in every table, so the counts asserted below see
        // only what this upload writes; 1000003 is not cleared.
        for (String table : new String[]{"realisasi_header", "realisasi_detail", "distribusi_header", "distribusi_detail"}) {
            serverSql("DELETE FROM " + table + " WHERE FEEDSHT IN ('2000001', '2000002')");
        }
        // Puts a distribution header for 2000002 on the server in advance, so the distribution
        // upload of that sheet meets a header already held and fails, while its realisasi still
        // goes through.
        serverSql("INSERT INTO distribusi_header (FEEDSHT) VALUES ('2000002')");
        addFinishedLocal("2000001");
        addFinishedLocal("2000002");
        addFinishedLocal("1000003");

        UploadRealisasiActivity upload = Robolectric.buildActivity(UploadRealisasiActivity.class).setup().get();
        ListView list = upload.findViewById(R.id.listViewRealisasiTMRDistribution);
        assertEquals(3, list.getAdapter().getCount());
        // 1000003 comes first although it was added last, so the list is not in insertion order.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Tanggal Rencana : 2026-12-18\nFeedsheet : 1000003"));

        // a second tap while the upload runs starts no second one
        upload.findViewById(R.id.btDownload).performClick();
        upload.findViewById(R.id.btDownload).performClick();
        waitFor(() -> dialogMessage() != null);
        // Three sheets give one success and two failures: 2000001 passes both steps, 2000002 fails
        // at the distribution header placed above, and 1000003 is the remaining failure.
        assertEquals("Upload selesai\n\nBerhasil : 1\nGagal : 2", dialogMessage());
        // Waits two more seconds, so a second upload started by the double tap would have had time
        // to show its own dialog before the count is checked.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // realisasi: header and both detail rows in one transaction; the header already held rolls back whole
        assertEquals(1, serverCount("SELECT COUNT(*) FROM realisasi_header WHERE FEEDSHT = '2000001' AND COMPLT = '1' "
                + "AND TMRWAGON = '1' AND UNLOADDAT = '2026-12-18 08:00:00'"));
        assertEquals(2, serverCount("SELECT COUNT(*) FROM realisasi_detail WHERE FEEDSHT = '2000001' AND OPRID = 'SUPL01' AND DVRID = 'L01'"));
        assertEquals(2, serverCount("SELECT COUNT(*) FROM realisasi_detail WHERE FEEDSHT = '1000003'"));

        // distribution: header then rows, local rows gone only when both went through
        assertEquals(1, serverCount("SELECT COUNT(*) FROM distribusi_header WHERE FEEDSHT = '2000001' AND COMPLT = '2' AND BERAT_AWAL = '740'"));
        assertEquals(2, serverCount("SELECT COUNT(*) FROM distribusi_detail WHERE FEEDSHT = '2000001' AND PRDCD = '202'"));
        // Local distribution rows of 2000001 are removed once both posts succeed, while those of
        // 2000002, one header and two detail rows, stay for the retry.
        assertEquals(0, localCount("SELECT COUNT(*) FROM distribusi_actual WHERE FEEDSHT = '2000001'"));
        assertEquals(0, localCount("SELECT COUNT(*) FROM distribusi_header WHERE feedsheet = '2000001'"));
        assertEquals(0, serverCount("SELECT COUNT(*) FROM distribusi_detail WHERE FEEDSHT = '2000002'"));
        assertEquals(2, localCount("SELECT COUNT(*) FROM distribusi_actual WHERE FEEDSHT = '2000002'"));
        assertEquals(1, localCount("SELECT COUNT(*) FROM distribusi_header WHERE feedsheet = '2000002'"));

        // once the distribution server takes it, a retry sends the distribution without the realisasi again
        serverSql("DELETE FROM distribusi_header WHERE FEEDSHT = '2000002'");
        upload.findViewById(R.id.btDownload).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // On the retry, 2000002 counts as the success and one sheet still fails.
        assertEquals("Upload selesai\n\nBerhasil : 1\nGagal : 1", dialogMessage());
        // Still two realisasi rows for 2000002, not four, so the retry did not insert its
        // realisasi a second time.
        assertEquals(2, serverCount("SELECT COUNT(*) FROM realisasi_detail WHERE FEEDSHT = '2000002'"));
        assertEquals(2, serverCount("SELECT COUNT(*) FROM distribusi_detail WHERE FEEDSHT = '2000002'"));
        assertEquals(0, localCount("SELECT COUNT(*) FROM distribusi_header WHERE feedsheet = '2000002'"));
    }

    @Test
    public void anUploadEndingAfterTheScreenWasLeftShowsNoDialog() {
        connectToStandIns();
        for (String table : new String[]{"realisasi_header", "realisasi_detail", "distribusi_header", "distribusi_detail"}) {
            serverSql("DELETE FROM " + table + " WHERE FEEDSHT = '2000003'");
        }
        addFinishedLocal("2000003");
        ActivityController<UploadRealisasiActivity> screen = Robolectric.buildActivity(UploadRealisasiActivity.class).setup();
        screen.get().findViewById(R.id.btDownload).performClick();
        // Leaves and destroys the screen while the upload started by the tap may still be running.
        screen.get().findViewById(R.id.backMenu).performClick();
        screen.pause().stop().destroy();

        // An empty local distribution header table shows the upload finished after the screen was
        // gone; the extra second gives a late dialog time to appear.
        waitFor(() -> localCount("SELECT COUNT(*) FROM distribusi_header") == 0);
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, serverCount("SELECT COUNT(*) FROM distribusi_detail WHERE FEEDSHT = '2000003'"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}

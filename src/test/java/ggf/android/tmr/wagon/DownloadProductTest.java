/*
 * Exercises the product download screen under Robolectric. The first test seeds one local feed
 * sheet and reads the count and highest-feed-sheet labels. It then downloads, checks that the
 * server's rows replace the seeded ones, and follows the back button to the menu. The second test
 * checks two failures: an empty server answer leaves local rows untouched, and an unreachable
 * backend shows an error dialog. Database and preferences come through the AppTestSupport statics.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import ggf.android.tmr.wagon.activity.DownloadProductActivity;
import ggf.android.tmr.wagon.activity.FeedsheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The download screen over the local feed sheet table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProductTest {

    @Test
    public void downloadReplacesTheLocalFeedSheetsFromTheServer() {
        connectToStandIns();
        // The count label below shows 2 after this single call, and the same two rows are counted
        // for feed sheet 999 later, so addLocalFeedsheet writes two rows per feed sheet.
        addLocalFeedsheet("999", "");
        DownloadProductActivity screen = Robolectric.buildActivity(DownloadProductActivity.class).setup().get();
        TextView count = screen.findViewById(R.id.tvCountProduct);
        TextView max = screen.findViewById(R.id.tvMaxProduct);
        assertEquals("Jumlah Data : 2", count.getText().toString());
        assertEquals("Feedsheet Terakhir : 999", max.getText().toString());

        screen.findViewById(R.id.btDownload).performClick();
        // The download finishes after the click returns, so waitFor polls the count label; only
        // then are the new highest feed sheet and the deletion of the 999 rows checked.
        waitFor(() -> count.getText().toString().equals("Jumlah Data : 7"));
        assertEquals("Feedsheet Terakhir : 1000003", max.getText().toString());
        assertEquals(0, localCount("SELECT COUNT(*) FROM feedsheet WHERE feedsheet = '999'"));

        screen.findViewById(R.id.backMenu).performClick();
        assertEquals(FeedsheetActivity.class, nextActivity(screen));
    }

    @Test
    public void anEmptyAnswerKeepsTheLocalRowsAndNoServerSaysSo() {
        connectToStandIns();
        addLocalFeedsheet("999", "");
        // Changing the first character of every CALDT on the server leaves the screen's download
        // with no matching rows. The finally block puts the character back so later tests see the
        // original dates even if the wait fails.
        serverSql("UPDATE feed_sheet SET CALDT = '1' || SUBSTRING(CALDT, 2, 7)");
        DownloadProductActivity screen;
        try {
            screen = Robolectric.buildActivity(DownloadProductActivity.class).setup().get();
            screen.findViewById(R.id.btDownload).performClick();
            waitFor(() -> "No Feedsheet data found".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            serverSql("UPDATE feed_sheet SET CALDT = '2' || SUBSTRING(CALDT, 2, 7)");
        }
        // Both seeded rows are still there, so an empty answer does not clear the local table.
        assertEquals(2, localCount("SELECT COUNT(*) FROM feedsheet WHERE feedsheet = '999'"));

        // The backend now points at a host where nothing answers; the error dialog appears some
        // time after the click, hence the polling.
        prefs().putString("app_server_backend", "http://127.0.0.2/").commit();
        DownloadProductActivity offline = Robolectric.buildActivity(DownloadProductActivity.class).setup().get();
        offline.findViewById(R.id.btDownload).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Error connection with sql server", dialogMessage());
    }
}

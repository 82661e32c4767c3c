/*
 * Starts the feed sheet menu with the settings, scale and network from connectToStandIns and waits
 * for its background sync to fill the local plan and feed sheet tables. It then opens the
 * distribution screen on feed sheet 1000001 and checks that weighing the bin offers that sheet's
 * three lanes in order, with its plan area.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.Spinner;
import android.widget.TextView;

import ggf.android.tmr.wagon.activity.DistribusiPakanActivity;
import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The distribution plan from the distribution API stand-in, and the lanes the distribution screen offers. */
@RunWith(RobolectricTestRunner.class)
public class DistribusiPlanSyncTest {

    @Test
    public void syncReplacesThePlanAndTheDistributionOffersItsLanes() {
        connectToStandIns();
        pairScale();
        // Written before the menu starts, so the plan count of 7 waited for below is reached only
        // after the sync has run over this extra row.
        new DatabaseHandler(context()).getWritableDatabase().execSQL(
                "INSERT INTO distribusi_plan (FEEDSHT, JALUR, QTY_PLN) VALUES ('999', 'J9', '10')");
        Robolectric.buildActivity(FeedsheetActivity.class).setup();
        // waitFor idles the main looper until both counts hold, and fails after twenty seconds.
        waitFor(() -> localCount("SELECT COUNT(*) FROM distribusi_plan") == 7
                && localCount("SELECT COUNT(*) FROM feedsheet WHERE feedsheet = '1000001'") == 3);
        // All three synced lanes of 1000001 start undistributed, with SATUS '0'.
        assertEquals(3, localCount("SELECT COUNT(*) FROM distribusi_plan WHERE FEEDSHT = '1000001' AND SATUS = '0'"));

        addLocalMixing("1000001");
        prefs().putString("app_feedsheet_select", "1000001").commit();
        DistribusiPakanActivity screen = Robolectric.buildActivity(DistribusiPakanActivity.class).setup().get();
        // Lets the screen's delayed scale connect run before the reading is sent.
        later(1500);
        weigh("1000");
        TextView scale = screen.findViewById(R.id.berat_timbang);
        waitFor(() -> scale.getText().toString().equals("1000"));
        // Weighing the bin is what fills the lane spinner checked next.
        screen.findViewById(R.id.timbang1).performClick();
        Spinner lanes = screen.findViewById(R.id.spinJalur);
        assertEquals(List.of("J1", "J2", "J3"), FeedsheetSyncTest.items(lanes));
        assertEquals("KDG-A", ((TextView) screen.findViewById(R.id.tvPlnarea)).getText().toString());
    }
}

/*
 * Follows one feed sheet the way an operator would. It starts on the main menu, starts mixing,
 * tares and saves the molasses, and then distributes the bin over three lanes. It ends by checking
 * the menu status and the upload list. The next helper moves between screens by building each new
 * activity from the intent the previous one started, so whatever that intent carries is passed
 * along. The scale readings are chosen so that each remaining and actual value matches the plan
 * exactly.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ggf.android.tmr.wagon.activity.DistribusiPakanActivity;
import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.activity.ReaderActivity;
import ggf.android.tmr.wagon.activity.UploadRealisasiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A feed sheet from the main menu through mixing and distribution to the upload list, as the operator goes. */
@RunWith(RobolectricTestRunner.class)
public class MixingToUploadFlowTest {

    /**
     * Takes the last intent the given activity started and asserts which class it targets. It then
     * builds and sets up that class with the same intent. If no activity was started, the intent
     * is null and the call fails.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads one card's text by position from the menu's RecyclerView through the shared cards
     * helper.
     */
    static String card(FeedsheetActivity menu, int position) {
        RecyclerView recycler = menu.findViewById(R.id.recyclerFeedsheet);
        return FeedsheetSyncTest.cards(recycler).get(position);
    }

    @Test
    public void confirmedMolassesLeadsToDistributionAndUpload() {
        connectToStandIns();
        pairScale();
        FeedsheetActivity menu = Robolectric.buildActivity(FeedsheetActivity.class).setup().get();
        RecyclerView recycler = menu.findViewById(R.id.recyclerFeedsheet);
        // Mixing can only start once operators, trucks and loaders are synced, so the wait covers
        // the 3 cards, the 7 distribution plan rows and 2 loaders.
        waitFor(() -> recycler.getAdapter().getItemCount() == 3 && localCount("SELECT COUNT(*) FROM distribusi_plan") == 7
                && localCount("SELECT COUNT(*) FROM loader") == 2);
        assertTrue(card(menu, 0).startsWith("Baru\nFeedsheet : 1000001"));
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMulai).performClick();

        // mixing: tare, then save the molasses and confirm
        ActivityController<ReaderActivity> mixingScreen = next(menu, ReaderActivity.class);
        ReaderActivity mixing = mixingScreen.get();
        waitFor(() -> mixing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Tare at 100 and then a reading of 148 give an actual of 48 and a remaining amount of 2.
        weigh("100");
        waitFor(() -> text(mixing, R.id.berat_timbang).equals("100"));
        mixing.findViewById(R.id.timbang1).performClick();
        weigh("148");
        waitFor(() -> text(mixing, R.id.beratActs).equals("48"));
        assertEquals("2", text(mixing, R.id.beratCal));
        mixing.findViewById(R.id.simpanTimbang).performClick();
        assertEquals("Yakin ingin simpan realiasi molasses?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming marks the header complete with an unload date, and only then does the
        // distribution panel appear.
        waitFor(() -> mixing.findViewById(R.id.lvDistribusi).getVisibility() == View.VISIBLE);
        assertEquals(1, localCount("SELECT COUNT(*) FROM realisasi_header WHERE FEEDSHT = '1000001' AND COMPLT = '1' AND UNLOADDAT <> ''"));
        mixing.findViewById(R.id.settingMenu).performClick();
        // Advancing half a second lets the move back to the menu, started by the click, go through
        // before next reads the intent.
        later(500);

        menu = next(mixing, FeedsheetActivity.class).get();
        // The mixing screen is torn down before distribution opens, so the two screens do not hold
        // the scale at the same time.
        mixingScreen.pause().stop().destroy();
        ShadowBluetoothDevice.reset(); // the scale's next connection gets a socket of its own
        assertTrue(card(menu, 0).startsWith("Selesai Mixing di Wagon\nFeedsheet : 1000001"));
        ((RecyclerView) menu.findViewById(R.id.recyclerFeedsheet)).findViewHolderForAdapterPosition(0).itemView.performClick();

        // distribution: weigh the bin, then each lane at its call quantity
        DistribusiPakanActivity distribution = next(menu, DistribusiPakanActivity.class).get();
        // The distribution screen is given time to connect to the scale before the first reading
        // is sent.
        later(1500);
        weigh("1000");
        waitFor(() -> text(distribution, R.id.berat_timbang).equals("1000"));
        distribution.findViewById(R.id.timbang1).performClick();
        Spinner lanes = distribution.findViewById(R.id.spinJalur);
        // The bin starts at 1000 after tare, and each lane removes exactly its plan: 1000 minus
        // 400 is 600, minus 350 is 250, minus 250 is 0. The actual shown for each lane is
        // therefore the difference from the previous reading and equals the plan.
        int scale = 1000;
        for (String[] lane : new String[][]{{"J1", "400"}, {"J2", "350"}, {"J3", "250"}}) {
            waitFor(() -> text(distribution, R.id.tvQty_plan_sap).equals(lane[1]));
            assertEquals(lane[0], lanes.getSelectedItem());
            scale -= Integer.parseInt(lane[1]);
            String reading = String.valueOf(scale);
            weigh(reading);
            waitFor(() -> text(distribution, R.id.berat_timbang).equals(reading));
            assertEquals(lane[1], text(distribution, R.id.actualSave));
            distribution.findViewById(R.id.simpanDist).performClick();
        }
        // After the third lane the screen reports the distribution finished, with one actual row
        // per lane at STATUS 1.
        assertEquals("Distribusi Selesai", dialogMessage());
        assertEquals(3, localCount("SELECT COUNT(*) FROM distribusi_actual WHERE FEEDSHT = '1000001' AND STATUS = '1'"));

        // A newly built menu shows the final status, and the upload list has exactly this one feed
        // sheet waiting.
        menu = Robolectric.buildActivity(FeedsheetActivity.class).setup().get();
        assertTrue(card(menu, 0).startsWith("Selesai Distribusi\nFeedsheet : 1000001"));
        UploadRealisasiActivity upload = Robolectric.buildActivity(UploadRealisasiActivity.class).setup().get();
        ListView list = upload.findViewById(R.id.listViewRealisasiTMRDistribution);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("Feedsheet : 1000001"));
    }
}

/*
 * Checks that opening the main menu syncs feed sheets, operators, trucks and loaders from the
 * server into the local tables. It also checks that the start dialog for a card fills its spinners
 * from those tables. The static helpers cards and items read what the RecyclerView and Spinners
 * show, and MainMenuTest and MixingToUploadFlowTest reuse them. A refresh is then shown to pick up
 * a loader added on the server, which is removed again in a finally block.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main menu's sync with the SQL Server stand-in, and the start dialog it feeds. */
@RunWith(RobolectricTestRunner.class)
public class FeedsheetSyncTest {

    /**
     * Measuring and laying out at a fixed 1600 by 2400 makes the RecyclerView bind a holder for
     * each position. Without it findViewHolderForAdapterPosition returns null. Each item view is
     * cast to TextView, so the helper relies on a card's root view being a TextView, and it
     * returns the card texts in adapter order.
     */
    static List<String> cards(RecyclerView recycler) {
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1600, 2400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            titles.add(((android.widget.TextView) holder.itemView).getText().toString());
        }
        return titles;
    }

    /**
     * Reads every adapter entry through toString, so the result does not depend on which item is
     * selected.
     */
    static List<String> items(Spinner spinner) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            values.add(spinner.getAdapter().getItem(i).toString());
        }
        return values;
    }

    @Test
    public void syncReplacesTheFeedSheetsAndFillsTheStartDialog() {
        connectToStandIns();
        // This feed sheet does not exist on the server; the check below that it is gone shows the
        // sync replaces the table rather than adding to it.
        new DatabaseHandler(context()).getWritableDatabase().execSQL("INSERT INTO feedsheet (call_dat, feedsheet, prdcd, "
                + "ingre, maktx, qtypln, unit, driver, plnarea, posnr) VALUES ('20200101', '999', '201B01', 'X', 'Y', '1', '', '', 'A', '10')");
        FeedsheetActivity menu = Robolectric.buildActivity(FeedsheetActivity.class).setup().get();
        RecyclerView recycler = menu.findViewById(R.id.recyclerFeedsheet);

        // The sync runs after setup returns, so the test waits for all four tables at once: 3
        // cards, 2 loaders, 6 operators and 3 trucks.
        waitFor(() -> recycler.getAdapter().getItemCount() == 3 && localCount("SELECT COUNT(*) FROM loader") == 2
                && localCount("SELECT COUNT(*) FROM operator") == 6 && localCount("SELECT COUNT(*) FROM truck") == 3);
        List<String> titles = cards(recycler);
        assertTrue(titles.get(0), titles.get(0).startsWith("Baru\nFeedsheet : 1000001\nCall Date : "));
        // Only the start of the period is compared, so the check does not fix the full call date.
        assertTrue(titles.get(0).endsWith("\nPeriode : 202"));
        assertTrue(titles.get(2), titles.get(2).startsWith("Selesai di TMR Statis\nFeedsheet : 1000003"));
        assertEquals(0, localCount("SELECT COUNT(*) FROM feedsheet WHERE feedsheet = '999'"));

        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        // Every entry is code, dash, name; the driver list puts D002 before D001, so it is not
        // ordered by code.
        assertEquals(List.of("SUPL01 - Andi", "SUPL02 - Rina"), items(start.findViewById(R.id.spSupp)));
        assertEquals(List.of("TMR01 - Budi", "TMR02 - Sari"), items(start.findViewById(R.id.spTmr)));
        assertEquals(List.of("D002 - Agus", "D001 - Joko"), items(start.findViewById(R.id.spDriver)));
        assertEquals(List.of("WG-01", "WG-02", "WG-03"), items(start.findViewById(R.id.spTruck)));
        assertEquals(List.of("L01 - Dedi", "L02 - Eko"), items(start.findViewById(R.id.spLoader)));
        // Batal only closes the dialog; nothing is started.
        start.findViewById(R.id.btnBatal).performClick();
        assertFalse(start.isShowing());

        // The extra loader must be removed afterwards so other tests still see two loaders; the
        // finally block does that even if the refresh wait fails.
        serverSql("INSERT INTO op_loader VALUES ('L03', 'Fajar')");
        try {
            menu.findViewById(R.id.refreshFeedsht).performClick();
            waitFor(() -> localCount("SELECT COUNT(*) FROM loader WHERE DVRID = 'L03'") == 1);
        } finally {
            serverSql("DELETE FROM op_loader WHERE DVRID = 'L03'");
        }
    }
}

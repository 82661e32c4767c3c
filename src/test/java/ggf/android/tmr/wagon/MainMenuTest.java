/*
 * Tests the main menu using only local data. Each card's first line is a status derived from the
 * realisasi and distribusi header rows. Clicking a card stores its feed sheet in
 * app_feedsheet_select and opens a screen or dialog matching that status. A search box filters the
 * cards. A second test opens the menu with no preferences at all and collects the three setting
 * dialogs it shows.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ggf.android.tmr.wagon.activity.DistribusiPakanActivity;
import ggf.android.tmr.wagon.activity.DistribusiPakanPreviewActivity;
import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.activity.ReaderActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main menu from local data alone (no Wi-Fi): card statuses, search, and where a card leads. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void cardsShowTheLocalStatusAndOpenTheirScreen() {
        // Setting server, unit and scale up front keeps the missing-setting dialogs from the
        // second test out of the way.
        prefs().putString("app_server_backend", "http://127.0.0.1/").putString("app_unit_wagon", "WG-01")
                .putString("app_bluetooth_device", SCALE_NAME + " (" + SCALE_MAC + ")").commit();
        addLocalFeedsheet("1000001", "");
        addLocalFeedsheet("1000002", "WG-02");
        // Each entry holds a feed sheet, its realisasi_header COMPLT, and its distribusi_header
        // complt, where null means no distribution row. Together with the two plain feed sheets
        // this gives the six statuses below in order. With no header and no unit the card reads
        // Baru, and a unit of WG-02 makes it Selesai di TMR Statis. COMPLT 0 gives Proses Mixing
        // Wagon and COMPLT 1 gives Selesai Mixing di Wagon. A distribution complt of 0 or 1 gives
        // Proses Distribusi or Selesai Distribusi.
        String[][] headers = {{"1000003", "0", null}, {"1000004", "1", null}, {"1000005", "1", "0"}, {"1000006", "1", "1"}};
        DatabaseHandler db = new DatabaseHandler(context());
        for (String[] header : headers) {
            addLocalFeedsheet(header[0], "");
            db.getWritableDatabase().execSQL("INSERT INTO realisasi_header (FEEDSHT, COMPLT) VALUES (?, ?)", new Object[]{header[0], header[1]});
            if (header[2] != null) {
                db.getWritableDatabase().execSQL("INSERT INTO distribusi_header (feedsheet, complt) VALUES (?, ?)", new Object[]{header[0], header[2]});
            }
        }

        FeedsheetActivity menu = Robolectric.buildActivity(FeedsheetActivity.class).setup().get();
        RecyclerView recycler = menu.findViewById(R.id.recyclerFeedsheet);
        List<String> statuses = new ArrayList<>();
        for (String card : FeedsheetSyncTest.cards(recycler)) {
            statuses.add(card.substring(0, card.indexOf('\n')));
        }
        assertEquals(List.of("Baru", "Selesai di TMR Statis", "Proses Mixing Wagon", "Selesai Mixing di Wagon",
                "Proses Distribusi", "Selesai Distribusi"), statuses);
        assertEquals("WG-01", ((TextView) menu.findViewById(R.id.unitName)).getText().toString());

        Class<?>[] opens = {null, null, ReaderActivity.class, DistribusiPakanActivity.class, DistribusiPakanActivity.class,
                DistribusiPakanPreviewActivity.class};
        // Positions 0 and 1 open dialogs rather than screens, so the loop starts at 2. Position i
        // belongs to feed sheet 100000 followed by i plus one; for example i = 2 gives 1000003,
        // which must land in the preference when clicked.
        for (int i = 2; i < opens.length; i++) {
            recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(opens[i], nextActivity(menu));
            assertEquals("100000" + (i + 1), pref("app_feedsheet_select"));
        }
        // The card finished on another unit asks in a dialog instead of opening a screen.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Lanjutkan Distribusi", dialogMessage());

        // before the first sync there are no operators, trucks or loaders to start with
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Starting is refused while the operator, truck and loader tables are empty. No
        // realisasi_header row is written and no screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMulai).performClick();
        assertEquals("Data operator, truck atau loader belum tersedia, silahkan refresh data", dialogMessage());
        assertEquals(0, localCount("SELECT COUNT(*) FROM realisasi_header WHERE FEEDSHT = '1000001'"));
        assertNull(nextActivity(menu));

        menu.findViewById(R.id.notifMenu).performClick();
        assertEquals("Inbox kosong.", dialogMessage());

        ((EditText) menu.findViewById(R.id.search)).setText("feedsheet : 1000005");
        // The query is lower case while cards read Feedsheet, and one card still matches, so the
        // search ignores case. The list updates after the text changes, hence the wait.
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        assertTrue(FeedsheetSyncTest.cards(recycler).get(0).startsWith("Proses Distribusi\nFeedsheet : 1000005"));
        ((EditText) menu.findViewById(R.id.search)).setText("");
        // Clearing the search brings all six cards back.
        waitFor(() -> recycler.getAdapter().getItemCount() == 6);
    }

    @Test
    public void missingSettingsEachShowTheirDialog() {
        // With nothing saved, setup shows one dialog per missing setting, in the order unit,
        // server, then Bluetooth device.
        Robolectric.buildActivity(FeedsheetActivity.class).setup();
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        assertEquals(List.of("Unit wagon kosong, silahkan isi terlebih dahulu",
                "Alamat server belum di atur, mohon atur alamat server.", "Setting bluetooth device terlebih dahulu"), messages);
    }
}

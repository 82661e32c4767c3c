package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import ggf.android.tmr.wagon.activity.DistribusiPakanActivity;
import ggf.android.tmr.wagon.activity.ReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mixing screen: the feed sheet's ingredient, the scale, tare and save, and the molasses check. */
@RunWith(RobolectricTestRunner.class)
public class MixingScreenTest {

    @Before
    public void setUp() {
        connectToStandIns();
        pairScale();
    }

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
        waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Molasses", text(screen, R.id.tvMaterial));
        assertEquals(View.GONE, screen.findViewById(R.id.lvDistribusi).getVisibility());
        assertNull(dialogMessage());
    }
}

/*
 * Tests the screen that runs typed SQL on the local database and shows either a table of results,
 * a fixed success message, or the error text. It also checks that its back button opens the main
 * menu.
 */
package ggf.android.tmr.wagon;

import static ggf.android.tmr.wagon.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.activity.QueryDataActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryDataActivityTest {

    @Test
    public void runsTheTypedQueryOnTheLocalDatabase() {
        new DatabaseHandler(context()).getWritableDatabase()
                .execSQL("INSERT INTO loader (DVRID, DVRNAME) VALUES ('L01', 'Joko')");
        QueryDataActivity screen = Robolectric.buildActivity(QueryDataActivity.class).setup().get();
        EditText query = screen.findViewById(R.id.etQuery);
        TextView result = screen.findViewById(R.id.tvResult);

        query.setText("SELECT DVRID, DVRNAME FROM loader");
        screen.findViewById(R.id.btnRunQuery).performClick();
        // Results are laid out as each column name followed by a tab, then a line of 20 dashes,
        // then each row with every value followed by a tab and the row ended by a newline.
        assertEquals("DVRID\tDVRNAME\t\n--------------------\nL01\tJoko\t\n", result.getText().toString());

        query.setText("DELETE FROM loader");
        screen.findViewById(R.id.btnRunQuery).performClick();
        // A statement that returns no rows shows a fixed message instead of a table.
        assertEquals("Query executed successfully", result.getText().toString());

        query.setText("SELECT * FROM no_such_table");
        screen.findViewById(R.id.btnRunQuery).performClick();
        // A failing query shows the SQLite error prefixed with ERROR and a colon; only the start
        // is compared.
        assertTrue(result.getText().toString().startsWith("ERROR : no such table: no_such_table"));

        screen.findViewById(R.id.backMenu).performClick();
        assertEquals(FeedsheetActivity.class, nextActivity(screen));
    }
}

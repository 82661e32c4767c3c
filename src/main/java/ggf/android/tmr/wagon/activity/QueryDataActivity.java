/*
 * Lets the user type text, which DatabaseHandler.ExecuteQuery runs against the local database, and
 * shows the string it returns. Back, by key or the menu bar, opens the feed sheet menu and
 * finishes this screen.
 */
package ggf.android.tmr.wagon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.database.DatabaseHandler;

/**
 * Runs a typed query on the local database and shows what DatabaseHandler.ExecuteQuery returns.
 */
public class QueryDataActivity extends AppCompatActivity {

    private Context act;
    private DatabaseHandler DB;
    private EditText queryEdt;
    private Button runQuery;
    private TextView result;
    private LinearLayout backBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once when opened above another screen of the same task.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.query_data_activity);
        act = this;
        DB = new DatabaseHandler(this);

        queryEdt = findViewById(R.id.etQuery);
        runQuery = findViewById(R.id.btnRunQuery);
        result = findViewById(R.id.tvResult);
        backBt = findViewById(R.id.backMenu);

        runQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on the main thread inside the click, so the screen waits until ExecuteQuery
                // returns and then shows its text as is.
                result.setText(DB.ExecuteQuery(queryEdt.getText().toString()));
            }
        });

        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoBack();
            }
        });
    }

    /**
     * Opens a new feed sheet menu screen and finishes this one, instead of returning to whatever
     * lay below.
     */
    private void gotoBack() {
        Intent intent = new Intent(QueryDataActivity.this, FeedsheetActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that it goes through gotoBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

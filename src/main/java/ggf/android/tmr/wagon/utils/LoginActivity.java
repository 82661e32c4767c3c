/*
 * Shows the start screen, where the user picks a unit from a locally cached list and types a
 * second value, then saves both and opens FeedsheetActivity. On start it reads a server URL from
 * SharedPreferences and takes its host. Using that host, it downloads every mst_truck row from SQL
 * Server into DatabaseHandler on a background executor. Each edit in the unit field runs
 * DB.searchTruck on the executor and fills the dropdown on the UI thread. Continuing requires a
 * suggestion to be picked, which is tracked by unitWagonSelected and cleared by any further edit.
 */
package ggf.android.tmr.wagon.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.database.DatabaseHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Holds this activity and is set in onCreate. getSharedPrefereces and showCustomDialog read
     * it, so they cannot work before onCreate has run.
     */
    private Context act;
    private EditText driverWagon;
    private AutoCompleteTextView unitWagon;
    private TextView settings;
    private ProgressBar progressBar;
    private Button updServer;
    ConnectionClass connectionClass;
    private String appServer;
    private DatabaseHandler DB;
    private ExecutorService executorService;
    /**
     * Only picking a dropdown item sets this, and every text change resets it. Text typed by hand
     * therefore counts as not selected, even if it matches a unit exactly.
     */
    private boolean unitWagonSelected = false;
    /**
     * Holds the host part of the saved server URL, or null if that URL could not be parsed.
     * fetchDataTruckFromApi passes it to ConnectionClass.CONN.
     */
    private String ipServer;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When this activity is not the root of its task, it closes at once and none of the setup
        // below runs.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.login_activity);
            this.act = this;
            updServer = findViewById(R.id.btDownload);
            driverWagon = findViewById(R.id.serveredt);
            unitWagon = findViewById(R.id.unitInput);
            progressBar = findViewById(R.id.progressBar);
            settings = findViewById(R.id.settingsSvr);
            // Four threads serve both the truck download and the search queued by each keystroke.
            // onDestroy shuts them down.
            executorService = Executors.newFixedThreadPool(4);
            DB = new DatabaseHandler(this);
            connectionClass = new ConnectionClass();

            // ambil server app yang dah disetting
            appServer = getSharedPrefereces().getString(AppVar.SHARED_PREFERENCES_APP_SERVER, null);

            // Computed once here, so a server changed later in settings only takes effect when
            // this activity is created again.
            ipServer = extractIpAddress(appServer);

            // select unit wagon
            updServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateLayout(view);
                    // Validasi menggunakan flag
                    if (!unitWagonSelected) {
                        showCustomDialog("Silakan pilih Unit Wagon dari daftar");
                        unitWagon.requestFocus();
                        return;
                    }

                    String driverwg = driverWagon.getText().toString().trim();
                    String unitwg = unitWagon.getText().toString().trim();

                    if (unitwg.equals("") || unitwg.length() == 0) {
                        showCustomDialog("Unit tidak boleh kosong");

                    } else if (driverwg.equals("") || driverwg.length() == 0) {
                        showCustomDialog("Unit tidak boleh kosong");
                    } else {
                        // Data lengkap, lanjutkan
                        saveAppDataUnitWagon(driverwg, unitwg);
                        gotoMainMenu();
                    }
                }
            });

            // go to settings
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateLayout(view);
                    gotoSettings();
                }
            });

            // ambil data truck dari sql server
            fetchDataTruckFromApi();

            // autocomplete unit wagon
            ArrayList<String> originalList = new ArrayList<>();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_dropdown_item_1line, originalList);
            unitWagon.setAdapter(adapter);
            // A threshold of 1 lets the dropdown open after a single character, matching the check
            // in onTextChanged that skips only an empty keyword.
            unitWagon.setThreshold(1);

            unitWagon.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // No implementation needed
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    unitWagonSelected = false;
                    // The text is trimmed and uppercased before the search; for example, "b 12 "
                    // is searched as "B 12".
                    final String keyword = s.toString().trim().toUpperCase();

                    // An empty or all-space field clears the suggestions without querying the
                    // database.
                    if (keyword.length() == 0) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    // Each keystroke queues a separate search. Every result clears the adapter
                    // first, so whichever search finishes last decides the list that is shown.
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> result = DB.searchTruck(keyword);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.clear();
                                    // A null or empty result leaves the adapter cleared, and the
                                    // dropdown is not reopened.
                                    if (result != null && !result.isEmpty()) {
                                        adapter.addAll(result);
                                        adapter.notifyDataSetChanged();
                                        unitWagon.showDropDown();
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // No implementation needed
                }
            });

            unitWagon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selected = parent.getItemAtPosition(position).toString();
                    // setText triggers onTextChanged, which clears the flag and queues a new
                    // search for the chosen text.
                    unitWagon.setText(selected);
                    unitWagon.setSelection(unitWagon.length());
                    // This must stay after setText; otherwise the text-change handler would reset
                    // the flag to false.
                    unitWagonSelected = true;
                }
            });

        }
    }

    // pergi ke settings halaman
    private void gotoSettings() {
        Intent i = new Intent(this, SettingLoginActivity.class);
        startActivity(i);
        finish();
    }

    // buat animasi view
    private void animateLayout(View view) {
        // Grows the view to 120% over 300 ms, then shrinks it back to normal size over 250 ms. The
        // animation runs asynchronously, so it does not delay the click handling that follows.
        view.animate()
                .scaleX(1.20f)
                .scaleY(1.20f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                    }
                }).start();
    }

    // ekstraksi host dari url server
    public String extractIpAddress(String server) {
        try {
            URL url = new URL(server);
            return url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }


    private void fetchDataTruckFromApi() {

        // Aktifkan progress bar
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // CONN blocks on the network, so it runs here on an executor thread rather
                    // than the UI thread.
                    Connection con = connectionClass.CONN(ipServer);

                    // CONN returns null instead of throwing, so connection failures arrive in this
                    // branch.
                    if (con == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // sembunyikan progress bar
                                progressBar.setVisibility(View.INVISIBLE);
                                showCustomDialog("Error connection with sql server");
                            }
                        });
                    } else {
                        Statement statement;
                        statement = con.createStatement();
                        // Downloads every truck row with its TRCKNO and WERKS columns; no filter
                        // is applied.
                        ResultSet resultset = statement.executeQuery("SELECT TRCKNO,WERKS FROM mst_truck ");
                        if (resultset.next()) {
                            DB.addTruck(resultset);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(act, "No Operator data found", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Closes the objects in the reverse order of opening them.
                        resultset.close();
                        statement.close();
                        con.close();
                    }
                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            showCustomDialog("Error with detail : " + ex.getMessage());
                        }
                    });
                }
            }
        });
    }

    // ambil data app dari shared preferences
    private SharedPreferences getSharedPrefereces() {
        // Opens the preferences file named by AppVar.SHARED_PREFERENCES_NAME in private mode, so
        // only this app can read it.
        return act.getSharedPreferences(AppVar.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // simpan data driver dan unit wagon
    public void saveAppDataUnitWagon(String driver, String wagon) {
        // commit writes synchronously on the calling thread, so both values are stored before
        // gotoMainMenu starts the next screen.
        SharedPreferences.Editor editor = getSharedPrefereces().edit();
        editor.putString(AppVar.SHARED_PREFERENCES_APP_UNIT_WAGON, wagon);
        editor.putString(AppVar.SHARED_PREFERENCES_APP_DRIVER_WAGON, driver);
        editor.commit();
    }

    // goto menu utama
    private void gotoMainMenu() {
        // finish removes this screen from the back stack, so pressing back in FeedsheetActivity
        // does not return here.
        Intent i = new Intent(this, FeedsheetActivity.class);
        startActivity(i);
        finish();
    }

    // custom alet dialog
    public void showCustomDialog(String message) {
        // The dialog is not cancelable, so only the OK button closes it. It is built on act and
        // must be shown from the UI thread.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdown lets the queued searches or the download finish but accepts no new tasks.
            executorService.shutdown();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Other keys get the default handling, while back closes this activity directly.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        finish();
        return true;
    }
}

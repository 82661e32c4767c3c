/*
 * Shows how many feed sheet rows the local database holds and the highest feed sheet number. On
 * request it replaces those rows with the ones SQL Server returns for the last few days. onCreate
 * reads the server host from the "ggf" preferences once, so a settings change applies only when
 * this screen is created again. Downloads run on one background thread owned by this screen, and
 * each reports back through runOnUiThread, which hides the progress bar and then refreshes the
 * counts, shows a toast or shows an error dialog. Back, by key or button, opens the feed sheet
 * menu and finishes this screen.
 */
package ggf.android.tmr.wagon.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.utils.ConnectionClass;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local feed sheet ("product") table: how many rows are held, the highest feed sheet number,
 * and a download that replaces the table from SQL Server.
 */
public class DownloadProductActivity extends AppCompatActivity {

    /**
     * The activity itself, kept for the dialog builder, the preferences and the toasts.
     */
    private Context act;
    private DatabaseHandler DB;
    private TextView countProduct, maxProduct;
    private Button downloadBt;
    private LinearLayout backBt;
    private ProgressBar progressBar;
    /**
     * Host part only of the app_server_backend preference, or null when it does not parse as a
     * URL; every download passes it to ConnectionClass.CONN.
     */
    private String ipServer;
    /**
     * A single worker thread, so repeated taps on download queue up and run one after another
     * instead of at once; it is shut down in onDestroy.
     */
    private ExecutorService executorService;
    ConnectionClass connectionClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second copy opened above another screen of the same task closes before any layout or
        // database work; AppStartTest checks this for every screen.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.download_product_activity);
        act = this;
        DB = new DatabaseHandler(this);
        connectionClass = new ConnectionClass();
        executorService = Executors.newSingleThreadExecutor();

        countProduct = findViewById(R.id.tvCountProduct);
        maxProduct = findViewById(R.id.tvMaxProduct);
        downloadBt = findViewById(R.id.btDownload);
        backBt = findViewById(R.id.backMenu);
        progressBar = findViewById(R.id.progressBar);

        SharedPreferences preferences = act.getSharedPreferences("ggf", Context.MODE_PRIVATE);
        ipServer = extractIpAddress(preferences.getString("app_server_backend", null));

        // Counts come from the local table before any download has run.
        showProductData();

        downloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadProduct();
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
     * Reads both values from DatabaseHandler on the calling thread; it is called at start and
     * again on the main thread after each download.
     */
    private void showProductData() {
        countProduct.setText("Jumlah Data : " + DB.getCountProducts());
        maxProduct.setText("Feedsheet Terakhir : " + DB.getMaxProducts());
    }

    private void downloadProduct() {
        // Shown on the main thread here; every path of the background task below hides it again.
        progressBar.setVisibility(View.VISIBLE);

        // The window runs from three days back up to today, inclusive through BETWEEN, both as
        // yyyyMMdd strings, and is fixed when the button is tapped; yesterday holds today minus
        // three days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = sdf.format(Calendar.getInstance().getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        String yesterday = sdf.format(calendar.getTime());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection con = connectionClass.CONN(ipServer);
                    // Without a connection nothing local changes, and the user sees a dialog
                    // instead.
                    if (con == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                showCustomDialog("Error connection with sql server");
                            }
                        });
                        return;
                    }
                    PreparedStatement stmt = con.prepareStatement("SELECT CALDT,fs.FEEDSHT,PRDCD,INGRE,MAKTX,QTYPLN,ISNULL(TRCKNO,'') as TRCKNO,ISNULL(OPRID_DVR,'') AS OPRID_DVR,PLNAREA,POSNR FROM feed_sheet fs LEFT JOIN realisasi_header rh ON fs.FEEDSHT=rh.FEEDSHT WHERE CALDT BETWEEN ? and ? GROUP BY CALDT,fs.FEEDSHT,PRDCD,INGRE,MAKTX,QTYPLN,TRCKNO,OPRID_DVR,PLNAREA,POSNR");
                    stmt.setString(1, yesterday);
                    stmt.setString(2, today);
                    ResultSet rs = stmt.executeQuery();
                    // Checks for at least one row before touching the local table, so an empty
                    // result keeps the current rows rather than leaving the table empty.
                    final boolean found = rs.next();
                    if (found) {
                        // Old rows are deleted before the new ones go in; the result set is handed
                        // over with its cursor already on the first row.
                        DB.deleteTableProduct();
                        DB.addFeedsheet(rs);
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showProductData();
                            // found is final so this main-thread runnable can read it; with no
                            // rows the counts are still redrawn and a toast follows.
                            if (!found) {
                                Toast.makeText(act, "No Feedsheet data found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    // Any failure, SQL or otherwise, is shown with its message in the same kind of
                    // dialog the missing connection uses.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showCustomDialog("Error with detail : " + ex.getMessage());
                        }
                    });
                }
            }
        });
    }

    public String extractIpAddress(String serverUrl) {
        try {
            URL url = new URL(serverUrl);
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Not cancelable, so the message stays until OK is pressed.
     */
    public void showCustomDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Starts the feed sheet menu as a new screen and finishes this one, rather than returning to
     * whatever lay below.
     */
    private void gotoBack() {
        Intent intent = new Intent(DownloadProductActivity.this, FeedsheetActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdownNow interrupts the worker and drops any downloads still queued.
            executorService.shutdownNow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through gotoBack, so it never just closes this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

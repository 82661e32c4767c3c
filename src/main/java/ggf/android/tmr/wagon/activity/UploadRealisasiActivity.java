/*
 * Lists locally stored, completed feedsheets and uploads each pending one to two backends. The
 * realisasi header and details go in one direct JDBC transaction to the host taken from the saved
 * backend address; the distribusi header and actual rows are then posted as JSON over HTTP to a
 * second base address. onCreate wires the views, reads both addresses and the unit name from the
 * "ggf" preferences, and opens settings if the first address is missing. A tap on the upload
 * button runs uploadAllData on a worker thread, which calls uploadOneRealisasi and then, only on
 * success, uploadOneDistribusi for each feedsheet; results return to the main thread through
 * runOnUiThread. The progress bar's visibility is the shared flag that stops a second upload from
 * starting while one runs.
 */
package ggf.android.tmr.wagon.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.database.RealisasiDetailUpload;
import ggf.android.tmr.wagon.database.UploadDetail;
import ggf.android.tmr.wagon.database.UploadHeader;
import ggf.android.tmr.wagon.model.RealisasiHeader;
import ggf.android.tmr.wagon.utils.ConnectionClass;
import ggf.android.tmr.wagon.utils.SettingActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadRealisasiActivity extends AppCompatActivity {

    private static final String TAG = "UploadRealisasiActivity";

    /**
     * Content type used for both HTTP bodies; the charset parameter tells the server that the JSON
     * text is UTF-8.
     */
    public static final MediaType JSON =
            MediaType.parse("application/json; charset=utf-8");

    /* ================= UI ================= */

    private Context act;

    private Button UploadServer;
    private LinearLayout backBt;
    private EditText findFeedsheet;

    private ProgressBar progressBar;

    private ListView listView;
    private TextView total;
    private TextView unitWagon;

    private Toolbar mToolbar;

    /* ================= DATA ================= */

    private DatabaseHandler DB;
    /**
     * Backing list handed to the adapter. displayDataFromDatabase clears and refills this same
     * object rather than replacing it, because the adapter keeps the reference it was built with.
     */
    private List<String> realisasiArraylist;
    private ArrayAdapter<String> realisasiAdapter;

    private String unitinput;
    /**
     * Read from preferences. Only its host is used, through ipServer, for the direct database
     * connection in uploadOneRealisasi.
     */
    private String appServer;
    private String ipServer;
    /**
     * Base address for the distribusi HTTP calls. Endpoint paths such as "api/insertDetail" are
     * appended with no separator, so the stored value must end with a slash.
     */
    private String appServerDst;
    private String uploadData;

    /* ================= SYNC ================= */

    private OkHttpClient client;
    /**
     * Worker pool that runs uploadAllData off the main thread; onDestroy shuts it down.
     */
    private ExecutorService executorService;

    ConnectionClass connectionClass;

    /* ================= LIFECYCLE ================= */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is not the first in its task, it closes at once, before any view,
        // database or preference is touched.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(
                R.layout.upload_movement_activity
        );

        act = this;
        DB = new DatabaseHandler(this);

        /* ==================== INIT VIEW ==================== */

        UploadServer = findViewById(R.id.btDownload);
        backBt = findViewById(R.id.backMenu);

        progressBar = findViewById(R.id.progressBar);

        listView = findViewById(
                R.id.listViewRealisasiTMRDistribution
        );

        total = findViewById(R.id.totLoc);
        findFeedsheet = findViewById(R.id.findLoc);
        unitWagon = findViewById(R.id.unitName);

        realisasiArraylist = new ArrayList<>();

        realisasiAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                realisasiArraylist
        );

        listView.setAdapter(realisasiAdapter);

        // The list is loaded before the HTTP client and preferences are set up, because it needs
        // only the database and adapter created above.
        checkLocalData();

        /* ==================== INIT SYNC ==================== */

        client = new OkHttpClient.Builder()
                .connectTimeout(
                        10,
                        TimeUnit.SECONDS
                )
                .readTimeout(
                        180,
                        TimeUnit.SECONDS
                )
                .build();

        // Up to four jobs can run at once; the button starts no upload while one is still showing
        // the progress bar, so the same local data is not uploaded twice at the same time.
        executorService =
                Executors.newFixedThreadPool(4);

        // Supplies the JDBC connection for each realisasi upload. A new connection is opened and
        // closed for every feedsheet.
        connectionClass = new ConnectionClass();

        /* ==================== EVENT ==================== */

        UploadServer.setOnClickListener(v -> {
            // The animation runs alongside the click and does not delay the start of the upload.
            animateLayout(v);
            if (progressBar.getVisibility() != View.VISIBLE) {
                uploadAllData();
            }
        });

        backBt.setOnClickListener(v -> {
            animateLayout(v);

            // Going back opens the feedsheet list explicitly and finishes this screen, which is
            // the same thing the hardware back key does in onKeyDown.
            Intent intent =
                    new Intent(
                            UploadRealisasiActivity.this,
                            FeedsheetActivity.class
                    );

            startActivity(intent);
            finish();
        });

        findFeedsheet.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start,
                            int count,
                            int after
                    ) {
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence s,
                            int start,
                            int before,
                            int count
                    ) {

                        // The filter runs in the background, so the total is set once it is done.
                        realisasiAdapter.getFilter()
                                .filter(s, shown ->
                                        total.setText(
                                                String.valueOf(
                                                        shown
                                                )
                                        )
                                );
                    }

                    @Override
                    public void afterTextChanged(
                            Editable s
                    ) {
                    }
                }
        );

        SharedPreferences sharedPrefereces =
                getSharedPrefereces();

        appServer =
                sharedPrefereces.getString(
                        "app_server_backend",
                        null
                );

        // Only the host part of the backend address is kept for JDBC. An address that cannot be
        // parsed leaves ipServer null.
        ipServer =
                extractIpAddress(
                        appServer
                );

        appServerDst =
                sharedPrefereces.getString(
                        "app_server_backend_distribusi",
                        null
                );

        unitinput =
                sharedPrefereces.getString(
                        "app_unit_wagon",
                        null
                );

        unitWagon.setText(unitinput);

        // Without a backend address no realisasi upload can connect, so the screen opens settings
        // and finishes itself; the views and listeners set up above stay in place until then.
        if (appServer == null) {
            startActivity(
                    new Intent(
                            this,
                            SettingActivity.class
                    )
            );
            finish();
        }
    }

    /* ================= UTIL ================= */

    private void animateLayout(final View v) {

        // Scales the view up to 120% over 300 ms, then the end action scales it back to 100% over
        // another 300 ms, so one pulse lasts 600 ms.
        v.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(300)
                .setInterpolator(
                        new AccelerateDecelerateInterpolator()
                )
                .withEndAction(() ->
                        v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(300)
                                .start()
                )
                .start();
    }

    /**
     * Returns only the host of a URL, with no scheme, port or path. For a malformed string it
     * prints the stack trace and returns null.
     */
    public String extractIpAddress(String urlString) {

        try {

            URL url = new URL(urlString);

            return url.getHost();

        } catch (MalformedURLException e) {

            e.printStackTrace();

            return null;
        }
    }

    /**
     * Every setting this screen reads comes from the private preferences file named "ggf".
     */
    private SharedPreferences getSharedPrefereces() {

        return act.getSharedPreferences(
                "ggf",
                Context.MODE_PRIVATE
        );
    }

    /* ================= DATA ================= */

    private void checkLocalData() {

        // Counts the local actual rows first. When the count is zero the list is not loaded, and
        // total keeps whatever text the layout gives it.
        int localData =
                DB.checkTMRActualData();

        if (localData > 0) {

            displayDataFromDatabase();
        }
    }

    private void displayDataFromDatabase() {

        ArrayList<String> data =
                DB.getAllRealisasiHeaderComplete();

        // Clearing before adding means that a reload after an upload drops feedsheets deleted
        // locally. With no data the list ends empty and total shows 0.
        realisasiArraylist.clear();

        if (data.size() > 0) {

            realisasiArraylist.addAll(data);
        }

        realisasiAdapter.notifyDataSetChanged();

        total.setText(
                String.valueOf(
                        realisasiArraylist.size()
                )
        );
    }

    /* ================= UPLOAD ================= */

    private void uploadAllData() {

        // Shown on the main thread before the task is queued. The click handler checks this flag,
        // so every path in the task must set it back to GONE.
        progressBar.setVisibility(View.VISIBLE);

        executorService.execute(new Runnable() {

            @Override
            public void run() {

                try {

                    ArrayList<RealisasiHeader> listHeader = DB.getHeaderForUpload();

                    if (listHeader == null || listHeader.isEmpty()) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);

                                showCustomDialog("Tidak ada data realisasi yang siap di-upload");
                            }
                        });

                        return;
                    }

                    // Each feedsheet is counted once: as a failure if either step fails, otherwise
                    // as a success. For three feedsheets where the first realisasi fails and the
                    // second distribusi fails, the dialog shows 1 success and 2 failures.
                    int success = 0;
                    int fail = 0;

                    // Feedsheets are handled one after another inside this single task. A failure
                    // moves on to the next feedsheet and does not stop the loop.
                    for (RealisasiHeader h : listHeader) {

                        String feedsht = h.getFEEDSHT();

                        Log.d("UPLOAD_ALL", "=================================");
                        Log.d("UPLOAD_ALL", "MULAI FEEDSHEET : " + feedsht);

                        /* ================= UPLOAD REALISASI ================= */

                        boolean realisasiOk = uploadOneRealisasi(h);

                        // When the realisasi step fails, the distribusi step is skipped, so that
                        // feedsheet's local distribusi data remains for a later run.
                        if (!realisasiOk) {

                            fail++;

                            Log.e("UPLOAD_ALL", "Realisasi gagal : " + feedsht);
                            continue;
                        }

                        /* ================= UPLOAD DISTRIBUSI ================= */

                        boolean distribusiOk = uploadOneDistribusi(feedsht);

                        if (!distribusiOk) {

                            fail++;

                            Log.e("UPLOAD_ALL", "Distribusi gagal : " + feedsht);

                            continue;
                        }

                        success++;

                        Log.d("UPLOAD_ALL", "BERHASIL : " + feedsht);
                    }

                    // These copies are final so that the Runnable below can capture them.
                    final int finalSuccess = success;
                    final int finalFail = fail;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);

                            showCustomDialog(
                                    "Upload selesai\n\n"
                                            + "Berhasil : " + finalSuccess + "\n"
                                            + "Gagal : " + finalFail
                            );

                            // Refreshes the list after the upload, also when nothing is left.
                            displayDataFromDatabase();
                        }
                    });

                } catch (Exception e) {

                    // Both per-feedsheet helpers catch their own exceptions, so only exceptions
                    // outside them reach this point, such as one thrown while reading the header
                    // list. The whole run then ends without a count.
                    Log.e("UPLOAD_ALL", Log.getStackTraceString(e));

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);

                            showCustomDialog(
                                    "Error upload : "
                                            + e.getMessage()
                            );
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes one feedsheet's realisasi header and all of its detail rows over a direct database
     * connection in a single transaction. Returns true only after commit, or when the server already
     * holds this feedsheet's realisasi from a wagon. On any failure it rolls back, so the server
     * never holds a header without its details, and it returns false.
     */
    private boolean uploadOneRealisasi(RealisasiHeader header) {

        // Declared outside the try so that the catch can roll back and finally can close them.
        Connection con = null;
        PreparedStatement ps = null;
        PreparedStatement psd = null;

        String feedsht = header.getFEEDSHT();

        try {

            // Each call opens its own connection to the backend host. A null result fails before
            // any transaction starts, so there is nothing to roll back.
            con = connectionClass.CONN(ipServer);

            if (con == null) {

                Log.e("UPLOAD", "Connection gagal : " + feedsht);

                return false;
            }

            /* ================= 1. SET AUTO COMMIT FALSE ================= */

            con.setAutoCommit(false);

            /* ================= 1b. SUDAH TERKIRIM? ================= */

            // A realisasi committed by an earlier upload whose distribusi failed is not sent again;
            // the upload goes on with its distribusi.
            ps = con.prepareStatement("SELECT COUNT(*) FROM realisasi_header WHERE FEEDSHT = ? AND TMRWAGON = '1'");
            ps.setString(1, feedsht);
            ResultSet sent = ps.executeQuery();
            // The check looks for the same literal '1' that the header insert writes into
            // TMRWAGON. On this early return ps is still open, and finally closes it.
            if (sent.next() && sent.getInt(1) > 0) {
                return true;
            }
            // Closed before ps is reused for the header insert.
            ps.close();

            /* ================= 2. AMBIL DETAIL LOKAL ================= */

            ArrayList<RealisasiDetailUpload> listDetail =
                    DB.getAllRealisasiDetailParamFeedsheet(feedsht);

            // Throwing here instead of returning goes through the catch, which rolls back. No
            // header has been written yet, so nothing is left on the server.
            if (listDetail == null || listDetail.isEmpty()) {
                throw new Exception("Detail tidak ditemukan untuk FEEDSHT " + feedsht);
            }

            /* ================= 3. INSERT HEADER DULU ================= */

            String sqlHeader =
                    "INSERT INTO realisasi_header ("
                            + "FEEDSHT, "
                            + "OPRID_SUPP, "
                            + "OPRID_TMR, "
                            + "DATEUPD, "
                            + "COMPLT, "
                            + "TRCKNO, "
                            + "OPRID_DVR, "
                            + "UNLOADDAT, "
                            + "TMRWAGON"
                            + ") VALUES ("
                            + "?, ?, ?, ?, ?, ?, ?, ?, '1'"
                            + ")";

            // The statement lists nine columns but has only eight placeholders, because TMRWAGON
            // is fixed to '1' in the SQL text.
            ps = con.prepareStatement(sqlHeader);

            ps.setString(1, header.getFEEDSHT());
            ps.setString(2, header.getOPRID_SUPP());
            ps.setString(3, header.getOPRID_TMR());
            ps.setString(4, header.getDATEUPD());
            ps.setString(5, header.getCOMPLT());
            ps.setString(6, header.getTRCKNO());
            ps.setString(7, header.getOPRID_DVR());
            ps.setString(8, header.getUNLOADDAT());

            int rowsHeader = ps.executeUpdate();

            // Any result other than exactly one inserted row aborts the whole transaction.
            if (rowsHeader != 1) {
                throw new Exception("Insert header gagal : " + feedsht);
            }

            /* ================= 4. INSERT DETAIL ================= */

            String sqlDetail =
                    "INSERT INTO realisasi_detail ("
                            + "FEEDSHT, "
                            + "POSNR, "
                            + "OPRID, "
                            + "DVRID, "
                            + "INGRE, "
                            + "QTYPLN, "
                            + "QTYRLS, "
                            + "QTYCUM, "
                            + "STSRLS, "
                            + "RLSDAT"
                            + ") VALUES ("
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                            + ")";

            psd = con.prepareStatement(sqlDetail);

            // All detail rows are queued into one batch and sent by executeBatch. If a row fails,
            // executeBatch throws, and the catch rolls back the header as well.
            for (RealisasiDetailUpload d : listDetail) {

                psd.setString(1, d.getFEEDSHT());
                psd.setString(2, d.getPOSNR());
                psd.setString(3, d.getOPRID());
                psd.setString(4, d.getDVRID());
                psd.setString(5, d.getINGRE());
                psd.setString(6, d.getQTYPLN());
                psd.setString(7, d.getQTYRLS());
                psd.setString(8, d.getQTYCUM());
                // STSRLS is always sent as "0" for every detail row, whatever the local data
                // holds.
                psd.setString(9, "0");
                psd.setString(10, d.getDATE());

                psd.addBatch();
            }

            psd.executeBatch();

            /* ================= 5. COMMIT ================= */

            con.commit();

            Log.d("UPLOAD", "COMMIT berhasil : " + feedsht);

            return true;

        } catch (Exception e) {

            Log.e("UPLOAD", "Gagal : " + feedsht);
            Log.e("UPLOAD", Log.getStackTraceString(e));

            /* ================= ROLLBACK JIKA ERROR ================= */

            if (con != null) {

                try {

                    // Undoes the header and any batched rows. An error during rollback is only
                    // logged, and the method still returns false.
                    con.rollback();

                    Log.d("UPLOAD", "ROLLBACK : " + feedsht);

                } catch (Exception ex) {

                    Log.e("UPLOAD", Log.getStackTraceString(ex));
                }
            }

            return false;

        } finally {

            try {
                // ps and psd are closed in separate try blocks, so a failure closing one still
                // lets the other close.
                if (ps != null) ps.close();
            } catch (Exception ignored) {
            }

            try {
                if (psd != null) psd.close();
            } catch (Exception ignored) {
            }

            if (con != null) {

                try {
                    // Auto-commit is switched back on before closing, so the connection is not
                    // left in manual-commit mode.
                    con.setAutoCommit(true);
                } catch (Exception ignored) {
                }

                try {
                    con.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sends one feedsheet's distribusi in two HTTP calls, the header first and then all actual
     * rows, and deletes the local distribusi data only when both calls succeed. If the actual call
     * fails after the header call has succeeded, the header is not withdrawn, and the next run
     * posts it again. A failed local delete is only logged and still returns true.
     */
    private boolean uploadOneDistribusi(String feedsheet) {

        try {

            Log.d("DISTRIBUSI", "Mulai upload distribusi : " + feedsheet);

            ArrayList<UploadHeader> listHeader =
                    DB.getDistribusiHeaderUpload(feedsheet);

            if (listHeader == null || listHeader.isEmpty()) {

                Log.e("DISTRIBUSI", "Header tidak ditemukan : " + feedsheet);

                return false;
            }

            // Only the first header is sent, even if the database returns more than one.
            UploadHeader header = listHeader.get(0);

            ArrayList<UploadDetail> listDetail =
                    DB.getDistribusiActualUpload(feedsheet);

            // Both a header and at least one actual row are required; if either is missing,
            // nothing is posted.
            if (listDetail == null || listDetail.isEmpty()) {

                Log.e("DISTRIBUSI", "Actual tidak ditemukan : " + feedsheet);

                return false;
            }

            /* ================= UPLOAD HEADER ================= */

            boolean headerOk = uploadDistribusiHeaderSync(header);

            if (!headerOk) {

                Log.e("DISTRIBUSI", "Upload header gagal : " + feedsheet);

                return false;
            }

            Log.d("DISTRIBUSI", "Header berhasil : " + feedsheet);

            /* ================= UPLOAD ACTUAL ================= */

            boolean actualOk = uploadDistribusiActualSync(listDetail);

            if (!actualOk) {

                Log.e("DISTRIBUSI", "Upload actual gagal : " + feedsheet);

                return false;
            }

            Log.d("DISTRIBUSI", "Actual berhasil : " + feedsheet);

            /* ================= DELETE LOCAL ================= */

            boolean deleteOk = DB.deleteDistribusiByFeedsheet(feedsheet);

            if (!deleteOk) {

                Log.e("DISTRIBUSI", "Upload berhasil tetapi delete local gagal : " + feedsheet);

            } else {

                Log.d("DISTRIBUSI", "Delete local berhasil : " + feedsheet);
            }

            return true;

        } catch (Exception e) {

            Log.e("DISTRIBUSI", "Error upload distribusi : " + feedsheet);

            Log.e("DISTRIBUSI", Log.getStackTraceString(e));

            return false;
        }
    }

    /* ================= HEADER ================= */

    private boolean uploadDistribusiHeaderSync(UploadHeader h) {

        // Declared outside the try so that finally can close it on every path and release the
        // connection.
        Response response = null;

        try {

            JSONObject json = new JSONObject();

            json.put(
                    "FEEDSHT",
                    h.getFeedsht()
            );

            // The header's getOprid value is sent under the key OPRID_DVR.
            json.put(
                    "OPRID_DVR",
                    h.getOprid()
            );

            json.put(
                    "TRCKNO",
                    h.getTrckno()
            );

            json.put(
                    "DATEUPD",
                    h.getDateupd()
            );

            // COMPLT is always sent as "2"; it is not taken from the header.
            json.put(
                    "COMPLT",
                    "2"
            );

            json.put(
                    "UNLOADDAT",
                    h.getUnloaddat()
            );

            json.put(
                    "BERAT_AWAL",
                    h.getBeratawal()
            );

            json.put(
                    "QTYSAP",
                    h.getQtysap()
            );

            json.put(
                    "QTYTMR",
                    h.getQtytmr()
            );

            Log.d(
                    "DIST_HEADER",
                    "Upload : " + json.toString()
            );

            RequestBody body =
                    RequestBody.create(
                            json.toString(),
                            JSON
                    );

            Request request =
                    new Request.Builder()
                            .url(
                                    appServerDst
                                            + "api/insertHeaderN"
                            )
                            .post(body)
                            .build();

            // execute blocks until a response arrives or a timeout passes (10 s to connect, 180 s
            // to read). That is why it runs only on the worker thread: Android rejects network
            // calls on the main thread.
            response =
                    client.newCall(request)
                            .execute();

            // Success depends only on the HTTP status. Any 2xx status logs the body and returns
            // true; any other status returns false.
            if (!response.isSuccessful()) {

                Log.e(
                        "DIST_HEADER",
                        "HTTP ERROR : "
                                + response.code()
                );

                return false;
            }

            // The body is read only so it can be logged. It is consumed here, and the response is
            // closed in finally.
            String responseBody =
                    response.body() != null
                            ? response.body().string()
                            : "";

            Log.d(
                    "DIST_HEADER",
                    "Response : "
                            + responseBody
            );

            return true;

        } catch (Exception e) {

            Log.e(
                    "DIST_HEADER",
                    Log.getStackTraceString(e)
            );

            return false;

        } finally {

            if (response != null) {
                response.close();
            }
        }
    }

    /* ================= ACTUAL ================= */

    private boolean uploadDistribusiActualSync(ArrayList<UploadDetail> list) {

        Response response = null;

        try {

            // All actual rows go in one JSON array inside a single POST, so this call sends either
            // the whole list or nothing.
            JSONArray array = new JSONArray();

            for (UploadDetail u : list) {

                JSONObject json = new JSONObject();

                json.put(
                        "PLNAREA",
                        u.getPlnarea()
                );

                json.put(
                        "CALDT",
                        u.getCaldt()
                );

                json.put(
                        "FEEDSHT",
                        u.getFeedsht()
                );

                String prdcdFull = u.getPrdcd();

                // A product code shorter than three characters aborts the whole list before any
                // request is made. For longer codes only the first three characters are sent, so
                // "ABCDE" goes as "ABC".
                if (prdcdFull == null || prdcdFull.length() < 3) {
                    throw new Exception("PRDCD tidak valid untuk FEEDSHT " + u.getFeedsht());
                }

                json.put(
                        "PRDCD",
                        prdcdFull.substring(0, 3)
                );

                json.put(
                        "PRDXF0",
                        u.getPrdxf0()
                );

                json.put(
                        "RATION",
                        u.getRation()
                );

                // The local jalur value is sent under the key JALUR_UNIT.
                json.put(
                        "JALUR_UNIT",
                        u.getJalur()
                );

                json.put(
                        "PEN",
                        u.getPen()
                );

                json.put(
                        "QTYPLN",
                        u.getQtypln()
                );

                json.put(
                        "QTY_MID_LOAD",
                        u.getMidload()
                );

                json.put(
                        "QTYLOAD",
                        u.getQtyload()
                );

                json.put(
                        "ACTUAL_LOAD",
                        u.getActual()
                );

                json.put(
                        "UNLOADDAT",
                        u.getUnload()
                );

                json.put(
                        "DIFFERENCE",
                        u.getDiff()
                );

                array.put(json);
            }

            Log.d(
                    "DIST_ACTUAL",
                    "Upload jumlah data : "
                            + array.length()
            );

            RequestBody body =
                    RequestBody.create(
                            array.toString(),
                            JSON
                    );

            Request request =
                    new Request.Builder()
                            .url(
                                    appServerDst
                                            + "api/insertDetail"
                            )
                            .post(body)
                            .build();

            response =
                    client.newCall(request)
                            .execute();

            // As with the header call, only the HTTP status decides the result.
            if (!response.isSuccessful()) {

                Log.e(
                        "DIST_ACTUAL",
                        "HTTP ERROR : "
                                + response.code()
                );

                return false;
            }

            String responseBody =
                    response.body() != null
                            ? response.body().string()
                            : "";

            Log.d(
                    "DIST_ACTUAL",
                    "Response : "
                            + responseBody
            );

            return true;

        } catch (Exception e) {

            Log.e(
                    "DIST_ACTUAL",
                    Log.getStackTraceString(e)
            );

            return false;

        } finally {

            if (response != null) {
                response.close();
            }
        }
    }

    /* ================= DATE ================= */

    private String getCurrentDate() {

        // HH is the 24-hour clock, so five past two in the afternoon formats as 14:05:00. Creating
        // the formatter on each call means no SimpleDateFormat instance is shared between threads,
        // since the class is not thread-safe.
        SimpleDateFormat df =
                new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()
                );

        return df.format(new Date());
    }

    /* ================= DIALOG ================= */

    public void showCustomDialog(String message) {

        // An upload that ends after the screen was left has no window to show its result in.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Built with act, which is this activity, so the dialog attaches to its window.
        final AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(act);

        // Not cancelable, so the back key or a touch outside leaves it open until OK is pressed.
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog,
                                    int id
                            ) {

                                alertDialogBuilder
                                        .create()
                                        .dismiss();
                            }
                        }
                );

        AlertDialog alertDialog =
                alertDialogBuilder.create();

        alertDialog.show();
    }

    /* ================= CLEANUP ================= */

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // shutdown lets a running upload finish but accepts no new task. Its results still reach
        // showCustomDialog, which shows no dialog once the activity is finishing or destroyed.
        if (executorService != null && !executorService.isShutdown()) {

            executorService.shutdown();
        }
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event
    ) {

        // The back key does the same as the back button: it opens the feedsheet list and finishes
        // this screen. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            startActivity(
                    new Intent(
                            UploadRealisasiActivity.this,
                            FeedsheetActivity.class
                    )
            );

            finish();

            return true;
        }

        return super.onKeyDown(
                keyCode,
                event
        );
    }
}

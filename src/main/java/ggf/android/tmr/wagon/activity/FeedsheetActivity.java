/*
 * Shows recent feedsheets as status cards in a four-column grid, keeps the local tables behind
 * them in step with a SQL server and a distribution HTTP server, and sends a tapped card to its
 * next screen. onCreate reads the saved settings and fills the grid from the local database first.
 * It then posts a runnable that, every minute, checks WiFi, pings the SQL host on a single-thread
 * executor and queues the fetches on a four-thread pool. A visible progress bar marks a running
 * sync and blocks upload and search filtering. Card text is both display and data: the tap handler
 * parses the status and feedsheet number back out of it.
 */
package ggf.android.tmr.wagon.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.database.Feedsheet;
import ggf.android.tmr.wagon.model.LoaderOp;
import ggf.android.tmr.wagon.model.Operator;
import ggf.android.tmr.wagon.model.RealisasiHeader;
import ggf.android.tmr.wagon.model.Truck;
import ggf.android.tmr.wagon.utils.ConnectionClass;
import ggf.android.tmr.wagon.utils.LoginActivity;
import ggf.android.tmr.wagon.utils.SettingActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one copy runs: onCreate closes any instance that is not the root of its task, and each
 * screen change started here also calls finish, so the grid is never left behind on the back
 * stack.
 */
public class FeedsheetActivity extends AppCompatActivity {

    private RecyclerView recyclerFeedsheet;
    /**
     * Created in setupRecyclerView over the feedsheets list. updateDataRecicleViewFeedsheet and
     * the search box both call it, so setupRecyclerView has to run before either.
     */
    private FeedsheetAdapter feedsheetAdapter;
    /**
     * Opens a new JDBC connection for each SQL fetch through CONN(ipServer); a null return is
     * treated as a failed connection and reported in a dialog.
     */
    ConnectionClass connectionClass;
    /**
     * Delay in milliseconds between sync runs: 60000 ms is one minute.
     */
    private final static long INTERVAL = 60000;
    private TextView serverDt;
    private TextView appVer;
    private TextView unitHeader;
    /**
     * Wagon unit name from preferences. Null opens a dialog that leads back to login, and a value
     * containing the marker text in either of the two checked spellings reveals the scale menu.
     */
    private String unitinput;
    private LinearLayout backBt;
    private LinearLayout bckmain;
    private LinearLayout uploadMenu;
    private LinearLayout scaleMenu;
    private LinearLayout notifMenus;
    /**
     * This activity as a Context. It is set in onCreate before getSharedPrefereces is first
     * called, because that method reads it.
     */
    private Context act;
    /**
     * Full SQL backend URL from preferences, also shown in the footer; only its host is used
     * afterwards, through ipServer.
     */
    private String appServer;
    /**
     * Base URL of the distribution server. fetchDataJalurFromApi appends the path to it directly,
     * so a base without a trailing slash joins into a different path.
     */
    private String appServerDst;
    /**
     * Host part of appServer, used both for the ping check and for CONN; null when appServer
     * cannot be parsed as a URL.
     */
    private String ipServer;
    private DatabaseHandler DB;
    private int sec = 0;
    private LinearLayout settings, downLoadProducts;
    private ProgressBar progressBar;
    /**
     * Card texts currently shown. The list is replaced as a whole on each refresh and was handed
     * to the adapter when it was built.
     */
    private ArrayList<String> feedsheets;
    private static final String TAG = FeedsheetActivity.class.getSimpleName();
    SimpleDateFormat dateFormat;
    /**
     * Only checked for null in onCreate, to prompt for settings.
     */
    private String deviceBt;
    private EditText searchFeedsheet;
    private Button refreshBt;
    /**
     * Created on the main thread in onCreate, so the periodic runnable it posts also runs on the
     * main thread.
     */
    private Handler handler;
    /**
     * Periodic sync task. It reposts itself after each run until closeResources removes it.
     */
    private Runnable DownloadandUploadDataRunnable;
    private Thread sendingThread;
    /**
     * Four worker threads, so the feedsheet, operator, truck, loader and distribution fetches
     * queued by one run can overlap.
     */
    private ExecutorService executorService;
    /**
     * Single thread for the blocking reachability checks. Runs from the timer and from the refresh
     * button never check at the same time; they queue behind each other.
     */
    private ExecutorService executorServiceCekServer;
    private String uploadData;
    /**
     * Replaced in onCreate by a client with longer timeouts.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Content type for the JSON body posted to the distribution server.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Status labels are written as the first line of each card and compared again in the tap
     * handler, so any change must keep both sides the same text.
     */
    private String selesaiDistribusi = "Selesai Distribusi";
    private String prosesDistribusi = "Proses Distribusi";
    private String prosesMixing = "Proses Mixing Wagon";
    private String selesaiMixing = "Selesai Mixing di Wagon";
    private String Baru = "Baru";
    private String SelesaiTMRStatis = "Selesai di TMR Statis";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A second instance started on top of an existing task closes at once, before views,
        // executors or the handler are set. onDestroy relies on executorService still being null
        // in that case.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.feedsheet_activity);
        act = this;
        // The local database holds the copies that the grid and the start dialog read and that the
        // fetches write.
        DB = new DatabaseHandler(this);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        connectionClass = new ConnectionClass();
        serverDt = findViewById(R.id.serverlink);
        appVer = findViewById(R.id.appver);
        unitHeader = findViewById(R.id.unitName);
        downLoadProducts = findViewById(R.id.downloadProduct);
        bckmain = findViewById(R.id.all_layout);
        settings = findViewById(R.id.settingMenu);
        backBt = findViewById(R.id.backMenu);
        uploadMenu = findViewById(R.id.uploadMenus);
        scaleMenu = findViewById(R.id.scaleMenus);
        notifMenus = findViewById(R.id.notifMenu);
        progressBar = findViewById(R.id.progressBar);
        searchFeedsheet = findViewById(R.id.search);
        refreshBt = findViewById(R.id.refreshFeedsht);

        //======================= Get Data Setting ==========================
        SharedPreferences preferences = getSharedPrefereces();
        // Each setting read here stays null until it is saved in settings; the checks below act on
        // those nulls.
        appServer = preferences.getString("app_server_backend", null);
        appServerDst = preferences.getString("app_server_backend_distribusi", null);
        // Derived only once here, so a server changed later in settings takes effect only when
        // this screen is created again.
        ipServer = extractIpAddress(appServer);
        deviceBt = preferences.getString("app_bluetooth_device", null);

        unitinput = preferences.getString("app_unit_wagon", null);

//========================Cek Unit PengSupan============
        if (null == unitinput) {
            // The dialog cannot be cancelled and its button leaves for LoginActivity, so this
            // screen is not used without a unit.
            showCustomDialogUnit("Unit wagon kosong, silahkan isi terlebih dahulu");
        } else {
            unitHeader.setText(unitinput);

        }


        // A missing server and a missing Bluetooth device each open their own dialog, so both can
        // stack on top of each other; either button leads to settings.
        if (null == appServer) {
            showCustomDialogSettings("Alamat server belum di atur, mohon atur alamat server.");
        }
        if (null == deviceBt) {
            showCustomDialogSettings("Setting bluetooth device terlebih dahulu");
        }


        // The match is case sensitive, so only the all-lower and all-upper spellings enable the
        // scale menu.
        if (unitinput != null && (unitinput.contains("sholeh") || unitinput.contains("SHOLEH"))) {
            scaleMenu.setVisibility(View.VISIBLE);
        }

        // The grid is filled from the local database right away, before any network sync, so the
        // last synced cards show even when offline.
        setupRecyclerView();
        updateDataRecicleViewFeedsheet();

        client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS) // Set connection timeout
                .readTimeout(180, TimeUnit.SECONDS)     // Set read timeout
                .build();
        executorService = Executors.newFixedThreadPool(4);
        executorServiceCekServer = Executors.newSingleThreadExecutor();

        notifMenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateLayout(view);
                // Shows a fixed message; no inbox data is read.
                showCustomDialog("Inbox kosong.");
            }
        });

        downLoadProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateLayout(view);
                // The 500 ms delay lets most of the 600 ms press animation play before the screen
                // is replaced.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FeedsheetActivity.this, DownloadProductActivity.class);
                        startActivity(intent);
                        finish();

                    }
                }, 500);

            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateLayout(view);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoSettings();
                    }
                }, 500);

            }
        });

        uploadMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateLayout(view);

                // A visible progress bar means a sync is still running, so taps on upload are
                // ignored until the bar is hidden.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    gotoMovementUpload();
                }

            }
        });

        scaleMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateLayout(view);
                gotoMenuScale();

            }
        });

        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateLayout(view);
                // This menu, the hardware back key and the unit dialog all lead to LoginActivity.
                gotoBack();

            }
        });

        // String concatenation turns a missing server into the text null in the footer.
        serverDt.setText("Link Server : " + appServer);
        appVer.setText("Versi Aplikasi :1.0.0");

        handler = new Handler();
        DownloadandUploadDataRunnable = new Runnable() {
            @Override
            public void run() {
                // The WiFi check runs on the main thread. Only the ping and HTTP checks go to
                // executorServiceCekServer, because they block.
                if (isWifiConnected()) {
                    executorServiceCekServer.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The four SQL fetches are only queued on the pool here. The
                            // distribution check that follows runs while they work, and its result
                            // only decides whether the distribution plan is fetched.
                            if (isServerReachable(ipServer)) {
                                fetchDataFromApi();
                                fetchDataOperatorFromApi();
                                fetchDataTruckFromApi();
                                fetchDataLoaderFromApi();
                                // Memeriksa apakah server dst dapat diakses
                                if (isServerDstReachable(appServerDst)) {
                                    fetchDataJalurFromApi();
                                } else {
                                    showToastOnUI("Server Distribusi tidak terhubung");
                                }
                            } else {
                                // Jika server SQL tidak terhubung, tampilkan pesan di UI thread
                                showToastOnUI("Server tidak terhubung");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With the SQL host unreachable, the grid is rebuilt from
                                        // local data, which also hides any progress bar left
                                        // visible.
                                        updateDataRecicleViewFeedsheet();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // This branch already runs on the main thread, so the toast is shown directly.
                    Toast.makeText(FeedsheetActivity.this, "Tidak terhubung ke WiFi", Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDataRecicleViewFeedsheet();
                        }
                    });
                }
                // Rescheduled on every run, whatever the network result, so syncing keeps retrying
                // once a minute.
                handler.postDelayed(this, INTERVAL); // Jadwalkan ulang setelah 1 menit
            }
        };
        // Mulai tugas pertama kali


        handler.post(DownloadandUploadDataRunnable);
        // Same checks and fetches as the timer, except that a failed check does not reload the
        // grid and nothing is rescheduled.
        refreshBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWifiConnected()) {
                    executorServiceCekServer.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isServerReachable(ipServer)) {
                                fetchDataFromApi();
                                fetchDataOperatorFromApi();
                                fetchDataTruckFromApi();
                                fetchDataLoaderFromApi();
                                // Memeriksa apakah server dst dapat diakses
                                if (isServerDstReachable(appServerDst)) {
                                    fetchDataJalurFromApi();
                                } else {
                                    showToastOnUI("Server Distribusi tidak terhubung");
                                }
                            } else {
                                // Jika server SQL tidak terhubung, tampilkan pesan di UI thread
                                showToastOnUI("Server tidak terhubung");
                            }
                        }
                    });
                } else {
                    Toast.makeText(FeedsheetActivity.this, "Tidak terhubung ke WiFi", Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchFeedsheet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a sync shows the progress bar, typed text is not applied as a filter. The
                // next change after the bar hides filters again.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    feedsheetAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Each goto method starts its screen and finishes this one, so the grid is not kept on the
     * back stack.
     */
    private void gotoDistribusiPakan() {

        Intent intent = new Intent(FeedsheetActivity.this, DistribusiPakanActivity.class);
        this.startActivity(intent);
        this.finish();

    }

    private void gotoDistribusiPakanPreview() {

        Intent intent = new Intent(FeedsheetActivity.this, DistribusiPakanPreviewActivity.class);
        this.startActivity(intent);
        this.finish();

    }

    /**
     * True only for a connected WiFi network. Mobile data or any other transport counts as offline
     * and skips syncing.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used from background threads, where a Toast cannot be shown directly.
     */
    private void showToastOnUI(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FeedsheetActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs one ping with the system ping command and waits for it to exit; exit code 0 means a
     * reply came back. It blocks the calling thread, and any failure to start or wait returns
     * false.
     */
    public static boolean isServerReachable(String ipAddress) {
        try {
            Process process = Runtime.getRuntime().exec("ping -c 1 " + ipAddress);
            int returnVal = process.waitFor();
            return returnVal == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a HEAD request with 5-second connect and read limits. 2xx and 3xx codes count as
     * reachable, so 200 returns true while 404 or 500 returns false. Any exception, including a
     * malformed URL, returns false.
     */
    public static boolean isServerDstReachable(String appServerURL) {
        try {
            URL url = new URL(appServerURL);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("HEAD");
            urlc.setConnectTimeout(5000);
            urlc.setReadTimeout(5000);
            urlc.connect();
            int responseCode = urlc.getResponseCode();
            return (responseCode >= 200 && responseCode < 400);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String extractIpAddress(String serverUrl) {
        try {
            URL url = new URL(serverUrl);
            return url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String extractHost(String serverUrl) {
        try {
            URL url = new URL(serverUrl);
            String host = url.getHost();
            int port = url.getPort();
            if (port != -1) {
                host = host + ":" + port;
            }
            return host;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the progress bar, builds a four-day date window and queues the SQL read on the pool. A
     * non-empty result replaces the local feedsheet rows and then rebuilds the grid.
     */
    private void fetchDataFromApi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Dates use yyyyMMdd to match CALDT. The variable named yesterday is three days back and
        // BETWEEN is inclusive, so four calendar days are read: a today with day 05 starts the
        // window on day 02, and Calendar.add rolls earlier days back into the previous month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = sdf.format(Calendar.getInstance().getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        String yesterday = sdf.format(calendar.getTime());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh connection for each fetch; null skips the query and reports the
                    // failure in a dialog.
                    Connection con = connectionClass.CONN(ipServer);
                    String query;
                    if (con == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                showCustomDialog("Error connection with sql server");
                            }
                        });
                    } else {
                        // LEFT JOIN keeps feedsheets that have no realisasi header yet, with
                        // ISNULL turning their missing truck and driver into empty strings. GROUP
                        // BY over every selected column folds the duplicates from several matching
                        // headers into one row.
                        query = "SELECT CALDT,fs.FEEDSHT,PRDCD,INGRE,MAKTX,QTYPLN,ISNULL(TRCKNO,'') as TRCKNO,ISNULL(OPRID_DVR,'') AS OPRID_DVR,PLNAREA,POSNR FROM feed_sheet fs LEFT JOIN realisasi_header rh ON fs.FEEDSHT=rh.FEEDSHT WHERE CALDT BETWEEN '" + yesterday + "' and '" + today + "' GROUP BY CALDT,fs.FEEDSHT,PRDCD,INGRE,MAKTX,QTYPLN,TRCKNO,OPRID_DVR,PLNAREA,POSNR";
                        Log.d(TAG, "run query : " + query);

                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);

                        // next() both tests for rows and moves onto the first one, so addFeedsheet
                        // is handed the cursor already on the first row. An empty result keeps the
                        // old local rows and only shows a toast.
                        if (rs.next()) {
                            // Local rows are deleted only after the server has returned data, so a
                            // failed connection or an empty read leaves them in place.
                            DB.deleteFeedsheet();
                            DB.addFeedsheet(rs);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDataRecicleViewFeedsheet();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(act, "No Feedsheet data found", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        rs.close();
                        stmt.close();
                        con.close();
                    }
                } catch (final Exception ex) {
                    // Any exception, from the connection or from the query, shows its message and
                    // reloads the grid from what is stored locally.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            showCustomDialog("Error with detail : " + ex.getMessage());
                            updateDataRecicleViewFeedsheet();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the same date window to the distribution server and stores the returned JSON array as
     * the local distribution plan.
     */
    private void fetchDataJalurFromApi() {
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
                    // Here the dates use yyyy-MM-dd, unlike the yyyyMMdd of the SQL query, with
                    // the same start three days back.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String today = sdf.format(new Date());
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, -3);
                    String yesterday = sdf.format(calendar.getTime());

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("yesterday", yesterday);
                    jsonObject.put("today", today);

                    RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                    String url = appServerDst + "api/getDataDistribusi";
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();

                    // A new client with default settings is built here, instead of the field
                    // configured in onCreate.
                    OkHttpClient client = new OkHttpClient();
                    // enqueue returns at once and the callbacks run later on an OkHttp thread. The
                    // pool thread is therefore free before the response arrives, and each UI step
                    // is posted with runOnUiThread.
                    client.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    showCustomDialog("Error: " + e.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only 2xx responses are parsed. The whole body is read as a string
                            // and must be a top-level JSON array; otherwise the parse error dialog
                            // shows and the stored plan is kept.
                            if (response.isSuccessful()) {
                                String responseBody = response.body().string();
                                try {
                                    JSONArray jsonArray = new JSONArray(responseBody);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The old plan is deleted and the new one added on the
                                            // main thread, only after parsing has succeeded, so an
                                            // unreadable body does not clear it.
                                            DB.deleteDistribusiPlan();
                                            DB.addDistribusiPlan(jsonArray);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            showCustomDialog("Error parsing response: " + e.getMessage());
                                        }
                                    });
                                }
                            } else {
                                // The status message stays readable after close, since it comes
                                // from the status line and not from the body.
                                response.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        showCustomDialog("Server error: " + response.message());
                                    }
                                });
                            }
                        }
                    });

                } catch (final Exception ex) {
                    // Catches failures while building the request, such as a JSON error or a URL
                    // that OkHttp rejects. Network errors arrive in onFailure instead.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            showCustomDialog("Error: " + ex.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads operator ids and names, keeping only operators with a matching status row because of
     * the inner join, and hands the positioned cursor to addOperator. Unlike the feedsheet fetch,
     * no delete is called first.
     */
    private void fetchDataOperatorFromApi() {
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
                    Connection con = connectionClass.CONN(ipServer);
                    String query;
                    if (con == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                showCustomDialog("Error connection with sql server");
                            }
                        });
                    } else {
                        query = "SELECT op.OPRID,OPRNAME FROM op_pengawas op JOIN op_pengawas_status ops ON op.OPRID=ops.OPRID ";

                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);

                        if (rs.next()) {
                            // On success the progress bar is left as it is; it is hidden by the
                            // grid refresh after the feedsheet fetch or by another path that sets
                            // it to GONE.
                            DB.addOperator(rs);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(act, "No Operator data found", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        rs.close();
                        stmt.close();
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

    /**
     * Same pattern as the operator fetch, for mst_truck: the cursor is handed over on its first
     * row, the bar is left as it is on success, and a dialog shows on failure.
     */
    private void fetchDataTruckFromApi() {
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
                    Connection con = connectionClass.CONN(ipServer);
                    String query;
                    if (con == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                showCustomDialog("Error connection with sql server");
                            }
                        });
                    } else {
                        query = "SELECT TRCKNO,WERKS FROM mst_truck ";

                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);

                        if (rs.next()) {
                            DB.addTruck(rs);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(act, "No Operator data found", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        rs.close();
                        stmt.close();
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

    /**
     * Same pattern again, for op_loader, with the cursor passed to addLoader.
     */
    private void fetchDataLoaderFromApi() {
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
                    Connection con = connectionClass.CONN(ipServer);
                    String query;
                    if (con == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                showCustomDialog("Error connection with sql server");
                            }
                        });
                    } else {
                        query = "SELECT DVRID,DVRNAME FROM op_loader ";

                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);

                        if (rs.next()) {
                            DB.addLoader(rs);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(act, "No Operator data found", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        rs.close();
                        stmt.close();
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


    /**
     * Builds the four-column grid and its tap handling. The adapter starts empty here and is
     * filled by updateDataRecicleViewFeedsheet.
     */
    private void setupRecyclerView() {

        recyclerFeedsheet = findViewById(R.id.recyclerFeedsheet);

        feedsheets = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerFeedsheet.setLayoutManager(gridLayoutManager);


        feedsheetAdapter = new FeedsheetAdapter(this, feedsheets, new FeedsheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                // The card text is parsed back: for a card starting with Baru and holding the line
                // Feedsheet : 1001, feedsheet is 1001 and the status is Baru.
                String feedsheet = extractFeedsheet(title);
                String statusFeedsheet = extractStatus(title);

                // A count above zero means a realisasi header for this feedsheet already exists
                // locally, so the flow resumes by status. Finished distribution opens the preview,
                // finished mixing or distribution in progress opens distribution, and anything
                // else reopens the reader.
                if (DB.checkRealisasiHeader(feedsheet) > 0) {

                    if (statusFeedsheet.equals(selesaiDistribusi)) {
                        // The selection is stored under app_feedsheet_select before each
                        // navigation.
                        saveAppDataFeedsheet(feedsheet);
                        gotoDistribusiPakanPreview();
                    } else if (statusFeedsheet.equals(selesaiMixing) || statusFeedsheet.equals(prosesDistribusi)) {
                        saveAppDataFeedsheet(feedsheet);
                        gotoDistribusiPakan();
                    } else {
                        saveAppDataFeedsheet(feedsheet);
                        gotoRealisasiFeedsheet();
                    }
                } else {
                    // Without a local header, a card already finished at TMR Statis only shows a
                    // message; any other status opens the dialog that creates the header.
                    if (statusFeedsheet.equals(SelesaiTMRStatis)) {
                        showCustomDialog("Lanjutkan Distribusi");
                    } else {
                        showDialogStartRealisasi(feedsheet);
                    }
                }
            }

            @Override
            public void onItemLongClick(String title) {
            }
        });

        recyclerFeedsheet.setAdapter(feedsheetAdapter);
    }

    /**
     * Builds one card text per stored feedsheet and swaps the texts into the grid; an empty table
     * leaves the current cards and only hides the bar. All callers here run it on the main thread,
     * so the database read happens there too.
     */
    private void updateDataRecicleViewFeedsheet() {
        ArrayList<Feedsheet> feedsheetList = DB.getAllFeedsheet();

        if (feedsheetList.size() > 0) {
            ArrayList<String> dataList = new ArrayList<>();

            for (Feedsheet data : feedsheetList) {
                String callDate = data.getCall_dat();
                String feedsheet = data.getFeedsheet();
                String periode = data.getPrdcd();
                String status;
                String compltRealisasi = data.getQtypln();
                String unit = data.getUnit();
                String compltDistribusi = data.getMaktx();
                // Status is decided from the merged feedsheet row, where getAllFeedsheet carries
                // the realisasi and distribusi COMPLT in qtypln and maktx: compltRealisasi null
                // means no realisasi yet, and a non-empty unit then means the truck was already set
                // (TMR Statis), otherwise "Baru". The order of these checks matters, since later
                // branches call equals on compltRealisasi and compltDistribusi and would throw on
                // null.
                if (unit.length() > 0 && compltRealisasi == null) {
                    status = SelesaiTMRStatis;
                } else if (unit.length() == 0 && compltRealisasi == null) {
                    status = Baru;
                } else if (compltRealisasi.equals("1") && compltDistribusi == null) {
                    status = selesaiMixing;
                } else if (compltRealisasi.equals("0")) {
                    status = prosesMixing;
                } else if (compltDistribusi.equals("0")) {
                    status = prosesDistribusi;
                } else if (compltDistribusi.equals("1")) {
                    status = selesaiDistribusi;
                } else {
                    // Any other combination, such as a COMPLT outside 0 and 1, gives an empty
                    // status. No tap branch matches it, so a tap goes to the reader when a header
                    // exists and to the start dialog otherwise.
                    status = "";
                }

                // This line layout is what the tap handler relies on: the status on the first
                // line, and Feedsheet : followed by digits. periode must have at least three
                // characters, since only its first three are shown.
                String formattedData = status +
                        "\nFeedsheet : " + feedsheet +
                        "\nCall Date : " + formatDate(callDate) +
                        "\nPeriode : " + periode.substring(0, 3);

                dataList.add(formattedData);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // feedsheets is refilled in place, so the list the adapter was built on stays
                    // the same object, and updateData also passes the new texts to the adapter.
                    feedsheets.clear();
                    feedsheets.addAll(dataList);
                    feedsheetAdapter.updateData(dataList); // Update adapter data
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Collects the operators, truck and loader for a new realisasi from spinners filled with
     * locally stored data, then saves a new header and opens the reader.
     */
    private void showDialogStartRealisasi(String feedsheetNo) {
        // Inflate layout dialog
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_start_realisasi, null);

        // Initialize spinners
        Spinner spSupp = dialogView.findViewById(R.id.spSupp);
        Spinner spTmr = dialogView.findViewById(R.id.spTmr);
        Spinner spDriver = dialogView.findViewById(R.id.spDriver);
        Spinner spTruck = dialogView.findViewById(R.id.spTruck);
        Spinner spLoader = dialogView.findViewById(R.id.spLoader);
        Button btnMulai = dialogView.findViewById(R.id.btnMulai);
        Button btnBatal = dialogView.findViewById(R.id.btnBatal);

        // Build AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // Fetch data from database
        ArrayList<Operator> suppList = DB.getOperatorByPrefix("SUPL");
        // Operators are split by id prefix SUPL, TMR and D; how the prefix is matched is left to
        // getOperatorByPrefix.
        ArrayList<Operator> tmrList = DB.getOperatorByPrefix("TMR");
        ArrayList<Operator> driverList = DB.getOperatorByPrefix("D");
        ArrayList<LoaderOp> loaderList = DB.getAllLoader();
        ArrayList<Truck> truckList = DB.getAllTruck();

        // Populate spinners with data
        ArrayList<String> truckTrcknoList = new ArrayList<>();
        // The truck spinner shows the plain TRCKNO, while loader and operator spinners show id -
        // name from the helpers below.
        for (Truck truck : truckList) {
            truckTrcknoList.add(truck.getTRCKNO());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_items_operator, getLoaderNames(loaderList));
        spLoader.setAdapter(adapter);
        spSupp.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_items_operator, getOperatorNames(suppList)));
        spTmr.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_items_operator, getOperatorNames(tmrList)));
        spDriver.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_items_operator, getOperatorNames(driverList)));
        spTruck.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_items_operator, truckTrcknoList));

        // Handle button clicks
        btnMulai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrieve selected operators
                RealisasiHeader data = new RealisasiHeader();
                data.setFEEDSHT(feedsheetNo);
                // Each spinner position indexes the list it was built from, since names are built
                // in the same order. An empty list has no valid position, so nothing is started
                // until the data has been synced.
                if (suppList.isEmpty() || tmrList.isEmpty() || driverList.isEmpty() || truckList.isEmpty() || loaderList.isEmpty()) {
                    showCustomDialog("Data operator, truck atau loader belum tersedia, silahkan refresh data");
                    return;
                }
                data.setOPRID_SUPP(suppList.get(spSupp.getSelectedItemPosition()).getOPRID());
                data.setOPRID_TMR(tmrList.get(spTmr.getSelectedItemPosition()).getOPRID());
                data.setOPRID_DVR(driverList.get(spDriver.getSelectedItemPosition()).getOPRID());
                data.setTRCKNO(truckList.get(spTruck.getSelectedItemPosition()).getTRCKNO());
                data.setDVRID(loaderList.get(spLoader.getSelectedItemPosition()).getDVRID());
                data.setDATEUPD(getCurrentDateTime());
                // A new header starts with COMPLT "0" and an empty unload date. It is written
                // locally before the selection is saved and the screen changes; if it cannot be
                // written, the screen stays.
                data.setCOMPLT("0");
                data.setUNLOADDAT("");

                if (!DB.addRealisasiHeader(data)) {
                    showCustomDialog("Gagal menyimpan realisasi, silahkan coba kembali");
                    return;
                }
                saveAppDataFeedsheet(feedsheetNo);
                // The dialog is dismissed before leaving, because gotoRealisasiFeedsheet finishes
                // this activity.
                dialog.dismiss();
                gotoRealisasiFeedsheet();
            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Show dialog
        dialog.show();
    }

    /**
     * Timestamp in device local time, down to seconds, stored as DATEUPD.
     */
    private String getCurrentDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Turns each loader into id - name, with the id trimmed so padded database values read
     * cleanly. List order follows the input, so spinner positions index back into it.
     */
    private ArrayList<String> getLoaderNames(ArrayList<LoaderOp> loaders) {
        ArrayList<String> loaderNames = new ArrayList<>();
        for (LoaderOp loader : loaders) {
            loaderNames.add(loader.getDVRID().trim() + " - " + loader.getDVRNAME());
        }
        return loaderNames;
    }

    /**
     * Same id - name format for operators, kept in input order for the same position lookup.
     */
    private ArrayList<String> getOperatorNames(ArrayList<Operator> operators) {
        ArrayList<String> operatorNames = new ArrayList<>();
        for (Operator operator : operators) {
            operatorNames.add(operator.getOPRID().trim() + " - " + operator.getOPRNAME());
        }
        return operatorNames;
    }


    /**
     * Example: 12345678 becomes 1234-56-78, while a value that already has dashes is ten
     * characters long and comes back unchanged.
     */
    public String formatDate(String dateString) {
        // Periksa apakah dateString tidak null dan memiliki panjang 8
        if (dateString != null && dateString.length() == 8) {
            // Ambil tahun, bulan, dan hari dari dateString
            String year = dateString.substring(0, 4);
            String month = dateString.substring(4, 6);
            String day = dateString.substring(6, 8);

            // Gabungkan menjadi format yyyy-MM-dd
            return year + "-" + month + "-" + day;
        }

        // Jika dateString null atau panjangnya tidak 8, kembalikan dateString apa adanya
        return dateString;
    }

    /**
     * Returns the first run of digits after Feedsheet : in the card text, or null when the text
     * has no such line or no digit follows the label.
     */
    public String extractFeedsheet(String title) {
        Pattern pattern = Pattern.compile("Feedsheet : (\\d+)");
        Matcher matcher = pattern.matcher(title);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Returns the first line, trimmed; for a card this is its status label, which the tap handler
     * compares with the status fields.
     */
    public String extractStatus(String title) {
        String[] lines = title.split("\\n");
        if (lines.length > 0) {
            return lines[0].trim();
        }
        return null;
    }

    public String extractJalur(String title) {
        Pattern pattern = Pattern.compile("Feedsheet : (\\d+)");
        Matcher matcher = pattern.matcher(title);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }


    private void gotoMovementUpload() {

        Intent intent = new Intent(FeedsheetActivity.this, UploadRealisasiActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    private void gotoMenuScale() {

        Intent intent = new Intent(FeedsheetActivity.this, QueryDataActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    private void gotoRealisasiFeedsheet() {

        Intent intent = new Intent(FeedsheetActivity.this, ReaderActivity.class);
        this.startActivity(intent);
        this.finish();
    }


    private void gotoSettings() {
        Intent intent = new Intent(FeedsheetActivity.this, SettingActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    private void gotoBack() {
        Intent intent = new Intent(FeedsheetActivity.this, LoginActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Grows the view to 1.2 times its size over 300 ms, then shrinks it back over another 300 ms
     * once the first part ends.
     */
    private void animateLayout(final View view) {
        view.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(300)
                                .start();
                    }
                }).start();
    }

    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(new Date());
    }

    private String getYesterdayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return sdf.format(calendar.getTime());
    }

    /**
     * All settings live in the private preferences file ggf; act must already be set when this is
     * called.
     */
    private SharedPreferences getSharedPrefereces() {
        return act.getSharedPreferences("ggf", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the selected feedsheet is stored before the navigation that
     * follows starts.
     */
    public void saveAppDataFeedsheet(String feedsheetSelect) {

        SharedPreferences preferences = getSharedPrefereces();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("app_feedsheet_select", feedsheetSelect);
        editor.commit();

    }

    /**
     * A non-cancellable message with a single OK button; the button closes the dialog, as
     * AlertDialog buttons dismiss it by default.
     */
    public void showCustomDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogBuilder.create().dismiss();

                    }
                })
                .show();
    }

    /**
     * Same style, but the button opens SettingActivity and finishes this screen.
     */
    public void showCustomDialogSettings(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogBuilder.create().dismiss();
                        gotoSettings();

                    }
                })
                .show();
    }

    /**
     * The button is labelled Settings but opens LoginActivity and finishes this screen.
     */
    public void showCustomDialogUnit(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogBuilder.create().dismiss();
                        Intent intent = new Intent(FeedsheetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();

                    }
                })
                .show();
    }

    /**
     * The fetch pool and the server-check executor are shut down here, and the timer callback is
     * removed. Queued fetches are interrupted.
     */
    private void closeResources() {
        // A distribution request already enqueued runs on OkHttp's own threads, not in this pool.
        if (!executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        executorServiceCekServer.shutdownNow();

        // The timer and onDestroy both run on the main thread, so no run is in progress here;
        // removing the pending post ends the one-minute chain.
        handler.removeCallbacks(DownloadandUploadDataRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A copy that closed at once in onCreate has nothing to release.
        if (executorService != null) {
            closeResources(); // Bersihkan sumber daya
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to LoginActivity, like the back menu. Returning true stops the default
        // handling, which would only close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Jika yang ditekan adalah tombol Back
            Intent intent = new Intent(FeedsheetActivity.this, LoginActivity.class);
            this.startActivity(intent);
            this.finish();
            //jangan kirim kejadian ke Sistem Android
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}

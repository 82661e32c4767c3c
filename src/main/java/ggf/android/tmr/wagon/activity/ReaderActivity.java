/*
 * Runs the wagon mixing screen for one feedsheet. It loads the chosen feedsheet's plan from the
 * local DatabaseHandler and reads live weights from a Bluetooth scale over an RFCOMM socket. It
 * records tare and actual weights as RealisasiDetail rows. Settings (server URL, Bluetooth
 * address, unit, feedsheet) are read from the "ggf" shared preferences in onCreate, and each
 * missing one opens a dialog that leads to another screen. A background thread loops
 * receiveResponse, which turns each packet into a weight and posts the net weight and the
 * remaining planned quantity to the UI. A SQL query on the server checks whether the feedsheet
 * already has a molasses row and, if so, switches the screen to its finished state.
 */
package ggf.android.tmr.wagon.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.database.Feedsheet;
import ggf.android.tmr.wagon.database.RealisasiDetail;
import ggf.android.tmr.wagon.utils.ConnectionClass;
import ggf.android.tmr.wagon.utils.LoginActivity;
import ggf.android.tmr.wagon.utils.SettingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * UI references, Bluetooth state and executors are fields so that click listeners, background
 * runnables and onDestroy all share them. Every view update from background work goes through
 * runOnUiThread.
 */
public class ReaderActivity extends AppCompatActivity {
    private static final String TAG = ReaderActivity.class.getSimpleName();
    private LinearLayout bckmain, backBt, ln1, ln2, ln3, ln4, ln5;
    private Button simpan, timbang1, distribusiBtn;
    private TextView timbangAwal, beratAct, beratActual, unitHeader, beratTimbang, beratTimbangBin, FeedsheetTv,
            period, ingretv, calldat, material, qtyplan, qtyPembulatan;

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord in ConnectBt. The scale must
     * offer a service under this UUID, or connect fails with an IOException.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The last number in a scale packet: group 1 is its whole part without leading zeros, and a
     * decimal part and trailing unit text are left out.
     */
    private static final Pattern WEIGHT = Pattern.compile("0*(\\d+)(\\.\\d+)?\\D*$");
    /**
     * Has the same value 1 as REQUEST_BLUETOOTH_CONNECT, so the single case in
     * onRequestPermissionsResult handles both the API 30 request and the API 31+ request.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;
    private BluetoothDevice bluetoothDevice;
    private BluetoothSocket bluetoothSocket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Context act;
    private DatabaseHandler DB;
    private MediaPlayer mediaPlayer;
    private BluetoothAdapter bAdapter;
    private Thread sendingThread;
    /**
     * Loop flag for the reader thread. startSending sets it; stopSending and an IOException inside
     * the loop clear it. ConnectBt checks it to decide whether to start or stop reading. It is
     * volatile because the UI thread clears it while the reader loops.
     */
    private volatile boolean isSending = false;
    private static final int REQUEST_BLUETOOTH_CONNECT = 1;
    /**
     * The first four values come from shared preferences in onCreate and may be null. ipServer is
     * derived from appServer. beratTimbangValue holds the weight captured when the tare button is
     * pressed.
     */
    private String ipServer, feedsheetNumber, appServer, unitinput, deviceBt, beratTimbangValue;
    ConnectionClass connectionClass;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final long INTERVAL = 300000; // 5 menit dalam milidetik
    private static final long INTERVAL_ALARM = 5000; // 5 detik dalam milidetik
    /**
     * Created in onCreate on the main thread, so AlarmRunnable is posted to the main looper.
     * onDestroy removes it.
     */
    private Handler handlerAlarm;
    private Runnable AlarmRunnable, DownloadProductRunnable;
    private ProgressBar progressBar;
    /**
     * executorService (four threads) runs the server query in checkMollasServer.
     * executorServiceAlarm only hands each alarm tick back to the UI thread. closeResources shuts
     * all three down.
     */
    private ExecutorService executorService, executorServiceAlarm, executorServiceCekServer;
    OkHttpClient client = new OkHttpClient();
    private int sec = 0;
    private Handler handler;
    private Pattern pattern = Pattern.compile("E280.{20}");
    /**
     * The last background animator started by blinkBackgroundNormal, cancelled before the next one
     * starts and when the screen is destroyed.
     */
    private ObjectAnimator colorAnimator;
    private int currentPage = 1;
    private int lastPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the task's root instance goes on. Any other instance finishes and returns before
        // any view, preference or Bluetooth setup happens.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.mixing_tmr_activity);
        // Kept as the Context for dialogs and for getSharedPrefereces, so both always use this
        // activity.
        act = this;
        DB = new DatabaseHandler(this);

        unitHeader = findViewById(R.id.unitName);
        bckmain = findViewById(R.id.all_layout);
        backBt = findViewById(R.id.settingMenu);
        progressBar = findViewById(R.id.progressBar);
        FeedsheetTv = findViewById(R.id.tvFeedsheet);
        period = findViewById(R.id.tvPeriod);
        ingretv = findViewById(R.id.tvIngre);
        calldat = findViewById(R.id.tvCaldat);
        material = findViewById(R.id.tvMaterial);
        qtyplan = findViewById(R.id.tvQty_plan_sap);
        qtyPembulatan = findViewById(R.id.tvQty_plan);

        beratTimbang = findViewById(R.id.berat_timbang);
        beratTimbangBin = findViewById(R.id.berat_timbang_bin);
        timbangAwal = findViewById(R.id.timbang_awal);
        beratActual = findViewById(R.id.beratCal);
        beratAct = findViewById(R.id.beratActs);

        // button
        timbang1 = findViewById(R.id.timbang1);
        simpan = findViewById(R.id.simpanTimbang);

        // layout
        ln1 = findViewById(R.id.lv1);
        ln2 = findViewById(R.id.lv2);
        ln3 = findViewById(R.id.lv3);
        ln4 = findViewById(R.id.lvDistribusi);
        ln5 = findViewById(R.id.lvbin);
        distribusiBtn = findViewById(R.id.distribusiBt);

        //bluetooth
        bAdapter = BluetoothAdapter.getDefaultAdapter();

        //sound
        mediaPlayer = MediaPlayer.create(act, R.raw.police);


        //layout
        invisibleLayout();

        connectionClass = new ConnectionClass();

        // shared pref
        SharedPreferences sharedPreferences = getSharedPrefereces();
        appServer = sharedPreferences.getString("app_server_backend", null);
        ipServer = extractIpAddress(appServer);

        deviceBt = sharedPreferences.getString("app_bluetooth_device", null);
        unitinput = sharedPreferences.getString("app_unit_wagon", null);
        feedsheetNumber = sharedPreferences.getString("app_feedsheet_select", null);


        // Each missing setting opens its own non-cancelable dialog, so several dialogs can stack.
        // Each dialog's button leaves this screen for the matching setup screen.
        if (feedsheetNumber == null) {
            showCustomDialogGoBack("Nomor Feedsheet belum dipilih, silahkan pilih Feedsheet terlebih dahulu");
        } else {
            fillDataFeedsheet();
        }

        if (unitinput == null) {
            showCustomDialogUnit("Unit wagon kosong, silahkan isi terlebih dahulu");
        } else {
            unitHeader.setText(unitinput);
        }

        if (appServer == null) {
            showCustomDialogSettings("Alamat server belum di atur, mohon atur alamat server.");
        }

        if (deviceBt == null) {
            showCustomDialogSettings("Setting bluetooth device terlebih dahulu");
        } else {
            // Pulls the first MAC-style address out of the stored text, so a value like "Scale
            // 00:11:22:33:44:55" still yields "00:11:22:33:44:55". Either colons or hyphens are
            // accepted between the hex pairs.
            Matcher matcher = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})").matcher(deviceBt);
            if (matcher.find()) {
                // ConnectBt runs on its own thread, so a slow or absent scale does not hold up
                // the screen while the socket connect succeeds or fails.
                final String macAddress = matcher.group();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectBt(macAddress);
                    }
                }).start();
            } else {
                showCustomDialogSettings("Invalid bluetooth device, please change bluetooth device");
            }
        }

        // Replaces the default client created with the field, adding a 10 s connect timeout and a
        // 30 s read timeout.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Inisialisasi thread pool
        executorService = Executors.newFixedThreadPool(4);
        executorServiceCekServer = Executors.newSingleThreadExecutor();
        executorServiceAlarm = Executors.newSingleThreadExecutor();


        // back button
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 500 ms delay below lets the 300 ms grow step of animateLayout play before
                // this activity is replaced.
                animateLayout(v);


                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoBackListFeedsheet();
                    }
                }, 500); // 500 ms delay
            }
        });


        // Must run after the executors above are created, because it submits its work to
        // executorService.
        checkMollasServer();


        timbang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the current live scale reading as the tare. receiveResponse subtracts
                // this tare from every later reading. The button then hides itself through
                // visibleLayout, so the tare is taken once per screen.
                beratTimbangValue = beratTimbang.getText().toString();
                timbangAwal.setText(beratTimbangValue);

                visibleLayout();

                String FEEDSHEET = FeedsheetTv.getText().toString();
                String INGRE = ingretv.getText().toString();
                String QTY_PLAN = qtyplan.getText().toString();
                String TARE = timbangAwal.getText().toString();


                // This first row holds only the tare; actual, average and the last field stay
                // empty. The save button later adds another row with the same feedsheet and
                // ingredient, this time with the weights filled in.
                DB.addRealisasiDetail(new RealisasiDetail(
                        FEEDSHEET, INGRE, QTY_PLAN, TARE, "", "", ""
                ));
            }
        });


        distribusiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDistribusi();
            }
        });


        // alarm timer, berulang setiap 5 detik
        handlerAlarm = new Handler();
        // Every 5 s this hops to executorServiceAlarm and back to the UI thread to call
        // blinkBackgroundNormal, then reschedules itself on handlerAlarm. It keeps running until
        // onDestroy removes the callback.
        AlarmRunnable = new Runnable() {
            @Override
            public void run() {
                executorServiceAlarm.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                blinkBackgroundNormal(bckmain);
                            }
                        });
                    }
                });
                handlerAlarm.postDelayed(this, INTERVAL_ALARM); // Menjadwalkan untuk dijalankan kembali setelah 5 detik
            }
        };
        handlerAlarm.post(AlarmRunnable);


        simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String FEEDSHEET = FeedsheetTv.getText().toString();
                String INGRE = ingretv.getText().toString();
                String QTY_PLAN = qtyplan.getText().toString();
                String TARE = timbangAwal.getText().toString();
                String ACTUAL = beratAct.getText().toString();
                // AVERAGE is the live scale reading shown at the moment of saving, not a computed
                // mean. It is stored both in the row and as qty_cum_tmr.
                String AVERAGE = beratTimbang.getText().toString();

                DB.addRealisasiDetail(new RealisasiDetail(
                        FEEDSHEET, INGRE, QTY_PLAN, TARE, ACTUAL, AVERAGE, ""
                ));

                // The row and the preference are written before the confirmation dialog appears,
                // so answering the dialog does not undo them.
                simpanQtyTMR(AVERAGE);
                showCustomDialogFinish("Yakin ingin simpan realiasi molasses?");
            }
        });
    }

    /**
     * commit() writes synchronously, so the value is on disk before the dialog is shown.
     */
    private void simpanQtyTMR(String qtyTmixer) {
        SharedPreferences sharedPreferences = getSharedPrefereces();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("qty_cum_tmr", qtyTmixer);
        editor.commit();
    }

    /**
     * ln4 uses GONE so the distribution section takes no space until hideLayoutAfterMoll shows it.
     * The other sections keep their space while invisible.
     */
    private void invisibleLayout() {
        ln1.setVisibility(View.INVISIBLE);
        ln3.setVisibility(View.INVISIBLE);
        ln4.setVisibility(View.GONE);
    }

    private void visibleLayout() {
        timbang1.setVisibility(View.INVISIBLE);
        ln1.setVisibility(View.VISIBLE);
        ln3.setVisibility(View.VISIBLE);
    }

    /**
     * Final state for a feedsheet whose molasses step is recorded, on the server or by confirming
     * the save on this screen. It hides the weighing sections and the tare button and shows only
     * the distribution section with its button.
     */
    private void hideLayoutAfterMoll() {
        material.setText("Mixing Selesai");
        ln1.setVisibility(View.INVISIBLE);
        ln3.setVisibility(View.INVISIBLE);
        ln5.setVisibility(View.INVISIBLE);
        timbang1.setVisibility(View.INVISIBLE);

        ln4.setVisibility(View.VISIBLE);
    }

    /**
     * Every matching row overwrites the same views, so when several rows match, the last one is
     * what is shown. If no rows match, the views keep their layout defaults.
     */
    private void fillDataFeedsheet() {
        List<Feedsheet> FeedsheetAllParam = DB.getAllFeedsheetParam(feedsheetNumber);
        for (Feedsheet pr : FeedsheetAllParam) {

            String calldat = formatDate(pr.getCall_dat());
            String materialName = pr.getMaktx();
            // prdcd must be at least three characters long. The first three become the period and
            // the rest the bin, e.g. "202B07" gives "202" and "B07".
            String periodNumber = pr.getPrdcd().substring(0, 3);
            String binNumber = pr.getPrdcd().substring(3);
            String qty_plan = pr.getQtypln();
            String ingretxt = pr.getIngre();

            period.setText(periodNumber);
            this.calldat.setText(calldat);
            material.setText(materialName);
            qtyplan.setText(qty_plan);
            beratTimbangBin.setText(binNumber);
            // The rounded plan is what receiveResponse compares against. For example, "12.5"
            // rounds to 13 and "12.4" to 12. A qty_plan that is not a number makes parseDouble
            // throw NumberFormatException.
            qtyPembulatan.setText(String.valueOf((int) Math.round(Double.parseDouble(qty_plan))));

            FeedsheetTv.setText(feedsheetNumber);
            ingretv.setText(ingretxt);
        }
    }

    /**
     * Inserts hyphens after the fourth and sixth characters of an eight-character value. A null
     * value, or one of any other length, comes back unchanged.
     */
    public String formatDate(String date) {
        // Ensure the input is in the format YYYYMMDD
        if (date != null && date.length() == 8) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }
        return date; // Return the original if the format is not as expected
    }

    // Fungsi untuk memeriksa apakah perangkat terhubung ke jaringan WiFi
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected()
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * Starts the system ping with one packet and blocks the caller until ping exits. Exit code 0
     * gives true. Any other code, or any exception while starting or waiting, gives false.
     */
    public static boolean isServerReachable(String ip) {
        try {
            // Lakukan ping untuk memeriksa koneksi server
            Process ping = Runtime.getRuntime().exec("ping -c 1 " + ip);
            int returnVal = ping.waitFor();

            if (returnVal == 0) {
                // Ping berhasil
                return true;
            } else {
                // Ping gagal
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the host part of the URL, which may be a host name as well as an IP address. Any
     * text that URL cannot parse gives null.
     */
    public String extractIpAddress(String urlAddress) {
        try {
            URL url = new URL(urlAddress);
            return url.getHost();  // Mengembalikan alamat IP
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;  // Mengembalikan null jika terjadi error
        }
    }

    /**
     * Shows the progress bar, then runs the server query on executorService. Every path back to
     * the UI hides the bar again. A null connection or any exception ends in an error dialog. A
     * positive count switches the screen through resumeMixing.
     */
    private void checkMollasServer() {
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
                    Connection conn = connectionClass.CONN(ipServer);
                    if (conn == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                showCustomDialog("Error connection with sql server");
                            }
                        });
                    } else {
                        // Query SQL
                        String query = "SELECT COUNT(*) as jml FROM realisasi_detail WHERE INGRE='CO-MOLASS-N01     ' AND FEEDSHT=?";

                        PreparedStatement stmt = conn.prepareStatement(query);
                        stmt.setString(1, feedsheetNumber);
                        ResultSet rs = stmt.executeQuery();

                        if (rs.next()) {
                            // Ambil data dari ResultSet
                            Log.d(TAG, "run: " + rs.getString("jml"));
                            // The count is read as text, so only the exact string "0" counts as no
                            // molasses row yet.
                            if (!rs.getString("jml").equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumeMixing();
                                    }
                                });
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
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

                        // Tutup koneksi dan ResultSet
                        rs.close();
                        stmt.close();
                        conn.close();
                    }
                } catch (Exception ex) {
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
     * Called only when the server already has a molasses row for this feedsheet.
     */
    private void resumeMixing() {
        hideLayoutAfterMoll();
    }


    /**
     * Each navigation helper finishes this activity after starting the next screen. That closes
     * the Bluetooth socket and timers through onDestroy and keeps this screen off the back stack.
     */
    private void gotoDistribusi() {
        Intent intentMain = new Intent(ReaderActivity.this, DistribusiPakanActivity.class);
        startActivity(intentMain);
        finish();
    }

    private void gotoSettings() {
        Intent intent = new Intent(ReaderActivity.this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoBackListFeedsheet() {
        Intent intent = new Intent(ReaderActivity.this, FeedsheetActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Grows the view to 1.2 times its size over 300 ms, then the end action shrinks it back to
     * normal over another 300 ms.
     */
    private void animateLayout(View view) {
        view.animate()
                .scaleX(1.2f) // Memperbesar 1.2 kali secara horizontal
                .scaleY(1.2f) // Memperbesar 1.2 kali secara vertikal
                .setDuration(300) // Durasi animasi (bisa diubah sesuai kebutuhan)
                .setInterpolator(new AccelerateDecelerateInterpolator()) // Kurva interpolasi untuk animasi
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Setelah animasi selesai, kembalikan layout ke ukuran semula
                        view.animate()
                                .scaleX(1.0f) // Mengembalikan ukuran horizontal ke ukuran semula
                                .scaleY(1.0f) // Mengembalikan ukuran vertikal ke ukuran semula
                                .setDuration(300) // Durasi animasi kembali ke ukuran semula (bisa diubah sesuai kebutuhan)
                                .start();
                    }
                })
                .start();
    }

    /**
     * Each loop pass blocks in receiveResponse until the scale sends data. An IOException, such as
     * the one raised when closeResources closes the streams, clears the flag and ends the thread.
     */
    private void startSending() {
        Log.d(TAG, "startSending: ========>>");
        isSending = true;
        sendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isSending) {
                    try {
                        receiveResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isSending = false;
                    }
                }
            }
        });
        sendingThread.start();
    }

    /**
     * Clearing the flag stops the loop once the current read returns or fails.
     */
    private void stopSending() {
        isSending = false;
        if (sendingThread != null && sendingThread.isAlive()) {
            sendingThread.interrupt();
        }
    }

    // Connect Bluetooth
    public void ConnectBt(String deviceBt) {
        // The address must be a valid MAC string; the regex in onCreate extracts it before this is
        // called.
        bluetoothDevice = bAdapter.getRemoteDevice(deviceBt);

        try {
            // permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // setelah build api level 31+
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            REQUEST_BLUETOOTH_CONNECT);
                    return;
                }

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_BLUETOOTH_PERMISSIONS
                    );
                    return;
                }
            }

            // create rfcomm socket
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);

            // connect() blocks until the link is up or throws an IOException. The catch below then
            // shows the "Bluetooth disconnected" toast.
            bluetoothSocket.connect();

            if (bluetoothSocket.isConnected()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReaderActivity.this, "Bluetooth connected", Toast.LENGTH_SHORT).show();
                    }
                });

                // Mendapatkan stream output untuk mengirim data
                outputStream = bluetoothSocket.getOutputStream();

                // Mendapatkan stream input untuk menerima data
                inputStream = bluetoothSocket.getInputStream();

                // Toggles the reader. A first connection starts the loop, and a call while the
                // loop is already running stops it instead.
                if (isSending) {
                    stopSending();
                } else {
                    startSending();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReaderActivity.this, "Bluetooth failed to connect", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ReaderActivity.this, "Bluetooth disconnected", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Each call pauses the alarm sound and replaces the background-color animator. The animator
     * repeats until the next call or onDestroy, reversing every 250 ms, with 0 as both its start
     * and end values. A tick that arrives after onDestroy does nothing.
     */
    private void blinkBackgroundNormal(LinearLayout bckmain) {
        if (isDestroyed()) {
            return;
        }
        // Pause the MediaPlayer before starting the animation
        mediaPlayer.pause();

        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        colorAnimator = ObjectAnimator.ofObject(bckmain, "backgroundColor",
                argbEvaluator, 0, 0);

        colorAnimator.setDuration(250); // Duration in milliseconds
        colorAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        colorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        colorAnimator.start();
    }


    /**
     * Reads up to 2048 bytes and decodes them with the platform charset. It trims the text and
     * takes the whole-kilogram part of the last number in it, without leading zeros. For example,
     * "+01250\r\n" yields "1250" and "W:12.5kg" yields "12". A chunk without digits is skipped.
     */
    private void receiveResponse() throws IOException {
        byte[] receiveData = new byte[2048];

        int receiveDataLength = inputStream.read(receiveData);
        Log.d(TAG, "receiveResponse: =====>>" + receiveDataLength);

        String scanData = new String(receiveData, 0, receiveDataLength).trim();

        Matcher weight = WEIGHT.matcher(scanData);
        if (!weight.find()) {
            return;
        }
        String scanTxt = weight.group(1);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                beratTimbang.setText(scanTxt);

                // The math below runs only when the displayed weight and the rounded plan are not
                // "0". The scale text, timbangAwal and qtyPembulatan are plain integers here,
                // because each goes through Integer.parseInt. For example, weight 1250, tare 300
                // and plan 1000 give a net of 950 and a remaining 50.
                if (!beratTimbang.getText().toString().equals("0") && !qtyPembulatan.getText().toString().equals("0")) {
                    int berat = Integer.parseInt(scanTxt);
                    int timbangAwalBerat = Integer.parseInt(timbangAwal.getText().toString());
                    int beratCal = berat - timbangAwalBerat;
                    int qty_plan = Integer.parseInt(qtyPembulatan.getText().toString());

                    Integer result = qty_plan - beratCal;

                    beratAct.setText(String.valueOf(beratCal));
                    beratActual.setText(result.toString());
                }
            }
        });
    }

    /**
     * Writes two uppercase hex digits and a space for each of the first length bytes. For example,
     * bytes 0x0A and 0xFF give "0A FF ".
     */
    private String bytesToHex(byte[] bytes, int length) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hexString.append(String.format("%02X ", bytes[i]));
        }
        return hexString.toString();
    }

    /**
     * Uses the device's current time and default locale, in the pattern yyyy-MM-dd HH:mm:ss.
     */
    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }


    /**
     * All settings this screen reads and writes live in the private "ggf" preference file.
     */
    private SharedPreferences getSharedPrefereces() {
        return act.getSharedPreferences("ggf", MODE_PRIVATE);
    }

    // dialog
    public void showCustomDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    // dialog
    public void showCustomDialogFinish(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        DB.updateUnloadDate(feedsheetNumber, getCurrentDate());
                        hideLayoutAfterMoll();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Dismisses the dialog, then opens SettingActivity and finishes this screen.
     */
    public void showCustomDialogSettings(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        gotoSettings();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Dismisses the dialog, then returns to FeedsheetActivity so a feedsheet can be chosen.
     */
    public void showCustomDialogGoBack(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("List Feedsheet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        gotoBackListFeedsheet();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The button opens LoginActivity, not SettingActivity, and finishes this screen.
     */
    public void showCustomDialogUnit(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(ReaderActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Shuts the executors first so no new server work or alarm tick starts. It then stops the
     * reader loop and closes the output stream, input stream and socket in that order, the socket
     * also when its connect failed. Closing them makes a read blocked in the reader thread fail,
     * which ends that thread.
     */
    private void closeResources() {

        if (!executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        executorServiceAlarm.shutdownNow();
        executorServiceCekServer.shutdownNow();

        // Stop sending data if currently sending
        stopSending();

        // Close OutputStream
        try {
            if (outputStream != null) {
                outputStream.close();
            }

            // Close InputStream
            if (inputStream != null) {

                inputStream.close();
            }

            // Close Bluetooth socket
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException e) {
            Log.e("ReaderActivity", "Error closing resources", e);
        }
    }

    /**
     * Both request codes are 1, so this case covers the API 30 and API 31+ requests alike. Only
     * the first result is checked: a denial only shows a dialog, and a grant connects to the scale
     * that asked for it, on its own thread as in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_BLUETOOTH_PERMISSIONS:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showCustomDialog("Tidak memiliki akses bluetooth, periksa izin akses aplikasi");
                } else if (bluetoothDevice != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ConnectBt(bluetoothDevice.getAddress());
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Stops and releases the alarm sound, cancels the background animator and removes
     * AlarmRunnable so no further ticks post after the views are gone. A copy that closed at once
     * in onCreate has nothing to release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerAlarm == null) {
            return;
        }
        // Close resources when the activity is destroyed
        closeResources();

        mediaPlayer.stop();
        mediaPlayer.release();
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }

        handlerAlarm.removeCallbacks(AlarmRunnable);
    }

    /**
     * The back key behaves like the settingMenu button, without its animation. It opens
     * FeedsheetActivity and finishes this screen, so onDestroy releases the Bluetooth link.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ReaderActivity.this, FeedsheetActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

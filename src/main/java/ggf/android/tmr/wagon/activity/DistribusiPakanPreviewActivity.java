/*
 * Drives the distribution of one feedsheet's mixed feed from a wagon whose scale reports its
 * weight over a Bluetooth serial link. onCreate reads the feedsheet, unit, server and device from
 * shared preferences, fills the header from SQLite, and starts a connect on a background thread
 * whose reader loop posts each parsed weight to the UI thread. The first weighing stores the bin
 * weight and writes the distribution header. After that, choosing a lane derives its call as a
 * share of the bin weight, each live reading updates how much has dropped and how much is left,
 * and saving writes an actual row and reloads the lanes and history. The socket, streams, reader
 * flag and reader thread are shared by the connect thread, the reader thread and the UI thread,
 * and closeResources releases them when the screen is left.
 */
package ggf.android.tmr.wagon.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.database.DatabaseHandler;
import ggf.android.tmr.wagon.database.DistribusiActual;
import ggf.android.tmr.wagon.database.DistribusiHeader;
import ggf.android.tmr.wagon.database.DistribusiPlan;
import ggf.android.tmr.wagon.database.Feedsheet;
import ggf.android.tmr.wagon.model.RealisasiHeader;
import ggf.android.tmr.wagon.utils.ConnectionClass;
import ggf.android.tmr.wagon.utils.LoginActivity;
import ggf.android.tmr.wagon.utils.SettingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class DistribusiPakanPreviewActivity extends AppCompatActivity {
    /**
     * Several of these TextViews also hold state as text: qtyPlnSAP, actualQty, saveActual,
     * dropBefore and beratTimbangBin are parsed back with Integer.parseInt by other methods, so
     * anything written to them has to stay a whole-number string.
     */
    private TextView calldat, period, FeedsheetTv, plnArea, unitWagon, penTV, dropBefore, saveActual, actualQty, midLoad, qtyPlnSAP, unitHeader, beratTimbang, beratTimbangBin;
    private Button timbang1, simpanDst, reConnect, stopBt, btDc;
    private LinearLayout ln1, ln2, lnPen, lnJalur, lnBin, backBt;
    private Context act;
    ConnectionClass connectionClass;
    /**
     * appServer, deviceBt, unitinput and feedsheetNumber come from the preferences in onCreate and
     * may stay null, which onCreate answers with a dialog. beratTimbangValue keeps the reading
     * from the first weighing, and cummQtyTMR keeps the last cumulative mixing value written into
     * the header.
     */
    private String appServer, deviceBt, unitinput, beratTimbangValue, feedsheetNumber, cummQtyTMR;
    /**
     * onCreate replaces this client with one that has connect and read timeouts.
     */
    OkHttpClient client = new OkHttpClient();
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private ProgressBar progressBar;
    private Spinner spinjalur;
    private DatabaseHandler DB;
    /**
     * The lane spinner's adapter is rebuilt by both spinner loaders. The save handler reads its
     * count, so the one-lane rule applies to the most recently loaded list.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Created in onCreate. onDestroy uses its non-null state to tell a fully built screen from a
     * copy that finished straight away.
     */
    private ExecutorService executorService;
    private Handler handler;
    private Runnable DownloadProductRunnable;
    private static final String TAG = "DistribusiPakanPreviewActivity";
    private static final long INTERVAL = 300000; // 5 minutes in milliseconds
    private int sec = 0;
    private ListViewDistribusiActualAdapter cAdapter;
    private ListView listViewDistribusi;
    /**
     * The backing list is shared with cAdapter. fillDataListview clears and refills this same
     * object, so the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<DistribusiActual> distribusiActualList;
    private BluetoothAdapter bAdapter;

    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;
    private BluetoothDevice bluetoothDevice;
    /**
     * The connect thread writes these, and the reader thread and closeResources read them. Each
     * reconnect replaces the socket and both streams.
     */
    private BluetoothSocket bluetoothSocket;
    /**
     * Service-record UUID that ConnectBt passes to createRfcommSocketToServiceRecord.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The last number in a scale chunk: group 1 is its whole part without leading zeros, and a
     * decimal part and trailing unit text are left out.
     */
    private static final Pattern WEIGHT = Pattern.compile("0*(\\d+)(\\.\\d+)?\\D*$");
    private OutputStream outputStream;
    private InputStream inputStream;
    private Pattern pattern = Pattern.compile("E280.{20}");
    // volatile: the UI thread clears it while the reader thread loops on it
    private volatile boolean isSending = false;
    /**
     * Started by startSending. ConnectBt joins it before it opens a new socket.
     */
    private Thread sendingThread;
    /**
     * It has the same value as REQUEST_BLUETOOTH_PERMISSIONS, so the single check in
     * onRequestPermissionsResult handles the answer to either request.
     */
    private static final int REQUEST_BLUETOOTH_CONNECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here stops a second copy of this screen from opening on top of an existing
        // task. Only the copy that is the task root goes on to build its views.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.distribusi_preview_activity);

        act = this;
        DB = new DatabaseHandler(this);

        unitHeader = findViewById(R.id.unitName);
        backBt = findViewById(R.id.settingMenu);
        progressBar = findViewById(R.id.progressBar);
        FeedsheetTv = findViewById(R.id.tvFeedsheet);
        period = findViewById(R.id.tvPeriod);
        calldat = findViewById(R.id.tvCaldat);
        timbang1 = findViewById(R.id.timbang1);
        plnArea = findViewById(R.id.tvPlnarea);
        unitWagon = findViewById(R.id.tvUnit);
        beratTimbang = findViewById(R.id.berat_timbang);
        beratTimbangBin = findViewById(R.id.berat_timbang_bin);
        ln1 = findViewById(R.id.lv1);
        ln2 = findViewById(R.id.lv2);
        lnJalur = findViewById(R.id.lnjalur);
        lnBin = findViewById(R.id.lvbin);
        lnPen = findViewById(R.id.lnpen);
        spinjalur = findViewById(R.id.spinJalur);
        simpanDst = findViewById(R.id.simpanDist);
        stopBt = findViewById(R.id.stopIndicator);
        penTV = findViewById(R.id.penTv);
        qtyPlnSAP = findViewById(R.id.tvQty_plan_sap);
        midLoad = findViewById(R.id.tvQtymid);
        actualQty = findViewById(R.id.tvQty_plan);
        dropBefore = findViewById(R.id.dropBefTv);
        saveActual = findViewById(R.id.actualSave);

        listViewDistribusi = findViewById(R.id.listRealisasi);

        bAdapter = BluetoothAdapter.getDefaultAdapter();

        btDc = findViewById(R.id.bluetoothIndicator);
        reConnect = findViewById(R.id.reConnect);
        distribusiActualList = new ArrayList<>();

        // The panels stay hidden until a first weighing or a resume shows them through
        // visibleLayout.
        invisibleLayout();
        connectionClass = new ConnectionClass();
        //mengambil data yang sudah pernah disimpan
        SharedPreferences sharedPreferences = getSharedPrefereces();
        appServer = sharedPreferences.getString("app_server_backend_distribusi", null);
        deviceBt = sharedPreferences.getString("app_bluetooth_device", null);
        unitinput = sharedPreferences.getString("app_unit_wagon", null);

        // The dialog does not stop onCreate. The steps below still run with feedsheetNumber null
        // until the user leaves.
        feedsheetNumber = sharedPreferences.getString("app_feedsheet_select", null);
        if (feedsheetNumber == null) {
            showCustomDialogGoBack("Nomor Feedsheet belum dipilih, silahkan pilih Feedsheet terlebih dahulu");
        } else {
            fillDataFeedsheet(); //fill data feedsheet di ambil dari sqlite disini
        }

        //------------------- Unit dan Appserver + Bluetooth------------------
        if (unitinput == null) {
            showCustomDialogUnit("Unit wagon kosong, silahkan isi terlebih dahulu");
        } else {
            unitHeader.setText(unitinput);
        }

        if (appServer == null) {
            showCustomDialogSettings("Alamat server belum di atur, mohon atur alamat server.");
        }
        // The connect is only scheduled here. It starts after a delay on its own thread, so
        // onCreate does not wait for the scale.
        connectToScale();
        // Create an OkHttpClient with timeout configurations
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)    // Read timeout
                .build();

        executorService = Executors.newFixedThreadPool(4);
        // Set click listeners
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                animateLayout(view);
                // Optional: Add a slight delay for the animation to complete
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoBackListFeedsheet();
                    }
                }, 500); // 500ms delay
            }
        });

        simpanDst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop mark is hidden on every tap, whether the save is accepted or refused.
                invisibleStop(); // Stop tombol jika dalam kondisi visible
                // This captures the live scale reading before saving. On success it becomes the
                // new drop-before baseline, so the next lane's dropped amount is measured from
                // this weight.
                String beratTimbangCall = beratTimbang.getText().toString();
                // qtyPlnSAP is the lane's call, actualQty is what is still left of it, and
                // saveActual is what has dropped since the baseline. loadqtyCall and
                // receiveResponse fill all three.
                int qtyTarget = Integer.parseInt(qtyPlnSAP.getText().toString());
                int qtyActual = Integer.parseInt(actualQty.getText().toString());
                int actualQtySimpan = Integer.parseInt(saveActual.getText().toString());

                // A dropped amount of zero or less is refused before any other rule. For example,
                // a call of 40 saves with 25 left and is refused with 35 left. A call of 300 with
                // 60 left is refused, unless the spinner lists only one lane, in which case it
                // saves whatever the remainder is.
                if (actualQtySimpan <= 0) {
                    // Jika Actual Qty 0 atau kurang, tolak penyimpanan
                    showCustomDialog("Tidak dapat menyimpan, Qty Actual masih kosong");
                } else if (qtyTarget < 50) {
                    // Kondisi untuk Qty Call < 50
                    if (qtyActual <= 30) {
                        // Hanya bisa simpan jika Qty Aktual di bawah atau sama dengan 30
                        simpanDistribusi();
                        // updateStatusJalur reads the spinner selection, so it has to run before
                        // loadSpinnerDataResume at the end of the handler rebuilds the adapter.
                        updateStatusJalur(); // Pastikan status jalur diperbarui
                        dropBefore.setText(beratTimbangCall); // Update dropBf
                    } else {
                        showCustomDialog("Tidak dapat menyimpan, distribusikan pakan mendekati atau sesuai dengan Qty Call");
                    }
                } else {
                    // Kondisi untuk Qty Call >= 50
                    if (adapter.getCount() == 1) {
                        // Jika hanya ada satu elemen di Spinner, izinkan penyimpanan
                        simpanDistribusi();
                        updateStatusJalur(); // Pastikan status jalur diperbarui
                        dropBefore.setText(beratTimbangCall); // Update dropBf
                    } else if (qtyActual <= 50) {
                        // Qty Aktual harus berada di bawah atau sama dengan 50
                        simpanDistribusi();
                        updateStatusJalur(); // Pastikan status jalur diperbarui
                        dropBefore.setText(beratTimbangCall); // Update dropBf
                    } else {
                        showCustomDialog("Tidak dapat menyimpan, distribusikan pakan mendekati atau sesuai dengan Qty Call");
                    }
                }
                // This runs after every tap, saved or not. If getJalurPlan then returns no lanes,
                // the save button is hidden.
                loadSpinnerDataResume(feedsheetNumber);
            }
        });

        timbang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beratTimbangValue = beratTimbang.getText().toString();
                String berat = beratTimbangValue.trim();
                // An empty or non-positive reading means the scale has not reported yet, so the
                // lane stage stays closed.
                if (berat.isEmpty() || Double.parseDouble(berat) <= 0) {
                    Toast.makeText(act, "Timbangan Belum Terhubung, Mohon tunggu dan coba kembali.", Toast.LENGTH_SHORT).show();
                } else {
                    // visibleLayout removes this button, so this branch runs at most once on this
                    // screen.
                    visibleLayout();
                    loadSpinnerData(feedsheetNumber);
                    // The reading becomes both the bin weight that loadqtyCall splits among lanes
                    // and the first drop-before baseline.
                    beratTimbangBin.setText(beratTimbangValue);
                    dropBefore.setText(beratTimbangValue);
                    //masukkin ke database sqlite
                    ArrayList<RealisasiHeader> headerDataList = DB.getAllHeaderParamFs(feedsheetNumber); // connect to database sqlite
                    ArrayList<Feedsheet> feedsheetList = DB.getAllFeedsheetDistribusi(feedsheetNumber);
                    int sumSAPDistribusi = DB.getSumSAP(feedsheetNumber);
                    // One header is written for each feedsheet row returned.
                    for (Feedsheet feed : feedsheetList) {
                        String FeedsheetID = FeedsheetTv.getText().toString();

                        String OPRID_DVR = feed.getDriver();
                        String TRCKNO = feed.getUnit();
                        // When the feedsheet row has no driver, the driver and truck come from the
                        // header rows instead. The loop keeps overwriting them, so the last header
                        // row wins. With no header rows, the empty driver is kept.
                        if (OPRID_DVR.equals("")) {
                            // loop data array headerDataList satu persatu secara manual
                            for (RealisasiHeader header : headerDataList) {
                                OPRID_DVR = header.getOPRID_DVR();
                                TRCKNO = header.getTRCKNO();
                            }
                        }
                        String TIMESTAMP = getCurrentDate();
                        String BERAT_AWAL = beratTimbangBin.getText().toString();
                        cummQtyTMR = DB.checkLastCumMixing(feedsheetNumber);

                        // The header gets status "0", an empty sixth field, the bin weight as its
                        // starting weight, the SAP total as a string, and the last cumulative
                        // mixing value.
                        DistribusiHeader headerData = new DistribusiHeader(FeedsheetID, OPRID_DVR, TRCKNO, TIMESTAMP, "0", "", BERAT_AWAL, String.valueOf(sumSAPDistribusi), cummQtyTMR);
                        DB.addDistribusiHeader(headerData);
                    }

                }
            }
        });

        // reConnect runs connectToScale again after the animation. ConnectBt then closes and joins
        // any earlier reader before it opens a new socket.
        reConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLayout(v);
                // Optional: Add a slight delay for the animation to complete
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectToScale();
                    }
                }, 500); // 500ms delay
            }
        });

        // Fill listview here
        setupListview();

        // A positive count means this feedsheet already has saved progress. The screen then opens
        // straight to the lane stage, with the bin weight, baseline, lanes and history restored,
        // instead of waiting for a weighing.
        if (DB.checkDistribusiResume(feedsheetNumber) > 0) {
            // mengambil berat timbang terakhir (resume)
            resumeDistribusi();
            loadSpinnerDataResume(feedsheetNumber);
            fillDataListview();
        }

        spinjalur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection recomputes the call and half-call for that lane, which
                // receiveResponse then compares against the live readings.
                String selectedJalur = parent.getItemAtPosition(position).toString();
                loadqtyCall(feedsheetNumber, selectedJalur);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Optionally handle the case when nothing is selected
            }
        });

    }

    /**
     * Only an address found in the stored device string is used. If no device is stored, or the
     * string holds no address, the settings dialog opens instead of a connect.
     */
    private void connectToScale() {
        if (deviceBt == null) {
            showCustomDialogSettings("Setting bluetooth device terlebih dahulu");
        } else {
            // Filter mac address from bluetooth device string
            Pattern pattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})");
            Matcher matcher = pattern.matcher(deviceBt);

            if (matcher.find()) {
                final String macAddress = matcher.group();
                // Delay the Bluetooth connection attempt
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Attempt to connect to Bluetooth device. The connect blocks until the
                        // scale answers, so it runs on its own thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ConnectBt(macAddress);
                            }
                        }).start();
                    }
                }, 1500); // 1.5 seconds delay
            } else {
                showCustomDialogSettings("Invalid bluetooth device, please change bluetooth device");
            }
        }
    }

    /**
     * The list view is bound to distribusiActualList once. Later changes go through
     * fillDataListview.
     */
    private void setupListview() {
        cAdapter = new ListViewDistribusiActualAdapter(this, R.layout.list_item_distribusi, distribusiActualList);
        listViewDistribusi.setAdapter(cAdapter);
    }

    private void fillDataListview() {
        distribusiActualList.clear();
        // The history is rebuilt from SQLite into the same list object that the adapter holds.
        ArrayList<DistribusiActual> distribusiActual = DB.getDistribusiActual(feedsheetNumber);

        // Iterate over the retrieved data
        for (DistribusiActual distribusiActuals : distribusiActual) {
            int ID = distribusiActuals.getID();
            String JALUR = distribusiActuals.getJALUR();
            String FEEDSHT = distribusiActuals.getFEEDSHT();
            String QTYPLN = distribusiActuals.getQTYPLN();
            String MIDPLN = distribusiActuals.getMIDPLN();
            String DROPBEF = distribusiActuals.getDROPBEF();
            String ACTUAL = distribusiActuals.getACTUAL();
            String DIFF = distribusiActuals.getDIFF();

            // Add distribusiActuals to the list
            distribusiActualList.add(new DistribusiActual(ID, FEEDSHT, JALUR, QTYPLN, MIDPLN, ACTUAL, DROPBEF, "0", "", DIFF));
        }

        // Notify the adapter about data changes to refresh the ListView
        cAdapter.notifyDataSetChanged();
    }

    /**
     * The lane stage is restored from SQLite: the bin weight comes from checkFeedshtEnzim and the
     * baseline from checkCumBefore. Readings after a restart are therefore measured from the saved
     * baseline, not from the current scale weight.
     */
    private void resumeDistribusi() {
        visibleLayout();
        int beratBin = DB.checkFeedshtEnzim(feedsheetNumber);
        int cummBefore = DB.checkCumBefore(feedsheetNumber);
        beratTimbangBin.setText(String.valueOf(beratBin));
        dropBefore.setText(String.valueOf(cummBefore)); // get cum before
    }

    /**
     * The lane is marked using the selected spinner item and the pen that loadqtyCall put in
     * penTV.
     */
    private void updateStatusJalur() {
        String selectedJalur = spinjalur.getSelectedItem().toString();
        String selectedPen = penTV.getText().toString();
        DB.updateStatusJalur(feedsheetNumber, selectedJalur, selectedPen);
    }

    private void simpanDistribusi() {
        //masukkin ke database sqlite
        String JALUR = spinjalur.getSelectedItem().toString();
        String QTYPLNSAP = qtyPlnSAP.getText().toString();
        String MIDPLN = midLoad.getText().toString();
        String ACTUALDST = saveActual.getText().toString();
        // The current scale reading is stored as DROPBEF, and the history's cumulative column
        // shows it.
        String DROPBFR = beratTimbang.getText().toString();
        String TIMESTAMP = getCurrentDate();
        // DIFF is the call minus the dropped amount. A call of 250 with 230 dropped stores 20, and
        // an overshoot stores a negative value.
        String DIFF = String.valueOf(Integer.parseInt(QTYPLNSAP) - Integer.parseInt(ACTUALDST));

        DistribusiActual distribusiActualData = new DistribusiActual(feedsheetNumber, JALUR, QTYPLNSAP, MIDPLN, ACTUALDST, DROPBFR, "0", TIMESTAMP, DIFF);
        DB.addDistribusiActual(distribusiActualData);
        fillDataListview();
        // Resetting this to "0" sends an immediate second tap into the zero-quantity refusal until
        // a new reading arrives.
        saveActual.setText("0");

    }

    /**
     * A lane's call is its plan share of the SAP total, applied to the real bin weight. For
     * example, a plan of 200 out of a 1000 total with a 5000 bin gives 1000, and half of that,
     * 500, goes to midLoad. Both results are rounded to whole numbers. If a lane has several plan
     * rows, the last row sets the fields.
     */
    private void loadqtyCall(String feedsheetNumber, String selectedJalur) {
        List<DistribusiPlan> distribusiPlan = DB.getDistribusiPlanPerJalur(feedsheetNumber, selectedJalur);
        for (DistribusiPlan plan : distribusiPlan) {
            // beratTimbangBin holds the bin weight set by the first weighing or by the resume.
            int beratBin = Integer.parseInt(beratTimbangBin.getText().toString());
            double qtyPln = Double.parseDouble(plan.getQTY_PLN());
            String pen = plan.getPEN();
            int sumSAP = DB.getSumSAP(feedsheetNumber);
            double qtyCall = ((qtyPln / sumSAP) * beratBin);
            penTV.setText(pen);
            qtyPlnSAP.setText(String.valueOf((int) Math.round(qtyCall))); // sesuai dengan SAP
            midLoad.setText(String.valueOf((int) Math.round(qtyCall / 2))); // min 2x
        }
    }

    /**
     * Fills the lane spinner for the first weighing. An empty list here ends the run: the header
     * is stamped with the current time and a dialog leads back to the feedsheet list.
     */
    private void loadSpinnerData(String feedsheetNumber) {
        List<String> jalurList = DB.getJalurPlan(feedsheetNumber);
        if (jalurList == null || jalurList.isEmpty()) {
            // Handle the case where there are no jalur available
            DB.updateDistribusiHeader(feedsheetNumber, getCurrentDate());
            showCustomDialogGoBack("Jalur kosong atau distribusi sudah selesai dilakukan.");
        } else {
            adapter = new ArrayAdapter<>(this, R.layout.spinner_items, jalurList);
            adapter.setDropDownViewResource(R.layout.spinner_items);
            spinjalur.setAdapter(adapter);
        }
    }

    /**
     * The same lookup runs on resume and after each save. An empty list only hides the save
     * button, keeps the screen open and leaves the old adapter on the spinner.
     */
    private void loadSpinnerDataResume(String feedsheetNumber) {
        List<String> jalurList = DB.getJalurPlan(feedsheetNumber);
        if (jalurList == null || jalurList.isEmpty()) {
            // Handle the case where there are no jalur available
            simpanDst.setVisibility(View.GONE);
        } else {
            adapter = new ArrayAdapter<>(this, R.layout.spinner_items, jalurList);
            adapter.setDropDownViewResource(R.layout.spinner_items);
            spinjalur.setAdapter(adapter);
        }
    }

    /**
     * Initial state before a weighing. btDc stays hidden until a disconnect shows it.
     */
    private void invisibleLayout() {
        ln1.setVisibility(View.INVISIBLE);
        lnJalur.setVisibility(View.INVISIBLE);
        lnBin.setVisibility(View.INVISIBLE);
        lnPen.setVisibility(View.INVISIBLE);
        btDc.setVisibility(View.INVISIBLE);
    }

    /**
     * The weigh button is set to GONE, so the header cannot be written a second time from this
     * screen.
     */
    private void visibleLayout() {
        timbang1.setVisibility(View.GONE);
        ln1.setVisibility(View.VISIBLE);
        ln2.setVisibility(View.VISIBLE);
        lnJalur.setVisibility(View.VISIBLE);
        lnBin.setVisibility(View.VISIBLE);
        lnPen.setVisibility(View.VISIBLE);
        invisibleStop();
    }

    /**
     * receiveResponse shows the stop mark when little of the call is left. It hides the mark
     * otherwise, and every save tap also hides it.
     */
    private void visibleStop() {
        stopBt.setVisibility(View.VISIBLE);
    }

    private void invisibleStop() {
        stopBt.setVisibility(View.INVISIBLE);
    }

    /**
     * btDc marks a lost or failed scale link, and a successful connect hides it again.
     */
    private void visibleDc() {
        btDc.setVisibility(View.VISIBLE);
    }

    private void invisibleDc() {
        btDc.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the header fields. With several rows, the last row's values remain.
     */
    private void fillDataFeedsheet() {
        ArrayList<Feedsheet> feedsheetList = DB.getAllFeedsheetDistribusi(feedsheetNumber);
        for (Feedsheet feed : feedsheetList) {
            String CALL_DAT = formatDate(feed.getCall_dat());
            String Maktx = feed.getMaktx();

            String Unit = feed.getUnit();
            // An empty unit on the feedsheet falls back to the unit from the preferences, which
            // may itself be null.
            if (Unit.equals("")) {
                Unit = unitinput;
            }
            String PRDCD = feed.getPrdcd();
            // The period is the first three characters of PRDCD. A shorter code makes substring
            // throw StringIndexOutOfBoundsException.
            String periodeUmur = PRDCD.substring(0, 3);

            period.setText(periodeUmur);
            calldat.setText(CALL_DAT);
            plnArea.setText(Maktx);
            unitWagon.setText(Unit);
            FeedsheetTv.setText(feedsheetNumber);

        }

    }

    /**
     * Only a string of exactly eight characters is split 4-2-2 with hyphens, so "12345678" becomes
     * "1234-56-78". Null or any other length is returned unchanged.
     */
    public String formatDate(String date) {
        // Assuming the input format is yyyyMMdd
        if (date != null && date.length() == 8) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }
        return date; // return the original if format is unexpected
    }

    /**
     * Settings replaces this screen. finish leads to onDestroy, which closes the scale link.
     */
    private void gotoSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * closeResources releases the reader and socket before the list screen starts, and onDestroy
     * repeats the call after finish.
     */
    private void gotoBackListFeedsheet() {
        closeResources();
        Intent intent = new Intent(this, FeedsheetActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Scales the view to 1.2 times its size over 300 ms and back over another 300 ms. The 500 ms
     * delays in the callers start their action before the shrink has finished.
     */
    private void animateLayout(final View view) {
        view.animate()
                .scaleX(1.2f) // Scale up to 1.2 times the original size
                .scaleY(1.2f)
                .setDuration(300) // Duration of the scaling animation
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Return to the original size
                        view.animate()
                                .scaleX(1f) // Return to the original scale
                                .scaleY(1f)
                                .setDuration(300) // Duration of the scale back animation
                                .start();
                    }
                })
                .start();
    }

    /**
     * In the reader loop, each pass blocks in receiveResponse until the scale sends data. The loop
     * ends on a missing or closed socket, or on an IOException; in each case it closes the link
     * and shows the disconnect mark. Clearing isSending ends it only after the current read
     * returns.
     */
    private void startSending() {
        isSending = true;
        sendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isSending) {
                    try {
                        // A socket closed by closeResources or by a reconnect reports not
                        // connected here, which ends the loop.
                        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                            receiveResponse();
                        } else {
                            handleBluetoothDisconnect("Bluetooth connection lost");
                            // Update UI to show disconnect indicator
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    visibleDc();
                                }
                            });
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handleBluetoothDisconnect("Bluetooth disconnect cannot received data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visibleDc();
                            }
                        });
                        break;
                    }
                }
            }
        });
        sendingThread.start();
    }

    /**
     * Clearing the flag stops the loop at its next check. Callers also close the socket, which
     * makes a read that is still blocked fail with an IOException.
     */
    private void stopSending() {
        isSending = false;
        if (sendingThread != null && sendingThread.isAlive()) {
            sendingThread.interrupt();
        }
    }

    /**
     * This runs on the thread that connectToScale starts, so every UI change goes through
     * runOnUiThread. If a permission is missing, it asks for it and returns without connecting,
     * and the reConnect button tries again. Below API 30 no runtime permission check is made here.
     */
    public void ConnectBt(String macAddress) {
        bluetoothDevice = bAdapter.getRemoteDevice(macAddress);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Use the appropriate version code for S
                // Android 12 or above
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_CONNECT);
                    return;
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) { // API level 30
                // For Android 11
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.BLUETOOTH,
                                    Manifest.permission.BLUETOOTH_ADMIN,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            }, REQUEST_BLUETOOTH_PERMISSIONS);
                    return;
                }
            }

            // A link left from an earlier connection is closed first, and its reader is waited
            // for, so that the new connection always starts a reader of its own.
            if (sendingThread != null) {
                stopSending();
                handleBluetoothDisconnect("Reconnect");
                // join waits for the old reader to leave its loop. Closing the socket just before
                // is what lets that reader's blocked read return.
                sendingThread.join();
            }
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
            // connect blocks until the link opens. On failure it throws an IOException, which the
            // catch below turns into the disconnect mark.
            bluetoothSocket.connect();

            if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                // Connection successful
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DistribusiPakanPreviewActivity.this, "Bluetooth connected", Toast.LENGTH_SHORT).show();
                        invisibleDc();
                    }
                });
                // The streams are taken before the reader starts, because receiveResponse reads
                // inputStream directly.
                outputStream = bluetoothSocket.getOutputStream();
                inputStream = bluetoothSocket.getInputStream();
                // Any earlier reader was stopped above, so this starts the reader for the new
                // connection.
                if (isSending) {
                    stopSending();
                } else {
                    startSending();
                }
            } else {
                // Connection failed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DistribusiPakanPreviewActivity.this, "Bluetooth failed to connect", Toast.LENGTH_SHORT).show();
                        visibleDc();
                    }
                });
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DistribusiPakanPreviewActivity.this, "Bluetooth disconnected", Toast.LENGTH_SHORT).show();
                    visibleDc();
                }
            });
        }
    }

    /**
     * Reads one chunk from the scale and turns it into a weight: the whole part of the last number
     * in it. For example, "W:1250" gives "1250", "W:12500" gives "12500" and "W:12.5kg" gives
     * "12". A chunk without digits is skipped.
     */
    private void receiveResponse() throws IOException {
        // One read returns whatever bytes have arrived, up to 2048, so a chunk can hold part of a
        // reading or several readings. Only the last number in the chunk counts.
        byte[] buffer = new byte[2048];
        int bytesRead = inputStream.read(buffer);
        if (bytesRead == -1) {
            throw new IOException("Bluetooth stream closed");
        }

        // The bytes are decoded with the platform default charset and then trimmed.
        String response = new String(buffer, 0, bytesRead).trim();

        Matcher weight = WEIGHT.matcher(response);
        if (!weight.find()) {
            return;
        }
        String dataResponse = weight.group(1);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update UI or handle the response on the UI thread
                beratTimbang.setText(dataResponse);

                // Actual Qty
                int qtyDistribusi = Integer.parseInt(qtyPlnSAP.getText().toString());
                // With no lane call loaded yet, qtyPlnSAP is 0 and only the weight display
                // changes.
                if (qtyDistribusi > 0) {
                    // The dropped amount is the baseline minus the current weight, and the
                    // remainder is the call minus that. For example, a baseline of 5000, a reading
                    // of 4770 and a call of 250 give 230 dropped and 20 left.
                    int massaDistribusi = Integer.parseInt(dropBefore.getText().toString()) - Integer.parseInt(dataResponse);
                    saveActual.setText(String.valueOf(massaDistribusi));
                    int calculateActual = qtyDistribusi - massaDistribusi;
                    actualQty.setText(String.valueOf(calculateActual));

                    // The stop mark shows at 10 or less left for calls under 50, and at 20 or less
                    // otherwise. With a call of 250, 20 left shows it and 21 left hides it.
                    if (qtyDistribusi < 50) {
                        // Jika Qty Call < 50
                        if (calculateActual <= 10) {
                            visibleStop();  // Tampilkan tombol Stop
                        } else {
                            invisibleStop();  // Sembunyikan tombol Stop
                        }
                    } else {
                        // Jika Qty Call >= 50
                        if (calculateActual <= 20) {
                            visibleStop();  // Tampilkan tombol Stop
                        } else {
                            invisibleStop();  // Sembunyikan tombol Stop
                        }
                    }
                }
            }

        });
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * isSending is cleared first so the reader loop ends. Then the input stream, output stream and
     * socket are closed in that order. An IOException on one close skips the remaining closes and
     * is only printed.
     */
    private void handleBluetoothDisconnect(String errorMessage) {
        isSending = false;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // adapter listview customize
    public class ListViewDistribusiActualAdapter extends ArrayAdapter<DistribusiActual> {
        int layoutResourceId;
        Activity activity;
        ArrayList<DistribusiActual> data;

        public ListViewDistribusiActualAdapter(Activity activity, int resource, ArrayList<DistribusiActual> record) {
            super(activity, resource, record);
            this.layoutResourceId = resource;
            this.activity = activity;
            this.data = record;
        }

        @NonNull
        @Override
        public View getView(int mPosition, @Nullable View convertView, @NonNull ViewGroup parent) {
            UserHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(layoutResourceId, parent, false);
                holder = new UserHolder();
                holder.list_jalur = convertView.findViewById(R.id.jalur);
                holder.list_pen = convertView.findViewById(R.id.pen);
                holder.list_call = convertView.findViewById(R.id.call);
                holder.list_mid = convertView.findViewById(R.id.mid);
                holder.list_actual = convertView.findViewById(R.id.actual);
                holder.list_cumm = convertView.findViewById(R.id.cumm);
                holder.list_diff = convertView.findViewById(R.id.diff);

                convertView.setTag(holder);

            } else {

                holder = (UserHolder) convertView.getTag();

            }

            // Rows are read from data, the list given to the constructor, which here is the
            // activity's distribusiActualList.
            DistribusiActual distribusiActual = data.get(mPosition);

            holder.list_jalur.setText(distribusiActual.getJALUR());
            holder.list_pen.setText(distribusiActual.getFEEDSHT());
            holder.list_call.setText(distribusiActual.getQTYPLN());
            holder.list_mid.setText(distribusiActual.getMIDPLN());
            holder.list_actual.setText(distribusiActual.getACTUAL());
            // The cumulative column shows the scale reading that was stored when the row was
            // saved.
            holder.list_cumm.setText(distribusiActual.getDROPBEF());
            holder.list_diff.setText(distribusiActual.getDIFF());

            return convertView;

        }

        class UserHolder {
            TextView list_jalur;
            TextView list_pen;
            TextView list_call;
            TextView list_mid;
            TextView list_actual;
            TextView list_cumm;
            TextView list_diff;
        }

    }

    /**
     * All of this screen's settings come from the private "ggf" preferences file.
     */
    private SharedPreferences getSharedPrefereces() {
        return act.getSharedPreferences(
                "ggf", Context.MODE_PRIVATE);
    }

    /**
     * Message dialog that cannot be cancelled; tapping OK only closes it.
     */
    public void showCustomDialog(String alert) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage((alert))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog alertDialog1 = alertDialogBuilder.create();
                        alertDialog1.dismiss();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showCustomDialogFinish(String alert) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage((alert))
                .setCancelable(false)
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog alertDialog1 = alertDialogBuilder.create();
                        alertDialog1.dismiss();

                    }
                });
        alertDialogBuilder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            public void onClick(DialogInterface dialog, int id) {
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.dismiss();

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void hideLayoutAfterMoll() {
        ln1.setVisibility(View.INVISIBLE);
        ln2.setVisibility(View.INVISIBLE);
        timbang1.setVisibility(View.INVISIBLE);
    }

    /**
     * The dialog cannot be cancelled. Its only button opens the settings and finishes this screen.
     */
    public void showCustomDialogSettings(String alert) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage((alert))
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog alertDialog1 = alertDialogBuilder.create();
                        alertDialog1.dismiss();
                        gotoSettings();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The only way out of this dialog is back to the feedsheet list, through
     * gotoBackListFeedsheet, so the scale link is closed first.
     */
    public void showCustomDialogGoBack(String alert) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage((alert))
                .setCancelable(false)
                .setPositiveButton("List Feedsheet", new DialogInterface.OnClickListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog alertDialog1 = alertDialogBuilder.create();
                        alertDialog1.dismiss();
                        gotoBackListFeedsheet();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The dialog's only button opens LoginActivity and finishes this screen.
     */
    public void showCustomDialogUnit(String alert) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage((alert))
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog alertDialog1 = alertDialogBuilder.create();
                        alertDialog1.dismiss();
                        Intent intent = new Intent(DistribusiPakanPreviewActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Safe to call twice, from the back button and then onDestroy. The shutdown check and null
     * checks handle the repeat, and the socket is closed also when its connect failed.
     */
    private void closeResources() {
        // Check if the ExecutorService is shut down and close it if necessary
        if (!executorService.isShutdown()) {
            executorService.shutdownNow();
        }

        // The flag is cleared before the streams close, so the reader leaves its loop when its
        // read fails.
        stopSending();

        // Close Bluetooth resources
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException e) {
            // Log the error
            Log.e(TAG, "Error closing resources", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is checked, and REQUEST_BLUETOOTH_CONNECT shares its value. Only
        // the first result is tested: a denial shows a message, and a grant does not reconnect on
        // its own.
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showCustomDialog("Tidak memiliki akses bluetooth, periksa izin akses aplikasi");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A copy that closed at once in onCreate has nothing to release.
        if (executorService != null) {
            closeResources();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key is swallowed. The screen is left through the back layout or a
        // dialog button instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

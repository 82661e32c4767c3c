/*
 * Runs one feed distribution session for the feedsheet chosen in shared preferences, with live
 * readings from a Bluetooth serial scale. The weigh button takes the current scale reading as the
 * bin total, stores a header row and shows the lane panels. Picking a lane sets its call quantity
 * as a share of that bin weight. Each scale reading then updates the amount dropped and the amount
 * still owed. Saving writes one actual row per lane and reloads the remaining lanes until none are
 * left. Handlers share state mostly as integer text in TextViews, and a background reader thread,
 * controlled by the volatile isSending flag, owns the socket streams.
 */
package ggf.android.tmr.wagon.activity;

import android.Manifest;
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

/**
 * Screen that ties the scale reader, the lane spinner and the local database together. Most
 * numbers pass between handlers as TextView text that is parsed back with Integer.parseInt.
 */
public class DistribusiPakanActivity extends AppCompatActivity {
    private static final String TAG = "DistribusiPakanActivity";
    /**
     * Passed to createRfcommSocketToServiceRecord in ConnectBt to open the serial channel to the
     * scale.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // Standard SPP UUID
    // Angka terakhir di paket timbangan: group 1 bagian bulatnya, tanpa nol di depan
    private static final Pattern WEIGHT = Pattern.compile("0*(\\d+)(\\.\\d+)?\\D*$");
    ConnectionClass connectionClass;
    OkHttpClient client = new OkHttpClient();
    //formatting json in android
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private LinearLayout backBt,lnBin,lnJalur,lnPen,ln1,ln2;
    private Pattern pattern = Pattern.compile("E280.{20}");
    /**
     * Built with four threads in onCreate; closeResources shuts it down, and onDestroy uses a
     * non-null value here to decide whether cleanup is needed.
     */
    private ExecutorService executorService;
    private Context act;
    private int sec = 0;
    private ProgressBar progressBar;
    private Button timbang1,simpanDst, reConnect,btDc;
    private Handler handler;
    private ListView listViewDistribusi;
    private Runnable DownloadProductRunnable;
    private TextView FeedsheetTv,period,penTV, qtyPlnSAP,midLoad,calldat,actualQty,dropBefore,saveActual,plnArea,unitHeader,unitWagon,beratTimbang,beratTimbangBin;
    private ArrayList<DistribusiActual> distribusiActualList;
    private ListViewDistribusiActualAdapter cAdapter;
    private BluetoothAdapter bAdapter;
    private BluetoothSocket bluetoothSocket;
    private BluetoothDevice bluetoothDevice;
    private OutputStream outputStream;
    private InputStream inputStream;
    private String appServer;
    private String feedsheetNumber;
    /**
     * Text of the scale reading captured when the weigh button is pressed; it becomes the bin
     * weight and the first drop baseline.
     */
    private String beratTimbangValue;
    /**
     * Cumulative mixing quantity read from the database just before each header row is written.
     */
    private String deviceBt,cummQtyTMR,unitinput;
    /**
     * Lane list for the spinner, rebuilt on every load; the save handler reads its count to detect
     * the last lane.
     */
    private ArrayAdapter<String> adapter;
    private Button stopBt;
    private Spinner spinjalur;
    private DatabaseHandler DB;
    /**
     * Both request codes equal 1, so the permission callback's check for this code also matches
     * the request made on the Android 11 branch of ConnectBt.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;
    private static final int REQUEST_BLUETOOTH_CONNECT = 1;

    /**
     * Volatile because the reader thread polls it while the UI thread and the connect thread write
     * it.
     */
    private volatile boolean isSending = false;
    private Thread sendingThread;

    private static final long INTERVAL = 5 * 60 * 1000; // 5 menit

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another activity is already the root of this task, the screen closes at once and
        // none of the setup below runs.
        if (!isTaskRoot()){
            finish();
            return;
        }
        setContentView(R.layout.distribusi_activity);
        act                     = this;
        DB                      = new DatabaseHandler(this);
        unitHeader              =        findViewById(R.id.unitName);
        backBt                  =        findViewById(R.id.settingMenu);
        progressBar             =        findViewById(R.id.progressBar);
        FeedsheetTv             =        findViewById(R.id.tvFeedsheet);
        period                  =        findViewById(R.id.tvPeriod);
        calldat                 =        findViewById(R.id.tvCaldat);
        timbang1                =        findViewById(R.id.timbang1);
        plnArea                 =        findViewById(R.id.tvPlnarea);
        unitWagon               =        findViewById(R.id.tvUnit);
        beratTimbang            =        findViewById(R.id.berat_timbang);
        beratTimbangBin         =        findViewById(R.id.berat_timbang_bin);
        ln1                     =        findViewById(R.id.lv1);
        ln2                     =        findViewById(R.id.lv2);
        lnJalur                 =        findViewById(R.id.lnjalur);
        lnBin                   =        findViewById(R.id.lvbin);
        lnPen                   =        findViewById(R.id.lnpen);
        spinjalur               =        findViewById(R.id.spinJalur);
        simpanDst               =        findViewById(R.id.simpanDist);
        stopBt                  =        findViewById(R.id.stopIndicator);
        penTV                   =        findViewById(R.id.penTv);
        qtyPlnSAP               =        findViewById(R.id.tvQty_plan_sap);
        midLoad                 =        findViewById(R.id.tvQtymid);
        actualQty               =        findViewById(R.id.tvQty_plan);
        dropBefore              =        findViewById(R.id.dropBefTv);
        saveActual              =        findViewById(R.id.actualSave);
        listViewDistribusi      =        findViewById(R.id.listRealisasi);
        bAdapter                =        BluetoothAdapter.getDefaultAdapter();
        btDc                    =        findViewById(R.id.bluetoothIndicator);
        reConnect               =        findViewById(R.id.reConnect);
        distribusiActualList    =        new ArrayList<>();
        // Hides the lane, bin and pen panels until the user weighs the load or a saved session is
        // resumed.
        invisibleLayout();
        connectionClass         =        new ConnectionClass();

        // All settings come from the private preferences file "ggf"; each missing value opens its
        // own dialog, but setup continues past every dialog.
        SharedPreferences sharedPrefereces       =       getSharedPrefereces();
        appServer                                =       sharedPrefereces.getString("app_server_backend_distribusi",null);
        deviceBt                                 =       sharedPrefereces.getString("app_bluetooth_device",null);
        unitinput                                =       sharedPrefereces.getString("app_unit_wagon", null);
        feedsheetNumber                          =       sharedPrefereces.getString("app_feedsheet_select",null);
        // Without a feedsheet number the user can only go back to the list, though the rest of
        // onCreate still runs with a null number.
        if(feedsheetNumber == null){
            showCustomDialogGoBack("Nomor Feedsheet belum dipilih, silahkan pilih Feedsheet terlebih dahulu");
        }else{
            fillDataFeedsheet();
        }
        if(unitinput == null){
            showCustomDialogUnit("Unit wagon kosong, silahkan isi terlebih dahulu");
        }else{
            unitHeader.setText(unitinput);
        }
        if(appServer == null){
            showCustomDialogSettings("Alamat server belum di atur, mohon atur alamat server.");

        }
        // Connection is attempted even when the server address is missing, because the scale only
        // needs the stored Bluetooth device.
        connectToScale();

        // Replaces the client created in the field initializer so that the timeouts below apply.
        client =        new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)             // Timeout saat menghubungkan
                        .readTimeout(30, TimeUnit.SECONDS)                // Timeout saat membaca data
                        .build();
        executorService = Executors.newFixedThreadPool(4);

        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLayout(v);
                // The 500 ms delay lets most of the 600 ms scale-up-and-back animation play before
                // the screen is left.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoBackListFeedsheet();
                    }
                }, 500);
            }
        });

        simpanDst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop indicator is hidden first; the next scale reading decides again whether
                // it shows.
                invisibleStop();
                // Reading taken before saving; in each branch that saves, it becomes the new drop
                // baseline for the next lane.
                String beratTimbang     = DistribusiPakanActivity.this.beratTimbang.getText().toString();
                // The three labels must hold integer text; receiveResponse and loadqtyCall write
                // them only as whole numbers.
                int qtyplnsap           = Integer.parseInt(qtyPlnSAP.getText().toString());
                int actQty              = Integer.parseInt(actualQty.getText().toString());
                int save                = Integer.parseInt(saveActual.getText().toString());
                // Zero or negative means nothing has been dropped since the baseline, so nothing
                // is recorded.
                if(save <=0){
                    showCustomDialog("Tidak dapat menyimpan, Qty Actual masih kosong");
                }else{
                    // For calls under 50 the remaining amount must be 30 or less to save.
                    // Otherwise the last lane saves whatever is left, and other lanes need 50 or
                    // less remaining. Example: call 120 with 40 still owed saves; with 60 owed it
                    // is refused.
                    if (qtyplnsap < 50) {
                        if(actQty <= 30){
                            simpanDistribusi();
                            updateStatusJalur();
                            dropBefore.setText(beratTimbang);
                        }else{
                            showCustomDialog("Tidak dapat menyimpan, distribusikan pakan mendekati atau sesuai dengan Qty Call");
                        }
                    } else {
                        if(adapter.getCount()==1){
                            simpanDistribusi();
                            updateStatusJalur();
                            dropBefore.setText(beratTimbang);
                        }else if(actQty <= 50){
                            simpanDistribusi();
                            updateStatusJalur();
                            dropBefore.setText(beratTimbang);
                        }else{
                            showCustomDialog("Tidak dapat menyimpan, distribusikan pakan mendekati atau sesuai dengan Qty Call");
                        }
                    }
                }
                // Runs after every click, so once the last lane is saved the session is closed and
                // the completion dialog appears.
                loadSpinnerDataResume(feedsheetNumber);
            }
        });

        // Starts a session: the current reading is taken as the full load in the bin.
        timbang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beratTimbangValue = beratTimbang.getText().toString();
                String berat = beratTimbangValue.trim();
                // An empty or non-positive reading means no scale data has arrived yet.
                if (berat.isEmpty() || Double.parseDouble(berat) <=0) {
                    Toast.makeText(act, "Timbangan Belum Terhubung, Mohon tunggu dan coba kembali.", Toast.LENGTH_SHORT).show();
                }else {
                      // visibleLayout removes this button, so a session is started only once per
                      // screen.
                      visibleLayout();
                      loadSpinnerData(feedsheetNumber);
                      beratTimbangBin.setText(beratTimbangValue);
                      // The first baseline equals the bin weight, so the first drop is the bin
                      // weight minus the live reading.
                      dropBefore.setText(beratTimbangValue);
                      ArrayList<RealisasiHeader> paramFs = DB.getAllHeaderParamFs(feedsheetNumber);
                      ArrayList<Feedsheet> paramFedsht = DB.getAllFeedsheetDistribusi(feedsheetNumber);
                      // Sum of planned quantities over all lanes; loadqtyCall divides by the same
                      // sum to split the bin weight.
                      int sumSAP = DB.getSumSAP(feedsheetNumber);
                      for (Feedsheet feedsheet : paramFedsht) {
                          String feedsht = FeedsheetTv.getText().toString();
                          String oprid = feedsheet.getDriver();
                          String unit = feedsheet.getUnit();
                          // When the feedsheet row has no driver, the driver and truck of the last
                          // header parameter row are used.
                          if (oprid.equals("")) {
                              for (RealisasiHeader oprd_F : paramFs) {
                                  oprid = oprd_F.getOPRID_DVR();
                                  unit = oprd_F.getTRCKNO();
                              }
                          }
                          String currDT = getCurrentDate();
                          String beratPlan = beratTimbangBin.getText().toString();
                          cummQtyTMR=DB.checkLastCumMixing(feedsheetNumber);
                          // One header row is written per feedsheet row returned, with status "0",
                          // an empty end value and the bin weight as the planned quantity.
                          DB.addDistribusiHeader(new DistribusiHeader(feedsht, oprid, unit, currDT, "0", "", beratPlan, String.valueOf(sumSAP),cummQtyTMR));

                      }
                }
            }
        });

        reConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLayout(v);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectToScale();
                    }
                }, 500);
            }
        });

        setupListview();

        // When saved distribution rows already exist, the session is rebuilt from the database
        // instead of waiting for a new weighing.
        if(DB.checkDistribusiResume(feedsheetNumber)> 0){
            resumeDistribusi();
            loadSpinnerDataResume(feedsheetNumber);
            fillDataListview();
        }
        // Each lane choice recomputes the pen, the call quantity and the mid-load quantity for
        // that lane.
        spinjalur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String jalur = parent.getItemAtPosition(position).toString();
                loadqtyCall(feedsheetNumber, jalur);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Shows the settings dialog when no device is stored; otherwise the MAC pattern is pulled out
     * of the stored text.
     */
    private void connectToScale(){
        if(deviceBt == null){
            showCustomDialogSettings("Setting bluetooth device terlebih dahulu");
        }else{
            // The stored text may carry other characters around the address; only the first six
            // hex pairs joined by colons or hyphens are used.
            Pattern pattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})");
            Matcher matcher = pattern.matcher(deviceBt);
            if (matcher.find()) {
                String macAddress = matcher.group();
                // After a 1.5 s delay on the main thread, a new thread runs ConnectBt, because the
                // connect call blocks.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // connect menunggu timbangan, jadi jalan di thread sendiri
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ConnectBt(macAddress);
                            }
                        }).start();
                    }
                }, 1500);
            } else {
                showCustomDialogSettings("Invalid bluetooth device, please change bluetooth device");
            }
        }
    }

    /**
     * The adapter is bound to distribusiActualList itself, so fillDataListview only needs to
     * refill that list and notify.
     */
    private void setupListview() {
        cAdapter = new ListViewDistribusiActualAdapter(this,R.layout.list_item_distribusi, distribusiActualList);
        listViewDistribusi.setAdapter(cAdapter);
    }

    /**
     * Rebuilds the table from the saved rows of the current feedsheet, with status "0" and an
     * empty date for display.
     */
    private void fillDataListview(){
        distribusiActualList.clear();
        for (DistribusiActual jln : DB.getDistribusiActual(feedsheetNumber)) {
            int id          = jln.getID();
            String jalur    = jln.getJALUR();
            String pen      = jln.getFEEDSHT();
            String qtyPlan  = jln.getQTYPLN();
            String mid      = jln.getMIDPLN();
            String dropbef  = jln.getDROPBEF();
            String actual   = jln.getACTUAL();
            String diff     = jln.getDIFF();
            // getFEEDSHT is passed in the pen position of the constructor, and getView shows it in
            // the pen column.
            distribusiActualList.add(new DistribusiActual(id,pen,jalur,qtyPlan,mid,actual,dropbef, "0", "", diff));
        }
        cAdapter.notifyDataSetChanged();
    }

    /**
     * Restores a saved session: the bin weight comes from checkFeedshtEnzim and the drop baseline
     * from checkCumBefore.
     */
    private void resumeDistribusi(){
        visibleLayout();
        int checkmixing      = DB.checkFeedshtEnzim(feedsheetNumber);
        int checkcumm        = DB.checkCumBefore(feedsheetNumber);
        beratTimbangBin.setText(String.valueOf(checkmixing));
        dropBefore.setText(String.valueOf(checkcumm));
    }

    /**
     * Marks the selected lane and pen in the database; the save handler always calls it right
     * after simpanDistribusi.
     */
    private void updateStatusJalur(){
        String jalur             = spinjalur.getSelectedItem().toString();
        String pen               = penTV.getText().toString();
        DB.updateStatusJalur(feedsheetNumber,jalur,pen);
    }

    /**
     * Stores one actual row for the selected lane, where balance is call minus actual. Example:
     * call 160, actual 150 gives 10.
     */
    private void simpanDistribusi(){
        String jalur            = spinjalur.getSelectedItem().toString();
        String qtySap           = qtyPlnSAP.getText().toString();
        String mid              = midLoad.getText().toString();
        String actual           = saveActual.getText().toString();
        String beratTimbang     = DistribusiPakanActivity.this.beratTimbang.getText().toString();
        String currDT           = getCurrentDate();
        String balance          =String.valueOf(Integer.parseInt(qtySap)-Integer.parseInt(actual));
        // The current scale reading is saved as the drop-before value of this row.
        DB.addDistribusiActual(new DistribusiActual(feedsheetNumber,jalur,qtySap,mid,actual,beratTimbang,"0",currDT,balance));
        fillDataListview();
        // Resetting to "0" makes a second save click fail the save-quantity check until the next
        // scale reading sets the label again.
        saveActual.setText("0");
    }

    /**
     * Sets the lane's call as its share of the bin weight. Example: plan 200 out of a total of
     * 1000 with a bin of 800 gives a call of 160 and a mid of 80. When the lane has several plan
     * rows, the last one wins.
     */
    private void loadqtyCall(String noFeedsheet, String jalur) {
        ArrayList<DistribusiPlan> paramqTypln = DB.getDistribusiPlanPerJalur(noFeedsheet, jalur);
        for (DistribusiPlan dstb: paramqTypln) {
            int beratBin = Integer.parseInt(beratTimbangBin.getText().toString());
            double qtypln = Double.parseDouble(dstb.getQTY_PLN());
            String pen = dstb.getPEN();
            int qtySap = DB.getSumSAP(noFeedsheet);
            // qtypln is a double, so the division is floating point; a zero total gives infinity
            // or NaN instead of an exception.
            double qtyCall = (qtypln/qtySap)*beratBin;
            penTV.setText(pen);
            qtyPlnSAP.setText(String.valueOf((int) Math.round(qtyCall)));
            double qtymid = qtyCall/2;
            midLoad.setText(String.valueOf((int) Math.round(qtymid)));
        }

    }

    /**
     * Used on first weighing. An empty lane list closes the header and sends the user back.
     */
    private void loadSpinnerData(String mNoFeedsheet){
        List<String> paramFilter = DB.getJalurPlan(mNoFeedsheet);
        if (paramFilter == null || paramFilter.isEmpty()) {
            DB.updateDistribusiHeader(mNoFeedsheet,getCurrentDate());
            showCustomDialogGoBack("Jalur kosong atau distribusi sudah selesai dilakukan.");
        }else {
            adapter = new ArrayAdapter<String>(this,R.layout.spinner_items,paramFilter);
            adapter.setDropDownViewResource(R.layout.spinner_items);
            spinjalur.setAdapter(adapter);
        }
    }

    /**
     * Used after saves and on resume. An empty lane list also closes the actual rows before
     * reporting that distribution is finished.
     */
    private void loadSpinnerDataResume(String mNoFeedsheet){
        List<String> paramFilter = DB.getJalurPlan(mNoFeedsheet);
        if (paramFilter == null || paramFilter.isEmpty()) {
            DB.updateDistribusiHeader(mNoFeedsheet,getCurrentDate());
            DB.updateDistribusiActual(mNoFeedsheet);
            showCustomDialogGoBack("Distribusi Selesai");
        }else {
            adapter = new ArrayAdapter<String>(this,R.layout.spinner_items,paramFilter);
            adapter.setDropDownViewResource(R.layout.spinner_items);
            spinjalur.setAdapter(adapter);
        }
    }

    /**
     * ln2 and the weigh button stay visible so that a session can be started.
     */
    private void invisibleLayout(){
        ln1.setVisibility(View.INVISIBLE);
        lnJalur.setVisibility(View.INVISIBLE);
        lnBin.setVisibility(View.INVISIBLE);
        lnPen.setVisibility(View.INVISIBLE);
        btDc.setVisibility(View.INVISIBLE);

    }

    /**
     * Swaps the weigh button for the session panels and hides the stop indicator until a reading
     * calls for it.
     */
    private void visibleLayout(){
        timbang1.setVisibility(View.GONE);
        ln1.setVisibility(View.VISIBLE);
        ln2.setVisibility(View.VISIBLE);
        lnJalur.setVisibility(View.VISIBLE);
        lnBin.setVisibility(View.VISIBLE);
        lnPen.setVisibility(View.VISIBLE);
        invisibleStop();
    }

    private void visibleStop(){
        stopBt.setVisibility(View.VISIBLE);
    }

    private void invisibleStop() {
        stopBt.setVisibility(View.INVISIBLE);
    }

    private void visibleDc(){
        btDc.setVisibility(View.VISIBLE);
    }

    private void invisibleDc() {
        btDc.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the header labels from the feedsheet rows; with several rows, the last one sets them.
     */
    private void fillDataFeedsheet(){
        ArrayList<Feedsheet> paramFeedsheet = DB.getAllFeedsheetDistribusi(feedsheetNumber);
        for(Feedsheet feedsheet: paramFeedsheet){
            String caldat = formatDate(feedsheet.getCall_dat());
            // Assumes the production code is at least three characters; its first three are shown
            // as the period.
            String periodLine = feedsheet.getPrdcd().substring(0, 3);
            String wagon = feedsheet.getUnit();
            // A blank unit on the feedsheet falls back to the unit stored in preferences.
            if(wagon.equals("")){
                wagon = unitinput;
            }
            String plnAreaLine = feedsheet.getMaktx();
            period.setText(periodLine);
            calldat.setText(caldat);
            plnArea.setText(plnAreaLine);
            unitWagon.setText(wagon);
            FeedsheetTv.setText(feedsheetNumber);
        }
    }

    /**
     * Turns an eight-character value such as yyyyMMdd into yyyy-MM-dd; any other length, or null,
     * is returned unchanged.
     */
    public String formatDate(String date) {
        if (date != null && date.length() == 8) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);
            return year + "-" + month + "-" + day;
        }
        return date;
    }

    private void gotoSettings(){
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Resources are closed first so that the reader thread and the socket do not outlive the
     * screen.
     */
    private void gotoBackListFeedsheet(){
        closeResources();
        Intent intent = new Intent(this, FeedsheetActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Grows the view to 1.2 times its size over 300 ms, then returns it to normal size over
     * another 300 ms.
     */
    private void animateLayout(final View view) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
                    }
        }).start();
    }

    //prosedure aditional untuk nimbang dengan kontrol hardware timbangan

    private void startSending() {
        // The flag is set before the thread starts, so the loop's first check passes.
        isSending = true;
        sendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass blocks in receiveResponse until the scale sends data. The loop ends on
                // a lost socket or a read error, and both show the disconnect indicator.
                while (isSending) {
                    try {
                        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                            receiveResponse();
                        } else {
                            // Closes the streams and clears the flag before leaving, so the thread
                            // does not spin on a dead socket.
                            handleBluetoothDisconnect("Bluetooth connection lost");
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
     * Clearing the flag ends the loop only after the current read returns; closing the socket is
     * what aborts a blocked read, as the reconnect path does.
     */
    private void stopSending() {
        isSending = false;
        if (sendingThread != null && sendingThread.isAlive()) {
            sendingThread.interrupt();
        }
    }

    /**
     * Runs on a background thread. On Android 12 and later it needs BLUETOOTH_CONNECT; on exactly
     * Android 11 it needs the legacy Bluetooth and location permissions; other versions skip the
     * check. A missing permission starts a request and returns without connecting.
     */
    public void ConnectBt(String address) {
        bluetoothDevice = bAdapter.getRemoteDevice(address);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSIONS);
                    return;
                }
            }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, REQUEST_BLUETOOTH_CONNECT);
                    return;
                }
            }
            // koneksi lama ditutup dulu dan pembacanya ditunggu selesai, jadi koneksi baru
            // selalu memulai pembaca sendiri
            if (sendingThread != null) {
                stopSending();
                handleBluetoothDisconnect("Reconnect");
                sendingThread.join();
            }
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
            // Blocks until the scale accepts the connection or throws, and a throw lands in the
            // catch below.
            bluetoothSocket.connect();
            if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DistribusiPakanActivity.this, "Bluetooth connected", Toast.LENGTH_SHORT).show();
                        invisibleDc();
                    }
                });
                // The streams are taken before the reader starts, because receiveResponse reads
                // inputStream directly.
                outputStream = bluetoothSocket.getOutputStream();
                inputStream = bluetoothSocket.getInputStream();

                // After the teardown above the flag is false, so this starts a fresh reader.
                if (isSending) {
                    stopSending();
                } else {
                    startSending();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DistribusiPakanActivity.this, "Bluetooth failed to connect", Toast.LENGTH_SHORT).show();
                        visibleDc();
                    }
                });
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DistribusiPakanActivity.this, "Bluetooth disconnected", Toast.LENGTH_SHORT).show();
                    visibleDc();
                }
            });
        }
    }

    /**
     * One read may hold part of a packet or several packets. WEIGHT keeps the integer part of the
     * last number in the chunk, so "W:0001250kg" gives 1250. Chunks with no digits are skipped.
     */
    private void receiveResponse() throws IOException {
        byte[] buffer = new byte[2048];
        int bytes = inputStream.read(buffer);
        if (bytes == -1) {
            // Read returns -1 at end of stream; turning it into an exception makes the reader loop
            // tear the connection down.
            throw new IOException("Bluetooth stream closed");
        }

        String response = new String(buffer, 0, bytes).trim();
        Matcher weight = WEIGHT.matcher(response);
        if (!weight.find()) {
            return;
        }
        final String dataResponse = weight.group(1);
        // Label changes and arithmetic run on the UI thread because views cannot be touched from
        // the reader thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                beratTimbang.setText(dataResponse);
                int qtyplnpert = Integer.parseInt(qtyPlnSAP.getText().toString());
                // Until a lane with a positive call is chosen, only the raw reading is shown.
                if(qtyplnpert>0) {
                    int sisa = Integer.parseInt(dropBefore.getText().toString());
                    int bacaan = Integer.parseInt(dataResponse);
                    // Dropped amount is baseline minus live weight, and what is still owed is call
                    // minus dropped. Example: baseline 800, reading 650 and call 160 give dropped
                    // 150 and owed 10, so the stop indicator shows.
                    int hasil = sisa - bacaan;
                    saveActual.setText(String.valueOf(hasil));
                    int kirim = qtyplnpert - hasil;
                    actualQty.setText(String.valueOf(kirim));
                    // The stop indicator appears when 10 or less is owed on calls under 50, or 20
                    // or less on larger calls.
                    if(qtyplnpert <50){
                        if(kirim<= 10){
                            visibleStop();
                        }else{
                            invisibleStop();
                        }
                    }else{
                        if(kirim <= 20){
                            visibleStop();
                        }else{
                            invisibleStop();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the flag and closes the input stream, the output stream and the socket in that order;
     * the close errors are only printed.
     */
    private void handleBluetoothDisconnect(String reason) {
        isSending = false;

        try {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
            if (bluetoothSocket != null) bluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Timestamp in the device's default locale, stored with header and actual rows.
     */
    private String getCurrentDate() {

        SimpleDateFormat sdf        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    private SharedPreferences getSharedPrefereces() {
        return act.getSharedPreferences("ggf", MODE_PRIVATE);
    }

    /**
     * Information-only dialog; it cannot be cancelled with back or an outside tap, so OK is the
     * only way out.
     */
    public void showCustomDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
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

    /**
     * Both buttons only close the dialog; neither takes any further action.
     */
    public void showCustomDialogFinish(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().dismiss();
                    }
                })
                .setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().dismiss();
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
     * The only way out goes to the settings screen and finishes this one.
     */
    public void showCustomDialogSettings(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Settings",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().dismiss();
                        gotoSettings();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The only way out goes through gotoBackListFeedsheet, so resources are closed before the list
     * is shown.
     */
    public void showCustomDialogGoBack(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("List Feedsheet",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().dismiss();
                        gotoBackListFeedsheet();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the user to the login screen, which handles the missing wagon unit, and finishes this
     * screen.
     */
    public void showCustomDialogUnit(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Settings",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().dismiss();
                        Intent intent = new Intent(DistribusiPakanActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The shutdownNow guard keeps a second call, such as going back and then onDestroy, from
     * shutting the pool down again. Stopping the reader comes before closing the streams its loop
     * reads.
     */
    private void closeResources() {
        if (!executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        stopSending();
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
            Log.e(TAG, "Error closing resources", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A grant does not reconnect by itself; the reconnect
        // button calls connectToScale again.
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showCustomDialog("Tidak memiliki akses bluetooth, periksa izin akses aplikasi");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The executor is null only when onCreate returned early, and then there is nothing to
        // close.
        if (executorService != null) {
            closeResources();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen can only be left through the menu button or a
        // dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    /**
     * Table adapter for saved lane rows. The cumm column shows the drop-before value and the call
     * column shows the planned quantity.
     */
    public class ListViewDistribusiActualAdapter extends ArrayAdapter<DistribusiActual> {
        int layoutResourceId;
        ArrayList<DistribusiActual> data;
        Activity activity;

        public ListViewDistribusiActualAdapter(Activity activity, int resource, ArrayList<DistribusiActual> objects) {
            super(activity, resource, objects);
            layoutResourceId = resource;
            this.activity = activity;
            data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            UserHolder holder = null;

            // A row is inflated only when no recycled view is given, and its views are cached in
            // the tag so reused rows skip findViewById.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new UserHolder();
                holder.list_jalur       =        row.findViewById(R.id.jalur);
                holder.list_pen         =        row.findViewById(R.id.pen);
                holder.list_call        =        row.findViewById(R.id.call);
                holder.list_mid         =        row.findViewById(R.id.mid);
                holder.list_actual      =        row.findViewById(R.id.actual);
                holder.list_cumm        =        row.findViewById(R.id.cumm);
                holder.list_diff        =        row.findViewById(R.id.diff);
                row.setTag(holder);
            } else {
                holder = (UserHolder) row.getTag();
            }

            final DistribusiActual distribusiActual = data.get(position);
            holder.list_jalur.setText(distribusiActual.getJALUR());
            holder.list_pen.setText(distribusiActual.getFEEDSHT());
            holder.list_call.setText(distribusiActual.getQTYPLN());
            holder.list_mid.setText(distribusiActual.getMIDPLN());
            holder.list_actual.setText(distribusiActual.getACTUAL());
            holder.list_cumm.setText(distribusiActual.getDROPBEF());
            holder.list_diff.setText(distribusiActual.getDIFF());

            return row;
        }

        /**
         * Per-row cache of the seven table cells, stored as the row view's tag.
         */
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

}

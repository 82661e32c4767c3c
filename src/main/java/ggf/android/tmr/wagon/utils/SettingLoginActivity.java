package ggf.android.tmr.wagon.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ggf.android.tmr.wagon.R;
import ggf.android.tmr.wagon.model.BtDevice;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class SettingLoginActivity extends AppCompatActivity {

    private static final String TAG = "SettingLoginActivity";
    /**
     * Context of this activity, assigned in onCreate before any preference access; the preference
     * helper and dialog builder both use it.
     */
    private Context act;

    private LinearLayout backBt;
    private Button updServer;
    private EditText server;
    private EditText serverDst;
    private String dateNow;
    private TextView btDevices;
    private ImageButton changeBtn;
    private ListView listBt;
    private BluetoothAdapter bAdapter;
    /**
     * Passed as the request code by both permission requests in scanBt; with no
     * onRequestPermissionsResult here, a granted permission takes effect only on the next scanBt
     * call.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;
    private ListViewAdapterBT cAdapter;
    /**
     * Created once in onCreate and shared with every adapter scanBt builds; refilling clears it in
     * place.
     */
    private ArrayList<BtDevice> deviceList;
    private static final int REQUEST_BLUETOOTH_CONNECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When this activity is not the task root it finishes before setting a layout, and the
        // rest of onCreate is skipped.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.setting_activity);

        act = this;

        updServer = findViewById(R.id.btDownload);
        server = findViewById(R.id.serveredt);
        serverDst = findViewById(R.id.serverDst);

        btDevices = findViewById(R.id.btDevice);
        changeBtn = findViewById(R.id.editBt);

        listBt = findViewById(R.id.listView);
        backBt = findViewById(R.id.backMenu);

        dateNow = getCurrentDate();

        deviceList = new ArrayList<>();

        bAdapter = BluetoothAdapter.getDefaultAdapter();

        // Any of the three keys can be null on first use; setText(null) leaves the device label
        // blank.
        SharedPreferences prefs = getSharedPrefereces();
        String mAppServer = prefs.getString("app_server_backend", null);
        String mAppServerDst = prefs.getString("app_server_backend_distribusi", null);
        String appBluetoothDevice = prefs.getString("app_bluetooth_device", null);

        btDevices.setText(appBluetoothDevice);

        if(mAppServer != null){
            String serverHost = extractHost(mAppServer);
            String serverHostDst = extractHost(mAppServerDst);

            server.setText(serverHost);
            serverDst.setText(serverHostDst);
        }
        else{
            // The default main server loses any port through extractIpAddress, while the default
            // distribution server keeps host:port through extractHost.
            String serverHost = extractIpAddress(getResources().getString(R.string.api_base_url));
            String serverHostDst = extractHost(getResources().getString(R.string.api_base_url_dst));

            server.setText(serverHost);
            serverDst.setText(serverHostDst);
        }



        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBack();
            }
        });

        updServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String urlServer = server.getText().toString().trim();
                String urlServerDst = serverDst.getText().toString().trim();

                // Saving requires both trimmed fields to be non-empty; when either is empty, only
                // the message dialog appears.
                if (urlServer.equals("") || urlServer.length() == 0 || urlServerDst.equals("")) {

                    showCustomDialog("Server tidak boleh kosong");
                }
                else{
                    // The typed text is saved unchecked and is wrapped into URLs by
                    // saveAppDataAppServer.
                    saveAppDataAppServer(urlServer, urlServerDst);
                    showCustomDialog("Server Updated");
                }

            }
        });

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's scale animation and the scan start together; the scan does not wait
                // for it.
                animateLayout(v);

                // The list is shown first and remains visible whether or not scanning produces
                // entries.
                listBt.setVisibility(View.VISIBLE);

                scanBt();

            }
        });





    }

    /**
     * Finishing after starting LoginActivity keeps this settings screen off the back stack.
     */
    private void gotoBack() {
        Intent goBack = new Intent(SettingLoginActivity.this, LoginActivity.class);
        startActivity(goBack);
        finish();
    }

    private void scanBt(){

        // No default adapter means Bluetooth is not supported; a toast is shown and no list is
        // built.
        if (bAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth Not Supported",
                    Toast.LENGTH_SHORT).show();
        } else {

            // On Android 12 and later the BLUETOOTH_CONNECT grant is required before bonded
            // devices can be read; without it the request dialog opens and this call ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Memeriksa izin Bluetooth
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Meminta izin menggunakan dialog sistem
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT},
                            REQUEST_BLUETOOTH_PERMISSIONS);
                } else {
                    Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
                    // An empty bonded set leaves the previous list and adapter untouched.
                    if (pairedDevices.size() > 0) {
                        deviceList.clear();
                        for (BluetoothDevice device : pairedDevices) {
                            String deviceName = device.getName();
                            String deviceMacAddress = device.getAddress();
                            deviceList.add(new BtDevice(deviceName, deviceMacAddress));
                        }
                        // Each successful scan makes a new adapter over the refilled list,
                        // resetting connectedPosition to -1.
                        cAdapter = new ListViewAdapterBT(SettingLoginActivity.this, R.layout.list_item_bt, deviceList);
                        listBt.setAdapter(cAdapter);
                        cAdapter.notifyDataSetChanged();
                    }
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN)
                                != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                    // Meminta izin menggunakan dialog sistem
                    ActivityCompat.requestPermissions(this, new String[]{
                                    android.Manifest.permission.BLUETOOTH,
                                    android.Manifest.permission.BLUETOOTH_ADMIN,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_BLUETOOTH_PERMISSIONS);
                } else {
                    Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        deviceList.clear();
                        for (BluetoothDevice device : pairedDevices) {
                            String deviceName = device.getName();
                            String deviceMacAddress = device.getAddress();
                            deviceList.add(new BtDevice(deviceName, deviceMacAddress));
                        }
                        cAdapter = new ListViewAdapterBT(SettingLoginActivity.this, R.layout.list_item_bt, deviceList);
                        listBt.setAdapter(cAdapter);
                        cAdapter.notifyDataSetChanged();
                    }
                }


        }
    }
    }

    /**
     * Row adapter for BtDevice entries, showing name and MAC, with one optional marked row that
     * leaves the others dimmed and disabled.
     */
    public class ListViewAdapterBT extends ArrayAdapter<BtDevice> {

        Activity activity;
        int layoutResourceId;
        ArrayList<BtDevice> data;

        /**
         * -1 means no marked row; other values are indexes into data.
         */
        private int connectedPosition = -1; // Variabel untuk menyimpan posisi perangkat yang terhubung


        public ListViewAdapterBT(Activity act, int layoutResourceId,
                                 ArrayList<BtDevice> data){
            super(act, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.activity = act;
            this.data = data;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UserHolder holder;

            // New rows are inflated with a holder caching their two TextViews; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null){
                final LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(layoutResourceId, parent, false);
                holder = new UserHolder();
                holder.list_name = convertView.findViewById(R.id.btName);
                holder.list_mac = convertView.findViewById(R.id.btMacAddress);
                convertView.setTag(holder);
            } else {
                holder = (UserHolder) convertView.getTag();
            }

            // The position maps straight into the list shared with scanBt.
            final BtDevice device = data.get(position);
            holder.list_name.setText(device.getName());
            holder.list_mac.setText(device.getMacAddress());

            // Atur tampilan berdasarkan status koneksi perangkat dan posisi
            if (connectedPosition != -1 && connectedPosition != position) {
                // Perangkat sudah terhubung, nonaktifkan item list yang lain
                convertView.setEnabled(false);
                convertView.setAlpha(0.5f); // Ubah tingkat transparansi
            } else {
                // Perangkat belum terhubung atau posisi adalah posisi perangkat yang terhubung
                convertView.setEnabled(true);
                // Example with connectedPosition 0: row 0 is enabled at full opacity and every
                // other row is disabled at 0.5; with -1 all rows look like this.
                convertView.setAlpha(1f); // Tingkat transparansi normal
                // Set again on each bind so a recycled view's click uses the position it is
                // showing now.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String btName = data.get(position).getName();
                        String btMac = data.get(position).getMacAddress();

                            // Persists the choice and updates the device label before the
                            // confirmation dialog opens.
                            saveSelectedDevice(btName, btMac);

                            showCustomDialog("Bluetooth Selected");

                    }
                });
            }

            return convertView;
        }

        /**
         * Changing the marked index rebinds the visible rows through notifyDataSetChanged.
         */
        public void setConnectedPosition(int position) {
            connectedPosition = position;
            notifyDataSetChanged(); // Perbarui tampilan berdasarkan status koneksi baru
        }

        // Metode untuk mengatur status koneksi Bluetooth menjadi terputus
        public void setDisconnectedPosition() {
            connectedPosition = -1;
            notifyDataSetChanged(); // Perbarui tampilan untuk menampilkan item-list secara normal
        }

        class UserHolder {
            TextView list_mac, list_name;
        }

    }

    /**
     * All reads and writes here use the private "ggf" file, the same one the other settings screen
     * uses.
     */
    private SharedPreferences getSharedPrefereces()
    {
        return act.getSharedPreferences("ggf",Context.MODE_PRIVATE);
    }

    /**
     * Scales the view up to 1.2x in 300 ms, then the end action returns it to 1.0x in 250 ms.
     */
    private void animateLayout(View v) {
        v.animate()
                .scaleX(1.2f)  // Ubah skala secara horizontal
                .scaleY(1.2f)  // Ubah skala secara vertikal
                .setDuration(300)  // Durasi animasi (300 milidetik)
                .setInterpolator(new AccelerateDecelerateInterpolator()) // Efek easing
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Animasi balik ke keadaan semula
                        v.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(250)
                                .start();
                    }
                })
                .start();
    }


    public void saveAppDataAppServer(String ipServer, String ipServerDst)
    {
        SharedPreferences prefs = getSharedPrefereces();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_server_backend", "http://" + ipServer + "/");
        editor.putString("app_server_backend_distribusi", "https://" + ipServerDst + "/");
        // Synchronous commit, so the URLs are written before the confirmation dialog is shown.
        editor.commit();
    }

    public void saveSelectedDevice(String bluetoothName, String bluetoothAddress)
    {
        SharedPreferences prefs = getSharedPrefereces();
        SharedPreferences.Editor editor = prefs.edit();
        // The same "name (mac)" text is stored and displayed, and onCreate later shows the stored
        // form.
        editor.putString("app_bluetooth_device", bluetoothName + " (" + bluetoothAddress + ")");
        editor.commit();

        btDevices.setText(bluetoothName + " (" + bluetoothAddress + ")");

    }

    public String extractIpAddress(String url) {
        try {
            URL inputUrl = new URL(url);
            return inputUrl.getHost(); // Mengembalikan bagian host dari URL
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null; // Return null jika URL tidak valid
        }
    }

    public String extractHost(String url) {
        try {
            URL inputUrl = new URL(url);
            String host = inputUrl.getHost(); // Mengambil host dari URL
            int port = inputUrl.getPort(); // Mengambil port dari URL

            if (port != -1) {
                return host + ":" + port; // Jika port ada, kembalikan host:port
            } else {
                return host; // Jika port tidak ada, kembalikan hanya host
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null; // Return null jika URL tidak valid
        }
    }

    /**
     * Returns today's date as yyyy-MM-dd in the default locale; onCreate keeps it in dateNow.
     */
    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * A single-button dialog that cannot be cancelled by back or an outside touch, so it closes
     * through OK.
     */
    public void showCustomDialog(String text) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialogBuilder.create().dismiss();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * The hardware back key behaves like gotoBack and is consumed by returning true; other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(SettingLoginActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }


}

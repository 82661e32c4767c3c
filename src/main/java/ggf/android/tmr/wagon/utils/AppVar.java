/*
 * Collects shared string constants: the SharedPreferences file name, the keys stored in that file,
 * and relative API paths for the upload and lookup calls.
 */
package ggf.android.tmr.wagon.utils;

public class AppVar {

    public static final String SHARED_PREFERENCES_NAME = "ggf";
    public static final String SHARED_PREFERENCES_APP_SERVER = "app_server_backend";
    public static final String SHARED_PREFERENCES_APP_SERVER_DISTRIBUSI = "app_server_backend_distribusi";
    public static final String SHARED_PREFERENCES_APP_UNIT_WAGON = "app_unit_wagon";
    public static final String SHARED_PREFERENCES_APP_FEEDSHEET = "app_feedsheet_select";
    public static final String SHARED_PREFERENCES_APP_DRIVER_WAGON = "app_driver_wagon";
    public static final String SHARED_PREFERENCES_APP_BLUETOOTH_DEVCE = "app_bluetooth_device";

    //untuk cumm
    public static final String SHARED_PREFERENCES_QTY_CUMTMR = "qty_cum_tmr";

    // Upload realisasi
    public static final String CONFIG_APP_URL_UPLOAD_DISTRIBUSI_HEADER = "api/insertHeaderN";
    /**
     * These upload paths have no leading slash, so they form a valid URL only when appended to a
     * base that ends with a slash.
     */
    public static final String CONFIG_APP_URL_UPLOAD_DISTRIBUSI_ACTUAL = "api/insertDetail";
    public static final String CONFIG_APP_URL_UPLOAD_COMPLT_HEADER = "api/updateStatusHeader";


    /**
     * Unlike the upload paths, these three end with a slash, so whatever follows is appended as a
     * further path segment.
     */
    public static final String CONFIG_APP_URL_GET_PALLETS = "api/lc/pallet/";
    public static final String CONFIG_APP_URL_GET_PRODUCT = "api/lc/product/";
    public static final String CONFIG_APP_URL_GET_PALLETS_CONTINUE = "api/lc/pallet_continue/";

}

/*
 * Keeps a local SQLite copy of feedsheet lines, operators, trucks and loaders, plus realisasi and
 * distribusi plan and actual records, for the rest of the app. Master data arrives as JDBC
 * ResultSets or a JSONArray and is bulk-inserted, one transaction per load, through a compiled
 * statement. Entry screens add realisasi and distribusi rows one at a time. Update methods later
 * mark rows finished by setting COMPLT or STATUS to "1", the upload getters read back only those
 * rows, and delete methods clear them per feedsheet. Tables are linked only by matching feedsheet
 * text and, for detail lines, ingredient text, with no foreign keys. Many list getters clear and
 * refill a shared ArrayList field and return that field itself.
 */
package ggf.android.tmr.wagon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import ggf.android.tmr.wagon.model.LoaderOp;
import ggf.android.tmr.wagon.model.Operator;
import ggf.android.tmr.wagon.model.RealisasiHeader;
import ggf.android.tmr.wagon.model.Truck;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework calls onCreate only when the database file does not yet exist, and every method
 * here opens the database lazily through getReadableDatabase or getWritableDatabase. Callers
 * therefore need no explicit open step before the first query.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Log tag used only by the debug log in getDistribusiActual.
     */
    private final static String TAG = DatabaseHandler.class.getSimpleName();
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value makes it
     * call onUpgrade instead of onCreate on devices that already have the file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * File name in the app's private database directory; onCreate builds every table below inside
     * this one file.
     */
    private static final String DATABASE_NAME = "tmr_distribusi.db";

    /**
     * Passing a null cursor factory gives the default cursors, and the file is not opened here but
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME,null,DATABASE_VERSION);
    }

    //tabel realisasi header
    private static final String TABLE_REALISASI_HEADER = "realisasi_header";
    /**
     * Several queries below spell these realisasi_header column names as literals (for example
     * "FEEDSHT" and "COMPLT") instead of using the constants, so renaming a column means editing
     * those strings as well.
     */
    private static final String KEY_TABLE_REALISASI_HEADER_FEEDSHT = "FEEDSHT";
    private static final String KEY_TABLE_REALISASI_HEADER_OPRID_SUPP = "OPRID_SUPP";
    private static final String KEY_TABLE_REALISASI_HEADER_OPRID_TMR = "OPRID_TMR";
    private static final String KEY_TABLE_REALISASI_HEADER_DATEUPD = "DATEUPD";
    private static final String KEY_TABLE_REALISASI_HEADER_COMPLT = "COMPLT";
    private static final String KEY_TABLE_REALISASI_HEADER_TRCKNO = "TRCKNO";
    private static final String KEY_TABLE_REALISASI_HEADER_OPRID_DVR = "OPRID_DVR";
    private static final String KEY_TABLE_REALISASI_HEADER_UNLOADDAT = "UNLOADDAT";
    /**
     * The constant is named for the loader while the column is DVRID; addRealisasiHeader fills it
     * and the detail upload queries read it as rh.DVRID.
     */
    private static final String KEY_TABLE_REALISASI_HEADER_DVRID_LOADER = "DVRID";

    //tabel realisasi detail
    private static final String TABLE_REALISASI_DETAIL = "realisasi_detail";
    /**
     * realisasi_detail has no key, so every addRealisasiDetail call adds a new row even for a
     * FEEDSHT and INGRE pair that already exists.
     */
    private static final String KEY_TABLE_REALISASI_DETAIL_FEEDSHT = "FEEDSHT";
    private static final String KEY_TABLE_REALISASI_DETAIL_INGRE = "INGRE";
    private static final String KEY_TABLE_REALISASI_DETAIL_QTYPLN = "QTYPLN";
    private static final String KEY_TABLE_REALISASI_DETAIL_TIMBANG1 = "TIMBANG1";
    private static final String KEY_TABLE_REALISASI_DETAIL_QTYRLS = "QTYRLS";
    private static final String KEY_TABLE_REALISASI_DETAIL_QTYCUM = "QTYCUM";
    /**
     * The Java name says DATE but the column is DATEUPD, the same name realisasi_header uses for
     * its own date column.
     */
    private static final String KEY_TABLE_REALISASI_DETAIL_DATE = "DATEUPD";

    //tabel distribusi distribusi_header
    private static final String TABLE_DISTRIBUSI_HEADER = "distribusi_header";
    /**
     * These distribusi_header columns are lower case while some queries write dh.COMPLT; SQLite
     * matches column names case-insensitively, so both spellings refer to the same column.
     */
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT = "feedsheet";
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_OPRID_DVR = "oprid";
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_TRCKNO = "trckno";
    /**
     * Column qty_sap holds the value addDistribusiHeader takes from getSapPLNQTY.
     */
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_SAP_PLN = "qty_sap";
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_QTY_TMR = "qty_tmr";
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_BERAT_AWAL = "berat_awal";
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_DATEUPD = "dateupd";
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_COMPLT = "complt";
    private static final String KEY_TABLE_DISTRIBUSI_HEADER_UNLOADDAT ="unloaddat";

    //tabel feedsheet
    private static final String TABLE_FEEDSHEET = "feedsheet";
    private static final String KEY_TABLE_FEEDSHEET_CALDAT = "call_dat";
    private static final String KEY_TABLE_FEEDSHEET_NO = "feedsheet";
    private static final String KEY_TABLE_FEEDSHEET_PRDCD = "prdcd";
    private static final String KEY_TABLE_FEEDSHEET_INGRE = "ingre";
    private static final String KEY_TABLE_FEEDSHEET_MAKTX = "maktx";
    private static final String KEY_TABLE_FEEDSHEET_QTYPLN= "qtypln";
    private static final String KEY_TABLE_FEEDSHEET_UNIT = "unit";
    private static final String KEY_TABLE_FEEDSHEET_DRIVER = "driver";
    private static final String KEY_TABLE_FEEDSHEET_POSNR = "posnr";
    /**
     * The AUTOINCREMENT id is never bound by addFeedsheet, so its INSERT OR REPLACE never
     * conflicts and a repeated load adds duplicate lines unless the table is emptied first, for
     * example with deleteFeedsheet.
     */
    private static final String KEY_TABLE_FEEDSHEET_ID = "feedsheet_id";
    private static final String KEY_TABLE_FEEDSHEET_PLNAREA = "plnarea";

    /**
     * The operator table has no key or unique constraint, so INSERT OR REPLACE always appends;
     * getOperatorByPrefix uses GROUP BY to return each OPRID and OPRNAME pair once.
     */
    private static final String KEY_TABLE_OPERATOR_ID = "OPRID";
    private static final String KEY_TABLE_OPERATOR_NAME = "OPRNAME";
    private static final String TABLE_OPERATOR = "operator";

    /**
     * Truck rows can repeat for the same reason; getAllTruck collapses them with GROUP BY and
     * searchTruck with DISTINCT.
     */
    private static final String KEY_TABLE_TRUCK_NO = "TRCKNO";
    private static final String KEY_TABLE_TRUCK_WERKS = "WERKS";
    private static final String TABLE_TRUCK = "truck";

    /**
     * Loader rows can also repeat, and getAllLoader returns them without any grouping, so
     * duplicates reach the caller unchanged.
     */
    private static final String KEY_TABLE_LOADER_DVRID = "DVRID";
    private static final String KEY_TABLE_LOADER_DVRNAME = "DVRNAME";
    private static final String TABLE_LOADER = "loader";

    /**
     * The ID column is an INTEGER PRIMARY KEY, which makes it the rowid; addDistribusiPlan does
     * not bind it, so SQLite assigns a fresh value to each inserted row.
     */
    private static final String TABLE_DISTRIBUSI_PLAN = "distribusi_plan";
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_ID = "ID";
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_FEEDSHT = "FEEDSHT";
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_PLNAREA= "PLNAREA";
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_RATION = "RATION";
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_JALUR= "JALUR";
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_PEN = "PEN";
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_QTY_PLN = "QTY_PLN";
    /**
     * The column is really named SATUS; checkDistribusiplanData queries it with that literal name,
     * so the constant and that query must stay in step.
     */
    private static final String KEY_TABLE_DISTRIBUSI_PLAN_STATUS = "SATUS";

    /**
     * ID is the rowid, and new rows normally get the current maximum plus one; checkFeedshtEnzim
     * and checkCumBefore rely on this to pick the first and last inserted actual row for a
     * feedsheet.
     */
    private static final String TABLE_DISTRIBUSI_ACTUAL = "distribusi_actual";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_ID = "ID";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_FEEDSHT= "FEEDSHT";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_JALUR= "JALUR";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_QTYPLN = "QTY_PLN";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_MIDPLN = "MIDPLN";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_ACTUAL = "ACTUAL";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_DROPBEF = "DROPBEF";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_STATUS = "STATUS";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_UNLOADDAT = "UNLOADDAT";
    private static final String KEY_TABLE_DISTRIBUSI_ACTUAL_DIFF = "DIFF";

    /**
     * Buffers owned by the getters: each getter clears its field, refills it and returns the field
     * itself, so a list a caller already holds changes on the next call of any getter that shares
     * that field.
     */
    private final ArrayList<UploadHeader> uploadHeaderArrayList = new ArrayList<>();
    private final ArrayList<UploadDetail> uploadActualArrayList = new ArrayList<>();
    private final ArrayList<DistribusiHeader> distribusiHeaderArrayList = new ArrayList<>();
    private final ArrayList<Feedsheet> feedsheetArrayList = new ArrayList<>();
    private final ArrayList<RealisasiHeader> realisasiHeaderList = new ArrayList<>();
    private final ArrayList<RealisasiDetailUpload> realisasiDetailArrayList = new ArrayList<>();
    private final ArrayList<DistribusiPlan> distribusiPlanArrayList = new ArrayList<>();
    private final ArrayList<DistribusiActual> distribusiActualArrayList = new ArrayList<>();


    /**
     * Runs once, inside a transaction the helper opens for it, when the file is first created; if
     * any statement throws, creation fails and is retried the next time the database is opened.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // feedsheet is the primary key here, so distribusi_header holds at most one row per
        // feedsheet, and the INSERT OR REPLACE in addDistribusiHeader overwrites that row.
        String CREATE_TABLE_DISTRIBUSI_HEADER = "CREATE TABLE " + TABLE_DISTRIBUSI_HEADER +"("
                + KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT + " TEXT PRIMARY KEY,"
                + KEY_TABLE_DISTRIBUSI_HEADER_OPRID_DVR + " TEXT,"
                + KEY_TABLE_DISTRIBUSI_HEADER_TRCKNO + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_HEADER_DATEUPD + " TEXT,"
                + KEY_TABLE_DISTRIBUSI_HEADER_COMPLT + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_HEADER_UNLOADDAT + " TEXT,"
                + KEY_TABLE_DISTRIBUSI_HEADER_BERAT_AWAL + " TEXT,"
                + KEY_TABLE_DISTRIBUSI_HEADER_SAP_PLN +" TEXT,"
                + KEY_TABLE_DISTRIBUSI_HEADER_QTY_TMR +" TEXT"
                +")";
        db.execSQL(CREATE_TABLE_DISTRIBUSI_HEADER);
        String idx_distribusi_header = "CREATE INDEX idx_distri_header ON " + TABLE_DISTRIBUSI_HEADER + "(" + KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT + ");";
        db.execSQL(idx_distribusi_header);

        // Readers use column positions, so this order is relied on: call_dat 0, feedsheet 1, prdcd
        // 2, ingre 3, maktx 4, qtypln 5, unit 6, driver 7, feedsheet_id 8, plnarea 9, posnr 10.
        // Inserting a column in the middle shifts every index read below.
        String CREATE_TABLE_FEEDSHEET = "CREATE TABLE " + TABLE_FEEDSHEET +"("
                + KEY_TABLE_FEEDSHEET_CALDAT + " TEXT,"
                + KEY_TABLE_FEEDSHEET_NO + " TEXT,"
                + KEY_TABLE_FEEDSHEET_PRDCD + " TEXT,"
                + KEY_TABLE_FEEDSHEET_INGRE + " TEXT,"
                + KEY_TABLE_FEEDSHEET_MAKTX + " TEXT,"
                + KEY_TABLE_FEEDSHEET_QTYPLN + " TEXT,"
                + KEY_TABLE_FEEDSHEET_UNIT + " TEXT,"
                + KEY_TABLE_FEEDSHEET_DRIVER + " TEXT,"
                + KEY_TABLE_FEEDSHEET_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TABLE_FEEDSHEET_PLNAREA + " TEXT ,"
                + KEY_TABLE_FEEDSHEET_POSNR + " TEXT"
                + ")";
        db.execSQL(CREATE_TABLE_FEEDSHEET);
        // The index on the feedsheet number speeds up the filters and joins on it that most
        // queries here use.
        String idx_feedsht = "CREATE INDEX idx_feedsheet ON " + TABLE_FEEDSHEET + "(" + KEY_TABLE_FEEDSHEET_NO + ");";
        db.execSQL(idx_feedsht);

        String CREATE_TABLE_REALISASI_DETAIL = "CREATE TABLE " + TABLE_REALISASI_DETAIL +"("
                +KEY_TABLE_REALISASI_DETAIL_FEEDSHT + " TEXT,"
                +KEY_TABLE_REALISASI_DETAIL_INGRE + " TEXT,"
                +KEY_TABLE_REALISASI_DETAIL_QTYPLN + " TEXT,"
                +KEY_TABLE_REALISASI_DETAIL_TIMBANG1 + " TEXT,"
                +KEY_TABLE_REALISASI_DETAIL_QTYRLS +" TEXT,"
                +KEY_TABLE_REALISASI_DETAIL_QTYCUM +" TEXT,"
                +KEY_TABLE_REALISASI_DETAIL_DATE +" TEXT"
                +")";
        db.execSQL(CREATE_TABLE_REALISASI_DETAIL);
        // The composite index matches the join condition on FEEDSHT and INGRE used by the
        // realisasi detail queries.
        String idx_detail_feedsht_ingre = "CREATE INDEX idx_realisasi_detail_feedsht_ingre ON " + TABLE_REALISASI_DETAIL + " (" + KEY_TABLE_REALISASI_DETAIL_FEEDSHT + ", " + KEY_TABLE_REALISASI_DETAIL_INGRE + ");";
        db.execSQL(idx_detail_feedsht_ingre);

        // There is no key, and addRealisasiHeader uses a plain INSERT, so one feedsheet can have
        // several header rows; getAllHeader reads positions 0 to 7 and leaves DVRID at position 8
        // unread.
        String CREATE_TABLE_REALISASI_HEADER = "CREATE TABLE " + TABLE_REALISASI_HEADER +"("
                + KEY_TABLE_REALISASI_HEADER_FEEDSHT + " TEXT,"
                + KEY_TABLE_REALISASI_HEADER_OPRID_SUPP + " TEXT,"
                + KEY_TABLE_REALISASI_HEADER_OPRID_TMR + " TEXT,"
                +KEY_TABLE_REALISASI_HEADER_DATEUPD + " TEXT,"
                + KEY_TABLE_REALISASI_HEADER_COMPLT + " TEXT,"
                + KEY_TABLE_REALISASI_HEADER_TRCKNO + " TEXT,"
                + KEY_TABLE_REALISASI_HEADER_OPRID_DVR + " TEXT,"
                + KEY_TABLE_REALISASI_HEADER_UNLOADDAT + " TEXT,"
                + KEY_TABLE_REALISASI_HEADER_DVRID_LOADER + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_REALISASI_HEADER);
        String idx_realisasi_header = "CREATE INDEX idx_realisasi_header_feedsht ON " + TABLE_REALISASI_HEADER + " (" + KEY_TABLE_REALISASI_HEADER_FEEDSHT + ");";
        db.execSQL(idx_realisasi_header);

        // Positions 0 ID, 1 FEEDSHT, 2 PLNAREA, 3 RATION, 4 JALUR, 5 PEN, 6 QTY_PLN, 7 SATUS are
        // read by index in getDistribusiPlanPerJalur.
        String CREATE_TABLE_DISTRIBUSI_PLAN = "CREATE TABLE " + TABLE_DISTRIBUSI_PLAN +"("
                +KEY_TABLE_DISTRIBUSI_PLAN_ID + " INTEGER PRIMARY KEY,"
                +KEY_TABLE_DISTRIBUSI_PLAN_FEEDSHT + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_PLAN_PLNAREA + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_PLAN_RATION + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_PLAN_JALUR +" TEXT,"
                +KEY_TABLE_DISTRIBUSI_PLAN_PEN +" TEXT,"
                +KEY_TABLE_DISTRIBUSI_PLAN_QTY_PLN+" TEXT,"
                +KEY_TABLE_DISTRIBUSI_PLAN_STATUS +" TEXT"
                +")";
        db.execSQL(CREATE_TABLE_DISTRIBUSI_PLAN);
        String CREATE_TABLE_OPERATOR = "CREATE TABLE " + TABLE_OPERATOR +"("
                +KEY_TABLE_OPERATOR_ID + " TEXT,"
                +KEY_TABLE_OPERATOR_NAME + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_OPERATOR);
        String idx_operator_id = "CREATE INDEX idx_operator_id ON " + TABLE_OPERATOR + " (" + KEY_TABLE_OPERATOR_ID + ");";
        db.execSQL(idx_operator_id);

        // The two-column layout is read by name in getAllTruck and searchTruck, so column order
        // here is not relied on.
        String CREATE_TABLE_TRUCK = "CREATE TABLE " + TABLE_TRUCK +"("
                +KEY_TABLE_TRUCK_NO + " TEXT,"
                +KEY_TABLE_TRUCK_WERKS + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_TRUCK);
        String idx_truck_no = "CREATE INDEX idx_truck_no ON " + TABLE_TRUCK + " (" + KEY_TABLE_TRUCK_NO + ");";
        db.execSQL(idx_truck_no);

        // getAllLoader uses SELECT * and reads DVRID at position 0 and DVRNAME at position 1, so
        // this order is relied on.
        String CREATE_TABLE_LOADER = "CREATE TABLE " + TABLE_LOADER +"("
                +KEY_TABLE_LOADER_DVRID + " TEXT,"
                +KEY_TABLE_LOADER_DVRNAME + " TEXT"
                +")";
        db.execSQL(CREATE_TABLE_LOADER);

        // Positions 0 ID, 1 FEEDSHT, 2 JALUR, 3 QTY_PLN, 4 MIDPLN, 5 ACTUAL, 6 DROPBEF, 7 STATUS,
        // 8 UNLOADDAT, 9 DIFF; getDistribusiActual prefixes PEN, which shifts each of these by
        // one.
        String CREATE_TABLE_DISTRIBUSI_ACTUAL = "CREATE TABLE " + TABLE_DISTRIBUSI_ACTUAL +"("
                +KEY_TABLE_DISTRIBUSI_ACTUAL_ID + " INTEGER PRIMARY KEY,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_FEEDSHT + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_JALUR + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_QTYPLN + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_MIDPLN + " TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_ACTUAL+" TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_DROPBEF+" TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_STATUS+" TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_UNLOADDAT+" TEXT,"
                +KEY_TABLE_DISTRIBUSI_ACTUAL_DIFF +" TEXT"
                +")";
        db.execSQL(CREATE_TABLE_DISTRIBUSI_ACTUAL);
    }

    /**
     * Called only when DATABASE_VERSION is higher than the version stored in the file; with an
     * empty body, an existing file keeps its old tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * The ResultSet must already be on its first row, because the do-while binds before it calls
     * next(); an empty or unpositioned result fails on the first getString. The source query must
     * expose the labels CALDT, FEEDSHT, PRDCD, INGRE, MAKTX, QTYPLN, TRCKNO, OPRID_DVR, PLNAREA
     * and POSNR.
     */
    public void addFeedsheet(ResultSet resultSet) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = this.getWritableDatabase();
            // One transaction for the whole batch makes the load all-or-nothing and avoids a
            // separate commit for each row.
            db.beginTransaction();
            String sql = "INSERT OR REPLACE INTO " + TABLE_FEEDSHEET +
                    " (call_dat,feedsheet,prdcd,ingre,maktx,qtypln,unit,driver,plnarea,posnr) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            // Compiled once and rebound for each row; the column list leaves out feedsheet_id so
            // SQLite assigns it.
            statement = db.compileStatement(sql);
            do {
                statement.clearBindings();
                // bindString rejects null, so a single NULL column in the source aborts the whole
                // load and rolls it back.
                statement.bindString(1, resultSet.getString("CALDT"));
                statement.bindString(2, resultSet.getString("FEEDSHT"));
                statement.bindString(3, resultSet.getString("PRDCD"));
                statement.bindString(4, resultSet.getString("INGRE"));
                statement.bindString(5, resultSet.getString("MAKTX"));
                statement.bindString(6, resultSet.getString("QTYPLN"));
                // TRCKNO is stored in the unit column and OPRID_DVR in the driver column, which is
                // why readers take truck and operator from positions 6 and 7.
                statement.bindString(7, resultSet.getString("TRCKNO"));
                statement.bindString(8, resultSet.getString("OPRID_DVR"));
                statement.bindString(9, resultSet.getString("PLNAREA"));
                statement.bindString(10, resultSet.getString("POSNR"));
                statement.executeInsert();
            }
            while (resultSet.next());
            // Reached only after the loop ends normally, once next() returns false; any earlier
            // exception skips it, so endTransaction rolls back every row.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Wraps both SQLException from the ResultSet and binding errors in an unchecked
            // exception; the finally block has already rolled back by the time the caller sees it.
            throw new
                    RuntimeException("Error inserting data into database: " + e.getMessage(), e);
        } finally {
            if (db != null) {
                // endTransaction commits only when setTransactionSuccessful was called, and
                // otherwise discards the batch.
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Same contract as addFeedsheet: the ResultSet must be on its first row, and it is read by the
     * labels OPRID and OPRNAME through the key constants, so the source query must use those
     * labels.
     */
    public void addOperator(ResultSet resultSet) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String sql = "INSERT OR REPLACE INTO " + TABLE_OPERATOR +
                    " (" +
                    KEY_TABLE_OPERATOR_ID+","+
                    KEY_TABLE_OPERATOR_NAME+") " +
                    "VALUES (?, ?);";
            statement = db.compileStatement(sql);
            do {
                statement.clearBindings();
                // A null OPRID or OPRNAME makes bindString throw, which rolls back all operators
                // loaded by this call.
                statement.bindString(1, resultSet.getString(KEY_TABLE_OPERATOR_ID));
                statement.bindString(2, resultSet.getString(KEY_TABLE_OPERATOR_NAME));
                statement.executeInsert();
            }
            while (resultSet.next());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new
                    RuntimeException("Error inserting data into database: " + e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * LIKE with prefix followed by % matches IDs that start with the prefix, ignoring ASCII case;
     * for example "12" matches "123" and "12A". Any % or _ inside the prefix also acts as a
     * wildcard, an empty prefix matches every non-null ID, and GROUP BY removes duplicate pairs
     * before they are sorted by name.
     */
    public ArrayList<Operator> getOperatorByPrefix(String prefix) {
        ArrayList<Operator> operators = new ArrayList<>();

        // The connection is not closed here; the helper hands the same open database to later
        // calls.
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT OPRID, OPRNAME FROM operator WHERE OPRID LIKE ?  GROUP BY OPRID, OPRNAME ORDER BY OPRNAME";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{prefix + "%"});

        if (cursor.moveToFirst()) {
            do {
                Operator operator = new Operator();
                operator.setOPRID(cursor.getString(0));
                operator.setOPRNAME(cursor.getString(1));
                operators.add(operator);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return operators;
    }

    /**
     * Same contract as addOperator, reading TRCKNO and WERKS by label from a ResultSet that is
     * already on its first row; all rows commit together or none do.
     */
    public void addTruck(ResultSet resultSet) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String sql = "INSERT OR REPLACE INTO " + TABLE_TRUCK +
                    " (" +
                    KEY_TABLE_TRUCK_NO+","+
                    KEY_TABLE_TRUCK_WERKS+") " +
                    "VALUES (?, ?);";
            statement = db.compileStatement(sql);
            do {
                statement.clearBindings();
                statement.bindString(1, resultSet.getString(KEY_TABLE_TRUCK_NO));
                statement.bindString(2, resultSet.getString(KEY_TABLE_TRUCK_WERKS));
                statement.executeInsert();
            }
            while (resultSet.next());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new
                    RuntimeException("Error inserting data into database: " + e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * GROUP BY returns each truck and WERKS pair once, and ORDER BY sorts the text, so "10" comes
     * before "9".
     */
    public ArrayList<Truck> getAllTruck() {
        ArrayList<Truck> trucks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT TRCKNO,WERKS FROM truck GROUP BY TRCKNO,WERKS ORDER BY TRCKNO";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Truck truck = new Truck();
                truck.setTRCKNO(cursor.getString(0));
                truck.setWERKS(cursor.getString(1));
                trucks.add(truck);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return trucks;
    }

    /**
     * Same contract as addOperator, reading DVRID and DVRNAME by label; rows are appended each
     * time, since the loader table has no key.
     */
    public void addLoader(ResultSet resultSet) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String sql = "INSERT OR REPLACE INTO " + TABLE_LOADER +
                    " (" +
                    KEY_TABLE_LOADER_DVRID+","+
                    KEY_TABLE_LOADER_DVRNAME+") " +
                    "VALUES (?, ?);";
            statement = db.compileStatement(sql);
            do {
                statement.clearBindings();
                statement.bindString(1, resultSet.getString(KEY_TABLE_LOADER_DVRID));
                statement.bindString(2, resultSet.getString(KEY_TABLE_LOADER_DVRNAME));
                statement.executeInsert();
            }
            while (resultSet.next());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new
                    RuntimeException("Error inserting data into database: " + e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * SELECT * relies on the loader column order, DVRID then DVRNAME, and returns duplicate rows
     * as they are stored.
     */
    public ArrayList<LoaderOp> getAllLoader() {
        ArrayList<LoaderOp> loaderOperators = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM loader";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                LoaderOp loaderOp = new LoaderOp();
                loaderOp.setDVRID(cursor.getString(0));
                loaderOp.setDVRNAME(cursor.getString(1));
                loaderOperators.add(loaderOp);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return loaderOperators;
    }

    /**
     * Unlike the bulk loaders, failures are logged and reported through the return value rather
     * than thrown: true only after the insert is marked successful, false on any exception,
     * including a null getter value rejected by bindString. A second call for the same feedsheet
     * adds a second header row.
     */
    public boolean addRealisasiHeader(RealisasiHeader realisasiHeader){
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        boolean saved = false;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            statement = db.compileStatement("INSERT INTO " + TABLE_REALISASI_HEADER +
                    " (" +
                    KEY_TABLE_REALISASI_HEADER_FEEDSHT + "," +
                    KEY_TABLE_REALISASI_HEADER_OPRID_SUPP + "," +
                    KEY_TABLE_REALISASI_HEADER_OPRID_TMR + "," +
                    KEY_TABLE_REALISASI_HEADER_DATEUPD  + "," +
                    KEY_TABLE_REALISASI_HEADER_COMPLT   + "," +
                    KEY_TABLE_REALISASI_HEADER_TRCKNO   + "," +
                    KEY_TABLE_REALISASI_HEADER_OPRID_DVR+","+
                    KEY_TABLE_REALISASI_HEADER_UNLOADDAT+ "," +
                    KEY_TABLE_REALISASI_HEADER_DVRID_LOADER +
                    ") " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // Bind values to the placeholders
            statement.bindString(1, realisasiHeader.getFEEDSHT());
            // All nine values must be non-null; bindString throws on null, and the catch below
            // turns that into a false result.
            statement.bindString(2, realisasiHeader.getOPRID_SUPP());
            statement.bindString(3, realisasiHeader.getOPRID_TMR());
            statement.bindString(4, realisasiHeader.getDATEUPD());
            statement.bindString(5, realisasiHeader.getCOMPLT());
            statement.bindString(6, realisasiHeader.getTRCKNO());
            statement.bindString(7, realisasiHeader.getOPRID_DVR());
            statement.bindString(8, realisasiHeader.getUNLOADDAT());
            statement.bindString(9, realisasiHeader.getDVRID());

            // executeInsert returns the new rowid, which is ignored here.
            statement.executeInsert();
            db.setTransactionSuccessful();
            // Set after the transaction is marked successful; the actual commit happens in the
            // finally block, and the method returns the flag afterwards.
            saved = true;
        } catch (Exception e){
            Log.e("DB_ERROR" ,"addRealisasiHeader : "+e.getMessage());
        }finally {
            if(db != null){
                db.endTransaction();
            }
            if(statement != null){
                statement.close();
            }
        }
        // false also covers a failure while opening the database, because getWritableDatabase sits
        // inside the try.
        return saved;

    }

    /**
     * Reads positions 0 to 7 of every header row; DVRID at position 8 is not copied into the
     * model.
     */
    public ArrayList<RealisasiHeader> getAllHeader() {
        ArrayList<RealisasiHeader> headerList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_REALISASI_HEADER;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                RealisasiHeader header = new RealisasiHeader();
                header.setFEEDSHT(cursor.getString(0));
                header.setOPRID_SUPP(cursor.getString(1));
                header.setOPRID_TMR(cursor.getString(2));
                header.setDATEUPD(cursor.getString(3));
                header.setCOMPLT(cursor.getString(4));
                header.setTRCKNO(cursor.getString(5));
                header.setOPRID_DVR(cursor.getString(6));
                header.setUNLOADDAT(cursor.getString(7));
                headerList.add(header);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return headerList;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the query then matches only
     * rows whose FEEDSHT is that text instead of throwing.
     */
    public ArrayList<RealisasiHeader> getAllHeaderParamFs(String feedsheet) {
        ArrayList<RealisasiHeader> headerList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_REALISASI_HEADER+" WHERE FEEDSHT=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(feedsheet)});

        if (cursor.moveToFirst()) {
            do {
                RealisasiHeader header = new RealisasiHeader();
                header.setFEEDSHT(cursor.getString(0));
                header.setOPRID_SUPP(cursor.getString(1));
                header.setOPRID_TMR(cursor.getString(2));
                header.setDATEUPD(cursor.getString(3));
                header.setCOMPLT(cursor.getString(4));
                header.setTRCKNO(cursor.getString(5));
                header.setOPRID_DVR(cursor.getString(6));
                header.setUNLOADDAT(cursor.getString(7));
                headerList.add(header);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return headerList;
    }

    /**
     * Lists one display string per feedsheet that has both a realisasi header and a
     * distribusi_header with complt '1', so it shows only feedsheets already passed through
     * updateDistribusiHeader. The inner joins drop feedsheets missing either header.
     */
    public ArrayList<String> getAllRealisasiHeaderComplete() {
        ArrayList<String> rhfsheet = new ArrayList<>();
        String query = "SELECT fs.call_dat,fs.feedsheet,fs.prdcd,rh.UNLOADDAT FROM realisasi_header rh JOIN feedsheet fs ON rh.FEEDSHT=fs.feedsheet " +
                "JOIN distribusi_header dh ON rh.FEEDSHT=dh.feedsheet " +
                "WHERE dh.complt = '1' " +
                "GROUP BY fs.feedsheet";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // call_dat goes through formatDate, so a yyyyMMdd value is shown as yyyy-MM-dd and
                // any other value is shown unchanged.
                String dataString = "Tanggal Rencana : " + formatDate(cursor.getString(0)) +
                        "\nFeedsheet : " + cursor.getString(1) +
                        "\nPeriode : " + cursor.getString(2) +
                        "\nWaktu Selesai : " + cursor.getString(3);
                rhfsheet.add(dataString);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rhfsheet;
    }

    /**
     * Returns the realisasi header rows whose feedsheet has a distribusi_header with complt "1",
     * ordered by feedsheet text. The primary key on distribusi_header means each header row
     * appears at most once, but several header rows of one feedsheet all appear.
     */
    public ArrayList<RealisasiHeader> getHeaderForUpload() {
        ArrayList<RealisasiHeader> rhfsheet = new ArrayList<>();
        String query = "SELECT rh.* FROM realisasi_header rh " +
                "JOIN distribusi_header dh ON rh.FEEDSHT=dh.feedsheet " +
                "WHERE dh.complt = ? " +
                "ORDER BY FEEDSHT";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{"1"});
            if (cursor.moveToFirst()) {
                do {
                    RealisasiHeader rh = new RealisasiHeader();
                    // Columns are looked up by name, so this method does not depend on the column
                    // order that getAllHeader relies on.
                    rh.setFEEDSHT(cursor.getString(cursor.getColumnIndexOrThrow("FEEDSHT")));
                    rh.setOPRID_SUPP(cursor.getString(cursor.getColumnIndexOrThrow("OPRID_SUPP")));
                    rh.setOPRID_TMR(cursor.getString(cursor.getColumnIndexOrThrow("OPRID_TMR")));
                    rh.setDATEUPD(cursor.getString(cursor.getColumnIndexOrThrow("DATEUPD")));
                    rh.setCOMPLT(cursor.getString(cursor.getColumnIndexOrThrow("COMPLT")));
                    rh.setTRCKNO(cursor.getString(cursor.getColumnIndexOrThrow("TRCKNO")));
                    rh.setOPRID_DVR(cursor.getString(cursor.getColumnIndexOrThrow("OPRID_DVR")));
                    rh.setUNLOADDAT(cursor.getString(cursor.getColumnIndexOrThrow("UNLOADDAT")));

                    rhfsheet.add(rh);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closes the database the helper shares with every other method; the next
            // getReadableDatabase or getWritableDatabase call reopens it.
            db.close();
        }
        return rhfsheet;
    }

    /**
     * Moves header rows of one feedsheet from COMPLT "1" to "1S" and returns whether any row
     * changed. For example, two rows at "1" both become "1S" and the result is true; after that
     * checkTMRActualData, which counts COMPLT '1', no longer counts them, and a second call
     * returns false.
     */
    public boolean updateCompltTo2(String feedsheet) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("COMPLT", "1S");

        // The COMPLT condition makes the change apply only to rows still at "1", so rows at any
        // other value are left alone.
        String WHERE = "FEEDSHT = ? AND COMPLT = ?";

        int rowsAffected = db.update(TABLE_REALISASI_HEADER, values, WHERE, new String[]{feedsheet, "1"});

        // Closes the shared connection, which later calls reopen on demand.
        db.close();

        return rowsAffected > 0;
    }

    /**
     * Substring search: the keyword is wrapped in %, so "12" matches any truck number containing
     * "12". DISTINCT and LIMIT 20 apply in SQL before blank numbers are skipped, so the list can
     * hold fewer than 20 entries even when more trucks match.
     */
    public ArrayList<String> searchTruck(String keyword) {
        ArrayList<String> truckNumbers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT DISTINCT "
                + KEY_TABLE_TRUCK_NO
                + " FROM " + TABLE_TRUCK
                + " WHERE " + KEY_TABLE_TRUCK_NO + " LIKE ?"
                + " ORDER BY " + KEY_TABLE_TRUCK_NO
                + " LIMIT 20";

        Cursor cursor = null;
        try {
            // A % or _ in the keyword acts as a wildcard rather than a literal character.
            cursor = db.rawQuery(query, new String[]{"%" + keyword + "%"});
            if (cursor.moveToFirst()) {
                do {
                    String truckNo = cursor.getString(
                            cursor.getColumnIndexOrThrow(KEY_TABLE_TRUCK_NO)
                    );
                    if (truckNo != null && !truckNo.trim().isEmpty()) {
                        truckNumbers.add(truckNo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("SEARCH_TRUCK", Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return truckNumbers;
    }

    /**
     * Converts a yyyyMMdd string to yyyy-MM-dd for display; if parsing fails, including on null
     * input, the original string is returned. New formatter objects are made on each call because
     * SimpleDateFormat instances keep internal state.
     */
    private String formatDate(String inputDate) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The parser is lenient by default, so an out-of-range month or day rolls over into a
            // later date instead of failing.
            Date date = inputFormat.parse(inputDate);
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return inputDate;
        }
    }

    /**
     * Deletes every header row of the feedsheet and returns how many were removed; 0 means either
     * no match or a logged failure. The no-argument overload further down empties the whole table
     * instead.
     */
    public int deleteRealisasiHeader(String feedsheet) {
        SQLiteDatabase db = null;
        int rowsAffected = 0;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            rowsAffected = db.delete(
                    TABLE_REALISASI_HEADER,
                    KEY_TABLE_REALISASI_HEADER_FEEDSHT + "=?",
                    new String[]{feedsheet}
            );
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DB_ERROR", "deleteRealisasiHeader : " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowsAffected;
    }
    /*realisasi*/
    /*distribusi*/
    //distribusi_plan
    public void addDistribusiPlan(JSONArray jsonArray) {
        // Appends one distribusi_plan row per JSON object inside a single transaction, committing
        // nothing on an empty array. JSON key JALUR_UNIT goes to column JALUR, QTYPLN to QTY_PLN
        // and STATUS to SATUS. A missing key makes getString throw JSONException, which rolls back
        // the batch and is rethrown unchecked.
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // ID is not listed, so each row gets a new rowid and REPLACE never finds a conflict; a
            // repeated load therefore adds the plan rows again.
            String sql = "INSERT OR REPLACE INTO " + TABLE_DISTRIBUSI_PLAN +
                    " (" +
                    KEY_TABLE_DISTRIBUSI_PLAN_FEEDSHT + "," +
                    KEY_TABLE_DISTRIBUSI_PLAN_PLNAREA + "," +
                    KEY_TABLE_DISTRIBUSI_PLAN_RATION + "," +
                    KEY_TABLE_DISTRIBUSI_PLAN_JALUR + "," +
                    KEY_TABLE_DISTRIBUSI_PLAN_PEN + "," +
                    KEY_TABLE_DISTRIBUSI_PLAN_QTY_PLN + "," +
                    KEY_TABLE_DISTRIBUSI_PLAN_STATUS +
                    ") " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?);";
            statement = db.compileStatement(sql);

            for (int i = 0; i < jsonArray.length(); i++) {
                // getString converts JSON numbers to their text form, so numeric values are stored
                // as text.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonObject.getString("FEEDSHT"));
                statement.bindString(2, jsonObject.getString("PLNAREA"));
                statement.bindString(3, jsonObject.getString("RATION"));
                statement.bindString(4, jsonObject.getString("JALUR_UNIT"));
                statement.bindString(5, jsonObject.getString("PEN"));
                statement.bindString(6, jsonObject.getString("QTYPLN"));
                statement.bindString(7, jsonObject.getString("STATUS"));
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException("Error inserting data into database: " + e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }
    //distribusi_header
    public void addDistribusiHeader(DistribusiHeader distribusiHeader){

        // Writes the single distribusi_header row for a feedsheet. Because feedsheet is the
        // primary key, a second call with the same feedsheet replaces the whole row, so every one
        // of the nine fields has to be supplied again. Any null getter value makes bindString
        // throw, and the write is rolled back.
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String sql = "INSERT OR REPLACE INTO " + TABLE_DISTRIBUSI_HEADER +
                    " (" +
                    KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT + "," +
                    KEY_TABLE_DISTRIBUSI_HEADER_OPRID_DVR + "," +
                    KEY_TABLE_DISTRIBUSI_HEADER_TRCKNO + "," +
                    KEY_TABLE_DISTRIBUSI_HEADER_DATEUPD + "," +
                    KEY_TABLE_DISTRIBUSI_HEADER_COMPLT +","+
                    KEY_TABLE_DISTRIBUSI_HEADER_UNLOADDAT +"," +
                    KEY_TABLE_DISTRIBUSI_HEADER_BERAT_AWAL+","+
                    KEY_TABLE_DISTRIBUSI_HEADER_SAP_PLN+","+
                    KEY_TABLE_DISTRIBUSI_HEADER_QTY_TMR+
                    ") " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";
            statement = db.compileStatement(sql);

            String FEEDSHT = distribusiHeader.getFEEDSHT();
            String OPRIDDVR = distribusiHeader.getOPRIDDVR();
            String TRCKNO = distribusiHeader.getTRCKNO();
            String DATEUPD = distribusiHeader.getDATEUPD();
            String COMPLT = distribusiHeader.getCOMPLT();
            String UNLOADDAT = distribusiHeader.getUNLOADDAT();
            String BERATAWAL = distribusiHeader.getBeratAwal();
            String QTYPLN = distribusiHeader.getSapPLNQTY();
            String QTYTMR = distribusiHeader.getQtyTMR();

            statement.clearBindings();
            statement.bindString(1, FEEDSHT);
            statement.bindString(2, OPRIDDVR);
            statement.bindString(3, TRCKNO);
            statement.bindString(4, DATEUPD);
            statement.bindString(5, COMPLT);
            statement.bindString(6, UNLOADDAT);
            statement.bindString(7, BERATAWAL);
            statement.bindString(8, QTYPLN);
            statement.bindString(9, QTYTMR);
            // execute is used instead of executeInsert because the new rowid is not needed.
            statement.execute();

            db.setTransactionSuccessful();
        }  catch (Exception e) {
            throw new
                    RuntimeException("Error inserting data into database: "+e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }

    }
    //distribusi_actual
    public void addDistribusiActual(DistribusiActual distribusiActual){

        // Appends one distribusi_actual row with a new ID; several rows for the same feedsheet and
        // jalur are allowed. Once a jalur has any actual row, getJalurPlan stops offering it. Null
        // values are rejected by bindString and rethrown as an unchecked exception after rollback.
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String sql = "INSERT INTO " + TABLE_DISTRIBUSI_ACTUAL +
                    " (" +
                    KEY_TABLE_DISTRIBUSI_ACTUAL_FEEDSHT + "," +
                    KEY_TABLE_DISTRIBUSI_ACTUAL_JALUR + "," +
                    KEY_TABLE_DISTRIBUSI_ACTUAL_QTYPLN + "," +
                    KEY_TABLE_DISTRIBUSI_ACTUAL_MIDPLN + "," +
                    KEY_TABLE_DISTRIBUSI_ACTUAL_ACTUAL +","+
                    KEY_TABLE_DISTRIBUSI_ACTUAL_DROPBEF +"," +
                    KEY_TABLE_DISTRIBUSI_ACTUAL_STATUS +","+
                    KEY_TABLE_DISTRIBUSI_ACTUAL_UNLOADDAT+","+
                    KEY_TABLE_DISTRIBUSI_ACTUAL_DIFF+") " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";
            statement = db.compileStatement(sql);

            // STATUS is written from the model as given; updateDistribusiActual later sets it to
            // "1", which the upload query filters on.
            String FEEDSHT = distribusiActual.getFEEDSHT();
            String JALUR = distribusiActual.getJALUR();
            String QTYPLN = distribusiActual.getQTYPLN();
            String MIDPLN = distribusiActual.getMIDPLN();
            String ACTUAL = distribusiActual.getACTUAL();
            String DROPBEF = distribusiActual.getDROPBEF();
            String STATUS = distribusiActual.getSTATUS();
            String UNLOADDAT = distribusiActual.getUNLOADDAT();
            String DIFF = distribusiActual.getDIFF();

            statement.clearBindings();
            statement.bindString(1, FEEDSHT);
            statement.bindString(2, JALUR);
            statement.bindString(3, QTYPLN);
            statement.bindString(4, MIDPLN);
            statement.bindString(5, ACTUAL);
            statement.bindString(6, DROPBEF);
            statement.bindString(7, STATUS);
            statement.bindString(8, UNLOADDAT);
            statement.bindString(9, DIFF);
            statement.execute();

            db.setTransactionSuccessful();
        }  catch (Exception e) {
            throw new RuntimeException("Error inserting data into database: " + e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Marks the plan rows that match the feedsheet, jalur and pen by setting SATUS to 1. The
     * integer is stored as the text '1' because of the column's TEXT affinity, so
     * checkDistribusiplanData, which counts SATUS='0', no longer counts these rows. No match is
     * only logged.
     */
    public void updateStatusJalur(String feedsht, String jalur,String pen) {

        SQLiteDatabase db = null;

            // Opened and begun outside the try, so a failure to open the database reaches the
            // caller instead of being logged like the update errors.
            db = this.getWritableDatabase();
            db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TABLE_DISTRIBUSI_PLAN_STATUS, 1);

            String whereClause = KEY_TABLE_DISTRIBUSI_PLAN_FEEDSHT + " = ? AND " +
                    KEY_TABLE_DISTRIBUSI_PLAN_JALUR + " = ?"+ " AND " +
                    KEY_TABLE_DISTRIBUSI_PLAN_PEN + " = ?";
            String[] whereArgs = {feedsht, jalur, pen};

            int rowsUpdated = db.update(TABLE_DISTRIBUSI_PLAN, values, whereClause, whereArgs);

            if (rowsUpdated > 0) {
                Log.d("SQLite", "Updated " + rowsUpdated + " rows.");
            } else {
                Log.d("SQLite", "No records updated.");
            }

            // If all operations are successful, mark the transaction as successful
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("SQLite", "Error updating data", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
    /**
     * Sets UNLOADDAT and COMPLT "1" on every header row of the feedsheet, making them count in
     * checkTMRActualData and eligible for updateCompltTo2. There is no transaction, errors are
     * only logged, and the shared connection is closed at the end.
     */
    public void updateUnloadDate(String feedsheet, String unloadDate) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TABLE_REALISASI_HEADER_UNLOADDAT, unloadDate);
            values.put(KEY_TABLE_REALISASI_HEADER_COMPLT, "1");

            String whereClause = KEY_TABLE_REALISASI_HEADER_FEEDSHT + " = ?";
            String[] whereArgs = {feedsheet};

            db.update(TABLE_REALISASI_HEADER, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e("SQLite", "Error updating data", e);
        } finally {
            db.close();
        }
    }
    /**
     * Sets unloaddat and complt "1" on the feedsheet's distribusi_header row. After this,
     * getAllRealisasiHeaderComplete, getHeaderForUpload, getDistribusiHeaderUpload and
     * checkDistribusiHeaderData include the feedsheet. A missing row changes nothing and reports
     * no error.
     */
    public void updateDistribusiHeader(String feedsheet, String unloadDate) {
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TABLE_DISTRIBUSI_HEADER_UNLOADDAT, unloadDate);
            values.put(KEY_TABLE_DISTRIBUSI_HEADER_COMPLT, "1");

            String whereClause = KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT + " = ? ";
            String[] whereArgs = {feedsheet};

            db.update(TABLE_DISTRIBUSI_HEADER, values, whereClause, whereArgs);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("SQLite", "Error updating data", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets STATUS "1" on every distribusi_actual row of the feedsheet, which makes them visible to
     * getDistribusiActualUpload and checkDistribusiActualData.
     */
    public void updateDistribusiActual(String feedsht) {

        SQLiteDatabase db = null;

        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TABLE_DISTRIBUSI_ACTUAL_STATUS, "1");

            String whereClause = KEY_TABLE_DISTRIBUSI_ACTUAL_FEEDSHT + " = ? ";
            String[] whereArgs = {feedsht};

            int rowsUpdated = db.update(TABLE_DISTRIBUSI_ACTUAL, values, whereClause, whereArgs);

            if (rowsUpdated > 0) {
                Log.d("SQLite", "Updated " + rowsUpdated + " rows.");
            } else {
                Log.d("SQLite", "No records updated.");
            }

            // If all operations are successful, mark the transaction as successful
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("SQLite", "Error updating data", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the jalur values planned for the feedsheet that have no distribusi_actual row yet,
     * once each. For example, plan rows with jalur A, A, B and C plus an actual row for B give [A,
     * C]. The order comes from GROUP BY and is not fixed by an ORDER BY.
     */
    public List<String> getJalurPlan(String FEEDSHT) {
        List<String> uniqueJalur = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Log.d("SQLite", "Fetching Jalur Plan for Feedsheet: " + FEEDSHT);

        String selectQuery = "SELECT " + KEY_TABLE_DISTRIBUSI_PLAN_JALUR +
                " FROM " + TABLE_DISTRIBUSI_PLAN +
                " WHERE " + KEY_TABLE_DISTRIBUSI_PLAN_FEEDSHT + " = ?" +
                " AND " + KEY_TABLE_DISTRIBUSI_PLAN_JALUR + " NOT IN (" +
                "SELECT " + KEY_TABLE_DISTRIBUSI_ACTUAL_JALUR +
                " FROM " + TABLE_DISTRIBUSI_ACTUAL +
                " WHERE " + KEY_TABLE_DISTRIBUSI_ACTUAL_FEEDSHT + " = ?" + ")" +
                " GROUP BY " + KEY_TABLE_DISTRIBUSI_PLAN_JALUR;

        // The feedsheet is bound twice: once for the plan filter and once for the subquery.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{FEEDSHT, FEEDSHT});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String jalur = cursor.getString(0);
                    uniqueJalur.add(jalur);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (uniqueJalur.isEmpty()) {
            Log.d("SQLite", "No data found for Feedsheet: " + FEEDSHT);
        }

        return uniqueJalur;
    }

    /**
     * Appends one realisasi_detail row in its own transaction; an existing row for the same
     * ingredient is left in place. A null field is rejected by bindString and rethrown unchecked
     * after rollback.
     */
    public void addRealisasiDetail(RealisasiDetail realisasiDetail){

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String sql = "INSERT INTO " + TABLE_REALISASI_DETAIL +
                    " (" +
                    KEY_TABLE_REALISASI_DETAIL_FEEDSHT + "," +
                    KEY_TABLE_REALISASI_DETAIL_INGRE + "," +
                    KEY_TABLE_REALISASI_DETAIL_QTYPLN + "," +
                    KEY_TABLE_REALISASI_DETAIL_TIMBANG1 + "," +
                    KEY_TABLE_REALISASI_DETAIL_QTYRLS + "," +
                    KEY_TABLE_REALISASI_DETAIL_QTYCUM + "," +
                    KEY_TABLE_REALISASI_DETAIL_DATE+") " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?);";
            statement = db.compileStatement(sql);

            String FEEDSHT = realisasiDetail.getFEEDSHT();
            String INGRE = realisasiDetail.getINGRE();
            String QTYPLN = realisasiDetail.getQTYPLN();
            String TIMBANG1 = realisasiDetail.getTIMBANG1();
            String QTYRLS = realisasiDetail.getQTYRLS();
            String QTYCUM = realisasiDetail.getQTYCUM();
            String DATE = realisasiDetail.getDATE();

            statement.clearBindings();
            statement.bindString(1, FEEDSHT);
            statement.bindString(2, INGRE);
            statement.bindString(3, QTYPLN);
            statement.bindString(4, TIMBANG1);
            statement.bindString(5, QTYRLS);
            statement.bindString(6, QTYCUM);
            statement.bindString(7, DATE);
            statement.execute();

            db.setTransactionSuccessful();


        }  catch (Exception e) {
            throw new
                    RuntimeException("Error inserting data into database: "+e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }

    }

    /**
     * Builds upload rows by joining each detail row to its header by FEEDSHT and to its feedsheet
     * line by FEEDSHT and INGRE, which adds posnr, OPRID_SUPP and DVRID. Grouping by feedsheet,
     * ingredient and posnr leaves one row per line. If an ingredient was recorded twice, or its
     * feedsheet has two header rows, the values come from whichever row SQLite picks.
     */
    public ArrayList<RealisasiDetailUpload> getAllRealisasiDetail() {
        try {
            // Clears the list shared with getAllRealisasiDetailParamFeedsheet, so a list returned
            // earlier by either method is emptied here.
            realisasiDetailArrayList.clear();
            // Obtain the writable database instance
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT fs.feedsheet,fs.posnr,rh.OPRID_SUPP,rh.DVRID,rd.INGRE,rd.QTYPLN,rd.TIMBANG1,rd.QTYRLS,rd.QTYCUM,rd.DATEUPD" +
                    " FROM realisasi_detail rd JOIN realisasi_header rh ON rd.FEEDSHT=rh.FEEDSHT JOIN feedsheet fs ON fs.feedsheet=rd.FEEDSHT AND fs.ingre=rd.INGRE" +
                    " GROUP BY fs.feedsheet,fs.ingre,fs.posnr " +
                    "ORDER BY fs.feedsheet ASC ";

            Cursor c = sqLiteDatabase.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    RealisasiDetailUpload realisasiDetail = new RealisasiDetailUpload();
                    realisasiDetail.setFEEDSHT(c.getString(0));
                    realisasiDetail.setPOSNR(c.getString(1));
                    realisasiDetail.setOPRID(c.getString(2));
                    realisasiDetail.setDVRID(c.getString(3));
                    realisasiDetail.setINGRE(c.getString(4));
                    realisasiDetail.setQTYPLN(c.getString(5));
                    realisasiDetail.setTIMBANG1(c.getString(6));
                    realisasiDetail.setQTYRLS(c.getString(7));
                    realisasiDetail.setQTYCUM(c.getString(8));
                    realisasiDetail.setDATE(c.getString(9));
                    realisasiDetailArrayList.add(realisasiDetail);
                } while (c.moveToNext());
            }
            // On an exception the cursor is left as is and the partly filled shared list is
            // returned after logging.
            c.close();
        } catch (Exception e) {
            Log.e("feedsheet_list",""+e);
        }
        return realisasiDetailArrayList;
    }

    /**
     * Same join and grouping as getAllRealisasiDetail, restricted to one feedsheet through the
     * header's FEEDSHT. It clears and refills the same shared list, so results from the two
     * methods cannot be held at the same time.
     */
    public ArrayList<RealisasiDetailUpload> getAllRealisasiDetailParamFeedsheet(String feedsheet) {
        try {
            // Obtain the writable database instance
            realisasiDetailArrayList.clear();
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT fs.feedsheet,fs.posnr,rh.OPRID_SUPP,rh.DVRID,rd.INGRE,rd.QTYPLN,rd.TIMBANG1,rd.QTYRLS,rd.QTYCUM,rd.DATEUPD" +
                    " FROM realisasi_detail rd" +
                    " JOIN realisasi_header rh ON rd.FEEDSHT=rh.FEEDSHT" +
                    " JOIN feedsheet fs ON fs.feedsheet=rd.FEEDSHT AND fs.ingre=rd.INGRE" +
                    " WHERE rh.FEEDSHT=?" +
                    " GROUP BY fs.feedsheet,fs.ingre,fs.posnr " +
                    "ORDER BY fs.feedsheet ASC ";

            Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(feedsheet)});
            if (c.moveToFirst()) {
                do {
                    RealisasiDetailUpload realisasiDetail = new RealisasiDetailUpload();
                    realisasiDetail.setFEEDSHT(c.getString(0));
                    realisasiDetail.setPOSNR(c.getString(1));
                    realisasiDetail.setOPRID(c.getString(2));
                    realisasiDetail.setDVRID(c.getString(3));
                    realisasiDetail.setINGRE(c.getString(4));
                    realisasiDetail.setQTYPLN(c.getString(5));
                    realisasiDetail.setTIMBANG1(c.getString(6));
                    realisasiDetail.setQTYRLS(c.getString(7));
                    realisasiDetail.setQTYCUM(c.getString(8));
                    realisasiDetail.setDATE(c.getString(9));
                    realisasiDetailArrayList.add(realisasiDetail);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("feedsheet_list",""+e);
        }
        return realisasiDetailArrayList;
    }

    /**
     * Returns the feedsheet's detail rows joined to their feedsheet line, ordered by posnr as
     * text, so "10" sorts before "2". A detail row whose feedsheet line was loaded more than once
     * appears once per copy, and rows without a matching line are dropped.
     */
    public ArrayList<RealisasiDetail> getRealisasiDetailFilter(String feedsheet) {
        ArrayList<RealisasiDetail> detail = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT rd.*,fs.maktx FROM " + TABLE_REALISASI_DETAIL + " rd JOIN feedsheet fs ON rd.FEEDSHT=fs.feedsheet AND rd.INGRE=fs.ingre WHERE rd.FEEDSHT = ? ORDER BY fs.posnr";
        Cursor cursor = db.rawQuery(query, new String[]{feedsheet});
        if (cursor.moveToFirst()) {
            do {
                RealisasiDetail realisasiDetail = new RealisasiDetail();
                realisasiDetail.setFEEDSHT(cursor.getString(0));
                realisasiDetail.setINGRE(cursor.getString(1));
                realisasiDetail.setQTYPLN(cursor.getString(2));
                realisasiDetail.setTIMBANG1(cursor.getString(3));
                realisasiDetail.setQTYRLS(cursor.getString(4));
                realisasiDetail.setQTYCUM(cursor.getString(5));
                realisasiDetail.setDATE(cursor.getString(7));
                detail.add(realisasiDetail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return detail;
    }

    /**
     * Clears the local records of a feedsheet that the JSON results describe: its realisasi
     * headers, realisasi details and distribusi_header, then one actual row set per listed
     * jalur_unit, all in one transaction. Plan rows are not touched. An empty array fails at the
     * first getJSONObject, and JSONException is rethrown unchecked with everything rolled back.
     */
    public void deleteSuccess(JSONArray results){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement statement = db.compileStatement(
                    "DELETE FROM " + TABLE_DISTRIBUSI_ACTUAL +
                            " WHERE "
                            + KEY_TABLE_DISTRIBUSI_ACTUAL_FEEDSHT + " = ? "
                            + " AND "
                            + KEY_TABLE_DISTRIBUSI_ACTUAL_JALUR + " = ?"
            );

            // Only the first element's feedsht is used, so every entry is treated as belonging to
            // that feedsheet even if it names another.
            String feedsht = results.getJSONObject(0).getString("feedsht");

            // These three deletes and the jalur deletes below commit together at
            // setTransactionSuccessful, so a failure part-way leaves all four tables untouched.
            db.execSQL("DELETE FROM "+TABLE_REALISASI_HEADER+" WHERE "+KEY_TABLE_REALISASI_HEADER_FEEDSHT+" = ?",new String[]{feedsht});
            db.execSQL("DELETE FROM "+TABLE_REALISASI_DETAIL+" WHERE "+KEY_TABLE_REALISASI_DETAIL_FEEDSHT+" = ?",new String[]{feedsht});
            db.execSQL("DELETE FROM "+TABLE_DISTRIBUSI_HEADER+" WHERE "+KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT+" = ?",new String[]{feedsht});

            for (int i = 0; i < results.length(); i++) {

                String jalur = results.getJSONObject(i).getString("jalur_unit");

                statement.clearBindings();
                statement.bindString(1, feedsht);
                statement.bindString(2, jalur);
                // Removes every actual row of that feedsheet and jalur, not just one.
                statement.executeUpdateDelete();
            }
            statement.close();
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Lists one row per feedsheet, with the completion flags of its distribusi and realisasi
     * headers joined in through LEFT JOIN, so they are null when a header is missing. fs.* fills
     * positions 0 to 10, dh.COMPLT is 11 and rh.COMPLT is 12, so the maktx and qtypln fields
     * returned here carry those two flags.
     */
    public ArrayList<Feedsheet> getAllFeedsheet() {
        try {
            feedsheetArrayList.clear();
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT fs.*,dh.COMPLT,rh.COMPLT" +
                    " FROM feedsheet fs LEFT JOIN realisasi_header rh ON fs.feedsheet=rh.FEEDSHT" +
                    " LEFT JOIN distribusi_header dh ON fs.feedsheet=dh.feedsheet " +
                    "GROUP BY fs.feedsheet";

            Cursor c = sqLiteDatabase.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    Feedsheet feedsheet = new Feedsheet();
                    feedsheet.setCall_dat(c.getString(0));
                    feedsheet.setFeedsheet(c.getString(1));
                    feedsheet.setPrdcd(c.getString(2));
                    feedsheet.setIngre(c.getString(3));
                    feedsheet.setMaktx(c.getString(11));
                    feedsheet.setQtypln(c.getString(12));
                    // unit and driver hold the truck and operator that addFeedsheet stored in
                    // them.
                    feedsheet.setUnit(c.getString(6));
                    feedsheet.setDriver(c.getString(7));
                    feedsheetArrayList.add(feedsheet);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("feedsheet_list",""+e);
        }
        return feedsheetArrayList;
    }

    /**
     * Returns every line of one feedsheet, ordered by posnr as a number: CAST makes "2" sort
     * before "10", and text that does not start with a number casts to 0 and sorts first. Shares
     * feedsheetArrayList with the other feedsheet getters.
     */
    public ArrayList<Feedsheet> getAllFeedsheetParam(String param) {
        try {
            feedsheetArrayList.clear();
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT * FROM feedsheet " +
                    "WHERE feedsheet=? " +
                    "ORDER BY CAST(posnr AS INTEGER) ASC";

            Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(param)});
            if (c.moveToFirst()) {
                do {
                    Feedsheet feedsheet = new Feedsheet();
                    feedsheet.setCall_dat(c.getString(0));
                    feedsheet.setFeedsheet(c.getString(1));
                    feedsheet.setPrdcd(c.getString(2));
                    feedsheet.setIngre(c.getString(3));
                    feedsheet.setMaktx(c.getString(4));
                    feedsheet.setQtypln(c.getString(5));
                    feedsheet.setUnit(c.getString(6));
                    feedsheet.setDriver(c.getString(7));
                    feedsheetArrayList.add(feedsheet);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("feedsheet_list",""+e);
        }
        return feedsheetArrayList;
    }

    /**
     * COUNT always returns one row, so the result is 0 when the feedsheet has no detail rows.
     */
    public int getRealisasiCount(String feedsheet) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM "+TABLE_REALISASI_DETAIL+" WHERE FEEDSHT=?",
                new String[]{feedsheet}
        );
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * rowid DESC picks the most recently inserted detail row of the feedsheet that still exists;
     * the result is null when there is none. Positions 0 to 6 follow the realisasi_detail create
     * order.
     */
    public RealisasiDetail getLastRealisasi(String feedsheet) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM "+TABLE_REALISASI_DETAIL+" WHERE FEEDSHT=? ORDER BY rowid DESC LIMIT 1",
                new String[]{feedsheet}
        );
        RealisasiDetail lastRealisasi = null;
        if (cursor.moveToFirst()) {
            lastRealisasi = new RealisasiDetail();
            lastRealisasi.setFEEDSHT(cursor.getString(0));
            lastRealisasi.setINGRE(cursor.getString(1));
            lastRealisasi.setQTYPLN(cursor.getString(2));
            lastRealisasi.setTIMBANG1(cursor.getString(3));
            lastRealisasi.setQTYRLS(cursor.getString(4));
            lastRealisasi.setQTYCUM(cursor.getString(5));
            lastRealisasi.setDATE(cursor.getString(6));
        }
        cursor.close();
        return lastRealisasi;
    }

    /**
     * The join to distribusi_plan only requires at least one plan row for the feedsheet, and GROUP
     * BY keeps a single line row. The result is therefore empty or holds one element, and index 9
     * puts plnarea into the maktx field.
     */
    public ArrayList<Feedsheet> getAllFeedsheetDistribusi(String feedsheet) {
        try {
            feedsheetArrayList.clear();
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            // feedsheet in WHERE and GROUP BY resolves to the feedsheet table's column, since
            // distribusi_plan names its column FEEDSHT.
            String query = "SELECT feedsheet.* FROM feedsheet JOIN distribusi_plan ON feedsheet.feedsheet=distribusi_plan.FEEDSHT WHERE feedsheet=? GROUP BY feedsheet";

            Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(feedsheet)});
            if (c.moveToFirst()) {
                do {
                    Feedsheet feedsheets = new Feedsheet();
                    feedsheets.setCall_dat(c.getString(0));
                    feedsheets.setFeedsheet(c.getString(1));
                    feedsheets.setPrdcd(c.getString(2));
                    feedsheets.setIngre(c.getString(3));
                    feedsheets.setMaktx(c.getString(9));
                    feedsheets.setQtypln(c.getString(5));
                    feedsheets.setUnit(c.getString(6));
                    feedsheets.setDriver(c.getString(7));
                    feedsheetArrayList.add(feedsheets);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("feedsheet_list",""+e);
        }
        return feedsheetArrayList;
    }
    /**
     * Returns every plan row of one feedsheet and jalur, one per pen, reading columns by their
     * create-order positions. Shares distribusiPlanArrayList and logs errors instead of throwing.
     */
    public ArrayList<DistribusiPlan> getDistribusiPlanPerJalur(String feedsheet,String jalur){
        try {
            distribusiPlanArrayList.clear();

            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT * FROM distribusi_plan WHERE FEEDSHT=? AND JALUR=?";
            Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(feedsheet), String.valueOf(jalur)});
            if (c.moveToFirst()) {
                do {
                    DistribusiPlan distribusiPlan = new DistribusiPlan();
                    distribusiPlan.setID(c.getInt(0));
                    distribusiPlan.setFEEDSHT(c.getString(1));
                    distribusiPlan.setPLNAREA(c.getString(2));
                    distribusiPlan.setRATION(c.getString(3));
                    distribusiPlan.setJALUR(c.getString(4));
                    distribusiPlan.setPEN(c.getString(5));
                    distribusiPlan.setQTY_PLN(c.getString(6));
                    distribusiPlan.setSATUS(c.getString(7));
                    distribusiPlanArrayList.add(distribusiPlan);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("distribusi_plan_list ",""+e);
        }
        return distribusiPlanArrayList;
    }

    /**
     * Joins actual rows to plan rows by feedsheet and jalur, so an actual row repeats once per pen
     * of its jalur; for example, jalur A with pens 1 and 2 and one actual row gives two results.
     * PEN is column 0 and da.* starts at 1, so the FEEDSHT field here receives the PEN value and
     * DIFF is read from 10.
     */
    public ArrayList<DistribusiActual> getDistribusiActual(String feedsheet){
        try {
            distribusiActualArrayList.clear();
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT PEN,da.* FROM distribusi_actual da "
                    +"JOIN distribusi_plan dp ON da.FEEDSHT=dp.FEEDSHT AND da.JALUR=dp.JALUR "
                    +"WHERE da.FEEDSHT=?";
            Log.d(TAG,"getDistribusiActual: "+query);
            Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(feedsheet)});
            if (c.moveToFirst()) {
                do {
                    DistribusiActual actual = new DistribusiActual();
                    actual.setID(c.getInt(1));
                    actual.setFEEDSHT(c.getString(0));
                    actual.setJALUR(c.getString(3));
                    actual.setQTYPLN(c.getString(4));
                    actual.setMIDPLN(c.getString(5));
                    actual.setACTUAL(c.getString(6));
                    actual.setDROPBEF(c.getString(7));
                    actual.setDIFF(c.getString(10));
                    distribusiActualArrayList.add(actual);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("distribusi_plan_list ",""+e);
        }
        return distribusiActualArrayList;
    }

    /**
     * Returns the feedsheet's distribusi_header only when complt is '1', so at most one element.
     * Position 4, complt itself, is skipped, and the rest follow the create order.
     */
    public ArrayList<UploadHeader> getDistribusiHeaderUpload(String feedsheet){
        try {
            uploadHeaderArrayList.clear();
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT * FROM " + TABLE_DISTRIBUSI_HEADER + " WHERE complt='1' AND "+ KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT+"=?";
            Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(feedsheet)});
            if (c.moveToFirst()) {
                do {
                    UploadHeader uploadHeader = new UploadHeader();
                    uploadHeader.setFeedsht(c.getString(0));
                    uploadHeader.setOprid(c.getString(1));
                    uploadHeader.setTrckno(c.getString(2));
                    uploadHeader.setDateupd(c.getString(3));
                    uploadHeader.setUnloaddat(c.getString(5));
                    uploadHeader.setBeratawal(c.getString(6));
                    uploadHeader.setQtysap(c.getString(7));
                    uploadHeader.setQtytmr(c.getString(8));
                    uploadHeaderArrayList.add(uploadHeader);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("distribusi_header_list ",""+e);
        }
        return uploadHeaderArrayList;
    }

    /**
     * Builds upload rows from actual rows marked STATUS '1', adding PLNAREA, RATION and PEN from
     * the plan and call_dat and prdcd from the feedsheet lines. Grouping by feedsheet and jalur
     * leaves one row per jalur even when the joins produce several, and plan values come from
     * whichever row SQLite picks. Without feedsheet lines, the LEFT JOIN leaves call_dat and prdcd
     * null.
     */
    public ArrayList<UploadDetail> getDistribusiActualUpload(String feedsht){
        try {
            uploadActualArrayList.clear();
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String query = "SELECT " +
                    "dp.PLNAREA,fs.call_dat,da.FEEDSHT,fs.prdcd,dp.RATION,da.JALUR,dp.PEN,da.QTY_PLN,da.MIDPLN,da.DROPBEF,da.ACTUAL,da.UNLOADDAT,da.DIFF " +
                    "FROM distribusi_actual da " +
                    "JOIN distribusi_plan dp ON da.FEEDSHT=dp.FEEDSHT and da.JALUR=dp.JALUR " +
                    "LEFT JOIN feedsheet fs ON da.FEEDSHT=fs.feedsheet " +
                    "WHERE da.STATUS='1' AND da.FEEDSHT=? " +
                    "GROUP BY fs.feedsheet, da.JALUR";
            Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(feedsht)});
            if (c.moveToFirst()) {
                do {
                    UploadDetail uploadDetail = new UploadDetail();
                        uploadDetail.setPlnarea(c.getString(0));
                        uploadDetail.setCaldt(c.getString(1));
                        uploadDetail.setFeedsht(c.getString(2));
                        uploadDetail.setPrdcd(c.getString(3));
                        // The Prdxf0 field is always sent as an empty string.
                        uploadDetail.setPrdxf0("");
                        uploadDetail.setRation(c.getString(4));
                        uploadDetail.setJalur(c.getString(5));
                        uploadDetail.setPen(c.getString(6));
                        uploadDetail.setQtypln(c.getString(7));
                        uploadDetail.setMidload(c.getString(8));
                        // DROPBEF is sent as qtyload, ACTUAL as actual, MIDPLN as midload and
                        // UNLOADDAT as unload.
                        uploadDetail.setQtyload(c.getString(9));
                        uploadDetail.setActual(c.getString(10));
                        uploadDetail.setUnload(c.getString(11));
                        uploadDetail.setDiff(c.getString(12));
                        uploadActualArrayList.add(uploadDetail);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("distribusi_actual_list ",""+e);
        }
        return uploadActualArrayList;
    }

    /**
     * Removes a feedsheet's actual rows and its distribusi_header together, leaving plan and
     * realisasi tables as they are. It returns true whenever the transaction commits, even when
     * nothing matched, and false after logging any error.
     */
    public boolean deleteDistribusiByFeedsheet(String feedsheet) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            int deletedActual = db.delete(TABLE_DISTRIBUSI_ACTUAL,
                    KEY_TABLE_DISTRIBUSI_ACTUAL_FEEDSHT + " = ?",
                    new String[]{feedsheet});

            int deletedHeader = db.delete(TABLE_DISTRIBUSI_HEADER,
                    KEY_TABLE_DISTRIBUSI_HEADER_FEEDSHT + " = ?",
                    new String[]{feedsheet});

            // Marking success before the log call means a commit happens in finally even though
            // the return comes first.
            db.setTransactionSuccessful();
            Log.d("DELETE_DISTRIBUSI", "FEEDSHT : " + feedsheet
                    + " | Actual deleted : " + deletedActual
                    + " | Header deleted : " + deletedHeader);
            return true;
        } catch (Exception e) {
            Log.e("DELETE_DISTRIBUSI", Log.getStackTraceString(e));
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Counts feedsheet line rows, not distinct feedsheets; a feedsheet with 12 lines adds 12.
     */
    public int getCountProducts() {
        String countQuery = "SELECT  count(*) FROM " + TABLE_FEEDSHEET;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }
    /**
     * SUM converts the TEXT QTY_PLN values to numbers, treating non-numeric text as 0, and getInt
     * truncates the total. For example, "10.5" and "4" give 14.5, returned as 14. With no plan
     * rows SUM is NULL and getInt returns 0.
     */
    public int getSumSAP(String feedsht) {
        String countQuery = "SELECT SUM(QTY_PLN) as qty_SAP FROM " + TABLE_DISTRIBUSI_PLAN + " WHERE " + KEY_TABLE_DISTRIBUSI_PLAN_FEEDSHT + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(feedsht)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * max works on the TEXT feedsheet values, so the comparison is character by character ("999"
     * beats "1000"), and getInt converts the winning text to an integer; an empty table gives NULL
     * and 0.
     */
    public int getMaxProducts() {
        String maxQuery = "SELECT max(feedsheet) FROM " + TABLE_FEEDSHEET;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(maxQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }
    /**
     * COUNT always yields one row, so jml is set and the parse succeeds; the result is the number
     * of actual rows already marked with STATUS '1'.
     */
    public int checkDistribusiActualData() {
        String query = "SELECT COUNT(*) as jml FROM " + TABLE_DISTRIBUSI_ACTUAL+" WHERE STATUS='1'";
        String jml = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor  = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
        } finally {
            if (cursor != null) { cursor.close(); }
        }

        return Integer.parseInt(jml);
    }

    /**
     * Counts realisasi header rows at COMPLT '1'; rows moved to "1S" by updateCompltTo2 are
     * excluded.
     */
    public int checkTMRActualData() {
        String query = "SELECT COUNT(*) as jml FROM realisasi_header WHERE COMPLT='1'";
        String jml = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor  = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
        } finally {
            if (cursor != null) { cursor.close(); }
        }

        return Integer.parseInt(jml);
    }

    /**
     * Counts plan rows whose SATUS is still '0', the value updateStatusJalur replaces with 1.
     */
    public int checkDistribusiplanData() {
        String query = "SELECT COUNT(*) as jml FROM " + TABLE_DISTRIBUSI_PLAN+" WHERE SATUS='0'";
        String jml = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor  = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
        } finally {
            if (cursor != null) { cursor.close(); }
        }

        return Integer.parseInt(jml);
    }

    /**
     * Counts distribusi_header rows that updateDistribusiHeader has marked complete.
     */
    public int checkDistribusiHeaderData() {
        String query = "SELECT COUNT(*) as jml FROM " + TABLE_DISTRIBUSI_HEADER+" WHERE complt='1'";
        String jml = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor  = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
        } finally {
            if (cursor != null) { cursor.close(); }
        }

        return Integer.parseInt(jml);
    }

    /**
     * Counts every actual row of the feedsheet whatever its STATUS, so 0 means no jalur has been
     * recorded yet.
     */
    public int checkDistribusiResume(String feedsht) {
        String query = "SELECT COUNT(*) as jml FROM " + TABLE_DISTRIBUSI_ACTUAL+" WHERE FEEDSHT=?";
        String jml = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor  = db.rawQuery(query, new String[]{feedsht} );

            if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
        } finally {
            if (cursor != null) { cursor.close(); }
        }

        return Integer.parseInt(jml);
    }

    /**
     * Adds DROPBEF and ACTUAL of the feedsheet's lowest-ID actual row, which is normally the first
     * one inserted; for example, "20" and "35" give 55. With no actual rows the cursor is empty,
     * jml stays null and parseInt throws NumberFormatException, as it also does when the sum has a
     * fraction.
     */
    public int checkFeedshtEnzim(String feedsht) {
        String query = "SELECT DROPBEF+ACTUAL AS FEDENZIM FROM " + TABLE_DISTRIBUSI_ACTUAL+" WHERE ID IN"+"(SELECT min(ID) FROM " + TABLE_DISTRIBUSI_ACTUAL+" WHERE FEEDSHT=?"+")";
        String jml = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor  = db.rawQuery(query, new String[]{feedsht} );

            if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
        } finally {
            if (cursor != null) { cursor.close(); }
        }

        return Integer.parseInt(jml);
    }

    /**
     * Returns DROPBEF of the feedsheet's highest-ID actual row, normally the latest one inserted.
     * No rows, or a value that is not a whole number, make parseInt throw.
     */
    public int checkCumBefore(String feedsht) {
        // Select Query
        String query = "SELECT DROPBEF FROM " + TABLE_DISTRIBUSI_ACTUAL+" WHERE ID IN"+" (SELECT max(ID) FROM " + TABLE_DISTRIBUSI_ACTUAL+" WHERE FEEDSHT=?"+")";
        String jml = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
        cursor  = db.rawQuery(query, new String[]{feedsht} );

        if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
    } finally {
        if (cursor != null) { cursor.close(); }
    }

        return Integer.parseInt(jml);
    }

    /**
     * MAX compares QTYCUM as text, so "90" beats "100"; the result is null when the feedsheet has
     * no detail rows, because MAX returns a single NULL row.
     */
    public String checkLastCumMixing(String feedsheet) {
        SQLiteDatabase db = this.getReadableDatabase();
        String jml = null;
        Cursor cursor = null;
        try{
            cursor  = db.rawQuery(
                    "SELECT MAX(QTYCUM) FROM "+TABLE_REALISASI_DETAIL+" WHERE FEEDSHT=?",
                    new String[]{feedsheet}
            );

            if (cursor != null && cursor.moveToFirst()) { jml = cursor.getString(0); }
        } finally {
            if (cursor != null) { cursor.close(); }
        }

        return jml;
    }

    /**
     * getReadableDatabase normally returns the same writable connection, which is what lets this
     * delete, and the deletes below, run through it. Empties the feedsheet table, exactly as
     * deleteFeedsheet does.
     */
    public void deleteTableProduct(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM "+TABLE_FEEDSHEET);
    }

    /**
     * Empties realisasi_detail for all feedsheets at once, outside any explicit transaction.
     */
    public void deleteRealisasiDetail(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM "+TABLE_REALISASI_DETAIL);
    }

    /**
     * The no-argument overload deletes every header row, whereas deleteRealisasiHeader(String)
     * removes one feedsheet's rows and reports the count.
     */
    public void deleteRealisasiHeader(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM "+TABLE_REALISASI_HEADER);
    }

    public void deleteFeedsheet(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM "+TABLE_FEEDSHEET);
    }

    /**
     * Clears all plan rows, and with them every SATUS flag that updateStatusJalur set.
     */
    public void deleteDistribusiPlan(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM "+TABLE_DISTRIBUSI_PLAN);
    }

    /**
     * Deletes the single distribusi_header row of a feedsheet; String.valueOf sends a null
     * argument as the text "null".
     */
    public void deletedistribusiHeaderSuccess(String feedsheet){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM "+TABLE_DISTRIBUSI_HEADER+" WHERE feedsheet = ?", new Object[]{String.valueOf(feedsheet)});
    }

    /**
     * Counts header rows rather than testing for existence, so a result above 1 shows that
     * addRealisasiHeader ran more than once for the feedsheet.
     */
    public int checkRealisasiHeader(String feedsht) {
        String query = "SELECT count(*) FROM " + TABLE_REALISASI_HEADER + " WHERE FEEDSHT=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(feedsht)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Runs any SQL text against the writable database and returns a printable result. Text that
     * starts with "select", after trimming and ignoring case, returns tab-separated column names,
     * a dashed rule and one line per row; anything else goes to execSQL. Errors come back as text
     * starting with "ERROR : " and are never thrown.
     */
    public String ExecuteQuery(String query) {
        SQLiteDatabase db = this.getWritableDatabase();
        StringBuilder result = new StringBuilder();
        try {
            // Check if the query is a SELECT query
            if (query.trim().toLowerCase().startsWith("select")) {
                Cursor cursor = db.rawQuery(query, null);
                // Names come from the query itself, so aliases and expressions appear exactly as
                // SQLite labels them.
                String[] columnNames = cursor.getColumnNames();
                // Append column names
                for (String columnName : columnNames) {
                    result.append(columnName).append("\t");
                }
                result.append("\n");
                // Append header line
                result.append("--------------------\n");
                // Append data
                while (cursor.moveToNext()) {
                    for (String columnName : columnNames) {
                        // getColumnIndex returns the first column with a given name, so when a
                        // join returns two columns with the same name, both positions print the
                        // first one's value; a NULL prints as the word null.
                        result.append(cursor.getString(cursor.getColumnIndex(columnName))).append("\t");
                    }
                    result.append("\n");
                }
                cursor.close();
            } else {
                // Execute non-SELECT queries
                db.execSQL(query);
                // execSQL returns no row count, so this fixed message is all a non-SELECT
                // statement produces.
                result.append("Query executed successfully");
            }
        } catch (Exception e) {
            result.append("ERROR : " + e.getMessage());
        }
        return result.toString();
    }
}

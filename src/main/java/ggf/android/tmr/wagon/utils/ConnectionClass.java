/*
 * Opens a JDBC connection to a SQL Server database through the jTDS driver, given only the host.
 * The port, database name and credentials come from fields. Failures are logged and turned into a
 * null return instead of an exception, so every caller must check the result for null.
 */
package ggf.android.tmr.wagon.utils;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionClass {
    String classs = "net.sourceforge.jtds.jdbc.Driver";
    String db = "db_tmr";
    String un = "appuser";
    String password = "CHANGE_ME";

    public Connection CONN(String ip) {

        // Permits all operations on the current thread, so StrictMode does not block the network
        // call even if this runs on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Connection conn = null;
        String ConnURL;
        try {
            Class.forName(classs);
            // The port is fixed at 1433, and ip is inserted as is, so it must be a bare host with
            // no scheme or port.
            ConnURL = "jdbc:jtds:sqlserver://" + ip + ":1433" + ";"
                    + "databaseName=" + db + ";user=" + un + ";password="
                    + password + ";";
            conn = DriverManager.getConnection(ConnURL);
        } catch (SQLException se) {
            Log.e("SQL Error: ", se.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e("Class Not Found:", e.getMessage());
        } catch (Exception e) {
            Log.e("General Error:", e.getMessage());
        }
        // Returns null whenever any step above threw; the cause is only written to the log.
        return conn;
    }
}

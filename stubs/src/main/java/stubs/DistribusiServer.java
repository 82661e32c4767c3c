/*
 * Stand-in for the distribution web API (it can't be had here): HTTPS with a self-signed certificate,
 * answering what the app calls from the shared H2 store. HEAD / answers 200; POST api/getDataDistribusi
 * gives the plan rows of the feed sheets called in a date window; POST api/insertHeaderN and
 * api/insertDetail store the uploaded distribution. A body that isn't the JSON expected gets 400, a
 * header already held 409.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DistribusiServer {

    static final String[] PLAN = {"FEEDSHT", "PLNAREA", "RATION", "JALUR_UNIT", "PEN", "QTYPLN", "STATUS"};
    static final String[] HEADER = {"FEEDSHT", "OPRID_DVR", "TRCKNO", "DATEUPD", "COMPLT", "UNLOADDAT", "BERAT_AWAL",
            "QTYSAP", "QTYTMR"};
    static final String[] DETAIL = {"PLNAREA", "CALDT", "FEEDSHT", "PRDCD", "PRDXF0", "RATION", "JALUR_UNIT", "PEN",
            "QTYPLN", "QTY_MID_LOAD", "QTYLOAD", "ACTUAL_LOAD", "UNLOADDAT", "DIFFERENCE"};

    private final String jdbcUrl;

    public DistribusiServer(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public void start(int port, String keyStorePath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status;
        String answer;
        if (method.equals("HEAD") || (method.equals("GET") && path.equals("/"))) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try (Connection db = DriverManager.getConnection(jdbcUrl)) {
            if (method.equals("POST") && path.equals("/api/getDataDistribusi")) {
                answer = plan(db, new JSONObject(body)).toString();
            } else if (method.equals("POST") && path.equals("/api/insertHeaderN")) {
                insert(db, "distribusi_header", HEADER, new JSONArray().put(new JSONObject(body)));
                answer = "{\"status\":\"success\"}";
            } else if (method.equals("POST") && path.equals("/api/insertDetail")) {
                insert(db, "distribusi_detail", DETAIL, new JSONArray(body));
                answer = "{\"status\":\"success\"}";
            } else {
                reply(exchange, 404, "{\"message\":\"not found\"}");
                return;
            }
            status = 200;
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject().put("message", e.getMessage()).toString();
        } catch (SQLIntegrityConstraintViolationException e) {
            status = 409;
            answer = new JSONObject().put("message", e.getMessage()).toString();
        } catch (SQLException e) {
            status = 500;
            answer = new JSONObject().put("message", e.getMessage()).toString();
        }
        reply(exchange, status, answer);
    }

    /** Plan rows of the feed sheets whose call date (yyyyMMdd) lies between yesterday and today. */
    private JSONArray plan(Connection db, JSONObject window) throws SQLException {
        JSONArray rows = new JSONArray();
        try (PreparedStatement statement = db.prepareStatement("SELECT p.* FROM distribusi_plan p WHERE p.FEEDSHT IN "
                + "(SELECT FEEDSHT FROM feed_sheet WHERE CALDT BETWEEN ? AND ?) ORDER BY p.FEEDSHT, p.JALUR_UNIT")) {
            statement.setString(1, window.getString("yesterday").replace("-", ""));
            statement.setString(2, window.getString("today").replace("-", ""));
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    JSONObject row = new JSONObject();
                    for (String column : PLAN) {
                        row.put(column, rs.getString(column));
                    }
                    rows.put(row);
                }
            }
        }
        return rows;
    }

    /** Stores every object of the array, all or none; each must name its feed sheet. */
    private void insert(Connection db, String table, String[] columns, JSONArray objects) throws SQLException {
        String marks = "?" + ",?".repeat(columns.length - 1);
        db.setAutoCommit(false);
        try (PreparedStatement statement = db.prepareStatement(
                "INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + marks + ")")) {
            if (objects.isEmpty()) {
                throw new JSONException("empty array");
            }
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                object.getString("FEEDSHT");
                for (int c = 0; c < columns.length; c++) {
                    Object value = object.opt(columns[c]);
                    statement.setString(c + 1, value == null ? null : value.toString());
                }
                statement.executeUpdate();
            }
            db.commit();
        } catch (SQLException | JSONException e) {
            db.rollback();
            throw e;
        }
    }

    private void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}

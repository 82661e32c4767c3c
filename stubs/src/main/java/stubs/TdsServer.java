/*
 * Stand-in for the plant's SQL Server (it can't be had here). It speaks the part of TDS 7.1 that the
 * jTDS 1.3.1 driver uses with this app: pre-login, login, SQL batches, the RPC calls behind
 * PreparedStatement (sp_prepare, sp_execute, sp_executesql, sp_unprepare), the statements jTDS sends on
 * its own for a new connection and for transactions, result sets, row counts and errors. The SQL itself
 * goes to H2 in MSSQLServer mode; nothing here parses it.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TdsServer {

    static final int PRELOGIN = 0x12, LOGIN7 = 0x10, SQL_BATCH = 0x01, RPC = 0x03, ATTENTION = 0x06, REPLY = 0x04;
    static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;
    static final int TOKEN_DONE = 0xFD, TOKEN_DONEPROC = 0xFE, TOKEN_DONEINPROC = 0xFF;
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // Latin1_General_CI_AS
    static final Pattern SESSION_LINE = Pattern.compile(
            "SELECT @@MAX_PRECISION|SET [A-Z_ ]+( [A-Z0-9_]+)?|IF @@TRANCOUNT > 0 (COMMIT|ROLLBACK) TRAN",
            Pattern.CASE_INSENSITIVE);
    static final Pattern PARAM_MARKER = Pattern.compile("@P(\\d+)");
    static final int PACKET_SIZE = 4096;

    private final String jdbcUrl, database, user, password;
    private ServerSocket serverSocket;

    public TdsServer(String jdbcUrl, String database, String user, String password) {
        this.jdbcUrl = jdbcUrl;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(new Session(socket), "tds-session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tds-accept");
        acceptor.start();
    }

    /** One client connection, with its own H2 connection and prepared handles. */
    class Session implements Runnable {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private Connection h2;
        private final Map<Integer, String> prepared = new HashMap<>();
        private int nextHandle = 1;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try (Socket s = socket) {
                in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                while (true) {
                    int[] type = new int[1];
                    ByteBuffer msg = readMessage(type);
                    if (msg == null) {
                        return;
                    }
                    Tokens reply = new Tokens();
                    switch (type[0]) {
                        case PRELOGIN:
                            preLogin(reply);
                            break;
                        case LOGIN7:
                            if (!login(msg, reply)) {
                                send(reply);
                                return;
                            }
                            break;
                        case SQL_BATCH:
                            batch(utf16(msg, msg.remaining()), reply);
                            break;
                        case RPC:
                            rpc(msg, reply);
                            break;
                        case ATTENTION:
                            // Messages are handled one at a time, so an attention here only gets
                            // its acknowledgement and cancels nothing, unlike SQL Server, which
                            // stops the running request.
                            reply.done(TOKEN_DONE, DONE_ATTN, 0, 0);
                            break;
                        default:
                            return;
                    }
                    send(reply);
                }
            } catch (IOException e) {
                // client went away
            } finally {
                try {
                    if (h2 != null) {
                        h2.close();
                    }
                } catch (SQLException ignored) {
                }
            }
        }

        private ByteBuffer readMessage(int[] type) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] header = new byte[8];
            while (true) {
                try {
                    in.readFully(header);
                } catch (IOException e) {
                    return null;
                }
                type[0] = header[0] & 0xFF;
                int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                byte[] data = new byte[length - 8];
                in.readFully(data);
                body.write(data);
                if ((header[1] & 0x01) != 0) {
                    return ByteBuffer.wrap(body.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }

        private void send(Tokens reply) throws IOException {
            byte[] data = reply.toByteArray();
            int pos = 0;
            int packetId = 1;
            do {
                int chunk = Math.min(PACKET_SIZE - 8, data.length - pos);
                boolean last = pos + chunk >= data.length;
                int length = chunk + 8;
                out.write(new byte[]{REPLY, (byte) (last ? 1 : 0), (byte) (length >> 8), (byte) length,
                        0, 0, (byte) packetId++, 0});
                out.write(data, pos, chunk);
                pos += chunk;
            } while (pos < data.length);
            out.flush();
        }

        private void preLogin(Tokens reply) {
            // version, then encryption 2 (not supported), terminator
            reply.b(0).beShort(11).beShort(6).b(1).beShort(17).beShort(1).b(0xFF);
            // The client's pre-login options are never read and the answer is always the same,
            // with encryption 2 (not supported), while SQL Server answers according to the
            // client's request and its own settings.
            reply.b(8).b(0).beShort(0).beShort(0).b(2);
        }

        private boolean login(ByteBuffer msg, Tokens reply) {
            String loginUser = field(msg, 40);
            String loginPassword = unscramble(msg, 44);
            String loginDatabase = field(msg, 68);
            if (!user.equals(loginUser) || !password.equals(loginPassword) || !database.equalsIgnoreCase(loginDatabase)) {
                reply.error(18456, 14, "Login failed for user '" + loginUser + "'.");
                reply.done(TOKEN_DONE, DONE_ERROR, 0, 0);
                return false;
            }
            try {
                h2 = DriverManager.getConnection(jdbcUrl);
            } catch (SQLException e) {
                reply.error(4060, 11, "Cannot open database \"" + loginDatabase + "\": " + e.getMessage());
                reply.done(TOKEN_DONE, DONE_ERROR, 0, 0);
                return false;
            }
            reply.envChange(1, database, "master");
            reply.b(0xE3).s(8).b(7).b(5).bytes(COLLATION).b(0);
            // The packet size is fixed whatever size the login asks for, whereas SQL Server takes
            // the size the client requests.
            reply.envChange(4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
            Tokens ack = new Tokens();
            ack.b(1).b(0x07).b(0x01).b(0x00).b(0x00).bVarchar("Microsoft SQL Server").b(8).b(0).b(0).b(0);
            reply.b(0xAD).s(ack.size()).bytes(ack.toByteArray());
            reply.done(TOKEN_DONE, 0, 0, 0);
            return true;
        }

        private String field(ByteBuffer msg, int pointer) {
            int offset = msg.getShort(pointer) & 0xFFFF;
            int length = msg.getShort(pointer + 2) & 0xFFFF;
            ByteBuffer part = msg.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            part.position(offset);
            return utf16(part, length * 2);
        }

        private String unscramble(ByteBuffer msg, int pointer) {
            int offset = msg.getShort(pointer) & 0xFFFF;
            int length = msg.getShort(pointer + 2) & 0xFFFF;
            byte[] bytes = new byte[length * 2];
            for (int i = 0; i < bytes.length; i++) {
                int b = (msg.get(offset + i) & 0xFF) ^ 0xA5;
                bytes[i] = (byte) (((b & 0x0F) << 4) | (b >> 4));
            }
            return new String(bytes, StandardCharsets.UTF_16LE);
        }

        /** A batch of jTDS's own session statements is answered here; any other batch goes to H2. */
        private void batch(String sql, Tokens reply) {
            String[] lines = sql.trim().split("\\r?\\n");
            boolean session = true;
            for (String line : lines) {
                session &= SESSION_LINE.matcher(line.trim()).matches();
            }
            if (!session) {
                execute(sql, new ArrayList<>(), reply, TOKEN_DONE, 0);
                return;
            }
            // Of these session lines, only the implicit-transaction switches, commit and rollback
            // have an effect; other SET lines are acknowledged and ignored, while SQL Server
            // applies them to the session.
            for (int i = 0; i < lines.length; i++) {
                int more = i < lines.length - 1 ? DONE_MORE : 0;
                String line = lines[i].trim().toUpperCase();
                try {
                    if (line.equals("SELECT @@MAX_PRECISION")) {
                        reply.b(0x81).s(1).s(0).s(0).b(0x26).b(1).bVarchar("");
                        reply.b(0xD1).b(1).b(38);
                        reply.done(TOKEN_DONE, DONE_COUNT | more, 0xC1, 1);
                        continue;
                    } else if (line.equals("SET IMPLICIT_TRANSACTIONS ON")) {
                        h2.setAutoCommit(false);
                    } else if (line.equals("SET IMPLICIT_TRANSACTIONS OFF")) {
                        h2.setAutoCommit(true);
                    } else if (line.endsWith("COMMIT TRAN") && !h2.getAutoCommit()) {
                        h2.commit();
                    } else if (line.endsWith("ROLLBACK TRAN") && !h2.getAutoCommit()) {
                        h2.rollback();
                    }
                    reply.done(TOKEN_DONE, more, 0, 0);
                } catch (SQLException e) {
                    reply.error(e.getErrorCode(), 16, e.getMessage());
                    reply.done(TOKEN_DONE, DONE_ERROR | more, 0, 0);
                }
            }
        }

        private void rpc(ByteBuffer msg, Tokens reply) {
            List<Object[]> calls = new ArrayList<>();
            while (msg.hasRemaining()) {
                int nameLength = msg.getShort() & 0xFFFF;
                Object proc = nameLength == 0xFFFF ? (Object) (int) msg.getShort() : utf16(msg, nameLength * 2);
                msg.getShort(); // options
                List<Object> params = new ArrayList<>();
                String error = null;
                while (msg.hasRemaining() && (msg.get(msg.position()) & 0xFF) != 0x80) {
                    int paramName = msg.get() & 0xFF;
                    msg.position(msg.position() + paramName * 2 + 1); // name, status
                    try {
                        params.add(readValue(msg));
                    } catch (IllegalArgumentException e) {
                        error = e.getMessage();
                        msg.position(msg.limit());
                    }
                }
                if (msg.hasRemaining()) {
                    msg.get(); // 0x80 between calls
                }
                calls.add(new Object[]{proc, params, error});
            }
            for (int i = 0; i < calls.size(); i++) {
                call(calls.get(i), reply, i < calls.size() - 1 ? DONE_MORE : 0);
            }
        }

        @SuppressWarnings("unchecked")
        private void call(Object[] call, Tokens reply, int more) {
            Object proc = call[0];
            List<Object> params = (List<Object>) call[1];
            int status = 0;
            if (call[2] != null) {
                // Any parameter type other than INTN, NVARCHAR and NTEXT ends the call with this
                // error in this stub, though SQL Server accepts the other TDS types.
                reply.error(8016, 16, (String) call[2]);
                status = DONE_ERROR;
            } else if (proc.equals(10) || "sp_executesql".equals(proc)) {
                // Parameter names and the definition string in the second parameter are ignored:
                // @Pn takes the n-th value after it, while SQL Server binds values by the names
                // declared in that definition.
                status = execute((String) params.get(0), params.subList(2, params.size()), reply, TOKEN_DONEINPROC, DONE_MORE);
            } else if (proc.equals(11) || "sp_prepare".equals(proc)) {
                String sql = (String) params.get(2);
                try {
                    // sp_prepare here only checks that H2 can prepare the SQL and keeps its text;
                    // the parameter declarations passed with it are ignored, while SQL Server uses
                    // them for the parameter types.
                    h2.prepareStatement(jdbcSql(sql, new ArrayList<>())).close();
                    int handle = nextHandle++;
                    prepared.put(handle, sql);
                    reply.b(0xAC).s(0).bVarchar("@handle").b(1).s(0).s(0).b(0x26).b(4).b(4).i(handle);
                } catch (SQLException e) {
                    reply.error(e.getErrorCode(), 16, e.getMessage());
                    status = DONE_ERROR;
                }
            } else if (proc.equals(12) || "sp_execute".equals(proc)) {
                String sql = prepared.get((Integer) params.get(0));
                if (sql == null) {
                    reply.error(8179, 16, "Could not find prepared statement with handle " + params.get(0) + ".");
                    status = DONE_ERROR;
                } else {
                    status = execute(sql, params.subList(1, params.size()), reply, TOKEN_DONEINPROC, DONE_MORE);
                }
            } else if (proc.equals(15) || "sp_unprepare".equals(proc)) {
                prepared.remove((Integer) params.get(0));
            } else {
                reply.error(2812, 16, "Could not find stored procedure '" + proc + "'.");
                status = DONE_ERROR;
            }
            reply.b(0x79).i(status == 0 ? 0 : -6);
            reply.done(TOKEN_DONEPROC, status | more, 0, 0);
        }

        /** Runs one statement on H2 and writes its result sets, row counts or error; returns the error flag. */
        private int execute(String sql, List<Object> params, Tokens reply, int doneToken, int more) {
            List<Integer> order = new ArrayList<>();
            int start = reply.size();
            try (PreparedStatement statement = h2.prepareStatement(jdbcSql(sql, order))) {
                for (int i = 0; i < order.size(); i++) {
                    statement.setObject(i + 1, params.get(order.get(i)));
                }
                boolean isResult = statement.execute();
                while (true) {
                    if (isResult) {
                        int rows = resultSet(statement.getResultSet(), reply);
                        reply.done(doneToken, DONE_COUNT | DONE_MORE, 0xC1, rows);
                    } else {
                        int count = statement.getUpdateCount();
                        if (count < 0) {
                            break;
                        }
                        reply.done(doneToken, DONE_COUNT | DONE_MORE, 0xC3, count);
                    }
                    isResult = statement.getMoreResults();
                }
                if (reply.lastDone < start) {
                    reply.done(doneToken, 0, 0, 0);
                }
                reply.clearLastMore(more);
                return 0;
            } catch (SQLException e) {
                reply.error(e.getErrorCode(), 16, e.getMessage());
                reply.done(doneToken, DONE_ERROR | more, 0, 0);
                return DONE_ERROR;
            }
        }

        private int resultSet(ResultSet rs, Tokens reply) throws SQLException {
            ResultSetMetaData meta = rs.getMetaData();
            int columns = meta.getColumnCount();
            int[] kinds = new int[columns + 1];
            reply.b(0x81).s(columns);
            for (int c = 1; c <= columns; c++) {
                int type = meta.getColumnType(c);
                // Only integer columns keep a numeric type; every other column, such as decimal,
                // date or bit, goes out as NVARCHAR text taken from getString, unlike SQL Server,
                // which sends each column in its own type.
                kinds[c] = type == Types.BIGINT ? 8 : (type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT) ? 4 : 0;
                reply.s(0).s(1);
                if (kinds[c] > 0) {
                    reply.b(0x26).b(kinds[c]);
                } else {
                    reply.b(0xE7).s(8000).bytes(COLLATION);
                }
                reply.bVarchar(meta.getColumnLabel(c));
            }
            int rows = 0;
            while (rs.next()) {
                reply.b(0xD1);
                for (int c = 1; c <= columns; c++) {
                    if (kinds[c] > 0) {
                        long value = rs.getLong(c);
                        if (rs.wasNull()) {
                            reply.b(0);
                        } else if (kinds[c] == 8) {
                            reply.b(8).l(value);
                        } else {
                            reply.b(4).i((int) value);
                        }
                    } else {
                        String value = rs.getString(c);
                        if (value == null) {
                            reply.s(0xFFFF);
                        } else {
                            reply.s(value.length() * 2).utf16(value);
                        }
                    }
                }
                rows++;
            }
            rs.close();
            return rows;
        }
    }

    /** jTDS writes parameters as @P0, @P1...; H2 takes ? in their order of appearance. */
    static String jdbcSql(String sql, List<Integer> order) {
        Matcher m = PARAM_MARKER.matcher(sql);
        StringBuilder jdbc = new StringBuilder();
        while (m.find()) {
            order.add(Integer.parseInt(m.group(1)));
            m.appendReplacement(jdbc, "?");
        }
        m.appendTail(jdbc);
        return jdbc.toString();
    }

    static String utf16(ByteBuffer buffer, int bytes) {
        byte[] data = new byte[bytes];
        buffer.get(data);
        return new String(data, StandardCharsets.UTF_16LE);
    }

    /** Reads one RPC parameter value (TYPE_INFO then data) in TDS 7.1 form: the types jTDS sends here. */
    static Object readValue(ByteBuffer msg) {
        int type = msg.get() & 0xFF;
        switch (type) {
            case 0x26: { // INTN
                msg.get();
                int length = msg.get() & 0xFF;
                return length == 0 ? null : length == 4 ? (Object) msg.getInt() : (Object) msg.getLong();
            }
            case 0xE7: { // NVARCHAR
                msg.getShort();
                msg.position(msg.position() + 5);
                int length = msg.getShort() & 0xFFFF;
                return length == 0xFFFF ? null : utf16(msg, length);
            }
            case 0x63: { // NTEXT
                msg.getInt();
                msg.position(msg.position() + 5);
                return utf16(msg, msg.getInt());
            }
            default:
                throw new IllegalArgumentException("Parameter type 0x" + Integer.toHexString(type) + " is not supported.");
        }
    }

    /** A reply under construction: TDS tokens in little-endian order. */
    static class Tokens extends ByteArrayOutputStream {
        private int lastDone = -1;

        Tokens b(int v) {
            write(v);
            return this;
        }

        Tokens s(int v) {
            return b(v).b(v >> 8);
        }

        Tokens beShort(int v) {
            return b(v >> 8).b(v);
        }

        Tokens i(int v) {
            return s(v).s(v >> 16);
        }

        Tokens l(long v) {
            return i((int) v).i((int) (v >> 32));
        }

        Tokens bytes(byte[] data) {
            write(data, 0, data.length);
            return this;
        }

        Tokens utf16(String text) {
            return bytes(text.getBytes(StandardCharsets.UTF_16LE));
        }

        Tokens bVarchar(String text) {
            return b(text.length()).utf16(text);
        }

        Tokens envChange(int type, String now, String before) {
            return b(0xE3).s(3 + 2 * (now.length() + before.length())).b(type).bVarchar(now).bVarchar(before);
        }

        Tokens error(int number, int severity, String message) {
            String server = "stubs";
            return b(0xAA).s(4 + 1 + 1 + 2 + message.length() * 2 + 1 + server.length() * 2 + 1 + 2)
                    .i(number == 0 ? 50000 : number).b(1).b(severity)
                    .s(message.length()).utf16(message).bVarchar(server).b(0).s(1);
        }

        Tokens done(int token, int status, int command, int count) {
            lastDone = size();
            return b(token).s(status).s(command).i(count);
        }

        /** The last DONE of a statement carries the caller's "more" flag instead of its own. */
        void clearLastMore(int more) {
            if (lastDone >= 0) {
                buf[lastDone + 1] = (byte) ((buf[lastDone + 1] & ~DONE_MORE) | more);
            }
        }
    }
}

/*
 * Starts the stand-ins for the app's outside servers on this machine: SQL Server (TDS on port 1433)
 * and the distribution web API (HTTPS on port 8443), both over one H2 store made from schema.sql and
 * seed.sql. Argument: the PKCS12 key store holding the HTTPS certificate (password "changeit").
 */
package stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class Main {

    static final String STORE = "jdbc:h2:mem:db_tmr;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    public static void main(String[] args) throws Exception {
        Connection keeper = DriverManager.getConnection(STORE);
        try (Statement statement = keeper.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            statement.execute("RUNSCRIPT FROM 'classpath:/seed.sql'");
        }
        new TdsServer(STORE, "db_tmr", "appuser", "CHANGE_ME").start(1433);
        new DistribusiServer(STORE).start(8443, args[0], "changeit");
        System.out.println("stand-ins ready: sql 1433, distribusi https 8443");
    }
}

/*
 * Stand-in for the SQL Server JDBC driver: no SQL Server runs here, so this driver takes the
 * jdbc:sqlserver:// URLs that the collector builds and hands the work to an H2 database server
 * (org.h2.tools.Server -tcp -ifNotExists) in its SQL Server mode. See SqlServerSession for the
 * T-SQL it takes in H2's place.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

    private static final String PREFIX = "jdbc:sqlserver://";
    private static final int DEFAULT_PORT = 1433;

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * Takes jdbc:sqlserver://server[\instance][:port];key=value;... The instance does not route,
     * as with the real driver when a port is given. Without databaseName the session opens master.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] parts = url.substring(PREFIX.length()).split(";");
        Properties settings = new Properties();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                settings.setProperty(parts[i].substring(0, eq).trim().toLowerCase(), parts[i].substring(eq + 1));
            }
        }
        String server = parts[0];
        int port = DEFAULT_PORT;
        int colon = server.lastIndexOf(':');
        if (colon >= 0) {
            port = Integer.parseInt(server.substring(colon + 1));
            server = server.substring(0, colon);
        }
        int backslash = server.indexOf('\\');
        if (backslash >= 0) {
            server = server.substring(0, backslash);
        }
        Properties login = new Properties();
        if ("true".equalsIgnoreCase(settings.getProperty("integratedsecurity"))) {
            // Integrated security logs in as the operating-system user.
            login.setProperty("user", System.getProperty("user.name"));
            login.setProperty("password", "");
        } else {
            login.setProperty("user", settings.getProperty("user", ""));
            login.setProperty("password", settings.getProperty("password", ""));
        }
        return SqlServerSession.open("jdbc:h2:tcp://" + server + ":" + port + "/", settings.getProperty("databasename", "master"), login);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

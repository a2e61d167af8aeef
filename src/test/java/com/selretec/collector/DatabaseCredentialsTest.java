/*
 * Checks the JDBC URLs built by the SqlCredentials and WindowsAuthenticationCredentials builders,
 * with and without instance, port and database name.
 */
package com.selretec.collector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatabaseCredentialsTest
{
    @Test
    public void connectionStringsCarryInstancePortAndLogin()
    {
        // A blank instance and port 0 are both left out, so the URL holds only the host and the
        // login.
        DatabaseCredentials sql = new SqlCredentials.Builder("sa", "pw", "db01").withSqlInstance(" ").withPort(0).Build();
        assertEquals("jdbc:sqlserver://db01;user=sa;password=pw;", sql.connectionString());
        // With both set, the URL reads host\instance:port, and databaseName comes before the
        // login.
        sql = new SqlCredentials.Builder("sa", "pw", "db01").withSqlInstance("SQLEXPRESS").withPort(1433).Build();
        assertEquals("jdbc:sqlserver://db01\\SQLEXPRESS:1433;databaseName=Reports;user=sa;password=pw;",
                sql.connectionStringToDatabaseName("Reports"));

        // Windows authentication puts integratedSecurity=true where a SQL login would put user and
        // password.
        DatabaseCredentials windows = new WindowsAuthenticationCredentials.Builder("db01").withSqlInstance("SQLEXPRESS").Build();
        assertEquals("jdbc:sqlserver://db01\\SQLEXPRESS;integratedSecurity=true;", windows.connectionString());
        windows = new WindowsAuthenticationCredentials.Builder("db01").withPort(1500).Build();
        assertEquals("jdbc:sqlserver://db01:1500;databaseName=Reports;integratedSecurity=true;",
                windows.connectionStringToDatabaseName("Reports"));
    }
}

/*
 * Stand-in for the SQL Server JDBC driver's exception: it carries the SQLState and error number
 * that SQL Server gives for the failures that H2 reports under its own codes.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.SQLException;

public class SQLServerException extends SQLException {

    private static final long serialVersionUID = 1L;

    SQLServerException(String reason, String sqlState, int errorCode, Throwable cause) {
        super(reason, sqlState, errorCode, cause);
    }

    static SQLServerException from(SQLException e) {
        if (e instanceof SQLServerException) {
            return (SQLServerException) e;
        }
        switch (e.getErrorCode()) {
            case 90067: // connection broken: the message names the cause, such as java.net.UnknownHostException
                return new SQLServerException(e.getMessage(), "08S01", 0, e);
            case 28000: // wrong user or password
                return new SQLServerException(e.getMessage(), "28000", 18456, e);
            case 90146: // database not found
                return new SQLServerException(e.getMessage(), "S0001", 4060, e);
            case 90096: // not enough rights
                return new SQLServerException(e.getMessage(), "S0001", 262, e);
            default:
                return new SQLServerException(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
        }
    }
}

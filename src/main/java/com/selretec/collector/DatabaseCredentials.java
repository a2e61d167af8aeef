/*
 * Base class for SQL Server connections: subclasses set the server, instance and port and supply
 * the JDBC URLs, while this class loads the driver, opens the connection and logs the instance it
 * reached.
 */
package com.selretec.collector;

import com.selretec.utils.logging.LoggingManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

public abstract class DatabaseCredentials 
{
	protected String serverName;
	protected String sqlInstance;
	protected Integer dbPort;

     private static Log log = LoggingManager.getStaticLogger(DatabaseCredentials.class);
	
	/**
	 * Builds the log label, treating a port of null or 0 as absent. For example, server db1 with
	 * instance SQL1 and port 1433 gives db1\SQL1:1433, and with no port gives db1\SQL1.
	 */
	protected String getInstanceConnectionString()
	{
		if ((sqlInstance == null) && (portIsNull() == true))
		{
			return serverName;
		}
		else
		if ((sqlInstance == null) && (portIsNull() == false))
		{
			return serverName + ":" + dbPort;
		}
		else
		if ((sqlInstance != null) && (portIsNull() == true))
		{
			return serverName + "\\" + sqlInstance;
		}
		else
		if ((sqlInstance != null) && (portIsNull() == false))
		{
			return serverName + "\\" + sqlInstance + ":" + dbPort;
		}
		else
		{
			return null;
		}
	}
	
	protected abstract String connectionStringToDatabaseName(String databaseName);
	protected abstract String connectionString();
	
	public Connection makeConnectionToDatabaseName(String databaseName) throws ClassNotFoundException, SQLException
	{
		// Loads the driver class by name so DriverManager can find it; this throws
		// ClassNotFoundException when the driver is not on the classpath.
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		Connection conn = DriverManager.getConnection(connectionStringToDatabaseName(databaseName));
		log.info("Connected to " + getInstanceConnectionString() + ".");
		return conn;
	}
	
	public Connection makeConnectionToSql() throws ClassNotFoundException, SQLException
	{
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		Connection conn = DriverManager.getConnection(connectionString());
		log.info("Connected to " + getInstanceConnectionString() + ".");
		return conn;
	}
	
	private boolean portIsNull() 
	{
     return ((dbPort == null) || (dbPort == 0));
	}
}

package com.selretec.common.configuration;

/**
 * Settings of the management service that hosts the collector.
 */
public class ManagementServiceConfiguration
{
    /**
     * The system property holding the SQL Server port; unset means the driver's default port.
     */
    public static final String DB_PORT_PROPERTY = "collector.dbPort";

    private final int dbPort;

    public ManagementServiceConfiguration(int dbPort)
    {
        this.dbPort = dbPort;
    }

    public static ManagementServiceConfiguration fromSystemProperties()
    {
        return new ManagementServiceConfiguration(Integer.getInteger(DB_PORT_PROPERTY, 0));
    }

    /**
     * 0 when no port is set, which the database code treats as no port.
     */
    public int getDBPort()
    {
        return dbPort;
    }
}

package com.selretec.collector;

import org.apache.commons.lang.StringUtils;

/**
 * Credentials for a SQL Server login, so the user name and password go into the connection string.
 */
public class SqlCredentials extends DatabaseCredentials
{
    public static class Builder
    {
        private String userName;
        private String password;
        private String serverName;
        private String sqlInstance = null;
        /**
         * Starts at 0, the value ManagementServiceConfiguration returns when its port property is
         * unset.
         */
        private Integer dbPort = 0;
        
        public Builder(String userName, String password, String serverName)
        {
            this.userName = userName;
            this.password = password;
            this.serverName = serverName;
        }
        
        public Builder withSqlInstance(String sqlInstance)
        {
            // A blank instance name counts as no instance.
            if (StringUtils.isBlank(sqlInstance))
            {
                this.sqlInstance = null;
            }
            else
            {
                this.sqlInstance = sqlInstance;
            }
            
            return this;
        }
        
        public Builder withPort(Integer port)
        {
            this.dbPort = port;
            
            return this;
        }
        
        /**
         * Creates credentials for a SQL Server login.
         * A database name is not required.
         * 
         * @return  configured SQL credentials
         */
        public SqlCredentials Build()
        {
            return new SqlCredentials(userName, password, serverName, sqlInstance, dbPort);
        }
    }
    
    private final String userName;
    private final String password;
    
    /**
     * Private, so instances come only from Builder.Build; serverName, sqlInstance and dbPort are
     * fields of DatabaseCredentials, not of this class.
     */
    private SqlCredentials(String userName, String password, String serverName, String sqlInstance, Integer port)
    {
        this.userName = userName;
        this.password = password;
        this.serverName = serverName;
        this.sqlInstance = sqlInstance;
        this.dbPort = port;
    }
    
    @Override
    protected String connectionStringToDatabaseName(String databaseName)
    {
        // For databaseName "Reports", user "sa" and password "pw", the text after the instance
        // part is ";databaseName=Reports;user=sa;password=pw;".
        return "jdbc:sqlserver://"
                + getInstanceConnectionString() + ";"
                + "databaseName=" + databaseName + ";"
                + "user=" + userName + ";"
                + "password=" + password + ";";
    }
    
    @Override
    protected String connectionString()
    {
        // Leaves out databaseName, so the SQLServerDriver in this document opens master.
        return "jdbc:sqlserver://"
                + getInstanceConnectionString() + ";"
                + "user=" + userName + ";"
                + "password=" + password + ";";
    }
}

/*
 * Builds SQL Server connection credentials that use Windows integrated security instead of a user
 * name and password. A Builder collects the server name, an optional instance and a port, and
 * Build hands them to the private constructor, which stores them in fields inherited from
 * DatabaseCredentials. The two overridden methods assemble JDBC URLs from the inherited
 * getInstanceConnectionString plus integratedSecurity=true.
 */
package com.selretec.collector;

import org.apache.commons.lang.StringUtils;

public class WindowsAuthenticationCredentials extends DatabaseCredentials
{
    public static class Builder
    {
        private String serverName;
        private String sqlInstance = null;
        /**
         * Stays 0 when withPort is never called; withPort can also set it to null, which is passed
         * on unchanged.
         */
        private Integer dbPort = 0;
        
        public Builder(String serverName)
        {
            this.serverName = serverName;
        }
        
        public Builder withSqlInstance(String sqlInstance)
        {
            // Blank input such as "" or "  " becomes null, so the instance is stored exactly as if
            // withSqlInstance had not been called.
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
         * Creates credentials for Windows integrated security.
         * A database name is not required.
         * 
         * @return  configured Windows credentials
         */
        public WindowsAuthenticationCredentials Build()
        {
            return new WindowsAuthenticationCredentials(serverName, sqlInstance, dbPort);
        }
    }
    
    private WindowsAuthenticationCredentials(String serverName, String sqlInstance, Integer port)
    {
        this.serverName = serverName;
        this.sqlInstance = sqlInstance;
        this.dbPort = port;
    }
    
    @Override
    protected String connectionStringToDatabaseName(String databaseName)
    {
        return "jdbc:sqlserver://"
                + getInstanceConnectionString() + ";"
                + "databaseName=" + databaseName + ";"
                + "integratedSecurity=true;";
    }
    
    @Override
    protected String connectionString()
    {
        // Same URL without a databaseName property, so the connection opens the login's default
        // database.
        return "jdbc:sqlserver://"
                + getInstanceConnectionString() + ";"
                + "integratedSecurity=true;";
    }
}

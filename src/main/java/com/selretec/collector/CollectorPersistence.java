/*
 * Keeps the collector's configuration and its list of collected servers in memory, loads them from
 * an XML persistence source at startup, and writes them back with the passwords blanked. Passwords
 * live apart from the configuration: the database login in dbCredentials and each server's login
 * in collectedServersCredentials, keyed by unique id. Both go to the credential store under the
 * categories "CollectorDB" and "CollectedServer". loadConfiguration must run before the accessors,
 * since nearly every method dereferences collectorInfo. The package-level add, remove, update and
 * set methods change only memory and report whether anything changed; nothing reaches disk until
 * persistCollectorInfo is called.
 */
package com.selretec.collector;

import com.microsoft.schemas._2003._10.serialization.Duration;
import com.selretec.common.utils.persistence.CredentialStore;
import com.selretec.common.utils.persistence.PersistenceBuilder;
import com.selretec.common.utils.persistence.PersistenceSource;
import com.selretec.utils.logging.LoggingManager;

import java.util.Hashtable;
import java.util.ListIterator;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.datacontract.schemas._2004._07.doubletake.ServiceConnectionParameters;
import org.datacontract.schemas._2004._07.doubletake_common.CollectorConfigurationInfo;
import org.datacontract.schemas._2004._07.doubletake_common.CollectorInfo;
import org.datacontract.schemas._2004._07.doubletake_core.ArrayOfCollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectorDatabaseStatus;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;
import org.datacontract.schemas._2004._07.doubletake_core.CredentialsType;
import org.joda.time.Period;

public class CollectorPersistence 
{
    private static Log log = LoggingManager.getStaticLogger(CollectorPersistence.class);

    public static final String DEFAULT_PERSISTENT_FILENAME = "reportingservice.xml";
    public static final String DEFAULT_PERSISTENT_DIRECTORY = ".\\data";

    /**
     * Source of the serialized CollectorInfoRoot, built once in the constructor for the fixed file
     * name and used for load, persist and unpersist.
     */
    private final PersistenceSource<CollectorInfoRoot> persistenceSource;
    private final CredentialStore credStore;
    /**
     * Null until loadConfiguration runs, then either the loaded data or the defaults. Its
     * passwords are kept blank, except after getCollectedServers has filled them in and before the
     * next persistCredentials.
     */
    private CollectorInfo collectorInfo;
    /**
     * Held apart from collectorInfo. It may be null after unpersistConfiguration, and whichever
     * method next reads it recreates it empty.
     */
    private ServiceConnectionParameters dbCredentials;

    @Inject
    CollectorPersistence(PersistenceBuilder persistenceBuilder, CredentialStore credStore)
    {
        // Only the file name is passed here; the directory is left to the builder.
        persistenceSource = persistenceBuilder.buildSource(DEFAULT_PERSISTENT_FILENAME);
        this.credStore = credStore;
    }

    //Passwords from the 'collectorInfo' containers are cleared before persisting/serializing the collector information
    //to XML file. These passwords need to be extracted and persisted seperately through 'credStore'.
    private Hashtable<String, ServiceConnectionParameters> collectedServersCredentials = new Hashtable<String, ServiceConnectionParameters>();
    /**
     * Blanks the password on the database credentials and on each collected server's credentials,
     * changing the objects inside collectorInfo in place. A null collectorInfo or a null server
     * list ends the method early, but the config info itself must be non-null. Any password not
     * already copied to dbCredentials or collectedServersCredentials is lost here.
     */
    private void clearPasswords(CollectorInfo collectorInfo)
    {
        if (collectorInfo == null)
        {
            return;
        }

        //1. clear password for the database server
        Credentials givenDbCreds = collectorInfo.getCollectorConfigInfo().getDatabaseCredentials();
        if (givenDbCreds != null)
        {
            givenDbCreds.setPassword("");
            collectorInfo.getCollectorConfigInfo().setDatabaseCredentials(givenDbCreds);
        }

        //2.clear password for every collected server from the collection
        ArrayOfCollectedServer collectedServers = collectorInfo.getCollectedServers();
        if (collectedServers == null)
        {
            return;
        }
        ListIterator<CollectedServer> serverIter = collectedServers.getCollectedServer().listIterator();
        while(serverIter.hasNext())
        {
            CollectedServer tmpServer = serverIter.next();
            Credentials tmpServerCreds = tmpServer.getCredentials();
            if (tmpServerCreds != null)
            {
                tmpServerCreds.setPassword("");
                serverIter.set(tmpServer);
            }
        }
    }

    /**
     * Fills dbCredentials and collectedServersCredentials from the credential store before
     * loadConfiguration blanks the passwords. A stored database entry is used only when both its
     * user name and password are non-blank. Otherwise dbCredentials keeps its current value.
     * Servers without a unique id are skipped, and a server with no store entry gets no map entry.
     */
    private void loadCredentials(CollectorInfo collectorInfo)
    {
        //read and load passwords from the credentials storage
        if (collectorInfo != null)
        {
            //0. load password for the database server
            String dbServerName = collectorInfo.getCollectorConfigInfo().getDatabaseServerName();
            if (StringUtils.isBlank(dbServerName) == false)
            {
                ServiceConnectionParameters scp = credStore.find(dbServerName, "CollectorDB");
                if ((scp != null) && (StringUtils.isBlank(scp.getUserName()) == false) &&
                    (StringUtils.isBlank(scp.getPassword()) == false))
                {
                    // Forcing the domain to empty matches getDatabaseCredentials and
                    // setDatabaseCredentials, which also use an empty domain.
                    scp.setDomain("");
                    dbCredentials = scp;
                }
            }
            else
            {
                // With no database server configured, any earlier login is replaced by an empty
                // one.
                dbCredentials = createServiceConnectionParameters(null);
            }

            //1. for every collected server, load it's credentials from the credentials store.
            ArrayOfCollectedServer tmpCollectedServers = collectorInfo.getCollectedServers();
            if (tmpCollectedServers != null)
            {
                ListIterator<CollectedServer> serverIter = tmpCollectedServers.getCollectedServer().listIterator();
                while(serverIter.hasNext())
                {
                    CollectedServer tmpServer = serverIter.next();
                    if ((tmpServer == null) || (StringUtils.isBlank(tmpServer.getUniqueId())))
                    {
                        continue;
                    }

                    ServiceConnectionParameters scp = credStore.find(tmpServer.getUniqueId(), "CollectedServer");
                    if (scp != null)
                    {
                        // Unlike the database entry, a server entry is kept even when its user
                        // name or password is blank.
                        collectedServersCredentials.put(tmpServer.getUniqueId(), scp);
                    }
                }
            }
        }

        // Covers a null collectorInfo and a store entry that failed the checks on first load, so
        // right after loading dbCredentials is non-null.
        if (dbCredentials == null)
        {
            dbCredentials = createServiceConnectionParameters(null);
        }
    }

    /**
     * Writes the in-memory passwords to the credential store and then blanks them in
     * collectorInfo, the step persistCollectorInfo needs before serializing. The database entry is
     * keyed by the database server name and is written only when that name is non-blank. Each
     * listed server that has a unique id and a map entry is written under its id. Map entries
     * whose id is no longer in the server list are not written.
     */
    private void persistCredentials()
    {
        String dbServerName = "";

        //read and persist passwords from the 'collectorInfo' to the credentials storage
        if (collectorInfo != null)
        {
            // Null after unpersistConfiguration; an empty login is stored in that case.
            if (dbCredentials == null)
            {
                dbCredentials = createServiceConnectionParameters(null);
            }

            //0. persist password for the database server
            dbServerName = collectorInfo.getCollectorConfigInfo().getDatabaseServerName();
            if (StringUtils.isBlank(dbServerName) == false)
            {
                credStore.addCredential(collectorInfo.getCollectorConfigInfo().getDatabaseServerName(), dbCredentials, "CollectorDB");
            }
            else
            {
                log.warn("Database server name is blank. Adding credentials to credentials store has been SKIPPED.");
            }

            //1. for every collected server, persist it's credentials to the credentials store.
            ArrayOfCollectedServer tmpCollectedServers = collectorInfo.getCollectedServers();
            if (tmpCollectedServers != null)
            {
                ListIterator<CollectedServer> serverIter = tmpCollectedServers.getCollectedServer().listIterator();
                while(serverIter.hasNext())
                {
                    CollectedServer tmpServer = serverIter.next();
                    if ((tmpServer == null) || (StringUtils.isBlank(tmpServer.getUniqueId())))
                    {
                        continue;
                    }

                    // The map lookup is case-sensitive, while the add, remove and update matching
                    // ignores case.
                    ServiceConnectionParameters tmpScp = collectedServersCredentials.get(tmpServer.getUniqueId());
                    if (tmpScp != null)
                    {
                        credStore.addCredential(tmpServer.getUniqueId(), tmpScp, "CollectedServer");
                    }
                }
            }
        }

        //Now we need to clear passwords that were read from the credentials storage
        clearPasswords(collectorInfo);
    }

    /**
     * Runs once after injection. If the source is null or load returns null, it builds and saves
     * defaults instead. Credentials are read from the store before the loaded passwords are
     * blanked, so right after loading the configuration holds no password from the file.
     */
    @PostConstruct
    public void loadConfiguration() 
    {
        if (persistenceSource != null)
        {
            CollectorInfoRoot configRoot = persistenceSource.load();
            if (configRoot != null)
            {
                CollectorInfo collectorInfo = configRoot.getCollectorInfo();
                loadCredentials(collectorInfo);
                clearPasswords(collectorInfo);
                this.collectorInfo = collectorInfo;
                return;
            }
        }
        createDefaultCollectorInformation();                
    }

    /**
     * Order matters: persistCredentials saves the passwords to the store and blanks them in
     * collectorInfo before the root wrapping it is written, so the XML gets empty passwords. Each
     * call builds a new root around the current collectorInfo.
     */
    public void persistCollectorInfo()
    {
        persistCredentials();

        CollectorInfoRoot collectorInfoRoot = new CollectorInfoRoot();
        collectorInfoRoot.setCollectorInfo(this.collectorInfo);
        persistenceSource.persist(collectorInfoRoot);
    }

    /**
     * Deletes the saved file and the whole credential store and drops the in-memory passwords.
     * collectorInfo stays, so a later persistCollectorInfo writes the configuration again with an
     * empty database login and no server entries.
     */
    public void unpersistConfiguration()
    {
        persistenceSource.unpersist();
        credStore.unpersist();
        collectedServersCredentials.clear();
        dbCredentials = null;
    }

    /**
     * Tries every server in the argument, even after a duplicate or a failure, and returns true
     * when at least one was added. The argument and its list must be non-null.
     */
    boolean addServers(ArrayOfCollectedServer serversToAdd)
    {
        boolean anyServerAdded = false;

        ListIterator<CollectedServer> serverIter = serversToAdd.getCollectedServer().listIterator();
        while(serverIter.hasNext())
        {
            if (addServer(serverIter.next()) == true)
            {
                anyServerAdded = true;
            }
        }

        return anyServerAdded;
    }
    
    /**
     * Tries every server in the argument and returns true when at least one was removed.
     */
    boolean removeServers(ArrayOfCollectedServer serversToRemove)
    {
        boolean anyServerRemoved = false;

        ListIterator<CollectedServer> serverIter = serversToRemove.getCollectedServer().listIterator();
        while(serverIter.hasNext())
        {
            if (removeServer(serverIter.next()) == true)
            {
                anyServerRemoved = true;
            }
        }

        return anyServerRemoved;
    }

    /**
     * Tries every server in the argument and returns true when at least one entry was replaced.
     */
    boolean updateServers(ArrayOfCollectedServer serversToUpdate)
    {
        boolean anyServersUpdated = false;

        ListIterator<CollectedServer> serverIter = serversToUpdate.getCollectedServer().listIterator();
        while(serverIter.hasNext())
        {
            if (updateServer(serverIter.next()) == true)
            {
                anyServersUpdated = true;
            }
        }

        return anyServersUpdated;
    }

    /**
     * Adds the server when no stored entry has the same unique id, compared ignoring case. It
     * returns false for a duplicate or when the list add throws. Any credentials are copied into
     * the map under the id as given, and the Hashtable needs that id to be non-null. Every
     * non-null stored entry needs a non-null id for the comparison. The added object keeps its
     * password inside collectorInfo until the next persistCredentials blanks it.
     */
    boolean addServer(CollectedServer server)
    {
        boolean bAdded = false;
        boolean bFound = false;

        ListIterator<CollectedServer> serverIter = collectorInfo.getCollectedServers().getCollectedServer().listIterator();
        while (serverIter.hasNext())
        {
            CollectedServer tmpServer = serverIter.next();

            if ((tmpServer == null) || (tmpServer.getUniqueId().equalsIgnoreCase(server.getUniqueId()) == false))                
            {
                continue;
            }

            bFound = true;
            break;
        }

        if (bFound == false)
        {
            Credentials tmpCredentials = server.getCredentials();
            if (tmpCredentials != null)
            {
                ServiceConnectionParameters tmpScp = createServiceConnectionParameters(tmpCredentials);
                collectedServersCredentials.put(server.getUniqueId(), tmpScp);
            }

            try
            {
                collectorInfo.getCollectedServers().getCollectedServer().add(server);
                bAdded = true;
                log.info("Server " + Collector.serverInfoAsString(server) + " added to collected servers list.");
            }
            catch (Exception e)
            {
                log.error("Add of server " + Collector.serverInfoAsString(server) + " failed. " + e);
            }
        }
        else
        {
            log.info("Server '" + Collector.serverInfoAsString(server) + "' already being collected. Add skipped.");
        }

        return bAdded;
    }

    /**
     * Removes the first entry whose unique id matches ignoring case, together with its map
     * credentials, then stops. It returns false when nothing matched or the iterator remove threw.
     * The not-found message uses only the server name.
     */
    boolean removeServer(CollectedServer server)
    {
        boolean bRemoved = false;

        boolean bFound = false;

        ListIterator<CollectedServer> serverIter = collectorInfo.getCollectedServers().getCollectedServer().listIterator();
        while (serverIter.hasNext())
        {
            CollectedServer tmpServer = serverIter.next();

            if ((tmpServer == null) || (tmpServer.getUniqueId().equalsIgnoreCase(server.getUniqueId()) == false))                
            {
                continue;
            }

            bFound = true;

            // Keyed by the stored entry's id, which may differ in letter case from the argument's
            // id.
            collectedServersCredentials.remove(tmpServer.getUniqueId());

            try
            {
                serverIter.remove();
                bRemoved = true;
                log.info("Server '" + Collector.serverInfoAsString(server) + "' removed from collected servers list.");
            }
            catch (Exception e)
            {
                log.error("Remove of server " + Collector.serverInfoAsString(server) + " failed. " + e);
            }

            break;
        }

        if (bFound == false)
        {
            log.info("Server '" + server.getName() + "' not being collected. Remove skipped.");
        }

        return bRemoved;
    }

    /**
     * Replaces every entry whose unique id matches ignoring case, because the loop does not break.
     * When the new object carries credentials, the map entry under its id is refreshed. If it
     * carries none, the old map entry is kept and persistCredentials still writes it. Returns true
     * if at least one replacement succeeded.
     */
    boolean updateServer(CollectedServer server)
    {
        boolean bUpdated = false;

        ListIterator<CollectedServer> serverIter = collectorInfo.getCollectedServers().getCollectedServer().listIterator();
        while (serverIter.hasNext())
        {
            CollectedServer tmpServer = serverIter.next();

            if ((tmpServer == null) || (tmpServer.getUniqueId().equalsIgnoreCase(server.getUniqueId()) == false))
            {
                continue;
            }

            Credentials tmpCredentials = server.getCredentials();
            if (tmpCredentials != null)
            {
                ServiceConnectionParameters tmpScp = createServiceConnectionParameters(tmpCredentials);
                collectedServersCredentials.put(server.getUniqueId(), tmpScp);
            }

            try
            {
                serverIter.set(server);
                log.info("Server '" + Collector.serverInfoAsString(server) + "' information updated in Collector.");
                bUpdated = true;                
            }
            catch (Exception e)
            {
                log.error("Update of server " + Collector.serverInfoAsString(server) + " failed. " + e);
            }            
        }

        if (bUpdated == false)
        {
            log.info("Server '" + server.getName() + "' not being collected. Update skipped.");
        }

        return bUpdated;
    }

    /**
     * Returns the live server list, not a copy, after writing the stored logins back into each
     * server that has a unique id, a map entry and a Credentials object. These changes land inside
     * collectorInfo, so the passwords stay there until persistCredentials blanks them again. A
     * server without a Credentials object gets none.
     */
    ArrayOfCollectedServer getCollectedServers()
    {
        ArrayOfCollectedServer returnValue = collectorInfo.getCollectedServers();

        ListIterator<CollectedServer> serverIter = returnValue.getCollectedServer().listIterator();
        while(serverIter.hasNext())
        {
            CollectedServer tmpServer = serverIter.next();
            if ((tmpServer != null) && (StringUtils.isBlank(tmpServer.getUniqueId()) == false))
            {
                ServiceConnectionParameters tmpScp = collectedServersCredentials.get(tmpServer.getUniqueId());
                Credentials tmpCredentials = tmpServer.getCredentials();

                if ((tmpScp != null) && (tmpCredentials != null))
                {
                    tmpCredentials.setUserName(tmpScp.getUserName());
                    tmpCredentials.setPassword(tmpScp.getPassword());
                    tmpCredentials.setDomain(tmpScp.getDomain());

                    tmpServer.setCredentials(tmpCredentials);
                    serverIter.set(tmpServer);
                }
            }
        }

        return returnValue;
    }

    /**
     * Returns the internal object itself, so callers see and change the live configuration without
     * going through the setters.
     */
    CollectorInfo getCollectorInfo()
    {
        return this.collectorInfo;
    }

    /**
     * Builds a separate configuration object from the stored fields so the returned credentials
     * can differ from those in collectorInfo. The credentials come from dbCredentials through
     * getDatabaseCredentials: the user name is kept, the password is blanked and the domain is
     * always empty.
     */
    CollectorConfigurationInfo getConfigurationInfo()
    {
        CollectorConfigurationInfo configInfo = new CollectorConfigurationInfo();

        configInfo.setDatabaseServerName(collectorInfo.getCollectorConfigInfo().getDatabaseServerName());
        configInfo.setDatabaseName(collectorInfo.getCollectorConfigInfo().getDatabaseName());
        configInfo.setDatabaseInstanceName(collectorInfo.getCollectorConfigInfo().getDatabaseInstanceName());
        configInfo.setDatabaseCredentialsType(collectorInfo.getCollectorConfigInfo().getDatabaseCredentialsType());
        configInfo.setCollectionInterval(collectorInfo.getCollectorConfigInfo().getCollectionInterval());
        configInfo.setRetentionInterval(collectorInfo.getCollectorConfigInfo().getRetentionInterval());
        configInfo.setDatabaseStatus(collectorInfo.getCollectorConfigInfo().getDatabaseStatus());
        // Replaced a few lines below by credsToUse.
        configInfo.setDatabaseCredentials(collectorInfo.getCollectorConfigInfo().getDatabaseCredentials());

        //The 'configInfo' will have a password which we pull from the credentials storage.
        //That's the access password needed for the Collector App to get access to the SQL Database and we need to clear it
        //before returning the configuration info to a caller.
        Credentials actualCreds = getDatabaseCredentials();
        Credentials credsToUse = new Credentials();

        credsToUse.setUserName(actualCreds.getUserName());
        credsToUse.setPassword(""); //clearing the password before returning the credentials to a caller.
        credsToUse.setDomain(actualCreds.getDomain());

        configInfo.setDatabaseCredentials(credsToUse);

        return configInfo;
    }

    public CredentialsType getDatabaseCredentialsType()
    {
        return collectorInfo.getCollectorConfigInfo().getDatabaseCredentialsType();
    }

    /**
     * Compares enum values by identity. It stores the new type and returns true only when the type
     * differs.
     */
    boolean setDatabaseCredentialsType(CredentialsType credsType)
    {
        if (collectorInfo.getCollectorConfigInfo().getDatabaseCredentialsType() != credsType)
        {
            collectorInfo.getCollectorConfigInfo().setDatabaseCredentialsType(credsType);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns a fresh copy of the database login, password included, with the domain always empty.
     * When dbCredentials is absent it is first replaced by an empty one, so the result then holds
     * empty strings, not nulls.
     */
    public Credentials getDatabaseCredentials()
    {
        Credentials returnValue = new Credentials();

        //The Collector App uses this password to get access to the database.

        if (dbCredentials == null)
        {
            dbCredentials = createServiceConnectionParameters(null);
        }

        returnValue.setUserName(dbCredentials.getUserName());
        returnValue.setPassword(dbCredentials.getPassword());
        returnValue.setDomain("");

        return returnValue;
    }

    /**
     * Accepts the login only when the user name and password are both non-blank; otherwise nothing
     * changes and false is returned. The full login goes to dbCredentials, and a copy with a blank
     * password goes into the configuration. createServiceConnectionParameters copies the strings
     * first, which is why blanking updatedCreds afterwards leaves the password in dbCredentials.
     * Setting the same login again still returns true.
     */
    boolean setDatabaseCredentials(Credentials creds)
    {
        boolean valueWasChanged = false;        

        if ((creds != null) && (StringUtils.isBlank(creds.getUserName()) == false) &&
            (StringUtils.isBlank(creds.getPassword()) == false))
        {
            valueWasChanged = true;
            Credentials updatedCreds = new Credentials();
            updatedCreds.setUserName(creds.getUserName());
            updatedCreds.setPassword(creds.getPassword());
            updatedCreds.setDomain("");

            dbCredentials = createServiceConnectionParameters(updatedCreds);

            updatedCreds.setPassword("");
            collectorInfo.getCollectorConfigInfo().setDatabaseCredentials(updatedCreds);

            return valueWasChanged;
        }

        return valueWasChanged;
    }

    public String getDatabaseServerName()
    {
        return collectorInfo.getCollectorConfigInfo().getDatabaseServerName();
    }

    /**
     * Compares ignoring case, so a change only in letter case returns false and is not stored. The
     * stored name must be non-null, and a null argument counts as a change.
     */
    boolean setDatabaseServerName(String dbServerName)
    {
        if (collectorInfo.getCollectorConfigInfo().getDatabaseServerName().equalsIgnoreCase(dbServerName) == false)
        {
            collectorInfo.getCollectorConfigInfo().setDatabaseServerName(dbServerName);
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getDatabaseName()
    {
        return collectorInfo.getCollectorConfigInfo().getDatabaseName();
    }

    /**
     * Same rule: the comparison ignores case, the stored name must be non-null, and a null
     * argument is stored.
     */
    boolean setDatabaseName(String dbName)
    {
        if (collectorInfo.getCollectorConfigInfo().getDatabaseName().equalsIgnoreCase(dbName) == false)
        {
            collectorInfo.getCollectorConfigInfo().setDatabaseName(dbName);
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getDatabaseInstanceName()
    {
        return collectorInfo.getCollectorConfigInfo().getDatabaseInstanceName();
    }

    /**
     * Same rule for the instance name: the comparison ignores case and the stored value must be
     * non-null.
     */
    boolean setDatabaseInstanceName(String dbInstanceName)
    {
        if (collectorInfo.getCollectorConfigInfo().getDatabaseInstanceName().equalsIgnoreCase(dbInstanceName) == false)
        {
            collectorInfo.getCollectorConfigInfo().setDatabaseInstanceName(dbInstanceName);
            return true;
        }
        else
        {
            return false;
        }
    }

    public CollectorDatabaseStatus getDatabaseStatus()
    {
        return collectorInfo.getCollectorConfigInfo().getDatabaseStatus();
    }

    /**
     * Compares enum values by identity and returns true only when the status is replaced.
     */
    boolean setDatabaseStatus(CollectorDatabaseStatus dbStatus)
    {
        if (collectorInfo.getCollectorConfigInfo().getDatabaseStatus() != dbStatus)
        {
            collectorInfo.getCollectorConfigInfo().setDatabaseStatus(dbStatus);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Copies the XML duration field by field into a Joda Period: years, months, days, hours,
     * minutes and whole seconds. For example, the default interval of 30 minutes gives a Period of
     * 30 minutes with every other field zero. The stored interval and its value must be non-null.
     */
    public Period getCollectionIntervalAsPeriod()
    {
        Duration collectionInterval = collectorInfo.getCollectorConfigInfo().getCollectionInterval();
        return Period.years(collectionInterval.getValue().getYears()).withMonths(collectionInterval.getValue().getMonths()).
                      withDays(collectionInterval.getValue().getDays()).withHours(collectionInterval.getValue().getHours()).
                      withMinutes(collectionInterval.getValue().getMinutes()).withSeconds(collectionInterval.getValue().getSeconds());        
    }

    /**
     * Same conversion for the retention interval; the default of 30 days gives a Period of 30
     * days.
     */
    public Period getRetentionIntervalAsPeriod()
    {
        Duration retentionInterval = collectorInfo.getCollectorConfigInfo().getRetentionInterval();
        return Period.years(retentionInterval.getValue().getYears()).withMonths(retentionInterval.getValue().getMonths()).
                      withDays(retentionInterval.getValue().getDays()).withHours(retentionInterval.getValue().getHours()).
                      withMinutes(retentionInterval.getValue().getMinutes()).withSeconds(retentionInterval.getValue().getSeconds());
    }

    public Duration getCollectionInterval()
    {
        return collectorInfo.getCollectorConfigInfo().getCollectionInterval();
    }

    /**
     * A null argument is always stored and reported as a change. Otherwise the underlying XML
     * duration values are compared with equals, and the stored interval must then hold a value.
     */
    boolean setCollectionInterval(Duration collectionInterval)
    {
        if ((collectionInterval == null) ||
            (collectorInfo.getCollectorConfigInfo().getCollectionInterval().getValue().equals(collectionInterval.getValue()) == false))
        {
            collectorInfo.getCollectorConfigInfo().setCollectionInterval(collectionInterval);
            return true;
        }
        else
        {
            return false;
        }
    }

    public Duration getRetentionInterval()
    {
        return collectorInfo.getCollectorConfigInfo().getRetentionInterval();
    }

    /**
     * Same rule as setCollectionInterval: a null argument counts as a change, and otherwise the
     * duration values are compared.
     */
    boolean setRetentionInterval(Duration retentionInterval)
    {
        if ((retentionInterval == null) ||
            (collectorInfo.getCollectorConfigInfo().getRetentionInterval().getValue().equals(retentionInterval.getValue()) == false))
        {
            collectorInfo.getCollectorConfigInfo().setRetentionInterval(retentionInterval);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Copies user name, password and domain into a new parameters object with an empty address. A
     * null argument gives empty strings in every field, which is how the methods here create an
     * empty login.
     */
    private ServiceConnectionParameters createServiceConnectionParameters(Credentials credentials)
    {
        ServiceConnectionParameters returnValue = new ServiceConnectionParameters();

        returnValue.setAddress("");
        returnValue.setUserName(credentials == null ? "" : credentials.getUserName());
        returnValue.setPassword(credentials == null ? "" : credentials.getPassword());
        returnValue.setDomain(credentials == null ? "" : credentials.getDomain());

        return returnValue;
    }

    /**
     * Builds a configuration with no servers, an empty database location and login, the SQL
     * database credentials type and a not-configured status, then saves it at once, so a first
     * start leaves a file behind.
     */
    private void createDefaultCollectorInformation()
    {
        collectorInfo = new CollectorInfo();
        collectorInfo.setCollectedServers(new ArrayOfCollectedServer());

        CollectorConfigurationInfo defaultConfigInfo = new CollectorConfigurationInfo();

        Duration defaultCollectionInterval = null;
        Duration defaultRetentionInterval = null;

        try
        {
            defaultCollectionInterval = new Duration();
            // newDuration takes sign, years, months, days, hours, minutes and seconds, so this is
            // a positive interval of 30 minutes.
            defaultCollectionInterval.setValue(DatatypeFactory.newInstance().newDuration(true, 0, 0, 0, 0, 30, 0));
        }
        catch (DatatypeConfigurationException ex) { }

        try
        {
            defaultRetentionInterval = new Duration();
            // Same argument order, here giving 30 days.
            defaultRetentionInterval.setValue(DatatypeFactory.newInstance().newDuration(true, 0, 0, 30, 0, 0, 0));
        }
        catch (DatatypeConfigurationException ex) { }

        defaultConfigInfo.setCollectionInterval(defaultCollectionInterval);
        defaultConfigInfo.setRetentionInterval(defaultRetentionInterval);
        defaultConfigInfo.setDatabaseCredentialsType(CredentialsType.SQL_DATABASE);

        Credentials dbCreds = new Credentials();
        dbCreds.setDomain("");
        dbCreds.setPassword("");
        dbCreds.setUserName("");
        defaultConfigInfo.setDatabaseCredentials(dbCreds);

        defaultConfigInfo.setDatabaseInstanceName("");
        defaultConfigInfo.setDatabaseName("");
        defaultConfigInfo.setDatabaseServerName("");
        defaultConfigInfo.setDatabaseStatus(CollectorDatabaseStatus.DATABASE_NOT_CONFIGURED);
        collectorInfo.setCollectorConfigInfo(defaultConfigInfo);

        // At startup dbCredentials is null and the server name is blank, so persistCredentials
        // stores an empty login in memory, logs a warning and writes no database entry.
        persistCollectorInfo();
    }
}

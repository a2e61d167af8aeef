/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_common;

import com.microsoft.schemas._2003._10.serialization.Duration;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import org.datacontract.schemas._2004._07.doubletake_core.CollectorDatabaseStatus;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;
import org.datacontract.schemas._2004._07.doubletake_core.CredentialsType;

/**
 * Holds a collector's configuration as plain fields, and each getter returns just what its setter
 * last stored, or null until set. JAXB reads and writes the fields directly, so each element takes
 * its field's name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CollectorConfigurationInfo {

    protected Duration collectionInterval;
    protected Credentials databaseCredentials;
    protected CredentialsType databaseCredentialsType;
    protected String databaseInstanceName;
    protected String databaseName;
    protected String databaseServerName;
    protected CollectorDatabaseStatus databaseStatus;
    protected Duration retentionInterval;

    public Duration getCollectionInterval() {
        return collectionInterval;
    }

    public void setCollectionInterval(Duration value) {
        this.collectionInterval = value;
    }

    public Credentials getDatabaseCredentials() {
        return databaseCredentials;
    }

    public void setDatabaseCredentials(Credentials value) {
        this.databaseCredentials = value;
    }

    public CredentialsType getDatabaseCredentialsType() {
        return databaseCredentialsType;
    }

    public void setDatabaseCredentialsType(CredentialsType value) {
        this.databaseCredentialsType = value;
    }

    public String getDatabaseInstanceName() {
        return databaseInstanceName;
    }

    public void setDatabaseInstanceName(String value) {
        this.databaseInstanceName = value;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String value) {
        this.databaseName = value;
    }

    public String getDatabaseServerName() {
        return databaseServerName;
    }

    public void setDatabaseServerName(String value) {
        this.databaseServerName = value;
    }

    public CollectorDatabaseStatus getDatabaseStatus() {
        return databaseStatus;
    }

    public void setDatabaseStatus(CollectorDatabaseStatus value) {
        this.databaseStatus = value;
    }

    public Duration getRetentionInterval() {
        return retentionInterval;
    }

    public void setRetentionInterval(Duration value) {
        this.retentionInterval = value;
    }
}

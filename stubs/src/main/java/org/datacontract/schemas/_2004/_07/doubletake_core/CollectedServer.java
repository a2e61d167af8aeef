/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_core;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Holds a collected server as plain fields that each getter returns as its setter last stored.
 * Port is an int, so it reads 0 until set, while the other fields read null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CollectedServer {

    protected Credentials credentials;
    protected ArrayOfstring ipAddresses;
    protected XMLGregorianCalendar lastCollected;
    protected String name;
    protected int port;
    protected String route;
    protected CollectedServerStatus status;
    protected String uniqueId;

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials value) {
        this.credentials = value;
    }

    public ArrayOfstring getIPAddresses() {
        return ipAddresses;
    }

    public void setIPAddresses(ArrayOfstring value) {
        this.ipAddresses = value;
    }

    public XMLGregorianCalendar getLastCollected() {
        return lastCollected;
    }

    public void setLastCollected(XMLGregorianCalendar value) {
        this.lastCollected = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int value) {
        this.port = value;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String value) {
        this.route = value;
    }

    public CollectedServerStatus getStatus() {
        return status;
    }

    public void setStatus(CollectedServerStatus value) {
        this.status = value;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String value) {
        this.uniqueId = value;
    }
}

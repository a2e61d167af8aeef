/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import org.datacontract.schemas._2004._07.doubletake_core.ArrayOfCollectedServer;

@XmlAccessorType(XmlAccessType.FIELD)
public class CollectorInfo {

    protected ArrayOfCollectedServer collectedServers;
    protected CollectorConfigurationInfo collectorConfigInfo;

    public ArrayOfCollectedServer getCollectedServers() {
        return collectedServers;
    }

    public void setCollectedServers(ArrayOfCollectedServer value) {
        this.collectedServers = value;
    }

    public CollectorConfigurationInfo getCollectorConfigInfo() {
        return collectorConfigInfo;
    }

    public void setCollectorConfigInfo(CollectorConfigurationInfo value) {
        this.collectorConfigInfo = value;
    }
}

/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_core;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ArrayOfCollectedServer {

    protected List<CollectedServer> collectedServer;

    public List<CollectedServer> getCollectedServer() {
        if (collectedServer == null) {
            collectedServer = new ArrayList<>();
        }
        return collectedServer;
    }
}

/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_jobs;

import fullserver.contract.jobs.doubletake.FullServerJobDetails;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class JobStatistics {

    protected CoreConnectionDetails coreConnectionDetails;
    protected FullServerJobDetails fullServerJobDetails;

    public CoreConnectionDetails getCoreConnectionDetails() {
        return coreConnectionDetails;
    }

    public void setCoreConnectionDetails(CoreConnectionDetails value) {
        this.coreConnectionDetails = value;
    }

    public FullServerJobDetails getFullServerJobDetails() {
        return fullServerJobDetails;
    }

    public void setFullServerJobDetails(FullServerJobDetails value) {
        this.fullServerJobDetails = value;
    }
}

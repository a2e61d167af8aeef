/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_jobs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class JobOptions {

    protected String name;
    protected WorkloadOptions workload;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public WorkloadOptions getWorkload() {
        return workload;
    }

    public void setWorkload(WorkloadOptions value) {
        this.workload = value;
    }
}

/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_jobs;

public enum ClusterResourceState {

    UNKNOWN,
    ONLINE,
    OFFLINE,
    FAILED;

    public String value() {
        return name();
    }
}

/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_core;

public enum CollectedServerStatus {

    OK,
    WRITING_TO_DATABASE,
    UNKNOWN_HOST,
    SERVICE_COMMUNICATION_ERROR,
    INVALID_CREDENTIALS,
    JOB_WRITE_FAILED,
    ERROR;

    public String value() {
        return name();
    }
}

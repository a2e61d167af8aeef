/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_diagnostics;

public enum DtInfoCollectionProgress {

    GENERATING,
    BUFFERING,
    DATA_AVAILABLE,
    COMPLETE,
    CANCELED,
    ERROR;

    public String value() {
        return name();
    }
}

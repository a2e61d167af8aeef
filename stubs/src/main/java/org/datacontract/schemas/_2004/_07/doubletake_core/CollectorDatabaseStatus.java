/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_core;

public enum CollectorDatabaseStatus {

    OK,
    DATABASE_NOT_CONFIGURED,
    UNKNOWN_DATABASE_SERVER,
    DATABASE_SERVER_COMMUNICATION_ERROR,
    DATABASE_COMMUNICATION_ERROR,
    INVALID_CREDENTIALS,
    SCHEMA_SETUP_ERROR,
    INSUFFICIENT_DATABASE_ACESS_LEVEL,
    ERROR;

    public String value() {
        return name();
    }
}

/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package com.doubletake.common.contract.managmentservice;

public class IManagementServiceGetDtInfoCollectionStatusCommonFaultFaultFaultMessage extends Exception {

    private static final long serialVersionUID = 1L;

    public IManagementServiceGetDtInfoCollectionStatusCommonFaultFaultFaultMessage(String message) {
        super(message);
    }
}

/*
 * Checks how Collector.collectedServerStatusFromException turns a failure into a server status by
 * looking through the exception's cause chain. A wrapped UnknownHostException gives UNKNOWN_HOST
 * and a ConnectException gives SERVICE_COMMUNICATION_ERROR. A SOAP fault about the security token
 * gives INVALID_CREDENTIALS, and anything else gives ERROR.
 */
package com.selretec.collector;

import static org.junit.Assert.assertEquals;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.datacontract.schemas._2004._07.doubletake_core.CollectedServerStatus;
import org.junit.Test;

public class CollectorStatusTest
{
    /**
     * Builds a SOAPFaultException whose fault string is the given text, with the Client fault code
     * in the SOAP 1.1 envelope namespace.
     */
    private static SOAPFaultException fault(String text) throws Exception
    {
        return new SOAPFaultException(SOAPFactory.newInstance().createFault(text, new QName("http://schemas.xmlsoap.org/soap/envelope/", "Client")));
    }

    @Test
    public void serverStatusComesFromTheCauseChain() throws Exception
    {
        assertEquals(CollectedServerStatus.UNKNOWN_HOST,
                Collector.collectedServerStatusFromException(new RuntimeException(new UnknownHostException("nohost"))));
        assertEquals(CollectedServerStatus.SERVICE_COMMUNICATION_ERROR,
                Collector.collectedServerStatusFromException(new WebServiceException("Could not send Message.", new ConnectException("refused"))));
        assertEquals(CollectedServerStatus.INVALID_CREDENTIALS, Collector.collectedServerStatusFromException(
                new RuntimeException(fault("The security token in the message could not be validated."))));
        // SOAPFaultException is itself a WebServiceException, so this case shows that only the
        // fault text decides the status and the exception type alone does not map to a
        // communication error.
        assertEquals("a fault of another kind is no communication error", CollectedServerStatus.ERROR,
                Collector.collectedServerStatusFromException(fault("Object reference not set")));
        assertEquals(CollectedServerStatus.ERROR, Collector.collectedServerStatusFromException(new IllegalStateException("other")));
    }
}

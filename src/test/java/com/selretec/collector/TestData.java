/*
 * Builds Credentials and CollectedServer objects shaped like those the management side sends, and
 * a CollectorPersistence rooted in a chosen folder. The collector tests share these helpers so
 * that every case starts from the same data.
 */
package com.selretec.collector;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import java.io.File;

import org.datacontract.schemas._2004._07.doubletake_core.CollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;

import com.selretec.common.utils.persistence.CredentialStore;
import com.selretec.common.utils.persistence.PersistenceBuilder;

/**
 * Builds the configuration objects that the management side hands to the collector.
 */
public class TestData
{
    public static Credentials credentials(String domain, String userName, String password)
    {
        Credentials creds = new Credentials();
        creds.setDomain(domain);
        creds.setUserName(userName);
        creds.setPassword(password);
        return creds;
    }

    /**
     * The display name comes from the port, so port 6325 gives "server-6325". The route is also
     * stored as the only IP address.
     */
    public static CollectedServer server(String uniqueId, String route, int port, Credentials creds)
    {
        CollectedServer server = new CollectedServer();
        server.setUniqueId(uniqueId);
        server.setName("server-" + port);
        server.setRoute(route);
        server.setPort(port);
        server.setIPAddresses(new ArrayOfstring());
        server.getIPAddresses().getString().add(route);
        server.setCredentials(creds);
        return server;
    }

    /**
     * A persistence keeping data/ and the credential store in the given directory, loaded as the
     * start loads it.
     */
    public static CollectorPersistence persistence(File dir)
    {
        // The XML goes under dir/data and the passwords go to dir/credentials.properties. Two
        // persistences built on the same dir therefore see each other's saved state.
        CollectorPersistence persistence = new CollectorPersistence(new PersistenceBuilder(new File(dir, "data"), CollectorInfoRoot.class),
                new CredentialStore(new File(dir, "credentials.properties")));
        // Loading before the persistence is returned writes the defaults when the folder is new,
        // which CollectorPersistenceTest asserts.
        persistence.loadConfiguration();
        return persistence;
    }
}

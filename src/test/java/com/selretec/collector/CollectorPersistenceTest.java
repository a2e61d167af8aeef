/*
 * Checks that CollectorPersistence writes no passwords to its XML file yet gets them back on the
 * next start. TestData.persistence loads the configuration from a temporary folder, and on a first
 * start that writes the defaults. The test then sets the database and one server and saves them. A
 * second persistence over the same folder must return the saved names and the passwords, which
 * come from the credential store beside the XML. Servers are added and removed by unique id.
 */
package com.selretec.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.datacontract.schemas._2004._07.doubletake_core.CollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectorDatabaseStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectorPersistenceTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedConfigurationHoldsNoPasswordAndReloadsThemFromTheStore() throws Exception
    {
        File dir = folder.getRoot();
        CollectorPersistence persistence = TestData.persistence(dir);
        File xml = new File(dir, "data/" + CollectorPersistence.DEFAULT_PERSISTENT_FILENAME);
        assertTrue("defaults are written on a first start", xml.exists());
        assertEquals(CollectorDatabaseStatus.DATABASE_NOT_CONFIGURED, persistence.getDatabaseStatus());

        persistence.setDatabaseServerName("dbhost");
        persistence.setDatabaseName("Reporting");
        // An empty domain stands for a SQL login rather than a domain account.
        assertTrue(persistence.setDatabaseCredentials(TestData.credentials("", "sa", "dbSecret")));
        assertTrue(persistence.addServer(TestData.server("id-1", "host1", 6325, TestData.credentials("CORP", "admin", "srvSecret"))));
        // "ID-1" differs from "id-1" only in case, yet it is refused, so addServer compares unique
        // ids without regard to case.
        assertFalse("the same unique id is not added twice",
                persistence.addServer(TestData.server("ID-1", "host1", 6325, TestData.credentials("CORP", "admin", "x"))));
        persistence.persistCollectorInfo();

        // The raw file text is searched, so a password written in any element or attribute would
        // fail the two checks below.
        String saved = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        assertTrue(saved.contains("Reporting") && saved.contains("id-1") && saved.contains("admin"));
        assertFalse(saved.contains("dbSecret"));
        assertFalse(saved.contains("srvSecret"));

        CollectorPersistence restarted = TestData.persistence(dir);
        assertEquals("dbhost", restarted.getDatabaseServerName());
        assertEquals("dbSecret", restarted.getDatabaseCredentials().getPassword());
        // The configuration info hands out credentials with the password blanked, while
        // getDatabaseCredentials returns the real one.
        assertEquals("", restarted.getConfigurationInfo().getDatabaseCredentials().getPassword());
        assertEquals("sa", restarted.getConfigurationInfo().getDatabaseCredentials().getUserName());
        CollectedServer server = restarted.getCollectedServers().getCollectedServer().get(0);
        assertEquals("srvSecret", server.getCredentials().getPassword());
        assertEquals("CORP", server.getCredentials().getDomain());

        // A new object with a different case and null credentials still removes the entry, so
        // removeServer matches on unique id alone.
        assertTrue(restarted.removeServer(TestData.server("ID-1", "host1", 6325, null)));
        assertTrue(restarted.getCollectedServers().getCollectedServer().isEmpty());

        CollectedServer held = TestData.server("id-2", "host2", 6325, TestData.credentials("CORP", "admin", "srvSecret"));
        assertTrue(restarted.addServer(held));
        // Removing the exact instance that addServer stored must work as well as removing an equal
        // copy.
        assertTrue("the object held in the list is removed too", restarted.removeServer(held));
        assertTrue(restarted.getCollectedServers().getCollectedServer().isEmpty());
    }
}

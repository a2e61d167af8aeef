/*
 * Starts the collector through CollectorService.createInjector, using the working directory's
 * data/reportingservice.xml. It checks that a first start writes the defaults and that the
 * database port reaches CollectorDatabase. It then sets a one-second interval and one server on a
 * port taken from SqlServerStandIn.freePort, and waits through two collections by watching the
 * server's lastCollected timestamp. After shutdown the timestamp must stay still over several
 * intervals. The injector must also hand out one initialized DtInfoCollector.
 */
package com.selretec.dtrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.microsoft.schemas._2003._10.serialization.Duration;
import com.selretec.collector.Collector;
import com.selretec.collector.CollectorDatabase;
import com.selretec.collector.SqlServerStandIn;
import com.selretec.collector.TestData;
import com.selretec.common.configuration.ManagementServiceConfiguration;
import com.selretec.common.managementserviceapi.DtInfoCollector;

import java.io.File;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.datacontract.schemas._2004._07.doubletake_common.CollectorConfigurationInfo;
import org.datacontract.schemas._2004._07.doubletake_core.ArrayOfCollectedServer;
import org.junit.Test;

public class CollectorServiceTest
{
    /**
     * Reads the first collected server, so it relies on setCollectorInfo having stored exactly the
     * list built in the test.
     */
    private static XMLGregorianCalendar lastCollected(Collector collector)
    {
        return collector.getCollectedServers().getCollectedServer().get(0).getLastCollected();
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, and returns once the timestamp is set
     * and differs from previous. With previous null, any timestamp qualifies.
     */
    private static XMLGregorianCalendar awaitCollectionAfter(Collector collector, XMLGregorianCalendar previous) throws Exception
    {
        for (int polls = 0; polls < 100; polls++)
        {
            XMLGregorianCalendar last = lastCollected(collector);
            if (last != null && !last.equals(previous))
            {
                return last;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no collection ran");
    }

    @Test
    public void startRunsPostConstructSchedulesCollectionAndStops() throws Exception
    {
        File configFile = new File("data/reportingservice.xml");
        // The config file is deleted so that this start counts as a first start. If the file is
        // absent, the delete just returns false.
        configFile.delete();
        int dbPort = SqlServerStandIn.freePort();
        Injector injector = CollectorService.createInjector(new ManagementServiceConfiguration(dbPort));
        assertTrue("the first start writes the defaults", configFile.exists());
        assertEquals(dbPort, injector.getInstance(CollectorDatabase.class).dbPort);

        Collector collector = injector.getInstance(Collector.class);
        CollectorConfigurationInfo config = collector.getConfigurationInfo();
        // PT1S is one second, so two collections fit well inside one ten-second poll window.
        config.setCollectionInterval(new Duration());
        config.getCollectionInterval().setValue(DatatypeFactory.newInstance().newDuration("PT1S"));
        ArrayOfCollectedServer servers = new ArrayOfCollectedServer();
        servers.getCollectedServer().add(TestData.server("cccccccc-0000-0000-0000-000000000001", "127.0.0.1", SqlServerStandIn.freePort(),
                TestData.credentials("", "admin", "pw")));
        // The other two server lists are passed empty so that only the one server is collected.
        collector.setCollectorInfo(config, servers, new ArrayOfCollectedServer(), new ArrayOfCollectedServer());

        XMLGregorianCalendar first = awaitCollectionAfter(collector, null);
        // A second, different timestamp shows that the schedule repeats instead of running once.
        awaitCollectionAfter(collector, first);
        collector.shutdown();
        // The pause lets any collection already under way finish before the snapshot, so that it
        // is not mistaken for one after shutdown.
        Thread.sleep(500);
        XMLGregorianCalendar stopped = lastCollected(collector);
        // 2.5 seconds spans more than two one-second intervals, so any run still scheduled would
        // change the timestamp.
        Thread.sleep(2500);
        assertEquals("no collection after shutdown", stopped, lastCollected(collector));
        // Two collections ran before shutdown, so the final timestamp must be later than the
        // first.
        assertNotEquals(first, stopped);

        DtInfoCollector diagnostics = injector.getInstance(DtInfoCollector.class);
        // Getting the same instance twice shows that DtInfoCollector is bound as a single
        // instance.
        assertSame(diagnostics, injector.getInstance(DtInfoCollector.class));
        assertNotNull("initialized", diagnostics.listActiveDtInfoCollections());
        assertTrue(diagnostics.listActiveDtInfoCollections().getGuid().isEmpty());
    }
}

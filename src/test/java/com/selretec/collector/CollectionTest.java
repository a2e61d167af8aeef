/*
 * Exercises Collector.collectStats over real sockets. Each test starts a SqlServerStandIn and a
 * JobManagerStandIn that serves the jobs in jobs.xml. It creates the Reports database and builds
 * the Collector by hand over a persistence in a fresh temporary folder. Tests add servers to that
 * persistence and run one collection. They then check the Server, Job and Connection tables and
 * the status saved with each server, matching servers by unique id in both places.
 */
package com.selretec.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.selretec.common.proxy.ProxyFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.apache.cxf.endpoint.Server;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServerStatus;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.JobManagerStandIn;

/**
 * Collection from job-manager stand-ins into the SQL Server stand-in, through Collector.
 */
public class CollectionTest
{
    /**
     * Resolved against the working directory, two levels above it.
     */
    private static final File JOBS = new File("../../stubs/jobs.xml");

    /**
     * A new object for each server: saving the configuration blanks the passwords in place.
     */
    private static Credentials admin()
    {
        return TestData.credentials("CORP", "admin", "pw");
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SqlServerStandIn sqlServer;
    private Server jobManager;
    private int jobManagerPort;
    private CollectorPersistence persistence;
    private Collector collector;

    @Before
    public void start() throws Exception
    {
        sqlServer = new SqlServerStandIn();
        jobManagerPort = SqlServerStandIn.freePort();
        // This job manager accepts only the given domain account and password, which the
        // wrong-password test relies on.
        jobManager = JobManagerStandIn.start(jobManagerPort, JOBS, "CORP\\admin", "pw");
        persistence = TestData.persistence(folder.getRoot());
        CollectorDatabase database = new CollectorDatabase(persistence);
        // Set by hand because nothing is injected here; it must match the port the SQL server
        // listens on.
        database.dbPort = sqlServer.port;
        // Creates the Reports database and points the persistence at it, before the Collector is
        // built over the same persistence and database.
        CollectorDatabaseTest.configure(persistence, database, "Reports");
        collector = new Collector(new ProxyFactory(), persistence, database, sqlServer.port);
    }

    @After
    public void stop()
    {
        // Both servers are stopped after each test; start builds new ones for the next.
        jobManager.destroy();
        sqlServer.close();
    }

    /**
     * Maps each ServerGUID to its Status text; if a GUID had two rows, the later one read would
     * win.
     */
    private Map<String, String> serverStatusRows() throws Exception
    {
        Map<String, String> statuses = new HashMap<>();
        try (ResultSet rows = query("select ServerGUID, Status from Server"))
        {
            while (rows.next())
            {
                statuses.put(rows.getString(1), rows.getString(2));
            }
        }
        return statuses;
    }

    private ResultSet query(String sql) throws Exception
    {
        // Connects to Reports with the same login configure used, on the same port.
        Connection conn = new SqlCredentials.Builder("sa", "s3cret", "127.0.0.1").withPort(sqlServer.port).Build().makeConnectionToDatabaseName("Reports");
        return conn.createStatement().executeQuery(sql);
    }

    /**
     * Reads the status as saved in the persistence, or null when no server has that id.
     */
    private CollectedServerStatus collectedStatus(String uniqueId)
    {
        for (CollectedServer server : persistence.getCollectedServers().getCollectedServer())
        {
            if (server.getUniqueId().equals(uniqueId))
            {
                return server.getStatus();
            }
        }
        return null;
    }

    @Test
    public void reachableServerGetsItsJobsAndConnectionsWritten() throws Exception
    {
        String guid = "11111111-2222-3333-4444-555555555555";
        persistence.addServer(TestData.server(guid, "127.0.0.1", jobManagerPort, admin()));
        collector.collectStats();

        assertEquals(CollectedServerStatus.OK.value(), serverStatusRows().get(guid));
        // Expected values come from the first job in jobs.xml; its TargetUniqueId is the collected
        // server's id.
        try (ResultSet job = query("select * from Job"))
        {
            job.next();
            assertEquals("Payroll to DR", job.getString("Name"));
            assertEquals(guid, job.getString("TargetUniqueId"));
            assertEquals("Protecting", job.getString("HighLevelState"));
        }
        // Ordered by target name, so BACKUP01 comes before DR01 whatever order they were written
        // in.
        try (ResultSet connections = query("select * from Connection order by TargetMachineName"))
        {
            connections.next();
            assertEquals("BACKUP01", connections.getString("TargetMachineName"));
            assertEquals(5, connections.getLong("ReplicationOpsQueued"));
            assertEquals(Instant.parse("2026-11-03T21:00:00Z").toEpochMilli(), connections.getTimestamp("StartTime").getTime());
            connections.next();
            assertEquals("DR01", connections.getString("TargetMachineName"));
            assertEquals(17, connections.getLong("ReplicationOpsQueued"));
            assertEquals(2048, connections.getLong("ReplicationBytesQueued"));
            assertEquals("OK, PROTECTED", connections.getString("TargetState"));
            assertEquals(Instant.parse("2026-11-02T08:15:30Z").toEpochMilli(), connections.getTimestamp("StartTime").getTime());
        }

        // A second persistence read from the same folder shows the status and time reached the
        // saved file, not only memory.
        CollectedServer saved = TestData.persistence(folder.getRoot()).getCollectedServers().getCollectedServer().get(0);
        assertEquals(CollectedServerStatus.OK, saved.getStatus());
        assertNotNull(saved.getLastCollected());
    }

    @Test
    public void rejectedDomainAccountIsNotTriedOnTheNextServer() throws Exception
    {
        int secondPort = SqlServerStandIn.freePort();
        Server second = JobManagerStandIn.start(secondPort, JOBS, "CORP\\admin", "pw");
        try
        {
            // The first server gets the right account with a wrong password, the second the right
            // password on its own job manager.
            persistence.addServer(TestData.server("aaaaaaaa-0000-0000-0000-000000000001", "127.0.0.1", jobManagerPort, TestData.credentials("CORP", "admin", "wrong")));
            persistence.addServer(TestData.server("aaaaaaaa-0000-0000-0000-000000000002", "127.0.0.1", secondPort, admin()));
            // finally stops the second job manager even if collection throws.
            collector.collectStats();
        }
        finally
        {
            second.destroy();
        }
        assertEquals(CollectedServerStatus.INVALID_CREDENTIALS, collectedStatus("aaaaaaaa-0000-0000-0000-000000000001"));
        assertEquals(CollectedServerStatus.INVALID_CREDENTIALS.value(), serverStatusRows().get("aaaaaaaa-0000-0000-0000-000000000001"));
        // Once the account fails, the second server is marked the same without being asked, so no
        // job rows are written at all.
        assertEquals("the second server would accept it, but is skipped", CollectedServerStatus.INVALID_CREDENTIALS,
                collectedStatus("aaaaaaaa-0000-0000-0000-000000000002"));
        try (ResultSet jobs = query("select count(*) from Job"))
        {
            jobs.next();
            assertEquals(0, jobs.getInt(1));
        }
    }

    @Test
    public void unreachableServersAreRecordedAndTheRunGoesOn() throws Exception
    {
        // The first has a port from freePort with nothing started on it, the second a name under
        // the reserved .invalid domain, which never resolves, and the third the working job
        // manager.
        persistence.addServer(TestData.server("bbbbbbbb-0000-0000-0000-000000000001", "127.0.0.1", SqlServerStandIn.freePort(), admin()));
        persistence.addServer(TestData.server("bbbbbbbb-0000-0000-0000-000000000002", "nohost.invalid", jobManagerPort, admin()));
        persistence.addServer(TestData.server("bbbbbbbb-0000-0000-0000-000000000003", "127.0.0.1", jobManagerPort, admin()));
        collector.collectStats();

        Map<String, String> rows = serverStatusRows();
        // Each failure is stored with its own status while the third server is still collected, so
        // one failure does not end the run.
        assertEquals(CollectedServerStatus.SERVICE_COMMUNICATION_ERROR.value(), rows.get("bbbbbbbb-0000-0000-0000-000000000001"));
        assertEquals(CollectedServerStatus.UNKNOWN_HOST.value(), rows.get("bbbbbbbb-0000-0000-0000-000000000002"));
        assertEquals(CollectedServerStatus.OK.value(), rows.get("bbbbbbbb-0000-0000-0000-000000000003"));
        assertEquals(CollectedServerStatus.UNKNOWN_HOST, collectedStatus("bbbbbbbb-0000-0000-0000-000000000002"));
    }
}

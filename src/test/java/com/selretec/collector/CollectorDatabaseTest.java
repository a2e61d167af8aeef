/*
 * Exercises database creation, checking, upgrade and pruning against a SqlServerStandIn, through
 * CollectorDatabase directly and through Collector's testDatabaseAccess, prune and
 * testOutputDatabaseInfo. Each test starts its own SQL server and a persistence in a fresh
 * temporary folder, and creates the database it needs; configure is shared with CollectionTest.
 * Table contents are checked over a separate JDBC connection to Reports with the sa login.
 */
package com.selretec.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selretec.common.proxy.ProxyFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.xml.bind.JAXB;

import org.datacontract.schemas._2004._07.doubletake_core.CollectedServerStatus;
import org.datacontract.schemas._2004._07.doubletake_core.CollectorDatabaseStatus;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;
import org.datacontract.schemas._2004._07.doubletake_core.CredentialsType;
import org.datacontract.schemas._2004._07.doubletake_jobs.ArrayOfJobInfo;
import org.datacontract.schemas._2004._07.doubletake_jobs.JobInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database jobs against the SQL Server stand-in, through Collector and CollectorDatabase.
 */
public class CollectorDatabaseTest
{
    /**
     * One credentials object shared by every call in this class.
     */
    private static final Credentials SA = TestData.credentials("", "sa", "s3cret");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SqlServerStandIn sqlServer;
    private CollectorPersistence persistence;
    private CollectorDatabase database;
    private Collector collector;

    @Before
    public void start() throws Exception
    {
        sqlServer = new SqlServerStandIn();
        persistence = TestData.persistence(folder.getRoot());
        database = new CollectorDatabase(persistence);
        // CollectorDatabase takes its port from this field; Collector gets the same port through
        // its constructor.
        database.dbPort = sqlServer.port;
        collector = new Collector(new ProxyFactory(), persistence, database, sqlServer.port);
    }

    @After
    public void stop()
    {
        sqlServer.close();
    }

    /**
     * Points the persistence at a new database on the stand-in, as the management side does.
     */
    static void configure(CollectorPersistence persistence, CollectorDatabase database, String name)
    {
        database.makeDatabase("127.0.0.1", name, "", SA, CredentialsType.SQL_DATABASE);
        persistence.setDatabaseServerName("127.0.0.1");
        persistence.setDatabaseName(name);
        persistence.setDatabaseCredentials(SA);
        persistence.setDatabaseCredentialsType(CredentialsType.SQL_DATABASE);
    }

    private long count(String table) throws Exception
    {
        // Always counts in Reports; the table name is joined into the SQL as given.
        try (Connection conn = new SqlCredentials.Builder("sa", "s3cret", "127.0.0.1").withPort(sqlServer.port).Build().makeConnectionToDatabaseName("Reports");
             ResultSet rows = conn.createStatement().executeQuery("select count(*) from " + table))
        {
            rows.next();
            return rows.getLong(1);
        }
    }

    @Test
    public void createdDatabaseAnswersOkAndKeepsItsSchema() throws Exception
    {
        // Creates Reports under the instance name SQLEXPRESS, while the later check passes an
        // empty instance; both are expected to reach it.
        database.makeDatabase("127.0.0.1", "Reports", "SQLEXPRESS", SA, CredentialsType.SQL_DATABASE);
        assertEquals("the create script wrote the versions", 1, count("Version"));
        assertEquals(CollectorDatabaseStatus.OK, collector.testDatabaseAccess("127.0.0.1", "Reports", "SQLEXPRESS", SA, CredentialsType.SQL_DATABASE));
        try (Connection conn = new SqlCredentials.Builder("sa", "s3cret", "127.0.0.1").withPort(sqlServer.port).Build().makeConnectionToDatabaseName("Reports"))
        {
            // A row inserted by hand: if the check rebuilt the schema, this row would be gone and
            // the count below would be 0.
            conn.createStatement().execute("insert into Server values ('6f1c2a9e-3b7d-4c41-9a55-0d2e8b7f1a01', '2026-01-01 00:00:00', 'kept', 'OK')");
        }
        assertEquals(CollectorDatabaseStatus.OK, collector.testDatabaseAccess("127.0.0.1", "Reports", "", SA, CredentialsType.SQL_DATABASE));
        assertEquals("a valid schema is not created again", 1, count("Server"));
    }

    @Test
    public void windowsLoginCreatesAndUsesItsDatabase()
    {
        // A Windows login passes null credentials; creation and the check are expected to work
        // with them.
        database.makeDatabase("127.0.0.1", "WinReports", "", null, CredentialsType.WINDOWS);
        assertEquals(CollectorDatabaseStatus.OK, collector.testDatabaseAccess("127.0.0.1", "WinReports", "", null, CredentialsType.WINDOWS));
    }

    @Test
    public void jobTableAtVersion100IsUpgraded() throws Exception
    {
        database.makeDatabase("127.0.0.1", "Reports", "", SA, CredentialsType.SQL_DATABASE);
        try (Connection conn = new SqlCredentials.Builder("sa", "s3cret", "127.0.0.1").withPort(sqlServer.port).Build().makeConnectionToDatabaseName("Reports"))
        {
            // Gives the Job table an extra IsInError column and records version 100, so the check
            // has something to upgrade.
            conn.createStatement().execute("alter table Job add IsInError bit");
            conn.createStatement().execute("update Version set Job = 100");
        }
        assertEquals(CollectorDatabaseStatus.OK, collector.testDatabaseAccess("127.0.0.1", "Reports", "", SA, CredentialsType.SQL_DATABASE));
        try (Connection conn = new SqlCredentials.Builder("sa", "s3cret", "127.0.0.1").withPort(sqlServer.port).Build().makeConnectionToDatabaseName("Reports");
             Statement statement = conn.createStatement())
        {
            ResultSet version = statement.executeQuery("select * from dbo.Version");
            version.next();
            // The check upgrades Job to version 101, which drops IsInError.
            assertEquals(101, version.getInt("Job"));
            assertFalse(conn.getMetaData().getColumns(null, null, "Job", "IsInError").next());
        }
    }

    @Test
    public void failuresAnswerWithTheirStatus() throws Exception
    {
        database.makeDatabase("127.0.0.1", "Reports", "", SA, CredentialsType.SQL_DATABASE);
        // A blank server name counts as not configured.
        assertEquals(CollectorDatabaseStatus.DATABASE_NOT_CONFIGURED, collector.testDatabaseAccess(" ", "Reports", "", SA, CredentialsType.SQL_DATABASE));
        // .invalid names never resolve, so the server is unknown.
        assertEquals(CollectorDatabaseStatus.UNKNOWN_DATABASE_SERVER, collector.testDatabaseAccess("nohost.invalid", "Reports", "", SA, CredentialsType.SQL_DATABASE));
        // Points the database at a port from freePort with nothing started on it; it is restored
        // before the next cases, which need the live server.
        database.dbPort = SqlServerStandIn.freePort();
        assertEquals(CollectorDatabaseStatus.DATABASE_SERVER_COMMUNICATION_ERROR, collector.testDatabaseAccess("127.0.0.1", "Reports", "", SA, CredentialsType.SQL_DATABASE));
        database.dbPort = sqlServer.port;
        // A reachable server with a wrong password, and then a right login to a database that does
        // not exist, each give their own status.
        assertEquals(CollectorDatabaseStatus.INVALID_CREDENTIALS,
                collector.testDatabaseAccess("127.0.0.1", "Reports", "", TestData.credentials("", "sa", "wrong"), CredentialsType.SQL_DATABASE));
        assertEquals(CollectorDatabaseStatus.DATABASE_COMMUNICATION_ERROR, collector.testDatabaseAccess("127.0.0.1", "Missing", "", SA, CredentialsType.SQL_DATABASE));
    }

    @Test
    public void pruneDeletesRowsOlderThanTheRetentionAndPrintShowsTheRest() throws Exception
    {
        configure(persistence, database, "Reports");
        JobInfo job = JAXB.unmarshal(new File("../../stubs/jobs.xml"), ArrayOfJobInfo.class).getJobInfo().get(0);
        // Written as 31L so the product is computed in long: 31 × 24 × 3600 × 1000 is
        // 2,678,400,000, above int's maximum of 2,147,483,647, and 29 days, 2,505,600,000, is too.
        Timestamp old = new Timestamp(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        Timestamp recent = new Timestamp(System.currentTimeMillis() - 29L * 24 * 3600 * 1000);
        for (Timestamp time : new Timestamp[] { old, recent })
        {
            // Each pass adds one Server row and one job with its connections, stamped with that
            // time.
            database.addServerToDatabase("2b5e7c3d-1f4a-4e6b-8c9d-7a1b2c3d4e51", "DR01", time, CollectedServerStatus.OK);
            database.addJobToDatabase(job, time, "2b5e7c3d-1f4a-4e6b-8c9d-7a1b2c3d4e51");
        }
        // Two connections per job from jobs.xml, written twice, make 4.
        assertEquals(4, count("Connection"));

        // Prune should leave only the rows from 29 days back, halving each count.
        collector.prune();
        assertEquals("the status is re-checked and saved", CollectorDatabaseStatus.OK, persistence.getDatabaseStatus());
        assertEquals(2, count("Connection"));
        assertEquals(1, count("Job"));
        assertEquals(1, count("Server"));

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured during the print and restored in finally, so a failure
        // cannot leave the console redirected.
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            collector.testOutputDatabaseInfo();
        }
        finally
        {
            System.setOut(console);
        }
        String text = printed.toString("UTF-8");
        // The first 19 characters of Timestamp.toString are yyyy-mm-dd hh:mm:ss, the time without
        // fractions.
        assertTrue(text.contains(recent.toString().substring(0, 19)));
        assertFalse(text.contains(old.toString().substring(0, 19)));
        assertTrue(text.contains("Payroll to DR"));
        for (String line : text.split("\n"))
        {
            if (line.startsWith(job.getId().getValue()))
            {
                // The limit -1 keeps trailing empty fields, so empty last columns still count; 24
                // fields means 23 separators.
                assertEquals("each of the 24 job columns is printed", 24, line.split(" \\| ", -1).length);
            }
        }
        assertTrue(text.contains("BACKUP01"));
    }
}

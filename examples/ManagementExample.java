import com.google.inject.Injector;
import com.microsoft.schemas._2003._10.serialization.Duration;
import com.microsoft.schemas._2003._10.serialization.Guid;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;
import com.selretec.collector.Collector;
import com.selretec.collector.CollectorDatabase;
import com.selretec.common.configuration.ManagementServiceConfiguration;
import com.selretec.common.managementserviceapi.DtInfoCollector;
import com.selretec.dtrs.CollectorService;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.datatype.DatatypeFactory;

import org.datacontract.schemas._2004._07.doubletake_common.CollectorConfigurationInfo;
import org.datacontract.schemas._2004._07.doubletake_core.ArrayOfCollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServerStatus;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;
import org.datacontract.schemas._2004._07.doubletake_core.CredentialsType;
import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionProgress;
import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionStatus;

/**
 * The calls that the management side makes, against the SQL Server stand-in on 127.0.0.1 (port
 * from -Dcollector.dbPort) and a job-manager stand-in on 127.0.0.1:6325 that accepts CORP\admin.
 * Arguments: the database login's password and the job-manager stand-in's password.
 */
public class ManagementExample {

    /**
     * Builds the login object used for both the database and the job manager; the database login
     * passes an empty domain.
     */
    private static Credentials credentials(String domain, String userName, String password) {
        Credentials creds = new Credentials();
        creds.setDomain(domain);
        creds.setUserName(userName);
        creds.setPassword(password);
        return creds;
    }

    /**
     * Wraps an ISO 8601 lexical duration, so "PT20S" is twenty seconds and "P30D" thirty days; a
     * malformed string makes DatatypeFactory throw IllegalArgumentException.
     */
    private static Duration duration(String lexical) throws Exception {
        Duration duration = new Duration();
        duration.setValue(DatatypeFactory.newInstance().newDuration(lexical));
        return duration;
    }

    public static void main(String[] args) throws Exception {
        // start also adds logs/collector.log and a shutdown hook that stops collecting, so the
        // System.exit at the end still runs that shutdown.
        Injector injector = CollectorService.start(ManagementServiceConfiguration.fromSystemProperties());
        Collector collector = injector.getInstance(Collector.class);

        // A database that exists already is reported and left as it is.
        try {
            injector.getInstance(CollectorDatabase.class).makeDatabase("127.0.0.1", "Reporting", "", credentials("", "sa", args[0]), CredentialsType.SQL_DATABASE);
        } catch (RuntimeException e) {
            System.out.println("Create database: " + e.getMessage());
        }

        CollectorConfigurationInfo config = new CollectorConfigurationInfo();
        config.setDatabaseServerName("127.0.0.1");
        config.setDatabaseName("Reporting");
        config.setDatabaseInstanceName("");
        config.setDatabaseCredentialsType(CredentialsType.SQL_DATABASE);
        config.setDatabaseCredentials(credentials("", "sa", args[0]));
        // Collection runs every 20 seconds, and the retention interval is 30 days.
        config.setCollectionInterval(duration("PT20S"));
        config.setRetentionInterval(duration("P30D"));
        CollectedServer server = new CollectedServer();
        server.setUniqueId("3f2504e0-4f89-41d3-9a0c-0305e82c3301");
        server.setName("payroll-dr");
        server.setRoute("127.0.0.1");
        server.setPort(6325);
        // The array has to be set before getIPAddresses is used to add the address to it.
        server.setIPAddresses(new ArrayOfstring());
        server.getIPAddresses().getString().add("127.0.0.1");
        server.setCredentials(credentials("CORP", "admin", args[1]));
        // The same server object goes into the second and fourth arguments of setCollectorInfo,
        // and the third gets an empty array.
        ArrayOfCollectedServer servers = new ArrayOfCollectedServer();
        servers.getCollectedServer().add(server);
        ArrayOfCollectedServer serversToUpdate = new ArrayOfCollectedServer();
        serversToUpdate.getCollectedServer().add(server);
        // Added on a first run, updated on later ones.
        collector.setCollectorInfo(config, servers, new ArrayOfCollectedServer(), serversToUpdate);

        System.out.println("Test database access: "
                + collector.testDatabaseAccess("127.0.0.1", "Reporting", "", credentials("", "sa", args[0]), CredentialsType.SQL_DATABASE));
        // Reads back what the collector saved, so the printout shows the stored login, password
        // included, the database status and the interval.
        CollectorConfigurationInfo saved = collector.getConfigurationInfo();
        System.out.println("Configuration: " + saved.getDatabaseServerName() + "/" + saved.getDatabaseName() + " as '"
                + saved.getDatabaseCredentials().getUserName() + "', password '" + saved.getDatabaseCredentials().getPassword()
                + "', status " + saved.getDatabaseStatus() + ", every " + saved.getCollectionInterval().getValue());
        // Reads data/reportingservice.xml as UTF-8 and prints true when either password occurs in
        // it; both go into the pattern as alternatives, and (?s) lets .* cross line breaks.
        System.out.println("Saved file holds the passwords: "
                + new String(Files.readAllBytes(Paths.get("data/reportingservice.xml")), "UTF-8").matches("(?s).*(" + args[0] + "|" + args[1] + ").*"));

        // The restarted schedule collects at once, into the server object handed over above.
        for (int polls = 0; polls < 120 && (server.getLastCollected() == null || server.getStatus() == CollectedServerStatus.WRITING_TO_DATABASE); polls++) {
            // Polls at most 120 times at 500 ms, about a minute, and stops early once the server
            // has a last-collected time and is no longer writing to the database.
            Thread.sleep(500);
        }
        // A further two seconds pass before the status that the collection left on the server
        // object is read.
        Thread.sleep(2000);
        System.out.println("Server " + server.getName() + ": " + server.getStatus() + " at " + server.getLastCollected());
        collector.testOutputDatabaseInfo();

        // DtInfoCollector is bound as a singleton, so each lookup through this injector yields
        // this same instance.
        DtInfoCollector diagnostics = injector.getInstance(DtInfoCollector.class);
        Guid id = diagnostics.collectDtInfo();
        System.out.println("Diagnostics collection " + id.getValue() + " active: " + diagnostics.listActiveDtInfoCollections().getGuid().size());
        try (OutputStream zip = new FileOutputStream("diagnostics.zip")) {
            DtInfoCollectionStatus status;
            // Polls every 100 ms and appends each data chunk in the order the status lists it; the
            // loop ends only on COMPLETE or ERROR, and the file keeps whatever was written up to
            // then.
            do {
                Thread.sleep(100);
                status = diagnostics.getDtInfoCollectionStatus(id);
                if (status.getData() != null) {
                    for (byte[] chunk : status.getData().getBase64Binary()) {
                        zip.write(chunk);
                    }
                }
            } while (status.getProgress() != DtInfoCollectionProgress.COMPLETE && status.getProgress() != DtInfoCollectionProgress.ERROR);
            System.out.println("Diagnostics " + status.getProgress() + ", written to diagnostics.zip");
        }
        // The collection schedule's threads keep the JVM alive, so the example ends the process
        // itself, which also runs the shutdown hook.
        System.exit(0);
    }
}

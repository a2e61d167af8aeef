/*
 * Stores job and connection statistics collected from servers in a SQL Server database. The
 * database has three data tables, Server, Job and Connection, plus a one-row Version table, and
 * this code also creates, checks, upgrades, prunes and prints that database. Writes must go parent
 * first: a Server row for a GUID and collect time, then Job rows whose target GUID and timestamp
 * point at it, then Connection rows that point at both, because the schema declares those foreign
 * keys on the shared timestamp. Most operations open their own JDBC connection from the settings
 * held by the injected CollectorPersistence and close it before returning, while testAccess
 * carries one connection through the schema check, any upgrade or table creation, and a
 * write-read-delete probe. Failures mostly leave as unchecked exceptions wrapped by
 * Throwables.propagate, and convertExceptionToDBStatus turns those into status values for callers.
 */
package com.selretec.collector;

import com.google.common.base.Throwables;
import com.selretec.utils.logging.LoggingManager;

import fullserver.contract.jobs.doubletake.FullServerJobDetails;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServerStatus;
import org.datacontract.schemas._2004._07.doubletake_core.CollectorDatabaseStatus;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;
import org.datacontract.schemas._2004._07.doubletake_core.CredentialsType;
import org.datacontract.schemas._2004._07.doubletake_jobs.CoreConnectionDetails;
import org.datacontract.schemas._2004._07.doubletake_jobs.JobInfo;
import org.datacontract.schemas._2004._07.doubletake_jobs.JobStatistics;
import org.datacontract.schemas._2004._07.doubletake_jobs.JobStatus;
import org.joda.time.Period;

/**
 * Built by injection around the persistence object that supplies connection settings. Apart from
 * the public dbPort field it keeps no per-call state, so each method builds its SQL text and its
 * connection anew.
 */
public class CollectorDatabase {

    /**
     * Source of the server name, database name, instance name, credentials and credential type.
     * makeConnection and checkAccess ask it for these on every call rather than caching them, so
     * settings changed there apply to the next connection.
     */
    private final CollectorPersistence collectorPersistence;

    /**
     * These table names are spliced into SQL text and are also used as the column names of the
     * Version table, in the create script, validateSchema and testAccess. Renaming one therefore
     * renames both a table and the Version column that records its schema version.
     */
    private static final String SERVER_TABLE_NAME = "Server";
    private static final String JOB_TABLE_NAME = "Job";
    private static final String CONNECTION_TABLE_NAME = "Connection";
    private static final String VERSION_TABLE_NAME = "Version";

    // Common Columns
    private static final String SERVER_STATUS_COLUMN = "Status";
    /**
     * Timestamp is shared by all three data tables and is half of each table's primary key. Prune,
     * updateServerStatus and the dummy read and delete all filter on it.
     */
    private static final String TIMESTAMP_COLUMN = "Timestamp";

    // Server Columns
    private static final String SERVER_GUID_COLUMN = "ServerGUID";

    // Job Columns
    private static final String JOB_JOBID_COLUMN = "JobId";
    /**
     * Used only in the explicit column list of writeDummyToJobTable; the normal job insert is
     * positional and names no columns.
     */
    private static final String JOB_TARGETUNIQUEID_COLUMN = "TargetUniqueId";

    // Connection Columns
    private static final String CONNECTION_MANAGEDID_COLUMN = "ManagedConnectionId";
    /**
     * Used only by writeDummyToConnectionTable, which fills just the columns the schema declares
     * NOT NULL.
     */
    private static final String CONNECTION_JOBID_COLUMN = "JobId";
    private static final String CONNECTION_TARGETUNIQUEID_COLUMN = "TargetUniqueId";

    /**
     * Schema versions this code expects. validateSchema compares the Version row against all
     * three, and the create script inserts these same values. upgradeJobTable also accepts a
     * stored Job version of JOB_VERSION - 1 (100) and moves it to 101.
     */
    private static final int SERVER_VERSION = 100;
    private static final int JOB_VERSION = 101;
    private static final int CONNECTION_VERSION = 100;

    /**
     * Static so the static helpers, such as the dummy read and write methods and
     * convertExceptionToDBStatus, can log through it too.
     */
    private static Log log = LoggingManager.getStaticLogger(CollectorDatabase.class);

    /**
     * Passed unchanged to both credential builders in buildTempDBCreds. The field is public and
     * mutable, so a value set on the instance applies to every connection made afterwards,
     * including those for testAccess and makeDatabase.
     */
    public int dbPort = 0;

    @Inject
    public CollectorDatabase(CollectorPersistence collectorPersistence) {
        this.collectorPersistence = collectorPersistence;
    }

    /**
     * Delegates with the enum's value() string. Status must be non-null here because value() is
     * called on it, whereas the String overload accepts a null status and stores it as an empty
     * string.
     */
    public void addServerToDatabase(String guid, String serverName, Timestamp collectTime, CollectedServerStatus status) {
        addServerToDatabase(guid, serverName, collectTime, status.value());
    }

    /**
     * A blank GUID or name, or a null collect time, is only logged, and the method returns without
     * throwing. Otherwise one Server row is inserted. Because (ServerGUID, Timestamp) is the
     * primary key, adding the same GUID twice with the same collect time fails and the error
     * propagates unchecked. This row must exist before addJobToDatabase writes jobs that use this
     * GUID as target with the same collect time.
     */
    public void addServerToDatabase(String guid, String serverName, Timestamp collectTime, String status) {
        if (StringUtils.isBlank(guid) || StringUtils.isBlank(serverName) || collectTime == null) {
            log.error("Add server to database skipped because server GUID, name and-or collect time was null or empty.");
            return;
        }
        log.info("Adding Server '" + serverName + "' to database.");
        // Positional insert with no column list: the four placeholders rely on the Server table's
        // column order (GUID, Timestamp, Name, Status).
        String serverQuery = "insert into " + SERVER_TABLE_NAME + "  values (?, ?, ?, ?)";
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = makeConnection();
        } catch (Exception e) {
            log.error("DB connection failed. " + e);
            // Throwables.propagate throws in every case, rethrowing unchecked exceptions as they
            // are and wrapping checked ones, so a failed connection never reaches prepareStatement
            // even though no throw keyword is written.
            Throwables.propagate(e);
        }

        try {
            statement = connection.prepareStatement(serverQuery);
            setServerStatementParameters(statement, guid, serverName, collectTime, status);
            statement.execute();
            log.info("'" + serverName + "' added to database.");
        } catch (Exception e) {
            log.error("DB statement execution failed. " + e);
            Throwables.propagate(e);
        } finally {
            // The statement and connection are closed on both success and failure. The close
            // helpers rethrow close errors unchecked, and on the failure path such an error
            // replaces the original exception.
            closeStatement(statement);
            closeConnection(connection);
        }
    }

    /**
     * Writes one Job row, then up to two Connection rows, one from the core connection details and
     * one from the backup details inside the full-server job details. Both Connection rows use the
     * same job id and collect time. The Job row goes first because Connection has a foreign key on
     * (JobId, Timestamp). targetGuid and collectTime must match a Server row already written,
     * because Job and Connection both have a foreign key on (TargetUniqueId, Timestamp). Missing
     * input is logged and skipped, and failures leave as unchecked exceptions.
     */
    public void addJobToDatabase(JobInfo jobInfo, Timestamp collectTime, String targetGuid) throws Exception {
        if (jobInfo == null || jobInfo.getId() == null || collectTime == null || StringUtils.isBlank(targetGuid)) {
            log.error("Add job to database skipped because job info, job id, target server GUID, and-or collect time was null or empty.");
            return;
        }
        // The job name defaults to an empty string when the options are absent or the name is
        // blank. The same value is used for logging and is bound to the Name column as parameter
        // 7.
        String jobName = "";
        if (jobInfo.getOptions() != null && !StringUtils.isBlank(jobInfo.getOptions().getName())) {
            jobName = jobInfo.getOptions().getName();
        }
        // The counts 24 and 39 must equal both the number of parameters bound by
        // setJobStatementParameters and setConnectionStatementParameters and the number of columns
        // in Job and Connection. Changing either table means changing the script, the count and
        // the binder together.
        String jobQuery = "insert into " + JOB_TABLE_NAME + "  values (" + getQuestionMarksForQuery(24) + ")";
        String connectionQuery = "insert into " + CONNECTION_TABLE_NAME + "  values ("
                + getQuestionMarksForQuery(39) + ")";
        Connection connection = null;
        PreparedStatement statement = null;
        JobStatistics jobStats;
        log.info("Adding JobInfo for job '" + jobName + "' to database.");
        try {
            connection = makeConnection();
        } catch (Exception e) {
            log.error("DB connection failed." + e);
            Throwables.propagate(e);
        }

        try {
            statement = connection.prepareStatement(jobQuery);
            setJobStatementParameters(statement, jobInfo, collectTime, targetGuid, jobName);
            statement.execute();
        } catch (Exception e) {
            log.error("DB statement execution failed. " + e);
            // This first try has no finally, so on failure the statement and connection are closed
            // here before the exception is propagated; the connection block below is then never
            // reached.
            closeStatement(statement);
            closeConnection(connection);
            Throwables.propagate(e);
        }

        try {
            jobStats = jobInfo.getStatistics();
            // Missing statistics are not an error: the job row stays written and the method
            // returns normally with no Connection rows.
            if (jobStats == null) {
                log.info("No connection statistics are available. Skipping connection information write to database.");
            } else {
                log.info("Adding Connection Info for job '" + jobName + "' to database.");
                // The statement is prepared before it is known whether core details exist. When
                // they are null it is left unexecuted, and the backup branch may prepare a fresh
                // one in its place.
                statement = connection.prepareStatement(connectionQuery);
                CoreConnectionDetails connectionDetails = jobStats.getCoreConnectionDetails();
                if (connectionDetails != null) {
                    setConnectionStatementParameters(jobInfo, collectTime, statement, connectionDetails, targetGuid);
                    statement.execute();
                }
                FullServerJobDetails fsJobDetails = jobStats.getFullServerJobDetails();
                // The backup details become a second Connection row. Since both rows share the
                // collect time, their managed connection ids must differ to keep the
                // (ManagedConnectionId, Timestamp) primary key unique.
                if (fsJobDetails != null) {
                    CoreConnectionDetails bcConnectionDetails = fsJobDetails.getBackupConnectionDetails();
                    if (bcConnectionDetails != null) {
                        statement = connection.prepareStatement(connectionQuery);
                        setConnectionStatementParameters(jobInfo, collectTime, statement, bcConnectionDetails,
                                targetGuid);
                        statement.execute();
                    }
                }
            }
        } catch (Exception e) {
            log.error("DB statement execution failed. " + e);
            Throwables.propagate(e);
        } finally {
            // Closes whichever statement was prepared last, then the connection, for both the
            // normal and the failing path of this second block.
            closeStatement(statement);
            closeConnection(connection);
        }
    }

    /**
     * Builds the placeholder list for positional inserts; 3 gives "?, ?, ?". count must be at least
     * 1, because with 0 the substring end becomes -2 and it throws.
     */
    private static String getQuestionMarksForQuery(int count) {
        String returnMe = "";
        for (int j = 0; j < count; j++) {
            returnMe += "?, ";
        }
        return returnMe.substring(0, returnMe.length() - 2);
    }

    /**
     * Binds in the Server table's column order (GUID, time, name, status), which is not the order
     * of this method's arguments. A null status is written as an empty string, not as NULL, even
     * though the Status column allows NULL.
     */
    private void setServerStatementParameters(PreparedStatement statement, String guid, String serverName,
            Timestamp collectTime, String status) throws SQLException {
        statement.setObject(1, guid);
        statement.setObject(2, collectTime);
        statement.setObject(3, serverName);
        statement.setObject(4, (status == null) ? "" : status);
    }

    /**
     * Binds the 39 columns of the Connection table in their declared order. Missing values follow
     * a fixed convention: numbers become 0, booleans false, and enums or strings an empty string,
     * so these columns never receive NULL from this path. The guard repeats the checks
     * addJobToDatabase already made, so the normal path gets past it.
     */
    private void setConnectionStatementParameters(JobInfo jobInfo, Timestamp collectTime, PreparedStatement statement,
            CoreConnectionDetails connectionDetails, String targetGuid) throws SQLException {
        if (jobInfo == null || jobInfo.getId() == null || collectTime == null || StringUtils.isBlank(targetGuid)) {
            log.error("Add job to database skipped because job info, job id, target server GUID, and-or collect time was null or empty.");
            return;
        }
        // The managed connection id and job id are unwrapped with getValue() and have no null
        // default, so both must be present on the details and the job.
        statement.setObject(1, connectionDetails.getManagedConnectionId().getValue());
        statement.setObject(2, jobInfo.getId().getValue());
        // The collect time must be the same value written to the Job and Server rows, because the
        // foreign keys match on Timestamp as well as on the ids.
        statement.setObject(3, collectTime, java.sql.Types.TIMESTAMP);
        statement.setObject(4, jobInfo.getSourceUniqueId());
        statement.setObject(5, targetGuid);
        statement.setObject(6, (connectionDetails.getBandwidthCollar() == null) ? 0
                : connectionDetails.getBandwidthCollar().intValue(), java.sql.Types.INTEGER);
        statement.setObject(7,
                (connectionDetails.isCompressionEnabled() == null) ? 0 : connectionDetails.isCompressionEnabled(),
                java.sql.Types.BIT);
        statement.setObject(8, (connectionDetails.getCompressionLevel() == null) ? 0
                : connectionDetails.getCompressionLevel().intValue(), java.sql.Types.INTEGER);
        statement.setObject(9, (connectionDetails.getDiskQueueBytes() == null) ? 0
                : connectionDetails.getDiskQueueBytes().longValue(), java.sql.Types.BIGINT);
        statement.setObject(10, (connectionDetails.isInitialMirrorComplete() == null) ? false
                : connectionDetails.isInitialMirrorComplete().booleanValue(), java.sql.Types.BIT);
        statement.setObject(11, (connectionDetails.getMirrorBytesRemaining() == null) ? 0
                : connectionDetails.getMirrorBytesRemaining().longValue(), java.sql.Types.BIGINT);
        statement.setObject(12, (connectionDetails.getMirrorBytesSent() == null) ? 0
                : connectionDetails.getMirrorBytesSent().longValue(), java.sql.Types.BIGINT);
        statement.setObject(13, (connectionDetails.getMirrorBytesSkipped() == null) ? 0
                : connectionDetails.getMirrorBytesSkipped().longValue(), java.sql.Types.BIGINT);
        statement.setObject(14, (connectionDetails.getMirrorBytesTransmitted() == null) ? 0
                : connectionDetails.getMirrorBytesTransmitted().longValue(), java.sql.Types.BIGINT);
        statement.setObject(15, (connectionDetails.getMirrorOpsQueued() == null) ? 0
                : connectionDetails.getMirrorOpsQueued().longValue(), java.sql.Types.BIGINT);
        // Read through shortValue() for the smallint column, so a permillage outside the short
        // range would wrap rather than fail.
        statement.setObject(16, (connectionDetails.getMirrorPermillage() == null) ? (short) 0
                : connectionDetails.getMirrorPermillage().shortValue(), java.sql.Types.SMALLINT);
        // Enum-typed fields are stored as their value() string, and null becomes an empty string;
        // the same pattern is used for replication state, transmission mode and cluster resource
        // state below.
        statement.setObject(17, (connectionDetails.getMirrorState() == null) ? "" : connectionDetails.getMirrorState()
                .value(), java.sql.Types.NVARCHAR);
        statement.setObject(18, (connectionDetails.isPeerMemoryLow() == null) ? false : connectionDetails
                .isPeerMemoryLow().booleanValue(), java.sql.Types.BIT);
        statement.setObject(19, (connectionDetails.getReplicationBytesQueued() == null) ? 0
                : connectionDetails.getReplicationBytesQueued().longValue(), java.sql.Types.BIGINT);
        statement.setObject(20, (connectionDetails.getReplicationBytesSent() == null) ? 0
                : connectionDetails.getReplicationBytesSent().longValue(), java.sql.Types.BIGINT);
        statement.setObject(21, (connectionDetails.getReplicationBytesTransmitted() == null) ? 0
                : connectionDetails.getReplicationBytesTransmitted().longValue(), java.sql.Types.BIGINT);
        statement.setObject(22, (connectionDetails.getReplicationOpsQueued() == null) ? 0
                : connectionDetails.getReplicationOpsQueued().longValue(), java.sql.Types.BIGINT);
        statement.setObject(23,
                (connectionDetails.getReplicationState() == null) ? "" : connectionDetails.getReplicationState()
                        .value(), java.sql.Types.NVARCHAR);
        statement.setObject(24, (connectionDetails.isRestoring() == null) ? false : connectionDetails.isRestoring()
                .booleanValue(), java.sql.Types.BIT);
        statement.setObject(25, (connectionDetails.isSourceAvailable() == null) ? false : connectionDetails
                .isSourceAvailable().booleanValue(), java.sql.Types.BIT);
        statement.setObject(26, (connectionDetails.isSourceEngineAvailable() == null) ? false : connectionDetails
                .isSourceEngineAvailable().booleanValue(), java.sql.Types.BIT);
        statement.setObject(27, (connectionDetails.getSourceMachineName() == null) ? "" : connectionDetails
                .getSourceMachineName(), java.sql.Types.NVARCHAR);
        // Unlike every other field here, the start time gets no null default, so getStartTime()
        // and its nested date must be present. It is converted to epoch milliseconds through a
        // GregorianCalendar, so only the instant is kept, not the original offset.
        Timestamp startTime = new Timestamp(connectionDetails.getStartTime().getDateTime().toGregorianCalendar().getTimeInMillis());
        statement.setObject(28, startTime, java.sql.Types.TIMESTAMP);
        statement.setObject(29, (connectionDetails.isTargetAvailable() == null) ? false : connectionDetails
                .isTargetAvailable().booleanValue(), java.sql.Types.BIT);
        statement.setObject(30, (connectionDetails.isTargetEngineAvailable() == null) ? false : connectionDetails
                .isTargetEngineAvailable().booleanValue(), java.sql.Types.BIT);
        // Uses isBlank rather than a null check, so a whitespace-only route is stored as an empty
        // string.
        statement.setObject(31, (StringUtils.isBlank(connectionDetails.getTargetRoute())) ? ""
                : connectionDetails.getTargetRoute(), java.sql.Types.NVARCHAR);
        statement.setObject(32, (connectionDetails.getTargetMachineName() == null) ? "" : connectionDetails
                .getTargetMachineName(), java.sql.Types.NVARCHAR);
        statement.setObject(33, (connectionDetails.getTargetQueueBytes() == null) ? 0
                : connectionDetails.getTargetQueueBytes().longValue(), java.sql.Types.BIGINT);
        // The target state holds a list of flags joined by listToString. For example, two flags A
        // and B are stored as "A, B", and an empty list is stored as an empty string. The column
        // is nvarchar(100), which limits how long the joined text can be.
        statement.setObject(34, (connectionDetails.getTargetState() == null) ? "" : listToString(connectionDetails
                .getTargetState().getValue()), java.sql.Types.NVARCHAR);
        statement.setObject(35, (connectionDetails.getTotalBytesSent() == null) ? 0 : connectionDetails
                .getTotalBytesSent().longValue(), java.sql.Types.BIGINT);
        statement.setObject(36, (connectionDetails.getTotalBytesTransmitted() == null) ? 0
                : connectionDetails.getTotalBytesTransmitted().longValue(), java.sql.Types.BIGINT);
        statement.setObject(37, (connectionDetails.getTotalOpsQueued() == null) ? 0 : connectionDetails
                .getTotalOpsQueued().longValue(), java.sql.Types.BIGINT);
        statement.setObject(38,
                (connectionDetails.getTransmissionMode() == null) ? "" : connectionDetails.getTransmissionMode()
                        .value(), java.sql.Types.NVARCHAR);
        statement.setObject(
                39,
                (connectionDetails.getSourceClusterResourceState() == null) ? "" : connectionDetails
                        .getSourceClusterResourceState().value(), java.sql.Types.NVARCHAR);
    }

    /**
     * Binds the 24 Job columns in their declared order. jobInfo and its id must be non-null, which
     * addJobToDatabase checks before calling. Host URIs, job type and creator name fall back to an
     * empty string, and the workload name falls back to an empty string when either the options or
     * the workload is missing.
     */
    private void setJobStatementParameters(PreparedStatement statement, JobInfo jobInfo, Timestamp collectTime,
            String targetGuid, String jobName) throws SQLException {
        statement.setObject(1, jobInfo.getId().getValue());
        statement.setObject(2, collectTime, java.sql.Types.TIMESTAMP);
        statement.setObject(3, jobInfo.getSourceUniqueId());
        statement.setObject(4, targetGuid);
        statement.setObject(5, (jobInfo.getSourceHostUri() == null) ? "" : jobInfo.getSourceHostUri(),
                java.sql.Types.NVARCHAR);
        statement.setObject(6, (jobInfo.getTargetHostUri() == null) ? "" : jobInfo.getTargetHostUri(),
                java.sql.Types.NVARCHAR);

        statement.setObject(7, jobName, java.sql.Types.NVARCHAR);
        statement.setObject(8,
                (jobInfo.getOptions() == null || jobInfo.getOptions().getWorkload() == null) ? "" : jobInfo
                        .getOptions().getWorkload().getWorkloadTypeName(), java.sql.Types.NVARCHAR);
        statement.setObject(9, (jobInfo.getJobType() == null) ? "" : jobInfo.getJobType(), java.sql.Types.NVARCHAR);
        statement.setObject(10, (jobInfo.getCreatorUserName() == null) ? "" : jobInfo.getCreatorUserName(),
                java.sql.Types.NVARCHAR);
        // A missing status still binds parameters 11 to 24, with empty strings for the four state
        // texts and false for the ten capability flags, so every placeholder is set before
        // execute.
        JobStatus status = jobInfo.getStatus();
        if (status == null) {
            statement.setObject(11, "", java.sql.Types.NVARCHAR);
            statement.setObject(12, "", java.sql.Types.NVARCHAR);
            statement.setObject(13, "", java.sql.Types.NVARCHAR);
            statement.setObject(14, "", java.sql.Types.NVARCHAR);
            statement.setObject(15, false, java.sql.Types.BIT);
            statement.setObject(16, false, java.sql.Types.BIT);
            statement.setObject(17, false, java.sql.Types.BIT);
            statement.setObject(18, false, java.sql.Types.BIT);
            statement.setObject(19, false, java.sql.Types.BIT);
            statement.setObject(20, false, java.sql.Types.BIT);
            statement.setObject(21, false, java.sql.Types.BIT);
            statement.setObject(22, false, java.sql.Types.BIT);
            statement.setObject(23, false, java.sql.Types.BIT);
            statement.setObject(24, false, java.sql.Types.BIT);
        } else {
            // Health is an enum stored through value(); the three state fields are stored as
            // given. Each capability flag below falls back to false when it is null.
            statement.setObject(11, (status.getHealth() == null) ? "" : status.getHealth().value(), java.sql.Types.NVARCHAR);
            statement.setObject(12, (status.getHighLevelState() == null) ? "" : status.getHighLevelState(), java.sql.Types.NVARCHAR);
            statement.setObject(13, (status.getLowLevelState() == null) ? "" : status.getLowLevelState(), java.sql.Types.NVARCHAR);
            statement.setObject(14, (status.getTargetState() == null) ? "" : status.getTargetState(), java.sql.Types.NVARCHAR);
            statement.setObject(15, (status.isCanEdit() == null) ? false : status.isCanEdit().booleanValue(), java.sql.Types.BIT);
            statement.setObject(16, (status.isCanDelete() == null) ? false : status.isCanDelete().booleanValue(), java.sql.Types.BIT);
            statement.setObject(17, (status.isCanStart() == null) ? false : status.isCanStart().booleanValue(), java.sql.Types.BIT);
            statement.setObject(18, (status.isCanStop() == null) ? false : status.isCanStop().booleanValue(), java.sql.Types.BIT);
            statement.setObject(19, (status.isCanPause() == null) ? false : status.isCanPause().booleanValue(), java.sql.Types.BIT);
            statement.setObject(20, (status.isCanFailover() == null) ? false : status.isCanFailover().booleanValue(), java.sql.Types.BIT);
            statement.setObject(21, (status.isCanFailback() == null) ? false : status.isCanFailback().booleanValue(), java.sql.Types.BIT);
            statement.setObject(22, (status.isCanRestore() == null) ? false : status.isCanRestore().booleanValue(), java.sql.Types.BIT);
            statement.setObject(23, (status.isCanReverse() == null) ? false : status.isCanReverse().booleanValue(), java.sql.Types.BIT);
            statement.setObject(24, (status.isCanUndoFailover() == null) ? false : status.isCanUndoFailover()
                    .booleanValue(), java.sql.Types.BIT);
        }
    }

    /**
     * Joins the elements with ", " by appending a separator after each element and cutting the
     * last two characters off. For example, [X, Y] becomes "X, Y, " and then "X, Y". An empty list
     * returns an empty string before the cut, which would otherwise fail. Each element must be
     * non-null because toString() is called on it.
     */
    private static String listToString(List<? extends Object> list) {
        String returnMe = "";
        for (int i = 0; i < list.size(); i++) {
            returnMe += list.get(i).toString() + ", ";
        }
        if (returnMe.isEmpty()) {
            return returnMe;
        }
        return returnMe.substring(0, returnMe.length() - 2);
    }

    /**
     * The cutoff is the local clock minus the retention. For example, a two-day period gives
     * 172800 seconds, and so 172,800,000 ms. The 1000l literal makes the multiplication long, so
     * large periods do not overflow int. Joda's toStandardSeconds throws for periods that contain
     * years or months. Tables are pruned child first (Connection, Job, Server) so no delete
     * removes a row that a remaining foreign key still references.
     */
    public void pruneDatabase(Period retentionPeriod) {
        long retentionMillis = (retentionPeriod.toStandardSeconds().getSeconds() * 1000l);
        Timestamp pruneTimeCutoff = new Timestamp(new Date().getTime() - retentionMillis);
        pruneTableByName(CONNECTION_TABLE_NAME, TIMESTAMP_COLUMN, pruneTimeCutoff);
        pruneTableByName(JOB_TABLE_NAME, TIMESTAMP_COLUMN, pruneTimeCutoff);
        pruneTableByName(SERVER_TABLE_NAME, TIMESTAMP_COLUMN, pruneTimeCutoff);
    }

    /**
     * The cutoff is spliced in as Timestamp.toString() text inside quotes. The comparison is
     * strictly less than, so rows stamped exactly at the cutoff are kept. Each call runs on its
     * own connection through queryDatabase, and a failure propagates, so tables later in
     * pruneDatabase's order are left unpruned.
     */
    private void pruneTableByName(String tableName, String timestampColumn, Timestamp pruneTimeCutoff) {
        String sqlString = "DELETE FROM " + tableName + " WHERE " + timestampColumn + " < '" + pruneTimeCutoff
                + "';";
        log.info("Prune query: " + sqlString);
        queryDatabase(sqlString);
    }

    /**
     * Dumps the Server table to standard output rather than to the logger. The widths 36, 23, 50
     * and 200 are repeated in the header, the divider and the row format, so they must change
     * together. Exceptions are printed, not rethrown, and the resources are closed in finally.
     */
    public void printServerDatabase() {
        System.out.println("*********Print Server Database*********");
        String queryString = "select * from " + SERVER_TABLE_NAME;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = makeConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(queryString);
            System.out.println(StringUtils.center("ID", 36) + " | " + StringUtils.center("TIMESTAMP", 23) + " | "
                    + StringUtils.center("NAME", 50) + " | " + StringUtils.center("STATUS", 200));
            // Formatting an empty string to width N gives N spaces, and replacing those with
            // dashes draws a rule of the same width as the column; "-+-" lines up with the " | "
            // separators.
            System.out.println(String.format("%-36s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-23s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-50s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-200s", "").replace(' ', '-'));

            while (resultSet.next()) {
                // Every column is read with getString, so any type prints as text, and a NULL
                // value prints as the word "null" through %s.
                System.out.printf("%s | %s | %s | %s\n", String.format("%-36s", resultSet.getString(1)),
                        String.format("%-23s", resultSet.getString(2)), String.format("%-50s", resultSet.getString(3)),
                        String.format("%-200s", resultSet.getString(4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResultSet(resultSet);
            closeStatement(statement);
            closeConnection(connection);
        }
        System.out.println("************************************");
    }

    /**
     * Same pattern as printServerDatabase, over the 24 Job columns in table order. The header,
     * divider and row format each list the widths in the same sequence, so a column added to Job
     * needs an entry in all three.
     */
    public void printJobDatabase() {
        System.out.println("*********Print Job Database*********");
        String queryString = "select * from " + JOB_TABLE_NAME;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = makeConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(queryString);
            System.out
                    .println(StringUtils.center("ID", 36) + " | " + StringUtils.center("TIMESTAMP", 23) + " | "
                            + StringUtils.center("SOURCE UNIQUE ID", 36) + " | "
                            + StringUtils.center("TARGET UNIQUE ID", 36) + " | "
                            + StringUtils.center("SOURCE HOST URI", 30) + " | "
                            + StringUtils.center("TARGET HOST URI", 30) + " | " + StringUtils.center("NAME", 50)
                            + " | " + StringUtils.center("WORKLOAD", 30) + " | " + StringUtils.center("TYPE", 30)
                            + " | " + StringUtils.center("CREATOR USER NAME", 30) 
                            + " | " + StringUtils.center("HEALTH", 23) + " | " 
                            + StringUtils.center("HIGH LEVEL STATE", 25) + " | " + StringUtils.center("LOW LEVEL STATE", 36)
                            + " | " + StringUtils.center("TARGET STATE", 30) 
                            + " | " + StringUtils.center("CAN EDIT", 8) + " | " + StringUtils.center("CAN DELETE", 10)
                            + " | " + StringUtils.center("CAN START", 9) + " | " + StringUtils.center("CAN STOP", 8)
                            + " | " + StringUtils.center("CAN PAUSE", 9) + " | " + StringUtils.center("CAN FAILOVER", 12)
                            + " | " + StringUtils.center("CAN FAILBACK", 12) + " | "
                            + StringUtils.center("CAN RESTORE", 11) + " | " + StringUtils.center("CAN REVERSE", 11)
                            + " | " + StringUtils.center("CAN UNDO FAILOVER", 17));
            System.out.println(String.format("%-36s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-23s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-36s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-36s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-30s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-30s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-50s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-30s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-30s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-30s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-23s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-25s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-36s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-30s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-8s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-10s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-9s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-8s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-9s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-12s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-12s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-11s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-11s", "").replace(' ', '-')
                    + "-+-"
                    + String.format("%-17s", "").replace(' ', '-'));

            while (resultSet.next()) {
                System.out.printf(
                        "%s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s\n",
                        String.format("%-36s", resultSet.getString(1)),
                        String.format("%-23s", resultSet.getString(2)),
                        String.format("%-36s", resultSet.getString(3)),
                        String.format("%-36s", resultSet.getString(4)),
                        String.format("%-30s", resultSet.getString(5)),
                        String.format("%-30s", resultSet.getString(6)),
                        String.format("%-50s", resultSet.getString(7)),
                        String.format("%-30s", resultSet.getString(8)),
                        String.format("%-30s", resultSet.getString(9)),
                        String.format("%-30s", resultSet.getString(10)),
                        String.format("%-23s", resultSet.getString(11)),
                        String.format("%-25s", resultSet.getString(12)),
                        String.format("%-36s", resultSet.getString(13)),
                        String.format("%-30s", resultSet.getString(14)),
                        String.format("%-8s", resultSet.getString(15)),
                        String.format("%-10s", resultSet.getString(16)),
                        String.format("%-9s", resultSet.getString(17)),
                        String.format("%-8s", resultSet.getString(18)),
                        String.format("%-9s", resultSet.getString(19)),
                        String.format("%-12s", resultSet.getString(20)),
                        String.format("%-12s", resultSet.getString(21)),
                        String.format("%-11s", resultSet.getString(22)),
                        String.format("%-11s", resultSet.getString(23)),
                        String.format("%-17s", resultSet.getString(24)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResultSet(resultSet);
            closeStatement(statement);
            closeConnection(connection);
        }
        System.out.println("************************************");
    }

    /**
     * Same pattern again, over the 39 Connection columns. Positions in getString follow the
     * Connection table's column order, which is also the order setConnectionStatementParameters
     * binds in.
     */
    public void printConnectionDatabase() {
        System.out.println("*********Print Connection Database*********");
        String queryString = "select * from " + CONNECTION_TABLE_NAME;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = makeConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(queryString);
            System.out
                    .println(StringUtils.center("MANAGED CONNECTION ID", 36)
                            + " | "
                            + StringUtils.center("JOB ID", 36)
                            + " | "
                            + StringUtils.center("TIMESTAMP", 23)
                            + " | "
                            + StringUtils.center("SOURCE UNIQUE ID", 36)
                            + " | "
                            + StringUtils.center("TARGET UNIQUE ID", 36)
                            + " | "
                            + StringUtils.center("BANDWIDTH COLLAR", 16)
                            + " | "
                            + StringUtils.center("COMPRESSION ENABLED", 19)
                            + " | "
                            + StringUtils.center("COMPRESSION LEVEL", 17)
                            + " | "
                            + StringUtils.center("DISK QUEUE BYTES", 16)
                            + " | "
                            + StringUtils.center("INITIAL MIRROR COMPLETE", 23)
                            + " | "
                            + StringUtils.center("MIRROR BYTES REMAINING", 22)
                            + " | "
                            + StringUtils.center("MIRROR BYTES SENT", 17)
                            + " | "
                            + StringUtils.center("MIRROR BYTES SKIPPED", 20)
                            + " | "
                            + StringUtils.center("MIRROR BYTES TRANSMITTED", 24)
                            + " | "
                            + StringUtils.center("MIRROR OPS QUEUED", 17)
                            + " | "
                            + StringUtils.center("MIRROR PERMILLAGE", 17)
                            + " | "
                            + StringUtils.center("MIRROR STATE", 12)
                            + " | "
                            + StringUtils.center("PEER MEMORY LOW", 15)
                            + " | "
                            + StringUtils.center("REPLICATION BYTES QUEUED", 24)
                            + " | "
                            + StringUtils.center("REPLICATION BYTES SENT", 22)
                            + " | "
                            + StringUtils.center("REPLICATION BYTES TRANSMITTED", 29)
                            + " | "
                            + StringUtils.center("REPLICATION OPS QUEUED", 22)
                            + " | "
                            + StringUtils.center("REPLICATION STATE", 17)
                            + " | "
                            + StringUtils.center("RESTORING", 9)
                            + " | "
                            + StringUtils.center("SOURCE AVAILABLE", 16)
                            + " | "
                            + StringUtils.center("SOURCE ENGINE AVAILABLE", 23)
                            + " | "
                            + StringUtils.center("SOURCE MACHINE NAME", 40)
                            + " | "
                            + StringUtils.center("START TIME", 23)
                            + " | "
                            + StringUtils.center("TARGET AVAILABLE", 16)
                            + " | "
                            + StringUtils.center("TARGET ENGINE AVAILABLE", 23)
                            + " | "
                            + StringUtils.center("TARGET ROUTE", 21)
                            + " | "
                            + StringUtils.center("TARGET MACHINE NAME", 40)
                            + " | "
                            + StringUtils.center("TARGET QUEUE BYTES", 18)
                            + " | "
                            + StringUtils.center("TARGET STATE", 30)
                            + " | "
                            + StringUtils.center("TOTAL BYTES SENT", 16)
                            + " | "
                            + StringUtils.center("TOTAL BYTES TRANSMITTED", 23)
                            + " | "
                            + StringUtils.center("TOTAL OPS QUEUED", 16)
                            + " | "
                            + StringUtils.center("TRANSMISSION MODE", 17)
                            + " | "
                            + StringUtils.center("SOURCE CLUSTER RESOURCE STATE", 23));
            System.out
                    .println(String.format("%-36s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-36s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-23s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-36s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-36s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-16s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-19s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-17s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-16s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-23s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-22s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-17s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-20s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-24s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-17s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-17s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-12s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-15s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-24s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-22s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-29s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-22s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-17s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-9s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-16s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-23s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-40s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-23s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-16s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-23s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-21s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-40s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-18s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-30s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-16s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-23s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-16s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-17s", "").replace(' ', '-')
                            + "-+-"
                            + String.format("%-23s", "").replace(' ', '-') + "-");

            while (resultSet.next()) {
                System.out.printf(
                        "%s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s\n",
                        String.format("%-36s", resultSet.getString(1)),
                        String.format("%-36s", resultSet.getString(2)),
                        String.format("%-23s", resultSet.getString(3)),
                        String.format("%-36s", resultSet.getString(4)),
                        String.format("%-36s", resultSet.getString(5)),
                        String.format("%-16s", resultSet.getString(6)),
                        String.format("%-19s", resultSet.getString(7)),
                        String.format("%-17s", resultSet.getString(8)),
                        String.format("%-16s", resultSet.getString(9)),
                        String.format("%-23s", resultSet.getString(10)),
                        String.format("%-22s", resultSet.getString(11)),
                        String.format("%-17s", resultSet.getString(12)),
                        String.format("%-20s", resultSet.getString(13)),
                        String.format("%-24s", resultSet.getString(14)),
                        String.format("%-17s", resultSet.getString(15)),
                        String.format("%-17s", resultSet.getString(16)),
                        String.format("%-12s", resultSet.getString(17)),
                        String.format("%-15s", resultSet.getString(18)),
                        String.format("%-24s", resultSet.getString(19)),
                        String.format("%-22s", resultSet.getString(20)),
                        String.format("%-29s", resultSet.getString(21)),
                        String.format("%-22s", resultSet.getString(22)),
                        String.format("%-17s", resultSet.getString(23)),
                        String.format("%-9s", resultSet.getString(24)),
                        String.format("%-16s", resultSet.getString(25)),
                        String.format("%-23s", resultSet.getString(26)),
                        String.format("%-40s", resultSet.getString(27)),
                        String.format("%-23s", resultSet.getString(28)),
                        String.format("%-16s", resultSet.getString(29)),
                        String.format("%-23s", resultSet.getString(30)),
                        String.format("%-21s", resultSet.getString(31)),
                        String.format("%-40s", resultSet.getString(32)),
                        String.format("%-18s", resultSet.getString(33)),
                        String.format("%-30s", resultSet.getString(34)),
                        String.format("%-16s", resultSet.getString(35)),
                        String.format("%-23s", resultSet.getString(36)),
                        String.format("%-16s", resultSet.getString(37)),
                        String.format("%-17s", resultSet.getString(38)),
                        String.format("%-23s", resultSet.getString(39)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResultSet(resultSet);
            closeStatement(statement);
            closeConnection(connection);
        }
        System.out.println("************************************");
    }

    /**
     * Runs one statement with no result on a connection it opens and closes itself.
     * pruneTableByName uses it, so each table's delete is independent of the others. Failures are
     * rethrown unchecked.
     */
    private void queryDatabase(String queryString) {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = makeConnection();
            statement = connection.createStatement();
            statement.execute(queryString);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            closeStatement(statement);
            closeConnection(connection);
        }
    }

    /**
     * The caller owns the connection and must close it. This lets testAccess and the upgrade steps
     * run several statements over one connection. A null connection raises commons-lang's
     * unchecked NullArgumentException; other failures propagate unchecked after the statement is
     * closed.
     */
    private void queryDatabaseDontCloseConn(Connection connection, String queryString)
            throws NullArgumentException {
        if (connection == null) {
            throw new NullArgumentException("Connection is null");
        }
        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.execute(queryString);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * Status must be non-null here because value() is called on it.
     */
    public void updateServerStatus(String serverGuid, Timestamp collectTime, CollectedServerStatus status) {
        updateServerStatus(serverGuid, collectTime, status.value());
    }
    
    /**
     * Targets one row by its primary key (ServerGUID, Timestamp), so collectTime must equal the
     * stored timestamp exactly. If no row matches, nothing is updated and no error is raised.
     * String.valueOf turns a null status or GUID into the text "null" rather than into SQL NULL.
     */
    public void updateServerStatus(String serverGuid, Timestamp collectTime, String status) {
        String query = "update " + SERVER_TABLE_NAME + " set " + SERVER_STATUS_COLUMN + " = ? where "
                + SERVER_GUID_COLUMN + " = ? and " + TIMESTAMP_COLUMN + " = ?;";
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = makeConnection();
            statement = connection.prepareStatement(query);
            statement.setString(1, String.valueOf(status));
            statement.setString(2, String.valueOf(serverGuid));
            statement.setTimestamp(3, collectTime);
            statement.execute();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            closeStatement(statement);
            closeConnection(connection);
        }
    }

    /**
     * Probes the tables by writing one dummy row to each, reading each back, and deleting them. It
     * returns true only when all three writes and all three reads succeed. Writes go parent first
     * so the foreign keys are satisfied, and each step runs only if the step before it worked.
     */
    private static boolean validateReadWriteAccess(Connection connection) {
        boolean wroteToServerTable = false;
        boolean wroteToJobTable = false;
        boolean wroteToConnectionTable = false;
        boolean readFromServerTable = false;
        boolean readFromJobTable = false;
        boolean readFromConnectionTable = false;

        // dummy rows use a timestamp far in the future so they cannot collide with collected data
        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 131);
        future.add(Calendar.MONTH, 11);
        future.add(Calendar.DAY_OF_WEEK, 3);
        future.add(Calendar.HOUR, 7);
        future.add(Calendar.MINUTE, 37);
        // This one timestamp is shared by all three dummy rows and is the only key used to read
        // and delete them.
        Timestamp writeTimestamp = new Timestamp(future.getTimeInMillis());
        // Fresh UUIDs tie the dummies together: targetUniqueId is the dummy Server GUID and the
        // Job and Connection target, and jobId links the Connection dummy to the Job dummy,
        // matching the foreign keys.
        String jobId = UUID.randomUUID().toString();
        String targetUniqueId = UUID.randomUUID().toString();

        try {
            if (writeDummyToServerTable(writeTimestamp, targetUniqueId, connection)) {
                wroteToServerTable = true;
                if (writeDummyToJobTable(writeTimestamp, jobId, targetUniqueId, connection)) {
                    wroteToJobTable = true;
                    if (writeDummyToConnectionTable(writeTimestamp, jobId, targetUniqueId, connection)) {
                        wroteToConnectionTable = true;
                    }
                }
            }
            // Reads are attempted only after all three writes succeeded; a partial write returns
            // false, and the finally block still cleans up.
            if (!(wroteToServerTable && wroteToJobTable && wroteToConnectionTable)) {
                return false;
            } else {
                if (readDummyFromTable(writeTimestamp, connection, SERVER_TABLE_NAME)) {
                    readFromServerTable = true;
                    if (readDummyFromTable(writeTimestamp, connection, JOB_TABLE_NAME)) {
                        readFromJobTable = true;
                        if (readDummyFromTable(writeTimestamp, connection, CONNECTION_TABLE_NAME)) {
                            readFromConnectionTable = true;
                        }
                    }
                }
            }
        } finally {
            // Cleanup runs child first and only for tables that were written, including after the
            // early return. Delete failures are only logged, so later deletes still run.
            if (wroteToConnectionTable) {
                deleteDummyFromTable(writeTimestamp, connection, CONNECTION_TABLE_NAME);
            }
            if (wroteToJobTable) {
                deleteDummyFromTable(writeTimestamp, connection, JOB_TABLE_NAME);
            }
            if (wroteToServerTable) {
                deleteDummyFromTable(writeTimestamp, connection, SERVER_TABLE_NAME);
            }
        }
        return readFromServerTable && readFromJobTable && readFromConnectionTable;
    }

    /**
     * Fills all four Server columns positionally. Any failure is logged and turned into false
     * rather than thrown, and the statement is closed either way.
     */
    private static boolean writeDummyToServerTable(Timestamp writeTimestamp, String targetUniqueId,
            Connection connection) {
        String serverQuery = "insert into " + SERVER_TABLE_NAME + "  values (?, ?, ?, ?)";
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(serverQuery);
            statement.setObject(1, targetUniqueId);
            statement.setObject(2, writeTimestamp);
            statement.setObject(3, "DummyTargetServerName");
            statement.setObject(4, "DummyServerStatus");
            statement.execute();
        } catch (Exception e) {
            log.error("Write dummy entry to server table failed. " + e);
            return false;
        } finally {
            closeStatement(statement);
        }
        return true;
    }

    /**
     * Names only JobId, Timestamp and TargetUniqueId, the columns the schema declares NOT NULL, so
     * the remaining Job columns take NULL.
     */
    private static boolean writeDummyToJobTable(Timestamp writeTimestamp, String jobId, String targetUniqueId,
            Connection connection) {
        String jobQuery = "insert into " + JOB_TABLE_NAME + "(" + JOB_JOBID_COLUMN + ", " + TIMESTAMP_COLUMN + ", "
                + JOB_TARGETUNIQUEID_COLUMN + ") values (?, ?, ?)";
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(jobQuery);
            statement.setObject(1, jobId);
            statement.setObject(2, writeTimestamp);
            statement.setObject(3, targetUniqueId);
            statement.execute();
        } catch (Exception e) {
            log.error("Write dummy entry to job table failed. " + e);
            return false;
        } finally {
            closeStatement(statement);
        }
        return true;
    }

    /**
     * Fills the four Connection columns declared NOT NULL. The managed connection id is random
     * because only the shared timestamp is used later to find and delete the row.
     */
    private static boolean writeDummyToConnectionTable(Timestamp writeTimestamp, String jobId, String targetUniqueId,
            Connection connection) {
        String connectionQuery = "insert into " + CONNECTION_TABLE_NAME + "(" + CONNECTION_MANAGEDID_COLUMN + ", "
                + TIMESTAMP_COLUMN + ", " + CONNECTION_JOBID_COLUMN + ", " + CONNECTION_TARGETUNIQUEID_COLUMN
                + ") values (?, ?, ?, ?)";
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(connectionQuery);
            statement.setObject(1, UUID.randomUUID().toString());
            statement.setObject(2, writeTimestamp);
            statement.setObject(3, jobId);
            statement.setObject(4, targetUniqueId);
            statement.execute();
        } catch (Exception e) {
            log.error("Write dummy entry to connection table failed." + e);
            return false;
        } finally {
            closeStatement(statement);
        }
        return true;
    }

    /**
     * Returns true when at least one row carries the exact timestamp. The timestamp is matched as
     * Timestamp.toString() text. Closing the statement in finally also closes the ResultSet it
     * produced.
     */
    private static boolean readDummyFromTable(Timestamp writeTimestamp, Connection connection, String table) {
        Statement queryForDummyStatement = null;
        try {
            queryForDummyStatement = connection.createStatement();
            String query = "SELECT * FROM " + table + " WHERE " + TIMESTAMP_COLUMN + "=" + "'" + writeTimestamp + "'";
            ResultSet queryResults = queryForDummyStatement.executeQuery(query);
            if (!queryResults.next()) {
                return false;
            }
        } catch (Exception e) {
            log.error("Read dummy entry from " + table + " table failed. " + e);
            return false;
        } finally {
            closeStatement(queryForDummyStatement);
        }
        return true;
    }

    /**
     * Deletes every row in the table whose timestamp equals the probe's. It never throws; failures
     * are only logged.
     */
    private static void deleteDummyFromTable(Timestamp writeTimestamp, Connection connection, String table) {
        Statement queryForDummyStatement = null;
        try {
            queryForDummyStatement = connection.createStatement();
            String query = "DELETE FROM " + table + " WHERE " + TIMESTAMP_COLUMN + "=" + "'" + writeTimestamp + "'";
            queryForDummyStatement.execute(query);
        } catch (Exception e) {
            log.error("Delete dummy entry from " + table + " table failed. " + e);
        } finally {
            closeStatement(queryForDummyStatement);
        }
    }

    /**
     * Looks only at the exception's cause, which is where Throwables.propagate places a wrapped
     * SQLException. A null cause casts to null and ends in ERROR. A cause of another type makes
     * the cast throw ClassCastException, which is logged, and the result is ERROR. For example, a
     * cause with error code 18456 maps to INVALID_CREDENTIALS, and code 262 maps to
     * SCHEMA_SETUP_ERROR.
     */
    public static CollectorDatabaseStatus convertExceptionToDBStatus(Exception e) {
        Throwable cause = e.getCause();
        try {
            SQLException sse = SQLException.class.cast(cause);
            if (sse != null) {
                // Error code 0 with SQL state "08S01" is refined by the message text: containing
                // "UnknownHostException" gives UNKNOWN_DATABASE_SERVER, containing
                // "SocketTimeoutException" gives DATABASE_COMMUNICATION_ERROR, and anything else,
                // including a null message, gives DATABASE_SERVER_COMMUNICATION_ERROR.
                if (sse.getErrorCode() == 0 && "08S01".equals(sse.getSQLState())) {
                    String errorString = sse.getMessage();
                    if (errorString != null) {
                        if (errorString.contains("UnknownHostException")) {
                            return CollectorDatabaseStatus.UNKNOWN_DATABASE_SERVER;
                        } else if (errorString.contains("SocketTimeoutException")) {
                            return CollectorDatabaseStatus.DATABASE_COMMUNICATION_ERROR;
                        }
                    }
                    return CollectorDatabaseStatus.DATABASE_SERVER_COMMUNICATION_ERROR;
                } else if (sse.getErrorCode() == 4060) {
                    return CollectorDatabaseStatus.DATABASE_COMMUNICATION_ERROR;
                } else if (sse.getErrorCode() == 18456) {
                    return CollectorDatabaseStatus.INVALID_CREDENTIALS;
                } else if (sse.getErrorCode() == 262) {
                    return CollectorDatabaseStatus.SCHEMA_SETUP_ERROR;
                }
            }
        } catch (Exception ex) {
            log.error("Convert execption to database status failed. " + ex);
        }
        return CollectorDatabaseStatus.ERROR;
    }

    /**
     * Runs testAccess with the stored settings, so it checks, and may create or upgrade, the
     * configured database.
     */
    public CollectorDatabaseStatus checkAccess() {
        return testAccess(collectorPersistence.getDatabaseServerName(), collectorPersistence.getDatabaseName(),
                collectorPersistence.getDatabaseInstanceName(),
                collectorPersistence.getDatabaseCredentials(),
                collectorPersistence.getDatabaseCredentialsType());
    }

    /**
     * A blank server or database name returns DATABASE_NOT_CONFIGURED without connecting.
     * Otherwise one connection is used for everything. If the schema versions do not match, an
     * existing Version table leads to upgrades, and a missing one leads to creating all tables.
     * Then the read/write probe decides between OK and INSUFFICIENT_DATABASE_ACESS_LEVEL.
     * Exceptions become a status through convertExceptionToDBStatus, and the connection is closed
     * in finally on every return path.
     */
    public CollectorDatabaseStatus testAccess(String databaseServerName, String databaseName,
            String databaseInstanceName, Credentials
            credentials, CredentialsType credentialsType) {
        if (StringUtils.isBlank(databaseServerName) || StringUtils.isBlank(databaseName)) {
            return CollectorDatabaseStatus.DATABASE_NOT_CONFIGURED;
        }
        CollectorDatabaseStatus result = null;
        Connection connection = null;
        ResultSet resultSet = null;
        // SQL credentials that were not given are filled with the stored ones
        Credentials credsToUse = credentials;
        // Only the SQL_DATABASE type with null credentials is filled in. For Windows
        // authentication the credentials are not used by buildTempDBCreds.
        if (credentialsType == CredentialsType.SQL_DATABASE && credentials == null) {
            credsToUse = collectorPersistence.getDatabaseCredentials();
        }
        try {
            connection = makeConnectionWithGivenInfo(databaseServerName, databaseName, databaseInstanceName,
                    credsToUse, credentialsType);
            if (!validateSchema(connection)) {
                DatabaseMetaData metaData = connection.getMetaData();
                // Asks the metadata whether a table named Version exists at all; this decides
                // between upgrading and creating from scratch.
                resultSet = metaData.getTables(null, null, VERSION_TABLE_NAME, null);
                if (resultSet.next()) {
                    String query = "Select * from dbo." + VERSION_TABLE_NAME;
                    Statement statement = connection.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
                    ResultSet queryResults = statement.executeQuery(query);
                    if (queryResults.next()) {
                        // Each stored version is read by column name from the first Version row.
                        int serverVersion = queryResults.getInt(SERVER_TABLE_NAME);
                        int jobVersion = queryResults.getInt(CONNECTION_TABLE_NAME);
                        int connectionVersion = queryResults.getInt(JOB_TABLE_NAME);
                        // Upgrades run in the order Connection, Job, Server. A failure returns
                        // SCHEMA_SETUP_ERROR at once and leaves later tables unchanged, and the
                        // finally block still closes the connection.
                        if (!upgradeConnectionTable(connectionVersion, connection)) {
                            log.error("Could not update " + CONNECTION_TABLE_NAME + " table.");
                            return CollectorDatabaseStatus.SCHEMA_SETUP_ERROR;
                        }
                        if (!upgradeJobTable(jobVersion, connection)) {
                            log.error("Could not update " + JOB_TABLE_NAME + " table.");
                            return CollectorDatabaseStatus.SCHEMA_SETUP_ERROR;
                        }
                        if (!upgradeServerTable(serverVersion, connection)) {
                            log.error("Could not update " + SERVER_TABLE_NAME + " table.");
                            return CollectorDatabaseStatus.SCHEMA_SETUP_ERROR;
                        }
                    }
                } else {
                    // With no Version table the create script runs. That script drops any existing
                    // Connection, Job, Server and Version tables before recreating them, so prior
                    // rows are lost. Execution then falls through to the probe.
                    try {
                        queryDatabaseDontCloseConn(connection, getCreateTablesQuery(databaseName));
                    } catch (Exception e) {
                        CollectorDatabaseStatus status = convertExceptionToDBStatus(e);
                        // Both branches return the same mapped status; they differ only in the log
                        // text, which names the SQL user or the Windows login when table creation
                        // is refused.
                        if (status == CollectorDatabaseStatus.SCHEMA_SETUP_ERROR) {
                            log.error((credsToUse == null ? "The Windows login" : credsToUse.getUserName())
                                    + " does not have sufficient permissions to create tables needed.");
                            return status;
                        } else {
                            log.error("Error trying to create tables: " + e);
                            return status;
                        }
                    }
                }
            }
            // The probe runs whether the schema was already valid, was just upgraded or was just
            // created, so OK means the tables can be written, read and cleaned up.
            if (validateReadWriteAccess(connection)) {
                result = CollectorDatabaseStatus.OK;
            } else {
                result = CollectorDatabaseStatus.INSUFFICIENT_DATABASE_ACESS_LEVEL;
            }
        } catch (Exception e) {
            log.error("Connection to database '" + databaseName + "' with database instance name '"
                    + databaseInstanceName + "' on server '" + databaseServerName
                    + "' failed during test database access. " + e);
            result = convertExceptionToDBStatus(e);
            return result;
        } finally {
            closeConnection(connection);
            closeResultSet(resultSet);
        }

        return result;
    }

    /**
     * Returns true only when the Version table yields a row whose three values equal the expected
     * constants. A missing table or any other query error is caught and treated as an invalid
     * schema rather than thrown.
     */
    private boolean validateSchema(Connection connection) {
        String query = "Select * from dbo." + VERSION_TABLE_NAME;
        Statement statement = null;
        ResultSet queryResults = null;
        try {
            statement = connection.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            queryResults = statement.executeQuery(query);
            if (queryResults.next()) {
                int serverVersion = queryResults.getInt(SERVER_TABLE_NAME);
                int connectionVersion = queryResults.getInt(CONNECTION_TABLE_NAME);
                int jobVersion = queryResults.getInt(JOB_TABLE_NAME);
                if (serverVersion != SERVER_VERSION) {
                    return false;
                } else if (connectionVersion != CONNECTION_VERSION) {
                    return false;
                } else if (jobVersion != JOB_VERSION) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }          
        } catch (Exception e) {
            return false;
        } finally {
            closeStatement(statement);
            closeResultSet(queryResults);
        }      
    }

    /**
     * Accepts only the current version. Any other stored value is logged and rejected, and
     * testAccess then reports SCHEMA_SETUP_ERROR.
     */
    private boolean upgradeServerTable(int currentVersion, Connection connection) {
        switch (currentVersion) {
            case SERVER_VERSION:
                return true;
            default:
                break;             
        }
        log.error("Invalid Server version table found.");
        return false;
    }
    
    /**
     * For example, a stored Job version of 100 drops the IsInError column and then sets
     * Version.Job to 101, and true is returned only if both steps succeed. A stored 101 needs
     * nothing. Any other value, or a failed step, is logged and returns false.
     */
    private boolean upgradeJobTable(int currentVersion, Connection connection) {
        switch (currentVersion) {
            case (JOB_VERSION - 1):
                if (upgradeJobTo101(connection) && updateVersion(JOB_TABLE_NAME, JOB_VERSION, connection)) {
                    return true;
                }
                break;
            case JOB_VERSION:
                return true;
            default:
                break;
        }
        log.error("Invalid Job version table found.");
        return false;
    }

    /**
     * Runs the drop on the caller's connection and reports failure as false instead of throwing,
     * so upgradeJobTable can log and return a status.
     */
    private boolean upgradeJobTo101(Connection connection) {
        String query = "alter table Job drop column IsInError";
        try {
            queryDatabaseDontCloseConn(connection, query);
            return true;
        } catch (Exception e) {
            log.error("Could not upgrade " + JOB_TABLE_NAME + " table with exception: " + e.toString());
            return false;
        }    
    }

    /**
     * Like the server check, only the current Connection version is accepted; there is no upgrade
     * step yet.
     */
    private boolean upgradeConnectionTable(int currentVersion, Connection connection) {
        switch (currentVersion) {
            case CONNECTION_VERSION:
                return true;
            default:
                break;
        }
        log.error("Invalid Connection version table found.");
        return false;
    }

    /**
     * Rebuilds the connection from the persisted settings on every call. The declared checked
     * exceptions never arise in practice, because makeConnectionWithGivenInfo rethrows everything
     * unchecked.
     */
    private Connection makeConnection() throws ClassNotFoundException, SQLException {
        return makeConnectionWithGivenInfo(collectorPersistence.getDatabaseServerName(), collectorPersistence.getDatabaseName(),
                collectorPersistence.getDatabaseInstanceName(), collectorPersistence.getDatabaseCredentials(),
                collectorPersistence.getDatabaseCredentialsType());
    }

    /**
     * Sets the named Version column on every row of that table, which the create script fills with
     * a single row. Failures are logged and reported as false.
     */
    private boolean updateVersion(String name, int newValue, Connection connection) {
        String query = "update " + VERSION_TABLE_NAME + " set " + name + "=" + newValue;
        try {
            queryDatabaseDontCloseConn(connection, query);
            return true;
        } catch (Exception e) {
            log.error("Could not upgrade " + JOB_TABLE_NAME + " table with exception: " + e.toString());
            return false;
        }
    }

    /**
     * Builds a credential object for the given settings and opens a connection to databaseName.
     * Any failure, checked or not, leaves as an unchecked exception with the original as its cause
     * when it was checked, which is the form convertExceptionToDBStatus reads.
     */
    private Connection makeConnectionWithGivenInfo(String databaseServerName, String databaseName,
            String databaseInstanceName, Credentials credentials,
            CredentialsType credentialsType) throws ClassNotFoundException, SQLException {
        DatabaseCredentials dbCreds = buildTempDBCreds(databaseServerName, databaseInstanceName, credentials,
                credentialsType);

        try {
            return dbCreds.makeConnectionToDatabaseName(databaseName);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * WINDOWS builds integrated-login credentials and SQL_DATABASE builds user and password
     * credentials, both with the instance name and dbPort. Any other type, including null, returns
     * null, and a call on that result then fails with a NullPointerException. For SQL_DATABASE the
     * credentials argument must be non-null.
     */
    private DatabaseCredentials buildTempDBCreds(String databaseServerName, String databaseInstanceName,
            Credentials credentials, CredentialsType credentialsType) {
        DatabaseCredentials dbCreds = null;

        if (credentialsType == CredentialsType.WINDOWS) {
            dbCreds = new WindowsAuthenticationCredentials.Builder(databaseServerName).withSqlInstance(databaseInstanceName).withPort(dbPort).Build();
        } else if (credentialsType == CredentialsType.SQL_DATABASE) {
            dbCreds = new SqlCredentials.Builder(credentials.getUserName(), credentials.getPassword(),
                    databaseServerName).withSqlInstance(databaseInstanceName).withPort(dbPort).Build();
        }
        return dbCreds;
    }

    /**
     * This and the two helpers below ignore null and rethrow close failures unchecked. Because
     * they are called from finally blocks, such a failure can take the place of an exception
     * already in flight.
     */
    private void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    private static void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    private static void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Failures, such as a database that exists already, are rethrown unchecked to the caller.
     */
    public void makeDatabase(String databaseServerName, String databaseName, String databaseInstanceName,
            Credentials credentials, CredentialsType credentialsType) {
        // Connects without selecting databaseName, since that database is created by the first
        // statement below.
        DatabaseCredentials dbCreds = buildTempDBCreds(databaseServerName, databaseInstanceName, credentials,
                credentialsType);

        Connection conn = null;
        Statement stmt = null;
        try {
            conn = dbCreds.makeConnectionToSql();

            log.info("Starting to create database '" + databaseName + "'.");
            stmt = conn.createStatement();
            // The database name is bracket-quoted by quoteIdentifier before being spliced into
            // CREATE DATABASE.
            String sql = "CREATE DATABASE " + quoteIdentifier(databaseName);
            stmt.executeUpdate(sql);

            // The table script begins with a use statement for the new database, so the tables and
            // the Version row are created inside it on this same connection.
            stmt.executeUpdate(getCreateTablesQuery(databaseName));

            log.info("Database '" + databaseName + "' created successfully.");
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    /**
     * Wraps the name in brackets and doubles any closing bracket inside it, so for example a]b
     * becomes [a]]b].
     */
    private static String quoteIdentifier(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }

    /**
     * Drops the existing tables child first (Connection, Job, Server, Version) and creates them
     * parent first, since Job and Connection declare foreign keys on Server and Job. The column
     * order here is the positional order that the insert binders and print methods rely on. The
     * script ends by inserting one Version row holding the three version constants, written as
     * quoted literals into smallint columns.
     */
    private static String getCreateTablesQuery(String databaseName) {
        return "use " + quoteIdentifier(databaseName) + "\n" +
                "\n" +
                "IF OBJECT_ID('dbo.[Connection]', 'U') IS NOT NULL\n" +
                "  DROP TABLE dbo.[Connection]\n" +
                "IF OBJECT_ID('dbo.[Job]', 'U') IS NOT NULL\n" +
                "  DROP TABLE dbo.[Job]\n" +
                "IF OBJECT_ID('dbo.[Server]', 'U') IS NOT NULL\n" +
                "  DROP TABLE dbo.[Server]\n" +
                "IF OBJECT_ID('dbo.[Version]', 'U') IS NOT NULL\n" +
                "  DROP TABLE dbo.[Version]\n" +
                "  \n" +
                "CREATE TABLE [Server] (\n" +
                "  [ServerGUID] uniqueidentifier NOT NULL,\n" +
                "  [Timestamp] datetime NOT NULL ,\n" +
                "  [Name] nvarchar(50) NOT NULL ,\n" +
                "  [Status] nvarchar(500) ,\n" +
                " PRIMARY KEY ([ServerGUID], [Timestamp])\n" + // primary key of both ServerGUID and Timestamp
                ");\n" +
                "\n" +
                "CREATE TABLE [Job] (\n" +
                "  [JobId] uniqueidentifier NOT NULL , --JobInfo.Guid\n" +
                "  [Timestamp] datetime NOT NULL ,\t--Time owning server was collected from\n" +
                "  [SourceUniqueId] uniqueidentifier , --JobInfo.SourceUniqueId\n" +
                "  [TargetUniqueId] uniqueidentifier NOT NULL , --JobInfo.TargetUniqueId (as of now, it's actually from the metaservice because not all jobs supply this)\n" +
                "  [SourceHostUri] nvarchar(50) ,\t--JobInfo.SourceHostUri\n" +
                "  [TargetHostUri] nvarchar(50) ,\t--JobInfo.TargetHostUri\n" +
                "  [Name] nvarchar(50) ,\t\t\t\t--JobInfo.JobOptions.Name\n" +
                "  [Workload] nvarchar(100) ,\t\t--JobInfo.JobOptions.Workload\n" +
                "  [Type] nvarchar(100) ,\t\t\t--JobInfo.JobType\n" +
                "  [CreatorUserName] nvarchar (30) ,\t--JobInfo.CreatorUserName\n" +
                "  [Health] nvarchar(100) ,\t\t\t--JobInfo.JobStatus.Health\n" +
                "  [HighLevelState] nvarchar(100) ,\t--JobInfo.JobStatus.HighLevelStvate\n" +
                "  [LowLevelState] nvarchar(100) ,\t--JobInfo.JobStatus.LowLevelState\n" +
                "  [TargetState] nvarchar(100) ,\t\t--JobInfo.JobStatus.TargetState\n" +
                "  [CanEdit]\t\tbit ,\t\t\t\t--JobInfo.JobStatus.CanEdit\n" +
                "  [CanDelete]\tbit ,\t\t\t\t--JobInfo.JobStatus.CanDelete\n" +
                "  [CanStart]\tbit ,\t\t\t\t--JobInfo.JobStatus.CanStart\n" +
                "  [CanStop]\t\tbit ,\t\t\t\t--JobInfo.JobStatus.CanStop\n" +
                "  [CanPause]\tbit ,\t\t\t\t--JobInfo.JobStatus.CanPause\n" +
                "  [CanFailover] bit ,\t\t\t\t--JobInfo.JobStatus.CanFailover\n" +
                "  [CanFailback] bit ,\t\t\t\t--JobInfo.JobStatus.CanFailback\n" +
                "  [CanRestore]\tbit ,\t\t\t\t--JobInfo.JobStatus.CanRestore\n" +
                "  [CanReverse]\tbit ,\t\t\t\t--JobInfo.JobStatus.CanReverse\n" +
                "  [CanUndoFailover] bit ,\t\t\t--JobInfo.JobStatus.CanUndoFailover\n" +
                " PRIMARY KEY ([JobId], [Timestamp]),\n" + // primary key of both JobId and Timestamp
                " FOREIGN KEY ([TargetUniqueId], [Timestamp]) REFERENCES [Server] ([ServerGUID], [Timestamp])\n" +
                ");\n" +
                "\n" +
                "--dropping down empty lines so we can line up the first column with row header 61 to have 'numbered' columns (well, they're rows in this insert statement, but they're columns in the table)\n"
                +
                "--JobInfo.Statistics.CoreConnectionDetails OR JobInfo.Statistics.FullServerJobDetails.BackupConnectionDetails\n"
                +
                "CREATE TABLE [Connection] (\n" +
                "  [ManagedConnectionId]\t\tuniqueidentifier NOT NULL ,\t--actual c# datatype: Guid\n" +
                "  [JobId]\t\t\t\t\tuniqueidentifier NOT NULL,\t--passed in from job\n" +
                "  [Timestamp]\t\t\t\tdatetime NOT NULL,\t\t\t--time server was polled \n" +
                "  [SourceUniqueId]\t\t\tuniqueidentifier ,\t\t\t--actual c# datatype: string\n" +
                "  [TargetUniqueId]\t\t\tuniqueidentifier NOT NULL ,\t--actual c# datatype: string\n" +
                "  [BandwidthCollar]\t\t\tint ,\t\t\t\t\t\t--actual c# datatype: int\n" +
                "  [CompressionEnabled]\t\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [CompressionLevel]\t\tint ,\t\t\t\t\t\t--actual c# datatype: int\n" +
                "  [DiskQueueBytes]\t\t\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [InitialMirrorComplete]\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [MirrorBytesRemaining]\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [MirrorBytesSent]\t\t\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [MirrorBytesSkipped]\t\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [MirrorBytesTransmitted]\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [MirrorOpsQueued]\t\t\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [MirrorPermillage]\t\tsmallint ,\t\t\t\t\t--actual c# datatype: short\n" +
                "  [MirrorState]\t\t\t\tnvarchar(50) ,\t\t\t\t--actual c# datatype: MirrorState (enum)\n" +
                "  [PeerMemoryLow]\t\t\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [ReplicationBytesQueued]\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [ReplicationBytesSent]\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [ReplicationBytesTransmitted] bigint ,\t\t\t\t--actual c# datatype: long\n" +
                "  [ReplicationOpsQueued]\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [ReplicationState]\t\tnvarchar(50) ,\t\t\t\t--actual c# datatype: ReplicationState (enum)\n" +
                "  [Restoring]\t\t\t\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [SourceAvailable]\t\t\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [SourceEngineAvailable]\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [SourceMachineName]\t\tnvarchar(50) ,\t\t\t\t--actual c# datatype: string\n" +
                "  [StartTime]\t\t\t\tdatetime , \t\t\t\t\t--actual c# datatype: DateTimeOffset\n" +
                "  [TargetAvailable]\t\t\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [TargetEngineAvailable]\tbit ,\t\t\t\t\t\t--actual c# datatype: bool\n" +
                "  [TargetRoute]\t\t\t\tnvarchar(50) ,\t\t\t\t--actual c# datatype: string\n" +
                "  [TargetMachineName]\t\tnvarchar(50) ,\t\t\t\t--actual c# datatype: string\n" +
                "  [TargetQueueBytes]\t\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [TargetState]\t\t\t\tnvarchar (100) ,\t\t\t--actual c# datatype: TargetStates (flag enum) (verify this records properly if multiple flags enabled)\n" +
                "  [TotalBytesSent]\t\t\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [TotalBytesTransmitted]\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [TotalOpsQueued]\t\t\tbigint ,\t\t\t\t\t--actual c# datatype: long\n" +
                "  [TransmissionMode]\t\tnvarchar (20),\t\t\t\t--actual c# datatype: TransmissionMode (enum)\n" +
                "  [SourceClusterResourceState]\tnvarchar (30),\t\t\t--actual c# datatype: ClusterResourceState (enum)\n" +
                " PRIMARY KEY ([ManagedConnectionId], [Timestamp]),\n" + // primary key of both ManagedConnectionId and Timestamp
                " FOREIGN KEY ([JobId], [Timestamp]) REFERENCES [Job]([JobId], [Timestamp]),\n" +
                " FOREIGN KEY ([TargetUniqueId], [Timestamp]) REFERENCES [Server] ([ServerGUID], [Timestamp]),\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE [" + VERSION_TABLE_NAME + "] (\n" +
                "  [" + SERVER_TABLE_NAME + "] smallint ,\n" +
                "  [" + JOB_TABLE_NAME + "] smallint ,\n" +
                "  [" + CONNECTION_TABLE_NAME + "] smallint\n" +
                ");\n" +      
                "\n" +
                "insert into [" + VERSION_TABLE_NAME + "] ([" + SERVER_TABLE_NAME + "], [" + JOB_TABLE_NAME + "], [" + CONNECTION_TABLE_NAME + "]) values ('"
                + SERVER_VERSION + "', '" + JOB_VERSION + "', '" + CONNECTION_VERSION + "');\n";
    }
}

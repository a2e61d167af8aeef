/*
 * Runs the periodic collection of job information from a configured list of servers into a
 * database, and prunes old entries. The shared scheduler runs each collection pass on a fixed
 * interval. A pass socket-tests each server, records the server's status, and fetches its jobs
 * through a per-server job-manager proxy. It then writes the jobs through CollectorDatabase.
 * Configuration and the server list live in CollectorPersistence, which the setters change. When
 * the collection interval may have changed, the setters persist and restart the schedule. Status
 * values derived from exceptions are written to the database and also kept on the in-memory server
 * objects, which are persisted at the end of each pass.
 */
package com.selretec.collector;

import com.doubletake.jobs.contract.jobmanageroperations.IJobManager;
import com.google.common.base.Throwables;
import com.selretec.annotations.DbPort;
import com.selretec.annotations.DoubleTakeAuthenticated;
import com.selretec.common.proxy.ProxyFactory;
import com.selretec.common.proxy.ServerCredentials;
import com.selretec.common.utils.ThrowableHelpers;
import com.selretec.utils.logging.LoggingManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.datacontract.schemas._2004._07.doubletake_common.CollectorConfigurationInfo;
import org.datacontract.schemas._2004._07.doubletake_common.CollectorInfo;
import org.datacontract.schemas._2004._07.doubletake_core.ArrayOfCollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServer;
import org.datacontract.schemas._2004._07.doubletake_core.CollectedServerStatus;
import org.datacontract.schemas._2004._07.doubletake_core.CollectorDatabaseStatus;
import org.datacontract.schemas._2004._07.doubletake_core.Credentials;
import org.datacontract.schemas._2004._07.doubletake_core.CredentialsType;
import org.datacontract.schemas._2004._07.doubletake_jobs.ArrayOfJobInfo;
import org.datacontract.schemas._2004._07.doubletake_jobs.JobInfo;
import org.joda.time.Period;

public class Collector {  	
	private static Log log = LoggingManager.getStaticLogger(Collector.class);
	/**
	 * Builds an authenticated IJobManager proxy for each server from that server's own
	 * credentials.
	 */
	private final ProxyFactory jobManagerProxyFactory;
	
	/**
	 * Static, so every Collector instance shares one scheduled collection task and the
	 * three-thread pool below. Read and replaced only while holding the Collector.class lock.
	 */
	private static ScheduledFuture<?> collectorHandler = null;
	/**
	 * Runs the repeating collection task and also the one-shot stop task from shutdownScheduler.
	 */
	private static final ScheduledExecutorService collectStatsScheduledService = Executors.newScheduledThreadPool(3);	
	
	private final CollectorPersistence collectorPersistence;	
	/**
	 * Package-private so initialize can assign its dbPort field directly.
	 */
	final CollectorDatabase collectorDB;
	
	/**
	 * Copied into collectorDB during initialize, before any database access or scheduling happens.
	 */
	private final int dbPort;	
	
	@Inject
	Collector(					 
			@DoubleTakeAuthenticated ProxyFactory jobManagerProxyFactory,
			CollectorPersistence collectorPersistence, 
			CollectorDatabase collectorDB,
			@DbPort int dbPort) {
		this.jobManagerProxyFactory = jobManagerProxyFactory;
		this.collectorPersistence = collectorPersistence;
		this.collectorDB = collectorDB;	
		this.dbPort = dbPort;
	}
	
	@PostConstruct
	public void initialize(){
		collectorDB.dbPort = this.dbPort;
		log.info("Database communication port set to " + collectorDB.dbPort);		
		log.info("Loading database configuration info.");
		loadConfigInfo();	
		synchronized (Collector.class) {
			collectorHandler = collectOnInterval(collectStatsScheduledService, 0L);
		}
		log.info("Loading complete.");
	}
	
	/**
	 * Returns without waiting; the cancellation itself runs asynchronously on the scheduler pool.
	 */
	public void shutdown(){
		shutdownScheduler();
	}
	
	private void restartScheduler(){		
		log.info("Collector scheduler restarting...");
		// Interrupts a collection in progress; the new task re-reads the collection interval, so
		// interval changes take effect only through a restart. The lock keeps two restarts from
		// both replacing the shared handle, which would leave one task running unreferenced.
		synchronized (Collector.class) {
			collectorHandler.cancel(true);
			collectorHandler = collectOnInterval(collectStatsScheduledService, 0L);
		}
		log.info("...restart completed.");
	}
	
	private void shutdownScheduler(){
		// cancel(true) interrupts a pass that is in progress. Because it runs inside the lock, it
		// cannot interleave with a restart that is replacing the handle.
		Runnable stopCollectRunnable = new Runnable() {
		    public void run() {		    	
		    	synchronized (Collector.class) {
		    		collectorHandler.cancel(true);
		    	}
		    	log.info("***************************************************************");
				log.info("Collector scheduler stopped. ");
				log.info("***************************************************************");
		    }
		};
		
		// A zero delay queues the stop on the shared pool rather than running it on the caller's
		// thread.
		collectStatsScheduledService.schedule(stopCollectRunnable, 0, TimeUnit.MINUTES);		
	}
	
	private void loadConfigInfo() {				
		collectorPersistence.loadConfiguration();		 	
	}

	/**
	 * A blank server or database name short-circuits to DATABASE_NOT_CONFIGURED without contacting
	 * the database. The instance name and credentials are passed through unchecked.
	 */
	public CollectorDatabaseStatus testDatabaseAccess(String databaseServerName, String databaseName, String databaseInstanceName, Credentials credentials, CredentialsType credentialsType) {
		if( StringUtils.isBlank(databaseServerName) || StringUtils.isBlank(databaseName) ) {
			return CollectorDatabaseStatus.DATABASE_NOT_CONFIGURED;
		}		
		
		// Stays null if testAccess throws, so callers can receive null rather than a status.
		CollectorDatabaseStatus results = null;
		try {
			results = collectorDB.testAccess(databaseServerName, databaseName, databaseInstanceName, credentials, credentialsType);
		} catch (Exception e) {
			log.error("Test access to database failed. " + e);
		}
		return results;
	}
	
	/**
	 * Each call runs one full pass over every configured server; prune is a separate step.
	 */
	public void collectStats(){
		log.info("Querying servers for job info.");
		collectEachJobFromServers();
	}	

	public CollectorInfo getCollectorInfo() {
		return collectorPersistence.getCollectorInfo();
	}		
	
	/**
	 * Passes false for both flags on each step, so the changes are persisted once and the schedule
	 * restarts once. This happens after config, additions, removals and updates have all been
	 * applied, in that order.
	 */
	public void setCollectorInfo(CollectorConfigurationInfo collectorConfigInfo, ArrayOfCollectedServer serversToAdd, ArrayOfCollectedServer serversToRemove, ArrayOfCollectedServer serversToUpdate) {
		setConfigurationInfo(collectorConfigInfo, false, false);			
		addServers(serversToAdd, false, false);
		removeServers(serversToRemove, false, false);
		updateServers(serversToUpdate, false, false);	
		collectorPersistence.persistCollectorInfo();		
		restartScheduler();
	}

	public CollectorConfigurationInfo getConfigurationInfo() {
		return collectorPersistence.getConfigurationInfo();			
	}
	
	/**
	 * Persists and restarts only when at least one setter reports a change. For example,
	 * resubmitting identical settings with both flags true does neither.
	 */
	public void setConfigurationInfo(CollectorConfigurationInfo collectorConfigInfo, boolean persistAfterSet, boolean restartAfterSet) {
		boolean valueChanged = false;
		
		// The non-short-circuit |= makes every setter run even after an earlier one has already
		// reported a change.
		valueChanged |= collectorPersistence.setDatabaseServerName(collectorConfigInfo.getDatabaseServerName());
		valueChanged |= collectorPersistence.setDatabaseName(collectorConfigInfo.getDatabaseName());		
		valueChanged |= collectorPersistence.setDatabaseInstanceName(collectorConfigInfo.getDatabaseInstanceName());
		valueChanged |= collectorPersistence.setDatabaseCredentialsType(collectorConfigInfo.getDatabaseCredentialsType());
		valueChanged |= collectorPersistence.setCollectionInterval(collectorConfigInfo.getCollectionInterval());
		valueChanged |= collectorPersistence.setRetentionInterval(collectorConfigInfo.getRetentionInterval());		 
		valueChanged |= collectorPersistence.setDatabaseCredentials(collectorConfigInfo.getDatabaseCredentials());		
		// Checked after the new settings are applied, so a change in database reachability alone
		// also counts as a change.
		valueChanged |= collectorPersistence.setDatabaseStatus(collectorDB.checkAccess());
		
		if( persistAfterSet && valueChanged ) {
			collectorPersistence.persistCollectorInfo();
		}
		
		if( restartAfterSet && valueChanged ) {
			restartScheduler();
		}
	}

	/**
	 * Unlike setConfigurationInfo, the flags are acted on without any change check, so an empty
	 * update still persists and restarts when requested.
	 */
	public void updateServers(ArrayOfCollectedServer serversToUpdate, boolean persistAfterSet, boolean restartAfterSet) {
		collectorPersistence.updateServers(serversToUpdate);
		
		if( persistAfterSet ) {
			collectorPersistence.persistCollectorInfo();
		}
		
		if( restartAfterSet ) {
			restartScheduler();
		}
	}

	/**
	 * Same flag handling as updateServers: persist and restart happen whenever requested.
	 */
	public void removeServers(ArrayOfCollectedServer serversToRemove, boolean persistAfterSet, boolean restartAfterSet) {
		collectorPersistence.removeServers(serversToRemove);
		
		if( persistAfterSet ) {
			collectorPersistence.persistCollectorInfo();
		}
		
		if( restartAfterSet ) {
			restartScheduler();
		}
	}

	/**
	 * Same flag handling as updateServers: persist and restart happen whenever requested.
	 */
	public void addServers(ArrayOfCollectedServer serversToAdd, boolean persistAfterSet, boolean restartAfterSet) {
		collectorPersistence.addServers(serversToAdd);
		
		if( persistAfterSet ) {
			collectorPersistence.persistCollectorInfo();
		}
		
		if( restartAfterSet ) {
			restartScheduler();
		}
	}

	public ArrayOfCollectedServer getCollectedServers() {
		return collectorPersistence.getCollectedServers();
	}	
	
	/**
	 * Blank parts are left out together with their separator. For example, id "a1", name "srv",
	 * route "host1" and port 8080 give "a1 srv/host1:8080". A null server gives "".
	 */
	public static String serverInfoAsString(CollectedServer server) {		
		String returnString = "";
		if( server != null ) {
			if( !StringUtils.isBlank(server.getUniqueId()) ) {
				returnString = returnString + server.getUniqueId() + " ";
			}
			if( !StringUtils.isBlank(server.getName()) ) {
				returnString = returnString + server.getName() + "/";				
			}
			if( !StringUtils.isBlank(server.getRoute()) ) {
				returnString = returnString + server.getRoute() + ":";
			}
			// The port is always appended once the server is non-null, even when every other part
			// is blank.
			returnString = returnString + server.getPort();
		}
		return returnString;
	}	
		
	/**
	 * Converts using the default time zone of the JVM, which GregorianCalendar uses.
	 */
	private static XMLGregorianCalendar timestampToXMLGregorianCalendar(Timestamp collectTime) {
		GregorianCalendar gregorianCalendar = new GregorianCalendar();				
		gregorianCalendar.setTime ( collectTime );
		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			// Guava's propagate always throws, wrapping the checked exception as unchecked, so a
			// null factory never reaches the return.
			Throwables.propagate(e);
		}
		return datatypeFactory.newXMLGregorianCalendar(gregorianCalendar);
	}
		
	/**
	 * Refreshes the stored database status first, so a failure seen here is recorded even though
	 * pruning is skipped.
	 */
	public void prune() {
		Period retentionPeriod = collectorPersistence.getRetentionIntervalAsPeriod();
		log.info("Pruning database of entries older than "+retentionPeriod+".");		
		
		CollectorDatabaseStatus oldDbStatus = collectorPersistence.getDatabaseStatus();
		CollectorDatabaseStatus newDbStatus = collectorDB.checkAccess();
		// Persists only on a status change, to avoid rewriting configuration on every pass.
		if( oldDbStatus != newDbStatus ) {			
			collectorPersistence.setDatabaseStatus(newDbStatus);
			collectorPersistence.persistCollectorInfo();			
		}
		
		// Any status other than OK skips pruning, including one that had just recovered on the
		// previous pass.
		if( newDbStatus != CollectorDatabaseStatus.OK ) {
			log.error("Skipping prune of database due to database status of "+newDbStatus);
			return;
		}	

		try {
			collectorDB.pruneDatabase(retentionPeriod);
		} catch (Exception e) {
			log.error("Prune database failed. " + e);
		}
	}
		
	public void testOutputDatabaseInfo() {
		collectorDB.printServerDatabase();
		collectorDB.printJobDatabase();	
		collectorDB.printConnectionDatabase();
	}

	/**
	 * The period is captured once, when the task is scheduled. Later interval changes apply only
	 * through restartScheduler, which schedules a new task.
	 */
	public ScheduledFuture<?> collectOnInterval(ScheduledExecutorService collectorScheduledService, long initialDelayInSeconds) {
		final Period collectionPeriod = collectorPersistence.getCollectionIntervalAsPeriod();
		Runnable doCollectRunnable = new Runnable() {
		    public void run() {		    	
		    	log.info("*********************Running collection*********************");
		    	// Each step has its own catch, so a failed collection still prunes. The catches
		    	// also matter because an exception escaping a fixed-rate task would stop all later
		    	// runs.
		    	try { 
					collectStats();
				} catch (Exception e) {
					log.error("Collection of stats failed. " + e);
				}
		    	try {
					prune();
				} catch (Exception e) {
					log.error("Pruning of database failed. " + e);
				}
				log.info("*********************Collection complete*********************");			
				log.info("...Next collection in " + collectionPeriod.toStandardSeconds().getSeconds() + " seconds.");
		    }
		};

		// A 15-minute period gives 900 here. Joda throws if the period holds months or years. The
		// executor rejects a period of zero seconds.
		long periodInSeconds = collectionPeriod.toStandardSeconds().getSeconds();

		// With a fixed rate, runs never overlap. A pass longer than the period delays the next
		// start instead.
		return collectorScheduledService.scheduleAtFixedRate(doCollectRunnable, initialDelayInSeconds, periodInSeconds, TimeUnit.SECONDS);
	}

	private IJobManager getJobManager(ServerCredentials creds) {
		return jobManagerProxyFactory.getProxy(IJobManager.class, creds);
	}
	
	/**
	 * Returns null when getJobs returns null. Any exception is logged and rethrown as unchecked,
	 * so the caller's catch sees it.
	 */
	private List<JobInfo> getJobInfoList(IJobManager jobManagerService) throws Exception {
		List<JobInfo> jobsList = null;
		ArrayOfJobInfo jobs = null;
		try { 
			jobs = jobManagerService.getJobs();
		} catch (Exception ex) {			
			log.error("GetJobs exception " + ex);
			Throwables.propagate(ex);
		}
		
		if(jobs != null) {
			try {
				jobsList = jobs.getJobInfo();
			} catch (Exception ex) {				
				log.error("GetJobInfo exception " + ex);
				Throwables.propagate(ex);
			}
		}
		return jobsList;
	}
	
	/**
	 * On failure, records the database status and the server's status derived from the exception,
	 * then returns false. The caller ignores the result and goes on to the next job.
	 */
	private boolean addJobToDatabase(JobInfo job, CollectedServer server, Timestamp collectTime, String serverGuid) {
		boolean added = false;
		try {
			collectorDB.addJobToDatabase(job, collectTime, serverGuid);
			added = true;
		} catch (Exception ex) {
			log.error("Adding job to database failed. "+ex);
			collectorPersistence.setDatabaseStatus(CollectorDatabase.convertExceptionToDBStatus(ex));						
			server.setStatus(collectedServerStatusFromException(ex));
			updateServerStatusToDatabase(serverGuid, server, collectTime, collectedServerStatusFromException(ex));						
		}		
		return added;
	}

	/**
	 * Sets the in-memory status before the write. If the insert fails, it falls back to a status
	 * update that carries the failure status.
	 */
	private boolean addServerToDatabase(String serverGuid, CollectedServer server, Timestamp collectTime, CollectedServerStatus status) {		
		boolean added = false;
		try {
			server.setStatus(status);
			collectorDB.addServerToDatabase(serverGuid, server.getName(), collectTime, status);
			added = true;
		} catch (Exception ex) {
			log.error("Adding server to database failed. " + ex);
			collectorPersistence.setDatabaseStatus(CollectorDatabase.convertExceptionToDBStatus(ex));			
			server.setStatus(collectedServerStatusFromException(ex));
			updateServerStatusToDatabase(serverGuid, server, collectTime, collectedServerStatusFromException(ex));						
		}
		return added;
	}

	/**
	 * If this write also fails, only the in-memory server status and the stored database status
	 * reflect the error.
	 */
	private boolean updateServerStatusToDatabase(String serverGuid, CollectedServer server, Timestamp collectTime, CollectedServerStatus status) {
		boolean updated = false;
		try {
			server.setStatus(status);
			collectorDB.updateServerStatus(serverGuid, collectTime, status);
			updated = true;
		} catch (Exception ex) {
			log.error("Updating server status to database failed. " + ex);
			collectorPersistence.setDatabaseStatus(CollectorDatabase.convertExceptionToDBStatus(ex));
			server.setStatus(collectedServerStatusFromException(ex));
		}
		return updated;
	}
	
	/**
	 * For each server in order: stamp the collection time, test the socket, record the server,
	 * fetch its jobs, then store them. Any failure records a status and moves on to the next
	 * server.
	 */
	private void collectEachJobFromServers() {
		if( collectorDB == null ) {
			log.error("The collector database has not been initialized properly. Collection of job and server information has been skipped.");
			return;
		}			
		
		// Local to one pass, so domain credentials that failed are retried on the next collection.
		List<ServerCredentials> abortedDomainCredentials = new ArrayList<>();
		
		for(CollectedServer server : collectorPersistence.getCollectedServers().getCollectedServer() ) {		
			List<JobInfo> jobInfoList = null;
			ServerCredentials serverCredentials = getServerCredentialsFromServer(server);		   	

			String serverGuid = server.getUniqueId();
			// Each server gets its own timestamp, which is shared by its server row, its status
			// updates and its job rows.
			Timestamp collectTime = new Timestamp((new Date()).getTime());
			XMLGregorianCalendar gregorianCollectTime = timestampToXMLGregorianCalendar(collectTime);
			server.setLastCollected(gregorianCollectTime);
			
			// An unreachable server is recorded with a status derived from the exception, and no
			// job fetch is attempted.
			try {				
				// sockettest for connection
				testServerAvailability(server);
			} catch (Exception e) {				
				// with exception, add to database with error status and continue
				addServerToDatabase(serverGuid, server, collectTime, collectedServerStatusFromException(e));				
				logCollectServerStatusError(server, e);
				continue;
			}
			
			// Domain credentials that already failed with invalid credentials on an earlier server
			// in this pass are not sent again.
			if( !abortedListContainsCredentials(abortedDomainCredentials, serverCredentials) ) {
				// Left as WRITING_TO_DATABASE if getJobs returns null, since the OK update below
				// is then skipped.
				server.setStatus(CollectedServerStatus.WRITING_TO_DATABASE); 
				if( !addServerToDatabase(serverGuid, server, collectTime, CollectedServerStatus.WRITING_TO_DATABASE) ) {
					// this wasn't added, and the failure is captured internally. skip to next server
					continue;
				}

				IJobManager jobManagerService = getJobManager(serverCredentials);
				try {					
					jobInfoList = getJobInfoList(jobManagerService);
				} catch (Exception e) {
					updateServerStatusToDatabase(serverGuid, server, collectTime, collectedServerStatusFromException(e));
					// Reads the status that the update just set. If that database write itself
					// failed, the status comes from the database exception instead, and the
					// credentials are not added.
					if( server.getStatus() == CollectedServerStatus.INVALID_CREDENTIALS && serverCredentialsHasDomain(serverCredentials) ) {
						log.error("Adding " + serverCredentials.getFullyQualifiedUserName() + " to aborted credentials list.");
						abortedDomainCredentials.add(serverCredentials);						
					} 
					continue;
				}
			} else {			
				// Here jobInfoList remains null, so this server gets no job rows and no OK status
				// in this pass.
				updateServerStatusToDatabase(serverGuid, server, collectTime, CollectedServerStatus.INVALID_CREDENTIALS);
				log.error("Skipping " + server.getName() + "to prevent lockout because domain credentials (" + 
						serverCredentials.getDomain() + "\\" + serverCredentials.getUserName() + ") failed on previous server.");				
			}

			// OK is written before the jobs. A failed job write then replaces it with the derived
			// failure status.
			if( jobInfoList != null ) {				
				updateServerStatusToDatabase(serverGuid, server, collectTime, CollectedServerStatus.OK);
				for(JobInfo job : jobInfoList  ) {					
					// with no exception, add job to database and continue
					addJobToDatabase(job, server, collectTime, serverGuid);
				}
			}
			
		}
		// Saves the in-memory changes made during the pass, such as lastCollected and status. An
		// empty server list skips the write.
		if( collectorPersistence.getCollectedServers().getCollectedServer().size() > 0 ) {
			collectorPersistence.persistCollectorInfo();
		}
	}

	/**
	 * Throws whatever connect throws, such as UnknownHostException for an unresolvable route, and
	 * collectedServerStatusFromException maps that to a status.
	 */
	private void testServerAvailability(CollectedServer server) throws Exception {
		log.info("Testing server availability for " + server.getName() + "(" + server.getRoute() + ":" + server.getPort() + ")");				
		StringBuilder addressListBuilder = new StringBuilder("Full address list for server is [");
		for( String address : server.getIPAddresses().getString() ) {
			addressListBuilder.append(address).append(", ");														
		}
		// Replaces the last ", " separator, or closes an empty list.
		int listEnd = server.getIPAddresses().getString().isEmpty() ? addressListBuilder.length() : addressListBuilder.length()-2;
		addressListBuilder.replace(listEnd, addressListBuilder.length(), "]");
		log.info(addressListBuilder.toString());
		// The socket is created before connect, so the finally block can close it on both success
		// and failure.
		Socket socket = null;
		try {
			socket = new Socket();
		    // The timeout is in milliseconds, so 300000 allows up to five minutes per server.
		    socket.connect(new InetSocketAddress(server.getRoute(), server.getPort()), 300000);		    
		    log.info("Server availability test succeeded.");			    
		} catch(Exception e) {
			log.info("Server availability test failed.");
		    throw e;
		} finally {
			if(socket != null) {
		        try {
		            socket.close();
		        } catch(IOException e) {}
		    }
		}
	}

	/**
	 * Assumes server.getCredentials() is non-null. The route and port become the proxy's target
	 * address.
	 */
	private static ServerCredentials getServerCredentialsFromServer(CollectedServer server) {
		ServerCredentials creds = new ServerCredentials();
		creds.setAddress(server.getRoute());
		creds.setDomain(server.getCredentials().getDomain());
		creds.setPassword(server.getCredentials().getPassword());
		creds.setUserName(server.getCredentials().getUserName());							
		creds.setPort(server.getPort());
		return creds;
	}

	private static boolean serverCredentialsHasDomain(ServerCredentials creds) {
		return (!StringUtils.isBlank(creds.getDomain()) );
	}

	/**
	 * Matches domain and user name case-insensitively, so "CORP\admin" matches "corp\ADMIN".
	 * Credentials without a domain never match.
	 */
	private boolean abortedListContainsCredentials(List<ServerCredentials> abortedDomainCredentials, ServerCredentials serverCredentials) {
		if( !serverCredentialsHasDomain(serverCredentials) ) {
			return false;
		} else {
			System.out.println("Checking aborted credentials...");
			for( ServerCredentials creds : abortedDomainCredentials ) {
				if( creds.getDomain().equalsIgnoreCase(serverCredentials.getDomain()) && creds.getUserName().equalsIgnoreCase(serverCredentials.getUserName()) ) {
					System.out.println("credentials "+creds.getDomain()+"\\"+creds.getUserName()+" found in aborted list.");
					return true;
				}
			}
		}						
		return false;
	}
		
	/**
	 * Checks the exception and its causes in a fixed order, and the first match wins. Anything
	 * unmatched is ERROR.
	 */
	public static CollectedServerStatus collectedServerStatusFromException(Exception e) {		
		CollectedServerStatus css = CollectedServerStatus.ERROR;
		
		if( ThrowableHelpers.recursiveHas(e, UnknownHostException.class) ) {
			css = CollectedServerStatus.UNKNOWN_HOST;
			
		} else if ( ThrowableHelpers.recursiveHas(e, ConnectException.class) || ThrowableHelpers.recursiveHas(e, WebServiceException.class) ) {
			css = CollectedServerStatus.SERVICE_COMMUNICATION_ERROR;
			
		} else if ( ThrowableHelpers.recursiveHas(e, SOAPFaultException.class, "security token in the message could not be validated") ) {
			css = CollectedServerStatus.INVALID_CREDENTIALS;
		
		} else if ( e.getMessage() != null && e.getMessage().contains("SQLServerException")) {				
			css = CollectedServerStatus.JOB_WRITE_FAILED;
		
		} else {
			css = CollectedServerStatus.ERROR;
		}
		
		return css;		
	}

	/**
	 * Derives the status again from the same exception, so the log line agrees with the status
	 * recorded for the server.
	 */
	private void logCollectServerStatusError(CollectedServer server, Exception e) {
		CollectedServerStatus status = collectedServerStatusFromException(e);
		
		switch(status) {
			case UNKNOWN_HOST:
				log.error("Cannot communicate with server '"+server.getName()+"' via '"+server.getRoute()+":"+server.getPort()+"'.");					
				break;
			case SERVICE_COMMUNICATION_ERROR:
				log.error("Cannot communicate with Double-Take on server '"+server.getName()+"'.");				
				break;
			case INVALID_CREDENTIALS:
				log.error("Invalid credentials for server '"+server.getName()+"'.");
				break;
				
			default: log.error("Error trying to communicate with server.");
				break;
		}
		log.error("With error: " + e);	
	}

}

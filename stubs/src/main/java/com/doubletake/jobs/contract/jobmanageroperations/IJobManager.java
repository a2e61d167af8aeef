/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package com.doubletake.jobs.contract.jobmanageroperations;

import javax.jws.WebService;
import org.datacontract.schemas._2004._07.doubletake_jobs.ArrayOfJobInfo;

@WebService
public interface IJobManager {

    ArrayOfJobInfo getJobs();
}

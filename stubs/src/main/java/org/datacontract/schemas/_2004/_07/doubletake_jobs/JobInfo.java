/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_jobs;

import com.microsoft.schemas._2003._10.serialization.Guid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class JobInfo {

    protected String creatorUserName;
    protected Guid id;
    protected String jobType;
    protected JobOptions options;
    protected String sourceHostUri;
    protected String sourceUniqueId;
    protected JobStatistics statistics;
    protected JobStatus status;
    protected String targetHostUri;

    public String getCreatorUserName() {
        return creatorUserName;
    }

    public void setCreatorUserName(String value) {
        this.creatorUserName = value;
    }

    public Guid getId() {
        return id;
    }

    public void setId(Guid value) {
        this.id = value;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String value) {
        this.jobType = value;
    }

    public JobOptions getOptions() {
        return options;
    }

    public void setOptions(JobOptions value) {
        this.options = value;
    }

    public String getSourceHostUri() {
        return sourceHostUri;
    }

    public void setSourceHostUri(String value) {
        this.sourceHostUri = value;
    }

    public String getSourceUniqueId() {
        return sourceUniqueId;
    }

    public void setSourceUniqueId(String value) {
        this.sourceUniqueId = value;
    }

    public JobStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(JobStatistics value) {
        this.statistics = value;
    }

    public JobStatus getStatus() {
        return status;
    }

    public void setStatus(JobStatus value) {
        this.status = value;
    }

    public String getTargetHostUri() {
        return targetHostUri;
    }

    public void setTargetHostUri(String value) {
        this.targetHostUri = value;
    }
}

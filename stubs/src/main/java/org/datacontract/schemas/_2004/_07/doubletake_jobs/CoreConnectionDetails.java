/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_jobs;

import com.microsoft.schemas._2003._10.serialization.Guid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import org.datacontract.schemas._2004._07.system.DateTimeOffset;

/**
 * Holds a connection's mirror and replication figures in boxed fields. So every getter, the
 * is-getters of the Boolean fields included, gives null rather than 0 or false for a value never
 * set. JAXB binds the fields directly by their own names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CoreConnectionDetails {

    protected Integer bandwidthCollar;
    protected Boolean compressionEnabled;
    protected Integer compressionLevel;
    protected Long diskQueueBytes;
    protected Boolean initialMirrorComplete;
    protected Long mirrorBytesRemaining;
    protected Long mirrorBytesSent;
    protected Long mirrorBytesSkipped;
    protected Long mirrorBytesTransmitted;
    protected Long mirrorOpsQueued;
    protected Integer mirrorPermillage;
    protected MirrorState mirrorState;
    protected Guid managedConnectionId;
    protected Boolean peerMemoryLow;
    protected Long replicationBytesQueued;
    protected Long replicationBytesSent;
    protected Long replicationBytesTransmitted;
    protected Long replicationOpsQueued;
    protected ReplicationState replicationState;
    protected Boolean restoring;
    protected Boolean sourceAvailable;
    protected ClusterResourceState sourceClusterResourceState;
    protected Boolean sourceEngineAvailable;
    protected String sourceMachineName;
    protected DateTimeOffset startTime;
    protected Boolean targetAvailable;
    protected Boolean targetEngineAvailable;
    protected String targetMachineName;
    protected Long targetQueueBytes;
    protected String targetRoute;
    protected TargetStates targetState;
    protected Long totalBytesSent;
    protected Long totalBytesTransmitted;
    protected Long totalOpsQueued;
    protected TransmissionMode transmissionMode;

    public Integer getBandwidthCollar() {
        return bandwidthCollar;
    }

    public void setBandwidthCollar(Integer value) {
        this.bandwidthCollar = value;
    }

    public Boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(Boolean value) {
        this.compressionEnabled = value;
    }

    public Integer getCompressionLevel() {
        return compressionLevel;
    }

    public void setCompressionLevel(Integer value) {
        this.compressionLevel = value;
    }

    public Long getDiskQueueBytes() {
        return diskQueueBytes;
    }

    public void setDiskQueueBytes(Long value) {
        this.diskQueueBytes = value;
    }

    public Boolean isInitialMirrorComplete() {
        return initialMirrorComplete;
    }

    public void setInitialMirrorComplete(Boolean value) {
        this.initialMirrorComplete = value;
    }

    public Long getMirrorBytesRemaining() {
        return mirrorBytesRemaining;
    }

    public void setMirrorBytesRemaining(Long value) {
        this.mirrorBytesRemaining = value;
    }

    public Long getMirrorBytesSent() {
        return mirrorBytesSent;
    }

    public void setMirrorBytesSent(Long value) {
        this.mirrorBytesSent = value;
    }

    public Long getMirrorBytesSkipped() {
        return mirrorBytesSkipped;
    }

    public void setMirrorBytesSkipped(Long value) {
        this.mirrorBytesSkipped = value;
    }

    public Long getMirrorBytesTransmitted() {
        return mirrorBytesTransmitted;
    }

    public void setMirrorBytesTransmitted(Long value) {
        this.mirrorBytesTransmitted = value;
    }

    public Long getMirrorOpsQueued() {
        return mirrorOpsQueued;
    }

    public void setMirrorOpsQueued(Long value) {
        this.mirrorOpsQueued = value;
    }

    public Integer getMirrorPermillage() {
        return mirrorPermillage;
    }

    public void setMirrorPermillage(Integer value) {
        this.mirrorPermillage = value;
    }

    public MirrorState getMirrorState() {
        return mirrorState;
    }

    public void setMirrorState(MirrorState value) {
        this.mirrorState = value;
    }

    public Guid getManagedConnectionId() {
        return managedConnectionId;
    }

    public void setManagedConnectionId(Guid value) {
        this.managedConnectionId = value;
    }

    public Boolean isPeerMemoryLow() {
        return peerMemoryLow;
    }

    public void setPeerMemoryLow(Boolean value) {
        this.peerMemoryLow = value;
    }

    public Long getReplicationBytesQueued() {
        return replicationBytesQueued;
    }

    public void setReplicationBytesQueued(Long value) {
        this.replicationBytesQueued = value;
    }

    public Long getReplicationBytesSent() {
        return replicationBytesSent;
    }

    public void setReplicationBytesSent(Long value) {
        this.replicationBytesSent = value;
    }

    public Long getReplicationBytesTransmitted() {
        return replicationBytesTransmitted;
    }

    public void setReplicationBytesTransmitted(Long value) {
        this.replicationBytesTransmitted = value;
    }

    public Long getReplicationOpsQueued() {
        return replicationOpsQueued;
    }

    public void setReplicationOpsQueued(Long value) {
        this.replicationOpsQueued = value;
    }

    public ReplicationState getReplicationState() {
        return replicationState;
    }

    public void setReplicationState(ReplicationState value) {
        this.replicationState = value;
    }

    public Boolean isRestoring() {
        return restoring;
    }

    public void setRestoring(Boolean value) {
        this.restoring = value;
    }

    public Boolean isSourceAvailable() {
        return sourceAvailable;
    }

    public void setSourceAvailable(Boolean value) {
        this.sourceAvailable = value;
    }

    public ClusterResourceState getSourceClusterResourceState() {
        return sourceClusterResourceState;
    }

    public void setSourceClusterResourceState(ClusterResourceState value) {
        this.sourceClusterResourceState = value;
    }

    public Boolean isSourceEngineAvailable() {
        return sourceEngineAvailable;
    }

    public void setSourceEngineAvailable(Boolean value) {
        this.sourceEngineAvailable = value;
    }

    public String getSourceMachineName() {
        return sourceMachineName;
    }

    public void setSourceMachineName(String value) {
        this.sourceMachineName = value;
    }

    public DateTimeOffset getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTimeOffset value) {
        this.startTime = value;
    }

    public Boolean isTargetAvailable() {
        return targetAvailable;
    }

    public void setTargetAvailable(Boolean value) {
        this.targetAvailable = value;
    }

    public Boolean isTargetEngineAvailable() {
        return targetEngineAvailable;
    }

    public void setTargetEngineAvailable(Boolean value) {
        this.targetEngineAvailable = value;
    }

    public String getTargetMachineName() {
        return targetMachineName;
    }

    public void setTargetMachineName(String value) {
        this.targetMachineName = value;
    }

    public Long getTargetQueueBytes() {
        return targetQueueBytes;
    }

    public void setTargetQueueBytes(Long value) {
        this.targetQueueBytes = value;
    }

    public String getTargetRoute() {
        return targetRoute;
    }

    public void setTargetRoute(String value) {
        this.targetRoute = value;
    }

    public TargetStates getTargetState() {
        return targetState;
    }

    public void setTargetState(TargetStates value) {
        this.targetState = value;
    }

    public Long getTotalBytesSent() {
        return totalBytesSent;
    }

    public void setTotalBytesSent(Long value) {
        this.totalBytesSent = value;
    }

    public Long getTotalBytesTransmitted() {
        return totalBytesTransmitted;
    }

    public void setTotalBytesTransmitted(Long value) {
        this.totalBytesTransmitted = value;
    }

    public Long getTotalOpsQueued() {
        return totalOpsQueued;
    }

    public void setTotalOpsQueued(Long value) {
        this.totalOpsQueued = value;
    }

    public TransmissionMode getTransmissionMode() {
        return transmissionMode;
    }

    public void setTransmissionMode(TransmissionMode value) {
        this.transmissionMode = value;
    }
}

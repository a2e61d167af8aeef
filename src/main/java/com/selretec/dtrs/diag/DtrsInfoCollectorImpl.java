/*
 * Implements the management-service operations that start, poll, list and cancel a diagnostic-info
 * collection, handing the work to one injected DtrsInfoCollectorRunnable. After construction,
 * Initialize creates the map from collection id to runnable and a temporary .zip path that every
 * collection reuses. collectDtInfo prepares the archive at that path, registers the runnable under
 * a fresh random UUID and starts it. Callers then poll getDtInfoCollectionStatus, which returns
 * archive data and drops the entry once progress reaches COMPLETE or ERROR. cancelDtInfoCollection
 * removes the entry and stops the runnable, and listActiveDtInfoCollections reports the ids still
 * in the map.
 */
package com.selretec.dtrs.diag;

import com.doubletake.common.contract.managmentservice.IManagementServiceCancelDtInfoCollectionAccessLevelRequiredFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceCancelDtInfoCollectionCommonFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceCollectDtInfoAccessLevelRequiredFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceCollectDtInfoCommonFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceGetDtInfoCollectionStatusAccessLevelRequiredFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceGetDtInfoCollectionStatusCommonFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceListActiveDtInfoCollectionsAccessLevelRequiredFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceListActiveDtInfoCollectionsCommonFaultFaultFaultMessage;
import com.google.common.base.Throwables;
import com.microsoft.schemas._2003._10.serialization.Guid;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfguid;
import com.selretec.collector.Collector;
import com.selretec.common.managementserviceapi.DtInfoCollector;
import com.selretec.utils.logging.LoggingManager;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.logging.Log;
import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionProgress;
import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionStatus;

public class DtrsInfoCollectorImpl implements DtInfoCollector
{

    private final DtrsInfoCollectorRunnable infoCollector;
    /**
     * Logs under the Collector class's category rather than this class's.
     */
    private static Log log = LoggingManager.getStaticLogger(Collector.class);

    /**
     * Keyed by the Guid's string value; it holds at most one entry, because only collectDtInfo
     * adds entries and it refuses while the map is non-empty.
     */
    Map<String, DtrsInfoCollectorRunnable> dtinfoCollectors;
    File tempFile;

    @Inject
    public DtrsInfoCollectorImpl(DtrsInfoCollectorRunnable infoCollector) {
        this.infoCollector = infoCollector;

    }

    @PostConstruct
    public void Initialize() {
        // A concurrent map, because the status, list and cancel operations are not synchronized
        // and can run alongside collectDtInfo.
        dtinfoCollectors = new ConcurrentHashMap<>();

        // Create a new temporary file
        try {
            // Creates an empty file named DtrsInfo_, a generated middle part and .zip; only its
            // path is used later, and each collection overwrites it.
            tempFile = File.createTempFile("DtrsInfo_", ".zip");
        }
        catch (Throwable thr) {
            log.error("Failed to create temporary diagnostics archive file:  " + thr.getMessage());
            // Propagating makes initialization fail, with tempFile left null.
            Throwables.propagate(thr);
        }

    }

    @Override
    public void cancelDtInfoCollection(Guid collectionId) throws IManagementServiceCancelDtInfoCollectionAccessLevelRequiredFaultFaultFaultMessage, IManagementServiceCancelDtInfoCollectionCommonFaultFaultFaultMessage {
        // Removing first makes an unknown id a silent no-op, as is a second cancel of the same id
        // or a cancel after the entry was dropped on completion.
        DtrsInfoCollectorRunnable infoCollector = dtinfoCollectors.remove(collectionId.getValue());
        if (infoCollector != null) {
            // Waits for the collection thread to end, then closes the reader and deletes the
            // archive file.
            infoCollector.cancelDtInfoCollection();
        }
    }


    @Override
    public DtInfoCollectionStatus getDtInfoCollectionStatus(Guid collectionId) throws IManagementServiceGetDtInfoCollectionStatusAccessLevelRequiredFaultFaultFaultMessage, IManagementServiceGetDtInfoCollectionStatusCommonFaultFaultFaultMessage {
        DtrsInfoCollectorRunnable infoCollector = dtinfoCollectors.get(collectionId.getValue());

        if (infoCollector == null) {
            // Ids not in the map fault here, including ids whose COMPLETE or ERROR status has
            // already been returned.
            throw new IManagementServiceGetDtInfoCollectionStatusCommonFaultFaultFaultMessage
                    ("No diagnostic info collector found with Id " + collectionId.getValue());
        }

        DtInfoCollectionStatus collectionStatus = infoCollector.getDtInfoCollectionStatus();

        // cancel the collection if it's complete or there's an error.
        if (collectionStatus.getProgress() == DtInfoCollectionProgress.COMPLETE || collectionStatus.getProgress() == DtInfoCollectionProgress.ERROR) {
            // Reaching COMPLETE or ERROR ends the collection: removing the entry lets a new
            // collectDtInfo start, and the runnable deletes the archive. The status was built
            // first, so the caller still receives the final progress and any error message.
            try {
                cancelDtInfoCollection(collectionId);
            } catch (IManagementServiceCancelDtInfoCollectionAccessLevelRequiredFaultFaultFaultMessage e) {
                e.printStackTrace();
            } catch (IManagementServiceCancelDtInfoCollectionCommonFaultFaultFaultMessage e) {
                e.printStackTrace();
            }
        }

        return collectionStatus;
    }

    @Override
    public ArrayOfguid listActiveDtInfoCollections() throws IManagementServiceListActiveDtInfoCollectionsAccessLevelRequiredFaultFaultFaultMessage, IManagementServiceListActiveDtInfoCollectionsCommonFaultFaultFaultMessage {
        ArrayOfguid collectionsList = new ArrayOfguid();
        // The key view is weakly consistent, so an entry added or removed during the loop may or
        // may not appear.
        for (String collectionId : dtinfoCollectors.keySet()) {
            Guid guid = new Guid();
            guid.setValue(collectionId);
            collectionsList.getGuid().add(guid);
        }
        return collectionsList;
    }

    @Override
    public synchronized Guid collectDtInfo() throws IManagementServiceCollectDtInfoAccessLevelRequiredFaultFaultFaultMessage, IManagementServiceCollectDtInfoCommonFaultFaultFaultMessage {

        // The one runnable and archive file serve a single collection at a time; reopening the
        // archive under an active collection would truncate its output.
        if (!dtinfoCollectors.isEmpty()) {
            throw new IManagementServiceCollectDtInfoCommonFaultFaultFaultMessage
                    ("A diagnostic info collection is already active");
        }

        try {
            // Opens the archive writer at the shared temp path, truncating earlier contents. This
            // must come before infoCollector.collectDtInfo, whose thread writes through the
            // streams opened here.
            infoCollector.initializeArchiveFile(tempFile.getAbsolutePath());
        }
        catch (Throwable thr) {
            log.error("Failed to create diagnostics archive file:  " + thr.getMessage());
            // Nothing has been registered yet, so after this failure the map stays empty and a
            // later call can retry.
            Throwables.propagate(thr);
        }

        // guid here as temp collectId;
        String collectionId = UUID.randomUUID().toString();
        // The map entry marks the collection as active for the check above, for listing and for
        // status polls.
        dtinfoCollectors.put(collectionId, infoCollector);
        infoCollector.collectDtInfo();
        Guid ret = new Guid();
        ret.setValue(collectionId);

        return ret;
    }
}

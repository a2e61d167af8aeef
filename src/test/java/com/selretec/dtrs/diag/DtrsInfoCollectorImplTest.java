/*
 * Checks the diagnostics collection end to end in the working directory. The test writes a large
 * random log, a small data file and a nested log under logs/ and data/. It then starts a
 * collection, sees it listed as active and sees a second start refused. fetchArchive polls the
 * status until COMPLETE, appending each reply's chunks, and unzip maps entry names to bytes so the
 * files can be compared. A further collection is then cancelled: it must leave the active list,
 * delete the archive file and make its id unknown to the status call.
 */
package com.selretec.dtrs.diag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.doubletake.common.contract.managmentservice.IManagementServiceCollectDtInfoCommonFaultFaultFaultMessage;
import com.doubletake.common.contract.managmentservice.IManagementServiceGetDtInfoCollectionStatusCommonFaultFaultFaultMessage;
import com.microsoft.schemas._2003._10.serialization.Guid;
import com.selretec.common.managementserviceapi.DtInfoCollector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionProgress;
import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionStatus;
import org.junit.Test;

/**
 * Runs in the working directory, whose logs/ and data/ the collection archives.
 */
public class DtrsInfoCollectorImplTest
{
    /**
     * Polls until COMPLETE and joins the chunks handed out on the way.
     */
    public static byte[] fetchArchive(DtInfoCollector collector, Guid id) throws Exception
    {
        // Bytes are appended in the order the replies return them, so the result is only a valid
        // zip if the chunks follow on from one another.
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // Allows up to 2000 polls 10 ms apart, about 20 seconds plus call time, inside the test's
        // one-minute limit.
        for (int polls = 0; polls < 2000; polls++)
        {
            DtInfoCollectionStatus status = collector.getDtInfoCollectionStatus(id);
            // A reply may carry no data, which is why data is checked for null before reading.
            if (status.getData() != null)
            {
                for (byte[] chunk : status.getData().getBase64Binary())
                {
                    archive.write(chunk);
                }
            }
            // Completion is tested after the data is appended, so chunks sent in the COMPLETE
            // reply itself are kept.
            if (status.getProgress() == DtInfoCollectionProgress.COMPLETE)
            {
                return archive.toByteArray();
            }
            // An ERROR state fails the test at once, with the service's error message as the
            // reason.
            assertFalse(status.getErrorMessage(), status.getProgress() == DtInfoCollectionProgress.ERROR);
            Thread.sleep(10);
        }
        throw new AssertionError("collection did not complete");
    }

    public static Map<String, byte[]> unzip(byte[] archive) throws Exception
    {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive)))
        {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                // Backslashes become slashes, so entries stored with Windows separators match the
                // forward-slash keys used below. readAllBytes stops at the end of the current
                // entry.
                entries.put(entry.getName().replace('\\', '/'), zip.readAllBytes());
            }
        }
        return entries;
    }

    /**
     * The time limit turns a cancel that deadlocks with the collection thread into a failure.
     */
    @Test(timeout = 60000)
    public void collectionIsListedPolledToCompleteAndCancelled() throws Exception
    {
        // mkdirs does nothing if the folders already exist, so a working directory from earlier
        // runs is fine.
        new File("logs").mkdirs();
        new File("data").mkdirs();
        // Larger than one status reply, so the archive comes in several chunks.
        byte[] log = new byte[400000];
        // The fixed seed gives the same bytes on every run. Random bytes barely compress, so the
        // archive stays large.
        new Random(7).nextBytes(log);
        Files.write(new File("logs/diag-test.log").toPath(), log);
        Files.write(new File("data/diag-test.xml").toPath(), "<config/>".getBytes("UTF-8"));
        new File("logs/diag-sub").mkdirs();
        Files.write(new File("logs/diag-sub/nested.log").toPath(), "nested".getBytes("UTF-8"));

        DtrsInfoCollectorImpl collector = new DtrsInfoCollectorImpl(new DtrsInfoCollectorRunnable());
        // Initialize is called before any collection starts.
        collector.Initialize();
        Guid id = collector.collectDtInfo();
        assertEquals(id.getValue(), collector.listActiveDtInfoCollections().getGuid().get(0).getValue());
        try
        {
            collector.collectDtInfo();
            fail("a second collection would reopen the active one's archive");
        }
        catch (IManagementServiceCollectDtInfoCommonFaultFaultFaultMessage expected)
        {
            // The refused call adds nothing, so exactly one collection is still active.
            assertEquals(1, collector.listActiveDtInfoCollections().getGuid().size());
        }

        Map<String, byte[]> entries = unzip(fetchArchive(collector, id));
        // The byte-for-byte comparison of the large file shows that no chunk was lost or repeated
        // while joining.
        assertArrayEquals(log, entries.get("logs/diag-test.log"));
        assertEquals("<config/>", new String(entries.get("data/diag-test.xml"), "UTF-8"));
        // The nested file shows that subfolders of logs/ are archived with their relative path.
        assertEquals("nested", new String(entries.get("logs/diag-sub/nested.log"), "UTF-8"));
        assertTrue("a completed collection is no longer active", collector.listActiveDtInfoCollections().getGuid().isEmpty());

        // Once the earlier collection is complete and no longer active, a new one is accepted.
        Guid cancelled = collector.collectDtInfo();
        collector.cancelDtInfoCollection(cancelled);
        assertTrue(collector.listActiveDtInfoCollections().getGuid().isEmpty());
        // tempFile is the collector's archive file for the current collection, so it must be gone
        // right after cancel returns.
        assertFalse("cancel deletes the archive", collector.tempFile.exists());
        try
        {
            collector.getDtInfoCollectionStatus(cancelled);
            fail("a cancelled id is unknown");
        }
        catch (IManagementServiceGetDtInfoCollectionStatusCommonFaultFaultFaultMessage expected)
        {
            // The fault message names the unknown id.
            assertTrue(expected.getMessage().contains(cancelled.getValue()));
        }
    }
}

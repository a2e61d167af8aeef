/*
 * Builds a zip archive of the files under the working directory's logs and data folders on a
 * background thread, then serves the archive back in chunks through status polling.
 * initializeArchiveFile must be called first: it opens the zip writer and an ArchiveFileChunker on
 * the same file. collectDtInfo starts the thread, which writes the archive, reopens the chunker
 * and moves progress from GENERATING through BUFFERING to DATA_AVAILABLE, or to ERROR on failure.
 * Each status poll in DATA_AVAILABLE returns up to 20 reads of the archive, until an empty chunk
 * marks COMPLETE. cancelDtInfoCollection stops the thread and deletes the file.
 */
package com.selretec.dtrs.diag;

import com.google.common.base.Throwables;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfbase64Binary;
import com.selretec.utils.logging.LoggingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionProgress;
import org.datacontract.schemas._2004._07.doubletake_diagnostics.DtInfoCollectionStatus;

public class DtrsInfoCollectorRunnable implements Runnable
{
    private static final int MAX_READS_PER_CHUNK = 20;
    
    private static Log log = LoggingManager.getStaticLogger(DtrsInfoCollectorRunnable.class);

    File                archiveFile;
    FileOutputStream    archiveFileOutputStream;
    
    private String archiveBaseFileName;
            
    Thread              collectionThread;
    /**
     * Starts as CANCELED, so a status poll before collectDtInfo reports CANCELED with no data.
     */
    DtInfoCollectionProgress    collectionProgress = DtInfoCollectionProgress.CANCELED;
    String              errorMessage;
    ArchiveFileChunker  archiveChunker;
    ZipOutputStream archiveZipOutputStream;

    public void initializeArchiveFile(String archiveFileName) throws Exception
    {
        // Create a new archive file
        archiveFile = new File(archiveFileName);
        // Only this base name, such as DtrsInfo_123.zip, is reported as the archive name in status
        // results.
        archiveBaseFileName = archiveFile.getName();
        archiveFileOutputStream = new FileOutputStream(archiveFile);
        archiveZipOutputStream = new ZipOutputStream(archiveFileOutputStream);
        archiveChunker  = new ArchiveFileChunker();
        
        // The reader opened here sees the still-empty file; the background thread opens it again
        // once the zip is written, and that later stream is the one read.
        archiveChunker.initializeArchiveReader(archiveFile);
    }
    
    public synchronized void cancelDtInfoCollection()
    {
        if (collectionThread != null)
        {
            // Nothing in run checks the interrupt flag, so the loop below waits until the thread
            // finishes archiving or fails.
            collectionThread.interrupt();
            try
            {
                // Waits on this object's monitor, so the collection thread can still enter its
                // synchronized blocks and finish.
                while (collectionThread.isAlive())
                {
                    wait(10);
                }
            }
            catch (InterruptedException e)
            {
                // no harm, no foul, we didn't need it anyway 
            }
            // Overwrites whatever progress the thread reached, such as DATA_AVAILABLE or ERROR.
            collectionThread = null;
            collectionProgress = DtInfoCollectionProgress.CANCELED;
        }
        // Runs even when no thread was started, so a cancel right after initializeArchiveFile
        // still releases the reader and removes the file.
        closeArchiveReader();

        // Now delete the archive file
        archiveFile.delete();
    }

    public synchronized void  collectDtInfo()
    {
        // Further calls do nothing while a thread is recorded; only cancelDtInfoCollection clears
        // it.
        if (collectionThread == null)
        {
            collectionThread = new Thread(this);
            collectionThread.start();
            // Set after start, but the thread can change progress only while holding this monitor,
            // so GENERATING cannot overwrite a later BUFFERING.
            collectionProgress = DtInfoCollectionProgress.GENERATING;
        }
    }

    public synchronized DtInfoCollectionStatus getDtInfoCollectionStatus()
    {
        DtInfoCollectionStatus collectionStatus = new DtInfoCollectionStatus();
        collectionStatus.setArchiveName(archiveBaseFileName);
        
        if (collectionProgress == DtInfoCollectionProgress.ERROR)
        {
            collectionStatus.setErrorMessage(errorMessage);
        }
        else if (collectionProgress == DtInfoCollectionProgress.DATA_AVAILABLE)
        {
            // Each DATA_AVAILABLE poll consumes the next slice of the archive, so the caller must
            // keep every returned chunk.
            ArrayOfbase64Binary dataChunk = getNextDataChunk();
            // For example, a 20000-byte archive gives 8192, 8192 and 3616 bytes, then a read of -1
            // ends the loop. The next poll finds end of file, returns an empty list and switches
            // to COMPLETE.
            if (dataChunk.getBase64Binary().size() == 0)
            {
                collectionProgress = DtInfoCollectionProgress.COMPLETE;
                closeArchiveReader();
            }
            collectionStatus.setData(dataChunk);
        }
        
        collectionStatus.setProgress(collectionProgress);
        
        return collectionStatus;
    }

    // Implement runnable interface
    
    @Override
    public void run()
    {
        try
        {
            // Order matters: archiveTheFiles closes the zip writer, completing the file, before
            // the chunker is reopened to read it.
            archiveTheFiles();
            setUpArchiveFileTransfer();
        }
        catch (Throwable thr)
        {
            // Releases the archive file, which a failed archiving leaves open.
            try
            {
                // Closing the zip stream also closes the underlying FileOutputStream.
                archiveZipOutputStream.close();
            }
            catch (Throwable closeThr)
            {
                log.warn("Close of archive file writer failed: " + closeThr.getMessage());
            }

            // update status to collection error
            synchronized(this)
            {
                errorMessage = "Failed to collect info files.";
                // The throwable is appended through its toString, so no stack trace is logged.
                log.error(errorMessage + thr);
                collectionProgress = DtInfoCollectionProgress.ERROR;
            }
        }
    }
    
    private void archiveTheFiles() throws Exception
    {
        // get file info for the files to be archived
        File logDir = new File("logs");
        // Relative folders resolve against the process working directory; listFiles returns null
        // for a missing folder, and the resulting exception sends run to its ERROR branch.
        for (File logFile : logDir.listFiles())
        {
            writeEntryFileToArchive(logFile);
        }

        File dataDir = new File("data");
        for (File dataFile : dataDir.listFiles())
        {
            writeEntryFileToArchive(dataFile);
        }

        archiveZipOutputStream.close();
    }
    
    void setUpArchiveFileTransfer()
    {
        synchronized(this)
        {
            // BUFFERING covers the gap between a finished archive and an opened reader; polls in
            // this state return no data.
            collectionProgress = DtInfoCollectionProgress.BUFFERING;
        }
        
        archiveChunker.initializeArchiveReader(archiveFile);
        
        synchronized(this)
        {
            // From here on, each status poll reads from the archive.
            collectionProgress = DtInfoCollectionProgress.DATA_AVAILABLE;
        }
    }

    void writeEntryFileToArchive(File fileToArchive)
    {
        String path = fileToArchive.getPath();
        
        // A subdirectory's files are archived under their relative paths, such as logs/sub/name.
        if (fileToArchive.isDirectory())
        {
            for (File childFile : fileToArchive.listFiles())
            {
                writeEntryFileToArchive(childFile);
            }
            return;
        }

        try (FileInputStream fis = new FileInputStream(path))
        {
            // The entry name is the File path built from the relative folder, so entries keep
            // their logs or data prefix.
            ZipEntry zipEntry = new ZipEntry(path);
            archiveZipOutputStream.putNextEntry(zipEntry);

            byte[] buff = new byte[2048];
            int bytesRead = fis.read(buff);
            // With a non-empty buffer read returns -1 only at end of file, so the loop copies the
            // whole file in steps of up to 2048 bytes.
            while (bytesRead > 0)
            {
                archiveZipOutputStream.write(buff, 0, bytesRead);
                bytesRead = fis.read(buff);
            }
            archiveZipOutputStream.closeEntry();
        }
        catch (Throwable thr)
        {
            log.error("Failed to collect info file " + path, thr);
            // Rethrowing skips the remaining files and sends run to its ERROR branch.
            Throwables.propagate(thr);
        }
    }

    ArrayOfbase64Binary getNextDataChunk()
    {
        ArrayOfbase64Binary nextChunk = new ArrayOfbase64Binary();
        List<byte[]> nextBuffers = nextChunk.getBase64Binary();
        
        int readCount;
        byte[] bytesRead;

        if (archiveChunker != null && !archiveChunker.atEOF())
        {
            // At most 20 reads of up to 8192 bytes each, so one poll carries at most 163840 bytes.
            // The loop stops early once a read reports end of file, and the null that read returns
            // is skipped.
            for (readCount = 0; readCount < MAX_READS_PER_CHUNK && !archiveChunker.atEOF(); readCount+=1)
            {
                bytesRead = archiveChunker.getNextDataChunk();
                if (bytesRead != null)
                {
                    nextBuffers.add(bytesRead);
                }
            }
        }
        
        return nextChunk; 
    }
    
    void closeArchiveReader() 
    {
        if (archiveChunker != null)
        {
            archiveChunker.close();
            // With the chunker gone, later getNextDataChunk calls return an empty list.
            archiveChunker = null;
        }
    }
}

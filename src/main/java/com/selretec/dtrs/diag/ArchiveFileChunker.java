/*
 * Reads a file sequentially in fixed-size pieces so it can be handed out as a series of byte
 * arrays. initializeArchiveReader opens the stream and clears the end-of-file flag.
 * getNextDataChunk then returns copies of up to 8192 bytes per call until a read reports end of
 * stream, and close releases the stream. The flag starts true, so getNextDataChunk yields null
 * until a reader has been opened.
 */
package com.selretec.dtrs.diag;

import com.google.common.base.Throwables;
import com.selretec.utils.logging.LoggingManager;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.logging.Log;

public class ArchiveFileChunker
{
    private static final int MAX_ARCHIVE_FILE_READ_LENGTH = 256 * 32;
    private static Log log = LoggingManager.getStaticLogger(ArchiveFileChunker.class);
    
    FileInputStream archiveFileReader = null;
    byte[]          archiveFileBuffer = new byte[MAX_ARCHIVE_FILE_READ_LENGTH];
    boolean         atEOF = true;
    
    public void initializeArchiveReader(File archiveFile)
    {
        try
        {
            archiveFileReader = new FileInputStream(archiveFile);
            atEOF = false;
        }
        catch (Throwable thr)
        {
            log.error("Failed to open diagnostics info archive file " + archiveFile.getAbsolutePath(), thr);
            // Rethrows the failure unchecked, wrapping checked exceptions such as
            // FileNotFoundException, and leaves atEOF as it was before the call.
            Throwables.propagate(thr);
        }
    }
    
    public byte[] getNextDataChunk()
    {
        byte[] ret = null;
        
        if (archiveFileReader != null && !atEOF)
        {
            try
            {
                int bytesRead = archiveFileReader.read(archiveFileBuffer);
                // With a non-empty buffer a read returns at least one byte or -1, so the call that
                // detects end of file itself returns null.
                if (bytesRead > 0)
                {
                    // Copies only the bytes read, so a final partial read of 100 bytes gives a
                    // 100-byte array, and the shared buffer can be reused on the next call.
                    ret = new byte[bytesRead];
                    for (int bytedex = 0; bytedex < bytesRead; bytedex++)
                    {
                        ret[bytedex] = archiveFileBuffer[bytedex];
                    }
                }
                else if (bytesRead < 0)
                {
                    atEOF = true;
                }
            }
            catch (Throwable thr)
            {
                log.error("Failed on diagnostics info archive file read", thr);
                Throwables.propagate(thr);
            }
        }
        
        return ret;
    }
    
    public void close() 
    {
        if (archiveFileReader != null)
        {
            try
            {
                archiveFileReader.close();
                // Cleared only after a successful close; atEOF is left unchanged, and later
                // getNextDataChunk calls return null because the reader is null.
                archiveFileReader = null;
            }
            catch (Throwable thr)
            {
                log.warn("Close of archive file reader failed: " + thr.getMessage());
            }
        }
    }
    
    public boolean atEOF()
    {
        return atEOF;
    }

}

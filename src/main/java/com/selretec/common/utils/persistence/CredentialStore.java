/*
 * Keeps sign-in parameters in a Properties file whose keys join a tag, a key and a field name, as
 * in tag/key/password. The constructor loads any existing file into memory. addCredential writes
 * the whole set back after each change, find builds objects from memory only, and unpersist
 * empties both. Each public method is synchronized on the store, so one thread at a time changes
 * the in-memory set and the file.
 */
package com.selretec.common.utils.persistence;

import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.datacontract.schemas._2004._07.doubletake.ServiceConnectionParameters;

/**
 * Keeps connection parameters, passwords included, by key and tag in a file of their own, apart
 * from the configuration files.
 */
public class CredentialStore
{
    private final File file;
    private final Properties entries = new Properties();

    public CredentialStore(File file)
    {
        this.file = file;
        // A missing file means an empty store; the first addCredential creates the file.
        if (file.exists())
        {
            try (Reader reader = new FileReader(file))
            {
                entries.load(reader);
            }
            catch (IOException e)
            {
                // An unreadable file fails construction with an unchecked exception.
                throw Throwables.propagate(e);
            }
        }
    }

    public synchronized void addCredential(String key, ServiceConnectionParameters credential, String tag)
    {
        // Adding under an existing key and tag overwrites its four fields.
        String prefix = tag + "/" + key + "/";
        entries.setProperty(prefix + "address", String.valueOf(credential.getAddress()));
        entries.setProperty(prefix + "domain", String.valueOf(credential.getDomain()));
        entries.setProperty(prefix + "userName", String.valueOf(credential.getUserName()));
        entries.setProperty(prefix + "password", String.valueOf(credential.getPassword()));
        // Parent directories are made first; getAbsoluteFile gives a bare name such as
        // credentials.properties a parent.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file))
        {
            entries.store(writer, null);
        }
        catch (IOException e)
        {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Returns a new copy each time, or null when nothing is kept under that key and tag.
     */
    public synchronized ServiceConnectionParameters find(String key, String tag)
    {
        String prefix = tag + "/" + key + "/";
        // Presence is judged by the userName entry alone.
        if (!entries.containsKey(prefix + "userName"))
        {
            return null;
        }
        ServiceConnectionParameters credential = new ServiceConnectionParameters();
        credential.setAddress(entries.getProperty(prefix + "address"));
        credential.setDomain(entries.getProperty(prefix + "domain"));
        credential.setUserName(entries.getProperty(prefix + "userName"));
        credential.setPassword(entries.getProperty(prefix + "password"));
        return credential;
    }

    public synchronized void unpersist()
    {
        entries.clear();
        file.delete();
    }
}

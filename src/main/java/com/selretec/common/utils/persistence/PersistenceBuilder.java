package com.selretec.common.utils.persistence;

import com.google.common.base.Throwables;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Builds the sources that keep objects as XML files in one directory; rootClasses are the XML
 * roots those files may hold.
 */
public class PersistenceBuilder
{
    private final File directory;
    private final JAXBContext context;

    public PersistenceBuilder(File directory, Class<?>... rootClasses)
    {
        this.directory = directory;
        try
        {
            context = JAXBContext.newInstance(rootClasses);
        }
        catch (JAXBException e)
        {
            throw Throwables.propagate(e);
        }
    }

    public <T> PersistenceSource<T> buildSource(String fileName)
    {
        return new PersistenceSource<T>(new File(directory, fileName), context);
    }
}

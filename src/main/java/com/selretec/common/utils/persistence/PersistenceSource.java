/*
 * Reads and writes one object as an XML file through the JAXB context of the PersistenceBuilder
 * that made it; load gives null until persist has written the file, and again after unpersist
 * deletes it.
 */
package com.selretec.common.utils.persistence;

import com.google.common.base.Throwables;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * One object kept as one XML file.
 */
public class PersistenceSource<T>
{
    private final File file;
    private final JAXBContext context;

    PersistenceSource(File file, JAXBContext context)
    {
        this.file = file;
        this.context = context;
    }

    /**
     * Returns null when there is no file yet.
     */
    @SuppressWarnings("unchecked")
    public T load()
    {
        if (!file.exists())
        {
            return null;
        }
        try
        {
            // The cast is unchecked, so a root element of another class surfaces as a
            // ClassCastException where the caller uses the result.
            return (T) context.createUnmarshaller().unmarshal(file);
        }
        catch (JAXBException e)
        {
            throw Throwables.propagate(e);
        }
    }

    public void persist(T object)
    {
        // getAbsoluteFile makes sure a parent exists even for a bare relative file name.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try
        {
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(object, file);
        }
        catch (JAXBException e)
        {
            throw Throwables.propagate(e);
        }
    }

    public void unpersist()
    {
        file.delete();
    }
}

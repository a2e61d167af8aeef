/*
 * Hands out Apache Commons Logging loggers named after the given class.
 */
package com.selretec.utils.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggingManager
{
    public static Log getStaticLogger(Class<?> clazz)
    {
        return LogFactory.getLog(clazz);
    }
}

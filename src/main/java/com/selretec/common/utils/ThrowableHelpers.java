package com.selretec.common.utils;

public class ThrowableHelpers
{
    /**
     * Whether the throwable or any cause in its chain is exactly of the given class; subclasses do
     * not count, so a SOAPFaultException is not taken for the WebServiceException it extends.
     */
    public static boolean recursiveHas(Throwable thr, Class<? extends Throwable> clazz)
    {
        return recursiveHas(thr, clazz, "");
    }

    /**
     * As above, and the message of that throwable must contain the text.
     */
    public static boolean recursiveHas(Throwable thr, Class<? extends Throwable> clazz, String messagePart)
    {
        for (Throwable cause = thr; cause != null; cause = cause.getCause())
        {
            if ((cause.getClass() == clazz) && (cause.getMessage() == null ? messagePart.isEmpty() : cause.getMessage().contains(messagePart)))
            {
                return true;
            }
        }
        return false;
    }
}

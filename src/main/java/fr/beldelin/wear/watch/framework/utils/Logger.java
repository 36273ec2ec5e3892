package fr.beldelin.wear.watch.framework.utils;

import android.util.Log;

/**
 * Debug log of the watch face.
 */
public class Logger
{
    /**
     * Logs a debug message.
     * @param tag origin of the message
     * @param msg message
     */
    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}

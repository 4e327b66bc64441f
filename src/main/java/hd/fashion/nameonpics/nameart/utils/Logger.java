/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text null, and
 * e logs the throwable with its stack trace under the fixed tag Logger.
 */
package hd.fashion.nameonpics.nameart.utils;

import android.util.Log;

public final class Logger
{
    private static final String TAG = "Logger";

    public static void d(String tag, String message)
    {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(Throwable throwable)
    {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}

/*
 * Keeps one static deadline: start(millis) sets it millis ahead on the uptime clock, and isActive
 * is true until that moment passes.
 */
package hd.fashion.nameonpics.nameart.utils;

import android.os.SystemClock;

public final class ExitTimer
{
    private static long activeUntil;

    public static void start(long millis)
    {
        activeUntil = SystemClock.uptimeMillis() + millis;
    }

    public static boolean isActive()
    {
        return SystemClock.uptimeMillis() < activeUntil;
    }
}

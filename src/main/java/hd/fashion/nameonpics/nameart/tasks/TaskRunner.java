/*
 * Runs a BackgroundTask in three steps: onPreExecute on the caller's thread, doInBackground on a
 * shared executor, then onPostExecute posted to the main looper. If doInBackground throws,
 * onPostExecute is never posted.
 */
package hd.fashion.nameonpics.nameart.tasks;

import android.os.Handler;
import android.os.Looper;

import hd.fashion.nameonpics.nameart.executor.ExecutorProvider;

import java.util.concurrent.ExecutorService;

public final class TaskRunner
{
    /**
     * The threads are daemon threads named TaskRunner, so a busy worker never holds the JVM open
     * at exit.
     */
    private static final ExecutorService EXECUTOR = ExecutorProvider.getInstance().newExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    }, 1);

    public static <Params, Progress, Result> void execute(final BackgroundTask<Params, Progress, Result> task)
    {
        task.onPreExecute();
        EXECUTOR.execute(() -> {
            // doInBackground is always called with a null argument array, so tasks must not read
            // params.
            final Result result = task.doInBackground((Params[]) null);
            // A new Handler on the main looper makes sure onPostExecute runs on the UI thread,
            // whichever thread finished the work.
            new Handler(Looper.getMainLooper()).post(() -> task.onPostExecute(result));
        });
    }
}

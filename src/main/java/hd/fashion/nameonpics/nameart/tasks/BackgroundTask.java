/*
 * Base for work that TaskRunner runs: onPreExecute first, then doInBackground off the main thread,
 * then onPostExecute with its result.
 */
package hd.fashion.nameonpics.nameart.tasks;

public abstract class BackgroundTask<Params, Progress, Result>
{
    public BackgroundTask()
    {
    }

    public BackgroundTask(TaskPriority priority, ThreadPriority threadPriority)
    {
    }

    protected void onPreExecute()
    {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result)
    {
    }
}

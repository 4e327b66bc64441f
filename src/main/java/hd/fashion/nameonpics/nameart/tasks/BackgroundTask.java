package hd.fashion.nameonpics.nameart.tasks;

public abstract class BackgroundTask<Params, Progress, Result>
{
    public BackgroundTask()
    {
    }

    public BackgroundTask(TaskPriority priority, TaskPriority2 priority2)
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

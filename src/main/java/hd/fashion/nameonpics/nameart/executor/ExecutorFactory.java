/*
 * Declares how scheduled and plain executors are created from a caller's ThreadFactory;
 * ExecutorProvider supplies DefaultExecutorFactory as the implementation.
 */
package hd.fashion.nameonpics.nameart.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ScheduledExecutorService newScheduledExecutor(int executorLevel, ThreadFactory threadFactory, int maxRunningTasks);

    ExecutorService newExecutor(ThreadFactory threadFactory, int maxRunningTasks);
}

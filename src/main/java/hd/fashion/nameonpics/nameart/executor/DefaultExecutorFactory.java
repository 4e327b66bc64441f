/*
 * Creates single-thread executors wrapped so callers cannot reconfigure them; both methods ignore
 * maxRunningTasks, and the scheduled one ignores executorLevel too.
 */
package hd.fashion.nameonpics.nameart.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {

    @Override
    public final ScheduledExecutorService newScheduledExecutor(int executorLevel, ThreadFactory threadFactory, int maxRunningTasks) {
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, threadFactory));
    }

    @Override
    public final ExecutorService newExecutor(ThreadFactory threadFactory, int maxRunningTasks) {
        // Core and maximum size are both 1 with an unbounded queue, so tasks run one at a time in
        // submission order.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        // Lets the lone core thread end after 60 idle seconds, so an idle executor holds no
        // thread.
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }
}

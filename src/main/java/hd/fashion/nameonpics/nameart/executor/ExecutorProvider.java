/*
 * Hands out one shared ExecutorFactory, a DefaultExecutorFactory created at class load.
 */
package hd.fashion.nameonpics.nameart.executor;

public final class ExecutorProvider {
    private static volatile ExecutorFactory instance = new DefaultExecutorFactory();

    public static ExecutorFactory getInstance() {
        return instance;
    }
}

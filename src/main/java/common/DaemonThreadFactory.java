package common;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so background work never keeps the process alive; kind tells the users
 * apart.
 */
public final class DaemonThreadFactory implements ThreadFactory {
    public final int kind;

    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Must be set before the thread starts, since setDaemon throws once a thread is running.
        thread.setDaemon(true);
        return thread;
    }
}

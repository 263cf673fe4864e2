/*
 * Routes every call to the executor given at construction or, when that is null, to one lazily
 * made single-thread scheduler shared by all instances. schedule uses the given executor only when
 * it can schedule.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Executor wrapper: runs tasks on the given executor, or on a shared background thread when it
 * is given none.
 */
public final class BackgroundExecutor {
    private static ScheduledExecutorService background;

    public final ExecutorService executor;

    public BackgroundExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Synchronized so that concurrent first calls create only one scheduler; the shown code never
     * shuts it down.
     */
    private static synchronized ScheduledExecutorService background() {
        if (background == null) {
            background = Executors.newSingleThreadScheduledExecutor();
        }
        return background;
    }

    private ExecutorService target() {
        return executor != null ? executor : background();
    }

    public void execute(Runnable task) {
        target().execute(task);
    }

    public void post(Runnable task) {
        target().execute(task);
    }

    public void runTask(Runnable task) {
        target().execute(task);
    }

    public Future<?> submit(Runnable task) {
        return target().submit(task);
    }

    /** A period of 0 runs the task once after the delay. */
    public ScheduledFuture<?> schedule(Runnable task, long delay, long period, TimeUnit unit) {
        // A plain ExecutorService cannot schedule, so tasks for one go to the shared thread
        // instead; for example, a fixed pool with a 5 s delay still runs them there.
        ScheduledExecutorService scheduler = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : background();
        // Negative periods act like 0.
        return period > 0 ? scheduler.scheduleAtFixedRate(task, delay, period, unit) : scheduler.schedule(task, delay, unit);
    }
}

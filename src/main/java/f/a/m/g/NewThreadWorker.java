/*
 * A worker backed by a single-thread scheduled executor, so tasks run one at a time on one thread,
 * and disposing shuts that thread down, interrupting a running task.
 */
package f.a.m.g;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import f.a.Scheduler;
import f.a.j.Disposable;

/**
 * A worker on its own single thread.
 */
public class NewThreadWorker extends Scheduler.Worker {
	public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	public volatile boolean disposed;

	public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
		final Future<?> future = executor.schedule(run, delay, unit);
		return new Disposable() {
			public void dispose() {
				// true also interrupts the task if it is already running.
				future.cancel(true);
			}
		};
	}

	// The thread is shut down at most once.
	public void dispose() {
		if (!disposed) {
			disposed = true;
			executor.shutdownNow();
		}
	}
}

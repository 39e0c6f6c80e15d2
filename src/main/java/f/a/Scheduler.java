/*
 * Schedulers hand work to Workers. schedule creates a Worker for each task, wraps the runnable in
 * a ScheduledRunnable and submits it, and returns the wrapper so the caller can dispose it. Once
 * the runnable finishes, the wrapper disposes its own Worker, so each direct task gets and frees a
 * Worker of its own.
 */
package f.a;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import f.a.j.Disposable;
import f.a.m.g.NewThreadWorker;

public abstract class Scheduler {
	public static final class ScheduledRunnable implements Disposable, Runnable {
		public final Runnable runnable;
		public final Worker worker;
		public Thread runner;

		// On its own thread a NewThreadWorker is shut down instead of disposed
		public void dispose() {
			// runner is set only while run is executing, so this branch applies when the task
			// disposes itself from inside run; the disposed flag makes a second shutdown do
			// nothing.
			if (runner == Thread.currentThread() && (worker instanceof NewThreadWorker)) {
				NewThreadWorker newThreadWorker = (NewThreadWorker) worker;
				if (!newThreadWorker.disposed) {
					newThreadWorker.disposed = true;
					newThreadWorker.executor.shutdown();
				}
			} else {
				worker.dispose();
			}
		}

		public ScheduledRunnable(Runnable runnable, Worker worker) {
			this.runnable = runnable;
			this.worker = worker;
		}

		public void run() {
			this.runner = Thread.currentThread();
			try {
				this.runnable.run();
			} finally {
				dispose();
				this.runner = null;
			}
		}
	}

	public static abstract class Worker implements Disposable {
		public long now(TimeUnit unit) {
			// Wall-clock milliseconds converted to the requested unit; for example, 5000 ms
			// becomes 5 in SECONDS.
			return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}

		public Disposable scheduleDirect(Runnable run) {
			// Zero delay means run as soon as the worker allows.
			return schedule(run, 0, TimeUnit.NANOSECONDS);
		}

		public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);
	}

	static {
		long minute = Long.getLong("rx2.scheduler.drift-tolerance", 15);
		TimeUnit.MINUTES.toNanos(minute);
	}

	public abstract Worker createWorker();

	public Disposable scheduleDirect(Runnable run) {
		return schedule(run, 0, TimeUnit.NANOSECONDS);
	}

	public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
		// A new Worker is created before the null check, and the returned wrapper disposes that
		// worker when cancelled.
		Worker w = createWorker();
		Objects.requireNonNull(run, "run is null");
		ScheduledRunnable task = new ScheduledRunnable(run, w);
		w.schedule(task, delay, unit);
		return task;
	}
}

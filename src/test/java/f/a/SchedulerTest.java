/*
 * Tests direct scheduling with a worker that starts one thread per task and counts its disposal.
 * scheduleDirect takes a fresh worker, runs the task, and disposes that worker afterwards. A
 * NewThreadWorker, which reports time in a requested unit, has its executor terminated the same
 * way.
 */
package f.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import f.a.j.Disposable;
import f.a.m.g.NewThreadWorker;

public class SchedulerTest {
	final List<Scheduler.Worker> workers = new ArrayList<Scheduler.Worker>();
	final CountDownLatch disposed = new CountDownLatch(1);

	// A worker that runs each task on a thread of its own, and counts its disposal
	final Scheduler scheduler = new Scheduler() {
		public Worker createWorker() {
			Worker worker = new Worker() {
				public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
					new Thread(run).start();
					return null;
				}

				public void dispose() {
					disposed.countDown();
				}
			};
			workers.add(worker);
			return worker;
		}
	};

	@Test
	public void scheduleRunsTaskOnFreshWorkerDisposedAfter() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		Runnable task = new Runnable() {
			public void run() {
				ran.countDown();
			}
		};
		scheduler.scheduleDirect(task);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertTrue(disposed.await(5, TimeUnit.SECONDS));

		// A second call builds a second worker, so workers are not reused between direct tasks.
		scheduler.schedule(task, 1, TimeUnit.MILLISECONDS);
		assertEquals(2, workers.size());
	}

	@Test
	public void newThreadWorkerIsShutDownOnItsOwnThread() throws Exception {
		final NewThreadWorker worker = new NewThreadWorker();
		new Scheduler() {
			public Worker createWorker() {
				return worker;
			}
		}.scheduleDirect(new Runnable() {
			public void run() {
			}
		});

		// Termination shows that scheduleDirect disposed the worker after the empty task, which
		// shut its executor down.
		assertTrue(worker.executor.awaitTermination(5, TimeUnit.SECONDS));
		assertTrue(worker.disposed);
	}

	@Test
	public void workerNowGivesTimeInUnit() {
		long seconds = System.currentTimeMillis() / 1000;
		long now = new NewThreadWorker().now(TimeUnit.SECONDS);
		// Allows crossing one second boundary between the two reads, for example a wall clock at
		// 99 s and worker time at 100 s.
		assertTrue(now - seconds <= 1 && now >= seconds);
	}
}

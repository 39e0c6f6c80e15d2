/*
 * Subscribing creates a fresh worker and subscribes the source with an inner observer. That
 * observer queues items, records the end, and asks the worker for a drain, which replays the queue
 * downstream and then the end.
 */
package f.a.m.e.b;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import f.a.Observable;
import f.a.ObservableSource;
import f.a.Observer;
import f.a.Scheduler;

/**
 * Passes the source's signals on, in their order, on one worker of the scheduler. The worker is
 * disposed after the end signal.
 */
public final class ObservableObserveOn<T> extends Observable<T> {
	public final ObservableSource<T> source;
	public final Scheduler scheduler;

	// Signals keep their order, so an error never cuts ahead of items and delayError changes
	// nothing; the queue grows as needed, so bufferSize is only verified by the caller.
	public ObservableObserveOn(ObservableSource<T> source, Scheduler scheduler, boolean delayError, int bufferSize) {
		this.source = source;
		this.scheduler = scheduler;
	}

	@Override
	public void subscribeActual(Observer<? super T> observer) {
		// Each subscription gets a worker of its own, so two subscribers drain on separate
		// workers.
		source.subscribe(new ObserveOnObserver<T>(observer, scheduler.createWorker()));
	}

	/**
	 * The inherited integer counts the signals not yet accounted for by a drain, and nonzero means
	 * a drain is scheduled or running.
	 */
	static final class ObserveOnObserver<T> extends AtomicInteger implements Observer<T>, Runnable {
		final Observer<? super T> downstream;
		final Scheduler.Worker worker;
		final Queue<T> queue = new ConcurrentLinkedQueue<T>();
		volatile boolean done;
		/**
		 * It is written before the volatile done flag, so a drain that sees done also sees it.
		 */
		Throwable error;

		ObserveOnObserver(Observer<? super T> downstream, Scheduler.Worker worker) {
			this.downstream = downstream;
			this.worker = worker;
		}

		public void onNext(T t) {
			queue.offer(t);
			schedule();
		}

		public void onError(Throwable e) {
			error = e;
			done = true;
			schedule();
		}

		public void onComplete() {
			done = true;
			schedule();
		}

		// Only the first of overlapping signals schedules a drain.
		void schedule() {
			if (getAndIncrement() == 0) {
				worker.schedule(this, 0, TimeUnit.NANOSECONDS);
			}
		}

		public void run() {
			int missed = 1;
			for (;;) {
				for (;;) {
					// done is read before polling: if it was already true, every item was queued
					// before it, so an empty poll means the end was really reached.
					boolean d = done;
					T v = queue.poll();
					if (v == null) {
						if (d) {
							if (error != null) {
								downstream.onError(error);
							} else {
								downstream.onComplete();
							}
							worker.dispose();
							return;
						}
						break;
					}
					downstream.onNext(v);
				}
				// Subtracts the signals this pass accounted for. For example, a pass begun at
				// count 1 that ends with count 4 gets 3, loops again, and then subtracts 3 to
				// reach 0.
				missed = addAndGet(-missed);
				if (missed == 0) {
					return;
				}
			}
		}
	}
}

/*
 * Runs the source's subscription as a scheduler task instead of on the caller's thread, so
 * subscribeActual returns at once and the source starts its work on that task.
 */
package f.a.m.e.b;

import f.a.Observable;
import f.a.ObservableSource;
import f.a.Observer;
import f.a.Scheduler;

/**
 * Subscribes to the source as a task of the scheduler.
 */
public final class ObservableSubscribeOn<T> extends Observable<T> {
	public final ObservableSource<T> source;
	public final Scheduler scheduler;

	public ObservableSubscribeOn(ObservableSource<T> source, Scheduler scheduler) {
		this.source = source;
		this.scheduler = scheduler;
	}

	@Override
	public void subscribeActual(final Observer<? super T> observer) {
		scheduler.scheduleDirect(new Runnable() {
			public void run() {
				// observer is final so that this anonymous task can capture it.
				source.subscribe(observer);
			}
		});
	}
}

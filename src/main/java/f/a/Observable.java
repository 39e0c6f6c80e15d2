/*
 * Base for reactive sources. subscribe checks the observer and delegates to subscribeActual, while
 * observeOn and subscribeOn wrap this source in operators that move delivery or subscription onto
 * a Scheduler.
 */
package f.a;

import java.util.Objects;

import e.d.a.b.Throwables;
import f.a.m.b.ObjectHelper;
import f.a.m.e.b.ObservableObserveOn;
import f.a.m.e.b.ObservableSubscribeOn;
import f.a.n.RxJavaPlugins;

public abstract class Observable<T> implements ObservableSource<T> {
	public final Observable<T> observeOn(Scheduler scheduler) {
		// observeOn uses Flowable's shared buffer size, checked to be positive, with delayError
		// false.
		int bufferSize = Flowable.BUFFER_SIZE;
		ObjectHelper.verifyPositive(bufferSize, "bufferSize");
		return new ObservableObserveOn<T>(this, scheduler, false, bufferSize);
	}

	public final void subscribe(Observer<? super T> observer) {
		Objects.requireNonNull(observer, "observer is null");
		try {
			subscribeActual(observer);
		} catch (NullPointerException e) {
			throw e;
		} catch (Throwable e) {
			Throwables.throwIfFatal(e);
			RxJavaPlugins.onError(e);
			NullPointerException e2 = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
			e2.initCause(e);
			throw e2;
		}
	}

	public final Observable<T> subscribeOn(Scheduler scheduler) {
		Objects.requireNonNull(scheduler, "scheduler is null");
		return new ObservableSubscribeOn<T>(this, scheduler);
	}

	public abstract void subscribeActual(Observer<? super T> observer);
}

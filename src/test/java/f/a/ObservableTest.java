/*
 * Tests Observable through a recording observer that appends items, errors and "complete" to
 * signals, and counts down the end latch on either end. source(...) emits its arguments in order
 * and turns the first Throwable into an error that stops it. The scheduler hands out
 * NewThreadWorkers and keeps them, so tests can await their shutdown.
 */
package f.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.error.MainErrorHandler;
import f.a.l.Consumer;
import f.a.m.b.ObjectHelper;
import f.a.m.g.NewThreadWorker;
import f.a.n.RxJavaPlugins;

public class ObservableTest {
	final List<Object> signals = new ArrayList<Object>();
	/**
	 * Not final, because a test that subscribes twice replaces it with a fresh latch.
	 */
	CountDownLatch end = new CountDownLatch(1);
	final List<NewThreadWorker> workers = new ArrayList<NewThreadWorker>();
	final Scheduler scheduler = new Scheduler() {
		public Worker createWorker() {
			NewThreadWorker worker = new NewThreadWorker();
			workers.add(worker);
			return worker;
		}
	};
	final Observer<Object> observer = new Observer<Object>() {
		public void onNext(Object t) {
			signals.add(t);
		}

		public void onError(Throwable e) {
			signals.add(e);
			end.countDown();
		}

		public void onComplete() {
			signals.add("complete");
			end.countDown();
		}
	};

	static Observable<Object> source(final Object... signals) {
		return new Observable<Object>() {
			public void subscribeActual(Observer<? super Object> observer) {
				for (Object signal : signals) {
					if (signal instanceof Throwable) {
						observer.onError((Throwable) signal);
						return;
					}
					observer.onNext(signal);
				}
				observer.onComplete();
			}
		};
	}

	@After
	public void tearDown() {
		// The handler is global, so it is cleared to keep one test's handler from reaching the
		// next test.
		RxJavaPlugins.setErrorHandler(null);
	}

	@Test
	public void subscribeRunsSubscribeActual() {
		source(1, 2).subscribe(observer);
		assertEquals("[1, 2, complete]", signals.toString());
		try {
			// A null observer fails at once with the exact message checked below.
			source().subscribe(null);
			fail();
		} catch (NullPointerException expected) {
			assertEquals("observer is null", expected.getMessage());
		}
	}

	@Test
	public void subscribeFailureGoesToHandlerAndComesBackWrapped() {
		final List<Object> handled = new ArrayList<Object>();
		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
			public void accept(Throwable t) {
				handled.add(t);
			}
		});
		final RuntimeException failure = new IllegalStateException();
		final Error fatal = new LinkageError();
		Observable<Object> failing = new Observable<Object>() {
			public void subscribeActual(Observer<? super Object> o) {
				// Throws the ordinary failure on the first subscribe, and the fatal one once
				// signals is non-empty.
				if (signals.isEmpty()) {
					throw failure;
				}
				throw fatal;
			}
		};
		try {
			failing.subscribe(observer);
			fail();
		} catch (NullPointerException e) {
			// An ordinary failure goes to the error handler and comes back as a
			// NullPointerException whose cause is that failure.
			assertSame(failure, e.getCause());
		}
		signals.add("fatal next");
		try {
			failing.subscribe(observer);
			fail();
		} catch (LinkageError e) {
			// A LinkageError passes through unwrapped, and since handled holds only one entry, it
			// never reaches the handler.
			assertSame(fatal, e);
		}
		assertEquals(1, handled.size());
		assertSame(failure, handled.get(0));
	}

	@Test
	public void subscribeOnSubscribesOnWorker() throws Exception {
		final Thread[] subscriber = new Thread[1];
		new Observable<Object>() {
			public void subscribeActual(Observer<? super Object> o) {
				subscriber[0] = Thread.currentThread();
				o.onComplete();
			}
		}.subscribeOn(scheduler).subscribe(observer);

		// A latch wait is needed because the subscription runs on the worker's thread.
		assertTrue(end.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), subscriber[0]);
		assertEquals(1, workers.size());
	}

	@Test
	public void observeOnDeliversInOrderOnWorker() throws Exception {
		source(1, 2, 3).observeOn(scheduler).subscribe(observer);
		assertTrue(end.await(5, TimeUnit.SECONDS));
		assertEquals("[1, 2, 3, complete]", signals.toString());
		// The executor terminates once the end has been delivered, which shows that the drain
		// disposed its worker.
		assertTrue(workers.get(0).executor.awaitTermination(5, TimeUnit.SECONDS));

		Exception error = new Exception("e");
		signals.clear();
		end = new CountDownLatch(1);
		// The second source stops at the error, so no item follows it and no complete is recorded.
		source(1, error).observeOn(scheduler).subscribe(observer);
		assertTrue(end.await(5, TimeUnit.SECONDS));
		assertEquals("[1, " + error + "]", signals.toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void nonPositiveBufferSizeIsRefused() {
		ObjectHelper.verifyPositive(0, "bufferSize");
	}

	@Test
	public void mainErrorHandlerTakesOnlyThrowables() throws Exception {
		MainErrorHandler.INSTANCE.accept(new Exception());
		try {
			// A String reaches accept and fails with ClassCastException.
			MainErrorHandler.INSTANCE.accept("not a throwable");
			fail();
		} catch (ClassCastException expected) {
		}
	}
}

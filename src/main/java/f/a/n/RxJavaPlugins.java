/*
 * Holds one global error handler in a volatile field shared across threads, and
 * setErrorHandler(null) brings back plain printing.
 */
package f.a.n;

import f.a.l.Consumer;

public final class RxJavaPlugins {
	public static volatile Consumer<? super Throwable> errorHandler;

	public static void setErrorHandler(Consumer<? super Throwable> handler) {
		errorHandler = handler;
	}

	// Hands the error to the registered handler, or prints it when none is registered.
	public static void onError(Throwable error) {
		// The field is read once, so a concurrent change cannot null it between the check and the
		// call.
		Consumer<? super Throwable> f = errorHandler;
		if (f != null) {
			try {
				f.accept(error);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		error.printStackTrace();
	}
}

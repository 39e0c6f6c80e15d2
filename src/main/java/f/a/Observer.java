/*
 * Receives items through onNext, then one error or completion that ends them.
 */
package f.a;

public interface Observer<T> {
	void onNext(T t);

	void onError(Throwable e);

	void onComplete();
}

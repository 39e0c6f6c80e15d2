/*
 * Lets an observer subscribe so that it receives a sequence of signals.
 */
package f.a;

public interface ObservableSource<T> {
	void subscribe(Observer<? super T> observer);
}

/*
 * Takes one value, and accept may throw any checked exception.
 */
package f.a.l;

public interface Consumer<T> {
	void accept(T t) throws Exception;
}

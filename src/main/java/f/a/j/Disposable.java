/*
 * Cancels scheduled work or releases a thread when dispose is called.
 */
package f.a.j;

public interface Disposable {
	void dispose();
}

/*
 * The property is read once when the class loads, and a non-numeric value yields 128.
 */
package f.a;

public abstract class Flowable {
	// Buffer size of the operators, from a system property, defaulting to 128.
	public static final int BUFFER_SIZE = Integer.getInteger("rx2.buffer-size", 128);
}

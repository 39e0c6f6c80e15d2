/*
 * Returns a positive argument unchanged, and otherwise throws IllegalArgumentException naming it.
 */
package f.a.m.b;

public final class ObjectHelper {
	public static int verifyPositive(int value, String paramName) {
		if (value <= 0) {
			throw new IllegalArgumentException(paramName + " > 0 required but it was " + value);
		}
		return value;
	}
}

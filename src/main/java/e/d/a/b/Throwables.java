/*
 * Lets callers catch Throwable broadly while still rethrowing JVM errors, thread kills and linkage
 * failures unchanged.
 */
package e.d.a.b;

public final class Throwables {
	// Errors no code should catch are rethrown; anything else passes.
	public static void throwIfFatal(Throwable t) {
		if (t instanceof VirtualMachineError) {
			throw (VirtualMachineError) t;
		} else if (t instanceof ThreadDeath) {
			throw (ThreadDeath) t;
		} else if (t instanceof LinkageError) {
			throw (LinkageError) t;
		}
	}
}

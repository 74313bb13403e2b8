/*
 * Mutable holder that lets a method replace a value its caller still sees.
 */
package jaltadex.zenrimex.compatability;

public final class RefObject<T> {
	public T argvalue;

	public RefObject(T refarg) {
		argvalue = refarg;
	}
}

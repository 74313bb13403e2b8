/*
 * Unchecked exception, optionally carrying a message; callers need not catch it.
 */
package jaltadex.zenrimex.compatability;

public class NotSupportedException extends RuntimeException {
	public NotSupportedException() {
	}

	public NotSupportedException(String inMessage) {
		super(inMessage);
	}
}

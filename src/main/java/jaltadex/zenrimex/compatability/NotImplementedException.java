/*
 * Unchecked exception with an optional message; methods need not declare it.
 */
package jaltadex.zenrimex.compatability;

public class NotImplementedException extends RuntimeException {
	public NotImplementedException() {
	}

	public NotImplementedException(String inMessage) {
		super(inMessage);
	}
}

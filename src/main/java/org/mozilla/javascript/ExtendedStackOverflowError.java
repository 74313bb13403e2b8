/*
 * A StackOverflowError that also carries a public, settable LastMethod string, null by default.
 */
package org.mozilla.javascript;

public class ExtendedStackOverflowError extends StackOverflowError {
	public String LastMethod;
}

/*
 * The same kind of holder for an int array, so a callee can substitute a whole array.
 */
package jaltadex.zenrimex.compatability;

public final class RefObjectIntArray {
	public int[] argvalue;

	public RefObjectIntArray(int[] refarg) {
		argvalue = refarg;
	}
}

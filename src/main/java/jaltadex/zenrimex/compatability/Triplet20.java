/*
 * Extends the pair with a third public item and includes all three items in hashing, equality and
 * the string form.
 */
package jaltadex.zenrimex.compatability;

public class Triplet20<T, O, Q> extends Tuple20<T, O> {

	public Q Item3;

	public Triplet20(T inFirst, O inSecond, Q inThird) {
		super(inFirst, inSecond);
		Item3 = inThird;
	}

	@Override
	public int hashCode() {
		int hashno = 7;
		// Folds the pair's hash, which covers Item1 and Item2, with Item3 using the same
		// multiplier 31; a null Item3 counts as 0.
		hashno = 31 * hashno + super.hashCode();
		return 31 * hashno + (Item3 == null ? 0 : Item3.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;
		if (obj != null) {
			if (obj == this) {
				retVal = true;
			} else if (obj instanceof Triplet20) {
				Triplet20 rhs = (Triplet20) obj;
				retVal = equals(Item1, rhs.Item1) && equals(Item2, rhs.Item2) && equals(Item3, rhs.Item3);
			}
		}
		return retVal;
	}

	@Override
	public String toString() {
		return String.format("(%1$s, %2$s, %3$s)", Item1, Item2, Item3);
	}
}

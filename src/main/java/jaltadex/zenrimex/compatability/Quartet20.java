/*
 * Adds a fourth public item to Triplet20, with equality, hashing and text form covering all four
 * items.
 */
package jaltadex.zenrimex.compatability;

public class Quartet20<T, O, Q, R> extends Triplet20<T, O, Q> {
	public R Item4;

	public Quartet20(T inFirst, O inSecond, Q inThird, R inFourth) {
		super(inFirst, inSecond, inThird);
		Item4 = inFourth;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 31 * hash + super.hashCode();
		hash = 31 * hash + (null == Item4 ? 0 : Item4.hashCode());
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;
		if (obj != null) {
			if (obj == this) {
				retVal = true;
			} else if (obj instanceof Quartet20) {
				@SuppressWarnings("rawtypes")
				Quartet20 rhs = (Quartet20) obj;

				retVal = equals(Item1, rhs.Item1)
						&& equals(Item2, rhs.Item2)
						&& equals(Item3, rhs.Item3)
						&& equals(Item4, rhs.Item4);
			}
		}
		return retVal;
	}

	@Override
	public String toString() {
		// Renders as (a, b, c, d), for example (1, x, null, 2) when the third item is null.
		return String.format("(%1$s, %2$s, %3$s, %4$s)", Item1, Item2, Item3, Item4);
	}
}

/*
 * A mutable pair with public fields whose equality and hash depend on both items, with nulls
 * handled. Because of this, changing an item after the pair is used as a map key or set member
 * changes its hash.
 */
package jaltadex.zenrimex.compatability;

public class Tuple20<T, O> {

	public T Item1;
	public O Item2;

	public Tuple20(T inFirst, O inSecond) {
		Item1 = inFirst;
		Item2 = inSecond;
	}

	@Override
	public int hashCode() {
		// Example: Item1 with hash 1 and Item2 null gives 31 * (31 * 7 + 1) + 0 = 6758.
		int hashno = 7;
		hashno = 31 * hashno + (Item1 == null ? 0 : Item1.hashCode());
		return 31 * hashno + (Item2 != null ? Item2.hashCode() : 0);
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;
		if (obj != null) {
			if (obj == this) {
				retVal = true;
			} else if (obj instanceof Tuple20) {
				Tuple20 rhs = (Tuple20) obj;
				retVal = equals(Item1, rhs.Item1) && equals(Item2, rhs.Item2);
			}
		}
		return retVal;
	}

	/**
	 * Null-safe comparison that is also used by Triplet20: returns true for the same reference,
	 * including when both are null, false when only one is null, and otherwise delegates to
	 * object1.equals.
	 */
	static boolean equals(Object object1, Object object2) {
		return (object1 == object2) ? true : (object1 == null || object2 == null ? false : object1.equals(object2));
	}

	@Override
	public String toString() {
		return String.format("(%1$s, %2$s)", Item1, Item2);
	}
}

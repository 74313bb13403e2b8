/*
 * Orders Answer objects by ascending getIndex value through one lazily created shared instance.
 * For example, indices 3 and 5 compare as -2.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class AIdxComparer implements Comparator<Answer> {
	private static AIdxComparer sThis;

	public static AIdxComparer getInstance() {
		if (sThis == null) {
			sThis = new AIdxComparer();
		}
		return sThis;

	}

	private AIdxComparer() {
	}

	@Override
	public int compare(Answer x, Answer y) {
		return x.getIndex() - y.getIndex();
	}
}

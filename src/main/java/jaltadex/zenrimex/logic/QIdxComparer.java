/*
 * Lazily created single comparator that orders Question objects by ascending getmIdx value, so
 * index 2 sorts before 5.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class QIdxComparer implements Comparator<Question> {
	private static QIdxComparer sThis;

	public static QIdxComparer getInstance() {
		if (sThis == null)
			sThis = new QIdxComparer();
		return sThis;
	}

	private QIdxComparer() {
	}

	@Override
	public int compare(Question x, Question y) {
		return x.getmIdx() - y.getmIdx();
	}
}

/*
 * Orders chapters by ascending index, using a shared instance that is created on first use.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class ChapterIdxComparer implements Comparator<Chapter> {

	private static ChapterIdxComparer sThis;

	public static ChapterIdxComparer getInstance() {
		if (sThis == null) {
			sThis = new ChapterIdxComparer();
		}
		return sThis;
	}

	private ChapterIdxComparer() {

	}

	@Override
	public int compare(Chapter x, Chapter y) {
		// Negative when x comes first, for example index 2 against 5 gives -3.
		return x.getIdx() - y.getIdx();
	}
}

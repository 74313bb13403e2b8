package jaltadex.zenrimex.logic;

import java.util.Comparator;

/**
 * Sorts Topics by index
 */
public class TIdxComparer implements Comparator<Topic> {

	private static TIdxComparer sThis;

	public static TIdxComparer getInstance() {
		if (sThis == null) {
			sThis = new TIdxComparer();
		}
		return sThis;
	}

	private TIdxComparer() {
	}

	@Override
	public int compare(Topic x, Topic y) {
		// Orders topics by ascending index through subtraction, so index 3 against 5 gives -2. The
		// comparer is created lazily as a single shared instance.
		return x.getIndex() - y.getIndex();
	}

}

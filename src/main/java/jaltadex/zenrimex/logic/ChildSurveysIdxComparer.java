/*
 * Orders child surveys by ascending item order, using a single instance that is created when first
 * requested.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class ChildSurveysIdxComparer implements Comparator<ChildSurvey> {

	private static ChildSurveysIdxComparer sThis;

	public static ChildSurveysIdxComparer getInstance() {
		if (sThis == null) {
			sThis = new ChildSurveysIdxComparer();
		}
		return sThis;
	}

	private ChildSurveysIdxComparer() {

	}

	@Override
	public int compare(ChildSurvey x, ChildSurvey y) {
		// For example, item order 1 against 4 gives -3, so the first comes earlier.
		return x.getItemOrder() - y.getItemOrder();
	}
}

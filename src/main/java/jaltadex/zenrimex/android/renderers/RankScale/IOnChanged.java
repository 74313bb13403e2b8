/*
 * Callback fired after a topic drop, reporting change, checked state, view and both answers.
 */
package jaltadex.zenrimex.android.renderers.RankScale;

import jaltadex.zenrimex.logic.Answer;

public interface IOnChanged {
	public void onChangedRankScale(boolean inChemged, boolean inChecked, RankScaleTopicView inView, Answer inSource, Answer inDestination);
}

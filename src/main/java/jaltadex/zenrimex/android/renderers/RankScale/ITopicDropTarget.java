/*
 * Container a topic view can be removed from, tied to an answer.
 */
package jaltadex.zenrimex.android.renderers.RankScale;

import jaltadex.zenrimex.logic.Answer;

public interface ITopicDropTarget {
	public boolean RemoveTopic(RankScaleTopicView inView);

	public Answer getAnswer();

}

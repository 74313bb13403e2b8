/*
 * Lazily created single comparator that orders question attachments by ascending getIdx value;
 * QuestionAttachments uses it as its comparer, so index 1 sorts before 4.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class QuestionAttachmentIdxComparer implements
		Comparator<QuestionAttachment> {

	private static QuestionAttachmentIdxComparer sThis;

	public static QuestionAttachmentIdxComparer getInstance() {
		if (sThis == null)
			sThis = new QuestionAttachmentIdxComparer();
		return sThis;
	}

	private QuestionAttachmentIdxComparer() {
	}

	@Override
	public int compare(QuestionAttachment object1, QuestionAttachment object2) {
		return object1.getIdx() - object2.getIdx();
	}

}

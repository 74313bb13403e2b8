/*
 * Ordered attachments of one question, stored in the QuestionAttachment table and selected by that
 * question's survey and question IDs. Every added item is relinked to the owning question. The
 * Find methods scan the list and return the first matching position or -1. ReIndex renumbers Idx
 * to match the list order, which is what the comparer sorts by.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

import java.util.Comparator;

public class QuestionAttachments extends SurveyObjectCollection<QuestionAttachment> {
	public static String sTableName = "QuestionAttachment";
	
	private Question mQuestion = null;

	public QuestionAttachments(Question inQuestion) {
		mQuestion = inQuestion;
	}

	@Override
	public void Add(QuestionAttachment inQuestionAttachment) {
		super.Add(inQuestionAttachment);
		// Relinking after the add overwrites the item's survey and question IDs with the owner's.
		inQuestionAttachment.setQuestion(mQuestion);
	}

	public QuestionAttachment AddNew() {
		QuestionAttachment retVal = new QuestionAttachment(mQuestion);
		Add(retVal);
		return retVal;
	}

	public int FindByName(String inName) {
		int retVal = -1;

		// The loop stops at the first match, so duplicate names return the lowest index; the
		// comparison ignores case.
		for (int i = 0; retVal == -1 && i < size(); i++)
			if (get(i).getName().equalsIgnoreCase(inName)) 
				retVal = i;

		return retVal;
	}

	/**
	 * True if at least one attachment lacks the private flag; false for an empty list.
	 */
	public boolean getHasVisible () {
		boolean retVal = false ;
		for(int i =0; i < this.size(); i++) {
			if (this.get(i).getPrivateQuestonAttachment() == false) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	public int FindByDesc(String inDesc) {
		int retVal = -1;

		for (int i = 0; retVal == -1 && i < size(); i++)
			if (get(i).getDescription().equalsIgnoreCase(inDesc)) 
				retVal = i;

		return retVal;
	}

	public int FindByID(Guid inAttachID) {
		int retVal = -1;

		for (int i = 0; retVal == -1 && i < size(); i++)
			if (get(i).getAttachmentID().equals (inAttachID)) 
				retVal = i;

		return retVal;
	}

	public void ReIndex() {
		int idx = 0;
		for (QuestionAttachment qa : this)
			qa.setIdx(idx++);
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected QuestionAttachment CreateNewObject() {
		return new QuestionAttachment(mQuestion);
	}

	@Override
	protected String GetSelectStatment() {
		return String.format("SurveyID = '%1$s' AND QuestionID = %2$s", mQuestion.getSurveyID(), mQuestion.getID());
	}
	
	@Override
	protected Comparator<QuestionAttachment> GetComparer() {
		return QuestionAttachmentIdxComparer.getInstance();
	}

}

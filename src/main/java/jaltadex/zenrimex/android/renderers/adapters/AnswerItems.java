/*
 * Bundles a question, an answer set and a subject answer so an adapter can read them, and turns a
 * single answer into display text by asking the stored question for it.
 */
package jaltadex.zenrimex.android.renderers.adapters;

import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Answers;
import jaltadex.zenrimex.logic.SubjectAnswer;

public class AnswerItems {
	private Answers mAnswers;
	private SubjectAnswer mSubjectanswer;
	ExecuteQuestion mQues;

	public AnswerItems(ExecuteQuestion inQuestion, Answers inAnswers, SubjectAnswer inSujectAnswers)
	{
		mQues = inQuestion;
		mAnswers = inAnswers;
		mSubjectanswer = inSujectAnswers;
	}
	/**
	 * Delegates to the stored question, so mQues must be non-null before this is called.
	 */
	public String GetText(Answer inAnswer)
	{
		return mQues.GetIText(inAnswer);
	}
	public Answers getAnswers() {
		return mAnswers;
	}
	public SubjectAnswer getSubjectAnswer() {
		return mSubjectanswer;
	}
	
}

/*
 * Survey-run parameters bound to one AndroidSurvey, which also acts as the engine. The current
 * question comes from an explicit setting or from the survey.
 */
package jaltadex.zenrimex.android;

import jaltadex.zenrimex.RunChildParams;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;

public class ConductSurveyParameters extends ConductSurveyParametersBase {

	private AndroidSurvey mSurvey;

	public ConductSurveyParameters(AndroidSurvey inSurvey) {
		// The base engine stays null; getEngine below returns the survey instead.
		super(null);
		mSurvey = inSurvey;
	}

	@Override
	public Question getQuestionLogic() {
		// Returns null when no question can be resolved by any of the three sources.
		ExecuteQuestion ques = getQuestion();
		return ques != null ? ques.getLogicQuestion() : null;
	}

	private ExecuteQuestion mQuestion;

	public ExecuteQuestion getQuestion() {
		// hierarchy:
		ExecuteQuestion retVal = mQuestion; // 1. explicity set
		if (retVal == null) {
			retVal = mSurvey.GetAttachmentQuestion(); // 2. from Attachment data
		}
		if (retVal == null) {
			retVal = mSurvey.getFirstQuesInCurrPage(); // 3. first question in
														// current page
		}
		return retVal;
	}

	public void setQuestion(ExecuteQuestion inQuestion) {
		this.mQuestion = inQuestion;
	}

	public AndroidSurvey getSurvey() {
		return mSurvey;
	}

	public void SetSurvey(AndroidSurvey inSurvey) {
		this.mSurvey = inSurvey;
	}

	@Override
	public IEngine getEngine() {
		return mSurvey;
	}

	public RunChildParams ChildParams;

	/**
	 * Externally supplied read-only variables; null when none are given.
	 */
	public IVariablesRO inExternParams = null;
}

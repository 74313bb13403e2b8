/*
 * Shared in/out state for running a survey, with flags and IDs that callers set and read around
 * the activity.
 */
package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Task;

public class ConductSurveyParametersBase {

	public boolean inRefreshAuto = false;
	public boolean isInEdit = false;
	/**
	 * Starts as cancelled, so it stays that way unless a result code is stored.
	 */
	public int activityResultCode = android.app.Activity.RESULT_CANCELED;
	public Subject outSubject = null; // conduct
	public boolean retVal = false; // returned activity was handled
	public boolean outWasCanceled = false; // returned activity from Survey
											// was canceled
	public boolean outRefreshView = false; // conduct
	public boolean outRanMany = false; // conduct
	public boolean outReRun = false; // conduct
	/**
	 * -1 means no subject ID has been set; the same holds for the other subject ID fields.
	 */
	public int outReRunSubjectID = -1; // conduct

	public Assigning inAssigning = null;
	public Task inTask = null;
	public int outSubjectID = -1; // conduct Survey
	public boolean innerRunMore = false;
	public Task innerTask = null;
	public Subject innerSubject = null;
	public int innerSubjectID = -1;
	public boolean isInSpecialEdit = false;

	public boolean outShouldSyncLiveQuotas = false;
	public Subject ParentSubject = null;
	public boolean StartingChild = false;

	/**
	 * Each parameters object gets its own new GUID when created, and getTicket returns that same
	 * value for the object's lifetime.
	 */
	protected Guid mTicket = Guid.NewGuid();
	protected IEngine mEngine;

	public ConductSurveyParametersBase(IEngine inActivity) {
		mEngine = inActivity;
	}

	public Guid getTicket() {
		return mTicket;
	}

	/**
	 * The base version has no question; subclasses override this.
	 */
	public Question getQuestionLogic() {
		return null;
	}

	public IEngine getEngine()
	{
		return mEngine;
	}

}

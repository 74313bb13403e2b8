package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.userlogic.interfaces.IChapterInfo;
import jaltadex.zenrimex.userlogic.interfaces.IConnectionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IDeviceMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExtensionDll;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.IUIMgr;
import jaltadex.zenrimex.userlogic.interfaces.IULValues;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceHeader;
import jaltadex.zenrimex.userlogic.interfaces.STGListItem;
import jaltadex.zenrimex.userlogic.interfaces.eDateType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

	protected ExecuteChapter mRootChapter = null;
	protected ExecuteQuestion mLastHandledQuestion;

    private ExecuteEngineData mEngineData = null;
    protected ArrayList mQuestions = new ArrayList();
    
    private IConnectionMgr mConnectionMgr;
    private IULValues mULValue;
    private String mULLastError;
    private static int _LAST_DISPLAYED_QUESTION_IDX;
    private IExecutionMgr mExecutionMgr;
    
    private IUserLogic mUserLogic = null;
	protected DummyUIMgr mDummyUIMgr = new DummyUIMgr();
	protected DummyDeviceMgr mDummyDeviceMgr = new DummyDeviceMgr();
    
	
	/**
	 * For End and Start, if the stored value or the new value equals Utils.MinSQLTime, the whole
	 * value is replaced. Otherwise only the time of inValue is used and the stored day is kept: a
	 * stored end on day D at 10:00 plus an inValue of any day at 14:30 gives day D at 14:30.
	 */
	public final void SetDate(eDateType inDateType, Date inValue) {
		switch (inDateType) {
		case End:
			if (getCurrentSubject().getVisitEnd().equals(Utils.MinSQLTime)
					|| inValue.equals(Utils.MinSQLTime)) {
				getCurrentSubject().setVisitEnd(inValue);
			} else {
				Date Time = Utils.GetTimePart(inValue);
				Date Date = Utils.AddDates(Utils.GetDatePart(getCurrentSubject().getVisitEnd()), Time);
				getCurrentSubject().setVisitEnd(Date);
			}
			break;
		case Start:
			if (getCurrentSubject().getVisitStart().equals(Utils.MinSQLTime)
					|| inValue.equals(Utils.MinSQLTime)) {
				getCurrentSubject().setVisitStart(inValue);
			} else {
				Date Time = Utils.GetTimePart(inValue);
				Date Date = Utils.AddDates(Utils.GetDatePart(getCurrentSubject().getVisitStart()), Time);
				getCurrentSubject().setVisitStart(Date);
			}
			break;
		// The new day is applied to both start and end, and each keeps its own time, so start and
		// end stay on the same day.
		case Visit:
			{
				// Change visit date only (start and end) without changing the
				// time
				Date TimePart = Utils.GetTimePart(getCurrentSubject().getVisitStart());
				Date Date = Utils.AddDates(Utils.GetDatePart(inValue), TimePart);
				getCurrentSubject().setVisitStart(Date);

				TimePart = Utils.GetTimePart(getCurrentSubject().getVisitEnd());
				Date = Utils.AddDates(Utils.GetDatePart(inValue), TimePart);
				getCurrentSubject().setVisitEnd(Date);
			}

			break;
		case VisitStart:
			{
				// Change visit start date only without changing the time
				Date TimePart = Utils.GetTimePart(getCurrentSubject().getVisitStart());
				Date Date = Utils.AddDates(Utils.GetDatePart(inValue), TimePart);
				getCurrentSubject().setVisitStart(Date);
			}

			break;
		case VisitEnd:
			{
				// Change visit end date only without changing the time
				Date TimePart = Utils.GetTimePart(getCurrentSubject().getVisitEnd());
				Date Date = Utils.AddDates(Utils.GetDatePart(inValue), TimePart);
				getCurrentSubject().setVisitEnd(Date);
			}
			break;
		}
	}
	
	public final double GetQAScore() {
        return getCurrentSubject().getQAScore();
	}

	public final void SetQAScore(double inQAScore) {
        getCurrentSubject().setQAScore(inQAScore);
	}

	public final String GetSurveorComment() {
        return getCurrentSubject().getSurveyorComment();
	}

	public final void SetSurveyorComment(String inComment) {
        getCurrentSubject().setSurveyorComment(inComment);
	}

	public final String GetFreeScenarioName() {
        return getCurrentSubject().getFreeScenarioName();
	}

	public final void SetFreeScenarioName(String inScenario) {
        getCurrentSubject().setFreeScenarioName(inScenario);
	}

	/**
	 * Appends with no separator before the timestamp, so the caller decides any spacing or
	 * newline. The "[n] " prefix is added only when the display index is above 0.
	 */
	public final void AppendSurveyorComment(String inAddition) {
        getCurrentSubject().setSurveyorComment(getCurrentSubject().getSurveyorComment() + Utils.ToLongTimeString(new Date()) + ": ");
		if (GetCurrentSurveyQuestionDisplayIdx() > 0)
            getCurrentSubject().setSurveyorComment(getCurrentSubject().getSurveyorComment() + String.format("[%1$s] ", GetCurrentSurveyQuestionDisplayIdx()));
        getCurrentSubject().setSurveyorComment(getCurrentSubject().getSurveyorComment() + inAddition);
	}

	public final int GetCurrentSurveyIterationID() {
		return getCurrentIterationExecuteChapterIteration();
	}

	/**
	 * UL method that returns the value of the survey iteration the current
	 * code is executing in.
	 */
	public String GetCurrentSurveyIterationValue() {
		return getCurrentIterationExecuteChapterIterationValue();
	}
	
	
    /**
     * -1 means no question. A null lookup leaves mLastHandledQuestion unchanged, so it never
     * clears it.
     */
    protected ExecuteQuestion DoLastHandledQuestion(int inQuesIndex) {
        ExecuteQuestion ques = (inQuesIndex != -1) ? this.GetQuestionByIdx(inQuesIndex) : (ExecuteQuestion) null;
        if (ques != null)
            mLastHandledQuestion = ques;
        return ques;
    }


    /** 
     * Returns the question currently running, or null if there is none
     * (chapter intro pages are not returned).
     */
	protected final ExecuteQuestion GetCurrentSurveyQuestion() {
        ExecuteQuestion retVal = null;

        try {
            if (mLastHandledQuestion != null) {
                retVal = mLastHandledQuestion;
            }
            else {
                ExecuteQuestion ques = GetAttachmentQuestion();
                if (ques != null && ques.getIsChapterIntro() == false)
                    retVal = ques;
            }
        }
        catch (Exception _ex) {
        }

        return retVal;
    }

    /**
     * Returns -1 when there is no current question, and also after a logged exception.
     */
    public final int GetCurrentSurveyQuestionID() {
        int retVal = -1;

        try {
            ExecuteQuestion que = GetCurrentSurveyQuestion();
            if (que != null)
                retVal = que.getLogicQuestion().getID();
        }
        catch (Exception ex) {
        	Logger.LogError(R.string.ERROR_EE012E, Utils.GetException(ex));
        }
        return retVal;
    }

    public final Question GetCurrentSurveyLogicQuestion() {
        Question retVal = null;
        ExecuteQuestion ques = GetCurrentSurveyQuestion();
        if (ques != null)
            retVal = ques.getLogicQuestion();
        return retVal;
    }
    
    /** 
     * Returns the 1-based display index of the question currently running
     */
    public final int GetCurrentSurveyQuestionDisplayIdx() {
        int retVal = -1;

        try
	    {
		    ExecuteQuestion que = GetCurrentSurveyQuestion();
		    if (que != null)
			    retVal = que.getmIdx() + 1;
	    }
	    catch (Exception ex)
        {
	    	Logger.LogError(R.string.ERROR_EE013E, Utils.GetException(ex));
	    }

        // No current question: fall back to the last displayed question
        if (retVal == -1)
		    retVal = _LAST_DISPLAYED_QUESTION_IDX + 1;
        return retVal;
    }
    
	public final void SetSubjectLocationID(int inLocationID, int inLocationStoreID) {
		// A store ID of 0 or less falls back to the survey's location store.
		if (inLocationStoreID <= 0) {
            getCurrentSubject().setLocationStoreID(getSurvey().getLocationStoreID());
		} else {
            getCurrentSubject().setLocationStoreID(inLocationStoreID);
		}
        getCurrentSubject().setLocationID(inLocationID);
	}
    /**
     * Created on first use and reused afterwards.
     */
    public IULValues GetULValues() {
        if (mULValue==null)
        {
            mULValue = new ULValuesImpl(this);
        }
        return mULValue;
    }

    public IConnectionMgr GetConnectionMgr() {
        if (mConnectionMgr == null)
            mConnectionMgr = CreateConnectionMgr();
        return mConnectionMgr;
    }

    /**
     * Requires mUserLogic to be set, and the cast assumes GetUA returns an IExecutionMgr.
     */
    public IExecutionMgr getRealExecutionMgr()
    {
        return (IExecutionMgr)mUserLogic.GetUA();
    }
    
    
    /**
     * The manager is fetched once and cached. DisableExecutionMgr swaps in a dummy.
     * EnableExecutionMgr clears the cache so the next call fetches the real manager again.
     */
    public IExecutionMgr GetExecutionMgr()
    {
        if (mExecutionMgr ==null)
        {
            mExecutionMgr = getRealExecutionMgr();
        }
        return mExecutionMgr;
    }

    public void DisableExecutionMgr() {
        mExecutionMgr = new DummyExecutionMgr(this);
    }

    public void EnableExecutionMgr() {
        mExecutionMgr = null;
    }

    /**
     * Always the dummy UI manager held by this engine.
     */
    public IUIMgr GetUIMgr()
    {
        return mDummyUIMgr;
    }

    public IDeviceMgr GetDeviceMgr()
    {
        return mDummyDeviceMgr;
    }

	/**
	 * Returns -1 for a blank name, a name with no matching header, or null items. Otherwise it
	 * returns the item count, which may be 0. Names are trimmed and compared case-insensitively,
	 * and the first matching header wins. Items are appended, so ioList is not cleared first.
	 */
	public int FillListFromUL(IListSource ioList, String inName, int inQuesIdx) {
		int retVal = -1;
		if (inName == null || inName.trim().equals(""))
			return retVal;
		ListSourceHeader Header = null;
		inName = inName.trim();
		for (ListSourceHeader ListHeader : getListSourceHeaders()) {
			if (ListHeader.getName().compareToIgnoreCase(inName) == 0) {
				Header = ListHeader;
				break;
			}
		}
		if (Header != null) {
			STGListItem[] Items = this.mUserLogic.GetListSource(Header.getID(), inQuesIdx);
			if (Items != null) {
				retVal = Items.length;
				for (STGListItem Item : Items)
					ioList.Add(Item.Text, Item.Value);
			}
		}

		return retVal;
	}

	/**
	 * Formatting is skipped for a null or empty format. If formatting fails, the raw format string
	 * is kept and the failure is logged. A failure to report the error is ignored, so the last
	 * error is always stored, even when null or empty.
	 */
	public final void SetLastError(String inErrorFmt, Object... inParams) {
		String Error = inErrorFmt;
		if (!DotNetToJavaStringHelper.isNullOrEmpty(Error)) {
			try {
				Error = String.format(Error, inParams);
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_EE014E, Utils.GetException(ex));
			}
		}

		if (!DotNetToJavaStringHelper.isNullOrEmpty(Error)) {
			try {
				ReportScriptError(Error);
			} catch (Exception ex2) {
				;
			}
		}
		mULLastError = Error;
	}

	public int GetQuestionIndexByVariableName(String inVarName) {
		int retVal = -1;
		ExecuteQuestion ques = GetQuestionByVariableName(inVarName);
		if (ques != null)
			retVal = ques.getmIdx();
		return retVal;
	}

	public final String GetLastError() {
		return mULLastError;
	}

	public IChapterInfo GetQuestionChapter(int inQuestionIdx) {
		IChapterInfo retVal = null;
		ExecuteQuestion que = GetQuestionByIdx(inQuestionIdx);
		if (que != null)
			retVal = new ULChapterWrap(que.getChapter());
		return retVal;
	}

	public IChapterInfo GetChapter(int inChapterIdx) {
		IChapterInfo retVal = null;
		ExecuteChapter chap = GetChapterByIdx(inChapterIdx);
		if (chap != null)
			retVal = new ULChapterWrap(chap);
		return retVal;
	}

	public IChapterInfo GetChapterUsingID(int inChapterID) {
		IChapterInfo retVal = null;
		ExecuteChapter chap = GetChapterByID(inChapterID);
		if (chap != null)
			retVal = new ULChapterWrap(chap);
		return retVal;
	}

	/**
	 * Always wraps mRootChapter, even before it is set.
	 */
	public IChapterInfo GetRootChapter() {
		return new ULChapterWrap(mRootChapter);
	}

	/**
	 * Sorted by ULChapterWrap's natural ordering, not by map iteration order.
	 */
	public IChapterInfo[] GetAllChapters() {
		ArrayList<ULChapterWrap> l = new ArrayList<ULChapterWrap>();
		for (ExecuteChapter chap : mEngineData.mChapterIDsToExecuteChapters.values())
			l.add(new ULChapterWrap(chap));
		Collections.sort(l);
		return l.toArray(new ULChapterWrap[0]);
	}

	public int[] GetAllQuestions() {
		ArrayList<Integer> l = new ArrayList<Integer>();
		// Entries that are not ExecuteQuestion are skipped.
		for (Object Ques : mQuestions) {
			if (Ques != null && Ques instanceof ExecuteQuestion) {
				ExecuteQuestion eq = (ExecuteQuestion) Ques;
				// Skip chapter intro pages
				if (eq.getIsChapterIntro() == false) {
					// Questionaire idx are based 1 and not 0
					l.add(eq.getmIdx() + 1);
				}
			}
		}
		return Utils.ToIntArray(l);
	}

	public boolean GetChapterVisiblity(int inChapterIdx) {
		boolean retVal = false;
		ExecuteChapter chapter = GetChapterByIdx(inChapterIdx);
		if (chapter != null)
			retVal = chapter.getVisible();
		return retVal;
	}

	public void SetChapterVisiblity(int inChapterIdx, boolean inVisible) {
		ExecuteChapter chapter = GetChapterByIdx(inChapterIdx);
		if (chapter != null)
			chapter.setVisible(inVisible);
	}


	/**
	 * Returns an empty string when no attachment has this name.
	 */
	public String GetAttachmentFileName(String inAttachmentName) {
		String retVal = "";
		int idx = getSurvey().getAttachments().FindAttachment(inAttachmentName);
		if (idx != -1)
			retVal = InnerGetAttachmentFileName(getSurvey().getAttachments().get(idx).getAttachID());
		return retVal;
	}

	/**
	 * Returns the attachment GUID
	 */
	public String GetAttachmentID(String inAttachmentName) {
		// Returns an empty string when the name is not found.
		String retVal = "";
		int idx = getSurvey().getAttachments().FindAttachment(inAttachmentName);
		if (idx != -1)
			retVal = getSurvey().getAttachments().get(idx).getAttachID().toString();
		return retVal;
	}

	/**
	 * Returns whether the attachment exists in the survey.
	 * 
	 * @param inAttachmentName
	 *            Attachment name to search in the repsoitory
	 */
	public boolean HasAttachment(String inAttachmentName) {
		return (getSurvey().getAttachments().FindAttachment(inAttachmentName) != -1) ? true : false;
	}

	/**
	 * Extension DLLs are not supported here; always returns null.
	 * 
	 * @param inAttachmentName
	 *            Name of the DLL (attachment) to access
	 */
	public IExtensionDll GetExtension(String inAttachmentName) {
		return null;
	}

	public IExtensionDll InnerGetExtensionDll(Guid inAttachmentID) {
		return null;
	}
	

	/**
	 * Defaults: no question (-1), no iteration value or type, no extra flags, no watermark, and an
	 * empty prefix.
	 */
	public boolean AttachFileToSubject(String inFilePath, boolean inCopy, String inDescription, String inName,
			boolean inLinkToQuestion, String inExtraInfo, /* out */RefObject<String> outError) {
		return AttachFileToSubject(inFilePath, inCopy, inDescription, inName, inLinkToQuestion, -1, null, null,
				inExtraInfo, eResultAttachmentFlags.None.getValue(), false, "", outError);
	}

	public boolean AttachFileToSubject(String inFilePath, boolean inCopy, String inDescription, String inName,
			boolean inLinkToQuestion, int inQuestionID, String inIterationValue, eAttachmentType inType,
			String inExtraInfo, int inExtraFlags, boolean inAddWatermark, String inPrefix,
			/* in out */RefObject<String> outError) {
		// true maps to a copy of the file and false maps to a link to it.
		return AttachFileToSubject(inFilePath, inCopy ? eAttachFileAction.Copy : eAttachFileAction.Link, inDescription,
				inName, inLinkToQuestion, inQuestionID, inIterationValue, inType, inExtraInfo, inExtraFlags,
				inAddWatermark, inPrefix, outError);
	}
}

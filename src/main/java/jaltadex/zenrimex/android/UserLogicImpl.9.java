package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eExtraLabel;
import jaltadex.zenrimex.userlogic.interfaces.ePageType;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import org.mozilla.javascript.NativeObject;

/**
 * Script-facing wrapper around mSurvey. Public methods take 1-based question, answer, topic and
 * chapter indexes and subtract one before calling mSurvey. Most text calls swallow exceptions, so
 * failures are silent and getters return "".
 */
public class UserLogicImpl extends NativeObject implements
        IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {

    IUserLogicSurveyInterface mSurvey;

    /**
     * Units for TimeDiff; only Days and Hours are used by the wrappers in this class.
     */
    enum eDiffType {
        MilliSeconds,
        Seconds,
        Minutes,
        Hours,
        Days,
        Months,
        Years
    }
    
    @Override
    public boolean AddExternalListAnswerOtherSpecify (int inQuesIdx , String inAnswerCode , String inOtherSpecify ) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inAnswerCode, inOtherSpecify, null, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter (int inQuesIdx , String inAnswerCode , String inOtherSpecify, int inIteration ) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inAnswerCode, inOtherSpecify, inIteration, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter (int inQuesIdx , String inAnswerCode , String inOtherSpecify, String inFullIteration ) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inAnswerCode, inOtherSpecify, null, inFullIteration);
    }
    
    private boolean AddExternalListAnswerOtherSpecifyInner (int inQuesIdx , String inAnswerCode , String inOtherSpecify, Integer inUserIterIdx, String inFullIteration) {
        boolean retVal = false;
        // GetIterID must run before the decrement below, because it receives the caller's 1-based
        // question index.
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        inQuesIdx--;
        eULQuestionType currQuesType = this.mSurvey.GetQuestionType(inQuesIdx);
        // Only list-source questions accept the answer. Any other type returns false without
        // touching the survey.
        if (currQuesType == eULQuestionType.eqtListSource) {
            // Starts as null and is unboxed on the next check, so GetAnswerIDByCode has to assign
            // it on every path.
            RefObject<Boolean> isOk = new RefObject<Boolean>(null);
            int AnswerID = this.mSurvey.GetAnswerIDByCode(inQuesIdx, inAnswerCode, isOk);
            if (isOk.argvalue) {
                mSurvey.AddSubjectAnswerValueDisplayOtherSpecify(inQuesIdx, AnswerID, inOtherSpecify, iterID);
                retVal = true;
            }
        }
        return retVal;
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecify(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, null, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify, int inIteration) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, inIteration, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify, String inFullIteration) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, null, inFullIteration);
    }
    
    /**
     * Unlike the code-based overload, this one does no answer-ID lookup. The value key and display
     * text go to the survey as given.
     */
    private boolean AddExternalListAnswerOtherSpecifyInner(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify, Integer inUserIterIdx, String inFullIteration) {
        boolean retVal = false;
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        inQuesIdx--;
        eULQuestionType currQuesType = this.mSurvey.GetQuestionType(inQuesIdx);
        if (currQuesType == eULQuestionType.eqtListSource) {
            mSurvey.AddSubjectAnswerValueDisplayOtherSpecify(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, iterID);
            retVal = true;
        }
        return retVal;
    }

    
    public boolean SetAnswerMatchByCoding (int inQuesIdx , int inValue ) {
        return SetAnswerMatchByCoding(inQuesIdx, inValue, true, true);
    }

    /**
     * Picks the first answer, in walk order, whose numeric code is <= inValue. With codes 10,20,30
     * and value 25, top-to-bottom selects answer 1 (10). Bottom-to-top checks 30 first, then
     * selects answer 2 (20). Indexes stay 1-based here because they go to this class's own
     * helpers.
     */
    public boolean SetAnswerMatchByCoding (int inQuesIdx , int inValue , boolean inMatchTopToBottom , boolean inDefaultToLastAnswer ) {
        boolean set = false;
        int start = inMatchTopToBottom ? 1 : GetAnswerCount(inQuesIdx);
        // The end bound is exclusive and is tested with !=, so top-to-bottom stops after the last
        // answer and bottom-to-top stops after answer 1.
        int end = inMatchTopToBottom ? (GetAnswerCount(inQuesIdx) + 1) : 0;
        // The fallback is the last index the walk would visit: the final answer going down, answer
        // 1 going up.
        int lastAnswer = inMatchTopToBottom ? GetAnswerCount(inQuesIdx) : 1;
        int delta = inMatchTopToBottom ? 1 : -1;

        for (int idx = start; idx != end; idx += delta) {
            // Answer codes must parse as integers. A NumberFormatException is not caught here.
            int curr = Integer.parseInt(this.AnswerCode(inQuesIdx, idx));
            if (inValue >= curr) {
                SetAnswer(inQuesIdx, DVar.Create(idx));
                set = true;
                break;
            }
        }
        // The true return only reports a real match. A fallback selection still returns false.
        if (!set && inDefaultToLastAnswer && lastAnswer > 0) {
            SetAnswer(inQuesIdx, DVar.Create(lastAnswer));
        }
        return set;
    }

    public void SetAnswerText(int inQuesIdx, int inTopicIdx, String inText) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.SetAnswerDisplayText(inQuesIdx, inTopicIdx, inText);
        } catch (Exception err) {
        }
    }

    public void SetAnswerTextFormat(int inQuesIdx, int inAnswerIdx,
            DVar... inValues) {
        inQuesIdx--;
        inAnswerIdx--;
        try {
            mSurvey.SetAnswerDisplayTextFormat(inQuesIdx, inAnswerIdx, inValues);
        } catch (Exception err) {
        }
    }

    public String GetAnswerOriginalText (int inQuesIdx , int inAnswerIdx) {
        return DoGetAnswerOriginalText(inQuesIdx, inAnswerIdx, null, null);
    }

    public String GetAnswerOriginalText (int inQuesIdx , int inAnswerIdx , boolean inPlainText) {
        return DoGetAnswerOriginalText(inQuesIdx, inAnswerIdx, inPlainText, null);
    }

    public String GetAnswerOriginalText (int inQuesIdx , int inAnswerIdx , boolean inPlainText , int inLanguageID) {
        return DoGetAnswerOriginalText(inQuesIdx, inAnswerIdx, inPlainText, inLanguageID);
    }

    /**
     * Omitted options reach mSurvey as null rather than as a chosen default.
     */
    private String DoGetAnswerOriginalText (int inQuesIdx , int inAnswerIdx , Boolean inPlainText , Integer inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        inAnswerIdx--;
        try {
            retVal = mSurvey.GetAnswerText(inQuesIdx, inAnswerIdx,
                    inPlainText, inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public void ResetAnswerText(int inQuesIdx) {
        inQuesIdx--;
        try {
            // -1 is passed in place of an answer index for the whole-question overload.
            mSurvey.ResetAnswerText(inQuesIdx, -1);
        } catch (Exception err) {
        }
    }

    public void ResetTopicText(int inQuesIdx) {
        inQuesIdx--;
        try {
            mSurvey.ResetTopicText(inQuesIdx, -1);
        } catch (Exception err) {
        }
    }

    public void ResetAnswerText(int inQuesIdx, int inAnswerIdx) {
        inQuesIdx--;
        inAnswerIdx--;
        try {
            mSurvey.ResetAnswerText(inQuesIdx, inAnswerIdx);
        } catch (Exception err) {
        }
    }

    public void ResetTopicText(int inQuesIdx, int inTopicIdx) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.ResetTopicText(inQuesIdx, inTopicIdx);
        } catch (Exception err) {
        }
    }

    public void AppendAnswerText (int inQuesIdx , int inAnswerIdx , String inText ) {
        inQuesIdx--;
        inAnswerIdx--;
        try {
            mSurvey.AppendAnswerText(inQuesIdx, inAnswerIdx, inText);
        } catch (Exception err) {
        }
    }

    public void SetTopicTextFormat(int inQuesIdx, int inTopicIdx,
            DVar... inValues) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.SetTopicDisplayTextFormat(inQuesIdx, inTopicIdx, inValues);
        } catch (Exception err) {
        }
    }

    public void SetTopicText(int inQuesIdx, int inTopicIdx, String inText) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.SetTopicDisplayText(inQuesIdx, inTopicIdx, inText);
        } catch (Exception err) {
        }
    }

    public String GetTopicOriginalText (int inQuesIdx , int inTopicIdx) {
        return DoGetTopicOriginalText(inQuesIdx, inTopicIdx, null, null);
    }

    public String GetTopicOriginalText (int inQuesIdx , int inTopicIdx , boolean inPlainText) {
        return DoGetTopicOriginalText(inQuesIdx, inTopicIdx, inPlainText, null);
    }

    public String GetTopicOriginalText (int inQuesIdx , int inTopicIdx , boolean inPlainText , int inLanguageID) {
       return DoGetTopicOriginalText(inQuesIdx, inTopicIdx, inPlainText, inLanguageID);
    }

    private String DoGetTopicOriginalText (int inQuesIdx , int inTopicIdx , Boolean inPlainText , Integer inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        inTopicIdx--;
        try {
            retVal = mSurvey.GetTopicText(inQuesIdx, inTopicIdx, inPlainText,
                    inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String TopicText(int inQuesIdx, int inTopicIdx) {
        String retVal = "";
        inQuesIdx--;
        inTopicIdx--;
        try {
            retVal = mSurvey.GetTopicDisplayText(inQuesIdx, inTopicIdx);
        } catch (Exception err) {
        }
        return retVal;
    }

    public void AppendTopicText(int inQuesIdx, int inTopicIdx, String inText) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            // This builds on the current display text, not the original text, and joins with a
            // single space. Repeated calls keep appending.
            String text = mSurvey.GetTopicDisplayText(inQuesIdx, inTopicIdx);
            text += (" " + inText);
            mSurvey.SetTopicDisplayText(inQuesIdx, inTopicIdx, text);
        } catch (Exception err) {
        }
    }

    public void SetAnswerVisible(int inQuesIdx, boolean inVisible) {
        mSurvey.SetAnserVisible(inQuesIdx - 1, -1, inVisible);
    }

    public void SetAnswerVisible(int inQuesIdx, int inAnswerIdx,
            boolean inVisible) {
        mSurvey.SetAnserVisible(inQuesIdx - 1, inAnswerIdx - 1, inVisible);
    }

    public void SetAnswerVisible(int inQuesIdx, boolean inShow,
            boolean inReset, Integer... inArray) {
        // The reset runs first, while inQuesIdx is still 1-based, because the two-argument
        // overload does its own decrement. It sets every answer to the opposite of inShow, and the
        // listed answers are then set to inShow.
        if (inReset) {
            SetAnswerVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            // Elements are unboxed, so a null entry in inArray throws.
            for (Integer ans : inArray) {
                mSurvey.SetAnserVisible(inQuesIdx, ans - 1, inShow);
            }
        }
    }

    /**
     * Same behavior as the Integer... overload, for callers that hold a primitive int array.
     */
    private void SetAnswerVisibleInner(int inQuesIdx, boolean inShow,
            boolean inReset, int... inArray) {
        if (inReset) {
            SetAnswerVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            for (Integer ans : inArray) {
                mSurvey.SetAnserVisible(inQuesIdx, ans - 1, inShow);
            }
        }
    }

    public void SetTopicVisible(int inQuesIdx, boolean inShow,
            boolean inReset, Integer... inArray) {
        // As with answers, the reset must precede the decrement because SetTopicVisible(int,
        // boolean) subtracts one itself.
        if (inReset) {
            SetTopicVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            for (Integer top : inArray) {
                mSurvey.SetTopicVisible(inQuesIdx, top - 1, inShow);
            }
        }
    }

    public void SetTopicVisibleInner (int inQuesIdx, boolean inShow,
            boolean inReset, int... inArray) {
        if (inReset) {
            SetTopicVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            for (Integer top : inArray) {
                mSurvey.SetTopicVisible(inQuesIdx, top - 1, inShow);
            }
        }
    }
    public void SetChapterVisible(int inChapterIdx, boolean inVisible) {
        mSurvey.SetChapterVisiblity(inChapterIdx - 1, inVisible);
    }

    public void SetPageText(ePageType inPage, String inText) {
    }

    public void SetPageTextFormat(ePageType inPage, DVar... inValues) {
    }

    public void SetQuestionScored(int inQuesIdx, boolean inIncluded) {
        mSurvey.SetQuestionIncludedInScores(inQuesIdx - 1, inIncluded);
    }

    /**
     * Location IDs are passed through unchanged. They are identifiers, not 1-based positions.
     */
    public void SetSubjectLocationID(int inLocationID,
            int inLocationStoreID) {
        mSurvey.SetSubjectLocationID(inLocationID, inLocationStoreID);
    }

    public void SetSubjectLocationID(int inLocationID) {
        // -1 is passed as the store ID when none is given.
        SetSubjectLocationID(inLocationID, -1);
    }

    public void SetText(int inQuesIdx, String inText) {
        inQuesIdx--;
        try {
            mSurvey.SetQuestionDisplayText(inQuesIdx, inText);
        } catch (Exception err) {
        }

    }

    public String GetText(int inQuesIdx) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionDisplayText(inQuesIdx);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String GetOriginalText(int inQuesIdx) {
        return DoGetOriginalText(inQuesIdx, null, null);
    }

    public String GetOriginalText(int inQuesIdx, boolean inPlainText) {
        return DoGetOriginalText(inQuesIdx, inPlainText, null);
    }

    public String GetOriginalText(int inQuesIdx, boolean inPlainText,
            int inLanguageID) {
       return DoGetOriginalText(inQuesIdx, inPlainText, inLanguageID);
    }

    private String DoGetOriginalText(int inQuesIdx, Boolean inPlainText,
            Integer inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionText(inQuesIdx, inPlainText,
                    inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String CreateQRCode(String inData, int inWidth, int inHeight) {
        return mSurvey.CreateQRCode(inData, inWidth, inHeight);
    }

    public void SetTextFormat(int inQuesIdx, DVar... inValues) {
        inQuesIdx--;
        try {
            mSurvey.SetQuestionDisplayTextFormat(inQuesIdx, inValues);
        } catch (Exception err) {
        }
    }

    public void SetExtraLabelText(int inQuesIdx, int inExtraLabel, String inText) {
        inQuesIdx--;
        try {
            // Any exception from eExtraLabel.forValue or from the survey call is swallowed,
            // leaving the label unchanged.
            mSurvey.SetQuestionExtraLabelDisplayText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), inText);
        } catch (Exception err) {
        }
    }

    public void SetExtraLabelTextFormat(int inQuesIdx, int inExtraLabel,
            DVar... inValues) {
        inQuesIdx--;
        try {
            mSurvey.SetQuestionExtraLabelDisplayTextFormat(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), inValues);
        } catch (Exception err) {
        }
    }

    public String GetExtraLabelText(int inQuesIdx, int inExtraLabel) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionExtraLabelDisplayText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel));
        } catch (Exception err) {
        }
        return retVal;
    }

    public String GetExtraLabelOriginalText(int inQuesIdx, int inExtraLabel) {
        String retVal = "";
        inQuesIdx--;
        try {
            // A null language ID is passed when the caller names no language.
            retVal = mSurvey.GetQuestionExtraLabelText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), null);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String GetExtraLabelOriginalText(int inQuesIdx, int inExtraLabel,
            int inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionExtraLabelText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public void SetTopicVisible(int inQuesIdx, boolean inVisible) {
        mSurvey.SetTopicVisible(inQuesIdx - 1, -1, inVisible);
    }

    public void SetTopicVisible(int inQuesIdx, int inTopicIdx,
            boolean inVisible) {
        mSurvey.SetTopicVisible(inQuesIdx - 1, inTopicIdx - 1, inVisible);
    }

    public void SetTopicAnswerVisible(int inQuesIdx, int inTopicIdx,
            boolean inVisible, boolean inReset, Integer... inArray) {
        // Here the decrement happens before the reset, so the reset calls mSurvey directly with
        // 0-based indexes and -1 for the answer.
        inQuesIdx--;
        inTopicIdx--;
        if (inReset) {
            this.mSurvey.SetTopicAnswerVisible(inQuesIdx, inTopicIdx, -1,
                    !inVisible);
        }
        if (inArray != null && inArray.length > 0) {
            // Each Integer is unboxed into ans, so null entries throw.
            for (int ans : inArray) {
                this.mSurvey.SetTopicAnswerVisible(inQuesIdx, inTopicIdx,
                        ans - 1, inVisible);
            }
        }

    }

    public void SetTopicAnswerVisible(int inQuesIdx, int inTopicIdx,
            int inAnswerIdx, boolean inVisible) {
        this.mSurvey.SetTopicAnswerVisible(inQuesIdx - 1, inTopicIdx - 1,
                inAnswerIdx - 1, inVisible);
    }

    public boolean IsTopicAnswerVisible(int inQuesIdx, int inTopicIdx,
            int inAnswerIdx) {
        return this.mSurvey.IsTopicAnswerVisible(inQuesIdx - 1, inTopicIdx - 1, inAnswerIdx - 1);
    }

    public void Sleep(int inMilliSeconds) {
    }

    public void SortAnswers(int inQuesIdx) {
        mSurvey.SortAnswers(inQuesIdx - 1, false);
    }

    public void SortAnswers(int inQuesIdx, boolean inDesc) {
        mSurvey.SortAnswers(inQuesIdx - 1, inDesc);
    }

    public void SortTopics(int inQuesIdx) {
        mSurvey.SortTopics(inQuesIdx - 1, false);
    }

    public void SortTopics(int inQuesIdx, boolean inDesc) {
        mSurvey.SortTopics(inQuesIdx - 1, inDesc);
    }

    @Override
    public DVar StoreFunc(int inStoreID, int inFuncCode, DVar... inParams) {
        return null;
    }

    @Override
    public DVar SubjectProp(String inPropName) {
        // Never returns null. A missing survey, a missing subject row or a failed lookup all
        // produce the empty DVar from DVar.Create().
        DVar retVal = null;
        if (this.mSurvey != null) {
            try {
                DataRow row = this.mSurvey.GetSubjectRow();
                if (row != null) {
                    retVal = DVar.Create(row.ginItem(inPropName));
                }
            } catch (Exception err) {
            }
        }
        if (retVal == null) {
            retVal = DVar.Create();
        }
        return retVal;
    }

    @Override
    public boolean SubjectPropEquals(String inPropName, Object inValue) {
        boolean retVal = false;
        return retVal;
    }

    public double TimeDiffDays(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Days);
    }

    public double TimeDiffHours(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Hours);
    }
}

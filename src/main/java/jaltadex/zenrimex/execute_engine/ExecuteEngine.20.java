package jaltadex.zenrimex.execute_engine;

import android.location.Location;
import jaltadex.zenrimex.android.LCID;
import jaltadex.zenrimex.android.UserLogicImpl;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.OnAnswerChangedParams;
import jaltadex.zenrimex.userlogic.interfaces.OnPreparePageParams;
import jaltadex.zenrimex.userlogic.interfaces.RenderGridParams;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base engine that runs a survey. It routes user-logic callbacks, tracks per-page OnPreparePage
 * state and net-duration counters, and formats values by culture.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

    private ExecuteChapter mCurrentIterationExecuteChapter = null;

    /**
     * Errors are swallowed so that location logging never interrupts the survey. Nothing is logged
     * when mInfo is null.
     */
    public void AddLocationLog(LocationLogEntry.eLocationLogAction inAction, String inComment, Location inLocation) {
        try {
            if (mInfo != null) {
                // The location goes through GDPRHandleLocation before the log line is written, so
                // keep this call first.
                GDPRHandleLocation(inLocation, false);
                mInfo.AddLocationLogLine(inAction, inComment, inLocation);
            }
        } catch (Exception e) {
        }
    }

    public void SetLocationLogAppSettings() {
        try {
            if (mInfo != null) {
                // A survey can run without a surveyor, and in that case the user id is passed as
                // null.
                mInfo.SetLocationLogAppSettings(mSurvey.mOrganizationID, mSurvey.getID(), mSurveyor != null ? mSurveyor.mUserID : null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the questions on the current page are finished, not every question in the survey.
     */
    public void FinishSurvey() {
        try {
            // loop all quesions, and finish each ...
            if (getCurrPage() != null) {
                for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
                    ques.FinishQuestion();
                }
            }
        } catch (Exception e) {
        }
    }

    private ScheduledExecutorService mClientDurationTimer = null;

    public void StartClientDurationTimer() {
        // ticks once per second
        mClientDurationTimer = Executors.newSingleThreadScheduledExecutor();
        // No initial delay, so the first tick runs immediately after scheduling.
        mClientDurationTimer.scheduleAtFixedRate(GetClientDurationTask(), 0L, 1L, TimeUnit.SECONDS);
        // The parent survey's timer is started as well, so both clocks run together.
        if (GetParentSurvey() != null)
            GetParentSurvey().StartClientDurationTimer();
    }

    public void StopClientDurationTimer() {
        if (mClientDurationTimer != null) {
            // shutdown() cancels further ticks but lets a running tick finish. Nulling the field
            // makes a second stop call a no-op.
            mClientDurationTimer.shutdown();
            mClientDurationTimer = null;
        }
        if (GetParentSurvey() != null)
            GetParentSurvey().StopClientDurationTimer();
    }

    @Override
    public void ClearWasAnsweredAllIterations(int inQuesIdx) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            DoEmulatorMessage(ques, "ClearWasAnsweredAllIterations");
            ques.ClearWasAnsweredAllIterations();
        }
    }

    @Override
    public void ClearAnswerAllIterations(int inQuesIdx) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            DoEmulatorMessage(ques, "ClearAnswerAllIterations");
            ques.ClearAnswerAllIterations();
        }
    }


    //region User Logic

    public void OnRenderGridInit(int inChapterIndex, RenderGridParams ioParams) {
        if (mUserLogic != null) {
            mUserLogic.OnRenderGridInit(inChapterIndex, ioParams);
        }
    }

    /**
     * Without user logic, silent recording defaults to running.
     */
    public boolean OnSilentRecordingShouldRun(boolean inIsRecordingQuestion, int inIndex) {
        boolean retVal = true;
        if (mUserLogic != null) {
            retVal = mUserLogic.OnSilentRecordingShouldRun(inIsRecordingQuestion, inIndex, GetCurrentIterationIdxUser());
            DoEmulatorMessage(String.format("OnSilentRecordingShouldRun called, IsQuestion[%1$s], Index[%2$s], IterationIdx[%3$s], Result[%4$s]", inIsRecordingQuestion, inIndex, GetCurrentIterationIdxUser(), retVal));
        }
        return retVal;
    }

    public void OnNFCTagRead(String[] inRecords) {
        if (mUserLogic != null) {
            mUserLogic.OnNFCTagRead(inRecords);
            DoEmulatorMessage(String.format("OnNFCTagRead called"));
        }
    }

    public void OnNetworkStateChanged(String inNetworkName, boolean inInternetReachable) {
        if (mUserLogic != null) {
            mUserLogic.OnNetworkStateChanged(inNetworkName, inInternetReachable);
        }
    }

    public boolean OnMultiTopicDynamicContentRefresh(int inQuesIndex, DVar[] ioTopicValues) {
        boolean retVal = false;
        if (mUserLogic != null) {
            try {
                // The values are captured before the call because the user logic may change
                // ioTopicValues in place. The emulator message then shows both versions.
                String preVal = UserLogicImpl.JoinDVarForDisplay(ioTopicValues);
                retVal = mUserLogic.OnMultiTopicDynamicContentRefresh(inQuesIndex, ioTopicValues);
                // The before/after message is only written when the user logic reports a change.
                if (retVal) {
                    ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
                    DoEmulatorMessage(ques, String.format("OnMultiTopicDynamicContentRefresh called: Before[%1$s]  After[%2$s]", preVal, UserLogicImpl.JoinDVarForDisplay(ioTopicValues)));
                }
            } catch (Exception e) {

            }
        }
        return retVal;
    }

    /**
     * mPageParams belongs to the page whose array index is stored in mPageParamsIndex. A mismatch
     * means the params are stale.
     */
    protected OnPreparePageParams mPageParams;
    protected int mPageParamsIndex;

    /**
     * Returns true (visible) unless OnPreparePage params exist for this same page and mark the
     * question hidden. Exceptions also yield visible.
     */
    public boolean IsQuestionDynamicRefreshVisible(ExecuteQuestion inQues) {
        boolean retVal = true;
        try {
            if (getCurrPage() != null && getCurrPage().getSupportsDynamicRefresh() && mPageParams != null && mPageParamsIndex == mCurrPageArrayIndex) {
                // OnPreparePage still alive ...
                OnPreparePageParams.PageQuestion ques = mPageParams.GetQuestionIter(inQues.getmIdx() + 1, inQues.getIterationIdxUser());
                // Chapter intros and silent questions are never added to the params, so they come
                // back null here and stay visible.
                if (ques != null && !ques.getVisible())
                    return false;
                return true;
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public void OnPreparePage() {
        if (mUserLogic != null) {
            if (getCurrPage() != null && getCurrPage().getSupportsDynamicRefresh()) {
                try {
                    // Params are built only once per page. Later calls reuse them, so visibility
                    // set by earlier user-logic calls carries over to the next call.
                    if (mPageParams == null || mPageParamsIndex != mCurrPageArrayIndex) {
                        // first time call for this page
                        ArrayList<MyPageQuestion> questions = new ArrayList<MyPageQuestion>();
                        for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
                            // Chapter intros and silent questions are not exposed to
                            // OnPreparePage.
                            if (!ques.getIsChapterIntro() && !ques.getIsSilent()) {
                                questions.add(new MyPageQuestion(ques));
                            }
                        }
                        mPageParams = new OnPreparePageParams(questions.toArray(new MyPageQuestion[questions.size()]));
                        mPageParamsIndex = mCurrPageArrayIndex;
                    }
                    // call api
                    mUserLogic.OnPreparePage(mPageParams);

                    boolean allVisible = true;
                    for (OnPreparePageParams.PageQuestion ques : mPageParams.getQuestions()) {
                        if (!ques.getVisible()) {
                            allVisible = false;
                            // Page numbers in emulator messages are 1-based.
                            DoEmulatorMessage(String.format("Page[%1$s]: OnPreparePage, NOT visible %2$s", mCurrPageArrayIndex + 1, ((MyPageQuestion) ques).mQuestion.GetEMUName()));
                        }
                    }
                    if (allVisible) {
                        DoEmulatorMessage(String.format("Page[%1$s]: OnPreparePage, All visible", mCurrPageArrayIndex + 1));
                    }
                } catch (Exception e) {

                }
            } else {
                // reset page params , just in case ...
                mPageParams = null;
            }

        }
    }

    public void OnAnswerChanged(int inChapterID, int inIterationID, int inQuesID, int inQuesIndex) {
        // only supported once OnPreparePage was called
        if (mUserLogic != null && mPageParams != null) {
            try {
                OnAnswerChangedParams ioParams = new OnAnswerChangedParams();
                // Both flags start false, so user logic must set one to act. AutoAdvance wins when
                // both are set.
                ioParams.AutoAdvance = false;
                ioParams.ReRenderPage = false;
                // The user logic receives the question index, but a re-render is requested by
                // question ID.
                mUserLogic.CallOnAnswerChanged(inChapterID, inIterationID, inQuesIndex, ioParams);
                if (ioParams.AutoAdvance) {
                    DoEmulatorMessage(String.format("Page[%1$s]: OnAnswerChanged AutoAdvance requested", mCurrPageArrayIndex + 1));
                    OnRequestAdvance();
                } else if (ioParams.ReRenderPage) {
                    DoEmulatorMessage(String.format("Page[%1$s]: OnPreparePage, ReRenderPage requested", mCurrPageArrayIndex + 1));
                    OnRequestRenderPage(inQuesID);
                }
            } catch (Exception e) {
            }
        }
    }

    public void OnQuestionsQCCalculated(QCUtils.QCCounters inCounters) {
        if (mUserLogic != null) {
            try {
                mUserLogic.OnQuestionsQCCalculated(inCounters);
                DoEmulatorMessage(String.format("OnQuestionsQCCalculated called"));
            } catch (Exception e) {
            }
        }
    }

    public void OnSurveyQCFlagChanged(QCUtils.QCSurveyFlags inFlags) {
        if (mUserLogic != null) {
            try {
                mUserLogic.OnSurveyQCFlagChanged(inFlags);
                DoEmulatorMessage(String.format("OnSurveyQCFlagChanged called"));
            } catch (Exception e) {
            }

        }
    }

    public void OnSMSMessageResult(boolean inSuccess, String inPhoneNumber, String inError) {
        if (mUserLogic != null) {
            try {
                mUserLogic.OnSMSMessageResult(inSuccess, inPhoneNumber, inError);
                DoEmulatorMessage(String.format("OnSMSMessageResult called"));
            } catch (Exception e) {
            }

        }
    }

    /**
     * Page question handed to OnPreparePage user logic, exposing 1-based indexes.
     */
    public static class MyPageQuestion extends OnPreparePageParams.PageQuestion {
        ExecuteQuestion mQuestion;
        private int mIterationIndex;

        public MyPageQuestion(ExecuteQuestion inQues) {
            mQuestion = inQues;
            // The iteration index is fixed when the params are built for the page.
            mIterationIndex = inQues.getIterationIdxUser();

        }

        @Override
        public int getIndex() {
            return mQuestion.getmIdx() + 1;
        }

        @Override
        public int getIterationIndex() {
            return mIterationIndex;
        }

        @Override
        public boolean getEntered() {
            // "Entered" is reported from the question's rules visibility.
            return mQuestion.getRulesVisible();
        }
    }

    @Override
    public boolean ReRandomizeIterations(int inChapterIdx) {
        boolean retVal = false;

        ExecuteChapter chap = GetChapterByIdx(inChapterIdx);
        if (chap != null) {

            // Re-randomizing is refused while the current iteration lies inside the requested
            // chapter. The iterations the respondent is currently in are left untouched.
            if (getCurrentIteration() != null && (chap.getLogicChapter().IsAncestor(getCurrentIteration().getLogicChapter()))) {

                if (chap.getLogicChapter().IsAncestor(getCurrentIteration().getLogicChapter())) {
                    // Current chapter is child of requested chapter ...
                    DoEmulatorMessage(String.format("ReRandomizeIterations ignored since requested chapter is a parent of the current chapter. Current Chapter ID[%1$s], Index[%2$s]", getCurrentIteration().getID(), mCurrentIterationExecuteChapter.getLogicChapter().getIdx()));
                }
            } else {
                DoEmulatorMessage(String.format("ReRandomizeIterations called for chapter ID[%1$s], Index[%2$s]", chap.getID(), inChapterIdx));
                // Existing iterations are cleared only when the new random order was actually set.
                retVal = mInfo.SetIterationRandom(chap.getID(), null);
                if (retVal) {
                    chap.ClearChapterIterations();

                    // only the first page starting with this chapter is cleared
                    for (ExecutePage page : mPages) {
                        if (page.StartingIterationChapter == chap) {
                            page.ClearSuperGridQuestions();
                            break;
                        }
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public IVariables GetPropertySurvey() {
        return mInfo.getExecuteProperties().GetPropertySurvey();
    }

    @Override
    public IVariables GetPropertyQuestion(int inQuesIdx, String inIterationValue) {
        return mInfo.getExecuteProperties().GetPropertyQuestion(inQuesIdx, inIterationValue);
    }

    @Override
    public IVariables GetPropertyAnswer(int inQuesIdx, int inAnswerIdx, String inIterationValue) {
        return mInfo.getExecuteProperties().GetPropertyAnswer(inQuesIdx, inAnswerIdx, inIterationValue);
    }

    @Override
    public IVariables GetPropertyTopic(int inQuesIdx, int inTopicIndex, String inIterationValue) {
        return mInfo.getExecuteProperties().GetPropertyTopic(inQuesIdx, inTopicIndex, inIterationValue);
    }

    //endregion

    //region member
    protected ExecuteData mInfo;

    /**
     * Navigation visibility comes from the execution provider.
     */
    public boolean getHideBack() {
        return mSurveyExecutionProvider.getHideBack();
    }

    public boolean getHideStart() {
        return mSurveyExecutionProvider.getHideBack();
    }

    public boolean getHideEnd() {
        return mSurveyExecutionProvider.getHideEnd();
    }

    public boolean getHideForward() {
        return mSurveyExecutionProvider.getHideForward();
    }

    public boolean getMMDDebugRun() {
        return mMDDDebugRun;
    }

    public void setMMDDebugRun(boolean value) {
        mMDDDebugRun = value;
    }

    protected Survey mSurvey = null;
    /**
     * mQuestions and mQuestionsDict hold the same questions, so ClearmQuestions empties both
     * together.
     */
    protected ArrayList mQuestions = new ArrayList();
    protected HashMap<Integer, ExecuteQuestion> mQuestionsDict = new HashMap<Integer, ExecuteQuestion>();

    protected Surveyor mSurveyor = null;
    private IUserLogic mUserLogic = null;
    /**
     * A culture of -1 or 0 means none is set. The matching Locale is resolved lazily and cached on
     * first use.
     */
    private int mFormattingCulture = -1;
    private int mFormattingResponseCulture = -1;
    private Locale mFormattingCultureLocale = null;
    private Locale mFormattingResponseCultureLocale = null;

    private int mRunningDuration = 0;
    protected ArrayList<ExecutePage> mPages = new ArrayList<ExecutePage>();
    /**
     * -1 means no page is current.
     */
    private int mCurrPageArrayIndex = -1;

    //endregion

    protected void ClearmQuestions() {
        mQuestions.clear();
        mQuestionsDict.clear();
    }


    public String FormatDVar(DVar inValue) {
        // The locale is looked up once and cached. Only date/time values use it, and every other
        // type uses the default string form.
        if (mFormattingCultureLocale == null && mFormattingCulture > 0)
            mFormattingCultureLocale = LCID.GetLocale(mFormattingCulture);
        if (mFormattingCultureLocale != null && inValue.getType() == DVar.eVT.DaTi) {
            return inValue.ToString(mFormattingCultureLocale);
        } else {
            return inValue.ToString();
        }
    }

    @Override
    public String FormatResponse(DVar inValue) {
        if (mFormattingResponseCultureLocale == null && mFormattingResponseCulture > 0)
            mFormattingResponseCultureLocale = LCID.GetLocale(mFormattingResponseCulture);
        if (mFormattingResponseCultureLocale != null && inValue.getType() == DVar.eVT.DaTi) {
            return inValue.ToString(mFormattingResponseCultureLocale);
        } else {
            return inValue.toString();
        }
    }

    public Date ParseDateTime(String inValue) {
        Date retVal;
        if (mFormattingResponseCultureLocale == null && mFormattingResponseCulture > 0)
            mFormattingResponseCultureLocale = LCID.GetLocale(mFormattingResponseCulture);
        if (mFormattingResponseCultureLocale != null) {
            try {
                // A colon is taken as a sign that a time is present. It then parses as short date
                // plus medium time, otherwise as date only.
                if (inValue.lastIndexOf(':') != -1)
                    retVal = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, mFormattingResponseCultureLocale).parse(inValue);
                else
                    retVal = SimpleDateFormat.getDateInstance(DateFormat.SHORT, mFormattingResponseCultureLocale).parse(inValue);
            } catch (Exception e) {
                // If the culture-specific parse fails, XMLConvert.MultiParse is used instead, as
                // it is when no response culture is set.
                retVal = XMLConvert.MultiParse(inValue);
            }
        } else {
            retVal = XMLConvert.MultiParse(inValue);
        }
        return retVal;

    }

    //region Engine

    @Override
    public int getNetDuration() {
        // Returns -1 when there is no current subject.
        if (getCurrentSubject() != null) {
            return getCurrentSubject().getClientDuration();
        } else {
            return -1;
        }
    }

    /**
     * Each key holds a start mark and an accumulated total. A start of -1 means the measurement is
     * paused.
     */
    @Override
    public void NetDurationMeasureStart(String inKey) {
        if (mInfo != null && getCurrentSubject() != null) {
            // The first start for a key creates it with a total of 0.
            if (!mInfo.HasUserLogicDuration(inKey)) {
                mInfo.setUserlogicDurationStart(inKey, mRunningDuration);
                mInfo.setUserlogicDurationTotal(inKey, 0);
            } else {
                // Starting an already running key keeps its original start mark. Only a paused key
                // is restarted.
                if (mInfo.getUserlogicDurationStart(inKey) == -1) {
                    mInfo.setUserlogicDurationStart(inKey, mRunningDuration);
                }
            }

        }
    }

    /**
     * Returns -1 when there is no subject or the key is unknown.
     */
    @Override
    public int NetDurationMeasureStop(String inKey) {
        int retVal = -1;
        if (mInfo != null && getCurrentSubject() != null && mInfo.HasUserLogicDuration(inKey)) {
            // Stopping an already paused key returns the stored total and changes nothing.
            if (mInfo.getUserlogicDurationStart(inKey) == -1) {
                // do nothing and retVal will return back the existing value ...
                retVal = mInfo.getUserlogicDurationTotal(inKey);

            } else {
                // Adds the running span to the earlier total. Example: start at 10 and stop at 25
                // gives 15. Restart at 40 and stop at 50, and the result is 50 - 40 + 15 = 25.
                retVal = mRunningDuration - mInfo.getUserlogicDurationStart(inKey) + mInfo.getUserlogicDurationTotal(inKey);
                // Set total and start ...
                mInfo.setUserlogicDurationStart(inKey, -1);
                mInfo.setUserlogicDurationTotal(inKey, retVal);
            }
        }
        return retVal;
    }

    /**
     * Same arithmetic as NetDurationMeasureStop, but it leaves the key's state unchanged.
     */
    @Override
    public int NetDurationMeasureValue(String inKey) {
        int retVal = -1;
        if (mInfo != null && getCurrentSubject() != null && mInfo.HasUserLogicDuration(inKey)) {
            if (mInfo.getUserlogicDurationStart(inKey) == -1) {
                retVal = mInfo.getUserlogicDurationTotal(inKey);
            } else {
                retVal = mRunningDuration - mInfo.getUserlogicDurationStart(inKey) + mInfo.getUserlogicDurationTotal(inKey);
            }
        }
        return retVal;
    }

    @Override
    public void NetDurationMeasureClear(String inKey) {
        if (mInfo != null) {
            if (mInfo.HasUserLogicDuration(inKey)) {
                // The current value is read before clearing, because afterwards the key no longer
                // exists.
                String mesg = String.format("Clearing UserLogic Duration Key[%1$s], Value[%2$s]", inKey, NetDurationMeasureValue(inKey));
                DoEmulatorMessage(mesg);
            }
            // Clear is called even when the key is absent.
            mInfo.ClearUserlogicDuration(inKey);
        }
    }

    @Override
    public DVar GetQuestionTimestamp(int inQuesIndex, String inIterID) {
        // An unknown question index yields an empty DVar.
        DVar retVal = DVar.Create();
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIterID, true);
            retVal = DVar.Create(sa.getTimeStamp());
        }
        return retVal;
    }

    @Override
    public int GetQuestionVisitCount(int inQuesIndex, String inIterID) {
        // -1 signals an unknown question index, here and in GetQuestionDuration.
        int retVal = -1;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIterID, true);
            retVal = sa.getVisits();
        }
        return retVal;
    }

    @Override
    public int GetQuestionDuration(int inQuesIndex, String inIterID) {
        int retVal = -1;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIterID, true);
            retVal = sa.getDuration();
        }
        return retVal;
    }

    //endregion
    //region Text/Style api

    // region Style

    @Override
    public void ResetAnswerTextProps(int inQuesIndex, int inAnswerIndex) {
        // Style calls for an unknown question index are silently ignored, here and in every style
        // setter below.
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.ResetAnswerTextProps(inAnswerIndex);
        }
    }

    @Override
    public void ResetTopicTextProps(int inQuesIndex, int inTopicIndex) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.ResetTopicTextProps(inTopicIndex);
        }
    }

    @Override
    public void SetAnswerColor(int inQuesIndex, int inAnswerIndex, int inColor) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetAnswerColor(inAnswerIndex, inColor);
        }
    }

    @Override
    public void SetAnswerBold(int inQuesIndex, int inAnswerIndex, boolean inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetAnswerBold(inAnswerIndex, inValue);
        }
    }

    @Override
    public void SetAnswerUnderline(int inQuesIndex, int inAnswerIndex, boolean inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetAnswerUnderline(inAnswerIndex, inValue);
        }
    }

    @Override
    public void SetAnswerItalic(int inQuesIndex, int inAnswerIndex, boolean inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetAnswerItalic(inAnswerIndex, inValue);
        }
    }

    @Override
    public void SetTopicColor(int inQuesIndex, int inTopicIndex, int inColor) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetTopicColor(inTopicIndex, inColor);
        }
    }

    @Override
    public void SetTopicBold(int inQuesIndex, int inTopicIndex, boolean inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetTopicBold(inTopicIndex, inValue);
        }
    }

    @Override
    public void SetTopicUnderline(int inQuesIndex, int inTopicIndex, boolean inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetTopicUnderline(inTopicIndex, inValue);
        }
    }

    @Override
    public void SetTopicItalic(int inQuesIndex, int inTopicIndex, boolean inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
        if (ques != null) {
            ques.SetTopicItalic(inTopicIndex, inValue);
        }
    }

    //endregion
    //endregion

    private ISurveyExecutionProvider mSurveyExecutionProvider;

    boolean mMDDDebugRun = false;
}

package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectFinishedBy;
import jaltadex.zenrimex.userlogic.interfaces.IDestinationOptions;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eJumpQuestionResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {
    protected ExecuteChapter mLastCheckedChapter = null;
    protected Subject mCurrSubject = null;
    protected Survey mSurvey = null;
    protected ArrayList mQuestions = new ArrayList();
    protected HashMap<Integer, ExecuteQuestion> mQuestionsDict = new HashMap<Integer, ExecuteQuestion>();
    private IUserLogic mUserLogic = null;
    protected int mDisplayQuesCount = 0;
    private int mCurrArrayIndex = 0;
    protected boolean mEditMode = false; // IsEdit
    protected boolean mUseRules = true;
    protected HashMap<Integer, Integer> mChapterIntros = new HashMap<Integer, Integer>(); // ChapterID -> quesIndex
    protected HashMap<Integer, ExecuteQuestion> mChapterClosers = new HashMap<Integer, jaltadex.zenrimex.execute_engine.ExecuteQuestion>();
    protected boolean mFlagRaised = false;
    private int mCurrPageArrayIndex = -1;

    public final ExecuteQuestion getFirstQuesInSurvey() {
        ExecuteQuestion retVal = null;
        try {
            // Returns null for a survey with no questions.
            retVal = mQuestions.size() > 0 ? (ExecuteQuestion) mQuestions.get(0) : null;
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_EE027E, new Object[]{Utils.GetException(ex)});
        }
        return retVal;
    }

    /**
     * Gets the RTL property from the survey.
     */
    public final boolean getRTL() {
        return mSurvey.getIsRTL();
    }

    /**
     * Gets the total number of ExecuteQuestions in this instance.
     */
    public final int getQuestionsCount() {
        return mQuestions.size();
    }

    /**
     * Gets the total number of ExecuteQuestions that are visible in this instance.
     */
    public final int getDisplayQuesCount() {
        return mDisplayQuesCount;
    }

    public final void SetCurrPage(int inQuesIdx) {
        // The page index is derived from the question index, so the question must belong to a
        // page.
        mCurrPageArrayIndex = GetPageIdx(inQuesIdx);
    }

    /**
     * Runs the user logic init script for the survey
     */
    public final void RunSurveyInitScript(boolean inWithQuestions) {
        try {
            if (mUserLogic != null) {
                mUserLogic.StartSurvey(); // Survey init script
            }
        }
        catch (Exception ex) {
            Logger.LogError(R.string.ERROR_EE028E, new Object[]{Utils.GetException(ex)});
        }

        if (mShouldRunStartScripts && inWithQuestions) {
            // When the survey runs all start scripts, forgetting the last chapter makes the next
            // StartChapter behave as if no chapter was visited before.
            mLastCheckedChapter = mSurvey.getRunAllStartScripts() ? null : mLastCheckedChapter;

            // Page numbers in emulator messages are 1-based, so an unset page index of -1 shows as
            // page 0.
            DoEmulatorMessage(String.format("Page[%1$s]: Before Showing", mCurrPageArrayIndex + 1));

            CheckPageEntranceRule();
            RunStartScripts();

            DoEmulatorMessage(String.format("Page[%1$s]: Shown, Iteration[%2$s]", mCurrPageArrayIndex + 1,
                    this.GetCurrentIterationValue()));

            // Start scripts run once per request; the flag must be set again before this block
            // repeats.
            mShouldRunStartScripts = false;
        }
    }

    public void RunSurveyStartScript() {
    }

    /**
     * Re-runs the survey init script without running the start scripts.
     */
    private final void RunRestart() {
        // Passing false skips the start scripts and page entrance rule, and runs only the survey
        // init script.
        RunSurveyInitScript(false);
    }

    /**
     * Gets the current subject for this instance.
     */
    public final Subject getCurrentSubject() {
        return mCurrSubject;
    }

    private int mFormattingCulture = -1;

    /**
     * Gets or sets the formatting culture to use.
     */
    public int getFormattingCulture() {
        return mFormattingCulture;
    }

    public void setFormattingCulture(int inValue) {
        // Clearing the cached locale forces it to be derived again from the new culture value.
        mFormattingCulture = inValue;
        mFormattingCultureLocale = null;
    }

    private int mFormattingResponseCulture = -1;

    /**
     * Gets or sets the formatting culture to use for responses.
     */
    public int getFormattingResponseCulture() {
        return mFormattingResponseCulture;
    }

    public void setFormattingResponseCulture(int inValue) {
        mFormattingResponseCulture = inValue;
        mFormattingResponseCultureLocale = null;
    }

    private Locale mFormattingCultureLocale = null;
    private Locale mFormattingResponseCultureLocale = null;

    /**
     * Sets the current subject for this instance.<br/>
     * If the subject contains answers - initializes the engine from it.
     */
    public boolean setCurrentSubject(Subject value) {
        boolean retVal = false;
        // The flag is cleared even when a null subject is passed.
        mFlagRaised = false;
        if (value != null) {
            mCurrSubject = value;

            // -1 means no current question or page. Together with the cleared iteration and
            // chapter, navigation restarts from scratch for the new subject.
            mCurrArrayIndex = -1;
            clearCurrentIteration();
            mCurrPageArrayIndex = -1;
            mLastCheckedChapter = null;

            // Only a subject that already has answers re-initializes the engine. An empty subject
            // is kept but returns false.
            if (mCurrSubject.getSubjectAnswers().getCount() > 0) {
                DoInitByCurrSubject();
                retVal = true;
                Logger.AddDebugTrace("EE::setCurrentSubject success");
            } else {
                Logger.AddDebugTrace("EE::setCurrentSubject subject had no answers");
            }
        } else {
            Logger.AddDebugTrace("EE::setCurrentSubject with null");
        }
        return retVal;
    }

    /**
     * Gets whether this instance is in edit mode.
     */
    public final boolean getEditMode() {
        return mEditMode;
    }

    /**
     * Gets or sets whether to apply rules or not.
     */
    public final boolean getUseRules() {
        return mUseRules;
    }

    public final void setUseRules(boolean value) {
        mUseRules = value;
    }

    /**
     * Returns true if a chapter was filled till the end - (chapter closer question has an answer).
     * Return true in case there's no chapter closer question.
     */
    public final boolean ChapterWasFilled(int inChapterID) {
        // A chapter with no registered closer question counts as filled.
        boolean retVal = true;
        ExecuteQuestion closerQues = mChapterClosers.get(inChapterID);
        if (closerQues != null && closerQues != null) {
            retVal = closerQues.getWasFilled();
        }
        return retVal;
    }

    /**
     * Gets the ExecuteQuestion by its question index.
     */
    public final ExecuteQuestion GetQuestionByIdx(int inIdx) {
        return GetQuestionByIdx(inIdx, true);
    }

    /**
     * Linear scan by question index; the first match is returned.
     */
    public final ExecuteQuestion GetQuestionByIdx(int inIdx, boolean inGetIterationExecuteQuestion) {
        ExecuteQuestion retVal = null;
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions) {
            if (ques.getmIdx() == inIdx) {
                retVal = ques;

                // Inside a super-grid chapter that is the current iteration chapter, this returns
                // the question copy for the current iteration instead of the base question.
                if (inGetIterationExecuteQuestion) {
                    if (ques.getLogicChapter().getSuperGrid()
                            && ques.getLogicChapter().getID() == getCurrentIterationExecuteChapterID()) {
                        retVal = ques.GetIterationExecuteQuestion(getCurrentIterationExecuteChapterIterationValue());
                    }
                }
                break;
            }
        }
        return retVal;
    }

    /**
     * Gets the execute question referred to by the specified variable name.
     */
    public final ExecuteQuestion GetQuestionByVariableName(String inVarName) {
        ExecuteQuestion retVal = null;
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions) {
            // Matching ignores case and the first match wins. inVarName must not be null.
            if (inVarName.compareToIgnoreCase(ques.getVarName()) == 0) {
                retVal = ques;
                break;
            }
        }
        return retVal;
    }

    public final ExecuteQuestion GetQuestionByID(int inQuesID) {
        ExecuteQuestion retVal = null;
        try {
            retVal = mQuestionsDict.get(inQuesID);
        }
        catch (Exception ex) {
        }

        // On a dictionary miss, a linear scan by logic question ID is used and the hit is cached
        // in the dictionary for later lookups.
        if (retVal == null) {
            for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions) {
                if (ques.getLogicQuestion().getID() == inQuesID) {
                    retVal = ques;
                    if (mQuestionsDict != null) {
                        try {
                            // in case it was not in the original list, add it.
                            mQuestionsDict.put(ques.getID(), ques);
                        }
                        catch (Exception ex) {
                        }
                    }
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Gets the array index of a question given it's question index
     */
    public final int GetArrayIndex(int inQuesIdx) {
        int retVal = -1;

        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions) {
            // The counter advances before the match test, so a match at position 0 returns 0. With
            // no match the result is the last array index (size - 1), and an empty list gives -1.
            retVal++;
            if (ques.getmIdx() == inQuesIdx) {
                break;
            }
        }

        return retVal;
    }

    private boolean mIgnoreEntranceRules = false;

    public boolean getIgnoreEntranceRules() {
        return mIgnoreEntranceRules;
    }

    public void setIgnoreEntranceRules(boolean inValue) {
        mIgnoreEntranceRules = inValue;
    }

    /**
     * Validates a question and returns true if the answer is valid and false otherwise.<br/>
     * The question's error message is updated with the validation text.
     */
    protected boolean ValidateQuestion(ExecuteQuestion inQues, IdxChangeEventArgs e) {
        boolean validated = true;
        // Reset the validation text
        e.setReason("");

        if (mUserLogic != null) {
            RefObject<Integer> msgID = new RefObject<Integer>(0);
            RefObject<String> reason = new RefObject<String>("");
            if (inQues.getLogicQuestion().getChapter().getSuperGrid()) {
                // Super-grid questions are validated in the iteration they belong to. The engine's
                // current iteration is switched to the last iteration ID in the question's preset
                // value and then restored.
                int rollBackIter = this.getCurrentIterationExecuteChapterIteration();
                this.SetCurrentIteration(Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(inQues.getPreSetIterationValue()));
                validated = mUserLogic.ValidateQuestion(inQues.getmIdx(), msgID, reason);
                // This restores the caller's iteration so later navigation continues where it was.
                this.SetCurrentIteration(rollBackIter);
            } else {
                validated = mUserLogic.ValidateQuestion(inQues.getmIdx(), msgID, reason);
            }

            // A translated validation text is fetched only when the user logic reported a positive
            // message ID. Otherwise its raw reason is used.
            if (!validated && msgID.argvalue > 0) {
                // Fetch the translated validation text
                reason.argvalue = mSurvey.GetTranslatedValidationText(inQues.getLogicQuestion().getID(), reason.argvalue,
                        msgID.argvalue);
                e.setReason(reason.argvalue);
            } else {
                e.setReason(reason.argvalue);
            }
        }

        // A null message clears any earlier error on the question.
        inQues.UpdateErrorMsg(validated ? null : e.getReason());
        return validated;
    }

    /**
     * participates in handling jump-rules (called by derived engines)
     */
    @SuppressWarnings("boxing")
    protected final int GetJumpInfo(Question inQues, StringBuilder inSbLog, int inCurrPage,
            RefObject<Integer> outFilteredOut) {
        int retVal = -1;
        int idx = -1;
        outFilteredOut.argvalue = -1;
        // Jumps apply only with rules enabled and user logic loaded. Questions in super-grid
        // chapters never jump, and the result stays -1.
        if (mUseRules && mUserLogic != null) {
            if (!inQues.getChapter().getSuperGrid()) {
                RefObject<Integer> tempRef_idx = new RefObject<Integer>(idx);
                RefObject<String> error = new RefObject<String>("");

                eJumpQuestionResult jumpTo = mUserLogic.JumpQuestion(inQues.getmIdx(), tempRef_idx, error);
                idx = tempRef_idx.argvalue;
                if (!DotNetToJavaStringHelper.isNullOrEmpty(error.argvalue)) {
                    inSbLog.append(error.argvalue + "\r\n");
                }

                if (jumpTo == eJumpQuestionResult.ejqrIndex) {
                    // The target must be an existing question index. An unknown index yields no
                    // jump.
                    if (idx != -1) {
                        ExecuteQuestion jQ = GetQuestionByIdx(idx);
                        if (jQ != null) {
                            retVal = idx;

                            inSbLog.append(String.format("Page[%s]: Jumping to %s RULE: %s JUMP RULE", inCurrPage + 1,
                                    jQ.GetEMUName(), inQues.GetEMUName()));
                        }
                    }
                } else if (jumpTo == eJumpQuestionResult.ejqrChapter) {
                    // A chapter jump lands on that chapter's intro question index. A chapter with
                    // no intro yields no jump.
                    if (mChapterIntros.containsKey(idx)) {
                        retVal = mChapterIntros.get(idx).intValue();

                        inSbLog.append(String.format("Page[%s]: Jumping to Chapter[%s] RULE: %s JUMP RULE", inCurrPage
                                + 1, idx, inQues.GetEMUName()));
                    }
                } else {
                    // Non-index results are mapped to negative codes as -(value) - 1, so an enum
                    // value of 2 returns -3 and a value of 0 returns -1.
                    retVal = jumpTo.getValue() * -1 - 1;
                    switch (jumpTo) {
                        case ejqrCancel:
                            // Cancel and filter both report the question ID as the one that
                            // filtered the subject out.
                            outFilteredOut.argvalue = inQues.getID();
                            this.mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByRule);
                            inSbLog.append("Jump info returned Cancel");
                            break;

                        case ejqrFilter:
                            outFilteredOut.argvalue = inQues.getID();
                            this.mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByRule);
                            inSbLog.append("Jump info returned Filter");
                            break;

                        case ejqrSubmit:
                            // Submit records this question as the last one handled before the
                            // subject is finished by rule.
                            DoLastHandledQuestion(inQues.getmIdx());
                            this.mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByRule);
                            inSbLog.append("Jump info returned Submit");
                            break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Gets the question indices and chapter IDs that a question can jump to.
     */
    protected final void GetJumpToArray(ExecuteQuestion inQuestion, RefObjectIntArray outQuestionJumpArray,
            RefObjectIntArray outChapterJumpArray) {
        // The outputs are empty arrays when there is no user logic or no destination options.
        int[] questionsJumpToArray = new int[0];
        int[] chaptersJumpToArray = new int[0];
        if (mUserLogic != null) {
            IDestinationOptions dest = mUserLogic.GetJumpOptions(inQuestion.getmIdx());
            if (dest != null) {
                questionsJumpToArray = dest.getQuestionIndices();
                chaptersJumpToArray = dest.getChapterIDs();
            }
        }
        outQuestionJumpArray.argvalue = questionsJumpToArray;
        outChapterJumpArray.argvalue = chaptersJumpToArray;
    }

    protected final void StartChapter(ExecuteChapter inChapter, boolean inGoingBack) {
        inChapter.StartChapter(mLastCheckedChapter, inGoingBack);
    }

    protected final void EndChapter(ExecuteChapter inChapter, boolean inGoingBack) {
        if (mLastCheckedChapter != null) {
            // The previous chapter is ended only when moving to a different chapter or to none, so
            // staying within one chapter never ends it.
            if (inChapter == null || mLastCheckedChapter.getID() != inChapter.getID()) {
                mLastCheckedChapter.EndChapter(inChapter, inGoingBack);
            }
        }
    }

    /**
     * Starts the question and marks running recordings as PII when the question contains personal information.
     */
    protected void StartQuestion(ExecuteQuestion inQues) {
        inQues.StartQuestion(getUserLogicForCalls());

        try {
            if (inQues != null && inQues.getLogicQuestion() != null) {
                // Only recorders that are currently running are marked as holding personal
                // information. Idle ones are left as they are.
                if (inQues.getLogicQuestion().getContainsPersonallyIdentifiableInformation()) {
                    if (this.getSoundRecQC() != null && this.getSoundRecQC().getRecording()) {
                        this.getSoundRecQC().setIsPII(true);
                    }
                    if (this.getSoundRecBarAndUL() != null && this.getSoundRecBarAndUL().getRecording()) {
                        this.getSoundRecBarAndUL().setIsPII(true);
                    }
                    if (this.getVideoRec() != null && this.getVideoRec().getCapturing()) {
                        this.getVideoRec().setIsPII(true);
                    }
                    if (this.getVideoRecSilentRecording() != null && this.getVideoRecSilentRecording().getCapturing()) {
                        this.getVideoRecSilentRecording().setIsPII(true);
                    }

                }
            }
        }
        catch (Exception ex) {
        }
    }

    protected IUserLogic getUserLogicForCalls() {
        IUserLogic tempVal = mUserLogic;
        return tempVal;
    }

    protected Utils.KeyValuePair<String, Integer> getPreformedRedirectTo() {
        return null;
    }

    protected void setPreformedRedirectTo(Utils.KeyValuePair<String, Integer> inRedirect) {

    }

    protected Utils.KeyValuePair<String, Integer> getFirstPreformedRedirectTo() {
        return null;
    }

    protected void setFirstPreformedRedirectTo(Utils.KeyValuePair<String, Integer> inRedirect) {
    }

    private IdxChangeEventArgs mPerformedGoTo = null;
    private boolean mPerformEndQuestion = false;

    protected void EndQuestion(ExecuteQuestion inQues, RefObject<IdxChangeEventArgs> outPerformedGoTo,
            RefObject<Utils.KeyValuePair<String, Integer>> outPreformedRedirect) {
        mPerformedGoTo = null;
        // Reset the redirect
        setPreformedRedirectTo(null);

        // The flag is true only while the question's end logic runs. The go-to and redirect
        // results are read right after it.
        mPerformEndQuestion = true;
        inQues.EndQuestion(getUserLogicForCalls());
        mPerformEndQuestion = false;

        outPerformedGoTo.argvalue = mPerformedGoTo;
        outPreformedRedirect.argvalue = getPreformedRedirectTo();
        // The redirect and go-to are cleared once handed out, so the next EndQuestion never sees
        // stale values.
        setPreformedRedirectTo(null);
        mPerformedGoTo = null;
    }

    /**
     * Handles every question type that should be silently calculated/submitted (silent questions).
     */
    protected final void HandleSilentQuestions(ExecuteQuestion inQues, StringBuilder inSbLog) {
        if (inQues.getRulesVisible()) {
            switch (inQues.getLogicQuestion().getQuestionType()) {
                case eqtExpression:
                    if (inQues.getLogicQuestion().getCalculateExpression() == true) {
                        RefObject<String> result = new RefObject<String>("");
                        RefObject<Boolean> successful = new RefObject<Boolean>(true);
                        RefObject<String> errors = new RefObject<String>("");
                        if (mUserLogic != null) {
                            // A calc-once expression is recomputed only while its stored answer is
                            // empty. Otherwise the text already held in result is written back
                            // unchanged.
                            if (!inQues.getLogicQuestion().getCalcOnlyOneTime() || !WasCalced(inQues, result)) {
                                mPerformingExpression = true;
                                if (inQues.getLogicChapter().getSuperGrid()) {
                                    // As in validation, the expression is evaluated in the
                                    // question's own iteration and the current iteration is
                                    // restored afterwards.
                                    int rollBackIter = this.getCurrentIterationExecuteChapterIteration();
                                    this.SetCurrentIteration(Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(inQues.getPreSetIterationValue()));
                                    result.argvalue = (String) ((mUserLogic.CalcQuestionExpression(inQues.getmIdx(),
                                            successful, errors)).toString());
                                    this.SetCurrentIteration(rollBackIter);
                                } else {
                                    result.argvalue = (String) ((mUserLogic.CalcQuestionExpression(inQues.getmIdx(),
                                            successful, errors)).toString());
                                }
                                mPerformingExpression = false;
                            }
                        }
                        // The answer is written even when no user logic is loaded, in which case
                        // the text answer becomes the empty string.
                        inQues.getCurrSubjectAnswer().setTextAnswer(result.argvalue);
                        inQues.SetAfterVisit(false);

                        if (inSbLog != null) {
                            if (successful.argvalue) {
                                inSbLog.append(String.format("\t%s\n\tExpression: = [%s]\n", inQues.GetEmuFull(),
                                        result.argvalue));
                            } else {
                                inSbLog.append(String.format("\t%s\n\tExpression: FAILED: [%s]\n", inQues.GetEmuFull(),
                                        errors.argvalue));
                            }
                        }
                    }
                    break;
                case eqtGPSQuestion:
                case eqtDateTime:
                    if (inQues.getIsSilent()) {
                        // Need to submit these questions silently
                        boolean success = inQues.SilentCaptureResult();
                        inQues.SetAfterVisit(false);

                        if (inSbLog != null) {
                            if (success) {
                                inSbLog.append("\tSilent Capture Result: Success\n");
                                DoEMUQuestionWasAnswered(inQues, inSbLog, true);
                            } else {
                                inSbLog.append("\tSilent Capture Result: Failed\n");
                                inSbLog.append(inQues.GetEmuFull());
                                inSbLog.append("\n");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean mPerformingExpression = false;

    /**
     * Returns true if was already calculated, sets outResult to the result to use, or else empty.
     */
    private final boolean WasCalced(ExecuteQuestion inQues, RefObject<String> outResult) {
        boolean retVal = false;
        outResult.argvalue = "";

        try {
            if (!inQues.getCurrSubjectAnswer().IsEmpty()) {
                outResult.argvalue = inQues.getCurrSubjectAnswer().getTextAnswer();
                // An empty or null stored text counts as not yet calculated, so a calc-once
                // expression that produced "" runs again next time.
                retVal = ((outResult.argvalue != null) && !DotNetToJavaStringHelper.stringsEqual(outResult.argvalue, ""));
            }
        }
        catch (Exception ex) {
            Logger.LogError(R.string.ERROR_EE030E, new Object[]{Utils.GetException(ex)});
        }

        return retVal;
    }

    /**
     * Returns true if the execute question has jump rules defined.
     */
    protected final boolean QuestionHasJumpRules(ExecuteQuestion inQuestion) {
        boolean retVal = false;
        if (mUserLogic != null) {
            IDestinationOptions dest = mUserLogic.GetJumpOptions(inQuestion.getmIdx());
            if (dest != null) {
                // A question has jump rules if any of the question, chapter or other destination
                // lists is non-empty.
                if (dest.getQuestionIndices().length <= 0 && dest.getChapterIDs().length <= 0
                        && dest.getOtherOptions().length <= 0) {
                    retVal = false;
                } else {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /**
     * Calculates the scores of the current subject.
     */
    public final void CalcScore(Subject ioSubject) {
        try {
            getScoreModel().CalcSubjectScores(mCurrSubject);
        }
        catch (Exception ex) {
            Logger.LogError(R.string.ERROR_EE031E, new Object[]{Utils.GetException(ex)});
        }
    }

    private boolean mShouldRunStartScripts = false;

}

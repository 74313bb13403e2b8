package jaltadex.zenrimex.execute_engine;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.ShortSubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.eSurveyTextItemType;
import jaltadex.zenrimex.logic.eTextType;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eEnterQuestionResult;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Abstract Executable engine
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

    /**
     * Caller supplied info object
     */
    protected ExecuteData mInfo;

    /**
     * The chapter used as the "previous" one when entrance rules are checked.
     * CheckPageEntranceRule moves it temporarily and then restores it.
     */
    protected ExecuteChapter mLastCheckedChapter = null;

    /**
     * The executed survey
     */
    protected Survey mSurvey = null;

    private IUserLogic mUserLogic = null;

    protected boolean mUseRules = true;

    protected boolean mFreelyJumpToPage = false;

    /**
     * Array of pages. This is where we store the execute pages
     */
    protected ArrayList<ExecutePage> mPages = new ArrayList<ExecutePage>();

    /**
     * Index of the current page. -1 means no pages are there
     */
    private int mCurrPageArrayIndex = -1;

    protected ePagingMode mPagingMode = ePagingMode.Regular;

    /**
     * When set, emulator lines skip mInfo and only reach the trace log in debug or testing builds.
     */
    boolean mBlockEmuLog;


    public void DoEMUQuestionWasAnswered(ExecuteQuestion inQuestion,
                                         StringBuilder inSbLog, boolean inTrivialOverride) {
        StringBuilder internalString = new StringBuilder();
        try {
            int i = inQuestion.getmIdx() + 1;
            int lastTopicIdx = -1;
            if ((inTrivialOverride || !inQuestion.getIsTrivial())
                    && (inQuestion.getCurrSubjectAnswer() != null)
                    && inQuestion.getCurrSubjectAnswer().getHasData()) {
                ShortSubjectAnswer[] answers = inQuestion.getLogicQuestion()
                        .GetShortSubjectAnswers(inQuestion.getLogicQuestion(),
                                true, eTextType.Default,
                                inQuestion.getCurrSubjectAnswer(), false, true,
                                true,
                                inQuestion.getCurrSubjectAnswer().getIterationIdx(), this,
                                false);
                internalString.append(inQuestion.GetEmuFull());
                // Questions with topics get an "Answer(s):" header under each topic instead of
                // this single one.
                if (!inQuestion.getHasToptics()) {
                    internalString.append("\tAnswer(s):\n");
                }
                StringBuilder answersBuilder = new StringBuilder();
                for (ShortSubjectAnswer shortAns : answers) {
                    if (shortAns.getTopicIdx() != -1) {
                        // A topic header and its "Answer(s):" line are written once for each run
                        // of consecutive answers that share a topic index.
                        if (lastTopicIdx != shortAns.getTopicIdx()) {
                            lastTopicIdx = shortAns.getTopicIdx();
                            answersBuilder.append(String.format(
                                    "\tT[%s]TID[%s]: %s", shortAns
                                            .getTopicIdx(), shortAns.getTopicID(),
                                    GetTrimmedTextForLog(inQuestion,
                                            eSurveyTextItemType.Topic,
                                            shortAns.getTopicText())));
                            answersBuilder.append("\n");
                            answersBuilder.append("\tAnswer(s):\n");
                        }
                        answersBuilder.append(String.format(
                                "\t\tA[%s] AID[%s]: %s", shortAns
                                .getAnswerIdx(), shortAns
                                .getAnswerID(), GetTrimmedTextForLog(
                                inQuestion, eSurveyTextItemType.Answers,
                                shortAns.getAnswerText())));
                        answersBuilder.append("\n");
                    } else if (inQuestion.getIsBinaryData()) {
                        answersBuilder.append("\t\t[binary data]\n");
                    } else {
                        answersBuilder.append(String.format(
                                "\t\tA[%s] AID[%s]: %s", shortAns
                                .getAnswerIdx(), shortAns
                                .getAnswerID(), GetTrimmedTextForLog(
                                inQuestion, eSurveyTextItemType.Answers,
                                shortAns.getAnswerText())));
                        answersBuilder.append("\n");
                    }
                }
                // Answer text is passed through EncryptPII when the question holds personal data,
                // or when it is a GPS question set as the interview location and the survey treats
                // subject location as PII.
                if (inQuestion.getLogicQuestion().getContainsPersonallyIdentifiableInformation() ||
                        (inQuestion.getLogicQuestion().getQuestionType() == eQuestionType.eqtGPSQuestion && inQuestion.getLogicQuestion().getSetAsInterviewLocation()
                        && mSurvey.getGDPRSubjectLocationIsPII()))
                    internalString.append("\t").append(EncryptPII(answersBuilder.toString()));
                else
                    internalString.append(answersBuilder.toString());
            } else {
                if (inQuestion.getShowInTree()
                        && inQuestion.getTreeRulesVisible()
                        && !inQuestion.getIsQuestionWithNoAnswersTopics()
                        && !inQuestion.getIsSilent()) {
                    if (inQuestion.getIsChapterIntro()) {
                        internalString.append(String.format("\tChapter Intro CID[%s]: %s",
                                inQuestion.getLogicChapter().getID(),
                                GetTrimmedTextForLog(inQuestion,
                                        eSurveyTextItemType.Chapter, inQuestion.getLogicQuestion().mText)));
                        internalString.append("\n");
                    } else {
                        internalString.append(String.format("\t%s", inQuestion.GetEmuFull()));
                        if (inQuestion.getQuestionType() == eQuestionType.eqtNoQuestion) {
                            internalString.append("\tEmpty Question\n");
                        } else {
                            internalString.append("\tAnswer(s): Not Answered\n");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the partial text is dropped, so nothing for this question is appended
            // to inSbLog and the exception never reaches the caller.
            internalString.setLength(0);
        }
        inSbLog.append(internalString.toString());
    }

    public static String GetTrimmedTextForLog(ExecuteQuestion inQues,
                                              eSurveyTextItemType inType, String inText) {
        String retVal;

        // Outside debug builds, texts longer than 23 characters become their first 20 characters
        // plus "...". A 30-character text logs as 23 characters, while a 23-character text is kept
        // whole. GPS and image-position answers are never shortened.
        if (!GenInfo.IsDebug()
                && (inText.length() > 23)
                && !((inType == eSurveyTextItemType.Answers) && (inQues.getLogicQuestion()
                .getQuestionType() == eQuestionType.eqtGPSQuestion || inQues
                .getLogicQuestion().getQuestionType() == eQuestionType.eqtPositionTopicsOnImage))) {
            retVal = String.format("%1$s...", inText.substring(0, 20));
        } else {
            retVal = inText;
        }

        return retVal;
    }

    /**
     * Evaluate the question states on the current page: visible questions that were answered correctly
     * are marked as visited.
     */
    public void EvaluateCurrentPageQuestionState() {
        ArrayList<ExecuteQuestion> questions = getCurrPage().GetAllQuestions();
        for (ExecuteQuestion ques : questions) {
            if (ques.getRulesVisible() && ques.getWasAnsweredCorrectly())
                ques.SetAfterVisit(!ques.getWasAnswered());
        }
    }


    /**
     * Checks if the engine can exit the current page. This is determined by checking if the executed question was answered correclty or skipped.
     *
     * @param e IdxChangeEventArgs - param will be filled out with fields that will denote how to continue
     * @return Bool true if can move on
     */
    protected final boolean CanExitPage(IdxChangeEventArgs e) {

        boolean result = true;
        e.setCantExitPage(false);
        e.setReason("");

        ArrayList<Utils.Tuple<ExecuteQuestion, Boolean>> pageEffectiveQuestions = new ArrayList<Utils.Tuple<ExecuteQuestion, Boolean>>();

        for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
            if (ques.getRulesVisible() && IsQuestionDynamicRefreshVisible(ques)) {
                // Each effective question's TakeNullIntoAccountOverride is saved here and forced
                // to true while the page is checked. The loop below puts the saved values back,
                // and it runs even after the check loop breaks early.
                pageEffectiveQuestions.add(new Utils.Tuple<ExecuteQuestion, Boolean>(ques, ques.getTakeNullIntoAccountOverride()));
                ques.setTakeNullIntoAccountOverride(true);
            }
        }



        for (Utils.Tuple<ExecuteQuestion, Boolean> tup : pageEffectiveQuestions) {

            ExecuteQuestion ques = tup.First;
            if (!ques.EffectiveIsReadOnly() && ((ques.getWasAnswered() && !ques.getWasAnsweredCorrectlyIgnoreNull()) || !ValidateQuestion(ques, e))) {
                e.setCantExitPage(true);
                // The first hard failure stops the scan, so later questions on the page are
                // neither checked nor marked visited.
                break;
            }

            if (!ques.getWasAnsweredCorrectly() && !ques.EffectiveIsReadOnly()) {
                // An unanswered, writable question blocks leaving the page, with one exception: in
                // ForceToOnePage mode a question that was never visited does not block.
                if (ques.getCurrSubjectAnswer().getVisited() || mPagingMode != ePagingMode.ForceToOnePage) {
                    e.setCantExitPage(true);
                }
            } else {
                ques.SetAfterVisit(!ques.getWasAnswered());
            }

        }

        for (Utils.Tuple<ExecuteQuestion, Boolean> tup : pageEffectiveQuestions)
            tup.First.setTakeNullIntoAccountOverride(tup.Second);

        // Page-level validations run only when every question passed, so a failing question keeps
        // them from running.
        if (!e.getCantExitPage()) {
            e.setCantExitPage(!RunPageValidations());
        }

        // Handle the special case where the calling code sets the freeJump field in which case we can jump regardless of the finding above
        if ((e.getFreeJump() != null) && e.getFreeJump()) {
            // Marked by code to "Free Jump"
            e.setCantExitPage(false);
        } else if (e.getNavDir() == eNavDir.JumpToChapter && e.getCantExitPage() && mSurvey.getChpaterJumpsAreWild()) {
            // If study says the chapter jumps are wild, let users jump away
            e.setCantExitPage(false);
        }

        // This override comes last, so a free jump to a page index wins over every finding above,
        // including the page validations.
        if (e.getNavDir() == eNavDir.JumpToPageIdx && mFreelyJumpToPage) {
            e.setCantExitPage(false);
        }

        // result never changes from true, so this returns the inverse of CantExitPage.
        return e.getCantExitPage() ? false : result;
    }

    protected boolean RunPageValidations() {
        // By default there are no page validations
        return true;
    }

    /**
     * Update/Recalculate the error messages of the page
     *
     * @param outReason error string
     */
    public final void UpdateErrorMessages(RefObject<String> outReason) {
        ArrayList<ExecuteQuestion> questions = getCurrPage().GetAllQuestions();
        // The questions are walked from last to first, and the reason is set only while it is
        // still empty. The message kept therefore comes from the bottom-most visible question that
        // produced one. UpdateErrorMsgBase still runs for every visible question.
        for (int i = questions.size() - 1; i > -1; i--) {
            if (questions.get(i).getRulesVisible()) {
                RefObject<String> outReasonInner = new RefObject<String>(null);
                questions.get(i).UpdateErrorMsgBase(outReasonInner);
                if (DotNetToJavaStringHelper.isNullOrEmpty(outReason.argvalue)) {
                    outReason.argvalue = outReasonInner.argvalue;
                }
            }
        }
    }


    /**
     * Lookup the page for the question
     *
     * @param inQuesIdx question index
     * @return page idx
     */
    public final int GetPageIdx(int inQuesIdx) {
        int retVal = -1;
        // An index of -1 always returns -1. Otherwise the result is the position in mPages of the
        // page holding the question.
        if (inQuesIdx != -1) {
            for (ExecutePage page : mPages) {
                retVal++;
                for (ExecuteQuestion ques : page.Questions) {
                    if (ques.getmIdx() == inQuesIdx)
                        return retVal;
                }
            }

        }
        return retVal;
    }


    /**
     * Check and set the entrance rules of the current page
     *
     * @return true = page is visible
     */
    public final boolean CheckPageEntranceRule() {
        boolean retVal = true;
        if (!mUseRules || mUserLogic == null
                || (mSurvey.getRunAsDimensions())) {
            // Without rules, without user logic, or when running as Dimensions, RulesVisible is
            // left untouched. The page counts as visible if any question is not flagged as never
            // shown.
            retVal = false;
            for (ExecuteQuestion ques : getCurrPage().Questions) {
                if (!ques.getQuestionWillNeverBeShown()) {
                    retVal = true;
                    break;
                }
            }
        } else {
            retVal = false;
            // mLastCheckedChapter moves to each question's chapter so that the next question's
            // CanEnterChapter is judged against the previous question on the page. It is restored
            // at the end so this check leaves no lasting change.
            ExecuteChapter keeper = mLastCheckedChapter;
            for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
                String error = null;
                RefObject<String> tempRefError = new RefObject<String>(error);
                ques.setRulesVisible(ques.getChapter().CanEnterChapter(mLastCheckedChapter));
                if (ques.getRulesVisible()) {
                    if (ques.getLogicQuestion().getChapter().getSuperGrid()) {
                        // For super-grid chapters the current iteration is switched to the
                        // question's preset iteration just for its entrance rule, then rolled
                        // back. The question stays visible only if that iteration was entered and
                        // the rule did not return skip.
                        int rollBackIter = getCurrentIterationExecuteChapterIteration();
                        this.SetCurrentIteration(Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(ques.getPreSetIterationValue()));
                        ques.setRulesVisible(ques.getEnteredIterations().contains(ques.getPreSetIterationValue()) && mUserLogic.EnterQuestion(ques.getmIdx(), tempRefError) != eEnterQuestionResult.eeqrSkip);
                        this.SetCurrentIteration(rollBackIter);
                    } else {
                        ques.setRulesVisible(mUserLogic.EnterQuestion(ques.getmIdx(), tempRefError) != eEnterQuestionResult.eeqrSkip);
                    }
                    // The ignore flag forces a question back to visible after its entrance rule
                    // hid it, and logs that this happened.
                    if (!ques.getRulesVisible() && this.getIgnoreEntranceRules()) {
                        DoEmulatorMessage(ques, "Entrance Rule returned false, ignoring due to Ignore flag");
                        ques.setRulesVisible(true);
                    }
                }

                String errorMessage = tempRefError.argvalue;

                if (!DotNetToJavaStringHelper.isNullOrEmpty(errorMessage)) {
                    DoEmulatorMessage(ques, "Error in Question Entrance Rule: "
                            + errorMessage);
                }
                mLastCheckedChapter = ques.getChapter();
                if (ques.getEffectiveVisible()) {
                    retVal = true;
                } else {
                    DoQuestionWasSkipped(ques);
                }
            }
            mLastCheckedChapter = keeper;
        }
        return retVal;
    }

    private void DoQuestionWasSkipped(ExecuteQuestion inQuestion) {
        if (inQuestion != null) {
            String reason = "UNKNOWN";
            // The reasons are checked in this order, so only the first one that matches is logged.
            // Page and question numbers are logged 1-based.
            if (inQuestion.getQuestionNoPartOfSurvey()) {
                reason = "Do not show to surveyor";
            } else if (inQuestion.getQuestionWillNeverBeShown()) {
                if (inQuestion.getIsChapterIntro()) {
                    reason = "ChapterIntro - Do not render";
                } else {
                    reason = "Do not render";
                }
            } else if (!inQuestion.getRulesVisible()) {
                reason = "RULE: Entrance Rule";
            }
            DoEmulatorMessage(String.format("Page[%s]: NOT showing Q[%s]SID[%s] %s", mCurrPageArrayIndex + 1, inQuestion.getmIdx() + 1, inQuestion.getID(), reason));
        }
    }

    /**
     * Add emulator message
     *
     * @param inMessage Message to log
     */
    public void DoEmulatorMessage(String inMessage) {
        try {
            // Lines go to the caller's log unless logging is blocked. In debug or testing builds
            // they fall back to the trace log. Logging failures are swallowed so they never
            // interrupt execution.
            if ((mInfo != null) && !mBlockEmuLog) {
                mInfo.AddLogLine(inMessage);
            } else if (GenInfo.IsDebug() || GenInfo.IsTesting()) {
                Logger.AddDebugTraceEELog(inMessage);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Log Question related emulator message
     *
     * @param inQuestion Question object
     * @param inMessage  Message to log
     */
    public void DoEmulatorMessage(ExecuteQuestion inQuestion, String inMessage) {
        DoEmulatorMessage(inQuestion, null, inMessage);
    }

    public void DoEmulatorMessage(ExecuteQuestion inQuestion, String inIteration, String inMessage) {
        DoEmulatorMessage(inQuestion != null ? inQuestion.getLogicQuestion() : null, inIteration, inMessage);
    }

    @Override
    public void DoEmulatorMessage(Question inQuestion, String inMessage) {

        DoEmulatorMessage(inQuestion, null, inMessage);
    }

    public void DoEmulatorMessage(Question inQuestion, String inIteration, String inMessage) {
        if (inQuestion != null) {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(inIteration))
                inMessage = String.format("%s [IID=%s]: %s", inQuestion.GetEMUName(), inIteration, inMessage);
            else
                inMessage = String.format("%s: %s", inQuestion.GetEMUName(), inMessage);
        }
        DoEmulatorMessage(inMessage);
    }

    /**
     * Log Chapter related emulator message
     *
     * @param inChapter Chapter object
     * @param inMessage Message to log
     */
    public void DoEmulatorMessage(ExecuteChapter inChapter, String inMessage) {
        DoEmulatorMessage(inChapter != null ? String.format("C[%s]SID[%s]: %s", inChapter
                .getLogicChapter().getIdx() + 1, inChapter.getID(), inMessage)
                : inMessage);
    }

    public void DoEmulatorMessage(Chapter inChapter, String inMessage) {
        DoEmulatorMessage(inChapter != null ? String.format("C[%s]SID[%s]: %s",
                inChapter.getIdx() + 1, inChapter.getID(), inMessage)
                : inMessage);
    }

    // Engine utilities
    public final ExecuteQuestion getFirstQuesInCurrPage() {
        // Returns null when there is no current page or it holds no questions.
        return getCurrPage() != null && getCurrPage().Questions.size() > 0 ? getCurrPage().GetAllQuestions().get(0) : null;
    }

    /**
     * Get the last question in the current page.
     *
     * @return vuestion object
     */
    public final ExecuteQuestion getLastQuesInCurrPage() {
        return getCurrPage() != null && getCurrPage().Questions.size() > 0 ? getCurrPage().GetAllQuestions().get(getCurrPage().GetAllQuestions().size() - 1) : null;
    }

    public final ExecuteQuestion getLastVisibleQuesInCurrPage() {
        ExecuteQuestion retVal = null;
        ExecutePage page = getCurrPage();
        ArrayList<ExecuteQuestion> questions;

        if (page != null) {
            questions = page.GetAllQuestions();

            if (questions.size() > 0) {
                // The scan runs from the bottom up, skipping chapter intros and questions hidden
                // by rules. It returns null when no page exists or no question qualifies.
                for (int i = questions.size() - 1; (retVal == null) && (i >= 0); i--) {
                    if (!questions.get(i).getIsChapterIntro() && questions.get(i).getRulesVisible()) {
                        retVal = questions.get(i);
                    } else {
                        retVal = null;
                    }
                }
            }
        }

        return retVal;
    }

    public static final int[] ValidatePositionArray(int[] inArray, int inOffset) {
        int[] retVal = null;
        boolean isUsed;
        int val;
        boolean AllGood;

        if (inArray != null) {
            int[] arrayToValidate;

            if (inOffset == 0) {
                arrayToValidate = inArray;
            } else {
                // With a non-zero offset the values are rewritten, so a copy is used and the
                // caller's array is left unchanged. With offset 0 each value is written back equal
                // to itself.
                arrayToValidate = inArray.clone();
            }

            AllGood = true;
            int max = arrayToValidate.length;
            int[] tempArr = new int[max];

            // This checks that the values plus inOffset form a permutation of 0..length-1, and
            // returns them shifted or null. For example, {3,1,2} with offset -1 gives {2,0,1},
            // while {1,1,0} gives null because of the duplicate. An empty array is returned as is.
            for (int i = 0; AllGood && i < arrayToValidate.length; i++) {
                val = arrayToValidate[i] + inOffset;

                // Check max/min bounds
                AllGood = ((val >= 0) && (val < max));

                if (AllGood) {
                    // Check Unique
                    isUsed = (tempArr[val] != 0);

                    AllGood = !isUsed;
                }

                if (AllGood) {
                    // No Rule is broken so far
                    tempArr[val] = 1;
                    arrayToValidate[i] = val;
                }
            }

            if (AllGood) {
                retVal = arrayToValidate;
            }
        }

        return retVal;
    }

    /**
     * Create normal or cyclic array
     *
     * @param inRand            Random obj
     * @param inNumOfPositions  Array len
     * @param inStartValue      Offset to add to the values
     * @param inRotate          Rotate or not
     * @param outCyclicKey      If rotate is enabled this will state where is the cyclic starting point
     * @return array of random indices
     */
    public final int[] CreateRandomPositionArray(Random inRand,
                                                 int inNumOfPositions, int inStartValue, boolean inRotate,
                                                 RefObject<Integer> outCyclicKey) {
        int[] arr = new int[inNumOfPositions];

        for (int i = 0; i < inNumOfPositions; i++) {
            // Values start as inStartValue..inStartValue+n-1 before shuffling. For example, n=4
            // and start 1 gives {1,2,3,4}. A null inRand falls back to the engine's own Random.
            arr[i] = i + inStartValue;
        }

        if (inRotate) {
            RefObject<Integer> outStartKey = new RefObject<Integer>(null);
            ArrayListRandomizer.CyclicRandomize(arr, (inRand == null)
                    ? getRand()
                    : inRand, outStartKey);

            // outCyclicKey is written only when rotating. In the other branch it is left untouched
            // and may be null.
            outCyclicKey.argvalue = outStartKey.argvalue;
        } else {
            BaseArrayRandomizer.Randomize(arr,
                    (inRand == null) ? getRand() : inRand);
        }

        return arr;
    }

    /**
     * Fill Array By array
     *
     * @param inPositionArray array of indices
     * @param inNonMovableIdx array of fixed ordered indices
     * @param inArray         array of the items
     * @param outArray        array to fill in the result
     * @param inRotate        rotate or not
     * @return array of indices used
     */
    public final <T> int[] FillArrayByPositionArray(int[] inPositionArray,
                                                    int[] inNonMovableIdx, T[] inArray, T[] outArray, boolean inRotate) {
        int[] retVal = null;

        if (inArray != null) {
            retVal = FixPositionArray(inPositionArray, inNonMovableIdx, inArray.length, inRotate);
            // When FixPositionArray yields null, the items are copied in their original order and
            // null is returned. outArray must hold at least inArray.length items.
            if (retVal != null) {
                for (int i = 0; i < inArray.length; i++) {
                    outArray[i] = inArray[retVal[i]];
                }
            } else {
                for (int i = 0; i < inArray.length; i++) {
                    outArray[i] = inArray[i];
                }
            }
        }

        return retVal;
    }

    /**
     * Fill Array By position array
     *
     * @param inPositionArray array of item positions
     * @param inArray         Acutal array
     * @param <T>             item type
     * @return Updated array
     */
    public static <T> T[] UnsafeFillArrayByPositionArray(int[] inPositionArray,
                                                         T[] inArray) {
        T[] retVal = inArray;

        if (inPositionArray != null) {
            ArrayList<T> list = new ArrayList<T>();

            for (int i = 0; i < inArray.length; i++) {
                // No validation is done here. inPositionArray needs at least inArray.length
                // entries, each a valid index into inArray.
                list.add(inArray[inPositionArray[i]]);
            }

            // Because the list has exactly inArray.length items, toArray writes them back into
            // inArray itself and returns it, so the caller's array is reordered in place. The list
            // is needed because writing straight into inArray would read items already
            // overwritten.
            retVal = list.toArray(inArray);
        }

        return retVal;
    }

    public static int[] UnsafeFillArrayByPositionArray(int[] inPositionArray,
                                                       int[] inArray) {
        int[] retVal = inArray;

        if (inPositionArray != null) {
            // Unlike the generic overload, this one builds a new array and leaves inArray
            // unchanged.
            int[] list = new int[inArray.length];

            for (int i = 0; i < inArray.length; i++) {
                list[i] = inArray[inPositionArray[i]];
            }

            retVal = list;
        }

        return retVal;
    }

    public static int[] FillOutMissingPostions(int[] inPositionArray,
                                               int inNewSize, int inOffset) {
        int[] retVal = null;
        int i;

        if ((inPositionArray == null) || (inPositionArray.length > inNewSize)) {
            retVal = new int[inNewSize];

            for (i = 0; i < inNewSize; i++) {
                retVal[i] = i + inOffset;
            }
        } else if (inPositionArray.length < inNewSize) {
            retVal = new int[inNewSize];

            boolean[] used = new boolean[inNewSize];

            // Existing positions are kept in front. Each one minus inOffset must fall within
            // 0..inNewSize-1, or marking it in used throws. The free positions are then appended
            // after them.
            for (i = 0; i < inPositionArray.length; i++) {
                retVal[i] = inPositionArray[i];
                used[inPositionArray[i] - inOffset] = true;
            }

            for (i = inPositionArray.length; i < inNewSize; i++) {
                retVal[i] = Utils.IndexOf(used, false) + inOffset;
                used[retVal[i] - inOffset] = true;
            }
        } else {
            // When the length already matches, the same array instance is returned without any
            // validation.
            retVal = inPositionArray;
        }

        return retVal;
    }
}

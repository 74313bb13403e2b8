package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.SimpleEncryption;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import java.util.ArrayList;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

    /**
     * Static, so shared by all engine instances. Set to -2 when the scan runs past the last page.
     */
    private static int _LAST_DISPLAYED_QUESTION_IDX = 0;
    protected ExecuteQuestion mLastHandledQuestion;
    protected ExecuteChapter mLastCheckedChapter = null;
    private ExecuteEngineData mEngineData = null;
    private ExecuteChapter mCurrentIterationExecuteChapter = null;
    protected Subject mCurrSubject = null;
    private boolean mCheckQuotas = false;
    protected boolean mIsGoingBack = false;
    protected boolean mFlagRaised = false;
    protected ArrayList<ExecutePage> mPages = new ArrayList<ExecutePage>();
    private int mCurrPageArrayIndex = -1;

    protected int GoToNextPage(RefObject<Integer> ioRollBackIdx, IdxChangeEventArgs e, boolean inFastFwd, boolean pushNavEvent) {
        mIsGoingBack = false;
        int retVal = 0;
        // At the start the rollback index is the page being left.
        ioRollBackIdx.argvalue = mCurrPageArrayIndex;
        int currPageIdx = mCurrPageArrayIndex;
        Integer firstPageJump = null;
        RefObject<Boolean> shouldBreak = new RefObject<Boolean>(false);

        // mFlagRaised is set on every terminal outcome (end, cancel, filter). Once it is set,
        // further forward requests such as a second tap are ignored.
        if (mFlagRaised) {
            // DOUBLECLICK
            try {
                DoEmulatorMessage("ignoring GoToNextPage due to flag raised (DOUBLECLICK)");
            } catch (Exception ex) {
            }
        } else {
            // An iteration jump bypasses the exit check and goes straight into the page scan.
            if (e.getIterJump() || CanExitPage(e)) {
                if (pushNavEvent) {
                    mEngineData.getNavigationData().PushNavigationEvent(new NavigationEvent(currPageIdx, getCurrentIterationExecuteChapterIterationValue()));
                }

                // We need to calculate the next page we should show
                // this boolean will tell us if we should be showing the current page when iterating next pages
                boolean isPageReady = false;
                boolean currPageSkipped = false;
                boolean done = false;

                int steps = 0;
                int newIdx = mCurrPageArrayIndex + 1;
                int jumpInfo = -1;
                boolean usedJumpRule;
                boolean iterChapterWasChanged = true;
                RefObject<Chapter> refSkipChapter = new RefObject<Chapter>(null);
                while (isPageReady == false && e.getCancel() == false) {
                    RefObject<Integer> filterOut = new RefObject<Integer>(0);
                    usedJumpRule = false;
                    ExecuteChapter chapterBeforeJumpRule = mCurrentIterationExecuteChapter;
                    jumpInfo = -1;
                    boolean fUseBucketJumpInfoImmidiatly = false;

                    if (getCurrPage().Questions.size() > 0) {
                        RefObject<Utils.KeyValuePair<String, Integer>> firstPreformedRedirectInPage = new RefObject<Utils.KeyValuePair<String, Integer>>(null);
                        if (e.getIterJump() == false) {
                            RefObject<Integer> outjumpInfo = new RefObject<Integer>(jumpInfo);
                            RefObject<IdxChangeEventArgs> args = new RefObject<IdxChangeEventArgs>(e);
                            fUseBucketJumpInfoImmidiatly = DoLeavePage(refSkipChapter.argvalue, args, outjumpInfo, filterOut, firstPreformedRedirectInPage);
                            e = args.argvalue;
                            jumpInfo = outjumpInfo.argvalue;
                        } else if (e.getIterJumpInitial()) {
                            e.setIterJumpInitial(false);
                        } else {
                            RefObject<Integer> outjumpInfo = new RefObject<Integer>(jumpInfo);
                            RefObject<IdxChangeEventArgs> args = new RefObject<IdxChangeEventArgs>(e);
                            fUseBucketJumpInfoImmidiatly = DoLeavePage(refSkipChapter.argvalue, args, outjumpInfo, filterOut, firstPreformedRedirectInPage);
                            e = args.argvalue;
                            jumpInfo = outjumpInfo.argvalue;
                        }

                        if (getShouldPreformRedirect() == false && firstPreformedRedirectInPage != null && firstPreformedRedirectInPage.argvalue != null) {
                            setFirstPreformedRedirectTo(firstPreformedRedirectInPage.argvalue);
                        }
                    }

                    if (getShouldPreformRedirect() == false && fUseBucketJumpInfoImmidiatly == false) {
                        jumpInfo = DoCalcNextAction(e, jumpInfo, refSkipChapter.argvalue, filterOut);
                        // A non-negative result is a question index. The iteration context is
                        // switched to the target question's chapter before the target page is
                        // checked.
                        if (jumpInfo >= 0) {
                            // a jump to a question is being done, update the current iteration chapter
                            ExecuteChapter jumpToChapter = GetQuestionByIdx(jumpInfo).getChapter();
                            if (jumpToChapter.getLogicChapter().getHasIteration()) {
                                iterChapterWasChanged = SetCurrentIteration(jumpToChapter, null);
                            } else if (jumpToChapter.getLogicChapter().getHasItreartiveParent()) {
                                iterChapterWasChanged = SetCurrentIteration(GetChapterByID(jumpToChapter.getLogicChapter().GetIterationChapter().getID()), null);
                            } else {
                                iterChapterWasChanged = SetCurrentIteration(null, null);
                            }

                            usedJumpRule = true;
                        }
                    }

                    if (currPageSkipped == false) {
                        // The rollback index follows only pages that were not rejected by an
                        // entrance rule, so going back returns to a page that could actually be
                        // entered.
                        ioRollBackIdx.argvalue = mCurrPageArrayIndex;
                    }

                    //if no jump was done and the current page ends an iteration chapter,
                    //end the chapter iterations of the page
                    if ((jumpInfo == -1 || jumpInfo == -5) && getCurrPage() != null && getCurrPage().getEndsIterationChapter() == true && getCurrentIterationExecuteChapterID() != -1 && getCurrentIterationExecuteChapterIteration() != -1) {
                        RefObject<Integer> refRetVal = new RefObject<Integer>(retVal);
                        printPage(mCurrPageArrayIndex);
                        printAllChapters();
                        EndCurrPageChapterIterations(e, refRetVal, shouldBreak, refSkipChapter);
                        retVal = refRetVal.argvalue;
                    }

                    if (shouldBreak.argvalue == true) {
                        e.setCanFwd(true);
                        break;
                    }

                    if(getShouldPreformRedirect())
                    {
                        int nextPage = HandleNextPageAfterRedirect(mCurrPageArrayIndex);
                        if(nextPage != -1)
                            mCurrPageArrayIndex = nextPage;
                        // While a redirect is pending the normal scan is abandoned. The index
                        // changes only if HandleNextPageAfterRedirect returns a page; the base
                        // version always returns -1.
                        break;
                    }

                    boolean isDefault = true;
                    switch (jumpInfo) {
                        case -5:
                        case -1:
                            // no explicit jump, check the next page
	                            mCurrPageArrayIndex = newIdx + steps;
	                            steps++;
	
	                            // Running past the last page means the survey is complete and
	                            // yields -2.
	                            if (mCurrPageArrayIndex >= getPagesCount()) {
	                                if (mCurrPageArrayIndex == -1) {
	                                    jumpInfo = -3; // Error
	                                    retVal = jumpInfo;
	                                    mFlagRaised = true;
	                                    done = true;
	                                } else {
	                                    _LAST_DISPLAYED_QUESTION_IDX = -2;
	                                    jumpInfo = -2;
	                                    retVal = jumpInfo;
	                                    mFlagRaised = true;
	                                    done = true;
	                                }
	                            } else if (refSkipChapter.argvalue != null && getCurrPage().StartingIterationChapter != null && refSkipChapter.argvalue.IsAncestor(getCurrPage().StartingIterationChapter.getLogicChapter())) {
	                                // do nothing, this page belongs to a chapter being skipped
	                            } else {
	                                refSkipChapter.argvalue = null;
	                                if (getCurrPage().getStartingIteration()) {
	                                    if (ShouldSkipIterationChapter(getCurrPage().StartingIterationChapter, e, refSkipChapter)) {
	                                        // The index was already advanced above, so continuing
	                                        // tries the following page. refSkipChapter now holds
	                                        // the skipped chapter, so the pages inside it are
	                                        // passed over.
	                                        continue;
	                                    }
	
	                                    mLastCheckedChapter = getCurrPage().StartingIterationChapter;
	                                    printPage(mCurrPageArrayIndex);
	                                    printAllChapters();
	                                }
	
	                                refSkipChapter.argvalue = null;
	                                isPageReady = CheckPageEntranceRule();
	                                if (isPageReady == false) {
	                                    currPageSkipped = true;
	                                } else {
	                                    currPageSkipped = false;
	                                }
	                            }
                            break;

                        case -8:
                            mCurrPageArrayIndex = e.getNewIndex();
                            if (DotNetToJavaStringHelper.isNullOrEmpty(e.getLogDescription())) {
                                e.setLogDescription("Jumping to page " + (e.getNewIndex() + 1));
                            }
                            isDefault = false;
                            // fall through to the page handling of a jump
                        default:
                            if (isDefault) {
                                mCurrPageArrayIndex = GetPageIdx(jumpInfo);
                            }

                            if (mCurrPageArrayIndex <= mPages.size() && mCurrPageArrayIndex != -1) {
                                if (refSkipChapter.argvalue == null || getCurrPage().StartingIterationChapter == null || !refSkipChapter.argvalue.IsAncestor(getCurrPage().StartingIterationChapter.getLogicChapter())) {
                                    refSkipChapter.argvalue = null;
                                    // The iteration start is checked in two cases: a page that
                                    // starts an iteration is reached without a jump rule, or a
                                    // jump rule lands in an iteration chapter that changed or has
                                    // no iteration yet (-1). An iteration jump never rechecks it.
                                    if (!e.getIterJump() && ((getCurrPage().getStartingIteration() && !usedJumpRule) || (usedJumpRule && mCurrentIterationExecuteChapter != null && mCurrentIterationExecuteChapter.getLogicChapter().getHasIteration() && (iterChapterWasChanged || mCurrentIterationExecuteChapter.getIteration() == -1)))) {
                                        if (ShouldSkipIterationChapterRecursive(getCurrPage().StartingIterationChapter, chapterBeforeJumpRule, e, refSkipChapter)) {
                                            // The landed page's iteration chapter is skipped, so
                                            // the sequential scan restarts from the page after the
                                            // landed page, not from the page that was left.
                                            newIdx = mCurrPageArrayIndex + 1;
                                            steps = 0;
                                            continue;
                                        }

                                        mLastCheckedChapter = getCurrPage().StartingIterationChapter;
                                        printPage(mCurrPageArrayIndex);
                                        printAllChapters();
                                    }

                                    isPageReady = CheckPageEntranceRule();
                                    if (isPageReady == false) {
                                        currPageSkipped = true;
                                    } else {
                                        currPageSkipped = false;
                                    }

                                    // If the entrance rule rejected the landed page, a later -1
                                    // pass continues from the page after it.
                                    newIdx = mCurrPageArrayIndex + 1;
                                    steps = 0;
                                }
                            } else {
                                retVal = -3;
                                jumpInfo = retVal;
                                done = true;
                            }
                            break;

                        case -3:
                            // A cancel that is not confirmed sets the args to cancel. That ends
                            // the loop and keeps the current page.
                            if (inFastFwd || ShouldCancel()) {
                                // A subject that was returned to the surveyor or uploaded as
                                // stopped is filtered rather than canceled, and the canceled flag
                                // is still recorded.
                                if (ShouldIgnoreCancelWhenReturned()) {
                                    DoEmulatorMessage("Rule Cancel changed to Filter due to subject being Returned to Surveyor or was Uploaded as Stopped");
                                    mCurrSubject.setWasCanceled(true);
                                    jumpInfo = -4;
                                    retVal = jumpInfo;
                                    SetFilteredOut(filterOut.argvalue);
                                } else {
                                    jumpInfo = -3;
                                    retVal = jumpInfo;
                                    SetCanceledOut(filterOut.argvalue);
                                }
                                mFlagRaised = true;
                                done = true;
                            } else {
                                e.setCancel(true);
                            }
                            break;

                        case -4:
                            if (inFastFwd || ShouldFilter()) {
                                jumpInfo = -4;
                                retVal = jumpInfo;
                                SetFilteredOut(filterOut.argvalue);
                                mFlagRaised = true;
                            } else {
                                e.setCancel(true);
                            }
                            done = true;
                            break;

                        case -2:
                            retVal = -2;
                            jumpInfo = retVal;
                            mFlagRaised = true;
                            done = true;
                            break;
                    }

                    if (!DotNetToJavaStringHelper.isNullOrEmpty(e.getLogDescription())) {
                        DoEmulatorMessage(e.getLogDescription());
                    }

                    if (firstPageJump == null) {
                        firstPageJump = jumpInfo;
                    }

                    if (done) {
                        // The index is placed past the last page, so the page-start block below is
                        // skipped. Setting isPageReady ends the loop.
                        mCurrPageArrayIndex = getPagesCount();
                        if (mLastCheckedChapter != null) {
                            if (!mLastCheckedChapter.getLogicChapter().getHasIteration()) {
                                EndChapter(null, false);
                            }
                        }
                        isPageReady = done;
                    }
                }
            }
        }

        if (shouldBreak.argvalue == false) {
            // retVal -9 means EndCurrPageChapterIterations has already started the next iteration
            // and moved the page through UpdatePageIndex, so the page must not be started a second
            // time here.
            if (mCurrPageArrayIndex < getPagesCount() && (mCurrPageArrayIndex != currPageIdx || (e.getIterJump() == true)) && retVal != -9) {
                if (!getShouldPreformRedirect()) {
                    DoEmulatorMessage(String.format("Page[%1$s]: Before Showing", mCurrPageArrayIndex + 1));
                    for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
                        if (ques.getRulesVisible()) {
                            if (mLastCheckedChapter != null) {
                                if (!mLastCheckedChapter.getLogicChapter().getHasIteration()) {
                                    EndChapter(ques.getChapter(), false);
                                }
                            }

                            // Before each visible question, a non-iterative chapter left open is
                            // ended. The question's chapter is started only when it differs from
                            // the last one, so consecutive questions in one chapter start it once.
                            if (ques.getChapter() != mLastCheckedChapter) {
                                StartChapter(ques.getChapter(), false);
                                mLastCheckedChapter = ques.getChapter();
                            }
                        }
                        StartQuestion(ques);
                        if (ques.getRulesVisible()) {
                        }
                    }

                    DoEmulatorMessage(String.format("Page[%1$s]: Shown, Iteration[%2$s]", mCurrPageArrayIndex + 1, GetCurrentIterationValue()));
                } else {
                    // With a pending redirect the page is not started; only open non-iterative
                    // chapters are closed.
                    for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
                        if (ques.getRulesVisible() && mLastCheckedChapter != null && !mLastCheckedChapter.getLogicChapter().getHasIteration()) {
                            EndChapter(ques.getChapter(), false);
                        }
                    }
                }
            }

            // The quota check runs on submit and once per request, since mCheckQuotas is cleared.
            // A filter or cancel result from the bucket question replaces retVal.
            if (mCheckQuotas || retVal == -2) {
                StringBuilder sbBeforeSubmit = new StringBuilder();
                sbBeforeSubmit.append(String.format("On %1$s Summary:\n", mCheckQuotas ? "CHECKQUOTAS" : "Submit"));
                mCheckQuotas = false;
                int jump = 0;
                RefObject<Integer> jumpRef = new RefObject<Integer>(jump);
                RefObject<Integer> filterOut = new RefObject<Integer>(null);

                HandleBucketQuestion(null, jumpRef, e, sbBeforeSubmit, filterOut);
                jump = jumpRef.argvalue;

                if (jump != 0) {
                    if (jump == -4) {
                        try {
                            SetFilteredOut(filterOut.argvalue);
                        } catch (Exception ex) {
                            Logger.LogError(R.string.ERROR_EE008E, new Object[]{Utils.GetException(ex)});
                        }
                    } else if (jump == -3) {
                        try {
                            SetCanceledOut(filterOut.argvalue);
                        } catch (Exception ex) {
                            Logger.LogError(R.string.ERROR_EE008E, new Object[]{Utils.GetException(ex)});
                        }
                    }

                    retVal = jump;
                }

                DoEmulatorMessage(sbBeforeSubmit.toString());
            }

            // A submit that is not confirmed becomes a canceled move with result 0, leaving the
            // subject on the page.
            if (retVal == -2 && !(inFastFwd || ShouldSubmit())) {
                e.setCancel(true);
                retVal = 0;
            }
        }

        printAllChapters();
        return retVal;
    }

    protected int HandleNextPageAfterRedirect(int inCurrPageIdx) {
        return -1;
    }

    protected void SetFilteredOut(int inQuestionID) {
        // Only the first handled question is kept; later calls do not overwrite it.
        if (mLastHandledQuestion == null) {
            mLastHandledQuestion = GetQuestionByID(inQuestionID);
        }

        // -1 means no specific question, so the last question on the current page is used, or
        // 999999 when there is none.
        mCurrSubject.setFilteredOut(inQuestionID == -1 ? (getLastQuesInCurrPage() != null ? getLastQuesInCurrPage().getID() : 999999) : inQuestionID);
    }

    protected void SetCanceledOut(int inQuestionID) {
        if (mLastHandledQuestion == null) {
            mLastHandledQuestion = GetQuestionByID(inQuestionID);
        }

        mCurrSubject.setCanceledOut(inQuestionID == -1 ? (getLastQuesInCurrPage() != null ? getLastQuesInCurrPage().getID() : 999999) : inQuestionID);
    }

    /**
     * Returns true when the iteration chapter will never be shown or StartChapterIterations
     * reports it should be skipped. The first skipped chapter stays in refSkipChapter. If the
     * chapter was entered, it is ended back into its parent iteration, or into its parent when it
     * has none.
     */
    private boolean ShouldSkipIterationChapter(ExecuteChapter inIterationChapter, IdxChangeEventArgs inArgs, RefObject<Chapter> refSkipChapter) {
        boolean retVal = false;
        RefObject<Boolean> enteredChapter = new RefObject<Boolean>(false);
        if (inIterationChapter.getWillNeverBeShown() || inIterationChapter.StartChapterIterations(false, inArgs, mLastCheckedChapter, enteredChapter)) {
            if (refSkipChapter.argvalue == null) {
                refSkipChapter.argvalue = inIterationChapter.getLogicChapter();
            }

            if (enteredChapter.argvalue == true) {
                if (inIterationChapter.getParentIteration() != null) {
                    inIterationChapter.EndChapter(inIterationChapter.getParentIteration(), false);
                } else {
                    inIterationChapter.EndChapter(inIterationChapter.getParent(), false);
                }

                mLastCheckedChapter = inIterationChapter;
            }

            retVal = true;
        }

        return retVal;
    }

    /**
     * Checks enclosing iteration chapters from the outside in, stopping at the chapter that was
     * current before the jump. If an outer chapter is skipped, the inner one is not started.
     */
    private boolean ShouldSkipIterationChapterRecursive(ExecuteChapter inIterationChapter, ExecuteChapter inChapterBefore, IdxChangeEventArgs inArgs, RefObject<Chapter> refSkipChapter) {
        boolean retVal;
        ExecuteChapter parent;
        if ((parent = inIterationChapter.getParentIteration()) != null && parent != inChapterBefore) {
            retVal = ShouldSkipIterationChapterRecursive(parent, inChapterBefore, inArgs, refSkipChapter);

            if (!retVal) {
                retVal = ShouldSkipIterationChapter(inIterationChapter, inArgs, refSkipChapter);
            }
        } else {
            retVal = ShouldSkipIterationChapter(inIterationChapter, inArgs, refSkipChapter);
        }

        return retVal;
    }

    /**
     * Walks the iteration chapters that end on the current page. A finished chapter closes into
     * its parent. A chapter with another iteration starts it, moves back to its start page and
     * stops with -9. Chapters inside a skipped chapter are passed over, and the skip marker is
     * cleared once that chapter itself is reached.
     */
    private void EndCurrPageChapterIterations(IdxChangeEventArgs inArgs, RefObject<Integer> refRetVal, RefObject<Boolean> refShouldBreak, RefObject<Chapter> refSkipChapter) {
        RefObject<Integer> outNextIterationId = new RefObject<Integer>(-1);
        boolean verifyParents = false;
        int currentIterationID;
        ExecuteChapter previousIterationChapter = mCurrentIterationExecuteChapter;
        for (ExecuteChapter endChapter : getCurrPage().EndingIterationChapters) {
            if (refSkipChapter.argvalue != null && refSkipChapter.argvalue.IsAncestor(endChapter.getLogicChapter())) {
                if (refSkipChapter.argvalue == endChapter.getLogicChapter()) {
                    refSkipChapter.argvalue = null;
                }

                continue;
            }

            currentIterationID = endChapter.getIteration();

            if (endChapter.EndChapterIterations(false, outNextIterationId)) {
                if (endChapter.getParentIteration() != null) {
                    endChapter.EndChapter(endChapter.getParentIteration(), false);
                } else {
                    endChapter.EndChapter(endChapter.getParent(), false);
                }

                previousIterationChapter = endChapter;
                refSkipChapter.argvalue = null;
                verifyParents = true;
                continue;
            } else if (outNextIterationId.argvalue != -1) {
                mLastCheckedChapter = endChapter;
                SetCurrentIteration(endChapter, outNextIterationId.argvalue);
                endChapter.RunStartIteration(outNextIterationId.argvalue);

                IdxChangeEventArgs startingIterationArgs = IdxChangeEventArgs.CreateChapterEventArgs(endChapter.getLogicChapter(), true);
                UpdatePageIndex(startingIterationArgs, false);

                inArgs.setCanFwd(true);
                refShouldBreak.argvalue = true;
                // -9 tells GoToNextPage that navigation has already happened. Together with
                // refShouldBreak it stops the page scan and skips the page-start block.
                refRetVal.argvalue = -9;
                verifyParents = false;
                break;
            } else if (currentIterationID != outNextIterationId.argvalue) {
                if (mLastCheckedChapter != null && !mLastCheckedChapter.getLogicChapter().getHasIteration()) {
                    mLastCheckedChapter.EndChapter(endChapter, false);
                }
                endChapter.EndChapter(endChapter.getParent(), false);
                mLastCheckedChapter = endChapter.getParent();
            }

            if (outNextIterationId.argvalue == -1) {
                // When no iteration is current but the previous chapter has an enclosing iteration
                // chapter, that enclosing chapter becomes current again so its own end can be
                // handled.
                if (mCurrentIterationExecuteChapter == null && previousIterationChapter != null && previousIterationChapter.getParentIteration() != null) {
                    mCurrentIterationExecuteChapter = previousIterationChapter.getParentIteration();
                    mLastCheckedChapter.EndChapter(mCurrentIterationExecuteChapter, false);
                    previousIterationChapter = mCurrentIterationExecuteChapter;
                    mLastCheckedChapter = mCurrentIterationExecuteChapter;
                }
            }
        }

        //if chapter ended check parent still
        if (verifyParents && mCurrentIterationExecuteChapter == null && previousIterationChapter != null && previousIterationChapter.getParentIteration() != null) {
            mCurrentIterationExecuteChapter = previousIterationChapter.getParentIteration();
            mLastCheckedChapter = mCurrentIterationExecuteChapter;
        }
    }

    public String EncryptPII(String inValue) {
        RefObject<String> encrypted = new RefObject<String>(null);
        SimpleEncryption.Encrypt(inValue, mCurrSubject.GetDisplayDeviceIndex(), encrypted);
        // The encrypted value is wrapped in [PIIS]/[PIIE] markers plus a newline. The key index
        // comes from the subject's display device.
        return String.format("[PIIS]%1$s[PIIE]\n", encrypted.argvalue);
    }

    public void DoEMUQuestionWasAnswered(ExecuteQuestion inQuestion, StringBuilder inSbLog) {
        DoEMUQuestionWasAnswered(inQuestion, inSbLog, false);
    }
}

package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Abstract class which manages running a single Subject.
 * Contains all questions needed to get to its state, as well as the subject logical content.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface,
		ISubjectAdditionalData, IEngine {
    // region Members

	protected ExecuteChapter mLastCheckedChapter = null;
	private ExecuteEngineData mEngineData = null;
	
	protected Subject mCurrSubject = null;
	
	protected Survey mSurvey = null;
	protected String mClientVersion = "";
	
	private IUserLogic mUserLogic = null;
	

	/// <summary>
	/// Maps a chapter ID to the jump target of its chapter intro.
	/// </summary>
	protected HashMap<Integer,Integer> mChapterIntros = new HashMap<Integer,Integer>();
	
	protected boolean mNeedsReRandom = true;
	protected boolean mIsGoingBack = false; 
	protected boolean mFlagRaised = false;
	/// <summary>
	/// The first go-to performed by EndQuestion while leaving the current page.
	/// </summary>
	private IdxChangeEventArgs mFirstPerformedGoTo = null;
	
	
	/**
	 * Keeps a reference for every page in the survey
	 */
	protected ArrayList<ExecutePage> mPages = new ArrayList<ExecutePage>();
	
	private int mCurrPageArrayIndex = -1;

	// endregion
	
	/// <summary>
	/// Handles a navigation request
	/// </summary>
	/// <param name="e">The navigation arguments</param>
	public int UpdatePageIndex(IdxChangeEventArgs e, boolean pushNavEvent) {
        mNeedsReRandom = true;
        if (e == null) {
            e = IdxChangeEventArgs.CreateEmptyArgs();
        }			   
		int retVal = 0;
		int currPageIdx = mCurrPageArrayIndex;
		int lastQuesIdx = (getLastQuesInCurrPage() != null) ? getLastQuesInCurrPage().getmIdx() : -1;
		ArrayList<ExecuteQuestion> currPage = getCurrPage().GetAllQuestions();
		
        e.setReason("");
		if (!getEditMode()) {
            // Outside edit mode, every navigation request stamps the submit time and versions,
            // even one that ends up not moving.
            mCurrSubject.setSubmitTime(new Date());
            mCurrSubject.setSurveyVersion(mSurvey.getVersion());
            mCurrSubject.setClientSTGVersion(mClientVersion);
        }

		if (getCurrPage()!= null && getCurrPage().Questions.size() <= 0)
		{
		}
		
		int rollBackIdx = mCurrPageArrayIndex;
		switch (e.getNavDir())
		{
			case Home:
				if (!DotNetToJavaStringHelper.isNullOrEmpty(e.getLogDescription()))
				{
					DoEmulatorMessage("Page[" +((Integer)(mCurrPageArrayIndex + 1)).toString() + "]: " + e.getLogDescription());
				}
				// rewind page by page until the first page or an empty navigation history
				while (mCurrPageArrayIndex != 0)
				{
					rollBackIdx = mCurrPageArrayIndex;
					// An empty navigation history means there is nothing left to rewind, even if
					// the first page was not reached.
					if (mEngineData.getNavigationData().getIsEmpty())
					{
						break;
					}
					retVal = GoToPrevPage(true, retVal);
					// GoToPrevPage leaves the index at -1 when the popped event points to no page;
					// the page from before this step is restored and rewinding stops.
					if (mCurrPageArrayIndex == -1)
					{
						mCurrPageArrayIndex = rollBackIdx;
						break;
					}
				}
				break;
			case Back:
				if (!DotNetToJavaStringHelper.isNullOrEmpty(e.getLogDescription()))
				{
					DoEmulatorMessage("Page[" +((Integer)(mCurrPageArrayIndex + 1)).toString() + "]: " + e.getLogDescription());
				}
				retVal = GoToPrevPage();
				break;
			case Next:
				if (!DotNetToJavaStringHelper.isNullOrEmpty(e.getLogDescription()))
				{
					DoEmulatorMessage("Page[" +((Integer)(mCurrPageArrayIndex + 1)).toString() + "]: " + e.getLogDescription());
                    e.setLogDescription("");
				}
			// Next deliberately falls through into the jump cases without a break, so all four
			// directions advance the same way; only Next clears its log description first.
			case JumpToQuesIdx:
			case JumpToChapter:
			case JumpToPageIdx:

                retVal = GoToNextPage(e, pushNavEvent);
                if (e.getCancel()) {
                    // A cancelled move returns to the starting page; when navigation events are
                    // pushed, the top event is popped and its iteration values are restored for
                    // the current question's chapter.
                    mCurrPageArrayIndex = currPageIdx;
                    if (pushNavEvent) {
                        NavigationEvent navEvent = mEngineData.getNavigationData().PopNavigationEvent();
                        if (navEvent != null) {
                            // get new iteration values from navigation event
                            ExecuteChapter.ChapterIterationValue value =
                                    new ExecuteChapter.ChapterIterationValue(getCurrQuestion().getChapter(), navEvent.IterationValue);
                            SetCurrentIteration(value.CurrentIterationChapterID, value.CurrentIteration);
                            SetChaptersIterationValues(value.ChapterIDToChapterIteration);
                        }
                    }
                }
                else if (mCurrPageArrayIndex == currPageIdx && retVal != -9) {
                    RefObject<String> outReason = new RefObject<String>(null);
                    UpdateErrorMessages(outReason);
                    if (!DotNetToJavaStringHelper.stringsEqual(outReason.argvalue, "")) {
                        e.setReason(outReason.argvalue);
                    }
                }
                break;
			case End:
				if (!DotNetToJavaStringHelper.isNullOrEmpty(e.getLogDescription()))
				{
					DoEmulatorMessage("Page[" +((Integer)(mCurrPageArrayIndex + 1)).toString() + "]: " + e.getLogDescription());
					e.setLogDescription("");
				}
				boolean stillAdvancing = true;
				// while there are still pages to go
				while (stillAdvancing)
				{
					
					int iterIDCurr = GetCurrentIterationID();
					Chapter curIterChapter = GetCurrentIterationChapter();
					boolean pageEverDisplayed = false;
					for (ExecuteQuestion ques : getCurrPage().GetAllQuestions())
					{
						// Any visible question that was never displayed stops advancing after this
						// pass, so End halts at the first page still needing input.
						if (ques.getRulesVisible())
						{
							// if any question was ever displayed, the page was as well
							// we iterate over all questions, because in cases were a question's visibility is dependent on the following question's - we can't know for sure if the first one was ever displayed.
							if (ques.getWasEverDisplayed())
							{
								pageEverDisplayed = true;
							}
							else
							{
								stillAdvancing = false;
							}
						}
					}
					// A page with no displayed question is stepped back from; if it also has no
					// visible questions, stillAdvancing stays true and the loop continues.
					if (!pageEverDisplayed)
					{
						retVal = GoToPrevPage(true, retVal);
					}
					else if (stillAdvancing)
					{
						RefObject<Integer> rollBackRef = new RefObject<Integer>(rollBackIdx);
						// GoToNextPage updates rollBackIdx through the reference, so a later
						// failure returns to the page it chose.
						retVal = GoToNextPage(rollBackRef, e, true, pushNavEvent);
						rollBackIdx = rollBackRef.argvalue;
						if (e.getCancel()){
                            stillAdvancing = false;
                            mCurrPageArrayIndex = currPageIdx;
                        }
						else
						{
							// A negative result other than -9 rolls back to rollBackIdx, clears
							// the raised flag and restores the iteration saved at the start of
							// this pass.
							if (retVal < 0 && retVal != -9)
							{
								//go back to first raised flag
								mFlagRaised = false;
								mCurrPageArrayIndex = rollBackIdx;
								//reset iteration values
								SetCurrentIteration(((curIterChapter != null) ? (curIterChapter.getID()) : (-1)), iterIDCurr);
								stillAdvancing = false;
							}
							else if (retVal != -9)
							{
								// Advancing continues only while the page index actually moves;
								// otherwise the loop would repeat on the same page.
								if (rollBackIdx != mCurrPageArrayIndex)
								{
									stillAdvancing = true;
								}
								else
								{
									stillAdvancing = false;
								}
							}
						}
					}
				}
				// End always reports -6, whatever the last step returned.
				retVal = -6;
				break;
		}
			
		// Runs when the page changed, or when only the iteration changed (-9 keeps the same
		// index), and the index is still inside the page list.
		if (getCurrPage() != null && currPageIdx != -1 && (mCurrPageArrayIndex != currPageIdx || retVal == -9) && mCurrPageArrayIndex < getPagesCount())
		{
			
			SetLastShownPage(mCurrPageArrayIndex, getCurrPage(), getCurrentIterationExecuteChapterIterationValue());
			if (e.getNavDir() == eNavDir.Next || e.getNavDir() == eNavDir.End)
			{
				for (ExecuteQuestion ques : getCurrPage().GetAllQuestions())
				{
					if (ques.getRulesVisible() && (e.getNavDir() == eNavDir.Next || e.getNavDir() == eNavDir.End))
					{
						ques.getCurrSubjectAnswer().setVisited(true);
						ques.setWasEverDisplayed(true);
					}
				}
				// currPage was captured before the move, so the page being left also gets its
				// visible questions marked as displayed.
				for (ExecuteQuestion ques : currPage)
				{
					if (ques.getRulesVisible() && (e.getNavDir() == eNavDir.Next || e.getNavDir() == eNavDir.End))
					{
						ques.setWasEverDisplayed(true);
					}
				}
			}
			else if (e.getNavDir() != eNavDir.Back)
			{
				try
				{
					CheckPageEntranceRule();
				}
				catch (Exception ex)
				{
					Logger.LogError(R.string.ERROR_EE006E, new Object[]{Utils.GetException(ex)});
				}
			}
			SetLastVisitedQues();
			// If the new page has no last question, the index returns to the page the request
			// started from.
			if (getLastQuesInCurrPage() == null)
			{
				mCurrPageArrayIndex = currPageIdx;
			}
		}
		else if (mLastHandledQuestion != null)
		{
			SetLastVisitedQues();
		}
		return retVal; 
	}
	

	protected ExecuteQuestion mLastHandledQuestion;
	/**
	 * The last handled question takes priority, then the last visible or last question of the
	 * page, depending on the survey setting.
	 */
	protected void SetLastVisitedQues() {
		ExecuteQuestion mLastVisitedQues;
		if (mLastHandledQuestion != null)
		{
			mLastVisitedQues = mLastHandledQuestion;
		}
		else if (getSurvey().getUseLastVisitedQuesAsLastVisible())
		{
			mLastVisitedQues = getLastVisibleQuesInCurrPage();
		}
		else
		{
			mLastVisitedQues = getLastQuesInCurrPage();
		}
		if (mCurrSubject != null && mLastVisitedQues != null)
		{
			mCurrSubject.setLastVisitedQuesIdx(mLastVisitedQues.getActualIdx());
			mCurrSubject.setLastVisitedQuesID(mLastVisitedQues.getID());
		}
	}
	

	/// <summary>
	/// Shows the prev (enabled) page
	/// </summary>
	/// <returns></returns>
	protected final int GoToPrevPage() {
		return GoToPrevPage(false, 0);
    }
    /// <summary>
    /// Shows the prev (enabled) page
    /// </summary>
    /// <param name="inRetVal">Value returned unless the iteration value changed, in which case -9 is returned</param>
    /// <returns></returns>
    protected int GoToPrevPage(boolean inRewind, int inRetVal) {
        int retVal = inRetVal;
        mIsGoingBack = true;
        int prevIdx = -1;
        //If there is a flag used during the survey than it must be closed.
        mFlagRaised = false;
        // Instead of just going back one step - go back to the last one that wasn't empty
        while (mEngineData.getNavigationData().PeekNavigationEvent() != null) {
            for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
                ques.StopRecording(true);
                ques.getCurrSubjectAnswer().setVisited(false);
                ques.HideErrorMsg();
                if (ques.getRulesVisible()) {
                    //Answer will be cleared only for visible questions					
                    ques.ClearQuestionAnswerDueToBack();
                }
            }
            // get the previous index from the navigation event
            NavigationEvent previousNavigation = mEngineData.getNavigationData().PopNavigationEvent();
            if (previousNavigation != null) {
                prevIdx = previousNavigation.PageIndex;
            }

			// An event with page index -1 leaves the engine at -1; callers are expected to restore
			// a valid index.
			if (prevIdx == -1)
			{
				mCurrPageArrayIndex = prevIdx;
				break;
			}
			else {
					
				mCurrPageArrayIndex = prevIdx;
				// update current iteration value
				if (previousNavigation != null && getFirstQuesInCurrPage()!= null){
					ExecuteChapter.ChapterIterationValue value = new ExecuteChapter.ChapterIterationValue(getFirstQuesInCurrPage().getChapter(),
							previousNavigation.IterationValue);
					// Reaching a page in another iteration returns -9, ends the old iteration,
					// loads the iteration values from the event and starts the new iteration.
					if (!DotNetToJavaStringHelper.stringsEqual(getCurrentIterationExecuteChapterIterationValue(), value.getIterationValue()))
					{
						String error = null;
						RefObject<String> errorRef;
                        retVal = -9;
                        // run the end iteration script of the iteration being left
						if (getCurrentIterationExecuteChapterIteration() != -1) {
                            errorRef = new RefObject<String>(error);
                            mUserLogic.IterationEndScript(getFirstQuesInCurrPage().getChapter().getID(),
									getCurrentIterationExecuteChapterIteration(), errorRef);
                            String scriptError = errorRef.argvalue;
                            if (!DotNetToJavaStringHelper.isNullOrEmpty(scriptError)) {
                                DoEmulatorMessage(getFirstQuesInCurrPage().getChapter(), "Error in End Iteration Script: " + scriptError);
                            }
                        }
                        // update our iteration values from the navigation event
                        SetCurrentIteration(value.CurrentIterationChapterID, value.CurrentIteration);
                        SetChaptersIterationValues(value.ChapterIDToChapterIteration);
                        getFirstQuesInCurrPage().getChapter().RunStartIteration(value.CurrentIteration);
					}
				}
				DoEmulatorMessage("Page[" +((Integer)(mCurrPageArrayIndex + 1)).toString() + "]: Before Showing");
				
				// Check if there are visible questions on the page							
				if (!CheckPageEntranceRule()){
					DoEmulatorMessage("Page["
							+ ((Integer) (mCurrPageArrayIndex + 1)).toString()
							+ "]: We've reached an empty page!");
					continue;
				}

				// restart the chapters of the visible questions and start every question of the page
				for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
					try {
						if (ques.getRulesVisible())
						{
							// Ending and then starting the chapter restarts it for the reached
							// page; an error is logged and StartQuestion still runs.
							EndChapter(ques.getChapter(), true);
							StartChapter(ques.getChapter(), true);
							mLastCheckedChapter = ques.getChapter();
						}
					} catch (Exception ex) {
						Logger.LogError(R.string.ERROR_EE007E,
								new Object[]{Utils.GetException(ex)});
					}
					StartQuestion(ques);
				}
					
				DoEmulatorMessage("Page["
						+ ((Integer) (mCurrPageArrayIndex + 1)).toString()
						+ "]: Shown, Iteration["
						+ GetCurrentIterationValue() + "]");
				
			}
			
			break;
		}
		printAllChapters();
		return retVal;
	}
	
	// region Promt controls
	
	private boolean ShouldCancel() {

		// Without a prompt, cancelling is always allowed.
		boolean canceled = true;
		if (mSurvey.getPromptOnCancel())
		{
			canceled = DoShouldCancel();
		}
		
		return canceled;
	}
	
	private boolean ShouldSubmit() {
		boolean shouldSubmit = true;
		if (mSurvey.getPromptOnSubmit())
		{
			shouldSubmit = DoShouldSubmit();
		}
		
		return shouldSubmit;
	}

	private boolean ShouldFilter() {
		boolean shouldFilter = true;
		if (mSurvey.getPromptOnFilter())
		{
			shouldFilter = DoShouldFilter();
		}
		
		return shouldFilter;
	}
	
	/**
	 * True if the subject is uploaded after being stopped, or is a returned interview
	 * that may be uploaded as filtered.
	 */
	protected boolean ShouldIgnoreCancelWhenReturned() {
	  
		return ( mCurrSubject.getIsUploadAfterStopped() ||  ( mCurrSubject.getIsReturned() && mSurvey.getAllowUploadOfReturnedInterviewsAsFiltered()));
	}

	// endregion
	
	protected final int GoToNextPage(IdxChangeEventArgs e, boolean pushNavEvent){
		int dummyRollBack = 0;
		RefObject<Integer> dummyRollBackRef = new RefObject<Integer>(dummyRollBack);
		// The rollback index only matters to the End loop, so it is discarded here.
		int result = GoToNextPage(dummyRollBackRef, e, false, pushNavEvent);
		dummyRollBack = dummyRollBackRef.argvalue;
		return result;
	}
	
	/// <summary>
	/// Calculates the jump info for the navigation. JumpTo directions are converted to Next.
	/// </summary>
	/// <returns>The jump info</returns>
	private int DoCalcNextAction(IdxChangeEventArgs e, int jumpInfo, Chapter inSkipChapter, RefObject<Integer> outFilteredOut) {
        ExecuteQuestion lastVisible = getLastVisibleQuesInCurrPage();            
        StringBuilder sbPageRules = new StringBuilder();
        // -1 means nothing was filtered out unless GetJumpInfo sets it.
        outFilteredOut.argvalue = -1;

        // a question inside the skipped chapter doesn't decide the jump
        if (lastVisible != null && inSkipChapter != null && inSkipChapter.IsAncestor(lastVisible.getLogicChapter())) {
            lastVisible = null;
        }
        // Jump rules come only from the last visible question, and only for Next or End; jump
        // directions fall through to the branches below.
        if (lastVisible != null && (e.getNavDir() == eNavDir.Next || e.getNavDir() == eNavDir.End)) {
            jumpInfo = GetJumpInfo(lastVisible.getLogicQuestion(), sbPageRules, mCurrPageArrayIndex, outFilteredOut);
            if (sbPageRules.length() > 0) {
                DoEmulatorMessage(sbPageRules.toString());
            }
        }
        else if (e.getNavDir() == eNavDir.JumpToChapter) {
            // The direction is rewritten to Next so that later code treats a jump as a forward
            // move.
            e.setNavDir(eNavDir.Next);
            // A chapter with no intro leaves jumpInfo unchanged.
            if (mChapterIntros.containsKey(e.getChapterToJumpTo().getID())) {
                jumpInfo = (int) mChapterIntros.get(e.getChapterToJumpTo().getID());
            }
        }
        else if (e.getNavDir() == eNavDir.JumpToPageIdx) {
            e.setNavDir(eNavDir.Next);
            // An index equal to the page count is still accepted; any larger index keeps the
            // incoming jumpInfo.
            if (e.getNewIndex() <= mPages.size()) {
                jumpInfo = -8;
            }
        }
        else if (e.getNavDir() == eNavDir.JumpToQuesIdx) {
            e.setNavDir(eNavDir.Next);
            jumpInfo = e.getQuestionToJumpTo().getmIdx();
        }

        return jumpInfo;
    }

	/**
	 * Runs through the questions and ends relevant questions
	 *
	 * @param inSkipChapter     questions from this chapter on are not handled
	 * @param e                 the next event, replaced by the first performed go-to if any
	 * @param jumpInfo          is updated by the bucket question handling
	 * @param outFilterOut      filter out value
	 * @param outPreformedRedirectTo redirect argument
	 * @return                  true if a bucket question was handled
	 */
	private boolean DoLeavePage(Chapter inSkipChapter, RefObject<IdxChangeEventArgs> e,
			RefObject<Integer> jumpInfo, RefObject<Integer> outFilterOut,
			RefObject<Utils.KeyValuePair<String,Integer>> outPreformedRedirectTo) {

		boolean retVal = false;
		outFilterOut.argvalue = -1;
		RefObject<Utils.KeyValuePair<String,Integer>> firstRedirectTo = null;
        mFirstPerformedGoTo = null;

		StringBuilder sbPageSummary = new StringBuilder();
		sbPageSummary.append(String.format("Page[%s] Summary:\n", mCurrPageArrayIndex + 1));
        try {
            if (getCurrentIterationExecuteChapterID() != -1) {
                sbPageSummary.append(String.format("Iteration Chapter[%s] IterationValue[%s]\n",
                        getCurrentIterationExecuteChapterID(), getCurrentIterationExecuteChapterIterationValue()));
            }
        } catch (Exception ex) {
        }

		for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
            // Handling stops at the first question inside the skipped chapter; the questions after
            // it are not ended.
            if (inSkipChapter != null && inSkipChapter.IsAncestor(ques.getChapter().getLogicChapter())) {
                retVal = false;
                break;
            }
			HandleSilentQuestions(ques, sbPageSummary);
			
	        RefObject<IdxChangeEventArgs> performedGoTo = new RefObject<IdxChangeEventArgs>(null);
	        RefObject<Utils.KeyValuePair<String,Integer>> preformedRedirectTo = new RefObject<Utils.KeyValuePair<String,Integer>>(null);
			EndQuestion(ques, performedGoTo, preformedRedirectTo);
			
			// Only the first go-to on the page counts; go-tos performed by later questions are
			// ignored.
			if (mFirstPerformedGoTo == null && performedGoTo.argvalue != null)
			{
				mFirstPerformedGoTo = performedGoTo.argvalue;
			}
			
			if (firstRedirectTo == null && preformedRedirectTo != null && preformedRedirectTo.argvalue != null)
			{
				firstRedirectTo = preformedRedirectTo;
			}

			DoEMUQuestionWasAnswered(ques, sbPageSummary);
			
			
			// A handled bucket question ends the loop, so the remaining questions on the page are
			// not ended.
			if(HandleBucketQuestion(ques, jumpInfo, e.argvalue, sbPageSummary, outFilterOut)){
				retVal = true;
				break;
			}
		}
        
        // The caller's event is replaced, so the first go-to decides where navigation goes next.
        if (mFirstPerformedGoTo != null) {
            e.argvalue = mFirstPerformedGoTo;           
        }

		DoEmulatorMessage(sbPageSummary.toString());

		return retVal;
	}

	
}

package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IDependencies;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eQuestionDependencyType;
import jaltadex.zenrimex.userlogic.interfaces.eSurveyStatus;
import java.util.ArrayList;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

	protected ExecuteData mInfo;
	// The root chapter of the survey that's currently active.
	protected ExecuteChapter mRootChapter = null;
	private eSurveyStatus mCurrSubjectStatus = eSurveyStatus.forValue(0);
	protected Survey mSurvey = null;
	// An array of all the questions, used to manipulate the questionnaire in memory easier
	protected ArrayList mQuestions = new ArrayList();
	// The UserLogic for this survey
	private IUserLogic mUserLogic = null;
	// Whether jump and dependency rules affect the page breaks
	protected boolean mUseRules = true;
	// Set when the number of questions in a page changed, forces a rebuild of the pages
	protected boolean mNumOfQuesInPageChanegd = false;
	// When set, the pages array is rebuilt on every init
	protected boolean mHasRandomQuestions = false;
	// Random the chapter order (index)
	protected boolean mHasRandomChapters = false;
	// The pages kept for presentation in the UI
	protected ArrayList<ExecutePage> mPages = new ArrayList<ExecutePage>();
	// Num of questions in a page
	protected int mNumQuesInPage = 1;
	// Index in PagesArray, currently active page represents the current question.
	private int mCurrPageArrayIndex = -1;
	protected ePagingMode mPagingMode = ePagingMode.Regular;

	@Override
	public final String GetCurrentLanguageID() {
		// An empty string is returned when no language is set.
		return mSurvey.getCurrentLanguage() == null ? ""
				: new Integer(mSurvey.getCurrentLanguage().getLangID()).toString();
	}

	@Override
	public final String GetCurrentLanguageNetCode() {
		return mSurvey.getCurrentLanguage() == null ? "" : mSurvey.getCurrentLanguage().getLangNetCode();
	}

	@Override
	public final String GetCurrentLanguageName() {
		return mSurvey.getCurrentLanguage() == null ? "" : mSurvey.getCurrentLanguage().getName();
	}

	public final String GetCurrentLanguageDimName() {
		return mSurvey.getCurrentLanguage() == null ? "" : mSurvey.getCurrentLanguage().getDimName();
	}

	@Override
	public boolean GetLanguageMenuVisible() {
		return true;
	}

	@Override
	public void SetLanguageMenuVisible(boolean inVisible) {}

	public final Guid GetNewGuid() {
		return Guid.NewGuid();
	}

	protected int getNumOfQuesInPage() {
		return mNumQuesInPage;
	}
	protected void setNumOfQuesInPage(int value) {
		// Setting an unchanged count does not force a rebuild of the pages.
		if (mNumQuesInPage != value) // Only if different update
		{
			mNumQuesInPage = value;
			mNumOfQuesInPageChanegd = true;
		}
		
	}
	
	// Builds the pages array if needed and sets the current page index.
	final protected void InitPagesArray(boolean inFullInit,boolean [] inJumpToIndexes) {
		// Check if to change the number of questions in page
		switch (mPagingMode) {
		case ForceToOnePage:
			setNumOfQuesInPage( this.getQuestionsCount());
			break;
		case ForceToOneQuesInPage:
			setNumOfQuesInPage(1);
			break;
		default:
			// Get the number from the logic
			setNumOfQuesInPage(Math.max(GetNumberOfQuestionsInPage(), 1));
			break;

		}
		// Never more questions in a page than there are questions
		if (getNumOfQuesInPage() > this.getQuestionsCount())
		{
			// This writes the field directly, so the clamp by itself does not mark the count as
			// changed.
			this.mNumQuesInPage = this.getQuestionsCount();
		}

		// Check if to build the array anew
		if (inFullInit || mPages.isEmpty() || mNumOfQuesInPageChanegd || mHasRandomQuestions || mHasRandomChapters)
		{
			// Questions are reordered before indices are set and pages are built from them; the
			// jump lookups in BuildPagesArray index by getmIdx.
			BuildRandomQuestions();
			this.SetQuestionIndices();
			BuildPagesArray(inJumpToIndexes );
		}
		// With no current question the page index is -1.
		mCurrPageArrayIndex = getCurrQuestion() == null ? -1:GetPageIdx(this.getCurrQuestion().getmIdx());
	}
	protected final void BuildPagesArray(boolean[] inJumpToIndexes) {
		mPages.clear();
		ExecutePage currPage = new ExecutePage();
		// Keep the active count for pages (with quesitons or not)
		int numOfRenderedQuesInCurrPage = 0;
		int numOfActiveQues = 0;
		int numOfRenderedPages = 0;
		Chapter LastEncounteredItertiveChapter = null;
		// The first page is added before the loop, so the array is never empty after a build.
		mPages.add(currPage);
		// When true, a new page WILL start with the question
		boolean useForceStartPage = false;
		boolean forceStartPage;
		for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>)this.mQuestions)
		{
			Chapter questionIterationChapter = ques.getLogicQuestion().getChapter().GetIterationChapter();
			
			// When true, the question that follows is forced into the next page.
			boolean forceCurrentPageClose =false;
			// useForceStartPage carries the previous question's close request to this one; it is
			// reset from forceCurrentPageClose at the end of each pass.
			forceStartPage = useForceStartPage;
			boolean isSuperGrid = ques.getLogicQuestion().getChapter().getSuperGrid();
			
			// Silent expressions get a page of their own when the survey asks for it
			if ((ques.getIsSilent() && this.mSurvey.getExpressionsInTheirOwnPage() ) )
			{
				forceStartPage = true ;	
				forceCurrentPageClose = true;
			}
			else if (ques.getStartsANewPage() && mPagingMode != ePagingMode.ForceToOnePage)
			{
				forceStartPage = true;
			} else	if ((numOfRenderedQuesInCurrPage - (ques.getQuestionWillNeverBeShown()?1:0)) >= getNumOfQuesInPage()) 
			{
				// The current page is full
				forceStartPage = true;
			}
			// check if there's a jump to the current question.
			else if (mUseRules && inJumpToIndexes != null && inJumpToIndexes.length >  ques.getmIdx() && inJumpToIndexes[ques.getmIdx()]) // force to new page
			{
				forceStartPage = true ;
			}
			// check if this question is depends on the current page 
			else if (mUseRules && IsQuesDependsOnCurrPage(ques, currPage.Questions)){
				forceStartPage = true ;	
			}
			// Custom questions are the only question on their page.
			else if (ques.getLogicQuestion().getCustomQuestion())
			{
				forceStartPage = true;
				forceCurrentPageClose = true;
			}
			// The iteration chapter changed: start a new page and close the chapters that end here
			if (  LastEncounteredItertiveChapter != questionIterationChapter )
			{
				forceStartPage =  true;
				// Setting useForceStartPage too lets the new page open even when no active
				// question is on the current page yet.
				useForceStartPage = true;
				// The chapters differ, so LastEncounteredItertiveChapter is non-null here, and
				// every open iteration chapter up the parent chain ends on this page.
				if (questionIterationChapter == null) // close all iteration chapters
				{
					// All of the iterative chapters that are ending with the current page.
					currPage.EndingIterationChapters.add(GetChapterByID(LastEncounteredItertiveChapter.getID()));
					if (LastEncounteredItertiveChapter.getParent() != null)
					{
						Chapter curr = LastEncounteredItertiveChapter.getParent();
						while (curr != null )
						{
							if (curr.getHasIteration())
							{
								currPage.EndingIterationChapters.add(GetChapterByID(curr.getID()));
							}
							curr = curr.getParent();
						}
					}
				} else if (LastEncounteredItertiveChapter != null)
				{
					// Entering a nested iteration chapter from its parent keeps the parent open.
					if (LastEncounteredItertiveChapter.IsAncestor(questionIterationChapter)) // run into it form the parent
					{
						// Do nothing - running into it after the parent start.
					} else // different chapter then the new one, close it right away.
					{
						currPage.EndingIterationChapters.add(GetChapterByID(LastEncounteredItertiveChapter.getID()));
						if (LastEncounteredItertiveChapter.getParent() != null)
						{
							Chapter curr = LastEncounteredItertiveChapter.getParent();
							// Ancestors are closed only up to the first one that also contains the
							// new chapter, since that one is still running.
							while (curr != null && ! curr.IsAncestor(questionIterationChapter))
							{
								if (curr.getHasIteration())
								{
									currPage.EndingIterationChapters.add(GetChapterByID(curr.getID()));
								}
								curr = curr.getParent(); // Move to the next parent in the queue.
							}
		
						}
					}
				}
				LastEncounteredItertiveChapter = questionIterationChapter;
			}
			boolean forceNewPageAfterCurrent = false;
			// A question with jump rules ends its page, and the EndsWithJumpRule mark later blocks
			// the last-page merge into this page.
			if (mUseRules && ques.getHasJumpRules())
			{
				// Close after this page to ensure the jumps work.
				forceCurrentPageClose = true;
				forceNewPageAfterCurrent = true;
			}
			
			// Within a super grid, only its first question may start a page
			boolean isFirstOrNotSuperGrid = !isSuperGrid || ques.getChapter().getQuestions()[0] ==ques;
			// A new page opens only if the current page already holds an active question, or a
			// close was forced. This stops an empty page from opening ahead of the first question.
			if  (isFirstOrNotSuperGrid && (forceStartPage || useForceStartPage) && (numOfActiveQues > 0 || useForceStartPage))
			{
				ExecuteChapter prevPageChapter =currPage.StartingIterationChapter; 
	            if (numOfRenderedQuesInCurrPage > 0)
				{
					numOfRenderedPages++;
				}
				currPage = new ExecutePage();
				currPage.setHasSuperGrid(isSuperGrid);
				numOfRenderedQuesInCurrPage = 0;
				numOfActiveQues = 0;
				mPages.add(currPage);
				if (questionIterationChapter != null)
				{
					currPage.StartingIterationChapter = GetChapterByID(questionIterationChapter.getID());

					if (questionIterationChapter == ques.getLogicQuestion().getChapter())
					{
						currPage.setStartingIteration(currPage.StartingIterationChapter != prevPageChapter);
					}
				}
			}
            if (forceNewPageAfterCurrent)
			{
			    currPage.setEndsWithJumpRule(true);
			}
			
            // Add to page the question, update page index.
			currPage.setSupportsDynamicRefresh(currPage.getSupportsDynamicRefresh() || ques.getLogicQuestion().getSupportsDynamicRefresh() &&  !ques.getIsChapterIntro() && !ques.getIsSilent());
			currPage.Questions.add(ques);
			numOfRenderedQuesInCurrPage += ques.getQuestionWillNeverBeShown()?0:1;
			numOfActiveQues += ques.getQuestionShouldNotTakeUpPage() ? 0:1;
			// VisiblePageIndex grows only when the page being closed had rendered questions. For
			// pages rendering 2, 0 and 1 questions, the indexes are 0, 1 and 1.
			currPage.VisiblePageIndex = numOfRenderedPages;
			useForceStartPage = forceCurrentPageClose;
		}

		// Iteration chapters still open after the last question are closed on the last page.
		if (LastEncounteredItertiveChapter != null)
		{
			currPage.EndingIterationChapters.add(GetChapterByID(LastEncounteredItertiveChapter.getID()));
			if (LastEncounteredItertiveChapter.getParent() != null)
			{
				Chapter curr = LastEncounteredItertiveChapter.getParent();
				while (curr != null)
				{
					if (curr.getHasIteration())
					{
						currPage.EndingIterationChapters.add(GetChapterByID(curr.getID()));
					}
					curr = curr.getParent(); // Move to the next parent in the queue.
				}
			}
		}
		// A last page with no rendered questions is merged into the next-to-last page
		int curIndex;
	   	// curIndex is assigned in the second operand; short-circuit evaluation guarantees that
	   	// happens before the third operand reads it.
	   	if ((numOfRenderedQuesInCurrPage == 0 && mPages.size() > 1) && 
	   			(!((mPages.get(curIndex = (mPages.size() - 2))).getEndsIterationChapter())&&
                (!mPages.get(curIndex).getEndsWithJumpRule())))
	   	{
           	// Do not merge when the next-to-last page ends an iterative chapter or a jump rule.
          	mPages.get(curIndex).Questions.addAll(currPage.Questions);
			mPages.remove(mPages.size() - 1);
	   	}
	   	// The rebuild request from setNumOfQuesInPage is consumed here.
	   	mNumOfQuesInPageChanegd = false;
	}
	void PrintPagesArray() {
		// if in debug mode, outpout the pages array 
		if(GenInfo.IsDebug())
		{
			Logger.LogMessage(String.format("PagesArray: Num of pages: %1$s",mPages.size()));
			for (int i=0; i<mPages.size();i++)
			{
				printPage(i);
			}
		}
	}
	
	/**
	 * Prints one page. 
	 */
	private void printPage(int i) {
		// if in debug mode, outpout the page information 
		if(GenInfo.IsDebug())
		{
			if (i == mCurrPageArrayIndex )
			{
				Logger.LogMessage(String.format("--->PagesArray:\tPage: %1$s<---",i +1));

			} else
			{
				Logger.LogMessage(String.format("PagesArray:\tPage: %1$s",i+1));
			}
			for (ExecuteQuestion q: mPages.get(i).Questions)
			{
				Logger.LogMessage(String.format("PagesArray:\t\tQuestion: %1$s",q.getLogicQuestion()));
			}
			if (mPages.get(i).StartingIterationChapter != null)
			{
				Logger.LogMessage(String.format("PagesArray:\t\tStarting Chapter: %1$s",mPages.get(i).StartingIterationChapter));
			} else
			{
				Logger.LogMessage("PagesArray:\t\tNo Starting Chapter");
			}
			if (mPages.get(i).EndingIterationChapters.size() > 0)
			{
				for (ExecuteChapter c : mPages.get(i).EndingIterationChapters)
				{
					Logger.LogMessage(String.format("PagesArray:\t\tEnding Chapter: %1$s", c.getLogicChapter().getName()));
				}
			} else
			{
				Logger.LogMessage("PagesArray:\t\tNo Ending Chapters");
			}
		}
	}

	// Checks if the current question depends on any of the questions
	//  in the current page.
	final protected boolean IsQuesDependsOnCurrPage(ExecuteQuestion inQues, ArrayList<ExecuteQuestion> inPage)
	{
		boolean retVal = false;
		if (mUserLogic != null)
		{
			
			int[] deps = new int[0];
			IDependencies eDeps = mUserLogic.GetQuestionDependencies(inQues.getmIdx(), eQuestionDependencyType.eqdtEntrance );
			if (eDeps != null) {deps = eDeps.getQuestionIndices();} 
			for (ExecuteQuestion ques : inPage)
			{
				// Returns on the first entrance dependency found on the page.
				for (int arrValue : deps){
					if (arrValue == ques.getmIdx())
						return true;
				}
			}
		}
		return retVal;
	}

	/// reports the question on top of the screen, and therefore the one that should be attached.
	public final ExecuteQuestion GetAttachmentQuestion() {
		ExecuteQuestion retVal = null;
		
		try
		{
			if (this.getCurrPage()!= null)
			{
				for (ExecuteQuestion ques : this.getCurrPage().GetAllQuestions())
				{
					if (ques != null && !ques.getIsChapterIntro() )
					{
						// If no question is visible, the first non-intro question is returned.
						if (retVal == null) // fall back to the first question found
						{
							retVal = ques;
						}
						if (ques.getEffectiveVisible()) // first visible one in the list
						{
							retVal = ques;
							break;
						}
					}
				}
			}
		} catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_EE005E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}

	// The page that is currently active (currQuestion should be inside)
	public ExecutePage getCurrPage()
	{
		ExecutePage retVal;
		// An index out of range yields a new empty page, never null.
		if (mPages != null && mPages.size() > mCurrPageArrayIndex && mCurrPageArrayIndex >= 0)
		{
			retVal = mPages.get(mCurrPageArrayIndex);
		} else {
			retVal = new ExecutePage();
		}
		return retVal;
	}
	public final ExecuteChapter getRootChapter() { return mRootChapter;	}

	// The real number of pages this questionnaire has
	public int getPagesCount(){	return mPages.size();	}

	// Get the pages array for data binding of questions
	public final ArrayList<ExecutePage> getExecutionPages() { return mPages;}
	
	public final ePagingMode getPagingMode() { return mPagingMode; }
	public final void setPagingMode(ePagingMode value) {
		this.mPagingMode = value;
		switch (mPagingMode) {
		case ForceToOnePage:
			setNumOfQuesInPage(this.getQuestionsCount());
			break;
		case ForceToOneQuesInPage:
			setNumOfQuesInPage(1);
			break;
		default:
			// Get the number from the logic
			setNumOfQuesInPage(Math.max(GetNumberOfQuestionsInPage(), 1));
			break;
		}	

	}
	// The visible number of pages.
	// Important for the silent questions
	public int getVisiblePagesCount()
	{
		// The count is the last page's visible index plus one; pages without rendered questions
		// add nothing.
		return mPages.size() == 0  ? 0 : mPages.get(getPagesCount()-1 ).VisiblePageIndex  +1;
	}
	public int getVisiblePageIndex() {
		// The current index is clamped into the array, so -1 reads page 0.
		return  mPages.size() == 0 ? 0 : mPages.get(Math.min(Math.max(getCurrentPageIndex(), 0),  getPagesCount() -1)).VisiblePageIndex;
	}
	public int getCurrentPageIndex(){	return mCurrPageArrayIndex;	}
	public void setCurrentPageIndex(int value) { mCurrPageArrayIndex = value;}
	// update the page index.
	// Returns the new page index
	public final int UpdatePageIndex(IdxChangeEventArgs e) {
		try
		{
			// Navigation is recorded only while the subject can still be edited. Any exception
			// there is swallowed so the page index update below still runs.
			if (mInfo != null && 
					((mCurrSubjectStatus == eSurveyStatus.New) || (mCurrSubjectStatus == eSurveyStatus.EditNotCompleted) ||	(mCurrSubjectStatus == eSurveyStatus.EditObserverInProgress)))
			{
				if (e.getFwd())
				{
					mInfo.NavigationNextClicked();
				} else
				{
					mInfo.NavigationBackClicked();
				}
			}
		} catch (Exception ex)
		{
		}
		return this.UpdatePageIndex(e, true);
	}
	
}

/*
 * Carries one navigation request: a direction (eNavDir), a target page index, question or chapter,
 * and flags for cancelling, refreshing, auto-advance, messages and quota handling. The static
 * Create* factories set a direction together with the target field that goes with it, and every
 * other field keeps its declared default. All getters and setters are plain field access with no
 * checks, so any value can still be changed after a factory has built the object.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.Question;

public class IdxChangeEventArgs
{
	private boolean mDoNotShowAnyMessage;
	private boolean mNonDefaultMessage;
	/**
	 * mMessage, mQuotaName and mQuotaDetails start as null, unlike mReason and mLogDescription,
	 * which start as "". Code reading them must allow null until a setter has run.
	 */
	private String mMessage;
	private String mQuotaName;
	/**
	 * These public fields have no accessors and start false.
	 */
	public boolean HideBack;
	public boolean HideForwardAndFinish;
	public boolean IsAutoAdvance;

	/**
	 * Boxed Boolean with no initializer, so it has three states: null, true and false. Unboxing
	 * getFreeJump() into a boolean throws NullPointerException until setFreeJump has given it a
	 * value.
	 */
	protected Boolean mFreeJump ;
	public Boolean getFreeJump()
	{
		return mFreeJump;
	}
	public void setFreeJump( Boolean inValue)
	{
		mFreeJump = inValue;
	}

	/**
	 * Everything keeps its default: direction Next, new index 1, forward true, and cancel and
	 * refresh at their initial values.
	 */
	public static IdxChangeEventArgs CreateEmptyArgs()
	{
		return new IdxChangeEventArgs();

	}
	public static IdxChangeEventArgs CreateEmptyArgs(boolean inUserAction)
	{
		IdxChangeEventArgs idxChangeEventArgs = new IdxChangeEventArgs();
		// Writes the field directly, with the same effect as setIsUserAction.
		idxChangeEventArgs.mIsUserAction = inUserAction;
		return idxChangeEventArgs;


	}
	public static IdxChangeEventArgs CreateQuestionEventArgs(Question inQuestion)
	{
		IdxChangeEventArgs args = new IdxChangeEventArgs();
		args.setNavDir(eNavDir.JumpToQuesIdx);
		args.setQuestionToJumpTo(inQuestion);
		return args;

	}
	/**
	 * Targets the page after the current one, so 4 gives 5. There is no upper bound, so
	 * Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
	 */
	public static IdxChangeEventArgs CreateNextEventArgs(int inCurrPage)
	{
		IdxChangeEventArgs args = new IdxChangeEventArgs();
		args.setNavDir(eNavDir.Next);
		args.setNewIndex(inCurrPage + 1);
		return args;

	}
	public static IdxChangeEventArgs CreatePrevEventArgs(int inCurrPage)
	{
		IdxChangeEventArgs args = new IdxChangeEventArgs();
		args.setNavDir(eNavDir.Back);
		// The index is not clamped, so a current page of 0 gives -1. The forward flag is not
		// touched here and keeps its default.
		args.setNewIndex(inCurrPage - 1);
		return args;

	}
	public static IdxChangeEventArgs CreateChapterEventArgs(Chapter inChapter)
	{
		// Delegates with inIterJump false; mIterJumpInitial is still set to true.
		return CreateChapterEventArgs(inChapter, false);
	}

	/** 
	 Create chapter event
	*/
	public static IdxChangeEventArgs CreateChapterEventArgs(Chapter inChapter, boolean inIterJump)
	{
		IdxChangeEventArgs args = new IdxChangeEventArgs();
		args.setNavDir(eNavDir.JumpToChapter);
		args.setChapterToJumpTo(inChapter);
		// mIterJump records the caller's choice, while mIterJumpInitial is set true for every
		// chapter event. This is the only factory that sets mIterJumpInitial.
		args.mIterJump = inIterJump;
		args.mIterJumpInitial = true;
		return args;
	}
	/** 
	 Create a page event, specifying log description
	*/
	public static IdxChangeEventArgs CreatePageEventArgs(int inPageIdx, String inLogDescription)
	{
		IdxChangeEventArgs args = new IdxChangeEventArgs();
		// The direction is JumpToPageIdx, which is what separates this from
		// CreatePageIdxEventArgs.
		args.setNavDir(eNavDir.JumpToPageIdx);
		args.setNewIndex(inPageIdx);
		args.mLogDescription = inLogDescription;
		return args;
	}
	/// <summary>
	/// Creates an <see cref="IdxChangeEventArgs"/> instance with the
	/// specified page index and specified description for logging
	/// </summary>
	/// <param name="inPageIdx">The page which should be displayed</param>
	/// <param name="inLogDescription">A string describing the way to move to the specific page</param>
	/// <returns>An <see cref="IdxChangeEventArgs"/> instance</returns>
	public static IdxChangeEventArgs CreatePageIdxEventArgs(int inPageIdx, String inLogDescription)
	{
		IdxChangeEventArgs args = new IdxChangeEventArgs();
		// Takes the same inputs as CreatePageEventArgs and also sets the log description, but uses
		// direction Next instead of JumpToPageIdx.
		args.setNavDir(eNavDir.Next);
		args.setNewIndex(inPageIdx);
		args.setLogDescription(inLogDescription);
		return args;
	}

	public static IdxChangeEventArgs CreateStartOfSurveyEventArg()
	{
		IdxChangeEventArgs args = new IdxChangeEventArgs();
		args.setNavDir(eNavDir.Next);
		// Index -1 with direction Next; setFwd(true) only repeats the field's default.
		args.setNewIndex(-1);
		args.setFwd(true);
		return args;
	}

	// Gets/Sets whether auto advance is forced
	protected boolean mForceAutoAdvance = false;
	public boolean getForceAutoAdvance()
	{
		return mForceAutoAdvance;
	}
	public void setForceAutoAdvance(boolean value)
	{
		mForceAutoAdvance = value;
	}

	protected boolean mCancel = false;
	public boolean getCancel()
	{
		return mCancel;
	}
	public void setCancel(boolean value)
	{
		mCancel = value;
	}

	protected Question mQuestion = null;
	public Question getQuestionToJumpTo()
	{
		return mQuestion;
	}
	public void setQuestionToJumpTo(Question value)
	{
		mQuestion = value;
	}

	// Get or set the chapter object to jump to
	protected Chapter mChapterToJumpTo = null;
	public Chapter getChapterToJumpTo()
	{
		return mChapterToJumpTo;
	}
	public void setChapterToJumpTo(Chapter value)
	{
		mChapterToJumpTo = value;
	}

	protected String mReason = "";
	public String getReason()
	{
		return mReason;
	}
	public void setReason(String value)
	{
		mReason = value;
	}

	// boolean - indicates whether the new index is forward to the current index
	protected boolean mFwd = true;
	public boolean getFwd()
	{
		return mFwd;
	}
	public void setFwd(boolean value)
	{
		mFwd = value;
	}

	// boolean - indicates whether the user can move forward
	protected boolean mCanFwd = false;
	public boolean getCanFwd()
	{
		return mCanFwd;
	}
	public void setCanFwd(boolean value)
	{
		mCanFwd = value;
	}
	// boolean - indicates whether the user can move backwards
	protected boolean mCanRwd = false;
	public boolean getCanRwd()
	{
		return mCanRwd;
	}
	public void setCanRwd(boolean value)
	{
		mCanRwd = value;
	}

	// int - new index
	protected int mNewIndex = 1; // new index 
	public int getNewIndex()
	{
		return mNewIndex;
	}
	public void setNewIndex(int value)
	{
		mNewIndex = value;
	}

	// int - index to display
	protected int mDisplayIdx = -1; // index to display
	public int getDisplayIdx()
	{
		return mDisplayIdx;
	}
	public void setDisplayIdx(int value)
	{
		mDisplayIdx = value;
	}


	// the direction of the index change
	protected eNavDir mNavDir = eNavDir.Next; // navigation direction
	public eNavDir getNavDir()
	{
		return mNavDir;
	}
	public void setNavDir(eNavDir value)
	{
		mNavDir = value;
	}

	protected boolean mRefresh = true;
	public boolean getRefresh()
	{
		return mRefresh;
	}
	public void setRefresh(boolean value)
	{
		mRefresh = value;
	}

	protected boolean mCantExitPage = false; // Flag specifying that the user cannot leave the current page
	public boolean getCantExitPage()
	{
		return mCantExitPage;
	}
	public void setCantExitPage(boolean value)
	{
		mCantExitPage = value;
	}

	// log description
	protected String mLogDescription = "";
	public String getLogDescription()
	{
		return mLogDescription;
	}
	public void setLogDescription(String value)
	{
		mLogDescription = value;
	}

	// iteration jump
	public boolean getIterJump()
	{
		return mIterJump;
	}
	public boolean getDoNotShowAnyMessage()
	{
		return mDoNotShowAnyMessage;
	}
	public void setDoNotShowAnyMessage(boolean value)
	{
		mDoNotShowAnyMessage = value;
	}
	public boolean getNonDefaultMessage()
	{
		return mNonDefaultMessage;
	}
	public void setNonDefaultMessage(boolean value)
	{
		mNonDefaultMessage = value;
	}
	public String getMessage()
	{
		return mMessage;
	}
	public void setMessage(String value)
	{
		mMessage = value;
	}
	public String getQuotaName()
	{
		return mQuotaName;
	}
	public void setQuotaName(String value)
	{
		mQuotaName = value;
	}

	/**
	 * Set only by CreateChapterEventArgs; it has a getter but no setter.
	 */
	protected boolean mIterJump = false;

	/**
	 * Set by CreateEmptyArgs(boolean) or setIsUserAction; every other factory leaves it false.
	 */
	protected boolean mIsUserAction = false;
	protected boolean mIterJumpInitial = false;
	protected boolean mQuotaFullCancelOrFilter = false;
	public boolean getQuotaFullCancelOrFilter()
	{
		return mQuotaFullCancelOrFilter;
	}
	public void setQuotaFullCancelOrFilter(boolean inValue)
	{
		mQuotaFullCancelOrFilter = inValue;
	}
	private String mQuotaDetails;
	public String getQuotaDetails()
	{
		return mQuotaDetails;
	}
	public String getQuotaFullDetails()
	{
		// The explicit argument positions print details first and then the name. Name "Q1" with
		// details "full" gives "Details[full], Name[Q1]", and an unset field prints as "null".
		String RetVal = String.format("Details[%2$s], Name[%1$s]", mQuotaName, mQuotaDetails);
		return RetVal;
	}
	public void setQuotaDetails(String value)
	{
		mQuotaDetails = value;
	}



	public boolean getIsUserAction()
	{
		return mIsUserAction;
	}
	public void setIsUserAction(boolean isUserAction)
	{
		mIsUserAction = isUserAction;
	}

	/** 
	 get initial value of iteration jump
	 */
	public boolean getIterJumpInitial()
	{
		return mIterJumpInitial;
	}
	public void setIterJumpInitial(boolean inValue)
	{
		mIterJumpInitial = inValue;
	}

}

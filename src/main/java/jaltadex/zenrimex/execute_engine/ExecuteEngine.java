package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.BucketDependency;
import jaltadex.zenrimex.logic.BucketName;
import jaltadex.zenrimex.logic.BucketSubject;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.MetaBucket;
import jaltadex.zenrimex.logic.ScoreModel;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyLanguage;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.userlogic.interfaces.CustomActionHeader;
import jaltadex.zenrimex.userlogic.interfaces.IConnectionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUIMgr;
import jaltadex.zenrimex.userlogic.interfaces.IULValues;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceHeader;
import jaltadex.zenrimex.userlogic.interfaces.OnPreparePageParams;
import jaltadex.zenrimex.userlogic.interfaces.eSurveyStatus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine
{
	// +==========================================================+
	// | Class Variables section.                                 |
	// +==========================================================+
	protected StringBuilder mSurveyLoadIssues = null;

	protected ExecuteChapter mRootChapter = null;

	protected ExecuteChapter mLastCheckedChapter = null;

	/**
	 * These position fields are static, so every engine instance shares them, including child
	 * engines.
	 */
	private static int _BEFORE_LAST_DISPLAYED_QUESTION;

	private static String _BEFORE_LAST_ITERATION_VALUE;

	private static int _BEFORE_LAST_PAGE_IDX;

	private static int _LAST_DISPLAYED_QUESTION;

	private static int _LAST_DISPLAYED_QUESTION_IDX;

	private static String _LAST_ITERATION_VALUE;

	private static int _LAST_PAGE_IDX;

	/**
	 * The prefix and suffix are a pair that wraps a piping reference.
	 */
	protected static final String cBasicPipingPrefix = "<#ANSWER(";

	protected static final String cBasicPipingSuffix = ")#>";

	/**
	 * Builds the sheet prefix of a quota bucket name. Sheet "S1" gives "(S1) ", including the
	 * trailing space.
	 */
	private static final String kQuotaSheetNamePartFmt = "(%s) ";

	private static ArrayList<ExecuteQuestion> sEmptyList = new ArrayList<ExecuteQuestion>();

	boolean mBlockEmuLog;

	protected HashMap<Integer, InstanceBucket> mBucketIDtoBucket;

	protected HashMap<String, InstanceBucket> mBucketNametoBucket;

	private ScheduledExecutorService mClientDurationTimer;

	private IConnectionMgr mConnectionMgr;

	private IExecutionMgr mExecutionMgr;

	private ExtendScreenMgrImpl mExtendScreenMgr;

	private boolean mFirstTimeAfterReturn;

	protected ExecuteData mInfo;

	private int mLastChapterIntroIdx;

	protected ExecuteQuestion mLastHandledQuestion;

	private IVariables mOutputParams;

	protected OnPreparePageParams mPageParams;

	protected int mPageParamsIndex;

	private IExecuteData mPublicInfo;

	protected ArrayList mQuestionsOrig;

	ArrayList<int[]> mTempRandomQuestions;

	private IUIMgr mUIMgr;

	private String mULLastError;

	private IULValues mULValue;

	private ExecuteEngineData mEngineData = null;

	private ExecuteChapter mCurrentIterationExecuteChapter = null;

	protected ExecuteEngine mParentEngine = null;

	/**
	 * A new engine starts with the subject status whose value is 0.
	 */
	private eSurveyStatus mCurrSubjectStatus = eSurveyStatus.forValue(0);

	protected int mNextSubjectID = -1;

	protected Subject mCurrSubject = null;

	protected Survey mSurvey = null;

	protected String mClientVersion = "";

	protected ArrayList mQuestions = new ArrayList();

	protected HashMap<Integer, ExecuteQuestion> mQuestionsDict = new HashMap<Integer, ExecuteQuestion>();

	protected ArrayList mSelectedQuestions = new ArrayList();

	protected Surveyor mSurveyor = null;

	private IUserLogic mUserLogic = null;

	protected IUserAccessiable mUAUserLogic = null;

	protected int mDisplayQuesCount = 0;

	protected boolean mIncludeExcluded = false;

	protected boolean mAllowRandom = true;

	// Current question index within the question list
	private int mCurrArrayIndex = 0;

	protected boolean mEditMode = false;

	protected boolean mUseRules = true;

	protected boolean mNumOfQuesInPageChanegd = false;

	protected HashMap<Integer, Integer> mChapterIntros = new HashMap<Integer, Integer>();

	protected HashMap<Integer, ExecuteQuestion> mChapterClosers = new HashMap<Integer, ExecuteQuestion>();

	protected boolean mUseHTML = false;

	private boolean mCheckQuotas = false;

	protected boolean mHasRandomTopAns = false;

	protected boolean mHasRandomQuestions = false;

	protected boolean mHasRandomChapters = false;

	Random mRand = null;

	protected boolean mNeedsReRandom = true;

	protected boolean[] mJumpToBuckets = null;

	protected boolean mFreelyJumpToPage = false;

	protected boolean mIsGoingBack = false;

	protected boolean mFlagRaised = false;

	private int mFormattingCulture = -1;

	private int mFormattingResponseCulture = -1;

	private Locale mFormattingCultureLocale = null;

	private Locale mFormattingResponseCultureLocale = null;

	private QCUtils.QCCounters mQCCounters = new QCUtils.QCCounters();

	private int mRunningDuration = 0;

	private boolean mIgnoreEntranceRules = false;

	protected Boolean mTreatIsNullAnswersAsNull = null;

	private ArrayList<Runnable> mOnSubjectLocationChangedListeners = new ArrayList<Runnable>();

	protected int mSilentRecordingSinkQuestionID = -1;

	protected boolean mLegacyFilteredCategoriesEnumeration = false;

	protected ArrayList<ExecutePage> mPages = new ArrayList<ExecutePage>();

	protected ePagingMode mPagingMode = ePagingMode.Regular;

	private ScoreModel mScoreModel = null;

	protected List<InstanceBucket> mBuckets = null;

	protected HashMap<Integer, ArrayList<BucketName>> mBucketQuestions = null;

	protected HashMap<Integer, Boolean> mBucketResults = null;

	protected HashMap<Integer, ArrayList<BucketDependency>> mBucketIDtoBucketDependencies = null;

	private DataRow mBaseSubjectRow = null;

	private boolean mDisplayExecutionData = false;

	private boolean mShouldRunStartScripts = false;

	private IdxChangeEventArgs mFirstPerformedGoTo = null;

	private IdxChangeEventArgs mPerformedGoTo = null;

	private boolean mPerformEndQuestion = false;

	private boolean mPerformingExpression = false;

	boolean mHasNavCode = false;

	private int mExtendScreenCurrentLangugeID = -1;

	private boolean mExtendScreenLanguageChangedFromUL = false;

	SurveyLanguage mExtendScreenCurrLang = null;

	protected int mNumQuesInPage = 1;

	private int mCurrPageArrayIndex = -1;

	protected DummyUIMgr mDummyUIMgr = new DummyUIMgr();

	protected DummyDeviceMgr mDummyDeviceMgr = new DummyDeviceMgr();

	protected boolean mEmu = false;

	private QuotaMgrImpl mQuotaMgr = null;

	boolean mMDDDebugRun = false;

	private ISurveyExecutionProvider mSurveyExecutionProvider;


	public ExecuteEngine()
	{
		// Whether HTML is used is fixed once, at construction.
		this.mUseHTML = this.ShouldUseHTML();
		// The default provider is bound to this engine. setSurveyExecutionProvider can replace it
		// later.
		this.mSurveyExecutionProvider = new DefaultSurveyExecutionProvider(this);
		this.mSurveyLoadIssues = new StringBuilder();
	}

	/**
	 Returns the ID of the current survey, or Guid.Empty when there is no survey.
	 */
	public Guid getUsableSurveyID()
	{
		Guid retVal = Guid.Empty;
		if (this.mSurvey != null)
		{
			retVal = this.mSurvey.getID();
		}
		return retVal;
	}

	/** 
	 Does nothing by default.
	
	 @param inQuestion
	 */
	public void RunFailsafeIterationCleaner(ExecuteQuestion inQuestion)
	{
	}

	/** 
	 Passes each question to the handler until the handler returns false.
	
	 @param inHandler The handler to which to pass the items in the question loop
	 @param inParams  An array of parameters to be passed to the handler
	 */
	public void EnumQuestions(IQuestionIteratorHandler inHandler, Object... inParams)
	{
		for (Object ques : this.mQuestions)
		{
			// mQuestions is an untyped list, so null entries and entries of other types are
			// skipped and never reach the handler.
			if (ques != null && ques instanceof ExecuteQuestion)
			{
				ExecuteQuestion question = (ExecuteQuestion)ques;
				if (!inHandler.Exec(question, inParams))
				{
					break;
				}
			}
		}
	}

	/** 
	 Indicates whether the input question is effectively read-only or not.
	
	 @param inQuestion
	
	 @return
	 */
	public boolean IsReadOnly(ExecuteQuestion inQuestion)
	{
		return inQuestion.EffectiveIsReadOnly();
	}

	/** 
	 Reports a script error, flags it for QC and logs the full error if one is given.
	
	 @param inString The error message
	 @param inFullError The full error to log, may be empty
	 */
	@Override
	public final void ReportScriptError(String inString, String inFullError)
	{
		// The emulator message and the QC flag come first, and the full error is written to the
		// log only when it is not empty.
		this.DoEmulatorMessage(inString);
		QCUtils.FlagByRuntimeScriptError(inString, this);
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inFullError))
		{
			Logger.LogError(inFullError);
		}
	}

	/** 
	 Reports a script error without a full error.
	
	 @param inString The error message
	 */
	@Override
	public final void ReportScriptError(String inString)
	{
		this.ReportScriptError(inString, "");
	}

	public final IExecuteEngineDisplay getDisplayTarget()
	{
		return mDisplayTarget;
	}
	public final void setDisplayTarget(IExecuteEngineDisplay value)
	{
		mDisplayTarget = value;
	}
	private IExecuteEngineDisplay mDisplayTarget;

	/** 
	 Callback used to request the rendering of a page or an advance.
	 */
	public final IRequestRenderPage getRequestRenderPage()
	{
		return mRequestRenderPage;
	}
	public final void setRequestRenderPage(IRequestRenderPage value)
	{
		mRequestRenderPage = value;
	}
	private IRequestRenderPage mRequestRenderPage;

	/** 
	 Sets the current SurveyExecutionProvider to the given object.
	
	 @param inProvider The provider to use.
	 */
	public void setSurveyExecutionProvider(ISurveyExecutionProvider inProvider)
	{
		mSurveyExecutionProvider = inProvider;
	}

	/** 
	 The Guid of the header attachment.
	 */
	public Guid getHeaderAttachment()
	{
		return mHeaderAttachment;
	}
	public void setHeaderAttachment(Guid inValue)
	{
		mHeaderAttachment = inValue;
	}
	private Guid mHeaderAttachment;

	/** 
	 The relative size in percentages that the header attachment should take up in the header.
	 */
	public int getHeaderAttachmentPercentage()
	{
		return mHeaderAttachmentPercentage;
	}
	public void setHeaderAttachmentPercentage(int inValue)
	{
		mHeaderAttachmentPercentage = inValue;
	}
	private int mHeaderAttachmentPercentage;

	/** 
	 Whether the header attachment should take up all of the width of the header.
	 */
	public Boolean getHeaderAttachmentFillWidth()
	{
		// The value stays null until the setter is called, so unboxing it into a boolean before
		// then throws.
		return mHeaderAttachmentFillWidth;
	}
	public void setHeaderAttachmentFillWidth(boolean inValue)
	{
		mHeaderAttachmentFillWidth = inValue;
	}
	private Boolean mHeaderAttachmentFillWidth;


	/** 
	 Passes the event to the display target if displaying execution data is enabled and a target is assigned.
	 
	 @param inEvent  The event.
	 @param inParams The parameters to be passed to the display target.
	 */
	public final void Display(eDisplayEvent inEvent, Object... inParams)
	{
		// Only if enabled
		// If the engine object has this property assigned, dispatch!
		if (this.mDisplayExecutionData && this.mDisplayTarget != null)
		{
			// Exceptions from the display target are kept out of the engine's execution flow.
			try
			{
				this.mDisplayTarget.Display(inEvent, inParams);
			}
			// Exceptions from the display target are logged and ignored
			catch (Exception ex)
			{
				Logger.LogError(R.string.ERROR_EE020E, new Object[]{Utils.GetException(ex)});
			}
		}
	}

	/** 
	 Returns the current subject's running duration.
	 <seealso cref="mRunningDuration"/>
	 */
	public int GetRunningDuration()
	{
		return this.mRunningDuration;
	}

	/** 
	 Clears the current iteration chapter.
	 */
	public void clearCurrentIteration()
	{
		this.mCurrentIterationExecuteChapter = null;
	}

	/** 
	 Returns the logic chapter which is currently iterating.
	 Returns null if no such chapter exists.
	 <seealso cref="clearCurrentIteration"/>
	 */
	public final Chapter GetCurrentIterationChapter()
	{
		// A null iteration chapter gives null rather than an exception.
		return this.mCurrentIterationExecuteChapter == null ? null : this.mCurrentIterationExecuteChapter.getLogicChapter();
	}

	public ExecuteChapter getCurrentIteration()
	{
		return this.mCurrentIterationExecuteChapter;
    }

	/** 
	 Returns the iteration value of the current iteration chapter.
	 Returns "" if no such chapter exists.
	 */
	public String getCurrentIterationExecuteChapterIterationValue()
	{
		return this.mCurrentIterationExecuteChapter == null ? "" : this.mCurrentIterationExecuteChapter.GetIterationValue(-1);
	}

	/** 
	 Returns the iteration of the current iteration chapter.
	 Returns -1 if no such chapter exists.
	 */
	public int getCurrentIterationExecuteChapterIteration()
	{
		// -1 stands for no current iteration chapter.
		return this.mCurrentIterationExecuteChapter == null ? -1 : this.mCurrentIterationExecuteChapter.getIteration();
	}

	/** 
	 Sets the iteration of the current iteration chapter, if there is one.
	 */
	public void setCurrentIterationExecuteChapterIteration(int inValue)
	{
		// The setter is ignored when no chapter is iterating.
		if (this.mCurrentIterationExecuteChapter != null)
		{
			this.mCurrentIterationExecuteChapter.setIteration(inValue);
		}
	}

	/** 
	 Returns the ID of the chapter which is currently assigned to iterate.
	 Returns -1 if no such chapter exists.
	 <seealso cref="clearCurrentIteration"/>
	 */
	public int getCurrentIterationExecuteChapterID()
	{
		return this.mCurrentIterationExecuteChapter == null ? -1 : this.mCurrentIterationExecuteChapter.getID();
	}

	// <summary>This function prompts the user for a file name and adds an attachment to the current subject
	// <param name="inCopy">When true copying the file to the application's folder (not just keeping a reference)</param>
	// <param name="inPrompt">The Prompt string to be displayed to the user</param>
	// <param name="inDesc">Additional Description</param>
	// <param name="inName">Additional Name</param>
	// <param name="inLinkToQuestion">When true the attachment will be linked to the active question</param>
	// <param name="outError">When the operation fails indicates the reason</param>
	// <returns>Returning true when the file was attached, otherwise false and an error in outError parameter</returns>
	// </summary>
	@Override
	public final boolean AttachWithPrompt(boolean inCopy, String inPrompt, String inDesc, String inName, boolean inLinkToQuestion, String inExtraInfo, final RefObject<String> outError)
	{
		boolean retVal = false;
		// outError is cleared first, so a caller sees an empty error when no file is chosen.
		outError.argvalue = "";
		String path = this.GetUserFile(true, inPrompt);
		// A null or whitespace-only path means no file was chosen. The method then returns false
		// without attaching anything.
		if (path != null && !DotNetToJavaStringHelper.stringsEqual(path.trim(), ""))
		{
			retVal = this.AttachFileToSubject(path, inCopy, inDesc, inName, inLinkToQuestion, -1, null, null, inExtraInfo, eResultAttachmentFlags.None.getValue(), true, "", outError);
		}
		return retVal;
	}

	/** 
	 List sources exposed by the user logic.
	 @return Array of filled <seealso cref="ListSourceHeader"/>s, or null on failure.
	 */

	public final ListSourceHeader[] getListSourceHeaders()
	{
		ListSourceHeader[] retVal = null;
		try
		{
			// A null user logic raises a NullPointerException, which is caught here, so callers
			// get null and must check for it.
			retVal = this.mUserLogic.GetListSources();
		}
		catch (RuntimeException ex)
		{
			Logger.LogError(R.string.ERROR_EE021E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}

	/** 
	 Custom actions exposed by the user logic.
	 @return Array of filled <seealso cref="CustomActionHeader"/>s, or null on failure.
	 */
	public final CustomActionHeader[] getCustomActionHeaders()
	{
		CustomActionHeader[] retVal = null;
		try
		{
			// As with list sources, a failure or a null user logic yields null.
			retVal = this.mUserLogic.GetCustomActions();
		}
		catch (RuntimeException ex)
		{
			Logger.LogError(R.string.ERROR_EE022E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}

	public void OnScriptError(String inString)
	{
		// By default we do nothing
	}

	public void SubjectEnded(eEndReason inReason)
	{
		try
		{
			String reason = "";
			switch (inReason)
			{
				case Canceled:
					this.mUserLogic.OnCancel();
					reason = "Canceled";
					break;
				case Saved:
					this.mUserLogic.OnSave();
					reason = "Saved";
					break;
				case Submit:
					// A filtered-out value other than -1 turns a submit into a filter, so OnFilter
					// runs instead of OnSubmit.
					if (this.mCurrSubject.getFilteredOut() != -1)
					{
						this.mUserLogic.OnFilter();
						reason = "Filtered";
					}
					else
					{
						this.mUserLogic.OnSubmit();
						reason = "Submitted";
					}
					break;
			}
			// The message is written even for a reason not handled in the switch, with an empty
			// reason text. InnerFinish runs only after the user-logic callback has returned.
			this.DoEmulatorMessage("***** Subject " + reason + "*****");
			InnerFinish();
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_EE023E, new Object[]{Utils.GetException(ex)});
		}
	}

	/** 
	 Checks if a given action ID is registered in the UL as available to be run.
	
	 @param inActionID ID of the action which is being queried.
	
	 @return Whether an action with the given ID exists, and is currently available.
	 */
	public boolean IsActionAvailable(int inActionID)
	{
		boolean retVal = false;
		try
		{
			// Any exception, including a null user logic, reports the action as unavailable.
			retVal = this.mUserLogic.CheckCustomAction(inActionID);
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_EE024E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}

	/** 
	 Runs an action in the UL with a given ID.
	
	 @param inActionID ID of the action to be run
	 */
	public void DoAction(int inActionID)
	{
		try
		{
			// Failures are logged only, so callers cannot tell whether the action ran.
			this.mUserLogic.DoCustomAction(inActionID);
		}
		catch (Exception ex)
		{
			// Failed to perform action through the UL
			Logger.LogError(R.string.ERROR_EE025E, new Object[]{Utils.GetException(ex)});
		}
	}

	/**
	 Makes sure the score model is initialized and returns it.
	 @return The score model of this engine.
	 */
	protected final ScoreModel getScoreModel()
	{
		// The model is created on first use and initialised with the survey current at that time.
		// A survey set later does not rebuild it.
		if (this.mScoreModel == null)
		{
			this.mScoreModel = new ScoreModel();
			this.mScoreModel.Init(this.mSurvey);
		}
		return this.mScoreModel;
	}

	/** 
	 This method will set the parent engine for us to be used
	
	 @param inEngine
	 */
	public final void SetParentEngine(ExecuteEngine inEngine)
	{
		this.mParentEngine = inEngine;
	}

	/** 
	 Whether the engine is a child, that is, whether it has a parent engine.
	 */
	public final boolean getIsChild()
	{
		return this.mParentEngine != null ? true : false;
	}

	// +==========================================================+
	// | Class Properties section.                                |
	// | Class properties accessors.                              |
	// +==========================================================+
	/** 
	 Returns the random generator, creating it on first use.
	 @return The instance of <seealso cref="mRand"/>
	 */
	public Random getRand()
	{
		// The generator is created unseeded on first use. Because mRand is package-visible, a
		// generator assigned before the first call is used instead.
		if (this.mRand == null)
		{
            this.mRand = new Random();
		}
		return this.mRand;
	}

	/** 
	 Gets the user logic object of this class
	
	 @return
	 */
	public final IUserLogic getUserLogic()
	{
		return this.mUserLogic;
	}
	protected final void setUserLogic(IUserLogic value)
	{
		this.mUserLogic = value;
	}

	/** 
	 The list of instance buckets of this subject.
	 Note: Always check for null.
	 */
	public final List<InstanceBucket> getBuckets()
	{
		return this.mBuckets;
	}
	/** 
	 Sets the bucket list, and also sets a pair of indexes to make access by name or id easier for the engine.
	 This pair of indexes map bucket names to the InstanceBucket objects that have those names and buckets ids to their objects respectively.
	 
	 @param value the list of buckets to set and index.
	 
	 @return Whether the set on mBuckets succeeded or not.
	 */
	public final boolean setBuckets(List<InstanceBucket> value)
	{
		boolean retVal = false;
		RefObject<HashMap<Integer, InstanceBucket>> bucketIDtoBucket = new RefObject<HashMap<Integer, InstanceBucket>>(null);
		RefObject<HashMap<String, InstanceBucket>> bucketNametoBucket = new RefObject<HashMap<String, InstanceBucket>>(null);
		// The fields change only when indexing succeeds, so a null list keeps the previous buckets
		// and both indexes in place.
		if (ExecuteEngine.setBuckets(this.mSurvey, value, bucketIDtoBucket, bucketNametoBucket))
		{
			this.mBuckets = value;
			this.mBucketIDtoBucket = bucketIDtoBucket.argvalue;
			this.mBucketNametoBucket = bucketNametoBucket.argvalue;
			retVal = true;
		}
		return retVal;
	}

	public static boolean setBuckets(Survey inSurvey, List<InstanceBucket> inBuckets, final RefObject<HashMap<Integer, InstanceBucket>> outBucketIDtoBucket, final RefObject<HashMap<String, InstanceBucket>> outBucketNameToBucket)
	{
		boolean retVal = false;
		// A null list returns false and leaves both out references as they were. An empty list
		// gives two empty maps and returns true.
		if (inBuckets != null)
		{
			//index the given buckets by ID and by name.
			outBucketIDtoBucket.argvalue = new HashMap<Integer, InstanceBucket>(inBuckets.size());
			outBucketNameToBucket.argvalue = new HashMap<String, InstanceBucket>(inBuckets.size());
			//build a map of the names (with and without prefixes for 1st-sheet buckets) to the bucket objects.
			String firstMetaBucketName = null;
			int firstMetaBucketID = -1;
			boolean hasMoreThanOneSheet = false;
			try
			{

				// More than one meta bucket under the root counts as more than one sheet, and only
				// then are first-sheet aliases built.
				if (inSurvey.getRootMetaBucket().getMetaBuckets().size() > 1)
				{
					hasMoreThanOneSheet = true;
				}
				else
				{
					hasMoreThanOneSheet = false;
				}

				if (hasMoreThanOneSheet)
				{
					// The meta buckets are copied into a new list so that sorting does not reorder
					// the survey's own collection.
					ArrayList<MetaBucket> sorted = new ArrayList<MetaBucket>();
					for (MetaBucket bucket : inSurvey.getRootMetaBucket().getMetaBuckets())
					{
						sorted.add(bucket);
					}

					// The sheet that sorts first under the survey's ID comparer is treated as the
					// first sheet, and its name and ID drive the aliasing below.
					Collections.sort(sorted, inSurvey.getRootMetaBucket().getMetaBuckets().GetIDComparer());
					firstMetaBucketName = sorted.get(0).getName();
					firstMetaBucketID = sorted.get(0).getID();
				}
			}
			catch (Exception e)
			{
			}
			// A duplicate ID or name overwrites the earlier entry, so the last bucket in the list
			// wins that key.
			for (InstanceBucket bucket : inBuckets)
			{
				String name = bucket.getName();
				outBucketIDtoBucket.argvalue.put(bucket.getBucketID(), bucket);
				outBucketNameToBucket.argvalue.put(name, bucket);
				if (hasMoreThanOneSheet)
				{
					try
					{
						BucketName bucketName = inSurvey.getBucketNames().GetBucketNameByID(bucket.getBucketID());
						int pID;
						if (bucketName.getHash().length() > 0)
						{
							// The hash is read as text whose part before the first ';' is the
							// parent meta bucket ID, so "12;..." gives 12. A hash with no ';'
							// makes substring throw, which the catch below swallows, so that
							// bucket gets no alias. An empty hash gives -1, which never matches.
							pID = Integer.parseInt(bucketName.getHash().substring(0, bucketName.getHash().indexOf(";")));
                            
						}
						else
						{
							pID = -1;
						}
						if (pID != -1 && firstMetaBucketID == pID)
						{
							// Adds a second name key for buckets on the first sheet. With
							// getUseSheetNameInFirstSheetQuotas set, the sheet prefix is stripped,
							// so with first sheet "S1" the name "(S1) Age" is also indexed as
							// "Age". Otherwise a sheet-prefixed key built from
							// kQuotaSheetNamePartFmt and the name is added. The bucket's own name
							// key stays either way.
							outBucketNameToBucket.argvalue.put(inSurvey.getUseSheetNameInFirstSheetQuotas() ? name.replace(String.format(kQuotaSheetNamePartFmt, firstMetaBucketName), "") : String.format(kQuotaSheetNamePartFmt + " %s", firstMetaBucketName, name), bucket);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			retVal = true;
		}
		return retVal;
	}

	public final List<BucketSubject> CalcSubjectBuckets()
	{
		List<BucketSubject> retVal = new ArrayList<BucketSubject>();
		try
		{
			if (this.mBuckets != null && this.mUserLogic != null)
			{
				// CalcBucket is evaluated inside a user-logic context, which is exited after the
				// loop. A subject is counted in a bucket only when CalcBucket returns more than
				// zero.
				Object cx = this.mUserLogic.ContextEnter();
				for (InstanceBucket bucket : this.mBuckets)
				{
					if (this.CalcBucket(cx, bucket.getBucketID()) > 0)
					{
						BucketSubject bucketSubject = new BucketSubject();
						bucketSubject.setBucketID(bucket.getBucketID());
						bucketSubject.setInstanceID(bucket.getInstanceID());
						bucketSubject.setSurveyID(this.getSurvey().getID());
						// Each entry takes the bucket and instance IDs from the bucket, plus the
						// current survey and surveyor IDs.
						bucketSubject.setUserID(this.getSurveyor().mUserID);
						retVal.add(bucketSubject);
					}
				}

				this.mUserLogic.ContextExit(cx);
			}
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_EE034E, new Object[]{Utils.GetException(ex)});
		}

		return retVal;
	}

	private InstanceBucket GetBucketTargetZero(BucketName inBucketName)
	{
		// Builds a bucket that keeps only the name, bucket ID and survey ID of inBucketName.
		// Target, exceed and current counts are all zero, and the exceed action is Cancel.
		InstanceBucket bucketTargetZero = new InstanceBucket();
		bucketTargetZero.setCountTarget(0);
		bucketTargetZero.setCountExceed(0);
		bucketTargetZero.setCountCurr(0);
		bucketTargetZero.setExceedAction(InstanceBucket.ExceedActionType.Cancel);
		bucketTargetZero.setName(inBucketName.getName());
		bucketTargetZero.setBucketID(inBucketName.getBucketID());
		bucketTargetZero.setSurveyID(inBucketName.getSurveyID());

		return bucketTargetZero;
	}

	/** 
	 Gets the Survey
	
	 @return
	 */
	public final Survey getSurvey()
	{
		return this.mSurvey;
	}

	/** 
	 Gets whether the subject is HTML or not.
	
	 @return
	 */
	public final boolean getUseHTML()
	{
		return this.mUseHTML;
	}

	public final boolean getFreelyJumpToPage()
	{
		return this.mFreelyJumpToPage;
	}
	public final void setFreelyJumpToPage(boolean value)
	{
		this.mFreelyJumpToPage = value;
	}

	/** 
	 Returns the surveyor
	
	 @return
	 */
	public final Surveyor getSurveyor()
	{
		return this.mSurveyor;
	}

	/** 
	 Include Excluded questions
	
	 @return
	 */
	public final boolean getIncludeExcluded()
	{
		return this.mIncludeExcluded;
	}
	public final void setIncludeExcluded(boolean value)
	{
		this.mIncludeExcluded = value;
	}

	/** 
	 Gets/sets whether the engine should run randomization functions as part of its execution.
	 Default: true.
	 */
	public final boolean getAllowRandom()
	{
		return this.mAllowRandom;
	}
	public final void setAllowRandom(boolean value)
	{
		this.mAllowRandom = value;
	}

	/** 
	 get the currently displayed question
	
	 @return
	 */
	public final ExecuteQuestion getCurrQuestion()
	{
		ExecuteQuestion question;
		try
		{
			// An index outside the list gives null instead of an exception. An entry that is not
			// an ExecuteQuestion throws a cast exception, which is logged here, and null is
			// returned.
			question = this.mCurrArrayIndex >= 0 && this.mCurrArrayIndex < this.mQuestions.size() ? (ExecuteQuestion)this.mQuestions.get(this.mCurrArrayIndex) : null;
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_EE026E, new Object[]{Utils.GetException(ex)});
			question = null;
		}
		return question;
	}

	public interface IRequestRenderPage
	{
		public void RequestRenderPage(int inPageIdx);

		public void RequestAdvance();
	}

	public enum eDisplayEvent
	{
		ChapterStart,
		ChapterEnd;

		public int getValue()
		{
			return this.ordinal();
		}

		public static eDisplayEvent forValue(int value)
		{
			// Values are ordinals, so reordering the constants changes their numbers. A value
			// outside the range throws ArrayIndexOutOfBoundsException.
			return values()[value];
		}
	}

	public interface IQuestionIteratorHandler
	{
			boolean Exec(ExecuteQuestion inQuestion, Object... inParams);
	}

	public interface IExecuteEngineDisplay
	{
		/** 
		 Developers could hook here to recieve runtime callbacks during the engine's runtime.
		
		 @param inEvent  Developers should use <see cref="eDisplayEvent"/>
		 @param inParams The parameters of the event.
		 */
		void Display(eDisplayEvent inEvent, Object[] inParams);
	}

}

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
import android.location.Location;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.JSUserLogic;
import jaltadex.zenrimex.android.LCID;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.UserLogicImpl;
import jaltadex.zenrimex.android.eQualityControlFlagNew;
import jaltadex.zenrimex.android.eSurveyQualityControlQuestionFlags;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.ParaTimerTask;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.compatability.SimpleEncryption;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.ChildSurvey;
import jaltadex.zenrimex.logic.GPSUtils;
import jaltadex.zenrimex.logic.GPSUtilsBase.eValues;
import jaltadex.zenrimex.logic.GPSUtilsBase;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.IAnswerExecutionProvider;
import jaltadex.zenrimex.logic.MetaBucketsHelper;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.ShortSubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.SurveyScale;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.eAmericanRenderMode;
import jaltadex.zenrimex.logic.eMapEditorType;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eOtherSpecifyType;
import jaltadex.zenrimex.logic.eQuestionAttachmentSourceType;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.eSubjectFinishedBy;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.logic.eSurveyTextItemType;
import jaltadex.zenrimex.logic.eTextType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.multimedia.AttachmentTypeHandler;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.userlogic.impl.UserLogicContents;
import jaltadex.zenrimex.userlogic.interfaces.AttachmentSourceParams;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChapterInfo;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IDependencies;
import jaltadex.zenrimex.userlogic.interfaces.IDestinationOptions;
import jaltadex.zenrimex.userlogic.interfaces.IDeviceMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExtendScreenMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExtensionDll;
import jaltadex.zenrimex.userlogic.interfaces.IExternalQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.IFileMonitors;
import jaltadex.zenrimex.userlogic.interfaces.IGPSInfo;
import jaltadex.zenrimex.userlogic.interfaces.IIntentInfo;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.IListSourceItem;
import jaltadex.zenrimex.userlogic.interfaces.IMapCallback;
import jaltadex.zenrimex.userlogic.interfaces.IQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.ISerial;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRec;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRecEx;
import jaltadex.zenrimex.userlogic.interfaces.ITask;
import jaltadex.zenrimex.userlogic.interfaces.ITimers;
import jaltadex.zenrimex.userlogic.interfaces.ITopBanner;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRec;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRecEx;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.OnAnswerChangedParams;
import jaltadex.zenrimex.userlogic.interfaces.OnSignalStrengthChangedParams;
import jaltadex.zenrimex.userlogic.interfaces.RenderGridParams;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;
import jaltadex.zenrimex.userlogic.interfaces.STGListItem;
import jaltadex.zenrimex.userlogic.interfaces.UserSelectionOptions;
import jaltadex.zenrimex.userlogic.interfaces.eAskButtons;
import jaltadex.zenrimex.userlogic.interfaces.eAskResult;
import jaltadex.zenrimex.userlogic.interfaces.eComparisonOps;
import jaltadex.zenrimex.userlogic.interfaces.eDateType;
import jaltadex.zenrimex.userlogic.interfaces.eEnterQuestionResult;
import jaltadex.zenrimex.userlogic.interfaces.eExtraLabel;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;
import jaltadex.zenrimex.userlogic.interfaces.eInfoType;
import jaltadex.zenrimex.userlogic.interfaces.eInterviewExtraField;
import jaltadex.zenrimex.userlogic.interfaces.eJumpQuestionResult;
import jaltadex.zenrimex.userlogic.interfaces.ePageType;
import jaltadex.zenrimex.userlogic.interfaces.ePlatform;
import jaltadex.zenrimex.userlogic.interfaces.eQResponseType;
import jaltadex.zenrimex.userlogic.interfaces.eQuestionDependencyType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedActionType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaFilledResult;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import jaltadex.zenrimex.userlogic.interfaces.eUploadOfStoppedInterviewStatus;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.mozilla.javascript.Helper;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine
{
	// +==========================================================+
	// | Class Variables section.                                 |
	// +==========================================================+
	protected StringBuilder mSurveyLoadIssues = null;

	// The root chapter of the survey that's currently active.
	protected ExecuteChapter mRootChapter = null;

    /**
     * The chapter used as the "previous" one when entrance rules are checked.
     * CheckPageEntranceRule moves it temporarily and then restores it.
     */
    protected ExecuteChapter mLastCheckedChapter = null;

	/**
	 * These position fields are static, so every engine instance shares them, including child
	 * engines.
	 */
	private static int _BEFORE_LAST_DISPLAYED_QUESTION;

	private static String _BEFORE_LAST_ITERATION_VALUE;

	private static int _BEFORE_LAST_PAGE_IDX;

	private static int _LAST_DISPLAYED_QUESTION;

    /**
     * Static, so shared by all engine instances. Set to -2 when the scan runs past the last page.
     */
    private static int _LAST_DISPLAYED_QUESTION_IDX = 0;

	private static String _LAST_ITERATION_VALUE;

	// This data is kept for debugging purposes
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

    /**
     * When set, emulator lines skip mInfo and only reach the trace log in debug or testing builds.
     */
    boolean mBlockEmuLog;

	protected HashMap<Integer, InstanceBucket> mBucketIDtoBucket;

	protected HashMap<String, InstanceBucket> mBucketNametoBucket;

    private ScheduledExecutorService mClientDurationTimer = null;

	private IConnectionMgr mConnectionMgr;

	private IExecutionMgr mExecutionMgr;

	private ExtendScreenMgrImpl mExtendScreenMgr;

	private boolean mFirstTimeAfterReturn;

    /**
     * Caller supplied info object
     */
    protected ExecuteData mInfo;

	private int mLastChapterIntroIdx;

	protected ExecuteQuestion mLastHandledQuestion;

	private IVariables mOutputParams;

    /**
     * mPageParams belongs to the page whose array index is stored in mPageParamsIndex. A mismatch
     * means the params are stale.
     */
    protected OnPreparePageParams mPageParams;

	protected int mPageParamsIndex;

	private IExecuteData mPublicInfo;

	protected ArrayList mQuestionsOrig;

	/**
	 * One int[] of question IDs per random group. It stays null until BuildRandomQuestions runs,
	 * which is why GetQuestionsRandomOrder checks it.
	 */
	ArrayList<int[]> mTempRandomQuestions;

	private IUIMgr mUIMgr;

	private String mULLastError;

	private IULValues mULValue;

	private ExecuteEngineData mEngineData = null;

	private ExecuteChapter mCurrentIterationExecuteChapter = null;

	/**
	 * Engine of the survey this survey was opened from, null if none
	 */
	protected ExecuteEngine mParentEngine = null;

	/**
	 * A new engine starts with the subject status whose value is 0.
	 */
	private eSurveyStatus mCurrSubjectStatus = eSurveyStatus.forValue(0);

	protected int mNextSubjectID = -1;

	protected Subject mCurrSubject = null;

    /**
     * The executed survey
     */
    protected Survey mSurvey = null;

	protected String mClientVersion = "";

    /**
     * mQuestions and mQuestionsDict hold the same questions, so ClearmQuestions empties both
     * together.
     */
    protected ArrayList mQuestions = new ArrayList();

	protected HashMap<Integer, ExecuteQuestion> mQuestionsDict = new HashMap<Integer, ExecuteQuestion>();

    protected ArrayList mSelectedQuestions = new ArrayList<>();

	protected Surveyor mSurveyor = null;

	// The UserLogic for this survey
	private IUserLogic mUserLogic = null;

	protected IUserAccessiable mUAUserLogic = null;

	protected int mDisplayQuesCount = 0;

	protected boolean mIncludeExcluded = false;

	protected boolean mAllowRandom = true;

	// Current question index within the question list
	private int mCurrArrayIndex = 0;

    protected boolean mEditMode = false; // IsEdit

	// Whether jump and dependency rules affect the page breaks
	protected boolean mUseRules = true;

	// Set when the number of questions in a page changed, forces a rebuild of the pages
	protected boolean mNumOfQuesInPageChanegd = false;

	/// <summary>
	/// Maps a chapter ID to the jump target of its chapter intro.
	/// </summary>
	protected HashMap<Integer,Integer> mChapterIntros = new HashMap<Integer,Integer>();

    protected HashMap<Integer, ExecuteQuestion> mChapterClosers = new HashMap<Integer, jaltadex.zenrimex.execute_engine.ExecuteQuestion>();

	protected boolean mUseHTML = false;

	private boolean mCheckQuotas = false;

	protected boolean mHasRandomTopAns = false;

	// When set, the pages array is rebuilt on every init
	protected boolean mHasRandomQuestions = false;

	// Random the chapter order (index)
	protected boolean mHasRandomChapters = false;

	Random mRand = null;

	protected boolean mNeedsReRandom = true;

	protected boolean[] mJumpToBuckets = null;

	protected boolean mFreelyJumpToPage = false;

	protected boolean mIsGoingBack = false;

	protected boolean mFlagRaised = false;

    /**
     * A culture of -1 or 0 means none is set. The matching Locale is resolved lazily and cached on
     * first use.
     */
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

    /**
     * Array of pages. This is where we store the execute pages
     */
    protected ArrayList<ExecutePage> mPages = new ArrayList<ExecutePage>();

	protected ePagingMode mPagingMode = ePagingMode.Regular;

	private ScoreModel mScoreModel = null;

	protected List<InstanceBucket> mBuckets = null;

	protected HashMap<Integer, ArrayList<BucketName>> mBucketQuestions = null;

	protected HashMap<Integer, Boolean> mBucketResults = null;

	protected HashMap<Integer, ArrayList<BucketDependency>> mBucketIDtoBucketDependencies = null;

	/**
	 * Lazily filled cache for GetBaseSubjectRow.
	 */
	private DataRow mBaseSubjectRow = null;

	private boolean mDisplayExecutionData = false;

	private boolean mShouldRunStartScripts = false;

	/// <summary>
	/// The first go-to performed by EndQuestion while leaving the current page.
	/// </summary>
	private IdxChangeEventArgs mFirstPerformedGoTo = null;

	private IdxChangeEventArgs mPerformedGoTo = null;

	private boolean mPerformEndQuestion = false;

	private boolean mPerformingExpression = false;

	boolean mHasNavCode = false;

	private int mExtendScreenCurrentLangugeID = -1;

	private boolean mExtendScreenLanguageChangedFromUL = false;

	SurveyLanguage mExtendScreenCurrLang = null;

	// Num of questions in a page
	protected int mNumQuesInPage = 1;

	// Index in PagesArray, currently active page represents the current question.
	private int mCurrPageArrayIndex = -1;

	protected DummyUIMgr mDummyUIMgr = new DummyUIMgr();

	protected DummyDeviceMgr mDummyDeviceMgr = new DummyDeviceMgr();

    /**
     * Reported by getIsEmulator.
     */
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

	/**
	 * getValue and forValue rely on ordinal, so reordering the constants changes their numeric
	 * values. forValue throws for any value outside 0..1.
	 */
	public static enum eDisplayEvent
	{
		ChapterStart, ChapterEnd;

		public int getValue()
		{
			return this.ordinal();
		}

		public static eDisplayEvent forValue(int value)
		{
			return values()[value];
		}
	}

	public interface IQuestionIteratorHandler
	{
		public boolean Exec(ExecuteQuestion inQuestion, Object... inParams);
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
        return mUserLogic;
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
                                    result.argvalue = mUserLogic.CalcQuestionExpression(inQues.getmIdx(),
                                            successful, errors).toString();
                                    this.SetCurrentIteration(rollBackIter);
                                } else {
                                    result.argvalue = mUserLogic.CalcQuestionExpression(inQues.getmIdx(),
                                            successful, errors).toString();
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


    ////////////////////////////////////////
    // Members
    ////////////////////////////////////////

    /**
     * Resets the engine for a new subject or one being reopened, without running the survey init
     * script. inResetSubject creates a new subject; otherwise the current one is edited.
     */
    public final void ResetWithoutSurveyInitScript(boolean inResetSubject, Assigning inAssigning, Task inTask, boolean inEditMode)
    {
        EnableExecutionMgr();
        if (!inResetSubject && mCurrSubject != null)
        {
            // First time we enter the interview after it got returned
            this.mFirstTimeAfterReturn = mCurrSubject.getFirstTimeOpenedAfterReturned();
            //Edit
            if (mCurrSubject.getStatus() == eSubjectStatus.ReturnedToObserver)
                mCurrSubjectStatus = eSurveyStatus.EditReturned;
            else if (mCurrSubject.getStatus() == eSubjectStatus.ObserverHandling)
                mCurrSubjectStatus = eSurveyStatus.EditTextReturn;
            else if (mCurrSubject.getStatus() == eSubjectStatus.ObserverInProgress)
                mCurrSubjectStatus = eSurveyStatus.EditObserverInProgress;
            else if (mCurrSubject.getCompleted())
                mCurrSubjectStatus = eSurveyStatus.EditCompleted;
            else
                mCurrSubjectStatus = eSurveyStatus.EditNotCompleted;

            if (this.mSurvey.getContinueNetDurationCounting())
                if (this.mCurrSubject.getCompleted() || this.mCurrSubject.getFirstTimeOpenedAfterReturnedWasCompleted())
                    this.mCurrSubject.setContinueNetDurationCounting(true);
        }
        else
        {
            // NEW
            mCurrSubjectStatus = eSurveyStatus.New;
        }

        if (inResetSubject || (mCurrSubject != null && mCurrSubject.getCompleted()) || (mCurrSubject != null && mCurrSubject.getIsReturned() && mCurrSubject.getFirstTimeOpenedAfterReturned()))
        {
            boolean returnedWasCompleted = false;
            if (mCurrSubject != null && mCurrSubject.getFirstTimeOpenedAfterReturned())
            {
                // Read before the flags are cleared below, since the check that follows still
                // needs it.
                returnedWasCompleted = mCurrSubject.getFirstTimeOpenedAfterReturnedWasCompleted();
                mCurrSubject.setFirstTimeOpenedAfterReturnedWasCompleted(false);
                mCurrSubject.setFirstTimeOpenedAfterReturned(false);
                mCurrSubject.setSavedForSurveyor(false);
            }

            // check again after changing the completed status
            if (null == mCurrSubject || !mCurrSubject.getIsUploadAfterStopped() || mCurrSubject.getCompleted() || returnedWasCompleted)
            {
                mCurrArrayIndex = -1;
                clearCurrentIteration();
                mCurrPageArrayIndex = -1;
                mLastCheckedChapter = null;
            }
        }

        this.mEditMode = inEditMode;
        this.mCheckQuotas = true;
        mFlagRaised = false;
        mLastHandledQuestion = null;

        ResetBuckets();//before InitQuestionsArray of reset

        if (inResetSubject)
        {
            mRunningDuration = 0;
            this.mCurrSubject = new Subject(mNextSubjectID, mSurvey.getID());
            if (mCurrSubject == null)
                Logger.AddDebugTrace("EE::Reset fail");
            else
                Logger.AddDebugTrace("EE::Reset success");

            mCurrSubject.GetInfoFromAssigning(inAssigning);
            mCurrSubject.GetInfoFromTask(inTask);
            InitNewSubjectValues(mCurrSubject);
            this.InitQuestionsArray(false);
            // Stored after InitQuestionsArray so it records the randomized order the subject sees.
            this.mCurrSubject.setQuestionIDsByOrder(GetQuestionOrder(mQuestions));
            SurveyLanguage lang = mSurvey.getSurveyLanguages().GetByID(mSurvey.getCurrentLanguageID());
            this.getCurrentSubject().getCustomColumns().SetString(SubjectCustomColumns.eColumns.LastUsedLanguage,getLangInfo());
            DoEmulatorMessage(String.format("***** Subject started %1$s *****", (lang != null ? "Language: " + lang.getName() : "")));
            this.mEngineData.setNavigationData(new NavigationData());
        }
        else
        {
            if (mInfo == null)
                LoadSerBag();

            // A reopened subject keeps its loaded data and only re-randomizes.
            this.RandomizeSurvey();

        }
        // Per-subject values are reset on every reset, new or reopened.
        this.mBaseSubjectRow = null;
        this.mTreatIsNullAnswersAsNull = null;
        mSurvey.ClearExecutionProviders();

        InnerReset(inResetSubject);

        this.mSilentRecordingSinkQuestionID = -1;

        this.mHeaderAttachment = Guid.Empty;
        this.mHeaderAttachmentPercentage = -1;
        this.mHeaderAttachmentFillWidth = null;
    }

    public final void ResetPostUI(boolean inResetSubject)
    {
        InnerResetPostUI(inResetSubject);
    }

    /**
     * Fills the values a new subject starts with: serial bag, location store, device type and the
     * time zone offset in minutes.
     */
    protected final void InitNewSubjectValues(Subject ioSubject)
    {
        LoadSerBag();
        ioSubject.setLocationStoreID(mSurvey.getLocationStoreID());
        try
        {
            // If the device type cannot be read the column stays unset; the subject is still
            // created.
            ioSubject.getCustomColumns().SetInt(SubjectCustomColumns.eColumns.DeviceType,GetDeviceMgr().getDeviceType().getValue() );
        }
        catch (Exception inE)
        {
        }
        // getOffset returns milliseconds for the current instant, daylight saving included.
        // Example: UTC+2 is 7200000 ms, stored as 120 minutes.
        ioSubject.setOrigUTCMins((short)(TimeZone.getDefault().getOffset(new java.util.Date().getTime()) / 60000));
        DoInitNewSubjectValues(ioSubject);

    }




    protected String getClientSTGVersion()
    {
        return mClientVersion;
    }

    /**
     * Loads the survey and its user logic and builds the question array. Returns false and fills
     * outError when loading fails.
     */
    public final boolean Init(Survey inSurvey, Surveyor inSurveyor, String inUserLogicFilePath, String inTempUserLogicFilePath, int inPageIdx, String inClientVersion, boolean inIsChildSurvey, RefObject<String> outError)
    {
        boolean allGood = true;
        // Cleared first so a success always leaves an empty error string.
        outError.argvalue = "";

        try
        {
            ClearMembers();

            this.mSurvey = inSurvey;
            this.mClientVersion = inClientVersion;
            this.mSurveyor = inSurveyor;

            // A survey that runs as Dimensions goes on loading even when user logic fails to load.
            if (InitUserLogic(inUserLogicFilePath, inTempUserLogicFilePath, inIsChildSurvey, outError) || mSurvey.getRunAsDimensions())
            {
                ResetBuckets();
                this.InitQuestionsArray(true);
                if (this.mEngineData != null)
                    this.mEngineData.setNavigationData(new NavigationData());
                if (getCurrQuestion() != null)
                    getCurrQuestion().setPageIdx(inPageIdx);
                SurveyLoaded();
            }
            else
            {
                allGood = false;
            }
        }

        catch (RuntimeException ex)
        {
            Logger.LogError(R.string.ERROR_EE001E, new Object[]{Utils.GetException(ex)});
            allGood = false;
        }
        return allGood;
    }

    protected void SurveyLoaded()
    {
    }

    private void ClearMembers()
    {
        // Cleared so a new Init does not reuse quota and score state from an earlier survey.
        this.mQuotaMgr = null;
        this.mScoreModel = null;

    }

    /**
     * Builds the JavaScript user logic from the survey's compressed source. Returns false and sets
     * the user logic to null when the source is empty, fails to load or throws.
     */
    protected final boolean InitUserLogic(String inUserLogicFilePath, String inTempUserLogicFilePath, boolean inIsChildSurvey, RefObject<String> outError)
    {
        boolean retVal = true;
        outError.argvalue = "";

        try
        {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(this.mSurvey.getULSourceCompressedData()))
            {
                UserLogicContents contents = UserLogicContents.CreateFromXML(this.mSurvey.getULSourceCompressedData());
                // The parsed contents are all that is needed from here on, so the source is
                // dropped to free memory before the engine is built.
                this.mSurvey.setULSource(null);

                System.gc();

                // This setting is static and shared, so a child survey keeps the one set by its
                // parent.
                if (!inIsChildSurvey)
                    Helper.sULInvariantLocaleNewMode = this.mSurvey.getULInvariantLocaleNewMode();

                this.mUserLogic = new JSUserLogic();
                if (((JSUserLogic)mUserLogic).Init(this, contents, outError))
                {
                    try
                    {
                        this.mHasNavCode = this.mUserLogic.HasFunction("dbl_NavSurvey");
                    }
                    catch (Exception inE)
                    {
                    }
                    // The accessible interface is only set when Init succeeds; on failure it keeps
                    // any earlier value.
                    mUAUserLogic = mUserLogic.GetUA();
                }
                else
                {
                    Logger.LogError("EE::InitUserLogic - could not load");
                    mUserLogic = null;
                    retVal = false;
                }
            }
            else
            {
                Logger.LogError("EE::InitUserLogic - User Logic is empty");
                mUserLogic = null;
                retVal = false;
            }// else
        }
        catch (Exception inException)
        {
            Logger.LogException("EE::InitUserLogic", inException);
            mUserLogic = null;
            retVal = false;
        }
        return retVal;
    }


    public final IUserAccessiable getUserAccesiableUserLogic()
    {
        return mUAUserLogic;
    }

    @Override
    public final boolean IsGoingBack()
    {
        return this.mIsGoingBack;
    }

    /////////////////////////////////////////////////
    // builds the question array from the chapters and randomizes it
    //
    protected final boolean[] BuildQuestionsArray()
    {
        mChapterIntros = new HashMap<Integer, Integer>();
        mChapterClosers = new HashMap<Integer, ExecuteQuestion>();

        ClearmQuestions();
        mSelectedQuestions.clear();
        this.mDisplayQuesCount = 0;

        // Chapter intros get indexes after the last question index. Example: with 10 questions the
        // first intro is 10.
        int chapterIntroIdx = mSurvey.getQuestions().getCount();

        // all this data is passed to the chapters
        this.mEngineData = new ExecuteEngineData();

        mEngineData.mChapterQuestionRandomGroupInfo = new HashMap<>();

        mEngineData.mChapterIntros = this.mChapterIntros;
        mEngineData.mChapterClosers = this.mChapterClosers;
        mEngineData.mJumpToQuestions = new HashMap<>();
        mEngineData.mSelectedQuestions = this.mSelectedQuestions;
        mEngineData.mJumpToChapterIds = new HashMap<>();
        mEngineData.mIncludeExcluded = this.mIncludeExcluded;
        mEngineData.mChapterIntroIdx = chapterIntroIdx;
        mEngineData.mChapterIDsToExecuteChapters = new HashMap<Integer, ExecuteChapter>();
        mEngineData.mInternalRandomGroup = -1;

        this.mRootChapter = new ExecuteChapter(this.mSurvey.getRootChapter(), null, this, mEngineData, mUserLogic, false);

        ReCreateQuestionsFromChapters();

        mLastChapterIntroIdx = this.mEngineData.mChapterIntroIdx;

        // one slot per question and per sub chapter; true marks a jump target
        boolean[] jumpToIndexes = new boolean[this.mSurvey.getQuestions().getCount() + this.mSurvey.getRootChapter().GetAllSubChapters().size()];

        // mark the questions that are jumped to
        for (Integer integer: mEngineData.mJumpToQuestions.keySet())
        {
            int key = integer;
            if (key != -1)
                jumpToIndexes[key] = true;
        }
        // mark the chapter intros of the chapters that are jumped to
        for (Integer integer: mEngineData.mJumpToChapterIds.keySet())
        {
            int key = integer;
            if (key != -1 && mChapterIntros.containsKey(key))
                jumpToIndexes[mChapterIntros.get(key)] = true;
        }

        // Same list object as mQuestions, so the randomizing below also reorders mQuestionsOrig.
        this.mQuestionsOrig = mQuestions;
        this.RandomizeSurvey(); //randomizes answers, questions and chapters

        return jumpToIndexes;
    }

    ///////////////////////////////////////////////////////
    // Adds the questions from the chapters
    //
    private final void ReCreateQuestionsFromChapters()
    {
        ClearmQuestions();

        // add the chapters, returns true if we have random chapters
        this.mHasRandomChapters = this.mRootChapter.AddQuestionsToArray(mQuestions);
    }

    ///////////////////////////////////////////////////////
    // Updates the display index of the questions
    private final void SetQuestionIndices()
    {
        mDisplayQuesCount = 0;
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions)
        {
            // Only displayable questions get a display index; the others keep whatever index they
            // had.
            if (ques.getQuestionType() != eQuestionType.eqtNoQuestion && !ques.getQuestionWillNeverBeShown())
            {
                mDisplayQuesCount += 1;
                ques.setDisplayIdx(mDisplayQuesCount);
            }
            // massive multi select adds one count per page of topics
            if (ques.getLogicQuestion().getQuestionType() == eQuestionType.eqtMassiveMultiSelect)
                mDisplayQuesCount += ques.getLogicQuestion().getTopics().getCount() / ques.getLogicQuestion().getNumTopicsInPage();
        }

    }

    ///////////////////////////////////////////////////////

    public void AddExecuteQuestion(ExecuteQuestion inQues)
    {
        mQuestions.add(inQues);
        try
        {
            // The first question with a given ID stays in the dictionary; later ones with the same
            // ID are still added to the list.
            if (!mQuestionsDict.containsKey(inQues.getID()))
                mQuestionsDict.put(inQues.getID(), inQues);
        }
        catch (Exception inE)
        {
        }
    }

    ///////////////////////////////////////////////////////

    public final ExecuteQuestion CreateExecuteQuestion( Question inQuestion, boolean inDontShowChapter, ExecuteQuestion inParent)
    {
        ExecuteQuestion qu = DoCreateExecuteQuestion(inQuestion);
        // A null from DoCreateExecuteQuestion is returned as is.
        if (qu != null)
        {
            qu.mParentQuestion = inParent;
            qu.SetDoNotShowChapter(inDontShowChapter);
        }
        return qu;
    }


    ///////////////////////////////////////////////////////
    // returns the chapter by ID, or null if not found
    //
    public final ExecuteChapter GetChapterByID(int inID)
    {
        ExecuteChapter retVal;
        // Needs BuildQuestionsArray to have run, since mEngineData is created there.
        retVal = mEngineData.mChapterIDsToExecuteChapters.get(inID);
        return retVal ;
    }

    ///////////////////////////////////////////////////////
    // we will return the chapter by index
    //
    public final ExecuteChapter GetChapterByIdx(int inIdx)
    {
        ExecuteChapter retVal = null;
        // Linear scan of a HashMap, so if two chapters share an index which one is returned is not
        // defined.
        for (ExecuteChapter chap : mEngineData.mChapterIDsToExecuteChapters.values())
            if (chap.getLogicChapter().getIdx() == inIdx)
            {
                retVal = chap;
                break;
            }
        return retVal;
    }

    ///////////////////////////////////////////////////////
    // used both on "reset" and on "ReOpen" calls this function
    private final void InitQuestionsArray(boolean inFullInit)
    {
        boolean doFullPageInit = false;
        if (mQuestionsOrig != null)
        {
            // A different size means the chapters were rebuilt, so the pages must be rebuilt too.
            if (mQuestionsOrig.size() != mQuestions.size())
                doFullPageInit = true;
            else
                doFullPageInit = false;
            mQuestions = mQuestionsOrig; // back to the original list of questions
        }
        mCurrArrayIndex = -1;
        clearCurrentIteration();
        // first time init or some question count changed
        if (inFullInit || mQuestions.isEmpty() || mNumOfQuesInPageChanegd)
        {
            // Bucket questions are built before the question array so the chapters can add them.
            this.BuildBucketQuestions();


            this.mJumpToBuckets = this.BuildQuestionsArray();
        }
        // mNeedsReRandom is cleared once the survey has been randomized
        else if ((mHasRandomTopAns || mHasRandomQuestions || mHasRandomChapters) && mNeedsReRandom)
        {
            if (mHasRandomChapters)
                this.ReCreateQuestionsFromChapters();
            this.RandomizeSurvey();
        }// else

        // Answers are cleared before the pages are set up so the pages start from empty questions.
        ClearAllSubjectAnswers();

        this.InitPagesArray(doFullPageInit || inFullInit, mJumpToBuckets);
        ClearChapterData();

    }// void InitQuestionsArray(bool inFullInit)


    ///////////////////////////////////////////
    // Clears the chapter data
    //
    private void ClearChapterData()
    {
        try
        {
            if (mRootChapter != null)
                this.mRootChapter.ClearChapterData();
        }
        catch (Exception inE)
        {
        }
    }


    ///////////////////////////////////////////////////////
    // Clears all the questions and the super grid questions of all the pages
    //
    protected void ClearAllSubjectAnswers()
    {
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions)
        {
            // Every question is prepared and cleared in list order, then shown as never displayed
            // with its rules visible.
            ques.PrepQuestion();
            ques.ClearQuestion();
            ques.setWasEverDisplayed(false);
            ques.setRulesVisible(true);
        }
        for (ExecutePage page : mPages)
            page.ClearSuperGridQuestions();
    }


    private static String GetQuestionOrder(ArrayList inQuestions)
    {
        StringBuilder orderBuilder = new StringBuilder(inQuestions.size() * 2);
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) inQuestions)
            orderBuilder.append(new Integer(ques.getID()).toString() + ",");
        // remove the last comma
        orderBuilder.deleteCharAt(orderBuilder.length() - 1);
        return orderBuilder.toString();
    }

    protected void RandomizeSurvey()
    {

        // Cleared up front so InitQuestionsArray skips re-randomizing until something sets it
        // again.
        mNeedsReRandom = false;
        ArrayList<Integer> listOfEmptySpots = new ArrayList<Integer>();
        HashMap<String, ArrayList<ExecuteQuestion>> hashOfGroups = new HashMap<String, ArrayList<ExecuteQuestion>>();

        if (this.mAllowRandom && this.mSurvey.getRandomed())
        {
            for (int i = 0; i < mQuestions.size(); i++)
            {
                ExecuteQuestion currQues = (ExecuteQuestion) mQuestions.get(i);
                if (currQues.getLogicQuestion().getRandomAnswers())
                {
                    mHasRandomTopAns = true;
                    if (currQues.getLogicQuestion().getIsTopicsQuestion())
                        currQues.RandomizeTopics(this.getRand(), null, currQues.getLogicQuestion().getRandomAnswersAsCyclic());
                    else
                        currQues.RandomizeAnswers(this.getRand(), null, currQues.getLogicQuestion().getRandomAnswersAsCyclic());
                }

                // random questions are collected into groups per chapter and random group
                if (currQues.getLogicQuestion().getRandomed())
                {
                    // A random question with group -1 stays where it is.
                    if (currQues.getLogicQuestion().getRandomGroup() != -1)
                    {
                        mHasRandomQuestions = true;

                        String groupKey = currQues.getLogicChapter().getID() + "_" + currQues.getLogicQuestion().getRandomGroup();

                        ArrayList<ExecuteQuestion> list;
                        list = hashOfGroups.get(groupKey);

                        if (list == null)
                        {
                            // Every question in a group is moved into the group list and leaves
                            // its key as a placeholder, so a group has exactly as many spots as
                            // questions.
                            if (list == null)
                            {
                                list = new ArrayList<ExecuteQuestion>();
                                hashOfGroups.put(groupKey, list);
                            }
                            list.add(currQues);
                            listOfEmptySpots.add(i);
                            // Until the loop below, each slot of a grouped random question holds
                            // its group key String instead of an ExecuteQuestion, so nothing may
                            // cast mQuestions items in between.
                            mQuestions.set(i, groupKey);
                        }
                        else
                        {
                            list.add(currQues);
                            listOfEmptySpots.add(i);
                            // Sets a placeholder for the real question that would be put in this place
                            mQuestions.set(i, groupKey);
                        }
                    }
                }
            }// for

            if (listOfEmptySpots.size() > 0)
            {
                for (Map.Entry<String, ArrayList<ExecuteQuestion>> item: hashOfGroups.entrySet())
                {
                    if (mEngineData != null && mEngineData.mChapterQuestionRandomGroupInfo.containsKey(item.getKey()) && mEngineData.mChapterQuestionRandomGroupInfo.get(item.getKey()).RandomizeCyclic)
                    {
                        RefObject<Integer> key = new RefObject<Integer>(null);
                        // Cyclic groups keep a rotation of the original order; the key is handed
                        // to the chapter so it can apply the same rotation.
                        ArrayListRandomizer.CyclicRandomize(item.getValue(), this.getRand(),  key);
                        if (mEngineData.mChapterQuestionRandomGroupInfo.get(item.getKey()).Chapter != null)
                            mEngineData.mChapterQuestionRandomGroupInfo.get(item.getKey()).Chapter.SetQuestionCyclicKey(key.argvalue);
                    }
                    else
                        ArrayListRandomizer.Randomize(item.getValue(), this.getRand());
                }

                //now pull them back in order
                for (Integer integer : listOfEmptySpots)
                {
                    int j = integer;

                    String group = (String) (mQuestions.get(j));
                    ArrayList<ExecuteQuestion> list =  hashOfGroups.get(group);

                    mQuestions.set(j, list.get(0));
                    list.remove(0);
                }
            }

        }
    }


    /**
     * Returns the question IDs in the order saved with the subject, without duplicates.
     */
    private int[] GetQuestionIDsByOrder()
    {
        // read the question order stored in the subject
        ArrayList<Integer> questionIDsByOrder = new ArrayList<Integer>();
        if (!DotNetToJavaStringHelper.stringsEqual(this.mCurrSubject.getQuestionIDsByOrder(), ""))
            try
            {
                // The -1 limit keeps trailing empty entries; an empty or non-numeric entry throws,
                // which ends parsing and keeps only the IDs read before it.
                String[] strIDs = this.mCurrSubject.getQuestionIDsByOrder().split("[,]",-1);
                for (int i = 0; i < strIDs.length; i++)
                {
                    int id = Integer.parseInt(strIDs[i]);
                    // Duplicate IDs are kept once, at their first position.
                    if (!questionIDsByOrder.contains(id))
                        questionIDsByOrder.add(id);
                }
            }
            catch (RuntimeException ex)
            {
                ex.toString();
            }
        // otherwise take the order from the subject answers
        if ((questionIDsByOrder.size() != this.mQuestions.size()) && (this.mCurrSubject.getSubjectAnswers().getCount() == this.mQuestions.size()))
        {
            questionIDsByOrder.clear();
            for (int i = 0; i < this.mQuestions.size(); i++)
            {
                int id = this.mCurrSubject.getSubjectAnswers().getItem(i).getQuestionID();
                if (!questionIDsByOrder.contains(id))
                    questionIDsByOrder.add(id);

            }

        }
        return Utils.ToIntArray(questionIDsByOrder);
    }


    ////////////////////////////////////////////////////////////

    protected void InitCurrSubjectValues()
    {

        this.InterviewStartLogs(null);

    }




    public QCUtils.QCCounters getQCCounters() {
        return mQCCounters;
    }

    protected void InterviewStartLogs(String inExtraInfo)
    {
        StringBuilder log=new StringBuilder();
        // Each part is guarded separately, so a failure in one does not drop the rest of the log.
        try{log.append(STGApp.CreateInfoString(false));} catch(Exception e){}
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inExtraInfo))
        {
            log.append(inExtraInfo);
            log.append("\n");
        }
        try {
            log.append(STGApp.getInstance().getString(R.string.interview_info_fmt, mSurvey.getID(), mSurvey.mName, mSurvey.getVersion(), getCurrentSubject().GetSurveyDisplayDeviceIndex(), getCurrentSubject().GetDisplayDeviceIndex(), getCAWIInterviewURL()));
            log.append("\n");
        } catch (Exception ex){}
        if (mSurveyLoadIssues!=null && mSurveyLoadIssues.length()>0)
        {
            log.append(mSurveyLoadIssues.toString());
            log.append("\n");
        }
        String s=log.toString();
        DoEmulatorMessage(s);
    }

    /**
     * Order matters. LoadSerBag sets the navigation data that InitByCurrSubject pops from, so it
     * must run first.
     */
    private void DoInitByCurrSubject() {
        mCurrSubject.setFilteredOut(-1);
        mCurrSubject.setCanceledOut(-1);
        mCurrSubject.setWasCanceled(false);
        clearCurrentIteration();
        mRunningDuration = mCurrSubject.getClientDuration();
        LoadSerBag();
        InitByCurrSubject();
    }

    protected void InitByCurrSubject() {
        int[] QIDsByOrder;
        boolean differentSurvey=false;
        QIDsByOrder = GetQuestionIDsByOrder();
        // With no saved order, the order of the saved answers is used and the survey is treated as
        // changed.
        if (QIDsByOrder == null || QIDsByOrder.length == 0) {
            QIDsByOrder = TryLoadFromSubjectAnswers();
            differentSurvey = true;
        }
        InitCurrSubjectValues();

        ClearAllSubjectAnswers();
        ClearChapterData();

        if (QIDsByOrder.length >= 0) {
            int currIdx=mCurrArrayIndex;
            ArrayList tempQuestions=new ArrayList(mQuestions.size());
            // Sized for all questions plus all sub-chapters, because chapter intros are also jump
            // targets.
            boolean[] jumpToIndexes = new boolean[mSurvey.getQuestions().getCount() + mSurvey.getRootChapter().GetAllSubChapters().size()];
            HashSet<Integer> checkedIDs = new HashSet<Integer>();
            RefObject<Integer> refCurrSubjectAnswerIndex=new RefObject<Integer>(0);
            for(int quesID:QIDsByOrder)
            {
                ExecuteQuestion question = GetQuestionByID(quesID);
                if (question==null)
                    differentSurvey =true;
                else
                {
                    checkedIDs.add(quesID);
                }
                AttachQuestionToSubjectAnswer(tempQuestions, jumpToIndexes, quesID, question, refCurrSubjectAnswerIndex);
            }
            if (!differentSurvey)
            {
                // Survey questions missing from the saved order are appended after the saved ones
                // and mark the survey as changed.
                for(Object obj:mQuestions) {
                    if (obj instanceof ExecuteQuestion && !checkedIDs.contains(((ExecuteQuestion) obj).getID())) {
                        differentSurvey = true;
                        AttachQuestionToSubjectAnswer(tempQuestions, jumpToIndexes, ((ExecuteQuestion) obj).getID(), (ExecuteQuestion) obj, refCurrSubjectAnswerIndex);
                    }
                }
            }
            boolean differentVersion = mCurrSubject.getSurveyVersion() != mSurvey.getVersion();
            // A version change alone counts as a structural change unless
            // ShouldIgnoreVersionChange allows it. A different question count also counts, which
            // covers IDs dropped because the survey no longer has them.
            differentSurvey=(differentSurvey||tempQuestions.size()!=mQuestions.size()||(differentVersion&&!ShouldIgnoreVersionChange()));
            if (differentVersion || differentSurvey) {
                DoDifferentSurveyLog(differentSurvey);
            }
            // The rebuilt list replaces mQuestions only when the structure matches. Otherwise the
            // survey's own order is kept and the saved order is dropped.
            if (!differentSurvey) {
                mQuestions = tempQuestions;
            }
            // The last visited question is resumed only when the structure matches. Otherwise
            // every position field goes back to -1 and the interview starts from the beginning.
            if (mCurrSubject.getLastVisitedQuesIdx() != -1&&!differentSurvey) {
                mCurrArrayIndex = GetArrayIndex(mCurrSubject.getLastVisitedQuesIdx());
                ExecuteQuestion q=(ExecuteQuestion)mQuestions.get(mCurrArrayIndex);
                mLastCheckedChapter = q.getChapter();
            } else {
                clearCurrentIteration();
                mCurrArrayIndex=-1;
                mCurrPageArrayIndex=-1;
                mLastCheckedChapter=null;
            }

            // Pages are built after mQuestions is final and the jump flags are complete.
            InitPagesArray(true,jumpToIndexes);
            if (mEngineData.getNavigationData()!=null) {
                if (differentSurvey) {
                    // This runs before the navigation event is popped, so the pop sees the cleared
                    // navigation data.
                    DoDifferentSurvey(true);
                }
                // restore the page and chapter iteration saved with the last navigation event
                NavigationEvent navEvent=mEngineData.getNavigationData().PopNavigationEvent();
                // With no saved event, the interview starts from the beginning.
                if (navEvent!=null) {
                    mCurrPageArrayIndex=navEvent.PageIndex;
                    try {
                        if (mPages!=null && mPages.size()>navEvent.PageIndex && navEvent.PageIndex>=0) {
                            if (mPages.get(navEvent.PageIndex).Questions.size()>0) {
                                ExecuteChapter chapter=mPages.get(navEvent.PageIndex).Questions.get(0).getChapter();
                                // A question's own chapter may not iterate. In that case the
                                // iteration value belongs to its parent iteration chapter.
                                if (!chapter.getLogicChapter().getHasIteration())
                                    chapter=chapter.getParentIteration();
                                ExecuteChapter.ChapterIterationValue CurrentChapterIteration = new ExecuteChapter.ChapterIterationValue(chapter,navEvent.IterationValue);
                                SetCurrentIteration(CurrentChapterIteration.CurrentIterationChapterID, CurrentChapterIteration.CurrentIteration);
                                SetChaptersIterationValues(CurrentChapterIteration.ChapterIDToChapterIteration);
                                // Super grid chapters regenerate their iterations up the parent
                                // chain until a chapter that is not a super grid is reached.
                                while (chapter!=null && chapter.getLogicChapter().getSuperGrid()) {
                                    chapter.GenerateIterations();
                                    chapter=chapter.getParentIteration();

                                }
                            } else
                                DoEmulatorMessage(String.format("*****Last navigation event requesting a page without Questions PageIndex[%1$s]",navEvent.PageIndex));
                        } else
                            DoEmulatorMessage(String.format("*****Last navigation event is out of range. PageIndex[%1$s], Pages Count[%2$s]", navEvent.PageIndex, mPages!=null ? mPages.size():"NULL"));
                    } catch (Exception ex) {
                        DoEmulatorMessage("Error loading Navigation Event: " + ex.getMessage());
                    }

                } else {
                    clearCurrentIteration();
                    mCurrArrayIndex=-1;
                    mCurrPageArrayIndex=-1;
                    mLastCheckedChapter=null;
                }
            }
            mShouldRunStartScripts=true;
        }
        DoEmulatorMessage(String.format("Subject re-entered, Version[%1$s], Session[%2$s]",mCurrSubject.getVersion(),GetSurveySessionsCount()+1));
        if (mQuestions.size() > 0) {
            // The order actually used is saved back to the subject, so the next load rebuilds the
            // same order.
            mCurrSubject.setQuestionIDsByOrder(GetQuestionOrder(mQuestions));
        }
    }

    private void AttachQuestionToSubjectAnswer(ArrayList inQuestions, boolean[] ioJumpToIndexes, int inQuesID, ExecuteQuestion inQuestion, RefObject<Integer> refCurrIdxInSubjectAnswers) {
        int[] newQuestionsJumpToArray=null;
        int[] newChaptersJumpToArray=null;
        SubjectAnswer currSubjectAns=null;
        // A single cursor walks the saved answers in step with the saved question order. It moves
        // on only when the answer under it belongs to this question ID and has iteration index -1.
        // IDs the survey no longer has still consume their matching answer, so later questions
        // stay aligned.
        if(mCurrSubject.getSubjectAnswers().getCount()>refCurrIdxInSubjectAnswers.argvalue && inQuesID==mCurrSubject.getSubjectAnswers().getItem(refCurrIdxInSubjectAnswers.argvalue).getQuestionID() && mCurrSubject.getSubjectAnswers().getItem(refCurrIdxInSubjectAnswers.argvalue).getIterationIdx()==-1)
        {
            currSubjectAns=mCurrSubject.getSubjectAnswers().getItem(refCurrIdxInSubjectAnswers.argvalue);
            refCurrIdxInSubjectAnswers.argvalue++;
        }
        else if (inQuestion!=null)
        {
            // takes the first answer of the question, not necessarily the one with iterationIdx=-1
            currSubjectAns = mCurrSubject.getSubjectAnswers().GetAnswerByQuestionID(inQuestion.getID());
            // No saved answer exists, so a fresh one is created. No-question items count as
            // already visited.
            if (currSubjectAns==null) {
                currSubjectAns = new SubjectAnswer(inQuestion.getLogicQuestion());
                currSubjectAns.mSubjectID = mCurrSubject.getID();
                if (inQuestion.getQuestionType()==eQuestionType.eqtNoQuestion)
                    currSubjectAns.setVisited(true);
            }
        }

        if (inQuestion!=null)
        {
            inQuestions.add(inQuestion);
            inQuestion.setHasJumpRules(QuestionHasJumpRules(inQuestion));
            RefObjectIntArray questionJumpRef=new RefObjectIntArray(newQuestionsJumpToArray);
            RefObjectIntArray chapterJumpRef=new RefObjectIntArray(newChaptersJumpToArray);
            GetJumpToArray(inQuestion, questionJumpRef, chapterJumpRef);
            newQuestionsJumpToArray=questionJumpRef.argvalue;
            newChaptersJumpToArray=chapterJumpRef.argvalue;
            // Jump targets outside the array are ignored, which also covers negative values.
            for (int i : newQuestionsJumpToArray) {
                if (i < ioJumpToIndexes.length && i>=0) {
                    ioJumpToIndexes[i] = true;
                }
            }
            for (int i : newChaptersJumpToArray) {
                // Chapter targets are mapped to their intro index. -1 and chapters without an
                // intro add nothing.
                if (i != -1 && mEngineData.mChapterIntros.containsKey(i)) {
                    ioJumpToIndexes[mEngineData.mChapterIntros.get(i)] = true;
                }
            }

            inQuestion.setWasEverDisplayed(currSubjectAns.getVisited());
            inQuestion.SetSubjectAnswer(currSubjectAns);
            inQuestion.setRulesVisible(true);
            inQuestion.HideErrorMsg();

        }

    }

    protected void DoDifferentSurveyLog(boolean inStartFromTheBeginning) {
        DoEmulatorMessage(String.format("Survey Version was changed from [%1$s] to [%2$s].\r\nSurvey %3$s from the beginning because the survey structure %4$s.\r\n Last structure change version [%5$s], SurveyProp to continue from last page on small changes [%6$s]",
                mCurrSubject.getSurveyVersion(),mSurvey.getVersion(), inStartFromTheBeginning ? "started" :"did not start",inStartFromTheBeginning ? "changed" : "did not change",mSurvey.getContinueSubjectsFromBeginningLastVer(),mSurvey.getContinueSubjectsFromLastPageOnSmallChange()));
        mInfo.AddLocalChange(mSurvey.getVersion(),mCurrSubject.getSurveyVersion());
    }

    protected void DoDifferentSurvey(boolean inShowChanged) {
        for (Object question : mQuestions) {
            if (question!=null && question instanceof ExecuteQuestion)
                ((ExecuteQuestion)question).SetVersionChange();
        }
        // Iteration randoms, navigation and entered iterations are cleared because saved positions
        // may not match the changed structure.
        mCurrSubject.setShowVersionChange(inShowChanged);
        mCurrSubject.setSurveyVersion(mSurvey.getVersion());
        mCurrSubject.setVersionChange(true);
        mInfo.ClearIterRandom();
        mEngineData.getNavigationData().ClearAll();
        mInfo.ClearEnteredIterations();
    }

    /**
     * Returns distinct question IDs in first-seen order. For example, answers for 5, 7, 5, 9 give
     * [5, 7, 9].
     */
    private int[] TryLoadFromSubjectAnswers() {
        ArrayList<Integer> retVal = new ArrayList<Integer>();
        for (SubjectAnswer sa : mCurrSubject.getSubjectAnswers()) {
            if (!retVal.contains(sa.getQuestionID()))
                retVal.add(sa.getQuestionID());
        }
        return Utils.ToIntArray(retVal);

    }

    /**
     * All three conditions are needed. For example, with last structure change version 12, subject
     * versions 12 and up keep their place and version 11 restarts.
     */
    protected boolean ShouldIgnoreVersionChange() {

        return mSurvey.getContinueSubjectsFromLastPageOnSmallChange() && mSurvey.getContinueSubjectsFromBeginningLastVer() != -1 && mCurrSubject.getSurveyVersion() >= mSurvey.getContinueSubjectsFromBeginningLastVer();
    }

    protected void LoadSerBag() {

        if (mCurrSubject == null || mCurrSubject.getSerBag() == null) {
            mInfo = new ExecuteData(this);
        } else {
            try {
                RefObject<String> err = new RefObject<String>(null);
                mInfo = ExecuteData.Deserialize(mCurrSubject.getSerBag(), this, err);
                // On a reported error the deserialized data is still used and the subject is
                // flagged. Only an exception falls back to empty data.
                if (err!=null && err.argvalue!=null) {
                    ServerLogManager.GetInstance().AddServerLog("Error deserializing SerBag. SurveyID[%1$s], SurveyorID[%2$s]", new Object[]{mCurrSubject.mSurveyID, mCurrSubject.getSurveyorID()});
                    mCurrSubject.setSerBagDeserializeError(true);
                    mInfo.AddLogLine("Error in ExecuteData.Deserialize: "+err.argvalue);
                }
            } catch (Exception e) {
                mInfo = new ExecuteData(this);
                mInfo.AddLogLine("Exception in ExecuteData.Deserialize: " + Utils.GetException(e));
            }
        }
        mEngineData.setNavigationData(mInfo.getNavigationData());
        // The public interface and the engine share the same ExecuteData instance.
        mPublicInfo = mInfo;
    }

    private void SaveSerBag() {
        try {
            if (mInfo != null) {
                // the current position is pushed only for serialization and popped again afterwards
                boolean eventPushed=false;
                if (mEngineData.getNavigationData()!=null)
                {
                    mEngineData.getNavigationData().PushNavigationEvent(new NavigationEvent(mCurrPageArrayIndex,getCurrentIterationExecuteChapterIterationValue()));
                    mInfo.setNavigationData(mEngineData.getNavigationData());
                    eventPushed=true;
                }

                RefObject<Boolean> outHasError=new RefObject<Boolean>(null);
                RefObject<String> outError=new RefObject<String>("");
                // Failures here are logged and never thrown to the caller.
                mCurrSubject.setSerBag(mInfo.Serialize(outHasError,outError));
                if (outHasError.argvalue) {
                    ServerLogManager.GetInstance().AddServerLog("Error serializing SerBag. SurveyID[%1$s], SurveyorID[%2$s], Error[%3$s]", new Object[]{mCurrSubject.mSurveyID, mCurrSubject.getSurveyorID(),outError.argvalue});
                    mCurrSubject.setSerBagSerializeError(true);
                }
                if(eventPushed)
                    mEngineData.getNavigationData().PopNavigationEvent();
            }
        } catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_EE002E,new Object[]{Utils.GetException(ex)});
        }
    }

    public final Subject WriteToClone()
    {
        Subject cln = getCurrentSubject().clone(null, false);
        cln.InitSubjectAnswers();
        SubjectAnswers SA=cln.getSubjectAnswers();
        int i=0;
        // Answer indexes follow the position in mQuestions, starting from 0.
        for (ExecuteQuestion question:(ArrayList<ExecuteQuestion>)mQuestions)
            question.WriteClonedSubjecAnswers(false, true, mSurvey.getAllowDurationForEmptyQuestions(), i++, cln.getID(), SA);
        return cln;
    }

    public final void WriteToSubject(boolean inCompleted,boolean inUserInitiated,boolean inUploadStopped)
    {
        mCurrSubject.InitAll();
        SubjectAnswers SA=mCurrSubject.getSubjectAnswers();

        boolean keepVisited=getSurvey().getKeepAllVisitedAnswers();
        boolean keepDurations=getSurvey().getAllowDurationForEmptyQuestions();

        mQCCounters=new QCUtils.QCCounters();
        long flagsToCheck;
        // Subjects edited on the client skip QC flagging when the survey asks for it. A None mask
        // turns flagging off entirely.
        if (getSurvey().getDoNotRunQCFlagsForCompletedSubjects() && getCurrentSubject().getWasEditedOnClient()) {
            flagsToCheck = eSurveyQualityControlQuestionFlags.None.getValue();
        } else {
            flagsToCheck = QCUtils.GeSurveyQuestionsFlags(getSurvey());
        }
        boolean doQCFlagging= flagsToCheck != eSurveyQualityControlQuestionFlags.None.getValue();
        if (doQCFlagging){
            // Old flags are cleared first so that flags from an earlier save do not carry over.
            QCUtils.ClearSurveyQuestionsFlags(this);
        }
        int i = 0;
        int subjectID=mCurrSubject.getID();
        for (ExecuteQuestion question:(ArrayList<ExecuteQuestion>)mQuestions) {
            if (doQCFlagging) {
                // A failure while flagging one question must not stop its answers from being
                // written.
                try {
                    question.FlagQuestion(mQCCounters, flagsToCheck);
                } catch (Exception ex) {
                    ;
                }
            }
            // The first flag is true only for a save that is neither completed nor upload-stopped.
            // Visited answers are kept when the survey asks for it or when the upload stopped.
            question.WriteClonedSubjecAnswers(!inCompleted&&!inUploadStopped, keepVisited||inUploadStopped, keepDurations, i++, subjectID, SA);
        }
        if (doQCFlagging) {
            try {
                QCUtils.FlagSurveyWithCounters(this, flagsToCheck, mQCCounters);
                OnQuestionsQCCalculated(mQCCounters);
                OnSurveyQCFlagChanged(new QCUtils.QCSurveyFlags(mCurrSubject.getQualityControlFlagNew(),mQCCounters));
            } catch (Exception ex) {
                Logger.LogException("Error flagging interview",ex);
            }
        }
        if (getSurvey().getReviewFlaggedSubjects() && QCUtils.IsSubjectFlagedWithAnyFlag(mCurrSubject)) {
            if (inCompleted || inUploadStopped) {
                DoEmulatorMessage("Subject was set to status 'Pending Review' because it is flagged with: "+QCUtils.GetQCFlagsPrettyString(mCurrSubject));
            }
            // This status can still be replaced below by ObserverInProgress when the upload
            // stopped.
            mCurrSubject.setStatus(eSubjectStatus.PendingReview);
        }
        if (inCompleted)
            CalcScore(mCurrSubject);

        mCurrSubject.setCompleted(inCompleted);

        if (inUserInitiated)
        {
            mCurrSubject.setNODBSavedByUser(true);
        }
        if (inUploadStopped)
        {
            mCurrSubject.setStatus(eSubjectStatus.ObserverInProgress);
            mCurrSubject.setIsUploadAfterStopped(true);
        }
        mCurrSubject.setIsDirty(true);
        DoEmulatorMessage("Interview Saved");
        // Saved last so that the bag matches the final subject state.
        SaveSerBag();
    }

    public final int[] GetRandomForScale(int inScaleID,boolean inRotate,RefObject<Boolean> outGroupRandom)
    {
        int[] retval = null;

        outGroupRandom.argvalue  = false;
        try
        {
            // Scale ID -1 gets no random order and null is returned.
            if (inScaleID != -1) {
                if (mPublicInfo != null) {
                    try
                    {
                        // A cached order is reused so a scale keeps the same order for the whole
                        // interview.
                        retval = mPublicInfo.GetScaleRandom(inScaleID, outGroupRandom);
                    }
                    catch (Exception ex)
                    {
                    }

                    if (retval == null) {
                        SurveyScale Scale = mSurvey.getSurveyScales().GetScaleByID(inScaleID);
                        if (Scale != null) {
                            // A grouped random order is tried first. The plain position order is
                            // the fallback, and either result is cached.
                            retval = CreateRandomPositionArray(getRand(), Scale.getAnswers().GetIAnswerArray(), inRotate);
                            if (retval == null) {
                                RefObject<Integer> cyclicKey = new RefObject<Integer>(null);
                                retval = CreateRandomPositionArray(getRand(), Scale.getAnswers().getCount(), 0, inRotate, cyclicKey);
                            } else
                                outGroupRandom.argvalue = true;
                            mPublicInfo.SetScaleRandom(inScaleID, retval, outGroupRandom.argvalue);
                        }
                    }
                } else
                    mNeedsReRandom = true;

            }
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_EE003E,new Object[]{Utils.GetException(ex)});
        }

        return retval;

    }

    private void RunStartScripts()
    {
        try {
            for (ExecuteQuestion q : getCurrPage().GetAllQuestions()) {
                // Chapter intros get no start script. With RunAllStartScripts, each question's
                // chapter start runs before the question's own start.
                if (!q.getIsChapterIntro()) {
                    if (mSurvey.getRunAllStartScripts()) {
                        StartChapter(q.getChapter(), false);
                        mLastCheckedChapter = q.getChapter();
                    }
                    StartQuestion(q);
                }
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_EE004E, new Object[]{Utils.GetException(ex)});

        }

    }

    protected void ResetBuckets(){
        if (mBucketResults!=null)
            mBucketResults.clear();
    }

	/**
	 * Maps each question index to the buckets that depend on it. The maps stay null unless both
	 * buckets and user logic are set.
	 */
	private void BuildBucketQuestions() {
		if (mBuckets != null && mUserLogic != null) {
			mBucketResults = new HashMap<Integer, Boolean>(mBuckets.size());
			mBucketQuestions = new HashMap<Integer, ArrayList<BucketName>>();
			mBucketIDtoBucketDependencies = new HashMap<Integer, ArrayList<BucketDependency>>();
			// Iterate over buckets
			MetaBucketsHelper metaBucketsHelper = new MetaBucketsHelper(mSurvey);

			for (BucketName bucketName : mSurvey.getBucketNames()) {
				// Advanced quotas need a hash. Without one, dependencies come from user logic.
				if (mSurvey.getEffectiveUseAdvancedQuotas()
						&& !DotNetToJavaStringHelper.isNullOrEmpty(bucketName.getHash())) {
					try {
						// Advanced quotas
						ArrayList<Integer> indicesList = new ArrayList<Integer>();
						mBucketIDtoBucketDependencies.put(bucketName.getBucketID(), MetaBucket.GetBucketDependencies(mSurvey, bucketName.getHash(),
								metaBucketsHelper, indicesList));
						HandeBucketIndices(bucketName, Utils.ToIntArray(indicesList));
					} catch (Exception ex) {
						mSurveyLoadIssues.append(String.format("Error loading quota, ID[%1$s], Name[%2$s], Exception[%3$s]\n", bucketName
								.getBucketID(), bucketName.getName(), Utils.GetExceptionMessage(ex)));
					}

				} else {
					IDependencies qdepends = mUserLogic.GetBucketDependencies(bucketName.getBucketID());
					if (qdepends != null) {
						HandeBucketIndices(bucketName, qdepends.getQuestionIndices());
					}
				}
			}
		}
	}

	private void HandeBucketIndices(BucketName bucketName, int[] indices) {
		// A repeated index adds the bucket to that question's list once for each time it appears.
		if (indices != null && indices.length > 0) {
			for (int qidx : indices) {
				ArrayList<BucketName> bucketNameList = mBucketQuestions.get(qidx);
				if (bucketNameList == null) {
					bucketNameList = new ArrayList<BucketName>();
					mBucketQuestions.put(qidx, bucketNameList);
				}
				bucketNameList.add(bucketName);
			}

		}
	}

	// Methods

	public final String[] GetSelectedQuestionsTexts() {

		// Texts are in selection order, and every element must be an ExecuteQuestion.
		String[] texts = new String[mSelectedQuestions.size()];
		int i = 0;
		for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mSelectedQuestions) {
			texts[i++] = ques.getLogicQuestion().getTranslatedText();
		}

		return texts;
	}

	/**
	 * Returns null for a null bucket, and "" when no name is registered for its ID.
	 */
	public final String GetBucketName(InstanceBucket inBucket) {
		String retVal = null;
		if (inBucket != null) {
			retVal = inBucket.getName();
			if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
				// Fall back to the name registered for the bucket ID
				retVal = GetBucketNameByID(inBucket.getBucketID());
			}
		}
		return retVal;
	}

	public final String GetBucketNameByID(int inID) {
		String retVal = "";
		BucketName bn = mSurvey.getBucketNames().GetBucketNameByID(inID);
		if (bn != null) {
			retVal = bn.getName();
		}
		return retVal;
	}

	// Returns true if we have triggered a cancel or a filter
	public boolean HandleBucketQuestion(ExecuteQuestion inQuestion, RefObject<Integer> ioJumpInfo, IdxChangeEventArgs ioEventArgs,
			StringBuilder inSbLog, RefObject<Integer> outFilteredOut) {
		boolean retVal = false;
		outFilteredOut.argvalue = -1;
		// A question that is not a bucket question returns false without any checks. A null
		// question checks every bucket.
		if (inQuestion == null || inQuestion.getIsBucketQuestion()) {

			// On a question only the buckets depending on it are checked,
			// otherwise all buckets are checked
			ArrayList<BucketName> listOfBucketsToCheck;
			if (inQuestion != null) {
				listOfBucketsToCheck = mBucketQuestions.get(inQuestion.getActualIdx());
			} else {
				listOfBucketsToCheck = null;
			}

			List<InstanceBucket> exBuckets = CalcBuckets(listOfBucketsToCheck, inSbLog);

			// Handle Exceeds
			InstanceBucket.ExceedActionType handledExceed = InstanceBucket.ExceedActionType.None;
			if (exBuckets != null) {
				for (int i = 0; i < exBuckets.size(); i++) {
					InstanceBucket exBucket = exBuckets.get(i);
					String bucketName = GetBucketName(exBucket);
					InstanceBucket.ExceedActionType action = exBucket.getExceedAction();

					// Activate quota filled callback
					boolean goOn = true;
					try {
						eQuotaFilledResult qAction = CallOnQuotaFilled(inQuestion, exBucket, bucketName);
						// A non-Default result from the callback replaces the configured action
						// and skips the default exceed handling below. Any result other than
						// Filter or Cancel becomes None.
						if (qAction != eQuotaFilledResult.Default) {
							// The action has changed
							goOn = false;
							try {
								String msg = String.format(
										"Quota Action Changed: BucketName[%1$s], BucketID[%2$s], Former Action[%3$s], New Action[%4$s]",
										bucketName, exBucket.getBucketID(), exBucket.getExceedAction(), qAction);
								DoEmulatorMessage(msg);
								// Add log
								SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.QuotaActionChanged, this,
										getCurrentSubject(), msg);
							} catch (Exception e) {

							}

							action = InstanceBucket.ExceedActionType.None;
							switch (qAction) {
							case Filter:
								action = InstanceBucket.ExceedActionType.Filter;
								break;
							case Cancel:
								action = InstanceBucket.ExceedActionType.Cancel;
								break;
							}

							retVal |= HandleExceedAction(action, inQuestion, ioJumpInfo, ioEventArgs, exBucket, true, inSbLog,
									outFilteredOut);
						}
					} catch (Exception ex) {
						Logger.LogError(R.string.ERROR_EE037E, Utils.GetException(ex));
					}

					if (ioEventArgs != null) {
						// Only the most important action across all exceeded buckets fills the
						// event args.
						if (action.IsMoreImportant(handledExceed)) {
							handledExceed = action;
							ioEventArgs.setQuotaName(bucketName);
							// Positional indices are not in argument order. %1 is the action, %2
							// the target, %3 the ID, %4 the current count, and %5 the target minus
							// the current count.
							ioEventArgs.setQuotaDetails(String
									.format(
											"BucketID[%3$s], ServerCount[%4$s], LocalCount[%5$s], Target[%2$s], ExceedAction[%1$s]",
											eQuotaExceedActionType.forValue(action.getValue()), exBucket.getCountTarget(), exBucket
													.getBucketID(), exBucket.getCountCurr(),
											exBucket.getCountTarget() - exBucket.getCountCurr()));
						}
					}

					if (goOn) {
						// Only ExceedExceed shows a message or takes an action.
						switch (exBucket.getExceed()) {
						case ExceedTarget:
							// We don't do anything as yet
							break;
						case ExceedExceed:
							// Display the bucket's own message if one is specified,
							// otherwise the default quota string with the quota name
							if (inQuestion != null || mSurvey.getRunAsDimensions()) {
								if (exBucket.getExceedAction().IsMoreImportant(handledExceed)) {

									String error = null;
									try {
										error = mSurvey.GetTranslatedBucketMessage(exBucket.getBucketID(), null);
									} catch (Exception e2) {
										Logger.LogError(R.string.ERROR_EE036E, Utils.GetException(e2));
									}
									boolean nonDefaultMessage = false;
									// A blank or whitespace-only bucket message falls back to the
									// default string formatted with the bucket name.
									if (!DotNetToJavaStringHelper.isNullOrEmpty(error)
											&& !DotNetToJavaStringHelper.stringsEqual(error.trim(), "")) {
										nonDefaultMessage = true;
									} else {
										error = GetEEString(eExecuteEngineStrings.EEQuotaExceeded);
										try {
											error = String.format(error, new Object[] { bucketName });
										} catch (Exception e3) {
											Logger.LogError(R.string.ERROR_EE035E, Utils.GetException(e3));
											inQuestion.UpdateErrorMsg(error);
										}
									}

									// Event args take the message before the question does.
									if (ioEventArgs != null) {
										ioEventArgs.setMessage(error);
										ioEventArgs.setNonDefaultMessage(nonDefaultMessage);
									} else if (inQuestion != null) {
										inQuestion.UpdateErrorMsg(error);
									}
								}
							}

							retVal |= HandleExceedAction(exBucket.getExceedAction(), inQuestion, ioJumpInfo, ioEventArgs, exBucket, false,
									inSbLog, outFilteredOut);
							break;
						}
					}
				}
			}
		}
		return retVal;

	}

	private boolean HandleExceedAction(InstanceBucket.ExceedActionType inAction, ExecuteQuestion inQuestion,
			RefObject<Integer> ioJumpInfo, IdxChangeEventArgs ioEventArgs, InstanceBucket exBucket, boolean inChangeEventArgs,
			StringBuilder inSbLog, RefObject<Integer> outFilteredOut) {

		boolean retVal = false;
		// Stays -1 unless the action is Filter or Cancel.
		outFilteredOut.argvalue = -1;

		// A returned or stopped subject is filtered instead of canceled, but is still flagged as
		// canceled.
		if (inAction == InstanceBucket.ExceedActionType.Cancel && ShouldIgnoreCancelWhenReturned()) {
			if (inSbLog != null) {
				inSbLog.append("Quota Cancel changed to Filter due to subject being Returned to Surveyor or was Uploaded as Stopped");
			}
			mCurrSubject.setWasCanceled(true);
			inAction = InstanceBucket.ExceedActionType.Filter;
			ioJumpInfo.argvalue = -4;
		}

		switch (inAction) {
		case Filter:
		case Cancel:
			if (ioEventArgs != null) {
				ioEventArgs.setQuotaFullCancelOrFilter(true);
			}
			// A pending cancel (-3) is never overwritten
			if (ioJumpInfo.argvalue == -3) {
				if (inAction == InstanceBucket.ExceedActionType.Cancel) {
					if (inChangeEventArgs && ioEventArgs != null) {
						ioEventArgs.setDoNotShowAnyMessage(true);
					}
					retVal = true;
				}
				break;
			}

			if (inChangeEventArgs && ioEventArgs != null) {
				ioEventArgs.setDoNotShowAnyMessage(true);
			}

			retVal = true;
			if (inAction == InstanceBucket.ExceedActionType.Cancel) {
				ioJumpInfo.argvalue = -3;
			} else {
				ioJumpInfo.argvalue = -4;
				mCurrSubject.setFilteredByQuota(true);
			}
			mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByQuota);
			mCurrSubject.setExceededQuota(exBucket.getBucketID());
			// Filtered-out position: the question ID, else the first dependency of an advanced
			// quota, else the first question index from user logic, else the last question on the
			// page. 9999999 means none was found and 9999998 means the lookup failed.
			try {
				if (inQuestion != null) {
					outFilteredOut.argvalue = inQuestion.getID();
				} else {
					if (mSurvey.getEffectiveUseAdvancedQuotas()
							&& mBucketIDtoBucketDependencies.containsKey(exBucket.getBucketID())) {
						outFilteredOut.argvalue = mBucketIDtoBucketDependencies.get(exBucket.getBucketID()).get(0).Question.getID();
					} else {
						if (getLastQuesInCurrPage() == null && mUserLogic != null) {
							IDependencies qdepends = mUserLogic.GetBucketDependencies(exBucket.getBucketID());

							if (qdepends != null && qdepends.getQuestionIndices() != null && qdepends.getQuestionIndices().length > 0) {
								outFilteredOut.argvalue = qdepends.getQuestionIndices()[0];
							} else {
								outFilteredOut.argvalue = getLastQuesInCurrPage() != null ? getLastQuesInCurrPage().getID() : 9999999;
							}
						} else {
							outFilteredOut.argvalue = getLastQuesInCurrPage() != null ? getLastQuesInCurrPage().getID() : 9999999;
						}
					}
				}
			} catch (Exception ee) {
				DoEmulatorMessage("Error finding FilteredOut/CanceledOut " + ee.toString());
				outFilteredOut.argvalue = 9999998;
			}
			break;
		}
		return retVal;
	}

	protected eQuotaFilledResult CallOnQuotaFilled(ExecuteQuestion inQuestion, InstanceBucket exBucket, String bucketName) {
		return mUserLogic.OnQuotaFilled(bucketName, exBucket.getBucketID(),
				eQuotaExceedActionType.forValue(exBucket.getExceedAction().getValue()),
				eQuotaExceedType.forValue(exBucket.getExceed().getValue()),
				inQuestion == null ? -1 : inQuestion.getmIdx() + 1);
	}

	public void OnRequestRenderPage() {
		OnRequestRenderPage(-1);
	}

	public void OnRequestRenderPage(int inScrollToQID) {
		if (mRequestRenderPage != null)
			mRequestRenderPage.RequestRenderPage(inScrollToQID);
	}
	
	public void OnRequestAdvance() {
		if (mRequestRenderPage != null)
			mRequestRenderPage.RequestAdvance();
	}

	private int CalcBucket(Object inCX, int inBucketID) {
		int retVal;
		// A meta bucket counts only when every dependency has a valid answer that matches. The
		// first miss or any exception gives 0.
		if (mSurvey.getEffectiveUseAdvancedQuotas() && mBucketIDtoBucketDependencies.containsKey(inBucketID)) {
			// CalcBucket for meta bucket
			boolean bRes = true;
			try {
				ArrayList<BucketDependency> dependencies = mBucketIDtoBucketDependencies.get(inBucketID);
				for (int i = 0; i < dependencies.size() && bRes; i++) {
					ExecuteQuestion eq = GetQuestionByID(dependencies.get(i).Question.getID());
					if (eq != null && ValidateSubjectAnswer(eq.getCurrSubjectAnswer(), false)) {
						bRes = MetaBucket.CalcBucket(dependencies.get(i), eq.getCurrSubjectAnswer());
					} else {
						bRes = false;
					}
				}
			} catch (Exception e) {
				bRes = false;
			}
			retVal = bRes ? 1 : 0;
		} else {
			retVal = mUserLogic.CalcBucket(inCX, inBucketID);
		}

		return retVal;
	}


	protected final List<InstanceBucket> CalcBuckets(ArrayList<BucketName> inBuckets, StringBuilder inSbLog) {
		List<InstanceBucket> list = new ArrayList<InstanceBucket>();

		if (mBuckets != null) {
			Boolean bContain = false;
			if (inBuckets == null) {
				inBuckets = new ArrayList<BucketName>(mSurvey.getBucketNames());
			}

			mBuckets.size();

			// Every CalcBucket call in the loop must run between ContextEnter and ContextExit with
			// the same context.
			Object cx = mUserLogic.ContextEnter();
			final boolean ignoreQuota = (getCurrentSubject().getIsReturned() && mSurvey.getQuotasRemainWithOriginalSurveyor() && getCurrentSubject()
					.getNotOriginalSurveyor());
			for (BucketName bn : inBuckets) {
				boolean add = false;
				Boolean oldQuota = false;
				// The result from the previous pass is kept so that fill and release are logged
				// only when the state changes.
				Boolean temp = mBucketResults.get(bn.getBucketID());
				if (temp != null) {
					oldQuota = temp;
				}
				// A bucket without an instance is evaluated as a zero-target bucket.
				InstanceBucket currBucket = mBucketIDtoBucket.get(bn.getBucketID());
				if (currBucket == null) {
					// Generate a zero target bucket
					currBucket = GetBucketTargetZero(bn);
				}
				int calcResult = CalcBucket(cx, currBucket.getBucketID());
				mBucketResults.put(currBucket.getBucketID(), calcResult > 0);
				if (calcResult > 0) {
					if (inSbLog != null && !oldQuota) {
						inSbLog.append(String.format(
								"    Quota was filled: Bucket[%1$s], Name[%2$s], Exceed Action[%3$s], Ignored due to survey flag[%4$s]",
								currBucket.getBucketID(), GetBucketName(currBucket), currBucket.getExceedAction(), ignoreQuota));
					}
					// An ignored quota keeps its previous result and is never returned as
					// exceeded.
					if (ignoreQuota) {
						// The quota is ignored, so keep the previous result
						mBucketResults.put(currBucket.getBucketID(), oldQuota);
						continue;
					}
					int bucketCount = currBucket.getCountCurr()
							+ GetBucketCount(currBucket.getBucketID(), mCurrSubject.getID());

					// Counts this subject as the next one. With target 10, server count 7 and
					// local count 2, 9 + 1 = 10 is not over target; with local count 3, 11 > 10
					// sets ExceedTarget.
					if (bucketCount + 1 > currBucket.getCountTarget()) {
						currBucket.setExceed(InstanceBucket.ExceedType.ExceedTarget);
						add = true;
					}
					// Checked after ExceedTarget so it overrides it. With target 10 and exceed 2,
					// a total of 13 > 12 gives ExceedExceed. Only buckets over at least the target
					// are returned.
					if (bucketCount + 1 > (currBucket.getCountTarget() + currBucket.getCountExceed())) {
						currBucket.setExceed(InstanceBucket.ExceedType.ExceedExceed);
						add = true;
					}
					if (inSbLog != null && !oldQuota) {
						inSbLog.append(String.format(", Quota ServerCount[%1$s], LocalCount[%2$s], Total[%3$s/%4$s] \n", currBucket
								.getCountCurr(), bucketCount - currBucket.getCountCurr() + 1, bucketCount + 1, currBucket.getCountTarget()));
					}
					if (add) {
						list.add(currBucket);
					}
				} else {
					// We check if a bucket was filled, but is no longer filled
					if (oldQuota) {
						// No longer filled
						try {
							if (inSbLog != null) {
								inSbLog.append(String.format(
										"    Quota was released: Bucket[%1$s], Name[%2$s], Ignored due to survey flag[%3$s]", currBucket
												.getBucketID(), GetBucketName(currBucket), ignoreQuota));
								int bucketCount = currBucket.getCountCurr()
										+ GetBucketCount(currBucket.getBucketID(), mCurrSubject.getID());
								inSbLog.append(String.format(
										", New Quota ServerCount[%1$s], LocalCount[%2$s], Total[%3$s/%4$s] \n", currBucket.getCountCurr(),
										bucketCount - currBucket.getCountCurr(), bucketCount, currBucket.getCountTarget()));
							}
							// A returned subject keeps the quota it already held
							// when quotas remain with the original surveyor
							if (getCurrentSubject().getIsReturned() && mSurvey.getQuotasRemainWithOriginalSurveyor()) {
								mBucketResults.put(currBucket.getBucketID(), true);
							}

						} catch (Exception e) {
						}
					}
				}
			}
			mUserLogic.ContextExit(cx);
		}
		// Callers test for null, never for an empty list.
		if (list.isEmpty()) {
			list = null;
		}
		return list;
	}

	public final boolean IsQuestionInBuckets(ExecuteQuestion inQuestion) {
		boolean retVal = false;
		// Returns false until the bucket maps are built.
		if (mBuckets != null && mBucketQuestions != null) {
			retVal = mBucketQuestions.containsKey(inQuestion.getActualIdx());
		}
		return retVal;
	}

	public void SetCurrentLanguage(int inCurrLangID) {
		if (mSurvey.SetCurrentLanguageByID(inCurrLangID)) {
			// Set Last used language string
			getCurrentSubject().getCustomColumns().SetString(SubjectCustomColumns.eColumns.LastUsedLanguage, getLangInfo());
			DoEmulatorMessage(String.format("Setting Language to {%1$s}", getCurrentSubject().getCustomColumns().GetString(
					SubjectCustomColumns.eColumns.LastUsedLanguage)));
		}
		// Display texts are reset even when the language was not changed.
		for (ExecuteQuestion eq : (ArrayList<ExecuteQuestion>) mQuestions) {
			eq.ResetDisplayTexts();
		}
	}

	private String getLangInfo() {
		// Gives "Name[code]", or "Default" when no language is set.
		return (mSurvey.getCurrentLanguage() != null ? String.format("%1$s[%2$s]", mSurvey.getCurrentLanguage().getName(), mSurvey
				.getCurrentLanguage().getLangNetCode()) : "Default");
	}

	public SurveyLanguage getExtendScreenCurrentLanguge() {
		// The language is looked up lazily and cached until the ID changes.
		if (mExtendScreenCurrentLangugeID != -1 && mExtendScreenCurrLang == null) {
			mExtendScreenCurrLang = mSurvey.getSurveyLanguages().GetByID(mExtendScreenCurrentLangugeID);
		}
		return mExtendScreenCurrLang;
	}

	public void SetExtendScreenCurrentLanguage(int inCurrLangID, boolean inFromUL) {
		SurveyLanguage sl = mSurvey.getSurveyLanguages().GetByID(inCurrLangID);
		// An unknown or inactive language is ignored. After user logic has set a language, only
		// user logic can change it.
		if (sl != null && sl.getIsActive() && (!mExtendScreenLanguageChangedFromUL || inFromUL)) {
			mExtendScreenCurrentLangugeID = inCurrLangID;
			mExtendScreenCurrLang = null;
		}
		// Set even when the requested language was ignored.
		if (inFromUL) {
			mExtendScreenLanguageChangedFromUL = true;
		}
	}

	public int getExtendScreenCurrentLanguageID() {
		return mExtendScreenCurrentLangugeID;
	}

	@Override
	public final boolean IsDefaultLanguage() {
		// When no current language is set, it counts as the default.
		return (mSurvey.getCurrentLanguage() == null ? true : mSurvey.getCurrentLanguage().getIsDefault());
	}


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
	
    // region Members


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
    //// <summary>
    //// Fits the specified position array to inFixedSize entries and places the non-movable items at their fixed positions
    //// </summary>
    public final int[] FixPositionArray(int[] inPositionArray, int[] inNonMovable, int inFixedSize, boolean inRotate) {
        int[] retVal = null;
        RefObject<Integer> cyclicKey = new RefObject<Integer>(null);
        // Any other length of inNonMovable skips all work, and null is returned.
        if ((inNonMovable == null || inNonMovable.length == inFixedSize)) {
            // Positioning array WAS Not specified
            if ((inPositionArray == null)) {
                // Create a default position array
                retVal = CreateRandomPositionArray(null, inFixedSize, 0, inRotate, cyclicKey);
            }
            else {
                retVal = inPositionArray;
            }
            // The array is shrunk by keeping only values below inFixedSize, in their original
            // order. Example: [3, 0, 4, 1, 2] with size 3 gives [0, 1, 2]. The array must be a
            // permutation of 0..n-1 so that exactly inFixedSize values survive. Otherwise newArray
            // overflows, or is left with trailing zeros.
            if (retVal.length > inFixedSize) {
                // Need to resize positioning array - remove irrelevant items,
                // but preserve relative order
                int idx = 0;
                int[] newArray = new int[inFixedSize];
                for (int i : retVal) {
                    if (i < inFixedSize) {
                        newArray[idx] = i;
                        idx++;
                    }
                }
                retVal = newArray;
            }
            else if (retVal.length < inFixedSize) {
                // Need to expand retVal
                int diff = inFixedSize - retVal.length;
                // The extra diff entries start at retVal.length, so the existing positions stay as
                // an unchanged prefix. Example: a length-3 array with size 5 gets two more entries
                // appended after the first three.
                int[] tempArr = CreateRandomPositionArray(null, diff, retVal.length, inRotate, cyclicKey);
                int[] newArray = new int[inFixedSize];
                System.arraycopy(retVal, 0, newArray, 0, retVal.length);
                System.arraycopy(tempArr, 0, newArray, retVal.length, tempArr.length);
                retVal = newArray;
            }
            // The clone keeps the caller's inPositionArray unchanged when retVal still refers to
            // it, which happens when no resize took place.
            if (inNonMovable != null) {
                // Non-movable items defined !!!
                retVal = retVal.clone();
                // Displaced values that are not non-movable ones
                ArrayList<Integer> leftOvers = new ArrayList<Integer>();
                // Free positions that held a non-movable value
                ArrayList<Integer> missing = new ArrayList<Integer>();
                // inNonMovable is indexed by position: -1 marks a free slot, and any other entry
                // is the value pinned to that slot. Example: retVal [0, 1, 2, 3] with inNonMovable
                // [-1, 3, -1, -1] gives [0, 3, 2, 1]. Value 3 moves to slot 1, the displaced 1
                // goes to leftOvers, and slot 3 is freed and later takes the 1.
                for (int i = 0; i < inFixedSize; i++) {
                    if (inNonMovable[i] != -1) {
                        // This item IS listed at this position
                        int currVal = retVal[i];
                        // Copy positioning as required
                        retVal[i] = inNonMovable[i];
                        // A displaced value that is itself pinned elsewhere is not kept as a
                        // leftover, since its own pin places it. Only unpinned values are reused
                        // to fill freed slots.
                        if (Utils.IndexOf(inNonMovable, currVal) == -1) {
                            // The current value is not a non-movable one,
                            // use it to fill missing spots
                            leftOvers.add(currVal);
                        }
                    }
                    else {
                        // Check that this item should not be non-movable but the retVal does not reflect that
                        if (Utils.IndexOf(inNonMovable, retVal[i]) != -1) {
                            // retVal contains a value IS in no-movable array !!!!!!!,
                            // MUST clean up retVal
                            missing.add(i);
                            // A pinned value found at a free slot would appear twice once its pin
                            // is applied. The slot is cleared to -1 and recorded so it can be
                            // refilled.
                            retVal[i] = -1;
                        }
                    }
                }
                if (missing.size() > 0) {
                    // Might have to fill retVal
                    if (inRotate && cyclicKey.argvalue != null) {
                        int valueIndex = 0;
                        // Will be using cyclic values based on the cyclicKey
                        int[] finalArr = new int[retVal.length];
                        // The array is rebuilt rather than patched. Pinned values stay in their
                        // slots, and every other slot takes the next value counting from cyclicKey
                        // modulo the length, skipping pinned values. Example: length 4, key 2,
                        // value 3 pinned at slot 1 gives [2, 3, 0, 1].
                        for (int index = 0; index < retVal.length; index++) {
                            if (retVal[index] != -1 && Utils.IndexOf(inNonMovable, retVal[index]) != -1) {
                                finalArr[index] = retVal[index];
                            }
                            else {
                                // Take the next cyclic value
                                int val = (cyclicKey.argvalue + (valueIndex++)) % retVal.length;
                                // This skips values that are pinned so none appears twice. It ends
                                // only if at least one unpinned value exists, which holds whenever
                                // a slot reaches this branch.
                                while (Utils.IndexOf(inNonMovable, val) != -1) {
                                    // This item also registered in non-movable
                                    val = (cyclicKey.argvalue + (valueIndex++)) % retVal.length;
                                }
                                finalArr[index] = val;
                            }
                        }
                        retVal = finalArr;
                    }
                    else {
                        // Use the rest of the items to fill the relative order but only those items
                        // NOT in the cancelled list
                        for (int i = 0; i < leftOvers.size(); i++) {
                            // Freed slots and leftovers are paired in the order they were found.
                            // This assumes a permutation, where each displaced unpinned value
                            // matches exactly one slot freed by a misplaced pinned value. If
                            // leftOvers is longer than missing, missing.get throws.
                            retVal[missing.get(i)] = leftOvers.get(i);
                        }
                    }
                }
            }
        }
        return retVal;
    }



    /**
     * Gets the string representation of the specified array. Returns the string in the following format: "i1, i2, ...,
     * in"
     */
    public static final <T> String GetArrAsString(T[] inArr) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string, the same as an empty array.
        if (inArr != null) {
            boolean isFirst = true;
            for (T i : inArr) {
                if (!isFirst) {
                    sb.append(", ");
                }
                else {
                    isFirst = false;
                }
                sb.append(i);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the specified multi-dimensional array of integers as a string. Example: 1, 2, 3; 2, 3, 4
     */
    public static final String GetArrAsString(int[][] inArr) {
        StringBuilder sb = new StringBuilder();
        if (inArr != null) {
            boolean isFirstTopic = true;
            for (int[] topic : inArr) {
                boolean isFirstAnswer = true;
                if (!isFirstTopic) {
                    sb.append("; ");
                }
                else {
                    isFirstTopic = false;
                }
                // A null row still adds its "; " separator, so rows keep their positions. Example:
                // {1, 2}, null, {3} gives "1, 2; ; 3".
                if (topic != null) {
                    for (Integer choice : topic) {
                        if (!isFirstAnswer) {
                            sb.append(String.format("%1$s%2$s", ", ", choice));
                        }
                        else {
                            sb.append(choice);
                            isFirstAnswer = false;
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Gets the string representation of the specified array. Returns the string in the following format: "i1, i2, ...,
     * in"
     */
    @SuppressWarnings("UnusedAssignment")
    public static final String GetArrAsString(int[] inArr) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // A null array gives an empty string. Example: {4, 7, 9} gives "4, 7, 9".
        if (inArr != null) {
            for (int i : inArr) {
                if (!isFirst) {
                    sb.append(", ");
                }
                else {
                    isFirst = false;
                }
                sb.append(i);
            }
        }
        return sb.toString();
    }

    @Override
    public final void SetSubjectAnswerData(int inQuesIdx, String inData, String inAdditionalText, String inIteration) {
        // An unknown question index is ignored silently, and no answer is written.
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // true is passed here, unlike the lookup methods, which pass false.
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean hasOtherSpec = false;
            switch (ques.getQuestionType()) {

                case eqtAmerican: {
                    // American data must be a plain integer answer index, or parseInt throws
                    // NumberFormatException. The index is stored as an answer ID, not as the index
                    // itself.
                    int idx = Integer.parseInt(inData);
                    sa.setIDAnswer(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(idx));
                    hasOtherSpec = true;
                    break;
                }
                // There is no break on purpose. MultiSelect enables additional text and then falls
                // through to the same choice parsing and index-to-ID translation as Rating and
                // MultiTopics.
                case eqtMultiSelect: {
                    hasOtherSpec = true;
                }
                case eqtRating:
                case eqtMultiTopics: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    Integer[] choices = SubjectAnswer.SplitChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    choices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDsInteger(choices);
                    sa.setChoicesIDs(choices);
                    break;
                }
                case eqtStopper:
                case eqtMatrix:
                // These types store the parsed values as they are, with no index-to-ID
                // translation. This matches SubjectAnswerContainsChoiceNumeric, which also
                // compares without translating.
                case eqtCounters: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    Integer[] choices = SubjectAnswer.SplitChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    sa.setChoicesIDs(choices);

                    break;
                }
                case eqtMultiText: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    String[] choices = SubjectAnswer.SplitStrChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    sa.setStringChoices(choices);
                    break;
                }
                case eqtMultiNumeric: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    Double[] choices = SubjectAnswer.SplitDecChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    sa.setChoicesDec(choices);
                    break;
                }
                case eqtMultiTopicsSelect: {
                    RefObject<Integer> outHighNum = new RefObject<Integer>(null);
                    RefObject<Integer> outLowNum = new RefObject<Integer>(null);
                    Integer[][] choices = SubjectAnswer.SplitChoicesMulti(inData, outHighNum, outLowNum);
                    choices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDsInteger(choices);
                    sa.setChoicesMultiIDs(choices);

                    break;
                }
                case eqtListSource: {
                    sa.setValueDisplay(new SubjectAnswer.ValueDisplays(inData));
                    // Only the first answer decides whether a list source accepts additional text.
                    // An empty answer list never does.
                    if (ques.getLogicQuestion().getAnswers().size() > 0) {
                        if (ques.getLogicQuestion().getAnswers().get(0).getIsOtherSpecify()) {
                            // Open-ended list - copy additional text
                            hasOtherSpec = true;
                        }
                        else {
                            hasOtherSpec = false;
                        }
                    }
                    else {
                        hasOtherSpec = false;
                    }
                    break;
                }
                default: {
                    sa.setTextAnswer(inData);
                    break;
                }
            }
            DoEmulatorMessage(ques, inIteration, "SetAnswer DATA = " + sa.getTextAnswer());
            // Additional text is stored only for American, MultiSelect and open-ended ListSource
            // questions. A null inAdditionalText leaves the existing text untouched.
            if (hasOtherSpec) {
                if (inAdditionalText != null) {
                    sa.setAdditionalText(inAdditionalText, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
                }
            }
            if (ques.getLogicQuestion().getIsTopicsQuestion()) {
                sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
            }
            // The answer is marked as set only after all its fields are filled, so the flag never
            // covers a half-written answer.
            sa.setHasCode(false);
            ques.SetAnswerNull(false, sa);
        }
    }





    // Like the other SubjectAnswerContains methods, this returns false for an unknown question, an
    // answer that fails validation, or a question type not listed in the switch.
    @Override
    public final boolean SubjectAnswerContainsValueDisplay(int inQuesIdx, String inValue, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtListSource: {
                        // Three lookups run in order: a stored value display, then an
                        // other-specify key, then the value read as an answer coding.
                        retVal = sa.getValueDisplay().ExistValueDisplay(inValue);
                        if (!retVal) {
                            retVal = sa.getValueDisplay().ExistValueDisplayOtherSpecifyKey(inValue);
                            if (!retVal) {
                                // User provides VALUE
                                // Interpret the value as an answer coding and look it up
                                double coding = -1;
                                boolean tryParse = false;
                                try {
                                    // Text that does not parse as a number leaves tryParse false,
                                    // so the coding lookup is skipped and the result stays false.
                                    coding = Double.parseDouble(inValue);
                                    tryParse = true;
                                }
                                catch (Exception ignored) {

                                }
                                if (tryParse) {
                                    RefObject<Answer> answer = new RefObject<Answer>(null);
                                    ques.getLogicQuestion().getAnswers().FindByCoding(coding, answer);
                                    if (answer.argvalue != null) {
                                        // A coding match counts only if that answer ID holds
                                        // other-specify data in the stored value display.
                                        retVal = sa.getValueDisplay().ExistValueDisplayOtherSpecify(answer.argvalue.getID());
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public final boolean SubjectAnswerContainsChoiceID(int inQuesIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtRating:
                    case eqtMultiSelect:
                    case eqtMultiTopics: {
                        // inChoice is an answer index and is translated to an answer ID before the
                        // lookup.
                        retVal = sa.ExistChoiceID(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                    }
                    case eqtMultiTopicsSelect: {
                        retVal = sa.ExistChoiceMultiID(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                    }
                    case eqtAmerican: {
                        int i = ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice);
                        // An empty answer never matches, even if its stored ID equals the
                        // translated choice.
                        if (sa.IsEmpty()) {
                            retVal = false;
                        }
                        else {
                            retVal = (sa.getIDAnswer() == i);
                        }
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Tests if the subject answer contains the specified choice ID for the inTopicIdx topic
     *
     * @param inQuesIdx question index
     * @param inTopicIdx topic index
     * @param inChoice choice index
     * @param inIteration iteration of the subject answer
     */
    @Override
    public boolean SubjectAnswerContainsChoiceMultiIDs(int inQuesIdx, int inTopicIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiTopicsSelect: {
                        // Only the given topic is searched. The overload without inTopicIdx
                        // searches every topic.
                        retVal = sa.ExistChoiceMultiIDForTopicIndex(inTopicIdx, ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Tests if the subject answer contains the specified choice ID in any topic
     *
     * @param inQuesIdx question index
     * @param inChoice choice index
     * @param inIteration iteration of the subject answer
     */
    @Override
    public boolean SubjectAnswerContainsChoiceMultiIDs(int inQuesIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiTopicsSelect:
                        retVal = sa.ExistChoiceMultiID(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                }
            }
        }
        return retVal;
    }

    /**
     * Checks if the subjectanswer contains the specified choice. Works for Matrix, Counters and Scale
     */
    @Override
    public final boolean SubjectAnswerContainsChoiceNumeric(int inQuesIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtCounters:
                    case eqtMatrix:
                    case eqtScale: {
                        // The choice is compared as is, without translating it to an answer ID
                        retVal = sa.ExistChoiceNum(inChoice);
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Checks if the subjectanswer contains the specified choice as decimal.
     */
    @Override
    public final boolean SubjectAnswerContainsChoiceDecimal(int inQuesIdx, double inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa,ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtNumeric:
                        // The values are compared as exact doubles, so a value differing only by
                        // rounding does not match. An empty answer never matches.
                        if (sa.IsEmpty() || (inChoice != sa.getDecAnswer())) {
                            // Either Empty, or mismatch
                            retVal = false;
                        }
                        else {
                            retVal = true;
                        }
                        break;
                    case eqtMultiNumeric:
                        retVal = sa.ExistChoiceDec(inChoice);
                        break;
                }
            }
        }
        return retVal;
    }

    /**
     * Checks if the subjectanswer contains the specified string value. Works for MultiText and FreeText
     *
     * @param inQuesIdx - Question index
     * @param inIteration - Iteration(flat) index
     */
    @Override
    public final boolean SubjectAnswerContainsChoiceString(int inQuesIdx, String inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiText:
                        retVal = sa.ExistChoiceString(inChoice);
                        break;
                    case eqtFreeText:
                        retVal = DotNetToJavaStringHelper.stringsEqual(sa.getTextAnswer(), inChoice);
                        break;
                }
            }
        }
        return retVal;
    }

    /**
     * Sets the answer visible/invisible
     *
     * @param inQuesIdx Question index
     * @param inAnsIdx Answer index (-1 = for all answers)
     * @param inVisible Visibility
     */
    @Override
    public final void SetAnserVisible(int inQuesIdx, int inAnsIdx, boolean inVisible) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            ques.SetVisibleAnswer(inAnsIdx, inVisible);
            if (inVisible) {
                // -1 applies to all answers. Messages use one-based numbers, so inAnsIdx 0 logs as
                // "Showing answer 1".
                if (inAnsIdx == -1) {
                    DoEmulatorMessage(ques, "Showing all answers");
                }
                else {
                    DoEmulatorMessage(ques, "Showing answer " + Integer.toString(inAnsIdx + 1));
                }
            }
            else {
                if (inAnsIdx == -1) {
                    DoEmulatorMessage(ques, "Hiding all answers");
                }
                else {
                    DoEmulatorMessage(ques, "Hiding answer " + Integer.toString(inAnsIdx + 1));
                }
            }
        }
    }

    /**
     * Checks if the answer is visible
     *
     * @param inQuesIdx Question index
     * @param inAnsIdx Answer index (-1 = for all)
     */
    @Override
    public final boolean IsAnswerVisible(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // -1 asks whether every answer is visible, not whether any is. Use AnyAnswerVisible
            // for that.
            if (inAnsIdx == -1) {
                retVal = ques.AllAnswersVisible();
            }
            else {
                retVal = ques.IsAnswerVisible(inAnsIdx);
            }
        }
        return retVal;
    }

    /**
     * Test if spectified answer is a header
     */
    @Override
    public final boolean IsAnswerHeader(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal = ques.IsAnswerHeader(inAnsIdx);
        }
        return retVal;
    }

    @Override
    public final boolean AnyAnswerVisible(int inQuesIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal = ques.AnyAnswerVisible();
        }
        return retVal;
    }

    /**
     * Allows to temporarily disable the emulator log of {@link #DoEmulatorMessage}.
     *
     * @param inBlock true to block the emulator log
     */
    public void BlockEmuLog(boolean inBlock) {
        // This flag is kept on the engine until reset, so every later emulator message sees it,
        // not just the next one.
        mBlockEmuLog = inBlock;
    }

    /**
     * Sets topic visibility
     *
     * @param inQuesIdx Question index
     * @param inTopicIdx Topic index(-1 for all)
     * @param inVisible Visibility
     */
    @Override
    public final void SetTopicVisible(int inQuesIdx, int inTopicIdx, boolean inVisible) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            ques.SetVisibleTopic(inTopicIdx, inVisible);
            if (inVisible) {
                if (inTopicIdx == -1) {
                    DoEmulatorMessage(ques, "Showing all topics");
                }
                else {
                    DoEmulatorMessage(ques, "Showing topic " + Integer.toString(inTopicIdx + 1));
                }
            }
            else {
                if (inTopicIdx == -1) {
                    DoEmulatorMessage(ques, "Hiding all topics");
                }
                else {
                    DoEmulatorMessage(ques, "Hiding topic " + Integer.toString(inTopicIdx + 1));
                }
            }
        }
    }

    /**
     * Checks if the topic is marked visible
     *
     * @param inQuesIdx Question index
     * @param inAnsIdx Topic index (-1 = for all)
     */
    @Override
    public final boolean IsTopicVisible(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // -1 asks whether every topic is visible, while AnyTopicVisible checks for at least
            // one.
            if (inAnsIdx == -1) {
                retVal = ques.AllTopicsVisible();
            }
            else {
                retVal = ques.IsTopicVisible(inAnsIdx);
            }
        }
        return retVal;
    }

    /**
     * Sets topic answer visibility
     *
     * @param inQuesIdx Question index
     * @param inTopicIdx Topic index
     * @param inAnswerIdx Answer index (-1 = for all answers)
     */
    @Override
    public void SetTopicAnswerVisible(int inQuesIdx, int inTopicIdx, int inAnswerIdx, boolean inVisible) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            ques.SetTopicAnswerVisible(inTopicIdx, inAnswerIdx, inVisible,false);
            if (inVisible) {
                if (inAnswerIdx == -1) {
                    // Both indexes are shown one-based. Topic 0, answer 2 logs as "topic 1 answer
                    // 3".
                    DoEmulatorMessage(ques, String.format("Showing all topic %1$s answers", inTopicIdx + 1));
                }
                else {
                    DoEmulatorMessage(ques, String.format("Showing topic %1$s answer %2$s", inTopicIdx + 1, inAnswerIdx + 1));
                }
            }
            else {
                if (inAnswerIdx == -1) {
                    DoEmulatorMessage(ques, String.format("Hiding all topic %1$s answers", inTopicIdx + 1));
                }
                else {
                    DoEmulatorMessage(ques, String.format("Hiding topic %1$s answer %2$s", inTopicIdx + 1, inAnswerIdx + 1));
                }
            }
        }
    }

    /**
     * Checks if the specified topic answer is visible
     */
    @Override
    public boolean IsTopicAnswerVisible(int inQuesIdx, int inTopicIdx, int inAnswerIdx) {

        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            retVal = ques.IsTopicAnswerVisible(inTopicIdx, inAnswerIdx);
        }
        return retVal;
    }

    @Override
    public final boolean IsTopicHeader(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal = ques.IsTopicHeader(inAnsIdx);
        }
        return retVal;
    }

    @Override
    public final boolean AnyTopicVisible(int inQuesIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            retVal = ques.AnyTopicVisible();
        }
        return retVal;
    }

    /**
     * Returns the type of the answer data of the specified question: Integer for American and Scale questions,
     * double or Integer for Numeric questions depending on whether floats are allowed, String otherwise.
     *
     * @param inQuesIdx Zero based question index
     */
    public final Class GetTypeOfAnswer(int inQuesIdx) {
        // null is returned when no question has this index.
        Class retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            switch (ques.getLogicQuestion().getQuestionType()) {
                case eqtAmerican:
                case eqtScale:
                    retVal = Integer.class;
                    break;
                case eqtNumeric:
                    // Double.TYPE is the primitive double class, while the integer cases return
                    // the boxed Integer.class. A caller comparing against Double.class will not
                    // match.
                    if (ques.getLogicQuestion().mAllowFloat)
                        retVal = Double.TYPE;
                    else
                        retVal = Integer.class;
                    break;
                default:
                    retVal = String.class;
                    break;
            }
        }
        return retVal;
    }
    // region. IUserLogicSurveyInterface Members

    @Override
    public final int GetAnswerCount(int inQuesIdx, boolean inJustVisible) {
        // -1 signals an unknown question index, distinct from a real count of 0.
        int retVal = -1;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            switch (ques.getQuestionType()) {
                case eqtListSource:
                    SimpleDataList list = GetDataList(ques, null);
                    if (list != null) {
                        boolean hasOtherSpecify = ques.getAnswers().getCount() > 0 && ques.getAnswers().get(0).getIsOtherSpecify()
                                && !ques.getLogicQuestion().getListSourceOtherSpecifyUseKeys();
                        // For a list-source question the count is the list's items plus one extra
                        // slot when the first answer is other-specify and the list does not use
                        // keys for it, e.g. 5 items plus other-specify gives 6. The getCount()
                        // check keeps get(0) from running on an empty answer list.
                        retVal = list.Items.length + (!hasOtherSpecify ? 0 : 1);
                    }
                    break;
                default:
                    if (inJustVisible)
                        retVal = ques.getVisibleAnswerCount();
                    else
                        retVal = ques.getAnswers().getCount();
                    break;

            }
        }
        return retVal;
    }

    @Override
    public final void GetRange(int inQuesIdx, RefObject<Integer> outMin, RefObject<Integer> outMax) {
        // Both outputs are zeroed first so an unknown question yields 0..0 rather than stale
        // values. The casts below truncate the stored range to int.
        outMin.argvalue = outMax.argvalue = 0;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            outMin.argvalue = (int) ques.getRangeMin();
            outMax.argvalue = (int) ques.getRangeMax();
        }
    }

    @Override
    public final int GetTopicCount(int inQuesIdx, boolean inJustVisible) {
        int retVal = -1;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            if (ques.getLogicQuestion().getIsTopicsQuestion()) {
                if (inJustVisible)
                    retVal = ques.getVisibleTopicCount();
                else
                    retVal = ques.getTopics().getCount();
            } else
                retVal = 0;
        }
        return retVal;
    }

    @Override
    public final eULQuestionType GetQuestionType(int inQuesIdx) {
        eULQuestionType retVal = eULQuestionType.eqtNoQuestion;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal =eULQuestionType.forValue( ques.getLogicQuestion().getQuestionType().getValue());
            // An American question whose dimension is logical is reported to user logic as yes/no.
            if (retVal == eULQuestionType.eqtAmerican && ques.getLogicQuestion().getDimIsLogical())
                retVal = eULQuestionType.eqtYesNo;
        }
        return retVal;
    }

    @Override
    public final eQResponseType GetResponseType(int inQuesIdx) {
        // Types not listed below fall back to Single.
        eQResponseType retVal = eQResponseType.Single;
        switch (GetQuestionType(inQuesIdx)) {
            case eqtYesNo:
            case eqtAmerican:
            case eqtNumeric:
            case eqtNoQuestion:
            case eqtScale:
            case eqtFreeText:
            case eqtMultimedia:
            case eqtDateTime:
            case eqtExpression:
                retVal = eQResponseType.Single;
                break;
            case eqtMultiSelect:
            case eqtRating:
            case eqtMultiTopics:
                retVal = eQResponseType.MultiIDs;
                break;
            case eqtMultiTopicsSelect:
                retVal = eQResponseType.MultiMultiIDs;
                break;
            case eqtMassiveMultiSelect:
            case eqtCounters:
            case eqtStopper:
            case eqtMatrix:
                retVal = eQResponseType.MultiNums;
                break;
            case eqtMultiText:
                retVal = eQResponseType.MultiTexts;
                break;
            case eqtMultiNumeric:
                retVal = eQResponseType.MultiDecimals;
                break;
            case eqtListSource:
                retVal = eQResponseType.ValueDisplay;
                break;
        }

        return retVal;

    }

    @Override
    public int[][] SubjectAnswerChoicesMultiIDs(int inQuesIdx, String inIteration, boolean inCreate) {
        int[][] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // Passing false reads without creating an answer for this iteration.
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiTopicsSelect:
                        retVal = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices(sa.getChoicesMultiIDs().GetSortedData(Integer[].class, ques.getTopics(), null));
                        break;
                }
            } else if (inCreate) {
                // With inCreate an absent or invalid answer becomes one null row per topic;
                // otherwise an empty array is returned, never null for a known question.
                retVal = new int[ques.getTopics().size()][];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = null;
            } else
                retVal = new int[0][];

        }
        return retVal;
    }

    @Override
    public void SetSubjectAnswerChoicesMultiIDs(int inQuesIdx, int inTopicIndex, int[] inChoices, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        // A topic index at or past the topic count is ignored without any message.
        if (ques != null && inTopicIndex < ques.getTopics().size()) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            Integer[][] fullChoices;
            switch (ques.getQuestionType()) {
                case eqtMultiTopicsSelect:
                    int[] properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    // The full per-topic array is rebuilt in topic order so only the one topic
                    // slot is replaced and the others keep their stored choices.
                    fullChoices = sa.getChoicesMultiIDs().GetSortedData(Integer[].class, ques.getLogicQuestion().getTopics(), null);
                    fullChoices[inTopicIndex] = Utils.ToIntegerArray(properChoices);
                    // The current topic order is saved with the answer each time it is written.
                    sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
                    sa.setChoicesMultiIDs(fullChoices);
                    sa.setHasCode(false);
                    // A length mismatch means some indices were dropped as empty or duplicate, or
                    // could not be translated. The answer is stored anyway and only the message
                    // differs.
                    if (inChoices == null || properChoices == null || inChoices.length != properChoices.length)
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with invalid indices: TopicIndex[%3$s], Indices[%1$s], IDs[%2$s]", Utils
                                .ToStringPrintArray(inChoices, true), Utils.ToStringPrintArray(properChoices), inTopicIndex + 1));
                    else
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer TopicIndex[%3$s], Indices[%1$s], IDs[%2$s]", Utils.ToStringPrintArray(inChoices, true),
                                Utils.ToStringPrintArray(properChoices), inTopicIndex + 1));
                    break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesMultiIDs does not work for " + ques.getQuestionType());
            }
            // Writing any choice clears the question's null-answer state.
            ques.SetAnswerNull(false, sa);

        }
    }

    @Override
    public void SetSubjectAnswerChoicesMultiIDs(int inQuesIdx, int[][] inChoices, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            int topicsCount = ques.getTopics().getCount();
            // Extra rows beyond the topic count are dropped, e.g. 3 topics and 5 rows keeps rows
            // 0..2. With zero topics or fewer rows the input is left as is.
            if (inChoices != null && topicsCount != 0 && topicsCount < inChoices.length) {
                int[][] goodChoices = new int[topicsCount][];
                for (int i = 0; i < topicsCount; i++) {
                    goodChoices[i] = inChoices[i];
                }
                inChoices = goodChoices;
            }
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);

            int[][] properChoices;
            switch (ques.getQuestionType()) {
                case eqtMultiTopicsSelect:
                    properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    sa.setChoicesMultiIDs(properChoices);
                    sa.setHasCode(false);
                    if (inChoices == null || properChoices == null || inChoices.length != properChoices.length)
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with invalid indices: Indices[%1$s], IDs[%2$s]", Utils
                                .ToStringPrintArray(inChoices, true), Utils.ToStringPrintArray(properChoices)));
                    else
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer Indices[%1$s], IDs[%2$s]", Utils.ToStringPrintArray(inChoices, true), Utils
                                .ToStringPrintArray(properChoices)));
                    break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesMultiIDs does not work for " + ques.getQuestionType());
            }
            ques.SetAnswerNull(false, sa);
        }
    }

    @Override
    public final int[] SubjectAnswerChoicesIDs(int inQuesIdx, String inIteration, boolean inCreate) {

        int[] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtAmerican:
                        // An empty American answer yields an empty array rather than an index.
                        if (!sa.IsEmpty())
                            retVal = new int[]{ques.getLogicQuestion().TranslateAnswerIDToAnswerIndex(sa.getIDAnswer())};
                        else
                            retVal = new int[0];
                        break;
                    case eqtMultiSelect:
                    case eqtRating:
                        retVal = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices(sa.getChoicesIDs().getUnsortedData());
                        break;
                    case eqtMultiTopics:
                        // Topics with no stored choice come back as -1 after sorting by topic.
                        retVal = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices(sa.getChoicesIDs().GetSortedData(Integer.class, ques.getTopics(), -1));
                        break;
                }
            } else if (inCreate) {
                // With inCreate the array has one -1 per topic, meaning no choice.
                retVal = new int[ques.getTopics().size()];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = -1;
            } else
                retVal = new int[0];

        }
        return retVal;
    }

    @Override
    public final void SetSubjectAnswerChoicesIDs(int inQuesIdx, int inTopicIdx, int inChoice, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean hasOtherSpec = false;
            boolean hasCode = false;

            switch (ques.getQuestionType()) {
                case eqtMultiTopics: {
                    // Only multi-topics reaches here, and additional text is attached to it.
                    hasOtherSpec = true;
                    int[] properChoices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(new int[]{inChoice});
                    Integer[] answerChoices = sa.getChoicesIDs().GetSortedData(Integer.class, ques.getTopics(), -1);
                    // On invalid input only a message is logged and the choices are not written,
                    // yet the steps after the switch still run and mark the answer non-null.
                    if (properChoices == null || properChoices.length != 1 || inTopicIdx >= answerChoices.length)
                        DoEmulatorMessage(ques, inIteration, String.format("SetSubjectAnswerChoicesIDs called with invalid indices: TopicIdx[%1$s], Indices[%2$s], IDs[%3$s]", inTopicIdx, inChoice, Utils
                                .IntArrayToString(properChoices)));
                    else {
                        answerChoices[inTopicIdx] = properChoices[0];
                        sa.setChoicesIDs(answerChoices);
                        DoEmulatorMessage(ques, inIteration, String.format("SetSubjectAnswerChoicesIDs TopicIdx[%1$s] Indices[%2$s], IDs[%3$s]", inTopicIdx, inChoice, Utils.IntArrayToString(properChoices)));
                    }
                }
                break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesIDs does not work for " + ques.getQuestionType());
            }
            // Additional text is stored only for types that allow other-specify, and only when
            // given.
            if (hasOtherSpec && inAdditionalData != null)
                sa.setAdditionalText(inAdditionalData, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
            if (ques.getLogicQuestion().getIsTopicsQuestion())
                sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
            sa.setHasCode(hasCode);
            ques.SetAnswerNull(false, sa);
        }
    }

    @Override
    public final void SetSubjectAnswerCatchProp(int inQuesIdx, String inIterID, boolean inIsCatchProp) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIterID, true);
            sa.setIsCatchProp(inIsCatchProp);
        }
    }

    @Override
    public final void SetSubjectAnswerChoicesIDs(int inQuesIdx, int[] inChoices, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // Same truncation to the topic count as for the multi-ID setter.
            if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
                int[] goodChoices = new int[ques.getTopics().getCount()];
                System.arraycopy(inChoices, 0, goodChoices, 0, ques.getTopics().getCount());
                inChoices = goodChoices;
            }
            int[] properChoices = inChoices;
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean hasOtherSpec = false;
            boolean isSingle = false;
            boolean hasCode = false;
            switch (ques.getQuestionType()) {
                case eqtDateTime:
                case eqtNumeric:
                case eqtFreeText:
                    isSingle = true;
                    // Date, numeric and free-text take the value as given, with no index-to-ID
                    // translation, and are the only types stored with hasCode true.
                    hasCode = true;
                    break;

                case eqtAmerican:
                    hasOtherSpec = true;
                    isSingle = true;
                    // American and multi-select translate indices to IDs and then remove empty and
                    // duplicate IDs.
                    properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    break;

                case eqtMultiSelect:
                    hasOtherSpec = true;
                    properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    break;
                case eqtRating:
                case eqtMultiTopics:
                    // Rating and multi-topics IDs are translated but not passed through the
                    // empty/duplicate removal, so the array keeps one entry per position.
                    properChoices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices);
                    break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesIDs does not work for " + ques.getQuestionType());
            }
            if (isSingle) {
                // A single answer needs exactly one surviving ID; none or several store -1, which
                // the check below treats as invalid.
                sa.setIDAnswer((properChoices == null || properChoices.length != 1) ? -1 : properChoices[0]);
                if (sa.getIDAnswer() == -1)
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with an invalid index: Index[%1$s]", Utils.ToStringPrintArray(inChoices, true)));
                else
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer A[%1$s], AID[%2$s]", inChoices[0] + 1, sa
                            .getIDAnswer()));
            } else {
                sa.setChoicesIDs(properChoices);
                if (inChoices == null || properChoices == null || inChoices.length != properChoices.length)
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with invalid indices: Indices[%1$s], IDs[%2$s]", Utils
                            .ToStringPrintArray(inChoices, true), Utils.IntArrayToString(properChoices)));
                else
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer Indices[%1$s], IDs[%2$s]", Utils.ToStringPrintArray(inChoices, true), Utils
                            .IntArrayToString(properChoices)));
            }
            if (hasOtherSpec && inAdditionalData != null)
                sa.setAdditionalText(inAdditionalData, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
            sa.setHasCode(hasCode);
            ques.SetAnswerNull(false, sa);
        }
    }

    @Override
    public final int[] SubjectAnswerChoicesNumeric(int inQuesIdx, String inIteration, boolean inCreate) {
        int[] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtCounters:
                    case eqtStopper:
                        retVal = Utils.ToIntArray(sa.getChoicesNums().GetSortedData(Integer.class, ques.getTopics(), -1));
                        break;
                    case eqtMatrix:
                        // Matrix topics with no stored value get rangeMax + 1, which lies outside
                        // the valid range, e.g. a range of 1..5 fills empty topics with 6. The
                        // double range value is truncated to int first.
                        retVal = Utils.ToIntArray(sa.getChoicesNums().GetSortedData(Integer.class, ques.getTopics(), (int) ques.getRangeMax() + 1));
                        break;
                    case eqtScale:
                    case eqtNumeric:
                        retVal = Utils.ToIntArray(sa.getChoicesNums().getUnsortedData());
                        break;
                }
            } else if (inCreate) {
                retVal = new int[ques.getTopics().size()];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = 0;
            }
        }
        return retVal;
    }

    @Override
    public final void SetSubjectAnswerChoicesNumeric(int inQuesIdx, int[] inChoices, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
                int[] goodChoices = new int[ques.getTopics().getCount()];
                System.arraycopy(inChoices, 0, goodChoices, 0, ques.getTopics().getCount());
                inChoices = goodChoices;
            }
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            // The answer object is fetched with create=true before the type check, so an
            // unsupported type throws after it is fetched.
            boolean good = false;
            switch (ques.getQuestionType()) {
                case eqtCounters:
                case eqtMatrix:
                case eqtStopper:
                case eqtScale:
                    good = true;
                    break;
            }
            if (!good)
                throw new RuntimeException("SetSubjectAnswerChoicesNumeric does not work for " + ques.getQuestionType());
            // The numbers are stored as given, with no range check or index translation.
            sa.setChoicesNums(inChoices);
            sa.setHasCode(false);
            ques.SetAnswerNull(false, sa);
            DoEmulatorMessage(ques, inIteration, "SetAnswer Nums = " + Utils.ToStringPrintArray(inChoices));
        }
    }

    @Override
    public final String[] SubjectAnswerChoicesString(int inQuesIdx, String inIteration, boolean inCreate) {
        String[] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiText:
                        retVal = sa.getChoicesString().GetSortedData(String.class, ques.getTopics(), null);
                        break;
                    case eqtFreeText:
                        retVal = sa.getChoicesString().getUnsortedData();
                        break;
                }
            } else if (inCreate) {
                retVal = new String[ques.getTopics().size()];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = "";
            }
        }
        return retVal;
    }

    @Override
    public final void SetSubjectAnswerChoicesString(int inQuesIdx, String[] inChoices, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
                String[] goodChoices = new String[ques.getTopics().getCount()];
                System.arraycopy(inChoices, 0, goodChoices, 0, ques.getTopics().getCount());
                inChoices = goodChoices;
            }
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean good = false;
            switch (ques.getQuestionType()) {
                case eqtMultiText:
                case eqtFreeText:
                    good = true;
                    break;
            }
            if (!good)
                throw new RuntimeException("SetSubjectAnswerChoicesString does not work for " + ques.getQuestionType());
            // Strings are stored as given; null entries are not replaced.
            sa.setStringChoices(inChoices);
            sa.setHasCode(false);
            ques.SetAnswerNull(false, sa);
            DoEmulatorMessage(ques, inIteration, "SetAnswer String = " + Utils.ToStringPrintArray(inChoices, "@_@"));
        }
    }

	/**
	 * Returns a copy of the answer choices (Decimal), use SetSubjectAnswerChoicesDecimal to update the subject 
	 * Returns null if nothing has been set and inCreate is false
	 * @param inIteration Index of the repeated loop to get the answer for. Pass null to indicate you want the current one
	 * @param inCreate Pass true to get an array filled with -99999 when there is no answer
	 */
	@Override
	public final double[] SubjectAnswerChoicesDecimal(int inQuesIdx, String inIteration, boolean inCreate) {
		// Returns null for question types other than multi-numeric and numeric, and for an unknown
		// question index.
		double[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false); 
			if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) { 
				switch (ques.getQuestionType()) {
				case eqtMultiNumeric:
					// Topics without a value come back as -99999, in topic order.
					retVal = Utils.ToDoubleArray(sa.getChoicesDec().GetSortedData(Double.class, ques.getTopics(), SubjectAnswer.kMissingDecimal));
					break;
				case eqtNumeric:
					retVal = Utils.ToDoubleArray(sa.getChoicesDec().getUnsortedData());
					break;
				default :
					retVal = null;
					break;
				}
			}
			else if (inCreate) {
				// With no valid answer, the array is sized to the topic count and filled with the
				// -99999 sentinel, one slot per topic.
				retVal = new double[ques.getTopics().size()];
				for (int i =0 ; i < retVal.length; i++) 
					retVal[i] = SubjectAnswer.kMissingDecimal;
			}
		}
		return retVal;
	}
	
	/**
	 * Sets the AnswerChoices (decimal values of the topics) 
	 * @param inIteration Index of the repeated loop to set the answer for.
	 * @param inChoices Choices to set
	 */
	@Override
	public final void SetSubjectAnswerChoicesDecimal(int inQuesIdx, double[] inChoices, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// Oversized arrays are cut down to the topic count, keeping the leading values; for
			// example 3 topics and 5 choices keep choices[0..2]. Shorter arrays and questions with
			// zero topics pass through unchanged.
			if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
				// lets patch choices to the correct size
				// can happen if a previous code changed values for topics
				double[] goodChoices = new double[ques.getTopics().getCount()];
				System.arraycopy(inChoices, 0, goodChoices, 0, goodChoices.length);
				inChoices = goodChoices;
			}
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtMultiNumeric:
				sa.setChoicesDec(inChoices);
				sa.setHasCode(false);
				ques.SetAnswerNull(false, sa);
				DoEmulatorMessage(ques, inIteration, "SetAnswer Decs =" + Utils.ToStringPrintArray(inChoices));
				good = true;
				break;
			case eqtNumeric:
				// A numeric question takes exactly one value. Any other length leaves good false,
				// and the type check below throws.
				if (inChoices.length == 1) {
					sa.setDecAnswer(inChoices[0]);
					sa.setHasCode(false);
					ques.SetAnswerNull(false, sa);
					DoEmulatorMessage(ques, inIteration, "SetAnswer Dec =" + XMLConvert.ToString(inChoices[0]));
					good = true;
				}
				break;
			}
			if (!good) {
				throw new RuntimeException("SetSubjectAnswerChoicesDecimal does not work for " + ques.getQuestionType());
			}
		}
	}

	
	/**
	 * Returns a copy of the Answer.ValueDisplays collection. IMPORTANT: USE "SetSubjectAnswerValueDisplay" to update your chanages
	 */
	@Override
	public void SubjectAnswerValueDisplay(int inQuesIdx, String inIteration, RefObject<ListSourceAnswer[]> outValueDisplay) {
		// Reset first, so every path that finds nothing, including non-list-source questions,
		// leaves the output null.
		outValueDisplay.argvalue = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false); 
			if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) { 
				switch (ques.getQuestionType()) {
				case eqtListSource:
					RefObject<ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>>> keyCollection = new RefObject<ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>>>(null);
					sa.getValueDisplay().GetAsKeyCollection(keyCollection);
					if (keyCollection.argvalue != null) {
						outValueDisplay.argvalue = new ListSourceAnswer[keyCollection.argvalue.size()];
						int i = 0;
						for (Utils.KeyValuePair<Utils.KeyValuePair<String, String>, Utils.KeyValuePair<Boolean, Boolean>> kvp : keyCollection.argvalue) {
							// Each entry carries value, display and the two other-specify flags,
							// in that order.
							outValueDisplay.argvalue[i++] = new ListSourceAnswer(kvp.getKey().getKey(), kvp.getKey().getValue(), kvp.getValue().getKey(), kvp.getValue().getValue());
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Set the given "Value"/"Display" into the Answer (previous Answers will get erased)
	 * @param inIteration Index of the repeated loop to set the answer for.
	 * @param inValueDisplay Values to set
	 * @param inAdditionalData Optional OtherSpecify string. Pass NULL for nothing
	 */
	@Override
	public void SetSubjectAnswerValueDisplay(int inQuesIdx, String[] inValueDisplay, String inAdditionalData, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("SetSubjectAnswerValueDisplay does not work for " + ques.getQuestionType());
			}
			
			// If the question has no data list, nothing is stored and the existing answer is left
			// as it was.
			SimpleDataList list = GetDataList(ques, null);
			if (list != null) {
				Hashtable<String, String> indexer = new Hashtable<String, String>(); 
				for (SimpleDataListItem item : list.Items) {
					indexer.put(item.Value, item.Display);
				}
				ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>> keyCollection = new ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>>(inValueDisplay.length);
				boolean markedOtherSpec = false;
				String otherSpecCode = ""; 
				Answer otherSpecAnswer = null;
				Hashtable<String, Boolean> keyDic = null;
				boolean checkForOtherSpec = false;
				// Other-specify is recognised only when the first answer of the question is the
				// other-specify one. Without additional text, no entry is treated as
				// other-specify.
				if (ques.getAnswers().getCount() > 0 && ques.getAnswers().get(0).getIsOtherSpecify()) {
					otherSpecAnswer =  ques.getAnswers().get(0); 
					otherSpecCode = Integer.toString((int)otherSpecAnswer.getCoding());
					if (ques.getLogicQuestion().getListSourceOtherSpecifyUseKeys()) {
						keyDic = ques.getLogicQuestion().getListSourceOtherSpecifyKeysDictionary();
					}
					if (inAdditionalData != null) {
						// other spec value passed in. Make sure it is actually the opt spec answer
						checkForOtherSpec = true;
					}
					else {
						checkForOtherSpec = false;
					}
				}
				StringBuilder sb = new StringBuilder();
				for (String answer : inValueDisplay) {
					// Only the first entry that matches the other-specify answer is marked.
					// Clearing checkForOtherSpec makes later matches fall through as ordinary
					// entries.
					if (checkForOtherSpec) {
						if (ques.getLogicQuestion().getListSourceOtherSpecifyUseKeys()) {
							if (keyDic.containsKey(answer)) {
								String display = indexer.get(answer);
								if (display != null) {
									sb.append(String.format("Other Spec Answer Key[%1$s], Display[%2$s]\n", answer, display));
									markedOtherSpec = true;
									checkForOtherSpec = false;
									// The flag pair marks the entry kind: (true,true) is a
									// key-based other-specify, (true,false) is a coded
									// other-specify, and (false,false) is an ordinary value.
									keyCollection.add(new Utils.KeyValuePair(new Utils.KeyValuePair<String, String>(answer, display), new Utils.KeyValuePair<Boolean, Boolean>(true, true)));
									continue;
								}
							}
						}
						else if (DotNetToJavaStringHelper.stringsEqual(otherSpecCode, answer)) {
							sb.append(String.format("Other Spec Answer Idx[%1$s], Display[%2$s]\n", otherSpecAnswer.getIndex() + 1, ques.GetIText(otherSpecAnswer)));
							markedOtherSpec = true;
							checkForOtherSpec = false;
							// A coded other-specify is stored under the answer ID and the
							// question's answer text, not under the passed value.
							keyCollection.add(new Utils.KeyValuePair(new Utils.KeyValuePair<String, String>(Integer.toString(otherSpecAnswer.getID()), ques.GetIText(otherSpecAnswer)), new Utils.KeyValuePair<Boolean, Boolean>(true, false)));
							continue;
						}
					}
					// Values missing from the data list are dropped without error, so the stored
					// collection can be shorter than inValueDisplay.
					String display = indexer.get(answer);
					if (display != null) {
						sb.append(String.format("Answer[%1$s], Display[%2$s]\n", answer, display));
						keyCollection.add(new Utils.KeyValuePair(new Utils.KeyValuePair<String, String>(answer, display), new Utils.KeyValuePair<Boolean, Boolean>(false, false)));
					}
				}
				// Additional text is stored only when an entry was actually matched as
				// other-specify; otherwise it is ignored.
				if (inAdditionalData != null) {
					if (markedOtherSpec) {
						// record additional data only if the other specify answer was selected
						sa.setAdditionalText(inAdditionalData, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
					}
				}
				DoEmulatorMessage(ques, inIteration, "SetAnswer Data = "+sb.toString());
				sa.setHasCode(false);
				// This replaces the whole collection, so earlier value/display entries are erased.
				sa.setValueDisplay(new SubjectAnswer.ValueDisplays(keyCollection)); 
				ques.SetAnswerNull(false, sa);
			}
		}
	}
	
	/**
	 * Add the given ValueDisplay into list of Answers
	 */
	@Override
	public void AddSubjectAnswerValueDisplay(int inQuesIdx, String inValue, String inDisplay, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("AddSubjectAnswerValueDisplay does not work for " + ques.getQuestionType());
			}
			// Appends to the existing collection and writes it back, unlike
			// SetSubjectAnswerValueDisplay, which replaces it.
			SubjectAnswer.ValueDisplays values = sa.getValueDisplay(); 
			values.AddValueDisplay(inValue, inDisplay);
			sa.setValueDisplay(values);
			ques.SetAnswerNull(false, sa);
			DoEmulatorMessage(ques, inIteration, String.format("Add Answer Value[%1$s], Display[%2$s]", inValue, inDisplay));
		}
	}
	
	/**
	 * Adds an "OtherSpecify" to the collection using a predefined Answer.ID
	 */
	@Override
	public void AddSubjectAnswerValueDisplayOtherSpecify(int inQuesIdx, int inAnswerID, String inOtherSpecify, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("AddSubjectAnswerValueDisplayOtherSpecify does not work for " + ques.getQuestionType());
			}
			
			RefObject<Boolean> isOk = new RefObject<Boolean>(null);
			int idx = GetAnswerIdxByID(inQuesIdx, inAnswerID, isOk );
			// GetAnswerIdxByID always sets isOk, so unboxing is defined. An unknown answer ID
			// makes this call a silent no-op.
			if (isOk.argvalue) {
				SubjectAnswer.ValueDisplays values = sa.getValueDisplay(); 
				values.AddOtherSpecify(inAnswerID, GetAnswerText(inQuesIdx, idx, null, null));
				sa.setValueDisplay(values);
				
				sa.setAdditionalText(inOtherSpecify, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
				ques.SetAnswerNull(false, sa);
				DoEmulatorMessage(ques, inIteration, String.format("Add Answer Other Specify AnswerIdx[%1$s], OtherSpecify[%2$s]", idx, inOtherSpecify));
			}
		}
	}

	/**
	 * Adds an "OtherSpecify" to the collection using the given Value and Display
	 */
	@Override
	public void AddSubjectAnswerValueDisplayOtherSpecify(int inQuesIdx, String inValue, String inDisplay, String inOtherSpecify, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("AddSubjectAnswerValueDisplayOtherSpecify does not work for " + ques.getQuestionType());
			}
			
			SubjectAnswer.ValueDisplays values = sa.getValueDisplay(); 
			values.AddOtherSpecifyKey(inValue, inDisplay);
			sa.setValueDisplay(values);
			sa.setAdditionalText(inOtherSpecify, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
			ques.SetAnswerNull(false, sa);
			DoEmulatorMessage(ques, inIteration, String.format("Add Answer Other Specify Value[%1$s], Display[%2$s], OtherSpecify[%3$s]", inValue, inDisplay, inOtherSpecify));
		}
	}

	
	/**
	 * Will clear out the *WasAnswered* flag only
	 * @param inIteration Index of the repeated loop to set the answer for.
	 */
	@Override
	public final void ClearWasAnswered(int inQuesIdx, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
			if (sa != null) {
				DoEmulatorMessage(ques, inIteration, "ClearWasAnswered");
				// This only flags the answer as null; the stored values stay, unlike ClearAnswer,
				// which clears them.
				ques.SetAnswerNull(true, sa);
			}
		}
	}

	/**
	 * Will clean out the answer if it exists
	 * @param inIteration Index of the repeated loop to set the answer for.
	 */
	@Override
	public final void ClearAnswer(int inQuesIdx, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
			if (sa != null) {
				DoEmulatorMessage(ques, inIteration, "ClearAnswer");
				ques.ClearValue(sa);
			}
		}
	}
	
	/**
	 * Allows to clear a single answer choice from the given topic of a multi topic question
	 * If all the topics will end up empty, answer will be null
	 * @param inTopicIndex 0 based topic index to clear
	 */
	@Override
	public final void ClearAnswerChoice( int inQuesIdx, int inTopicIndex, String inIteration){
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false); 
			if (sa != null) {
				// The topic index is shown 1-based in the emulator message.
				DoEmulatorMessage(ques, inIteration, String.format("ClearAnswerChoice TopicIndex[%1$s]", inTopicIndex + 1));
				boolean hasAnyAnswer = false;
				switch (ques.getQuestionType()) {
				case eqtMultiTopics:
					Integer[] answerChoices = sa.getChoicesIDs().GetSortedData(Integer.class, ques.getTopics(), -1);
					// An index past the last topic leaves the choices unchanged but still writes
					// them back. -1 marks a topic with no choice.
					if (inTopicIndex < answerChoices.length) {
						answerChoices[inTopicIndex] = -1;
					}
					sa.setChoicesIDs(answerChoices);
					for (int ans : answerChoices) {
						if (ans != -1) {
							hasAnyAnswer = true;
							break;
						}
					}
					break;
				case eqtMultiTopicsSelect:
					Integer[][] answerChoicesMulti = sa.getChoicesMultiIDs().GetSortedData(Integer[].class, ques.getTopics(), null);
					if (inTopicIndex < answerChoicesMulti.length) {
						answerChoicesMulti[inTopicIndex] = null;
					}
					sa.setChoicesMultiIDs(answerChoicesMulti);
					for (Integer[] ans : answerChoicesMulti) {
						if (ans != null && ans.length > 0) {
							hasAnyAnswer = true;
							break;
						}
					}
					break;
				default:
					throw new RuntimeException("ClearAnswerChoice does not work for " + ques.getQuestionType());
				}
				// The answer stays non-null while any topic keeps a choice. Once every topic is
				// empty, the whole answer is cleared.
				if (hasAnyAnswer) {
					// update TopicOrder when clearing only a single code
					sa.setTopicsOrder( ques.getLogicQuestion().GetTopicsOrderString());
					sa.setHasCode(false);
					ques.SetAnswerNull(false, sa);
				}
				else {
					DoEmulatorMessage(ques, inIteration, "ClearAnswer due to all topics being empty");
					ques.ClearValue(sa);
				}
			}
		}
	}
	
	/**
	 * Returns the index of the currently displayed question
	 */
	@Override
	public int GetCurrentlyDisplayedQuestion(){
		return GetCurrentSurveyQuestionDisplayIdx();
	}
	
	/**
	 * Send the message to the UserLogic class
	 */
	public void SendRenderCurrPage(){
		// Exceptions from the user logic are logged and swallowed so that one failing handler does
		// not stop the engine. A null mUserLogic ends up here too.
		try {
			mUserLogic.OnPageRendered();
		}
		catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE009E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * 
	 * Return false to cancel the map view
	 * */
	public boolean SendMapShowing(IMapCallback inCallback, ExecuteQuestion inQuestion) {
		// Defaults to true, so the map is still shown when the user logic throws.
		boolean retVal = true;
		try {
			// The question index is passed to the user logic 1-based.
			retVal = mUserLogic.OnMapShowing(inCallback, inQuestion.getmIdx() + 1, this.GetCurrentIterationIdxUser());
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE009E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}
	
	/**
	 * 
	 * Call in order to notify the user logic that an intent was completed
	 * */
	public void SendOnIntentDone(String inCookie, int inCode, IIntentInfo inInfo) {
		try {
			mUserLogic.OnIntentDone(inCookie, inCode, inInfo);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE040E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * 
	 * Call in order to notify the user logic that a download was successful or 
	 * not.
	 * */
	public void SendOnDownloadComplete(String inCookie, String[] inLocalPath, String[] inURL, boolean inSuccess, String inError) {
		try {
			mUserLogic.OnDownloadComplete( inCookie, inLocalPath, inURL, inSuccess, inError);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE040E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	public void SendFaceVideoCaptureComplete(String inCookie, boolean inSuccess, String inError, long inOffset){
		try {
			mUserLogic.OnFaceVideoCaptureComplete(inCookie, inSuccess, inError, inOffset);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE040E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * Send a default timer event to the UserLogic class
	 */
	public void SendOnTimer(String inKey){
		try {
			mUserLogic.OnTimer(inKey);
		}
		catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE039E, new Object[]{Utils.GetException(ex)});
		}
	}

	/**
	 * Send the message to the UserLogic class.
	 * Runtime errors are reported to the emulator and logged.
	 */
	public void SendLoadForm() {
		try {
			mUserLogic.OnLoadForm();
		} catch (RuntimeException ex) {
			DoEmulatorMessage("Erorr In OnLoad(): " + ex.toString());
			Logger.LogError(R.string.ERROR_EE010E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * Return an array containing all the question idx's in the current Page
	 * @param inIncludeChapterIntros Pass true to include CI's, else false to only return regular questions
	 */
	@Override
	public int[] GetCurrPageQuestions(boolean inIncludeChapterIntros){
		int[] retVal;
		if (getCurrPage() != null && getCurrPage().Questions != null) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (ExecuteQuestion q : getCurrPage().Questions) {
				if (q.getIsChapterIntro() && !inIncludeChapterIntros)
					continue;
				// Indices are returned 1-based (internal index + 1).
				list.add(q.getmIdx()+1); 
			}
			retVal = Utils.ToIntArray(list);
		}
		else 
			retVal = new int[0];
		return retVal;
	}
	
	/**
	 * Resets (clears answers from) a specific question
	 * @param inQuesIdx Index of the question to reset
	 */
	@Override
	public void ResetQuestion(int inQuesIdx){
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.ResetQuestion();
		}
	}

	/**
	 * Return reference to the parent object is survey is open inside another survey
	 */
	@Override
	public IUserAccessiable GetParent() {
		// Returns the parent engine's user-accessible object rather than the engine itself.
		return mParentEngine != null ? mParentEngine.getUserAccesiableUserLogic() : null;
	}
	
	
	/**
	 * Return reference to the parent object is survey is open inside another survey
	 */
	public ExecuteEngine GetParentSurvey() {
		return mParentEngine;
	}

	/**
	 * Return a DataRow with all the structure required by the survey including a Row with all the values set from the root subject 
	 */
	@Override
	public DataRow GetBaseSubjectRow(){
		// Built once and cached for the engine's lifetime, so later changes to the current subject
		// are not reflected in the returned row.
		if (mBaseSubjectRow == null) {
			// work on a clone of the current subject
			Subject s = getCurrentSubject().clone();
			Subjects ss = new Subjects();
			ss.Add(s);
			mBaseSubjectRow = DataTable.CreateFromSurveyObject(this, ss).GetRow(0);
		}
		return mBaseSubjectRow;
	}

	/**
	 * Creates a new unique GUID
	 */
	@Override
	public Guid CreateGUID(){
		return Guid.NewGuid();
	}

	/**
	 * Not supported here, always returns null
	 */
	@Override
	public DataRow GetSubjectRow(int inStoreID, String inSubStoreID, String inUserUnique) {
		return null;
	}
	
	/**
	 * Get the answer index for the given answer text
	 * @param inQuesIdx The question index
	 * @param inAnswerText The answer text
	 * @param outIsOK will be set to FALSE if no such answer exists
	 * @return Returns the A answer index on success, otherwise -1
	 */
	@Override
	public int GetAnswerIdx(int inQuesIdx, String inAnswerText, RefObject<Boolean> outIsOK) {
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			RefObject<Answer> ans = new RefObject<Answer>(null);
			if (ques.getLogicQuestion().getAnswers().FindByText(inAnswerText, ans) != -1) {
				// The returned value is the answer's own index, not the position reported by
				// FindByText, which is used only to detect -1 (not found).
				retVal = ans.argvalue.getIndex();
				outIsOK.argvalue = true;
			}
		}
		return retVal;
	}

	
	/**
	 * Get the answer index for the given answer ID
	 * @param inQuesIdx The question index
	 * @param inAnswerID The answer ID
	 * @param outIsOK will be set to FALSE if no such answer exists
	 * @return Returns the A answer index on success, otherwise -1
	 */
	@Override
	public int GetAnswerIdxByID(int inQuesIdx, int inAnswerID, RefObject<Boolean> outIsOK) {
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			RefObject<Answer> ans = new RefObject<Answer>(null);
			if (ques.getLogicQuestion().getAnswers().FindByID(inAnswerID, ans) != -1) {
				retVal = ans.argvalue.getIndex();
				outIsOK.argvalue = true;
			}
		}
		return retVal;
	}

	@Override
	public IVariables getOutputParams() {
		// Created lazily. SetParams clears it, so the first read after new input params starts
		// from an empty set.
		if (mOutputParams == null)
			mOutputParams = new VariableInfo(false);
		return mOutputParams;
	}

	@Override
	public IVariables CreateVars() {
		return new VariableInfo(false);
	}

	/**
	 * New input params invalidate any output params built for the previous input.
	 */
	public void SetParams(IVariablesRO inParams) {
		mInfo.setInputParams(inParams);
		mOutputParams = null;
	}

	@Override
	public boolean GetExternParam(String inParamName,
			RefObject<String> outParam) {
		// outParam is always reset to null, so a false result never leaves a stale value behind.
		boolean result = true;
		outParam.argvalue = null;
		// A null or empty parameter set and an undefined name both return false; each case sends
		// its own emulator message.
		if ((mInfo.getInputParams() != null && mInfo.getInputParams()
				.getCount() > 0)) {
			if (mInfo.getInputParams().IsDefined(inParamName)) {
				outParam.argvalue = mInfo.getInputParams().GetValue(inParamName);
				DoEmulatorMessage(String.format(
						"Calling GetExternParam: Param Name[%1$s], Param Value[%2$s]",
						inParamName, outParam.argvalue));
			} else {
				DoEmulatorMessage(String.format(
						"Calling GetExternParam: Param Name[%1$s], param missing",
						inParamName));
				result = false;
			}
		} else {
			DoEmulatorMessage(String
					.format("Calling GetExternParam: Param Name[%1$s], Null external params",
							inParamName));
			result = false;
		}
		return result;
	}

	/**
	 * Non-final defaults: UDFs read as an empty DVar and lists as an empty array unless a subclass
	 * overrides them.
	 */
	@Override
	public DVar GetQuestionUDF(int inQuestionIdx, String inUDFName) {
		return DVar.Create();
	}

	@Override
	public DVar GetInstanceUDF(String inUDFName) {
		return DVar.Create();
	}

	@Override
	public String[] GetList(String inListID) {
		return new String[0];
	}

	// Finds the answer whose numeric coding matches inAnswerCode
	@Override
	public int GetAnswerIdxByCode(int inQuesIdx, String inAnswerCode,
			RefObject<Boolean> outIsOK) {
		// Returns -1 with outIsOK false when the question is missing, the code is not numeric, or
		// no answer has that coding.
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			double comp = 0;
			boolean allGood = false;
			// The code is compared as a number, so "3" and "3.0" find the same answer. A null or
			// non-numeric code throws here; it is logged and the lookup is skipped.
			try {
				comp = Double.parseDouble((inAnswerCode));
				allGood = true;

			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_EE011E, Utils.GetException(ex));
			}
			if (allGood) {
				RefObject<Answer> ans = new RefObject<Answer>(null);
				if (ques.getLogicQuestion().getAnswers()
						.FindByCoding(comp, ans) != -1) {
					retVal = ans.argvalue.getIndex();
					outIsOK.argvalue = true;
				}
			}
		}
		return retVal;
	}

	@Override
	public int GetAnswerIDByCode(int inQuesIdx, String inAnswerCode,
			RefObject<Boolean> outIsOK) {
		// Same lookup as GetAnswerIdxByCode, but returns the answer's ID instead of its index; -1
		// and outIsOK false on any failure.
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			double comp = 0;
			boolean allGood = false;
			try {
				comp = Double.parseDouble((inAnswerCode));
				allGood = true;

			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_EE011E, Utils.GetException(ex));
			}
			if (allGood) {
				RefObject<Answer> ans = new RefObject<Answer>(null);
				if (ques.getLogicQuestion().getAnswers()
						.FindByCoding(comp, ans) != -1) {
					retVal = ans.argvalue.getID();
					outIsOK.argvalue = true;
				}
			}
		}
		return retVal;
	}

	@Override
	public String GetAnswerCode(int inQuesIdx, int inAnsIdx) {
		String retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// Yes/No questions have no answer list: index 0 maps to the yes coding, 1 to the no
			// coding, and any other index leaves the result null.
			if (ques.getQuestionType() == eQuestionType.eqtYesNo) {
				if (inAnsIdx == 0)
					retVal = ques.getLogicQuestion().getYesCoding();
				else if (inAnsIdx == 1)
					retVal = ques.getLogicQuestion().getNoCoding();
			} else {
				RefObject<Answer> ans = new RefObject<Answer>(null);
				if (ques.getLogicQuestion().getAnswers()
						.FindByIndex(inAnsIdx, ans) != -1) // coding is returned
															// as a string
					retVal = XMLConvert.ToString(ans.argvalue.getCoding());
			}
		}
		return retVal;
	}

	@Override
	public String GetAnswerCodeByID(int inQuesIdx, int inAnsID) {
		// Returns null when the question is missing or no answer has the given ID.
		String retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			RefObject<Answer> ans = new RefObject<Answer>(null);
			if (ques.getLogicQuestion().getAnswers().FindByID(inAnsID, ans) != -1)
				// coding is returned as a string
				retVal = XMLConvert.ToString(ans.argvalue.getCoding());
		}
		return retVal;
	}

	@Override
	public boolean IsCodesAnswer(int inQuesIdx, String inIteration,
			Boolean inTakeNullIntoAccount) {
		// Returns false when the question is missing or its subject answer fails validation;
		// otherwise reports whether the answer holds a code.
		boolean takeNullDefault = false;

		boolean retVal = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
			if (ValidateSubjectAnswer(
					sa,
					(ques.getTakeNullIntoAccountOverride())
							|| inTakeNullIntoAccount != null
							&& !inTakeNullIntoAccount ? true
							: takeNullDefault)) {
				retVal = sa.getHasCode();
			}
		}
		return retVal;
	}

	@Override
	public final String GetPageText(ePageType inPage) {
		return "";
	}

	@Override
	public final void SetPageText(ePageType inPage, String inText) {

	}

	@Override
	public final boolean IsOtherSpec(int inQuesIdx, int inAnsIdx) {
		boolean retVal = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		// The index is bounded by the logic question's answer count before the lookup runs; only
		// the upper bound is checked.
		if (ques != null && ques.getLogicQuestion().getSupportsOtherSpec()
				&& inAnsIdx < ques.getLogicQuestion().getAnswers().getCount()) {
			Answer ans = null;
			RefObject<Answer> ansRef = new RefObject<Answer>(ans);
			if (ques.getAnswers().FindByIndex(inAnsIdx, ansRef) != -1) {
				Answer answer = ansRef.argvalue;
				retVal = answer.getIsOtherSpecify();
			}

		}
		return retVal;
	}

	@Override
	public final boolean HasOtherSpec(int inQuesIdx) {
		boolean retVal = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null && ques.getLogicQuestion().getSupportsOtherSpec()) {
			retVal = ques.getLogicQuestion().getHasOtherSpecify();
		}
		return retVal;
	}

	protected void DoTrace(String inText) {
		DoEmulatorMessage(inText);
	}

	@Override
	public final void Trace(String inFormat, DVar... inParams) {
		try {
			String text;
			if (inParams != null && inParams.length > 0) {
				text = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat,
						(Object[]) inParams);
			} else {
				text = inFormat;
			}
			DoTrace("UL Message: ".concat(text));
		} catch (java.lang.RuntimeException ex) {
			DoTrace("Error in UL Message: ".concat(inFormat).concat(" - ").concat(ex.toString()));
		}
	}

	@Override
	public final String GetAnswerText(int inQuesIdx, int inAnsIdx,
			Boolean inPlainText, Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		// the answer index can be beyond the number of answers
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getAnswers().getCount()) {
			retVal = ques.GetOriginalAnswerText(inAnsIdx, inPlainText,
					inLanguageID);
		}
		return retVal;
	}

	@Override
	public final String GetAnswerDisplayText(int inQuesIdx, int inAnsIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getAnswers().getCount()) {
			retVal = ques.GetAnswerText(inAnsIdx);
		}
		return retVal;
	}

	@Override
	public final void SetAnswerDisplayTextFormat(int inQuesIdx, int inAnsIdx,
			DVar[] inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetAnswerTextFormat(inAnsIdx, inParams);
		}
	}

	@Override
	public final void SetAnswerDisplayText(int inQuesIdx, int inAnsIdx,
			String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetAnswerText(inAnsIdx, inText);
		}
	}

	@Override
	public final void AppendAnswerText(int inQuesIdx, int inAnsIdx,
			String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.AppendAnswerText(inAnsIdx, inText);
		}
	}

	@Override
	public final void ResetAnswerText(int inQuesIdx, int inAnswerIndex) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.ResetAnswerText(inAnswerIndex);
		}
	}

	@Override
	public final void ResetTopicText(int inQuesIdx, int inTopicIndex) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.ResetTopicText(inTopicIndex);
		}
	}

	@Override
	public final String GetTopicText(int inQuesIdx, int inAnsIdx,
			Boolean inPlainText, Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getTopics().getCount()) {
			retVal = ques.GetOriginalTopicText(inAnsIdx, inPlainText,
					inLanguageID);
		}
		return retVal;
	}

	@Override
	public final String GetTopicDisplayText(int inQuesIdx, int inAnsIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getTopics().getCount()) {
			retVal = ques.GetTopicText(inAnsIdx);
		}
		return retVal;
	}

	@Override
	public final void SetTopicDisplayText(int inQuesIdx, int inTopicsIdx,
			String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetTopicText(inTopicsIdx, inText);
		}
	}

	@Override
	public final void SetTopicDisplayTextFormat(int inQuesIdx, int inTopicIdx,
			DVar[] inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetTopicTextFormat(inTopicIdx, inParams);
		}
	}

	@Override
	public final String GetQuestionVarName(int inQuesIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			retVal = ques.getVarName();
		}
		return retVal;
	}

	@Override
	public final String GetQuestionText(int inQuesIdx, Boolean inPlainText,
			Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// A given language is switched in only for this read, and the survey's current
			// language is restored afterwards. A null language reads in the current language.
			int currLang = -1;
			if (inLanguageID != null) {
				currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
			}
			// inPlainText picks the source: null gives the original text, true the translated
			// plain text, false the translated HTML.
			if (inPlainText == null) { // null parameter: original text
				retVal = ques.getOriginalText();
			} else if (inPlainText)
				retVal = ques.getLogicQuestion().getTranslatedText();
			else {
				retVal = ques.getLogicQuestion().getTranslatedHtmlText();
			}
			if (inLanguageID != null) {
				mSurvey.SetCurrentLanguageByID(currLang);
			}
		}
		return retVal;
	}

	@Override
	public final String GetQuestionDisplayText(int inQuesIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx, false);
		if (ques != null) {
			retVal = ques.getDisplayText();
		}
		return retVal;
	}

	@Override
	public final void SetQuestionDisplayText(int inQuesIdx, String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx, false);
		if (ques != null) {
			ques.SetDisplayText(inText);
		}
	}

	@Override
	public final void SetQuestionDisplayTextFormat(int inQuesIdx,
			DVar... inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx, false);
		if (ques != null) {
			ques.SetDisplayTextFormat(inParams);
		}
	}

	@Override
	public final String GetQuestionExtraLabelText(int inQuesIdx,
			eExtraLabel inExtraLabel, Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// Same language handling as GetQuestionText: a null language reads in the current
			// language, otherwise the previous language is restored after the read.
			if (inLanguageID == null) {
				retVal = ques
						.getOriginalExtraLabelText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel));
			} else {
				int currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
				retVal = ques
						.getOriginalExtraLabelText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel));
				mSurvey.SetCurrentLanguageByID(currLang);
			}
		}
		return retVal;
	}

	@Override
	public final String GetQuestionExtraLabelDisplayText(int inQuesIdx,
			eExtraLabel inExtraLabel) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			retVal = ques
					.getExtraLabelDisplayText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel));
		}
		return retVal;
	}

	@Override
	public final void SetQuestionExtraLabelDisplayText(int inQuesIdx,
			eExtraLabel inExtraLabel, String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.setProgrammaticExtraLabelText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel), inText);
		}
	}

	@Override
	public final void SetQuestionExtraLabelDisplayTextFormat(int inQuesIdx,
			eExtraLabel inExtraLabel, DVar... inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetExtraLabelDisplayTextFormat(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel), inParams);
		}
	}
	
	@Override
	public final IVariables getVars() {
		return mInfo.getVariables();
	}

	/**
	 * Non-final default: -1 means no server count is available in this engine.
	 */
	@Override
	public int GetServerAnswerCount(int inQuestionIdx, Object inValue,
			eComparisonOps inComparision) {
		return -1;
	}

	@Override
	public IVariablesRO getInputParams() {
		return mInfo.getInputParams();
	}

	/**
	 * Non-final default: store functions return null unless a subclass overrides this.
	 */
	@Override
	public Object StoreFunc(int inStoreID, int inFuncCode, Object[] inParams) {
		return null;
	}

	@Override
	public final eSurveyStatus getSurveyStatus() {
		return mCurrSubjectStatus;
	}

	/**
	 * @return the firstTimeAfterReturn
	 */
	public final boolean getFirstTimeAfterReturn() {
		return mFirstTimeAfterReturn;
	}

	/**
	 * Info types not listed in the switch fall through to DoGetInfo.
	 */
	@Override
	public DVar GetInfo(eInfoType inType) {
		DVar retVal = DVar.Create();

		switch (inType) {
		case AppVersion:
			retVal = DVar.Create(GenInfo.GetInstance().GetAppVersion());
			break;
		case SurveyName:
			retVal = DVar.Create(mSurvey.mName);
			break;
		case SurveyDescription:
			retVal = DVar.Create(mSurvey.mDescription);
			break;
		case SurveyID:
			retVal = DVar.Create(mSurvey.getID().toString());
			break;
		case SurveyorName:
			retVal = DVar.Create(mSurveyor.mName);
			break;
		case SurveyorExtRefID:
			retVal = DVar.Create(GetSurveyorExtRefID());
			break;
		case SurveyorFirstName:
			retVal = DVar.Create(GetSurveyorFirstName());
			break;
		case SurveyorLastName:
			retVal = DVar.Create(GetSurveyorLastName());
			break;
		case SID:
			retVal = DVar.Create(mCurrSubject.getSID());
			break;
		case SurveyIndex:
			retVal = DVar.Create(mCurrSubject.getSurveyDeviceIndex());
			break;
		case DeviceIndex:
			retVal = DVar.Create(mCurrSubject.getDeviceIndex());
			break;
		case SurveyClientData:
			retVal = DVar.Create(mSurvey.getClientData());
			break;
		case SurveyVersion:
			retVal = DVar.Create(mSurvey.getVersion());
			break;
		case DisplaySurveyIndex:
			retVal = DVar.Create(mCurrSubject.GetSurveyDisplayDeviceIndex());
			break;
		case DisplayDeviceIndex:
			retVal = DVar.Create(mCurrSubject.GetDisplayDeviceIndex());
			break;
		case SurveyMode:
			retVal = DVar.Create(mSurvey.getSurveyMode());
			break;
		// Any info type not handled above, including values added to eInfoType later, goes to
		// DoGetInfo.
		default:
			retVal = DoGetInfo(inType);
			break;
		}
		return retVal;
	}

	/**
	 * Override point for extra info types; returns an empty DVar by default.
	 */
	public DVar DoGetInfo(eInfoType inType) {
		return DVar.Create();
	}

	// ISubjectAdditionalData

	@Override
	public final String GetSubjectData() {
		return getCurrentSubject().getSubjectData();
	}

	@Override
	public final void SetSubjectData(String inData) {
		getCurrentSubject().setSubjectData(inData);
		// The data is stored exactly as given; null appears only as an empty string in the
		// emulator message.
		DoEmulatorMessage("SetSubjectData: [" + (inData == null ? "" : inData)
				+ "]");
	}

	@Override
	public final String GetSubjectExtRefNum() {
		return getCurrentSubject().getExtRefNum();
	}

	@Override
	public final void SetSubjectExtRefNum(String inExtRefNum) {
		getCurrentSubject().setExtRefNum(inExtRefNum);
	}

	@Override
	public final Date GetDate(eDateType inDateType) {
		// A date type not handled below returns Utils.MinSQLTime.
		Date retVal = Utils.MinSQLTime;
		switch (inDateType) {
		case End:
			retVal = getCurrentSubject().getVisitEnd();
			break;
		case Start:
			retVal = getCurrentSubject().getVisitStart();
			break;
		case Visit:
			// Visit is the visit start with only its date part kept.
			retVal = Utils
					.GetDatePart(getCurrentSubject().getVisitStart());
			break;
		case Timestamp:
			retVal = getCurrentSubject().mTimeStamp;
			break;
		case Submit:
			retVal = getCurrentSubject().getSubmitTime();
			break;
		case Upload:
			retVal = getCurrentSubject().getUploadTime();
			break;
		}
		return retVal;
	}
    
	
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

	/**
	 * Returns true only when the file was added to the multimedia collection. outError is reset to
	 * "" first. A missing source file returns false with outError still empty, while an exception
	 * returns false with outError holding the exception text.
	 */
	public boolean AttachFileToSubject(String inFilePath,
			eAttachFileAction inAction, String inDescription, String inName,
			boolean inLinkToQuestion, int inQuestionID,
			String inIterationValue, eAttachmentType inType,
			String inExtraInfo, int inExtraFlags,
			boolean inAddWatermark, String inPrefix, RefObject<String> outError) {
		boolean retVal = false;
		outError.argvalue = "";
		int iterID;
		String iterValue;
		String fileName = inFilePath;
		String attachName = inName;
		// An explicit iteration value supplies the iteration ID from its last part; otherwise both
		// come from the current survey iteration.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inIterationValue)) {
			iterID = Chapter.ChapterIterationValueBase
					.GetLastIterationIDFromIterationValue(inIterationValue);
			iterValue = inIterationValue;
		} else {
			iterID = GetCurrentSurveyIterationID();
			iterValue = GetCurrentSurveyIterationValue();
		}
		int quesID;
		File newAttachment;
		try {

			File attachFile = new File(fileName);

			if (!attachFile.exists()) {
				return retVal;
			}
			quesID = inQuestionID;

			ExecuteQuestion qCurr = null;
			boolean isSilentRecording = Utils.IsFlagSet(inExtraFlags,
					eResultAttachmentFlags.IsSilentRecording.getValue());

			// The default name is the source file's name, taken before Copy/Move switches fileName
			// to the generated destination path.
			if (DotNetToJavaStringHelper.isNullOrEmpty((inName))) {
				attachName = new File(fileName).getName();
			}
			// Only Copy and Move relocate the file; any other action attaches it in place at
			// inFilePath.
			switch (inAction) {
			case Copy:
			case Move: {

				// fileName points to the destination before the file operation, so every later
				// step uses the destination path. ResumeCollecting runs even if the copy or move
				// throws, since that exception is caught inside.
				File destFile = FileManager.GetInstance().GetSbjAttachFile(
						Utils.GetExtension(fileName));
				MuMeHolder.MultiMedia().PauseCollecting();
				try {
					fileName = destFile.getAbsolutePath();
					if (inAction == eAttachFileAction.Copy) {
						FileManager.CopyFile(inFilePath, fileName);
					} else {
						FileManager.MoveFile(inFilePath, fileName);
					}
				} catch (Exception e) {
				}
				MuMeHolder.MultiMedia().ResumeCollecting();

				break;
			}
			}
			if (inLinkToQuestion && quesID != -1) {
				qCurr = GetQuestionByID(quesID);
			}

			if (inAddWatermark) {
				// A name that was taken from the file follows the file after watermarking produces
				// a new path, while a caller-given name is kept.
				boolean canReplaceName = DotNetToJavaStringHelper.stringsEqual(
						attachName, new File(fileName).getName());
				String waterMark = mUserLogic.OnGetImageWatermark(
						qCurr != null ? qCurr.getmIdx() : -1, fileName,
						attachName);
				fileName = STGUtils.AddImageWatermarks(new File(fileName), this,
						waterMark).getAbsolutePath();
				if (canReplaceName) {
					attachName = new File(fileName).getName();
				}
			}
			ExecuteQuestion otherQues = qCurr;
			// Sink lookup runs only when there is no linked question or it is not a multimedia
			// question. A sink from user logic wins; the silent-recording sink is used only when
			// user logic returned none and the flag is set.
			if (qCurr == null
					|| qCurr.getLogicQuestion().getQuestionType() != eQuestionType.eqtMultimedia) {
				ExecuteQuestion callbackQues = CallGetAttachmentSinkQuestion(
						qCurr, inFilePath, attachName, isSilentRecording);
				if (callbackQues != null) {
					otherQues = callbackQues;
				} else {
					// if we have an attachment sink question and this is a
					// silent recording we should see
					// if we'll switch to a different Question based on the
					// Iteration Value.
					if (mSilentRecordingSinkQuestionID != -1
							&& isSilentRecording) {
						otherQues = GetQuestionByID(mSilentRecordingSinkQuestionID);
					}
				}
			}
			if (otherQues != null && otherQues != qCurr) {

				// Regardless if this is a silent recording or not, we verify
				// the Iteration Value.
				// The sink is used when:
				// 1. The iteration values match
				// 2. The sink question has no preset Iteration Value, or the
				// current Iteration Value starts with it.
				// in any other case we ignore the sink.
				if ((DotNetToJavaStringHelper.isNullOrEmpty(iterValue) && DotNetToJavaStringHelper.isNullOrEmpty(otherQues
						.getPreSetIterationValue()))
						|| DotNetToJavaStringHelper.stringsEqual(iterValue, otherQues
								.getPreSetIterationValue())) {

					DoEmulatorMessage(String
							.format("Attachment sink used, Attaching QuestionID changed from [%1$s] to [%2$s]",
									(qCurr != null ? qCurr.getID() : -1),
									otherQues.getID()));
					qCurr = otherQues;
				} else {
					// Reached when iteration values differ. The sink is ignored when it has a
					// preset value and the current value is empty or does not start with it.
					// Otherwise it is used and its preset value replaces iterValue, but iterID
					// keeps the value computed at the top. Example: current "2_3" with preset "2"
					// is used and becomes "2"; preset "4" is ignored.
					if (!DotNetToJavaStringHelper.isNullOrEmpty(otherQues.getPreSetIterationValue())
							&& (DotNetToJavaStringHelper.isNullOrEmpty(iterValue) || (!iterValue
									.startsWith(otherQues
											.getPreSetIterationValue())))) {
						DoEmulatorMessage(String
								.format("Attachment sink ignored due to mismatch Iteration Values, QIDs From [%1$s] to [%2$s], Iteration Values from [%3$s] to [%4$s]",
										(qCurr != null ? qCurr.getID() : -1),
										otherQues.getID(), iterValue, otherQues
												.getPreSetIterationValue()));
					} else {
						// This is an Acceptable Iteration Value.
						DoEmulatorMessage(String
								.format("Attachment sink used, Attaching QuestionID changed from [%1$s] to [%2$s], Iteration Value Changed from [%3$s] to [%4$s]",
										(qCurr != null ? qCurr.getID() : -1),
										otherQues.getID(), iterValue,
										otherQues.getPreSetIterationValue()));
						qCurr = otherQues;
						// use the iteration value from the sink question
						iterValue = otherQues.getPreSetIterationValue();
					}
				}
			}
			// Fallback question when neither the link nor a sink resolved one. If this is also
			// null, quesID stays as passed in, possibly -1.
			if (qCurr == null) {
				qCurr = GetAttachmentQuestion();
			}
			if (qCurr != null) {
				quesID = qCurr.getID();
			}
			int questionAttahcmentCount = -1;

			// Counts are 1-based positions for the new attachment: with 4 items already collected,
			// surveyAttachmentCount is 5. The question count stays -1 when there is no question or
			// the lookup throws.
			int surveyAttachmentCount = MuMeHolder.MultiMedia()
					.getCurrCollection().size() + 1;
			if (qCurr != null) {
				try {
					CollectionItem[] aFileList = MuMeHolder.MultiMedia()
							.GetFromCollection(qCurr, null, iterValue);
					questionAttahcmentCount = aFileList.length + 1;

				} catch (Exception e) {
				}
			}

			boolean isCorruptFile = Utils.IsFlagSet(inExtraFlags,
					eResultAttachmentFlags.CorruptRecording.getValue());

			// Extension taken before user logic renames, so it can be appended back if the new
			// name has none.
			String origExt = "";
			try {
				origExt = Utils.GetExtension(attachName);
			} catch (Exception ex) {

			}
			eAttachmentType type;
			if (inType != null) {
				type = inType;
			} else {
				// The derived type feeds only the naming callback; the LegacyCamera check and
				// AddToCollection use inType as passed.
				type = AttachmentTypeHandler.GetAttachemntType(Utils
						.GetExtension(fileName));
			}
			attachName = CallGetAttachmentName(attachName, fileName, qCurr,
					surveyAttachmentCount, questionAttahcmentCount, type);

			// Correct attachment Name
			try {
				String newExtension = Utils.GetExtension(attachName);
				if (DotNetToJavaStringHelper.isNullOrEmpty(newExtension)) {
					attachName = attachName.concat(origExt);
				}

				// For corrupt recordings inPrefix goes between base name and extension, as in base
				// + inPrefix + ext.
				if (isCorruptFile) {

					String filename = Utils.GetFileNameWithoutExt(attachName);
					attachName = filename.concat(inPrefix).concat(
							Utils.GetExtension(attachName));

				}

			} catch (Exception ex) {
			}

			// Flags are the question's defaults (null question when none) OR'd with the caller's
			// extra flags, plus LegacyCamera for pictures when the legacy camera setting is on.
			int attachmentFlags = this
					.GetDefaultAttachmentFlags(qCurr != null ? qCurr
							.getLogicQuestion() : null);

			attachmentFlags |= inExtraFlags;

			if (inType == eAttachmentType.Picture && GenInfo.getCameraLegacy()) {

				attachmentFlags |= eResultAttachmentFlags.LegacyCamera
						.getValue();

			}

			newAttachment = new File(fileName);
			// An empty name falls back to the name of the file on disk.
			retVal = MuMeHolder.MultiMedia().AddToCollection(
					fileName,
					DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? newAttachment.getName()
							: attachName, inDescription, quesID, inType,
					attachmentFlags, iterID, iterValue, inExtraInfo, outError);
		} catch (Exception ex) {
			// The emulator message has its own try so a formatting failure does not stop the error
			// from being logged and returned.
			try {
				DoEmulatorMessage(String
						.format("Adding Exception!!!! Exception[%s] attachment Name[%s] Iteration[%s] IterationValue[%s] ExtraInfo[%s]",
								Utils
										.GetException(ex),
								DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? new File(fileName)
										.getName() : attachName, iterID,
								iterValue, inExtraInfo));
			} catch (Exception ex2) {
			}
			Logger.LogError(R.string.ERROR_EE033E,
					Utils.GetException(ex));
			outError.argvalue = Utils.GetException(ex);
			return retVal;
		}
		// Reached only when the try completed, so newAttachment is assigned here.
		if (retVal) {
			try {
				DoEmulatorMessage(String
						.format("Adding attachment Question[%s] Name[%s] Iteration[%s] IterationValue[%s] Size[%s (%s)] Path[%s] ExtraInfo[%s]",
								quesID,
								DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? newAttachment
										.getName() : attachName, iterID,
								iterValue, Utils.GetFileSizeString(newAttachment.length()) ,newAttachment.length() ,
										Utils.GetPathRelativeToApp(fileName),
										inExtraInfo));
			} catch (Exception ex) {
			}
		} else {
			try {
				DoEmulatorMessage(String
						.format("Adding FAILED!!! Error[%s] attachment Question[%s] Name[%s] Iteration[%s] IterationValue[%s] Path[%s] ExtraInfo[%s]",
								outError.argvalue,
								quesID,
								DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? new File(fileName)
										.getName() : attachName, iterID, iterValue, Utils.GetPathRelativeToApp(fileName),
										inExtraInfo));
			} catch (Exception ex) {
			}
		}

		return retVal;
	}

	/**
	 * Without user logic the name passes through unchanged. The question index is -1 when there is
	 * no question, and the callback takes the question count before the survey count.
	 */
	protected String CallGetAttachmentName(String inName, String path,
			ExecuteQuestion qCurr, int surveyAttachmentCount,
			int questionAttahcmentCount, eAttachmentType inType) {
		String retVal = inName;
		if (mUserLogic != null) {
			retVal = mUserLogic
					.OnGetAttachmentNameEx(qCurr != null ? qCurr.getmIdx()
							: -1, path, inName, questionAttahcmentCount,
							surveyAttachmentCount, inType);
		}
		return retVal;
	}

	public eUploadOfStoppedInterviewStatus CallUploadOfStoppedInterview() {
		eUploadOfStoppedInterviewStatus retVal = eUploadOfStoppedInterviewStatus.Stopped;
		if (mUserLogic != null) {
			retVal = mUserLogic.OnUploadOfStoppedInterview();
		}
		return retVal;
	}

	@Override
	public boolean CallOnVideoSkipped(int inQuestionIndex, int inIteration,
			int inAttachmentIndex, String inAttachmentName) {
		boolean retVal = false;
		if (mUserLogic != null) {
			retVal = mUserLogic.OnVideoSkipped(inQuestionIndex, inIteration,
					inAttachmentIndex, inAttachmentName);
			DoEmulatorMessage(String
					.format("OnVideoSkipped called, Index[%1$s], IterationIdx[%2$s], AttachmentIndex[%3$s], AttachmentName[%4$s], Result[%5$s]",
							inQuestionIndex, GetCurrentIterationIdxUser(),
							inAttachmentIndex, inAttachmentName, retVal));
		}
		return retVal;
	}

	/**
	 * Returns null when there is no user logic or when the callback names inQues itself, so the
	 * caller treats "same question" as no sink.
	 */
	protected ExecuteQuestion CallGetAttachmentSinkQuestion(
			ExecuteQuestion inQues, String inFilePath, String inName,
			boolean inIsSilentRecording) {
		ExecuteQuestion retVal = null;

		if (mUserLogic != null) {
			int qIdx = mUserLogic.OnGetAttachmentSinkQuestion(
					inQues != null ? inQues.getmIdx() : -1, inFilePath,
					inName, inIsSilentRecording);

			// If the sink question index is the same as the inQues
			// we will not change anything.
			if (inQues == null || inQues.getmIdx() != qIdx) {
				retVal = GetQuestionByIdx(qIdx);
			}

		}
		return retVal;
	}

	/**
	 * Links are not attached: always false with an empty error.
	 */
	@Override
	public boolean AttachLinkToSubject(String inURL, String inDescription,
			String inName, boolean inLinkToQuestion, int inQuestionID,
			String inExt, String inExtraInfo,
			RefObject<String> outError) {
		outError.argvalue = "";
		return false;
	}

	@Override
	public ISerial GetSerial(String inPort) {
		return null;
	}

	@Override
	public ISerial TryGetSerial(String inPort) {
		return null;
	}

	/**
	 * Requires mSurvey to be set.
	 */
	public boolean getBaseShowCollectMM() {
		return mSurvey.getEffectiveAcceptMultimedia()
				&& !mSurvey.getDoNotShowCollectMultiMedia();
	}

	/**
	 * Whether the current subject is marked for automatic backcheck.
	 */
	@Override
	public boolean getSubjectMarkedForAutoBackcheck() {
		// Assumes a current subject exists.
		return getCurrentSubject().getMarkedForAutoBackcheck();
	}

	@Override
	public void setSubjectMarkedForAutoBackcheck(boolean value) {
		// Writes and logs only when the value actually changes.
		if (getCurrentSubject().getMarkedForAutoBackcheck() != value) {
			getCurrentSubject().setMarkedForAutoBackcheck(value);
			DoEmulatorMessage("MarkedForAutoBackcheck value changed to "
					+ value);
		}
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(double inLongitude,
			double inLatitude, String inAddress) {
		return new SimpleCoordinatesImpl(new DegreesMinutesSeconds(inLongitude),
				new DegreesMinutesSeconds(inLatitude), inAddress);
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(int inLongDegrees,
			int inLongMinutes, double inLongSeconds, int inLatDegrees,
			int inLatMinutes, double inLatSeconds, String inAddress) {
		return new SimpleCoordinatesImpl(new DegreesMinutesSeconds(inLongDegrees,
				inLongMinutes, inLongSeconds), new DegreesMinutesSeconds(inLatDegrees,
				inLatMinutes, inLatSeconds), inAddress);
	}
	
	/**
	 * Clears the current subject's coordinates and disables automatic GPS
	 * updates.
	 **/
	@Override
	public final void ClearSubjectGPSLocation() {
		// Clears location and both GPS quality-control flags, disables automatic updates, then
		// notifies listeners; does nothing without a subject.
		if (mCurrSubject != null) {
			InnerSetSubjectLocation(null, true, false, false);
			setDisableAutomaticGPSUpdates(true);
			TriggerRequerySubjectGPSLocation();
		}

	}

	/**
	 * returns an ISimpleCoordinates object holding the current subject's GPS
	 * coordinates
	 */
	@Override
	public ISimpleCoordinates GetSubjectGPSCoordinates() {
		ISimpleCoordinates retVal;
		// With no subject or no position, default-constructed coordinates are returned.
		if (mCurrSubject != null && mCurrSubject.getHasPosition()) {
			retVal = new SimpleCoordinatesImpl(
					new DegreesMinutesSeconds(mCurrSubject.getLongitude()),
					new DegreesMinutesSeconds(mCurrSubject.getLatitude()),
					null,
					GPSLocationManager
							.getGpsLocationProviderFromFlags(mCurrSubject
									.getGpsLocation()),
							mCurrSubject.getFakeGPS());
		} else
			retVal = new SimpleCoordinatesImpl();
		return retVal;
	}

	/**
	 * returns whether or not the current location is marked as a fake one.
	 */
	@Override
	public boolean GetSubjectHasFakeLocation() {
		return (mCurrSubject != null ? mCurrSubject.getFakeGPS() : false);
	}

	public void AddOnSubjectLocationChangedListener(Runnable inRunnable) {
		mOnSubjectLocationChangedListeners.add(inRunnable);

	}

	public void RemoveOnSubjectLocationChangedListener(Runnable inRunnable) {

		mOnSubjectLocationChangedListeners.remove(inRunnable);
	}

	/**
	 * A listener that throws ends the loop; later listeners are not run and the exception is
	 * dropped.
	 */
	public void TriggerRequerySubjectGPSLocation() {
		try {
			for (Runnable r : mOnSubjectLocationChangedListeners) {
				r.run();
			}
		} catch (Exception ex) {
		}
	}

	public void FlagInterview(eQualityControlFlagNew inFlag, String inComment) {
		QCUtils.FlagInterview(inFlag, inComment, this);
	}

	@Override
	public void SetSubjectGPSCoordinates(ISimpleCoordinates inCoordinates) {
		// Ignored for invalid coordinates or no subject. The provider is "" unless
		// SimpleCoordinatesImpl supplies one, and the location is stored as set by user logic.
		if (inCoordinates.getIsValid() && (mCurrSubject != null)) {
			String provider = null;
			if (inCoordinates instanceof SimpleCoordinatesImpl) {
				provider = ((SimpleCoordinatesImpl) inCoordinates)
						.getProvider();
			}
			if (provider == null) {
				provider = "";
			}
			Location loc = new Location(provider);
			loc.setLongitude(inCoordinates.getLongitude());
			loc.setLatitude(inCoordinates.getLatitude());
			SetCurrentSubjectGPSLocation(true, loc, "Survey Script", false,
					false);
		}
	}

	/**
	 * Rounds the location in place with the survey's accuracy value, only when the GDPR limit is
	 * on and the location is non-null.
	 */
	public void GDPRHandleLocation(Location ioLocation, boolean inInsertEmuMessage){
		if (this.mSurvey.getGDPRLimitGPSAccuracy() && ioLocation != null) {

			ioLocation.setLongitude(Utils.Round(ioLocation.getLongitude(),
					this.mSurvey.getGDPRLimitGPSAccuracyValue()));

			ioLocation.setLatitude(Utils.Round(ioLocation.getLatitude(),
					this.mSurvey.getGDPRLimitGPSAccuracyValue()));
			if (inInsertEmuMessage) {
				DoEmulatorMessage("Limiting GPS Accuracy due to GDPR Settings");
			}
		}

	}

	/**
	 * With inClear, inLocation may be null; otherwise it must be non-null. The stale check applies
	 * only to locations not set by user logic, and a stale location sets its flag and skips the
	 * accuracy check but is still stored. All exceptions are swallowed.
	 */
	public void InnerSetSubjectLocation(Location inLocation, boolean inClear,
			boolean isSetByUser, boolean inInitial) {

		try {
			if (inClear) {
				mCurrSubject.ClearSubjectGPSLocation();
				QCUtils.ClearSubjectFlag(
						eQualityControlFlagNew.ByGPSTimeDifferenceStale, this);
				QCUtils.ClearSubjectFlag(
						eQualityControlFlagNew.ByGPSAccuracy, this);
			} else {
				RefObject<String> message = new RefObject<String>("");
				if (!isSetByUser
						&& GPSLocationManager
								.IsStaleLocation(
										inLocation,
										getSurvey()
												.getGDPRLimitGPSAccuracyValueOrDefault(),
										message)) {
					try {
						if (!Utils
								.IsFlagSet(
										mCurrSubject.getQualityControlFlagNew(),
										eQualityControlFlagNew.ByGPSTimeDifferenceStale
												.getValue())) {
							DoEmulatorMessage("QCFlag - ByGPSTimeDifferenceStale changed to true");
						}
						QCUtils.FlagByGPSTimeDifferenceStale(message.argvalue,
								this);
					} catch (Exception ex) {
					}
				} else {
					if (Utils.IsFlagSet(
							mCurrSubject.getQualityControlFlagNew(),
							eQualityControlFlagNew.ByGPSTimeDifferenceStale
									.getValue())) {
						if (isSetByUser) {
							DoEmulatorMessage("Subject location was set from user Logic - QCFlag - ByGPSTimeDifferenceStale changed to false");
						} else {
							DoEmulatorMessage("QCFlag - ByGPSTimeDifferenceStale changed to false");
						}
					}
					QCUtils.ClearSubjectFlag(
							eQualityControlFlagNew.ByGPSTimeDifferenceStale,
							this);
					try {
						// Accuracy is flagged when a threshold other than -1 is set and the
						// location has no accuracy or exceeds it; a user-set location always
						// clears this flag.
						if (!isSetByUser
								&& ((getSurvey().FlagGPSAccuracyThreshold() != -1) && (!inLocation
										.hasAccuracy() || inLocation
										.getAccuracy() > getSurvey()
										.FlagGPSAccuracyThreshold()))) {
							String m = String
									.format("Location Accuracy does not meet survey defined threshold, LocationAccuracy[%1$s], SurveyThreshold[%2$s], Latitude[%3$s], Longitude[%4$s] Provider[%5$s]",
											(inLocation.hasAccuracy() ? inLocation
													.getAccuracy() : "N/A"),
													getSurvey()
													.FlagGPSAccuracyThreshold(),
													inLocation.getLatitude(),
													inLocation.getLongitude(),
													inLocation.getProvider());
							if (!Utils
									.IsFlagSet(
											mCurrSubject
													.getQualityControlFlagNew(),
													eQualityControlFlagNew.ByGPSAccuracy
													.getValue())) {
								DoEmulatorMessage("QCFlag - ByGPSAccuracy changed to true");
							}
							QCUtils.FlagByGPSAccuracy(m, this);
						} else {
							if (Utils
									.IsFlagSet(
											mCurrSubject
											.getQualityControlFlagNew(),
											eQualityControlFlagNew.ByGPSAccuracy
											.getValue())) {
								QCUtils.ClearSubjectFlag(
										eQualityControlFlagNew.ByGPSAccuracy,
										this);
								if (isSetByUser) {
									DoEmulatorMessage("Subject location was set from user Logic - QCFlag - ByGPSAccuracy changed to false");
								} else {
									DoEmulatorMessage("QCFlag - ByGPSAccuracy changed to false");
								}
							}
						}
					} catch (Exception ex) {
					}

				}
				mCurrSubject.setLocation(inLocation.getLongitude(),
						inLocation.getLatitude());

				// Surveyor measurements are taken only for the initial location not set by user
				// logic.
				if (!inClear && !isSetByUser && inInitial) {
					HandleSurveyorMeasurements(
							mCurrSubject, inLocation, inInitial);
				}
			}
		} catch (Exception ex) {
		}
	}


    public boolean SetCurrentSubjectGPSLocation(boolean inIsSetByUser, Location inLocation, String inSource, boolean inIsPII, boolean inInitial) {
        // This runs before the null check, so a call with a null location still changes whether
        // automatic GPS updates are disabled.
        mCurrSubject.setDisableAutomaticGPSUpdates(inIsSetByUser);
        RefObject<Boolean> outIsFake = new RefObject<Boolean>(false);
        RefObject<String> outMockGpsApp = new RefObject<String>("");
        if (inLocation != null) {
            // This runs for every non-null location, including ones that are then rejected as
            // coming from a mock locations app.
            GDPRHandleLocation(inLocation, true);
            if (GPSLocationManager.ShouldSetLocation(inLocation, outIsFake, outMockGpsApp)) {
                InnerSetSubjectLocation(inLocation, false, inIsSetByUser, inInitial);
                // The location is flagged as PII if either the caller says so or the survey marks
                // subject locations as PII.
                mCurrSubject.setGpsLocationFlags(inLocation.getProvider(), inIsPII || getSurvey().getGDPRSubjectLocationIsPII());
                AddLocationLog(LocationLogEntry.eLocationLogAction.SubjectLocationWasSet, inSource, inLocation);
                TriggerRequerySubjectGPSLocation();
            } else {
                AddLocationLog(LocationLogEntry.eLocationLogAction.SubjectLocationWasNotSet, inSource + ": location is from a mock locations app", inLocation);
                // Locale.US keeps a dot as the decimal separator on any device locale, and %.7f
                // prints seven decimal places.
                String error = String.format(Locale.US, "Did not set fake GPS location from application [%1$s]: Longitude[%2$.7f], Latitude[%3$.7f]", outMockGpsApp.argvalue, inLocation
                        .getLongitude(), inLocation.getLatitude());
                DoEmulatorMessage(error);
                mCurrSubject.setFakeGPS(true);
                QCUtils.HandleFakeLocation(this, inLocation, outMockGpsApp.argvalue, "Fake location was found during Interview");
            }
        }
        // Returns false only when ShouldSetLocation reported the location as fake through
        // outIsFake; a null location, or one that was accepted, returns true.
        return !outIsFake.argvalue;
    }

    public void DoCustomAction(String inActionName) {
        // A null or blank action name is ignored.
        if (inActionName == null || DotNetToJavaStringHelper.stringsEqual(inActionName.trim(), "")) {
            return;
        }
        CustomActionHeader header = null;
        String adjusted = inActionName.trim();
        // The first header whose name matches ignoring case is used, so duplicate names resolve to
        // the earliest one.
        for (CustomActionHeader acHdr : getCustomActionHeaders()) {
            // remember that custom actions are not case sensitive
            if (acHdr.getName().compareToIgnoreCase(adjusted) == 0) {
                header = acHdr;
                break;
            }
        }
        if (header != null) {
            DoEmulatorMessage(String.format("Performing Action: ID: [%1$s], Name: [%2$s], User Initiated: [false]", header.getID(), header.getName()));
            DoAction(header.getID());
        }
    }

    /**
     * Returns -1 when no child survey has that name.
     */
    public int FillListFromChildSurveys(IListSource inoutList, String inChildName, boolean inCompleted, boolean inUncompleted) {
        int retVal = -1;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            retVal = DoFillListFromChildSurveys(inoutList, child.getChildSurveyID(), inCompleted, inUncompleted);
        }
        return retVal;
    }

    /**
     * Returns false when no child survey has that name.
     */
    public boolean StartChildSurvey(String inChildName, IVariablesRO inExternalParams) {
        boolean retVal = false;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            retVal = DoStartChildSurvey(child.getChildSurveyID(), inExternalParams);
        }
        return retVal;
    }

    public void MoveToChildSurvey(String inChildName, IVariablesRO inVars, int inQuesIndex) {
        DoMoveToChildSurvey(GetChildSurveyByName(inChildName), inVars, inQuesIndex);
    }

    public void MoveToChildSurvey(Guid inChildSurveyID, IVariablesRO inVars, int inQuesIndex) {
        DoMoveToChildSurvey(GetChildSurveyByID(inChildSurveyID), inVars, inQuesIndex);
    }

    /**
     * The flag, the follow-up id and the output params are all set before StopSubject, which comes
     * last. An unknown child does nothing, not even stop the subject.
     */
    private void DoMoveToChildSurvey(ChildSurvey inChild, IVariablesRO inVars, int inQuesIndex) {
        if (inChild != null) {
            // perform the move command
            getCurrentSubject().setHasFollowupChild(true);
            // update the subject's follow-up id property
            getCurrentSubject().getCustomColumns().SetGuid(SubjectCustomColumns.eColumns.FollowupSurveyID, inChild.getChildSurveyID());
            if (inVars != null) {
                // clone the variables into the subjects output params
                mOutputParams = new VariableInfo(false);
                // Each name is copied into a new VariableInfo, so later changes to the caller's
                // collection do not affect the output params.
                for (String key : inVars.getNames()) {
                    DVar val = inVars.ginItem(key);
                    mOutputParams.sinItem(key, val);
                }
            } else {
                // Passing null vars clears any output params left over from an earlier move.
                mOutputParams = null;
            }

            StopSubject(inQuesIndex);
        }
    }

    /**
     * An unknown child name silently does nothing.
     */
    public final void DeleteChildSurvey(String inChildName, int inSubjectID) {
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            DoDeleteChildSurvey(child.getChildSurveyID(), inSubjectID);
        }
    }

    /**
     * Returns false when no child survey has that name.
     */
    public final boolean EditChildSurvey(String inChildName, int inSubjectID, IVariablesRO inVars) {
        boolean retVal = false;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            // perform the edit
            retVal = DoEditChildSurvey(child.getChildSurveyID(), inSubjectID, inVars);
        }
        return retVal;
    }

    ChildSurvey GetChildSurveyByID(Guid inChildID) {
        ChildSurvey child = null;
        for (ChildSurvey srv : getSurvey().getChildSurveys()) {
            if (srv.getChildSurveyID().equals(inChildID)) {
                child = srv;
                break;
            }
        }
        return child;
    }

    /**
     * Matching is on the button text, trimmed and case-insensitive. The first match wins, and a
     * null or blank name returns null.
     */
    private ChildSurvey GetChildSurveyByName(String inChildName) {
        ChildSurvey child = null;
        if (inChildName != null && !DotNetToJavaStringHelper.stringsEqual(inChildName.trim(), "")) {
            String adjusted = inChildName.trim();
            for (ChildSurvey srv : getSurvey().getChildSurveys()) {
                if (srv.getButtonText().compareToIgnoreCase(adjusted) == 0) {
                    child = srv;
                    break;
                }
            }
        }
        return child;
    }

    public final int[] GetChildSurveys(String inChildName, boolean inComplete, boolean inIncomplete) {
        int[] retVal = null;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            retVal = DoGetChildSurveys(child.getChildSurveyID(), inComplete, inIncomplete);
        } else {
            // return an empty array (not null)
            retVal = new int[0];
        }
        return retVal;
    }

    public final int GetChildSurveyCount(String inChildName) {
        int retVal = 0;
        // A blank name passes Guid.Empty to the count, while a non-blank name with no matching
        // child returns 0.
        if (inChildName == null || DotNetToJavaStringHelper.stringsEqual(inChildName.trim(), "")) {
            retVal = DoGetChildSurveyCount(Guid.Empty);
        } else {
            ChildSurvey child = GetChildSurveyByName(inChildName);
            if (child != null) {
                retVal = DoGetChildSurveyCount(child.getChildSurveyID());
            }
        }
        return retVal;
    }

    public UILogic.ChildSurveResult GetChildSurvey(int inChildID) {
        return DoGetChildSurvey(inChildID);
    }

    protected int GetNumberOfQuestionsInPage() {
        // Falls back to one question per page when no survey is loaded.
        return mSurvey == null ? 1 : mSurvey.getNumOfQuestionsInPage();
    }

    public SimpleDataList GetDataList(ExecuteQuestion inQuestion, RefObject<eAmericanRenderMode> outRenderMode) {
        // initialize the render mode to auto complete
        if (outRenderMode != null) {
            outRenderMode.argvalue = eAmericanRenderMode.AutoComplete;
        }
        SimpleDataList retVal = null;
        // The error is reset first, so the prompt at the end reflects only this lookup.
        SetLastError("");
        STGListItem[] items = null;
        try {
            Question ques = inQuestion.getLogicQuestion();
            if (ques.getListSourceUL()) {
                // list provided by the user logic
                items = mUserLogic.GetListSource(ques.getListSourceID(), ques.getmIdx());
            } else if (ques.getListSourceLocation()) {
                items = mUserLogic.GetLocationList();
            } else if (ques.getListSourceSubjectStore()) {
                items = mUserLogic.GetSubjectStoreList();
            } else if (ques.getListSourceStore()) {
                items = mUserLogic.GetStoreList(ques.getListSourceID());
            } else {
                // user list
                retVal = GetDataListUser(ques.getListSource(), ques.getListDisplay(), ques.getListValue());
            }
        } catch (Exception ex) {
            // Exceptions are logged and swallowed, which leaves items null so the placeholder list
            // below is returned.
            Logger.LogError(R.string.ERROR_EE015E, Utils.GetException(ex));
        }
        boolean addEmpty = false;
        if (outRenderMode != null) {
            final int autoCompleteThreshold = 150;
            // A list of exactly 150 items keeps the question's own render mode, 151 items switch
            // to AutoComplete, and from 1000 items AutoCompletePartial is forced.
            if (items != null && items.length > autoCompleteThreshold) {
                // large lists are shown with auto complete
                outRenderMode.argvalue = eAmericanRenderMode.AutoComplete;
                // AutoCompletePartial is also used for any large list whose question asks for it.
                if (items.length > 999 || (inQuestion != null && inQuestion.getLogicQuestion().getAmericanRenderMode() == eAmericanRenderMode.AutoCompletePartial)) {
                    outRenderMode.argvalue = eAmericanRenderMode.AutoCompletePartial;
                }
            } else {
                if (inQuestion != null) {
                    outRenderMode.argvalue = inQuestion.getLogicQuestion().getAmericanRenderMode();
                }
            }
            if (outRenderMode.argvalue == eAmericanRenderMode.Combo || outRenderMode.argvalue == eAmericanRenderMode.List) {
                // An empty entry is added only for Combo and List, and only when the caller passed
                // outRenderMode.
                addEmpty = true; // add empty entry for these render modes
            }
        }
        // bool to mark the list is empty
        boolean noItems = false;
        // retVal is already set only on the user-list path, and there noItems stays false, so the
        // error prompt below never fires for user lists.
        if (retVal == null) {
            if (items != null) {
                if (items.length == 0) {
                    noItems = true;
                } else {
                    noItems = false;
                }
                retVal = new SimpleDataList(addEmpty, items);
            } else {
                noItems = true;
                // fall back to a placeholder list instead of null
                retVal = new SimpleDataList();
                retVal.Items = new SimpleDataListItem[2];
                retVal.Items[0] = new SimpleDataListItem();
                retVal.Items[0].Display = "Disp1";
                retVal.Items[0].Value = "Val1";
                retVal.Items[1] = new SimpleDataListItem();
                retVal.Items[1].Display = "Disp2";
                retVal.Items[1].Value = "Val2";
            }
        }
        // The last user-logic error is prompted only when an error text exists and the list came
        // back empty or not at all.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(mULLastError) && noItems) {
            Prompt(mULLastError);
        }
        return retVal;
    }

    /**
     * Always returns the same two fixed items and ignores its arguments.
     */
    protected SimpleDataList GetDataListUser(String inListSource, String inListDisplay, String inListValue) {
        SimpleDataList list = new SimpleDataList();
        list.Items = new SimpleDataListItem[2];
        list.Items[0] = new SimpleDataListItem();
        list.Items[0].Display = "Disp1";
        list.Items[0].Value = "Val1";
        list.Items[1] = new SimpleDataListItem();
        list.Items[1].Display = "Disp2";
        list.Items[1].Value = "Val2";
        return list;
    }

    /**
     * Only the Question source type is checked, and a null or empty result counts as no
     * attachments.
     */
    public boolean HasQuestionAttachmentsFromSource(ExecuteQuestion inQuestion) {
        boolean fRetVal = false;
        STGAttachmentItem[] retVal = GetQuestionAttachments(inQuestion, eQuestionAttachmentSourceType.Question);
        if (retVal != null && retVal.length > 0) {
            fRetVal = true;
        }
        return fRetVal;
    }

    /**
     * Returns null when the question is null, when it has no source for this type (index below 0),
     * or when the user logic throws. Such exceptions are discarded.
     */
    public STGAttachmentItem[] GetQuestionAttachments(ExecuteQuestion inQuestion, eQuestionAttachmentSourceType inType) {
        STGAttachmentItem[] retVal = null;
        if (inQuestion != null) {
            try {
                int source = inQuestion.getLogicQuestion().GetAttachmentSourceInfo(inType);
                if (source > -1) {
                    AttachmentSourceParams par = new AttachmentSourceParams();
                    retVal = mUserLogic.GetAttachmentSource(source, inQuestion.getmIdx(), par, inQuestion.getIterationID(), inQuestion.getChapterID());
                }

            } catch (Exception ex) {
            }

        }
        return retVal;

    }

    /**
     * A question index that is not found counts as included.
     */
    public final boolean IsQuestionIncludedInScores(int inQuestionIdx) {
        boolean retVal = true;
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            if (ques.getCurrSubjectAnswer().getDoNotUseForScore() == false) {
                retVal = true;
            } else {
                retVal = false;
            }

        }
        return retVal;
    }

    public void SetQuestionFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setFontScale(inFontSize);
            // Percent is 100 plus ten times the size value, truncated by the int cast: a value of
            // 0 gives 100, 5 gives 150 and -5 gives 50.
            ques.setFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void SetAnswerFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setAnswersFontScale(inFontSize);
            ques.setAnswersFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void SetTopicFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setTopicsFontScale(inFontSize);
            ques.setTopicsFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    /**
     * These setters store the percent as given and leave the matching size enum untouched.
     */
    public final void SetQuestionFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setFontScalePercent(inValue);
        }
    }

    public final void SetQuestionTopicFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setTopicsFontScalePercent(inValue);
        }
    }

    public final void SetQuestionAnswerFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setAnswersFontScalePercent(inValue);
        }
    }

    public final void SetQuestionIncludedInScores(int inQuestionIdx, boolean inInclude) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            // The flag is stored inverted, as "do not use for score".
            ques.getCurrSubjectAnswer().setDoNotUseForScore(!inInclude);
        }
    }

    public void ExtendScreenSetQuestionFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenFontScale(inFontSize);
            ques.setExtendScreenFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void ExtendScreenSetAnswerFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenAnswersFontScale(inFontSize);
            ques.setExtendScreenAnswersFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void ExtendScreenSetTopicFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenTopicsFontScale(inFontSize);
            ques.setExtendScreenTopicsFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void ExtendScreenSetQuestionFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenFontScalePercent(inValue);
        }
    }

    public void ExtendScreenSetQuestionTopicFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenTopicsFontScalePercent(inValue);
        }
    }

    public void ExtendScreenSetQuestionAnswerFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenAnswersFontScalePercent(inValue);
        }
    }

    /**
     * Both the size enums and the percents are copied as they are, so any percent set directly is
     * kept rather than recomputed from the enum.
     */
    public void ExtendScreenCopyAllQuestionFontScaleSettings(int inQuestionIdx) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenFontScale(ques.getFontScale());
            ques.setExtendScreenTopicsFontScale(ques.getTopicsFontScale());
            ques.setExtendScreenAnswersFontScale(ques.getAnswersFontScale());
            ques.setExtendScreenFontScalePercent(ques.getFontScalePercent());
            ques.setExtendScreenTopicsFontScalePercent(ques.getTopicsFontScalePercent());
            ques.setExtendScreenAnswersFontScalePercent(ques.getAnswersFontScalePercent());
        }
    }

    public final boolean getIsEmulator() {
        return mEmu;
    }

    public final boolean getIsDummyDataGenerator() {
        return false;
    }

    public final boolean getIsReviewer() {
        return false;// always false
    }

    public boolean BrowseTo(String inURL) {
        return false;// not supported
    }

    public void RedirectTo(String inUrl) {
    }

    public void RedirectTo(String inURL, int inQuestionIndexToReturnTo) {
    }

    public final int[] RandomizeArray(int[] inArray) {
        return (RandomizeArray(inArray, null));
    }

    /**
     * The input is copied first, so the caller's array is left unchanged. A null inArray throws on
     * .length, and a null inRandom falls back to getRand().
     */
    public final int[] RandomizeArray(int[] inArray, Random inRandom) {
        int[] retVal = new int[inArray.length];
        System.arraycopy(inArray, 0, retVal, 0, inArray.length);
        BaseArrayRandomizer.Randomize(retVal, inRandom == null ? getRand() : inRandom);
        return retVal;

    }

    public final void SortAnswers(int inQuestionIdx, boolean inDesc) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.SortAnswers(inDesc);
        }
    }

    public final Object GetEEQ(int inQuestionIdx) {
        return GetQuestionByIdx(inQuestionIdx);
    }

    /**
     * A non-null inOrder must pass ValidatePositionArray, otherwise null is returned and nothing
     * is randomized. A null inOrder randomizes with no given order.
     */
    public final int[] RandomizeAnswers(int inQuestionIdx, int[] inOrder, boolean inRotate) {
        int[] arr = null;
        boolean allGood = true;

        if (inOrder != null) {
            arr = ValidatePositionArray(inOrder, -1);
            allGood = arr != null;
        }
        if (allGood) {

            ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
            if (ques != null) {
                arr = ques.RandomizeAnswers(getRand(), arr, inRotate);
                if (arr != null) {
                    // The result is passed through OffsetCopyArray with 1 before it is reported
                    // and returned.
                    arr = OffsetCopyArray(arr, 1);
                    // report the final positions
                    DoEmulatorMessage(ques, String.format("RandomizeAnswers final positions [%1$s]",
                            Utils.IntArrayToString(arr)));
                }
            }
        }
        // Null is also returned when the question index is not found.
        return arr;
    }

    public final void SortTopics(int inQuestionIdx, boolean inDesc) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.SortTopics(inDesc);
        }
    }

    /**
     * This follows the same rules as RandomizeAnswers, applied to topics.
     */
    public final int[] RandomizeTopics(int inQuestionIdx, int[] inOrder, boolean inRotate) {
        int[] arr = null;
        boolean allGood = true;
        if (inOrder != null) {
            arr = ValidatePositionArray(inOrder, -1);
            allGood = arr != null;
        }

        if (allGood) {
            ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
            if (ques != null) {
                arr = ques.RandomizeTopics(getRand(), arr, inRotate);
                if (arr != null) {
                    arr = OffsetCopyArray(arr, 1);
                    // report the final positions
                    DoEmulatorMessage(ques, String.format("RandomizeTopics final positions [%1$s]",
                            Utils.IntArrayToString(arr)));
                }
            }
        }
        return arr;
    }

    public final int[] CreateRandomPositionArray(int inSize, int inStartValue, boolean inRotate) {
        return CreateRandomPositionArray(inSize, inStartValue, inRotate, null);
    }

	@Override
	public final int[] CreateRandomPositionArray(int inSize, int inStartValue,
			boolean inRotate, Random inRandom) {
		// The cyclic key produced by the overload is discarded. When no Random is passed, the
		// engine's own generator is used.
		final RefObject<Integer> cyclicKey = new RefObject<Integer>(null);
		return CreateRandomPositionArray(inRandom != null ? inRandom : getRand(), inSize,
				inStartValue, inRotate, cyclicKey);
	}



	/**
	 * The base implementation returns the time unchanged.
	 */
	@Override public Date FixTime(Date dateTime) {
		return dateTime;
	}

	/**
	 * An unknown question index is a no-op. A null index array would throw in the for-each loop.
	 */
	@Override
	public final void SetAnsersVisible(int inQuesIdx,
			int[] inAnsIdx, boolean inVisible) {
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			for (int ans : inAnsIdx) {
				ques.SetVisibleAnswer(ans,inVisible);
			}
		}
	}

	@Override
	public final void SetTopicsVisible(int inQuesIdx,
			int[] inTopicIdx, boolean inVisible) {
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			for (int topic : inTopicIdx) {
				ques.SetVisibleTopic(topic,inVisible);
			}
		}
	}

	public final Iterable<SubjectAnswer> GetCurrentSubjectAnswersForIterations(
			int inQuestionID) {
		// The result is a fixed-size list view, so adding or removing elements throws.
		final Iterable<SubjectAnswer> retVal = Arrays.asList(getCurrentSubject().getSubjectAnswers().GetAnswersByQuestionID(inQuestionID, true));
		return retVal;
	}

	/**
	 * The answer is only built and returned here; it is not attached to the subject.
	 */
	public final SubjectAnswer CreateIterationAnswer(int inQuestionID,
			int inIterationIdx, String inIterationValue) {
		final SubjectAnswer retVal = new SubjectAnswer(inQuestionID);
		retVal.setIterationIdx(inIterationIdx);
		retVal.setIterationValue(inIterationValue);
		return retVal;
	}

	@Override
	public String CreateMultiIterationsString(int[] inIterations) {
		String retVal = IntArrayToString(inIterations);
		return retVal;
	}

	/**
	 * For a chapter that is itself iterated, level 0 is the chapter itself. Otherwise level 0 is
	 * its nearest iterated ancestor. Each further level climbs one more parent iteration. The
	 * result is null when the chain runs out before reaching the requested level.
	 */
	private ExecuteChapter getParentIterationExecuteChapter(int inChapterID,
			int inParentLevel) {
		ExecuteChapter retVal = this.GetChapterByID(inChapterID);
		if (retVal != null) {
			// only walk up the tree if this is not already an iterated logic
			// chapter
			if (!retVal.getLogicChapter().getHasIteration()) {
				retVal = retVal.getParentIteration();
			}
			if (inParentLevel > 0) {
				int i = 0;
				while (retVal != null && i < inParentLevel) {
					retVal = retVal.getParentIteration();
					i++;
				}
			}
		}
		return retVal;
		}

	@Override
	public String GetParentIterationName(int inChapterID, int inParentLevel) {
		ExecuteChapter chapterParentIteration = getParentIterationExecuteChapter(inChapterID, inParentLevel);
		return (chapterParentIteration != null) ? chapterParentIteration.getLogicChapter().GetIterationName(chapterParentIteration.getIteration(), "") : "";
	}

	@Override
	public int GetParentIterationIndexUser(int inChapterID, int inParentLevel) {
		ExecuteChapter chapterParentIteration = getParentIterationExecuteChapter(inChapterID, inParentLevel);
		return (chapterParentIteration != null) ? chapterParentIteration.getLogicChapter().GetIterationIndex(chapterParentIteration.getIteration(), true, false) : -1;
	}

	/**
	 * The path runs from outermost to innermost and is 1-based. For example, an outer iteration at
	 * 2 with an inner one at 0 gives [3, 1].
	 */
	@Override public String GetParentIterationIndexPath(int inChapterID, int inParentLevel) {
		ExecuteChapter chapterParentIteration = getParentIterationExecuteChapter(inChapterID, inParentLevel);
		ArrayList<Integer> Iterations = new ArrayList<Integer>();
		while (chapterParentIteration != null) {
			Iterations.add(0, chapterParentIteration.getIteration() + 1);
			chapterParentIteration = chapterParentIteration.getParentIteration();
		}
		return CreateMultiIterationsString(Utils.ToIntArray(Iterations));
	}


	/**
	 * Entries are applied in map insertion order. Chapter IDs the engine does not know are
	 * skipped. A null or empty map changes nothing.
	 */
	private void SetChaptersIterationValues(
			LinkedHashMap<Integer, Integer> inChapterIDToChapterIteration) {
		if (inChapterIDToChapterIteration != null && inChapterIDToChapterIteration.size() > 0) {

			Iterator<Map.Entry<Integer, Integer>> iterator = inChapterIDToChapterIteration.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Integer> val = iterator.next();
				ExecuteChapter chap = this.mEngineData.mChapterIDsToExecuteChapters.get(val.getKey());
				if (chap != null) {
					chap.setIteration(val.getValue());
				}
			}
		}
	}

	/**
	 * Applies the new iteration to the engine's current iteration chapter. A current chapter ID of
	 * -1 clears it.
	 */
	@Override public final boolean SetCurrentIteration(int inIterationID) {
	    return SetCurrentIteration(getCurrentIteration(), inIterationID);
	}

	public final boolean SetCurrentIteration(int inCurrentIterationChapterID,
			int inIterationID) {
		ExecuteChapter c = null;
		if (inCurrentIterationChapterID != -1) {
		    c = this.mEngineData.mChapterIDsToExecuteChapters.get(inCurrentIterationChapterID);
		}
		return SetCurrentIteration(c, inIterationID);
	}

	/**
	 * Returns true when the new iteration chapter is neither the current one nor a parent of it,
	 * or when an explicit iteration is given. Moving from a nested chapter to its own parent with
	 * a null iteration returns false. A null iteration keeps the chapter's existing iteration
	 * value.
	 */
	public boolean SetCurrentIteration(ExecuteChapter inCurrentIteration, Integer inIterationID) {
        Chapter logNew = null;
        if (inCurrentIteration != null) {
            logNew = inCurrentIteration.getLogicChapter();
        }
        Chapter logCurr = null;
        if (mCurrentIterationExecuteChapter != null) {
            logCurr = mCurrentIterationExecuteChapter.getLogicChapter();
        }
        boolean isSame = (logNew == logCurr);
        // Note the direction: this asks whether the current chapter lies inside the new one.
        boolean isChild = (logNew != null && logCurr != null && logCurr.IsChildOf(logNew));
        boolean retVal = ((!isSame && !isChild) || inIterationID != null);

        mCurrentIterationExecuteChapter = inCurrentIteration;
        if (inIterationID != null && mCurrentIterationExecuteChapter != null) {
            mCurrentIterationExecuteChapter.setIteration(inIterationID);
        }

	    return retVal;
	}

	public String GetCurrentIterationValue() {
		return GetCurrentSurveyIterationValue();
	}

	@Override
	public final int GetCurrentIterationID() {
		return GetCurrentSurveyIterationID();
	}

	@Override
	public final String GetCurrentIterationName() {
		String retVal = "";
		// With no current iteration (-1) the result is "". GetCurrentIterationIdxUser returns -1
		// in that case.
		if (getCurrentIterationExecuteChapterIteration() != -1) {
		    Chapter chap = GetCurrentIterationChapter();
			if (chap != null) {
				retVal = chap.GetIterationName(getCurrentIterationExecuteChapterIteration(), "");
			}
		}
		return retVal;
	}

	@Override
	public final int GetCurrentIterationIdxUser() {
		int retVal = -1;
		if (getCurrentIterationExecuteChapterIteration() != -1) {
		    Chapter chap = GetCurrentIterationChapter();
			if (chap != null) {
				retVal = chap.GetIterationIndex(getCurrentIterationExecuteChapterIteration(),true);
			}
		}
		return retVal;
	}

	@Override public String GetIterationName(int inChapterID, int inIterationID, boolean inFromUserLogic) {
		String retVal = "";
	    ExecuteChapter executeChapter = this.GetChapterByID(inChapterID);
	    if (executeChapter != null) {
	        Chapter chap = executeChapter.getLogicChapter();
	        if (chap != null) {
	            retVal = chap.GetIterationName(inIterationID, "", inFromUserLogic, false);
	        }
	    }
		return retVal;
	}

    public int GetIterationIdxUser(int inChapterID, int inIterationID) {
        return GetIterationIdxUser(inChapterID, inIterationID, false);
    }

	@Override public int GetIterationIdxUser(int inChapterID, int inIterationID, boolean inFromUserLogic) {
		int retVal = -1;
        ExecuteChapter executeChapter = this.GetChapterByID(inChapterID);
        if (executeChapter != null) {
            Chapter chap = executeChapter.getLogicChapter();
            if (chap != null) {
                retVal = chap.GetIterationIndex(inIterationID, true, inFromUserLogic);
            }
        }
        return retVal;
	}


	@Override public final String GetSubjectAnswerData(int inQuesIdx,
			String inIteration) {
		return GetSubjectAnswerData(inQuesIdx, inIteration, null);
	}

	@Override
	public final String GetSubjectAnswerData(int inQuesIdx,
			String inIteration, Boolean inNullDoesNotCount) {
		String data = null;
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);

		if (ques != null) {
			final SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
	        // Null is counted when the question override demands it, or when the caller passes an
	        // explicit FALSE. A null argument leaves the decision to the override alone.
	        boolean takeNullIntoAccount = (ques.getTakeNullIntoAccountOverride() || (inNullDoesNotCount != null && !inNullDoesNotCount));
			if (ValidateSubjectAnswer(sa, takeNullIntoAccount)) {
				data = sa.getTextAnswer();
				// Empty or null text is returned unconverted. Question types not listed below
				// return the raw text answer.
				if (data != null && !DotNetToJavaStringHelper.stringsEqual(data, "")) {
					switch (ques.getQuestionType()) {
					case eqtMultiTopicsSelect: {

						// Topic answers are ordered by the question's topic order before the IDs
						// are translated to answer indices.
						int[][] intMultiArr = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices(sa.getChoicesMultiIDs()
								.GetSortedData(Integer[].class, ques.getTopics(), null));
						data = GetArrAsString(intMultiArr);
						break;
					}
					case eqtMultiTopics: {

						int[] intArr = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices(sa.getChoicesIDs()
								.GetSortedData(Integer.class, ques.getTopics(), -1));
						data = GetArrAsString(intArr);
						break;
					}
					case eqtRating:
					case eqtMultiSelect: {
						// Here the choices are taken in stored order, unsorted.
						int[] intArr = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices(sa.getChoicesIDs()
								.getUnsortedData());
						data = GetArrAsString(intArr);
						break;
					}
					case eqtAmerican:
						data = Integer.toString(ques.getLogicQuestion()
								.TranslateAnswerIDToAnswerIndex(sa.getIDAnswer()));
						break;
					default:

						break;
					}
				}
			}
		}
		return data;
	}

	/**
	 * An unknown question, or one with no answer for the iteration, counts as not answered.
	 */
	@Override public final boolean WasAnswered(int inQuesIdx,
			String inIteration,	Boolean inTakeNullIntoAccount) {
		boolean retVal = false;
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);

		if (ques != null) {
			SubjectAnswer answer = ques.GetSubjectAnswer(inIteration, false);
			if (answer != null && ques.GetWasAnswered(answer, inTakeNullIntoAccount)) {
				retVal = true;
			} else {
				retVal = false;
			}
		}
		return retVal;
	}
	@Override public boolean WasAnsweredAnyIteration(int inQuesIdx, Boolean inTakeNullIntoAccount) {
        final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
        return (ques != null && ques.WasAnsweredAnyIteration(inTakeNullIntoAccount));
	}

	/**
	 * Only one enclosing iteration level is prefixed, and it uses that chapter's current iteration
	 * value.
	 */
	@Override
	public String GetIterationIdByIdx(int inQuesIdx, int inIdx) {
		String retVal = "";
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			Chapter chapter = ques.getLogicChapter().GetIterationChapter();
			if (chapter != null) {
				int iterID = chapter.GetIterationByIndex(inIdx);
				if (iterID != -1) {
					retVal = Chapter.ChapterIterationValueBase.GetIterationValueFromIteration(chapter.getID(), iterID);
				}
				if (chapter.getParent() != null) {
					chapter = chapter.getParent().GetIterationChapter();
					if (chapter != null) {
						ExecuteChapter ech = this.GetChapterByID(chapter.getID());
						retVal = ech.GetIterationValue(-1) + retVal;
					}
				}

			}
		}
		return retVal;
	}

	/**
	 * Returns the raw iteration ID, not a value string, or -1 when the question is not in an
	 * iterated chapter.
	 */
	@Override public final int GetIterationIdByIdxObsolete(int inQuesIdx,
			int inIdx) {
		int retVal = -1;
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			Chapter chapter = ques.getLogicChapter().GetIterationChapter();
			if (chapter != null) {
				retVal = chapter.GetIterationByIndex(inIdx);
			}
		}
		return retVal;
	}

	/**
	 * inFullIteration lists indices from outermost to innermost and is consumed from its last item
	 * outward. For chain levels beyond the array, the prefix is taken from that chapter's current
	 * iteration value. An index that has no iteration yields "".
	 */
	@Override
	public String GetIterationIdByIdx(int inQuesIdx, int[] inFullIteration) {
		String retVal = "";
		ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			int i = (inFullIteration.length - 1);
			Chapter chapter = ques.getLogicChapter().GetIterationChapter();
			while (chapter != null) {
				// The array is used up, so the current value of the next outer chapter is
				// prepended and the walk stops. Leaving i at -1 here keeps the "too many items"
				// message from firing.
				if (i <= -1) {
					ExecuteChapter ech = this.GetChapterByID(chapter.getID());
					retVal = ech.GetIterationValue(-1) + retVal;
					break;
				}
				int iterID = chapter.GetIterationByIndex(inFullIteration[i]);
				if (iterID == -1) {
					retVal = "";
					// Setting i to -1 stops the message below from reporting a lookup failure as
					// surplus items.
					i = -1;
					break;
				} else {
					retVal = Chapter.ChapterIterationValueBase.GetIterationValueFromIteration(chapter.getID(), iterID) + retVal;
				}
				chapter = chapter.getParentIteration();
				i--;
			}
			// Items are left over only when the array has more entries than the chapter chain has
			// levels.
			if (i > -1) {
				DoEmulatorMessage(String.format(
						"Requested Iterations[%1$s] for Question[%2$s] has too many items", Utils.IntArrayToString(inFullIteration), (inQuesIdx + 1)));
			}
		}
		return retVal;
	}

	/**
	 * Only active languages are added, with the language ID as a decimal string value. The return
	 * value is the list's total count, or -1 for a null list.
	 */
	@Override public final int FillListFromAvailableLanguages(IListSource ioList) {
		if (ioList != null) {
			for (SurveyLanguage lang : this.getSurvey().getSurveyLanguages()) {
				if (lang.getIsActive()) {
					ioList.Add(lang.getName(), new Integer(lang.getLangID()).toString());
				}
			}
		}
		return (ioList == null) ? -1 : ioList.getCount();
	}

	/**
	 * A non-numeric ID, or any exception while setting the language, is logged and reported as
	 * false.
	 */
	@Override
	public final boolean SetLanguageByID(String inLangID) {
		boolean retval = false;
		try {

			int langCode = Integer.parseInt(inLangID);
			this.SetCurrentLanguage(langCode);
			retval = true;

		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE016E, Utils.GetException(ex));
		}
		return retval;
	}

	/**
	 * An exact net code match takes priority, and a partial match is tried only when there is
	 * none. If neither is found, false is returned and the language is left unchanged.
	 */
	@Override
	public final boolean SetLanguageByNetCode(String inNetCode) {
		boolean retval = false;
		try {

			final SurveyLanguage lang = this.getSurvey().getSurveyLanguages().GetByNetCode(inNetCode);
			if (lang == null) {
				// No exact match: fall back to a partial net code match
				SurveyLanguage lang1 = getSurvey().getSurveyLanguages().GetByPartialNetCode(inNetCode);
				if (lang1 != null) {
					this.SetCurrentLanguage(lang1.getLangID());
					retval = true;
				}
			}
			if (lang != null) {

				this.SetCurrentLanguage(lang.getLangID());
				retval = true;

			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE017E, Utils.GetException(ex));
		}
		return retval;
	}

	/**
	 * The comparison ignores case, and the first matching language wins.
	 */
	public final boolean SetLanguageByDimName(String inLangName) {
		boolean retval = false;
		try {

			for (SurveyLanguage slang : this.getSurvey().getSurveyLanguages()) {
				if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(slang.getDimName(), inLangName)) {
					this.SetCurrentLanguage(slang.getLangID());
					retval = true;
					break;
				}
			}

		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE042E, Utils.GetException(ex));
		}
		return retval;
	}


	/**
	 * Unlike SetLanguageByID, failures here are swallowed without logging.
	 */
	public boolean ExtendScreenSetLanguageByID(String inLangID) {
		boolean retval = false;
		try {

			int langCode = Integer.parseInt(inLangID);
			this.SetExtendScreenCurrentLanguage(langCode, true);
			retval = true;

		} catch (Exception ex) {
		}
		return retval;
	}

	public boolean ExtendScreenSetLanguageByNetCode(String inNetCode) {
		boolean retval = false;
		try {

			final SurveyLanguage lang = this.getSurvey().getSurveyLanguages().GetByNetCode(inNetCode);
			if (lang == null) {
				// No exact match: fall back to a partial net code match
				SurveyLanguage lang1 = getSurvey().getSurveyLanguages().GetByPartialNetCode(inNetCode);
				if (lang1 != null) {
					this.SetExtendScreenCurrentLanguage(lang1.getLangID(), true);
					retval = true;
				}
			}
			if (lang != null) {

				this.SetExtendScreenCurrentLanguage(lang.getLangID(), true);
				retval = true;

			}
		} catch (Exception ex) {
		}
		return retval;
	}

	/**
	 * The default locale string has '_' replaced by '-', so "en_US" becomes "en-US".
	 */
	@Override public final String GetCurrentUINetCode() {
		return Locale.getDefault().toString().replace('_', '-');
	}

	@Override public final int GetDefaultLanguageID() {
		return mSurvey.getSurveyLanguages().GetDefaultLanguage().getLangID();
	}

	@Override
	public final int GetStartupLanguageID() {
		return mSurvey.getStartWithLangID();
	}

	@Override
	public final String GetCurrentNetCode() {
		return Locale.getDefault().toString().replace('_', '-');
	}

	/**
	 * tries to set language according to the system language setting
	 * 
	 * @return whether set
	 */
	@Override
	public final boolean TryToSetLangByCurrentSetting() {
		boolean retval = false;
		try {
			String code = this.GetCurrentUINetCode();
			retval = this.SetLanguageByNetCode(code);
			if (retval == false) {
				code = this.GetCurrentNetCode();
				retval = this.SetLanguageByNetCode(code);
			} else {
				retval = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE018E, Utils.GetException(ex));
		}
		return retval;
	}

	/**
	 * While the end-question script runs, navigation is only recorded and not performed. Each call
	 * overwrites mPerformedGoTo, so the last request wins. The message is tagged "[IGNORED]" once
	 * mFirstPerformedGoTo is set.
	 */
	private void HandleGoTo(IdxChangeEventArgs inArgs, String inEmuMessage) {

	    if (mPerformEndQuestion) {
	        mPerformedGoTo = inArgs;
	        DoEmulatorMessage((mFirstPerformedGoTo != null) ? "[IGNORED] " + inEmuMessage : inEmuMessage);
	    }
	    else if (mPerformingExpression && getAllowNavigationDuringExpression() == false) {
            DoEmulatorMessage("Navigation Skipped due to being run by an Expression");
	    }
	    else {
	        DoEmulatorMessage(inEmuMessage);
	        DoNavigate(inArgs);
	    }
	}

	/**
	 * In the end script the redirect is only recorded, like HandleGoTo. Otherwise the redirect is
	 * issued at once and inQuestionIdxToReturnTo is not used.
	 */
	protected void HandleRedirect(String inURL, int inQuestionIdxToReturnTo) {

	    if (mPerformEndQuestion) {
	        String msg = String.format("RedirectTo in EndScript: URL:%1$s, QuestionToReturnTo:%2$s", inURL, inQuestionIdxToReturnTo);
	        setPreformedRedirectTo(new Utils.KeyValuePair<String, Integer>(inURL, inQuestionIdxToReturnTo));
	        if (getFirstPreformedRedirectTo() != null) {
	            msg = "[IGNORED] " + msg;
	        }
            DoEmulatorMessage(msg);
	    }
	    else {
            DoEmulatorMessage(String.format("RedirectTo in StartScript: URL:%1$s, IGNORED QuestionToReturnTo:%2$s", inURL, inQuestionIdxToReturnTo));
	        DoRedirect(inURL);
	    }
	}

	protected boolean getShouldPreformRedirect() {
	    return false;
	}

	/**
	 * By default, navigation from expressions is allowed.
	 */
	protected boolean getAllowNavigationDuringExpression() {
	    return true;
	}

	/**
	 * By default, redirects have no effect.
	 */
	protected void DoRedirect(String inURL) {
	}


	@Override public final void GotoNext() {
		IdxChangeEventArgs args = IdxChangeEventArgs.CreateNextEventArgs(getCurrentPageIndex() + 1);
		HandleGoTo(args, "UserLogic Jumping to next question");
	}

	@Override public final void GotoPrev() {
		IdxChangeEventArgs args = IdxChangeEventArgs.CreatePrevEventArgs(getCurrentPageIndex() + 1);
		HandleGoTo(args, "UserLogic Jumping to previous question");
	}

	/**
	 * inQuestionIndex is 0-based, and the log shows it 1-based. An unknown index is silently
	 * ignored. A null inDoNotValidate keeps the default free-jump setting of the args.
	 */
	@Override public final void GotoQuestion(int inQuestionIndex, Boolean inDoNotValidate) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuestionIndex);
		if (ques != null) {
			IdxChangeEventArgs args = IdxChangeEventArgs.CreateQuestionEventArgs(ques.getLogicQuestion());
			if (inDoNotValidate != null) {
				args.setFreeJump(inDoNotValidate);
			}
			HandleGoTo(args, String.format("UserLogic Jumping to Q[%1$s] SID[%2$s]", inQuestionIndex+1, ques.getLogicQuestion().getShortID()));
		}
	}

	@Override
	public final void GotoChapter(int inChapterIdx, Boolean inDoNotValidate) {
		ExecuteChapter chap = GetChapterByIdx(inChapterIdx);
		if (chap != null) {
			IdxChangeEventArgs args = IdxChangeEventArgs.CreateChapterEventArgs(chap.getLogicChapter());
			if (inDoNotValidate != null) {
				args.setFreeJump(inDoNotValidate);
			}

			HandleGoTo(args, String.format("UserLogic Jumping to ChapterIndex[%1$s] ChapterName[%2$s]", inChapterIdx+1, chap.getLogicChapter().getName()));
		}
	}

	private void printAllChapters() {
	}

	/**
	 * Logs depth first, indenting four spaces per nesting level.
	 */
	private void printAllChapters(ExecuteChapter inChapter, int tab) {
		String tabs = "";
		for (int i = 0; i < tab; i++) {
			tabs += "    ";
		}
		Logger.LogMessage(String.format("PrintAllChapters: HasIterations[%3$-5s]   Iteration[%4$-2s] %1$s [%5$s][%2$s] ", tabs, inChapter.getLogicChapter().getName(),
				inChapter.getLogicChapter().getHasIteration(), inChapter.getIteration(), inChapter.getID()));
		for (ExecuteChapter child : inChapter.getChildren()) {
			printAllChapters(child, tab + 1);
		}
	}

	@Override
	public final int GetFirstQuestionShowing() {
		// The attachment question takes priority over the page's first question; -1 means neither
		// exists.
		int retVal = -1;
		ExecuteQuestion qu = GetAttachmentQuestion();
		if (qu == null) {
			qu = getFirstQuesInCurrPage();
		}
		if (qu != null) {
			retVal = qu.getmIdx();
		}
		return retVal;
	}

	@Override
	public boolean getTreatIsNullAnswersAsNull() {
		// A value set through setTreatIsNullAnswersAsNull overrides the survey setting for this
		// engine; until then the survey decides.
		return mTreatIsNullAnswersAsNull != null ? mTreatIsNullAnswersAsNull.booleanValue() : mSurvey.getTreatIsNullAnswersAsNull();
	}

	@Override
	public void setTreatIsNullAnswersAsNull(boolean inValue) {
		mTreatIsNullAnswersAsNull = inValue;
		DoEmulatorMessage("Warning! setting TreatIsNullAnswersAsNull to: " + inValue);
	}

	public boolean getLegacyFilteredCategoriesEnumeration() {
		return mLegacyFilteredCategoriesEnumeration;
	}

	/**
	 * True only when the current page supports dynamic refresh and holds a question with this ID.
	 */
	boolean CurrPageTreatNullOverride(int inQuestionID) {
		if (getCurrPage() != null && getCurrPage().getSupportsDynamicRefresh()) {
			for (ExecuteQuestion ques : getCurrPage().Questions) {
				if (ques.getID() == inQuestionID)
					return true;
			}
		}
		return false;
	}

	/**
	 * An answer counts if it is non-null and either is not a null-answer, null treatment is off,
	 * the caller overrides it, or its question is on the current dynamically refreshed page.
	 */
	public boolean ValidateSubjectAnswer(SubjectAnswer inAnswer, boolean inTakeNullIntoAccountOverride){
   	    return inAnswer != null && 
   	    		( (inAnswer.getIsNullAnswer() == false) ||
   	    		  (getTreatIsNullAnswersAsNull() == false) || 
   	    		  (inTakeNullIntoAccountOverride == true) ||
   	    		  CurrPageTreatNullOverride(inAnswer.getQuestionID()));
   	}

   	public static boolean ValidateChoice(ExecuteQuestion inQuestion, IAnswer inAnswer, SubjectAnswer.MultiOtherSpecifyDataChoices inData, RefObject<eOtherSpecifyError> outError) {
		// A choice with no entry in inData is validated with a null other-specify value.
		return ValidateChoice(inQuestion, inAnswer, inData.containsKey(inAnswer.getID()) ? inData.get(inAnswer.getID()) : null, outError);
	}

	public static boolean ValidateChoice(ExecuteQuestion inQuestion, IAnswer inAnswer, String inOtherSpecValue, RefObject<eOtherSpecifyError> outError) {

		IAnswerExecutionProvider prov = inAnswer.getExecutionProvider();
		// The error is reset first, and the method returns true only if it is still None at the
		// end.
		outError.argvalue = eOtherSpecifyError.None;
		eOtherSpecifyType type = eOtherSpecifyType.NormalTextBox;
		try {
			type = inQuestion.getLogicQuestion().EffectiveOtherSpecifyType(inAnswer);
		} catch (Exception ex) {
		} // if the type is unsupported we simply treat it as string
		// An empty value with null allowed skips every check and is valid.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue) || !prov.getOtherSpecAllowNull()) {
			// This branch runs only when neither range bound is enabled and both precision and
			// scale are -1, so only the Numeric or Integer parse is checked.
			if (!prov.getOtherSpecRangeMinEnable() && !prov.getOtherSpecRangeMaxEnable() && prov.getOtherSpecNumericPrecision() == -1 && prov.getOtherSpecNumericScale() == -1) {
				if (DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue) && !prov.getOtherSpecAllowNull()) {
					outError.argvalue = eOtherSpecifyError.Empty;
				} else if (!DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue))
					switch (type) {
						case Numeric:
							Double d = 0.0;
							try {
								d = XMLConvert.ToDecimal(inOtherSpecValue);
								if (d == null) {
									outError.argvalue = eOtherSpecifyError.NotNumeric;
								}
							} catch (Exception ex) {
								outError.argvalue = eOtherSpecifyError.NotNumeric;
							}
							break;
						case Integer:
							Integer l = 0;
							try {
								l = XMLConvert.ToInt(inOtherSpecValue);
								if (l == null) {
									outError.argvalue = eOtherSpecifyError.NotInteger;
								}
							} catch (Exception ex) {
								outError.argvalue = eOtherSpecifyError.NotInteger;
							}

							break;
					}
			} else {
				// An empty numeric value becomes -Double.MAX_VALUE, so any enabled minimum reports
				// it below range; for text types val is the length, so ranges bound the character
				// count (for example, "abc" with a maximum of 2 gives AboveRange).
				double val = 0;
				switch (type) {
					case Numeric:
					case Integer:
						if (!DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue))
							try {
								val = XMLConvert.ToDecimal(inOtherSpecValue);

							} catch (Exception ex) {
							} else
							val = -Double.MAX_VALUE;
						break;
					default:
						if (inOtherSpecValue != null)
							val = inOtherSpecValue.length();
						else
							val = 0;
						break;
				}

				if (prov.getOtherSpecRangeMinEnable() && prov.getOtherSpecRangeMaxEnable()) {
					if (prov.getOtherSpecRangeMin() > val || val > prov.getOtherSpecRangeMax()) {
						outError.argvalue = eOtherSpecifyError.NotInRange;
					}
				} else if (prov.getOtherSpecRangeMinEnable()) {
					if (prov.getOtherSpecRangeMin() > val) {
						outError.argvalue = eOtherSpecifyError.BelowRange;
					}
				} else if (prov.getOtherSpecRangeMaxEnable() && val > prov.getOtherSpecRangeMax()) {
					outError.argvalue = eOtherSpecifyError.AboveRange;
				} else if (DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue)) {
					outError.argvalue = eOtherSpecifyError.Empty;
				}

				{// Validate Scale & Precision
					RefObject<Boolean> isPrecisionValid = new RefObject<Boolean>(true);
					RefObject<Boolean> isScaleValid = new RefObject<Boolean>(true);
					// Precision and scale are checked only after the range test passed, on the
					// same val; Precision is reported in preference to Scale.
					if (outError.argvalue == eOtherSpecifyError.None) {
						if (Utils.ValidateDecimal(val, prov.getOtherSpecNumericPrecision(), prov.getOtherSpecNumericScale(), isPrecisionValid, isScaleValid) == false) {
							if (isPrecisionValid.argvalue == false) {
								outError.argvalue = eOtherSpecifyError.Precision;
							} else {
								outError.argvalue = eOtherSpecifyError.Scale;
							}
						}
					}
				}
			}
		}
		return (outError.argvalue == eOtherSpecifyError.None);
	}

	/**
	 * Returns a new array with inOffset added to each element, or null for null input; for
	 * example, [0,1,2] with 1 gives [1,2,3].
	 */
	private static int[] OffsetCopyArray(int[] inArray, int inOffset) {
		int[] retVal = null;
		if (inArray != null)
			retVal = new int[inArray.length];
		if (retVal != null) {
			for (int i = 0; i < retVal.length; i++) {
				retVal[i] = inArray[i] + inOffset;
			}
		}
		return retVal;
	}

	/**
	 * Any exception from the child lookup or the user logic handler is swallowed here.
	 */
	public void ChildEnded(Guid inChildID, int inSubjectID, boolean inIsCompleted, IVariables inOutputParams) {
		try {
			ChildSurvey srv = GetChildSurveyByID(inChildID);
			mUserLogic.OnChildEnded(srv.getButtonText(), inSubjectID, inIsCompleted, inOutputParams);
		} catch (Exception ex) {
		}
	}

	/**
	 * Any exception from the child lookup or the user logic handler is swallowed here.
	 */
	public void ChildCanceled(Guid inChildID, IVariables inOutputParams) {
		try {
			ChildSurvey srv = GetChildSurveyByID(inChildID);
			mUserLogic.OnChildCanceled(srv.getButtonText(), inOutputParams);
		} catch (Exception ex) {
		}
	}

	@Override
	public ISimpleCoordinates LocateAddress(String inAddress) {
		return new SimpleCoordinatesImpl(); // empty by default
	}

	@Override
	public String[] GetAddressInfo(ISimpleCoordinates inCoords) {
		return new String[0]; // empty by default
	}

	@Override
	public ISimpleCoordinates GetGPSAnswer(int inQuesIdx, String iterID) {
		ISimpleCoordinates[] vals = GetGPSAnswers(inQuesIdx, iterID);
		ISimpleCoordinates coordinates;
		if (vals != null && vals.length > 0)
			coordinates = vals[0];
		else
			coordinates = null;
		// Never returns null; a missing or invalid answer gives coordinates with null latitude and
		// longitude and an empty address.
		return coordinates != null ? coordinates : new SimpleCoordinatesImpl(null, null, "");
	}

	@Override
	public ISimpleCoordinates[] GetGPSAnswers(int inQuesIdx, String iterID) {
		// Stays null when the question is not found or its answer fails ValidateSubjectAnswer.
		ISimpleCoordinates[] retVal = null;

		final ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(iterID, false);
			if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
				if (ques.getLogicQuestion().getAllowMultipleGpsLocations()) {
					Double[][] vals = sa.getChoicesMultiDecimals().getUnsortedData();
					retVal = new ISimpleCoordinates[vals.length];
					for (int i = 0; i < vals.length; i++) {
						retVal[i] = GetCoordinates(sa, ques, vals[i]);
					}
				} else {
					Double[] vals = sa.getChoicesDec().getUnsortedData();
					retVal = new ISimpleCoordinates[] { GetCoordinates(sa, ques, vals) };
				}
			}
		}
		return retVal;
	}

	private ISimpleCoordinates GetCoordinates(SubjectAnswer sa, ExecuteQuestion ques, Double[] vals) {
		ISimpleCoordinates retVal;
		if (ques.getLogicQuestion().getMapEditorType() != eMapEditorType.NoMap) {
			// Without both latitude and longitude, the position is null but the stored address
			// text is kept.
			if (GPSUtils.GetValue(eValues.Latitude, vals) == null || GPSUtils.GetValue(eValues.Longitude, vals) == null) {
				retVal = new SimpleCoordinatesImpl(null, null, sa.getAdditionalTextRaw()); // show cleared map
			} else { // has coordinates
				retVal = new SimpleCoordinatesImpl(
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Longitude, vals)),
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Latitude, vals)),
						sa.getAdditionalTextRaw(), null, GPSUtils.CheckFakeGPS(vals));
			}

		} else { // no map: full coordinates with altitude, bearing, speed and time
			Date dt = null;
			if (GPSUtils.GetValue(eValues.DateTime, vals) != null) {
				// The time is stored as a .NET file time in a double and converted back here;
				// ConvertToDoubleArray writes it the same way.
				dt = Utils.FromNETFileTime((long) (double) GPSUtils.GetValue(eValues.DateTime, vals), true);
			}
			if (GPSUtils.GetValue(eValues.Latitude, vals) == null || GPSUtils.GetValue(eValues.Longitude, vals) == null) {
				retVal = new CoordinatesImpl(null, null, sa.getAdditionalTextRaw(), GPSUtils.GetValue(eValues.Altitude, vals),
						GPSUtils.GetValue(eValues.Bearing, vals), GPSUtils.GetValue(eValues.Speed, vals), dt, GPSUtils.CheckFakeGPS(vals));
			} else {
				retVal = new CoordinatesImpl(
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Latitude, vals)),
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Longitude, vals)),
						sa.getAdditionalTextRaw(),
						GPSUtils.GetValue(eValues.Altitude, vals),
						GPSUtils.GetValue(eValues.Bearing, vals),
						GPSUtils.GetValue(eValues.Speed, vals),
						dt, GPSUtils.CheckFakeGPS(vals));

			}
		}
		return retVal;
	}

	@Override
	public void GPSSetAnswer(int inQuesIdx, String iterID, ISimpleCoordinates... inCoords) {
		final ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			final SubjectAnswer sa = ques.GetSubjectAnswer(iterID, true);
			if (sa != null) {

				// check for at least one valid location
				boolean isThereAValidLocation = false;
				if (inCoords != null)
					for (ISimpleCoordinates cor : inCoords) {
						if (cor != null && cor.getIsValid()) {
							isThereAValidLocation = true;
							break;
						}
					}

				// A single valid location is enough to store every given location; otherwise the
				// answer is reset.
				if (inCoords == null || inCoords.length == 0 || !isThereAValidLocation) { // clear data
					sa.Reset();
					DoEmulatorMessage(ques, iterID, "GPSSetAnswer Data = Cleared ");
				} else {
					StringBuilder sb = new StringBuilder();
					sa.setHasCode(false);
					if (ques.getLogicQuestion().getAllowMultipleGpsLocations()) {
						ArrayList<double[]> answers = new ArrayList<double[]>();
						for (int i = 0; i < inCoords.length; i++) {
							answers.add(ConvertToDoubleArray(ques, inCoords[i]));
							sb.append(String.format("Location[%1$s]: Lat[%2$s], Long[%3$s], Addr[%4$s] \n", i, inCoords[i].getLatitude(),
									inCoords[i].getLongitude(), inCoords[i].getAddress()));
						}
						sa.setChoicesMultiDecimals(answers.toArray(new double[answers.size()][]));
					} else {
						double[] vals = ConvertToDoubleArray(ques, inCoords[0]);
						sa.setChoicesDec(vals);

						sb.append(String.format("Location: Lat[%1$s], Long[%2$s], Addr[%3$s] \n", inCoords[0].getLatitude(),
								inCoords[0].getLongitude(), inCoords[0].getAddress()));
					}
					DoEmulatorMessage(ques, iterID, "GPSSetAnswer Data = " + sb.toString());
					// The address of the first location is used as the answer text, even when
					// several locations are stored.
					sa.setAdditionalText(inCoords[0].getAddress(), false);
					// The answer is marked non-null only after its values and text are set.
					ques.SetAnswerNull(false, sa);
				}
			}
		}
	}

	private double[] ConvertToDoubleArray(final ExecuteQuestion ques, ISimpleCoordinates inCoords) {
		double[] vals = new double[6];
		// Latitude and longitude are written only for valid coordinates; speed, altitude, heading
		// and time only for ICoordinates on a question without a map, and NaN readings stay null.
		Double lat = null, lon = null, speed = null, bearing = null, alt = null, date = null;
		if (inCoords.getIsValid()) {
			lat = inCoords.getLatitude();
			lon = inCoords.getLongitude();
		}
		if (inCoords instanceof ICoordinates && ques.getLogicQuestion().getMapEditorType() == eMapEditorType.NoMap) {
			ICoordinates cor = (ICoordinates) inCoords;
			if (!Double.isNaN(cor.getSpeed())) {
				speed = cor.getSpeed();
			}
			if (!Double.isNaN(cor.getEllipsoidAltitude())) {
				alt = cor.getEllipsoidAltitude();
			}
			if (!Double.isNaN(cor.getHeading())) {
				bearing = cor.getHeading();
			}
			if (cor.getLastUpdate() != null) {
				date = (double) Utils.ToNETFileTime(cor.getLastUpdate(), true);
			}
		}
		GPSUtils.SetValue(GPSUtilsBase.eValues.Latitude, vals, lat);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Longitude, vals, lon);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Bearing, vals, bearing);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Speed, vals, speed);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Altitude, vals, alt);
		GPSUtils.SetValue(GPSUtilsBase.eValues.DateTime, vals, date);
		GPSUtils.SetValue(GPSUtilsBase.eValues.IsFake, vals, inCoords.getIsFake() ? 1.0 : 0.0);
		return vals;
	}

	/**
	 * Returns null when the input is null, the user logic returns null, the order is rejected or a
	 * RuntimeException occurs; otherwise it returns codes in the same encoding as
	 * inIterationsToRun.
	 */
	public final int[] GetUserIterationOrder(int[] inIterationsToRun, Chapter inChapter) {
		int[] retVal = null;
		if (inIterationsToRun != null) {
			try {
				// need to translate the answer codes to their "order" in the list (1 based).
				int[] origOrder;
				if (inChapter.getIterationScale() != null) {
					if (inChapter.getIterationIDIsScaleCoding()) {
						origOrder = inIterationsToRun;
					} else
						origOrder = OffsetCopyArray(
								inChapter.getIterationScale().getAnswers().TranslateAnswerIDsToAnswerIndices(inChapter.getIterationScaleID(), inIterationsToRun), 1);
				} else {
					origOrder = OffsetCopyArray(inIterationsToRun, 1);
				}
				// The user logic receives a 1-based chapter number and 1-based orders; for
				// example, raw iteration IDs [0,1,2] without a scale are passed as [1,2,3].
				int[] newOrder = mUserLogic.OnCreateIterationOrder(inChapter.getIdx() + 1, origOrder);
				if (newOrder != null) {
					// make sure that they didn't make up iterations (need to be a subset of the input)
					DoEmulatorMessage(inChapter, String.format("Original Iteration Order: [%1$s] User Iteration order: [%2$s]", GetArrAsString(origOrder),
							GetArrAsString(newOrder)));
					ArrayList<Integer> list = Utils.ToArrayList(origOrder);
					boolean allGood = true;
					// The returned order must be a permutation of origOrder: each code removes one
					// matching entry, so for origOrder [1,2,3] the order [3,1,2] is accepted,
					// while [3,1] leaves 2 unused and [1,1,2] cannot find a second 1, and both are
					// rejected.
					for (int i : newOrder) {
						int idx = list.indexOf(i);
						if (idx == -1) {
							allGood = false;
							break;
						} else {
							list.remove(idx);
						}
					}
					if (allGood && list.isEmpty()) {
						// translate the new iteration order to answer codes, again...
						if (inChapter.getIterationScale() != null) {
							if (inChapter.getIterationIDIsScaleCoding()) {
								retVal = newOrder;
							} else
								// need to offset by 1 to bring 1 based to 0 based.
								retVal = inChapter.getIterationScale().getAnswers()
										.TranslateAnswerIndicesToAnswerIDs(inChapter.getIterationScaleID(), OffsetCopyArray(newOrder, -1));
						} else {
							// need to offset by 1 to bring 1 based to 0 based.
							retVal = OffsetCopyArray(newOrder, -1);
						}
					} else
						DoEmulatorMessage(inChapter, String.format("User Iteration order is NOT ACCEPTED: [%1$s]", GetArrAsString(newOrder)));
				}
			} catch (RuntimeException ex) {
				DoEmulatorMessage("Error in GetUserIterationOrder: " + ex.toString());
				Logger.LogError(R.string.ERROR_EE019E, new Object[] { Utils.GetException(ex) });

			}
		}
		return retVal;
	}

	/**
	 * One entry per survey bucket name, in the survey's order.
	 */
	public final QuotaInfoImpl[] GetQutoaInfos() {
		ArrayList<QuotaInfoImpl> retVal = new ArrayList<QuotaInfoImpl>();
		for (BucketName bucketName : mSurvey.getBucketNames()) {
			retVal.add(new QuotaInfoImpl(bucketName.getBucketID(), bucketName.getName()));
		}
		return retVal.toArray(new QuotaInfoImpl[0]);
	}

	/**
	 * Lookup order: the exact name in the map, then "#<id>" by bucket ID, then a case-insensitive
	 * scan of survey bucket names; returns null if none match.
	 */
	private InstanceBucket FindQuotaByName(String inName) {
		InstanceBucket retVal = null;
		retVal = mBucketNametoBucket.get(inName);
		if (retVal == null) {
			boolean found = false;
			if (inName != null && inName.startsWith("#")) {
				// Allowing for a bucket id given as "#<id>"
				try {
					// Every "#" is removed, so "#12" looks up ID 12; a non-numeric remainder falls
					// through to the name scan.
					String name = inName.replace("#", "");
					int bID = Integer.parseInt(name);
					retVal = mBucketIDtoBucket.get(bID);
					found = retVal != null;
				} catch (Exception err) {
					found = false;
				}
			}
			if (!found) {
				// look the name up in the survey's bucket names
				for (BucketName bucketName : mSurvey.getBucketNames()) {
					if (bucketName.getName().equalsIgnoreCase(inName)) {
						retVal = GetBucketTargetZero(bucketName);
						break;
					}
				}
			}
		}
		return retVal;
	}

	public final boolean ReloadQuotas()
	{
		return ReloadSurveyQuotas();
	}

	@Override
	public final IExtendScreenMgr GetExtendScreenMgr()
	{
		// Created on first request and reused afterwards.
		if (mExtendScreenMgr == null)
		{
			mExtendScreenMgr = new ExtendScreenMgrImpl(this);
		}
		return mExtendScreenMgr;
	}

	// #region Quotas

	@Override
	public final IQuotaMgr GetQuotaMgr()
	{
		if (mQuotaMgr == null)
		{
			mQuotaMgr = new QuotaMgrImpl(this);
		}
		return mQuotaMgr;
	}

	public final int GetQuotaTotal(String inQuotaName)
	{
		// Returns -1 when no quota has this name.
		int retVal = -1;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		if (b != null)
			retVal = b.getCountTarget();
		return retVal;
	}

	public final int GetQuotaCurrent(String inQuotaName)
	{
		int retVal = -1;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		// Returns -1 when the quota is missing. Otherwise adds the bucket count for the current
		// subject, which must be set.
		if (b != null)
			retVal = b.getCountCurr() + GetBucketCount(b.getBucketID(), mCurrSubject.getID());
		return retVal;
	}

	public final String GetQuotaMessage(String inQuotaName)
	{
		// Empty when no quota has this name.
		String retVal = "";
		InstanceBucket b = FindQuotaByName(inQuotaName);
		if (b != null)
			retVal = mSurvey.GetTranslatedBucketMessage(b.getBucketID(), null);
		return retVal;
	}

	public final boolean HasFilledQuota(String inQuotaName)
	{
		boolean retVal = false;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		// False when the quota is missing or no bucket results exist yet.
		if (b != null && mBucketResults != null)
		{
			Boolean bucketResult = mBucketResults.get(b.getBucketID());
			boolean res = false;
			if (bucketResult == null)
				res = false;
			else
				res = bucketResult;
			int countTarget = b.getCountTarget();
			int countCurr = b.getCountCurr();
			// Counts the current subject's bucket result as one more entry. Example: target 10,
			// stored 8, bucket count 1, result true gives 10 <= 1 + 8 + 1, so the quota is filled.
			retVal = (countTarget <= (res ? 1 : 0) + (countCurr + GetBucketCount(b.getBucketID(), mCurrSubject.getID())));
		}
		return retVal;
	}

	public final boolean HasCurrentSetQuota(String inQuotaName)
	{
		boolean retVal = false;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		// False when the quota is missing, no results exist, or the bucket has no entry.
		if (b != null && mBucketResults != null)
		{
			Boolean bucketResult = mBucketResults.get(b.getBucketID());
			if (bucketResult == null)
				retVal = false;
			else
				retVal = bucketResult;
		}
		return retVal;
	}

	// #endregion Quotas

	public final int[] GenerateIterations(Chapter executeChapter, RefObject<int[]> outHiddenIterations, RefObject<LinkedHashSet<String>> outEnteredIterations )
	{
		RefObject<int[]> obj = new RefObject<int[]>(null);
		int[] retVal = executeChapter.GetDirectIterationInfos(obj);
		outHiddenIterations.argvalue = obj.argvalue;
		if (executeChapter.getRandomizeIterations())
		{
			// The shuffle runs before the saved order is checked, so it draws from getRand() on
			// every call even when the saved order wins.
			BaseArrayRandomizer.Randomize(retVal, this.getRand());
		}
		outEnteredIterations.argvalue = mInfo.GetEnteredIterations(executeChapter.getID());
		int[] savedOrder = mInfo.GetIterationRandom(executeChapter.getID());
		// A saved order always takes precedence, so an iteration order stays fixed once stored for
		// this chapter.
		if (savedOrder != null)
			retVal = savedOrder;
		else
		{
			int[] userOrder = GetUserIterationOrder(retVal, executeChapter);
			// A user order is taken only when it has the same length as the generated one.
			if (userOrder != null && retVal != null && userOrder.length == retVal.length)
			{
				retVal = userOrder;
			}
			mInfo.SetIterationRandom(executeChapter.getID(), retVal);
		}
		return retVal;
	}

	@Override
	public final int[] StringToIntArray(String inString)
	{
		try
		{
			String val = (inString != null) ? inString.trim() : "";
			int[] retVal;
			if (val.length() > 0)
			{
				// One leading and one trailing comma are dropped. Example: " ,1, 2,3, " gives [1,
				// 2, 3]. Null or blank input gives an empty array. "1,,2" or a lone "," ends in
				// the RuntimeException below.
				int idxStart = (val.startsWith(",")) ? 1 : 0;
				int i = (val.endsWith(",")) ? val.length() - 1 : val.length();
				if (idxStart != 0 || i != val.length())
					val = val.substring(idxStart, i);
				String[] split = val.split(",", -1);
				retVal = new int[split.length];
				for (int i1 = 0; i1 < split.length; i1++)
				{
					retVal[i1] = Integer.parseInt(split[i1].trim());
				}
			}
			else
				retVal = new int[0];
			return retVal;
		}
		catch (Exception e)
		{
			throw new RuntimeException(String.format("StringToIntArray: Input value is not proper. Value[%1$s]", inString));
		}
	}

	@Override
	public final String IntArrayToString(int[] inArray)
	{
		return Utils.IntArrayToString(inArray);
	}

	public final int GetDefaultAttachmentFlags(Question inQues)
	{
		// Flags are combined bitwise: HideFromReports comes from the survey setting, PII from the
		// question.
		int retVal = eResultAttachmentFlags.None.getValue();
		if (mSurvey != null && mSurvey.getResultAttachmentStartAsDoNotReport())
			retVal |= (eResultAttachmentFlags.HideFromReports.getValue());
		if (inQues != null && inQues.getContainsPersonallyIdentifiableInformation())
			retVal |= (eResultAttachmentFlags.PII.getValue());
		return retVal;
	}

	/**
	 * Headers collect the non-header answers that follow them, up to the next header. Answers
	 * before the first header stay at top level. Returns answer indices, each header followed by
	 * its sub items, or null when there are no headers or random groups, or when an exception was
	 * logged.
	 */
	public final int[] CreateRandomPositionArray(Random inRand, IAnswer[] inAnswers, boolean inRotate)
	{
		int[] retVal = null;
		try
		{
			List<GroupOfIAnswer> list = new ArrayList<GroupOfIAnswer>();
			GroupOfIAnswer currGroup = null;
			boolean hasRandomGroupsOrHeaders = false;
			for (IAnswer ans : inAnswers)
			{
				GroupOfIAnswer grp = new GroupOfIAnswer();
				grp.DoNotRandom = ans.getDoNotRandom();
				grp.RandomGroup = ans.getRandomGroup();
				grp.Answer = ans;
				if (ans.getIsHeader())
				{
					hasRandomGroupsOrHeaders = true;
					grp.DoNotRandomSubItems = ans.getDoNotRandomSubItems();
					grp.SubItems = new ArrayList<GroupOfIAnswer>();
					list.add(grp);
					currGroup = grp;
				}
				else if (currGroup == null)
				{
					list.add(grp);
				}
				else
				{
					currGroup.SubItems.add(grp);
				}
				if (grp.RandomGroup != -1)
					hasRandomGroupsOrHeaders = true;
			}
			if (hasRandomGroupsOrHeaders)
			{
				RandomizeListOfGroup(list, inRotate);
				List<Integer> finalOrder = new ArrayList<Integer>();
				for (GroupOfIAnswer group : list)
				{
					finalOrder.add(group.Answer.getIndex());
					if (group.SubItems != null && group.SubItems.size() > 0)
					{
						if (group.DoNotRandomSubItems == false)
							RandomizeListOfGroup(group.SubItems, inRotate);
						for (GroupOfIAnswer sub : group.SubItems)
						{
							finalOrder.add(sub.Answer.getIndex());
						}
					}
				}
				retVal = Utils.ToIntArray(finalOrder);
			}
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_EE038E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}

	/**
	 * Items sharing a RandomGroup are shuffled among the positions that group held. Items with no
	 * group and DoNotRandom false are shuffled together under key -1. DoNotRandom items with no
	 * group keep their place. Example: [A(g1), B(fixed), C(g1), D(free)] lets A and C swap, while
	 * B stays at 1 and D, alone in its group, stays at 3.
	 */
	void RandomizeListOfGroup(List<GroupOfIAnswer> ioList, boolean inRotate)
	{
		List<Integer> listOfEmptySpots = new ArrayList<Integer>();
		// Holds either a fixed item or the group key of a spot to be filled after shuffling
		ArrayList<Object> childChapters = new ArrayList<Object>();
		HashMap<Integer, List<GroupOfIAnswer>> hashOfGroups = new HashMap<Integer, List<GroupOfIAnswer>>();
		int i = 0;

		for (GroupOfIAnswer item : ioList)
		{
			int group = -1;
			boolean hasGroup = false;
			if (item.RandomGroup != -1)
			{
				hasGroup = true;
				group = item.RandomGroup;
			}
			else if (item.DoNotRandom == false)
			{
				group = -1;
				hasGroup = true;
			}
			if (hasGroup)
			{
				List<GroupOfIAnswer> list;
				if (hashOfGroups.containsKey(group) == false)
				{
					list = new ArrayList<GroupOfIAnswer>();
					hashOfGroups.put(group, list);
				}
				else
					list = hashOfGroups.get(group);
				list.add(item);
				listOfEmptySpots.add(i);
				childChapters.add(group);
			}
			else
			{
				childChapters.add(item);
			}
			i++;
		}
		if (listOfEmptySpots.size() > 0)
		{
			for (List<GroupOfIAnswer> list : hashOfGroups.values())
			{
				if (inRotate)
				{
					RefObject<Integer> outStartKey = new RefObject<Integer>(null);
					ArrayListRandomizer.CyclicRandomize(list, getRand(), outStartKey);
				}
				else
				{
					ArrayListRandomizer.Randomize(list, getRand());
				}
			}
			for (Integer integer : listOfEmptySpots)
			{
				int j = integer;
				// Every empty spot still holds its group key, so this cast only sees Integer.
				int group = (Integer) childChapters.get(j);
				List<GroupOfIAnswer> list = hashOfGroups.get(group);
				childChapters.set(j, list.get(0));
				// Removing the head makes the next spot of the same group take the next shuffled
				// item. Each group has exactly as many items as spots.
				list.remove(0);
			}
		}
		ioList.clear();
		// By now every slot holds a GroupOfIAnswer, because the group keys were all replaced
		// above.
		ioList.addAll((Collection<? extends GroupOfIAnswer>) (Collection<?>) childChapters);
	}

	public STGListItem[] GetUserSelectionOptions(String inTag,IListSourceItem inItem,UserSelectionOptions ioOptions)
	{
		STGListItem[] retVal = null;
		try
		{
			// Exceptions from the user logic are ignored and give null.
			if (mUserLogic != null)
				retVal = mUserLogic.CallOnGetUserSelectionItems(inTag, inItem, ioOptions);
		}
		catch (Exception e)
		{
		}
		return retVal;
	}

	@Override
	public String GetQuestionInstructionsText(int inQuesIdx, Integer inLanguageID)
	{
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			if (inLanguageID == null)
				retVal = ques.getOriginalInstructionsText();
			else
			{
				// The translated text is read while the requested language is current. The
				// previous language is then restored. A null language returns the original text.
				int currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
				retVal = ques.getLogicQuestion().getTranslatedInstructionText();
				mSurvey.SetCurrentLanguageByID(currLang);
			}
		}
		return retVal;
	}

	@Override
	public String GetQuestionInstructionsDisplayText(int inQuesIdx)
	{
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			retVal = ques.getDisplayInstructionsText();
		}
		return retVal;
	}

	@Override
	public void SetQuestionInstructionsDisplayText(int inQuesIdx, String inText)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			ques.setProgrammaticInstructionsText(inText);
		}
	}

	@Override
	public void SetQuestionInstructionsDisplayTextFormat(int inQuesIdx, DVar... inParams)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			ques.setDisplayInstructionsTextFormat(inParams);
		}

	}

	@Override
	public String[] GetAllPossibleIterations(int inQuesIdx)
	{
		String[] ar = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			ArrayList<String> generateAllPossibleIterations = Chapter.ChapterIterationValueBase.GenerateAllPossibleIterations(ques.getLogicQuestion().getChapter(), true, true);
			ar = generateAllPossibleIterations.toArray( new String[generateAllPossibleIterations.size()]);
		}
		return ar;
	}

	// #region SetLastShownPage
	
	/**
	 * Static, so these values are shared by all engine instances. The last values move to "before
	 * last" first.
	 */
	public static void SetLastShownPage(int currPageIdx, ExecutePage currPage, String inIterationValue)
	{
		try
		{
			_BEFORE_LAST_DISPLAYED_QUESTION = _LAST_DISPLAYED_QUESTION;
			_BEFORE_LAST_ITERATION_VALUE = _LAST_ITERATION_VALUE;
			_BEFORE_LAST_PAGE_IDX = _LAST_PAGE_IDX;
			if (currPage != null)
			{
				if (currPage.Questions != null && currPage.Questions.size() > 0)
				{
					for (int i = 0; i < currPage.Questions.size(); i++)
					{
						// Records the first question that is not eqtNoQuestion. If there is none,
						// the question fields keep their previous values.
						if (currPage.Questions.get(i).getQuestionType() != eQuestionType.eqtNoQuestion)
						{
							_LAST_DISPLAYED_QUESTION = currPage.Questions.get(i).getID();
							_LAST_DISPLAYED_QUESTION_IDX = currPage.Questions.get(i).getmIdx();
							break;
						}
					}
				}
			}

			_LAST_PAGE_IDX = currPageIdx;
			_LAST_ITERATION_VALUE = inIterationValue;
		}
		catch (Exception e)
		{
		}

	}

	public static String GetLastShownPage()
	{
		return String.format("Before Last known locations: PageIdx[%1$s] QuestionID[%2$s] IterationValue[%3$s]\nLast known locations: PageIdx[%4$s] QuestionID[%5$s] IterationValue[%6$s]", _BEFORE_LAST_PAGE_IDX,
				_BEFORE_LAST_DISPLAYED_QUESTION, _BEFORE_LAST_ITERATION_VALUE, _LAST_PAGE_IDX, _LAST_DISPLAYED_QUESTION, _LAST_ITERATION_VALUE);
	}

	// #endregion

	@Override
	public final void ResetSortAnswers(int inQuestionIdx)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
		if (ques != null)
		{
			ques.ResetSortAnswers();
		}
	}

	@Override
	public final void ResetSortTopics(int inQuestionIdx)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
		if (ques != null)
		{
			ques.ResetSortTopics();
		}
	}

	@Override
	public void AppendOpenEndedText(int inQuesIdx, String inIteration, String inText)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
			boolean good = false;
			switch (ques.getQuestionType())
			{
				case eqtFreeText:
					good = true;
					break;
				default:
					good = false;
					break;
			}
			if (good == false)
				throw new RuntimeException("AppendOpenEndedText does not work for " + ques.getQuestionType());

			if (ques.getLogicQuestion().getIsTopicsQuestion())
				sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
			String answer = sa.getTextAnswer();
			if (DotNetToJavaStringHelper.isNullOrEmpty(answer))
				sa.setTextAnswer(inText);
			else
				sa.setTextAnswer(answer + inText);
			sa.setHasCode(false);
			DoEmulatorMessage(ques, inIteration, "AppendOpenEndedText String = " + inText);
			// Only free-text questions are accepted, and any other type throws. An empty or null
			// existing answer is replaced, otherwise the text is appended.
			ques.SetAnswerNull(false,sa);
		}
	}

	@Override
	public void AppendOpenEndedTextChoice(int inQuesIdx, int inTopicIdx, String inIteration, String inText)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			// A topic index past the end returns without change, and only multi-text questions are
			// accepted.
			if (inTopicIdx >= ques.getTopics().getCount())
				return;
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
			boolean good = false;
			switch (ques.getQuestionType())
			{
				case eqtMultiText:
					good = true;
					break;
				default:
					good = false;
					break;
			}
			if (good == false)
				throw new RuntimeException("AppendOpenEndedTextChoice does not work for " + ques.getQuestionType());

			// Choices are read in sorted topic order, and that topic order is stored with them.
			String[] fullChoices = sa.getChoicesString().GetSortedData(String.class, ques.getTopics(), null);
			if (DotNetToJavaStringHelper.isNullOrEmpty(fullChoices[inTopicIdx]))
				fullChoices[inTopicIdx] = inText;
			else
				fullChoices[inTopicIdx] += inText;
			sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
			sa.setStringChoices(fullChoices);
			sa.setHasCode(false);
			DoEmulatorMessage(ques, inIteration, "AppendOpenEndedTextChoice String = " + inText);
			ques.SetAnswerNull(false,sa);
		}
	}

	public void ChangeClientDuration(Subject inSubject, int inDiff)
	{
		// Locks on the subject so duration changes from the timer task and other callers don't
		// interleave.
		synchronized (inSubject)
		{
			// Count the subject's duration if always requested, or if it is a new/in-progress subject not yet edited on the client
			if (mSurvey.getContinueNetDurationCounting() || ((mCurrSubjectStatus == eSurveyStatus.New || mCurrSubjectStatus == eSurveyStatus.EditNotCompleted || mCurrSubjectStatus == eSurveyStatus.EditObserverInProgress) && (!inSubject.getWasEditedOnClient())))
			{
				int duration = inSubject.getClientDuration();
				inSubject.setClientDuration(duration + inDiff);
			}
			// The running total grows even when the subject's own duration is not counted.
			mRunningDuration += inDiff;
		}
	}
	private TimerTask GetClientDurationTask()
	{
		// Binds the subject that is current when the task is created. Each run adds 1 to that
		// subject.
		return new ParaTimerTask<Subject>(getCurrentSubject())
		{
			@Override
			public void PaRun(Subject inSubject)
			{
				if (inSubject != null)
					ChangeClientDuration(inSubject, 1);

			}
		};
	}

	public int GetSurveySessionsCount()
	{
		int retVal = 0;
		if (mInfo != null)
		{
			retVal = mInfo.GetSurveySessionsCount();
		}
		return retVal;
	}

	public void AddSurveyDuration(SurveyDurationLog.eSurveyDurationAction inAction)
	{
		try
		{
			if (mInfo != null)
			{
				int currDuration = -1;
				int lastIdle = -1;
				Subject currSubject = mCurrSubject;
				if (currSubject != null)
				{
					try
					{
						currDuration = currSubject.getClientDuration();
						SurveyDurationLog lastDuration = (mInfo.getSurveyDurationLogs().size() > 0 ) ? mInfo.getSurveyDurationLogs().get(mInfo.getSurveyDurationLogs().size() -1) : null;
						lastIdle = currSubject.getCustomColumns().GetInt(SubjectCustomColumns.eColumns.IdleDuration, 0);
						switch (inAction)
						{
							case EnterSurvey:
								// With no stored NumberOfSessions, the base is 0 if no duration
								// log exists yet and 1 if one does. So the first entry stores 1,
								// and a missing column with earlier logs stores 2.
								currSubject.getCustomColumns().SetIntOrClear(SubjectCustomColumns.eColumns.NumberOfSessions, currSubject.getCustomColumns().GetInt(SubjectCustomColumns.eColumns.NumberOfSessions, (lastDuration == null) ? 0 : 1) + 1,1);
								break;
							case ShowSurvey:
								if (lastDuration != null && lastDuration.Action == SurveyDurationLog.eSurveyDurationAction.HideSurvey)
								{
									// Time between the last HideSurvey log and now is added as
									// idle seconds. Example: shown 90 seconds after hiding adds
									// 90.
									lastIdle = (int)(lastIdle +((new Date().getTime() - lastDuration.Timestamp.getTime()) / 1000));
								}
								break;
							default:
								break;
						}
						// Idle duration is written back for every action, changed or not.
						currSubject.getCustomColumns().SetIntOrClear(SubjectCustomColumns.eColumns.IdleDuration, lastIdle,0);
					}
					catch (Exception e)
					{
					}
				}

				DoEmulatorMessage(String.format("Adding to SurveyDurationLog: Action[%1$s], CurrDuration[%2$s], IdleDuration[%3$s]", inAction, currDuration, lastIdle));
				mInfo.AddSurveyDuration(inAction, currDuration);

			}
			if (GetParentSurvey() != null)
			{
				// StartChildSurvey is the only action not passed on to the parent survey.
				if (inAction != SurveyDurationLog.eSurveyDurationAction.StartChildSurvey)
					GetParentSurvey().AddSurveyDuration(inAction);
			}
		}
		catch (Exception e)
		{
		}
	}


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
	 * The iteration index is captured once, at construction, so later changes to the question's
	 * iteration are not reflected. The question index is read live and made 1-based.
	 */
	public static class MyPageQuestion extends jaltadex.zenrimex.userlogic.interfaces.OnPreparePageParams.PageQuestion
	{
		ExecuteQuestion mQuestion;

		private int mIterationIndex;

		public MyPageQuestion(ExecuteQuestion inQues)
		{
			mQuestion = inQues;
			mIterationIndex = inQues.getIterationIdxUser();
		}


		
		public int getIndex()
		{
			return (mQuestion.getmIdx() + 1);
		}

		public int getIterationIndex()
		{
			return mIterationIndex;
		}

		/**
		 * "Entered" here means the question is visible by its rules.
		 */
		public boolean getEntered()
		{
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


	/**
	 * An unknown question index is ignored silently. The emulator message is sent only when
	 * read-only is actually set.
	 */
	public void SetQuestionReadOnly(int inQuesIndex, boolean inValue)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
		if (ques != null)
		{
			ques.SetIsReadOnly(inValue);
			DoEmulatorMessage(ques, String.format("Setting ReadOnly[%1$s]", inValue));
		}
	}

	/**
	 * An unknown chapter index is ignored silently. The emulator message is sent only when
	 * read-only is actually set.
	 */
	public void SetChapterReadOnly(int inChapterIndex, boolean inValue)
	{
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			chapter.SetIsReadOnly(inValue);
			DoEmulatorMessage(chapter, String.format("Setting ReadOnly[%1$s]", inValue));
		}

	}

	/**
	 * Rebuilds the random groups from scratch and replaces the previous list. When random is off
	 * for the engine or the survey, the list is left empty, not null, so every lookup returns an
	 * empty array. Groups are added in HashMap order, which is unspecified. Only which group holds
	 * a question matters, not the order of the groups.
	 */
	private void BuildRandomQuestions()
	{
		// this function will create all the question-groups that use the "Random" function.. later on, GetQuestionsRandomOrder looks up the group that holds a given question.
		mTempRandomQuestions = new ArrayList<>();
		
		if (mAllowRandom && mSurvey.getRandomed())
		{
			HashMap<String, ArrayList<ExecuteQuestion>> hashOfGroups = new HashMap<>();
			for (int i = 0; i < mQuestions.size(); i++)
			{
				ExecuteQuestion currQues = (ExecuteQuestion)mQuestions.get(i);
				// A question joins a group only if it is flagged random and has a group number. A
				// group of -1 means no group, even when the flag is set.
				if (currQues.getLogicQuestion().getRandomed() && currQues.getLogicQuestion().getRandomGroup() != -1)
				{
					// create a hash out of the parent-chapter ID + the randomGroup-Number.. when it's identical it means we're dealing with the same group and needs to be added.
					String groupKey = currQues.getLogicChapter().getID() + "_" + currQues.getLogicQuestion().getRandomGroup(); 
					ArrayList<ExecuteQuestion> list = hashOfGroups.get(groupKey);
					if (list == null)
					{
						list = new ArrayList<ExecuteQuestion>();
						hashOfGroups.put(groupKey, list);
					}
					list.add(currQues);
				}
			}
			if (hashOfGroups.size() > 0)
			{
				for (Map.Entry<String, ArrayList<ExecuteQuestion>> item : hashOfGroups.entrySet())
				{
					// Groups hold question IDs, not indices. They are turned into indices only
					// when GetQuestionsRandomOrder is called.
					mTempRandomQuestions.add(GetQuestionIDs(item.getValue()));
				}
			}
		}

	}

	/**
	 * Returns the 1-based indices of every question in the random group that holds this question,
	 * in the order those questions appear in mQuestions. For example, a group at 0-based indices
	 * {4,5,7} is returned as {5,6,8}. The result is an empty array if the index is unknown, the
	 * groups were never built, or the question is in no group.
	 */
	public int[] GetQuestionsRandomOrder(int inQuesIdx)
	{
		int[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null && mTempRandomQuestions != null)
		{
			for (int[] item : mTempRandomQuestions)
			{
				// The first match is taken. A question falls in at most one group, because its key
				// is built from its single chapter ID and its single group number.
				if (Utils.IndexOf(item, ques.getID()) != -1)
				{
					// this is the relevant randomized set of question, we need to translate them to index and return
					retVal = mSurvey.getQuestions().TranslateQuestionIDsToQuestionIndices(item);
					// increment all returned indexes by 1 because the UserLogic is 1-based
					for (int i = 0; i < retVal.length; i++)
					{
						// Entries the survey could not translate stay -1 rather than becoming 0,
						// so a "not found" result can still be told apart from a real index.
						if (retVal[i] != -1)
							retVal[i] += 1;
					}
					break;
				}
			}
		}
		if (retVal == null)
			retVal = new int[0];
		return retVal;
	}

	/**
	 * Converts each answer's 0-based index to 1-based, in the order getAnswers() iterates. For
	 * example, answers iterated with indices 2,0,1 give {3,1,2}. An unknown question index gives
	 * an empty array.
	 */
	public int[] GetQuestionAnswersRandomOrder(int inQuesIdx)
	{
		int[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			retVal = new int[ques.getAnswers().getCount()];
			int i = 0;
			for (IAnswer top : ques.getAnswers())
			{
				retVal[i] = top.getIndex() + 1;
				i++;
			}
		}
		else
			retVal = new int[0];
		return retVal;
	}

	/**
	 * Same conversion as for answers, applied to topics. An unknown question index gives an empty
	 * array.
	 */
	public int[] GetQuestionTopicsRandomOrder(int inQuesIdx)
	{
		int[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			retVal = new int[ques.getTopics().getCount()];
			int i = 0;
			for (IAnswer top : ques.getTopics())
			{
				retVal[i] = top.getIndex() + 1;
				i++;
			}
		}
		else
			retVal = new int[0];
		return retVal;
	}

	/**
	 * A null input gives an empty array. IDs are kept in iteration order.
	 */
	public static int[] GetQuestionIDs(Iterable<ExecuteQuestion> inQuestions)
	{
		ArrayList<Integer> l = new ArrayList<>();
		if (inQuestions != null)
		{
			for (ExecuteQuestion q : inQuestions)
			{
				l.add(q.getID());
			}
		}
		int[] retVal = Utils.ToIntArray(l);
		return retVal;
	}

	/**
	 * Passes through the chapter's user-logic order unchanged. Both an unknown chapter and a null
	 * order become an empty array.
	 */
	public int[] GetChaptersRandomOrder(int inChapterIndex)
	{
		int[] retVal = null;
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			retVal = chapter.getRandomChaptersOrderUser();
		}
		if (retVal == null)
			retVal = new int[0];
		return retVal;
	}

	/**
	 * inPlainText works as a three-way switch. Null gives the intro question's original text, true
	 * gives the translated plain text, and false gives the translated HTML. If inLanguageID is
	 * given, the survey language is switched only while the text is read.
	 */
	public String GetChapterText(int inChapterIndex, Boolean inPlainText, Integer inLanguageID)
	{
		String retVal = "";
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			int currLang = -1;
			// The current language has to be saved before it is switched, so it can be restored
			// afterwards. currLang is only read again when inLanguageID is non-null.
			if (inLanguageID != null)
			{
				currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
			}
			if (inPlainText == null)
			{
				retVal = chapter.getChapterIntroQuestion().getOriginalText();
			}
			else if (inPlainText)
			{
				retVal = chapter.getLogicChapter().getTranslatedText();
			}
			else
			{
				retVal = chapter.getLogicChapter().getTranslatedHtmlText();
			}
			// Puts back the language saved above, so the caller's language is unchanged after the
			// text is read.
			if (inLanguageID != null)
			{
				mSurvey.SetCurrentLanguageByID(currLang);
			}

		}
		return retVal;
	}

	/**
	 * Returns an empty string when the chapter index is unknown.
	 */
	public String GetChapterDisplayText(int inChapterIndex)
	{
		String retVal = "";
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			retVal = chapter.getChapterIntroQuestion().getDisplayText();
		}
		return retVal;
	}

	public void SetChapterDisplayText(int inChapterIndex, String inText)
	{
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			chapter.getChapterIntroQuestion().SetDisplayText(inText);
		}
	}

	public void SetChapterDisplayTextFormat(int inChapterIndex, DVar... inParams)
	{
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			chapter.getChapterIntroQuestion().SetDisplayTextFormat(inParams);
		}
	}

	/**
	 * Returns false when no user logic is attached. The emulator message is logged only when the
	 * callback actually runs.
	 */
	public boolean CallOnSignalStrengthChanged(jaltadex.zenrimex.userlogic.interfaces.OnSignalStrengthChangedParams inParams)
	{
		boolean retVal = false;
		if (mUserLogic != null)
		{
			retVal = mUserLogic.OnSignalStrengthChanged(inParams);
			DoEmulatorMessage(String.format("OnSignalStrengthChanged called, returned [%1$s]", retVal));
		}
		return retVal;
	}
	/**
	 * Platform-specific operations that each concrete engine must supply.
	 */
	public abstract boolean getIsAirplaneModeEnabled();

	public abstract boolean getIsLocationServicesEnabled();

	public abstract ICoordinates GetGPSCoordinates();

	public abstract IGPSInfo GetGPSInfo();

	public abstract boolean OpenGPS();

	public abstract boolean CloseGPS();

	public abstract boolean getGPSOpen();

	public abstract void ShowLocationServicesSettings();

	public abstract int GetSupportFlags();

	public abstract String[] GetAttachments();

	public abstract void Prompt(String inText);

	public abstract eAskResult Ask(String inText, eAskButtons inButtons);

	protected abstract int[] DoGetChildSurveys(Guid inSurveyGuid, boolean inIncludeChild, boolean inIncludeCompleted);

	protected abstract UILogic.ChildSurveResult DoGetChildSurvey(int inIndex);

	protected abstract boolean DoEditChildSurvey(Guid inSurveyGuid, int inIndex, IVariablesRO inVariables);

	protected abstract int DoGetChildSurveyCount(Guid inSurveyGuid);

	protected abstract boolean DoStartChildSurvey(Guid inSurveyGuid, IVariablesRO inVariables);

	protected abstract int DoFillListFromChildSurveys(IListSource inList, Guid inSurveyGuid, boolean inIncludeChild, boolean inIncludeCompleted);

	protected abstract boolean DoShouldSubmit();
	protected abstract boolean DoShouldCancel();
	protected abstract boolean DoShouldFilter();
	protected abstract void DoDeleteChildSurvey(Guid inSurveyGuid, int inIndex);

	protected abstract ExecuteQuestion DoCreateExecuteQuestion(Question inQuestion);

	protected abstract void DoNavigate(IdxChangeEventArgs inArgs);


	public abstract int GetAttachedFilesCount();

	public abstract int GetAttachedFilesCount(int inSearchMode, String inSearch);

	public abstract String[] GetAttachedFiles(int inSearchMode, String inSearch);

	public abstract String[] GetAttachedFilesNames(int inSearchMode, String inSearch);

	public abstract void SubmitSubject(int inStatus);

	public abstract void CancelSubject(int inStatus);

	public abstract void StopSubject(int inStatus);

	public abstract void StopSubjectWithMessage(int inStatus);

	public abstract IFileMonitors getFileMonitors();

	public abstract String GetUserFile(boolean inFullPath, String inFileName);

	public abstract void FilterSubject(int inStatus);

	public abstract void SaveSubject();

	public abstract void ResetSubject();

	public abstract ISoundRec getSoundRecBarAndUL();

	public abstract ISoundRecEx getSoundRecQC();

	public abstract ITopBanner getTopBanner();

	public abstract ITask getTask();

	public abstract IVideoRec getVideoRec();

	public abstract IVideoRecEx getVideoRecSilentRecording();

	public abstract ITimers getTimers();

	public abstract void UpdateTOC();

	public abstract void ShowCamera();

	public abstract void Sleep(int milliseconds);

	public abstract ePlatform GetPlatform();

	public abstract String getDimensionsPlatform();

	public abstract DVar GetInterviewExtraField(eInterviewExtraField inField);

	public abstract void SetInterviewExtraField(eInterviewExtraField inField, DVar inValue);

	public abstract IExternalQuotaMgr GetQuotaMgr(Guid inSurveyGUID);

	public abstract int GetUserAttachCount();

	public abstract boolean GetIsShowAttachOptionEnabled();

	public abstract void SetIsShowAttachOptionEnabled(boolean inValue);

	protected abstract int GetAutoAPanelSize();

	protected abstract int GetBucketCount(int inFirst, int inSecond);

	protected abstract String GetEEString(eExecuteEngineStrings inString);

	protected abstract IConnectionMgr CreateConnectionMgr();

	protected abstract void InnerFinish();

 protected abstract void InnerReset(boolean inResetLanguage);
 protected abstract void InnerResetPostUI(boolean inResetLanguage);

	protected abstract void DoInitNewSubjectValues(Subject inSubject);

	public abstract DataRow GetSubjectRow();

	public abstract DataRow GetLocationRow();

	public abstract DataRow GetLocationRowByID(int inLocID);

	public abstract DataTable GetDBLocation(String inPrefix, String inLocNo, String inLang, String inFilter);

	public abstract int FillListFromLocation(IListSource inList, String inPrefix, String inLocNo, String inLang, String inTextFilter, String inFilter, boolean inOnlyFields);

	public abstract int FillListFromChildSurveysNames(IListSource inList);

	public abstract DataTable GetDBSubjectStore(String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause);

	public abstract int FillListFromSubjectStore(IListSource inList, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, boolean inOnlyFields);

	public abstract DataTable GetDBStore(String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause);

	public abstract int FillListFromStore(IListSource inList, int inTypeOfStore, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inSubjectDBLinkField);

	public abstract int FillListFromStore(IListSource inList, String inSourceFileName, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, boolean inOnlyFields);

	public abstract DataTable GetDBFromDBFile(String inSourceFileName, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inSubjectDBLinkField);

	public abstract int FillListFromDBFile(IListSource inList, String inSourceFileName, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inOptionsInitTextField, String inOptionsSaveValueField, boolean inOnlyFields);

	public abstract DataTable GetDBAttachment(String inAttachmentSearch, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inSubjectDBLinkField, String inArchive);

	public abstract int FillListFromDBAttachment(IListSource inList, String inAttachmentSearch, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inOptionsInitTextField, String inOptionsSaveValueField, boolean inOnlyFields);

	public abstract String CreateFile(String inFileName);

	public abstract String[] GetAttachmentNames();

	public abstract boolean RemoveAttachment(String inAttachment, String inNewContent);

	public abstract String GetAttachmentByName(String inName);

	public abstract void ViewAttachment(String inName);

	public abstract String InnerGetAttachmentFileName(Guid inAttachmentGuid);

	protected abstract String GetSurveyorExtRefID();

	protected abstract String GetSurveyorFirstName();

	protected abstract String GetSurveyorLastName();

	public abstract String GetSurveyText(eUIPartsSubType inPart);

	public abstract boolean RunFile(String inFilePath, String inWorkingFolder);

	public abstract boolean RunProcess(String inFilePath, String inCommandLineParams);

	protected abstract boolean ReloadSurveyQuotas();

	protected abstract boolean ShouldUseHTML();

	protected abstract boolean HandleSurveyorMeasurements(Subject inSubject, Location inLocation, boolean inMarkAsLocationRelevant);

	/**
	 * Wraps an ExecuteChapter for user logic and exposes its indices and ticks as 1-based.
	 */
	private static class ULChapterWrap implements IChapterInfo, Comparable<ULChapterWrap>
	{
		private ExecuteChapter mChapter = null;
		private ULChapterWrap mParent = null;


		public ULChapterWrap(ExecuteChapter inChapter)
		{
			mChapter = inChapter;
		}


		public void setVisible(boolean value)
		{
			mChapter.setVisible(value);
		}

		public boolean getWillNeverBeShown()
		{
			return (mChapter.getWillNeverBeShown());
		}

		public boolean getCompleted()
		{
			return mChapter.GetIsCompleted(false);
		}

		public boolean getHasIterations()
		{
			return mChapter.getLogicChapter().getHasIteration();
		}

		public String[] GetIterationsNames()
		{
			String[] retVal;
			int[] iterationIndexes = GetIterations();
			retVal = new String[iterationIndexes.length];
			for (int i = 0; i < iterationIndexes.length; i++)
			{
				retVal[i] = GetIterationName(iterationIndexes[i]);
			}
			return retVal;
		}

		/**
		 * Returns the positions 1..n, not the iteration IDs. Only the count of direct iteration
		 * IDs is used. For example, three iterations give {1,2,3}. A chapter without an iteration
		 * chapter gives an empty array.
		 */
		public int[] GetIterations()
		{

			int[] retVal = null;
			Chapter c = mChapter.getLogicChapter().GetIterationChapter();
			if (c != null)
			{
				retVal = c.GetDirectIterationIDs();
			}
			if (retVal != null)
			{
				// need to shift to UserLogic indexes
				int userIdx = 1; // user logic 1 based
				for (int i = 0; i < retVal.length; i++)
				{
					retVal[i] = userIdx++;
				}
			}
			else
			{
				retVal = new int[0];
			}
			return retVal;
		}

		public String GetIterationName(int inIterationIdx)
		{
			return GetIterationName(inIterationIdx, false);
		}

		/**
		 * inIterationIdx is 1-based, as in user logic. It is shifted down by 1 before the
		 * iteration is looked up.
		 */
		public String GetIterationName(int inIterationIdx, boolean inFromUserLogic)
		{
			String retVal;
			retVal = mChapter.getLogicChapter().GetIterationName(mChapter.getLogicChapter().GetIterationByIndex(inIterationIdx - 1), "");
			return retVal;
		}

		/**
		 * Orders chapters by their 1-based index. Subtraction is enough for chapter indices.
		 */
		public int compareTo(ULChapterWrap other)
		{
			return this.getIdx() - other.getIdx();
		}

		/**
		 * -1 means no tick and is returned unchanged, so it never turns into 0.
		 */
		public int getQuestionTick()
		{
			int retVal = -1;
			if (mChapter.getRandomQuestionsTick() != -1)
				// shift the chapters tick (the position in user logic) to user logic index (1-based)
				retVal = mChapter.getRandomQuestionsTick() + 1;
			return retVal;
		}

		public int getSubChapterTick()
		{
			int retVal = -1;
			if (mChapter.getRandomChapterTick() != -1)
				// shift the chapters tick (the position in user logic) to user logic index (1-based)
				retVal = mChapter.getRandomChapterTick() + 1;
			return retVal;
		}

		/**
		 * Lists the chapter's questions as 1-based indices, skipping the chapter intro question
		 * and null entries.
		 */
		public int[] getQuestions()
		{
			ArrayList<Integer> list = new ArrayList<Integer>();
			if (mChapter != null)
			{
				for (ExecuteQuestion q : mChapter.getQuestions())
				{
					if (q != null && !q.getIsChapterIntro())
					{
						list.add(q.getmIdx() + 1);
					}
				}
			}
			return Utils.ToIntArray(list);
		}

		public boolean getIsRoot()
		{
			return mChapter.getLogicChapter().getIsRoot();
		}

		public String getName()
		{
			return mChapter.getLogicChapter().getTranslateName();
		}

		public int getIdx()
		{
			return mChapter.getLogicChapter().getIdx() + 1;
		}

		public int getID()
		{
			return mChapter.getID();
		}

		/**
		 * The parent wrapper is created on first request and cached. A root chapter returns null.
		 */
		public IChapterInfo getParent()
		{
			ULChapterWrap retVal = mParent;
			if (retVal == null && !getIsRoot())
			{
				retVal = new ULChapterWrap(mChapter.getParent());
				mParent = retVal;
			}
			return retVal;
		}

		/**
		 * Child wrappers are built fresh on every call and are not cached, unlike the parent.
		 */
		public IChapterInfo[] getChildren()
		{
			ArrayList<IChapterInfo> list = new ArrayList<IChapterInfo>();
			for (ExecuteChapter chap : mChapter.getChildren())
			{
				list.add(new ULChapterWrap(chap));
			}
			return list.toArray(new IChapterInfo[0]);
		}

		/**
		 * A chapter counts as visible only if it is marked visible and is not flagged to never be
		 * shown.
		 */
		public boolean getVisible()
		{
			return (mChapter.getVisible() && !mChapter.getWillNeverBeShown());
		}
	}

}

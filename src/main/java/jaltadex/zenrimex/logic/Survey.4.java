package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SurveyInternalProps.eColumns;
import java.util.Date;

public class Survey extends SurveyObject {

	protected boolean mSealed = false;
	protected boolean mRandomed = true;
	protected boolean mHalfRandomed = false;
	private Date mTimeCreated = new Date();
	private Date mTimeModified = new Date();
	private Date mTimeSealed = new Date();
	/**
	 * The ID counters hold the next value to issue, not the last one used; GetNext* returns the
	 * value and then increments it.
	 */
	protected int mNextQuestionID = 1;
	protected int mNextScoreID = 1;

	protected boolean mReadOnly = false;
	public int mDeleted = 0;

	protected byte[] mULAssembly = new byte[1];

	protected String mULClassName = "";
	protected String mULSource = "";

	protected boolean mRestrictSPSS = false;

	protected String mExtraText1 = "";
	protected boolean mExtraBool1 = false;
	protected boolean mExtraBool2 = false;
	protected int mExtraInt1 = -1;
	protected int mExtraInt2 = 0;

	protected String mSTGVersion = "[not defined yet]";

	protected byte[] mULAssemblyData = new byte[1];
	protected int mNextChapterID = 1;
	protected String mDefaultChapterDesc = "";
	/**
	 * New surveys start with these three flags on; setFlags replaces the whole mask rather than
	 * adding to it.
	 */
	protected int mFlags = eSurveyFlags.AcceptMultimedia.getValue() |
			eSurveyFlags.DoNotAllowSurveyorSave.getValue() |
			eSurveyFlags.DontAllowEarlyCompletion.getValue();

	protected int mNextAnswerID = 1;
	protected String mClientData = "";
	private String mDefaultFont = "";
	private String mComment = "";
	private int mExternalSystem = -1;
	protected int mNumOfQuestionsInPage = -1;

	protected int mVersion = -1;

	protected int mLocationStoreID = -1;

	protected int mNextScaleID = 1;
	protected eSurveyMode mMode = eSurveyMode.Draft;

	protected int mDefTextPanelHeight = -1;
	protected int mDefAnswerPanelHeight = -1;

	/**
	 * Only LiveQuotas is on by default in the second flag set; the third and fourth sets start
	 * empty.
	 */
	protected int mSurveyFlags2 = eSurveyFlags2.LiveQuotas.getValue();
	protected int mNumOfQuestionsPDA = -1;
	protected int mNumOfQuestionsPC = -1;
	protected int mNumOfQuestionsSmartPhone = -1;
	/**
	 * The language counter starts at 0, while the other ID counters start at 1.
	 */
	protected int mNextLangID = 0;

	protected String mQuestionCounterResetText = "";
	protected String mQuestionNumericResetText = "";
	protected String mQuestionStopperResetText = "";
	protected String mQuestionFormSurveyCanceled = "";
	protected String mQuestionFormSurveyFiltered =  "";
	protected String mQuestionFormCannotExit =  "";
	protected String mQuestionFormSureToCancelNoSave = "";
	protected String mQuestionFormSureToCancel = "";
	protected String mQuestionFormSaved =  "";
	protected String mPromptOnSubmitText =  "";
	protected String mPromptOnCancelText = "";
	protected String mPromptOnFilterText = "";
	protected int mStartWithLangID = -1;

	protected int mSurveyFlags3 = 0;
	protected long mSurveyFlags4 = 0;

	/**
	 * -1 means no language is selected; SetCurrentLanguageByID is the only public way to change
	 * it.
	 */
	private int mCurrentLanguageID = -1;
	protected Properties mProperties = new Properties();

	private SurveyInternalProps mInternalProps = new SurveyInternalProps("");

	private boolean mDesignMode = false;

	// Properties:
	public boolean getDoNotPromptAnyMsgOnFilter() {
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotPromptAnyMsgOnFilter.getValue());
	}

	public boolean getIsRTL() {
		boolean retVal;
		// -1 means no language has been selected, so direction comes from the survey itself rather
		// than from a language object.
		if (mCurrentLanguageID == -1) {
			retVal = getIsSurveyRTL();
		} else {
			retVal = getCurrentLanguage().getIsRTL();
		}
		return retVal;
	}

	public boolean getDoNotShowCollectMultiMedia() {
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotShowCollectMultiMedia.getValue());
	}

	public void setDoNotShowCollectMultiMedia(boolean value) {
		// UpdateFlags writes through the reference, so the updated value has to be copied back
		// into the field afterwards.
		RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
		Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.DoNotShowCollectMultiMedia.getValue(), value);
		mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
	}
	
	public boolean getWasImportedFromDimensions() {
		return Utils.IsFlagSet(mSurveyFlags3,
				eSurveyFlags3.WasImportedFromDimensions.getValue());
	}

	public boolean getWasImportedFromDimensionsRunAs() {
		return Utils.IsFlagSet(mSurveyFlags3,
				eSurveyFlags3.WasImportedFromDimensionsRunAs.getValue());
	}

	
	public boolean getRunAsDimensions() {		
		// Both import flags must be set; a survey imported without the run-as flag does not run as
		// Dimensions.
		return getWasImportedFromDimensions() && getWasImportedFromDimensionsRunAs();
	}
	
	@Deprecated
	public boolean getSealed() {
		return mSealed;
	}

	@Deprecated
	public void setSealed(boolean value) {
		mSealed = value;
	}

	public boolean getReadOnly() {
		return mReadOnly;
	}

	public void setReadOnly(boolean value) {
		mReadOnly = value;
	}

	public boolean getRandomed() {
		return mRandomed;
	}

	public void setRandomed(boolean value) {
		mRandomed = value;
	}

	public boolean getHalfRandomed() {
		return mHalfRandomed;
	}

	public void setHalfRandomed(boolean value) {
		mHalfRandomed = value;
	}

	public Date getTimeCreated() {
		return mTimeCreated;
	}

	public void setTimeCreated(Date value) {
		mTimeCreated = value;
	}

	public Date getTimeModified() {
		return mTimeModified;
	}

	public void setTimeModified(Date value) {
		mTimeModified = value;
	}

	public Date getTimeSealed() {
		return mTimeSealed;
	}

	public void setTimeSealed(Date value) {
		mTimeSealed = value;
	}

	public boolean getDeleted() {
		// Deletion is kept as an int and converted at the boundary, so any stored integer is read
		// back through IntToBool.
		return Utils.IntToBool(mDeleted);
	}

	public void setDeleted(boolean value) {
		mDeleted = Utils.BoolToInt(value);
	}

	public byte[] getULAssembly() {
		return mULAssembly;
	}

	public void setULAssembly(byte[] value) {
		mULAssembly = value;
	}

	public String getULClassName() {
		return mULClassName;
	}

	public void setULClassName(String value) {
		mULClassName = value;
	}

	public String GetULClassName() {
		// Unlike getULClassName, this falls back to a fixed class name when the stored name is
		// null or empty.
		return DotNetToJavaStringHelper.isNullOrEmpty(mULClassName) ? "ZenriMex.UserLogic.Creator.SurveyLogicTempl"
				: mULClassName;
	}

	public String getULSourceCompressedData() {
		return mULSource;
	}

	public void setULSource(String value) {
		mULSource = value;
	}

	public boolean getRestrictSPSS() {
		return mRestrictSPSS;
	}

	public void setRestrictSPSS(boolean value) {
		mRestrictSPSS = value;
	}

	public String getExtraText1() {
		return mExtraText1;
	}

	public void setExtraText1(String value) {
		mExtraText1 = value;
	}

	public boolean getExtraBool1() {
		return mExtraBool1;
	}

	public void setExtraBool1(boolean value) {
		mExtraBool1 = value;
	}

	public boolean getExtraBool2() {
		return mExtraBool2;
	}

	public void setExtraBool2(boolean value) {
		mExtraBool2 = value;
	}

	public int getExtraInt1() {
		return mExtraInt1;
	}

	public void setExtraInt1(int value) {
		mExtraInt1 = value;
	}

	public int getExtraInt2() {
		return mExtraInt2;
	}

	public void setExtraInt2(int value) {
		mExtraInt2 = value;
	}

	public int getNumOfQuestionsInPage() {
		return mNumOfQuestionsInPage;
	}

	public void setNumOfQuestionsInPage(int value) {
		mNumOfQuestionsInPage = value;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int value) {
		mVersion = value;
	}

	public String getSTGVersion() {
		return mSTGVersion;
	}

	public void setSTGVersion(String value) {
		mSTGVersion = value;
	}

	public byte[] getULAssemblyData() {
		return mULAssemblyData;
	}

	public void setULAssemblyData(byte[] value) {
		mULAssemblyData = value;
	}

	public String getDefaultChapterDesc() {
		return mDefaultChapterDesc;
	}

	public void setDefaultChapterDesc(String value) {
		mDefaultChapterDesc = value;
	}

	public int getFlags() {
		return mFlags;
	}

	public void setFlags(int value) {
		mFlags = value;
	}

	public int getNextAnswerID() {
		return mNextAnswerID;
	}

	public void setNextAnswerID(int value) {
		mNextAnswerID = value;
	}

	public String getClientData() {
		return mClientData;
	}

	public void setClientData(String value) {
		mClientData = value;
	}

	public String getDefaultFont() {
		return mDefaultFont;
	}

	public void setDefaultFont(String value) {
		mDefaultFont = value;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String value) {
		mComment = value;
	}

	public int getExternalSystem() {
		return mExternalSystem;
	}

	public void setExternalSystem(int value) {
		mExternalSystem = value;
	}

	public String getNmlAfterSubmitText() {
		return "";
	}

	public void setNmlAfterSubmitText(String value) {
	}

	public int getNmlExtraInt1() {
		return 0;
	}

	public void setNmlExtraInt1(int value) {
	}

	public int getNmlExtraInt2() {
		return 0;
	}

	public void setNmlExtraInt2(int value) {
	}

	public String getNmlExtraText1() {
		return "";
	}

	public void setNmlExtraText1(String value) {
	}

	public String getNmlExtraText2() {
		return "";
	}

	public void setNmlExtraText2(String value) {
	}

	public int getNmlExtraFlags() {
		return 0;
	}

	public void setNmlExtraFlags(int value) {
	}

	public String getNmlDefaultChapterClosing() {
		return "";
	}

	public void setNmlDefaultChapterClosing(String value) {
	}

	private Chapter mRootChapter;

	public Chapter getRootChapter() {
		
		return mRootChapter;
		
	}

	public int getNextQuestionID() {
		return mNextQuestionID;
	}

	public void setNextQuestionID(int value) {
		mNextQuestionID = value;
	}

	public int getNextChapterID() {
		return mNextChapterID;
	}

	public void setNextChapterID(int value) {
		mNextChapterID = value;
	}

	public int getNextScoreID() {
		return mNextScoreID;
	}

	public void setNextScoreID(int value) {
		mNextScoreID = value;
	}

	public int getLocationStoreID() {
		return mLocationStoreID;
	}

	public void setLocationStoreID(int value) {
		mLocationStoreID = value;
	}

	public int getNextScaleID() {
		return mNextScaleID;
	}

	public void setNextScaleID(int value) {
		mNextScaleID = value;
	}

	public eSurveyMode getSurveyMode() {
		return mMode;
	}

	public void setSurveyMode(eSurveyMode value) {
		mMode = value;
	}

	public int getDefTextPanelHeight() {
		return mDefTextPanelHeight;
	}

	public void setDefTextPanelHeight(int value) {
		mDefTextPanelHeight = value;
	}

	public int getDefAnswerPanelHeight() {
		return mDefAnswerPanelHeight;
	}

	public void setDefAnswerPanelHeight(int value) {
		mDefAnswerPanelHeight = value;
	}

	public int getSurveyFlags2() {
		return mSurveyFlags2;
	}

	public void setSurveyFlags2(int value) {
		// A value of -1 is stored as 0, so a -1 read from storage clears every flag rather than
		// setting all 32 bits.
		mSurveyFlags2 = value == -1 ? 0 : value;
	}

	public int getSurveyFlags3() {
		return mSurveyFlags3;
	}

	public void setSurveyFlags3(int value) {
		// As with the second flag set, -1 becomes 0 here so an "unset" value cannot turn on every
		// flag.
		mSurveyFlags3 = (value == -1) ? 0 : value;
	}

	public long getSurveyFlags4() {
		return mSurveyFlags4;
	}

	public void setSurveyFlags4(long value) {
		// The 64-bit set follows the same rule: -1 is stored as 0, not as all bits set.
		mSurveyFlags4 = (value == -1) ? 0 : value;
	}

	public int getNumOfQuestionsPDA() {
		return mNumOfQuestionsPDA;
	}

	public void setNumOfQuestionsPDA(int value) {
		mNumOfQuestionsPDA = value;
	}

	public int getNumOfQuestionsPC() {
		return mNumOfQuestionsPC;
	}

	public void setNumOfQuestionsPC(int value) {
		mNumOfQuestionsPC = value;
	}
	
	public int getNumOfQuestionsSmartPhone() {
		return mNumOfQuestionsSmartPhone;
	}

	public void setNumOfQuestionsSmartPhone(int value) {
		mNumOfQuestionsSmartPhone = value;
	}

	public int getNextLangID() {
		return mNextLangID;
	}

	public void setNextLangID(int value) {
		mNextLangID = value;
	}

	public String getQuestionCounterResetText() {
		return mQuestionCounterResetText;
	}

	public void setQuestionCounterResetText(String value) {
		mQuestionCounterResetText = value;
	}

	public String getQuestionNumericResetText() {

		return mQuestionNumericResetText;

	}

	public void setQuestionNumericResetText(String value) {

		mQuestionNumericResetText = value;

	}

	
	public String getQuestionStopperResetText() {

		return mQuestionStopperResetText;

	}

	public void setQuestionStopperResetText(String value) {

		mQuestionStopperResetText = value;

	}
	
	
	public String getQuestionFormSurveyCanceled() {
		return mQuestionFormSurveyCanceled;
	}

	public void setQuestionFormSurveyCanceled(String value) {
		mQuestionFormSurveyCanceled = value;
	}

	public String getQuestionFormSurveyFiltered() {

		return mQuestionFormSurveyFiltered;
	}

	public void setQuestionFormSurveyFiltered(String value) {
		mQuestionFormSurveyFiltered = value;
	}

	public String getQuestionFormCanotExit() {
		return mQuestionFormCannotExit;
	}

	public void setQuestionFormCanotExit(String value) {
		mQuestionFormCannotExit = value;
	}

	public String getQuestionFormSureToCancelNoSave() {
		return mQuestionFormSureToCancelNoSave;
	}

	public void setQuestionFormSureToCancelNoSave(String value) {
		mQuestionFormSureToCancelNoSave = value;
	}

	public String getQuestionFormSureToCancel() {
		return mQuestionFormSureToCancel;
	}

	public void setQuestionFormSureToCancel(String value) {
		mQuestionFormSureToCancel = value;
	}

	public String getQuestionFormSaved() {
		return mQuestionFormSaved;
	}

	public void setQuestionFormSaved(String value) {
		mQuestionFormSaved = value;
	}

	public String getPromptOnSubmitText() {
		return mPromptOnSubmitText;
	}

	public void setPromptOnSubmitText(String value) {
		mPromptOnSubmitText = value;
	}

	public Properties getProperties() {
		return mProperties;
	}

	public String getPromptOnCancelText() {
		return mPromptOnCancelText;
	}

	public void setPromptOnCancelText(String value) {
		mPromptOnCancelText = value;
	}

	public String getPromptOnFilterText() {
		return mPromptOnFilterText;
	}

	public void setPromptOnFilterText(String value) {
		mPromptOnFilterText = value;
	}

	public int getStartWithLangID() {
		return mStartWithLangID;
	}

	public void setStartWithLangID(int value) {
		mStartWithLangID = value;
	}

	public boolean getExtendScreenEnable() {
		// Extended-screen settings are read from the internal properties and default to false when
		// absent.
		return mInternalProps.GetBoolean(eColumns.ExtendScreenEnable, false);
	}

	public boolean getExtendScreenFullDuplication() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenFullDuplication, false);
	}
	 
	public boolean getExtendScreenShowQuestionText() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowQuestionText, false);
	}

	public boolean getExtendScreenShowAnswers() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowAnswers, false);
	}

	public boolean getExtendScreenShowAttachments() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowAttachments, false);
	}
	
	
	public boolean getExtendScreenShowAnswerImages() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowAnswerImages, false);
	}

	
	public boolean getExtendScreenShowTopicImages() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowTopicImages, false);
	}

	public boolean getExtendScreenShowTopics() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowTopics, false);
	}

	public boolean getExtendScreenShowInstructions() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowInstructions, false);
	}

	public boolean getExtendScreenShowAnswersSummary() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenShowAnswersSummary, false);
	}
	

	public boolean getExtendScreenAnswersAboveTopics() {
		return mInternalProps.GetBoolean(eColumns.ExtendScreenAnswersAboveTopics, false);
	}
	

	// A column count of 0 is treated as 1
	public int getExtendScreenAnswerColumnCount() {
		// The column count defaults to 2 when the property is absent.
		int num = mInternalProps.GetInt(eColumns.ExtendScreenAnswerColumnCount, 2);
		if(num == 0)
			num = 1;
		
		return num; 
	}
	
	public int getExtendScreenTopicColumnCount() {
		// The topic column count follows the same rules as the answer count: it defaults to 2 when
		// absent, and 0 is raised to 1.
		int num=mInternalProps.GetInt(eColumns.ExtendScreenTopicColumnCount, 2);
		if (num == 0)
			num = 1;

		return num; 


	}

	public boolean getDoNotShowQuotaTab() {
		return mInternalProps.GetBoolean(eColumns.DoNotShowQuotaTab, false);
	}

	// Switches only to an existing, active language
	public boolean SetCurrentLanguageByID(int inID) {
		boolean retVal = false;
		// This may trigger Load() if the languages are not loaded yet. On failure the current
		// language is left unchanged.
		SurveyLanguage sl = getSurveyLanguages().GetByID(inID);
		if (sl != null && sl.getIsActive()) {
			setCurrentLanguageID(inID);
			retVal = true;
		}
		return retVal;
	}

	public int getCurrentLanguageID() {
		return mCurrentLanguageID;
	}

	private void setCurrentLanguageID(int value) {
		mCurrentLanguageID = value;
		// Clearing the cached object forces getCurrentLanguage to look the new ID up again instead
		// of returning the previous language.
		mCurrLang = null; // resetting the current language object;
	}

	private SurveyLanguage mCurrLang = null;

	public SurveyLanguage getCurrentLanguage() {
		// Lazily resolves the language object and caches it until setCurrentLanguageID clears it.
		// With no language selected (-1) this returns null. If the ID is not found, the cache
		// stays null and the lookup is repeated on the next call.
		if (mCurrentLanguageID != -1 && mCurrLang == null) {
			mCurrLang = getSurveyLanguages().GetByID(mCurrentLanguageID);
		}
		return mCurrLang;
	}

	public boolean getDeployed() {
		// Both Production and Test count as deployed; Draft and any other mode do not.
		return mMode == eSurveyMode.Production || mMode == eSurveyMode.Test;
	}

	// Methods:
	public int GetNextQuesID() {
		// Hands out the current value and then advances the counter, so a counter at 5 returns 5
		// and leaves 6 for the next caller. Past Integer.MAX_VALUE the int wraps to a negative
		// value.
		int retVal = getNextQuestionID();
		setNextQuestionID(getNextQuestionID() + 1);
		return retVal;
	}

	public int GetNextScoreID() {
		int retVal = getNextScoreID();
		setNextScoreID(getNextScoreID() + 1);
		return retVal;
	}

	public int GetNextScaleID() {
		int retVal = getNextScaleID();
		setNextScaleID(getNextScaleID() + 1);
		return retVal;
	}

	public int GetNexLangID() {
		// Same hand-out-then-advance rule, but this counter starts at 0 rather than 1, so the
		// first language ID issued is 0.
		int retVal = getNextLangID();
		setNextLangID(getNextLangID() + 1);
		return retVal;
	}

	public int GetNextChapterID() {
		int retVal = getNextChapterID();
		setNextChapterID(getNextChapterID() + 1);
		return retVal;
	}

	private Questions mQuestions;
	private BucketNames mBucketNames;

	private Attachments mAttachments;
	private Scores mScores;
	private ChildSurveys mChildSurveys;
	private SurveyScales mSurveyScales;
	private SurveyLanguages mSurveyLanguages;
	private SurveyTexts mSurveyTexts;

	private boolean mQuestionsLoaded = false;
	private boolean mBucketNamesLoaded = false;
	private boolean mAttachmentsLoaded = false;
	private boolean mScoresLoaded = false;
	private boolean mChildSurveysLoaded = false;
	private boolean mSurveyScalesLoaded = false;
	private boolean mSurveyLanguagesLoaded = false;
	private boolean mSurveyTextsLoaded = false;

	public boolean InitQuestions() {
		// Each Init* call replaces the collection with a new, empty one bound to this survey and
		// discards any previous contents.
		mQuestions = new Questions(this);
		mQuestionsLoaded = true;
		return true;
	}

	public boolean InitBucketNames() {
		mBucketNames = new BucketNames(this);
		mBucketNamesLoaded = true;
		return true;
	}

	public boolean InitAttachments() {
		mAttachments = new Attachments(this);
		mAttachmentsLoaded = true;
		return true;
	}

	public boolean InitScores() {
		mScores = new Scores(this);
		mScoresLoaded = true;
		return true;
	}

	public boolean InitReportGroups() {
		return true;
	}

	public boolean InitChildSurveys() {
		mChildSurveys = new ChildSurveys(this);
		mChildSurveysLoaded = true;
		return true;
	}

	public boolean InitSurveyScales() {
		mSurveyScales = new SurveyScales(this);
		mSurveyScalesLoaded = true;
		return true;
	}

	public boolean InitSurveyLanguages() {
		mSurveyLanguages = new SurveyLanguages(this);
		mSurveyLanguagesLoaded = true;
		return true;
	}

	public boolean InitSurveyTexts() {
		mSurveyTexts = new SurveyTexts(this);
		mSurveyTextsLoaded = true;
		// In design mode the texts are not cached
		mSurveyTexts.setUseCache(!mDesignMode);
		return true;
	}

	public Questions getQuestions() {
		// Any collection not yet initialised makes the getter call Load() first. Each Init* method
		// sets its own loaded flag, so a collection is built at most once unless Init* is called
		// again.
		if (!mQuestionsLoaded)
			Load();
		return mQuestions;
	}

	public BucketNames getBucketNames() {
		if (!mBucketNamesLoaded)
			Load();
		return mBucketNames;
	}

	public Attachments getAttachments() {
		if (!mAttachmentsLoaded)
			Load();
		return mAttachments;
	}

	// Returns the scores without triggering a load
	public Scores getScoresIfLoaded() {
		// Unlike getScores, this never calls Load(), so it returns null until InitScores has run.
		return mScores;
	}

	public Scores getScores() {
		if (!mScoresLoaded)
			Load();
		return mScores;
	}

	public ChildSurveys getChildSurveys() {
		if (!mChildSurveysLoaded)
			Load();
		return mChildSurveys;
	}

	public SurveyScales getSurveyScales() {
		if (!mSurveyScalesLoaded)
			Load();
		return mSurveyScales;
	}

	public SurveyLanguages getSurveyLanguages() {
		if (!mSurveyLanguagesLoaded)
			Load();
		return mSurveyLanguages;
	}

	public SurveyTexts getSurveyTexts() {
		if (!mSurveyTextsLoaded)
			Load();
		return mSurveyTexts;
	}

}

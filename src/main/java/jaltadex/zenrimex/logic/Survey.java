package jaltadex.zenrimex.logic;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

//the Survey class represents a questionnare
public class Survey extends SurveyObject {
    /**
     * These bound the value returned by GetNumOfResultsPerRequest. At least 2 and at most 250
     * results are requested per call.
     */
    public static final int kMinResultsPerCall = 2;
    public static final int kMaxResultsPerCall = 250;

    //tags for xml format
    public static final String kRootElemName = "Root";
    /**
     * These element names are written to and read from the survey XML. Renaming one changes the
     * file format.
     */
    public static final String kSurveyElemName = "Survey";
    public static final String kSurveyChapterElemName = "SC";
    public static final String kSurveyChapterElemNames = "SCs";
    public static final String kSurveyQuestionElemName = "SQ";
    public static final String kSurveyQuestionElemNames = "SQs";
    public static final String kSurveyAnswerElemName = "SAN";
    public static final String kSurveyAnswerElemNames = "SANs";
    public static final String kSurveyTopicElemName = "STo";
    public static final String kSurveyTopicElemNames = "STos";
    public static final String kSurveyScoreElemName = "SSCO";
    public static final String kSurveyScoreElemNames = "SSCOs";
    public static final String kSurveyMetaBucketElemName = "SMB";
    public static final String kSurveyMetaBucketGroupElemName = "SMBG";
    public static final String kSurveyBucketNameElemName = "SBN";
    public static final String kSurveyBucketNameElemNames = "SBNs";
    public static final String kSurveyAttachmentElemName = "SAT";
    public static final String kSurveyAttachmentElemNames = "SATs";
    public static final String kQuestionAttachmentElemName = "QA";
    public static final String kQuestionAttachmentElemNames = "QAs";
    public static final String kChildSurveyElemName = "CS";
    public static final String kChildSurveyElemNames = "CSs";
    public static final String kScorePartElemName = "SP";
    public static final String kScorePartElemNames = "SPs";
    public static final String kSurveyScaleElemName = "SSC";
    public static final String kSurveyScaleElemNames = "SSCs";
    public static final String kSurveyLanguageElemName = "SL";
    public static final String kSurveyLanguageElemNames = "SLs";
    public static final String kSurveyTextElemName = "STe";
    public static final String kSurveyTextElemNames = "STes";
    public static final String kReportGroupElemName = "RG";
    public static final String kReportGroupElemNames = "RGs";


    /**
     * sTypes and sNames are parallel arrays of 72 entries each, and entry i in one describes entry
     * i in the other. Examples are Mode with Byte and SurveyFlags4 with Long. Add, remove or
     * reorder fields in both arrays together, or every later field pairs with the wrong type.
     */
    private static Class[] sTypes = {Guid.class, String.class, String.class, String.class, Boolean.class, String.class, Date.class, Date.class, Date.class,
                                     Boolean.class, Boolean.class, Integer.class, Boolean.class, Integer.class, byte[].class, String.class, String.class, Boolean.class,
                                     String.class, Boolean.class, Boolean.class, Integer.class, Integer.class, String.class, byte[].class, Integer.class, Integer.class,
                                     Integer.class, String.class, Integer.class, Integer.class, String.class, String.class, String.class, Integer.class, Integer.class,
                                     Integer.class, Integer.class, Byte.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class,
                                     Integer.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class,
                                     String.class, String.class, String.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class, String.class,
                                     String.class, Integer.class, Integer.class, String.class, Long.class, String.class, Integer.class, Date.class};

    //names of the fields
    private static String[] sNames = {"SurveyID", "OrgId", "SurveyName", "Description", "Sealed", "Creator", "TimeCreated", "TimeModified", "TimeSealed", "Randomed",
                                      "HalfRandomed", "NextQuestionID", "ReadOnly", "Deleted", "ULAssembly", "ULClassName", "ULSource", "RestrictSPSS", "ExtraText1",
                                      "ExtraBool1", "ExtraBool2", "ExtraInt1", "ExtraInt2", "STGVersion", "ULAssemblyData", "NumOfQuestionsInPage", "Version", "NextChapterID",
                                      "DefaultChapterDesc", "Flags", "NextAnswerID", "ClientData", "DefaultFont", "Comment", "ExternalSystem", "NextScoreID", "LocationStoreID",
                                      "NextScaleID", "Mode", "DefTextPanelHeight", "DefAnswerPanelHeight", "SurveyFlags2", "NumOfQuestionsPDA", "NumOfQuestionsPC", "NumOfQuestionsSmartPhone", "NextLangID",
                                      "QuestionCounterResetText", "QuestionNumericResetText", "QuestionStopperResetText", "QuestionFormSurveyCanceled", 
                                      "QuestionFormSurveyFiltered", "QuestionFormCanotExit", "QuestionFormSureToCancelNoSave", "QuestionFormSureToCancel", "QuestionFormSaved",
                                      "PromptOnSubmitText", "PromptOnCancelText", "PromptOnFilterText", "StartWithLangID", "ReportFlags", "SurveyFlags3", "ClientTypes",
                                       "MDDScript", "MDDScriptOps","MDDScriptRouting", "FlagIfDuredLessThan", "FlagIfDuredMoreThan", "PropertiesAsString", "SurveyFlags4",
                                       "InternalProps", "SurveyLogicVersion", "AutoCloseDate"};

    private boolean mDesignMode = false;

    public boolean getDesignMode() {
        return mDesignMode;
    }

    public void setDesignMode(boolean value) {
        mDesignMode = value;
        if (mSurveyTexts != null) {
			// The text cache is turned off while designing and on otherwise. This applies only
			// when the texts already exist, and texts created later are not touched here.
			mSurveyTexts.setUseCache(!mDesignMode);
		}
    }

    public int GetNumOfResultsPerRequest() {

        int qCount;
        // A null question list counts as one question, and the check below lifts zero to one too.
        // The divisor is never zero, so an empty survey gets 7000/1, capped to 250.
        qCount = this.getQuestions() != null ? this.getQuestions().size() : 1;
        if (qCount <= 1) {
            qCount = 1;
        }

        // Returns kQuestionsPerResultsCall divided by the question count, clamped to
        // [kMinResultsPerCall, kMaxResultsPerCall]. For 100 questions that is 7000/100 = 70. For
        // 10 questions it is 700, capped to 250. For 5000 questions it is 1, raised to 2.
        return Math.min(Math.max(kQuestionsPerResultsCall / qCount, kMinResultsPerCall), kMaxResultsPerCall);
    }




    /**
     * This constructor leaves mRootChapter null. The public constructor chains here and then
     * creates the root chapter.
     */
    private Survey(boolean inDummy) {
    }

    //constructor
    public Survey() {
        this(false);
        // The root chapter gets this survey as its owner, so it must be built after the survey
        // object exists.
        mRootChapter = new Chapter(this);


    }

    public Iterator<QuestionInfo> GetAllQuestions() {
        return getRootChapter().GetAllQuestions(-1);
    }



    public boolean getHasQuotas() {
        // A survey has quotas when it has at least one bucket name. Calling this goes through
        // getBucketNames.
        return getBucketNames().size() > 0;
    }




    //get an info about a certain survey file
    public static boolean GetSurveyInfo(File inSurveyFile, RefObject<SurveyHeaderInfo> ioHeaderInfo) throws Exception {
        boolean retVal = false;
        // Defaults are written before any reading, so the caller gets a complete header even when
        // the file lacks some or all of the fields.
        ioHeaderInfo.argvalue.Version = "0";
        ioHeaderInfo.argvalue.Name = "";
        ioHeaderInfo.argvalue.Flags = 0;
        ioHeaderInfo.argvalue.SurveyFlags2 = 0;
        ioHeaderInfo.argvalue.SurveyFlags3 = 0;
        ioHeaderInfo.argvalue.LocationStoreID = -1;
        XmlReader reader = new XmlReader(inSurveyFile);

        // Exactly these six element names are sought. The loop below stops after six matches, so
        // adding a name here also means changing the count in the while test.
        HashSet<String> namesToSeek = new HashSet<String>(6);
        namesToSeek.add(Fields.Version.name());
        namesToSeek.add(Fields.SurveyName.name());
        namesToSeek.add(Fields.Flags.name());
        namesToSeek.add(Fields.SurveyFlags2.name());
        namesToSeek.add(Fields.SurveyFlags3.name());
        namesToSeek.add(Fields.LocationStoreID.name());

        int foundFields = 0;
        // Every matched element counts toward the six, so a name found twice counts twice. The
        // loop ends only when six matches are counted or the file runs out first.
        do {
            String res;
            // Skips ahead to the next element whose name is in the set and returns that name, or
            // null at end of file.
            res = reader.ReadToFollowing(namesToSeek);
            if (res == null) {
                // The file ended before six matches. The method returns false, but any values
                // already read stay in ioHeaderInfo, and the rest keep the defaults set above.
                return retVal;
            }

            foundFields++;
            if (res.equals(Fields.Version.name())) {
                ioHeaderInfo.argvalue.Version = reader.nextText();
            }
            else if (res.equals(Fields.SurveyName.name())) {
                ioHeaderInfo.argvalue.Name = reader.nextText();
            }
            else if (res.equals(Fields.Flags.name())) {
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
                // this method does not catch it. Flags, SurveyFlags2, SurveyFlags3 and
                // LocationStoreID must therefore hold plain integers.
                ioHeaderInfo.argvalue.Flags = Integer.parseInt(reader.nextText());
            }
            else if (res.equals(Fields.SurveyFlags2.name())) {
                ioHeaderInfo.argvalue.SurveyFlags2 = Integer.parseInt(reader.nextText());
            }
            else if (res.equals(Fields.SurveyFlags3.name())) {
                ioHeaderInfo.argvalue.SurveyFlags3 = Integer.parseInt(reader.nextText());
            }
            else if (res.equals(Fields.LocationStoreID.name())) {
                ioHeaderInfo.argvalue.LocationStoreID = Integer.parseInt(reader.nextText());
            }

        }
        while (foundFields != 6);

        retVal = true;
        return retVal;
    }

    public ePanelHeight getINTERNALDefaultQuestionPanelHeightMode() {
        ePanelHeight retVal = ePanelHeight.Auto;
        // Handle simple cases
        if (getINTERNALDefaultUseCustomQPanelHeight() && getDefTextPanelHeight() >= 0) {
            retVal = ePanelHeight.Custom;
        } else if (getDefTextPanelHeight() < 0 && getDefTextPanelHeight() > ePanelHeight.Last.getValue()) {
            retVal = ePanelHeight.forValue(getDefTextPanelHeight());
            // Inherit is treated as Auto
            if (retVal == ePanelHeight.Inherit) {
				retVal = ePanelHeight.Auto;
			}
        }
        return retVal;
    }

    public void setINTERNALDefaultQuestionPanelHeightMode(ePanelHeight value) {
        setINTERNALDefaultUseCustomQPanelHeight(value == ePanelHeight.Custom);
        if (getINTERNALDefaultUseCustomQPanelHeight()) {
            // Custom stores a height of 0. That satisfies the ">= 0" test in the getter, so the
            // mode reads back as Custom.
            setDefTextPanelHeight(0);
        } else {
            // Any other mode clears the custom flag and stores the mode's own value as the height.
            // The getter maps it back only if that value lies in its negative code range.
            setDefTextPanelHeight(value.getValue());
        }
    }

    public ePanelHeight getINTERNALDefaultAnswerPanelHeightMode() {
        // Unlike the question panel, the default here is Inherit. A mapped Inherit code becomes
        // Auto, so Inherit is returned only when neither branch matches.
        ePanelHeight retVal = ePanelHeight.Inherit;
        // Handle simple cases
        if (getINTERNALDefaultUseCustomAPanelHeight() && getDefAnswerPanelHeight() >= 0) {
            retVal = ePanelHeight.Custom;
        } else if (getDefAnswerPanelHeight() < 0 && getDefAnswerPanelHeight() > ePanelHeight.Last.getValue()) {
            retVal = ePanelHeight.forValue(getDefAnswerPanelHeight());
            // Inherit is treated as Auto
            if (retVal == ePanelHeight.Inherit) {
				retVal = ePanelHeight.Auto;
			}
        }
        return retVal;
    }

    public void setINTERNALDefaultAnswerPanelHeightMode(ePanelHeight value) {
        setINTERNALDefaultUseCustomAPanelHeight(value == ePanelHeight.Custom);
        if (getINTERNALDefaultUseCustomAPanelHeight()) {
            // Same scheme as the question panel. Custom stores 0 so the getter reads Custom, and
            // other modes store their enum value.
            setDefAnswerPanelHeight(0);
        } else {
            setDefAnswerPanelHeight(value.getValue());
        }
    }

    public void FixScores() {
        try {
            // Each score fixes itself in turn, in the order the collection returns them.
            Iterator<Score> scoreIter = getScores().iterator();

            while (scoreIter.hasNext()) {
                Score s = scoreIter.next();
                s.FixScores();
            }
        } catch (Exception e) {
        }
    }

    /**
     * There is one overload per flag enum, so each mask is tested against the int field that holds
     * that enum's bits.
     */
    public static boolean IsFlagSet(int inFlags, eSurveyFlags inFlagsToFind) {
        return Utils.IsFlagSet(inFlags, inFlagsToFind.getValue());
    }

    public static boolean IsFlagSet(int inFlags, eSurveyFlags2 inFlagsToFind) {
        return Utils.IsFlagSet(inFlags, inFlagsToFind.getValue());
    }

    protected Guid mID = Guid.Empty;
    public Guid getID() {
        return mID;
    }

    /**
     * Pushes the new ID into every child collection before storing it. Collections still null are
     * skipped, so the ID must reach them some other way when they are created.
     */
    public void setID(Guid value) {
        if (mQuestions != null) {
            // Loop on all question and update Survey ID
            Iterator<Question> questIter = getQuestions().iterator();
            while (questIter.hasNext()) {
                Question q = questIter.next();
                q.setSurveyID(value);
            }
        }
        if (mBucketNames != null) {
            // Loop on all BucketName and update Survey ID
            Iterator<BucketName> bucketNameIter = getBucketNames().iterator();
            while (bucketNameIter.hasNext()) {
                BucketName bn = bucketNameIter.next();
                bn.setSurveyID(value);
            }
        }

        if (mAttachments != null) {
            // Loop on all Attachments and update Survey ID
            Iterator<Attachment> attIter = getAttachments().iterator();
            while (attIter.hasNext()) {
                Attachment ah = attIter.next();
                ah.setSurveyID(value);
            }
        }

        if (mRootChapter != null) {
            mRootChapter.setSurveyID(value);
        }

        if (mScores != null) {
            // Loop on all Scores and update Survey ID
            Iterator<Score> scoreIter = getScores().iterator();
            while (scoreIter.hasNext()) {
                Score sc = scoreIter.next();
                sc.setSurveyID(value);
            }
        }

        if (mChildSurveys != null) {
            // Loop on all Child Survey elements and update Survey ID
            Iterator<ChildSurvey> csIter = getChildSurveys().iterator();
            while (csIter.hasNext()) {
                ChildSurvey child = csIter.next();
                child.setSurveyID(value);
            }
        }

        if (mSurveyScales != null) {
            // Loop on all SurveyScales and update Survey ID
            Iterator<SurveyScale> scaleIter = getSurveyScales().iterator();
            while (scaleIter.hasNext()) {
                SurveyScale scale = scaleIter.next();
                scale.setSurveyID(value);
            }
        }

        if (mSurveyLanguages != null) {
            // Loop on all SurveyLanguages and update Survey ID
            Iterator<SurveyLanguage> langIter = getSurveyLanguages().iterator();
            while (langIter.hasNext()) {
                SurveyLanguage lang = langIter.next();
                lang.setSurveyID(value);
            }
        }

        if (mSurveyTexts != null) {
            // Loop on all SurveyTexts and update Survey ID
            Iterator<SurveyText> stIter = getSurveyTexts().iterator();
            while (stIter.hasNext()) {
                SurveyText sText = stIter.next();
                sText.setSurveyID(value);
            }
        }

        // mID is assigned only after all children are updated.
        mID = value;
    }

    public Score getRootScore() {
        return getScores().GetRootScore();
    }




    //get flags
    public boolean getShowSoundRec() {
        return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ShowSoundRec.getValue());
    }

    //get flags
    public boolean getShowPicButton() {
        return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ShowPicButton.getValue());
    }

    //get flags
    public boolean getTakeMultiplePics() {
        return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.TakeMultiplePics.getValue());
    }

    //get flags
    public boolean getHideButtons() {
        return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.HideButtons.getValue());
    }

    //get flags
    public boolean getFullScreen() {
        return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.FullScreen.getValue());
    }

    //get flags
    public boolean getShowResetButton() {
        return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ShowResetButton.getValue());
    }

    //get flags
    public boolean getDoNotRequirePassForReset() {
        return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotRequirePassForReset.getValue());
    }

    public boolean getHideSurveyTopBanner() {
        return mInternalProps.GetBoolean(SurveyInternalProps.eColumns.HideSurveyTopBanner, false);
    }

    public boolean getShowHeaderPanel() {
        return Utils.IsFlagSet(this.mFlags, eSurveyFlags.ShowHeaderPanel.getValue());
    }

    public void setShowHeaderPanel(boolean value) {
        // Utils.UpdateFlags sets or clears the bit through a reference. The result must be copied
        // back into mFlags, or the change is lost.
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(this.mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowHeaderPanel.getValue(), value);
        this.mFlags = tempRef_mFlags.argvalue;
    }

    private Questions mQuestions;
    private BucketNames mBucketNames;
    private Attachments mAttachments;
    private Chapter mRootChapter;
    private Scores mScores;
    private ChildSurveys mChildSurveys;
    private SurveyScales mSurveyScales;
    private SurveyLanguages mSurveyLanguages;
    private SurveyTexts mSurveyTexts;
    private MetaBucket mRootMetaBucket;

   
    private boolean mQuestionsLoaded = false;
    private boolean mBucketNamesLoaded = false;
    private boolean mAttachmentsLoaded = false;
    private boolean mScoresLoaded = false;
    private boolean mChildSurveysLoaded = false;
    private boolean mSurveyScalesLoaded = false;
    private boolean mSurveyLanguagesLoaded = false;
    private boolean mSurveyTextsLoaded = false;




    private SurveyLanguage mCurrLang = null;


    int mFlagIfDuredLessThan;
    int mFlagIfDuredMoreThan;

    public int getFlagIfDuredLessThan() {
        return mFlagIfDuredLessThan;
    }

    public int getFlagIfDuredMoreThan() {
        return mFlagIfDuredMoreThan;
    }

    public String getSurveyInternalPropsAsString() {
        return mInternalProps.toString();
    }

    /**
     * This replaces the whole properties object. A reference taken earlier from getInternalProps
     * keeps pointing at the old object.
     */
    public void setSurveyInternalPropsAsString(String inValue) {
        mInternalProps = new SurveyInternalProps(inValue);
    }


    private SurveyInternalProps mInternalProps = new SurveyInternalProps("");

    public SurveyInternalProps getInternalProps() {
        return mInternalProps;
    }

    // Constants
    public static final String kStrNoDescription = "[no description]";
    public static final String kNewSurveyName = "New Survey";

    private static final String kVersionNameAttrib = "VersionName";
    private static final String kVersionNumberAttrib = "VersionNumber";

    /**
     * This is the budget split across questions in GetNumOfResultsPerRequest. More questions per
     * survey means fewer results per call.
     */
    protected static final int kQuestionsPerResultsCall = 7000;

    // End Constants
    public String mOrganizationID = Guid.Empty.toString();

    public String mName = kNewSurveyName;

    protected boolean mSealed = false;

    public String mDescription = kStrNoDescription;
    public String mCreatorName = "";
    protected boolean mRandomed = true;
    protected boolean mHalfRandomed = false;
    private Date mTimeCreated = new Date();
    private Date mTimeModified = new Date();
    private Date mTimeSealed = new Date();
    protected int mNextQuestionID = 1;
    protected int mNextScoreID = 1;
    protected boolean mReadOnly = false;
    private int mExternalSystem = -1;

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
    protected int mNumOfQuestionsInPage = -1;
    protected int mVersion = -1;
    protected int mNextChapterID = 1;
    protected String mDefaultChapterDesc = "";
    /**
     * A new survey starts with AcceptMultimedia, DoNotAllowSurveyorSave and
     * DontAllowEarlyCompletion set.
     */
    protected int mFlags = eSurveyFlags.AcceptMultimedia.getValue() | eSurveyFlags.DoNotAllowSurveyorSave.getValue() | eSurveyFlags.DontAllowEarlyCompletion.getValue();
    protected int mNextAnswerID = 1;
    protected String mClientData = "";
    private String mDefaultFont = "";
    private String mComment = "";
    protected int mLocationStoreID = -1;
    protected int mNextScaleID = 1;
    protected eSurveyMode mMode = eSurveyMode.Draft;

    protected int mDefTextPanelHeight = -1;

    protected int mDefAnswerPanelHeight = -1;




    /**
     * A new survey starts with only LiveQuotas set in the second flag set.
     */
    protected int mSurveyFlags2 = eSurveyFlags2.LiveQuotas.getValue();


    protected int mNumOfQuestionsPDA = -1;
    protected int mNumOfQuestionsPC = -1;
    protected int mNumOfQuestionsSmartPhone = -1;
    protected int mNextLangID = 0;

    protected String mQuestionCounterResetText = "";
    protected String mQuestionNumericResetText = "";
    protected String mQuestionStopperResetText = "";
    protected String mQuestionFormSurveyCanceled = "";
    protected String mQuestionFormSurveyFiltered = "";
    protected String mQuestionFormCannotExit = "";
    protected String mQuestionFormSureToCancelNoSave = "";
    protected String mQuestionFormSureToCancel = "";
    protected String mQuestionFormSaved = "";
    protected String mPromptOnSubmitText = "";
    protected String mPromptOnCancelText = "";
    protected String mPromptOnFilterText = "";
    protected String mQuestionFormAddChildSurvey = "";
    protected String mQuestionFormEditChildSurvey = "";
    protected String mQuestionFormFastSwitch = "";
    protected String mQuestionFormAddNew = "";

    protected int mStartWithLangID = -1;

    protected int mReportFlags = 0;
   
    protected int mSurveyFlags3 = 0;

    protected long mSurveyFlags4 = 0L;

    private int mCurrentLanguageID = -1;

    protected eClientTypes mClientTypes = eClientTypes.None;


    protected String mMDDScript = "";
    protected String mMDDScriptOps = "";
    protected String mMDDScriptRouting = "";
    protected Properties mProperties = new Properties();

    
    

    private int mSurveyLogicVersion = 0;


 

    private Date mAutoCloseDate = new Date();


    public boolean getAllowUploadOfStoppedInterviews() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.AllowUploadOfStoppedInterviews.getValue());
    }

    public boolean getGDPRLimitGPSAccuracy() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.GDPRLimitGPSAccuracy.getValue());
    }

    public boolean getGDPRLimitAllAccuracy() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.GDPRLimitAllAccuracy.getValue());
    }

    public boolean getUseLastVisitedQuesID() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.UseLastVisitedQuesID.getValue());
    }

    public boolean getUseLastVisitedQuesAsLastVisible() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.UseLastVisitedQuesAsLastVisible.getValue());
    }

    public boolean getCapturedQuotasIgnoredForIncompleteInterviews() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.CapturedQuotasIgnoredForIncompleteInterviews.getValue());
    }

    public boolean getReduceScreenTimeoutFromNetDuration() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.ReduceScreenTimeoutFromNetDuration.getValue());
    }


    public boolean getRunAllStartScripts() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.RunAllStartScripts.getValue());
    }

    public boolean getDoNotRunQCFlagsForCompletedSubjects() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.DoNotRunQCFlagsForCompletedSubjects.getValue());
    }

    public boolean getMultimediaQuestionHideAddFromGallery() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MultimediaQuestionHideAddFromGallery.getValue());
    }

    public boolean getShowNumericSeparators() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.ShowNumericSeparators.getValue());
    }

    public boolean getAllowUploadOfReturnedInterviewsAsFiltered() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.AllowUploadOfReturnedInterviewsAsFiltered.getValue());
    }

    // Default value is -1 if GDPRLimitGPSAccuracy is not active
    public int getGDPRLimitGPSAccuracyValueOrDefault() {
        // The GDPR accuracy value is returned only while GDPRLimitGPSAccuracy is set in
        // mSurveyFlags4.
        return getGDPRLimitGPSAccuracy() ? getGDPRLimitGPSAccuracyValue() : -1;
    }

    public boolean getGDPRSubjectLocationIsPII() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.GDPRSubjectLocationIsPII.getValue());
    }

    public boolean getKioskSyncSurveys() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.KioskSyncSurveys.getValue());
    }

    public boolean getULInvariantLocaleNewMode() {
        return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.ULInvariantLocaleNewMode.getValue());
    }

}

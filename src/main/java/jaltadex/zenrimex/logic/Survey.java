package jaltadex.zenrimex.logic;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import android.graphics.Bitmap;
import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.eQualityControlFlagNew;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DBNull;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.SurveyInternalProps.eColumns;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

//the Survey class represents a questionnare
public class Survey extends SurveyObject {
    /**
     * Lower and upper clamps for GetNumOfResultsPerRequest: a very large survey still asks for at
     * least 2 results per call, and a tiny one asks for no more than 250.
     */
    public static final int kMinResultsPerCall = 2;
    public static final int kMaxResultsPerCall = 250;

    //tags for xml format
    public static final String kRootElemName = "Root";
    /**
     * Short XML tag names for each section and element. LoadFromXmlElement and ToXmlString spell
     * the same strings as literals ("SQs", "SAN", "STes" and so on), so renaming a tag means
     * changing those literals as well, or saved files stop loading.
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
     * Column types by index, parallel to sNames. Entry i is what GetColumnType(i) returns and the
     * type SetColumnData(i) checks for: index 0 is Guid for SurveyID, index 38 is Byte for Mode
     * and index 68 is Long for SurveyFlags4. Both arrays hold 72 entries, so valid indexes run
     * from 0 to 71.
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

    /**
     * While true, the survey's SurveyTexts runs without its cache. The value is copied into an
     * existing SurveyTexts by setDesignMode, and into a new one by InitSurveyTexts or by the
     * loader.
     */
    private boolean mDesignMode = false;

    public boolean getDesignMode() {
        return mDesignMode;
    }

    /**
     * Pushes the new mode into a SurveyTexts that already exists. Texts created later read
     * mDesignMode when they are built, so calling this before or after loading gives the same
     * result.
     */
    public void setDesignMode(boolean value) {
        mDesignMode = value;
        if (mSurveyTexts != null) {
			mSurveyTexts.setUseCache(!mDesignMode);
		}
    }

    /**
     * Divides the fixed budget kQuestionsPerResultsCall (7000) by the question count and clamps
     * the result to [2, 250]. Example: 100 questions give 7000/100 = 70; 10 questions give 700,
     * which is clamped to 250; 5000 questions give 1, which is raised to 2.
     */
    public int GetNumOfResultsPerRequest() {

        int qCount;
        // A null collection or an empty one counts as one question. This avoids dividing by zero
        // and yields the maximum of 250. getQuestions may call Load first.
        qCount = this.getQuestions() != null ? this.getQuestions().size() : 1;
        if (qCount <= 1) {
            qCount = 1;
        }

        return Math.min(Math.max(kQuestionsPerResultsCall / qCount, kMinResultsPerCall), kMaxResultsPerCall);
    }




    /**
     * Does no setup of its own. The public constructor chains here and then creates the root
     * chapter.
     */
    private Survey(boolean inDummy) {
    }

    //constructor
    public Survey() {
        // A new survey gets an empty root Chapter bound to this survey. The other collections stay
        // null until an Init method, DoInitAll or LoadFromXml creates them.
        this(false);
        mRootChapter = new Chapter(this);


    }

    /**
     * Walks the questions through the root chapter tree rather than through the flat Questions
     * collection.
     */
    public Iterator<QuestionInfo> GetAllQuestions() {
        return getRootChapter().GetAllQuestions(-1);
    }



    /**
     * Quotas count as present when at least one bucket name exists. getBucketNames calls Load
     * first if bucket names were never marked loaded.
     */
    public boolean getHasQuotas() {
        return getBucketNames().size() > 0;
    }




    //get an info about a certain survey file
    public static boolean GetSurveyInfo(File inSurveyFile, RefObject<SurveyHeaderInfo> ioHeaderInfo) throws Exception {
        // Scans a survey file for six header elements without loading the survey. Each time the
        // reader lands on one of the sought names, that element's text is copied into the header
        // object. The method returns true after six matches and false if the file ends first;
        // fields not found keep the defaults set below.
        boolean retVal = false;
        // Values reported for elements that are missing: version "0", an empty name, zero for the
        // three flag words and -1 for LocationStoreID.
        ioHeaderInfo.argvalue.Version = "0";
        ioHeaderInfo.argvalue.Name = "";
        ioHeaderInfo.argvalue.Flags = 0;
        ioHeaderInfo.argvalue.SurveyFlags2 = 0;
        ioHeaderInfo.argvalue.SurveyFlags3 = 0;
        ioHeaderInfo.argvalue.LocationStoreID = -1;
        XmlReader reader = new XmlReader(inSurveyFile);

        // The element names come from the Fields enum constants, so renaming a constant changes
        // which XML element is matched.
        HashSet<String> namesToSeek = new HashSet<String>(6);
        namesToSeek.add(Fields.Version.name());
        namesToSeek.add(Fields.SurveyName.name());
        namesToSeek.add(Fields.Flags.name());
        namesToSeek.add(Fields.SurveyFlags2.name());
        namesToSeek.add(Fields.SurveyFlags3.name());
        namesToSeek.add(Fields.LocationStoreID.name());

        int foundFields = 0;
        do {
            String res;
            // The returned name is compared with each sought field. A null result means the file
            // ended, and the scan stops with false.
            res = reader.ReadToFollowing(namesToSeek);
            if (res == null) {
                return retVal;
            }

            // Counts matches, not distinct names. If one name appeared twice, the loop could stop
            // after six hits while another field is still at its default.
            foundFields++;
            if (res.equals(Fields.Version.name())) {
                ioHeaderInfo.argvalue.Version = reader.nextText();
            }
            else if (res.equals(Fields.SurveyName.name())) {
                ioHeaderInfo.argvalue.Name = reader.nextText();
            }
            else if (res.equals(Fields.Flags.name())) {
                // Integer.parseInt throws NumberFormatException on non-numeric text. That
                // exception reaches the caller; the method does not return false in that case.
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

    /**
     * Decodes the question panel mode from the custom flag and mDefTextPanelHeight. With the flag
     * set, a non-negative height means Custom. Otherwise, a negative height strictly above
     * ePanelHeight.Last's value is an encoded enum value, read back with forValue, and Inherit is
     * reported as Auto. Any other combination, such as a non-negative height without the flag,
     * gives Auto.
     */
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

    /**
     * Encodes a mode back into the same two fields. Custom sets the flag and resets the height to
     * 0, so the getter then sees the flag with a non-negative height. Any other mode clears the
     * flag and stores the enum's value as the height, which the getter decodes again.
     */
    public void setINTERNALDefaultQuestionPanelHeightMode(ePanelHeight value) {
        setINTERNALDefaultUseCustomQPanelHeight(value == ePanelHeight.Custom);
        if (getINTERNALDefaultUseCustomQPanelHeight()) {
            setDefTextPanelHeight(0);
        } else {
            setDefTextPanelHeight(value.getValue());
        }
    }

    /**
     * Decodes the same way as the question panel, using the custom answer flag and
     * mDefAnswerPanelHeight. The difference is the fallback: Inherit instead of Auto. An Inherit
     * decoded from the height is still reported as Auto.
     */
    public ePanelHeight getINTERNALDefaultAnswerPanelHeightMode() {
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

    /**
     * Mirrors setINTERNALDefaultQuestionPanelHeightMode for the answer panel flag and height.
     */
    public void setINTERNALDefaultAnswerPanelHeightMode(ePanelHeight value) {
        setINTERNALDefaultUseCustomAPanelHeight(value == ePanelHeight.Custom);
        if (getINTERNALDefaultUseCustomAPanelHeight()) {
            setDefAnswerPanelHeight(0);
        } else {
            setDefAnswerPanelHeight(value.getValue());
        }
    }

    /**
     * Calls FixScores on each score. Any exception, including one raised while getScores loads, is
     * swallowed, and the scores after the failing one are not processed.
     */
    public void FixScores() {
        try {
            Iterator<Score> scoreIter = getScores().iterator();

            while (scoreIter.hasNext()) {
                Score s = scoreIter.next();
                s.FixScores();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static bit tests on a raw flags integer. Callers can check a value such as one read into
     * SurveyHeaderInfo without a Survey instance.
     */
    public static boolean IsFlagSet(int inFlags, eSurveyFlags inFlagsToFind) {
        return Utils.IsFlagSet(inFlags, inFlagsToFind.getValue());
    }

    public static boolean IsFlagSet(int inFlags, eSurveyFlags2 inFlagsToFind) {
        return Utils.IsFlagSet(inFlags, inFlagsToFind.getValue());
    }

    /**
     * Survey GUID. It starts as Guid.Empty and is replaced by setID, by SetColumnData index 0 or
     * by the SurveyID element.
     */
    protected Guid mID = Guid.Empty;
    public Guid getID() {
        return mID;
    }

    /**
     * Copies the new ID into the members of each child collection that already exists (questions,
     * bucket names, attachments, root chapter, scores, child surveys, scales, languages, texts),
     * then stores it. Null collection fields are skipped, so collections created afterwards do not
     * get the ID from here.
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

        mID = value;
    }

    /**
     * Calls Load through getScores if scores were never marked loaded.
     */
    public Score getRootScore() {
        return getScores().GetRootScore();
    }




    //get flags
    public boolean getShowSoundRec() {
        // Getters like this one test a single bit of mSurveyFlags2 through Utils.IsFlagSet. That
        // word is persisted as column 41 and as the SurveyFlags2 element.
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

    /**
     * Kept as a key in the internal properties string rather than as a flag bit. A missing key
     * reads as false.
     */
    public boolean getHideSurveyTopBanner() {
        return mInternalProps.GetBoolean(SurveyInternalProps.eColumns.HideSurveyTopBanner, false);
    }

    public boolean getShowHeaderPanel() {
        return Utils.IsFlagSet(this.mFlags, eSurveyFlags.ShowHeaderPanel.getValue());
    }

    /**
     * Utils.UpdateFlags takes the flags by reference, so the int is boxed into a RefObject,
     * updated there and copied back. Skipping the copy-back would lose the change. The flag
     * setters below repeat this three-step pattern.
     */
    public void setShowHeaderPanel(boolean value) {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(this.mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowHeaderPanel.getValue(), value);
        this.mFlags = tempRef_mFlags.argvalue;
    }

    /**
     * Child collections. Each starts null and is created by its Init method, by LoadFromXmlElement
     * or by DoInitAll before saving. mRootChapter is created by the public constructor and
     * replaced when chapters are loaded.
     */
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

   
    /**
     * Markers read by the lazy getters: while a marker is false, the getter calls Load before
     * returning the field. Questions, scales and scores are marked only after the loader has
     * attached their answers, topics or parts.
     */
    private boolean mQuestionsLoaded = false;
    private boolean mBucketNamesLoaded = false;
    private boolean mAttachmentsLoaded = false;
    private boolean mScoresLoaded = false;
    private boolean mChildSurveysLoaded = false;
    private boolean mSurveyScalesLoaded = false;
    private boolean mSurveyLanguagesLoaded = false;
    private boolean mSurveyTextsLoaded = false;




    /**
     * Cached SurveyLanguage for mCurrentLanguageID. getCurrentLanguage fills it lazily, and
     * setCurrentLanguageID clears it when the ID changes.
     */
    private SurveyLanguage mCurrLang = null;


    /**
     * Columns 65 and 66. They have no Fields constant, so only SetColumnData sets them; the
     * element-based setter never does.
     */
    int mFlagIfDuredLessThan;
    int mFlagIfDuredMoreThan;

    public int getFlagIfDuredLessThan() {
        return mFlagIfDuredLessThan;
    }

    public int getFlagIfDuredMoreThan() {
        return mFlagIfDuredMoreThan;
    }

    /**
     * Serialises the internal properties for column 69 and the InternalProps element.
     */
    public String getSurveyInternalPropsAsString() {
        return mInternalProps.toString();
    }

    /**
     * Replaces the whole property set with one parsed from the string, so keys that are not in the
     * string are gone afterwards.
     */
    public void setSurveyInternalPropsAsString(String inValue) {
        mInternalProps = new SurveyInternalProps(inValue);
    }


	/**
	 * Keyed store behind many getters below: QC thresholds, ExtendScreen options, reviewer
	 * switches and SurveyFlags5. It starts empty, so each getter returns its own default until a
	 * value is loaded.
	 */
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
     * Budget that GetNumOfResultsPerRequest divides among the questions.
     */
    protected static final int kQuestionsPerResultsCall = 7000;

    // End Constants
	public String mOrganizationID = Guid.Empty.toString();

    /**
     * Defaults for a brand-new survey. Loading overwrites them column by column or element by
     * element.
     */
    public String mName = kNewSurveyName;

    protected boolean mSealed = false;

    public String mDescription = kStrNoDescription;
    public String mCreatorName = "";
    protected boolean mRandomed = true;
    protected boolean mHalfRandomed = false;
    /**
     * The three timestamps default to the moment the object is built.
     */
    private Date mTimeCreated = new Date();
    private Date mTimeModified = new Date();
    private Date mTimeSealed = new Date();
	/**
	 * ID counters. GetNextQuesID, GetNextScoreID and their siblings hand out the current value and
	 * then advance it.
	 */
	protected int mNextQuestionID = 1;
	protected int mNextScoreID = 1;
    protected boolean mReadOnly = false;
	private int mExternalSystem = -1;

    public int mDeleted = 0;
    /**
     * Assembly buffers start as a single zero byte rather than an empty array.
     */
    protected byte[] mULAssembly = new byte[1];
    protected String mULClassName = "";
    protected String mULSource = "";
    protected boolean mRestrictSPSS = false;
    protected String mExtraText1 = "";
    protected boolean mExtraBool1 = false;
    protected boolean mExtraBool2 = false;
    protected int mExtraInt1 = -1;
	/**
	 * 00 is an octal literal and equals 0.
	 */
	protected int mExtraInt2 = 00;
    protected String mSTGVersion = "[not defined yet]";
    protected byte[] mULAssemblyData = new byte[1];
    protected int mNumOfQuestionsInPage = -1;
    protected int mVersion = -1;
    protected int mNextChapterID = 1;
    protected String mDefaultChapterDesc = "";
	/**
	 * A new survey starts with these three eSurveyFlags bits set in the header flag word.
	 */
	protected int mFlags = eSurveyFlags.AcceptMultimedia.getValue()
			| eSurveyFlags.DoNotAllowSurveyorSave.getValue()
			| eSurveyFlags.DontAllowEarlyCompletion.getValue(); // Flag over int32
    protected int mNextAnswerID = 1;
    protected String mClientData = "";
    private String mDefaultFont = "";
    private String mComment = "";
	protected int mLocationStoreID = -1;
	protected int mNextScaleID = 1;
    protected eSurveyMode mMode = eSurveyMode.Draft;

    /**
     * -1 is the starting height for both panels. The panel-mode getters read negative heights as
     * encoded modes rather than sizes.
     */
    protected int mDefTextPanelHeight = -1;

    protected int mDefAnswerPanelHeight = -1;




	/**
	 * A new survey starts with only the LiveQuotas bit set in the second flag word.
	 */
	protected int mSurveyFlags2 = eSurveyFlags2.LiveQuotas.getValue(); // Flag over int32


    protected int mNumOfQuestionsPDA = -1;
    protected int mNumOfQuestionsPC = -1;
    protected int mNumOfQuestionsSmartPhone = -1;
	/**
	 * Language IDs start at 0, unlike the other counters, which start at 1.
	 */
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

	/**
	 * The fourth flag word is 64 bits wide and is stored as a Long in column 68.
	 */
	protected long mSurveyFlags4 = 0; // Flag over int64

	/**
	 * -1 means no language is selected. Most GetTranslatedText overloads then return the original
	 * text, and getIsRTL uses the survey-wide RTL bit.
	 */
	private int mCurrentLanguageID = -1;

    /**
     * Persisted by ordinal in column 61.
     */
    protected eClientTypes mClientTypes = eClientTypes.None;


    protected String mMDDScript = "";
    protected String mMDDScriptOps = "";
    protected String mMDDScriptRouting = "";
    /**
     * Free-form properties, persisted as a string in column 67. The run button colours are also
     * read from here.
     */
    protected Properties mProperties = new Properties();

    
    

    private int mSurveyLogicVersion = 0;


 

	/**
	 * Defaults to construction time until column 71 or the AutoCloseDate element sets it.
	 */
	private Date mAutoCloseDate = new Date();


    public boolean getAllowUploadOfStoppedInterviews() {
        // Getters like this one test one bit of the 64-bit mSurveyFlags4.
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
        // When the limit is on, the value comes from the internal properties, which default to 3
        // if the key is absent.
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


	///{ $region Properties

    public boolean getAllowDurationForEmptyQuestions(){
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.AllowDurationForEmptyQuestions.getValue());
    }
    public boolean getFlagIfNoGPS()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.FlagIfNoGPS.getValue());
    }
    public boolean getFlagIfFakeGPS()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.FlagIfFakeGPS.getValue());
    }
    public boolean getHideInterviewStatistics()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.HideInterviewStatistics.getValue());
    }
    public boolean getRunButtonColorEnabled()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.RunButtonColorEnabled.getValue());
    }
    public boolean getExpressionsInTheirOwnPage()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.ExpressionsInTheirOwnPage.getValue());
    }
    public boolean getDoNotStartInterviewIfQuotasAreFull()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.DoNotStartInterviewIfQuotasAreFull.getValue());
    }

    /**
     * The one-argument GetInt returns null for a missing key, and that null is mapped to 0 here.
     * The two-argument overloads used elsewhere take the default directly.
     */
    public int getFlagIfFreeTextCharLessThan()
    {
        Integer val = mInternalProps.GetInt(eColumns.FlagIfOpenEndedTextLenLessThan);
        return (val != null) ? val : 0;
    }
    
    public boolean getFlagClockChanged()
    {
		return mInternalProps.GetBoolean(eColumns.FlagClockChanged, false);
    }

    public boolean getFlagQuestionTakingTooLong()
    {
		return mInternalProps.GetBoolean(eColumns.FlagQuestionTakingTooLong, false);
    }

    public int getFlagQuestionTakingTooLongLength()
    {
		// Falls back to 300 when the property is absent.
		return mInternalProps.GetInt(eColumns.FlagQuestionTakingTooLongLength, 300);
    }

    public int getGDPRLimitGPSAccuracyValue()
    {
		return mInternalProps.GetInt(eColumns.GDPRLimitGPSAccuracyValue, 3);
    }
    
    public int getFlagByPartialRacingCount()
    {
    	return mInternalProps.GetInt(eColumns.FlagByPartialRacingCount, 30);
    }

    public eFlagByPartialRacingType getFlagByPartialRacingType(){
    	// Stored as an int and mapped through eFlagByPartialRacingType.forValue, with 0 used as
    	// the code when the key is missing.
    	return eFlagByPartialRacingType.forValue(mInternalProps.GetInt(eColumns.FlagByPartialRacingType, 0));
    }

    public int getFlagByPartialRacingSeconds()
    {
    	return mInternalProps.GetInt(eColumns.FlagByPartialRacingSeconds, 3);
    }
    
    public boolean FlagGPSTimeDifferenceDate()
    {
    	return mInternalProps.GetBoolean(eColumns.FlagGPSTimeDifferenceDate, false);
    }

    public boolean getFlagGPSTimeDifferenceStale()
    {
    	return mInternalProps.GetBoolean(eColumns.FlagGPSTimeDifferenceStale, false);
    }

    public int FlagGPSAccuracyThreshold()
    {
    	// Returns -1 when no threshold is stored.
    	return mInternalProps.GetInt(eColumns.GPSAccuracyThreshold, -1);
    }

    /**
     * Inverted, because the stored key disables the check: the method returns true unless
     * DoNotFlagGPSServicesOff is set.
     */
    public boolean getFlagGPSServicesOff()
    {
    	return ! mInternalProps.GetBoolean(eColumns.DoNotFlagGPSServicesOff, false);
    }

    /**
     * Mask of QC check bits, kept as a long in the internal properties. A missing key gives 0,
     * meaning no bits are set.
     */
    private long getInternalQualityControlFlagNew()
    {
    	return mInternalProps.GetLong(eColumns.eQualityControlFlagNew, 0L);
    }

    public boolean getFlagNoSilentRecordings()
    {
        // Tests the bit directly: returns true only when ByNoSilentRecordings is set.
        return Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByNoSilentRecordings.getValue());
    }

    /**
     * Inverted, like the three getters after it: returns true while the ByDeviceRooted bit is
     * clear. With an empty mask, these four checks all report true.
     */
    public boolean getFlagByDeviceRooted()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByDeviceRooted.getValue());
    }    

    public boolean getFlagByBacktracking()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByBacktracking.getValue());
    } 
    
    public boolean getFlagByGPSCapturedAtEnd()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByGPSCapturedAtEnd.getValue());
    } 

    public boolean getFlagByPartialRacing()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.FlaggedByPartialRacing.getValue());
    } 

    public boolean getApplyOpenEndedFlagForGrid()
    {
        // Nullable boolean; a missing key reads as false.
        Boolean val = this.mInternalProps.GetBoolean(eColumns.ApplyOpenEndedFlagForGrid);
        return (val != null) ? val.booleanValue() : false;
    }

    public boolean getUseProgressBarInNavigation()
    {
        Boolean val = this.mInternalProps.GetBoolean(eColumns.UsePrpgressBarInNavigation);
        return (val != null) ? val.booleanValue() : false;
    }


    public boolean getFlagSingleChoice()
    {
		return mInternalProps.GetBoolean(eColumns.FlagSingleChoice, false);
    }

    public int getFlagIfSessionsAmountOver()
    {
        Integer val = mInternalProps.GetInt(eColumns.FlagIfSessionsAmountOver);
        return (val != null) ? val : 0;
    }

	public boolean getContinueSubjectsFromLastPageOnSmallChange() {
		return Utils.IsFlagSet(this.mSurveyFlags4,
				eSurveyFlags4.ContinueSubjectsFromLastPageOnSmallChange.getValue());
	}

	public boolean getLimitConcurrentInterviews()
	{
		return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.LimitConcurrentInterviews.getValue());
	}

    public int getContinueSubjectsFromBeginningLastVer()
    {
        return this.mInternalProps.GetInt(eColumns.ContinueSubjectsFromBeginningLastVer, -1);
    }

    public int getLimitConcurrentInterviewsCount()
    {
        return this.mInternalProps.GetInt(eColumns.LimitConcurrentInterviewsCount, 1);
    }
	
    /**
     * Value from the internal properties, returned as stored, or -1 when absent. The next three
     * getters use the same -1 fallback.
     */
    public double getFlagIfConductedAfter()
    {
        Double val = mInternalProps.GetDouble(eColumns.FlagIfConductedAfter);
        return (val != null) ? val : -1;
    }

    public double getFlagIfConductedBefore()
    {
        Double val = mInternalProps.GetDouble(eColumns.FlagIfConductedBefore);
        return (val != null) ? val : -1;
    }
    
    public int getFlagByAnswerCodeCode()
    {
        Integer val = mInternalProps.GetInt(eColumns.FlagByAnswerCodeCode);
        return (val != null) ? val : -1;
    }

    public int getFlagByAnswerCodePrecentage()
    {
        Integer val = mInternalProps.GetInt(eColumns.FlagByAnswerCodePrecentage);
        return (val != null) ? val : -1;
    }

    /**
     * Returns 0 when no limit is stored; the video limit below behaves the same.
     */
    public int getSilentRecordingLimitInSeconds(){
    	return this.mInternalProps.GetInt(eColumns.SilentRecordingLimitInSeconds, 0);
    }

    public int getSilentVideoLimitInSeconds(){
    	return this.mInternalProps.GetInt(eColumns.SilentVideoLimitInSeconds,0);
    }

    public boolean getEffectiveUseAdvancedQuotasDisableULGeneration()
    {
    	final boolean retVal;
    	// When both Dimensions import bits are set (getRunAsDimensions), the result is true.
    	// Otherwise either the DisableUL bit or the Handling bit makes it true.
    	if (this.getRunAsDimensions())
    	{ retVal = true; }
    	else
    	{
        	retVal = Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasDisableUL.getValue())  
        			|| Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasHandling.getValue());
    	}
    	return retVal;
    }
    
    public boolean getEffectiveUseAdvancedQuotas()
    {
    	// True when the check above holds, or when either the Dimensions bit or the
    	// NoExpressionRules bit is set. Those last two bits turn on advanced quotas without making
    	// the DisableUL result true.
    	return this.getEffectiveUseAdvancedQuotasDisableULGeneration() || Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasDimensions.getValue()) || Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasNoExpressionRules.getValue());
    }
    
    /**
     * Reviewer column switches. Each is a separate internal-properties key that defaults to false.
     */
    public boolean getShowInReviewer_CustomData1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData1, false);
    }
    public boolean getShowInReviewer_CustomData2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData2, false);
    }
    public boolean getShowInReviewer_CustomData3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData3, false);
    }
    public boolean getShowInReviewer_CustomData4()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData4, false);
    }
    public boolean getShowInReviewer_CustomData5()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData5, false);
    }
    public boolean getShowInReviewer_CustomData6()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData6, false);
    }
    public boolean getShowInReviewer_CustomDataInt1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt1, false);
    }
    public boolean getShowInReviewer_CustomDataInt2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt2, false);
    }
    public boolean getShowInReviewer_CustomDataInt3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt3, false);
    }
    public boolean getShowInReviewer_CustomDataInt4()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt4, false);
    }
    public boolean getShowInReviewer_CustomDataInt5()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt5, false);
    }
    public boolean getShowInReviewer_CustomDataInt6()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt6, false);
    }
    public boolean getShowInReviewer_CustomDataPII1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPII1, false);
    }
    public boolean getShowInReviewer_CustomDataPII2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPII2, false);
    }
    public boolean getShowInReviewer_CustomDataPII3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPII3, false);
    }
    public boolean getShowInReviewer_CustomDataPIIInt1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPIIInt1, false);
    }
    public boolean getShowInReviewer_CustomDataPIIInt2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPIIInt2, false);
    }
    public boolean getShowInReviewer_CustomDataPIIInt3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPIIInt3, false);
    }

    /**
     * A fifth flag word, kept in the internal properties rather than in its own column. A missing
     * key gives 0.
     */
    private long getSurveyFlags5() {
    	return this.mInternalProps.GetLong(eColumns.SurveyFlags5, 0L);
    }
    
    public boolean getContinueNetDurationCounting() {
    	return Utils.IsFlagSet(this.getSurveyFlags5(), eSurveyFlags5.ContinueNetDurationCounting.getValue());
    }

    public boolean getHideLanguageMenu()
    {
        return this.mInternalProps.GetBoolean(eColumns.HideLanguageMenu, false);
    }

    /**
     * From here, the getters and setters on mFlags test or update one eSurveyFlags bit. mFlags is
     * persisted as column 29 and as the Flags element.
     */
    public boolean getHideBack()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.HideBack.getValue());
    }

    public void setHideBack(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideBack.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getHideEnd()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.HideEnd.getValue());
    }

    public void setHideEnd(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideEnd.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getChpaterJumpsAreWild()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ChpaterJumpsAreWild.getValue());
    }

    public void setChpaterJumpsAreWild(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ChpaterJumpsAreWild.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    } 

    public boolean getUseDescriptionInTitle()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.UseDescriptionInTitle.getValue());
    }

    public void setUseDescriptionInTitle(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.UseDescriptionInTitle.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getShowChapterLocation()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ShowChapterLocation.getValue());
    }

    public void setShowChapterLocation(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowChapterLocation.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getRunInLoop()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.RunInLoop.getValue());
    }

    public void setRunInLoop(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.RunInLoop.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getNotVisibleInList()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.NotVisibleInList.getValue());
    }

    public void setNotVisibleInList(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.NotVisibleInList.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getShowQuestionIndices()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ShowQuestionIndices.getValue());
    }

    public void setShowQuestionIndices(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowQuestionIndices.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getUseShortIDAsIdx()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.UseShortIDAsIdx.getValue());
    }

    public void setUseShortIDAsIdx(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.UseShortIDAsIdx.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getDontAllowEdit()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.DontAllowEdit.getValue());
    }

    /**
     * Bits of the third flag word, which is persisted as column 60.
     */
    public boolean getDisallowViewingIncompleteInterviews()
    {
        return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.DisallowViewingIncompleteInterviews.getValue());
    }


    public boolean getDisallowViewingInterviews()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.DisallowViewingInterviews.getValue());			
    }
    public boolean getDisallowViewingSurveys()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.DisallowViewingSurveys.getValue());			
    }
    
    public boolean getRequestStopComment()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.RequestStopComment.getValue()); 				
    }
    public boolean getShowStopCommentInInterviewList()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.ShowStopCommentInInterviewList.getValue()); 				
    }

    public boolean getQuotasRemainWithOriginalSurveyor(){
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.QuotasRemainWithOriginalSurveyor.getValue());
    }
    
    public boolean getShowQAChaptersWithRestricted()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.ShowQAChaptersWithRestricted.getValue());
    }

    public boolean getAllowEmptyHtmlText() {
        return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.AllowEmptyHtmlText.getValue());
    }

    public boolean getUseAnswerTopicIDForVarName()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.UseAnswerTopicIDForVarName.getValue());
    }
    
    public eNavButtonsSize getNavButtonsSize()
    {
    	// Regular unless a size bit is set. Large is tested first, so when both size bits are set
    	// the result is Large.
    	eNavButtonsSize retVal = eNavButtonsSize.Regular;
    	if ( Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.NavButtonsSizeLarge.getValue()))
    	{ retVal = eNavButtonsSize.Large; }
    	else if ( Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.NavButtonsSizeExtraLarge.getValue()))
    	{ retVal = eNavButtonsSize.ExtraLarge; }
    	
    	return retVal;
    }

    public boolean getUseAdvancedImageLoading()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.UseAdvancedImageLoading.getValue());
    }

    public boolean getWatermarkPicturesWithDateAndTime() {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.WatermarkPicturesWithDateAndTime.getValue());
    }

    public boolean getWatermarkPicturesWithSubjectDetails() {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.WatermarkPicturesWithSubjectDetails.getValue());
    }

    public boolean getWatermarkPicturesWithOrganizationName() {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.WatermarkPicturesWithOrganizationName.getValue());
    }

    public void setDontAllowEdit(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DontAllowEdit.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getShowSerialIndicator()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ShowSerialIndicator.getValue());
    }

    public void setShowSerialIndicator(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowSerialIndicator.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getNoAutomaticReportIndexGen()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.NoAutomaticReportIndexGen.getValue());
    }

    public void setNoAutomaticReportIndexGen(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.NoAutomaticReportIndexGen.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getPromptOnCancel()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.PromptOnCancel.getValue());
    }

    public void setPromptOnCancel(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.PromptOnCancel.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }
    ///} $endregion

	public boolean getPromptOnFilter()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.PromptOnFilter.getValue());
	}

	public void setPromptOnFilter(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.PromptOnFilter.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getPromptOnSubmit()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.PromptOnSubmit.getValue());
	}

	public void setPromptOnSubmit(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.PromptOnSubmit.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getDoNotAllowSurveyorSave()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DoNotAllowSurveyorSave.getValue());
	}

	public void setDoNotAllowSurveyorSave(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DoNotAllowSurveyorSave.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getDoNotClearInvisible()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DoNotClearInvisible.getValue());
	}

	public void setDoNotClearInvisible(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DoNotClearInvisible.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}

	}

	/**
	 * The AcceptMultimedia bit in mFlags is not read here.
	 */
	public boolean getEffectiveAcceptMultimedia()
	{
		// Multimedia is always accepted
		return true;
	}

	public boolean getDontAllowEarlyCompletion()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DontAllowEarlyCompletion.getValue());
	}

	public void setDontAllowEarlyCompletion(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DontAllowEarlyCompletion.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getReview()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.Review.getValue());
	}

	public void setReview(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.Review.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	/**
	 * Defaults to true when the key is absent, unlike most internal-properties getters.
	 */
	public boolean getReviewFlaggedSubjects()
	{
		return mInternalProps.GetBoolean(SurveyInternalProps.eColumns.ReviewFlaggedSubjects, true);
	}

	public boolean getAddShortcut()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.AddShortcut.getValue());
	}

	public boolean getHideYellowNote()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.HideYellowNote.getValue());
	}

	public void setHideYellowNote(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideYellowNote.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getHideSaveButton()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.HideSaveButton.getValue());
	}

	public void setHideSaveButton(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideSaveButton.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getDoNotAllowCancel()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DontAllowCancel.getValue());
	}

	public void setDoNotAllowCancel(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DontAllowCancel.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getShowAndroidFFFB()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ShowAndroidFFFB.getValue());
	}

	public boolean getUseSheetNameInFirstSheetQuotas()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.UseSheetNameInFirstSheetQuotas.getValue());
	}

	/**
	 * Used together with mDefTextPanelHeight by the panel-mode accessors. Setting it through
	 * setINTERNALDefaultQuestionPanelHeightMode updates both fields together.
	 */
	public boolean getINTERNALDefaultUseCustomQPanelHeight()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DefaultUseCustomQPanelHeight.getValue());
	}

	public void setINTERNALDefaultUseCustomQPanelHeight(boolean value)
	{
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DefaultUseCustomQPanelHeight.getValue(), value);
		mFlags = tempRef_mFlags.argvalue;
	}

	public boolean getINTERNALDefaultUseCustomAPanelHeight()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DefaultUseCustomAPanelHeight.getValue());
	}

	public void setINTERNALDefaultUseCustomAPanelHeight(boolean value)
	{
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DefaultUseCustomAPanelHeight.getValue(), value);
		mFlags = tempRef_mFlags.argvalue;
	}

	public boolean getPrintRules()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.PrintRules.getValue());
	}

	public void setPrintRules(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.PrintRules.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDoNotPrintQuestionNumbers()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotPrintQuestionNumbers.getValue());
	}

	public void setDoNotPrintQuestionNumbers(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.DoNotPrintQuestionNumbers.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getHideQuestionInstructions()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.HideQuestionInstructions.getValue());
	}

	public void setHideQuestionInstructions(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.HideQuestionInstructions.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getShowSurveyorInstructionsAboveQuestion()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.ShowSurveyorInstructionsAboveQuestion.getValue());
	}

	public void setShowSurveyorInstructionsAboveQuestion(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
			Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.ShowSurveyorInstructionsAboveQuestion.getValue(), value);
			mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
		}
	}

	public boolean getDoNotStretchLogo()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotStretchLogo.getValue());
	}

	public boolean getDoNotScaleAndroidImages()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotScaleAndroidImages.getValue());
	}

	/**
	 * Removes the execution providers from each question and from each answer of each scale. Only
	 * collections already created are visited, so no Load is triggered; an exception ends the pass
	 * without a report.
	 */
	public void ClearExecutionProviders()
	{
		try
		{
			if (mQuestions != null)
			{
				for (Question q : mQuestions)
				{
					q.ClearExecutionProviders();
				}
			}
			if (mSurveyScales != null)
			{
				for (SurveyScale scale : mSurveyScales)
				{
					for (Answer answer : scale.getAnswers())
					{
						answer.setExecutionProviderWritable(null);
					}
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	public boolean getShowHTMLEditor()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ShowHTMLEditor.getValue());
	}

	public void setShowHTMLEditor(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.ShowHTMLEditor.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDoNotUseHtml()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotUseHtml.getValue());
	}

	public void setDoNotUseHtml(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
			Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.DoNotUseHtml.getValue(), value);
			mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
		}
	}

	public boolean getDoNotUseHtmlInAnswersAndTopics()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotUseHtmlInAnswersAndTopics.getValue());
	}

	public void setDoNotUseHtmlInAnswersAndTopics(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
			Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.DoNotUseHtmlInAnswersAndTopics.getValue(), value);
			mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
		}
	}

	public boolean getAcceptNFC()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.AcceptNFC.getValue());
	}

	public boolean getUseAdvancedRenderingMode()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.UseAdvancedRenderingMode.getValue());
	}

	public boolean getUseAdvancedAnswerTopicAlignment()
	{
		// Inverted: the stored bit turns the feature off, so it is on while the bit is clear. The
		// next getter works the same way.
		return !Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.DoNotUseAdvancedAnswerTopicAlignment.getValue());
	}

	public boolean getEnforceHtmlForMixedAnswersAndTopics()
	{
		return !Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.DoNotEnforceHtmlForMixedAnswersAndTopics.getValue());
	}

	public boolean getTreatIsNullAnswersAsNull()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.TreatIsNullAnswersAsNull.getValue());
	}

	public boolean getMDDShowNamesInTestMode()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInTestMode.getValue());
	}

	public boolean getEffectiveMDDShowNamesInTestMode()
	{
		// The test-mode switch applies only outside Production, and the production switch below
		// applies only in Production. At most one of the two effective getters can be true.
		return (getSurveyMode() != eSurveyMode.Production)
				&& Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInTestMode.getValue());
	}

	public boolean getMDDShowNamesInProductionMode()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInProductionMode.getValue());
	}

	public boolean getEffectiveMDDShowNamesInProductionMode()
	{
		return (getSurveyMode() == eSurveyMode.Production)
				&& Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInProductionMode.getValue());
	}

	public boolean getKeepPreviousGpsCitySearch()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.KeepPreviousGpsCitySearch.getValue());
	}

	public void setAcceptNFC(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
		Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.AcceptNFC.getValue(), value);
		mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
	}

	public boolean getAllowDeleteOfIncompleteInterviewsOnly()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.AllowDeleteOfIncompleteInterviewsOnly.getValue());
	}

	public void setAllowDeleteOfIncompleteInterviewsOnly(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
		Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.AllowDeleteOfIncompleteInterviewsOnly.getValue(), value);
		mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
	}

	public boolean getHideQuestionInstructionsPrint()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.HideQuestionInstructionsPrint.getValue());
	}

	public void setHideQuestionInstructionsPrint(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.HideQuestionInstructionsPrint.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getHideChildSurveyMenu()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.HideChildSurveyMenu.getValue());
	}

	public void setHideChildSurveyMenu(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.HideChildSurveyMenu.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getResultAttachmentStartAsDoNotReport()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ResultAttachmentStartAsDoNotReport.getValue());
	}

	public void setResultAttachmentStartAsDoNotReport(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.ResultAttachmentStartAsDoNotReport.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getGlobalQuotas()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.GlobalQuotas.getValue());
	}

	public void setGlobalQuotas(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
		Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.GlobalQuotas.getValue(), value);
		mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
	}

	public boolean getLiveQuotas()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.LiveQuotas.getValue());
	}

	public void setLiveQuotas(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
		Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.LiveQuotas.getValue(), value);
		mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
	}

	public boolean getDoNotModifyFiltered()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotModifyFiltered.getValue());
	}

	public void setDoNotModifyFiltered(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.DoNotModifyFiltered.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDoNotShowNumOfQuestions()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotShowNumOfQuestions.getValue());
	}

	public void setDoNotShowNumOfQuestions(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.DoNotShowNumOfQuestions.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getIsSurveyRTL()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.IsSurveyRTL.getValue());
	}

	public void setIsSurveyRTL(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.IsSurveyRTL.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getMainScoreIsFromSubScores()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.MainScoreIsFromSubScores.getValue());
	}

	public void setMainScoreIsFromSubScores(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.MainScoreIsFromSubScores.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getSubScoresAreFlat()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.SubScoresAreFlat.getValue());
	}

	public void setSubScoresAreFlat(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.SubScoresAreFlat.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getAllowFastSwitch()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.AllowFastSwitch.getValue());
	}

	public void setAllowFastSwitch(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.AllowFastSwitch.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDisallowDeleteSubjects()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DisallowDeleteSubjects.getValue());
	}

	public boolean getWasEverInProduction()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.WasEverInProduction.getValue());
	}

	public boolean getDoNotPromptAnyMsgOnCancel()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotPromptAnyMsgOnCancel.getValue());
	}


	// Properties:
	public boolean getDoNotPromptAnyMsgOnFilter() {
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotPromptAnyMsgOnFilter.getValue());
	}

	public boolean getIsRTL() {
		boolean retVal;
		// With no language selected, the survey-wide RTL bit decides; otherwise the current
		// language's own setting decides.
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
		// True only when both the WasImportedFromDimensions bit and the
		// WasImportedFromDimensionsRunAs bit are set.
		return getWasImportedFromDimensions() && getWasImportedFromDimensionsRunAs();
	}
	
	/**
	 * Column 4 still reads and writes mSealed through these accessors, and the Sealed element
	 * writes the field directly.
	 */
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
		// Stored as an int in mDeleted (column 13) and converted with Utils.IntToBool.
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
		// Falls back to a fixed default class name when none is stored. getULClassName returns the
		// raw value instead.
		return DotNetToJavaStringHelper.isNullOrEmpty(mULClassName) ? "ZenriMex.UserLogic.Creator.SurveyLogicTempl"
				: mULClassName;
	}

	/**
	 * Returns mULSource as stored; nothing is decompressed here.
	 */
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

	/**
	 * The Nml accessors are fixed stubs: getters return an empty string or zero, and setters
	 * discard their argument.
	 */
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

	public Chapter getRootChapter() {
		
		// No lazy load happens here. The result is either the constructor's chapter or the root
		// linked by LoadFromXmlElement.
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
		// -1 is stored as 0, so a value with every bit set never turns on every option. The third
		// and fourth flag words use the same rule.
		mSurveyFlags2 = value == -1 ? 0 : value;
	}

	public int getSurveyFlags3() {
		return mSurveyFlags3;
	}

	public void setSurveyFlags3(int value) {
		mSurveyFlags3 = (value == -1) ? 0 : value;
	}

	public long getSurveyFlags4() {
		return mSurveyFlags4;
	}

	public void setSurveyFlags4(long value) {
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

	/**
	 * ExtendScreen options are internal-properties keys that default to false.
	 */
	public boolean getExtendScreenEnable() {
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
		// Defaults to 2 columns. A stored 0 becomes 1, and negative values are returned unchanged;
		// the topic count below uses the same rule.
		int num = mInternalProps.GetInt(eColumns.ExtendScreenAnswerColumnCount, 2);
		if(num == 0)
			num = 1;
		
		return num; 
	}
	
	public int getExtendScreenTopicColumnCount() {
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
		// Unknown IDs and inactive languages are rejected, and the current language stays as it
		// was. getSurveyLanguages may call Load.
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

	/**
	 * Private, so the ID changes only through SetCurrentLanguageByID, which checks that the
	 * language exists and is active.
	 */
	private void setCurrentLanguageID(int value) {
		mCurrentLanguageID = value;
		mCurrLang = null; // resetting the current language object;
	}

	public SurveyLanguage getCurrentLanguage() {
		// Looks the language up once and caches it; a lookup that returns null is repeated on the
		// next call. Returns null when no language is selected.
		if (mCurrentLanguageID != -1 && mCurrLang == null) {
			mCurrLang = getSurveyLanguages().GetByID(mCurrentLanguageID);
		}
		return mCurrLang;
	}

	public boolean getDeployed() {
		// Test counts as deployed, just as Production does; every other mode does not.
		return mMode == eSurveyMode.Production || mMode == eSurveyMode.Test;
	}

	// Methods:
	public int GetNextQuesID() {
		// Returns the current counter and then advances it: with mNextQuestionID at 5, the call
		// returns 5 and leaves 6. The other GetNext methods below follow the same pattern.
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

	/**
	 * Language IDs start from 0, so the first call on a new survey returns 0.
	 */
	public int GetNexLangID() {
		int retVal = getNextLangID();
		setNextLangID(getNextLangID() + 1);
		return retVal;
	}

	public int GetNextChapterID() {
		int retVal = getNextChapterID();
		setNextChapterID(getNextChapterID() + 1);
		return retVal;
	}

	public boolean InitQuestions() {
		// Creates an empty collection and marks it loaded, so the lazy getter will not call Load.
		// Any previous contents are discarded.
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

	/**
	 * No report group collection is kept here; the method returns true and changes nothing.
	 */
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
		// Lazy getters like this one call Load while the marker is false. Load does nothing unless
		// overridden, so without an Init call or an XML load the getter returns null.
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


	/**
	 * Hook for lazy loading, empty in this class. Because it is protected, a subclass can override
	 * it to fill collections whose marker is still false.
	 */
	protected void Load()  {

	}

	public void LoadFromXml(String inXML) throws Exception {
		// These convenience overloads pass false for inUseNames and read every part
		// (eSurveyParts.All).
		LoadFromXml(inXML, false, eSurveyParts.All.getValue());
	}

	public void LoadFromXml(File inFS) throws Exception {
		LoadFromXml(inFS, false, eSurveyParts.All.getValue());
	}

	public void LoadFromXml(File inFS, boolean inUseNames) throws Exception {
		LoadFromXml(inFS, inUseNames, eSurveyParts.All.getValue());
	}

	public void LoadFromXml(String inXML, boolean inUseNames) throws Exception {
		LoadFromXml(inXML, inUseNames, eSurveyParts.All.getValue());
	}

	public void LoadFromXMLJustHeaders(String inXML) throws Exception {
		// Reads the header plus bucket names, scores, attachments, child surveys and languages.
		// Questions, answers, topics, chapters, score parts, scales, question attachments, texts
		// and meta buckets are skipped, so the root chapter stays the constructor's and each score
		// gets an empty part list.
		LoadFromXml(inXML, false,
				eSurveyParts.BucketNames.getValue() | eSurveyParts.Scores.getValue()
						| eSurveyParts.Attachments.getValue()
						| eSurveyParts.Scores.getValue()
						| eSurveyParts.ChildSurveys.getValue()
						| eSurveyParts.SurveyLanguages.getValue()
						| eSurveyParts.SurveyMain.getValue());
	}

	public void LoadFromXml(File inFStream, boolean inUseNames, int inWhatToRead)
			throws Exception {
		Bitmap b = Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888);
		try {
			FileInputStream fs = new FileInputStream(inFStream);
			XmlReader reader = new XmlReader(fs);
			// Parses from the file stream, which is closed after a successful read.
			LoadFromXmlElement(reader, inUseNames, inWhatToRead);
			fs.close();
		} finally {
			b.recycle();
			System.gc();
		}
	}

	public void LoadFromXml(String inXML, boolean inUseNames, int inWhatToRead)
			throws Exception {
		Bitmap b = Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888);
		try {
			XmlReader reader = new XmlReader(inXML);
			LoadFromXmlElement(reader, inUseNames, inWhatToRead);
		} finally {
			b.recycle();
			System.gc();
		}
	}

	/**
	 * Reads the VersionNumber and VersionName attributes of the element the reader is positioned
	 * on. A missing or non-numeric number is logged and reported as -1, and a missing name as an
	 * empty string; no exception escapes.
	 */
	public static void ReadVersionNumberAndString(XmlReader inReader, RefObject<Integer> outVersion, RefObject<String> outName) {
		outVersion.argvalue = -1;
		outName.argvalue = "";
		try {
			String value = inReader.getAttributeValue("","VersionNumber");
			try {
				outVersion.argvalue = Integer.parseInt(value);
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_SURVEY001E, Utils.GetException(ex));
				outVersion.argvalue = -1;
			}
			outName.argvalue = inReader.getAttributeValue("","VersionName");

			if (outName.argvalue == null) {
				outName.argvalue = "";
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_SURVEY001E, Utils.GetException(ex));
		}
	}

	/**
	 * Thread.interrupted clears the interrupt flag while testing it, so one interruption produces
	 * one InterruptedException. Otherwise the method returns false.
	 */
	public static boolean ThrowInterrupted() throws  InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		return false;
	}

	private void LogDuration(String inMessage, int inCount, Date inStartTime, Date inStartTimeSegment )
	{
		// Timing traces are written only in debug builds. An inCount of -1 selects the format
		// without the Count column.
		if(GenInfoBase.IsDebug())
		{
		long now = (new Date()).getTime();

		Logger.AddDebugTrace(inCount != -1 ? "%1$-35s  Count[%2$7s]   Segment[%3$s]   Total[%4$s]"
				: "%1$-53s Segment[%3$s]   Total[%4$s]",
		inMessage ,
		inCount,
			(Utils.TimeSpanFromMilliSeconds(now - inStartTimeSegment.getTime())),
								(Utils.TimeSpanFromMilliSeconds(now - inStartTime.getTime())));
		}
	}

	/**
	 * Works in two phases. First, each part selected in inWhatToRead is sought in a fixed order
	 * (header, questions, answers, topics, chapters, bucket names, attachments, scores, score
	 * parts, child surveys, scales, question attachments, languages, texts, meta buckets) and
	 * decoded. Second, the collected maps are attached to their owners and the markers are set.
	 * The reader only moves forward, so this order must match the one ToXmlString writes; a
	 * skipped part is passed over by the next search.
	 */
	private void LoadFromXmlElement(XmlReader inXmlReader, boolean inUseNames,
			int inWhatToRead) throws Exception {
		int versionNumber = -1;
		String versionString = null;
		Date startTime = new Date();


		// Parts are selected by a bitwise AND with eSurveyParts values.
		if ((eSurveyParts.SurveyMain.getValue() & inWhatToRead) != 0) {
			inXmlReader.ReadToFollowing("Survey");
			RefObject<Integer> versionNumberRef = new RefObject<Integer>(
					versionNumber);
			RefObject<String> versionStringRef = new RefObject<String>(
					versionString);
			ReadVersionNumberAndString(inXmlReader, versionNumberRef,
					versionStringRef);
			versionNumber = versionNumberRef.argvalue;
			versionString = versionStringRef.argvalue;
			// The header columns are parsed from a subtree reader positioned on the Survey
			// element.
			XmlReader innerReader = inXmlReader.ReadSubtree();
			LoadFromXmlReader(innerReader, "Survey", inUseNames);
		}
		if ((eSurveyParts.Questions.getValue() & inWhatToRead) != 0) {
			// Questions are read straight into mQuestions, but mQuestionsLoaded is set only after
			// the second phase has attached answers, topics and attachments.
			mQuestions = new Questions(this);
			// Each section is a wrapper element with an ElemStr child, whose text is Base64 of
			// gzip-compressed XML. elemToReader turns that text into a fresh reader over the inner
			// document, and the reader is closed once it has been read.
			inXmlReader.ReadToFollowing("SQs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mQuestions.LoadFromXmlReader(innerReader, "SQ",
					inUseNames);
			innerReader.Close();
		}


		// Interruption is checked between sections and inside the linking loops. An
		// InterruptedException leaves the survey partly loaded.
		ThrowInterrupted();
		HashMap<Integer, List<Answer>> allQuestionAnswers = null;
		HashMap<Integer, List<Answer>> allScaleAnswers = null;



		if ((eSurveyParts.Answers.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			inXmlReader.ReadToFollowing("SANs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			RefObject<HashMap<Integer, List<Answer>>> questionAnswersRef = new RefObject<HashMap<Integer, List<Answer>>>(
					allQuestionAnswers);
			RefObject<HashMap<Integer, List<Answer>>> scaleAnswersRef = new RefObject<HashMap<Integer, List<Answer>>>(
					allScaleAnswers);
			RefObject<Integer> count = new RefObject<Integer>(0);
			// Question answers and scale answers share the SANs section. The helper splits them
			// into two maps keyed by owner ID and returns both through the references.
			SurveyXmlHelper.GetAnswersByQuestion(innerReader, inUseNames,
					questionAnswersRef, scaleAnswersRef, count);
			allQuestionAnswers = questionAnswersRef.argvalue;
			allScaleAnswers = scaleAnswersRef.argvalue;
			innerReader.Close();
			LogDuration("XML Loaded Answers", count.argvalue, startTime, startTimeSegment );
		}




		ThrowInterrupted();
		HashMap<Integer, List<Topic>> allTopics = null;



		if ((eSurveyParts.Topics.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();

			inXmlReader.ReadToFollowing("STos");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			RefObject<Integer> count = new RefObject<Integer>(0);
			// Topics come back grouped by question ID, for the second phase.
			allTopics = SurveyXmlHelper.GetTopicsByQuestion(innerReader,
					inUseNames, count);
			innerReader.Close();
			LogDuration("XML Loaded Topics", count.argvalue, startTime, startTimeSegment );
		}




		ThrowInterrupted();
		List<Chapter> allChapters = null;
		if ((eSurveyParts.Chapters.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			inXmlReader.ReadToFollowing("SCs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			// Chapters are read as a flat list. The tree is built later from parent IDs.
			allChapters = SurveyXmlHelper.GetChaptersList(innerReader,
					inUseNames);
			innerReader.Close();
			LogDuration("XML Loaded Chapters", allChapters.size() , startTime, startTimeSegment );
		}
		ThrowInterrupted();



		// Load the elements

		if ((eSurveyParts.BucketNames.getValue() & inWhatToRead) != 0) {
			// Bucket names, attachments, child surveys and languages need no linking, so each is
			// marked loaded right after its section is read.
			Date startTimeSegment = new Date();
			mBucketNames = new BucketNames(this);
			inXmlReader.ReadToFollowing("SBNs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mBucketNames.LoadFromXmlReader(innerReader, "SBN", inUseNames);
			mBucketNamesLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded BucketNames", mBucketNames.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.Attachments.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mAttachments = new Attachments(this);
			inXmlReader.ReadToFollowing("SATs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mAttachments.LoadFromXmlReader(innerReader, "SAT", inUseNames);
			mAttachmentsLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded Attachments", mAttachments.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.Scores.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mScores = new Scores(this);
			inXmlReader.ReadToFollowing("SSCOs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			// Scores are created here but marked loaded only after the second phase attaches their
			// parts.
			mScores
					.LoadFromXmlReader(innerReader, "SSCO",
							inUseNames);
			innerReader.Close();
			LogDuration("XML Loaded Scores", mScores.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		HashMap<Integer, ArrayList<ScorePart>> allScoreParts = null;
		if ((eSurveyParts.ScoreParts.getValue() & inWhatToRead) != 0) {
			inXmlReader.ReadToFollowing("SPs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			// Score parts are grouped by score ID for the second phase.
			allScoreParts = SurveyXmlHelper.GetScoreScoreParts(innerReader,
					inUseNames);
			innerReader.Close();
		}
		ThrowInterrupted();
		ThrowInterrupted();
		if ((eSurveyParts.ChildSurveys.getValue() & inWhatToRead) != 0) {
			mChildSurveys = new ChildSurveys(this);
			inXmlReader.ReadToFollowing("CSs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mChildSurveys.LoadFromXmlReader(innerReader, "CS", inUseNames);
			mChildSurveysLoaded = true;
			innerReader.Close();

		}
		ThrowInterrupted();
		if ((eSurveyParts.SurveyScales.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			// Scale answers are attached later, so mSurveyScalesLoaded is set in the second phase.
			mSurveyScales = new SurveyScales(this);
			inXmlReader.ReadToFollowing("SSCs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mSurveyScales.LoadFromXmlReader(innerReader, "SSC", inUseNames);
			innerReader.Close();
			LogDuration("XML Loaded SurveyScales", mSurveyScales.size(), startTime, startTimeSegment);

		}
		ThrowInterrupted();

		HashMap<Integer, ArrayList<QuestionAttachment>> allQuestionAttachments = null;
		if ((eSurveyParts.QuestionAttachments.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			inXmlReader.ReadToFollowing("QAs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			RefObject<Integer> count = new RefObject<Integer>(0);
			// Question attachments are grouped by question ID, and the number read is returned
			// through count.
			allQuestionAttachments = SurveyXmlHelper.GetQuestionAttachmentList(
					innerReader, inUseNames, count);
			innerReader.Close();
			LogDuration("XML Loaded QuestionAttachments", count.argvalue, startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.SurveyLanguages.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mSurveyLanguages = new SurveyLanguages(this);
			inXmlReader.ReadToFollowing("SLs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mSurveyLanguages.LoadFromXmlReader(innerReader, "SL", inUseNames);
			mSurveyLanguagesLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded SurveyLanguages", mSurveyLanguages.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.SurveyTexts.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mSurveyTexts = new SurveyTexts(this);
			// Caching follows the design mode before any texts are loaded into the new collection.
			mSurveyTexts.setUseCache(!mDesignMode);
			inXmlReader.ReadToFollowing("STes");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mSurveyTexts.LoadFromXmlReader(innerReader, "STe", inUseNames);
			mSurveyTextsLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded SurveyTexts", mSurveyTexts.size(), startTime, startTimeSegment);
		}

		if ((eSurveyParts.MetaBuckets.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			Hashtable<Integer, MetaBucket> allMetaBuckets = new Hashtable<Integer, MetaBucket>();
			// Meta buckets are read from an optional SMBs section and linked into a tree. The
			// table keeps them by ID for the group pass below.
			LoadMetaBuckets(inXmlReader, inUseNames, allMetaBuckets);

			// The SMBGs section is optional. When present, its groups are collected per
			// MetaBucketID before being attached.
			if (inXmlReader.ReadToFollowing("SMBGs")) {
				Hashtable<Integer, ArrayList<MetaBucketGroup>> groups = new Hashtable<Integer, ArrayList<MetaBucketGroup>>();
				inXmlReader.ReadToFollowing("ElemStr");
				XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
				innerReader.ReadToFollowing("SMBGs");
				while (innerReader.ReadToFollowing("SMBG")) {
					MetaBucketGroup metaBucketGroup = new MetaBucketGroup();
					metaBucketGroup.LoadFromXmlReader(innerReader
									.ReadSubtree(), "SMBG", inUseNames);
					// The first group for an ID creates that ID's list, and later groups are
					// appended in file order.
					if (!groups.containsKey(metaBucketGroup.getMetaBucketID())) {
						groups
								.put(metaBucketGroup.getMetaBucketID(),
										new ArrayList<MetaBucketGroup>());
					}
					groups.get(metaBucketGroup.getMetaBucketID()).add(
							metaBucketGroup);
				}
				innerReader.Close();
				for (Map.Entry<Integer, ArrayList<MetaBucketGroup>> kvp : groups
						.entrySet()) {
					// Groups whose meta bucket ID was not read are dropped.
					if (allMetaBuckets.containsKey(kvp.getKey())) {
						MetaBucket bucket = allMetaBuckets.get(kvp.getKey());
						for (MetaBucketGroup group : kvp.getValue()) {
							bucket.getMetaBucketGroups().Add(group);
						}
					}
				}
			}
			LogDuration("XML Loaded MetaBuckets", allMetaBuckets.size(), startTime, startTimeSegment);
		}


		ThrowInterrupted();

		if ((eSurveyParts.Chapters.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			Chapter rootChapter = null;
			// The first chapter flagged as root becomes mRootChapter. If none is flagged, the
			// constructor's root chapter stays and no chapters are linked.
			for (Chapter chapter : allChapters) {
				if (chapter.getIsRoot()) {
					rootChapter = chapter;
					break;
				}
			}
			if (rootChapter != null) {
				rootChapter.setSurveyID(mID);
				mRootChapter = rootChapter;
				mRootChapter.mSurvey = this;
				// Each chapter collects as children the chapters whose parent ID equals its own
				// ID, which takes a pass over all pairs. Children of ID 0 always go to the root
				// chapter. Example: root 0, chapter 1 with parent 0 and chapter 2 with parent 1
				// give the tree root→1→2.
				for (Chapter chapter : allChapters) {
					ThrowInterrupted();
					// Gives the chapter an empty child list before its own inner loop adds
					// children to it.
					chapter.InitChapters();
					int chapterID = chapter.mID;
					for (Chapter insideChapter : allChapters) {
						if (insideChapter.mParentID == chapterID) {
							if (chapterID == 0) {
								mRootChapter.getChapters().Add(insideChapter);
								insideChapter.setSurveyID(mID);
							} else {
								chapter.getChapters().Add(insideChapter);
								insideChapter.setSurveyID(mID);
							}
						}
					}

				}
			}
			LogDuration("XML Constructed Chapters", -1 , startTime, startTimeSegment);
		}
		// Each scale gets a fresh answer list. When answers were read, the list is filled only
		// with the entries flagged as scale answers in the map for that scale's ID.
		if ((eSurveyParts.SurveyScales.getValue() & inWhatToRead) != 0) {
			int count = 0;
			Date startTimeSegment = new Date();
			for (SurveyScale scale : mSurveyScales) {
				ThrowInterrupted();
				scale.InitAnswers();
				if ((eSurveyParts.Answers.getValue() & inWhatToRead) != 0) {
					if (allScaleAnswers.containsKey(scale.getScaleID())) {
						ArrayList<Answer> list = new ArrayList<Answer>();
						Comparator<Answer> comp = scale.getAnswers()
								.GetComparer();
						for (Answer answer : allScaleAnswers.get(scale
								.getScaleID())) {
							if (answer.getIsScale()) {
								// Without a comparator, answers are added in file order. With one,
								// they are collected, sorted and then added.
								if (comp == null)
									scale.getAnswers().Add(answer);
								else {
									list.add(answer);
								}
							}
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (Answer a : list) {
								scale.getAnswers().Add(a);
							}
						}

						count += list.size();
					}
				}
			}
			LogDuration("XML Constructed SurveyScales", count , startTime, startTimeSegment);
			mSurveyScalesLoaded = true;
		}

		if ((eSurveyParts.Questions.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			// Each question gets its survey back-reference and empty answer, topic and attachment
			// collections before the maps fill them.
			for (Question question : mQuestions) {
				ThrowInterrupted();
				question.setSurvey(this);
				question.InitAnswers();
				question.InitTopics();
				question.InitQuestionAttachments();
				if ((eSurveyParts.Answers.getValue() & inWhatToRead) != 0) {
					// A question's own answers take precedence. A question with none of its own
					// and a positive scale ID gets a clone of that scale's Answers collection,
					// which requires mSurveyScales to already hold that scale.
					if (allQuestionAnswers.containsKey(question.getID())) {
						ArrayList<Answer> list = new ArrayList<Answer>();
						Comparator<Answer> comp = question.getAnswers()
								.GetComparer();
						for (Answer answer : allQuestionAnswers.get(question
								.getID())) {
							if (comp == null)
								question.GetRealAnswers().Add(answer);
							else
								list.add(answer);
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (Answer a : list) {
								question.GetRealAnswers().Add(a);
							}
						}
					} else if (question.getScaleID() > 0) {
						question.setAnswers((Answers) mSurveyScales
								.GetScaleByID(question.getScaleID())
								.getAnswers().clone());
					}
				}
				if ((eSurveyParts.Topics.getValue() & inWhatToRead) != 0) {
					// Topics follow the same rules, using the topic scale ID and the scale's
					// Topics collection.
					if (allTopics.containsKey(question.getID())) {
						ArrayList<Topic> list = new ArrayList<Topic>();
						Comparator<Topic> comp = question.getTopics()
								.GetComparer();
						for (Topic topic : allTopics.get(question.getID())) {
							if (comp == null)
								question.GetRealTopics().Add(topic);
							else
								list.add(topic);
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (Topic t : list) {
								question.GetRealTopics().Add(t);
							}
						}
					} else if (question.getTopicScaleID() > 0) {
						question
								.setTopics((Topics) mSurveyScales.GetScaleByID(
										question.getTopicScaleID()).getTopics()
										.clone());
					}
				}

				if ((eSurveyParts.QuestionAttachments.getValue() & inWhatToRead) != 0) {
					// Attachments come only from the map; there is no scale fallback for them.
					if (allQuestionAttachments.containsKey(question.getID())) {

						ArrayList<QuestionAttachment> list = new ArrayList<QuestionAttachment>();
						Comparator comp = question.getQuestionAttachments()
								.GetComparer();
						for (QuestionAttachment attachment : allQuestionAttachments
								.get(question.getID())) {
							if (comp == null) {
								question.getQuestionAttachments().Add(
										attachment);
							} else {
								list.add(attachment);
							}
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (QuestionAttachment q : list) {
								question.getQuestionAttachments().Add(q);
							}
						}
					}
				}

			}
			LogDuration("XML Constructed Questions", -1, startTime, startTimeSegment);
			mQuestionsLoaded = true;
		}
		if ((eSurveyParts.Scores.getValue() & inWhatToRead) != 0) {
			for (Score score : mScores) {
				score.InitScoreParts();
				if ((eSurveyParts.ScoreParts.getValue() & inWhatToRead) != 0) {
					if (allScoreParts.containsKey(score.getScoreID())) {
						for (ScorePart scorePart : allScoreParts.get(score
								.getScoreID())) {
							// Each part is stamped with its owning score's ID before being added.
							scorePart.setScoreID(score.getScoreID());
							score.getScoreParts().Add(scorePart);
						}
					}
				}
			}
			mScoresLoaded = true;
		}

		 // The total load time is traced on every call, unlike LogDuration, which writes only in
		 // debug builds.
		 Logger.AddDebugTrace("XML Loading Done %1$s",	(Utils.TimeSpanFromMilliSeconds(  (new Date()).getTime() - startTime.getTime() )));

	}



    /**
     * Format number that WriteVersionNumber writes into the Survey element, together with the
     * version string below.
     */
    public static int getVersionNumber() {
        return 2;
    }

    public static String getVersionString() {
        return "1.31.0";
    }

    /**
     * Reads the optional SMBs section into allMetaBuckets, keeping the first bucket read for each
     * ID. When a bucket with ID 0 exists, it becomes mRootMetaBucket; every bucket then gets an
     * empty child list and is added to its parent's list by parent ID. Without ID 0, no links are
     * made and mRootMetaBucket stays as it was.
     */
    private void LoadMetaBuckets(XmlReader inXmlReader, boolean inUseNames,
                                 Hashtable<Integer, MetaBucket> allMetaBuckets) throws Exception {
        // Initialize the MetaBuckets sub tree
        if (inXmlReader.ReadToFollowing("SMBs")) {
            // Uncompress the data and wrap with a reader
            inXmlReader.ReadToFollowing("ElemStr");
            XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
            // Go to the start of the tree
            innerReader.ReadToFollowing("SMBs");
            // Add all nodes
            while (innerReader.ReadToFollowing("SMB")) {
                MetaBucket metaBucket = new MetaBucket();
                metaBucket.LoadFromXmlReader(
                        innerReader.ReadSubtree(), "SMB", inUseNames);
                // Keep only the first meta bucket read for each ID
                if (!allMetaBuckets.containsKey(metaBucket.getID()))
                    allMetaBuckets.put(metaBucket.getID(), metaBucket);
            }
            innerReader.Close();
            // The meta bucket with ID 0 is the root meta bucket
            if (allMetaBuckets.containsKey(0)) {
                mRootMetaBucket = allMetaBuckets.get(0);

                // Initialize the sub meta bucket collections
                for (MetaBucket metaBucket : allMetaBuckets.values())
                    metaBucket.InitMetaBuckets();
                // Now let's create the children relationship
                for (MetaBucket cur : allMetaBuckets.values()) {
                    // A bucket whose parent ID was not read is left unattached.
                    if (allMetaBuckets.containsKey(cur.getParentID())) {
                        allMetaBuckets.get(cur.getParentID()).getMetaBuckets().Add(cur);
                    }
                }
            }

        }
    }

    /**
     * Serialises the header and the sections into one XML document. Each section is
     * gzip-compressed and Base64-encoded into an ElemStr element via GZipHelper, in the order
     * LoadFromXmlElement reads them. Meta buckets are not written.
     */
    public String ToXmlString() throws Exception {
        // DoInitAll makes every collection non-null, so the fields used directly below can be
        // dereferenced.
        DoInitAll();

        XmlWriter mainWriter = new XmlWriter();
        mainWriter.startDocument("UTF-8", true);

        mainWriter.startTag("Root");

        WriteSurveyHeader(mainWriter);

        // Questions
        XmlWriter innerWriter = new XmlWriter();
        innerWriter.startTag("SQs");

        getQuestions().SaveToXmlWriter(innerWriter, "SQ");

        innerWriter.endTag("SQs");
        innerWriter.endDocument();

        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // End of questions

        // Answers tag
        innerWriter = new XmlWriter();
        innerWriter.startTag("SANs");
        // Question answers and scale answers go into the same SANs section; the loader separates
        // them again.
        if (mQuestions != null) {
            for (Question question : mQuestions) {
                if (question.GetRealAnswers() != null) {
                    // Save answers
                    for (Answer answer : question.GetRealAnswers()) {
                        // Question answers with a negative index are left out of the file.
                        if (answer.getIndex() >= 0) {

                            innerWriter.startTag("SAN");

                            answer.SaveToXmlWriter(innerWriter);

                            innerWriter.endTag("SAN");
                        }
                    }
                }
            }
        }
        // Every scale answer is written; the index filter applies only to question answers.
        if (mSurveyScales != null) {
            for (SurveyScale scale : mSurveyScales) {
                if (scale.getAnswers() != null) {
                    // Save answers
                    for (Answer answer : scale.getAnswers()) {

                        innerWriter.startTag("SAN");

                        answer.SaveToXmlWriter(innerWriter);

                        innerWriter.endTag("SAN");
                    }
                }
            }
        }
        innerWriter.endTag("SANs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // End of answers

        // Topics tag
        innerWriter = new XmlWriter();
        innerWriter.startTag("STos");
        if (mQuestions != null) {
            for (Question question : mQuestions) {
                if (question.GetRealTopics() != null) {
                    // Save topics
                    for (Topic topic : question.GetRealTopics()) {
                        innerWriter.startTag("STo");

                        topic.SaveToXmlWriter(innerWriter);

                        innerWriter.endTag("STo");
                    }
                }
            }
        }
        innerWriter.endTag("STos");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // End of topics

        // Chapters
        innerWriter = new XmlWriter();
        innerWriter.startTag("SCs");
        // Chapters are flattened from the root, so the loader can rebuild the tree from parent
        // IDs.
        for (Chapter chapter : SurveyXmlHelper.GetFlatChaptersList(getRootChapter())) {
            innerWriter.startTag("SC");

            chapter.SaveToXmlWriter(innerWriter);

            innerWriter.endTag("SC");
        }
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of chapters

        // Bucket names
        innerWriter = new XmlWriter();
        innerWriter.startTag("SBNs");

        getBucketNames().SaveToXmlWriter(innerWriter, "SBN");

        innerWriter.endTag("SBNs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of bucket names

        // Attachments
        innerWriter = new XmlWriter();
        innerWriter.startTag("SATs");

        getAttachments().SaveToXmlWriter(innerWriter, "SAT");

        innerWriter.endTag("SATs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Attachments

        // Surveys Score
        innerWriter = new XmlWriter();
        innerWriter.startTag("SSCOs");

        getScores().SaveToXmlWriter(innerWriter, "SSCO");

        innerWriter.endTag("SSCOs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Surveys Score

        // Surveys Score Parts
        innerWriter = new XmlWriter();
        innerWriter.startTag("SPs");
        // Score parts are written flat, and the loader regroups them by score ID.
        for (Score score : mScores) {
            if (score.getScoreParts() != null) {
                // Save parts
                for (ScorePart scorePart : score.getScoreParts()) {

                    innerWriter.startTag("SP");

                    scorePart.SaveToXmlWriter(innerWriter);

                    innerWriter.endTag("SP");
                }
            }
        }
        innerWriter.endTag("SPs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Surveys Score Parts

        // Child Surveys
        innerWriter = new XmlWriter();
        innerWriter.startTag("CSs");

        mChildSurveys.SaveToXmlWriter(innerWriter, "CS");

        innerWriter.endTag("CSs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Child Surveys

        // Survey Scales
        innerWriter = new XmlWriter();
        innerWriter.startTag("SSCs");

        mSurveyScales.SaveToXmlWriter(innerWriter, "SSC");

        innerWriter.endTag("SSCs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Survey Scales

        // Questions Attachments
        innerWriter = new XmlWriter();
        innerWriter.startTag("QAs");
        if (mQuestions != null) {
            for (Question question : mQuestions) {
                if (question.getAttachments() != null) {
                    // Save Question Attachments
                    for (QuestionAttachment questionAttachment : question.getQuestionAttachments()) {
                        innerWriter.startTag("QA");

                        questionAttachment.SaveToXmlWriter(innerWriter);

                        innerWriter.endTag("QA");
                    }
                }
            }
        }
        innerWriter.endTag("QAs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Questions Attachments

        // Survey Languages
        innerWriter = new XmlWriter();
        innerWriter.startTag("SLs");

        mSurveyLanguages.SaveToXmlWriter(innerWriter, "SL");

        innerWriter.endTag("SLs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Survey Languages

        // Survey Texts
        innerWriter = new XmlWriter();
        innerWriter.startTag("STes");

        mSurveyTexts.SaveToXmlWriter(innerWriter, "STe");

        innerWriter.endTag("STes");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Survey Texts

        mainWriter.endTag("Root");

        mainWriter.endDocument();
        return mainWriter.toString();
    }

    /**
     * Returns the text between the first "</Survey>" and the first "</Root>", i.e. the section
     * elements without the header, or null if either tag is missing. Example:
     * "<Root><Survey>h</Survey><SQs/></Root>" gives "<SQs/>".
     */
    public String GetInnerXMLWithoutSurvey(String inOriginalXML) {
        String retVal = null;
        int startPos = inOriginalXML.indexOf("</Survey>");
        int endPos = inOriginalXML.indexOf("</Root>");
        if (startPos != -1 && endPos != -1) {
            startPos += "</Survey>".length();
            retVal = inOriginalXML.substring(startPos, endPos);
        }
        return retVal;
    }

    private void WriteSurveyHeader(XmlWriter ioWriter) throws Exception {
        // The version attributes go on the Survey element before its content, where
        // ReadVersionNumberAndString reads them back.
        ioWriter.startTag("Survey");
        WriteVersionNumber(ioWriter);

        SaveToXmlWriter(ioWriter);

        ioWriter.endTag("Survey");
    }

    public static void WriteVersionNumber(XmlWriter inWriter) throws IllegalArgumentException, IllegalStateException,
            IOException {
        // The attribute names match kVersionNumberAttrib and kVersionNameAttrib.
        inWriter.attribute("VersionNumber", new Integer(getVersionNumber())
                .toString());

        inWriter.attribute("VersionName", getVersionString());
    }

    /**
     * Creates only the collections whose field is still null, so data that is already loaded is
     * kept. Unlike the lazy getters, it never calls Load.
     */
    private void DoInitAll() {
        if (mQuestions == null) {
            InitQuestions();
        }
        if (mBucketNames == null) {
            InitBucketNames();
        }
        if (mAttachments == null) {
            InitAttachments();
        }
        if (mScores == null) {
            InitScores();
        }
        if (mChildSurveys == null) {
            InitChildSurveys();
        }
        if (mSurveyScales == null) {
            InitSurveyScales();
        }
        if (mSurveyLanguages == null) {
            InitSurveyLanguages();
        }
        if (mSurveyTexts == null) {
            InitSurveyTexts();
        }
    }

    public boolean ValidateQuestion(Question inQuestion) {
        inQuestion.setInvalidError("");
        boolean retVal = true;
        String line =
                String.format("- Question %1$s: ", inQuestion.getmIdx() + 1);
        if (!IsUniqueVarName(inQuestion.getVariableName(), inQuestion.getID())) {
            retVal = false;
            inQuestion.setInvalidError(line + "The Variable Name of the question must be unique ["
                    + inQuestion.getVariableName() + "].\n");
        }
        // ValidateFields runs even after a name clash, so both checks are applied in one call.
        if (!inQuestion.ValidateFields()) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Checks whether a chapter can be shown as a super grid, which is tested when inAsSuperGrid is
     * true or the chapter is flagged. The check fails if the chapter has sub-chapters or no
     * questions, or if it holds a custom question, a multi-topic question rendered as a rank scale
     * or rank grid, a numeric or multi-numeric question using a rating bar, or a topics-on-image
     * question. A chapter that is neither flagged nor tested returns true.
     */
    public boolean ValidateChapterSuperGrid(Chapter inChapter, boolean inAsSuperGrid) {
        boolean retVal = true;
        // Clears the chapter's previous error text; this method sets no new message.
        inChapter.setInvalidError("");
        if (inAsSuperGrid || inChapter.getSuperGrid()) {
            if (inChapter.getChapters().size() > 0)
                retVal = false;
            if (inChapter.getQuestions().getCount() == 0)
                retVal = false;
            else {
                // Every question is checked even after a failure, because the result only ever
                // changes from true to false.
                for (Question ques : inChapter.getQuestions()) {
                    if (ques.getCustomQuestion()) {
                        retVal = false;
                    } else
                        switch (ques.getQuestionType()) {
                            case eqtMultiTopics:
                                if (ques.getRenderAsRankScale() || ques.getRenderAsRankScaleGrid()) {
                                    retVal = false;
                                }
                                break;
                            case eqtMultiTopicsSelect:
                                if (ques.getRenderAsRankScale() || ques.getRenderAsRankScaleGrid()) {
                                    retVal = false;
                                }
                                break;
                            case eqtNumeric:
                                if (ques.getNumericEditorType() == eNumericEditorType.RatingBar) {
                                    retVal = false;
                                }
                                break;
                            // Not supported in super grid
                            case eqtPositionTopicsOnImage:
                                retVal = false;
                                break;
                            case eqtMultiNumeric:
                                if (ques.getNumericEditorType() == eNumericEditorType.RatingBar) {
                                    retVal = false;
                                }
                                break;

                            default:
                                break;
                        }
                }
            }
        }
        return retVal;
    }

    public boolean getHasScores() {
        // Calls getScores, so an unloaded survey triggers Load. A null or empty collection means
        // there are no scores.
        return !(getScores() == null || getScores().size() <= 0);
    }

    public boolean IsUniqueVarName(String inVarName, int inQuesID) {
        for (Question ques : getQuestions()) {
            // The question with inQuesID is skipped, so a question never clashes with its own
            // name. Passing an ID that no question has tests the name against all of them.
            if (ques.getID() != inQuesID && !ques.IsUniqueVarName(inVarName))
                return false;
        }

        return true;
    }

    public boolean IsSameStructure(Survey inSurvey) {
        // Compares only the question collections; header fields and other collections are not
        // compared.
        return getQuestions().IsSameStructure(inSurvey.getQuestions());
    }

    /**
     * @return An indication if this survey contains excluded questions.
     */
    public boolean getContainsExludedQuestions() {
        boolean retVal = false;

        for (Question ques : getQuestions()) {
            if (ques.mExcluded) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    public void GenerateQuestionIDs() {
        // Only questions still at -1 get a new ID. Existing IDs are kept, and the counter advances
        // once per new question.
        for (Question ques : getQuestions()) {
            if (ques.getID() == -1) {
                ques.setID(GetNextQuesID());
            }
        }
    }


    public Chapter GetChapterByID(int inChapterID) {
        Chapter retVal = null;
        // The root is checked first. Otherwise sub-chapters are searched in GetAllSubChapters
        // order, and null is returned if none matches.
        if (inChapterID == getRootChapter().getID()) {
            retVal = getRootChapter();
        } else {
            for (Chapter chapter : getRootChapter().GetAllSubChapters()) {
                if (chapter.getID() == inChapterID) {
                    retVal = chapter;
                    break;
                }
            }
        }

        return retVal;
    }

    public void UpdateChapterIndices() {
        // Numbers the sub-chapters 0, 1, 2… in GetAllSubChapters order. The root is skipped and
        // keeps its own index.
        int counter = 0;
        for (Chapter chapter : getRootChapter().GetAllSubChapters()) {
            if (chapter != getRootChapter()) {
                chapter.setIdx(counter++);
            }
        }
    }

    public String GetTranslatedBucketMessage(int inBucketID, String inOriginalText) {
        // Bucket messages are looked up by bucket ID with no parent (-1).
        return GetTranslatedText(inOriginalText, inBucketID, -1, eSurveyTextItemType.BucketMessage,
                eSurveyTextSubType.Unknown.getValue());
    }

    public String GetTranslatedValidationText(int inQuestionID, String inOriginalText, int inValidationID) {
        // Validation texts use the validation ID as the item and the question ID as the parent.
        return GetTranslatedText(inOriginalText, inValidationID, inQuestionID, eSurveyTextItemType.ValidationText,
                eSurveyTextSubType.Unknown.getValue());
    }

    public String GetTranslatedText(Question inQuestion, String inOriginalText, eSurveyTextSubType inSubType) {
        String retVal = inOriginalText;
        if (getSurveyTexts() != null) {
            // Name is never translated. The text subtypes from HTML to Description are translated
            // only when a language is selected. BeforeText and AfterText are looked up even with
            // language -1, and SurveyTexts.IsTextStored decides whether anything is found.
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                case Rtf:
                case LowerText:
                case UpperText:
                case MiddleText:
                case IrrelevantColumn:
                case TotalText:
                case RemainText:
                case Description:
                    if (getCurrentLanguageID() != -1)
                        retVal = GetTranslatedText(inOriginalText, inQuestion.getID(), -1, eSurveyTextItemType.Question,
                                inSubType.getValue());
                    break;
                case BeforeText:
                case AfterText:
                    // Translated even when no current language is set
                    retVal = GetTranslatedText(inOriginalText, inQuestion.getID(), -1, eSurveyTextItemType.Question,
                            inSubType.getValue());
                    break;

                default:
                    break;
            }
        }
        return retVal;
    }

    public String GetTranslatedText(Topic inAnswer, Question inQuestion, eSurveyTextSubType inSubType) {

        // Starts from the topic's own text for the subtype. When the question uses a topic scale,
        // the lookup uses the scale ID as the parent and the Scale item type, instead of the
        // question ID and Topic.
        String retVal = GetOriginalText(inAnswer, inSubType);
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            int parentID = inQuestion.getID();
            if (inQuestion.getTopicScaleID() > 0) {
                parentID = inQuestion.getTopicScaleID();
            }
            eSurveyTextItemType itemType;
            if (inQuestion.getTopicScaleID() > 0) {
                itemType = eSurveyTextItemType.Scale;
            } else {
                itemType = eSurveyTextItemType.Topic;
            }
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(retVal, inAnswer.getID(), parentID, itemType, inSubType.getValue());
                    break;

                default:
                    break;
            }
        }
        return retVal;
    }

    /**
     * Return the translated text of a topic in a scale.
     */
    public String GetTranslatedText(Topic inAnswer, SurveyScale inScale, String inOriginalText,
                                    eSurveyTextSubType inSubType) {
        String retVal = inOriginalText;
        // Only HTML, PlainText, Perf, Report and Review are translated; other subtypes keep
        // inOriginalText.
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            eSurveyTextItemType itemType = eSurveyTextItemType.Scale;
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(inOriginalText, inAnswer.getID(), inScale.getScaleID(), itemType,
                            inSubType.getValue());
                    break;

                default:
                    break;
            }

        }

        return retVal;
    }

    /**
     * Allows one step of fallback into the scale. The inner call passes false, so it does not
     * recurse again.
     */
    static String GetOriginalText(Answer ioAnswer, eSurveyTextSubType inSubType) {
        return GetOriginalTextInner(ioAnswer, inSubType, true);
    }

    /**
     * Picks the answer's HTML, plain or report text according to the subtype; other subtypes give
     * null. When that text is null or empty and inCheckScale is true, it reads the same subtype
     * from the answer with the same ID in the scale of the answer's question. Any exception on
     * that path, such as a missing scale or answer, is swallowed and the first result is returned.
     */
    static String GetOriginalTextInner(Answer ioAnswer, eSurveyTextSubType inSubType, boolean inCheckScale) {
        String retVal = null;
        switch (inSubType) {
            case HTML:
                retVal = ioAnswer.getTextHTML();
                break;
            case PlainText:
                retVal = ioAnswer.getText();
                break;
            case Name:
                break;
            case Report:
                retVal = ioAnswer.getReportText();
                break;

            default:
                break;
        }
        try {
            // If we reference a scale question, we will retrieve text from the scale itself
            if (inCheckScale && DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
                Question ques = ioAnswer.getQuestionMightBeNullForScaleQuestion();
                if (ques != null && ques.getScaleID() != -1) {
                    retVal = GetOriginalTextInner(ques.getSurvey().getSurveyScales().GetScaleByID(ques.getScaleID())
                            .getAnswers().FindByID(ioAnswer.getID()), inSubType, false);
                }
            }
        } catch (Exception ex) {

        }
        return retVal;
    }

    /**
     * Same fallback for topics. When the topic's text is empty and its question has a topic scale,
     * the scale's answer with the topic's ID supplies the text.
     */
    static String GetOriginalText(Topic ioTopic, eSurveyTextSubType inSubType) {
        String retVal = null;
        switch (inSubType) {
            case HTML:
                retVal = ioTopic.getTextHTML();
                break;
            case PlainText:
                retVal = ioTopic.getText();
                break;
            case Name:
                break;
            case Report:
                retVal = ioTopic.getReportText();
                break;

            default:
                break;
        }
        try {
            // If we reference a scale question, we will retrieve text from the scale itself
            if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
                Question ques = ioTopic.getQuestion();
                if (ques != null && ques.getTopicScaleID() != -1) {
                    retVal = GetOriginalTextInner(ques.getSurvey().getSurveyScales()
                            .GetScaleByID(ques.getTopicScaleID()).getAnswers().FindByID(ioTopic.getID()), inSubType,
                            false);
                }
            }
        } catch (Exception ex) {

        }
        return retVal;
    }

    public String GetTranslatedText(Answer inAnswer, Question inQuestion, eSurveyTextSubType inSubType) {

        String retVal = GetOriginalText(inAnswer, inSubType);
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            int parentID = inQuestion.getID();
            // The parent and item type depend on where the answer lives. An answer owned by a
            // scale uses its scale's ID. An answer of a question bound to a scale uses the
            // question's scale ID. Only a plain question answer uses the question ID with the
            // Answers item type.
            if (inAnswer.getIsScale()) {
                parentID = inAnswer.getScale().getScaleID();
            } else if (inQuestion.getScaleID() > 0) {
                parentID = inQuestion.getScaleID();
            }
            eSurveyTextItemType itemType;
            if (inAnswer.getIsScale() || inQuestion.getScaleID() > 0) {
                itemType = eSurveyTextItemType.Scale;
            } else {
                itemType = eSurveyTextItemType.Answers;
            }
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(retVal, inAnswer.getID(), parentID, itemType, inSubType.getValue());
                    break;

                default:
                    break;
            }

        }
        return retVal;
    }

    /**
     * Return the translated text of a answer in a scale.
     */
    public String GetTranslatedText(Answer inAnswer, SurveyScale inScale, String inOriginalText,
                                    eSurveyTextSubType inSubType) {
        // Same subtype filter as the scale topic overload, with the scale ID as the parent.
        String retVal = inOriginalText;
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            eSurveyTextItemType itemType = eSurveyTextItemType.Scale;
            switch (inSubType) {

                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(inOriginalText, inAnswer.getID(), inScale.getScaleID(), itemType,
                            inSubType.getValue());
                    break;

                default:
                    break;
            }

        }

        return retVal;
    }

    public String GetTranslatedText(Chapter inChapter, String inOriginalText, eSurveyTextSubType inSubType) {

        String retVal = inOriginalText;
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            // Chapters translate Name as well, unlike answers and topics. Other subtypes keep the
            // original text.
            switch (inSubType) {
                case HTML:
                case PlainText:
                case Report:
                case Rtf:
                case Name:
                    retVal = GetTranslatedText(inOriginalText, inChapter.getID(), -1, eSurveyTextItemType.Chapter,
                            inSubType.getValue());
                    break;
            }
        }
        return retVal;
    }

    /**
     * Core lookup shared by the overloads. It returns inOriginalText unless SurveyTexts reports
     * that texts of this language, item type and subtype are stored and a matching text exists. A
     * missing HTML text falls back to the PlainText entry for the same item.
     */
    private String GetTranslatedText(String inOriginalText, int inItemID, int inItemParentID,
                                     eSurveyTextItemType inItemType, int inItemSubType) {

        String retVal = inOriginalText;

        if (getSurveyTexts() != null
                && SurveyTexts.IsTextStored(getCurrentLanguageID(), inItemType, inItemSubType)) {
            SurveyText st = getSurveyTexts().GetText(getCurrentLanguageID(), inItemID, inItemParentID, inItemType,
                    inItemSubType);
            if (st != null) {
                retVal = st.getText();
            } else {
                // If we asked for HTML, but we don't have the HTML stored, we will fallback to plain text
                if (inItemSubType == eSurveyTextSubType.HTML.getValue()) {
                    st = getSurveyTexts().GetText(getCurrentLanguageID(), inItemID, inItemParentID, inItemType,
                            eSurveyTextSubType.PlainText.getValue());
                    if (st != null) {
                        retVal = st.getText();
                    }
                }
            }
        }
        return retVal;
    }

	/** Returns the value of the data column at the given index; empty texts are returned as DBNull. */
	@Override
	public Object GetColumnData(int inIdx) {
		Object retVal = null;

		// The index order follows sNames and sTypes; unknown indexes return null.
		switch (inIdx)
		{
		case 0:
			retVal = getID();
			break;

		case 1:
			retVal = mOrganizationID;
			break;

		case 2:
			retVal = mName;
			break;

		case 3:
			retVal = mDescription;
			break;

		case 4:
			// Reads through the deprecated accessor, so column 4 still carries mSealed.
			retVal = getSealed();
			break;

		case 5:
			retVal = mCreatorName;
			break;

		case 6:
			retVal = getTimeCreated();
			break;

		case 7:
			retVal = getTimeModified();
			break;

		case 8:
			retVal = getTimeSealed();
			break;

		case 9:
			retVal = getRandomed();
			break;

		case 10:
			retVal = getHalfRandomed();
			break;

		case 11:
			retVal = getNextQuestionID();
			break;

		case 12:
			retVal = getReadOnly();
			break;

		case 13:
			// Returned as the raw int, not converted through getDeleted.
			retVal = mDeleted;
			break;

		case 14:
			retVal = getULAssembly();
			break;

		case 15:
			retVal = getULClassName();
			break;

		case 16:
			retVal = mULSource;
			break;

		case 17:
			retVal = getRestrictSPSS();
			break;

		case 18:
			retVal = getExtraText1();
			break;

		case 19:
			retVal = getExtraBool1();
			break;

		case 20:
			retVal = getExtraBool2();
			break;

		case 21:
			retVal = getExtraInt1();
			break;

		case 22:
			retVal = getExtraInt2();
			break;

		case 23:
			retVal = getSTGVersion();
			break;

		case 24:
			retVal = getULAssemblyData();
			break;

		case 25:
			retVal = getNumOfQuestionsInPage();
			break;

		case 26:
			retVal = getVersion();
			break;

		case 27:
			retVal = getNextChapterID();
			break;

		case 28:
			retVal = getDefaultChapterDesc();
			break;

		case 29:
			retVal = getFlags();
			break;

		case 30:
			retVal = getNextAnswerID();
			break;

		case 31:
			retVal = getClientData();
			break;

		case 32:
			retVal = getDefaultFont();
			break;

		case 33:
			retVal = getComment();
			break;

		case 34:
			retVal = mExternalSystem;
			break;

		case 35:
			retVal = mNextScoreID;
			break;

		case 36:
			retVal = mLocationStoreID;
			break;

		case 37:
			retVal = mNextScaleID;
			break;

		case 38:
			retVal = mMode;
			break;

		case 39:
			retVal = getDefTextPanelHeight();
			break;

		case 40:
			retVal = getDefAnswerPanelHeight();
			break;

		case 41:
			retVal = getSurveyFlags2();
			break;

		case 42:
			retVal = getNumOfQuestionsPDA();
			break;

		case 43:
			retVal = getNumOfQuestionsPC();
			break;

		case 44:
			retVal = getNumOfQuestionsSmartPhone();
			break;

		case 45:
			retVal = getNextLangID();
			break;

		case 46:
			// Columns 46 to 57 all use this empty-to-DBNull rule.
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionCounterResetText(), "") ? DBNull.Value : getQuestionCounterResetText());
			break;

		case 47:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionNumericResetText(), "") ? DBNull.Value : getQuestionNumericResetText());
			break;

		case 48:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionStopperResetText(), "") ? DBNull.Value : getQuestionStopperResetText());
			break;

		case 49:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSurveyCanceled(), "") ? DBNull.Value : getQuestionFormSurveyCanceled());
			break;

		case 50:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSurveyFiltered(), "") ? DBNull.Value : getQuestionFormSurveyFiltered());
			break;

		case 51:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormCanotExit(), "") ? DBNull.Value : getQuestionFormCanotExit());
			break;

		case 52:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSureToCancelNoSave(), "") ? DBNull.Value : getQuestionFormSureToCancelNoSave());
			break;

		case 53:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSureToCancel(), "") ? DBNull.Value : getQuestionFormSureToCancel());
			break;

		case 54:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSaved(), "") ? DBNull.Value : getQuestionFormSaved());
			break;

		case 55:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getPromptOnSubmitText(), "") ? DBNull.Value : getPromptOnSubmitText());
			break;

		case 56:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getPromptOnCancelText(), "") ? DBNull.Value : getPromptOnCancelText());
			break;

		case 57:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getPromptOnFilterText(), "") ? DBNull.Value : getPromptOnFilterText());
			break;

		case 58:
			retVal = getStartWithLangID();
			break;

		case 59:

			retVal = mReportFlags;
			break;

		case 60:
			retVal = getSurveyFlags3();
			break;

		case 61:
			// The client type is exposed as its enum ordinal.
			retVal = mClientTypes.ordinal();
			break;

		case 62:
			retVal = mMDDScript;
			break;

		case 63:
			retVal = mMDDScriptOps;
			break;

		case 64:
			retVal = mMDDScriptRouting;
			break;

		case 65:
			retVal = mFlagIfDuredLessThan;
			break;

		case 66:
			retVal = mFlagIfDuredMoreThan;
			break;

		case 67:
			// The properties are flattened to a string; SetColumnData rebuilds them with new
			// Properties(String).
			retVal = mProperties.toString();
			break;

		case 68:
			retVal = getSurveyFlags4();
			break;

		case 69:
			retVal = getSurveyInternalPropsAsString();
			break;

		case 70:
			retVal = mSurveyLogicVersion;
			break;
		case 71:
			retVal = mAutoCloseDate;
			break;

		default:
			break;
		}
		return retVal;

	}

	

	/**
	 * Assigns column inIdx from a loosely typed value. A value of the wrong type is ignored but
	 * still reported as success; only an index outside 0 to 71 returns false. Flag words 41, 60
	 * and 68 store -1 as 0. Enum columns 38 and 61 go through Utils.SafeValueOf, with Draft or
	 * Android as the first argument.
	 */
	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		try {
			switch( inIdx ) {
			// Index 0 writes mID directly, so child collections keep their old survey ID; setID is
			// the method that copies the ID to them.
			case 0:  if(inData instanceof Guid ) { mID = (Guid) inData;} break;
			case 1 : if(inData instanceof String ) { mOrganizationID = (String) inData;} break;
			case 2 : if(inData instanceof String ) { mName = (String) inData;} break;
			case 3 : if(inData instanceof String ) { mDescription = (String) inData;} break;
			case 4 : if(inData instanceof Boolean ) { setSealed( (Boolean) inData);} break;
			case 5 : if(inData instanceof String ) { mCreatorName = (String) inData;} break;
			case 6 : if(inData instanceof Date ) { setTimeCreated( (Date) inData);} break;
			case 7 : if(inData instanceof Date ) { setTimeModified( (Date) inData);} break;
			case 8 : if(inData instanceof Date ) { setTimeSealed( (Date) inData);} break;
			case 9 : if(inData instanceof Boolean ) { setRandomed( (Boolean) inData);} break;
			case 10 : if(inData instanceof Boolean ) { setHalfRandomed( (Boolean) inData);} break;
			case 11 : if(inData instanceof Integer ) { setNextQuestionID( (Integer) inData);} break;
			case 12 : if(inData instanceof Boolean ) { setReadOnly( (Boolean) inData);} break;
			case 13 : if(inData instanceof Integer ) { mDeleted = (Integer) inData;} break;
			case 14 : if(inData instanceof byte [] ) { setULAssembly( (byte[]) inData);} break;
			case 15 : if(inData instanceof String ) { setULClassName( (String) inData);} break;
			case 16 : if(inData instanceof String ) { setULSource( (String) inData);} break;
			case 17 : if(inData instanceof Boolean ) { setRestrictSPSS( (Boolean) inData);} break;
			case 18 : if(inData instanceof String ) { setExtraText1( (String) inData);} break;
			case 19 : if(inData instanceof Boolean ) { setExtraBool1( (Boolean) inData);} break;
			case 20 : if(inData instanceof Boolean ) { setExtraBool2( (Boolean) inData);} break;
			case 21 : if(inData instanceof Integer ) { setExtraInt1( (Integer) inData);} break;
			case 22 : if(inData instanceof Integer ) { setExtraInt2( (Integer) inData);} break;
			case 23 : if(inData instanceof String ) { setSTGVersion( (String) inData);} break;
			case 24 : if(inData instanceof byte [ ] ) { setULAssemblyData( (byte[]) inData);} break;
			case 25 : if(inData instanceof Integer ) { setNumOfQuestionsInPage( (Integer) inData);} break;
			case 26 : if(inData instanceof Integer ) { setVersion( (Integer) inData);} break;
			case 27 : if(inData instanceof Integer ) { setNextChapterID( (Integer) inData);} break;
			case 28 : if(inData instanceof String ) { setDefaultChapterDesc( (String) inData);} break;
			case 29 : if(inData instanceof Integer ) { setFlags( (Integer) inData);} break;
			case 30 : if(inData instanceof Integer ) { setNextAnswerID( (Integer) inData);} break;
			case 31 : if(inData instanceof String ) { setClientData( (String) inData);} break;
			case 32 : if(inData instanceof String ) { setDefaultFont( (String) inData);} break;
			case 33 : if(inData instanceof String ) { setComment( (String) inData);} break;
			case 34 : if(inData instanceof Integer ) { mExternalSystem = (Integer) inData;} break;
			case 35 : if(inData instanceof Integer ) { mNextScoreID = (Integer) inData;} break;
			case 36 : if(inData instanceof Integer ) { mLocationStoreID = (Integer) inData;} break;
			case 37 : if(inData instanceof Integer ) { mNextScaleID = (Integer) inData;} break;
			// Mode arrives as a Byte, matching sTypes[38].
			case 38 : if(inData instanceof Byte ) { mMode = Utils.SafeValueOf(eSurveyMode.Draft, ((Byte)inData).intValue() );} break;
			case 39 : if(inData instanceof Integer ) { setDefTextPanelHeight( (Integer) inData);} break;
			case 40 : if(inData instanceof Integer ) { setDefAnswerPanelHeight( (Integer) inData);} break;
			case 41 : if(inData instanceof Integer ) { if( (Integer)inData == -1 ) { setSurveyFlags2(0); } else { setSurveyFlags2( (Integer) inData); }} break;
			case 42 : if(inData instanceof Integer ) { setNumOfQuestionsPDA( (Integer) inData);} break;
			case 43 : if(inData instanceof Integer ) { setNumOfQuestionsPC( (Integer) inData);} break;
			case 44 : if(inData instanceof Integer ) { setNumOfQuestionsSmartPhone( (Integer) inData);} break;
			case 45 : if(inData instanceof Integer ) { setNextLangID( (Integer) inData);} break;
			case 46 : if(inData instanceof String ) { setQuestionCounterResetText( (String) inData);} break;
			case 47 : if(inData instanceof String ) { setQuestionNumericResetText( (String) inData);} break;
			case 48 : if(inData instanceof String ) { setQuestionStopperResetText( (String) inData);} break;
			case 49 : if(inData instanceof String ) { setQuestionFormSurveyCanceled( (String) inData);} break;
			case 50 : if(inData instanceof String ) { setQuestionFormSurveyFiltered( (String) inData);} break;
			case 51 : if(inData instanceof String ) { setQuestionFormCanotExit( (String) inData);} break;
			case 52 : if(inData instanceof String ) { setQuestionFormSureToCancelNoSave( (String) inData);} break;
			case 53 : if(inData instanceof String ) { setQuestionFormSureToCancel( (String) inData);} break;
			case 54 : if(inData instanceof String ) { setQuestionFormSaved( (String) inData);} break;
			case 55 : if(inData instanceof String ) { setPromptOnSubmitText( (String) inData);} break;
			case 56 : if(inData instanceof String ) { setPromptOnCancelText( (String) inData);} break;
			case 57 : if(inData instanceof String ) { setPromptOnFilterText( (String) inData);} break;
			case 58 : if(inData instanceof Integer ) { setStartWithLangID( (Integer) inData);} break;
			case 59 : if(inData instanceof Integer ) { mReportFlags = (Integer) inData;} break;
			case 60 : if(inData instanceof Integer ) { if( (Integer)inData == -1 ) { setSurveyFlags3(0); } else { setSurveyFlags3( (Integer) inData); }} break;
			// The client type accepts either a Byte or an Integer code.
			case 61 : if(inData instanceof Byte ) { mClientTypes = Utils.SafeValueOf(eClientTypes.Android, ((Byte)inData).intValue() );} else if(inData instanceof Integer){mClientTypes = Utils.SafeValueOf(eClientTypes.Android, ((Integer) inData).intValue() );} break;
			case 62 : if(inData instanceof String ) { mMDDScript = (String) inData;} break;
			case 63 : if(inData instanceof String ) { mMDDScriptOps = (String) inData;} break;
			case 64 : if(inData instanceof String ) { mMDDScriptRouting = (String) inData;} break;
			case 65 : if(inData instanceof Integer ) { mFlagIfDuredLessThan = (Integer) inData;} break;
			case 66 : if(inData instanceof Integer ) { mFlagIfDuredMoreThan = (Integer) inData;} break;
			// A new Properties object replaces the old one.
			case 67 : if(inData instanceof String ) { mProperties = new Properties((String) inData); } break;
			case 68 : if(inData instanceof Long ) { if( (Long)inData == -1L ) { setSurveyFlags4(0L); } else { setSurveyFlags4( (Long) inData); }} break;
			case 69 : if(inData instanceof String ) { setSurveyInternalPropsAsString( (String) inData);} break;
			case 70 : if(inData instanceof Integer ) { mSurveyLogicVersion = (Integer) inData;} break;
			case 71 : if(inData instanceof Date ) { mAutoCloseDate = (Date) inData;} break;
			default:
				return false;
			}
			return true;
		} catch(RuntimeException ex) {
			// A runtime failure in a setter is logged with the index and the value, and the call
			// still returns true.
			Logger.LogError(R.string.ERROR_SURVEY004E, new Object[]{Integer.valueOf(inIdx), inData.toString(), Utils.GetException(ex)});
			return true;
		}
	}

	@Override
	public int GetNumOfCols() {
		// Number of columns, taken from sNames (72).
		return sNames.length;
	}

	@Override
	public Class GetColumnType(int inIdx) {
		// No bounds check is made, so an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return sTypes[inIdx];
	}

	/**
	 * Survey-level UI texts have no original text, so the result is an empty string unless a
	 * translation is stored for the current language. The item and parent IDs are both -1.
	 */
	public String GetSurveyUIText(eUIPartsSubType inSubType) {
		return GetTranslatedText("", -1, -1,
				eSurveyTextItemType.Survey, inSubType.getValue()
		);
	}



	// Gzip and Base64 helpers for compressed element content
	public static class GZipHelper
	{
		/**
		 * Writes an ElemStr element whose text is Base64 of the gzip-compressed string;
		 * elemToReader performs the reverse.
		 */
		public static void AddElemStrToWriter(XmlWriter writer, String ElemString) throws IOException, Exception
		{
			writer.Add("ElemStr", Base64.encodeBytes(zipStringToBytes(ElemString)));
		}

		/**
		 * Same encoding as AddElemStrToWriter, returned as a string instead of written.
		 */
		public static String CompressToBase64( String text) throws IOException  
		{
			return Base64.encodeBytes(zipStringToBytes(text));
		}
		/**
		 * Decodes the Base64 text with getUUBytes and exposes the gunzipped bytes as a stream.
		 */
		public static GZIPInputStream DecompressFromBase64ToStream(String str) throws IOException
		{
		    return new GZIPInputStream(new ByteArrayInputStream(Base64.getUUBytes(str)));
		}
		
		/**
		 * Only Base64-decodes; no gunzip step is applied. The bytes become a String in the
		 * platform default charset.
		 */
		public static String DecompressFromBase64(String str) throws IOException
		{
			return new String(Base64.decode(str));
		}
		/**
		 * Reads the current element's text, Base64-decodes it, gunzips it and wraps the result in
		 * a new XmlReader. The loader closes each reader after reading its section.
		 */
		public static XmlReader elemToReader(XmlReader reader) throws IOException, Exception
		{
			String binaryStr = reader.ReadElementContentAsString();
			byte[] binaryData = Base64.getUUBytes(binaryStr);
			ByteArrayInputStream bis = new ByteArrayInputStream(binaryData);
			GZIPInputStream gzis = new GZIPInputStream(bis);
			return new XmlReader(gzis);
		}
		/**
		 * Encodes with the platform default charset and gzips into memory. Closing the buffered
		 * stream flushes it and finishes the gzip trailer; this must happen before toByteArray, or
		 * the output would be incomplete.
		 */
		public static byte[] zipStringToBytes(String input) throws IOException  
		{
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    
		    BufferedOutputStream bufos = new BufferedOutputStream(new GZIPOutputStream(bos));
		    bufos.write(input.getBytes());
		    bufos.close();
		    
		    byte[] retval = bos.toByteArray();
		    
		    bos.close();
		    return retval;
		}
		/**
		 * Inflates in 1 KB chunks until read returns 0 or -1, then decodes with the platform
		 * default charset.
		 */
		public static String unzipStringFromBytes(byte[] bytes) throws IOException  
		{
		    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		    BufferedInputStream bufis = new BufferedInputStream(new GZIPInputStream(bis));
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    byte[] buf = new byte[1024];
		    
		    while (true) {
		        int len = bufis.read(buf); 
		        if (len > 0) 
		            bos.write(buf, 0, len);
		        else 
		            break;
		    }
		    
		    String retval = bos.toString();
		    bis.close();
		    bufis.close();
		    bos.close();        
		    
		    return retval;
		}
		
	}

	/**
	 * Sets a header field from the text of its XML element. Numeric fields use Integer.parseInt or
	 * Long.parseLong and throw NumberFormatException on bad text. Dates use the deprecated
	 * Date(String) parser, and the two assembly fields take the string's bytes in the default
	 * charset. Unlike the column setters, the flag words are stored exactly as parsed, so -1 is
	 * not turned into 0.
	 */
	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue) {

		// The enum must be this class's Fields; any other enum throws ClassCastException.
		Fields inLocalField = (Fields) inField;

		switch (inLocalField) {
			case ClientData:
				this.mClientData = inValue;
				break;
			case Comment:
				this.mComment = inValue;
				break;
			case Creator:
				this.mCreatorName = inValue;
				break;
			case DefAnswerPanelHeight:
				this.mDefAnswerPanelHeight = Integer.parseInt(inValue);
				break;
			case DefaultChapterDesc:
				this.mDefaultChapterDesc = inValue;
				break;
			case DefTextPanelHeight:
				this.mDefTextPanelHeight = Integer.parseInt(inValue);
				break;
			case DefaultFont:
				this.mDefaultFont = inValue;
				break;
			case Deleted:
				this.mDeleted = Integer.parseInt(inValue);
				break;
			case Description:
				this.mDescription = inValue;
				break;
			case ExternalSystem:
				this.mExternalSystem = Integer.parseInt(inValue);
				break;
			case ExtraBool1:
				this.mExtraBool1 = Boolean.parseBoolean(inValue);
				break;
			case ExtraBool2:
				this.mExtraBool2 = Boolean.parseBoolean(inValue);
				break;
			case ExtraInt1:
				this.mExtraInt1 = Integer.parseInt(inValue);
				break;
			case ExtraInt2:
				this.mExtraInt2 = Integer.parseInt(inValue);
				break;
			case ExtraText1:
				this.mExtraText1 = inValue;
				break;
			case Flags:
				this.mFlags = Integer.parseInt(inValue);						
				break;
			case HalfRandomed:
				this.mHalfRandomed = Boolean.parseBoolean(inValue);
				break;
			case LocationStoreID:
				this.mLocationStoreID = Integer.parseInt(inValue);								
				break;
			case Mode:
				// Mode and ClientTypes are parsed from text by Utils.SafeValueOf, with Draft or
				// Android as the first argument.
				this.mMode = Utils.SafeValueOf(eSurveyMode.Draft, inValue);
			    break;				
			case NextAnswerID:
				this.mNextAnswerID = Integer.parseInt(inValue);			
				break;
			case NextChapterID:
				this.mNextChapterID = Integer.parseInt(inValue);			
				break;
			case NextLangID:
				this.mNextLangID = Integer.parseInt(inValue);
				break;
			case NextQuestionID:
				this.mNextQuestionID = Integer.parseInt(inValue);
				break;
			case NextScaleID:
				this.mNextScaleID = Integer.parseInt(inValue);				
				break;
			case NextScoreID:
				this.mNextScoreID = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsInPage:
				this.mNumOfQuestionsInPage = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsPC:
				this.mNumOfQuestionsPC = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsPDA:
				this.mNumOfQuestionsPDA = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsSmartPhone:
				this.mNumOfQuestionsSmartPhone = Integer.parseInt(inValue);				
				break;
			case OrgId:
				this.mOrganizationID = inValue;
				break;
			case PromptOnCancelText:
				this.mPromptOnCancelText = inValue;
				break;
			case PromptOnFilterText:
				this.mPromptOnFilterText = inValue;
				break;
			case PromptOnSubmitText:
				this.mPromptOnSubmitText = inValue;
				break;
			case QuestionCounterResetText:
				this.mQuestionCounterResetText = inValue;
				break;
			case QuestionFormCanotExit:
				this.mQuestionFormCannotExit = inValue;
				break;
			case QuestionFormSaved:
				this.mQuestionFormSaved = inValue;
				break;
			case QuestionFormSureToCancel:
				this.mQuestionFormSureToCancel = inValue;
				break;
			case QuestionFormSureToCancelNoSave:
				this.mQuestionFormSureToCancelNoSave = inValue;
				break;
			case QuestionFormSurveyCanceled:
				this.mQuestionFormSurveyCanceled = inValue;
				break;
			case QuestionFormSurveyFiltered:
				this.mQuestionFormSurveyFiltered = inValue;
				break;
			case QuestionNumericResetText:
				this.mQuestionNumericResetText = inValue;				
				break;
			case QuestionStopperResetText:
				this.mQuestionStopperResetText = inValue;
				break;
			case Randomed:
				this.mRandomed = Boolean.parseBoolean(inValue);
				break;
			case ReadOnly:
				this.mReadOnly = Boolean.parseBoolean(inValue);
				break;
			case ReportFlags:
				this.mReportFlags = Integer.parseInt(inValue);
				break;
			case RestrictSPSS:
				this.mRestrictSPSS = Boolean.parseBoolean(inValue);
				break;
			case STGVersion:
				this.mSTGVersion = inValue;
				break;
			case Sealed:
				this.mSealed = Boolean.parseBoolean(inValue);
				break;
			case StartWithLangID:
				this.mStartWithLangID = Integer.parseInt(inValue); 
				break;
			case SurveyFlags2:
				this.mSurveyFlags2 = Integer.parseInt(inValue);
				break;
			case SurveyFlags3:
				this.mSurveyFlags3 = Integer.parseInt(inValue);
				break;
			case SurveyID:
				// Writes mID directly without copying it to child collections, just like column 0.
				this.mID = new Guid(inValue);
				break;
			case SurveyName:
				this.mName = inValue;
				break;
			case TimeCreated:
				// Date(String) parses the legacy date syntax and throws IllegalArgumentException
				// for text it cannot parse.
				this.mTimeCreated = new Date(inValue);
				break;
			case TimeModified:
				this.mTimeModified = new Date(inValue);
				break;						
			case TimeSealed:
				this.mTimeSealed = new Date(inValue);
				break;
			case ULAssembly:
				this.mULAssembly = inValue.getBytes();
				break;
			case ULAssemblyData:
				this.mULAssemblyData = inValue.getBytes();				
				break;
			case ULClassName:
				this.mULClassName = inValue;
				break;
			case ULSource:
				this.mULSource = inValue;				
				break;																	
			case Version:
				this.mVersion = Integer.parseInt(inValue);				
				break;							
			case ClientTypes: 
				this.mClientTypes = Utils.SafeValueOf(eClientTypes.Android, inValue);				
				break;										
			case MDDScript:
				this.mMDDScript = inValue;
				break;
			case MDDScriptOps:
				this.mMDDScriptOps = inValue;
				break;
			case MDDScriptRouting:
				this.mMDDScriptRouting = inValue;
				break;
			case PropertiesAsString:
				this.mProperties = new Properties(inValue);
				break;
			case SurveyFlags4:
				this.mSurveyFlags4 = Long.parseLong(inValue);
				break;
			case InternalProps:
				// Goes through the setter, which replaces the whole SurveyInternalProps object.
				this.setSurveyInternalPropsAsString(inValue);
				break;
			case SurveyLogicVersion:
				this.mSurveyLogicVersion  = Integer.parseInt(inValue);
				break;
			case AutoCloseDate:
				this.mAutoCloseDate = new Date(inValue);
				break;
			default:
				break;
		}
	}

	@Override
	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}
	/**
	 * Names of the header XML elements, used by GetSurveyInfo and _SetColumnDataByEnum. The enum
	 * follows the sNames order but has no FlagIfDuredLessThan or FlagIfDuredMoreThan, so ordinals
	 * from PropertiesAsString onward are two lower than the matching column indexes.
	 */
	private enum Fields {
		SurveyID,
		OrgId,
		SurveyName,
		Description,
		Sealed,
		Creator,
		TimeCreated,
		TimeModified,
		TimeSealed,
		Randomed,
		HalfRandomed,
		NextQuestionID,
		ReadOnly,
		Deleted,
		ULAssembly,
		ULClassName,
		ULSource,
		RestrictSPSS,
		ExtraText1,
		ExtraBool1,
		ExtraBool2,
		ExtraInt1,
		ExtraInt2,
		STGVersion,
		ULAssemblyData,
		NumOfQuestionsInPage,
		Version,
		NextChapterID,
		DefaultChapterDesc,
		Flags,
		NextAnswerID,
		ClientData,
		DefaultFont,
		Comment,
		ExternalSystem,
		NextScoreID,
		LocationStoreID,
		NextScaleID,		
		Mode,
		DefTextPanelHeight,  
		DefAnswerPanelHeight,
		SurveyFlags2,
		NumOfQuestionsPDA,   
		NumOfQuestionsPC,    
		NumOfQuestionsSmartPhone,
		NextLangID,
		QuestionCounterResetText,
		QuestionNumericResetText,
		QuestionStopperResetText,
		QuestionFormSurveyCanceled,
		QuestionFormSurveyFiltered,
		QuestionFormCanotExit,
		QuestionFormSureToCancelNoSave,
		QuestionFormSureToCancel,    
		QuestionFormSaved,           
		PromptOnSubmitText,
		PromptOnCancelText,
		PromptOnFilterText,
		StartWithLangID,
		ReportFlags,
		SurveyFlags3,
		ClientTypes,
		MDDScript,
		MDDScriptOps, 
		MDDScriptRouting,
		PropertiesAsString,
		SurveyFlags4,
		InternalProps,
		SurveyLogicVersion,
		AutoCloseDate
	}
	public boolean getKeepAllVisitedAnswers() {
		// Bit of the third flag word.
		return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.KeepAllVisitedAnswers.getValue());
	}
	public String GetMDDScriptOps() {
		return mMDDScriptOps;
	}

	/**
	 * Null until LoadMetaBuckets finds a bucket with ID 0.
	 */
	public MetaBucket getRootMetaBucket() {
		return mRootMetaBucket;
	}
	public void SetMDDScriptOps(String inValue) {
		mMDDScriptOps = inValue;		
	}
	
	public boolean getEnableQuestionSymbols() {		
		return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.EnableQuestionSymbols.getValue());		
	}
	
	
	public String getRunButtonColor() {
		String retVal = "";
		// Reads the DBL_RunButtonColor property and gives an empty string when the key is absent;
		// the text colour getter below works the same way.
		if (mProperties.Contains("DBL_RunButtonColor")) {
			retVal = (String) mProperties.get("DBL_RunButtonColor");
		}
		return retVal;
	}
	
	public String getRunButtonTextColor() {
		String retVal = "";
		if (mProperties.Contains("DBL_RunButtonTextColor")) {
			retVal = (String) mProperties.get("DBL_RunButtonTextColor");
		}
		return retVal;
	}

}

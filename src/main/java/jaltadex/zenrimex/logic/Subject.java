/*
 * Holds one survey subject record: 75 scalar columns, plus answers and scores that are loaded on
 * first use. It is read from a Cursor, from XML or from column values, and written back column by
 * column. The sTypes, sNames and Fields tables run in the same order. Position i in each of them
 * is column i, which GetColumnData reads and SetColumnData writes, so a new column must go in at
 * the same position in all three tables and in both switches. Many booleans are packed into the
 * mFlags and mFlags2 bit sets or kept as keys in a SubjectCustomColumns object. Unset fields hold
 * sentinels such as -1, NaN, MinSQLTime and MaxSQLTime, which the column reader turns into
 * DBNull.Value or null.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.DBNull;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.compatability.XmlReader;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Subject extends SurveyObject
{
	/**
	 * Declared Java type of each column, by column index. It has 75 entries, one for each entry of
	 * sNames and each Fields ordinal. GetNumOfCols returns this length, so adding or removing an
	 * entry changes the column count the base class sees. Index 44 (OrigUTCMins) is Short and
	 * index 71 (Flags2) is Long, and these types must agree with the instanceof checks in
	 * SetColumnData for those cases, or the values will be ignored on read.
	 */
	private static Class[] sTypes = new Class[] {
        Integer.class,
        String.class,
        Date.class,
        Guid.class,
        Guid.class,
        Integer.class,
        Boolean.class,
        Boolean.class,
        Integer.class,
        Double.class,
        String.class,
        String.class,
        String.class,
        Date.class,
        Integer.class,
        String.class,
        Boolean.class,
        Boolean.class,
        Integer.class,
        Integer.class,
        String.class,
        Date.class,
        Integer.class,
        String.class,
        Integer.class,
        String.class,
        String.class,
        String.class,
        Integer.class,
        Date.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        String.class,
        Integer.class,
        Date.class,
        Date.class,
        String.class,
        Integer.class,
        Boolean.class,
        Double.class,
        Double.class,
        Double.class,
        Short.class,
        String.class,
        Integer.class,
        Integer.class,
        Guid.class,
        Boolean.class,
        Boolean.class,
        Integer.class,
        String.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        String.class,
        Integer.class,
        Integer.class,
        String.class,
        Integer.class,
        String.class,
        Date.class,                                 
        String.class,
        Guid.class,
        Integer.class,
        String.class,
        String.class,
        Date.class,
        Date.class,
        Long.class,
        Integer.class, 
        Integer.class,
        Integer.class
	}; 		
	
	/**
	 * Column names by index, five per row: row r, position p is column 5r+p, so "Status" is column
	 * 28 and "Flags2" is column 71. The order must stay identical to sTypes, to Fields and to the
	 * case numbers in GetColumnData and SetColumnData, because nothing checks that they agree.
	 */
	private static String[] sNames = new String[] {
        "SubjectID",                "Name",                 "TimeStamp",            "SurveyID",             "SurveyorID",
        "Deleted",                  "Updated",              "Completed",            "LastVisitedQuesIdx",   "InstanceID",
        "UserUnique",               "SubSubjStoreID",       "SubjStoreID",          "SubmitTime",           "FilteredOut",
        "SelectedAnswers",          "ExtraBool1",           "ExtraBool2",           "ExtraInt1",            "ExtraInt2",
        "QuestionIDsByOrder",       "UploadTime",           "Flags",                "SubjectData",          "SurveyVersion",
        "ClientSTGVersion",         "SurveyorComment",      "ReviewerComment",      "Status",               "ReviewTime",
        "LocationID",               "LocationStoreID",      "ParentSubjectID",      "RoundID",              "SerBag", 
        "Version",                  "VisitStart",           "VisitEnd",             "ExtRefNum",            "ScenarioID", 
        "Test",                     "QAScore",              "Latitude",             "Longitude",            "OrigUTCMins", 
        "FreeScenarioName",         "SubjectState",         "SID",                  "UniqueNum",            "InProgress",
        "WaitingForParent",         "ServerID",             "InternalComment",      "RunningIndex",         "DeviceIndex", 
        "SurveyDeviceIndex",        "TaskID",               "ReviewerUserID",       "DeviceID",             "ClientDuration", 
        "DeviceIMEI",               "QualityControlFlag",   "QualityControlComment","LastModifiedTime",     "LastModifiedUserID", 
        "SyncKey",                  "SupervisorState",      "SupervisorComment",    "CustomColumnsAsString","LastModifiedMediaTime", 
        "MediaUploadedTime",        "Flags2",               "CanceledOut",          "ExceededQuota",        "LastVisitedQuesID"
     };

	/**
	 * Child element names returned by GetNestedElements. LoadNestedElementFromNestedXmlReader
	 * compares incoming element names against these same three strings, ignoring case.
	 */
	private static final String[] sNested = {"Answers", "Scores", "Locations"};

    /**
     * Status captions laid out in parallel with SubjectStatusTextEng. Both arrays hold 25 entries,
     * entry 0 is empty in both, and entries 14 to 23 are the same ten Custom RO/RW captions, so an
     * index that is valid for one array is valid for the other.
     */
    public static String[] SubjectStatusTextHeb = {
       "",
       "אושרה",
       "בקרה בתהליך פנימי",
       "בקרה בתהליך פנימי",
       "מופיעה בדוחות",
       "התקבלה",
       "בטיפול",
       "בוטלה",
       "עברה תקציבאית",
       "הוחזרה לבקר",
       "פג תוקף",
       "עברה תפעול",
       "בטיפול הבקר",
       "בקר לא משוייך",
	   "Custom RO 1",
	   "Custom RO 2",
	   "Custom RO 3",
	   "Custom RO 4",
	   "Custom RO 5",
	   "Custom RW 1",
	   "Custom RW 2",
	   "Custom RW 3",
	   "Custom RW 4",
	   "Custom RW 5",
	   "בטיפול הבקר (מתמשך)",
    };

    /**
     * English captions in the same positions as the array above; entries 2 and 3 share one
     * caption, so a caption alone cannot tell those two indexes apart.
     */
    public static String[] SubjectStatusTextEng = {
       "",
       "Approved", 
       "Internal Process",
       "Internal Process",
       "Visible In Reports",
       "Requires Approval",
       "In Progress (Other)",
       "Canceled",
       "In progress (Office)",
       "Returned To Surveyor",
       "Expired",
       "Initially Approved",
       "Surveyor Handling",
       "Unassigned Surveyor",
	   "Custom RO 1",
	   "Custom RO 2",
	   "Custom RO 3",
	   "Custom RO 4",
	   "Custom RO 5",
	   "Custom RW 1",
	   "Custom RW 2",
	   "Custom RW 3",
	   "Custom RW 4",
	   "Custom RW 5",
       "In progress (Client)"
    };

	/**
	 * Field identifiers used by XML deserialization. Ordinal i names column i: SubjectID is 0 and
	 * LastVisitedQuesID is 74. _SetColumnDataByEnum has a case for most of them. InProgress,
	 * WaitingForParent, LastModifiedTime, LastModifiedUserID, LastModifiedMediaTime and
	 * MediaUploadedTime have no case there, so values for them are accepted and leave the subject
	 * unchanged.
	 */
	public static enum Fields
	{
		SubjectID,      Name,                   TimeStamp,      SurveyID,           SurveyorID,     Deleted,                Updated,            	Completed,      LastVisitedQuesIdx,
		InstanceID,     UserUnique,             SubSubjStoreID, SubjStoreID,        SubmitTime,     FilteredOut,            SelectedAnswers,    ExtraBool1,     ExtraBool2, 
		ExtraInt1,      ExtraInt2,              QuestionIDsByOrder, 
		UploadTime,     Flags,                  SubjectData,    SurveyVersion,      ClientSTGVersion,
        SurveyorComment, ReviewerComment,       Status,         ReviewTime,         LocationID,
		LocationStoreID, ParentSubjectID,       RoundID,        SerBag,             Version,                VisitStart, 
		VisitEnd,       ExtRefNum,              ScenarioID,		Test,               QAScore,
		Latitude,       Longitude,              OrigUTCMins,	FreeScenarioName,	SubjectState,
		SID,            UniqueNum,              InProgress,     WaitingForParent,   ServerID, 
		InternalComment, RunningIndex,          DeviceIndex,    SurveyDeviceIndex,  TaskID, 
		ReviewerUserID,  DeviceID,              ClientDuration, DeviceIMEI,         QualityControlFlag,
		QualityControlComment, LastModifiedTime, LastModifiedUserID, SyncKey,	   SupervisorState,
		SupervisorComment, CustomColumnsAsString, LastModifiedMediaTime, MediaUploadedTime, Flags2,
		CanceledOut, ExceededQuota, LastVisitedQuesID
	}

	/**
	 * Positions of score detail columns in declaration order, from subjectid at 0 to IsRoot at 11.
	 * getValue returns the ordinal. forValue indexes values() directly, so a number outside 0 to
	 * 11 throws ArrayIndexOutOfBoundsException instead of returning null.
	 */
	public static enum  eScoresDetailsColumns
	{
		subjectid,
		SurveyID,
		ScoreName,
		Score,
		IsValid,
		QuestionID,
		ChapterID,
		Deleted,
		ScoreID,
		CategoryName,
		CategoryReportName,
		IsRoot;
		public int getValue() { return this.ordinal(); }
		public static eScoresDetailsColumns forValue(int value) {
			return values()[value];
		}
	}

	// Private Vars
	private boolean mSavedByUser; // used to flag that an object has been edited by the user and is saved 

	/**
	 * The flag behind this getter and setter has no column index, so GetColumnData and
	 * SetColumnData never read or write it, and a value set here is lost when the subject is
	 * rebuilt from columns or XML.
	 */
	public boolean getNODBSavedByUser() {
		return mSavedByUser;
	}

	public void setNODBSavedByUser(boolean value) {
		mSavedByUser = value;
	}

	/**
	 * Persisted fields, each backing one column. The constructor gives each one a sentinel meaning
	 * unset: -1 for most IDs and indexes, "" or null for strings, NaN for coordinates,
	 * Utils.MinSQLTime for submit and visit times, and Utils.MaxSQLTime for upload and review
	 * times. GetColumnData turns several of these sentinels into DBNull.Value, and SetColumnData
	 * restores them when a column arrives with another type, so the two methods must change
	 * together.
	 */
	protected int        mID;
    public String       mName;
    public Date         mTimeStamp;
    public Guid         mSurveyID;
    protected Guid         mSurveyorID;
    public int          mDeleted;
    protected boolean           mUpdated;
    protected boolean           mCompleted;
    protected int        mLastVisitedQuesIdx;
    protected double           mInstanceID;
    protected String			mUserUnique;
    protected String			mSubSubjStoreID;
    protected String			mSubjStoreID;
    protected Date	    mSubmitTime;
    protected int        mFilteredOut;
 
    protected String        mQuestionIDsByOrder;
    protected String     	mSelectedAnswers;
    protected boolean           mExtraBool1;
    protected boolean           mExtraBool2;
    protected int        mExtraInt1;
    protected int        mExtraInt2;

    protected Date		mUploadTime;
    protected String	mSubjectData;
    protected int	mFlags;
    protected int			mSurveyVersion;
    protected String				mClientSTGVersion;
    protected String                 mSurveyorComment;
    protected String                 mReviewerComment;
    protected eSubjectStatus    mStatus;
    protected Date         mReviewTime;
    protected int				mLocationID;
    protected int		mLocationStoreID;
    protected int			mParentSubjectID;
    protected int			mRoundID;
    protected String		mSerBag;
    protected int			mVersion;
    protected Date			mVisitStart;
    protected Date			mVisitEnd;
    protected String	mExtRefNum;
	protected int			mScenarioID;
	protected boolean			mTest;
	protected double			mQAScore;
	protected double			mLatitude;
	protected double			mLongitude;
	/**
	 * Not a column. setLocation copies mClientDuration into it, recording the client duration at
	 * the moment coordinates were set, and only getLocationCaptureDuration exposes it.
	 */
	protected int				mLocationCaptureDuration;
	/**
	 * Short.MAX_VALUE (32767) is the constructor's unset value. Column 44 is typed Short, so
	 * SetColumnData accepts only a Short for it.
	 */
	protected short			mOrigUTCMins;
	protected String	mFreeScenarioName;
    protected int	mServerID;
    protected int        mSubjectState;
    protected int			mSID;
    protected Guid				mUniqueNum;
    private String	mInternalComment;
    private  int			mRunningIndex;
    private  int			mDeviceIndex;
    private  int			mSurveyDeviceIndex;
    private  int			mTaskID;
	private  String				mReviewerUserID; 
	private int				mDeviceID;
	private int				mClientDuration;
	private String				mDeviceIMEI;
	private int				mQualityControlFlag;
	private String		mQualityControlComment;

	private int mSupervisorState;

	private String mSupervisorComment;
	/**
	 * Holds the keyed extras reached through the SubjectCustomColumns getters and setters below,
	 * and is persisted as one string in column 68. It is never null after construction, because
	 * the constructor and setCustomColumnsAsString both build a new instance.
	 * setCustomColumnsAsString also discards every key set before it.
	 */
	private SubjectCustomColumns mCustomColumns;
	/**
	 * 64-bit flag word for the eSubjectFlags2 bits, exposed whole through getFlags2 and column 71;
	 * mFlags holds the separate 32-bit set in column 22.
	 */
	private long mFlags2;
	private int mCanceledOut;
	private int mExceededQuota;
	private int mLastVisitedQuesID;

	/**
	 * Read by Load under the keys "SubjectAnswersByID" and "SubjectScoresByID", each expected to
	 * map a subject ID to that subject's collection.
	 */
	private STGObjectsHashmap mDataSet; // only used during load operations
	public SubjectAnswers mSubjectAnswers;
	private SubjectScores	mSubjectScores;
	/**
	 * Set to true once the matching collection has been assigned, even when the assignment leaves
	 * it null. getSubjectAnswers and getSubjectScores call Load only while their flag is false.
	 * mLocationsLoaded is set and reset, but nothing in this class reads it.
	 */
	private boolean mAnswersLoaded;
	private boolean mScoresLoaded;
	private boolean mLocationsLoaded;

	/**
	 * Not set by the constructor, so it is null until column 65, XML or setSyncKey provides a
	 * value, and column 65 then reads as null.
	 */
	private Guid mSyncKey;

	/**
	 * Builds a blank subject filled with sentinels; mTimeStamp is the only field set to the
	 * current time. Answers and scores start null with their loaded flags false. The first
	 * getSubjectAnswers or getSubjectScores call therefore runs Load, which yields empty
	 * collections when no data set has been given.
	 */
	public Subject()
	{
		mCustomColumns = new SubjectCustomColumns("");
		mDataSet = null;
		mSubjectAnswers = null;
		mSubjectScores = null;
		mAnswersLoaded = false;
		mScoresLoaded = false;
		mLocationsLoaded = false;

		mID = -1;
		mName = "";
		mSurveyID = Guid.Empty;
		mSurveyorID = Guid.Empty;
		mDeleted = 0;
		mUpdated = false;
		mCompleted = false;
		mInstanceID = -1.0;
		mSubSubjStoreID = "";
		mSubjStoreID = "";

		mFilteredOut = -1;
		mSubmitTime = Utils.MinSQLTime;
		mSelectedAnswers = "";
		mQuestionIDsByOrder = "";
		mExtraBool1 = false;
		mExtraBool2 = false;
		mExtraInt1 = 0;
		mExtraInt2 = -1;
		mLastVisitedQuesIdx = -1;
		mUserUnique = "";

		mUploadTime = Utils.MaxSQLTime;
		mTimeStamp = new Date();

		mSubjectData = null;
		mFlags = 0;
		mSurveyVersion = -1;
		mClientSTGVersion = "";
		mSurveyorComment = "";
		mReviewerComment = "";
		mStatus = eSubjectStatus.None;
		mReviewTime = Utils.MaxSQLTime;
		mLocationID = -1;
		mLocationStoreID = -1;
		mParentSubjectID = -1;
		mRoundID = -1;
		mSerBag = null;
		mVersion = -1;
		mVisitStart = Utils.MinSQLTime;
		mVisitEnd = Utils.MinSQLTime;
		mLatitude = Double.NaN;
		mLongitude = Double.NaN;
		mLocationCaptureDuration = 0;
		mOrigUTCMins = Short.MAX_VALUE;
		mExtRefNum = "";
		mScenarioID = -1;
		mTest = false;
		mQAScore = -1.0;
		mUniqueNum = Guid.Empty;
		mFreeScenarioName = "";
		mServerID = -1;
		mSubjectState = -1;
		mSID = -1;
		mInternalComment = null;
		mRunningIndex = -1;
		mDeviceIndex = -1;
		mSurveyDeviceIndex = -1;
		mTaskID = -1;
		mReviewerUserID = "";
		mDeviceID = -1;
		mClientDuration = 0;
		mDeviceIMEI = "";
		mQualityControlFlag = 0;
		mQualityControlComment = "";
		// Supervisor state is kept as its int value, so getSupervisorState converts it back on
		// every read.
		mSupervisorState = eSubjectSupervisorState.None.getValue();
		mFlags2 = 0;
		mCanceledOut = -1;
		mExceededQuota = -1;
		mLastVisitedQuesID = -1;
	}

	/**
	 * setID runs while the collections are still null, so here it only assigns mID and has no
	 * children to update.
	 */
	public Subject(int inSubjectID, Guid inSurveyID)
	{
		this();
		setID(inSubjectID);
		mSurveyID = inSurveyID;       
	}

	public Subject(int inSubjectID, Guid inSurveyID, Guid inSurveyorID)
	{
		this();
		setID(inSubjectID);
		mSurveyID = inSurveyID;
		mSurveyorID = inSurveyorID;
	}

	/**
	 * this() runs first, so any column that InitFromCursor does not fill keeps the sentinel set by
	 * the default constructor.
	 */
	public Subject(Cursor inCursor)
	{
		this();
		InitFromCursor(inCursor);
	}
	
	public void SetSurveyID(Guid inSurveyID)
	{
		mSurveyID = inSurveyID;      
	}
	
	public void SetSurveyorID(Guid inSurveyorID)
	{
		mSurveyorID = inSurveyorID;
	}


  /**
   * Filtering takes precedence: a subject with mFilteredOut at 0 or above is Filtered even when it
   * is incomplete. Otherwise an incomplete subject is Partial and a completed one is Completed.
   * With the constructor defaults (mFilteredOut -1, mCompleted false) the result is Partial.
   */
  public eSubjectClientUIState getUIState()
    {
      eSubjectClientUIState retVal = eSubjectClientUIState.Completed;

      if (this.getWasFilteredOut())
        retVal = eSubjectClientUIState.Filtered;
      else if (!this.getCompleted())
        retVal = eSubjectClientUIState.Partial;


      return retVal;

    }

	//Properties to get AdditionalColumns
	private String mSurveyorName, mLocationName;

	public String getSurveyorName()
	{
		return mSurveyorName;
	}

	public String getLocationName()
	{
		return mLocationName;
	}

	@Override
	public Subject clone()
	{
		return clone(null);
	}

	public Subject clone(Subject myCopy)
	{
		return clone(myCopy, true);
	}

	/**
	 * When myCopy is null, builds a new Subject from the ID, survey and surveyor; otherwise
	 * overwrites myCopy in place. CopyFields then copies the remaining fields. With inWithNested,
	 * the copy's answer and score collections are replaced by new empty ones and filled with
	 * clones of each element of this subject's collections. Reading those collections may trigger
	 * Load on this subject. Both shorter overloads pass inWithNested as true, so they copy answers
	 * and scores too.
	 */
	public Subject clone(Subject myCopy, boolean inWithNested)
	{
		Subject Subject = myCopy;
		if (Subject == null)
		{
			Subject = new Subject(mID, mSurveyID, mSurveyorID);
		}


		CopyFields(Subject);
		if (inWithNested == true)
		{
			Subject.InitSubjectAnswers();
			for (SubjectAnswer ans : this.getSubjectAnswers())
			{
				Subject.getSubjectAnswers().Add(ans.clone());
			}
			Subject.InitSubjectScores();
			for (SubjectScore score : this.getSubjectScores())
			{
				Subject.getSubjectScores().Add(score.clone());
			}
		}

		return Subject;
	}

	/**
	 * Marks answers as loaded even when the argument is null, so a later getSubjectAnswers returns
	 * null rather than calling Load; SetSubjectScores below does the same for scores.
	 */
	public void SetSubjectAnswers(SubjectAnswers inSubjectAnswers)
	{
		mSubjectAnswers = inSubjectAnswers;
		mAnswersLoaded = true;
	}

	public void SetSubjectScores(SubjectScores inSubjectScores)
	{
		mSubjectScores = inSubjectScores;
		mScoresLoaded = true;
	}
	

	public boolean getIsReturned() { return Utils.IsFlagSet(mFlags, eSubjectFlags.IsReturned.getValue()); }
	/**
	 * UpdateFlags takes its target through a RefObject. Each setter therefore boxes mFlags into
	 * the wrapper, lets UpdateFlags set or clear the bit, and copies argvalue back. Without that
	 * last assignment the change would be lost. Every mFlags setter in this class follows the same
	 * three steps, and the mFlags2 setters do the same with RefObject<Long> and UpdateFlagsLong.
	 */
	public void setIsReturned(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.IsReturned.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getFirstTimeOpenedAfterReturned() { return Utils.IsFlagSet(mFlags, eSubjectFlags.FirstTimeOpenedAfterReturned.getValue()); }
	public void setFirstTimeOpenedAfterReturned(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.FirstTimeOpenedAfterReturned.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public boolean getKeepTest() { return Utils.IsFlagSet(mFlags, eSubjectFlags.KeepTest.getValue()); }
	public void setKeepTest(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.KeepTest.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getSavedForSurveyor() { return Utils.IsFlagSet(mFlags, eSubjectFlags.SavedForSurveyor.getValue()); }
	public void setSavedForSurveyor(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.SavedForSurveyor.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getWasManuallyCompletedOnClient() { return Utils.IsFlagSet(mFlags, eSubjectFlags.WasManuallyCompletedOnClient.getValue()); }
	public void setWasManuallyCompletedOnClient(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.WasManuallyCompletedOnClient.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public boolean getWasEditedOnClient() { return Utils.IsFlagSet(mFlags, eSubjectFlags.WasEditedOnClient.getValue()); }
	public void setWasEditedOnClient(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.WasEditedOnClient.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	public void setFailedOnClient(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.FailedOnClient.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getHasPendingAttachments() { return Utils.IsFlagSet(mFlags, eSubjectFlags.HasPendingAttachments.getValue()); }
	public void setHasPendingAttachments(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.HasPendingAttachments.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public boolean getWasStoppedWithoutSave() { return Utils.IsFlagSet(mFlags, eSubjectFlags.WasStoppedWithoutSave.getValue()); }
	public boolean getWasUploadedByOtherSurveyor() { return Utils.IsFlagSet(mFlags, eSubjectFlags.WasUploadedByOtherSurveyor.getValue()); }

	public void setWasStoppedWithoutSave(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.WasStoppedWithoutSave.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public void setWasRunAsDimensions(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.WasRunAsDimensions.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public boolean getSerBagSerializeError() { return Utils.IsFlagSet(mFlags, eSubjectFlags.SerBagSerializeError.getValue()); }
	public void setSerBagSerializeError(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.SerBagSerializeError.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public boolean getSerBagDeserializeError() { return Utils.IsFlagSet(mFlags, eSubjectFlags.SerBagDeserializeError.getValue()); }
	public void setSerBagDeserializeError(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.SerBagDeserializeError.getValue(), value);
    mFlags = flagsRef.argvalue;
    }

	public boolean getWasModifiedOnClient() { return Utils.IsFlagSet(mFlags, eSubjectFlags.WasModifiedOnClient.getValue()); }
	public void setWasModifiedOnClient(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.WasModifiedOnClient.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getShowVersionChange() {	return Utils.IsFlagSet(mFlags, eSubjectFlags.ShowVersionChange.getValue());	 }
	public void setShowVersionChange(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.ShowVersionChange.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getVersionChange() {	return Utils.IsFlagSet(mFlags, eSubjectFlags.VersionChange.getValue()); }
	public void setVersionChange(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.VersionChange.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getGpsLocationSoftware() { return Utils.IsFlagSet(mFlags, eSubjectFlags.GpsLocationSoftware.getValue()); }
	public void setGpsLocationSoftware(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.GpsLocationSoftware.getValue(), value);
    mFlags = flagsRef.argvalue;
  }
	
	public boolean getGpsLocationHardware() { return Utils.IsFlagSet(mFlags, eSubjectFlags.GpsLocationHardware.getValue()); }
	public void setGpsLocationHardware(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.GpsLocationHardware.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public boolean getFakeGPS() { return Utils.IsFlagSet(mFlags, eSubjectFlags.FakeGPS.getValue()); }
	public void setFakeGPS(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.FakeGPS.getValue(), value);
    mFlags = flagsRef.argvalue;
  }


	/**
	 * Kept as a custom-column key rather than a bit in mFlags, with false as the default when the
	 * key is absent. The setter passes false as its third argument, the same value the getter
	 * treats as the default.
	 */
	public boolean getClockChangedMidRun()
	{
		return mCustomColumns.GetBoolean(SubjectCustomColumns.eColumns.ClockChangedMidRun, false);
	}
	public void setClockChangedMidRun(boolean value)
	{
		mCustomColumns.SetBooleanOrClear(SubjectCustomColumns.eColumns.ClockChangedMidRun, value, false);
	}



	public boolean getFilteredByQuota() { return Utils.IsFlagSet(mFlags, eSubjectFlags.FilteredByQuota.getValue()); }
	public void setFilteredByQuota(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.FilteredByQuota.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public String getMDDEndQuestion()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.ePrivateValues.MDDEndQuestion);
	}

	/**
	 * A null or empty value removes the key instead of storing an empty string, so
	 * getMDDEndQuestion then returns whatever GetString gives for a missing key.
	 */
	public void setMDDEndQuestion(String inValue)
	{
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inValue))
		{
			getCustomColumns().SetString(SubjectCustomColumns.ePrivateValues.MDDEndQuestion, inValue);
		}
		else
		{
			getCustomColumns().Clear(SubjectCustomColumns.ePrivateValues.MDDEndQuestion);
		}
	}

	public Integer getMDDTerminatSignal()
	{
		return getCustomColumns().GetInt(SubjectCustomColumns.ePrivateValues.MDDStopSignal);
	}

	/**
	 * A missing key reads as 0, so a caller cannot tell an absent value from a stored zero.
	 */
	public long getQualityControlFlagNew()
	{
		Long val = getCustomColumns().GetLong(SubjectCustomColumns.eColumns.QualityControlFlagNew);
		return (val != null) ? val : 0;
	}

	public void setQualityControlFlagNew(Long inValue)
	{
		if (inValue != null)
		{
			getCustomColumns().SetLong(SubjectCustomColumns.eColumns.QualityControlFlagNew, inValue);
		}
		else
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.QualityControlFlagNew);
		}
	}

	// review comments kept in the custom columns
	public String getFlaggedByReviewComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByReviewComment);
	}

	public String getFlaggedByScriptComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByScriptComment);
	}
	
	/**
	 * Null or empty clears the key rather than storing ""; the FlaggedBy comment setters down to
	 * setFlaggedByClockChangedComment apply the same rule.
	 */
	public void setFlaggedByScriptComment(String value)
	{
    if (DotNetToJavaStringHelper.isNullOrEmpty(value))
    {
      getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByScriptComment);
    }
    else
    {
      getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByScriptComment, value);
    }
	}

	public String getFlaggedByRuntimeScriptErrorComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByRuntimeScriptErrorComment);
	}

	public void setFlaggedByRuntimeScriptErrorComment(String value)
	{
		if (DotNetToJavaStringHelper.isNullOrEmpty(value))
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByRuntimeScriptErrorComment);
		}
		else
		{
			getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByRuntimeScriptErrorComment, value);
		}
	}

	public String getFlaggedByQuestionTakingTooLongComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByQuestionTakingTooLongComment);
	}

	public void setFlaggedByQuestionTakingTooLongComment(String value)
	{
		if (DotNetToJavaStringHelper.isNullOrEmpty(value))
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByQuestionTakingTooLongComment);
		}
		else
		{
			getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByQuestionTakingTooLongComment, value);
		}
	}

	public String getFlaggedByGPSTimeDifferenceDateComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByGPSTimeDifferenceDateComment);
	}

	public void setFlaggedByGPSTimeDifferenceDateComment(String value)
	{
		if (DotNetToJavaStringHelper.isNullOrEmpty(value))
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByGPSTimeDifferenceDateComment);
		}
		else
		{
			getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByGPSTimeDifferenceDateComment, value);
		}
	}

	public String getFlaggedByGPSTimeDifferenceStaleComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByGPSTimeDifferenceStaleComment);
	}

	public void setFlaggedByGPSTimeDifferenceStaleComment(String value)
	{
		if (DotNetToJavaStringHelper.isNullOrEmpty(value))
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByGPSTimeDifferenceStaleComment);
		}
		else
		{
			getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByGPSTimeDifferenceStaleComment, value);
		}
	}

	public String getFlaggedByGPSAccuracyComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByGPSAccuracyComment);
	}

	public void setFlaggedByGPSAccuracyComment(String value)
	{
		if (DotNetToJavaStringHelper.isNullOrEmpty(value))
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByGPSAccuracyComment);
		}
		else
		{
			getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByGPSAccuracyComment, value);
		}
	}

	public String getFlaggedByClockChangedComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByClockChangedComment);
	}

	public void setFlaggedByClockChangedComment(String value)
	{
		if (DotNetToJavaStringHelper.isNullOrEmpty(value))
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByClockChangedComment);
		}
		else
		{
			getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByClockChangedComment, value);
		}

	}

	public String getFlaggedByFakeGPSComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByFakeGPSComment);
	}
	/**
	 * Unlike the comment setters above, only null clears the key here; an empty string is stored
	 * as a value.
	 */
	public void setFlaggedByFakeGPSComment(String value)
	{
		if (value == null)
		{
			getCustomColumns().Clear(SubjectCustomColumns.eColumns.FlaggedByFakeGPSComment);
		}
		else
		{
			getCustomColumns().SetString(SubjectCustomColumns.eColumns.FlaggedByFakeGPSComment, value);
		}
	}

	public String getFlaggedByShortOpenEndedAnswerComment()
	{
    return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByShortOpenEnededAnswerComment);
	}

	/**
	 * The choice between storing and clearing is left to SetStringOrClear, with "" as its last
	 * argument. The following setters that pass "" work the same way, and some of them have no
	 * matching getter in this class.
	 */
	public void setFlaggedByShortOpenEndedAnswerComment(String value)
	{
    getCustomColumns().SetStringOrClear(SubjectCustomColumns.eColumns.FlaggedByShortOpenEnededAnswerComment, value, "");
	}

	public String getFlaggedByStraightLiningComment()
	{ 
    return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByStaightLiningComment);
	}

	public void setFlaggedByStraightLiningComment(String value)
	{
    getCustomColumns().SetStringOrClear(SubjectCustomColumns.eColumns.FlaggedByStaightLiningComment, value, "");
	}

	public String getFlaggedByDeviceRootedComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByDeviceRootedComment);
	}
	public void setFlaggedByDeviceRootedComment(String value)
	{
    getCustomColumns().SetStringOrClear(SubjectCustomColumns.eColumns.FlaggedByDeviceRootedComment, value, "");
	}

	public String getFlaggedByBacktrackingComment()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.FlaggedByBacktrackingComment);
	}
	public void setFlaggedByBacktrackingComment(String value)
	{
    getCustomColumns().SetStringOrClear(SubjectCustomColumns.eColumns.FlaggedByBacktrackingComment, value, "");
	}

	public void setFlaggedByGPSCapturedAtEndComment(String value)
	{
    getCustomColumns().SetStringOrClear(SubjectCustomColumns.eColumns.FlaggedByGPSCapturedAtEndComment, value, "");
	}

	public void setFlaggedByPartialRacingComment(String value)
	{
    getCustomColumns().SetStringOrClear(SubjectCustomColumns.eColumns.FlaggedByPartialRacingComment, value, "");
	}

	/**
	 * Null removes the key; any other value, including 0, is stored. setSecondsFromLastInterview
	 * and setMetersFromLastInterview below follow the same null-clears rule.
	 */
	public void setMDDTerminatSignal(Integer inValue)
	{
		if (inValue != null)
		{
			getCustomColumns().SetInt(SubjectCustomColumns.ePrivateValues.MDDStopSignal, inValue);
		}
		else
		{
			getCustomColumns().Clear(SubjectCustomColumns.ePrivateValues.MDDStopSignal);
		}
	}

	public Integer getSecondsFromLastInterview()
	{
		return getCustomColumns().GetInt(SubjectCustomColumns.ePrivateValues.SecondsFromLastInterview);
	}

	public void setSecondsFromLastInterview(Integer inValue)
	{
		if (inValue != null)
		{
			getCustomColumns().SetInt(SubjectCustomColumns.ePrivateValues.SecondsFromLastInterview, inValue);
		}
		else
		{
			getCustomColumns().Clear(SubjectCustomColumns.ePrivateValues.SecondsFromLastInterview);
		}
	}

	public Integer getMetersFromLastInterview()
	{
		return getCustomColumns().GetInt(SubjectCustomColumns.ePrivateValues.MetersFromLastInterview);
	}

	public void setMetersFromLastInterview(Integer inValue)
	{
		if (inValue != null)
		{
			getCustomColumns().SetInt(SubjectCustomColumns.ePrivateValues.MetersFromLastInterview, inValue);
		}
		else
		{
			getCustomColumns().Clear(SubjectCustomColumns.ePrivateValues.MetersFromLastInterview);
		}
	}

	/**
	 * Uses the two-argument SetStringOrClear; the getter reads with "" as its default.
	 */
	public void setOriginalUserID(String inValue)
	{
    getCustomColumns().SetStringOrClear(SubjectCustomColumns.eColumns.OriginalUserID, inValue);
	}

	public String getOriginalUserID()
	{
		return getCustomColumns().GetString(SubjectCustomColumns.eColumns.OriginalUserID, "");
	}
	
	public boolean getHasFollowupChild() { return Utils.IsFlagSet(mFlags, eSubjectFlags.HasFollowupChild.getValue()); }
	public void setHasFollowupChild(boolean value)
  {
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.HasFollowupChild.getValue(), value);
    mFlags = flagsRef.argvalue;
  }

	public boolean getNotOriginalSurveyor() { return Utils.IsFlagSet(mFlags, eSubjectFlags.NotOriginalSurveyor.getValue()); }


	/**
	 * Flags from here on live in mFlags2 rather than mFlags. Using the int helpers or mFlags here
	 * would set the bit in the other word.
	 */
	public boolean getIsDirty() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.IsDirty.getValue()); }
	public void setIsDirty(boolean value)
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.IsDirty.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }

	public boolean getIsUploadAfterStopped() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.IsUploadAfterStopped.getValue()); }
	public void setIsUploadAfterStopped(boolean value)
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.IsUploadAfterStopped.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }

	public boolean getFirstTimeOpenedAfterReturnedWasCompleted() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.FirstTimeOpenedAfterReturnedWasCompleted.getValue()); }
	public void setFirstTimeOpenedAfterReturnedWasCompleted(boolean value)
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.FirstTimeOpenedAfterReturnedWasCompleted.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }
  
	public boolean getAttachmentsFullyUploaded() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.AttachmentsFullyUploaded.getValue()); }
	public boolean getWasCanceled() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.WasCanceled.getValue()); }
	public void setWasCanceled(boolean value)
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.WasCanceled.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }

	// location is personally identifiable information
	public boolean getLocationIsPII() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.LocationIsPII.getValue()); }
	public void setLocationIsPII(boolean value) 
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.LocationIsPII.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }

	// Marks that the survey was synced while this subject was in progress
	public void setSurveySyncedWhileSubjectInProgress(boolean value) 
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.SurveySyncedWhileSubjectInProgress.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }

  public boolean getMarkedForAutoBackcheck() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.MarkedForAutoBackcheck.getValue()); }
  public void setMarkedForAutoBackcheck(boolean value)
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.MarkedForAutoBackcheck.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }

  /**
   * Only ever sets the Android bit; no method in this class clears it.
   */
  public void SetPlatformAndroid()
	{
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
		Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.Android.getValue(), true);
    mFlags2 = flags2Ref.argvalue;
  }

	public boolean getContinueNetDurationCounting() { return Utils.IsFlagSet(mFlags2, eSubjectFlags2.ContinueNetDurationCounting.getValue()); }
	public void setContinueNetDurationCounting(boolean value)
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.ContinueNetDurationCounting.getValue(), value);
    mFlags2 = flags2Ref.argvalue;
  }

	/**
	 * Checks the bits in a fixed order (Script, Rule, Quota, User) and returns the first one that
	 * is set. setFinishBy leaves at most one of them set, but a word loaded through column 71 or
	 * XML could carry several. For example, Rule and User together report FinishByRule. None is
	 * returned when no bit is set.
	 */
	public eSubjectFinishedBy getFinishBy()
	{
		if (Utils.IsFlagSet(mFlags2, eSubjectFlags2.FinishByScript.getValue())) return eSubjectFinishedBy.FinishByScript;
		else if (Utils.IsFlagSet(mFlags2, eSubjectFlags2.FinishByRule.getValue())) return eSubjectFinishedBy.FinishByRule;
		else if (Utils.IsFlagSet(mFlags2, eSubjectFlags2.FinishByQuota.getValue())) return eSubjectFinishedBy.FinishByQuota;
		else if (Utils.IsFlagSet(mFlags2, eSubjectFlags2.FinishByUser.getValue())) return eSubjectFinishedBy.FinishByUser;
		else return eSubjectFinishedBy.None;
	}
	/**
	 * First clears every bit covered by FinishByFlagMask, then sets only the bit for inValue.
	 * Passing None leaves all finish bits cleared. A null inValue throws NullPointerException at
	 * the switch before mFlags2 is written back, so the stored word is then unchanged.
	 */
	public void setFinishBy(eSubjectFinishedBy inValue)
  {
    RefObject<Long> flags2Ref = new RefObject<Long>(mFlags2);
    Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.FinishByFlagMask.getValue(), false);
    switch (inValue)
    {
      case FinishByScript:
        Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.FinishByScript.getValue(), true);
        break;
      case FinishByQuota:
        Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.FinishByQuota.getValue(), true);
        break;
      case FinishByRule:
        Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.FinishByRule.getValue(), true);
        break;
      case FinishByUser:
        Utils.UpdateFlagsLong(flags2Ref, eSubjectFlags2.FinishByUser.getValue(), true);
        break;
    }
    mFlags2 = flags2Ref.argvalue;
  }

  /**
   * A provider equal to "gps" sets the hardware bit and clears the software bit. Any other
   * non-null provider sets software and clears hardware. Null clears both. The PII bit is
   * overwritten with inIsPII in every case.
   */
  public void setGpsLocationFlags(String inProvider, boolean inIsPII)
  {
	  // Set based on the contents
	  if (inProvider != null)
	  {
		  boolean isGps = DotNetToJavaStringHelper.stringsEqual(inProvider, "gps");
		  setGpsLocationHardware(isGps);
		  setGpsLocationSoftware(!isGps);
	  }
	  else
	  {
		  // Both are false if unknown
		  setGpsLocationHardware(false);
		  setGpsLocationSoftware(false);
	  }

	  // Location is PII
	  setLocationIsPII(inIsPII);
  }

  /**
   * NaN in both coordinates makes getHasPosition false and makes columns 42 and 43 read as
   * DBNull.Value. setLocation still copies the current mClientDuration into
   * mLocationCaptureDuration. The flag call then clears the hardware, software and PII bits.
   */
  public final void ClearSubjectGPSLocation()
  {
	  setLocation(Double.NaN, Double.NaN);
	  setGpsLocationFlags(null, false);
  }

	/**
	 * Three-valued. It returns false when the software bit is set (checked first), true when only
	 * the hardware bit is set, and null when neither is set, which is the state
	 * setGpsLocationFlags(null, ...) leaves.
	 */
	public Boolean getGpsLocation()
	{
		Boolean retVal = null;
		if (getGpsLocationSoftware())
			retVal = false;
		else if (getGpsLocationHardware())
			retVal = true;
		return retVal;
	}

	/**
	 * Snapshot of the two edit flags, taken by SetEditing and restored by ClearEditing. Only one
	 * snapshot is kept, so a second SetEditing call before ClearEditing overwrites it.
	 */
	boolean oldWasEditedOnClient = false;
	boolean oldWasModifiedOnClient = false;
	/**
	 * Takes the snapshot before changing anything, even when inEdit is false, so ClearEditing
	 * restores the state as of the latest SetEditing call. With inEdit, a completed subject gets
	 * WasEditedOnClient and an incomplete one gets WasModifiedOnClient; the other flag is left as
	 * it is. Exceptions are swallowed.
	 */
	public void SetEditing(boolean inEdit) 
	{ 
		try
		{
			oldWasEditedOnClient = getWasEditedOnClient();
			oldWasModifiedOnClient = getWasModifiedOnClient();
			if (inEdit)
			{
				if (getCompleted())
				{
					setWasEditedOnClient(true);
				}
				else
				{
					setWasModifiedOnClient(true);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Writes both snapshot values back. Before any SetEditing call both snapshots are false, so
	 * calling this first clears both flags.
	 */
	public void ClearEditing()
	{ 
		try
		{
			setWasEditedOnClient(oldWasEditedOnClient);
			setWasModifiedOnClient(oldWasModifiedOnClient);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * mDeleted stays an int because column 5 is typed Integer; these accessors convert through
	 * Utils.IntToBool and Utils.BoolToInt.
	 */
	public boolean getDeleted()
	{
		return Utils.IntToBool(mDeleted);
	}
	public void setDeleted(boolean value)
	{
		mDeleted = Utils.BoolToInt(value);
	}

	/**
	 * -1 is shown as "-"; any other ID as its decimal text, for example 1234 gives "1234".
	 */
	public String getIDForClientText()
	{
    return (getIDForClient() == -1) ? "-" : (new Integer(getIDForClient())).toString();
  }


	/**
	 * Both branches yield getServerID(): a server ID is returned as is and -1 stays -1, so the
	 * local mID never appears in the result.
	 */
	public int getIDForClient()
	{
		return (getServerID() != -1) ? getServerID() : -1;
	}

	public int getID()
	{
		return mID;
	}
	/**
	 * Besides setting mID, it rewrites the subject ID on every answer and score already held, so
	 * children stay linked when the ID changes, for example through column 0. The null checks are
	 * on the fields, not on the loaded flags, so nothing is loaded here while the collections are
	 * still null.
	 */
	public void setID(int value)
	{
		mID = value;
		if (this.mSubjectAnswers != null)
		{
			for (SubjectAnswer sa : getSubjectAnswers())
			{
				sa.mSubjectID = getID();
			}
		}
		if (mSubjectScores != null)
		{
			for (SubjectScore sc : getSubjectScores())
			{
				sc.setSubjectID(getID());
			}
		}
	}

	public String getName()
	{
		return mName;
	}

	public Date getTimeStamp()
	{
		return mTimeStamp;
	}

	public Guid getSurveyorID()
	{
		return mSurveyorID;
	}

	public boolean getUpdated()
	{
		return mUpdated;
	}
	public void setUpdated(boolean value)
	{
		mUpdated = value;
	}

	public boolean getCompleted()
	{
		return mCompleted;
	}
	public void setCompleted(boolean value)
	{
		mCompleted = value;
	}

	public int getLastVisitedQuesIdx()
	{
		return mLastVisitedQuesIdx;
	}
	public void setLastVisitedQuesIdx(int value)
	{
		mLastVisitedQuesIdx = value;
	}

	/**
	 * Passes the stored index, question ID and survey version, asks for a zero-based result and
	 * discards the resolved question.
	 */
	public int EffectiveLastVisitedQuesIdx(Survey inSurvey)
	{
		int retVal;
		Question q;
		q = null;
		retVal = EffectiveLastVisitedQuesIdx(inSurvey, mLastVisitedQuesIdx, mLastVisitedQuesID, mSurveyVersion, false, new RefObject<Question>(q));
		return retVal;
	}

	/**
	 * Returns the index to resume at, starting from inLastVisitedQuesIdx and refining it with the
	 * question ID. outAccurateQuestion receives the question that index maps to, or null. The
	 * result is -1 when nothing was stored. When neither refinement applies, it is the raw stored
	 * index, even if the survey has changed since.
	 */
	public static int EffectiveLastVisitedQuesIdx(Survey inSurvey, int inLastVisitedQuesIdx, int inLastVisitedQuesID, int inSurveyVersion, boolean inAsUserIndex, RefObject<Question> outAccurateQuestion)
	{
		int retVal;
		retVal = inLastVisitedQuesIdx;
		outAccurateQuestion.argvalue = null;
		// The first pass trusts the index only when it is in range and the subject was saved
		// against the same survey version. The question at that position is then taken as accurate
		// without checking its ID.
		if (inSurvey != null && inLastVisitedQuesIdx != -1 && inLastVisitedQuesIdx < inSurvey.getQuestions().getCount())
		{
			if (inSurveyVersion == inSurvey.getVersion())
			{
				outAccurateQuestion.argvalue = inSurvey.getQuestions().get(inLastVisitedQuesIdx);
			}
		}
		// The second pass runs only when an ID was stored and the survey enables ID lookup.
		// Example: stored index 5 and ID 42, and the survey version changed so that question 42
		// moved to index 7. The first pass left null, so the question at index 5 is taken. Its ID
		// is not 42, so GetQuestionByID(42) is used and its mIndex 7 becomes the result. If that
		// lookup returns null the result stays 5. Any exception keeps what had been reached.
		if (inLastVisitedQuesID != -1)
		{
			if (inSurvey != null && inSurvey.getUseLastVisitedQuesID())
			{
				try
				{
					if (outAccurateQuestion.argvalue == null && ( inLastVisitedQuesIdx != -1 && inLastVisitedQuesIdx < inSurvey.getQuestions().getCount()) )
						outAccurateQuestion.argvalue = inSurvey.getQuestions().get(inLastVisitedQuesIdx);
					if (outAccurateQuestion.argvalue == null || outAccurateQuestion.argvalue.getID() != inLastVisitedQuesID)
						outAccurateQuestion.argvalue = inSurvey.getQuestions().GetQuestionByID(inLastVisitedQuesID);
					if (outAccurateQuestion.argvalue != null)
						retVal = outAccurateQuestion.argvalue.mIndex;
				}
				catch (Exception e)
				{
				}
			}
		}
		// Converts to a one-based index for display, so 7 becomes 8; -1 stays -1.
		if (inAsUserIndex == true && retVal != -1)
		{
			retVal++;
		}
		return retVal;
	}

	public double getInstanceID()
	{
		return mInstanceID;
	}
	public void setInstanceID(double value)
	{
		mInstanceID = value;
	}

	public String getUserUnique()
	{
		return mUserUnique;
	}
	public void setUserUnique(String value)
	{
		mUserUnique = value;
	}

	public String getSubSubjStoreID()
	{
		return mSubSubjStoreID;
	}
	public void setSubSubjStoreID(String value)
	{
		mSubSubjStoreID = value;
	}

	public String getSubjStoreID()
	{
		return mSubjStoreID;
	}
	public void setSubjStoreID(String value)
	{
		mSubjStoreID = value;
	}

	public Date getSubmitTime()
	{
		return mSubmitTime;
	}
	public void setSubmitTime(Date value)
	{
		mSubmitTime = value;
	}

	public int getFilteredOut()
	{
		return mFilteredOut;
	}
	public void setFilteredOut(int value)
	{
		mFilteredOut = value;
	}

	public String getQuestionIDsByOrder()
	{
		return mQuestionIDsByOrder;
	}
	public void setQuestionIDsByOrder(String value)
	{
		mQuestionIDsByOrder = value;
	}

	public String getSelectedAnswers()
	{
		return mSelectedAnswers;
	}
	public void setSelectedAnswers(String value)
	{
		mSelectedAnswers = value;
	}

	public boolean getExtraBool1()
	{
		return mExtraBool1;
	}
	public void setExtraBool1(boolean value)
	{
		mExtraBool1 = value;
	}

	public boolean getExtraBool2()
	{
		return mExtraBool2;
	}
	public void setExtraBool2(boolean value)
	{
		mExtraBool2 = value;
	}

	public int getExtraInt1()
	{
		return mExtraInt1;
	}
	public void setExtraInt1(int value)
	{
		mExtraInt1 = value;
	}

	public int getExtraInt2()
	{
		return mExtraInt2;
	}
	public void setExtraInt2(int value)
	{
		mExtraInt2 = value;
	}

	public Date getUploadTime()
	{
		return mUploadTime;
	}
	public void setUploadTime(Date value)
	{
		mUploadTime = value;
	}

	public String getSubjectData()
	{
		return mSubjectData;
	}
	public void setSubjectData(String value)
	{
		// Cuts the value to at most 64 characters, so a 100-character value keeps its first 64;
		// null passes through. Column 23 in SetColumnData goes through this setter, but the XML
		// path in _SetColumnDataByEnum assigns mSubjectData directly, without the cut.
		mSubjectData = value != null && value.length() > 64? value.substring(0, 64) : value;
	}

	public String getFreeScenarioName()
	{
		return mFreeScenarioName;
	}
	/**
	 * Same cut with a 128-character limit. GetInfoFromTask, column 45 and the XML path assign
	 * mFreeScenarioName directly, so none of them apply this limit.
	 */
	public void setFreeScenarioName(String value)
	{
		mFreeScenarioName = value != null && value.length() > 128 ? value.substring(0, 128) : value; 
	}

	public int getSubjectState()
	{
		return mSubjectState;
	}
	public void setSubjectState(int value)
	{
		mSubjectState = value;
	}

	public int getSID()
	{
		return mSID;
	}
	public void setSID(int value)
	{
		mSID = value;
	}

	public Guid getUniqueNum()
	{
		return mUniqueNum;
	}
	public void setUniqueNum(Guid value)
	{
		mUniqueNum = value;
	}

	public String getInternalComment()
	{
		return mInternalComment;
	}
	public void setInternalComment(String value)
	{
		mInternalComment = value;
	}

  public int getRunningIndex()
	{
		return mRunningIndex;
	}
	public void setRunningIndex(int value)
	{
		mRunningIndex = value;
	}

	public int getDeviceIndex()
	{
		return mDeviceIndex;
	}
	public void setDeviceIndex(int value)
	{
		mDeviceIndex = value;
	}

	public int getSurveyDeviceIndex()
	{
		return mSurveyDeviceIndex;
	}
	public void setSurveyDeviceIndex(int value)
	{
		mSurveyDeviceIndex = value;
	}

	public int getTaskID()
	{
		return mTaskID;
	}
	public void setTaskID(int value)
	{
		mTaskID = value;
	}

	public int getDeviceID()
	{
		return mDeviceID;
	}
	public void setDeviceID(int value)
	{
		mDeviceID = value;
	}

	public int getClientDuration()
	{
		return mClientDuration;
	}
	public void setClientDuration(int value)
	{
		mClientDuration = value;
	}

	public String getDeviceIMEI()
	{
		return mDeviceIMEI;
	}

	/**
	 * Null becomes "", so values set through here never make column 60 read null.
	 */
	public void setDeviceIMEI(String value)
	{
		mDeviceIMEI = (value == null) ? "" : value;
	}

	/**
	 * Kept in the custom columns under an interview-extra key rather than in its own column, with
	 * "" as the default when the key is missing.
	 */
	public String getSimID()
	{
    return mCustomColumns.GetString(SubjectCustomColumns.eInterviewExtraField.SimID, "");
	}

	public void setSimID(String value)
	{
    mCustomColumns.SetStringOrClear(SubjectCustomColumns.eInterviewExtraField.SimID, value, "");
	}


	public int getQualityControlFlag()
	{
		return mQualityControlFlag;
	}
	public void setQualityControlFlag(int inValue)
	{
		mQualityControlFlag = inValue;
	}

	public String getQualityControlComment()
	{
		return mQualityControlComment;
	}
	public void setQualityControlComment(String value)
	{
		mQualityControlComment = (value == null) ? "" : value;
	}

	public String getReviewerUserID()
	{
		return mReviewerUserID;
	}
	public void setReviewerUserID(String value)
	{
		mReviewerUserID = value;
	}

	/**
	 * Stored as a raw int, so any number read from column 66 or XML is kept as it is.
	 * Utils.SafeValueOf turns it back into the enum, given None as the default.
	 */
	public eSubjectSupervisorState getSupervisorState()
	{
		return Utils.SafeValueOf(eSubjectSupervisorState.None, mSupervisorState);
	}
	public void setSupervisorState(eSubjectSupervisorState value)
	{
		mSupervisorState = value.getValue();
	}

	public String getSupervisorComment()
	{
		return mSupervisorComment;
	}
	public void setSupervisorComment(String value)
	{
		mSupervisorComment = value;
  }

	public SubjectCustomColumns getCustomColumns()
	{
		return mCustomColumns;
	}

	/**
	 * Returns null rather than serialized text when there are no keys, so column 68 holds null for
	 * a subject without custom columns.
	 */
	public String getCustomColumnsAsString()
	{
		return (mCustomColumns.getCount() > 0) ? mCustomColumns.toString() : null;
	}
	/**
	 * Replaces the whole custom-column object, dropping every key set before, including the
	 * flagged comments and GPS extras.
	 */
	public void setCustomColumnsAsString(String value)
	{
		mCustomColumns = new SubjectCustomColumns(value);
	}

	public long getFlags2()
	{
		return mFlags2;
	}

	public int getCanceledOut()
	{
		return mCanceledOut;
	}
	public void setCanceledOut(int inValue)
	{
		mCanceledOut = inValue;
	}

	public int getExceededQuota()
	{
		return mExceededQuota;
	}

	public void setExceededQuota(int inValue)
	{
		mExceededQuota = inValue;
	}

	public int getLastVisitedQuesID()
	{
		return mLastVisitedQuesID;
	}
	public void setLastVisitedQuesID(int inValue)
	{
		mLastVisitedQuesID = inValue;
	}

	public int getFlags()
	{
		return mFlags;
	}
	public void setFlags(int value)
	{
		mFlags = value;
	}

	public int getSurveyVersion()
	{
		return mSurveyVersion;
	}
	public void setSurveyVersion(int value)
	{
		mSurveyVersion = value;
	}

	public String getClientSTGVersion()
	{
		return mClientSTGVersion;
	}
	public void setClientSTGVersion(String value)
	{
		mClientSTGVersion = value;
	}

	/**
	 * A null comment, which column 26 sets when it receives a non-String, reads as "".
	 */
	public String getSurveyorComment()
    {
      return (mSurveyorComment != null) ? mSurveyorComment : "";
    }
    public void setSurveyorComment(String value)
    {
        mSurveyorComment = value;
    }

    public String getReviewerComment()
    {
        return mReviewerComment;
    }
    public void setReviewerComment(String value)
    {
        mReviewerComment = value;
    }

    public eSubjectStatus getStatus()
    {
        return mStatus;
    }
    public void setStatus(eSubjectStatus value)
    {
        mStatus = value;
    }

    /**
     * The argument is unboxed, so it must not be null. Utils.SafeValueOf maps the number to an
     * eSubjectStatus, given None as the default.
     */
    public void setStatus(Integer value)
    {
        mStatus = Utils.SafeValueOf(eSubjectStatus.None, value.intValue());
    }

    public Date getReviewTime()
    {
        return mReviewTime;
    }
    public void setReviewTime(Date value)
    {
        mReviewTime = value;
    }

    public int getLocationID()
    {
        return mLocationID;
    }
    public void setLocationID(int value)
    {
        mLocationID = value;
    }

    public int getLocationStoreID()
    {
        return mLocationStoreID;
    }
    public void setLocationStoreID(int value)
    {
        mLocationStoreID = value;
    }

    /**
     * Any value of 0 or more counts as filtered out, including 0; only negative values, such as
     * the default -1, mean not filtered. getWasCanceledOut applies the same rule to mCanceledOut.
     */
    public boolean getWasFilteredOut()
    {
      return (mFilteredOut >= 0) ;
    }

	public boolean getWasCanceledOut()
	{
		return (mCanceledOut >= 0);
	}

	public Guid getSyncKey()
	{
		return mSyncKey;
	}

	public void setSyncKey(Guid value)
	{
		mSyncKey = value;
	}

	/**
	 * Drops both collections and resets all three loaded flags. The next getSubjectAnswers or
	 * getSubjectScores call then runs Load again, which rebuilds from mDataSet if it is still set
	 * and gives empty collections otherwise.
	 */
	public void DisconnectFromAnswers()   {
		this.mSubjectAnswers = null;
		this.mSubjectScores = null;
		this.mAnswersLoaded = false;
		this.mLocationsLoaded = false;
		this.mScoresLoaded = false;
	}
	/**
	 * Checks the reference, not mAnswersLoaded, so it never triggers Load and reports false when a
	 * load left the collection null.
	 */
	public boolean getSubjectAnswersLoaded()
	{
		return (mSubjectAnswers != null);
	}
    
    // Initializes empty answers, scores and locations for this subject
    public boolean InitAll()   
	{
      // Each Init method returns true, so && never stops early: all three run and the result is
      // true.
      return InitSubjectAnswers() && InitSubjectScores() && InitSubjectLocation();
    }
    /**
     * Replaces any existing collection with an empty one bound to the current mID, so answers held
     * before are discarded; InitSubjectScores does the same for scores.
     */
    public boolean InitSubjectAnswers()   {
        mSubjectAnswers = new SubjectAnswers(mID);
		mAnswersLoaded = true;
        return true;
    }
    public boolean InitSubjectScores()   {
        mSubjectScores = new SubjectScores(mID); 
		mScoresLoaded = true;
        return true;
    }

	public boolean InitSubjectLocation()
	{
		mLocationsLoaded = true;
		return true;
	}
	public int getParentSubjectID()
	{
		return mParentSubjectID;
	}
	public void setParentSubjectID(int value)
	{
		mParentSubjectID = value;
	}
	public int getRoundID()
	{
		return mRoundID;
	}
	public void setRoundID(int value)
	{
		mRoundID = value;
	}
	public String getSerBag()
	{
		return mSerBag;
	}
	public void setSerBag(String value)
	{
		mSerBag = value;
	}
	public Date getVisitStart()
	{
		return mVisitStart;
	}
	public void setVisitStart(Date value)
	{
		mVisitStart = value;
	}


  /**
   * A visit start at or before MinSQLTime, the constructor default, counts as unset, and the
   * creation timestamp is returned instead.
   */
  public Date getVisitStartOrTimeStamp()
  { 
    return (mVisitStart.compareTo(Utils.MinSQLTime) <= 0) ? mTimeStamp : mVisitStart;
  }

  /**
   * Same rule for the end, falling back to the submit time, which may itself still be MinSQLTime.
   */
  public Date getVisitEndOrSubmit()
  { 
    return (mVisitEnd.compareTo(Utils.MinSQLTime) <= 0) ? getSubmitTime(): mVisitEnd;
  }

  public Date getVisitEnd()
	{
		return mVisitEnd;
	}
	public void setVisitEnd(Date value)
	{
		mVisitEnd = value;
	}
	public String getExtRefNum()
	{
		return mExtRefNum;
	}
	public void setExtRefNum(String value)
	{
		mExtRefNum = value;
	}

	public int getScenarioID()
	{
		return mScenarioID;
	}

	public void setScenarioID(int value)
	{
		mScenarioID = value;
	}

	public boolean getTest()
	{
		return mTest;
	}

	public void setTest(boolean value)
	{
		mTest = value;
	}

	public double getQAScore()
	{
		return mQAScore;
	}

	public void setQAScore(double value)
	{
		mQAScore = value;
	}

	/**
	 * Both coordinates must be set; a subject with only one of them has no position.
	 */
	public boolean getHasPosition()
	{
		return !Double.isNaN(mLongitude) && !Double.isNaN(mLatitude);
	}

	public boolean getDisableAutomaticGPSUpdates()
	{
    return Utils.IsFlagSet(mFlags, eSubjectFlags.DisableAutomaticGPSUpdates.getValue());
	}

	public void setDisableAutomaticGPSUpdates(boolean inValue)
	{
    RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
    Utils.UpdateFlags(flagsRef, eSubjectFlags.DisableAutomaticGPSUpdates.getValue(), inValue);
    mFlags = flagsRef.argvalue;
  }

	public double getLongitude()
	{
		return mLongitude;
	}

	/**
	 * Longitude comes first in the parameter list. Each call also records the current
	 * mClientDuration as the capture duration, including calls that clear the location with NaN.
	 */
	public void setLocation(double inLongitude, double inLatitude)
	{
		mLatitude = inLatitude;
		mLongitude = inLongitude;
		mLocationCaptureDuration = mClientDuration;
  }

	public int getLocationCaptureDuration()
	{
		return mLocationCaptureDuration;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

  /**
   * Widened from the short field, so the unset default reads as 32767.
   */
  public int getOrigUTCMins()
	{
		return mOrigUTCMins;
	}
	public void setOrigUTCMins(short value)
	{
		mOrigUTCMins = value;
	}

	public int getVersion()
	{
		return mVersion;
	}
	public void setVersion(int value)
	{
		mVersion = value;
	}

	public int getServerID()
	{
		return mServerID;
	}
	public void setServerID(int value)
	{
		mServerID = value;
	}

	public void SetDataSet(STGObjectsHashmap inDataSet)
	{
		mDataSet = inDataSet;
	}
	/**
	 * Creates the collection only when answers are not yet loaded; otherwise it appends to the
	 * existing one. Calling it twice with 3 therefore leaves 6 new entries. getSubjectAnswers does
	 * not call Load inside the loop, because the flag is true by then.
	 */
	public void InitSubjectAnswers(int inCount)
	{
    if (!mAnswersLoaded)
      InitSubjectAnswers();

    for (int i = 0; i < inCount; i++)
    {
      getSubjectAnswers().AddNew();
    }
  }

	/**
	 * Load fills both answers and scores, so the first call to either getter also settles the
	 * other collection.
	 */
	public SubjectAnswers getSubjectAnswers()
	{
		if (!mAnswersLoaded)
		{
			Load();
		}
		return mSubjectAnswers;
	}

	public SubjectScores getSubjectScores()
	{
		if (!mScoresLoaded)
		{
			Load();
		}
		return mSubjectScores;
	}

	protected void Load()
	{
		Load(false);
	}

	/**
	 * Starts from empty collections bound to mID, then replaces each one with the entry for mID
	 * from the matching map in mDataSet when that map exists. HashMap.get returns null for a
	 * missing key, so a subject absent from a present map ends with a null collection. No data
	 * set, or no map key, leaves the empty one. Both flags end true, and anything held before is
	 * dropped. inFullLoad does not change what is loaded.
	 */
	protected void Load(boolean inFullLoad)
	{
		mSubjectAnswers = new SubjectAnswers(mID);

		if (mDataSet != null)
		{
			if (mDataSet.containsKey("SubjectAnswersByID"))
			{
				@SuppressWarnings("unchecked")
				HashMap<Integer, SubjectAnswers> subjectAnswers = (HashMap<Integer, SubjectAnswers>)mDataSet.get("SubjectAnswersByID"); 
				mSubjectAnswers = subjectAnswers.get(mID);
			}
		}
		mAnswersLoaded = true;

		mSubjectScores = new SubjectScores(mID);

		if (mDataSet != null)
		{
			if (mDataSet.containsKey("SubjectScoresByID"))
			{
				@SuppressWarnings("unchecked")
				HashMap<Integer, SubjectScores> subjectScores = (HashMap<Integer, SubjectScores>)mDataSet.get("SubjectScoresByID");
				mSubjectScores = subjectScores.get(mID);
			}
		}
		mScoresLoaded = true;     
	}

	@Override
	public String[] GetNestedElements()
	{
		return sNested;
	}

	/**
	 * Per-instance counter shared by both lines that WriteToFile writes in one call.
	 */
	protected int lineNum=1;
	
	/**
	 * Appends two lines to "<mID>.txt", a path relative to the current directory. For ID 17, the
	 * first call writes "(1)  TimeStamp: ..." and "(1)  SubmitTime: ..." to 17.txt; both lines
	 * carry the same number. FileWriter is opened in append mode, so earlier lines remain. An
	 * IOException is swallowed and lineNum still advances, so the numbering counts calls, not
	 * successful writes.
	 */
	public void WriteToFile(boolean inSubmitted)
    {
		String fileName = (new Integer(mID)).toString() + ".txt";
		String timeStamp= Utils.ToLongTimeString(mTimeStamp);
		String SubmitTime= Utils.ToLongTimeString(getSubmitTime());
		String lineTimeStamp = String.format("(%1$s)  %2$s: %3$s", new Integer(lineNum).toString(),"TimeStamp", timeStamp );
		String lineSubmitTime = String.format("(%1$s)  %2$s: %3$s",new Integer(lineNum).toString(), "SubmitTime", SubmitTime);
        try
        {
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName, true));
            out.write(lineTimeStamp);
            out.newLine();
            out.write(lineSubmitTime);
            out.newLine();
			out.close();
		}
		catch (IOException ex)
		{

		}
		lineNum++;
    }


	@Override
	public String toString()
	{
		// Only five fields are formatted, with the ID taken from getID().
		return String.format("Name: %s ; ID: %s ; Update: %s ; Completed: %s ; UserUnique: %s", mName, getID(), getUpdated(), getCompleted(), getUserUnique());
	}

	/**
	 * A null argument leaves the subject unchanged. Otherwise six fields are overwritten,
	 * including mSurveyID, so the subject can end up tied to the assignment's survey.
	 */
	public void GetInfoFromAssigning(Assigning inAssigning)
	{
		if (inAssigning != null)
		{
			mName = inAssigning.getSubjectName();
			mInstanceID = inAssigning.getInstanceID();
			mSubjStoreID = inAssigning.getSubjStoreID();
			mSubSubjStoreID = inAssigning.getSubSubjStoreID();
			mSurveyID = inAssigning.getSurveyID();
			mUserUnique = inAssigning.getUserUnique();
		}
	}

	public Guid getSurveyID()
	{
		return mSurveyID;
	}

	/**
	 * A null task is ignored. mFreeScenarioName is taken as is, without the 128-character cut.
	 */
	public void GetInfoFromTask(Task inTask)
	{
		if (inTask != null)
		{
			mLocationStoreID = inTask.getLocationStoreID();
			mLocationID = inTask.getLocationID();
			mScenarioID = inTask.getScenarioID();
			mFreeScenarioName=inTask.getFreeScenarioName();
			mRoundID = inTask.getRoundID();
			mTaskID = inTask.getTaskID();
		}
	}
    
	public String GetDisplayDeviceIndex()
	{
      return GetDisplayDeviceIndex(mSID, mDeviceIndex);
	}

	public String GetSurveyDisplayDeviceIndex()
	{
      return GetSurveyDisplayDeviceIndex(mSID, mSurveyDeviceIndex);
	}

    /**
     * Returns "" unless the SID is positive and the device index is not -1; otherwise the
     * formatting is left to Utils.GetSubjectDisplayDeviceIndex.
     */
    public static String GetDisplayDeviceIndex(int inSID, int inDeviceIndex)
    {
      String retVal = "";
      if (inSID > 0 && inDeviceIndex != -1)
      {
         retVal = Utils.GetSubjectDisplayDeviceIndex(inSID, inDeviceIndex);
      }
      return retVal;
    }

	/**
	 * Joins both numbers with a dash: SID 12 and index 3 give "12-3". A SID of 0 or an index of -1
	 * gives "".
	 */
	public static String GetSurveyDisplayDeviceIndex(int inSID, int inSurveyDeviceIndex)
	{
		String retVal = "";
		if (inSID > 0 && inSurveyDeviceIndex != -1)
		{
			retVal = (new Integer(inSID).toString()) + "-" + (new Integer(inSurveyDeviceIndex).toString());
		}
		return retVal;
	}

	// data reader overrides 
	@Override
	public Object GetColumnData(int inIdx)
	{
        // Returns column inIdx's value, with primitives boxed. Indexes with no case (63, 64, 69,
        // 70, and anything outside 0 to 74) return null. Each case sits in a try, so an exception
        // yields null instead of propagating. For example, case 28 throws when mStatus is null,
        // and cases 36 and 37 when a visit time is null. Several cases map sentinels to
        // DBNull.Value or null, the reverse of what SetColumnData does when it receives a value of
        // another type.
        Object retVal = null;      

			switch (inIdx)
			{
				case 0:      
					{
						try
						{
              retVal = getID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 1:      
					{
						try
						{
              retVal = mName;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 2:      
					{
						try
						{
              retVal = mTimeStamp;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 3:      
					{
						try
						{
							retVal = mSurveyID;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}
				case 4:      
					{
						try
						{
              retVal = mSurveyorID;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 5:      
					{
						try
						{
              retVal = mDeleted;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 6:      
					{
						try
						{
              retVal = getUpdated();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 7:      
					{
						try
						{
              retVal = getCompleted();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 8:      
					{
						try
						{
							retVal = getLastVisitedQuesIdx();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 9:      
					{
						try
						{
              retVal = getInstanceID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 10:      
					{
						try
						{
              retVal = getUserUnique();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 11:      
					{
						try
						{
              retVal = getSubSubjStoreID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 12:      
					{
						try
						{
              retVal = getSubjStoreID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 13:      
					{
						try
						{
							retVal = getSubmitTime();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 14:      
					{
						try
						{
              retVal = getFilteredOut();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 15:      
					{
						try
						{
              retVal = getSelectedAnswers();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 16:      
					{
						try
						{
              retVal = getExtraBool1();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 17:      
					{
						try
						{
              retVal = getExtraBool2();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 18:      
					{
						try
						{
              retVal = getExtraInt1();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 19:      
					{
						try
						{
              retVal = getExtraInt2();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 20:      
					{
						try
						{
              retVal = getQuestionIDsByOrder();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 21:      
					{
						try
						{
							// MaxSQLTime, the constructor default, is written as DBNull.Value;
							// SetColumnData case 21 turns any non-Date value back into MaxSQLTime.
							if (Utils.IsMaxSQLTime(getUploadTime()))
							{
                                retVal = DBNull.Value;
							}
							else
							{
                                retVal = getUploadTime();
							}
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 22:      
					{
						try
						{
              retVal = getFlags();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 23:      
					{
						try
						{
              retVal = getSubjectData();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 24:      
					{
						try
						{
              retVal = getSurveyVersion();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 25:      
					{
						try
						{
              retVal = getClientSTGVersion();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 26:      
					{
						try
						{
              retVal = getSurveyorComment();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 27:      
					{
						try
						{
              retVal = getReviewerComment();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 28:      
					{
						try
						{
              // Stored by ordinal, so reordering eSubjectStatus would change which status a stored
              // number denotes.
              retVal = getStatus().ordinal();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 29:      
					{
						try
						{
							// Same mapping as the upload time: MaxSQLTime is written as
							// DBNull.Value, and case 29 in SetColumnData restores it.
							if (Utils.IsMaxSQLTime(getReviewTime()))
							{
                                retVal = DBNull.Value;
							}
							else
							{
                                retVal = getReviewTime();
							}
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 30:      
					{
						try
						{
              retVal = getLocationID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 31:      
					{
						try
						{
              retVal = getLocationStoreID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			

				case 32:      
					{
						try
						{
              retVal = mParentSubjectID;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			

				case 33:      
					{
						try
						{
              retVal = mRoundID;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 34:      
					{
						try
						{
							// An empty bag is written as null rather than "", so both read back as
							// null through SetColumnData case 34.
							if (mSerBag == null || DotNetToJavaStringHelper.stringsEqual(mSerBag, ""))
							{
                              retVal = null;
							}
							else
							{
                              retVal = mSerBag;
							}
						}
						catch(java.lang.Exception e)
						{
                            retVal = null;
						}
						break;
					}
				case 35:      
					{
						try
						{
              retVal = mVersion;
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			
				case 36:      
					{
						try
						{
							// A time at or before MinSQLTime is written as DBNull.Value;
							// SetColumnData cases 36 and 37 turn it back into MinSQLTime.
							if (mVisitStart.compareTo(Utils.MinSQLTime) <= 0)
							{
                                retVal = DBNull.Value;
							}
							else
							{
								retVal = mVisitStart;
							}
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 37:      
					{
						try
						{
							if (mVisitEnd.compareTo(Utils.MinSQLTime) <= 0)
							{
                                retVal = DBNull.Value;
							}
							else
							{
								retVal = mVisitEnd;
							}
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 38:      
					{
						try
						{
							retVal = mExtRefNum;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 39:      
					{
						try
						{
							retVal = mScenarioID;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 40:      
					{
						try
						{
							retVal = mTest;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 41:      
					{
						try
						{
							// Negative scores, including the default -1, are written as
							// DBNull.Value; case 41 in SetColumnData turns any non-Double back
							// into -1.
							if (mQAScore < 0.0)
							{
                                 retVal = DBNull.Value;
							}
							else
							{
							    retVal = mQAScore;
							}
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 42:      
					{
						try
						{
							// NaN is written as DBNull.Value for both coordinates; cases 42 and 43
							// in SetColumnData restore NaN.
							if (Double.isNaN(mLatitude))
							{
                                 retVal = DBNull.Value;
							}
							else
							{
							    retVal = mLatitude;
							}
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 43:      
					{
						try
							{
								if (Double.isNaN(mLongitude))
								{
                                    retVal = DBNull.Value;
								}
								else
								{
								retVal = mLongitude;
								}
							}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 44:      
					{
						try
						{
							retVal = mOrigUTCMins;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}
				case 45:      
					{
						try
						{
							retVal = mFreeScenarioName;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}

				case 46:      
					{
						try
						{
              retVal = getSubjectState();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			

				case 47:      
					{
						try
						{
              retVal = getSID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			

				case 48:      
					{
						try
						{
              retVal = getUniqueNum();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			

				case 49:      
				{
					try
					{
						// Columns 49 and 50 are always written as false, whatever the subject's
						// state. IgnoreColumnForContentValue drops them on update, so they only
						// take effect on insert.
						Boolean retVal1=new Boolean(false);
						retVal= retVal1;
					}
					catch(java.lang.Exception e)
					{
						retVal = null;
					}
					break;
				}			

				case 50:      
				{
					try
					{
						Boolean retVal1=new Boolean(false);
						retVal= retVal1;
					}
					catch(java.lang.Exception e)
					{
						retVal = null;
					}
					break;
				}			
				

				case 51:      
					{
						try
						{
              retVal = getServerID();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			

				case 52:      
					{
						try
						{
							// An empty comment is written as null, and case 52 in SetColumnData
							// stores a non-String as null, so "" and null become one value after a
							// round trip.
							if (getInternalComment() == null || getInternalComment().length() == 0)
							{
                                retVal = null;
							}
							else
							{
                                retVal = getInternalComment();
							}
						}
						catch(java.lang.Exception e)
						{
                            retVal = null; 
						}
						break;
					}

				case 53:      
					{
						try
						{
              retVal = getRunningIndex();
						}
						catch(java.lang.Exception e)
						{
              retVal = null;
						}
						break;
					}			

				case 54:
					{
						try
						{
							retVal = getDeviceIndex();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}

				case 55:
					{
						try
						{
							retVal = getSurveyDeviceIndex();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}

				case 56:      
					{
						try
						{
							retVal = getTaskID();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			
				
				case 57:      
					{
						try
						{
							retVal = getReviewerUserID();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			
				
				case 58:      
					{
						try
						{
							retVal = getDeviceID();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 59:      
					{
						try
						{
							retVal = getClientDuration();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 60:      
					{
						try
						{
							retVal = getDeviceIMEI();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 61:      
					{
						try
						{
							retVal = getQualityControlFlag();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 62:      
					{
						try
						{
							retVal = getQualityControlComment();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 65:      
					{
						try
						{
							// May be null, since the constructor does not set mSyncKey.
							// IgnoreColumnForContentValue leaves this column out of updates.
							retVal = getSyncKey();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 66:      
					{
						try
						{
							// The raw int is written, so an unknown number read from XML goes out
							// unchanged.
							retVal = mSupervisorState;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 67:      
					{
						try
						{
							retVal = mSupervisorComment;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 68:      
					{
						try
						{
							retVal = getCustomColumnsAsString();
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 71:      
					{
						try
						{
							// Boxed as Long, matching sTypes[71]; the -1 read mapping in
							// SetColumnData means -1 never survives a round trip.
							retVal = mFlags2;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 72:      
					{
						try
						{
							retVal = mCanceledOut;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 73:      
					{
						try
						{
							retVal = mExceededQuota;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			

				case 74:      
					{
						try
						{
							retVal = mLastVisitedQuesID;
						}
						catch(java.lang.Exception e)
						{
							retVal = null;
						}
						break;
					}			
			}

      return retVal;

	}

	/**
	 * Columns left out when building values for an update: 49 and 50 (InProgress,
	 * WaitingForParent), 63 and 64 (LastModifiedTime, LastModifiedUserID), and 65 (SyncKey). On
	 * insert (inUpdate false) no column is skipped, so column 49 is included as false on insert
	 * but is not part of an update.
	 */
	@Override
	protected boolean IgnoreColumnForContentValue(boolean inUpdate, int inCol)
	{
    return ((inUpdate) && 
              (inCol == 49 || 
                inCol == 50 || 
                inCol == 63 ||
								inCol == 64 ||
								inCol == 65));

	}

	// data writer overrides


	@Override
    public boolean SetColumnData(int inIdx, Object inData)
    {
		// Assigns column inIdx from a database value. It returns true for every index from 0 to
		// 74, including the ones it ignores (49, 50, 63, 64, 69, 70), and false only for other
		// indexes. Cases 0, 5, 8 and 14 cast straight to int, so they need a non-null Integer or
		// they throw. Most other cases keep the current value when the type does not match. Cases
		// 9, 21, 23, 26, 29, 34, 36, 37, 41, 42, 43 and 52 reset to their sentinel instead.
		boolean retVal = true;
		 
		switch (inIdx)
      {
        case 0:      
          {
            // Goes through setID, so answers and scores already held take the new subject ID.
            setID((int)inData);
            break;
          }
        case 1:      
          {
            mName = (String)inData;
            break;
          }
        case 2:      
          {
            mTimeStamp = (Date)inData;
            break;
          }
        case 3:      
          {
            mSurveyID = (Guid)inData;
            break;
          }
        case 4:      
          {
            mSurveyorID = (Guid)inData;
            break;
          }
        case 5:      
          {
            mDeleted = (int)inData;
            break;
          }
        case 6:      
          {
            setUpdated((Boolean)inData);
            break;
          }
        case 7:      
          {
            setCompleted((Boolean)inData);
            break;
          }
        case 8:      
          {
            setLastVisitedQuesIdx((int)inData);
            break;
          }
        case 9:      
          {
            if (inData instanceof Double)
            {
              setInstanceID( (Double)inData);
            }
            else
            {
              setInstanceID(-1);
            }
            break;
          }
        case 10:      
          {
            if (inData instanceof String)
            {
              setUserUnique( (String)inData);
            }
            break;
          }
        case 11:      
          {
            setSubSubjStoreID((String)inData);
            break;
          }
        case 12:      
          {
            setSubjStoreID((String)inData);
            break;
          }
        case 13:      
          {
            setSubmitTime((Date)inData);
            break;
          }
        case 14:      
          {
            setFilteredOut((int)inData);
            break;
          }
        case 15:      
          {
            if (inData instanceof String)
            {
              setSelectedAnswers((String)inData);
            }
            break;
          }
        case 16:      
          {
            if (inData instanceof Boolean)
              setExtraBool1( (Boolean)inData);
            break;
          }
        case 17:      
          {
            if (inData instanceof Boolean)
              setExtraBool2( (Boolean)inData);
            break;
          }
        case 18:      
          {
            if (inData instanceof Integer)
              setExtraInt1( (Integer)inData);
            break;
          }
        case 19:      
          {
            if (inData instanceof Integer)
              setExtraInt2( (Integer)inData);
            break;
          }
        case 20:      
          {
            if (inData instanceof String)
              setQuestionIDsByOrder( (String)inData);
            break;
          }
        case 21:      
          {
            if (inData instanceof Date)
              setUploadTime( (Date)inData);
            else
              setUploadTime(Utils.MaxSQLTime);
            break;
          }
        case 22:      
          {
            if (inData instanceof Integer)
              setFlags( (Integer)inData);
            break;
          }
        case 23:      
          {
            if (inData instanceof String)
              setSubjectData((String)inData);
            else
              setSubjectData(null);
            break;
          }
        case 24:      
          {
            if (inData instanceof Integer)
              setSurveyVersion( (Integer)inData);
            break;
          }
        case 25:      
          {
            if (inData instanceof String)
              setClientSTGVersion( (String)inData);
            break;
          }        
        case 26:      
          {
            if (inData instanceof String)
              setSurveyorComment((String)inData);
            else
              setSurveyorComment(null);
            break;
          }
        case 27:      
          {
            if (inData instanceof String)
              setReviewerComment((String)inData);
            break;
          }
        case 28:      
          {
            // Accepts either a stored Integer or an eSubjectStatus; any other type, including
            // null, keeps the current status.
            if (inData instanceof Integer)
              setStatus(Utils.SafeValueOf(eSubjectStatus.None, ((Integer)inData).intValue()));
						else if (inData instanceof eSubjectStatus)
              setStatus( (eSubjectStatus)inData);
            break;
          }
        case 29:      
          {
            if (inData instanceof Date)
              setReviewTime((Date)inData);
            else
              setReviewTime(Utils.MaxSQLTime);
            break;
          }
        case 30:      
          {
            if (inData instanceof Integer)
              setLocationID( (Integer)inData);
            break;
          }
        case 31:      
          {
            if (inData instanceof Integer)
              setLocationStoreID( (Integer)inData);
            break;
          }
        case 32:      
          {
            if (inData instanceof Integer)
              mParentSubjectID = (Integer)inData;
            break;
          }
        case 33:      
          {
            if (inData instanceof Integer)
              mRoundID = (Integer)inData;
            break;
          }
        case 34:      
          {
            if (inData instanceof String)
              mSerBag = (String)inData;
            else
              mSerBag = null;
            break;
          }
        case 35:      
          {
            if (inData instanceof Integer)
              mVersion = (Integer)inData;
            break;
          }
        case 36:      
          {
            if (inData instanceof Date)
              mVisitStart = (Date)inData;
            else
              mVisitStart = Utils.MinSQLTime;
            break;
          }
        case 37:      
          {
            if (inData instanceof Date)
              mVisitEnd = (Date)inData;
            else
              mVisitEnd = Utils.MinSQLTime;
            break;
          }
        case 38:      
          {
            if (inData instanceof String)
              mExtRefNum = (String)inData;
            break;
          }
        case 39:      
          {
            if (inData instanceof Integer)
              mScenarioID = (Integer)inData;
            break;
          }
        case 40:      
          {
            if (inData instanceof Boolean)
              mTest = (Boolean)inData;
            break;
          }		
        case 41:      
          {
            if (inData instanceof Double)
              mQAScore = ((Double)inData);
						else
              mQAScore = -1;
            break;
          }
        case 42:      
          {
            if (inData instanceof Double)
              mLatitude = ((Double)inData);
						else
							mLatitude = Double.NaN;
            break;
          }
        case 43:      
          {
            if (inData instanceof Double)
              mLongitude = ((Double)inData);
						else
              mLongitude = Double.NaN;
            break;
          }

    case 44:      
            {
              // Only a Short is accepted; an Integer for this column leaves mOrigUTCMins
              // unchanged.
              if (inData instanceof Short)
                mOrigUTCMins = (short)inData;
              break;
            }
    
        case 45:      
          {
            if (inData instanceof String)
              mFreeScenarioName = (String)inData;
            break;
          }		
      
        case 46:      
          {
            if (inData instanceof Integer)
              setSubjectState( (Integer)inData);
            break;
          } 	 			       
	
        case 47:      
          {
            if (inData instanceof Integer)
					  setSID( (Integer)inData);
            break;
          }	

        case 48:      
          {
            if (inData instanceof Guid)
              setUniqueNum((Guid)inData);
            break;
          }	

        case 49:      
            {
              break;
            }
  
        case 50:      
            {
              break;
            }
  
			case 51:      
					{
						if (inData instanceof Integer)
              setServerID( (Integer)inData);
						break;
					}

			case 52:     
					{
						if (inData instanceof String)
              setInternalComment((String)inData);
						else
              setInternalComment(null );
						break;
					}
	
			case 53:      
					{
						if (inData instanceof Integer)
              setRunningIndex( (Integer)inData);
						break;
					}
	
			case 54:      
					{
						if (inData instanceof Integer)
              setDeviceIndex( (Integer)inData);
						break;
					}
				case 55:      
					{
						if (inData instanceof Integer)
							setSurveyDeviceIndex( (Integer)inData);
						break;
					}

				case 56:      
					{
						if (inData instanceof Integer)
              setTaskID( (Integer)inData);
						break;
					}
	  
			case 57:
					{
						if (inData instanceof String)
              setReviewerUserID( (String)inData);
						break;
					}

			case 58:    
					{
						if (inData instanceof Integer)
							setDeviceID( (Integer)inData);
						break;
					}

			case 59:
      {
        if (inData instanceof Integer)
          setClientDuration( (Integer)inData);
        break;
      }

      case 60:
      {
        if (inData instanceof String)
          setDeviceIMEI((String)inData);
        break;
      }

			case 61:    
					{
						if (inData instanceof Integer)
							setQualityControlFlag((Integer)inData);
						break;
					}

			case 62:
      {
        if (inData instanceof String)
          setQualityControlComment( (String)inData);
        break;
      }
			case 63:
			{
				break; //Last Modified Time
			}

			case 64:
			{
				break; //Last Modified User ID
			}

			case 65:
			{
				if (inData instanceof Guid)
					setSyncKey((Guid)inData);
				break;
			}

			case 66:
			{
				// The number is passed through SafeValueOf and setSupervisorState, so the stored
				// int is the value of the resulting enum. The XML path instead stores the parsed
				// number as it is.
				if (inData instanceof Integer)
					setSupervisorState(Utils.SafeValueOf(eSubjectSupervisorState.None, ((Integer)inData).intValue()));
				break;
			}

			case 67:
			{
				if (inData instanceof String)
					setSupervisorComment((String)inData);
				break;
			}

			case 68:
			{
				// A String replaces all custom columns; any other value, including null, keeps the
				// existing ones.
				if (inData instanceof String)
					setCustomColumnsAsString((String)inData);
				break;
			}

			case 69:
			{
				break; //Last Modified Media Time
			}
			
			case 70:
			{
				break; //Media Uploaded Time
			}
				
			case 71:
      {
				// Only a Long is accepted; an Integer or null leaves mFlags2 as it was. The XML
				// path for Flags2 parses the text without the -1 mapping.
				if (inData instanceof Long)
				{
					if ((Long)inData == -1)
					{
						mFlags2 = 0; // -1 is stored as no flags
					}
					else
					{
						mFlags2 = (Long)inData;
					}
				}
        break;
      }
			case 72:
        {
          if (inData instanceof Integer)
            setCanceledOut( (Integer)inData);
          break;
        }
			case 73:
        {
          if (inData instanceof Integer)
            setExceededQuota( (Integer)inData);
          break;
        }
			case 74:
        {
          if (inData instanceof Integer)
            setLastVisitedQuesID( (Integer)inData);
          break;
        }
			default:
		      retVal = false;
				break;
			}

		return retVal;
   }

	/**
	 * The column count comes from sTypes, which has 75 entries; sNames, Fields and both switches
	 * must match it.
	 */
	@Override
	public int GetNumOfCols()
	{
		return sTypes.length;
	}      

	/**
	 * The index is not checked, so a value outside 0 to 74 throws ArrayIndexOutOfBoundsException;
	 * GetColumnName behaves the same way.
	 */
	@Override
	public Class GetColumnType(int inIdx)
	{
		return sTypes[inIdx];
	}


	// XML deserialization overrides
	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		// Sets one field from its XML text, and inField must be a Fields constant or the cast
		// throws ClassCastException. Malformed numbers throw NumberFormatException to the caller,
		// and booleans are false unless the text is "true" in any case. Dates use the Date(String)
		// constructor, which throws IllegalArgumentException for text it cannot parse. Most cases
		// assign fields directly, so setID's update of answers and scores and the setter length
		// cuts are skipped.
		Fields inLocalField = (Fields)inField; 
		switch (inLocalField)
		{
			case ClientSTGVersion: 
				mClientSTGVersion = inValue;
				break;
			case Completed: 
				mCompleted = Boolean.parseBoolean(inValue);
				break;
			case Deleted: 
				mDeleted = Integer.parseInt(inValue);
				break;
			case DeviceIndex: 
				mDeviceIndex = Integer.parseInt(inValue);
				break;
			case ExtRefNum: 
				mExtRefNum = inValue;
				break;
			case ExtraBool1: 
				mExtraBool1 = Boolean.parseBoolean(inValue);
				break;
			case ExtraBool2: 
				mExtraBool2 = Boolean.parseBoolean(inValue);
				break;
			case ExtraInt1: 
				mExtraInt1 = Integer.parseInt(inValue);
				break;
			case ExtraInt2: 
				mExtraInt2 = Integer.parseInt(inValue);
				break;
			case FilteredOut: 
				mFilteredOut = Integer.parseInt(inValue);
				break;
			case Flags: 
				mFlags = Integer.parseInt(inValue);
				break;
			case FreeScenarioName: 
				mFreeScenarioName = inValue;
				break;
			case InstanceID: 
				mInstanceID = Double.parseDouble(inValue);
				break;
			case InternalComment: 
				mInternalComment = inValue;
				break;
			case LastVisitedQuesIdx: 
				mLastVisitedQuesIdx = Integer.parseInt(inValue);
				break;
			case Latitude: 
				mLatitude = Double.parseDouble(inValue);
				break;
			case LocationID: 
				mLocationID = Integer.parseInt(inValue);
				break;
			case LocationStoreID: 
				mLocationStoreID = Integer.parseInt(inValue);
				break;
			case Longitude: 
				mLongitude = Double.parseDouble(inValue);
				break;
			case Name: 
				mName = inValue;
				break;
			case OrigUTCMins: 
				mOrigUTCMins = Short.parseShort(inValue);
				break;
			case ParentSubjectID: 
				mParentSubjectID = Integer.parseInt(inValue);
				break;
			case QAScore: 
				mQAScore = Double.parseDouble(inValue);
				break;
			case QuestionIDsByOrder: 
				mQuestionIDsByOrder = inValue;
				break;
			case ReviewTime: 
				mReviewTime = new Date(inValue);
				break;
			case ReviewerComment: 
				mReviewerComment = inValue;
				break;
			case RoundID: 
				mRoundID = Integer.parseInt(inValue);
				break;
			case RunningIndex: 
				mRunningIndex = Integer.parseInt(inValue);
				break;
			case SID: 
				mSID = Integer.parseInt(inValue);
				break;
			case ScenarioID: 
				mScenarioID = Integer.parseInt(inValue);
				break;
			case SelectedAnswers: 
				mSelectedAnswers = inValue;
				break;
			case SerBag: 
				mSerBag = inValue;
				break;
			case ServerID: 
				mServerID = Integer.parseInt(inValue);
				break;
			case Status: 
				// The text is handed to Utils.SafeValueOf with None as the default, unlike column
				// 28, which arrives as a number.
				mStatus = Utils.SafeValueOf(eSubjectStatus.None, inValue);
				break;
			case SubSubjStoreID: 
				mSubSubjStoreID = inValue;
				break;
			case SubjStoreID: 
				mSubjStoreID = inValue;
				break;
			case SubjectData: 
				mSubjectData = inValue;
				break;
			case SubjectID: 
				mID = Integer.parseInt(inValue);
				break;
			case SubjectState: 
				mSubjectState = Integer.parseInt(inValue);
				break;
			case SubmitTime: 
				mSubmitTime = new Date(inValue);
				break;
			case SurveyDeviceIndex: 
				mSurveyDeviceIndex = Integer.parseInt(inValue);
				break;
			case SurveyID : 
				mSurveyID = new Guid(inValue);
				break;
			case SurveyVersion : 
				mSurveyVersion = Integer.parseInt(inValue);
				break;
			case SurveyorComment : 
				mSurveyorComment = inValue;
				break;
			case SurveyorID : 
				mSurveyorID = new Guid(inValue);
				break;
			
			case TaskID : 
				mTaskID = Integer.parseInt(inValue);
				break;
			case ReviewerUserID : 
				mReviewerUserID = inValue;
				break;
			
			case DeviceID : 
				mDeviceID = Integer.parseInt(inValue);
				break;
			case ClientDuration : 
				mClientDuration = Integer.parseInt(inValue);
				break;
			case DeviceIMEI : 
				mDeviceIMEI = inValue;
				break;
			case QualityControlFlag : 
				mQualityControlFlag = Integer.parseInt(inValue);
				break;
			case QualityControlComment : 
				mQualityControlComment = inValue;
				break;
			
			
			case Test : 
				mTest = Boolean.parseBoolean(inValue);
				break;
			case TimeStamp : 
				mTimeStamp = new Date(inValue);
				break;
			case UniqueNum : 
				mUniqueNum = new Guid(inValue);
				break;
			case Updated : 
				mUpdated = Boolean.parseBoolean(inValue);
				break;
			case UploadTime : 
				mUploadTime = new Date(inValue);
				break;
			case UserUnique : 
				mUserUnique = inValue;
				break;
			case Version : 
				mVersion = Integer.parseInt(inValue);
				break;
			case VisitEnd : 
				mVisitEnd = new Date(inValue);
				break;
			case VisitStart : 
				mVisitStart = new Date(inValue);
				break;

			case SyncKey: 
				mSyncKey = new Guid(inValue);
				break;

			case SupervisorState: 
				mSupervisorState = Integer.parseInt(inValue);
				break;
			
			case SupervisorComment: 
				mSupervisorComment = inValue;
				break;

			case CustomColumnsAsString: 
				{
					setCustomColumnsAsString(inValue);
					break;
				}

			case Flags2:
				{
					// No -1 mapping here: "-1" is stored as all bits set, whereas column 71 turns
					// -1 into 0.
					mFlags2 = Long.parseLong(inValue);
					break;
				}
			
			case CanceledOut:
				{
					mCanceledOut = Integer.parseInt(inValue);
					break;
				}
			
			case ExceededQuota:
				{
					mExceededQuota = Integer.parseInt(inValue);
					break;
				}

			case LastVisitedQuesID:
				{
					mLastVisitedQuesID = Integer.parseInt(inValue);
					break;
				}
		}
		
	}

	@Override
	public String GetColumnName(int inIdx)
	{
		return sNames[inIdx];
	}

	/**
	 * Marks all three collections as loaded before looking at the element name, so no later getter
	 * will call Load. Only "Answers", in any case, is read, into a new collection bound to the
	 * current mID and using the inherited mOfflineSyncingMode. For the other two names
	 * mSubjectScores keeps whatever it held, possibly null. Exceptions from the reader propagate
	 * to the caller.
	 */
	@Override
	public void LoadNestedElementFromNestedXmlReader(XmlReader inReader, String inElementName, boolean inUseNames) throws Exception
	{
		mAnswersLoaded = true;
		mScoresLoaded = true;
		mLocationsLoaded = true;
		
		if (inElementName.equalsIgnoreCase("Answers"))
		{
			mSubjectAnswers = new SubjectAnswers(this.mID);
			mSubjectAnswers.LoadFromNestedXmlReader(inReader, inUseNames, mOfflineSyncingMode);
		}
		else if (inElementName.equalsIgnoreCase("Scores"))
		{
			// scores are not read from XML
		}
		else if (inElementName.equalsIgnoreCase("Locations"))
		{
			// locations are not read from XML
		}
	}

	/**
	 * Discards any existing answers and starts a fresh collection for the current mID, then adds
	 * the list's elements in order; a null list throws.
	 */
	public void LoadAnswersFromList(ArrayList<SubjectAnswer> arrayList)
	{
		this.InitSubjectAnswers();
		for (SubjectAnswer sa : arrayList)
		{
			this.mSubjectAnswers.add(sa);
		}
	}

	/**
	 * Same as LoadAnswersFromList but for scores: the previous score collection is replaced before
	 * the list's elements are added in order.
	 */
	public void LoadScoresFromList(ArrayList<SubjectScore> arrayList)
	{
		this.InitSubjectScores();
		for(SubjectScore ss : arrayList)
		{
			this.mSubjectScores.add(ss);
		}
	}
}

/*
 * Task holds one survey task record as typed fields that are moved in and out by column index. The
 * Fields enum and the parallel arrays sTypes and sNames share one order, so index i names a
 * column, gives its Java type and picks the matching case in GetColumnData and SetColumnData. The
 * cursor constructor reads every column by index and routes it through SetColumnData, while
 * _SetColumnDataByEnum parses string values field by field instead. Comment XML is kept as two raw
 * strings and parsed into TaskCommentElement lists on demand. compareTo sorts tasks by a status
 * rank table, then due date, day order and location text.
 */
package jaltadex.zenrimex.logic;

import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

 /**
  * Comparable is implemented raw, so compareTo receives an Object and casts it to Task; comparing
  * against any other type throws ClassCastException.
  */
 public class Task extends SurveyObject implements Comparable{

	 public static final String kTaskElemName = "Task";

	 /**
	  * The constant order is the column layout: ordinals are used as column indexes, as in
	  * IgnoreColumnForContentValue, and the constructor loops over Fields.values().length columns,
	  * so reordering or inserting a constant shifts every index unless sTypes, sNames and both
	  * switch statements change with it.
	  */
	 private enum Fields
     {
		 TaskID,
         BatchID,
         UserID,
         OrgID,
         CompleteDate,
         Status,
         Name,
         LocationText,
         LocationStoreID,
         LocationUnique,
         InstanceID,
         CancelInstanceID,
         CancelCode,
         CancelText,
         DueDate,
         DayOrder,
         LinkedTaskID,
         Type,
         SearchPatternCollectionID,
         Flags,
         SubjectID,
         RecordUpdateDate,
         LocationID,
         ScenarioID,
         ExtRefNum,
         FreeScenarioName,
         StartDate, 
         RoundID, 
         SurveyID,         
         CommentText, 
         AppendCommentText, 
         ExtRefID, 
         SyncKey,
         TaskData
     };

    /**
     * One Java type per Fields constant in the same order; the cursor constructor passes sTypes[i]
     * to GetByType to decide how column i is read, so for example index 28 (SurveyID) is read as a
     * Guid and index 4 (CompleteDate) as a Date.
     */
    private static Class[] sTypes = new Class[]{ Integer.class,
                    Integer.class,
                    String.class,
                    String.class,
                    Date.class,
                    Integer.class,
                    String.class,
                    String.class,
                    Integer.class,
                    String.class,
                    Integer.class,
                    Integer.class,
                    Integer.class,
                    String.class,
                    Date.class,
                    Integer.class,
                    Integer.class,
                    Integer.class,
                    Integer.class,
                    Integer.class,
                    Integer.class,
                    Date.class,
                    Integer.class,
                    Integer.class,
                    String.class,
                    String.class, 
                    Date.class, 
                    Integer.class, 
                    Guid.class, 
                    String.class, 
                    String.class,
                    Integer.class, 
                    Guid.class,
                    String.class
    };

    /**
     * Column names in Fields order; GetNumOfCols returns this array's length, which is 34.
     */
    private static String[] sNames = new String[]{ "TaskID",
                    "BatchID",
                    "UserID",
                    "OrgID",
                    "CompleteDate",
                    "Status",
                    "Name",
                    "LocationText",
                    "LocationStoreID",
                    "LocationUnique",
                    "InstanceID",
                    "CancelInstanceID",
                    "CancelCode",
                    "CancelText",
                    "DueDate",
                    "DayOrder",
                    "LinkedTaskID",
                    "Type",
                    "SearchPatternCollectionID",
                    "Flags",
                    "SubjectID",
                    "RecordUpdateDate",
                    "LocationID",
                    "ScenarioID",
                    "ExtRefNum",
                    "FreeScenarioName",
                    "StartDate",
                    "RoundID", 
                    "SurveyID",
                    "CommentText", 
                    "AppendCommentText", 
                    "ExtRefID", 
                    "SyncKey",
                    "TaskData"
    };

    private int mTaskID = -1;
    private int mBatchID;
    private String mUserID = "";
    private String mOrgID = "";
    /**
     * Both completion and due dates default to Utils.MaxSQLTime, while the update and start dates
     * below default to Utils.MinSQLTime.
     */
    private Date mCompleteDate = Utils.MaxSQLTime;
    private int mStatus;
    private String mName = "";
    private String mLocationText = "";
    /**
     * Unlike the other string fields this one has no initializer, so it stays null until a value
     * is set or loaded.
     */
    @SuppressWarnings("unused")
    private String mLocationUnique;
    private int mLocationStoreID;
    private int mInstanceID;
    private int mCancelInstanceID;
    private int mCancelCode;
    private String mCancelText = "";
    private Date mDueDate = Utils.MaxSQLTime;
    private int mDayOrder;
    private int mLinkedTaskID;
    private int mType;
    private int mSearchPatternCollectionID;
    private int mFlags;
    private int mSubjectID;
    private Date mRecordUpdateDate = Utils.MinSQLTime;
    
    private int mLocationID = -1;
    private int mScenarioID = -1;
    private String mExtRefNum = "";
    private String mFreeScenarioName = "";    
    private Date mStartDate = Utils.MinSQLTime;
    private int mRoundID = -1;
    /**
     * The survey id starts as Guid.Empty and is only replaced when a Guid value arrives.
     */
    private Guid mSurveyID = Guid.Empty;
    private String mCommentText = "";
    private String mAppendCommentText = "";    
    private int mExtRefID = -1;
    private String mTaskData = "";

	public Task() { 
		super();
	}
	/**
	 * Each column i from 0 to 33 is read from the cursor by position, so the query must return
	 * columns in Fields order; index 32 (SyncKey) has no case in SetColumnData, so the value read
	 * for it is dropped.
	 */
	public Task(Cursor inCursor)
	{
		super();
		for (int i = 0; i < Fields.values().length; i++)
		{
			SetColumnData(i, GetByType(sTypes[i], inCursor, i));
		}
	}

	public int getExtRefID() {
		return mExtRefID;
	}
	public void setExtRefID(int value) {
		this.mExtRefID = value;
	}

	public int getSubjectID() {
        return mSubjectID;
    }
    public void setSubjectID(int value) {
        mSubjectID = value;
    }

    public int getTaskID() {
        return mTaskID;
    }
    public void setTaskID(int value) {
        mTaskID = value;
    }
    public int getBatchID() {
        return mBatchID;
    }
    public void setBatchID(int value) {
        mBatchID = value;
    }
    public String getUserID() {
        return mUserID;
    }
    public void setUserID(String value) {
        // Only the user id setter turns null into an empty string; the other string setters store
        // whatever they are given.
        mUserID = (value == null ? "" : value);
    }

    public String getOrgID() {
        return mOrgID;
    }
    public void setOrgID(String value) {
        mOrgID = value;
    }

    public Date getCompleteDate() {
        return mCompleteDate;
    }
    public void setCompleteDate(Date value) {
        mCompleteDate = value;
    }

    public boolean getDoNotAssignFilterSubjects() {
		// Each flag getter tests one eTaskFlags bit inside mFlags, so the getters and setFlags
		// share the same packed integer.
		return Utils.IsFlagSet(mFlags, eTaskFlags.DoNotAssignFilterSubjects.getValue());
    }
    public boolean getCancelIfSubjectIsCanceled() {
		return Utils.IsFlagSet(mFlags, eTaskFlags.CancelIfSubjectIsCanceled.getValue());
    }

    public boolean getWasSetAsComplete() {
		return Utils.IsFlagSet(mFlags, eTaskFlags.WasSetAsComplete.getValue());
    }
    public void setWasSetAsComplete(boolean value) {
		// Utils.UpdateFlags writes its result into the RefObject, and the copy back into mFlags on
		// the next lines is what keeps the change; other bits in mFlags are passed through
		// unchanged by this method.
		RefObject<Integer> tempRef_mTaskFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(tempRef_mTaskFlags, eTaskFlags.WasSetAsComplete.getValue(),
				value);
		mFlags = tempRef_mTaskFlags.argvalue;
    }
    public eTaskStatus getStatus() {
        // The status is stored as its raw integer, so SetColumnData and _SetColumnDataByEnum can
        // hold any number, and the enum is only rebuilt here through eTaskStatus.forValue.
        return eTaskStatus.forValue(mStatus);
    }
    public void setStatus(eTaskStatus value) {
        // A null value throws NullPointerException because getValue is called on it.
        mStatus = value.getValue();
    }

    public String getName() {
        return mName;
    }
    public void setName(String value) {
        mName = value;
    }

    public String getLocationText() {
        return mLocationText;
    }
    public void setLocationText(String value) {
        mLocationText = value;
    }

    public int getLocationStoreID() {
        return mLocationStoreID;
    }
    public void setLocationStoreID(int value) {
        mLocationStoreID = value;
    }

    public String getLocationUnique() {
        return mLocationUnique;
    }
    public void setLocationUnique(String value) {
        mLocationUnique = value;
    }

    public int getInstanceID() {
        return mInstanceID;
    }
    public void setInstanceID(int value) {
        mInstanceID = value;
    }

    public int getCancelInstanceID() {
        return mCancelInstanceID;
    }
    public void setCancelInstanceID(int value) {
        mCancelInstanceID = value;
    }

    public int getCancelCode() {
        return mCancelCode;
    }
    public void setCancelCode(int value) {
        mCancelCode = value;
    }

    public String getCancelText() {
        return mCancelText;
    }
    public void setCancelText(String value) {
        mCancelText = value;
    }
    public Date getDueDate() {
        return mDueDate;
    }
    public void setDueDate(Date value) {
        mDueDate = value;
    }


    public int getDayOrder() {
        return mDayOrder;
    }
    public void setDayOrder(int value) {
        mDayOrder = value;
    }


    public int getLinkedTaskID() {
        return mLinkedTaskID;
    }
    public void setLinkedTaskID(int value) {
        mLinkedTaskID = value;
    }

    public eTaskType getType() {
        return eTaskType.forValue(mType);
    }
    public void setType(eTaskType value) {
        mType = value.getValue();
    }

    public int getSearchPatternCollectionID() {
        return mSearchPatternCollectionID;
    }
    public void setSearchPatternCollectionID(int value) {
        mSearchPatternCollectionID = value;
    }

    public int getFlags() {
        return mFlags;
    }
    public void setFlags(int value) {
        mFlags = value;
    }
    
    public Date getRecordUpdateDate() { return mRecordUpdateDate; }
    public void setRecordUpdateDate(Date value) {mRecordUpdateDate = value; }

    public int getLocationID() {
		return mLocationID;
	}
	public void setLocationID(int value) {
		this.mLocationID = value;
	}
	public int getScenarioID() {
		return mScenarioID;
	}
	public void setScenarioID(int value) {
		this.mScenarioID = value;
	}
	public String getExtRefNum() {
		return mExtRefNum;
	}
	public void setExtRefNum(String value) {
		this.mExtRefNum = value;
	}
	public String getFreeScenarioName() {
		return mFreeScenarioName;
	}
	public void setFreeScenarioName(String value) {
		this.mFreeScenarioName = value;
	}

	public String getTaskData() {
		return mTaskData;
	}
	public void setTaskData(String value) {
		this.mTaskData = value;
	}
	public Date getStartDate() {
		return mStartDate;
	}
	public void setStartDate(Date value) {
		this.mStartDate = value;
	}

	public int getRoundID() {
		return mRoundID;
	}
	public void setRoundID(int value) {
		this.mRoundID = value;
	}
	public Guid getSurveyID() {
		return mSurveyID;
	}
	public void setSurveyID(Guid value) {
		this.mSurveyID = value;
	}
	public String getCommentText() {
		return mCommentText;
	}
	public void setCommentText(String value) {
		this.mCommentText = value;
	}
	public String getAppendCommentText() {
		return mAppendCommentText;
	}
	public void setAppendCommentText(String value) {
		this.mAppendCommentText = value;
	}

	@Override
	public Task clone()
	{
		// The copy is built from a new empty Task filled by the inherited CopyFields rather than
		// from Object.clone.
		Task newTask = new Task();
		CopyFields(newTask);
		return newTask;
	}

	// The sync key column is left out of update content values
	@Override
	protected boolean IgnoreColumnForContentValue(boolean inUpdate, int inCol) {
		// Only the pair (inUpdate true, column 32) returns true; inserts pass false and so still
		// include the sync key.
		return (inUpdate && inCol==Fields.SyncKey.ordinal());  
	}

	
	/**
	 * Returns the boxed field for a column index; index 32 and any index without a case fall
	 * through and return null.
	 */
	@Override
	public Object GetColumnData(int inIdx) {
		Object retVal = null;		
		switch (inIdx) {
		case 0 : 	
			retVal = mTaskID;
			break;
		case 1 : 	
			retVal = mBatchID;
			break;
		case 2 : 	
			// The value handed out is lower-cased through Utils.toLowerInvariant, while mUserID
			// itself keeps the case it was given.
			retVal = Utils.toLowerInvariant(mUserID);
             break;
		case 3 : 	
			retVal = mOrgID;
			break;
		case 4 : 	
			retVal = mCompleteDate;
			break;
		case 5 : 	
			retVal = mStatus;
			break;
		case 6 : 	
			retVal = mName;
			break;
		case 7 : 	
			retVal = mLocationText;
			break;
		case 8 : 	
			retVal = mLocationStoreID;
			break;
		case 9 : 	
			retVal = mLocationUnique;
			break;
		case 10 : 	
			retVal = mInstanceID;
			break;
		case 11 : 	
			retVal = mCancelInstanceID;
			break;
		case 12 : 	
			retVal = mCancelCode;
			break;
		case 13 : 	
			retVal = mCancelText;
			break;
		case 14 : 	
			retVal = mDueDate;
			break;
		case 15 : 	
			retVal = mDayOrder;
			break;
		case 16 : 	
			retVal = mLinkedTaskID;
			break;
		case 17 : 	
			retVal = mType;
			break;
		case 18 : 	
			retVal = mSearchPatternCollectionID;
			break;
		case 19 : 	
			retVal = mFlags;
			break;
		case 20 : 	
			retVal = mSubjectID;
			break;
		case 21 : 	
			retVal = mRecordUpdateDate;
			break;
		case 22 : 	
			retVal = getLocationID();
			break;
		case 23 : 	
			retVal = getScenarioID();
			break;
		case 24 : 	
			retVal = getExtRefNum();
			break;
		case 25 : 	
			retVal = getFreeScenarioName();
			break;
		case 26 :
			// A start date at or before Utils.MinSQLTime is reported as null; with the default
			// mStartDate the comparison returns 0, so a task that never received a start date
			// yields null here.
			if (getStartDate().compareTo(Utils.MinSQLTime) <= 0){
				retVal = null;
			}else{
				retVal = getStartDate();
			}
			break;
		case 27 : 	
			retVal = getRoundID();
			break;
		case 28 : 	
			retVal = getSurveyID();
			break;
		case 29 : 	
			retVal = getCommentText();
			break;
		case 30 : 	
			retVal = getAppendCommentText();
			break;
		case 31:
			retVal =  getExtRefID();
			break;
		case 33 : 	
			retVal = getTaskData();
			break;
		}     
		return retVal;
	}

	
	/**
	 * Always returns true. Cases 0 to 21 cast without checking, so a value of the wrong type
	 * throws ClassCastException and a null aimed at an int field throws NullPointerException on
	 * unboxing; cases 22 onward check the type first, so null or mismatched data leaves the field
	 * as it was.
	 */
	@Override
	public boolean  SetColumnData(int inIdx,  Object inData)  {
		boolean retVal = true;
		switch (inIdx) {
			case 0 : 	
				mTaskID = (Integer)(inData);
				break;
			case 1 : 	
				mBatchID = (Integer)(inData);
				break;
			case 2 : 	
				mUserID = (String)(inData);
				break;
			case 3 : 	
				mOrgID = (String)(inData);
				break;
			case 4 : 	
				mCompleteDate = (Date)(inData);
				break;
			case 5 : 	
				mStatus = (Integer)(inData);
				break;
			case 6 : 	
				mName = (String)(inData);
				break;
			case 7 : 	
				mLocationText = (String)(inData);
				break;
			case 8 : 	
				mLocationStoreID = (Integer)(inData);
				break;
			case 9 : 	
				mLocationUnique = (String)(inData);
				break;
			case 10 : 	
				mInstanceID = (Integer)(inData);
				break;
			case 11 : 	
				mCancelInstanceID = (Integer)(inData);
				break;
			case 12 : 	
				mCancelCode = (Integer)(inData);
				break;
			case 13 : 	
				mCancelText = (String)(inData);
				break;
			case 14 : 	
				mDueDate = (Date)(inData);
				break;
			case 15 : 	
				mDayOrder = (Integer)(inData);
				break;
			case 16 : 	
				mLinkedTaskID = (Integer)(inData);
				break;
			case 17 : 	
				mType = (Integer)(inData);
				break;
			case 18 : 	
				mSearchPatternCollectionID = (Integer)(inData);
				break;
			case 19 : 	
				mFlags = (Integer)(inData);
				break;
			case 20 : 	
				mSubjectID = (Integer)(inData);
				break;
			case 21 : 	
				mRecordUpdateDate = (Date)(inData);
				break;

			// The instanceof guard makes null input a no-op, so mLocationID keeps its -1 default
			// when the column holds no integer.
			case 22 :
				if (inData instanceof Integer) {
					setLocationID((Integer)(inData));
				} 
				break;
			case 23 :
				if (inData instanceof Integer) {
					setScenarioID((Integer)(inData));
				} 
				break;
			case 24 :
				if (inData instanceof String) {
					setExtRefNum((String)(inData));
				} 
				break;
			case 25 :
				if (inData instanceof String) {
					setFreeScenarioName((String) (inData));					
				} 
				break;
			case 26 :
				if (inData instanceof Date) {
					setStartDate((Date) (inData));					
				} 
				break;

			case 27 :
				if (inData instanceof Integer) {
					setRoundID((Integer) (inData));					
				} 
				break;

			case 28 :
				if (inData instanceof Guid) {
					setSurveyID((Guid) (inData));					
				} 
				break;

			case 29 :
				if (inData instanceof String) {
					setCommentText((String) (inData));					
				} 
				break;
			case 30 :
				if (inData instanceof String) {
					setAppendCommentText((String) (inData));					
				} 
				 break;
			case 31:
				if (inData instanceof Integer) {
					setExtRefID((Integer) (inData));					
				} 
				break;
			case 33 :
				if (inData instanceof String) {
					setTaskData((String) (inData));					
				} 
				 break;
			}
		return retVal;
	}

	
	@Override
	public int GetNumOfCols()  {
		// Derived from sNames, so this count (34) stays in step with the name table, not with the
		// switch cases.
		return sNames.length;
	}

	@Override
	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}


	@Override
	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}

	/**
	 * Rank per eTaskStatus ordinal used by compareTo, where a lower rank sorts first; ordinal 6
	 * maps to 0 and sorts ahead of ordinal 1 with rank 1, and ordinals 0 and 5 share 99 and fall
	 * through to the due date comparison.
	 */
	static final int[] kStatusOrder = new int[] { 99,
					1,
					2,
					3, 4, 99, 0, 7 };

	/**
	 * Indexed by eTaskStatus.getValue() in GetTaskStatusText, so the seven entries must follow the
	 * status values in order.
	 */
	public static  String[] TaskStatusTextEng = new String[] {
				    "New", "InProgress", "Assigned", "Cancel Request",
				    "Completed", "Canceled", "Returned To Surveyor"};
	/**
	 * Parallel to TaskStatusTextEng with the same seven positions, selected when inHebrew is true.
	 */
	public static  String[] TaskStatusTextHeb = new String[] {
			    "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
			    "\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
			    "\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd",
			    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd"};
				    
	/**
	 * Any exception, such as a status value of 7 or more that runs past the seven-entry arrays or
	 * a null status, is swallowed and the empty string is returned.
	 */
	public static String GetTaskStatusText(boolean inHebrew, eTaskStatus inStatus)
    {
          String retVal = "";              
          try 
          {
                if (inHebrew)
                {
                      retVal = TaskStatusTextHeb[inStatus.getValue()];
                }
                else
                {
                      retVal = TaskStatusTextEng[inStatus.getValue()];
                }
          }
          catch (Exception ex)
          {
          }
          return retVal;
    }

    /**
     * Returns an empty list when there is no comment text, the parsed list otherwise, and null if
     * parsing throws, after logging ERROR_TASK003E.
     */
    public List<TaskCommentElement> GetCommentItems()
    {
        List<TaskCommentElement> retVal;
        try {
        	retVal = new ArrayList<TaskCommentElement>();
          if (!DotNetToJavaStringHelper.isNullOrEmpty(mCommentText)) {
		    	retVal = TaskCommentElement.FromXml(mCommentText);
		    }
        }
        catch (Exception ex) {
			retVal = null;
			Logger.LogError(R.string.ERROR_TASK003E, Utils.GetException(ex));
        }
        return retVal;
    }

    /**
     * Unlike GetCommentItems this returns null both when the append text is null or empty and when
     * parsing fails, so a null result alone does not tell the two apart.
     */
    public List<TaskCommentElement> GetAppendCommentItems() {
    	List<TaskCommentElement> retVal=null;
        try
        {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(mAppendCommentText))
            {
            	retVal = TaskCommentElement.FromXml(mAppendCommentText);
            }

        }
        catch (Exception ex)
        {

			Logger.LogError(R.string.ERROR_TASK002E, Utils.GetException(ex));
    		retVal = null;
        }
        return retVal;
        
    }

	public boolean AddNewUserComment(TaskCommentElement inCommentElemet) {
		boolean retVal;
		try
        {
            // The new element's XML is placed before the existing text, so the newest comment
            // comes first; if ToXmlElement throws, the assignment never happens and
            // mAppendCommentText is unchanged.
            mAppendCommentText = inCommentElemet.ToXmlElement() + mAppendCommentText;
            retVal = true;
        }
        catch (Exception ex)
        {
            retVal = false;
    		Logger.LogError(R.string.ERROR_TASK001E, Utils.GetException(ex));
        }
		return retVal;
	}
	/**
	 * inField must be a Fields constant or the cast throws ClassCastException. Integer fields go
	 * through Integer.parseInt, so non-numeric text throws NumberFormatException, which is not
	 * caught here; unlike setUserID, a null user id is stored as null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		Fields inLocalField = (Fields) inField;
		switch (inLocalField)
		{
		    case AppendCommentText:
		    	mAppendCommentText = inValue;
                break;
		    case BatchID:
		    	mBatchID = Integer.parseInt(inValue);
                break;
		    case CancelCode:
		    	mCancelCode = Integer.parseInt(inValue);
                break;
		    case CancelInstanceID:
                mCancelInstanceID = Integer.parseInt(inValue);
                break;
		    case CancelText:
                mCancelText = inValue;
                break;
		    case CommentText:
		    	mCommentText = inValue;
                break;
		    case CompleteDate:
		    	// The java.util.Date string constructor parses through Date.parse and throws
		    	// IllegalArgumentException on text it cannot read; the same applies to the other
		    	// date fields below.
		    	mCompleteDate = new Date(inValue);
		    	
                break;
		    case DayOrder:
		    	mDayOrder = Integer.parseInt(inValue);
                break;
		    case DueDate:
		    	mDueDate = new Date(inValue);
                break;
		    case ExtRefNum:
		    	mExtRefNum = inValue;
                break;
		    case Flags:
		    	mFlags = Integer.parseInt(inValue);
                break;
		    case FreeScenarioName:
		    	mFreeScenarioName = inValue;
                break;
		    case InstanceID:
		    	mInstanceID = Integer.parseInt(inValue);
                break;
		    case LinkedTaskID:
		    	mLinkedTaskID = Integer.parseInt(inValue);
                break;		    
		    case LocationID:
		    	mLocationID = Integer.parseInt(inValue);
                break;		    
		    case LocationStoreID:
		    	mLocationStoreID = Integer.parseInt(inValue);
                break;
		    case LocationText:
		    	mLocationText = inValue;
                break;
		    case LocationUnique:
		    	mLocationUnique = inValue;
                break;
		    case Name:
		    	mName = inValue;
                break;
		    case OrgID:
		    	mOrgID = inValue;
                break;
		    case RecordUpdateDate:
		    	mRecordUpdateDate = new Date(inValue);
                break;
		    case RoundID:
		    	mRoundID = Integer.parseInt(inValue);
                break;
		    case ScenarioID:
		    	mScenarioID = Integer.parseInt(inValue);
                break;
		    case SearchPatternCollectionID:
		    	mSearchPatternCollectionID = Integer.parseInt(inValue);
                break;
		    case StartDate:
		    	mStartDate = new Date(inValue);
                break;
		    case Status:
		    	mStatus = Integer.parseInt(inValue);
                break;
		    case SubjectID:
		    	mSubjectID = Integer.parseInt(inValue);
                break;
		    case SurveyID:
		    	// The survey id is built by the Guid string constructor, so its accepted format is
		    	// whatever that class parses.
		    	mSurveyID = new Guid(inValue);
                break;
		    case TaskID:
		    	mTaskID = Integer.parseInt(inValue);
                break;
		    case Type:
		    	mType = Integer.parseInt(inValue);
                break;
		    case UserID:
		    	mUserID = inValue;
                break;
		    case ExtRefID:
		    	mExtRefID = Integer.parseInt(inValue);	    	
                break;
            case TaskData:
                mTaskData = inValue;
                break;
		    // SyncKey, and any constant without a case, leaves every field unchanged.
		    case SyncKey:
		    default:
                break;
            }
	}

    /**
     * The label comes from the tasksFilter_spinner_status string array, which must hold at least
     * eight entries because indexes 1 to 7 are read; index 0 is never used here. The positions do
     * not follow enum order, so Completed maps to entry 2 and InProgress to entry 3, and any
     * status without a case returns the empty string.
     */
    public String GetStatusText(Context inContext) {
        String[] status = inContext.getResources().getStringArray(R.array.tasksFilter_spinner_status);
        String retVal = "";
        switch (getStatus()){
            case Assigned:
                retVal = status[1];
                break;
            case Completed:
                retVal = status[2];
                break;
            case InProgress:
                retVal = status[3];
                break;
            case CancelRequest:
                retVal = status[4];
                break;
            case ReturnToSurveyor:
                retVal = status[5];
                break;
            case Canceled:
                retVal = status[6];
                break;
            case CanceledBySubject:
                retVal = status[7];
        }
        return retVal;
    }
    
    
	@Override
	public int compareTo(Object obj) {
		Task mObj = (Task)obj;
		// The rank table is indexed by ordinal, not by getValue as in GetTaskStatusText, so
		// kStatusOrder needs one entry per eTaskStatus constant in declaration order.
		int comp = kStatusOrder[getStatus().ordinal()] - kStatusOrder[(mObj.getStatus().ordinal())];
		if (comp ==0) {
			comp = getDueDate().compareTo(mObj.getDueDate());
			if (comp == 0) {
				comp = this.getDayOrder() - mObj.getDayOrder();
				if (comp == 0 ) {
					comp = this.getLocationText().compareTo(mObj.getLocationText());
				}
				
			}
		}
		return comp;
	}
    
}

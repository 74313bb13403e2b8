/*
 * Holds one task batch record as fourteen fields that callers reach three ways: typed getters and
 * setters, index-based column access through GetColumnData and SetColumnData, and text values
 * keyed by the private Fields enum. Column index i lines up with sNames[i], sTypes[i] and the i-th
 * case of both column switches, so the three must change together. Status is stored as a raw int
 * and turned into eTaskBatchStatus only at the typed getter and setter. clone builds an empty
 * TaskBatch and hands it to the inherited CopyFields.
 */
package jaltadex.zenrimex.logic;

public class TaskBatch extends SurveyObject
{
	/**
	 * Java type of each column by index, fourteen entries parallel to sNames; Status is listed as
	 * Integer because column 4 carries the raw int, not the enum.
	 */
	private static Class[] sTypes = new Class[] {Integer.class, String.class, String.class,
												 java.util.Date.class, Integer.class, Integer.class,
												 Integer.class, String.class, String.class,
												 java.util.Date.class, java.util.Date.class, 
												 Integer.class, String.class, Integer.class };
		
	/**
	 * Column names in column-index order; GetNumOfCols returns this array's length (14), so adding
	 * a column means extending sTypes and both column switches too.
	 */
	private static String[] sNames = new String[] {"BatchID", "Assigner", "OrgID",
												   "CreationDate", "Status", "Behavior",
												   "Version", "Name", "Description", 
												   "UpdateDate", "CompleteDate", 
												   "Flags", "ExtRefID", "LocationStoreID"};

	public int getBatchID(){ return mBatchID;}
	public void setBatchID( int value ) { mBatchID = value; };
	
	private int mBatchID = -1;
	
	public String getAssigner(){ return mAssigner;}
	public void setAssigner( String value ) { mAssigner = value; };
	
	private String mAssigner = "";	
	
	public String getOrgID(){ return mOrgID;}
	public void setOrgID( String value ) { mOrgID = value; };	
	
	private String mOrgID = "";

	public java.util.Date getCreationDate(){ return mCreationDate;}
	public void setCreationDate( java.util.Date value ) { mCreationDate = value; };	
	
	/**
	 * Creation and update dates start at Utils.MinSQLTime, while the complete date starts at
	 * Utils.MaxSQLTime.
	 */
	private java.util.Date mCreationDate = Utils.MinSQLTime;	
	
	/**
	 * Converts the stored int through eTaskBatchStatus.forValue on every call; setStatus calls
	 * value.getValue(), so it needs a non-null argument.
	 */
	public eTaskBatchStatus getStatus(){ return eTaskBatchStatus.forValue( mStatus);}
	public void setStatus( eTaskBatchStatus value ) { mStatus = value.getValue(); };
	
	/**
	 * Kept as an int so that column 4 and the Status text field can read and write it without
	 * going through the enum.
	 */
	private int mStatus = -1;	
	
	public int getBehavior(){ return mBehavior;}
	public void setBehavior( int value ) { mBehavior = value; };
	
	private int mBehavior = -1;	
	

	public int getVersion(){ return mVersion;}
	public void setVersion( int value ) { mVersion = value; };
	
	private int mVersion = -1;
	
	public String getName(){ return mName;}
	public void setName( String value ) { mName = value; };
	
	private String mName = "";
	
	public String getDescription(){ return mDescription;}
	public void setDescription( String value ) { mDescription = value; };
	
	private String mDescription = "";	
	
	public java.util.Date getUpdateDate(){ return mUpdateDate;}
	public void setUpdateDate( java.util.Date value ) { mUpdateDate = value; };
	
	private java.util.Date mUpdateDate = Utils.MinSQLTime;		
	
	public java.util.Date getCompleteDate(){ return mCompleteDate;}
	public void setCompleteDate( java.util.Date value ) { mCompleteDate = value; };
	
	private java.util.Date mCompleteDate = Utils.MaxSQLTime;	
	
	public int getFlags(){ return mFlags;}
	public void setFlags( int value ) { mFlags = value; };
	
	private int mFlags = -1;
	
	public String getExtRefID(){ return mExtRefID;}
	public void setExtRefID( String value ) { mExtRefID = value; };
	
	private String mExtRefID = "";
	
	public int getLocationStoreID(){ return mLocationStoreID;}
	public void setLocationStoreID( int value ) { mLocationStoreID = value; };
	
	private int mLocationStoreID = -1;
	
	
	/**
	 * Returns a fresh TaskBatch filled by the inherited CopyFields rather than using Object.clone.
	 */
	public TaskBatch clone()
	{
		TaskBatch newTask = new TaskBatch();
		CopyFields( newTask);
		return newTask;
	}
	
	@Override
	public Object GetColumnData(int inIdx)
	{
		Object RetVal = null;
		switch (inIdx)
		{
			case 0:
			{
				RetVal = mBatchID;
			}
			break;

			
			
			case 1:
			{
				RetVal = mAssigner;
			}
			break;	

			
			
			case 2:
			{
				RetVal = mOrgID;
			}
			break;				

			
			
			case 3:
			{
				RetVal = mCreationDate;
			}
			break;		

			
			
			case 4:
			{
				// Column 4 returns the raw status int, not the eTaskBatchStatus value that
				// getStatus gives.
				RetVal = mStatus; 
			}
			break;	

			
			
			case 5:
			{
				RetVal = mBehavior;
			}
			break;		

			
			
			case 6:
			{
				RetVal = mVersion;
			}
			break;					

			
			
			case 7:
			{
				RetVal = mName;
			}
			break;		

			
			
			case 8:
			{
				RetVal = mDescription;
			}
			break;				

			
			
			case 9:
			{
				RetVal = mUpdateDate;
			}
			break;			

			
			
			case 10:
			{
				RetVal = mCompleteDate;
			}
			break;		

			
			
			case 11:
			{
				RetVal = mFlags;
			}
			break;				

			
			
			case 12:
			{
				RetVal = mExtRefID;
			}
			break;	

			
			
			case 13:
			{
				RetVal = mLocationStoreID;
			}
			break;
		}
		return RetVal;
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData)
	{
		boolean RetVal = true;
		switch (inIdx)
		{
			case 0:
			{
				mBatchID = ((Integer)inData).intValue();
			}
			break;


			
			case 1:
			{
				mAssigner = (String)inData;
			}
			break;	


			
			case 2:
			{
				mOrgID = (String)inData;
			}
			break;				

			
			
			case 3:
			{
				mCreationDate = (java.util.Date)inData;
			}
			break;		

			
			case 4:
			{
				mStatus = ((Integer)inData).intValue(); 
			}
			break;					


			
			case 5:
			{
				mBehavior = ((Integer)inData).intValue();
			}
			break;				


			
			case 6:
			{
				mVersion = ((Integer)inData).intValue();
			}
			break;				


			
			case 7:
			{
				mName = (String)inData;
			}
			break;		


			
			case 8:
			{
				mDescription = (String)inData;
			}
			break;		


			
			case 9:
			{
				mUpdateDate = (java.util.Date)inData;
			}
			break;			

		
			
			case 10:
			{
				mCompleteDate = (java.util.Date)inData;
			}
			break;				

			
			case 11:
			{
				mFlags = ((Integer)inData).intValue();
			}
			break;								


			
			case 12:
			{
				// Columns 12 and 13 test the type first, so null or wrongly typed data leaves the
				// field as it was instead of throwing.
				if( inData instanceof String )
				{
					mExtRefID = (String)inData;
				}				
			}
			break;				

			
			case 13:
			{
				if( inData instanceof Integer )
				{
					mLocationStoreID = ((Integer)inData).intValue();
				}				
				
			}
			break;				

			
		}
		return RetVal;
	}	

	@Override
	public int GetNumOfCols()
	{
		return sNames.length;
	}

	@Override
	public String GetColumnName(int inIdx)
	{
		// An index outside 0..13 throws ArrayIndexOutOfBoundsException; GetColumnType behaves the
		// same.
		return sNames[inIdx];
	}

	@Override
	public Class GetColumnType(int inIdx)
	{
		return sTypes[inIdx];
	}

	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue )
	{
		Fields inLocalField = (Fields)inField;
		switch (inLocalField)
		{
			case Assigner:
			{
				mAssigner = inValue;
			}
			break;				
			
			case BatchID:
			{
				mBatchID = Integer.parseInt( inValue);
			}
			break;				
			
			case Behavior:
			{
				mBehavior =  Integer.parseInt( inValue);
			}
			break;				
			
			case CompleteDate:
			{
				mCompleteDate = new java.util.Date(inValue);
			}
			break;				
			
			case CreationDate:
			{
				mCreationDate = new java.util.Date(inValue);
			}
			break;				
			
			case Description:
			{
				mDescription = inValue;
			}
			break;				
			
			case ExtRefID:
			{
				mExtRefID = inValue;
			}
			break;				
			
			case Flags:
			{
				mFlags = Integer.parseInt( inValue);
			}
			break;				
			
			case LocationStoreID:
			{
				mLocationStoreID = Integer.parseInt( inValue);
			}
			break;				
			
			case Name:
			{
				mName = inValue;
			}
			break;				
			
			case OrgID:
			{
				mOrgID = inValue;
			}
			break;				
			
			case Status:
			{
				// Status is parsed as a plain int with no check against eTaskBatchStatus, so any
				// integer text is accepted.
				mStatus = Integer.parseInt( inValue);
			}
			break;				
			
			case UpdateDate:
			{
				mUpdateDate = new java.util.Date(inValue);
			}
			break;
			
			case Version:
			{
				mVersion = Integer.parseInt( inValue);
			}
			break;				
			
		}
	}

	/**
	 * Constant names match the entries of sNames, which link a field name to its column.
	 */
	private static enum Fields 
	{ 
		BatchID,Assigner,OrgID,CreationDate,Status,Behavior,Version,Name,Description,UpdateDate,
		CompleteDate,Flags,ExtRefID,LocationStoreID; 
	}	
}

/*
 * Carries a flat copy of a subject's stored fields in public members. It is filled either from a
 * Subject by FromSubject or from one database Cursor row, and GetContentValues turns it back into
 * ContentValues. The cursor constructor reads columns by position, while GetContentValues writes
 * them under names of its own. Text-typed values such as dates, Guids and the Completed flag go
 * through XMLConvert, Guid and Boolean on the way in and out. Bit accessors read and update Flags
 * and Flags2 through Utils, and getUIState derives a display state from FilteredOut and Completed.
 */
package jaltadex.zenrimex.logic;

import android.content.ContentValues;
import android.database.Cursor;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.Date;

// Light weight version of the subject
public class SubjectHeader {

	/**
	 * Written under the key SubjectID by GetContentValues.
	 */
	public int ID;
	public String Name;
	public java.util.Date TimeStamp;
	public Guid SurveyID;
	public Guid SurveyorID;
	public boolean Completed;
	public double InstanceID;
	public String UserUnique;
	public String SubSubjStoreID;
	public String SubjStoreID;
	/**
	 * Any value of 0 or more counts as filtered out in getWasFilteredOut, which makes getUIState
	 * report Filtered.
	 */
	public int FilteredOut;
	/**
	 * Int bit set behind the eSubjectFlags accessors below; the long Flags2 holds the
	 * eSubjectFlags2 bits.
	 */
	public int Flags;
	public String SubjectData;
	public int SID;	
	public int ServerID;
	public int DeviceIndex;
	public int SurveyDeviceIndex;
	public int TaskID;
	public SubjectCustomColumns CustomColumns;
	public long Flags2;
	public Guid SyncKey;	
	public Guid UniqueNum;	

	/**
	 * Copies each value from the subject into a new header. CustomColumns gets a fresh
	 * SubjectCustomColumns instance built from the subject's, and IsPlaceholder stays false.
	 */
	public static SubjectHeader FromSubject(Subject inSubject) {
		SubjectHeader retVal = new SubjectHeader();
		retVal.ID = inSubject.getID();
		retVal.Name = inSubject.mName;
		retVal.TimeStamp = inSubject.getTimeStamp();
		retVal.SurveyID = inSubject.getSurveyID();
		retVal.SurveyorID = inSubject.mSurveyorID;
		retVal.Completed = inSubject.getCompleted();
		retVal.InstanceID = inSubject.getInstanceID();
		retVal.UserUnique = inSubject.getUserUnique();
		retVal.SubSubjStoreID = inSubject.getSubSubjStoreID();
		retVal.SubjStoreID = inSubject.getSubjStoreID();
		retVal.FilteredOut = inSubject.getFilteredOut();
		retVal.Flags = inSubject.getFlags();
		retVal.SubjectData = inSubject.getSubjectData();
		retVal.SID = inSubject.getSID();
		retVal.ServerID = inSubject.getServerID();
		retVal.DeviceIndex = inSubject.getDeviceIndex();
		retVal.SurveyDeviceIndex = inSubject.getSurveyDeviceIndex();
		retVal.TaskID = inSubject.getTaskID();
		retVal.CustomColumns = new SubjectCustomColumns( inSubject.getCustomColumns() );
		retVal.Flags2 = inSubject.getFlags2();
		retVal.SyncKey = inSubject.getSyncKey();
		retVal.UniqueNum = inSubject.getUniqueNum();		
		return retVal;
	}

	/**
	 * Set only by the Cursor constructor; headers made by the no-argument constructor or by
	 * FromSubject leave it false.
	 */
	public boolean IsPlaceholder;
	
	public SubjectHeader() {

	}

	/**
	 * Reads the row's columns by position, from 0 for the subject ID to 21 for UniqueNum. The
	 * query feeding the cursor must select them in exactly this order.
	 */
	public SubjectHeader(Cursor inCursor, boolean inIsPlaceholder) {
		int index = 0;
		ID = inCursor.getInt(index++);
		Name = inCursor.getString(index++);
		TimeStamp = XMLConvert.StringToDate(inCursor.getString(index++));
		SurveyID = new Guid( inCursor.getString(index++));
		SurveyorID = new Guid(inCursor.getString(index++));
		// Stored as text, so only "true" in any letter case gives true; GetContentValues writes
		// the value back with Boolean's toString.
		Completed = Boolean.parseBoolean(inCursor.getString(index++));
		InstanceID = inCursor.getDouble(index++);
		UserUnique = inCursor.getString(index++);
		SubSubjStoreID = inCursor.getString(index++);
		SubjStoreID = inCursor.getString(index++);
		FilteredOut = inCursor.getInt(index++);
		Flags = inCursor.getInt(index++);
		// The counter has reached 12 here, which matches the fixed index passed to getString. The
		// reads for columns 18 and 20 below work the same way, so inserting a column means
		// updating these literals too.
		SubjectData = inCursor.isNull( index++ ) ? null : inCursor.getString(12);
		SID = inCursor.getInt(index++);
		ServerID = inCursor.getInt(index++);
		DeviceIndex = inCursor.getInt(index++);
		SurveyDeviceIndex = inCursor.getInt(index++);
		TaskID = inCursor.getInt(index++);
		// A null column becomes an empty string before it reaches SubjectCustomColumns.
		CustomColumns = new SubjectCustomColumns( inCursor.isNull( index++ ) ? "" : inCursor.getString(18) );
		Flags2 = inCursor.getLong(index++);
		// SyncKey stays null when its column is null, and GetContentValues writes it back as null.
		SyncKey = inCursor.isNull( index++ ) ? null : new Guid( inCursor.getString(20) );
		UniqueNum = new Guid(inCursor.getString(index++));
		
		IsPlaceholder = inIsPlaceholder;
	}

	/**
	 * Builds the values for writing this header back to the database. SurveyID, SurveyorID,
	 * CustomColumns and UniqueNum must be non-null, or calling toString on them throws
	 * NullPointerException.
	 */
	public ContentValues GetContentValues() {
		ContentValues retVal = new ContentValues();

		retVal.put("SubjectID", ID);
		retVal.put("Name", Name);
		retVal.put("TimeStamp ", XMLConvert.DateToString(TimeStamp));
		retVal.put("SurveyID", SurveyID.toString());
		retVal.put("SurveyorID", SurveyorID.toString());
		retVal.put("Completed", Boolean.valueOf(Completed).toString());
		retVal.put("InstanceID", InstanceID);
		retVal.put("UserUnique", UserUnique);
		retVal.put("SubSubjStoreID", SubSubjStoreID);
		retVal.put("SubjStoreID", SubjStoreID);
		retVal.put("FilteredOut", FilteredOut);
		retVal.put("Flags", Flags);
		retVal.put("SubjectData", SubjectData);
		retVal.put("SID", SID);
		retVal.put("ServerID", ServerID);
		retVal.put("DeviceIndex", DeviceIndex);
		retVal.put("SurveyDeviceIndex", SurveyDeviceIndex);
		retVal.put("TaskID", TaskID);
		retVal.put("CustomColumnsAsString", CustomColumns.toString());
		retVal.put("Flags2", Flags2);
		retVal.put("SyncKey", SyncKey != null ? SyncKey.toString() : null);
		retVal.put("UniqueNum", UniqueNum.toString());
		return retVal;
	}	
	
	public boolean getIsUploadAfterStopped() {
		return Utils.IsFlagSet(Flags2, eSubjectFlags2.IsUploadAfterStopped.getValue());
	}		
	
	public boolean getHasFollowupChild() {
		return Utils.IsFlagSet(Flags, eSubjectFlags.HasFollowupChild.getValue());
	}	
	
	public boolean getWasManuallyCompletedOnClient() {
		return Utils.IsFlagSet(Flags, eSubjectFlags.WasManuallyCompletedOnClient.getValue());
	}
	
	public void setWasManuallyCompletedOnClient( boolean value ) {
		// Flags is passed inside a RefObject and the value left in argvalue is copied back,
		// because a Java method cannot assign the caller's int field.
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(Flags);
		Utils.UpdateFlags(tempRef_mFlags, eSubjectFlags.WasManuallyCompletedOnClient.getValue(), value);
		Flags = tempRef_mFlags.argvalue.intValue();
	}
	
	public boolean getIsReturned() {
		return Utils.IsFlagSet(Flags, eSubjectFlags.IsReturned.getValue());
	}
	
	public boolean getFirstTimeOpenedAfterReturned() {
		return Utils.IsFlagSet(Flags, eSubjectFlags.FirstTimeOpenedAfterReturned.getValue());
	}
	
	public void setFirstTimeOpenedAfterReturned( boolean value ) {
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(Flags);
		Utils.UpdateFlags(tempRef_mFlags, eSubjectFlags.FirstTimeOpenedAfterReturned.getValue(), value);
		Flags = tempRef_mFlags.argvalue.intValue();
	}		
	
	public boolean getSavedForSurveyor() {
		return Utils.IsFlagSet(Flags, eSubjectFlags.SavedForSurveyor.getValue());
	}		
	
	public void setSavedForSurveyor( boolean value ) {
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(Flags);
		Utils.UpdateFlags(tempRef_mFlags, eSubjectFlags.SavedForSurveyor.getValue(), value);
		Flags = tempRef_mFlags.argvalue.intValue();
	}		

	/**
	 * Filtered takes priority over Partial; only a header that is not filtered out and has
	 * Completed set reports Completed.
	 */
	public eSubjectClientUIState getUIState() {
		eSubjectClientUIState retVal = eSubjectClientUIState.Completed;
		if ( getWasFilteredOut() ) {
			retVal = eSubjectClientUIState.Filtered;
		}
		else if (!Completed) {
			retVal = eSubjectClientUIState.Partial;
		}
		return retVal;
	}
		
	public boolean getWasFilteredOut() {
		return FilteredOut >= 0;
	}
	
	/**
	 * A ServerID of -1 shows as "-", and any other value as its decimal text, for example 305
	 * gives "305".
	 */
	public String getIDForClientText() {
		return ServerID == -1 ? "-" : new Integer(ServerID).toString();
	}	

	public String GetDisplayDeviceIndex() {
		return Subject.GetDisplayDeviceIndex(SID, DeviceIndex);
	}

	public String GetSurveyDisplayDeviceIndex() {
		return Subject.GetSurveyDisplayDeviceIndex(SID, SurveyDeviceIndex);
	}	
	

	@Override
	public String toString() {
		return String.format("Name: %s ; ID: %s ; Completed: %s ; UserUnique: %s", Name, ID, Completed, UserUnique);
	}
}

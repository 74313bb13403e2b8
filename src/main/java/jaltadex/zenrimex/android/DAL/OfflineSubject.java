/*
 * Holds one subject entry for offline listing, built either as a header for a survey and surveyor
 * or from one database row.
 */
package jaltadex.zenrimex.android.DAL;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectSupervisorState;

import java.util.Date;

public class OfflineSubject {

	public Guid SurveyID;
	public int SubjectID;
	public eSubjectSupervisorState SupervisorState;
	public Date SubmitTime;
	public Guid SurveyorID;
	public boolean IsHeader = false;
	public String DeviceIndex;
	public Guid SyncKey;

	/**
	 * Header form sets only the survey and surveyor IDs and marks IsHeader; SubjectID stays 0 and
	 * the other reference fields stay null.
	 */
	public OfflineSubject(Guid inSurveyID, Guid inSurveyorID) {
		this.SurveyID = inSurveyID;
		this.SurveyorID = inSurveyorID;
		IsHeader = true;
	}

	/**
	 * Reads columns by position, so the query must return subject ID, survey ID, supervisor state,
	 * submit time, surveyor ID, server subject ID, device index and sync key in that order.
	 */
	public OfflineSubject(Cursor inCursor) {
		int index = 0;
		SubjectID = inCursor.getInt(index++);
		SurveyID = new Guid(inCursor.getString(index++));
		SupervisorState = Utils.SafeValueOf(eSubjectSupervisorState.None, inCursor.getInt(index++));
		this.SubmitTime = XMLConvert.StringToDate(inCursor.getString(index++));
		this.SurveyorID = new Guid(inCursor.getString(index++));
		int serverSubjectID = inCursor.getInt(index++);
		int deviceIndex = inCursor.getInt(index++);
		// The two raw integers are combined into the display string and are not kept separately.
		DeviceIndex = Utils.GetSubjectDisplayDeviceIndex(serverSubjectID, deviceIndex);
		SyncKey = new Guid(inCursor.getString(index++));
	}

}

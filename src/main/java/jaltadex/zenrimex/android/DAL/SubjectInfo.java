/*
 * Holds the identifying fields of one subject and builds its display device index.
 */
package jaltadex.zenrimex.android.DAL;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;

public class SubjectInfo {
	public Guid SyncKey;
	public int SubjectID;
	public Guid SurveyID;
	public int SID;
	public int DeviceIndex;
	public boolean Completed;
	
	public String getDeviceIndex() {
		String retVal = "";
		// Returns an empty string unless SID is positive and DeviceIndex is not -1.
		if (SID > 0 && DeviceIndex != -1) {
			retVal = Utils.GetSubjectDisplayDeviceIndex(SID, DeviceIndex);
		}
		return retVal;
	}
}

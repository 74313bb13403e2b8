/*
 * Plain holder of display fields for one lost attachment file, its survey and device index.
 */
package jaltadex.zenrimex.android.DAL;

import java.util.Date;

public class LostAttachmentInfo {
	public String FileName;
	public String FileSize;
	public String FilePath;
	public String SurveyName;
	public String SurveyID;
	public boolean IsChecked;
	public String DeviceIndex;
	public Date Datetime;
}

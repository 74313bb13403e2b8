/*
 * Describes one sync operation: its key, user, type, time, subject and attachment counts, and a
 * table of survey names keyed by GUID. It is stored as a database row through GetContentValues and
 * the cursor constructor, and exchanged as XML through ToXML and FromXML. Both paths flatten the
 * survey table into one string with ConvertToString and rebuild it with ConvertFromString, so the
 * two separators must stay the same on the writing and reading sides.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.database.Cursor;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class SubjectSync {

	public Guid SyncKey;
	public boolean Deleted;
	public String UserID;
	public String UserName;
	/**
	 * Default kept when the no-argument constructor is used, for example before FromXML fills the
	 * fields.
	 */
	public eSyncType SyncType = eSyncType.UploadOnline;
	public Date Time;
	public int NumberOfSubjects;
	public int NumberOfAttachments;
	public int NumberOfAttachmentsWithHidden;
	public Hashtable<Guid, String> Surveys;

	private final String kSurveySeparator = "*&^";
	private final String kEntrySeparator = "^&*";

	/**
	 * Leaves Surveys null, so it must be set, for example by FromXML reading a Surveys element,
	 * before GetContentValues or ToXML are called.
	 */
	public SubjectSync() {

	}

	/**
	 * Starts a new sync stamped with the current time, not deleted, with zero counts and an empty
	 * survey table.
	 */
	public SubjectSync(Guid inKey, String inUserID, String inUserName, eSyncType inSyncType) {
		this.SyncKey = inKey;
		Deleted = false;
		UserID = inUserID;
		this.UserName = inUserName;
		this.SyncType = inSyncType;
		this.Time = new Date();
		NumberOfSubjects = 0;
		NumberOfAttachments = 0;
		NumberOfAttachmentsWithHidden = 0;
		Surveys = new Hashtable<Guid, String>();
	}

	/**
	 * Reads columns by position, so the query must list SyncKey, Deleted, UserID, UserName, Type,
	 * Time, the three counts and then Surveys in that order; Deleted is stored as an integer.
	 */
	public SubjectSync(Cursor inCursor) throws Exception {
		int index = 0;
		SyncKey = new Guid(inCursor.getString(index++));
		Deleted = Utils.IntToBool(inCursor.getInt(index++));
		UserID = inCursor.getString(index++);
		UserName = inCursor.getString(index++);
		SyncType = eSyncType.forValue(inCursor.getInt(index++));
		Time = XMLConvert.StringToDate(inCursor.getString(index++));
		NumberOfSubjects = inCursor.getInt(index++);
		NumberOfAttachments = inCursor.getInt(index++);
		NumberOfAttachmentsWithHidden = inCursor.getInt(index++);
		Surveys = ConvertFromString(inCursor.getString(index++));
	}

	public ContentValues GetContentValues() {
		ContentValues retVal = new ContentValues();
		retVal.put("SyncKey", SyncKey.toString());
		retVal.put("Deleted", Utils.BoolToInt(Deleted));
		retVal.put("UserID", UserID);
		retVal.put("UserName", UserName);
		// The database keeps the sync type as its integer value, whereas the XML form uses its
		// text.
		retVal.put("Type", SyncType.getValue());
		retVal.put("Time", XMLConvert.DateToString(Time));
		retVal.put("NumberOfSubjects", NumberOfSubjects);
		retVal.put("NumberOfAttachments", NumberOfAttachments);
		retVal.put("NumberOfAttachmentsWithHidden", NumberOfAttachmentsWithHidden);
		retVal.put("Surveys", ConvertToString(Surveys));
		return retVal;
	}

	/**
	 * Joins each entry as key, entry separator, value, with the survey separator between entries;
	 * for example entries A to x and B to y give A^&*x*&^B^&*y, in Hashtable iteration order. An
	 * empty table gives an empty string.
	 */
	private String ConvertToString(Hashtable<Guid, String> inItems) {
		StringBuilder retVal = new StringBuilder();
		boolean first = true;
		for (Map.Entry<Guid, String> info : inItems.entrySet()) {
			if (first) {
				first = false;
			} else {
				retVal.append(kSurveySeparator);
			}
			retVal.append(info.getKey());
			retVal.append(kEntrySeparator);
			retVal.append(info.getValue());
		}
		return retVal.toString();
	}

	/**
	 * Reverses ConvertToString: splits on the survey separator, then splits each piece on the
	 * entry separator into a GUID key and its value; a repeated key keeps the last value.
	 */
	private Hashtable<Guid, String> ConvertFromString(String inText) {
		Hashtable<Guid, String> retVal = new Hashtable<Guid, String>();
		String[] surveys = Utils.SplitStringWithoutSepartorAfterSuffix(inText, kSurveySeparator);
		for (String s : surveys) {
			String[] entry = Utils.SplitStringWithoutSepartorAfterSuffix(s, kEntrySeparator);
			retVal.put(new Guid(entry[0]), entry[1]);
		}
		return retVal;
	}

	/**
	 * Writes every field except Deleted; SyncType goes out as text so FromXML can parse it back
	 * with valueOf.
	 */
	public void ToXML(XmlWriter inWriter) throws Exception {
		inWriter.Add("SyncKey", SyncKey);
		inWriter.Add("SyncType", SyncType.toString());
		inWriter.Add("UserID", UserID);
		inWriter.Add("UserName", UserName);
		inWriter.Add("Time", XMLConvert.DateToString(Time));
		inWriter.Add("NumberOfSubjects", NumberOfSubjects);
		inWriter.Add("NumberOfAttachments", NumberOfAttachments);
		inWriter.Add("NumberOfAttachmentsWithHidden", NumberOfAttachmentsWithHidden);
		inWriter.Add("Surveys", ConvertToString(Surveys));
	}

	/**
	 * Scans from the current position to the end of the document, assigning each known element's
	 * text to its field and ignoring unknown elements. On start tags the reader moves forward only
	 * through ReadElementContentAsString, since next() is called only for other events.
	 */
	public void FromXML(XmlReader inReader) throws Exception {
		// event type 1 = end of document, 2 = start tag
		while (inReader.getEventType() != 1) {
			if (inReader.getEventType() == 2) {
				String elemName = inReader.getName();
				String elemValue = inReader.ReadElementContentAsString();

				if (DotNetToJavaStringHelper.stringsEqual(elemName, "UserID")) {
					UserID = elemValue;
				} else if (DotNetToJavaStringHelper.stringsEqual(elemName, "UserName")) {
					UserName = elemValue;
				} else if (DotNetToJavaStringHelper.stringsEqual(elemName, "SyncKey")) {
					SyncKey = new Guid(elemValue);
				} else if (DotNetToJavaStringHelper.stringsEqual(elemName, "SyncType")) {
					// Expects the text ToXML wrote with toString to match an enum constant name.
					SyncType = eSyncType.valueOf(elemValue);
				} else if (DotNetToJavaStringHelper.stringsEqual(elemName, "Time")) {
					Time = XMLConvert.StringToDate(elemValue);
				}else if (DotNetToJavaStringHelper.stringsEqual(elemName, "NumberOfSubjects")) {
					// Integer.parseInt throws NumberFormatException on non-numeric text, and that
					// exception leaves FromXML.
					NumberOfSubjects = Integer.parseInt(elemValue);
				}else if (DotNetToJavaStringHelper.stringsEqual(elemName, "NumberOfAttachments")) {
					NumberOfAttachments = Integer.parseInt(elemValue);
				}else if (DotNetToJavaStringHelper.stringsEqual(elemName, "NumberOfAttachmentsWithHidden")) {
					NumberOfAttachmentsWithHidden = Integer.parseInt(elemValue);
				}else if (DotNetToJavaStringHelper.stringsEqual(elemName, "Surveys")) {
					Surveys = ConvertFromString(elemValue);
				}

			} else {
				inReader.next();
			}
		}
	}

}

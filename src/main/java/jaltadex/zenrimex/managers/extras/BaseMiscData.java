/*
 * Holds one stored miscellaneous-data row. The Cursor constructor reads the row from a query
 * result, and GetContentValues builds the column values used to write a row.
 */
package jaltadex.zenrimex.managers.extras;

import android.content.ContentValues;
import android.database.Cursor;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.Date;

public class BaseMiscData {

	public int ID;
	public String UserID;
	public int Type;
	public Date DateInserted;
	public String DataXML;
	public int Retry;

	/**
	 * DateInserted is left null here, because only the Cursor constructor sets it.
	 */
	public BaseMiscData() {
		ID = 0;
		UserID = "";
		Type = 0;
		DataXML = "";
		Retry = 0;
	}

	/**
	 * Reads columns by position and skips columns 1 and 6, so the query must return its columns in
	 * this fixed order. DateInserted is parsed from the text in column 4.
	 */
	public BaseMiscData(Cursor inCursor) {
		this.ID = inCursor.getInt(0);
		this.UserID = inCursor.getString(2);
		this.Type = inCursor.getInt(3);
		this.DateInserted = XMLConvert.StringToDate(inCursor.getString(4));
		this.DataXML = inCursor.getString(5);
		this.Retry = inCursor.getInt(7);
	}

	/**
	 * TimeStamp gets the current time rather than DateInserted, and InProgress is always written
	 * as false, so every row written this way starts as not in progress.
	 */
	public ContentValues GetContentValues(Guid inSurvyeorID) {
		ContentValues retVal = new ContentValues(7);
		retVal.put("SurveyorID", inSurvyeorID.toString());
		retVal.put("UserID", UserID.toString());
		retVal.put("Type", this.Type);
		retVal.put("TimeStamp", XMLConvert.GetCurrentTime());
		retVal.put("Data", DataXML);
		retVal.put("InProgress", false);
		retVal.put("Retries", Retry);
		return retVal;
	}
}

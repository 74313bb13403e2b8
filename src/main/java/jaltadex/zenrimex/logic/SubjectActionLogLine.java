/*
 * Holds one entry of a subject action log, which can be read from a database cursor row and turned
 * into ContentValues for writing. Dates pass through XMLConvert string conversion, and SurveyID is
 * read and written in its string form.
 */
package jaltadex.zenrimex.logic;

import android.content.ContentValues;
import android.database.Cursor;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.Date;

public class SubjectActionLogLine {
    /**
     * Set when the object is created; neither the cursor constructor nor GetContentValues reads or
     * writes it.
     */
    public Date DateWritten = new Date();
    public int ID;
    public Date Date;
    public String UserID;
    public int Action;
    public Guid SurveyID;
    public String DeviceIndex;
    public String Comment;

    public SubjectActionLogLine() {
    }

    public SubjectActionLogLine(Cursor cursor) throws Exception {
        // Reads the columns by position, so the query must return ID, Date, UserID, Action,
        // SurveyID, DeviceIndex and Comment in that order.
        int i = 0;
        ID = cursor.getInt(i++);
        Date = XMLConvert.StringToDate(cursor.getString(i++));
        UserID = cursor.getString(i++);
        Action = cursor.getInt(i++);
        SurveyID = new Guid(cursor.getString(i++));
        DeviceIndex = cursor.getString(i++);
        Comment = cursor.getString(i++);
    }

    public ContentValues GetContentValues() {
        // Leaves out ID and DateWritten. SurveyID must not be null, because its toString is
        // called.
        ContentValues retVal = new ContentValues();
        retVal.put("Date", XMLConvert.DateToString(Date));
        retVal.put("UserID", UserID);
        retVal.put("Action", Action);
        retVal.put("SurveyID", SurveyID.toString());
        retVal.put("DeviceIndex", DeviceIndex);
        retVal.put("Comment", Comment);

        return retVal;
    }
}

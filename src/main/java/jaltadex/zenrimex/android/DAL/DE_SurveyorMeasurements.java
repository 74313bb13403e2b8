/*
 * Stores each user's measurement for a survey in the SurveyorMeasurements table, one row per pair
 * of user ID and survey ID. The manager's SurveyorMeasurement type supplies the column values for
 * writes and is rebuilt from a cursor on reads. DeleteAll passes two different start-of-today
 * values into a where clause taken from resources. Every method logs its failures and returns
 * false rather than throwing.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.SurveyorMeasurementsManager;

import org.joda.time.DateTime;

import java.util.Date;
import java.util.TimeZone;

public class DE_SurveyorMeasurements {
    public static final String DATABASE_TABLE = "SurveyorMeasurements";

    private final Context mCtx;
    private final DBWrapper mDB;

    public DE_SurveyorMeasurements(Context inCtx, DBWrapper inDB) {
            mCtx = inCtx;
            mDB = inDB;
    }

    public void CreateTable()
    {
        try {
            mDB.execSQL(mCtx.getString(R.string.SQL_CREATE_TABLE_SurveyorMeasurements, DATABASE_TABLE));
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESM001E, Utils.GetException(ex));
        }

    }

    /// <summary>
    /// delete all records according to the 'delete criteria'
    /// </summary>
    public boolean DeleteAll() {
        boolean retVal = false;
        try
        {
            // Joda's withTimeAtStartOfDay gives local midnight in the default zone as true epoch
            // milliseconds; this value fills the second and third placeholders.
            String currentTimeEpochAsString = XMLConvert.ToString(new DateTime().withTimeAtStartOfDay().toDate().getTime());
            // DeviceTime is local wall-clock ms (UTC time plus the zone offset, as
            // SurveyorMeasurementsManager writes it), so its bound is today's midnight on that clock.
            long deviceTime = new Date().getTime() + TimeZone.getDefault().getOffset(new Date().getTime());
            // Rounds down to a whole number of days in milliseconds: for a deviceTime of
            // 90,000,000, 90,000,000 % 86,400,000 is 3,600,000, which gives 86,400,000.
            String deviceTimeAtStartOfDayAsString = XMLConvert.ToString(deviceTime - deviceTime % 86400000);
            
            // The three arguments fill the resource where clause in order: midnight on the device
            // clock, then the epoch midnight twice.
            mDB.delete(DATABASE_TABLE, mCtx.getString(R.string.SQL_SurveyorMeasurements_DeleteAll_Where), new String[] { deviceTimeAtStartOfDayAsString, currentTimeEpochAsString, currentTimeEpochAsString});
            // True means the delete ran; the number of rows removed is not checked.
            retVal = true;
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESM002E, Utils.GetException(ex));
        }
        return retVal;
    }

    /// <summary>
    ///   insert a surveyor measurement item to the table
    /// </summary>
    public boolean Insert(SurveyorMeasurementsManager.SurveyorMeasurement inItem) {
        boolean retVal = false;
        try
        {
            // Insert asks for the values with the flag set to false while Update passes true, so
            // the two writes may carry different column sets.
            ContentValues initialValues = inItem.GetContentValues(false);
            retVal = mDB.insert(DATABASE_TABLE, null, initialValues) != -1;
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESM003E, Utils.GetException(ex));
        }

        return retVal;
    }

    /// <summary>
    /// update an existing record in the table
    /// </summary>
    public boolean Update(SurveyorMeasurementsManager.SurveyorMeasurement inItem) {
        boolean retVal = false;
        try
        {
            ContentValues initialValues = inItem.GetContentValues(true);
            String whereClause = "UserID = ?" +
                                 " AND "  +
                                 "SurveyID = ?";

            // The row is matched by UserID and SurveyID; an update that matches nothing returns 0
            // and still counts as success.
            retVal = mDB.update(DATABASE_TABLE, initialValues, whereClause, new String[] { inItem.UserID, inItem.SurveyID.toString() }) != -1;
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESM004E, Utils.GetException(ex));
        }
        return retVal;
    }

    /// get the current SurveyMeasurements for a specific survey
    public boolean GetSurveyorMeasurement(String inUserID, Guid inSurveyID, RefObject<SurveyorMeasurementsManager.SurveyorMeasurement> outItem) {
        boolean retVal = false;

        Cursor cursor = null;
        outItem.argvalue = null;

        try {
            // The user and survey IDs are formatted into the query text rather than bound as
            // arguments.
            String sql = mCtx.getString(R.string.SQL_SurveyorMeasurements_GetItem, DATABASE_TABLE, inUserID, inSurveyID.toString());
            cursor = mDB.rawQuery(sql, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    // Only the first row is read; when there is none, outItem stays null.
                    outItem.argvalue = new SurveyorMeasurementsManager.SurveyorMeasurement(cursor);
                }
                // True means the query ran, whether or not a row was found, so callers must also
                // check outItem for null.
                retVal = true;
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESM005E, Utils.GetException(ex));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

}

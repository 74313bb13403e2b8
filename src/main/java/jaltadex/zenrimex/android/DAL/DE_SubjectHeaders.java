/*
 * Stores subject header rows in the SubjectHeaders table through the shared DBWrapper, building
 * every SQL statement from string resources formatted with the table name. Reads use one header
 * query template in two ways: against this table to list headers, or against the Subjects table to
 * copy one row here with a server ID attached. These methods never throw; each failure is logged
 * under its own error resource and turned into false, zero or an empty list.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;

// data engine for subjects headers collection
class DE_SubjectHeaders {
    public static final String DATABASE_TABLE = "SubjectHeaders";
    private final Context ctx;
    /**
     * The wrapper is supplied by the caller and shared; nothing here opens or closes it.
     */
    private DBWrapper db;

    public DE_SubjectHeaders(Context inCtx, DBWrapper inDB) {
        this.ctx = inCtx;
        this.db = inDB;
    }

    public void CreateTable() {
        try {
            // Errors are only logged, so the caller cannot tell from this method whether the table
            // now exists.
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectHeaders, DATABASE_TABLE));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESH001E, Utils.GetException(ex));
        }
    }

    public void DropTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESH002E, Utils.GetException(ex));
        }
    }

    //delete subject
    public boolean Delete(int inSubjectID) {
        boolean retVal;
        try {
            ContentValues vals = new ContentValues();
            // Marks the row with Deleted set to 1 rather than removing it, so the row stays in the
            // table.
            vals.put("Deleted", 1);
            // The result is true unless update reports -1 or throws, so a SubjectID that matches
            // no row still counts as success because update then returns 0.
            retVal = db.update(DATABASE_TABLE, vals, "SubjectID=?", new String[]{XMLConvert.ToString(inSubjectID)}) != -1;
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESH004E, inSubjectID, Utils.GetException(ex));
            retVal = false;
        }
        return retVal;
    }

    public boolean Insert(SubjectHeader inHeader) {
        boolean retVal;
        try {
            // Column values come entirely from the header's own GetContentValues, and only an
            // insert result of -1 maps to false.
            retVal = db.insert(DATABASE_TABLE, null, inHeader.GetContentValues()) != -1;
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESH003E, inHeader.ID, Utils.GetException(ex));
            retVal = false;
        }
        return retVal;
    }

    /// <summary>
    /// get subjects headers from database
    /// </summary>
    public ArrayList<SubjectHeader> GetSubjectHeaders(String inFilter) {
        ArrayList<SubjectHeader> retVal = new ArrayList<SubjectHeader>();
        Cursor cursor = null;
        try {
            // The filter is formatted into the SQL text along with the sync key derived from it,
            // so the resource template decides where each placeholder lands.
            String sql = ctx.getString(R.string.SQL_Subjects_GetSubjectHeaders, DATABASE_TABLE, inFilter, Database.GetFilterSyncKey(inFilter));
            cursor = db.rawQuery(sql, null);
            // moveToFirst is false for an empty result, which leaves the returned list empty
            // rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SubjectHeader subj = new SubjectHeader(cursor, true);
                    retVal.add(subj);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // Rows read before a failure stay in the list, so a partial list can come back after
            // the error is logged.
            Logger.LogError(R.string.ERROR_DESH005E, inFilter, Utils.GetException(ex));
        }
        finally {
            // The finally block closes the cursor on every path, including after an exception
            // partway through the loop.
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }

    /// <summary>
    /// insert one subject to subjects headers database table 
    /// */
    public boolean InsertFromSubjects(String inFilter, int inServerID) {
        boolean retVal = false;
        // get a subject from subjects table by filter and inserts it to subjects headers table

        Cursor cursor = null;
        try {
            // Uses the same header query template but against the Subjects table, so that table's
            // columns feed the same SubjectHeader cursor constructor.
            String sql = ctx.getString(R.string.SQL_Subjects_GetSubjectHeaders, "Subjects", inFilter, Database.GetFilterSyncKey(inFilter));
            cursor = db.rawQuery(sql, null);

            // Only the first matching row is copied; when nothing matches, nothing is inserted and
            // the method returns false.
            if (cursor != null && cursor.moveToFirst()) {
                SubjectHeader subj = new SubjectHeader(cursor, true);
                // The given server ID replaces whatever the cursor supplied before the row is
                // written to this table through Insert.
                subj.ServerID = inServerID;
                retVal = Insert(subj);
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESH006E, inFilter, Utils.GetException(ex));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * return the number of results in total for a specific filter
     */
    public int GetResultsCount(String inFilter) {
        int retVal = 0;

        Cursor cursor = null;
        try {
            String sql = ctx.getString(R.string.SQL_Subjects_GetResultsCount, DATABASE_TABLE, inFilter, Database.GetFilterSyncKey(inFilter));
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The count is the first column of the first row; when there is no row, or on
                // error, the result stays 0.
                retVal = cursor.getInt(0);
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESH007E, inFilter, Utils.GetException(ex));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * clean the table for empty space
     */
    public boolean Clean() {
        boolean retVal = false;

        try {
            // The clean statement is a fixed resource with no table name formatted in, and true
            // means only that it ran without throwing.
            String sql = ctx.getString(R.string.SQL_SubjectHeaders_Clean);
            db.execSQL(sql);
            retVal = true;
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESH003E, Utils.GetException(ex));
        }
        return retVal;
    }

}

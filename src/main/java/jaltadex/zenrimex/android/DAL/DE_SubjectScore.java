/*
 * Manages subject score rows held in a live table and an archive table that share one schema.
 * Writes always go to the live table, either one score at a time through ContentValues or a whole
 * collection through an InsertHelper. Reads choose the live or archive table on each call and
 * build a SubjectScores collection for one subject. Errors are logged and turned into false, -1 or
 * null.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.SubjectScore;
import jaltadex.zenrimex.logic.SubjectScores;
import jaltadex.zenrimex.logic.Utils;

import java.util.Hashtable;

class DE_SubjectScore {
    public static final String DATABASE_TABLE = "SubjectScores";
    public static final String DATABASE_TABLE_Archive = "ArchiveSubjectScores";

    private final Context ctx;
    private DBWrapper db;

    public DE_SubjectScore(Context inCtx, DBWrapper inDB) {
        ctx = inCtx;
        db = inDB;
    }

    public void CreateTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectScores, DATABASE_TABLE));
            // Both tables come from the same template, and a failure on the first one skips the
            // second.
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectScores, DATABASE_TABLE_Archive));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESS001E, Utils.GetException(ex));
        }
    }

    public void DropTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE_Archive));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESS002E, Utils.GetException(ex));
        }
    }

    //delete subject scores
    public boolean Delete(int inSubjectID) {
        boolean retVal;
        try {
            // The ID is an int, so formatting it straight into the selection yields a plain
            // numeric comparison with no quoting needed.
            String selection = String.format("SubjectID = %s", inSubjectID);
            // Rows are removed outright, and the result is true whenever no exception is thrown,
            // even if nothing matched.
            db.delete(DATABASE_TABLE, selection, null);
            retVal = true;
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESS003E, inSubjectID, Utils.GetException(ex));
            retVal = false;
        }
        return retVal;
    }

    //insert subject scores
    public boolean Insert(SubjectScores inSubjectScores) {
        boolean retVal = true;
        DatabaseUtils.InsertHelper ih = null;
        try {
            // A null or empty collection writes nothing and still returns true.
            if (inSubjectScores != null && inSubjectScores.size() > 0) {
                // The column-to-index map is read once from the first score and reused for every
                // row, so all scores in the collection are written with that one column set.
                ih = new DatabaseUtils.InsertHelper(db.DB(), DATABASE_TABLE);
                // get the map of column and indexes once
                Hashtable<String, Integer> columnMap = inSubjectScores.get(0).GetInsertHelperColumns(false, ih);
                for (SubjectScore scr : inSubjectScores) {
                    ih.prepareForInsert();
                    scr.SetInsertHelperValues(false, ih, columnMap);
                    // The loop stops at the first row that fails; rows already executed are not
                    // removed here, so a false result can leave part of the collection written.
                    if (ih.execute() == -1) {
                        retVal = false;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESS005E, Utils.GetException(ex));
            retVal = false;
        }
        finally {
            // Closing the helper in finally releases it on both the success and the failure paths.
            if (ih != null) {
                ih.close();
            }
        }
        return retVal;
    }

    //insert subject scores
    public long Insert(SubjectScore inSubjectScore) {
        long retVal;
        try {
            ContentValues initialValues = inSubjectScore.GetContentValues(false);
            // Returns the new row id, or -1 from either insert or the catch block, so callers
            // compare the result against -1.
            retVal = db.insert(DATABASE_TABLE, null, initialValues);
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESS005E, Utils.GetException(ex));
            retVal = -1;
        }
        return retVal;
    }

    /// get all subject Scores rows
    public SubjectScores GetSubjectScores(int inSubjectID, boolean inFromArchive, boolean inAllowNotValid) {
        SubjectScores retVal = new SubjectScores(inSubjectID);
        try {
            // The archive flag only switches the table name, and the subject ID is formatted into
            // the query text.
            String sql = ctx.getString(R.string.SQL_SubjectScores_GetSubjectScores, inFromArchive ? DATABASE_TABLE_Archive : DATABASE_TABLE, inSubjectID);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SubjectScore currentSubject = new SubjectScore(cursor);
                        // Rows whose getIsValid is false are skipped unless inAllowNotValid is
                        // set.
                        if (currentSubject.getIsValid() || inAllowNotValid) {
                            retVal.Add(currentSubject);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.LogError(R.string.ERROR_DESS006E, inSubjectID, inFromArchive, Utils.GetException(e));
            // A null result marks a failed read, whereas a subject with no rows yields an empty
            // collection.
            retVal = null;
        }
        return retVal;
    }

}

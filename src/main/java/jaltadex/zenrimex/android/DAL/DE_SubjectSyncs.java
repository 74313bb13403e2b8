/*
 * Records sync entries in the SubjectSyncs table and answers three lookups over them: entries by
 * user and sync type, the keys of old entries, and whether one key exists. Deleting only marks a
 * row rather than removing it. Each read returns null or false on failure, so callers can tell a
 * failed query from an empty result, and every cursor is closed in a finally block.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;

import java.util.ArrayList;

// data engine for subject syncs collection
class DE_SubjectSyncs {
    public static final String DATABASE_TABLE = "SubjectSyncs";
    private final Context ctx;
    private DBWrapper db;


    public DE_SubjectSyncs(Context inCtx, DBWrapper inDB) {
        this.ctx = inCtx;
        this.db = inDB;
    }

    public void CreateTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectSyncs, DATABASE_TABLE));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESSY001E, Utils.GetException(ex));
        }
    }

    public void DropTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESSY002E, Utils.GetException(ex));
        }
    }

    //delete sync
    public boolean Delete(Guid inSyncKey) {
        boolean retVal;
        try {
            ContentValues vals = new ContentValues();
            vals.put("Deleted", 1);
            // Sets Deleted to 1 on the row with this key instead of removing it; a key that
            // matches no row still returns true, since update then returns 0 rather than -1.
            retVal = db.update(DATABASE_TABLE, vals, "SyncKey=?", new String[]{inSyncKey.toString()}) != -1;
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESSY005E, inSyncKey.toString(), Utils.GetException(ex));
            retVal = false;
        }
        return retVal;
    }

    //insert sync item
    public boolean Insert(SubjectSync inSync) {
        boolean retVal;
        try {
            // Success means insert returned a row id other than -1.
            retVal = db.insert(DATABASE_TABLE, null, inSync.GetContentValues()) != -1;
        } catch (Exception ex) {
            // The log records both the key and the sync type, so a failed insert can be traced to
            // its entry.
            Logger.LogError(R.string.ERROR_DESSY003E, inSync.SyncKey.toString(), inSync.SyncType, Utils.GetException(ex));
            retVal = false;
        }
        return retVal;
    }


    /// get the subject syncs of this user and type from database
    public ArrayList<SubjectSync> GetSubjectSyncsByUserIDAndType(String inUserID, eSyncType inType) {
        ArrayList<SubjectSync> retVal = null;
        Cursor cursor = null;
        try {
            // The type is used as its numeric value from getValue, both in the formatted text and
            // as a string selection argument next to the user ID.
            String sql = ctx.getString(R.string.SQL_SubjectSyncs_getByUserIDAndType, DATABASE_TABLE, inUserID, inType.getValue());
            cursor = db.rawQuery(sql , new String[] {inUserID, Integer.toString(inType.getValue())});
            if (cursor != null) {
                // The list is created only once the cursor exists, so null means the query failed
                // and an empty list means no matching syncs.
                retVal = new ArrayList<SubjectSync>();
                // A fresh cursor sits before the first row, so moveToNext alone walks every row,
                // including the first.
                while (cursor.moveToNext()) {
                    SubjectSync sync = new SubjectSync(cursor);
                    retVal.add(sync);
                }
            }
        } catch (Exception ex) {
            // Resetting to null discards any rows collected before the failure.
            retVal = null;
            Logger.LogError(R.string.ERROR_DESSY004E, Utils.GetException(ex));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }


    // get the keys of old syncs in the table
    public ArrayList<Guid> GetOldSubjectSyncs() {
        ArrayList<Guid> retVal = null;
        Cursor cursor = null;
        try {
            String sql = ctx.getString(R.string.SQL_SubjectSyncs_getOldSyncs, DATABASE_TABLE);
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                retVal = new ArrayList<Guid>();
                while (cursor.moveToNext()) {
                    // Each key is read as text from the first column of the result and wrapped in
                    // a Guid.
                    Guid gdSync = new Guid(cursor.getString(0));
                    retVal.add(gdSync);
                }
            }
        } catch (Exception ex) {
            retVal = null;
            Logger.LogError(R.string.ERROR_DESSY006E, Utils.GetException(ex));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }


    // check whether this sync key exists in the sync table
    public boolean GetSyncExists(Guid inSyncKey, RefObject<Boolean> outSyncExists) {
        boolean retVal = false;
        // The out value is cleared first, so it reads false whenever the query fails or returns no
        // row.
        outSyncExists.argvalue = false;
        Cursor cursor = null;
        try {
            String sql = ctx.getString(R.string.SQL_SubjectSyncs_GetSyncExists, DATABASE_TABLE, inSyncKey.toString());
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // The return value reports whether the query ran, while the out value reports
                // whether a row was found, so callers need to check both.
                outSyncExists.argvalue = cursor.moveToNext();// get true if the record exists
                retVal = true;
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_DESSY006E, Utils.GetException(ex));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

}

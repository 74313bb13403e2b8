/*
 * Keeps one version string per user ID in the ProfileVersion table. The table is created from a
 * resource query, read back by user ID, written with an extra insert option, and cleared as a
 * whole. Every method logs and swallows its exceptions.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.Utils;

public class DE_ProfileVersion {

	static String TableName = "ProfileVersion";
	
	Context mCtx;
	DBWrapper mDb;
	
	public DE_ProfileVersion(Context inCtx, DBWrapper inDB) {
		mCtx = inCtx;
		mDb = inDB;
	}

	public void CreateTable() {
		try {
			mDb.execSQL(mCtx.getString(R.string.SQL_CREATE_TABLE_ProfileVersion, TableName));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEPV001E, Utils.GetException(ex));
		}
	}

	public String GetVersion(String inUserID) {
		String result = null;
		try {
			// UserID is bound as a selection argument, and only the Version column is requested.
			Cursor cursor = mDb.query(TableName, new String[] { "Version" }, "UserID=?", new String[] { inUserID }, null, null, null);
			// Only the first matching row is read. No match, or any exception, leaves the result
			// null.
			if (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEPV002E, Utils.GetException(ex));
		}
		return result;
	}

	public void SaveNewVersion(String inUserID, String inServerVersion) {
		try {
			ContentValues values = new ContentValues();
			values.put("UserID", inUserID);
			values.put("Version", inServerVersion);

			// The write's outcome is neither checked nor returned to the caller.
			mDb.insert(TableName, null, values, 5);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEPV003E, Utils.GetException(ex));
		}
	}

	public void ResetProfileVersions() {
		try {
			// A null where clause removes the versions for every user.
			mDb.delete(TableName, null, null);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEPV004E, Utils.GetException(ex));
		}
	}
}

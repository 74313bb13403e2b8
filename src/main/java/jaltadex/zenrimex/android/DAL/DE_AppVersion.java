package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;

/**
 * The application versions that have used this database, one row per version change. The table
 * must never be empty: Database.CheckForDBIssue treats an empty AppVersion table as a broken
 * database, so CreateTable writes the installed version right away.
 */
class DE_AppVersion {
	public static final String DATABASE_TABLE = "AppVersion";

	private final Context ctx;

	private DBWrapper db;

	public DE_AppVersion(Context inCtx, DBWrapper inDB) {
		db = inDB;
		ctx = inCtx;
	}

	/**
	 * Creates the table and, when it holds no row yet, records the installed application version.
	 */
	public void CreateTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_AppVersion, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEAV001E, Utils.GetException(ex));
		}
		if (getVersion() == null) {
			Insert(GetInstalledVersion());
		}
	}

	/**
	 * Returns the version of the newest row, or null when the table is empty or the query fails.
	 */
	public String getVersion() {
		String retVal = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(ctx.getString(R.string.SQL_AppVersion_SelectVersion, DATABASE_TABLE), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					retVal = cursor.getString(0);
				}
			}
		} catch (Exception ex) {
			retVal = null;
			Logger.LogError(R.string.ERROR_DEAV002E, Utils.GetException(ex));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retVal;
	}

	/**
	 * Returns the new row ID, or -1 if the insert failed or threw. UpdateTime is stamped when the
	 * row is inserted.
	 */
	public long Insert(String inVersion) {
		long retVal = -1;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(Fields.Version.toString(), inVersion);
			initialValues.put(Fields.UpdateTime.toString(), XMLConvert.GetCurrentTime());
			retVal = db.insert(DATABASE_TABLE, null, initialValues);
			if (retVal == -1) {
				Logger.LogError(R.string.ERROR_DEAV003E, inVersion);
			}
		} catch (Exception ex) {
			retVal = -1;
			Logger.LogError(R.string.ERROR_DEAV004E, inVersion, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * The package's versionName, the same value GenInfo.GetAppVersion reports; "Unknown" when it
	 * cannot be read.
	 */
	private String GetInstalledVersion() {
		String retVal = null;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			retVal = pi.versionName;
		} catch (Exception ex) {
		}
		return (retVal == null) ? "Unknown" : retVal;
	}

	/**
	 * The constant names are used as column names through toString().
	 */
	public enum Fields {
		ID, Version, UpdateTime
	}
}

/*
 * Records schema version entries in a local table and reads them back. Insert adds a row with a
 * name, number, updater and the current time. getVersion reads one row's version by ID, and
 * getDBVersion reads the database version through a resource query. The static overload takes a
 * raw SQLiteDatabase, so it can run without an instance. Both reads return -1 for a missing row or
 * a caught error.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;

class DE_VerTable {
	public static final String DATABASE_TABLE = "VerTable";

	private final Context ctx;

	private DBWrapper db;

	public DE_VerTable(Context inCtx, DBWrapper inDB) {
		db = inDB;
		ctx = inCtx;
	}

	public void CreateTable() {
		String createTableSql = "";
		try {
			createTableSql = ctx.getString(R.string.SQL_CREATE_TABLE_VerTable,
					DATABASE_TABLE);
			db.execSQL(createTableSql);
		} catch (Exception ex) {
			Logger
					.LogError(R.string.ERROR_DEVT001E, Utils.GetException(ex));
		}
	}

	public void DropTable() {
		String dropTableSql = "";
		try {
			dropTableSql = ctx.getString(R.string.SQL_DROP_TABLE,
					DATABASE_TABLE);
			db.execSQL(dropTableSql);
		} catch (Exception ex) {
			Logger
					.LogError(R.string.ERROR_DEVT002E, Utils.GetException(ex));
		}
	}

	/**
	 * Column names come from the Fields enum's toString. The method returns the new row ID, or -1
	 * when the insert fails or throws.
	 */
	public long Insert(String inVersionName, int inVersion, String inUpdater) {
		long retVal = -1;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues
					.put(Fields.VersionName.toString(), inVersionName);
			initialValues.put(Fields.Version.toString(), inVersion);
			initialValues.put(Fields.Updater.toString(), inUpdater);
			initialValues.put(Fields.UpdateTime.toString(), XMLConvert
					.GetCurrentTime());
			retVal = db.insert(DATABASE_TABLE, null,
					initialValues);
		} catch (Exception ex) {
			Logger.LogError(
					R.string.ERROR_DEVT003E, inVersionName, inVersion,
					inUpdater, Utils.GetException(ex));
			
		}
		return retVal;
	}

	/**
	 * The ID is formatted directly into the resource SQL, not bound.
	 */
	public int getVersion(long inID) throws SQLException {
		int retVal = -1;
		Cursor mCursor = null;
		try {
			String selectCommandSql = ctx.getString(
					R.string.SQL_VerTable_SelectVersionByID, DATABASE_TABLE,
					inID);
			mCursor = db.rawQuery(selectCommandSql, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					retVal = mCursor.getInt(0);
				}
				mCursor.close();
			}
		} catch (Exception ex) {
			retVal = -1;
			Logger
					.LogError(R.string.ERROR_DEVT004E, inID,
							Utils.GetException(ex));
		}
		return retVal;
	}

	public int getDBVersion() throws SQLException {
		return getDBVersion(ctx, db.DB());
	}

	/**
	 * Needs only a context and a database, so callers that lack a DBWrapper can read the version
	 * too.
	 */
	public static int getDBVersion(Context inContext, SQLiteDatabase inDB)
			throws SQLException {
		int retVal = -1;
		Cursor mCursor = null;
		try {
			String selectCommandSql = inContext.getString(R.string.SQL_VerTable_SelectDBVersion, DATABASE_TABLE);
			mCursor = inDB.rawQuery(selectCommandSql, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					retVal = mCursor.getInt(0);
				}
				mCursor.close();
			}

		} catch (Exception ex) {
			retVal = -1;
			Logger.LogError(R.string.ERROR_DEVT005E, Utils.GetException(ex));
		}

		return retVal;
	}

	/**
	 * Constant names double as column names, so renaming a constant changes the column Insert
	 * writes to.
	 */
	public enum Fields {
		ID, Version, VersionName, Updater, UpdateTime
	}

}

/*
 * Stores LocationProp records in the LocationProps table and reads them all back. A bulk insert
 * wraps the per-row inserts in one database transaction. It marks the transaction successful only
 * when no row insert reports failure, and it ends the transaction on every path. Reads build one
 * LocationProp per cursor row.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.LocationProp;
import jaltadex.zenrimex.logic.LocationProps;
import jaltadex.zenrimex.logic.Utils;

public class DE_LocationProps {

	public static final String DATABASE_TABLE = "LocationProps";
	
	private DBWrapper db;
	private final Context ctx;
	
	public DE_LocationProps(Context inCtx, DBWrapper inDB) {
		ctx = inCtx;
		db = inDB;
	}
	
	// region Table Handling

	public void CreateTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_LocationProps, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEBS001E, Utils.GetException(ex));
		}		
	}

	// endregion

	public boolean Insert(LocationProps inProps) {
		boolean retVal = true;
		boolean shouldCommit = true;
		try {
			// Everything in the loop runs inside this transaction, which the finally block always
			// ends.
			db.beginTransaction();

			// add all props, stopping at the first failure
			for (LocationProp prop : inProps) {
				// The private single-row insert returns false on failure instead of throwing. It
				// is that false that sets shouldCommit to false and ends the transaction without
				// marking it successful.
				if (!Insert(prop)) {
					retVal = false;
					shouldCommit = false;
					break;
				}				
			}
			
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DESAH005E, Utils.GetException(ex));
		} finally {
			if (shouldCommit) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		return retVal;
	}

	/**
	 * Handles one row and is reached only through the bulk Insert, which owns the transaction.
	 */
	private boolean Insert(LocationProp inHeader) {
		boolean retVal = true;
		try {
			ContentValues initialValues = inHeader.GetContentValues(false);
			retVal = (db.insert(DATABASE_TABLE, null, initialValues) != -1);
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DESAH004E, Utils.GetException(ex));
		}
		return retVal;
	}

	public boolean DeleteAllLocationProps() {
		boolean retVal;
		try {
			db.delete(DATABASE_TABLE, null, null);
			retVal = true;
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEAS001E, Utils.GetException(ex));
		}
		return retVal;
	}
	
	/**
	 * Returns an empty collection when the cursor is null or when an exception occurs; the
	 * exception is not logged here.
	 */
	public LocationProps GetLocationProps() {
		LocationProps retVal = new LocationProps();
		try {
			String query = ctx.getString(R.string.SQL_LocationProps_GetLocationProps, DATABASE_TABLE);
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
				do {
					 retVal.add(new LocationProp(cursor));  
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception ex) {
			retVal = new LocationProps();
		}
		return retVal;
	}

}

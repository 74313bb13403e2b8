/*
 * Manages MiscData rows keyed by a surveyor ID. Single rows are written, then counted or listed by
 * ID, with an optional filter by eMiscDataType. Other calls take lists of integer IDs: they load
 * those rows, run an update query on them, or delete them. Every ID list is turned into an int
 * array and joined into text that is placed inside the SQL string. The surveyor ID is always part
 * of the filter, so one surveyor's rows are never touched by another's calls.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.extras.BaseMiscData;
import jaltadex.zenrimex.managers.extras.eMiscDataType;

import java.util.ArrayList;
import java.util.List;

class DE_MiscData {
	private DBWrapper db;
	private final Context ctx;

	public static final String DATABASE_TABLE = "MiscData";

	public DE_MiscData(Context inCtx, DBWrapper inDB) {
		ctx = inCtx;
		db = inDB;
	}

	public void CreateTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_MiscData, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEMD001E, Utils.GetException(ex));
		}
	}

	public void DropTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEMD002E, Utils.GetException(ex));
		}		
	}

	public boolean WriteMiscData(BaseMiscData inData, Guid inSurvyeorID) {
		boolean retVal;
		try {
			// The row's values, including the surveyor ID, come from the data object itself.
			ContentValues initialValues = inData.GetContentValues(inSurvyeorID);
			retVal = (db.insert(DATABASE_TABLE, null, initialValues) != -1);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEMD003E, inSurvyeorID.toString(), Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	public int GetMiscDataCount(eMiscDataType inType, Guid inSurvyeorID) {
		// -1 is returned both on an exception and when the cursor has no first row, so callers
		// cannot tell those two cases apart by value.
		int retVal = -1;
		try {
			String query = null;
			// A null type selects the query that counts rows of every type for the surveyor;
			// otherwise the type's getValue() is added as a filter.
			if (inType == null) {
				query = ctx.getString(R.string.SQL_MiscData_GetMiscDataCountBySurveyorID, DATABASE_TABLE, inSurvyeorID.toString());
			} else {
				query = ctx.getString(R.string.SQL_MiscData_GetMiscDataCountBySurveyorIDAndType, DATABASE_TABLE, inSurvyeorID.toString(), inType.getValue());
			}
			Cursor cursor = db.rawQuery(query, null, false);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The count is read from the first column of the first row.
					retVal = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEMD004E, inSurvyeorID.toString(), Utils.GetException(ex));
			retVal = -1;
		}
		return retVal;
	}

	public List<Integer> GetMiscDataRange(eMiscDataType inType, Guid inSurvyeorID) {
		List<Integer> retVal;
		try {
			String query = null;
			if (inType == null) {
				query = ctx.getString(R.string.SQL_MiscData_GetMiscDataRangeBySurveyorID, DATABASE_TABLE, inSurvyeorID.toString());
			} else {
				query = ctx.getString(R.string.SQL_MiscData_GetMiscDataRangeBySurveyorIDAndType, DATABASE_TABLE, inSurvyeorID.toString(),
						inType.getValue());
			}
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				// The list is created only for a non-null cursor. A query that matches nothing
				// gives an empty list, while a null cursor or an exception gives null.
				retVal = new ArrayList<Integer>();
				if (cursor.moveToFirst())
					do {
						// Only the first column of each row is collected as an integer.
						retVal.add(cursor.getInt(0));
					} while (cursor.moveToNext());
				cursor.close();
			} else {
				retVal = null;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEMD005E, inSurvyeorID.toString(), Utils.GetException(ex));
			retVal = null;
		}
		return retVal;
	}

	public List<BaseMiscData> GetMiscDataAndMark(ArrayList<Integer> inIDs, Guid inSurvyeorID) {
		List<BaseMiscData> retVal = null;
		try {
			String query = ctx.getString(R.string.SQL_MiscData_GetMiscDataAndMarkBySurveyorIDAndIDs, DATABASE_TABLE, inSurvyeorID.toString(),
					Utils.GetIntArrAsString(Utils.ToIntArray(inIDs)));
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				retVal = new ArrayList<BaseMiscData>();
				if (cursor.moveToFirst())
					do {
						retVal.add(new BaseMiscData(cursor));
					} while (cursor.moveToNext());
				cursor.close();
			} else {
				retVal = null;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEMD006E, inSurvyeorID.toString(), Utils.GetException(ex));
			retVal = null;
		}
		return retVal;
	}

	public boolean UnMarkMiscData(List<Integer> inBadIDs, Guid inSurvyeorID) {
		boolean retVal;
		try {
			// Uses the same ID-to-text conversion as GetMiscDataAndMark. execSQL returns nothing,
			// so true here only means no exception was thrown.
			String query = ctx.getString(R.string.SQL_MiscData_UnMarkMiscData, DATABASE_TABLE, inSurvyeorID.toString(), Utils.GetIntArrAsString(Utils.ToIntArray(inBadIDs)));
			db.execSQL(query);
			retVal = true;
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEMD007E, inSurvyeorID.toString(), Utils.GetException(ex));
		}
		return retVal;
	}

	public boolean DeleteMiscData(List<Integer> inGoodIDs, Guid inSurvyeorID) {
		boolean retVal;
		try {
			// Restricts the delete to the given IDs and to this surveyor. As with the other
			// deletes, the number of removed rows is not checked.
			String whereClause = String.format("SurveyorID = '%s' AND ID in (%s)", inSurvyeorID.toString(), Utils.GetIntArrAsString(Utils.ToIntArray(inGoodIDs)));
			db.delete(DATABASE_TABLE, whereClause, null);
			retVal = true;
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEMD008E, inSurvyeorID.toString(), Utils.GetException(ex));
		}
		return retVal;
	}

}

package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.WebInstancePropLight;
import jaltadex.zenrimex.logic.WebInstancePropsLight;

/**
 * Data access for the WebInstanceProps table. Every method catches and logs its own exceptions, so
 * callers see only a false or null result.
 */
public class DE_WebInstanceProps {

	public static final String DATABASE_TABLE = "WebInstanceProps";

	private final DBWrapper mDB;
	private final Context mCtx;

	public DE_WebInstanceProps(Context inCtx, DBWrapper inDB) {
		mCtx = inCtx;
		mDB = inDB;
	}

	/**
	 * create the WebInstanceProps table
	 * 
	 */
	public void CreateTable() {
		try {
			// A failure here is only logged, so the caller cannot tell whether the table exists.
			String sql = mCtx.getString(R.string.SQL_CREATE_TABLE_WebInstanceProps, DATABASE_TABLE);
			mDB.execSQL(sql);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEWIP001E, Utils.GetException(ex));
		}
	}

	/**
	 * Delete all web instance properties from the database
	 * 
	 * @return true on success
	 */
	public boolean DeleteAll() {
		boolean retVal = true;
		try {
			mDB.delete(DATABASE_TABLE, null, null);
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEAS002E, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * Insert a web instance property to the database
	 * 
	 * @return true if the row was inserted
	 */
	private boolean Insert(WebInstancePropLight inHeader) {
		boolean retVal = true;
		try {
			ContentValues initialValues = inHeader.GetContentValues(false);
			long typedReturnValue = mDB.insert(DATABASE_TABLE, null, initialValues);
			// A result of -1 marks a row that was not inserted.
			if (typedReturnValue != -1) {
				retVal = true;
			} else {
				retVal = false;
			}

		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEAS003E, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * Insert a list of web instance properties to the database
	 * 
	 * @param inHeaders the properties to insert
	 * @return true if all properties were inserted
	 */
	public boolean Insert(WebInstancePropsLight inHeaders) {
		boolean retVal = true;
		boolean isOkTransaction = true;
		try {
			// All rows go into one transaction. A false return from a single insert stops the loop
			// and leaves the transaction unmarked, so the rows added so far are not kept.
			mDB.beginTransaction();
			// An empty list inserts nothing, commits an empty transaction and returns true.
			for (WebInstancePropLight header : inHeaders) {
				if (!Insert(header)) {
					retVal = false;
					isOkTransaction = false;
					break;
				}
			}
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEAS004E, Utils.GetException(ex));
		} finally {
			if (isOkTransaction) {
				mDB.setTransactionSuccessful();

			}
			mDB.endTransaction();
		}
		return retVal;
	}
	
	/**
	 * get web instance property info from the database
	 * 
	 * @param inInstanceID the instance to look up
	 * @param outURL receives the found property, or null
	 * @return true if the property was found
	 */
	public boolean GetWebInstanceProp(double inInstanceID, RefObject<WebInstancePropLight> outURL) {
		boolean retVal = false;
		Cursor cursor = null;
		// This is cleared first so the caller gets null when no row is found or the query fails.
		outURL.argvalue = null;
		try {
			// The instance ID is formatted into the SQL text by the string resource rather than
			// bound as a parameter.
			String query = mCtx.getString(R.string.SQL_WebInstanceProps_GetItem, DATABASE_TABLE,inInstanceID);
			cursor = mDB.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				outURL.argvalue = new WebInstancePropLight(cursor);
				retVal = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES010E, new Object[] { Utils.GetException(ex) });
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retVal;
	}
}

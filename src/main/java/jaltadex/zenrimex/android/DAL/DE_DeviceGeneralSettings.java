package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eDeviceSetting;

import java.util.ArrayList;

/**
 * Standard "Data Engine" class.
 * Keeps one value per setting (eDeviceSetting) and user. Settings of the device as a whole are
 * stored with the user ID "". User IDs match case-insensitively, and a null user ID is stored and
 * looked up as "".
 */
class DE_DeviceGeneralSettings {

	public static final String DATABASE_TABLE = "DeviceGeneralSettings";
	    private final Context      ctx;
	    private DBWrapper    db;

	    public DE_DeviceGeneralSettings(Context inCtx, DBWrapper inDB) {
	        this.ctx = inCtx;
	         db = inDB;
	    }

	    public void CreateTable(){
	    	try {
				db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_DeviceGeneralSettings, DE_DeviceGeneralSettings.DATABASE_TABLE));
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEDGS001E, Utils.GetException(ex));
			}
	    }

	    /**
	     * Returns true whenever the query ran, even if no row exists; in that case outValue stays
	     * null. Check outValue, not only the return value, to know whether a value is stored.
	     */
	    public boolean GetDeviceSetting(eDeviceSetting inSetting, String inUserID, RefObject<String> outValue){
	    	boolean retVal = false;
	    	outValue.argvalue = null;
	    	Cursor mCursor = null;
			try {
				String query = ctx.getString(R.string.SQL_DeviceGeneralSettings_GetDeviceSetting, DE_DeviceGeneralSettings.DATABASE_TABLE);
				mCursor = db.rawQuery(query, new String[] { Integer.toString(inSetting.getValue()), SafeUserID(inUserID) });
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						outValue.argvalue = mCursor.getString(0);
					}
					retVal = true;
				}
			}
			catch (Exception ex) {
				retVal = false;
				Logger.LogError(R.string.ERROR_DEDGS002E, inSetting.toString(), inUserID, Utils.GetException(ex));
			}
			finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			return retVal;
		}

	    /**
	     * The values of one setting for every user. Null on error, empty when none is stored.
	     */
	    public ArrayList<String> GetDeviceSettingAll(eDeviceSetting inSetting){
	    	ArrayList<String> retVal = null;
	    	Cursor mCursor = null;
			try {
				String query = ctx.getString(R.string.SQL_DeviceGeneralSettings_GetDeviceSettingAll, DE_DeviceGeneralSettings.DATABASE_TABLE);
				mCursor = db.rawQuery(query, new String[] { Integer.toString(inSetting.getValue()) });
				if (mCursor != null) {
					retVal = new ArrayList<String>();
					while (mCursor.moveToNext()) {
						retVal.add(mCursor.getString(0));
					}
				}
			}
			catch (Exception ex) {
				retVal = null;
				Logger.LogError(R.string.ERROR_DEDGS003E, inSetting.toString(), Utils.GetException(ex));
			}
			finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			return retVal;
		}

	    /**
	     * Writes the value, replacing the one stored for this setting and user. The delete and the
	     * insert run in one transaction, so a failed insert keeps the old value.
	     */
	    public boolean InsDeviceSetting(eDeviceSetting inSetting, String inUserID, String inValue){
	    	boolean retVal = false;
	    	try {
	    		db.beginTransaction();
	    		try {
	    			db.execSQL(ctx.getString(R.string.SQL_DeviceGeneralSettings_DelDeviceSetting, DE_DeviceGeneralSettings.DATABASE_TABLE),
	    					new Object[] { Integer.toString(inSetting.getValue()), SafeUserID(inUserID) });
	    			ContentValues initialValues = new ContentValues();
	    			initialValues.put("Setting", inSetting.getValue());
	    			initialValues.put("UserID", SafeUserID(inUserID));
	    			initialValues.put("Value", inValue);
	    			if (db.insert(DE_DeviceGeneralSettings.DATABASE_TABLE, null, initialValues) != -1) {
	    				db.setTransactionSuccessful();
	    				retVal = true;
	    			} else {
	    				Logger.LogError(R.string.ERROR_DEDGS004E, inSetting.toString(), inUserID, inValue);
	    			}
	    		} finally {
	    			db.endTransaction();
	    		}
	    	}
	    	catch (Exception ex) {
	    		retVal = false;
	    		Logger.LogError(R.string.ERROR_DEDGS005E, inSetting.toString(), inUserID, inValue, Utils.GetException(ex));
	    	}
	    	return retVal;
	    }

	    private static String SafeUserID(String inUserID) {
	    	return (inUserID == null) ? "" : inUserID;
	    }
}

/*
 * Keeps one integer counter per survey and user, and always lowercases the user id before storing
 * or matching it. GetDeviceIndex reads the counter into an out parameter. InsDeviceIndex and
 * UpdDeviceIndex write it separately, so callers choose between inserting and updating. Errors are
 * logged and reported as false.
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

/**
 * Standard "Data Engine" class.
 * Handles all DB operations of a specific table including CR/UD and helper functions
 */
class DE_DeviceIndex{

	public static final String DATABASE_TABLE = "DeviceIndex";

	    private final Context      ctx;
	    private DBWrapper    db;

	    public DE_DeviceIndex(Context inCtx, DBWrapper inDB) {
	        this.ctx = inCtx;
	         db = inDB;
	    }
	    
	    public void CreateTable(){
	    	try {
				db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_DeviceIndex, DE_DeviceIndex.DATABASE_TABLE));
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEDI001E, Utils.GetException(ex));
			}
	    }

	    public void DropTable(){
	    	try {
				db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DE_DeviceIndex.DATABASE_TABLE));
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEDI002E, Utils.GetException(ex));
			}
	    }

	    public boolean GetDeviceIndex(String inUserID, Guid inSurveyID, RefObject<Integer> outIndex){
	    	boolean retVal = false;
	    	// Cleared first so a stale value is never left behind; it stays null when no row
	    	// matches.
	    	outIndex.argvalue = null;
			try {				
				// The survey id is formatted into the SQL text, while the user id is bound as a
				// parameter.
				String query = ctx.getString(R.string.SQL_DeviceIndex_GetDeviceIndex, DE_DeviceIndex.DATABASE_TABLE, inSurveyID);
				Cursor mCursor = db.rawQuery(query, new String[] { Utils.toLowerInvariant(inUserID) });
							 
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						outIndex.argvalue = mCursor.getInt(0);
					}
					mCursor.close();					
					// True means the query ran, not that a row was found; for example, a user with
					// no row gives true with outIndex null.
					retVal = true;
				}
			} 
			catch (Exception ex) {
				retVal = false;
				Logger.LogError(R.string.ERROR_DEDI003E, inSurveyID.toString(), inUserID, Utils.GetException(ex));
			}
			return retVal;
		}
		
	    public boolean InsDeviceIndex(String inUserID, Guid inSurveyID, int inValue){
	    	boolean retVal = false;
	    	try
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put("SurveyID", inSurveyID.toString());
				initialValues.put("UserID", Utils.toLowerInvariant(inUserID));
				initialValues.put("CurrValue", inValue);

	            // insert returns -1 on failure, for example when the SQL schema rejects a
	            // duplicate.
	            if (db.insert(DE_DeviceIndex.DATABASE_TABLE, null , initialValues) == -1){
					retVal = false;
				}
				else{
					retVal = true;
				}
			}
			catch(Exception ex){
				Logger.LogError(R.string.ERROR_DEDI004E, inSurveyID.toString(), inUserID, inValue, Utils.GetException(ex));
				retVal = false;
			}
			
			
			
			return retVal;
		}
		
	    public boolean UpdDeviceIndex(String inUserID, Guid inSurveyID, int inValue){
	    	boolean retVal = false;
	    	try
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put("SurveyID", inSurveyID.toString());
				initialValues.put("UserID", Utils.toLowerInvariant(inUserID));
				initialValues.put("CurrValue", inValue);
				
				// The user id is lowercased and passed through SimpleSecureString before being
				// formatted into the clause, and both sides are lowercased again in SQL.
				String whereClause  = String.format("SurveyID = '%1$s' and lower(userid) = lower('%2$s')", inSurveyID.toString(), Utils.SimpleSecureString(Utils.toLowerInvariant(inUserID)));
	            // Also rewrites SurveyID and UserID with the same values; returns false when no
	            // row matched, which is the case InsDeviceIndex covers.
	            if (db.update(DE_DeviceIndex.DATABASE_TABLE, initialValues, whereClause, null) > 0){
					retVal = true;
				}
				else{
					retVal = false;
				}
			}
			catch(Exception ex){
				Logger.LogError(R.string.ERROR_DEDI005E, inSurveyID.toString(), inUserID, inValue, Utils.GetException(ex));
				return false;
			}
			
			return retVal;
		}
}

/*
 * Stores and reads assignment rows in one SQLite table through the shared DBWrapper. Most
 * statements come from string resources formatted with the table name. The batch Insert runs the
 * private single-row Insert for each item inside one transaction. The two readers turn each cursor
 * row into an Assigning through its cursor constructor. Failures are logged and returned as false
 * or an empty Assignings instead of being thrown, so callers must check results.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.Assignings;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eSpeicalSubjStoreID;

/**
 * Standard "Data Engine" class.
 * Handles all DB operations of a specific table including CR/UD and helper functions
 */
class DE_Assignings {

	/**
	 * Passed as the format argument into every resource SQL template, and used directly by insert,
	 * delete and update.
	 */
	public static final String DATABASE_TABLE = "Assignings";
	    private final Context      ctx;
	    private DBWrapper    db;

	    public DE_Assignings(Context inCtx, DBWrapper inDB) {
	        this.ctx = inCtx;
	         db = inDB;
	    }
	    
	    public void CreateTable(){
	    	try {
				// The table name is substituted into the create template; any failure is logged
				// and not rethrown.
				db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_Assigings, DE_Assignings.DATABASE_TABLE));
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEBS001E, Utils.GetException(ex));
			}
	    }

	    public void DropTable(){
	    	try {
				db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DE_Assignings.DATABASE_TABLE));
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEBS002E, Utils.GetException(ex));
			}
	    }
	    
	    
	  //---deletes all existing assignings---
	    public boolean DeleteAllAssignings()
	    {
	    	boolean retVal = false;
	    	try{
	    		// A null where clause and null args remove every row; this still returns true when
	    		// the table was already empty.
	    		db.delete(DATABASE_TABLE, null, null);
	    		retVal = true;
	    	}
	    	catch(Exception ex){
	    		Logger.LogError(R.string.ERROR_DEAS001E, Utils.GetException(ex));
	    	}
	    	return retVal;
	    }

	    /**
	     * Private, so it is only reached through the batch Insert below, inside that method's
	     * transaction.
	     */
	    private boolean Insert(jaltadex.zenrimex.logic.Assigning inHeader) {
			boolean retVal = false;
	    	try{               
	            // Passes false here and true in Update; Assigning decides which columns each flag
	            // produces.
	            ContentValues initialValues = inHeader.GetContentValues(false);	            
	            // SQLite insert returns -1 on failure and the new row id otherwise.
	            if (db.insert(DATABASE_TABLE, null , initialValues) != -1){
	        	    retVal = true;
				}
	    	}
	    	catch(Exception ex){
	    		Logger.LogError(R.string.ERROR_DEAS002E, Utils.GetException(ex));
	    	}    	
			return retVal;
		}
	    
	    public boolean Insert(jaltadex.zenrimex.logic.Assignings inHeaders) {
			boolean retVal = true;
			boolean doCommit = true;
	    	try{
	    		db.beginTransaction();	            

	    		for (Assigning item : inHeaders) {
	    			if (!Insert(item)) {
	    				// Clearing doCommit makes finally end the transaction without marking it
	    				// successful, so rows inserted earlier in the loop roll back; for example,
	    				// if the third of five items fails, the first two are discarded as well.
	    				retVal = doCommit = false;
	    				break;
	    			}
				} 
	    	}
	    	catch(Exception ex){
	    		// An exception leaves doCommit true, so finally still marks the transaction
	    		// successful even though false is returned.
	    		retVal = false;
	    		Logger.LogError(R.string.ERROR_DEAS003E, Utils.GetException(ex));
	    	}
	    	finally{    		
	    		if (doCommit) {
	    			db.setTransactionSuccessful();
	    		}
	    		// endTransaction commits only if setTransactionSuccessful ran first; otherwise it
	    		// rolls back.
	    		db.endTransaction();
	    	}
			return retVal;
		}	    

		public Assignings GetCAWIAssignings(Guid inSurveyID){
			Assignings retVal = new Assignings();
			try {
				String query = ctx.getString(R.string.SQL_Assignings_GetCAWIAssignings, DE_Assignings.DATABASE_TABLE);
				// Binds the survey id and the special subject store value as the query's two
				// positional parameters; what they filter is set by the resource SQL.
				Cursor mCursor = db.rawQuery(query, new String[] { inSurveyID.toString(), eSpeicalSubjStoreID.STGAnonymousUniqueCAPILink.toString()});
							 
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						do {
							Assigning assign = new Assigning(mCursor);
							retVal.add(assign);									
						} while (mCursor.moveToNext());
					}
					mCursor.close();
					mCursor = null;
				}
			} catch (Exception ex) {
				// Rows collected before the error are dropped, so callers get an empty list rather
				// than a partial one.
				retVal = new Assignings();
				Logger.LogError(R.string.ERROR_DEAS005E, Utils.GetException(ex));
			}
			return retVal;
		}	    

		public Assignings GetAssignings(String inGroupID){
			Assignings retVal = new Assignings();
			try {
				String query = ctx.getString(R.string.SQL_Assignings_GetAssignings, DE_Assignings.DATABASE_TABLE);
				// The group id is lowercased before binding, so it matches only in its lowercase
				// form unless the SQL normalizes the column.
				Cursor mCursor = db.rawQuery(query, new String[] { Utils.toLowerInvariant(inGroupID), eSpeicalSubjStoreID.STGAnonymousUniqueCAPILink.toString()});
							 
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						do {
							Assigning assign = new Assigning(mCursor);
							retVal.add(assign);									
						} while (mCursor.moveToNext());
					}
					mCursor.close();
					mCursor = null;
				}
			} catch (Exception ex) {
				retVal = new Assignings();
				Logger.LogError(R.string.ERROR_DEAS006E, Utils.GetException(ex));
			}
			return retVal;
		}

		public boolean Update(jaltadex.zenrimex.logic.Assigning inHeader){
			boolean retVal = false;
	    	try{              
	            ContentValues initialValues = inHeader.GetContentValues(true);	            
	            
	            // Identifies the row by six key columns; the args array below must follow the same
	            // placeholder order.
	            String whereClause = "InstanceID = ? and GroupID = ? and SubjStoreID = ? and SubSubjStoreID = ? and UserUnique = ? and Mode = ?";
	            // The instance id is narrowed by the int cast before it is formatted.
	            String[] whereArgs = new String[] { Integer.toString((int) inHeader.getInstanceID()), String.valueOf(inHeader.getUserID()), String.valueOf(inHeader.getSubjStoreID()), String.valueOf(inHeader.getSubSubjStoreID()), String.valueOf(inHeader.getUserUnique()), Integer.toString(inHeader.getMode()) };
	            // update returns the number of rows changed; if no row matches the key, the count
	            // is 0 and the method returns false.
	            if (db.update(DATABASE_TABLE, initialValues, whereClause, whereArgs) > 0 ) {
	        	    retVal = true;
				}
	    	}
	    	catch(Exception ex){	    		
	    	}    	
			return retVal;
		}
}

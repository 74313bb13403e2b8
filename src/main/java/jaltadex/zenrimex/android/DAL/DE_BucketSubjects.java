/*
 * Keeps the rows linking subjects to buckets, answers count queries over them, and deletes links
 * by subject. Count queries are resource templates formatted with the table name, the survey id
 * and an optional inner join on Subjects. That join keeps only subjects whose Completed column is
 * 'true'. The user id is lowercased and bound as the only parameter. On error, each method logs
 * and returns -1, the entries read so far, null, or false.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.BucketSubject;
import jaltadex.zenrimex.logic.BucketSubjects;
import jaltadex.zenrimex.logic.Utils;

import java.util.Hashtable;

/**
 * Standard "Data Engine" class.
 * Handles all DB operations of a specific table including CR/UD and helper functions
 */
class DE_BucketSubjects {

	public static final String DATABASE_TABLE = "BucketSubjects";
	    private final Context      ctx;
	    private DBWrapper    db;

	    public DE_BucketSubjects(Context inCtx, DBWrapper inDB) {
	        this.ctx = inCtx;
	         db = inDB;
	    }
	    
	    public void CreateTable(){
	    	try {
				db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_BucketSubjects, DE_BucketSubjects.DATABASE_TABLE));
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEBS001E, Utils.GetException(ex));
			}
	    }
	    public void DropTable(){
	    	try {
				db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DE_BucketSubjects.DATABASE_TABLE));
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEBS002E, Utils.GetException(ex));
			}
	    }
	    public boolean Insert(BucketSubject inBucketSubject) {
			boolean retVal = false;
	    	try{               
	            ContentValues initialValues = inBucketSubject.GetContentValues(false);	            
	            if (db.insert(DE_BucketSubjects.DATABASE_TABLE, null , initialValues) != -1){
	        	    retVal = true;
				}
	    	}
	    	catch(Exception ex){
	    		Logger.LogError(R.string.ERROR_DEBS003E, Utils.GetException(ex));
	    	}    	
			return retVal;
		}
	    
		/**
		 * Returns -1 both when the query yields no row and when it fails, so -1 does not by itself
		 * show an error.
		 */
		public int GetBucketCount(int inBucketID, Guid inSurveyID, String inUserID, int inIgnoreMeSubjectID, boolean inExcludeIncompleteSubjects){
			try {
				int retVal = -1;
				// The ignore-me subject id fills two format slots of the template.
				String query = ctx.getString(R.string.SQL_BucketSubjects_GetBucketCount, "BucketSubjects", 
						inSurveyID.toString(), inBucketID, inIgnoreMeSubjectID, inIgnoreMeSubjectID, 
						(inExcludeIncompleteSubjects ? String.format( " Inner Join %1$s S on (BS.SubjectID = S.SubjectID and S.Completed = 'true') ", "Subjects") : ""));
				
				Cursor mCursor = db.rawQuery(query, new String[] { Utils.toLowerInvariant(inUserID) });
				
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						// The count is read from the first column of the first row.
						retVal = mCursor.getInt(0);
					}
					mCursor.close();
					mCursor = null;
				}
				
				return retVal;
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEBS004E, inBucketID, inSurveyID.toString(), inUserID, inIgnoreMeSubjectID, Utils.GetException(ex));
				return -1;
			}
		}
		
		public Hashtable<Integer,Integer> GetBucketCounts(Guid inSurveyID, String inUserID, boolean inExcludeIncompleteSubjects){
			Hashtable<Integer, Integer> retVal = new Hashtable<Integer,Integer>();
			// Declared outside the try so finally can close the cursor even if reading a row
			// throws.
			Cursor mCursor = null;
			try {				
				String query = ctx.getString(R.string.SQL_BucketSubjects_GetBucketCounts, "BucketSubjects", inSurveyID.toString(), 
						(inExcludeIncompleteSubjects ? String.format( " Inner Join %1$s S on (BS.SubjectID = S.SubjectID and S.Completed = 'true') ", "Subjects") : ""));
				
				mCursor = db.rawQuery(query, new String[] { Utils.toLowerInvariant(inUserID) });
																 
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						do {
							int bucketId = mCursor.getInt(0);
							int count = mCursor.getInt(1);
							// Column 0 is the bucket id and column 1 its count; a repeated bucket
							// id overwrites the earlier entry.
							retVal.put(bucketId, count);
						} while (mCursor.moveToNext());
					}					
				}
			} catch (Exception ex) {
				// The map is not reset here, so entries read before the failure are still
				// returned.
				Logger.LogError(R.string.ERROR_DEBS004E, inSurveyID.toString(), inUserID, Utils.GetException(ex));
			}
			finally{
				if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }
			}
			return retVal;
		}		
		
		public BucketSubjects GetBucketsDataTableForSubjects(int[] inSubjectIDs){
			BucketSubjects retVal = null;
			try {
				retVal = new BucketSubjects();
				// The subject ids are written into the SQL text through GetIntArrAsString, so no
				// bind args are passed.
				String query = ctx.getString(R.string.SQL_BucketSubjects_GetBucketsDataTableForSubjects, "BucketSubjects", Utils.GetIntArrAsString(inSubjectIDs));
				Cursor mCursor = db.rawQuery(query, null);					 
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						do {
							BucketSubject bucketSubject = new BucketSubject(mCursor);
							retVal.Add(bucketSubject);
						} while (mCursor.moveToNext());
					}
					mCursor.close();
					mCursor = null;
				}
			} catch (Exception ex) {
				// Null on failure lets callers tell an error apart from an empty result.
				retVal = null;
				Logger.LogError(R.string.ERROR_DEBS005E, Utils.GetException(ex));
			}
			return retVal;
		}
		
		public boolean Delete(int[] inCurrentSubjectIDs, RefObject<Integer> outNumDeleted) {
			boolean retVal = false;
			try {
				String where = String.format("SubjectID in (%s)", Utils.GetIntArrAsString(inCurrentSubjectIDs));
				// Receives the number of rows removed; the method returns true even when that
				// number is zero.
				outNumDeleted.argvalue = db.delete(DATABASE_TABLE, where, null);
				retVal = true;
			} catch (Exception ex) {
				retVal = false;
				Logger.LogError(R.string.ERROR_DEBS006E,  Utils.GetException(ex));
			}
			return retVal;
		}

}

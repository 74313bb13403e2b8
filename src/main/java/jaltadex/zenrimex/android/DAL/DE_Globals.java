/*
 * Works as a key-value store of named string values scoped by survey and user. Each method except
 * CreateTable maps a null survey to Guid.Empty and a null user to "". Each method that takes a key
 * trims it first, so " k " and "k" name the same entry. Apart from CreateTable, exceptions reach
 * the caller and are not logged.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;

/**
 * Globals data engine
 */
public class DE_Globals {
	static String TableName = "Globals";
	Context mCtx;
    DBWrapper mDb;

    public DE_Globals(Context inCtx, DBWrapper inDB) {
        mCtx = inCtx;
        mDb = inDB;
    }

    public void CreateTable(){
    	try {
			mDb.execSQL(mCtx.getString(R.string.SQL_CREATE_TABLE_Globals, TableName));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEPV001E, Utils.GetException(ex));
		}
    }

    /**
	 * Adds or updates the global variable value
	 */
	public void SetGlobal(Guid inSurveyID, String inUserID, String inKey, String inValue){

		// A null survey or user is mapped to fixed values so that a later call made with nulls
		// finds the same row.
		if (inSurveyID == null) {
			inSurveyID = Guid.Empty;
		}
		if (inUserID == null) {
			inUserID = "";
		}
		// Trimming here and in each reader keeps keys consistent; a null key throws.
		inKey = inKey.trim();
		
		try {
			// The existence check and the following update or insert commit together as one
			// transaction.
			mDb.beginTransaction();
			Cursor cs = mDb.query(TableName, new String []{"count(*)"}, "SurveyID=? and UserID=? and Name=?", new String [] {inSurveyID.toString(), inUserID, inKey}, null, null, null);
			// A count(*) query always yields exactly one row, so the result of moveToNext is not
			// checked.
			cs.moveToNext();
			// An existing entry has only its Value replaced; otherwise a full row is inserted. For
			// example, setting "k" to "1" and then " k " to "2" leaves one row holding "2".
			if ( cs.getInt(0) > 0) {
				ContentValues vals = new ContentValues();
				vals.put("Value", inValue);
				mDb.update(TableName, vals, "SurveyID=? and UserID=? and Name=?", new String [] {inSurveyID.toString(), inUserID, inKey});
			}
			else {
				ContentValues vals = new ContentValues();
				vals.put("SurveyID", inSurveyID.toString());
				vals.put("UserID", inUserID);
				vals.put("Name", inKey);
				vals.put("Value", inValue);
				mDb.insert(TableName, null, vals);
			}
			cs.close();
			// If any earlier step throws, this line is skipped, endTransaction rolls back, and the
			// exception propagates.
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Removes a global variable from the globals table
	 * @param inKey - variable name
	 */
	public void RemoveGlobal(Guid inSurveyID, String inUserID, String inKey){
		if (inSurveyID == null) {
			inSurveyID = Guid.Empty;
		}
		if (inUserID == null) {
			inUserID = "";
		}
		inKey = inKey.trim();
		// Deleting a key that is not defined changes nothing and raises no error.
		mDb.delete(TableName, "SurveyID=? and UserID=? and Name=?", new String [] {inSurveyID.toString(), inUserID, inKey});
	}

	/**
	 * Returns the value of a global variable
	 */
	public String GetGlobal(Guid inSurveyID, String inUserID, String inKey){
		if (inSurveyID == null) {
			inSurveyID = Guid.Empty;
		}
		if (inUserID == null) {
			inUserID = "";
		}
		inKey = inKey.trim();
		Cursor cs = mDb.query(TableName, new String []{"Value"}, "SurveyID=? and UserID=? and Name=?", new String [] {inSurveyID.toString(), inUserID, inKey}, null, null, null);
		// Stays null both when the key is not defined and when its stored value is null.
		String ret = null;
		// Only the first matching row is read.
		if (cs.moveToNext()) {
			ret = cs.getString(0);
		}
		cs.close();
		return ret;
	}
	
	/**
	 * Checks if a global variable is defined in the table
	 */
	public boolean IsGlobalDefined(Guid inSurveyID, String inUserID, String inKey){
		if (inSurveyID == null) {
			inSurveyID = Guid.Empty;
		}
		if (inUserID == null) {
			inUserID = "";
		}
		inKey = inKey.trim();
		Cursor cs = mDb.query(TableName, new String []{"count(*)"}, "SurveyID=? and UserID=? and Name=?", new String [] {inSurveyID.toString(), inUserID, inKey}, null, null, null);
		cs.moveToNext();
		boolean ret = cs.getInt(0) > 0;
		cs.close();		
		return ret;
	}

	/**
	 * Returns the number of defined global variables
	 */
	public int GetGlobalsCount(Guid inSurveyID, String inUserID){
		if (inSurveyID == null) {
			inSurveyID = Guid.Empty;
		}
		if (inUserID == null) {
			inUserID = "";
		}
		// Has no Name filter, so it counts every key stored for this survey and user pair.
		Cursor cs = mDb.query(TableName, new String []{"count(*)"}, "SurveyID=? and UserID=?", new String [] {inSurveyID.toString(), inUserID}, null, null, null);
		cs.moveToNext();
		int ret = cs.getInt(0);
		cs.close();		
		return ret;		
	}

	/**
	 * Returns the names of the defined global variables
	 */
	public ArrayList<String> GetGlobalKeys(Guid inSurveyID, String inUserID){
		if (inSurveyID == null) {
			inSurveyID = Guid.Empty;
		}
		if (inUserID == null) {
			inUserID = "";
		}
		// The query has no ORDER BY, so names come back in whatever order SQLite returns them.
		Cursor cs = mDb.query(TableName, new String []{"Name"}, "SurveyID=? and UserID=?", new String [] {inSurveyID.toString(), inUserID}, null, null, null);
		ArrayList<String> ret = new ArrayList<String>();
		while (cs.moveToNext()) {
			ret.add(cs.getString(0));
		}
		cs.close();
		return ret;
	}
}

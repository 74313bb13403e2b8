/*
 * Keeps the location properties in step between incoming data packages and the local database, and
 * answers questions about them. Update puts the set from a package in place of the stored one and
 * marks the cache stale, so the next getLocationProps call reloads from the database.
 * FillFromLocation and IsTaskInLocationProp query a database file opened by path, whose locations
 * table has one _LP_<id> column per property.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.LocationProp;
import jaltadex.zenrimex.logic.LocationProps;
import jaltadex.zenrimex.logic.Task;

import java.util.ArrayList;

public class LocationPropsManager {
	/**
	 * Set only by CreateInstance, so GetInstance returns null until CreateInstance runs, and each
	 * later call replaces the instance.
	 */
	private static LocationPropsManager sInstance;
	protected LocationProps mLocationProps = null;
	private Context mContext;
	private boolean mUpdated = false;
	
	public LocationPropsManager(Context inContext) {
		mContext = inContext;		
	}

	public static LocationPropsManager CreateInstance(Context inContext) {
		sInstance = new LocationPropsManager(inContext);
		return sInstance;
	}
	public static LocationPropsManager GetInstance() {
		return sInstance;
	}
		
	public void Update(STGObjectsHashmap inPackageDS) {
		
		if (inPackageDS != null && inPackageDS.containsKey(LocationProps.sTableName)) {
			LocationProps TmpLocationProps = (LocationProps) inPackageDS.get(LocationProps.sTableName);		
			if (TmpLocationProps != null) {
				try {				
					inPackageDS.remove(TmpLocationProps);
					// The new set is inserted, and the cache marked stale, only after the delete
					// reports success.
					if (Database.GetInstance().DeleteAllLocationProps()) {
						mUpdated = true;
						Database.GetInstance().InsertLocationProps(TmpLocationProps);						
					}
				} catch (Exception ex) {					
				}
			}
		}
	}

	public LocationProps getLocationProps() {
		// Loads on the first call and again after an Update; otherwise it returns the same cached
		// object.
		if (mLocationProps == null || mUpdated) {
			mLocationProps = Database.GetInstance().GetLocationProps();
			mUpdated = false;
		}
		return mLocationProps;
	}	
	
	public ArrayList<String> FillFromLocation(LocationProp inProp,String inDBpath){
		ArrayList<String> res = new ArrayList<String>();
		
		try{
			SQLiteDatabase db = Database.MyOpenDB(inDBpath);
			// Grouping by the property column gives each distinct value once: rows holding A, B, A
			// yield A and B.
			String sql = String.format("select _LP_%s from [%s] group by _LP_%s",inProp.getID(), "locations", inProp.getID());
			
			Cursor cursor = db.rawQuery(sql, null);
			try {
			if ((cursor != null) && (cursor.moveToFirst()) ){
				do{
					// Float columns are flagged so the helper can format them as numbers, and null
					// values are skipped.
					String val = AndroidSurvey.GetColumnDataAsString(cursor, 0, (cursor.getType(0) == Cursor.FIELD_TYPE_FLOAT) );
					if(val != null)
						res.add(val);
					
				}while(cursor.moveToNext());
			}			
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		catch(Exception ex){			
		}		
		// If opening or querying fails, the values gathered so far are returned, which may be
		// none.
		return res;
	}
	
	public boolean IsTaskInLocationProp(Task inTask, LocationProp inProp, String inVal, String inDBpath){
		boolean retVal = false;
		try {
			SQLiteDatabase db = Database.MyOpenDB(inDBpath);
			// the compared value is bound as a parameter
			String sql = String.format("select * from [%s] where __STG_ID = %s and _LP_%s = ?","locations",inTask.getLocationID(),inProp.getID());
			// Any row matching both the task's location id and the value makes the result true. A
			// thrown exception is logged and gives false.
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inVal)});
			try {
			if ((cursor != null) && (cursor.moveToFirst()) ){
				retVal = true;
			}else{
				retVal = false;			
			}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception ex) {
			Logger.AddDebugTrace(ex.getMessage());
		}		
		return retVal;	
	}
}

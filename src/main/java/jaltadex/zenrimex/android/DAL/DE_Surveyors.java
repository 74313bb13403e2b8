package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Surveyors;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.SubjectLogManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class embodying data layer to handle the Surveyors table
 * 
 */
class DE_Surveyors {

	/**
	 * Table access goes through this wrapper instance; every method here issues its statements on
	 * it.
	 */
	private final Context ctx;
	private DBWrapper db;

	// the surveyors table: behaves as follows:
	// a surveyor with a given username will first look for an existing surveyor with the same org id and userid, if found - will use that surveyor
	// if none found - will create a new instance of surveyor for that device 
	public static final String DATABASE_TABLE = "Surveyors";

	public DE_Surveyors(Context inCtx, DBWrapper inDB) {
		ctx = inCtx;
		db = inDB;
	}

	public void CreateTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_Surveyors, DE_Surveyors.DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESY001E, Utils.GetException(ex));
		}
	}
	
	public void DropTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DE_Surveyors.DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESY002E, Utils.GetException(ex));
		}
	}
	
	/// <summary>
	/// Add Surveyor to DB
	/// </summary>
	/// <param name="ioSurveyor">Surveyor ID will be created and set by the method</param>
	boolean Insert(Surveyor ioSurveyor) {
		boolean retVal = false;
		
		try {
			boolean found = false;
			// Draws new IDs until the query does not return 1. A null cursor or an empty result
			// also ends the loop and keeps the current ID.
			do {
				ioSurveyor.setID(new Guid());
                String sql = ctx.getString(R.string.SQL_Surveyors_CheckID, DATABASE_TABLE, ioSurveyor.getID().toString());
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst())
                    {
                    	if (cursor.getInt(0) == 1) {
                    		found = true;
                    	} else {
                    		found = false;
                    	}
                    }
                    cursor.close();
                }

			} while (found);

		    ContentValues initialValues = new ContentValues(4);
		    initialValues.put("SurveyorID", ioSurveyor.getID().toString());
		    initialValues.put("SurveyorName", ioSurveyor.mName);
		    initialValues.put("OrgID", ioSurveyor.mOrganizationID);
            // UserID is stored lower-cased. The lookups in GetSurveyorID and FillSurveyorID
            // lower-case their input too, so matching ignores the case of the user ID but not of
            // OrgID.
            initialValues.put("UserID", Utils.toLowerInvariant(ioSurveyor.mUserID));
            retVal = db.insert(DATABASE_TABLE, null, initialValues) != -1;
		} catch (Exception ex) {
			// If the failure came after ID generation, the logged ID is the last one generated.
			Logger.LogError(R.string.ERROR_DESY004E, ioSurveyor.getID().toString(), ioSurveyor.mName, ioSurveyor.mOrganizationID, ioSurveyor.mUserID, Utils.GetException(ex));
		}
		return retVal;
	}

	/// <summary>
	/// Inserts a surveyor to the tablet
	/// </summary>
	/// <param name="inSurveyor">The surveyor to insert</param>
	/// <param name="ioExistingIDs">ref: for every surveyor inserted, contains the found existing ID or the inSurveyor.ID if doesn't exist</param>
	/// <returns>True on success</returns>
	public boolean InsertSurveyors(Surveyors inSurveyors, Hashtable<Guid, Guid> ioExistingIDs) {
		try {
			boolean retVal = true;
		    // One ContentValues is reused for every row. Each insert puts the same four keys, so
		    // values from the previous surveyor are always overwritten.
		    ContentValues initialValues = new ContentValues(4);
            db.beginTransaction();
            for(Surveyor surveyor : inSurveyors) {
                RefObject<Guid> found = new RefObject<Guid>(null); 
                // The lookup runs inside the open transaction, so it also sees rows inserted
                // earlier in this loop. Two input surveyors with the same org and user map to the
                // first one's ID.
                if (GetSurveyorID(surveyor.mOrganizationID, surveyor.mUserID, found) && (!Guid.IsNullOrEmpty(found.argvalue))) {
                    // Maps the incoming ID to the ID already stored on the device; no row is
                    // inserted.
                    ioExistingIDs.put(surveyor.getID(), found.argvalue);
                } else {
                    ioExistingIDs.put(surveyor.getID(), surveyor.getID());
				    initialValues.put("SurveyorID", surveyor.getID().toString());
				    initialValues.put("SurveyorName", surveyor.mName);
				    initialValues.put("OrgID", surveyor.mOrganizationID);
                    initialValues.put("UserID", Utils.toLowerInvariant(surveyor.mUserID));
                    long rowID = db.insert(DATABASE_TABLE, null, initialValues);
                    if (rowID == -1)
                    {
                        retVal = false;
                        // Stops at the first failed insert. Map entries added for earlier
                        // surveyors stay in ioExistingIDs even though the transaction is not
                        // marked successful.
                        break;
                    }
                }
            }
            // The transaction is marked successful only when every needed insert returned a row
            // ID. A -1 or an exception leaves it unmarked for endTransaction in finally.
            if (retVal) {
            	db.setTransactionSuccessful();
            }
            return retVal;
        }
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_DESY004E, Utils.GetException(ex));
            return false;
        }
        finally
		{
            db.endTransaction();
        }
    }

	/**
	 * Search DB for the specific surveyor or any surveyor by the OrganizationID and UserID
	 * 
	 * @param inCurrSurveyorID
	 *            Surveyor ID
	 * @return Array of surveyors
	 */
	public Surveyors GetSurveyor(Guid inCurrSurveyorID) {
		// Returns an empty collection, never null, when nothing matches or the query fails.
		Surveyors retVal = new Surveyors();
		try {
			String sql = ctx.getString(R.string.SQL_Surveyors_GetSurveyors, DE_Surveyors.DATABASE_TABLE, inCurrSurveyorID.toString());
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Surveyor currentSurveyor = new Surveyor(cursor);
						retVal.Add(currentSurveyor);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESY005E, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * Get Other SurveyorsIDs.
	 * 
	 * @param inSurveyorID
	 */
	public Guid[] GetOtherSurveyorIDs(Guid inSurveyorID) {
		ArrayList<Guid> arr = new ArrayList<Guid>();
		try {
			String sql = ctx.getString(R.string.SQL_Surveyors_GetOtherSurveyorsIDsByID, DE_Surveyors.DATABASE_TABLE, inSurveyorID.toString());
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// Every row is read, so the array holds all the other IDs.
				if (cursor.moveToFirst()) {
					do {
						Guid currentSurveyorID = new Guid(cursor.getString(0));
						arr.add(currentSurveyorID);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESY006E, Utils.GetException(ex));
		}
		Guid[] retVal = new Guid[arr.size()];
		arr.toArray(retVal);
		return retVal;
	}

    public Surveyor[] GetOtherSurveyors(Guid inSurveyorID, String inOrgID) {
		ArrayList<Surveyor> arr = new ArrayList<Surveyor>();
		Cursor cursor = null;
		try {
			String sql = ctx.getString(R.string.SQL_Surveyors_GetOtherSurveyorsByID,
					DE_Surveyors.DATABASE_TABLE, inSurveyorID.toString(), inOrgID);
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// The cursor starts before the first row, so moveToNext visits every row. If
				// building a row throws, the rows already added are still returned.
				while (cursor.moveToNext()) {
					Surveyor survey = new Surveyor(cursor);
					arr.add(survey);
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESY006E, Utils.GetException(ex));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Surveyor[] retVal = new Surveyor[arr.size()];
		arr.toArray(retVal);
		return retVal;
	}

	public boolean GetSurveyorID(String inOrgID, String inUserID, RefObject<Guid> outSurveyorID) {
		boolean retVal = false;
		// Set before the query so callers see Guid.Empty on a miss or an error. Returns true only
		// when a row was found.
		outSurveyorID.argvalue = Guid.Empty;
		
		try {
            String sql = ctx.getString(R.string.SQL_Surveyors_GetSurveyorByID, DE_Surveyors.DATABASE_TABLE);
            // Values are passed as bound arguments rather than formatted into the SQL.
            Cursor cursor = db.rawQuery(sql, new String[] { inOrgID, Utils.toLowerInvariant(inUserID) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String guid = cursor.getString(0);
                    outSurveyorID.argvalue = new Guid(guid) ;
                    retVal = true;
            	}
            	cursor.close();
            }
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESY005E, Utils.GetException(ex));
		}
		return retVal;
	}
	
	/**
	 * Set the Surveyor's ID (given by the org and userId)
	 * 
	 * @param ioSurveyor
	 *            The Surveyor to fill
	 * @return True if the ID was filled
	 */
	public boolean FillSurveyorID(Surveyor ioSurveyor) {
		boolean retVal = false;
		try {
            String sql = ctx.getString(R.string.SQL_Surveyors_GetSurveyorByID, DE_Surveyors.DATABASE_TABLE);
            Cursor cursor = db.rawQuery(sql, new String[] { ioSurveyor.mOrganizationID, Utils.toLowerInvariant(ioSurveyor.mUserID) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String guid = cursor.getString(0);
                    // Logs the old and new IDs before the surveyor's ID is overwritten with the
                    // stored one.
                    SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.SurveyorIDChanged,
                            String.format("FillSurveyorID::Old SurveyorID[%1$s], New SurveyorID[%2$s], New UserID[%3$s]",
                            ioSurveyor.getID(), guid, ioSurveyor.getUserID()));
                    ioSurveyor.setID(new Guid(guid));
                    retVal = true;
                } else {
                	// add the surveyor to the DB, which also sets a new surveyor ID
                	retVal = Insert(ioSurveyor);
                    SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.SurveyorIDChanged, 
                    		String.format("FillSurveyorID::New SurveyorID[%1$s], New UserID[%2$s]", ioSurveyor.getID(), ioSurveyor.getUserID()));
                }
            	// A null cursor skips both branches, leaving the surveyor untouched and returning
            	// false.
            	cursor.close();
            }
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESY003E, Utils.GetException(ex));
		}

		return retVal;
	}
}

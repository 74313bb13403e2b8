/*
 * Stores and reads survey header rows in the Surveys table through the shared DBWrapper, with most
 * SQL text taken from string resources that have the table name filled in. Insert, Update and
 * Delete report success as a boolean. Lookups return an empty list, Guid.Empty or null when
 * nothing matches or a read fails. Each database method catches and logs its own exceptions under
 * a separate error code, so callers never see one thrown. Both header reads map seven columns in a
 * fixed order into SurveyHeaderInfo, so the resource queries must keep that column order.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.services.proxy.ItemVerInfo;
import jaltadex.zenrimex.services.proxy.ItemVerInfos;
import jaltadex.zenrimex.services.proxy.eItemType;

import java.util.ArrayList;

/**
 * Class embodying data layer to handle the surveys table
 * 
 */
class DE_Surveys {

	private final Context ctx;
    private DBWrapper db;

	public static final String DATABASE_TABLE = "Surveys";
	
	public DE_Surveys(Context inCtx, DBWrapper inDB) {
		ctx = inCtx;
        db = inDB;
	}

	public void CreateTable() {
		try {
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_Surveys, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES001E, Utils.GetException(ex));
		}
	}
	
	public void DropTable() {
		try {
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES002E, Utils.GetException(ex));
		}
	}
	/**
	 * Delete a survey from the DB
	 * 
	 * @param inItemID
	 *            ID of the Survey to delete
	 * @return True on success
	 */
	public boolean Delete(Guid inItemID) {
		boolean retVal = false;
		try {
			// The method reports true as soon as the delete call returns without throwing, even
			// when no row had this ItemID, so true does not mean a row was removed.
			String whereClause = String.format("ItemID = '%s'",inItemID.toString());
            db.delete(DATABASE_TABLE, whereClause, null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES003E, inItemID.toString(), Utils.GetException(ex));
		}
		return retVal;
	}

	public boolean Insert(SurveyHeaderInfo inInfo) {
		boolean retVal = false;

		try {
			ContentValues initialValues = new ContentValues(4);
			initialValues.put("ItemID", inInfo.GID.toString());
			initialValues.put("Version", inInfo.Version);
			initialValues.put("Name", inInfo.Name);
			initialValues.put("Flags", inInfo.Flags);
            initialValues.put("SurveyFlags2", inInfo.SurveyFlags2);
            initialValues.put("SurveyFlags3", inInfo.SurveyFlags3);
            initialValues.put("LocationStoreID", inInfo.LocationStoreID);
            // Success means insert returned a row ID other than -1, the value it gives when the
            // row could not be written.
            retVal = db.insert(DATABASE_TABLE, null, initialValues) != -1;
		} catch (Exception ex) {
			// The log line carries only the ID, version, name and flags, not the second and third
			// flag sets or the location.
			Logger.LogError(R.string.ERROR_DES004E, inInfo.GID.toString(), inInfo.Version, inInfo.Name, inInfo.Flags, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * Only Version, Name and Flags change, while SurveyFlags2, SurveyFlags3 and LocationStoreID
	 * keep their stored values. The result is true only when at least one row matched, so an
	 * unknown ID gives false rather than an insert.
	 */
	public boolean Update(Guid inItemID, int inVersion, String inName, int inFlags) {
		boolean retVal = false;

		try {
			ContentValues initialValues = new ContentValues(3);
			initialValues.put("Version", inVersion);
			initialValues.put("Name", inName);
			initialValues.put("Flags", inFlags);

			String whereClause = String.format("ItemID = '%s'", inItemID.toString());
			long cntUpdated = db.update(DATABASE_TABLE, initialValues, whereClause, null);
			if (cntUpdated > 0) {
				retVal = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES005E, inItemID.toString(), inVersion, inName, inFlags, Utils.GetException(ex));
		}
		return retVal;
	}

    public boolean HasSurvey(Guid inSurveyID) {
        boolean retVal = false;
        try {
            String sql = ctx.getString(R.string.SQL_Surveys_HasSurvey, DATABASE_TABLE, inSurveyID);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // Any returned row counts as a match, so the answer depends only on whether the
                // query yields a first row.
                retVal = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DES010E, Utils.GetException(ex));
        }
        return retVal;
    }

    /**
     * Search DB to check if the specific survey name exists
     * 
     * @param inName
     *            Survey Name
     * @return Guid ID of found survey, Empty if not found
     */
    public Guid GetSurveyByName(String inName) {
        Guid retVal = Guid.Empty;
        try {
            String sql = ctx.getString(R.string.SQL_Surveys_GetSurveyByName, DATABASE_TABLE);
            // The name is upper-cased before it is bound as the query's only parameter. When
            // several rows match, only the first row's ID is returned.
            Cursor cursor = db.rawQuery(sql, new String[] { Utils.toUpperInvariant(inName) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                	retVal = new Guid(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DES011E, Utils.GetException(ex));
        }
        return retVal;
    }

	/**
	 * Each row becomes an ItemVerInfo typed as a survey, with column 0 as its ID and column 1 as
	 * its version. A null cursor or any failure returns null instead of an empty list, so callers
	 * can tell no surveys (empty) from an unreadable table (null).
	 */
	public ItemVerInfos GetSurveyVerInfos() {
		ItemVerInfos retVal = new ItemVerInfos();

		try {
			String sql = ctx.getString(R.string.SQL_Surveys_GetSurveyVerInfos, DATABASE_TABLE);
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ItemVerInfo info = new ItemVerInfo();
						info.SetType(eItemType.Survey);
						// A malformed ID in column 0 throws here, which ends the whole read and
						// makes the method return null.
						Guid guid1 = new Guid(cursor.getString(0));
						info.SetItemID(guid1);
						int ver = cursor.getInt(1);
						info.SetVersion(ver);
						retVal.add(info);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} else {
				retVal = null;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES006E, Utils.GetException(ex));
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Unlike GetSurveyVerInfos, a failure here still returns the list, holding whatever rows were
	 * added before the exception, and never null.
	 */
	public ArrayList<SurveyHeaderInfo> GetSurveyHeaderInfos() {
		ArrayList<SurveyHeaderInfo> retVal = new ArrayList<SurveyHeaderInfo>();
		try {
			String sql = ctx.getString(R.string.SQL_Surveys_GetSurveyHeaderInfos, DATABASE_TABLE);
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String name = cursor.getString(0);
						String guidStr = cursor.getString(1);
                        String version = cursor.getString(2);
                        int flags = cursor.getInt(3);
                        int flags2 = cursor.getInt(4);
                        int flags3 = cursor.getInt(5);

                        // A malformed ID does not end the read. The Guid falls back to Guid.Empty
                        // while info.ID keeps the raw text, so the bad row is still listed.
                        Guid guid;
                        try {
                        	guid = new Guid(guidStr);
                        } catch (Exception ex) {
                        	guid = Guid.Empty;
                        }
                        SurveyHeaderInfo info = new SurveyHeaderInfo(guid);
                        info.Name = name;
                        info.ID = guidStr;
                        info.Version = version;
                        info.Flags = flags;
                        info.SurveyFlags2 = flags2;
                        info.SurveyFlags3 = flags3;
                        info.LocationStoreID = cursor.getInt(6);
                        retVal.add(info);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES008E, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * Only the first matching row is read. The result stays null when no row matches, the cursor
	 * is null or the read fails, so callers must check for null.
	 */
	public SurveyHeaderInfo GetSurveyHeaderInfo(Guid inSurveyID) {
		SurveyHeaderInfo retVal = null;
		try {
            String sql = ctx.getString(R.string.SQL_Surveys_GetSurveyHeaderInfo, DATABASE_TABLE, inSurveyID);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    String guidStr = cursor.getString(1);
                    String version = cursor.getString(2);
                    int flags = cursor.getInt(3);
                    int flags2 = cursor.getInt(4);
                    int flags3 = cursor.getInt(5);

                    Guid guid;
                    try {
                    	guid = new Guid(guidStr);
                    } catch (Exception ex) {
                    	guid = Guid.Empty;
                    }
                    retVal = new SurveyHeaderInfo(guid);
                    retVal.Name = name;
                    retVal.ID = guidStr;
                    retVal.Version = version;
                    retVal.Flags = flags;
                    retVal.SurveyFlags2 = flags2;
                    retVal.SurveyFlags3 = flags3;
                    retVal.LocationStoreID = cursor.getInt(6);
                }
            	cursor.close();
            }
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DES009E, inSurveyID, Utils.GetException(ex));
		}
		return retVal;
	}

}

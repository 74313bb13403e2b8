/*
 * Reads and writes rows of the InstanceBuckets table through a shared DBWrapper, with SQL text
 * taken from string resources and formatted with the table name. Reads turn each cursor row into
 * an InstanceBucket. The two bulk inserts reuse one InsertHelper: its column indexes are resolved
 * once, and each bucket's values are then filled into it and executed. Each method catches its own
 * exceptions and logs them under an error resource. Where a method returns a value, failure shows
 * up as false, null or an empty collection.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.InstanceBuckets;
import jaltadex.zenrimex.logic.SurveyObjectCollection;
import jaltadex.zenrimex.logic.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class DE_InstanceBuckets {
	
	public static final String DATABASE_TABLE = "InstanceBuckets";

	private DBWrapper db;
	private final Context ctx;

	public DE_InstanceBuckets(Context inCtx, DBWrapper inDB) {
		ctx = inCtx;
		db = inDB;
	}

	// region Table Handling

	public void CreateTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_InstanceBuckets, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEIB001E, Utils.GetException(ex));
		}
	}

	// endregion

	public void DropTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEIB002E, Utils.GetException(ex));
		}
	}

	/**
	 * Returns an empty collection rather than null both when the cursor is null and when an
	 * exception occurs.
	 */
	public InstanceBuckets GetBuckets() {
		InstanceBuckets retVal = new InstanceBuckets();
		try {
			String query = ctx.getString(R.string.SQL_InstanceBuckets_GetBuckets, DATABASE_TABLE);
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					do {
						retVal.add(new InstanceBucket(cursor));
					} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEIB003E, Utils.GetException(ex));
			// Replaces any partly filled collection, so callers never see buckets read before the
			// failure.
			retVal = new InstanceBuckets();
		}
		return retVal;
	}

	public List<InstanceBucket> GetInstanceBuckets(Guid inSurveyID) {
		List<InstanceBucket> retVal = new ArrayList<InstanceBucket>();
		try {
			// The survey ID is written straight into the query text as a string, not bound as a
			// parameter.
			String query = ctx.getString(R.string.SQL_InstanceBuckets_GetInstanceBuckets, DATABASE_TABLE, inSurveyID.toString());
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					do {
						retVal.add(new InstanceBucket(cursor));
					} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEIB004E, inSurveyID.toString(), Utils.GetException(ex));
			// Unlike GetBuckets, failure yields null, so callers can tell an error from a survey
			// that has no buckets.
			retVal = null;
		}
		return retVal;
	}

	// region Insert

	public boolean Insert(InstanceBucket inInstanceBucket) {
		boolean retVal = true;
		try {
			ContentValues initialValues = inInstanceBucket.GetContentValues(false);
			// A row ID of -1 from insert counts as failure.
			retVal = (db.insert(DATABASE_TABLE, null, initialValues) != -1);
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEIB005E, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * Null or empty input returns true with a count of 0. The column map comes from the first
	 * bucket and is reused for every bucket, so all buckets must fill the same columns. No
	 * transaction is opened here, so rows inserted before a failure stay in the table.
	 */
	public boolean Insert(final InstanceBuckets inInstanceBuckets, RefObject<Integer> outInsertedBuckets) {
		boolean retVal = true;
		outInsertedBuckets.argvalue = 0;
		if (inInstanceBuckets != null && inInstanceBuckets.size() > 0) {
			InsertHelper ih = null;
			try {
				ih = new InsertHelper(db.DB(), DATABASE_TABLE);
				InstanceBucket sampleBucket = inInstanceBuckets.get(0);
				Hashtable<String, Integer> helperColumns = sampleBucket.GetInsertHelperColumns(false, ih);
				for (InstanceBucket instanceBucket : inInstanceBuckets) {
					// The count goes up before the insert runs, so it includes the failing bucket.
					// For example, with three buckets where the second fails, the count is 2 and
					// the method returns false.
					outInsertedBuckets.argvalue++;
					ih.prepareForInsert();
					instanceBucket.SetInsertHelperValues(false, ih, helperColumns);
					if (ih.execute() == -1) {
						retVal = false;
						break;
					}
				}
			} catch (Exception ex) {
				retVal = false;
				Logger.LogError(R.string.ERROR_DEIB005E, Utils.GetException(ex));
			} finally {
				// The helper is closed on every path, including after an exception.
				if (ih != null) {
					ih.close();
				}
			}
		}
		return retVal;
	};

	/**
	 * Parses buckets from either an XML string or an XML file. The handler inserts each bucket as
	 * soon as it is parsed, so no full list is built.
	 */
	public boolean Insert(String inBucketDataOrPath, boolean inIsFilePath, final RefObject<Integer> outInsertedBuckets) {
		boolean retVal = true;
		outInsertedBuckets.argvalue = 0;
		InsertHelper ih = null;
		try {
			ih = new InsertHelper(db.DB(), DATABASE_TABLE);
			final InsertHelper finalIh = ih;
			// No sample bucket exists yet, so a fresh InstanceBucket supplies the column map.
			final Hashtable<String, Integer> helperColumns = new InstanceBucket().GetInsertHelperColumns(false, ih);
			SurveyObjectCollection.ObjectHandler<InstanceBucket> addInstanceBucket = new SurveyObjectCollection.ObjectHandler<InstanceBucket>() {
				@SuppressWarnings("unused")
				@Override
				public boolean ObjectReady(InstanceBucket inObject) {
					outInsertedBuckets.argvalue++;
					finalIh.prepareForInsert();
					inObject.SetInsertHelperValues(false, finalIh, helperColumns);
					// The handler reports whether this single insert succeeded.
					return (finalIh.execute() != -1);
				}
			};
			InstanceBuckets ib = new InstanceBuckets();
			if (!inIsFilePath) {
				XmlReader reader = new XmlReader(inBucketDataOrPath);
				retVal = ib.LoadFromNestedXmlReaderNoList(reader, addInstanceBucket);
			} else {
				File f = new File(inBucketDataOrPath);
				retVal = ib.IterXmlNoList(f, true, addInstanceBucket);
				// The file is deleted once iteration returns, whatever its result. An exception
				// thrown during iteration skips the delete.
				f.delete();
			}
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEIB005E, Utils.GetException(ex));
		} finally {
			if (ih != null) {
				ih.close();
			}
		}
		return retVal;
	}

	// endregion

	public boolean Delete(Guid inSurveyID) {
		boolean retVal;
		try {
			String whereClause = String.format("SurveyID = '%s'", inSurveyID.toString());
			// The number of deleted rows is ignored, so the method returns true even when no row
			// matches.
			db.delete(DATABASE_TABLE, whereClause, null);
			retVal = true;
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEIB006E, inSurveyID.toString(), Utils.GetException(ex));
		}
		return retVal;
	}

	public boolean Delete() {
		boolean retVal;
		try {
			db.delete(DATABASE_TABLE, null, null);
			retVal = true;
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEIB007E, Utils.GetException(ex));
		}
		return retVal;
	}

	/**
	 * Adds to or subtracts from a count through a resource query that is given a second table
	 * name, the subject IDs joined as text, and the operator chosen from inIncrease.
	 */
	public boolean UpdateCountCurr(int[] inCurrentSubjectIDs, boolean inIncrease) {
		try {
			String query = ctx.getString(R.string.SQL_InstanceBuckets_UpdateCountCurr, DATABASE_TABLE, "BucketSubjects",
					Utils.GetIntArrAsString(inCurrentSubjectIDs), (inIncrease)? "+" : "-");
			db.execSQL(query);
			return true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEBS007E, Utils.GetException(ex));
			return false;
		}
	}

}

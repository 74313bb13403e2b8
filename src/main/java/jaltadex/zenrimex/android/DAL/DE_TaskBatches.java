/*
 * Stores task batches in the TaskBatches table and reports each stored batch's version and whether
 * the current user has tasks in it. Each SQL text is a string resource formatted with table names
 * and run through the shared DBWrapper. Every method catches its own exceptions, logs them under
 * its own error code and reports failure through its return value (false or null) instead of
 * throwing.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.TaskBatch;
import jaltadex.zenrimex.logic.TaskBatches;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.LoginManager;

import java.util.ArrayList;
import java.util.List;

class DE_TaskBatches {
	private static final String TAG = "DE_TaskBatches";

	private DBWrapper db;
	private final Context ctx;
	public static final String DATABASE_TABLE = "TaskBatches";

	public DE_TaskBatches(Context inCtx, DBWrapper inDB) {
		this.ctx = inCtx;
		this.db = inDB;
	}

	public void CreateTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_TaskBatches,
					DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DETB001E,
					Utils.GetException(ex));	
		}
	}

	public void DropTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DETB002E,
					Utils.GetException(ex));	
		}
	}

	/**
	 * Inserts every batch in one transaction. The first failed Insert stops the loop and leaves
	 * shouldCommit false, so setTransactionSuccessful is skipped and false is returned. A null
	 * argument inserts nothing, commits the empty transaction and returns true.
	 */
	public boolean AddTaskBatches(TaskBatches inTaskBatches) {
		boolean retVal = false;
		boolean shouldCommit = true;
		try {
			db.beginTransaction();
			if (inTaskBatches != null) {
				for (TaskBatch task : inTaskBatches) {
					shouldCommit &= Insert(task);
					if (!shouldCommit) {
						retVal = shouldCommit;
						shouldCommit = false;
						break;
					}
				}
			}
			retVal = shouldCommit;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DETB003E,
					Utils.GetException(ex));	
		} finally {
			if (shouldCommit) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		return retVal;
	}

	/**
	 * Returns false when insert returns -1 or throws. The exception is logged and never rethrown,
	 * so AddTaskBatches sees only the boolean.
	 */
	private boolean Insert(TaskBatch inTask) {
		boolean retVal = false;
		try {
			ContentValues initialValues = inTask.GetContentValues(false);
			retVal = db.insert(DATABASE_TABLE, null, initialValues) != -1;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DETB004E,
					Utils.GetException(ex));	
		}
		return retVal;
	}

	/**
	 * Returns true whenever the delete runs without throwing, even if no row matched. The IDs are
	 * joined into the resource where clause by GetIntArrAsString.
	 */
	public boolean DeleteTaskBatches(int[] inBatchIds) {
		boolean retVal = false;
		try {
			db.delete(DATABASE_TABLE, ctx.getString(
					R.string.SQL_TaskBatches_DeleteTaskBatches, Utils
							.GetIntArrAsString(inBatchIds)), null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DETB005E,
					Utils.GetException(ex));	
		}
		return retVal;
	}

	public List<TaskIDVersionForUser> GetTaskBatchesVersions() {
		// Stays null if an exception is thrown or the second cursor is null. An empty table gives
		// an empty list.
		List<TaskIDVersionForUser> retVal = null;
		try {
			List<Integer> BatchesForUser;
			Cursor cursor;
			BatchesForUser = new ArrayList<Integer>();
			// The first query binds the logged-in user's ID twice and collects the IDs it returns
			// from the Tasks and UserTasks tables.
			String newSql = ctx.getString(
					R.string.SQL_TaskBatches_GetTaskBatchesVersions, DE_Tasks.DATABASE_TABLE,
					DE_UserTasks.DATABASE_TABLE);
			cursor = db.rawQuery(newSql, new String[] { LoginManager.getUserID(),
					LoginManager.getUserID() });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						BatchesForUser.add(cursor.getInt(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
	
			// The second query lists the ID and version of every row in this table, and ForUser
			// marks the IDs found by the first query. For example, first-query IDs [3, 7] and rows
			// (3, 2), (5, 1) give {3, 2, true} and {5, 1, false}.
			newSql = ctx.getString(
					R.string.SQL_TaskBatches_GetTaskBatchesVersions_GetBatchID, DATABASE_TABLE);
			cursor = db.rawQuery(newSql, null);
			if (cursor != null) {
				retVal = new ArrayList<TaskIDVersionForUser>();
				if (cursor.moveToFirst()) {
					do {
						TaskIDVersionForUser item = new TaskIDVersionForUser();
						item.ID = cursor.getInt(0);
						item.Version = cursor.getInt(1);
						item.ForUser = BatchesForUser.contains(item.ID);
						retVal.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DETB006E,
					Utils.GetException(ex));	
			retVal = null;
		}
		return retVal;
	}

}

/*
 * Manages the Tasks table: creating and dropping it, bulk-inserting tasks in one transaction,
 * deleting rows by batch IDs, by task ID or against UserTasks, and reading tasks or a count
 * through a TaskFilter's where clause. SQL comes from string resources formatted with table names
 * and runs through the shared DBWrapper. Failures are logged and become false, null or -1 instead
 * of being thrown.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.logic.Utils;

class DE_Tasks {

	private DBWrapper db;
	private final Context ctx;
	public static final String DATABASE_TABLE = "Tasks";

	public DE_Tasks(Context inCtx, DBWrapper inDB) {
		this.ctx = inCtx;
		this.db = inDB;
	}

	public void CreateTable() {
		try {
			db.execSQL(ctx
					.getString(R.string.SQL_CREATE_TABLE_Tasks, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DET001E,
					Utils.GetException(ex));	
		}
	}

	public void DropTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DET002E,
					Utils.GetException(ex));	
		}

	}

	/**
	 * The where clause is a resource formatted with the UserTasks table name, so rows are removed
	 * by reference to that table. A true result means only that no exception was thrown.
	 */
	public boolean DeleteTasksWhenAlreadyInUserTasks() {
		boolean retVal = false;
		try {

			String newSql = ctx.getString(
					R.string.SQL_Tasks_DeleteTasksWhenAlreadyInUserTasks,
					DE_UserTasks.DATABASE_TABLE);
			db.delete(DATABASE_TABLE, newSql, null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DET003E,
					Utils.GetException(ex));	

		}
		return retVal;
	}

	/**
	 * Uses the same all-or-nothing pattern as batch insertion. The first failed Insert skips
	 * setTransactionSuccessful and returns false, and null input commits nothing and returns true.
	 */
	public boolean AddTasks(Tasks inTasks) {
		boolean retVal = false;
		boolean shouldCommit = true;
		try {
			db.beginTransaction();
			if (inTasks != null) {
				for (Task task : inTasks) {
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
			Logger.LogError(R.string.ERROR_DET004E,
					Utils.GetException(ex));	
		} finally {
			if (shouldCommit)
				db.setTransactionSuccessful();
			db.endTransaction();
		}
		return retVal;

	}

	private boolean Insert(Task inTask) {
		boolean retVal = false;
		try {
			// Unlike the batch and user-task inserts, this builds the values with
			// GetContentValues(true).
			ContentValues initialValues = inTask.GetContentValues(true);
			retVal = db.insert(DATABASE_TABLE, null, initialValues) != -1;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DET005E,
					Utils.GetException(ex));	
		}
		return retVal;
	}

	/**
	 * Deletes the rows picked by the resource clause formatted with the joined inBatchIds. It
	 * returns true even when nothing matched.
	 */
	public boolean DeleteTasks(int[] inBatchIds) {
		boolean retVal = false;
		try {
			db.delete(DATABASE_TABLE, ctx.getString(R.string.SQL_Tasks_DeleteTasks,
					Utils.GetIntArrAsString(inBatchIds)), null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DET006E,
					Utils.GetException(ex));	

		}
		return retVal;
	}

	/**
	 * The task ID is formatted straight into the where clause and is also passed to the logger, so
	 * a failure names the task.
	 */
	public boolean DeleteTask(int inTaskID) {
		boolean retVal = false;
		try {
			db.delete(DATABASE_TABLE,
					ctx.getString(R.string.SQL_Tasks_DeleteTaskByTaskID, inTaskID),
					null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DET007E,
					inTaskID, Utils.GetException(ex));	
		}
		return retVal;
	}

	public Tasks GetTasks(TaskFilter inTaskFilter) {
		Tasks retVal = null;
		Cursor cursor = null;
		try {
			// An empty where clause returns null without querying, so a filter with no conditions
			// never selects the whole table. A null filter throws inside the try and also yields
			// null. Each row becomes a Task built from the cursor.
			String select = inTaskFilter.CreateWhere(true);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(select)) {
				String newSQL = ctx.getString(R.string.SQL_Tasks_GetTasks,
						DATABASE_TABLE, select);
				cursor = db.rawQuery(newSQL, null);
				if (cursor != null) {
					retVal = new Tasks();
					if (cursor.moveToFirst()) {
						do {
							retVal.add(new Task(cursor));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DET008E,
					Utils.GetException(ex));	
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Returns -1 for a null filter, an empty where clause, an empty result or an error. Otherwise
	 * it returns the first column of the first row. The second format argument is the fixed string
	 * "Surveys".
	 */
	public int GetTasksCount(TaskFilter inFilter) {
		int retVal = -1;
		Cursor cursor = null;
		if (inFilter != null) {
			try {
				String select = inFilter.CreateWhere(true);
				if (!DotNetToJavaStringHelper.isNullOrEmpty(select)) {
					String newSQL = ctx.getString(R.string.SQL_Tasks_GetTaskCount,
							DATABASE_TABLE, "Surveys", select);
					cursor = db.rawQuery(newSQL, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							retVal = cursor.getInt(0);
						}
						cursor.close();
					}
				}
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEUT005E,
						Utils.GetException(ex));	
				retVal = -1;
			}
		}
		return retVal;
	}
}

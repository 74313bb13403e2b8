/*
 * Manages the UserTasks table: reading, counting, deleting and changing status through a
 * TaskFilter, inserting and updating single tasks, and copying filtered rows into Tasks. Each
 * filter-based method builds its where clause with CreateWhere and stops when the clause is empty.
 * It pairs the clause with Database.GetFilterSyncKey(filter), which is either formatted into the
 * resource SQL or appended to the clause. Errors are logged and become null, false or -1.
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
import jaltadex.zenrimex.logic.eTaskStatus;

class DE_UserTasks {
	private DBWrapper db;
	private final Context ctx;
	public static final String DATABASE_TABLE = "UserTasks";

	public DE_UserTasks(Context inCtx, DBWrapper inDB) {
		this.ctx = inCtx;
		this.db = inDB;
	}

	public void CreateTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_UserTasks,
					DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEUT001E,
					Utils.GetException(ex));	
		}
	}

	public void DropTable() {
		try {
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEUT002E,
					Utils.GetException(ex));	

		}

	}

	public Tasks GetUserTasks(TaskFilter inFilter, boolean inUserSpec) {
		Tasks retVal = null;
		Cursor cursor = null;
		try {
			// inUserSpec is passed through to CreateWhere, whereas DE_Tasks always passes true. An
			// empty clause returns null without querying, and a null filter throws inside the try
			// and yields null.
			String filter = inFilter.CreateWhere(inUserSpec);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(filter)) {
				String newSql = ctx.getString(
						R.string.SQL_UserTasks_GetTasks,
						DATABASE_TABLE, filter,
						Database.GetFilterSyncKey(filter));
				cursor = db.rawQuery(newSql, null);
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
			Logger.LogError(R.string.ERROR_DEUT003E,
					Utils.GetException(ex));	
			retVal = null;
		}
		return retVal;
	}

	public boolean DeleteUserTasks(TaskFilter inFilter, boolean inUserSpec) {
		// Starts at true, so a null filter or an empty clause reports success without deleting
		// anything. Only an exception returns false.
		boolean retVal = true;
		if (inFilter != null) {
			try {
				String filter = inFilter.CreateWhere(inUserSpec);
				if (!DotNetToJavaStringHelper.isNullOrEmpty(filter)) {
					db.delete(DATABASE_TABLE,
							filter + Database.GetFilterSyncKey(filter), null);
					retVal = true;
				}
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEUT004E,
						Utils.GetException(ex));	
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Follows the same -1 convention as DE_Tasks.GetTasksCount: -1 means a null filter, an empty
	 * clause, an empty result or an error.
	 */
	public int GetUserTaskCount(TaskFilter inFilter) {
		int retVal = -1;
		Cursor cursor = null;
		if (inFilter != null) {
			try {
				String filter = inFilter.CreateWhere(true);
				if (!DotNetToJavaStringHelper.isNullOrEmpty(filter)) {
					String newSql = ctx.getString(
							R.string.SQL_UserTasks_GetUserTaskCount,
							DATABASE_TABLE, filter,
							Database.GetFilterSyncKey(filter));
					cursor = db.rawQuery(newSql, null);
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

	public boolean SetUserTasksStatusAndClearSubjectID(TaskFilter inFilter,
			eTaskStatus inNewStatus, boolean inUserSpec) {
		// Like DeleteUserTasks, returns true when the filter is null or its clause is empty. The
		// status enters the SQL as inNewStatus.getValue(), so a null status throws and returns
		// false.
		boolean retVal = true;
		if (inFilter != null) {
			try {
				String filter = inFilter.CreateWhere(inUserSpec);
				if (!DotNetToJavaStringHelper.isNullOrEmpty(filter)) {
					String newSql = ctx.getString(R.string.SQL_UserTasks_SetUserTasksStatusAndClearSubjectID,
							DATABASE_TABLE, inNewStatus.getValue(), filter,
							Database.GetFilterSyncKey(filter));
					db.execSQL(newSql);
					retVal = true;
				}
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DEUT006E,
						Utils.GetException(ex));	
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Runs outside any transaction, unlike DE_Tasks.AddTasks. It builds values with
	 * GetContentValues(false) and treats -1 from insert as failure.
	 */
	public boolean Insert(Task inTask) {
		boolean retVal = false;
		try {
			ContentValues initialValues = inTask.GetContentValues(false);
			retVal = db.insert(DATABASE_TABLE, null, initialValues) != -1;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEUT007E,
					Utils.GetException(ex));	
		}
		return retVal;
	}

	/**
	 * Takes a ready where clause instead of a TaskFilter and does no null or empty check. The
	 * clause is formatted with both table names and its sync key, and it is logged on failure.
	 */
	public boolean MoveUserTasksToTasks(String inFilter) {
		boolean retVal = false;
		try {
			String newSql = ctx.getString(R.string.SQL_UserTasks_MoveUserTasksToTasks,
					DE_Tasks.DATABASE_TABLE, DATABASE_TABLE, inFilter,
					Database.GetFilterSyncKey(inFilter));
			db.execSQL(newSql);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEUT008E,
					inFilter, Utils.GetException(ex));	
		}
		return retVal;
	}

	public boolean UpdateUserTask(Task inTask) {
		boolean retVal = false;
		try {
			ContentValues initialValues = inTask.GetContentValues(true);
			// Rows are matched by TaskID alone. The result is true only when at least one row
			// changed, so an unknown ID returns false.
			String whereCondition = String.format("TaskID = %s", inTask.getTaskID());
			retVal = db.update(DATABASE_TABLE, initialValues, whereCondition,
					null) > 0;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEUT009E,
					Utils.GetException(ex));	
		}
		return retVal;
	}
}

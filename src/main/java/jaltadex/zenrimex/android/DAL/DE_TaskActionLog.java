/*
 * Keeps a log of task actions in the TaskActionLog table. InitTaskActionLog prunes rows older than
 * 60 days, and Insert appends one row built by TaskLogManager.TaskActionLog.GetContentValues.
 * ReadTopTaskActionLog renders the rows of a query, which is given both this table's name and the
 * Surveys table name, as tab-separated text split into chunks of at most 1000 rows. Failures are
 * logged and swallowed, so callers get false or an empty or partial list instead of an exception.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.TaskLogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Class used to handle the TaskActionLog table
 * 
 */
class DE_TaskActionLog
{
	private final Context ctx;
    private DBWrapper db;

	public static final String DATABASE_TABLE = "TaskActionLog";

    public DE_TaskActionLog(Context inCtx, DBWrapper inDB)
    {
        ctx = inCtx;
        db = inDB;
    }

    public void CreateTable()
    {
        try
        {
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_TaskActionLog, DATABASE_TABLE));
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_TALS001E, Utils.GetException(ex));
        }
    }
	
	public void DropTable() {
		try {
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_TALS002E, Utils.GetException(ex));
		}
	}

	public void InitTaskActionLog()
	{
		try
		{
			// delete entries older than 60 days
			Calendar calc = Calendar.getInstance();
			calc.add(Calendar.DATE, -60);
			Date date = calc.getTime();
            // The cutoff is compared as text, so pruning depends on the Date column holding
            // strings in the same format that XMLConvert.DateToString produces.
            String strDate = "Date < '" + XMLConvert.DateToString(date) + "'";
            db.delete(DATABASE_TABLE, strDate, null);
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_TALS005E,Utils. GetException(ex));
		}
	}

    public boolean Insert(TaskLogManager.TaskActionLog inHeader)
    {
        boolean retval = false;
        try
        {
            ContentValues initialValues = inHeader.GetContentValues();
            retval = db.insert(DATABASE_TABLE, null, initialValues) != -1;
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_TALS006E, Utils.GetException(ex));
        }
        return retval;

    }

	public ArrayList<String> ReadTopTaskActionLog()
	{
        ArrayList<String> chunkList = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

		try
		{
            // The header line goes only into the first chunk, and an empty result returns an empty
            // list.
            String sql = ctx.getString(R.string.SQL_TaskActionLog_GetOrderedDesc, DATABASE_TABLE, DE_Surveys.DATABASE_TABLE);

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null)
            {
                int rowNumber = 0;
                if (cursor.moveToFirst())
                {
                    String headerLine = Database.GetCursorHeaderLine(cursor);
                    sb.append(headerLine);
                    sb.append("\r\n");
                    do
                    {
                    	String currentLine = MyGetCurrentCursorData(cursor);
                        sb.append(currentLine);
                        sb.append("\r\n");
                        rowNumber++;
                        // For example, 2500 rows give three chunks: the header with rows 1 to
                        // 1000, rows 1001 to 2000, then rows 2001 to 2500 added after the loop.
                        if (rowNumber % 1000 == 0) {
                            // take data made so far
                            String chunk = sb.toString();
                            chunkList.add(chunk);
                            // When the row count is an exact multiple of 1000, sb becomes null at
                            // the last row. The trailing add is then skipped, which avoids an
                            // empty extra chunk.
                            if (!cursor.isLast()) {
                            	// repeat the allocation only if not finished
                            	sb = new StringBuilder();
                            }
                            else {
                            	sb = null;
                            }
                        }
                    }
                    while (cursor.moveToNext());
                    if (sb != null) {
                    	// add the rest
                        String chunk = sb.toString();
                        chunkList.add(chunk);
                    }

                }
                cursor.close();
            }

		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_TALS004E, Utils.GetException(ex));
			ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_TALS004E, Utils.GetException(ex));
		}
		return chunkList;
	}

    /**
     * Each column is wrapped in brackets and followed by a tab, and SQL NULL is written as
     * *DBNULL*. Any exception is swallowed, so the line stops at the column reached and is
     * returned silently cut short.
     */
    static String MyGetCurrentCursorData(Cursor inCursor)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            for (int col = 0; col < inCursor.getColumnCount(); col++)
            {
                sb.append("[");
                if (inCursor.isNull(col))
                    sb.append("*DBNULL*");
                else if (col == 3) // Evaluate Action Type Enum Name
            	{
            		int intVal = inCursor.getInt(col);
            		TaskLogManager.eTaskLogAction actionType = TaskLogManager.eTaskLogAction.forValue(intVal);
            		sb.append(actionType);
            	}
                else
                    sb.append(inCursor.getString(col));
                sb.append("]\t");
            }
        }
        catch (Exception ex)
        {

        }
        return sb.toString();
    }

}

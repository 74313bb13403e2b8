/*
 * Stores survey attachment headers in one SQLite table through the injected DBWrapper, taking SQL
 * text from string resources formatted with the table name. The bulk Insert replaces the table's
 * contents inside one transaction: it clears every row, then adds each header through the private
 * single-row Insert. Update and Delete target one row by its AttachmentID. Read methods hand
 * results back through RefObject out-parameters or a returned list. Apart from the constructor,
 * each method catches exceptions and logs them with a resource error code, and those with results
 * report failure as false or null instead of throwing.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.logic.SrvAttachHeaders;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("static-access")
class DE_SrvAttachHeaders
{

	/**
	 * Substituted into every SQL resource string and into each where clause built below.
	 */
	public static final String DATABASE_TABLE = "SrvAttachHeaders";

	/**
	 * Used to read SQL templates from resources; db is the wrapper that every statement runs
	 * through.
	 */
	private final Context ctx;
	private DBWrapper db;

	public void CreateTable()
	{
		try
		{
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SrvAttachHeaders, DATABASE_TABLE));
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH001E, Utils.GetException(ex));
		}
	}

	public void DropTable()
	{
		try
		{
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH002E, Utils.GetException(ex));
		}
	}

	public boolean Delete(Guid inAttachID)
	{
		boolean retVal = true;
		try
		{
			// The delete count is ignored, so a missing AttachmentID still returns true; only an
			// exception gives false.
			String whereClause = String.format("AttachmentID = '%s'", inAttachID.toString());
			db.delete(DATABASE_TABLE, whereClause, null);
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH003E, inAttachID.toString(), Utils.GetException(ex));
			retVal = false;
		}
		return retVal;

	}

	public boolean DeleteAllAttachments()
	{
		boolean retVal = true;

		try
		{
			// A null where clause removes every row in the table.
			db.delete(DATABASE_TABLE, null, null);
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH008E, Utils.GetException(ex));
			retVal = false;
		}

		return retVal;
	}

	private boolean Insert(SrvAttachHeader inHeader)
	{
		boolean retVal = true;
		try
		{
			ContentValues initialValues = inHeader.GetContentValues(false);
			long id = db.insert(DATABASE_TABLE, null, initialValues);
			// db.insert reports a rejected row as -1 rather than throwing, so that case is also
			// turned into false.
			if (id == -1)
			{
				retVal = false;
			}
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH004E, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	public boolean LoadAttachmentsLength(SrvAttachHeaders inHeaders, RefObject<Hashtable<Guid, Long>> outLengths)
	{
		boolean retVal = true;
		Cursor cur = null;
		try
		{
			// The map is created before the query runs, so on failure the caller gets an empty or
			// partly filled map, not null.
			outLengths.argvalue = new Hashtable<Guid, Long>();
			String query = ctx.getString(R.string.SQL_Subjects_GetAttachmentLengths, DATABASE_TABLE);
			cur = db.rawQuery(query, null);
			if (cur != null)
			{
				while (cur.moveToNext())
				{
					// Column 0 holds the attachment GUID and column 1 its length; a repeated GUID
					// overwrites the earlier entry.
					outLengths.argvalue.put(new Guid(cur.getString(0)), cur.getLong(1));
				}
			}
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH011E, Utils.GetException(ex));
			retVal = false;
		}
		finally
		{
			// Runs in finally so the cursor is closed even when reading a row throws.
			if (cur != null)
			{
				cur.close();
			}
		}
		return retVal;
	}

	public boolean Insert(SrvAttachHeaders inHeaders)
	{
		boolean retVal = true;
		// Decides in the finally block whether to commit; it is cleared only when a single-row
		// insert fails, which leaves the transaction uncommitted.
		boolean inTransaction = true;
		try
		{
			db.beginTransaction();

			// Clearing first makes this call a replacement, not an append: a table of 5 rows given
			// 3 headers ends with exactly those 3 rows.
			if (DeleteAllAttachments())
			{
				for (SrvAttachHeader header : inHeaders)
				{
					if (!Insert(header))
					{
						retVal = false;
						inTransaction = false;
						break;
					}
				}
			}
			else
			{
				retVal = false;
				Logger.LogError(R.string.ERROR_AM005E);
			}

		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH005E, Utils.GetException(ex));
			retVal = false;
		}
		finally
		{
			// Commit unless one of the header inserts failed
			if (inTransaction)
			{
				db.setTransactionSuccessful();
			}
			// Always closes the transaction begun at the start, whether or not it was marked
			// successful.
			db.endTransaction();
		}
		return retVal;
	}

	public boolean Update(SrvAttachHeader inHeader)
	{
		boolean retVal = true;
		try
		{
			ContentValues initialValues = inHeader.GetContentValues(true);
			String whereClause = String.format("AttachmentID = '%s'", inHeader.getAttachmentID().toString());
			int updated = db.update(DATABASE_TABLE, initialValues, whereClause, null);
			// Unlike Delete, an AttachmentID that matches no row counts as failure.
			if (updated <= 0)
			{
				retVal = false;
			}
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH006E, inHeader.getAttachmentID().toString(), Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	public DE_SrvAttachHeaders(Context inCtx, DBWrapper inDB)
	{
		this.ctx = inCtx;
		this.db = inDB;
	}

	public boolean GetAttachment(Guid inAttachmentID, RefObject<SrvAttachHeader> outAttachment)
	{
		// True means only that the query ran; a missing row still returns true with a null header,
		// so callers must check both values.
		boolean retVal = false;
		outAttachment.argvalue = null;
		try
		{
			String query = ctx.getString(R.string.SQL_Subjects_GetSrvAttachHeaderByAttachmentID, DATABASE_TABLE, inAttachmentID);
			Cursor cur = db.rawQuery(query, null);
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					outAttachment.argvalue = new SrvAttachHeader(cur);
				}
				cur.close();
				retVal = true;
			}
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH007E, inAttachmentID, Utils.GetException(ex));
			outAttachment.argvalue = null;
			retVal = false;
		}
		return retVal;
	}

	public boolean GetAttachmentIDByTypeExtID(eSurveyAttachmentType inType, int inExtID, RefObject<Guid> outAttachment)
	{
		boolean retVal = false;
		// With no matching row the result is true with Guid.Empty, whereas an exception leaves
		// null and returns false.
		outAttachment.argvalue = Guid.Empty;
		try
		{
			String query = ctx.getString(R.string.SQL_Subjects_GetAttachmentIDByTypeExtID, DATABASE_TABLE, inType.getValue(), inExtID);
			Cursor cur = db.rawQuery(query, null);
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					outAttachment.argvalue = new Guid(cur.getString(0));
				}
				cur.close();
				retVal = true;
			}
		}
		catch (Exception ex)
		{
      Logger.LogError(R.string.ERROR_DESAH009E, inType.getValue(), inExtID, Utils.GetException(ex));
			outAttachment.argvalue = null;
			retVal = false;
		}
		return retVal;
	}

	public List<SrvAttachHeader> GetSrvAttachHeaders()
	{
		List<SrvAttachHeader> retVal = null;
		try
		{
			String query = ctx.getString(R.string.SQL_Subjects_GetSrvHeaderAttachments, DATABASE_TABLE);
			Cursor cur = db.rawQuery(query, null);
			if (cur != null)
			{
				// Capacity comes from the row count. An empty table gives an empty list, while
				// null means the query failed or returned no cursor.
				retVal = new ArrayList<SrvAttachHeader>(cur.getCount());
				if (cur.moveToFirst())
				{
					do
					{
						retVal.add(new SrvAttachHeader(cur));
					}
					while (cur.moveToNext());
				}
				cur.close();
			}
		}
		catch (Exception e)
		{
      Logger.LogError(R.string.ERROR_DESAH010E, Utils.GetException(e));
			retVal = null;
		}
		return retVal;
	}

}

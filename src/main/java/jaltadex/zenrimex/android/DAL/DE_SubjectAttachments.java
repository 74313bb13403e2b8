/*
 * Stores and retrieves multimedia attachment rows in the SubjectAttachments table: creating and
 * dropping it, inserting MultimediaItem lists, reading rows back as MultimediaItem objects,
 * updating, deleting and counting them. Nearly every statement is a string resource formatted with
 * the table name and its arguments, then run through the DBWrapper given at construction. Most of
 * these also take Database.GetFilterSyncKey(), so they only see rows in the current sync scope.
 * Errors are caught and logged through Logger with a resource id and come back as false, null or
 * -1, never as exceptions. Multi-statement updates share one transaction that commits only if
 * every statement ran.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;
import jaltadex.zenrimex.multimedia.eMultimediaFilePropsEx;

import java.util.ArrayList;

/**
 * Package-private, so only DAL code can build it; the only state it holds is the Context and
 * DBWrapper references set in the constructor.
 */
class DE_SubjectAttachments
{

    /**
     * Passed as the first format argument to every SQL resource and used directly as the
     * InsertHelper and update target, so the resources must expect the table name first.
     */
    public static final String DATABASE_TABLE = "SubjectAttachments";
    /**
     * Not final, but only the constructor assigns it.
     */
    private DBWrapper db;
    private final Context ctx;

    public DE_SubjectAttachments(Context inctx, DBWrapper inDB)
    {
        ctx = inctx;
        db = inDB;
    }

    /**
     * Failure is only logged, so a caller cannot tell from here whether the table now exists.
     */
    public void CreateTable()
    {
        try
        {

            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectAttachments, DATABASE_TABLE));
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESA001E, new Object[] {Utils.GetException(ex)});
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
            Logger.LogError(R.string.ERROR_DESA002E, new Object[] {Utils.GetException(ex)});
        }
    }

    /**
     * Caps stored survey names at 120 characters: a 150-character name becomes its first 117
     * characters plus "..." (117 + 3 = 120), a name of 119 or fewer passes unchanged, and null
     * becomes an empty string.
     */
    public static String GetSafeSurveyName(String inName)
    {
        String retVal;
        if (inName != null)
        {
            if (inName.length() > 119)
            {
                retVal = inName.substring(0, 117) + "...";
            }
            else
            {
                retVal = inName;
            }
        }
        else
        {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Inserts the given attachments into the table; returns false if any insert fails.
     */
    public boolean AddAttachments(ArrayList<MultimediaItem> inPicTable, Guid inSurveyorID)
    {
        // Starts true, so a null or empty list returns true without touching the database.
        boolean retVal = true;
        DatabaseUtils.InsertHelper ih = null;
        try
        {
            if (inPicTable != null && inPicTable.size() > 0)
            {
                // One InsertHelper is built for the whole batch, and each column index is looked
                // up once by the enum constant's name, so the eMultimediaFilePropsEx names must
                // match the table's column names exactly.
                ih = new DatabaseUtils.InsertHelper(db.DB(), DATABASE_TABLE);
                int pathIdx = ih.getColumnIndex(eMultimediaFilePropsEx.FullPath.name());
                int subjectIdx = ih.getColumnIndex(eMultimediaFilePropsEx.SubjectID.name());
                int surveyIDIdx = ih.getColumnIndex(eMultimediaFilePropsEx.SurveyID.name());
                int uploadedIdx = ih.getColumnIndex(eMultimediaFilePropsEx.Uploaded.name());
                int idxIdx = ih.getColumnIndex(eMultimediaFilePropsEx.Idx.name());
                int questionIdx = ih.getColumnIndex(eMultimediaFilePropsEx.QuestionID.name());
                int nameIdx = ih.getColumnIndex(eMultimediaFilePropsEx.Name.name());
                int descriptionIdx = ih.getColumnIndex(eMultimediaFilePropsEx.Description.name());
                int bytesIdx = ih.getColumnIndex(eMultimediaFilePropsEx.ByteTransfered.name());
                int flagsIdx = ih.getColumnIndex(eMultimediaFilePropsEx.Flags.name());
                int serverIdx = ih.getColumnIndex(eMultimediaFilePropsEx.ServerID.name());
                int typeIdx = ih.getColumnIndex(eMultimediaFilePropsEx.Type.name());
                int surveyorIdx = ih.getColumnIndex(eMultimediaFilePropsEx.SurveyorID.name());
                int iterationIdx = ih.getColumnIndex(eMultimediaFilePropsEx.IterationIdx.name());
                int deviceIdx = ih.getColumnIndex(eMultimediaFilePropsEx.DeviceIndex.name());
                int surveyNameIdx = ih.getColumnIndex(eMultimediaFilePropsEx.SurveyName.name());
                int clientAssignedID = ih.getColumnIndex(eMultimediaFilePropsEx.ClientAssignedID.name());
                int iterationValueIdx = ih.getColumnIndex(eMultimediaFilePropsEx.IterationValue.name());

                for (MultimediaItem item : inPicTable)
                {
                    // Clears the previous row's bindings so values never carry over from one item
                    // to the next.
                    ih.prepareForInsert();
                    ih.bind(pathIdx, item.getFullPath());
                    ih.bind(subjectIdx, item.getSubjectID());
                    ih.bind(surveyIDIdx, item.getSurveyID().toString());
                    // The submitted state is stored as the text "true" or "false", not as an
                    // integer.
                    ih.bind(uploadedIdx, Boolean.toString(item.getSubjectSubmitted()));
                    ih.bind(idxIdx, item.getIdx());
                    ih.bind(questionIdx, item.getQuestionID());
                    ih.bind(nameIdx, item.getName());
                    ih.bind(descriptionIdx, item.getDescription());
                    ih.bind(bytesIdx, item.getBytesTransfered());
                    ih.bind(flagsIdx, item.getFlags());
                    ih.bind(serverIdx, item.getServerID());
                    // A missing attachment type is written as -1 instead of being left unbound.
                    eAttachmentType type = item.getTypeOrig();
                    if (type != null)
                    {
                        ih.bind(typeIdx, type.getValue());
                    }
                    else
                    {
                        ih.bind(typeIdx, -1);
                    }
                    // The same surveyor id is stamped on every inserted row, whatever the item
                    // holds.
                    ih.bind(surveyorIdx, inSurveyorID.toString());
                    ih.bind(iterationIdx, item.getIterationIdx());
                    ih.bind(deviceIdx, item.getDeviceIndex());
                    ih.bind(surveyNameIdx, GetSafeSurveyName(item.getSurveyName()));
                    ih.bind(clientAssignedID, item.getClientAssignedID().toString());
                    // Null and empty iteration values are both stored as an empty string.
                    if (DotNetToJavaStringHelper.isNullOrEmpty(item.getIterationValue()))
                    {
                        ih.bind(iterationValueIdx, "");
                    }
                    else
                    {
                        ih.bind(iterationValueIdx, item.getIterationValue());
                    }

                    // execute returns -1 when a row fails; the loop stops at the first failure,
                    // and because this method opens no transaction, rows inserted before it stay
                    // in the table.
                    if (ih.execute() == -1)
                    {
                        retVal = false;
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA005E, new Object[] {Utils.GetException(ex)});
            retVal = false;
        }
        finally
        {
            // Runs on success, failure and exception alike, so the helper is released however the
            // loop ends.
            if (ih != null)
            {
                ih.close();
            }
        }
        return retVal;
    }

    /**
     * Returns true whenever execSQL does not throw, even if no row matched the subject id and
     * sync-key filter.
     */
    public boolean DeleteAttachmentsBySubjectID(int inSubjectID)
    {
        boolean retVal;
        try
        {
            String command = ctx.getString(R.string.SQL_SubjectAttachments_DeleteAttachmentsBySubjectID, DATABASE_TABLE, inSubjectID,
                    Database.GetFilterSyncKey());

            db.execSQL(command);
            retVal = true;
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESA004E, new Object[] {inSubjectID, Utils.GetException(ex)});
            retVal = false;
        }
        return retVal;
    }

    /**
     * Runs one revert statement per server attachment id inside a single transaction. The restart
     * flag is set only after the loop finishes, so the finally block commits only when every
     * statement ran. An exception ends the transaction without setTransactionSuccessful, rolling
     * back all reverts. An empty array commits an empty transaction and returns true.
     */
    public boolean RevertBackToLocals(int[] inServerAttachmentIDs)
    {

        boolean retVal;
        // Set only after the loop finishes; the finally block relies on it to decide whether to
        // commit.
        boolean restart = false;
        try
        {
            this.db.beginTransaction();

            for (int i = 0; i < inServerAttachmentIDs.length; i++)
            {
                String query = ctx.getString(R.string.SQL_SubjectAttachments_RevertToLocalAttachment, DATABASE_TABLE, inServerAttachmentIDs[i]);
                db.execSQL(query);
            }
            restart = true;
            retVal = true;
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA018E, new Object[] {Utils.GetException(ex)});
            retVal = false;
        }
        finally
        {
            if (restart)
            {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        return retVal;
    }

    /**
     * Pairs the arrays by index: with old {5, 6} and new {105, 106}, rows of subject 5 move to 105
     * and rows of 6 to 106. The loop runs over the old array's length, so a shorter new array
     * throws, which is caught and rolls back every change made so far. Debug messages bracket each
     * statement so the last pair attempted shows in the log.
     */
    public boolean ChangeSubjectIDAndMark(int[] inOldSubjectIDs, int[] inSubjectIDs)
    {
        boolean retVal;
        boolean restart = false;
        try
        {

            this.db.beginTransaction();

            for (int i = 0; i < inOldSubjectIDs.length; i++)
            {
                String query = ctx.getString(R.string.SQL_SubjectAttachments_ChangeSubjectIDAndMark, DATABASE_TABLE, inSubjectIDs[i],
                        inOldSubjectIDs[i], Database.GetFilterSyncKey());
                // Logged before the statement runs, so a failure shows which pair was being
                // applied.
                Logger.DebugLogMessage(R.string.ERROR_DESA007I, new Object[] {inOldSubjectIDs[i], inSubjectIDs[i]});
                db.execSQL(query);
                Logger.DebugLogMessage(R.string.ERROR_DESA008I, new Object[] {inOldSubjectIDs[i], inSubjectIDs[i]});
            }
            restart = true;
            retVal = true;
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA006E, new Object[] {Utils.GetException(ex)});
            retVal = false;
        }
        finally
        {
            if (restart)
            {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        return retVal;
    }

    /**
     * Sends all ids in one statement as the text from Utils.GetIntArrAsString, the same form
     * UpdateSyncKey puts inside an SQL IN list. No transaction is needed because it is a single
     * statement.
     */
    public boolean DeleteAttachmentsBySubjectIDs(int[] inSubjectIDs)
    {
        boolean retVal;
        try
        {

            db.execSQL(ctx.getString(R.string.SQL_SubjectAttachments_DeleteAttachmentsBySubjectIDs, DATABASE_TABLE,
                    Utils.GetIntArrAsString(inSubjectIDs), Database.GetFilterSyncKey()));
            retVal = true;
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA009E, new Object[] {Utils.GetException(ex)});
            retVal = false;
        }
        return retVal;

    }

    /**
     * Matches rows by attachment id and, unlike the subject-based deletes, passes no sync-key
     * filter.
     */
    public boolean DeleteAttachmentsByIDs(int[] inIds)
    {
        boolean retVal;
        try
        {

            db.execSQL(ctx.getString(R.string.SQL_SubjectAttachments_DeleteAttachmentsByIDs, DATABASE_TABLE, Utils.GetIntArrAsString(inIds)));
            retVal = true;
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA016E, new Object[] {Utils.GetException(ex)});
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns null if the query fails or gives no cursor, and an empty array if no rows match.
     * Otherwise each MultimediaItem is built from the cursor's current row, in query order.
     */
    public MultimediaItem[] GetSubjectAttachments(MuMeHolder inMuMeHolder, int inSubjectID)
    {
        MultimediaItem[] retVal;
        try
        {
            retVal = null;
            String query = ctx.getString(R.string.SQL_SubjectAttachments_GetSubjectAttachments, DATABASE_TABLE, inSubjectID,
                    Database.GetFilterSyncKey());
            Cursor result = db.rawQuery(query, null);
            if (result != null)
            {
                // The array is sized from getCount, so the loop below is bounded by the row count
                // rather than by moveToNext returning false.
                retVal = new MultimediaItem[result.getCount()];
                if (result.moveToFirst())
                {
                    // The index and the cursor advance together, keeping retVal[i] aligned with
                    // row i.
                    for (int i = 0; i < retVal.length; i++, result.moveToNext())
                    {
                        retVal[i] = new MultimediaItem(inMuMeHolder, result);
                    }
                }
                result.close();
            }

        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESA010E, new Object[] {inSubjectID, Utils.GetException(ex)});
            retVal = null;
        }
        return retVal;
    }

    /**
     * Same result as GetSubjectAttachments for several subjects at once, but returned as a list
     * filled with a do/while over the cursor. An empty id array still runs the query, with an
     * empty id list.
     */
    public ArrayList<MultimediaItem> GetSubjectAttachmentsByIDs(MuMeHolder inMuMeHolder, int[] inSubjectIDs)
    {
        ArrayList<MultimediaItem> retVal;
        // Declared outside the try so the catch block can log the id list that was queried.
        String subjectIDs = "";
        try
        {
            retVal = null;
            subjectIDs = Utils.GetIntArrAsString(inSubjectIDs);
            String query = ctx.getString(R.string.SQL_SubjectAttachments_GetSubjectAttachmentsByIds, DATABASE_TABLE, subjectIDs,
                    Database.GetFilterSyncKey());
            Cursor result = db.rawQuery(query, null);
            if (result != null)
            {
                retVal = new ArrayList<MultimediaItem>();
                if (result.moveToFirst())
                {
                    do
                    {
                        retVal.add(new MultimediaItem(inMuMeHolder, result));
                    } while (result.moveToNext());
                }
                result.close();
            }
        }
        catch (Exception ex)
        {
            // Reuses the single-subject error resource, passing the joined id string where that
            // method passes one id.
            Logger.LogError(R.string.ERROR_DESA010E, new Object[] {subjectIDs, Utils.GetException(ex)});
            retVal = null;
        }
        return retVal;
    }

    /**
     * Guid.Empty selects the query for all surveyors; any other id selects the per-surveyor query,
     * formatted with the id's string form. Array building and empty or null results follow
     * GetSubjectAttachments.
     */
    public MultimediaItem[] GetMarkedAttachments(MuMeHolder inMuMeHolder, Guid inSurveyorID)
    {
        MultimediaItem[] retVal = null;
        try
        {

            String query;
            if (Guid.Empty.equals(inSurveyorID))
            {
                query = ctx.getString(R.string.SQL_SubjectAttachments_GetMarkedAttachments, DATABASE_TABLE, Database.GetFilterSyncKey());
            }
            else
            {
                query = ctx.getString(R.string.SQL_SubjectAttachments_GetMarkedAttachmentsBySurveyor, DATABASE_TABLE, inSurveyorID.toString(),
                        Database.GetFilterSyncKey());
            }
            Cursor result = db.rawQuery(query, null);
            if (result != null)
            {
                retVal = new MultimediaItem[result.getCount()];
                if (result.moveToFirst())
                {
                    for (int i = 0; i < retVal.length; i++, result.moveToNext())
                    {
                        retVal[i] = new MultimediaItem(inMuMeHolder, result);
                    }
                }
                result.close();
            }

        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA011E, new Object[] {inSurveyorID.toString(), Utils.GetException(ex)});
            return null;
        }
        return retVal;
    }

    /**
     * Follows the same surveyor switch as GetMarkedAttachments, but both queries also receive the
     * IsSilentRecording flag value as their last argument, so how that flag filters rows is
     * decided in the SQL resource.
     */
    public MultimediaItem[] GetServerAttachments(MuMeHolder inMuMeHolder, Guid inSurveyorID)
    {
        MultimediaItem[] retVal = null;
        try
        {

            String query;
            if (Guid.Empty.equals(inSurveyorID))
            {
                query = ctx.getString(R.string.SQL_SubjectAttachments_GetServerAttachments, DATABASE_TABLE, Database.GetFilterSyncKey(),
                        eResultAttachmentFlags.IsSilentRecording.getValue());
            }
            else
            {
                query = ctx.getString(R.string.SQL_SubjectAttachments_GetServerAttachmentsBySurveyor, DATABASE_TABLE, inSurveyorID.toString(),
                        Database.GetFilterSyncKey(), eResultAttachmentFlags.IsSilentRecording.getValue());
            }
            Cursor result = db.rawQuery(query, null);
            if (result != null)
            {
                retVal = new MultimediaItem[result.getCount()];
                if (result.moveToFirst())
                {
                    for (int i = 0; i < retVal.length; i++, result.moveToNext())
                    {
                        retVal[i] = new MultimediaItem(inMuMeHolder, result);
                    }
                }
                result.close();
            }
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA012E, new Object[] {inSurveyorID.toString(), Utils.GetException(ex)});
            return null;
        }
        return retVal;

    }

    /**
     * Reads every row the sync-key filter allows, with no subject or surveyor condition, using the
     * same null and empty rules as the other array readers.
     */
    public MultimediaItem[] GetAttachments(MuMeHolder inMuMeHolder)
    {
        MultimediaItem[] retVal;
        try
        {
            retVal = null;
            String query = ctx.getString(R.string.SQL_SubjectAttachments_GetAttachments, DATABASE_TABLE, Database.GetFilterSyncKey());
            Cursor result = db.rawQuery(query, null);
            if (result != null)
            {
                retVal = new MultimediaItem[result.getCount()];
                if (result.moveToFirst())
                {
                    for (int i = 0; i < retVal.length; i++, result.moveToNext())
                    {
                        retVal[i] = new MultimediaItem(inMuMeHolder, result);
                    }
                }
                result.close();
            }

        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA013E, new Object[] {Utils.GetException(ex)});
            retVal = null;
        }
        return retVal;
    }

    /**
     * Writes each item's byte count to the row with its getID, one statement per item in one
     * transaction. Returns nothing: a failure is only logged and rolls the whole batch back, so
     * callers cannot detect it.
     */
    public void UpdateAttachmentBytesTransfered(MultimediaItem[] inPics)
    {
        boolean restart = false;
        try
        {
            db.beginTransaction();
            for (MultimediaItem item : inPics)
            {
                String query = ctx.getString(R.string.SQL_SubjectAttachments_UpdateAttachmentBytesTransfered, DATABASE_TABLE,
                        item.getBytesTransfered(), item.getID());
                db.execSQL(query);
            }
            restart = true;
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA014E, new Object[] {Utils.GetException(ex)});
        }
        finally
        {
            if (restart)
            {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as UpdateAttachmentBytesTransfered, writing each item's server id
     * by getID; a failure is logged and rolls the batch back without telling the caller.
     */
    public void UpdateAttachmentServerID(ArrayList<MultimediaItem> inPics)
    {
        boolean restart = false;
        try
        {
            db.beginTransaction();
            for (MultimediaItem item : inPics)
            {
                String query = ctx.getString(R.string.SQL_SubjectAttachments_UpdateAttachmentServerID, DATABASE_TABLE, item.getServerID(),
                        item.getID());
                db.execSQL(query);
            }
            restart = true;
        }
        catch (Exception ex)
        {

            Logger.LogError(R.string.ERROR_DESA015E, new Object[] {Utils.GetException(ex)});
        }
        finally
        {
            if (restart)
            {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    /**
     * Reads column 0 of the first row as the count. It stays -1 when the cursor is null or empty
     * and is set to -1 on an exception, so -1 means "unknown", not zero.
     */
    public int GetReadyToSendAttachmentsCount(Guid inSurveyorID)
    {
        int retVal = -1;
        try
        {

            String query;
            if (Guid.Empty.equals(inSurveyorID))
            {
                query = ctx.getString(R.string.SQL_SubjectAttachments_GetReadyToSendAttachmentsCount, DATABASE_TABLE, Database.GetFilterSyncKey());
            }
            else
            {
                query = ctx.getString(R.string.SQL_SubjectAttachments_GetReadyToSendAttachmentsCountBySurveyor, DATABASE_TABLE,
                        inSurveyorID.toString(), Database.GetFilterSyncKey());
            }
            Cursor result = db.rawQuery(query, null);
            if (result != null)
            {
                if (result.moveToFirst())
                {
                    retVal = result.getInt(0);
                }
                result.close();
            }
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESA017E, new Object[] {inSurveyorID.toString(), Utils.GetException(ex)});
            return -1;
        }
        return retVal;
    }

    /**
     * The caller's filter is inserted into the SQL text and is also passed to
     * Database.GetFilterSyncKey(filter), so the sync-key condition is built for that filter.
     * Result rules match GetReadyToSendAttachmentsCount.
     */
    public int GetAllAttachmentsCount(String filter)
    {
        int retVal = -1;
        try
        {

            String query = ctx.getString(R.string.SQL_SubjectAttachments_GetAllAttachmentsCountFilter, DATABASE_TABLE, filter,
                    Database.GetFilterSyncKey(filter));
            Cursor result = db.rawQuery(query, null);
            if (result != null)
            {
                if (result.moveToFirst())
                {
                    retVal = result.getInt(0);
                }
                result.close();
            }
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESA020E, new Object[] {Utils.GetException(ex)});
            retVal = -1;
        }
        return retVal;
    }

    /**
     * Each result row is (type, count). Type 1 goes to outPendingSubject, 2 to outReadyToSend and
     * 3 to outPendingUploadComplete; other types are skipped. An output whose type has no row
     * keeps whatever value the caller set, so callers should preset defaults such as 0. Returns
     * true once a cursor was read, even with no rows.
     */
    public boolean GetAttachmentCountByType(String filter, RefObject<Integer> outPendingSubject, RefObject<Integer> outReadyToSend,
            RefObject<Integer> outPendingUploadComplete)
    {
        boolean retVal = false;
        try
        {

            String query = ctx.getString(R.string.SQL_SubjectAttachments_GetAttachmentsByTypeFilter, DATABASE_TABLE, filter,
                    Database.GetFilterSyncKey(filter));
            Cursor result = db.rawQuery(query, null);
            int type;
            int cnt;
            if (result != null)
            {
                if (result.moveToFirst())
                {
                    do
                    {
                        type = result.getInt(0);
                        cnt = result.getInt(1);

                        // If a type appears in more than one row, the last row's count is the one
                        // kept.
                        switch (type)
                        {
                        case 1:
                            outPendingSubject.argvalue = cnt;
                            break;
                        case 2:
                            outReadyToSend.argvalue = cnt;
                            break;
                        case 3:
                            outPendingUploadComplete.argvalue = cnt;
                            break;
                        }
                    } while (result.moveToNext());
                }
                result.close();
                retVal = true;
            }
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESA019E, new Object[] {Utils.GetException(ex)});
        }
        return retVal;
    }

    /**
     * Builds the statement with ContentValues instead of a string resource. A null key writes SQL
     * NULL. Rows are matched only by SubjectID, with no sync-key filter, and true is returned even
     * when no row matched.
     */
    public boolean UpdateSyncKey(Guid inSyncKey, int[] inSubjectIDs)
    {
        try
        {

            // The ids are joined by Utils.GetIntArrAsString and placed directly inside the IN list
            // of the where clause.
            String whereClause = String.format("SubjectID in (%1$s)", Utils.GetIntArrAsString(inSubjectIDs));
            ContentValues vals = new ContentValues();
            if (inSyncKey == null)
            {
                vals.putNull("SyncKey");
            }
            else
            {
                vals.put("SyncKey", inSyncKey.toString());
            }
            db.update(DE_SubjectAttachments.DATABASE_TABLE, vals, whereClause, null);
            return true;
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_DESA021E, new Object[] {Utils.GetIntArrAsString(inSubjectIDs), Utils.GetException(ex)});
            return false;
        }
    }

}

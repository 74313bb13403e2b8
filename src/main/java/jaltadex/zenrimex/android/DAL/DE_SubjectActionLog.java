/*
 * Manages the SubjectActionLog SQLite table through a shared DBWrapper, with most SQL text taken
 * from string resources formatted with the table name. It creates and drops the table, trims it by
 * age and row count, inserts lines, and reads rows back in four shapes: per-day history counts for
 * a survey, attachment files still on disk that log comments point to, JSON chunks for syncing
 * from a given ID, and tab-separated text dumps split into 1000-row chunks. Nearly every method
 * catches its own exceptions, logs them, and returns a default such as null, -1, 0 or an empty
 * table, so callers must read those defaults as "nothing" or "failed".
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.SubjectActionLogLine;
import jaltadex.zenrimex.logic.SubjectActionLogLines;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

class DE_SubjectActionLog {

    /**
     * Table name substituted into every resource SQL template and format string used below.
     */
    public static final String DATABASE_TABLE = "SubjectActionLog";

    private final Context ctx;
    private DBWrapper db;

    public DE_SubjectActionLog(Context inCtx, DBWrapper inDB) {
        ctx = inCtx;
        db = inDB;
    }

    public void CreateTable() {
        try {
            // The resource template is formatted with the table name before execution; a failure
            // is only logged, so callers cannot tell whether the table exists.
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectActionLog, DATABASE_TABLE));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SALS001E, new Object[]{Utils.GetException(ex)});
        }
    }

    public void DropTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SALS002E, new Object[]{Utils.GetException(ex)});
        }
    }

    /**
     * Trims by age first and then by count, so the count check only sees rows that survived the
     * date delete.
     */
    public void InitSubjectActionLog() {
        // remove entries older than 60 days
        // remove entries if we have more than 100K lines
        try {
            Calendar now = Calendar.getInstance();
            // The cutoff is 60 days before the current time, formatted with XMLConvert and
            // compared against the Date column as text in the where clause.
            now.add(Calendar.DATE, -60);
            Date before = now.getTime();
            String s = String.format("Date < '%s'", XMLConvert.DateToString(before));
            db.delete(DATABASE_TABLE, s, null);
            // GetLimitID returns -1 when there are 100000 rows or fewer, or when the query fails,
            // so in either case no count-based trimming happens.
            int limitID = GetLimitID();
            if (limitID > 0) {
                // some clearing needs to be done
                LogClearing(limitID);
                // Rows strictly below the limit ID are removed and the limit row stays; with
                // contiguous IDs 1..150000 the limit is 50000, which leaves IDs 50000..150000,
                // that is 100001 rows.
                s = String.format("ID < '%s'", limitID);
                db.delete(DATABASE_TABLE, s, null);
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SALS007E, new Object[]{Utils.GetException(ex)});
        }
    }

    public boolean Insert(SubjectActionLogLine inHeader) {
        // Defaults to true but is overwritten on both paths; a returned row ID of -1 counts as
        // failure, as does any exception.
        boolean retVal = true;
        try {
            ContentValues initialValues = inHeader.GetContentValues();
            long newID = db.insert(DATABASE_TABLE, null, initialValues);
            retVal = (newID != -1);
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SALS003E, new Object[]{Utils.GetException(ex)});
            retVal = false;
        }
        return retVal;
    }

    /**
     * Records the removed ID range and its dates as a general subject log entry; any failure is
     * swallowed so trimming continues.
     */
    private void LogClearing(int inLimitID) {
        try {
            int firstID = GetFirstLineID();
            // Either date can be null if its lookup fails, and String.format then prints "null" in
            // the message.
            String last = GetDateForID(inLimitID);
            String first = GetDateForID(firstID);
            SubjectLogManager.GetInstance()
                    .AddLogGeneral(SubjectLogManager.eSubjectLogAction.ClearingSubjectActionLog,
                            String.format("IDs[%1$s-%2$s], Dates[%3$s, %4$s]", firstID, inLimitID, first, last));
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the first column of the first result row, or null when there is no row or the query
     * throws.
     */
    private String GetDateForID(int inID) {
        String retVal = null;
        Cursor cursor = null;
        try {
            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetDateByID, DATABASE_TABLE, inID);
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = cursor.getString(0);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Finds the ID at which count-based trimming starts; -1 means there is nothing to trim.
     */
    private int GetLimitID() {
        int retVal = -1;
        Cursor cursor = null;
        try {
            // SQLite "limit 100000,1" means offset 100000, count 1: it skips the 100000 highest
            // IDs and returns the next one, or no row at all if the table is smaller.
            String query = String.format("select ID from %1$s order by id desc limit 100000,1", DATABASE_TABLE);
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Returns 0 when the query yields no row or throws, so 0 doubles as "empty" and "error".
     */
    public int GetFirstLineID() {
        int retVal = 0;
        Cursor cursor = null;
        try {
            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetFirstLineID, DATABASE_TABLE);
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Same shape as GetFirstLineID, with the same 0 default on no row or error.
     */
    public int GetLastLineID() {
        int retVal = 0;
        Cursor cursor = null;
        try {
            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetLastLineID, DATABASE_TABLE);
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Get a sorted array of ActionLogHistory records for a survey.
     *
     * @param inSurveyID Survey ID
     * @param inUserID   User ID
     * @return One record per day with conducted, canceled and synced counts, newest first;
     *         null if there are no rows
     */
    public ArrayList<SubjectLogManager.ActionLogHistory> GetHistoryForSurvey(Guid inSurveyID, String inUserID) {

        ArrayList<SubjectLogManager.ActionLogHistory> retVal = null;
        Cursor cursor = null;
        try {

            // grouper maps a day's millisecond timestamp to its history row; retVal holds the same
            // row objects in creation order until the final sort.
            Hashtable<Long, SubjectLogManager.ActionLogHistory> grouper = null;
            String lastDeviceIndex = null;
            SubjectLogManager.ActionLogHistory currRow = null;

            // Only these action kinds are passed to the query; the switch below counts three
            // groups of them and ignores the rest.
            int[] actions = new int[]{
                    SubjectLogManager.eSubjectLogAction.UploadedBySupervisor.getValue(),
                    SubjectLogManager.eSubjectLogAction.UploadedOffline.getValue(),
                    SubjectLogManager.eSubjectLogAction.Uploaded.getValue(),
                    SubjectLogManager.eSubjectLogAction.Stoped.getValue(),
                    SubjectLogManager.eSubjectLogAction.Filtered.getValue(),
                    SubjectLogManager.eSubjectLogAction.Deleted.getValue(),
                    SubjectLogManager.eSubjectLogAction.Submitted.getValue(),
                    SubjectLogManager.eSubjectLogAction.Cancled.getValue(),
                    SubjectLogManager.eSubjectLogAction.MarkedAsIncomplete.getValue(),};

            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetHistoryForSurvey, DATABASE_TABLE,
                    inSurveyID.toString(), Utils.GetIntArrAsString(actions));

            // The user ID is bound as a query argument, while the survey ID and the action list
            // are formatted into the SQL text.
            cursor = db.rawQuery(query, new String[]{inUserID});

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    grouper = new Hashtable<>();
                    retVal = new ArrayList<>();

                    // wasUploaded allows at most one Synced count per run of rows with the same
                    // device index; continueCurrentDeviceIndex lets the row after an upload action
                    // for that index still be processed.
                    boolean wasUploaded = false;
                    boolean continueCurrentDeviceIndex = false;

                    do {

                        // Group by date
                        // each record is duplicated to many actions, build a hashtable
                        String currDeviceIndex = cursor.getString(0);
                        SubjectLogManager.eSubjectLogAction action = SubjectLogManager.eSubjectLogAction
                                .forValue(cursor.getInt(1));
                        // Column 2 is read as seconds and multiplied by 1000 for Date's
                        // milliseconds; the result from GetDatePart is the key for the per-day
                        // grouping.
                        long currDate = Utils.GetDatePart(new Date(cursor.getLong(2) * 1000)).getTime();

                        boolean sameDeviceIndex = DotNetToJavaStringHelper.stringsEqual(currDeviceIndex,
                                lastDeviceIndex);

                        // A repeat of the previous device index is skipped unless the previous
                        // processed row was an upload. For index A with rows Uploaded, Submitted,
                        // Cancled in that order: Uploaded adds Synced, Submitted adds Conducted
                        // and clears the flag, and Cancled is skipped, so the counts depend on the
                        // row order the query returns.
                        if (sameDeviceIndex && !continueCurrentDeviceIndex) {
                            // skip the same DeviceIndex (since it appears multiple times for several actions)
                            continue;
                        }

                        if (!sameDeviceIndex) {
                            // Upload calculation needs to reset on each change of DeviceIndex
                            wasUploaded = false;
                        }

                        lastDeviceIndex = currDeviceIndex;

                        // Get the row for this date
                        if (currRow != null && currDate == currRow.Date) {
                            // Performance improvement, same date for sequential items
                        } else if (grouper.containsKey(currDate)) {
                            currRow = grouper.get(currDate);
                        } else {
                            currRow = new SubjectLogManager.ActionLogHistory(0, 0, 0, currDate);
                            grouper.put(currDate, currRow);
                            retVal.add(currRow);
                        }

                        // Stoped, Filtered and MarkedAsIncomplete change no counts but still clear
                        // continueCurrentDeviceIndex below.
                        switch (action) {
                            case Stoped:
                            case Filtered:
                            case MarkedAsIncomplete:
                                break;
                            case Submitted:
                                currRow.Conducted++;
                                break;
                            case Deleted:
                            case Cancled:
                                currRow.Canceled++;
                                break;
                            case UploadedBySupervisor:
                            case UploadedOffline:
                            case Uploaded:
                                // Each uploaded interview is repeated for each action, assign only 1
                                if (!wasUploaded) {
                                    currRow.Synced++;
                                    wasUploaded = true;
                                }
                                // This continue skips the reset at the end of the loop body, so
                                // the flag stays set for the next row.
                                continueCurrentDeviceIndex = true;
                                // keep continueCurrentDeviceIndex set for the next row
                                continue;
                        }

                        // Any processed non-upload row ends the continuation, so later duplicates
                        // of this device index are skipped again.
                        continueCurrentDeviceIndex = false;

                    } while (cursor.moveToNext());

                    // Sorts newest day first by comparing the rows' millisecond dates in reverse.
                    Collections.sort(retVal, new Comparator<SubjectLogManager.ActionLogHistory>() {

                        @Override
                        public int compare(SubjectLogManager.ActionLogHistory lhs, SubjectLogManager.ActionLogHistory rhs) {
                            return new Date(rhs.Date).compareTo(new Date(lhs.Date));
                        }
                    });

                }

            }

        } catch (Exception e) {
            // If an exception occurs mid-loop, retVal still holds the rows built so far, unsorted,
            // and is returned.
            Logger.LogError(R.string.ERROR_SALS005E, new Object[]{Utils.GetException(e)});
            ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_SALS005E, new Object[]{Utils.GetException(e)});
        } finally {
            // The isClosed check guards against closing a cursor twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Collects files recorded by SilentRecordingStart rows that still exist in the attachment
     * cache directory, keyed by absolute path, so several rows naming one file collapse into one
     * entry and the last row read wins.
     */
    public Hashtable<String, LostAttachmentInfo> GetStartSilentRecordingAttachmentsFromActionLog() {
        Hashtable<String, LostAttachmentInfo> retVal = new Hashtable<String, LostAttachmentInfo>();
        try {
            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetSavedAttachments,
                    DATABASE_TABLE,
                    SubjectLogManager.eSubjectLogAction.SilentRecordingStart.getValue(), "Surveys");
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String deviceIndex = cursor.getString(0);
                        String surveyID = cursor.getString(1);
                        Date date = XMLConvert.StringToDate(cursor.getString(2));
                        String comment = cursor.getString(3);
                        // the comment field contains the filename
                        // extract the filename from the value "TempFileName: blabla"
                        int startIndex = "TempFileName: ".length();
                        comment = comment.substring(startIndex);
                        // The remainder is treated as a file name relative to the attachment cache
                        // directory.
                        File file = new File(FileManager.GetInstance().GetAttachCacheDir() + "/" + comment);
                        if (file.exists()) {
                            LostAttachmentInfo info = new LostAttachmentInfo();
                            info.Datetime = date;
                            info.DeviceIndex = deviceIndex;
                            info.SurveyID = surveyID;
                            info.FileName = file.getName();
                            info.FilePath = file.getAbsolutePath();
                            // The size is stored as display text from Utils.GetFileSizeString, not
                            // as a byte count.
                            info.FileSize = Utils.GetFileSizeString(file.length());
                            retVal.put(info.FilePath, info);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SALS006E, new Object[]{Utils.GetException(ex)});
            ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_SALS006E, new Object[]{Utils.GetException(ex)});
        }
        return retVal;

    }

    /**
     * Same result shape as the silent-recording variant, but for AttachmentSaved rows whose
     * comments embed a full path between "Path: [" and the next "]".
     */
    public Hashtable<String, LostAttachmentInfo> GetSavedAttachmentsFromActionLog() {
        Hashtable<String, LostAttachmentInfo> retVal = new Hashtable<String, LostAttachmentInfo>();
        try {
            // Filter by attachments managed by the action log only
            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetSavedAttachments,
                    DATABASE_TABLE, SubjectLogManager.eSubjectLogAction.AttachmentSaved.getValue(),
                    "Surveys");

            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String deviceIndex = cursor.getString(0);
                        String surveyID = cursor.getString(1);
                        Date date = XMLConvert.StringToDate(cursor.getString(2));
                        String comment = cursor.getString(3);
                        // the comment field contains the full filename
                        // extract the filename from the value "blabla Path: [full path] more text"
                        int startIndex = comment.indexOf("Path: [");
                        if (startIndex != -1) {
                            // found
                            startIndex += "Path: [".length();
                            int endIndex = comment.indexOf("]", startIndex);
                            if (endIndex != -1) {
                                // found
                                comment = comment.substring(startIndex, endIndex);
                                // The extracted text is used as an absolute path, unlike the
                                // cache-directory join in the silent-recording variant.
                                File file = new File(comment);
                                if (file.exists()) {
                                    LostAttachmentInfo info = new LostAttachmentInfo();
                                    info.Datetime = date;
                                    info.DeviceIndex = deviceIndex;
                                    info.SurveyID = surveyID;
                                    info.FileName = file.getName();
                                    info.FilePath = file.getAbsolutePath();
                                    info.FileSize = Utils.GetFileSizeString(file.length());
                                    retVal.put(info.FilePath, info);
                                }

                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SALS006E, new Object[]{Utils.GetException(ex)});
            ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_SALS006E, new Object[]{Utils.GetException(ex)});
        }
        return retVal;
    }

    /**
     * ioFromLine is both input and output: it ends as the ID of the last line read, so repeated
     * calls continue where the previous one stopped. If the query returns IDs above it and 1200
     * rows remain, chunk size 500 yields 500, 500 and 200 lines, then null.
     */
    public String ReadSubjectActionLogLines(RefObject<Integer> ioFromLine, int inChunkSize) {
        // Read up to inChunkSize action log lines after ioFromLine and return them as a json string
        String retVal = null;
        SubjectActionLogLines lines = new SubjectActionLogLines();
        try {
            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetFromLastSyncedIDOrderedAsc, DATABASE_TABLE,
                    String.valueOf(ioFromLine.argvalue));
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SubjectActionLogLine line = new SubjectActionLogLine(cursor);
                        lines.add(line);
                        // Updated per line, so the position reflects every line added even if a
                        // later row throws.
                        ioFromLine.argvalue = line.ID;
                    } while (lines.size() < inChunkSize && cursor.moveToNext());

                    // With no rows, retVal stays null and ioFromLine is left unchanged.
                    if (lines.size() > 0) {
                        retVal = lines.ToJson();
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SALS004E, new Object[]{Utils.GetException(ex)});
            ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_SALS004E, new Object[]{Utils.GetException(ex)});
        }
        return retVal;
    }

    /**
     * Only the first chunk begins with the column header line; every line ends with CRLF.
     */
    public ArrayList<String> ReadTopSubjectActionLog() {
        // Read the action log as text lines, split into chunks of 1000 rows
        ArrayList<String> chunks = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        try {
            String query = ctx.getString(R.string.SQL_SubjectActionLog_GetOrderedDesc, DATABASE_TABLE,
                    "Surveys");
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String header = Database.GetCursorHeaderLine(cursor);
                    builder.append(header).append("\r\n");

                    int count = 0;
                    do {
                        String data = MyGetCurrentCursorData(cursor);
                        builder.append(data).append("\r\n");
                        count++;

                        // Every 1000 rows the builder is flushed into a chunk. For 2500 rows the
                        // chunks hold header plus 1000, 1000 and 500 rows; for exactly 2000 rows
                        // the builder is set to null on the last row, so no empty third chunk is
                        // added.
                        if ((count % 1000) == 0) {
                            String chunk = builder.toString();
                            chunks.add(chunk);
                            if (cursor.isLast()) {
                                builder = null;
                            } else {
                                builder = new StringBuilder();
                            }
                        }
                    } while (cursor.moveToNext());

                    // builder is null only when the final row closed a full chunk; otherwise the
                    // leftover rows form the last chunk.
                    if (builder != null) {
                        String chunk = builder.toString();
                        chunks.add(chunk);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Logger.LogError(R.string.ERROR_SALS004E, new Object[]{Utils.GetException(e)});
            ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_SALS004E, new Object[]{Utils.GetException(e)});
        }
        return chunks;
    }

    /**
     * Renders one row as "[value]" plus a tab per column, with "*DBNULL*" for nulls. Column 3 is
     * shown as the action enum constant, or "Unknown" when forValue throws, and any other
     * exception returns the row text built so far.
     */
    static String MyGetCurrentCursorData(Cursor inCursor) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < inCursor.getColumnCount(); i++) {
                sb.append("[");
                if (inCursor.isNull(i)) {
                    sb.append("*DBNULL*");
                } else if (i == 3) { // action
                    int val = inCursor.getInt(i);
                    try {
                        SubjectLogManager.eSubjectLogAction act = SubjectLogManager.eSubjectLogAction.forValue(val);
                        sb.append(act);
                    } catch (Exception e) {
                        sb.append("Unknown");
                    }
                } else {
                    sb.append(inCursor.getString(i));
                }
                sb.append("]\t");
            }
        } catch (Exception ex) {
        }
        return sb.toString();
    }

}

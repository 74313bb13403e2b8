/*
 * Stores and queries survey subject rows in a local database through a DBWrapper, using SQL
 * templates loaded from Android string resources and filled with format arguments. Two tables
 * share one schema: the live Subjects table and ArchiveSubjects, and several reads choose between
 * them by a flag. Most methods catch every exception, log it with an error resource and report
 * failure through a sentinel such as false, -1, null or an empty collection rather than throwing.
 * Results come back as return values, through RefObject out-parameters, or by adding to lists and
 * maps the caller owns. The excluded and deleted subject IDs kept in fields are fed into
 * ToggleResultsMark, so SetSubjectExcluded changes which rows a later mark toggle touches.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectFlags;
import jaltadex.zenrimex.logic.eSubjectFlags2;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.logic.eSubjectSupervisorState;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.services.proxy.ItemVerInfo;
import jaltadex.zenrimex.services.proxy.SubjectReturnWire;
import jaltadex.zenrimex.services.proxy.eItemType;
import jaltadex.zenrimex.services.proxy.eUserType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

class DE_Subjects {
	public final static String DATABASE_TABLE = "Subjects";
	public final static String DATABASE_TABLE_Archive = "ArchiveSubjects";

	/**
	 * Subject IDs passed into the ToggleResultsMark template, with -1 meaning no subject;
	 * mExcludedSubjectID is set and cleared only by SetSubjectExcluded.
	 */
	int mExcludedSubjectID = -1;
	int mDeletedSubjectID = -1;

	/**
	 * ctx supplies the SQL template strings and db runs them; both are fixed at construction and
	 * shared by every method.
	 */
	private final Context ctx;
	private DBWrapper db;

//region Constructors
	public DE_Subjects(Context inCtx, DBWrapper inDB) {
		ctx = inCtx;
		db = inDB;
	}

//endregion
//region Create, Update, Manage

	/** Create the subjects and archive subjects tables. */
	public void CreateTable() {
		// Both tables come from the same create template, so the archive has the live table's
		// columns; if the first statement throws, the second never runs and one error is logged.
		try {
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_Subjects, DATABASE_TABLE));
			db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_Subjects, DATABASE_TABLE_Archive));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ001E, Utils.GetException(ex));
		}
	}

	/** Drop the subjects and archive subjects tables */
	public void DropTable() {
		// Same order as CreateTable: a failure dropping Subjects skips dropping the archive table.
		try {
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
			db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE_Archive));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ002E, Utils.GetException(ex));
		}
	}

	/** Delete the the inSubjectID row */
	public boolean Delete(int inSubjectID, RefObject<String> outError) {
		boolean retVal = false;
		try {
			// Returns true whenever no exception occurs, even if no row had this ID; on failure
			// the exception text goes to outError.
			String whereClause = String.format("SubjectID = %s", inSubjectID);
			db.delete(DATABASE_TABLE, whereClause, null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ003E, inSubjectID, Utils.GetException(ex));
			outError.argvalue = ex.toString();
		}
		return retVal;
	}

	/** Calculate the next available subject ID over the subject tables */
	public int GetNextID() {
		// Takes the largest value the per-table query gives over Subjects and SubjectAnswers, plus
		// SubjectAttachments for supervisors, so the new ID clears all of them. Example: Subjects
		// gives 12 and SubjectAnswers 15, so 15; a supervisor whose attachments give 20 gets 20. A
		// table whose query fails yields -1, which the max ignores unless every table fails.
		int retVal = -1;// default to invalid ID
		int subjectsID = GetNextID(DATABASE_TABLE);
		int answersID = GetNextID("SubjectAnswers");
		retVal = Math.max(subjectsID, answersID);

		if(LoginManager.GetInstance().getUserType()==eUserType.Supervisor){
			int attachID = GetNextID("SubjectAttachments");
			retVal=Math.max(retVal,attachID);
		}

		// The combined value is passed through GenInfo.GetSubjectID, and that result is what
		// Insert stores as the new SubjectID.
		retVal = GenInfo.GetSubjectID(retVal);
		return retVal;
	}

	/**
	 * Runs the next-ID template for any table name and reads one int from column 0; -1 means the
	 * query threw or returned no row at all.
	 */
	public int GetNextID(final String inTable) {
		int retVal = -1;// default to invalid ID
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(ctx.getString(R.string.SQL_Subjects_GetNextID, inTable), null);
			if (cursor != null && cursor.moveToFirst()) {
				retVal = cursor.getInt(0);
				if (retVal == 0) {// if result is null (no rows), start with
					// ID=1
					retVal = 1;
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ007E, Utils.GetException(ex));
			retVal = -1;// default to invalid ID
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retVal;
	}

	/** Insert a Subject to the database */
	public int Insert(Subject inSubject) {
		int retVal = -1;// default to invalid ID
		try {
			// Values come from GetContentValues(false), then SubjectID is overwritten with a
			// freshly computed ID, so any ID already on the subject is ignored.
			ContentValues initialValues = inSubject.GetContentValues(false);
			retVal = GetNextID();
			initialValues.put(Subject.Fields.SubjectID.toString(), retVal);
			long result = db.insert(DATABASE_TABLE, null, initialValues);
			// A -1 result from insert is treated as failure, so the caller gets -1 instead of the
			// ID that was computed.
			if (result == -1) {
				retVal = -1;// default to invalid ID
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ008E, Utils.GetException(ex));
			retVal = -1;// default to invalid ID
		}
		return retVal;
	}

	/** Update the given subject's row */
	public long Update(Subject inSubject) {
		long retVal = -1;
		try {
			// Uses GetContentValues(true) and targets the row by the subject's ID; returns what
			// db.update reports, or -1 when an exception is thrown.
			ContentValues updateValues = inSubject.GetContentValues(true);
			String whereClause = String.format("SubjectID = %s", inSubject.getID());
			retVal = db.update(DATABASE_TABLE, updateValues, whereClause, null);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ009E, Utils.GetException(ex));
			retVal = -1;
		}
		return retVal;
	}

	public boolean ReadMainSurveyResultCount(Guid inSurveyorID, RefObject<HashMap<Guid, Integer>> outDict) {
		// Reads per-survey counts from the live table for one surveyor by delegating with
		// inFromArchive false.
		return ReadSurveyResultCount(inSurveyorID, false, outDict);
	}

	public boolean SelSubjectIDServerID(int[] inServerIDs, HashMap<Integer, Integer> ioDicSubjectIDServerID) {
		// Adds one SubjectID to ServerID pair per row to the caller's map, overwriting entries
		// with the same SubjectID; the server IDs are joined into the query by
		// Utils.GetIntArrAsString. Returns false if the cursor is null or an exception occurs, and
		// in the latter case the map may already hold some pairs.
		boolean retVal = false;
		try {
			String query = ctx.getString(R.string.SQL_Subjects_SelSubjectIDServerID, DATABASE_TABLE, Utils
					.GetIntArrAsString(inServerIDs));
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int subjectID = cursor.getInt(0);
						int serverID = cursor.getInt(1);
						ioDicSubjectIDServerID.put(subjectID, serverID);
					} while (cursor.moveToNext());
				}
				cursor.close();
				retVal = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ023E, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	private boolean ReadSurveyResultCount(Guid inSurveyorID, final boolean inFromArchive,
	                                      RefObject<HashMap<Guid, Integer>> outDict) {
		boolean retVal = false;
		try {
			// The out map is replaced before the query runs, so on failure the caller gets an
			// empty or partly filled map, never the one it passed in.
			outDict.argvalue = new HashMap<Guid, Integer>();
			String sql;
			// The archive template takes only the table name, so inSurveyorID filters only the
			// live table and is otherwise used just for logging.
			if (inFromArchive) {
				sql = ctx.getString(R.string.SQL_Subjects_GetSurveyResultCount, DATABASE_TABLE_Archive);
			} else {
				sql = ctx.getString(R.string.SQL_Subjects_GetSurveyResultCountBySurveyor, DATABASE_TABLE, inSurveyorID);
			}
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Guid surveyID = new Guid(cursor.getString(0));
						int SubjectCount = cursor.getInt(1);
						// A repeated survey ID in the result overwrites the earlier count.
						outDict.argvalue.put(surveyID, SubjectCount);
					} while (cursor.moveToNext());
				}
				cursor.close();
				retVal = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ010E, inSurveyorID, inFromArchive, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	/** Read subject versions from database with respect to the specified surveyorID */
	public boolean ReadServerResultsVersions(Guid inSurveyorID, List<ItemVerInfo> ioList){
		boolean retVal = false;
		try {
			String query;
			if (inSurveyorID.equals(Guid.Empty)) {
				// use special query for ToSend bag
				query = ctx.getString(R.string.SQL_Subjects_ReadServerResultsVersionsNoSurveyor, DATABASE_TABLE);
			} else {
				// Get all SubjectIDs and ServerSubjectIDs based on SurveyorID
				query = ctx.getString(R.string.SQL_Subjects_ReadServerResultsVersions, DATABASE_TABLE, inSurveyorID);
			}
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Each row becomes a Subject-typed entry with the integer ID from column 0
						// and the version from column 1, appended to the caller's list without
						// clearing it.
						ItemVerInfo Item = new ItemVerInfo();
						Item.SetType(eItemType.Subject);
						Item.SetItemIDInt(cursor.getInt(0));
						Item.SetVersion(cursor.getInt(1));
						ioList.add(Item);
					} while (cursor.moveToNext());
				}
				cursor.close();
				// True only when a cursor was obtained, even if it held no rows.
				retVal = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ011E, inSurveyorID, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	/** Retrieve row to get the InProgress field value */
	public boolean IsSubjectInProgress(int inSubjectID) {
		boolean retVal = true;// in progress by default (as returned value)
		try {
			String sql = ctx.getString(R.string.SQL_Subjects_IsSubjectInProgress, DATABASE_TABLE, inSubjectID);
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Boolean.parseBoolean gives true only for "true" in any letter case; null or
					// any other text gives false. No cursor or no row keeps the default true.
					Boolean inProgress = Boolean.parseBoolean(cursor.getString(0));
					retVal = inProgress;
				}
				cursor.close();
			}// if
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ012E, inSubjectID, Utils.GetException(ex));
			// Unlike the no-row case, a failed query reports the subject as not in progress.
			retVal = false;
		}
		return retVal;
	}

	/**  Toggle mark on subjects, according to the given survey id / surveyor id / min subject id & max subject id. */
	public boolean ToggleResultsMark(Guid inSurveyID, Guid inSurveyorID, boolean inMark,	int inMinSubjectIdOffset,	int inMaxSubjectIdOffset) {
		boolean retVal = true;// success
		try {
			// The template receives the mark value, both field IDs, the current sync-key filter
			// and the ObserverInProgress status value; optional conditions are appended after it,
			// so the template must end where an AND clause can follow.
			StringBuilder query= new StringBuilder(ctx.getString(R.string.SQL_Subjects_ToggleResultsMark, DATABASE_TABLE,
					inMark, mExcludedSubjectID, mDeletedSubjectID,Database.GetFilterSyncKey(),eSubjectStatus.ObserverInProgress.getValue()));
			// An empty Guid means no restriction on that column; the same rule applies to the
			// surveyor check below.
			if (!inSurveyID.equals(Guid.Empty)){
				query.append(String.format("\n\t AND SurveyID = '%s'",inSurveyID.toString()));
			}
			if (!inSurveyorID.equals(Guid.Empty)){
				query.append(String.format("\n\t AND SurveyorID = '%s'",inSurveyorID.toString()));
			}
			// The range is inclusive at both ends: min 100 and max 199 append "SubjectID >= 100
			// AND SubjectID <= 199", so subjects 100 and 199 are both toggled.
			query.append(String.format("\n\t AND SubjectID >= %s AND SubjectID <= %s ",inMinSubjectIdOffset,inMaxSubjectIdOffset));
			db.execSQL(query.toString());
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ013E, inSurveyID, inSurveyorID, inMark, inMinSubjectIdOffset,
					inMaxSubjectIdOffset, Utils.GetException(ex));
			retVal = false;// failure
		}
		return retVal;
	}

	/** SetCompleted for subject */
	public boolean SetCompleted(SubjectHeader inSubjectHeader, boolean inCompleted) {
		boolean retVal = true;
		try {
			// All header fields go into one template statement; returns true unless execSQL
			// throws, whatever number of rows changed.
			String query = ctx.getString(R.string.SQL_Subjects_SetCompleted, DATABASE_TABLE, inSubjectHeader.Flags,
					inSubjectHeader.FilteredOut, inSubjectHeader.ID, inSubjectHeader.SurveyID, inSubjectHeader.SurveyorID,
					inCompleted);
			db.execSQL(query);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ014E, inSubjectHeader.ID, inSubjectHeader.SurveyID,
					inSubjectHeader.SurveyorID, inSubjectHeader.Flags, inSubjectHeader.FilteredOut, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	public boolean AppendSubjectFlag(Subject inSubject, eSubjectFlags inFlag) {
		boolean retVal = false;
		try {
			// Passes the flag's numeric value with the subject's ID, survey and surveyor; how it
			// combines with the stored flags is decided by the template. Returns true unless an
			// exception occurs.
			String query = ctx.getString(R.string.SQL_Subjects_AppendSubjectFlags, DATABASE_TABLE, inFlag.getValue(), inSubject.getID(), inSubject.getSurveyID(), inSubject.getSurveyorID());
			db.execSQL(query);
			retVal = true;
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ014E, inSubject.getID(), inSubject.getSurveyID(),
					inSubject.getSurveyorID(), inSubject.getFlags(), Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	public boolean SetWaitForParent(Subject inSubject, boolean inWaitForParent) {
		boolean retVal = false;
		try {
			// The boolean is written as 1 or 0 for the template.
			String query = ctx.getString(R.string.SQL_Subjects_SetWaitForParent, DATABASE_TABLE, inWaitForParent?1:0, inSubject.getID(), inSubject.mSurveyID, inSubject.getSurveyorID());
			db.execSQL(query);
			retVal = true;
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ015E, inSubject.getID(), inSubject.getSurveyID(),
					inSubject.getSurveyorID(), inWaitForParent, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	/** GetResultsCount. */
	public int GetResultsCount(final String infilter) {
		int retVal = 0;
		try {
			// The filter is used twice: inserted as SQL text and passed to
			// Database.GetFilterSyncKey to build the sync-key part. Returns 0 both when the count
			// is zero and when the query fails.
			String query = ctx.getString(R.string.SQL_Subjects_GetResultsCount, DATABASE_TABLE, infilter, Database.GetFilterSyncKey(infilter));
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					retVal = cursor.getInt(0);
				}

				cursor.close();
			}// if
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ016E, infilter, Utils.GetException(ex));
		}

		return retVal;
	}

	public boolean SetSubjectExcluded(int inSubjectID, boolean inExclude) {
		boolean retVal = false;
		// Clearing succeeds only for the subject currently excluded; clearing any other ID returns
		// false and leaves the field unchanged.
		if (!inExclude) {
			if (inSubjectID == mExcludedSubjectID) {
				mExcludedSubjectID = -1;
				retVal = true;
			}
		} else{
			// A subject can be excluded only when IsSubjectInProgress reports false, and that
			// method also returns false when its query throws. Only one subject is excluded at a
			// time; a new exclusion replaces the previous one.
			if (!IsSubjectInProgress(inSubjectID)) {
				retVal = true;
				mExcludedSubjectID = inSubjectID;
			}
		}
		return retVal;
	}

//endregion

//region Read

	/**
	 * Get ArrayList of SubjectHeaders according to the given filter
	 */
	public ArrayList<SubjectHeader> GetSubjectHeaders(String inFilter, final boolean inFromArchive) {
		ArrayList<SubjectHeader> retVal = new ArrayList<SubjectHeader>();
		Cursor cursor = null;
		try {
			String SubjectTable = DATABASE_TABLE;
			if (inFromArchive) {
				SubjectTable = DATABASE_TABLE_Archive;
			}
			// Chooses the live or archive table; inFilter is inserted as SQL and also passed to
			// Database.GetFilterSyncKey.
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectHeaders, SubjectTable, inFilter, Database.GetFilterSyncKey(inFilter));
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SubjectHeader currentSubjectHeader = new SubjectHeader(cursor, false);
						retVal.add(currentSubjectHeader);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			// After an exception the list still holds the headers read so far, and the finally
			// block closes the cursor.
			Logger.LogError(R.string.ERROR_DESBJ037E, inFilter, Utils.GetException(ex));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retVal;
	}

	/**
	 * Get the Subjects matching the filter; large SerBags are read in chunks
	 * 
	 * @param inFilter
	 *            additional filter
	 * @param inFromArchive
	 *            if true the data will be asked from archive table
	 */
	public Subjects GetSubjects(Guid inSurveyID, Guid inSurveyorID, String inFilter, final boolean inFromArchive) {
		Subjects retVal = new Subjects(inSurveyID, inSurveyorID);
		try {
			String table;
			if (inFromArchive) {
				table = DATABASE_TABLE_Archive;
			} else
				table = DATABASE_TABLE;

			//Read Subjects which have a small serbag first.
			int actualBlobLength = 204800;
			// Example: filter "SurveyID='x'" becomes "SurveyID='x' AND  (SerBag is null Or
			// Length(SerBag) < 204800)"; an empty filter becomes just the condition after a space.
			String serbagMissingFilter = inFilter + (DotNetToJavaStringHelper.isNullOrEmpty(inFilter) ? " " : " AND ");
			serbagMissingFilter += String.format(" (SerBag is null Or Length(SerBag) < %s)", actualBlobLength);

			String query = ctx.getString(R.string.SQL_Subjects_GetSubjects_Full, table, serbagMissingFilter, Database.GetFilterSyncKey(serbagMissingFilter));
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Subject currentSubject = new Subject(cursor);
						retVal.Add(currentSubject);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			//Then patch up the retValu with large SerBags
			if (DotNetToJavaStringHelper.isNullOrEmpty(inFilter)){
				serbagMissingFilter = String.format(" Length(SerBag) >= %s ", actualBlobLength);
			} else {
				serbagMissingFilter = inFilter + String.format(" AND Length(SerBag) >= %s ", actualBlobLength);
			}

			query = ctx.getString(R.string.SQL_Subjects_GetSubjects_Sans_SerBag, table, serbagMissingFilter, Database.GetFilterSyncKey(serbagMissingFilter));
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Logged once per call, and only when at least one large row exists.
					Logger.LogMessage(R.string.ERROR_DESBJ036I);
					do {
						Subject currentSubject = new Subject(cursor);
						retVal.Add(currentSubject);
						boolean serbagRead = false;

						// The slice offset starts at 1 and advances by the length of each slice
						// returned.
						int lastLoc = 1;
						int readAtTime = actualBlobLength;

						// The total SerBag length is read first so the builder can be pre-sized
						// and the loop knows when to stop.
						Cursor localCursor = db.rawQuery(ctx.getString(R.string.SQL_Subjects_GetSubjectSerBagSize, table, currentSubject.getID()),null);
						if (localCursor != null) {
							if (localCursor.moveToFirst()) {
								boolean completed = true;
								int Size = localCursor.getInt(0);
								StringBuilder sb = new StringBuilder(Size);
								// Runs until the text reaches Size or a slice query returns no
								// row. Example: Size 500000 reads 204800 characters at 1, 204800
								// at 204801 and 90400 at 409601, ending at exactly 500000.
								while ((sb.length() < Size) && completed) {
									completed=false;
									Cursor moreBagCursor = db.rawQuery(ctx.getString(R.string.SQL_Subjects_GetSubjectSerBagChunk, table, currentSubject.getID(), lastLoc, readAtTime),null);
									if (moreBagCursor != null) {
										if (moreBagCursor.moveToFirst()) {
											String partial = moreBagCursor.getString(0);
											sb.append(partial);
											lastLoc += partial.length();
											completed = true;
										}
										moreBagCursor.close();
									}
								}
								// Only a SerBag of exactly the reported size is accepted; anything
								// else leaves serbagRead false.
								if (sb.length() == Size){
									currentSubject.setSerBag(sb.toString());
									serbagRead = true;
								}
							}
							localCursor.close();
						}
						if (!serbagRead){
							// This throw reaches the outer catch, so one unreadable large SerBag
							// makes the whole call return null instead of a partial set.
							throw new Exception(String.format("Could not get SerBag for Subject[%1$s]",currentSubject.getID()));
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			//Sort the subjects by ID
			Collections.sort(retVal, new Comparator<Subject>() {
				@Override
				public int compare(Subject lhs, Subject rhs) {
					return lhs.getID() - rhs.getID();
				}
			});
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ017E, inFilter, Utils.GetException(ex));
			// null here differs from an empty Subjects when nothing matched, so callers can tell
			// failure from no rows.
			retVal = null;
		}
		return retVal;
	}

	/** Get all SubejctInfos by given filter */
	public SubjectInfo[] GetSubjectInfosByFilter(String inFilter) {
		SubjectInfo[] retVal = null;
		try {
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectInfoByFilter, DATABASE_TABLE, inFilter, Database.GetFilterSyncKey(inFilter));
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				retVal = new SubjectInfo[0];// return empty array if cursor is
				// empty
				if (cursor.moveToFirst()) {
					// The array is sized from getCount and filled in cursor order.
					retVal = new SubjectInfo[cursor.getCount()];
					int i = 0;
					SubjectInfo current;
					do {
						current = new SubjectInfo();
						retVal[i] = current;
						current.SubjectID = cursor.getInt(0);
						current.SurveyID = new Guid(cursor.getString(1));
						current.SID = cursor.getInt(2);
						current.DeviceIndex = cursor.getInt(3);
						try {
							// A null SyncKey column leaves SyncKey unset; an unparsable value is
							// logged and also left unset without stopping the row.
							if (!cursor.isNull(4))
								current.SyncKey = new Guid(cursor.getString(4));
						} catch (Exception ex) {
							Logger.LogError(R.string.ERROR_DESBJ042E, inFilter, Utils.GetException(ex));
						}
						try {
							// Completed is true only when the column reads "true" ignoring case;
							// if reading it throws, the row is treated as completed.
							current.Completed = DotNetToJavaStringHelper.stringsEqualIgnoreCase(cursor.getString(5), "true");
						} catch (Exception ex) {
							current.Completed = true;
							Logger.LogError(R.string.ERROR_DESBJ043E, inFilter, Utils.GetException(ex));
						}
						i++;
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			// Returns null when the cursor is null or the query fails before any row; an exception
			// while reading rows returns the array with later slots still null.
			Logger.LogError(R.string.ERROR_DESBJ018E, inFilter, Utils.GetException(ex));
		}
		return retVal;
	}

	/** Get all SubjectIDs by given filter */
	public Hashtable<Integer, Integer> GetSubjectIDsByFilter(String inFilter) {
		Hashtable<Integer, Integer> retVal = null;
		try {
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectIDByFilter, DATABASE_TABLE, inFilter,
					Database.GetFilterSyncKey(inFilter));
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				// Maps SubjectID to DeviceIndex; a repeated SubjectID keeps the last row's value.
				// null means no cursor or a failure before the table was created.
				retVal = new Hashtable<Integer, Integer>();
				if (cursor.moveToFirst()) {
					do {
						int subjectID = cursor.getInt(0);
						int deviceIndex = cursor.getInt(1);
						retVal.put(subjectID, deviceIndex);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ018E, inFilter, Utils.GetException(ex));
		}
		return retVal;
	}

	/** Get all SubjectIDs */
	public int[] GetSubjectIDs() {
		// null signals failure while an empty array signals no rows, so callers must check both.
		int[] retVal = null;
		try {
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectIDs, DATABASE_TABLE);
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				retVal = new int[0];// return empty array if cursor is empty
				if (cursor.moveToFirst()) {
					retVal = new int[cursor.getCount()];
					int i = 0;
					do {
						int current = cursor.getInt(0);
						retVal[i] = current;
						i++;
					} while (cursor.moveToNext());
				}

				cursor.close();
			}// if
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ018E, Utils.GetException(ex));
		}
		return retVal;
	}

	/** Get the IDs of the surveyor's subjects that can be sent */
	List<Integer> GetSendableSubjectIds(UILogic.SyncData inProcessData) {
		List<Integer> retVal = new ArrayList<Integer>();
		try {
			// The template is filled by String.format below in this order: table, surveyor
			// condition, sync-key filter, ObserverInProgress value, IsDirty value.
			String query = ctx.getString(R.string.SQL_Subjects_GetSendableSubjectIds);
			String filter = "";
			// In offline mode only subjects whose SupervisorState is Approved or Rejected pass, on
			// top of the sync-key filter.
			if (Database.sIsOfflineMode) {
				filter = String.format(" (%1$s AND SupervisorState in (%2$s))", Database.GetFilterSyncKey(), Utils
						.GetIntArrAsString(new int[]{eSubjectSupervisorState.Approved.getValue(), eSubjectSupervisorState.Rejected.getValue()}));
			} else {
				filter = Database.GetFilterSyncKey();
			}
			// An empty surveyor is written to the subject log and then thrown, which the catch
			// below turns into a logged error and an empty list.
			if (inProcessData.Surveyor.getID().equals(Guid.Empty)) {
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.ErrorUploadWithEmptySurveyor, inProcessData.SurveyID,
						"", String.format("OfflineMode[%1$s]", Database.sIsOfflineMode));
				throw new Exception("Surveyor ID cannot be empty when performing Sync");
			}
            // filter by surveyor and by current sync key
			query = String.format(
					query,
					DATABASE_TABLE,
					(String.format("and (SurveyorID = '%s')", inProcessData.Surveyor.getID().toString())),
					filter
					,eSubjectStatus.ObserverInProgress.getValue()
					,eSubjectFlags2.IsDirty.getValue());


			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int subjectID = cursor.getInt(0);
						// Counters on inProcessData are added to, not reset, so they accumulate
						// across calls that share the same SyncData.
						inProcessData.TotalSubjectCount++;
						int tasksCount = cursor.getInt(1);
						// Example: rows with task counts 0, 2 and 1 on an UploadOffline sync add 3
						// to TotalSubjectCount and 1 to TotalTaskCount and return only the first
						// and third IDs; other sync types return all three.
						if (tasksCount > 1) {
							inProcessData.TotalTaskCount++;
							// subjects with tasks are not sent on offline upload
							if (inProcessData.SyncDetails.SyncType != eSyncType.UploadOffline) {
								retVal.add(subjectID);
							}
						} else {
							retVal.add(subjectID);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}// if
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ019E, inProcessData.Surveyor.getID(), Utils.GetException(ex));
		}
		return retVal;
	}
//endregion

//region Update

	/** Update the synkey for the given subject IDs */
	public boolean UpdateSyncKey(Guid inSyncKey, int[] inSubjectIDs) {
		boolean retVal = false;
		try {
			// All IDs go into one IN list; returns true even if no row matched.
			String whereClause = String.format("SubjectID in (%1$s)", Utils.GetIntArrAsString(inSubjectIDs));
			ContentValues args = new ContentValues();
			// A null key is written as SQL NULL rather than as text.
			if (inSyncKey == null) {
				args.putNull("SyncKey");
			} else {
				args.put("SyncKey", inSyncKey.toString());
			}
			// update database
			db.update(DATABASE_TABLE, args, whereClause, null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ028E, Utils.GetIntArrAsString(inSubjectIDs) , Utils.GetException(ex));
		}
		return retVal;
	}

	/** Set the new parent IDs of the child subjects and mark them, in one transaction */
	public void InnerUpdateChildSubjectsParentIDAndMark(int[] inOldSubjectIDs, int[] inSubjectIDs, boolean inWaitForParent) {
		boolean success = false;
		try {
			// Every per-pair update runs in one transaction that is marked successful only if all
			// statements ran, so a failure anywhere leaves none of them committed.
			db.beginTransaction();
			String queryWaitForParent = ctx.getString(R.string.SQL_Subjects_InnerUpdateChildSubjectsParentIDAndMark);
			String queryWaitForParentCompleted = ctx.getString(R.string.SQL_Subjects_InnerUpdateChildSubjectsParentIDAndMarkCompleted);
			for (int i = 0; i < inOldSubjectIDs.length; i++) {
				// Pairs are matched by index, so inSubjectIDs must be at least as long as
				// inOldSubjectIDs; the flag picks one of the two templates for all pairs.
				String query = String.format(inWaitForParent?queryWaitForParent:queryWaitForParentCompleted, DATABASE_TABLE, inSubjectIDs[i], inOldSubjectIDs[i]);
				db.execSQL(query);
			}
			success=true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ020E,Utils.GetIntArrAsString(inOldSubjectIDs),Utils.GetIntArrAsString(inSubjectIDs),inWaitForParent, Utils.GetException(ex));
		} finally {
			if (success){
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
	}

	public boolean UpdateSubjectFromServer(int inLocalSubjectID, SubjectReturnWire inWire, boolean inIsDirty) {
		boolean retVal = false;
		try{
			// Passes the server's subject ID and version, the bitwise complement of the IsDirty
			// value, and either that value or 0 depending on inIsDirty, targeting the row by its
			// local ID.
			String query = ctx.getString(R.string.SQL_Subjects_UpdateSubjectFromServer,DATABASE_TABLE,inWire.getSubjectID(),~eSubjectFlags2.IsDirty.getValue(),(inIsDirty?eSubjectFlags2.IsDirty.getValue():0L),inWire.getVersion(),inLocalSubjectID);

			db.execSQL(query);
			retVal=true;
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ040E,inLocalSubjectID,inWire.getSubjectID(),inWire.getVersion(),inIsDirty,Utils.GetException(ex));
		}
		return retVal;
	}

	public boolean UpdateServerSubjectSurveyorID(Guid inSurveyorID) {
		boolean retVal = false;
		try {
			// Passes the new surveyor ID and the empty Guid text to the template; returns true
			// unless execSQL throws.
			String query = ctx.getString(R.string.SQL_Subjects_UpdateServerSubjectSurveyorID, DATABASE_TABLE,
					inSurveyorID.toString(), Guid.Empty.toString());
			db.execSQL(query);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ021E, inSurveyorID.toString(), Utils.GetException(ex));
		}

		return retVal;
	}

	public boolean UpdateServerSubjectSurveyorIDBUG(Guid inSurveyorID){
		boolean retVal = false;
		try {
			// The selected IDs are gathered and each written to the server log before the update
			// statement runs, so the log lists rows as they stood before the change.
			String query = ctx.getString(R.string.SQL_Subjects_SelectServerSubjectSurveyorIDBUG,DATABASE_TABLE,inSurveyorID.toString());
			List<Integer> ids = new ArrayList<Integer>();
			Cursor cursor = db.rawQuery(query, null);
			if (cursor!=null){
				if (cursor.moveToFirst()){
					do{
						ids.add(cursor.getInt(0));
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
			for (int serverid:ids){
				ServerLogManager.GetInstance().AddServerLog("ServerSubject %s was set to surveyor %s",new Object[]{serverid,inSurveyorID.toString()});
			}
			query = ctx.getString(R.string.SQL_Subjects_UpdateServerSubjectSurveyorIDBUG,DATABASE_TABLE,inSurveyorID.toString());
			db.execSQL(query);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ021E, inSurveyorID.toString(), Utils.GetException(ex));
		}

		return retVal;

	}

	public int GetSubjectIDFilter(Guid inSurveyID, String inFilter) {
		int retVal = -1;
		try{
			// Returns column 0 of the first matching row, or -1 for no row or an error; errors
			// here are not logged.
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectIDsByFilter
					,DATABASE_TABLE,inSurveyID.toString(),inFilter,Database.GetFilterSyncKey(inFilter));
			Cursor cursor = db.rawQuery(query,null);
			if (cursor!=null){
				if (cursor.moveToFirst()){
					retVal = cursor.getInt(0);
				}
				cursor.close();
			}
		}catch (Exception ex){
			retVal = -1;
		}
		return retVal;
	}

	public int GetSubjectIDByTasksID(Guid inSurveyID, int inTaskID, Guid inSurveyorID){
		int retVal = -1;
		try{
			// Returns the first row's value, or -1 when nothing matches or the query fails.
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectIDByTasksID, DATABASE_TABLE, inSurveyID.toString(), inTaskID, inSurveyorID, Database.GetFilterSyncKey());
			Cursor cursor = db.rawQuery(query,null);
			if (cursor!=null){
				if (cursor.moveToFirst()){
					retVal = cursor.getInt(0);
				}
				cursor.close();
			}
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ022E,inSurveyID.toString(),inTaskID,Utils.GetException(ex));
			retVal = -1;
		}
		return retVal;
	}

	public int GetSubjectServerIDBySubjectID(Guid inSurveyID, int inSubjectID){
		int retVal = -1;
		try{
			// Same sentinel rule: -1 covers both no matching row and a failed query.
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectServerIDBySubjectID, DATABASE_TABLE, inSurveyID.toString(), inSubjectID, Database.GetFilterSyncKey());
			Cursor cursor = db.rawQuery(query,null);
			if (cursor!=null){
				if (cursor.moveToFirst()){
					retVal = cursor.getInt(0);
				}
				cursor.close();
			}
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ038E,inSurveyID.toString(),inSubjectID,Utils.GetException(ex));
			retVal = -1;
		}
		return retVal;
	}

	/** Get the subject data of the given tasks, skipping empty values */
	public java.util.Hashtable<Integer, String>  GetTasksSubjectData(int[] inTaskIDs){
		java.util.Hashtable<Integer, String> retVal = new java.util.Hashtable<Integer, String>() ;
		try{
			// Rows with null or empty subject data are skipped, and a repeated ID keeps the last
			// non-empty value; on failure the entries read so far are returned.
			String query = ctx.getString(R.string.SQL_Subjects_GetTasksSubjectData, DATABASE_TABLE,Utils.GetIntArrAsString(inTaskIDs),Database.GetFilterSyncKey());
			Cursor cursor = db.rawQuery(query,null);
			if (cursor!=null){
				if (cursor.moveToFirst()){
					do{
						int tempID = cursor.getInt(0);
						String tempSubjectData = cursor.getString(1);
						if (!DotNetToJavaStringHelper.isNullOrEmpty(tempSubjectData))
							retVal.put(tempID,tempSubjectData);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ039E,Utils.GetException(ex));
		}
		return retVal;
	}



	//getting the ID of a subject by SID and deviceIndex number
	public int GetSubjectIDByDeviceIndexAndSID(int inDeviceIndex, int inSID) {
		int retVal = -1;
		try{
			// The template takes SID before device index, the reverse of this method's parameter
			// order.
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectIDBySIDAndDeviceIndex, DATABASE_TABLE, inSID, inDeviceIndex);
			Cursor cursor = db.rawQuery(query,null);
			if (cursor!=null){
				if (cursor.moveToFirst()){
					retVal = cursor.getInt(0);
				}
				cursor.close();
			}
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ026E,inSID, inDeviceIndex ,Utils.GetException(ex));
			retVal = -1;
		}
		return retVal;
	}



	public String GetSubjectDeviceIndex(int inSubjectID, RefObject<String> outError) {
		String retVal = null;
		// outError is cleared first so a stale message never survives; a null return with null
		// outError means no row matched.
		outError.argvalue=null;
		try {
			Cursor cursor = db.rawQuery(ctx.getString(R.string.SQL_Subjects_GetSubjectDeviceIndexByID,
					DATABASE_TABLE, Integer.toString(inSubjectID)), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int SID = cursor.getInt(0);
					int deviceIndex = cursor.getInt(1);
					// The display string is built by Utils from the row's SID and device index.
					retVal = Utils.GetSubjectDisplayDeviceIndex(SID, deviceIndex);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			outError.argvalue=ex.toString();
		}
		return retVal;
	}

	public int[] GetSubjectIDsBySyncKey(Guid inSyncKey) {
		int[] retVal = null;
		try{
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectIDsBySyncKey, DATABASE_TABLE, inSyncKey.toString());
			Cursor cursor = db.rawQuery(query,null);
			if (cursor!=null){
				// Empty array when no rows match; null only when the cursor is null or an
				// exception occurs.
				retVal  = new int[0];
				if (cursor.moveToFirst()){
					retVal = new int[cursor.getCount()];
					int i = 0;
					do {
						int current = cursor.getInt(0);
						retVal[i] = current;
						i++;
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ031E,inSyncKey,Utils.GetException(ex));
		}
		return retVal;

	}

	public OfflineSubject[] GetOfflineSubjects(){
		OfflineSubject[] retVal = null;
		try{
			String query = ctx.getString(R.string.SQL_Subjects_SelectOfflineSyncSubjects,DATABASE_TABLE);
			Cursor cursor = db.rawQuery(query,null);
			if (cursor!=null){
				retVal  = new OfflineSubject[0];
				if (cursor.moveToFirst()){
					retVal = new OfflineSubject[cursor.getCount()];
					int i = 0;
					do {
						// Each OfflineSubject is built from the current cursor row, in cursor
						// order.
						OfflineSubject current = new OfflineSubject(cursor);
						retVal[i] = current;
						i++;
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ029E,Utils.GetException(ex));
		}
		return retVal;
	}

	/** Update the Subject's SupervisorState and SupervisorComment */
	public boolean UpdateSubjectSupervisorState(int inSubjectID, eSubjectSupervisorState inSubjectSupervisorState, String inComment){
		boolean retVal = false;
		try{
			ContentValues args = new ContentValues();
			args.put("SupervisorState", inSubjectSupervisorState.getValue());
			args.put("SupervisorComment", inComment);
			int result = db.update(DATABASE_TABLE, args,String.format("SubjectID=%1$s", inSubjectID), null);
			// Success means exactly one row was updated; zero or several matching rows both return
			// false.
			if (result == 1){
				retVal = true;
			} else {
				retVal = false;
			}
		} catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ030E, inSubjectID,inSubjectSupervisorState, inComment, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	/** Get synced subject infos of the surveyor */
	public boolean GetSyncedSubjectInfos(Guid inSurveyorID, List<ItemVerInfo> ioList){
		boolean retVal = false;
		try{
			// Each row becomes a SyncedSubject entry whose ID is the Guid in column 0, appended to
			// the caller's list.
			String query = ctx.getString(R.string.SQL_Subjects_GetSyncedSubjectsUniqueNum, DATABASE_TABLE, inSurveyorID);
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do{
						ItemVerInfo subjectInfo = new ItemVerInfo();
						subjectInfo.SetType(eItemType.SyncedSubject);
						subjectInfo.SetItemID(new Guid(cursor.getString(0)));
						ioList.add(subjectInfo);
					}while(cursor.moveToNext());
				}
				cursor.close();
				retVal = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ032E,inSurveyorID,Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	public boolean GetSubjectInfoByUniqueNum(Guid inSubjectUniqueNum, RefObject<SubjectInfo> outSubjectInfo) {
		boolean retVal = false;
		outSubjectInfo.argvalue = null;
		try {
			// Builds a UniqueNum filter and passes an empty string where other callers pass
			// Database.GetFilterSyncKey; only the first matching row is used.
			String filter = String.format("UniqueNum = '%1$s'", inSubjectUniqueNum);
			String query = ctx.getString(R.string.SQL_Subjects_GetSubjectInfoByFilter, DATABASE_TABLE, filter, "");
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					outSubjectInfo.argvalue = new SubjectInfo();
					outSubjectInfo.argvalue.SubjectID = cursor.getInt(0);
					outSubjectInfo.argvalue.SurveyID = new Guid(cursor.getString(1));
					outSubjectInfo.argvalue.SID = cursor.getInt(2);
					outSubjectInfo.argvalue.DeviceIndex = cursor.getInt(3);
					// SyncKey is parsed without the null check used in GetSubjectInfosByFilter; if
					// it throws, the outer catch returns false while argvalue keeps the partly
					// filled object.
					outSubjectInfo.argvalue.SyncKey = new Guid(cursor.getString(4));
					try {
						outSubjectInfo.argvalue.Completed = DotNetToJavaStringHelper.stringsEqualIgnoreCase(cursor.getString(5), "true");
					} catch (Exception ex) {
						outSubjectInfo.argvalue.Completed = true;
						Logger.LogError(R.string.ERROR_DESBJ041E, inSubjectUniqueNum, Utils.GetException(ex));
					}
					retVal = true;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESBJ033E, inSubjectUniqueNum, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	public boolean GetSyncedSubjectUniqueNumsForBuckets(Guid inSurveyID, RefObject<List<String>> outSubjectUniqueNums){
		boolean retVal = false;
		try{
			String query = ctx.getString(R.string.SQL_Subjects_GetSyncedSubjectUniqueNumsForBuckets,DATABASE_TABLE,inSurveyID);
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				// The out list is created only once a cursor exists; when the cursor is null it
				// stays unchanged and false is returned.
				outSubjectUniqueNums.argvalue = new ArrayList<String>();
				if (cursor.moveToFirst()) {
					do {
						outSubjectUniqueNums.argvalue.add(cursor.getString(0));
					} while (cursor.moveToNext());

				}
				cursor.close();
				retVal = true;
			}
		}catch (Exception ex){
			Logger.LogError(R.string.ERROR_DESBJ034E, inSurveyID, Utils.GetException(ex));
			retVal=false;
		}
		return retVal;
	}

//endregion

}

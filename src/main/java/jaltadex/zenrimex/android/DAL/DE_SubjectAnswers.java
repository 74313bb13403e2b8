/*
 * Reads and writes subject answer rows in a live table and an archive table, both created from the
 * same SQL resource string formatted with the table name. CreateTable and DropTable run each
 * statement against both tables. Deletes and inserts touch only the live table, and reads can use
 * either one. Failures are caught and logged instead of thrown, so callers learn of them through a
 * false, -1 or null result, or through the error text returned by Delete.
 */
package jaltadex.zenrimex.android.DAL;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.ServerLogManager;

import java.util.Hashtable;

class DE_SubjectAnswers {
	private DBWrapper db;
	private final Context ctx;

	public static final String DATABASE_TABLE = "SubjectAnswers";
	public static final String DATABASE_TABLE_Archive = "ArchiveSubjectAnswers";

	public DE_SubjectAnswers(Context inCtx, DBWrapper inDB) {
		this.ctx = inCtx;
		this.db = inDB;
	}

	public void CreateTable() {
		try {
			this.db.execSQL(this.ctx.getString(R.string.SQL_CREATE_TABLE_SubjectAnswers, DATABASE_TABLE));
			this.db.execSQL(this.ctx.getString(R.string.SQL_CREATE_TABLE_SubjectAnswers, DATABASE_TABLE_Archive));
			this.db.execSQL(this.ctx.getString(R.string.SQL_SubjectAnswers_CreateIndex, DATABASE_TABLE));
			this.db.execSQL(this.ctx.getString(R.string.SQL_SubjectAnswers_CreateIndex, DATABASE_TABLE_Archive));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESANS001E, Utils.GetException(ex));
		}
	}

	public void DropTable() {
		try {
			this.db.execSQL(this.ctx.getString(R.string.SQL_SubjectAnswers_DropIndex, DATABASE_TABLE));
			this.db.execSQL(this.ctx.getString(R.string.SQL_SubjectAnswers_DropIndex, DATABASE_TABLE_Archive));
			this.db.execSQL(this.ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
			this.db.execSQL(this.ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE_Archive));
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESANS002E, Utils.GetException(ex));
		}
	}

	public boolean Delete(int inSubjectID, RefObject<String> outError) {
		outError.argvalue = "";
		boolean retVal = false;
		try {
			// The ID is an int, so it goes into the clause unquoted; for example, 42 gives
			// "SubjectID = 42". True means only that no exception occurred, not that any row was
			// removed.
			String WhereClause = String.format("SubjectID = %s", inSubjectID);
			this.db.delete(DATABASE_TABLE, WhereClause, null);
			retVal = true;
		} catch (Exception ex) {
			outError.argvalue = ex.toString();
			Logger.LogError(R.string.ERROR_DESANS003E, inSubjectID, Utils
					.GetException(ex));
		}
		return retVal;
	}

	public boolean DeleteJunk(int inSubjectID, boolean inKeepAllVisitedAnswers) {
		try {
			// When visited answers are kept, a row qualifies only if Visited is the text 'false'
			// or QuestionID is zero or negative. Otherwise every empty row of the subject is
			// removed.
			String s = inKeepAllVisitedAnswers ? " And ((Visited = 'false') or (QuestionID <= 0)) " : "";
			// A row counts as empty when all four text columns are null or match '', which like
			// only matches the empty string. For example, subject 7 with keeping on adds the
			// Visited and QuestionID test after the four checks.
			String WhereClause = String.format("SubjectID = %1$s \t" +
					"and (Data is null or Data like '') \t" +
					"and (OldData is null or OldData like '') \t" +
					"and (AnswerComment is null or AnswerComment like '') \t" +
					"and (AdditionalText is null or AdditionalText like '') \t" +
					"%2$s ", inSubjectID, s);
			this.db.delete(DATABASE_TABLE, WhereClause, null);
			return true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DESANS008E, inSubjectID, inKeepAllVisitedAnswers, Utils.GetException(ex));
			return false;
		}
	}

	@SuppressLint("NewApi") 
	public boolean Insert(SubjectAnswers inSubjectAnswers) {
		boolean retVal = true;
		// A null or empty list returns true without opening an insert helper.
		if (inSubjectAnswers != null && inSubjectAnswers.size() > 0) {
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(this.db.DB(), DATABASE_TABLE);
			// Column indexes are looked up once from the first answer and reused for every row.
			Hashtable<String, Integer> helperColumns = inSubjectAnswers.get(0).GetInsertHelperColumns(false, ih);
			for (SubjectAnswer subjectAnswer : inSubjectAnswers) {
				try {
					// In debug builds an answer with SubjectID 0 throws, and the catch below logs
					// it, marks the result false and moves on to the next answer.
					if (GenInfo.IsDebug() &&  subjectAnswer.mSubjectID == 0) {
	                    Logger.LogError("SUBJECTANSWER WITH 0");
	                    throw new Exception("SUBJECTANSWER WITH 0");	                
					}
	                
					ih.prepareForInsert();
					subjectAnswer.SetInsertHelperValues(false, ih, helperColumns);
					// A failed execute stops the loop, and rows already inserted stay. An
					// exception, by contrast, marks failure but lets later answers still be
					// inserted.
					if (ih.execute() == -1) {
						retVal = false;
						break;
					}
					
				} catch (Exception e) {
					Logger.LogError(R.string.ERROR_DESANS005E, Utils
							.GetException(e));
					retVal = false;
				}
			}
			if (ih != null){
				ih.close();
			}
				

		}
		return retVal;
	}

	/**
	 * Returns the new row ID from insert, or -1 if building the values or inserting fails,
	 * including the debug rejection of SubjectID 0.
	 */
	public long Insert(SubjectAnswer inSubjectAnswer) {
		long retVal = -1;
		try {
            if (GenInfo.IsDebug() &&  inSubjectAnswer.mSubjectID == 0) {
                Logger.LogError("SUBJECTANSWER WITH 0");
                throw new Exception("SUBJECTANSWER WITH 0");	                
            }
			ContentValues initialValues = inSubjectAnswer.GetContentValues(false);
			retVal = this.db.insert(DATABASE_TABLE, null, initialValues);
		} catch (Exception e) {
			Logger.LogError(R.string.ERROR_DESANS005E, Utils.GetException(e));
		}
		return retVal;
	}

	public SubjectAnswers GetSubjectAnswers(int inSubjectID, boolean inFromArchive) {
		// Starts as an empty list for the subject, so a query with no rows returns an empty list,
		// while a failure of the query itself returns null.
		SubjectAnswers retVal = new SubjectAnswers(inSubjectID);
		try {
			String query = this.ctx.getString(R.string.SQL_SubjectAnswers_GetSubjectAnswers, inFromArchive ? DATABASE_TABLE_Archive : DATABASE_TABLE, inSubjectID);
			Cursor cursor = this.db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// A row that cannot be turned into an answer is sent to the server log
						// with the cursor's current line and skipped, and the remaining rows are
						// still loaded.
						try {
							SubjectAnswer sa = new SubjectAnswer(cursor);
							retVal.Add(sa);
						} catch (Exception e) {
		                    String ss = Database.GetCurrentCursorLine(cursor);
		                    ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_DESANS007E, inSubjectID, inFromArchive, Utils.GetException(e), ss);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.LogError(R.string.ERROR_DESANS006E, inSubjectID, inFromArchive, Utils.GetException(e));
			retVal = null;
		}
		return retVal;
	}

}

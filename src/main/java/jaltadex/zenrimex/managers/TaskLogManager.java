package jaltadex.zenrimex.managers;

import android.content.ContentValues;
import android.content.Context;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.services.WebService;

import java.util.ArrayList;
import java.util.Date;

public class TaskLogManager {
	private static TaskLogManager sInstance;
	private Context mContext;

	private TaskLogManager(Context inContext) {
		mContext = inContext;
	}

	public static TaskLogManager CreateInstance(Context inContext) {
		sInstance = new TaskLogManager(inContext);
		return sInstance;
	}

	public static TaskLogManager GetInstance() {
		return sInstance;
	}

	/**
	 * Errors are logged and swallowed, so logging never interrupts the caller.
	 */
	public void AddLog(eTaskLogAction inAction, Guid inSurveyID, int inTaskID, String inComment, int inSubjectID) {
		try {
			if (GenInfo.IsDebug()) {
				Logger.AddDebugTrace(String.format("*******TaskLogMgr Action:[%s] SurveyID:[%s] TaskID:[%s] Comment:[%s] SubjectID[%s]", inAction.toString(), inSurveyID.toString(), inTaskID, inComment, inSubjectID));
			}
			TaskActionLog l = new TaskActionLog();
			l.Date = new Date();
			l.Action = inAction.getValue();
			l.SurveyID = inSurveyID;
			l.UserID = WebService.GetUserID();
			if (inComment == null) {
				inComment = "";
			}else if(inComment.length() > 255){
				inComment = inComment.substring(0,255);//must fit the Db size
			}
			l.Comment = inComment;
			l.TaskID = inTaskID;
			// 0 and -1 both end up stored as -1, meaning no subject.
			l.SubjectID = (inSubjectID == 0) ? -1 : inSubjectID;
			Database.GetInstance().AddTaskActionLog(l);
		} catch (Exception e) {
			Logger.LogException("TaskLogMgr::AddLog", e);
		}
	}

	public ArrayList<String> GetAllData() {
		return Database.GetInstance().ReadTopTaskActionLog();
	}

	/**
	 * Non-static, so an instance needs an enclosing TaskLogManager.
	 */
	public class TaskActionLog {
		public String UserID;
		public Guid SurveyID;
		public int Action;
		public int TaskID;
		public String Comment;
		public Date Date;
		public int SubjectID;

		public ContentValues GetContentValues() {

			ContentValues retVal = new ContentValues();
			// The date is stored as text via XMLConvert, not as a number.
			retVal.put("Date", XMLConvert.DateToString(this.Date));
			retVal.put("UserID", this.UserID);
			retVal.put("Action", this.Action);
			retVal.put("SurveyID", this.SurveyID.toString());
			retVal.put("TaskID", this.TaskID);
			retVal.put("Comment", this.Comment);
			retVal.put("SubjectID", this.SubjectID);
			return retVal;
		}

	}

	/**
	 * Stored by ordinal, so new actions must be appended. Reordering changes the meaning of
	 * existing rows. forValue throws for values outside 0..11.
	 */
	public static enum eTaskLogAction {
		InProgress, SurveyStarted, Completed, MovedToUserTasks, CommentAdded, Canceled, Reset, Deleted, SurveyStartedFailed, SurveyContinued, CanceledBySubject , ClearSubjectAndStatusAfterFilter;
		public int getValue() {
			return ordinal();
		}

		public static eTaskLogAction forValue(int value) {
			return values()[value];
		}
	}
}

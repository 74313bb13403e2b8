package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.TaskFilter;
import jaltadex.zenrimex.android.DAL.TaskIDVersionForUser;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.TaskBatches;
import jaltadex.zenrimex.logic.TaskCommentElement;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eTaskCommentOrigin;
import jaltadex.zenrimex.logic.eTaskStatus;
import jaltadex.zenrimex.logic.eTaskType;
import jaltadex.zenrimex.services.proxy.ItemRemovingInfo;
import jaltadex.zenrimex.services.proxy.ItemRemovingInfos;
import jaltadex.zenrimex.services.proxy.ItemVerInfo;
import jaltadex.zenrimex.services.proxy.eItemType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class TaskManager {
	private static TaskManager sInstance = null;
	private Context mContext;
	public static TaskManager CreateInstance(Context inContext){
		sInstance = new TaskManager(inContext);
		return sInstance;
	}
	public static TaskManager GetInstance(){
		return sInstance;
	}
	public TaskManager(Context inContext) {
		mContext = inContext;
	}
	/**
	 * Removals run before adds, and the user-task cleanup runs last, so it sees the newly added
	 * tasks.
	 */
	public void Update(STGObjectsHashmap inPackageDS, ItemRemovingInfos inRemoveInfos) {
		List<Integer> toRemove = new ArrayList<Integer>();
		if (inRemoveInfos != null) {
			for (ItemRemovingInfo remo : inRemoveInfos) {
				if (remo.GetType() == eItemType.TaskBatch) {
					toRemove.add(remo.GetItemIDInt());
				}
			}
		}
		if (toRemove.size() > 0) {
			// The same batch ID array drives all three deletes.
			int[] intArr = Utils.ToIntArray(toRemove);
			// delete the removed task batches, their tasks and their user tasks
			Database.GetInstance().DeleteTaskBatches(intArr);
			Database.GetInstance().DeleteTasks(intArr);
			DeleteUserTasks(intArr);
		}
		Database.GetInstance().AddTaskBatches((TaskBatches) inPackageDS.get("TaskBatches"));
		Database.GetInstance().AddTasks((Tasks) inPackageDS.get("Tasks"));

		Database.GetInstance().DeleteTasksWhenAlreadyInUserTasks();
	}
	private void DeleteUserTasks(int[] inTaskIDs){
		 TaskFilter fil = new TaskFilter();
		 fil.TaskIDs = inTaskIDs;
		 Database.GetInstance().DeleteUserTasks(fil, true);
	}
	/**
	 * Get user tasks count by filter
	 */
	public int GetUserTaskCount(TaskFilter inFilter) {
		return Database.GetInstance().GetUserTaskCount(inFilter);
	}
	/**
	 * The log entry and comment are written only if the status reset succeeded. A failure while
	 * commenting leaves the reset in place.
	 */
	public void ClearTaskSubjectAndStatus(Task ioTask, String inSubjectDeviceIndex) {
		TaskFilter fil = new TaskFilter();
		fil.TaskIDs = new int[] { ioTask.getTaskID() };
		if (Database.GetInstance().SetUserTasksStatusAndClearSubjectID(fil, eTaskStatus.Assigned, false)) {
			try {
				TaskLogManager.GetInstance().AddLog(TaskLogManager.eTaskLogAction.ClearSubjectAndStatusAfterFilter, ioTask.getSurveyID(), ioTask.getTaskID(), "Previous SubjectID was " + ioTask.getSubjectID(), -1);
				TaskCommentElement element = new TaskCommentElement();
				element.SetDateUTC(new Date());
				element.SetUserName(UILogic.GetInstance().GetSurveyor().mName);
				element.SetOrigin(eTaskCommentOrigin.Android.getValue());
				element.SetCommentText(String.format("Subject %1$s was filtered and was not assigned to task", inSubjectDeviceIndex));
				ioTask.AddNewUserComment(element);
				UpdateTask(ioTask);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * For each task owned by the subject , set as unassigned to this subject
	 */
	public void SubjectsDeleted(int[] inSubjects) {
		TaskFilter fil = new TaskFilter();
		// first move all "Completed" and "inProgress" Tasks for these subject to
		// be assigned
		fil.SubjectIDs = inSubjects;
		fil.Status = new int[] { eTaskStatus.Completed.getValue(), eTaskStatus.InProgress.getValue() };
		fil.Type = new int[] { eTaskType.Alternative.getValue(), eTaskType.Assigned.getValue() };
		Database.GetInstance().SetUserTasksStatusAndClearSubjectID(fil, eTaskStatus.Assigned, false);
		// delete all UserInitiated Tasks for these subjects
		fil.Status = null;
		fil.Type = new int[] { eTaskType.UserInitiated.getValue() };
		Database.GetInstance().DeleteUserTasks(fil, false);
		// then move all assigned back to normal tasks
		fil.SubjectIDs = null;
		// Subject IDs are cleared, so this moves Assigned tasks of every subject, not only the
		// deleted ones.
		fil.Type = new int[] { eTaskType.Assigned.getValue() };
		fil.Status = new int[] { eTaskStatus.Assigned.getValue() };
		Database.GetInstance().MoveUserTasksToTasks(fil, false);
	}

	public void SubjectCompletedTask(Task ioTask, int inSubjectID, boolean inCompleted, boolean inFromTask) {
		// inFromTask only matters on completion. The change is written to the user-task row,
		// creating it by a move if absent.
		ioTask.setStatus(inCompleted ? eTaskStatus.Completed : eTaskStatus.InProgress);
		ioTask.setSubjectID(inSubjectID);
		if (inCompleted) {
			// completed from a task - mark the task as set complete
			if (inFromTask){
				ioTask.setWasSetAsComplete(true);
			}
		}
		// check if task exists on usertasks
		if (IsTaskIsInUserTask(ioTask.getTaskID()))
			Database.GetInstance().UpdateUserTask(ioTask);
		else
			Database.GetInstance().MoveTaskToUserTask(ioTask);
		TaskLogManager.GetInstance().AddLog(inCompleted ? TaskLogManager.eTaskLogAction.Completed : TaskLogManager.eTaskLogAction.InProgress, ioTask.getSurveyID(), ioTask.getTaskID(), inFromTask ? "From Task" : "From Subject", inSubjectID);
	}

	public void SubjectCanceledTask(Task ioTask) {
		ioTask.setStatus(eTaskStatus.CanceledBySubject);
		// check if task exists on usertasks
		if (IsTaskIsInUserTask(ioTask.getTaskID()))
			Database.GetInstance().UpdateUserTask(ioTask);
		else
			Database.GetInstance().MoveTaskToUserTask(ioTask);
		TaskLogManager.GetInstance().AddLog(TaskLogManager.eTaskLogAction.CanceledBySubject, ioTask.getSurveyID(), ioTask.getTaskID(), "", -1);
	}

	/**
	 * True when at least one user-task row has this task ID.
	 */
	private boolean IsTaskIsInUserTask(int inTaskID) {
		boolean retVal = false;
		TaskFilter fil = new TaskFilter();
		fil.TaskIDs = new int[] { inTaskID };
		int count = Database.GetInstance().GetUserTaskCount(fil);
		if (count > 0) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Tasks come first, then user tasks. A null result from either table is skipped, so the result
	 * is never null.
	 */
	public Tasks GetTasks(TaskFilter inTaskFilter) {
		Tasks retVal = new Tasks();
		Tasks tmp = Database.GetInstance().GetTasks(inTaskFilter);
		if (tmp != null) {
			retVal.Add(tmp);
		}
		tmp = Database.GetInstance().GetUserTasks(inTaskFilter);
		if (tmp != null) {
			retVal.Add(tmp);
		}
		return retVal;
	}

	public List<ItemVerInfo> GetBatchInfos() {
		List<ItemVerInfo> retVal;
		List<TaskIDVersionForUser> idsAndVersions = Database.GetInstance().GetTaskBatchesVersions();

		if(idsAndVersions!= null)
		{
			retVal = new ArrayList<ItemVerInfo>(idsAndVersions.size());

			for (TaskIDVersionForUser idandversion: idsAndVersions) {
				ItemVerInfo item = new ItemVerInfo();
				item.SetType(eItemType.TaskBatch);
				// Batches not for this user report version -1.
				item.SetVersion(idandversion.ForUser ? idandversion.Version : -1);
				item.SetItemIDInt(idandversion.ID);
				retVal.add(item);
			}

		}
		else
		{
			// Null, rather than an empty list, signals a database read failure.
			retVal = null;
			Logger.LogError(R.string.ERROR_TM001E);
		}
		return retVal;
	}


	public Tasks GetTasks(String inSurveyID) {
		 TaskFilter fil = new TaskFilter();
		 // A null or empty ID leaves the filter without a survey, so tasks of all surveys are
		 // returned.
		 if (!DotNetToJavaStringHelper.isNullOrEmpty(inSurveyID)){
			 fil.SurveyID = inSurveyID;
		 }
		 return GetTasks(fil);
	}


	/**
	 * Get the subject ID for a task
	 */
	public int GetSubjectIDForTask(Task inTask, Guid inSurveyor) {
		return Database.GetInstance().GetSubjectIDByTasksID(inTask.getSurveyID(), inTask.getTaskID(), inSurveyor);
	}

	/**
	 * Get subject server from local subject id
	 */
	public int GetSubjectServerIDBySubject(Guid inSurveyID, int inSubjectID) {
		return Database.GetInstance().GetSubjectServerIDBySubjectID(inSurveyID, inSubjectID);
	}

	public Hashtable<Integer, String> GetTasksSubjectData(List<Task> inTasks)
	{
		Hashtable<Integer, String> retVal = new Hashtable<Integer, String>();
		if (inTasks != null) {
			int[] taskIDs = new int[inTasks.size()];
			for(int i=0;i<inTasks.size();i++) {
				taskIDs[i] = inTasks.get(i).getTaskID();
			}

			// A null or empty list skips the database and returns an empty table.
			if (taskIDs.length > 0) {
				retVal = Database.GetInstance().GetTasksSubjectData(taskIDs);
			}
		}
		return retVal;
	}

	/**
	 * MovedToUserTasks is logged only when the task is moved, not on a plain update.
	 */
	public void UpdateTask(Task inTask) {
		// move the task to the new user tasks if required, otherwise change the status of the task
		if (IsTaskIsInUserTask(inTask.getTaskID())) {
			Database.GetInstance().UpdateUserTask(inTask);
		} else {
			Database.GetInstance().MoveTaskToUserTask(inTask);
			TaskLogManager.GetInstance().AddLog(TaskLogManager.eTaskLogAction.MovedToUserTasks, inTask.getSurveyID(), inTask.getTaskID(), "", inTask.getSubjectID());
		}
	}
	/**
	 * Counts tasks in Assigned, InProgress, CancelRequest or ReturnToSurveyor status.
	 */
	public boolean GetHasUncompletedTasks()
	{
		TaskFilter fil = new TaskFilter()	;
		fil.Status = new int[]{eTaskStatus.Assigned.getValue(), eTaskStatus.InProgress.getValue(), eTaskStatus.CancelRequest.getValue(), eTaskStatus.ReturnToSurveyor.getValue()};
		return (Database.GetInstance().GetTasksCount(fil) > 0);
	}
}

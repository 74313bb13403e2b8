package jaltadex.zenrimex.android.DAL;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;

/**
 * Selects rows of the Tasks and UserTasks tables. Every field left null (or empty) adds no
 * condition; the conditions that are set are joined with AND.
 */
public class TaskFilter {
	public int[] TaskIDs;
	public int[] SubjectIDs;
	public int[] Status;
	public int[] NotStatus;
	public int[] Type;
	public String SurveyID;
	/**
	 * Used only when CreateWhere is asked for the user's rows.
	 */
	public String UserID;

	public TaskFilter() {
	}

	public TaskFilter(String inUserID) {
		UserID = inUserID;
	}

	public TaskFilter(int[] inSubjectIDs, String inUserID) {
		SubjectIDs = inSubjectIDs;
		UserID = inUserID;
	}

	/**
	 * Returns the condition for a WHERE clause, without the WHERE keyword. With inUserSpec the rows
	 * are also limited to UserID (compared case-insensitively). A filter with no condition returns
	 * "(1 = 1)", which selects every row.
	 */
	public String CreateWhere(boolean inUserSpec) {
		ArrayList<String> conditions = new ArrayList<String>();
		if (TaskIDs != null) {
			conditions.add(String.format("(TaskID in (%1$s))", Utils.GetIntArrAsString(TaskIDs)));
		}
		if (SubjectIDs != null) {
			conditions.add(String.format("(SubjectID in (%1$s))", Utils.GetIntArrAsString(SubjectIDs)));
		}
		if (Status != null) {
			conditions.add(String.format("(Status in (%1$s))", Utils.GetIntArrAsString(Status)));
		}
		if (NotStatus != null) {
			conditions.add(String.format("(Status not in (%1$s))", Utils.GetIntArrAsString(NotStatus)));
		}
		if (Type != null) {
			conditions.add(String.format("(Type in (%1$s))", Utils.GetIntArrAsString(Type)));
		}
		if (!DotNetToJavaStringHelper.isNullOrEmpty(SurveyID)) {
			conditions.add(String.format("(SurveyID = %1$s)", Quote(SurveyID)));
		}
		if (inUserSpec && !DotNetToJavaStringHelper.isNullOrEmpty(UserID)) {
			conditions.add(String.format("(lower(UserID) = lower(%1$s))", Quote(UserID)));
		}
		if (conditions.size() == 0) {
			return "(1 = 1)";
		}
		return DotNetToJavaStringHelper.join(" AND ", conditions.toArray(new String[conditions.size()]));
	}

	private static String Quote(String inValue) {
		return "'" + inValue.replace("'", "''") + "'";
	}
}

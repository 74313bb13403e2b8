/*
 * Gives scripts access to child surveys by forwarding each call to the runner's engine. Listing
 * methods choose complete or incomplete children through two flags. The start and edit calls
 * unwrap an optional parameter set before passing it on, and set the runner's break flag when the
 * engine reports success. GetChildSurvey wraps the engine's record in a DimChildSurveyResult, or
 * returns null when the engine has none.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;

public class DimChildMgr extends DimWrapper {

	public DimChildMgr(DimScriptRunner inRunner) {
		super(inRunner);
	}

	public int[] GetCompleteChildren(String inChildName) {
		// Passes true then false for the two selection flags; GetIncompleteChildren passes the
		// reverse pair.
		return getRunner().getEngine().GetChildSurveys(inChildName,true, false);
	}

	public int[] GetIncompleteChildren(String inChildName) {
		return getRunner().getEngine().GetChildSurveys(inChildName,false, true);
	}

	public void DeleteChildSurvey(String inChildName, int inChildID) {
		getRunner().getEngine().DeleteChildSurvey(inChildName,inChildID);
	}

	public int FillChildSurveyNamesList(IListSource ioList) {
		return getRunner().getEngine().FillListFromChildSurveysNames(ioList);
	}

	public int FillChildList(IListSource ioList, String inChildName,  boolean inIncludeComplete,  boolean inIncludeIncomplete) {
		// Both inclusion flags are passed through unchanged, and the engine's returned count is
		// handed back as is.
		return getRunner().getEngine().FillListFromChildSurveys(ioList,inChildName,inIncludeComplete,inIncludeIncomplete);
	}

	public void StartChildSurvey(String inChildName)
	{
		// Delegates with no parameter set, which reaches the engine as null.
		StartChildSurvey(inChildName,null);
	}
	public void StartChildSurvey(String inChildName, DimSTGVariablesRO inParams)
	{
		// A null wrapper is sent as null instead of being dereferenced; the break flag is set only
		// on a true result, so a false result leaves it untouched.
		if (getRunner().getEngine().StartChildSurvey(inChildName, (inParams!=null?inParams.getInnerObject():null)))
			getRunner().setBreak(true);
	}
	public void EditChildSurvey(String inChildName,int inChildID)
	{

		EditChildSurvey(inChildName,inChildID,null);
	}
	public void EditChildSurvey(String inChildName, int inChildID,DimSTGVariablesRO inExternalParams)
	{
		// Follows the same pattern as StartChildSurvey: the optional parameters are unwrapped, and
		// the break flag is set only when the engine returns true.
		if (getRunner().getEngine().EditChildSurvey(inChildName,inChildID,(inExternalParams!=null?inExternalParams.getInnerObject():null)))
			getRunner().setBreak(true);
	}
	public void MoveToChildSurvey(String inChildName)
	{
		// Unlike start and edit, moving never touches the break flag; both overloads pass -1 as
		// the third engine argument.
		getRunner().getEngine().MoveToChildSurvey(inChildName,null,-1);
	}
	public void MoveToChildSurvey(String inChildName, DimSTGVariablesRO inParams)
	{
		getRunner().getEngine().MoveToChildSurvey(inChildName, (inParams!=null?inParams.getInnerObject():null),-1);
	}
	public int GetChildSurveyCount()
	{
		// A null name is passed to the engine for the count that takes no survey name.
		return getRunner().getEngine().GetChildSurveyCount(null);
	}
	public int GetChildSurveyCount(String inChildName)
	{
		return getRunner().getEngine().GetChildSurveyCount(inChildName);
	}
	public DimChildSurveyResult GetChildSurvey(int inChildID) {
		UILogic.ChildSurveResult res = getRunner().getEngine().GetChildSurvey(inChildID);
		// A null engine result gives null rather than an empty wrapper, so callers must check for
		// null before reading properties.
		return res!=null?new DimChildSurveyResult(getRunner(),res):null;
	}
}

/*
 * Declares operations on child surveys named by file name. Children can be started, edited,
 * deleted or moved to, some with an optional read-only variable set. Complete and incomplete child
 * IDs can be listed or counted, and the names can be filled into an IListSource.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IChildMgr
{
	public void StartChildSurvey(String surveyFileName);

	public void StartChildSurvey(String surveyFileName, IVariablesRO variables);

	public void EditChildSurvey(String surveyFileName, int subChildID);

	public void DeleteChildSurvey(String surveyFileName, int subChildID);

	public void EditChildSurvey(String surveyFileName, int subChildID, IVariablesRO variables);

	public void MoveToChildSurvey(String surveyFileName);

	public void MoveToChildSurvey(String surveyFileName, IVariablesRO variables);

	public int[] GetIncompleteChildren(String surveyFileName);

	public int[] GetCompleteChildren(String surveyFileName);

	public int GetChildSurveyCount(String surveyFileName);

	public int GetChildSurveyCount();

	public int FillChildList(IListSource list, String surveyFileName, boolean includeDirty, boolean InComplete);

	public int FillChildSurveyNamesList(IListSource list);

}

/*
 * Bundles what OnRunChild.Run receives alongside an AndroidSurvey: a subject ID, a child Guid, a
 * follow-up flag and read-only external variables, all public fields filled by the constructor.
 */
package jaltadex.zenrimex;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;

public class RunChildParams
{
	public interface OnRunChild
	{
		void Run(AndroidSurvey inSurvey, RunChildParams inChildParams);
	}

	public Guid ChildID;
	public int SubjectID;
	public boolean Followup;
	public IVariablesRO ExternalParams;

	public RunChildParams(int inSubjectID, Guid inChildID, boolean inFollowup, IVariablesRO inExternalParams)
	{
		SubjectID = inSubjectID;
		ChildID = inChildID;
		Followup = inFollowup;
		ExternalParams = inExternalParams;
	}
}

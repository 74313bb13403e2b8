/*
 * Callbacks from a survey list: run, open or flag an invalid survey by Guid, start a task, and
 * filter tasks.
 */
package jaltadex.zenrimex.android.controls;

import jaltadex.zenrimex.compatability.Guid;

public interface ISurveyListListner
{
    void OnRunSurvey(Guid runGuid);

    void OnOpenSurvey(Guid runGuid);

    void OnInvalidSurvey(Guid runGuid);

    void OnStartTask(int currenTaskid);

    void OnFilterTasks();
}

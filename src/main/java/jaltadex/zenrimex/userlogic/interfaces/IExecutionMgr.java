/*
 * Controls the running subject. It covers total and net duration, net-duration timers keyed by a
 * description string, moving to questions, chapters, next or previous, and resetting, saving,
 * submitting, filtering, cancelling or stopping the subject.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IExecutionMgr
{
	public int getDuration();

	public int getNetDuration();

	public void NetDurationMeasureStart(String timerDesc);

	public int NetDurationMeasureStop(String timerDesc);

	public int NetDurationMeasureValue(String timerDesc);

	public void NetDurationMeasureClear(String timerDesc);

	public void GotoQuestion(int index);

	public void GotoQuestion(int index, boolean justShow);

	public void GotoChapter(int chapterID);

	public void GotoChapter(int chapterID, boolean justShow);

	public int getCurrDispQues();

	public void GotoNext();

	public void GotoPrev();

	public void ResetSubject();

	public void SaveSubject();

	public void SubmitSubject();

	public void FilterSubject();

	public void CancelSubject();

	public void StopSubject();

	public void StopSubjectWithMessage();

}

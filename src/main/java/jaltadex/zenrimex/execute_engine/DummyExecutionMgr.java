/*
 * Execution manager for the engine's emulator mode. The subject-control and navigation methods
 * only send a "'<name>' is not active" message through ExecuteEngine.DoEmulatorMessage and change
 * no state. The duration and current-question queries, and the net-duration measurements, are
 * forwarded to the engine's real execution manager, so timing keeps working.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;

public class DummyExecutionMgr implements IExecutionMgr{
		
	/**
	 * Must be non-null: every method here reaches the engine, either to post a message or to get
	 * the real manager.
	 */
	ExecuteEngine mEngine;
	public DummyExecutionMgr(ExecuteEngine inEngine)
	{
		mEngine = inEngine;
	}
	
	private void LogNotActive(String inFunc)
	{
		// %1$s puts the given signature text into the message, so each stub reports which call was
		// made.
		mEngine.DoEmulatorMessage(String.format("'%1$s' is not active", inFunc));
	}
	
	public void ResetSubject()
	{
		LogNotActive("IExecutionMgr.ResetSubject()");
	}
	public void SaveSubject()
	{
		LogNotActive("IExecutionMgr.SaveSubject()");
	}
	public void StopSubject()
	{
		LogNotActive("IExecutionMgr.StopSubject()");
	}
	public void FilterSubject()
	{
		LogNotActive("IExecutionMgr.FilterSubject()");
	}
	
	public void SubmitSubject()
	{
		LogNotActive("IExecutionMgr.SubmitSubject()");
	}
	public void CancelSubject()
	{
		LogNotActive("IExecutionMgr.CancelSubject()");
	}
	
	
	public void StopSubjectWithMessage()
	{
		LogNotActive("IExecutionMgr.StopSubjectWithMessage()");
	}
	
	public void GotoQuestion(int inQuestionIndex)
	{
		LogNotActive("IExecutionMgr.GotoQuestion(int inQuestionIndex)");
	}
	public void GotoChapter(int inChapterIndex)
	{
		LogNotActive("IExecutionMgr.GotoChapter(int inChapterIndex)");
	}
	public void GotoQuestion(int inQuestionIndex, boolean inNoValidation)
	{
		LogNotActive("IExecutionMgr.GotoQuestion(int inQuestionIndex, bool inNoValidation)");
	}
	public void GotoChapter(int inChapterIndex, boolean inNoValidation)
	{
		LogNotActive("IExecutionMgr.GotoChapter(int inChapterIndex, bool inNoValidation)");
	}
	
	public void GotoNext()
	{
		LogNotActive("IExecutionMgr.GotoNext()");
	}
	public void GotoPrev()
	{
		LogNotActive("IExecutionMgr.GotoPrev()");
	}		
	
	/**
	 * Read-only and timing calls are forwarded instead of stubbed, so callers get real values for
	 * the current question and durations.
	 */
	public int getCurrDispQues()
	{
		return mEngine.getRealExecutionMgr().getCurrDispQues();
	}
	 
	public int getDuration()
	{
		return mEngine.getRealExecutionMgr().getDuration();
	}
	
	public int getNetDuration()
	{
		return mEngine.getRealExecutionMgr().getNetDuration();
	}
	
	/**
	 * Each net-duration operation passes the same key through unchanged, so measurements started
	 * here can be stopped or read through the real manager.
	 */
	public void NetDurationMeasureClear(String inKey)
	{
		mEngine.getRealExecutionMgr().NetDurationMeasureClear(inKey);
	}
	public void NetDurationMeasureStart(String inKey)
	{
		mEngine.getRealExecutionMgr().NetDurationMeasureStart(inKey);
	}
	
	public int NetDurationMeasureStop(String inKey)
	{		
		return mEngine.getRealExecutionMgr().NetDurationMeasureStop(inKey);
	}
	
	public int NetDurationMeasureValue(String inKey)
	{
		return mEngine.getRealExecutionMgr().NetDurationMeasureValue(inKey);
	}
}

/*
 * Gives the script runner interview-level information, some of it read from the runner and its
 * engine and some of it held in this object. Elapsed time, the debug and test flag, renderer,
 * respondent ID, start time and last-asked data are read from the runner or engine on each call.
 * Interview mode, auto-answer and review return fixed values. The restart flag and the nine User
 * strings are plain fields kept here. Every other member passes the class name and member name to
 * the runner's DoEmulatorNotImplemented; getters then return a fixed value such as an empty
 * string, -1, 0, false, null, a new DimProperties or the current time.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.InterviewModes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IInterviewInfo;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IProperties;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.Date;

/**
 * Implementation for Dimensions IInterviewInfo
 *
 */
public class DimInterviewInfo extends DimBaseObject implements IInterviewInfo
{
	public DimInterviewInfo(DimBaseObject inO)
	{
		super(inO);
	}

	protected String GetDefaultMember(RunnerOperand[] args)
	{
		throw new RuntimeException("The method or operation is not implemented.");
	}

	@SuppressWarnings("unused")
	public String getBatchID()
	{
		// Callers get an empty string after the runner call, so a script reading BatchID sees ""
		// whatever was passed to setBatchID.
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "BatchID");
		return "";
	}

	@SuppressWarnings("unused")
	public void setBatchID(String value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "BatchID");
	}

	@SuppressWarnings("unused")
	public String getBatchName()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "BatchName");
		return "";
	}

	@SuppressWarnings("unused")
	public void setBatchName(String value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "BatchName");
	}

	public String getBrowser()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "Browser");
		return "";
	}

	public IProperties getBrowserCapabilities()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "BrowserCapabilities");
		// A new DimProperties is built on each call, so changes made to one returned object are
		// not seen through the next call.
		return new DimProperties(getRunner());
	}

	public Object[] getDataEntryMode()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "DataEntryMode");
		// Returns null, so any caller that reads elements of the array must check for null first.
		return null;
	}

	public java.util.Date getElapsedTime()
	{
		// Date counts milliseconds, so the engine's running duration is taken as seconds and
		// scaled: a duration of 90 gives Date(90000), which is 1 minute 30 seconds after the
		// epoch, not a calendar time.
		return new Date(getRunner().getEngine().GetRunningDuration() * 1000);
	}

	public int getEstimatedPages()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "EstimatedPages");
		// -1 marks the estimate as unknown to callers that compare it with zero or with page
		// counts.
		return -1;
	}

	public void setEstimatedPages(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "EstimatedPages");
	}

	public int getEstimatedProgress()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "EstimatedProgress");
		return -1;
	}

	public void setEstimatedProgress(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "EstimatedProgress");
	}

	public String getInterviewerID()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "InterviewerID");
		return "";
	}

	public int getInterviewerTimeZone()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "InterviewerTimeZone");
		return -1;
	}

	public void setInterviewerTimeZone(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "InterviewerTimeZone");
	}

	public InterviewModes getInterviewMode()
	{
		// The mode is fixed at imPhone for every interview, whatever the engine is running.
		return InterviewModes.imPhone;
	}

	public boolean getIsAutoAnswer()
	{
		// Auto-answer is always reported as off; there is no setter to change it.
		return false;
	}

	public boolean getIsDebug()
	{
		// Read from the engine on every call, so it follows the engine's current debug-run flag;
		// getIsTest reports the same value.
		return getRunner().getEngine().getMMDDebugRun();
	}

	public boolean getIsRemoved()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "IsRemoved");
		return false;
	}

	@SuppressWarnings("unused")
	public void setIsRemoved(boolean value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "IsRemoved");
	}

	/**
	 * Starts false. It is written only through setInnerIsRestart, because this class has no
	 * setIsRestart.
	 */
	private boolean mIsRestart;

	public boolean getIsRestart()
	{
		return mIsRestart;
	}

	public void setInnerIsRestart(boolean inValue)
	{
		mIsRestart = inValue;
	}

	public boolean getIsReview()
	{
		return false;
	}

	public final boolean getIsTest()
	{
		// IsTest mirrors the debug flag, so calling setIsTest does not change what this returns.
		return getIsDebug();
	}

	@SuppressWarnings("unused")
	public final void setIsTest(boolean value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "IsTest");
	}

	public String getLastAsked()
	{
		// An empty string stands for no question asked yet; otherwise the result is the variable
		// name of the runner's last asked question.
		return getRunner().getLastAsked() != null ? getRunner().getLastAsked().getVarName() : "";
	}

	public Date getLastAskedTime()
	{
		return getRunner().getLastAskedTime();
	}

	public int getMaxOpcodesExecuted()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "MaxOpcodesExecuted");
		return 0;
	}

	public void setMaxOpcodesExecuted(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "MaxOpcodesExecuted");
	}

	public int getMaxQuestionsOnReplay()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "MaxQuestionsOnReplay");
		return 0;
	}

	public void setMaxQuestionsOnReplay(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "MaxQuestionsOnReplay");
	}

	public final int getMaxTestErrors()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "MaxTestErrors");
		return 0;
	}

	public final void setMaxTestErrors(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "MaxTestErrors");
	}

	public Object[] getOrigin()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "Origin");
		return null;
	}

	public String getOriginName()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "OriginName");
		return "";
	}

	public int getPagesAnswered()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "PagesAnswered");
		return -1;
	}

	public int getPagesAsked()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "PagesAsked");
		return -1;
	}

	public int getRandomSeed()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "RandomSeed");
		return -1;
	}

	public final String getRenderer()
	{
		// The renderer is the engine's platform string; setRenderer does not change it.
		return getRunner().getEngine().getDimensionsPlatform();
	}

	@SuppressWarnings("unused")
	public final void setRenderer(String value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "Renderer");
	}

	public String getRespondentID()
	{
		// The respondent ID is the display device index of the engine's current subject.
		return getRunner().getEngine().getCurrentSubject().GetDisplayDeviceIndex();
	}

	public int getRespondentTimeZone()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "RespondentTimeZone");
		return -1;
	}

	public void setRespondentTimeZone(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "RespondentTimeZone");
	}

	public int getReversalSeed()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "ReversalSeed");
		return -1;
	}

	public int getRotationSeed()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "RotationSeed");
		return -1;
	}

	public int getSerial()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "Serial");
		return -1;
	}

	public void setSerial(int value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "Serial");
	}

	public Date getServerTime()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "ServerTime");
		// The current time is returned after the runner call, so callers always get a valid Date.
		return new Date();
	}

	public int getServerTimeZone()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "ServerTimeZone");
		return -1;
	}

	public Date getStartTime()
	{
		// The start time is the current subject's timestamp, read fresh on each call.
		return getRunner().getEngine().getCurrentSubject().getTimeStamp();
	}

	public final int getTimeouts()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "Timeouts");
		return 0;
	}

	public boolean getUseKeyCodes()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "UseKeyCodes");
		return false;
	}

	public void setUseKeyCodes(boolean value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "UseKeyCodes");
	}

	public boolean getUsePlayerNavigation()
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "UsePlayerNavigation");
		return false;
	}

	public void setUsePlayerNavigation(boolean value)
	{
		getRunner().DoEmulatorNotImplemented("DimInterviewInfo", "UsePlayerNavigation");
	}

	/**
	 * The nine User fields start as empty strings. Their setters store whatever they are given,
	 * null included, so a getter can return null after a set.
	 */
	private String mUser1 = "";
	private String mUser2 = "";
	private String mUser3 = "";
	private String mUser4 = "";
	private String mUser5 = "";
	private String mUser6 = "";
	private String mUser7 = "";
	private String mUser8 = "";
	private String mUser9 = "";

	public String getUser1()
	{
		return mUser1;
	}

	public void setUser1(String value)
	{
		mUser1 = value;
	}

	public String getUser2()
	{
		return mUser2;
	}

	public void setUser2(String value)
	{
		mUser2 = value;
	}

	public String getUser3()
	{
		return mUser3;
	}

	public void setUser3(String value)
	{
		mUser3 = value;
	}

	public String getUser4()
	{
		return mUser4;
	}

	public void setUser4(String value)
	{
		mUser4 = value;
	}

	public String getUser5()
	{
		return mUser5;
	}

	public void setUser5(String value)
	{
		mUser5 = value;
	}

	public String getUser6()
	{
		return mUser6;
	}

	public void setUser6(String value)
	{
		mUser6 = value;
	}

	public String getUser7()
	{
		return mUser7;
	}

	public void setUser7(String value)
	{
		mUser7 = value;
	}

	public String getUser8()
	{
		return mUser8;
	}

	public void setUser8(String value)
	{
		mUser8 = value;
	}

	public String getUser9()
	{
		return mUser9;
	}

	public void setUser9(String value)
	{
		mUser9 = value;
	}
}

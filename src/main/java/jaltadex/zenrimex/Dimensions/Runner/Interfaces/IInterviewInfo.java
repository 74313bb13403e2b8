package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.InterviewModes;

import java.util.Date;

/**
 * Facts about one running interview: identity, timing, time zones, progress, seeds, batch and user
 * fields.
 */
public interface IInterviewInfo {
	Object[] getOrigin();
	String getOriginName();
	/// <summary>
	/// Gets  the date and time the interview was started on the server or in the data collection engine
	/// </summary>
	Date getServerTime();
	String getInterviewerID();
	Date getStartTime();
	/**
	 * Elapsed time is returned as a Date, not as a count of units.
	 */
	Date getElapsedTime();
	/// <summary>
	/// Gets or set the number of seconds from UTC that the interviewer machine is in, read and write by the question
	/// </summary>
	int getInterviewerTimeZone();
	/**
	 * A two hour offset is stored as 7200 seconds.
	 */
	void setInterviewerTimeZone(int nInterviewerTimeZone);
	/// <summary>
	/// Gets or set the number of seconds from UTC that the respondent machine is in, read and write by the question
	/// </summary>
	int getRespondentTimeZone();
	void setRespondentTimeZone(int nRespondentTimeZone);
	/// <summary>
	/// Gets the number of seconds from UTC as defined by server, computed by the interview site
	/// </summary>
	int getServerTimeZone();
	String getRespondentID();
	int getSerial();
	boolean getIsReview();
	boolean getIsRestart();
	boolean getIsAutoAnswer();
	/**
	 * The serial is writable, unlike RespondentID.
	 */
	void setSerial(int nSerial);
	boolean getIsTest();
	void setIsTest(boolean bIsTest);
	boolean getIsDebug();
	String getBatchID();
	int getEstimatedProgress();
	void setEstimatedProgress(int nEstimatedProgress);
	int getEstimatedPages();
	void setEstimatedPages(int nEstimatedPages);
	int getPagesAsked();
	int getPagesAnswered();
	
	String getBatchName();
	void setBatchName(String batchName);
	IProperties getBrowserCapabilities();
	String getBrowser();
	/// <summary>
	/// Returns the current mode of interviewing
	/// </summary>
	InterviewModes getInterviewMode();
	int getMaxQuestionsOnReplay();
	void setMaxQuestionsOnReplay(int nMaxQuestionsOnReplay);
	/**
	 * Random, rotation and reversal each have their own seed, and all three are read-only here.
	 */
	int getRandomSeed();
	int getRotationSeed();
	int getReversalSeed();
	boolean getIsRemoved();
	void setIsRemoved(boolean value);
	/// <summary>
	/// Get or set the batch ID
	/// </summary>
	void setBatchID(String batchID);
	/// <summary>
	/// Gets the time when the server last asked a question (after the question was fully rendered)
	/// </summary>
	Date getLastAskedTime();
	/// <summary>
	/// Question name of last question that was asked
	/// </summary>
	String getLastAsked();
	/// <summary>
	/// Get or Set the maximum allowed opcodes that run before a time out, prevents endless loops
	/// </summary>
	int getMaxOpcodesExecuted();
	void setMaxOpcodesExecuted(int nMaxOpcodesExecuted);
	/**
	 * User1 to User9 are nine free string slots, each with a matching setter below.
	 */
	String getUser1();
	String getUser2();
	String getUser3();
	String getUser4();
	String getUser5();
	String getUser6();
	String getUser7();
	String getUser8();
	String getUser9();
	void setUser1(String value);
	void setUser2(String value);
	void setUser3(String value);
	void setUser4(String value);
	void setUser5(String value);
	void setUser6(String value);
	void setUser7(String value);
	void setUser8(String value);
	void setUser9(String value);
	/// <summary>
	/// Get a number of Q types that time out to raise an error
	/// </summary>
	int getTimeouts();
	boolean getUseKeyCodes();
	void setUseKeyCodes(boolean bUseKeyCodes);
	boolean getUsePlayerNavigation();
	void setUsePlayerNavigation(boolean bUsePlayerNavigation);
	/// <summary>
	/// Get or set the max allowed test error in test mode, then abort.
	/// </summary>
	int getMaxTestErrors();
	void setMaxTestErrors(int errorCount);
	String getRenderer();
	void setRenderer(String renderer);
	/**
	 * The data entry mode is an array, not a single value.
	 */
	Object[] getDataEntryMode();
	}

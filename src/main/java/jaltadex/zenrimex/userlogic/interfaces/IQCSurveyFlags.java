/*
 * Exposes the boolean quality-control flags raised for a survey. These cover answer content,
 * duration and timing, sessions, scripts, GPS presence, accuracy and timing, clock changes,
 * review, recordings, backtracking and device state, along with the per-question counts behind
 * some of them.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IQCSurveyFlags
{

	public boolean getShortOpenEndedAnswer();

	public boolean getByDuration();

	public boolean getStraightLining();

	public boolean getOddHours();

	public boolean getTooManySessions();

	public boolean getByScript();

	public boolean getByNoGps();

	public boolean getByClockChange();

	public boolean getByReview();

	public boolean getByAnswerCode();

	public boolean getFlaggedByPartialRacing();

	public boolean getByNoSilentRecordings();

	public boolean getByFakeGPS();

	public boolean getByGPSAccuracy();

	public boolean getByBacktracking();

	public boolean getByGPSTimeDifferenceDate();

	public boolean getByGPSTimeDifferenceStale();

	public boolean getByGPSCapturedAtEnd();

	public boolean getByGPSServicesOff();

	public boolean getByRuntimeScriptError();

	public boolean getByDeviceRooted();

	public boolean getByQuestionTakingTooLong();

	/**
	 * Gives the question counts as a separate IQCQuestionsCounts object instead of as flags.
	 */
	public IQCQuestionsCounts getQCQuestionsCounts();
}

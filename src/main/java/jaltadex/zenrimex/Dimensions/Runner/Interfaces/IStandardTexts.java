package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

/**
 * Allows access to additional texts that are not associated with Questions
 */
public interface IStandardTexts {

	// override the default end of interview text
	String getEndOfInterview();

	/**
	 * IRunningInterview.GenerateEndOfInterviewText also deals with end-of-interview text.
	 */
	void setEndOfInterview(String value);

	// override the default text displayed when the interview is explicitly
	// stopped
	String getInterviewStopped();

	void setInterviewStopped(String value);
}

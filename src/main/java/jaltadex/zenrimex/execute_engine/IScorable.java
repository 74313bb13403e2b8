package jaltadex.zenrimex.execute_engine;

// represents an object that can have a score
public interface IScorable {
	/**
	 * getHasScore tells whether this value applies.
	 */
	double getScore();

	String getScoreName();

	boolean getHasScore();

	int getQuestionID();

	int getChapterID();
}

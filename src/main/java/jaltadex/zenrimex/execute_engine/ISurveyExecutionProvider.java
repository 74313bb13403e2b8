package jaltadex.zenrimex.execute_engine;

// this interface defines boolean flags that affect the execution engine
public abstract interface ISurveyExecutionProvider {

	/**
	 * When a getter returns true, the matching navigation control is hidden.
	 */
	boolean getHideEnd();

	boolean getHideForward();

	boolean getHideBack();

	boolean getHideStart();
}

/*
 * Decides which survey navigation buttons are hidden, based on the engine's current survey
 * settings.
 */
package jaltadex.zenrimex.execute_engine;

public class DefaultSurveyExecutionProvider implements ISurveyExecutionProvider {
	private ExecuteEngine mEngine;
	public DefaultSurveyExecutionProvider(ExecuteEngine inEngine) {
		mEngine = inEngine;
	}

	public boolean getHideBack() {
		return mEngine.getSurvey().getHideBack();
	}
	public boolean getHideStart() {
		// Start is hidden whenever the survey's ShowAndroidFFFB flag is off. End is hidden in that
		// case too, or when the survey hides it explicitly.
		return !mEngine.getSurvey().getShowAndroidFFFB();
	}
	public boolean getHideEnd() {
		return mEngine.getSurvey().getHideEnd() || !mEngine.getSurvey().getShowAndroidFFFB();
	}
    public boolean getHideForward() {
        return false;
    }
}

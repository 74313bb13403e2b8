package jaltadex.zenrimex.execute_engine;

import android.content.Intent;

import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.logic.Question;

/**
 * Calls from the execution logic to the host for messages, activity launches and video events.
 */
public interface IEngine {
	/** Adds a line to the emulator (engine) log of the current interview. */
	void DoEmulatorMessage(String inMessage);
	void DoEmulatorMessage(Question inQuestion, String inMessage);

	void DoStartActivity(Intent inIntent, IntentResultRunnable inResultRunnable, Object inTag, Question inQuestion);

	/** Raised each time a video answer was skipped */
	boolean CallOnVideoSkipped(int inQuesIdx, int inAnswerIdx, int inIterationIdx, String inIterationValue);
}

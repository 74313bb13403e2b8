package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.RefObject;

// hold runtime data for the engine
public interface IExecuteData {
	/**
	 * outIsRandom reports whether the returned scale values were randomized.
	 */
	int[] GetScaleRandom(int inQuesIdx, RefObject<Boolean> outIsRandom);

	void SetScaleRandom(int inQuesIdx, int[] inScaleValues, boolean inIsRandom);
}

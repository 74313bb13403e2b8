/*
 * Extends IVideoRec with an extended start and stop pair and a capture-source query, all returning
 * booleans.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.RefObject;

public interface IVideoRecEx extends IVideoRec {

	/**
	 * Besides the boolean result, five RefObject holders are passed in, so the caller supplies one
	 * object for each value.
	 */
	boolean GetCaptureSource(RefObject<Boolean> rearCamera,
			RefObject<Integer> sourceType, RefObject<Integer> resolution,
			RefObject<String> netCodes, RefObject<Boolean> available);
	
	boolean StartCapturingEx(boolean isPII, int duration, int quality,
			String fileName, String height, boolean netCodeAnswerCode);

	boolean StopCapturingEx(int netCodes, int netCodeAnswerCode,
			String netCodeAnswerCode2, String answerCode);

}

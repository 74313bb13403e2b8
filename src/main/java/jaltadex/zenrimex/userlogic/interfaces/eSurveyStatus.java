/*
 * Codes are ordinals, so reordering constants changes them; forValue throws
 * ArrayIndexOutOfBoundsException outside 0 to 5.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eSurveyStatus {
	New,
	EditNotCompleted,
	EditCompleted,
	EditTextReturn,
	EditReturned,
	EditObserverInProgress;

	public int getValue() {
		return this.ordinal();
	}

	public static eSurveyStatus forValue(int value) {
		return values()[value];
	}
}

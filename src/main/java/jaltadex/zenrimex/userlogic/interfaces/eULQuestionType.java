/*
 * Question kinds are coded by ordinal; forValue indexes values(), so codes outside 0 to 22 throw,
 * and inserting a constant shifts every later code.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eULQuestionType {
	eqtYesNo,
	eqtAmerican,
	eqtNumeric,
	eqtFreeText,
	eqtMultiSelect,
	eqtRating,
	eqtScale,
	eqtMatrix,
	eqtMultiTopics,
	eqtNoQuestion,
	eqtDateTime,
	eqtCounters,
	eqtStopper,
	eqtMassiveMultiSelect,
	eqtExpression,
	eqtMultiText,
	eqtMultiNumeric,
	eqtMultimedia,
	eqtMultiTopicsSelect,
	eqtGPSQuestion,
	eqtListSource,
	eqtPositionTopicsOnImage,
	/**
	 * Its code, 22, equals the number of constants before it.
	 */
	eqtNumOfTypes;

	public int getValue() {
		return this.ordinal();
	}

	public static eULQuestionType forValue(int value) {
		return values()[value];
	}
}

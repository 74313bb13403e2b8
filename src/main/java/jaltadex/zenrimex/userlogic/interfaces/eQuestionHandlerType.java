/*
 * Maps handler kinds to fixed integer codes and back; each constant's constructor adds itself to a
 * lazily created table, which forValue reads.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eQuestionHandlerType {
	eqhtEntranceRule(0), eqhtJumpingRule(1), eqhtValidationRule(2), eqhtExpression(3), eqhtStart(4), eqhtEnd(5),eqhtLast(6);

	private int intValue;
	/**
	 * Needs no initializer: constants are built before later static initializers run, so an
	 * initializer here would swap the filled table for an empty one.
	 */
	private static java.util.HashMap<Integer, eQuestionHandlerType> mappings;

	private synchronized static java.util.HashMap<Integer, eQuestionHandlerType> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eQuestionHandlerType>();
		}
		return mappings;
	}

	private eQuestionHandlerType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eQuestionHandlerType forValue(int value) {
		return getMappings().get(value);
	}
}

/*
 * Pairs each quota-filled result with a code from 0 to 3; the constructors register into a
 * private, lazily built table that forValue looks up, giving null for any other code.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eQuotaFilledResult {
	Default(0),
	Filter(1),
	Cancel(2),
	Nothing(3);

	private int intValue;
	private static java.util.HashMap<Integer, eQuotaFilledResult> mappings;

	private synchronized static java.util.HashMap<Integer, eQuotaFilledResult> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eQuotaFilledResult>();
		}
		return mappings;
	}

	private eQuotaFilledResult(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eQuotaFilledResult forValue(int value) {
		return getMappings().get(value);
	}
}

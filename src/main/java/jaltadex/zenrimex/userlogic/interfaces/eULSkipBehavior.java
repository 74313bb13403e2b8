/*
 * Skip behaviors are coded by ordinal 0 to 2; forValue throws for any other index.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eULSkipBehavior {
	ecsbDefault,
	ecsbClearRange,
	ecsbLeaveRange;

	public int getValue() {
		return this.ordinal();
	}

	public static eULSkipBehavior forValue(int value) {
		return values()[value];
	}
}

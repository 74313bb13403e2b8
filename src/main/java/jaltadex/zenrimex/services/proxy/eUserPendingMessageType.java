package jaltadex.zenrimex.services.proxy;

public enum eUserPendingMessageType {
	/**
	 * getValue and forValue use ordinals, so SendLog is 0; forValue throws for any other number.
	 * The wire carries the constant's name.
	 */
	SendLog;
	public int getValue() {
		return this.ordinal();
	}

	public static eUserPendingMessageType forValue(int value) {
		return values()[value];
	}
}

package jaltadex.zenrimex.services.proxy;

public enum eUserPendingMessageType {
	/**
	 * Wire values are ordinals, so SendLog is 0; forValue throws for any other number.
	 */
	SendLog;
	public int getValue() {
		return this.ordinal();
	}

	public static eUserPendingMessageType forValue(int value) {
		return values()[value];
	}
}

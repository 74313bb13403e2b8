/*
 * User roles are numbered by ordinal, from Organization at 0 to Supervisor at 2; User sends and
 * reads these numbers.
 */
package jaltadex.zenrimex.services.proxy;

public enum eUserType {
	Organization, Surveyor, Supervisor;
	public int getValue() {
		return this.ordinal();
	}

	public static eUserType forValue(int value) {
		return values()[value];
	}
}

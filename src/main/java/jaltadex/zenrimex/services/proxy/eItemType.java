/*
 * Item kinds are numbered by ordinal, from Unknown at 0 to Last at 6, so reordering the constants
 * changes every number.
 */
package jaltadex.zenrimex.services.proxy;

public enum eItemType {

	Unknown, Survey, Attachment, TaskBatch, Subject, SyncedSubject, Last;
	public int getValue() {
		return this.ordinal();
	}

	public static eItemType forValue(int value) {
		return values()[value];
	}
}

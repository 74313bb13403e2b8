/*
 * Bits naming which parts of a task changed, seven constants from 0x1 to 0x40. No constant has the
 * value zero, so forValue(0) returns null, as does any OR of two bits.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eTaskAction {
	AssignChanged(0x0001), StatusChanged(0x0002), SurveyChanged(0x0004), TaksUploaded(0x0008),
	CommentChanged(0x0010), DueDateChanged(0x0020), StartDateChanged(0x0040);

	private static HashMap<Integer, eTaskAction> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eTaskAction> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eTaskAction>();
		}
		return mappings;
	}

	private eTaskAction(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eTaskAction forValue(int value) {
		return getMappings().get(value);
	}
}

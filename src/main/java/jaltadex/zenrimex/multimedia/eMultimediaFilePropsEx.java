/*
 * Fixes each multimedia column's cursor position; MultimediaItem reads rows by these integers and
 * writes ContentValues keyed by constant names.
 */
package jaltadex.zenrimex.multimedia;

import java.util.HashMap;

public enum eMultimediaFilePropsEx {
	ID(0),
	FullPath(1),
	SubjectID(2),
	SurveyID(3),
	Uploaded(4),
	Idx(5),
	QuestionID(6),
	Name(7),
	Description(8),
	ByteTransfered(9),
	Flags(10),
	ServerID(11),
	Type(12),
	SurveyorID(13),
	IterationIdx(14),
	DeviceIndex(15),
	SurveyName(16),
	ClientAssignedID(17),
	IterationValue(18),;
	private int intValue;
	private static HashMap<Integer, eMultimediaFilePropsEx> mappings;

	/**
	 * Created lazily because enum constructors run before the enum's static field initializers.
	 */
	private static synchronized HashMap<Integer, eMultimediaFilePropsEx> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eMultimediaFilePropsEx>();
		}
		return mappings;
	}

	private eMultimediaFilePropsEx(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Null for an unknown position.
	 */
	public static eMultimediaFilePropsEx forValue(int value) {
		return getMappings().get(value);
	}
}

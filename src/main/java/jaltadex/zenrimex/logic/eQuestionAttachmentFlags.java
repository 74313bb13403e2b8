/*
 * Two single-bit flags, 0x1 and 0x2, registered by value in a static map for forValue.
 */
package jaltadex.zenrimex.logic;

public enum eQuestionAttachmentFlags {
	PlaySoundNoUI(0x1),
	PrivateQuestonAttachment(0x2),
;
	private static java.util.HashMap<Integer, eQuestionAttachmentFlags> mappings;
	private static java.util.HashMap<Integer, eQuestionAttachmentFlags> getMappings() {
		synchronized (eQuestionAttachmentFlags.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eQuestionAttachmentFlags>();
			}
		}
		return mappings;
	}

	private int intValue;
	private eQuestionAttachmentFlags(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * With no constant for 0, a value of 0 or a combined mask like 0x3 returns null.
	 */
	public static eQuestionAttachmentFlags forValue(int value) {
		return getMappings().get(value);
	}
}

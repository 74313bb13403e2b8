/*
 * Assigns snippet kinds codes 0 to 5 and resolves codes back through a table each constructor
 * fills; unknown codes give null.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eSnippetType {
	estBucket(0),
	estTextReplacement(1),
	estListSource(2),
	estCustomAction(3),
	estAttachmentSource(4),
	/**
	 * Its code, 5, is one more than every other code here.
	 */
	estLast(5);

	private int intValue;
	private static java.util.HashMap<Integer, eSnippetType> mappings;

	private synchronized static java.util.HashMap<Integer, eSnippetType> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eSnippetType>();
		}
		return mappings;
	}

	private eSnippetType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eSnippetType forValue(int value) {
		return getMappings().get(value);
	}
}

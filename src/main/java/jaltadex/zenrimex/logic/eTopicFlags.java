/*
 * Defines topic display and other-specify options as single bits that combine into one integer
 * mask. Each bit maps back to its constant through a map filled during class initialization.
 */
package jaltadex.zenrimex.logic;

public enum eTopicFlags
{
	None(0),
	DoNotRandom(1),
	UseBold(2),
	UseItalic(4),
	UseUnderline(8),
	Hidden(16),
	CommentIsMandatory(32),
	NotSelectable(64),
	IsHeader(128),
	DoNotRandomSubItems(256),
	KeepVisible(512),
	/**
	 * No constant uses 1024, so forValue(1024) returns null, and the bits jump from 512 to 2048.
	 */
	ExtendScreenHidden(2048),
	IsOtherSpecify(4096),
	AutoSetFromScaleIsOtherSpecify(8192),
	OtherSpecTypeOverride(16384),
	OtherSpecTypeNumeric(32768),
	OtherSpecTypeInteger(65536),
	OtherSpecTypeMediumSizeTextBox(131072),
	OtherSpecRangeMinEnable(262144),
	OtherSpecRangeMaxEnable(524288),
	OtherSpecAllowNull(1048576),
	ReadOnly(2097152),
	NotIsDefaultVariableName(4194304),
	NotIsDefaultOtherSpecVarName(8388608),
	NotIsDefaultShortID(16777216),
	AutoSetFromScaleImageID(33554432),
	NotIsDefaultCoding(67108864),
	;

	private static java.util.HashMap<Integer, eTopicFlags> mappings;
	private static synchronized java.util.HashMap<Integer, eTopicFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTopicFlags>();
		}
		return mappings;
	}
	private int intValue;
	eTopicFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Only 0 and exact single-bit codes resolve; a mask such as 6 (UseBold | UseItalic) returns
	 * null. To test one bit, use value & flag.getValue() instead of this lookup.
	 */
	public static eTopicFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}

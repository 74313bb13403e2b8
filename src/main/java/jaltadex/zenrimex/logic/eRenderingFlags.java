/*
 * Rendering option bits, one constant per bit from 0x1 to 0x40000000, so a stored int can combine
 * them without using the sign bit. Each constructor registers its value in a shared static map
 * that forValue reads.
 */
package jaltadex.zenrimex.logic;

public enum eRenderingFlags {
	RenderAsCombo(0x1), 
	AutoAdvanceAfterAnswer(0x2), 
	DontRender(0x4), 
	SingleLineTextBox(0x8), 
	MediumSizeTextBox(0x10), 
	StartsANewPage(0x20), 
	ShowNumericPanel(0x40), 
	ShowAsPassword(0x80), 
	ShowAddComment(0x100), 
	SmallRender(0x200), 
	AutoComplete(0x400), 
	ShowAsCalc(0x800), 
	HideNavBack(0x1000), 
	AutoCompleteNotFullList(0x2000), 
	CustomQuestion(0x4000), 
	RenderList(0x8000), 
	RenderFirstItemLeft(0x10000),
	RenderFirstItemTop(0x20000), 
	FreezeTopicHeader(0x40000), 
	DoNotRenderText(0x80000), 
	ShowAsSignature(0x100000),
	AnswerFromList(0x200000),
	ShowSmallDTPicker(0x400000),
	RenderAsGraphic(0x800000), 
	RenderAsLinks(0x1000000), 
	NotIncludeInPrint(0x2000000), 
	RenderAsLinkCloud(0x4000000), 
	AddNotInListItem(0x8000000), 
	RenderAsButtons(0x10000000),
	EnforceImage(0x20000000),
	ListSourceUL(0x40000000),

	;
	
	
	/**
	 * Has no initializer, so the entries the constructors add stay in place.
	 */
	private static java.util.HashMap<Integer, eRenderingFlags> mappings;

	private static java.util.HashMap<Integer, eRenderingFlags> getMappings() {
		synchronized (eRenderingFlags.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eRenderingFlags>();
			}
		}
		return mappings;
	}

	private int intValue;
	private eRenderingFlags(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * No constant is 0 and masks are not split, so 0 or RenderAsCombo plus DontRender (0x5)
	 * returns null.
	 */
	public static eRenderingFlags forValue(int value) {
		return getMappings().get(value);
	}
}

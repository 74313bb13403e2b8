/*
 * Answer flags whose codes are distinct powers of two (None is 0), so several can be combined into
 * one int with bitwise OR and tested with AND. The constructor registers each code in a lazily
 * created map for forValue.
 */
package jaltadex.zenrimex.logic;

public enum eAnswerFlags
	{
		None(0),
		IsOtherSpecify(1),
		DoNotRandom(2),
		IsExclusive(4),
		KeepTextBoxInSameLine(8),
		IsGood(16),
		Hidden(32),
		NotPerformance(64),
		UseBold(128),
		UseItalic(256),
		UseUnderline(512),
		AddPointsToSubject(1024),
		AddPointsToScore(2048),
		IncreaseQuestionWeight(4096),
		IncreaseScoreWeight(8192),
		CommentIsMandatory(16384),
		NotSelectable(32768),
		IsHeader(65536),
		DoNotRandomSubItems(131072),
		KeepVisible(262144),
		DoNotExport(524288),
		TemplateHidden(1048576),
		DoNotTranslate(2097152),
		AutoSetFromScaleIsExclusive(4194304),
		AutoSetFromScaleIsOtherSpecify(8388608),
		AutoSetFromScaleKeepTextBoxInSameLine(16777216),
		AutoSetFromScaleImageID(33554432),
		HideWhenAllowNull(67108864),
		IsCheckAll(134217728),
		ExtendScreenHidden(268435456),
		ExtendScreenGoodAnswer(536870912),
		/**
		 * 2^30, the highest bit in use; the next power of two would not fit in a positive int.
		 */
		IsCode(1073741824);
		
	private int intValue;
	private static java.util.HashMap<Integer, eAnswerFlags> mappings;
	 private static java.util.HashMap<Integer, eAnswerFlags> getMappings()
	 {
	  if (mappings == null)
	  {
	   synchronized (eAnswerFlags.class)
	   {
	    if (mappings == null)
	    {
	     mappings = new java.util.HashMap<Integer, eAnswerFlags>();
	    }
	   }
	  }
	  return mappings;
	 }

	eAnswerFlags(int value)
	{
		intValue = value;
	 getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Resolves only exact single codes: IsOtherSpecify|IsExclusive is 5, which no constant
	 * carries, so forValue(5) returns null.
	 */
	public static eAnswerFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}

package jaltadex.zenrimex.logic;

/**
 * Codes are sequential, not bit flags: Underline is 0x3, which is not Regular|Italic, so the
 * values cannot be combined with OR.
 */
public enum eQuestionFontStyle 
{
	/// <summary>
	/// Use the survey's font style
	/// </summary>
	Default(0x0), 
	/// <summary>
	/// The regular style
	/// </summary>
	Regular(0x1), 
	/// <summary>
	/// Italics
	/// </summary>
	Italic(0x2), 
	/// <summary>
	/// Underline
	/// </summary>
	Underline(0x3), 
	/// <summary>
	/// Bold and Italics
	/// </summary>
	BoldItalic(0x4), 
	/// <summary>
	/// Bold and Underline
	/// </summary>
	BoldUnderline(0x5), 
	/// <summary>
	/// Bold, Italics and Underline
	/// </summary>
	BoldItalicUnderline(0x6), 
	/// <summary>
	/// Italic and Underline
	/// </summary>
	ItalicUnderline(0x7),
	
	
	;
	private static java.util.HashMap<Integer, eQuestionFontStyle> mappings;
	private static java.util.HashMap<Integer, eQuestionFontStyle> getMappings() {
		synchronized (eQuestionFontStyle.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eQuestionFontStyle>();
			}
		}
		return mappings;
	}

	private int intValue;
	private eQuestionFontStyle(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eQuestionFontStyle forValue(int value) {
		return getMappings().get(value);
	}
	
	/// <summary>
	/// Return the question's font style by 3 question's booleans properties example: <see cref="Question.UseBold"/>
	/// </summary>
	/// <param name="inUseBold">The <see cref="Question.UseBold"/> property.</param>
	/// <param name="inUseItalic">The <see cref="Question.UseItalic"/> property.</param>
	/// <param name="inUseUnderline">The <see cref="Question.UseUnderline"/> property.</param>
	/// <returns>The question's <see cref="eQuestionFontStyle"/></returns>
	public static eQuestionFontStyle GetQuestionFontStyle(boolean inUseBold, boolean inUseItalic, boolean inUseUnderline)
	{
		eQuestionFontStyle retVal = eQuestionFontStyle.Default;

		// Bold together with italic or underline picks a combined style; bold alone has no
		// constant of its own and yields Default, while no flag at all yields Regular.
		if (inUseBold)
		{
			if (inUseItalic)
			{
				if (inUseUnderline)
					retVal = eQuestionFontStyle.BoldItalicUnderline;
				else
					retVal = eQuestionFontStyle.BoldItalic;
			}
			else if (inUseUnderline)
				retVal = eQuestionFontStyle.BoldUnderline;
			else
				retVal = eQuestionFontStyle.Default;
		}
		else if (inUseItalic)
		{
			// Without bold, italic takes precedence and underline only refines it to
			// ItalicUnderline.
			if (inUseUnderline)
				retVal = eQuestionFontStyle.ItalicUnderline;
			else
				retVal = eQuestionFontStyle.Italic;
		}
		else if (inUseUnderline)
			retVal = eQuestionFontStyle.Underline;
		else
			retVal = eQuestionFontStyle.Regular;
		
		return retVal;
	}
}

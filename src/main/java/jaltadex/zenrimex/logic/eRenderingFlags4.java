package jaltadex.zenrimex.logic;

/**
 * Flags occupy bits 0x1 to 0x40000000 of an int; each constant must use a distinct single bit for
 * forValue to find it.
 */
public enum eRenderingFlags4 {
	None(0x0),
	/// <summary>
	/// Do not show the correct answer for this question [for score questions only]
	/// </summary>
	HideAnswerCheck(0x1),
	/// <summary>
	/// Do not show the rate text (DoNotShowRateScore/DoNotShowHeaderScore or Headers with Numeric)
	/// </summary>
	HideCurrentRate(0x2),
	/// <summary>
	/// Use this question answer as the interview location - usually from map question
	/// </summary>
	SetAsInterviewLocation(0x4),
	/// <summary>
	/// Only valid for eqtGPSQuestion - use map interface to select/move location and not consumer's GPS
	/// </summary>
	SelectFromMap(0x8),
	/// <summary>
	/// Use smaller font for answers
	/// </summary>
	SmallAnswerText(0x10),
	/// <summary>
	/// Use smaller font for topics
	/// </summary>
	SmallTopicText(0x20),
	/// <summary>
	/// Do not show the reset button (if reset survey is enabled)
	/// </summary>
	HideResetButton(0x40),
	/// <summary>
	/// For MM questions: Do not show special toolbar for attachment (delete/...) in details
	/// </summary>
	HideAttachmentDetailsToolBar(0x80),
	/// <summary>
	/// Do not paint counter items in color
	/// </summary>
	NeutralCounterColors(0x100),
	/// <summary>
	/// Question with attachments will show old view style
	/// </summary>
	LegacyAttachmentsInBody(0x200),
	/// <summary>
	/// Do not try to validate Dummy questions (only invalid if mandatory and empty)
	/// </summary>
	IgnoreValidationRulesOnDummy(0x400),
	/// <summary>
	/// Render the scale question as Rank question:
	/// Do not Use FlipTable at all 
	/// Show start empty
	/// </summary>
	RenderAsRankScale(0x800),
	/// <summary>
	/// The answer was set from list source (used internally - editor only).
	/// </summary>
	WasAnswerFromList(0x1000),
	/**
	 * These three are separate bits; setting more than one gives a mask such as 0x4000|0x8000 =
	 * 0xC000, which forValue cannot resolve.
	 */
	InheritUseHtml(0x2000),
	DoNotUseHtml(0x4000),
	OverrideSurveyDoNotUseHtml(0x8000),
	/// <summary>
	/// Internal flag, Can be used to check if specific question is overrides survey flag - was set by the survey editor., only when running in LQ
	/// </summary>
	DoNotUseSurveyShowInstructionAboveQuestion(0x10000),
	///<summary>
	///Show Instructions above question /below answer box when in LQ mode and not QPanel
	///</summary>
	ShowInstructionAboveQuestion(0x20000),
	///<summary>
	///Use offline maps for select
	///</summary>
	SelectFromMapOffline(0x40000),
	///<summary>
	///Allow multiple locations
	///</summary>
	AllowMultipleGpsLocations(0x80000),
	///<summary>
	///Export multiple locations into single geo string
	///</summary>
	ExportAsSingleColumn(0x100000),
	///<summary>
	///Export all dropped points as path
	///</summary>
	RenderAsPath(0x200000),
	///<summary>
	///Export all dropped points as polygon
	///</summary>
	RenderAsPolygon(0x400000),
	///<summary>
	///Collect NFC
	///</summary>
	ShowNFC(0x800000),
	/// <summary>
	/// Render the scale question as Rank grid
	/// </summary>
	RenderAsRankScaleGrid(0x1000000),
	/// <summary>
	/// The answer was set from list source (used internally - editor only).
	/// </summary>
	WasListSource(0x2000000),
	/// <summary>
	/// Use advanced alignment (using the row below when scrolling) instead of simple alignment (one row per question) when playing logic
	/// </summary>
	UseAdvancedAnswerTopicAlignment(0x4000000),
	/// <summary>
	/// Use advanced rendering mode
	/// </summary>
	UseAdvancedRenderingMode(0x8000000),
	/// <summary>
	/// Use the question's rendering mode, ignoring default survey settings
	/// </summary>
	OverrideSurveyUseAdvancedRenderingMode(0x10000000),
	/// <summary>
	/// Show table borders (or separation areas) [MassiveAnswers only]
	/// </summary>
	ShowTableBorders(0x20000000),
	/// <summary>
	/// Mimic non Enumerator screen by rendering 2 statements table: topics banner will be rendered in two equal statements
	/// </summary>
	RenderAsTwoStatementsTable(0x40000000),

	;
	/**
	 * Must stay without an initializer: it would run after the constant constructors and empty the
	 * map they filled.
	 */
	private static java.util.HashMap<Integer, eRenderingFlags4> mappings;

	private static java.util.HashMap<Integer, eRenderingFlags4> getMappings() {
		// Only the first constructor call finds null and creates the map; later calls reuse it.
		synchronized (eRenderingFlags4.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eRenderingFlags4>();
			}
		}
		return mappings;
	}

	private int intValue;
	private eRenderingFlags4(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	/**
	 * Returned as int; a further bit here would be 0x80000000, which is negative as an int.
	 * eRenderingFlags6 holds such bits as long.
	 */
	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for combined masks or unused bits, e.g. HideAnswerCheck|HideCurrentRate = 0x3.
	 */
	public static eRenderingFlags4 forValue(int value) {
		return getMappings().get(value);
	}
}

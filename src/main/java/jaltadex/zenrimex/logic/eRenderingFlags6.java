package jaltadex.zenrimex.logic;

/**
 * Values go beyond 32 bits (up to 0x800000000), so codes, map keys and getValue are all long.
 */
public enum eRenderingFlags6 {
	/**
	 * Zero maps to None, so forValue(0) returns None rather than null.
	 */
	None(0x0),
	/// <summary>
	/// Extend Screen - show topics attachments under the topic text
	/// /// </summary>
	ExtendScreenShowTopicImages(0x1),
	/// <summary>
	/// Extend Screen - Use survey level show topic settings
	/// /// </summary>
	OverrideSurveyExtendScreenShowTopicImages(0x2),
	/// <summary>
	/// Removes the header for the grid question
	/// /// </summary>
	DoNotShowGridHeader(0x4),
	/// <summary>
	/// Extend Screen: Use survey level show answer summary
	/// /// </summary>
	OverrideSurveyExtendScreenShowAnswersSummary(0x8),
	/// <summary>
	/// Do not show topic banner headers
	/// /// </summary>
	DoNotShowTopicHeaders(0x10),
	PositionTopicsOnImageUnorderedMode(0x20),
	/// <summary>
	/// Extend screen: Show answers above topics
	/// /// </summary>
	ExtendScreenAnswersAboveTopics(0x40),
	/// <summary>
	/// Extend screen: Use survey level seetings
	/// /// </summary>
	OverrideSurveyExtendScreenAnswersAboveTopics(0x80),
	/// <summary>
	/// Show right side statement without a header
	/// /// </summary>
	ShowHeadersFlat(0x100),
	/// <summary>
	/// Show right side statement with same color as left side
	/// /// and the start at the same height
	/// /// </summary>
	ShowRightStatementAligned(0x200),
	/// <summary>
	/// Highlighting box rendered with border only - no background fill
	/// /// </summary>
	RenderAsHighlightBorder(0x400),
	/// <summary>
	/// Capture result as screen shot to be used for adhoc review/monitor
	/// /// </summary>
	SilentCaptureResult(0x800),
	/// <summary>
	/// Allow the multimedia question to extand to panel size - no caption or X (main use for images) 
	/// /// </summary>
	HeaderAttachmentFullWidth(0x1000),
	/// <summary>
	/// When attachments are displayed in header, if clicked on attachment button goto next question automatically 
	/// /// </summary>
	HeaderImageAttachAutoAdvanceOnClick(0x2000),
	/// <summary>
	/// In Multi column answers / Multi column topics
	/// Never use less columns than the setup
	/// </summary>
	ForceExactColumnCount(0x4000),
	/// <summary>
	/// Use table to render scale question always
	/// </summary>
	RenderScaleAsTable(0x8000),
	/// <summary>
	/// Use 24 hours format, ignore local OS
	/// </summary>
	Force24HoursFormat(0x10000),
	/// <summary>
	/// Use 12 hours format, ignore local OS
	/// </summary>
	Force12HoursFormat(0x20000),
	/// <summary>
	/// Show instructions in Extended Screen mode
	/// </summary>
	ExtendScreenShowInstructions(0x40000),
	/// <summary>
	/// Show the instruction toolbar in ExtendScreen mode
	/// </summary>
	OverrideSurveyExtendScreenShowInstructions(0x80000),
	/// <summary>
	/// Allow complex layout to be scrolled horizontally
	/// </summary>
	AllowHorizontalScrolling(0x100000),
	/// <summary>
	/// Use fixed layout CAWI mode for all questions in design mode - e.g. flat list for questions
	/// </summary>
	UseCAWIGenericDesign(0x200000),
	/// <summary>
	/// Use fixed layout CAWI mode for all questions in design mode - e.g. flat list for questions
	/// </summary>
	OverrideSurveyUseCAWIGenericDesign(0x400000),
	/// <summary>
	///  Do not show add button for media gallery - attachment is collected from CAPI via camera/file selection etc
	/// </summary>
	MultimediaQuestionHideAddFromGallery(0x800000),
	/// <summary>
	///  Survey level setting was overriden on question level
	/// </summary>
	OverrideSurveyMultimediaQuestionHideAddFromGallery(0x1000000),
	/// <summary>
	/// Show thousends separators in Numeric/Screw/Scale/Rating
	/// </summary>
	ShowNumericSeparators(0x2000000),
	/// <summary>
	///  Survey level setting was overriden on question level
	/// </summary>
	OverrideSurveyShowNumericSeparators(0x4000000),
	/// <summary>
	/// Show counter in Numeric questions in table format, as last row 
	/// </summary>
	ShowTotalNumericBottom(0x8000000),
	/// <summary>
	/// Use RenderAsMaxDiff: Render the question as table with a tick mark per row
	/// </summary>
	RenderAsMaxDiff(0x10000000),
	/// <summary>
	/// RenderAsTable: If flat topics and answers are using many rows to show all items then during adaptive logic break it to several questions
	/// </summary>
	SplitGridQuestions(0x20000000),
	/// <summary>
	/// Survey level setting was overriden on question level
	/// </summary>
	OverrideSurveySplitGridQuestions(0x40000000),
	/// <summary>
	/// Enable document collector (e.g. not image, not video and not sound)
	/// </summary>
	CollectDocument(0x80000000L),
	/// <summary>
	/// Enable custom collector 
	/// </summary>
	CollectCustom(0x100000000L),
	/**
	 * These need long literals: 0x200000000 does not fit an int, and 0x80000000 above would be the
	 * int -2147483648 without its L, widening to a negative long.
	 */
	SetGridToMaxContainer(0x200000000L),
	/// <summary>
	/// Survey level setting was overriden on question level
	/// </summary>
	OverrideSurveySetGridToMaxContainer(0x400000000L),
	/// <summary>
	/// Use offline maps cities for select
	/// </summary>
	SelectFromMapOfflineCitiesOnline(0x800000000L),

	;
	
	/**
	 * Keyed by Long so the boxed long passed to get matches the boxed long stored by put; Integer
	 * keys would never match.
	 */
	private static java.util.HashMap<Long, eRenderingFlags6> mappings;

	/**
	 * Created lazily because the constructors run before any static field initializer would.
	 */
	private static java.util.HashMap<Long, eRenderingFlags6> getMappings() {
		synchronized (eRenderingFlags6.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Long, eRenderingFlags6>();
			}
		}
		return mappings;
	}

	private long intValue;
	private eRenderingFlags6(long value) {
		intValue = value;
		// Boxes the long field to Long; a key boxed from any other type would not compare equal.
		getMappings().put(intValue, this);
	}

	/**
	 * Storing this in an int drops every bit above 31, e.g. CollectCustom (0x100000000) would
	 * become 0; keep combined masks in a long.
	 */
	public long getValue() {
		return intValue;
	}

	/**
	 * An int argument widens to long, so forValue(0x20) still finds
	 * PositionTopicsOnImageUnorderedMode; combined masks return null.
	 */
	public static eRenderingFlags6 forValue(long value) {
		return getMappings().get(value);
	}
}

package jaltadex.zenrimex.logic;

/**
 * Every bit from 0x1 to 0x40000000 is assigned, so no further int-sized flag fits here without
 * using the sign bit.
 */
public enum eRenderingFlags5 {
	/**
	 * None is the zero key, so an empty mask maps back to it instead of null.
	 */
	None(0x0),
	/// <summary>
	/// Use offline maps for select: replaces the (deprecated) Question.UseOfflineMaps propeprty
	/// </summary>
	SelectFromMapOfflineCities(0x1),
	/// <summary>
	/// For Rank Scale - show as non lickert scale
	/// </summary>
	ShowAsRatingBar(0x2),
	/// <summary>
	/// This map is for marking location only
	/// </summary>
	IsMapReadOnly(0x4),
	/// <summary>
	/// Render as slider for Numeric question
	/// </summary>
	RenderAsSlider(0x8),
	/// <summary>
	/// Hide time remaining banner when using minimum time length
	/// </summary>
	HideMinimumTimeCountdownBanner(0x10),
	/// <summary>
	/// Show next button in minimum time length question
	/// </summary>
	ShowForwardButtonBeforeMinimumTimeHasElapsed(0x20),
	/// <summary>
	/// Ignore the paint on image's Opacity mask when reacting to user selection (touch screen)
	/// </summary>
	IgnoreTransparentRegions(0x40),
	/// <summary>
	/// Do not advance to next question if clicked on image
	/// </summary>
	IgnoreClicksOnImages(0x80),
	RenderAsTextHighlighting(0x100),
	/// <summary>
	/// Show underline in highlightable text
	/// </summary>
	TextHighlightingUnderlineVisible(0x200),
	/// <summary>
	/// Hide text highlighting 
	/// </summary>
	TextHighlightingHighlightHidden(0x400),
	/// <summary>
	/// Cascadering dropdowns mode: only show starts with
	/// </summary>
	AutoCompleteModeStartsWith(0x800),
	/// <summary>
	/// Use advanced alignment (using the row below when scrolling) instead of simple alignment (one row per question) when playing logic
	/// </summary>
	DoNotOverrideSurveyUseAdvancedAnswerTopicAlignment(0x1000),
	/// <summary>
	/// Do not use enforce html rendering for mixed question topics and answers with images or scale
	/// /// </summary>
	DoNotEnforceHtmlForMixedAnswersAndTopics(0x2000),
	/// <summary>
	/// Use enforce html rendering for mixed question topics and answers with images or scale
	/// /// </summary>
	DoNotOverrideSurveyEnforceHtmlForMixedAnswersAndTopics(0x4000),
	/// <summary>
	/// Show small zoom controls on top of paint on image
	/// /// </summary>
	PaintOnImageShowZoomControl(0x8000),
	/// <summary>
	/// Extend Screen - Use fully customized design for topics and answers 
	/// /// </summary>
	ExtendScreenEnable(0x10000),
	/// <summary>
	/// Use question level screen extension settings, over own survey settings
	/// /// </summary>
	OverrideSurveyExtendScreenEnable(0x20000),
	/// <summary>
	/// Extend Screen - Show question text (normally only to the right side)
	/// /// </summary>
	ExtendScreenShowQuestionText(0x40000),
	/// <summary>
	/// Use question level screen extension settings, show question text
	/// /// </summary>
	OverrideSurveyExtendScreenShowQuestionText(0x80000),
	/// <summary>
	/// Extend Screen: Show images in Topics and Answers
	/// /// </summary>
	ExtendScreenShowAnswerImages(0x100000),
	/// <summary>
	/// Use question level screen extension settings, show answer images
	/// /// </summary>
	OverrideSurveyExtendScreenShowAnswerImages(0x200000),
	/// <summary>
	/// Extend Screen - Topics area is needed in the page
	/// /// </summary>
	ExtendScreenShowTopics(0x400000),
	/// <summary>
	/// Use question level screen extension settings, show topics	
	/// /// </summary>
	OverrideSurveyExtendScreenShowTopics(0x800000),
	/// <summary>
	/// Extend Screen - Answers area is needed in the page
	/// /// </summary>
	ExtendScreenShowAnswers(0x1000000),
	/// <summary>
	/// Use question level screen extension settings, show answers
	/// /// </summary>
	OverrideSurveyExtendScreenShowAnswers(0x2000000),
	/// <summary>
	/// Extend Screen - Attachments area is needed in the page
	/// /// </summary>
	ExtendScreenShowAttachments(0x4000000),
	/// <summary>
	/// Use question level screen extension settings, show question attachments
	/// /// </summary>
	OverrideSurveyExtendScreenShowAttachments(0x8000000),
	/// <summary>
	/// Use question level screen extension settings: # of columns that should be used for Answers
	/// /// </summary>
	OverrideSurveyExtendScreenAnswerColumnCount(0x10000000),
	/// <summary>
	/// Use question level screen extension settings: # of columns that should be used for Topics
	/// /// </summary>
	OverrideSurveyExtendScreenTopicColumnCount(0x20000000),
	/// <summary>
	/// Extend screen - ANswers summary is needed in the page
	/// /// </summary>
	ExtendScreenShowAnswersSummary(0x40000000),

	;
	/**
	 * Left without an initializer because constants are constructed before static initializers; an
	 * initializer would replace the map the constructors filled.
	 */
	private static java.util.HashMap<Integer, eRenderingFlags5> mappings;
	private static java.util.HashMap<Integer, eRenderingFlags5> getMappings() {
		// Only the first constructor creates the map; every later call, including from forValue,
		// reuses that instance.
		synchronized (eRenderingFlags5.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eRenderingFlags5>();
			}
		}
		return mappings;
	}

	private int intValue;
	private eRenderingFlags5(int value) {
		// Each constant registers itself; values must stay unique single bits or an earlier
		// constant becomes unreachable by value.
		intValue = value;
		getMappings().put(value, this);
	}

	/**
	 * Combine with |, e.g. ExtendScreenEnable|OverrideSurveyExtendScreenEnable = 0x10000|0x20000 =
	 * 0x30000.
	 */
	public int getValue() {
		return intValue;
	}

	/**
	 * A combined mask such as 0x30000 is not a key and returns null; look up single bits only.
	 */
	public static eRenderingFlags5 forValue(int value) {
		return getMappings().get(value);
	}
	
}

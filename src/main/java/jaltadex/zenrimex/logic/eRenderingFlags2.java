package jaltadex.zenrimex.logic;

/**
 * Bit flags held in an int, highest 0x40000000; each constant must be a distinct single bit for
 * forValue to find it.
 */
public enum eRenderingFlags2 {
	/**
	 * None is the only zero key. Bits 0x200 through 0x1000 have no constant, so forValue returns
	 * null for them.
	 */
	None(0x0),
	/// <summary>
	/// Reverse scaller image and left/right scale_txt 
	/// </summary>
	FlipScale(0x1),
	/// <summary>
	/// Render the topic and ALL it's answers in the same line
	/// For MassiveMultiSelect - remove the % - and try to render all in one line
	/// </summary>
	TopicInline(0x2),
	/// <summary>
	/// Do not show the "secondes" combo in DateTime
	/// </summary>
	NoSeconds(0x4),
	/// <summary>
	/// No Default values (NA_VALUE)
	/// </summary>
	StartEmpty(0x8),
	/// <summary>
	/// Show location of list source - from list source explain screen
	/// </summary>
	ListSourceLocation(0x10),
	/// <summary>
	/// Hide the navigation button (e.g. EndButtonMode) 
	/// </summary>
	NoButton(0x20),

	/// <summary>
	/// Hide the question index (e.g. "Q1" ...)
	/// </summary>
	HideQuestionIndex(0x40),
	/// <summary>
	/// Optmized list source (if only one subject is in the store use only it):
	/// </summary>
	ListSourceSubjectStore(0x80),
	/// <summary>
	/// Optmized list source (if only the list is in the store use only it):
	/// </summary>
	ListSourceStore(0x100),
	/// <summary>
	/// Question is rendered as "image" - bitmap - from the rendering page
	/// </summary>
	ShowAsPaintOnImage(0x2000),

	/// <summary>
	/// Internal flag, Can be used to check if specific question is overrides survey flag - was set by the survey editor.
	/// </summary>
	OverrideSurveyClearInvisible(0x4000),
	/// <summary>
	/// Clear answer when question set invisible by logic
	/// </summary>
	ClearInvisible(0x8000),
	/// <summary>
	/// Numeric question filter input to allow only numeric values
	/// </summary>
	OnlyNumericInput(0x10000),
	/// <summary>
	/// Numeric question filter input to allow only integer values
	/// </summary>
	OnlyIntegerInput(0x20000),
	/// <summary>
	/// Do not allow this question to have rich text - only plain text supported
	/// </summary>
	DontUseRTF(0x40000),
	/// <summary>
	/// Do not use system default QPanel size
	/// </summary>
	UseCustomQPanelHeight(0x80000),
	/// <summary>
	/// This question has some RTF text to render
	/// </summary>
	HasRTF(0x100000),
	/// <summary>
	/// Do not use system default APanel size
	/// </summary>
	UseCustomAPanelHeight(0x200000),
	/// <summary>
	/// Display attachments in the question body
	/// </summary>
	DisplayAttachmensInBody(0x400000),
	/// <summary>
	/// Do not stretch attachment to fill available QPanel space
	/// </summary>
	DoNotAutoFitAttachments(0x800000),
	/// <summary>
	/// Use Random render mode for scale/counters question 
	/// </summary>
	UseScaleRandom(0x1000000),
	/// <summary>
	/// If the answer is not in the list allow the user to add it.
	/// </summary>
	AllowManualInput(0x2000000),
	/// <summary>
	/// Limit the total sum of all counters 
	/// </summary>
	LimitCounter(0x4000000),
	/// <summary>
	/// Hides the Attachment preview before and forward button
	/// </summary>
	HideAttachmentPrevNext(0x8000000),
	/// <summary>
	/// For Counter multi rows - do not add gridview width - and just show the scroller
	/// </summary>
	DoNotShowHScrollInList(0x10000000),
	/// <summary>
	/// Do Not Show Embadded scroll bar inside Rich Text box 
	/// </summary>
	DoNotShowScrollInRTF(0x20000000),
	/// <summary>
	/// Do Not Set RTF Built in Right to Left
	/// </summary>
	NoRTFRTL(0x40000000),
	;
	/**
	 * Filled by the constructors during class initialization; assigning it in its declaration
	 * would run after them and discard the entries.
	 */
	private static java.util.HashMap<Integer, eRenderingFlags2> mappings;
	private static java.util.HashMap<Integer, eRenderingFlags2> getMappings() {
		synchronized (eRenderingFlags2.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eRenderingFlags2>();
			}
		}
		return mappings;
	}

	private int intValue;
	/**
	 * Registers each constant; two constants with the same value would leave only the later one
	 * reachable through forValue.
	 */
	private eRenderingFlags2(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eRenderingFlags2 forValue(int value) {
		return getMappings().get(value);
	}
	
}

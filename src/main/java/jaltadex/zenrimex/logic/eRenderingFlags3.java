package jaltadex.zenrimex.logic;

/**
 * Values run from 0x1 to 0x40000000 in an int, leaving the sign bit unused; each constant is a
 * single distinct bit.
 */
public enum eRenderingFlags3 {
	/**
	 * Zero maps to None, so forValue(0) returns None rather than null.
	 */
	None(0x0),
	/// <summary>
	/// If set Portal RTL awareness will be disabled
	/// </summary>
	DoNotUseSurveyRTL(0x1),
	/// <summary>
	/// Render Topic and answers (Multi-Topics) as table and not one by one - [Only if the number of answers is <= the number of Topics]
	/// </summary>
	RenderAsTable(0x2),
	/// <summary>
	/// Do not show the topics header if number of answers is 0 (at least for the last answer)
	/// - only for Multi-Topics
	/// </summary>
	DoNotShowWhenNoAnswersTopics(0x4),
	// Do not use bold if survey uses bold 
	NoUseBold(0x8),
	// Use underline
	UseUnderline(0x10),
	// Use italic
	UseItalic(0x20),
	// Show Total counter in Numeric questions
	ShowTotalNumeric(0x40),
	// Do not auto start attachment after display
	DoNotAutoStartAttachment(0x80),
	/// <summary>
	/// Enable picture collection
	/// </summary>
	CollectPictures(0x100),
	/// <summary>
	/// Enable sound collection
	/// </summary>
	CollectSounds(0x200),
	/// <summary>
	/// Override survey setting: Use Bold for Instructions
	/// </summary>
	InsUseBold(0x400),
	/// <summary>
	/// Override survey setting: Use Underline for Instructions
	/// </summary>
	InsUseUnderline(0x800),
	/// <summary>
	/// Override survey setting: Use Italic for Instructions]
	/// </summary>
	InsUseItalic(0x1000),
	/// <summary>
	/// Internal flag, Can be used to check if specific question is overrides survey flag - was set by the survey editor.
	/// </summary>
	DoNotUseSurveyShowInstruction(0x2000),
	///<summary>
	///Always show Instructions
	///</summary>
	ShowInstruction(0x4000),
	///<summary>
	///Hide all MM action (Show,Advance, Display) buttons 
	///</summary>
	HideMMAction(0x8000),
	///<summary>
	///Show video in full screen mode - only supported when video is a single attachment
	///</summary>
	FullScreenVideo(0x10000),
	///<summary>
	///Play the video in full volume - by default the video takes the system audio level - only supported when video is a single attachment
	///</summary>
	FullVolumeVideo(0x20000),
	///<summary>
	///Play multiple attachments (video or scans) in sequence - each attachment by itself is shown for some time and the total for all attachments 
	///Saved in RotatedDelay
	///</summary>
	VideosInSequence(0x40000),
	///<summary>
	///If in sequence mode - do not advance to next video if the current video did not end
	///</summary>
	MustWatchFullVideo(0x80000),
	///<summary>
	///Do not show and play/pause/stop control on top of the video
	///</summary>
	DoNotShowVideoControls(0x100000),
	///<summary>
	///Show end of list
	///</summary>
	ShowEndOfList(0x200000),
	///<summary>
	///Flip the table (Default is use fixed column count) and do auto flip
	///</summary>
	FlipTable(0x400000),
	///<summary>
	///Disable auto translation of this question
	///</summary>
	DoNotTranslate(0x800000),
	///<summary>
	///Enable video collection
	///</summary>
	CollectVideos(0x1000000),
	///<summary>
	///Show 1D barcodes scan button
	///</summary>
	ShowScan(0x2000000),
	///<summary>
	///Show 2D camera capture button
	///</summary>
	ShowCaputre(0x4000000),
	///<summary>
	///Automatically start the attachment view when arriving to the question
	///</summary>
	AutomaticlyViewAttachments(0x8000000),
	///<summary>
	///Don't allow back and forward controls during attachment viewing
	///</summary>
	AdvanceAfterAttachments(0x10000000),
	///<summary>
	///Do not show the show attachment button
	///</summary>
	DoNotShowShowAttachButton(0x20000000),
	///<summary>
	///Use neutral background
	///</summary>
	UseNeutralBG(0x40000000),
	;
	/**
	 * Created lazily because the enum constructors run before any static field initializer would.
	 */
	private static java.util.HashMap<Integer, eRenderingFlags3> mappings;
	private static java.util.HashMap<Integer, eRenderingFlags3> getMappings() {
		// The lock and null check only matter while constants are being built; afterwards the map
		// is only read.
		synchronized (eRenderingFlags3.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eRenderingFlags3>();
			}
		}
		return mappings;
	}

	private int intValue;
	/**
	 * A duplicate value would overwrite the earlier entry, and forValue would then return the
	 * later constant.
	 */
	private eRenderingFlags3(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	/**
	 * Combine values with |, e.g. UseUnderline|UseItalic = 0x30; forValue cannot decode such a
	 * mask.
	 */
	public int getValue() {
		return intValue;
	}

	/**
	 * Reverse lookup for one flag only; unknown or combined values give null.
	 */
	public static eRenderingFlags3 forValue(int value) {
		return getMappings().get(value);
	}
}

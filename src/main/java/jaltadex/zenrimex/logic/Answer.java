/*
 * Holds one answer choice of a survey question or of a shared scale: its text variants, coding
 * values, variable names, bit flags and display settings, and maps them to and from database
 * columns. An answer is attached to its owner through setQuestion or setScale, which copy the
 * owner's IDs and set mIsScale, and that flag later decides whose survey translates the text.
 * Column access goes through parallel tables: GetColumnData and SetColumnData switch on indices 0
 * to 42, which line up with sTypes and sNames, while _SetColumnDataByEnum parses string values
 * keyed by the Fields enum. Boolean options are bits packed into mAnswerFlags, mAnswerFlags2 and
 * mReportFlags. Default variable names and the default coding derive from the question index and
 * answer index plus Question.getAutoVarNameOffset, and are regenerated or cleared only while they
 * still equal that default.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DBNull;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.DefaultAnswerExecutionProvider;

public class Answer extends SurveyObject implements IAnswer,
		IAnswerExecutionProvider {
	/**
	 * Format of the default other-specify variable name, filled with the question index and answer
	 * index, each shifted by Question.getAutoVarNameOffset; setQuestionIdx,
	 * ClearDefaultVarAndCoding and clone compare the current name against this result to tell an
	 * untouched default from a user-chosen name.
	 */
	protected static final String kOtherSpecVarNameFormat = "S_%s_%s}";
	/**
	 * Format of the default variable name, filled the same way: with an offset of 1, question
	 * index 4 and answer index 2 give "A_5_3".
	 */
	protected static final String kVarNameFormat = "A_%s_%s";
	/**
	 * Each %3d pads its number with spaces to a width of three characters, so short IDs built from
	 * small numbers contain spaces.
	 */
	protected static final String kShortIdFormat = "an_%3d_%3d";
	protected static final String kCodingFormat = "%s __===__ %s";
	protected static final String kCodingSeparator = " __===__ ";
	protected String mOtherSpecVarName;
	protected String mShortID;
	protected String mVariableName;
	/**
	 * Owner of the answer: setQuestion fills mQuestion and setScale fills mScale. Text
	 * translation, cloning and getContainerScaleID all read whichever of the two is set, so an
	 * answer built with the no-argument constructor has neither until one setter runs.
	 */
	protected Question mQuestion = null;
	protected SurveyScale mScale = null;
	/**
	 * Database log ID
	 */
	protected int mID = -1;
	/**
	 * Survey of the owner, copied from it on attach; Guid.Empty until then.
	 */
	protected Guid mSurveyID = Guid.Empty;
	/**
	 * Database its containing question log ID
	 */
	protected int mQuestionID = -1;
	/**
	 * Position of the owning question, -1 until attached; together with mIndex it forms the
	 * default variable names, so it must only be changed through setQuestionIdx if those names are
	 * to follow it.
	 */
	protected int mQuestionIdx = -1;
	/**
	 * Zero-based position of the answer in its owner, -1 until set; it also gives the default
	 * coding, mIndex plus the auto var name offset.
	 */
	protected int mIndex = -1;
	protected String mText = "";
	/**
	 * -1 is the value ClearDefaultVarAndCoding writes back when the coding equals its default; the
	 * two static sentinel values below mark the special codings.
	 */
	protected double mCoding = -1;
	/**
	 * Values recorded for a checked or unchecked choice, 1 and 0 unless changed through the
	 * setters or columns 14 and 15.
	 */
	protected double mCodingChecked = 1;
	protected double mCodingUnChecked = 0;
	/**
	 * Stored as an int (0 or 1 through Utils.BoolToInt) because column 9 and the Deleted enum
	 * field read and write the raw number; getDeleted converts it back.
	 */
	public int mDeleted = 0;
	protected int mJumpInfo = -1;
	protected String mExtraText1 = "";

	protected boolean mExtraBool1 = false;

	protected int mExtraInt1 = 0;
	protected String mTextHTML = "";

	/**
	 * Bit mask read and written by the many eAnswerFlags getters and setters and stored whole in
	 * column 17.
	 */
	private int mAnswerFlags = 0;
	/**
	 * Second, long-sized bit mask read by the eAnswerFlags2 getters; within this class it changes
	 * only through column 42 and the AnswerFlags2 enum field.
	 */
	private long mAnswerFlags2 = 0;

	private String mComment = "";
	private int mWeight = 0;
	private double mScore = 0;
	protected boolean mIsScale = false;
	protected String mReportText = "";
	protected String mReviewText = "";
	protected int mReportIndex = -1;
	protected String mPerfText = "";
	protected int mReportColor = -1;
	protected int mDisplayColor = -1;
	protected boolean mIsActive = true;
	/**
	 * Scale IDs carried through columns 30 and 31 and the enum setter; nothing else in this class
	 * reads them.
	 */
	protected int mOriginalScaleID = -1;
	protected int mPreservedScaleID = -1;
	protected int mImageTextProps = 0;
	protected String mImageId = "";
	protected String mULValue = "";
	protected int mULValueInt = 0;
	protected double mULValueDec = 0D;
	protected int mRandomGroup = -1;
	protected int mReportFlags = 0;
	protected String mDimensionsUUID = "";
	/**
	 * Key/value bag holding extra settings such as the other-specify range and numeric precision;
	 * it travels as a single string in column 40 and is rebuilt from that string by SetColumnData.
	 */
	protected Properties mProperties = new Properties();
	/**
	 * Text set by program code; when non-null and non-empty it overrides the translated text in
	 * _getFinalText and _getFinalHtmlText.
	 */
	protected String mProgramaticText = "";
	protected int mParentAnswerID = -1;

	/**
	 * Sentinel codings compared with == in getCodingAsText and IsSpecialCoding; both start as
	 * 10E16, so with their initial values a coding of 10E16 matches both, and getCodingAsText
	 * reports it as "<Empty>" because that test comes first.
	 */
	public static double sCodingEmptyValue = 10E16;
	public static double sCodingAnswerTextValue = 10E16;

	public Answer() {
	}

	/**
	 * The setQuestion call already copies the question ID, index and survey ID; the three
	 * assignments that follow write the same values straight into the fields.
	 */
	public Answer(Question inQuestion) {
		this.setQuestion(inQuestion);
		this.mQuestionID = inQuestion.getID();
		this.mSurveyID = inQuestion.getSurveyID();
		this.mQuestionIdx = inQuestion.getmIdx();
	}

	/**
	 * Attaches the answer to a scale: mIsScale becomes true and the scale ID is stored as the
	 * question ID.
	 */
	public Answer(SurveyScale inScale) {
		this.setScale(inScale);
	}

	@Override
	public boolean getIsAnswer() {
		return true;
	}

	@Override
	public boolean getEffectiveShowLabel() {
		return this.getEffectiveShowAnswerLabel();
	}

	/**
	 * The label is hidden only when both the trimmed final text and the image ID are empty; text
	 * alone or an image alone is enough to show it.
	 */
	public boolean getEffectiveShowAnswerLabel() {
		return !(DotNetToJavaStringHelper.isNullOrEmpty(this._getFinalText().trim())
				&& DotNetToJavaStringHelper.isNullOrEmpty(this.mImageId));
	}

	/**
	 * Builds the short ID from the owner ID and the one-based answer position: owner 12 and answer
	 * ID 4 give "an_ 12_  5"; inIsScale does not change the result.
	 */
	protected static String CreateDefaultShortID(int inAnswerID, int inQuestionIDOrScaleID, boolean inIsScale) {
		return String.format(kShortIdFormat, inQuestionIDOrScaleID, inAnswerID + 1);
	}

	/**
	 * Returns null for answers attached only through setScale, so callers must check before use.
	 */
	public Question getQuestionMightBeNullForScaleQuestion() {
		return this.mQuestion;
	}

	/**
	 * mQuestion is assigned first because the three setters below read from it; value must be
	 * non-null. setQuestionIdx also regenerates the variable names while they are still defaults,
	 * using mIndex as it is at that moment (-1 in a fresh answer).
	 */
	public void setQuestion(Question value) {
		this.mQuestion = value;
		this.mIsScale = false;
		this.setQuestionID(this.mQuestion.getID());
		this.setQuestionIdx(this.mQuestion.getmIdx());
		this.setSurveyID(this.mQuestion.getSurveyID());
	}

	public SurveyScale getScale() {
		return this.mScale;
	}

	/**
	 * Stores the scale ID in mQuestionID and leaves mQuestion and mQuestionIdx untouched, so an
	 * answer moved from a question to a scale keeps its old question reference.
	 */
	public void setScale(SurveyScale value) {
		this.mScale = value;
		this.mIsScale = true;
		this.setQuestionID(this.mScale.getScaleID());
		this.setSurveyID(this.mScale.getSurveyID());
	}

	/**
	 * @return the mExtraText1
	 */
	public String getExtraText1() {
		return this.mExtraText1;
	}

	/**
	 * @param value
	 *            the mExtraText1 to set
	 */
	public void setExtraText1(String value) {
		this.mExtraText1 = value;
	}

	/**
	 * @return the mExtraBool1
	 */
	public boolean getExtraBool1() {
		return this.mExtraBool1;
	}

	/**
	 * @param value
	 *            the mExtraBool1 to set
	 */
	public void setExtraBool1(boolean value) {
		this.mExtraBool1 = value;
	}

	/**
	 * @return the mExtraInt1
	 */
	public int getExtraInt1() {
		return this.mExtraInt1;
	}

	/**
	 * @param value
	 *            the mExtraInt1 to set
	 */
	public void setExtraInt1(int value) {
		this.mExtraInt1 = value;
	}

	/**
	 * @return the mText
	 */
	@Override
	public String getText() {
		return this.mText;
	}

	/**
	 * @param value
	 *            the mText to set
	 */
	@Override
	public void setText(String value) {
		this.mText = value;
	}

	/**
	 * 
	 * @return program specific infomration
	 */
	public String getProgramatticText() {
		return this.mProgramaticText;
	}

	/**
	 * 
	 * @param value
	 *            program specific infomration
	 */
	public void setProgramatticText(String value) {
		this.mProgramaticText = value;
	}

	/**
	 * @return the mTextHTML
	 */
	@Override
	public String getHTMLText() {
		return this.mTextHTML;
	}

	/**
	 * @param value
	 *            the mTextHTML to set
	 */
	@Override
	public void setHTMLText(String value) {
		this.mTextHTML = value;
	}

	public String getComment() {
		return this.mComment;
	}

	public void setComment(String value) {
		this.mComment = value;
	}

	/**
	 * @return the mScore
	 */
	public double getScore() {
		return this.mScore;
	}

	/**
	 * @param value
	 *            the mScore to set
	 */
	public void setScore(double value) {
		this.mScore = value;
	}

	/**
	 * @return the mIsScale
	 */
	public boolean getIsScale() {
		return this.mIsScale;
	}

	/**
	 * @param value
	 *            the mIsScale to set
	 */
	public void setIsScale(boolean value) {
		this.mIsScale = value;
	}

	/**
	 * @return the mReviewText
	 */
	public String getReviewText() {
		// An empty mReviewText means "same as the answer text", so the result follows later
		// changes to mText.
		String retVal = this.mText;
		if (!DotNetToJavaStringHelper.stringsEqual(this.mReviewText, "")) {
			retVal = this.mReviewText;
		}
		return retVal;
	}

	/**
	 * @param value
	 *            the mReviewText to set
	 */
	public void setReviewText(String value) {
		// A value equal to the current text is stored as "", keeping the review text tied to the
		// answer text: with text "Yes", setReviewText("Yes") stores "", and after setText("Agree")
		// getReviewText returns "Agree".
		if (!DotNetToJavaStringHelper.stringsEqual(this.mText, value)) {
			this.mReviewText = value;
		} else {
			this.mReviewText = "";
		}
	}

	/**
	 * @return the mReportText
	 */
	public String getReportText() {
		String retVal = this.mText;
		if (!DotNetToJavaStringHelper.stringsEqual(this.mReportText, "")) {
			retVal = this.mReportText;
		}
		return retVal;
	}

	/**
	 * @param value
	 *            the mReportText to set
	 */
	public void setReportText(String value) {
		// Same rule as setReviewText: a report text equal to the answer text is stored as "" and
		// getReportText falls back to mText.
		if (!DotNetToJavaStringHelper.stringsEqual(this.mText, value)) {
			this.mReportText = value;
		} else {
			this.mReportText = "";
		}
	}

	/**
	 * @return the mReportIndex
	 */
	public int getReportIndex() {
		return this.mReportIndex;
	}

	/**
	 * @param value
	 *            the mReportIndex to set
	 */
	public void setReportIndex(int value) {
		this.mReportIndex = value;
	}

	/**
	 * @return the mPerfText
	 */
	public String getPerfText() {
		// Falls back in two steps: perf text, then report text, then the answer text.
		String retVal = this.getReportText();
		if (!DotNetToJavaStringHelper.stringsEqual(this.mPerfText, "")) {
			retVal = this.mPerfText;
		}
		return retVal;
	}

	/**
	 * @param value
	 *            the mPerfText to set
	 */
	public void setPerfText(String value) {
		// Compares against the effective report text, not mText, so a perf text equal to whatever
		// getReportText currently returns is stored as "".
		if (!DotNetToJavaStringHelper.stringsEqual(this.getReportText(), value)) {
			this.mPerfText = value;
		} else {
			this.mPerfText = "";
		}
	}

	public String getShortID() {
		return this.mShortID;
	}

	public void setShortID(String value) {
		this.mShortID = value;
	}

	/**
	 * @return the mDeleted
	 */
	public boolean getDeleted() {
		// Converts the stored 0/1 number via Utils.IntToBool.
		return Utils.IntToBool(this.mDeleted);
	}

	/**
	 * @param value
	 *            the mDeleted to set
	 */
	public void setDeleted(boolean value) {
		this.mDeleted = Utils.BoolToInt(value);
	}

	/**
	 * @return the mID
	 */
	@Override
	public int getID() {
		return this.mID;
	}

	/**
	 * @param value
	 *            the mID to set
	 */
	public void setID(int value) {
		this.mID = value;
	}

	/**
	 * @return the mSurveyID
	 */
	private Guid getSurveyID() {
		return this.mSurveyID;
	}

	/**
	 * @param value
	 *            the mSurveyID to set
	 */
	public void setSurveyID(Guid value) {
		this.mSurveyID = value;
	}

	/**
	 * @return the mQuestionID
	 */
	private int getQuestionID() {
		return this.mQuestionID;
	}

	/**
	 * @param value
	 *            the mQuestionID to set
	 */
	public void setQuestionID(int value) {
		this.mQuestionID = value;
	}

	/**
	 * @return the mQuestionIdx
	 */
	public int getQuestionIdx() {
		return this.mQuestionIdx;
	}

	/**
	 * @param value
	 *            the mQuestionIdx to set
	 */
	public void setQuestionIdx(int value) {
		// A name is regenerated only when it is null or still equals the default built from the
		// old question index, so names a user changed survive. With offset 1 and mIndex 2, moving
		// from index 4 to 6 turns "A_5_3" into "A_7_3", while "Age" stays. The field is written
		// last because both comparisons need the old index.
		int offset = Question.getAutoVarNameOffset();
		// Only change var name if it's the default one
		if (this.getVariableName() == null
				|| DotNetToJavaStringHelper.stringsEqual(this.getVariableName(), String.format(kVarNameFormat, this.mQuestionIdx + offset,
						this.mIndex + offset))) {
			this.setVariableName(String.format(kVarNameFormat, value + offset, this.mIndex + offset));
		}
		// Same rule for the other-specify variable name, using the other-specify format.
		if (this.getOtherSpecVarName() == null
				|| DotNetToJavaStringHelper.stringsEqual(this.getOtherSpecVarName(), String.format(kOtherSpecVarNameFormat,
						this.mQuestionIdx + offset, this.mIndex + offset))) {
			this.setOtherSpecVarName(String.format(kOtherSpecVarNameFormat, value + offset, this.mIndex + offset));
		}
		// Update member
		this.mQuestionIdx = value;
	}

	/**
	 * Zero Base
	 * 
	 * @return the mIndex
	 */
	@Override
	public int getIndex() {
		return this.mIndex;
	}

	/**
	 * Zero Base
	 * 
	 * @param value
	 *            the mIndex to set
	 */
	@Override
	public void setIndex(int value) {
		this.mIndex = value;
	}

	/**
	 * Removes values that still equal their defaults: both variable names become null and the
	 * coding becomes -1. Renamed variables and non-default codings are kept.
	 */
	public void ClearDefaultVarAndCoding() {
		int autoVarNameOffset = Question.getAutoVarNameOffset();
		if (DotNetToJavaStringHelper.stringsEqual(this.getVariableName(), String.format(kVarNameFormat, this.getQuestionIdx()
				+ autoVarNameOffset, this.mIndex + autoVarNameOffset))) {
			this.setVariableName(null);
		}
		if (DotNetToJavaStringHelper.stringsEqual(this.getOtherSpecVarName(), String.format(kOtherSpecVarNameFormat,
				this.getQuestionIdx() + autoVarNameOffset, this.mIndex + autoVarNameOffset))) {
			this.setOtherSpecVarName(null);
		}
		// Exact double comparison with the default coding: with offset 1 and mIndex 2, a coding of
		// 3.0 is cleared and 3.5 is kept.
		if (this.getCoding() == this.mIndex + autoVarNameOffset) {
			this.setCoding(-1);
		}
	}

	/**
	 * Default coding is the answer index plus the auto var name offset, the same number
	 * ClearDefaultVarAndCoding tests for.
	 */
	public double getDefaultCoding() {
		return this.mIndex + Question.getAutoVarNameOffset();
	}

	/**
	 * @return the mVariableName
	 */
	@Override
	public String getVariableName() {
		return this.mVariableName;
	}

	/**
	 * @param value
	 *            the mVariableName to set
	 */
	@Override
	public void setVariableName(String value) {
		this.mVariableName = value;
	}

	/**
	 * @return the coding as display text
	 */
	@Override
	public String getCodingAsText() {
		// Display form of the coding: the two sentinel values become placeholder labels, and any
		// other number is formatted by XMLConvert.ToString.
		String retVal;
		if (this.getCoding() == sCodingEmptyValue) {
			retVal = "<Empty>";
		} else if (this.getCoding() == sCodingAnswerTextValue) {
			retVal = "<Answer's Text>";
		} else {
			retVal = XMLConvert.ToString(this.getCoding());
		}
		return retVal;
	}

	/**
	 * @return the mCoding
	 */
	@Override
	public double getCoding() {
		return this.mCoding;
	}

	/**
	 * @param value
	 *            the mCoding to set
	 */
	@Override
	public void setCoding(double value) {
		this.mCoding = value;
	}

	/**
	 * @return the mCodingChecked
	 */
	@Override
	public double getCodingChecked() {
		return this.mCodingChecked;
	}

	/**
	 * @param value
	 *            the mCodingChecked to set
	 */
	@Override
	public void setCodingChecked(double value) {
		this.mCodingChecked = value;
	}

	/**
	 * @return the mCodingUnChecked
	 */
	@Override
	public double getCodingUnChecked() {
		return this.mCodingUnChecked;
	}

	/**
	 * @param value
	 *            the mCodingUnChecked to set
	 */
	@Override
	public void setCodingUnChecked(double value) {
		this.mCodingUnChecked = value;
	}

	/**
	 * Two answers count as the same structure when their indices match; text, coding and flags are
	 * not compared.
	 */
	public boolean IsSameStructure(Answer inAnswer) {
		return this.mIndex == inAnswer.mIndex;
	}

	/**
	 * @return the mJumpInfo
	 */
	@Override
	public int getJumpInfo() {
		return this.mJumpInfo;
	}

	/**
	 * @param value
	 *            the mJumpInfo to set
	 */
	@Override
	public void setJumpInfo(int value) {
		this.mJumpInfo = value;
	}

	/**
	 * @return the mTextHTML
	 */
	public String getTextHTML() {
		return this.mTextHTML;
	}

	/**
	 * @param value
	 *            the mTextHTML to set
	 */
	public void setTextHTML(String value) {
		this.mTextHTML = value;
	}

	/**
	 * @return the mOtherSpecVarName
	 */
	private String getOtherSpecVarName() {
		return this.mOtherSpecVarName;
	}

	/**
	 * @param value
	 *            the mOtherSpecVarName to set
	 */
	private void setOtherSpecVarName(String value) {
		this.mOtherSpecVarName = value;
	}

	/**
	 * @return the mReportColor
	 */
	public int getReportColor() {
		return this.mReportColor;
	}

	/**
	 * @param value
	 *            the mReportColor to set
	 */
	public void setReportColor(int value) {
		this.mReportColor = value;
	}

	/**
	 * @return the mDisplayColor
	 */
	@Override
	public int getDisplayColor() {
		return this.mDisplayColor;
	}

	/**
	 * @param value
	 *            the mDisplayColor to set
	 */
	@Override
	public void setDisplayColor(int value) {
		this.mDisplayColor = value;
	}

	/**
	 * @return the mIsActive
	 */
	@Override
	public boolean getIsActive() {
		return this.mIsActive;
	}

	/**
	 * @return the mOriginalScaleID
	 */
	public int getOriginalScaleID() {
		return this.mOriginalScaleID;
	}

	/**
	 * @param value
	 *            the mOriginalScaleID to set
	 */
	public void setOriginalScaleID(int value) {
		this.mOriginalScaleID = value;
	}

	/**
	 * @return the mImageId
	 */
	@Override
	public String getImageId() {
		return this.mImageId;
	}

	/**
	 * @param value
	 *            the mImageId to set
	 */
	public void setImageId(String value) {
		this.mImageId = value;
	}

	/**
	 * @return the mImageTextProps
	 */
	@Override
	public int getImageTextProps() {
		return this.mImageTextProps;
	}

	/**
	 * @param value
	 *            the mImageTextProps to set
	 */
	public void setImageTextProps(int value) {
		this.mImageTextProps = value;
	}

	/**
	 * These four accessors decode different parts of the single mImageTextProps number through
	 * Utils, so all of them change together when that number is set.
	 */
	public int getImageAlign() {
		return Utils.GetImageAlign(this.getImageTextProps());
	}

	public int getTextAlign() {
		return Utils.GetTextAlign(this.getImageTextProps());
	}

	public int getTextImageRelation() {
		return Utils.GetTextImageRelation(this.getImageTextProps());
	}

	public boolean getAnswerImageInheritProps() {
		return Utils.GetAnswerImageInheritProps(this.getImageTextProps());
	}

	/**
	 * Makes a new answer on the same owner and gives it this answer's ID.
	 */
	@Override
	public Answer clone() {
		return this.clone(null, true);
	}

	/**
	 * Copy members to a second Answer
	 * 
	 * @param myCopy
	 *            The object to copy to
	 * @param inKeepOrigID
	 *            When true, the copy takes this object's ID; the copy's Question ID, Question Idx and Survey ID
	 *            are always kept
	 * @return The Answer that was copied
	 */
	public Answer clone(Answer myCopy, boolean inKeepOrigID) {
		// When no target is given, the copy is built on the same owner as this answer, question
		// first, then scale, else detached.
		if (myCopy == null) {
			if (this.mQuestion != null) {
				myCopy = new Answer(this.mQuestion);
			} else if (this.mScale != null) {
				myCopy = new Answer(this.mScale);
			} else {
				myCopy = new Answer();
			}
		}

		// Remember copy's original ID
		int newID = myCopy.getID();
		// The target's own IDs are captured before CopyFields because copying overwrites them;
		// they are written back afterwards so the copy stays attached where the target was.
		int newQuesID = myCopy.getQuestionID();
		int newQuesIdx = myCopy.getQuestionIdx();
		Guid newSurveyID = myCopy.getSurveyID();

		// Copy all fields
		this.CopyFields(myCopy);

		// Set ID, if we don't take the one from the copied object
		if (!inKeepOrigID) {
			myCopy.setID(newID);
		}
		// setQuestionIdx, not a plain field write, so default variable names are rebuilt for the
		// target's question index before the name checks below.
		myCopy.setQuestionID(newQuesID);
		myCopy.setQuestionIdx(newQuesIdx);
		myCopy.setSurveyID(newSurveyID);

		// When the target belongs to a question inside a survey, this answer's variable names are
		// copied only when the survey's IsUniqueVarName check passes for the target question;
		// otherwise the names set during restoration stay.
		if (myCopy.getQuestionMightBeNullForScaleQuestion() != null
				&& myCopy.getQuestionMightBeNullForScaleQuestion().getSurvey() != null) {
			// Check if new var name is unique
			if (myCopy.getQuestionMightBeNullForScaleQuestion().getSurvey().IsUniqueVarName(this.mVariableName, newQuesID)) {
				myCopy.mVariableName = this.mVariableName;
			}
			// Check if new other var name is unique
			if (myCopy.getQuestionMightBeNullForScaleQuestion().getSurvey().IsUniqueVarName(this.getOtherSpecVarName(), newQuesID)) {
				myCopy.setOtherSpecVarName(this.getOtherSpecVarName());
			}
		} else {
			// With no survey to check against, both variable names are copied as they are.
			myCopy.mVariableName = this.mVariableName;
			myCopy.setOtherSpecVarName(this.getOtherSpecVarName());
		}
		// Return the copy
		return myCopy;
	}

	@Override
	public String toString() {
		return this.mText;
	}

	/**
	 * Is the answer's coding has a Special coding: Answer's text, or Empty
	 * 
	 * @return
	 */
	public boolean IsSpecialCoding() {
		// True when the coding equals either sentinel; exact double comparison, so only the
		// sentinel values themselves qualify.
		return this.getCoding() == sCodingAnswerTextValue || this.getCoding() == sCodingEmptyValue;
	}

	/**
	 * @return the mULValue
	 */
	public String getULValue() {
		return this.mULValue;
	}

	/**
	 * @param value
	 *            the mULValue to set
	 */
	public void setULValue(String value) {
		this.mULValue = value;
	}

	/**
	 * @return the mULValueInt
	 */
	public int getULValueInt() {
		return this.mULValueInt;
	}

	/**
	 * @param value
	 *            the mULValueInt to set
	 */
	public void setULValueInt(int value) {
		this.mULValueInt = value;
	}

	/**
	 * @return the mULValueDec
	 */
	public double getULValueDec() {
		return this.mULValueDec;
	}

	/**
	 * @param value
	 *            the mULValueDec to set
	 */
	public void setULValueDec(double value) {
		this.mULValueDec = value;
	}

	/**
	 * @return the mRandomGroup
	 */
	@Override
	public int getRandomGroup() {
		return this.mRandomGroup;
	}

	/**
	 * @param value
	 *            the mRandomGroup to set
	 */
	public void setRandomGroup(int value) {
		this.mRandomGroup = value;
	}

	public int getReportFlags() {
		return this.mReportFlags;
	}

	public void setReportFlags(int value) {
		this.mReportFlags = value;
	}

	@Override
	public String getDimensionsName() {
		// The short ID doubles as the answer's Dimensions name.
		return this.mShortID;
	}

	public String getDimensionsUUID() {
		return this.mDimensionsUUID;
	}

	@Override
	public Properties getProperties() {
		return this.mProperties;
	}

	@Override
	public int getParentAnswerID() {
		return this.mParentAnswerID;
	}

	@Override
	public void setParentAnswerID(int inValue) {
		this.mParentAnswerID = inValue;
	}

	public void setDimensionsUUID(String value) {
		this.mDimensionsUUID = value;
	}

	/**
	 * Answer's flags
	 * 
	 * @return
	 */
	public int getAnswerFlags() {
		return this.mAnswerFlags;
	}

	/**
	 * Answer's flags
	 * 
	 * @param value
	 */
	public void setAnswerFlags(int value) {
		this.mAnswerFlags = value;
	}

	/**
	 * Answer is an other specify one
	 * 
	 * @return
	 */
	@Override
	public boolean getIsOtherSpecify() {
		// Each flag accessor tests one bit of mAnswerFlags with the value of its eAnswerFlags
		// constant; other bits are never affected.
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IsOtherSpecify.getValue());
	}

	/**
	 * Answer is an other specify one
	 * 
	 * @param value
	 */
	public void setIsOtherSpecify(boolean value) {
		// Utils.UpdateFlags needs a reference it can write to, so the int is boxed in a RefObject,
		// the bit is set or cleared there, and the result is copied back into mAnswerFlags;
		// skipping the copy-back would lose the change.
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.IsOtherSpecify.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Do not randomize the answer
	 * 
	 * @return
	 */
	@Override
	public boolean getDoNotRandom() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.DoNotRandom.getValue());
	}

	/**
	 * Do not randomize the answer
	 * 
	 * @param value
	 */
	public void setDoNotRandom(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.DoNotRandom.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Answer exclusive
	 * 
	 * @return
	 */
	@Override
	public boolean getIsExclusive() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IsExclusive.getValue());
	}

	public boolean getIsCode() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IsCode.getValue());
	}

	public boolean getIsCheckAll() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IsCheckAll.getValue());
	}

	/**
	 * Generate this answer in all questions that have Same answers as 'this' question
	 * 
	 * @return
	 */
	@Override
	public boolean getIsGlobal() {
		// This and the following getters read bits of the long mAnswerFlags2, which has no per-bit
		// setters in this class.
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.IsGlobal.getValue());
	}

	/**
	 * If true: use the types below, otherwise, used the same types as in question
	 * 
	 * @return
	 */
	@Override
	public boolean getOtherSpecTypeOverride() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.OtherSpecTypeOverride.getValue());
	}

	/**
	 * Allow numeric value into Other Specify, otherwise: text
	 * 
	 * @return
	 */
	@Override
	public boolean getOtherSpecTypeNumeric() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.OtherSpecTypeNumeric.getValue());
	}

	/**
	 * Numeric textbox can get only integers, otherwise real numbers
	 * 
	 * @return
	 */
	@Override
	public boolean getOtherSpecTypeInteger() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.OtherSpecTypeInteger.getValue());
	}

	/**
	 * Make text box in other specify medium size
	 * 
	 * @return
	 */
	@Override
	public boolean getOtherSpecTypeMediumSizeTextBox() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.OtherSpecTypeMediumSizeTextBox.getValue());
	}

	@Override
	public boolean getOtherSpecRangeMinEnable() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.OtherSpecRangeMinEnable.getValue());
	}

	@Override
	public boolean getOtherSpecRangeMaxEnable() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.OtherSpecRangeMaxEnable.getValue());
	}

	@Override
	public boolean getOtherSpecAllowNull() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.OtherSpecAllowNull.getValue());
	}

	@Override
	public boolean getReadOnly() {
		return Utils.IsFlagSet(this.mAnswerFlags2, eAnswerFlags2.ReadOnly.getValue());
	}

	/**
	 * Is good answer, should be automatically checked in SurveyScreen
	 * 
	 * @return
	 */
	public boolean getExtendScreenGoodAnswer() {
		// Read-only here; the bit is written only through setAnswerFlags or the column setters.
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.ExtendScreenGoodAnswer.getValue());
	}

	/**
	 * Is hidden in screen, only when ExtendScreenGoodAnswer is chosen
	 * 
	 * @return
	 */
	public boolean getExtendScreenHidden() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.ExtendScreenHidden.getValue());
	}

	/**
	 * Is hidden in screen, only when ExtendScreenGoodAnswer is chosen
	 * 
	 * @param value
	 */
	public void setExtendScreenHidden(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.ExtendScreenHidden.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Answer exclusive
	 * 
	 * @param value
	 */
	public void setIsExclusive(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.IsExclusive.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Keep Other Text box in same line as checkbox, even when in multi-line mode
	 * 
	 * @return
	 */
	public boolean getKeepTextBoxInSameLine() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.KeepTextBoxInSameLine.getValue());
	}

	/**
	 * Keep Other Text box in same line as checkbox, even when in multi-line mode
	 * 
	 * @param value
	 */
	public void setKeepTextBoxInSameLine(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.KeepTextBoxInSameLine.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	public boolean getIsGood() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IsGood.getValue());
	}

	/**
	 * Answer is the 'Good' answer
	 * 
	 * @param value
	 */
	public void setIsGood(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.IsGood.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	public boolean getNotPerformance()
	{
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.NotPerformance.getValue());
	}

	/**
	 * Answer performance
	 * 
	 * @param value
	 */
	public void setNotPerformance(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.NotPerformance.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	@Override
	public boolean getUseBold() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.UseBold.getValue());
	}

	@Override
	public void setUseBold(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.UseBold.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	@Override
	public boolean getUseItalic() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.UseItalic.getValue());
	}

	@Override
	public void setUseItalic(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.UseItalic.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	@Override
	public boolean getUseUnderline() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.UseUnderline.getValue());
	}

	@Override
	public void setUseUnderline(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.UseUnderline.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Don't report on current answer
	 * 
	 * @return
	 */
	public boolean getDoNotReportAnswer()
	{
		// Report flags live in their own mask, mReportFlags, stored in column 38.
		return Utils.IsFlagSet(this.mReportFlags, eReportFlags.DoNotReportAnswer.getValue());
	}

	/**
	 * Dont report on current answer
	 * 
	 * @param value
	 */
	public void setDoNotReportAnswer(boolean value) {
		RefObject<Integer> reportFlagsRef = new RefObject<Integer>(this.mReportFlags);
		Utils.UpdateFlags(reportFlagsRef, eReportFlags.DoNotReportAnswer.getValue(), value);
		this.mReportFlags = reportFlagsRef.argvalue;
	}

	public boolean getCommentIsMandatory() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.CommentIsMandatory.getValue());
	}

	public void setCommentIsMandatory(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.CommentIsMandatory.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Answer cannot be chosen, but its sub items accessible
	 * 
	 * @return
	 */
	@Override
	public boolean getNotSelectable() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.NotSelectable.getValue());
	}

	/**
	 * Answer cannot be chosen, but its sub items accessible
	 * 
	 * @param value
	 */
	public void setNotSelectable(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.NotSelectable.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Don't randomize answer's sub items
	 * 
	 * @return
	 */
	@Override
	public boolean getDoNotRandomSubItems() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.DoNotRandomSubItems.getValue());
	}

	/**
	 * Don't randomize answer's sub items
	 * 
	 * @param value
	 */
	public void setDoNotRandomSubItems(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.DoNotRandomSubItems.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Keep answer visible when question Keep visible is being cancelled (question become invisible)
	 * 
	 * @return
	 */
	@Override
	public boolean getKeepVisible() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.KeepVisible.getValue());
	}

	/**
	 * Keep answer visible when question KeepVisible is being cancelled (question become invisible)
	 * 
	 * @param value
	 */
	public void setKeepVisible(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.KeepVisible.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * header
	 * 
	 * @return
	 */
	@Override
	public boolean getIsHeader() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IsHeader.getValue());
	}

	/**
	 * header
	 * 
	 * @param value
	 */
	public void setIsHeader(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.IsHeader.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Do Not Report On Other Specify.
	 * 
	 * @return
	 */
	public boolean getDoNotReportOtherSpec() {
		return Utils.IsFlagSet(this.mReportFlags, eReportFlags.DoNotReportOtherSpec.getValue());
	}

	/**
	 * Do not add a new sheet in the raw data for the Other Specify field (if exists)
	 * 
	 * @param value
	 */
	public void setDoNotReportOtherSpec(boolean value) {
		RefObject<Integer> reportFlagsRef = new RefObject<Integer>(this.mReportFlags);
		Utils.UpdateFlags(reportFlagsRef, eReportFlags.DoNotReportOtherSpec.getValue(), value);
		this.mReportFlags = reportFlagsRef.argvalue;
	}

	public int getWeight() {
		return this.mWeight;
	}

	public void setWeight(int value) {
		this.mWeight = value;
	}

	public eScoreBonus getScoreBonus() {
		// Only one bonus kind is reported even if several bits are set; the order of the checks
		// decides which: subject bonus, then score bonus, then question weight, then score weight,
		// else None.
		eScoreBonus retVal = eScoreBonus.None;
		if (this.getAddPointsToSubject()) {
			retVal = eScoreBonus.SubjectBonus;
		} else if (this.getAddPointsToScore()) {
			retVal = eScoreBonus.ScoreBonus;
		} else if (this.getIncreaseQuestionWeight()) {
			retVal = eScoreBonus.QuestionWeight;
		} else if (this.getIncreaseScoreWeight()) {
			retVal = eScoreBonus.ScoreWeight;
		}
		return retVal;
	}

	public void setScoreBonus(eScoreBonus value) {
		// This chain clears all four bonus bits: the first call clears IncreaseScoreWeight, and
		// each following call copies the just-cleared bit, which reads false, into the next one.
		this.setIncreaseScoreWeight(false);
		this.setIncreaseQuestionWeight(this.getIncreaseScoreWeight());
		this.setAddPointsToScore(this.getIncreaseQuestionWeight());
		this.setAddPointsToSubject(this.getAddPointsToScore());
		// After clearing, exactly one bit is set for a bonus kind; None matches no case and leaves
		// all four cleared.
		switch (value) {
		case SubjectBonus:
			this.setAddPointsToSubject(true);
			break;
		case ScoreBonus:
			this.setAddPointsToScore(true);
			break;
		case QuestionWeight:
			this.setIncreaseQuestionWeight(true);
			break;
		case ScoreWeight:
			this.setIncreaseScoreWeight(true);
			break;
		}
	}

	/**
	 * Hide the answer when the question allows null
	 * 
	 * @return
	 */
	@Override
	public boolean getHideWhenAllowNull() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.HideWhenAllowNull.getValue());
	}

	/**
	 * Will Add points to that answer (Will increase subject's score at the end of the interview)
	 * 
	 * @return
	 */
	public boolean getAddPointsToSubject() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.AddPointsToSubject.getValue());
	}

	/**
	 * Will Add points to that answer (Will increase subject's score at the end of the interview)
	 * 
	 * @param value
	 */
	public void setAddPointsToSubject(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.AddPointsToSubject.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Will Add points to the score for that answer
	 * 
	 * @return
	 */
	public boolean getAddPointsToScore() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.AddPointsToScore.getValue());
	}

	/**
	 * Will Add points to the score for that answer
	 * 
	 * @param value
	 */
	public void setAddPointsToScore(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.AddPointsToScore.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Will increase the gained score, only when answer's question is selected, only when Add Points To Score is
	 * selected as well.
	 * 
	 * @return
	 */
	public boolean getIncreaseQuestionWeight() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IncreaseQuestionWeight.getValue());
	}

	/**
	 * Will increase the gained score, only when answer's question is selected, only when Add Points To Score is
	 * selected as well.
	 * 
	 * @param value
	 */
	public void setIncreaseQuestionWeight(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.IncreaseQuestionWeight.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Will increase the score's weight
	 * 
	 * @return
	 */
	public boolean getIncreaseScoreWeight() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.IncreaseScoreWeight.getValue());
	}

	/**
	 * Will increase the score's weight
	 * 
	 * @param value
	 */
	public void setIncreaseScoreWeight(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.IncreaseScoreWeight.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Don't show answer, behavior same as to question prop
	 * 
	 * @return
	 */
	public boolean getHidden() {
		return Utils.IsFlagSet(this.mAnswerFlags, eAnswerFlags.Hidden.getValue());
	}

	public void setHidden(boolean value) {
		RefObject<Integer> answerFlagsRef = new RefObject<Integer>(this.mAnswerFlags);
		Utils.UpdateFlags(answerFlagsRef, eAnswerFlags.Hidden.getValue(), value);
		this.mAnswerFlags = answerFlagsRef.argvalue;
	}

	/**
	 * Returns the value of one database column by index, in the order of sTypes and sNames; an
	 * index outside 0 to 42 yields null.
	 */
	@Override
	public Object GetColumnData(int inIdx) {
		Object retVal = null;
		switch (inIdx) {
		case 0:
			retVal = this.getID();
			break;
		case 1:
			retVal = this.mQuestionID;
			break;
		case 2:
			retVal = this.getIndex();
			break;
		case 3:
			retVal = this.getText();
			break;
		case 4:
			retVal = this.getShortID();
			break;
		case 5:
			retVal = this.getQuestionIdx();
			break;
		case 6:
			retVal = this.getVariableName();
			break;
		case 7:
			retVal = this.getCoding();
			break;
		case 8:
			retVal = this.mSurveyID;
			break;
		case 9:
			retVal = this.mDeleted;
			break;
		case 10:
			retVal = this.getJumpInfo();
			break;
		case 11:
			retVal = this.getExtraText1();
			break;
		case 12:
			retVal = this.getExtraBool1();
			break;
		case 13:
			retVal = this.getExtraInt1();
			break;
		case 14:
			retVal = this.getCodingUnChecked();
			break;
		case 15:
			retVal = this.getCodingChecked();
			break;
		case 16:
			retVal = this.getTextHTML();
			break;
		case 17:
			retVal = this.getAnswerFlags();
			break;
		case 18:
			retVal = this.getOtherSpecVarName();
			break;
		case 19:
			retVal = this.getComment();
			break;
		case 20:
			retVal = this.mWeight;
			break;
		case 21:
			retVal = this.mScore;
			break;
		case 22:
			retVal = this.mIsScale;
			break;
		case 23:
			retVal = this.mReportText;
			break;
		case 24:
			retVal = this.mReviewText;
			break;
		case 25:
			retVal = this.mReportIndex;
			break;
		case 26:
			retVal = this.mPerfText;
			break;
		case 27:
			retVal = this.getReportColor();
			break;
		case 28:
			retVal = this.getDisplayColor();
			break;
		case 29:
			retVal = this.mIsActive;
			break;
		case 30:
			retVal = this.mOriginalScaleID;
			break;
		case 31:
			retVal = this.mPreservedScaleID;
			break;
		case 32:
			retVal = this.mImageTextProps;
			break;
		case 33: {
			// An empty or null image ID is sent as DBNull.Value instead of an empty string.
			if (DotNetToJavaStringHelper.isNullOrEmpty(this.mImageId)) {
				retVal = DBNull.Value;
			} else {
				retVal = this.mImageId;
			}
			break;
		}
		case 34:
			retVal = this.mULValue;
			break;
		case 35:
			retVal = this.mULValueInt;
			break;
		case 36:
			retVal = this.mULValueDec;
			break;
		case 37:
			retVal = this.mRandomGroup;
			break;
		case 38:
			retVal = this.mReportFlags;
			break;
		case 39:
			retVal = this.mDimensionsUUID;
			break;
		case 40:
			// The properties bag is flattened to one string; SetColumnData rebuilds it with new
			// Properties(String).
			retVal = this.mProperties.toString();
			break;
		case 41:
			retVal = this.mParentAnswerID;
			break;
		case 42:
			retVal = this.mAnswerFlags2;
			break;
		}
		return retVal;
	}

	/**
	 * Writes one column by index. A value of the wrong type is ignored and the call still returns
	 * true; only an index outside 0 to 42 returns false.
	 */
	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		boolean retVal = true;
		switch (inIdx) {
		case 0:
			if (inData instanceof Integer) {
				// Several columns, like this one, write fields directly and skip setters: setting
				// column 5 does not regenerate default variable names the way setQuestionIdx does.
				this.mID = (Integer) inData;
			}
			break;
		case 1:
			if (inData instanceof Integer) {
				this.mQuestionID = (Integer) inData;
			}
			break;
		case 2:
			if (inData instanceof Integer) {
				this.mIndex = (Integer) inData;
			}
			break;
		case 3:
			if (inData instanceof String) {
				this.setText((String) inData);
			}
			break;
		case 4:
			if (inData instanceof String) {
				this.setShortID((String) inData);
			}
			break;
		case 5:
			if (inData instanceof Integer) {
				this.mQuestionIdx = (Integer) inData;
			}
			break;
		case 6:
			if (inData instanceof String) {
				this.setVariableName((String) inData);
			}
			break;
		case 7:
			if (inData instanceof Double) {
				this.setCoding((Double) inData);
			}
			break;
		case 8:
			if (inData instanceof Guid) {
				this.mSurveyID = (Guid) inData;
			}
			break;
		case 9:
			if (inData instanceof Integer) {
				this.mDeleted = (Integer) inData;
			}
			break;
		case 10:
			if (inData instanceof Integer) {
				this.setJumpInfo((Integer) inData);
			}
			break;
		case 11:
			if (inData instanceof String) {
				this.setExtraText1((String) inData);
			}
			break;
		case 12:
			if (inData instanceof Boolean) {
				this.setExtraBool1((Boolean) inData);
			}
			break;
		case 13:
			if (inData instanceof Integer) {
				this.setExtraInt1((Integer) inData);
			}
			break;
		case 14:
			if (inData instanceof Double) {
				this.setCodingUnChecked((Double) inData);
			}
			break;
		case 15:
			if (inData instanceof Double) {
				this.setCodingChecked((Double) inData);
			}
			break;
		case 16:
			if (inData instanceof String) {
				this.setTextHTML((String) inData);
			}
			break;
		case 17:
			if (inData instanceof Integer) {
				this.setAnswerFlags((Integer) inData);
			}
			break;
		case 18:
			if (inData instanceof String) {
				this.setOtherSpecVarName((String) inData);
			}
			break;
		case 19:
			if (inData instanceof String) {
				this.setComment((String) inData);
			}
			break;
		case 20:
			if (inData instanceof Integer) {
				this.mWeight = (Integer) inData;
			}
			break;
		case 21:
			if (inData instanceof Double) {
				this.mScore = (Double) inData;
			}
			break;
		case 22:
			if (inData instanceof Boolean) {
				this.mIsScale = (Boolean) inData;
			}
			break;
		case 23:
			if (inData instanceof String) {
				// The raw stored value is written without comparing it to the text, so data loaded
				// from columns 23, 24 and 26 keeps its empty-means-default meaning as saved.
				this.mReportText = (String) inData;
			}
			break;
		case 24:
			if (inData instanceof String) {
				this.mReviewText = (String) inData;
			}
			break;
		case 25:
			if (inData instanceof Integer) {
				this.mReportIndex = (Integer) inData;
			}
			break;
		case 26:
			if (inData instanceof String) {
				this.mPerfText = (String) inData;
			}
			break;
		case 27:
			if (inData instanceof Integer) {
				this.setReportColor((Integer) inData);
			}
			break;
		case 28:
			if (inData instanceof Integer) {
				this.setDisplayColor((Integer) inData);
			}
			break;
		case 29:
			if (inData instanceof Boolean) {
				this.mIsActive = (Boolean) inData;
			}
			break;
		case 30:
			if (inData instanceof Integer) {
				this.mOriginalScaleID = (Integer) inData;
			}
			break;
		case 31:
			if (inData instanceof Integer) {
				this.mPreservedScaleID = (Integer) inData;
			}
			break;
		case 32:
			if (inData instanceof Integer) {
				this.mImageTextProps = (Integer) inData;
			}
			break;
		case 33:
			if (inData instanceof String) {
				this.mImageId = (String) inData;
			}
			break;
		case 34:
			if (inData instanceof String) {
				this.mULValue = (String) inData;
			}
			break;
		case 35:
			if (inData instanceof Integer) {
				this.mULValueInt = (Integer) inData;
			}
			break;
		case 36:
			if (inData instanceof Double) {
				this.mULValueDec = (Double) inData;
			}
			break;
		case 37:
			if (inData instanceof Integer) {
				this.mRandomGroup = (Integer) inData;
			}
			break;
		case 38:
			if (inData instanceof Integer) {
				this.mReportFlags = (Integer) inData;
			}
			break;
		case 39:
			if (inData instanceof String) {
				this.mDimensionsUUID = (String) inData;
			}
			break;
		case 40:
			if (inData instanceof String) {
				// Replaces the whole properties bag with one parsed from the stored string.
				this.mProperties = new Properties((String) inData);
			}
			break;
		case 41:
			if (inData instanceof Integer) {
				this.mParentAnswerID = (Integer) inData;
			}
			break;
		case 42:
			if (inData instanceof Long) {
				// A stored -1 is read as no flags set, so mAnswerFlags2 becomes 0.
				if (((Long) inData) == -1) {
					this.mAnswerFlags2 = 0;
				} else {
					this.mAnswerFlags2 = (Long) inData;
				}
			}
			break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	/**
	 * Java types of the 43 columns, indexed the same way as GetColumnData, SetColumnData and
	 * sNames; a column added to one list needs a matching entry in all of them.
	 */
	private static Class[] sTypes = { Integer.class, // AnswerID
			Integer.class, // QuestionID
			Integer.class, // Idx
			String.class, // Text
			String.class, // ShortID
			Integer.class, // QuestionIdx
			String.class, // VariableName
			Double.class, // Coding
			Guid.class, // SurveyID
			Integer.class, // Deleted
			Integer.class, // JumpInfo
			String.class, // ExtraText1
			Boolean.class, // ExtraBool1
			Integer.class, // ExtraInt1
			Double.class, // CodingUnChecked
			Double.class, // CodingChecked
			String.class, // TextHTML
			Integer.class, // Flags
			String.class, // OtherSpecVarName
			String.class, // this.mComment
			Integer.class, // this.mWeight
			Double.class, // this.mScore
			Boolean.class, // mIsScale
			String.class, // mReportText
			String.class, // mReviewText
			Integer.class, // mReportIndex
			String.class, // mPerfText
			Integer.class, // mReportColor
			Integer.class, // mDisplayColor
			Boolean.class, // mIsActive
			Integer.class, // mOriginalScaleID
			Integer.class, // mPreservedScaleID
			Integer.class, // mImageTextProps
			String.class, // mImageId
			String.class, // mULValue
			Integer.class, // mULValueInt
			Double.class, // mULValueDec
			Integer.class, // mRandomGroup
			Integer.class, // mReportFlags
			String.class, // mDimensionsUUID
			String.class, // this.mProperties.toString()
			Integer.class, // mParentAnswerID
			Long.class, // mAnswerFlags2
	};

	@Override
	public int GetNumOfCols() {
		// 43 columns, taken from the name table; sTypes has the same length.
		return sNames.length;
	}

	@Override
	public Class GetColumnType(int inIdx) {
		// Indices outside 0 to 42 throw ArrayIndexOutOfBoundsException, as does GetColumnName.
		return sTypes[inIdx];
	}

	@Override
	public String _getFinalText() {
		// The translated plain text is used unless programmatic text is non-null and non-empty, in
		// which case that text wins.
		String retVal = this.getTranslatedText();
		if (this.mProgramaticText != null && !DotNetToJavaStringHelper.stringsEqual(this.mProgramaticText, "")) {
			retVal = this.mProgramaticText;

		}
		return retVal;
	}

	@Override
	public String _getFinalHtmlText() {
		// HTML text is preferred when its translation is non-empty, else the plain translation;
		// programmatic text, when set, overrides both.
		String htmlText = !DotNetToJavaStringHelper.isNullOrEmpty(this.getTranslatedHtmlText()) ? this.getTranslatedHtmlText()
				: this.getTranslatedText();
				return (this.mProgramaticText != null && !DotNetToJavaStringHelper.stringsEqual(this.mProgramaticText, "")) ? this.mProgramaticText
						: htmlText;

	}

	@Override
	public String GetEMUName() {
		// One-based answer position plus database ID: index 0 and ID 57 give "A[1] AID[57]".
		return String.format("A[%1$s] AID[%2$s]", this.getIndex() + 1, this.getID());
	}

	@Override
	public boolean getHasHtml() {
		// True when the translated HTML text is non-empty; an answer with only plain text reports
		// false.
		return !DotNetToJavaStringHelper.isNullOrEmpty(this.getTranslatedHtmlText());
	}

	@Override
	public String getTranslatedText() {
		String mText = this.mText;
		String retVal;
		// mIsScale picks the owner whose survey translates the text; that owner must be set,
		// otherwise the call throws a NullPointerException. The scale path passes mText
		// explicitly, while the question path passes only the answer and question.
		if (this.getIsScale()) {
			retVal = this.mScale.getSurvey().GetTranslatedText(this, this.mScale, this.mText, eSurveyTextSubType.PlainText);
		} else {
			retVal = this.mQuestion.getSurvey().GetTranslatedText(this, this.mQuestion, eSurveyTextSubType.PlainText);
		}
		return retVal;
	}

	@Override
	public String getTranslatedHtmlText() {
		this.getHTMLText();
		String retVal;
		// Same owner choice as getTranslatedText, passing the HTML text on the scale path.
		if (this.getIsScale()) {
			retVal = this.mScale.getSurvey().GetTranslatedText(this, this.mScale, this.getHTMLText(),
					eSurveyTextSubType.HTML);
		} else {
			retVal = this.mQuestion.getSurvey().GetTranslatedText(this, this.mQuestion, eSurveyTextSubType.HTML);
		}
		return retVal;
	}

	public boolean getEffectiveHidden() {
		return this.getHidden();
	}

	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue) {
		// Only Fields values are accepted; any other enum throws ClassCastException.
		Fields localField = (Fields) inField;
		switch (localField) {
		case AnswerID:
			// Numeric fields are parsed with Integer.parseInt, Long.parseLong or
			// Double.parseDouble, which throw NumberFormatException on malformed text; boolean
			// fields use Boolean.parseBoolean, where anything but "true" (any case) becomes false.
			// All writes go straight to fields, bypassing setters.
			this.mID = Integer.parseInt(inValue);
			break;
		case Coding:
			this.mCoding = Double.parseDouble(inValue);
			break;
		case CodingChecked:
			this.mCodingChecked = Double.parseDouble(inValue);
			break;
		case CodingUnChecked:
			this.mCodingUnChecked = Double.parseDouble(inValue);
			break;
		case Comment:
			this.mComment = inValue;
			break;
		case Deleted:
			this.mDeleted = Integer.parseInt(inValue);
			break;
		case DisplayColor:
			this.mDisplayColor = Integer.parseInt(inValue);
			break;
		case ExtraBool1:
			this.mExtraBool1 = Boolean.parseBoolean(inValue);
			break;
		case ExtraInt1:
			this.mExtraInt1 = Integer.parseInt(inValue);
			break;
		case ExtraText1:
			this.mExtraText1 = inValue;
			break;
		case Flags:
			this.mAnswerFlags = Integer.parseInt(inValue);
			break;
		case Idx:
			this.mIndex = Integer.parseInt(inValue);
			break;
		case ImageId:
			this.mImageId = inValue;
			break;
		case ImageTextProps:
			this.mImageTextProps = Integer.parseInt(inValue);
			break;
		case IsActive:
			this.mIsActive = Boolean.parseBoolean(inValue);
			break;
		case IsScale:
			this.mIsScale = Boolean.parseBoolean(inValue);
			break;
		case JumpInfo:
			this.mJumpInfo = Integer.parseInt(inValue);
			break;
		case OriginalScaleID:
			this.mOriginalScaleID = Integer.parseInt(inValue);
			break;
		case OtherSpecVarName:
			this.mOtherSpecVarName = inValue;
			break;
		case PerfText:
			this.mPerfText = inValue;
			break;
		case PreservedScaleID:
			this.mPreservedScaleID = Integer.parseInt(inValue);
			break;
		case QuestionID:
			this.mQuestionID = Integer.parseInt(inValue);
			break;
		case QuestionIdx:
			this.mQuestionIdx = Integer.parseInt(inValue);
			break;
		case RandomGroup:
			this.mRandomGroup = Integer.parseInt(inValue);
			break;
		case ReportColor:
			this.mReportColor = Integer.parseInt(inValue);
			break;
		case ReportFlags:
			this.mReportFlags = Integer.parseInt(inValue);
			break;
		case ReportIndex:
			this.mReportIndex = Integer.parseInt(inValue);
			break;
		case ReportText:
			this.mReportText = inValue;
			break;
		case ReviewText:
			this.mReviewText = inValue;
			break;
		case Score:
			this.mScore = Double.parseDouble(inValue);
			break;
		case ShortID:
			this.mShortID = inValue;
			break;
		case SurveyID:
			// The survey ID text is turned into a Guid through its string constructor.
			this.mSurveyID = new Guid(inValue);
			break;
		case Text:
			this.mText = inValue;
			break;
		case TextHTML:
			this.mTextHTML = inValue;
			break;
		case ULValue:
			this.mULValue = inValue;
			break;
		case ULValueDec:
			this.mULValueDec = Double.parseDouble(inValue);
			break;
		case ULValueInt:
			this.mULValueInt = Integer.parseInt(inValue);
			break;
		case VariableName:
			this.mVariableName = inValue;
			break;
		case Weight:
			this.mWeight = Integer.parseInt(inValue);
			break;
		case ParentAnswerID:
			this.mParentAnswerID = Integer.parseInt(inValue);
			break;
		case AnswerFlags2:
			this.mAnswerFlags2 = Long.parseLong(inValue);
			break;
		// DimensionsUUID and PropertiesAsString match no case and reach this branch, leaving the
		// answer unchanged.
		default:
			break;
		}
	}

	/**
	 * Field names accepted by _SetColumnDataByEnum, listed in the same order as the columns.
	 */
	private enum Fields {
		AnswerID, QuestionID, Idx, Text, ShortID, QuestionIdx, VariableName, Coding, SurveyID, Deleted, JumpInfo, ExtraText1, ExtraBool1, ExtraInt1, CodingUnChecked, CodingChecked, TextHTML, Flags, OtherSpecVarName, Comment, Weight, Score, IsScale, ReportText, ReviewText, ReportIndex, PerfText, ReportColor, DisplayColor, IsActive, OriginalScaleID, PreservedScaleID, ImageTextProps, ImageId, ULValue, ULValueInt, ULValueDec, RandomGroup, ReportFlags, DimensionsUUID, PropertiesAsString, ParentAnswerID, AnswerFlags2
	}

	;

	/**
	 * Column names by index; GetNumOfCols takes the column count from this array.
	 */
	private static String[] sNames = { "AnswerID", "QuestionID", "Idx", "Text", "ShortID", "QuestionIdx", "VariableName",
		"Coding", "SurveyID", "Deleted", "JumpInfo", "ExtraText1", "ExtraBool1", "ExtraInt1", "CodingUnChecked",
		"CodingChecked", "TextHTML", "Flags", "OtherSpecVarName", "Comment", "Weight", "Score", "IsScale",
		"ReportText", "ReviewText", "ReportIndex", "PerfText", "ReportColor", "DisplayColor", "IsActive",
		"OriginalScaleID", "PreservedScaleID", "ImageTextProps", "ImageId", "ULValue", "ULValueInt", "ULValueDec",
		"RandomGroup", "ReportFlags", "DimensionsUUID", "PropertiesAsString", "ParentAnswerID", "AnswerFlags2" };

	@Override
	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}

	/**
	 * Public read of mQuestionID, which holds the scale ID for scale answers.
	 */
	public int getQuestionIDPriv() {
		return this.mQuestionID;
	}

	/**
	 * Null means the answer acts as its own execution provider.
	 */
	private IAnswerExecutionProviderWritable mExecutionProvider = null;

	@Override
	public IAnswerExecutionProvider getExecutionProvider() {
		// Until a writable provider exists, the answer itself is returned.
		return this.mExecutionProvider != null ? this.mExecutionProvider : this;
	}

	public IAnswerExecutionProviderWritable getExecutionProviderWritable() {
		// Lazily creates a DefaultAnswerExecutionProvider around this answer on first call; from
		// then on getExecutionProvider returns that object instead of the answer.
		if (this.mExecutionProvider == null) {
			this.mExecutionProvider = new DefaultAnswerExecutionProvider(this);
		}

		return this.mExecutionProvider;
	}

	@Override
	public void setExecutionProviderWritable(IAnswerExecutionProviderWritable inValue) {
		// Replaces the provider; passing null makes the answer its own provider again.
		this.mExecutionProvider = inValue;
	}

	@Override
	public String getDimensionsOtherSpecVar() {
		// Uses ExtraText1 when non-empty, else the short ID returned by getDimensionsName.
		return !DotNetToJavaStringHelper.isNullOrEmpty(this.mExtraText1) ? this.mExtraText1 : this.getDimensionsName();
	}

	@Override
	public double getOtherSpecRangeMin() {
		double retVal = 0;
		// The range bound is read from the properties bag under the DBL_RangeMin key and converted
		// with XMLConvert.ToDecimal; a missing key gives 0.
		if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_RangeMin.toString())) {
			retVal = XMLConvert.ToDecimal(this.mProperties.get(Properties.eJaltadexInternal.DBL_RangeMin.toString())
					.toString());
		}
		return retVal;
	}

	@Override
	public double getOtherSpecRangeMax() {
		double retVal = 0;
		// Same lookup under the DBL_RangeMax key, defaulting to 0.
		if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_RangeMax.toString())) {
			retVal = XMLConvert.ToDecimal(this.mProperties.get(Properties.eJaltadexInternal.DBL_RangeMax.toString())
					.toString());
		}
		return retVal;
	}

	@Override
	public int getOtherSpecNumericPrecision() {
		int retVal = -1;
		// The stored decimal is cut to an int with intValue; a missing key gives -1, unlike the
		// range bounds, which default to 0.
		if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_NumericPrecision.toString())) {
			retVal = XMLConvert.ToDecimal(
					this.mProperties.get(Properties.eJaltadexInternal.DBL_NumericPrecision.toString()).toString())
					.intValue();
		}
		return retVal;
	}

	@Override
	public int getOtherSpecNumericScale() {
		int retVal = -1;
		// Same lookup under the DBL_NumericScale key, -1 when absent.
		if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_NumericScale.toString())) {
			retVal = XMLConvert.ToDecimal(
					this.mProperties.get(Properties.eJaltadexInternal.DBL_NumericScale.toString()).toString())
					.intValue();
		}
		return retVal;
	}

	/**
	 * Answers carry no surrounding text; both accessors return an empty string.
	 */
	@Override
    public String getBeforeText() {
        return "";
    }

    @Override
    public String getAfterText() {
        return "";
    }
    
    @Override
    public int getContainerScaleID() {
		// The question's scale ID is preferred when a question is attached, else the scale's own
		// ID; an answer with neither throws a RuntimeException.
		if (this.mQuestion != null) {return this.mQuestion.getScaleID();} 
			else if (this.mScale != null) {return this.mScale.getScaleID();}
		    else {throw new RuntimeException("Not part of any container");}
	}
}

/*
 * Holds one item that belongs either to a question or to a survey scale. It stores the item's
 * texts, coding values, report settings, bit flags and a property bag, and exposes them as 42
 * indexed columns. setQuestion and setScale copy the parent's ID and survey ID (a question also
 * gives its index) and set mIsScale, which later decides whose survey translates the text.
 * GetColumnData, SetColumnData and _SetColumnDataByEnum move values by column index or by the
 * Fields enum, whose order matches sNames and sTypes. Short IDs and variable names are derived
 * from IDs and indexes, and are regenerated only while they still hold their default form.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.DefaultAnswerExecutionProvider;

/**
 * Implements IAnswerExecutionProvider itself, so getExecutionProvider can return this object until
 * a writable provider has been created or set.
 */
public class Topic extends SurveyObject implements IAnswer, IAnswerExecutionProvider
{
	/**
	 * Constants are declared in the same order as sNames, so each constant's ordinal equals its
	 * column index; _SetColumnDataByEnum switches on these for values that arrive as text.
	 */
	private enum Fields
	{
		AnswerID, QuestionID, Idx, Text, ShortID, QuestionIdx
		, VariableName, Coding, SurveyID, Deleted, JumpInfo, ExtraText1, ExtraBool1, ExtraInt1, CodingUnChecked, CodingChecked, TextHTML
		, Flags, OtherSpecVarName, Comment, Weight, Score, IsScale
		, ReportText, ReviewText, ReportIndex, PerfText, ReportColor, DisplayColor, IsActive, OriginalScaleID, PreservedScaleID, ImageTextProps, ImageId
		, ULValue, ULValueInt, ULValueDec, RandomGroup, ReportFlags, DimensionsUUID, PropertiesAsString, ParentAnswerID
	}

	/**
	 * Null for items created from a scale; clone(), the non-scale branch of the translation
	 * methods and getContainerScaleID all read it.
	 */
	protected Question mQuestion = null;

	/**
	 * Starts at -1 and is written through setID, which may also regenerate mShortID, or directly
	 * by column 0 and the AnswerID text field.
	 */
	protected int mID = -1;
	protected Guid mSurveyID = Guid.Empty;
	protected int mQuestionID = -1;
	protected int mQuestionIdx = -1;
	/**
	 * Zero-based position of the item; column 2 stores it in the negated form from
	 * getNegativeIndex, while the Idx text field stores it as is.
	 */
	protected int mIndex = -1;
	protected String mText = "";
	/**
	 * Null until setID or setQuestionID runs; while it is null or equals getDefaultShortID it is
	 * rebuilt whenever the ID or question ID changes.
	 */
	protected String mShortID;
	protected String mVariableName;
	/**
	 * Defaults to -1, while mCodingChecked defaults to 1 and mCodingUnChecked to 0; all three are
	 * independent values with no derivation between them.
	 */
	protected double mCoding = -1;
	protected double mCodingChecked = 1;
	protected double mCodingUnChecked = 0;
	/**
	 * Holds the deleted state as an int converted by Utils.BoolToInt and Utils.IntToBool; column 9
	 * and the Deleted text field write the int directly.
	 */
	public int mDeleted = 0;
	protected int mJumpInfo = -1;
	protected String mExtraText1 = "";
	protected boolean mExtraBool1 = false;
	protected int mExtraInt1 = 0;
	protected String mTextHTML = "";
	/**
	 * Bit field shared by the style, visibility, randomisation and other-specify getters and
	 * setters; column 17 and the Flags text field replace it wholesale.
	 */
	private int mTopicFlags = 0;
	private String mComment = "";
	private int mWeight= 1;
	private double mScore= 0;
	/**
	 * An empty string means no override, so getReportText falls back to mText.
	 */
	protected String mReportText = "";
	protected String mReviewText = "";
	protected int mReportIndex = -1;
	protected String mPerfText = "";
	protected int mReportColor =-1;
	protected int mDisplayColor =-1;
	protected boolean mIsActive = true;
    protected int mOriginalScaleID = -1;
    protected int mPreservedScaleID = -1;
	protected int mImageTextProps = 0;
	protected String mImageId = "";
	protected String mULValue = "";
	protected int mULValueInt = 0;
	protected double mULValueDec = 0;
	protected int mRandomGroup = -1;
	protected int mReportFlags = 0;
	/**
	 * Property bag that the other-specify range and precision getters read; column 40 and the
	 * PropertiesAsString text field replace it with a new instance parsed from a string.
	 */
	protected Properties mProperties = new Properties();
	protected String mDimensionsUUID = "";
	/**
	 * When non-empty, takes precedence over the translated text in _getFinalText and
	 * _getFinalHtmlText; it is not part of the column set.
	 */
	protected String mProgramaticText = "";
    protected int mParentAnswerID = -1;
    protected String mOtherSpecVarName = "";

	/**
	 * Parallel to sNames, with 42 entries; entry i is the type that SetColumnData accepts for
	 * column i, and GetColumnType returns it.
	 */
	private static Class[] sTypes = new Class[] { Integer.class, Integer.class, Integer.class, String.class, String.class, Integer.class,
		String.class, Double.class, Guid.class, Integer.class, Integer.class, String.class, Boolean.class, Integer.class
		, Double.class, Double.class, String.class, Integer.class, String.class, String.class, Integer.class, Double.class , Boolean.class
		, String.class, String.class, Integer.class, String.class, Integer.class, Integer.class, Boolean.class, Integer.class, Integer.class, Integer.class, String.class, String.class
		, Integer.class, Double.class, Integer.class, Integer.class, String.class, String.class, Integer.class };
	/**
	 * Column names in index order; GetNumOfCols returns this array's length, so the column count
	 * is 42.
	 */
	private static String[] sNames = new String[] { "AnswerID", "QuestionID", "Idx", "Text", "ShortID", "QuestionIdx", "VariableName",
		"Coding", "SurveyID", "Deleted", "JumpInfo", "ExtraText1", "ExtraBool1", "ExtraInt1", "CodingUnChecked", "CodingChecked", "TextHTML"
		, "Flags", "OtherSpecVarName", "Comment", "Weight", "Score", "IsScale", "ReportText", "ReviewText", "ReportIndex", "PerfText", "ReportColor", "DisplayColor", "IsActive", "OriginalScaleID", "PreservedScaleID", "ImageTextProps", "ImageId"
		, "ULValue", "ULValueInt", "ULValueDec", "RandomGroup", "ReportFlags", "DimensionsUUID", "PropertiesAsString", "ParentAnswerID" };


	/**
	 * Always false for this class.
	 */
	public boolean getIsAnswer()
	{
		return false;
	}

	public Topic()
	{
	}

	/**
	 * inQuestion must be non-null because its ID is read at once; setQuestion already copies the
	 * question ID, index and survey ID, and the following lines write the same values again.
	 */
	public Topic(Question inQuestion)
	{
		setQuestion(inQuestion);
		setQuestionID(inQuestion.getID());
		mSurveyID = inQuestion.getSurveyID();
		mQuestionIdx = inQuestion.getmIdx();
	}

	/**
	 * Marks the item as belonging to a scale, so its question ID becomes the scale's ID and
	 * mQuestion stays null.
	 */
	public Topic(SurveyScale surveyScale)
	{
		setScale(surveyScale);
	}

	/**
	 * Chooses between mScale and mQuestion in the translation methods; column 22 and the IsScale
	 * text field set it without setting either parent, so that parent must be assigned separately
	 * before text is translated.
	 */
	protected boolean mIsScale = false;

	public int getQuestionIDPriv()
	{
		return (mQuestionID);
	}

	public Question getQuestion()
	{
		return (mQuestion);
	}

	/**
	 * mIsScale is cleared before setQuestionID runs, so a default short ID is rebuilt under the
	 * question's ID; setQuestionIdx then renames a default variable name. mScale is left as it
	 * was.
	 */
	public void setQuestion(Question value)
	{
		mQuestion = value;
		mIsScale = false;

		setQuestionID(mQuestion.getID());
		setQuestionIdx(mQuestion.getmIdx());
		setSurveyID(mQuestion.getSurveyID());
	}

	protected SurveyScale mScale = null;

	public SurveyScale getScale()
	{
		return (mScale);
	}

	/**
	 * Sets the question ID to the scale ID and copies the survey ID; no index is taken from the
	 * scale, and mQuestion is left unchanged.
	 */
	public void setScale(SurveyScale value)
	{
		mScale = value;
		mIsScale = true;

		setQuestionID(mScale.getScaleID());
		setSurveyID(mScale.getSurveyID());
	}

	public String getExtraText1()
	{
		return (mExtraText1);
	}

	public void setExtraText1(String value)
	{
		mExtraText1 = value;
	}

	public boolean getExtraBool1()
	{
		return (mExtraBool1);
	}

	public void setExtraBool1(boolean value)
	{
		mExtraBool1 = value;
	}

	public int getExtraInt1()
	{
		return (mExtraInt1);
	}

	public void setExtraInt1(int value)
	{
		mExtraInt1 = value;
	}

	public String getText()
	{
		return (mText);
	}

	public void setText(String value)
	{
		mText = value;
	}

	/**
	 * Text placed here overrides the translated text in the final-text methods whenever it is
	 * non-empty.
	 */
	public String getProgramatticText()
	{
		return mProgramaticText;
	}

	public void setProgramatticText(String value)
	{
		mProgramaticText = value;
	}

	public String getHTMLText()
	{
		return (mTextHTML);
	}

	public void setHTMLText(String value)
	{
		mTextHTML = value;
	}

	/**
	 * Reads the DoNotRandom bit from mTopicFlags through Utils.IsFlagSet.
	 */
	public boolean getDoNotRandom()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.DoNotRandom.getValue()));
	}

	/**
	 * The flags are wrapped in a RefObject because Java passes int by value; UpdateFlags changes
	 * argvalue, and that value must be written back to mTopicFlags, or the change is lost.
	 */
	public void setDoNotRandom(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.DoNotRandom.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

	public String getComment()
	{
	    return mComment;
	}
	
	public void setComment(String value)
	{
	    mComment = value;
	}

	public int getWeight()
	{
	    return mWeight;
	}
	
	public void setWeight(int value)
	{
	    mWeight = value;
	}
	
	/**
	 * Falls back to the plain text; for example, with mReviewText "" and mText "Yes" it returns
	 * "Yes".
	 */
	public String getReviewText()
	{
	    String retVal = mText;
	    if (!DotNetToJavaStringHelper.stringsEqual(mReviewText, ""))
	    {
	        retVal = mReviewText;
	    }
	    
	    return retVal;
	}

	/**
	 * Compares the value with the effective review text, not with the stored field: with
	 * mReviewText "" and mText "Yes", setReviewText("Yes") stores nothing, so the review text
	 * keeps following mText.
	 */
	public void setReviewText(String value)
	{
	    if (!DotNetToJavaStringHelper.stringsEqual(this.getReviewText(), value))
	    {
	        mReviewText = value;
	    }
	}

	public String getImageId()
	{
		return (mImageId);
	}

	public void setImageId(String value)
	{
		mImageId = value;
	}

	public int getImageTextProps()
	{
		return (mImageTextProps);
	}

	public void setImageTextProps(int value)
	{
		mImageTextProps = value;
	}

	/**
	 * The alignment, relation and inherit getters below all decode parts of mImageTextProps
	 * through Utils helpers, so setImageTextProps changes all four at once.
	 */
	public int getImageAlign()
	{
		return (Utils.GetImageAlign(this.getImageTextProps()));
	}

	public int getTextAlign()
	{
		return (Utils.GetTextAlign(this.getImageTextProps()));
	}

	public int getTextImageRelation()
	{
		return (Utils.GetTextImageRelation(this.getImageTextProps()));
	}

	public boolean getAnswerImageInheritProps()
	{
		return (Utils.GetAnswerImageInheritProps(this.getImageTextProps()));
	}

	public int getReportIndex()
	{
		return (mReportIndex);
	}

	public void setReportIndex(int value)
	{
		mReportIndex = value;
	}

	/**
	 * Returns mReportText when it is non-empty, otherwise mText; getPerfText builds on this
	 * result.
	 */
	public String getReportText()
	{
		String retVal = mText;
		if (!DotNetToJavaStringHelper.stringsEqual(mReportText, ""))
		{
			retVal = mReportText;
		}
		return (retVal);
	}

	/**
	 * As with setReviewText, a value equal to the current effective report text is not stored, so
	 * an empty override stays empty.
	 */
	public void setReportText(String value)
	{
		if (!DotNetToJavaStringHelper.stringsEqual(this.getReportText(), value))
		{
			mReportText = value;
		}
	}

	public String getShortID()
	{
		return (mShortID);
	}

	public void setShortID(String value)
	{
		mShortID = value;
	}

	/**
	 * Maps an index to a negative column value: mIndex 0 gives -1 and mIndex 4 gives -5; column 2
	 * reads this form.
	 */
	private int getNegativeIndex()
	{
		return ((mIndex + 1) * -1);
	}

	/**
	 * Inverse of getNegativeIndex: -5 gives (5) - 1 = 4, so the two methods round-trip every
	 * index.
	 */
	private void setNegativeIndex(int value)
	{
		mIndex = ((value * -1) - 1);
	}

	public boolean getDeleted()
	{
		return (Utils.IntToBool(mDeleted));
	}

	public void setDeleted(boolean value)
	{
		mDeleted = Utils.BoolToInt(value);
	}

	public int getID()
	{
		return (mID);
	}

	/**
	 * Each number is padded to width 3 with spaces, so question 12 and topic ID 0 format as "tp_
	 * 12_  1".
	 */
	protected final static String kShortIdFormat = "tp_%3d_%3d";

	/**
	 * The default check must run before mID is overwritten, because getDefaultShortID is built
	 * from the old ID; an ID set by the user that differs from the default is kept.
	 */
	public void setID(int value)
	{
		if (mShortID == null || mShortID.equals(getDefaultShortID()))
			mShortID = CreateDefaultShortID(value, this.getQuestionID(), mIsScale);

		mID = value;

	}

	/**
	 * The topic number is shifted by one: inTopicID 0 and inQuestionIDOrScaleID 12 give "tp_ 12_
	 * 1". The scale flag does not enter the formatted text.
	 */
	protected static String CreateDefaultShortID(int inTopicID, int inQuestionIDOrScaleID, boolean inIsScale)
	{
		return (String.format(kShortIdFormat, inQuestionIDOrScaleID, inTopicID + 1));
	}

	private Guid getSurveyID()
	{
		return (mSurveyID);
	}

	public void setSurveyID(Guid value)
	{
		mSurveyID = value;
	}

	private int getQuestionID()
	{
		return (mQuestionID);
	}

	/**
	 * As in setID, the comparison with the default short ID uses the old question ID, so it has to
	 * come before mQuestionID is assigned.
	 */
	public void setQuestionID(int value)
	{
		if (mShortID == null || mShortID.equals(getDefaultShortID()))
			mShortID = CreateDefaultShortID(this.getID(), value, mIsScale);

		mQuestionID = value;
	}

	/**
	 * Both parts are the question index and the item index, each plus
	 * Question.getAutoVarNameOffset().
	 */
	protected final static String kVarNameFormat = "T_%s_%s";

	/**
	 * Built from mQuestionIdx and mIndex, each plus the offset; with an offset of 1, question
	 * index 2 and item index 0 this gives "T_3_1".
	 */
	public String getDefaultVariableName()
	{
		return String.format(kVarNameFormat, mQuestionIdx + Question.getAutoVarNameOffset(), mIndex + Question.getAutoVarNameOffset());
	}

	public String getDefaultShortID()
	{
		return (CreateDefaultShortID(this.getID(), this.getQuestionID(), mIsScale));
	}

	protected final static int kIndexOffset = 10000;


	public int getQuestionIdx()
	{
		return (mQuestionIdx);
	}

	/**
	 * A variable name that is null or equal to the default for the old question index is replaced
	 * with the default for the new one, before mQuestionIdx changes; a name set by the user is
	 * kept.
	 */
	public void setQuestionIdx(int value)
	{

		int offset = Question.getAutoVarNameOffset();

		if (this.getVariableName() == null || this.getVariableName().equals(String.format(kVarNameFormat, mQuestionIdx + offset, mIndex + offset)))
			this.setVariableName(String.format(kVarNameFormat, value + offset, mIndex + offset));

		mQuestionIdx = value;
	}

	public int getIndex()
	{
		return (mIndex);
	}

	/**
	 * Unlike setQuestionIdx, this does not rewrite a default variable name, so afterwards
	 * getHasAutoVarName can turn false for a name that was generated earlier.
	 */
	public void setIndex(int value)
	{
		mIndex = value;
	}

	/**
	 * Returns true if a default, auto-generated variable name is set 
	 */
	public boolean getHasAutoVarName()
	{
		int offset = Question.getAutoVarNameOffset();
		return (DotNetToJavaStringHelper.stringsEqual(this.getVariableName(), String.format(kVarNameFormat, this.getQuestionIdx() + offset, mIndex + offset)));
	}

	public String getVariableName()
	{
	    return (mVariableName);
	}

	public void setVariableName(String value)
	{
		mVariableName = value;
	}

	protected final static String kCodingSeparator = " __===__ ";
	protected final static String kCodingFormat = "%s" + kCodingSeparator + "%s";

	/**
	 * Converts mCoding through XMLConvert.ToString; only the checked coding value is included.
	 */
	public String getCodingAsText()
	{
		return XMLConvert.ToString(mCoding);
	}

	public double getCoding()
	{
	    return (mCoding);
	}

	public void setCoding(double value)
	{
		mCoding = value;
	}

	public double getCodingChecked()
	{
	    return (mCodingChecked);
	}

	public void setCodingChecked(double value)
	{
		mCodingChecked = value;
	}

	public double getCodingUnChecked()
	{
		return (mCodingUnChecked);
	}

	public void setCodingUnChecked(double value)
	{
		mCodingUnChecked = value;
	}


	/**
	 * Only the item indexes are compared; inTopic must be non-null.
	 */
	public boolean IsSameStructure(Topic inTopic)
	{
		// index is the indicator for a combination on question + index
		return (mIndex == inTopic.mIndex);
	}

	public int getJumpInfo()
	{
		return (mJumpInfo);
	}

	public void setJumpInfo(int value)
	{
		mJumpInfo = value;
	}

	public String getTextHTML()
	{
		return (mTextHTML);
	}

	public void setTextHTML(String value)
	{
		mTextHTML = value;
	}

	public String getULValue()
	{
		return (mULValue);
	}

	public void setULValue(String value)
	{
		mULValue = value;
	}

	public int getULValueInt()
	{
		return (mULValueInt);
	}

	public void setULValueInt(int value)
	{
		mULValueInt = value;
	}

	public double getULValueDec()
	{
		return (mULValueDec);
	}

	public void setULValueDec(double value)
	{
	    mULValueDec = value;
	}

	public int getRandomGroup()
	{
		return (mRandomGroup);
	}

	public void setRandomGroup(int value)
	{
		mRandomGroup = value;
	}

	public String getDimensionsUUID()
	{
		return (mDimensionsUUID);
	}

	public Properties getProperties()
	{
		return (mProperties);
	}

    public int getParentAnswerID()
    {
        return (mParentAnswerID);
    }

    public void setParentAnswerID(int inValue)
    {
        mParentAnswerID = inValue;
    }

	public int getReportFlags()
	{
		return (mReportFlags);
	}

	public void setReportFlags(int value)
	{
		mReportFlags = value;
	}

	@Override
	public String getDimensionsName()
	{
		return (this.getShortID());
	}

	public int getTopicFlags()
	{
		return (mTopicFlags);
	}

	public void setTopicFlags(int value)
	{
		mTopicFlags = value;
	}

	/**
	 * Falls back twice: mPerfText if non-empty, else the report text, which itself falls back to
	 * mText; with all overrides empty and mText "Yes" it returns "Yes".
	 */
	public String getPerfText()
	{
		String retVal = this.getReportText();
		if (!DotNetToJavaStringHelper.stringsEqual(mPerfText, ""))
		{
			retVal = mPerfText;
		}
		return (retVal);
	}

	/**
	 * A value equal to the current effective perf text is not stored, so an empty override keeps
	 * following the report text.
	 */
	public void setPerfText(String value)
	{
		if (!DotNetToJavaStringHelper.stringsEqual(this.getPerfText(), value))
		{
			mPerfText = value;
		}
	}

	public int getReportColor()
	{
		return (mReportColor);
	}

	public void setReportColor(int value)
	{
		mReportColor = value;
	}

	public int getDisplayColor()
	{
		return (mDisplayColor);
	}

	public void setDisplayColor(int value)
	{
		mDisplayColor = value;
	}

	public boolean getIsActive()
	{
		return (mIsActive);
	}

	public int getOriginalScaleID()
	{
		return mOriginalScaleID;
	}

	public void setOriginalScaleID(int value)
	{
	    mOriginalScaleID = value;
	}

	/**
	 * These Nml accessors return fixed values (0 or null), and their setters discard their input.
	 */
	public int getNmlExtraInt1()
	{
		return (0);
	}

	public void setNmlExtraInt1(int value)
	{
	}

	public int getNmlExtraInt2()
	{
		return (0);
	}

	public void setNmlExtraInt2(int value)
	{
	}

	public String getNmlExtraText1()
	{
		return (null);
	}

	public void setNmlExtraText1(String value)
	{
	}

	public String getNmlExtraText2()
	{
		return (null);
	}

	public void setNmlExtraText2(String value)
	{
	}

	public int getNmlExtraFlags()
	{
		return (0);
	}

	public void setNmlExtraFlags(int value)
	{
	}

	/**
	 * Keeps the original ID, and needs mQuestion to be non-null because clone(null, ...) builds
	 * the copy through the Topic(Question) constructor.
	 */
	@Override
	public Topic clone()
	{
		return (clone(null, true));
	}

	/**
	 * Fills myCopy, or a new item under the same question when it is null, with this item's fields
	 * while keeping the copy's own parent references; when inKeepOrigID is false the copy's
	 * earlier ID is restored.
	 */
	public Topic clone(Topic myCopy, boolean inKeepOrigID)
	{
		if (myCopy == null)
		{
			myCopy = new Topic(this.mQuestion);
		}

		// cached
		int newID = myCopy.getID();
		// These values are read before CopyFields runs so they can be written back to the copy
		// afterwards.
		int newQuesID = myCopy.getQuestionID();
		int newQuesIdx = myCopy.getQuestionIdx();
		Guid newSurveyID = myCopy.getSurveyID();

		this.CopyFields(myCopy);

		// Restores the copy's own ID through setID, which also rebuilds a short ID that still has
		// its default form.
		if (inKeepOrigID == false)
		{
			myCopy.setID(newID);
		}

		// these fields cannot change: ID, QuestionID, QuestionIdx, SurveyID
		myCopy.setQuestionID(newQuesID);
		myCopy.setQuestionIdx(newQuesIdx);
		myCopy.setSurveyID(newSurveyID);

		// With a survey reachable, each name is copied only if the survey reports it unique for
		// the new question ID; otherwise the copy keeps the name it had after CopyFields.
		if (myCopy.getQuestion() != null && myCopy.getQuestion().getSurvey() != null)
		{
			if (myCopy.getQuestion().getSurvey().IsUniqueVarName(this.mVariableName, newQuesID) == true)
				myCopy.mVariableName = this.mVariableName;
			if (myCopy.getQuestion().getSurvey().IsUniqueVarName(this.mOtherSpecVarName, newQuesID) == true)
				myCopy.mOtherSpecVarName = this.mOtherSpecVarName;
		}
		else
		{
			// Without a survey only the variable name is copied here; mOtherSpecVarName is not
			// assigned in this branch.
			myCopy.mVariableName = this.mVariableName;
		}

		return (myCopy);
	}

	public boolean getUseBold()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.UseBold.getValue()));
	}

	public void setUseBold(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.UseBold.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

	public boolean getUseItalic()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.UseItalic.getValue()));
	}

	public void setUseItalic(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.UseItalic.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

	public boolean getUseUnderline()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.UseUnderline.getValue()));
	}

	public void setUseUnderline(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.UseUnderline.getValue(), value);
		mTopicFlags = flags.argvalue;
	}
	public boolean getHidden()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.Hidden.getValue()));
	}

	public void setHidden(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.Hidden.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

    public boolean getCommentIsMandatory()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.CommentIsMandatory.getValue()));
    }

    public void setCommentIsMandatory(boolean value)
    {
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.CommentIsMandatory.getValue(), value);
		mTopicFlags = flags.argvalue;
    }

    public boolean getDoNotReportTopic()
	{
		return (Utils.IsFlagSet(mReportFlags, eTopicReportFlags.DoNotReportTopic.getValue()));
	}

	/**
	 * Stored in mReportFlags rather than mTopicFlags, so it round-trips through column 38, not
	 * column 17.
	 */
	public void setDoNotReportTopic(boolean value)
	{
		RefObject<Integer> reportFlags = new RefObject<Integer>(mReportFlags);
		Utils.UpdateFlags(reportFlags, eTopicReportFlags.DoNotReportTopic.getValue(), value);
		mReportFlags = reportFlags.argvalue;
	}

	public boolean getNotSelectable()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.NotSelectable.getValue()));
	}

	public void setNotSelectable(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.NotSelectable.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

	public boolean getDoNotRandomSubItems()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.DoNotRandomSubItems.getValue()));
	}

	public void setDoNotRandomSubItems(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.DoNotRandomSubItems.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

	public boolean getKeepVisible()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.KeepVisible.getValue()));
	}

	public void setKeepVisible(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.KeepVisible.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

	public boolean getIsHeader()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.IsHeader.getValue()));
	}

	public void setIsHeader(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.IsHeader.getValue(), value);
		mTopicFlags = flags.argvalue;
	}

	public boolean getExtendScreenHidden()
	{
		return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.ExtendScreenHidden.getValue()));
	}

	public void setExtendScreenHidden(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.ExtendScreenHidden.getValue(), value);
		mTopicFlags = flags.argvalue;
	}


	/**
	 * Returns the stored, untranslated text.
	 */
	public String toString()
	{
		return (mText);
	}

	/**
	 * Maps a column index to a value in sNames order; an index outside 0..41 returns null. Most
	 * columns return stored fields, but column 2 returns the negated index and column 26 returns
	 * the effective perf text after its fallbacks.
	 */
	@Override
	public Object GetColumnData(int inIdx)
	{
		Object retVal = null;
		switch (inIdx)
		{
            case 0:
                retVal = this.getID();
                break;
            case 1:
                retVal = this.getQuestionID();
                break;
            case 2:
                // Negated form; SetColumnData reverses it through setNegativeIndex.
                retVal = this.getNegativeIndex();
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
                retVal = this.getSurveyID();
                break;
            case 9:
                retVal = mDeleted;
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
                retVal = this.getTopicFlags();
                break;
            case 18:
                retVal = this.getOtherSpecVarName();
                break;
            case 19:
                retVal = this.getComment();
                break;
            case 20:
                retVal = mWeight;
                break;
            case 21:
                retVal = mScore;
                break;
            case 22:
                retVal = mIsScale;
                break;
            case 23:
                // Raw fields, so an empty override is stored as empty rather than as the fallback
                // text.
                retVal = mReportText;
                break;
            case 24:
                retVal = mReviewText;
                break;
            case 25:
                retVal = mReportIndex;
                break;
            case 26:
                // Unlike columns 23 and 24, this goes through the getter, so it holds the fallback
                // text whenever mPerfText is empty.
                retVal = this.getPerfText();
                break;
            case 27:
                retVal = this.getReportColor();
                break;
            case 28:
                retVal = this.getDisplayColor();
                break;
            case 29:
                retVal = mIsActive;
                break;
            case 30:
                retVal = mOriginalScaleID;
                break;
            case 31:
                retVal = mPreservedScaleID;
                break;
            case 32:
                retVal = mImageTextProps;
                break;
            case 33:
                retVal = mImageId;
                break;
            case 34:
                retVal = mULValue;
                break;
            case 35:
                retVal = mULValueInt;
                break;
            case 36:
                retVal = mULValueDec;
                break;
            case 37:
                retVal = mRandomGroup;
                break;
            case 38:
                retVal = mReportFlags;
                break;
            case 39:
                retVal = mDimensionsUUID;
                break;
            case 40:
                // Returns the Properties object itself, while SetColumnData for this column takes
                // a String.
                retVal = mProperties;
                break;
            case 41:
                retVal = mParentAnswerID;
                break;
		}

		return (retVal);
	}

	@Override
	public int GetNumOfCols()
	{
		return (Topic.sNames.length);
	}

	/**
	 * Indexes sTypes directly, so an index outside 0..41 throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Class GetColumnType(int inIdx)
	{
		return (sTypes[inIdx]);
	}

	/**
	 * Returns true for each index 0..41 even when inData has the wrong type, in which case nothing
	 * changes; only other indexes return false.
	 */
	@Override
	public boolean SetColumnData(int inIdx, Object inData)
	{
		boolean retVal = true;
		switch (inIdx)
		{
            case 0:
                // Writes mID directly, bypassing setID, so the short ID is not regenerated;
                // columns 1 and 5 also bypass their setters in the same way.
                if (inData instanceof java.lang.Integer)
                    mID = (int) inData;
                break;
            case 1:
                if (inData instanceof java.lang.Integer)
                {
                    mQuestionID = (int) inData;
                }
                break;
            case 2:
                // Expects the negated form that column 2 of GetColumnData produces.
                if (inData instanceof java.lang.Integer)
                    this.setNegativeIndex((int) inData);
                break;
            case 3:
                if (inData instanceof java.lang.String)
                    this.setText((String) inData);
                break;
            case 4:
                if (inData instanceof java.lang.String)
                    this.setShortID((String) inData);
                break;
            case 5:
                if (inData instanceof java.lang.Integer)
                    mQuestionIdx = (int) inData;
                break;
            case 6:
                if (inData instanceof java.lang.String)
                    this.setVariableName((String) inData);
                break;
            case 7:
                if (inData instanceof java.lang.Double)
                    this.setCoding((double) inData);
                break;
            case 8:
                if (inData instanceof Guid)
                    this.setSurveyID((Guid) inData);
                break;
            case 9:
                if (inData instanceof java.lang.Integer)
                    mDeleted = (int) inData;
                break;
            case 10:
                if (inData instanceof java.lang.Integer)
                    this.setJumpInfo((int) inData);
                break;
            case 11:
                if (inData instanceof java.lang.String)
                    this.setExtraText1((String) inData);
                break;
            case 12:
                if (inData instanceof java.lang.Boolean)
                    this.setExtraBool1((boolean) inData);
                break;
            case 13:
                if (inData instanceof java.lang.Integer)
                    this.setExtraInt1((int) inData);
                break;
            case 14:
                if (inData instanceof java.lang.Double)
                    this.setCodingUnChecked((double) inData);
                break;
            case 15:
                if (inData instanceof java.lang.Double)
                    this.setCodingChecked((double) inData);
                break;
            case 16:
                if (inData instanceof java.lang.String)
                    this.setTextHTML((String) inData);
                break;
            case 17:
                if (inData instanceof java.lang.Integer)
                    this.setTopicFlags((int) inData);
                break;
            case 18:
                if (inData instanceof java.lang.String)
                    this.setOtherSpecVarName((String) inData);
                break;
            case 19:
                if (inData instanceof java.lang.String)
                    this.setComment((String) inData);
                break;
            case 20:
                if (inData instanceof java.lang.Integer)
                    mWeight = (int) inData;
                break;
            case 21:
                if (inData instanceof java.lang.Double)
                    mScore = (double) inData;
                break;
            case 22:
                if (inData instanceof java.lang.Boolean)
                    mIsScale = (boolean) inData;
                break;
            case 23:
                if (inData instanceof java.lang.String)
                    mReportText = (String) inData;
                break;
            case 24:
                if (inData instanceof java.lang.String)
                    mReviewText = (String) inData;
                break;
            case 25:
                if (inData instanceof java.lang.Integer)
                    mReportIndex = (Integer) inData;
                break;
            case 26:
                // Goes through setPerfText, so a value equal to the current fallback text leaves
                // mPerfText empty.
                if (inData instanceof java.lang.String)
                    this.setPerfText((String) inData);
                break;
            case 27:
                if (inData instanceof java.lang.Integer)
                    this.setReportColor((int) inData);
                break;
            case 28:
                if (inData instanceof java.lang.Integer)
                    this.setDisplayColor((int) inData);
                break;
            case 29:
                if (inData instanceof java.lang.Boolean)
                    mIsActive = (boolean) inData;
                break;
            case 30:
                if (inData instanceof java.lang.Integer)
                    mOriginalScaleID = (int) inData;
                break;
            case 31:
                if (inData instanceof java.lang.Integer)
                    mPreservedScaleID = (int) inData;
                break;
            case 32:
                if (inData instanceof java.lang.Integer)
                    mImageTextProps = (int) inData;
                break;
            case 33:
                if (inData instanceof java.lang.String)
                    mImageId = (String) inData;
                break;
            case 34:
                if (inData instanceof java.lang.String)
                    mULValue = (String) inData;
                break;
            case 35:
                if (inData instanceof java.lang.Integer)
                    mULValueInt = (int) inData;
                break;
            case 36:
                if (inData instanceof java.lang.Double)
                    mULValueDec = (double) inData;
                break;
            case 37:
                if (inData instanceof java.lang.Integer)
                    mRandomGroup = (int) inData;
                break;
            case 38:
                if (inData instanceof java.lang.Integer)
                    mReportFlags = (Integer) inData;
                break;
            case 39:
                if (inData instanceof java.lang.String)
                    mDimensionsUUID = (String) inData;
                break;
            case 40:
                // Builds a new Properties from the string, replacing the previous bag.
                if (inData instanceof java.lang.String)
                    mProperties = new Properties((String) inData);
                break;
            case 41:
                if (inData instanceof java.lang.Integer)
                    mParentAnswerID = (int) inData;
                break;
			default:
				retVal = false;
				break;
		}


		return retVal;
	}

	/**
	 * Only the variable name is changed, set to null when it still equals its default form; the
	 * coding values are not touched.
	 */
	public void ClearDefaultVarAndCoding()
	{
		int autoVarNameOffset = Question.getAutoVarNameOffset();

		if (DotNetToJavaStringHelper.stringsEqual(this.getVariableName(), String.format(kVarNameFormat, this.getQuestionIdx() + autoVarNameOffset, mIndex + autoVarNameOffset)))
			this.setVariableName(null);
	}


	/**
	 * Programmatic text wins over the translated text when it is non-null and non-empty.
	 */
	@Override
	public String _getFinalText()
	{
		String retVal = this.getTranslatedText();
		if (mProgramaticText != null && mProgramaticText.equals("") == false)
		{
			retVal = mProgramaticText;
		}
		return (retVal);
	}

	@Override
	public String _getFinalHtmlText()
	{
		// Uses the translated HTML when it is non-empty, otherwise the translated plain text;
		// programmatic text overrides both.
		String s = (!DotNetToJavaStringHelper.isNullOrEmpty(this.getTranslatedHtmlText()) ? this.getTranslatedHtmlText() : this.getTranslatedText());
		return mProgramaticText != null && mProgramaticText.equals("") == false ? mProgramaticText : s;
	}

	/**
	 * Index is shown one-based: index 0 and ID 7 give "T[1]TID[7]".
	 */
	public String GetEMUName()
	{
		return String.format("T[%1$s]TID[%2$s]", this.getIndex() + 1, this.getID());
	}

	@Override
	public boolean getHasHtml()
	{
		// Only the translated HTML is checked; programmatic text does not affect the result.
		return !DotNetToJavaStringHelper.isNullOrEmpty(this.getTranslatedHtmlText());
	}
@Override	
	public String getTranslatedText()
	{
		String retVal;
		// The local variable hides the field; only the scale branch passes it on, and the question
		// branch passes the question instead.
		String mText = this.mText;
		// The parent chosen by mIsScale must be set, with a reachable survey, or this dereference
		// fails.
		if (mIsScale)
		{
			retVal = mScale.getSurvey().GetTranslatedText(this, mScale, mText, eSurveyTextSubType.PlainText);
		}
		else
		{
			retVal = mQuestion.getSurvey().GetTranslatedText(this, mQuestion, eSurveyTextSubType.PlainText);
		}
		return (retVal);
	}

	@Override
	public String getTranslatedHtmlText()
	{
		String retVal;
		// Takes the HTML text, which the scale branch passes to the translator.
		String mText = this.getHTMLText();
		if (mIsScale)
		{
			retVal = mScale.getSurvey().GetTranslatedText(this, mScale, mText, eSurveyTextSubType.HTML);
		}
		else
		{
			retVal = mQuestion.getSurvey().GetTranslatedText(this, mQuestion, eSurveyTextSubType.HTML);
		}
		return (retVal);
	}

	
	@Override
	public boolean getEffectiveShowLabel()
	{
		return this.getEffectiveShowTopicLabel();
	}

	/**
	 * True when the final text is non-blank after trimming or an image ID is set; _getFinalText
	 * must not return null, because trim is called on it.
	 */
	public boolean getEffectiveShowTopicLabel()
	{
		return !DotNetToJavaStringHelper.isNullOrEmpty(this._getFinalText().trim()) || !DotNetToJavaStringHelper.isNullOrEmpty(mImageId);
	}

	/**
	 * inField must be a Fields constant, or the cast throws ClassCastException; numeric text that
	 * does not parse throws NumberFormatException. Fields are written directly, so no short ID or
	 * variable name is regenerated.
	 */
	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		Fields inLocalField = (Fields) inField;

		switch (inLocalField)
		{
			case AnswerID:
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
				// Boolean.parseBoolean yields true only for "true", ignoring case, so any other
				// text becomes false.
				this.mExtraBool1 = Boolean.parseBoolean(inValue);
				break;
			case ExtraInt1:
				this.mExtraInt1 = Integer.parseInt(inValue);
				break;
			case ExtraText1:
				this.mExtraText1 = inValue;
				break;
			case Flags:
				this.mTopicFlags = Integer.parseInt(inValue);
				break;
			case Idx:
				// Stored as given, unlike column 2, which expects the negated form.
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
				// Sets only the flag; mScale or mQuestion must be assigned separately.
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
			case PropertiesAsString:
				this.mProperties = new Properties(inValue);
				break;
			case DimensionsUUID:
				this.mDimensionsUUID = inValue;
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
			// Every Fields constant has its own case above, so this branch is reached only if
			// constants are added without a matching case.
			default:
				// skip
				break;
		}
	}

	/**
	 * Like GetColumnType, throws for an index outside 0..41.
	 */
	@Override
	public String GetColumnName(int inIdx)
	{
		return (sNames[inIdx]);
	}

	/**
	 * The other-specify getters below each test a single bit of mTopicFlags.
	 */
	@Override
	public boolean getIsOtherSpecify()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.IsOtherSpecify.getValue()));
    }

    public void setIsOtherSpecify(boolean value)
    {
		RefObject<Integer> flags = new RefObject<Integer>(mTopicFlags);
		Utils.UpdateFlags(flags, eTopicFlags.IsOtherSpecify.getValue(), value);
		mTopicFlags = flags.argvalue;
    }

	@Override
	public boolean getOtherSpecTypeOverride()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.OtherSpecTypeOverride.getValue()));
    }

	@Override
	public boolean getOtherSpecTypeNumeric()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.OtherSpecTypeNumeric.getValue()));
    }

	@Override
	public boolean getOtherSpecTypeInteger()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.OtherSpecTypeInteger.getValue()));
    }

	@Override
	public boolean getOtherSpecTypeMediumSizeTextBox()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.OtherSpecTypeMediumSizeTextBox.getValue()));
    }

	@Override
	public boolean getOtherSpecRangeMinEnable()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.OtherSpecRangeMinEnable.getValue()));
    }

	@Override
	public boolean getOtherSpecRangeMaxEnable()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.OtherSpecRangeMaxEnable.getValue()));
    }

	@Override
	public boolean getOtherSpecAllowNull()
    {
        return (Utils.IsFlagSet(mTopicFlags, eTopicFlags.OtherSpecAllowNull.getValue()));
    }

	@Override
	public boolean getReadOnly()
    {
		return (Utils.IsFlagSet ( mTopicFlags , eTopicFlags.ReadOnly.getValue () ) ) ;
    }

	@Override
	public boolean getIsExclusive()
	{
		return (false);
	}
	
	@Override
	public boolean getHideWhenAllowNull()
    {
        return false;
    }

    public String getOtherSpecVarName()
    {
        return mOtherSpecVarName;
    }

    public void setOtherSpecVarName(String inValue)
    {
        mOtherSpecVarName = inValue;
    }

    @Override
	public boolean getIsGlobal()
	{
		return false;
	}

    /**
     * Null until getExecutionProviderWritable or setExecutionProviderWritable assigns it.
     */
    private IAnswerExecutionProviderWritable mExecutionProvider = null;

	@Override
	public IAnswerExecutionProvider getExecutionProvider()
	{
		// Returns the item itself until a writable provider exists.
		return mExecutionProvider != null ? mExecutionProvider : this;
	}

    /**
     * Created lazily on first call and then kept, so from then on getExecutionProvider returns
     * this provider instead of the item.
     */
    public IAnswerExecutionProviderWritable getExecutionProviderWritable()
    {
        if (mExecutionProvider == null)
        {
            mExecutionProvider = new DefaultAnswerExecutionProvider(this);
        }
        return mExecutionProvider;
    }


    /**
     * Setting null returns getExecutionProvider to returning the item itself.
     */
    @Override
    public void setExecutionProviderWritable(IAnswerExecutionProviderWritable inValue)
    {
        this.mExecutionProvider = inValue;
    }

	/**
	 * Same value as getDimensionsName, which is the short ID.
	 */
	@Override
	public String getDimensionsOtherSpecVar()
	{
		return (this.getDimensionsName());
	}

	@Override
	public double getOtherSpecRangeMin()
	{
		// Defaults to 0 when the property is absent; the stored value is converted through its
		// string form by XMLConvert.ToDecimal.
		double retVal = 0;
			if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_RangeMin.toString()))
		{
			retVal = XMLConvert.ToDecimal(this.getProperties().get(Properties.eJaltadexInternal.DBL_RangeMin.toString()).toString());
		}
		return (retVal);
	}

	@Override
	public double getOtherSpecRangeMax()
	{
		// Same lookup and default of 0 as getOtherSpecRangeMin, for the maximum key.
		double retVal = 0;
			if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_RangeMax.toString()))
		{
			retVal = XMLConvert.ToDecimal(this.getProperties().get(Properties.eJaltadexInternal.DBL_RangeMax.toString()).toString());
		}
		return (retVal);
	}

	@Override
	public int getOtherSpecNumericPrecision()
	{
		// Defaults to -1 when absent; a present value is converted by XMLConvert.ToDecimal and
		// truncated to an int through intValue.
		int retVal = -1;
			if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_NumericPrecision.toString()))
		{
			retVal = XMLConvert.ToDecimal(this.getProperties().get(Properties.eJaltadexInternal.DBL_NumericPrecision.toString()).toString()).intValue();
		}
		return (retVal);
	}

	@Override
	public int getOtherSpecNumericScale()
	{
		// Same lookup and -1 default as getOtherSpecNumericPrecision, for the scale key.
		int retVal = -1;
			if (this.mProperties.Contains(Properties.eJaltadexInternal.DBL_NumericScale.toString()))
		{
			retVal = XMLConvert.ToDecimal(this.getProperties().get(Properties.eJaltadexInternal.DBL_NumericScale.toString()).toString()).intValue();
		}
		return (retVal);
	}

	@Override
	public String getBeforeText()
    {
        return "";
    }

	@Override
	public String getAfterText()
    {
        return "";
    }

	/**
	 * Works only for items under a question; items built from a scale have no mQuestion and get a
	 * RuntimeException.
	 */
	@Override
	public int getContainerScaleID()
	{
		if (mQuestion == null)
		{
			throw new RuntimeException("Not part of any container");
		}
		else
		{
			return this.mQuestion.getTopicScaleID();
		}
	}
}

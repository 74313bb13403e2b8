package jaltadex.zenrimex.logic;

import android.content.Context;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;

import org.joda.time.Chronology;
import org.joda.time.chrono.BuddhistChronology;
import org.joda.time.chrono.EthiopicChronology;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A survey question. Its answers and topics are linked in by the survey loader (Survey.5); its
 * chapter is the chapter whose ID is the question's ChapterID. Most rendering and logic options are
 * bits of the LogicFlags, LogicFlags2, RenderingFlags..RenderingFlags6 columns: a getter named like
 * a constant of eLogicFlags, eLogicFlags2 or eRenderingFlags..6 reads that bit. Options that have
 * a survey-wide default come in pairs (X and OverrideSurveyX, or DoNotUseSurveyX) and are read
 * through getEffectiveX. Grid colours and a few rarely used values live in the InternalProps column
 * (QuestionInternalProps).
 */
public class Question extends SurveyObject
{
	/**
	 * These constant names match the entries of sNames one for one. _SetColumnDataByEnum receives
	 * them.
	 */
	private enum Fields
	{
		QuestionID, SurveyID, ChapterID, Idx, QuestionType, ShortID, VariableName, Text, TextHTML, Description, ReportText, ReviewText, Deleted
		, LogicFlags, LogicFlags2, LogicFlags3, RenderingFlags, RenderingFlags2, RenderingFlags3, RenderingFlags4, RenderingFlags5, RenderingFlags6
		, ScaleID, TopicScaleID, AllowNull, RangeMin, RangeMax, AllowFloat, NumericPrecision, NumericScale, GlobalMax, InitialCounterValue
		, FreeTextLimit, FreeTextLimitMin, NumOfColumns, AnswerSpace, AnswerRowSpace, NumTopicsInPage, TopicHeaderRepeat, TopicPercentage
		, Randomed, RandomAnswers, RandomGroup, OtherSpecifyType, DisplayColor, InstructionsColor, InstructionFontStyle, ImageTextProps
		, AltRowColors, ShowScaleNums, DateTimeFormat, CalendarType, MapEditorType, LowerText, MiddleText, UpperText, IrrelevantColumnText
		, ListSourceID, ListSource, ListDisplay, ListValue, ListSourceOtherSpecifyKeys, YesCoding, NoCoding
		, CustomQuestionClassName, CustomQuestionDllName, CustomQuestionAttachID, ShouldLoadAsync, ULValue, ULValueInt, ULValueDec
		, AutoAdvanceTimeOnQuestion, FilterAnswersAfter, MultimediaCameraIndex, RankScaleStartColor, RankScaleEndColor, RatingStarsColor
		, NormalizedImageWidth, NormalizedImageHeight, TargetImageOrigin, ExtendScreenAnswerColumnCount, ExtendScreenTopicColumnCount
		, AttachmentSourceIDs, DimensionsInnerQuestionVarName, PropertiesAsString, InternalProps
	}

	protected int mID = -1;
	protected Guid mSurveyID = Guid.Empty;
	protected int mChapterID = -1;
	/**
	 * The question's position in the survey (0-based). Questions.GetQuestionByID relies on it being
	 * the position in the survey's question list.
	 */
	public int mIndex = -1;
	protected eQuestionType mQuestionType = eQuestionType.eqtNoQuestion;
	protected String mShortID = null;
	protected String mVariableName = null;
	public String mText = "";
	protected String mTextHTML = "";
	/**
	 * The instructions shown with the question; translated as the Description text.
	 */
	public String mDescription = "";
	protected String mReportText = "";
	protected String mReviewText = "";
	public int mDeleted = 0;
	private int mLogicFlags = 0;
	private int mLogicFlags2 = 0;
	private long mLogicFlags3 = 0;
	private int mRenderingFlags = 0;
	private int mRenderingFlags2 = 0;
	private int mRenderingFlags3 = 0;
	private int mRenderingFlags4 = 0;
	private int mRenderingFlags5 = 0;
	private long mRenderingFlags6 = 0;
	protected int mScaleID = -1;
	protected int mTopicScaleID = -1;
	protected boolean mAllowNull = false;
	protected double mRangeMin = 0;
	protected double mRangeMax = Integer.MAX_VALUE;
	public boolean mAllowFloat = false;
	protected int mNumericPrecision = -1;
	protected int mNumericScale = -1;
	protected int mGlobalMax = 0;
	protected int mInitialCounterValue = 0;
	protected int mFreeTextLimit = 0;
	protected int mFreeTextLimitMin = 0;
	protected int mNumOfColumns = 1;
	protected int mAnswerSpace = 0;
	protected int mAnswerRowSpace = 0;
	protected int mNumTopicsInPage = 0;
	protected int mTopicHeaderRepeat = 0;
	protected double mTopicPercentage = 0;
	protected boolean mRandomed = false;
	protected boolean mRandomAnswers = false;
	protected int mRandomGroup = -1;
	protected eOtherSpecifyType mOtherSpecifyType = eOtherSpecifyType.NormalTextBox;
	protected int mDisplayColor = -1;
	protected int mInstructionsColor = -1;
	protected eQuestionFontStyle mInstructionFontStyle = eQuestionFontStyle.Default;
	protected int mImageTextProps = 0;
	protected boolean mAltRowColors = false;
	protected boolean mShowScaleNums = false;
	protected eDateTimeFormat mDateTimeFormat = eDateTimeFormat.DateAndTime;
	protected eCalendarType mCalendarType = eCalendarType.Gregorian;
	protected eMapEditorType mMapEditorType = eMapEditorType.NoMap;
	protected String mLowerText = "";
	protected String mMiddleText = "";
	protected String mUpperText = "";
	protected String mIrrelevantColumnText = "";
	protected int mListSourceID = -1;
	protected String mListSource = "";
	protected String mListDisplay = "";
	protected String mListValue = "";
	protected String mListSourceOtherSpecifyKeys = "";
	protected String mYesCoding = "";
	protected String mNoCoding = "";
	protected String mCustomQuestionClassName = "";
	protected String mCustomQuestionDllName = "";
	protected String mCustomQuestionAttachID = "";
	protected boolean mShouldLoadAsync = false;
	protected String mULValue = "";
	protected int mULValueInt = 0;
	protected double mULValueDec = 0;
	protected int mAutoAdvanceTimeOnQuestion = 0;
	protected int mFilterAnswersAfter = 0;
	protected int mMultimediaCameraIndex = -1;
	protected int mRankScaleStartColor = -1;
	protected int mRankScaleEndColor = -1;
	protected int mRatingStarsColor = -1;
	protected int mNormalizedImageWidth = 0;
	protected int mNormalizedImageHeight = 0;
	protected int mTargetImageOrigin = 0;
	protected int mExtendScreenAnswerColumnCount = 1;
	protected int mExtendScreenTopicColumnCount = 1;
	protected String mAttachmentSourceIDs = "";
	protected String mDimensionsInnerQuestionVarName = "";
	protected Properties mProperties = new Properties();
	protected QuestionInternalProps mInternalProps = new QuestionInternalProps("");

	/**
	 * Set by the survey's design-time checks; not stored.
	 */
	public boolean mExcluded = false;

	protected Survey mSurvey = null;
	protected Chapter mChapter = null;
	private Answers mAnswers = null;
	private Topics mTopics = null;
	private QuestionAttachments mQuestionAttachments = null;
	private String mInvalidError = "";

	/**
	 * This array is parallel to sNames, to the Fields enum and to the case numbers in
	 * GetColumnData and SetColumnData, with 86 entries each. The survey loader fills the columns by
	 * position, so this order is the order of the child elements of an SQ element; adding or moving
	 * a column changes the file format.
	 */
	private static Class[] sTypes = new Class[] {
		Integer.class, Guid.class, Integer.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, Integer.class
		, Integer.class, Integer.class, Long.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Long.class
		, Integer.class, Integer.class, Boolean.class, Double.class, Double.class, Boolean.class, Integer.class, Integer.class, Integer.class, Integer.class
		, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Double.class
		, Boolean.class, Boolean.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class
		, Boolean.class, Boolean.class, Integer.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class
		, Integer.class, String.class, String.class, String.class, String.class, String.class, String.class
		, String.class, String.class, String.class, Boolean.class, String.class, Integer.class, Double.class
		, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class
		, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class
		, String.class, String.class, String.class, String.class };
	private static String[] sNames = new String[] {
		"QuestionID", "SurveyID", "ChapterID", "Idx", "QuestionType", "ShortID", "VariableName", "Text", "TextHTML", "Description", "ReportText", "ReviewText", "Deleted"
		, "LogicFlags", "LogicFlags2", "LogicFlags3", "RenderingFlags", "RenderingFlags2", "RenderingFlags3", "RenderingFlags4", "RenderingFlags5", "RenderingFlags6"
		, "ScaleID", "TopicScaleID", "AllowNull", "RangeMin", "RangeMax", "AllowFloat", "NumericPrecision", "NumericScale", "GlobalMax", "InitialCounterValue"
		, "FreeTextLimit", "FreeTextLimitMin", "NumOfColumns", "AnswerSpace", "AnswerRowSpace", "NumTopicsInPage", "TopicHeaderRepeat", "TopicPercentage"
		, "Randomed", "RandomAnswers", "RandomGroup", "OtherSpecifyType", "DisplayColor", "InstructionsColor", "InstructionFontStyle", "ImageTextProps"
		, "AltRowColors", "ShowScaleNums", "DateTimeFormat", "CalendarType", "MapEditorType", "LowerText", "MiddleText", "UpperText", "IrrelevantColumnText"
		, "ListSourceID", "ListSource", "ListDisplay", "ListValue", "ListSourceOtherSpecifyKeys", "YesCoding", "NoCoding"
		, "CustomQuestionClassName", "CustomQuestionDllName", "CustomQuestionAttachID", "ShouldLoadAsync", "ULValue", "ULValueInt", "ULValueDec"
		, "AutoAdvanceTimeOnQuestion", "FilterAnswersAfter", "MultimediaCameraIndex", "RankScaleStartColor", "RankScaleEndColor", "RatingStarsColor"
		, "NormalizedImageWidth", "NormalizedImageHeight", "TargetImageOrigin", "ExtendScreenAnswerColumnCount", "ExtendScreenTopicColumnCount"
		, "AttachmentSourceIDs", "DimensionsInnerQuestionVarName", "PropertiesAsString", "InternalProps" };

	protected final static String kShortIdFormat = "qu_%3d";
	protected final static String kVarNameFormat = "Q_%s";

	public Question()
	{
	}

	public Question(Survey inSurvey, eQuestionType inType)
	{
		mSurvey = inSurvey;
		if (inSurvey != null)
		{
			mSurveyID = inSurvey.getID();
		}
		mQuestionType = inType;
	}

	/**
	 * The offset added to 0-based indexes in default variable names, so the first question is
	 * "Q_1" and its first answer "A_1_1".
	 */
	public static int getAutoVarNameOffset()
	{
		return (1);
	}

	/**
	 * The intro question shown when a chapter starts: a no-question item carrying the chapter's
	 * texts, with the chapter's intro question ID and the given index.
	 */
	public static Question CreateChapterHeader(Chapter inChapter, int inIdx)
	{
		Question retVal = new Question(inChapter.getSurvey(), eQuestionType.eqtNoQuestion);
		retVal.mID = inChapter.getIntroQuestionID();
		retVal.mIndex = inIdx;
		retVal.mChapterID = inChapter.getID();
		retVal.mChapter = inChapter;
		retVal.mSurveyID = inChapter.getSurveyID();
		retVal.mText = inChapter.getTranslatedText();
		retVal.mTextHTML = inChapter.getTranslatedHtmlText();
		RefObject<Integer> flags = new RefObject<Integer>(retVal.mLogicFlags);
		Utils.UpdateFlags(flags, eLogicFlags.IsChapterHeader.getValue(), true);
		retVal.mLogicFlags = flags.argvalue;
		retVal.InitAnswers();
		retVal.InitTopics();
		retVal.InitQuestionAttachments();
		return (retVal);
	}

	/**
	 * Copies an answer's text and identity into a topic, for scales whose answers serve as
	 * topics.
	 */
	public static void CopyFromAnswerToTopic(Topic ioTopic, Answer inAnswer)
	{
		ioTopic.setID(inAnswer.getID());
		ioTopic.setIndex(inAnswer.getIndex());
		ioTopic.setText(inAnswer.getText());
		ioTopic.setTextHTML(inAnswer.getTextHTML());
		ioTopic.setShortID(inAnswer.getShortID());
		ioTopic.setCoding(inAnswer.getCoding());
		ioTopic.setImageId(inAnswer.getImageId());
		ioTopic.setImageTextProps(inAnswer.getImageTextProps());
		ioTopic.setULValue(inAnswer.getULValue());
		ioTopic.setULValueInt(inAnswer.getULValueInt());
		ioTopic.setULValueDec(inAnswer.getULValueDec());
		ioTopic.setRandomGroup(inAnswer.getRandomGroup());
		ioTopic.setDisplayColor(inAnswer.getDisplayColor());
	}

	//
	// Identity
	//

	public int getID()
	{
		return (mID);
	}

	/**
	 * The short ID follows the ID only while it is unset or still the default.
	 */
	public void setID(int value)
	{
		if (mShortID != null && mShortID.equals(String.format(kShortIdFormat, mID)))
		{
			mShortID = null;
		}
		mID = value;
	}

	public Guid getSurveyID()
	{
		return (mSurveyID);
	}

	public void setSurveyID(Guid value)
	{
		mSurveyID = value;
	}

	public Survey getSurvey()
	{
		return (mSurvey);
	}

	public void setSurvey(Survey value)
	{
		mSurvey = value;
	}

	public int getChapterID()
	{
		return (mChapterID);
	}

	/**
	 * Set when the chapter's question list is built. Before that the chapter is looked up by ID in
	 * the survey.
	 */
	public Chapter getChapter()
	{
		if (mChapter == null && mSurvey != null && mSurvey.getRootChapter() != null)
		{
			mChapter = mSurvey.GetChapterByID(mChapterID);
		}
		return (mChapter);
	}

	public void setChapter(Chapter value)
	{
		mChapter = value;
		if (value != null)
		{
			mChapterID = value.getID();
		}
	}

	public int getmIdx()
	{
		return (mIndex);
	}

	/**
	 * A default variable name follows the index; answers and topics get the new question index.
	 */
	public void setmIdx(int value)
	{
		if (mVariableName != null && mVariableName.equals(getDefaultVariableName()))
		{
			mVariableName = null;
		}
		mIndex = value;
		if (mAnswers != null)
		{
			for (Answer answer : mAnswers)
			{
				answer.setQuestionIdx(value);
			}
		}
		if (mTopics != null)
		{
			for (Topic topic : mTopics)
			{
				topic.setQuestionIdx(value);
			}
		}
	}

	/**
	 * Drops a default variable name and the index, before the survey renumbers its questions.
	 */
	public void ClearIndexAndVar()
	{
		if (mVariableName != null && mVariableName.equals(getDefaultVariableName()))
		{
			mVariableName = null;
		}
		mIndex = -1;
	}

	public eQuestionType getQuestionType()
	{
		return (mQuestionType);
	}

	public void setQuestionType(eQuestionType value)
	{
		mQuestionType = value;
	}

	/**
	 * An unset short ID gives the default built from the ID, e.g. ID 5 gives "qu_  5".
	 */
	public String getShortID()
	{
		return (DotNetToJavaStringHelper.isNullOrEmpty(mShortID) ? String.format(kShortIdFormat, mID) : mShortID);
	}

	public void setShortID(String value)
	{
		mShortID = value;
	}

	public String getDefaultVariableName()
	{
		return (String.format(kVarNameFormat, mIndex + getAutoVarNameOffset()));
	}

	/**
	 * An unset variable name gives the default built from the index, e.g. index 0 gives "Q_1".
	 */
	public String getVariableName()
	{
		return (DotNetToJavaStringHelper.isNullOrEmpty(mVariableName) ? getDefaultVariableName() : mVariableName);
	}

	public void setVariableName(String value)
	{
		mVariableName = value;
	}

	/**
	 * For example, index 0 and ID 57 give "Q[1] QID[57]".
	 */
	@Override
	public String GetEMUName()
	{
		return (String.format("Q[%1$s] QID[%2$s]", mIndex + 1, mID));
	}

	public boolean getDeleted()
	{
		return (Utils.IntToBool(mDeleted));
	}

	public String getInvalidError()
	{
		return (mInvalidError);
	}

	public void setInvalidError(String value)
	{
		mInvalidError = value;
	}

	@Override
	public String toString()
	{
		return (mText);
	}

	//
	// Texts
	//

	public String getText()
	{
		return (mText);
	}

	public void setText(String value)
	{
		mText = value;
	}

	public String getTextHTML()
	{
		return (mTextHTML);
	}

	public void setTextHTML(String value)
	{
		mTextHTML = value;
	}

	public String getInstructions()
	{
		return (mDescription);
	}

	public void setInstructions(String value)
	{
		mDescription = value;
	}

	/**
	 * An empty review text falls back to the plain text.
	 */
	public String getReviewText()
	{
		return (DotNetToJavaStringHelper.isNullOrEmpty(mReviewText) ? mText : mReviewText);
	}

	/**
	 * An empty report text falls back to the plain text.
	 */
	public String getReportText()
	{
		return (DotNetToJavaStringHelper.isNullOrEmpty(mReportText) ? mText : mReportText);
	}

	public String getLowerText()
	{
		return (mLowerText);
	}

	public String getMiddleText()
	{
		return (mMiddleText);
	}

	public String getUpperText()
	{
		return (mUpperText);
	}

	public String getIrrelevantColumnText()
	{
		return (mIrrelevantColumnText);
	}

	/**
	 * Without a survey the text is returned untranslated.
	 */
	private String Translate(String inText, eSurveyTextSubType inSubType)
	{
		return (mSurvey != null ? mSurvey.GetTranslatedText(this, inText, inSubType) : inText);
	}

	public String getTranslatedText()
	{
		return (Translate(mText, eSurveyTextSubType.PlainText));
	}

	public String getTranslatedHtmlText()
	{
		return (Translate(mTextHTML, eSurveyTextSubType.HTML));
	}

	public String getTranslatedInstructionText()
	{
		return (Translate(mDescription, eSurveyTextSubType.Description));
	}

	public String getTranslatedReviewText()
	{
		return (Translate(this.getReviewText(), eSurveyTextSubType.Review));
	}

	public String getTranslatedReportText()
	{
		return (Translate(this.getReportText(), eSurveyTextSubType.Report));
	}

	/**
	 * Before and after texts have no column: they are stored only as survey texts, also for the
	 * survey's own language.
	 */
	public String getTranslatedBeforeText()
	{
		return (Translate("", eSurveyTextSubType.BeforeText));
	}

	public String getTranslatedAfterText()
	{
		return (Translate("", eSurveyTextSubType.AfterText));
	}

	public String getTranslatedLowerText()
	{
		return (Translate(mLowerText, eSurveyTextSubType.LowerText));
	}

	public String getTranslatedMiddleText()
	{
		return (Translate(mMiddleText, eSurveyTextSubType.MiddleText));
	}

	public String getTranslatedUpperText()
	{
		return (Translate(mUpperText, eSurveyTextSubType.UpperText));
	}

	public String getTranslatedIrrelevantColumnText()
	{
		return (Translate(mIrrelevantColumnText, eSurveyTextSubType.IrrelevantColumn));
	}

	/**
	 * The question's text for output: translated text for Default and Text, otherwise the review
	 * or report text. Inside an iteration the iteration's name is appended in brackets, or its
	 * 1-based number when it has no name, e.g. "Rate the shop [Paris]".
	 */
	public static String GetQuestionText(eTextType inTextType, Question inQuestion, String inIterationName, int inIterationUserIdx, int inIterationID)
	{
		String retVal;
		switch (inTextType)
		{
			case ReviewText:
				retVal = inQuestion.getTranslatedReviewText();
				break;
			case ReportText:
				retVal = inQuestion.getTranslatedReportText();
				break;
			default:
				retVal = inQuestion.getTranslatedText();
				break;
		}
		if (inIterationID != -1)
		{
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inIterationName))
			{
				retVal = String.format("%1$s [%2$s]", retVal, inIterationName);
			}
			else if (inIterationUserIdx != -1)
			{
				retVal = String.format("%1$s [%2$s]", retVal, inIterationUserIdx);
			}
		}
		return (retVal);
	}

	/**
	 * The answer's text for output, chosen by inTextType as for questions. With inAddOtherSpec a
	 * non-empty other-specify text is appended in brackets, e.g. "Other (a bike)". inIterationID
	 * does not change the result.
	 */
	public static String GetAnswerText(eTextType inTextType, Question inQuestion, Answer inAnswer, String inOtherSpec, boolean inAddOtherSpec, int inIterationID)
	{
		String retVal;
		switch (inTextType)
		{
			case ReviewText:
				retVal = inAnswer.getReviewText();
				break;
			case ReportText:
				retVal = inAnswer.getReportText();
				break;
			default:
				retVal = inAnswer.getTranslatedText();
				break;
		}
		if (inAddOtherSpec && !DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpec))
		{
			retVal = String.format("%1$s (%2$s)", retVal, inOtherSpec);
		}
		return (retVal);
	}

	/**
	 * The topic's text for output, as GetAnswerText does for answers.
	 */
	public static String GetTopicText(eTextType inTextType, Question inQuestion, Topic inTopic, int inIterationID, boolean inAddOtherSpec, String inOtherSpec)
	{
		String retVal;
		switch (inTextType)
		{
			case ReviewText:
				retVal = inTopic.getReviewText();
				break;
			case ReportText:
				retVal = inTopic.getReportText();
				break;
			default:
				retVal = inTopic.getTranslatedText();
				break;
		}
		if (inAddOtherSpec && !DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpec))
		{
			retVal = String.format("%1$s (%2$s)", retVal, inOtherSpec);
		}
		return (retVal);
	}

	//
	// Answers, topics and attachments
	//

	public void InitAnswers()
	{
		mAnswers = new Answers(this);
	}

	public void InitTopics()
	{
		mTopics = new Topics(this);
	}

	public void InitQuestionAttachments()
	{
		mQuestionAttachments = new QuestionAttachments(this);
	}

	/**
	 * The question's own answers, or the clone of its scale's answers the loader put in their
	 * place.
	 */
	public Answers getAnswers()
	{
		if (mAnswers == null)
		{
			InitAnswers();
		}
		return (mAnswers);
	}

	public Answers GetRealAnswers()
	{
		return (getAnswers());
	}

	public void setAnswers(Answers value)
	{
		mAnswers = value;
	}

	public Topics getTopics()
	{
		if (mTopics == null)
		{
			InitTopics();
		}
		return (mTopics);
	}

	public Topics GetRealTopics()
	{
		return (getTopics());
	}

	public void setTopics(Topics value)
	{
		mTopics = value;
	}

	public QuestionAttachments getQuestionAttachments()
	{
		if (mQuestionAttachments == null)
		{
			InitQuestionAttachments();
		}
		return (mQuestionAttachments);
	}

	public QuestionAttachments getAttachments()
	{
		return (getQuestionAttachments());
	}

	/**
	 * Points the question attachment named after inImage at inAttachmentID, adding it when
	 * missing. PositionTopicsOnImageConfig reads these attachments back by name.
	 */
	public void SetAttachmentID(eQuestionCustomImages inImage, Guid inAttachmentID)
	{
		QuestionAttachments attachments = this.getQuestionAttachments();
		int idx = attachments.FindByName(inImage.toString());
		QuestionAttachment attachment;
		if (idx >= 0)
		{
			attachment = attachments.get(idx);
		}
		else
		{
			attachment = attachments.AddNew();
			attachment.setName(inImage.toString());
		}
		attachment.setAttachmentID(inAttachmentID);
	}

	/**
	 * Answers and topics drop the execution providers an interview gave them.
	 */
	public void ClearExecutionProviders()
	{
		if (mAnswers != null)
		{
			for (Answer answer : mAnswers)
			{
				answer.setExecutionProviderWritable(null);
			}
		}
		if (mTopics != null)
		{
			for (Topic topic : mTopics)
			{
				topic.setExecutionProviderWritable(null);
			}
		}
	}

	/**
	 * Topic IDs in the topics' current order, comma separated, e.g. "5,3,9"; this is the form
	 * SubjectAnswer.setTopicsOrder keeps.
	 */
	public String GetTopicsOrderString()
	{
		StringBuilder sb = new StringBuilder();
		for (Topic topic : this.getTopics())
		{
			if (sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(topic.getID());
		}
		return (sb.toString());
	}

	public int TranslateAnswerIndexToAnswerID(int inIndex)
	{
		return (this.getAnswers().TranslateAnswerIndicesToAnswerIDs(mScaleID, inIndex)[0]);
	}

	public int TranslateAnswerIDToAnswerIndex(int inID)
	{
		return (this.getAnswers().TranslateAnswerIDsToAnswerIndices(mScaleID, inID)[0]);
	}

	/**
	 * Each index becomes the ID of the answer with that index, -1 when there is none. A null
	 * array gives null; the two-level forms translate each row.
	 */
	public int[] TranslateAnswerIndicesToAnswerIDs(int[] inIndices)
	{
		return (this.getAnswers().TranslateAnswerIndicesToAnswerIDs(mScaleID, inIndices));
	}

	public int[][] TranslateAnswerIndicesToAnswerIDs(int[][] inIndices)
	{
		int[][] retVal = null;
		if (inIndices != null)
		{
			retVal = new int[inIndices.length][];
			for (int i = 0; i < inIndices.length; i++)
			{
				retVal[i] = TranslateAnswerIndicesToAnswerIDs(inIndices[i]);
			}
		}
		return (retVal);
	}

	/**
	 * A null element gives -1.
	 */
	public Integer[] TranslateAnswerIndicesToAnswerIDsInteger(Integer[] inIndices)
	{
		Integer[] retVal = null;
		if (inIndices != null)
		{
			retVal = new Integer[inIndices.length];
			for (int i = 0; i < inIndices.length; i++)
			{
				retVal[i] = (inIndices[i] != null ? TranslateAnswerIndexToAnswerID(inIndices[i]) : -1);
			}
		}
		return (retVal);
	}

	public Integer[][] TranslateAnswerIndicesToAnswerIDsInteger(Integer[][] inIndices)
	{
		Integer[][] retVal = null;
		if (inIndices != null)
		{
			retVal = new Integer[inIndices.length][];
			for (int i = 0; i < inIndices.length; i++)
			{
				retVal[i] = TranslateAnswerIndicesToAnswerIDsInteger(inIndices[i]);
			}
		}
		return (retVal);
	}

	/**
	 * Each ID becomes the index of the answer with that ID, -1 when there is none or the element
	 * is null. A null array gives null.
	 */
	public int[] TranslateAnswerIDsToAnswerIndices(Integer[] inIDs)
	{
		int[] retVal = null;
		if (inIDs != null)
		{
			retVal = new int[inIDs.length];
			for (int i = 0; i < inIDs.length; i++)
			{
				retVal[i] = (inIDs[i] != null ? TranslateAnswerIDToAnswerIndex(inIDs[i]) : -1);
			}
		}
		return (retVal);
	}

	public int[][] TranslateAnswerIDsToAnswerIndices(Integer[][] inIDs)
	{
		int[][] retVal = null;
		if (inIDs != null)
		{
			retVal = new int[inIDs.length][];
			for (int i = 0; i < inIDs.length; i++)
			{
				retVal[i] = TranslateAnswerIDsToAnswerIndices(inIDs[i]);
			}
		}
		return (retVal);
	}

	/**
	 * Same ID, type and answer and topic structure.
	 */
	public boolean IsSameStructure(Question inQuestion)
	{
		return (mID == inQuestion.mID && mQuestionType == inQuestion.mQuestionType
				&& this.getAnswers().IsSameStructure(inQuestion.getAnswers())
				&& this.getTopics().IsSameStructure(inQuestion.getTopics()));
	}

	/**
	 * False when inVarName (ignoring case) is already the variable name of this question or of one
	 * of its answers or topics.
	 */
	public boolean IsUniqueVarName(String inVarName)
	{
		if (DotNetToJavaStringHelper.isNullOrEmpty(inVarName))
		{
			return (true);
		}
		if (inVarName.equalsIgnoreCase(this.getVariableName()))
		{
			return (false);
		}
		for (Answer answer : this.getAnswers())
		{
			if (inVarName.equalsIgnoreCase(answer.getVariableName()))
			{
				return (false);
			}
		}
		for (Topic topic : this.getTopics())
		{
			if (inVarName.equalsIgnoreCase(topic.getVariableName()))
			{
				return (false);
			}
		}
		return (true);
	}

	/**
	 * Checks the numeric range; a failure is added to the invalid error text.
	 */
	public boolean ValidateFields()
	{
		boolean retVal = true;
		if (mRangeMin > mRangeMax)
		{
			retVal = false;
			mInvalidError = mInvalidError + String.format("- Question %1$s: The minimum [%2$s] is larger than the maximum [%3$s].\n", mIndex + 1, mRangeMin, mRangeMax);
		}
		return (retVal);
	}

	/**
	 * The nearest chapter, starting with the question's own, that is a scoring category; null
	 * when none is.
	 */
	public Chapter getScoringChapter()
	{
		Chapter curr = this.getChapter();
		while (curr != null && !curr.getIsScoringCatagory())
		{
			curr = curr.getParent();
		}
		return (curr);
	}

	//
	// Type groups
	//

	/**
	 * Question types whose value is chosen from answers.
	 */
	public boolean getIsAnswersQuestion()
	{
		switch (mQuestionType)
		{
			case eqtYesNo:
			case eqtAmerican:
			case eqtMultiSelect:
			case eqtMassiveMultiSelect:
			case eqtRating:
			case eqtScale:
			case eqtMatrix:
			case eqtMultiTopics:
			case eqtMultiTopicsSelect:
				return (true);
			default:
				return (false);
		}
	}

	/**
	 * Question types that hold one value per topic.
	 */
	public boolean getIsTopicsQuestion()
	{
		switch (mQuestionType)
		{
			case eqtMatrix:
			case eqtMultiTopics:
			case eqtMultiTopicsSelect:
			case eqtMultiText:
			case eqtMultiNumeric:
			case eqtCounters:
			case eqtStopper:
			case eqtPositionTopicsOnImage:
				return (true);
			default:
				return (false);
		}
	}

	public boolean getIsCategorical()
	{
		return (this.getIsAnswersQuestion());
	}

	public boolean getIsMultiAnswers()
	{
		return (mQuestionType == eQuestionType.eqtMultiSelect || mQuestionType == eQuestionType.eqtMassiveMultiSelect
				|| mQuestionType == eQuestionType.eqtMultiTopicsSelect);
	}

	public boolean getIsNumericValue()
	{
		return (mQuestionType == eQuestionType.eqtNumeric || mQuestionType == eQuestionType.eqtMultiNumeric
				|| mQuestionType == eQuestionType.eqtCounters);
	}

	public boolean getIsTextQuestion()
	{
		return (mQuestionType == eQuestionType.eqtFreeText || mQuestionType == eQuestionType.eqtMultiText);
	}

	public boolean getSupportsMetaBuckets()
	{
		return (this.getIsAnswersQuestion() || mQuestionType == eQuestionType.eqtNumeric);
	}

	public boolean getSupportsOtherSpec()
	{
		return (this.getIsAnswersQuestion() || mQuestionType == eQuestionType.eqtListSource);
	}

	/**
	 * A matrix shows an irrelevant ("does not apply") column when it has a text for it.
	 */
	public boolean getIsIrrelevantCol()
	{
		return (!DotNetToJavaStringHelper.isNullOrEmpty(mIrrelevantColumnText));
	}

	//
	// Other specify
	//

	public eOtherSpecifyType getOtherSpecifyType()
	{
		return (mOtherSpecifyType);
	}

	public boolean getHasOtherSpecify()
	{
		for (Answer answer : this.getAnswers())
		{
			if (answer.getIsOtherSpecify())
			{
				return (true);
			}
		}
		return (false);
	}

	public boolean getHasTopicOtherSpecify()
	{
		for (Topic topic : this.getTopics())
		{
			if (topic.getIsOtherSpecify())
			{
				return (true);
			}
		}
		return (false);
	}

	public boolean getHasMultipleOtherSpec()
	{
		int count = 0;
		for (Answer answer : this.getAnswers())
		{
			if (answer.getIsOtherSpecify())
			{
				count++;
			}
		}
		return (count > 1);
	}

	/**
	 * An answer or topic that overrides the type gives its own (integer before numeric before big
	 * text box); otherwise the question's OtherSpecifyType applies. inAnswer may be null.
	 */
	public eOtherSpecifyType EffectiveOtherSpecifyType(IAnswer inAnswer)
	{
		eOtherSpecifyType retVal = mOtherSpecifyType;
		if (inAnswer != null && inAnswer.getOtherSpecTypeOverride())
		{
			if (inAnswer.getOtherSpecTypeInteger())
			{
				retVal = eOtherSpecifyType.Integer;
			}
			else if (inAnswer.getOtherSpecTypeNumeric())
			{
				retVal = eOtherSpecifyType.Numeric;
			}
			else if (inAnswer.getOtherSpecTypeMediumSizeTextBox())
			{
				retVal = eOtherSpecifyType.BigTextBox;
			}
			else
			{
				retVal = eOtherSpecifyType.NormalTextBox;
			}
		}
		return (retVal);
	}

	public boolean getIsOtherSpecifyNumeric()
	{
		return (getIsOtherSpecifyNumeric((IAnswer) null));
	}

	public boolean getIsOtherSpecifyNumeric(Answer inAnswer)
	{
		return (getIsOtherSpecifyNumeric((IAnswer) inAnswer));
	}

	public boolean getIsOtherSpecifyNumeric(IAnswer inAnswer)
	{
		eOtherSpecifyType type = EffectiveOtherSpecifyType(inAnswer);
		return (type == eOtherSpecifyType.Numeric || type == eOtherSpecifyType.Integer);
	}

	//
	// Plain values
	//

	public int getScaleID()
	{
		return (mScaleID);
	}

	public int getTopicScaleID()
	{
		return (mTopicScaleID);
	}

	public boolean getAllowNull()
	{
		return (mAllowNull);
	}

	public void setAllowNull(boolean value)
	{
		mAllowNull = value;
	}

	public double getRangeMin()
	{
		return (mRangeMin);
	}

	public double getRangeMax()
	{
		return (mRangeMax);
	}

	public int getNumericPrecision()
	{
		return (mNumericPrecision);
	}

	public int getNumericScale()
	{
		return (mNumericScale);
	}

	public int getGlobalMax()
	{
		return (mGlobalMax);
	}

	public int getInitialCounterValue()
	{
		return (mInitialCounterValue);
	}

	public int getFreeTextLimit()
	{
		return (mFreeTextLimit);
	}

	public int getFreeTextLimitMin()
	{
		return (mFreeTextLimitMin);
	}

	public boolean getLimitFreeText()
	{
		return (mFreeTextLimit > 0);
	}

	public boolean getLimitFreeTextMin()
	{
		return (mFreeTextLimitMin > 0);
	}

	public int getNumOfColumns()
	{
		return (mNumOfColumns);
	}

	public int getAnswerSpace()
	{
		return (mAnswerSpace);
	}

	public int getAnswerRowSpace()
	{
		return (mAnswerRowSpace);
	}

	public int getNumTopicsInPage()
	{
		return (mNumTopicsInPage);
	}

	public int getTopicHeaderRepeat()
	{
		return (mTopicHeaderRepeat);
	}

	public float getTopicPercentage()
	{
		return ((float) mTopicPercentage);
	}

	public boolean getRandomed()
	{
		return (mRandomed);
	}

	public boolean getRandomAnswers()
	{
		return (mRandomAnswers);
	}

	public int getRandomGroup()
	{
		return (mRandomGroup);
	}

	public int getDisplayColor()
	{
		return (mDisplayColor);
	}

	public int getInstructionsColor()
	{
		return (mInstructionsColor);
	}

	public eQuestionFontStyle getQuestionInstructionFontStyle()
	{
		return (mInstructionFontStyle);
	}

	public int getImageTextProps()
	{
		return (mImageTextProps);
	}

	public int getImageAlign()
	{
		return (Utils.GetImageAlign(mImageTextProps));
	}

	public int getTextAlign()
	{
		return (Utils.GetTextAlign(mImageTextProps));
	}

	public int getTextImageRelation()
	{
		return (Utils.GetTextImageRelation(mImageTextProps));
	}

	public boolean getAltRowColors()
	{
		return (mAltRowColors);
	}

	public boolean getShowScaleNums()
	{
		return (mShowScaleNums);
	}

	public eDateTimeFormat getDateTimeFormat()
	{
		return (mDateTimeFormat);
	}

	public eCalendarType getCalendarType()
	{
		return (mCalendarType);
	}

	/**
	 * The calendar dates are entered in.
	 */
	public Chronology GetChronology()
	{
		Chronology retVal;
		switch (mCalendarType)
		{
			case Buddhist:
				retVal = BuddhistChronology.getInstance();
				break;
			case Ethiopian:
				retVal = EthiopicChronology.getInstance();
				break;
			case Islamic:
				retVal = IslamicChronology.getInstance();
				break;
			default:
				retVal = ISOChronology.getInstance();
				break;
		}
		return (retVal);
	}

	public eMapEditorType getMapEditorType()
	{
		return (mMapEditorType);
	}

	public int getListSourceID()
	{
		return (mListSourceID);
	}

	public String getListSource()
	{
		return (mListSource);
	}

	public String getListDisplay()
	{
		return (mListDisplay);
	}

	public String getListValue()
	{
		return (mListValue);
	}

	/**
	 * List items whose value is one of these comma separated keys are other-specify items.
	 */
	public boolean getListSourceOtherSpecifyUseKeys()
	{
		return (!DotNetToJavaStringHelper.isNullOrEmpty(mListSourceOtherSpecifyKeys));
	}

	/**
	 * The keys of ListSourceOtherSpecifyKeys, each mapped to true; blank keys are skipped.
	 */
	public Hashtable<String, Boolean> getListSourceOtherSpecifyKeysDictionary()
	{
		Hashtable<String, Boolean> retVal = new Hashtable<String, Boolean>();
		if (!DotNetToJavaStringHelper.isNullOrEmpty(mListSourceOtherSpecifyKeys))
		{
			for (String key : mListSourceOtherSpecifyKeys.split(","))
			{
				if (key.trim().length() > 0)
				{
					retVal.put(key.trim(), true);
				}
			}
		}
		return (retVal);
	}

	public String getYesCoding()
	{
		return (mYesCoding);
	}

	public String getNoCoding()
	{
		return (mNoCoding);
	}

	public String getCustomQuestionClassName()
	{
		return (mCustomQuestionClassName);
	}

	public String getCustomQuestionDllName()
	{
		return (mCustomQuestionDllName);
	}

	public String getCustomQuestionAttachID()
	{
		return (mCustomQuestionAttachID);
	}

	public boolean getShouldLoadAsync()
	{
		return (mShouldLoadAsync);
	}

	public String getULValue()
	{
		return (mULValue);
	}

	public int getULValueInt()
	{
		return (mULValueInt);
	}

	public double getULValueDec()
	{
		return (mULValueDec);
	}

	public int getAutoAdvanceTimeOnQuestion()
	{
		return (mAutoAdvanceTimeOnQuestion);
	}

	public int getFilterAnswersAfter()
	{
		return (mFilterAnswersAfter);
	}

	public int getMultimediaCameraIndex()
	{
		return (mMultimediaCameraIndex);
	}

	public int getRankScaleStartColor()
	{
		return (mRankScaleStartColor);
	}

	public int getRankScaleEndColor()
	{
		return (mRankScaleEndColor);
	}

	public int getRatingStarsColor()
	{
		return (mRatingStarsColor);
	}

	public int getNormalizedImageWidth()
	{
		return (mNormalizedImageWidth);
	}

	public int getNormalizedImageHeight()
	{
		return (mNormalizedImageHeight);
	}

	public int getTargetImageOrigin()
	{
		return (mTargetImageOrigin);
	}

	public String getDimensionsInnerQuestionVarName()
	{
		return (mDimensionsInnerQuestionVarName);
	}

	public Properties getProperties()
	{
		return (mProperties);
	}

	/**
	 * AttachmentSourceIDs lists one user-logic attachment source per eQuestionAttachmentSourceType
	 * value, comma separated in the enum's order (Question, Topics, Answers, Maps, HtmlTopics,
	 * HtmlAnswers, MapsCities). A missing, empty or unreadable entry is -1, meaning no source.
	 */
	public int GetAttachmentSourceInfo(eQuestionAttachmentSourceType inType)
	{
		int retVal = -1;
		if (!DotNetToJavaStringHelper.isNullOrEmpty(mAttachmentSourceIDs))
		{
			String[] parts = mAttachmentSourceIDs.split(",");
			int idx = inType.ordinal();
			if (idx < parts.length)
			{
				try
				{
					retVal = Integer.parseInt(parts[idx].trim());
				}
				catch (NumberFormatException ex)
				{
					retVal = -1;
				}
			}
		}
		return (retVal);
	}

	public int getAnswersAttachmentSourceID()
	{
		return (GetAttachmentSourceInfo(eQuestionAttachmentSourceType.Answers));
	}

	public int getTopicsAttachmentSourceID()
	{
		return (GetAttachmentSourceInfo(eQuestionAttachmentSourceType.Topics));
	}

	public int getHtmlAnswersAttachmentSourceID()
	{
		return (GetAttachmentSourceInfo(eQuestionAttachmentSourceType.HtmlAnswers));
	}

	public int getHtmlTopicsAttachmentSourceID()
	{
		return (GetAttachmentSourceInfo(eQuestionAttachmentSourceType.HtmlTopics));
	}

	//
	// Internal properties (InternalProps column)
	//

	public String getPositionTopicsOnImageAreas()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.PoistionTopicsOnImageAreas, ""));
	}

	public void setPositionTopicsOnImageAreas(String value)
	{
		mInternalProps.SetStringOrClear(QuestionInternalProps.eColumns.PoistionTopicsOnImageAreas, value);
	}

	/**
	 * Null when no fill colour is set.
	 */
	public Integer getPositionTopicsOnImageRegionFillColor()
	{
		return (mInternalProps.GetInt(QuestionInternalProps.eColumns.PositionTopicsOnImageRegionFillColor));
	}

	public boolean getMultimediaQuestionLimitAttachments()
	{
		return (mInternalProps.GetBoolean(QuestionInternalProps.eColumns.MultimediaQuestionLimitAttachments, false));
	}

	public boolean getIsRelevantForFlagByAnswerCode()
	{
		return (mInternalProps.GetBoolean(QuestionInternalProps.eColumns.IsRelevantForFlagByAnswerCode, false));
	}

	public int getFlagByAnswerCodeReleveantAnswerID()
	{
		return (mInternalProps.GetInt(QuestionInternalProps.eColumns.FlagByAnswerCodeReleveantAnswerID, -1));
	}

	public boolean getShowSkipVideoButton()
	{
		return (mInternalProps.GetBoolean(QuestionInternalProps.eColumns.ShowSkipVideoButton, false));
	}

	public int getAnswerPanelWidthPercent()
	{
		return (mInternalProps.GetInt(QuestionInternalProps.eColumns.AnswerPanelWidth, 0));
	}

	public Guid getHeaderAttachment()
	{
		return (mInternalProps.GetGuid(QuestionInternalProps.eColumns.HeaderAttachment, Guid.Empty));
	}

	public String getComboBackColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.ComboBackColor));
	}

	public String getHighlightBorderColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.HighlightBorderColor));
	}

	public int getHighlightBorderWidth()
	{
		return (mInternalProps.GetInt(QuestionInternalProps.eColumns.HighlightBorderWidth, 2));
	}

	public String getGridBorderColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridBorderColor));
	}

	/**
	 * The stored width is in dp (1 when unset); the result is in pixels for inContext's screen.
	 */
	public int getGridBorderWidth(Context inContext)
	{
		int dp = mInternalProps.GetInt(QuestionInternalProps.eColumns.GridBorderWidth, 1);
		return (Math.round(dp * inContext.getResources().getDisplayMetrics().density));
	}

	public String getGridCellAltBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridCellAltBGColor));
	}

	public String getGridCellBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridCellBGColor));
	}

	public String getGridCellOSBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridCellOSBGColor));
	}

	public String getGridCellOSErrorBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridCellOSErrorBGColor));
	}

	public String getGridCellSelectedBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridCellSelectedBGColor));
	}

	public String getGridHeaderColumnBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridHeaderColumnBGColor));
	}

	public String getGridHeaderCornerBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridHeaderCornerBGColor));
	}

	public String getGridHeaderRowBGColor()
	{
		return (mInternalProps.GetString(QuestionInternalProps.eColumns.GridHeaderRowBGColor));
	}

	//
	// Values derived from flags
	//

	/**
	 * How a choice or grid question is drawn, from the rendering flags; the first set flag in this
	 * order wins: MaxDiff, HighlightBorder, TextHighlighting, Slider, TwoStatementsTable,
	 * RankScale, Table (FlippedTable with FlipTable), Buttons, AutoComplete (AutoCompletePartial
	 * with AutoCompleteNotFullList), Cloud, Links, List, Combo; else RadioButtons.
	 */
	public eAmericanRenderMode getAmericanRenderMode()
	{
		eAmericanRenderMode retVal;
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.RenderAsMaxDiff.getValue()))
			retVal = eAmericanRenderMode.MaxDiff;
		else if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.RenderAsHighlightBorder.getValue()))
			retVal = eAmericanRenderMode.HighlightBorder;
		else if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.RenderAsTextHighlighting.getValue()))
			retVal = eAmericanRenderMode.TextHighlighting;
		else if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.RenderAsSlider.getValue()))
			retVal = eAmericanRenderMode.Slider;
		else if (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.RenderAsTwoStatementsTable.getValue()))
			retVal = eAmericanRenderMode.TwoStatementsTable;
		else if (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.RenderAsRankScale.getValue()))
			retVal = eAmericanRenderMode.RankScale;
		else if (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.RenderAsTable.getValue()))
			retVal = (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.FlipTable.getValue()) ? eAmericanRenderMode.FlippedTable : eAmericanRenderMode.Table);
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderAsButtons.getValue()))
			retVal = eAmericanRenderMode.Buttons;
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.AutoComplete.getValue()))
			retVal = (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.AutoCompleteNotFullList.getValue()) ? eAmericanRenderMode.AutoCompletePartial : eAmericanRenderMode.AutoComplete);
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderAsLinkCloud.getValue()))
			retVal = eAmericanRenderMode.Cloud;
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderAsLinks.getValue()))
			retVal = eAmericanRenderMode.Links;
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderList.getValue()))
			retVal = eAmericanRenderMode.List;
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderAsCombo.getValue()))
			retVal = eAmericanRenderMode.Combo;
		else
			retVal = eAmericanRenderMode.RadioButtons;
		return (retVal);
	}

	public boolean getRenderCombo()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderAsCombo.getValue()));
	}

	/**
	 * What a multimedia question collects: the first of CollectPictures, CollectSounds,
	 * CollectVideos, CollectDocument, CollectCustom that is set; Unknown when none is.
	 */
	public eCollectType getCollectType()
	{
		eCollectType retVal = eCollectType.Unknown;
		if (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.CollectPictures.getValue()))
			retVal = eCollectType.Picture;
		else if (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.CollectSounds.getValue()))
			retVal = eCollectType.Sound;
		else if (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.CollectVideos.getValue()))
			retVal = eCollectType.Video;
		else if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.CollectDocument.getValue()))
			retVal = eCollectType.Document;
		else if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.CollectCustom.getValue()))
			retVal = eCollectType.Custom;
		return (retVal);
	}

	/**
	 * The numeric editor: RatingBar (ShowAsRatingBar), Calculator (ShowAsCalc),
	 * TextBoxWithNumericPanel (ShowNumericPanel), Slider (RenderAsSlider), else TextBox.
	 */
	public eNumericEditorType getNumericEditorType()
	{
		eNumericEditorType retVal = eNumericEditorType.TextBox;
		if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.ShowAsRatingBar.getValue()))
			retVal = eNumericEditorType.RatingBar;
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.ShowAsCalc.getValue()))
			retVal = eNumericEditorType.Calculator;
		else if (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.ShowNumericPanel.getValue()))
			retVal = eNumericEditorType.TextBoxWithNumericPanel;
		else if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.RenderAsSlider.getValue()))
			retVal = eNumericEditorType.Slider;
		return (retVal);
	}

	public eTimeFormat getTimeFormat()
	{
		eTimeFormat retVal = eTimeFormat.LocaleDependent;
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.Force24HoursFormat.getValue()))
			retVal = eTimeFormat.Force24Hours;
		else if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.Force12HoursFormat.getValue()))
			retVal = eTimeFormat.Force12Hours;
		return (retVal);
	}

	//
	// Effective values: the question's own setting when it overrides the survey, else the
	// survey's (false or the default when the question has no survey)
	//

	public boolean getEffectiveClearInvisible()
	{
		if (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.OverrideSurveyClearInvisible.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.ClearInvisible.getValue()));
		return (!mSurvey.getDoNotClearInvisible());
	}

	public boolean getEffectiveRTL()
	{
		return (!Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.DoNotUseSurveyRTL.getValue()) && mSurvey != null && mSurvey.getIsRTL());
	}

	public boolean getEffectiveShowInstructions()
	{
		if (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.DoNotUseSurveyShowInstruction.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.ShowInstruction.getValue()));
		return (!mSurvey.getHideQuestionInstructions());
	}

	public boolean getEffectiveShowInstructionsAboveQuestion()
	{
		if (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.DoNotUseSurveyShowInstructionAboveQuestion.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.ShowInstructionAboveQuestion.getValue()));
		return (mSurvey.getShowSurveyorInstructionsAboveQuestion());
	}

	/**
	 * Note the reversed pair: the question's flag applies unless
	 * DoNotOverrideSurveyUseAdvancedAnswerTopicAlignment is set.
	 */
	public boolean getEffectiveUseAdvancedAnswerTopicAlignment()
	{
		if (!Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.DoNotOverrideSurveyUseAdvancedAnswerTopicAlignment.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.UseAdvancedAnswerTopicAlignment.getValue()));
		return (mSurvey.getUseAdvancedAnswerTopicAlignment());
	}

	public boolean getEffectiveUseAdvancedRenderingMode()
	{
		if (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.OverrideSurveyUseAdvancedRenderingMode.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.UseAdvancedRenderingMode.getValue()));
		return (mSurvey.getUseAdvancedRenderingMode());
	}

	public boolean getEffectiveMultimediaQuestionHideAddFromGallery()
	{
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.OverrideSurveyMultimediaQuestionHideAddFromGallery.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.MultimediaQuestionHideAddFromGallery.getValue()));
		return (mSurvey.getMultimediaQuestionHideAddFromGallery());
	}

	public boolean getEffectiveShowNumericSeparators()
	{
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.OverrideSurveyShowNumericSeparators.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ShowNumericSeparators.getValue()));
		return (mSurvey.getShowNumericSeparators());
	}

	/**
	 * Highlight borders apply to single and multiple choice questions only.
	 */
	public boolean getEffectiveRenderAsHighlightBorder()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.RenderAsHighlightBorder.getValue())
				&& (mQuestionType == eQuestionType.eqtAmerican || mQuestionType == eQuestionType.eqtMultiSelect));
	}

	/**
	 * MaxDiff applies to one-answer-per-topic grids only.
	 */
	public boolean getEffectiveRenderAsMaxDiff()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.RenderAsMaxDiff.getValue()) && mQuestionType == eQuestionType.eqtMultiTopics);
	}

	public boolean getEffectiveExtendScreenShowQuestionText()
	{
		if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.OverrideSurveyExtendScreenShowQuestionText.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.ExtendScreenShowQuestionText.getValue()));
		return (mSurvey.getExtendScreenShowQuestionText());
	}

	public boolean getEffectiveExtendScreenShowAnswerImages()
	{
		if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.OverrideSurveyExtendScreenShowAnswerImages.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.ExtendScreenShowAnswerImages.getValue()));
		return (mSurvey.getExtendScreenShowAnswerImages());
	}

	public boolean getEffectiveExtendScreenShowTopics()
	{
		if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.OverrideSurveyExtendScreenShowTopics.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.ExtendScreenShowTopics.getValue()));
		return (mSurvey.getExtendScreenShowTopics());
	}

	public boolean getEffectiveExtendScreenShowAnswers()
	{
		if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.OverrideSurveyExtendScreenShowAnswers.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.ExtendScreenShowAnswers.getValue()));
		return (mSurvey.getExtendScreenShowAnswers());
	}

	public boolean getEffectiveExtendScreenShowAnswersSummary()
	{
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.OverrideSurveyExtendScreenShowAnswersSummary.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.ExtendScreenShowAnswersSummary.getValue()));
		return (mSurvey.getExtendScreenShowAnswersSummary());
	}

	public boolean getEffectiveExtendScreenShowTopicImages()
	{
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.OverrideSurveyExtendScreenShowTopicImages.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ExtendScreenShowTopicImages.getValue()));
		return (mSurvey.getExtendScreenShowTopicImages());
	}

	public boolean getEffectiveExtendScreenAnswersAboveTopics()
	{
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.OverrideSurveyExtendScreenAnswersAboveTopics.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ExtendScreenAnswersAboveTopics.getValue()));
		return (mSurvey.getExtendScreenAnswersAboveTopics());
	}

	public boolean getEffectiveExtendScreenShowInstructions()
	{
		if (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.OverrideSurveyExtendScreenShowInstructions.getValue()) || mSurvey == null)
			return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ExtendScreenShowInstructions.getValue()));
		return (mSurvey.getExtendScreenShowInstructions());
	}

	public int getEffectiveExtendScreenAnswerColumnCount()
	{
		if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.OverrideSurveyExtendScreenAnswerColumnCount.getValue()) || mSurvey == null)
			return (mExtendScreenAnswerColumnCount);
		return (mSurvey.getExtendScreenAnswerColumnCount());
	}

	public int getEffectiveExtendScreenTopicColumnCount()
	{
		if (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.OverrideSurveyExtendScreenTopicColumnCount.getValue()) || mSurvey == null)
			return (mExtendScreenTopicColumnCount);
		return (mSurvey.getExtendScreenTopicColumnCount());
	}

	//
	// Flag setters callers use
	//

	public void setDoNotShowToSurveyor(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mLogicFlags);
		Utils.UpdateFlags(flags, eLogicFlags.DoNotShowToSurveyor.getValue(), value);
		mLogicFlags = flags.argvalue;
	}

	public boolean getIsChapterHeader()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.IsChapterHeader.getValue()));
	}

	public boolean getDontRenderQuestion()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.DontRender.getValue()));
	}

	public void setDontRenderQuestion(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mRenderingFlags);
		Utils.UpdateFlags(flags, eRenderingFlags.DontRender.getValue(), value);
		mRenderingFlags = flags.argvalue;
	}

	public void setNoUseBold(boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mRenderingFlags3);
		Utils.UpdateFlags(flags, eRenderingFlags3.NoUseBold.getValue(), value);
		mRenderingFlags3 = flags.argvalue;
	}

	public boolean getStartsANewPage()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.StartsANewPage.getValue()));
	}

	public boolean getIsReadOnly()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.IsReadOnly.getValue()));
	}

	//
	// Flag getters: each reads the bit of the flag constant with the same name
	//

	// eLogicFlags (column LogicFlags)
	public boolean getCalcOnlyOneTime()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.CalcOnlyOneTime.getValue()));
	}

	public boolean getCalculateExpression()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.CalculateExpression.getValue()));
	}

	public boolean getCountersStartAsZero()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.CountersStartAsZero.getValue()));
	}

	public boolean getDoNotReview()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.DoNotReview.getValue()));
	}

	public boolean getDoNotShowToSurveyor()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.DoNotShowToSurveyor.getValue()));
	}

	public boolean getKeepClickOrder()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.KeepClickOrder.getValue()));
	}

	public boolean getKeepCounterTimes()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.KeepCounterTimes.getValue()));
	}

	public boolean getMustReachGlobalMax()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.MustReachGlobalMax.getValue()));
	}

	public boolean getSupportGlobalMax()
	{
		return (Utils.IsFlagSet(mLogicFlags, eLogicFlags.SupportGlobalMax.getValue()));
	}

	// eLogicFlags2 (column LogicFlags2)
	public boolean getContainsPersonallyIdentifiableInformation()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.ContainsPersonallyIdentifiableInformation.getValue()));
	}

	public boolean getDimIsLogical()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.DimIsLogical.getValue()));
	}

	public boolean getDimensionGridSourceIsNumeric()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.DimensionGridSourceIsNumeric.getValue()));
	}

	public boolean getHasCodes()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.HasCodes.getValue()));
	}

	public boolean getIgnoreFlagByQuestionTakingTooLong()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.IgnoreFlagByQuestionTakingTooLong.getValue()));
	}

	public boolean getRandomAnswersAsCyclic()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.RandomAnswersAsCyclic.getValue()));
	}

	public boolean getSupportsDynamicRefresh()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eLogicFlags2.SupportsDynamicRefresh.getValue()));
	}

	// eRenderingFlags (column RenderingFlags)
	public boolean getAnswerFromList()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.AnswerFromList.getValue()));
	}

	public boolean getAutoAdvanceAfterAnswer()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.AutoAdvanceAfterAnswer.getValue()));
	}

	public boolean getAutoCompleteNotFullList()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.AutoCompleteNotFullList.getValue()));
	}

	public boolean getCustomQuestion()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.CustomQuestion.getValue()));
	}

	public boolean getDoNotRenderText()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.DoNotRenderText.getValue()));
	}

	public boolean getListSourceUL()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.ListSourceUL.getValue()));
	}

	public boolean getMediumSizeTextBox()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.MediumSizeTextBox.getValue()));
	}

	public boolean getRenderAsLinks()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderAsLinks.getValue()));
	}

	public boolean getRenderFirstItemTop()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderFirstItemTop.getValue()));
	}

	public boolean getRenderList()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.RenderList.getValue()));
	}

	public boolean getShowAsPassword()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.ShowAsPassword.getValue()));
	}

	public boolean getShowAsSignature()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.ShowAsSignature.getValue()));
	}

	public boolean getSingleLineTextBox()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.SingleLineTextBox.getValue()));
	}

	public boolean getSmallRender()
	{
		return (Utils.IsFlagSet(mRenderingFlags, eRenderingFlags.SmallRender.getValue()));
	}

	// eRenderingFlags2 (column RenderingFlags2)
	public boolean getDisplayAttachmensInBody()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.DisplayAttachmensInBody.getValue()));
	}

	public boolean getDoNotAutoFitAttachments()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.DoNotAutoFitAttachments.getValue()));
	}

	public boolean getFlipScale()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.FlipScale.getValue()));
	}

	public boolean getHideAttachmentPrevNext()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.HideAttachmentPrevNext.getValue()));
	}

	public boolean getLimitCounter()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.LimitCounter.getValue()));
	}

	public boolean getListSourceLocation()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.ListSourceLocation.getValue()));
	}

	public boolean getListSourceStore()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.ListSourceStore.getValue()));
	}

	public boolean getListSourceSubjectStore()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.ListSourceSubjectStore.getValue()));
	}

	public boolean getNoButton()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.NoButton.getValue()));
	}

	public boolean getOnlyIntegerInput()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.OnlyIntegerInput.getValue()));
	}

	public boolean getOnlyNumericInput()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.OnlyNumericInput.getValue()));
	}

	public boolean getShowAsPaintOnImage()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.ShowAsPaintOnImage.getValue()));
	}

	public boolean getStartEmpty()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.StartEmpty.getValue()));
	}

	public boolean getTopicInline()
	{
		return (Utils.IsFlagSet(mRenderingFlags2, eRenderingFlags2.TopicInline.getValue()));
	}

	// eRenderingFlags3 (column RenderingFlags3)
	public boolean getAdvanceAfterAttachments()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.AdvanceAfterAttachments.getValue()));
	}

	public boolean getAutomaticlyViewAttachments()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.AutomaticlyViewAttachments.getValue()));
	}

	public boolean getDoNotAutoStartAttachment()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.DoNotAutoStartAttachment.getValue()));
	}

	public boolean getDoNotShowShowAttachButton()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.DoNotShowShowAttachButton.getValue()));
	}

	public boolean getDoNotShowVideoControls()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.DoNotShowVideoControls.getValue()));
	}

	public boolean getFlipTable()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.FlipTable.getValue()));
	}

	public boolean getNoUseBold()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.NoUseBold.getValue()));
	}

	public boolean getRenderAsTable()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.RenderAsTable.getValue()));
	}

	public boolean getShowCaputre()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.ShowCaputre.getValue()));
	}

	public boolean getShowScan()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.ShowScan.getValue()));
	}

	public boolean getShowTotalNumeric()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.ShowTotalNumeric.getValue()));
	}

	public boolean getUseItalic()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.UseItalic.getValue()));
	}

	public boolean getUseNeutralBG()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.UseNeutralBG.getValue()));
	}

	public boolean getUseUnderline()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.UseUnderline.getValue()));
	}

	public boolean getVideosInSequence()
	{
		return (Utils.IsFlagSet(mRenderingFlags3, eRenderingFlags3.VideosInSequence.getValue()));
	}

	// eRenderingFlags4 (column RenderingFlags4)
	public boolean getAllowMultipleGpsLocations()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.AllowMultipleGpsLocations.getValue()));
	}

	public boolean getHideAnswerCheck()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.HideAnswerCheck.getValue()));
	}

	public boolean getHideCurrentRate()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.HideCurrentRate.getValue()));
	}

	public boolean getHideResetButton()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.HideResetButton.getValue()));
	}

	public boolean getLegacyAttachmentsInBody()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.LegacyAttachmentsInBody.getValue()));
	}

	public boolean getNeutralCounterColors()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.NeutralCounterColors.getValue()));
	}

	public boolean getRenderAsPath()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.RenderAsPath.getValue()));
	}

	public boolean getRenderAsPolygon()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.RenderAsPolygon.getValue()));
	}

	public boolean getRenderAsRankScale()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.RenderAsRankScale.getValue()));
	}

	public boolean getRenderAsRankScaleGrid()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.RenderAsRankScaleGrid.getValue()));
	}

	public boolean getRenderAsTwoStatementsTable()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.RenderAsTwoStatementsTable.getValue()));
	}

	public boolean getSelectFromMapOffline()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.SelectFromMapOffline.getValue()));
	}

	public boolean getSetAsInterviewLocation()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.SetAsInterviewLocation.getValue()));
	}

	public boolean getShowNFC()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.ShowNFC.getValue()));
	}

	public boolean getShowTableBorders()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.ShowTableBorders.getValue()));
	}

	public boolean getSmallAnswerText()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.SmallAnswerText.getValue()));
	}

	public boolean getSmallTopicText()
	{
		return (Utils.IsFlagSet(mRenderingFlags4, eRenderingFlags4.SmallTopicText.getValue()));
	}

	// eRenderingFlags5 (column RenderingFlags5)
	public boolean getAutoCompleteModeStartsWith()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.AutoCompleteModeStartsWith.getValue()));
	}

	public boolean getIgnoreClicksOnImages()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.IgnoreClicksOnImages.getValue()));
	}

	public boolean getIgnoreTransparentRegions()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.IgnoreTransparentRegions.getValue()));
	}

	public boolean getPaintOnImageShowZoomControl()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.PaintOnImageShowZoomControl.getValue()));
	}

	public boolean getRenderAsSlider()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.RenderAsSlider.getValue()));
	}

	public boolean getRenderAsTextHighlighting()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.RenderAsTextHighlighting.getValue()));
	}

	public boolean getSelectFromMapOfflineCities()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.SelectFromMapOfflineCities.getValue()));
	}

	public boolean getTextHighlightingHighlightHidden()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.TextHighlightingHighlightHidden.getValue()));
	}

	public boolean getTextHighlightingUnderlineVisible()
	{
		return (Utils.IsFlagSet(mRenderingFlags5, eRenderingFlags5.TextHighlightingUnderlineVisible.getValue()));
	}

	// eRenderingFlags6 (column RenderingFlags6)
	public boolean getAllowHorizontalScrolling()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.AllowHorizontalScrolling.getValue()));
	}

	public boolean getDoNotShowGridHeader()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.DoNotShowGridHeader.getValue()));
	}

	public boolean getDoNotShowTopicHeaders()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.DoNotShowTopicHeaders.getValue()));
	}

	public boolean getForceExactColumnCount()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ForceExactColumnCount.getValue()));
	}

	public boolean getHeaderAttachmentFullWidth()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.HeaderAttachmentFullWidth.getValue()));
	}

	public boolean getHeaderImageAttachAutoAdvanceOnClick()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.HeaderImageAttachAutoAdvanceOnClick.getValue()));
	}

	public boolean getPositionTopicsOnImageUnorderedMode()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.PositionTopicsOnImageUnorderedMode.getValue()));
	}

	public boolean getSelectFromMapOfflineCitiesOnline()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.SelectFromMapOfflineCitiesOnline.getValue()));
	}

	public boolean getShowHeadersFlat()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ShowHeadersFlat.getValue()));
	}

	public boolean getShowRightStatementAligned()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ShowRightStatementAligned.getValue()));
	}

	public boolean getShowTotalNumericBottom()
	{
		return (Utils.IsFlagSet(mRenderingFlags6, eRenderingFlags6.ShowTotalNumericBottom.getValue()));
	}


	//
	// Output of a subject's answer
	//

	/**
	 * Splits a subject's answer to inQuestion into display items, one per chosen answer, per topic
	 * value or for the whole value:
	 * - choice questions: one item per chosen answer ID (an ID with no answer shows the ID);
	 * - MultiTopics and Matrix: one item per topic with its chosen answer, MultiTopicsSelect one
	 *   per topic and chosen answer, MultiText one per topic text, MultiNumeric and Counters one
	 *   per topic number;
	 * - DateTime: the date in the question's DateTimeFormat;
	 * - Multimedia with inAdditionalData: the number of files attached (media type: the collect
	 *   type's value; instance: the question ID);
	 * - any other type: the stored answer text.
	 * inUseCodes shows codings instead of answer texts, inShowOtherSpec appends other-specify
	 * texts to answers and inShowTopicOtherSpec fills the topics' other-specify texts,
	 * inIncludeEmptyTopics keeps topics without a value (with ""), and inIncludeNullAnswer gives
	 * one empty item for a null answer instead of none. Data that does not fit the question type
	 * gives a single item with the stored text.
	 */
	public static ShortSubjectAnswer[] GetShortSubjectAnswers(Question inQuestion, boolean inUseCodes, eTextType inTextType, SubjectAnswer inAnswer,
			boolean inShowOtherSpec, boolean inShowTopicOtherSpec, boolean inIncludeEmptyTopics, int inIterationID,
			ISubjectAdditionalData inAdditionalData, boolean inIncludeNullAnswer)
	{
		ArrayList<ShortSubjectAnswer> list = new ArrayList<ShortSubjectAnswer>();
		if (inAnswer == null)
		{
			return (new ShortSubjectAnswer[0]);
		}
		eQuestionType type = inQuestion.getQuestionType();
		if (type == eQuestionType.eqtMultimedia && inAdditionalData != null)
		{
			int count = inAdditionalData.ISubjectAdditionalData_GetAttachedFilesCount(inQuestion.getID(),
					inQuestion.getCollectType().getValue(), Integer.toString(inAnswer.mSubjectID));
			list.add(new ShortSubjectAnswer(null, Integer.toString(count), ""));
			return (list.toArray(new ShortSubjectAnswer[list.size()]));
		}
		if (inAnswer.getIsNullAnswer() || inAnswer.IsEmpty())
		{
			if (inIncludeNullAnswer)
			{
				list.add(new ShortSubjectAnswer(null, "", ""));
			}
			return (list.toArray(new ShortSubjectAnswer[list.size()]));
		}
		try
		{
			switch (type)
			{
				case eqtYesNo:
				case eqtAmerican:
				case eqtMultiSelect:
				case eqtMassiveMultiSelect:
				case eqtRating:
				case eqtScale:
					for (Integer id : inAnswer.getChoicesIDsOrig())
					{
						if (id != null)
						{
							list.add(CreateShortAnswer(inQuestion, inUseCodes, inTextType, inAnswer, inShowOtherSpec, inIterationID, null, "", "", id));
						}
					}
					break;
				case eqtMultiTopics:
				case eqtMatrix:
				case eqtMultiTopicsSelect:
				case eqtMultiText:
				case eqtMultiNumeric:
				case eqtCounters:
					for (Topic topic : inQuestion.getTopics())
					{
						AddTopicShortAnswers(list, inQuestion, inUseCodes, inTextType, inAnswer, inShowOtherSpec, inShowTopicOtherSpec, inIncludeEmptyTopics, inIterationID, topic);
					}
					break;
				case eqtDateTime:
					list.add(new ShortSubjectAnswer(null, inAnswer.GetDateTime(inQuestion.getDateTimeFormat()), ""));
					break;
				default:
					list.add(new ShortSubjectAnswer(null, inAnswer.toString(), ""));
					break;
			}
		}
		catch (RuntimeException ex)
		{
			list.clear();
			list.add(new ShortSubjectAnswer(null, inAnswer.toString(), ""));
		}
		return (list.toArray(new ShortSubjectAnswer[list.size()]));
	}

	private static void AddTopicShortAnswers(ArrayList<ShortSubjectAnswer> ioList, Question inQuestion, boolean inUseCodes, eTextType inTextType,
			SubjectAnswer inAnswer, boolean inShowOtherSpec, boolean inShowTopicOtherSpec, boolean inIncludeEmptyTopics, int inIterationID, Topic inTopic)
	{
		String topicText = GetTopicText(inTextType, inQuestion, inTopic, inIterationID, false, null);
		String topicOtherSpec = "";
		if (inShowTopicOtherSpec && inTopic.getIsOtherSpecify())
		{
			SubjectAnswer.MultiTopicOtherSpecifyData data = inAnswer.GetOtherSpecAnswersTopicChoices(inQuestion);
			if (data != null && data.HasTopicValue(inTopic.getID()))
			{
				topicOtherSpec = data.GetTopicValue(inTopic.getID());
			}
		}
		int before = ioList.size();
		switch (inQuestion.getQuestionType())
		{
			case eqtMultiTopicsSelect:
				Integer[] ids = inAnswer.getChoicesMultiIDs().GetProperChoice(inTopic, (Integer[]) null);
				if (ids != null)
				{
					for (Integer id : ids)
					{
						if (id != null)
						{
							ioList.add(CreateShortAnswer(inQuestion, inUseCodes, inTextType, inAnswer, inShowOtherSpec, inIterationID, inTopic, topicText, topicOtherSpec, id));
						}
					}
				}
				break;
			case eqtMultiTopics:
			case eqtMatrix:
				Integer id = inAnswer.getChoicesIDs().GetProperChoice(inTopic, (Integer) null);
				if (id != null)
				{
					ioList.add(CreateShortAnswer(inQuestion, inUseCodes, inTextType, inAnswer, inShowOtherSpec, inIterationID, inTopic, topicText, topicOtherSpec, id));
				}
				break;
			case eqtMultiText:
				String text = inAnswer.getChoicesString().GetProperChoice(inTopic, (String) null);
				if (!DotNetToJavaStringHelper.isNullOrEmpty(text))
				{
					ioList.add(new ShortSubjectAnswer(inTopic, topicText, topicOtherSpec, null, text, ""));
				}
				break;
			default:
				Double number = inAnswer.getChoicesDec().GetProperChoice(inTopic, (Double) null);
				if (number != null && number != SubjectAnswer.kMissingDecimal && !number.isNaN())
				{
					ioList.add(new ShortSubjectAnswer(inTopic, topicText, topicOtherSpec, null, XMLConvert.ToString(number), ""));
				}
				break;
		}
		if (ioList.size() == before && inIncludeEmptyTopics)
		{
			ioList.add(new ShortSubjectAnswer(inTopic, topicText, topicOtherSpec, null, "", ""));
		}
	}

	private static ShortSubjectAnswer CreateShortAnswer(Question inQuestion, boolean inUseCodes, eTextType inTextType, SubjectAnswer inAnswer,
			boolean inShowOtherSpec, int inIterationID, Topic inTopic, String inTopicText, String inTopicOtherSpec, int inAnswerID)
	{
		Answer answer = inQuestion.getAnswers().FindByID(inAnswerID);
		String otherSpec = "";
		String text;
		if (answer == null)
		{
			text = Integer.toString(inAnswerID);
		}
		else
		{
			if (answer.getIsOtherSpecify())
			{
				if (inQuestion.getHasMultipleOtherSpec())
				{
					SubjectAnswer.MultiOtherSpecifyDataChoices choices = inAnswer.GetOtherSpecAnswersChoices(inQuestion);
					otherSpec = (choices != null && choices.containsKey(inAnswerID) ? choices.get(inAnswerID) : "");
				}
				else
				{
					otherSpec = inAnswer.getAdditionalText(inQuestion);
				}
			}
			text = (inUseCodes ? answer.getCodingAsText() : GetAnswerText(inTextType, inQuestion, answer, otherSpec, inShowOtherSpec, inIterationID));
		}
		return (new ShortSubjectAnswer(inTopic, inTopicText, inTopicOtherSpec, answer, text, otherSpec));
	}

	//
	// Columns
	//

	@Override
	public String GetXMLObjectName()
	{
		return ("SQ");
	}

	@Override
	public int GetNumOfCols()
	{
		return (sNames.length);
	}

	@Override
	public String GetColumnName(int inIdx)
	{
		return (sNames[inIdx]);
	}

	@Override
	public Class GetColumnType(int inIdx)
	{
		return (sTypes[inIdx]);
	}

	/**
	 * The indexes follow sNames; enum columns give the enum's value. Any other index returns null.
	 */
	@Override
	public Object GetColumnData(int inIdx)
	{
		Object retVal = null;
		switch (inIdx)
		{
			case 0:
				retVal = mID;
				break;
			case 1:
				retVal = mSurveyID;
				break;
			case 2:
				retVal = mChapterID;
				break;
			case 3:
				retVal = mIndex;
				break;
			case 4:
				retVal = mQuestionType.getValue();
				break;
			case 5:
				retVal = mShortID;
				break;
			case 6:
				retVal = mVariableName;
				break;
			case 7:
				retVal = mText;
				break;
			case 8:
				retVal = mTextHTML;
				break;
			case 9:
				retVal = mDescription;
				break;
			case 10:
				retVal = mReportText;
				break;
			case 11:
				retVal = mReviewText;
				break;
			case 12:
				retVal = mDeleted;
				break;
			case 13:
				retVal = mLogicFlags;
				break;
			case 14:
				retVal = mLogicFlags2;
				break;
			case 15:
				retVal = mLogicFlags3;
				break;
			case 16:
				retVal = mRenderingFlags;
				break;
			case 17:
				retVal = mRenderingFlags2;
				break;
			case 18:
				retVal = mRenderingFlags3;
				break;
			case 19:
				retVal = mRenderingFlags4;
				break;
			case 20:
				retVal = mRenderingFlags5;
				break;
			case 21:
				retVal = mRenderingFlags6;
				break;
			case 22:
				retVal = mScaleID;
				break;
			case 23:
				retVal = mTopicScaleID;
				break;
			case 24:
				retVal = mAllowNull;
				break;
			case 25:
				retVal = mRangeMin;
				break;
			case 26:
				retVal = mRangeMax;
				break;
			case 27:
				retVal = mAllowFloat;
				break;
			case 28:
				retVal = mNumericPrecision;
				break;
			case 29:
				retVal = mNumericScale;
				break;
			case 30:
				retVal = mGlobalMax;
				break;
			case 31:
				retVal = mInitialCounterValue;
				break;
			case 32:
				retVal = mFreeTextLimit;
				break;
			case 33:
				retVal = mFreeTextLimitMin;
				break;
			case 34:
				retVal = mNumOfColumns;
				break;
			case 35:
				retVal = mAnswerSpace;
				break;
			case 36:
				retVal = mAnswerRowSpace;
				break;
			case 37:
				retVal = mNumTopicsInPage;
				break;
			case 38:
				retVal = mTopicHeaderRepeat;
				break;
			case 39:
				retVal = mTopicPercentage;
				break;
			case 40:
				retVal = mRandomed;
				break;
			case 41:
				retVal = mRandomAnswers;
				break;
			case 42:
				retVal = mRandomGroup;
				break;
			case 43:
				retVal = mOtherSpecifyType.getValue();
				break;
			case 44:
				retVal = mDisplayColor;
				break;
			case 45:
				retVal = mInstructionsColor;
				break;
			case 46:
				retVal = mInstructionFontStyle.getValue();
				break;
			case 47:
				retVal = mImageTextProps;
				break;
			case 48:
				retVal = mAltRowColors;
				break;
			case 49:
				retVal = mShowScaleNums;
				break;
			case 50:
				retVal = mDateTimeFormat.getValue();
				break;
			case 51:
				retVal = mCalendarType.getValue();
				break;
			case 52:
				retVal = mMapEditorType.ordinal();
				break;
			case 53:
				retVal = mLowerText;
				break;
			case 54:
				retVal = mMiddleText;
				break;
			case 55:
				retVal = mUpperText;
				break;
			case 56:
				retVal = mIrrelevantColumnText;
				break;
			case 57:
				retVal = mListSourceID;
				break;
			case 58:
				retVal = mListSource;
				break;
			case 59:
				retVal = mListDisplay;
				break;
			case 60:
				retVal = mListValue;
				break;
			case 61:
				retVal = mListSourceOtherSpecifyKeys;
				break;
			case 62:
				retVal = mYesCoding;
				break;
			case 63:
				retVal = mNoCoding;
				break;
			case 64:
				retVal = mCustomQuestionClassName;
				break;
			case 65:
				retVal = mCustomQuestionDllName;
				break;
			case 66:
				retVal = mCustomQuestionAttachID;
				break;
			case 67:
				retVal = mShouldLoadAsync;
				break;
			case 68:
				retVal = mULValue;
				break;
			case 69:
				retVal = mULValueInt;
				break;
			case 70:
				retVal = mULValueDec;
				break;
			case 71:
				retVal = mAutoAdvanceTimeOnQuestion;
				break;
			case 72:
				retVal = mFilterAnswersAfter;
				break;
			case 73:
				retVal = mMultimediaCameraIndex;
				break;
			case 74:
				retVal = mRankScaleStartColor;
				break;
			case 75:
				retVal = mRankScaleEndColor;
				break;
			case 76:
				retVal = mRatingStarsColor;
				break;
			case 77:
				retVal = mNormalizedImageWidth;
				break;
			case 78:
				retVal = mNormalizedImageHeight;
				break;
			case 79:
				retVal = mTargetImageOrigin;
				break;
			case 80:
				retVal = mExtendScreenAnswerColumnCount;
				break;
			case 81:
				retVal = mExtendScreenTopicColumnCount;
				break;
			case 82:
				retVal = mAttachmentSourceIDs;
				break;
			case 83:
				retVal = mDimensionsInnerQuestionVarName;
				break;
			case 84:
				retVal = mProperties.toString();
				break;
			case 85:
				retVal = mInternalProps.toString();
				break;
			default:
				break;
		}
		return (retVal);
	}

	/**
	 * A value of the wrong type is skipped. An empty Double element (NaN) keeps the default, and
	 * the Long columns also take the Integer 0 that an empty element gives. Enum columns hold the
	 * enum's value; an unknown value keeps the default.
	 */
	@Override
	public boolean SetColumnData(int inIdx, Object inData)
	{
		boolean retVal = true;
		switch (inIdx)
		{
			case 0:
				if (inData instanceof Integer)
					mID = (Integer) inData;
				break;
			case 1:
				if (inData instanceof Guid)
					mSurveyID = (Guid) inData;
				break;
			case 2:
				if (inData instanceof Integer)
					mChapterID = (Integer) inData;
				break;
			case 3:
				if (inData instanceof Integer)
					mIndex = (Integer) inData;
				break;
			case 4:
				if (inData instanceof Integer)
					mQuestionType = Utils.SafeValueOf(eQuestionType.eqtNoQuestion, ((Integer) inData).intValue());
				break;
			case 5:
				if (inData instanceof String)
					mShortID = (String) inData;
				break;
			case 6:
				if (inData instanceof String)
					mVariableName = (String) inData;
				break;
			case 7:
				if (inData instanceof String)
					mText = (String) inData;
				break;
			case 8:
				if (inData instanceof String)
					mTextHTML = (String) inData;
				break;
			case 9:
				if (inData instanceof String)
					mDescription = (String) inData;
				break;
			case 10:
				if (inData instanceof String)
					mReportText = (String) inData;
				break;
			case 11:
				if (inData instanceof String)
					mReviewText = (String) inData;
				break;
			case 12:
				if (inData instanceof Integer)
					mDeleted = (Integer) inData;
				break;
			case 13:
				if (inData instanceof Integer)
					mLogicFlags = (Integer) inData;
				break;
			case 14:
				if (inData instanceof Integer)
					mLogicFlags2 = (Integer) inData;
				break;
			case 15:
				if (inData instanceof Number)
					mLogicFlags3 = ((Number) inData).longValue();
				break;
			case 16:
				if (inData instanceof Integer)
					mRenderingFlags = (Integer) inData;
				break;
			case 17:
				if (inData instanceof Integer)
					mRenderingFlags2 = (Integer) inData;
				break;
			case 18:
				if (inData instanceof Integer)
					mRenderingFlags3 = (Integer) inData;
				break;
			case 19:
				if (inData instanceof Integer)
					mRenderingFlags4 = (Integer) inData;
				break;
			case 20:
				if (inData instanceof Integer)
					mRenderingFlags5 = (Integer) inData;
				break;
			case 21:
				if (inData instanceof Number)
					mRenderingFlags6 = ((Number) inData).longValue();
				break;
			case 22:
				if (inData instanceof Integer)
					mScaleID = (Integer) inData;
				break;
			case 23:
				if (inData instanceof Integer)
					mTopicScaleID = (Integer) inData;
				break;
			case 24:
				if (inData instanceof Boolean)
					mAllowNull = (Boolean) inData;
				break;
			case 25:
				if (inData instanceof Double && !((Double) inData).isNaN())
					mRangeMin = (Double) inData;
				break;
			case 26:
				if (inData instanceof Double && !((Double) inData).isNaN())
					mRangeMax = (Double) inData;
				break;
			case 27:
				if (inData instanceof Boolean)
					mAllowFloat = (Boolean) inData;
				break;
			case 28:
				if (inData instanceof Integer)
					mNumericPrecision = (Integer) inData;
				break;
			case 29:
				if (inData instanceof Integer)
					mNumericScale = (Integer) inData;
				break;
			case 30:
				if (inData instanceof Integer)
					mGlobalMax = (Integer) inData;
				break;
			case 31:
				if (inData instanceof Integer)
					mInitialCounterValue = (Integer) inData;
				break;
			case 32:
				if (inData instanceof Integer)
					mFreeTextLimit = (Integer) inData;
				break;
			case 33:
				if (inData instanceof Integer)
					mFreeTextLimitMin = (Integer) inData;
				break;
			case 34:
				if (inData instanceof Integer)
					mNumOfColumns = (Integer) inData;
				break;
			case 35:
				if (inData instanceof Integer)
					mAnswerSpace = (Integer) inData;
				break;
			case 36:
				if (inData instanceof Integer)
					mAnswerRowSpace = (Integer) inData;
				break;
			case 37:
				if (inData instanceof Integer)
					mNumTopicsInPage = (Integer) inData;
				break;
			case 38:
				if (inData instanceof Integer)
					mTopicHeaderRepeat = (Integer) inData;
				break;
			case 39:
				if (inData instanceof Double && !((Double) inData).isNaN())
					mTopicPercentage = (Double) inData;
				break;
			case 40:
				if (inData instanceof Boolean)
					mRandomed = (Boolean) inData;
				break;
			case 41:
				if (inData instanceof Boolean)
					mRandomAnswers = (Boolean) inData;
				break;
			case 42:
				if (inData instanceof Integer)
					mRandomGroup = (Integer) inData;
				break;
			case 43:
				if (inData instanceof Integer)
					mOtherSpecifyType = Utils.SafeValueOf(eOtherSpecifyType.NormalTextBox, ((Integer) inData).intValue());
				break;
			case 44:
				if (inData instanceof Integer)
					mDisplayColor = (Integer) inData;
				break;
			case 45:
				if (inData instanceof Integer)
					mInstructionsColor = (Integer) inData;
				break;
			case 46:
				if (inData instanceof Integer)
					mInstructionFontStyle = Utils.SafeValueOf(eQuestionFontStyle.Default, ((Integer) inData).intValue());
				break;
			case 47:
				if (inData instanceof Integer)
					mImageTextProps = (Integer) inData;
				break;
			case 48:
				if (inData instanceof Boolean)
					mAltRowColors = (Boolean) inData;
				break;
			case 49:
				if (inData instanceof Boolean)
					mShowScaleNums = (Boolean) inData;
				break;
			case 50:
				if (inData instanceof Integer)
					mDateTimeFormat = Utils.SafeValueOf(eDateTimeFormat.DateAndTime, ((Integer) inData).intValue());
				break;
			case 51:
				if (inData instanceof Integer)
					mCalendarType = Utils.SafeValueOf(eCalendarType.Gregorian, ((Integer) inData).intValue());
				break;
			case 52:
				if (inData instanceof Integer)
					mMapEditorType = Utils.SafeValueOf(eMapEditorType.NoMap, ((Integer) inData).intValue());
				break;
			case 53:
				if (inData instanceof String)
					mLowerText = (String) inData;
				break;
			case 54:
				if (inData instanceof String)
					mMiddleText = (String) inData;
				break;
			case 55:
				if (inData instanceof String)
					mUpperText = (String) inData;
				break;
			case 56:
				if (inData instanceof String)
					mIrrelevantColumnText = (String) inData;
				break;
			case 57:
				if (inData instanceof Integer)
					mListSourceID = (Integer) inData;
				break;
			case 58:
				if (inData instanceof String)
					mListSource = (String) inData;
				break;
			case 59:
				if (inData instanceof String)
					mListDisplay = (String) inData;
				break;
			case 60:
				if (inData instanceof String)
					mListValue = (String) inData;
				break;
			case 61:
				if (inData instanceof String)
					mListSourceOtherSpecifyKeys = (String) inData;
				break;
			case 62:
				if (inData instanceof String)
					mYesCoding = (String) inData;
				break;
			case 63:
				if (inData instanceof String)
					mNoCoding = (String) inData;
				break;
			case 64:
				if (inData instanceof String)
					mCustomQuestionClassName = (String) inData;
				break;
			case 65:
				if (inData instanceof String)
					mCustomQuestionDllName = (String) inData;
				break;
			case 66:
				if (inData instanceof String)
					mCustomQuestionAttachID = (String) inData;
				break;
			case 67:
				if (inData instanceof Boolean)
					mShouldLoadAsync = (Boolean) inData;
				break;
			case 68:
				if (inData instanceof String)
					mULValue = (String) inData;
				break;
			case 69:
				if (inData instanceof Integer)
					mULValueInt = (Integer) inData;
				break;
			case 70:
				if (inData instanceof Double && !((Double) inData).isNaN())
					mULValueDec = (Double) inData;
				break;
			case 71:
				if (inData instanceof Integer)
					mAutoAdvanceTimeOnQuestion = (Integer) inData;
				break;
			case 72:
				if (inData instanceof Integer)
					mFilterAnswersAfter = (Integer) inData;
				break;
			case 73:
				if (inData instanceof Integer)
					mMultimediaCameraIndex = (Integer) inData;
				break;
			case 74:
				if (inData instanceof Integer)
					mRankScaleStartColor = (Integer) inData;
				break;
			case 75:
				if (inData instanceof Integer)
					mRankScaleEndColor = (Integer) inData;
				break;
			case 76:
				if (inData instanceof Integer)
					mRatingStarsColor = (Integer) inData;
				break;
			case 77:
				if (inData instanceof Integer)
					mNormalizedImageWidth = (Integer) inData;
				break;
			case 78:
				if (inData instanceof Integer)
					mNormalizedImageHeight = (Integer) inData;
				break;
			case 79:
				if (inData instanceof Integer)
					mTargetImageOrigin = (Integer) inData;
				break;
			case 80:
				if (inData instanceof Integer)
					mExtendScreenAnswerColumnCount = (Integer) inData;
				break;
			case 81:
				if (inData instanceof Integer)
					mExtendScreenTopicColumnCount = (Integer) inData;
				break;
			case 82:
				if (inData instanceof String)
					mAttachmentSourceIDs = (String) inData;
				break;
			case 83:
				if (inData instanceof String)
					mDimensionsInnerQuestionVarName = (String) inData;
				break;
			case 84:
				if (inData instanceof String)
					mProperties = new Properties((String) inData);
				break;
			case 85:
				if (inData instanceof String)
					mInternalProps = new QuestionInternalProps((String) inData);
				break;
			default:
				retVal = false;
				break;
		}
		return (retVal);
	}

	/**
	 * Numeric fields are parsed, so a malformed value throws NumberFormatException. Boolean
	 * fields are true only for "true", ignoring case.
	 */
	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		Fields inLocalField = (Fields) inField;
		switch (inLocalField)
		{
			case QuestionID:
				mID = Integer.parseInt(inValue);
				break;
			case SurveyID:
				mSurveyID = new Guid(inValue);
				break;
			case ChapterID:
				mChapterID = Integer.parseInt(inValue);
				break;
			case Idx:
				mIndex = Integer.parseInt(inValue);
				break;
			case QuestionType:
				mQuestionType = Utils.SafeValueOf(eQuestionType.eqtNoQuestion, Integer.parseInt(inValue));
				break;
			case ShortID:
				mShortID = inValue;
				break;
			case VariableName:
				mVariableName = inValue;
				break;
			case Text:
				mText = inValue;
				break;
			case TextHTML:
				mTextHTML = inValue;
				break;
			case Description:
				mDescription = inValue;
				break;
			case ReportText:
				mReportText = inValue;
				break;
			case ReviewText:
				mReviewText = inValue;
				break;
			case Deleted:
				mDeleted = Integer.parseInt(inValue);
				break;
			case LogicFlags:
				mLogicFlags = Integer.parseInt(inValue);
				break;
			case LogicFlags2:
				mLogicFlags2 = Integer.parseInt(inValue);
				break;
			case LogicFlags3:
				mLogicFlags3 = Long.parseLong(inValue);
				break;
			case RenderingFlags:
				mRenderingFlags = Integer.parseInt(inValue);
				break;
			case RenderingFlags2:
				mRenderingFlags2 = Integer.parseInt(inValue);
				break;
			case RenderingFlags3:
				mRenderingFlags3 = Integer.parseInt(inValue);
				break;
			case RenderingFlags4:
				mRenderingFlags4 = Integer.parseInt(inValue);
				break;
			case RenderingFlags5:
				mRenderingFlags5 = Integer.parseInt(inValue);
				break;
			case RenderingFlags6:
				mRenderingFlags6 = Long.parseLong(inValue);
				break;
			case ScaleID:
				mScaleID = Integer.parseInt(inValue);
				break;
			case TopicScaleID:
				mTopicScaleID = Integer.parseInt(inValue);
				break;
			case AllowNull:
				mAllowNull = Boolean.parseBoolean(inValue);
				break;
			case RangeMin:
				mRangeMin = XMLConvert.ToDecimal(inValue);
				break;
			case RangeMax:
				mRangeMax = XMLConvert.ToDecimal(inValue);
				break;
			case AllowFloat:
				mAllowFloat = Boolean.parseBoolean(inValue);
				break;
			case NumericPrecision:
				mNumericPrecision = Integer.parseInt(inValue);
				break;
			case NumericScale:
				mNumericScale = Integer.parseInt(inValue);
				break;
			case GlobalMax:
				mGlobalMax = Integer.parseInt(inValue);
				break;
			case InitialCounterValue:
				mInitialCounterValue = Integer.parseInt(inValue);
				break;
			case FreeTextLimit:
				mFreeTextLimit = Integer.parseInt(inValue);
				break;
			case FreeTextLimitMin:
				mFreeTextLimitMin = Integer.parseInt(inValue);
				break;
			case NumOfColumns:
				mNumOfColumns = Integer.parseInt(inValue);
				break;
			case AnswerSpace:
				mAnswerSpace = Integer.parseInt(inValue);
				break;
			case AnswerRowSpace:
				mAnswerRowSpace = Integer.parseInt(inValue);
				break;
			case NumTopicsInPage:
				mNumTopicsInPage = Integer.parseInt(inValue);
				break;
			case TopicHeaderRepeat:
				mTopicHeaderRepeat = Integer.parseInt(inValue);
				break;
			case TopicPercentage:
				mTopicPercentage = XMLConvert.ToDecimal(inValue);
				break;
			case Randomed:
				mRandomed = Boolean.parseBoolean(inValue);
				break;
			case RandomAnswers:
				mRandomAnswers = Boolean.parseBoolean(inValue);
				break;
			case RandomGroup:
				mRandomGroup = Integer.parseInt(inValue);
				break;
			case OtherSpecifyType:
				mOtherSpecifyType = Utils.SafeValueOf(eOtherSpecifyType.NormalTextBox, Integer.parseInt(inValue));
				break;
			case DisplayColor:
				mDisplayColor = Integer.parseInt(inValue);
				break;
			case InstructionsColor:
				mInstructionsColor = Integer.parseInt(inValue);
				break;
			case InstructionFontStyle:
				mInstructionFontStyle = Utils.SafeValueOf(eQuestionFontStyle.Default, Integer.parseInt(inValue));
				break;
			case ImageTextProps:
				mImageTextProps = Integer.parseInt(inValue);
				break;
			case AltRowColors:
				mAltRowColors = Boolean.parseBoolean(inValue);
				break;
			case ShowScaleNums:
				mShowScaleNums = Boolean.parseBoolean(inValue);
				break;
			case DateTimeFormat:
				mDateTimeFormat = Utils.SafeValueOf(eDateTimeFormat.DateAndTime, Integer.parseInt(inValue));
				break;
			case CalendarType:
				mCalendarType = Utils.SafeValueOf(eCalendarType.Gregorian, Integer.parseInt(inValue));
				break;
			case MapEditorType:
				mMapEditorType = Utils.SafeValueOf(eMapEditorType.NoMap, Integer.parseInt(inValue));
				break;
			case LowerText:
				mLowerText = inValue;
				break;
			case MiddleText:
				mMiddleText = inValue;
				break;
			case UpperText:
				mUpperText = inValue;
				break;
			case IrrelevantColumnText:
				mIrrelevantColumnText = inValue;
				break;
			case ListSourceID:
				mListSourceID = Integer.parseInt(inValue);
				break;
			case ListSource:
				mListSource = inValue;
				break;
			case ListDisplay:
				mListDisplay = inValue;
				break;
			case ListValue:
				mListValue = inValue;
				break;
			case ListSourceOtherSpecifyKeys:
				mListSourceOtherSpecifyKeys = inValue;
				break;
			case YesCoding:
				mYesCoding = inValue;
				break;
			case NoCoding:
				mNoCoding = inValue;
				break;
			case CustomQuestionClassName:
				mCustomQuestionClassName = inValue;
				break;
			case CustomQuestionDllName:
				mCustomQuestionDllName = inValue;
				break;
			case CustomQuestionAttachID:
				mCustomQuestionAttachID = inValue;
				break;
			case ShouldLoadAsync:
				mShouldLoadAsync = Boolean.parseBoolean(inValue);
				break;
			case ULValue:
				mULValue = inValue;
				break;
			case ULValueInt:
				mULValueInt = Integer.parseInt(inValue);
				break;
			case ULValueDec:
				mULValueDec = XMLConvert.ToDecimal(inValue);
				break;
			case AutoAdvanceTimeOnQuestion:
				mAutoAdvanceTimeOnQuestion = Integer.parseInt(inValue);
				break;
			case FilterAnswersAfter:
				mFilterAnswersAfter = Integer.parseInt(inValue);
				break;
			case MultimediaCameraIndex:
				mMultimediaCameraIndex = Integer.parseInt(inValue);
				break;
			case RankScaleStartColor:
				mRankScaleStartColor = Integer.parseInt(inValue);
				break;
			case RankScaleEndColor:
				mRankScaleEndColor = Integer.parseInt(inValue);
				break;
			case RatingStarsColor:
				mRatingStarsColor = Integer.parseInt(inValue);
				break;
			case NormalizedImageWidth:
				mNormalizedImageWidth = Integer.parseInt(inValue);
				break;
			case NormalizedImageHeight:
				mNormalizedImageHeight = Integer.parseInt(inValue);
				break;
			case TargetImageOrigin:
				mTargetImageOrigin = Integer.parseInt(inValue);
				break;
			case ExtendScreenAnswerColumnCount:
				mExtendScreenAnswerColumnCount = Integer.parseInt(inValue);
				break;
			case ExtendScreenTopicColumnCount:
				mExtendScreenTopicColumnCount = Integer.parseInt(inValue);
				break;
			case AttachmentSourceIDs:
				mAttachmentSourceIDs = inValue;
				break;
			case DimensionsInnerQuestionVarName:
				mDimensionsInnerQuestionVarName = inValue;
				break;
			case PropertiesAsString:
				mProperties = new Properties(inValue);
				break;
			case InternalProps:
				mInternalProps = new QuestionInternalProps(inValue);
				break;
			default:
				// skip
				break;
		}
	}
}

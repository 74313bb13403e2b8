package jaltadex.zenrimex.execute_engine;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Answers;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.IAnswerExecutionProviderWritable;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.QuestionInternalProps;
import jaltadex.zenrimex.logic.ShortSubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Topics;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eChapterRenderFlags;
import jaltadex.zenrimex.logic.eCollectType;
import jaltadex.zenrimex.logic.eLogicFlags;
import jaltadex.zenrimex.logic.eLogicFlags2;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.ePanelHeight;
import jaltadex.zenrimex.logic.eQuestionAttachmentSourceType;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.eRenderingFlags3;
import jaltadex.zenrimex.logic.eRenderingFlags4;
import jaltadex.zenrimex.logic.eRenderingFlags6;
import jaltadex.zenrimex.logic.eSurveyTextItemType;
import jaltadex.zenrimex.logic.eTextType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRecEx;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

/**
 * The run-time side of one survey question during an interview: its subject answers (one per
 * iteration value), the visibility of its answers and topics, the texts user logic set, font
 * scales, validation state and the error message. AndroidQuestion and the renderers derive from
 * it; the engine creates one per logic question (ExecuteChapter.AddQuestionsToArray) and, inside
 * a super grid, one more per iteration (GetIterationExecuteQuestion).
 *
 * Answers and topics are the logic question's own lists: randomizing or sorting reorders them in
 * place (GetTopicsOrderString then reports the order shown), and programmatic texts and text
 * properties are kept on the answers and topics (Survey.ClearExecutionProviders drops them for
 * the next subject).
 */
public abstract class ExecuteQuestion
{
	/**
	 * Resolves the question text per language when the text does not come from the survey
	 * (Dimensions pages with several texts).
	 */
	public interface ITextResolver
	{
		String GetHTMLText(int inLangID);

		String GetPlainText(int inLangID);
	}

	// +==========================================================+
	// | Members                                                  |
	// +==========================================================+

	protected Question mLogicQuestion;

	/**
	 * Null until the chapter that adds the question sets it (the renderers are created without
	 * an engine).
	 */
	protected ExecuteEngine mEngine;

	/**
	 * Set on the per-iteration copies of a super-grid question only: the question the copy was
	 * made from, which also keeps the copy's subject answers.
	 */
	protected ExecuteQuestion mParentQuestion;

	/**
	 * The execute chapter that holds the question; set by ExecuteChapter.
	 */
	ExecuteChapter mChapter;

	private IQuestionExecutionProvider mExecutionProvider;
	private ITextResolver mTextResolver;

	/**
	 * The answer outside any iteration (iteration value ""), and the answers per iteration value
	 * in the order they were created.
	 */
	private SubjectAnswer mSubjectAnswer;
	private LinkedHashMap<String, SubjectAnswer> mIterationAnswers = new LinkedHashMap<String, SubjectAnswer>();

	/**
	 * The per-iteration copies of a super-grid question, by iteration value.
	 */
	private HashMap<String, ExecuteQuestion> mIterationQuestions = new HashMap<String, ExecuteQuestion>();

	private String mErrorMsg = "";
	private boolean mRulesVisible = true;
	private boolean mWasEverDisplayed = false;
	private boolean mHasJumpRules = false;
	private boolean mDoNotShowChapter = false;
	private boolean mTakeNullIntoAccountOverride = false;
	private Boolean mIsReadOnly = null;
	private int mDisplayIdx = -1;
	private int mPageIdx = -1;

	/**
	 * When the question was started (StartQuestion), 0 when it is not running. Used for the
	 * answer's duration.
	 */
	private long mStartTime = 0;
	private boolean mRecording = false;

	// answer and topic visibility, by answer/topic index
	private ArrayList<Integer> mInvisibleAnswers = new ArrayList<Integer>();
	private ArrayList<Integer> mInvisibleTopics = new ArrayList<Integer>();
	private HashMap<Integer, ArrayList<Integer>> mInvisibleTopicAnswers = new HashMap<Integer, ArrayList<Integer>>();

	/**
	 * The order made by the last randomization (answer/topic indices), the order ResetSort*
	 * returns to; null when the list was not randomized.
	 */
	private int[] mRandomAnswersOrder = null;
	private int[] mRandomTopicsOrder = null;

	// texts set by user logic; "" means not set, as on answers and topics
	private String mProgrammaticText = "";
	private DVar[] mDisplayTextParams = null;
	private String mProgrammaticInstructions = "";
	private DVar[] mInstructionsParams = null;
	private QuestionExtraLabels mProgrammaticExtraLabels = new QuestionExtraLabels();
	private HashMap<eQuestionExtraLabel, DVar[]> mExtraLabelParams = new HashMap<eQuestionExtraLabel, DVar[]>();

	// font scales; a null scale means none was set
	private eFontSize mFontScale = null;
	private int mFontScalePercent = 100;
	private eFontSize mAnswersFontScale = null;
	private int mAnswersFontScalePercent = 100;
	private eFontSize mTopicsFontScale = null;
	private int mTopicsFontScalePercent = 100;
	private eFontSize mExtendScreenFontScale = null;
	private int mExtendScreenFontScalePercent = 100;
	private eFontSize mExtendScreenAnswersFontScale = null;
	private int mExtendScreenAnswersFontScalePercent = 100;
	private eFontSize mExtendScreenTopicsFontScale = null;
	private int mExtendScreenTopicsFontScalePercent = 100;

	/**
	 * Percent used for questions marked with small answer/topic text while no scale is set.
	 */
	private static final int kSmallTextPercent = 80;

	/**
	 * Separates the prompt (before) from the passage whose answer texts are highlighted (after)
	 * in a text-highlighting question.
	 */
	private static final String kTextHighlightingDelimiter = "^^^";

	// panel heights in dp for the survey's preset panel sizes
	private static final float kPanelHeightSmall = 60;
	private static final float kPanelHeightRegular = 100;
	private static final float kPanelHeightBig = 160;
	private static final float kPanelHeightHuge = 240;

	public ExecuteQuestion(Question inQuestion, ExecuteEngine inEngine)
	{
		mLogicQuestion = inQuestion;
		mEngine = inEngine;
		InitFontScales();
	}

	// +==========================================================+
	// | Overridden by the renderers                              |
	// +==========================================================+

	/**
	 * True once the question's views were built.
	 */
	public abstract boolean getRendered();

	/**
	 * Shows the question and instruction texts again (after user logic changed them).
	 */
	public abstract void HandleQuestionText();

	public abstract int getQuestionAnswerRequestedSize();

	/**
	 * Whether the end-of-list check box is ticked (questions with ShowEndOfList).
	 */
	protected abstract boolean getEndOfListTicked();

	/**
	 * Question-type checks of an answered question; the base accepts any answer.
	 */
	protected boolean getSpecificWasAnsweredCorrectly()
	{
		return true;
	}

	/**
	 * True when an answered question can still be wrong (range, format, other-specify), which
	 * stops navigation even when the question allows no answer.
	 */
	protected boolean getHasHardValidations()
	{
		return false;
	}

	/**
	 * Whether every chosen other-specify answer has a valid text. outAnswer names the failing
	 * answer and outError the reason; the base has no other-specify answers.
	 */
	protected boolean getSpecificAllRequiredOtherSpecProvided(RefObject<IAnswer> outAnswer, RefObject<eOtherSpecifyError> outError)
	{
		outAnswer.argvalue = null;
		outError.argvalue = eOtherSpecifyError.None;
		return true;
	}

	protected boolean getSpecificAllRequiredOtherSpecProvided()
	{
		RefObject<IAnswer> answer = new RefObject<IAnswer>(null);
		RefObject<eOtherSpecifyError> error = new RefObject<eOtherSpecifyError>(null);
		return getSpecificAllRequiredOtherSpecProvided(answer, error);
	}

	/**
	 * Sets the error message of a question that is not answered correctly. Renderers set their
	 * own messages; the base covers a missing answer and an unticked end-of-list box.
	 */
	protected void UpdateErrorMsgNew()
	{
		if (!getWasAnsweredCorrectly() && mEngine != null)
		{
			if (getShowEndOfList() && !getEndOfListTicked())
			{
				setErrorMsg(mEngine.GetSurveyText(eUIPartsSubType.QuestionsErrMsgEndOfListNotTicked));
			}
			else if (!getWasAnswered())
			{
				setErrorMsg(mEngine.GetSurveyText(eUIPartsSubType.QuestionsErrMsgNotAnswered));
			}
		}
	}

	/**
	 * Clears the views after user logic reset the answer; returns true when something was
	 * cleared. The base has no views.
	 */
	public boolean DoUIRefresh()
	{
		return false;
	}

	/**
	 * Fills the answer without the surveyor (silent GPS and date questions); returns true on
	 * success. The base captures nothing.
	 */
	public boolean SilentCaptureResult()
	{
		return false;
	}

	/**
	 * Called for each question on the page before the page is left, after BeforeNavigating.
	 * Renderers that keep an answer outside the subject answer write it here; the base keeps
	 * none.
	 */
	public void AnswerChanged()
	{
	}

	/**
	 * Called before a navigation request is handled; a value other than -1 asks for a special
	 * operation. The base asks for none.
	 */
	public int BeforeNavigating(IdxChangeEventArgs e)
	{
		return -1;
	}

	/**
	 * Ends the question when the survey ends while it is shown: the time on it is added to the
	 * answer's duration and a silent recording stops.
	 */
	public void FinishQuestion()
	{
		AddDuration();
		StopRecording(false);
	}

	/**
	 * Renderers call this after they changed the answer; user logic's OnAnswerChanged runs on
	 * pages that support dynamic refresh.
	 */
	public void OnAnswerUpdated()
	{
		if (mEngine != null)
		{
			mEngine.OnAnswerChanged(getChapterID(), getIterationID(), getID(), getmIdx());
		}
	}

	// +==========================================================+
	// | Identity                                                 |
	// +==========================================================+

	public final Question getLogicQuestion()
	{
		return mLogicQuestion;
	}

	public final ExecuteEngine getEngine()
	{
		return mEngine;
	}

	public final ExecuteChapter getChapter()
	{
		return mChapter;
	}

	public final Chapter getLogicChapter()
	{
		return mChapter != null ? mChapter.getLogicChapter() : mLogicQuestion.getChapter();
	}

	public int getID()
	{
		return mLogicQuestion.getID();
	}

	public int getQuestionID()
	{
		return mLogicQuestion.getID();
	}

	public int getChapterID()
	{
		return mLogicQuestion.getChapterID();
	}

	public int getmIdx()
	{
		return mLogicQuestion.getmIdx();
	}

	/**
	 * The index the question has in the survey; an iteration copy reports its question's.
	 */
	public int getActualIdx()
	{
		return mParentQuestion != null ? mParentQuestion.getActualIdx() : getmIdx();
	}

	public String getVarName()
	{
		return mLogicQuestion.getVariableName();
	}

	public eQuestionType getQuestionType()
	{
		return mLogicQuestion.getQuestionType();
	}

	public String GetEMUName()
	{
		return mLogicQuestion.GetEMUName();
	}

	/**
	 * The question as the interview log shows it, one line ending with a line break, e.g.
	 * "Q[3] QID[57] Var[Q_3] Type[eqtAmerican]: What is..." plus the iteration when it has one.
	 */
	public String GetEmuFull()
	{
		String iteration = getPreSetIterationValue();
		String text = "";
		try
		{
			text = ExecuteEngine.GetTrimmedTextForLog(this, eSurveyTextItemType.Question, Html.fromHtml(getFinalDisplayText()).toString().trim());
		}
		catch (Exception ex)
		{
		}
		return String.format("%1$s Var[%2$s] Type[%3$s]%4$s: %5$s\n", GetEMUName(), getVarName(), getQuestionType(),
				DotNetToJavaStringHelper.isNullOrEmpty(iteration) ? "" : String.format(" IID[%1$s]", iteration), text);
	}

	public String GetDebugName()
	{
		return String.format("%1$s %2$s %3$s", getClass().getSimpleName(), GetEMUName(), getPreSetIterationValue());
	}

	public IQuestionExecutionProvider getExecutionProvider()
	{
		if (mExecutionProvider == null)
		{
			mExecutionProvider = new DefaultQuestionExecutionProvider(this);
		}
		return mExecutionProvider;
	}

	public void setExecutionProvider(IQuestionExecutionProvider inValue)
	{
		mExecutionProvider = inValue;
	}

	public void setTextResolver(ITextResolver inResolver)
	{
		mTextResolver = inResolver;
	}

	public void setDisplayIdx(int inValue)
	{
		mDisplayIdx = inValue;
	}

	public void setPageIdx(int inValue)
	{
		mPageIdx = inValue;
	}

	// +==========================================================+
	// | Kind of question                                         |
	// +==========================================================+

	public boolean getIsChapterIntro()
	{
		return mLogicQuestion.getIsChapterHeader();
	}

	/**
	 * Questions the engine answers itself and never shows: expressions, and GPS/date questions
	 * that capture their result silently.
	 */
	public boolean getIsSilent()
	{
		boolean retVal = false;
		switch (getQuestionType())
		{
			case eqtExpression:
				retVal = true;
				break;
			case eqtGPSQuestion:
			case eqtDateTime:
				retVal = IsFlagSet("RenderingFlags6", eRenderingFlags6.SilentCaptureResult.getValue());
				break;
			default:
				break;
		}
		return retVal;
	}

	/**
	 * Questions whose answer is not worth logging in the page summary.
	 */
	public boolean getIsTrivial()
	{
		return getIsSilent() || getQuestionType() == eQuestionType.eqtNoQuestion;
	}

	/**
	 * The answer is an image (signature or painting) rather than text.
	 */
	public boolean getIsBinaryData()
	{
		return getQuestionType() == eQuestionType.eqtFreeText && (mLogicQuestion.getShowAsSignature() || mLogicQuestion.getShowAsPaintOnImage());
	}

	public boolean getIsBucketQuestion()
	{
		return mEngine != null && mEngine.IsQuestionInBuckets(this);
	}

	public boolean getHasToptics()
	{
		return mLogicQuestion.getIsTopicsQuestion() && getTopics().getCount() > 0;
	}

	/**
	 * A question that needs answers (or topics) but has none visible; it counts as answered.
	 */
	public boolean getIsQuestionWithNoAnswersTopics()
	{
		return (mLogicQuestion.getIsAnswersQuestion() && !AnyAnswerVisible()) || (mLogicQuestion.getIsTopicsQuestion() && !AnyTopicVisible());
	}

	public boolean getHasAttachments()
	{
		return mLogicQuestion.getQuestionAttachments().size() > 0 || (mEngine != null && mEngine.HasQuestionAttachmentsFromSource(this));
	}

	public STGAttachmentItem[] GetAttachmentItems(eQuestionAttachmentSourceType inType)
	{
		return mEngine != null ? mEngine.GetQuestionAttachments(this, inType) : null;
	}

	public Guid getHeaderAttachment()
	{
		return getExecutionProvider().getHeaderAttachment();
	}

	public boolean getShowEndOfList()
	{
		return IsFlagSet("RenderingFlags3", eRenderingFlags3.ShowEndOfList.getValue());
	}

	public int getRepeatHeader()
	{
		return getExecutionProvider().getRepeatHeader();
	}

	public int getNumOfColumns()
	{
		return getExecutionProvider().getNumOfColumns();
	}

	public boolean getRTL()
	{
		return mLogicQuestion.getEffectiveRTL();
	}

	public Html.TagHandler getTagHandler()
	{
		return getExecutionProvider().getTagHandler();
	}

	public boolean getShouldCheckErrorsOnStart()
	{
		return getExecutionProvider().getShouldCheckErrorsOnStart();
	}

	public boolean getAllowNull()
	{
		return getExecutionProvider().getAllowNull();
	}

	public double getRangeMin()
	{
		return getExecutionProvider().getRangeMin();
	}

	public double getRangeMax()
	{
		return getExecutionProvider().getRangeMax();
	}

	public boolean ShouldShowSingleAsCheckbox()
	{
		return getExecutionProvider().getShowSingleAsCheckbox();
	}

	public boolean getClearInvisible()
	{
		return getExecutionProvider().getClearInvisible();
	}

	public int getNumericPrecision()
	{
		return getExecutionProvider().getNumericPrecision();
	}

	public int getNumericScale()
	{
		return getExecutionProvider().getNumericScale();
	}

	public boolean getLimitFreeText()
	{
		return getExecutionProvider().getLimitFreeText();
	}

	public int getFreeTextLimit()
	{
		return getExecutionProvider().getFreeTextLimit();
	}

	public boolean getLimitFreeTextMin()
	{
		return getExecutionProvider().getLimitFreeTextMin();
	}

	public int getFreeTextLimitMin()
	{
		return getExecutionProvider().getFreeTextLimitMin();
	}

	/**
	 * The attachment type a multimedia question collects.
	 */
	public eAttachmentType GetAttachmentType()
	{
		eAttachmentType retVal = eAttachmentType.Picture;
		eCollectType type = mLogicQuestion.getCollectType();
		if (type != null)
		{
			switch (type)
			{
				case Sound:
					retVal = eAttachmentType.Sound;
					break;
				case Video:
					retVal = eAttachmentType.Video;
					break;
				case Document:
					retVal = eAttachmentType.Document;
					break;
				case Custom:
					retVal = eAttachmentType.Custom;
					break;
				default:
					break;
			}
		}
		return retVal;
	}

	/**
	 * The file extensions a custom multimedia question accepts (question internal property
	 * MultimediaCustomExtensions, separated by commas, semicolons or spaces), without dots; null
	 * when none are set.
	 */
	public String[] getMultimediaCustomExtensions()
	{
		String[] retVal = null;
		Object props = GetColumn("InternalProps");
		if (props != null)
		{
			String value = new QuestionInternalProps(props.toString()).GetString(QuestionInternalProps.eColumns.MultimediaCustomExtensions, "");
			ArrayList<String> list = new ArrayList<String>();
			for (String ext : value.split("[,; ]"))
			{
				String trimmed = ext.trim();
				while (trimmed.startsWith(".") || trimmed.startsWith("*"))
				{
					trimmed = trimmed.substring(1);
				}
				if (trimmed.length() > 0)
				{
					list.add(trimmed);
				}
			}
			retVal = list.size() > 0 ? list.toArray(new String[0]) : null;
		}
		return retVal;
	}

	public boolean getIsDualScreen()
	{
		return getExecutionProvider().getIsDualScreen();
	}

	public boolean getIsSuperGridSubQuestion()
	{
		return getExecutionProvider().getIsSuperGridSubQuestion();
	}

	/**
	 * Whether the question text is HTML: the engine's setting, unless the question overrides the
	 * survey's, or the execution provider forces it.
	 */
	public boolean getUseHTML()
	{
		boolean retVal = mEngine != null && mEngine.getUseHTML();
		if (IsFlagSet("RenderingFlags4", eRenderingFlags4.OverrideSurveyDoNotUseHtml.getValue()))
		{
			retVal = !IsFlagSet("RenderingFlags4", eRenderingFlags4.DoNotUseHtml.getValue());
		}
		return retVal || getExecutionProvider().getForceHTML();
	}

	/**
	 * Answer and topic texts are shown as HTML when the question uses HTML, the survey allows it
	 * for answers and the item has an HTML text.
	 */
	public boolean getUseHTMLInAnswersAndTopics(IAnswer inAnswer)
	{
		return getUseHTML() && inAnswer != null && !mLogicQuestion.getSurvey().getDoNotUseHtmlInAnswersAndTopics() && inAnswer.getHasHtml();
	}

	// +==========================================================+
	// | Panel heights                                            |
	// +==========================================================+

	public boolean getIsAPanelMaxPage()
	{
		return mLogicQuestion.getSurvey().getINTERNALDefaultAnswerPanelHeightMode() == ePanelHeight.MaxPage;
	}

	/**
	 * The question text panel height in dp (0 for automatic), from the survey's default.
	 */
	public float getBaseQPanelHeight()
	{
		Survey survey = mLogicQuestion.getSurvey();
		return GetPanelHeight(survey.getINTERNALDefaultQuestionPanelHeightMode(), survey.getDefTextPanelHeight());
	}

	/**
	 * The answer panel height in dp (0 for automatic), from the survey's default.
	 */
	public float getBaseAPanelHeight()
	{
		Survey survey = mLogicQuestion.getSurvey();
		return GetPanelHeight(survey.getINTERNALDefaultAnswerPanelHeightMode(), survey.getDefAnswerPanelHeight());
	}

	private static float GetPanelHeight(ePanelHeight inMode, int inCustomHeight)
	{
		float retVal = 0;
		if (inMode != null)
		{
			switch (inMode)
			{
				case Custom:
					retVal = inCustomHeight;
					break;
				case Small:
					retVal = kPanelHeightSmall;
					break;
				case Regular:
					retVal = kPanelHeightRegular;
					break;
				case Big:
					retVal = kPanelHeightBig;
					break;
				case Huge:
					retVal = kPanelHeightHuge;
					break;
				default:
					break;
			}
		}
		return retVal;
	}

	// +==========================================================+
	// | Visibility and state                                     |
	// +==========================================================+

	public boolean getRulesVisible()
	{
		return mRulesVisible;
	}

	public void setRulesVisible(boolean inValue)
	{
		mRulesVisible = inValue;
	}

	/**
	 * Rules visibility for the question tree: the question's and its chapter's.
	 */
	public boolean getTreeRulesVisible()
	{
		return mRulesVisible && (mChapter == null || mChapter.getEffectiveVisible());
	}

	/**
	 * A question the surveyor never sees: marked not to render, silent, or a chapter intro of a
	 * chapter that is not shown or has no text.
	 */
	public boolean getQuestionWillNeverBeShown()
	{
		boolean retVal = mLogicQuestion.getDontRenderQuestion() || getIsSilent();
		if (!retVal && getIsChapterIntro())
		{
			Chapter chapter = getLogicChapter();
			retVal = mDoNotShowChapter || chapter == null || Utils.IsFlagSet(chapter.getRenderFlags(), eChapterRenderFlags.DontRender.getValue())
					|| (DotNetToJavaStringHelper.isNullOrEmpty(mLogicQuestion.getText()) && DotNetToJavaStringHelper.isNullOrEmpty(mLogicQuestion.getTextHTML()));
		}
		return retVal;
	}

	/**
	 * Questions that do not count as an active question of a page.
	 */
	public boolean getQuestionShouldNotTakeUpPage()
	{
		return getQuestionWillNeverBeShown();
	}

	public boolean getQuestionNoPartOfSurvey()
	{
		return mLogicQuestion.getDoNotShowToSurveyor();
	}

	public boolean getEffectiveVisible()
	{
		return mRulesVisible && !getQuestionWillNeverBeShown() && !getQuestionNoPartOfSurvey();
	}

	/**
	 * Shown in the question tree (table of contents).
	 */
	public boolean getShowInTree()
	{
		return !getQuestionWillNeverBeShown() && !getQuestionNoPartOfSurvey();
	}

	public boolean getStartsANewPage()
	{
		boolean retVal = mLogicQuestion.getStartsANewPage();
		if (!retVal && getIsChapterIntro() && getLogicChapter() != null)
		{
			retVal = Utils.IsFlagSet(getLogicChapter().getRenderFlags(), eChapterRenderFlags.StartsANewPage.getValue());
		}
		return retVal;
	}

	public void SetDoNotShowChapter(boolean inValue)
	{
		mDoNotShowChapter = inValue;
	}

	public boolean getWasEverDisplayed()
	{
		return mWasEverDisplayed;
	}

	public void setWasEverDisplayed(boolean inValue)
	{
		mWasEverDisplayed = inValue;
	}

	public boolean getHasJumpRules()
	{
		return mHasJumpRules;
	}

	public void setHasJumpRules(boolean inValue)
	{
		mHasJumpRules = inValue;
	}

	public void SetIsReadOnly(boolean inValue)
	{
		mIsReadOnly = inValue;
	}

	/**
	 * Read-only when user logic made it so, or else when the question, its chapter or the survey
	 * is read-only.
	 */
	public boolean EffectiveIsReadOnly()
	{
		boolean retVal;
		if (mIsReadOnly != null)
		{
			retVal = mIsReadOnly.booleanValue();
		}
		else
		{
			retVal = mLogicQuestion.getIsReadOnly() || (mChapter != null && mChapter.getEffectiveIsReadOnly())
					|| (mLogicQuestion.getSurvey() != null && mLogicQuestion.getSurvey().getReadOnly());
		}
		return retVal;
	}

	public boolean getTakeNullIntoAccountOverride()
	{
		return mTakeNullIntoAccountOverride;
	}

	/**
	 * While true, an answer flagged as null still counts as answered.
	 */
	public void setTakeNullIntoAccountOverride(boolean inValue)
	{
		mTakeNullIntoAccountOverride = inValue;
	}

	// +==========================================================+
	// | Error message                                            |
	// +==========================================================+

	public String getErrorMsg()
	{
		return mErrorMsg;
	}

	protected void setErrorMsg(String inValue)
	{
		mErrorMsg = inValue == null ? "" : inValue;
	}

	public void HideErrorMsg()
	{
		setErrorMsg("");
	}

	/**
	 * Sets the validation text of user logic; null clears the message.
	 */
	public void UpdateErrorMsg(String inMessage)
	{
		setErrorMsg(inMessage == null ? "" : inMessage);
	}

	/**
	 * Recalculates the message of a question that is not answered correctly and reports the
	 * message the question shows.
	 */
	public void UpdateErrorMsgBase(RefObject<String> outReason)
	{
		UpdateErrorMsgNew();
		outReason.argvalue = getErrorMsg();
	}

	// +==========================================================+
	// | Subject answers                                          |
	// +==========================================================+

	/**
	 * The iteration value the question is shown for: a preset one (iteration copies) or its
	 * chapter's current one; "" outside iterations.
	 */
	public String getPreSetIterationValue()
	{
		String retVal = "";
		try
		{
			retVal = getExecutionProvider().getIterationValue();
		}
		catch (Exception ex)
		{
		}
		return retVal == null ? "" : retVal;
	}

	/**
	 * The last iteration ID of the question's iteration value, -1 outside iterations.
	 */
	public int getIterationID()
	{
		return Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(getPreSetIterationValue());
	}

	/**
	 * The 1-based position of the current iteration in its chapter, -1 outside iterations.
	 */
	public int getIterationIdxUser()
	{
		int retVal = -1;
		int iterID = getIterationID();
		Chapter iterChapter = getLogicChapter() != null ? getLogicChapter().GetIterationChapter() : null;
		if (iterID != -1 && iterChapter != null)
		{
			retVal = iterChapter.GetIterationIndex(iterID, true);
		}
		return retVal;
	}

	public LinkedHashSet<String> getEnteredIterations()
	{
		return getExecutionProvider().getEnteredIterations();
	}

	public SubjectAnswer getCurrSubjectAnswer()
	{
		return GetSubjectAnswer(getPreSetIterationValue(), true);
	}

	/**
	 * The answer for an iteration value: null means the current iteration, "" the answer outside
	 * iterations. With inCreate a missing answer is created (and kept); otherwise null is
	 * returned for it. Iteration copies keep their answers with the question they were made
	 * from.
	 */
	public SubjectAnswer GetSubjectAnswer(String inIteration, boolean inCreate)
	{
		if (mParentQuestion != null)
		{
			return mParentQuestion.GetSubjectAnswer(inIteration == null ? getPreSetIterationValue() : inIteration, inCreate);
		}
		String iteration = inIteration == null ? getPreSetIterationValue() : inIteration;
		SubjectAnswer retVal;
		if (iteration.length() == 0)
		{
			if (mSubjectAnswer == null && inCreate)
			{
				mSubjectAnswer = CreateSubjectAnswer("");
			}
			retVal = mSubjectAnswer;
		}
		else
		{
			retVal = mIterationAnswers.get(iteration);
			if (retVal == null && inCreate)
			{
				retVal = CreateSubjectAnswer(iteration);
				mIterationAnswers.put(iteration, retVal);
			}
		}
		return retVal;
	}

	/**
	 * Attaches the subject's answer outside iterations (a re-opened interview); the subject's
	 * answers for the iterations of the question are taken with it.
	 */
	public void SetSubjectAnswer(SubjectAnswer inAnswer)
	{
		mSubjectAnswer = inAnswer;
		mIterationAnswers.clear();
		if (mEngine != null && mEngine.getCurrentSubject() != null)
		{
			Chapter iterChapter = getLogicChapter() != null ? getLogicChapter().GetIterationChapter() : null;
			for (SubjectAnswer sa : mEngine.getCurrentSubject().getSubjectAnswers().GetAnswersByQuestionID(getID(), true))
			{
				String iteration = sa.getIterationValue();
				// answers saved with an iteration index only belong to a single iteration level
				if (DotNetToJavaStringHelper.isNullOrEmpty(iteration) && iterChapter != null)
				{
					iteration = Chapter.ChapterIterationValueBase.GetIterationValueFromIteration(iterChapter.getID(), sa.getIterationIdx());
				}
				if (!DotNetToJavaStringHelper.isNullOrEmpty(iteration) && !mIterationAnswers.containsKey(iteration))
				{
					mIterationAnswers.put(iteration, sa);
				}
			}
		}
	}

	private SubjectAnswer CreateSubjectAnswer(String inIteration)
	{
		SubjectAnswer retVal = new SubjectAnswer(mLogicQuestion);
		retVal.mSubjectID = (mEngine != null && mEngine.getCurrentSubject() != null) ? mEngine.getCurrentSubject().getID() : -1;
		retVal.setScaleID(mLogicQuestion.getScaleID());
		retVal.setTopicScaleID(mLogicQuestion.getTopicScaleID());
		retVal.setIterationValue(inIteration);
		int iterID = Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(inIteration);
		retVal.setIterationID(iterID);
		retVal.setIterationIdx(iterID);
		if (iterID != -1)
		{
			Chapter iterChapter = getLogicChapter() != null ? getLogicChapter().GetIterationChapter() : null;
			if (iterChapter != null)
			{
				retVal.setIterationName(iterChapter.GetIterationName(iterID, ""));
			}
		}
		if (getQuestionType() == eQuestionType.eqtNoQuestion)
		{
			retVal.setVisited(true);
		}
		return retVal;
	}

	/**
	 * Every answer of the question: the one outside iterations first, then those of the
	 * iterations.
	 */
	private ArrayList<SubjectAnswer> GetAllSubjectAnswers()
	{
		ArrayList<SubjectAnswer> retVal = new ArrayList<SubjectAnswer>();
		if (mParentQuestion != null)
		{
			retVal = mParentQuestion.GetAllSubjectAnswers();
		}
		else
		{
			if (mSubjectAnswer != null)
			{
				retVal.add(mSubjectAnswer);
			}
			retVal.addAll(mIterationAnswers.values());
		}
		return retVal;
	}

	/**
	 * Clears the values of the current answer before a renderer writes a new one; the null flag
	 * stays.
	 */
	public void ResetSubjectAnswer()
	{
		getCurrSubjectAnswer().Reset();
	}

	/**
	 * Marks an answer as null (not answered) or not; the values stay.
	 */
	public void SetAnswerNull(boolean inIsNull, SubjectAnswer inAnswer)
	{
		if (inAnswer != null)
		{
			inAnswer.setIsNullAnswer(inIsNull);
			try
			{
				getExecutionProvider().NotifyNullStateChange(getmIdx(), inIsNull);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Clears the values of an answer and marks it null.
	 */
	public void ClearValue(SubjectAnswer inAnswer)
	{
		if (inAnswer != null)
		{
			inAnswer.Reset();
			SetAnswerNull(true, inAnswer);
		}
	}

	/**
	 * After the question was checked on leaving its page: marks the answer null when it was not
	 * answered, and as answered otherwise.
	 */
	public void SetAfterVisit(boolean inIsNull)
	{
		SetAnswerNull(inIsNull, getCurrSubjectAnswer());
	}

	public void ClearAnswerAllIterations()
	{
		for (SubjectAnswer sa : GetAllSubjectAnswers())
		{
			ClearValue(sa);
		}
		DoUIRefresh();
	}

	public void ClearWasAnsweredAllIterations()
	{
		for (SubjectAnswer sa : GetAllSubjectAnswers())
		{
			SetAnswerNull(true, sa);
		}
	}

	/**
	 * Whether an answer holds a value. An answer flagged null counts as not answered when
	 * inTakeNullIntoAccount is true; null leaves it to the engine (TreatIsNullAnswersAsNull and
	 * this question's override).
	 */
	public boolean GetWasAnswered(SubjectAnswer inAnswer, Boolean inTakeNullIntoAccount)
	{
		boolean retVal = false;
		if (inAnswer != null && !inAnswer.IsEmpty())
		{
			if (!inAnswer.getIsNullAnswer())
			{
				retVal = true;
			}
			else if (inTakeNullIntoAccount != null)
			{
				retVal = !inTakeNullIntoAccount.booleanValue();
			}
			else
			{
				retVal = mEngine == null || mEngine.ValidateSubjectAnswer(inAnswer, mTakeNullIntoAccountOverride);
			}
		}
		return retVal;
	}

	public boolean getWasAnswered()
	{
		return GetWasAnswered(getCurrSubjectAnswer(), null);
	}

	/**
	 * Answered with a value that is not flagged null.
	 */
	public boolean getWasAnsweredNotNull()
	{
		SubjectAnswer sa = getCurrSubjectAnswer();
		return sa != null && !sa.IsEmpty() && !sa.getIsNullAnswer();
	}

	public boolean WasAnsweredAnyIteration(Boolean inTakeNullIntoAccount)
	{
		boolean retVal = false;
		for (SubjectAnswer sa : GetAllSubjectAnswers())
		{
			if (GetWasAnswered(sa, inTakeNullIntoAccount))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * An answered question is correct when its type's checks pass and, with an end-of-list box,
	 * the box is ticked. An unanswered one is correct when it needs no answer (null allowed,
	 * chapter intro, no-question, silent or read-only).
	 */
	public boolean getWasAnsweredCorrectly()
	{
		boolean retVal;
		if (getWasAnswered())
		{
			retVal = getSpecificWasAnsweredCorrectly() && (!getShowEndOfList() || getEndOfListTicked());
		}
		else
		{
			retVal = getAllowNull() || getIsChapterIntro() || getQuestionType() == eQuestionType.eqtNoQuestion || getIsSilent() || EffectiveIsReadOnly()
					|| getIsQuestionWithNoAnswersTopics();
		}
		return retVal;
	}

	/**
	 * Whether the answer given breaks a hard validation; null allowance plays no part. A question
	 * without hard validations accepts any answer.
	 */
	public boolean getWasAnsweredCorrectlyIgnoreNull()
	{
		return !getHasHardValidations() || getSpecificWasAnsweredCorrectly();
	}

	/**
	 * The closing question of a chapter was reached.
	 */
	public boolean getWasFilled()
	{
		SubjectAnswer sa = getCurrSubjectAnswer();
		return mWasEverDisplayed || (sa != null && (sa.getVisited() || !sa.IsEmpty()));
	}

	/**
	 * Copies the question's answers into ioAnswers (saving the subject). The answer outside
	 * iterations is always written, so the answers keep the question order; iteration answers
	 * only when they hold something. When the subject is completed (inNotCompleted false) and
	 * visited answers are not kept, a question the rules hide at the end has its values dropped.
	 * Durations of empty answers are dropped unless inKeepDurations.
	 */
	public void WriteClonedSubjecAnswers(boolean inNotCompleted, boolean inKeepVisited, boolean inKeepDurations, int inAnswerIdx, int inSubjectID,
			SubjectAnswers ioAnswers)
	{
		if (mSubjectAnswer == null)
		{
			mSubjectAnswer = CreateSubjectAnswer("");
		}
		boolean dropValues = !inNotCompleted && !inKeepVisited && !mRulesVisible;
		for (SubjectAnswer sa : GetAllSubjectAnswers())
		{
			if (sa != mSubjectAnswer && !sa.getHasData() && !sa.getVisited() && !(inKeepDurations && sa.HasDuration()))
			{
				continue;
			}
			SubjectAnswer copy = sa.clone();
			if (dropValues)
			{
				copy.Reset();
				copy.setIsNullAnswer(true);
			}
			if (!inKeepDurations && !copy.getHasData() && copy.HasDuration())
			{
				copy.setPrevQuesIdx(0);
			}
			copy.mSubjectID = inSubjectID;
			copy.setQuestionID(getID());
			copy.setAnswerIdx(inAnswerIdx);
			ioAnswers.Add(copy);
		}
	}

	/**
	 * Marks the answers with a value as kept over a survey version change.
	 */
	public void SetVersionChange()
	{
		for (SubjectAnswer sa : GetAllSubjectAnswers())
		{
			if (sa.getHasData())
			{
				sa.setSetOnVersionChange(true);
			}
		}
	}

	/**
	 * The copy of the question for one iteration of a super grid, created on first request.
	 * The copy shows and answers that iteration, and keeps its answers with this question.
	 */
	public ExecuteQuestion GetIterationExecuteQuestion(String inIterationValue)
	{
		if (mParentQuestion != null)
		{
			return mParentQuestion.GetIterationExecuteQuestion(inIterationValue);
		}
		String iteration = inIterationValue == null ? "" : inIterationValue;
		ExecuteQuestion retVal = mIterationQuestions.get(iteration);
		if (retVal == null && mEngine != null)
		{
			retVal = mEngine.CreateExecuteQuestion(mLogicQuestion, mDoNotShowChapter, this);
			if (retVal != null)
			{
				retVal.mEngine = mEngine;
				retVal.mChapter = mChapter;
				retVal.mHasJumpRules = mHasJumpRules;
				retVal.mDisplayIdx = mDisplayIdx;
				retVal.getExecutionProvider().setIterationValue(iteration);
				retVal.getExecutionProvider().setIsSuperGridSubQuestion(getLogicChapter() != null && getLogicChapter().getSuperGrid() && !getIsChapterIntro());
				retVal.PrepQuestion();
				retVal.mRulesVisible = mRulesVisible;
				mIterationQuestions.put(iteration, retVal);
			}
		}
		return retVal != null ? retVal : this;
	}

	// +==========================================================+
	// | Life cycle                                               |
	// +==========================================================+

	/**
	 * Brings the run-time state back to the design for a new subject: visibility, texts set by
	 * user logic, font scales, read-only, error message and the iteration copies. The order of
	 * answers and topics (randomized before) stays.
	 */
	public void PrepQuestion()
	{
		mErrorMsg = "";
		mRulesVisible = true;
		mIsReadOnly = null;
		mStartTime = 0;
		mTakeNullIntoAccountOverride = false;
		mProgrammaticText = "";
		mDisplayTextParams = null;
		mProgrammaticInstructions = "";
		mInstructionsParams = null;
		mProgrammaticExtraLabels = new QuestionExtraLabels();
		mExtraLabelParams.clear();
		mIterationQuestions.clear();
		InitFontScales();
		InitVisibility();
	}

	/**
	 * Drops the question's answers; a new empty answer outside iterations is made for the
	 * current subject.
	 */
	public void ClearQuestion()
	{
		if (mParentQuestion == null)
		{
			mIterationAnswers.clear();
			mSubjectAnswer = CreateSubjectAnswer("");
		}
		mWasEverDisplayed = false;
	}

	/**
	 * User logic's reset: clears the current answer and the views.
	 */
	public void ResetQuestion()
	{
		ClearValue(getCurrSubjectAnswer());
		HideErrorMsg();
		DoUIRefresh();
	}

	/**
	 * Going back from the question's page clears its answer, unless the question or one of its
	 * chapters keeps answers when going back.
	 */
	public void ClearQuestionAnswerDueToBack()
	{
		boolean keep = Utils.IsFlagSet(GetFlags("LogicFlags"), eLogicFlags.DoNotClearAnswerWhenGoingBack.getValue());
		Chapter chapter = getLogicChapter();
		while (!keep && chapter != null)
		{
			keep = Utils.IsFlagSet(chapter.getLogicFlags(), jaltadex.zenrimex.logic.eChapterLogicFlags.DoNotClearAnswerWhenGoingBack.getValue());
			chapter = chapter.getParent();
		}
		if (!keep)
		{
			ClearValue(getCurrSubjectAnswer());
		}
	}

	/**
	 * The question's page is shown: an AlwaysResetBeforeShow question is cleared, the visit is
	 * counted, the time starts and user logic's start script runs.
	 */
	public void StartQuestion(IUserLogic inUserLogic)
	{
		if (!mRulesVisible)
		{
			return;
		}
		SubjectAnswer sa = getCurrSubjectAnswer();
		if (Utils.IsFlagSet(GetFlags("LogicFlags"), eLogicFlags.AlwaysResetBeforeShow.getValue()))
		{
			ClearValue(sa);
		}
		if (sa.getPrevQuesIdx() < 0)
		{
			sa.setPrevQuesIdx(0);
		}
		sa.setVisits(sa.getVisits() + 1);
		mStartTime = System.currentTimeMillis();
		if (inUserLogic != null)
		{
			RefObject<String> error = new RefObject<String>("");
			inUserLogic.StartQuestion(getmIdx(), error);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(error.argvalue) && mEngine != null)
			{
				mEngine.DoEmulatorMessage(this, getPreSetIterationValue(), "Error in Start Question Script: " + error.argvalue);
			}
		}
	}

	/**
	 * The question's page is left: user logic's end script runs for a visible question and the
	 * time on it is added to the answer; an invisible question loses its answer when the
	 * question clears invisible answers.
	 */
	public void EndQuestion(IUserLogic inUserLogic)
	{
		if (mRulesVisible)
		{
			if (inUserLogic != null)
			{
				RefObject<String> error = new RefObject<String>("");
				inUserLogic.EndQuestion(getmIdx(), error);
				if (!DotNetToJavaStringHelper.isNullOrEmpty(error.argvalue) && mEngine != null)
				{
					mEngine.DoEmulatorMessage(this, getPreSetIterationValue(), "Error in End Question Script: " + error.argvalue);
				}
			}
			AddDuration();
			StopRecording(false);
		}
		else if (getExecutionProvider().getClearInvisible())
		{
			SubjectAnswer sa = GetSubjectAnswer(null, false);
			if (sa != null && sa.getHasData())
			{
				ClearValue(sa);
				if (mEngine != null)
				{
					mEngine.DoEmulatorMessage(this, getPreSetIterationValue(), "Answer cleared, question is not visible");
				}
			}
		}
	}

	/**
	 * Adds the seconds since StartQuestion to the answer's duration (kept in 16 bits).
	 */
	private void AddDuration()
	{
		if (mStartTime > 0)
		{
			SubjectAnswer sa = getCurrSubjectAnswer();
			int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
			if (sa.getPrevQuesIdx() < 0)
			{
				sa.setPrevQuesIdx(0);
			}
			sa.setDuration(Math.min(0xFFFF, sa.getDuration() + Math.max(0, seconds)));
			mStartTime = 0;
		}
	}

	/**
	 * Counts the question's answers for quality control (see QCUtils.FlagQuestion).
	 */
	public void FlagQuestion(QCUtils.QCCounters inCounters, long inSurveyFlags)
	{
		long flags = QCUtils.GetQCFlagsForQuestion(inSurveyFlags, this);
		if (flags != 0)
		{
			for (SubjectAnswer sa : GetAllSubjectAnswers())
			{
				QCUtils.FlagQuestion(inCounters, flags, sa, this);
			}
		}
	}

	/**
	 * Starts the question's silent recording when the question asks for one and user logic
	 * agrees.
	 */
	public void HandleQuestionStartRecordings()
	{
		try
		{
			if (mEngine != null && !mRecording && Utils.IsFlagSet(GetFlags("LogicFlags2"), eLogicFlags2.SilentRecording.getValue()))
			{
				ISoundRecEx rec = mEngine.getSoundRecQC();
				if (rec != null && mEngine.OnSilentRecordingShouldRun(true, getmIdx() + 1))
				{
					mRecording = rec.StartRecordingEx(getmIdx() + 1, getID(), getPreSetIterationValue(), "Question Automatic Silent Recording",
							eRecordingSource.QualityControl, mLogicQuestion.getContainsPersonallyIdentifiableInformation());
				}
			}
		}
		catch (Exception ex)
		{
			mRecording = false;
		}
	}

	/**
	 * Stops the question's silent recording, if one runs.
	 */
	public void StopRecording(boolean inGoingBack)
	{
		if (mRecording)
		{
			mRecording = false;
			try
			{
				ISoundRecEx rec = mEngine != null ? mEngine.getSoundRecQC() : null;
				if (rec != null)
				{
					rec.StopRecordingEx(getmIdx() + 1, getID(), getPreSetIterationValue(), "Question Automatic Silent Recording",
							mLogicQuestion.getContainsPersonallyIdentifiableInformation());
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * The chosen answers as text, comma separated (extended screen summary).
	 */
	public String GetAnswersSummaryString()
	{
		String retVal = "";
		try
		{
			SubjectAnswer sa = getCurrSubjectAnswer();
			if (sa != null && sa.getHasData())
			{
				ShortSubjectAnswer[] answers = Question.GetShortSubjectAnswers(mLogicQuestion, false, eTextType.Default, sa, true, false, false,
						sa.getIterationIdx(), mEngine, false);
				ArrayList<String> texts = new ArrayList<String>();
				for (ShortSubjectAnswer ans : answers)
				{
					if (!DotNetToJavaStringHelper.isNullOrEmpty(ans.getAnswerText()))
					{
						texts.add(ans.getAnswerText());
					}
				}
				retVal = DotNetToJavaStringHelper.join(", ", texts.toArray(new String[0]));
			}
		}
		catch (Exception ex)
		{
		}
		return retVal;
	}

	// +==========================================================+
	// | Answers and topics                                       |
	// +==========================================================+

	public Answers getAnswers()
	{
		return mLogicQuestion.getAnswers();
	}

	public Topics getTopics()
	{
		return mLogicQuestion.getTopics();
	}

	/**
	 * Hidden answers and topics of the design start invisible.
	 */
	private void InitVisibility()
	{
		mInvisibleAnswers = new ArrayList<Integer>();
		mInvisibleTopics = new ArrayList<Integer>();
		mInvisibleTopicAnswers = new HashMap<Integer, ArrayList<Integer>>();
		for (Answer ans : getAnswers())
		{
			if (!ans.getIsActive() || ans.getEffectiveHidden())
			{
				mInvisibleAnswers.add(ans.getIndex());
			}
		}
		for (Topic topic : getTopics())
		{
			if (!topic.getIsActive() || topic.getHidden())
			{
				mInvisibleTopics.add(topic.getIndex());
			}
		}
	}

	public ArrayList<Integer> getInvisibleAnswerIndices()
	{
		return mInvisibleAnswers;
	}

	public ArrayList<Integer> getInvisibleTopicIndices()
	{
		return mInvisibleTopics;
	}

	public HashMap<Integer, ArrayList<Integer>> getInvisibleTopicAnswersIndices()
	{
		return mInvisibleTopicAnswers;
	}

	/**
	 * Shows or hides an answer by index; -1 applies to all answers.
	 */
	public void SetVisibleAnswer(int inAnsIdx, boolean inVisible)
	{
		if (inAnsIdx == -1)
		{
			for (Answer ans : getAnswers())
			{
				SetVisible(mInvisibleAnswers, ans.getIndex(), inVisible);
			}
		}
		else
		{
			SetVisible(mInvisibleAnswers, inAnsIdx, inVisible);
		}
	}

	public void SetVisibleTopic(int inTopicIdx, boolean inVisible)
	{
		SetVisibleTopic(inTopicIdx, inVisible, false);
	}

	/**
	 * Shows or hides a topic by index; -1 applies to all topics. inDisplayOnly marks a change made
	 * to filter what is shown (Dimensions) rather than by user logic; both change the same
	 * visibility.
	 */
	public void SetVisibleTopic(int inTopicIdx, boolean inVisible, boolean inDisplayOnly)
	{
		if (inTopicIdx == -1)
		{
			for (Topic topic : getTopics())
			{
				SetVisible(mInvisibleTopics, topic.getIndex(), inVisible);
			}
		}
		else
		{
			SetVisible(mInvisibleTopics, inTopicIdx, inVisible);
		}
	}

	/**
	 * Shows or hides an answer of one topic; -1 as answer index applies to all the topic's
	 * answers, -1 as topic index to all topics. inDisplayOnly as in SetVisibleTopic.
	 */
	public void SetTopicAnswerVisible(int inTopicIdx, int inAnsIdx, boolean inVisible, boolean inDisplayOnly)
	{
		if (inTopicIdx == -1)
		{
			for (Topic topic : getTopics())
			{
				SetTopicAnswerVisible(topic.getIndex(), inAnsIdx, inVisible, inDisplayOnly);
			}
			return;
		}
		ArrayList<Integer> invisible = mInvisibleTopicAnswers.get(inTopicIdx);
		if (invisible == null)
		{
			invisible = new ArrayList<Integer>();
			mInvisibleTopicAnswers.put(inTopicIdx, invisible);
		}
		if (inAnsIdx == -1)
		{
			for (Answer ans : getAnswers())
			{
				SetVisible(invisible, ans.getIndex(), inVisible);
			}
		}
		else
		{
			SetVisible(invisible, inAnsIdx, inVisible);
		}
		if (invisible.size() == 0)
		{
			mInvisibleTopicAnswers.remove(inTopicIdx);
		}
	}

	private static void SetVisible(ArrayList<Integer> ioInvisible, int inIdx, boolean inVisible)
	{
		int pos = ioInvisible.indexOf(inIdx);
		if (inVisible && pos != -1)
		{
			ioInvisible.remove(pos);
		}
		else if (!inVisible && pos == -1)
		{
			ioInvisible.add(inIdx);
		}
	}

	public boolean IsAnswerVisible(int inAnsIdx)
	{
		return inAnsIdx == -1 ? AllAnswersVisible() : !mInvisibleAnswers.contains(inAnsIdx);
	}

	public boolean IsTopicVisible(int inTopicIdx)
	{
		return inTopicIdx == -1 ? AllTopicsVisible() : !mInvisibleTopics.contains(inTopicIdx);
	}

	public boolean IsTopicAnswerVisible(int inTopicIdx, int inAnsIdx)
	{
		ArrayList<Integer> invisible = mInvisibleTopicAnswers.get(inTopicIdx);
		return IsAnswerVisible(inAnsIdx) && (invisible == null || !invisible.contains(inAnsIdx));
	}

	public boolean AllAnswersVisible()
	{
		boolean retVal = true;
		for (Answer ans : getAnswers())
		{
			if (mInvisibleAnswers.contains(ans.getIndex()))
			{
				retVal = false;
				break;
			}
		}
		return retVal;
	}

	public boolean AnyAnswerVisible()
	{
		return getVisibleAnswerCount() > 0;
	}

	public boolean AllTopicsVisible()
	{
		boolean retVal = true;
		for (Topic topic : getTopics())
		{
			if (mInvisibleTopics.contains(topic.getIndex()))
			{
				retVal = false;
				break;
			}
		}
		return retVal;
	}

	public boolean AnyTopicVisible()
	{
		return getVisibleTopicCount() > 0;
	}

	public int getVisibleAnswerCount()
	{
		int retVal = 0;
		for (Answer ans : getAnswers())
		{
			if (!mInvisibleAnswers.contains(ans.getIndex()))
			{
				retVal++;
			}
		}
		return retVal;
	}

	public int getVisibleTopicCount()
	{
		int retVal = 0;
		for (Topic topic : getTopics())
		{
			if (!mInvisibleTopics.contains(topic.getIndex()))
			{
				retVal++;
			}
		}
		return retVal;
	}

	/**
	 * The topic IDs in the order shown, comma separated (kept with topic answers).
	 */
	public String GetTopicsOrder()
	{
		return mLogicQuestion.GetTopicsOrderString();
	}

	/**
	 * The indices of the topics that cannot be answered.
	 */
	public int[] getUnselecableTopicIndices()
	{
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		for (Topic topic : getTopics())
		{
			if (getExecutionProvider().NotSelectable(topic))
			{
				retVal.add(topic.getIndex());
			}
		}
		return Utils.ToIntArray(retVal);
	}

	/**
	 * The visible answers that can be chosen.
	 */
	public int getCountOfAvailableAnswers()
	{
		int retVal = 0;
		for (Answer ans : getAnswers())
		{
			if (!mInvisibleAnswers.contains(ans.getIndex()) && !getExecutionProvider().NotSelectable(ans))
			{
				retVal++;
			}
		}
		return retVal;
	}

	public boolean IsAnswerHeader(int inAnsIdx)
	{
		RefObject<Answer> ans = new RefObject<Answer>(null);
		return getAnswers().FindByIndex(inAnsIdx, ans) != -1 && ans.argvalue.getIsHeader();
	}

	public boolean IsTopicHeader(int inTopicIdx)
	{
		RefObject<Topic> topic = new RefObject<Topic>(null);
		return getTopics().FindByIndex(inTopicIdx, topic) != -1 && topic.argvalue.getIsHeader();
	}

	public boolean IsExtendedScreenAnswerVisible(int inAnsIdx)
	{
		RefObject<Answer> ans = new RefObject<Answer>(null);
		return IsAnswerVisible(inAnsIdx) && getAnswers().FindByIndex(inAnsIdx, ans) != -1 && !ans.argvalue.getExtendScreenHidden();
	}

	public boolean IsExtendedScreenTopicVisible(int inTopicIdx)
	{
		RefObject<Topic> topic = new RefObject<Topic>(null);
		return IsTopicVisible(inTopicIdx) && getTopics().FindByIndex(inTopicIdx, topic) != -1 && !topic.argvalue.getExtendScreenHidden();
	}

	public int getExtendScreenVisibleAnswerCount()
	{
		int retVal = 0;
		for (Answer ans : getAnswers())
		{
			if (IsExtendedScreenAnswerVisible(ans.getIndex()))
			{
				retVal++;
			}
		}
		return retVal;
	}

	public int getExtendScreenVisibleTopicCount()
	{
		int retVal = 0;
		for (Topic topic : getTopics())
		{
			if (IsExtendedScreenTopicVisible(topic.getIndex()))
			{
				retVal++;
			}
		}
		return retVal;
	}

	// +==========================================================+
	// | Order of answers and topics                              |
	// +==========================================================+

	/**
	 * The answers in design order (by index), the order shown (indices) and whether the two
	 * differ.
	 */
	public void GetOriginalAnswerOrder(RefObject<Answer[]> outAnswers, RefObjectIntArray outOrder, RefObject<Boolean> outIsRandom)
	{
		outAnswers.argvalue = GetOriginalAnswerOrder();
		outOrder.argvalue = GetIndices(getAnswers());
		outIsRandom.argvalue = !Arrays.equals(outOrder.argvalue, GetIndices(Arrays.asList(outAnswers.argvalue)));
	}

	public void GetOriginalTopicOrder(RefObject<Topic[]> outTopics, RefObjectIntArray outOrder, RefObject<Boolean> outIsRandom)
	{
		outTopics.argvalue = GetOriginalTopicOrder();
		outOrder.argvalue = GetIndices(getTopics());
		outIsRandom.argvalue = !Arrays.equals(outOrder.argvalue, GetIndices(Arrays.asList(outTopics.argvalue)));
	}

	public Answer[] GetOriginalAnswerOrder()
	{
		ArrayList<Answer> list = new ArrayList<Answer>(getAnswers());
		Collections.sort(list, new IndexComparer<Answer>());
		return list.toArray(new Answer[0]);
	}

	public Topic[] GetOriginalTopicOrder()
	{
		ArrayList<Topic> list = new ArrayList<Topic>(getTopics());
		Collections.sort(list, new IndexComparer<Topic>());
		return list.toArray(new Topic[0]);
	}

	private static class IndexComparer<T extends IAnswer> implements Comparator<T>
	{
		@Override
		public int compare(T inFirst, T inSecond)
		{
			return Integer.compare(inFirst.getIndex(), inSecond.getIndex());
		}
	}

	private static int[] GetIndices(List<? extends IAnswer> inItems)
	{
		int[] retVal = new int[inItems.size()];
		for (int i = 0; i < retVal.length; i++)
		{
			retVal[i] = inItems.get(i).getIndex();
		}
		return retVal;
	}

	/**
	 * Puts the answers in a random order, or in inOrder (positions in the design order) when
	 * given. Headers with their items, random groups and answers that must not move are kept as
	 * the engine's randomizers keep them; inRotate rotates instead of shuffling. Returns the
	 * order applied (design positions), or null when it could not be applied.
	 */
	public int[] RandomizeAnswers(Random inRand, int[] inOrder, boolean inRotate)
	{
		Answer[] orig = GetOriginalAnswerOrder();
		int[] order = CreateOrder(inRand, orig, inOrder, inRotate);
		if (order != null)
		{
			ApplyOrder(getAnswers(), orig, order);
			mRandomAnswersOrder = GetIndices(getAnswers());
		}
		return order;
	}

	public int[] RandomizeTopics(Random inRand, int[] inOrder, boolean inRotate)
	{
		Topic[] orig = GetOriginalTopicOrder();
		int[] order = CreateOrder(inRand, orig, inOrder, inRotate);
		if (order != null)
		{
			ApplyOrder(getTopics(), orig, order);
			mRandomTopicsOrder = GetIndices(getTopics());
		}
		return order;
	}

	private int[] CreateOrder(Random inRand, IAnswer[] inOrig, int[] inOrder, boolean inRotate)
	{
		int[] retVal = inOrder;
		if (retVal == null && mEngine != null)
		{
			Random rand = inRand != null ? inRand : mEngine.getRand();
			// headers and random groups: the engine gives answer indices, turned into positions
			int[] indices = mEngine.CreateRandomPositionArray(rand, inOrig, inRotate);
			if (indices != null)
			{
				retVal = new int[indices.length];
				for (int i = 0; i < indices.length; i++)
				{
					retVal[i] = PositionOfIndex(inOrig, indices[i]);
				}
			}
			else
			{
				// answers that must not move keep their position
				int[] nonMovable = new int[inOrig.length];
				boolean anyFixed = false;
				for (int i = 0; i < inOrig.length; i++)
				{
					nonMovable[i] = inOrig[i].getDoNotRandom() ? i : -1;
					anyFixed |= nonMovable[i] != -1;
				}
				retVal = mEngine.FixPositionArray(null, anyFixed ? nonMovable : null, inOrig.length, inRotate);
			}
		}
		if (retVal != null && ExecuteEngine.ValidatePositionArray(retVal.clone(), 0) == null)
		{
			retVal = null;
		}
		return retVal;
	}

	private static int PositionOfIndex(IAnswer[] inItems, int inIndex)
	{
		for (int i = 0; i < inItems.length; i++)
		{
			if (inItems[i].getIndex() == inIndex)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rewrites ioList as inOrig taken in inOrder; positions beyond the order keep the design
	 * order.
	 */
	private static <T> void ApplyOrder(List<T> ioList, T[] inOrig, int[] inOrder)
	{
		ArrayList<T> ordered = new ArrayList<T>(inOrig.length);
		boolean[] used = new boolean[inOrig.length];
		for (int pos : inOrder)
		{
			if (pos >= 0 && pos < inOrig.length && !used[pos])
			{
				ordered.add(inOrig[pos]);
				used[pos] = true;
			}
		}
		for (int i = 0; i < inOrig.length; i++)
		{
			if (!used[i])
			{
				ordered.add(inOrig[i]);
			}
		}
		for (int i = 0; i < ordered.size() && i < ioList.size(); i++)
		{
			ioList.set(i, ordered.get(i));
		}
	}

	/**
	 * Sorts the answers by their display text.
	 */
	public void SortAnswers(boolean inDesc)
	{
		Collections.sort(getAnswers(), new TextComparer<Answer>(inDesc));
	}

	public void SortTopics(boolean inDesc)
	{
		Collections.sort(getTopics(), new TextComparer<Topic>(inDesc));
	}

	private class TextComparer<T extends IAnswer> implements Comparator<T>
	{
		private boolean mDesc;

		TextComparer(boolean inDesc)
		{
			mDesc = inDesc;
		}

		@Override
		public int compare(T inFirst, T inSecond)
		{
			int retVal = GetIText(inFirst).compareToIgnoreCase(GetIText(inSecond));
			return mDesc ? -retVal : retVal;
		}
	}

	/**
	 * Back to the randomized order, or to the design order when the answers were not
	 * randomized.
	 */
	public void ResetSortAnswers()
	{
		Answer[] orig = GetOriginalAnswerOrder();
		ApplyOrder(getAnswers(), orig, mRandomAnswersOrder != null ? ToPositions(orig, mRandomAnswersOrder) : new int[0]);
	}

	public void ResetSortTopics()
	{
		Topic[] orig = GetOriginalTopicOrder();
		ApplyOrder(getTopics(), orig, mRandomTopicsOrder != null ? ToPositions(orig, mRandomTopicsOrder) : new int[0]);
	}

	private static int[] ToPositions(IAnswer[] inOrig, int[] inIndices)
	{
		int[] retVal = new int[inIndices.length];
		for (int i = 0; i < inIndices.length; i++)
		{
			retVal[i] = PositionOfIndex(inOrig, inIndices[i]);
		}
		return retVal;
	}

	// +==========================================================+
	// | Answer and topic texts                                   |
	// +==========================================================+

	private Answer FindAnswer(int inIdx)
	{
		RefObject<Answer> ans = new RefObject<Answer>(null);
		getAnswers().FindByIndex(inIdx, ans);
		return ans.argvalue;
	}

	private Topic FindTopic(int inIdx)
	{
		RefObject<Topic> topic = new RefObject<Topic>(null);
		getTopics().FindByIndex(inIdx, topic);
		return topic.argvalue;
	}

	/**
	 * The answers an index names: all for -1, none for an unknown index.
	 */
	private List<Answer> AnswersOf(int inIdx)
	{
		List<Answer> retVal = new ArrayList<Answer>();
		if (inIdx == -1)
		{
			retVal.addAll(getAnswers());
		}
		else if (FindAnswer(inIdx) != null)
		{
			retVal.add(FindAnswer(inIdx));
		}
		return retVal;
	}

	private List<Topic> TopicsOf(int inIdx)
	{
		List<Topic> retVal = new ArrayList<Topic>();
		if (inIdx == -1)
		{
			retVal.addAll(getTopics());
		}
		else if (FindTopic(inIdx) != null)
		{
			retVal.add(FindTopic(inIdx));
		}
		return retVal;
	}

	/**
	 * The text an answer or topic shows (user logic's text, else the translated one).
	 */
	public String GetIText(IAnswer inAnswer)
	{
		return inAnswer == null ? "" : getExecutionProvider().Format(inAnswer._getFinalText());
	}

	public Spanned GetITextAsHTML(IAnswer inAnswer, TextView inView)
	{
		return GetITextAsHTML(inView.getContext(), inAnswer, new Utils.UpdateTextViewCallback(inView));
	}

	/**
	 * The answer's text as HTML when HTML applies to it, else as plain text.
	 */
	public Spanned GetITextAsHTML(Context inContext, IAnswer inAnswer, Utils.ImageLoadedCallback inCallback)
	{
		Spanned retVal;
		if (getUseHTMLInAnswersAndTopics(inAnswer))
		{
			retVal = Html.fromHtml(getExecutionProvider().Format(inAnswer._getFinalHtmlText()), new STGUtils.ImageParser(inContext, this, inAnswer, inCallback),
					getTagHandler());
		}
		else
		{
			retVal = new SpannableString(GetIText(inAnswer));
		}
		return retVal;
	}

	/**
	 * One of the two statements of a two-statement topic (before or after the delimiter).
	 */
	public CharSequence GetITextAsHTMLTwoStatements(Context inContext, IAnswer inAnswer, boolean inFirst)
	{
		CharSequence retVal;
		if (getUseHTMLInAnswersAndTopics(inAnswer))
		{
			retVal = Html.fromHtml(HandleTwoStatementsText(getExecutionProvider().Format(inAnswer._getFinalHtmlText()), inFirst),
					new STGUtils.ImageParser(inContext, this, inAnswer, null), getTagHandler());
		}
		else
		{
			retVal = HandleTwoStatementsText(GetIText(inAnswer), inFirst);
		}
		return retVal;
	}

	/**
	 * The part of a two-statement text before (inFirst) or after the delimiter; without a
	 * delimiter the whole text is the first statement and the second is empty.
	 */
	public String HandleTwoStatementsText(String inText, boolean inFirst)
	{
		String retVal = inText == null ? "" : inText;
		String delimiter = getExecutionProvider().getTwoStatementsDelimiter();
		int pos = DotNetToJavaStringHelper.isNullOrEmpty(delimiter) ? -1 : retVal.indexOf(delimiter);
		if (pos != -1)
		{
			retVal = inFirst ? retVal.substring(0, pos) : retVal.substring(pos + delimiter.length());
		}
		else if (!inFirst)
		{
			retVal = "";
		}
		return retVal.trim();
	}

	public void SetLabelTextAsHTML(IAnswer inAnswer, TextView inView)
	{
		inView.setText(GetITextAsHTML(inAnswer, inView), TextView.BufferType.SPANNABLE);
	}

	/**
	 * The displayed text of an answer by index.
	 */
	public String GetAnswerText(int inAnsIdx)
	{
		Answer ans = FindAnswer(inAnsIdx);
		return ans == null ? "" : GetIText(ans);
	}

	public String GetTopicText(int inTopicIdx)
	{
		Topic topic = FindTopic(inTopicIdx);
		return topic == null ? "" : GetIText(topic);
	}

	/**
	 * An answer's text before user logic changed it: null for the text as designed to show (HTML
	 * when HTML applies), true for the translated plain text, false for the translated HTML;
	 * inLanguageID reads it in that language.
	 */
	public String GetOriginalAnswerText(int inAnsIdx, Boolean inPlainText, Integer inLanguageID)
	{
		return GetOriginalText(FindAnswer(inAnsIdx), inPlainText, inLanguageID);
	}

	public String GetOriginalTopicText(int inTopicIdx, Boolean inPlainText, Integer inLanguageID)
	{
		return GetOriginalText(FindTopic(inTopicIdx), inPlainText, inLanguageID);
	}

	private String GetOriginalText(IAnswer inAnswer, Boolean inPlainText, Integer inLanguageID)
	{
		String retVal = "";
		if (inAnswer != null)
		{
			Survey survey = mLogicQuestion.getSurvey();
			int currLang = survey.getCurrentLanguageID();
			if (inLanguageID != null)
			{
				survey.SetCurrentLanguageByID(inLanguageID);
			}
			try
			{
				if (inPlainText == null)
				{
					retVal = getUseHTMLInAnswersAndTopics(inAnswer) ? inAnswer.getTranslatedHtmlText() : inAnswer.getTranslatedText();
				}
				else if (inPlainText)
				{
					retVal = inAnswer.getTranslatedText();
				}
				else
				{
					retVal = inAnswer.getTranslatedHtmlText();
				}
			}
			finally
			{
				if (inLanguageID != null)
				{
					survey.SetCurrentLanguageByID(currLang);
				}
			}
		}
		return retVal == null ? "" : retVal;
	}

	public void SetAnswerText(int inAnsIdx, String inText)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.setProgramatticText(inText == null ? "" : inText);
		}
	}

	public void AppendAnswerText(int inAnsIdx, String inText)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.setProgramatticText(ans._getFinalText() + (inText == null ? "" : inText));
		}
	}

	/**
	 * Formats the answer's translated text with the parameters ({0}, {1}...).
	 */
	public void SetAnswerTextFormat(int inAnsIdx, DVar[] inParams)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.setProgramatticText(FormatText(ans.getTranslatedText(), inParams));
		}
	}

	public void ResetAnswerText(int inAnsIdx)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.setProgramatticText("");
		}
	}

	public void SetTopicText(int inTopicIdx, String inText)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			topic.setProgramatticText(inText == null ? "" : inText);
		}
	}

	public void SetTopicTextFormat(int inTopicIdx, DVar[] inParams)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			topic.setProgramatticText(FormatText(topic.getTranslatedText(), inParams));
		}
	}

	public void ResetTopicText(int inTopicIdx)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			topic.setProgramatticText("");
		}
	}

	// text properties of answers and topics, kept on their execution providers

	public void SetAnswerColor(int inAnsIdx, int inColor)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.getExecutionProviderWritable().setDisplayColor(inColor);
		}
	}

	public void SetAnswerBold(int inAnsIdx, boolean inValue)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.getExecutionProviderWritable().setUseBold(inValue);
		}
	}

	public void SetAnswerItalic(int inAnsIdx, boolean inValue)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.getExecutionProviderWritable().setUseItalic(inValue);
		}
	}

	public void SetAnswerUnderline(int inAnsIdx, boolean inValue)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.getExecutionProviderWritable().setUseUnderline(inValue);
		}
	}

	public void ResetAnswerTextProps(int inAnsIdx)
	{
		for (Answer ans : AnswersOf(inAnsIdx))
		{
			ans.getExecutionProviderWritable().ResetTextProps();
		}
	}

	public void SetTopicColor(int inTopicIdx, int inColor)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			topic.getExecutionProviderWritable().setDisplayColor(inColor);
		}
	}

	public void SetTopicBold(int inTopicIdx, boolean inValue)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			topic.getExecutionProviderWritable().setUseBold(inValue);
		}
	}

	public void SetTopicItalic(int inTopicIdx, boolean inValue)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			topic.getExecutionProviderWritable().setUseItalic(inValue);
		}
	}

	public void SetTopicUnderline(int inTopicIdx, boolean inValue)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			topic.getExecutionProviderWritable().setUseUnderline(inValue);
		}
	}

	public void ResetTopicTextProps(int inTopicIdx)
	{
		for (Topic topic : TopicsOf(inTopicIdx))
		{
			IAnswerExecutionProviderWritable prov = topic.getExecutionProviderWritable();
			prov.ResetTextProps();
		}
	}

	// +==========================================================+
	// | Question texts                                           |
	// +==========================================================+

	private static String FormatText(String inText, DVar[] inParams)
	{
		String retVal = inText == null ? "" : inText;
		if (inParams != null && inParams.length > 0)
		{
			try
			{
				retVal = DotNetToJavaStringHelper.NETStyleStringFormat(retVal, (Object[]) inParams);
			}
			catch (RuntimeException ex)
			{
				// a bad format leaves the text as it is
			}
		}
		return retVal;
	}

	private int GetCurrentLanguageID()
	{
		return mLogicQuestion.getSurvey() != null ? mLogicQuestion.getSurvey().getCurrentLanguageID() : -1;
	}

	/**
	 * The question text in the current language before user logic changed it: the HTML text when
	 * the question uses HTML and has one, else the plain text.
	 */
	public String getOriginalText()
	{
		String retVal;
		if (mTextResolver != null)
		{
			retVal = getUseHTML() ? mTextResolver.GetHTMLText(GetCurrentLanguageID()) : mTextResolver.GetPlainText(GetCurrentLanguageID());
		}
		else if (getUseHTML() && !DotNetToJavaStringHelper.isNullOrEmpty(mLogicQuestion.getTranslatedHtmlText()))
		{
			retVal = mLogicQuestion.getTranslatedHtmlText();
		}
		else
		{
			retVal = mLogicQuestion.getTranslatedText();
		}
		return retVal == null ? "" : retVal;
	}

	/**
	 * The text user logic set, else the original text formatted with the parameters user logic
	 * gave, else the original text.
	 */
	public String getDisplayText()
	{
		String retVal;
		if (!DotNetToJavaStringHelper.isNullOrEmpty(mProgrammaticText))
		{
			retVal = mProgrammaticText;
		}
		else
		{
			retVal = FormatText(getOriginalText(), mDisplayTextParams);
		}
		return retVal;
	}

	public void SetDisplayText(String inText)
	{
		mProgrammaticText = inText == null ? "" : inText;
		RefreshText();
	}

	public void SetDisplayTextFormat(DVar[] inParams)
	{
		mProgrammaticText = "";
		mDisplayTextParams = inParams;
		RefreshText();
	}

	/**
	 * The text shown: the display text as the execution provider formats it.
	 */
	public String getFinalDisplayText()
	{
		return getExecutionProvider().Format(getDisplayText());
	}

	/**
	 * The prompt part of a text-highlighting question (before the delimiter; empty without
	 * one).
	 */
	public String getTextHighlightingFinalPreText()
	{
		String text = getFinalDisplayText();
		int pos = text.indexOf(kTextHighlightingDelimiter);
		return pos == -1 ? "" : text.substring(0, pos);
	}

	/**
	 * The passage of a text-highlighting question whose answer texts can be highlighted (after
	 * the delimiter; the whole text without one).
	 */
	public String getTextHighlightingFinalPostText()
	{
		String text = getFinalDisplayText();
		int pos = text.indexOf(kTextHighlightingDelimiter);
		return pos == -1 ? text : text.substring(pos + kTextHighlightingDelimiter.length());
	}

	public String getOriginalInstructionsText()
	{
		String retVal = mLogicQuestion.getTranslatedInstructionText();
		return retVal == null ? "" : retVal;
	}

	public String getDisplayInstructionsText()
	{
		String retVal;
		if (!DotNetToJavaStringHelper.isNullOrEmpty(mProgrammaticInstructions))
		{
			retVal = mProgrammaticInstructions;
		}
		else
		{
			retVal = FormatText(getOriginalInstructionsText(), mInstructionsParams);
		}
		return retVal;
	}

	public void setProgrammaticInstructionsText(String inText)
	{
		mProgrammaticInstructions = inText == null ? "" : inText;
		RefreshText();
	}

	public void setDisplayInstructionsTextFormat(DVar[] inParams)
	{
		mProgrammaticInstructions = "";
		mInstructionsParams = inParams;
		RefreshText();
	}

	public String getFinalDisplayInstructionsText()
	{
		return getExecutionProvider().Format(getDisplayInstructionsText());
	}

	/**
	 * The extra label (scale ends, irrelevant column) in the current language; labels the
	 * question has no text for (total, remaining) are empty.
	 */
	public String getOriginalExtraLabelText(eQuestionExtraLabel inLabel)
	{
		String retVal = "";
		switch (inLabel)
		{
			case Lower:
				retVal = mLogicQuestion.getTranslatedLowerText();
				break;
			case Middle:
				retVal = mLogicQuestion.getTranslatedMiddleText();
				break;
			case Upper:
				retVal = mLogicQuestion.getTranslatedUpperText();
				break;
			case Irrelevant:
				retVal = mLogicQuestion.getTranslatedIrrelevantColumnText();
				break;
			default:
				break;
		}
		return retVal == null ? "" : retVal;
	}

	public String getExtraLabelDisplayText(eQuestionExtraLabel inLabel)
	{
		String retVal = mProgrammaticExtraLabels.get(inLabel);
		if (DotNetToJavaStringHelper.isNullOrEmpty(retVal))
		{
			retVal = FormatText(getOriginalExtraLabelText(inLabel), mExtraLabelParams.get(inLabel));
		}
		return retVal;
	}

	public void setProgrammaticExtraLabelText(eQuestionExtraLabel inLabel, String inText)
	{
		mProgrammaticExtraLabels.set(inLabel, inText == null ? "" : inText);
	}

	public void SetExtraLabelDisplayTextFormat(eQuestionExtraLabel inLabel, DVar[] inParams)
	{
		mProgrammaticExtraLabels.set(inLabel, "");
		mExtraLabelParams.put(inLabel, inParams);
	}

	public String getFinalDisplayExtraLabelsText(eQuestionExtraLabel inLabel)
	{
		return getExecutionProvider().Format(getExtraLabelDisplayText(inLabel));
	}

	/**
	 * After a language change: texts user logic set are dropped (formatted texts are formatted
	 * again in the new language) and the shown texts are refreshed.
	 */
	public void ResetDisplayTexts()
	{
		mProgrammaticText = "";
		mProgrammaticInstructions = "";
		mProgrammaticExtraLabels = new QuestionExtraLabels();
		RefreshText();
	}

	private void RefreshText()
	{
		try
		{
			if (getRendered())
			{
				HandleQuestionText();
			}
		}
		catch (Exception ex)
		{
		}
	}

	// +==========================================================+
	// | Font scales                                              |
	// +==========================================================+

	private void InitFontScales()
	{
		mFontScale = null;
		mFontScalePercent = 100;
		mAnswersFontScale = null;
		mAnswersFontScalePercent = mLogicQuestion != null && mLogicQuestion.getSmallAnswerText() ? kSmallTextPercent : 100;
		mTopicsFontScale = null;
		mTopicsFontScalePercent = mLogicQuestion != null && mLogicQuestion.getSmallTopicText() ? kSmallTextPercent : 100;
		mExtendScreenFontScale = null;
		mExtendScreenFontScalePercent = mFontScalePercent;
		mExtendScreenAnswersFontScale = null;
		mExtendScreenAnswersFontScalePercent = mAnswersFontScalePercent;
		mExtendScreenTopicsFontScale = null;
		mExtendScreenTopicsFontScalePercent = mTopicsFontScalePercent;
	}

	public eFontSize getFontScale()
	{
		return mFontScale;
	}

	public void setFontScale(eFontSize inValue)
	{
		mFontScale = inValue;
	}

	public int getFontScalePercent()
	{
		return mFontScalePercent;
	}

	public void setFontScalePercent(int inValue)
	{
		mFontScalePercent = inValue;
	}

	public eFontSize getAnswersFontScale()
	{
		return mAnswersFontScale;
	}

	public void setAnswersFontScale(eFontSize inValue)
	{
		mAnswersFontScale = inValue;
	}

	public int getAnswersFontScalePercent()
	{
		return mAnswersFontScalePercent;
	}

	public void setAnswersFontScalePercent(int inValue)
	{
		mAnswersFontScalePercent = inValue;
	}

	public eFontSize getTopicsFontScale()
	{
		return mTopicsFontScale;
	}

	public void setTopicsFontScale(eFontSize inValue)
	{
		mTopicsFontScale = inValue;
	}

	public int getTopicsFontScalePercent()
	{
		return mTopicsFontScalePercent;
	}

	public void setTopicsFontScalePercent(int inValue)
	{
		mTopicsFontScalePercent = inValue;
	}

	public eFontSize getExtendScreenFontScale()
	{
		return mExtendScreenFontScale;
	}

	public void setExtendScreenFontScale(eFontSize inValue)
	{
		mExtendScreenFontScale = inValue;
	}

	public int getExtendScreenFontScalePercent()
	{
		return mExtendScreenFontScalePercent;
	}

	public void setExtendScreenFontScalePercent(int inValue)
	{
		mExtendScreenFontScalePercent = inValue;
	}

	public eFontSize getExtendScreenAnswersFontScale()
	{
		return mExtendScreenAnswersFontScale;
	}

	public void setExtendScreenAnswersFontScale(eFontSize inValue)
	{
		mExtendScreenAnswersFontScale = inValue;
	}

	public int getExtendScreenAnswersFontScalePercent()
	{
		return mExtendScreenAnswersFontScalePercent;
	}

	public void setExtendScreenAnswersFontScalePercent(int inValue)
	{
		mExtendScreenAnswersFontScalePercent = inValue;
	}

	public eFontSize getExtendScreenTopicsFontScale()
	{
		return mExtendScreenTopicsFontScale;
	}

	public void setExtendScreenTopicsFontScale(eFontSize inValue)
	{
		mExtendScreenTopicsFontScale = inValue;
	}

	public int getExtendScreenTopicsFontScalePercent()
	{
		return mExtendScreenTopicsFontScalePercent;
	}

	public void setExtendScreenTopicsFontScalePercent(int inValue)
	{
		mExtendScreenTopicsFontScalePercent = inValue;
	}

	// +==========================================================+
	// | Messages and flags                                       |
	// +==========================================================+

	/**
	 * Adds a line about the question to the interview log.
	 */
	public void DoEmulatorMessage(String inMessage)
	{
		if (mEngine != null)
		{
			mEngine.DoEmulatorMessage(this, getPreSetIterationValue(), inMessage);
		}
	}

	/**
	 * The value of one of the question's flag columns (LogicFlags, RenderingFlags3...). Question
	 * has getters only for the flags its callers used so far; the others are read from their
	 * column, by the column name the survey file uses.
	 */
	private long GetFlags(String inColumnName)
	{
		Object value = GetColumn(inColumnName);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	/**
	 * The value of one of the question's columns by name, null when there is no such column.
	 */
	private Object GetColumn(String inColumnName)
	{
		Object retVal = null;
		for (int i = 0; i < mLogicQuestion.GetNumOfCols(); i++)
		{
			if (inColumnName.equals(mLogicQuestion.GetColumnName(i)))
			{
				retVal = mLogicQuestion.GetColumnData(i);
				break;
			}
		}
		return retVal;
	}

	private boolean IsFlagSet(String inColumnName, long inFlag)
	{
		return (GetFlags(inColumnName) & inFlag) != 0;
	}
}

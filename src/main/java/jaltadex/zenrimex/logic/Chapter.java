package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A chapter of a survey. Chapters form a tree under the survey's root chapter; a chapter's
 * questions are the survey questions whose ChapterID is the chapter's ID. A chapter that iterates
 * repeats its questions and sub chapters once per iteration ID: the IDs are 0..MaxIterations-1,
 * or, when the iteration source is a scale, the IDs (or codings) of the scale's active answers.
 */
public class Chapter extends SurveyObject
{
	/**
	 * These constant names match the entries of sNames one for one.
	 */
	private enum Fields
	{
		ChapterID, SurveyID, ParentID, Idx, Name, Text, TextHTML, Deleted
		, LogicFlags, LogicFlags2, RenderFlags, MaxIterations, IterationScaleID, CatWeight, ReportCategory, PropertiesAsString
	}

	/**
	 * The root chapter has parent ID -1. Chapters whose parent ID is the root's ID are its
	 * children.
	 */
	public static final int kRootParentID = -1;

	protected int mID = -1;
	protected int mParentID = kRootParentID;
	protected Chapter mParent = null;
	protected Survey mSurvey = null;
	protected Guid mSurveyID = Guid.Empty;
	protected int mIdx = -1;
	protected String mName = "";
	protected String mText = "";
	protected String mTextHTML = "";
	public int mDeleted = 0;
	private int mLogicFlags = 0;
	private long mLogicFlags2 = 0;
	private int mRenderFlags = 0;
	protected int mMaxIterations = 0;
	protected int mIterationScaleID = -1;
	protected int mCatWeight = 1;
	protected String mReportCategory = "";
	protected Properties mProperties = new Properties();

	private Chapters mChapters = null;
	private Questions mQuestions = null;
	private String mInvalidError = "";

	/**
	 * This array is parallel to sNames, to the Fields enum and to the case numbers in
	 * GetColumnData and SetColumnData, with 16 entries each. The survey loader fills the columns by
	 * position, so this order is the order of the child elements of an SC element.
	 */
	private static Class[] sTypes = new Class[] { Integer.class, Guid.class, Integer.class, Integer.class, String.class, String.class, String.class, Integer.class
		, Integer.class, Long.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class, String.class };
	private static String[] sNames = new String[] { "ChapterID", "SurveyID", "ParentID", "Idx", "Name", "Text", "TextHTML", "Deleted"
		, "LogicFlags", "LogicFlags2", "RenderFlags", "MaxIterations", "IterationScaleID", "CatWeight", "ReportCategory", "PropertiesAsString" };

	public Chapter()
	{
	}

	/**
	 * A root chapter of the survey: ID 0, parent ID -1.
	 */
	public Chapter(Survey inSurvey)
	{
		mSurvey = inSurvey;
		mID = 0;
		mParentID = kRootParentID;
		if (inSurvey != null)
		{
			mSurveyID = inSurvey.getID();
		}
	}

	public Chapter(Chapter inParent)
	{
		mParent = inParent;
		if (inParent != null)
		{
			mParentID = inParent.getID();
			mSurvey = inParent.getSurvey();
			mSurveyID = inParent.getSurveyID();
		}
	}

	public int getID()
	{
		return (mID);
	}

	public void setID(int value)
	{
		mID = value;
	}

	public int getParentID()
	{
		return (mParentID);
	}

	public int getIdx()
	{
		return (mIdx);
	}

	public void setIdx(int value)
	{
		mIdx = value;
	}

	public String getName()
	{
		return (mName);
	}

	public void setName(String value)
	{
		mName = value;
	}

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

	/**
	 * Without a survey the untranslated text is returned.
	 */
	public String getTranslatedText()
	{
		Survey survey = this.getSurvey();
		return (survey != null ? survey.GetTranslatedText(this, mText, eSurveyTextSubType.PlainText) : mText);
	}

	public String getTranslatedHtmlText()
	{
		Survey survey = this.getSurvey();
		return (survey != null ? survey.GetTranslatedText(this, mTextHTML, eSurveyTextSubType.HTML) : mTextHTML);
	}

	public String getTranslateName()
	{
		Survey survey = this.getSurvey();
		return (survey != null ? survey.GetTranslatedText(this, mName, eSurveyTextSubType.Name) : mName);
	}

	/**
	 * A chapter added to a collection before its own parent was linked has no survey yet; it then
	 * takes its parent's.
	 */
	public Survey getSurvey()
	{
		if (mSurvey == null && mParent != null)
		{
			return (mParent.getSurvey());
		}
		return (mSurvey);
	}

	public Guid getSurveyID()
	{
		return (mSurveyID);
	}

	public void setSurveyID(Guid value)
	{
		mSurveyID = value;
	}

	public boolean getDeleted()
	{
		return (Utils.IntToBool(mDeleted));
	}

	public void setDeleted(boolean value)
	{
		mDeleted = Utils.BoolToInt(value);
	}

	public Chapter getParent()
	{
		return (mParent);
	}

	public boolean getIsRoot()
	{
		return (mParentID == kRootParentID);
	}

	public int getCatWeight()
	{
		return (mCatWeight);
	}

	public String getReportCategory()
	{
		return (mReportCategory);
	}

	public Properties getProperties()
	{
		return (mProperties);
	}

	public String getInvalidError()
	{
		return (mInvalidError);
	}

	public void setInvalidError(String value)
	{
		mInvalidError = value;
	}

	public int getLogicFlags()
	{
		return (mLogicFlags);
	}

	public void setLogicFlags(int value)
	{
		mLogicFlags = value;
	}

	public int getRenderFlags()
	{
		return (mRenderFlags);
	}

	public void setRenderFlags(int value)
	{
		mRenderFlags = value;
	}

	/**
	 * The intro question of a chapter is not stored; CreateChapterHeader gives it this ID, which
	 * is below -1 so it never equals a stored question ID or "no question". Chapter 0 gives -2.
	 */
	public int getIntroQuestionID()
	{
		return (-(mID + 2));
	}

	//
	// Tree
	//

	public void InitChapters()
	{
		mChapters = new Chapters(this);
	}

	public Chapters getChapters()
	{
		if (mChapters == null)
		{
			InitChapters();
		}
		return (mChapters);
	}

	/**
	 * The survey questions whose chapter ID is this chapter's, in survey order. The list is built
	 * on first use, so it must not be asked for before the survey's questions are loaded; without
	 * a survey or questions an empty list is returned and nothing is kept.
	 */
	public Questions getQuestions()
	{
		if (mQuestions == null)
		{
			Survey survey = this.getSurvey();
			Questions all = (survey != null ? survey.getQuestions() : null);
			if (all == null)
			{
				return (new Questions(null, this));
			}
			mQuestions = new Questions(all, this);
		}
		return (mQuestions);
	}

	/**
	 * The root chapter has depth 0, its children depth 1.
	 */
	public int getDepth()
	{
		int retVal = 0;
		Chapter curr = mParent;
		while (curr != null)
		{
			retVal++;
			curr = curr.mParent;
		}
		return (retVal);
	}

	/**
	 * The largest depth (as getDepth counts it) of this chapter and its sub chapters.
	 */
	public int getMaxChildDepth()
	{
		int retVal = this.getDepth();
		for (Chapter chapter : this.GetAllSubChapters())
		{
			retVal = Math.max(retVal, chapter.getDepth());
		}
		return (retVal);
	}

	/**
	 * All sub chapters at any depth, each before its own sub chapters, without this chapter.
	 */
	public ArrayList<Chapter> GetAllSubChapters()
	{
		ArrayList<Chapter> retVal = new ArrayList<Chapter>();
		for (Chapter chapter : this.getChapters())
		{
			retVal.add(chapter);
			retVal.addAll(chapter.GetAllSubChapters());
		}
		return (retVal);
	}

	/**
	 * True when inChapter is this chapter or lies anywhere below it.
	 */
	public boolean IsAncestor(Chapter inChapter)
	{
		Chapter curr = inChapter;
		while (curr != null)
		{
			if (curr == this)
			{
				return (true);
			}
			curr = curr.mParent;
		}
		return (false);
	}

	/**
	 * True when inChapter lies strictly above this chapter.
	 */
	public boolean IsChildOf(Chapter inChapter)
	{
		return (inChapter != null && inChapter != this && inChapter.IsAncestor(this));
	}

	/**
	 * The questions of this chapter, then of its sub chapters in order. An iterated sub chapter
	 * contributes its questions once per iteration ID; the others carry inIteration on.
	 */
	public Iterator<QuestionInfo> GetAllQuestions(int inIteration)
	{
		ArrayList<QuestionInfo> list = new ArrayList<QuestionInfo>();
		AddAllQuestions(list, inIteration);
		return (list.iterator());
	}

	private void AddAllQuestions(ArrayList<QuestionInfo> ioList, int inIteration)
	{
		for (Question question : this.getQuestions())
		{
			ioList.add(new QuestionInfo(question, this, inIteration));
		}
		for (Chapter chapter : this.getChapters())
		{
			if (chapter.getHasIteration())
			{
				for (int iterID : chapter.GetIterations())
				{
					chapter.AddAllQuestions(ioList, iterID);
				}
			}
			else
			{
				chapter.AddAllQuestions(ioList, inIteration);
			}
		}
	}

	/**
	 * The QA-only chapters among this chapter and its sub chapters. With inTopMostOnly a QA
	 * chapter's own QA sub chapters are not listed again, since rendering a chapter renders its sub
	 * chapters. outMaxDepth gets the largest getMaxChildDepth of the listed chapters (0 when none).
	 */
	public Chapter[] GetAllQAChapters(boolean inTopMostOnly, RefObject<Integer> outMaxDepth)
	{
		ArrayList<Chapter> list = new ArrayList<Chapter>();
		AddQAChapters(list, inTopMostOnly);
		int maxDepth = 0;
		for (Chapter chapter : list)
		{
			maxDepth = Math.max(maxDepth, chapter.getMaxChildDepth());
		}
		outMaxDepth.argvalue = maxDepth;
		return (list.toArray(new Chapter[list.size()]));
	}

	private void AddQAChapters(ArrayList<Chapter> ioList, boolean inTopMostOnly)
	{
		boolean isQA = this.getQAOnly();
		if (isQA)
		{
			ioList.add(this);
		}
		if (!isQA || !inTopMostOnly)
		{
			for (Chapter chapter : this.getChapters())
			{
				chapter.AddQAChapters(ioList, inTopMostOnly);
			}
		}
	}

	/**
	 * This chapter, if it is a scoring category, and every scoring-category sub chapter.
	 */
	public Chapter[] GetAllScoringChapters()
	{
		ArrayList<Chapter> list = new ArrayList<Chapter>();
		if (this.getIsScoringCatagory())
		{
			list.add(this);
		}
		for (Chapter chapter : this.GetAllSubChapters())
		{
			if (chapter.getIsScoringCatagory())
			{
				list.add(chapter);
			}
		}
		return (list.toArray(new Chapter[list.size()]));
	}

	//
	// Super grid
	//

	/**
	 * A super grid shows all the chapter's questions as one grid. It is valid when the chapter has
	 * questions and no sub chapters.
	 */
	public boolean getIsValidSuperGrid()
	{
		return (this.getSuperGrid() && this.getChapters().size() == 0 && this.getQuestions().size() > 0);
	}

	/**
	 * A super grid chapter that holds sub chapters: it is shown as one grid and its parts share one
	 * random order.
	 */
	public boolean getIsSpecialSuperGrid()
	{
		return (this.getSuperGrid() && this.getChapters().size() > 0);
	}

	//
	// Iterations
	//

	public int getMaxIterations()
	{
		return (mMaxIterations);
	}

	public void setMaxIterations(int value)
	{
		mMaxIterations = value;
	}

	public int getIterationScaleID()
	{
		return (mIterationScaleID);
	}

	public void setIterationScaleID(int value)
	{
		mIterationScaleID = value;
	}

	public eChapterIterationType getIterationType()
	{
		eChapterIterationType retVal = eChapterIterationType.None;
		if (this.getIterationSourceIsScale())
		{
			if (mIterationScaleID > 0)
			{
				retVal = eChapterIterationType.Scale;
			}
		}
		else if (mMaxIterations > 0)
		{
			retVal = eChapterIterationType.MaxIterations;
		}
		return (retVal);
	}

	public boolean getHasIteration()
	{
		return (this.getIterationType() != eChapterIterationType.None);
	}

	/**
	 * The scale whose answers drive the iterations; null when the chapter does not iterate over a
	 * scale or the scale is missing.
	 */
	public SurveyScale getIterationScale()
	{
		SurveyScale retVal = null;
		Survey survey = this.getSurvey();
		if (this.getIterationType() == eChapterIterationType.Scale && survey != null && survey.getSurveyScales() != null)
		{
			retVal = survey.getSurveyScales().GetScaleByID(mIterationScaleID);
		}
		return (retVal);
	}

	/**
	 * This chapter when it iterates, otherwise the nearest iterating chapter above it, or null.
	 */
	public Chapter GetIterationChapter()
	{
		Chapter curr = this;
		while (curr != null && !curr.getHasIteration())
		{
			curr = curr.mParent;
		}
		return (curr);
	}

	/**
	 * The nearest iterating chapter strictly above this chapter, or null.
	 */
	public Chapter getParentIteration()
	{
		return (mParent != null ? mParent.GetIterationChapter() : null);
	}

	public boolean getHasItreartiveParent()
	{
		return (this.getParentIteration() != null);
	}

	private int GetIterationIDOfAnswer(Answer inAnswer)
	{
		return (this.getIterationIDIsScaleCoding() ? (int) inAnswer.getCoding() : inAnswer.getID());
	}

	/**
	 * Returns the iteration IDs in order; outHiddenIterations gets those whose scale answer is
	 * hidden (never any for a count of iterations). Inactive scale answers give no iteration.
	 */
	public int[] GetDirectIterationInfos(RefObject<int[]> outHiddenIterations)
	{
		int[] retVal = new int[0];
		ArrayList<Integer> hidden = new ArrayList<Integer>();
		switch (this.getIterationType())
		{
			case MaxIterations:
				retVal = new int[mMaxIterations];
				for (int i = 0; i < mMaxIterations; i++)
				{
					retVal[i] = i;
				}
				break;
			case Scale:
				SurveyScale scale = this.getIterationScale();
				if (scale != null)
				{
					ArrayList<Integer> ids = new ArrayList<Integer>();
					for (Answer answer : scale.getAnswers())
					{
						if (answer.getIsActive())
						{
							int iterID = GetIterationIDOfAnswer(answer);
							ids.add(iterID);
							if (answer.getHidden())
							{
								hidden.add(iterID);
							}
						}
					}
					retVal = Utils.ToIntArray(ids);
				}
				break;
			default:
				break;
		}
		if (outHiddenIterations != null)
		{
			outHiddenIterations.argvalue = Utils.ToIntArray(hidden);
		}
		return (retVal);
	}

	public int[] GetDirectIterationIDs()
	{
		return (GetDirectIterationInfos(null));
	}

	public int[] GetIterations()
	{
		return (GetDirectIterationIDs());
	}

	/**
	 * inIndex is 0-based; -1 when it is out of range.
	 */
	public int GetIterationByIndex(int inIndex)
	{
		int[] iterations = this.GetIterations();
		return ((inIndex >= 0 && inIndex < iterations.length) ? iterations[inIndex] : -1);
	}

	public int GetIterationIndex(int inIterationID, boolean inUserIndex)
	{
		return (GetIterationIndex(inIterationID, inUserIndex, false));
	}

	/**
	 * The position of the iteration ID in GetIterations, 1-based when inUserIndex is set; -1 when
	 * the ID is not an iteration of this chapter. inFromUserLogic does not change the result.
	 */
	public int GetIterationIndex(int inIterationID, boolean inUserIndex, boolean inFromUserLogic)
	{
		int retVal = -1;
		int[] iterations = this.GetIterations();
		for (int i = 0; i < iterations.length; i++)
		{
			if (iterations[i] == inIterationID)
			{
				retVal = (inUserIndex ? i + 1 : i);
				break;
			}
		}
		return (retVal);
	}

	public String GetIterationName(int inIterationID, String inPrefix)
	{
		return (GetIterationName(inIterationID, inPrefix, false, true));
	}

	/**
	 * For a scale iteration, the text of the scale answer (translated when inTranslated is set).
	 * For a count of iterations, and when no answer matches, inPrefix followed by the 1-based
	 * iteration number, e.g. "I_3" for ID 2 with prefix "I_". inFromUserLogic does not change the
	 * result.
	 */
	public String GetIterationName(int inIterationID, String inPrefix, boolean inFromUserLogic, boolean inTranslated)
	{
		String prefix = (inPrefix != null ? inPrefix : "");
		String retVal = prefix + (inIterationID + 1);
		SurveyScale scale = this.getIterationScale();
		if (scale != null)
		{
			RefObject<Answer> outAnswer = new RefObject<Answer>(null);
			if (this.getIterationIDIsScaleCoding())
			{
				scale.getAnswers().FindByCoding(inIterationID, outAnswer);
			}
			else
			{
				scale.getAnswers().FindByID(inIterationID, outAnswer);
			}
			if (outAnswer.argvalue != null)
			{
				retVal = (inTranslated ? outAnswer.argvalue.getTranslatedText() : outAnswer.argvalue.getText());
			}
		}
		return (retVal);
	}

	/**
	 * For output: when inIterationID is not -1 and the chapter (or a chapter above it) iterates,
	 * outIterationName gets that iteration's name and outIterationUserIdx its 1-based position;
	 * otherwise "" and -1.
	 */
	public static void GetIterationDetails(Chapter inChapter, int inIterationID, RefObject<String> outIterationName, RefObject<Integer> outIterationUserIdx)
	{
		outIterationName.argvalue = "";
		outIterationUserIdx.argvalue = -1;
		if (inChapter != null && inIterationID != -1)
		{
			Chapter iterChapter = inChapter.GetIterationChapter();
			if (iterChapter != null)
			{
				outIterationName.argvalue = iterChapter.GetIterationName(inIterationID, "");
				outIterationUserIdx.argvalue = iterChapter.GetIterationIndex(inIterationID, true);
			}
		}
	}

	/**
	 * Iteration values name one iteration of every iterating chapter on the way down to a
	 * question, outermost first. Each level is written "chapterID:iterationID;", so iteration 2 of
	 * chapter 7 inside iteration 0 of chapter 3 is "3:0;7:2;". A question outside any iterating
	 * chapter has the value "". Every prefix that ends at a ';' is itself the value of the enclosing
	 * iteration.
	 */
	public static class ChapterIterationValueBase
	{
		public static final String kLevelEnd = ";";
		public static final String kIDSeparator = ":";

		/**
		 * The innermost level of the value (-1 when the value is empty).
		 */
		public int CurrentIterationChapterID = -1;
		public int CurrentIteration = -1;
		/**
		 * Every level of the value, outermost first.
		 */
		public LinkedHashMap<Integer, Integer> ChapterIDToChapterIteration = new LinkedHashMap<Integer, Integer>();

		public ChapterIterationValueBase()
		{
		}

		/**
		 * Parses an iteration value; a malformed level is skipped.
		 */
		public ChapterIterationValueBase(String inIterationValue)
		{
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inIterationValue))
			{
				for (String level : inIterationValue.split(kLevelEnd))
				{
					int sep = level.indexOf(kIDSeparator);
					if (sep > 0)
					{
						try
						{
							int chapterID = Integer.parseInt(level.substring(0, sep).trim());
							int iterID = Integer.parseInt(level.substring(sep + 1).trim());
							ChapterIDToChapterIteration.put(chapterID, iterID);
							CurrentIterationChapterID = chapterID;
							CurrentIteration = iterID;
						}
						catch (NumberFormatException ex)
						{
							// skip the level
						}
					}
				}
			}
		}

		/**
		 * Builds the value back from ChapterIDToChapterIteration.
		 */
		public String getIterationValue()
		{
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Integer, Integer> level : ChapterIDToChapterIteration.entrySet())
			{
				sb.append(GetIterationValueFromIteration(level.getKey(), level.getValue()));
			}
			return (sb.toString());
		}

		/**
		 * The value of one level, e.g. chapter 7 and iteration 2 give "7:2;".
		 */
		public static String GetIterationValueFromIteration(int inChapterID, int inIterationID)
		{
			return (inChapterID + kIDSeparator + inIterationID + kLevelEnd);
		}

		/**
		 * Appends one level for an iteration nested inside inIterationValue (null counts as "").
		 */
		public static String AddIterationToIterationValue(String inIterationValue, int inChapterID, int inIterationID)
		{
			return ((inIterationValue != null ? inIterationValue : "") + GetIterationValueFromIteration(inChapterID, inIterationID));
		}

		/**
		 * The iteration ID of the innermost level; -1 for "" or null.
		 */
		public static int GetLastIterationIDFromIterationValue(String inIterationValue)
		{
			return (new ChapterIterationValueBase(inIterationValue).CurrentIteration);
		}

		/**
		 * Every iteration value a question of inChapter can have: all combinations of the
		 * iterations of inChapter's iterating chapter and, with inIncludeParents, of the iterating
		 * chapters above it, outermost varying slowest. For a chapter outside any iteration the
		 * list is [""] when inEmptyWhenNotIterated is set, else empty.
		 */
		public static ArrayList<String> GenerateAllPossibleIterations(Chapter inChapter, boolean inIncludeParents, boolean inEmptyWhenNotIterated)
		{
			ArrayList<Chapter> levels = new ArrayList<Chapter>();
			Chapter curr = (inChapter != null ? inChapter.GetIterationChapter() : null);
			while (curr != null)
			{
				levels.add(0, curr);
				curr = (inIncludeParents ? curr.getParentIteration() : null);
			}
			ArrayList<String> retVal = new ArrayList<String>();
			if (levels.size() == 0)
			{
				if (inEmptyWhenNotIterated)
				{
					retVal.add("");
				}
			}
			else
			{
				retVal.add("");
				for (Chapter level : levels)
				{
					ArrayList<String> next = new ArrayList<String>();
					for (String prefix : retVal)
					{
						for (int iterID : level.GetIterations())
						{
							next.add(AddIterationToIterationValue(prefix, level.getID(), iterID));
						}
					}
					retVal = next;
				}
			}
			return (retVal);
		}
	}

	//
	// Flags
	//

	private boolean IsLogicFlagSet(eChapterLogicFlags inFlag)
	{
		return (Utils.IsFlagSet(mLogicFlags, inFlag.getValue()));
	}

	private void SetLogicFlag(eChapterLogicFlags inFlag, boolean value)
	{
		RefObject<Integer> flags = new RefObject<Integer>(mLogicFlags);
		Utils.UpdateFlags(flags, inFlag.getValue(), value);
		mLogicFlags = flags.argvalue;
	}

	private boolean IsRenderFlagSet(eChapterRenderFlags inFlag)
	{
		return (Utils.IsFlagSet(mRenderFlags, inFlag.getValue()));
	}

	public boolean getDoNotReview()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.DoNotReview));
	}

	public boolean getDoNotShowToSurveyor()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.DoNotShowToSurveyor));
	}

	public boolean getIsScoringCatagory()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.IsScoringCatagory));
	}

	public boolean getScoreCatHasWeight()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.ScoreCatHasWeight));
	}

	public boolean getIterationSourceIsScale()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.IterationSourceIsScale));
	}

	public void setIterationSourceIsScale(boolean value)
	{
		SetLogicFlag(eChapterLogicFlags.IterationSourceIsScale, value);
	}

	public boolean getIterationIDIsScaleCoding()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.IterationIDIsScaleCoding));
	}

	public boolean getRandomizeIterations()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.RandomizeIterations));
	}

	public boolean getIterateToMax()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.IterateToMax));
	}

	public boolean getSuperGrid()
	{
		return (IsLogicFlagSet(eChapterLogicFlags.SuperGrid));
	}

	public boolean getShowInTOC()
	{
		return (IsRenderFlagSet(eChapterRenderFlags.ShowInTOC));
	}

	public boolean getQAOnly()
	{
		return (IsRenderFlagSet(eChapterRenderFlags.QAOnly));
	}

	public boolean getIsReadOnly()
	{
		return (Utils.IsFlagSet(mLogicFlags2, eChapterLogicFlags2.IsReadOnly.getValue()));
	}

	//
	// Columns
	//

	@Override
	public String toString()
	{
		return (mName);
	}

	@Override
	public String GetXMLObjectName()
	{
		return ("SC");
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
	 * The indexes follow sNames. Any other index returns null.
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
				retVal = mParentID;
				break;
			case 3:
				retVal = mIdx;
				break;
			case 4:
				retVal = mName;
				break;
			case 5:
				retVal = mText;
				break;
			case 6:
				retVal = mTextHTML;
				break;
			case 7:
				retVal = mDeleted;
				break;
			case 8:
				retVal = mLogicFlags;
				break;
			case 9:
				retVal = mLogicFlags2;
				break;
			case 10:
				retVal = mRenderFlags;
				break;
			case 11:
				retVal = mMaxIterations;
				break;
			case 12:
				retVal = mIterationScaleID;
				break;
			case 13:
				retVal = mCatWeight;
				break;
			case 14:
				retVal = mReportCategory;
				break;
			case 15:
				retVal = mProperties.toString();
				break;
			default:
				break;
		}
		return (retVal);
	}

	/**
	 * A value of the wrong type is skipped. The Long column also takes the Integer 0 that an empty
	 * element gives.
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
					mParentID = (Integer) inData;
				break;
			case 3:
				if (inData instanceof Integer)
					mIdx = (Integer) inData;
				break;
			case 4:
				if (inData instanceof String)
					mName = (String) inData;
				break;
			case 5:
				if (inData instanceof String)
					mText = (String) inData;
				break;
			case 6:
				if (inData instanceof String)
					mTextHTML = (String) inData;
				break;
			case 7:
				if (inData instanceof Integer)
					mDeleted = (Integer) inData;
				break;
			case 8:
				if (inData instanceof Integer)
					mLogicFlags = (Integer) inData;
				break;
			case 9:
				if (inData instanceof Number)
					mLogicFlags2 = ((Number) inData).longValue();
				break;
			case 10:
				if (inData instanceof Integer)
					mRenderFlags = (Integer) inData;
				break;
			case 11:
				if (inData instanceof Integer)
					mMaxIterations = (Integer) inData;
				break;
			case 12:
				if (inData instanceof Integer)
					mIterationScaleID = (Integer) inData;
				break;
			case 13:
				if (inData instanceof Integer)
					mCatWeight = (Integer) inData;
				break;
			case 14:
				if (inData instanceof String)
					mReportCategory = (String) inData;
				break;
			// The properties are rebuilt from their JSON text, replacing the previous object.
			case 15:
				if (inData instanceof String)
					mProperties = new Properties((String) inData);
				break;
			default:
				retVal = false;
				break;
		}
		return (retVal);
	}

	/**
	 * Numeric fields use parseInt or parseLong, so a malformed value throws
	 * NumberFormatException.
	 */
	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		Fields inLocalField = (Fields) inField;
		switch (inLocalField)
		{
			case ChapterID:
				mID = Integer.parseInt(inValue);
				break;
			case SurveyID:
				mSurveyID = new Guid(inValue);
				break;
			case ParentID:
				mParentID = Integer.parseInt(inValue);
				break;
			case Idx:
				mIdx = Integer.parseInt(inValue);
				break;
			case Name:
				mName = inValue;
				break;
			case Text:
				mText = inValue;
				break;
			case TextHTML:
				mTextHTML = inValue;
				break;
			case Deleted:
				mDeleted = Integer.parseInt(inValue);
				break;
			case LogicFlags:
				mLogicFlags = Integer.parseInt(inValue);
				break;
			case LogicFlags2:
				mLogicFlags2 = Long.parseLong(inValue);
				break;
			case RenderFlags:
				mRenderFlags = Integer.parseInt(inValue);
				break;
			case MaxIterations:
				mMaxIterations = Integer.parseInt(inValue);
				break;
			case IterationScaleID:
				mIterationScaleID = Integer.parseInt(inValue);
				break;
			case CatWeight:
				mCatWeight = Integer.parseInt(inValue);
				break;
			case ReportCategory:
				mReportCategory = inValue;
				break;
			case PropertiesAsString:
				mProperties = new Properties(inValue);
				break;
			default:
				// skip
				break;
		}
	}
}

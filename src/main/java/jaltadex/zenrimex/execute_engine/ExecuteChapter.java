package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eChapterLogicFlags;
import jaltadex.zenrimex.logic.eLogicFlags;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRecEx;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.eEnterChapterResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The run-time side of one survey chapter: its execute questions and sub chapters in the order
 * they are asked, the current iteration of an iterating chapter, visibility and read-only set by
 * user logic, and the chapter scripts of user logic (entrance rule, start/end, iteration
 * start/end/break/enter). The engine creates the root chapter and calls AddQuestionsToArray, which
 * builds the whole tree and fills the engine's question list.
 *
 * Chapter scripts are keyed by chapter ID and get iteration IDs (JSUserLogic). A chapter that does
 * not iterate itself follows the iteration of the nearest iterating chapter above it.
 */
public class ExecuteChapter
{
	/**
	 * An iteration value read for a chapter: the levels are kept down to the chapter's iterating
	 * chapter, which becomes the current level. A value with other levels, or a chapter outside
	 * iterations, keeps the value as it is.
	 */
	public static class ChapterIterationValue extends Chapter.ChapterIterationValueBase
	{
		public ChapterIterationValue(ExecuteChapter inChapter, String inIterationValue)
		{
			super(inIterationValue);
			ExecuteChapter iterChapter = inChapter != null ? inChapter.GetIterationExecuteChapter() : null;
			if (iterChapter != null && ChapterIDToChapterIteration.containsKey(iterChapter.getID()))
			{
				LinkedHashMap<Integer, Integer> levels = new LinkedHashMap<Integer, Integer>();
				for (Map.Entry<Integer, Integer> level : ChapterIDToChapterIteration.entrySet())
				{
					levels.put(level.getKey(), level.getValue());
					if (level.getKey() == iterChapter.getID())
					{
						break;
					}
				}
				ChapterIDToChapterIteration = levels;
				CurrentIterationChapterID = iterChapter.getID();
				CurrentIteration = levels.get(iterChapter.getID());
			}
		}
	}

	private Chapter mLogicChapter;
	private ExecuteChapter mParent;
	private ExecuteEngine mEngine;
	private ExecuteEngineData mEngineData;
	private IUserLogic mUserLogic;

	/**
	 * Set for the sub chapters of a super grid (and below): their intros are not pages of their
	 * own.
	 */
	private boolean mDontShowChapter;

	/**
	 * The chapter's content in the order it is asked: ExecuteQuestion and ExecuteChapter items.
	 * Built by the first AddQuestionsToArray.
	 */
	private ArrayList<Object> mItems = null;
	private ArrayList<ExecuteChapter> mChildren = new ArrayList<ExecuteChapter>();
	private ArrayList<ExecuteQuestion> mQuestions = new ArrayList<ExecuteQuestion>();
	private ExecuteQuestion mChapterIntroQuestion = null;

	// iterations (iterating chapters only)
	private int mIteration = -1;
	private int[] mIterations = null;
	private int[] mHiddenIterations = null;

	// state set by user logic
	private boolean mVisible = true;
	private Boolean mIsReadOnly = null;

	/**
	 * The result of the chapter's entrance rule when it was last entered; null until then.
	 */
	private Boolean mEnterResult = null;

	// random order of questions and sub chapters
	private int mRandomChapterTick = -1;
	private int mRandomQuestionsTick = -1;
	private int[] mRandomChaptersOrderUser = null;

	private boolean mRecording = false;

	public ExecuteChapter(Chapter inChapter, ExecuteChapter inParent, ExecuteEngine inEngine, ExecuteEngineData inEngineData, IUserLogic inUserLogic,
			boolean inDontShowChapter)
	{
		mLogicChapter = inChapter;
		mParent = inParent;
		mEngine = inEngine;
		mEngineData = inEngineData;
		mUserLogic = inUserLogic;
		mDontShowChapter = inDontShowChapter;
		if (mEngineData != null && mEngineData.mChapterIDsToExecuteChapters != null)
		{
			mEngineData.mChapterIDsToExecuteChapters.put(getID(), this);
		}
	}

	// +==========================================================+
	// | Structure                                                |
	// +==========================================================+

	public Chapter getLogicChapter()
	{
		return mLogicChapter;
	}

	public int getID()
	{
		return mLogicChapter.getID();
	}

	public ExecuteChapter getParent()
	{
		return mParent;
	}

	/**
	 * The nearest iterating chapter above this one, or null.
	 */
	public ExecuteChapter getParentIteration()
	{
		ExecuteChapter retVal = mParent;
		while (retVal != null && !retVal.getLogicChapter().getHasIteration())
		{
			retVal = retVal.mParent;
		}
		return retVal;
	}

	/**
	 * This chapter when it iterates, else the nearest iterating chapter above it, or null.
	 */
	ExecuteChapter GetIterationExecuteChapter()
	{
		return mLogicChapter.getHasIteration() ? this : getParentIteration();
	}

	public ArrayList<ExecuteChapter> getChildren()
	{
		return mChildren;
	}

	/**
	 * The questions directly in the chapter, its intro first.
	 */
	public ExecuteQuestion[] getQuestions()
	{
		return mQuestions.toArray(new ExecuteQuestion[0]);
	}

	public ExecuteQuestion getChapterIntroQuestion()
	{
		return mChapterIntroQuestion;
	}

	/**
	 * Adds the chapter's questions, sub chapters included, to inQuestions (the engine's list) in
	 * the order they are asked. The first call builds the chapter tree and records the chapter
	 * intros, chapter closers, jump targets, selected questions and random question groups in the
	 * engine data; later calls only re-randomize the order of sub chapters. Returns true when a
	 * chapter randomizes its sub chapters.
	 */
	@SuppressWarnings("unchecked")
	public boolean AddQuestionsToArray(ArrayList inQuestions)
	{
		boolean retVal = false;
		if (mItems == null)
		{
			BuildItems();
		}
		if (mChapterIntroQuestion != null)
		{
			AddQuestion(inQuestions, mChapterIntroQuestion);
		}
		ArrayList<Object> items = mItems;
		if (getRandomizesSubChapters())
		{
			retVal = true;
			items = RandomizeSubChapters();
		}
		ExecuteQuestion closer = null;
		for (Object item : items)
		{
			if (item instanceof ExecuteQuestion)
			{
				AddQuestion(inQuestions, (ExecuteQuestion) item);
				closer = (ExecuteQuestion) item;
			}
			else
			{
				ExecuteChapter child = (ExecuteChapter) item;
				retVal |= child.AddQuestionsToArray(inQuestions);
				ExecuteQuestion childCloser = mEngineData.mChapterClosers.get(child.getID());
				if (childCloser != null)
				{
					closer = childCloser;
				}
			}
		}
		if (closer != null)
		{
			mEngineData.mChapterClosers.put(getID(), closer);
		}
		return retVal;
	}

	private void AddQuestion(ArrayList inQuestions, ExecuteQuestion inQuestion)
	{
		if (inQuestions == mEngine.mQuestions)
		{
			mEngine.AddExecuteQuestion(inQuestion);
		}
		else
		{
			inQuestions.add(inQuestion);
		}
	}

	/**
	 * Creates the intro, the execute questions and the sub chapters. Questions and sub chapters
	 * are merged by survey position (a sub chapter stands where its first question stands; an
	 * empty one after the sub chapter before it). Excluded questions are left out unless the
	 * engine includes them.
	 */
	private void BuildItems()
	{
		mItems = new ArrayList<Object>();
		if (!mLogicChapter.getIsRoot())
		{
			int introIdx = mEngineData.mChapterIntroIdx++;
			mChapterIntroQuestion = CreateQuestion(Question.CreateChapterHeader(mLogicChapter, introIdx));
			mEngineData.mChapterIntros.put(getID(), introIdx);
			mQuestions.add(mChapterIntroQuestion);
		}

		final ArrayList<Object> items = new ArrayList<Object>();
		final ArrayList<Double> keys = new ArrayList<Double>();
		for (Question ques : mLogicChapter.getQuestions())
		{
			if (ques.getDeleted() || (ques.mExcluded && !mEngineData.mIncludeExcluded))
			{
				continue;
			}
			ExecuteQuestion eq = CreateQuestion(ques);
			if (eq != null)
			{
				mQuestions.add(eq);
				items.add(eq);
				keys.add((double) ques.getmIdx());
				RegisterQuestion(eq);
			}
		}
		double lastKey = -0.5;
		boolean childDontShow = mDontShowChapter || mLogicChapter.getSuperGrid();
		for (Chapter chapter : mLogicChapter.getChapters())
		{
			if (chapter.getDeleted())
			{
				continue;
			}
			ExecuteChapter child = new ExecuteChapter(chapter, this, mEngine, mEngineData, mUserLogic, childDontShow);
			mChildren.add(child);
			int first = Integer.MAX_VALUE;
			for (Question ques : chapter.getQuestions())
			{
				first = Math.min(first, ques.getmIdx());
			}
			for (Chapter sub : chapter.GetAllSubChapters())
			{
				for (Question ques : sub.getQuestions())
				{
					first = Math.min(first, ques.getmIdx());
				}
			}
			lastKey = first != Integer.MAX_VALUE ? first : lastKey + 0.001;
			items.add(child);
			keys.add(lastKey);
		}

		// stable sort of the items by their keys
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++)
		{
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>()
		{
			@Override
			public int compare(Integer inFirst, Integer inSecond)
			{
				return Double.compare(keys.get(inFirst), keys.get(inSecond));
			}
		});
		for (int i : order)
		{
			mItems.add(items.get(i));
		}
	}

	private ExecuteQuestion CreateQuestion(Question inQuestion)
	{
		ExecuteQuestion retVal = mEngine.CreateExecuteQuestion(inQuestion, mDontShowChapter, null);
		if (retVal != null)
		{
			retVal.mEngine = mEngine;
			retVal.mChapter = this;
		}
		return retVal;
	}

	/**
	 * Records what the engine keeps about a question: its jump rules and targets, whether it is a
	 * selected question and its random group.
	 */
	private void RegisterQuestion(ExecuteQuestion inQuestion)
	{
		Question ques = inQuestion.getLogicQuestion();
		inQuestion.setHasJumpRules(mEngine.QuestionHasJumpRules(inQuestion));
		RefObjectIntArray questionTargets = new RefObjectIntArray(null);
		RefObjectIntArray chapterTargets = new RefObjectIntArray(null);
		mEngine.GetJumpToArray(inQuestion, questionTargets, chapterTargets);
		for (int idx : questionTargets.argvalue)
		{
			mEngineData.mJumpToQuestions.put(idx, true);
		}
		for (int id : chapterTargets.argvalue)
		{
			mEngineData.mJumpToChapterIds.put(id, true);
		}
		if (Utils.IsFlagSet(GetQuestionLogicFlags(ques), eLogicFlags.IncludeInSubjectSelectedAnswers.getValue()))
		{
			mEngineData.mSelectedQuestions.add(inQuestion);
		}
		if (ques.getRandomed() && ques.getRandomGroup() != -1)
		{
			ExecuteEngineData.ChapterQuestionRandomGroupInfo info = new ExecuteEngineData.ChapterQuestionRandomGroupInfo();
			info.Chapter = this;
			info.RandomizeCyclic = IsLogicFlagSet(eChapterLogicFlags.CyclicRandomizeQuestions);
			mEngineData.mChapterQuestionRandomGroupInfo.put(getID() + "_" + ques.getRandomGroup(), info);
		}
	}

	/**
	 * The question's LogicFlags column (Question has no getter for every flag of it).
	 */
	private static int GetQuestionLogicFlags(Question inQuestion)
	{
		int retVal = 0;
		for (int i = 0; i < inQuestion.GetNumOfCols(); i++)
		{
			if ("LogicFlags".equals(inQuestion.GetColumnName(i)))
			{
				Object value = inQuestion.GetColumnData(i);
				if (value instanceof Number)
				{
					retVal = ((Number) value).intValue();
				}
				break;
			}
		}
		return retVal;
	}

	private boolean IsLogicFlagSet(eChapterLogicFlags inFlag)
	{
		return Utils.IsFlagSet(mLogicChapter.getLogicFlags(), inFlag.getValue());
	}

	private boolean getRandomizesSubChapters()
	{
		return IsLogicFlagSet(eChapterLogicFlags.RandomizeSubChapters) && mEngine.getAllowRandom() && mEngine.getSurvey().getRandomed() && mChildren.size() > 1;
	}

	/**
	 * The items with the sub chapters in a new random (or, for cyclic randomizing, rotated)
	 * order; questions and sub chapters that must not move keep their places.
	 */
	private ArrayList<Object> RandomizeSubChapters()
	{
		ArrayList<Integer> positions = new ArrayList<Integer>();
		ArrayList<ExecuteChapter> movable = new ArrayList<ExecuteChapter>();
		for (int i = 0; i < mItems.size(); i++)
		{
			if (mItems.get(i) instanceof ExecuteChapter
					&& !Utils.IsFlagSet(((ExecuteChapter) mItems.get(i)).getLogicChapter().getLogicFlags(), eChapterLogicFlags.DoNotRandom.getValue()))
			{
				positions.add(i);
				movable.add((ExecuteChapter) mItems.get(i));
			}
		}
		if (IsLogicFlagSet(eChapterLogicFlags.CyclicRandomizeSubChapters))
		{
			RefObject<Integer> key = new RefObject<Integer>(-1);
			ArrayListRandomizer.CyclicRandomize(movable, mEngine.getRand(), key);
			mRandomChapterTick = key.argvalue;
		}
		else
		{
			ArrayListRandomizer.Randomize(movable, mEngine.getRand());
		}
		ArrayList<Object> retVal = new ArrayList<Object>(mItems);
		for (int i = 0; i < positions.size(); i++)
		{
			retVal.set(positions.get(i), movable.get(i));
		}
		ArrayList<Integer> userOrder = new ArrayList<Integer>();
		for (Object item : retVal)
		{
			if (item instanceof ExecuteChapter)
			{
				userOrder.add(((ExecuteChapter) item).getLogicChapter().getIdx() + 1);
			}
		}
		mRandomChaptersOrderUser = Utils.ToIntArray(userOrder);
		return retVal;
	}

	/**
	 * The sub chapters' order given to user logic (1-based chapter indices), null when they are
	 * not randomized.
	 */
	public int[] getRandomChaptersOrderUser()
	{
		return mRandomChaptersOrderUser;
	}

	/**
	 * The rotation start of cyclically randomized sub chapters, -1 for none.
	 */
	public int getRandomChapterTick()
	{
		return mRandomChapterTick;
	}

	/**
	 * The rotation start of the chapter's cyclically randomized questions, -1 for none.
	 */
	public int getRandomQuestionsTick()
	{
		return mRandomQuestionsTick;
	}

	public void SetQuestionCyclicKey(Integer inKey)
	{
		mRandomQuestionsTick = inKey == null ? -1 : inKey.intValue();
	}

	// +==========================================================+
	// | State set by user logic                                  |
	// +==========================================================+

	public boolean getVisible()
	{
		return mVisible;
	}

	public void setVisible(boolean inValue)
	{
		mVisible = inValue;
	}

	/**
	 * Visible itself and all chapters above it.
	 */
	public boolean getEffectiveVisible()
	{
		return mVisible && (mParent == null || mParent.getEffectiveVisible());
	}

	public void SetIsReadOnly(boolean inValue)
	{
		mIsReadOnly = inValue;
	}

	/**
	 * Read-only as user logic set it, else as the chapter or a chapter above it is designed.
	 */
	public boolean getEffectiveIsReadOnly()
	{
		return mIsReadOnly != null ? mIsReadOnly.booleanValue() : (mLogicChapter.getIsReadOnly() || (mParent != null && mParent.getEffectiveIsReadOnly()));
	}

	/**
	 * No question of the chapter (sub chapters and intro included) can ever be shown.
	 */
	public boolean getWillNeverBeShown()
	{
		boolean retVal = true;
		for (ExecuteQuestion ques : mQuestions)
		{
			if (!ques.getQuestionWillNeverBeShown() && !ques.getQuestionNoPartOfSurvey())
			{
				retVal = false;
				break;
			}
		}
		for (int i = 0; retVal && i < mChildren.size(); i++)
		{
			retVal = mChildren.get(i).getWillNeverBeShown();
		}
		return retVal;
	}

	/**
	 * The chapter was filled to its end: its closing question was reached. inIncludeChildren is
	 * accepted for the callers; the closing question already lies in the last sub chapter.
	 */
	public boolean GetIsCompleted(boolean inIncludeChildren)
	{
		return mEngine.ChapterWasFilled(getID());
	}

	/**
	 * Back to the design for a new subject: no iteration, iterations generated again, visible,
	 * read-only and entrance rule as designed; the sub chapters too.
	 */
	public void ClearChapterData()
	{
		mIteration = -1;
		mIterations = null;
		mHiddenIterations = null;
		mVisible = true;
		mIsReadOnly = null;
		mEnterResult = null;
		StopRecording();
		for (ExecuteChapter child : mChildren)
		{
			child.ClearChapterData();
		}
	}

	/**
	 * The iterations are generated again when next needed (after the saved order was dropped).
	 */
	public void ClearChapterIterations()
	{
		mIterations = null;
		mHiddenIterations = null;
	}

	// +==========================================================+
	// | Entering and leaving                                     |
	// +==========================================================+

	private IUserLogic GetUserLogic()
	{
		return mUserLogic != null ? mUserLogic : mEngine.getUserLogic();
	}

	/**
	 * Whether a question of the chapter may be shown when coming from inFromChapter: the chapter
	 * and the chapters above it are visible, and every chapter entered on the way passes its
	 * entrance rule. Moving within the chapter keeps the result of the rule from entering it.
	 */
	public boolean CanEnterChapter(ExecuteChapter inFromChapter)
	{
		if (!mVisible)
		{
			return false;
		}
		if (mParent != null && !mParent.CanEnterChapter(inFromChapter))
		{
			return false;
		}
		if (mLogicChapter.getIsRoot() || (inFromChapter != null && mLogicChapter.IsAncestor(inFromChapter.getLogicChapter())))
		{
			return mEnterResult == null || mEnterResult.booleanValue();
		}
		boolean retVal = true;
		IUserLogic ul = GetUserLogic();
		if (ul != null)
		{
			RefObject<String> error = new RefObject<String>("");
			retVal = ul.EnterChapter(getID(), error) != eEnterChapterResult.eecrSkip;
			ReportScriptError("Chapter Entrance Rule", error.argvalue);
			if (!retVal)
			{
				mEngine.DoEmulatorMessage(this, "RULE: Chapter Entrance Rule, chapter skipped");
			}
		}
		mEnterResult = retVal;
		return retVal;
	}

	/**
	 * Runs the start script of this chapter and of the chapters above it that are entered
	 * coming from inPrevChapter, outermost first.
	 */
	public void StartChapter(ExecuteChapter inPrevChapter, boolean inGoingBack)
	{
		ArrayList<ExecuteChapter> entered = new ArrayList<ExecuteChapter>();
		ExecuteChapter curr = this;
		while (curr != null && !curr.getLogicChapter().getIsRoot()
				&& (inPrevChapter == null || !curr.getLogicChapter().IsAncestor(inPrevChapter.getLogicChapter())))
		{
			entered.add(0, curr);
			curr = curr.mParent;
		}
		for (ExecuteChapter chapter : entered)
		{
			chapter.RunChapterScript(true, inGoingBack);
		}
	}

	/**
	 * Runs the end script of this chapter and of the chapters above it that are left going to
	 * inNextChapter (null: all of them), innermost first.
	 */
	public void EndChapter(ExecuteChapter inNextChapter, boolean inGoingBack)
	{
		ExecuteChapter curr = this;
		while (curr != null && !curr.getLogicChapter().getIsRoot()
				&& (inNextChapter == null || !curr.getLogicChapter().IsAncestor(inNextChapter.getLogicChapter())))
		{
			curr.RunChapterScript(false, inGoingBack);
			curr.StopRecording();
			curr = curr.mParent;
		}
	}

	private void RunChapterScript(boolean inStart, boolean inGoingBack)
	{
		IUserLogic ul = GetUserLogic();
		if (ul != null)
		{
			ExecuteChapter iterChapter = GetIterationExecuteChapter();
			int iteration = iterChapter != null ? iterChapter.getIteration() : -1;
			RefObject<String> error = new RefObject<String>("");
			if (inStart)
			{
				ul.StartChapter(getID(), iteration, error);
			}
			else
			{
				ul.EndChapter(getID(), iteration, error);
			}
			ReportScriptError(inStart ? "Chapter Start Script" : "Chapter End Script", error.argvalue);
		}
		mEngine.DoEmulatorMessage(this, String.format("%1$s chapter%2$s", inStart ? "Entering" : "Leaving", inGoingBack ? " (back)" : ""));
	}

	private void ReportScriptError(String inScript, String inError)
	{
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inError))
		{
			mEngine.DoEmulatorMessage(this, String.format("Error in %1$s: %2$s", inScript, inError));
		}
	}

	/**
	 * Starts the chapter's silent recording when the chapter asks for one and user logic agrees.
	 * inAutomatic is accepted for the callers; the recording is always automatic here.
	 */
	public void HandleChapterStartRecordings(boolean inHasIteration, String inIterationValue, boolean inAutomatic)
	{
		try
		{
			if (!mRecording && IsLogicFlagSet(eChapterLogicFlags.SilentRecording))
			{
				ISoundRecEx rec = mEngine.getSoundRecQC();
				if (rec != null && mEngine.OnSilentRecordingShouldRun(false, mLogicChapter.getIdx() + 1))
				{
					mRecording = rec.StartRecordingEx(mLogicChapter.getIdx() + 1, mLogicChapter.getIntroQuestionID(), inHasIteration ? inIterationValue : "",
							"Chapter Automatic Silent Recording", eRecordingSource.QualityControl, false);
				}
			}
		}
		catch (Exception ex)
		{
			mRecording = false;
		}
	}

	private void StopRecording()
	{
		if (mRecording)
		{
			mRecording = false;
			try
			{
				ISoundRecEx rec = mEngine.getSoundRecQC();
				if (rec != null)
				{
					rec.StopRecordingEx(mLogicChapter.getIdx() + 1, mLogicChapter.getIntroQuestionID(), GetIterationValue(-1), "Chapter Automatic Silent Recording", false);
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	// +==========================================================+
	// | Iterations                                               |
	// +==========================================================+

	public boolean getEffectiveHasIteration()
	{
		return GetIterationExecuteChapter() != null;
	}

	/**
	 * The current iteration ID, -1 when the chapter does not iterate now.
	 */
	public int getIteration()
	{
		return mIteration;
	}

	public void setIteration(int inValue)
	{
		mIteration = inValue;
	}

	public void setIteration(Integer inValue)
	{
		mIteration = inValue == null ? -1 : inValue.intValue();
	}

	/**
	 * Generates the iteration IDs in the order they run (the saved random order, when there is
	 * one). A chapter that does not iterate generates its iterating chapter's.
	 */
	public void GenerateIterations()
	{
		ExecuteChapter iterChapter = GetIterationExecuteChapter();
		if (iterChapter != null && iterChapter != this)
		{
			iterChapter.GenerateIterations();
		}
		else if (iterChapter == this)
		{
			RefObject<int[]> hidden = new RefObject<int[]>(null);
			if (mEngine.mInfo != null)
			{
				RefObject<LinkedHashSet<String>> entered = new RefObject<LinkedHashSet<String>>(null);
				mIterations = mEngine.GenerateIterations(mLogicChapter, hidden, entered);
			}
			else
			{
				mIterations = mLogicChapter.GetDirectIterationInfos(hidden);
			}
			mHiddenIterations = hidden.argvalue;
		}
	}

	public int[] getIterations()
	{
		ExecuteChapter iterChapter = GetIterationExecuteChapter();
		if (iterChapter == null)
		{
			return new int[0];
		}
		if (iterChapter != this)
		{
			return iterChapter.getIterations();
		}
		if (mIterations == null)
		{
			GenerateIterations();
		}
		return mIterations != null ? mIterations : new int[0];
	}

	/**
	 * The iteration values entered in the chapter's iterating chapter during the interview.
	 */
	public LinkedHashSet<String> getEnteredIterations()
	{
		ExecuteChapter iterChapter = GetIterationExecuteChapter();
		LinkedHashSet<String> retVal;
		if (iterChapter != null && mEngine.mInfo != null)
		{
			retVal = mEngine.mInfo.GetEnteredIterations(iterChapter.getID());
		}
		else
		{
			retVal = new LinkedHashSet<String>();
		}
		return retVal;
	}

	/**
	 * The iteration value of the chapter for iteration inIteration of its iterating chapter
	 * (-1: the current one), with the current values of the iterating chapters above: e.g.
	 * "3:0;7:2;". "" outside iterations.
	 */
	public String GetIterationValue(int inIteration)
	{
		return GetIterationValue(inIteration, -1);
	}

	/**
	 * As GetIterationValue(int), with inParentIteration (-1: the current one) for the iterating
	 * chapter above.
	 */
	public String GetIterationValue(int inIteration, int inParentIteration)
	{
		ExecuteChapter iterChapter = GetIterationExecuteChapter();
		if (iterChapter == null)
		{
			return "";
		}
		if (iterChapter != this)
		{
			return iterChapter.GetIterationValue(inIteration, inParentIteration);
		}
		ExecuteChapter parentIteration = getParentIteration();
		String parentValue = parentIteration != null ? parentIteration.GetIterationValue(inParentIteration, -1) : "";
		int iteration = inIteration == -1 ? mIteration : inIteration;
		return iteration == -1 ? parentValue : Chapter.ChapterIterationValueBase.AddIterationToIterationValue(parentValue, getID(), iteration);
	}

	/**
	 * The first iteration after inIterationID (-1: from the start) that may be entered: not
	 * hidden and not refused by user logic's enter-iteration script. -1 when none is left.
	 */
	private int NextIteration(int inIterationID)
	{
		int[] iterations = getIterations();
		int start = 0;
		if (inIterationID != -1)
		{
			start = iterations.length;
			for (int i = 0; i < iterations.length; i++)
			{
				if (iterations[i] == inIterationID)
				{
					start = i + 1;
					break;
				}
			}
		}
		for (int i = start; i < iterations.length; i++)
		{
			if (IsHiddenIteration(iterations[i]))
			{
				continue;
			}
			if (CanEnterIteration(iterations[i]))
			{
				return iterations[i];
			}
		}
		return -1;
	}

	private boolean IsHiddenIteration(int inIterationID)
	{
		boolean retVal = false;
		if (mHiddenIterations != null)
		{
			for (int id : mHiddenIterations)
			{
				if (id == inIterationID)
				{
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	private boolean CanEnterIteration(int inIterationID)
	{
		boolean retVal = true;
		IUserLogic ul = GetUserLogic();
		if (ul != null)
		{
			RefObject<String> error = new RefObject<String>("");
			retVal = ul.EnterIteration(getID(), inIterationID, error);
			ReportScriptError("Enter Iteration Script", error.argvalue);
			if (!retVal)
			{
				mEngine.DoEmulatorMessage(this, String.format("Iteration[%1$s] skipped by Enter Iteration Script", inIterationID));
			}
		}
		return retVal;
	}

	/**
	 * Enters the iterating chapter that starts a page: returns true when the chapter is to be
	 * skipped (its entrance rule or visibility refuse it, or no iteration can be entered). When
	 * it was started (outEnteredChapter), the first iteration becomes the engine's current one
	 * and its start script runs; in a super grid, whose iterations are all shown at once, every
	 * iteration that may be entered is marked entered.
	 */
	public boolean StartChapterIterations(boolean inGoingBack, IdxChangeEventArgs inArgs, ExecuteChapter inPrevChapter, RefObject<Boolean> outEnteredChapter)
	{
		outEnteredChapter.argvalue = false;
		if (!CanEnterChapter(inPrevChapter))
		{
			return true;
		}
		StartChapter(inPrevChapter, inGoingBack);
		outEnteredChapter.argvalue = true;
		GenerateIterations();
		int first = NextIteration(-1);
		if (first != -1 && mLogicChapter.getSuperGrid())
		{
			int iteration = first;
			while (iteration != -1)
			{
				getEnteredIterations().add(GetIterationValue(iteration));
				iteration = NextIteration(iteration);
			}
		}
		if (first == -1)
		{
			mEngine.DoEmulatorMessage(this, "No iteration to enter, chapter skipped");
			return true;
		}
		mEngine.SetCurrentIteration(this, first);
		RunStartIteration(first);
		return false;
	}

	/**
	 * Starts iteration inIteration: it becomes the chapter's current iteration, is marked
	 * entered and user logic's iteration start script runs. A chapter that does not iterate
	 * starts its iterating chapter's.
	 */
	public void RunStartIteration(Integer inIteration)
	{
		ExecuteChapter iterChapter = GetIterationExecuteChapter();
		if (iterChapter != null && iterChapter != this)
		{
			iterChapter.RunStartIteration(inIteration);
			return;
		}
		if (iterChapter == null || inIteration == null || inIteration.intValue() == -1)
		{
			return;
		}
		setIteration(inIteration);
		getEnteredIterations().add(GetIterationValue(-1));
		IUserLogic ul = GetUserLogic();
		if (ul != null)
		{
			RefObject<String> error = new RefObject<String>("");
			ul.IterationStartScript(getID(), inIteration, error);
			ReportScriptError("Start Iteration Script", error.argvalue);
		}
		mEngine.DoEmulatorMessage(this, String.format("Starting Iteration[%1$s] %2$s", GetIterationValue(-1), mLogicChapter.GetIterationName(inIteration, "")));
	}

	/**
	 * Ends the current iteration (its end script runs). Returns true when the chapter's
	 * iterations are done (no further iteration, the break-iteration script asked to stop, or a
	 * super grid): the chapter then has no current iteration and stops being the engine's
	 * current one. Otherwise outNextIterationId is the iteration to run next.
	 */
	public boolean EndChapterIterations(boolean inGoingBack, RefObject<Integer> outNextIterationId)
	{
		outNextIterationId.argvalue = -1;
		int current = mIteration;
		IUserLogic ul = GetUserLogic();
		boolean stop = mLogicChapter.getSuperGrid();
		if (current != -1 && ul != null)
		{
			RefObject<String> error = new RefObject<String>("");
			ul.IterationEndScript(getID(), current, error);
			ReportScriptError("End Iteration Script", error.argvalue);
			if (!stop)
			{
				error.argvalue = "";
				stop = ul.BreakIteration(getID(), current, error);
				ReportScriptError("Break Iteration Script", error.argvalue);
				if (stop)
				{
					mEngine.DoEmulatorMessage(this, String.format("Iterations stopped by Break Iteration Script at Iteration[%1$s]", current));
				}
			}
		}
		int next = stop ? -1 : NextIteration(current);
		if (next == -1)
		{
			mIteration = -1;
			if (mEngine.getCurrentIteration() == this)
			{
				mEngine.clearCurrentIteration();
			}
			mEngine.DoEmulatorMessage(this, "Iterations ended");
			return true;
		}
		outNextIterationId.argvalue = next;
		return false;
	}

	@Override
	public String toString()
	{
		return String.format("%1$s (ID %2$s, Iteration %3$s)", mLogicChapter.getName(), getID(), mIteration);
	}
}

package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import android.text.Html;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.DataTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.QuestionTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.DimUtils;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategories;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabel;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabels;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestionInfo;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponse;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponses;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IValidation;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.DefaultQuestionExecutionProvider;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.IQuestionExecutionProvider;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Properties;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Questions;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The question object scripts see. A question wraps the app's ExecuteQuestion (null for pages,
 * chapters without an intro, topics and other-specify questions, which use their parent's), and
 * acts as that question's execution provider while it is asked, so the normal renderers draw it.
 * Containers (chapters, pages and loop iterations) hold sub-questions and ask them together.
 * The script-facing members are resolved by reflection: script member X maps to getX/setX.
 */
public class DimQuestion extends DimBasePropertiesObject implements IQuestion, IQuestionExecutionProvider {

	/**
	 * Counts the questions built by the current runner; the runner resets it when it is created.
	 */
	public static int sIndex;

	protected DimQuestion mParentQuestion;
	protected DimCategories mCodes;
	/**
	 * Null means "not set": the IOM's MustAnswer and the question's own allow-null decide.
	 */
	protected Boolean mMustAnswer;
	protected DimValidation mValidation;
	/**
	 * Other-specify questions by category name, created on first use. A DimResponses shares the
	 * map of the question it belongs to.
	 */
	protected Map<String, DimQuestionOtherSpecify> mQuestionsOtherSpecify;

	private String mName;
	private ExecuteQuestion mQuestion;
	private DimQuestion mIntroQuestion;

	// sub-questions by name (case-insensitive) and in the order they were added
	private TreeMap<String, IQuestion> mQuestions = new TreeMap<String, IQuestion>(String.CASE_INSENSITIVE_ORDER);
	private ArrayList<DimQuestion> mQuestionsList = new ArrayList<DimQuestion>();
	private boolean mQuestionsLoaded;

	private DimCategories mCategories;
	private DimCategories mOtherCategories;
	private DimLabel mLabel;
	private DimLabels mErrors;
	private DimLabels mBanners;
	private DimStyle mStyle;
	private DimQuestionInfo mInfo;
	private DimResponse mResponse;

	// filter and order of the sub-questions (the categories keep their own)
	private Object mQFilter;
	private OrderConstants mQOrder = OrderConstants.oNormal;
	private int[] mQOrderIndices;

	private String mIterationValue;
	private boolean mTakeNullIntoAccountOverride;
	private boolean mAskedAsChild;
	private boolean mIsSuperGridQuestion;
	private boolean mIsSuperGridSubQuestion;
	private boolean mIsDualScreen;
	private boolean mIsShown;
	private boolean mWasNotNormalAnswers;
	private HashSet<Integer> mTempInvisibleHeaders = new HashSet<Integer>();
	private IQuestionExecutionProvider mDefaultProvider;

	private String mDBFilter = "";
	private String mQuestionTemplate = "";
	private String mLayoutTemplate = "";
	private String mBannerTemplate = "";
	private String mErrorTemplate = "";
	private String mNavBarTemplate = "";

	/**
	 * For subclasses that build their intro question first; they call Init afterwards.
	 */
	public DimQuestion(DimScriptRunner inRunner) {
		super(inRunner);
		sIndex++;
	}

	/**
	 * inQuestion may be null: topics, other-specify questions, responses and the survey-start
	 * savepoint have no question of their own.
	 */
	public DimQuestion(DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName, ExecuteQuestion inQuestion) {
		super(inRunner);
		sIndex++;
		mQuestion = inQuestion;
		Init(inRunner, inParentQuestion, inName, null);
		// The first question object this runner builds for an ExecuteQuestion provides for it
		// until another one (a later iteration of a loop) is asked.
		if (inQuestion != null && !(inQuestion.getExecutionProvider().getDimQuestion() instanceof DimQuestion
				&& ((DimQuestion) inQuestion.getExecutionProvider().getDimQuestion()).getRunner() == inRunner)) {
			inQuestion.setExecutionProvider(this);
		}
	}

	/**
	 * inIntroQuestion is the question shown for a chapter or page (its texts); it is not one of
	 * the sub-questions.
	 */
	protected void Init(DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName, DimQuestion inIntroQuestion) {
		mParentQuestion = inParentQuestion;
		mName = inName != null ? inName : "";
		mIntroQuestion = inIntroQuestion;
		if (this instanceof IResponses && inParentQuestion != null) {
			// the responses list the other-specify questions of their question
			inParentQuestion.LoadOtherSpecify();
			mQuestionsOtherSpecify = inParentQuestion.mQuestionsOtherSpecify;
		}
	}

	// ////////////////////////////////////////
	// Factories
	// ////////////////////////////////////////

	/**
	 * The question whose variable name is inVarName (ignoring case). A name that matches no
	 * question gives a question object without an ExecuteQuestion, so the script still runs.
	 */
	public static DimQuestion FromQuestionVarName(DimScriptRunner inRunner, String inVarName, Questions inAllQuestions) {
		Question found = null;
		for (Question q : inAllQuestions) {
			if (q.getVariableName().equalsIgnoreCase(inVarName)) {
				found = q;
				break;
			}
		}
		DimQuestion retVal;
		if (found != null) {
			retVal = CreateQuestion(inRunner, null, inVarName, inRunner.getEngine().GetQuestionByIdx(found.getmIdx(), false));
		} else {
			inRunner.DoEmulatorMessage(String.format("Question [%1$s] was not found in the survey", inVarName));
			retVal = new DimQuestion(inRunner, null, inVarName, null);
		}
		return retVal;
	}

	/**
	 * The chapter named inVarName (ignoring case), as a block or loop.
	 */
	public static DimQuestion FromChapterVarName(DimScriptRunner inRunner, String inVarName, ArrayList<Chapter> inAllChapters) {
		for (Chapter chapter : inAllChapters) {
			if (chapter.getName() != null && chapter.getName().equalsIgnoreCase(inVarName)) {
				return new DimQuestionChapter(inRunner, null, inVarName, chapter);
			}
		}
		inRunner.DoEmulatorMessage(String.format("Chapter [%1$s] was not found in the survey", inVarName));
		return new DimQuestion(inRunner, null, inVarName, null);
	}

	/**
	 * The question object for a logic question. A question the engine does not hold (the intro of
	 * a chapter or page) gets an ExecuteQuestion of its own.
	 */
	public static DimQuestion CreateQuestion(DimScriptRunner inRunner, DimQuestion inParentQuestion, Question inQuestion) {
		ExecuteQuestion ques = inQuestion.getmIdx() >= 0 ? inRunner.getEngine().GetQuestionByIdx(inQuestion.getmIdx(), false) : null;
		if (ques == null || ques.getLogicQuestion() != inQuestion) {
			ques = inRunner.getEngine().CreateExecuteQuestion(inQuestion, false, null);
		}
		return CreateQuestion(inRunner, inParentQuestion, GetShortName(inQuestion.getVariableName()), ques);
	}

	/**
	 * Picks the question class from the question: hit-map and external-list questions by their
	 * properties, grids by their topics.
	 */
	static DimQuestion CreateQuestion(DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName, ExecuteQuestion inQuestion) {
		DimQuestion retVal;
		Properties props = inQuestion != null ? inQuestion.getLogicQuestion().getProperties() : null;
		if (inQuestion == null) {
			retVal = new DimQuestion(inRunner, inParentQuestion, inName, null);
		} else if (props != null && props.Contains(eDimProps_QuestionRuntime.Jaltadex_Question_HitMap_Target_Questions.toString())) {
			retVal = new DimQuestionHitMap(inRunner, inParentQuestion, inName, inQuestion);
		} else if (props != null && (props.Contains(eDimProps_QuestionRuntime.Jaltadex_Question_External_List_Target_Text.toString())
				|| props.Contains(eDimProps_QuestionRuntime.Jaltadex_Question_External_List_Target_OS.toString()))) {
			retVal = new DimQuestionExternalList(inRunner, inParentQuestion, inName, inQuestion);
		} else if (inQuestion.getLogicQuestion().getIsTopicsQuestion()) {
			retVal = new DimQuestionGrid(inRunner, inParentQuestion, inName, inQuestion);
		} else {
			retVal = new DimQuestion(inRunner, inParentQuestion, inName, inQuestion);
		}
		return retVal;
	}

	/**
	 * Nested variable names may carry their path ("Loop.Q1"); the part after the last dot names
	 * the sub-question.
	 */
	private static String GetShortName(String inVarName) {
		int index = inVarName != null ? inVarName.lastIndexOf('.') : -1;
		return index != -1 ? inVarName.substring(index + 1) : inVarName;
	}

	// ////////////////////////////////////////
	// Sub-questions
	// ////////////////////////////////////////

	/**
	 * Builds the sub-questions once: the iterations or the content of a chapter, the topics of a
	 * grid, the inner question of a topic. Not virtual, because the lazy-loading overrides read
	 * the sub-questions.
	 */
	private void EnsureQuestions() {
		if (!mQuestionsLoaded) {
			mQuestionsLoaded = true;
			LoadQuestions();
		}
	}

	void LoadQuestions() {
		if (this instanceof DimQuestionChapter) {
			Chapter chapter = ((DimQuestionChapter) this).getLogicChapter();
			if (chapter.getHasIteration()) {
				LoadIterations(chapter);
			} else {
				LoadChapterContent(chapter);
			}
		} else if (this instanceof DimQuestionGrid) {
			for (ICategory cat : getInnerCategories().GetAllCategories()) {
				if (!((DimCategory) cat).getIAnswer().getIsHeader()) {
					AddQuestion(new DimQuestionTopic(getRunner(), (DimQuestionGrid) this, (DimCategory) cat));
				}
			}
		} else if (this instanceof DimQuestionTopic && !(this instanceof DimQuestionTopicInner) && mParentQuestion != null
				&& getExecuteQuestion() != null) {
			// the question asked for each topic of a grid
			String innerName = getExecuteQuestion().getLogicQuestion().getDimensionsInnerQuestionVarName();
			DimCategory cat = mParentQuestion.getInnerCategories().FindByName(getQuestionName());
			if (!DotNetToJavaStringHelper.isNullOrEmpty(innerName) && cat != null) {
				AddQuestion(new DimQuestionTopicInner(getRunner(), (DimQuestionTopic) this, cat, innerName));
			}
		}
	}

	/**
	 * One iteration per iteration ID, in chapter order. Scale loops name an iteration after its
	 * category; numeric loops after the number scripts index it with.
	 */
	private void LoadIterations(Chapter inChapter) {
		int[] ids = inChapter.GetIterations();
		ArrayList<String> names = new ArrayList<String>();
		if (inChapter.getIterationSourceIsScale() && inChapter.getIterationScale() != null) {
			for (Answer answer : inChapter.getIterationScale().getAnswers()) {
				if (answer.getIsActive()) {
					names.add(answer.getDimensionsName());
				}
			}
		}
		for (int i = 0; i < ids.length; i++) {
			String name = i < names.size() ? names.get(i) : Integer.toString(inChapter.getIterateToMax() ? ids[i] + 1 : ids[i]);
			AddQuestion(new DimQuestionIteration(getRunner(), this, name, ids[i], i + 1, inChapter.GetIterationName(ids[i], "")));
		}
	}

	/**
	 * The questions of the chapter, then its sub-chapters.
	 */
	void LoadChapterContent(Chapter inChapter) {
		for (Question ques : inChapter.getQuestions()) {
			AddQuestion(CreateQuestion(getRunner(), this, ques));
		}
		for (Chapter chapter : inChapter.getChapters()) {
			AddQuestion(new DimQuestionChapter(getRunner(), this, chapter.getName(), chapter));
		}
	}

	/**
	 * Sub-questions are found by their question name: topics and other-specify questions by their
	 * category's name.
	 */
	private void AddQuestion(DimQuestion inQuestion) {
		mQuestions.put(inQuestion.getQuestionName(), inQuestion);
		mQuestionsList.add(inQuestion);
	}

	/**
	 * Adds a question of a page. The question keeps its own parent (it is a variable of the script
	 * as well).
	 */
	public void Add(DimQuestion inQuestion) {
		EnsureQuestions();
		AddQuestion(inQuestion);
	}

	public TreeMap<String, IQuestion> getQuestions() {
		EnsureQuestions();
		return mQuestions;
	}

	/**
	 * A new list each call, so callers may insert into it.
	 */
	public ArrayList<Object> getQuestionsOrdered() {
		return GetQuestionsFilteredAndOrdered(null);
	}

	/**
	 * The sub-questions at the given positions (all when null), in the question order (a filter
	 * selects, it does not reorder). A random or rotated order is drawn once and kept until the
	 * order is set again, so repeated calls during one ask agree.
	 */
	protected ArrayList<Object> GetQuestionsFilteredAndOrdered(int[] inIndices) {
		EnsureQuestions();
		ArrayList<Object> retVal = new ArrayList<Object>();
		HashSet<Integer> selected = null;
		if (inIndices != null) {
			selected = new HashSet<Integer>();
			for (int idx : inIndices) {
				selected.add(idx);
			}
		}
		for (int i = 0; i < mQuestionsList.size(); i++) {
			if (selected == null || selected.contains(i)) {
				retVal.add(mQuestionsList.get(i));
			}
		}
		switch (mQOrder) {
			case oReverse:
				Collections.reverse(retVal);
				break;
			case oRandomize:
			case oRotate:
				retVal = ApplyDrawnOrder(retVal);
				break;
			case oAscending:
			case oDescending:
				final boolean desc = mQOrder == OrderConstants.oDescending;
				Collections.sort(retVal, new Comparator<Object>() {
					@Override
					public int compare(Object inFirst, Object inSecond) {
						int res = ((DimQuestion) inFirst).getVarName().compareToIgnoreCase(((DimQuestion) inSecond).getVarName());
						return desc ? -res : res;
					}
				});
				break;
			default:
				break;
		}
		return retVal;
	}

	/**
	 * mQOrderIndices ranks every sub-question; the list is sorted by that rank.
	 */
	private ArrayList<Object> ApplyDrawnOrder(ArrayList<Object> inList) {
		if (mQOrderIndices == null || mQOrderIndices.length != mQuestionsList.size()) {
			int count = mQuestionsList.size();
			mQOrderIndices = new int[count];
			Random rand = new Random(getRunner() != null ? getRunner().getSurveyRandom().getNextSeed() : 0);
			if (mQOrder == OrderConstants.oRotate) {
				int start = count > 0 ? rand.nextInt(count) : 0;
				for (int i = 0; i < count; i++) {
					mQOrderIndices[i] = (i - start + count) % count;
				}
			} else {
				ArrayList<Integer> ranks = new ArrayList<Integer>();
				for (int i = 0; i < count; i++) {
					ranks.add(i);
				}
				Collections.shuffle(ranks, rand);
				for (int i = 0; i < count; i++) {
					mQOrderIndices[i] = ranks.get(i);
				}
			}
		}
		ArrayList<Object> retVal = new ArrayList<Object>(inList);
		Collections.sort(retVal, new Comparator<Object>() {
			@Override
			public int compare(Object inFirst, Object inSecond) {
				return mQOrderIndices[mQuestionsList.indexOf(inFirst)] - mQOrderIndices[mQuestionsList.indexOf(inSecond)];
			}
		});
		return retVal;
	}

	/**
	 * Adds the positions a filter value selects: a number is a position, text lists names or
	 * positions separated by commas, with or without braces ("Q1, Q3" or "{0,2}").
	 */
	protected void BuildQListFromDVAr(ArrayList<Integer> ioList, ScriptableDvar inValue) {
		DVar val = inValue != null ? inValue.getDVar() : null;
		if (DVar.IsNullOrEmpty(val)) {
			return;
		}
		if (val.getIsNumericType()) {
			ioList.add(val.ToInt());
		} else {
			String s = val.ToString().trim();
			if (s.startsWith("{") && s.endsWith("}")) {
				s = s.substring(1, s.length() - 1);
			}
			EnsureQuestions();
			for (String token : s.split(",")) {
				String name = token.trim();
				if (name.length() == 0) {
					continue;
				}
				RefObject<Integer> pos = new RefObject<Integer>(0);
				if (Utils.TryParseInt(name, pos)) {
					ioList.add(pos.argvalue);
				} else {
					IQuestion ques = mQuestions.get(name);
					if (ques != null) {
						ioList.add(mQuestionsList.indexOf(ques));
					}
				}
			}
		}
	}

	public Object getQFilter() {
		return mQFilter;
	}

	@Override
	public Iterator<Object> iterator() {
		return getQuestionsOrdered().iterator();
	}

	/**
	 * The number of items the question iterates: sub-questions, iterations or responses.
	 */
	public int getCount() {
		int retVal = 0;
		for (Iterator<Object> iter = iterator(); iter.hasNext(); iter.next()) {
			retVal++;
		}
		return retVal;
	}

	/**
	 * Chapters and pages (and loop iterations) hold questions that are asked together.
	 */
	public boolean getIsContainer() {
		return false;
	}

	/**
	 * Resolves a sub-question by name, by category (or {category}) or by number. A number goes
	 * through FixIndex: for a loop it gives the iteration ID, otherwise the position.
	 */
	public Object MyIndexer(Object inKey, boolean inReportMissing) {
		EnsureQuestions();
		boolean byCategory = this instanceof DimQuestionGrid || getIsScaleLoop();
		Object key = inKey;
		if (key instanceof RunnerOperand) {
			key = ((RunnerOperand) key).getScriptable();
		}
		if (key instanceof DimQuestion) {
			key = ((IDimScriptable) key).getBaseScriptable();
		}
		if (key instanceof ScriptableCategories) {
			if (byCategory) {
				// {category} holds the category's coding
				try {
					key = ((DimCategory) getInnerCategories().getItem(key)).getName();
				} catch (RuntimeException ex) {
					key = null;
				}
			} else if (((ScriptableCategories) key).getCount() == 1) {
				key = ((ScriptableCategories) key).getItem(0);
			}
		}
		if (key instanceof DimCategory) {
			key = ((DimCategory) key).getName();
		}
		if (key instanceof ScriptableDvar) {
			key = ((ScriptableDvar) key).getDVar();
		}
		if (key instanceof DVar) {
			DVar d = (DVar) key;
			key = d.getIsEmpty() ? null : d.getIsNumericType() ? (Object) Integer.valueOf(d.ToInt()) : d.ToString();
		}

		DimQuestion retVal = null;
		if (key instanceof Number) {
			int idx = FixIndex(((Number) key).intValue());
			if (byCategory) {
				// a position among the shown categories
				DimCategories cats = getInnerCategories();
				DimCategory cat = idx >= 0 && idx < cats.getCount() ? cats.FindFilteredItemByIndex(idx) : null;
				retVal = cat != null ? (DimQuestion) mQuestions.get(cat.getName()) : null;
			} else {
				boolean isLoop = false;
				for (DimQuestion ques : mQuestionsList) {
					if (ques instanceof DimQuestionIteration) {
						isLoop = true;
						if (((DimQuestionIteration) ques).getIterationID() == idx) {
							retVal = ques;
							break;
						}
					}
				}
				if (!isLoop && idx >= 0 && idx < mQuestionsList.size()) {
					retVal = mQuestionsList.get(idx);
				}
			}
		} else if (key != null) {
			String name = key.toString().trim();
			if (name.startsWith("{") && name.endsWith("}")) {
				name = name.substring(1, name.length() - 1).trim();
			}
			retVal = (DimQuestion) mQuestions.get(name);
			if (retVal == null && mQuestion != null && !getIsContainer()) {
				// other-specify questions are named after their category
				retVal = GetOtherSpec(GetCategoryOrCode(name), false);
			}
		}
		if (retVal == null && inReportMissing && getRunner() != null) {
			getRunner().DoEmulatorMessage(this, String.format("Question [%1$s] has no sub-question [%2$s]", getFullName(), inKey));
		}
		return retVal;
	}

	private boolean getIsScaleLoop() {
		return this instanceof DimQuestionChapter && ((DimQuestionChapter) this).getLogicChapter().getHasIteration()
				&& ((DimQuestionChapter) this).getLogicChapter().getIterationSourceIsScale();
	}

	protected int FixIndex(int inIndex) {
		return inIndex;
	}

	@Override
	public boolean getSupportsIndexer() {
		return true;
	}

	@Override
	protected Object CallGetIndexer(RunnerOperand[] args) {
		return MyIndexer(args[0], true);
	}

	/**
	 * Sub-question names come before the members of the question, so Loop[1].Q1 reaches Q1.
	 */
	@Override
	public RunnerOperand CallGetMember(String inMember, RunnerOperand... inArgs) {
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inMember)) {
			EnsureQuestions();
			IQuestion ques = mQuestions.get(inMember);
			if (ques != null) {
				return inArgs != null && inArgs.length > 0 ? ((DimQuestion) ques).CallGetMember("", inArgs) : new RunnerOperand((DimQuestion) ques);
			}
		}
		return super.CallGetMember(inMember, inArgs);
	}

	/**
	 * With no arguments the question stands for its response; with arguments it is indexed.
	 */
	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return (inArgs == null) || (inArgs.length == 0) ? "Response" : "Item";
	}

	/**
	 * A category gives its other-specify question, anything else a sub-question.
	 */
	public Object getItem(Object inKey) {
		Object key = inKey instanceof RunnerOperand ? ((RunnerOperand) inKey).getScriptable() : inKey;
		if (key instanceof DimCategory) {
			return ((DimCategory) key).getOtherQuestionInner();
		}
		return MyIndexer(key, true);
	}

	public void setItem(Object inKey, Object inValue) {
		Object ques = getItem(inKey);
		if (ques instanceof DimQuestion) {
			((DimQuestion) ques).getResponse().setValue(inValue);
		}
	}

	public boolean Exists(Object inKey) {
		return MyIndexer(inKey, false) != null;
	}

	public void Delete(Object inKey) {
		getRunner().DoEmulatorNotImplemented("DimQuestion", "Delete");
	}

	// ////////////////////////////////////////
	// Names and structure
	// ////////////////////////////////////////

	public String getVarName() {
		return mName;
	}

	public String getQuestionName() {
		return mName;
	}

	public String getQuestionFullName() {
		return getFullName();
	}

	/**
	 * The path from the top question: "Block.Q1", "Loop[2].Q1", "Grid[Topic].Inner".
	 */
	public String getFullName() {
		String parentName = mParentQuestion != null ? mParentQuestion.getFullName() : null;
		String retVal;
		if (DotNetToJavaStringHelper.isNullOrEmpty(parentName)) {
			retVal = getVarName();
		} else if (this instanceof DimQuestionTopic && !(this instanceof DimQuestionTopicInner)) {
			retVal = String.format("%1$s[%2$s]", parentName, getQuestionName());
		} else {
			retVal = String.format("%1$s.%2$s", parentName, getVarName());
		}
		return retVal;
	}

	public IQuestion getParentQuestion() {
		return mParentQuestion;
	}

	/**
	 * The nearest iteration strictly above this question, or null.
	 */
	public DimQuestion getParentIteration() {
		DimQuestion ques = mParentQuestion;
		while (ques != null && !(ques instanceof DimQuestionIteration)) {
			ques = ques.mParentQuestion;
		}
		return ques;
	}

	/**
	 * The label of the iteration the question is in (null outside loops).
	 */
	public String getIterationText() {
		DimQuestion iteration = getParentIteration();
		return iteration != null ? iteration.getIterationText() : null;
	}

	/**
	 * The iteration value of the answers ("chapterID:iterationID;" per loop level, "" outside
	 * loops), inherited from the enclosing iteration.
	 */
	public String getIterationValue() {
		return mIterationValue != null ? mIterationValue : (mParentQuestion != null ? mParentQuestion.getIterationValue() : "");
	}

	public void setIterationValue(String inValue) {
		mIterationValue = inValue;
	}

	/**
	 * The iteration as user logic takes it: 1-based positions from the outer loop in, separated by
	 * commas ("2,3"); "" outside loops.
	 */
	public String getUserIterationValue() {
		return mParentQuestion != null ? mParentQuestion.getUserIterationValue() : "";
	}

	public QuestionTypes getQuestionType() {
		return getIsContainer() ? QuestionTypes.qtBlock : QuestionTypes.qtSimple;
	}

	public DataTypeConstants getQuestionDataType() {
		DataTypeConstants retVal = DataTypeConstants.mtNone;
		if (getExecuteQuestion() != null && !getIsContainer()) {
			Question ques = getExecuteQuestion().getLogicQuestion();
			if (ques.getDimIsLogical()) {
				retVal = DataTypeConstants.mtBoolean;
			} else if (ques.getIsCategorical()) {
				retVal = DataTypeConstants.mtCategorical;
			} else {
				switch (ques.getQuestionType()) {
					case eqtNumeric:
					case eqtMultiNumeric:
						retVal = ques.getNumericScale() > 0 ? DataTypeConstants.mtDouble : DataTypeConstants.mtLong;
						break;
					case eqtFreeText:
					case eqtMultiText:
						retVal = DataTypeConstants.mtText;
						break;
					case eqtDateTime:
						retVal = DataTypeConstants.mtDate;
						break;
					default:
						break;
				}
			}
		}
		return retVal;
	}

	// ////////////////////////////////////////
	// Engine link
	// ////////////////////////////////////////

	/**
	 * The question's own ExecuteQuestion; a chapter or page without one gives its intro's.
	 */
	public ExecuteQuestion getExecuteQuestion() {
		return mQuestion != null ? mQuestion : (mIntroQuestion != null ? mIntroQuestion.getExecuteQuestion() : null);
	}

	public ExecuteQuestion getDisplayExecuteQuestion() {
		return getExecuteQuestion();
	}

	public ExecuteEngine getExecuteEngine() {
		return getExecuteQuestion() != null ? getExecuteQuestion().getEngine() : null;
	}

	@Override
	protected DimProperties DoCreateProps() {
		return mQuestion != null ? new DimProperties(getRunner(), mQuestion.getLogicQuestion().getProperties()) : new DimProperties(getRunner());
	}

	/**
	 * The provider the engine would use without Dimensions; it answers whatever the script does
	 * not change.
	 */
	private IQuestionExecutionProvider getDefaultProvider() {
		if (mDefaultProvider == null && getExecuteQuestion() != null) {
			mDefaultProvider = new DefaultQuestionExecutionProvider(getExecuteQuestion());
		}
		return mDefaultProvider;
	}

	// ////////////////////////////////////////
	// Categories
	// ////////////////////////////////////////

	/**
	 * Answers that are codes are kept apart: the categories hold the others.
	 */
	protected DimCategories CreateCategories() {
		return getExecuteQuestion() != null && !getIsContainer()
				? new DimCategories(this, false, false, getExecuteQuestion().getLogicQuestion().getHasCodes() ? Boolean.FALSE : null)
				: new DimCategories(this);
	}

	public DimCategories getInnerCategories() {
		if (mCategories == null) {
			mCategories = CreateCategories();
		}
		return mCategories;
	}

	public ICategories getCategories() {
		return getInnerCategories();
	}

	public DimCategories getInnerCodes() {
		if (mCodes == null) {
			mCodes = getExecuteQuestion() != null && !getIsContainer() && getExecuteQuestion().getLogicQuestion().getHasCodes()
					? new DimCategories(this, false, false, Boolean.TRUE) : new DimCategories(this);
		}
		return mCodes;
	}

	public ICategories getCodes() {
		return getInnerCodes();
	}

	public ICategories getOtherCategories() {
		if (mOtherCategories == null) {
			mOtherCategories = getExecuteQuestion() != null && !getIsContainer() ? new DimCategories(this, true, false, null) : new DimCategories(this);
		}
		return mOtherCategories;
	}

	public DimCategory GetCategoryOrCode(String inName) {
		DimCategory retVal = getInnerCategories().FindByName(inName);
		if (retVal == null) {
			retVal = getInnerCodes().FindByName(inName);
		}
		return retVal;
	}

	private DimCategory GetCategory(IAnswer inAnswer) {
		return inAnswer != null ? GetCategoryOrCode(inAnswer.getIsOtherSpecify() ? inAnswer.getDimensionsOtherSpecVar() : inAnswer.getDimensionsName()) : null;
	}

	/**
	 * The other-specify question of an other-specify category, created on first use. inReport
	 * tells the emulator when the category has none.
	 */
	public DimQuestion GetOtherSpec(DimCategory inCategory, boolean inReport) {
		DimQuestionOtherSpecify retVal = null;
		if (inCategory != null && inCategory.getIAnswer().getIsOtherSpecify()) {
			if (mQuestionsOtherSpecify == null) {
				mQuestionsOtherSpecify = new LinkedHashMap<String, DimQuestionOtherSpecify>();
			}
			retVal = mQuestionsOtherSpecify.get(inCategory.getName());
			if (retVal == null) {
				retVal = new DimQuestionOtherSpecify(getRunner(), this, inCategory);
				mQuestionsOtherSpecify.put(inCategory.getName(), retVal);
			}
		} else if (inReport && getRunner() != null) {
			getRunner().DoEmulatorMessage(this, String.format("Category [%1$s] of [%2$s] has no other-specify question",
					inCategory != null ? inCategory.getName() : "", getFullName()));
		}
		return retVal;
	}

	/**
	 * Creates the other-specify question of every other-specify category.
	 */
	void LoadOtherSpecify() {
		if (getExecuteQuestion() != null && !getIsContainer()) {
			for (ICategory cat : getInnerCategories().GetAllCategories()) {
				GetOtherSpec((DimCategory) cat, false);
			}
		}
		if (mQuestionsOtherSpecify == null) {
			mQuestionsOtherSpecify = new LinkedHashMap<String, DimQuestionOtherSpecify>();
		}
	}

	/**
	 * A header hidden on the screen while it is asked (none of its categories is shown) still
	 * counts as visible for the script.
	 */
	public boolean IsTempInvisibleHeader(IAnswer inAnswer) {
		return inAnswer != null && inAnswer.getIsHeader() && mTempInvisibleHeaders.contains(inAnswer.getIndex());
	}

	int[] GetIterRandom() {
		return getInnerCategories().getRandomOrder();
	}

	void SetIterRandom(int[] inRandom) {
		getInnerCategories().SetRandomOrder(inRandom);
	}

	/**
	 * Pushes the label and category texts (with their inserts) into the question.
	 */
	protected void DoSpecRefresh(boolean inWithCreate) {
		if (inWithCreate) {
			getInnerLabel().RefreshText();
			getInnerCategories().RefreshText(true);
		} else {
			if (mLabel != null) {
				mLabel.RefreshText();
			}
			if (mCategories != null) {
				mCategories.RefreshText(false);
			}
		}
	}

	/**
	 * Builds what is otherwise built on first use, so a question is complete when it is asked.
	 */
	void WakeUpLazyLoading() {
		EnsureQuestions();
		if (getExecuteQuestion() != null && !getIsContainer()) {
			getInnerCategories();
			getInnerCodes();
		}
	}

	// ////////////////////////////////////////
	// Script objects
	// ////////////////////////////////////////

	public DimLabel getInnerLabel() {
		if (mLabel == null) {
			mLabel = new DimLabel(this);
		}
		return mLabel;
	}

	public ILabel getLabel() {
		return getInnerLabel();
	}

	public ILabels getErrors() {
		if (mErrors == null) {
			mErrors = new DimLabels(this);
		}
		return mErrors;
	}

	public ILabels getBanners() {
		if (mBanners == null) {
			mBanners = new DimLabels(this, "DimQuestion.Banners");
		}
		return mBanners;
	}

	public IResponse getResponse() {
		if (mResponse == null) {
			mResponse = new DimResponse(this);
		}
		return mResponse;
	}

	protected DimValidation getInnerValidation() {
		if (mValidation == null) {
			mValidation = new DimValidation(this);
		}
		return mValidation;
	}

	public IValidation getValidation() {
		return getInnerValidation();
	}

	public DimStyle getStyle() {
		if (mStyle == null) {
			mStyle = new DimStyle(this, DimUtils.GetControlType(this));
		}
		return mStyle;
	}

	public IQuestionInfo getInfo() {
		if (mInfo == null) {
			mInfo = new DimQuestionInfo(this);
		}
		return mInfo;
	}

	/**
	 * A script value wins; otherwise an answer is needed when the IOM asks for answers and the
	 * question does not allow none.
	 */
	public boolean getMustAnswer() {
		return mMustAnswer != null ? mMustAnswer : getRunner().getIOM().getMustAnswer()
				&& ((getExecuteQuestion() == null) || (getExecuteQuestion().getLogicQuestion().getAllowNull() == false));
	}

	public void setMustAnswer(boolean value) {
		mMustAnswer = value;
	}

	/**
	 * On a categorical question the filter applies to its categories; on a container to its
	 * sub-questions.
	 */
	public Object getQuestionFilter() {
		return HasCategoryList() ? getInnerCategories().getFilter() : mQFilter;
	}

	public void setQuestionFilter(Object value) {
		if (HasCategoryList()) {
			getInnerCategories().setFilter(value);
		} else {
			mQFilter = value;
		}
	}

	public OrderConstants getQuestionOrder() {
		return HasCategoryList() ? getInnerCategories().getOrder() : mQOrder;
	}

	public void setQuestionOrder(OrderConstants value) {
		if (HasCategoryList()) {
			getInnerCategories().setOrder(value);
		} else {
			mQOrder = value != null ? value : OrderConstants.oNormal;
			mQOrderIndices = null;
		}
	}

	private boolean HasCategoryList() {
		return mQuestion != null && !getIsContainer() && getInnerCategories().GetAllCategories().iterator().hasNext();
	}

	public boolean getIsDBQuestion() {
		return false;
	}

	public String getDBFilter() {
		return mDBFilter;
	}

	public void setDBFilter(String inValue) {
		mDBFilter = inValue;
	}

	public String BuildDBFilter() {
		return BuildDBFilter(" And ");
	}

	public String BuildDBFilter(String inConnector) {
		getRunner().DoEmulatorNotImplemented("DimQuestion", "BuildDBFilter");
		return "";
	}

	public String getQuestionTemplate() {
		return mQuestionTemplate;
	}

	public void setQuestionTemplate(String inValue) {
		mQuestionTemplate = inValue;
	}

	public String getLayoutTemplate() {
		return mLayoutTemplate;
	}

	public void setLayoutTemplate(String inValue) {
		mLayoutTemplate = inValue;
	}

	public String getBannerTemplate() {
		return mBannerTemplate;
	}

	public void setBannerTemplate(String inValue) {
		mBannerTemplate = inValue;
	}

	public String getErrorTemplate() {
		return mErrorTemplate;
	}

	public void setErrorTemplate(String inValue) {
		mErrorTemplate = inValue;
	}

	public String getNavBarTemplate() {
		return mNavBarTemplate;
	}

	public void setNavBarTemplate(String inValue) {
		mNavBarTemplate = inValue;
	}

	public void Preserve() {
		getRunner().DoEmulatorNotImplemented("DimQuestion", "Preserve");
	}

	public void ClearOffPathResponse() {
		getRunner().DoEmulatorNotImplemented("DimQuestion", "ClearOffPathResponse");
	}

	// ////////////////////////////////////////
	// Ask cycle
	// ////////////////////////////////////////

	/**
	 * Ask from a script: the question becomes the last asked one and the run stops after it.
	 */
	public void Ask(Object... argv) {
		getRunner().setIsLastAskedShown(false);
		Ask(true, null, true);
	}

	/**
	 * Like Ask, but the answers cannot be changed.
	 */
	public void Show(Object... argv) {
		getRunner().setIsLastAskedShown(true);
		mIsShown = true;
		Ask(true, null, true);
	}

	/**
	 * inPreAsk prepares the question (a container prepares its sub-questions with it, so they are
	 * asked with false); inIsLastAsked makes it the question GoNext and GoBack post-ask.
	 */
	public void Ask(boolean inPreAsk, Boolean inAllowSuperGrid, boolean inIsLastAsked) {
		if (inPreAsk) {
			WakeUpLazyLoading();
			PreAsk();
		}
		DoAsk(inAllowSuperGrid);
		getRunner().AddAsked(this);
		if (inIsLastAsked) {
			getRunner().setLastAsked(this);
		}
	}

	/**
	 * A container asks its sub-questions (itself when none is left); a question goes on the page.
	 */
	public void DoAsk(Boolean inAllowSuperGrid) {
		ArrayList<Object> qOrder = getIsContainer() ? getQuestionsOrdered() : null;
		if (qOrder != null && qOrder.size() > 0) {
			for (Object ques : qOrder) {
				((DimQuestion) ques).Ask(false, inAllowSuperGrid, false);
			}
		} else {
			getRunner().Ask(this);
		}
	}

	/**
	 * Makes this question the provider of its ExecuteQuestion, applies the initial answer, texts,
	 * category order and header visibility. A container prepares its sub-questions.
	 */
	public void PreAsk() {
		if (getIsContainer()) {
			for (Object ques : getQuestionsOrdered()) {
				// a shown container shows its questions
				((DimQuestion) ques).mIsShown |= mIsShown;
				((DimQuestion) ques).WakeUpLazyLoading();
				((DimQuestion) ques).PreAsk();
			}
			return;
		}
		ExecuteQuestion ques = getExecuteQuestion();
		if (ques == null) {
			return;
		}
		if (mQuestion != null) {
			mQuestion.setExecutionProvider(this);
		}
		if (!getWasAnswered()) {
			SetInitial();
		}
		DoSpecRefresh(true);
		if (mCategories != null) {
			// the answer order follows the categories' order
			if (mCategories.getOrderAll() != OrderConstants.oNormal) {
				mWasNotNormalAnswers = true;
				ques.RandomizeAnswers(null, mCategories.getRandomOrder(), false);
			} else if (mWasNotNormalAnswers) {
				mWasNotNormalAnswers = false;
				ques.ResetSortAnswers();
			}
			HideEmptyHeaders(ques);
		}
		if (mIsShown) {
			ques.SetIsReadOnly(true);
		}
	}

	/**
	 * Headers whose categories are all hidden are hidden on the screen until PostAsk.
	 */
	private void HideEmptyHeaders(ExecuteQuestion inQuestion) {
		mTempInvisibleHeaders.clear();
		for (ICategory cat : mCategories.GetAllCategories()) {
			IAnswer answer = ((DimCategory) cat).getIAnswer();
			if (answer.getIsHeader() && answer.getIsAnswer() && inQuestion.IsAnswerVisible(answer.getIndex())) {
				DimCategories subs = (DimCategories) cat.getCategories();
				if (subs != null && subs.getCount() == 0) {
					inQuestion.SetVisibleAnswer(answer.getIndex(), false);
					mTempInvisibleHeaders.add(answer.getIndex());
				}
			}
		}
	}

	public void PostAsk() {
		if (getIsContainer()) {
			for (Object ques : getQuestionsOrdered()) {
				((DimQuestion) ques).PostAsk();
			}
			return;
		}
		ExecuteQuestion ques = getExecuteQuestion();
		if (ques != null && mTempInvisibleHeaders.size() > 0) {
			for (int idx : mTempInvisibleHeaders) {
				ques.SetVisibleAnswer(idx, true);
			}
		}
		mTempInvisibleHeaders.clear();
	}

	/**
	 * Runs after PostAsk for the last asked question: a shown question can be answered again.
	 */
	public void PostAskInner() {
		if (mIsShown) {
			mIsShown = false;
			if (getExecuteQuestion() != null) {
				getExecuteQuestion().SetIsReadOnly(false);
			}
		}
		for (DimQuestion ques : mQuestionsList) {
			ques.PostAskInner();
		}
	}

	/**
	 * A container is visible when any sub-question is; a question when it has an ExecuteQuestion
	 * and its style does not hide it.
	 */
	public boolean getIsVisible() {
		if (getIsContainer()) {
			for (Object ques : getQuestionsOrdered()) {
				if (((DimQuestion) ques).getIsVisible()) {
					return true;
				}
			}
			return false;
		}
		return getExecuteQuestion() != null && (mStyle == null || !mStyle.getHidden());
	}

	/**
	 * Runs the answer-changed function named by the question's property and refreshes the texts of
	 * the page (and the screen when inRefreshUI is set).
	 */
	public void UpdatePage(boolean inRefreshUI) {
		RefObject<Object> func = new RefObject<Object>(null);
		if (GetPropertyValue(eDimProps_QuestionRuntime.Jaltadex_Answer_Changed_Function.toString(), func)
				&& getRunner().HasFunction(func.argvalue.toString())) {
			getRunner().CallFunction(func.argvalue.toString(),
					new RunnerOperand[] { new RunnerOperand(this), new RunnerOperand(getRunner().getIOM()) }, -1, true, true);
		}
		for (DimQuestion ques : getRunner().getCurrQuestions()) {
			ques.DoSpecRefresh(false);
		}
		if (inRefreshUI && getExecuteEngine() != null) {
			getExecuteEngine().OnRequestRenderPage();
		}
	}

	/**
	 * Applies the response's initial value.
	 */
	public void SetInitial() {
		if (mResponse != null && mResponse.getInitial() != null && !mResponse.getInitial().getIsNullOrEmpty()) {
			mResponse.setRawValue(mResponse.getInitial());
		}
	}

	public boolean getWasAnswered() {
		if (getIsContainer()) {
			for (Object ques : getQuestionsOrdered()) {
				if (!((DimQuestion) ques).getWasAnswered()) {
					return false;
				}
			}
			return true;
		}
		// read in this question's iteration, whichever question provides for the ExecuteQuestion
		ExecuteQuestion ques = getExecuteQuestion();
		SubjectAnswer answer = ques != null ? ques.GetSubjectAnswer(getIterationValue(), false) : null;
		return answer != null && ques.GetWasAnswered(answer, null);
	}

	// ////////////////////////////////////////
	// Validation
	// ////////////////////////////////////////

	public void PrepValidate() {
		DoPrepValidate();
	}

	protected void DoPrepValidate() {
		if (getIsContainer()) {
			for (Object ques : getQuestionsOrdered()) {
				((DimQuestion) ques).PrepValidate();
			}
		}
	}

	/**
	 * Runs the script validation. Every sub-question of a container is validated, so all of them
	 * show their errors. A failing question shows its first error.
	 */
	public boolean Validate() {
		boolean retVal = true;
		if (getIsContainer()) {
			for (Object ques : getQuestionsOrdered()) {
				retVal = ((DimQuestion) ques).Validate() && retVal;
			}
		} else if (getExecuteQuestion() != null) {
			getErrors().Clear();
			retVal = getInnerValidation().Validate();
			if (!retVal && getErrors().getCount() > 0) {
				getExecuteQuestion().UpdateErrorMsg(getErrors().iterator().next().getText());
			}
		}
		return retVal;
	}

	public boolean getTakeNullIntoAccountOverride() {
		return mTakeNullIntoAccountOverride;
	}

	public void setTakeNullIntoAccountOverride(boolean inValue) {
		mTakeNullIntoAccountOverride = inValue;
		for (DimQuestion ques : mQuestionsList) {
			ques.setTakeNullIntoAccountOverride(inValue);
		}
	}

	/**
	 * A chapter records silently when its property is set; during a restart the start is left to
	 * the runner, which starts the recorder once the restart is over.
	 */
	protected boolean CheckRecording(eDimProps_QuestionRuntime inProperty, boolean inIsStart, RefObject<Boolean> outIsAutomatic) {
		RefObject<Object> val = new RefObject<Object>(null);
		boolean retVal = GetPropertyValue(inProperty.toString(), val) && val.argvalue instanceof Boolean && (Boolean) val.argvalue;
		outIsAutomatic.argvalue = retVal;
		if (retVal && inIsStart && getRunner().getIOM().getInfo().getIsRestart()) {
			getRunner().setShouldStartRecording(DimScriptRunner.eStartRecorder.FromProp(inProperty));
			retVal = false;
		}
		return retVal;
	}

	// ////////////////////////////////////////
	// Save / Restore
	// ////////////////////////////////////////

	/**
	 * The script state of the question; a container adds its sub-questions by full name.
	 */
	@Override
	public DimSaveableData Save() {
		DimSaveableData retVal = super.Save();
		retVal.SaveWithDefault("MustAnswer", mMustAnswer, null);
		retVal.SaveWithDefault("Filter", mQFilter, null);
		retVal.SaveWithDefault("Order", mQOrder, OrderConstants.oNormal);
		retVal.SaveWithDefault("OrderIndices", mQOrderIndices, null);
		if (mCategories != null) {
			retVal.setItem("Categories", mCategories.Save());
		}
		if (mCodes != null) {
			retVal.setItem("Codes", mCodes.Save());
		}
		if (mValidation != null) {
			retVal.setItem("Validation", mValidation.Save());
		}
		if (mLabel != null) {
			retVal.setItem("Label", mLabel.Save());
		}
		if (mStyle != null) {
			retVal.setItem("Style", mStyle.Save());
		}
		if (getIsContainer()) {
			DimSaveableData questions = new DimSaveableData();
			for (DimQuestion ques : mQuestionsList) {
				questions.setItem(ques.getQuestionFullName(), ques.Save());
			}
			retVal.setItem("Questions", questions);
		}
		return retVal;
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation) {
		super.Restore(inRestoreInformation);
		DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
		mMustAnswer = data.LoadWithDefault("MustAnswer", (Boolean) null);
		mQFilter = data.LoadWithDefault("Filter", (Object) null);
		mQOrder = data.LoadWithDefault("Order", OrderConstants.oNormal);
		mQOrderIndices = data.LoadWithDefault("OrderIndices", (int[]) null);
		if (mCategories != null) {
			mCategories.Restore((DimSaveableData) data.getItem("Categories"));
		}
		if (mCodes != null) {
			mCodes.Restore((DimSaveableData) data.getItem("Codes"));
		}
		if (mValidation != null) {
			mValidation.Restore((DimSaveableData) data.getItem("Validation"));
		}
		if (mLabel != null) {
			mLabel.Restore((DimSaveableData) data.getItem("Label"));
		}
		if (mStyle != null) {
			mStyle.Restore((DimSaveableData) data.getItem("Style"));
		}
		if (getIsContainer()) {
			DimSaveableData questions = DimSaveableData.GetSafe((DimSaveableData) data.getItem("Questions"));
			for (DimQuestion ques : mQuestionsList) {
				ques.Restore((DimSaveableData) questions.getItem(ques.getQuestionFullName()));
			}
		}
	}

	@Override
	public String toString() {
		return String.format("DimQuestion - Name: %1$-30s    FullName: %2$s", getVarName(), getFullName());
	}

	// ////////////////////////////////////////
	// IQuestionExecutionProvider
	// ////////////////////////////////////////

	/**
	 * Texts shown by the renderers get their inserts ({#Q1}, {@} ...).
	 */
	@Override
	public String Format(String inString) {
		return inString != null && inString.indexOf('{') != -1 ? DimUtils.Format(this, inString) : inString;
	}

	@Override
	public String GetIterationName(String inIteration) {
		return getDefaultProvider() != null ? getDefaultProvider().GetIterationName(inIteration) : "";
	}

	@Override
	public void NotifyNullStateChange(int inQuestionID, boolean inIsNull) {
		getRunner().NotifyNullStateChange(inQuestionID, inIsNull);
	}

	@Override
	public boolean LabelHidden(IAnswer inAnswer) {
		DimCategory cat = GetCategory(inAnswer);
		return cat != null && cat.getLabelHidden();
	}

	/**
	 * Callers pass the topic first, then the answer.
	 */
	@Override
	public boolean LabelHidden(IAnswer inTopic, IAnswer inAnswer) {
		return LabelHidden(inAnswer);
	}

	@Override
	public boolean NotSelectable2(IAnswer inTopic, IAnswer inAnswer) {
		return NotSelectable(inAnswer) || (inTopic != null && inTopic.getNotSelectable());
	}

	@Override
	public boolean NotSelectable(IAnswer inAnswer) {
		DimCategory cat = GetCategory(inAnswer);
		return inAnswer.getNotSelectable() || (cat != null && cat.getNotSelectable());
	}

	/**
	 * With no answer, the question's control decides.
	 */
	@Override
	public boolean ReadOnly(IAnswer inAnswer) {
		if (inAnswer == null) {
			return mIsShown || getStyle().getControl().getReadOnly();
		}
		DimCategory cat = GetCategory(inAnswer);
		return mIsShown || inAnswer.getReadOnly() || (cat != null && cat.getReadOnly());
	}

	@Override
	public boolean getAskedAsChild() {
		return mAskedAsChild;
	}

	@Override
	public void setAskedAsChild(boolean inValue) {
		mAskedAsChild = inValue;
	}

	@Override
	public Guid getHeaderAttachment() {
		return getDefaultProvider() != null ? getDefaultProvider().getHeaderAttachment() : Guid.Empty;
	}

	@Override
	public void AttachUIQuestion() {
	}

	@Override
	public void DetachUIQuestion(boolean inCheck) {
	}

	@Override
	public int getAnswerPanelWidthPercent() {
		return getDefaultProvider() != null ? getDefaultProvider().getAnswerPanelWidthPercent() : 0;
	}

	@Override
	public boolean getIsDualScreen() {
		return mIsDualScreen;
	}

	@Override
	public void setIsDualScreen(boolean inIsDualScreen) {
		mIsDualScreen = inIsDualScreen;
	}

	@Override
	public boolean getUseBold() {
		return getDefaultProvider() != null && getDefaultProvider().getUseBold();
	}

	@Override
	public boolean getUseItalic() {
		return getDefaultProvider() != null && getDefaultProvider().getUseItalic();
	}

	@Override
	public int getDisplayColor() {
		return getDefaultProvider() != null ? getDefaultProvider().getDisplayColor() : -1;
	}

	@Override
	public boolean getUseUnderline() {
		return getDefaultProvider() != null && getDefaultProvider().getUseUnderline();
	}

	@Override
	public boolean getShouldCheckErrorsOnStart() {
		return false;
	}

	/**
	 * Null is allowed when the question need not be answered.
	 */
	@Override
	public boolean getAllowNull() {
		return !getMustAnswer();
	}

	@Override
	public boolean getDoNotRenderAnswers() {
		return false;
	}

	@Override
	public String getTwoStatementsDelimiter() {
		return getDefaultProvider() != null ? getDefaultProvider().getTwoStatementsDelimiter() : "";
	}

	@Override
	public boolean getDoNotRenderText() {
		return getDefaultProvider() != null && getDefaultProvider().getDoNotRenderText();
	}

	@Override
	public String getBeforeText() {
		return getDefaultProvider() != null ? getDefaultProvider().getBeforeText() : "";
	}

	@Override
	public String getAfterText() {
		return getDefaultProvider() != null ? getDefaultProvider().getAfterText() : "";
	}

	@Override
	public boolean getForceHTML() {
		return false;
	}

	@Override
	public boolean getClearInvisible() {
		return getDefaultProvider() != null && getDefaultProvider().getClearInvisible();
	}

	@Override
	public LinkedHashSet<String> getEnteredIterations() {
		try {
			return getDefaultProvider() != null ? getDefaultProvider().getEnteredIterations() : new LinkedHashSet<String>();
		} catch (Exception ex) {
			return new LinkedHashSet<String>();
		}
	}

	@Override
	public int getRepeatHeader() {
		return getDefaultProvider() != null ? getDefaultProvider().getRepeatHeader() : 0;
	}

	/**
	 * Free-text limits set through the validation win over the question's own.
	 */
	@Override
	public boolean getLimitFreeText() {
		return (mValidation != null && mValidation.mMaxValue != null) || (getDefaultProvider() != null && getDefaultProvider().getLimitFreeText());
	}

	@Override
	public int getFreeTextLimit() {
		return mValidation != null && mValidation.mMaxValue != null ? ((ScriptableDvar) mValidation.getMaxValue()).getDVar().ToInt()
				: (getDefaultProvider() != null ? getDefaultProvider().getFreeTextLimit() : 0);
	}

	@Override
	public boolean getLimitFreeTextMin() {
		return (mValidation != null && mValidation.mMinValue != null) || (getDefaultProvider() != null && getDefaultProvider().getLimitFreeTextMin());
	}

	@Override
	public int getFreeTextLimitMin() {
		return mValidation != null && mValidation.mMinValue != null ? ((ScriptableDvar) mValidation.getMinValue()).getDVar().ToInt()
				: (getDefaultProvider() != null ? getDefaultProvider().getFreeTextLimitMin() : 0);
	}

	@Override
	public boolean getDoNotShowGridHeader() {
		return getDefaultProvider() != null && getDefaultProvider().getDoNotShowGridHeader();
	}

	@Override
	public Object getDimQuestion() {
		return this;
	}

	@Override
	public String getColumnTextForSuperGrid() {
		return getDefaultProvider() != null ? getDefaultProvider().getColumnTextForSuperGrid() : "";
	}

	@Override
	public boolean getShortNumericTextbox() {
		return false;
	}

	@Override
	public int getNumOfColumns() {
		return getDefaultProvider() != null ? getDefaultProvider().getNumOfColumns() : 1;
	}

	@Override
	public boolean getShowSingleAsCheckbox() {
		return false;
	}

	@Override
	public float getTopicPercentage() {
		return getDefaultProvider() != null ? getDefaultProvider().getTopicPercentage() : 0;
	}

	@Override
	public int getNumericPrecision() {
		return mValidation != null ? mValidation.getPrecision() : (getDefaultProvider() != null ? getDefaultProvider().getNumericPrecision() : 0);
	}

	@Override
	public int getNumericScale() {
		return mValidation != null ? mValidation.getScale() : (getDefaultProvider() != null ? getDefaultProvider().getNumericScale() : 0);
	}

	/**
	 * Range limits set through the validation win over the question's own.
	 */
	@Override
	public double getRangeMin() {
		return mValidation != null && mValidation.mMinValue != null ? ((ScriptableDvar) mValidation.getMinValue()).getDVar().ToDec()
				: (getDefaultProvider() != null ? getDefaultProvider().getRangeMin() : -Double.MAX_VALUE);
	}

	@Override
	public double getRangeMax() {
		return mValidation != null && mValidation.mMaxValue != null ? ((ScriptableDvar) mValidation.getMaxValue()).getDVar().ToDec()
				: (getDefaultProvider() != null ? getDefaultProvider().getRangeMax() : Double.MAX_VALUE);
	}

	@Override
	public boolean getIsSuperGridQuestion() {
		return mIsSuperGridQuestion;
	}

	@Override
	public void setIsSuperGridQuestion(boolean inValue) {
		mIsSuperGridQuestion = inValue;
	}

	@Override
	public boolean getIsSuperGridSubQuestion() {
		return mIsSuperGridSubQuestion;
	}

	@Override
	public void setIsSuperGridSubQuestion(boolean inValue) {
		mIsSuperGridSubQuestion = inValue;
	}

	@Override
	public Html.TagHandler getTagHandler() {
		return null;
	}

	@Override
	public int getmIdx() {
		return getExecuteQuestion() != null ? getExecuteQuestion().getmIdx() : -1;
	}
}

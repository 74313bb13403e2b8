package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.QuestionTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IProperty;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class DimQuestionChapter extends DimQuestion {
	/**
	 * In a loop over scale categories, indexing by a header category forwards to its first
	 * filtered child. This only works when the header has exactly one child; more children throw.
	 * The recursive call handles a child that is itself a header.
	 */
	protected Object CallGetIndexer(RunnerOperand[] args) {
		Object retVal;

		if (this.mLogicChapter.getHasIteration() && this.mLogicChapter.getIterationSourceIsScale()) {
			DimCategory cat = (DimCategory) getInnerCategories().getItem(args[0]);
			if (cat != null && cat.getIAnswer().getIsHeader()) {
				if (cat.getCount() == 1) {
					DimCategory child = ((DimCategories) cat.getCategories()).FindFilteredItemByIndex(0L);
					retVal = new RunnerOperand(this.getRunner(), this.CallGetIndexer(new RunnerOperand[] {
							new RunnerOperand(this.getRunner(), child) }));
				} else {
					throw new RuntimeException("Cannot access Indexer using multiple children");
				}
			} else {
				retVal = super.CallGetIndexer(args);
			}
		} else {
			retVal = super.CallGetIndexer(args);
		}
		return retVal;
	}

	private Chapter mLogicChapter = null;
	private DimQuestion mIntroQuestion;
	private Object mFilter;

	public DimQuestionChapter(DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName,
			Chapter inChapter) {

		super(inRunner);

		mLogicChapter = inChapter;

		// The intro question is built from the chapter header and named "Chapter Intro <idx>". It
		// must exist before super.Init, which receives it.
		Question tmp = Question.CreateChapterHeader(inChapter, -1);

		tmp.setVariableName("Chapter Intro " + inChapter.getIdx());

		tmp.setDontRenderQuestion(false);

		tmp.setNoUseBold(true);

		mIntroQuestion = DimQuestion.CreateQuestion(inRunner, this, tmp);

		super.Init(inRunner, inParentQuestion, inName, mIntroQuestion);

	}

	protected DimProperties DoCreateProps() {
		return new DimProperties(super.getRunner(), mLogicChapter.getProperties());
	}

	protected DimCategories CreateCategories() {
		return new DimCategories(this, mLogicChapter);

	}

	public final Chapter getLogicChapter() {
		return mLogicChapter;
	}

	@Override
	public String toString() {
		return String.format("DimQuestionChapter - Name: %1$-30s    FullName: %2$s", this.getVarName(), getFullName());
	}

	@Override
	public boolean getIsSuperGridQuestion() {
		// Chapters can not be super grid questions, only their inner questions can be.
		return false;
	}

	public final Object getQuestionFilter() {
		// Scale loops keep the filter on their categories. Other chapters keep it in mFilter. When
		// mFilter is unset, a new empty ScriptableCategories is returned on each call, so changes
		// made to it are not stored.
		return this.mLogicChapter.getIterationSourceIsScale() ? getCategories().getFilter() : mFilter != null ? mFilter
				: new ScriptableCategories(this.getRunner());
	}

	public final void setQuestionFilter(Object value) {
		if (this.mLogicChapter.getIterationSourceIsScale()) {
			getCategories().setFilter(value);
		} else {
			mFilter = value;
		}
	}

	@Override
	public ExecuteEngine getExecuteEngine() {
		return mIntroQuestion != null ? mIntroQuestion.getExecuteEngine() : null;
	}

	@Override
	public ExecuteQuestion getDisplayExecuteQuestion() {
		return mIntroQuestion != null ? mIntroQuestion.getExecuteQuestion() : null;
	}

	/**
	 * A chapter without iteration is a block. With iteration it is a categorical loop when the
	 * source is a scale, otherwise a numeric loop.
	 */
	public QuestionTypes getQuestionType() {
		return getLogicChapter().getHasIteration() ? (getLogicChapter().getIterationSourceIsScale() ? QuestionTypes.qtLoopCategorical
				: QuestionTypes.qtLoopNumeric)
				: QuestionTypes.qtBlock;
	}

	public ArrayList<Object> getQuestionsOrdered() {

		ArrayList<Object> ll = new ArrayList<Object>();
		// The iterator decides the order whenever a filter, a non-normal order or a scale source
		// applies. Otherwise the base class order is used unchanged. Either way the result is a
		// new list that callers may modify.
		if (mFilter != null || getCategories().getOrder() != OrderConstants.oNormal
				|| this.mLogicChapter.getIterationSourceIsScale()) {
			for (Object o : this) {
				ll.add(o);
			}
		} else {
			ll.addAll(super.getQuestionsOrdered());
		}
		return ll;

	}

	/**
	 * Returns an iterator over a snapshot list. A scale source skips header and invisible
	 * categories. A filter that is not IDimScriptable yields no questions. With no filter, every
	 * question except the intro is returned.
	 */
	public Iterator<Object> iterator() {
		ArrayList<Object> retVal = new ArrayList<Object>();
		if (mLogicChapter.getIterationSourceIsScale())
		// use the scale categories
		{
			for (ICategory cat : getInnerCategories()) {
				if (!((DimCategory) cat).getIAnswer().getIsHeader() && ((DimCategory) cat).getVisible()) {
					retVal.add(getQuestions().get(cat.getName()));
				}
			}
		} else if (mFilter != null) {
			// a filter such as {1,3} is converted to the iterations 1 and 3
			if (mFilter instanceof IDimScriptable) {
				IDimScriptable baseScriptable = ((IDimScriptable) mFilter).getBaseScriptable();
				if (baseScriptable instanceof ScriptableCategories) {
					ScriptableCategories fEntity = (ScriptableCategories) baseScriptable;
					for (ScriptableDvar iter : fEntity) {
						// Each category of a category-list filter selects the iteration with that
						// value.
						retVal.add(MyIndexer(iter, true));
					}
				} else if (baseScriptable instanceof ScriptableDvar) {
					ScriptableDvar svar = (ScriptableDvar) baseScriptable;
					RefObject<Integer> varVal = new RefObject<Integer>(null);
					// validate that we're playing with Str
					if (svar.getDVar().getType() == DVar.eVT.Str) {

						// allow to specify in different formats: 1,2,3 or {1,2,3}
						String s = svar.getDVar().ToString();
						// A string filter is split on commas, so "{1, x}" gives iteration 1 and
						// the question named x. Blank tokens are skipped.
						if (s.startsWith("{") && s.endsWith("}")) {
							// strip away the surrounding "{ }"
							s = s.substring(1, s.length() - 1);
						}
						String delimeter = "[,]";
						// take the string, extract the values as arr and execute
						String[] categories = s.split(delimeter);
						for (String category : categories) {
							boolean parsed = true;
							int catValue =-1;
							try {
								catValue = Integer.parseInt(category.trim());
							} catch (Exception ex) {
								parsed = false;
							}
							if (parsed) {
								retVal.add(MyIndexer(Integer.valueOf(catValue),true));
							} else // if we got here then the values are actual labels vs. values so
							// we should try to find the actual question by its name
							{
								if (!DotNetToJavaStringHelper.isNullOrEmpty(category.trim())) {
									retVal.add(this.getQuestions().get(category.trim()));
								}
							}
						}
					} else if (!(svar.getDVar().getIsEmpty()) && svar.getDVar().SafeToInt(varVal))
					// treat it as an iteration count
					{
						// A numeric filter n selects iterations 0 to n-1. Zero or a negative count
						// selects none.
						for (int i = 0; i < varVal.argvalue; i++) {
							retVal.add(MyIndexer(Integer.valueOf(i),true));
						}
					}

				}
			}

		} else {

			for (IQuestion ques : getQuestions().values()) {
				if (ques != mIntroQuestion) {
					retVal.add(ques);
				}
			}

		}
		return retVal.iterator();
	}

	@Override
	protected int FixIndex(int p) {
		// Iterate-to-max chapters shift the index down by one and clamp it at zero, so 3 becomes 2
		// and 0 stays 0.
		if (this.mLogicChapter != null && this.mLogicChapter.getIterateToMax()) {
			// the chapter iterates to Max
			p--;
			return Math.max(0, p);
		} else {
			return super.FixIndex(p);
		}
	}

	@Override
	public void PreAsk() {
		if (mIntroQuestion != null) {
			mIntroQuestion.PreAsk();

			// The intro is shown to the surveyor only while the chapter is being asked. PostAsk
			// hides it again.
			mIntroQuestion.getExecuteQuestion().getLogicQuestion().setDoNotShowToSurveyor(false);

			DimProperties properties = (DimProperties) this.getProperties();

			if (properties != null && properties.getCount() > 0) {

				// Check for a chapter back snap.
				RefObject<IProperty> property = new RefObject<IProperty>(null);

				// Silent captures need both chapter properties and an execute engine. Without
				// either, only the intro PreAsk and base PreAsk run.
				if (getExecuteEngine() != null) {

					// check if we need to capture a BACK snap
					{
						RefObject<Boolean> isAutomatic = new RefObject<Boolean>(false);

						// A photo is taken only when the property value is a Boolean true. Any
						// other type is ignored.
						if (properties.TryGetValue(eDimProps_QuestionRuntime.Jaltadex_Silent_Photo_Back.toString(), property)
								&& property.argvalue.getValue() instanceof Boolean
								&& (Boolean) property.argvalue.getValue()) {
							String label = String.format("Quality Control - Start of chapter [%1$s] (back camera)",
									this.mLogicChapter.getName());
							getExecuteEngine().SnapPicture(false, label, this.mLogicChapter.getIntroQuestionID(),
									this.getIterationValue());
						}

						if (properties.TryGetValue(eDimProps_QuestionRuntime.Jaltadex_Silent_Photo_Front.toString(), property)
								&& property.argvalue.getValue() instanceof Boolean
								&& (Boolean) property.argvalue.getValue()) {
							String label = String.format("Quality Control - Start of chapter [%1$s] (front camera)",
									this.mLogicChapter.getName());
							getExecuteEngine().SnapPicture(true, label, this.mLogicChapter.getIntroQuestionID(),
									this.getIterationValue());
						}

						if (CheckRecording(eDimProps_QuestionRuntime.Jaltadex_Silent_Video_Back, true, isAutomatic)) {
							String label = String.format(
									"Quality Control Video - Start of chapter [%1$s] (back camera, %2$s)",
									this.mLogicChapter.getName(), (isAutomatic.argvalue) ? "Automatic" : "User Logic");
							// Automatic captures are tagged with the chapter index plus one and
							// the intro question ID. User-logic captures pass -1, -1 instead.
							// PostAsk stops them with the same tags.
							if (isAutomatic.argvalue) {
								getExecuteEngine().getVideoRecSilentRecording().StartCapturingEx(false,
										this.mLogicChapter.getIdx() + 1, this.mLogicChapter.getIntroQuestionID(),
										this.getIterationValue(), label, false);
							} else {
								getExecuteEngine().getVideoRecSilentRecording().StartCapturingEx(false, -1, -1,
										this.getIterationValue(), label, false);
							}
						}

						if (CheckRecording(eDimProps_QuestionRuntime.Jaltadex_Silent_Video_Front, true, isAutomatic)) {
							String label = String.format(
									"Quality Control Video - Start of chapter [%1$s] (front camera, %2$s)",
									this.mLogicChapter.getName(), (isAutomatic.argvalue) ? "Automatic" : "User Logic");
							if (isAutomatic.argvalue) {
								getExecuteEngine().getVideoRecSilentRecording().StartCapturingEx(true,
										this.mLogicChapter.getIdx() + 1, this.mLogicChapter.getIntroQuestionID(),
										this.getIterationValue(), label, false);
							} else {
								getExecuteEngine().getVideoRecSilentRecording().StartCapturingEx(true, -1, -1,
										this.getIterationValue(), label, false);
							}
						}

						// -- Recording Start

						if (CheckRecording(eDimProps_QuestionRuntime.Jaltadex_Silent_Recording_Audio, true, isAutomatic)) {
							if (isAutomatic.argvalue) {
								getExecuteEngine().getSoundRecQC().StartRecordingEx(this.mLogicChapter.getIdx() + 1,
										this.mLogicChapter.getIntroQuestionID(), this.getIterationValue(),
										"Chapter Automatic Silent Recording", eRecordingSource.QualityControl, false);
							} else {
								getExecuteEngine().getSoundRecQC().StartRecordingEx(-1, -1, this.getIterationValue(),
										"Chapter Silent Recording", eRecordingSource.UserLogic, false);
							}
						}

					}
				}
			}
		}

		// Base PreAsk runs after any captures have started.
		super.PreAsk();
	}

	@Override
	public boolean getIsVisible() {
		boolean retVal = false;
		ArrayList<Object> qOrder = this.getQuestionsOrdered();
		if (qOrder != null && qOrder.size() > 0) {
			for (Object iter : qOrder) {
				// A chapter is visible when any ordered child has at least one ordered question of
				// its own. An empty chapter is never visible. Every ordered item must be a
				// DimQuestion.
				if (((DimQuestion) iter).getQuestionsOrdered().size() > 0) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;

	}

	@Override
	public void DoAsk(Boolean inAllowSuperGrid) {
		int[] ran = null;
		ArrayList<Object> qOrder = getQuestionsOrdered();
		// A null inAllowSuperGrid counts as allowed. A special super grid forces super-grid mode
		// even when it is not allowed, and it makes all children share one random order.
		boolean isSuperGrid = (inAllowSuperGrid == null || inAllowSuperGrid) && this.mLogicChapter.getIsValidSuperGrid();
		boolean shareRandoms = false;
		if (!isSuperGrid && this.mLogicChapter.getIsSpecialSuperGrid()) {
			isSuperGrid = true;
			shareRandoms = true;
		}
		// Once this chapter is the super grid, its children are asked with super grid disabled, so
		// they cannot start another one.
		Boolean allowSuperGrid = isSuperGrid ? false : inAllowSuperGrid;
		if (qOrder != null && qOrder.size() > 0) {
			if (mIntroQuestion != null) {
				// qOrder is a fresh list, so putting the intro first does not change the chapter's
				// own order.
				qOrder.add(0, mIntroQuestion);
			}
			for (Object ques : qOrder) {
				// deal with the super grid
				if (shareRandoms) {
					// The intro comes first in the list, so its random order is the one every
					// later question copies.
					if (ran == null) {
						ran = ((DimQuestion) ques).GetIterRandom();
					} else {
						((DimQuestion) ques).SetIterRandom(ran);
					}
				}
				((DimQuestion) ques).setAskedAsChild(true);
				((DimQuestion) ques).setIsSuperGridQuestion(isSuperGrid && ques == this.mIntroQuestion);

				((DimQuestion) ques).setIsSuperGridSubQuestion((isSuperGrid && ques != this.mIntroQuestion)
						|| this.getIsSuperGridSubQuestion());
				((DimQuestion) ques).Ask(false, allowSuperGrid, false);
			}

			// If only the intro was queued, the runner asks the chapter itself instead.
			if (this.getRunner().getCurrQuestions().size() == 1 && this.getRunner().getCurrQuestions().get(0) == mIntroQuestion) {
				// only the intro question was queued, so ask the chapter itself
				{
					this.getRunner().Ask(this, true);
				}
			}

		} else {
			// A chapter with no questions to show is asked directly.
			getRunner().Ask(this);
		}

		// This flag only ever turns on here. One super-grid chapter leaves it set for the runner.
		this.getRunner().setHasSuperGrid(this.getRunner().getHasSuperGrid() || isSuperGrid);

	}

	@Override
	public void PostAsk() {
		// post ask the inner questions as well
		{
			// This mirrors DoAsk: the intro comes first, then every question is post-asked and its
			// child and sub-question flags are cleared.
			ArrayList<Object> qOrder = getQuestionsOrdered();
			if (qOrder != null && qOrder.size() > 0) {
				if (mIntroQuestion != null) {
					qOrder.add(0, mIntroQuestion);
				}
				for (Object ques : qOrder) {
					((DimQuestion) ques).PostAsk();
					((DimQuestion) ques).setIsSuperGridSubQuestion(false);
					((DimQuestion) ques).setAskedAsChild(false);
				}
			} else {
				super.PostAsk();
			}
		}

		// Mark the question to be hidden again; PreAsk marked it as visible.
		if (mIntroQuestion != null) {
			mIntroQuestion.getExecuteQuestion().getLogicQuestion().setDoNotShowToSurveyor(true);
		}

		DimProperties properties = (DimProperties) getProperties();

		if (properties != null && properties.getCount() > 0 && this.getExecuteEngine() != null) {

			// When CheckRecording reports true, the stop uses the same chapter index and intro ID
			// as the automatic start, so the two calls match.
			RefObject<Boolean> isLogic = new RefObject<Boolean>(false);

			if (CheckRecording(eDimProps_QuestionRuntime.Jaltadex_Silent_Recording_Audio, false, isLogic)) {
				// Stop the record
				if (isLogic.argvalue) {
					getExecuteEngine().getSoundRecQC().StopRecordingEx(this.mLogicChapter.getIdx() + 1,
							this.mLogicChapter.getIntroQuestionID(), this.getIterationValue(),
							"Chapter Automatic Silent Recording", false);
				} else {
					getExecuteEngine().getSoundRecQC().StopRecordingEx(-1, -1, this.getIterationValue(),
							"Chapter Silent Recording", false);
				}
			}

			// And the same game for the video
			if (CheckRecording(eDimProps_QuestionRuntime.Jaltadex_Silent_Video_Back, false, isLogic)) {
				// Stop the record
				if (isLogic.argvalue) {
					getExecuteEngine().getVideoRecSilentRecording().StopCapturingEx(this.mLogicChapter.getIdx() + 1,
							this.mLogicChapter.getIntroQuestionID(), this.getIterationValue(),
							"Chapter Automatic Silent Video Recording (back camera)");
				} else {
					getExecuteEngine().getVideoRecSilentRecording().StopCapturingEx(-1, -1, this.getIterationValue(),
							"Chapter Silent Video Recording (back camera)");
				}
			}
			// And the same game for the video
			if (CheckRecording(eDimProps_QuestionRuntime.Jaltadex_Silent_Video_Front, false, isLogic)) {
				// Stop the record
				if (isLogic.argvalue) {
					getExecuteEngine().getVideoRecSilentRecording().StopCapturingEx(this.mLogicChapter.getIdx() + 1,
							this.mLogicChapter.getIntroQuestionID(), this.getIterationValue(),
							"Chapter Automatic Silent Video Recording (front camera)");
				} else {
					getExecuteEngine().getVideoRecSilentRecording().StopCapturingEx(-1, -1, this.getIterationValue(),
							"Chapter Silent Video Recording (front camera)");
				}
			}

		}

	}

	public LinkedHashSet<String> getEnteredIterations() {
		LinkedHashSet<String> retVal = new LinkedHashSet<String>();
		for (Object ques : this.getQuestionsOrdered()) {
			if (ques instanceof DimQuestionIteration) {
				// The LinkedHashSet drops repeated iteration values and keeps them in first-seen
				// order.
				retVal.add(((DimQuestionIteration) ques).getIterationValue());
			}
		}
		return retVal;
	}

	/**
	 * DoAsk shares one random order across a special super grid through this pair.
	 */
	void SetIterRandom(int[] inRandom) {
		getInnerCategories().SetRandomOrder(inRandom);
	}

	int[] GetIterRandom() {
		return getInnerCategories().getRandomOrder();
	}

	public boolean getIsContainer() {
		return true;
	}

	public String GetIterationName(String inIterationValue) {
		// This walks the base order, not the filtered one, so iterations excluded by a filter
		// still resolve. It returns an empty string when no iteration matches.
		for (Object iter : super.getQuestionsOrdered()) {
			if (DotNetToJavaStringHelper.stringsEqual(((DimQuestion) iter).getIterationValue(), inIterationValue)) {
				return ((DimQuestion) iter).getIterationText();
			}
		}
		return "";
	}

}

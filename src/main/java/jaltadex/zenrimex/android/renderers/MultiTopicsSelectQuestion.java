/*
 * Renders a question in which each topic can take several answers, as a table grid, a
 * drag-and-drop rank scale or stacked check-box groups, and keeps the subject answer's per-topic
 * choice arrays in step with those controls. Render picks the mode. Clicks in the grid or check
 * boxes reach onChanged, which runs HandleCheckChange to apply the exclusive and check-all rules
 * and then rebuilds every topic's choices; rank-scale drops reach onChangedRankScale instead. Both
 * rebuild paths reset the subject answer, carry other-specify text over and end with
 * OnAnswerUpdated, while mRendered gates the listeners and is cleared while the code toggles boxes
 * itself. ValidateRanges feeds both the correctness check and the error message.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.renderers.HelperClasses.MultiTopicOtherSpecifyHandler;
import jaltadex.zenrimex.android.renderers.RankScale.IOnChanged;
import jaltadex.zenrimex.android.renderers.RankScale.RankScaleControl;
import jaltadex.zenrimex.android.renderers.RankScale.RankScaleTopicView;
import jaltadex.zenrimex.android.renderers.RankScale.RankScaleTopicsDropControl;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Topics;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Serves as the listener for both the table grid and the rank scale; which of the two paths is
 * live depends on the mode Render chose.
 */
public class MultiTopicsSelectQuestion extends AndroidQuestion implements TopicsGrid.OnSelectionCheckBoxChangedListner, IOnChanged
{

	public MultiTopicsSelectQuestion(Question inQuestion)
	{
		super(inQuestion);
	}

	/**
	 * Releases the per-mode controls after the base detach. The grid listener is removed before
	 * the grid is detached, and the check-box maps and shared listener are dropped so a later
	 * Render starts from fresh ones.
	 */
	@Override
	protected void DetachSpecific(boolean inIsResume)
	{
		super.DetachSpecific(inIsResume);
		if (mOtherSpec != null)
		{
			mOtherSpec.Detach();
			mOtherSpec = null;
		}
		if (mGrid != null)
		{
			mGrid.SetOnSelectionCheckBoxChangedListner(null);
			mGrid.Detach();
			mGrid = null;
		}
		mRadioGroups = null;
		mExclusiveCheckBoxes = null;
		if (mTable != null)
		{
			mTable = null;
		}
		mCheckedChangeListener = null;
		if (mRankScale != null)
		{
			mRankScale.Unload();
			mRankScale = null;
		}

	}

	/**
	 * Set only in rank-scale mode; Render unloads any previous instance before replacing it.
	 */
	private RankScaleControl mRankScale;
	/**
	 * Created only by RenderRadios; onChanged uses its null-ness to tell table mode, where
	 * other-specify text lives in the grid, from check-box mode.
	 */
	private MultiTopicOtherSpecifyHandler mOtherSpec;
	TableLayout mTable;
	TopicsGrid mGrid = null;
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
	/**
	 * Indexed by topic index, each table maps an answer ID to that topic's selectable check box.
	 * Unselectable answers get faux boxes that are never put here.
	 */
	ArrayList<Hashtable<Integer, CompoundButton>> mRadioGroups;
	/**
	 * Same indexing, holding only the boxes of exclusive answers, so each table is a subset of the
	 * matching mRadioGroups entry.
	 */
	ArrayList<Hashtable<Integer, CompoundButton>> mExclusiveCheckBoxes;

	/**
	 * Sets a message only when the answer fails. A missing other-specify text wins; otherwise a
	 * failed range check formats min and max into the between-range text, and a passed range check
	 * falls back to the generic answer-topics message.
	 */
	@Override
	protected void UpdateErrorMsgNew()
	{
		super.UpdateErrorMsgNew();

		if (!getWasAnsweredCorrectly())
		{
			RefObject<IAnswer> outAnswer = new RefObject<IAnswer>(null);
			RefObject<eOtherSpecifyError> outError = new RefObject<eOtherSpecifyError>(null);
			// now check if there is an other specify without an answer
			if (MultiTopicOtherSpecifyHandler.AllRequiredOtherSpecProvided(this, outAnswer, outError))
			{
				if (!ValidateRanges())
				{
					setErrorMsg(String.format(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgTopicsSelectBetween), DVarDec
							.DecToString(getRangeMin()), DVarDec.DecToString(getRangeMax())));
				}
				else
				{
					setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgAnswerTopics));
				}
			}
			else
			{
				setErrorMsg(UIHelper.GetOtherSpecErrorMessage(this, outAnswer.argvalue, outError.argvalue));
			}
		}
	}

	/**
	 * Checks three rules: every visible, selectable, non-other-specify topic has a choice array
	 * (waived under Dimensions), the smallest per-topic count reaches getRangeMin, and the highest
	 * count stays within getRangeMax. A single exclusive choice does not lower the minimum: with
	 * min 2, topics [3,5] and exclusive [7] give lowest 2 and pass, while a non-exclusive [7]
	 * gives 1 and fails.
	 */
	private boolean ValidateRanges()
	{
		boolean canContinue = true;
		Integer[][] choicesIDs = getCurrSubjectAnswer().getChoicesMultiIDs().GetSortedData(Integer[].class, getTopics(), null);
		boolean questionFilled = true;
		int idx = 0;
		// Stays at MAX_VALUE when every chosen topic holds only one exclusive answer, so the
		// minimum check then passes.
		int lowestNumOfChoices = Integer.MAX_VALUE;
		for (Integer[] choice : choicesIDs)
		{
			Topic t = getTopics().GetTopicByIndex(idx);
			// A missing choice counts only for visible, selectable, non-other-specify topics; one
			// such gap forces the count to 0 and stops the scan.
			if (choice == null && t != null && !t.getIsOtherSpecify())
			{
				if (getInvisibleTopicIndices().indexOf(idx) == -1)
				{
					if (Utils.IndexOf(getUnselecableTopicIndices(), idx) == -1)
					{
						questionFilled = false;
						lowestNumOfChoices = 0;
						break;
					}
				}// if already invisible or not selectable, no matter
			}
			if (choice != null)
			{
				if (choice.length == 1)
				{
					Answer ans = getAnswers().FindByID(choice[0]);
					if (ans == null || !ans.getIsExclusive())
					{
						lowestNumOfChoices = Math.min(lowestNumOfChoices, 1);
					}
				}
				else
				{
					// An empty array also lands here and drives the minimum to 0.
					lowestNumOfChoices = Math.min(lowestNumOfChoices, choice.length);
				}
			}
			idx++;
		}
		canContinue = lowestNumOfChoices >= getRangeMin();
		canContinue = canContinue && (questionFilled || getSurvey().getRunAsDimensions());// in dimentions there is no need for this validation...
		// The maximum comes from the subject answer rather than from this loop.
		canContinue = canContinue && getCurrSubjectAnswer().getHighestNumOfMultiChoices() <= getRangeMax();
		return canContinue;
	}

	/**
	 * Short-circuits to true for questions without answer topics, with no answers, or that allow
	 * an empty answer. Only otherwise are the ranges checked and then the required other-specify
	 * texts.
	 */
	@Override
	protected boolean getSpecificWasAnsweredCorrectly()
	{
		RefObject<IAnswer> outAnswer = new RefObject<IAnswer>(null);
		RefObject<eOtherSpecifyError> outError = new RefObject<eOtherSpecifyError>(null);
		return getIsQuestionWithNoAnswersTopics() || this.getAnswers().getCount() == 0 || getAllowNull()
				|| (ValidateRanges() && MultiTopicOtherSpecifyHandler.AllRequiredOtherSpecProvided(this, outAnswer, outError));
	}

	@Override
	protected boolean getSpecificAllRequiredOtherSpecProvided(RefObject<IAnswer> outAnswer, RefObject<eOtherSpecifyError> outError)
	{
		return MultiTopicOtherSpecifyHandler.AllRequiredOtherSpecProvided(this, outAnswer, outError);
	}

	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	/**
	 * Exactly one mode runs per call; table takes precedence over rank scale, and the check-box
	 * groups are the fallback.
	 */
	@Override
	public void Render()
	{
		Context context = mAnswerPanel.getContext();
		if (this.mLogicQuestion.getRenderAsTable())
		{
			RenderTable(context);
		}
		else if (mLogicQuestion.getRenderAsRankScale())
		{
			// Unloading first keeps a repeat Render from leaving the old rank scale loaded.
			if (mRankScale != null)
			{
				mRankScale.Unload();
				mRankScale = null;
			}
			mRankScale = new RankScaleControl(true);
			mRankScale.RenderRankScale(context, this, getDragDropPanel(), mAnswerPanel, this);
		}
		else
		{
			RenderRadios(context);
		}

	}

	/**
	 * Inflates the table into the answer panel; because it is attached, inflate returns the panel
	 * and the table is looked up inside it. The grid is seeded with the saved choices in topic
	 * order, and only then is this question registered as its listener.
	 */
	private void RenderTable(Context context)
	{
		mTable = (TableLayout) ((ViewGroup) LayoutInflater.from(context).inflate(R.layout.question_multitopics_tablelayout, this.mAnswerPanel, true))
				.findViewById(R.id.questionMutltiTopicsTable);

		SubjectAnswer.Choices<Integer[]> choicesMultiIDs = GetSafeChoicesMultiIDs();

		mGrid = new TopicsGrid();
		mGrid.Init(mTable, context, mLogicQuestion.getAltRowColors(), this, true);
		mGrid.SetSelections(choicesMultiIDs.GetSortedData(Integer[].class, getTopics(), null));
		mGrid.SetOnSelectionCheckBoxChangedListner(this);

	}

	/**
	 * Builds one row per visible topic that shows a label or is selectable. Each row holds an
	 * optional label, a topic-level other-specify view for other-specify topics (not under
	 * Dimensions) and a vertical group of answer check boxes. The saved selection is then restored
	 * by checking the matching boxes.
	 */
	private void RenderRadios(Context inContext)
	{
		mOtherSpec = new MultiTopicOtherSpecifyHandler(this);

		// Both lists get one table per topic below, so they can be indexed directly by topic
		// index.
		mRadioGroups = new ArrayList<Hashtable<Integer, CompoundButton>>();
		mExclusiveCheckBoxes = new ArrayList<Hashtable<Integer, CompoundButton>>();// per topic, the check boxes of its exclusive answers
		boolean useAlternateColor = this.mLogicQuestion.getAltRowColors();
		ArrayList<Integer> invisibleAnswers = getInvisibleAnswerIndices();
		// adding the ability to add padding between answer rows.
		int altSpace = 0;
		if (getLogicQuestion().getAnswerSpace() > 0)
		{
			// The dimension is truncated to int before multiplying: answerSpace 3 with a ratio of
			// 2.5 gives 3 * 2 = 6 of bottom margin.
			altSpace = getLogicQuestion().getAnswerSpace() * (int) inContext.getResources().getDimension(R.dimen.aRatio);
		}

		ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
		int rowIdx = 0;
		SubjectAnswer.Choices<Integer[]> choicesMultiIDs = GetSafeChoicesMultiIDs();
		// Saved other-specify texts, used to prefill the topic-level and answer-level views.
		SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = getCurrSubjectAnswer().GetOtherSpecAnswersTopicChoices(mLogicQuestion);

		Topics topics = getTopics();
		for (int i = 0; i < topics.size(); i++)
		{
			mRadioGroups.add(new Hashtable<Integer, CompoundButton>());
			mExclusiveCheckBoxes.add(new Hashtable<Integer, CompoundButton>());
		}
		// One listener is shared by every box. It forwards only while mRendered is set, so
		// HandleCheckChange can toggle boxes without re-entering onChanged.
		mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (mRendered)
				{
					MultiTopicsSelectQuestion.this.onChanged(mRadioGroups, mExclusiveCheckBoxes, buttonView);
				}
			}
		};
		AdvancedLabel.ForceParams forceParamsTopics = new AdvancedLabel.ForceParams(this);
		AdvancedLabel.ForceParams forceParamsAnswers = new AdvancedLabel.ForceParams(this);
		for (Topic topic : topics)
		{
			if (invisibleTopics.indexOf(topic.getIndex()) != -1)
			{
				continue;
			}
			// Unselectable topics still get a row when their label is shown, but no check boxes.
			if ((topic.getEffectiveShowTopicLabel()) || !getExecutionProvider().NotSelectable(topic))
			{
				ViewGroup parent = mAnswerPanel;
				int color = Color.WHITE;
				// Alternate colors wrap each row in its own layout. rowIdx counts only rendered
				// rows, so rendered rows 0, 2 and 4 get alt_bg whatever topics were skipped. The
				// chosen color also goes into each box's tag.
				if (useAlternateColor)
				{
					LinearLayout ll = new LinearLayout(inContext);
					ll.setOrientation(LinearLayout.VERTICAL);
					parent = ll;
					mAnswerPanel.addView(parent);
					if (rowIdx % 2 == 0)
					{
						color = inContext.getResources().getColor(R.color.alt_bg);
						ll.setBackgroundColor(color);
					}
				}
				if (topic.getEffectiveShowTopicLabel())
				{
					parent.addView(UIHelper.CreateUIControl(inContext, parent, this, topic, AdvancedLabel.eType.Label, forceParamsTopics).getView());
				}
				if (!getExecutionProvider().NotSelectable(topic))
				{
					if (topic.getIsOtherSpecify() && !mLogicQuestion.getSurvey().getRunAsDimensions())
					{
						mOtherSpec.CreateOtherSpecView(parent, topic, null, true, otherSpec.GetTopicValue(topic.getID()));
					}

					LinearLayout groupLayout = new LinearLayout(inContext);
					groupLayout.setOrientation(LinearLayout.VERTICAL);
					groupLayout.setTag(topic.getIndex());
					parent.addView(groupLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// add the answer check boxes
					Integer[] currSelection = choicesMultiIDs.GetProperChoice(topic, null, new RefObject<Integer>(null));
					// Both lookups rely on topic.getIndex() being below topics.size(), since the
					// lists were filled with exactly that many tables.
					Hashtable<Integer, CompoundButton> exclusives = mExclusiveCheckBoxes.get(topic.getIndex());
					Hashtable<Integer, CompoundButton> group = mRadioGroups.get(topic.getIndex());
					for (Answer ans : getAnswers())
					{
						if (invisibleAnswers.indexOf(ans.getIndex()) != -1)
						{
							continue;
						}
						AdvancedLabel btn;
						// Only selectable answers are wired to the listener and registered in the
						// group and exclusive maps. An answer's other-specify view starts visible
						// when that answer is in the saved selection.
						if (!getExecutionProvider().NotSelectable2(topic, ans))
						{
							btn = UIHelper.CreateUIControl(inContext, groupLayout, this, ans, AdvancedLabel.eType.CheckBox, forceParamsAnswers);
							btn.setOnCheckedChangeListener(mCheckedChangeListener);
							if (ans.getIsExclusive())
							{
								exclusives.put(ans.getID(), (CheckBox) btn.getRadio());
							}
							group.put(ans.getID(), (CompoundButton) btn.getRadio());
							boolean selected = currSelection != null && Utils.Contains(currSelection, ans.getID());
							mOtherSpec.CreateOtherSpecView(groupLayout, topic, ans, selected, otherSpec.GetValue(topic.getID(), ans.getID()));
						}
						else
						{
							// when an answer is not selectable create a faux box to keep consistency
							btn = UIHelper.CreateUIControl(inContext, groupLayout, this, ans, AdvancedLabel.eType.CheckBox, forceParamsAnswers, null, false, true);
						}
						// The change handlers read this tag as a TG_Tag to learn the topic and
						// answer of a clicked box.
						btn.setId(ans.getID());
						btn.setTag(new TopicsGrid.TG_Tag(topic, ans, color));
						if (altSpace > 0)
						{
							// Reuses the control's existing layout params and only adds the bottom
							// margin.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getView().getLayoutParams();
							params.bottomMargin = altSpace;
							groupLayout.addView(btn.getView(), params);
						}
						else
						{
							groupLayout.addView(btn.getView());
						}
					}
					// make the choices
					if (currSelection != null)
					{
						// Saved IDs with no registered box, such as unselectable or invisible
						// answers, are skipped. Each setChecked here still goes through the shared
						// listener, which acts only if mRendered is set.
						for (Integer id : currSelection)
						{
							CompoundButton checkBox = group.get(id);
							if (checkBox != null)
							{
								checkBox.setChecked(true);
							}
						}
					}
				}
				rowIdx++;
			}
		}
		// Applied once, after all rows exist, to the answers first and then to the topics.
		forceParamsAnswers.HandleViews(this.mAnswerPanel);
		forceParamsTopics.HandleViews(mAnswerPanel);
	}

	/**
	 * Rebuilds the whole per-topic answer after a box change. The old choices are fetched before
	 * ResetSubjectAnswer and InitChoicesMultiIDs, so they remain the source for untouched topics
	 * and for the changed topic's click order. In keep-click-order mode the changed topic gets the
	 * order kept by HandleCheckChange and the other topics keep their old arrays; otherwise every
	 * topic is read back from its checked boxes, in hash-table order.
	 */
	@Override
	public void onChanged(ArrayList<Hashtable<Integer, CompoundButton>> inCheckBoxes, ArrayList<Hashtable<Integer, CompoundButton>> inExclusiveChoices,
			CompoundButton inCheckBox)
	{
		if (mRendered)
		{
			SubjectAnswer.Choices<Integer[]> choicesMultiIDs = GetSafeChoicesMultiIDs();
			SubjectAnswer.MultiTopicOtherSpecifyData otherSpec;
			SubjectAnswer.MultiTopicOtherSpecifyData existingOtherSpec;
			// Table mode copies the grid's other-specify text into a fresh structure; check-box
			// mode updates the saved structure in place.
			if (mOtherSpec == null)
			{
				otherSpec = new SubjectAnswer.MultiTopicOtherSpecifyData(mLogicQuestion);
				existingOtherSpec = mGrid.getOtherSpecify();
			}
			else
			{
				otherSpec = getCurrSubjectAnswer().GetOtherSpecAnswersTopicChoices(mLogicQuestion);
				existingOtherSpec = otherSpec;
			}

			ResetSubjectAnswer();
			// re-init the answer arrays
			getCurrSubjectAnswer().InitChoicesMultiIDs(getTopics().getCount(), GetTopicsOrder());
			getCurrSubjectAnswer().setScaleID(getLogicQuestion().getScaleID());
			getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
			// Without a tagged box nothing is rebuilt, and the subject answer stays reset and
			// re-initialized when OnAnswerUpdated runs.
			if (inCheckBox != null && inCheckBox.getTag() != null)
			{
				TopicsGrid.TG_Tag tag = (TopicsGrid.TG_Tag) inCheckBox.getTag();
				RefObject<Integer> outProperIndex = new RefObject<Integer>(null);
				Integer[] properChoice = choicesMultiIDs.GetProperChoice(tag.Topic, null, outProperIndex);
				ArrayList<Integer> originalOrder = properChoice == null ? new ArrayList<Integer>() : Utils.ToArrayList(properChoice);
				boolean modifiedExcluding = HandleCheckChange(inCheckBoxes, inExclusiveChoices, inCheckBox, originalOrder);
				if (modifiedExcluding)
				{// in exclusive, we always clear
					otherSpec.ClearTopic(tag.Topic.getID());
				}
				for (int i = 0; i < getTopics().getCount(); i++)
				{
					Topic topic = getTopics().get(i);
					// move all old other spec values to the new structure
					if (topic.getIsOtherSpecify())
					{
						// Topic-level other-specify text is carried over for every topic, not only
						// the changed one.
						if (existingOtherSpec.HasTopicValue(topic.getID()))
						{
							otherSpec.SetTopicValue(topic.getID(), existingOtherSpec.GetTopicValue(topic.getID()));
						}
					}
					Integer[] topicChoices;
					if (getLogicQuestion().getKeepClickOrder())
					{
						if (topic == tag.Topic)
						{// this is the row in which the change occured...
							// this will update the order in which the elements were checked....
							topicChoices = new Integer[originalOrder.size()];
							// toArray fills the exactly sized array in place, so topicChoices
							// holds the new IDs for the other-specify pass below. outProperIndex
							// is the slot GetProperChoice found for this topic; boxes 5 then 2
							// stay [5,2].
							getCurrSubjectAnswer().SetChoiceMultiID(outProperIndex.argvalue, originalOrder.toArray(topicChoices));
						}
						else
						{// continue to update the previous choice
							topicChoices = choicesMultiIDs.GetProperChoice(topic, null, new RefObject<Integer>(null));
							getCurrSubjectAnswer().SetChoiceMultiID(topic.getIndex(), topicChoices);
						}
					}
					else
					{
						// extracting the answer IDs
						originalOrder = new ArrayList<Integer>();
						// A null table yields an empty array, so that topic is stored with no
						// choices.
						Hashtable<Integer, CompoundButton> topicScale = inCheckBoxes.get(topic.getIndex());
						if (topicScale != null)
						{
							for (CompoundButton checkBox : topicScale.values())
							{
								if (checkBox != null && checkBox.isChecked())
								{
									originalOrder.add(((TopicsGrid.TG_Tag) checkBox.getTag()).Answer.getID());
								}
							}
						}
						topicChoices = new Integer[originalOrder.size()];
						getCurrSubjectAnswer().SetChoiceMultiID(topic.getIndex(), originalOrder.toArray(topicChoices));
					}

					// Each chosen other-specify answer gets its text copied from the old
					// structure. In check-box mode its view is also shown, flagged when it is the
					// answer just clicked.
					if (topicChoices != null)
					{
						for (int answerID : topicChoices)
						{
							Answer ans = mLogicQuestion.getAnswers().FindByID(answerID);
							if (ans != null && ans.getIsOtherSpecify())
							{
								otherSpec.SetValue(topic.getID(), ans.getID(), existingOtherSpec.GetValue(topic.getID(), ans.getID()));
								if (mOtherSpec != null)
									mOtherSpec.ShowAndSetOtherSpec(otherSpec, topic, ans, tag.Answer == ans, true);
							}
						}
					}
				}
				// Table mode stores the rebuilt structure on the subject answer. Check-box mode
				// refreshes the clicked answer's view when it was unchecked or an exclusive clear
				// happened, then saves through the handler.
				if (this.mOtherSpec == null)
				{
					getCurrSubjectAnswer().SetOtherSpecAnswersTopicChoices(otherSpec);
				}
				else
				{
					if (!inCheckBox.isChecked() || modifiedExcluding)
					{
						mOtherSpec.ShowAndSetOtherSpec(otherSpec, tag.Topic, tag.Answer, false, inCheckBox.isChecked());
					}
					mOtherSpec.SaveOtherSpecAnswers();
				}
			}
			OnAnswerUpdated();
		}
	}

	/**
	 * Applies the exclusive and check-all rules to one topic's boxes after inCheckBox changed, and
	 * edits inOriginalOrder to match. Returns true when an exclusive choice caused boxes to be
	 * cleared. mRendered is cleared meanwhile so the setChecked calls made here do not re-enter
	 * onChanged through the shared listener.
	 */
	private boolean HandleCheckChange(ArrayList<Hashtable<Integer, CompoundButton>> inCheckBoxes, ArrayList<Hashtable<Integer, CompoundButton>> inExclusiveChoices,
			CompoundButton inCheckBox, ArrayList<Integer> inOriginalOrder)
	{
		boolean retVal = false;
		boolean HasExclusiveChoices = false;
		this.mRendered = false;
		// handle the case in which there was a click on one of the exclusive choices
		TopicsGrid.TG_Tag tag = (TopicsGrid.TG_Tag) inCheckBox.getTag();
		// Exclusive handling applies only when the clicked box's topic has at least one exclusive
		// box.
		if (!inExclusiveChoices.isEmpty())
		{
			if (!inExclusiveChoices.get(tag.Topic.getIndex()).isEmpty())
			{
				HasExclusiveChoices = true;
			}
		}

		if (inCheckBox.isChecked())
		{
			if (HasExclusiveChoices)
			{
				Hashtable<Integer, CompoundButton> ExclusiveChoices = inExclusiveChoices.get(tag.Topic.getIndex());
				// if an exclusive choice was checked, we should clear all other checkboxes for this topic
				if (ExclusiveChoices.containsKey(tag.Answer.getID()))
				{
					for (CompoundButton box : inCheckBoxes.get(tag.Topic.getIndex()).values())
					{
						if (box != inCheckBox)
						{
							box.setChecked(false);
						}
					}
					// The clicked exclusive ID is re-added below, so the order ends as just that
					// ID.
					inOriginalOrder.clear();
					retVal = true;
				}
				else
				{
					for (CompoundButton check : ExclusiveChoices.values())
					{
						if (check != null && check.isChecked())
						{
							check.setChecked(false);
							// The cast to Integer selects remove(Object), so the answer ID is
							// removed rather than the element at that position; the same holds for
							// the other removes here.
							inOriginalOrder.remove((Integer) ((TopicsGrid.TG_Tag) check.getTag()).Answer.getID());
							retVal = true;
						}
					}
				}
			}
			// Checking appends, so the order records the click sequence: clicking 4 then 2 gives
			// [4,2].
			inOriginalOrder.add(tag.Answer.getID());
		}
		else
		{
			inOriginalOrder.remove((Integer) tag.Answer.getID());
		}

		Answer answer = tag.Answer;
		boolean isChecked = inCheckBox.isChecked();

		// Check-all copies its own state to every selectable non-exclusive box of the topic.
		// Unselectable answers are left untouched.
		if (answer.getIsCheckAll())
		{
			// the check-all answer sets all checkboxes of this topic to its own state
			for (CompoundButton cb : inCheckBoxes.get(tag.Topic.getIndex()).values())
			{
				if (cb != null)
				{
					Answer ans = ((TopicsGrid.TG_Tag) cb.getTag()).Answer;
					// don't do crazy stuff with invisible/not selectable answers, and do not select exclusive ones.
					if (ans == null || getExecutionProvider().NotSelectable2(tag.Topic, ans) || (isChecked && ans.getIsExclusive()))
					{
						continue;
					}
					cb.setChecked(isChecked);
					// Each newly checked ID is added once and each cleared ID removed, so clicking
					// All first gives All followed by A and B in hash-table order.
					if (isChecked)
					{
						if (!inOriginalOrder.contains(ans.getID()))
						{
							inOriginalOrder.add(ans.getID());
						}
					}
					else
					{
						inOriginalOrder.remove((Integer) ans.getID());
					}
				}
			}
		}
		else
		{
			if (inCheckBox.isChecked())
			{
				// Auto-checks the check-all box once every other box of the topic is checked;
				// check-all boxes are ignored by the test. With answers A, B and All, checking A
				// and then B yields the order [A, B, All].
				boolean allAreChecked = true;
				for (CompoundButton cb : inCheckBoxes.get(tag.Topic.getIndex()).values())
				{
					if (cb == null || cb.getTag() == null)
					{
						continue;
					}
					Answer ans = ((TopicsGrid.TG_Tag) cb.getTag()).Answer;
					allAreChecked &= ans.getIsCheckAll() || cb.isChecked();
				}

				if (allAreChecked)
				{
					for (CompoundButton cb : inCheckBoxes.get(tag.Topic.getIndex()).values())
					{
						if (cb == null || cb.getTag() == null)
						{
							continue;
						}
						Answer ans = ((TopicsGrid.TG_Tag) cb.getTag()).Answer;
						if (ans.getIsCheckAll())
						{
							cb.setChecked(true);
							if (!inOriginalOrder.contains(ans.getID()))
							{
								inOriginalOrder.add(ans.getID());
							}
						}
					}
				}
			}
			else
			{
				// Unchecking any other box also unchecks the check-all box, so from [A, B, All]
				// unchecking A leaves [B].
				for (CompoundButton cb : inCheckBoxes.get(tag.Topic.getIndex()).values())
				{
					if (cb == inCheckBox || cb == null || cb.getTag() == null)
					{
						continue;
					}
					Answer ans = ((TopicsGrid.TG_Tag) cb.getTag()).Answer;
					if (ans.getIsCheckAll())
					{
						cb.setChecked(false);
						inOriginalOrder.remove((Integer) ans.getID());
					}
				}
			}
		}
		// Restored before returning so later user clicks reach onChanged again.
		this.mRendered = true;
		return retVal;
	}

	/**
	 * Handles a topic dropped onto an answer (inChecked with inDestinationAnswer) or taken from
	 * one (inSourceAnswer). It applies the exclusive rules on the rank-scale stacks, tracks the
	 * changed topic's click order, then rebuilds all topics from the control's current placement
	 * and copies text for placed other-specify answers. The error message is cleared and
	 * OnAnswerUpdated runs even when the change is ignored.
	 */
	@Override
	public void onChangedRankScale(boolean inOnChanged, boolean inChecked, RankScaleTopicView inTopic, Answer inSourceAnswer, Answer inDestinationAnswer)
	{

		if (mRendered && inOnChanged)
		{
			SubjectAnswer.Choices<Integer[]> choicesMultiIDs = GetSafeChoicesMultiIDs();
			SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = new SubjectAnswer.MultiTopicOtherSpecifyData(mLogicQuestion);
			RefObject<SubjectAnswer.MultiTopicOtherSpecifyData> existingOtherSpec = new RefObject<SubjectAnswer.MultiTopicOtherSpecifyData>(null);
			ResetSubjectAnswer();
			// re-init the answer arrays
			getCurrSubjectAnswer().InitChoicesMultiIDs(getTopics().getCount(), GetTopicsOrder());
			getCurrSubjectAnswer().setScaleID(getLogicQuestion().getScaleID());
			getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());

			Hashtable<Integer, RankScaleTopicsDropControl> exclusiveChoices = mRankScale.getExclusiveChoices();
			boolean HasExclusiveChoices = exclusiveChoices != null && !exclusiveChoices.isEmpty();
			RefObject<Integer> outProperIndex = new RefObject<Integer>(null);
			Integer[] properChoice = choicesMultiIDs.GetProperChoice(inTopic.getTopic(), null, outProperIndex);
			ArrayList<Integer> originalOrder = properChoice == null ? new ArrayList<Integer>() : Utils.ToArrayList(properChoice);
			// Cleared while the stacks are edited, so any callback they raise back into this
			// method is skipped.
			this.mRendered = false;
			if (inChecked)
			{
				if (HasExclusiveChoices)
				{
					if (exclusiveChoices.containsKey(inDestinationAnswer.getID()))
					{// anything exclusive, clear all the others.
						mRankScale.RemoveAllButTopic(inTopic, inDestinationAnswer.getID());
						originalOrder.clear();
					}
					else
					{// if we clicked on something not exclusive, we should make all the exclusive ones non-checked.
						for (RankScaleTopicsDropControl stack : exclusiveChoices.values())
						{
							if (stack != null && stack.RemoveTopic(inTopic))
							{
								originalOrder.remove((Integer) stack.getAnswer().getID());
							}
						}
					}
				}

				originalOrder.add(inDestinationAnswer.getID());
			}

			// A move carries both answers: moving a topic from 4 to 7 turns [4] into [4, 7] and
			// then [7].
			if (inSourceAnswer != null)
			{// removing from the old place
				originalOrder.remove((Integer) inSourceAnswer.getID());
			}
			this.mRendered = true;

			// Also fills existingOtherSpec, whose texts are read below.
			Hashtable<Integer, ArrayList<Integer>> selections = mRankScale.getAnswerIDByTopicIndex(existingOtherSpec);
			for (Topic topic : getTopics())
			{
				// With keep-click-order each topic first gets its previous array; the changed
				// topic is overwritten with originalOrder after the loop.
				if (getLogicQuestion().getKeepClickOrder())
				{
					getCurrSubjectAnswer().SetChoiceMultiID(topic.getIndex(), choicesMultiIDs.GetProperChoice(topic, null, new RefObject<Integer>(null)));
				}
				else
				{
					if (selections.containsKey(topic.getIndex()))
					{
						Integer[] array = new Integer[selections.get(topic.getIndex()).size()];
						getCurrSubjectAnswer().SetChoiceMultiID(topic.getIndex(), selections.get(topic.getIndex()).toArray(array));
					}
					else
					{
						// Topics not placed on any answer are stored as empty arrays, not null.
						getCurrSubjectAnswer().SetChoiceMultiID(topic.getIndex(), new Integer[0]);
					}
				}

				if (selections.containsKey(topic.getIndex()))
				{
					for (int answerID : selections.get(topic.getIndex()))
					{
						Answer ans = mLogicQuestion.getAnswers().FindByID(answerID);
						if (ans != null && ans.getIsOtherSpecify())
						{
							otherSpec.SetValue(topic.getID(), ans.getID(), existingOtherSpec.argvalue.GetValue(topic.getID(), ans.getID()));
						}
					}
				}
			}

			if (getLogicQuestion().getKeepClickOrder())
			{
				Integer[] array = new Integer[originalOrder.size()];
				getCurrSubjectAnswer().SetChoiceMultiID(outProperIndex.argvalue, originalOrder.toArray(array));
			}

			getCurrSubjectAnswer().SetOtherSpecAnswersTopicChoices(otherSpec);
		}
		setErrorMsg("");
		OnAnswerUpdated();
	}

}

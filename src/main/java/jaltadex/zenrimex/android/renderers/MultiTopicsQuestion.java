/*
 * Renders a question that takes one answer choice per topic, in one of five layouts chosen in
 * Render from flags on the logic question: a table grid, one spinner per topic, a rank scale, one
 * slider per topic, or one radio group per topic. Each layout's change callback rebuilds the
 * current subject answer from scratch. It resets it, sizes its choices to the topic count in topic
 * order, copies both scale IDs, writes the selected answer ID for each topic read back from the
 * widgets, stores other-specify texts, clears the error and calls OnAnswerUpdated. mChangeCounter
 * lets the spinner and radio layouts ignore change events raised by their own initial selections.
 * DetachSpecific unhooks listeners and drops the widgets so a later Render can rebuild them.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.renderers.HelperClasses.MultiTopicOtherSpecifyHandler;
import jaltadex.zenrimex.android.renderers.RankScale.IOnChanged;
import jaltadex.zenrimex.android.renderers.RankScale.RankScaleControl;
import jaltadex.zenrimex.android.renderers.RankScale.RankScaleTopicView;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class MultiTopicsQuestion extends AndroidQuestion implements AdapterView.OnItemSelectedListener,
        TopicsGrid.OnSelectionRadioChangedListner, AdvancedRadioGroup.OnCheckedChangeListener,
        AnswerSlider.TextualAnswerChangedListener, IOnChanged {

    /**
     * One spinner per topic, indexed by the topic's position in getTopics(); slots stay null for
     * topics that are hidden, not selectable or skipped. ChangeAnswerCombo relies on that position
     * matching topics.getItem(i).
     */
    Spinner[] mSpinners = null;
    TopicsGrid mGrid = null;
    /**
     * Radio groups indexed the same way as mSpinners, with null slots for topics that got no
     * group; onCheckedChanged skips those slots.
     */
    AdvancedRadioGroup[] mGroups = null;
    TableLayout mTable;
    // Pending programmatic selections; change events are ignored while this is positive
    int mChangeCounter;
    /**
     * Set only in rank-scale mode and unloaded before a new control replaces it.
     */
    RankScaleControl mRankScale = null;

    /**
     * Creates the other-specify text views and saves their values. It is built only for the combo,
     * slider and radio layouts, so the table and rank-scale handlers build their other-specify
     * data directly.
     */
    MultiTopicOtherSpecifyHandler mOtherSpec;

    /**
     * Slider widgets in creation order, each tagged with its Topic; onAnswerChanged walks this
     * list to read every topic's current answer.
     */
    ArrayList<View> mTopicAnswersViews;

    public MultiTopicsQuestion(Question inQuestion) {
        super(inQuestion);
    }

    @Override
    protected void DetachSpecific(boolean inIsResume) {
        super.DetachSpecific(inIsResume);
        if (mOtherSpec != null) {
            mOtherSpec.Detach();
            mOtherSpec = null;
        }
        if (mSpinners != null) {
            for (Spinner s : mSpinners) {
                if (s != null) {
                    s.setOnItemSelectedListener(null);
                    s.setOnTouchListener(null);
                }
            }
            mSpinners = null;
        }
        if (this.mGroups != null) {
            for (AdvancedRadioGroup rg : mGroups) {
                if (rg != null)
                    rg.setOnCheckedChangeListener(null);
            }
            mGroups = null;
        }
        if (mGrid != null) {
            mGrid.SetOnSelectionRadioChangedListner(null);
            mGrid.Detach();
            mGrid = null;
        }
        if (mTable != null) {
            mTable = null;
        }
        if (mRankScale != null) {
            mRankScale.Unload();
            mRankScale = null;
        }
        mTopicAnswersViews = null;
    }

    @Override
    protected void UpdateErrorMsgNew() {
        super.UpdateErrorMsgNew();
        if (!getWasAnsweredCorrectly()) {
            RefObject<IAnswer> outAnswer = new RefObject<IAnswer>(null);
            RefObject<eOtherSpecifyError> outError = new RefObject<eOtherSpecifyError>(null);
            if (MultiTopicOtherSpecifyHandler.AllRequiredOtherSpecProvided(this, outAnswer, outError)) {
                setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                        eUIPartsSubType.QuestionsErrMsgAnswerTopics));
            } else {
                setErrorMsg(UIHelper.GetOtherSpecErrorMessage(this, outAnswer.argvalue, outError.argvalue));
            }
        }
    }

    @Override
    protected boolean getSpecificWasAnsweredCorrectly() {
        boolean questionFilled = true;
        Integer[] choicesIDs = getCurrSubjectAnswer().getChoicesIDs().GetSortedData(Integer.class, this.getTopics(),
                -1);
        questionFilled = choicesIDs.length == this.getTopics().getCount();
        if (questionFilled) {
            int idx = 0;
            for (int choice : choicesIDs) {
                Topic t = getTopics().GetTopicByIndex(idx);
                if (choice == -1 && getInvisibleTopicIndices().indexOf(idx) == -1
                        && Utils.IndexOf(getUnselecableTopicIndices(), idx) == -1 && t != null
                        && t.getIsOtherSpecify() == false) {
                    questionFilled = false;
                    break;
                }
                idx++;
            }
        }
        RefObject<IAnswer> outAnswer = new RefObject<IAnswer>(null);
        RefObject<eOtherSpecifyError> outError = new RefObject<eOtherSpecifyError>(null);
        // Since && binds tighter than ||, the answer passes if the question has no answer topics,
        // or it is filled and all required other-specify texts are given, or there are no answers
        // at all, or null answers are allowed.
        return getIsQuestionWithNoAnswersTopics()
                || questionFilled
                && MultiTopicOtherSpecifyHandler.AllRequiredOtherSpecProvided(this, outAnswer, outError)
                || getAnswers().getCount() == 0 || getAllowNull();
    }

    @Override
    protected boolean getSpecificAllRequiredOtherSpecProvided(RefObject<IAnswer> outAnswer,
                                                              RefObject<eOtherSpecifyError> outError) {
        return MultiTopicOtherSpecifyHandler.AllRequiredOtherSpecProvided(this, outAnswer, outError);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        boolean callEvent = true;
        try {
            if (parent.getSelectedItem() instanceof AnswerItem) {
                AnswerItem item = (AnswerItem) parent.getSelectedItem();
                Topic topic = null;
                if (parent.getTag() instanceof Topic) {
                    topic = (Topic) parent.getTag();
                }
                if (item.getIsEnabled(topic) == false) {
                    callEvent = false;
                } else {
                    callEvent = true;
                }
            }
        } catch (Exception ex) {

        }

        if (callEvent)
            ChangeAnswerCombo(parent);

        // Decremented on every callback, including those from initial selections, so the count
        // taken in RenderCombo is used up first. It may go below zero, and ChangeAnswerCombo only
        // checks for a positive value.
        mChangeCounter--;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void Render() {
        Context context = mAnswerPanel.getContext();
        if (mLogicQuestion.getRenderAsTable()) {
            RenderTable(context);
        } else if (mLogicQuestion.getRenderCombo()) {
            mOtherSpec = new MultiTopicOtherSpecifyHandler(this);
            RenderCombo(context);
        } else if (mLogicQuestion.getRenderAsRankScale()) {
            // A rank-scale control left from an earlier Render is unloaded first, so two controls
            // are never attached at once.
            if (mRankScale != null) {
                mRankScale.Unload();
                mRankScale = null;
            }
            mRankScale = new RankScaleControl(false);
            mRankScale.RenderRankScale(context, this, getDragDropPanel(), mAnswerPanel, this);
        } else if (mLogicQuestion.getRenderAsSlider()) {
            mOtherSpec = new MultiTopicOtherSpecifyHandler(this);
            RenderSlider(context);
        } else {
            mOtherSpec = new MultiTopicOtherSpecifyHandler(this);
            RenderRadios(context);
        }
    }

    private void RenderTable(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.question_multitopics_tablelayout, mAnswerPanel,
                true);// this line add layout of matrix to parent layout
        // With attachToRoot true the inflater returns the answer panel itself, so the table is
        // looked up inside it.
        mTable = (TableLayout) mainView.findViewById(R.id.questionMutltiTopicsTable);
        SubjectAnswer.Choices<Integer> choicesIDs = GetSafeChoicesIDs();
        mGrid = new TopicsGrid();
        mGrid.Init(mTable, context, mLogicQuestion.getAltRowColors(), this, false);
        // The sorted array holds one answer ID per topic, with -1 where nothing is chosen. It is
        // applied before the listener is set, so the initial selection does not trigger onChanged.
        int[] finalSelect = Utils.ToIntArray(choicesIDs.GetSortedData(Integer.class, this.getTopics(), -1));
        mGrid.SetSelectionsRadio(finalSelect);
        mGrid.SetOnSelectionRadioChangedListner(this);
    }

    private void RenderCombo(Context context) {
        // i follows the topic's position in getTopics() and is the index into mSpinners. realIndex
        // counts only the rows actually shown, so alternating backgrounds stay even with hidden
        // topics between them.
        mChangeCounter = 0;
        ArrayList<AnswerItem> items = UIHelper.GetAnswerItems(this, true);
        boolean useAlternateColor = mLogicQuestion.getAltRowColors();
        int i = 0;
        int realIndex = 0;
        LinearLayout ll = null;
        mSpinners = new Spinner[mLogicQuestion.getTopics().getCount()];
        int currSelection;
        ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
        int index;

        SubjectAnswer.Choices<Integer> choicesIDs = GetSafeChoicesIDs();
        ViewGroup parent;
        AdvancedLabel.ForceParams forceParamsTopics = new AdvancedLabel.ForceParams(this);
        SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = getCurrSubjectAnswer()
                .GetOtherSpecAnswersTopicChoices(mLogicQuestion);
        Integer ans;
        for (Topic topic : this.getTopics()) {
            index = topic.getIndex();
            if (invisibleTopics.indexOf(index) == -1) {
                // A topic with no label and no selectable answer produces nothing at all. A topic
                // that shows a label but is not selectable gets its label row and no spinner.
                if (topic.getEffectiveShowTopicLabel() == false && getExecutionProvider().NotSelectable(topic)) {
                    i++;
                    continue;
                }

                parent = mAnswerPanel;
                if (useAlternateColor) {
                    ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    parent = ll;
                    mAnswerPanel.addView(parent);
                    // With alternate row colours each topic gets its own vertical container, and
                    // even-numbered visible rows (0, 2, 4 …) get the alt_bg colour.
                    if (realIndex % 2 == 0) {
                        int color = context.getResources().getColor(R.color.alt_bg);
                        ll.setBackgroundColor(color);
                    }
                }

                if (topic.getEffectiveShowTopicLabel()) {
                    parent.addView(UIHelper.CreateUIControl(context, parent, this, topic, AdvancedLabel.eType.Label,
                            forceParamsTopics).getView());
                }
                if (getExecutionProvider().NotSelectable(topic)) {
                    realIndex++;
                    i++;
                    continue;
                }
                // An other-specify topic gets a text box for the topic's own text, except when the
                // survey runs as Dimensions.
                if (topic.getIsOtherSpecify() && !mLogicQuestion.getSurvey().getRunAsDimensions()) {
                    mOtherSpec.CreateOtherSpecView(parent, topic, null, true, otherSpec.GetTopicValue(topic.getID()));
                }
                Spinner spinner = new Spinner(context);
                AnswerItemSpinner spinnerArrayAdapter = new AnswerItemSpinner(null, context, this, items, true,
                        topic);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setTag(topic);
                spinner.setOnItemSelectedListener(this);
                spinner.setOnTouchListener(mClearEditTextFocusTouchListener);

                // 0xFFFFFF is both the fallback and the "no colour" marker, so the background is
                // tinted only when the configured combo colour parses to something else. DST_OVER
                // draws the colour behind the existing background.
                int color = UIHelper.TryGetColor(getLogicQuestion().getComboBackColor(), 0xFFFFFF);
                if (color != 0xFFFFFF) {
                    Drawable background = spinner.getBackground();
                    background.setColorFilter(color, PorterDuff.Mode.DST_OVER);
                }

                // GetProperChoice also reports where the choice was found. A selection is applied
                // only when that position lies inside the stored choices, otherwise the spinner
                // keeps its default item.
                RefObject<Integer> outProperIndex = new RefObject<Integer>(null);
                ans = choicesIDs.GetProperChoice(topic, -1, outProperIndex);

                if (choicesIDs.getLength() > outProperIndex.argvalue.intValue()) {
                    currSelection = ans;
                    int listIndex = items.indexOf(new AnswerItem.FindAnswerItem(currSelection));
                    spinner.setSelection(listIndex);
                }

                // One count per spinner, so the selection callback each spinner delivers when
                // first laid out is ignored by ChangeAnswerCombo.
                mChangeCounter++;

                parent.addView(spinner);

                mSpinners[i] = spinner;
                // Every other-specify answer gets a text view under this spinner. It is marked as
                // shown when it matches the current choice, and its stored text is loaded only
                // when a choice exists (ans > -1).
                for (Answer answer : this.getAnswers()) {
                    if (answer.getIsOtherSpecify()) {
                        mOtherSpec.CreateOtherSpecView(parent, topic, answer, ans == answer.getID(), ans > -1
                                ? otherSpec.GetValue(topic.getID(), ans)
                                : "");
                    }
                }
                realIndex++;
            }
            i++;
        }
        // Called after all topic labels exist, so the shared label parameters can be applied to
        // all of them together.
        forceParamsTopics.HandleViews(mAnswerPanel);
    }

    /**
     * Shared row builder for per-topic widgets, currently used by the slider layout. It follows
     * the same visibility, alternate-colour, label and other-specify rules as RenderCombo, but the
     * widget itself comes from uiCreator and is recorded in mTopicAnswersViews.
     */
    private void CreateTopicContainers(Context context, TopicAnswersUICreator uiCreator) {
        boolean useAlternateColor = mLogicQuestion.getAltRowColors();
        int realIndex = 0;
        mSpinners = new Spinner[mLogicQuestion.getTopics().getCount()];
        ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
        int index;
        SubjectAnswer.Choices<Integer> choicesIDs = GetSafeChoicesIDs();
        ViewGroup parent;
        LinearLayout ll = null;
        Integer ans;
        SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = getCurrSubjectAnswer()
                .GetOtherSpecAnswersTopicChoices(mLogicQuestion);
        AdvancedLabel.ForceParams forceParamsTopics = new AdvancedLabel.ForceParams(this);
        mTopicAnswersViews = new ArrayList<View>();
        for (Topic topic : this.getTopics()) {
            index = topic.getIndex();
            if (invisibleTopics.indexOf(index) == -1) {
                if (topic.getEffectiveShowTopicLabel() == false && getExecutionProvider().NotSelectable(topic))
                    continue;

                parent = mAnswerPanel;
                if (useAlternateColor) {
                    ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    parent = ll;
                    mAnswerPanel.addView(parent);
                    if (realIndex % 2 == 0) {
                        int color = context.getResources().getColor(R.color.alt_bg);
                        ll.setBackgroundColor(color);
                    }
                }

                if (topic.getEffectiveShowTopicLabel()) {
                    parent.addView(UIHelper.CreateUIControl(context, parent, this, topic, AdvancedLabel.eType.Label,
                            forceParamsTopics).getView());
                }
                if (getExecutionProvider().NotSelectable(topic)) {
                    realIndex++;
                    continue;
                }
                if (topic.getIsOtherSpecify() && !mLogicQuestion.getSurvey().getRunAsDimensions()) {
                    mOtherSpec.CreateOtherSpecView(parent, topic, null, true, otherSpec.GetTopicValue(topic.getID()));
                }
                // The choice is unboxed to an int for CreateUI, where -1 means no answer is chosen
                // for this topic.
                ans = choicesIDs.GetProperChoice(topic, -1);
                View ui = uiCreator.CreateUI(context, topic, this, ans);
                // Tagging the widget with its Topic lets onAnswerChanged find which topic a slider
                // belongs to.
                ui.setTag(topic);
                parent.addView(ui);
                mTopicAnswersViews.add(ui);

                for (Answer answer : this.getAnswers()) {
                    if (answer.getIsOtherSpecify()) {
                        mOtherSpec.CreateOtherSpecView(parent, topic, answer, ans == answer.getID(), ans != -1
                                ? otherSpec.GetValue(topic.getID(), ans)
                                : "");
                    }
                }
                realIndex++;
            }
        }
        forceParamsTopics.HandleViews(mAnswerPanel);
    }

    /**
     * Factory for one topic's answer widget, given the ID of the answer already chosen for that
     * topic, or -1.
     */
    interface TopicAnswersUICreator {
        View CreateUI(Context context, Topic topic, AndroidQuestion question, int selectedAnswerID);
    }

    /**
     * Declared as an inner class so the outer question instance can be registered as each slider's
     * change listener.
     */
    class SliderUICreator implements TopicAnswersUICreator {
        @Override
        public View CreateUI(Context context,
                             Topic topic, AndroidQuestion question, int selectedAnswerID) {
            AnswerSlider uiSlider = new AnswerSlider(context);
            uiSlider.initTextual(question, selectedAnswerID);
            uiSlider.setTextualAnswerChangedListener(MultiTopicsQuestion.this);
            return uiSlider;
        }
    }


    private void RenderSlider(Context inContext) {
        CreateTopicContainers(inContext, new SliderUICreator());
    }

    /**
     * Builds one radio group per selectable topic, with one button per visible answer. i indexes
     * mGroups by topic position, and realIndex counts the shown rows for alternate colours.
     */
    private void RenderRadios(Context inContext) {
        mChangeCounter = 0;
        boolean useAlternateColor = mLogicQuestion.getAltRowColors();
        ArrayList<Integer> invisibleAnswers = getInvisibleAnswerIndices();
        int i = 0;
        int realIndex = 0;
        mGroups = new AdvancedRadioGroup[mLogicQuestion.getTopics().getCount()];
        AdvancedLabel.ForceParams forceParamsAnswers = null;
        forceParamsAnswers = new AdvancedLabel.ForceParams(this);
        int currSelection;
        AdvancedRadioGroup groupLayout;
        AdvancedLabel btn;
        LinearLayout.LayoutParams params;
        LinearLayout ll;
        int altSpace = 0;
        // The cast truncates the dimension before multiplying. Example: answer space 2 with an
        // aRatio of 1.5 gives 2 × 1 = 2 pixels of bottom margin.
        if (getLogicQuestion().getAnswerSpace() > 0)
            altSpace = getLogicQuestion().getAnswerSpace() * (int) (inContext.getResources().getDimension(R.dimen.aRatio));
        ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
        int index;
        SubjectAnswer.Choices<Integer> choicesIDs = GetSafeChoicesIDs();
        ViewGroup parent;
        SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = getCurrSubjectAnswer()
                .GetOtherSpecAnswersTopicChoices(mLogicQuestion);
        AdvancedLabel.ForceParams forceParamsTopics = new AdvancedLabel.ForceParams(this);
        for (Topic topic : this.getTopics()) {
            index = topic.getIndex();
            if (invisibleTopics.indexOf(index) == -1) {
                if (topic.getEffectiveShowTopicLabel() == false && getExecutionProvider().NotSelectable(topic)) {
                    i++;
                    continue;
                }

                parent = mAnswerPanel;
                if (useAlternateColor) {
                    ll = new LinearLayout(inContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    parent = ll;
                    mAnswerPanel.addView(parent);
                    if (realIndex % 2 == 0) {
                        int color = inContext.getResources().getColor(R.color.alt_bg);
                        ll.setBackgroundColor(color);
                    }
                }

                if (topic.getEffectiveShowTopicLabel()) {
                    parent.addView(UIHelper.CreateUIControl(inContext, parent, this, topic, AdvancedLabel.eType.Label,
                            forceParamsTopics).getView());
                }
                if (getExecutionProvider().NotSelectable(topic)) {
                    realIndex++;
                    i++;
                    continue;
                }
                if (topic.getIsOtherSpecify() && !mLogicQuestion.getSurvey().getRunAsDimensions()) {
                    mOtherSpec.CreateOtherSpecView(parent, topic, null, true, otherSpec.GetTopicValue(topic.getID()));
                }
                groupLayout = new AdvancedRadioGroup(inContext);
                mGroups[i] = groupLayout;
                groupLayout.setOnCheckedChangeListener(this);
                // The group is tagged with the topic index, not the Topic object.
                groupLayout.setTag(topic.getIndex());
                parent.addView(groupLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                currSelection = choicesIDs.GetProperChoice(topic, -1);
                for (Answer ans : this.getAnswers()) {
                    if (invisibleAnswers.indexOf(ans.getIndex()) > -1)
                        continue;

                    // Answers not selectable for this topic still get a button, built through the
                    // longer overload. They are not registered with SetView and get no
                    // other-specify box.
                    if (getExecutionProvider().NotSelectable2(topic, ans)) {
                        btn = UIHelper.CreateUIControl(inContext, groupLayout, this, ans, AdvancedLabel.eType.RadioButton, forceParamsAnswers, null, false, true);
                    } else {
                        btn = UIHelper.CreateUIControl(inContext, groupLayout, this, ans, AdvancedLabel.eType.RadioButton, forceParamsAnswers);
                        groupLayout.SetView(btn.getView());
                        if (ans.getIsOtherSpecify()) {
                            mOtherSpec.CreateOtherSpecView(groupLayout, topic, ans, ans.getID() == currSelection, otherSpec.GetValue(topic.getID(), ans.getID()));
                        }
                    }
                    // The button ID is the answer ID, so getCheckedRadioButtonId in
                    // onCheckedChanged returns the answer ID directly.
                    btn.setId(ans.getID());
                    btn.setTag(ans);
                    if (altSpace > 0) {
                        params = (LinearLayout.LayoutParams) btn.getView().getLayoutParams();
                        params.bottomMargin = altSpace;
                        groupLayout.addView(btn.getView(), params);
                    } else {
                        groupLayout.addView(btn.getView());
                    }
                }
                // When check reports a selection, that programmatic check raises onCheckedChanged.
                // The counter is raised by one so that event is ignored and then used up.
                if (groupLayout.check(currSelection))
                    mChangeCounter++;

                realIndex++;
            }
            i++;
        }
        // Both parameter sets are applied only after every row exists, so all answer buttons and
        // all topic labels are handled together.
        forceParamsAnswers.HandleViews(mAnswerPanel);
        forceParamsTopics.HandleViews(mAnswerPanel);
    }


    /**
     * Rebuilds the answer from every spinner, not just the one that changed. It does nothing
     * before rendering finishes or while initial selections are still pending.
     */
    private void ChangeAnswerCombo(View inSpinner) {
        if (!mRendered)
            return;
        if (mChangeCounter > 0)
            return;
        // The other-specify data is read before ResetSubjectAnswer, so texts already entered
        // survive the reset and can be written back.
        SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = getCurrSubjectAnswer()
                .GetOtherSpecAnswersTopicChoices(mLogicQuestion);
        ResetSubjectAnswer();
        Topics topics = this.getTopics();
        getCurrSubjectAnswer().InitChoicesIds(topics.getCount(), GetTopicsOrder());
        getCurrSubjectAnswer().setScaleID(this.getLogicQuestion().getScaleID());
        getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
        int i;
        for (i = 0; i < topics.getCount(); i++) {
            Topic topic = topics.getItem(i);
            if (topic.getIsOtherSpecify() && otherSpec.HasTopicValue(topic.getID())) {
                otherSpec.SetTopicValue(topic.getID(), otherSpec.GetTopicValue(topic.getID()));
            }
            // Topics without a spinner, or with nothing selected, keep the reset value. A choice
            // is recorded only when the item carries an answer that is selectable for that topic.
            if (mSpinners[i] != null) {
                if (mSpinners[i].getSelectedItemPosition() == -1)
                    continue;
                AnswerItem item = (AnswerItem) mSpinners[i].getSelectedItem();
                if (item.getAnswer() != null && !getExecutionProvider().NotSelectable2(topic, (Answer) item.getAnswer())) {
                    getCurrSubjectAnswer().SetChoiceID(topic.getIndex(), item.getAnswerId());
                    // The last flag marks the spinner that raised this change, so only its
                    // other-specify box reacts to this selection.
                    mOtherSpec.ShowAndSetOtherSpec(otherSpec, topic, (Answer) item.getAnswer(), inSpinner == mSpinners[i],
                            true);
                }
            }
        }
        // Texts are saved once, after every topic has been processed.
        mOtherSpec.SaveOtherSpecAnswers();

        setErrorMsg("");
        OnAnswerUpdated();
    }

    @Override
    public void onChangedRankScale(boolean inChanged, boolean inChecked, RankScaleTopicView inTopic,
                                   Answer inSourceAnswer, Answer inDestAnswer) {
        if (!mRendered)
            return;
        if (inChanged) {
            SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = new SubjectAnswer.MultiTopicOtherSpecifyData(
                    mLogicQuestion);
            RefObject<SubjectAnswer.MultiTopicOtherSpecifyData> otherSpecRef = new RefObject<SubjectAnswer.MultiTopicOtherSpecifyData>(
                    null);
            Hashtable<Integer, ArrayList<Integer>> selections = mRankScale.getAnswerIDByTopicIndex(otherSpecRef);

            ResetSubjectAnswer();
            Topics topics = this.getTopics();
            getCurrSubjectAnswer().InitChoicesIds(topics.getCount(), GetTopicsOrder());
            getCurrSubjectAnswer().setScaleID(this.getLogicQuestion().getScaleID());
            getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
            int key;
            Answer ans;
            for (Map.Entry<Integer, ArrayList<Integer>> kvp : selections.entrySet()) {
                key = kvp.getKey();
                // Only the first answer ID in each topic's list becomes that topic's choice;
                // topics with an empty list keep the reset value.
                if (kvp.getValue().size() > 0) {
                    getCurrSubjectAnswer().SetChoiceID(key, kvp.getValue().get(0));
                    ans = mLogicQuestion.getAnswers().FindByID(kvp.getValue().get(0));
                    if (ans != null && ans.getIsOtherSpecify()) {
                        // Other-specify text is copied from the control's data only when the
                        // chosen answer is an other-specify answer. A new data object is used, so
                        // texts for answers no longer chosen are dropped.
                        otherSpec.SetValue(key, kvp.getValue().get(0), otherSpecRef.argvalue.GetValue(key, kvp.getValue()
                                .get(0)));
                    }
                }
            }
            getCurrSubjectAnswer().SetOtherSpecAnswersTopicChoices(otherSpec);
            setErrorMsg("");

            OnAnswerUpdated();
        }
    }


    @Override
    public void onChanged(TopicsGrid sender, TopicsGrid.TG_Tag inCheckedTag) {
        if (!mRendered)
            return;
        SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = new SubjectAnswer.MultiTopicOtherSpecifyData(
                mLogicQuestion);
        RefObject<SubjectAnswer.MultiTopicOtherSpecifyData> otherSpecRef = new RefObject<SubjectAnswer.MultiTopicOtherSpecifyData>(
                null);
        int[] selections = mGrid.GetSelectionsRadio(otherSpecRef);

        ResetSubjectAnswer();
        Topics topics = this.getTopics();
        getCurrSubjectAnswer().InitChoicesIds(topics.getCount(), GetTopicsOrder());
        getCurrSubjectAnswer().setScaleID(this.getLogicQuestion().getScaleID());
        getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
        int i;
        ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
        for (Topic topic : topics) {
            i = topic.getIndex();
            // Invisible topics are skipped, so their choice stays at the reset value even if the
            // grid holds one for them.
            if (invisibleTopics.indexOf(i) != -1)
                continue;

            // A topic-level other-specify text is carried over whenever the grid has one, whether
            // or not an answer is chosen for that topic.
            if (topic.getIsOtherSpecify() && otherSpecRef.argvalue.HasTopicValue(topic.getID())) {
                otherSpec.SetTopicValue(topic.getID(), otherSpecRef.argvalue.GetTopicValue(topic.getID()));
            }
            if (selections[i] != -1) {
                this.getCurrSubjectAnswer().SetChoiceID(i, selections[i]);
                Answer ans = mLogicQuestion.getAnswers().FindByID(selections[i]);
                if (ans != null && ans.getIsOtherSpecify()) {
                    otherSpec.SetValue(topic.getID(), ans.getID(), otherSpecRef.argvalue.GetValue(topic.getID(), ans.getID()));
                }
            }
        }
        this.getCurrSubjectAnswer().SetOtherSpecAnswersTopicChoices(otherSpec);
        setErrorMsg("");

        OnAnswerUpdated();
    }

    @Override
    public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {
        if (mRendered && mChangeCounter <= 0) {
            SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = getCurrSubjectAnswer()
                    .GetOtherSpecAnswersTopicChoices(mLogicQuestion);
            ResetSubjectAnswer();
            Topics topics = this.getTopics();
            getCurrSubjectAnswer().InitChoicesIds(topics.getCount(), GetTopicsOrder());
            getCurrSubjectAnswer().setScaleID(this.getLogicQuestion().getScaleID());
            getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
            int i;
            for (i = 0; i < topics.getCount(); i++) {
                if (mGroups[i] == null)
                    continue;
                Topic topic = topics.getItem(i);
                if (topic.getIsOtherSpecify() && otherSpec.HasTopicValue(topic.getID())) {
                    otherSpec.SetTopicValue(topic.getID(), otherSpec.GetTopicValue(topic.getID()));
                }
                int checkedID = mGroups[i].getCheckedRadioButtonId();
                // The checked ID is stored without checking whether anything is checked, so
                // whatever the group reports for "no selection" becomes this topic's choice.
                getCurrSubjectAnswer().SetChoiceID(topic.getIndex(), checkedID);
                mOtherSpec.ShowAndSetOtherSpec(otherSpec, topic, getAnswers().FindByID(checkedID), mGroups[i] == group, true);
            }

            mOtherSpec.SaveOtherSpecAnswers();
            setErrorMsg("");
            OnAnswerUpdated();
        }
        // Decremented on every event, matching each increment made for a programmatic check in
        // RenderRadios.
        mChangeCounter--;
    }


    @Override
    public void onAnswerChanged(AnswerSlider sender, Answer selectedAnswer) {
        if (!mRendered)
            return;

        SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = getCurrSubjectAnswer()
                .GetOtherSpecAnswersTopicChoices(mLogicQuestion);
        ResetSubjectAnswer();
        Topics topics = this.getTopics();
        getCurrSubjectAnswer().InitChoicesIds(topics.getCount(), GetTopicsOrder());
        getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
        getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
        int checkedID;
        for (View view : mTopicAnswersViews) {
            AnswerSlider slider = (AnswerSlider) view;
            Topic topic = (Topic) slider.getTag();
            Answer ans = slider.getSelectedAnswer();
            if (topic.getIsOtherSpecify() && otherSpec.HasTopicValue(topic.getID())) {
                otherSpec.SetTopicValue(topic.getID(), otherSpec.GetTopicValue(topic.getID()));
            }
            // An answer that is not selectable counts as no answer (-1), and so does a slider with
            // nothing selected.
            checkedID = ans != null && !getExecutionProvider().NotSelectable(ans) ? ans.getID() : -1;
            getCurrSubjectAnswer().SetChoiceID(topic.getIndex(), checkedID);
            // Only the slider that raised the event is flagged as the source, so the other
            // sliders' other-specify boxes are refreshed but not treated as the one being edited.
            mOtherSpec.ShowAndSetOtherSpec(otherSpec, topic, ans, sender == slider, true);
        }
        mOtherSpec.SaveOtherSpecAnswers();
        setErrorMsg("");
        OnAnswerUpdated();
    }

}

package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.android.renderers.TopicsGrid;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eQuestionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates handling of spec other views for the different renderers.
 * We use the following map:
 * <TopicID , <AnswerID , View>>
 * There are two special answer ids:
 * kOtherSpecSharedKey - a single other spec view shared by the answers of the topic
 * kOtherSpecTopicKey - the other spec view of the topic itself
 */
public class MultiTopicOtherSpecifyHandler implements TextWatcher {
    /**
     * Keys of the inner map for views not tied to one answer: -1 is the view shared by the answers
     * of a single-choice topic in combo, list, cloud, auto-complete or slider mode, and -2 is the
     * topic's own other spec view.
     */
    private final int kOtherSpecSharedKey = -1;
    private final int kOtherSpecTopicKey = -2;

    /**
     * Stands in for a null choices row, so the loop over a topic's choices runs zero times.
     */
    private static final Integer[] kEmptyChoices = new Integer[0];

    private final AndroidQuestion mQuestion;
    private HashMap<Integer, HashMap<Integer, IWrappedOtherSpec>> mOtherSpecViews;
    private boolean mEnabled;
    private boolean mDoNotSaveOtherSpec;

    public MultiTopicOtherSpecifyHandler(AndroidQuestion inQuestion) {
        mQuestion = inQuestion;
        // Disabled when there is neither an answer nor a topic other spec, or when rendered as
        // rank scale. The map then stays null and every method that checks mEnabled does nothing.
        mEnabled = (inQuestion.getLogicQuestion().getHasOtherSpecify() || inQuestion.getLogicQuestion().getHasTopicOtherSpecify())
                && !inQuestion.getLogicQuestion().getRenderAsRankScale();
        if (mEnabled) {
            // One inner map per topic is created up front. Later code calls get(topicID) without a
            // null check, so only topics present at construction may be passed in.
            mOtherSpecViews = new HashMap<Integer, HashMap<Integer, IWrappedOtherSpec>>();
            for (Topic topic : inQuestion.getTopics()) {
                mOtherSpecViews.put(topic.getID(), new HashMap<Integer, IWrappedOtherSpec>());
            }
        }
    }

    /**
     * Every edit in any registered view rewrites all other spec texts of the question. This is
     * skipped while stored text is being loaded into a view and while the question is in
     * transition.
     */
    public void afterTextChanged(Editable s) {
        if (!mDoNotSaveOtherSpec) {
            if (!mQuestion.getInTransition()) {
                this.SaveOtherSpecAnswers();
                mQuestion.ClearErrorMsg();
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Creates a dedicated default spec other view for a topic
     *
     * @param inGroupLayout the layout the view is added to
     * @param inTopic the topic of the view
     * @param inAnswer the answer of the view, or null for the topic other spec
     * @param inChosen whether the answer is chosen
     * @param inValue the text to show when chosen
     */
    public void CreateOtherSpecView(ViewGroup inGroupLayout, Topic inTopic, Answer inAnswer, boolean inChosen,
            String inValue) {
        if (mEnabled) {
            // With the shared key, several answers of one topic map to the same view. Only the
            // first call creates it, and later calls reuse it.
            int answerID = GetAnswerIDForSpecViews(inAnswer != null ? inAnswer : inTopic);
            IWrappedOtherSpec v = null;
            if (!mOtherSpecViews.get(inTopic.getID()).containsKey(answerID)) {
                // Shared other spec does not have an answer
                if (inAnswer == null || inAnswer.getIsOtherSpecify()) {
                    v = UIHelper.CreateOtherSpecView(mQuestion.getParentActivity(), mQuestion, inAnswer != null ? inAnswer
                            : inTopic, inGroupLayout);
                    mOtherSpecViews.get(inTopic.getID()).put(answerID, v);
                    // The topic's own view starts visible; an answer's view starts visible only
                    // when chosen.
                    v.setVisibility(inChosen || inAnswer == null ? View.VISIBLE : View.GONE);
                    v.addTextChangedListener(this);
                    // tag the view with its topic and answer
                    v.setTag(new TopicsGrid.TG_Tag(inTopic, inAnswer, 0));
                    inGroupLayout.addView(v.getView());
                }
            } else {
                v = mOtherSpecViews.get(inTopic.getID()).get(answerID);
            }
            if (v != null) {
                if (inChosen) {
                    v.setText(inValue);
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Posts the focus to the view. when done we place the cursor at the end of text
     *
     * @param v the view to focus
     */
    private static void PostDelayedFocus(IWrappedOtherSpec v) {
        // Focus is deferred by 10 ms rather than requested at once, so it runs after the current
        // visibility change has been handled.
        v.getView().postDelayed(new ParaRunnable<IWrappedOtherSpec>(v) {
            @Override
            public void PaRun(IWrappedOtherSpec p) {
                p.RequestFocusFromTouch();
                // The cursor is moved to the end only when there is text.
                if (p.length() > 0) {
                    p.setSelection(p.length(), p.length());
                }
            }
        }, 10);
    }

    /**
     * Validates the other spec texts of the chosen answers and of the topics of all visible topics.
     *
     * @param inQuestion the question to check
     * @param outAnswer the answer or topic that failed, or null
     * @param outError the validation error
     * @return true if all required other spec texts are valid
     */
    public static boolean AllRequiredOtherSpecProvided(AndroidQuestion inQuestion, RefObject<IAnswer> outAnswer,
            RefObject<eOtherSpecifyError> outError) {
        SubjectAnswer.MultiTopicOtherSpecifyData otherSpecAnswers = inQuestion.getCurrSubjectAnswer()
                .GetOtherSpecAnswersTopicChoices(inQuestion.getLogicQuestion());
        outError.argvalue = eOtherSpecifyError.None;
        outAnswer.argvalue = null;
        // Rows are indexed by topic.getIndex(), and a row may be null for a topic without choices.
        Integer[][] choices = GetChoices(inQuestion);
        ArrayList<Integer> invisibleTopicIndices = inQuestion.getInvisibleTopicIndices();
        for (Topic topic : inQuestion.getTopics()) {
            // Hidden topics are skipped, so their other spec texts are never validated.
            if (invisibleTopicIndices.indexOf(topic.getIndex()) == -1) {
                Integer[] currChoices = (choices[topic.getIndex()] != null) ? choices[topic.getIndex()] : kEmptyChoices;
                boolean hasAnswer = false;
                int answerID;
                for (Integer curAnswerID : currChoices) {
                    answerID = curAnswerID;
                    // an invisible key(no answer)
                    if (answerID == -1) {
                        continue;
                    }
                    // IDs not found among the question's answers do not count as an answer.
                    Answer ans = inQuestion.getLogicQuestion().getAnswers().FindByID(answerID);
                    if (ans != null) {
                        hasAnswer = true;
                        if (ans.getIsOtherSpecify()) {
                            String text = otherSpecAnswers.GetValue(topic.getID(), answerID);
                            // The first failing answer stops the check; outError keeps what
                            // ValidateChoice wrote.
                            if (!ExecuteEngine.ValidateChoice(inQuestion, ans, text, outError)) {
                                outAnswer.argvalue = ans;
                                return false;
                            }
                        }
                    }
                }
                // The topic's other spec is checked only outside Dimensions runs and rank scale
                // rendering.
                if (topic.getIsOtherSpecify() && !inQuestion.getSurvey().getRunAsDimensions()
                        && !inQuestion.getLogicQuestion().getRenderAsRankScale()) {
                    String text = otherSpecAnswers.GetTopicValue(topic.getID());
                    boolean hasOtherSpec = ExecuteEngine.ValidateChoice(inQuestion, topic, text, outError);
                    // Fails when exactly one holds. Examples: valid topic text but no chosen
                    // answer, or a chosen answer but invalid topic text.
                    if (hasOtherSpec ^ hasAnswer) {
                        // check of topic has no answer but does have other spec filled OR
                        // we have answers but other spec is not filled
                        outAnswer.argvalue = topic;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows the other spec views for the specific topic. hides others if indicated to do so
     *
     * @param inData the stored other spec texts
     * @param inTopic the topic
     * @param inAnswer the answer, or null for the topic other spec
     * @param inFocus whether to focus the shown view
     * @param inChecked whether the answer is checked
     */
    public void ShowAndSetOtherSpec(SubjectAnswer.MultiTopicOtherSpecifyData inData, Topic inTopic, Answer inAnswer, boolean inFocus,
            boolean inChecked) {
        if (mEnabled) {
            int otherSpecId = -1;
            boolean isOtherSpecify = false;
            int answerIDForSpecViews = -1;
            if (inAnswer != null) {
                otherSpecId = inAnswer.getID();
                isOtherSpecify = inAnswer.getIsOtherSpecify();
                answerIDForSpecViews = GetAnswerIDForSpecViews(inAnswer);
            } else {
                otherSpecId = -1;
                isOtherSpecify = inTopic.getIsOtherSpecify();
                answerIDForSpecViews = GetAnswerIDForSpecViews(inTopic);
            }
            IWrappedOtherSpec otherSpec = mOtherSpecViews.get(inTopic.getID()).get(answerIDForSpecViews);
            // Only checking an answer hides other views of the topic. The topic view and this
            // answer's view are kept. Outside eqtMultiTopics, views whose answer already has
            // stored text also stay visible.
            if (inChecked && inAnswer != null) {
                // check if we have to hide any views
                for (Map.Entry<Integer, IWrappedOtherSpec> entry : mOtherSpecViews.get(inTopic.getID()).entrySet()) {
                    if (otherSpec != null && entry.getValue() == otherSpec) {
                        continue;
                    }
                    if (entry.getKey() == kOtherSpecTopicKey) {
                        continue;
                    }
                    // we have another view not related to this answer
                    if (mQuestion.getQuestionType() != eQuestionType.eqtMultiTopics
                            && inData.HasValue(inTopic.getID(), entry.getKey())) {
                        continue;
                    }
                    entry.getValue().setVisibility(View.GONE);
                }
            }
            if (otherSpec != null) {
                // Hidden when the answer is unchecked or not other specify.
                if (isOtherSpecify && inChecked) {
                    // do not save while the stored text is loaded into the view
                    mDoNotSaveOtherSpec = true;
                    otherSpec.setText(inData.GetValue(inTopic.getID(), otherSpecId));
                    mDoNotSaveOtherSpec = false;
                    otherSpec.setVisibility(View.VISIBLE);
                    if (inFocus) {
                        PostDelayedFocus(otherSpec);
                    }
                } else {
                    otherSpec.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Single choice questions rendered as combo, list, cloud, auto complete or slider share one other spec
     * with the key kOtherSpecSharedKey. The topic other spec has the key kOtherSpecTopicKey.
     * All other answers get their separate views.
     *
     * @param inAnswer the answer or topic
     * @return the key of the other spec view
     */
    private int GetAnswerIDForSpecViews(IAnswer inAnswer) {
        int answerIDForSpecViews;
        // A non-answer is a topic, which always uses the topic key.
        if (inAnswer.getIsAnswer()) {
            // With multiple answers, each other specify answer has its own view keyed by its ID.
            if (mQuestion.getLogicQuestion().getIsMultiAnswers()) {
                answerIDForSpecViews = inAnswer.getID();
            } else {
                // s-choice (check list, combo)

                switch (mQuestion.getLogicQuestion().getAmericanRenderMode()) {
                    // These modes show a single field for the one selected answer, so all answers
                    // share one key.
                    case Combo:
                    case List:
                    case Cloud:
                    case AutoComplete:
                    case AutoCompletePartial:
                    case Slider: {
                        answerIDForSpecViews = kOtherSpecSharedKey;
                    }
                    break;
                    default: {
                        answerIDForSpecViews = inAnswer.getID();
                    }
                    break;
                }
            }
        } else {
            // its the topic other spec
            answerIDForSpecViews = kOtherSpecTopicKey;
        }
        return answerIDForSpecViews;
    }

    /**
     * array of: Topic.index => Integer Choices
     *
     * @return the choices of each topic
     */
    private static Integer[][] GetChoices(AndroidQuestion inQuestion) {
        Integer[][] choicesIDs;
        // Multi-topic questions store one ID per topic. Each is wrapped in a one-element row so
        // both question types give the same Integer[][] shape, and -1 fills topics without a
        // choice.
        if (inQuestion.getLogicQuestion().getQuestionType() == eQuestionType.eqtMultiTopics) {
            Integer[] sub = inQuestion.getCurrSubjectAnswer()
                    .getChoicesIDs()
                    .GetSortedData(Integer.class, inQuestion.getTopics(), -1);
            choicesIDs = new Integer[sub.length][];
            for (int i = 0; i < sub.length; i++) {
                choicesIDs[i] = new Integer[] { sub[i] };
            }
        } else {
            // Here a row is null for a topic without choices.
            choicesIDs = inQuestion.getCurrSubjectAnswer().getChoicesMultiIDs()
                    .GetSortedData(Integer[].class, inQuestion.getTopics(), null);
        }
        return choicesIDs;
    }

    /**
     * Same split as GetChoices, for one topic. In the multi-ID case the result may be null.
     */
    private static Integer[] GetProperChocies(AndroidQuestion inQuestion, Topic inTopic) {
        Integer[] integers;
        if (inQuestion.getLogicQuestion().getQuestionType() == eQuestionType.eqtMultiTopics) {
            integers = new Integer[] { inQuestion.getCurrSubjectAnswer().getChoicesIDs()
                    .GetProperChoice(inTopic, Integer.valueOf(-1)) };
        } else {
            Integer[] defaultValue = null;
            RefObject<Integer> index = new RefObject<Integer>(-1);
            integers = inQuestion.getCurrSubjectAnswer().getChoicesMultiIDs()
                    .GetProperChoice(inTopic, defaultValue, index);
        }
        return integers;
    }

    /**
     * Save the answers for all the views
     */
    public void SaveOtherSpecAnswers() {
        if (mEnabled) {
            // Built from scratch on each save, so texts whose answer is no longer chosen are not
            // carried over into the stored data.
            SubjectAnswer.MultiTopicOtherSpecifyData otherSpecAnswers = new SubjectAnswer.MultiTopicOtherSpecifyData(mQuestion.getLogicQuestion());
            for (Topic topic : mQuestion.getTopics()) {
                // The topic text is saved only if its view was created.
                if (topic.getIsOtherSpecify() && mOtherSpecViews.get(topic.getID()).containsKey(kOtherSpecTopicKey)) {
                    otherSpecAnswers.SetTopicValue(topic.getID(), mOtherSpecViews.get(topic.getID())
                            .get(kOtherSpecTopicKey).getText().toString());
                }
                Integer[] answers = GetProperChocies(mQuestion, topic);
                if (answers != null) {
                    for (Integer answerID : answers) {
                        if (answerID != -1) {
                            Answer ans = mQuestion.getLogicQuestion().getAnswers().FindByID(answerID);
                            if (ans != null && ans.getIsOtherSpecify()) {
                                int answerIDForSpecViews = GetAnswerIDForSpecViews(ans);
                                // With the shared key, the one shared view's text is stored under
                                // the chosen answer's ID.
                                if (mOtherSpecViews.get(topic.getID()).containsKey(answerIDForSpecViews)) {
                                    otherSpecAnswers.SetValue(
                                            topic.getID(),
                                            answerID,
                                            mOtherSpecViews.get(topic.getID()).get(answerIDForSpecViews).getText()
                                                    .toString());
                                }
                            }
                        }
                    }
                }
            }
            mQuestion.getCurrSubjectAnswer().SetOtherSpecAnswersTopicChoices(otherSpecAnswers);
        }
    }

    /**
     * Unregisters this watcher from all views and drops the map. Methods that check only mEnabled
     * read the map without a null check, so they must not be called after this.
     */
    public void Detach() {
        if (mOtherSpecViews != null) {
            for (HashMap<Integer, IWrappedOtherSpec> map : mOtherSpecViews.values()) {
                for (IWrappedOtherSpec v : map.values()) {
                    v.removeTextChangedListener(this);
                }
            }
            mOtherSpecViews.clear();
            mOtherSpecViews = null;
        }
    }
}

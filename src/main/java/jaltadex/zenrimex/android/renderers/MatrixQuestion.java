/*
 * Renders a matrix question as a radio grid with one row per topic and turns the grid's selections
 * into numeric choices on the current subject answer. Render inflates the table layout, builds a
 * TopicsGrid with this object as its listener, and preloads the grid from the stored choices.
 * onChanged rebuilds the whole choice array from the grid on each radio change once mRendered is
 * set. Both directions use the same mapping: RangeMax + 1 means unanswered, and a stored -1
 * travels through the grid as -999.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eUIPartsSubType;

import java.util.ArrayList;

public class MatrixQuestion extends AndroidQuestion implements TopicsGrid.OnSelectionRadioChangedListner
{

    public MatrixQuestion(Question inQuestion)
    {
        super(inQuestion);
    }

    // //////////////////////////////////////////////////////////////////////////
    protected void DetachSpecific(boolean inIsResume)
    {
        super.DetachSpecific(inIsResume);
        if (mGrid != null)
        {
            // The listener is cleared before the grid is detached, so the grid can no longer call
            // onChanged on this detached question.
            mGrid.SetOnSelectionRadioChangedListner(null);
            mGrid.Detach();
            mGrid = null;
        }
        if (mTable != null)
        {
            mTable = null;
        }

    }

    protected void UpdateErrorMsgNew()
    {
        // handle the AllowNull/RandomAnswers flags and update the error msg
        super.UpdateErrorMsgNew();
        // The generic message from the base call is replaced with the survey's topic-answer text
        // only when the answer check fails.
        if (!getWasAnsweredCorrectly())
        {
            setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                    eUIPartsSubType.QuestionsErrMsgAnswerTopics));
        }
    }

    protected boolean getSpecificWasAnsweredCorrectly()
    {

        Integer[] arrChoices;
        boolean wasAnswered = true;

        // init to checked

        arrChoices = getCurrSubjectAnswer().getChoicesNums().GetSortedData(Integer.class,
                getTopics(), (int) getRangeMax() + 1);
        // Fewer sorted entries than topics already fails the check. The loop below can only turn
        // true into false.
        wasAnswered = (arrChoices.length == getTopics().getCount());
        int idx = 0;
        for (int i : arrChoices)
        {
            // Example with RangeMax 5: a stored 6 is unanswered and fails unless idx, the position
            // in the sorted array, is in the invisible or the unselectable topic list.
            if (i > (int) getRangeMax())// > RangeMax means the topic was not answered
            {
                // invisible and unselectable topics are not required to be answered
                if ((getInvisibleTopicIndices().indexOf(Integer.valueOf(idx)) == -1)
                        && Utils.IndexOf(getUnselecableTopicIndices(), idx) == -1)
                {
                    wasAnswered = false;
                    break;
                }
            }
            ++idx;
        }

        // The check passes if every required topic is answered, if the question's topics take no
        // answers, or if AllowNull is set.
        wasAnswered = (wasAnswered || getIsQuestionWithNoAnswersTopics() || getAllowNull());

        return wasAnswered;
    }

    /**
     * mGrid is set by Render and cleared in DetachSpecific.
     */
    TopicsGrid mGrid = null;
    TableLayout mTable;

    @Override
    public void Render()
    {
        Context context = mAnswerPanel.getContext();

        // Create the layouut from XML
        mTable = (TableLayout) ((ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.question_matrix_tablelayout, mAnswerPanel, true)).findViewById(
                R.id.questionMatrixTable);

        // indicate the "MAX" non scale value
        int localMaxRange = (int) getRangeMax();

        mGrid = new TopicsGrid();
        mGrid.Init(mTable, context, mLogicQuestion.getAltRowColors(), this, false);

        mGrid.SetOnSelectionRadioChangedListner(this);
        ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
        // The array is indexed by topic.getIndex(), so every topic index must be below the topic
        // count. Entries left at -1 mean no selection.
        int[] selections = new int[getTopics().size()];

        SubjectAnswer.Choices<Integer> choicesNums = GetSafeChoicesNums();

        for (Topic topic : getTopics())
        {
            int answerIdx = -1;
            if (invisibleTopics.indexOf(topic.getIndex()) == -1)
            {
                // GetProperChoice reports where this topic's value sits. A position at or past the
                // stored length means nothing was saved, and the row stays -1.
                RefObject<Integer> outTopicProperIndex = new RefObject<Integer>(null);
                Integer currVal = choicesNums.GetProperChoice(topic, outTopicProperIndex);
                // a value of RangeMax + 1 means "no answer", just like not marking anything
                if (outTopicProperIndex.argvalue < choicesNums.getLength()
                        && currVal != localMaxRange + 1)
                {
                    if (currVal == (-1))
                    {
                        // -999 is the grid's marker for a stored -1 value
                        answerIdx = -999;
                    }
                    else
                    {
                        answerIdx = currVal;
                    }
                }
            }
            // Invisible topics and unanswered topics keep -1, which onChanged also reads as no
            // selection.
            selections[topic.getIndex()] = answerIdx;
        }
        mGrid.SetSelectionsRadio(selections);
    }

    @Override
    public void onChanged(TopicsGrid sender, TopicsGrid.TG_Tag inCheckedTag)
    {
        // Changes reported while mRendered is false are not written to the answer.
        if (mRendered)
        {
            RefObject<SubjectAnswer.MultiTopicOtherSpecifyData> otherSpec = new RefObject<SubjectAnswer.MultiTopicOtherSpecifyData>(
                    null);
            int[] selections = sender.GetSelectionsRadio(otherSpec);
            // The answer is rebuilt from scratch on every change. It is sized to the topic count,
            // starts at RangeMax + 1 (unanswered) and follows the current topic order.
            ResetSubjectAnswer();
            getCurrSubjectAnswer().InitChoicesNums(getTopics().size(), (int) getRangeMax() + 1,
                    GetTopicsOrder());
            getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());

            ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();

            for (Topic topic : getTopics())
            {
                if (invisibleTopics.indexOf(topic.getIndex()) == -1)
                {
                    int topicIdx = topic.getIndex();
                    int value;
                    // A -1 from the grid leaves the topic at its initial unanswered value. A -999
                    // turns back into a stored -1, which reverses the mapping in Render. Any other
                    // value, such as 3, is stored as is.
                    if (selections[topicIdx] != -1)
                    {
                        if (selections[topicIdx] == -999)
                        {
                            value = -1;
                        }
                        else
                        {
                            value = selections[topicIdx];
                        }
                        getCurrSubjectAnswer().SetChoiceNum(topicIdx, value);
                    }
                }
            }

            // Listeners are notified before the error message is cleared, because a changed
            // selection may now be valid.
            OnAnswerUpdated();
            setErrorMsg("");
        }
    }

}

/*
 * Renders a ranking question in which each selectable, visible, non-exclusive answer is a
 * CheckedTextView the user toggles. The click order is kept in the subject answer's choice ID list
 * and shown as "(1)", "(2)" prefixes, with a status label showing the count over the maximum.
 * Exclusive answers go into a separate AdvancedRadioGroup: checking one clears every ranked choice
 * and stores a single coded answer, while ticking a ranked answer clears the radio group. Render
 * builds the clear button, the status label and the answer views, then restores the saved state,
 * and DetachSpecific drops the listeners and views. Once the range maximum is reached, a new check
 * evicts the last-ranked answer.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;

import java.util.ArrayList;

public class RatingQuestion extends AndroidQuestion implements View.OnClickListener, AdvancedRadioGroup.OnCheckedChangeListener {

    private AdvancedRadioGroup mRadioGroup;
    Button btnClear;
    TextView lblXoutY;

    /**
     * Holds one entry per answer, in getAnswers order; the entry is null for exclusive, invisible
     * or non-selectable answers.
     */
    ArrayList<CheckedTextView> mChoices = null;
    int mCurrSelection = -1;
    int mOtherAnswerId = -1;


    public RatingQuestion(Question inQuestion) {
        super(inQuestion);
    }

    /**
     * Removes the click listeners and drops the view references; setting mChoices to null makes
     * DoClear a no-op until the next Render.
     */
    @Override
    protected void DetachSpecific(boolean inIsResume) {
        super.DetachSpecific(inIsResume);
        mCurrSelection = -1;
        lblXoutY = null;
        if(btnClear != null) {
            btnClear.setOnClickListener(null);
        }
        if (mChoices != null) {
            for (CheckedTextView v : mChoices) {
                if(v != null) {
                    v.setOnClickListener(null);
                }
            }
            mChoices.clear();
            mChoices = null;
        }
    }

    @Override
    public void Render() {
        // Recreated on each render because DetachSpecific nulls it.
        mChoices = new ArrayList<CheckedTextView>();
        Context context = mAnswerPanel.getContext();
        RenderCheckBoxes(context);
    }



    private void RenderCheckBoxes(Context inContext) {

        // These indices are matched against Answer.getIndex, not against the answer ID.
        ArrayList<Integer> invisibleAnswers = getInvisibleAnswerIndices();

        ViewGroup vg = (ViewGroup) LayoutInflater.from(inContext).inflate(R.layout.question_rating_header, mAnswerPanel, false);
        mAnswerPanel.addView(vg);

        btnClear = (Button) vg.findViewById(R.id.question_rating_clear);
        btnClear.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), jaltadex.zenrimex.logic.eUIPartsSubType.QuestionRatingClear));
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored answer first, then unchecks the views and strips their
                // prefixes, then reports the update.
                ResetSubjectAnswer();
                DoClear();
                RatingQuestion.this.OnAnswerUpdated();
            }
        });

        int altSpace = 0;
        if (getLogicQuestion().getAnswerSpace() > 0) {
            // For example, an answer space of 3 with an aRatio of 8 px gives a 24 px bottom margin
            // under each answer.
            altSpace = getLogicQuestion().getAnswerSpace() * (int) inContext.getResources().getDimension(R.dimen.aRatio);
        }
        lblXoutY = (TextView) vg.findViewById(R.id.question_rating_status);

        ArrayList<Answer> exclusives = new ArrayList<Answer>();

        SubjectAnswer.Choices<Integer> choices = GetSafeChoicesIDs();

        for (Answer ans : getAnswers()) {
            // The null entry keeps mChoices aligned with the answer order; exclusive answers are
            // collected for the radio group below.
            if (ans.getIsExclusive() || invisibleAnswers.indexOf(ans.getIndex()) != -1) {
                mChoices.add(null);
                if (ans.getIsExclusive()) {
                    exclusives.add(ans);
                }
            } else {
                AdvancedLabel btn = UIHelper.CreateUIControl(inContext, mAnswerPanel, this, ans, AdvancedLabel.eType.CheckedTextView);
                btn.setId(ans.getID());
                // The tag is the Answer itself, which SetText and SetCheckPrefixes read back.
                btn.setTag(ans);
                if (altSpace > 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getView().getLayoutParams();
                    params.bottomMargin = altSpace;
                    mAnswerPanel.addView(btn.getView(), params);
                } else {
                    mAnswerPanel.addView(btn.getView());
                }
                // A non-selectable answer is shown but has no click listener, and its null entry
                // means it is never counted.
                if (getExecutionProvider().NotSelectable(ans)) {
                    mChoices.add(null);
                } else {
                    btn.setOnClickListener(this);
                    btn.setChecked(choices.ExistsChoice(ans.getID()));
                    mChoices.add((CheckedTextView) btn.getRadio());
                }
            }
        }

        // The exclusive answers become a radio group whose changes arrive in
        // onCheckedChanged(AdvancedRadioGroup, int).
        mRadioGroup = UIHelper.CreateGroup(mAnswerPanel.getContext(), mAnswerPanel, this, exclusives, invisibleAnswers, null, this, null);

        try {
            // A saved coded answer means an exclusive answer was chosen, so its radio is checked;
            // otherwise the ranking prefixes and status count are rebuilt from the saved ordered
            // choice list. Any exception is ignored.
            if (getCurrSubjectAnswer().getHasCode() && GetSafeIDAnswer(-1) != -1) {
                mRadioGroup.check(GetSafeIDAnswer(-1));
            } else {
                Integer[] choicesIDs = getCurrSubjectAnswer().getChoicesIDs().getUnsortedData();
                ArrayList<Integer> list = choicesIDs == null ? new ArrayList<Integer>() : Utils.ToArrayList(choicesIDs);
                SetCheckPrefixes(list);
                SetStatusText(list.size());
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Resets only the views, unchecking each ranked answer and restoring its plain text; the
     * subject answer and the radio group are left unchanged.
     */
    private void DoClear() {
        SetStatusText(0);
        if (mChoices != null) {
            for (CheckedTextView v : mChoices) {
                if(v != null) {
                    v.setChecked(false);
                    SetText(v, -1);
                }
            }
        }
    }

    @Override
    protected boolean getSpecificWasAnsweredCorrectly() {
        boolean answered = false;
        // The minimum also counts as met when the only choice is an exclusive answer, and
        // questions with no answer topics always pass.
        boolean rangeMinOK = getCurrSubjectAnswer().getNumOfChoices() >= getRangeMin() || getIsCurrAnswerExclusive();
        boolean rangeMaxOK = getCurrSubjectAnswer().getNumOfChoices() <= getRangeMax();

        //answer ok if answered & within range
        answered = getIsQuestionWithNoAnswersTopics() || rangeMinOK && rangeMaxOK;
        return answered;
    }

    /**
     * True only when exactly one choice is recorded and it is an exclusive answer.
     */
    private boolean getIsCurrAnswerExclusive() {
        boolean retVal = false;
        Integer[] choices = this.GetSafeChoicesIDs().getUnsortedData();
        if (choices.length == 1) {
            Answer ans = this.getAnswers().FindByID(choices[0]);
            if (ans != null && ans.getIsExclusive()) {
                retVal = true;
            }
        }
        return retVal;
    }

    @Override
    protected void UpdateErrorMsgNew() {
        if (!getWasAnsweredCorrectly()) {
            String errorFormat = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgSelectBetween);
            // The maximum in the message is capped at the number of visible answers; for example,
            // a range max of 5 with 3 visible answers reads as between the minimum and 3.
            final int effectiveRangeMax = Math.min(getVisibleAnswerCount(), (int) getRangeMax());
            try {
                setErrorMsg(String.format(errorFormat, DVarDec.DecToString(getRangeMin()), DVarDec.DecToString(effectiveRangeMax)));
            } catch (Exception ex) {
                // If the survey text fails to format, the built-in resource text is used instead.
                setErrorMsg(String.format(UILogic.GetInstance().GetResourceUIText(eUIPartsSubType.QuestionsErrMsgSelectBetween), DVarDec.DecToString(getRangeMin()), DVarDec.DecToString(effectiveRangeMax)));
            }
        }
    }

    public void onCheckedChanged(TextView buttonView, boolean isChecked) {
        if (mRendered) {
            if (mRadioGroup != null && mRadioGroup.ClearCheck()) {
                ResetSubjectAnswer();
            }
            // The previous choice IDs are copied in click order before ResetSubjectAnswer wipes
            // them.
            Integer[] choicesIDs = getCurrSubjectAnswer().getChoicesIDs().getUnsortedData();
            ArrayList<Integer> origOrder = choicesIDs == null ? new ArrayList<Integer>() : Utils.ToArrayList(choicesIDs);
            ResetSubjectAnswer();
            getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
            try {
                // At capacity, the new check evicts the most recently ranked answer; for example,
                // with a max of 3 and order [12,7,9], checking 4 unchecks 9 and the order becomes
                // [12,7,4].
                if (origOrder.size() >= getRangeMax() && isChecked) {
                    int removeID = origOrder.get(origOrder.size() - 1);
                    origOrder.remove(origOrder.size() - 1);
                    CheckedTextView ctv = (CheckedTextView) mAnswerPanel.findViewById(removeID);
                    ctv.setChecked(false);
                    SetText(ctv, -1);
                }
            } catch (Exception ex) {

            }
            // Rebuilds the choices from the view states in answer order; when the clicked ID is
            // added or removed below, the list is replaced by origOrder, so the stored order
            // follows the clicks.
            for (int i = 0; i < mChoices.size(); i++) {
                CheckedTextView choice = mChoices.get(i);
                if (choice != null && choice.isChecked()) {
                    getCurrSubjectAnswer().AddChoiceID(choice.getId());
                }
            }
            int idx = -1;
            if (buttonView != null) {
                idx = buttonView.getId();
            }
            if (idx != -1) {
                if (isChecked) {//newly checked
                    if (!origOrder.contains(idx)) {
                        origOrder.add(idx);
                        //add in the order answered
                        getCurrSubjectAnswer().setChoicesIDs(Utils.ToIntArray(origOrder));
                    }
                } else {//unchecked
                    int idx2 = origOrder.indexOf(idx);
                    if (idx2 != -1) {
                        origOrder.remove(idx2);
                        getCurrSubjectAnswer().setChoicesIDs(Utils.ToIntArray(origOrder));
                    }
                }
            }

            // Renumbers every prefix from the new order, so the positions after a removed answer
            // close up.
            SetCheckPrefixes(origOrder);
            SetStatusText(origOrder.size());
            // The newly unchecked answer loses its prefix.
            if (!isChecked && buttonView != null) {
                SetText(buttonView, -1);
            }
            setErrorMsg("");
            OnAnswerUpdated();
        }
    }

    /**
     * Numbers the views 1, 2, ... in order; exclusive answers and IDs with no matching view or tag
     * are skipped without using up a number. For example, order [12,7] gives "(1)" on 12 and "(2)"
     * on 7.
     */
    private void SetCheckPrefixes(ArrayList<Integer> origOrder) {
        int btnText = 1;
        for (int btnID : origOrder) {
            TextView view = null;
            try {
                view = (TextView) mAnswerPanel.findViewById(btnID);
                if (!((Answer) view.getTag()).getIsExclusive()) {
                    btnText++;
                } else {
                    continue;
                }
            } catch (Exception ex) {
                continue;
            }
            try {
                SetText(view, btnText - 1);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * The maximum shown is min(range max, available answers); if the format fails, the label is
     * set to empty text.
     */
    private void SetStatusText(int inCount) {
        String text = "";
        try {
            String fmt = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionRatingStatusFmt);
            final int max = (int) Math.min(getRangeMax(), getCountOfAvailableAnswers());
            text = String.format(fmt, inCount, max);
        } catch (Exception ex) {
        }
        lblXoutY.setText(text);
    }

    /**
     * With i of -1 the plain answer text is shown; otherwise "(i)" is right-padded to 5
     * characters, for example "(2)  ", and put before the answer text.
     */
    private void SetText(TextView buttonView, int i) {
        Answer ans = (Answer) buttonView.getTag();
        if (i == -1) {
            buttonView.setText(GetITextAsHTML(ans, buttonView));
        } else {
            Spanned textAsHTML = GetITextAsHTML(ans, buttonView);
            String s = DotNetToJavaStringHelper.padRight(String.format("(%d)",i),5);
            buttonView.setText(TextUtils.concat(s,textAsHTML));
        }
    }

    /**
     * A CheckedTextView does not toggle on click by itself, so it is toggled here first and the
     * ranking update runs with the new state.
     */
    @Override
    public void onClick(View view) {
        ((CheckedTextView) view).toggle();
        onCheckedChanged(((TextView) view), ((CheckedTextView) view).isChecked());
        mAnswerPanel.invalidate();
    }

    /**
     * Checking an exclusive radio clears every ranked view and stores that answer as a single
     * coded ID; unchecking it clears the answer only when ShouldShowSingleAsCheckbox is true.
     */
    @Override
    public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {
        if (mRendered && mRadioGroup != null) {
            try {
                CompoundButton btn = (CompoundButton) group.findViewById(checkedId);
                Answer answer = (Answer) group.findViewById(checkedId).getTag();
                if (answer != null) {
                    if (btn.isChecked()) {//newly checked
                        ResetSubjectAnswer();
                        setErrorMsg("");
                        DoClear();
                        getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
                        getCurrSubjectAnswer().setHasCode(true);
                        getCurrSubjectAnswer().setIDAnswer(answer.getID());
                        OnAnswerUpdated();
                    } else {//unchecked
                        if (ShouldShowSingleAsCheckbox()) {
                            ResetSubjectAnswer();
                            setErrorMsg("");
                            OnAnswerUpdated();
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}

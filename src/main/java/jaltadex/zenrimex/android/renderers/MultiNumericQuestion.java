/*
 * Renders a numeric question with several topics, giving each visible, selectable topic one
 * editor: a star rating bar, a slider or a numeric text box, as the question's editor type
 * chooses. Render builds the editors, optional scan buttons and total labels, and stores each
 * editor in an array indexed by the topic's position. Every text, rating or slider change goes to
 * ChangeAnswer, which rebuilds the subject answer from all editors, may run the survey's dynamic
 * refresh and writes its results back. IsAllInRange checks the stored answer for both correctness
 * and the error message. DetachSpecific unhooks the listeners and drops the arrays.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import jaltadex.zenrimex.NFCReader;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.controls.RTLRatingBar;
import jaltadex.zenrimex.android.renderers.HelperClasses.EditTextThousandsWrapper;
import jaltadex.zenrimex.android.renderers.HelperClasses.IWrappedOtherSpec;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.eQuestionExtraLabel;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Topics;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eNumericEditorType;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;

import szxing.client.CaptureActivity;

/**
 * Acts as the listener for all three editor kinds, so every edit reaches one shared handler
 * whatever the editor type.
 */
public class MultiNumericQuestion extends AndroidQuestion implements TextWatcher, RatingBar.OnRatingBarChangeListener, AnswerSlider.NumericAnswerChangedListener {

    // Controls Members
    TextView mGlobalMax = null;
    /**
     * Copy of the total/remaining label placed below the topics; created only when the bottom
     * total is enabled, and otherwise left null.
     */
    TextView mGlobalMaxBottom = null;
    /**
     * Editor arrays are indexed by topic position, not by visible row. Only the array for the
     * current editor type is allocated, and slots for hidden or unselectable topics stay null.
     */
    EditTextThousandsWrapper[] mNumBoxes = null;
    RTLRatingBar[] mRatingBars = null;
    /**
     * Scan buttons share the topic-position index, and each button's tag holds that index for the
     * scan callback.
     */
    ImageButton[] mScanButton = null;
    Button[] mNFCButton = null;
    AnswerSlider[] mSliders;

    // Internal members
    int mChangeCounter;

    public MultiNumericQuestion(Question inQuestion) {
        super(inQuestion);
    }

    /**
     * Removes the listeners before the views are released, so detached controls cannot call back
     * into this renderer. The arrays are then nulled, and later total and validation code checks
     * for null.
     */
    protected void DetachSpecific(boolean inIsResume) {
        super.DetachSpecific(inIsResume);
        if (mNumBoxes != null) {
            for (EditTextThousandsWrapper s : mNumBoxes) {
                if (s != null) {
                    UIHelper.RemoveTextBoxFocusListner(s.GetEditText());
                    s.removeTextChangedListener(null);
                    s.DetachSpecific();
                }
            }
            mNumBoxes = null;
        }
        mGlobalMax = null;
        mGlobalMaxBottom = null;
        if (mScanButton != null) {
            for (ImageButton s : mScanButton) {
                if (s != null) {
                    s.setOnClickListener(null);
                }
            }
            mScanButton = null;
        }
        if (mNFCButton != null) {
            for (Button s : mNFCButton) {
                if (s != null) {
                    s.setOnClickListener(null);
                }
            }
            mNFCButton = null;
        }
        if (mRatingBars != null) {
            for (RatingBar s : mRatingBars) {
                if (s != null) {
                    s.setOnRatingBarChangeListener(null);
                }
            }
            mRatingBars = null;
        }

        if (mSliders != null) {
            for (AnswerSlider s : mSliders) {
                if (s != null) {
                    s.setNumericAnswerChangedListener(null);
                }
            }
            mSliders = null;
        }

    }

    /**
     * Runs only when the answer is invalid. It repeats the range check to learn which error kind
     * failed and shows the message that UIHelper builds for that kind.
     */
    protected void UpdateErrorMsgNew() {
        if (getWasAnsweredCorrectly() == false) {
            RefObject<UIHelper.eNumericError> outError = new RefObject<UIHelper.eNumericError>(UIHelper.eNumericError.None);
            IsAllInRange(outError);
            String msg = UIHelper.GetNumericErrorMessage(this, outError.argvalue);
            setErrorMsg(msg);
        }
    }

    /**
     * A question with no visible topics counts as correct. Any exception during validation counts
     * as incorrect.
     */
    protected boolean getSpecificWasAnsweredCorrectly() {
        boolean retVal = true;
        try {
            if (getVisibleTopicCount() > 0) {
                RefObject<UIHelper.eNumericError> outError = new RefObject<UIHelper.eNumericError>(UIHelper.eNumericError.None);
                retVal = IsAllInRange(outError);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Builds one row per shown topic in topic order. Rating bars and sliders get their saved value
     * before their listener is attached, so restoring them raises no change. Text boxes get their
     * listener first and rely on mChangeCounter instead.
     */
    public void Render() {
        Context context = mAnswerPanel.getContext();
        // Reset so the prefill increments below start from zero.
        mChangeCounter = 0;
        if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
            mRatingBars = new RTLRatingBar[mLogicQuestion.getTopics().getCount()];
        } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
            mSliders = new AnswerSlider[mLogicQuestion.getTopics().getCount()];
        } else {
            mNumBoxes = new EditTextThousandsWrapper[mLogicQuestion.getTopics().getCount()];
        }
        mScanButton = new ImageButton[mLogicQuestion.getTopics().getCount()];
        mNFCButton = new Button[mLogicQuestion.getTopics().getCount()];
        // Positions of topics hidden by logic; those topics get no row at all.
        ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
        if (mLogicQuestion.getShowTotalNumeric()) {
            mGlobalMax = new TextView(context);
            mAnswerPanel.addView(mGlobalMax);
        }
        int i = 0;
        boolean useAlternateColor = mLogicQuestion.getAltRowColors();
        boolean useTopicInline = mLogicQuestion.getTopicInline();
        int visibleTopicCount = 0;
        AdvancedLabel.ForceParams lForceParams = new AdvancedLabel.ForceParams(this);

        float labelWeight = getExecutionProvider().getTopicPercentage();

        SubjectAnswer.Choices<Double> choicesIDs = GetSafeChoicesDec();
        // i advances for every topic, including skipped ones, so the arrays stay aligned with
        // topic positions.
        for (Topic topic : getTopics()) {
            // A topic is shown when it is not hidden and it either shows its label or can be
            // answered. A non-selectable topic with a label therefore gets a label but no editor.
            if (
                    (invisibleTopics.indexOf(topic.getIndex()) == -1) &&
                            ((topic.getEffectiveShowTopicLabel() == true) || (getExecutionProvider().NotSelectable(topic) == false))
                    ) {
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(useTopicInline ? LinearLayout.HORIZONTAL
                        : LinearLayout.VERTICAL);
                if (useTopicInline) {
                    ll.setGravity(Gravity.CENTER_VERTICAL);
                    int padding = Utils.convertDpToPixel(context, 5);
                    ll.setPadding(0, padding, 0, padding);
                }
                ViewGroup parent = ll;
                mAnswerPanel.addView(parent);
                if (useAlternateColor) {
                    // Shades rows by visible count, not topic position, so the first, third and
                    // later visible rows get the alternate background even when hidden topics sit
                    // between them.
                    if ((visibleTopicCount % 2) == 0) {
                        int color = context.getResources().getColor(R.color.alt_bg);
                        ll.setBackgroundColor(color);
                    }
                }

                if (topic.getEffectiveShowTopicLabel() == true) {
                    AdvancedLabel label = UIHelper.CreateUIControl(context, mAnswerPanel,
                            this, topic, AdvancedLabel.eType.Label, lForceParams);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The label weight is p/(100-p) against an editor weight of 1, so the label
                    // takes p percent of an inline row. Example: p=40 gives 40/60≈0.667, and
                    // 0.667/1.667 is 40% of the width.
                    params.weight = (1f / (100f - labelWeight)) * labelWeight;
                    if (useTopicInline == true) {
                        // Zero width lets the weights split an inline row. In vertical layout the
                        // label keeps full width.
                        params.width = 0;
                    }
                    label.getView().setLayoutParams(params);
                    parent.addView(label.getView());
                }
                if (getExecutionProvider().NotSelectable(topic)) {
                    // Empty label/cell
                } else {
                    if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
                        RTLRatingBar ratingBar = new RTLRatingBar(context);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ratingBar.setLayoutParams(params);
                        LinearLayout ratingParent = new LinearLayout(context);
                        ratingParent.addView(ratingBar);
                        // Right-aligns and mirrors the stars only when the question is
                        // right-to-left and the global setting permits setting RTL on controls.
                        if ((mLogicQuestion.getEffectiveRTL() == true) && (GenInfo.GetInstance().getNeverSetControlRTL() == false)) {
                            ratingParent.setGravity(Gravity.RIGHT);
                            ratingBar.setIsRTL(true);
                        }
                        // One star per unit of the range maximum, truncated to int: a range max of
                        // 5.0 gives five stars, rated in whole stars.
                        ratingBar.setNumStars((int) getRangeMax());
                        ratingBar.setStepSize(1f);
                        ratingBar.setEnabled(!getExecutionProvider().ReadOnly(topic));
                        int numericColor = mLogicQuestion.getRatingStarsColor();

                        // Half the alpha of the star colour, e.g. alpha 255 becomes (int)127.5 =
                        // 127. It tints the third layer of the rating bar's progress drawable.
                        float fraction = 0.5f;
                        int unknownColor = Color.argb((int) (Color.alpha(numericColor) * fraction),
                                Color.red(numericColor), Color.green(numericColor),
                                Color.blue(numericColor));
                        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                        stars.getDrawable(2).setColorFilter(unknownColor, PorterDuff.Mode.SRC_IN);

                        double currSelection = choicesIDs.GetProperChoice(topic, SubjectAnswer.kMissingDecimal).doubleValue();

                        float setRating;
                        // A missing saved value shows as zero stars.
                        if (currSelection == SubjectAnswer.kMissingDecimal) {
                            setRating = 0;
                        } else {
                            setRating = (float) currSelection;
                        }
                        ratingBar.setRating(setRating);
                        // In an inline right-to-left row the editor goes before the label, so it
                        // appears on the left.
                        if (useTopicInline == true && getRTL()) {
                            parent.addView(ratingParent, 0);
                        } else {
                            parent.addView(ratingParent);
                        }
                        mRatingBars[i] = ratingBar;
                        ratingBar.setOnRatingBarChangeListener(this);
                    } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
                        AnswerSlider NumericSlider = new AnswerSlider(context);
                        double currValue = choicesIDs.GetProperChoice(topic, SubjectAnswer.kMissingDecimal).doubleValue();
                        NumericSlider.initNumeric(this, (float) currValue);
                        NumericSlider.setEnabled(!getExecutionProvider().ReadOnly(topic));
                        if (useTopicInline == true) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.width = 0;
                            params.weight = 1f;
                            params.gravity = Gravity.CENTER_VERTICAL;
                            NumericSlider.setLayoutParams(params);
                        }
                        if (useTopicInline == true && getRTL()) {
                            parent.addView(NumericSlider, 0);
                        } else {
                            parent.addView(NumericSlider);
                        }
                        mSliders[i] = NumericSlider;
                        NumericSlider.setNumericAnswerChangedListener(this);
                    } else {
                        EditText textBox = new EditText(context);
                        textBox.setTextAppearance(context, R.style.AnswerText);
                        textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(context, this));
                        // Sets up text box focus handling through UIHelper.
                        UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false, textBox);

                        UIHelper.SetNumericEdit(textBox, mLogicQuestion.mAllowFloat);
                        UIHelper.ConvertToTransSLD(textBox);
                        // Without thousands separators, input is limited to digits with an
                        // optional sign, and a decimal point only when floats are allowed.
                        if (mLogicQuestion.getEffectiveShowNumericSeparators() == false) {
                            InputFilter[] FilterArray;
                            FilterArray = new InputFilter[1];
                            FilterArray[0] = DigitsKeyListener.getInstance(true, mLogicQuestion.mAllowFloat);
                            textBox.setFilters(FilterArray);
                        }
                        // Tags the box with its topic.
                        textBox.setTag(topic);
                        textBox.addTextChangedListener(this);
                        textBox.setEnabled(!getExecutionProvider().ReadOnly(topic));

                        if (useTopicInline == true) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.width = 0;
                            params.weight = 1f;
                            params.gravity = Gravity.CENTER_VERTICAL;
                            textBox.setLayoutParams(params);

                        }

                        Double currSelection = choicesIDs.GetProperChoice(topic, SubjectAnswer.kMissingDecimal);
                        // Counts the prefill before setText, because setText calls onTextChanged
                        // at once and ChangeAnswer must skip it.
                        if (currSelection != SubjectAnswer.kMissingDecimal) {
                            mChangeCounter++;
                            textBox.setText(XMLConvert.ToString(currSelection));
                        }
                        IWrappedOtherSpec lAndroidView = UIHelper.WrapViewWithText(this, textBox);
                        View v = UIHelper.SetNumericEditWidth(this, lAndroidView);


                        if (useTopicInline == true && getRTL()) {
                            parent.addView(v, 0);
                        } else {
                            parent.addView(v);
                        }
                        UIHelper.ConvertToTransSLD(textBox);

                        // The wrapper handles separator formatting and parsing for this box. Later
                        // code reads and writes values through it, not through the raw EditText.
                        mNumBoxes[i] = new EditTextThousandsWrapper(textBox, mLogicQuestion.getEffectiveShowNumericSeparators(), mLogicQuestion.mAllowFloat);
                    }
                    // The scan row is added to the answer panel, not the topic row, so the button
                    // appears below its topic's row.
                    if (getLogicQuestion().getShowScan()) {
                        LinearLayout LayoutHor = new LinearLayout(context);
                        LayoutHor.setOrientation(LinearLayout.HORIZONTAL);
                        LayoutHor.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        getAnswerPanel().addView(LayoutHor);
                        if (getLogicQuestion().getShowScan()) {
                            mScanButton[i] = (ImageButton) LayoutInflater.from(mAnswerPanel.getContext()).inflate(R.layout.scan_button, mAnswerPanel, false);
                            mScanButton[i].setTag(i);
                            mScanButton[i].setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // The tag carries the topic position, so the result reaches
                                    // the editor that belongs to this button.
                                    DoScan((Integer) view.getTag());
                                }
                            });

                            LayoutHor.addView(mScanButton[i]);
                        }


                    }
                }
                visibleTopicCount++;
            }
            i++;
        }

        if (mLogicQuestion.getShowTotalNumericBottom()) {
            mGlobalMaxBottom = new TextView(context);
            mAnswerPanel.addView(mGlobalMaxBottom);
        }

        // Fills the total labels from the values restored above.
        UpdateGlobalMax();
        lForceParams.HandleViews(mAnswerPanel);
    }


    /**
     * Starts the NFC reader and passes the editor index through as the callback parameter. A
     * successful read hands the "Tag_Value" extra to HandleResult.
     */
    protected void DoNFC(final int inIDX) {
        Intent scan = NFCReader.GetNFCReaderIntent(mAnswerPanel.getContext(), true);

        DoStartActivity(scan, new IntentResultRunnable() {
            public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam) {
                if (inOK == true) {
                    HandleResult(intent.getStringExtra("Tag_Value"), (Integer) inParam);
                }
            }
        }, inIDX);
    }

    /**
     * Opens the barcode capture screen. The index travels as the result parameter, and the
     * "BARCODE_VALUE" extra is applied only when the activity reports success.
     */
    protected void DoScan(final int inIDX) {
        Intent scan = new Intent(mAnswerPanel.getContext(), CaptureActivity.class);

        DoStartActivity(scan, new IntentResultRunnable() {
            public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam) {
                if (inOK) {
                    HandleResult(intent.getStringExtra("BARCODE_VALUE"), (Integer) inParam);
                }
            }
        }, inIDX);
    }

    /**
     * Writes a scanned value into the editor at inIndex. For rating bars and sliders, text that
     * does not parse as a float is ignored.
     */
    private void HandleResult(String inResult, int inIndex) {
        if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
            try {
                float fValue = Float.valueOf(inResult);
                mRatingBars[inIndex].setRating(fValue);
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
            try {
                float fValue = Float.valueOf(inResult);
                mSliders[inIndex].setSelectedValue(fValue);
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else {
            String origText = mNumBoxes[inIndex].GetTextClean();
            // setText passes through the box's filters and wrapper, and it also fires
            // onTextChanged, so the answer is rebuilt at once.
            mNumBoxes[inIndex].setText(inResult);
            // Keeps the scan only if the cleaned text equals the scanned text. Example: "12a" in a
            // digits-only box is filtered to "12", which differs, so the previous text is
            // restored.
            if (mNumBoxes[inIndex].GetTextClean().compareTo(inResult) == 0) {
                // Focus moves on only when the next topic position holds a text box. A hidden or
                // unselectable topic in between leaves focus where it is.
                if ((inIndex + 1 < mNumBoxes.length) && (mNumBoxes[inIndex + 1] != null)) {
                    mNumBoxes[inIndex + 1].requestFocus();
                }
            } else {
                mNumBoxes[inIndex].setText(origText);
            }
        }
    }

    protected boolean getHasHardValidations() {
        return true;
    }


    /**
     * Rebuilds the whole answer from every editor on each change. It runs only after rendering,
     * when no prefill is pending and no transition is in progress.
     */
    private void ChangeAnswer() {
        if ((mRendered) && (mChangeCounter <= 0) && (getInTransition() == false)) {
            boolean processDynamic = false;
            ResetSubjectAnswer();
            Topics topics = getTopics();
            // Starts every topic as missing in the current topic order. Editors without a value,
            // and null slots, stay missing.
            getCurrSubjectAnswer().InitChoicesDec(topics.getCount(), SubjectAnswer.kMissingDecimal, GetTopicsOrder());
            getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
            // Rating and slider changes are final values, so they always trigger the dynamic
            // refresh. Text boxes decide per box below.
            if ((mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) || (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider)) {
                processDynamic = true;
            }
            if (mLogicQuestion.getShowTotalNumeric() || mLogicQuestion.getShowTotalNumericBottom()) {
                // The totals read the controls directly, so they do not depend on the choices
                // filled in below.
                UpdateGlobalMax();
            }
            for (int i = 0; i < topics.getCount(); i++) {
                if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
                    if ((mRatingBars != null) && (mRatingBars[i] != null)) {
                        float currValue = mRatingBars[i].getRating();
                        // Stores by the topic's own index, while the control comes from position
                        // i.
                        getCurrSubjectAnswer().SetChoiceDec(topics.getItem(i).getIndex(), currValue);
                    }
                } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
                    if ((mSliders != null) && (mSliders[i] != null)) {
                        Float currValue = mSliders[i].getSelectedValue();
                        if (currValue == null) {
                            currValue = -99999f;
                        }
                        getCurrSubjectAnswer().SetChoiceDec(topics.getItem(i).getIndex(), currValue);
                    }
                } else {
                    if (mNumBoxes[i] != null) {
                        Double val = mNumBoxes[i].GetValue();
                        if (val != null) {
                            getCurrSubjectAnswer().SetChoiceDec(topics.getItem(i).getIndex(), val);
                            // Allows temporary text such as "1." to remain visible and NOT cause a dynamic change
                            if (mNumBoxes[i].isFocused() == true && mNumBoxes[i].GetTextClean().endsWith(".") == false) {
                                processDynamic = true;
                            }
                        }
                    }
                }
            }

            // Passes the sorted choices to the survey's dynamic-content handler as DVars, with
            // missing values as empty ones. If it returns true, the possibly changed values go
            // back into the answer and the editors.
            if (processDynamic == true) {
                try {
                    // Clearing mRendered makes the setRating, setSelectedValue and setText calls
                    // below skip ChangeAnswer through its guard, so the write-back does not
                    // recurse. The finally block restores the flag even after an exception.
                    mRendered = false;
                    Double[] data = getCurrSubjectAnswer().getChoicesDec().GetSortedData(Double.class, getTopics(), SubjectAnswer.kMissingDecimal);
                    DVar[] ioChoices = new DVar[data.length];
                    for (int idx = 0; idx < data.length; idx++) {
                        ioChoices[idx] = data[idx] != SubjectAnswer.kMissingDecimal ? DVar.Create(data[idx]) : DVar.Create();
                    }
                    if (getAndroidSurvey().OnMultiTopicDynamicContentRefresh(getmIdx() + 1, ioChoices)) {

                        for (int idx = 0; idx < data.length; idx++) {
                            // An empty DVar returned by the handler becomes the missing marker
                            // again.
                            getCurrSubjectAnswer().SetChoiceDec(idx, DVar.IsNullOrEmpty(ioChoices[idx]) ? SubjectAnswer.kMissingDecimal : ioChoices[idx].ToDec());
                        }

                        for (int i = 0; i < getTopics().size(); i++) {
                            int idx = getTopics().get(i).getIndex();
                            double val = ioChoices[idx].ToDec();

                            if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
                                RatingBar control = mRatingBars[i];
                                if (control != null) {
                                    control.setRating((float) val);
                                }

                            } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
                                AnswerSlider control = mSliders[i];
                                if (control != null) {
                                    if (DVar.IsNullOrEmpty(ioChoices[idx])) {
                                        control.resetValue();
                                    } else {
                                        control.setSelectedValue((float) val);
                                    }
                                }

                            } else {
                                EditTextThousandsWrapper numBox = mNumBoxes[i];
                                if (numBox != null) {
                                    // Keeps the caret position of the box being edited across
                                    // setText. It is restored only if it still fits the new
                                    // cleaned text, e.g. caret 4 against "12" is dropped.
                                    int selIdx = -1;
                                    if (numBox.isFocused()) {
                                        selIdx = numBox.getSelectionStart();
                                    }
                                    numBox.setText(DVar.IsNullOrEmpty(ioChoices[idx]) ? "" : XMLConvert.ToString_LOCAL(val));
                                    if (selIdx != -1 && selIdx <= numBox.GetTextClean().length()) {
                                        numBox.setSelection(selIdx);
                                    }

                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the refresh are reported as an emulator message instead of
                    // being rethrown, and the edit itself is kept.
                    DoEmulatorMessage(String.format("Failed to run OnMultiTopicDynamicContentRefresh, Exception[%1$s]", e));
                } finally {
                    mRendered = true;
                }
            }
            // Notifies listeners that the answer changed and clears any old error, since a new
            // edit invalidates the previous message.
            OnAnswerUpdated();
            setErrorMsg("");
        }
        mChangeCounter--;
    }


    /**
     * Builds "<Total label> <sum>", plus "<Remaining label> <globalMax - sum>" when the global max
     * must be reached, and shows it in both total labels. If neither total option is on, both
     * labels receive an empty string.
     */
    private void UpdateGlobalMax() {
        String msgVal = "";
        if (mLogicQuestion.getShowTotalNumeric() || mLogicQuestion.getShowTotalNumericBottom()) {
            msgVal = getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Total);
            double currVal = 0.0;
            if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
                if (mRatingBars != null) {
                    for (RatingBar rb : mRatingBars) {
                        if (rb != null) {
                            currVal += rb.getRating();
                        }
                    }
                }
            } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
                if (mSliders != null) {
                    for (AnswerSlider rb : mSliders) {
                        if (rb != null) {
                            Float value = rb.getSelectedValue();
                            if (value == null) {
                                currVal += 0;
                            } else {
                                // Slider values count as whole numbers here: 2.7 adds 2.
                                currVal += value.intValue();
                            }
                        }
                    }
                }
            } else {
                if (mNumBoxes != null) {
                    if (mNumBoxes.length > 0) {
                        for (EditTextThousandsWrapper box : mNumBoxes) {
                            if (box != null) {
                                Double val = box.GetValue();
                                if (val != null) {
                                    currVal += val.doubleValue();
                                }
                            }
                        }
                    }
                }
            }

            msgVal += " " + XMLConvert.ToString_LOCAL(currVal);

            if (mLogicQuestion.getMustReachGlobalMax()) {
                String remainingLabel = getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Remaining);
                msgVal += "   " + remainingLabel + " ";
                String remainingVal = "";
                // Example: global max 100 with boxes 30 and 45.5 gives a total of 75.5. Remaining
                // is 24.5, or 100-(int)75.5 = 25 when only integers are allowed.
                if (mLogicQuestion.getOnlyIntegerInput()) {
                    remainingVal = Integer.toString(mLogicQuestion.getGlobalMax() - (int) currVal);
                } else {
                    remainingVal = XMLConvert.ToString_LOCAL(((float) mLogicQuestion.getGlobalMax() - currVal));
                }
                msgVal += remainingVal;
            }

        }
        if (mGlobalMax != null) {
            mGlobalMax.setText(msgVal);
        }
        if (mGlobalMaxBottom != null) {
            mGlobalMaxBottom.setText(msgVal);
        }
    }

    /**
     * Checks visible, selectable topics in order and stops at the first failure, writing the
     * failure kind to outError. It returns true on success; a caught exception gives false.
     */
    private boolean IsAllInRange(RefObject<UIHelper.eNumericError> outError) {
        boolean retVal = false;

        double allTotal = 0.0;
        if (getCurrSubjectAnswer().IsEmpty() == false) {
            try {
                boolean allInRange = true;


                SubjectAnswer.Choices<Double> choicesID = getCurrSubjectAnswer().getChoicesDec();

                for (int i = 0; ((allInRange == true) && (i < getTopics().getCount())); i++) {
                    Topic topic = getTopics().get(i);
                    if ((getInvisibleTopicIndices().indexOf(topic.getIndex()) == -1) &&
                            (Utils.IndexOf(getUnselecableTopicIndices(), topic.getIndex()) == -1)) {
                        Double currNum = choicesID.GetProperChoice(topic, SubjectAnswer.kMissingDecimal);
                        RefObject<Boolean> precision = new RefObject<Boolean>(true);
                        RefObject<Boolean> scale = new RefObject<Boolean>(true);
                        if (currNum == SubjectAnswer.kMissingDecimal) {
                            // A missing value passes when nulls are allowed or the topic is
                            // read-only, and then counts as 0 toward the total.
                            if ((getAllowNull() == true) || (getExecutionProvider().ReadOnly(topic) == true)) {
                                currNum = 0.0;
                            } else {
                                allInRange = false;
                                outError.argvalue = UIHelper.eNumericError.NotInRange;
                            }
                        } else if ((currNum < getRangeMin()) || (currNum > getRangeMax())
                                || !Utils.ValidateDecimal(currNum, getNumericPrecision(), getNumericScale(), precision, scale)) {
                            allInRange = false;
                            // For an invalid number the error kind is chosen in order: precision,
                            // then scale, then out of range. So a value failing both digit checks
                            // reports Precision.
                            if (precision.argvalue == false) {
                                outError.argvalue = UIHelper.eNumericError.Precision;
                            }
                            else if (scale.argvalue == false) {
                                outError.argvalue = UIHelper.eNumericError.Scale;
                            }
                            else {
                                outError.argvalue = UIHelper.eNumericError.NotInRange;
                            }

                        }
                        if (allInRange == true) {
                            allTotal += currNum;
                        }
                    }
                }
                retVal = allInRange;
            } catch (Exception e) {
                retVal = false;
            }
        } else // Empty
        {
            if (getAllowNull() == true) {
                retVal = true;
            }
        }
        // Example with global max 100: values 60 and 40 total 100 and pass. Values 60 and 30 fail
        // with GlobalMaxNotReached when the max must be reached, but pass otherwise. Values 60 and
        // 50 fail with GlobalMaxOver.
        if ((retVal == true) && (getLogicQuestion().getSupportGlobalMax()))
        {
            retVal = false;
            if (getLogicQuestion().getMustReachGlobalMax())
            {
                if (allTotal == getLogicQuestion().getGlobalMax())
                {
                    retVal = true;
                }
                else
                {
                    outError.argvalue = UIHelper.eNumericError.GlobalMaxNotReached;
                }
            }
            else
            {
                if (allTotal <= getLogicQuestion().getGlobalMax())
                {
                    retVal = true;
                }
                else
                {
                    outError.argvalue = UIHelper.eNumericError.GlobalMaxOver;
                }
            }
        }
        return retVal;
    }


    public void afterTextChanged(Editable arg0) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Each keystroke, including the setText calls made in this class, rebuilds the answer through
     * ChangeAnswer.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ChangeAnswer();
    }

    /**
     * Fires for user changes and for ratings set from code, such as scans and the dynamic
     * write-back. ChangeAnswer's guard filters the latter.
     */
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ChangeAnswer();
    }

    /**
     * Slider changes take the same path as text and rating edits.
     */
    public void onAnswerChanged(AnswerSlider sender, double selectedAnswer) {
        ChangeAnswer();
    }
}

/*
 * Renders a numeric survey question as one of five editors: a rating bar, a slider, a plain text
 * box, a text box with an on-screen numeric keypad, or a two-box calculator with a memory total.
 * An optional scan button and a radio group for coded answers can be added below the editor.
 * Render builds the controls and registers this object as their listener. Text changes, rating
 * changes and slider changes all go through ChangeAnswer, which writes a decimal into the current
 * subject answer, while onCheckedChanged writes a code answer and blanks the editors. IsInRange
 * checks the answer against range, precision and scale, and DetachSpecific unhooks the listeners
 * and drops the view references that Render created.
 */
package jaltadex.zenrimex.android.renderers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import jaltadex.zenrimex.NFCReader;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.controls.MyKeybView;
import jaltadex.zenrimex.android.controls.RTLRatingBar;
import jaltadex.zenrimex.android.renderers.HelperClasses.EditTextThousandsWrapper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eNumericEditorType;
import jaltadex.zenrimex.logic.eUIPartsSubType;

import szxing.client.CaptureActivity;

public class NumericQuestion extends AndroidQuestion implements
        KeyboardView.OnKeyboardActionListener, TextWatcher,
        AdvancedRadioGroup.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener,
        AnswerSlider.NumericAnswerChangedListener {

    /**
     * Primary editor: the only text box in the text-box modes, and the left operand in calculator
     * mode.
     */
    EditTextThousandsWrapper mNumBox = null;
    /**
     * Right operand (multiplier) of the calculator; it is created only in the Calculator branch of
     * Render and stays null in every other mode.
     */
    EditTextThousandsWrapper mNumBox2 = null;
    /**
     * Calculator label showing the memory total as "M = value".
     */
    TextView mLblMemory = null;
    /**
     * Chooses which calculator box receives keypad presses in onPress; Switch toggles it. Outside
     * calculator mode nothing flips it, so every key goes to mNumBox.
     */
    boolean mFirstIsActive = true;
    /**
     * When set, the next keypad press empties that box before applying the key, so the prefilled
     * "0", "1" or old value is replaced rather than appended to.
     */
    boolean mClearOnNextInputFirst, mClearOnNextInputSecond;
    KeyboardView mKeyboard = null;
    Button mStore = null;
    Button mSwitch = null;
    Button mReset = null;
    /**
     * Set when the question has codes; ChangeAnswer and clearHasCode consult it before touching
     * the code state.
     */
    boolean mHasRadiosAndText;
    AdvancedRadioGroup mRadioGroup = null;
    /**
     * Calculator memory: the stored answer truncated to int, to which left times right is added in
     * ChangeAnswer.
     */
    int mOrigVal;
    RTLRatingBar mRatingBar;
    AnswerSlider mSlider;
    ImageButton mScan;
    Button mNFC;

    public NumericQuestion(Question inQuestion) {
        super(inQuestion);
    }


    @Override
    protected void DetachSpecific(boolean inIsResume) {
        super.DetachSpecific(inIsResume);
        if (mScan != null)
            mScan.setOnClickListener(null);
        if (mNFC != null)
            mNFC.setOnClickListener(null);

        if (mRadioGroup != null) {
            mRadioGroup.setOnCheckedChangeListener(null);
            mRadioGroup = null;
        }

        mScan = null;
        mNFC = null;

        if (mNumBox != null) {
            UIHelper.RemoveTextBoxFocusListner(mNumBox.GetEditText());
            mNumBox.removeTextChangedListener(this);
            mNumBox.DetachSpecific();
            mNumBox = null;
        }
        if (mNumBox2 != null) {
            mNumBox2.removeTextChangedListener(this);
            mNumBox2.DetachSpecific();
            mNumBox2 = null;
        }
        if (mKeyboard != null) {
            mKeyboard.setOnKeyboardActionListener(null);
            mKeyboard = null;
        }
        mLblMemory = null;
        if (mStore != null) {
            mStore.setOnClickListener(null);
            mStore = null;
        }
        if (mSwitch != null) {
            mSwitch.setOnClickListener(null);
            mSwitch = null;
        }
        if (mReset != null) {
            mReset.setOnClickListener(null);
            mReset = null;
        }
        if (mRatingBar != null) {
            mRatingBar.setOnRatingBarChangeListener(null);
            mRatingBar = null;
        }
        if (mSlider != null) {
            mSlider.setNumericAnswerChangedListener(null);
            mSlider = null;
        }
    }

    @Override
    protected boolean getHasHardValidations() {
        // Numeric answers always go through the hard checks in IsInRange.
        return true;
    }

    @Override
    protected void UpdateErrorMsgNew() {
        // Only an invalid answer recomputes its error kind, which GetNumericErrorMessage turns
        // into text.
        if (!getWasAnsweredCorrectly()) {
            RefObject<UIHelper.eNumericError> outError = new RefObject<UIHelper.eNumericError>(UIHelper.eNumericError.None);
            IsInRange(outError);
            setErrorMsg(UIHelper.GetNumericErrorMessage(this, outError.argvalue));
        }
    }

    @Override
    protected boolean getSpecificWasAnsweredCorrectly() {
        RefObject<UIHelper.eNumericError> outError = new RefObject<UIHelper.eNumericError>(UIHelper.eNumericError.None);
        return IsInRange(outError);
    }

    /**
     * Returns true for an empty answer when nulls are allowed or the provider is read-only.
     * Otherwise the decimal must lie within RangeMin..RangeMax inclusive and pass ValidateDecimal.
     * Failures are reported as Precision first, then Scale, then NotInRange. Example: range 1..10,
     * answer 12, valid precision and scale gives NotInRange. If answers (codes) exist, a chosen
     * code makes the question valid despite the numeric failure. Any exception yields false.
     */
    private boolean IsInRange(RefObject<UIHelper.eNumericError> outError) {
        boolean retVal;
        outError.argvalue = UIHelper.eNumericError.None;
        try {
            RefObject<Boolean> isPrecisionValid = new RefObject<Boolean>(true);
            RefObject<Boolean> isScaleValid = new RefObject<Boolean>(true);
            // The range test runs before ValidateDecimal in the && chain, so an out-of-range value
            // leaves both flags true and is reported as NotInRange.
            retVal = ((getCurrSubjectAnswer().IsEmpty()) && (getAllowNull() || getExecutionProvider().ReadOnly(null))) || (getCurrSubjectAnswer().getDecAnswer() >= getRangeMin() && getCurrSubjectAnswer().getDecAnswer() <= getRangeMax() && Utils.ValidateDecimal(getCurrSubjectAnswer().getDecAnswer(), getNumericPrecision(), getNumericScale(), isPrecisionValid, isScaleValid));
            if (!retVal) {
                if (!isPrecisionValid.argvalue)
                    outError.argvalue = UIHelper.eNumericError.Precision;
                else if (!isScaleValid.argvalue)
                    outError.argvalue = UIHelper.eNumericError.Scale;
                else
                    outError.argvalue = UIHelper.eNumericError.NotInRange;
            }
            // The error kind set above stays even when a code turns the result to true; callers
            // only read it after a false result.
            if (getAnswers().getCount() > 0 && !retVal) {
                retVal = getCurrSubjectAnswer().getHasCode();
            }
        } catch (Exception ex) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Implementation-depended Render method - Render Question into the parent
     * control
     */
    @Override
    public void Render() {

        // Both clear flags start true so the first keypad press replaces whatever the boxes are
        // prefilled with, and the left box is active.
        Context context = mAnswerPanel.getContext();
        mClearOnNextInputFirst = true;
        mClearOnNextInputSecond = true;
        mFirstIsActive = true;
        LinearLayout layout;
        ViewGroup vg;

        // / Basic setup
        if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {

            // Star count is RangeMax truncated to int with whole-star steps. Example: RangeMax 5.0
            // gives 5 stars, and ratings 0 through 5.
            mRatingBar = new RTLRatingBar(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mRatingBar.setLayoutParams(params);
            LinearLayout container = new LinearLayout(context);
            container.addView(mRatingBar);
            if (mLogicQuestion.getEffectiveRTL() && !GenInfo.GetInstance().getNeverSetControlRTL()) {
                container.setGravity(Gravity.RIGHT);
                mRatingBar.setIsRTL(true);
            }
            mRatingBar.setNumStars((int) getRangeMax());
            mRatingBar.setStepSize(1);
            int color = mLogicQuestion.getRatingStarsColor();
            // Halves the configured alpha before tinting: alpha 255 becomes (int)127.5 = 127. The
            // tint is applied to layer 2 of the bar's progress drawable.
            color = Color.argb((int) (.5 * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
            LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // An empty or coded answer shows 0 stars; otherwise the stored decimal is shown, with
            // 0 as the fallback.
            float f = (!getCurrSubjectAnswer().IsEmpty() && !getCurrSubjectAnswer().getHasCode() ? (float) GetSafeDecAnswer(0d) : 0);
            mRatingBar.setRating(f);

            mAnswerPanel.addView(container);
            mRatingBar.setOnRatingBarChangeListener(this);

        } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
            // The slider receives -1 when there is no numeric answer to show, and the stored
            // decimal otherwise.
            float f = (!getCurrSubjectAnswer().IsEmpty() && !getCurrSubjectAnswer().getHasCode() ? (float) GetSafeDecAnswer(-1d) : -1);

            mSlider = new AnswerSlider(context);
            mSlider.initNumeric(this, f);
            mSlider.setNumericAnswerChangedListener(this);
            mAnswerPanel.addView(mSlider);
        } else {
            if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Calculator) {

                // Inflated without attaching so the two wrappers can be built from its children;
                // it is then added to the panel explicitly.
                vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.question_numeric_calc_header, mAnswerPanel, false);
                mNumBox = new EditTextThousandsWrapper((EditText) vg.findViewById(R.id.question_numeric_calc_left), mLogicQuestion.getEffectiveShowNumericSeparators(), mLogicQuestion.mAllowFloat);
                mAnswerPanel.addView(vg);
                mNumBox2 = new EditTextThousandsWrapper((EditText) vg.findViewById(R.id.question_numeric_calc_right), mLogicQuestion.getEffectiveShowNumericSeparators(), mLogicQuestion.mAllowFloat);
                mLblMemory = (TextView) vg.findViewById(R.id.question_numeric_calc_total);
                UIHelper.ConvertToTransSLD(mNumBox.GetEditText());
                UIHelper.ConvertToTransSLD(mNumBox2.GetEditText());
            } else {
                mNumBox = new EditTextThousandsWrapper(new EditText(context), mLogicQuestion.getEffectiveShowNumericSeparators(), mLogicQuestion.mAllowFloat);
                mNumBox.setTextAppearance(context, R.style.AnswerText);
                mNumBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(context, this));
                mAnswerPanel.addView(UIHelper.SetNumericEditWidth(this, UIHelper.WrapViewWithText(this, mNumBox.GetEditText())));
                UIHelper.ConvertToTransSLD(mNumBox.GetEditText());
            }

            // Only the primary box follows the read-only state.
            mNumBox.setEnabled(!getExecutionProvider().ReadOnly(null));


            UIHelper.SetNumericEdit(mNumBox.GetEditText(), mLogicQuestion.mAllowFloat);

            // When separators are shown, no DigitsKeyListener filter is installed. When they are
            // hidden, input is limited to signed digits, plus a decimal point when floats are
            // allowed.
            if (!mLogicQuestion.getEffectiveShowNumericSeparators()) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = DigitsKeyListener.getInstance( /*sign=*/true, mLogicQuestion.mAllowFloat);
                mNumBox.setFilters(FilterArray);
            }
            mNumBox.addTextChangedListener(this);

            if (mNumBox2 != null) {
                mNumBox2.addTextChangedListener(this);
            }

            // Prefills an existing numeric answer in every non-calculator mode. Calculator boxes
            // are instead filled by ResetView at the end of Render.
            if (mLogicQuestion.getNumericEditorType() != eNumericEditorType.Calculator) {
                RefObject<Double> val = new RefObject<Double>(null);
                if (!getCurrSubjectAnswer().IsEmpty() && !getCurrSubjectAnswer().getHasCode() && GetSafeDecAnswer(0d, val)) {
                    mNumBox.setText(XMLConvert.ToString(val.argvalue));
                }
            }
            if ((mLogicQuestion.getNumericEditorType() == eNumericEditorType.TextBoxWithNumericPanel) || (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Calculator)) {
                /** These editor types get an on-screen numeric KeyboardView */
                mKeyboard = new MyKeybView(context, null);

                mKeyboard.setPreviewEnabled(false);

                mKeyboard.setOnKeyboardActionListener(this);

                Keyboard keyb;
                // The key layout depends on whether floats are allowed: only the decimal keyboard
                // needs a separator key.
                if (mLogicQuestion.mAllowFloat)
                    keyb = new Keyboard(context, R.xml.decimalkeyboard);
                else
                    keyb = new Keyboard(context, R.xml.numerickeyboard);
                try {
                    for (Keyboard.Key k : keyb.getKeys()) {
                        // Only keys with negative codes are relabelled: -3 gets the survey's Clear
                        // text and -2 gets the locale decimal separator. If relabelling throws,
                        // the keyboard keeps its XML labels.
                        if (k.codes != null && k.codes.length > 0 && k.codes[0] < 0) {
                            switch (k.codes[0]) {
                                case -3:
                                    // Clear key
                                    k.label = UILogic
                                            .GetInstance()
                                            .GetSurveyText(getAndroidSurvey(),
                                                    eUIPartsSubType.QuestionNumericClear);
                                    break;
                                case -2:
                                    // Decimal separator key
                                    k.label = XMLConvert.sDecimalSeparator;
                                    break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }

                // The keyboard is attached after relabelling so it shows the final labels.
                mKeyboard.setKeyboard(keyb);
                mAnswerPanel.addView(mKeyboard);

                /**
                 * Put a focus listener on the edit that keeps the soft keyboard
                 * away while the on-screen panel is used
                 */
                UIHelper.SetTextBoxFocusListner(getInputMethodManager(), true, mNumBox.GetEditText());

            } else {
                /** Put a focus listener on the control to hide any soft-keyboard */
                UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false, mNumBox.GetEditText());
            }

            if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Calculator) {
                // Inflating with attachToRoot true returns the answer panel itself, so the
                // findViewById calls below search the whole panel for the footer buttons.
                vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.question_numeric_calc_footer,
                        mAnswerPanel, true);

                mStore = (Button) vg.findViewById(R.id.question_numeric_calc_store);
                mSwitch = (Button) vg.findViewById(R.id.question_numeric_calc_switch);
                mReset = (Button) vg.findViewById(R.id.question_numeric_calc_reset);

                mStore.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                        eUIPartsSubType.QuestionNumericStore));
                // Store folds the current product into memory through MemStore.
                mStore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        MemStore();
                    }
                });
                UIHelper.ColorButton(mStore, 0xFF006400, Color.WHITE);

                mSwitch.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                        eUIPartsSubType.QuestionNumericSwitch));
                // Switch moves keypad input between the two operand boxes.
                mSwitch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Switch();
                    }
                });
                UIHelper.ColorButton(mSwitch, Color.YELLOW, Color.BLACK);

                mReset.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                        eUIPartsSubType.QuestionNumericResetButtonText));
                // Reset asks for confirmation before clearing memory.
                mReset.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        MemClear();
                    }
                });
                UIHelper.ColorButton(mReset, Color.RED, Color.BLACK);

                // Seeds memory from the stored answer and sets the operands to "0" and "1", so the
                // answer equals the memory until the user types.
                ResetView();
            }
        }

        // ////////////////// Scan
        if (getLogicQuestion().getShowScan()) {
            // The scan button sits in its own full-width horizontal row under the editor.
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            getAnswerPanel().addView(layout);
            if (getLogicQuestion().getShowScan()) {
                mScan = (ImageButton) LayoutInflater.from(mAnswerPanel.getContext()).inflate(R.layout.scan_button,
                        mAnswerPanel, false);
                mScan.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        // A scanned value goes into the active editor through HandleResult.
                        DoScan();
                    }
                });
                layout.addView(mScan);
            }
        }

        // ////////////////// Radios & checkboxes
        /** If codes exist, add radio buttons for them **/
        if (getLogicQuestion().getAnswers().size() > 0) {
            // Codes get a radio group. If the stored answer is a code, its ID is checked; -1 means
            // nothing is preselected.
            mHasRadiosAndText = true;
            mRadioGroup = UIHelper.CreateGroup(mAnswerPanel.getContext(), mAnswerPanel, this, getAnswers(),
                    getInvisibleAnswerIndices(), null, this, null);
            int i = -1;
            if (getCurrSubjectAnswer().getHasCode())
                i = GetSafeIDAnswer(-1);
            if (i != -1)
                mRadioGroup.check(i);
        }


    }


    protected void DoNFC() {
        // Starts the NFC reader and, only on a successful result, passes its "Tag_Value" extra to
        // HandleResult.
        Intent scan = NFCReader.GetNFCReaderIntent(mAnswerPanel.getContext(), true);
        DoStartActivity(scan, new IntentResultRunnable() {
            public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam) {
                if (inOK)
                    HandleResult(intent.getStringExtra("Tag_Value"));
            }
        }, null);
    }

    protected void DoScan() {
        // Starts the barcode capture activity and, only on success, passes its "BARCODE_VALUE"
        // extra to HandleResult.
        Intent scan = new Intent(mAnswerPanel.getContext(), CaptureActivity.class);
        DoStartActivity(scan, new IntentResultRunnable() {
            public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam) {
                if (inOK)
                    HandleResult(intent.getStringExtra("BARCODE_VALUE"));
            }
        }, null);

    }

    /**
     * For the rating bar and the slider, the string is parsed as a float and an unparsable value
     * is ignored. For text boxes, the value is written and then compared with the box's cleaned
     * text. If they differ, the original text is restored and OnAnswered is not raised. Example:
     * if an input filter drops characters from "12a", the box holds "12", which differs, so the
     * old text returns.
     */
    private void HandleResult(String inResult) {
        if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
            try {
                float newRating = Float.valueOf(inResult);
                mRatingBar.setRating(newRating);
                OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
            try {
                float newValue = Float.valueOf(inResult);
                mSlider.setSelectedValue(newValue);
                OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else {
            // Put the value & raise the controls event
            String origText = mNumBox.GetTextClean();
            // setText here and in the revert below both fire onTextChanged, so ChangeAnswer runs
            // for each write.
            mNumBox.setText(inResult);
            if (mNumBox.GetTextClean().compareTo(inResult) == 0)
                OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
            else
                mNumBox.setText(origText);
        }
    }

    private void ResetView() {
        ResetView(true);
    }


    /**
     * With true, memory is reloaded from the answer, truncated. Example: 12.7 becomes 12, shown as
     * "M = 12" after decimal formatting. The operands return to 0 and 1, and the left box becomes
     * active again. With false, only the left clear flag is set and the left box is reactivated.
     */
    private void ResetView(boolean inAllGood) {
        if (inAllGood) {
            mOrigVal = 0;
            if (!getCurrSubjectAnswer().IsEmpty()) {
                mOrigVal = (int) GetSafeDecAnswer(0d);
            }
            if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
                mRatingBar.setRating(0);
            } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
                mSlider.resetValue();
            } else {
                // Each setText triggers ChangeAnswer. With left "0", the total falls back to the
                // memory value.
                mNumBox.setText("0");
                mClearOnNextInputFirst = true;
                mClearOnNextInputSecond = true;
                if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Calculator) {
                    mLblMemory.setText("M = "
                            + mNumBox.GetDecimalFormattedString(Integer.toString(mOrigVal)));
                    // A multiplier of 1 makes the next left entry count at face value.
                    mNumBox2.setText("1");
                    if (!mFirstIsActive)
                        Switch();
                }
            }
        } else {
            mClearOnNextInputFirst = true;
            if (!mFirstIsActive)
                Switch();
        }
    }

    /**
     * ChangeAnswer has already written memory plus left times right into the answer, so reloading
     * the answer as memory accumulates it. Example: memory 10, left 3, right 4 gives answer 22;
     * Store shows "M = 22" with the operands back at 0 and 1.
     */
    private void MemStore() {
        ResetView();
    }

    private void Switch() {
        // The right box can only be reached once the left holds a non-zero value. Returning to the
        // left is always allowed. Example: a left of 0 or empty keeps the left active.
        Double left = mNumBox.GetValue();
        if (!mFirstIsActive || (left != null && left != 0)) {
            mFirstIsActive = !mFirstIsActive;
        }
    }

    private void MemClear() {

        // Dialog texts come from the survey's UI strings.
        String text = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                eUIPartsSubType.QuestionNumericResetText);
        String caption = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                eUIPartsSubType.QuestionNumericResetCaption);

        // Create the Alert dialog Builder used to ask for confirmation
        AlertDialog.Builder b = new AlertDialog.Builder(mAnswerPanel.getContext());
        b.setTitle(caption);
        b.setMessage(text);
        b.setPositiveButton(android.R.string.yes, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The answer text is blanked before ResetView re-reads the answer to rebuild
                // memory and the operand boxes.
                getCurrSubjectAnswer().setTextAnswer("");
                ResetView();
            }
        });

        b.setNegativeButton(android.R.string.no, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // User clicked back, do nothing
            }
        });
        b.show();

    }

    private void ChangeAnswer() {

        // Runs only when rendered and not in a transition, so changes made while either flag
        // blocks it are ignored.
        if (mRendered && !getInTransition()) {

            // Any numeric edit first unchecks a selected code, so a code and a number never
            // coexist.
            clearHasCode();
            if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.RatingBar) {
                ResetSubjectAnswer();
                float r = mRatingBar.getRating();
                getCurrSubjectAnswer().setDecAnswer(r);
            } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Slider) {
                ResetSubjectAnswer();
                float selectedValue = (float) mSlider.getSelectedValue();
                getCurrSubjectAnswer().setDecAnswer(selectedValue);
            } else if (mLogicQuestion.getNumericEditorType() == eNumericEditorType.Calculator) {
                ResetSubjectAnswer();

                Double aa = mNumBox.GetValue();
                Double bb = mNumBox2.GetValue();
                double a = aa == null ? 0 : aa;
                double b = bb == null ? 0 : bb;
                // The product is truncated to int before being added. Example: memory 5, left 2.5,
                // right 3 gives 5 + (int)7.5 = 12.
                int total = mOrigVal;
                total += (int) (a * b);
                getCurrSubjectAnswer().setDecAnswer(total);

            } else if (!DotNetToJavaStringHelper.isNullOrEmpty(mNumBox.GetTextClean())) {
                ResetSubjectAnswer();

                // Text that yields no value after cleaning leaves the answer reset rather than
                // keeping the old number.
                Double d = mNumBox.GetValue();
                if (d != null) {
                    getCurrSubjectAnswer().setDecAnswer(d);
                }
            } else {
                // If there are radios/immediate answers, their code should be
                // kept if the text is empty
                if (!mHasRadiosAndText || !getCurrSubjectAnswer().getHasCode())
                    ResetSubjectAnswer();
            }
            // The error message is cleared after every edit; validation messages come back through
            // UpdateErrorMsgNew.
            OnAnswerUpdated();
            setErrorMsg("");
        }
    }

    /**
     * While true, onTextChanged skips ChangeAnswer. onCheckedChanged sets it while blanking the
     * boxes, so the clearing does not erase the code it is about to store.
     */
    private boolean mDisabled = false;

    private void clearHasCode() {
        // Clear the subject code
        if (mHasRadiosAndText && getCurrSubjectAnswer().getHasCode()) {
            mRadioGroup.ClearCheck();
            getCurrSubjectAnswer().setHasCode(false);
        }
    }

    /************ KeyboardView.OnKeyboardActionListener *************/

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    /**
     * Keys are applied on press rather than in onKey. The active box is emptied first when its
     * clear flag is set, and this also happens for the sign and separator keys.
     */
    @Override
    public void onPress(int primaryCode) {
        EditTextThousandsWrapper currentView;

        if (mFirstIsActive) {
            currentView = mNumBox;
            if (mClearOnNextInputFirst) {
                currentView.setText("");
                mClearOnNextInputFirst = false;
            }
        } else {
            currentView = mNumBox2;
            if (mClearOnNextInputSecond) {
                currentView.setText("");
                mClearOnNextInputSecond = false;
            }
        }

        // Numbers
        if (primaryCode > 0) {
            // Positive codes are digits appended as text. Example: code 7 appends "7". Code 999
            // stands for the digit 0.
            if (primaryCode == 999) {
                currentView.append("0");
            } else {
                currentView.append(Integer.toString(primaryCode));
            }
        } else if (primaryCode == -1) {
            // Plus/Minus
            Double d = currentView.GetValue();
            // Sign key: the value is negated and rewritten, so "12" becomes -12. An empty or
            // unparsable box is left alone.
            if (d != null) {
                currentView.setText(XMLConvert.ToString(d * -1d));
            }
        } else if (primaryCode == -2) {
            // Decimal point
            String val = currentView.GetTextClean();
            // A separator is added only once per box, so "1.5" does not take a second one.
            if (!val.contains(XMLConvert.sDecimalSeparator))
                currentView.append(XMLConvert.sDecimalSeparator);
        } else if (primaryCode == -3) {
            // Cancel
            currentView.setText("");
        }

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }

    /************ TextWatcher *************/
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both calculator boxes and the plain box share this watcher, so every keystroke or
        // programmatic setText recomputes the answer unless mDisabled is set.
        if (!mDisabled)
            ChangeAnswer();
    }

    /************ AdvancedRadioGroup.OnCheckedChangeListener *************/
    @Override
    public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {

        // Ignores events before render, in code-less questions, and for a cleared selection (-1).
        if (mRendered && mHasRadiosAndText && checkedId != -1) {
            try {
                CompoundButton btn = (CompoundButton) group.findViewById(checkedId);
                Answer ans = (Answer) group.findViewById(checkedId).getTag();
                if (ans != null) {
                    if (btn.isChecked()) {
                        ResetSubjectAnswer();
                        setErrorMsg("");
                        // The editors are blanked first, with text-driven updates suppressed, and
                        // only then is the code written, so the code is not overwritten.
                        mDisabled = true;
                        if (mNumBox != null)
                            mNumBox.setText("");
                        if (mNumBox2 != null)
                            mNumBox2.setText("0");
                        if (mSlider != null)
                            mSlider.resetValue();
                        if (mRatingBar != null) {
                            // mRendered is lowered around setRating so onRatingChanged's
                            // ChangeAnswer call returns without touching the answer.
                            boolean rendered = mRendered;
                            mRendered = false;
                            mRatingBar.setRating(0);
                            mRendered = rendered;
                        }
                        mDisabled = false;

                        // The code answer carries the question's scale, the code flag and the
                        // chosen answer ID.
                        getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
                        getCurrSubjectAnswer().setHasCode(true);
                        getCurrSubjectAnswer().setIDAnswer(ans.getID());


                        OnAnswerUpdated();
                    } else if (ShouldShowSingleAsCheckbox()) {
                        // Unchecking a single answer shown as a checkbox
                        // clears the answer
                        ResetSubjectAnswer();
                        setErrorMsg("");

                        OnAnswerUpdated();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Fires for user and programmatic rating changes alike; ChangeAnswer's render and
        // transition guard decides whether it counts.
        ChangeAnswer();
    }


    /////////////// Slider listener

    @Override
    public void onAnswerChanged(AnswerSlider sender, double selectedAnswer) {
        // Every slider change recomputes the answer through the same path as the other editors.
        ChangeAnswer();

    }
}

/*
 * Renders a survey question whose answer is a date or a time of day, optionally with a group of
 * coded radio answers beside the picker. Render inflates either the calendar layout or the time
 * layout, wires a confirming check box, an optional current-value button and the picker, then
 * builds the radio group when the question has answers. The check box decides whether the picker
 * value is the answer: checking stores it and reports an answer, unchecking resets the subject
 * answer, and choosing a radio stores a coded answer and unchecks the box. The listeners test
 * mRendered so values seeded during Render are not taken as user input, except that the date
 * picker listener then writes the date straight into the answer.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.controls.calendarPicker.CalendarDatePicker;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.eAnswerType;
import jaltadex.zenrimex.logic.eDateTimeFormat;
import jaltadex.zenrimex.logic.eUIPartsSubType;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;

public class DateTimeQuestion extends AndroidQuestion implements AdvancedRadioGroup.OnCheckedChangeListener {
    /**
     * Check box confirming the picker value; it comes from whichever layout Render inflated, so it
     * is null before Render and after DetachSpecific.
     */
    CheckBox mBox;
    CalendarDatePicker mDatePicker = null;
    TimePicker mTimePicker = null;
    AdvancedRadioGroup mRadioGroup = null;
    /**
     * Set by Render when the question has coded answers; the picker answer paths then clear a
     * selected radio before storing their value.
     */
    boolean mHasRadiosAndText;

    public DateTimeQuestion(Question inQuestion) {
        super(inQuestion);
    }

    /**
     * Unregisters this object from the radio group before dropping it so the group stops calling
     * back; the picker and box references are only nulled.
     */
    @Override
    protected void DetachSpecific(boolean inIsResume) {
        super.DetachSpecific(inIsResume);
        if (mRadioGroup != null) {
            mRadioGroup.setOnCheckedChangeListener(null);
            mRadioGroup = null;
        }
        if (mDatePicker != null) {
            mDatePicker = null;
        }

        if (mTimePicker != null) {
            mTimePicker = null;
        }

        if (mBox != null) {
            mBox = null;
        }

    }

    /**
     * Sets the not-answered survey text only for an unanswered question that does not allow null;
     * it never clears the message, which the answer paths do by setting an empty one.
     */
    @Override
    protected void UpdateErrorMsgNew() {
        if (getWasAnswered() == false && getAllowNull() == false) {
            setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgNotAnswered));
        }
    }

    /**
     * True when the current answer carries a code of type Answer, meaning a radio choice rather
     * than a picker value holds the answer.
     */
    public boolean HasProperCode() {
        return (getCurrSubjectAnswer().getHasCode() && getCurrSubjectAnswer().getAnswerType() == eAnswerType.Answer);
    }

    @Override
    public void Render() {

        Context context = mAnswerPanel.getContext();
        // OnlyDate gets the calendar layout; every other format, OnlyTime included, gets the time
        // picker layout.
        if (mLogicQuestion.getDateTimeFormat() == eDateTimeFormat.OnlyDate) {
           RenderDate(context);
        } else {
            RenderTime(context);
        }

        // Runs after either layout has assigned mBox.
        UIHelper.ConvertToTransSLD(mBox);


        if (getLogicQuestion().getAnswers().size() > 0) {
            mHasRadiosAndText = true;
            mRadioGroup = UIHelper.CreateGroup(mAnswerPanel.getContext(), mAnswerPanel, this, getAnswers(),
                    getInvisibleAnswerIndices(),
                    null, this, null);
            // A saved radio selection is restored only for a coded answer, with -1 as the fallback
            // that leaves the group unchecked.
            int ID = -1;
            if (HasProperCode()) {
                ID = GetSafeIDAnswer(-1);
            }
            if (ID != -1)
                mRadioGroup.check(ID);
        }
    }

    private void RenderTime(Context inContext) {

        // Inflated with attach set to true, so the returned view is mAnswerPanel itself and the
        // lookups search the whole panel.
        ViewGroup v = (ViewGroup) LayoutInflater.from(inContext).inflate(R.layout.question_datetime_time, mAnswerPanel, true);

        mTimePicker = (TimePicker) v.findViewById(R.id.ques_datetime_time_dtp);
        mBox = (CheckBox) v.findViewById(R.id.ques_datetime_time_check);
        final Button nowBtn = (Button) v.findViewById(R.id.ques_datetime_time_now);

        // LocaleDependent follows the device 12/24-hour setting; any other value leaves the
        // picker's default mode.
        switch (mLogicQuestion.getTimeFormat()) {
            case LocaleDependent:
                mTimePicker.setIs24HourView(DateFormat.is24HourFormat(inContext));
                break;
            case Force24Hours:
                mTimePicker.setIs24HourView(true);
                break;
            case Force12Hours:
                mTimePicker.setIs24HourView(false);
                break;
            default:
                break;
        }

        mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton inButtonView, boolean inIsChecked) {
                // Ignores the setChecked made while Render restores a saved answer.
                if (mRendered == false)
                    return;
                if (inIsChecked) {
                    DoAnswerChangedTime();
                    OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
                } else {
                    getCurrSubjectAnswer().Reset();
                }
            }
        });

        if (mLogicQuestion.getNoButton()) {
            nowBtn.setVisibility(View.GONE);
        } else {
            nowBtn.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionDateTimeNow));
            nowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves the picker to the current hour and minute; if the box is already on
                    // the answer is stored and reported here, otherwise checking the box lets its
                    // listener do both.
                    Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    mTimePicker.setCurrentHour(hour);
                    mTimePicker.setCurrentMinute(minute);
                    if (mBox.isChecked()) {
                        DoAnswerChangedTime();
                        OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
                    } else {
                        mBox.setChecked(true);
                    }
                }
            });
        }

        // Starts at the current time, at 00:00 for a StartEmpty time-only question, and a stored
        // non-coded answer overrides both.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        if (getLogicQuestion().getStartEmpty() && mLogicQuestion.getDateTimeFormat() == eDateTimeFormat.OnlyTime){
            hour = 0;
            minute = 0;
        }
        // A saved uncoded time such as 14:05 is shown as 14:05 and the box is checked, whatever
        // StartEmpty says.
        if (HasProperCode() == false && getCurrSubjectAnswer().IsEmpty() == false) {
            Date dt = GetSafeDateTimeAnswer(new Date());
            hour = dt.getHours();
            minute = dt.getMinutes();
            mBox.setChecked(true);
        }
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        // Registered after the initial values are set. A change updates the answer when the box is
        // on; when it is off the box gets checked, storing and reporting through its listener,
        // unless the question auto-advances after answering.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (mBox != null) {
                    if (mBox.isChecked()) {
                        DoAnswerChangedTime();
                    } else {
                        if (mLogicQuestion.getAutoAdvanceAfterAnswer() == false) {
                            mBox.setChecked(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the answer without user input, marked as uncoded, and always reports success: today's
     * date as UTC midnight for date questions, the current instant for all others.
     */
    @Override
    public boolean SilentCaptureResult()
    {

        ResetSubjectAnswer();
        if  (mLogicQuestion.getDateTimeFormat() == eDateTimeFormat.OnlyDate) {
            // store today's date as UTC midnight
            DateTime isoDate = DateTime.now();
            // Date.UTC takes years since 1900 and zero-based months, hence the -1900 and -1; the
            // local calendar day becomes midnight UTC of that same day.
            long newValue = Date.UTC(isoDate.getYear() - 1900, isoDate.getMonthOfYear() - 1, isoDate.getDayOfMonth(), 0, 0, 0);
            getCurrSubjectAnswer().setDateTimeAnswer(newValue);
        }
        else {
            getCurrSubjectAnswer().setDateTimeAnswer(new Date());
        }
        getCurrSubjectAnswer().setHasCode(false);
        return true;
    }

    /**
     * Builds the answer from the current instant with the picker's hour and minute put in, so the
     * date is today and the seconds and milliseconds are those of the moment of the call.
     */
    private void DoAnswerChangedTime() {

        if (mRendered == false)
            return;

        // A picker answer replaces a coded one: the radio is unchecked and the code flag dropped.
        if (mHasRadiosAndText && HasProperCode()) {
            mRadioGroup.ClearCheck();
            getCurrSubjectAnswer().setHasCode(false);
        }
        mTimePicker.clearFocus();
        Date d = new Date();
        d.setHours(mTimePicker.getCurrentHour());
        d.setMinutes(mTimePicker.getCurrentMinute());
        getCurrSubjectAnswer().setDateTimeAnswer(d);
        setErrorMsg("");
    }

    /**
     * Stores the picked day as midnight UTC, so the time zone cannot shift which day is saved.
     */
    private void DoAnswerChangedDate() {
        if (mRendered == false)
            return;

        if (mHasRadiosAndText && HasProperCode()) {
            mRadioGroup.ClearCheck();
            getCurrSubjectAnswer().setHasCode(false);
        }

        mDatePicker.clearFocus();
        DateTime isoDate = mDatePicker.getDate();
        // convert to ISO and store the date only, as UTC midnight
        isoDate = isoDate.withChronology(ISOChronology.getInstance());
        long newValue = Date.UTC(isoDate.getYear() - 1900, isoDate.getMonthOfYear() - 1, isoDate.getDayOfMonth(), 0, 0, 0);
        getCurrSubjectAnswer().setDateTimeAnswer(newValue);
        setErrorMsg("");
    }

    @Override
    public eAnswerPanelType GetBaseAnswerPanelType() {
        return eAnswerPanelType.Linear;
    }

    /**
     * Date counterpart of RenderTime: same box and button wiring, with a calendar picker that
     * takes its initial value and listener through init.
     */
    private void RenderDate(Context inContext) {

        ViewGroup v = (ViewGroup) LayoutInflater.from(inContext).inflate(R.layout.question_datetime_date, mAnswerPanel, true);
        mDatePicker = (CalendarDatePicker) v.findViewById(R.id.ques_datetime_date_dtp);

        mBox = (CheckBox) v.findViewById(R.id.ques_datetime_date_check);

        mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton inButtonView, boolean inIsChecked) {
                if (mRendered == false)
                    return;
                if (inIsChecked) {
                    DoAnswerChangedDate();
                    OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
                } else {
                    getCurrSubjectAnswer().Reset();
                }
            }
        });

        final Button todayBtn = (Button) v.findViewById(R.id.ques_datetime_date_today);


        if (mLogicQuestion.getNoButton()) {
            todayBtn.setVisibility(View.GONE);
        } else {
            todayBtn.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionDateTimeToday));
            todayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Today at start of day in the question's chronology, the same calendar used
                    // for the picker's initial value.
                    DateTime today = DateTime.now().withTimeAtStartOfDay().withChronology(mLogicQuestion.GetChronology());
                    mDatePicker.updateDate(today);
                    if (mBox.isChecked()) {
                        DoAnswerChangedDate();
                        OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
                    } else {
                        mBox.setChecked(true);
                    }
                }
            });
        }

        // Defaults to today; a stored non-coded answer is shown instead and checks the box.
        DateTime time = DateTime.now().withTimeAtStartOfDay().withChronology(mLogicQuestion.GetChronology());
        if (HasProperCode() == false && getCurrSubjectAnswer().IsEmpty() == false) {
            Date dt = GetSafeDateTimeAnswer(new Date());
            time = new DateTime(dt).withChronology(mLogicQuestion.GetChronology());
            mBox.setChecked(true);
        }

        // When the picker reports a change before mRendered is set, the box is bypassed and the
        // date goes straight into the answer, clearing any code first, in the same UTC-midnight
        // form as DoAnswerChangedDate.
        mDatePicker.init(time, new CalendarDatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(CalendarDatePicker view, DateTime date) {
                if (mRendered) {
                    if (mBox.isChecked()) {
                        DoAnswerChangedDate();
                    } else {
                        // With the box off, a date change checks it, which stores and reports
                        // through the box listener, unless the question auto-advances after
                        // answering.
                        if (mLogicQuestion.getAutoAdvanceAfterAnswer() == false) {
                            mBox.setChecked(true);
                        }
                    }
                } else {
                    if (mHasRadiosAndText && HasProperCode()) {
                        mRadioGroup.ClearCheck();
                        getCurrSubjectAnswer().setHasCode(false);
                    }
                    DateTime isoDate = date;
                    // convert to ISO and store the date only, as UTC midnight
                    isoDate = isoDate.withChronology(ISOChronology.getInstance());
                    long newValue = Date.UTC(isoDate.getYear() - 1900, isoDate.getMonthOfYear() - 1, isoDate.getDayOfMonth(), 0, 0, 0);
                    getCurrSubjectAnswer().setDateTimeAnswer(newValue);
                }
            }
        });
    }


    /**
     * Answered means the box is checked; with coded answers an unchecked box still counts when a
     * coded answer is stored. Any exception, such as mBox still null before Render, yields false.
     */
    @Override
    protected boolean getSpecificWasAnsweredCorrectly() {
        boolean retVal = false;
        try {
            if (mTimePicker != null)
                mTimePicker.clearFocus();
            if (mDatePicker != null)
                mDatePicker.clearFocus();

            boolean isChecked = mBox.isChecked();
            retVal = isChecked;
            if (getLogicQuestion().getAnswers().size() > 0) {
                if (isChecked == false) {
                    // Could be answered through Radio
                    retVal = HasProperCode();
                }
            }

        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Radio group callback; a checkedId of -1 (no selection), a pre-render call or a question
     * without coded answers is ignored.
     */
    @Override
    public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {
        if (mRendered == false || mHasRadiosAndText == false || checkedId == -1)
            return;

        try {
            CompoundButton btn = (CompoundButton) group.findViewById(checkedId);
            // The chosen Answer is read from the radio view's tag; a view without one is ignored.
            final Answer ans = (Answer) group.findViewById(checkedId).getTag();

            if (ans != null) {

                if (btn.isChecked()) {

                    // Unchecking the box runs its listener, which resets the answer, before the
                    // scale, code flag and answer ID are written, so this order keeps the coded
                    // answer.
                    ResetSubjectAnswer();
                    setErrorMsg("");
                    mBox.setChecked(false);
                    getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
                    getCurrSubjectAnswer().setHasCode(true);
                    getCurrSubjectAnswer().setIDAnswer(ans.getID());
                    OnAnswerUpdated();

                } else {
                    // An unchecked radio clears the answer only when a single answer is shown as a
                    // check box.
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

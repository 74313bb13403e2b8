/*
 * Shows a Joda DateTime as three NumberPicker wheels for day, month and year, in the order that
 * the date's chronology or the device locale gives. A wheel change goes through one shared
 * listener. That listener turns the step into a date offset, clamps the result to the min/max
 * range in setDate, redraws every wheel from the new date in updateSpinners, and then notifies the
 * listener. Programmatic changes through updateDate, setMinDate and setMaxDate follow the same
 * clamp-and-redraw path but send no notification. Saved state holds only the date.
 */
package jaltadex.zenrimex.android.controls.calendarPicker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.numberpicker.NumberPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;

/**
 * 
 * A date picker that works with Joda DateTime values.
 * If the date format order changes ( say from MM/DD/YYYY to YYYY/MM/DD - ISO Chronology )
 * then the order of the spinners will be re-ordered to match.
 */

public class CalendarDatePicker extends FrameLayout {

    /**
     * Tag used only by the warning in parseDate; it is the simple name of the platform DatePicker
     * class.
     */
    private static final String LOG_TAG = DatePicker.class.getSimpleName();

    private static final boolean DEFAULT_ENABLED_STATE = true;

    private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * The constructor turns the default bounds into 1 January 1900 and 31 December 2100 at
     * midnight, in the ISO calendar and the default time zone.
     */
    private static final int DEFAULT_START_YEAR = 1900;

    private static final int DEFAULT_END_YEAR = 2100;

    private final NumberPicker mDaySpinner;

    private final NumberPicker mMonthSpinner;

    private final NumberPicker mYearSpinner;

    private final LinearLayout mSpinners;

    /**
     * Selected date; setDate and the min/max setters keep it inside mMinDate..mMaxDate, and its
     * chronology decides the month names, the wheel order and the year numbers shown.
     */
    private DateTime mCurrentDate;

    private DateTime mMinDate;

    private DateTime mMaxDate;

    private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);
    /**
     * Wheel order as 'd', 'M' and 'y' characters; it is null until the first reorderSpinners call,
     * so that call always loads the wheels once.
     */
    private char[] mDateFormatOrder;

    /**
     * Told only of changes the user makes on the wheels; may be null.
     */
    private OnDateChangedListener mOnDateChangedListener;

    /**
     * Own copy of the enabled flag, starting true, so setEnabled can skip repeats and isEnabled
     * answers from it.
     */
    private boolean mIsEnabled = DEFAULT_ENABLED_STATE;

    /**
     * The callback used to indicate the user changes\ the date.
     */
    public interface OnDateChangedListener {

        /**
         * Called upon a date change.
         * 
         * @param inView
         *            The view associated with this listener.
         * @param inDate
         *            The new date
         */
        void onDateChanged(CalendarDatePicker inView, DateTime inDate);
    }

    /**
     * @param inContext
     *            The application's environment.
     */
    public CalendarDatePicker(Context inContext) {
        this(inContext, null);
    }

    /**
     * @param inContext
     *            The application's environment.
     * @param inAttrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public CalendarDatePicker(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
        LayoutInflater inflater = (LayoutInflater) inContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.date_picker, this, true);

        // One listener serves all three wheels and tells them apart by identity; any other picker
        // throws IllegalArgumentException.
        NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker inPicker, int inOldVal, int inNewVal) {
                DateTime tempDate = mCurrentDate;

                if (inPicker == mDaySpinner) {
                    int maxDayOfMonth = mDaySpinner.getMaxValue();
                    // The day wheel wraps, so a jump from the last value to 1 counts as one step
                    // forward, not a large step back, and Joda rolls it into the next month: 31
                    // January with the wheel wrapping to 1 becomes 1 February.
                    if (inOldVal == maxDayOfMonth && inNewVal == 1) {
                        tempDate = tempDate.dayOfMonth().addToCopy(1);
                    } else if (inOldVal == 1 && inNewVal == maxDayOfMonth) {
                        tempDate = tempDate.dayOfMonth().addToCopy(-1);
                    } else {
                        // Other moves add the difference, e.g. 10 to 13 adds three days; any
                        // overflow carries into the month.
                        tempDate = tempDate.dayOfMonth().addToCopy(inNewVal - inOldVal);
                    }
                } else if (inPicker == mMonthSpinner) {
                    // month values start at 1, so a wrap is between the max value and 1
                    int maxMonth = mMonthSpinner.getMaxValue();
                    // Months follow the same wrap rule: December wrapping to 1 adds one month and
                    // gives January of the next year.
                    if (inOldVal == maxMonth && inNewVal == 1) {
                        tempDate = tempDate.monthOfYear().addToCopy(1);
                    } else if (inOldVal == 1 && inNewVal == maxMonth) {
                        tempDate = tempDate.monthOfYear().addToCopy(-1);
                    } else {
                        tempDate = tempDate.monthOfYear().addToCopy(inNewVal - inOldVal);
                    }
                } else if (inPicker == mYearSpinner) {
                    // The year wheel does not wrap, so its new value is used directly; Joda moves
                    // 29 February to the 28th in a non-leap year.
                    tempDate = tempDate.withYear(inNewVal);
                } else {
                    throw new IllegalArgumentException();
                }

                // now set the date to the adjusted one
                setDate(tempDate);
                // Clamping happens before the redraw, so a step past the range snaps back and the
                // wheels show the clamped date, with the day count refreshed for the new month.
                updateSpinners();
                notifyDateChanged();
            }
        };

        mSpinners = (LinearLayout) findViewById(R.id.pickers);

        // day
        mDaySpinner = (NumberPicker) findViewById(R.id.day);
        // The month wheel uses twice the long-press update interval of the day and year wheels.
        mDaySpinner.setOnLongPressUpdateInterval(100);
        mDaySpinner.setOnValueChangedListener(onChangeListener);

        // month
        mMonthSpinner = (NumberPicker) findViewById(R.id.month);
        mMonthSpinner.setOnLongPressUpdateInterval(200);
        mMonthSpinner.setOnValueChangedListener(onChangeListener);
        
        // year
        mYearSpinner = (NumberPicker) findViewById(R.id.year);
        mYearSpinner.setOnLongPressUpdateInterval(100);
        mYearSpinner.setOnValueChangedListener(onChangeListener);

        // default date range
        mMinDate = new DateTime(DEFAULT_START_YEAR, 1, 1, 0, 0);
        // Both bounds must exist before init below, because setDate reads them to clamp the first
        // date.
        mMaxDate = new DateTime(DEFAULT_END_YEAR, 12, 31, 0, 0);

        // initialize to current date
        init(new DateTime(), null);
        // init has already ordered the wheels because mCurrentDate was null; this second pass
        // reloads them only if the order now differs.
        if (!isInEditMode())
            reorderSpinners();
    }

   
    /**
     * Replaces the lower bound and, if needed, pulls the current date up to it in the current
     * chronology; the listener is not notified.
     */
    public void setMinDate(DateTime date) {
        mMinDate = date;

        if (mCurrentDate.isBefore(mMinDate)) {
            mCurrentDate = mMinDate.withChronology(mCurrentDate.getChronology());
        }

        updateSpinners();
    }

    /**
     * Mirrors setMinDate for the upper bound.
     */
    public void setMaxDate(DateTime date) {
        mMaxDate = date;

        if (mCurrentDate.isAfter(mMaxDate)) {
            mCurrentDate = mMaxDate.withChronology(mCurrentDate.getChronology());
        }

        updateSpinners();
    }

    @Override
    public void setEnabled(boolean inEnabled) {
        // A repeated call with the same value returns early, so the wheels are touched only on a
        // real change.
        if (mIsEnabled == inEnabled) {
            return;
        }
        super.setEnabled(inEnabled);
        mDaySpinner.setEnabled(inEnabled);
        mMonthSpinner.setEnabled(inEnabled);
        mYearSpinner.setEnabled(inEnabled);
        mIsEnabled = inEnabled;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Gets whether the spinners are shown.
     * 
     * @return True if the spinners are shown.
     */
    public boolean getSpinnersShown() {
        // isShown also reports false when an ancestor is hidden or the view is detached, so it can
        // differ from the visibility set below.
        return mSpinners.isShown();
    }

    /**
     * Sets whether the spinners are shown.
     * 
     * @param inShown
     *            True if the spinners are to be shown.
     */
    public void setSpinnersShown(boolean inShown) {
        mSpinners.setVisibility(inShown ? View.VISIBLE : View.GONE);
    }


    
	/**
	 * Looks up the wheel order for the current chronology, using ISO when no date is set, and
	 * rebuilds the wheels only when the order differs from the stored one.
	 */
	private void reorderSpinners() {
		Chronology chronology ;
        if (mCurrentDate == null) {
        	chronology = ISOChronology.getInstance();
 
        } else
        	chronology = mCurrentDate.getChronology();
        char [] newOrder = CalendarLocaleInfo.GetDateFormatOrder(getContext(),chronology,false);
        if (Arrays.equals(newOrder, mDateFormatOrder) == false) {
        	mDateFormatOrder = newOrder;
            // The device fallback can return a whole pattern whose separator characters make
            // LoadSpinners throw; the wheels then fall back to month, day, year.
            try {
            	LoadSpinners();
            } catch (IllegalArgumentException ex) {
            	Logger.LogError ( "Unkonwn DateFormatOrder: " + new String (mDateFormatOrder));
            	mDateFormatOrder = new char[] { 'M', 'd', 'y' };
            	LoadSpinners();
            }

        }
	}


	/**
	 * Rebuilds the wheel row from mDateFormatOrder; clearing first lets a retry after a partial
	 * failure start from an empty row. Repeated letters add their wheel once, an unknown letter
	 * throws IllegalArgumentException, and an empty order leaves no wheels.
	 */
	private void LoadSpinners() {
		mSpinners.removeAllViews();
        final int spinnerCount = mDateFormatOrder.length;

        for (int i = 0; i < spinnerCount; i++) {
            switch (mDateFormatOrder[i]) {
                case 'd':
                	if (mSpinners.indexOfChild(mDaySpinner)==-1) {
                		mSpinners.addView(mDaySpinner);
                	};
                    break;
                case 'M':
                	if (mSpinners.indexOfChild(mMonthSpinner)==-1) {
                    mSpinners.addView(mMonthSpinner);
                	}
                    break;
                case 'y':
                	if (mSpinners.indexOfChild(mYearSpinner)==-1) {
                    mSpinners.addView(mYearSpinner);
                	}
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
	}

    /**
     * Restores only this view's own state, not the children's, so the wheels show values drawn
     * from the restored date rather than their own saved ones.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only the date is saved; the range, the enabled flag and the listener are not.
        return new SavedState(superState, getDate());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The restored date is clamped against the current range before the wheels are redrawn.
        setDate(ss.mDate);
        updateSpinners();
    }

    /**
     * Initialize the state. If the provided values designate an inconsistent
     * date the values are normalized before updating the spinners.
     * 
     * @param inDate
     *            The initial date.
     * @param inOnDateChangedListener
     *            How user is notified date is changed by user, can be null.
     */
    public void init(DateTime inDate, OnDateChangedListener inOnDateChangedListener) {
        // updateDate never notifies, so setting the listener afterwards loses no event.
        updateDate(inDate);
        mOnDateChangedListener = inOnDateChangedListener;
    }

    /**
     * Updates the current date.
     * 
     * @param inDate
     *            to use
     */
    public void updateDate(DateTime inDate) {
    	boolean reorder ;
    	// The wheel order is looked up by chronology class, so it is recomputed for the first date
    	// and whenever the calendar type changes.
    	reorder = (mCurrentDate == null || inDate.getChronology().getClass()!=mCurrentDate.getChronology().getClass());
        initCalendarsFor(inDate);
        setDate(inDate);
        updateSpinners();
        // Reordering runs after setDate, so it reads the new date's chronology.
        if (reorder)
        	reorderSpinners();
        
    }

    /**
     * Stores the date unclamped; setDate, called right after, replaces it with the clamped value.
     */
    private void initCalendarsFor(DateTime inDate) {
    	mCurrentDate = inDate;
	}



	/**
	 * Returns null instead of throwing when DateTime.parse rejects the text.
	 */
	private DateTime parseDate(String inDateString) {
        DateTime result = null;
        try {
            result = DateTime.parse(inDateString);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Date: parsing failed");
        }
        return result;
    }

    /**
     * Clamps by instant, not by calendar fields; a clamped date takes the bound's instant in the
     * caller's chronology, so 1 January 1900 ISO shown in the Buddhist calendar has year 2443.
     */
    private void setDate(DateTime inDate) {
        
        if (inDate.isBefore(mMinDate.toInstant())) {
            inDate = mMinDate.withChronology(inDate.getChronology());
        } else if (inDate.isAfter(mMaxDate.toInstant())) {
        	inDate = mMaxDate.withChronology(inDate.getChronology());
        }
        mCurrentDate = inDate;
    }

    private void updateSpinners() {

        // Names come from CalendarLocaleInfo for the chronologies it lists, and from the device
        // locale otherwise.
        String[] monthStrings = CalendarLocaleInfo.GetMonthNames(getContext(),mCurrentDate.getChronology());

        // Day
        mDaySpinner.setMinValue(1);
        // The day range follows the current month, e.g. 29 for February 2024 and 31 for January.
        mDaySpinner.setMaxValue(mCurrentDate.dayOfMonth().getMaximumValue());
        mDaySpinner.setWrapSelectorWheel(true);
        
        // Month
        mMonthSpinner.setDisplayedValues(null);
        // Displayed names are cleared before the range changes and set again afterwards, so old
        // names are never paired with a new month count; Coptic and Ethiopic years have 13 months.
        mMonthSpinner.setMinValue(1);
        mMonthSpinner.setMaxValue(mCurrentDate.monthOfYear().getMaximumValue());
        mMonthSpinner.setDisplayedValues(monthStrings);
        mMonthSpinner.setWrapSelectorWheel(true);
        

        // Year
        mYearSpinner.setMinValue(mMinDate.withChronology(mCurrentDate.getChronology()).getYear());
        // Both bounds are converted into the current chronology, so the year wheel shows that
        // calendar's year numbers.
        mYearSpinner.setMaxValue(mMaxDate.withChronology(mCurrentDate.getChronology()).getYear());
        mYearSpinner.setWrapSelectorWheel(false);
        // Values are set only after every range is in place, so each one lies inside its wheel's
        // range.
        mYearSpinner.setValue(mCurrentDate.getYear());
        
        
        // set the spinner values
        mMonthSpinner.setValue(mCurrentDate.getMonthOfYear());
        mDaySpinner.setValue(mCurrentDate.getDayOfMonth());



    }

    /**
     * @return The selected date.
     */
    public DateTime getDate() {
    	return (mCurrentDate);
    }

    /**
     * Sends an accessibility selection event, then passes the already clamped date to the listener
     * if one is set.
     */
    private void notifyDateChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(this, getDate());
        }
    }

    /**
     * Class for managing state storing/restoring.
     */
    private static class SavedState extends BaseSavedState {

        /**
         * The date travels through the parcel as a Serializable DateTime.
         */
        private DateTime mDate;

        /**
         * Constructor called from {@link CalendarDatePicker#onSaveInstanceState()}
         */
        private SavedState(Parcelable inSuperState, DateTime inDate)
        {
            super(inSuperState);
            this.mDate = inDate;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order that writeToParcel writes: the superclass state first, then
            // the date.
            this.mDate = (DateTime)in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel inDest, int inFlags) {
            super.writeToParcel(inDest, inFlags);
            inDest.writeSerializable(this.mDate);
        }

        /**
         * Creator the platform uses to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel inIn) {
                return new SavedState(inIn);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}

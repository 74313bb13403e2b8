package jaltadex.zenrimex.android.controls.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;

import java.util.Locale;

/**
 * A picker of one whole number in [min, max]: an up button, the value (which can be typed over)
 * and a down button, stacked vertically. Holding a button repeats the step every
 * setOnLongPressUpdateInterval milliseconds. With wrapping on, stepping past max gives min and
 * past min gives max; with it off the value stops at the bound. A value can be shown as a text
 * of setDisplayedValues (entry 0 for min).
 * <p>
 * The value changes only through setValue (silently) or through the user (buttons, typing),
 * which reports old and new value to the OnValueChangeListener once per change.
 * <p>
 * XML: the styleable NumberPicker gives internalLayout (the layout holding np__increment,
 * np__numberpicker_input and np__decrement; default number_picker_with_selector_wheel) and
 * internalMinWidth/internalMaxWidth/internalMinHeight/internalMaxHeight; the default style is
 * the theme's numberPickerStyle. The selection-wheel attributes (selectionDivider and the like)
 * have no wheel to apply to here and are ignored.
 */
public class NumberPicker extends LinearLayout
{
	/**
	 * Called when the user changes the value.
	 */
	public interface OnValueChangeListener
	{
		void onValueChange(NumberPicker inPicker, int inOldVal, int inNewVal);
	}

	private static final long kDEFAULT_LONG_PRESS_UPDATE_INTERVAL = 300;

	private final View mIncrementButton;
	private final View mDecrementButton;
	private final EditText mInput;

	private int mMinValue;
	private int mMaxValue;
	private int mValue;
	private boolean mWrapSelectorWheel;
	private String[] mDisplayedValues;
	private long mLongPressUpdateInterval = kDEFAULT_LONG_PRESS_UPDATE_INTERVAL;
	private OnValueChangeListener mOnValueChangeListener;

	private int mMaxWidth = Integer.MAX_VALUE;
	private int mMaxHeight = Integer.MAX_VALUE;

	/** The step (+1 or -1) repeated while a button is held; 0 when none is. */
	private int mRepeatStep;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRepeater = new Runnable()
	{
		@Override
		public void run()
		{
			if (mRepeatStep != 0 && StepBy(mRepeatStep))
				mHandler.postDelayed(this, mLongPressUpdateInterval);
			else
				StopRepeat();
		}
	};

	public NumberPicker(Context inContext)
	{
		this(inContext, null);
	}

	public NumberPicker(Context inContext, AttributeSet inAttrs)
	{
		this(inContext, inAttrs, R.attr.numberPickerStyle);
	}

	public NumberPicker(Context inContext, AttributeSet inAttrs, int inDefStyle)
	{
		super(inContext, inAttrs, inDefStyle);
		setOrientation(VERTICAL);

		int layoutId = R.layout.number_picker_with_selector_wheel;
		TypedArray a = inContext.obtainStyledAttributes(inAttrs, R.styleable.NumberPicker, inDefStyle, 0);
		try
		{
			layoutId = a.getResourceId(R.styleable.NumberPicker_internalLayout, layoutId);
			setMinimumWidth(a.getDimensionPixelSize(R.styleable.NumberPicker_internalMinWidth, 0));
			setMinimumHeight(a.getDimensionPixelSize(R.styleable.NumberPicker_internalMinHeight, 0));
			mMaxWidth = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMaxWidth, Integer.MAX_VALUE);
			mMaxHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMaxHeight, Integer.MAX_VALUE);
		} finally
		{
			a.recycle();
		}

		LayoutInflater.from(inContext).inflate(layoutId, this, true);
		mIncrementButton = findViewById(R.id.np__increment);
		mDecrementButton = findViewById(R.id.np__decrement);
		mInput = (EditText) findViewById(R.id.np__numberpicker_input);

		SetUpButton(mIncrementButton, 1);
		SetUpButton(mDecrementButton, -1);

		mInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					CommitInput();
			}
		});
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_NULL)
					CommitInput();
				return false;
			}
		});
		UpdateView();
	}

	private void SetUpButton(View inButton, final int inStep)
	{
		inButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CommitInput();
				StepBy(inStep);
			}
		});
		inButton.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				CommitInput();
				StopRepeat();
				mRepeatStep = inStep;
				mHandler.post(mRepeater);
				return true;
			}
		});
		inButton.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					StopRepeat();
				// The button's own click and long-click handling still runs.
				return false;
			}
		});
	}

	private void StopRepeat()
	{
		mRepeatStep = 0;
		mHandler.removeCallbacks(mRepeater);
	}

	public void setOnValueChangedListener(OnValueChangeListener inListener)
	{
		mOnValueChangeListener = inListener;
	}

	/**
	 * Milliseconds between steps while a button is held (default 300).
	 */
	public void setOnLongPressUpdateInterval(long inIntervalMillis)
	{
		mLongPressUpdateInterval = inIntervalMillis;
	}

	public int getMaxValue()
	{
		return mMaxValue;
	}

	/**
	 * A minimum above the maximum raises the maximum to it; the value is kept inside the range.
	 */
	public void setMinValue(int inMinValue)
	{
		mMinValue = inMinValue;
		if (mMaxValue < mMinValue)
			mMaxValue = mMinValue;
		mValue = Clamp(mValue);
		UpdateView();
	}

	/**
	 * A maximum below the minimum lowers the minimum to it; the value is kept inside the range.
	 */
	public void setMaxValue(int inMaxValue)
	{
		mMaxValue = inMaxValue;
		if (mMinValue > mMaxValue)
			mMinValue = mMaxValue;
		mValue = Clamp(mValue);
		UpdateView();
	}

	/**
	 * Sets the value without telling the listener; a value outside [min, max] is moved to the
	 * nearer bound.
	 */
	public void setValue(int inValue)
	{
		mValue = Clamp(inValue);
		UpdateView();
	}

	/**
	 * Texts shown instead of the numbers, entry i for value min + i; values past the end of the
	 * array show their number. Null shows numbers again. Typed input is matched against these
	 * texts (ignoring case, a unique prefix is enough).
	 */
	public void setDisplayedValues(String[] inDisplayedValues)
	{
		mDisplayedValues = inDisplayedValues;
		mInput.setRawInputType(inDisplayedValues == null
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
				: InputType.TYPE_CLASS_TEXT);
		UpdateView();
	}

	public void setWrapSelectorWheel(boolean inWrap)
	{
		mWrapSelectorWheel = inWrap;
		UpdateView();
	}

	@Override
	public void setEnabled(boolean inEnabled)
	{
		super.setEnabled(inEnabled);
		if (!inEnabled)
			StopRepeat();
		mInput.setEnabled(inEnabled);
		UpdateView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(CapSpec(widthMeasureSpec, mMaxWidth), CapSpec(heightMeasureSpec, mMaxHeight));
	}

	private static int CapSpec(int inSpec, int inMax)
	{
		if (inMax == Integer.MAX_VALUE)
			return inSpec;
		int mode = MeasureSpec.getMode(inSpec);
		int size = MeasureSpec.getSize(inSpec);
		if (mode == MeasureSpec.UNSPECIFIED)
			return MeasureSpec.makeMeasureSpec(inMax, MeasureSpec.AT_MOST);
		return MeasureSpec.makeMeasureSpec(Math.min(size, inMax), mode);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		StopRepeat();
		super.onDetachedFromWindow();
	}

	private int Clamp(int inValue)
	{
		return Math.max(mMinValue, Math.min(mMaxValue, inValue));
	}

	/**
	 * The value one step (+1/-1) from inValue: past a bound it wraps to the other bound when
	 * wrapping is on, and stays at the bound otherwise.
	 */
	private int Step(int inValue, int inStep)
	{
		int next = inValue + inStep;
		if (next > mMaxValue)
			next = mWrapSelectorWheel ? mMinValue : mMaxValue;
		else if (next < mMinValue)
			next = mWrapSelectorWheel ? mMaxValue : mMinValue;
		return next;
	}

	/**
	 * Steps the value as the user would; returns false when it could not move.
	 */
	private boolean StepBy(int inStep)
	{
		return SetValueByUser(Step(mValue, inStep));
	}

	private boolean SetValueByUser(int inValue)
	{
		int old = mValue;
		int next = Clamp(inValue);
		if (next == old)
		{
			UpdateView();
			return false;
		}
		mValue = next;
		UpdateView();
		if (mOnValueChangeListener != null)
			mOnValueChangeListener.onValueChange(this, old, next);
		return true;
	}

	/**
	 * Takes what was typed: a displayed text (or a unique prefix of one) or a number. Anything
	 * else puts the current value's text back.
	 */
	private void CommitInput()
	{
		String typed = mInput.getText() == null ? "" : mInput.getText().toString().trim();
		if (typed.equals(GetDisplayText(mValue)))
			return;
		Integer parsed = ParseInput(typed);
		if (parsed == null)
			UpdateView();
		else
			SetValueByUser(parsed);
	}

	private Integer ParseInput(String inText)
	{
		if (inText.length() == 0)
			return null;
		if (mDisplayedValues != null)
		{
			String lower = inText.toLowerCase(Locale.getDefault());
			Integer prefixMatch = null;
			int prefixCount = 0;
			for (int i = 0; i < mDisplayedValues.length && mMinValue + i <= mMaxValue; i++)
			{
				String shown = mDisplayedValues[i] == null ? "" : mDisplayedValues[i].toLowerCase(Locale.getDefault());
				if (shown.equals(lower))
					return mMinValue + i;
				if (shown.startsWith(lower))
				{
					prefixMatch = mMinValue + i;
					prefixCount++;
				}
			}
			if (prefixCount == 1)
				return prefixMatch;
		}
		try
		{
			return Integer.valueOf(inText);
		} catch (NumberFormatException ex)
		{
			return null;
		}
	}

	private String GetDisplayText(int inValue)
	{
		int idx = inValue - mMinValue;
		if (mDisplayedValues != null && idx >= 0 && idx < mDisplayedValues.length && mDisplayedValues[idx] != null)
			return mDisplayedValues[idx];
		return Integer.toString(inValue);
	}

	private void UpdateView()
	{
		String text = GetDisplayText(mValue);
		if (mInput.getText() == null || !text.equals(mInput.getText().toString()))
			mInput.setText(text);
		boolean enabled = isEnabled();
		mIncrementButton.setEnabled(enabled && (mWrapSelectorWheel || mValue < mMaxValue));
		mDecrementButton.setEnabled(enabled && (mWrapSelectorWheel || mValue > mMinValue));
	}
}

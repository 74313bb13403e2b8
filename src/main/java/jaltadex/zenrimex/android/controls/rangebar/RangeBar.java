package jaltadex.zenrimex.android.controls.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.drawables.TextImageDrawable;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A horizontal bar of evenly spaced ticks with pins that snap to ticks. Each pin carries a bubble
 * above it (a DrawablePin) showing its tick: the tick's own content for discrete ticks
 * (SetDiscreteTicks), otherwise the tick's value as text.
 * <p>
 * Ticks: either a numeric range (setTickRange, setTickInterval: ticks at start, start +
 * interval, ... up to end) or a list of discrete ticks, whose values are their indices. A
 * discrete tick marked IsDisabled is drawn faded but can still be chosen; the caller decides
 * what choosing it means.
 * <p>
 * Pins: in range mode (setRangeBarEnabled(true)) both pins move and the left one never passes
 * the right one. Otherwise (the default) only the right pin exists for the user: the left pin
 * stays on the first tick.
 * <p>
 * Touch: a press takes the nearer pin (the right one when there is one pin) to the finger and
 * drags it along the bar; whenever the tick under it changes, OnRangeBarChangingListener hears
 * of it. On release the pin snaps to the nearest tick and OnRangeBarChangeListener hears the
 * result, also when a tap left the pin where it was. Setting the pins in code
 * (setRangePinsByIndices / ByValue) tells OnRangeBarChangeListener when a pin moved.
 * <p>
 * Right to left (setRTL): the first tick is at the right end. Positions are kept left to right
 * and mirrored (x becomes width - x) when drawn and when reading touches.
 * <p>
 * XML attributes (styleable RangeBar): tickStart, tickEnd, tickInterval, rangeBar, barColor,
 * barWeight, barPaddingBottom (room under the bar), connectingLineColor/Weight (the stretch
 * between the pins), tickColor, tickHeight, selectorColor, selectorSize (radius of the knob on
 * the bar), pinColor (bubble colour), pinPadding (gap between knob and bubble), pinRadius (the
 * bubble's corner radius) and textColor (value text in the bubble).
 */
public class RangeBar extends View
{
	public interface OnRangeBarChangeListener
	{
		void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
	}

	public interface OnRangeBarChangingListener
	{
		void onRangeChanging(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
	}

	private static final int kNO_PIN = 0;
	private static final int kLEFT_PIN = 1;
	private static final int kRIGHT_PIN = 2;

	/** Width used when the parent sets no limit, in dp. */
	private static final float kDEFAULT_WIDTH_DP = 250;
	/** Ticks closer than this (dp) are not drawn; the pins still snap to them. */
	private static final float kMIN_TICK_SPACING_DP = 4;
	/** Colour of the pin bubble over a disabled discrete tick. */
	private static final int kDISABLED_PIN_COLOR = Color.GRAY;

	// ---- configuration ----
	private float mTickStart = 0;
	private float mTickEnd = 5;
	private float mTickInterval = 1;
	private int mTickCount;
	private ArrayList<DiscreteTick> mDiscreteTicks;
	private boolean mIsRangeBar = false;
	private boolean mRTL;
	private BarHighlightMode mHighlightMode = BarHighlightMode.RangeAndTicks;
	private int mPinTextSizePx;

	private int mBarColor = 0xFFCCCCCC;
	private float mBarWeight;
	private float mBarPaddingBottom;
	private int mConnectingLineColor = 0xFF33B5E5;
	private float mConnectingLineWeight;
	private int mTickColor = 0xFF888888;
	private float mTickHeight;
	private int mSelectorColor = 0xFF33B5E5;
	private float mSelectorRadius;
	private int mPinColor = 0xFF33B5E5;
	private float mPinPadding;
	private float mPinRadius = -1;
	private int mTextColor = Color.WHITE;

	// ---- state ----
	private int mLeftIndex;
	private int mRightIndex;
	private int mDraggedPin = kNO_PIN;
	/** Left-to-right x of the finger while a pin is dragged, kept within the bar. */
	private float mDragX;

	private OnRangeBarChangeListener mChangeListener;
	private OnRangeBarChangingListener mChangingListener;

	// ---- pin bubbles ----
	/** One pin per discrete tick (null entries for ticks without content). */
	private ArrayList<DrawablePin> mTickPins;
	/** Numeric mode: the last bubbles built, with the tick index each shows. */
	private DrawablePin mNumericPinA, mNumericPinB;
	private int mNumericPinAIndex = -1, mNumericPinBIndex = -1;
	/** Bubble sizes that set the bar's end margins and its height; -1 until measured. */
	private float mFirstPinHalfWidth = -1;
	private float mLastPinHalfWidth = -1;
	private float mMaxPinHeight = -1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RangeBar(Context inContext)
	{
		this(inContext, null);
	}

	public RangeBar(Context inContext, AttributeSet inAttrs)
	{
		super(inContext, inAttrs);
		mBarWeight = Dp(2);
		mBarPaddingBottom = Dp(8);
		mConnectingLineWeight = Dp(4);
		mTickHeight = Dp(8);
		mSelectorRadius = Dp(8);
		mPinPadding = Dp(2);
		mPinTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

		if (inAttrs != null)
		{
			TypedArray a = inContext.obtainStyledAttributes(inAttrs, R.styleable.RangeBar);
			try
			{
				mTickStart = a.getFloat(R.styleable.RangeBar_tickStart, mTickStart);
				mTickEnd = a.getFloat(R.styleable.RangeBar_tickEnd, mTickEnd);
				float interval = a.getFloat(R.styleable.RangeBar_tickInterval, mTickInterval);
				if (interval > 0)
					mTickInterval = interval;
				mIsRangeBar = a.getBoolean(R.styleable.RangeBar_rangeBar, mIsRangeBar);
				mBarColor = a.getColor(R.styleable.RangeBar_barColor, mBarColor);
				mBarWeight = a.getDimension(R.styleable.RangeBar_barWeight, mBarWeight);
				mBarPaddingBottom = a.getDimension(R.styleable.RangeBar_barPaddingBottom, mBarPaddingBottom);
				mConnectingLineColor = a.getColor(R.styleable.RangeBar_connectingLineColor, mConnectingLineColor);
				mConnectingLineWeight = a.getDimension(R.styleable.RangeBar_connectingLineWeight, mConnectingLineWeight);
				mTickColor = a.getColor(R.styleable.RangeBar_tickColor, mTickColor);
				mTickHeight = a.getDimension(R.styleable.RangeBar_tickHeight, mTickHeight);
				mSelectorColor = a.getColor(R.styleable.RangeBar_selectorColor, mSelectorColor);
				mSelectorRadius = a.getDimension(R.styleable.RangeBar_selectorSize, mSelectorRadius);
				mPinColor = a.getColor(R.styleable.RangeBar_pinColor, mPinColor);
				mPinPadding = a.getDimension(R.styleable.RangeBar_pinPadding, mPinPadding);
				mPinRadius = a.getDimension(R.styleable.RangeBar_pinRadius, mPinRadius);
				mTextColor = a.getColor(R.styleable.RangeBar_textColor, mTextColor);
			} finally
			{
				a.recycle();
			}
		}
		if (mTickEnd < mTickStart)
			mTickEnd = mTickStart;
		mTickCount = CountTicks(mTickStart, mTickEnd, mTickInterval);
		mRightIndex = 0;
		mLeftIndex = 0;
	}

	// ------------------------------------------------------------------------------------------
	// Listeners and settings
	// ------------------------------------------------------------------------------------------

	public void setOnRangeBarChangedListener(OnRangeBarChangeListener inListener)
	{
		mChangeListener = inListener;
	}

	public void setOnRangeBarChangingListener(OnRangeBarChangingListener inListener)
	{
		mChangingListener = inListener;
	}

	public void setSelectionHighlightMode(BarHighlightMode inMode)
	{
		mHighlightMode = inMode == null ? BarHighlightMode.None : inMode;
		invalidate();
	}

	public void setRTL(boolean inRTL)
	{
		mRTL = inRTL;
		invalidate();
	}

	/**
	 * Text size of the values shown in numeric mode's bubbles (bubbles near the ends of the bar
	 * are drawn smaller to stay inside the view).
	 */
	public void setPinMaxTextSizePx(int inSizePx)
	{
		mPinTextSizePx = inSizePx;
		ResetNumericPins();
		RequestNewSize();
	}

	/**
	 * True: two movable pins. False: one pin; the left pin goes to the first tick and stays
	 * there.
	 */
	public void setRangeBarEnabled(boolean inEnabled)
	{
		mIsRangeBar = inEnabled;
		if (!inEnabled)
			mLeftIndex = 0;
		invalidate();
	}

	/**
	 * Numeric ticks from inMin to inMax at the current interval. Leaves discrete mode; the pins
	 * keep their indices as far as the new range has them.
	 */
	public void setTickRange(float inMin, float inMax)
	{
		mDiscreteTicks = null;
		mTickPins = null;
		mTickStart = inMin;
		mTickEnd = Math.max(inMin, inMax);
		OnTicksChanged();
	}

	/**
	 * Distance between numeric ticks; zero or less is ignored.
	 */
	public void setTickInterval(float inInterval)
	{
		if (inInterval <= 0)
			return;
		mDiscreteTicks = null;
		mTickPins = null;
		mTickInterval = inInterval;
		OnTicksChanged();
	}

	/**
	 * One tick per entry, valued 0, 1, ...; each tick's Content is drawn in the bubble of a pin
	 * standing on it. The pins go back to the first tick.
	 */
	public void SetDiscreteTicks(ArrayList<DiscreteTick> inTicks)
	{
		mDiscreteTicks = inTicks == null ? new ArrayList<DiscreteTick>() : new ArrayList<DiscreteTick>(inTicks);
		mTickStart = 0;
		mTickInterval = 1;
		mTickEnd = Math.max(0, mDiscreteTicks.size() - 1);
		mTickPins = new ArrayList<DrawablePin>();
		for (DiscreteTick tick : mDiscreteTicks)
		{
			DrawablePin pin = null;
			if (tick != null && tick.Content != null)
			{
				pin = new DrawablePin(getContext(), this, tick.Content, tick.IsDisabled ? kDISABLED_PIN_COLOR : mPinColor);
				ApplyPinRadius(pin);
				pin.SetScale(1);
			}
			mTickPins.add(pin);
		}
		mLeftIndex = 0;
		mRightIndex = 0;
		OnTicksChanged();
	}

	public float getTickStart()
	{
		return mTickStart;
	}

	public float getTickEnd()
	{
		return mTickEnd;
	}

	public int getRightIndex()
	{
		return mRightIndex;
	}

	/**
	 * The value of the right pin's tick: start + index * interval (the index itself for discrete
	 * ticks).
	 */
	public float getRightValue()
	{
		return TickValue(mRightIndex).floatValue();
	}

	/**
	 * Puts the pins on the ticks with these indices (each kept within the ticks; with one pin the
	 * left index is ignored, and in range mode the left pin is kept at or before the right).
	 */
	public void setRangePinsByIndices(int inLeftIndex, int inRightIndex)
	{
		SetPins(inLeftIndex, inRightIndex);
	}

	/**
	 * Puts the pins on the ticks nearest to these values.
	 */
	public void setRangePinsByValue(float inLeftValue, float inRightValue)
	{
		SetPins(IndexOfValue(inLeftValue), IndexOfValue(inRightValue));
	}

	// ------------------------------------------------------------------------------------------
	// Tick arithmetic
	// ------------------------------------------------------------------------------------------

	/**
	 * Number of ticks from start to end at the interval, counting both ends; the end need not be
	 * on a tick (0..1 at 0.3 gives 0, 0.3, 0.6, 0.9). A small tolerance keeps float error from
	 * losing the last tick (0..1 at 0.1 is 11 ticks).
	 */
	static int CountTicks(float inStart, float inEnd, float inInterval)
	{
		if (inInterval <= 0 || inEnd <= inStart)
			return 1;
		BigDecimal span = Exact(inEnd).subtract(Exact(inStart));
		double steps = span.doubleValue() / Exact(inInterval).doubleValue();
		return (int) Math.floor(steps + 1e-4) + 1;
	}

	private static BigDecimal Exact(float inValue)
	{
		// Float.toString gives the shortest decimal that reads back as the same float ("0.1"),
		// so decimal sums do not collect binary error.
		return new BigDecimal(Float.toString(inValue));
	}

	private BigDecimal TickValue(int inIndex)
	{
		return Exact(mTickStart).add(Exact(mTickInterval).multiply(BigDecimal.valueOf(inIndex)));
	}

	private String TickValueText(int inIndex)
	{
		BigDecimal v = TickValue(inIndex).stripTrailingZeros();
		// stripTrailingZeros turns 100 into 1E+2; plain text keeps "100".
		return v.scale() < 0 ? v.setScale(0).toPlainString() : v.toPlainString();
	}

	/**
	 * Index of the tick nearest to inValue, within the ticks.
	 */
	int IndexOfValue(float inValue)
	{
		double pos = (Exact(inValue).doubleValue() - Exact(mTickStart).doubleValue()) / Exact(mTickInterval).doubleValue();
		return ClampIndex((int) Math.round(pos));
	}

	private int ClampIndex(int inIndex)
	{
		return Math.max(0, Math.min(mTickCount - 1, inIndex));
	}

	private void OnTicksChanged()
	{
		mTickCount = CountTicks(mTickStart, mTickEnd, mTickInterval);
		mLeftIndex = ClampIndex(mLeftIndex);
		mRightIndex = ClampIndex(mRightIndex);
		if (!mIsRangeBar)
			mLeftIndex = 0;
		ResetNumericPins();
		RequestNewSize();
	}

	// ------------------------------------------------------------------------------------------
	// Geometry (left-to-right coordinates)
	// ------------------------------------------------------------------------------------------

	private float Dp(float inDp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDp, getResources().getDisplayMetrics());
	}

	/**
	 * Space kept at each end of the bar: the knob's radius, or half the bubble of the first or
	 * last tick (whichever is wider) but at most a quarter of the width.
	 */
	private float SideMargin()
	{
		MeasureEndPins();
		float bubble = Math.max(mFirstPinHalfWidth, mLastPinHalfWidth);
		float content = getWidth() - getPaddingLeft() - getPaddingRight();
		return Math.max(mSelectorRadius, Math.min(bubble, content / 4));
	}

	float BarLeft()
	{
		return getPaddingLeft() + SideMargin();
	}

	float BarRight()
	{
		return Math.max(BarLeft(), getWidth() - getPaddingRight() - SideMargin());
	}

	private float BarY()
	{
		return getHeight() - getPaddingBottom() - mBarPaddingBottom - mSelectorRadius;
	}

	/**
	 * Left-to-right x of a tick.
	 */
	float TickX(int inIndex)
	{
		if (mTickCount <= 1)
			return BarLeft();
		return BarLeft() + inIndex * (BarRight() - BarLeft()) / (mTickCount - 1);
	}

	/**
	 * Converts between view x and left-to-right x (the same both ways).
	 */
	private float Mirror(float inX)
	{
		return mRTL ? getWidth() - inX : inX;
	}

	/**
	 * The ticks on either side of a left-to-right x and its distance to each; both are the same
	 * tick when x is on it (or beyond an end of the bar).
	 */
	NearestTicksInfo GetNearestTicks(float inLtrX)
	{
		NearestTicksInfo info = new NearestTicksInfo();
		float left = BarLeft();
		float right = BarRight();
		if (mTickCount <= 1 || right <= left || inLtrX <= left)
		{
			info.LeftTickIndex = 0;
			info.RightTickIndex = 0;
		} else if (inLtrX >= right)
		{
			info.LeftTickIndex = mTickCount - 1;
			info.RightTickIndex = mTickCount - 1;
		} else
		{
			float pos = (inLtrX - left) * (mTickCount - 1) / (right - left);
			info.LeftTickIndex = ClampIndex((int) Math.floor(pos));
			info.RightTickIndex = ClampIndex((int) Math.ceil(pos));
		}
		info.DistanceToLeftTick = Math.abs(inLtrX - TickX(info.LeftTickIndex));
		info.DistanceToRightTick = Math.abs(TickX(info.RightTickIndex) - inLtrX);
		return info;
	}

	/**
	 * Index of the tick nearest to a view x (mirrored in right-to-left); halfway goes to the
	 * lower index.
	 */
	int GetNearestTickIndex(float inViewX)
	{
		NearestTicksInfo info = GetNearestTicks(Mirror(inViewX));
		if (info.IsOnTick())
			return info.LeftTickIndex;
		return info.DistanceToLeftTick <= info.DistanceToRightTick ? info.LeftTickIndex : info.RightTickIndex;
	}

	/**
	 * View x of a tick (mirrored in right-to-left).
	 */
	float GetTickViewX(int inIndex)
	{
		return Mirror(TickX(inIndex));
	}

	// ------------------------------------------------------------------------------------------
	// Pins
	// ------------------------------------------------------------------------------------------

	private void ApplyPinRadius(DrawablePin inPin)
	{
		// BubbleDrawer works in dp.
		if (mPinRadius >= 0)
			inPin.mBubbleDrawer.CornerWidth = mPinRadius / getResources().getDisplayMetrics().density;
	}

	private void ResetNumericPins()
	{
		mNumericPinA = null;
		mNumericPinB = null;
		mNumericPinAIndex = -1;
		mNumericPinBIndex = -1;
		mFirstPinHalfWidth = -1;
		mLastPinHalfWidth = -1;
		mMaxPinHeight = -1;
	}

	private DrawablePin CreateNumericPin(int inIndex)
	{
		TextImageDrawable text = new TextImageDrawable(TickValueText(inIndex), mPinTextSizePx, mTextColor, null);
		DrawablePin pin = new DrawablePin(getContext(), this, text, mPinColor);
		ApplyPinRadius(pin);
		pin.SetScale(1);
		return pin;
	}

	/**
	 * The bubble for a tick, or null when the tick has nothing to show. Numeric bubbles are built
	 * on demand; the two most recent are kept.
	 */
	private DrawablePin GetPin(int inIndex)
	{
		if (mTickPins != null)
			return inIndex >= 0 && inIndex < mTickPins.size() ? mTickPins.get(inIndex) : null;
		if (inIndex == mNumericPinAIndex)
			return mNumericPinA;
		if (inIndex == mNumericPinBIndex)
			return mNumericPinB;
		mNumericPinB = mNumericPinA;
		mNumericPinBIndex = mNumericPinAIndex;
		mNumericPinA = CreateNumericPin(inIndex);
		mNumericPinAIndex = inIndex;
		return mNumericPinA;
	}

	/**
	 * Measures half the bubble widths of the first and last tick, if not known yet.
	 */
	private void MeasureEndPins()
	{
		if (mFirstPinHalfWidth < 0 || mLastPinHalfWidth < 0)
		{
			float first = 0, last = 0;
			if (mTickPins != null)
			{
				if (mTickPins.size() > 0)
				{
					first = HalfWidth(mTickPins.get(0));
					last = HalfWidth(mTickPins.get(mTickPins.size() - 1));
				}
			} else
			{
				first = HalfWidth(CreateNumericPin(0));
				last = HalfWidth(CreateNumericPin(mTickCount - 1));
			}
			mFirstPinHalfWidth = first;
			mLastPinHalfWidth = last;
		}
	}

	private static float HalfWidth(DrawablePin inPin)
	{
		return inPin == null ? 0 : inPin.Measure().Width / 2;
	}

	/**
	 * Height of the tallest bubble (discrete), or of the end value's bubble (numeric).
	 */
	private float MaxPinHeight()
	{
		if (mMaxPinHeight < 0)
		{
			float h = 0;
			if (mTickPins != null)
			{
				for (DrawablePin pin : mTickPins)
				{
					if (pin != null)
						h = Math.max(h, pin.Measure().Height);
				}
			} else
			{
				h = Math.max(CreateNumericPin(0).Measure().Height, CreateNumericPin(mTickCount - 1).Measure().Height);
			}
			mMaxPinHeight = h;
		}
		return mMaxPinHeight;
	}

	private void RequestNewSize()
	{
		mFirstPinHalfWidth = -1;
		mLastPinHalfWidth = -1;
		mMaxPinHeight = -1;
		requestLayout();
		invalidate();
	}

	private void SetPins(int inLeftIndex, int inRightIndex)
	{
		int right = ClampIndex(inRightIndex);
		int left = mIsRangeBar ? Math.min(ClampIndex(inLeftIndex), right) : 0;
		boolean changed = left != mLeftIndex || right != mRightIndex;
		mLeftIndex = left;
		mRightIndex = right;
		mDraggedPin = kNO_PIN;
		invalidate();
		if (changed)
			NotifyChanged();
	}

	private void NotifyChanged()
	{
		if (mChangeListener != null)
			mChangeListener.onRangeChanged(this, mLeftIndex, mRightIndex, TickValueText(mLeftIndex), TickValueText(mRightIndex));
	}

	private void NotifyChanging()
	{
		if (mChangingListener != null)
			mChangingListener.onRangeChanging(this, mLeftIndex, mRightIndex, TickValueText(mLeftIndex), TickValueText(mRightIndex));
	}

	// ------------------------------------------------------------------------------------------
	// View
	// ------------------------------------------------------------------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width;
		MeasureSpecMode widthMode = MeasureSpecMode.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpecMode.UNSPECIFIED)
			width = (int) Dp(kDEFAULT_WIDTH_DP);
		else
			// Takes all the width offered, also under AT_MOST (wrap_content in a row).
			width = MeasureSpec.getSize(widthMeasureSpec);

		int desired = (int) Math.ceil(getPaddingTop() + MaxPinHeight() + mPinPadding + 2 * mSelectorRadius
				+ mBarPaddingBottom + getPaddingBottom());
		int height;
		MeasureSpecMode heightMode = MeasureSpecMode.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpecMode.EXACTLY)
			height = heightSize;
		else if (heightMode == MeasureSpecMode.AT_MOST)
			height = Math.min(desired, heightSize);
		else
			height = desired;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float barY = BarY();
		float left = BarLeft();
		float right = BarRight();
		boolean highlight = mHighlightMode != BarHighlightMode.None;

		// Bar
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mBarWeight);
		mPaint.setColor(mBarColor);
		canvas.drawLine(Mirror(left), barY, Mirror(right), barY, mPaint);

		// Ticks, unless they would crowd into a smear
		boolean drawTicks = mTickCount <= 1 || (right - left) / (mTickCount - 1) >= Dp(kMIN_TICK_SPACING_DP);
		if (drawTicks)
		{
			mPaint.setStrokeWidth(Math.max(1, mBarWeight));
			for (int i = 0; i < mTickCount; i++)
			{
				boolean inRange = i >= mLeftIndex && i <= mRightIndex;
				int color = mTickColor;
				if (mHighlightMode == BarHighlightMode.RangeAndTicks && inRange)
					color = mConnectingLineColor;
				if (IsDisabledTick(i))
					color = (color & 0x00FFFFFF) | 0x55000000;
				mPaint.setColor(color);
				float x = Mirror(TickX(i));
				canvas.drawLine(x, barY - mTickHeight / 2, x, barY + mTickHeight / 2, mPaint);
			}
		}

		// Connecting line between the pins
		float leftX = PinX(kLEFT_PIN);
		float rightX = PinX(kRIGHT_PIN);
		mPaint.setStrokeWidth(mConnectingLineWeight);
		mPaint.setColor(highlight ? mConnectingLineColor : mBarColor);
		canvas.drawLine(Mirror(leftX), barY, Mirror(rightX), barY, mPaint);

		// Knobs
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mSelectorColor);
		if (mIsRangeBar)
			canvas.drawCircle(Mirror(leftX), barY, mSelectorRadius, mPaint);
		canvas.drawCircle(Mirror(rightX), barY, mSelectorRadius, mPaint);

		// Bubbles (DrawablePin mirrors by itself, so it gets left-to-right positions)
		float pinY = barY - mSelectorRadius - mPinPadding;
		if (mIsRangeBar)
			DrawPin(canvas, mLeftIndex, leftX, pinY);
		DrawPin(canvas, mRightIndex, rightX, pinY);
	}

	private boolean IsDisabledTick(int inIndex)
	{
		if (mDiscreteTicks == null || inIndex < 0 || inIndex >= mDiscreteTicks.size())
			return false;
		DiscreteTick tick = mDiscreteTicks.get(inIndex);
		return tick != null && tick.IsDisabled;
	}

	/**
	 * Left-to-right x where a pin is drawn: under the finger while dragged, else on its tick.
	 */
	private float PinX(int inPin)
	{
		if (mDraggedPin == inPin)
			return mDragX;
		return TickX(inPin == kLEFT_PIN ? mLeftIndex : mRightIndex);
	}

	private void DrawPin(Canvas inCanvas, int inIndex, float inLtrX, float inY)
	{
		DrawablePin pin = GetPin(inIndex);
		if (pin == null)
			return;
		// Shrinks a bubble that would stick out of the view near either end.
		float half = HalfWidth(pin);
		float room = Math.min(inLtrX, getWidth() - inLtrX);
		float scale = half > 0 && room < half ? Math.max(0.01f, room / half) : 1;
		pin.SetScale(scale);
		pin.SetPosition(inLtrX, inY);
		pin.Draw(inCanvas, mRTL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || mTickCount <= 0)
			return false;
		float ltrX = Math.max(BarLeft(), Math.min(BarRight(), Mirror(event.getX())));
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDraggedPin = ChoosePin(ltrX);
			DisallowParentIntercept(true);
			DragTo(ltrX);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDraggedPin != kNO_PIN)
				DragTo(ltrX);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDraggedPin != kNO_PIN)
			{
				DragTo(ltrX);
				mDraggedPin = kNO_PIN;
				DisallowParentIntercept(false);
				invalidate();
				NotifyChanged();
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * The pin a press at this x takes: the right one with one pin; in range mode the nearer one,
	 * and when both stand on the same tick the left one for a press before it.
	 */
	private int ChoosePin(float inLtrX)
	{
		if (!mIsRangeBar)
			return kRIGHT_PIN;
		float dl = Math.abs(inLtrX - TickX(mLeftIndex));
		float dr = Math.abs(inLtrX - TickX(mRightIndex));
		if (mLeftIndex == mRightIndex)
			return inLtrX < TickX(mLeftIndex) ? kLEFT_PIN : kRIGHT_PIN;
		return dl < dr ? kLEFT_PIN : kRIGHT_PIN;
	}

	private void DragTo(float inLtrX)
	{
		NearestTicksInfo info = GetNearestTicks(inLtrX);
		int index = info.IsOnTick() || info.DistanceToLeftTick <= info.DistanceToRightTick
				? info.LeftTickIndex
				: info.RightTickIndex;
		float x = inLtrX;
		if (mDraggedPin == kLEFT_PIN)
		{
			// The left pin stops at the right one.
			index = Math.min(index, mRightIndex);
			x = Math.min(x, TickX(mRightIndex));
		} else if (mIsRangeBar)
		{
			index = Math.max(index, mLeftIndex);
			x = Math.max(x, TickX(mLeftIndex));
		}
		mDragX = x;
		boolean changed;
		if (mDraggedPin == kLEFT_PIN)
		{
			changed = index != mLeftIndex;
			mLeftIndex = index;
		} else
		{
			changed = index != mRightIndex;
			mRightIndex = index;
		}
		invalidate();
		if (changed)
			NotifyChanging();
	}

	private void DisallowParentIntercept(boolean inDisallow)
	{
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(inDisallow);
	}
}

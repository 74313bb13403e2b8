package jaltadex.zenrimex.android.controls.rangebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import jaltadex.zenrimex.android.drawables.TextImageDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * RangeBar's ticks and pins: values of numeric ticks, snapping a touch to the nearest tick (also
 * right to left), which listener hears what, and the pin rules (one pin keeps the left at the
 * start, in range mode the left pin stops at the right one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RangeBarTest
{
	static final class Recorder implements RangeBar.OnRangeBarChangeListener, RangeBar.OnRangeBarChangingListener
	{
		final List<String> mChanged = new ArrayList<String>();
		final List<String> mChanging = new ArrayList<String>();

		@Override
		public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue)
		{
			mChanged.add(leftPinIndex + "," + rightPinIndex + "=" + leftPinValue + "," + rightPinValue);
		}

		@Override
		public void onRangeChanging(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue)
		{
			mChanging.add(leftPinIndex + "," + rightPinIndex);
		}
	}

	private RangeBar mBar;
	private Recorder mRec;

	@Before
	public void setUp()
	{
		mBar = new RangeBar(RuntimeEnvironment.getApplication());
		mRec = new Recorder();
		mBar.setOnRangeBarChangedListener(mRec);
		mBar.setOnRangeBarChangingListener(mRec);
	}

	private void Layout()
	{
		mBar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mBar.layout(0, 0, mBar.getMeasuredWidth(), mBar.getMeasuredHeight());
	}

	private void Touch(int inAction, float inX)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, inAction, inX, mBar.getHeight() / 2f, 0);
		mBar.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void Tap(float inX)
	{
		Touch(MotionEvent.ACTION_DOWN, inX);
		Touch(MotionEvent.ACTION_UP, inX);
	}

	private float Spacing()
	{
		return mBar.GetTickViewX(1) - mBar.GetTickViewX(0);
	}

	private void NumericZeroToTen()
	{
		mBar.setTickRange(0, 10);
		mBar.setTickInterval(1);
		Layout();
	}

	@Test
	public void valuesAreDecimalExact()
	{
		mBar.setTickRange(0, 1);
		mBar.setTickInterval(0.1f);
		mBar.setRangePinsByValue(0, 0.3f);
		assertEquals(3, mBar.getRightIndex());
		assertEquals(0.3f, mBar.getRightValue(), 0f);
		assertEquals("0,3=0,0.3", mRec.mChanged.get(0));
		mBar.setRangePinsByValue(0, 1);
		assertEquals("0,10=0,1", mRec.mChanged.get(1));
	}

	@Test
	public void touchSnapsToNearestTick()
	{
		NumericZeroToTen();
		float spacing = Spacing();
		assertTrue(spacing > 0);
		Tap(mBar.GetTickViewX(3) + 0.4f * spacing);
		assertEquals(3, mBar.getRightIndex());
		Tap(mBar.GetTickViewX(3) + 0.6f * spacing);
		assertEquals(4, mBar.getRightIndex());
		// Beyond the ends of the bar the pin stays on the end tick.
		Tap(-50);
		assertEquals(0, mBar.getRightIndex());
		Tap(5000);
		assertEquals(10, mBar.getRightIndex());
		assertEquals(10f, mBar.getRightValue(), 0f);
	}

	@Test
	public void dragReportsEachNewTickWhileMovingAndTheResultOnRelease()
	{
		NumericZeroToTen();
		float spacing = Spacing();
		Touch(MotionEvent.ACTION_DOWN, mBar.GetTickViewX(0));
		Touch(MotionEvent.ACTION_MOVE, mBar.GetTickViewX(2));
		Touch(MotionEvent.ACTION_MOVE, mBar.GetTickViewX(2) + 0.2f * spacing);
		Touch(MotionEvent.ACTION_MOVE, mBar.GetTickViewX(5));
		assertEquals(0, mRec.mChanged.size());
		Touch(MotionEvent.ACTION_UP, mBar.GetTickViewX(5));
		assertEquals(2, mRec.mChanging.size());
		assertEquals("0,2", mRec.mChanging.get(0));
		assertEquals("0,5", mRec.mChanging.get(1));
		assertEquals(1, mRec.mChanged.size());
		assertEquals("0,5=0,5", mRec.mChanged.get(0));
	}

	@Test
	public void tapOnTheCurrentTickStillReportsTheResult()
	{
		// AnswerSlider takes the first answer when the user taps the pin where it rests.
		NumericZeroToTen();
		Tap(mBar.GetTickViewX(0));
		assertEquals(0, mRec.mChanging.size());
		assertEquals(1, mRec.mChanged.size());
		assertEquals(0, mBar.getRightIndex());
	}

	@Test
	public void rightToLeftMirrorsTicksAndTouches()
	{
		mBar.setRTL(true);
		NumericZeroToTen();
		// The first tick is at the right end.
		assertTrue(mBar.GetTickViewX(0) > mBar.GetTickViewX(10));
		assertEquals(1000 - mBar.GetTickViewX(2), mBar.GetTickViewX(8), 0.01f);
		Tap(mBar.GetTickViewX(2));
		assertEquals(2, mBar.getRightIndex());
		Tap(995);
		assertEquals(0, mBar.getRightIndex());
	}

	@Test
	public void onePinKeepsTheLeftPinOnTheFirstTick()
	{
		NumericZeroToTen();
		mBar.setRangePinsByIndices(3, 5);
		assertEquals("0,5=0,5", mRec.mChanged.get(0));
		// Indices past the ticks are brought back to the last one.
		mBar.setRangePinsByIndices(0, 99);
		assertEquals(10, mBar.getRightIndex());
	}

	@Test
	public void inRangeModeTheLeftPinStopsAtTheRightPin()
	{
		NumericZeroToTen();
		mBar.setRangeBarEnabled(true);
		mBar.setRangePinsByIndices(2, 5);
		mRec.mChanged.clear();
		// A press nearer the left pin takes it; dragged past the right pin it stops there.
		Touch(MotionEvent.ACTION_DOWN, mBar.GetTickViewX(2));
		Touch(MotionEvent.ACTION_MOVE, mBar.GetTickViewX(8));
		Touch(MotionEvent.ACTION_UP, mBar.GetTickViewX(8));
		assertEquals("5,5=5,5", mRec.mChanged.get(0));
		assertEquals(5, mBar.getRightIndex());
	}

	@Test
	public void discreteTicksAreValuedByIndex()
	{
		ArrayList<DiscreteTick> ticks = new ArrayList<DiscreteTick>();
		for (String s : new String[] { "Bad", "Fair", "Good" })
		{
			DiscreteTick t = new DiscreteTick();
			t.Content = new TextImageDrawable(s, 20, Color.WHITE, null);
			t.IsDisabled = s.equals("Fair");
			ticks.add(t);
		}
		mBar.SetDiscreteTicks(ticks);
		Layout();
		assertEquals(0f, mBar.getTickStart(), 0f);
		assertEquals(2f, mBar.getTickEnd(), 0f);
		// A disabled tick can still be landed on; the caller decides what it means.
		Tap(mBar.GetTickViewX(1));
		assertEquals(1, mBar.getRightIndex());
		Tap(mBar.GetTickViewX(2));
		assertEquals(2, mBar.getRightIndex());
		assertEquals(2f, mBar.getRightValue(), 0f);
		assertTrue(mBar.getMeasuredHeight() > 0);
	}

	@Test
	public void drawsTheHighlightUpToTheSelectedTick()
	{
		NumericZeroToTen();
		mBar.setRangePinsByIndices(0, 7);
		Bitmap bmp = Bitmap.createBitmap(mBar.getWidth(), mBar.getHeight(), Bitmap.Config.ARGB_8888);
		mBar.draw(new Canvas(bmp));
		// The knob (and the highlighted line) has the default highlight colour; past the
		// selected tick the bar has not.
		assertTrue(ColumnHas(bmp, (int) mBar.GetTickViewX(7), 0xFF33B5E5));
		assertTrue(ColumnHas(bmp, (int) mBar.GetTickViewX(3), 0xFF33B5E5));
		assertFalse(ColumnHas(bmp, (int) mBar.GetTickViewX(9), 0xFF33B5E5));
	}

	private static boolean ColumnHas(Bitmap inBmp, int inX, int inColor)
	{
		for (int y = 0; y < inBmp.getHeight(); y++)
		{
			if (inBmp.getPixel(inX, y) == inColor)
				return true;
		}
		return false;
	}

	@Test
	public void disabledBarIgnoresTouches()
	{
		NumericZeroToTen();
		mBar.setEnabled(false);
		Tap(mBar.GetTickViewX(6));
		assertEquals(0, mBar.getRightIndex());
		assertFalse(mRec.mChanged.size() > 0);
	}
}

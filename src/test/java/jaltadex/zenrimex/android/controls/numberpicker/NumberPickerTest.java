package jaltadex.zenrimex.android.controls.numberpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jaltadex.zenrimex.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * NumberPicker as CalendarDatePicker uses it: stepping wraps or stops at the bounds, values set
 * in code are kept in range and not reported, typed month names are taken, and holding a button
 * repeats at the given interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberPickerTest
{
	private NumberPicker mPicker;
	private final List<String> mChanges = new ArrayList<String>();
	private View mUp;
	private View mDown;
	private EditText mInput;

	@Before
	public void setUp()
	{
		mPicker = new NumberPicker(RuntimeEnvironment.getApplication());
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker inPicker, int inOldVal, int inNewVal)
			{
				mChanges.add(inOldVal + ">" + inNewVal);
			}
		});
		mUp = mPicker.findViewById(R.id.np__increment);
		mDown = mPicker.findViewById(R.id.np__decrement);
		mInput = (EditText) mPicker.findViewById(R.id.np__numberpicker_input);
	}

	private String Shown()
	{
		return mInput.getText().toString();
	}

	@Test
	public void wrapsPastTheBoundsWhenWrapping()
	{
		mPicker.setMinValue(1);
		mPicker.setMaxValue(31);
		mPicker.setWrapSelectorWheel(true);
		mPicker.setValue(31);
		mUp.performClick();
		assertEquals("1", Shown());
		mDown.performClick();
		assertEquals("31", Shown());
		// CalendarDatePicker recognises a wrap by exactly these pairs.
		assertEquals("31>1", mChanges.get(0));
		assertEquals("1>31", mChanges.get(1));
	}

	@Test
	public void stopsAtTheBoundsWithoutWrapping()
	{
		mPicker.setMinValue(1900);
		mPicker.setMaxValue(2100);
		mPicker.setWrapSelectorWheel(false);
		mPicker.setValue(2100);
		assertFalse(mUp.isEnabled());
		mUp.performClick();
		assertEquals("2100", Shown());
		assertTrue(mChanges.isEmpty());
		mDown.performClick();
		assertEquals("2099", Shown());
		assertEquals("2100>2099", mChanges.get(0));
		assertTrue(mUp.isEnabled());
	}

	@Test
	public void valuesSetInCodeAreClampedAndNotReported()
	{
		mPicker.setMinValue(1);
		mPicker.setMaxValue(12);
		mPicker.setValue(40);
		assertEquals("12", Shown());
		mPicker.setValue(-3);
		assertEquals("1", Shown());
		// A smaller maximum takes the value with it; a maximum under the minimum lowers it.
		mPicker.setValue(12);
		mPicker.setMaxValue(10);
		assertEquals("10", Shown());
		mPicker.setMaxValue(0);
		assertEquals(0, mPicker.getMaxValue());
		assertEquals("0", Shown());
		assertTrue(mChanges.isEmpty());
	}

	@Test
	public void showsDisplayedValuesAndTakesTypedNames()
	{
		mPicker.setDisplayedValues(null);
		mPicker.setMinValue(1);
		mPicker.setMaxValue(12);
		mPicker.setDisplayedValues(new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
				"Nov", "Dec" });
		mPicker.setValue(2);
		assertEquals("Feb", Shown());

		mInput.setText("oct");
		mInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Oct", Shown());
		assertEquals("2>10", mChanges.get(0));

		// "Ma" fits March and May: not taken, the shown value comes back.
		mInput.setText("Ma");
		mInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Oct", Shown());
		assertEquals(1, mChanges.size());

		// A number in range is taken too.
		mInput.setText("12");
		mInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Dec", Shown());
		assertEquals("10>12", mChanges.get(1));
	}

	@Test
	public void holdingAButtonRepeatsAtTheIntervalUntilReleased()
	{
		mPicker.setMinValue(0);
		mPicker.setMaxValue(100);
		mPicker.setOnLongPressUpdateInterval(100);
		mUp.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", Shown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("3", Shown());

		long now = SystemClock.uptimeMillis();
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0);
		mUp.dispatchTouchEvent(up);
		up.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("3", Shown());
		assertEquals(3, mChanges.size());
	}

	@Test
	public void disabledPickerDisablesItsButtons()
	{
		mPicker.setMinValue(1);
		mPicker.setMaxValue(5);
		mPicker.setWrapSelectorWheel(true);
		mPicker.setEnabled(false);
		assertFalse(mUp.isEnabled());
		assertFalse(mDown.isEnabled());
		mPicker.setEnabled(true);
		assertTrue(mUp.isEnabled());
	}
}

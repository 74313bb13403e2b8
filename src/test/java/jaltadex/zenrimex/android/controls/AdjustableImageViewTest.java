package jaltadex.zenrimex.android.controls;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With adjustViewBounds the header picture takes the offered width and keeps its aspect ratio,
 * also when that means scaling it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdjustableImageViewTest
{
	private AdjustableImageView mView;

	@Before
	public void setUp()
	{
		mView = new AdjustableImageView(RuntimeEnvironment.getApplication());
		ShapeDrawable d = new ShapeDrawable();
		d.setIntrinsicWidth(100);
		d.setIntrinsicHeight(50);
		mView.setImageDrawable(d);
		mView.setAdjustViewBounds(true);
	}

	private void Measure(int inWidthSpec, int inHeightSpec)
	{
		mView.measure(inWidthSpec, inHeightSpec);
	}

	@Test
	public void scalesUpToTheOfferedWidth()
	{
		Measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(1000, mView.getMeasuredWidth());
		assertEquals(500, mView.getMeasuredHeight());
	}

	@Test
	public void limitedHeightNarrowsTheView()
	{
		Measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		assertEquals(600, mView.getMeasuredWidth());
		assertEquals(300, mView.getMeasuredHeight());
	}

	@Test
	public void withoutAdjustViewBoundsTheImageViewRulesApply()
	{
		mView.setAdjustViewBounds(false);
		Measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		assertEquals(100, mView.getMeasuredWidth());
		assertEquals(50, mView.getMeasuredHeight());
	}
}

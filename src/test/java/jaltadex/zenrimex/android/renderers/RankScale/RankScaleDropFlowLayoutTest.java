package jaltadex.zenrimex.android.renderers.RankScale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The topic pool lays tiles out in rows that wrap, takes params brought from an answer grid
 * without their cell margins, and is shaded while a tile is dragged over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankScaleDropFlowLayoutTest
{
	private RankScaleDropFlowLayout mFlow;
	private int mSpacing;

	@Before
	public void setUp()
	{
		mFlow = new RankScaleDropFlowLayout(RuntimeEnvironment.getApplication());
		mSpacing = Math.round(4 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
	}

	private View Tile(int inWidth, int inHeight)
	{
		View v = new View(RuntimeEnvironment.getApplication());
		mFlow.addView(v, new ViewGroup.LayoutParams(inWidth, inHeight));
		return v;
	}

	private void Layout(int inWidth)
	{
		mFlow.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mFlow.layout(0, 0, mFlow.getMeasuredWidth(), mFlow.getMeasuredHeight());
	}

	@Test
	public void tilesWrapIntoRows()
	{
		View a = Tile(100, 40);
		View b = Tile(100, 60);
		View c = Tile(100, 40);
		// Room for two tiles and one gap, not three.
		Layout(200 + mSpacing + 50);
		assertEquals(0, a.getLeft());
		assertEquals(100 + mSpacing, b.getLeft());
		assertEquals(0, b.getTop());
		// The second row starts under the taller tile of the first.
		assertEquals(0, c.getLeft());
		assertEquals(60 + mSpacing, c.getTop());
		assertEquals(60 + mSpacing + 40, mFlow.getMeasuredHeight());
	}

	@Test
	public void paramsFromAnAnswerGridLoseTheirCellMargins()
	{
		View v = new View(RuntimeEnvironment.getApplication());
		FrameLayout.LayoutParams cell = new FrameLayout.LayoutParams(80, 30);
		cell.leftMargin = 150;
		cell.topMargin = 90;
		v.setLayoutParams(cell);
		mFlow.addView(v);
		Layout(400);
		assertEquals(0, v.getLeft());
		assertEquals(0, v.getTop());
		assertEquals(80, v.getWidth());
	}

	@Test
	public void minHeightBeforeTilesAreScaledIsThePoolsMinimum()
	{
		mFlow.setMinimumHeight(48);
		assertEquals(48, mFlow.getMinHeight());
		Layout(400);
		assertEquals(48, mFlow.getMeasuredHeight());
	}

	@Test
	public void shadedWhileATileIsOverIt()
	{
		ColorDrawable normal = new ColorDrawable(Color.WHITE);
		mFlow.setBackground(normal);
		mFlow.onDragEnter(null, 0, 0, 0, 0, null, null);
		assertEquals(Color.LTGRAY, ((ColorDrawable) mFlow.getBackground()).getColor());
		mFlow.onDragExit(null, 0, 0, 0, 0, null, null);
		assertEquals(normal, mFlow.getBackground());
		mFlow.onDragEnter(null, 0, 0, 0, 0, null, null);
		assertTrue(mFlow.acceptDrop(null, 0, 0, 0, 0, null, null));
		mFlow.onDrop(null, 0, 0, 0, 0, null, null);
		assertEquals(normal, mFlow.getBackground());
		// The pool stands for no answer.
		assertNull(mFlow.getAnswer());
	}
}

package jaltadex.zenrimex.android.controls.Drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A drag across a DragLayer as the rank-scale question does it: a tile in box A is long-pressed
 * and dragged to box B. The controller takes the gesture from the tile, tells the boxes where
 * the finger is, and the tile moves itself in onDropCompleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragControllerTest
{
	/** A drop box that records the calls it gets. */
	static final class Box extends FrameLayout implements DropTarget
	{
		final List<String> mCalls = new ArrayList<String>();
		boolean mAccept = true;

		Box(Context inContext)
		{
			super(inContext);
		}

		@Override
		public void onDrop(DragSource s, int x, int y, int xo, int yo, DragView v, Object info)
		{
			mCalls.add("drop " + x + "," + y + " " + xo + "," + yo + " " + info);
		}

		@Override
		public void onDragEnter(DragSource s, int x, int y, int xo, int yo, DragView v, Object info)
		{
			mCalls.add("enter");
		}

		@Override
		public void onDragOver(DragSource s, int x, int y, int xo, int yo, DragView v, Object info)
		{
			if (mCalls.isEmpty() || !mCalls.get(mCalls.size() - 1).equals("over"))
				mCalls.add("over");
		}

		@Override
		public void onDragExit(DragSource s, int x, int y, int xo, int yo, DragView v, Object info)
		{
			mCalls.add("exit");
		}

		@Override
		public boolean acceptDrop(DragSource s, int x, int y, int xo, int yo, DragView v, Object info)
		{
			return mAccept;
		}

		@Override
		public Rect estimateDropLocation(DragSource s, int x, int y, int xo, int yo, DragView v, Object info, Rect r)
		{
			return null;
		}

		@Override
		public void onDropCompleted(View inTarget, boolean inSuccess)
		{
		}
	}

	/** A tile that moves itself into the box it was dropped on. */
	static final class Tile extends View implements DragSource
	{
		final List<String> mCompleted = new ArrayList<String>();
		boolean mAllow = true;

		Tile(Context inContext)
		{
			super(inContext);
			setClickable(true);
		}

		@Override
		public void setDragController(DragController inDragger)
		{
		}

		@Override
		public boolean allowDrag()
		{
			return mAllow;
		}

		@Override
		public View onDropCompleted(View target, boolean success)
		{
			mCompleted.add((target == null ? "none" : target.getTag()) + " " + success);
			if (success && target != getParent())
			{
				((ViewGroup) getParent()).removeView(this);
				((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(50, 50));
			}
			return this;
		}
	}

	private DragLayer mLayer;
	private Box mA;
	private Box mB;
	private Tile mTile;
	private DragController mController;
	private int mLayerX;
	private int mLayerY;

	@Before
	public void setUp()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mLayer = new DragLayer(activity, null);
		mA = new Box(activity);
		mA.setTag("A");
		mB = new Box(activity);
		mB.setTag("B");
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(200, 200);
		FrameLayout.LayoutParams pb = new FrameLayout.LayoutParams(200, 200);
		pb.leftMargin = 200;
		mLayer.addView(mA, pa);
		mLayer.addView(mB, pb);
		mTile = new Tile(activity);
		FrameLayout.LayoutParams pt = new FrameLayout.LayoutParams(50, 50);
		pt.leftMargin = 10;
		pt.topMargin = 10;
		mA.addView(mTile, pt);
		activity.setContentView(mLayer, new ViewGroup.LayoutParams(400, 200));
		shadowOf(Looper.getMainLooper()).idle();

		mController = new DragController(activity);
		mLayer.setDragController(mController);
		mController.addDropTarget(mA);
		mController.addDropTarget(mB);
		int[] loc = new int[2];
		mLayer.getLocationOnScreen(loc);
		mLayerX = loc[0];
		mLayerY = loc[1];
	}

	/**
	 * Sends an event to the layer at a point given in layer coordinates (raw = screen).
	 */
	private void Send(int inAction, int inX, int inY)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, inAction, inX + mLayerX, inY + mLayerY, 0);
		ev.offsetLocation(-mLayerX, -mLayerY);
		mLayer.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void PressTileAndStartDrag()
	{
		// The press lands on the tile 20 px into it; a long click would start the drag here.
		Send(MotionEvent.ACTION_DOWN, 30, 30);
		mController.startDrag(mTile, mTile, "topic", DragController.DRAG_ACTION_MOVE);
	}

	@Test
	public void dropOnAnotherBoxMovesTheTile()
	{
		PressTileAndStartDrag();
		assertEquals(3, mLayer.getChildCount()); // the floating picture is on the layer
		Send(MotionEvent.ACTION_MOVE, 150, 100);
		Send(MotionEvent.ACTION_MOVE, 300, 120);
		Send(MotionEvent.ACTION_UP, 300, 120);

		assertEquals("[enter, over, exit]", mA.mCalls.toString());
		// B gets the point in its own coordinates and the touch point within the tile.
		assertEquals("[enter, over, drop 100,120 20,20 topic]", mB.mCalls.toString());
		assertEquals("[B true]", mTile.mCompleted.toString());
		assertSame(mB, mTile.getParent());
		assertEquals(2, mLayer.getChildCount());
	}

	@Test
	public void dropOutsideEveryBoxLeavesTheTile()
	{
		PressTileAndStartDrag();
		Send(MotionEvent.ACTION_MOVE, 300, 120);
		Send(MotionEvent.ACTION_MOVE, 450, 120);
		Send(MotionEvent.ACTION_UP, 450, 120);
		assertEquals("[none false]", mTile.mCompleted.toString());
		assertSame(mA, mTile.getParent());
		assertEquals("[enter, over, exit]", mB.mCalls.toString());
	}

	@Test
	public void refusedDropIsReportedAsFailed()
	{
		mB.mAccept = false;
		PressTileAndStartDrag();
		Send(MotionEvent.ACTION_MOVE, 300, 120);
		Send(MotionEvent.ACTION_UP, 300, 120);
		assertEquals("[enter, over, exit]", mB.mCalls.toString());
		assertEquals("[B false]", mTile.mCompleted.toString());
		assertSame(mA, mTile.getParent());
	}

	@Test
	public void backKeyCancelsTheDrag()
	{
		PressTileAndStartDrag();
		Send(MotionEvent.ACTION_MOVE, 300, 120);
		assertTrue(mLayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(mLayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("[none false]", mTile.mCompleted.toString());
		assertEquals("exit", mB.mCalls.get(mB.mCalls.size() - 1));
		assertEquals(2, mLayer.getChildCount());
		// Afterwards touches go to the views again.
		Send(MotionEvent.ACTION_UP, 300, 120);
		assertEquals(1, mTile.mCompleted.size());
	}

	@Test
	public void sourceThatRefusesStartsNoDrag()
	{
		mTile.mAllow = false;
		PressTileAndStartDrag();
		assertEquals(2, mLayer.getChildCount());
		Send(MotionEvent.ACTION_MOVE, 300, 120);
		Send(MotionEvent.ACTION_UP, 300, 120);
		assertTrue(mTile.mCompleted.isEmpty());
		assertTrue(mB.mCalls.isEmpty());
		assertFalse(mLayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void hiddenBoxIsNotATarget()
	{
		mB.setVisibility(View.INVISIBLE);
		PressTileAndStartDrag();
		Send(MotionEvent.ACTION_MOVE, 300, 120);
		Send(MotionEvent.ACTION_UP, 300, 120);
		assertEquals("[none false]", mTile.mCompleted.toString());
		assertTrue(mB.mCalls.isEmpty());
	}
}

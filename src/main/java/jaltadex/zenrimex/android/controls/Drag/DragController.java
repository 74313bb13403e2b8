package jaltadex.zenrimex.android.controls.Drag;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Runs one drag-and-drop at a time between a DragSource and the registered DropTargets.
 * <p>
 * A DragLayer high in the view tree passes its touch and key events here (the layer learns of
 * the controller through DragLayer.setDragController). Outside a drag nothing is taken: touches
 * go on to the views as usual, and the controller only notes where a press went down. A source
 * calls startDrag, typically from a long click; from then on the layer takes the gesture:
 * <ul>
 * <li>a picture of the dragged view (DragView) follows the finger on top of the DragLayer;</li>
 * <li>a target under the finger hears onDragEnter once, onDragOver on each move and onDragExit
 * when the finger leaves it;</li>
 * <li>on release over a target, acceptDrop decides: if accepted the target gets onDrop, else
 * onDragExit; then the source gets onDropCompleted(target, accepted). Released over no target,
 * or cancelled (the gesture cancelled, or the back key), the source gets onDropCompleted(null,
 * false).</li>
 * </ul>
 * A target is hit when the finger is inside its screen rectangle (getLocationOnScreen plus the
 * size of getHitRect); hidden targets are skipped and, of overlapping targets, the one registered
 * last wins. Targets get x/y in their own coordinates and the offsets of the touch point within
 * the dragged view.
 */
public class DragController
{
	/** The dragged view is moved to the target. */
	public static final int DRAG_ACTION_MOVE = 0;
	/** A copy of the dragged view goes to the target; the original stays. */
	public static final int DRAG_ACTION_COPY = 1;

	// The DropTarget calls made by CallTarget
	private static final int kENTER = 0;
	private static final int kOVER = 1;
	private static final int kEXIT = 2;
	private static final int kACCEPT = 3;
	private static final int kDROP = 4;

	private final Context mContext;
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

	private boolean mDragging;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	/** Where the DragView is shown: the DragLayer above the dragged view. */
	private ViewGroup mLayer;
	private DropTarget mLastTarget;
	/** Touch point within the dragged view. */
	private int mTouchOffsetX;
	private int mTouchOffsetY;

	/** Screen position of the last press that has not been released yet. */
	private boolean mHaveDown;
	private float mDownRawX;
	private float mDownRawY;

	private final int[] mCoords = new int[2];
	private final Rect mRect = new Rect();

	public DragController(Context inContext)
	{
		mContext = inContext;
	}

	public void addDropTarget(DropTarget inTarget)
	{
		if (inTarget != null && !mDropTargets.contains(inTarget))
			mDropTargets.add(inTarget);
	}

	/**
	 * Starts dragging inView for inSource, unless a drag is running or the source does not allow
	 * it now. The drag begins at the press that is down (the middle of the view when there is
	 * none).
	 * 
	 * @param inDragInfo
	 *            handed to the targets with every call
	 * @param inDragAction
	 *            DRAG_ACTION_MOVE or DRAG_ACTION_COPY; the controller runs both alike, the source
	 *            moves or copies its view in onDropCompleted
	 */
	public void startDrag(View inView, DragSource inSource, Object inDragInfo, int inDragAction)
	{
		if (mDragging || inView == null)
			return;
		if (inSource != null && !inSource.allowDrag())
			return;

		inView.getLocationOnScreen(mCoords);
		int viewX = mCoords[0];
		int viewY = mCoords[1];
		float rawX = mHaveDown ? mDownRawX : viewX + inView.getWidth() / 2f;
		float rawY = mHaveDown ? mDownRawY : viewY + inView.getHeight() / 2f;

		mDragging = true;
		mDragSource = inSource;
		mDragInfo = inDragInfo;
		mTouchOffsetX = (int) rawX - viewX;
		mTouchOffsetY = (int) rawY - viewY;
		mLastTarget = null;

		mLayer = FindLayer(inView);
		if (mLayer != null)
		{
			mDragView = new DragView(mContext, DragView.CreateBitmap(inView), mTouchOffsetX, mTouchOffsetY);
			mLayer.getLocationOnScreen(mCoords);
			mDragView.show(mLayer, (int) rawX - mCoords[0], (int) rawY - mCoords[1]);
		}
		UpdateTarget(rawX, rawY);
	}

	/**
	 * The DragLayer holding inView, or null (then no picture follows the finger).
	 */
	private static DragLayer FindLayer(View inView)
	{
		ViewParent p = inView.getParent();
		while (p != null)
		{
			if (p instanceof DragLayer)
				return (DragLayer) p;
			p = p.getParent();
		}
		return null;
	}

	/**
	 * During a drag all keys are taken; back cancels the drag.
	 */
	public boolean dispatchKeyEvent(KeyEvent inEvent)
	{
		if (!mDragging)
			return false;
		if (inEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && inEvent.getAction() == KeyEvent.ACTION_UP)
			CancelDrag();
		return true;
	}

	/**
	 * Notes presses; takes the gesture (returns true) while a drag runs. The event that is taken
	 * is handled here, because the layer does not pass it on to onTouchEvent.
	 */
	public boolean onInterceptTouchEvent(MotionEvent inEvent)
	{
		int action = inEvent.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
		{
			mHaveDown = true;
			mDownRawX = inEvent.getRawX();
			mDownRawY = inEvent.getRawY();
		}
		if (mDragging)
		{
			HandleDragEvent(inEvent);
			return true;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			mHaveDown = false;
		return false;
	}

	public boolean onTouchEvent(MotionEvent inEvent)
	{
		if (!mDragging)
		{
			int action = inEvent.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				mHaveDown = false;
			return false;
		}
		HandleDragEvent(inEvent);
		return true;
	}

	/**
	 * Focus moves are swallowed during a drag.
	 */
	public boolean dispatchUnhandledMove(View inFocused, int inDirection)
	{
		return mDragging;
	}

	private void HandleDragEvent(MotionEvent inEvent)
	{
		float rawX = inEvent.getRawX();
		float rawY = inEvent.getRawY();
		switch (inEvent.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			MoveDragView(rawX, rawY);
			UpdateTarget(rawX, rawY);
			break;
		case MotionEvent.ACTION_UP:
			MoveDragView(rawX, rawY);
			UpdateTarget(rawX, rawY);
			Drop(rawX, rawY);
			break;
		case MotionEvent.ACTION_CANCEL:
			CancelDrag();
			break;
		default:
			break;
		}
	}

	private void MoveDragView(float inRawX, float inRawY)
	{
		if (mDragView != null && mLayer != null)
		{
			mLayer.getLocationOnScreen(mCoords);
			mDragView.move((int) inRawX - mCoords[0], (int) inRawY - mCoords[1]);
		}
	}

	/**
	 * The target under a screen point, or null.
	 */
	private DropTarget FindTarget(float inRawX, float inRawY)
	{
		for (int i = mDropTargets.size() - 1; i >= 0; i--)
		{
			DropTarget target = mDropTargets.get(i);
			if (target instanceof View && !((View) target).isShown())
				continue;
			target.getHitRect(mRect);
			target.getLocationOnScreen(mCoords);
			if (inRawX >= mCoords[0] && inRawX < mCoords[0] + mRect.width() && inRawY >= mCoords[1]
					&& inRawY < mCoords[1] + mRect.height())
				return target;
		}
		return null;
	}

	/**
	 * Tells the targets the finger moved: exit/enter when it changed target, over for the one
	 * under it.
	 */
	private void UpdateTarget(float inRawX, float inRawY)
	{
		DropTarget target = FindTarget(inRawX, inRawY);
		if (target != mLastTarget)
		{
			if (mLastTarget != null)
				CallTarget(mLastTarget, kEXIT, inRawX, inRawY);
			if (target != null)
				CallTarget(target, kENTER, inRawX, inRawY);
			mLastTarget = target;
		}
		if (target != null)
			CallTarget(target, kOVER, inRawX, inRawY);
	}

	/**
	 * Calls one DropTarget method with the point in the target's own coordinates.
	 */
	private boolean CallTarget(DropTarget inTarget, int inWhat, float inRawX, float inRawY)
	{
		inTarget.getLocationOnScreen(mCoords);
		int x = (int) inRawX - mCoords[0];
		int y = (int) inRawY - mCoords[1];
		switch (inWhat)
		{
		case kENTER:
			inTarget.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			return true;
		case kOVER:
			inTarget.onDragOver(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			return true;
		case kEXIT:
			inTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			return true;
		case kACCEPT:
			return inTarget.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
		case kDROP:
			inTarget.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			return true;
		default:
			return false;
		}
	}

	private void Drop(float inRawX, float inRawY)
	{
		DropTarget target = FindTarget(inRawX, inRawY);
		DragSource source = mDragSource;
		boolean accepted = false;
		if (target != null)
		{
			accepted = CallTarget(target, kACCEPT, inRawX, inRawY);
			if (accepted)
				CallTarget(target, kDROP, inRawX, inRawY);
			else
				CallTarget(target, kEXIT, inRawX, inRawY);
		}
		// The picture goes before the source rearranges its views.
		EndDrag();
		if (source != null)
			source.onDropCompleted(target instanceof View ? (View) target : null, accepted);
	}

	private void CancelDrag()
	{
		if (!mDragging)
			return;
		if (mLastTarget != null)
			CallTarget(mLastTarget, kEXIT, mDownRawX, mDownRawY);
		DragSource source = mDragSource;
		EndDrag();
		if (source != null)
			source.onDropCompleted(null, false);
	}

	private void EndDrag()
	{
		mDragging = false;
		mHaveDown = false;
		mLastTarget = null;
		mDragSource = null;
		mDragInfo = null;
		if (mDragView != null)
		{
			mDragView.remove();
			mDragView = null;
		}
		mLayer = null;
	}
}

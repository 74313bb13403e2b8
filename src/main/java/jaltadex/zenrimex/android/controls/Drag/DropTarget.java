package jaltadex.zenrimex.android.controls.Drag;

import android.graphics.Rect;
import android.view.View;

/**
 * Interface defining an object that can receive a drag.
 * 
 */
public interface DropTarget {
	/**
	 * Handle an object being dropped on the DropTarget
	 * 
	 * @param inSource
	 *            DragSource where the drag started
	 * @param inX
	 *            X coordinate of the drop location
	 * @param inY
	 *            Y coordinate of the drop location
	 * @param inXOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param inYOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param inDragView
	 *            The DragView that's being dragged around on screen.
	 * @param inDragInfo
	 *            Data associated with the object being dragged
	 * 
	 */
	void onDrop(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo);

	void onDragEnter(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo);

	void onDragOver(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo);

	void onDragExit(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo);

	/**
	 * Check if a drop action can occur at, or near, the requested location.
	 * This will be called just before onDrop.
	 * 
	 * @param inSource
	 *            DragSource where the drag started
	 * @param inX
	 *            X coordinate of the drop location
	 * @param inY
	 *            Y coordinate of the drop location
	 * @param inXOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param inYOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param inDragView
	 *            The DragView that's being dragged around on screen.
	 * @param inDragInfo
	 *            Data associated with the object being dragged
	 * @return True if the drop will be accepted, false otherwise.
	 */
	boolean acceptDrop(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo);

	/**
	 * Estimate the surface area where this object would land if dropped at the
	 * given location.
	 * 
	 * @param inSource
	 *            DragSource where the drag started
	 * @param inX
	 *            X coordinate of the drop location
	 * @param inY
	 *            Y coordinate of the drop location
	 * @param inXOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param inYOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param inDragView
	 *            The DragView that's being dragged around on screen.
	 * @param inDragInfo
	 *            Data associated with the object being dragged
	 * @param inRecycle
	 *            A {@link Rect} object that may be reused, or null.
	 */
	Rect estimateDropLocation(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo, Rect inRecycle);

	public void onDropCompleted(View inTarget, boolean inSuccess);

	public void getHitRect(Rect inOutRect);

	public void getLocationOnScreen(int[] inPosition);

	public int getLeft();

	public int getTop();
}

package jaltadex.zenrimex.android.controls.Drag;

import android.view.View;

/**
 * Interface defining an object that can originate a drag (as well as a cancelled
 * drag and a completed drag.)
 *
 */
public interface DragSource {

    /**
     * Sets the drag controller
     *
     * @param inDragger
     *            The drag controller
     */
    void setDragController(DragController inDragger);

    /**
     * A callback used to determine if the draggable is ready to start a drag
     *
     * @return True if the source is ready to start a drag, false otherwise.
     */
    boolean allowDrag();

    /**
     * This method tells the source that the drop has been handled.
     * @return View to use as the drag view.
     */
    View onDropCompleted(View target, boolean success);

}

package jaltadex.zenrimex.android.controls.Drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A ViewGroup that coordinates dragging across its dscendants
 */
public class DragLayer extends FrameLayout {
    DragController mDragController; // Object that handles a drag-drop sequence.
    // This is an intermediate dispatch layer.  It inherits from ViewGroup so it can interpose on
    // what its children do, and it passes an iDragController so its children can talk back.

    public DragLayer ( Context inContext, AttributeSet inAttrs ) {
        super( inContext, inAttrs );
    }


	/**
	 * Used to communicate with DragController. Called by DragController to let
	 * DragLayer know who to talk back to.
	 */
    public void setDragController( DragController inController ) {
        mDragController = inController;
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent inEvent ) {
        // When mDragController is active ( dragging is in transit ), hand keyboard events to it instead of
        // passing them along the normal hierarchy beneath this view.
        if ( mDragController != null ) {
            return mDragController.dispatchKeyEvent( inEvent ) || super.dispatchKeyEvent( inEvent );
        }
        return super.dispatchKeyEvent( inEvent );
    }

    // Override the event interception method in order to intercept touch events when
    // dragController is active.It is possible that
    // other views will also attempt to steal your events when you drag them near them, and
    // this method will preventthat from happening.
    @Override
    public boolean onInterceptTouchEvent( MotionEvent inEvent ) {
        return ( mDragController != null ? mDragController.onInterceptTouchEvent( inEvent )
                : super.onInterceptTouchEvent( inEvent ) );
    }

    @Override
    public boolean onTouchEvent( MotionEvent inEvent ) {
        return ( mDragController != null ? mDragController.onTouchEvent( inEvent )
                : super.onTouchEvent( inEvent ) );
    }

    // To be inherited - this is the closest thing available to a "focus out" message.
    // Passing the message along.
    @Override
    public boolean dispatchUnhandledMove( View inFocused, int inDirection ) {
        return ( mDragController != null ? mDragController.dispatchUnhandledMove( inFocused,
                inDirection ) : super.dispatchUnhandledMove( inFocused, inDirection ) );
    }

}

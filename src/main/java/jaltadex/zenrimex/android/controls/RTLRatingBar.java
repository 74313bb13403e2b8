/*
 * Rating bar that can mirror itself for right-to-left layouts. When mIsRTL is set, drawing is
 * flipped horizontally and touch x coordinates are mirrored the same way, so the inherited logic
 * works on mirrored input.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

public class RTLRatingBar extends RatingBar {
	boolean mIsRTL;

	public boolean getIsRTL() {
		return mIsRTL;
	}

	public void setIsRTL(boolean inValue) {
		mIsRTL = inValue;
		if (mIsRTL)
			invalidate();
	}

	public RTLRatingBar(Context context) {
		super(context);
	}

	public RTLRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RTLRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsRTL) {
			int width = getMeasuredWidth();
			// Mirrors x across the width, e.g. width 200 and x 30 become 170.
			event.setLocation(width - event.getX(), event.getY());
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (mIsRTL) {
			int width = getMeasuredWidth();

			Matrix matrix = canvas.getMatrix();
			// Pre-translate then pre-scale maps each x to width - x, matching the touch mirroring.
			matrix.preTranslate(width, 0);
			matrix.preScale(-1, 1);
			canvas.setMatrix(matrix);
		}

		super.onDraw(canvas);
	}

}

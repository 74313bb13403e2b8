/*
 * Lays out the topic views dropped on an answer as a near-square grid. Cell positions are
 * recomputed whenever a child is added or removed, unless the inherited override flag is set.
 */
package jaltadex.zenrimex.android.renderers.RankScale;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.logic.Answer;

public class RankScaleGridLayout extends RankScaleTopicsDropControl {

	public RankScaleGridLayout(Context context, AndroidQuestion inQuestion, Answer inAnswer) {
		super(context, inQuestion, inAnswer);
	}

	@Override
	public void rearrangeControls(View inRemovedView) {
		if (getChildCount() > 0) {
			int height = getHeight() - getPaddingBottom() - getPaddingTop();
			int width = getWidth() - getPaddingLeft() - getPaddingRight();

			if ((height > 0) && (width > 0)) {
				int iChildrenCount = 0;
				// count number of controls in panel
				for (int i = 0; i < getChildCount(); i++) {
					if ((getChildAt(i) instanceof RankScaleTopicView) && (getChildAt(i) != inRemovedView)) {
						iChildrenCount++;
					}
				}
				if (iChildrenCount > 0) {
					// number of cells per row (and of rows) in a square grid
					int iFloor = (int) Math.ceil(Math.sqrt(iChildrenCount));
					// Five pixels are kept free on each side, which matches the left start of 5.
					int iCellWidth = (width - 10) / iFloor;
					int iCellHeight = (height - 10) / iFloor;
					int iLeft = 5;
					int iTop = 0;
					// Rows actually used: with 5 topics and 3 cells per row this is ceil(5/3) = 2,
					// so the top start is (height - 2 * cellHeight) / 2, centring the used rows.
					int iOrderNumber = (int) Math.ceil(iChildrenCount / (float) iFloor);
					int iTopInc = iCellHeight;
					int iLeftInc = iCellWidth;

					int iStartTopValue = (height - (iTopInc * (iOrderNumber))) / 2;
					iTop += iStartTopValue;
					int iNumberPerColumnCounter = 0;
					for (int i = 0; i < getChildCount(); i++) {
						View v = getChildAt(i);
						// Views without a stored size are counted above but skipped here, so the
						// grid is sized for them while they take no cell.
						if ((v instanceof RankScaleTopicView) && (v != inRemovedView) && (((RankScaleTopicView) v).getSizeSet())) {

							// Every iFloor-th placed view starts a new row at the left inset; the
							// others move one cell to the right.
							if (iNumberPerColumnCounter != 0) {
								if (iNumberPerColumnCounter % iFloor == 0) {
									iLeft = 5;
									iTop += iTopInc;
								} else {
									iLeft += iLeftInc;
								}
							}
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iCellWidth, iCellHeight);
							params.leftMargin = iLeft;
							params.topMargin = iTop;
							params.gravity = Gravity.TOP | Gravity.LEFT;
							v.setLayoutParams(params);
							iNumberPerColumnCounter++;
						}
					}
				}
			}
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		super.onChildViewAdded(parent, child);
		// While override is set, as when setColors adds its gradient, an addition is neither
		// counted nor laid out.
		if (!override) {
			mChildrenCount++;
			rearrangeControls(null);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		super.onChildViewRemoved(parent, child);
		if (!override) {
			mChildrenCount--;
			if (mChildrenCount > 0) {
				// The removed child is passed so it is left out of the grid in case it is still
				// among the children during this callback.
				rearrangeControls(child);
			}
		}

	}

}

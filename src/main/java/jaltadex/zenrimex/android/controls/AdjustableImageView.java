package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose adjustViewBounds also scales the image up. A plain ImageView keeps the view no
 * larger than the drawable on older platforms, so a small header picture given match_parent
 * width stays small; here the view takes the offered width and the height that keeps the
 * picture's aspect ratio (for example a 100x50 picture in 1000 px of width becomes 1000x500),
 * limited by the height on offer.
 */
public class AdjustableImageView extends ImageView
{
	public AdjustableImageView(Context inContext)
	{
		super(inContext);
	}

	public AdjustableImageView(Context inContext, AttributeSet inAttrs)
	{
		super(inContext, inAttrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = getDrawable();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Only a width that is offered (not unspecified) can be filled; otherwise the ImageView
		// rules apply unchanged.
		if (!getAdjustViewBounds() || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| widthMode == MeasureSpec.UNSPECIFIED)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int padH = getPaddingLeft() + getPaddingRight();
		int padV = getPaddingTop() + getPaddingBottom();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidth = Math.max(0, width - padH);
		int contentHeight = (int) Math.ceil((float) contentWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightLimit = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.UNSPECIFIED && contentHeight + padV > heightLimit)
		{
			// Too tall for the room: fit the height instead and narrow the width to match.
			contentHeight = Math.max(0, heightLimit - padV);
			contentWidth = (int) Math.ceil((float) contentHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight());
			if (widthMode == MeasureSpec.EXACTLY)
				contentWidth = Math.max(0, width - padH);
		}
		if (heightMode == MeasureSpec.EXACTLY)
			contentHeight = Math.max(0, heightLimit - padV);
		setMeasuredDimension(contentWidth + padH, contentHeight + padV);
	}
}

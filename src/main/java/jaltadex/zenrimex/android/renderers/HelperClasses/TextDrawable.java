package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A drawable that shows a line of text, used where an image is expected but none can be shown
 * (a missing attachment, an attachment that has only a name). Its intrinsic size is the text's
 * size plus padding, so an ImageView with wrap_content shows all of it. In smaller bounds the
 * text is shrunk to fit the width; it is always centred.
 */
public class TextDrawable extends Drawable
{
	/** Text size in sp. */
	private static final float kTEXT_SIZE_SP = 14;
	/** Padding around the text in dp, on every side. */
	private static final float kPADDING_DP = 4;

	private final CharSequence mText;
	private final Paint mPaint;
	private final int mPadding;
	private final int mTextWidth;
	private final int mTextHeight;

	public TextDrawable(Resources inResources, CharSequence inText)
	{
		mText = inText == null ? "" : inText;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, kTEXT_SIZE_SP,
				inResources.getDisplayMetrics()));
		mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kPADDING_DP,
				inResources.getDisplayMetrics());
		mTextWidth = (int) Math.ceil(mPaint.measureText(mText, 0, mText.length()));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		mTextHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return mTextWidth + 2 * mPadding;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return mTextHeight + 2 * mPadding;
	}

	@Override
	public void draw(Canvas inCanvas)
	{
		Rect bounds = getBounds();
		if (bounds.width() <= 0 || bounds.height() <= 0)
			return;
		float available = bounds.width() - 2 * mPadding;
		inCanvas.save();
		// Shrinks about the centre when the text is wider than the room left by the padding.
		if (mTextWidth > 0 && available > 0 && mTextWidth > available)
		{
			float scale = available / mTextWidth;
			inCanvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Baseline that centres the ascent..descent box vertically.
		float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
		inCanvas.drawText(mText, 0, mText.length(), bounds.exactCenterX(), baseline, mPaint);
		inCanvas.restore();
	}

	@Override
	public void setAlpha(int inAlpha)
	{
		mPaint.setAlpha(inAlpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter inFilter)
	{
		mPaint.setColorFilter(inFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}

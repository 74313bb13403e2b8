/*
 * Lays out a caption with an optional bitmap stacked above it and paints both onto a canvas. The
 * constructor measures the text once and, when a bitmap is given, works out the painted image size
 * and the gap from the text height. Measure adds these cached sizes together, and Draw uses the
 * same values to place the image at the top and the text below it. Styled (Spanned) text goes
 * through a StaticLayout, while plain text is drawn directly with a centred paint.
 */
package jaltadex.zenrimex.android.drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextImageDrawable implements Drawable
{
	private CharSequence mText;
	private Paint mPaint;
	private StaticLayout mHtmlLayout;
	
	private Bitmap mImage;
	
	private float imagePaddingToTextHeightRatio = 0.3f;
	private float imageHeightToTextHeightRatio = 2.8f;
	
	/**
	 * Width and height of the text block, filled by the constructor and never changed afterwards.
	 */
	SizeF mTextSize;
	/**
	 * Distance from the top of the text box to the baseline for plain text; it stays 0 for
	 * layout-drawn text, which draws from its own top.
	 */
	float mTextTopPadding;
	
	float mImagePadding;
	SizeF mImageSize;
	
	public TextImageDrawable (CharSequence inText, int inFontSizePX, int inTextColor, Bitmap inImage)
	{
		mText = inText;
		mImage = inImage;
		mPaint = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG |
				Paint.FILTER_BITMAP_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(inFontSizePX);
		mPaint.setColor(inTextColor);
		
		if (inText instanceof Spanned){
			TextPaint textPaint = new TextPaint (Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(inFontSizePX);
			textPaint.setColor(inTextColor);
			// A 5000 px layout width keeps lines from wrapping unless a line is wider than that,
			// so the measured width is the widest line, found by the loop below.
			mHtmlLayout = new StaticLayout(inText, textPaint, 5000, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			int lines = mHtmlLayout.getLineCount ();
			float lineWidth = 0;
			for (int i = 0; i<lines; i++){
				lineWidth = Math.max(lineWidth, mHtmlLayout.getLineWidth(i));	
			}
			mTextSize = new SizeF (lineWidth, mHtmlLayout.getHeight());
				
		}else{
			Rect textBounds = new Rect ();
			mPaint.getTextBounds((String)inText, 0, inText.length(), textBounds);
			mTextSize = new SizeF (textBounds.width(), textBounds.height());
			// Bounds top is negative above the baseline, so a top of -20 gives 19, and drawText at
			// y=19 puts the glyph tops about at 0.
			mTextTopPadding = -textBounds.top - 1;
		}
		
		if (inImage != null){
			// For example, a text height of 20 gives a gap of 6 between the image and the text.
			mImagePadding = imagePaddingToTextHeightRatio * mTextSize.Height;
			mImageSize = CalcPaintedImageSize();
		}
	}
	public SizeF Measure()
	{
		// work on a copy so that repeated calls don't grow the cached text size
		SizeF overallSize = new SizeF (mTextSize.Width, mTextSize.Height);
		if (mImage != null){
			// Image and text are stacked vertically, so their heights add up, and the wider of the
			// two sets the width.
			overallSize.Height += mImagePadding + mImageSize.Height;
			overallSize.Width = Math.max(mImageSize.Width, mTextSize.Width);
		}
		return overallSize;
	}
	private SizeF CalcPaintedImageSize()
	{
		// calc where the image will be painted. we first reduce to the selected ratio and then scale by the imageHeightToTextHeightRatio.
		SizeF imageSize = new SizeF (mImage.getWidth(), mImage.getHeight());
		// Example: a 100x50 bitmap with text height 20 gives ratio 2.5 and factor 1.12, so it is
		// painted at 112x56, which is 2.8 times the text height with the aspect ratio kept.
		float ratio = imageSize.Height / mTextSize.Height;
		float factorToVisualRatio = imageHeightToTextHeightRatio / ratio;
		imageSize.Height *= factorToVisualRatio;
		imageSize.Width *= factorToVisualRatio;
		return imageSize;
	}

	public void Draw(Canvas g, SizeF inContentSize) 
	{
		float y = 0;
		
		// 1st draw image (if one is defined)
		if (mImage != null){
			
			// Centres the image horizontally in the width the caller passes, which is normally the
			// width from Measure.
			float x = (inContentSize.Width - mImageSize.Width)/2;
			Rect sourceRect = new Rect (0, 0, mImage.getWidth(), mImage.getHeight());
			Rect paintRect = new Rect ((int)x, (int)y, (int)x + (int)Math.ceil(mImageSize.Width), (int)Math.ceil(mImageSize.Height));
			// mPaint carries FILTER_BITMAP_FLAG, so the bitmap is smoothed when it is scaled into
			// paintRect.
			g.drawBitmap(mImage, sourceRect, paintRect, mPaint);
		}
		y = (mImage == null ? 0 : mImageSize.Height + mImagePadding) + mTextTopPadding;
		if (mHtmlLayout != null){
			// The canvas state is saved and restored so that the translation does not shift
			// whatever the caller draws afterwards.
			g.save(Canvas.MATRIX_SAVE_FLAG);
			g.translate(0, y);
			mHtmlLayout.draw(g);
			g.restore();
		}else{
			// The paint aligns text to CENTER, so x is the horizontal midpoint and y is the
			// baseline.
			g.drawText((String)mText, inContentSize.Width / 2, y, mPaint);
		}
	}

}

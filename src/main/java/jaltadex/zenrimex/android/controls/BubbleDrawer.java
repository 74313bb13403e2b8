/*
 * Draws a speech bubble on a Canvas: a rounded rectangle whose bottom edge narrows through two
 * arcs into a tail tip, an optional circle at that tip, a shadow and a border, with the content
 * drawn inside. The content is measured once in the constructor; Draw puts the tail tip on the
 * given center with the body above it, and Measure reports the space needed. The float sizes and
 * focal point fields are dp scaled by mScaleFactor, while BorderWidth, the shadow offset and the
 * circle radius are raw pixels.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import jaltadex.zenrimex.android.UnitUtils;
import jaltadex.zenrimex.android.drawables.Drawable;
import jaltadex.zenrimex.android.drawables.SizeF;

public class BubbleDrawer
{
	private Drawable mContent;
	private SizeF mContentSize;
	/**
	 * Pixels per dp.
	 */
	private float mScaleFactor;
	public float BaseHeight = 26;
	public float BaseArcWidth = 13;
	public float CornerWidth = 10;
	public float ContentPadding = 8;

	public int FocalPointWidth = 5;
	public int FocalPointPadding = 1;

	public int BorderWidth = 2;

	public boolean DrawShadow = true;
	public boolean DrawFocalPoint = true;

	public BubbleDrawer(Context inContext, Drawable inContent)
	{
		mContent = inContent;
		// Measure the content
		mContentSize = inContent.Measure();
		// Support various screen densities
		mScaleFactor = UnitUtils.dpToPx(inContext, 1);
	}

	public void Draw(Canvas inCanvas, int inBgColor,
			float inCenterX, float inCenterY)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The bubble is measured by the content height & width + padding,
		// It will be no narrower than twice the base arc width + corner width

		float lPadding = ContentPadding * mScaleFactor;
		// Example: content 40 px wide at a scale of 2 gives 40 + 2 + 32 = 74, which the minimum
		// (13 + 10) * 2 * 2 = 92 then raises to 92.
		float lContentHeight = mContentSize.Height + 2 + lPadding * 2;
		float lContentWidth = mContentSize.Width + 2 + lPadding * 2;
		lContentWidth = Math.max(lContentWidth, (BaseArcWidth + CornerWidth) * 2 * mScaleFactor);

		// The path is built with the tail tip at the origin, so the offset below puts the tip on
		// the center point.
		Path roundRect = CreateBubblePath(lContentWidth, lContentHeight);

		// Offset the roundRect to the location we want to draw at
		roundRect.offset(inCenterX, inCenterY);

		// When we draw the roundRect use padding for the focal point bubble
		float lFocalPointPadding = 0;
		if (DrawFocalPoint) {
			lFocalPointPadding = (FocalPointWidth + FocalPointPadding)
					* mScaleFactor;
			// Lifts the bubble so its tip clears the focal point; the circle itself stays on the
			// center.
			roundRect.offset(0, -lFocalPointPadding);
		}
		DrawPath(inCanvas, p, roundRect, inBgColor);

		if (DrawFocalPoint) {
			Path focalPoint = CreateFocalPointPath();
			focalPoint.offset(inCenterX, inCenterY);
			DrawPath(inCanvas, p, focalPoint, inBgColor);
		}

		// Draw the content

		float contentX = inCenterX - mContentSize.Width / 2;
		// Puts the content's bottom edge one padding above the top of the base arcs; at a scale of
		// 1 with no focal point it ends 34 px above inCenterY.
		float contentY = inCenterY - lFocalPointPadding - (BaseHeight + ContentPadding) * mScaleFactor - mContentSize.Height;
		inCanvas.save(Canvas.MATRIX_SAVE_FLAG);
		inCanvas.translate(contentX, contentY);
		mContent.Draw(inCanvas, mContentSize);
		inCanvas.restore();

	}

	/**
	 * Height is content plus padding on both sides plus the tail height, plus the focal point gap
	 * when enabled; width gets the same minimum as in Draw.
	 */
	public SizeF Measure()
	{
		float layoutHeight = mContentSize.Height + (ContentPadding * 2 + BaseHeight) * mScaleFactor;
		if (DrawFocalPoint)
		{
			layoutHeight += (FocalPointWidth + FocalPointPadding) * mScaleFactor;
		}
		// Add padding
		float layoutWidth = mContentSize.Width + ContentPadding * 2.0f * mScaleFactor;
		layoutWidth = Math.max(layoutWidth, (BaseArcWidth + CornerWidth) * 2	* mScaleFactor);
		return new SizeF(layoutWidth, layoutHeight);
	}

	void DrawPath(Canvas inCanvas, Paint inPaint, Path inPath,
			int inBgColor)
	{
		// The Paint is shared, so style, color and stroke are set before each draw. The black
		// shadow outline is drawn 2 px down and right first so the fill covers part of it, and the
		// path is moved back because the same Path is then filled and stroked.
		if (DrawShadow) {
			// Offset the path 2 pixels (for the shadow)
			inPath.offset(2, 2);
			inPaint.setColor(Color.BLACK);
			inPaint.setStrokeWidth(2);
			inPaint.setStyle(Paint.Style.STROKE);
			inCanvas.drawPath(inPath, inPaint);
			// Move it again to the original position
			inPath.offset(-2, -2);
		}

		inPaint.setStyle(Paint.Style.FILL);
		inPaint.setColor(inBgColor);
		inCanvas.drawPath(inPath, inPaint);
		if (BorderWidth > 0) {
			inPaint.setColor(Color.WHITE);
			inPaint.setStrokeWidth(BorderWidth);
			inPaint.setStyle(Paint.Style.STROKE);
			inCanvas.drawPath(inPath, inPaint);
		}

	}

	/**
	 * Traces from the tail tip up the left base arc, left along the bottom, up the left side,
	 * across the top, down the right side and back through the right base arc to the tip. The
	 * body's bottom edge lies at -BaseHeight and its top inHeight above that; one square rect of
	 * twice CornerWidth is moved to each corner in turn.
	 */
	Path CreateBubblePath(float inWidth, float inHeight)
	{
		// Oval used for the base arcs
		RectF baseOvalRect = new RectF(
				-BaseArcWidth * 2 * mScaleFactor, -BaseHeight * mScaleFactor,
				0, BaseHeight * mScaleFactor);

		RectF roundCornerRect = new RectF(0, 0, CornerWidth * mScaleFactor * 2,
				CornerWidth * mScaleFactor * 2);

		Path p = new Path();

		// Draw the first base arc
		p.addArc(baseOvalRect, 0, -90);

		float lastDotX = -inWidth / 2 + CornerWidth * mScaleFactor;
		float lastDotY = baseOvalRect.top;
		p.lineTo(lastDotX, lastDotY);
		{
			// Bottom-left arc
			roundCornerRect.offsetTo(lastDotX - CornerWidth * mScaleFactor,
					lastDotY - CornerWidth * mScaleFactor * 2);
			p.arcTo(roundCornerRect, 90, 90);

			lastDotX -= CornerWidth * mScaleFactor;
			lastDotY -= inHeight - CornerWidth * mScaleFactor;
			p.lineTo(lastDotX, lastDotY);
		}
		{
			// Top-left arc
			roundCornerRect.offset(0, -(inHeight - CornerWidth * mScaleFactor * 2));
			p.arcTo(roundCornerRect, 180, 90);

			lastDotY -= CornerWidth * mScaleFactor;
			lastDotX += inWidth - CornerWidth * mScaleFactor;
			p.lineTo(lastDotX, lastDotY);
		}
		{
			// Top-right arc
			roundCornerRect.offset(inWidth - CornerWidth * mScaleFactor * 2, 0);
			p.arcTo(roundCornerRect, 270, 90);

			lastDotX += CornerWidth * mScaleFactor;
			lastDotY += inHeight - CornerWidth * mScaleFactor;
			p.lineTo(lastDotX, lastDotY);
		}
		{
			// Bottom-right arc
			roundCornerRect.offset(0, inHeight - CornerWidth * mScaleFactor	* 2);
			p.arcTo(roundCornerRect, 0, 90);

			// After the top-right corner lastDotX is inWidth / 2, so this leaves it at
			// BaseArcWidth, where the second base arc starts.
			lastDotX -= inWidth / 2
					- (baseOvalRect.width() / 2);
			lastDotY += CornerWidth * mScaleFactor;
			p.lineTo(lastDotX, lastDotY);
		}

		// Draw the second base arc
		baseOvalRect.offset(baseOvalRect.width(), 0);
		p.arcTo(baseOvalRect, 270, -90);

		// Close the path
		p.close();
		return p;
	}

	Path CreateFocalPointPath()
	{
		Path p = new Path();
		// The radius is 10 unscaled pixels, independent of FocalPointWidth.
		p.addCircle(0, 0, 10, Path.Direction.CW);
		return p;
	}



}

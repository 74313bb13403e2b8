/*
 * Draws a drawable inside a bubble at a stored position, scaled about that point and mirrored
 * across the range bar's width in right-to-left layouts.
 */
package jaltadex.zenrimex.android.controls.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import jaltadex.zenrimex.android.controls.BubbleDrawer;
import jaltadex.zenrimex.android.drawables.Drawable;
import jaltadex.zenrimex.android.drawables.SizeF;

public class DrawablePin 
{
	Drawable	mDrawable;
	float		mX;
	float		mY;
	
	/**
	 * Zero until SetScale gives a positive value, and Draw skips drawing while it is zero or
	 * negative.
	 */
	float		mScale = 0;	
	int 		mBackColor;
	BubbleDrawer mBubbleDrawer;
	RangeBar mRangeBar;
	
	public DrawablePin(Context inCtx, RangeBar inRangeBar, Drawable inDrawable, int inBackColor)
	{
		mRangeBar = inRangeBar;			
		mDrawable = inDrawable;	
		mBackColor = inBackColor;
		mBubbleDrawer = new BubbleDrawer(inCtx, mDrawable);
		mBubbleDrawer.BaseHeight = 20;
		mBubbleDrawer.BaseArcWidth = 10;
		mBubbleDrawer.BorderWidth = 0;
		mBubbleDrawer.DrawShadow = false;
		mBubbleDrawer.DrawFocalPoint = false;		
	}
	
	public SizeF Measure()
	{
		return mBubbleDrawer.Measure();
	}
	
	public PointF getPosition()
	{
		return new PointF(mX, mY);
	}
	
	public void SetPosition(float inX, float inY)
	{
		mX = inX;
		mY = inY;
	}
	
	public void SetScale(float inScale)
	{
		mScale = inScale;
	}
	
	public void Draw(Canvas canvas, boolean rtl)
	{
		float x = mX;
		if (rtl)
			x= mRangeBar.getWidth() - mX;
		if (mScale > 0)
		{
			// Saving before scaling and restoring after keeps the scale from affecting later
			// drawing on the same canvas.
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.scale(mScale,mScale,x, mY);
			mBubbleDrawer.Draw(canvas, mBackColor, x, mY);
			canvas.restore();
		}
	}
}

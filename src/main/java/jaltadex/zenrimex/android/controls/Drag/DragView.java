package jaltadex.zenrimex.android.controls.Drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The picture of a dragged view that follows the finger. DragController makes it from the view
 * being dragged, shows it on top of the DragLayer, moves it and removes it when the drag ends.
 * The touch point keeps its place on the picture: a drag that started 10 px right of the view's
 * left edge keeps the picture 10 px left of the finger.
 */
public class DragView extends View
{
	/** Opacity of the picture (0-255), so the drop area under it stays visible. */
	private static final int kALPHA = 0xB0;

	private Bitmap mBitmap;
	private final int mRegistrationX;
	private final int mRegistrationY;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * @param inBitmap
	 *            picture of the dragged view
	 * @param inRegistrationX
	 *            x of the touch point within the picture
	 * @param inRegistrationY
	 *            y of the touch point within the picture
	 */
	public DragView(Context inContext, Bitmap inBitmap, int inRegistrationX, int inRegistrationY)
	{
		super(inContext);
		mBitmap = inBitmap;
		mRegistrationX = inRegistrationX;
		mRegistrationY = inRegistrationY;
		mPaint.setAlpha(kALPHA);
		// Touches go through to the layer below.
		setClickable(false);
		setFocusable(false);
	}

	/**
	 * Takes a picture of inView as it is drawn now (at least 1x1 pixels, for a view not laid out
	 * yet).
	 */
	static Bitmap CreateBitmap(View inView)
	{
		int w = Math.max(1, inView.getWidth());
		int h = Math.max(1, inView.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		inView.draw(c);
		return bmp;
	}

	public int getRegistrationX()
	{
		return mRegistrationX;
	}

	public int getRegistrationY()
	{
		return mRegistrationY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(mBitmap == null ? 0 : mBitmap.getWidth(), mBitmap == null ? 0 : mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap != null && !mBitmap.isRecycled())
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}

	/**
	 * Adds the picture to inLayer with the touch point at (inX, inY) in the layer's coordinates.
	 */
	void show(ViewGroup inLayer, int inX, int inY)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				mBitmap == null ? 0 : mBitmap.getWidth(), mBitmap == null ? 0 : mBitmap.getHeight());
		inLayer.addView(this, params);
		move(inX, inY);
	}

	/**
	 * Moves the picture so the touch point is at (inX, inY) in the parent's coordinates.
	 */
	void move(int inX, int inY)
	{
		setTranslationX(inX - mRegistrationX);
		setTranslationY(inY - mRegistrationY);
	}

	/**
	 * Takes the picture off its parent and frees the bitmap.
	 */
	void remove()
	{
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}

package jaltadex.zenrimex.android.controls.TileBitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A picture to sketch on, which can be zoomed and moved. In paint mode a finger draws strokes;
 * in the other (zoom) mode one finger moves the picture and two fingers pinch-zoom it, from the
 * whole picture fitted in the view up to kMAX_ZOOM times that.
 * <p>
 * Strokes are kept as point arrays in the picture's own pixels (the full-size picture's, see
 * TileBitmapDrawable), so they stay on the same spot at any zoom and can be stored as text
 * (SignatureControl.GetLinesAsString) and put back later. Without a picture the view's pixels
 * are used, as SignatureControl does.
 * <p>
 * The picture is set by TileBitmapDrawable.attachTileBitmapDrawable, which takes its pixel
 * budget from Init.
 */
public class TouchAndPaintImageView extends ImageView
{
	/**
	 * Told when a stroke is finished and when the sketch is cleared.
	 */
	public interface SignitureChangedZoom
	{
		void OnChanged(TouchAndPaintImageView inSign);
	}

	/** Largest zoom, as a multiple of the fitted picture. */
	static final float kMAX_ZOOM = 8;
	/** A finger move shorter than this (screen pixels, both axes) adds no point. */
	private static final float kTOUCH_TOLERANCE = 4;
	/** Stroke width on screen at the fitted zoom, in dp. */
	private static final float kSTROKE_WIDTH_DP = 3;

	private String mFileName;
	private long mMaxPixels;
	private boolean mReadOnly;
	private boolean mPaintMode = true;

	/** Picture to view mapping (the ImageView draws the picture with it). */
	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();
	private final float[] mPoint = new float[2];

	private ArrayList<Point[]> mLines = new ArrayList<Point[]>();
	/** Points of the stroke being drawn, or null. */
	private ArrayList<Point> mStroke;
	private float mLastX, mLastY;

	private ScaleGestureDetector mScaleDetector;
	private boolean mScaling;
	private int mPanPointerId = -1;

	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private SignitureChangedZoom mListen;

	public TouchAndPaintImageView(Context inContext)
	{
		this(inContext, null);
	}

	public TouchAndPaintImageView(Context inContext, AttributeSet inAttrs)
	{
		super(inContext, inAttrs);
		setScaleType(ScaleType.MATRIX);
		mStrokePaint.setColor(Color.RED);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mScaleDetector = new ScaleGestureDetector(inContext, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				mScaling = true;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				ZoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector)
			{
				mScaling = false;
			}
		});
	}

	/**
	 * @param inFileName
	 *            the picture's file (kept for reference; the picture itself comes through
	 *            TileBitmapDrawable)
	 * @param inMaxPixels
	 *            pixel budget for decoding the picture (0 or less: the default budget)
	 * @param inReadOnly
	 *            true to show the sketch without letting the user draw
	 */
	public void Init(String inFileName, long inMaxPixels, boolean inReadOnly)
	{
		mFileName = inFileName;
		mMaxPixels = inMaxPixels;
		mReadOnly = inReadOnly;
	}

	long getMaxImagePixels()
	{
		return mMaxPixels;
	}

	/**
	 * True: a finger draws. False: fingers move and zoom the picture.
	 */
	public void setPaintMode(boolean inPaint)
	{
		mPaintMode = inPaint;
	}

	public void SetChangedListen(SignitureChangedZoom inListen)
	{
		mListen = inListen;
	}

	/**
	 * The strokes, in picture pixels (the list itself, not a copy).
	 */
	public ArrayList<Point[]> getLines()
	{
		return mLines;
	}

	/**
	 * Replaces the strokes (null: none) without telling the listener.
	 */
	public void SetLines(ArrayList<Point[]> inLines)
	{
		mLines = inLines == null ? new ArrayList<Point[]>() : inLines;
		mStroke = null;
		invalidate();
	}

	public boolean getHasSketch()
	{
		return mLines.size() > 0;
	}

	public void Clear()
	{
		mLines = new ArrayList<Point[]>();
		mStroke = null;
		invalidate();
		RaiseChanged();
	}

	private void RaiseChanged()
	{
		if (mListen != null)
			mListen.OnChanged(this);
	}

	/**
	 * Frees the picture's bitmaps; the view shows no picture afterwards (the strokes stay).
	 */
	public void RecycleBitmaps()
	{
		Drawable d = getDrawable();
		if (d instanceof TileBitmapDrawable)
		{
			setImageDrawable(null);
			((TileBitmapDrawable) d).recycle();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Picture geometry
	// ------------------------------------------------------------------------------------------

	/**
	 * Size of the picture space: the picture's, or the view's when there is no picture.
	 */
	private boolean HasPicture()
	{
		Drawable d = getDrawable();
		return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
	}

	private float PictureWidth()
	{
		return HasPicture() ? getDrawable().getIntrinsicWidth() : getWidth();
	}

	private float PictureHeight()
	{
		return HasPicture() ? getDrawable().getIntrinsicHeight() : getHeight();
	}

	/**
	 * Scale at which the whole picture fits the view (1 without a picture or before layout).
	 */
	float FitScale()
	{
		if (!HasPicture() || getWidth() <= 0 || getHeight() <= 0)
			return 1;
		return Math.min(getWidth() / PictureWidth(), getHeight() / PictureHeight());
	}

	private float CurrentScale()
	{
		float[] v = new float[9];
		mMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Back to the whole picture, centred.
	 */
	private void ResetMatrix()
	{
		mMatrix.reset();
		if (HasPicture() && getWidth() > 0 && getHeight() > 0)
		{
			float s = FitScale();
			mMatrix.postScale(s, s);
			mMatrix.postTranslate((getWidth() - PictureWidth() * s) / 2, (getHeight() - PictureHeight() * s) / 2);
		}
		ApplyMatrix();
	}

	private void ApplyMatrix()
	{
		setImageMatrix(mMatrix);
		invalidate();
	}

	/**
	 * Zooms about a view point, keeping the zoom between fitted and kMAX_ZOOM times fitted.
	 */
	void ZoomBy(float inFactor, float inFocusX, float inFocusY)
	{
		if (!HasPicture())
			return;
		float fit = FitScale();
		float current = CurrentScale();
		float target = Math.max(fit, Math.min(fit * kMAX_ZOOM, current * inFactor));
		float factor = target / current;
		mMatrix.postScale(factor, factor, inFocusX, inFocusY);
		KeepInView();
		ApplyMatrix();
	}

	/**
	 * Moves the picture by a view distance, within what KeepInView allows.
	 */
	void PanBy(float inDx, float inDy)
	{
		if (!HasPicture())
			return;
		mMatrix.postTranslate(inDx, inDy);
		KeepInView();
		ApplyMatrix();
	}

	/**
	 * A picture narrower (lower) than the view is centred; a larger one may not leave a gap at
	 * its edges.
	 */
	private void KeepInView()
	{
		RectF r = new RectF(0, 0, PictureWidth(), PictureHeight());
		mMatrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.width() <= getWidth())
			dx = (getWidth() - r.width()) / 2 - r.left;
		else if (r.left > 0)
			dx = -r.left;
		else if (r.right < getWidth())
			dx = getWidth() - r.right;
		if (r.height() <= getHeight())
			dy = (getHeight() - r.height()) / 2 - r.top;
		else if (r.top > 0)
			dy = -r.top;
		else if (r.bottom < getHeight())
			dy = getHeight() - r.bottom;
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * Converts a view point to picture pixels.
	 */
	Point ViewToPicture(float inX, float inY)
	{
		mMatrix.invert(mInverse);
		mPoint[0] = inX;
		mPoint[1] = inY;
		mInverse.mapPoints(mPoint);
		return new Point(Math.round(mPoint[0]), Math.round(mPoint[1]));
	}

	/**
	 * Stroke width in picture pixels: kSTROKE_WIDTH_DP on screen at the fitted zoom.
	 */
	private float StrokeWidthInPicture()
	{
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSTROKE_WIDTH_DP, getResources().getDisplayMetrics());
		if (HasPicture() && (getWidth() <= 0 || getHeight() <= 0))
			// Not laid out: a width in proportion to the picture.
			return Math.max(px, Math.max(PictureWidth(), PictureHeight()) / 300f);
		return px / FitScale();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// The ImageView constructor may call this before the fields are set.
		if (mMatrix != null)
			ResetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		ResetMatrix();
	}

	// ------------------------------------------------------------------------------------------
	// Drawing
	// ------------------------------------------------------------------------------------------

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		canvas.concat(mMatrix);
		DrawStrokes(canvas, StrokeWidthInPicture());
		canvas.restore();
	}

	/**
	 * Draws the strokes (and the one in progress) in picture pixels.
	 */
	private void DrawStrokes(Canvas inCanvas, float inWidth)
	{
		mStrokePaint.setStrokeWidth(inWidth);
		for (Point[] line : mLines)
			DrawStroke(inCanvas, line);
		if (mStroke != null && mStroke.size() > 0)
			DrawStroke(inCanvas, mStroke.toArray(new Point[mStroke.size()]));
	}

	private void DrawStroke(Canvas inCanvas, Point[] inPoints)
	{
		if (inPoints == null || inPoints.length == 0 || inPoints[0] == null)
			return;
		if (inPoints.length == 1)
		{
			// A tap leaves a dot.
			inCanvas.drawPoint(inPoints[0].x, inPoints[0].y, mStrokePaint);
			return;
		}
		Path path = new Path();
		path.moveTo(inPoints[0].x, inPoints[0].y);
		for (int i = 1; i < inPoints.length; i++)
		{
			if (inPoints[i] != null)
				path.lineTo(inPoints[i].x, inPoints[i].y);
		}
		inCanvas.drawPath(path, mStrokePaint);
	}

	/**
	 * Writes the picture with the strokes as a PNG: at the picture's decoded size, or the view's
	 * size without a picture (the strokes' extent when not laid out).
	 */
	public void Save(File inFile) throws IOException
	{
		int outWidth;
		int outHeight;
		float pictureWidth;
		float pictureHeight;
		Drawable d = getDrawable();
		if (d instanceof TileBitmapDrawable)
		{
			outWidth = ((TileBitmapDrawable) d).getDecodedWidth();
			outHeight = ((TileBitmapDrawable) d).getDecodedHeight();
			pictureWidth = d.getIntrinsicWidth();
			pictureHeight = d.getIntrinsicHeight();
		} else if (HasPicture())
		{
			pictureWidth = d.getIntrinsicWidth();
			pictureHeight = d.getIntrinsicHeight();
			int sample = TileBitmapDrawable.SampleSizeFor((int) pictureWidth, (int) pictureHeight,
					mMaxPixels > 0 ? mMaxPixels : TileBitmapDrawable.kDEFAULT_MAX_PIXELS);
			outWidth = Math.max(1, (int) pictureWidth / sample);
			outHeight = Math.max(1, (int) pictureHeight / sample);
		} else
		{
			Rect extent = StrokesExtent();
			pictureWidth = getWidth() > 0 ? getWidth() : extent.right;
			pictureHeight = getHeight() > 0 ? getHeight() : extent.bottom;
			pictureWidth = Math.max(1, pictureWidth);
			pictureHeight = Math.max(1, pictureHeight);
			outWidth = (int) pictureWidth;
			outHeight = (int) pictureHeight;
		}

		Bitmap bmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		try
		{
			Canvas c = new Canvas(bmp);
			c.drawColor(Color.WHITE);
			c.scale(outWidth / pictureWidth, outHeight / pictureHeight);
			if (d != null && HasPicture())
			{
				Rect old = new Rect(d.getBounds());
				d.setBounds(0, 0, (int) pictureWidth, (int) pictureHeight);
				d.draw(c);
				d.setBounds(old);
			}
			DrawStrokes(c, StrokeWidthInPicture());
			FileOutputStream out = new FileOutputStream(inFile);
			try
			{
				if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out))
					throw new IOException("The sketch could not be written to " + inFile);
			} finally
			{
				out.close();
			}
		} finally
		{
			bmp.recycle();
		}
	}

	/**
	 * The strokes' bottom-right corner plus a margin, as a rectangle from (0, 0).
	 */
	private Rect StrokesExtent()
	{
		int right = 1, bottom = 1;
		for (Point[] line : mLines)
		{
			for (Point p : line)
			{
				if (p != null)
				{
					right = Math.max(right, p.x + 10);
					bottom = Math.max(bottom, p.y + 10);
				}
			}
		}
		return new Rect(0, 0, right, bottom);
	}

	// ------------------------------------------------------------------------------------------
	// Touch
	// ------------------------------------------------------------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			DisallowParentIntercept(true);
		boolean handled = mPaintMode ? OnPaintTouch(event) : OnZoomTouch(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			DisallowParentIntercept(false);
		return handled;
	}

	/**
	 * One finger draws; further fingers are ignored. A stroke ends (and is reported) when the
	 * finger lifts; a cancelled gesture drops the stroke.
	 */
	private boolean OnPaintTouch(MotionEvent inEvent)
	{
		if (mReadOnly)
			return false;
		float x = inEvent.getX();
		float y = inEvent.getY();
		switch (inEvent.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mStroke = new ArrayList<Point>();
			mStroke.add(ViewToPicture(x, y));
			mLastX = x;
			mLastY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStroke != null && (Math.abs(x - mLastX) >= kTOUCH_TOLERANCE || Math.abs(y - mLastY) >= kTOUCH_TOLERANCE))
			{
				mStroke.add(ViewToPicture(x, y));
				mLastX = x;
				mLastY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mStroke != null)
			{
				Point last = ViewToPicture(x, y);
				Point prev = mStroke.get(mStroke.size() - 1);
				if (last.x != prev.x || last.y != prev.y)
					mStroke.add(last);
				mLines.add(mStroke.toArray(new Point[mStroke.size()]));
				mStroke = null;
				invalidate();
				RaiseChanged();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mStroke = null;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Two fingers zoom; one finger moves the picture.
	 */
	private boolean OnZoomTouch(MotionEvent inEvent)
	{
		mScaleDetector.onTouchEvent(inEvent);
		switch (inEvent.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mPanPointerId = inEvent.getPointerId(0);
			mLastX = inEvent.getX();
			mLastY = inEvent.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		{
			// Carry on moving with a finger that is still down.
			int up = inEvent.getActionIndex();
			if (inEvent.getPointerId(up) == mPanPointerId)
			{
				int other = up == 0 ? 1 : 0;
				mPanPointerId = inEvent.getPointerId(other);
				mLastX = inEvent.getX(other);
				mLastY = inEvent.getY(other);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			int idx = inEvent.findPointerIndex(mPanPointerId);
			if (idx < 0)
				break;
			float x = inEvent.getX(idx);
			float y = inEvent.getY(idx);
			if (!mScaling && inEvent.getPointerCount() == 1)
				PanBy(x - mLastX, y - mLastY);
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPanPointerId = -1;
			mScaling = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void DisallowParentIntercept(boolean inDisallow)
	{
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(inDisallow);
	}
}

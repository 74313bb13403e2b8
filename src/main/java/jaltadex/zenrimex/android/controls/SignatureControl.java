/*
 * Signature pad that records finger strokes, draws them into an offscreen bitmap and shows that
 * bitmap. Each finished stroke is kept in mLines as an array of integer points, so the drawing can
 * be redrawn, saved as a string and restored. The offscreen bitmap exists only once the view has a
 * size and is rebuilt from mLines, over an optional background, whenever strokes or background
 * change. A listener is notified after each stroke and on Clear.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jaltadex.zenrimex.android.controls.TileBitmap.ISketchable;

import java.util.ArrayList;

public class SignatureControl extends View implements ISketchable {

	/**
	 * Moves smaller than this many pixels on both axes are ignored, which thins out the recorded
	 * points.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private Bitmap mBitmap;
	private Bitmap mBGBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private float mX, mY;
	private static final float MINP = 0.25f;
	private static final float MAXP = 0.75f;
	boolean mCollectPoints = false;
	ArrayList<Point[]> mLines = new ArrayList<Point[]>();
	ArrayList<Point> mPoints = new ArrayList<Point>();

	SignitureChanged mListen;

	Point mLastPoint = new Point(0, 0);
	private boolean mShowBorder;
	private Paint mBorderPen;

	public void SetChangedListen(SignitureChanged inListen) {
		mListen = inListen;
	}

	public SignatureControl(Context c) {
		super(c);

		CreateBaseBmp();

		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mBorderPen = new Paint();
		mBorderPen.setColor(0xFF000000);
		mBorderPen.setStyle(Paint.Style.STROKE);
		mBorderPen.setStrokeWidth(2);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);

	}

	private void CreateBaseBmp() {
		// In the constructor the view has no size yet, so the bitmap is first built from
		// onSizeChanged.
		if (this.getWidth() > 0 && this.getHeight() > 0) {
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			DrawPoints();
		}
	}

	public void SetBGImage(Bitmap inImage) {
		if (mBGBitmap != null)
			mBGBitmap.recycle();
		mBGBitmap = inImage;
		DrawPoints();
	}

	public void RecycleBitmaps() {

		try {
			if (mBGBitmap != null) {
				mBGBitmap.recycle();
			}
			if (mBitmap != null) {
				mBitmap.recycle();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes "x,y;" per point and "|" after each stroke, e.g. one stroke (1,2),(3,4) gives
	 * "1,2;3,4;|".
	 */
	public static String GetLinesAsString(ArrayList<Point[]> inList) {
		StringBuilder sb = new StringBuilder();
		for (Point[] points : inList) {
			for (Point p : points) {
				sb.append(String.format("%s,%s;", p.x, p.y));
			}
			sb.append('|');
		}

		return sb.toString();
	}

	public static ArrayList<Point[]> GetStringAsPointList(String inString) {

		ArrayList<Point[]> list = new ArrayList<Point[]>();

		try {

			// The trailing empty piece after the last "|" is dropped by split, and empty pieces
			// after ";" are skipped below.
			String[] pointLines = inString.split("\\|");
			for (String s : pointLines) {
				String[] pointArr = s.split("\\;");
				Point[] pArr = new Point[pointArr.length];
				int idx = 0;
				for (String point : pointArr) {
					if (point.length() > 0) {
						String[] pp = point.split(",");
						pArr[idx] = new Point();
						pArr[idx].x = Integer.parseInt(pp[0]);
						pArr[idx].y = Integer.parseInt(pp[1]);
						idx++;
					}
				}

				if (idx > 0)
					list.add(pArr);

			}
		} catch (Exception e) {
			// Any malformed point makes the whole result empty rather than partial.
			list.clear();
		}

		return list;
	}

	public void SetColor(int inColor) {
		mPaint.setColor(inColor);
	}

	@Override
	public ArrayList<Point[]> getLines() {
		// Returns the live list, so changes by the caller affect what is drawn next.
		return mLines;
	}

	public void setLines(ArrayList<Point[]> inList) {
		mLines = inList;
		DrawPoints();
	}

	public boolean getShowBorder() {
		return mShowBorder;
	}

	public void setShowBorder(boolean inShow) {
		mShowBorder = inShow;
	}

	public void Clear() {
		mLines = new ArrayList<Point[]>();
		DrawPoints();
		this.invalidate();
		RaiseSignatureUpdateEvent();
	}

	private void RaiseSignatureUpdateEvent() {
		if (mListen != null) {
			mListen.OnChanged(this);
		}
	}

	public Bitmap CreateFullImage() {
		// Returns the live offscreen bitmap, which includes the background and is null before the
		// view has a size.
		return mBitmap;
	}

	/**
	 * Builds a new bitmap with the strokes on plain white and no background image.
	 */
	public Bitmap CreateSigniture(boolean inMono) {
		Bitmap retVal = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(retVal);
		c.drawColor(0xFFFFFFFF);

		DrawPoints(c);

		return retVal;
	}

	public boolean getHasSigniture() {
		return mLines.size() > 0;
	}

	private void DrawPoints() {
		if (mCanvas != null) {
			// Redraws from scratch: white fill, background stretched to the view, then every
			// stored stroke.
			mCanvas.drawColor(0xFFFFFFFF);
			if (mBGBitmap != null) {
				Rect srcRect = new Rect(0, 0, mBGBitmap.getWidth(),
						mBGBitmap.getHeight());
				Rect trgRect = new Rect(0, 0, getWidth(), getHeight());
				mCanvas.drawBitmap(mBGBitmap, srcRect, trgRect, mBitmapPaint);
			}
			DrawPoints(mCanvas);

			invalidate();
		}
	}

	private void DrawPoints(Canvas inGraphics) {
		Point lastPoint = new Point(0, 0);
		for (Point[] pa : mLines) {
			boolean isFirst = true;
			for (Point p : pa) {
				// Segments join consecutive points of one stroke only; the first point of each
				// stroke starts fresh without a line from the previous stroke.
				if (!isFirst) {
					inGraphics.drawLine(lastPoint.x, lastPoint.y, p.x, p.y,
							this.mPaint);
				} else {
					isFirst = false;
				}

				lastPoint.x = p.x;
				lastPoint.y = p.y;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		CreateBaseBmp();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFFFFFFF);

		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

		if (this.mShowBorder) {
			Rect clientRect = new Rect(0, 0, getWidth(), getHeight());
			// Insets the border one pixel so the stroke stays inside the view.
			clientRect.bottom--;
			clientRect.right--;
			clientRect.top++;
			clientRect.left++;
			canvas.drawRect(clientRect, mBorderPen);
		}
	}

	private void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		try {
			// Points are collected only between a down and an up, and the down point is the first
			// point of the stroke.
			if (!mCollectPoints) {
				mCollectPoints = true;
				mLastPoint.x = (int) x;
				mLastPoint.y = (int) y;
				mPoints.clear();
				mPoints.add(new Point((int) x, (int) y));
			}
		} catch (Exception e) {

		}
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.lineTo(x, y);
			mX = x;
			mY = y;
			// The growing path is drawn onto the offscreen bitmap at each accepted move, so the
			// stroke appears while drawing.
			mCanvas.drawPath(mPath, mPaint);
			try {
				if (mCollectPoints) {
					mPoints.add(new Point((int) x, (int) y));
					mLastPoint.x = (int) x;
					mLastPoint.y = (int) y;
				}

			} catch (Exception e) {

			}

		}
	}

	private void touch_up() {
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);
		mPath.reset();

		try {
			if (mCollectPoints) {
				mCollectPoints = false;
				// Copies the collected points into a fresh array before clearing the working list,
				// then notifies the listener.
				Point[] points = new Point[mPoints.size()];
				for (int i = 0; i < mPoints.size(); i++) {
					Point pt = mPoints.get(i);
					points[i] = new Point();
					points[i].x = pt.x;
					points[i].y = pt.y;
				}

				this.mLines.add(points);
				mPoints.clear();
				RaiseSignatureUpdateEvent();
			}

		} catch (Exception e) {

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			// Stops the grandparent from stealing the gesture, e.g. a scrolling container, while
			// drawing; released again on up.
			this.getParent().getParent()
					.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			this.getParent().getParent()
					.requestDisallowInterceptTouchEvent(false);

			break;
		}
		return true;
	}

	public interface SignitureChanged {
		void OnChanged(SignatureControl inSigniture);
	}

}

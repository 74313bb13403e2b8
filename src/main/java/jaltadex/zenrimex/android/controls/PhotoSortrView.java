/*
 * Shows a stack of images that the user can drag, scale and rotate by touch. mImages holds them in
 * drawing order, so the last entry is painted on top and is hit-tested first. Touch events go to a
 * MultiTouchController built with this view as its canvas, which reaches the images through the
 * MultiTouchObjectCanvas methods below. Each Img keeps its own center, scales, angle and
 * axis-aligned bounds, and refuses any placement that would leave less than a margin of it on
 * screen. The bits of mUIMode decide which of position, separate x/y scale and rotation a gesture
 * may change.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import jaltadex.zenrimex.android.controls.MultiTouchController.MultiTouchObjectCanvas;
import jaltadex.zenrimex.android.controls.MultiTouchController.PointInfo;

import java.util.ArrayList;

public class PhotoSortrView extends View implements
        MultiTouchObjectCanvas<PhotoSortrView.Img> {

    /**
     * Bit flags combined in mUIMode; UI_MODE_SIMPLE (0) means no bit is set, so a gesture changes
     * only the uniform scale.
     */
    private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2,
            UI_MODE_DRAG = 4, UI_MODE_SIMPLE = 0;
    /**
     * Drawing order doubles as z-order: index 0 is drawn first (bottom) and the last index is
     * drawn last (top).
     */
    private ArrayList<Img> mImages = new ArrayList<Img>();
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(
            this);

    private PointInfo currTouchPoint = new PointInfo();

    private boolean mShowDebugInfo = false;

    /**
     * Starts with only the drag bit set, so rotation and separate x/y scaling stay off until
     * trackballClicked adds those bits.
     */
    private int mUIMode = UI_MODE_DRAG;
    private Paint mLinePaintTouchPointCircle = new Paint();
    /**
     * Read by Img.load through Img.Load; when true, images keep scale 1 instead of being fitted to
     * the display.
     */
    private boolean mDoNotAutoFit;

    public PhotoSortrView(Context ctx) {
        this(ctx, null);
    }

    public PhotoSortrView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * Re-reads display metrics for every image and re-runs its layout, e.g. after a size or
     * orientation change, so images pulled off-screen come back to the margin.
     */
    public void Refresh(Context inContext) {
        if (mImages != null) {
            for (Img img : mImages) {
                img.Refresh(inContext);
            }
        }
    }

    private void init(Context ctx) {
        Resources res = ctx.getResources();
        // Debug mark multi-touch circles:
        mLinePaintTouchPointCircle.setColor(Color.YELLOW);
        mLinePaintTouchPointCircle.setStrokeWidth(5);
        mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        mLinePaintTouchPointCircle.setAntiAlias(true);

        setBackgroundColor(Color.WHITE);
    }

    /**
     * Must be called before loadImages for the flag to reach the new images.
     */
    public void Init(boolean inDoNotAutoFit) {
        mDoNotAutoFit = inDoNotAutoFit;
    }

    /**
     * Each image is measured, placed and appended, so later array entries end up above earlier
     * ones; the other two overloads do the same for bitmaps and resource ids.
     */
    public void loadImages(Context ctx, Drawable[] inD) {
        Resources res = ctx.getResources();
        for (int i = 0; i < inD.length; i++) {
            Img ii = new Img(inD[i], res);
            ii.load(res, mDoNotAutoFit);
            mImages.add(ii);
        }
    }

    public void loadImages(Context ctx, Bitmap[] inD) {
        Resources res = ctx.getResources();
        for (int i = 0; i < inD.length; i++) {
            Img ii = new Img(inD[i], res);
            ii.load(res, mDoNotAutoFit);
            mImages.add(ii);
        }
    }

    public void loadImages(Context ctx, int[] inD) {
        Resources res = ctx.getResources();
        for (int i = 0; i < inD.length; i++) {
            Img ii = new Img(inD[i], res);
            ii.load(res, mDoNotAutoFit);
            mImages.add(ii);
        }
    }

    /**
     * Recycles the bitmap of every BitmapDrawable image; an image built from a Bitmap wraps that
     * same Bitmap, so the caller's bitmap is recycled too.
     */
    public void unloadImages() {
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            Img im = mImages.get(i);
            im.unload();
        }
        mImages.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            Img im = mImages.get(i);
            im.draw(canvas);
        }
        if (mShowDebugInfo) {
            drawMultitouchDebugMarks(canvas);
        }
    }

    /**
     * Steps mUIMode through every combination of the three mode bits, 0 to 7. From the initial
     * UI_MODE_DRAG (4) the first click gives 5 (drag and rotate), and the eighth comes back to 4.
     */
    public void trackballClicked() {
        mUIMode = (mUIMode + 1) % 8;
        invalidate();
    }

    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            // Only the first two touch points are marked; radius grows with pressure, e.g.
            // pressure 0.5 gives 50 + 40 = 90 px.
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++)
                canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
                        mLinePaintTouchPointCircle);
            if (numPoints == 2)
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
                        mLinePaintTouchPointCircle);
        }
    }

    // ---------------------------------------------------------------
    // Methods and constants for implementing MultiTouchObjectCanvas
    // ---------------------------------------------------------------

    // Touch handling is delegated to the multi-touch controller
    public boolean onTouchEvent(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    // Get the topmost image that is under the single-touch point, or return
    // null if there is none
    public Img getDraggableObjectAtPoint(PointInfo pt) {
        float x = pt.getX(), y = pt.getY();
        int n = mImages.size();
        // Walks from the end of the list so the topmost image under the point wins when images
        // overlap.
        for (int i = n - 1; i >= 0; i--) {
            Img im = mImages.get(i);
            if (im.containsPoint(x, y))
                return im;
        }
        return null;
    }

    // Select an object for dragging
    public void selectObject(Img img, PointInfo touchPoint) {
        // The touch point is recorded even when no image was hit, so the debug marks still follow
        // the finger.
        currTouchPoint.set(touchPoint);
        if (img != null) {
            // Move image to the top of the stack when selected
            mImages.remove(img);
            mImages.add(img);
        }
        invalidate();
    }

    // Get the current position and scale of the selected image. Called whenever
    // a drag starts or is reset.
    // Gestures are interpreted based on the delta from these values
    public void getPositionAndScale(Img img,
            MultiTouchController.PositionAndScale objPosAndScaleOut) {
        // Flags come from mUIMode: uniform scale is flagged when the anisotropic bit is clear, and
        // is reported as the mean of the two axis scales, e.g. 1.0 and 2.0 give 1.5.
        objPosAndScaleOut
                .set(img.getCenterX(), img.getCenterY(), (mUIMode
                        & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img
                        .getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                        img.getScaleX(), img.getScaleY(), (mUIMode
                                & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    // Set the position and scale of the dragged/stretched image
    public boolean setPositionAndScale(Img img,
            MultiTouchController.PositionAndScale newImgPosAndScale,
            PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        // A refused placement leaves the image unchanged and skips the redraw; the result is
        // handed back to the controller.
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok)
            invalidate();
        return ok;
    }

    /**
     * One movable image; its center, scales and angle are the source of truth, and minX..maxY are
     * recomputed from them on every accepted placement.
     */
    class Img {
        private int resId;
        private Drawable drawable;
        private Bitmap bitmp;
        /**
         * True until the first layout, which centers the image instead of reusing a previous
         * position.
         */
        private boolean firstLoad;

        private float minX; // These are kept as floats for better precision
        private float maxX; // during incremental changes due to
        private float minY; // multiple touch points.
        private float maxY;

        private int width, height; // Intrinsic width and height of the
        // drawable
        private float centerX;
        private float centerY;

        private float scaleX;
        private float scaleY;
        private float angle;

        private int displayWidth;
        private int displayHeight;
        /**
         * Pixels of the image that must stay inside each screen edge; also the coordinate that
         * off-screen images are pulled back to.
         */
        private static final float SCREEN_MARGIN = 100;

        public void Refresh(Context inContext) {
            getMetrics(inContext.getResources());
            Load();
        }

        public Img(Drawable d, Resources res) {
            this.drawable = d;
            this.firstLoad = true;
            getMetrics(res);
        }

        public Img(int resId, Resources res) {
            this.resId = resId;
            this.firstLoad = true;
            getMetrics(res);
        }

        public Img(Bitmap bitmap, Resources res) {
            this.bitmp = bitmap;
            this.firstLoad = true;
            getMetrics(res);
        }

        /**
         * Uses the measured view size when known, else the display size; orientation picks which
         * side counts as width, e.g. measured 1920x1080 in portrait gives displayWidth 1080 and
         * displayHeight 1920.
         */
        private void getMetrics(Resources res) {
            // Notice how we fetch the screen size so that we can center the
            // image
            if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {
                displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
                        .max(getMeasuredWidth(), getMeasuredHeight()) : Math
                        .min(getMeasuredWidth(), getMeasuredHeight());
                displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
                        .min(getMeasuredWidth(), getMeasuredHeight()) : Math
                        .max(getMeasuredWidth(), getMeasuredHeight());
            } else {
                DisplayMetrics dm = res.getDisplayMetrics();
                displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
                        .max(dm.widthPixels, dm.heightPixels) : Math.min(
                        dm.widthPixels, dm.heightPixels);
                displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
                        .min(dm.widthPixels, dm.heightPixels) : Math.max(
                        dm.widthPixels, dm.heightPixels);
            }

        }

        public void load(Resources res, boolean inDoNotAutoFit) {
            // A Bitmap source takes priority; a resource id is used only when neither a bitmap nor
            // a drawable was given.
            if (bitmp != null)
                drawable = new BitmapDrawable(bitmp);
            if (drawable == null)
                drawable = res.getDrawable(resId);

            this.width = drawable.getIntrinsicWidth();
            this.height = drawable.getIntrinsicHeight();
            // Writes the enclosing view's flag, which Load then reads.
            mDoNotAutoFit = inDoNotAutoFit;
            Load();

        }

        private void Load() {
            float cx, cy, sx, sy;
            if (firstLoad) {
                // Integer division before the float assignment, e.g. displayWidth 1081 gives cx
                // 540.
                cx = displayWidth / 2;
                cy = displayHeight / 2;
                sx = sy = 1.0f;
                firstLoad = false;
            } else {
                cx = this.centerX;
                cy = this.centerY;
                sx = this.scaleX;
                sy = this.scaleY;
                // An image lying wholly past an edge margin is pulled back by moving its center to
                // that margin, e.g. maxX 60 moves the center to x 100.
                if (this.maxX < SCREEN_MARGIN) {
                    cx = SCREEN_MARGIN;
                } else if (this.minX > displayWidth - SCREEN_MARGIN) {
                    cx = displayWidth - SCREEN_MARGIN;
                }

                if (this.maxY < SCREEN_MARGIN) {
                    cy = SCREEN_MARGIN;
                } else if (this.minY > displayHeight - SCREEN_MARGIN) {
                    cy = displayHeight - SCREEN_MARGIN;
                }
            }
            // Angle is reset to 0 on every layout; if the placement is refused the previous
            // position and scale are kept.
            setPos(cx, cy, sx, sy, 0);

            if (!mDoNotAutoFit) {
                // Fits the whole image on the display keeping its aspect, e.g. a 2000x1000 image
                // on 1080x1920 gives min(1.92, 0.54) = 0.54.
                float newScale = Math.min(((float) displayHeight)
                        / ((float) this.height), ((float) displayWidth)
                        / ((float) this.width));
                setPos(cx, cy, newScale, newScale, 0);
            }
        }

        public void unload() {
            try {
                // Errors while recycling are swallowed, and the drawable is dropped either way, so
                // draw must not be called on this image afterwards.
                if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
                    if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                        ((BitmapDrawable) drawable).getBitmap().recycle();
                        System.gc();
                    }
                }
            } catch (Throwable t) {
            }
            drawable = null;
        }

        public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
            // Without the drag bit the center stays put; without the anisotropic bit both axes get
            // the single uniform scale; the angle is always taken from the controller.
            return setPos(
                    (mUIMode & UI_MODE_DRAG) != 0 ? newImgPosAndScale.getXOff()
                            : this.centerX,
                    (mUIMode & UI_MODE_DRAG) != 0 ? newImgPosAndScale.getYOff()
                            : this.centerY,
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
                            .getScaleX() : newImgPosAndScale.getScale(),
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
                            .getScaleY() : newImgPosAndScale.getScale(),
                    newImgPosAndScale.getAngle());
        }

        /**
         * @param centerX
         * @param centerY
         *            Center coordinate of the image, in pixels
         * @param scaleX
         * @param scaleY
         *            Scale factors relative to the intrinsic size of the
         *            image
         * @param ang
         *            Rotation angle in radians
         */
        private boolean setPos(float centerX, float centerY, float scaleX,
                float scaleY, float ang) {
            // Half-size uses integer division of the intrinsic size, e.g. width 101 at scale 2
            // gives ws = 50 * 2 = 100.
            float ws = (this.width / 2) * scaleX, hs = (this.height / 2)
                    * scaleY;
            float newMinX = centerX - ws, newMinY = centerY - hs, newMaxX = centerX
                    + ws, newMaxY = centerY + hs;
            // Reject positions that would move the image beyond the screen
            // margin
            if (newMinX > displayWidth - SCREEN_MARGIN
                    || newMaxX < SCREEN_MARGIN
                    || newMinY > displayHeight - SCREEN_MARGIN
                    || newMaxY < SCREEN_MARGIN)
                return false;
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = ang;
            this.minX = newMinX;
            this.minY = newMinY;
            this.maxX = newMaxX;
            this.maxY = newMaxY;
            return true;
        }

        /**
         * Tell if screen coord. pt. (x,y) lies within this image.
         */
        public boolean containsPoint(float scrnX, float scrnY) {
            // Tests the unrotated bounding box, so for a rotated image the hit area is the box
            // before rotation.
            return (scrnX >= this.minX && scrnX <= this.maxX && scrnY >= this.minY && scrnY <= this.maxY);
        }

        public void draw(Canvas canvas) {
            canvas.save();
            float finalMaxX = this.maxX;
            // Rotation is about the box center: translate to it, rotate, translate back; the angle
            // is stored in radians and Canvas.rotate takes degrees.
            float dx = (this.minX + finalMaxX) / 2;
            float dy = (this.maxY + this.minY) / 2;
            this.drawable.setBounds((int) this.minX, (int) this.minY,
                    (int) finalMaxX, (int) this.maxY);
            canvas.translate(dx, dy);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-dx, -dy);
            this.drawable.draw(canvas);
            canvas.restore();
        }

        public Drawable getDrawable() {
            return this.drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }
}

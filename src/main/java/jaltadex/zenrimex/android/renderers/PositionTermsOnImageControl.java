/*
 * Lets the user place a list of terms on a target image by tapping it, and take a term back by
 * tapping its pin or its occupied region. Unplaced terms wait in a stack on a shelf drawn above
 * the image. A tap on an eligible image point pops the top term, stores its position in
 * original-image coordinates with the tapped pixel colour and region, animates it and notifies
 * listeners. onMeasure sizes the shelf from the terms' measured content first, because the shelf
 * height offsets the image, and onDraw then draws the image and asks each TermView to draw itself.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.drawables.SizeF;
import jaltadex.zenrimex.android.renderers.PositionTopicsOnImageRegion.eShape;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.eUIPartsSubType;

import java.util.ArrayList;

public class PositionTermsOnImageControl extends View {
    /**
     * Callbacks run after a term's Position and Region have been set or cleared, in the order the
     * listeners were added.
     */
    public interface TermPositionedListener {
        void OnTermPositioned(PositionableContent inTerm);
        void OnTermUnPositioned(PositionableContent inTerm);
    }

    /**
     * All terms in input order; a term's index here is its ShelfIndex, and this order is also the
     * draw order, reversed.
     */
    ArrayList<TermView> mTerms = new ArrayList<TermView>();
    /**
     * Stack of unplaced terms whose top is the last element; it is kept in descending ShelfIndex
     * order, so the top is always the lowest-index unplaced term.
     */
    ArrayList<TermView> mTermsOnShelf = new ArrayList<TermView>();
    SampledBitmap mTargetImage;
    int mMaxTermWidth, mMaxTermHeight;
    GestureDetectorCompat mGestureDetector;
    ArrayList<TermPositionedListener> mListeners = new ArrayList<PositionTermsOnImageControl.TermPositionedListener>();
    /**
     * Shrink factor, at most 1, applied to term content so the widest card fits the view width;
     * set by DetermineShelfBounds.
     */
    float mTermPaintFactor;
    Paint mPaint, mShelfBgPaint, mCardBgPaint, mCardBorderPaint, mCardShadowPaint, mRegionFillPaint;
    /**
     * Fraction of the tallest content height used as card padding, both around the card and on
     * each side of its width.
     */
    static float sPaddingFacror = 0.4f;
    /**
     * mFirstDrawing makes the first onDraw move terms that already have a Position off the shelf;
     * mUnorderedMode removes the shelf and lets a tap on a pin un-place that term.
     */
    boolean mFirstDrawing = true, mIgnoreTransparentRegions, mUnorderedMode;
    PositionTopicsOnImageRegions mRegions;
    ExecuteQuestion mQuestion;
    SampledBitmap mPinImage;

    public PositionTermsOnImageControl(ExecuteQuestion inQuestion, Context context, SampledBitmap inTargetImage, boolean inIgnoreTransparentRegions,
                                       boolean inUnorderedMode, PositionTopicsOnImageRegions inAcceptedRegions, SampledBitmap inPinImage, ArrayList<PositionableContent> inTerms) {
        super(context);
        mTargetImage = inTargetImage;
        mIgnoreTransparentRegions = inIgnoreTransparentRegions;
        mUnorderedMode = inUnorderedMode;
        mPinImage = inPinImage;
        mQuestion = inQuestion;
        mRegions = inAcceptedRegions;
        mPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mShelfBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShelfBgPaint.setStyle(Style.FILL);
        mShelfBgPaint.setColor(0xff283593);
        mCardBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardBgPaint.setStyle(Style.FILL);
        mCardBgPaint.setColor(0xffe8eaf6);
        mCardBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardBorderPaint.setStyle(Style.STROKE);
        mCardBorderPaint.setColor(0xff5c6bc0);
        mCardShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardShadowPaint.setStyle(Style.FILL);
        mCardShadowPaint.setColor(0xee9fa8da);
        // mRegionFillPaint stays null when the question has no fill colour; when it is set,
        // tapping an occupied region un-places its term instead of placing another one.
        if (mQuestion.getLogicQuestion().getPositionTopicsOnImageRegionFillColor() != null) {
            mRegionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRegionFillPaint.setStyle(Style.FILL);
            mRegionFillPaint.setColor(mQuestion.getLogicQuestion().getPositionTopicsOnImageRegionFillColor());
        }

        int index = 0;
        for (PositionableContent term : inTerms) {
            TermView termView = new TermView();
            termView.Term = term;
            termView.ShelfIndex = index++;
            mTerms.add(termView);
        }

        // Pushing in reverse puts ShelfIndex 0 at the end of the list, so it is the first term
        // taken.
        for (int i = mTerms.size() - 1; i >= 0; i--) {
            TermView termView = mTerms.get(i);
            mTermsOnShelf.add(termView);
        }

        GestureDetector.SimpleOnGestureListener SimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            // Returning true from onDown is needed, or the detector ignores the rest of the
            // gesture and onSingleTapUp never fires.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e);
                return super.onSingleTapUp(e);
            }
        };

        mGestureDetector = new GestureDetectorCompat(getContext(), SimpleOnGestureListener);
    }

    public ArrayList<TermView> GetTerms() {
        return mTerms;
    }

    public PositionTopicsOnImageRegions getRegions() {
        return mRegions;
    }

    public void AddOnPositionedListener(TermPositionedListener inListener) {
        mListeners.add(inListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Works in four coordinate spaces: view pixels, painted image pixels, sampled bitmap pixels
     * and original image pixels. Region tests, pins and stored positions use the original image
     * space. Taps outside the painted image are ignored.
     */
    void onTap(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Rect bounds = GetPaintedImageBounds();
        RefObject<PositionTopicsOnImageRegion> region = new RefObject<PositionTopicsOnImageRegion>(null);
        RefObject<TermView> term = new RefObject<TermView>(null);

        if (bounds.contains((int) x, (int) y)) {
            // pressing the image
            x -= bounds.left;
            y -= bounds.top;

            // calc image pos vs displayed pos
            float scale = (float) bounds.width() / mTargetImage.Bitmap.getWidth();
            // scale back to bitmap pos
            x /= scale;
            y /= scale;

            int pixelColor = mTargetImage.Bitmap.getPixel((int) x, (int) y);
            // The bitmap may be a down-sampled copy; with a 540 px sample of a 2160 px original
            // this is 0.25, so bitmap x 200 is original x 800.
            float sampledVsOriginalScale = (float) mTargetImage.Bitmap.getWidth() / mTargetImage.OriginalWidth;
            if (IsEligableTermPosition(x / sampledVsOriginalScale, y / sampledVsOriginalScale, pixelColor, region, term)) {
                // No placed term was hit, so this tap places a new term.
                if (term.argvalue == null) {

                    // position at top of shelf
                    if (mTermsOnShelf.size() > 0) {
                        int lastItemIndex = mTermsOnShelf.size() - 1;
                        // take last item
                        TermView termView = mTermsOnShelf.get(lastItemIndex);
                        mTermsOnShelf.remove(lastItemIndex);
                        termView.Term.PositionColor = pixelColor;
                        // scale image pos vs original image size
                        scale = (float) mTargetImage.Bitmap.getWidth() / mTargetImage.OriginalWidth;
                        // scale back to original image pos
                        x /= scale;
                        y /= scale;
                        termView.Term.Position = new PointF(x, y);
                        termView.Term.Region = region.argvalue;
                        AnimateTermToTarget(termView, 0, false);
                        for (TermPositionedListener listener : mListeners) {
                            listener.OnTermPositioned(termView.Term);
                        }
                    }
                    // nothing left on the shelf
                    else if (mUnorderedMode) {
                        mQuestion.UpdateErrorMsg(UILogic.GetInstance().GetSurveyText(((AndroidQuestion) mQuestion).getAndroidSurvey(), eUIPartsSubType.QuestionPositionTopicsOnImageNoMoreTopics));
                    }
                } else {

                    // Clearing Position makes IsInsidePositionedTerm skip this term, and clearing
                    // Region frees the region for the occupancy check.
                    term.argvalue.Term.Position = null;
                    term.argvalue.Term.Region = null;

                    // put on shelf by priority order
                    int index = 0;
                    if (mTermsOnShelf.size() > 0) {
                        for (index = 0; index < mTermsOnShelf.size(); index++) {
                            if (term.argvalue.ShelfIndex > mTermsOnShelf.get(index).ShelfIndex) {
                                break;
                            }
                        }
                    }
                    mTermsOnShelf.add(index, term.argvalue);
                    // Reversing plays the journey from 1 back to 0, so the term moves from the
                    // image back to the shelf.
                    AnimateTermToTarget(term.argvalue, 0, true);
                    for (TermPositionedListener listener : mListeners) {
                        listener.OnTermUnPositioned(term.argvalue.Term);
                    }
                    if (mUnorderedMode) {
                        mQuestion.UpdateErrorMsg("");
                    }
                }
            }
        }
    }

    /**
     * Unordered mode has no shelf, so the image starts at the top. Otherwise the height is one
     * stack indicator plus one card, with 20% extra. Example: indicator 15 and card 88 give 103 +
     * 20 = 123.
     */
    int GetShelfHeight() {
        int cardHeight, buffer = 0;
        if (mUnorderedMode) {
            cardHeight = 0;
        } else {
            cardHeight = GetStackIndicatorHeight() + GetCardHeight();
            buffer = (int) (cardHeight * 0.2f);
        }
        return cardHeight + buffer;
    }

    /**
     * Tests the point, in original-image coordinates, against a pin-sized box centred on each
     * placed term's Position, and returns the first hit in mTerms order.
     */
    private boolean IsInsidePositionedTerm(float inX, float inY, RefObject<TermView> outTerm) {
        boolean bRet = false;
        for (TermView term : mTerms) {
            if (term.Term.Position == null)
                continue;
            Rect bounds = GetPaintedImageBounds();
            float displayedVsPhysicalImageScale = (float) bounds.width() / mTargetImage.OriginalWidth;
            // Dividing the pin bitmap size by the display scale turns its on-screen size into
            // original-image units, so the hit box matches the drawn pin at any zoom.
            float pinWidth = mPinImage.Bitmap.getWidth() / displayedVsPhysicalImageScale, pinHeight = mPinImage.Bitmap.getHeight()
                    / displayedVsPhysicalImageScale;
            float x = term.Term.Position.x - pinWidth / 2, y = term.Term.Position.y - pinHeight / 2;
            Rect pinRect = new Rect((int) x, (int) y, (int) (x + pinWidth), (int) (y + pinHeight));

            if (bRet = pinRect.contains((int) inX, (int) inY)) {
                outTerm.argvalue = term;
                break;
            }
        }
        return bRet;
    }

    /**
     * Returns true with outTerm set when the tap should un-place that term. It returns true with
     * outTerm null when a new term may be placed here. outRegion gets the matched region when
     * regions are defined.
     */
    boolean IsEligableTermPosition(float x, float y, int inPixelColor, RefObject<PositionTopicsOnImageRegion> outRegion, RefObject<TermView> outTerm) {
        boolean bEligable = true;
        // In UnorderedMode, pressing inside a term is eligable for un-positioning
        if (mUnorderedMode) {
            // A hit on a pin ends the check as eligible; a miss falls through to the normal
            // placement rules below.
            bEligable = IsInsidePositionedTerm(x, y, outTerm);
        }
        if (!mUnorderedMode || !bEligable) {
            bEligable = true;
            if (mIgnoreTransparentRegions) {
                // Fully transparent pixels are rejected when mIgnoreTransparentRegions is set.
                bEligable = Color.alpha(inPixelColor) > 0;
            }

            if (bEligable) {
                // Without defined regions, any pixel that passed the alpha test is eligible. With
                // regions, the point must fall inside one of them.
                if (mRegions != null && mRegions.getRegions() != null && mRegions.getRegions().length > 0) {
                    bEligable = false;
                    for (PositionTopicsOnImageRegion region : mRegions.getRegions()) {
                        // Only poly regions are tested. For any other shape bEligable stays false,
                        // because an earlier true would already have left the loop.
                        if (region.getShape() == eShape.poly) {
                            Point[] polyPoints = new Point[region.getPoints().size()];
                            bEligable = PointInPolygon(new Point((int) x, (int) y), region.getPoints().toArray(polyPoints));
                        }
                        if (bEligable) {
                            outRegion.argvalue = region;
                            // Is region already occupied?
                            if (mRegionFillPaint != null) {
                                // in this mode, taking a position in a positioned region is an Un-position action
                                for (TermView t : mTerms) {
                                    // Regions are matched by index, so a term holding an
                                    // equal-index region counts as occupying this one.
                                    if (t.Term.Region != null && outRegion.argvalue.getIndex() == t.Term.Region.getIndex()) {
                                        outTerm.argvalue = t;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        return bEligable;
    }

    /**
     * Even-odd ray test that counts the polygon edges crossed by a vertical ray from the point. An
     * odd count means the point is inside. Fewer than three vertices cannot enclose area, so the
     * result is false.
     */
    private static boolean PointInPolygon(Point inPoint, Point polygon[]) {
        if (polygon.length < 3)
            return false;
        boolean oddTransitions = false;
        // Starting from the last vertex closes the polygon with the edge from the last vertex back
        // to the first.
        Point oldPoint = new Point(polygon[polygon.length - 1].x, polygon[polygon.length - 1].y);
        for (int nPointIndex = 0; nPointIndex < polygon.length; nPointIndex++) {
            Point newPoint = new Point(polygon[nPointIndex].x, polygon[nPointIndex].y);
            Point p1, p2;
            // p1 is the edge's left end and p2 its right end, so the cross product below has a
            // consistent sign.
            if (newPoint.x > oldPoint.x) {
                p1 = oldPoint;
                p2 = newPoint;
            } else {
                p1 = newPoint;
                p2 = oldPoint;
            }
            // The first test is true only when the point's x lies in the edge's half-open x-range,
            // above the left end and up to the right end. This counts a shared vertex once and
            // skips vertical edges. The second compares the point with the edge line by
            // cross-multiplying, widened to long so large coordinates cannot overflow int.
            if ((newPoint.x < inPoint.x) == (inPoint.x <= oldPoint.x)
                    && ((long) inPoint.y - (long) p1.y) * (long) (p2.x - p1.x) < ((long) p2.y - (long) p1.y) * (long) (inPoint.x - p1.x)) {
                oddTransitions = !oddTransitions;
            }
            oldPoint = newPoint;
        }
        return oddTransitions;
    }

    /**
     * Animates the term's Journey between 0 and 1 over 500 ms and invalidates on every frame, so
     * onDraw repaints with the current value.
     */
    void AnimateTermToTarget(final TermView inTerm, int inStartDelay, boolean inUnPosition) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.setStartDelay(inStartDelay);
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                inTerm.Journey = animator.getAnimatedFraction();
                invalidate();
            }
        });
        if (!inUnPosition) {
            animator.start();
        } else {
            animator.reverse();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The shelf must be measured before the image bounds, since CalcPaintedImageBounds
        // subtracts a shelf height built from mMaxTermHeight.
        DetermineShelfBounds(measureWidth);

        RefObject<Float> scale = new RefObject<Float>(null);
        int imageViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Rect bounds = CalcPaintedImageBounds(measureWidth, imageViewHeight, scale);
        // height is fixed to the bottom of the painted image
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bounds.bottom, MeasureSpec.EXACTLY));
    }

    /**
     * Each term's measured content size is cached in ContentSize. Example: max content 300×50
     * gives a card width of 300 + 50×0.4×2 = 340. In a 272 px view the factor becomes 0.8, so
     * mMaxTermHeight is 40 and mMaxTermWidth is 272.
     */
    void DetermineShelfBounds(int inViewWidth) {
        int maxWidth = 0, maxHeight = 0;
        for (TermView term : mTerms) {
            SizeF size = term.Term.Content.Measure();
            maxWidth = Math.max(maxWidth, (int) size.Width);
            maxHeight = Math.max(maxHeight, (int) size.Height);
            term.ContentSize = size;
        }

        float scaleFactor = 1;
        float actualTermWidth = maxWidth + maxHeight * sPaddingFacror * 2;

        // scale the shelf to fit screen width
        if (actualTermWidth > inViewWidth) {
            scaleFactor = (float) inViewWidth / actualTermWidth;
        }

        mTermPaintFactor = scaleFactor;
        mMaxTermHeight = (int) (maxHeight * scaleFactor);
        mMaxTermWidth = (int) (actualTermWidth * scaleFactor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // for the first drawing, animate existing positioned terms to target
        if (mFirstDrawing) {
            // Terms placed before the view first appears leave the shelf in reverse list order,
            // with starts staggered at 300, 500, 700 ms and so on.
            int delay = 300;
            mFirstDrawing = false;
            for (int i = mTerms.size() - 1; i >= 0; i--) {
                TermView term = mTerms.get(i);
                if (term.Term.Position != null) {
                    mTermsOnShelf.remove(term);
                    AnimateTermToTarget(term, delay, false);
                    delay += 200;
                }
            }
        }

        DrawShelf(canvas);
        int canvasWidth = getWidth();
        RefObject<Float> imageScale = new RefObject<Float>(null);
        Rect paintedImageBounds = CalcPaintedImageBounds(getWidth(), getHeight(), imageScale);
        canvas.drawBitmap(mTargetImage.Bitmap, null, paintedImageBounds, mPaint);
        int baseY = GetCardHeight();
        float cardThickness = GetCardThickness();
        float stackHeight = GetStackIndicatorHeight();
        // ShelfIndex of the card on top of the shelf, or Integer.MAX_VALUE when the shelf is
        // empty.
        int topItemIndex = Integer.MAX_VALUE;
        if (mTermsOnShelf.size() > 0) {
            topItemIndex = mTermsOnShelf.get(mTermsOnShelf.size() - 1).ShelfIndex;
        }
        float displayedVsPhysicalImageScale = (float) paintedImageBounds.width() / mTargetImage.OriginalWidth;
        // grab from bottom to top (to have z order)
        for (int i = mTerms.size() - 1; i >= 0; i--) {
            TermView term = mTerms.get(i);
            if (mUnorderedMode) {
                term.Draw(canvas, mPinImage.Bitmap, mPaint, displayedVsPhysicalImageScale, paintedImageBounds, imageScale.argvalue, mRegionFillPaint);
            } else {
                term.Draw(canvas, baseY, canvasWidth, mMaxTermWidth, cardThickness, stackHeight, topItemIndex, mCardBgPaint, mCardBorderPaint,
                        mCardShadowPaint, mTermPaintFactor, mPinImage.Bitmap, mPaint, displayedVsPhysicalImageScale, paintedImageBounds, imageScale.argvalue,
                        mRegionFillPaint);
            }
        }

    }

    Rect GetPaintedImageBounds() {
        int viewWidth = getWidth(), viewHeight = getHeight();
        RefObject<Float> scale = new RefObject<Float>(null);
        return CalcPaintedImageBounds(viewWidth, viewHeight, scale);
    }

    /**
     * Fits the image, keeping its aspect, into the area below the shelf, centred horizontally and
     * top-aligned under the shelf. Example: a 1080×1600 view with a 123 px shelf leaves 1080×1477
     * (aspect 0.73). An 800×600 image (aspect 1.33) is wider, so it scales by width to 1.35,
     * giving bounds 0, 123, 1080, 933. outImageScale receives the bitmap-to-screen scale.
     */
    Rect CalcPaintedImageBounds(int inViewWidth, int inViewHeight, RefObject<Float> outImageScale) {
        int actualViewHeight = inViewHeight - GetShelfHeight();
        int imageWidth = mTargetImage.Bitmap.getWidth(), imageHeight = mTargetImage.Bitmap.getHeight();
        float deviceAspectRatio = (float) inViewWidth / actualViewHeight;
        float imageAspectRatio = (float) imageWidth / imageHeight;
        if (imageAspectRatio < deviceAspectRatio) {
            outImageScale.argvalue = (float) actualViewHeight / imageHeight;
        } else {
            outImageScale.argvalue = (float) inViewWidth / imageWidth;
        }
        float paintedWidth = imageWidth * outImageScale.argvalue, paintedHeight = imageHeight * outImageScale.argvalue;
        float imageMargin = (inViewWidth - paintedWidth) / 2;
        int offsetY = GetShelfHeight();
        Rect paintedImageBounds = new Rect();
        paintedImageBounds.left = (int) imageMargin;
        paintedImageBounds.top = offsetY;
        paintedImageBounds.right = paintedImageBounds.left + (int) paintedWidth;
        paintedImageBounds.bottom = (int) paintedHeight + offsetY;
        return paintedImageBounds;
    }

    /**
     * The total stack thickness is 4 px per term, capped at 15, and is split evenly per card.
     * Three terms give 4 each; ten terms give 1.5 each.
     */
    float GetCardThickness() {
        float cardThickness = Math.min(mTerms.size() * 4, 15);
        float cardThicknessPerCard = cardThickness / mTerms.size();
        return cardThicknessPerCard;
    }

    int GetStackIndicatorHeight() {
        return Math.min(mTerms.size() * 4, 15);
    }

    /**
     * Card height is the tallest scaled content plus one padding above and two below. A content
     * height of 40 gives 16 + 40 + 16 + 16 = 88.
     */
    int GetCardHeight() {
        int baseY = 0;
        baseY += (int) (sPaddingFacror * mMaxTermHeight);
        baseY += mMaxTermHeight;
        baseY += (int) (sPaddingFacror * mMaxTermHeight);
        baseY += (int) (sPaddingFacror * mMaxTermHeight);
        return baseY;
    }

    /**
     * Returns the shelf's vertical extent, the stack indicator plus one card, without drawing
     * anything itself.
     */
    int DrawShelf(Canvas inCanvas) {
        int baseY = 0;
        baseY += GetStackIndicatorHeight();
        baseY += GetCardHeight();
        return baseY;
    }
}

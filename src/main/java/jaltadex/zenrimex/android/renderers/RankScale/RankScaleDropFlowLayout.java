package jaltadex.zenrimex.android.renderers.RankScale;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.controls.Drag.DragSource;
import jaltadex.zenrimex.android.controls.Drag.DragView;
import jaltadex.zenrimex.android.controls.Drag.DropTarget;
import jaltadex.zenrimex.logic.Answer;

/**
 * The pool of rank-scale topics not yet placed in an answer: the topic tiles flow in rows, left
 * to right, starting a new row when one is full.
 * <p>
 * After the tiles are added, rescaleChildren gives them all the size of the largest one (no
 * wider than the pool), so they line up and keep that size in the answers' grids too;
 * getMinHeight then is a tile's height, which the answer boxes use as their minimum height.
 * <p>
 * It is also a drop target: a tile dragged back here leaves its answer (RankScaleTopicView does
 * the moving in its onDropCompleted, through RemoveTopic and addView). While a tile is dragged
 * over it the pool is shaded, as the answer boxes are.
 * <p>
 * XML attributes (styleable FlowLayout): horizontalSpacing and verticalSpacing between tiles
 * (default 4dp); the other FlowLayout attributes are not used.
 */
public class RankScaleDropFlowLayout extends ViewGroup implements DropTarget, ITopicDropTarget
{
	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	/** Common tile size set by rescaleChildren; 0 until then. */
	private int mTileWidth;
	private int mTileHeight;
	private Drawable mNormalBackground;
	private boolean mShaded;

	public RankScaleDropFlowLayout(Context inContext)
	{
		this(inContext, null);
	}

	public RankScaleDropFlowLayout(Context inContext, AttributeSet inAttrs)
	{
		super(inContext, inAttrs);
		int defaultSpacing = Math.round(4 * getResources().getDisplayMetrics().density);
		mHorizontalSpacing = defaultSpacing;
		mVerticalSpacing = defaultSpacing;
		if (inAttrs != null)
		{
			TypedArray a = inContext.obtainStyledAttributes(inAttrs, R.styleable.FlowLayout);
			try
			{
				mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, mHorizontalSpacing);
				mVerticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, mVerticalSpacing);
			} finally
			{
				a.recycle();
			}
		}
	}

	/**
	 * Height of one tile (after rescaleChildren); before that, the pool's minimum height.
	 */
	public int getMinHeight()
	{
		return mTileHeight > 0 ? mTileHeight : getMinimumHeight();
	}

	/**
	 * Gives every topic tile in the pool the size of the largest one, at most the pool's width.
	 */
	public void rescaleChildren()
	{
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof RankScaleTopicView)
			{
				child.measure(unspecified, unspecified);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}
		int room = AvailableWidth();
		if (room > 0)
			maxWidth = Math.min(maxWidth, room);
		mTileWidth = maxWidth;
		mTileHeight = maxHeight;
		if (maxWidth > 0 && maxHeight > 0)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof RankScaleTopicView)
					((RankScaleTopicView) child).SetSize(maxWidth, maxHeight, true);
			}
		}
		requestLayout();
	}

	/**
	 * Width for tiles: the laid-out width, else a fixed width from the layout params, else the
	 * screen width; less the padding.
	 */
	private int AvailableWidth()
	{
		int width = getWidth();
		if (width <= 0 && getLayoutParams() != null && getLayoutParams().width > 0)
			width = getLayoutParams().width;
		if (width <= 0)
			width = getResources().getDisplayMetrics().widthPixels;
		return width - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Measures a child: topic tiles at the common tile size once it is set, the rest by their
	 * layout params.
	 */
	private void MeasureTile(View inChild, int inWidthMeasureSpec, int inHeightMeasureSpec)
	{
		if (mTileWidth > 0 && mTileHeight > 0 && inChild instanceof RankScaleTopicView)
			inChild.measure(MeasureSpec.makeMeasureSpec(mTileWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mTileHeight, MeasureSpec.EXACTLY));
		else
			measureChild(inChild, inWidthMeasureSpec, inHeightMeasureSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int lineLimit = widthMode == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		boolean lineEmpty = true;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MeasureTile(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (!lineEmpty && lineWidth + mHorizontalSpacing + w > lineLimit)
			{
				// The row is full: close it and start the next.
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight + mVerticalSpacing;
				lineWidth = 0;
				lineHeight = 0;
				lineEmpty = true;
			}
			lineWidth += (lineEmpty ? 0 : mHorizontalSpacing) + w;
			lineHeight = Math.max(lineHeight, h);
			lineEmpty = false;
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		int width = Math.max(usedWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		int height = Math.max(usedHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int lineLimit = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int lineHeight = 0;
		boolean lineEmpty = true;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (!lineEmpty && x + mHorizontalSpacing + w > lineLimit)
			{
				y += lineHeight + mVerticalSpacing;
				x = 0;
				lineHeight = 0;
				lineEmpty = true;
			}
			if (!lineEmpty)
				x += mHorizontalSpacing;
			int left = getPaddingLeft() + x;
			child.layout(left, y, left + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
			lineEmpty = false;
		}
	}

	// Layout params: only width and height count here. Params brought by a tile from an answer
	// grid (with its cell margins) are replaced by plain ones when the tile is added.

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p != null && p.getClass() == ViewGroup.LayoutParams.class;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new ViewGroup.LayoutParams(p.width, p.height);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new ViewGroup.LayoutParams(getContext(), attrs);
	}

	// ITopicDropTarget

	@Override
	public boolean RemoveTopic(RankScaleTopicView inView)
	{
		if (inView.getParent() != this)
			return false;
		removeView(inView);
		return true;
	}

	/**
	 * The pool stands for no answer.
	 */
	@Override
	public Answer getAnswer()
	{
		return null;
	}

	// DropTarget

	private void SetShaded(boolean inShaded)
	{
		if (inShaded == mShaded)
			return;
		if (inShaded)
		{
			mNormalBackground = getBackground();
			setBackgroundColor(Color.LTGRAY);
		} else
		{
			setBackground(mNormalBackground);
			mNormalBackground = null;
		}
		mShaded = inShaded;
	}

	@Override
	public void onDrop(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo)
	{
		SetShaded(false);
	}

	@Override
	public void onDragEnter(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo)
	{
		SetShaded(true);
	}

	@Override
	public void onDragOver(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo)
	{
	}

	@Override
	public void onDragExit(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo)
	{
		SetShaded(false);
	}

	@Override
	public boolean acceptDrop(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView, Object inDragInfo)
	{
		return true;
	}

	@Override
	public Rect estimateDropLocation(DragSource inSource, int inX, int inY, int inXOffset, int inYOffset, DragView inDragView,
			Object inDragInfo, Rect inRecycle)
	{
		return null;
	}

	@Override
	public void onDropCompleted(View inTarget, boolean inSuccess)
	{
	}
}

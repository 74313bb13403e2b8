/*
 * Abstract base for an answer's drop zone in a rank-scale question: a frame that holds the topic
 * views dropped on it, backed by a set of their topics. Topic views call AddTopic and RemoveTopic
 * from onDropCompleted to keep that set and the child views in step, and subclasses implement
 * rearrangeControls to position the children. The drag callbacks only tint the background while a
 * drag hovers, and acceptDrop admits drops only for selectable answers. The override flag stops
 * subclasses from counting and laying out children, for example while setColors adds its gradient
 * strip.
 */
package jaltadex.zenrimex.android.renderers.RankScale;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jaltadex.zenrimex.android.controls.Drag.DragSource;
import jaltadex.zenrimex.android.controls.Drag.DragView;
import jaltadex.zenrimex.android.controls.Drag.DropTarget;
import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;

import java.util.HashSet;

public abstract class RankScaleTopicsDropControl extends android.widget.FrameLayout implements DropTarget,
		ViewGroup.OnHierarchyChangeListener, ITopicDropTarget {

	/**
	 * Topics currently placed here; the set rejects duplicates, which AddTopic uses to detect a
	 * topic that is already present.
	 */
	private HashSet<Topic> mTopics = new HashSet<Topic>();

	/**
	 * While true, subclasses skip counting and layout on hierarchy changes, and a size change
	 * schedules no relayout.
	 */
	protected boolean override = false;
	/**
	 * Count of children added while override was off, kept up by subclasses; it leaves out the
	 * background views added at construction or by setColors.
	 */
	protected int mChildrenCount = 0;

	private Answer mAnswer;
	private int mStartColor;
	private int mEndColor;

	public Answer getAnswer() {
		return mAnswer;
	}

	public HashSet<Topic> getTopics() {
		return mTopics;
	}

	public void SetOverride(boolean inOverride) {
		override = inOverride;
	}

	public void SetChildrenCount(int inChildrenCount) {
		this.mChildrenCount = inChildrenCount;
	}

	public int GetChildrenCount() {
		return mChildrenCount;
	}

	/**
	 * Adds a left-to-right gradient strip, 20 dp high and vertically centred, as the first child
	 * behind the topics; -1 or 0 for either colour skips it. Override is held during the add, so
	 * the strip is neither counted nor laid out as a topic.
	 */
	public void setColors(Context inContext, int StartColor, int EndColor) {

		override = true;
		this.mStartColor = StartColor;
		this.mEndColor = EndColor;
		if ((mStartColor != -1) && (mStartColor != 0) && (mEndColor != -1) && (mEndColor != 0)) {
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { mStartColor, mEndColor });
			gd.setCornerRadius(0.f);
			ImageView background = new ImageView(inContext);
			FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(inContext, 20));
			params.gravity = Gravity.CENTER_VERTICAL;
			background.setImageDrawable(gd);
			background.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			background.setLayoutParams(params);
			addView(background, 0);
		}
		override = false;
	}

	protected int mMargin;
	private boolean mActive;

	public RankScaleTopicsDropControl(Context context, AndroidQuestion inQuestion, Answer inAnswer) {
		super(context);

		mAnswer = inAnswer;
		// 3 dp converted to pixels, used as top and bottom padding.
		mMargin = Utils.convertDpToPixel(context, 3);
		setBackgroundColor(Color.WHITE);
		setPadding(0, mMargin, 0, mMargin);
		// An answer the execution provider marks not selectable is shown grey and rejects drops.
		mActive = !inQuestion.getExecutionProvider().NotSelectable(inAnswer);
		if (!mActive) {
			setBackgroundColor(Color.LTGRAY);
		}
		// Failures while loading the answer image are ignored, and the control is left without the
		// image.
		try {
			RefObject<Integer> cAL = new RefObject<Integer>(0);
			Drawable img = UIHelper.GetImage(context, inQuestion, inAnswer, inQuestion.getSurvey().getAttachments(),
					inQuestion.getAnswersAttachments(), cAL);
			if (img != null) {
				ImageView background = new ImageView(context);
				FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				background.setImageDrawable(img);
				background.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				background.setLayoutParams(params);
				this.addView(background);
			}
		} catch (Exception ex) {

		}
		// Set last, so the answer image added above is not reported to the hierarchy callbacks.
		setOnHierarchyChangeListener(this);

	}

	public abstract void rearrangeControls(View inList);

	/**
	 * Empty here; subclasses such as the grid layout override both callbacks to count children and
	 * rearrange them.
	 */
	@Override
	public void onChildViewRemoved(View parent, View child) {

	}

	@Override
	public void onChildViewAdded(View parent, View child) {

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rearranging waits for the next global layout pass, after layout at the new size; the
		// listener removes itself so it runs once per size change.
		if ((!override) && (mChildrenCount > 0)) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					rearrangeControls(null);
				}
			});
		}

	}

	/**
	 * Removes the topic from the set and removes its view, plus any other child carrying the same
	 * topic object. The scan runs backwards so removals do not shift indexes still to be visited.
	 * Returns false and changes nothing if the topic is not in the set.
	 */
	public boolean RemoveTopic(RankScaleTopicView inView) {
		boolean retVal = false;
		if (mTopics.contains(inView.getTopic())) {
			mTopics.remove(inView.getTopic());
			removeView(inView);
			// HACK: lets make sure this is gone
			for (int i = getChildCount() - 1; i >= 0; i--) {
				// Matches by reference to the same topic object.
				if ((getChildAt(i) instanceof RankScaleTopicView) && (((RankScaleTopicView) getChildAt(i)).getTopic() == inView.getTopic())) {
					removeViewAt(i);
				}
			}
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Returns true and clears the holder when the topic is new to this control, and the caller
	 * then adds the view. Otherwise it returns false and puts the highest-index child with that
	 * topic in the holder, or leaves the passed view there if no such child is found.
	 */
	public boolean AddTopic(RankScaleTopicView inView, RefObject<RankScaleTopicView> outOriginalView) {

		outOriginalView.argvalue = inView;
		if (mTopics.add(inView.getTopic())) {
			// The topic is not in the collection, add it to the collection
			outOriginalView.argvalue = null;
			return true;
		} else {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if ((getChildAt(i) instanceof RankScaleTopicView) && (((RankScaleTopicView) getChildAt(i)).getTopic() == inView.getTopic())) {
					outOriginalView.argvalue = (RankScaleTopicView) getChildAt(i);
					break;
				}
			}

			return false;
		}
	}

	/**
	 * Drop and drag exit restore white while drag enter greys the zone; an inactive control stays
	 * grey throughout.
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		if (mActive) {
			setBackgroundColor(Color.WHITE);
		}
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		if (mActive) {
			setBackgroundColor(Color.LTGRAY);
		}
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		if (mActive) {
			setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void onDropCompleted(View target, boolean success) {

	}

	/**
	 * 
	 * @return True if the DropTarget accepts the drop, false otherwise.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Only selectable answers accept drops.
		return mActive;
	}

	public android.graphics.Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo, android.graphics.Rect recycle) {
		// No drop location estimate is given.
		return null;
	}

}

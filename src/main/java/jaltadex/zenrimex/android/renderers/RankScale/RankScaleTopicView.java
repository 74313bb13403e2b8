/*
 * A draggable tile that shows a topic's image above its text, used as the item moved between
 * answer drop controls in a rank-scale question. A long press in touch mode starts a drag through
 * the shared drag controller: a copy when multi-select is allowed, otherwise a move. When the drop
 * finishes, onDropCompleted updates the topic sets of the source and target containers, adds this
 * view or a clone to the target, and reports the outcome to the change listener. The stored size
 * decides whether the grid layout places the view, and the parent's type decides whether its text
 * shows.
 */
package jaltadex.zenrimex.android.renderers.RankScale;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.controls.Drag.DragController;
import jaltadex.zenrimex.android.controls.Drag.DragSource;
import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;

public class RankScaleTopicView extends RelativeLayout implements DragSource, View.OnLongClickListener, View.OnTouchListener {

	private final AndroidQuestion mAndroidQuestion;

	/**
	 * May be null, in which case drop outcomes are not reported.
	 */
	private final IOnChanged mOnChangedListener;
	private final boolean mAllowMultiSelect;

	private Topic mTopic;

	public Topic getTopic() {
		return mTopic;
	}

	private DragController mDragController; // For launching the drag

	TextView text;
	ImageView image;

	public RankScaleTopicView(Context context, AndroidQuestion inQuestion, DragController inDragController, Topic inTopic,
			boolean inAllowMultiSelect, IOnChanged inOnChangedListener) {
		super(context);
		mAndroidQuestion = inQuestion;
		this.mDragController = inDragController;

		mAllowMultiSelect = inAllowMultiSelect;
		mOnChangedListener = inOnChangedListener;

		LinearLayout.LayoutParams llParams = null;
		llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		text = new TextView(context);
		text.setText(mAndroidQuestion.GetIText(inTopic));
		text.setLayoutParams(llParams);
		text.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		UIHelper.SetTextProps(context, mAndroidQuestion, inTopic, text);

		// The holder passed to GetImage is not read afterwards.
		RefObject<Integer> cAl = new RefObject<Integer>(0);
		Drawable drawable = UIHelper.GetImage(context, mAndroidQuestion, inTopic, mAndroidQuestion.getSurvey().getAttachments(),
				mAndroidQuestion.getTopicsAttachments(), cAl);
		image = new ImageView(context);
		image.setImageDrawable(drawable);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addView(image);
		ll.addView(text);
		ll.setLayoutParams(params);

		this.addView(ll);

		mTopic = inTopic;

		// A minimum of 50 dp in both directions, converted to pixels for this display.
		setMinimumHeight(Utils.convertDpToPixel(context, 50));
		setMinimumWidth(Utils.convertDpToPixel(context, 50));
		setOnLongClickListener(this);
		setLongClickable(true);
		setOnTouchListener(this);
		// Starts with the plain or disabled background, since no other-specification state applies
		// yet.
		SetBackground(false, null);
	}

	/**
	 * Picks the tile background. A topic the execution provider marks not selectable always gets
	 * the disabled one. Otherwise, when the other-specification flag is set, null or empty text
	 * gives red and any text gives yellow. In every other case the normal background is used.
	 */
	public void SetBackground(boolean inForOtherSpec, String inText) {
		int resId = R.drawable.topic_back;
		if (mAndroidQuestion.getExecutionProvider().NotSelectable(mTopic)) {
			resId = R.drawable.topic_back_disabled;
		} else if (inForOtherSpec) {
			if (DotNetToJavaStringHelper.isNullOrEmpty(inText)) {
				resId = R.drawable.topic_back_red;
			} else {
				resId = R.drawable.topic_back_yellow;
			}
		}
		setBackgroundResource(resId);
	}

	/**
	 * Builds a new view for the same topic that shares this view's layout params object and copies
	 * its stored size without forcing layout; multi-select drops add it so the original stays in
	 * place.
	 */
	public RankScaleTopicView getClone() {
		RankScaleTopicView retVal = new RankScaleTopicView(getContext(), mAndroidQuestion, mDragController, mTopic, mAllowMultiSelect,
				mOnChangedListener);
		retVal.setLayoutParams(getLayoutParams());
		retVal.SetSize(mWidth, mHeight, false);
		return retVal;
	}

	@Override
	public boolean allowDrag() {
		// Disabled topics cannot be dragged.
		return !mAndroidQuestion.getExecutionProvider().NotSelectable(mTopic);
	}

	@Override
	public void setDragController(DragController dragger) {
	}

	/**
	 * Size recorded by SetSize; both values stay zero until it is called, which getSizeSet reports
	 * as unset.
	 */
	private int mWidth, mHeight;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public RankScaleTopicView onDropCompleted(View inTarget, boolean success) {
		RankScaleTopicView viewToReport = this;
		if (success) {
			boolean addView = true;
			boolean checked = false;
			boolean changed = false;
			Answer oldcollection = null, newCollection = null;
			// A view with no parent has no source collection, so both answers stay null and the
			// view is simply added to the target.
			if (this.getParent() != null) {
				oldcollection = ((ITopicDropTarget) this.getParent()).getAnswer();
				newCollection = ((ITopicDropTarget) inTarget).getAnswer();
				// Dropping back on its own container adds nothing; the drop still counts as
				// checked if that container is an answer drop control.
				if (this.getParent() == inTarget) {
					addView = false;
					checked = inTarget instanceof RankScaleTopicsDropControl;
				} else {
					// inTarget is something else than the parent of this
					if (inTarget instanceof RankScaleTopicsDropControl) {
						checked = true;

						// Add this to the drop target collection
						RefObject<RankScaleTopicView> original = new RefObject<RankScaleTopicView>(null);
						// AddTopic returns false when the target already holds this topic, and
						// passes back the existing view through the holder.
						changed = ((RankScaleTopicsDropControl) inTarget).AddTopic(this, original);
						if (!changed) {
							// Did not change the root of the drop, do not add view
							addView = false;
							if (original.argvalue != null) {
								viewToReport = original.argvalue;
							}
						}
						// Single-select always leaves the source. Multi-select also leaves it when
						// the source is another answer control, so only a multi-select drag from
						// any other container keeps the original.
						if (!mAllowMultiSelect || (this.getParent() instanceof RankScaleTopicsDropControl)) {
							// in case of single select move (or remove from public layout
							((ITopicDropTarget) this.getParent()).RemoveTopic(this);
						}
					} else {
						// This is an external target, simply remove this view from the tree
						// Remove from origin topics collection
						changed = true;
						((ITopicDropTarget) this.getParent()).RemoveTopic(this);
						if (mAllowMultiSelect) {
							// no need to add this to the controls
							addView = false;
						}
					}
				}
			}
			if (addView) {
				if (mAllowMultiSelect) {
					// The clone is added so that the original stays in its source; text visibility
					// is set after adding because it depends on the new parent.
					viewToReport = getClone();
					((ViewGroup) inTarget).addView(viewToReport);
					viewToReport.UpdateTextVisiblity();
				} else {
					((ViewGroup) inTarget).addView(this);
					UpdateTextVisiblity();
				}
			}

			if (mOnChangedListener != null) {
				mOnChangedListener.onChangedRankScale(changed, checked, viewToReport, oldcollection, newCollection);
			}
		}

		return viewToReport;
	}

	@Override
	public boolean onLongClick(View view) {
		// Outside touch mode the long click is not consumed, so no drag starts.
		if (!view.isInTouchMode()) {
			return false;
		}

		// The topic is the drag info handed to drop targets.
		mDragController.startDrag(view, (DragSource) view, mTopic, mAllowMultiSelect ? DragController.DRAG_ACTION_COPY
				: DragController.DRAG_ACTION_MOVE);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches go on to normal handling, including long-click detection.
		return false;
	}

	/**
	 * Records the size. With inForceLayout the existing layout params are resized and a new layout
	 * is requested, so layout params must already be set.
	 */
	public void SetSize(int maxWidth, int maxHeight, boolean inForceLayout) {
		mHeight = maxHeight;
		mWidth = maxWidth;
		if (inForceLayout) {
			getLayoutParams().height = maxHeight;
			getLayoutParams().width = maxWidth;
			this.forceLayout();
		}
	}

	/**
	 * The grid layout places only views for which this is true.
	 */
	public boolean getSizeSet() {
		return (mHeight > 0) && (mWidth > 0);
	}

	/**
	 * Text shows only inside a RankScaleDropFlowLayout and is hidden in any other parent; a
	 * detached view is left unchanged.
	 */
	public void UpdateTextVisiblity() {
		if (getParent() != null) {
			boolean bInvisible;
			bInvisible = getParent() instanceof RankScaleDropFlowLayout;
			SetTextVisibility(bInvisible);
		}
	}

	public void SetTextVisibility(boolean inShowText) {
		// With no image drawable the text visibility is left alone, so a tile without an image
		// keeps its text.
		if (image.getDrawable() != null) {
			if (inShowText) {
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * Shows AnswerItem objects in a spinner, drawing each row's text from the item's styled text
 * instead of toString and asking each item, with the adapter's topic, whether its row can be
 * picked. With the kill-first flag the drop-down hides row 0, styles each row and shows a radio
 * mark only on selectable rows; without it the drop-down rows are ArrayAdapter's defaults.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Topic;

import java.util.ArrayList;

public final class AnswerItemSpinner extends ArrayAdapter<AnswerItem> implements SpinnerAdapter {

	private final Topic	mTopic;

	public AnswerItemSpinner(Spanned inEmptyText, Context context, ExecuteQuestion inQuestion,
			ArrayList<AnswerItem> objects, boolean inKillFirstItem, Topic inTopic) {
		super(context, R.layout.answer_spinner_item, objects);
		mParentQuestion = inQuestion;
		mTopic = inTopic;
		mKillFirstItem = inKillFirstItem;
		setDropDownViewResource(R.layout.answer_spinner_item_drop);
		mEmptyText = inEmptyText;
		mContext = context;

	}

	Spanned				mEmptyText;

	boolean				mKillFirstItem;

	Context				mContext;

	ExecuteQuestion		mParentQuestion;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes the layout's root view is a TextView; the toString text that ArrayAdapter set is
		// replaced here.
		TextView result = (TextView) super.getView(position, convertView, parent);
		result.setText(getItem(position).getText(result));
		return result;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled row by row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		boolean retVal = false;
		AnswerItem item = this.getItem(position);
		if (item != null) {

			retVal = item.getIsEnabled(mTopic);
		}

		return retVal;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view = null;

		if (mKillFirstItem) {
			CheckedTextView checkedView = (CheckedTextView) super.getDropDownView(position, convertView, parent);
			view = checkedView;
			// Row 0 stays in the adapter so positions still match the list, but it is collapsed
			// out of view.
			checkedView.setVisibility(position == 0 ? android.view.View.GONE : android.view.View.VISIBLE);
			try {
				AnswerItem item = this.getItem(position);
				if (item != null) {
					checkedView.setText(item.getText(checkedView));
					UIHelper.SetTextProps(getContext(), mParentQuestion, item.getAnswer(), checkedView);
				}
			} catch (Exception e) {
				// keep the row as it is when its text cannot be applied
			} finally {
				// Set in finally so the mark is applied even when styling threw; disabled rows get
				// a transparent drawable instead of the radio.
				checkedView.setCheckMarkDrawable(isEnabled(position)
					? R.drawable.radio_button
					: R.color.transparent);
			}

		} else {
			view = super.getDropDownView(position, convertView, parent);
		}

		return view;

	}

}

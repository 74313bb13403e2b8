/*
 * Lays out a topic-by-answer grid of radio buttons in a TableLayout. Init must run first: it
 * stores the answer IDs per column, loads colours and sizes, and computes cell widths from the
 * screen width. CreateHeaderRow adds the answer labels. Each CreateTopicRow adds one row of radios
 * and appends them to mRadios, whose index is the row number stored in every radio's tag. The
 * table background is the border colour, and cell margins leave gaps through it that show as grid
 * lines. onCheckedChanged keeps one choice per row and notifies the listener, and GetSelections
 * and SetSelections read and write one answer ID per row.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Topic;

import java.util.ArrayList;

public class Gridder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	TableLayout mTable;
	int mNumOfAnswers;
	// in percent, the rest of the 100% goes to the answers
	int mTopicPercent;

	int mTopicPixel;
	int mAnsPixel;

	/**
	 * Answer ID for each column. -1 marks a column with no button.
	 */
	int[] mAnswers;

	int mBorderColor = Color.GRAY;
	int mForgroundColor = Color.WHITE;
	int mForgroundColorAlt = Color.LTGRAY;
	boolean mUseAlternateColor = false;
	int mPadding;// set from resources
	int mBorderWidth;

	TableLayout.LayoutParams mTLP;

	/**
	 * Called with the index of the topic row whose choice changed.
	 */
	public interface OnSelectionChangedListner {
		void onChanged(Gridder inSender, int inIdx);
	}

	OnSelectionChangedListner mListener;

	public void Detach() {
	}

	public void SetOnSelectionChangedListner(OnSelectionChangedListner inList) {
		mListener = inList;
	}

	/**
	 * Returns one entry per topic row: the ID of the checked radio, which is the answer ID, or -1
	 * if none is checked. If several are checked, the last one wins.
	 */
	public int[] GetSelections() {
		int[] retVal = new int[mRadios.size()];
		int rowIdx = 0;
		for (ArrayList<RadioButton> list : mRadios) {
			retVal[rowIdx] = -1;
			for (RadioButton rb : list) {
				if (rb != null) {
					if (rb.isChecked())
						retVal[rowIdx] = rb.getId();
				}
			}
			rowIdx++;
		}
		return retVal;
	}

	/**
	 * Row i gets entry i. An array longer than the number of rows makes mRadios.get throw. Radios
	 * before the match are unchecked, and checking the match makes onCheckedChanged clear the
	 * rest.
	 */
	public void SetSelections(int[] inSelections) {
		for (int i = 0; i < inSelections.length; i++) {
			for (RadioButton rb : mRadios.get(i)) {
				if (rb == null)
					continue;
				if (rb.getId() == inSelections[i]) {
					rb.setChecked(true);
					break;
				} else
					rb.setChecked(false);
			}
		}
	}

	public void Init(final TableLayout inLayout, Context inContext, int inTopicPercent, int[] inAnswers, boolean inUseAlternateRowColors) {
		mTable = inLayout;
		mAnswers = inAnswers;
		mNumOfAnswers = inAnswers.length;
		mTopicPercent = inTopicPercent;
		mUseAlternateColor = inUseAlternateRowColors;

		mBorderColor = inContext.getResources().getColor(R.color.border_color);
		mForgroundColor = inContext.getResources().getColor(R.color.default_bg);
		mForgroundColorAlt = inContext.getResources().getColor(R.color.alt_bg);
		mPadding = inContext.getResources().getDimensionPixelSize(R.dimen.tablePadding);
		mBorderWidth = inContext.getResources().getDimensionPixelSize(R.dimen.tableBorder);

		mTLP = new TableLayout.LayoutParams();
		mTLP.width = ViewGroup.LayoutParams.FILL_PARENT;
		mTLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The bottom margin leaves a border-coloured gap between rows.
		mTLP.setMargins(0, 0, 0, mBorderWidth);

		mTable.setBackgroundColor(mBorderColor);

		CalcCellPixelWidth(inContext);
	}

	private void CalcCellPixelWidth(Context inContext) {
		// Calculate the pixel width of the topic cell and of each answer cell, leaving room for the borders

		DisplayMetrics dm = inContext.getResources().getDisplayMetrics();
		final int Base = dm.widthPixels;

		// Counts (answers + 2) border gaps. Example: width 720, 4 answers, border 2, topic 40%:
		// margins 12, topic (708 × 0.4) = 283, each answer (720 − 12 − 283) / 4 = 106. Zero
		// answers makes the division throw ArithmeticException.
		int margins = ((mNumOfAnswers + 3) - 1) * mBorderWidth;

		mTopicPixel = (int) ((float) (Base - margins) * (mTopicPercent / 100.0));
		mAnsPixel = (Base - margins - mTopicPixel) / mNumOfAnswers;

	}

	public void CreateHeaderRow(Context inContext, String[] inAnswers, Answer[] inAnswerObjects) {
		TableRow row = DoCreateHeaderRow(inContext, inAnswers, inAnswerObjects);
		mTable.addView(row, mTLP);
	}

	/**
	 * The first header cell is blank and has the topic width, so the labels line up with the
	 * answer columns.
	 */
	TableRow DoCreateHeaderRow(Context inContext, String[] inAnswers, Answer[] inAnswerObjects) {
		TableRow.LayoutParams rlp = null;
		TextView tv;

		rlp = new TableRow.LayoutParams();
		rlp.setMargins(0, 0, mBorderWidth, 0);
		rlp.height = ViewGroup.LayoutParams.FILL_PARENT;
		rlp.width = mTopicPixel;

		TableRow row = new TableRow(inContext);
		row.setBackgroundColor(mBorderColor);
		tv = new TextView(inContext);
		tv.setPadding(mPadding, mPadding, mPadding, mPadding);
		tv.setText("");
		tv.setBackgroundColor(mForgroundColor);
		tv.setLayoutParams(rlp);
		row.addView(tv, rlp);

		rlp = new TableRow.LayoutParams();
		rlp.setMargins(0, 0, mBorderWidth, 0);
		rlp.height = ViewGroup.LayoutParams.FILL_PARENT;
		rlp.width = mAnsPixel;

		int i = 0;

		for (String ans : inAnswers) {
			tv = new TextView(inContext);
			tv.setPadding(mPadding, mPadding, mPadding, mPadding);
			tv.setBackgroundColor(Color.WHITE);
			tv.setText(ans);
			Answer currAns = null;
			// A missing entry in a short inAnswerObjects is caught and leaves currAns null for
			// SetTextProps.
			if (inAnswerObjects != null) {
				try {
					currAns = inAnswerObjects[i];
				} catch (Exception e) {
				}
			}
			UIHelper.SetTextProps(inContext, currAns, tv);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// The last cell gets params without a right margin, so the row ends flush with no
			// trailing border.
			if (i == inAnswers.length - 1) {
				rlp = new TableRow.LayoutParams();
				rlp.height = ViewGroup.LayoutParams.FILL_PARENT;
				rlp.width = mAnsPixel;
			}
			tv.setLayoutParams(rlp);
			row.addView(tv, rlp);
			i++;
		}
		return row;
	}

	public void CreateTopicRow(Context inContext, Topic inTopic, String inTopicName, boolean inNotSelectable) {
		TableRow row = DoCreateTopicRow(inContext, inTopic, inTopicName, inNotSelectable);
		mTable.addView(row, mTLP);
	}

	ArrayList<ArrayList<RadioButton>> mRadios = new ArrayList<ArrayList<RadioButton>>();

	TableRow DoCreateTopicRow(Context inContext, Topic inTopic, String inTopicName, boolean inNotSelectable) {

		TableRow.LayoutParams rlp = null;
		TextView tv;
		// The row index counts only topic rows, because the header is not added to mRadios. Rows
		// 0, 2, 4… get the alternate colour.
		int rowIdx = mRadios.size();
		int color = mUseAlternateColor && (rowIdx % 2) == 0 ? mForgroundColorAlt : mForgroundColor;

		rlp = new TableRow.LayoutParams();
		rlp.setMargins(0, 0, mBorderWidth, 0);
		rlp.height = ViewGroup.LayoutParams.FILL_PARENT;
		rlp.width = mTopicPixel;

		TableRow row = new TableRow(inContext);
		row.setBackgroundColor(mBorderColor);
		tv = new TextView(inContext);
		tv.setPadding(mPadding, mPadding, mPadding, mPadding);
		tv.setText(inTopicName);
		UIHelper.SetTextProps(inContext, inTopic, tv);
		tv.setBackgroundColor(color);
		row.addView(tv, rlp);

		rlp = new TableRow.LayoutParams();
		rlp.setMargins(0, 0, inContext.getResources().getDimensionPixelSize(R.dimen.tableBorder), 0);
		rlp.height = ViewGroup.LayoutParams.FILL_PARENT;
		rlp.width = mAnsPixel;

		ArrayList<RadioButton> list = new ArrayList<RadioButton>();

		// Hidden placeholders get distinct negative IDs starting at -2, so they never equal -1 or
		// a real answer ID.
		int nextID = -2;

		for (int i = 0; i < mNumOfAnswers; i++) {
			if (i == mNumOfAnswers - 1) {
				rlp = new TableRow.LayoutParams();
				rlp.height = ViewGroup.LayoutParams.FILL_PARENT;
				rlp.width = mAnsPixel;
			}

			// Each inflate attaches a new frame to the row. Renaming the previous frame and radio
			// below makes the next findViewById return only the newly inflated pair.
			LayoutInflater.from(inContext).inflate(R.layout.radiointable, row);

			ViewGroup vg = (ViewGroup) row.findViewById(R.id.frameInRow);
			vg.setBackgroundColor(color);
			vg.setLayoutParams(rlp);
			vg.setId(i + 1);
			RadioButton rb = (RadioButton) row.findViewById(R.id.radioButtonInRow);
			if (mAnswers[i] == -1 || inNotSelectable) {
				rb.setVisibility(View.GONE);
				rb.setId(nextID--);
			} else {
				vg.setOnClickListener(this);
				rb.setId(mAnswers[i]);
				// The row index in the tag lets onCheckedChanged find this radio's row.
				rb.setTag(rowIdx);
				rb.setOnCheckedChangeListener(this);
			}
			list.add(rb);
		}
		mRadios.add(list);
		return row;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Unchecking the other radios in the row keeps one choice per row. The listener is
			// told only once a radio becomes checked.
			int row = (Integer) buttonView.getTag();
			for (RadioButton rb : mRadios.get(row)) {
				if (rb != null) {
					if (rb != buttonView)
						if (rb.getId() > 0 || true)
							rb.setChecked(false);
				}
			}
			if (mListener != null) {
				mListener.onChanged(this, row);
			}
		}
	}

	public void onClick(View v) {
		// The radio is expected to be the frame's first child. RadioButton.toggle does not uncheck
		// an already checked radio, so clicking its cell again has no effect.
		RadioButton rb = (RadioButton) ((ViewGroup) v).getChildAt(0);
		rb.toggle();
	}
}

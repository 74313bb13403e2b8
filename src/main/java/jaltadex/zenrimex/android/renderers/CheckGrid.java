/*
 * Lays out a question's answers as check boxes in a TableLayout grid and keeps the ordered list of
 * checked answer IDs. Init must run first to set the column count, colours, border spacing and
 * fill style, and to clear the table. SetItems then splits the answers into rows, and AddRow
 * builds one TableRow of cells for each. Every selectable box reports to onCheckedChanged, which
 * applies the exclusive and check-all rules, re-syncs all boxes, stores the result in mCurrOrder
 * and notifies the listener. Two flags stop box changes made by the class itself from being
 * handled as user clicks.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.renderers.HelperClasses.IWrappedOtherSpec;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CheckGrid implements CompoundButton.OnCheckedChangeListener
{
	AndroidQuestion mQuestion;

	enum eFillStyle
	{
		TopToBottom, LeftToRight
	}

	int mPadding;
	int mForgroundColor = Color.WHITE;
	int mForgroundColorAlt = Color.LTGRAY;
	int mBorderColor = Color.GRAY;
	boolean mUseAlternateColor = false;
	int mNumOfAnswers;
	eFillStyle mStyle = eFillStyle.LeftToRight;
	AdvancedLabel.ForceParams mForceParams;
	TableLayout mTable;
	/**
	 * Answer indices passed to Init; only mNumOfAnswers is derived from them here, and the cells
	 * are built from the AnswerItem list given to SetItems.
	 */
	int[] mAnswers;
	int mNumOfCols;
	SubjectAnswer mSubjectAnswer;
	int mBorderWidth;
	TableLayout.LayoutParams mTLP;
	boolean mKeepOrder;
	/**
	 * Checked answer IDs in the order reported to callers; null until SetSelections or the first
	 * handled check change assigns it.
	 */
	Integer[] mCurrOrder;
	public void SetOnSelectionChangedListner(OnSelectionChangedListner inList)
	{
		this.mListener = inList;
	}

	OnSelectionChangedListner mListener;

	/**
	 * Returns the stored array itself, so a caller changing its elements changes this grid's
	 * state.
	 */
	public Integer[] GetSelections()
	{
		return this.mCurrOrder;
	}

	/**
	 * The array is stored as given, in the caller's order. Each box is checked exactly when its id
	 * is in it. mSettingSelections makes the resulting onCheckedChanged calls return at once, so
	 * no exclusive or check-all rule runs and the listener is not called.
	 */
	public void SetSelections(Integer[] inSelections)
	{
		mSettingSelections = true;
		this.mCurrOrder = inSelections;
		for (CheckBox rb : mChoices)
		{
			if (rb == null)
				continue;

			if (Utils.Contains(inSelections, rb.getId()))
			{
				rb.setChecked(true);
			}
			else
			{
				rb.setChecked(false);
			}
		}
		mSettingSelections = false;
	}

	/**
	 * Check boxes of selectable answers only, in the order their cells were built; non-selectable
	 * answers never appear here, so they cannot change the selection.
	 */
	ArrayList<CheckBox> mChoices = new ArrayList<CheckBox>();
	ArrayList<CheckBox> mExclusiveChoices = new ArrayList<CheckBox>();

	public void Detach()
	{
	}

	/**
	 * Other-specify input views keyed by answer ID; null unless Init was told the question has
	 * other-specify answers.
	 */
	HashMap<Integer, IWrappedOtherSpec> mOtherSpecViews;

	private int mAltSpace = 0;

	/**
	 * mNumOfCols must be positive, because SetItems divides by it and takes it as a modulus, and
	 * zero throws ArithmeticException.
	 */
	public void Init(AndroidQuestion inQuestion, TableLayout inLayout, Context inContext, int[] inAnswers, eFillStyle inStyle, int inMaxCols,
			boolean inSaveOrder, boolean inIsOtherSpecify, SubjectAnswer inSbjAns)
	{
		this.mQuestion = inQuestion;
		this.mKeepOrder = inSaveOrder;
		this.mNumOfCols = inMaxCols;
		this.mStyle = inStyle;
		this.mTable = inLayout;
		this.mAnswers = inAnswers;
		this.mNumOfAnswers = inAnswers.length;
		this.mUseAlternateColor = false;
        this.mForgroundColor= inContext.getResources().getColor(R.color.default_bg);
        this.mForgroundColorAlt = inContext.getResources().getColor(R.color.alt_bg);
        this.mBorderColor = inContext.getResources().getColor(R.color.border_color);
        this.mBorderWidth = inContext.getResources().getDimensionPixelSize(R.dimen.tableBorder);

        if (inQuestion.getLogicQuestion().getAnswerRowSpace() > 0) {
            // Worked example: a row space of 3 and an aRatio dimension of 10 give 3 * 10 / 2 = 15
            // pixels, added above and below every cell.
            this.mAltSpace = inQuestion.getLogicQuestion().getAnswerRowSpace() * (int)inContext.getResources().getDimension(R.dimen.aRatio)/2;
        } else {
            this.mAltSpace = 0;
        }
        if (inQuestion.getLogicQuestion().getShowTableBorders()) {
            this.mTable.setBackgroundColor(this.mBorderColor);
        }
        // The table pads by the border width at the top and on the leading side. Rows add a bottom
        // margin and cells a side margin of the same width, so the table background, set to the
        // border colour above, shows through as grid lines.
        if (this.mQuestion.getRTL()) {
            this.mTable.setPadding(0, this.mBorderWidth, this.mBorderWidth, 0);
        } else {
            this.mTable.setPadding(this.mBorderWidth, this.mBorderWidth, 0, 0);
        }

		mTLP = new TableLayout.LayoutParams();
		mTLP.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		mTLP.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		mTLP.weight = 1;
		mTLP.setMargins(0, 0, 0, mBorderWidth);

		mOtherSpecViews = inIsOtherSpecify ? new HashMap<Integer, IWrappedOtherSpec>() : null;
		mSubjectAnswer = inSbjAns;
		// Clears views left by an earlier Init so the table and mChoices start empty.
		mTable.removeAllViews();
		mChoices.clear();
		mForceParams = new AdvancedLabel.ForceParams(mQuestion);

	}

	private boolean mUpdatingAnswers;

	public void SetItems(Context inContext, ArrayList<AnswerItem> inAnswers)
	{
		// Row-major fill. Worked example: 7 answers in 3 columns give rows [0,1,2], [3,4,5], [6],
		// and the last short row is flushed after the loop.
		if (mStyle == eFillStyle.LeftToRight)
		{
			// Fill the rows
			ArrayList<AnswerItem> text = new ArrayList<AnswerItem>();
			for (int i = 0; i < inAnswers.size(); i++)
			{
				text.add(inAnswers.get(i));
				if ((i % mNumOfCols) == mNumOfCols - 1)
				{
					AddRow(inContext, text);
					text.clear();
				}
			}

			if (text.size() > 0)
			{
				AddRow(inContext, text);
			}

		}
		else
		{
			// Column-major fill. Worked example: 7 answers in 3 columns give 7 / 3 = 2 rows, plus
			// 1 for the remainder, so 3 rows. Cell i goes to row i % 3 and column i / 3, which
			// yields rows [0,3,6], [1,4], [2,5]; the two spare cells hold -1.
			int numOfRows = inAnswers.size() / mNumOfCols;
			if (inAnswers.size() % mNumOfCols != 0)
			{
				numOfRows++;
			}

			int[][] arr = new int[numOfRows][];

			for (int i = 0; i < numOfRows; i++)
			{
				arr[i] = new int[mNumOfCols];
			}
			for (int i = 0; i < numOfRows * mNumOfCols; i++)
			{
				int row = i % numOfRows;
				int col = i / numOfRows;

				if (i < inAnswers.size())
				{
					arr[row][col] = i;
				}
				else
				{
					arr[row][col] = -1;
				}

			}

			ArrayList<AnswerItem> text = new ArrayList<AnswerItem>();
			for (int[] row : arr)
			{
				for (int i : row)
				{
					if (i != -1) // -1 indicates an empty "cell"
						text.add(inAnswers.get(i));
				}
				AddRow(inContext, text);
				text.clear();
			}
		}// end fill by columns

		// Runs once every row is in the table, so it is handed all answer views together.
		mForceParams.HandleViews(this.mTable);
	}

	void AddRow(Context inContext, ArrayList<AnswerItem> inAnswers)
	{

		TableRow row = new TableRow(inContext);

		TableRow.LayoutParams rlp = new TableRow.LayoutParams();
		rlp.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		rlp.width = 0;
		rlp.weight = 1;
		rlp.gravity = Gravity.TOP;
		boolean rtl = false;
		// Cells are inserted in mirrored order only when RTL mirroring is allowed, but the border
		// margin side below depends on RTL alone.
		if (mQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlMirror())
		{
			rtl = true;
		}
		if (mQuestion.getRTL())
		{
			rlp.setMargins(mBorderWidth, 0, 0, 0);

		}
		else
		{
			rlp.setMargins(0, 0, mBorderWidth, 0);
		}

		int h = TableRow.LayoutParams.FILL_PARENT;
		int v = TableRow.LayoutParams.WRAP_CONTENT;
		android.widget.FrameLayout.LayoutParams innerParams = new android.widget.FrameLayout.LayoutParams(h, v);

		// Both are read once per row. otherSpecs supplies saved text, and choices tells which
		// other-specify fields start visible.
		SubjectAnswer.MultiOtherSpecifyDataChoices otherSpecs = mSubjectAnswer.GetOtherSpecAnswersChoices(mQuestion.getLogicQuestion());
		SubjectAnswer.Choices<Integer> choices = mQuestion.GetSafeChoicesIDs();
		for (AnswerItem item : inAnswers)
		{
			FrameLayout wrapper = new FrameLayout(inContext); // We need a
																	// wrapper
																	// around
																	// the
																	// table to
																	// avoid
																	// lateral
																	// borders

			wrapper.setBackgroundColor(this.mForgroundColor);
			Answer answer = (Answer) item.getAnswer();
			if (!mQuestion.getExecutionProvider().NotSelectable(answer))
			{
				AdvancedLabel advancedLabel = UIHelper.CreateUIControl(inContext, wrapper, mQuestion, answer, AdvancedLabel.eType.CheckBox, mForceParams);
				if (answer.getIsExclusive())
				{
					this.mExclusiveChoices.add((CheckBox) advancedLabel.getRadio());
				}
				// The answer ID becomes the view id, which SetSelections and the ordering logic in
				// onCheckedChanged compare against.
				advancedLabel.setId(answer.getID());

				// The Answer tag is how onCheckedChanged maps each box back to its answer.
				advancedLabel.setTag(answer);
				advancedLabel.setOnCheckedChangeListener(this);
				this.mChoices.add((CheckBox) advancedLabel.getRadio());

				if (!answer.getIsOtherSpecify())
				{
					wrapper.addView(advancedLabel.getView());
				}
				else
				{
					LinearLayout lay = new LinearLayout(inContext);
					lay.setOrientation(LinearLayout.VERTICAL);
					lay.addView(advancedLabel.getView());

					// An other-specify field is shown, with its saved text, only when its answer
					// is already chosen; otherwise it starts hidden.
					boolean chosen = choices.ExistsChoice(answer.getID());
					IWrappedOtherSpec otherSpec = UIHelper.CreateOtherSpecView(inContext, mQuestion, answer, lay);
					otherSpec.setVisibility(chosen ? View.VISIBLE : View.GONE);
					if (chosen)
					{
						otherSpec.setText(otherSpecs.get(answer.getID()));
					}
                    if (mQuestion instanceof TextWatcher) {
                        otherSpec.addTextChangedListener((TextWatcher)mQuestion);
                    }
					lay.addView(otherSpec.getView());
					mOtherSpecViews.put(answer.getID(), otherSpec);
					wrapper.addView(lay, innerParams);
				}
			}
			else
			{
				// Non-selectable answers get a label without this listener and are not added to
				// mChoices.
				AdvancedLabel lab = UIHelper.CreateUIControl(inContext, row, mQuestion, answer, AdvancedLabel.eType.CheckBox, mForceParams);
				wrapper.addView(lab.getView(), innerParams);
			}

			wrapper.setPadding(mPadding, mPadding + this.mAltSpace, mPadding, mPadding + this.mAltSpace);

			if (rtl)
			{
				row.addView(wrapper, 0, rlp);
			}
			else
			{
				row.addView(wrapper, rlp);
			}

		}// end for inAnswers

		// Pads short rows with blank, background-coloured cells up to the provider's column count
		// so every row has the same number of cells.
		if (mQuestion.getLogicQuestion().getForceExactColumnCount())
		{
			if (inAnswers.size() < mQuestion.getExecutionProvider().getNumOfColumns()) {
				for(int i = inAnswers.size();i<mQuestion.getExecutionProvider().getNumOfColumns();i++){
					TextView emptyTv = new TextView(inContext);
					emptyTv.setText(" ");
					emptyTv.setBackgroundColor(this.mForgroundColor);
					emptyTv.setPadding(mPadding, mPadding + this.mAltSpace, mPadding, mPadding + this.mAltSpace);

					if (rtl)
					{
						row.addView(emptyTv, 0, rlp);
					}
					else
					{
						row.addView(emptyTv, rlp);
					}
					
				}
			}
		}

		mTable.addView(row, mTLP);
	}

	private boolean mSettingSelections;

	/**
	 * An answer counts for the check-all rules only if it is selectable and its index is not among
	 * the invisible answers.
	 */
	boolean IsAnswerCheckable(Answer inAns)
	{
		return !mQuestion.getExecutionProvider().NotSelectable(inAns) && !mQuestion.getInvisibleAnswerIndices().contains(inAns.getIndex());
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Ignores changes made by SetSelections or by the re-sync loop below, which would
		// otherwise recurse into this method.
		if (mSettingSelections || mUpdatingAnswers)
			return;
		Integer[] choicesIDs = this.mCurrOrder;

		ArrayList<Integer> finalAns = new ArrayList<Integer>();
		ArrayList<Integer> origOrder;

		// origOrder is a working copy of the current order; it is edited throughout and becomes
		// the result when ordering is kept.
		if (choicesIDs == null)
		{
			origOrder = new ArrayList<Integer>();
		}
		else
		{
			origOrder = Utils.ToArrayList(choicesIDs);
		}

		// If the user checks one of the exclusives, remove them all
		if (isChecked)
		{
			if (mExclusiveChoices.size() > 0)
			{
				// If user checked one of the exclusive answers, uncheck others
				if (mExclusiveChoices.contains(buttonView))
				{
					// Remove it from the list of remaining choices to remove ticks on
					for (CheckBox ctrl : mChoices)
						if (ctrl != null && ctrl != buttonView) // don't bother with uninitialized choices
						{
							// Neither guard flag is set here, so each box whose state changes
							// re-enters this method with isChecked false. The outer call still
							// overwrites mCurrOrder when it finishes.
							ctrl.setChecked(false); // This should trigger recursive call
							if (origOrder != null)
							{
								int idx = origOrder.indexOf(ctrl.getId());
								if (idx != -1)
								{
									// remove takes an int here, so it drops the element at that
									// position, which indexOf found.
									origOrder.remove(idx);
								}
							}
						}

				}
				else
				{
					for (CheckBox check : mExclusiveChoices)
					{
						if (check != null)
						{
							check.setChecked(false);
							if (origOrder != null)
							{
								int idx = origOrder.indexOf(check.getId());
								if (idx != -1)
								{
									origOrder.remove(idx);
								}
							}
						}
					}
				}
			}
		}

		// Create a list of all remaining checked answers
		HashSet<Answer> selected = new HashSet<Answer>();
		// The toggled answer is added directly; the loop below collects every other box that is
		// currently checked.
		if(isChecked)
		{
			selected.add(((Answer) buttonView.getTag()));	
		}
		for (int i = 0; i < mChoices.size(); i++)
		{
			CheckBox cb = mChoices.get(i);
			if (cb == null)
				continue;
			Answer ans = (Answer) cb.getTag();
			if (cb.isChecked())
			{
				selected.add(ans);
			}
		}

		// We have the new selections, we need to update based on what was
		// checked
		Answer firstAnswer = (Answer) buttonView.getTag();

		// Checking a check-all answer selects every checkable non-exclusive answer. Unchecking it
		// clears them. Hidden and non-selectable answers are left alone.
		if (firstAnswer.getIsCheckAll())
		{
			// If manually checked the check-all, Check all checkable
			for (Answer ans : mQuestion.getAnswers())
			{
				if (!IsAnswerCheckable(ans) || (isChecked && ans.getIsExclusive())) // Do not touch the already
				// disabled ones, and do not select exclusive ones
				{
					continue;
				}

				if (isChecked)
				{
					selected.add(ans);
					if (!origOrder.contains(ans.getID()))
					{
						origOrder.add(ans.getID());
					}
				}
				else
				{
					selected.remove(ans);
					// The (Integer) cast selects remove(Object), so the ID value is removed rather
					// than the element at position ID.
					origOrder.remove((Integer) ans.getID());
				}
			}
		}
		else if (isChecked)
		{
			// If all were checked manually, check the Check-All
			boolean allAreChecked = true;
			for (Answer ans : mQuestion.getAnswers())
			{
				if (!IsAnswerCheckable(ans)) // We don't care about disabled
				// answers
				{
					continue;
				}

				// True only if every checkable answer is either a check-all answer or already
				// selected.
				allAreChecked = allAreChecked && (ans.getIsCheckAll() || selected.contains(ans));
			}

			if (allAreChecked == true)
			{
				// All checkable were checked, check all the Check-All answers
				for (Answer ans : mQuestion.getAnswers())
				{
					if (ans.getIsCheckAll() == true && IsAnswerCheckable(ans))
					{
						selected.add(ans);
						if (!origOrder.contains(ans.getID()))
						{
							origOrder.add(ans.getID());
						}
					}
				}
			}
		}
		else
		{
			// Remove the Check-All from the selected
			for (Answer ans : mQuestion.getAnswers())
			{
				if (ans.getIsCheckAll() == true && IsAnswerCheckable(ans))
				{
					selected.remove(ans);
					origOrder.remove((Integer) ans.getID());
				}
			}
		}

		// Just traverse and set the correct selected based on the new
		// selections
		this.mUpdatingAnswers = true;
		for (int i = 0; i < mChoices.size(); i++)
		{
			CheckBox cb = mChoices.get(i);
			if (cb == null)
			{
				continue;
			}
			Answer ans = (Answer) cb.getTag();
			boolean isSelected = selected.contains(ans);
			cb.setChecked(isSelected);


		}
		this.mUpdatingAnswers = false;
		
		// Create final answers
		for (Answer ans : selected)
		{
			finalAns.add(ans.getID());
		}
		
		// Checking an exclusive answer skips reordering and keeps the set-based list. Worked
		// example: with order [5] and box 7 checked, origOrder becomes [5,7]. With order [5,7,9]
		// and 7 unchecked, index 1 is removed, leaving [5,9]. finalAns is replaced only when
		// origOrder changed in this step.
		if (mKeepOrder == true && (!isChecked || buttonView==null || !mExclusiveChoices.contains(buttonView))) // Where manual ordering is enabled
		{
			
			int idx = -1;
			if(buttonView!=null)
				idx = buttonView.getId();
			
			if (idx != -1)
			{
				if (isChecked)
				{
					if (origOrder.contains(idx) == false)
					{
						origOrder.add(idx);

						finalAns.clear();
						finalAns.addAll(origOrder);
						
					}
				}
				else
				{
					int removeIdx = origOrder.indexOf(idx);
					if (removeIdx != -1)
					{
						origOrder.remove(removeIdx);

						finalAns.clear();
						finalAns.addAll(origOrder);
					}
				}
			}
		}
		
		// The listener is notified only after mCurrOrder holds the new result, so GetSelections
		// inside onChanged returns it.
		mCurrOrder = new Integer[finalAns.size()];
		mCurrOrder = finalAns.toArray(mCurrOrder);
		if (this.mListener != null)
		{
			this.mListener.onChanged(this, (CheckBox) buttonView);
		}
		

	}

	/**
	 * Called after each handled user change with the box that triggered it.
	 */
	public interface OnSelectionChangedListner
	{
		public void onChanged(CheckGrid inGrid, CheckBox inBox);
	}

}

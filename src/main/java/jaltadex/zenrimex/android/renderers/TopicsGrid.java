/*
 * Builds a question's topic-by-answer selection grid inside a TableLayout, with one toggle button
 * per cell that acts either as a checkbox or as an emulated radio button. Init reads colors and
 * sizes from the question, may move the table into a HorizontalScrollView, then adds an optional
 * grouped header row, a column header row (repeated every getRepeatHeader rows when that is
 * non-zero) and one data row per item through DoCreateRow. DoCreateRow records buttons in
 * mCheckBoxes, which GetSelections, SetSelections and their radio variants read, so Init must run
 * first. Check and click events recolor cells, notify the registered listeners and open an
 * other-specify dialog that writes into the shared MultiTopicOtherSpecifyData.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.eDimProps_AnswerRuntime;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.renderers.HelperClasses.IWrappedOtherSpec;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eOtherSpecifyError;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Multi-topic control implementation based on TableLayout
 * 
 */
public class TopicsGrid implements android.widget.CompoundButton.OnCheckedChangeListener,
		android.view.View.OnClickListener
{
	/**
	 * Shared by every row added to mTable; its bottom margin of mBorderWidth lets the
	 * border-colored table background show through as a horizontal grid line.
	 */
	private TableLayout.LayoutParams mTLP;
	private int mBorderWidth;
	private int mPadding;
	private int mBorderColor = Color.GRAY;
	private int mForgroundHeaderTextColor = Color.WHITE;
	private boolean mUseAlternateColor = false;
	/**
	 * Starts as the question's setting, but Init resets it to false when the estimated text width
	 * fits the narrowest cell, so afterwards it is true only when the table really scrolls.
	 */
	private boolean mScrollHorizontally = false;
	/**
	 * Fixed pixel width given to every cell while scrolling horizontally; otherwise cells use
	 * weights and this stays 0.
	 */
	private int mColumnWidth = 0;
	/**
	 * Number of data columns after any flip, used both for label weights and for the per-cell
	 * width estimate.
	 */
	private int mColumnCountNonHeaders;
	/**
	 * One table per topic, in topic index order, keyed by answer ID in both orientations; it holds
	 * selectable buttons and also the hidden buttons of non-selectable cells.
	 */
	private ArrayList<Hashtable<Integer, CompoundButton>> mCheckBoxes = new ArrayList<Hashtable<Integer, CompoundButton>>();
	/**
	 * Same indexing as mCheckBoxes, but only filled in checkbox mode with buttons whose answer is
	 * exclusive.
	 */
	private ArrayList<Hashtable<Integer, CompoundButton>> mExclusiveCheckBoxes = new ArrayList<Hashtable<Integer, CompoundButton>>();	
	private OnSelectionCheckBoxChangedListner mCheckBoxListener;
	private OnSelectionRadioChangedListner mRadioListener;
	private Context mContext;
	private AndroidQuestion mParentQuestion;
	private TableLayout mTable;
	private SubjectAnswer.MultiTopicOtherSpecifyData mOtherSpecify;
	private boolean mIsCheckboxes;
	/**
	 * Raised while onCheckedChanged unchecks sibling buttons so the callbacks those setChecked
	 * calls trigger return at once, without recoloring or notifying again.
	 */
	private boolean mCheckOverride = false;
	/**
	 * Labels showing an other-specify topic, keyed by topic ID, so SetTopicLabelsText can rewrite
	 * every copy of that topic's label with the entered value.
	 */
	private Hashtable<Integer, List<AdvancedLabel>> mGridTopicLabels = new Hashtable<Integer, List<AdvancedLabel>>();
	private int mBackColor_Cell;
	private int mBackColor_CellAlt;
	private int mBackColor_HeaderColumn;
	private int mBackColor_HeaderRow;
	private int mBackColor_Corner;
	private int mBackColor_Cell_Selected;
	private int mBackColor_Cell_OS;
	private int mBackColor_Cell_OSError;
	private float mTopicPercent;
	/**
	 * Collected while header labels are created and applied to the whole table by HandleViews once
	 * all rows exist.
	 */
	private AdvancedLabel.ForceParams mForceParamsColumns;
	private AdvancedLabel.ForceParams mForceParamsAnswers;
	
	public enum eRowType
	{
		Regular,
		Header,
		SpecialHeader		
	}

	/**
	 * Attached to each selectable button and to other-specify labels, carrying the topic and
	 * answer a cell stands for plus the cell's unselected background color, used to restore it on
	 * uncheck.
	 */
	public static class TG_Tag
	{
		Topic Topic;
		Answer Answer;
		int BackColor;

		public TG_Tag(IAnswer inTopic, IAnswer inAnswer, int inBackColor)
		{
			// Each argument goes to Answer or Topic by getIsAnswer, so in a flipped grid, where
			// the row item is an Answer, both fields still end up filled; a second argument of the
			// same kind overwrites the first.
			if (inTopic != null)
			{
				if (inTopic.getIsAnswer())
				{
					Answer = (Answer) inTopic;
				}
				else
				{
					Topic = (Topic) inTopic;
				}
			}
			// just in case.. inAnswer assignment will always win .
			if (inAnswer != null)
			{
				if (inAnswer.getIsAnswer())
				{
					Answer = (Answer) inAnswer;
				}
				else
				{
					Topic = (Topic) inAnswer;
				}
			}
			BackColor = inBackColor;
		}
	}

	public SubjectAnswer.MultiTopicOtherSpecifyData getOtherSpecify()
	{
		return mOtherSpecify;
	}
	
	public void SetOnSelectionRadioChangedListner(OnSelectionRadioChangedListner inListener)
	{
		this.mRadioListener = inListener;
	}	
	
	public void SetOnSelectionCheckBoxChangedListner(OnSelectionCheckBoxChangedListner inListener)
	{
		this.mCheckBoxListener = inListener;
	}	
	
	/**
	 * Returns one entry per topic: the Answer ID of the first checked, tagged button in that
	 * topic's table, or -1 when none is checked; for example three topics with answer 5 checked in
	 * the second give [-1, 5, -1].
	 */
	public int[] GetSelectionsRadio(RefObject<SubjectAnswer.MultiTopicOtherSpecifyData> outOtherSpecify)
	{
		outOtherSpecify.argvalue = this.mOtherSpecify;
		int[] retVal = new int[mCheckBoxes.size()];
		int rowIdx = 0;
		for (Hashtable<Integer, CompoundButton> list : this.mCheckBoxes)
		{
			if (list != null)
			{
				retVal[rowIdx] = -1;
				for (CompoundButton rb : list.values())
				{
					if (rb != null && rb.isChecked() && rb.getTag() != null)
					{
						retVal[rowIdx] = ((TopicsGrid.TG_Tag) rb.getTag()).Answer.getID();
						break;
					}
				}
				rowIdx++;
			}
		}
		return retVal;
	}	
	
	/**
	 * inSelections[i] is the answer ID chosen for topic index i; IDs with no button in that row
	 * are ignored, and the array must not be longer than the topic list.
	 */
	public void SetSelectionsRadio(int[] inSelections)
	{
		for (int i = 0; i < inSelections.length; i++)
		{
			Hashtable<Integer, CompoundButton> topic = mCheckBoxes.get(i);
			CompoundButton checkBox = topic.get(inSelections[i]);
			if (checkBox != null)
			{
				// For a tagged button whose state changes, setChecked also fires onCheckedChanged,
				// which applies the radio rules and notifies the listener before SetButtonColor
				// runs here.
				checkBox.setChecked(true);
				SetButtonColor(checkBox);
			}
		}
	}
	
	/**
	 * Each row lists the IDs of its checked buttons; DoCreateRow set those IDs to answer IDs, and
	 * their order follows Hashtable iteration rather than column order.
	 */
	public Integer[][] GetSelections(RefObject<SubjectAnswer.MultiTopicOtherSpecifyData> outOtherSpecify)
	{
		outOtherSpecify.argvalue = this.mOtherSpecify;
		Integer[][] retVal = new Integer[mCheckBoxes.size()][];
		int rowIdx = 0;
		for (Hashtable<Integer, CompoundButton> list : this.mCheckBoxes)
		{
			if (list != null)
			{
				ArrayList<Integer> temp = new ArrayList<Integer>();
				for (CompoundButton rb : list.values())
				{
					if (rb != null && rb.isChecked())
					{
						temp.add(rb.getId());
					}
				}
				Integer[] array = new Integer[temp.size()];
				retVal[rowIdx] = temp.toArray(array);
			}
			else
			{
				retVal[rowIdx] = null;
			}
			rowIdx++;
		}
		return retVal;
	}

	/**
	 * Null rows are skipped; the inner values are answer IDs looked up in the topic's table.
	 */
	public void SetSelections(Integer[][] inSelections)
	{
		for (int i = 0; i < inSelections.length; i++)
		{
			if (inSelections[i] != null)
			{
				Hashtable<Integer, CompoundButton> topic = mCheckBoxes.get(i);
				for (Integer choice : inSelections[i])
				{
					CompoundButton checkBox = topic.get(choice);
					if (checkBox != null)
					{
						checkBox.setChecked(true);
						SetButtonColor(checkBox);						
					}
				}
			}
		}
	}
	
	// returns the length of the longest word. this "Measure" is only an approximation of the rendered width,
	// it is only used when horizontal scrolling was requested
	private int MeasureWords(String inText)
	{
		// Counts runs of non-whitespace characters; for example "red apples" gives 6 and an empty
		// string gives 0.
		int retVal = 0;
		int count = 0;
		for (int i = 0; i < inText.length(); i++)
		{
			switch (inText.charAt(i))
			{
			case ' ':
			case '\t':
			case '\r':
			case '\n':
				retVal = Math.max(retVal, count);
				count = 0;				
				break;
			default:
				count++;
				break;
			}
		}
		retVal = Math.max(retVal, count);
		return retVal;
	}

	/**
	 * When horizontal scrolling kicks in, inLayout's parent must be a LinearLayout, because the
	 * table is cast to one, removed from it and placed in a new HorizontalScrollView added to the
	 * question's answer panel.
	 */
	public void Init(TableLayout inLayout, Context inContext, boolean inUseAlternateRowColors,
			AndroidQuestion inParentQuestion, boolean inIsCheckbox)
	{
		this.mContext = inContext;
		this.mParentQuestion = inParentQuestion;
		mTable = inLayout;
		mOtherSpecify = inParentQuestion.getCurrSubjectAnswer().GetOtherSpecAnswersTopicChoices(inParentQuestion.getLogicQuestion());
		mUseAlternateColor = inUseAlternateRowColors;
		mBackColor_Cell = TryGetColor(inParentQuestion.getLogicQuestion().getGridCellBGColor(), inContext.getResources().getColor(R.color.default_bg));
		mBackColor_CellAlt = TryGetColor(inParentQuestion.getLogicQuestion().getGridCellAltBGColor(), inContext.getResources().getColor(R.color.alt_bg));
		mBackColor_HeaderColumn = TryGetColor(inParentQuestion.getLogicQuestion().getGridHeaderColumnBGColor(), Color.DKGRAY);
		mBackColor_HeaderRow = TryGetColor(inParentQuestion.getLogicQuestion().getGridHeaderRowBGColor(), Color.DKGRAY);
		mBackColor_Corner = TryGetColor(inParentQuestion.getLogicQuestion().getGridHeaderCornerBGColor(), Color.DKGRAY);
		mBackColor_Cell_Selected = TryGetColor(inParentQuestion.getLogicQuestion().getGridCellSelectedBGColor(), 0xFFADD8E6);
		mBackColor_Cell_OS = TryGetColor(inParentQuestion.getLogicQuestion().getGridCellOSBGColor(), 0xFFFFFACD);
		mBackColor_Cell_OSError = TryGetColor(inParentQuestion.getLogicQuestion().getGridCellOSErrorBGColor(), 0xFFFA8072);
		mBorderColor = TryGetColor(inParentQuestion.getLogicQuestion().getGridBorderColor(), inContext.getResources().getColor(
				R.color.border_color));
		mBorderWidth = inParentQuestion.getLogicQuestion().getGridBorderWidth(inContext);
		mIsCheckboxes = inIsCheckbox;
		mPadding = inContext.getResources().getDimensionPixelSize(R.dimen.tablePadding);
		mScrollHorizontally = inParentQuestion.getLogicQuestion().getAllowHorizontalScrolling();
		// The table is flipped only when the question renders as a table and also asks for a flip;
		// then answers become rows and topics become columns.
		boolean flip = inParentQuestion.getLogicQuestion().getRenderAsTable() && inParentQuestion.getLogicQuestion().getFlipTable();
		ArrayList<AnswerItem> columnItems = UIHelper.GetAnswerItems(inParentQuestion, false, flip);
		ArrayList<AnswerItem> rowItems = UIHelper.GetTopicItems(inParentQuestion, false, !flip);
		if (flip)
		{
			// CreateRow assumes the regular direction, so when flipped the row and column item lists are swapped
			ArrayList<AnswerItem> temp = rowItems;
			rowItems = columnItems;
			columnItems = temp;
		}		
		mColumnCountNonHeaders = columnItems.size();		
		if (mScrollHorizontally == true)
		{
			int maxChars = 0;
			for (AnswerItem item : columnItems)
			{
				maxChars = Math.max(maxChars, MeasureWords(item.getAnswer().getTranslatedText()));
			}
			for (AnswerItem item : rowItems)
			{
				maxChars = Math.max(maxChars,  MeasureWords(item.getAnswer().getTranslatedText()));
			}
			TextPaint paint = new TextPaint();
			paint.setTextSize(StyleHelper.GetTopicTextSizePx(inContext, mParentQuestion));
			// Width estimate: longest word length times a quarter of the width of "WWW"; for
			// example 8 characters with "WWW" measuring 60 px gives 8 * 60 / 4 = 120 px.
			mColumnWidth = (int)(((maxChars * StaticLayout.getDesiredWidth("WWW", paint)) / 4));
			RefObject<Integer> min = new RefObject<Integer>(0);
			RefObject<Integer> max = new RefObject<Integer>(0);
			CalcCellPixelWidth(inContext, inLayout, min, max);
			// Scrolling is only used when the estimate exceeds the per-cell width of the narrow
			// screen side; the cell then gets at least the wide-side width, so it does not depend
			// on the current rotation.
			if (mColumnWidth > min.argvalue)
			{
				// respect the largest column size, use the max for all
				mColumnWidth = Math.max(mColumnWidth, max.argvalue);
				// Shrinking must be off, otherwise the table would squeeze columns back below
				// mColumnWidth and nothing would scroll.
				mTable.setShrinkAllColumns(false);
				mTable.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
					
				LinearLayout TableParent = (LinearLayout)mTable.getParent();
				TableParent.removeView(mTable);
				HorizontalScrollView parent = new HorizontalScrollView(inContext);
				LinearLayout.LayoutParams parParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				parent.setLayoutParams(parParams);
				parent.addView(mTable);
				inParentQuestion.mAnswerPanel.addView(parent);				
			}
			else
			{
				// it's not really scrollable
				mScrollHorizontally = false;
			}			
		}
		mTLP = new TableLayout.LayoutParams();
		mTLP.height = LayoutParams.MATCH_PARENT;
		if (mScrollHorizontally == true)
		{
			mTLP.width = LayoutParams.WRAP_CONTENT;			
		}
		else
		{
			mTLP.width = LayoutParams.MATCH_PARENT;
		}
		mTLP.setMargins(0, 0, 0, mBorderWidth);
		
		// The table background is the border color; this padding draws the outer top, left and
		// right borders, while row bottom margins and cell side margins draw the inner lines.
		inLayout.setPadding(mBorderWidth, mBorderWidth, mBorderWidth, 0);
		mTable.setBackgroundColor(mBorderColor);
		mTopicPercent = inParentQuestion.getExecutionProvider().getTopicPercentage();
		ArrayList<HeaderSettings> headerSettings = null;
		if (inParentQuestion.getExecutionProvider().getDoNotShowGridHeader() == false && inParentQuestion.getLogicQuestion().getShowHeadersFlat() == false)
		{
			headerSettings = HeaderSettings.GetHeaderSettings(mParentQuestion, flip);
		}
		if (headerSettings != null && headerSettings.size() > 0 && inParentQuestion.getExecutionProvider().getDoNotShowGridHeader() == false)
		{
			CreateRow(inContext, eRowType.SpecialHeader, flip, headerSettings);
		}
		// One button table per topic in getTopics order; DoCreateRow and onCheckedChanged look
		// these lists up by getIndex, and they must exist before any data row is built.
		for (Topic topic : inParentQuestion.getTopics())
		{
			mCheckBoxes.add(new Hashtable<Integer, CompoundButton>());
			mExclusiveCheckBoxes.add(new Hashtable<Integer, CompoundButton>());
			mGridTopicLabels.put(topic.getID(), new ArrayList<AdvancedLabel>());
		}
		mForceParamsColumns = new AdvancedLabel.ForceParams(inParentQuestion);
		mForceParamsAnswers = new AdvancedLabel.ForceParams(inParentQuestion);
		if (inParentQuestion.getExecutionProvider().getDoNotShowGridHeader() == false)
		{
			if (headerSettings != null && headerSettings.size() > 0)
			{
				// An empty border-colored row, with mTLP's bottom margin, separates the grouped
				// header row from the column header row.
				TableRow row = new TableRow(inContext);
				row.setBackgroundColor(mBorderColor);
				mTable.addView(row, mTLP);
			}

			CreateRow(inContext, eRowType.Header, flip, columnItems);
		}
		// A repeat count of 0 becomes -1, which vCount never equals, so the header is never
		// repeated; with 3 and seven rows the order is header, rows 1-3, header, rows 4-6, header,
		// row 7.
		int repeatCount = inParentQuestion.getRepeatHeader();
		if (repeatCount == 0)
		{
			repeatCount = -1;
		}
		int vCount = 0;
		for (final AnswerItem item : rowItems)
		{
			if (vCount == repeatCount)
			{
				CreateRow(inContext, eRowType.Header, flip, columnItems);
				vCount = 0;
			}
			CreateRow(inContext, flip, item.getAnswer(), mParentQuestion.getExecutionProvider().NotSelectable(item.getAnswer()), columnItems);
			vCount++;
		}
		// Applied only now because the force parameters need every label of the table to have been
		// created.
		mForceParamsColumns.HandleViews(mTable);
		mForceParamsAnswers.HandleViews(mTable);
		// make sure not to leave the properties "dirty"
		if (headerSettings != null)
		{
			// GetHeaderSettings hid header items on the question; each setting, and recursively
			// its children, puts its recorded visibility back.
			for (HeaderSettings setting : headerSettings)
			{
				setting.RestoreState(inParentQuestion);
			}			
		}
	}
	
	private void CalcCellPixelWidth(Context inContext, LinearLayout inParent, RefObject<Integer> outMin, RefObject<Integer> outMax)
	{
		// Sums the left and right padding of every ViewGroup ancestor and divides the remaining
		// screen width among the label column(s) and data columns, minus one border width; for
		// 1080x1920, 40 px padding, 4 data columns and border 2: min = (1080 - 40) / 5 - 2 = 206,
		// max = (1920 - 40) / 5 - 2 = 374.
		DisplayMetrics dm = inContext.getResources().getDisplayMetrics();
		// two statements tables have an extra statement column
		int cols = mColumnCountNonHeaders + (this.mParentQuestion.getLogicQuestion().getRenderAsTwoStatementsTable()?2:1);
		int cellPadding = mBorderWidth;
		int externalPadding = 0;
		ViewParent p = inParent;
		while (p instanceof ViewGroup)
		{
			externalPadding += ((ViewGroup)p).getPaddingLeft() + ((ViewGroup)p).getPaddingRight(); 
			p = p.getParent();
		}
		outMin.argvalue = ((Math.min(dm.widthPixels, dm.heightPixels) - externalPadding) / cols) - cellPadding;
		outMax.argvalue = ((Math.max(dm.widthPixels, dm.heightPixels) - externalPadding) / cols) - cellPadding;		
	}

	/**
	 * Header and special header rows have no row item, so DoCreateRow gets null for it; both
	 * overloads append the row to mTable with the shared params.
	 */
	private TableRow CreateRow(Context inContext, eRowType inRowType, boolean inIsFlipped, ArrayList<? extends AnswerItem> inAnswerObjects)
	{
		TableRow row = DoCreateRow(inContext, inRowType, inIsFlipped, null, false, inAnswerObjects);
		mTable.addView(row, mTLP);
		return row;
	}

	private void CreateRow(Context inContext, boolean inIsFlipped, IAnswer inRow, boolean inNotSelectable, ArrayList<? extends AnswerItem> inAnswers)
	{
		TableRow row = DoCreateRow(inContext, eRowType.Regular, inIsFlipped, inRow, inNotSelectable, inAnswers);
		mTable.addView(row, mTLP);
	}

	/**
	 * A null or empty string keeps the default, and a string Color.parseColor rejects falls back
	 * to it through the catch.
	 */
	private int TryGetColor(String inColor, int inDefault)
	{
		int retVal = inDefault;
		try
		{
			if (DotNetToJavaStringHelper.isNullOrEmpty(inColor) == false)
			{
				retVal = Color.parseColor(inColor);
			}
		}
		catch (Exception e)
		{
			retVal = inDefault;
		}
		return retVal;
	}

	// row, with all items or the special "intro" row
	TableRow DoCreateRow(Context inContext, final eRowType inRowType, final boolean inIsFlipped, IAnswer inRow, boolean inNotSelectable,
			ArrayList<? extends AnswerItem> inColumns)
	{
		// Mirroring follows the question's RTL flag unless the global setting forbids mirroring
		// controls.
		final boolean rtl = mParentQuestion.getRTL() && GenInfo.GetInstance().getNeverSetControlMirror() == false;
		int answerListIndex;
		float itemWeight;

		// Hidden buttons get distinct negative IDs -2, -3, ...; renaming every inflated button is
		// also what lets findViewById(R.id.ButtonInRow) below find only the newly inflated one.
		int nextId = -2;
		// Header rows have no topic index, so the alternating color parity falls back to the
		// current table count; data rows replace it with the row item's index.
		answerListIndex = mCheckBoxes.size();
		if (mColumnCountNonHeaders == 0)
		{
			itemWeight = 100;
		}
		else
		{
			// Gives the label column mTopicPercent of the width when each data cell weighs 1; with
			// 4 columns and 25 percent: 4 / 75 * 25 = 1.333, and 1.333 / (4 + 1.333) = 25 percent.
			itemWeight = (mColumnCountNonHeaders / (100 - mTopicPercent)) * mTopicPercent;
		}
		Hashtable<Integer, CompoundButton> list = null;
		Hashtable<Integer, CompoundButton> ExclusiveList = null;
		TableRow.LayoutParams rlp = new TableRow.LayoutParams();

		// Grouped header cells get no side margin, so no vertical border line is drawn between
		// them.
		if (inRowType != eRowType.SpecialHeader || inColumns == null)
		{
			// The margin sits on the trailing side, right in LTR and left in RTL, exposing the
			// border background as a vertical line.
			if (rtl == false)
			{
				rlp.setMargins(0, 0, mBorderWidth, 0);
			}
			else
			{
				rlp.setMargins(mBorderWidth, 0, 0, 0);
			}
		}
		rlp.height = LayoutParams.MATCH_PARENT;
		if (mScrollHorizontally == true)
		{
			rlp.width = mColumnWidth;
		}
		else
		{
			rlp.width = 0;
			rlp.weight = itemWeight;
		}
		TableRow row = new TableRow(inContext);
		row.setBackgroundColor(mBorderColor);
		boolean twoStatements = this.mParentQuestion.getLogicQuestion().getRenderAsTwoStatementsTable();
		boolean noPlaceHolder = this.mParentQuestion.getLogicQuestion().getEffectiveRenderAsMaxDiff();
		// A topic percentage of 0 with at least one data column gives weight 0, and the label or
		// corner cell is left out of the row.
		if (itemWeight > 0)
		{
			if (inRow != null)
			{
				AdvancedLabel holder = UIHelper.CreateUIControl(inContext, row, mParentQuestion, inRow, AdvancedLabel.eType.Label, mForceParamsAnswers, mForgroundHeaderTextColor, noPlaceHolder);
				if (twoStatements)
				{
					// In a two-statement table this label shows only the first statement; the
					// second is added after the data cells.
					holder.getRadio().setText(mParentQuestion.GetITextAsHTMLTwoStatements(inContext, inRow, true), TextView.BufferType.SPANNABLE);
				}
				holder.getView().setPadding(mPadding, mPadding, mPadding, mPadding);
				holder.getView().setLayoutParams(rlp);
				holder.getView().setBackgroundColor(mBackColor_HeaderColumn);
				RefObject<Integer> propAlign = new RefObject<Integer>(null);
				if (GetAlign(rtl, inRow, propAlign) == true)
				{
					holder.setGravity(propAlign.argvalue);
					holder.getRadio().setGravity(propAlign.argvalue);
				}
				else
				{
					holder.setGravity(Gravity.CENTER);
				}
				// Other-specify topics become clickable labels that open the dialog and show the
				// stored value.
				HandleTopicOtherSpec(holder, inRow);
				row.addView(holder.getView());
				answerListIndex = inRow.getIndex();
			}
			else
			{
				// answer headers column header
				TextView placeholder = new TextView(inContext);
				placeholder.setPadding(mPadding, mPadding, mPadding, mPadding);
				placeholder.setLayoutParams(rlp);
				placeholder.setBackgroundColor(mBackColor_Corner);
				row.addView(placeholder);
			}
		}
		int currentBackColor;
		// With alternate colors on, even indices get the alternate background.
		if (mUseAlternateColor && answerListIndex % 2 == 0)
		{ 
			currentBackColor = mBackColor_CellAlt;
		}
		else
		{
			currentBackColor = mBackColor_Cell;
		}
		rlp = new TableRow.LayoutParams();
		rlp.height = LayoutParams.MATCH_PARENT;
		if (mScrollHorizontally == true)
		{
			rlp.width = mColumnWidth;
		}	
		else
		{
			rlp.width = 0;
		}
		// Every data cell weighs 1, which the label weight computed above is scaled against.
		float rlpCellWeight = 1f;
		if (inRowType != eRowType.SpecialHeader || inColumns == null)
		{
			if (rtl == false)
			{
				rlp.setMargins(0, 0, mBorderWidth, 0);
			}
			else
			{
				rlp.setMargins(mBorderWidth, 0, 0, 0);
			}
		}
		if (mScrollHorizontally == false)
		{
			rlp.weight = rlpCellWeight;			
		}

		// In regular orientation the whole row belongs to one topic; when flipped each column is a
		// topic and its table is fetched per cell below.
		if (inRowType == eRowType.Regular && inIsFlipped == false)
		{
			list = mCheckBoxes.get(inRow.getIndex());
			ExclusiveList = mExclusiveCheckBoxes.get(inRow.getIndex());
		}
		if (inColumns != null)
		{
			for (int i = 0; i < inColumns.size(); i++)
			{
				if (twoStatements == false && i == inColumns.size() - 1)
				{
					// The last column gets fresh params without a margin, so no border gap follows
					// the final cell.
					rlp = new TableRow.LayoutParams();
					rlp.height = LayoutParams.MATCH_PARENT;
					if (mScrollHorizontally == true)
					{
						rlp.width = mColumnWidth;
					}		
					else
					{
						rlp.width = 0;
						rlp.weight = rlpCellWeight;
					}
				}

				AnswerItem columnItem = inColumns.get(i);
				IAnswer ans = columnItem.getAnswer();
				if (inRowType == eRowType.Header)
				{
					// Returns the index advanced past any spanned columns, so the loop's own
					// increment skips them.
					i = CreateHeaderLabel(inContext, row, columnItem, ans, i, rtl, rlp, inColumns.size(), mBackColor_HeaderRow);
				}
				else if (inRowType == eRowType.SpecialHeader)
				{
					// A group header with children gets one label per child, ordered by inner
					// index, and the column index is not advanced.
					if (((HeaderSettings) columnItem).Children.size() > 0)
					{
						for (HeaderSettings setting : ((HeaderSettings) columnItem).Children.values())
						{
							CreateHeaderLabel(inContext, row, setting, ans, i, rtl, rlp, inColumns.size(), mBackColor_HeaderRow);
						}
					}
					else
					{
						i = CreateHeaderLabel(inContext, row, columnItem, ans, i, rtl, rlp, inColumns.size(), mBackColor_HeaderRow);
					}
				}
				else
				{
					if (inIsFlipped == true)
					{
						list = mCheckBoxes.get(ans.getIndex());
					}
					ViewGroup vg;
					CompoundButton rb;
					if (mIsCheckboxes)
					{
						vg = (ViewGroup) LayoutInflater.from(inContext).inflate(R.layout.checkintable, row, false);
					}
					else
					{
						vg = (ViewGroup) LayoutInflater.from(inContext).inflate(R.layout.radiointable, row, false);
					}
					vg.setBackgroundColor(currentBackColor);
					vg.setLayoutParams(rlp);
					// The container ID records the column position starting at 1.
					vg.setId(i + 1);
					if (rtl == false)
					{
						row.addView(vg);
					}
					else
					{
						// In RTL each new cell is inserted at the front so columns read right to
						// left.
						row.addView(vg, 0);
					}
					rb = (CompoundButton) row.findViewById(R.id.ButtonInRow);
					// A cell is selectable only when the answer ID is not -1, the execution
					// provider allows the pair (passed as topic, answer in either orientation) and
					// the whole row is not marked unselectable.
					if (ans.getID() != -1 && mParentQuestion.getExecutionProvider().NotSelectable2(inIsFlipped ? ans : inRow, inIsFlipped ? inRow : ans) == false
							&& inNotSelectable == false)
					{
						UIHelper.ConvertToTransSLD(rb);
						// The whole cell container handles clicks, so tapping anywhere in the cell
						// reaches onClick.
						vg.setOnClickListener(this);
						// The button takes the answer's ID, which GetSelections reports.
						rb.setId(inIsFlipped ? inRow.getID() : ans.getID());
						if (inIsFlipped == true)
						{
							if (mIsCheckboxes && inRow.getIsExclusive())
							{
								mExclusiveCheckBoxes.get(ans.getIndex()).put(inRow.getID(), rb);
							}
						}
						else
						{
							if (mIsCheckboxes && ans.getIsExclusive())
							{
								ExclusiveList.put(ans.getID(), rb);
							}
						}
						rb.setTag(new TG_Tag(inRow, ans, currentBackColor));
						rb.setOnCheckedChangeListener(this);
					}
					else
					{
						rb.setVisibility(View.GONE);
						rb.setId(nextId--);
					}
					if (inIsFlipped == true)
					{
						// Both orientations key the table by the answer ID, matching the IDs
						// SetSelections and SetSelectionsRadio look up.
						list.put(inRow.getID(), rb);
					}
					else
					{
						list.put(ans.getID(), rb);
					}
				}
			}
			if (twoStatements == true)
			{
				// The second-statement label uses the same weight as the first label column and
				// sits at the end in LTR or at the start in RTL.
				TableRow.LayoutParams rlp2 = new TableRow.LayoutParams();
				rlp2.height = LayoutParams.MATCH_PARENT;
				if (mScrollHorizontally == true)
				{
					rlp2.width = mColumnWidth;
				}			
				else
				{
					rlp2.width = 0;
					rlp2.weight = itemWeight;
				}
				if (inRow != null)
				{
					boolean noPlace = this.mParentQuestion.getLogicQuestion().getShowRightStatementAligned();
					AdvancedLabel holder = UIHelper.CreateUIControl(inContext, row, mParentQuestion, inRow, AdvancedLabel.eType.Label, mForceParamsAnswers, mForgroundHeaderTextColor, noPlace);
					CharSequence text = mParentQuestion.GetITextAsHTMLTwoStatements(inContext, inRow, false);
					holder.getRadio().setText(text, TextView.BufferType.SPANNABLE);
					holder.getView().setPadding(mPadding, mPadding, mPadding, mPadding);
					holder.getView().setLayoutParams(rlp2);
					holder.getView().setBackgroundColor(mBackColor_HeaderColumn);
					if (noPlace)
					{
						// With right-aligned second statements the text hugs the outer edge: right
						// in LTR, left in RTL.
						holder.setGravity(rtl?Gravity.LEFT:Gravity.RIGHT);						
					}
					if (rtl == true)
					{
						row.addView(holder.getView(), 0);
					}
					else
					{
						row.addView(holder.getView());
					}
				}
				else
				{
					// answer headers column header
					TextView placeholder = new TextView(inContext);
					placeholder.setPadding(mPadding, mPadding, mPadding, mPadding);
					placeholder.setLayoutParams(rlp2);
					placeholder.setBackgroundColor(mBackColor_Corner);
					if (rtl == true)
					{
						row.addView(placeholder, 0);
					}
					else
					{
						row.addView(placeholder);
					}					
				}
				
			}
			
		}
		if (mParentQuestion.getLogicQuestion().getEffectiveRenderAsMaxDiff() == true)
		{
			// Moves the second child to the front, so with children label, A, B the row becomes A,
			// label, B and the label sits between the first two columns.
			View child = row.getChildAt(1);
			row.removeViewAt(1);
			row.addView(child, 0);	
		}
		return row;
	}

	private void HandleTopicOtherSpec(AdvancedLabel inControl, IAnswer inAnswer)
	{
		// Only other-specify items are handled; topic labels also get a click handler that opens
		// the dialog without a button and are registered for later text updates.
		if (inControl == null || inAnswer == null || inAnswer.getIsOtherSpecify() == false)
		{
			return;
		}
		inControl.getRadio().setTag(new TG_Tag(inAnswer, null, 0));
		if (inAnswer.getIsAnswer() == false)
		{
			inControl.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					TG_Tag tag = (TG_Tag) v.getTag();
					CallOtherSpec(tag, null);
				}

			});
			mGridTopicLabels.get(inAnswer.getID()).add(inControl);
			SetTopicLabelsText(inControl.getRadio().getContext(), inAnswer, mOtherSpecify.GetTopicValue(inAnswer.getID()));
		}
	}	
	
	private void SetButtonColor(CompoundButton inButton)
	{
		// Requires a TG_Tag; selected other-specify cells are colored by validating their stored
		// text, valid ones in the OS color and invalid ones in the error color, and other selected
		// cells in the selected color.
		TG_Tag tag = (TG_Tag) inButton.getTag();
		if (tag.Answer.getIsOtherSpecify())
		{
			RefObject<eOtherSpecifyError> error = new RefObject<eOtherSpecifyError>(null);
			String otherSpec = mOtherSpecify.GetValue(tag.Topic.getID(), tag.Answer.getID());
			if (ExecuteEngine.ValidateChoice(mParentQuestion, tag.Answer, otherSpec, error) == true)
			{
				((View) inButton.getParent()).setBackgroundColor(mBackColor_Cell_OS);
			}
			else
			{
				((View) inButton.getParent()).setBackgroundColor(mBackColor_Cell_OSError);
			}
		}
		else
		{
			((View) inButton.getParent()).setBackgroundColor(mBackColor_Cell_Selected);
		}		
	}
	
	private int CreateHeaderLabel(Context inContext, TableRow inRow, AnswerItem inColumn, IAnswer ans, int i, boolean rtl, TableRow.LayoutParams rlp, int inColumnsSize, int inBackgroundColor)
	{
		RefObject<Integer> propAlign = new RefObject<Integer>(null);
		// Group headers and items with an explicit alignment are created without a placeholder.
		boolean noPlaceHolder = (inColumn instanceof HeaderSettings) || GetAlign(rtl, ans, propAlign);
		AdvancedLabel tv = UIHelper.CreateUIControl(inContext, inRow, mParentQuestion, ans, AdvancedLabel.eType.Label, mForceParamsColumns, mForgroundHeaderTextColor, noPlaceHolder);
		tv.getView().setPadding(mPadding, mPadding, mPadding, mPadding);
		tv.getView().setBackgroundColor(inBackgroundColor);			
		HandleTopicOtherSpec(tv, ans);
		if (inColumn instanceof HeaderSettings)
		{
			HeaderSettings headerSettings = (HeaderSettings)inColumn;
			tv.setGravity(headerSettings.Align);
			tv.getRadio().setGravity(headerSettings.Align);
			if (headerSettings.Text != null) 
			{
				if (headerSettings.getAnswer().getHasHtml())
				{
					tv.getRadio().setText(Html.fromHtml(headerSettings.Text));
				}
				else
				{
					tv.getRadio().setText(headerSettings.Text);
				}
			}
			tv.getRadio().setVisibility(headerSettings.Visible?View.VISIBLE:View.INVISIBLE);			
			rlp = new TableRow.LayoutParams();
			rlp.height = LayoutParams.MATCH_PARENT;			
			if (mScrollHorizontally == true)
			{
				rlp.width = mColumnWidth;
			}			
			else
			{
				rlp.width = 0;
				// A group header's weight equals the data cells it covers; a group with 2 of 4
				// visible answers has WidthPercentage 0.5, giving 4 * 0.5 = 2, as wide as two
				// cells of weight 1.
				rlp.weight = mColumnCountNonHeaders * headerSettings.WidthPercentage;
			}
		}
		else if (propAlign.argvalue != null) 
		{
			tv.setGravity(propAlign.argvalue);
			tv.getRadio().setGravity(propAlign.argvalue);			
		}
		else
		{
			tv.setGravity(Gravity.CENTER);
		}
		if (inColumn.getSpanColumns() > 1)
		{
			TableRow.LayoutParams newrlp = new TableRow.LayoutParams(rlp);
			newrlp.span = inColumn.getSpanColumns();
			if (mScrollHorizontally == true)
			{
				newrlp.width = mColumnWidth;
			}			
			else
			{
				newrlp.weight = inColumn.getSpanColumns();
			}
			tv.getView().setLayoutParams(newrlp);
			// Returns the last column index the label covers; with i = 2 and span 3 it returns 4,
			// so the caller continues at 5.
			i = (i + inColumn.getSpanColumns() - 1);
		}
		else
		{
			tv.getView().setLayoutParams(rlp);
		}
		if (rtl == false)
		{
			inRow.addView(tv.getView());
		}
		else
		{
			inRow.addView(tv.getView(), 0);
		}
		return i;
	}

	@Override
	public void onCheckedChanged(CompoundButton inCheckBox, boolean inIsChecked)
	{
		// Uncheck restores the tag's background color; a check recolors through SetButtonColor.
		if (mCheckOverride == false)
		{
			if (inIsChecked == true)
			{
				SetButtonColor(inCheckBox);
			}
			else
			{
				((View) inCheckBox.getParent()).setBackgroundColor(((TG_Tag) inCheckBox.getTag()).BackColor);
			}
			if (mIsCheckboxes == true)
			{
				if (mCheckBoxListener != null)
				{
					mCheckBoxListener.onChanged(mCheckBoxes, mExclusiveCheckBoxes, inCheckBox);
				}
			}
			else
			{
				/*
				 * radio behavior is emulated: checking one button unchecks the other buttons of the same row
				 */
				if (inIsChecked == true)
				{
					// mCheckBoxes is indexed by topic in both orientations, so the tag's topic
					// index names the row whose other buttons are cleared.
					int row = ((TG_Tag) inCheckBox.getTag()).Topic.getIndex();
					mCheckOverride = true;
					for (CompoundButton rb : mCheckBoxes.get(row).values())
					{
						if (rb != null && rb != inCheckBox && rb.getTag() != null)
						{
							rb.setChecked(false);
							if (rb.getParent() != null)
							{
								((View) rb.getParent()).setBackgroundColor(((TG_Tag) rb.getTag()).BackColor);
							}
						}
					}
					if (mParentQuestion.getLogicQuestion().getEffectiveRenderAsMaxDiff() == true)
					{
						// In max diff the same answer is cleared in another row: row 0 clears row
						// 1 and any other row clears row 0, so one answer cannot be picked twice.
						CompoundButton btn = mCheckBoxes.get(row == 0?1:0).get(((TG_Tag) inCheckBox.getTag()).Answer.getID());
						if (btn != null)
						{
							btn.setChecked(false);
							if (btn.getParent() != null)
							{
								((View) btn.getParent()).setBackgroundColor(((TG_Tag) btn.getTag()).BackColor);
							}
						}
					}
					mCheckOverride = false;
					// The radio listener is only told about checks, never about the unchecks made
					// above.
					if (mRadioListener != null)
					{
						mRadioListener.onChanged(this, (TG_Tag)inCheckBox.getTag());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Relies on the button being the container's first child in both inflated layouts.
		CompoundButton rb = (CompoundButton) ((ViewGroup) view).getChildAt(0);
		TG_Tag tag = (TG_Tag) rb.getTag();
		if (tag.Answer != null && tag.Answer.getIsOtherSpecify())
		{
			// A checked other-specify checkbox is simply unchecked; otherwise the dialog opens and
			// the toggle happens only after OK.
			if (mIsCheckboxes && rb.isChecked() == true)
			{
				rb.toggle();
			}
			else
			{
				CallOtherSpec((TG_Tag) rb.getTag(), rb);
			}
		}
		else
		{
			rb.toggle();
		}
	}
	
	private String HandleTwoStatementsText(String inText, boolean inFirst)
	{
		String retVal = inText;
		// Only two-statement tables rework the text; otherwise it is returned unchanged.
		if (this.mParentQuestion.getLogicQuestion().getRenderAsTwoStatementsTable())
		{
			retVal = this.mParentQuestion.HandleTwoStatementsText(inText, inFirst);
		}
		return retVal;
	}
	
	private void CallOtherSpec(final TG_Tag inTag, final CompoundButton inButton)
	{
		// inButton is null when a topic label was clicked; then the answer is absent and -1 is
		// used as the answer ID for the stored value.
		final IWrappedOtherSpec editText = UIHelper.CreateOtherSpecView(this.mParentQuestion.getParentActivity(), this.mParentQuestion, inTag.Answer, null);
		int id;		
		if (inTag.Answer != null)
		{
			id = inTag.Answer.getID();
		}
		else
		{
			id = -1;
		}
		final int answerID = id;
		StringBuilder message = new StringBuilder(mContext.getString(R.string.questionform_dialog_other_specify_message));
		message.append("\r\n");
		message.append(HandleTwoStatementsText(mParentQuestion.GetIText(inTag.Topic), true));
		if (inTag.Answer != null)
		{
			message.append("\r\n");
			message.append(mParentQuestion.GetIText(inTag.Answer));
		}
		editText.setBeforeAfterTextColor(mContext.getResources().getColor(R.color.dialog_text));
		// The field is prefilled with the value already stored for this topic and answer.
		editText.setText(mOtherSpecify.GetValue(inTag.Topic.getID(), id));
		new CustomAlertDialog(this.mParentQuestion.getParentActivity())
				.SetTitle(R.string.questionform_dialog_other_specify_title)
				.SetMessage(message.toString())
				.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String text = editText.getText().toString();
						mOtherSpecify.SetValue(inTag.Topic.getID(), answerID, text);
						mParentQuestion.getCurrSubjectAnswer().SetOtherSpecAnswersTopicChoices(mOtherSpecify);
						if (inButton != null)
						{
							// Checkboxes and unchecked radios toggle, which fires onCheckedChanged
							// and recolors; an already checked radio is only recolored, because
							// validation of the new text may change the color.
							if (mIsCheckboxes || inButton.isChecked() == false)
							{
								inButton.toggle();	
							}
							else
							{
								SetButtonColor(inButton);
							}
							
						}
						else
						{
							SetTopicLabelsText(editText.getView().getContext(), inTag.Topic, text);
						}
					}
				}).SetView(editText.getView()).show();
	}

	private void SetTopicLabelsText(Context inContext, IAnswer inTopic, String inValue)
	{
		// Only other-specify topics have registered labels; each shows "[*] ", the topic text, ":
		// " and the entered value.
		if (inTopic == null || inTopic.getIsAnswer() == true || inTopic.getIsOtherSpecify() == false)
		{
			return;
		}
		if (mGridTopicLabels.containsKey(inTopic.getID()))
		{
			List<AdvancedLabel> topicLabels = mGridTopicLabels.get(inTopic.getID());
			CharSequence displayText = TextUtils.concat("[*] ", mParentQuestion.GetITextAsHTMLTwoStatements(inContext, inTopic, true), ": ", inValue);
			for (AdvancedLabel topicLabel : topicLabels)
			{
				topicLabel.getRadio().setText(displayText, TextView.BufferType.SPANNABLE);
			}
		}
	}	
	
	public void Detach()
	{
	
	}

	/**
	 * One grouped header cell: an alignment, optional text, its original visibility and a width
	 * share; Children, keyed by zero-based inner index, hold sub-cells that split the parent's
	 * width.
	 */
	public static class HeaderSettings extends AnswerItem
	{
		public int Align;
		public String Text;
		public boolean Visible;
		public float WidthPercentage;
		public IAnswer Answer;
		public int AnswerChildCount;
		public TreeMap<Integer, HeaderSettings> Children;

		public HeaderSettings(ExecuteQuestion inQues, IAnswer inAnswer, int inAlign, String inText, boolean inVisble)
		{
			super(inQues, inAnswer);
			this.Answer = inAnswer;
			this.Align = inAlign;
			this.Text = inText;
			this.WidthPercentage = 0;
			this.AnswerChildCount = 0;
			this.Visible = inVisble;
			Children = new TreeMap<Integer, HeaderSettings>();
		}

		public static ArrayList<HeaderSettings> GetHeaderSettings(AndroidQuestion inQuestion, boolean inFlip)
		{
			ArrayList<HeaderSettings> settings = new ArrayList<HeaderSettings>();
			Hashtable<Integer, HeaderSettings> settingsByAnswerID = new Hashtable<Integer, HeaderSettings>();
			List<IAnswer> columns;
			if (inFlip)
			{
				// Flipped grids group topics, regular grids group answers.
				columns = inQuestion.getTopics().GetIAnswerList();
			}
			else
			{
				columns = inQuestion.getAnswers().GetIAnswerList();
			}
			boolean rtl = inQuestion.getRTL();
			try
			{
				if (inQuestion.getSurvey().getRunAsDimensions() == false)
				{
					int parentID = -1;
					// assign the preceding header as parent to items that have no parent yet, stop at the first item that already has one
					for (IAnswer column : columns)
					{
						if (column.getIsHeader())
						{
							parentID = column.getID();
						}
						else
						{
							if (column.getParentAnswerID() != -1)
							{
								break;
							}
							column.setParentAnswerID(parentID);
						}
					}
				}
				for (IAnswer column : columns)
				{
					if (column.getIsHeader())
					{
						// The header's own visibility is recorded in Visible before it is hidden
						// on the question; RestoreState puts it back.
						boolean showMe;
						if (inFlip == true)
						{
							showMe = inQuestion.IsTopicVisible(column.getIndex());
							inQuestion.SetVisibleTopic(column.getIndex(), false);
						}
						else
						{
							showMe = inQuestion.IsAnswerVisible(column.getIndex());
							inQuestion.SetVisibleAnswer(column.getIndex(), false);
						}
						
						HeaderSettings currSetting = new HeaderSettings(inQuestion, column, Gravity.CENTER_HORIZONTAL, null, showMe);
						settingsByAnswerID.put(column.getID(), currSetting);
						settings.add(currSetting);
					}
					else
					{
						// visible children are counted on their parent header, items without a parent get a setting of their own
						if (settings.size() > 0 && (inFlip?inQuestion.IsTopicVisible(column.getIndex()):inQuestion.IsAnswerVisible(column.getIndex())))
						{
							if (column.getParentAnswerID() != -1)
							{
								settingsByAnswerID.get(column.getParentAnswerID()).AnswerChildCount++;
							}
							else
							{
								HeaderSettings currSetting = new HeaderSettings(inQuestion, column, Gravity.CENTER_HORIZONTAL, "", true);
								currSetting.AnswerChildCount = 1;
								settingsByAnswerID.put(column.getID(), currSetting);
								settings.add(currSetting);
							}
						}
					}
				}
				for (HeaderSettings setting : settings)
				{
					if (setting.getAnswer().getIsHeader() && setting.getAnswer().getProperties().getCount() > 0)
					{
						for (Map.Entry<String, Object> prop : setting.getAnswer().getProperties().entrySet())
						{
							String key = prop.getKey().toLowerCase();
							if (key.startsWith(eDimProps_AnswerRuntime.Jaltadex_Grid_Header.toString().toLowerCase()))
							{
								// The leading 19 characters are dropped and the rest is split on
								// "_"; a second part of 2 addresses the child at index 1, created
								// on first use.
								key = key.substring(19);
								// either a simple property or, when there is a "_" separator, a property followed by the one based index of the inner header
								String[] props = key.split("_");
								HeaderSettings currSetting;
								if (props.length > 1)
								{
									// A non-numeric index throws here; the outer catch logs it and
									// the settings built so far are still returned.
									int innerIndex = Integer.parseInt(props[1]) - 1;
									if (setting.Children.containsKey(innerIndex))
									{
										currSetting = setting.Children.get(innerIndex);
									}
									else
									{
										currSetting = new HeaderSettings(inQuestion, setting.getAnswer(), Gravity.CENTER_HORIZONTAL, null, true);
										setting.Children.put(innerIndex, currSetting);
									}
								}
								else
								{
									currSetting = setting;
								}
								if (DotNetToJavaStringHelper.stringsEqual(props[0], "align"))
								{
									currSetting.Align = GetAlign(rtl, prop.getValue().toString());
								}
								else if (DotNetToJavaStringHelper.stringsEqual(props[0], "text"))
								{
									currSetting.Text = inQuestion.getExecutionProvider().Format(prop.getValue().toString());
								}
							}
						}
					}
				}
				int visibleAnswerCount;
				if (inFlip)
				{
					visibleAnswerCount = inQuestion.getVisibleTopicCount();
				}
				else
				{
					visibleAnswerCount = inQuestion.getVisibleAnswerCount();
				}
				if (visibleAnswerCount == 0)
				{
					visibleAnswerCount = 1;
				}
				for (HeaderSettings setting : settings)
				{
					// Each share is its visible children over all visible items, with 0 treated as
					// 1 to avoid dividing by zero; 3 children of 6 give 0.5, and two inner headers
					// then get 0.25 each.
					setting.WidthPercentage = (float) setting.AnswerChildCount / (float) visibleAnswerCount;
					if (setting.Children.size() > 0)
					{
						for (HeaderSettings child : setting.Children.values())
						{
							child.WidthPercentage = setting.WidthPercentage / setting.Children.size();
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Failures are only reported through the emulator message.
				inQuestion.DoEmulatorMessage(String.format("Exception in GetHeaderSettings, Exception[%1$s]", Utils.GetException(ex)));
			}
			return settings;
		}

		// temporarily set question properties - header visibility this must be restored!
		public void RestoreState(AndroidQuestion inQuestion)
		{
			// The stored visibility goes back through the answer or topic setter according to
			// getIsAnswer, then each child restores its own state.
			if (Answer != null)
			{
				if (Answer.getIsAnswer())
				{
					inQuestion.SetVisibleAnswer(Answer.getIndex(), Visible);	
				}
				else
				{
					inQuestion.SetVisibleTopic(Answer.getIndex(), Visible);
				}
			}
			if (Children != null)
			{
				for (HeaderSettings setting : Children.values())
				{
					setting.RestoreState(inQuestion);
				}
			}
		}
	}

	private static int GetAlign(boolean inRTL, String inProp)
	{
		// Unknown values give horizontal centering; left and right swap in RTL, and vertical
		// centering is always added.
		int retVal = Gravity.CENTER_HORIZONTAL;
		if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(inProp, "left"))
		{
			retVal = inRTL?Gravity.RIGHT:Gravity.LEFT;
		}
		else if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(inProp, "center"))
		{
			retVal = Gravity.CENTER_HORIZONTAL;
		}
		else if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(inProp, "right"))
		{
			retVal = inRTL?Gravity.LEFT:Gravity.RIGHT;
		}
		retVal = (retVal | Gravity.CENTER_VERTICAL);				
		return retVal;
	}

	private boolean GetAlign(boolean inRTL, IAnswer inAnswer, RefObject<Integer> outAlignment)
	{
		// An explicit align property wins, max diff grids fall back to centering, and otherwise
		// false is returned with a null alignment.
		outAlignment.argvalue = null;
		RefObject<Object> val = new RefObject<Object>(null);
		boolean retVal = false;
		if (inAnswer.getProperties().TryGetValue(eDimProps_AnswerRuntime.Jaltadex_Grid_Header.toString() + "_align", val) == true)
		{			
			outAlignment.argvalue = GetAlign(inRTL, val.argvalue.toString());
			retVal = true;
		}
		else if (mParentQuestion.getLogicQuestion().getEffectiveRenderAsMaxDiff())
		{
			// max diff grids are centered
			outAlignment.argvalue = Gravity.CENTER;
			retVal = true;			
		}
		return retVal;
	}

	
	/**
	 * Receives every button table and the exclusive ones, so the listener can clear other buttons
	 * when an exclusive one changes.
	 */
	public static interface OnSelectionCheckBoxChangedListner
	{
		 public void onChanged(ArrayList<Hashtable<Integer, CompoundButton>> inCheckBoxes, ArrayList<Hashtable<Integer, CompoundButton>> inExclusiveCheckBoxes, CompoundButton inCheckBox);
	}
	
	/**
	 * Called after a radio cell is checked and its row siblings have been cleared.
	 */
	public static interface OnSelectionRadioChangedListner
	{
		 public void onChanged(TopicsGrid inGrid, TG_Tag inTag);
	}	
}

/*
 * Builds a table of labels for a question's answers or topics, one AdvancedLabel per item, each in
 * its own cell of a TableRow. Init must run first: it reads the column count, fill order, colors,
 * border width and row spacing from the question and pads the table. SetItems then splits the
 * items into rows in either fill order and calls AddRow for each, which creates the cells. With
 * borders shown, the table background in the border color shows through the gaps between cells as
 * grid lines. Once all rows exist, the shared ForceParams is applied to the whole table.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.logic.IAnswer;

import java.util.ArrayList;

public class LabelsGrid {
	
	/**
	 * Cell background and grid line colors; Init replaces these defaults with resource colors.
	 */
	int mForgroundColor = Color.WHITE;
	int mForgroundColorAlt = Color.LTGRAY;
	int mBorderColor = Color.GRAY;
	boolean mUseAlternateColor = false;
	
	int  mPadding;
	int  mBorderWidth;
	RadioGrid.eFillStyle mStyle = RadioGrid.eFillStyle.LeftToRight;
	/**
	 * Columns per row; zero makes SetItems throw ArithmeticException as soon as it divides by it.
	 */
	int mNumOfCols;
	AdvancedLabel.ForceParams mForceParams;
	private boolean mIsAnswers;

	AndroidQuestion mQuestion;
	TableLayout mTable;
	TableLayout.LayoutParams mTLP;
	private int mAltSpace = 0;
	
	public void Init(AndroidQuestion inQuestion,TableLayout inLayout, Context inContext,boolean inIsAnswers) {
		
		mIsAnswers = inIsAnswers;
		// Answers and topics have separate extend-screen column counts.
		mNumOfCols = inIsAnswers ? inQuestion.getLogicQuestion().getEffectiveExtendScreenAnswerColumnCount() :
					inQuestion.getLogicQuestion().getEffectiveExtendScreenTopicColumnCount();
		mStyle = inQuestion.getLogicQuestion().getRenderFirstItemTop() ? RadioGrid.eFillStyle.TopToBottom : RadioGrid.eFillStyle.LeftToRight;
		
		mTable = inLayout;
		mQuestion = inQuestion;
		mUseAlternateColor = false;
		
		mForgroundColor = inContext.getResources().getColor(R.color.default_bg);
		mForgroundColorAlt = inContext.getResources().getColor(R.color.alt_bg);
		mBorderColor = inContext.getResources().getColor(R.color.border_color);
		
		
		mPadding = 0;
		
		mBorderWidth = inContext.getResources().getDimensionPixelSize(R.dimen.tableBorder);
		// Extra left and bottom cell padding: a row space of 2 with an aRatio dimension of 3 px
		// gives 2 * 3 * 2 = 12 px.
		if (inQuestion.getLogicQuestion().getAnswerRowSpace() > 0)
			mAltSpace =  inQuestion.getLogicQuestion().getAnswerRowSpace() * (int) inContext.getResources().getDimension(R.dimen.aRatio) * 2;
		else
			mAltSpace = 0;
		
		// The border color appears only where the table background is painted, that is with table
		// borders on or on a dual screen.
		if (inQuestion.getLogicQuestion().getShowTableBorders() || inQuestion.getIsDualScreen()){
			mTable.setBackgroundColor(mBorderColor);
		}

		// The table pads its top and leading edge, each cell adds a trailing margin and each row a
		// bottom margin, so every cell is enclosed by lines mBorderWidth thick.
		if (inQuestion.getRTL()){
			mTable.setPadding(0, mBorderWidth, mBorderWidth, 0);
		}
		else{
			mTable.setPadding(mBorderWidth, mBorderWidth, 0, 0);
		}
		
		mTLP = new TableLayout.LayoutParams();
		mTLP.weight = 1;
		mTLP.setMargins(0, 0, 0, mBorderWidth);
		
		 // One ForceParams is shared by every label created in AddRow and applied to the whole
		 // table at the end of SetItems.
		 mForceParams = new AdvancedLabel.ForceParams(inQuestion);
		
	}

	public void SetItems(Context inContext, IAnswer inAnswerObjects[]){
		
		
		// LeftToRight fills rows in order: 7 items in 3 columns give rows [0,1,2], [3,4,5] and a
		// last partial row [6].
		if (mStyle == RadioGrid.eFillStyle.LeftToRight){
			ArrayList<IAnswer> ans = new ArrayList<IAnswer>();
			for (int i = 0; i < inAnswerObjects.length;i++){
				if ((i+1) % mNumOfCols != 0){
					ans.add(inAnswerObjects[i]);
				}
				else{
					ans.add(inAnswerObjects[i]);
					AddRow(inContext, ans);
					// Clearing is fine because AddRow reads the list without keeping it.
					ans.clear();
				}
			}
			if (ans.size() > 0){
				AddRow(inContext, ans);
				
			}
		}
		else{
			// TopToButtom
			int numOfRows = inAnswerObjects.length / mNumOfCols;
			// Row count is items divided by columns, rounded up, and indices run down each column:
			// 7 items in 3 columns give 3 rows, [0,3,6], [1,4] and [2,5].
			if (inAnswerObjects.length % mNumOfCols != 0){
				numOfRows++;
			}
			int[][] arr = new int[numOfRows][];
			int i = 0;
			for (i = 0;i < numOfRows;i++){
				arr[i] = new int[mNumOfCols];
			}
			for (i = 0; i < mNumOfCols*numOfRows;i++){
				int row = i%numOfRows;
				int col = i/numOfRows;
				// Slots past the last item hold -1 and are skipped, so later rows can be shorter.
				if (i < inAnswerObjects.length){
					arr[row][col] = i;
				}
				else
					arr[row][col] = -1;
			}
			ArrayList<IAnswer> ans = new ArrayList<IAnswer>();
			for (int[] row:arr){
				for (int creat:row){
					if (creat != -1){
						ans.add(inAnswerObjects[creat]);
					}
				}
				AddRow(inContext, ans);
				ans.clear();
			}
			
		}
		
		// Runs only after every row is added, so it covers all labels.
		mForceParams.HandleViews(mTable);
	}
	
	/**
	 * Adds one TableRow with a cell per item; the label IDs are the answers' IDs.
	 */
	void AddRow(Context inContext,ArrayList<IAnswer> inAnswerObjects){
		// The tag on each label is the number of items in this row.
		int rowIdx = inAnswerObjects.size();
		TableRow Row = new TableRow(inContext);

		// Zero width with weight 1 makes the cells split the row width equally, and they match the
		// row height.
		TableRow.LayoutParams RLP = new TableRow.LayoutParams();
		RLP.height = ViewGroup.LayoutParams.MATCH_PARENT;

		RLP.width = 0;
		RLP.weight = 1;
		RLP.gravity = Gravity.TOP;
		
		// Mirroring inserts each cell at position 0, reversing the row, unless the global setting
		// says controls are never mirrored.
		boolean isRtlConversion = (mQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlMirror());
		boolean hideText;
		if (mIsAnswers)
			hideText = !mQuestion.getLogicQuestion().getEffectiveExtendScreenShowAnswers();
		else
			hideText = !mQuestion.getLogicQuestion().getEffectiveExtendScreenShowTopics();
		
		// The trailing margin is the left one in RTL and the right one otherwise, matching the
		// table's leading-edge padding.
		if (mQuestion.getRTL())
			RLP.setMargins(mBorderWidth, 0, 0, 0);
		else
			RLP.setMargins(0, 0, mBorderWidth, 0);
		
		android.widget.FrameLayout.LayoutParams ILP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT );

		for (int i = 0; i < inAnswerObjects.size();i++){
			FrameLayout out = new FrameLayout(inContext);
			out.setBackgroundColor(mForgroundColor);

			IAnswer ans = inAnswerObjects.get(i);

			AdvancedLabel al = UIHelper.CreateUIControl(inContext,out, mQuestion, ans,AdvancedLabel.eType.Label, mForceParams,Color.BLACK);
			al.setId(ans.getID());
			al.setTag(rowIdx);
			
			// When the question hides answer or topic text in the extended screen, the label stays
			// but its radio text is blanked.
			if (hideText){
				al.getRadio().setText("");
			}
			
			LinearLayout in = new LinearLayout(inContext);
			in.setOrientation(LinearLayout.VERTICAL);
			in.addView(al.getView());
			
			out.addView(in, ILP);
			if (isRtlConversion)
				Row.addView(out,0, RLP);
			else
				Row.addView(out, RLP);
			
			
			// With mPadding at 0 the cell only gets mAltSpace on its left and bottom.
			out.setPadding(mPadding + mAltSpace,mPadding,mPadding,mPadding+mAltSpace);

		}
		mTable.addView(Row, mTLP);

	}
	
	

}

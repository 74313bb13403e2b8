/*
 * Lays out a question's answers as radio buttons in a TableLayout grid and keeps a single
 * selection across all rows itself, by unchecking the others by hand. Init must run before
 * SetItems, because it stores the column count, fill style, colours, border width, spacing and
 * parent question that the layout code reads. SetItems splits the answers into rows, either row by
 * row or column by column, and calls AddRow for each row. AddRow wraps each answer in a
 * FrameLayout cell and records each selectable button in mRadios, the flat list that
 * onCheckedChanged, GetSelections and SetSelections all walk.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;

public class RadioGrid implements CompoundButton.OnCheckedChangeListener {

    /**
     * LeftToRight fills the grid row by row; any other value takes the column-by-column matrix
     * path in SetItems.
     */
    enum eFillStyle {TopToBottom, LeftToRight}

    ;

    /**
     * Holds the selectable buttons in the order they were added, across every row; non-selectable
     * answers are never added, so its size counts only selectable answers.
     */
    ArrayList<CompoundButton> mRadios;

    int mNumOfCols = 0;
    TableLayout mTable = null;

    TableLayout.LayoutParams mTLP;
    int mForgroundColor = Color.WHITE;
    int mForgroundColorAlt = Color.LTGRAY;
    int mBorderColor = Color.GRAY;
    int mPadding = 0;
    int mBorderWidth = 0;
    eFillStyle mStyle = eFillStyle.LeftToRight;
    int[] mAnswers;
    int mNumOfAnswers = 0;

    boolean mUseAlternateColor = false;
    AmericanQuestion mParentQuestion;
    SubjectAnswer mSubjectAnswer;
    /**
     * Maps each answer ID to its other-specify text view; it is only created when Init receives
     * inIsOtherSpecify as true.
     */
    HashMap<Integer, IWrappedOtherSpec> mOtherSpecViews;

    OnSelectionChangedListner mListener;
    /**
     * Extra pixels of padding added above and below each cell, derived from the question's answer
     * row space.
     */
    private int mAltSpace;
    AdvancedLabel.ForceParams mForceParams;

    public RadioGrid() {
        mAltSpace = 0;
        mRadios = new ArrayList<CompoundButton>();
    }

    public void SetOnSelectionChangedListner(OnSelectionChangedListner inList) {
        this.mListener = inList;
    }

    public void Detach() {
    }

    /**
     * The button IDs are the answer IDs set in AddRow, so this returns the answer ID of the first
     * checked button, or -1 when none is checked.
     */
    public int GetSelections() {
        int retVal = -1;
        for (CompoundButton rb : this.mRadios) {
            if (rb != null && rb.isChecked()) {
                retVal = rb.getId();
                break;
            }
        }

        return retVal;
    }

    /**
     * Checks the button whose ID matches and unchecks the rest, so -1 or an unknown ID clears the
     * grid; checking a button also fires onCheckedChanged, which notifies the listener.
     */
    public void SetSelections(int inSelections) {
        for (CompoundButton rb : this.mRadios) {
            if (rb != null) {
                if (rb.getId() == inSelections) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
            }
        }
    }

    public void Init(AndroidQuestion inQuestion, TableLayout inLayout, Context inContext, int[] inAnswers, eFillStyle inStyle, int inMaxCols, boolean inIsOtherSpecify, AmericanQuestion inParentQuestion,
                     SubjectAnswer inSbjAns) {

        // SetItems and AddRow read every field set here, so this must be called before them.
        mNumOfCols = inMaxCols;
        mStyle = inStyle;
        mTable = inLayout;
        mAnswers = inAnswers;
        mNumOfAnswers = inAnswers.length;
        mUseAlternateColor = false;
        mForgroundColor = inContext.getResources().getColor(R.color.default_bg);
        mForgroundColorAlt = inContext.getResources().getColor(R.color.alt_bg);
        mBorderColor = inContext.getResources().getColor(R.color.border_color);
        mPadding = 0;
        mBorderWidth = inContext.getResources().getDimensionPixelSize(R.dimen.tableBorder);

        if (inQuestion.getLogicQuestion().getAnswerRowSpace() > 0) {
            // Integer arithmetic: the dimension is truncated to int before multiplying, and the
            // product is halved; for example, a row space of 2 with an aRatio of 10 px gives 10 px
            // above and below each cell.
            mAltSpace = inQuestion.getLogicQuestion().getAnswerRowSpace() * (int) inContext.getResources().getDimension(R.dimen.aRatio) / 2;
        } else {
            mAltSpace = 0;
        }

        // Borders come from painting the table background in the border colour; the cells'
        // background colour covers it except in the gaps left by padding and margins.
        if (inQuestion.getLogicQuestion().getShowTableBorders()) {
            mTable.setBackgroundColor(mBorderColor);
        }

        // Padding on the top and on the leading side (right for RTL, left otherwise), together
        // with each cell's trailing margin and each row's bottom margin, leaves border-width lines
        // around every cell.
        if(inParentQuestion.getRTL()){
            mTable.setPadding(0,mBorderWidth,mBorderWidth,0);
        } else {
            mTable.setPadding(mBorderWidth, mBorderWidth, 0, 0);
        }

        mTLP = new TableLayout.LayoutParams();
        mTLP.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        mTLP.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        mTLP.weight = 1;
        // The bottom margin on each row exposes a horizontal border line below it.
        mTLP.setMargins(0, 0, 0, mBorderWidth);


        mOtherSpecViews = inIsOtherSpecify ? new HashMap<Integer, IWrappedOtherSpec>() : null;

        mParentQuestion = inParentQuestion;
        mSubjectAnswer = inSbjAns;
        mForceParams = new AdvancedLabel.ForceParams(inParentQuestion);

    }

    /**
     * Groups the answers into rows of at most mNumOfCols cells; mNumOfCols is used as a divisor
     * and modulus here, so it must be positive.
     */
    public void SetItems(Context inContext, Answer[] inAnswerObjects) {
        if (mStyle == eFillStyle.LeftToRight) {
            ArrayList<Answer> ans = new ArrayList<Answer>();
            for (int i = 0; i < inAnswerObjects.length; i++) {
                ans.add(inAnswerObjects[i]);

                // Closes a row after every mNumOfCols answers; for example, 7 answers in 3 columns
                // give rows of 3 and 3, and the leftover single answer is added below.
                if (i % mNumOfCols == mNumOfCols - 1) {
                    AddRow(inContext, ans);
                    ans.clear();
                }
            }
            if (ans.size() > 0) {
                // last one
                AddRow(inContext, ans);
            }
        } else {
            // matrix
            int numOfRows = inAnswerObjects.length / mNumOfCols;
            // Rounds the row count up; for example, 7 answers in 3 columns give 7 / 3 = 2, plus 1,
            // so 3 rows.
            if (inAnswerObjects.length % mNumOfCols != 0) {
                numOfRows++;
            }
            int[][] arr = new int[numOfRows][];
            for (int i = 0; i < numOfRows; i++) {
                arr[i] = new int[mNumOfCols];
            }
            // Column-major placement: index i goes to row i % numOfRows and column i / numOfRows.
            // With 7 answers in 3 rows this gives [0,3,6], [1,4,-1] and [2,5,-1], where -1 marks
            // an empty cell that is skipped below.
            for (int i = 0; i < mNumOfCols * numOfRows; i++) {
                int row = i % numOfRows;
                int col = i / numOfRows;
                if (i < inAnswerObjects.length) {
                    arr[row][col] = i;
                } else {
                    arr[row][col] = -1;
                }
            }
            ArrayList<Answer> ans = new ArrayList<Answer>();
            for (int[] row : arr) {
                for (int j : row) {
                    if (j != -1) {
                        ans.add(inAnswerObjects[j]);
                    }
                }
                // Shorter rows are still added; they are padded only when the question forces an
                // exact column count.
                AddRow(inContext, ans);
                ans.clear();
            }
        }
        // Force params are applied once to the whole table after every row exists.
        mForceParams.HandleViews(mTable);
    }

    void AddRow(Context inContext, ArrayList<Answer> inAnswerObjects) {
        // This counts the radios recorded so far, not the rows; for example, if the first row
        // added 3 selectable buttons, every button in the second row is tagged 3.
        final int rowIdx = mRadios.size();
        TableRow row = new TableRow(inContext);

        TableRow.LayoutParams rlp = new TableRow.LayoutParams();
        rlp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        // Zero width with weight 1 shares the row width equally among the cells.
        rlp.width = 0;
        rlp.weight = 1;
        rlp.gravity = Gravity.TOP;

        // rtl only reverses the cell order; the margin side below follows getRTL alone, so borders
        // stay mirrored even when GenInfo disables control mirroring.
        boolean rtl = mParentQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlMirror();

        if(mParentQuestion.getRTL()){
            rlp.setMargins(mBorderWidth, 0, 0, 0);
        } else {
            rlp.setMargins(0, 0, mBorderWidth, 0);
        }
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Saved choices are read once per row to decide which other-specify fields start visible
        // and filled.
        SubjectAnswer.Choices<Integer> choices = mParentQuestion.GetSafeChoicesIDs();
        for (int i = 0; i < inAnswerObjects.size(); i++) {
            FrameLayout wrapper = new FrameLayout(inContext);

            wrapper.setBackgroundColor(this.mForgroundColor);
            Answer a = inAnswerObjects.get(i);
            // A non-selectable answer gets a control with no listener and is left out of mRadios,
            // so it can never be selected or reported.
            if (!mParentQuestion.getExecutionProvider().NotSelectable(a)) {

                AdvancedLabel advancedLabel = UIHelper.CreateUIControl(inContext, wrapper, mParentQuestion, a, AdvancedLabel.eType.RadioButton, mForceParams);
                // The answer ID becomes the view ID, which GetSelections, SetSelections and the
                // listener callback report.
                advancedLabel.setId(a.getID());
                advancedLabel.setTag(rowIdx);
                advancedLabel.setOnCheckedChangeListener(this);

                // Recording the button here is what lets onCheckedChanged uncheck it when another
                // button in any row is checked.
                mRadios.add((CompoundButton)advancedLabel.getRadio());

                if (!a.getIsOtherSpecify()) {//no other add text
                    wrapper.addView(advancedLabel.getView());
                } else {//other w/text
                    LinearLayout lay = new LinearLayout(inContext);
                    lay.setOrientation(LinearLayout.VERTICAL);

                    lay.addView(advancedLabel.getView());

                    // The text field is shown, and its saved additional text restored, only when
                    // this answer is among the saved choices.
                    boolean chosen = choices.ExistsChoice(a.getID());

                    IWrappedOtherSpec et = UIHelper.CreateOtherSpecView(inContext, mParentQuestion, a, lay);
                    et.setVisibility(chosen ? View.VISIBLE : View.GONE);
                    et.addTextChangedListener(this.mParentQuestion);
                    if (chosen) {
                        et.setText(mSubjectAnswer.getAdditionalText(mParentQuestion.getLogicQuestion(), mParentQuestion.getLogicQuestion().getIsOtherSpecifyNumeric(a)));
                    }

                    lay.addView(et.getView());

                    this.mOtherSpecViews.put(a.getID(), et);
                    wrapper.addView(lay, innerParams);
                }
            } else {//not selectable
                wrapper.addView(UIHelper.CreateUIControl(inContext, row, mParentQuestion, a, AdvancedLabel.eType.RadioButton, mForceParams).getView(), innerParams);
            }

            // mAltSpace widens only the top and bottom padding of the cell.
            wrapper.setPadding(mPadding, mPadding + mAltSpace, mPadding, mPadding + mAltSpace);
            if (rtl) {
                // Inserting at index 0 reverses the order, so the first answer ends up rightmost.
                row.addView(wrapper, 0, rlp);
            } else {
                row.addView(wrapper, rlp);
            }
        }

        // Pads a short row with blank cells up to the execution provider's column count, so its
        // cells keep the same width as a full row; for example, a last row of 1 answer in 3
        // columns gets 2 placeholders.
        if (mParentQuestion.getLogicQuestion().getForceExactColumnCount()) {
            if (inAnswerObjects.size() < mParentQuestion.getExecutionProvider().getNumOfColumns()) {
                for (int i = inAnswerObjects.size(); i < mParentQuestion.getExecutionProvider().getNumOfColumns(); i++) {
                    TextView placeholder = new TextView(inContext);
                    placeholder.setText(" ");
                    placeholder.setBackgroundColor(mForgroundColor);
                    placeholder.setPadding(mPadding, mPadding + mAltSpace, mPadding, mPadding + mAltSpace);
                    if (rtl) {
                        row.addView(placeholder, 0, rlp);
                    } else {
                        row.addView(placeholder, rlp);
                    }
                }
            }
        }
        mTable.addView(row, mTLP);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check is handled; the unchecks it triggers re-enter this method with isChecked
        // false and are ignored. checkedID stays -1 if buttonView is not in mRadios.
        if (isChecked) {
            int checkedID = -1;
            for (CompoundButton rb : this.mRadios) {
                if (rb != null) {
                    if (rb != buttonView) {
                        rb.setChecked(false);
                    } else if (checkedID < 0) {
                        checkedID = rb.getId();
                    }
                }
            }

            if (mListener != null) {
                mListener.onChanged(this, checkedID);
            }
        }
    }

    /**
     * The callback receives the grid and the checked answer ID, or -1.
     */
    public interface OnSelectionChangedListner {
        public void onChanged(RadioGrid inGrid, int checkedID);
    }

}

/*
 * LinearLayout container that takes the place of a wrapped view, copying its layout params when it
 * has any. It implements IWrappedOtherSpec by forwarding text, listener, selection, focus and ems
 * calls to that view only when it is an EditText; otherwise those calls do nothing or return null,
 * 0 or false. Child TextViews other than the wrapped view act as labels: setBeforeAfterTextColor
 * colours them and onMeasure caps each at a third of the row width. Unless the question is numeric
 * with a short numeric textbox, the wrapped view stretches over the remaining width but is not
 * left narrower than mReservedSize.
 */
package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.android.renderers.TopicsGrid;

public class LinearWrappedView extends LinearLayout implements IWrappedOtherSpec {

    private View mView;
    /**
     * Pixel width from R.dimen.dsize160 that the wrapped view is widened to when stretching leaves
     * it narrower.
     */
    private final int mReservedSize;
    private final LayoutParams mAutoSizeParams;
    private final LayoutParams mMinWidthParams;

    public LinearWrappedView(AndroidQuestion inQues, View inView) {
        super(inView.getContext());

        if (inView.getLayoutParams() != null)
            this.setLayoutParams(inView.getLayoutParams());
        this.setGravity(android.view.Gravity.CENTER_VERTICAL);

        this.mView = inView;
        this.mReservedSize = inView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.dsize160);

        // A numeric question with the short-textbox option keeps the view's own width; with
        // mAutoSizeParams null, onMeasure leaves its params alone.
        if (inQues.getLogicQuestion().getIsNumericValue()
                && inQues.getExecutionProvider().getShortNumericTextbox()) {
            mAutoSizeParams = null;
        } else {
            // Zero width with weight 1 gives the wrapped view whatever width the other children
            // leave.
            this.mAutoSizeParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            mAutoSizeParams.weight = 1;
            inView.setLayoutParams(mAutoSizeParams);
        }
        mMinWidthParams = new LayoutParams(this.mReservedSize, LayoutParams.WRAP_CONTENT);

    }

    @Override
    public View getView() {
        // Returns the container, not the wrapped view, so the caller gets the whole row.
        return this;
    }

    @Override
    public void setVisibility(int inVisibility) {
        super.setVisibility(inVisibility);
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void addTextChangedListener(TextWatcher inListener) {
        if (mView instanceof EditText) {
            EditText view = (EditText) mView;
            view.addTextChangedListener(inListener);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher inListener) {
        if (mView instanceof EditText) {
            EditText view = (EditText) mView;
            view.removeTextChangedListener(inListener);
        }
    }

    @Override
    public void setText(String inText) {
        if (mView instanceof EditText) {
            EditText view = (EditText) mView;
            view.setText(inText);
        }
    }

    @Override
    public boolean RequestFocusFromTouch() {

        if (mView instanceof EditText)
            return mView.requestFocusFromTouch();
        else
            return false;
    }

    @Override
    public CharSequence getText() {

        if (mView instanceof EditText) {
            EditText view = (EditText) mView;
            return view.getText();
        } else
            return null;
    }

    @Override
    public void setTag(TopicsGrid.TG_Tag inTag) {
        super.setTag(inTag);
    }

    @Override
    public int length() {
        if (mView instanceof EditText) {
            EditText view = (EditText) mView;
            return view.length();
        } else
            return 0;
    }

    @Override
    public void setSelection(int inStart, int inEnd) {
        if (mView instanceof EditText) {
            EditText view = (EditText) mView;
            view.setSelection(inStart, inEnd);
        }
    }

    @Override
    public void setBeforeAfterTextColor(int inColor) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View ch = this.getChildAt(i);
            // EditText is itself a TextView, so the wrapped view is excluded explicitly and only
            // the labels are recoloured.
            if ((ch != this.mView) && (ch instanceof TextView)) {
                TextView txt = (TextView) ch;
                txt.setTextColor(inColor);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset on every pass because an earlier pass may have switched the view to
        // mMinWidthParams.
        if (this.mAutoSizeParams != null)
            mView.setLayoutParams(this.mAutoSizeParams);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Labels are capped only once a width is known; a 900 px row allows each label at most 300
        // px.
        if (this.getMeasuredWidth() > 0) {
            for (int i = 0; i < this.getChildCount(); i++) {
                View ch = this.getChildAt(i);
                if ((ch != this.mView) && (ch instanceof TextView)) {
                    TextView txt = (TextView) ch;
                    txt.setMaxWidth(getMeasuredWidth() / 3);
                }
            }
        }

        // Runs only in stretch mode; the result of the first measurement decides whether a second,
        // fixed-width pass replaces it.
        if (this.mAutoSizeParams != null)
            if (mView.getMeasuredWidth() < this.mReservedSize) {
                // too narrow: re-measure with the reserved minimum width
                mView.setLayoutParams(this.mMinWidthParams);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

    }

    @Override
    public void setEms(int inValue) {
        if (mView instanceof EditText) {
            EditText view = (EditText) mView;
            view.setEms(inValue);
        }
    }
}

/*
 * Adapts one View to the IWrappedOtherSpec interface used for other-specify inputs. Visibility,
 * tag, focus and view access go straight to the wrapped view. Text, listener, selection and width
 * calls take effect only when the view is an EditText; otherwise they do nothing.
 */
package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import jaltadex.zenrimex.android.renderers.TopicsGrid;

public class SimpleWrappedView implements IWrappedOtherSpec {
    private final View mView;

    public SimpleWrappedView(View inView) {
        mView = inView;
    }

    public View getView() {
        return mView;
    }

    public int getVisibility() {
        return mView.getVisibility();
    }

    public void setVisibility(int inVisibility) {
        mView.setVisibility(inVisibility);
    }

    public void addTextChangedListener(TextWatcher inListener) {
        // For a view that is not an EditText the watcher is never attached, so its edits never
        // trigger a save.
        if (mView instanceof EditText) {
            ((EditText) mView).addTextChangedListener(inListener);
        }
    }

    public void removeTextChangedListener(TextWatcher inListener) {
        if (mView instanceof EditText) {
            ((EditText) mView).removeTextChangedListener(inListener);
        }
    }

    public void setText(String inText) {
        if (mView instanceof EditText) {
            ((EditText) mView).setText(inText);
        }
    }

    public boolean RequestFocusFromTouch() {
        return mView.requestFocusFromTouch();
    }

    public CharSequence getText() {
        // A view that is not an EditText yields null rather than empty text.
        return mView instanceof EditText ? ((EditText) mView).getText() : null;
    }

    public void setTag(TopicsGrid.TG_Tag inTag) {
        mView.setTag(inTag);
    }

    /**
     * Always reports zero, even for an EditText, so PostDelayedFocus never moves the cursor to the
     * end for this wrapper.
     */
    public int length() {
        return 0;
    }

    public void setSelection(int inStart, int inEnd) {
        if (mView instanceof EditText) {
            ((EditText) mView).setSelection(inStart, inEnd);
        }
    }

    /**
     * A plain wrapped view has no before or after text, so the color is ignored.
     */
    @Override
    public void setBeforeAfterTextColor(int inColor) {
    }

    @Override
    public void setEms(int inValue) {
        if (mView instanceof EditText) {
            ((EditText) mView).setEms(inValue);
        }
    }
}

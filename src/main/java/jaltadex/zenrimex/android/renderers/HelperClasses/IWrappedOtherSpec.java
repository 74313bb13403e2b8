/*
 * Contract for a container around an input view: visibility, text listeners, reading and writing
 * text, selection, focus from touch, a TopicsGrid tag, width in ems and a colour for surrounding
 * labels.
 */
package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.text.TextWatcher;
import android.view.View;

import jaltadex.zenrimex.android.renderers.TopicsGrid;

public interface IWrappedOtherSpec {

    void setVisibility(int invisible);

    int getVisibility();

    void addTextChangedListener(TextWatcher inTextWatcher);

    void removeTextChangedListener(TextWatcher inOthersTextWatcher);

    void setText(String string);

    boolean RequestFocusFromTouch();

    CharSequence getText();

    void setTag(TopicsGrid.TG_Tag tag);

    int length();

    void setSelection(int start, int end);

    void setBeforeAfterTextColor(int inTand);

    /**
     * Returns the view to place in a layout, which may be the container rather than the input.
     */
    View getView();

    void setEms(int inDefaultSize);

}

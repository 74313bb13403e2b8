/*
 * Base for question list items that build their view once and refill it on every request:
 * GetItemView creates the view lazily through CreateView, then passes it to SetViewContent.
 */
package jaltadex.zenrimex.android.renderers.adapters;

import android.content.Context;
import android.view.View;

import jaltadex.zenrimex.android.renderers.AndroidQuestion;

public abstract class BaseVisualQuestionItem
{
    protected AndroidQuestion mQuestion;
    private Context mContext;
    private View mView;

    public BaseVisualQuestionItem(Context inContext, AndroidQuestion inQuestion)
    {
        mContext = inContext;
        mQuestion = inQuestion;

    }

    /**
     * Later calls hand back the same View instance, so SetViewContent must reset everything it
     * sets rather than assume a fresh view.
     */
    public View GetItemView()
    {

        if (mView == null)
        {
            mView = CreateView();
        }
        SetViewContent(mView);
        return mView;

    }

    protected abstract View CreateView();

    protected abstract void SetViewContent(View inView);

    protected Context getContext()
    {
        return mContext;
    }
}

/*
 * CreateView builds a full-width, left-aligned TextView with large text on a half-transparent grey
 * background, and SetViewContent fills a view of that kind with the question's final display text
 * parsed as HTML.
 */
package jaltadex.zenrimex.android.renderers.adapters;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import jaltadex.zenrimex.android.renderers.AndroidQuestion;

public class VisualQuestionText extends BaseVisualQuestionItem {


	public VisualQuestionText( Context inContext,AndroidQuestion inQuestion) {
		super(inContext,inQuestion);

	}


	@Override
	protected View CreateView()	{

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);


		TextView textView = new TextView(getContext());
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(10, 0, 0, 0);
		textView.setTextSize(24);
		textView.setBackgroundColor(0x80808080);

		return textView;
	}


	@Override
	protected void SetViewContent( View ioView)
	{
		// The cast requires that ioView is the TextView CreateView builds; any other view type
		// throws ClassCastException.
		final TextView textView = ((TextView) ioView);
		
		textView.setText(Html.fromHtml(this.mQuestion.getFinalDisplayText()));
	}
}

/*
 * Renders the answers of an AnswerItems list as checkable ListView rows: each row is a
 * CheckedTextView whose id and tag are the answer, whose text is parsed as HTML and whose color
 * comes from the answer.
 */
package jaltadex.zenrimex.android.renderers.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.SurveyObject;

public class AmericanAnswerAdapter extends ArrayAdapter<SurveyObject> {

	private String OtherSpec;

	private Context mContext;

	private AnswerItems mAnswerItems;

	public AmericanAnswerAdapter(final Context context, final int textViewResourceId, final AnswerItems object){
		super(context, textViewResourceId, object.getAnswers().toArraySO());
		mAnswerItems = object;
		mContext = context;
	}

	@Override
	public long getItemId(final int position) {
		// Row ids are answer IDs read from the AnswerItems list at the same position, so that list
		// and the array given to the base class must stay in step.
		return mAnswerItems.getAnswers().get(position).getID();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		CheckedTextView retVal;

		final Answer ans = mAnswerItems.getAnswers().get(position);

		// The parent must be a ListView, because its check state decides whether the subject's
		// other-specify text is appended.
		final ListView lv = (ListView) parent;


		if (convertView== null)
		{
			retVal = (CheckedTextView) LayoutInflater.from(mContext).inflate(R.layout.checkedlistview, null);
		}
		else
			retVal = (CheckedTextView) convertView;

		if (ans != null && lv != null)
		{
			retVal.setId(ans.getID());
			retVal.setTag(ans);

			String ansText = mAnswerItems.GetText(ans);

			// A checked "other, specify" answer also shows the text the subject entered
			if  (lv.isItemChecked(position) && ans.getIsOtherSpecify())
			{
				// The break tag works only because the whole text goes through Html.fromHtml
				// below.
				ansText+= ( "<br />" + this.mAnswerItems.getSubjectAnswer().getAdditionalText());
			}
			
		    retVal.setText(Html.fromHtml(ansText));
			retVal.setTextColor(ans.getDisplayColor());
		}

		return retVal;
	}

}

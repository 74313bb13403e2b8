/*
 * Offers child surveys in a single-choice dialog, labeled with their button text. The list is
 * filtered once, at construction. A change in availability shows up only when a new adapter is
 * built.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.logic.ChildSurvey;
import jaltadex.zenrimex.logic.ChildSurveys;

import java.util.ArrayList;

public class ChildSurveyAdapter extends ArrayAdapter<ChildSurvey>
{

	public ChildSurveyAdapter(Context context, ChildSurveys inChapters)
	{
		super(context, android.R.layout.select_dialog_singlechoice, Filter(inChapters));
	}

	static ArrayList<ChildSurvey> Filter(ChildSurveys inChapters)
	{
		ArrayList<ChildSurvey> list = new ArrayList<ChildSurvey>();
		for (ChildSurvey cs : inChapters)
		{
			// Follow-up surveys are never listed. Each of the others must be reported available by
			// the UILogic singleton.
			if (cs.getIsFollowup())
				continue;
			boolean ok = UILogic.GetInstance().IsSurveyAvailable(cs.getChildSurveyID());
			if (ok)
				list.add(cs);
		}
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ChildSurvey pp = getItem(position);

		CheckedTextView retVal = (CheckedTextView) super.getView(position, convertView, parent);
		retVal.setText(pp.getButtonText());

		return retVal;
	}

}

/*
 * Adapts SurveyHeaderInfo items for a spinner using ArrayAdapter's stock text rendering. Each row
 * view is tagged with its survey ID so callers can read the ID back from the view.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import jaltadex.zenrimex.managers.SurveyHeaderInfo;

import java.util.ArrayList;

public class SurveySpinnerAdapter extends ArrayAdapter<SurveyHeaderInfo> 


{
	public SurveySpinnerAdapter(Context context, int textViewResourceId,
			ArrayList<SurveyHeaderInfo> items) {
		super(context, textViewResourceId, items);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SurveyHeaderInfo o = getItem(position);
				View v = super.getView(position, convertView, parent);
				v.setTag(o.ID);
				return v;
	}


	 
}

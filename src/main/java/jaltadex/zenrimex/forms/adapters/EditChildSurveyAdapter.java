/*
 * Shows UILogic.ChildSurveResult entries in a single-choice dialog, using each result's toString
 * as the row text.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import jaltadex.zenrimex.UILogic;

import java.util.ArrayList;

public class EditChildSurveyAdapter extends ArrayAdapter<UILogic.ChildSurveResult> {

	public EditChildSurveyAdapter(Context context, ArrayList<UILogic.ChildSurveResult> inChapters) {
		super(context, android.R.layout.select_dialog_singlechoice, inChapters);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UILogic.ChildSurveResult pp = getItem(position);

		CheckedTextView retVal = (CheckedTextView) super.getView(position, convertView, parent);
		// The base adapter builds rows from select_dialog_singlechoice, whose view is a
		// CheckedTextView, which is why the cast above holds.
		retVal.setText(pp.toString());
		
		return retVal;
	}

}

/*
 * Lists a survey's custom actions in a single-choice dialog, showing each by name. Any action the
 * survey reports as unavailable is disabled. Availability is asked of the survey both when a row
 * is drawn and when the list checks whether the row can be selected.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.userlogic.interfaces.CustomActionHeader;

public class ActionItemAdapter extends ArrayAdapter<CustomActionHeader> {
	private AndroidSurvey mEngine;

	public ActionItemAdapter(Context context, AndroidSurvey inAndroidSurvey) {
		super(context, android.R.layout.select_dialog_singlechoice, inAndroidSurvey.getCustomActionHeaders());
		mEngine = inAndroidSurvey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CustomActionHeader action = getItem(position);

		CheckedTextView retVal = (CheckedTextView) super.getView(position, convertView, parent);
		retVal.setText(action.getName());
		retVal.setEnabled(mEngine.IsActionAvailable(action.getID()));

		return retVal;
	}
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled about each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		CustomActionHeader action = getItem(position);
		// A null item counts as enabled.
		return action == null || mEngine.IsActionAvailable(action.getID());
	}
}

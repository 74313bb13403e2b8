/*
 * Fills one row per survey header with its name, version, interview count and attachment count;
 * both counts are looked up for the current surveyor each time a row is shown, through the
 * database and the multimedia holder.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.multimedia.MuMeHolder;

import java.util.ArrayList;

public class SurveyGridAdapter extends ArrayAdapter<SurveyManager.SurveyHeaderInfo> {

	public SurveyGridAdapter(Context context, int textViewResourceId,
			ArrayList<SurveyManager.SurveyHeaderInfo> items) {
		super(context, textViewResourceId,items);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		SurveyManager.SurveyHeaderInfo o = getItem(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.surveylistdisplay_survey_row, null);

			v.setTag(o.ID);
		}

		if (o != null) {
			TextView name = (TextView) v
					.findViewById(R.id.surveylistdisplay_survey_row_surveyname);
			TextView count = (TextView) v
					.findViewById(R.id.surveylistdisplay_survey_row_subjectcount);
			TextView version = (TextView) v
					.findViewById(R.id.surveylistdisplay_survey_row_version);
			TextView atcCount = (TextView) v
					.findViewById(R.id.surveylistdisplay_survey_row_attachdata);


			// Each TextView is checked for null, so a row layout missing one of these ids leaves
			// that field out.
			if (name != null) {
				name.setText(o.Name);
			}

			if (count != null) {
				// The string resource formats the result count for this survey's Guid and the
				// current surveyor; this database query runs on every bind.
				count.setText(getContext()
						.getString(
								R.string.surveylistdisplay_survey_row_interviews,
								Database.GetInstance().GetResultsCount(
										new Guid(o.ID),
										UILogic.GetInstance().GetSurveyorID())));
			}
			
			if (atcCount != null) {
				// The attachment text arrives already formatted from the multimedia holder.
				atcCount.setText(MuMeHolder.MultiMedia().FormatAttachCount(
						new Guid(o.ID),
						UILogic.GetInstance().GetSurveyorID()));
			}

			if (version != null) {
				version.setText(getContext().getString(
						R.string.surveylistdisplay_survey_row_version,
						o.Version));
			}

			// The tag is set on every call because a recycled row may have shown another survey.
			v.setTag(o.ID);
		}


		return v;
	}

}

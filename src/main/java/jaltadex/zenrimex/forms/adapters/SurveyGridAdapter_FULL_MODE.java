/*
 * Renders one row per survey header in the full-mode survey list, showing the name, interview
 * count, version and attachment count. Both counts are fetched for the current surveyor each time
 * a row is drawn: the interview count from the database and the attachment count from the
 * multimedia holder. Rows for assignment-only surveys are grayed and cannot be selected. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.multimedia.MuMeHolder;

import java.util.ArrayList;

public class SurveyGridAdapter_FULL_MODE extends ArrayAdapter<SurveyHeaderInfo> {

	/**
	 * Caches the row's child views so a recycled row can skip findViewById.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView name;
		TextView count;
		TextView version;
		TextView atcCount;
		TextView count_value;
		TextView version_value;
		TextView atcCount_value;

	}

	public SurveyGridAdapter_FULL_MODE(Context context, ArrayList<SurveyHeaderInfo> items) {
		super(context, R.layout.surveylistdisplay_full_mode_survey_row, items);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		SurveyHeaderInfo o = getItem(position);
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.surveylistdisplay_full_mode_survey_row, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) v.findViewById(R.id.surveylistdisplay_survey_row_icon);
			holder.name = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_surveyname);
			holder.count = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_subjectcount);
			holder.version = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_version);
			holder.atcCount = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_attachdata);

			holder.count_value = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_subjectcount_value);
			holder.version_value = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_version_value);
			holder.atcCount_value = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_attachdata_value);

			// Storing the holder on the view lets the else branch get it back when the row is
			// reused.
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		if (o != null) {

			holder.name.setText(o.Name);
			holder.count.setText(getContext().getString(R.string.surveylistdisplay_survey_row_interviews));


			// The reference starts out null. Its argvalue is read further down as the attachment
			// count value. The lookup uses the survey id wrapped in a Guid and the current
			// surveyor's id.
			RefObject<Integer> atcCountRef = new RefObject<Integer>(null);
			String atcCountText = MuMeHolder.MultiMedia().GetAttachCountFormat(new Guid( o.ID),UILogic.GetInstance().GetSurveyor().getID(),atcCountRef); 


			holder.atcCount.setText(atcCountText);

			try {
				holder.version.setText(getContext().getString(R.string.surveylistdisplay_survey_row_version));
			} catch (Exception e) {
				holder.version.setText(getContext().getString(R.string.surveylistdisplay_survey_row_version));
			}
			
			// The icon shows whether the survey header is valid.
			holder.icon.setImageResource(o.IsValid ? R.drawable.ic_surveylist : R.drawable.ic_tasklist_cancelled);
			holder.name.setText(o.Name);
			// The interview count is queried from the database for this survey and the current
			// surveyor each time the row is drawn.
			holder.count_value.setText(Integer.toString(Database.GetInstance().GetResultsCountWithSilent(new Guid( o.ID), UILogic.GetInstance().GetSurveyor().getID())));
			holder.atcCount_value.setText(atcCountRef.argvalue.toString() );
			holder.version_value.setText(o.Version);
			
			// The same dsize6 padding is applied on all four sides in both branches.
			final int pad = v.getResources().getDimensionPixelSize(R.dimen.dsize6);
			
			// Assignment-only surveys get the pressed-style background and a gray name. Other
			// surveys get the default selector and a green name.
			if (o.OnlyAssignment) {
				v.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.list_selector_pressed));
				holder.name.setTextColor(v.getResources().getColor(R.color.jaltadex_gray));
				v.setPadding(pad,pad,pad,pad);
			} else {
				v.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.list_selector_default));
				holder.name.setTextColor(v.getResources().getColor(R.color.jaltadex_green));
				v.setPadding(pad,pad,pad,pad);
			}
		}

		return v;
	}


	@Override
	public boolean isEnabled(int position) {
		SurveyHeaderInfo item = getItem(position);
		// Assignment-only rows cannot be selected, and a null item counts as enabled.
		return item == null || !item.OnlyAssignment; 
	}

}

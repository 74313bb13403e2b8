/*
 * Renders SurveyHeaderInfo items as list rows from a simple-mode row layout. Each row shows the
 * survey name, plus a suffix string when the item is only an assignment, an icon chosen by
 * validity, and a background that differs for assignment-only rows. getView inflates a row only
 * when no recycled view is passed in, then refills it on every call. isEnabled keys off the same
 * OnlyAssignment flag as the background, so assignment-only rows both look different and cannot be
 * selected.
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
import jaltadex.zenrimex.managers.SurveyHeaderInfo;

import java.util.ArrayList;

public class SurveyGridAdapter_SIMPLE_MODE extends ArrayAdapter<SurveyHeaderInfo>
{
    public SurveyGridAdapter_SIMPLE_MODE(Context context, ArrayList<SurveyHeaderInfo> items) {
	    super(context, R.layout.surveylistdisplay_simple_mode_survey_row, items);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;

	    SurveyHeaderInfo o = getItem(position);
        if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.surveylistdisplay_simple_mode_survey_row, null);
            v.setTag(o.ID);
	    }
        if (o != null) {
	            TextView name = (TextView) v.findViewById(R.id.surveylistdisplay_survey_row_surveyname);
                ImageView icon = (ImageView)v.findViewById(R.id.surveylistdisplay_survey_row_icon);
	            if (name != null) {
	                  // The format always puts a space after the name, so a normal survey's text
	                  // ends with a trailing space and an assignment-only one reads as name,
	                  // space, suffix string.
	                  name.setText(String.format("%1$s %2$s", o.Name,
                          o.OnlyAssignment ? getContext().getString(R.string.surveylistdisplay_not_downloaded) : ""));
	            }
                if (icon != null)
                {
                    icon.setImageResource(o.IsValid ? R.drawable.ic_surveylist : R.drawable.ic_tasklist_cancelled);
                }
                // The tag is set again on every bind because a recycled row can still carry the ID
                // of the survey it showed before.
                v.setTag(o.ID);
                 {

                     // Both branches set a background so that a recycled row never keeps the other
                     // state's drawable.
                     if (o.OnlyAssignment) {
                         v.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.list_selector_pressed));
                     }
                     else {
                         v.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.list_selector_default));
                     }
                }
        }
	    return v;
	}

    @Override
    public boolean isEnabled(int position)
    {
        SurveyHeaderInfo o = getItem(position);
        // Rows whose survey is only an assignment report as disabled, so the list ignores clicks
        // on them.
        return !o.OnlyAssignment;
    }

}

/*
 * Lists the survey's languages by name in a single-choice dialog. The survey's current language is
 * marked as checked when its row is drawn.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.logic.SurveyLanguage;
import jaltadex.zenrimex.logic.SurveyLanguages;

public class LanguageItemAdapter extends ArrayAdapter<SurveyLanguage> {
	AndroidSurvey mAndroidSurvey;
	public LanguageItemAdapter(Context context,AndroidSurvey inSurvey,SurveyLanguages surveyLanguages) {
		super(context, android.R.layout.select_dialog_singlechoice, surveyLanguages);
		mAndroidSurvey = inSurvey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SurveyLanguage lang = getItem(position);

		CheckedTextView retVal = (CheckedTextView) super.getView(position, convertView, parent);
		retVal.setText(lang.getName());
		// The check is set in getView, so the current language is marked only once its row is
		// rendered. The parent must be a ListView for the cast to hold.
		if (lang.getLangID() == mAndroidSurvey.getSurvey().getCurrentLanguageID())
			((ListView) parent).setItemChecked(position, true);

		return retVal;
	}

}

/*
 * Shows a full-screen survey-details layout on a secondary display, keeping the survey it was
 * opened for. Callers obtain the container layout through GetLayout after the presentation has
 * been created.
 */
package jaltadex.zenrimex.logic;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.widget.LinearLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.AndroidSurvey;

public class ExtendScreenPresentation extends Presentation {

	LinearLayout mLayout;
	AndroidSurvey mAndroidSurvey;

	public ExtendScreenPresentation(Context inContext, Display inDisplay, AndroidSurvey inSurvey) {
		super(inContext, inDisplay, R.style.Theme_ZenriMex_NoTitleBar_Fullscreen);

		mAndroidSurvey = inSurvey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The content view must be set before findViewById, or the lookup has no views to search.
		setContentView(R.layout.frm_extend_screen);

		mLayout = (LinearLayout) findViewById(R.id.extend_screen_survey_details);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public LinearLayout GetLayout() {
		return mLayout;
	}
}

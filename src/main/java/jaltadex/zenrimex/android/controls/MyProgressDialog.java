/*
 * Progress dialog that inflates its own layout with a message label, a percent label and progress
 * bars. setMessage can be called before onCreate has found the label, so the text is cached and
 * applied when the view is built. StartProgress sets up the main bar and SetProgress then updates
 * the bar and its percent text. Both touch views that exist only after onCreate, so they must be
 * called once the dialog has been shown.
 */
package jaltadex.zenrimex.android.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import jaltadex.zenrimex.R;

public class MyProgressDialog extends AlertDialog {

	ProgressBar prgLoginLoop;
	ProgressBar prgLoginMain;
	TextView lblLoginPercent;

	String mMessage;
	TextView lblLoginProgress;

	public MyProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewGroup dialogView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.loginform_progress_dialog, null);
		lblLoginProgress = (TextView)dialogView.findViewById(R.id.login_prg_label);
		// Apply a message that was cached by setMessage before the view existed
		if (mMessage != null)
			lblLoginProgress.setText(mMessage);
		lblLoginPercent = (TextView)dialogView.findViewById(R.id.login_lbl_percent);
		prgLoginLoop = (ProgressBar)dialogView.findViewById(R.id.login_prg_loop);
		prgLoginMain = (ProgressBar)dialogView.findViewById(R.id.login_prg_main);
		// The view is set before super.onCreate so it is in place when the base dialog builds its
		// content.
		this.setView(dialogView);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setMessage(CharSequence message) {
		// since lblLoginProgress is null until the Dialog is shown - in this case we cache the value
		if (lblLoginProgress != null) {
			super.setMessage(message);
			lblLoginProgress.setText(message);
		} else
			mMessage = message.toString();

	}

	/**
	 * A maximum of zero or less hides the bar and its label. A positive maximum resets the bar to
	 * zero and shows " 0%".
	 */
	public void StartProgress(int inMax) {
		if (inMax > 0) {
			prgLoginMain.setMax(inMax);
			prgLoginMain.setVisibility(View.VISIBLE);
			prgLoginMain.setProgress(0);
			lblLoginPercent.setText(" 0%");
			lblLoginPercent.setVisibility(View.VISIBLE);
		} else {
			lblLoginPercent.setVisibility(View.GONE);
			prgLoginMain.setVisibility(View.GONE);
		}
	}

	public void SetProgress(int inCurr) {
		prgLoginMain.setProgress(inCurr);
		// The percent uses integer division, e.g. 37 of a maximum of 80 gives 3700 / 80 = 46,
		// shown as "46%". Values under 10 get a leading space, so 5 becomes " 5%" and keeps the
		// label the same width.
		int a = ((inCurr * 100) / prgLoginMain.getMax());
		if (a < 10)
			lblLoginPercent.setText(" ".concat(Integer.toString(a).concat("%")));
		else
			lblLoginPercent.setText(Integer.toString(a).concat("%"));
	}

}

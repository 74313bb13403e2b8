/*
 * Shows a sound recorder inside a modal window. The constructor only stores the file name, context
 * and three start flags. BeforeShow creates the SoundRecorder, adds it to the basepanel layout and
 * configures it from those values. AfterShow stops the recorder whichever button closed the
 * window, so it relies on BeforeShow having created mRec.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.widget.LinearLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.ModalWindow;

public class GalleryModal extends ModalWindow {

	String mTemp = null;
	Context mContext;
	boolean mAutoRecord, mAutoPlay, mJustPlay;
	SoundRecorder mRec;

	public GalleryModal(String inFileName, Context inContext, boolean inAutoRecord, boolean inAutoPlay, boolean inJustPlay) {
		mTemp = inFileName;
		mContext = inContext;
		mAutoRecord = inAutoRecord;
		mAutoPlay = inAutoPlay;
		mJustPlay = inJustPlay;
	}

	@Override
	protected void BeforeShow() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.basepanel);
		mRec = new SoundRecorder(mContext);
		ll.addView(mRec);
		// An exception from SetFileName is ignored, so the recorder is still shown and
		// SetInitOptions still runs.
		try {
			mRec.SetFileName(mTemp, GenInfo.getMaxFileSizeBytes());
		} catch (Exception e) { }
		mRec.SetInitOptions(mAutoRecord, mAutoPlay, mJustPlay);
	}

	@Override
	protected void AfterShow(eButtonPressed inWhichButtonPressed) {
		mRec.StopAll();
		if (inWhichButtonPressed == eButtonPressed.Positive) {
		}
	}

}

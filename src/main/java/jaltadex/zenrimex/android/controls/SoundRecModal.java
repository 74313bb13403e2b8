/*
 * Wraps a SoundRecorder view in a modal window. The constructor only stores options; BeforeShow
 * creates the recorder, sets its target file and start options and attaches the listener;
 * AfterShow stops it whichever button closed the window. getFlags reads the recorder's flags, so
 * it can only be called after BeforeShow has created mRec.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.widget.LinearLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.ModalWindow;
import jaltadex.zenrimex.managers.extras.eRecorders;
import jaltadex.zenrimex.managers.extras.eRecordingSource;

public class SoundRecModal extends ModalWindow
	{
	SoundRecorder mRec;
	String mTemp = null;
	private boolean mResumeSilentRecording = false;
    private eRecorders mType;
    Context mContext;
	boolean mAutoRecord;
	boolean mAutoPlay;
	boolean mJustPlay;
	private AndroidSurvey mAndroidSurvey;
	private eRecordingSource mSource;
	SoundRecorder.OnSoundRecAction mListener;

	public SoundRecModal(eRecorders inType, String inFileToUse, Context inContext, boolean inAutoStart,
			boolean inPlay, boolean inJustPlay, AndroidSurvey inSrvEvents,
			eRecordingSource inSource, SoundRecorder.OnSoundRecAction inListener)
		{
		mType = inType;
		mTemp = inFileToUse;
		mContext = inContext;
		mAutoRecord = inAutoStart;
		mAutoPlay = inPlay;
		mJustPlay = inJustPlay;
		mAndroidSurvey = inSrvEvents;
		mResumeSilentRecording = false;
		mSource = inSource;
		mListener = inListener;
		}
	public int getFlags()
		{
		return mRec.getCurrentFlags();
		}

	@Override
	protected void BeforeShow()
		{
		LinearLayout ll = (LinearLayout) findViewById(R.id.basepanel);
		mRec = new SoundRecorder(mContext, mAndroidSurvey, false);
		ll.addView(mRec);
		try
			{
			// Exceptions from setting the file are swallowed, so the recorder is still configured
			// and shown even if the file could not be set.
			mRec.SetFileName(mTemp, GenInfo.getMaxFileSizeBytesWithCutoff(), 0);
			}
		catch (Exception e)
			{
			}
				// The device index stays empty when there is no survey or no current subject.
				String deviceIndex = "";
				if (mAndroidSurvey != null) {
					if (mAndroidSurvey.getCurrentSubject()!=null) {
						deviceIndex = mAndroidSurvey.getCurrentSubject().GetDisplayDeviceIndex();
					}
				}

				mRec.SetInitOptions(mType, mAutoRecord, mAutoPlay, mJustPlay,deviceIndex, mSource);
			mRec.mListener = mListener;
		}

	@Override
		protected void AfterShow(eButtonPressed inWhichButtonPressed)
		{
		// Stopping comes before the button check, so recording and playback end on every close.
		mRec.StopAll();
		if (inWhichButtonPressed == eButtonPressed.Positive)
			{

			}
		}
	}

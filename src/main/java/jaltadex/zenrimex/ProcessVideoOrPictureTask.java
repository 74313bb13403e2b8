/*
 * doInBackground calls the callback's onVideoOrCameraRceived with the stored bytes and rotation on
 * an AsyncTask worker thread. Nothing runs until execute is called, and a null callback makes the
 * task do nothing.
 */
package jaltadex.zenrimex;

import android.os.AsyncTask;

/**
 * Hands picture data to an IVideoOrPictureTakenCallback on a background thread, so writing it out
 * does not hold up the UI thread.
 */
public class ProcessVideoOrPictureTask extends AsyncTask {

	byte[] mData;
	int mRotation;
	IVideoOrPictureTakenCallback mCallback;
	String mLabel;

	public ProcessVideoOrPictureTask(byte[] inData, int inRotation, IVideoOrPictureTakenCallback inCallback, String inLabel) {
		mData = inData;
		mRotation = inRotation;
		mCallback = inCallback;
		mLabel = inLabel;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (mCallback != null) {
			mCallback.onVideoOrCameraRceived(mData, mRotation);
		}
		return null;
	}

}

package jaltadex.zenrimex;

/**
 * Receives the data of a picture (or video frame) that ProcessVideoOrPictureTask hands over off the
 * UI thread.
 */
public interface IVideoOrPictureTakenCallback {

	/**
	 * Runs on the task's background thread.
	 *
	 * @param data
	 *            the encoded picture as the camera delivered it
	 * @param rotation
	 *            degrees (0, 90, 180, 270) the picture must be turned by to stand upright
	 */
	void onVideoOrCameraRceived(byte[] data, int rotation);
}

package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import jaltadex.zenrimex.LegacyCamera.ImageCaptureLegacy;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.compatability.RefObject;

import java.io.File;

/**
 * Records a video with the camera into the file the caller names, and returns RESULT_OK (extra
 * "file") when the file holds a recording, RESULT_CANCELED otherwise.
 * <p>
 * Layouts: frm_videocapture, or frm_videocapture2 with the rotate buttons when the compatibility
 * video setting is on (for cameras whose orientation the device reports wrongly); without controls
 * the preview is the 1dp hidden view of frm_facevideocapture and recording starts at once.
 * Recording stops on Stop, Back, leaving the screen, or when the attachment size limit is reached.
 */
public class VideoCapture extends Activity implements SurfaceHolder.Callback
{
	static final String kExtraFile = "file";
	static final String kExtraAutoStart = "AutoStart";
	static final String kExtraShowControls = "ShowControls";
	static final String kExtraDeviceIndex = "DeviceIndex";
	static final String kExtraCameraIndex = "CameraIndex";

	private File mFile;
	private boolean mAutoStart;
	private boolean mShowControls;
	private String mDeviceIndex;
	private int mCameraIndex;
	private boolean mCompatibility;

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCameraId = -1;
	private ThreadSafeMediaRecorder mRecorder;
	private boolean mRecording;
	private boolean mDone;
	/**
	 * Degrees added to the computed orientation hint by the rotate buttons.
	 */
	private int mRotationCorrection = 0;
	private int mDeviceOrientation = 0;
	private OrientationEventListener mOrientationListener;
	private Button mBtnRecord, mBtnStop, mBtnFocus;

	/**
	 * @param inAutoStart
	 *            start recording as soon as the camera is ready
	 * @param inShowControls
	 *            show the preview and the buttons; without them the capture is hidden and starts at
	 *            once
	 * @param inFile
	 *            the file the video is recorded into
	 * @param inDeviceIndex
	 *            the interview's display device index, for the log
	 * @param inCameraIndex
	 *            the camera id to use; below 0 (or unknown) the default back camera
	 */
	public static Intent StartVideoCapture(Context inContext, boolean inAutoStart, boolean inShowControls, File inFile,
			String inDeviceIndex, int inCameraIndex)
	{
		Intent retVal = new Intent(inContext, VideoCapture.class);
		retVal.putExtra(kExtraFile, inFile.getAbsolutePath());
		retVal.putExtra(kExtraAutoStart, inAutoStart);
		retVal.putExtra(kExtraShowControls, inShowControls);
		retVal.putExtra(kExtraDeviceIndex, inDeviceIndex);
		retVal.putExtra(kExtraCameraIndex, inCameraIndex);
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		String path = intent.getStringExtra(kExtraFile);
		if (path == null)
		{
			Logger.LogError("VideoCapture: no output file");
			finish();
			return;
		}
		mFile = new File(path);
		mShowControls = intent.getBooleanExtra(kExtraShowControls, true);
		mAutoStart = intent.getBooleanExtra(kExtraAutoStart, false) || !mShowControls;
		mDeviceIndex = intent.getStringExtra(kExtraDeviceIndex);
		mCameraIndex = intent.getIntExtra(kExtraCameraIndex, -1);
		try
		{
			mCompatibility = GenInfo.getUseCompatibilityVideo();
		}
		catch (Exception ex)
		{
			mCompatibility = false;
		}

		SurfaceView surface;
		if (!mShowControls)
		{
			setContentView(R.layout.frm_facevideocapture);
			surface = (SurfaceView) findViewById(R.id.hiddenCameraView);
		}
		else
		{
			setContentView(mCompatibility ? R.layout.frm_videocapture2 : R.layout.frm_videocapture);
			surface = (SurfaceView) findViewById(R.id.surface_camera);
			mBtnRecord = (Button) findViewById(R.id.btnRecord);
			mBtnStop = (Button) findViewById(R.id.btnStop);
			mBtnFocus = (Button) findViewById(R.id.btnFocus);
			mBtnRecord.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					StartRecording();
				}
			});
			mBtnStop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FinishRecording();
				}
			});
			mBtnFocus.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Focus();
				}
			});
			if (mCompatibility)
			{
				findViewById(R.id.btnRotateLeft).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Rotate(-90);
					}
				});
				findViewById(R.id.btnRotateRight).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Rotate(90);
					}
				});
			}
		}
		mOrientationListener = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				if (orientation != ORIENTATION_UNKNOWN)
				{
					mDeviceOrientation = ((orientation + 45) / 90 * 90) % 360;
				}
			}
		};
		mHolder = surface.getHolder();
		mHolder.addCallback(this);
		UpdateButtons();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mOrientationListener.canDetectOrientation())
		{
			mOrientationListener.enable();
		}
	}

	@Override
	protected void onPause()
	{
		mOrientationListener.disable();
		// leaving the screen ends the capture with what was recorded
		if (mRecording)
		{
			FinishRecording();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		StopRecording();
		ReleaseCamera();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (mRecording)
		{
			FinishRecording();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mDone)
		{
			return;
		}
		if (!OpenCamera())
		{
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		try
		{
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		}
		catch (Exception ex)
		{
			Logger.LogException("VideoCapture::surfaceCreated", ex);
		}
		if (mAutoStart && !mRecording)
		{
			StartRecording();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mRecording)
		{
			FinishRecording();
		}
		ReleaseCamera();
	}

	private boolean OpenCamera()
	{
		if (mCamera != null)
		{
			return true;
		}
		try
		{
			if (mCameraIndex >= 0 && mCameraIndex < Camera.getNumberOfCameras())
			{
				mCamera = Camera.open(mCameraIndex);
				mCameraId = mCameraIndex;
			}
			else
			{
				RefObject<Integer> outID = new RefObject<Integer>(0);
				mCamera = STGUtils.GetCamera(null, outID);
				mCameraId = outID.argvalue;
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("VideoCapture::OpenCamera", ex);
			mCamera = null;
		}
		if (mCamera != null)
		{
			try
			{
				mCamera.setDisplayOrientation(GetDisplayOrientation());
			}
			catch (Exception ex)
			{
				Logger.LogException("VideoCapture::OpenCamera orientation", ex);
			}
		}
		return mCamera != null;
	}

	private void ReleaseCamera()
	{
		if (mCamera != null)
		{
			try
			{
				mCamera.stopPreview();
			}
			catch (Exception ignore)
			{
			}
			mCamera.release();
			mCamera = null;
		}
	}

	private void StartRecording()
	{
		if (mRecording || mDone || mCamera == null)
		{
			return;
		}
		// the recorder writes over an existing file without shortening it
		if (mFile.exists() && !mFile.delete())
		{
			Logger.LogError("VideoCapture: cannot delete [%1$s]", mFile.getAbsolutePath());
		}
		ThreadSafeMediaRecorder recorder = new ThreadSafeMediaRecorder();
		try
		{
			mCamera.unlock();
			recorder.SetCamera(mCamera);
			recorder.SetAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.SetVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.SetOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			CamcorderProfile profile = GetProfile();
			if (profile != null)
			{
				recorder.SetVideoFrameRate(profile.videoFrameRate);
				recorder.SetVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
				recorder.SetVideoEncodingBitRate(profile.videoBitRate);
			}
			recorder.SetVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.SetAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.SetOrientationHint(GetRecordingRotation());
			long maxSize = GetMaxFileSize();
			if (maxSize > 0)
			{
				recorder.SetMaxFileSize(maxSize);
			}
			recorder.SetOutputFile(mFile.getAbsolutePath());
			recorder.SetPreviewDisplay(mHolder.getSurface());
			recorder.SetOnInfoListener(new MediaRecorder.OnInfoListener()
			{
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra)
				{
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
							|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
					{
						FinishRecording();
					}
				}
			});
			recorder.SetOnErrorListener(new MediaRecorder.OnErrorListener()
			{
				@Override
				public void onError(MediaRecorder mr, int what, int extra)
				{
					Logger.LogError("VideoCapture::onError what[%1$s] extra[%2$s]", what, extra);
					FinishRecording();
				}
			});
			recorder.Prepare();
			recorder.Start();
		}
		catch (Exception ex)
		{
			Logger.LogException("VideoCapture::StartRecording", ex);
			try
			{
				recorder.Release();
			}
			catch (Exception ignore)
			{
			}
			LockCamera();
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			UpdateButtons();
			return;
		}
		mRecorder = recorder;
		mRecording = true;
		Logger.AddDebugTrace("VideoCapture: recording [%1$s], device index [%2$s], camera [%3$s]", mFile.getAbsolutePath(),
				mDeviceIndex, mCameraId);
		UpdateButtons();
	}

	/**
	 * Stops the recorder and gives the camera back to this activity.
	 */
	private void StopRecording()
	{
		ThreadSafeMediaRecorder recorder = mRecorder;
		mRecorder = null;
		if (recorder == null)
		{
			return;
		}
		mRecording = false;
		try
		{
			recorder.Stop();
		}
		catch (Exception ex)
		{
			// nothing valid was recorded
			Logger.LogException("VideoCapture::StopRecording", ex);
		}
		try
		{
			recorder.Release();
		}
		catch (Exception ignore)
		{
		}
		LockCamera();
	}

	/**
	 * Ends the capture: RESULT_OK when the file holds a recording.
	 */
	private void FinishRecording()
	{
		if (mDone)
		{
			return;
		}
		mDone = true;
		StopRecording();
		boolean ok = mFile.length() > 0;
		Logger.AddDebugTrace("VideoCapture: finished [%1$s], size [%2$s]", mFile.getAbsolutePath(), mFile.length());
		if (ok)
		{
			Intent data = new Intent();
			data.putExtra(kExtraFile, mFile.getAbsolutePath());
			setResult(RESULT_OK, data);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void LockCamera()
	{
		if (mCamera != null)
		{
			try
			{
				mCamera.lock();
			}
			catch (Exception ignore)
			{
			}
		}
	}

	private void Focus()
	{
		if (mCamera != null)
		{
			try
			{
				mCamera.autoFocus(null);
			}
			catch (Exception ex)
			{
				Logger.LogException("VideoCapture::Focus", ex);
			}
		}
	}

	private void Rotate(int inDegrees)
	{
		if (!mRecording)
		{
			mRotationCorrection = (mRotationCorrection + inDegrees + 360) % 360;
			Toast.makeText(this, GetRecordingRotation() + "\u00b0", Toast.LENGTH_SHORT).show();
		}
	}

	private void UpdateButtons()
	{
		if (mBtnRecord != null)
		{
			mBtnRecord.setVisibility(mRecording ? View.GONE : View.VISIBLE);
			mBtnStop.setVisibility(mRecording ? View.VISIBLE : View.GONE);
			mBtnFocus.setEnabled(!mRecording);
		}
	}

	/**
	 * The compatibility setting asks for the low profile, which more cameras record reliably.
	 */
	private CamcorderProfile GetProfile()
	{
		int quality = mCompatibility ? CamcorderProfile.QUALITY_LOW : CamcorderProfile.QUALITY_HIGH;
		try
		{
			if (CamcorderProfile.hasProfile(mCameraId, quality))
			{
				return CamcorderProfile.get(mCameraId, quality);
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("VideoCapture::GetProfile", ex);
		}
		return null;
	}

	private static long GetMaxFileSize()
	{
		try
		{
			return GenInfo.getMaxFileSizeBytesWithCutoff();
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	private Camera.CameraInfo GetCameraInfo()
	{
		return ImageCaptureLegacy.GetCameraInfo(mCameraId);
	}

	private int GetDisplayOrientation()
	{
		return ImageCaptureLegacy.GetDisplayOrientation(this, mCameraId);
	}

	/**
	 * The orientation hint that makes the video play upright, from how the device is held.
	 */
	private int GetRecordingRotation()
	{
		Camera.CameraInfo info = GetCameraInfo();
		int retVal;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			retVal = (info.orientation - mDeviceOrientation + 360) % 360;
		}
		else
		{
			retVal = (info.orientation + mDeviceOrientation) % 360;
		}
		return (retVal + mRotationCorrection) % 360;
	}
}

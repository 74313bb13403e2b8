package jaltadex.zenrimex.LegacyCamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import jaltadex.zenrimex.BuildConfig;
import jaltadex.zenrimex.IVideoOrPictureTakenCallback;
import jaltadex.zenrimex.ProcessVideoOrPictureTask;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes a picture into the file the caller names.
 * <p>
 * GetIntent opens this built-in camera screen (layout legacy_camera) when the legacy camera setting
 * is on, else the device's camera app (ACTION_IMAGE_CAPTURE writing to the file through the file
 * provider). Either way the caller gets RESULT_OK once the file holds the picture.
 * <p>
 * Here: Shoot (after autofocus where the focus mode needs it), then Retake or OK; flash and focus
 * icons step through the modes of arrays legacy_camera_flash_modes / legacy_camera_focus_modes the
 * camera supports; Switch goes to the next camera. The JPEG is written off the UI thread by
 * ProcessVideoOrPictureTask, with the EXIF orientation set when the camera wrote none.
 */
public class ImageCaptureLegacy extends Activity implements SurfaceHolder.Callback, IVideoOrPictureTakenCallback
{
	static final String kExtraFile = "file";
	static final String kExtraCameraIndex = "CameraIndex";
	/**
	 * Ends the file's name prefix, after the interview's display device index.
	 */
	static final String kFileTag = "_PIC";
	static final String kFileSuffix = ".jpg";

	private File mFile;
	private SurfaceHolder mHolder;
	private boolean mHasSurface;
	private Camera mCamera;
	private int mCameraId = -1;
	private boolean mTakingPicture;
	private boolean mReviewing;
	private int mDeviceOrientation = 0;
	private OrientationEventListener mOrientationListener;

	private String[] mFlashModes, mFocusModes;
	private TypedArray mFlashIcons, mFocusIcons;
	private int mFlashIdx = -1, mFocusIdx = -1;

	private Button mBtnShutter, mBtnRetake, mBtnDone, mBtnSwitch;
	private ImageView mFlashIcon, mFocusIcon;
	private View mFocusRectangle;

	/**
	 * A new empty file in the public folder for a picture of the interview inDeviceIndex; null when
	 * it cannot be made.
	 */
	public static File GetFile(String inDeviceIndex) throws IOException
	{
		return FileManager.GetInstance().GetPublicFile(GetFilePrefix(inDeviceIndex), kFileSuffix);
	}

	/**
	 * The picture taker for inFile: this screen with the legacy camera setting, else the device's
	 * camera app.
	 *
	 * @param inCameraIndex
	 *            the camera id to start with; below 0 (or unknown) the default back camera
	 */
	public static Intent GetIntent(File inFile, int inCameraIndex)
	{
		Intent retVal;
		if (GetUseLegacyCamera())
		{
			retVal = new Intent();
			retVal.setClassName(BuildConfig.APPLICATION_ID, ImageCaptureLegacy.class.getName());
			retVal.putExtra(kExtraFile, inFile.getAbsolutePath());
			retVal.putExtra(kExtraCameraIndex, inCameraIndex);
		}
		else
		{
			retVal = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = FileManager.GetInstance().GetPublicFileAccessUri(retVal, inFile, true);
			retVal.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			if (IsFrontCamera(inCameraIndex))
			{
				// not part of the public API, but honoured by many camera apps
				retVal.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
				retVal.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
			}
		}
		return retVal;
	}

	static String GetFilePrefix(String inDeviceIndex)
	{
		String index = (inDeviceIndex != null) ? inDeviceIndex.replaceAll("[^A-Za-z0-9_-]", "_") : "";
		return index + kFileTag;
	}

	private static boolean GetUseLegacyCamera()
	{
		try
		{
			return GenInfo.getCameraLegacy();
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private static boolean IsFrontCamera(int inCameraIndex)
	{
		try
		{
			if (inCameraIndex >= 0 && inCameraIndex < Camera.getNumberOfCameras())
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(inCameraIndex, info);
				return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
		}
		catch (Exception ignore)
		{
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setResult(RESULT_CANCELED);
		String path = getIntent().getStringExtra(kExtraFile);
		if (path == null)
		{
			Logger.LogError("ImageCaptureLegacy: no output file");
			finish();
			return;
		}
		mFile = new File(path);
		mCameraId = getIntent().getIntExtra(kExtraCameraIndex, -1);
		setContentView(R.layout.legacy_camera);

		mFlashModes = getResources().getStringArray(R.array.legacy_camera_flash_modes);
		mFocusModes = getResources().getStringArray(R.array.legacy_camera_focus_modes);
		mFlashIcons = getResources().obtainTypedArray(R.array.legacy_camera_flash_icons);
		mFocusIcons = getResources().obtainTypedArray(R.array.legacy_camera_focus_icons);

		mBtnShutter = (Button) findViewById(R.id.legacy_camera_control_shutter_button);
		mBtnRetake = (Button) findViewById(R.id.legacy_camera_control_btn_retake);
		mBtnDone = (Button) findViewById(R.id.legacy_camera_control_btn_done);
		mBtnSwitch = (Button) findViewById(R.id.legacy_camera_switch);
		mFlashIcon = (ImageView) findViewById(R.id.legacy_camera_flash_icon);
		mFocusIcon = (ImageView) findViewById(R.id.legacy_camera_focus_icon);
		mFocusRectangle = findViewById(R.id.legacy_camera_focus_rectangle);

		mBtnShutter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Shoot();
			}
		});
		mBtnRetake.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Retake();
			}
		});
		mBtnDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent();
				data.putExtra(kExtraFile, mFile.getAbsolutePath());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.legacy_camera_control_btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mBtnSwitch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SwitchCamera();
			}
		});
		mFlashIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFlashIdx = NextMode(mFlashModes, mFlashIdx, GetSupportedFlashModes());
				ApplyModes();
			}
		});
		mFocusIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFocusIdx = NextMode(mFocusModes, mFocusIdx, GetSupportedFocusModes());
				ApplyModes();
			}
		});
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

		SurfaceView preview = (SurfaceView) findViewById(R.id.legacy_camera_camera_preview);
		mHolder = preview.getHolder();
		mHolder.addCallback(this);
		UpdateControls();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mOrientationListener.canDetectOrientation())
		{
			mOrientationListener.enable();
		}
		if (mHasSurface && mCamera == null)
		{
			StartCamera();
		}
	}

	@Override
	protected void onPause()
	{
		mOrientationListener.disable();
		ReleaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		ReleaseCamera();
		if (mFlashIcons != null)
		{
			mFlashIcons.recycle();
			mFocusIcons.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mHasSurface = true;
		StartCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mHasSurface = false;
		ReleaseCamera();
	}

	/**
	 * Background thread (ProcessVideoOrPictureTask): writes the JPEG into the caller's file.
	 */
	@Override
	public void onVideoOrCameraRceived(byte[] data, int rotation)
	{
		boolean ok = false;
		try
		{
			FileOutputStream out = new FileOutputStream(mFile);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
			SetOrientationIfMissing(rotation);
			ok = mFile.length() > 0;
		}
		catch (Exception ex)
		{
			Logger.LogException("ImageCaptureLegacy::onVideoOrCameraRceived", ex);
		}
		final boolean saved = ok;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				OnPictureSaved(saved);
			}
		});
	}

	private void SetOrientationIfMissing(int inRotation)
	{
		if (inRotation <= 0)
		{
			return;
		}
		try
		{
			ExifInterface exif = new ExifInterface(mFile.getAbsolutePath());
			if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED) == ExifInterface.ORIENTATION_UNDEFINED)
			{
				Utils.SetImageOrientationExifTag(mFile.getAbsolutePath(), inRotation);
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("ImageCaptureLegacy::SetOrientationIfMissing", ex);
		}
	}

	private void OnPictureSaved(boolean inSaved)
	{
		mTakingPicture = false;
		if (isFinishing())
		{
			return;
		}
		if (inSaved)
		{
			mReviewing = true;
		}
		else
		{
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			RestartPreview();
		}
		UpdateControls();
	}

	private void StartCamera()
	{
		if (!OpenCamera())
		{
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		ConfigureCamera();
		try
		{
			mCamera.setPreviewDisplay(mHolder);
			if (!mReviewing)
			{
				mCamera.startPreview();
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("ImageCaptureLegacy::StartCamera", ex);
		}
		UpdateControls();
	}

	private boolean OpenCamera()
	{
		if (mCamera != null)
		{
			return true;
		}
		try
		{
			if (mCameraId >= 0 && mCameraId < Camera.getNumberOfCameras())
			{
				mCamera = Camera.open(mCameraId);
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
			Logger.LogException("ImageCaptureLegacy::OpenCamera", ex);
			mCamera = null;
		}
		return mCamera != null;
	}

	private void ReleaseCamera()
	{
		if (mCamera != null)
		{
			try
			{
				mCamera.cancelAutoFocus();
				mCamera.stopPreview();
			}
			catch (Exception ignore)
			{
			}
			mCamera.release();
			mCamera = null;
		}
		mTakingPicture = false;
		if (mFocusRectangle != null)
		{
			mFocusRectangle.setVisibility(View.GONE);
		}
	}

	private void ConfigureCamera()
	{
		try
		{
			mCamera.setDisplayOrientation(GetDisplayOrientation());
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size size = ChoosePictureSize(params.getSupportedPictureSizes());
			if (size != null)
			{
				params.setPictureSize(size.width, size.height);
			}
			mCamera.setParameters(params);
		}
		catch (Exception ex)
		{
			Logger.LogException("ImageCaptureLegacy::ConfigureCamera", ex);
		}
		if (mFlashIdx < 0)
		{
			mFlashIdx = NextMode(mFlashModes, -1, GetSupportedFlashModes());
		}
		if (mFocusIdx < 0)
		{
			mFocusIdx = NextMode(mFocusModes, -1, GetSupportedFocusModes());
		}
		ApplyModes();
	}

	/**
	 * The largest of legacy_camera_default_resolutions (listed smallest first) the camera offers;
	 * the smallest one with the "smaller pictures" setting. Null keeps the camera's own size.
	 */
	private Camera.Size ChoosePictureSize(List<Camera.Size> inSupported)
	{
		if (inSupported == null)
		{
			return null;
		}
		boolean smaller = false;
		try
		{
			smaller = GenInfo.getCameraImageSizeNew();
		}
		catch (Exception ignore)
		{
		}
		Camera.Size retVal = null;
		for (String resolution : getResources().getStringArray(R.array.legacy_camera_default_resolutions))
		{
			String[] parts = resolution.split("x");
			int width = Integer.parseInt(parts[0].trim());
			int height = Integer.parseInt(parts[1].trim());
			for (Camera.Size size : inSupported)
			{
				if (size.width == width && size.height == height)
				{
					retVal = size;
				}
			}
			if (smaller && retVal != null)
			{
				break;
			}
		}
		return retVal;
	}

	/**
	 * The index after inCurrent in inModes that the camera supports, wrapping round; -1 when none
	 * is supported.
	 */
	private static int NextMode(String[] inModes, int inCurrent, List<String> inSupported)
	{
		if (inSupported == null)
		{
			return -1;
		}
		for (int i = 1; i <= inModes.length; i++)
		{
			int idx = (inCurrent + i + inModes.length) % inModes.length;
			if (inSupported.contains(inModes[idx]))
			{
				return idx;
			}
		}
		return -1;
	}

	private List<String> GetSupportedFlashModes()
	{
		try
		{
			return (mCamera != null) ? mCamera.getParameters().getSupportedFlashModes() : null;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private List<String> GetSupportedFocusModes()
	{
		try
		{
			return (mCamera != null) ? mCamera.getParameters().getSupportedFocusModes() : null;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private void ApplyModes()
	{
		if (mCamera != null)
		{
			try
			{
				Camera.Parameters params = mCamera.getParameters();
				if (mFlashIdx >= 0)
				{
					params.setFlashMode(mFlashModes[mFlashIdx]);
				}
				if (mFocusIdx >= 0)
				{
					params.setFocusMode(mFocusModes[mFocusIdx]);
				}
				mCamera.setParameters(params);
			}
			catch (Exception ex)
			{
				Logger.LogException("ImageCaptureLegacy::ApplyModes", ex);
			}
		}
		ShowModeIcon(mFlashIcon, mFlashIcons, mFlashIdx);
		ShowModeIcon(mFocusIcon, mFocusIcons, mFocusIdx);
	}

	private static void ShowModeIcon(ImageView inIcon, TypedArray inIcons, int inIdx)
	{
		if (inIdx < 0)
		{
			inIcon.setVisibility(View.GONE);
		}
		else
		{
			inIcon.setVisibility(View.VISIBLE);
			inIcon.setImageDrawable(inIcons.getDrawable(inIdx));
		}
	}

	private void Shoot()
	{
		if (mCamera == null || mTakingPicture || mReviewing)
		{
			return;
		}
		mTakingPicture = true;
		UpdateControls();
		String focus = (mFocusIdx >= 0) ? mFocusModes[mFocusIdx] : null;
		if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focus) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focus))
		{
			mFocusRectangle.setVisibility(View.VISIBLE);
			try
			{
				mCamera.autoFocus(new Camera.AutoFocusCallback()
				{
					@Override
					public void onAutoFocus(boolean success, Camera camera)
					{
						mFocusRectangle.setVisibility(View.GONE);
						TakePicture();
					}
				});
				return;
			}
			catch (Exception ex)
			{
				Logger.LogException("ImageCaptureLegacy::Shoot autofocus", ex);
				mFocusRectangle.setVisibility(View.GONE);
			}
		}
		TakePicture();
	}

	private void TakePicture()
	{
		if (mCamera == null)
		{
			mTakingPicture = false;
			UpdateControls();
			return;
		}
		final int rotation = GetPictureRotation();
		try
		{
			Camera.Parameters params = mCamera.getParameters();
			params.setRotation(rotation);
			mCamera.setParameters(params);
		}
		catch (Exception ex)
		{
			Logger.LogException("ImageCaptureLegacy::TakePicture rotation", ex);
		}
		try
		{
			mCamera.takePicture(null, null, new Camera.PictureCallback()
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera)
				{
					if (data == null || data.length == 0)
					{
						OnPictureSaved(false);
						return;
					}
					new ProcessVideoOrPictureTask(data, rotation, ImageCaptureLegacy.this, "ImageCaptureLegacy").execute();
				}
			});
		}
		catch (Exception ex)
		{
			Logger.LogException("ImageCaptureLegacy::TakePicture", ex);
			OnPictureSaved(false);
		}
	}

	private void Retake()
	{
		mReviewing = false;
		RestartPreview();
		UpdateControls();
	}

	private void RestartPreview()
	{
		if (mCamera != null)
		{
			try
			{
				mCamera.startPreview();
			}
			catch (Exception ex)
			{
				Logger.LogException("ImageCaptureLegacy::RestartPreview", ex);
			}
		}
	}

	private void SwitchCamera()
	{
		int count = Camera.getNumberOfCameras();
		if (count < 2 || mTakingPicture || mReviewing)
		{
			return;
		}
		ReleaseCamera();
		mCameraId = (Math.max(mCameraId, 0) + 1) % count;
		mFlashIdx = -1;
		mFocusIdx = -1;
		if (mHasSurface)
		{
			StartCamera();
		}
	}

	private void UpdateControls()
	{
		mBtnShutter.setVisibility(mReviewing ? View.GONE : View.VISIBLE);
		mBtnShutter.setEnabled(!mTakingPicture && mCamera != null);
		mBtnRetake.setVisibility(mReviewing ? View.VISIBLE : View.GONE);
		mBtnDone.setVisibility(mReviewing ? View.VISIBLE : View.GONE);
		int count = 0;
		try
		{
			count = Camera.getNumberOfCameras();
		}
		catch (Exception ignore)
		{
		}
		mBtnSwitch.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		mBtnSwitch.setEnabled(!mTakingPicture && !mReviewing);
	}

	private Camera.CameraInfo GetCameraInfo()
	{
		return GetCameraInfo(mCameraId);
	}

	/**
	 * A camera whose information cannot be read counts as a back camera mounted at 90 degrees.
	 * VideoCapture uses it too.
	 */
	public static Camera.CameraInfo GetCameraInfo(int inCameraId)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		try
		{
			Camera.getCameraInfo(inCameraId, info);
		}
		catch (Exception ex)
		{
			info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			info.orientation = 90;
		}
		return info;
	}

	private int GetDisplayOrientation()
	{
		return GetDisplayOrientation(this, mCameraId);
	}

	/**
	 * Degrees the preview of camera inCameraId is turned by to stand upright in inActivity.
	 */
	public static int GetDisplayOrientation(android.app.Activity inActivity, int inCameraId)
	{
		int degrees = 0;
		switch (inActivity.getWindowManager().getDefaultDisplay().getRotation())
		{
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		Camera.CameraInfo info = GetCameraInfo(inCameraId);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * Degrees the picture is turned by to stand upright, from how the device is held.
	 */
	private int GetPictureRotation()
	{
		Camera.CameraInfo info = GetCameraInfo();
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			return (info.orientation - mDeviceOrientation + 360) % 360;
		}
		return (info.orientation + mDeviceOrientation) % 360;
	}
}

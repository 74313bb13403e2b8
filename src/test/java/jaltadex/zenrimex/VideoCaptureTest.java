package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * VideoCapture records into the caller's file and hands it back with RESULT_OK. The camera and
 * the recorder are Robolectric's shadows; the test writes the "video" itself.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest
{
	private Application mApp;
	private File mFile;

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
		mFile = new File(mApp.getCacheDir(), "17_SBJA_video");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void recordsIntoTheFileAndHandsItBack() throws Exception
	{
		VideoCapture activity = Robolectric
				.buildActivity(VideoCapture.class, VideoCapture.StartVideoCapture(mApp, false, true, mFile, "17", 0)).setup()
				.get();
		activity.surfaceCreated(null);
		View record = activity.findViewById(R.id.btnRecord);
		assertEquals(View.VISIBLE, record.getVisibility());
		record.performClick();

		ShadowMediaRecorder recorder = Shadow.extract(GetMediaRecorder(activity));
		assertEquals(mFile.getAbsolutePath(), recorder.getOutputPath());
		assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
		assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStop).getVisibility());

		FileOutputStream out = new FileOutputStream(mFile);
		out.write(new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', '3', 'g', 'p', '4' });
		out.close();
		activity.findViewById(R.id.btnStop).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(mFile.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("file"));
	}

	@Test
	public void nothingRecordedIsACancel() throws Exception
	{
		VideoCapture activity = Robolectric
				.buildActivity(VideoCapture.class, VideoCapture.StartVideoCapture(mApp, true, true, mFile, "17", -1)).setup()
				.get();
		activity.surfaceCreated(null);
		assertNotNull(GetMediaRecorder(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	private static MediaRecorder GetMediaRecorder(VideoCapture inActivity) throws Exception
	{
		Object wrapper = GetField(VideoCapture.class, inActivity, "mRecorder");
		assertNotNull(wrapper);
		return (MediaRecorder) GetField(ThreadSafeMediaRecorder.class, wrapper, "mRecorder");
	}

	private static Object GetField(Class<?> inClass, Object inObject, String inName) throws Exception
	{
		Field field = inClass.getDeclaredField(inName);
		field.setAccessible(true);
		return field.get(inObject);
	}
}

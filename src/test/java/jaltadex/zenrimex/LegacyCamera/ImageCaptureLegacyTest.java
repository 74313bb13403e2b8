package jaltadex.zenrimex.LegacyCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.managers.FileManager;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The picture file ImageCaptureLegacy names, the intent it gives (built-in camera screen or the
 * device's camera app), and the built-in screen handing the written picture back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureLegacyTest
{
	private Application mApp;

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
	}

	private void SetLegacyCamera(boolean inValue)
	{
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(mApp.getString(R.string.preference_key_cameraLegacy), inValue).commit();
	}

	@Test
	public void fileIsANewJpegInThePublicFolderNamedAfterTheInterview() throws Exception
	{
		File file = ImageCaptureLegacy.GetFile("12/3 a");
		assertNotNull(file);
		assertTrue(file.exists());
		assertEquals(0, file.length());
		assertEquals(FileManager.GetInstance().GetPublicDir().getCanonicalPath(), file.getParentFile().getCanonicalPath());
		assertTrue(file.getName(), file.getName().startsWith("12_3_a_PIC"));
		assertTrue(file.getName(), file.getName().endsWith(".jpg"));

		File second = ImageCaptureLegacy.GetFile(null);
		assertTrue(second.getName(), second.getName().startsWith("_PIC"));
		assertFalse(second.equals(file));
	}

	@Test
	public void legacySettingGivesTheBuiltInCameraScreen() throws Exception
	{
		SetLegacyCamera(true);
		File file = ImageCaptureLegacy.GetFile("5");
		Intent intent = ImageCaptureLegacy.GetIntent(file, 1);
		assertEquals("jaltadex.zenrimex", intent.getComponent().getPackageName());
		assertEquals(ImageCaptureLegacy.class.getName(), intent.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), intent.getStringExtra("file"));
		assertEquals(1, intent.getIntExtra("CameraIndex", -1));
	}

	@Test
	public void otherwiseTheCameraAppWritesThroughTheFileProvider() throws Exception
	{
		SetLegacyCamera(false);
		File file = ImageCaptureLegacy.GetFile("5");
		Intent intent = ImageCaptureLegacy.GetIntent(file, -1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(uri);
		assertEquals("content", uri.getScheme());
		assertEquals("jaltadex.zenrimex.fileprovider", uri.getAuthority());
		assertTrue(uri.toString(), uri.getPath().endsWith(file.getName()));
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
	}

	@Test
	public void builtInScreenHandsTheWrittenPictureBack() throws Exception
	{
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		SetLegacyCamera(true);
		File file = ImageCaptureLegacy.GetFile("5");
		ActivityController<ImageCaptureLegacy> controller = Robolectric
				.buildActivity(ImageCaptureLegacy.class, ImageCaptureLegacy.GetIntent(file, 0)).setup();
		ImageCaptureLegacy activity = controller.get();
		activity.surfaceCreated(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.legacy_camera_control_shutter_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.legacy_camera_control_btn_done).getVisibility());

		// what the camera delivers, as the background task hands it over
		byte[] picture = new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		activity.onVideoOrCameraRceived(picture, 0);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(Arrays.equals(picture, java.nio.file.Files.readAllBytes(file.toPath())));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.legacy_camera_control_btn_done).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.legacy_camera_control_shutter_button).getVisibility());

		activity.findViewById(R.id.legacy_camera_control_btn_done).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("file"));
	}
}

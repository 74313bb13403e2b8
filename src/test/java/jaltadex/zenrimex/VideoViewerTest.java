package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * VideoViewer plays the file of its "file" extra, and closes with an error for a missing file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewerTest
{
	@Test
	public void playsTheNamedFile() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getCacheDir(), "SBJA1.3gp");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		VideoViewer activity = Robolectric
				.buildActivity(VideoViewer.class, new Intent(app, VideoViewer.class).putExtra("file", file.getAbsolutePath()))
				.setup().get();
		VideoView view = (VideoView) activity.findViewById(R.id.surface);
		assertEquals(file.getAbsolutePath(), shadowOf(view).getVideoPath());
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertTrue(view.isPlaying());
	}

	@Test
	public void missingFileShowsTheErrorAndCloses()
	{
		Application app = RuntimeEnvironment.getApplication();
		VideoViewer activity = Robolectric.buildActivity(VideoViewer.class,
				new Intent(app, VideoViewer.class).putExtra("file", new File(app.getCacheDir(), "gone.3gp").getAbsolutePath()))
				.setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}

package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A surveyor's files reach the supervisor's screen over a socket, which hands them back to its
 * caller (SupervisorForm) as ACTION_PICK with "Files". The Wi-Fi Direct group itself is the
 * device's: here the group is "formed" by calling onConnectionInfoAvailable, and this test plays
 * the surveyor over localhost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WiFiDirectFormTest
{
	/**
	 * The screen asks for the app's custom title, which needs the singletons STGApp makes; here the
	 * title is left plain.
	 */
	private static class PlainTitle extends Utils
	{
		static void Install()
		{
			sInstance = new PlainTitle();
		}

		@Override
		public void SetCustomTitle(Activity inActivity, String inTitle, Survey inSurvey)
		{
		}
	}

	private static boolean IsShowing(Dialog inDialog, String inMessage)
	{
		return inDialog != null && inDialog.isShowing()
				&& inMessage.equals(((TextView) inDialog.findViewById(R.id.alert_dialog_content_text)).getText().toString());
	}

	private static File Write(File inFile, String inText) throws Exception
	{
		inFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(inFile);
		out.write(inText.getBytes("UTF-8"));
		out.close();
		return inFile;
	}

	private static String Read(String inPath) throws Exception
	{
		InputStream in = new FileInputStream(inPath);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void supervisorReturnsTheReceivedFiles() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		final File sent1 = Write(new File(app.getCacheDir(), "out/Sync_A_1.std"), "first");
		final File sent2 = Write(new File(app.getCacheDir(), "out/Sync_A_2.std"), "second \u05e9");
		PlainTitle.Install();
		ActivityController<WiFiDirectForm> controller = Robolectric.buildActivity(WiFiDirectForm.class,
				WiFiDirectForm.GetIntent(app, null, true)).setup();
		WiFiDirectForm form = controller.get();

		// The supervisor owns the group and listens; the surveyor connects and sends.
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = true;
		form.onConnectionInfoAvailable(info);
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Thread surveyor = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Socket socket = null;
					for (int i = 0; socket == null && i < 50; i++)
					{
						try
						{
							socket = new Socket();
							socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), WiFiDirectForm.kPort), 1000);
						}
						catch (Exception notYet)
						{
							socket = null;
							Thread.sleep(100);
						}
					}
					WiFiDirectForm.SendFiles(socket.getInputStream(), socket.getOutputStream(),
							new String[] { sent1.getAbsolutePath(), sent2.getAbsolutePath() });
					socket.close();
				}
				catch (Exception ex)
				{
					failure.set(ex);
				}
			}
		});
		surveyor.start();
		surveyor.join(20000);
		if (failure.get() != null)
			throw failure.get();

		// The transfer ends on its own thread; its result dialog comes through the main looper.
		String succeeded = app.getString(R.string.wifi_direct_dialog_transfer_message_succeeded);
		Dialog dialog = null;
		for (int i = 0; i < 200 && !IsShowing(dialog, succeeded); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		assertTrue(IsShowing(dialog, succeeded));
		dialog.findViewById(R.id.alert_dialog_button_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());

		Intent result = shadowOf(form).getResultIntent();
		assertEquals(Intent.ACTION_PICK, result.getAction());
		String[] files = result.getStringArrayExtra("Files");
		assertEquals(2, files.length);
		assertEquals("first", Read(files[0]));
		assertEquals("second \u05e9", Read(files[1]));
		assertEquals("Sync_A_2.std", new File(files[1]).getName());
	}

	@Test
	public void sameNameIsKeptApart() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File(app.getCacheDir(), "in");
		Write(new File(folder, "Sync.std"), "old");
		File sent = Write(new File(app.getCacheDir(), "out/Sync.std"), "new");
		// The sender reads the receiver's answer (the count it saved) after writing.
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		new DataOutputStream(answer).writeInt(1);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		WiFiDirectForm.SendFiles(new ByteArrayInputStream(answer.toByteArray()), wire, new String[] { sent.getAbsolutePath() });
		ArrayList<String> received = WiFiDirectForm.ReceiveFiles(new ByteArrayInputStream(wire.toByteArray()), new ByteArrayOutputStream(), folder);
		assertEquals("Sync_1.std", new File(received.get(0)).getName());
		assertEquals("new", Read(received.get(0)));
		assertEquals("old", Read(new File(folder, "Sync.std").getAbsolutePath()));
	}
}

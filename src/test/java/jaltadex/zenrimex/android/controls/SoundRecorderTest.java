package jaltadex.zenrimex.android.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.View;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.ThreadSafeMediaRecorder;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.RecordingManager;
import jaltadex.zenrimex.managers.extras.eRecorders;
import jaltadex.zenrimex.managers.extras.eRecordingSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * SoundRecorder records into the file its host names and hands the recording back through
 * OnSoundRecAction. The microphone is Robolectric's MediaRecorder shadow, which writes nothing, so
 * the tests write the "sound" into the file themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundRecorderTest
{
	/**
	 * Records every call; RecordingFinished moves the file as MultimediaQuestion and AddAttachment
	 * do.
	 */
	static final class Host implements SoundRecorder.OnSoundRecAction
	{
		final List<String> mCalls = new ArrayList<String>();
		final List<Object[]> mFinished = new ArrayList<Object[]>();
		final List<String> mDeleted = new ArrayList<String>();
		String mNextFile = "";
		File mAttachDir;

		@Override
		public String GetNewSoundRecorderFile()
		{
			mCalls.add("GetNewSoundRecorderFile");
			String retVal = mNextFile;
			mNextFile = "";
			return retVal;
		}

		@Override
		public String RecordingFinished(String inFileName, boolean inUser, int inExtraFlags, String inExtraInfo,
				eRecorders inType, String inPrefix, String inLength)
		{
			mCalls.add("RecordingFinished");
			mFinished.add(new Object[] { inFileName, inUser, inExtraFlags, inExtraInfo, inType, inPrefix, inLength });
			File target = new File(mAttachDir, "SBJA" + mFinished.size() + ".3gp");
			assertTrue(new File(inFileName).renameTo(target));
			return target.getAbsolutePath();
		}

		@Override
		public void DeleteTempFile(String inFile)
		{
			mCalls.add("DeleteTempFile");
			mDeleted.add(inFile);
		}

		@Override
		public void OnRecordingLimitReachedStart(String inReason, eRecorders inType)
		{
			mCalls.add("LimitStart:" + inReason + ":" + inType);
		}

		@Override
		public void OnRecordingLimitReachedFinish(boolean inSuccess, eRecorders inType)
		{
			mCalls.add("LimitFinish:" + inSuccess + ":" + inType);
		}
	}

	private Application mApp;
	private Host mHost;
	private File mFile;

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
		mHost = new Host();
		mHost.mAttachDir = new File(mApp.getFilesDir(), "attach");
		mHost.mAttachDir.mkdirs();
		mFile = new File(mApp.getCacheDir(), "temp_rec.3gp");
		RecordingManager.GetInstance().ClearRecorder(false);
		RecordingManager.GetInstance().ClearPlayer();
	}

	@After
	public void tearDown()
	{
		RecordingManager.GetInstance().ClearRecorder(false);
		ShadowMediaMetadataRetriever.reset();
	}

	@Test
	public void recordsIntoTheNamedFileAndHandsItBackWhenTheHostIsDone() throws Exception
	{
		SoundRecorder rec = new SoundRecorder(mApp, null, false);
		rec.mListener = mHost;
		rec.SetFileName(mFile.getAbsolutePath(), 100000, 0);
		rec.SetInitOptions(eRecorders.MultimediaQuestionRecorder, true, false, false, "17", eRecordingSource.MultimediaQuestion);

		ShadowMediaRecorder mic = Shadow.extract(GetMediaRecorder(rec));
		assertEquals(mFile.getAbsolutePath(), mic.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, mic.getOutputFormat());
		assertEquals(100000L, mic.getMaxFileSize());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		// the microphone is taken: another recorder is refused
		assertFalse(RecordingManager.GetInstance().CanActivate(null, eRecorders.AddAttachmentRecorder, true));
		assertFalse(rec.findViewById(R.id.soundRec_rec).isEnabled());
		assertTrue(rec.findViewById(R.id.soundRec_stop).isEnabled());

		WriteSound(mFile);
		ShadowMediaMetadataRetriever.addMetadata(mFile.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61400");
		// Stop keeps the recording in the named file, to be played or recorded again
		rec.findViewById(R.id.soundRec_stop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		assertTrue(mHost.mFinished.isEmpty());
		assertTrue(mFile.length() > 0);
		assertTrue(rec.findViewById(R.id.soundRec_play).isEnabled());
		assertTrue(RecordingManager.GetInstance().CanActivate(null, eRecorders.AddAttachmentRecorder, true));

		rec.StopAll();
		assertEquals(1, mHost.mFinished.size());
		Object[] finished = mHost.mFinished.get(0);
		assertEquals(mFile.getAbsolutePath(), finished[0]);
		assertEquals(Boolean.TRUE, finished[1]);
		assertEquals(eResultAttachmentFlags.None.getValue(), finished[2]);
		assertEquals(eRecorders.MultimediaQuestionRecorder, finished[4]);
		assertEquals("", finished[5]);
		assertEquals("00:01:01", finished[6]);
		assertEquals(eResultAttachmentFlags.None.getValue(), rec.getCurrentFlags());
		assertFalse(mFile.exists());

		// handed over once only
		rec.StopAll();
		assertEquals(1, mHost.mFinished.size());
	}

	@Test
	public void limitHandsTheRecordingOverAndGoesOnInTheNextFile() throws Exception
	{
		File next = new File(mApp.getCacheDir(), "temp_rec_2.3gp");
		mHost.mNextFile = next.getAbsolutePath();
		SoundRecorder rec = new SoundRecorder(mApp, null, false);
		rec.mListener = mHost;
		rec.SetFileName(mFile.getAbsolutePath(), 5000, 0);
		rec.SetInitOptions(eRecorders.AddAttachmentRecorder, true, false, false, "17", eRecordingSource.AddAttachment);
		MediaRecorder first = GetMediaRecorder(rec);
		ShadowMediaRecorder firstMic = Shadow.extract(first);
		WriteSound(mFile);

		firstMic.getInfoListener().onInfo(first, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);

		assertEquals("LimitStart:" + SoundRecorder.kReasonMaxFileSize + ":AddAttachmentRecorder", mHost.mCalls.get(0));
		assertEquals("RecordingFinished", mHost.mCalls.get(1));
		assertEquals("GetNewSoundRecorderFile", mHost.mCalls.get(2));
		assertEquals("LimitFinish:true:AddAttachmentRecorder", mHost.mCalls.get(3));
		Object[] finished = mHost.mFinished.get(0);
		assertEquals(mFile.getAbsolutePath(), finished[0]);
		assertEquals(Boolean.FALSE, finished[1]);
		assertEquals(SoundRecorder.kReasonMaxFileSize, finished[3]);

		ShadowMediaRecorder nextMic = Shadow.extract(GetMediaRecorder(rec));
		assertEquals(next.getAbsolutePath(), nextMic.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, nextMic.getState());

		// nothing reached the second file: it is given back, not handed over
		rec.StopAll();
		assertEquals(1, mHost.mFinished.size());
		assertEquals(next.getAbsolutePath(), mHost.mDeleted.get(mHost.mDeleted.size() - 1));
		assertTrue(RecordingManager.GetInstance().CanActivate(null, eRecorders.AddAttachmentRecorder, true));
	}

	@Test
	public void aPlayerNeverRecords() throws Exception
	{
		WriteSound(mFile);
		SoundRecorder rec = new SoundRecorder(mApp, null, false);
		rec.SetFileName(mFile.getAbsolutePath(), 100000, 0);
		rec.SetInitOptions(eRecorders.MultimediaQuestionPlayer, true, false, false, "", eRecordingSource.MultimediaQuestion);
		assertNull(GetField(rec, "mRecorder"));
		assertEquals(View.GONE, rec.findViewById(R.id.soundRec_rec).getVisibility());
		assertTrue(rec.findViewById(R.id.soundRec_play).isEnabled());
		rec.StopAll();
		assertTrue(mFile.length() > 0);
	}

	@Test
	public void recordingRefusedWhileAnotherRecorderRecords() throws Exception
	{
		RecordingManager.GetInstance().SetRecorder(eRecorders.QuestionFormSoundBarAndULSilentRecording, eRecordingSource.SoundBar);
		SoundRecorder rec = new SoundRecorder(mApp);
		rec.mListener = mHost;
		rec.SetFileName(mFile.getAbsolutePath(), 100000);
		rec.SetInitOptions(true, false, false);
		assertNull(GetField(rec, "mRecorder"));
		rec.StopAll();
		assertTrue(mHost.mFinished.isEmpty());
	}

	@Test
	public void metadataLength()
	{
		ShadowMediaMetadataRetriever.addMetadata(mFile.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
		assertEquals("01:02:03", SoundRecorder.GetMetadataLength(mFile.getAbsolutePath(), true));
		assertEquals("3723000", SoundRecorder.GetMetadataLength(mFile.getAbsolutePath(), false));
		assertEquals("", SoundRecorder.GetMetadataLength(new File(mApp.getCacheDir(), "none.3gp").getAbsolutePath(), true));
	}

	private static void WriteSound(File inFile) throws IOException
	{
		FileOutputStream out = new FileOutputStream(inFile);
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4 });
		out.close();
	}

	private static MediaRecorder GetMediaRecorder(SoundRecorder inRec) throws Exception
	{
		ThreadSafeMediaRecorder wrapper = (ThreadSafeMediaRecorder) GetField(inRec, "mRecorder");
		assertNotNull(wrapper);
		return (MediaRecorder) GetField(wrapper, "mRecorder");
	}

	private static Object GetField(Object inObject, String inName) throws Exception
	{
		Field field = inObject.getClass().getDeclaredField(inName);
		field.setAccessible(true);
		return field.get(inObject);
	}
}

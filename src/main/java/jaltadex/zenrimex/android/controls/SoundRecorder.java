package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.ThreadSafeMediaRecorder;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.RecordingManager;
import jaltadex.zenrimex.managers.extras.eRecorders;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRecEx;

import java.io.File;
import java.io.IOException;

/**
 * Records sound into the file its host names, and plays it back (layout soundrecorder: Rec, Play,
 * Stop and a progress bar).
 * <p>
 * A recording stays in the named file while the recorder is open, so it can be played and recorded
 * again. It is handed to mListener through RecordingFinished when the host is done with the
 * recorder (StopAll, user = true) or when the size or duration limit cut it (user = false); the
 * listener moves it into the interview's attachments and returns where it went. After a limit the
 * listener may name the next file through GetNewSoundRecorderFile, and recording goes on there.
 * A recording that failed or stayed empty is given back through DeleteTempFile instead.
 * <p>
 * RecordingManager decides whether this recorder may take the microphone. A silent quality-control
 * recording of the interview that yields to this recorder is stopped for the time of the
 * recording and started again afterwards.
 */
public class SoundRecorder extends LinearLayout
	{
	/**
	 * The host's side of a recording.
	 */
	public interface OnSoundRecAction
		{
		/**
		 * A file to record into when none was named, or to go on recording after a limit; an empty
		 * string ends the recording.
		 */
		String GetNewSoundRecorderFile();

		/**
		 * A finished recording. Returns the path the recording was moved to (may be empty).
		 */
		String RecordingFinished(String inFileName, boolean inUser, int inExtraFlags, String inExtraInfo,
				eRecorders inType, String inPrefix, String inLength);

		/**
		 * A recording that failed or stayed empty; the file is the host's to delete.
		 */
		void DeleteTempFile(String inFile);

		void OnRecordingLimitReachedStart(String inReason, eRecorders inType);

		void OnRecordingLimitReachedFinish(boolean inSuccess, eRecorders inType);
		}

	/**
	 * Inserted into the attachment name of a recording whose recorder did not stop cleanly.
	 */
	static final String kCorruptPrefix = "_corrupt";
	static final String kReasonMaxFileSize = "Max file size reached";
	static final String kReasonMaxDuration = "Max duration reached";
	private static final int kProgressInterval = 250;
	/**
	 * The progress bar of a recording without limits runs over this many milliseconds, then starts
	 * again.
	 */
	private static final int kUnlimitedProgressSpan = 60000;

	private enum eState
		{
		Idle, Recording, Playing
		}

	public OnSoundRecAction mListener;

	private final AndroidSurvey mAndroidSurvey;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Button mBtnRec, mBtnPlay, mBtnStop;
	private ProgressBar mProgress;

	private eState mState = eState.Idle;
	private eRecorders mType = eRecorders.None;
	private eRecordingSource mSource = eRecordingSource.None;
	private String mDeviceIndex = "";
	private String mFileName;
	private long mMaxFileSize;
	private int mMaxDuration;
	private boolean mCanRecord = true;

	private ThreadSafeMediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private long mRecordingStart;
	/**
	 * True while mFileName holds a recording that has not been handed to mListener.
	 */
	private boolean mHasRecording;
	/**
	 * Where the last handed recording went; played when there is no newer recording.
	 */
	private String mLastHandedFile;
	private int mCurrentFlags = eResultAttachmentFlags.None.getValue();
	/**
	 * This recorder registered with RecordingManager and holds the microphone.
	 */
	private boolean mActive;

	// the silent quality-control recording stopped for this recorder, to start again afterwards
	private boolean mResumeSilentRecording;
	private eRecordingSource mSilentSource;
	private RefObject<Integer> mSilentQuesIdx, mSilentQues;
	private RefObject<String> mSilentIterValue;
	private RefObject<Boolean> mSilentIsPII;

	public SoundRecorder(Context inContext)
		{
		this(inContext, null, false);
		}

	/**
	 * @param inHideControls
	 *            the recorder has no buttons and is driven by SetInitOptions and StopAll only
	 */
	public SoundRecorder(Context inContext, AndroidSurvey inAndroidSurvey, boolean inHideControls)
		{
		super(inContext);
		mAndroidSurvey = inAndroidSurvey;
		setOrientation(VERTICAL);
		LayoutInflater.from(inContext).inflate(R.layout.soundrecorder, this, true);
		mBtnRec = (Button) findViewById(R.id.soundRec_rec);
		mBtnPlay = (Button) findViewById(R.id.soundRec_play);
		mBtnStop = (Button) findViewById(R.id.soundRec_stop);
		mProgress = (ProgressBar) findViewById(R.id.soundRec_progress);
		mProgress.setMax(100);
		mBtnRec.setOnClickListener(new OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				StartRecording();
				}
			});
		mBtnPlay.setOnClickListener(new OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				StartPlaying();
				}
			});
		mBtnStop.setOnClickListener(new OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				Stop();
				}
			});
		if (inHideControls)
			{
			setVisibility(View.GONE);
			}
		UpdateButtons();
		}

	public void SetFileName(String inFileName, long inMaxFileSize) throws IOException
		{
		SetFileName(inFileName, inMaxFileSize, 0);
		}

	/**
	 * @param inMaxFileSize
	 *            bytes; 0 or less records without a size limit
	 * @param inMaxDuration
	 *            milliseconds; 0 or less records without a time limit
	 * @throws IOException
	 *             while recording, or when the file's folder cannot be made
	 */
	public void SetFileName(String inFileName, long inMaxFileSize, int inMaxDuration) throws IOException
		{
		if (mState == eState.Recording)
			{
			throw new IOException("SoundRecorder::SetFileName while recording");
			}
		mFileName = inFileName;
		mMaxFileSize = inMaxFileSize;
		mMaxDuration = inMaxDuration;
		mHasRecording = false;
		mLastHandedFile = null;
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inFileName))
			{
			File dir = new File(inFileName).getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs())
				{
				throw new IOException("SoundRecorder::SetFileName cannot create " + dir);
				}
			}
		UpdateButtons();
		}

	public void SetInitOptions(boolean inAutoRecord, boolean inAutoPlay, boolean inJustPlay)
		{
		SetInitOptions(eRecorders.None, inAutoRecord, inAutoPlay, inJustPlay, "", eRecordingSource.None);
		}

	/**
	 * A player type (MultimediaQuestionPlayer, AddAttachmentPlayer) or inJustPlay makes a recorder
	 * that only plays. inAutoRecord starts recording at once, else inAutoPlay starts playing.
	 */
	public void SetInitOptions(eRecorders inType, boolean inAutoRecord, boolean inAutoPlay, boolean inJustPlay,
			String inDeviceIndex, eRecordingSource inSource)
		{
		mType = (inType != null) ? inType : eRecorders.None;
		mSource = (inSource != null) ? inSource : eRecordingSource.None;
		mDeviceIndex = (inDeviceIndex != null) ? inDeviceIndex : "";
		mCanRecord = !inJustPlay && mType != eRecorders.MultimediaQuestionPlayer
				&& mType != eRecorders.AddAttachmentPlayer;
		mBtnRec.setVisibility(mCanRecord ? View.VISIBLE : View.GONE);
		UpdateButtons();
		if (inAutoRecord && mCanRecord)
			{
			StartRecording();
			}
		else if (inAutoPlay)
			{
			StartPlaying();
			}
		}

	/**
	 * The eResultAttachmentFlags of the current or last recording.
	 */
	public int getCurrentFlags()
		{
		return mCurrentFlags;
		}

	/**
	 * The host is done with the recorder: recording and playing stop, and a recording not yet
	 * handed over goes to mListener (user = true).
	 */
	public void StopAll()
		{
		StopPlaying();
		if (mState == eState.Recording)
			{
			StopRecording();
			}
		if (mHasRecording && mListener != null)
			{
			HandOver(true, "");
			}
		Deactivate();
		UpdateButtons();
		}

	/**
	 * The length of a recording as "hh:mm:ss" (inFormatted) or in milliseconds; empty when it
	 * cannot be read.
	 */
	public static String GetMetadataLength(String inFileName, boolean inFormatted)
		{
		String retVal = "";
		MediaMetadataRetriever mmr = null;
		try
			{
			mmr = new MediaMetadataRetriever();
			mmr.setDataSource(inFileName);
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(duration))
				{
				long millis = Long.parseLong(duration.trim());
				retVal = inFormatted ? Utils.TimeSpanFromSecondsNoDays((int) ((millis + 500) / 1000)) : Long.toString(millis);
				}
			}
		catch (Exception ex)
			{
			Logger.AddDebugTrace("SoundRecorder::GetMetadataLength [%1$s] %2$s", inFileName, ex.toString());
			}
		finally
			{
			if (mmr != null)
				{
				try
					{
					mmr.release();
					}
				catch (Exception ignore)
					{
					}
				}
			}
		return retVal;
		}

	@Override
	protected void onDetachedFromWindow()
		{
		// a closed window must not leave the microphone or the player running
		StopAll();
		super.onDetachedFromWindow();
		}

	private void Stop()
		{
		if (mState == eState.Recording)
			{
			StopRecording();
			Deactivate();
			}
		else if (mState == eState.Playing)
			{
			StopPlaying();
			}
		UpdateButtons();
		}

	private boolean StartRecording()
		{
		if (!mCanRecord || mState == eState.Recording)
			{
			return false;
			}
		StopPlaying();
		if (DotNetToJavaStringHelper.isNullOrEmpty(mFileName) && mListener != null)
			{
			mFileName = mListener.GetNewSoundRecorderFile();
			}
		if (DotNetToJavaStringHelper.isNullOrEmpty(mFileName))
			{
			Logger.LogError("SoundRecorder[%1$s]::StartRecording no file", mType);
			ShowMessage(R.string.sound_rec_error);
			return false;
			}
		if (!Activate())
			{
			ShowMessage(R.string.recording_already_active);
			return false;
			}
		// a new recording replaces one that was not handed over; MediaRecorder writes over an
		// existing file without shortening it, so the file starts empty
		File file = new File(mFileName);
		if (file.exists() && !file.delete())
			{
			Logger.LogError("SoundRecorder[%1$s]::StartRecording cannot delete [%2$s]", mType, mFileName);
			}
		mHasRecording = false;
		mCurrentFlags = GetBaseFlags();
		ThreadSafeMediaRecorder recorder = new ThreadSafeMediaRecorder();
		try
			{
			recorder.SetAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.SetOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.SetOutputFile(mFileName);
			recorder.SetAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			if (mMaxFileSize > 0)
				{
				recorder.SetMaxFileSize(mMaxFileSize);
				}
			if (mMaxDuration > 0)
				{
				recorder.SetMaxDuration(mMaxDuration);
				}
			recorder.SetOnInfoListener(new MediaRecorder.OnInfoListener()
				{
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra)
					{
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
						{
						OnLimitReached(kReasonMaxFileSize);
						}
					else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
						{
						OnLimitReached(kReasonMaxDuration);
						}
					}
				});
			recorder.SetOnErrorListener(new MediaRecorder.OnErrorListener()
				{
				@Override
				public void onError(MediaRecorder mr, int what, int extra)
					{
					Logger.LogError("SoundRecorder[%1$s]::onError what[%2$s] extra[%3$s]", mType, what, extra);
					Stop();
					}
				});
			recorder.Prepare();
			recorder.Start();
			}
		catch (Exception ex)
			{
			Logger.LogException("SoundRecorder::StartRecording", ex);
			try
				{
				recorder.Release();
				}
			catch (Exception ignore)
				{
				}
			Discard();
			Deactivate();
			ShowMessage(R.string.sound_rec_error);
			UpdateButtons();
			return false;
			}
		mRecorder = recorder;
		mState = eState.Recording;
		mHasRecording = true;
		mRecordingStart = SystemClock.elapsedRealtime();
		DoEmulatorMessage(String.format("SoundRecorder[%1$s] recording [%2$s], device index [%3$s]", mType, mFileName,
				mDeviceIndex));
		UpdateButtons();
		StartProgress();
		return true;
		}

	/**
	 * Stops the recorder; an empty recording is discarded, one that did not stop cleanly but has
	 * data is kept flagged as corrupt. The microphone stays taken (see Deactivate).
	 */
	private void StopRecording()
		{
		ThreadSafeMediaRecorder recorder = mRecorder;
		mRecorder = null;
		mState = eState.Idle;
		boolean stopped = false;
		if (recorder != null)
			{
			try
				{
				recorder.Stop();
				stopped = true;
				}
			catch (Exception ex)
				{
				Logger.LogException("SoundRecorder::StopRecording", ex);
				}
			try
				{
				recorder.Release();
				}
			catch (Exception ignore)
				{
				}
			}
		long length = new File(mFileName).length();
		if (length <= 0)
			{
			Discard();
			}
		else if (!stopped)
			{
			mCurrentFlags |= eResultAttachmentFlags.CorruptRecording.getValue();
			}
		DoEmulatorMessage(String.format("SoundRecorder[%1$s] stopped [%2$s], size [%3$s], clean stop [%4$s]", mType,
				mFileName, length, stopped));
		}

	private void OnLimitReached(String inReason)
		{
		if (mState != eState.Recording)
			{
			return;
			}
		if (mListener != null)
			{
			mListener.OnRecordingLimitReachedStart(inReason, mType);
			}
		StopRecording();
		boolean goOn = false;
		if (mListener != null)
			{
			if (mHasRecording)
				{
				HandOver(false, inReason);
				}
			String next = mListener.GetNewSoundRecorderFile();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(next))
				{
				mFileName = next;
				goOn = StartRecording();
				}
			}
		if (!goOn)
			{
			Deactivate();
			UpdateButtons();
			}
		if (mListener != null)
			{
			mListener.OnRecordingLimitReachedFinish(goOn, mType);
			}
		}

	private void HandOver(boolean inUser, String inExtraInfo)
		{
		mHasRecording = false;
		String prefix = Utils.IsFlagSet(mCurrentFlags, eResultAttachmentFlags.CorruptRecording.getValue()) ? kCorruptPrefix
				: "";
		String length = GetMetadataLength(mFileName, true);
		String target = null;
		try
			{
			target = mListener.RecordingFinished(mFileName, inUser, mCurrentFlags, inExtraInfo, mType, prefix, length);
			}
		catch (Exception ex)
			{
			Logger.LogException("SoundRecorder::HandOver", ex);
			}
		if (!DotNetToJavaStringHelper.isNullOrEmpty(target))
			{
			mLastHandedFile = target;
			}
		}

	private void Discard()
		{
		mHasRecording = false;
		if (mListener != null)
			{
			mListener.DeleteTempFile(mFileName);
			}
		else
			{
			new File(mFileName).delete();
			}
		}

	private void StartPlaying()
		{
		if (mState != eState.Idle)
			{
			return;
			}
		String file = GetPlayFile();
		if (file == null)
			{
			return;
			}
		if (!RecordingManager.GetInstance().CanActivate(mAndroidSurvey, mType, false))
			{
			ShowMessage(R.string.recording_already_active);
			return;
			}
		MediaPlayer player = new MediaPlayer();
		try
			{
			player.setDataSource(file);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
				@Override
				public void onCompletion(MediaPlayer mp)
					{
					StopPlaying();
					mProgress.setProgress(mProgress.getMax());
					UpdateButtons();
					}
				});
			player.prepare();
			player.start();
			}
		catch (Exception ex)
			{
			Logger.LogException("SoundRecorder::StartPlaying [" + file + "]", ex);
			player.release();
			return;
			}
		mPlayer = player;
		mState = eState.Playing;
		if (mType != eRecorders.None)
			{
			RecordingManager.GetInstance().SetPlayer(mType);
			}
		UpdateButtons();
		StartProgress();
		}

	private void StopPlaying()
		{
		MediaPlayer player = mPlayer;
		mPlayer = null;
		if (player != null)
			{
			try
				{
				player.stop();
				}
			catch (Exception ignore)
				{
				}
			player.release();
			if (mType != eRecorders.None)
				{
				RecordingManager.GetInstance().ClearPlayer();
				}
			}
		if (mState == eState.Playing)
			{
			mState = eState.Idle;
			}
		}

	/**
	 * The recording not yet handed over, else the last handed one, else the named file (a recorder
	 * that only plays).
	 */
	private String GetPlayFile()
		{
		String retVal = null;
		if (mHasRecording)
			{
			retVal = mFileName;
			}
		else if (mLastHandedFile != null)
			{
			retVal = mLastHandedFile;
			}
		else if (!mCanRecord)
			{
			retVal = mFileName;
			}
		if (retVal != null && new File(retVal).length() <= 0)
			{
			retVal = null;
			}
		return retVal;
		}

	/**
	 * Takes the microphone through RecordingManager, first stopping the silent quality-control
	 * recording when it yields to this recorder.
	 */
	private boolean Activate()
		{
		if (mActive)
			{
			return true;
			}
		RecordingManager manager = RecordingManager.GetInstance();
		if (!manager.CanActivate(mAndroidSurvey, mType, true))
			{
			return false;
			}
		PauseSilentRecording();
		if (mType != eRecorders.None)
			{
			manager.SetRecorder(mType, mSource);
			}
		mActive = true;
		return true;
		}

	private void Deactivate()
		{
		if (!mActive)
			{
			return;
			}
		mActive = false;
		if (mType != eRecorders.None)
			{
			RecordingManager.GetInstance().ClearRecorder(false);
			}
		ResumeSilentRecording();
		}

	private void PauseSilentRecording()
		{
		mResumeSilentRecording = false;
		ISoundRecEx qc = (mAndroidSurvey != null) ? mAndroidSurvey.getSoundRecQC() : null;
		if (qc == null || !qc.getRecording())
			{
			return;
			}
		mSilentQuesIdx = new RefObject<Integer>(-1);
		mSilentQues = new RefObject<Integer>(-1);
		mSilentIterValue = new RefObject<String>("");
		mSilentIsPII = new RefObject<Boolean>(false);
		if (qc.GetRecordingSource(mSilentQuesIdx, mSilentQues, mSilentIterValue, mSilentIsPII))
			{
			mSilentSource = qc.GetRecordingSource();
			qc.StopRecordingEx(mSilentQuesIdx.argvalue, mSilentQues.argvalue, mSilentIterValue.argvalue,
					"SoundRecorder " + mType + " recording", mSilentIsPII.argvalue);
			mResumeSilentRecording = !qc.getRecording();
			}
		else
			{
			DoEmulatorMessage(String.format(
					"SoundRecorder[%1$s], Could not retrieve silent recording source in order to stop [%2$s]", mType,
					eRecorders.QuestionFormSilentRecording));
			}
		}

	private void ResumeSilentRecording()
		{
		if (!mResumeSilentRecording)
			{
			return;
			}
		mResumeSilentRecording = false;
		ISoundRecEx qc = (mAndroidSurvey != null) ? mAndroidSurvey.getSoundRecQC() : null;
		if (qc != null)
			{
			qc.StartRecordingEx(mSilentQuesIdx.argvalue, mSilentQues.argvalue, mSilentIterValue.argvalue,
					"SoundRecorder " + mType + " finished", mSilentSource, mSilentIsPII.argvalue);
			}
		mSilentQuesIdx = null;
		mSilentQues = null;
		mSilentIterValue = null;
		mSilentIsPII = null;
		mSilentSource = null;
		}

	private int GetBaseFlags()
		{
		int retVal = eResultAttachmentFlags.None.getValue();
		if (mSource == eRecordingSource.UserLogic || mSource == eRecordingSource.QualityControl)
			{
			retVal |= eResultAttachmentFlags.IsSilentRecording.getValue();
			}
		return retVal;
		}

	private void UpdateButtons()
		{
		mBtnRec.setEnabled(mCanRecord && mState == eState.Idle);
		mBtnPlay.setEnabled(mState == eState.Idle && GetPlayFile() != null);
		mBtnStop.setEnabled(mState != eState.Idle);
		if (mState == eState.Idle)
			{
			mHandler.removeCallbacks(mProgressRunnable);
			}
		}

	private void StartProgress()
		{
		mHandler.removeCallbacks(mProgressRunnable);
		mProgress.setProgress(0);
		mHandler.postDelayed(mProgressRunnable, kProgressInterval);
		}

	private final Runnable mProgressRunnable = new Runnable()
		{
		@Override
		public void run()
			{
			int progress = 0;
			if (mState == eState.Recording)
				{
				long elapsed = SystemClock.elapsedRealtime() - mRecordingStart;
				if (mMaxFileSize > 0)
					{
					progress = (int) (new File(mFileName).length() * 100 / mMaxFileSize);
					}
				else if (mMaxDuration > 0)
					{
					progress = (int) (elapsed * 100 / mMaxDuration);
					}
				else
					{
					progress = (int) ((elapsed % kUnlimitedProgressSpan) * 100 / kUnlimitedProgressSpan);
					}
				}
			else if (mState == eState.Playing && mPlayer != null)
				{
				try
					{
					int duration = mPlayer.getDuration();
					progress = (duration > 0) ? (int) ((long) mPlayer.getCurrentPosition() * 100 / duration) : 0;
					}
				catch (Exception ignore)
					{
					}
				}
			else
				{
				return;
				}
			mProgress.setProgress(Math.min(progress, mProgress.getMax()));
			mHandler.postDelayed(this, kProgressInterval);
			}
		};

	private void ShowMessage(int inMessage)
		{
		try
			{
			Toast.makeText(getContext(), inMessage, Toast.LENGTH_SHORT).show();
			}
		catch (Exception ignore)
			{
			}
		}

	private void DoEmulatorMessage(String inMessage)
		{
		if (mAndroidSurvey != null)
			{
			mAndroidSurvey.DoEmulatorMessage(inMessage);
			}
		Logger.AddDebugTrace(inMessage);
		}
	}

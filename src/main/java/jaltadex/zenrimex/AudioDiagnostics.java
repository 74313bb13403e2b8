/*
 * Tests which microphone recording settings the device handles, in two stages. Picking a test type
 * sets a level filter and a time factor, then starts TestingBasic. It starts and stops a recorder
 * once for each matching entry of mSettings and marks the ones that start as Supported, then
 * enables the full-test button and shows an estimated run time. TestingFull records each supported
 * entry for minutes at a time under a partial wake lock and checks the recorded length. Both tasks
 * share the recorder, one temp file and mLog. RemoveTasks cancels them and cleans up.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.FileManager;

import java.io.File;
import java.io.IOException;

public class AudioDiagnostics extends Activity implements AdapterView.OnItemSelectedListener {

    private ScrollView mScrollView;
    private TextView mSummary;
    private Button mFullButton;
    private Spinner mTestType;
    private MediaRecorder mRecorder;
    private AudioSettings[] mSettings;
    private TestingBasic mTaskBasic;
    private TestingFull mTaskFull;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * One temp path reused by every recording. Each start deletes it first, so Validate reads only
     * the latest attempt.
     */
    private String mFileName;
    /**
     * The spinner position. At 0 every entry in mSettings runs; any other value keeps only entries
     * whose Level equals it.
     */
    private int mLevel;
    /**
     * 1 for the first spinner entry, 2 for all others. It multiplies both the attempt length and
     * the number of attempts.
     */
    private int mFactor;

    /**
     * 300000 ms, five minutes per attempt before mFactor is applied.
     */
    private final long kWait = 5 * 60 * 1000;
    private final long kRetry = 5;

    /**
     * Written from background threads through Log and copied to mSummary on the UI thread in
     * progress updates. Each task replaces it when it starts.
     */
    private StringBuilder mLog;

    /**
     * For example, position 2 runs only entries with Level 2, at factor 2: ten-minute attempts,
     * ten of them.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        mLevel = position;
        mFactor = (position > 0) ? 2 : 1;
        // Any running task is stopped before the new check starts, so two tasks never drive the
        // recorder or the temp file together.
        RemoveTasks();
        mTaskBasic = new TestingBasic();
        mTaskBasic.execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        mFactor = 1;
        mLevel = 0;
        RemoveTasks();
        mTaskBasic = new TestingBasic();
        mTaskBasic.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean customTitle = Utils.AskCustomTitle(this);
        this.setContentView(R.layout.frm_audio_diagnostics);
        if (customTitle) {
            STGUtils.SetCustomTitle(this);
        }
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mScrollView = (ScrollView) findViewById(R.id.audio_diagnostics_scroll);
        mSummary = (TextView) findViewById(R.id.audio_diagnostics_summary);
        mTestType = (Spinner) findViewById(R.id.audio_diagnostics_test_type);
        mFullButton = (Button) findViewById(R.id.audio_diagnostics_full);
        mFullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveTasks();
                if (mWakeLock != null) {
                    mWakeLock.release();
                }
                // A partial wake lock keeps the CPU running through the multi-minute waits while
                // the screen is off. The end of the run or RemoveTasks releases it.
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                mWakeLock.acquire();
                mSummary.setText("");
                mTaskFull = new TestingFull();
                mTaskFull.execute();
            }
        });
        // Stays disabled until TestingBasic finishes, because the full test only runs entries that
        // check marked Supported.
        mFullButton.setEnabled(false);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.audio_diagnostics_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTestType.setAdapter(adapter);
        mTestType.setOnItemSelectedListener(this);

        mLog = new StringBuilder();
        try {
            mFileName = FileManager.GetInstance().GetAttachTempFile("temp", ".3gp").getAbsolutePath();

            AudioManager inst = (AudioManager) getSystemService(AUDIO_SERVICE);
            // These lines go to Logger, but TestingBasic replaces mLog when it starts, so they
            // never reach the on-screen summary.
            Log(String.format("MicrophoneMute[%1$s], MusicActive[%2$s], Speaker[%3$s], BluetoothA2DP[%4$s], BluetoothSco[%5$s], Headset[%6$s], Compatibility[%7$s]",
                    inst.isMicrophoneMute(), inst.isMusicActive(), inst.isSpeakerphoneOn(), inst.isBluetoothA2dpOn(), inst.isBluetoothScoOn(), inst.isWiredHeadsetOn(), GenInfo.getAudioDeleteFile()));

            // Make sure microphone is not muted.
            if (inst.isMicrophoneMute()) {
                Log(" setting microphone mute to false");
                inst.setMicrophoneMute(false);
            }

            mLog.append("\n\n");

            // Each row gives level, name, output format, encoder, bit rate and sampling rate. A -1
            // skips that setter in startRecording, so the recorder keeps its default. Level groups
            // the rows for the spinner filter.
            mSettings = new AudioSettings[]{
                    new AudioSettings(1, "Default ", 0, 0, -1, -1),

                    new AudioSettings(1, "AMR_NB", 1, 1, -1, -1),
                    new AudioSettings(1, "AMR_NB", 1, 1, 4750, 8000),
                    new AudioSettings(1, "AMR_NB", 1, 1, 6600, 16000),

                    new AudioSettings(1, "AMR_WB", 1, 2, 14250, 16000),
                    new AudioSettings(1, "AMR_WB", 1, 2, 23850, 16000),

                    new AudioSettings(1, "AAC", 1, 3, 96000, 8000),
                    new AudioSettings(1, "AAC", 1, 3, 128000, 8000),
                    new AudioSettings(2, "AAC", 1, 3, 384000, 8000),
                    new AudioSettings(1, "AAC", 1, 3, 96000, 16000),
                    new AudioSettings(2, "AAC", 1, 3, 128000, 16000),
                    new AudioSettings(2, "AAC", 1, 3, 384000, 16000),
                    new AudioSettings(2, "AAC", 1, 3, 96000, 44100),
                    new AudioSettings(2, "AAC", 1, 3, 128000, 44100),
                    new AudioSettings(3, "AAC", 1, 3, 384000, 44100),

                    new AudioSettings(1, "HE_AAC", 1, 4, 96000, 8000),
                    new AudioSettings(1, "HE_AAC", 1, 4, 128000, 8000),
                    new AudioSettings(2, "HE_AAC", 1, 4, 384000, 8000),
                    new AudioSettings(1, "HE_AAC", 1, 4, 96000, 16000),
                    new AudioSettings(2, "HE_AAC", 1, 4, 128000, 16000),
                    new AudioSettings(2, "HE_AAC", 1, 4, 384000, 16000),
                    new AudioSettings(2, "HE_AAC", 1, 4, 96000, 44100),
                    new AudioSettings(2, "HE_AAC", 1, 4, 128000, 44100),
                    new AudioSettings(3, "HE_AAC", 1, 4, 384000, 44100),

                    new AudioSettings(1, "AAC_ELD", 1, 5, 96000, 8000),
                    new AudioSettings(1, "AAC_ELD", 1, 5, 128000, 8000),
                    new AudioSettings(2, "AAC_ELD", 1, 5, 384000, 8000),
                    new AudioSettings(1, "AAC_ELD", 1, 5, 96000, 16000),
                    new AudioSettings(2, "AAC_ELD", 1, 5, 128000, 16000),
                    new AudioSettings(2, "AAC_ELD", 1, 5, 384000, 16000),
                    new AudioSettings(2, "AAC_ELD", 1, 5, 96000, 44100),
                    new AudioSettings(2, "AAC_ELD", 1, 5, 128000, 44100),
                    new AudioSettings(3, "AAC_ELD", 1, 5, 384000, 44100),
            };
        } catch (Exception e) {
        }
    }

    /**
     * Returns true if either task field was set. Both tasks keep their fields after they finish,
     * so this is also true after a completed run.
     */
    private boolean RemoveTasks() {
        boolean retVal = false;
        if (mTaskBasic != null) {
            // Not interrupted: the background loop runs to its end, but onPostExecute is skipped,
            // so this task no longer enables the full button.
            mTaskBasic.cancel(false);
            mTaskBasic = null;
            retVal = true;
        }
        if (mTaskFull != null) {
            // Interrupts the worker thread, which ends the timed wait in TestingFull early. The
            // current attempt is still stopped, and the loop then exits on isCancelled.
            mTaskFull.cancel(true);
            mTaskFull = null;
            retVal = true;
        }
        try {
            // delete temp file if exists
            File f = new File(mFileName);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ig) {
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        // The first back press after a test only stops the tests and stays on the screen; the next
        // one leaves.
        if (!RemoveTasks()) {
            super.onBackPressed();
        } else {
            Log("Back pressed, terminating tests");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoveTasks();
    }

    /**
     * Returns true only if the recorder started. On failure it releases the recorder and leaves
     * mRecorder null, so stopRecording must only follow a true result.
     */
    private boolean startRecording(AudioSettings inSettings) {
        boolean retVal = false;
        try {
            // delete temp file if exists
            File f = new File(mFileName);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ig) {
        }
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then file and
            // encoder, then prepare, then start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(inSettings.OutputFormat);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(inSettings.AudioEncoder);
            if (inSettings.BitRate != -1) {
                mRecorder.setAudioEncodingBitRate(inSettings.BitRate);
            }
            if (inSettings.SamplingRate != -1) {
                mRecorder.setAudioSamplingRate(inSettings.SamplingRate);
            }

            // Success is tracked through prepare first; start is only attempted after prepare
            // succeeded.
            retVal = false;
            try {
                mRecorder.prepare();
                retVal = true;
            } catch (IOException e) {
            }
            if (retVal) {
                mRecorder.start();
                retVal = true;
                // Supported is only ever set to true, so an entry that started once stays marked
                // through later checks.
                inSettings.Supported = retVal;
            } else {
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
            retVal = false;
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }

        return retVal;
    }

    /**
     * stop throws when no valid audio was captured, which gives false here. Release still runs,
     * and mRecorder is cleared either way.
     */
    private boolean stopRecording() {
        boolean retVal = false;
        try {
            mRecorder.stop();
            retVal = true;
        } catch (Exception e) {
        }
        try {
            mRecorder.release();
        } catch (Exception e) {

        }
        mRecorder = null;
        return retVal;
    }

    /**
     * Reads the recorded duration in ms from the temp file. Missing metadata or an unreadable file
     * makes it return false with a length of 0.
     */
    private boolean Validate(RefObject<Long> outLength) {
        boolean retVal = false;
        outLength.argvalue = Long.valueOf(0);

        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(mFileName);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            outLength.argvalue = Long.parseLong(durationStr);
            // Passes when the recording is at most 10 s short of the wait. At factor 1 the target
            // is 300000: a length of 292000 gives 8000 and passes, while 285000 gives 15000 and
            // fails. A longer recording gives a negative difference and passes.
            if ((kWait * mFactor - outLength.argvalue.longValue()) < 10000) {
                retVal = true;
            } else {
                retVal = false;
            }
        } catch (Exception ig) {
        }
        return retVal;
    }

    private void Log(String message) {
        mLog.append(message);
        mLog.append('\n');
        Logger.LogMessage(message);
    }

    /**
     * Without inHours, 125000 ms gives 125 s and prints "02:05". With inHours, the value is
     * divided again, so min holds hours and secs holds minutes. 18000000 ms gives 300 minutes and
     * prints "05 Hours 00 Minutes". Leftover seconds are dropped.
     */
    private static String getDurationText(long inMilis, boolean inHours) {
        inMilis /= 1000;
        int secs = (int) (inMilis % 60);
        int min = (int) (inMilis / 60);
        String s;
        if (inHours) {
            inMilis /= 60;
            secs = (int) (inMilis % 60);
            min = (int) (inMilis / 60);
            s = String.format("%02d Hours %02d Minutes", min, secs);
        } else
            s = String.format("%02d:%02d", min, secs);

        return s;
    }

    /**
     * Counts supported entries in the current filter. For example, 3 entries at factor 2 give
     * 3*5*300000*4 = 18000000 ms, shown as "~05 Hours 00 Minutes".
     */
    private void UpdateDurationButton() {
        int count = 0;
        for (AudioSettings settings : mSettings) {
            if (mLevel == 0 || settings.Level == mLevel) {
                if (settings.Supported) {
                    count++;
                }
            }
        }
        // Each supported setting runs 5 * mFactor attempts of kWait * mFactor each.
        mFullButton.setText(getString(R.string.audio_diagnostics_full) + "  ~" + AudioDiagnostics.getDurationText(count * 5 * kWait * mFactor * mFactor, true));
    }

    /**
     * Supported is set by the quick start check, SupportedFull by the long recordings.
     */
    private class AudioSettings {

        public int AudioEncoder;
        public int Level;
        public String Name;
        public int OutputFormat;
        public boolean Supported;
        public boolean SupportedFull;
        public int BitRate;
        public int SamplingRate;

        public AudioSettings(int inLevel, String inName, int inOutputFormat, int inAudioEncoder, int inBitRate, int inSamplingRate) {
            Level = inLevel;
            Name = inName;
            OutputFormat = inOutputFormat;
            AudioEncoder = inAudioEncoder;
            BitRate = inBitRate;
            SamplingRate = inSamplingRate;
        }

        @Override
        public String toString() {
            return String.format("%1$s BitRate[%2$s] SamplingRate[%3$s]", Name, BitRate, SamplingRate);
        }
    }

    private class TestingBasic extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread and copies the whole log each time, then scrolls so the newest
            // line is visible.
            mSummary.setText(mLog.toString());
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLog = new StringBuilder();
            Log("\n\nPerforming settings check");
            // Values come from the factor: 5 minutes and 5 repetitions at factor 1, 10 and 10 at
            // factor 2.
            Log(String.format("Test setting is [%1$s], each test will be [%2$s] Minutes and will have [%3$s] repetitions", mTestType.getSelectedItem().toString(), (mFactor * kWait) / 60000, mFactor * kRetry));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An empty progress update first clears the summary of any earlier run.
            publishProgress();
            for (AudioSettings settings : mSettings) {
                if (mLevel == 0 || settings.Level == mLevel) {
                    // The recording is stopped at once, so this only tests whether the recorder
                    // accepts the settings.
                    if (startRecording(settings)) {
                        stopRecording();
                    }
                    Log(String.format("%1$s Supported[%2$s]", settings.toString(), settings.Supported));
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mFullButton.setEnabled(true);
            UpdateDurationButton();
        }
    }

    private class TestingFull extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFullButton.setEnabled(false);
            // Writes the button label, which holds the estimated duration, into the log.
            Log(mFullButton.getText().toString());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only this path releases the wake lock. Cancellation always goes through RemoveTasks,
            // which releases it there.
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
            mFullButton.setEnabled(true);
            mSummary.setText(mLog.toString());
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mFullButton.setEnabled(true);
            mSummary.setText(mLog.toString());
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            mSummary.setText(mLog.toString());
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Starting a new buffer drops the basic check's results from the screen.
            mLog = new StringBuilder();
            publishProgress();
            for (AudioSettings settings : mSettings) {
                if (mLevel == 0 || settings.Level == mLevel) {
                    // isFinishing is the activity's, so attempts also stop once the screen is
                    // closing.
                    if (settings.Supported && !isCancelled() && !isFinishing()) {
                        // Starts true, and the first failed attempt sets it false, which also ends
                        // the loop. Staying true means every attempt passed.
                        settings.SupportedFull = true;
                        for (int i = 0; i < kRetry * mFactor && settings.SupportedFull && !isCancelled() && !isFinishing(); i++) {
                            RefObject<Long> length = new RefObject<>(0L);
                            boolean stopped = false;
                            boolean started = false;
                            if (startRecording(settings)) {
                                started = true;
                                try {
                                    synchronized (this) {
                                        // A timed wait on the task object; the interrupt from
                                        // cancel(true) ends it early.
                                        wait(kWait * mFactor);
                                    }
                                } catch (InterruptedException ex) {
                                }
                                stopped = stopRecording();
                                // An attempt counts only if the recorder stopped cleanly and the
                                // length check passed.
                                settings.SupportedFull = Validate(length) && stopped;
                            } else {
                                settings.SupportedFull = false;
                            }
                            File f = new File(mFileName);
                            // The file length is taken after stopping, so it is the size of this
                            // attempt's recording, or 0 if no file exists.
                            Log(String.format("Attempt [%1$s/%2$s] of %3$s, File Size[%4$s], Length[%5$s], Started[%6$s], Stopped[%7$s], Success[%8$s]", i + 1, kRetry * mFactor, settings.toString(), Utils.GetFileSizeString(f.length()), getDurationText(length.argvalue, false), started, stopped, settings.SupportedFull));
                            publishProgress();
                        }
                    }
                }
            }
            Log("\n\nThe following settings did not encounter issues\n");
            publishProgress();
            // Goes through every entry, not just the current level. An entry that passed in an
            // earlier full run at another filter is listed too.
            for (AudioSettings settings : mSettings) {
                if (settings.SupportedFull) {
                    Log(settings.toString());
                    publishProgress();
                }
            }
            return null;
        }
    }
}

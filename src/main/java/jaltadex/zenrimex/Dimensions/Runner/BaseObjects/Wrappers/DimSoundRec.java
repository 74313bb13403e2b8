/*
 * Controls the engine's sound recorder from scripts, but does not touch the recorder while the
 * runner reports a restart. During a restart a start is only recorded on the runner as
 * SoundRecorder and remembered locally, so getRecording still reports true.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;

public class DimSoundRec extends DimWrapper {

    public DimSoundRec(DimScriptRunner inRunner) {
        super(inRunner);
    }

    private boolean mRestartIsRecordingOverride;


    public boolean StopRecording() {
        // Cleared before the restart check, so a stop cancels a start held back during a restart
        // whether or not the engine is reached.
        mRestartIsRecordingOverride = false;
        getRunner().setShouldStartRecording(DimScriptRunner.eStartRecorder.None);
        if (getRunner().getIOM().getInfo().getIsRestart()) {
            getRunner().DoEmulatorMessage("DimSoundRec::StopRecording skipped due to Restart");
            return true;
        }
        return getRunner().getEngine().getSoundRecBarAndUL().StopRecording();
    }

    public boolean StartRecording() {
        if (getRunner().getIOM().getInfo().getIsRestart()) {
            getRunner().DoEmulatorMessage("DimSoundRec::StartRecording skipped due to Restart");
            mRestartIsRecordingOverride = true;
            getRunner().setShouldStartRecording(DimScriptRunner.eStartRecorder.SoundRecorder);
            return true;
        }
        return getRunner().getEngine().getSoundRecBarAndUL().StartRecording();
    }

    /**
     * True when a start was held back during a restart, even if the recorder itself is idle.
     */
    public boolean getRecording() {
        return mRestartIsRecordingOverride || getRunner().getEngine().getSoundRecBarAndUL().getRecording();
    }

    public void Test(String inTest) {
        getRunner().getEngine().Prompt(inTest);
    }
}

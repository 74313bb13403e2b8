/*
 * Gives scripts read access to the engine's quota manager by quota name. Its CheckQuotas step
 * judges quotas for the current run and sets the runner's break flag when the result is positive.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;

public class DimSTGQuotas extends DimWrapper {

    public DimSTGQuotas(DimScriptRunner inRunner) {
        super(inRunner);
    }

    public boolean HasFilledQuota(String inQuotaName) {
        return (getRunner().getEngine().GetQuotaMgr().HasFilledQuota(inQuotaName) == true);
    }

    public boolean HasCurrentSetQuota(String inQuotaName) {
        return getRunner().getEngine().GetQuotaMgr().HasCurrentSetQuota(inQuotaName) == true;
    }

    public int GetQuotaTotal(String inQuotaName) {
        return getRunner().getEngine().GetQuotaMgr().GetQuotaTotal(inQuotaName);
    }

    public int GetQuotaCurrent(String inQuotaName) {
        return getRunner().getEngine().GetQuotaMgr().GetQuotaCurrent(inQuotaName);
    }

    /**
     * The run arguments serve as both input (jump info, io args, filtered-out flag) and output:
     * the result goes into outQuotaResult. Any text the engine writes into the log is shown as an
     * emulator message before the break decision.
     */
    public void CheckQuotas() {

        StringBuilder log = new StringBuilder();

        getRunner().getRunArgs().outQuotaResult = getRunner().getEngine().HandleBucketQuestion(null, getRunner().getRunArgs().refJumpInfo, getRunner().getRunArgs().ioArgs, log, getRunner().getRunArgs().outFilteredOut);

        if (log.length() > 0) {
            getRunner().DoEmulatorMessage(log.toString());
        }

        if (getRunner().getRunArgs().outQuotaResult) {
            // Quota -> stop the interview
            getRunner().setBreak(true);
        }
    }
}

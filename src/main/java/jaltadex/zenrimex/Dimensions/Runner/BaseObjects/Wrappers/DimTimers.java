/*
 * Implements ITimers for scripts by passing every call through to the engine's timer set, keyed by
 * string. It fetches the timer set from the engine on each call instead of caching it, so the
 * wrapper keeps no state of its own.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.userlogic.interfaces.ITimers;

public class DimTimers extends DimWrapper implements ITimers {

    public DimTimers(DimScriptRunner inRunner) {
        super(inRunner);
    }


    @Override
    public int getCount() {
        return getRunner().getEngine().getTimers().getCount();
    }

    @Override
    public String[] getKeys() {
        return getRunner().getEngine().getTimers().getKeys();
    }

    @Override
    public boolean IsTimerActive(String inKey) {
        return getRunner().getEngine().getTimers().IsTimerActive(inKey);
    }

    @Override
    public void PauseTimer(String inKey) {
        getRunner().getEngine().getTimers().PauseTimer(inKey);
    }

    @Override
    public void RemoveTimer(String inKey) {
        getRunner().getEngine().getTimers().RemoveTimer(inKey);
    }

    @Override
    public void ResetTimer(String inKey) {
        getRunner().getEngine().getTimers().ResetTimer(inKey);
    }

    @Override
    public void ResumeTimer(String inKey) {
        getRunner().getEngine().getTimers().ResumeTimer(inKey);
    }

    /**
     * The timeout is in milliseconds. This overload leaves out the reactivate flag, while the
     * three-argument form passes inReactivate on to the engine as given.
     */
    @Override
    public void SetTimer(String inKey, int inTimeoutMS) {
        getRunner().getEngine().getTimers().SetTimer(inKey, inTimeoutMS);
    }

    @Override
    public void SetTimer(String inKey, int inTimeoutMS,
                         boolean inReactivate) {
        getRunner().getEngine().getTimers().SetTimer(inKey, inTimeoutMS, inReactivate);
    }
}

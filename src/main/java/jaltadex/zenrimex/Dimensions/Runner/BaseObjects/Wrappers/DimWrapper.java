/*
 * Base class for the script-facing wrappers. It supplies an empty default member, reports itself
 * as its own base scriptable and as not expandable, and lets subclasses opt into save and restore
 * by overriding getSupportsSaveable.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimWrapper extends DimBaseObject {

    public DimWrapper(DimScriptRunner inRunner) {
        super(inRunner);
        // Restore is virtual, so a subclass override runs here before that subclass's own field
        // initializers and constructor body.
        if (getSupportsSaveable()) {
            Restore(null);
        }
    }

    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "";
    }


    @Override
    public IDimScriptable getBaseScriptable() {
        return this;
    }

    @Override
    public boolean getIsExpandable() {
        return false;
    }

    @Override
    public boolean getSaveByStranger() {
        return true;
    }

    public boolean getSupportsSaveable() {
        return false;
    }

    public boolean getReuseInstance() {
        return false;
    }
}

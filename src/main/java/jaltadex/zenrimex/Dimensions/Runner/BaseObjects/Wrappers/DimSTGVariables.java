/*
 * Adds write operations on top of the read-only variable wrapper: setting by string, setting by
 * DVar, and clearing.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

public class DimSTGVariables extends DimSTGVariablesRO {

    /**
     * Same object the base class reads from, held here under the writable interface. Writes made
     * through it show up at once in GetValue, ginItem and IsDefined.
     */
    private IVariables mVarsInfo;

    public DimSTGVariables(DimScriptRunner inRunner) {
        this(inRunner, inRunner.getEngine().CreateVars());
    }

    public DimSTGVariables(DimScriptRunner inRunner, IVariables inVars) {
        super(inRunner, inVars);
        mVarsInfo = inVars;
    }


    public void SetValue(String inName, String inValue) {
        mVarsInfo.SetValue(inName, inValue);
    }

    public void sinItem(String inVariableName, DVar value) {
        mVarsInfo.sinItem(inVariableName, value);
    }

    public void Clear(String inVariableName) {
        mVarsInfo.Clear(inVariableName);
    }

}

/*
 * Gives scripts read-only access to a variable set: count, names, string value, DVar value and a
 * defined check, each passed on to the wrapped IVariablesRO.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;

public class DimSTGVariablesRO extends DimWrapper {

    private IVariablesRO mVars;

    /**
     * With no set given, one is taken from the engine's CreateVars.
     */
    public DimSTGVariablesRO(DimScriptRunner inRunner) {
        this(inRunner, inRunner.getEngine().CreateVars());
    }

    public DimSTGVariablesRO(DimScriptRunner inRunner, IVariablesRO inVars) {
        super(inRunner);
        mVars = inVars;
    }


    public int getCount() {
        return mVars.getCount();
    }

    public String[] getNames() {
        return mVars.getNames();
    }

    public String GetValue(String inName) {
        return mVars.GetValue(inName);
    }

    public DVar ginItem(String inVariableName) {
        return mVars.ginItem(inVariableName);
    }

    public boolean IsDefined(String inVariableName) {
        return mVars.IsDefined(inVariableName);
    }


    /**
     * Hands out the wrapped set itself, so other code can reach it without the wrapper.
     */
    public IVariablesRO getInnerObject() {
        return mVars;
    }

}

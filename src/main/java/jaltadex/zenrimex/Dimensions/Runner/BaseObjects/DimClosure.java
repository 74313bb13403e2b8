/*
 * Holds one function-call frame of the script runner: the name, script line and position given at
 * construction, plus a case-insensitive table of variables. Save and Restore carry the
 * non-constant variables out and back in.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.IDimSaveable;
import jaltadex.zenrimex.Dimensions.Runner.RunnerVar;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class DimClosure implements IDimSaveable {

    public int OnError = -1;
    public int TempOnError = 0;
    public Stack<Integer> ErrorPositionBefore = new Stack<Integer>();

    /**
     * CASE_INSENSITIVE_ORDER makes "Total" and "TOTAL" the same key.
     */
    private TreeMap<String, RunnerVar> mVariables = new TreeMap<String, RunnerVar>(String.CASE_INSENSITIVE_ORDER);

    public DimClosure(int inPosition, String inName, int inScriptLine) {
        mPosition = inPosition;
        mName = inName;
        mScriptLine = inScriptLine;
    }

    private String mName;

    public final String getName() {
        return mName;
    }

    public final TreeMap<String, RunnerVar> getVariables() {
        return mVariables;
    }


    private int mScriptLine;

    public final int getScriptLine() {
        return mScriptLine;
    }


    private int mPosition;

    public final int getPosition() {
        return mPosition;
    }

    @Override
    public final DimSaveableData Save() {
        // Each non-constant variable is written twice: a Copy() under its name and its own Save()
        // under the name plus "_DimSaveableData_", so x yields keys "x" and "x_DimSaveableData_".
        DimSaveableData retVal = new DimSaveableData();
        for (Map.Entry<String, RunnerVar> kvp : getVariables().entrySet()) {
            if (kvp.getValue().getIsConstant() == false) {
                retVal.setItem(kvp.getKey(), kvp.getValue().Copy());
                retVal.setItem(kvp.getKey() + "_DimSaveableData_", kvp.getValue().Save());
            }
        }
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inData) {
        // Keys are copied to a list first because the loop replaces and removes map entries, which
        // would break iteration over keySet() directly.
        ArrayList<String> keys = new ArrayList<String>(mVariables.keySet());
        DimSaveableData data = DimSaveableData.GetSafe(inData);
        // Only names already in the map are visited: saved variables with no current entry are not
        // re-created, and non-constant ones absent from the data are dropped while constants stay.
        for (String key : keys) {
            if (data.ContainsKey(key)) {
                mVariables.put(key, (RunnerVar) data.getItem(key));
                mVariables.get(key).Restore((DimSaveableData) data.getItem(key + "_DimSaveableData_"));
            } else if (mVariables.containsKey(key)) {
                RunnerVar v = mVariables.get(key);
                if (v != null && v.getIsConstant() == false) {
                    mVariables.remove(key);
                }
            }
        }
    }

    public boolean getSaveByStranger() {
        return true;
    }
}

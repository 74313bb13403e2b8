/*
 * Keeps the script runner's call stack of DimClosure frames, with the newest frame on top.
 * GetStackTrace walks it from the top down. Save and Restore touch only the top frame's variables,
 * so Restore expects the same frame on top as when Save ran.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.IDimSaveable;

import java.util.Stack;

public class DimClosures implements IDimSaveable {
    public DimClosures() {
        mClosures = new Stack<DimClosure>();
    }

    private Stack<DimClosure> mClosures;

    public final void Push(DimClosure inValue) {
        mClosures.push(inValue);
    }

    /**
     * Iterates from the top of the stack. The first entry uses inCurrScriptline, and each later
     * entry uses the previous closure's line. Lines are shown one-based: 9 prints "Line[10]", and
     * -1 prints "UNKNOWN".
     */
    public String GetStackTrace(int inCurrScriptline) {
        StringBuilder sb = new StringBuilder();
        int currScriptLine = inCurrScriptline;
        for (int i = mClosures.size() - 1; i >= 0; i--) {
            DimClosure c = mClosures.get(i);
            sb.append(String.format("Function[%1$s], Line[%2$s]" + "\r\n", c.getName(), currScriptLine != -1 ? currScriptLine + 1 : "UNKNOWN"));
            currScriptLine = c.getScriptLine();
        }
        return sb.toString();
    }


    /**
     * Pop and Peek use java.util.Stack, which throws EmptyStackException when nothing has been
     * pushed; Save and Restore go through Peek too.
     */
    public final DimClosure Pop() {
        return mClosures.pop();
    }

    public final DimClosure Peek() {
        return mClosures.peek();
    }

    @Override
    public final DimSaveableData Save() {
        DimSaveableData retVal = new DimSaveableData();
        retVal.setObject(mClosures.peek().Save());
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inData) {
        // Null input or an empty payload leaves the top frame's variables as they are.
        if (inData != null && inData.getObject() != null) {
            mClosures.peek().Restore((DimSaveableData) inData.getObject());
        }
    }

    @Override
    public boolean getSaveByStranger() {
        return true;
    }
}

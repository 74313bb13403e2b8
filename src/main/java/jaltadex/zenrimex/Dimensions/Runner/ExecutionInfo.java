package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

/// Holds and manages all information needed for sequentially execution (step by step running)
public class ExecutionInfo {
    /**
     * Shared single instance with public mutable fields; changing it changes it for every user, so
     * use Copy or CreateEmpty for an instance of your own.
     */
    public static ExecutionInfo EmptyArgs = CreateEmpty("");
    public String Func;
    /// The current chars's index.
    public int Pos;
    /// When set to true indicates the AskUser function requested.
    public boolean AskPoint;

    public final ExecutionInfo Copy()
    {
        ExecutionInfo retVal = new ExecutionInfo();
        retVal.Func = this.Func;
        retVal.Pos = this.Pos;
        retVal.AskPoint = this.AskPoint;
        return retVal;
    }

    public static ExecutionInfo CreateEmpty(String inFunc) {
        ExecutionInfo ret = new ExecutionInfo();
        ret.Func = inFunc;
        ret.Pos = 0;
        ret.AskPoint = false;
        return ret;
    }

    /**
     * Two infos are equal only when Func, Pos and AskPoint all match.
     */
    public boolean equals(Object obj) {
        boolean retVal;
        if (this == obj)
            retVal = true;
        else if (obj instanceof ExecutionInfo) {
            ExecutionInfo other = (ExecutionInfo) ((obj instanceof ExecutionInfo) ? obj : null);
            retVal = ((DotNetToJavaStringHelper.stringsEqual(this.Func, other.Func)) && this.Pos == other.Pos) && this.AskPoint == other.AskPoint;
        } else
            retVal = false;
        return retVal;
    }


}

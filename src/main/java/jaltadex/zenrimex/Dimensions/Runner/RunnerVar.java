/*
 * Holds a variable's operand and a constant flag that is fixed at construction. Copy duplicates
 * the operand with RunnerOperand.Copy. Save nests the operand's saved data under the Op key, and
 * Restore feeds that data back into the existing operand.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSaveableData;

/// A user defined variable
public class RunnerVar implements IDimSaveable {

    //A value indicating whether an assignment is allowed through this variable
    private boolean mIsConstant = true;


    private RunnerOperand mOp;


    public final RunnerOperand getOp() {
        return mOp;
    }

    public final void setOp(RunnerOperand value) {
        mOp = value;
    }


    public final boolean getIsConstant() {
        return mIsConstant;
    }


    public RunnerVar(RunnerOperand inO, boolean inIsConstant) {
        this.mIsConstant = inIsConstant;

        this.mOp = inO;

    }

    public final RunnerVar Copy() {
        // The copied operand still shares its scriptable with the original, so the copy does not
        // stand apart from it.
        RunnerVar retVal = mOp != null ? new RunnerVar(this.mOp.Copy(), mIsConstant) : new RunnerVar(null, mIsConstant);

        return retVal;
    }

    public final DimSaveableData Save() {
        DimSaveableData retVal = new DimSaveableData();
        if (mOp != null) {
            retVal.setItem("Op", mOp.Save());
        }
        return retVal;

    }

    public void Restore(DimSaveableData inRestoreInformation) {
        DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
        // Restore never creates an operand: a variable whose operand is null keeps it null.
        if (this.getOp() != null && data != null && data.ContainsKey("Op"))
            this.getOp().Restore((DimSaveableData) data.getItem("Op"));
    }


    public String toString() {
        String retVal = String.format("RunnerVar: Assignable[%1$s], Op[%2$s]", mIsConstant, mOp);

        return retVal;
    }

    public boolean getSaveByStranger() {
        boolean retVal = true;
        return retVal;
    }

}

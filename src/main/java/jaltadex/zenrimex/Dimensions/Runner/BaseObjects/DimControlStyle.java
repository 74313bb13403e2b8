/*
 * Models a control's style for the script runner. A read-only flag and a control type are kept in
 * fields, while Accelerator and IsEmpty only report to the runner and return fixed values. The
 * constructor's type is stored twice: as the current type, which setType changes, and as a default
 * that never changes and is passed to both Save and Restore.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IControlStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimControlStyle extends DimBaseObject implements IControlStyle {

    public DimControlStyle(DimBaseObject inO, ControlTypes inType) {
        super(inO);
        mType = inType;
        mDefaultType = inType;
    }

    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Type";
    }

    public final String getAccelerator() {
        getRunner().DoEmulatorNotImplemented("DimControlStyle", "Accelerator");
        return "";
    }

    public final void setAccelerator(String value) {
        getRunner().DoEmulatorNotImplemented("DimControlStyle", "Accelerator");
    }

    public final boolean getIsEmpty() {
        getRunner().DoEmulatorNotImplemented("DimControlStyle", "IsEmpty");
        return true;
    }

    private boolean mReadOnly;

    public final boolean getReadOnly() {
        return mReadOnly;
    }

    public final void setReadOnly(boolean value) {
        mReadOnly = value;
    }

    private ControlTypes mType;
    private ControlTypes mDefaultType;

    public final ControlTypes getType() {
        return mType;
    }

    public final void setType(ControlTypes value) {
        mType = value;
    }

    @Override
    public DimSaveableData Save() {
        // Only Type is added to the base data, handed over together with mDefaultType as its
        // reference value.
        DimSaveableData retVal = super.Save();
        retVal.SaveWithDefault("Type", mType, mDefaultType);
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);
        // mDefaultType is passed as the default for the Type entry, matching what Save passed
        // alongside it.
        mType = DimSaveableData.GetSafe(inRestoreInformation).LoadWithDefault("Type", mDefaultType);
    }
}

/*
 * Models one navigation control of a given type, with a removed flag, a label and a style. The
 * removed flag starts from the constructor argument, and that value is also kept as a default.
 * Save writes the flag relative to that default, and Restore falls back to it. Label and style are
 * created lazily on first read. Only touched ones are saved, and Restore rebuilds or drops them
 * depending on the saved data. Setting Parent and reading Targets only report to the runner that
 * they are not implemented.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.NavigationTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabel;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.INavigation;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.INavigations;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ISavePoints;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

/**
 * The type Dim navigation.
 */
public class DimNavigation extends DimBaseObject implements INavigation {
    private ILabel mLabel;
    private DimStyle mStyle;
    private NavigationTypes mType;
    private boolean mIsRemoved;
    /**
     * Fixed at construction and passed to SaveWithDefault and LoadWithDefault as the reference
     * value for IsRemoved.
     */
    private boolean mDefaultIsRemoved;

    /**
     * Instantiates a new Dim navigation.
     *
     * @param inO        the in o
     * @param inType     the in type
     * @param inIsRemoved the in is removed
     */
    public DimNavigation(DimBaseObject inO, NavigationTypes inType, boolean inIsRemoved) {
        super(inO);
        mType = inType;
        mIsRemoved = inIsRemoved;
        mDefaultIsRemoved = inIsRemoved;
    }

    /**
     * Gets default member.
     *
     * @param inArgs the in args
     * @return the default member
     */
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Label";
    }

    /**
     * Gets is removed.
     *
     * @return the is removed
     */
    public boolean getIsRemoved() {
        return mIsRemoved;
    }

    public void setIsRemoved(boolean inValue) {
        mIsRemoved = inValue;
    }


    @Override
    public ILabel getLabel() {
        // Creates a runner-only label on first read, so getLabel never returns null.
        if (mLabel == null)
            mLabel = new DimLabel(getRunner());
        return mLabel;
    }

    @Override
    public void setLabel(ILabel inLabel) {
        mLabel = inLabel;
    }

    @Override
    public final void setParent(INavigations value) {
        getRunner().DoEmulatorNotImplemented("DimNavigation", "Parent");
    }

    @Override
    public final IStyle getStyle() {
        if (mStyle == null) {
            // The style is built on first access with the static control type and this navigation
            // as its owner.
            mStyle = new DimStyle(this, ControlTypes.ctStatic);
        }
        return mStyle;
    }

    @Override
    public ISavePoints getTargets() {
        getRunner().DoEmulatorNotImplemented("DimNavigation", "Targets");
        // Callers get null after the not-implemented report.
        return null;
    }

    @Override
    public NavigationTypes getType() {
        return mType;
    }


    @Override
    public DimSaveableData Save() {
        DimSaveableData retVal = super.Save();
        // Style and label are written only if they were ever created or set, so untouched
        // navigations save just the base data and the flag.
        if (mStyle != null)
            retVal.setItem("Style", mStyle.Save());
        if (mLabel != null)
            retVal.setItem("Label", ((DimLabel) mLabel).Save());
        retVal.SaveWithDefault("IsRemoved", this.mIsRemoved, this.mDefaultIsRemoved);
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);
        DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
        // A style is restored only if one exists now and the data holds one. Otherwise the style
        // is dropped, and the next getStyle builds a fresh one.
        if ((mStyle != null) && (data.ContainsKey("Style")))
            mStyle.Restore((DimSaveableData) data.getItem("Style"));
        else
            mStyle = null;
        // Without both a current label and saved label data, the label is replaced by a blank
        // runner-only label, even one set earlier through setLabel.
        if ((mLabel != null) && (data.ContainsKey("Label")))
            ((DimLabel) mLabel).Restore((DimSaveableData) data.getItem("Label"));
        else
            mLabel = new DimLabel(getRunner());
        // The constructor's value is passed as the fallback, so a navigation built removed falls
        // back to removed.
        mIsRemoved = data.LoadWithDefault("IsRemoved", mDefaultIsRemoved);
    }


    public String toString() {
        // Shows the type through its string form inside "DimNavigation[...]".
        return String.format("DimNavigation[%1$s]", mType);
    }
}

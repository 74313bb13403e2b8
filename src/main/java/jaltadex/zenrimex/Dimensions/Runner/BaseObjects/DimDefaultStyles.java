/*
 * Serves as the root of the default style tree for the script runner. Each child style (Default,
 * Navigation, Grids, Labels, Categories, Questions) is created on the first call to its getter
 * with this object as parent. It is then cached in a field and returned on every later call.
 * Because the same instance comes back each time, changes a script makes through one call are seen
 * by later calls.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.GridStyleTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.LabelStylesTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategoryStyles;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IDefaultStyles;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestionStyles;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyles;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimDefaultStyles extends DimBaseObject implements IDefaultStyles {
    public DimDefaultStyles(DimScriptRunner inRunner) {
        super(inRunner);
    }

    private DimCategoryStyles mCategories;
    private DimQuestionStyles mQuestions;
    private DimStyle mDefault;
    private DimStyles mGrids;
    private DimStyles mLabels;

    public final IStyle getDefault() {
        if (mDefault == null) {
            mDefault = new DimStyle(this, ControlTypes.ctStatic);
        }
        return mDefault;
    }

    public final IStyles getGrids() {

        // Grids and Labels share the DimStyles type and differ only in the enum class passed in:
        // GridStyleTypes here and LabelStylesTypes below.
        if (mGrids == null) {
            mGrids = new DimStyles(this, GridStyleTypes.class);
        }
        return mGrids;
    }

    @Override
    public IStyles getLabels() {

        if (mLabels == null) {
            mLabels = new DimStyles(this, LabelStylesTypes.class);
        }
        return mLabels;
    }

    private DimStyle mNavigation;

    @Override
    public IStyle getNavigation() {
        // Navigation is built like Default, as a DimStyle with ctStatic, but it is a separate
        // instance, so changing one leaves the other as it was.
        if (mNavigation == null) {
            mNavigation = new DimStyle(this, ControlTypes.ctStatic);
        }
        return mNavigation;
    }

    public Object GetDefaultStylesXML() {
        return GetDefaultStylesXML(false);
    }

    /**
     * Both overloads end here; the flag is not read, and the result is null once the runner has
     * been told.
     */
    public Object GetDefaultStylesXML(boolean UseCascadedStyles) {
        getRunner().DoEmulatorNotImplemented("DimDefaultStyles", "GetDefaultStylesXML");
        return null;
    }

    public final ICategoryStyles getCategories() {
        if (mCategories == null) {
            mCategories = new DimCategoryStyles(this);
        }
        return mCategories;
    }

    public final IQuestionStyles getQuestions() {
        if (mQuestions == null) {
            mQuestions = new DimQuestionStyles(this);
        }
        return mQuestions;
    }

    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Default";
    }

}

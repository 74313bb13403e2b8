/*
 * Answers whether the previous, next, start and end navigation buttons should be hidden. It does
 * this by looking up the matching navigation in the engine runner's IOM.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimNavigation;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.NavigationTypes;
import jaltadex.zenrimex.execute_engine.ISurveyExecutionProvider;

/// The scripting script executed upon each framework navigate.
public class MDDScript implements ISurveyExecutionProvider {

    private ScriptableAndroidSurvey mEngine;

    public MDDScript(ScriptableAndroidSurvey inSPS) {
        mEngine = inSPS;
    }


    public boolean getHideBack() {
        boolean retVal = this.CheckNavigation(NavigationTypes.nvPrev);
        return retVal;
    }


    /**
     * Start and end are reported as hidden unconditionally, as getHideEnd does too.
     */
    public boolean getHideStart() {
        boolean retVal = true;
        return retVal;
    }


    public boolean getHideEnd() {
        boolean retVal = true;
        return retVal;
    }


    public boolean getHideForward() {
        boolean retVal = this.CheckNavigation(NavigationTypes.nvNext);
        return retVal;
    }

    /**
     * Reports hidden by default: when there is no runner, when the navigation is not found, or
     * when any lookup throws, since the exception is swallowed. Only a navigation that is found,
     * is not removed, and whose own style and label style are both visible gives false.
     */
    private boolean CheckNavigation(NavigationTypes inType) {
        boolean retVal = true;
        if (this.mEngine.getRunner() != null) {
            try {
                DimNavigation nav = (DimNavigation) this.mEngine.getRunner().getIOM().getNavigations().getItem(inType);
                if (nav != null) {
                    if (nav.getStyle().getHidden() || nav.getIsRemoved() || nav.getLabel().getStyle().getHidden())
                        retVal = true;
                    else
                        retVal = false;
                }
            } catch (Exception ignored) {
            }
        }

        return retVal;
    }
}

/*
 * Gives scripts display settings: the top banner image (attachment id, size percentage, fill
 * width) stored on the engine, screen facts and screenshots from the device manager, and font
 * scaling for a question's text, topics and answers. The banner settings are the only state it
 * saves; Save reads them from the engine and Restore writes them back, with null restore data
 * setting the defaults. Named font sizes are turned into percentages and passed to the percent
 * setters, which act only when the question has an executing counterpart.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestion;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSaveableData;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.DimUtils;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;

public class DimUI extends DimWrapper {
    public DimUI(DimScriptRunner inRunner) {
        super(inRunner);
        // DimWrapper's constructor already calls Restore(null) because getSupportsSaveable is true
        // here, so this second call writes the defaults to the engine again.
        Restore(null);
    }

    /**
     * These three override the DimWrapper defaults, which are true, false and false respectively.
     */
    @Override
    public boolean getSaveByStranger() {
        return false;
    }

    @Override
    public boolean getSupportsSaveable() {
        return true;
    }

    @Override
    public boolean getReuseInstance() {
        return true;
    }

    public void SetTopBannerImageFillWidth(boolean inValue) {
        getRunner().getEngine().setHeaderAttachmentFillWidth(inValue);
    }

    public void SetTopBannerImagePercentage(int inSize) {
        getRunner().getEngine().setHeaderAttachmentPercentage(inSize);
    }

    /**
     * The text is formatted with DimUtils.Format for the runner before being parsed as a Guid.
     * Null or empty text resets the banner to Guid.Empty.
     */
    public void SetTopBannerImage(String inText) {
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inText)) {
            getRunner().getEngine().setHeaderAttachment(new Guid(DimUtils.Format(getRunner(), null, inText)));
        } else {
            getRunner().getEngine().setHeaderAttachment(Guid.Empty);
        }
    }

    public double getScreenSizeInInches() {
        return getRunner().getEngine().GetDeviceMgr().getScreenSizeInInches();
    }

    public int getScreenCount() {
        return getRunner().getEngine().GetDeviceMgr().getScreenCount();
    }

    public int getScreenWidth() {
        return getRunner().getEngine().GetDeviceMgr().getScreenWidth();
    }

    public int getScreenHeight() {
        return getRunner().getEngine().GetDeviceMgr().getScreenHeight();
    }

    public int getScreenRotation() {
        return getRunner().getEngine().GetDeviceMgr().getScreenRotation();
    }

    public double GetScreenSizeInInches(int inScreen) {
        return getRunner().getEngine().GetDeviceMgr().GetScreenSizeInInches(inScreen);
    }

    public int GetScreenWidth(int inScreen) {
        return getRunner().getEngine().GetDeviceMgr().GetScreenWidth(inScreen);
    }

    public int GetScreenHeight(int inScreen) {
        return getRunner().getEngine().GetDeviceMgr().GetScreenHeight(inScreen);
    }

    public int GetScreenRotation(int inScreen) {
        return getRunner().getEngine().GetDeviceMgr().GetScreenRotation(inScreen);
    }

    public boolean GetScreenPrimary(int inScreen) {
        return getRunner().getEngine().GetDeviceMgr().GetScreenPrimary(inScreen);
    }

    public void TakeScreenshot() {
        getRunner().getEngine().GetDeviceMgr().TakeScreenshot();
    }

    /**
     * Turns a font size name into a percent as 10 times its value plus 100: a value of 2 gives
     * 120, -1 gives 90, and 0 gives 100. The name must match an eFontSize constant.
     */
    public void SetQuestionFontScale(DimQuestion inQuestion, String inSize) {
        SetQuestionFontScalePercent(inQuestion, (10 * eFontSize.valueOf(inSize).getValue()) + 100);
    }

    /**
     * Does nothing when the question has no executing counterpart, and the requested scale is not
     * kept anywhere.
     */
    public void SetQuestionFontScalePercent(DimQuestion inQuestion, int inPercent) {
        if (inQuestion.getExecuteQuestion() != null) {
            inQuestion.getExecuteQuestion().setFontScalePercent(inPercent);
        }
    }

    public void SetQuestionTopicFontScale(DimQuestion inQuestion, String inSize) {
        SetQuestionTopicFontScalePercent(inQuestion, (10 * eFontSize.valueOf(inSize).getValue()) + 100);
    }

    /**
     * Topics and answers first have their named scale set to Regular and then get the percent,
     * whereas the question text gets only the percent.
     */
    public void SetQuestionTopicFontScalePercent(DimQuestion inQuestion, int inPercent) {
        if (inQuestion.getExecuteQuestion() != null) {
            inQuestion.getExecuteQuestion().setTopicsFontScale(eFontSize.Regular);
            inQuestion.getExecuteQuestion().setTopicsFontScalePercent(inPercent);
        }
    }

    public void SetQuestionAnswerFontScale(DimQuestion inQuestion, String inSize) {
        SetQuestionAnswerFontScalePercent(inQuestion, (10 * eFontSize.valueOf(inSize).getValue()) + 100);
    }

    public void SetQuestionAnswerFontScalePercent(DimQuestion inQuestion, int inPercent) {
        if (inQuestion.getExecuteQuestion() != null) {
            inQuestion.getExecuteQuestion().setAnswersFontScale(eFontSize.Regular);
            inQuestion.getExecuteQuestion().setAnswersFontScalePercent(inPercent);
        }
    }

    @Override
    public DimSaveableData Save() {
        // The defaults here (Guid.Empty, 10, false) must stay equal to the ones used in Restore. A
        // null fill-width setting on the engine is saved as false.
        DimSaveableData retVal = super.Save();
        retVal.SaveWithDefault("HeaderAttachment", getRunner().getEngine().getHeaderAttachment(), Guid.Empty);
        retVal.SaveWithDefault("HeaderAttachmentPercentage", getRunner().getEngine().getHeaderAttachmentPercentage(), 10);
        retVal.SaveWithDefault("HeaderAttachmentFillWidth", getRunner().getEngine().getHeaderAttachmentFillWidth() == null ? false : getRunner().getEngine().getHeaderAttachmentFillWidth().booleanValue(), false);
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);
        // GetSafe is used because the constructors pass null here; the loads then fall back to
        // Guid.Empty, 10 and false.
        DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
        getRunner().getEngine().setHeaderAttachment(data.LoadWithDefault("HeaderAttachment", Guid.Empty));
        getRunner().getEngine().setHeaderAttachmentPercentage(data.LoadWithDefault("HeaderAttachmentPercentage", 10));
        getRunner().getEngine().setHeaderAttachmentFillWidth(data.LoadWithDefault("HeaderAttachmentFillWidth", false));
    }
}

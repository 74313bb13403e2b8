/*
 * Models a font style for the script runner whose Effects value is a bitmask of FontEffects flags.
 * The constructor seeds that mask from the parent: a DimQuestion's logic question or a
 * DimCategory's answer decides whether bold, italic and underline are on. Any other parent starts
 * with no flags. Effects is the only value kept and the only one Save and Restore carry, while
 * Family, Size and IsEmpty report to the runner and return fixed values.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.FontEffects;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IFontStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.IAnswer;

public class DimFontStyle extends DimBaseObject implements IFontStyle {

    public DimFontStyle(DimBaseObject inO) {
        super(inO);
        if (inO instanceof DimQuestion && ((DimQuestion) inO).getExecuteQuestion() != null) {
            ExecuteQuestion ques = ((DimQuestion) inO).getExecuteQuestion();
            // Bold is inverted for questions: it is set unless NoUseBold is true, so a question
            // with no flags gets bold, while a category gets bold only when UseBold is true.
            if (!ques.getLogicQuestion().getNoUseBold()) {
                mEffects |= FontEffects.feBold.getValue();
            }
            if (ques.getLogicQuestion().getUseItalic()) {
                mEffects |= FontEffects.feItalic.getValue();
            }
            if (ques.getLogicQuestion().getUseUnderline()) {
                mEffects |= FontEffects.feUnderline.getValue();
            }

        } else if (inO instanceof DimCategory && ((DimCategory) inO).getIAnswer() != null) {
            IAnswer ans = ((DimCategory) inO).getIAnswer();
            if (ans.getUseBold()) {
                mEffects |= FontEffects.feBold.getValue();
            }
            if (ans.getUseItalic()) {
                mEffects |= FontEffects.feItalic.getValue();
            }
            if (ans.getUseUnderline()) {
                mEffects |= FontEffects.feUnderline.getValue();
            }

        }

    }

    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Family";
    }


    /**
     * This 0 initializer runs right after super(inO) and before the rest of the constructor body,
     * so the |= steps above start from 0. For example, a question with NoUseBold false and
     * UseItalic true ends with feBold | feItalic.
     */
    private int mEffects = 0;

    public final int getEffects() {
        return mEffects;
    }

    public final void setEffects(int value) {
        mEffects = value;
    }

    public final String getFamily() {
        getRunner().DoEmulatorNotImplemented("DimFontStyle", "Family");
        return "";
    }

    public final void setFamily(String value) {
        getRunner().DoEmulatorNotImplemented("DimFontStyle", "Family");
    }

    public final boolean getIsEmpty() {
        getRunner().DoEmulatorNotImplemented("DimFontStyle", "IsEmpty");
        return true;
    }

    public final int getSize() {
        getRunner().DoEmulatorNotImplemented("DimFontStyle", "Size");
        return 0;
    }

    public final void setSize(int value) {
        getRunner().DoEmulatorNotImplemented("DimFontStyle", "Size");
    }

    @Override
    public DimSaveableData Save() {
        DimSaveableData retVal = super.Save();
        retVal.setItem("Effects", mEffects);
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);
        // Effects is read straight back from the saved data as an Integer, the same boxed value
        // Save wrote.
        mEffects = (Integer) inRestoreInformation.getItem("Effects");
    }
}

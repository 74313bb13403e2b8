/*
 * Lets scripts flag or unflag the current interview, read and write subject data, and read the
 * survey status as text. Scripts can also get or set interview extra fields named by a string.
 * Both extra-field methods turn the name into an eInterviewExtraField constant and report any
 * failure as an emulator message instead of throwing into the script.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.eInterviewExtraField;

public class DimSTGSubject extends DimWrapper {

    public DimSTGSubject(DimScriptRunner inRunner) {
        super(inRunner);
    }

    public void FlagInterview(String inComment) {
        getRunner().getEngine().getUserAccesiableUserLogic().FlagInterview(inComment);
    }

    public void ClearFlag() {
        getRunner().getEngine().getUserAccesiableUserLogic().ClearFlag();
    }

    /**
     * Any exception from an unknown field name, the operand conversion or the engine call is
     * caught and reported. The script then goes on, and nothing is written.
     */
    public void SetInterviewExtraField(String inField, RunnerOperand inValue) {

        try {
            eInterviewExtraField field = DotNetToJavaStringHelper.SearchEnum(eInterviewExtraField.class, inField);
            getRunner().getEngine().SetInterviewExtraField(field, inValue.ToDvar());
        } catch (Exception e) {
            getRunner().DoEmulatorMessage(String.format("SetInterviewExtraField [%1$s] failed: %2$s", inField, e));
        }
    }

    /**
     * Returns null when the name does not resolve or the engine call throws, so scripts must
     * handle a null result.
     */
    public DVar GetInterviewExtraField(String inField) {
        DVar retVal = null;
        try {
            eInterviewExtraField field = DotNetToJavaStringHelper.SearchEnum(eInterviewExtraField.class, inField);
            retVal = getRunner().getEngine().GetInterviewExtraField(field);
        } catch (Exception e) {
            getRunner().DoEmulatorMessage(String.format("GetInterviewExtraField [%1$s] failed: %2$s", inField, e));
        }
        return retVal;
    }

    public String getSubjectData() {
        return getRunner().getEngine().getUserAccesiableUserLogic().getSubjectData();
    }

    public void setSubjectData(String value) {
        getRunner().getEngine().getUserAccesiableUserLogic().setSubjectData(value);
    }

    public String getSurveyStatus() {
        return getRunner().getEngine().getSurveyStatus().toString();
    }

}

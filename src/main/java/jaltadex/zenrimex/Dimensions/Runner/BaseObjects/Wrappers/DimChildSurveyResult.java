/*
 * Read-only wrapper that exposes one child survey record to scripts, with each getter returning
 * the matching field of the record passed to the constructor.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.Guid;

import java.util.Date;

public class DimChildSurveyResult extends DimWrapper {

    private UILogic.ChildSurveResult mResult;

    /**
     * Leaves the record null, so every getter throws NullPointerException on an object built this
     * way.
     */
    public DimChildSurveyResult(DimScriptRunner inRunner) {
        super(inRunner);
    }

    /**
     * DimChildMgr.GetChildSurvey uses this constructor and calls it only with a non-null record.
     */
    public DimChildSurveyResult(DimScriptRunner inRunner,UILogic.ChildSurveResult inResult) {
        super(inRunner);
        mResult = inResult;
    }

    public Guid getSurveyID() {
        return mResult.SurveyID;
    }

    public String getSurveyName() {
        return mResult.SurveyName;
    }

    public Date getTimeStamp() {
        return mResult.TimeStamp;
    }

    public String getSubjectData() {
        return mResult.SubjectData;
    }

    public int getSubjectID() {
        return mResult.SubjectID;
    }

    public boolean getCompleted() {
        return mResult.Completed;
    }

    public String getSurveyDeviceIndex() {
        return mResult.SurveyDeviceIndex;
    }

    public String getDeviceIndex() {
        return mResult.DeviceIndex;
    }
}

/*
 * Describes which survey to start and how (id or name, device index, load-only and show-tasks
 * flags, task id, free-form external name/value pairs) and moves that description across an
 * Intent. WriteToIntent and ReadFromIntent use the same STGSSP_ keys, so a value written by one
 * comes back through the other. Extras missing on the reading side fall back to the constructor
 * defaults. GetDescription renders the same fields as one line of text for logging or display.
 */
package jaltadex.zenrimex.cmdline;

import android.content.Intent;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;

import java.util.HashMap;
import java.util.Map;

public class STGStartSurveyParams {

    public Guid SurveyID;
    public String SurveyName;
    public String DeviceIndex;
    public HashMap<String, String> ExternParams;
    public boolean OnlyLoad;
    public boolean ShowTasks;
    public int TaskID;

    /**
     * These defaults apply whenever an Intent lacks the matching extra: empty survey id, both
     * flags off, and TaskID -1.
     */
    public STGStartSurveyParams() {
        this.SurveyID = Guid.Empty;
        this.OnlyLoad = false;
        this.ShowTasks = false;
        this.TaskID = -1;
    }


    public static STGStartSurveyParams ReadFromIntent(Intent inIntent) {
        String surveyID = inIntent.getStringExtra("STGSSP_SurveyID");

        STGStartSurveyParams WorkItem = new STGStartSurveyParams();
        // A missing or empty id string yields Guid.Empty, so SurveyID is not null after reading
        // and WriteToIntent can call toString on it.
        WorkItem.SurveyID = (DotNetToJavaStringHelper.isNullOrEmpty(surveyID) ? Guid.Empty : new Guid(surveyID));
        WorkItem.SurveyName = inIntent.getStringExtra("STGSSP_SurveyName");
        try {
            WorkItem.DeviceIndex = inIntent.getStringExtra("STGSSP_DeviceIndex");
        } catch (Exception ex) {

        }

        try {
            // The hasExtra checks here and below leave the constructor defaults in place when a
            // key is absent.
            if (inIntent.hasExtra("STGSSP_OnlyLoad")) {
                WorkItem.OnlyLoad = inIntent.getBooleanExtra("STGSSP_OnlyLoad", false);
            }
        } catch (Exception ex) {

        }
        try {
            if (inIntent.hasExtra("STGSSP_ShowTasks")) {
                WorkItem.ShowTasks = inIntent.getBooleanExtra("STGSSP_ShowTasks", false);
            }
        } catch (Exception ex) {

        }
        try {
            if (inIntent.hasExtra("STGSSP_TaskID")) {
                WorkItem.TaskID = inIntent.getIntExtra("STGSSP_TaskID", -1);
            }
        } catch (Exception ex) {

        }

        // read extern params
        WorkItem.ExternParams = new HashMap<String, String>();
        // External params are stored as a count plus 1-based pairs; e.g. STGSSP_EXTERN_CNT 2 reads
        // NAME_1/VALUE_1 and then NAME_2/VALUE_2. A missing count gives 0 and an empty map. A
        // missing name or value is stored as a null key or value, and a repeated name keeps the
        // later value.
        int count = inIntent.getIntExtra("STGSSP_EXTERN_CNT", 0);
        for (int i = 1; i <= count; i++) {
            String currName = inIntent.getStringExtra("STGSSP_EXTERN_NAME_" + Integer.toString(i));
            String currValue = inIntent.getStringExtra("STGSSP_EXTERN_VALUE_" + Integer.toString(i));
            WorkItem.ExternParams.put(currName, currValue);
        }

        return (WorkItem);
    }

    public void WriteToIntent(Intent inIntent) {
        inIntent.putExtra("STGSSP_SurveyID", this.SurveyID.toString());
        inIntent.putExtra("STGSSP_SurveyName", this.SurveyName);
        inIntent.putExtra("STGSSP_DeviceIndex", this.DeviceIndex);
        inIntent.putExtra("STGSSP_OnlyLoad", this.OnlyLoad);
        inIntent.putExtra("STGSSP_ShowTasks", this.ShowTasks);
        inIntent.putExtra("STGSSP_TaskID", this.TaskID);

        // write extern params
        if (this.ExternParams != null) {
            // No count is written when ExternParams is null, and ReadFromIntent reads that back as
            // 0 and an empty map. Pairs are numbered in the HashMap's iteration order, which
            // HashMap does not tie to insertion order.
            inIntent.putExtra("STGSSP_EXTERN_CNT", this.ExternParams.size());

            int i = 1;
            for (Map.Entry<String, String> kp : this.ExternParams.entrySet()) {
                inIntent.putExtra("STGSSP_EXTERN_NAME_" + Integer.toString(i), kp.getKey());
                inIntent.putExtra("STGSSP_EXTERN_VALUE_" + Integer.toString(i), kp.getValue());

                i++;
            }
        }
    }

    public String GetDescription() {
        String ret;
        ret = "N/A";
        try {
            // The SurveyName slot shows the name only when Guid.IsNullOrEmpty(SurveyID) is true
            // and "N/A" otherwise; e.g. a survey chosen by id prints SurveyName[N/A]. If
            // formatting throws, the method returns plain "N/A".
            ret = String.format("SurveyID[%1$s], SurveyName[%2$s], DeviceIndex[%3$s], OnlyLoad[%4$s], ShowTasks[%5$s], TaskID[%6$s]",
                    this.SurveyID,
                    Guid.IsNullOrEmpty(this.SurveyID) ? this.SurveyName : "N/A",
                    this.DeviceIndex,
                    this.OnlyLoad,
                    this.ShowTasks,
                    this.TaskID
            );
        } catch (Exception ex) {
        }

        return (ret);
    }
}

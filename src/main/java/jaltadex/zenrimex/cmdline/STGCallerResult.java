/*
 * Carries the outcome of an operation (success flag, error text, start-survey status fields with
 * the _SS suffix, sync failure flags with the _SY suffix, and output variables) and flattens it
 * into Intent extras under fixed STG_ keys. Callers fill the public fields first and then call
 * WriteToIntent on the Intent that carries the reply.
 */
package jaltadex.zenrimex.cmdline;

import android.content.Intent;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

public class STGCallerResult {

    public boolean Success;
    public String ErrorText;
    public IVariables OutputParams;
    public boolean START_SURVEY_SubjectSubmitted;

    public boolean START_SURVEY_CouldNotSync;
    public String START_SURVEY_DeviceIndex;
    public String START_SURVEY_Status;

    public boolean SYNC_ResultsFailed;
    public boolean SYNC_SurveysFailed;

    /**
     * Output variables go out as STG_OUT_COUNT plus one STG_OUTPUT_<name> string per variable,
     * each value converted with ToInvariantString. A null or empty OutputParams still writes a
     * count of 0, so a reader always finds the count key.
     */
    public void WriteToIntent(Intent inIntent) {
        inIntent.putExtra("STG_SUCCESS", this.Success);
        inIntent.putExtra("STG_ERROR", this.ErrorText);

        inIntent.putExtra("STG_SUBJECTSUBMIT_SS", this.START_SURVEY_SubjectSubmitted);
        inIntent.putExtra("STG_COULDNOTSYNCFOR_SS", this.START_SURVEY_CouldNotSync);
        inIntent.putExtra("STG_DEVICEINDEX_SS", this.START_SURVEY_DeviceIndex);
        inIntent.putExtra("STG_STATUS_SS", this.START_SURVEY_Status);

        inIntent.putExtra("STG_RESULTSFAILED_SY", this.SYNC_ResultsFailed);
        inIntent.putExtra("STG_SURVEYSFAILED_SY", this.SYNC_SurveysFailed);

        // write Output params
        if (this.OutputParams != null && this.OutputParams.getCount() > 0) {
            // refresh count
            inIntent.putExtra("STG_OUT_COUNT", this.OutputParams.getCount());

            // refresh values
            String[] arNames = this.OutputParams.getNames();
            for (String currName : arNames) {
                try {
                    // An entry that throws is logged and skipped while the rest are still written,
                    // so STG_OUT_COUNT (the full getCount()) can exceed the number of STG_OUTPUT_
                    // extras actually present.
                    String currValue = this.OutputParams.ginItem(currName).ToInvariantString();
                    inIntent.putExtra("STG_OUTPUT_".concat(currName), currValue);
                } catch (Exception ex) {
                    Logger.LogException("trying to add STG_OUTPUT_ entry", ex);
                }
            }

        } else {
            inIntent.putExtra("STG_OUT_COUNT", 0);
        }
    }


}

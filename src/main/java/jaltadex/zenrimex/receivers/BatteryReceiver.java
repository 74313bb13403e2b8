/*
 * Reacts to a battery broadcast by logging a low-battery message with the charge level, showing it
 * through the current survey if one is active, and adding a BatteryLow entry to the subject log.
 * Each of the three stages has its own try block, so an exception in one does not stop the next.
 */
package jaltadex.zenrimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.SubjectLogManager;

import java.util.Locale;

public class BatteryReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		String sBatteryLevel = "Unknown";
		try {
			int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The level is reported as a fraction of the scale, e.g. level 15 with scale 100 gives
			// 0.15; Locale.US keeps the decimal separator a dot.
			float dur = (float) nLevel / nScale;
			sBatteryLevel = String.format(Locale.US,"%1$.2f", dur);
		} catch (Exception e) {
		}
		String strMsg = String.format("Low battery warning received! Battery[%1$s]", sBatteryLevel);
		try {
			Logger.LogMessage(strMsg);
			AndroidSurvey survey = UILogic.GetInstance().GetCurrSurvey();
			if (survey != null)
				survey.DoEmulatorMessage(strMsg);
		} catch (Exception ex) {
			Logger.LogError("Low battery warning received!, Exception[%1$s]", Utils.GetException(ex));
		}

		try {
			AndroidSurvey survey = UILogic.GetInstance().GetCurrSurvey();
			// Without a survey the entry is filed under Guid.Empty with no device index; with a
			// survey but no current subject the device index stays empty.
			if (survey != null) {
				String sDeviceIndex = "";
				if (survey.getCurrentSubject() != null)
					sDeviceIndex = survey.getCurrentSubject().GetDisplayDeviceIndex();
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.BatteryLow,
						survey.getUsableSurveyID(), sDeviceIndex, strMsg);
			} else {
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.BatteryLow,
						Guid.Empty, "", strMsg);
			}
		} catch (Exception e) {
		}

	}
}

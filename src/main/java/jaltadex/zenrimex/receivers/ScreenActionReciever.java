/*
 * Logs screen-off, screen-on and shutdown broadcasts to the subject log while the current survey
 * has a subject open in its question form. On screen-off it can also shorten the subject's net
 * duration by the device screen timeout. That happens only when the survey asks for it and no
 * interaction came within that timeout. Failures are reported to the server log instead of
 * propagating.
 */
package jaltadex.zenrimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;

import java.util.Date;

public class ScreenActionReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SubjectLogManager subjectManager = SubjectLogManager.GetInstance();
			AndroidSurvey survey = UILogic.GetInstance().GetCurrSurvey();
			if (survey != null) {
				Subject subject = survey.getCurrentSubject();
				// Only log while a subject is open in the question form
				if (subject != null && survey.getQuestionForm() != null) {
					if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						subjectManager.AddLog(
								SubjectLogManager.eSubjectLogAction.DeviceSleep, survey, subject,
								XMLConvert.DateToString(new Date()));
						// Read the device screen timeout setting
						int timeout = Settings.System.getInt(context.getContentResolver(),
								Settings.System.SCREEN_OFF_TIMEOUT);
						// Compare the current time with the last interaction time (timeout > last interaction)
						if (survey.getSurvey().getReduceScreenTimeoutFromNetDuration()
								&& SystemClock.elapsedRealtime() - survey.getLastInteraction() > timeout) {
							// Example: a 30000 ms timeout with the last interaction 45000 ms of
							// elapsed real time ago passes the check, and 30 seconds are removed.
							// Locking on the subject serialises this change with other code that
							// synchronises on the same subject.
							synchronized (subject) {
								survey.ChangeClientDuration(subject, -(timeout / 1000));
								survey.DoEmulatorMessage(String.format("Removed %1$s seconds from Net Duration due to screen timeout settings ",
										timeout / 1000));
							}
						}
					} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						subjectManager.AddLog(
								SubjectLogManager.eSubjectLogAction.DeviceWakeUp, survey, subject,
								XMLConvert.DateToString(new Date()));
					} else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)
							|| intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWEROFF")) {
						// The quick-boot power-off action is matched case-insensitively and is
						// logged the same as a standard shutdown.
						subjectManager.AddLog(
								SubjectLogManager.eSubjectLogAction.DeviceShutDown, survey,subject,
								XMLConvert.DateToString(new Date()));
					}
				}
			}
		} catch (Exception e) {
			ServerLogManager.GetInstance().AddServerLog("Failed writing to SubjectActionLog: ScreenActionReceiver" + XMLConvert.DateToString(new Date()));
		}
	}

}

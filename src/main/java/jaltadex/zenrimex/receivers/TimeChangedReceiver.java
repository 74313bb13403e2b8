/*
 * Detects wall-clock jumps and time-zone changes when a time broadcast arrives. It compares the
 * gap between System.currentTimeMillis and elapsedRealtime, and the zone offset, against values
 * kept on UILogic. When either changed, it holds mTimeChangeTimerSyncer while it builds a message,
 * stores the new gap as the baseline, flags the current subject through QCUtils or shows the
 * message, and writes a TimeChanged subject log entry. The finally block always refreshes the
 * formatters and the saved time and zone, so the next broadcast compares against now.
 */
package jaltadex.zenrimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.QCUtils;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Handles device date/time changes.<br/> A time change is detected by
 * comparing the current offset between the wall clock and the elapsed real
 * time with the last saved offset; a time zone change is detected by comparing
 * the current time zone offset with the last saved one.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String strMsg = "";
		boolean bAcquired = false;
		try {
			// Nothing is compared until a baseline gap has been saved; the finally block still
			// runs after this return and records the current time and zone.
			if (UILogic.GetInstance() == null || UILogic.GetInstance().mLastSavedCurrTime == null
					|| UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff == 0) {
				// We still didnt init the last currTime.
				return;
			}
			java.util.Date dtNow = new Date();

			long nSinceBootSystemTime = System.currentTimeMillis();
			long nSinceBootRealTime = SystemClock.elapsedRealtime();
			// This gap only moves when the wall clock is set, since elapsedRealtime counts
			// steadily from boot.
			long nCurrRealTimeDiff = nSinceBootSystemTime - nSinceBootRealTime;
			long diffInMillies = Math.abs(nCurrRealTimeDiff - UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff);
			// convert truncates, so a shift of 179999 ms counts as 2 minutes and is not reported,
			// while 180000 ms counts as 3 and is.
			long diff = TimeUnit.MINUTES.convert(diffInMillies, TimeUnit.MILLISECONDS);		
			// Changes of up to 2 minutes are tolerated
			boolean bDeviceTimeChangedMidRun = (diff > 2);
			// A saved value of -1 means no zone offset was stored yet, so no zone change is
			// reported before one exists.
			boolean bTimeZoneChanged = (UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes != -1)
					&& (UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes != UILogic.GetTimeZone(dtNow));

			if (bTimeZoneChanged || bDeviceTimeChangedMidRun) {
				// Taken only once a change is found; bAcquired tells the finally block whether to
				// release, so a failure before this line releases nothing.
				UILogic.GetInstance().mTimeChangeTimerSyncer.acquire();
				bAcquired = true;
				if (bTimeZoneChanged)
					strMsg = String.format("Device Time Zone has changed. Current TimeZone offset[%1$s (%2$s)], Old TimeZone offset[%3$s (%4$s)]", 
							UILogic.GetTimeZone(dtNow), UILogic.GetTimeZoneAsHours(UILogic.GetTimeZone(dtNow)), 
							UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes, UILogic.GetTimeZoneAsHours(UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes));

				if (bDeviceTimeChangedMidRun) {
					if (bTimeZoneChanged)
						strMsg += "\n";
					// Both system offsets are shown relative to
					// mLastSavedCurrTimeRealTimeDiffInitial, so each reads as drift since that
					// first baseline.
					strMsg += String.format("Device Time has changed. New Time[%1$s], Old Time[%2$s], New System Offset[%3$s], Old System Offset[%4$s], Offset difference[%5$s]",
							XMLConvert.DateToString(dtNow), XMLConvert.DateToString(UILogic.GetInstance().mLastSavedCurrTime),
							Utils.TimeSpanFromMilliSeconds(nCurrRealTimeDiff - UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiffInitial),
							Utils.TimeSpanFromMilliSeconds(UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff - UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiffInitial),
							Utils.TimeSpanFromMilliSeconds(diffInMillies));
				}

				// Save new TimeDiff
				UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff = nCurrRealTimeDiff;

				SubjectLogManager subjectManager = SubjectLogManager.GetInstance();
				AndroidSurvey survey = UILogic.GetInstance().GetCurrSurvey();
				Subject subject = null;
				if (survey != null) {
					boolean flagged = false;
					subject = survey.getCurrentSubject();
					if (subject != null) {
						// Flag by client time change
						flagged = QCUtils.FlagByClockChange(strMsg, survey);
						// The subject is marked as clock-changed whether or not QCUtils flagged
						// it.
						subject.setClockChangedMidRun(true);
					}
					if (!flagged) {
						// Not flagged, show the message instead
						try {
							survey.DoEmulatorMessage(strMsg);
						} catch (Exception ex) {
						}
					}
				}
				// Logged even without a survey, in which case survey and subject are passed as
				// null.
				subjectManager.AddLog(SubjectLogManager.eSubjectLogAction.TimeChanged, survey, subject, strMsg);
			}
		} catch (Exception ex) {
			ServerLogManager.GetInstance().AddServerLog("TimeChangedReceiver error " + Utils.GetException(ex));
		} finally {
			// Formatters are rebuilt on every broadcast, whether or not a change was detected.
			XMLConvert.RecreateFormatters();
			if (bAcquired)
				UILogic.GetInstance().mTimeChangeTimerSyncer.release();
			UILogic.GetInstance().mLastSavedCurrTime = new Date();
			UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes = UILogic.GetTimeZone(UILogic.GetInstance().mLastSavedCurrTime);
		}
	}
}

package jaltadex.zenrimex.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.WebService;

import java.util.Date;
import java.util.TimeZone;

public class SurveyorMeasurementsManager {
	private static SurveyorMeasurementsManager sInstance;
	private Context mContext;

	private SurveyorMeasurementsManager(Context inContext) {
		mContext = inContext;
	}

	public static SurveyorMeasurementsManager CreateInstance(Context inContext) {
		sInstance = new SurveyorMeasurementsManager(inContext);
		return sInstance;
	}

	public static SurveyorMeasurementsManager GetInstance() {
		return sInstance;
	}

	public boolean HandleSurveyorMeasurement(Guid inSurveyID, Subject inSubject, Location inLocation, boolean inLocationUpdate) {
		boolean retVal = false;
		try {
			RefObject<SurveyorMeasurement> refItem = new RefObject<SurveyorMeasurement>(null);
			// A false result writes nothing and returns false. A true result with a null argvalue
			// means no row exists yet for this user and survey.
			if (Database.GetInstance().GetSurveyorMeasurement(WebService.GetUserID(), inSurveyID, refItem)) {
				// Local wall-clock milliseconds: UTC time plus the zone offset. With a +2h offset,
				// now is 7,200,000 ms ahead of getTime().
				long now = new Date().getTime() + TimeZone.getDefault().getOffset(new Date().getTime());
				// Milliseconds since boot. This is unaffected by clock changes but restarts at
				// zero on reboot.
				long elapsed = SystemClock.elapsedRealtime();

				// don't update device time and elapsed if it's location update and we have an existing item
				boolean keepOldTime = ((refItem.argvalue != null) && inLocationUpdate);

				SurveyorMeasurement item = new SurveyorMeasurement();
				item.UserID = WebService.GetUserID();
				item.SurveyID = inSurveyID;
				item.LastUniqueNum = inSubject.getUniqueNum();
				item.DeviceTime = keepOldTime ? refItem.argvalue.DeviceTime : now;
				item.Uptime = keepOldTime ? refItem.argvalue.Uptime : elapsed;
				if (refItem.argvalue != null) {
					// The same unique number means this interview was already recorded, so Prev
					// stays. A new interview shifts the stored Curr into Prev.
					boolean isSameInterview = inSubject.getUniqueNum().equals(refItem.argvalue.LastUniqueNum);
					// With no fix, a new interview gets NaN rather than the previous interview's
					// location, so no distance is derived from stale data.
					item.CurrLatitude = inLocation != null ? inLocation.getLatitude() : (isSameInterview ? refItem.argvalue.CurrLatitude : Double.NaN);
					item.CurrLongitude = inLocation != null ? inLocation.getLongitude() : (isSameInterview ? refItem.argvalue.CurrLongitude : Double.NaN);
					item.CurrLocationTime = inLocation != null ? inLocation.getTime() : (isSameInterview ? refItem.argvalue.CurrLocationTime : -1);
					item.PrevLatitude = isSameInterview ? refItem.argvalue.PrevLatitude : refItem.argvalue.CurrLatitude;
					item.PrevLongitude = isSameInterview ? refItem.argvalue.PrevLongitude : refItem.argvalue.CurrLongitude;
					item.PrevLocationTime = isSameInterview ? refItem.argvalue.PrevLocationTime : refItem.argvalue.CurrLocationTime;
					// NaN and -1 mark "unset", so distance and time are only derived when both
					// points are known.
					if (!Double.isNaN(item.CurrLatitude) && !Double.isNaN(item.PrevLatitude) && (item.CurrLocationTime > 0) && (item.PrevLocationTime > 0)) {
						// we have previous & current locations, calculate
						if ((item.PrevLatitude != item.CurrLatitude) || (item.PrevLongitude != item.CurrLongitude)) {
							Location currLoc = new Location(LocationManager.GPS_PROVIDER);
							currLoc.setLatitude(item.CurrLatitude);
							currLoc.setLongitude(item.CurrLongitude);
							Location prevLoc = new Location(LocationManager.GPS_PROVIDER);
							prevLoc.setLatitude(item.PrevLatitude);
							prevLoc.setLongitude(item.PrevLongitude);
							inSubject.setMetersFromLastInterview((int) prevLoc.distanceTo(currLoc));
						}
						if (item.CurrLocationTime != item.PrevLocationTime) {
							// Integer seconds from fix times, truncated: 90,500 ms gives 90.
							inSubject.setSecondsFromLastInterview((int) ((item.CurrLocationTime - item.PrevLocationTime) / 1000));
						}
					}

					// Fallback used only when fix times gave nothing and the call is not a
					// location update. Uptime stored 1,000,000 and elapsed 1,300,000 gives 300 s.
					if ((inSubject.getSecondsFromLastInterview() == null) && (!inLocationUpdate)) {
						Integer val = null;
						// A smaller elapsed value means a reboot, so the device-time difference is
						// used instead.
						if (elapsed > refItem.argvalue.Uptime) {
							val = (int) ((elapsed - refItem.argvalue.Uptime) / 1000);
						} else if (now > refItem.argvalue.DeviceTime) {
							val = (int) ((now - refItem.argvalue.DeviceTime) / 1000);
						}
						if (val != null)
							inSubject.setSecondsFromLastInterview(val);
					}
					retVal = Database.GetInstance().UpdateSurveyorMeasurement(item);
				} else {
					// The first record has no Prev, so nothing is derived. Prev fields keep the
					// NaN/-1 set by the constructor.
					if (inLocation != null) {
						item.CurrLatitude = inLocation.getLatitude();
						item.CurrLongitude = inLocation.getLongitude();
						item.CurrLocationTime = inLocation.getTime();
					}
					retVal = Database.GetInstance().AddSurveyorMeasurement(item);
				}
			}
		} catch (Exception ex) {
			// Failures are logged and reported as false, never thrown.
			Logger.LogError(R.string.ERROR_SMM001E, new Object[] { inSurveyID, inSubject.getUniqueNum(), Utils.GetException(ex) });
		}
		return retVal;

	}

	/**
	 * One stored row per user and survey. NaN coordinates and -1 times mean "not set".
	 */
	public static class SurveyorMeasurement {
		public SurveyorMeasurement() {
			DeviceTime = -1;
			Uptime = -1;
			CurrLatitude = Double.NaN;
			CurrLongitude = Double.NaN;
			CurrLocationTime = -1;
			PrevLatitude = Double.NaN;
			PrevLongitude = Double.NaN;
			PrevLocationTime = -1;
		}

		/**
		 * Columns are read in query order 0..10. Each literal index equals idx at its isNull
		 * check, so reordering columns means changing both.
		 */
		public SurveyorMeasurement(Cursor c) {
			DeviceTime = -1;
			Uptime = -1;
			CurrLatitude = Double.NaN;
			CurrLongitude = Double.NaN;
			CurrLocationTime = -1;
			PrevLatitude = Double.NaN;
			PrevLongitude = Double.NaN;
			PrevLocationTime = -1;

			int idx = 0;
			this.UserID = c.getString(idx++);
			this.SurveyID = new Guid(c.getString(idx++));
			this.LastUniqueNum = new Guid(c.getString(idx++));
			this.DeviceTime = c.getLong(idx++);
			this.Uptime = c.getLong(idx++);
			this.CurrLatitude = !c.isNull(idx++) ? c.getDouble(5) : Double.NaN;
			this.CurrLongitude = !c.isNull(idx++) ? c.getDouble(6) : Double.NaN;
			this.CurrLocationTime = !c.isNull(idx++) ? c.getLong(7) : -1;
			this.PrevLatitude = !c.isNull(idx++) ? c.getDouble(8) : Double.NaN;
			this.PrevLongitude = !c.isNull(idx++) ? c.getDouble(9) : Double.NaN;
			this.PrevLocationTime = !c.isNull(idx++) ? c.getLong(10) : -1;
		}

		public String UserID;
		public Guid SurveyID;
		public long DeviceTime;
		public long Uptime;
		public Guid LastUniqueNum;
		public double CurrLatitude;
		public double CurrLongitude;
		public long CurrLocationTime;
		public double PrevLatitude;
		public double PrevLongitude;
		public long PrevLocationTime;

		/**
		 * An update leaves UserID and SurveyID out, so the row's key columns are never rewritten.
		 */
		public ContentValues GetContentValues(boolean inUpdate) {
			ContentValues retVal = new ContentValues();
			if (!inUpdate) {
				retVal.put("UserID", this.UserID);
				retVal.put("SurveyID", this.SurveyID.toString());
			}
			retVal.put("DeviceTime", this.DeviceTime);
			retVal.put("UpTime", this.Uptime);
			retVal.put("LastUniqueNum", this.LastUniqueNum.toString());
			retVal.put("CurrLatitude", this.CurrLatitude);
			retVal.put("CurrLongitude", this.CurrLongitude);
			retVal.put("CurrLocationTime", this.CurrLocationTime);
			retVal.put("PrevLatitude", this.PrevLatitude);
			retVal.put("PrevLongitude", this.PrevLongitude);
			retVal.put("PrevLocationTime", this.PrevLocationTime);
			return retVal;
		}
	}

}

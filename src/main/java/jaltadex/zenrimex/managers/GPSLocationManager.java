/*
 * Tracks device location for the app, saves filtered fixes as GPS samples for upload, and answers
 * on-demand position and validity questions. CreateInstance builds the singleton and registers an
 * upload handler with MiscDataManager, so samples queued by AddGPSLocation are later sent in
 * batches through UploadGPSData; GetInstance returns null until CreateInstance has run. Fixes come
 * from the system LocationListener and from a Handler-driven polling runnable, and both feed
 * HandleNewPosition, which throttles by time and distance before notifying UILogic and queueing a
 * sample. Regular and constant tracking differ in their intervals; Open, Close, EnterSurvey and
 * ExitSurvey switch between them by disabling and then re-enabling tracking. The static IsValid
 * family checks for null, NaN, (0, 0), stale and fake fixes.
 */
package jaltadex.zenrimex.managers;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.Toast;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.QCUtils;
import jaltadex.zenrimex.logic.GPSUtilsBase;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.GPSLocationProvider.UpdatedLocationListner;
import jaltadex.zenrimex.managers.extras.MiscDataUploadHandler;
import jaltadex.zenrimex.managers.extras.eMiscDataType;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.UserLocationWire;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class GPSLocationManager {

	/**
	 * Provider status as last reported to onStatusChanged; each enable resets it to Unknown, and
	 * status codes that aren't recognized map to Other.
	 */
	public enum eGPSState {
		Unknown, Available, OutOfService, TemporarilyUnavailable, Other
	}

	;

	// Singleton
	private GPSLocationManager(Context inContext) {
		// A Handler made with no Looper argument binds to the calling thread's looper, so the
		// instance must be created on a thread that has one; the polling runnable runs on that
		// thread.
		mContext = inContext;
		mLocProvider = new GPSLocationProvider(inContext);
		mLocationUpdater = new Handler();
	}

	private static GPSLocationManager sInstance;

	/**
	 * Each call builds a fresh instance and registers a new upload handler, replacing the
	 * previously stored instance.
	 */
	public static GPSLocationManager CreateInstance(Context inContext) {
		sInstance = new GPSLocationManager(inContext);
		sInstance.DoRegister();
		//only create a list of the apps that use MockLocationsPermission permission. later when we'll do IsFakeGPSapp we'll use the list
		GPSUtilsBase.CreateListOfAppsUsingMockLocationsPermission(inContext);
		return sInstance;
	}

	/**
	 * Three-way mapping: null gives null, true gives the GPS provider name, and false gives an
	 * empty string.
	 */
	public static String getGpsLocationProviderFromFlags(Boolean inIsHard) {
		String retVal = null;
		if (inIsHard != null) {
			if (inIsHard == true) {
				retVal = LocationManager.GPS_PROVIDER;
			}
			else {
				retVal = "";
			}
		}
		return retVal;
	}

	public static GPSLocationManager GetInstance() {
		return sInstance;
	}

	/**
	 * Binds the GPSLocation data type to UploadHandler, so MiscDataManager calls back into
	 * UploadGPSData for the batches that AddGPSLocation queues.
	 */
	private void DoRegister() {
		MiscDataManager.Manager().RegisterMiscData(eMiscDataType.GPSLocation,
				new UploadHandler());
	}

	private class UploadHandler extends
			MiscDataUploadHandler<UserLocationWire> {
		public boolean CallBack(List<UserLocationWire> inObjects) {
			return UploadGPSData(inObjects);
		}

		/**
		 * Rebuilds a queued sample from its stored XML; a parse failure is swallowed and the
		 * default object is returned.
		 */
		public UserLocationWire CreateObject(String inXML) {
			UserLocationWire retVal = new UserLocationWire();
			try {
				retVal.LoadFromXML(inXML);
			} catch (Exception ex) {

			}
			return retVal;
		}
	}

	/**
	 * A batch counts as uploaded only when the server reports inserting exactly as many rows as
	 * were sent; for example, 5 sent and 4 inserted gives false. Any exception from the call also
	 * gives false, after it is logged.
	 */
	private boolean UploadGPSData(List<UserLocationWire> inData) {
		boolean retVal = false;
		try {
			int result = WebService.GetInstance().InsMapLocations(inData);
			Logger.LogMessage(R.string.ERROR_GPSLM001I, result);
			if (result == inData.size()) {
				retVal = true;
			} else {
				retVal = false;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_GPSLM003E, Utils.GetException(ex));
		}
		Logger.LogMessage(R.string.ERROR_GPSLM002I, retVal);
		return retVal;
	}

	/**
	 * Queues one sample under the GPSLocation type and returns whether MiscDataManager accepted
	 * it; the source and provider are used only for logging.
	 */
	private boolean AddGPSLocation(String inSource, String inProvider,
			UserLocationWire inLocationData) {
		Logger.LogMessage(R.string.ERROR_GPSLM004I, inSource, inProvider,
				inLocationData.GetUpdateTime());
		boolean retVal = MiscDataManager.Manager().AddMiscData(
				eMiscDataType.GPSLocation, inLocationData);
		Logger.LogMessage(R.string.ERROR_GPSLM005I, retVal);
		return retVal;
	}

	// Returns the GPS provider when only real GPS is allowed, otherwise the best enabled provider
	public static String GetBestProvider(LocationManager inManager) {
		String retVal;
		if (GenInfo.getUseOnlyRealGPS()) {
			retVal = LocationManager.GPS_PROVIDER;
		} else {
			// Coarse accuracy with no altitude or bearing, and enabledOnly set to true, so the
			// result can be null when no provider is enabled; callers treat null as no provider.
			// The real-GPS branch returns the GPS provider even if it is disabled.
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_COARSE);
			crit.setAltitudeRequired(false);
			crit.setBearingRequired(false);
			crit.setCostAllowed(true);
			retVal = inManager.getBestProvider(crit, true);
		}
		return retVal;
	}

	/**
	 * Switches to constant updates only when the settings ask for them and tracking isn't already
	 * constant; disabling first removes the old listener and pending poll before they are
	 * registered again.
	 */
	public void EnterSurvey() {
		if (UserWantsConstantUpdatesInSurvey() && mConstantUpdates == false) {
			DisableGPSTracking();
			DoEnableGPSTrackingSafe(true);
		}

	}

	/**
	 * Returns to regular tracking after constant mode; StartRegularTracking does nothing when GPS
	 * use is off, so tracking can stay off after this call.
	 */
	public void ExitSurvey() {
		if (mConstantUpdates) {
			DisableGPSTracking();
			StartRegularTracking();
		}
	}

	void StartRegularTracking() {
		if (GenInfo.GetUseGPS()) {
			DoEnableGPSTrackingSafe(false);
		}

	}

	/**
	 * Clearing both last positions makes the next fix pass both throttles in HandleNewPosition,
	 * because ComparePosition accepts anything when the old location is null.
	 */
	public void EnableGPSTracking() {
		// reset current values
		mLastPosition = null;
		mLastPositionUL = null;
		StartRegularTracking();
	}

	private void DoToast(String inText) {
		// Toasts appear only in debug builds and only on the main thread; calls from other threads
		// are skipped silently.
		if (GenInfo.IsDebug() && Looper.myLooper() == Looper.getMainLooper()) {
			Toast t = Toast.makeText(UILogic.GetInstance().GetContext(),
					inText, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	/**
	 * requestLocationUpdates without a Looper argument delivers callbacks on the calling thread's
	 * looper, so registration is moved to the main looper. When posted, the state flags stay
	 * unchanged until the posted runnable runs.
	 */
	private void DoEnableGPSTrackingSafe(boolean inConstant) {

		if (Looper.myLooper() == Looper.getMainLooper()) {
			// We are on the UI thread
			DoEnableGPSTracking(inConstant);
		} else {
			// Move to the UI thread
			Handler h = new Handler(Looper.getMainLooper());

			h.post(new ParaRunnable<Boolean>(inConstant) {
				@Override
				public void PaRun(Boolean inParam) {
					DoEnableGPSTracking(inParam);
				}
			});
		}

	}

	/**
	 * Reads the sampling settings into the fields, sets the tracking flags, schedules the first
	 * poll when sampling is on, and registers mLocationListener. Any exception is logged, and the
	 * flags set before it keep their values.
	 */
	private void DoEnableGPSTracking(boolean inConstant) {

		LocationManager manager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		String provider = GetBestProvider(manager);
		if (provider != null) {
			try {
				mTrackingLocation = GenInfo.GetSampleGPSDataForPosition()
						&& GenInfo.GetUseGPS();
				// Resetting the status means the first onStatusChanged after enabling is always
				// logged.
				mLastStatus = eGPSState.Unknown;
				mLocationTrackingMeter = GenInfo.GetInstance()
						.GetSampleGPSDataForPositionMeterInterval();
				mLocationTrackingTime = GenInfo.GetInstance()
						.GetSampleGPSDataForPositionTimeInterval();
				mGPSListen = true;
				mConstantUpdates = inConstant;
				long waitTime = (long) mLocationTrackingTime;
				if (mTrackingLocation) {
					// The first poll in constant mode waits the shorter of the two intervals; for
					// example, a constant interval of 5000 ms and a tracking time of 60000 ms give
					// 5000 ms.
					if (mConstantUpdates) {
						waitTime = Math.min(GenInfo.GetInstance()
								.GetConstantGPSDataForPositionTimeInterval(),
								mLocationTrackingTime);
					}
					mLocationUpdater
							.postDelayed(TrackingLocationRunnable, waitTime);

				}

				if (mConstantUpdates) {
					// Constant mode asks for updates at the shorter interval with a minimum
					// distance of 0, so even a device that isn't moving gets fixes; regular mode
					// uses the configured time and meter thresholds.
					long constantWaitTime = Math.min(GenInfo.GetInstance()
							.GetConstantGPSDataForPositionTimeInterval(),
							mLocationTrackingTime);
					manager.requestLocationUpdates(provider, constantWaitTime,
							0, this.mLocationListener);
					LogDiagnostics(String
							.format("Location Manager: Starting constant GPS, Provider[%1$s]",
									provider));
					DoToast("Starting constant GPS "
							+ Long.toString(constantWaitTime));

				} else {
					manager.requestLocationUpdates(provider,
							mLocationTrackingTime, mLocationTrackingMeter,
							this.mLocationListener);
					LogDiagnostics(String
							.format("Location Manager: Start tracking GPS, Provider[%1$s]",
									provider));
					DoToast("Start tracking GPS "
							+ Integer.toString(mLocationTrackingTime));

				}

			} catch (Exception ex2) {
				Logger.LogException("GPSLocationManager::EnableGPSTracking",
						ex2);
			}
		} else {
			LogDiagnostics("Location Manager: No provider found.");

		}

	}

	/**
	 * Removes the system listener and any pending poll, then clears every mode flag, including
	 * mOpenedByUL. The last positions are kept, so the throttles carry over into the next enable
	 * unless EnableGPSTracking clears them.
	 */
	public void DisableGPSTracking() {
		Logger.LogMessage("Stopped tracking GPS");
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		try {
			locationManager.removeUpdates(mLocationListener);
		} catch (Exception e) {

		}
		DoToast("DisableGPSTracking");
		mLocationUpdater.removeCallbacks(TrackingLocationRunnable);
		mGPSListen = false;
		mConstantUpdates = false;
		mTrackingLocation = false;
		mOpenedByUL = false;
	}

	/**
	 * Synchronized because the system listener, the polling runnable and the provider's listener
	 * all call in here and update the shared last-position fields.
	 */
	private synchronized void HandleNewPosition(String inSource,
			Location inLocation) {

		if (inLocation != null) {
			LogDiagnostics(String
					.format("Location Manager: HandleNewPosition, Updating position Source[%1$s], Provider[%5$s], Time[%2$s], Location[%3$s,%4$s]",
							inSource, inLocation.getTime(),
							inLocation.getLatitude(),
							inLocation.getLongitude(), inLocation.getProvider()));

		} else {
			LogDiagnostics(String
					.format("Location Manager: HandleNewPosition, Updating position Source[%1$s], location is null",
							inSource));

		}

		// The UI is notified only when the fix is more than 1 m away and more than 15000 ms apart
		// from the last one it was sent; for example, 50 m away after 10 s is dropped.
		if (ComparePosition(mLastPositionUL, inLocation, 15000, 1)) {
			mLastPositionUL = inLocation;
			UILogic.GetInstance().OnGpsLocation(inLocation);
		}

		// check direct sampling
		if (mTrackingLocation
				&& inLocation != null
				&& ComparePosition(mLastPosition, inLocation,
						mLocationTrackingTime, mLocationTrackingMeter)) {
			RefObject<String> outMockApp = new RefObject<String>("");
			RefObject<Boolean> outIsFake = new RefObject<Boolean>(false);
			if (ShouldSetLocation(inLocation, outIsFake, outMockApp)) {
				mLastPosition = inLocation;
				DoToast("Add GPS Location");
				UserLocationWire currentLocation = new UserLocationWire();
				currentLocation.SetLatitude(inLocation.getLatitude());
				currentLocation.SetLongitude(inLocation.getLongitude());
				currentLocation.SetUpdateTime(new Date(inLocation.getTime()));
				currentLocation.SetSID(GenInfo.GetSID());
				AddGPSLocation(inSource, inLocation.getProvider(),
						currentLocation);
			}
		}

	}

	// Compare two Geo points to see maybe location is too close and should be
	// discarded
	private static boolean ComparePosition(Location inOldLocation,
			Location inNewLocation, int inMinTime, int inMinMeter) {
		// Both gaps must be strictly exceeded; for example, with limits of 60000 ms and 100 m, a
		// fix 150 m away after 61 s passes and one 150 m away after 30 s fails. A null old
		// location, or any exception while comparing, counts as a pass.
		boolean doAction = true;
		if (inOldLocation != null) {
			try {
				return Math.abs(inOldLocation.distanceTo(inNewLocation)) > inMinMeter
						&& Math.abs(inOldLocation.getTime()
								- inNewLocation.getTime()) > inMinTime;
			} catch (Exception ex) {

			}
		}
		return doAction;
	}

	public String GetCurrentProvider() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		String provider = GetBestProvider(locationManager);
		return provider;
	}

	/**
	 * The same as GetCurrentPositionWithInfo with no extra-info buffer and not for a new subject.
	 */
	public boolean GetCurrentPosition(UpdatedLocationListner inLocationListener,
			RefObject<Location> outLocation) {
		return GetCurrentPositionWithInfo(inLocationListener, null, false, outLocation);
	}

	/**
	 * Builds entries of the form name[enabled] for every provider the system knows about, joined
	 * with ", ".
	 */
	public String GetProviderStatesString() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		List<String> names = locationManager.getAllProviders();
		String[] states = new String[names.size()];
		int index = 0;

		for (String name : names) {
			states[index] = String.format("%1$s[%2$s]", name,
					locationManager.isProviderEnabled(name));
			index++;
		}

		return DotNetToJavaStringHelper.join(", ", states);
	}

	/**
	 * Logs diagnostics, also into ioExtraInfo when it is non-null. With no provider it returns
	 * false and outLocation stays null. Otherwise outLocation receives the last best location even
	 * when it fails IsValid, so callers can get a location together with false.
	 */
	public boolean GetCurrentPositionWithInfo(UpdatedLocationListner inLocationListener, StringBuilder ioExtraInfo, boolean inForNewSubject,
											  RefObject<Location> outLocation) {
		boolean retVal = false;
		outLocation.argvalue = null;
		try {
			LogGpsExtraInfo(ioExtraInfo, "Provider States: " + GetProviderStatesString());
			LogGpsExtraInfo(ioExtraInfo, String.format("Use only Gps Hardware: %1$s", GenInfo.getUseOnlyRealGPS()));
			LogGpsExtraInfo(ioExtraInfo, String.format("Always Update: %1$s", GenInfo.GetInstance().AlwaysUpdateGPSonNewInterviews()));

			String provider = GetCurrentProvider();
			LogGpsExtraInfo(ioExtraInfo, String.format("Requested Provider: %1$s", provider != null ? provider : "<Null>"));
			if (provider != null) {

				Location location = mLocProvider.getLastBestLocation(inLocationListener, inForNewSubject);
				LogGpsExtraInfo(ioExtraInfo, String.format("Last Best Provider: %1$s", (location != null && location.getProvider() != null) ? location.getProvider() : "<Null>"));

				outLocation.argvalue = location;
				if (IsValid(ioExtraInfo, location, true, inLocationListener)) {
					retVal = true;
				}

			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_GPSLM006E, Utils.GetException(ex));
			LogGpsExtraInfo(ioExtraInfo, "Exception getting position");
		}
		return retVal;
	}

	/**
	 * A fix is accepted when it isn't fake, when fake GPS is allowed, or when the ignore list is
	 * enabled and the detected mock app name appears case-insensitively as a substring of the
	 * whole list string. outIsFake and outFakeGpsApp are always filled in for the caller.
	 */
	public static boolean ShouldSetLocation(Location inLocation, RefObject<Boolean> outIsFake, RefObject<String> outFakeGpsApp) {

		outIsFake.argvalue = GPSUtilsBase.CheckFakeGPS(inLocation, outFakeGpsApp);

		return (!outIsFake.argvalue ||
				(GenInfo.getAllowFakeGPS()  ||
				(GenInfo.getIgnoreFakeGPSEnable() &&
						!DotNetToJavaStringHelper.isNullOrEmpty(outFakeGpsApp.argvalue) &&
						GenInfo.getIgnoreFakeGPSList().toLowerCase().contains(outFakeGpsApp.argvalue.toLowerCase()))));
	}

	public Location GetValidKnownLocation() {
		return GetValidKnownLocation(true);
	}

	/**
	 * Returns null when the last best location fails IsValid; no listener is passed, so the
	 * coordinates are logged without rounding.
	 */
	public Location GetValidKnownLocation(boolean inAllowLogs) {
		Location loc = mLocProvider.getLastBestLocation(null);
		if (!IsValid(null, loc, inAllowLogs)) {
			loc = null;
		}
		return loc;
	}

	/**
	 * Logging goes to the debug log in debug builds, otherwise to the normal log only when GPS
	 * diagnostics are on. The buffer receives a tab-indented, CRLF-terminated line whatever the
	 * log settings.
	 */
	private static void LogGpsExtraInfo(StringBuilder inExtraInfo, String inInfo) {

		if (GenInfo.IsDebug()) {
			Logger.DebugLogMessage(inInfo);
		} else if (GenInfo.GetInstance().UseGPSDiagnostics()) {
			Logger.LogMessage(inInfo);
		}

		if (inExtraInfo != null) {
			inExtraInfo.append("\t\t" + inInfo + "\r\n");
		}

	}

	/**
	 * On API 17 and later the age comes from elapsed-realtime nanoseconds, which wall-clock
	 * changes don't affect; older devices, and any exception, fall back to wall-clock time minus
	 * the fix time.
	 */
	public static long GetLocationAgeInMS(@NonNull Location location) {
		long retVal;
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				retVal = GetLocationAgeInMS_17(location);
			} else {
				retVal = GetLocationAgeInMS_Pre_17(location);
			}
		} catch (Exception ex) {
			retVal = new Date().getTime() - new Date(location.getTime()).getTime();
		}

		return retVal;
	}

	@TargetApi(17)
	private static long GetLocationAgeInMS_17(Location inLocation) {

		long retVal;
		long reverseDiff = SystemClock.elapsedRealtimeNanos() - inLocation.getElapsedRealtimeNanos();
		// Integer division truncates; for example, a gap of 2,500,999,999 ns gives 2500 ms.
		retVal = reverseDiff / 1000000;
		return retVal;

	}

	private static long GetLocationAgeInMS_Pre_17(Location inLocation) {

		long retVal;
		long currentTimeMS = System.currentTimeMillis();
		long locationTimeMS = inLocation.getTime();

		retVal = currentTimeMS - locationTimeMS;
		return retVal;

	}

	public static boolean IsValid(StringBuilder inExtraInfo, Location loc) {
		return IsValid(inExtraInfo, loc, true, null);
	}

	public static boolean IsValid(StringBuilder inExtraInfo, Location loc, boolean inAllowLogs) {
		return IsValid(inExtraInfo, loc, inAllowLogs, null);
	}

	/**
	 * Rejects null, a NaN in either coordinate, or exactly (0, 0), and puts a short reason in
	 * outReason; the "(NaN, NaN)" label is used even when only one coordinate is NaN.
	 */
	public static boolean IsValidLocation(Location inLocation, RefObject<String> outReason) {
		boolean retVal = false;
		outReason.argvalue = null;

		if (inLocation != null) {
			if (!Double.isNaN(inLocation.getLatitude()) && !Double.isNaN(inLocation.getLongitude())) {
				if (inLocation.getLongitude() == 0 && inLocation.getLatitude() == 0) {
					outReason.argvalue = "(0, 0)";
				} else {
					retVal = true;
				}
			} else {
				outReason.argvalue = "(NaN, NaN)";
			}

		} else {
			outReason.argvalue = "null";

		}
		return retVal;
	}

	/**
	 * Requires a non-null location. A timeout of 0 or less turns the check off. A fix is stale
	 * only when its age strictly exceeds the timeout; for example, a timeout of 120000 and an age
	 * of 130000 give stale, with EstimatedAgeSec 130. An accuracy of -1 means the coordinates in
	 * the message aren't rounded.
	 */
	public static boolean IsStaleLocation(Location inLocation, int inLimitedAccuracy, RefObject<String> outMessage) {
		boolean retVal = false;
		outMessage.argvalue = "";

		// Check if location is too old
		int staleTimeout = GenInfo.GetInstance().GetGPSStaleTimeOut();
		if (staleTimeout > 0) {
			long ageInMs = GetLocationAgeInMS(inLocation);

			if (ageInMs > staleTimeout) {
				retVal = true;
			} else {
				retVal = false;
			}

			if (retVal) {
				double myLatitude = inLocation.getLatitude();
				double myLongitude = inLocation.getLongitude();
				String limitLongMessage = "";

				Date myTime = new Date();
				Date locationTime = new Date(inLocation.getTime());

				if (inLimitedAccuracy != -1) {
					myLatitude = Utils.Round(myLatitude, inLimitedAccuracy);
					myLongitude = Utils.Round(myLongitude, inLimitedAccuracy);
					limitLongMessage = "Limiting GPS Accuracy due to GDPR Settings";
				}

				outMessage.argvalue = String
						.format("IsValid[False], Location is stale, Timeout[%1$s], MyTime[%2$s], LocationTime[%3$s], EstimatedAgeSec[%4$s], Latitude[%5$s], Longitude[%6$s] Provider[%7$s] %8$s",
								staleTimeout, XMLConvert.DateToString(myTime),
								XMLConvert.DateToString(locationTime), ageInMs / 1000, myLatitude, myLongitude,
								inLocation.getProvider(),
								limitLongMessage);
			}
		}

		return retVal;
	}

	/**
	 * A location is valid when IsValidLocation passes and it isn't stale. For a GPS-provider fix
	 * while a survey subject is open, a calendar date that differs from today flags the survey
	 * through QCUtils, even if the fix is stale; any exception in that check is swallowed and
	 * doesn't change the result.
	 */
	public static boolean IsValid(StringBuilder inExtraInfo, Location loc, boolean inAllowLogs,
								  UpdatedLocationListner inListener) {

		boolean retVal = false;
		int staleTimeout = GenInfo.GetInstance().GetGPSStaleTimeOut();

		// Check Long and Lat
		RefObject<String> outReason = new RefObject<String>(null);
		if (IsValidLocation(loc, outReason)) {

			double myLatitude = loc.getLatitude();
			double myLongitude = loc.getLongitude();
			String limitLongMessage = "";

			// The rounding changes only the coordinates written to the logs, never the returned
			// location.
			if (inListener != null && inListener.LimitedAccuracy != -1) {
				myLatitude = Utils.Round(myLatitude, inListener.LimitedAccuracy);
				myLongitude = Utils.Round(myLongitude, inListener.LimitedAccuracy);
				limitLongMessage = "Limiting GPS Accuracy due to GDPR Settings";
			}
			Date locationTime = new Date(loc.getTime());
			Date myTime = new Date();
			long ageInMS = GetLocationAgeInMS(loc);

			RefObject<String> outMessage = new RefObject<String>("");
			boolean isStaleLocation = IsStaleLocation(loc, inListener != null ? inListener.LimitedAccuracy : -1, outMessage);

			if (isStaleLocation) {
				if (inAllowLogs) {
					LogGpsExtraInfo(inExtraInfo, outMessage.argvalue);
				}
			} else {
				retVal = true;
			}

			if (retVal && inAllowLogs) {
				LogGpsExtraInfo(
						inExtraInfo,
						String.format("IsValid[True], Timeout[%1$s], MyTime[%2$s], LocationTime[%3$s], EstimatedAgeSec[%4$s], Latitude[%5$s], Longitude[%6$s] Provider[%7$s] %8$s",
								staleTimeout, XMLConvert.DateToString(myTime),
								XMLConvert.DateToString(locationTime), ageInMS / 1000, myLatitude, myLongitude,
								loc.getProvider(),
								limitLongMessage));
			}

			try {
				if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)
						&& UILogic.GetInstance().GetCurrSurvey() != null
						&& UILogic.GetInstance().GetCurrSurvey()
						.getCurrentSubject() != null
						&& !XMLConvert.ToSimpleDateString(locationTime)
						.equals(XMLConvert.ToSimpleDateString(myTime))) {
					String strDateDiff = String
							.format("Location Date Difference, MyTime[%1$s], LocationTime[%2$s], Latitude[%3$s], Longitude[%4$s] Provider[%5$s], %6$s",
									XMLConvert.DateToString(myTime),
									XMLConvert.DateToString(locationTime), myLatitude, myLongitude, loc.getProvider(),
									limitLongMessage);
					QCUtils.FlagByGPSTimeDifferenceDate(strDateDiff, UILogic
							.GetInstance().GetCurrSurvey());
				}
			}
			catch (Exception ex) {
			}
		} else if (inAllowLogs) {
			LogGpsExtraInfo(inExtraInfo, String.format("IsValid[False], Location is %1$s", outReason.argvalue));
		}

		return retVal;
	}

	/**
	 * Polls the provider and reposts itself for as long as mTrackingLocation is set;
	 * DisableGPSTracking removes the pending post. An exception skips the repost, so polling stops
	 * until tracking is enabled again.
	 */
	private Runnable TrackingLocationRunnable = new Runnable() {
		public void run() {
			try {
				if (mTrackingLocation) {

					if (mLocProvider != null) {
						// Any fix reported later through HandlerLocationListner is routed to
						// HandleNewPosition as well.
						Location loc = mLocProvider.getLastBestLocation(HandlerLocationListner);
						HandleNewPosition("TrackingLocationRunnable", loc);
					}
					// sleep on time sample rate
					long timeSleep = mConstantUpdates ? GenInfo
							.GetInstance()
							.GetConstantGPSDataForPositionTimeInterval()
							: mLocationTrackingTime;
					mLocationUpdater.postDelayed(this, timeSleep);
				}
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_GPSLM007E, Utils.GetException(ex));
			}
		}
	};

	private UpdatedLocationListner HandlerLocationListner = new UpdatedLocationListner() {
		public void onLocationChanged(Location location, String inLog) {
			HandleNewPosition("HandlerLocationListener", location);
		}
	};
	/**
	 * A status change is traced only when it differs from mLastStatus; enable and disable events
	 * are traced every time; fixes go to HandleNewPosition.
	 */
	private LocationListener mLocationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
			String message = "GPS ";
			eGPSState state = eGPSState.Unknown;
			switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					message = message.concat("OUT_OF_SERVICE");
					state = eGPSState.OutOfService;
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					message = message.concat("TEMPORARILY_UNAVAILABLE");
					state = eGPSState.TemporarilyUnavailable;
					break;
				case LocationProvider.AVAILABLE:
					message = message.concat("AVAILABLE");
					state = eGPSState.Available;
					break;
				default:
					state = eGPSState.Other;
					message = message.concat(Integer.toString(status));
					break;

			}
			if (state != mLastStatus) {
				mLastStatus = state;
				if (provider != null) {
					message = message.concat(" Provider:".concat(provider));
				} else {
					message = message.concat(" Provider: unknown");
				}

				Logger.AddTrace(message);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			String message = "GPS enabled";
			if (provider != null) {
				message = message.concat(" Provider:".concat(provider));
			} else {
				message = message.concat(" Provider: unknown");
			}
			Logger.AddTrace(message);
		}

		@Override
		public void onProviderDisabled(String provider) {
			String message = "GPS disabled";
			if (provider != null) {
				message = message.concat(" Provider:".concat(provider));
			} else {
				message = message.concat(" Provider: unknown");
			}

			Logger.AddTrace(message);
		}

		public void onLocationChanged(Location location) {
			HandleNewPosition("LocationListener", location);
		}

	};

	boolean UserWantsConstantUpdatesInSurvey() {
		return GenInfo.GetUseGPS() && GenInfo.GetConstantGPSDataForPosition();
	}

	/**
	 * Undoes only what Open set up: constant mode is dropped only when the survey settings don't
	 * ask for it. It always returns true.
	 */
	public boolean Close() {
		if (mOpenedByUL) {
			mOpenedByUL = false;

			if (!UserWantsConstantUpdatesInSurvey() && mConstantUpdates) {
				DisableGPSTracking();
				StartRegularTracking();
			}

		}
		return true;
	}

	public boolean Open() {
		// Forces constant mode unless the listener is already running in constant mode. In that
		// case nothing changes and the result is the existing mOpenedByUL, which is false when
		// constant mode came from EnterSurvey.
		if (!mGPSListen || !mConstantUpdates) {
			DisableGPSTracking();
			DoEnableGPSTrackingSafe(true);
			mOpenedByUL = true;
		}
		return mOpenedByUL;
	}

	/**
	 * DoEnableGPSTracking sets the flag before registering the listener, and DisableGPSTracking
	 * clears it.
	 */
	public boolean getGPSOpen() {
		return mGPSListen;
	}

	public static class GPSState {
		public String Provider;
		public boolean Enabled;
		public eGPSState State;

		public String getAsString() {
			return String.format("Provider: %1$s Enabled: %2$s State: %3$s", Provider, Boolean.toString(Enabled),
					State.toString());
		}
	}

	/**
	 * Returns null when no provider is found or anything throws; Enabled is read from the system,
	 * and State is the last status seen by the listener.
	 */
	public GPSState GetState() {
		GPSState retVal = null;
		try {
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			String provider = GetCurrentProvider();
			if (provider != null) {
				retVal = new GPSState();
				retVal.Provider = provider;
				retVal.State = mLastStatus;
				retVal.Enabled = locationManager.isProviderEnabled(provider);
			}
		} catch (Exception ex) {
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Written only when GPS diagnostics are turned on in the settings.
	 */
	private void LogDiagnostics(String inMessage) {
		// Use only for special cases
		if (GenInfo.GetInstance().UseGPSDiagnostics()) {
			Logger.LogMessage(inMessage);
		}
	}

	/**
	 * On API 28 and later, isLocationEnabled is called through reflection, and any failure gives
	 * false. On API 19 to 27, a missing LOCATION_MODE leaves 0, which equals LOCATION_MODE_OFF and
	 * so gives false. On older versions, an empty list of allowed providers gives false.
	 */
	public boolean getIsLocationServicesEnabled() {
		boolean retVal = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			retVal = false;
			try {
				LocationManager mLocationManager = (LocationManager) STGApp.getInstance().getSystemService(Context.LOCATION_SERVICE);

				Method m = null;

				m = mLocationManager.getClass().getMethod("isLocationEnabled");

				if (m != null) {
					retVal = (boolean) m.invoke(mLocationManager);
				}
			}
			catch (Exception ex) {

			}
		}
		else if (Build.VERSION.SDK_INT >= 19) {
				int locationMode = 0;
				try {
					locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);

				} catch (Settings.SettingNotFoundException e) {

				}
				if (locationMode == Settings.Secure.LOCATION_MODE_OFF){
					retVal = false;
				}
			}
			else {
				String locationProviders;
				locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (DotNetToJavaStringHelper.isNullOrEmpty(locationProviders)) {

					retVal = false;
				}

			}
		return retVal;
	}

	/**
	 * Below API 17 the flag is read from System settings and from Global settings after that; a
	 * missing value defaults to 0, which means off.
	 */
	public boolean getIsAirplaneModeEnabled(){
		boolean retVal;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
			retVal = Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}
		else {
			retVal = Settings.Global.getInt(
					mContext.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}

		return retVal;




	}

	// Data Members
	private Context mContext;
	/**
	 * True while polling and sample recording are active; set from the sampling settings on each
	 * enable.
	 */
	boolean mTrackingLocation;
	/**
	 * Last fix accepted as a sample; it is the reference for the configured time and distance
	 * throttle.
	 */
	Location mLastPosition;
	/**
	 * Last fix forwarded to UILogic; it is the reference for the 15 s and 1 m throttle.
	 */
	Location mLastPositionUL;
	/**
	 * Sampling interval in milliseconds, used both as the listener's minimum time and as the poll
	 * delay.
	 */
	int mLocationTrackingTime;
	int mLocationTrackingMeter;
	/**
	 * Compared with each new status so that only changes are traced.
	 */
	eGPSState mLastStatus = eGPSState.Unknown;
	private Handler mLocationUpdater;
	GPSLocationProvider mLocProvider;

	/**
	 * Set while the system listener is registered.
	 */
	boolean mGPSListen;
	boolean mConstantUpdates;
	/**
	 * Marks that Open switched to constant mode, so that Close knows it may revert.
	 */
	boolean mOpenedByUL;


}

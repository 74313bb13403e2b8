/*
 * Android application object that brings the whole app up in a fixed order and reports on the
 * device it runs on. On start, onCreate registers the object as the shared instance and as the
 * default uncaught-exception handler, registers a screen and shutdown receiver, and may rewrite
 * the stored server preference. It then runs Init, which creates the manager singletons, resets
 * subjects left in progress and logs a device report. A background task then clears temporary
 * files and old data, and in diagnostic mode it starts a screenshot loop on the main thread that
 * repeats every half second. CreateInfoString builds the device and settings report used at
 * start-up, and most of its items fall back to "unknown" when they fail. Login and Logout bind the
 * shared Surveyor to UILogic, and uncaughtException tries to save the open result and reopen the
 * survey list before passing the crash on.
 */
package jaltadex.zenrimex;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectInfo;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.LCID;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.ApplicationBase;
import jaltadex.zenrimex.android.controls.calendarPicker.CalendarLocaleInfo;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.EnumFromInt;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.logic.GPSUtils;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eDeviceSetting;
import jaltadex.zenrimex.managers.AssigningMgr;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.DownloadManager;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.LocationPropsManager;
import jaltadex.zenrimex.managers.OfflineSyncManager;
import jaltadex.zenrimex.managers.ProfileManager;
import jaltadex.zenrimex.managers.RecordingManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager.eSubjectLogAction;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.managers.SurveyorMeasurementsManager;
import jaltadex.zenrimex.managers.TaskLogManager;
import jaltadex.zenrimex.managers.TaskManager;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.managers.WebInstancePropsMgr;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.receivers.ScreenActionReciever;
import jaltadex.zenrimex.services.ServerConnection;
import jaltadex.zenrimex.services.WebService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Chronology;
import org.joda.time.chrono.ISOChronology;
import org.mozilla.javascript.Helper;

import zenrimex.jaltadex.rootlib.RootLibWrapper;

/**
 * Application subclass that also handles uncaught exceptions for every thread once onCreate
 * installs it; getInstance only works after onCreate has assigned the inherited sApp.
 */
public class STGApp extends ApplicationBase implements
		Thread.UncaughtExceptionHandler {

	/**
	 * The handler that was installed before onCreate replaced it. It is captured first so that
	 * uncaughtException can pass each crash on to it last instead of calling itself again.
	 */
	Thread.UncaughtExceptionHandler mDefaultHandler = null;
	/**
	 * Set on the first Init call so the singletons are created only once; any later Init call only
	 * clears the recorder and the player.
	 */
	boolean mInited = false;
	/**
	 * References to the singletons that Init creates; most code here reaches the managers through
	 * their static GetInstance methods instead of these fields.
	 */
	private UILogic mUILogic = null; 
	private Database mDatabase = null;
    private FileManager mFileManager = null;
    private SurveyManager mSurveyManager = null;
    private AssigningMgr mAssigingMgr = null;
    private WebInstancePropsMgr mWebInstancePropsMgr = null;
    private ProfileManager mProfileManager = null;
    private UploadManager mUploadManager = null;
    private DownloadManager mDownloadManager = null;
    private AttachmentManager mAttachmentManager = null;
    private GenInfo mGenInfo = null;
    private ServerServiceManager mServerServiceManager = null;
    private ServerConnection mServerConnection = null;
    private MuMeHolder mMuMeholder = null;
    private GPSLocationManager mLocationManager = null;
    private ServerLogManager mServerLogManager = null;
    private TaskManager mTaskManager = null;
    private BucketManager mBucketManager = null;
    private Surveyor mSurveyor = null;
    private SubjectLogManager mSubjectLogMgr = null;
    private TaskLogManager mTaskLogMgr = null;
    private LocationPropsManager mLocationPropsMgr = null;
    /**
     * Locale seen at start-up and after each detected change; onConfigurationChanged compares
     * against it to decide whether the locale-dependent converters must be reinitialised.
     */
    private Locale mLastLocale = null;
    private OfflineSyncManager mOfflineSyncManager = null;
    private SurveyorMeasurementsManager mSurveyorMeasurementsManager = null;
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the application
     * object, so every posted screenshot runs on that thread. Kill sets it to null.
     */
    private Handler mRunningScreenshotHandler = new Handler();
	/**
	 * Takes a screenshot and then posts itself again 500 ms later. If an exception is thrown, the
	 * re-post is skipped, so one failure ends the loop for good.
	 */
	private Runnable mRunningScreenshotRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				STGUtils.TakeScreenshot(mScreenshotView, FileManager.GetInstance().GetRunningScreenShot(), true);
				// Repeat every half second
				mRunningScreenshotHandler.postDelayed(this, 500);
			} catch (Exception ex) {
				// Only logs; nothing posts the runnable again after this point.
				Logger.AddDebugTrace("Exception running screenshots, Exception[%1$s]", Utils.GetException(ex));
			}
		}
	};
    
    /**
     * Set once in onCreate from the font scale. For example, a scale of 1.15 gives true and 1.0
     * gives false. CreateInfoString reports it next to the current scale.
     */
    public static boolean sLargeFontsEnabled = false;
	/**
	 * Cleared by Logout; nothing else in this class sets it.
	 */
	public static boolean sAfterLogin = false;
	/**
	 * Fallback names that CreateInfoString uses only when UILogic gives an empty organisation or
	 * user name. They are shown with a "??" prefix so they can be told apart from real values.
	 */
	public static String sFakeOrg;
	public static String sFakeUserName;
	/**
	 * Set in onCreate. GetRunningTime reads it with no null check, so GetRunningTime must not be
	 * called before onCreate.
	 */
	private static Date sStartDate;
	
	/**
	 * Get application instance
	 * 
	 * @return STGApp
	 */
	public static STGApp getInstance() {
		// Downcast of the instance stored by onCreate; before that it returns whatever sApp holds.
		return (STGApp) sApp;
	}
	
	/**
	 * Milliseconds spent loading the native library when the class was loaded. Init logs it once
	 * and then sets it to zero, so later Init calls log zero.
	 */
	private static long sNativeLoadTime;
	static {
		// Runs when the class loads, before onCreate. Catching Throwable also catches a failed
		// native link, so the app still starts. In that case the failure is logged and the load
		// time stays zero.
		try {
			// Wall-clock timing; the difference is in milliseconds.
			long nativeLoadStart = new Date().getTime();    		   
     		System.loadLibrary("RootLib");
     		sNativeLoadTime = new Date().getTime() - nativeLoadStart;
     	} catch (Throwable ex) {
     		Logger.LogException("Error loading RootLib", ex);
     		
     	}
	}

    /**
     * MultiDex.install has to run here, before onCreate, so that classes in the secondary dex
     * files can be loaded by the code that follows.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

	/** Application start */
    public void onCreate() {
        // sApp is assigned before anything else because getInstance, Logger and the managers all
        // reach the application through it during the rest of start-up.
        super.onCreate();
        sApp = this;
        sStartDate = new Date();
        // Captured before the handler is replaced below; reading it afterwards would return this
        // object and make the forwarding recursive.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mLastLocale = Locale.getDefault();
        // Use fontScale instead of densityDpi to differentiate form from main device Font. 
        try {
            // Any scale above 1.0 counts as large fonts; if reading it fails, the flag stays
            // false.
            sLargeFontsEnabled = (getResources().getConfiguration().fontScale > 1.0f);
        } catch (Exception ignore) { }
        // Joda time reads its zone data from its own jar, so it needs no context.

        Thread.setDefaultUncaughtExceptionHandler(this);
        // Logger
        Logger.SetContext(this, getString(R.string.app_name));
        Logger.AddDebugTrace("Starting DEBUG");
        // Registers for screen on and off plus two shutdown actions. The receiver is kept in a
        // field so onTerminate can unregister it. A registration failure is ignored and leaves the
        // field null.
        try {
		 	// Intent filter for screen off/on and system shutdown
        	IntentFilter scrons = new IntentFilter("android.intent.action.SCREEN_ON");
		    scrons.addAction("android.intent.action.SCREEN_OFF");
		    scrons.addAction("android.intent.action.ACTION_SHUTDOWN");
		    scrons.addAction("android.intent.action.QUICKBOOT_POWEROFF");
		    mScrenActionReceiver = new ScreenActionReciever();
		    registerReceiver(mScrenActionReceiver, scrons);
        } catch (Exception ignore) { }
        
        // With readAgain false, the XML defaults are written only if they have never been applied,
        // so saved user values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false); //Sets the preferences to defaults.
        
        // If the stored server preference equals one specific address (case ignored), it is
        // replaced with another and committed synchronously. This happens before Init creates the
        // managers. Any other value is left untouched.
        try {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        String server = prefs.getString(getResources().getString(R.string.preference_key_stg_server), getString(R.string.preference_stg_server_default));
	        if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(server, "old-server.example")) {
	        	Logger.LogMessage("Replacing legacy server address");
	            SharedPreferences.Editor prefsEdit = prefs.edit();
	        	prefsEdit.putString(getResources().getString(R.string.preference_key_stg_server),"new-server.example");   
	        	prefsEdit.commit();  
	    	} 
        } catch (Exception ignore) { }
        
        // Runs synchronously on the main thread. The background task below depends on the
        // FileManager, Database, OfflineSyncManager and GenInfo singletons that Init creates.
        Init();
        // The cleanup runs off the main thread. The screenshot runnable is only posted to the
        // main-thread handler from here, so the screenshots themselves still run on the main
        // thread. The null checks make this a no-op if Kill has already run.
        AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// Delete temp files from public folder
				FileManager.GetInstance().DeleteTempFiles();
				// Update the DB APK version
				Database.GetInstance().UpdateAppVersion();
				// Remove old apk files from public folder
				FileManager.GetInstance().RemoveFromPublicDir(".apk");
				// Clear database zombie data
				Database.GetInstance().ClearZombieData();
				// Remove past Syncs
				OfflineSyncManager.GetInstance().RemoveOldSyncs();
				// Diagnostics
				if (GenInfo.GetInstance().GetDiagnostigMode() && mRunningScreenshotHandler != null && mRunningScreenshotRunnable != null) {
					// Save "running" screenshots runnable
					mRunningScreenshotHandler.post(mRunningScreenshotRunnable);
				}
				// Delete temp DB backup
				FileManager.GetInstance().DeleteDBBackUp();
				return null;
			}
		};
		// Starts the task; onCreate returns without waiting for it.
		t.execute();
				
		try {
			// With readAgain true, the XML defaults are applied again. Keys that already have a
			// value keep it.
			PreferenceManager.setDefaultValues(this, R.xml.preferences, true); //Re-reads the default preference values.
		} catch (Exception ex) {
			Logger.LogException("Could not set preferences to defaults. ", ex);
		}
 
    }

    
    /**
     * Time since onCreate, truncated to whole seconds and formatted by DateUtils. For example,
     * 3723500 ms becomes 3723 s, shown as "1:02:03".
     */
    public static String GetRunningTime() {
    	long nowms = new Date().getTime() - sStartDate.getTime();
		return DateUtils.formatElapsedTime(nowms/1000L);
    }
    
    /**
     * Unregisters the receiver only if registration succeeded, and clears the field so it is not
     * unregistered twice. The closing is then logged with the process ID.
     */
    public void onTerminate() {
    	if (mScrenActionReceiver != null) {
    		unregisterReceiver(mScrenActionReceiver);
    		mScrenActionReceiver = null;
    	}
        super.onTerminate();
    	Logger.LogMessage("App closing due to Terminate");
    	SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.AppClosing, String.format("Terminate, PID[%1$s]", android.os.Process.myPid()));
    }	
    
    /**
     * Only records the event in the logs; nothing is released here.
     */
    public void onLowMemory() {
    	super.onLowMemory();
    	Logger.LogMessage("App closing due to low memory");
    	SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.AppClosing, String.format("Low Memory, PID[%1$s]", android.os.Process.myPid()));
    }
    
    /**
     * When the locale differs from the last one seen, this reinitialises the Rhino and XMLConvert
     * locale data, stores the new locale, and logs the change. If an interview is open, it also
     * passes the message to the current survey.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (mLastLocale != newConfig.locale) {
    		String message = String.format("Locale Changed, From[%1$s] To[%2$s]", mLastLocale, newConfig.locale);
    		// Reinitialize the rhino locals and the xmlconvert
    		Helper.ReInitLocals();
    		XMLConvert.ReInitLocals();
    		// Save the new as last
    		mLastLocale = newConfig.locale;
    		// Log
    		SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.LocaleChanged, message);            
    		// Language Switch when in the middle of interview
            try {
                // Both a current survey and a current subject are needed; any exception while
                // reaching them is ignored, so a locale change never fails because of this step.
                if (UILogic.GetInstance().GetCurrSurvey()!=null && UILogic.GetInstance().GetCurrSurvey().getCurrentSubject()!=null) {
                	UILogic.GetInstance().GetCurrSurvey().DoEmulatorMessage(message);
                }
            } catch (Exception ignore) { }
    	}
    }

    /**
     * Returns true when the native check reports anything other than None. A missing wrapper
     * instance counts as None, and any Throwable, including a failed native call, gives false.
     */
    public static boolean GetIsRoot() {
    	boolean retVal = false;
    	try {
    		int rootState = -1;
    		if (RootLibWrapper.getInstance()!=null) {
    			rootState = RootLibWrapper.getInstance().IsRoot();
    		} else {
    			rootState = RootLibWrapper.eRootResult.None.getValue();
    		}
    		if (rootState != RootLibWrapper.eRootResult.None.getValue()) {
    			retVal = true;
    		} else {
    			retVal = false;
    		}
    	} catch (Throwable ex) {}
    	return retVal;
    }
    
    /**
     * Same check as GetIsRoot, but as text for the report: the flag description when something is
     * detected, "Not Detected" for None, and "error" if anything throws.
     */
    private static String GetRootStatus() {
    	String retVal = "error";
    	try {
    		int rootState = -1;
    		if (RootLibWrapper.getInstance()!=null) {
    			rootState = RootLibWrapper.getInstance().IsRoot();
    		} else {
    			rootState = RootLibWrapper.eRootResult.None.getValue();
    		}
    		if (rootState != RootLibWrapper.eRootResult.None.getValue()) {
    			retVal = RootLibWrapper.GetRootFlagsString(rootState);
    		} else {
    			retVal = "Not Detected";
    		}
    	} catch (Throwable ex) {}
    	return retVal;
    }
    
    // Create a version information string
	public static String CreateInfoString() {
		return CreateInfoString(true);
	}
	
    // Create a version information string
    public static String CreateInfoString(boolean pInFull) {
    	String isRoot, sid, deviceID, server, url, ssl, proxy, autoSave, batchSize, useComp, DoNotUseSuggestions;
    	String orgName = null, userName = null;
    	String uptime, uniqueInstallationID, realuptime, realuptimeOffset;
    	String dateTimeOrder, dateTimeFormat;
    	String heapSize = "unknown", heapMaxSize = "unknown", heapMaxSizeL = "unknown", totalMem = "unknown", freeMem = "unknown", memInfo;
    	String apkData;
    	String diskData;
    	String appData;
    	String dpi = "unknown", resolution = "unknown", screenSize = "unknown";
    	String batteryCharge;
    	String largeFonts;
    	String gpsInfo = null;
    	String deviceIEMI = "unknown", SimID = "unknown", MacAddress = "unknown", DeviceUniqueIdentifier = "unknown";
    	String autoSyncInfo = "unknown";
    	String attachInfo;
    	String deviceTime, locale;
    	String networkInterfacesInfo, locationServicesInfo;
    	// May be null; in that case the organisation and user stay null and become "unknown" or
    	// the fake names further down.
    	UILogic uInst = UILogic.GetInstance();
    	
    	try {isRoot = GetRootStatus();} catch (Throwable ignore) { isRoot = "error"; }
    	try {
    		long space = Utils.GetDeviceFreeSpace(STGApp.getInstance().getBaseContext());
    		// The minimum is stored in MB and converted to bytes with a long multiplier. For
    		// example, 200 MB becomes 209715200 bytes and is shown next to the current free space.
    		diskData = String.format("%1$s (Minimum %2$s)", Utils.GetFileSizeString(space), Utils.GetFileSizeString(GenInfo.GetFreeSpaceMinimumMB() * 1048576L));
    	} catch (Exception ignore) {diskData = "unknown";}
    	try {
    		String packageName = STGApp.getInstance().getBaseContext().getPackageName();
    		// The flags argument of -1 sets every bit. Only sourceDir is used: its file length is
    		// the APK size.
    		String apkpath = STGApp.getInstance().getBaseContext().getPackageManager().getApplicationInfo(packageName, -1).sourceDir;
    		File f = new File(apkpath);
    		apkData = Utils.GetFileSizeString(f.length());
		} catch (Exception ignore) {apkData = "unknown";}
		try {
			// Calculate out folder size
			if (pInFull) {
				// Breadth-first walk over the data directory, using the list as a FIFO queue. Each
				// entry adds its File.length(), whether it is a file or a directory, and every
				// subdirectory found is queued for its own listing.
				long res = 0;			
				File file = new File(STGApp.getInstance().getBaseContext().getApplicationInfo().dataDir);
				ArrayList<File> dirs = new ArrayList<File>();
				dirs.add(file);
				while (!dirs.isEmpty()) {
					File dir = dirs.remove(0);
					if (!dir.exists()) {
						continue; // skip entries that do not exist
					}
					File[] listFiles = dir.listFiles();
					// listFiles returns null for unreadable directories. Such a directory adds
					// nothing beyond the length its parent already counted.
					if (listFiles != null && listFiles.length > 0) {			
						for (File child : listFiles) {
							res += child.length();
							if (child.isDirectory()) {
								dirs.add(child);
							}
						}
					}
				}
				// Calculated
				appData = Utils.GetFileSizeString(res);
			} else {
				appData = "N/A";
			}
		} catch (Exception ignore) {appData = "unknown";}
		try {
	        // Heap related information
			ActivityManager am = (ActivityManager) STGApp.getInstance().getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
			java.lang.Runtime rt = java.lang.Runtime.getRuntime();
			// maxMemory is the runtime's actual heap limit; the memory classes below are the
			// platform's figures in MB, converted to bytes. For example, a class of 256 gives
			// 268435456 bytes.
			long maxHeapSize= rt.maxMemory();
			int memoryClass = am.getMemoryClass();
			heapSize = Utils.GetFileSizeString(memoryClass * 1024 * 1024);
			heapMaxSize = Utils.GetFileSizeString(maxHeapSize);
			int memoryLargeClass = am.getLargeMemoryClass();
			heapMaxSizeL = Utils.GetFileSizeString(memoryLargeClass * 1024 * 1024);
			freeMem = Utils.GetFileSizeString(rt.freeMemory());
			totalMem = Utils.GetFileSizeString(rt.totalMemory());
		} catch (Throwable ignore) {}
		try {
		  	// RAM Information
			String total = "N/A";
			String advertised = "N/A";
		  	// The placeholders are positional, so the display order (total, advertised, available,
		  	// low flag, threshold) differs from the argument order (available, low flag,
		  	// threshold, total, advertised).
		  	String format = "Total[%4$s], Advertised[%5$s], Available[%1$s] LowMemory[%2$s], Threshold[%3$s]";
			ActivityManager actManager = (ActivityManager) STGApp.getInstance().getBaseContext().getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfoO = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfoO);
			// totalMem is read only from Jelly Bean on. advertisedMem is read by reflection only
			// on API 34 and later. If the field is missing or cannot be read, the value stays
			// "N/A".
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				total = Utils.GetFileSizeString(memInfoO.totalMem);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					try {
						Field fObj = memInfoO.getClass().getDeclaredField("advertisedMem");
						long advertisedMem = fObj.getLong(memInfoO);
						advertised = Utils.GetFileSizeString(advertisedMem);
					} catch (Exception ignore) {}
				}
			}
			memInfo = String.format(format, Utils.GetFileSizeString(memInfoO.availMem), memInfoO.lowMemory, Utils.GetFileSizeString(memInfoO.threshold), total, advertised);
		} catch (Exception ignore) {memInfo = "unknown";}
		try {
			Chronology iso = ISOChronology.getInstance();
			// The date order comes back as characters and is wrapped in a String for the report.
			dateTimeOrder = new String(CalendarLocaleInfo.GetDateFormatOrder(STGApp.getInstance().getBaseContext(), iso, true));
		} catch (Exception ignore) {dateTimeOrder = "Unknown";}
		try {
			// The cast assumes the platform gives a SimpleDateFormat; a ClassCastException is
			// caught like any other and reports "unknown".
			java.text.SimpleDateFormat sdf = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(STGApp.getInstance().getBaseContext());
        	dateTimeFormat = sdf.toLocalizedPattern();
		} catch (Exception ignore) {dateTimeFormat = "unknown";}
		try {
			deviceTime = XMLConvert.DateToString(new Date());
		} catch (Exception ignore) {deviceTime = "unknown";}
		try {
			locale = Locale.getDefault().toString();
		} catch (Exception ignore) {locale = "unknown";}
		try {
			// uptimeMillis leaves out deep sleep while elapsedRealtime includes it, so the two
			// figures drift apart on a device that has slept. Both show the formatted span and the
			// raw milliseconds.
			long mil = SystemClock.uptimeMillis();
	 		uptime = String.format("%1$s (%2$s)", Utils.TimeSpanFromMilliSeconds(mil), mil);
		} catch (Exception ignore) {uptime = "unknown";}
		try {
			long mil = SystemClock.elapsedRealtime();
	 		realuptime = String.format("%1$s (%2$s)", Utils.TimeSpanFromMilliSeconds(mil), mil);
		} catch (Exception ignore) {realuptime = "unknown";}
		try {
	 		// Wall-clock time minus elapsedRealtime gives the boot moment as seen by the wall
	 		// clock; UILogic's stored value is subtracted from it. For example, 1000000 minus
	 		// 940000 reports a span of 60000 ms.
	 		realuptimeOffset = Utils.TimeSpanFromMilliSeconds((System.currentTimeMillis() - SystemClock.elapsedRealtime()) - UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiffInitial);
		} catch (Exception ignore) {realuptimeOffset = "unknown";}
		try {
			batchSize = Integer.toString(GenInfo.GetSentResultsPackSize());
		} catch (Exception ignore) {batchSize = "unknown";}
		if (uInst != null) {
	 		orgName = uInst.GetOrgName();
	 		userName = uInst.GetUserName();
    	}
    	try {
    		RefObject<String> uniqueInstallID = new RefObject<String>(null);
    		// A new GUID is passed as the value to create on every call; the value actually held
    		// by the database comes back through the RefObject.
    		Database.GetInstance().GetDeviceSettingOrCreate(eDeviceSetting.UniqueInstallationID, "", Guid.NewGuid().toString(), uniqueInstallID);
    		uniqueInstallationID = uniqueInstallID.argvalue;
    	} catch (Exception ignore) {uniqueInstallationID = "unknown";}
    	try {
	    	if (GenInfo.GetInstance().GetAutoSave()) {
				autoSave = String.format("ON: %s", GenInfo.GetInstance().GetAutoSaveInterval());
			} else {
				autoSave = "OFF";
			}
    	} catch (Exception ignore) {autoSave = "unknown";}
    	try {
	    	// Reports the do-not-use-compression flag as it is: "ON" means that flag is set.
	    	if (GenInfo.GetInstance().GetDONOTUseCompression()) {
				useComp = "ON";
			} else {
				useComp = "OFF";
			}
    	} catch (Exception ignore) {useComp = "unknown";}
		try {
			if (GenInfo.GetInstance().GetDoNotUseSuggestions()) {
	    		DoNotUseSuggestions = "ON";
	    	} else {
	    		DoNotUseSuggestions = "OFF";
	    	}
		} catch (Exception ignore) {DoNotUseSuggestions = "unknown";}
		
		// Positional placeholders: %12$, the advanced image resize value, is printed sixth.
		// Low-memory mode comes from getCameraLegacy, photo compatibility from
		// getCameraDeleteFile, and audio compatibility from getAudioDeleteFile.
		String attachInfoFormat = "\n\tUse Legacy Video Capture[%1$s]" +
	    						  "\n\tInvert Cameras Front/Back [%2$s]" +
	    						  "\n\tPhoto Capture Low Memory Mode[%3$s]" +
	    						  "\n\tPhoto Capture Compatibility Mode [%4$s]" + 
	    						  "\n\tReduce image size [%5$s]" +
	    						  "\n\tAdvanced Image Resize[%12$s]" +
	    						  "\n\tMaximum image size [%6$s KB] " +
	    						  "\n\tAudio Capture Compatibility Mode [%7$s]" +
	    						  "\n\tAudio Capture - Auto Compose File From Multiple Files [%8$s]" +
	    						  "\n\tAudio Capture - Auto Compose File (Length) [%9$s]" +
	    						  "\n\tUse application default cache folder [%10$s]" +
	    						  "\n\tCache Folder Path [%11$s]\n";
		// Each value stays at its default when its getter throws, so the report shows which
		// settings could not be read.
		String useLegacyVideo = "unknown"; 
		String invertCamera = "unknown";
		String photoCaptureSize = "unknown";
		String photoCaptureLowMemory= "unknown";
		String photoCaptureCompat = "unknown";
		String audioCaptureCompat = "unknown";
		String audioMultiFileEnabled = "unknown";
		String audioMultiFileLength = "unknonwn";
		String useDefaultCacheFolder = "unknown";		
		String reduceImageSizeSize = "unknown";
		String reduceImageSize = "unknown";
		try {
			if (GenInfo.getUseCompatibilityVideo()) {
				useLegacyVideo = "On";
			} else {
				useLegacyVideo = "Off";
			}
		} catch (Exception ignore) {}
		try {
			if (GenInfo.getCameraLegacy()) {
				photoCaptureLowMemory = "On";
			} else {
				photoCaptureLowMemory = "Off";
			}
		} catch (Exception ignore) {}
		try {
			if (GenInfo.getCameraImageSizeNew()) {
				photoCaptureSize = "On";
			} else {
				photoCaptureSize = "Off";
			}
		} catch (Exception ignore) {}
		try {
			if (GenInfo.getInvertCameraFrontBack()) {
				invertCamera = "On";
			} else {
				invertCamera = "Off";
			}
		} catch (Exception ignore) {}
		try {
			if (GenInfo.GetUseDefaultCacheFolder()) {
				useDefaultCacheFolder = "On";
			} else {
				useDefaultCacheFolder = "Off";
			}
		} catch (Exception ignore) {}
		String cachFolderPath; 
		try {
			cachFolderPath = FileManager.GetInstance().GetAttachCacheDir().getAbsolutePath();
		} catch (Exception ignore) {cachFolderPath = "unknown";}
		try {
			if (GenInfo.getCameraDeleteFile()) {
				photoCaptureCompat = "On";
			} else {
				photoCaptureCompat = "Off";
			}			
		} catch (Exception ignore) {}
		try {
			// Bytes to whole KB by integer division. For example, 1572864 bytes gives "1536".
			reduceImageSizeSize = Long.toString(GenInfo.GetInstance().getMaxPicSizeBytes() / 1024);
		} catch (Exception ignore) {}
		try {
			if (GenInfo.GetInstance().GetShrinkImages()) {
	    		reduceImageSize = "On";
	    	} else {
	    		reduceImageSize = "Off";
	    	}
		} catch (Exception ignore) {}
		try {
			if (GenInfo.getAudioDeleteFile()) {
				audioCaptureCompat = "On";
			} else {
				audioCaptureCompat = "Off";
			}
		} catch (Exception ignore) {}
		try {
			if (GenInfo.GetAudioCaptureMultiEnabled()) {
				audioMultiFileEnabled = "On";
			} else {
				audioMultiFileEnabled = "Off";
			}
		} catch (Exception ignore) {}
		try {
			audioMultiFileLength = Integer.toString(GenInfo.GetAudioCaptureMultiLength());
		} catch (Exception ignore) {}
		try {
			attachInfo = String.format(attachInfoFormat, 
			useLegacyVideo,
			invertCamera,
			photoCaptureLowMemory,
			photoCaptureCompat, 
			reduceImageSize,
			reduceImageSizeSize,
			audioCaptureCompat,
			audioMultiFileEnabled,
			audioMultiFileLength,
			useDefaultCacheFolder,
			cachFolderPath,
			photoCaptureSize);
		} catch (Exception ignore) {attachInfo = "unknown";}
		
		
		try {
			// The calls run in order inside one try. If one throws (for example a
			// SecurityException when the phone-state permission is missing), the rest are skipped
			// and keep "unknown".
			TelephonyManager telephonyManager = (TelephonyManager) STGApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			deviceIEMI = telephonyManager.getDeviceId();
			SimID = telephonyManager.getSimSerialNumber();
			MacAddress = GetMacAddress();
			DeviceUniqueIdentifier = GetDeviceUniqueIdentifier();
		} catch (Exception ignore) {}
		
		try {
			// Passing a null receiver returns the last sticky battery broadcast without
			// registering anything. The charge is level over scale as a percentage, truncated. For
			// example, level 45 of scale 50 gives 90.
			Intent batteryIntent = STGApp.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent!=null) {
			    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);	
			    if (level != -1 && scale != -1) {
			    	batteryCharge = XMLConvert.ToString((int)(((float)level / (float)scale) * 100));
			    } else {
			    	batteryCharge = "unknown";
			    }
			} else {
				batteryCharge = "unknown";
			}
		} catch (Exception ignore) {batteryCharge = "unknown";}
		try {
			ConnectivityManager connManager = (ConnectivityManager) STGApp.getInstance().getSystemService(CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for types the device lacks, and those are left out. Each
			// type present adds a line such as "\tWIFI: Up\n"; any state other than CONNECTED
			// reads "Down".
			int[] networkTypes = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET, 
					ConnectivityManager.TYPE_BLUETOOTH, ConnectivityManager.TYPE_WIMAX};
			networkInterfacesInfo = "";
			for (int networkType : networkTypes) {
	            NetworkInfo info = connManager.getNetworkInfo(networkType);
	            if (info != null) {
	            	String isConnected = "Down";
	            	if (info.getState() == NetworkInfo.State.CONNECTED) {
	            		isConnected = "Up";
	            	}
	                networkInterfacesInfo += String.format("\t%s: %s\n", info.getTypeName(), isConnected);
	            }
            }
		}
		catch (Exception ignore) {networkInterfacesInfo = "Unknown";}

		// The service flag comes from the app's own location manager; the GPS, network and passive
		// provider states come from the system LocationManager.
		String locationService = "Unknown";
		String gpsStatus; 
		String networkStatus;
		try {
			if (GPSLocationManager.GetInstance().getIsLocationServicesEnabled()) {
				locationService = "Enabled";
			} else {
				locationService = "Disabled";
			}
		} catch (Exception ignore) { }
		try {
			LocationManager manager = (LocationManager) STGApp.getInstance().getSystemService(LOCATION_SERVICE);
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsStatus = "Enabled";
			} else {
				gpsStatus = "Disabled";
			}
			if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkStatus = "Enabled";
			} else {
				networkStatus = "Disabled";
			}
			locationServicesInfo = String.format("Service[%1$s] GPS[%2$s] Network[%3$s] Passive[%4$s]", locationService, gpsStatus, networkStatus, (manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))? "Enabled" : "Disabled");
		}
		catch (Exception ignore) {locationServicesInfo = "unknown";}
		try {
			sid = Integer.toString(GenInfo.GetSID());
		} catch (Exception ignore) {sid = "unknown";}
		try {
			deviceID = Integer.toString(GenInfo.GetDeviceIDNew());
		} catch (Exception ignore) {deviceID = "unknown";}
		try {
			server = GenInfo.GetInstance().GetServerAddress();
		} catch (Exception ignore) {server = "unknown";}
		try {
			url= GenInfo.GetInstance().GetURL();
		} catch (Exception ignore) {url = "unknown";}
		try {
			// Shows the forced-SSL mode, the user's HTTPS choice and the effective HTTPS setting
			// side by side.
			ssl = String.format("Mode[%1$s] User[%2$s] Effective[%3$s]", GenInfo.GetInstance().MODE_ONLYSSL(), GenInfo.GetInstance().getDefaultUseHTTPS(), GenInfo.GetInstance().getEffectiveUseHTTPS());
		} catch (Exception ignore) {ssl = "unknown";}
		try {
			if (GenInfo.GetInstance().GetUseProxy()) {
				proxy = GenInfo.GetInstance().GetProxyURL();
			} else {
				proxy = "None";
			}
		} catch (Exception ignore) {proxy = "unknown";}



		// An empty organisation is shown as "unknown", or as "??" plus sFakeOrg when one is set.
		// For example, a fake "demo" is shown as "??demo". The user name follows the same rule.
		if (DotNetToJavaStringHelper.isNullOrEmpty(orgName)) {
			orgName = "unknown";
			if (!DotNetToJavaStringHelper.isNullOrEmpty(sFakeOrg)) {
				orgName = "??" + sFakeOrg;
			} 
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(userName)) {
			userName = "unknown";
			if (!DotNetToJavaStringHelper.isNullOrEmpty(sFakeUserName)) {
				userName = "??" + sFakeUserName;
			}
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(sid)) {
			sid = "unknown";
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(deviceID)) {
			deviceID = "unknown";
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(server)) {
			server = "unknown";
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(url)) {
			url = "unknown";
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(proxy)) {
			proxy = "unknown";
		}
		
		
		try {
			// From API 17 on, the metrics are replaced by the first display's real metrics, which
			// include the system bars. If that fails, the resource metrics are kept.
			DisplayMetrics displayMetrics = sApp.getResources().getDisplayMetrics();
			// Use real metrics above Jelly Bean
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
				try {
					DisplayManager dm = (DisplayManager)sApp.getSystemService(Context.DISPLAY_SERVICE);
					dm.getDisplays()[0].getRealMetrics(displayMetrics);
				} catch (Exception ignore) {}
			}
			// Screen DPI
 			dpi = String.format(Locale.US, "%1$s (%2$.2f - %3$s) Real Density(%4$s)", displayMetrics.densityDpi, displayMetrics.density, UIHelper.GetScreenDensityName(sApp), ((displayMetrics.ydpi+displayMetrics.xdpi)/2));
 			resolution = String.format("%1$sx%2$s", XMLConvert.ToString(displayMetrics.widthPixels), XMLConvert.ToString(displayMetrics.heightPixels));
 			// Physical size in inches is pixels divided by dpi on each axis, and the diagonal
 			// comes from Pythagoras. For example, 1080/400 = 2.7 and 1920/400 = 4.8 give sqrt(7.29
 			// + 23.04) ≈ 5.51 inches.
 			float x = ((float)displayMetrics.widthPixels / displayMetrics.xdpi);
            float y = ((float)displayMetrics.heightPixels / displayMetrics.ydpi);
            double screenInches = Math.sqrt(x * x + y * y);
 			screenSize = String.format(Locale.US, "%1$.2f\" (%2$s)", screenInches, UIHelper.GetScreenSizeName(sApp));
		} catch (Exception ignore) {}
        
		try {			
			Configuration config = sApp.getResources().getConfiguration();
			largeFonts = String.format(Locale.US, "%1$s, Font Scale: %2$s", sLargeFontsEnabled ? "Enabled" : "Disabled",  config.fontScale);
		} catch (Exception ignore) {largeFonts = "unknown";}
		
		try {
			// Positional placeholders again: the display order differs from the argument list. For
			// example, %8$ (UseOnlyRealGPS) is printed second, and %10$ comes before %5$.
			String gpsInfoFormat = "\n\tUseGPS[%1$s]" +
					  "\n\tUseOnlyRealGPS[%8$s]" +
					  "\n\tAlwaysUpdate[%9$s]" +
					  "\n\tConstantGPSDataForPosition[%3$s]" +
					  "\n\tSendInterviewerPosition[%2$s]" +
					  "\n\tSampleInterval[%4$s]" +
					  "\n\tUseStaleTimeOut[%10$s]" +
					  "\n\tStaleTimeOut[%5$s]" +
					  "\n\tConstantGPSDataForPositionTimeInterval[%6$s]" +
					  "\n\tSampleGPSDataForPositionMeterInterval[%7$s]" +
					  "\n\tShowStatusIndicator[%11$s]"+
					  "\n\tDiagnosticsMode[%12$s]" +
					  "\n\tAllowFakeGPS[%13$s]\n";
		    String useGPS = "unknown";
		    String sampleGPSDataForPosition = "unknown";
		    String constantGPSDataForPosition = "unknown";
		    String sampleGPSDataForPositionTimeInterval = "unknown";
		    String GPSStaleTimeOut = "unknown";
		    String constantGPSDataForPositionTimeInterval = "unknown"; 
		    String sampleGPSDataForPositionMeterInterval = "unknown";
		    String gpsUseStaleTimeout = "unknown";
		    String gpsStatusIndicator = "unknown";	
		    String gpsDiagnosticsMode = "unknown";
		    String useOnlyRealGPS = "unknown";
		    String alwaysUpdateGPS = "unknown";
		    String allowFakeGPS = "unknown";
			try {
				if (GenInfo.GetUseGPS()) {
					useGPS = "On";
				} else {
					useGPS = "Off";
				}
			} catch (Exception ignore) {}
			try {
				if (GenInfo.GetSampleGPSDataForPosition()) {
					sampleGPSDataForPosition = "On";
				} else {
					sampleGPSDataForPosition = "Off";
				}
			} catch (Exception ignore) {}
			try {
				if (GenInfo.GetConstantGPSDataForPosition()) {
					constantGPSDataForPosition = "On";
				} else {
					constantGPSDataForPosition = "Off";
				}
			} catch (Exception ignore) {}
			try {
				sampleGPSDataForPositionTimeInterval = Integer.toString(GenInfo.GetInstance().GetSampleGPSDataForPositionTimeInterval());
			} catch (Exception ignore) {}		
			try {
				GPSStaleTimeOut = Integer.toString(GenInfo.GetInstance().GetGPSStaleTimeOutRaw());
			} catch (Exception ignore) {}
			try {
				// Boolean.toString prints "true" or "false", unlike the On and Off used for the
				// neighbouring settings.
				gpsUseStaleTimeout = Boolean.toString(GenInfo.GetInstance().GetUseStaleTimeout());
			} catch (Exception ignore) {}
			try {
				constantGPSDataForPositionTimeInterval = Integer.toString(GenInfo.GetInstance().GetConstantGPSDataForPositionTimeInterval());
			} catch (Exception ignore) {}
			try {
				sampleGPSDataForPositionMeterInterval = Integer.toString(GenInfo.GetInstance().GetSampleGPSDataForPositionMeterInterval());
			} catch (Exception ignore) {}
			try {
				if (GenInfo.GetInstance().UseOnlyRealGPS()) {
			    	useOnlyRealGPS = "On";
			    } else {
			    	useOnlyRealGPS = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				if (GenInfo.GetInstance().GetShowGPSStatus()) {
			    	gpsStatusIndicator = "On";
			    } else {
			    	gpsStatusIndicator = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				if (GenInfo.GetInstance().UseGPSDiagnostics()) {
			    	gpsDiagnosticsMode = "On";
			    } else {
			    	gpsDiagnosticsMode = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				if (GenInfo.GetInstance().AlwaysUpdateGPSonNewInterviews()) {
					alwaysUpdateGPS = "On";
			    } else {
			    	alwaysUpdateGPS = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				if (GenInfo.GetInstance().getAllowFakeGPS()) {
					allowFakeGPS = "On";
			    } else {
			    	allowFakeGPS = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				gpsInfo = String.format(gpsInfoFormat, 
						useGPS, 
						sampleGPSDataForPosition,
						constantGPSDataForPosition, 
						sampleGPSDataForPositionTimeInterval, 
						GPSStaleTimeOut,
						constantGPSDataForPositionTimeInterval, 
						sampleGPSDataForPositionMeterInterval,
						useOnlyRealGPS, 
						alwaysUpdateGPS, 
						gpsUseStaleTimeout, 
						gpsStatusIndicator, 
						gpsDiagnosticsMode,
						allowFakeGPS);
			} catch (Exception ignore) { }
		} catch (Exception ignore) { }
		
		try {			
			// Same pattern as the other groups: every setting starts as "unknown", is set from its
			// own guarded getter, and the five values are formatted into one line.
			String autoSyncInfoFormat = "AutomaticSync[%1$s], SurveyAutoSync[%2$s], ResultAutoSync[%3$s], VersionAutoSync[%4$s], AutoSyncInterval[%5$s]";
			String automaticSync = "unknown";
			String surveyAutoSync = "unknown";
			String resultAutoSync = "unknown";
			String versionAutoSync = "unknown";
			String autoSyncInterval = "unknown";
			autoSyncInfo = "unknown";
			try {
				if (GenInfo.GetInstance().GetAutoSync()) {
					automaticSync = "On";
				} else {
					automaticSync = "Off";
				}
			} catch (Exception ignore) {}
			try {
				if (GenInfo.GetInstance().GetAutoSyncSurveys()) {
					surveyAutoSync = "On";
			    } else {
			    	surveyAutoSync = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				if (GenInfo.GetInstance().GetAutoSyncSubjects()) {
					resultAutoSync = "On";
			    } else {
			    	resultAutoSync = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				if (GenInfo.GetInstance().GetAutoSyncVersion()) {
					versionAutoSync = "On";
			    } else {
			    	versionAutoSync = "Off";
			    }
			} catch (Exception ignore) { }
			try {
				autoSyncInterval = Integer.toString(GenInfo.GetInstance().GetAutoSaveInterval());
			} catch (Exception ignore) {}
			try {
				autoSyncInfo = String.format(autoSyncInfoFormat,
	            		automaticSync,
	            		surveyAutoSync,
	            		resultAutoSync,
	            		versionAutoSync,
	            		autoSyncInterval);
			} catch (Exception ex) { 
				// The message is discarded; if formatting fails, autoSyncInfo keeps the "unknown"
				// assigned above.
				ex.getMessage();
			}
		} catch (Exception ignore) { }
	
		boolean developerMode = false;		
		try {						
			// Any non-zero ADB setting counts as developer mode; a failed read leaves it false.
			if (Settings.Secure.getInt(sApp.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0) {
				developerMode = true;
			} else {
				developerMode = false;
			}
		} catch (Exception ignore) { }
		
		boolean doNotKeepActivities = false;		
		try {						
			// A non-zero value means the system destroys each activity as soon as the user leaves
			// it; a failed read leaves it false.
			if (Settings.System.getInt(sApp.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0) {
				doNotKeepActivities = true;
			} else {
				doNotKeepActivities = false;
			}
		} catch (Exception ignore) { }
		
		String permissions = "unknown";
		try {
			// %10$, the forced-check flag, is printed first. Each "%-5s" field pads the boolean to
			// five characters, left-aligned, so "true " and "false" line up in the grid.
			String permissionsFormat = "\tForce Check   [%10$-5s]\n Required Permissions:" +
					"\n\tInternet [%01$-5s]   Network State   [%02$-5s]   Record Audio  [%03$-5s]\n\tCamera   [%04$-5s]   Coarse Location [%05$-5s]   Fine Location [%06$-5s]\n\tStorage  [%07$-5s]   Wake Lock       [%08$-5s]   Phone State   [%09$-5s]\n Other Permissions:" +
					"\n\tNFC      [%11$-5s]   Network Change  [%14$-5s]   Vibrate       [%17$-5s]\n\tSMS      [%12$-5s]   Calendar        [%15$-5s]   Flashlight    [%18$-5s]\n\tAlarm    [%13$-5s]   WiFi State      [%16$-5s]   \n";
			permissions = String.format(permissionsFormat,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED,
				GenInfo.getForcePermissionsCheck(),
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.SET_ALARM) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED,
				PermissionChecker.checkSelfPermission(sApp, Manifest.permission.FLASHLIGHT) == PackageManager.PERMISSION_GRANTED);
		} catch (Exception ignore) { }
		
    	// This call has no try, unlike the items above. An exception from formatting the resource
    	// or from the version getters reaches the caller; Init wraps its own call in a catch.
    	return sApp.getResources().getString(
    			R.string.device_info_fmt, 
    			GenInfo.GetInstance().GetClientVersionFull(), 
    			GenInfo.GetInstance().GetVersionInfoForUpgrade(), 
    			android.os.Process.myPid(),
    			android.os.Build.MANUFACTURER, 
    			android.os.Build.MODEL, 
    			android.os.Build.PRODUCT,
    			deviceIEMI,
    			SimID,
    			MacAddress,
    			DeviceUniqueIdentifier,
    			resolution,
    			dpi,
    			largeFonts,
    			screenSize,
    			android.os.Build.VERSION.RELEASE, 
    			Build.VERSION.SDK_INT, 
    			getFormattedKernelVersion(),
    			Build.DISPLAY,
    			heapSize,
    			heapMaxSize,
    			heapMaxSizeL,
    			totalMem,
    			freeMem,
    			diskData,
    			memInfo,
    			apkData,
    			appData,
    			isRoot,
    			orgName, 
    			userName, 
    			sid, 
    			deviceID, 
    			server, 
    			url,
    			ssl,
    			proxy,
    			autoSave,
    			batteryCharge,
    			uptime,
    			realuptime,
    			realuptimeOffset,
    			deviceTime,
    			locale,
    			dateTimeFormat,
    			dateTimeOrder,
    			DoNotUseSuggestions, 
    			batchSize,
    			useComp,
    			uniqueInstallationID,
    			autoSyncInfo,
    			developerMode,
    			doNotKeepActivities,
    			networkInterfacesInfo,
    			locationServicesInfo,
    			gpsInfo,
    			attachInfo,
    			permissions
    			);

    }

	private static String getFormattedKernelVersion()
    {
    	String s = "Unavailable";
		try {
			if (Build.VERSION.SDK_INT < 26) {
           		BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
            	String procVersionStr;
	            try {
	                procVersionStr = br.readLine();
	            } finally {
	                br.close();
	            }
	           	Pattern p = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\([^)]+\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");
	            Matcher m = p.matcher(procVersionStr);
	            // Both mismatch cases only write to logcat and leave the result as "Unavailable".
	            if (!m.matches()) {
	                Log.e(Logger.TAG, "Regex did not match on /proc/version: " + procVersionStr);
	            } else if (m.groupCount() < 4) {
	                Log.e(Logger.TAG, "Regex match on /proc/version only returned " + m.groupCount()  + " groups");
	            } else {
                    s = (new StringBuilder(m.group(1)).append("\t").append(m.group(2)).append(" ").append(m.group(3)).append("\t").append(m.group(4))).toString();
	        	}
			} else {
				// sdk >= 26
				s = "Unavailable";
			}				
        }
        catch (IOException ignore) { }
        return s;
    }
    
	/**
	 * On a crash, this logs the thread and error, sends a single-line server log entry with the
	 * last shown page, and tries to save the current result. It then writes a closing entry with
	 * the process ID, shuts the logger down, and starts the survey list. Each stage is in its own
	 * try, so a failure in one does not stop the final hand-off to the previous handler.
	 */
	public void uncaughtException(Thread arg0, Throwable arg1) {
		try {
			String info = "uncaughtException::";
			if (arg0 != null) {
				info += arg0.toString();
			}
			Logger.LogException(info, arg1);
			String error = "unknown";
    		try {
				if (arg1 != null) {
					error = Utils.GetException(arg1);
					if (error!= null) {
						// "\r\n" is replaced first so that it becomes one space, not two; the
						// error then fits on one server log line.
						error = error.replace("\r\n", " ").replace("\n", " ");
					} else {
						error = "unknown";
					}
				}
				ServerLogManager.GetInstance().AddServerLog("uncaughtException: LSP:[%s] MORE INFO [%s] [%s]", ExecuteEngine.GetLastShownPage(), error, info);
				UILogic.GetInstance().LastTrySaveCurrentResult(error);
			} catch (Exception ignore) {}
			try {
				// Log exception.
				SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.AppClosing, String.format("Uncaught Exception, PID[%1$s], Exception[%2$s] ", android.os.Process.myPid(), error));
			} catch (Exception ignore) {}
			Logger.Kill();
			Intent i = new Intent(this, SurveyListDisplay.class);
			// Starting an activity from the application context needs NEW_TASK; CLEAR_TOP removes
			// any activities above an existing survey list.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} catch(Exception ignore) {}
		try {
			// In its own try so the previous handler still receives the crash even when the
			// recovery steps above threw.
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(arg0, arg1);
			}
		} catch(Exception sink) {}
	}

	/**
	 * Null until onCreate registers the receiver, and cleared again by onTerminate.
	 */
	private BroadcastReceiver mScrenActionReceiver = null;

	/**
	 * On the first call, this creates the singletons in a fixed order: the enum map, LCID,
	 * utilities, GenInfo, server connection and database come before the managers that use them.
	 * It then resets subjects stuck in progress and logs the device report. A repeat call only
	 * clears the recorder and the player. Either way, it logs an app-start entry whose Init State
	 * is the value before this call.
	 */
	public void Init(){
		// Read before the flag changes so that the start entry shows whether this was a repeat
		// call.
		boolean initState = mInited;
		Logger.LogMessage(R.string.ERROR_STG006I, mInited, Utils.TimeSpanFromMilliSeconds(sNativeLoadTime));
		// Zeroed after logging so any later Init call reports no native load time.
		sNativeLoadTime = 0L;
		if (mInited == false) {
			mInited = true;
			try {
				Logger.initLogcatToFile();
			} catch (Exception ignore) {}
			
			// Init enum map
			EnumFromInt.Init();
			// Init LCID holder
			LCID.CreateInstance(this);
			// Init STGUtils implementor
			STGUtils.CreateInstance(this);
	        // Init GPSUtils implementor
			GPSUtils.CreateInstance(this);
			// create GenInfo
			mGenInfo = GenInfo.CreateInstance(this);
			// create server connection
			mServerConnection = ServerConnection.CreateInstance(this);
			// create ServerServiceManager
			mServerServiceManager = ServerServiceManager.CreateInstance(this);
			// Create database
			mDatabase = Database.CreateInstance(this);
	        // Create FileManager
	        mFileManager = FileManager.CreateInstance(this);
	        // Create AttachmentManager
	        mAttachmentManager = AttachmentManager.CreateInstance(this);
	        // Create MuMeHolder
			mMuMeholder = MuMeHolder.MultiMedia();
			// The multimedia holder is initialised immediately, before the survey and upload
			// managers are created.
			mMuMeholder.Init();  
			// Create SurveyManager
	        mSurveyManager = SurveyManager.CreateInstance(this);
	        // Create AssigningMgr
	        mAssigingMgr = AssigningMgr.CreateInstance(this);
	        // Create WebInstancePropsMgr
	        mWebInstancePropsMgr = WebInstancePropsMgr.CreateInstance(this);
	        // Create ProfileManager
	        mProfileManager = ProfileManager.GetInstance();
			// Create UploadManager
			mUploadManager = UploadManager.CreateInstance(this);
			// Create location manager
			mLocationManager = GPSLocationManager.CreateInstance(this);
			// Create server log manager
			mServerLogManager = ServerLogManager.CreateInstance(this);
			// Create taskManager
			mTaskManager = TaskManager.CreateInstance(this);
			// Create BucketManager
			mBucketManager = BucketManager.CreateInstance(this);
			// Create Subject log mgr
			mSubjectLogMgr = SubjectLogManager.CreateInstance(this);
			// Create task log mgr
			mTaskLogMgr = TaskLogManager.CreateInstance(this);
			// Create LocationProps mgr
			mLocationPropsMgr = LocationPropsManager.CreateInstance(this);
			// Create UILogic
			mUILogic = UILogic.CreateInstance(this);
			// Create Offline Sync Mgr
			mOfflineSyncManager = OfflineSyncManager.CreateInstance(this);
			// Create Surveyor Measurements Mgr
			mSurveyorMeasurementsManager = SurveyorMeasurementsManager.CreateInstance(this);
	        
			// Create Surveyor holder
			mSurveyor = new Surveyor();
	        
			// Handle subject states remained at "InProgress" state after app crash
			int subjectIDs[] = mDatabase.FixInProgress();
			// FixInProgress returns the IDs whose in-progress state it cleared. For each one, an
			// entry is logged against its survey and device index. For example, IDs {12, 15} give
			// two entries, the first "Setting subjectID[12] to InProgress = false". The infos are
			// read by position, so they must come back in the same order as the IDs. Any exception
			// stops the remaining entries.
			if (subjectIDs != null) {
				try {
					// Get subjects infos for the surveys...
					SubjectInfo subjectInfos[] = mDatabase.GetSubjectInfosFromSubjects(Guid.Empty, Guid.Empty, false, subjectIDs, null, null, -1, -1);
					// Log by subject
					int infoIndex = 0;
					for (int subjectID : subjectIDs) {
						mSubjectLogMgr.AddLog(eSubjectLogAction.InProgressFixed, subjectInfos[infoIndex].SurveyID, subjectInfos[infoIndex].getDeviceIndex(), String.format("Setting subjectID[%1$s] to InProgress = false", subjectID));
						// Advance
						infoIndex++;
					}
				} catch (Exception ignore) { }
			}
			
			try {
	        	// The full report, including the data-directory walk, runs here on the start-up
	        	// thread. Throwable is caught so that a failure in the report cannot stop Init.
	        	Logger.LogMessage(CreateInfoString());
	        } catch (Throwable ex) {}
		} else {
			// Only repeat calls reach this branch; they clear any recorder and player left from
			// earlier use.
			RecordingManager.GetInstance().ClearRecorder(true);
			RecordingManager.GetInstance().ClearPlayer();
		}
		
		try {
			// Log App start.
			SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.AppStarted, String.format("Init State[%1$s], PID[%2$s], AppVersion[%3$s]", initState, android.os.Process.myPid(), GenInfo.GetInstance().GetAppVersion()));
		} catch (Exception ignore) { }
		if (GenInfo.IsDebug()) {
		}
	}
	
	/**
	 * Logs the close and stops the screenshot loop by removing pending callbacks. Nulling the
	 * handler and runnable afterwards keeps the onCreate background task from posting the loop
	 * again, and nothing restarts it.
	 */
	public void Kill() {
		// Log App close
		SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.AppClosing, String.format("App Closing, PID[%1$s]", android.os.Process.myPid()));
        	if (mRunningScreenshotHandler != null) {
			mRunningScreenshotHandler.removeCallbacks(mRunningScreenshotRunnable);
			mRunningScreenshotHandler = null;
			mRunningScreenshotRunnable = null;
        	}
		Logger.LogMessage(R.string.ERROR_STG008I);
	}

	/**
	 * Joins audio tracks into one: the first file's first track, then the second file's first
	 * track, or a beep track if that file cannot be read, then the first file again. The result is
	 * written as an MP4 container to a new public .3gp file. If a step throws, the tracks
	 * collected so far are still joined.
	 */
	public void DEBUG_TESTAUDIO_GRADLE()
   	{
   		 try {
   			 
   			List<Track> audioTracks = new ArrayList<Track>();
   			try {
   				boolean HasBeep = false;
   				int SampleRate = -1;
		        MediaExtractor mex = new MediaExtractor();
		        mex.setDataSource("/storage/emulated/0/4Q_2.3gp");// the adresss location of the sound on sdcard.
		        MediaFormat mf = mex.getTrackFormat(0);
		        int bitRate = -1;
		        if (mf.containsKey(MediaFormat.KEY_BIT_RATE)) {
		        	bitRate = mf.getInteger(MediaFormat.KEY_BIT_RATE);
		        }
		        // The sample rate read here is the one used for the beep track; it stays -1 if the
		        // format does not carry it.
		        if (mf.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
		        	SampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		        }

	        	Movie firstAudio = MovieCreator.build("/storage/emulated/0/4Q_2.3gp");	   				
	        	audioTracks.add(firstAudio.getTracks().get(0));

   				try {
		        	Movie badAudio = MovieCreator.build("/storage/emulated/0/a bad.3gp");
		        	audioTracks.add(badAudio.getTracks().get(0));
	        	} catch (Exception ignore) {
	        		HasBeep = true;
	        	}

   				if (HasBeep) {
			        // Add troubled audio
		        	Track btrack = FileManager.GetInstance().getBeepFileTrack("AMR", SampleRate);
		        	audioTracks.add(btrack);
		        }				
   				
	        	Movie lastAudio = MovieCreator.build("/storage/emulated/0/4Q_2.3gp");
	        	audioTracks.add(lastAudio.getTracks().get(0));
   			} catch (Exception ignore) { }
   			
   			
   			Movie result = new Movie();
   			
   			// A correctly sized array, so toArray fills it in place rather than allocating a new
   			// one.
   			Track[] verrArray = new Track[audioTracks.size()];
   			
   			result.addTrack(new AppendTrack(audioTracks.toArray(verrArray)));

   			Container out = new DefaultMp4Builder().build(result);
   			
   			File temp = FileManager.GetInstance().GetPublicFile(".3gp"); 
   			
   			FileOutputStream fos = new FileOutputStream(temp);
   			out.writeContainer(fos.getChannel());

           } catch (Exception ex) {
           	Logger.DebugLogMessage("JoinAudioMultiFiles:: " + ex.toString());
   		 }
   	}		

	public void DEBUG_TESTAUDIO() {
	}
	
	/**
	 * Synchronized so that concurrent logins do not interleave updates to the shared Surveyor. An
	 * empty name returns false with no changes. Otherwise the surveyor takes the name and the
	 * WebService IDs, UILogic is initialised, and the database must resolve the surveyor ID. If it
	 * cannot, outSurveyorError is set and false is returned. Needs Init to have created mSurveyor.
	 */
	public synchronized boolean Login(String inName, String inOrg, Boolean inFromCache, RefObject<Boolean> outSurveyorError) {
		boolean retVal = false;
		// Reset first so that every exit, including an early return, leaves the flag in a defined
		// state.
		outSurveyorError.argvalue = false;
		if (GenInfo.IsDebug()) {
		}
		
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inName)) {
			mSurveyor.mName = inName;
			mSurveyor.mOrganizationID = WebService.GetOrgID();
			mSurveyor.mUserID = WebService.GetUserID();
			UILogic.GetInstance().Init(mSurveyor, inOrg);
			try {
								
				// UILogic has already been initialised with the surveyor at this point, so it
				// keeps that surveyor even when this lookup fails.
				if (!Database.GetInstance().FillSurveyorID(mSurveyor)) {
					Logger.LogMessage(R.string.ERROR_STG009E, inName);
					outSurveyorError.argvalue = true;
					return retVal;
				}
				Logger.LogMessage(R.string.ERROR_STG003I, inName, mSurveyor.getID(), inFromCache);
				UILogic.mLoggedIn = true;
				retVal = true;
			} catch (Exception e) {
				Logger.LogError(R.string.ERROR_STG002E, Utils.GetException(e));
				return false;
			}
			
			try {
				// Log log-in
				SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.LoggedIn, String.format("Name[%1$s], SurveyorID[%2$s], FromCache[%3$s]", inName, mSurveyor.getID(), inFromCache));
			} catch (Exception ignore) { }
		}
		return retVal;
	}
	
	/**
	 * Clears both login flags and shuts down UILogic, then logs the surveyor's name; mSurveyor
	 * itself is kept for the next Login.
	 */
	public void Logout() {
		// Restart the login flag.
		sAfterLogin = false;
		UILogic.mLoggedIn = false;
		UILogic.GetInstance().Kill();		
		Logger.LogMessage(R.string.ERROR_STG004I, mSurveyor.mName);
	}
	
}

/*
 * Provides the app's typed settings for storage paths, network, sync, GPS, camera and UI
 * behaviour. Values come from the default SharedPreferences, from build-time string resources, and
 * from organisation flag and rights bitmasks held by LoginManager, with defaults applied and units
 * converted. Stored minutes become milliseconds and megabytes become bytes. CreateInstance must
 * run first, because most getters reach the context through the shared sInstance. A static block
 * registers one preference listener at class load, and that listener fans each changed key out to
 * Runnables registered per key.
 */
package jaltadex.zenrimex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eOrgFlags;
import jaltadex.zenrimex.logic.server_client_enums.eOrgFlags2;
import jaltadex.zenrimex.logic.server_client_enums.eStdOrgRights;
import jaltadex.zenrimex.managers.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GenInfo extends GenInfoBase {

	/**
	 * Threshold in characters for GetUseLegacyMemoryManagement(int): 50 * 1024 = 51200, so any
	 * shorter string takes the legacy path.
	 */
	private static final int COMPRESSED_SIZE_CHECK = 50 * 1024;
	/**
	 * Name compared for an exact match against the system shared library names in HasGoogleMaps.
	 */
	private static String kGoogleMapsLib = "com.google.android.maps";
	/**
	 * Kept in a static field because SharedPreferences does not hold a strong reference to
	 * registered listeners; without this field the listener could be collected and change
	 * callbacks would stop.
	 */
	static SharedPreferences.OnSharedPreferenceChangeListener sPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			OnPrefChanged(key);
		}
	};
	/**
	 * Static registry keyed by preference key, shared by every caller; its lists are plain
	 * ArrayLists with no synchronization, so registration and dispatch are expected to happen on
	 * one thread.
	 */
	static HashMap<String, ArrayList<Runnable>> sPrefListeners = new HashMap<String, ArrayList<Runnable>>();
	/**
	 * Duplicates are allowed: adding the same Runnable twice makes it run twice per change.
	 */
	static void AddPrefChangeListener(String inPrefKey, Runnable inListener) {
		ArrayList<Runnable> listeners = GetPrefKeyListeners(inPrefKey);
		listeners.add(inListener);
	}
	/**
	 * Lazily creates and stores an empty list for an unknown key, so even a lookup made for a
	 * removal leaves an entry in the map.
	 */
	static ArrayList<Runnable> GetPrefKeyListeners(String inPrefKey) {
		ArrayList<Runnable> listeners;
		if (sPrefListeners.containsKey(inPrefKey)) {
			listeners = sPrefListeners.get(inPrefKey);
		} else {
			listeners = new ArrayList<Runnable>();
			sPrefListeners.put(inPrefKey, listeners);
		}
		return listeners;
	}
	/**
	 * ArrayList.remove(Object) drops only the first matching entry, so a Runnable added twice
	 * needs two removals.
	 */
	static void RemovePrefChangeListener(String inPrefKey, Runnable inListener) {
		ArrayList<Runnable> listeners = GetPrefKeyListeners(inPrefKey);
		listeners.remove(inListener);
	}
	/**
	 * Runs the key's Runnables in the order they were added. A Runnable must not add or remove
	 * listeners for the same key while it runs, because the for-each iterator would then throw
	 * ConcurrentModificationException.
	 */
	static void OnPrefChanged(String inKey) {
		if (sPrefListeners.containsKey(inKey)) {
			ArrayList<Runnable> listeners = sPrefListeners.get(inKey);
			for (Runnable listener : listeners) {
				listener.run();
			}
		}
	}
	public static boolean HasGoogleMaps() {
		// Uses the application singleton rather than sInstance, so this works before
		// CreateInstance has run.
		return hasSystemSharedLibraryInstalled(STGApp.getInstance(), kGoogleMapsLib);
	}
	/**
	 * Returns false for a null or empty name and when the package manager reports no shared
	 * libraries; otherwise it scans for an exact, case-sensitive match and stops at the first hit.
	 */
	public static boolean hasSystemSharedLibraryInstalled(Context ctx, String libraryName) {
		boolean hasLibraryInstalled = false;
		if (!TextUtils.isEmpty(libraryName)) {
			String[] installedLibraries = ctx.getPackageManager().getSystemSharedLibraryNames();
			if (installedLibraries != null) {
				for (String s : installedLibraries) {
					if (libraryName.equals(s)) {
						hasLibraryInstalled = true;
						break;
					}
				}
			}
		}
		return hasLibraryInstalled;
	}

	/**
	 * Read at class load from the application object, so STGApp must exist before GenInfo is first
	 * touched. It is declared after sPrefsListener, and static initializers run in textual order,
	 * so the listener is already non-null when the block below registers it.
	 */
	static SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(STGApp.getInstance());

	static {
		sPrefs.registerOnSharedPreferenceChangeListener(sPrefsListener);
	}

	/**
	 * sInstance is assigned before Init because Init's path getters go through GetBaseDrive, which
	 * reads sInstance.mContext. Calling this again replaces the shared instance.
	 */
	public static GenInfo CreateInstance(Context inContext) {
		sInstance = new GenInfo(inContext);
		((GenInfo)sInstance).Init();
		return (GenInfo) sInstance;
	}

	public static GenInfo GetInstance() {
		return (GenInfo) sInstance;
	}

	protected GenInfo(Context inContext) {
		super(inContext);
	}

	/**
	 * Each folder is created only if it is missing; the result of mkdirs is not checked, so a
	 * failed creation goes unnoticed here. The last folder, GetDefBackupPlace, is the base files
	 * directory itself.
	 */
	private void Init() {
		// create the folders
		File dest = new File(GetSurveyAttachmentPath());
		if (!dest.exists())
			dest.mkdirs();
		File dest1 = new File(GetFailedSubjectsPath());
		if (!dest1.exists())
			dest1.mkdirs();
		File dest2 = new File(GetDataPath());
		if (!dest2.exists())
			dest2.mkdirs();
		File dest3 = new File(GetSubjectAttachPath());
		if (!dest3.exists())
			dest3.mkdirs();
		File dest4 = new File(GetDefBackupPlace());
		if (!dest4.exists())
			dest4.mkdirs();
	}

	/**
	 * Looks up an optional string resource named OverrideHTTPPort by name. It borrows the resource
	 * type and package of R.string.MODE_single_ashx, so the lookup is for a string in the app's
	 * own package and builds without that resource still compile. The result is cached in
	 * mOverrideHTTPPort on the first call. A missing resource caches 80, and a parse failure is
	 * caught and also caches 80. For example, a resource value of "8080" is returned and cached as
	 * 8080.
	 */
	public int getOverrideHTTPPort() {
		int retVal = 80;
		try {
			if (mOverrideHTTPPort == null) {
				String resourceTypeName = mContext.getResources().getResourceTypeName(R.string.MODE_single_ashx);
				String resourcePackageName = mContext.getResources().getResourcePackageName(R.string.MODE_single_ashx);
				int id = mContext.getResources().getIdentifier("OverrideHTTPPort", resourceTypeName, resourcePackageName);
				if (id != 0) {
					String value = mContext.getResources().getString(id);
					if (value != null) {
						Integer fact = Integer.parseInt(value);
						if (fact != null) {
							mOverrideHTTPPort = fact;
							retVal = fact;
						}
					}
				} else {
					mOverrideHTTPPort = retVal;
				}
			} else {
				retVal = mOverrideHTTPPort;
			}
		} catch (Exception e) {
			// error retreiving, return default
			mOverrideHTTPPort = retVal;
		}
		return retVal;
	}
	/**
	 * Null means the resource has not been looked up yet; after the first call it holds the port
	 * that later calls return.
	 */
	Integer mOverrideHTTPPort;

	/**
	 * Same lookup-and-cache scheme as getOverrideHTTPPort, for a resource named AnswerFactor with
	 * a default of 0. A missing resource or an unparsable value caches 0; a value of "12" caches
	 * and returns 12.
	 */
	public int getCustomSpaceBetweenAnswers() {
		int retVal = 0;
		try {
			if (mSpaceBetweenAnswers == null) {
				String resourceTypeName = mContext.getResources().getResourceTypeName(R.string.MODE_single_ashx);
				String resourcePackageName = mContext.getResources().getResourcePackageName(R.string.MODE_single_ashx);
				int id = mContext.getResources().getIdentifier("AnswerFactor", resourceTypeName, resourcePackageName);
				if (id != 0) {
					String value = mContext.getResources().getString(id);
					if (value != null) {
						Integer fact = Integer.parseInt(value);
						if (fact != null) {
							mSpaceBetweenAnswers = fact;
							retVal = fact;
						}
					}
				} else {
					mSpaceBetweenAnswers = retVal;
				}
			} else {
				retVal = mSpaceBetweenAnswers;
			}
		} catch (Exception e) {
			// error retreiving, return default
			mSpaceBetweenAnswers = retVal;
		}
		return retVal;
	}
	/**
	 * Cache for getCustomSpaceBetweenAnswers; null until the first call.
	 */
	Integer mSpaceBetweenAnswers;

	/**
	 * Overwritten on every GetBaseDrive call rather than computed once.
	 */
	protected static String sBaseDrive;
	protected static String kFilesDirName = "files";

	/**
	 * Requires CreateInstance to have set sInstance. The result is the absolute path of the app's
	 * internal files directory, and every path getter below builds on it.
	 */
	public static String GetBaseDrive() {
		sBaseDrive = sInstance.mContext.getFilesDir().getAbsolutePath();
		return sBaseDrive;
	}

	public String GetDataPath() {
		// For example, this resolves to <filesDir>/jaltadex/zenrimex/data, combined by
		// Utils.PathCombine.
		return Utils.PathCombine(GetBaseDrive(), "jaltadex/zenrimex/data");
	}

	public String GetSurveyAttachmentPath() {
		return Utils.PathCombine(GetBaseDrive(), "jaltadex/zenrimex/attachments");
	}

	public String GetSubjectAttachPath() {
		return Utils.PathCombine(GetBaseDrive(), "jaltadex/zenrimex/sbjattach");
	}

	public String GetFailedSubjectsPath() {
		return Utils.PathCombine(GetBaseDrive(), "jaltadex/zenrimex/failedsubjects");
	}

	public String GetDefBackupPlace() {
		// Backups go to the base files directory itself, not to a subfolder under the app path.
		return GetBaseDrive();
	}

	@Override
	protected String GetAuthority() {
		return "jaltadex.zenrimex";
	}

	@Override
	public String GetAppPath() {
		return Utils.PathCombine(GetBaseDrive(), "jaltadex/zenrimex");
	}

	public String GetSubjectAttachSyncPath(Guid inSyncKey) {
		// Gives each sync key its own folder under sbjattach, named by inSyncKey.toString().
		// inSyncKey must be non-null.
		return Utils.PathCombine(GetBaseDrive(), String.format("jaltadex/zenrimex/sbjattach/%1$s", inSyncKey.toString()));
	}

	public boolean GetAutoSave() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		// The default comes from a resource string through Boolean.parseBoolean, which yields true
		// only for "true" in any letter case.
		return getBulik(pref, mContext.getString(R.string.preference_key_exec_doautosave), Boolean.parseBoolean(mContext.getString(R.string.preference_exec_doautosave_default)));
	}

	/**
	 * Resolves a resource id to its preference key and delegates to the base getStrink(pref, key,
	 * default). Any exception, including sInstance not being set yet, returns inDefaultValue.
	 */
	private static String getStrink(int inKey, String inDefaultValue) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			return getStrink(pref, sInstance.mContext.getString(inKey), inDefaultValue);
		} catch (Exception e) {
		}
		return inDefaultValue;
	}

	/**
	 * The preference holds minutes as a string. The default of 2 gives 2 * 60 * 1000 = 120000 ms,
	 * and an unparsable value also falls back to 2.
	 */
	public int GetAutoSaveInterval() {
		int retVal = 2;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			retVal = Integer.parseInt(pref.getString(sInstance.mContext.getString(R.string.preference_key_exec_autosavefreq), "2"));
		} catch (Exception e) {
		}
		return retVal * 60 * 1000;
	}

	/**
	 * Chooses 443 when getEffectiveUseHTTPS is true and 80 otherwise; an exception while deciding
	 * keeps 80. The resource port from getOverrideHTTPPort is not consulted here.
	 */
	public int GetPort() {
		int retVal = 80;
		try {
			if (getEffectiveUseHTTPS()) {
				retVal = 443;
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	public String GetURL() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Stored URL, with the resource default used when the key is absent.
		return pref.getString(mContext.getString(R.string.preference_key_stg_url), mContext.getString(R.string.preference_stg_url_default));
	}

	public String GetServerAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return pref.getString(mContext.getString(R.string.preference_key_stg_server), mContext.getString(R.string.preference_stg_server_default));
	}

	/**
	 * Default false, so compression stays on unless this is switched on.
	 */
	public Boolean GetDONOTUseCompression() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return getBulik(pref, mContext.getString(R.string.preference_key_stg_DONOTUSECOMPRESSION), false);
	}

	public Boolean GetUseLegacyMemoryManagement() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return getBulik(pref, mContext.getString(R.string.preference_key_stg_use_legacy_memory_management), false);
	}

	/**
	 * True when the preference is on or the string is short. For example, length 10000 is below
	 * 51200 and yields true whatever the preference holds.
	 */
	public Boolean GetUseLegacyMemoryManagement(int inStringLength) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return getBulik(pref, mContext.getString(R.string.preference_key_stg_use_legacy_memory_management), false) || (inStringLength < COMPRESSED_SIZE_CHECK);
	}

	@Override
	public Boolean GetDiagnostigMode() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return getBulik(pref, mContext.getString(R.string.preference_key_stg_diagnostic_mode), false);
	}

	/**
	 * If reading the key or its resource default throws, the result is true.
	 */
	public Boolean GetAutoSync() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean retVal = true;
		try {
			retVal = getBulik(pref, mContext.getString(R.string.preference_key_stg_autoSync), Boolean.parseBoolean(mContext.getString(R.string.preference_stg_autoSync_default)));
		} catch (Exception e) {
		}
		return retVal;
	}

	public Boolean GetShrinkImages() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return getBulik(pref, mContext.getString(R.string.preference_key_stg_shrinkImages), Boolean.parseBoolean(mContext.getString(R.string.preference_stg_shrinkImages_default)));
	}

	public Boolean GetAutoSyncSubjects() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The master auto-sync switch is checked first. Because && short-circuits, the per-subject
		// preference is not read at all when the master switch is off. The survey and version
		// getters below follow the same rule.
		return GetAutoSync() && getBulik(pref, mContext.getString(R.string.preference_key_stg_autoSyncSubject), Boolean.parseBoolean(mContext.getString(R.string.preference_stg_autoSyncSubject_default)));
	}

	public Boolean GetAutoSyncSurveys() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return GetAutoSync() && getBulik(pref, mContext.getString(R.string.preference_key_stg_autoSyncSurvey), Boolean.parseBoolean(mContext.getString(R.string.preference_stg_autoSyncSurvey_default)));
	}

	public Boolean GetAutoSyncVersion() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return GetAutoSync() && getBulik(pref, mContext.getString(R.string.preference_key_stg_autoSyncVersion), Boolean.parseBoolean(mContext.getString(R.string.preference_stg_autoSyncVersion_default)));
	}

	public Boolean GetDoNotAllowResetTask() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Returns the stored value of preference_key_allow_task_reset, with true when the key is
		// absent.
		return getBulik(pref, mContext.getString(R.string.preference_key_allow_task_reset), true);
	}

	public Boolean GetHideFutureTasks() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return getBulik(pref, mContext.getString(R.string.preference_key_hide_future_tasks), false);
	}

	/**
	 * Static entry point that returns 11 if GetInstance is null or any runtime exception escapes
	 * the instance method.
	 */
	public static int GetSentResultsPackSize() {
		int retVal = 11;
		try {
			retVal = GetInstance().DoGetSentResultsPackSize();
		} catch (Exception e) {
			// catch runtime exceptions, and return default
		}
		return retVal;
	}

	/**
	 * Parses the batch size string. A non-positive or unparsable value becomes 11: "0" gives 11,
	 * "25" gives 25.
	 */
	public int DoGetSentResultsPackSize() {
		int retVal = 11;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			String perfValue = getStrink(pref, mContext.getString(R.string.preference_key_stg_batchsize), mContext.getString(R.string.preference_stg_batch_size_default));
			retVal = Integer.parseInt(perfValue);
			if (retVal <= 0) {
				retVal = 11;
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	public static String GetDeviceID() {
		return "";
	}

	/**
	 * Builds a comma-separated marker list. Only the white-label build mode adds an item, "WHITE";
	 * the separator step is there so further items can be joined.
	 */
	public String GetVersionInfoForUpgrade() {
		String retVal = "";
		// add white label info
		if (MODE_NoSTGBrandVersion()) {
			if (!retVal.isEmpty()) {
				retVal += ", ";
			}
			retVal += "WHITE";
		}
		return retVal;
	}

	/**
	 * Appends a platform marker and an optional suffix. For example, app version "5.2" becomes
	 * "5.2 AN", or "5.2 AN W" in white-label build mode, and a VersionSuffix of "beta" then gives
	 * "5.2 AN beta". A missing suffix resource is caught and ignored.
	 */
	public String GetClientVersionFull() {
		String clientVersion = GetAppVersion();
		// Add platform marker
		if (GetInstance().MODE_NoSTGBrandVersion()) {
			clientVersion = clientVersion.concat(" AN W");
		} else
			clientVersion = clientVersion.concat(" AN");
		try {
			String suffix = mContext.getResources().getString(R.string.VersionSuffix);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(suffix)) {
				clientVersion = clientVersion.concat(" ").concat(suffix);
			}
		} catch (Exception ex) {
		}
		return clientVersion;
	}

	public static int getMaxFileSizeMegs() {
		// Megabytes as reported by LoginManager, with no adjustment, unlike getMaxFileSizeBytes.
		return LoginManager.GetInstance().getMaxFileSize();
	}

	/**
	 * Takes 95% of the byte limit. The compound assignment multiplies as a double and truncates
	 * back to int, so 10 MB = 10485760 becomes 9961472. Zero and negative values are left
	 * unchanged.
	 */
	public static int getMaxFileSizeBytesWithCutoff() {
		int retVal = getMaxFileSizeBytes();
		if (retVal > 0) {
			retVal *= 0.95;
		}
		return retVal;
	}

	/**
	 * A negative server value is treated as 1 MB, while 0 stays 0 bytes. A value of 10 gives 10 *
	 * 1024 * 1024 = 10485760.
	 */
	public static int getMaxFileSizeBytes() {
		int size = LoginManager.GetInstance().getMaxFileSize();
		if (size < 0) {
			size = 1;
		}
		return size * 1024 * 1024;
	}

	@Override
	public boolean IsWhiteLabel() {
		// White label applies if either the organisation flag or the build-time mode says so.
		return getNoSTGBrand() || MODE_NoSTGBrandVersion();
	}

	public static int getServerFeatureVersion() {
		return LoginManager.GetInstance().getServerFeatureVersion();
	}

	public static String getIgnoreFakeGPSList() {
		return LoginManager.GetInstance().getIgnoreFakeGPSList();
	}

	public static boolean getNoSTGBrand() {
		// Each organisation getter below tests a single bit of LoginManager's flag or rights
		// bitmask. Each requires the LoginManager singleton to exist and reflects whatever the
		// last login stored.
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.NoPCBranding.getValue()) != 0;
	}

	public static boolean getClientGoesToTasks() {
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.ClientGoesToTasks.getValue()) != 0;
	}

	public static boolean getClientHideTask() {
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.ClientHideTasks.getValue()) != 0;
	}

	public static boolean getUserCannotEditOptions() {
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.SurveyorsCannotEditOptions.getValue()) != 0;
	}

	public static boolean getAllowUploadResultsFromOtherSurveyors() {
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.AllowUploadResultsFromOtherSurveyors.getValue()) != 0;
	}

	public static boolean getLockUserOnTooManyLoginAttempts() {
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.LockUserOnTooManyLoginAttempts.getValue()) != 0;
	}

	public static boolean getUseAlternativeEncryption() {
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.UseAlternativeEncryption.getValue()) != 0;
	}

	public static boolean getCanUseAlternativeEncryption() {
		// Tests the rights mask rather than the flags mask: this says whether the organisation may
		// use the feature, not whether it is turned on.
		return (LoginManager.GetInstance().getOrgRights() & eStdOrgRights.CanUseEnhancedClientSecurity.getValue()) != 0;
	}

	public static boolean getCanUseWhiteLabel() {
		return (LoginManager.GetInstance().getOrgRights() & eStdOrgRights.CanUseNoBrandedPCClient.getValue()) != 0;
	}

	public static boolean getEffectiveUseAlternativeEncryption() {
		// Alternative encryption takes effect only when the organisation both has the right and
		// has the flag set.
		return getCanUseAlternativeEncryption() && getUseAlternativeEncryption();
	}

	public static boolean getEnableSyncToSupervisor() {
		return (LoginManager.GetInstance().getOrgFlags() & eOrgFlags.EnableSyncToSupervisor.getValue()) != 0;
	}

	public static boolean getEnableFieldworkManagement() {
		// Reads the second flags word; these bits are separate from the first flags word.
		return (LoginManager.GetInstance().getOrgFlags2() & eOrgFlags2.EnableFieldworkManagement.getValue()) != 0;
	}

	public static boolean getAllowBlockingSurveyorsByRootVersion() {
		return (LoginManager.GetInstance().getOrgFlags2() & eOrgFlags2.AllowBlockingSurveyorsByRootVersion.getValue()) != 0;
	}

	public static boolean getIgnoreFakeGPSEnable() {
		return (LoginManager.GetInstance().getOrgFlags2() & eOrgFlags2.IgnoreFakeGPSEnable.getValue()) != 0;
	}

	public static boolean getShowSilentAttachmentsCount() {
		return (LoginManager.GetInstance().getOrgFlags2() & eOrgFlags2.ShowSilentAttachmentsCount.getValue()) != 0;
	}

	public static boolean getBlockLoginWhenMissingSID() {
		return (LoginManager.GetInstance().getOrgFlags2() & eOrgFlags2.BlockLoginWhenMissingSID.getValue()) != 0;
	}

	public static boolean getLockOrganizationName() {
		return (LoginManager.GetInstance().getOrgFlags2() & eOrgFlags2.LockOrganizationName.getValue()) != 0;
	}

	public static boolean getForcePermissionsCheck() {
		return (LoginManager.GetInstance().getOrgFlags2() & eOrgFlags2.ForcePermissionsCheck.getValue()) != 0;
	}

	/**
	 * Five minutes in milliseconds (300000), or one minute (60000) in debug builds.
	 */
	public static int GetMiscDataInterval() {
		int retVal = 5;
		if (IsDebug()) {
			retVal = 1;
		}
		return retVal * 60 * 1000;
	}

	/**
	 * The preference holds minutes, so the default of 30 gives 1800000 ms. In debug builds the
	 * stored value is ignored and 30000 ms is returned.
	 */
	public int GetSyncInterval() {
		int retVal = 30;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			retVal = Integer.parseInt(pref.getString(sInstance.mContext.getString(R.string.preference_key_sync), "30"));
		} catch (Exception e) {
		}
		return (IsDebug() ? 30 * 1000 : retVal * 60 * 1000);
	}

	public boolean getCanUseHTTPS() {
		// HTTPS is unconditionally permitted, so getEffectiveUseHTTPS depends only on the build
		// mode, the user setting and the organisation default.
		return true;
	}

	public boolean getDefaultUseHTTPS() {
		// HTTPS is the default when the build forces SSL or the organisation sets its
		// ClientUseHTTPS flag.
		return MODE_ONLYSSL() || ((LoginManager.GetInstance().getOrgFlags() & eOrgFlags.ClientUseHTTPS.getValue()) != 0);
	}

	public boolean getEffectiveUseHTTPS() {
		// A build that forces SSL wins outright. Otherwise the user's tri-state choice is resolved
		// by GetBoolValue against the organisation default.
		return MODE_ONLYSSL() || (getCanUseHTTPS() && GetBoolValue(getUserUseHTTPS(), getDefaultUseHTTPS()));
	}

	/**
	 * Reports Default unless the useHttps key has been stored and the user override preference is
	 * on; only then does the stored value map to True or False. For example, with the override
	 * off, a stored false still yields Default.
	 */
	public static eTriStateSetting getUserUseHTTPS() {
		eTriStateSetting retVal = eTriStateSetting.Default;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		if (pref.contains(sInstance.mContext.getString(R.string.preference_key_server_useHttps))) {
			if (getUserOverrideHTTPS()) {
				boolean b = getBulik(pref, sInstance.mContext.getString(R.string.preference_key_server_useHttps), true);
				if (b) {
					retVal = eTriStateSetting.True;
				} else {
					retVal = eTriStateSetting.False;
				}
			}
		}
		return retVal;
	}

	static boolean getUserOverrideHTTPS() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_server_overrideHttps), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_stg_overrideHttps_default)));
	}

	public static boolean GetUseGPS() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		boolean retVal = true;
		try {
			// If the lookup throws, GPS use stays true.
			retVal = getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_useGps), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_useGps_default)));
		} catch (Exception e) {
		}
		return retVal;
	}

	public static boolean GetSampleGPSDataForPosition() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_sampleGPSDataForPosition), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_sampleGPSDataForPosition_default)));
	}

	public static boolean GetConstantGPSDataForPosition() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_constantGPSDataForPosition), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_constantGPSDataForPosition_default)));
	}

	public int GetConstantGPSDataForPositionTimeInterval() {
		// Fixed interval in milliseconds; it is not read from preferences.
		return 27000;
	}

	/**
	 * The preference holds minutes as a float string, converted to milliseconds and truncated by
	 * the int cast. For example, "0.5" gives 30000, and an unparsable value keeps 5, giving
	 * 300000.
	 */
	public int GetSampleGPSDataForPositionTimeInterval() {
		float retVal = 5;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			retVal = Float.parseFloat(pref.getString(sInstance.mContext.getString(R.string.preference_key_gps_SampleGPSDataForPositionInterval), sInstance.mContext.getString(R.string.preference_gps_SampleGPSDataForPositionInterval_default)));
		} catch (Exception e) {
		}
		return (int) ((60 * retVal) * 1000);
	}

	public boolean GetUseStaleTimeout() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_UseStaleTimeout), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_useStaleTimeout_default)));
	}

	/**
	 * Converts the stored minutes to milliseconds without checking the UseStaleTimeout switch. A
	 * missing key uses "5" and gives 300000. An unparsable value leaves -1, which is returned
	 * without conversion.
	 */
	public int GetGPSStaleTimeOutRaw() {
		int retVal = -1;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			retVal = Integer.parseInt(pref.getString(sInstance.mContext.getString(R.string.preference_key_gps_StaleTimeout), "5"));
		} catch (Exception e) {
		}
		if (retVal != -1) {
			return retVal * 60 * 1000;
		} else
			return retVal;
	}

	/**
	 * Returns -1 when the UseStaleTimeout switch is off or parsing fails; otherwise it returns the
	 * minutes in milliseconds, for example "5" giving 300000.
	 */
	public int GetGPSStaleTimeOut() {
		int retVal = -1;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			if (getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_UseStaleTimeout), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_useStaleTimeout_default)))) {
				retVal = Integer.parseInt(pref.getString(sInstance.mContext.getString(R.string.preference_key_gps_StaleTimeout), "5"));
			}
		} catch (Exception e) {
		}
		if (retVal != -1) {
			return retVal * 60 * 1000;
		} else
			return retVal;
	}

	public boolean GetDoNotUseSuggestions() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		// Returns the stored useSuggestions value as read, with its resource default when absent.
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_useSuggestions), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_exec_useSuggestions_default)));
	}

	/*
	 * -1 => default size
	 */
	public int GetNavigationButtonSize() {
		// An unparsable stored value also falls back to -1.
		int retVal = -1;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			retVal = Integer.parseInt(pref.getString(sInstance.mContext.getString(R.string.preference_key_navigationButtonsSize), "-1"));
		} catch (Exception e) {
		}
		return retVal;
	}

	public int GetSampleGPSDataForPositionMeterInterval() {
		// Fixed distance; it is not read from preferences.
		return 25;
	}

	/**
	 * Process-wide and held only in memory, so it resets to -1 on each process start until SetSID
	 * is called.
	 */
	private static int mSID = -1;

	public static int GetSID() {
		return mSID;
	}

	public static void SetSID(int inSID) {
		mSID = inSID;
	}

	@Override
	public boolean GetUseProxy() {
		// A proxy counts as in use only if the preference is on and the proxy URL is non-null and
		// non-empty; otherwise the result is false.
		boolean retVal = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		if (getBulik(pref, sInstance.mContext.getString(R.string.preference_key_advanced_useProxy), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_advanced_useProxy_default)))) {
			if (!DotNetToJavaStringHelper.isNullOrEmpty(GetProxyURL())) {
				retVal = true;
			} else
				retVal = false;
		}
		return retVal;
	}

	@Override
	public String GetProxyURL() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return pref.getString(sInstance.mContext.getString(R.string.preference_key_advanced_proxyUrl), sInstance.mContext.getString(R.string.preference_advanced_proxyUrl_default));
	}

	/**
	 * The stored port string is parsed, and any failure keeps 80.
	 */
	@Override
	public int GetProxyPort() {
		int retVal = 80;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			String perfValue = getStrink(pref, mContext.getString(R.string.preference_key_advanced_proxyPort) , mContext.getString(R.string.preference_advanced_proxyPort_default));
			retVal = Integer.parseInt(perfValue);
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Build-time switch read from a string resource and parsed as boolean; a missing resource is
	 * caught and gives false. The three MODE_ methods below work the same way with their own
	 * resources.
	 */
	public boolean MODE_ONLYSSL() {
		boolean retVal = false;
		try {
			retVal = Boolean.parseBoolean(mContext.getString(R.string.MODE_onlyssl));
		} catch (Exception e) {
		}
		return retVal;
	}

	public boolean MODE_NoSTGBrandVersion() {
		boolean retVal = false;
		try {
			retVal = Boolean.parseBoolean(mContext.getString(R.string.MODE_whitelabel));
		} catch (Exception e) {
		}
		return retVal;
	}

	public boolean MODE_SingleIterview() {
		boolean retVal = false;
		try {
			retVal = Boolean.parseBoolean(mContext.getString(R.string.MODE_single_interview));
		} catch (Exception e) {
		}
		return retVal;
	}

	public boolean MODE_SingleASHX() {
		boolean retVal = false;
		try {
			retVal = Boolean.parseBoolean(mContext.getString(R.string.MODE_single_ashx));
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Starts from the file-size limit in bytes. When image shrinking is on, the custom size in KB
	 * times 1024 caps it. For example, a 10485760-byte limit with 2048 KB gives min(10485760,
	 * 2097152) = 2097152. A parse failure keeps the file limit, and the else path takes the custom
	 * size when the limit is negative.
	 */
	public long getMaxPicSizeBytes() {
		long retVal = getMaxFileSizeBytes();
		if (GetShrinkImages()) {
			try {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				String perfValue = getStrink(pref, mContext.getString(R.string.preference_key_stg_shrink_image_customsize), mContext.getString(R.string.preference_stg_shrink_image_customsize_default));
				int sizeKB = Integer.parseInt(perfValue);
				long customSize = sizeKB * 1024;
				if (retVal >= 0) {
					retVal = Math.min(retVal, customSize);
				} else {
					retVal = customSize;
				}
			} catch (Exception e) {
			}
		} else {
			// use default max pic size
		}
		return retVal;
	}

	/**
	 * Converts megapixels to a pixel count using 1024 * 1024. The fallback of 5 gives 5242880, a
	 * negative value is raised to 1, and a parse failure keeps 5.
	 */
	public long getMaxPicResultionPixels() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		int sizeMP = 5;
		try {
			String perfValue = getStrink(pref, mContext.getString(R.string.preference_key_stg_shrink_image_resolution_customsize), mContext.getString(R.string.preference_stg_shrink_image_resolution_customsize_default));
			sizeMP = Integer.parseInt(perfValue);
			if (sizeMP < 0) {
				sizeMP = 1;
			}
		} catch (Exception e) {
			//ignore
		}
		return sizeMP * 1024 * 1024;
	}

	public boolean UseOnlyRealGPS() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_useOnlyRealGps), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_useOnlyRealGps_default)));
	}

	public boolean UseGPSDiagnostics() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		// Reads the gps_useGpsDiagnostics key, but its default comes from the gps_alwaysUpdate
		// default resource.
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_useGpsDiagnostics), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_alwaysUpdate_default)));
	}

	/**
	 * Static wrapper that returns true if the instance is missing or the lookup throws.
	 */
	public static boolean getUseOnlyRealGPS() {
		boolean retVal = true;
		try {
			retVal = GetInstance().UseOnlyRealGPS();
		} catch (Exception e) {
		}
		return retVal;
	}

	public static boolean getAllowFakeGPS() {
		String key = sInstance.mContext.getString(R.string.preference_key_gps_useFakeGps);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, key, Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_useFakeGPS_default)));
	}

	/**
	 * The legacy map is offered only below API level 29. On newer devices the preference is not
	 * read, because && short-circuits.
	 */
	public static boolean getUseLegacyMap() {
		String key = sInstance.mContext.getString(R.string.preference_key_gps_legacy_map);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return (Build.VERSION.SDK_INT < 29) && getBulik(pref, key, Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_key_gps_legacy_map_default)));
	}

	public boolean AlwaysUpdateGPSonNewInterviews() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_gps_alwaysUpdate), Boolean.parseBoolean(sInstance.mContext.getString(R.string.preference_gps_alwaysUpdate_default)));
	}

	public int getMaxAttachmentHeaders() {
		return 11;
	}

	public boolean GetScannerReverseImage() {
		// These keys are literal strings rather than resource-derived keys, so they must match the
		// literals wherever the scanner settings are written.
		return getBulik(PreferenceManager.getDefaultSharedPreferences(sInstance.mContext), "preferences_key_scanner_reverse_image", false);
	}

	public boolean GetScannerEnableFlashlight() {
		return getBulik(PreferenceManager.getDefaultSharedPreferences(sInstance.mContext), "preferences_key_scanner_front_light", false);
	}

	public String GetFixedOrg() {
		// These three getters return fixed strings from resources, not user preferences.
		return mContext.getResources().getString(R.string.HARD_OrgName);
	}

	public String GetUISelector() {
		return mContext.getResources().getString(R.string.UI_SELECTOR);
	}

	@Override
	public String getContentURL() {
		return mContext.getResources().getString(R.string.HARD_ContentURL);
	}

	public boolean IsCheckSet() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_advanced_ISCHECK), false);
	}

	/**
	 * These getters invert the stored flag. For the mirror key the stored default is true, so
	 * while the key is unset getNeverSetControlMirror returns false.
	 */
	public boolean getNeverSetControlRTL() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return !getBulik(pref, sInstance.mContext.getString(R.string.preference_key_advanced_SETRTL), false);
	}

	public boolean getNeverSetEditTextRTL() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return !getBulik(pref, sInstance.mContext.getString(R.string.preference_key_advanced_SETRTL_EDITTEXT), false);
	}

	public boolean getNeverSetControlMirror() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return !getBulik(pref, sInstance.mContext.getString(R.string.preference_key_advanced_SETMIRROR), true);
	}

	@Override
	public boolean getUseButtonEffects() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_advanced_button_effects), true);
	}

	public boolean getCutScales() {
		// Fixed at true; callers branch on these, but no preference controls them.
		return true;
	}

	public boolean getQuotasInFile() {
		return true;
	}

	public boolean getBreakServerSubjectsToFiles() {
		return true;
	}

	public boolean getGetAttachmentsAsURL() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_get_attachments_url), true);
	}

	public boolean getGetSubjectAnswersAsURL() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_get_subject_answers_url), true);
	}

	public boolean getGetBlocksASync() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_get_blocks_async), true);
	}

	public boolean getPartialQuotas() {
		return true;
	}

	public static void SetDeviceIDNew(int inDeviceID) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		// commit() writes synchronously and blocks until the value is on disk.
		pref.edit().putInt(sInstance.mContext.getString(R.string.preference_key_deviceID), inDeviceID).commit();
	}

	public static int GetDeviceIDNew() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		// 0 is returned while no device id has been stored.
		return getNum(pref, sInstance.mContext.getString(R.string.preference_key_deviceID), 0);
	}

	/**
	 * Synchronized on the class so concurrent callers in this process cannot hand out the same id.
	 * The stored counter is incremented, raised to at least inMaxFromTables, then persisted with a
	 * synchronous commit. For example, stored 41 with a table max of 50 stores and returns 50,
	 * while stored 60 with a table max of 50 gives 61.
	 */
	public static synchronized int GetSubjectID(int inMaxFromTables) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		int retVal = getNum(pref, sInstance.mContext.getString(R.string.preference_key_subjectID), 0);
		retVal += 1;
		retVal = Math.max(retVal, inMaxFromTables);
		pref.edit().putInt(sInstance.mContext.getString(R.string.preference_key_subjectID), retVal).commit();
		return retVal;
	}

	public static void SetShouldSendLog(boolean inShouldSendLog) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		pref.edit().putBoolean(sInstance.mContext.getString(R.string.preference_key_shouldSendLog), inShouldSendLog).commit();
	}

	public static boolean GetShouldSendLog() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_shouldSendLog), false);
	}

	public static boolean getUseCompatibilityVideo() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_useCompatibilityVideo), false);
	}

	public static boolean getUseQuestionFocusOverride() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_useQuestionFocusOverride), false);
	}

	public static boolean getInvertCameraFrontBack() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_invertCameraFrontBack), false);
	}

	public static boolean getCameraLegacy() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_cameraLegacy), false);
	}

	public static boolean getCameraImageSizeNew() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_cameraImageSizeNew), false);
	}

	/**
	 * The mode string is compared case-insensitively. "enabled" and "disabled" are explicit.
	 * "auto" and any unknown value fall back to the older boolean key below API level 23, and to
	 * true from API level 23 on.
	 */
	public static boolean getCameraDeleteFile() {
		boolean retVal = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		String value = getStrink(pref, sInstance.mContext.getString(R.string.preference_key_cameraDeleteFileNew), sInstance.mContext.getString(R.string.preference_key_cameraDeleteFileNew_default));
		switch (value.toLowerCase()) {
			case "enabled":
				retVal = true;
				break;
			case "disabled":
				retVal = false;
				break;
			case "auto":
			default:
				if (Build.VERSION.SDK_INT < 23) {
					retVal = getBulik(pref, sInstance.mContext.getString(R.string.preference_key_cameraDeleteFile), false);
				} else {
					retVal = true;
				}
		}
		return retVal;
	}

	public static boolean getAudioDeleteFile() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_audioDeleteFile), false);
	}

	/**
	 * The stored list text size maps "1" to 1.25 and "2" to 1.5; any other number leaves the
	 * factor at 1.
	 */
	public static float getMainFormListsTextEnlargeFactor() {
		float f = 1;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		int value = Integer.valueOf(pref.getString(sInstance.mContext.getString(R.string.preference_key_mainform_ListsTextSize), "0"));
		switch (value) {
			case 1:
				f = 1.25f;
				break;
			case 2:
				f = 1.5f;
				break;
		}

		return f;

	}

	public static boolean GetShowGPSStatus() {
		// Reads through the static sPrefs, the same instance whose listener drives the per-key
		// Runnables.
		String key = sInstance.mContext.getString(R.string.showGPSStatusIndicator);
		return getBulik(sPrefs, key, true);
	}

	/**
	 * The Runnable is run by OnPrefChanged each time this key changes, until
	 * RemoveShowGPSStatusListener removes the same object.
	 */
	public static void AddShowGPSStatusListener(Runnable inListener) {
		String key = sInstance.mContext.getString(R.string.showGPSStatusIndicator);
		AddPrefChangeListener(key, inListener);
	}

	public static void RemoveShowGPSStatusListener(Runnable inListener) {
		String key = sInstance.mContext.getString(R.string.showGPSStatusIndicator);
		RemovePrefChangeListener(key, inListener);
	}
	/* whether the GCM token has been sent to the server */

	public static void SetGcmSentTokenToServer(boolean inValue) {
		// Stored synchronously with commit().
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		pref.edit().putBoolean(sInstance.mContext.getString(R.string.preference_key_GcmSentTokenToServer), inValue).commit();
	}

	public static boolean GetGcmSentTokenToServer() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_GcmSentTokenToServer), false);
	}

	/**
	 * The caller passes the resource id of the preference key. Both a missing key and an
	 * unparsable value give 2.
	 */
	public static int GetPrefTextSizeFactor(int inPrefKeyID) {

		int i = 2;
		try {
			i = Integer.valueOf(getStrink(inPrefKeyID, "2"));
		} catch (Exception e) {
			// ignore
		}
		return i;
	}

	/**
	 * Both a missing key and an unparsable value give 0.
	 */
	public static int GetQuestionMarginPx() {

		int i = 0;
		try {
			i = Integer.valueOf(getStrink(R.string.pref_questionTextMargin, "0"));
		} catch (Exception e) {
			// ignore
		}
		return i;
	}
	/* audio capture split into multiple shorter recordings */

	public static boolean GetAudioCaptureMultiEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_audio_multi_file), false);
	}

	/**
	 * Reads the stored length as an integer string; 60 is used when the key is absent or does not
	 * parse.
	 */
	public static int GetAudioCaptureMultiLength() {
		int retVal = 60;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			retVal = Integer.parseInt(pref.getString(sInstance.mContext.getString(R.string.preference_key_audio_multi_file_length), "60"));
		} catch (Exception ex) {
		}
		return retVal;
	}
	
	public static boolean GetUseDefaultCacheFolder() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
		return getBulik(pref, sInstance.mContext.getString(R.string.preference_key_use_default_cache), false);
	}
	
	public enum eFlowStyle {
		Default,
		Switch,
		TopDown,
		LeftRight
	}

	/**
	 * The resource supplies the default, and 10 is used only if reading or parsing throws.
	 */
	public static int GetFreeSpaceMinimumMB() {
		int retVal = 10;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			String perfValue = getStrink(pref, sInstance.mContext.getString(R.string.preference_key_freeSpaceMinimum), sInstance.mContext.getString(R.string.preference_freeSpaceMinimum_default));
			retVal = Integer.parseInt(perfValue);
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Same pattern as GetFreeSpaceMinimumMB, with a fallback of 100.
	 */
	public static int GetFreeSpaceWarningMB() {
		int retVal = 100;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
			String perfValue = getStrink(pref, sInstance.mContext.getString(R.string.preference_key_freeSpaceWarning), sInstance.mContext.getString(R.string.preference_freeSpaceWarning_default));
			retVal = Integer.parseInt(perfValue);
		} catch (Exception e) {
		}
		return retVal;
	}

}

/*
 * Base for the app's global settings object, reached through the static sInstance, which a
 * subclass must assign before the static helpers are used. The debug flag is read once from the
 * package's debuggable flag and then cached. Preference helpers return defaults and rewrite a key
 * whose stored value cannot be read as the requested type.
 */
package jaltadex.zenrimex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

public abstract class GenInfoBase {
	/**
	 * Default defers to the caller's fallback in GetBoolValue.
	 */
	public static enum eTriStateSetting {
		True, False, Default
	}

	private boolean mIsDebug = false, mIsDebugSet = false;
	protected Context mContext;

	protected GenInfoBase(Context inContext) {
		this.mContext = inContext;
	}

	/**
	 * Holds the IsDebug result from the first getDbgSbjAns call and keeps it for later calls.
	 */
	static Boolean sDbgSbjAns = null;

	private static String sAppVersion;

	public Boolean GetDiagnostigMode() {
		return false;
	}

	public boolean getUseButtonEffects() {
		return true;
	}

	protected static GenInfoBase sInstance;

	public static GenInfoBase GetInstance() {
		return sInstance;
	}

	public static boolean IsTesting() {
		// Compares the subclass authority against a fixed string, ignoring case.
		if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(sInstance.GetAuthority(), "jaltadex.stg.stage"))
			return true;

		return false;
	}

	public static void SetDebug(boolean inValue) {
		// Does not mark the flag as set, so if IsDebug has not yet run, its first call replaces
		// this value with the package flag.
		sInstance.mIsDebug = inValue;
	}

	/**
	 * On the first call, reads FLAG_DEBUGGABLE from the package info and caches it. Any other
	 * exception, for example with no instance yet, leaves the result false.
	 */
	public static boolean IsDebug() {
		boolean retVal = false;
		try {
			retVal = sInstance.mIsDebug;
			if (!sInstance.mIsDebugSet) {
				try {
					PackageManager pm = sInstance.mContext.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(sInstance.mContext.getPackageName(), 0);
					sInstance.mIsDebug = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
					retVal = sInstance.mIsDebug;
					sInstance.mIsDebugSet = true;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Later SetDebug calls do not change the cached result.
	 */
	public static boolean getDbgSbjAns() {
		boolean retVal = false;
		try {
			if (sDbgSbjAns == null) {
				sDbgSbjAns = IsDebug();
			}
			retVal = sDbgSbjAns;
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * True and False override the fallback; Default (or null) returns inDefault.
	 */
	protected static boolean GetBoolValue(eTriStateSetting inSetting, boolean inDefault) {
		boolean retVal = inDefault;

		if (inSetting == eTriStateSetting.False)
			retVal = false;
		else if (inSetting == eTriStateSetting.True)
			retVal = true;

		return retVal;
	}

	/**
	 * If the key holds a non-boolean value, reading it throws; the key is then overwritten with
	 * the default, which is also returned.
	 */
	protected static boolean getBulik(SharedPreferences ioPref, String inKey, boolean inDefaultValue) {
		boolean retVal = inDefaultValue;
		try {
			retVal = ioPref.getBoolean(inKey, inDefaultValue);
		} catch (Exception e1) {
			Editor editor = ioPref.edit();
			editor.putBoolean(inKey, inDefaultValue);
			editor.commit();
		}
		return retVal;
	}

	/**
	 * A key that is absent returns the default without any read or write.
	 */
	protected static String getStrink(SharedPreferences ioPref, String inKey, String inDefaultValue) {
		String retVal = inDefaultValue;
		if (ioPref.contains(inKey)) {
			try {
				retVal = ioPref.getString(inKey, inDefaultValue);
			} catch (Exception e1) {
				// A value stored as an int is returned as its decimal text and stored as such.
				try {
					int intVal = ioPref.getInt(inKey, -1); // may throw if not
															// number
					retVal = String.valueOf(intVal);
					ioPref.edit().putString(inKey, retVal).commit();
				} catch (Exception e11) {
					// Neither a string nor an int: the key is reset to the default.
					try {
						ioPref.edit().putString(inKey, inDefaultValue).commit();
					} catch (Exception e22) {
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Same recovery as getBulik, for int values.
	 */
	static int getNum(SharedPreferences ioPref, String inKey, int inDefaultValue) {
		int retVal = inDefaultValue;
		try {
			retVal = ioPref.getInt(inKey, inDefaultValue);
		} catch (Exception e1) {
			Editor editor = ioPref.edit();
			editor.putInt(inKey, inDefaultValue);
			editor.commit();
		}
		return retVal;
	}

	/**
	 * Cached in a static field and shared by all instances. It falls back to "Unknown" when the
	 * package lookup fails, and it is looked up again on a later call if versionName came back
	 * null.
	 */
	public String GetAppVersion() {

		if (sAppVersion == null) {
			try {
				sAppVersion = "Unknown";
				PackageManager pm = mContext.getPackageManager();

				try {
					PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
					sAppVersion = pi.versionName;
				} catch (NameNotFoundException e) {
				}

			} catch (Exception e) {

			}
		}
		return sAppVersion;
	}

	public abstract int GetProxyPort();

	public abstract String GetProxyURL();

	public abstract boolean GetUseProxy();

	public abstract String getContentURL();

	public abstract String GetAppPath();

	public abstract boolean IsWhiteLabel();

	protected abstract String GetAuthority();
}

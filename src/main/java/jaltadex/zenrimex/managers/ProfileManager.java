/*
 * Applies server-sent profile settings to the app's default SharedPreferences and records the
 * profile version for the current user. Update takes the "ProfileSettings" entry from the package
 * map and writes each setting with a type chosen from the value already stored under that key, or
 * guessed from the text when the key is new. It then commits, copies the server address, URL and
 * port from GenInfo into WebService, and saves the server version. GetVersion reads that version
 * back through Database, and ResetVersion clears every stored version.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.ProfileSetting;
import jaltadex.zenrimex.logic.ProfileSettings;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.WebService;

import java.util.Map;

public class ProfileManager {

	private ProfileManager() {
	
	}

	private static ProfileManager sInstance;

	ProfileSettings mSettings;
	/**
	 * Read once when the singleton is built, so STGApp must already have its instance by the first
	 * GetInstance call.
	 */
	public Context mContext = STGApp.getInstance().getBaseContext();
	
	public static ProfileManager GetInstance()
	{
		if (sInstance == null)
			sInstance = new ProfileManager();
		return sInstance;
	}

	public String GetVersion()
	{
		return Database.GetInstance().GetProfileVersion(WebService.GetUserID());
	}

	/**
	 * Returns without effect when the map is null or holds no non-empty ProfileSettings. Any
	 * exception is logged and swallowed, so a failure before commit leaves the preferences
	 * unchanged. A null inServerVersion still applies the settings but keeps the old version
	 * record.
	 */
	public void Update(STGObjectsHashmap inPackageDS, String inServerVersion)
	{
		if(inPackageDS==null){
			return;
		}
		try {
			ProfileSettings settings = (ProfileSettings) inPackageDS.get("ProfileSettings");
			if (settings != null && settings.size() > 0) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// Snapshot taken before editing decides each key's type, so a key repeated within
				// one package is typed from the old stored value, not from the one just written.
				Map<String, ?> all = prefs.getAll();
				// persist all profile settings to refresh the preferences keys
				// (from the android preferences xml)
				SharedPreferences.Editor editor = prefs.edit();
				String key = null;
				String value = null;
				Object currentValue = null;
				for (ProfileSetting setting : settings) {
					key = setting.getKey();
					if (DotNetToJavaStringHelper.isNullOrEmpty(key))
						continue;
					value = setting.getValue();
					currentValue = all.get(key);
					if (GenInfo.IsDebug()) {
						Logger.LogMessage(String.format(
								"Setting profile Key[%1$-55s] New[%2$-8s] Old[%3$-8s], CurrType[%4$s]", key, value,
								currentValue,
								currentValue != null ? currentValue.getClass().getSimpleName()
										: "N/A"));
					}
					// An existing value fixes the type. An Integer stays an int only if
					// ShouldStorePrefAsInt allows it; otherwise the text is stored as a string. A
					// stored Boolean parses the text, so "1" or "yes" become false.
					if (currentValue != null) {
						if (currentValue instanceof Integer && ShouldStorePrefAsInt(key))
							editor.putInt(key, Integer.valueOf(value));
						else if (currentValue instanceof Boolean)
							editor.putBoolean(key, Boolean.valueOf(value));
						else
							editor.putString(key, value);
					} else {
						// current value is not in sharedPrefs.. Most probably
						// it is a string
						try {
							// For a new key, a null or empty value is skipped entirely and creates
							// no preference.
							if (!DotNetToJavaStringHelper.isNullOrEmpty(value)) {
								// The comparison ignores case, so "TRUE" is stored as the boolean
								// true.
								if (value.toLowerCase().equals("false") || value.toLowerCase().equals("true"))
									editor.putBoolean(key, Boolean.valueOf(value));
								else {
									// A numeric text such as "42" parses and is stored as an int
									// only when ShouldStorePrefAsInt agrees. A non-number such as
									// "4.2" throws and falls through to the string store.
									try {
										// try putting an int as int, otherwise
										// it ends up as a string
										// this might result an exception that
										// should not prevent from putting this
										// configuration
										int val = Integer.valueOf(value);
										if (ShouldStorePrefAsInt(key))
											editor.putInt(key, val);
										else
											editor.putString(key, value);
									} catch (Exception e) {
										editor.putString(key, value);
									}
								}
							}
						} catch (Exception ex) {
							Logger.LogError(
									"Error while setting default, value might not be Boolean or of newer App version. Key[%1$s], Value[%2$s], Exception[%3$s]",
									new Object[] { key, value, Utils.GetException(ex) });
						}
					}
				}
				// Committed before the server values are copied into WebService, so GenInfo is
				// read after the new settings are persisted.
				editor.commit();
				// Service settings used here
				WebService.GetInstance().SetServerAddress(GenInfo.GetInstance().GetServerAddress());
				WebService.GetInstance().SetServerURL(GenInfo.GetInstance().GetURL());
				WebService.GetInstance().SetServerPort(GenInfo.GetInstance().GetPort());
				if (inServerVersion != null) {
					// Every stored version is cleared before saving, so only the current user's
					// server version remains.
					Database.GetInstance().ResetProfileVersions();
					Database.GetInstance().SaveProfileVersion(WebService.GetUserID(), inServerVersion);
				}
			}
		} catch (Exception ex) {
			Logger.LogException("Error while persisting profile preferences: ", ex);
		}
	}

	/**
	 * Has only a default branch, so it returns false for every key and every numeric value ends up
	 * stored as a string.
	 */
	private boolean ShouldStorePrefAsInt(String inKey)
	{
		switch (inKey)
		{
		default:
			return false;
		}
	}
	public void ResetVersion()
	{
		Database.GetInstance().ResetProfileVersions();
	}
	
}

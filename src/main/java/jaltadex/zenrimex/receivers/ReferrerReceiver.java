/*
 * Reads the referrer extra from an incoming broadcast and stores its parts in the default shared
 * preferences. A value with no '@' is saved as the org id. A value that splits into exactly two
 * non-empty parts is saved as user name, then org id. Any other shape is ignored, and exceptions
 * are swallowed.
 */
package jaltadex.zenrimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

public class ReferrerReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		String referrerString = extras.getString("referrer");
		
		try
		{
			if (!DotNetToJavaStringHelper.isNullOrEmpty(referrerString))
			{				
				// Example: "jo@acme" splits into {"jo","acme"}, while "a@b@c" yields three parts
				// and stores nothing; split drops trailing empty strings, so "jo@" yields one part
				// and is saved as the org id.
				String[] vals = referrerString.split("@");
				
				if (vals.length == 1)
				{
					if (!DotNetToJavaStringHelper.isNullOrEmpty(vals[0]))
					{
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				    	pref.edit().putString(context.getString(R.string.preference_key_zenrimex_orgid), vals[0]).commit();
					}
				}
				else if (vals.length == 2)
				{
					if (!(DotNetToJavaStringHelper.isNullOrEmpty(vals[0]) || DotNetToJavaStringHelper.isNullOrEmpty(vals[1])))
					{
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						// commit writes synchronously, so both values are stored before onReceive
						// returns.
						pref.edit()
							.putString(context.getString(R.string.preference_key_zenrimex_username), vals[0])
				    		.putString(context.getString(R.string.preference_key_zenrimex_orgid), vals[1])
				    		.commit();
					}
				}
			}
		}
		catch(Exception ex)
		{}
	}

}

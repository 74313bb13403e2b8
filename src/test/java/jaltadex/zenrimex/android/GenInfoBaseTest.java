package jaltadex.zenrimex.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * getStrink turns a number stored as an int into its text and keeps it; a value of any other type
 * gives way to the default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenInfoBaseTest
{
	private static SharedPreferences Prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("GenInfoBaseTest", Context.MODE_PRIVATE);
	}

	@Test
	public void intValueIsRecoveredAndKept()
	{
		SharedPreferences prefs = Prefs();
		prefs.edit().putInt("port", 8080).commit();
		assertEquals("8080", GenInfoBase.getStrink(prefs, "port", "80"));
		assertEquals("8080", prefs.getString("port", null));
		assertEquals("8080", GenInfoBase.getStrink(prefs, "port", "80"));
	}

	@Test
	public void otherTypeIsResetToTheDefault()
	{
		SharedPreferences prefs = Prefs();
		prefs.edit().putBoolean("flag", true).commit();
		assertEquals("80", GenInfoBase.getStrink(prefs, "flag", "80"));
		assertEquals("80", prefs.getString("flag", null));
	}

	@Test
	public void stringAndMissingKey()
	{
		SharedPreferences prefs = Prefs();
		prefs.edit().putString("server", "host").commit();
		assertEquals("host", GenInfoBase.getStrink(prefs, "server", "80"));
		assertEquals("80", GenInfoBase.getStrink(prefs, "missing", "80"));
	}
}

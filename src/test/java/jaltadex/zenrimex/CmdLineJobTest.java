package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jaltadex.zenrimex.cmdline.STGUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CmdLine, the intent API for other apps: LOGIN returns RESULT_OK with STG_SUCCESS. */
@RunWith(RobolectricTestRunner.class)
public class CmdLineJobTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();

	private CmdLine Call(String inAction, String inPassword) {
		Intent intent = new Intent(inAction);
		intent.setClassName(RuntimeEnvironment.getApplication(), CmdLine.class.getName());
		STGUser user = new STGUser();
		user.Organization = "Demo";
		user.UserName = "demo";
		user.Password = inPassword;
		user.WriteToIntent(intent);
		CmdLine cmd = Robolectric.buildActivity(CmdLine.class, intent).setup().get();
		AppStart.IdleUntil(cmd::isFinishing, 20000);
		return cmd;
	}

	@Test
	public void loginReturnsSuccess() {
		CmdLine cmd = Call("LOGIN", "demo123");
		assertTrue(cmd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cmd).getResultCode());
		assertTrue(shadowOf(cmd).getResultIntent().getBooleanExtra("STG_SUCCESS", false));
	}

	@Test
	public void loginWithAWrongPasswordFails() {
		CmdLine cmd = Call("LOGIN", "wrong");
		assertTrue(cmd.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cmd).getResultCode());
		assertFalse(shadowOf(cmd).getResultIntent().getBooleanExtra("STG_SUCCESS", true));
		assertEquals("Login failed", shadowOf(cmd).getResultIntent().getStringExtra("STG_ERROR"));
	}
}

package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import jaltadex.zenrimex.cmdline.STGUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SurveyServer;

/** CmdLine, the intent API for other apps: LOGIN returns RESULT_OK with STG_SUCCESS. */
@RunWith(RobolectricTestRunner.class)
public class CmdLineJobTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private SurveyServer mServer;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mServer = AppStart.StartServer(mTmp.getRoot(), 0);
		AppStart.PointAt(app, mServer);
		AppStart.BindServerService(app);
		AppStart.ForgetEarlierLogin();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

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

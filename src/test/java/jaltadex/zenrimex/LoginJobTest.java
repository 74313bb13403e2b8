package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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

/** Login from the launcher against the survey server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private SurveyServer mServer;
	private ZenriMex mLogin;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mServer = AppStart.StartServer(mTmp.getRoot(), 0);
		AppStart.PointAt(app, mServer);
		AppStart.BindServerService(app);
		AppStart.ForgetEarlierLogin();
		mLogin = Robolectric.buildActivity(ZenriMex.class).setup().get();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void rightPasswordOpensTheSurveyList() {
		AppStart.Login(mLogin, "Demo", "demo", "demo123");
		assertTrue(AppStart.IdleUntil(() -> shadowOf(mLogin).peekNextStartedActivity() != null, 20000));
		Intent next = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(SurveyListDisplay.class.getName(), next.getComponent().getClassName());
		SurveyListDisplay list = Robolectric.buildActivity(SurveyListDisplay.class, next).setup().get();
		assertFalse(list.isFinishing());
		assertTrue(AppStart.ScreenText(list), AppStart.ScreenText(list).contains(list.getString(R.string.app_name)));
	}

	@Test
	public void wrongPasswordIsRefused() {
		AppStart.Login(mLogin, "Demo", "demo", "wrong");
		String refused = mLogin.getString(R.string.zenrimex_msg_NoOnLineUser);
		assertTrue(AppStart.ScreenText(mLogin), AppStart.IdleUntil(() -> AppStart.ScreenText(mLogin).contains(refused), 20000));
		assertNull(shadowOf(mLogin).getNextStartedActivity());
	}
}

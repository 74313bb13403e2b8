package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login from the launcher against the survey server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();
	private ZenriMex mLogin;

	@Before
	public void setUp() throws Exception {
		mLogin = Robolectric.buildActivity(ZenriMex.class).setup().get();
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

package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A surveyor switches the launcher to passcode login and logs in with the passcode alone. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLoginTest {
	// The server's stock surveyor, with a passcode
	@Rule
	public AppStart.Started mStart = new AppStart.Started("<ServerUsers>"
			+ "<Org ID=\"6f1c2a7e-3b9d-4c1e-9a51-2d7e0b4c8f10\" Name=\"Demo\" Flags=\"0\" Rights=\"0\" MaxFileSize=\"0\" LoginAttempts=\"-1\" Flags2=\"0\"/>"
			+ "<User ID=\"0b7d9e44-5a61-4f3a-8c2e-71d5a9e3c6b2\" Org=\"Demo\" Name=\"demo\" Password=\"demo123\" Passcode=\"A1B2C3\" Type=\"1\""
			+ " FirstName=\"Demo\" LastName=\"Surveyor\" ExtRefID=\"\"/></ServerUsers>", "", 0);
	private ZenriMex mLogin;

	@Before
	public void setUp() throws Exception {
		mLogin = Robolectric.buildActivity(ZenriMex.class).setup().get();
	}

	@Test
	public void passcodeOpensTheSurveyList() {
		View passcode = mLogin.findViewById(R.id.zenrimex_passcode);
		assertEquals(View.GONE, passcode.getVisibility());
		mLogin.findViewById(R.id.zenrimex_btn_switch_login).performClick();
		assertEquals(View.VISIBLE, passcode.getVisibility());
		assertEquals(View.VISIBLE, mLogin.findViewById(R.id.zenrimex_btn_scanQR).getVisibility());

		LinearLayout boxes = (LinearLayout) mLogin.findViewById(R.id.zenrimex_layout_passcode);
		String code = "A1B2C3";
		assertEquals(code.length(), boxes.getChildCount());
		for (int i = 0; i < code.length(); i++) {
			((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
		}
		((EditText) boxes.getChildAt(code.length() - 1)).onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertTrue(AppStart.ScreenText(mLogin), AppStart.IdleUntil(() -> shadowOf(mLogin).peekNextStartedActivity() != null, 20000));
		Intent next = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(SurveyListDisplay.class.getName(), next.getComponent().getClassName());
		// The user and organization come from the server's answer.
		assertEquals("demo", ((EditText) mLogin.findViewById(R.id.zenrimex_et_name)).getText().toString());
		assertEquals("Demo", ((EditText) mLogin.findViewById(R.id.zenrimex_et_organization)).getText().toString());
	}
}

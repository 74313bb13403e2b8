package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.logic.server_client_enums.eOrgFlags2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Offline login from the stored hash, the server settings of the Preferences screen with its
 * connection test, and the sync bar of the survey list, against the survey server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndSettingsJobTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void offlineLoginUsesTheStoredHash() {
		assertEquals(SurveyListDisplay.class.getName(), LoginOffline().getComponent().getClassName());
		AppStart.ForgetEarlierLogin();

		ZenriMex wrong = Robolectric.buildActivity(ZenriMex.class).setup().get();
		AppStart.Login(wrong, "Demo", "demo", "wrong");
		String refused = wrong.getString(R.string.zenrimex_msg_userCredentialsNotFound);
		assertTrue(AppStart.ScreenText(wrong), AppStart.IdleUntil(() -> AppStart.ScreenText(wrong).contains(refused), 20000));
		assertNull(shadowOf(wrong).getNextStartedActivity());
	}

	@Test
	public void offlineLoginOpensOnAnUnrootedDeviceWhereTheOrgMayBlockRootedOnes() throws Exception {
		Path users = mStart.Server().dataDir().resolve("users.xml");
		Files.writeString(users, Files.readString(users).replace("Flags2=\"0\"",
				"Flags2=\"" + eOrgFlags2.AllowBlockingSurveyorsByRootVersion.getValue() + "\""));
		mStart.Restart();
		assertEquals(SurveyListDisplay.class.getName(), LoginOffline().getComponent().getClassName());
	}

	/** Logs in online, stops the server, then logs in again from the stored hash: what that login starts. */
	private Intent LoginOffline() {
		assertNotNull(AppStart.LoginToSurveyList("Demo", "demo", "demo123"));
		mStart.Server().stop();
		AppStart.ForgetEarlierLogin();

		ZenriMex login = Robolectric.buildActivity(ZenriMex.class).setup().get();
		AppStart.Login(login, "Demo", "demo", "demo123");
		assertTrue(AppStart.ScreenText(login), AppStart.IdleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void preferencesSaveTheServerAndTestTheConnection() {
		AppStart.PointAt(mApp, "nowhere.invalid", "old/");
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		Type(prefs, R.string.preference_key_stg_server, "127.0.0.1:" + mStart.Server().port());
		Type(prefs, R.string.preference_key_stg_url, AppStart.URL);
		assertEquals("127.0.0.1:" + mStart.Server().port(), GenInfo.GetInstance().GetServerAddress());
		assertEquals(AppStart.URL, GenInfo.GetInstance().GetURL());

		prefs.findViewById(R.id.preference_btn_testConnection).performClick();
		String success = prefs.getString(R.string.preference_btn_testConnection_success);
		assertTrue(AppStart.ScreenText(prefs), AppStart.IdleUntil(() -> AppStart.ScreenText(prefs).contains(success), 10000));
	}

	@Test
	public void syncBarShowsTheProgressOfASurveySync() throws Exception {
		ZenriMex login = Robolectric.buildActivity(ZenriMex.class).setup().get();
		AppStart.Login(login, "Demo", "demo", "demo123");
		assertTrue(AppStart.IdleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
		// a survey put on the server after login comes down by the sync the list starts
		AppStart.AddSurvey(mStart.Server());
		SurveyListDisplay list = Robolectric.buildActivity(SurveyListDisplay.class, shadowOf(login).getNextStartedActivity()).setup().get();
		List<String> shown = new ArrayList<String>();
		Record(list.findViewById(R.id.control_sync_bar_syncLabel), shown);
		Record(list.findViewById(R.id.control_sync_bar_syncPercent), shown);
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("Shop visit"), 20000));
		// the label, then the percent from the sync's progress callbacks, up to 100%
		assertTrue(shown.toString(), shown.contains(list.getString(R.string.lbl_SynStatBar_Surveys)));
		assertTrue(shown.toString(), shown.contains(" 0%"));
		assertTrue(shown.toString(), shown.contains("100%"));
		for (String text : shown) {
			assertFalse(shown.toString(), text.contains("-"));
		}
	}

	/** Opens the text preference of the Preferences screen, types inValue and presses OK. */
	private static void Type(Preferences inPrefs, int inKey, String inValue) {
		EditTextPreference p = (EditTextPreference) inPrefs.findPreference(inPrefs.getString(inKey));
		ListView items = inPrefs.getListView();
		int position = -1;
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i) == p) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		items.performItemClick(null, position, position);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		p.getEditText().setText(inValue);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.IdleUntil(() -> false, 100);
	}

	/** Keeps every text the view is given. */
	private static void Record(TextView inView, List<String> outShown) {
		inView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				outShown.add(s.toString());
			}
		});
	}
}

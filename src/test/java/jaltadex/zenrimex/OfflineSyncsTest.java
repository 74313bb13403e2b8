package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectSync;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.services.WebService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin screen lists the user's offline syncs and restores or removes one. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncsTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();

	@Before
	public void setUp() throws Exception {
		assertNotNull(AppStart.LoginToSurveyList("Demo", "demo", "demo123"));
	}

	@Test
	public void listedSyncIsRestored() {
		final Guid key = Guid.NewGuid();
		SubjectSync sync = new SubjectSync(key, WebService.GetUserID(), "demo", eSyncType.UploadOffline);
		assertTrue(Database.GetInstance().AddSubjectSync(sync));

		final OfflineSyncs screen = Robolectric.buildActivity(OfflineSyncs.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.offline_syncs_list_view);
		// One row under the header
		assertTrue(AppStart.IdleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		assertTrue(AppStart.ScreenText(screen), AppStart.ScreenText(screen).contains(key.toString()));

		list.performItemClick(list.getChildAt(1), 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppStart.ScreenText(screen), AppStart.ScreenText(screen).contains(screen.getString(R.string.offline_syncs_restore)));
		dialog.findViewById(R.id.alert_dialog_button_left).performClick();

		// Restored: the sync is gone from the database and from the list.
		assertTrue(AppStart.IdleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		RefObject<Boolean> exists = new RefObject<Boolean>(true);
		assertTrue(Database.GetInstance().GetSyncExists(key, exists));
		assertEquals(false, exists.argvalue);
	}

	@Test
	public void listedSyncIsRemoved() {
		final Guid key = Guid.NewGuid();
		assertTrue(Database.GetInstance().AddSubjectSync(new SubjectSync(key, WebService.GetUserID(), "demo", eSyncType.UploadOffline)));
		final OfflineSyncs screen = Robolectric.buildActivity(OfflineSyncs.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.offline_syncs_list_view);
		assertTrue(AppStart.IdleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));

		// A sync without attachments: Remove, then Yes.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_button_center).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_button_left).performClick();
		assertTrue(AppStart.IdleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		assertEquals(screen.getString(R.string.offline_syncs_remove_done), ShadowToast.getTextOfLatestToast());
	}
}

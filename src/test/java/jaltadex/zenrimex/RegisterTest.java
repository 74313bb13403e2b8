package jaltadex.zenrimex;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import jaltadex.zenrimex.managers.LoginManager.eLoginResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A registration error stays on screen when the progress dialog goes away after it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Test
	public void errorOutlivesTheProgressDialog() {
		// The launcher sets up the app's singletons.
		Robolectric.buildActivity(ZenriMex.class).setup();
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		String error = register.getString(R.string.zenrimex_msg_NoOnLineUser);

		// The order LoginLogic's handler uses: the error, then the progress dialog is removed.
		register.ShowRegisterProgressDialog();
		Dialog progress = ShadowDialog.getLatestDialog();
		register.ShowLoginError(eLoginResults.NoOnLineUser);
		Dialog shown = ShadowDialog.getLatestDialog();
		register.RemoveRegisterProgressDialog();
		// Android's removeDialog dismisses the dialog; Robolectric's only forgets it.
		progress.dismiss();
		AppStart.IdleUntil(() -> false, 100);
		assertNotSame(progress, shown);
		assertTrue(AppStart.ScreenText(register), shown.isShowing() && AppStart.ScreenText(register).contains(error));
	}
}

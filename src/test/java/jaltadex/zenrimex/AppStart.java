package jaltadex.zenrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.services.ServerService;
import jaltadex.zenrimex.services.WebService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import stubs.server.SurveyServer;

/**
 * Shared set-up of the tests that run the app from its start: the survey server replacement on
 * 127.0.0.1, the app's server setting pointed at it, the login screen driven, and what a screen
 * shows; plus the few places where Robolectric differs from a device (service binding, statics
 * kept between tests, TabHost, class loading on small stacks).
 */
public final class AppStart {
	public static final String URL = "stg/";

	private AppStart() {
	}

	/** Starts the server replacement on 127.0.0.1 (port 0 = a free port) with its data in inDataDir. */
	public static SurveyServer StartServer(File inDataDir, int inPort) throws Exception {
		SurveyServer server = new SurveyServer(inDataDir.toPath(), URL);
		server.start(inPort);
		return server;
	}

	/**
	 * Sets the server preferences (host, path, and plain HTTP through the HTTPS override, since the
	 * replacement speaks HTTP) and passes them to the WebService as the Preferences screen does.
	 */
	public static void PointAt(Context inContext, String inHost, String inUrl) {
		PreferenceManager.getDefaultSharedPreferences(inContext).edit()
				.putString(inContext.getString(R.string.preference_key_stg_server), inHost)
				.putString(inContext.getString(R.string.preference_key_stg_url), inUrl)
				.putBoolean(inContext.getString(R.string.preference_key_server_overrideHttps), true)
				.putBoolean(inContext.getString(R.string.preference_key_server_useHttps), false).commit();
		WebService.GetInstance().SetServerAddress(GenInfo.GetInstance().GetServerAddress());
		WebService.GetInstance().SetServerURL(GenInfo.GetInstance().GetURL());
		WebService.GetInstance().SetServerPort(GenInfo.GetInstance().GetPort());
	}

	public static void PointAt(Context inContext, SurveyServer inServer) {
		PointAt(inContext, "127.0.0.1:" + inServer.port(), URL);
	}

	/**
	 * Robolectric hands a null binder to bindService unless told which service answers: this
	 * creates the app's ServerService and lets binding reach it, as Android does.
	 */
	public static ServerService BindServerService(Application inApp) {
		ServerService service = Robolectric.buildService(ServerService.class).create().get();
		shadowOf(inApp).setComponentNameAndServiceForBindService(new ComponentName(inApp, ServerService.class),
				service.onBind(null));
		return service;
	}

	/**
	 * Robolectric keeps static fields from one test to the next in the same class loader, where a
	 * device would start a new process: this logs out what an earlier test logged in
	 * (STGApp.sAfterLogin, UILogic.mLoggedIn). A user logs out well after the login's first
	 * time-change tick (at 300 ms); a logout while that tick runs keeps its permit (see
	 * UILogic.DisableTimeChangeTimer) and the next time zone change would wait for ever, so the
	 * logout waits until a second has passed since the last tick or login.
	 */
	public static void ForgetEarlierLogin() {
		if (STGApp.sAfterLogin || UILogic.mLoggedIn) {
			Date last = UILogic.GetInstance().mLastSavedCurrTime;
			try {
				Thread.sleep(last == null ? 0 : Math.max(0, last.getTime() + 1000 - System.currentTimeMillis()));
			} catch (InterruptedException e) {
			}
			STGApp.getInstance().Logout();
		}
	}

	/**
	 * The job tests' set-up, as a {@code @Rule}: the server replacement with its data in a new
	 * temporary folder, the app's server preferences pointed at it, ServerService bound and an
	 * earlier test's login forgotten; the server stops after the test.
	 */
	public static class Started extends ExternalResource {
		private final TemporaryFolder mTmp = new TemporaryFolder();
		private final String mUsers;
		private final String mData;
		private final int mPort;
		private SurveyServer mServer;

		public Started() {
			this(null, "", 0);
		}

		/**
		 * inUsers: the server's users.xml (null: its stock surveyor); inData: its data folder (empty:
		 * the temporary one); inPort: its port (0: a free port).
		 */
		public Started(String inUsers, String inData, int inPort) {
			mUsers = inUsers;
			mData = inData;
			mPort = inPort;
		}

		@Override
		protected void before() throws Throwable {
			mTmp.create();
			File data = mData.isEmpty() ? mTmp.getRoot() : new File(mData);
			if (mUsers != null) {
				Files.writeString(data.toPath().resolve("users.xml"), mUsers);
			}
			mServer = StartServer(data, mPort);
			PointAt(RuntimeEnvironment.getApplication(), mServer);
			BindServerService(RuntimeEnvironment.getApplication());
			ForgetEarlierLogin();
		}

		@Override
		protected void after() {
			mServer.stop();
			mTmp.delete();
		}

		public SurveyServer Server() {
			return mServer;
		}

		/** Starts the server again on its data folder (it reads users.xml at start) and points the app at it. */
		public void Restart() throws Exception {
			mServer.stop();
			mServer = StartServer(mServer.dataDir().toFile(), 0);
			PointAt(RuntimeEnvironment.getApplication(), mServer);
		}
	}

	/** Types the login fields of the login screen and presses "Log in". */
	public static void Login(ZenriMex inLogin, String inOrganization, String inUserName, String inPassword) {
		((EditText) inLogin.findViewById(R.id.zenrimex_et_organization)).setText(inOrganization);
		((EditText) inLogin.findViewById(R.id.zenrimex_et_name)).setText(inUserName);
		((EditText) inLogin.findViewById(R.id.zenrimex_et_password)).setText(inPassword);
		inLogin.findViewById(R.id.zenrimex_btn_login).performClick();
	}

	/** Logs in from a new launcher and returns the survey list it opens (null if none opened). */
	public static SurveyListDisplay LoginToSurveyList(String inOrganization, String inUserName, String inPassword) {
		ZenriMex login = Robolectric.buildActivity(ZenriMex.class).setup().get();
		Login(login, inOrganization, inUserName, inPassword);
		if (!IdleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000)) {
			return null;
		}
		SurveyListDisplay list = Robolectric.buildActivity(SurveyListDisplay.class, shadowOf(login).getNextStartedActivity()).setup().get();
		IdleUntil(() -> false, 300);
		return list;
	}

	/** The ID of the test survey "Shop visit". */
	public static final Guid SURVEY_ID = new Guid("5e2f3a10-0000-4000-8000-0000000000a1");

	/** Puts the test survey "Shop visit" (start.survey.xml, the server's readable form) on the server. */
	public static void AddSurvey(SurveyServer inServer) throws Exception {
		try (InputStream in = AppStart.class.getResourceAsStream("start.survey.xml")) {
			Files.copy(in, inServer.dataDir().resolve("surveys").resolve("start.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * LoadSurvey loads a survey on a thread with a 50 KB stack. Under Robolectric the first load of
	 * a class is instrumented on the loading thread and the engine's and Rhino's classes overflow
	 * that stack (on a device classes load natively). This loads and drops the survey once on the
	 * main thread, so the app's own load later finds its classes loaded; no app state is kept.
	 */
	public static void LoadClassesOfSurvey(Guid inSurveyID) throws Exception {
		RefObject<String> error = new RefObject<String>(null);
		Survey survey = SurveyManager.GetInstance().GetSurveyByIDStream(inSurveyID, -1, error);
		AndroidSurvey engine = new AndroidSurvey();
		engine.InitSurvey(survey, UILogic.GetInstance().GetSurveyor(), 0, null, null, error);
		engine.UnInit();
	}

	/**
	 * Robolectric's own TabHost shadow keeps tab specs in a list and adds their indicators to the
	 * TabHost instead of its TabWidget, so TabWidget.getChildTabViewAt(i) is null (MainForm hides
	 * tabs through it). Naming these two in {@code @Config(shadows = ...)} puts them in place of
	 * Robolectric's shadows; they implement nothing, so TabHost and TabSpec run as on a device.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Runs the main looper (and lets worker threads run) until inDone holds or inMillis pass. */
	public static boolean IdleUntil(BooleanSupplier inDone, long inMillis) {
		long end = System.currentTimeMillis() + inMillis;
		while (true) {
			// The clock moves with real time, so frames (and the sync barriers they hold) and
			// delayed posts run as they would on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (inDone.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The visible texts of the activity's window and of the dialog on top, one per line. */
	public static String ScreenText(Activity inActivity) {
		StringBuilder b = new StringBuilder();
		Texts(inActivity.getWindow().getDecorView(), b);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			b.append("[dialog]\n");
			Texts(dialog.getWindow().getDecorView(), b);
		}
		return b.toString();
	}

	private static void Texts(View inView, StringBuilder outText) {
		if (inView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (inView instanceof TextView) {
			TextView t = (TextView) inView;
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0) {
				outText.append(t.getText().length() > 0 ? "" : "(hint) ").append(text).append('\n');
			}
		}
		if (inView instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) inView;
			for (int i = 0; i < g.getChildCount(); i++) {
				Texts(g.getChildAt(i), outText);
			}
		}
	}

	public static View Find(View inView, Class<?> inClass) {
		View retVal = null;
		if (inClass.isInstance(inView) && inView.isShown()) {
			retVal = inView;
		} else if (inView instanceof ViewGroup) {
			for (int i = 0; retVal == null && i < ((ViewGroup) inView).getChildCount(); i++) {
				retVal = Find(((ViewGroup) inView).getChildAt(i), inClass);
			}
		}
		return retVal;
	}

	/** The texts shown under inView, each in brackets. */
	public static void PageTexts(View inView, StringBuilder ioText) {
		if (inView.isShown()) {
			if (inView instanceof TextView) {
				ioText.append('[').append(((TextView) inView).getText()).append(']');
			}
			if (inView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++) {
					PageTexts(((ViewGroup) inView).getChildAt(i), ioText);
				}
			}
		}
	}
}

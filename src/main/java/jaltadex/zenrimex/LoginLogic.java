/*
 * Runs three account flows (cached login, server login and registration), each on its own worker
 * thread, and sends every progress and outcome report back through one Handler to the UI callbacks
 * of the provider. Each thread puts its ID in arg1 and wraps its state in a LoginResult. The
 * handler then shows step text, progress bars or errors, and on SUCCESS completes the login
 * through DoButtonLoging, which saves the user name, organization and passcode flag to the default
 * shared preferences. mFromCache is set by the entry method before its thread starts and is read
 * later when the login completes. A cache login that finds an empty cache continues as a server
 * login.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.AssigningMgr;
import jaltadex.zenrimex.managers.DownloadManager;
import jaltadex.zenrimex.managers.DownloadManager.OnServerSyncProgressBase;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.LoginManager.eLoginResults;
import jaltadex.zenrimex.managers.eRegisterResult;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.AuthInfoHeader;
import jaltadex.zenrimex.services.helpers.OnServerSyncProgress;

import java.util.ArrayList;

public class LoginLogic {

	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * creates it. LoginLogic must therefore be constructed on a thread with a looper, normally the
	 * UI thread, and handleMessage then runs on that thread.
	 */
	LoginHandler mLoginHandler = new LoginHandler();

	/**
	 * Login sets this, while LoginServer and Regiter clear it. DoButtonLoging reads it after the
	 * thread finishes, so it reflects whichever entry method ran last.
	 */
	boolean mFromCache = true;
	ILoginLogicProvider mProvider;
	/**
	 * When true, the worker threads pass passcode mode to LoginManager, and DoButtonLoging takes
	 * the user name and organization from the web service instead of the provider's fields.
	 */
	boolean mPasscode = false;

	public LoginLogic(ILoginLogicProvider inProvider, boolean inPasscode) {
		mProvider = inProvider;
		mPasscode = inPasscode;
	}

	/**
	 * Unlike Login and Regiter, this clears neither the surveyor nor the assignments. The handler
	 * also calls it when a cache login reports EmptyCache, so that path keeps what Login already
	 * cleared.
	 */
	public void LoginServer() {
		mFromCache = false;
		mProvider.ShowLoginProgressDialog();
		LoginThread login = new LoginThread(mLoginHandler);
		login.start();
	}

	/**
	 * Clears the surveyor and assignments before reading the cache. The thread's
	 * LoginCacheThreadID tag later tells the handler to close the cache dialog rather than the
	 * progress dialog.
	 */
	public void Login() {
		mFromCache = true;
		UILogic.GetInstance().ClearSurveyor();
		AssigningMgr.GetInstance().ClearAssignments();
		mProvider.ShowLoginCacheDialog();
		new LoginCacheThread(mLoginHandler).start();
	}

	/**
	 * Clears the surveyor but not the assignments. A SUCCESS from this thread makes DoButtonLoging
	 * call Registered instead of Loggedin, because the handler compares arg1 with
	 * RegisterThreadID.
	 */
	public void Regiter() {
		mFromCache = false;
		UILogic.GetInstance().ClearSurveyor();
		mProvider.ShowRegisterProgressDialog();
		new RegisterThread(mLoginHandler).start();
	}

	/** Callbacks the login logic uses to drive the UI */
	public interface ILoginLogicProvider {

		void ShowLoginProgressDialog();

		void ShowRegisterProgressDialog();

		void ShowLoginCacheDialog();

		void RemovePrgoressDialog();

		void RemoveRegisterProgressDialog();

		void RemoveCacheDialog();

		String GetUserName();

		String GetPassword();

		String GetOrganization();

		void StartProgress(int inMax);

		void SetProgress(int inValue);

		ArrayList<WebService.RegisterParam> GetRegisterParams();

		void SetProgressSecondary(int inPrimaryIndex, int inMax, String inStaus);

		void Loggedin(boolean fromCache);

		void Registered();

		void RegisterFailed(eRegisterResult inRegRes, String inError);

		void SetUserName(String inUserName);

		void SetOrganization(String inOrganization);

		Activity getActivity();

		STGApp getApp();

		void setMessage(int resource);

		void ShowLoginCachedUserModeDialog();

		void ShowLoginError(eLoginResults inURLError);

		void AskLoginServer();

	}

	/**
	 * Called on the handler's thread after a SUCCESS message and returns what the app's Login
	 * returns. Only on true are the user name, organization and passcode flag written to
	 * preferences and the provider told that the flow finished. outSurveyorError is filled by the
	 * app's Login, and the handler reads it to choose between SurveyorError and InitError when
	 * this returns false.
	 */
	public boolean DoButtonLoging(boolean inRegister,
			RefObject<Boolean> outSurveyorError) {
		boolean retVal;

		// with a passcode, user name and organization come from the web
		// service's user info:
		if (mPasscode) {
			// Because these are set before the app's Login call, the provider getters below return
			// the web service values.
			WebService theWebService = WebService.GetInstance();
			mProvider.SetUserName(theWebService.GetUserInfo().GetUserName());
			mProvider.SetOrganization(theWebService.GetUserInfo()
					.GetOrganization());
		}

		if (mProvider.getApp().Login(mProvider.GetUserName(),
				mProvider.GetOrganization(), mFromCache, outSurveyorError)) {
			retVal = true;

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mProvider.getApp()
							.getApplicationContext());
			SharedPreferences.Editor sharedEditor = pref.edit();
			sharedEditor.putString(mProvider.getApp()
					.getApplicationContext()
					.getString(R.string.preference_key_zenrimex_username),
					mProvider.GetUserName());
			sharedEditor.putString(mProvider.getApp()
					.getApplicationContext()
					.getString(R.string.preference_key_zenrimex_orgid),
					mProvider.GetOrganization());
			sharedEditor.putBoolean(mProvider.getApp()
					.getApplicationContext()
					.getString(R.string.preference_key_zenrimex_used_password), mPasscode);

			// commit writes synchronously, so the values are stored before Registered or Loggedin
			// runs.
			sharedEditor.commit();

			if (inRegister) {
				mProvider.Registered();
			} else {
				mProvider.Loggedin(mFromCache);
			}
		} else {
			retVal = false;

		}

		return retVal;
	}

	/**
	 * RUNNING, START_PROGRESS, SET_PROGRESS and SET_PROGRESS_SECONDARY are progress updates. Every
	 * other state is a final result, after which the handler removes the dialog that matches the
	 * sending thread.
	 */
	public enum Login_State {
		RUNNING, SUCCESS, FAIL_CACHE, EXCEPTION, VERSION_ERROR, FAIL, WHITE_ERROR, START_PROGRESS, SET_PROGRESS, REGISTER_FAIL, SET_PROGRESS_SECONDARY, CACHED_USER_MODE
	}

	/**
	 * Payload of each handler message. value carries the number for START_PROGRESS and
	 * SET_PROGRESS. For SET_PROGRESS_SECONDARY, Values holds four entries in this order: primary
	 * count, index, secondary count and text.
	 */
	private class LoginResult {
		// result of the login attempt
		public eLoginResults loginResult;
		// plain value
		public int value;
		// in case of registration error
		public eRegisterResult regResult;
		// in case of registration error
		public String regError;
		public Login_State state;
		public Object[] Values;

		public LoginResult(Login_State inState, eLoginResults inResult,
				int inValue, eRegisterResult inReg, String inRegError,
				Object[] inValues) {
			state = inState;
			loginResult = inResult;
			value = inValue;
			regResult = inReg;
			regError = inRegError;
			Values = inValues;
		}

	}

	/**
	 * Holds the handler and the thread ID that is copied into arg1 of every message. The
	 * SendMessage and Finish helpers mean subclasses never build Messages themselves.
	 */
	private class BaseLoginThread extends Thread {

		Handler mHandler;
		private int Identifier;
		/**
		 * Passed to DownloadManager.CallPollServerBlocks. The callbacks run on the worker thread
		 * and only post messages, so the provider's progress methods are still called on the
		 * handler's thread.
		 */
		protected OnServerSyncProgress mOnServerSyncProgress = new OnServerSyncProgressBase() {
			@Override
			public void ReportPrimary(int inCount, int inTotal) {
				// Sends START_PROGRESS and then SET_PROGRESS on every report, so the bar is
				// re-sized to inTotal each time. For example, ReportPrimary(3, 10) leads to
				// StartProgress(10) followed by SetProgress(3).
				SendMessage(Login_State.START_PROGRESS, eLoginResults.UnKnown,
						inTotal);
				SendMessage(Login_State.SET_PROGRESS, eLoginResults.UnKnown,
						inCount);
			}

			@Override
			public void ReportSecondary(int inPrimaryCount, int inIndex,
					int inSecondaryCount, String inText) {
				SendMessage(Login_State.SET_PROGRESS_SECONDARY,
						eLoginResults.UnKnown, new Object[] { inPrimaryCount,
								inIndex, inSecondaryCount, inText });
			}
		};

		BaseLoginThread(Handler h, int inID) {
			mHandler = h;
			Identifier = inID;
		}

		/**
		 * Step text message. The string resource ID travels in arg2, and the handler passes it to
		 * setMessage.
		 */
		protected void SendMessage(int inMessage) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = Identifier;
			msg.arg2 = inMessage;
			msg.obj = new LoginResult(Login_State.RUNNING, null, 0,
					eRegisterResult.Unknown, "", null);
			mHandler.sendMessage(msg);
		}

		/**
		 * Final result without registration details. In diagnostic mode, any state other than
		 * SUCCESS or CACHED_USER_MODE is also logged and appended to LoginManager's
		 * mDiagnosticModeError.
		 */
		protected void Finish(Login_State inState, eLoginResults inResult) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = Identifier;
			msg.obj = new LoginResult(inState, inResult, 0,
					eRegisterResult.Unknown, "", null);
			mHandler.sendMessage(msg);
			if (inState != Login_State.SUCCESS
					&& inState != Login_State.CACHED_USER_MODE
					&& GenInfo.GetInstance().GetDiagnostigMode()) {
				Logger.LogError(
						"LoginLogic::BaseLoginThread::Finish Login_State[%1$s]",
						inState.toString());
				LoginManager manager = LoginManager.GetInstance();
				manager.mDiagnosticModeError += String.format(
						" Finish() Login_State[%1$s]", inState.toString());
			}
		}

		/**
		 * Final result that carries the registration outcome, used for REGISTER_FAIL. Unlike the
		 * other Finish, it appends nothing to the diagnostic text.
		 */
		protected void Finish(Login_State inState, eLoginResults inResult,
				eRegisterResult inReg, String inRegError) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = Identifier;
			msg.obj = new LoginResult(inState, inResult, 0, inReg, inRegError,
					null);
			mHandler.sendMessage(msg);
		}

		protected void SendMessage(Login_State inState, eLoginResults inResult,
				int inValue) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = Identifier;
			msg.obj = new LoginResult(inState, inResult, inValue,
					eRegisterResult.Unknown, "", null);
			mHandler.sendMessage(msg);
		}

		/**
		 * value is set to -1 because the payload travels in inValues.
		 */
		protected void SendMessage(Login_State inState, eLoginResults inResult,
				Object[] inValues) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = Identifier;
			msg.obj = new LoginResult(inState, inResult, -1,
					eRegisterResult.Unknown, "", inValues);
			mHandler.sendMessage(msg);
		}

	}

	private class LoginCacheThread extends BaseLoginThread {

		LoginCacheThread(Handler h) {
			super(h, LoginHandler.LoginCacheThreadID);
		}

		@Override
		public void run() {
			SendMessage(R.string.zenrimex_msg_login);

			eLoginResults loginResult = LoginManager.GetInstance().Login(
					mProvider.GetUserName(), mProvider.GetPassword(),
					mProvider.GetOrganization(), false, mPasscode);
			if (loginResult == eLoginResults.LoggedIn) {
				Finish(Login_State.SUCCESS, loginResult);
			} else if (loginResult == eLoginResults.LoggedInFromCache) {
				Finish(Login_State.CACHED_USER_MODE, loginResult);
			} else {
				Finish(Login_State.FAIL_CACHE, loginResult);
			}

		}
	}

	private class LoginThread extends BaseLoginThread {

		LoginThread(LoginHandler h) {
			super(h, LoginHandler.LoginThreadID);
		}

		@Override
		public void run() {
			boolean retVal = false;
			SendMessage(R.string.zenrimex_msg_connecting);

			eLoginResults loginResult = LoginManager.GetInstance()
					.LoginToServer(false, true, mPasscode);

			// Diagnostic mode only. It records the server and user info, with the password written
			// as asterisks. If the first attempt did not return LoggedIn, it retries once on port
			// 443, and the retry's result replaces loginResult.
			if (GenInfo.GetInstance().GetDiagnostigMode()) {
				WebService webService = WebService.GetInstance();

				Logger.LogError(
						"Server:[%s] UserName[%s] Password[%s] Organization[%s]",
						webService.GetServerURL(), webService.GetUserInfo()
								.GetUserName(), "****", webService.GetUserInfo()
								.GetOrganization());

				Logger.LogError(
						"LoginLogic::LoginThread::LoginToServer HTTP loginResult[%1$s]",
						loginResult.toString());
				LoginManager manager = LoginManager.GetInstance();
				manager.mDiagnosticModeError += String.format(
						"LoginToServer HTTP loginResult[%1$s]",
						loginResult.toString());

				manager.mDiagnosticModeError += String
						.format("Server:[%s] UserName[%s] Password[%s] Organization[%s]",
								webService.GetServerURL(), webService
										.GetUserInfo().GetUserName(),
								"****",
								webService.GetUserInfo().GetOrganization());

				if (loginResult != eLoginResults.LoggedIn) {
					// currPort is read from GenInfo before the switch and set back through
					// WebService after the retry, whatever the retry returns.
					int currPort = GenInfo.GetInstance().GetPort();
					// Try again, HTTPS mode
					WebService.GetInstance().SetServerPort(443);
					loginResult = LoginManager.GetInstance().LoginToServer(
							false, true, mPasscode);
					Logger.LogError(
							"LoginLogic::LoginThread::LoginToServer HTTPS loginResult[%1$s]",
							loginResult.toString());
					WebService.GetInstance().SetServerPort(currPort);
					manager.mDiagnosticModeError += String.format(
							" LoginToServer() HTTPS loginResult[%1$s]",
							loginResult.toString());
				}
			}

			if ((loginResult == eLoginResults.LoggedIn)
					|| (loginResult == eLoginResults.BadSID)) {
				SendMessage(R.string.zenrimex_msg_savingInfo);
				// Any exception during the download ends the thread at once with EXCEPTION,
				// carrying loginResult as it stood at that point.
				try {
					SendMessage(R.string.zenrimex_msg_retreiveSurvey);
					RefObject<AuthInfoHeader> authInfoHeader = new RefObject<AuthInfoHeader>(
							null);
					if (!DownloadManager.CallPollServerBlocks(
							mProvider.getApp().getApplicationContext(),
							mOnServerSyncProgress, authInfoHeader)) {
						loginResult = eLoginResults.VersionError;
						if (GenInfo.GetInstance().GetDiagnostigMode()) {
							Logger.LogError("LoginLogic::LoginThread::DownloadManager::CallPollServerBlocks failed");
							LoginManager manager = LoginManager.GetInstance();
							manager.mDiagnosticModeError += " DownloadManager::CallPollServerBlocks failed";
						}
					}
					if (loginResult == eLoginResults.LoggedIn) {
						retVal = true;
					} else {
						retVal = false;
					}
				} catch (Exception ex) {
					Logger.LogError(R.string.ERROR_STG005E,
							Utils.GetException(ex));
					Finish(Login_State.EXCEPTION, loginResult);
					return;
				}
			}
			if (loginResult == eLoginResults.VersionError) {
				Finish(Login_State.VERSION_ERROR, loginResult);
			} else if (loginResult == eLoginResults.BadWhiteVersion) {
				Finish(Login_State.WHITE_ERROR, loginResult);
			} else if (retVal) {
				Finish(Login_State.SUCCESS, loginResult);
			} else {
				Finish(Login_State.FAIL, loginResult);
			}

		}
	}

	private class RegisterThread extends BaseLoginThread {

		RegisterThread(LoginHandler h) {
			super(h, LoginHandler.RegisterThreadID);
		}

		@Override
		public void run() {
			boolean retVal = false;
			SendMessage(R.string.zenrimex_msg_connecting);
			RefObject<eRegisterResult> regRes = new RefObject<eRegisterResult>(
					null);
			RefObject<String> errors = new RefObject<String>(null);
			eLoginResults loginResult = LoginManager.GetInstance().Register(
					mProvider.GetRegisterParams(), mProvider.GetUserName(),
					mProvider.GetPassword(), mProvider.GetOrganization(), true,
					regRes, errors);
			if (loginResult == eLoginResults.LoggedIn) {
				SendMessage(R.string.zenrimex_msg_savingInfo);
				try {
					SendMessage(R.string.zenrimex_msg_retreiveSurvey);
					RefObject<AuthInfoHeader> authInfoHeader = new RefObject<AuthInfoHeader>(
							null);
					if (DownloadManager.CallPollServerBlocks(
							mProvider.getApp().getApplicationContext(),
							mOnServerSyncProgress, authInfoHeader)) {
						retVal = true;
					} else {
						loginResult = eLoginResults.VersionError;
					}
				} catch (Exception ex) {
					Logger.LogError(R.string.ERROR_STG005E,
							Utils.GetException(ex));
					Finish(Login_State.EXCEPTION, loginResult);
					return;
				}
			}
			if (loginResult == eLoginResults.VersionError) {
				Finish(Login_State.VERSION_ERROR, loginResult);
			} else if (loginResult == eLoginResults.BadWhiteVersion) {
				Finish(Login_State.WHITE_ERROR, loginResult);
			} else if (loginResult == eLoginResults.RegisterError) {
				Finish(Login_State.REGISTER_FAIL, loginResult, regRes.argvalue,
						errors.argvalue);
			} else if (retVal) {
				Finish(Login_State.SUCCESS, loginResult);
			} else {
				Finish(Login_State.FAIL, loginResult);
			}

		}
	}

	/**
	 * Only this handler invokes the provider's UI callbacks for thread results. The worker threads
	 * still call the provider's getters directly on their own threads.
	 */
	private class LoginHandler extends Handler {

		/**
		 * Compared against msg.arg1 to choose which dialog to remove and to tell whether a SUCCESS
		 * came from registration.
		 */
		public static final int LoginCacheThreadID = 0;
		public static final int LoginThreadID = 1;
		public static final int RegisterThreadID = 2;

		@Override
		public void handleMessage(Message msg) {

			// An exception here, for example from a bad cast of msg.obj or Values, is logged and
			// swallowed. For that message the dialog removal at the end is then skipped.
			try {
				LoginResult result = (LoginResult) msg.obj;

				if (result.state == Login_State.RUNNING) {
					mProvider.setMessage(msg.arg2);
				} else if (result.state == Login_State.START_PROGRESS) {
					mProvider.StartProgress(result.value);
				} else if (result.state == Login_State.SET_PROGRESS) {
					mProvider.SetProgress(result.value);
				} else if (result.state == Login_State.SET_PROGRESS_SECONDARY) {
					// Updates the primary bar from Values[0] before setting the secondary bar from
					// Values[1] to Values[3].
					mProvider.SetProgress((Integer) result.Values[0]);
					mProvider.SetProgressSecondary((Integer) result.Values[1],
							(Integer) result.Values[2],
							(String) result.Values[3]);
				} else {
					// operation ended in some way, figure it out and continue
					switch (result.state) {
					case REGISTER_FAIL:
						mProvider.RegisterFailed(result.regResult,
								result.regError);
						break;
					case CACHED_USER_MODE:
						// Only LoginCacheThread sends this state, and it does so with
						// LoggedInFromCache. The removal below skips LoggedInFromCache, so the
						// cache dialog stays open while the cached-user dialog is shown.
						if (result.loginResult == eLoginResults.LoggedInFromCache)
							mProvider.ShowLoginCachedUserModeDialog();
						break;
					case SUCCESS:
						// login OK, complete it via DoButtonLoging unless the
						// SID is bad
						mProvider
								.setMessage(R.string.zenrimex_msg_loginSuccess);
						RefObject<Boolean> surveyorError = new RefObject<Boolean>(
								null);
						RefObject<Boolean> badSID = new RefObject<Boolean>(
								false);
						// DoCheckSID fills badSID, and the login is completed only when the SID is
						// good. With a bad SID, a cache login asks whether to log in to the
						// server, while a server login or registration shows a BadSID error.
						UILogic.DoCheckSID(badSID);
						if (!badSID.argvalue) {
							if (DoButtonLoging(msg.arg1 == RegisterThreadID,
									surveyorError)) {
								UILogic.DoCheckDeviceID();
								// check the GCM token state
								UILogic.DoCheckGcmToken(mProvider.getActivity());

							} else {
								if (surveyorError.argvalue) {
									// some surveyor error
									if (!GenInfo.GetInstance()
											.GetDiagnostigMode()) {
										mProvider
												.ShowLoginError(eLoginResults.SurveyorError);
									} else {
										mProvider
												.ShowLoginError(eLoginResults.DiagnosticMode);
									}
								} else {
									if (!GenInfo.GetInstance()
											.GetDiagnostigMode()) {
										mProvider
												.ShowLoginError(eLoginResults.InitError);
									} else {
										mProvider
												.ShowLoginError(eLoginResults.DiagnosticMode);
									}
								}

							}
						} else {
							if (msg.arg1 == LoginCacheThreadID) {
								mProvider.AskLoginServer();
							} else {
								result.loginResult = eLoginResults.BadSID;
								// bad SID after a server login: show the error
								// instead of asking
								mProvider.ShowLoginError(eLoginResults.BadSID);
							}
						}
						break;
					case FAIL_CACHE:
						switch (result.loginResult) {
						case EmptyCache:
							// Continues as a server login. LoginServer clears mFromCache and opens
							// the progress dialog, and the code below still closes the cache
							// dialog for this message.
							LoginServer();
							break;
						case NoOffLineUser:
							mProvider.AskLoginServer();
							break;
						default:
							// In diagnostic mode, every error shown by this switch is replaced
							// with DiagnosticMode.
							if (!GenInfo.GetInstance().GetDiagnostigMode()) {
								mProvider.ShowLoginError(result.loginResult);
							} else {
								mProvider
										.ShowLoginError(eLoginResults.DiagnosticMode);
							}
						}
						break;
					case EXCEPTION:
						if (!GenInfo.GetInstance().GetDiagnostigMode()) {
							mProvider.ShowLoginError(eLoginResults.UnKnown);
						} else {
							mProvider
									.ShowLoginError(eLoginResults.DiagnosticMode);
						}
						break;
					case VERSION_ERROR:
						if (!GenInfo.GetInstance().GetDiagnostigMode()) {
							mProvider
									.ShowLoginError(eLoginResults.VersionError);
						} else {
							mProvider
									.ShowLoginError(eLoginResults.DiagnosticMode);
						}
						break;
					case WHITE_ERROR:
						if (!GenInfo.GetInstance().GetDiagnostigMode()) {
							mProvider
									.ShowLoginError(eLoginResults.BadWhiteVersion);
						} else {
							mProvider
									.ShowLoginError(eLoginResults.DiagnosticMode);
						}
						break;
					case FAIL:
						if (!GenInfo.GetInstance().GetDiagnostigMode()) {
							mProvider.ShowLoginError(result.loginResult);
						} else {
							mProvider
									.ShowLoginError(eLoginResults.DiagnosticMode);
						}

						break;
					default:
						break;
					}

					// Runs after any final state. The cache dialog stays open only when
					// loginResult is LoggedInFromCache, which means in CACHED_USER_MODE.
					if (msg.arg1 == LoginCacheThreadID) {
						if ((result.loginResult != eLoginResults.LoggedInFromCache))
							mProvider.RemoveCacheDialog();
					} else if (msg.arg1 == LoginThreadID) {
						mProvider.RemovePrgoressDialog();
					} else if (msg.arg1 == RegisterThreadID) {
						mProvider.RemoveRegisterProgressDialog();
					}
				}
			} catch (Exception e) {
				Logger.LogException("LoginHandler", e);
			}
		}
	}

}

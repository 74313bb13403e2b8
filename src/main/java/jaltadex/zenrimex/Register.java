/*
 * Registration screen that collects a user name, password and email and runs registration through
 * LoginLogic, implementing its ILoginLogicProvider interface. A click on the register button
 * creates a LoginLogic and calls Regiter. The provider methods hand over the typed values, open
 * and close the progress dialog, report a failure, or set the DONE result and close the screen.
 * Many login-only callbacks are empty here. The progress methods use mLoginDialog, which exists
 * only after ShowRegisterProgressDialog has run.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.LoginManager.eLoginResults;
import jaltadex.zenrimex.managers.eRegisterResult;
import jaltadex.zenrimex.services.WebService;

import java.util.ArrayList;

public class Register extends Activity implements LoginLogic.ILoginLogicProvider {

	/**
	 * Result code set by Registered before finish, so the launching activity can tell that
	 * registration succeeded.
	 */
	public static final int DONE = 77;

	private Button btn_register = null;
	private EditText et_Name = null;
	private EditText et_Password = null;
	private EditText et_eMail = null;

	/**
	 * Stays null until onCreateDialog builds LOGIN_DIALOG. SetProgress, StartProgress, setMessage
	 * and SetProgressSecondary dereference it, so they must follow ShowRegisterProgressDialog.
	 */
	private CustomAlertDialog mLoginDialog = null;


	/**
	 * Replaced on every register click; the error dialog's retry calls whichever instance was
	 * created last.
	 */
	LoginLogic mLoginLogic;

	@Override
	public STGApp getApp() {
		return (STGApp) this.getApplication();
	}

	/**
	 * Picks the "MB" layout when the UI selector matches it case-insensitively, so "mb" also
	 * selects frm_register_mb; any other value keeps frm_register.
	 */
	private int SelectLayout() {
		int retVal = R.layout.frm_register;

		if (GenInfo.GetInstance().GetUISelector().compareToIgnoreCase("MB") == 0)
			retVal = R.layout.frm_register_mb;
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.SetWindowProps(this.getWindow());
		Utils.ApplySharedTheme(this);

		LoadUI();
	}

	private void LoadUI() {
		Utils.ApplySharedTheme(this);
		// The custom-title answer is read before setContentView, but the title is only set once
		// the layout is in place.
		boolean CustomTitle = Utils.AskCustomTitle(this);
		setContentView(SelectLayout());
		if (CustomTitle)
			STGUtils.SetCustomTitle(this);

		// Get controls from UI
		btn_register = (Button) this.findViewById(R.id.register_alert_register);
		// The same view IDs are looked up whichever layout SelectLayout chose, so both layouts
		// must define them. GetUserName, GetPassword and GetRegisterParams read these fields
		// later.
		et_Name = (EditText) this.findViewById(R.id.register_alert_username);
		et_Password = (EditText) this.findViewById(R.id.register_alert_password);
		et_eMail = (EditText) this.findViewById(R.id.register_alert_email);

		// Attaching controls and events
		this.btn_register.setOnClickListener(btn_register_onClick);

		// Disable the auto pop up of the keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		UIHelper.ConvertToTransSLD(et_Name);
		UIHelper.ConvertToTransSLD(et_Password);
		UIHelper.ConvertToTransSLD(et_eMail);
	}

	/**
	 * Each click builds a new LoginLogic, passing false, so a retry after a failure starts from
	 * fresh logic state while the typed text stays in the fields.
	 */
	private View.OnClickListener btn_register_onClick = new View.OnClickListener() {

		public void onClick(View v) {

			mLoginLogic = new LoginLogic(Register.this, false);
			mLoginLogic.Regiter();

		}
	};

	private static final int LOGIN_DIALOG = 1;

	/**
	 * Last result passed to ShowLoginError, starting as UnKnown; onCreateDialog reads it to choose
	 * the error text.
	 */
	private LoginManager.eLoginResults mLoginErrorResult = eLoginResults.UnKnown;

	/**
	 * Nothing is shown for LoggedIn. For other results, removeDialog comes before showDialog so
	 * the managed dialog is rebuilt by onCreateDialog with the new message rather than reused from
	 * the cache.
	 */
	@Override
	public void ShowLoginError(eLoginResults inLoginResult) {
		mLoginErrorResult = inLoginResult;

		if (inLoginResult != eLoginResults.LoggedIn)
		{
			this.removeDialog(LOGIN_ERROR_DIALOG);
			this.showDialog(LOGIN_ERROR_DIALOG);
		}
	}

	private static final int LOGIN_ERROR_DIALOG = 3;

	/**
	 * LOGIN_DIALOG builds the progress dialog and arms mInitSecondary. LOGIN_ERROR_DIALOG builds
	 * an alert whose text depends on mLoginErrorResult. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retVal;
		switch (id) {
		case LOGIN_DIALOG:
			mLoginDialog = new CustomAlertDialog(this);
			mInitSecondary = true;
			retVal = mLoginDialog;
			break;
		case LOGIN_ERROR_DIALOG: {
			int LoginMessageID;

			// Maps each result to its own string, e.g. AccountLocked to
			// zenrimex_msg_AccountLocked. LoggedIn and any other value not listed fall to the
			// UnKnown message.
			switch (this.mLoginErrorResult) {
			case InitError:
				LoginMessageID = R.string.zenrimex_msg_initError;
				break;
			case SurveyorError:
				LoginMessageID = R.string.zenrimex_msg_surveyorError;
				break;
			case BadWhiteVersion:
				LoginMessageID = R.string.zenrimex_msg_BadWhiteVersion;
				break;
			case BadOnLineSettings:
				LoginMessageID = R.string.zenrimex_msg_BadOnLineSettings;
				break;
			case NoOnLineUser:
				LoginMessageID = R.string.zenrimex_msg_NoOnLineUser;
				break;
			case ProxyError:
				LoginMessageID = R.string.zenrimex_msg_ProxyError;
				break;
			case ServerError:
				LoginMessageID = R.string.zenrimex_msg_ServerError;
				break;
			case UnKnown:
				LoginMessageID = R.string.zenrimex_msg_UnKnown;
				break;
			case VersionError:
				LoginMessageID = R.string.zenrimex_msg_VersionError;
				break;
			case TooManyCacheLogins:
				LoginMessageID = R.string.zenrimex_msg_TooManyCacheLogins;
				break;
			case AccountLocked:
				LoginMessageID = R.string.zenrimex_msg_AccountLocked;
				break;
			case RestrictedDevice:
				LoginMessageID = R.string.zenrimex_msg_RestrictedDevice;
				break;
			default:
				LoginMessageID = R.string.zenrimex_msg_UnKnown;
				break;
			}

			DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

				// OK only acts for VersionError: it retries the login once with
				// DoButtonLoging(false, ...). Success shows nothing more. On failure the result
				// becomes SurveyorError or InitError, and the error dialog is rebuilt to show
				// that.
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Retry if version is the problem
						if (Register.this.mLoginErrorResult == eLoginResults.VersionError) {
							// Starts as null and is unboxed when DoButtonLoging returns false, so
							// that call must fill argvalue whenever it fails.
							RefObject<Boolean> surveyorError = new RefObject<Boolean>(null);
							if (!Register.this.mLoginLogic.DoButtonLoging(false, surveyorError)) {
								// Retry failed, showing the failed dialog
								if (surveyorError.argvalue)
								{
									mLoginErrorResult = eLoginResults.SurveyorError;
								}
								else
								{
									mLoginErrorResult = eLoginResults.InitError;
								}

								removeDialog(LOGIN_ERROR_DIALOG);
								showDialog(LOGIN_ERROR_DIALOG);
							}
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};

			// A dialog of its own, since the progress dialog is removed right after this shows.
			retVal = new CustomAlertDialog(this).SetMessage(LoginMessageID).
					SetPositiveButton(R.string.ok, OkListener).
					SetTitle(R.string.zenrimex_msg_loginFailed);
		}
			break;

		default:
			retVal = null;
		}
		return retVal;
	}

	@Override
	public void AskLoginServer() {

	}

	@Override
	public String GetOrganization() {
		// The organization is never typed on this form; it always comes from the fixed value in
		// GenInfo.
		return GenInfo.GetInstance().GetFixedOrg();
	}

	@Override
	public void SetOrganization(String inName) {

	}

	@Override
	public String GetPassword() {
		// Reads the field's current text at call time, so edits made after the click are picked up
		// by later calls.
		return this.et_Password.getText().toString();
	}

	@Override
	public String GetUserName() {
		return this.et_Name.getText().toString();
	}

	@Override
	public void SetUserName(String inName) {

	}

	@Override
	public void Loggedin(boolean InFromCache) {

	}

	@Override
	public void RemoveCacheDialog() {

	}

	@Override
	public void RemovePrgoressDialog() {

	}

	@Override
	public void SetProgress(int inValue) {
		mLoginDialog.SetProgress(inValue);
	}

	/**
	 * Set true each time LOGIN_DIALOG is created. The first SetProgressSecondary call after that
	 * clears it and sets up the extra bars (4, 19) once for that dialog instance.
	 */
	private boolean mInitSecondary;

	@Override
	public void SetProgressSecondary(int inIndex, int inValue, String inText) {
		if (mInitSecondary) {
			mInitSecondary = false;
			mLoginDialog.SetAdditionalBars(4, 19);
		}
		mLoginDialog.SetAdditionalBarsProgress(inIndex, inValue, inText);
	}

	@Override
	public void ShowLoginCacheDialog() {

	}

	@Override
	public void ShowLoginProgressDialog() {

	}

	@Override
	public void ShowLoginCachedUserModeDialog() {

	}

	@Override
	public Activity getActivity() {

		return this;
	}

	@Override
	public void StartProgress(int inMax) {
		mLoginDialog.StartProgress(inMax);
	}

	@Override
	public void setMessage(int inMessageID) {
		mLoginDialog.SetMessage(getString(inMessageID));
	}

	@Override
	public void Registered() {
		// The only path in this activity that sets a result before closing.
		setResult(DONE);
		finish();

	}

	@Override
	public void RemoveRegisterProgressDialog() {
		// removeDialog rather than dismiss, so the next ShowRegisterProgressDialog creates a new
		// dialog and re-arms mInitSecondary.
		this.removeDialog(LOGIN_DIALOG);
	}

	@Override
	public void ShowRegisterProgressDialog() {
		this.showDialog(LOGIN_DIALOG);
	}

	@Override
	public ArrayList<WebService.RegisterParam> GetRegisterParams() {
		// Only the email is added here, under the key "email"; the name and password are exposed
		// separately through GetUserName and GetPassword.
		ArrayList<WebService.RegisterParam> retVal = new ArrayList<WebService.RegisterParam>();
		retVal.add(new WebService.RegisterParam("email", this.et_eMail.getText().toString()));
		return retVal;

	}

	@Override
	public void RegisterFailed(eRegisterResult inReg, String inError) {
		// Null or empty inError selects the plain message for inReg. Otherwise the _fmt variant is
		// formatted with inError, e.g. UserNameTaken with "abc" gives
		// register_msg_UserNameTaken_fmt filled with "abc". The alert is shown directly, not as a
		// managed dialog, and its OK button only closes it.
		int MessageResID;
		String SuffixedMessage = inError;

		if (DotNetToJavaStringHelper.isNullOrEmpty(inError))
		{
	      // If no suffix, we select the message according to the eRegisterResult code
			switch (inReg) {
			case UserNameTaken:
				MessageResID = R.string.register_msg_UserNameTaken;
				break;
			case MissingDetails:
				MessageResID = R.string.register_msg_MissingDetails;
				break;
			default:
				MessageResID = R.string.register_msg_Unknown;
            break;
			}
			SuffixedMessage = getResources().getString(MessageResID);
		}
	    else
	    {
	      // If we have suffix, the message ID changes
        switch (inReg) {
        case UserNameTaken:
          MessageResID = R.string.register_msg_UserNameTaken_fmt;
          break;
        case MissingDetails:
          MessageResID = R.string.register_msg_MissingDetails_fmt;
          break;
        default:
          MessageResID = R.string.register_msg_Unknown_fmt;
          break;
        }
        // Formatting message with suffix
	      SuffixedMessage = getResources().getString(MessageResID, inError);

	  }
	    
		// Finally, we show the message
    DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
      }
    };

    new CustomAlertDialog(this).SetMessage(SuffixedMessage).
        SetTitle(R.string.register_msg_Title).
        SetPositiveButton(R.string.ok, OkListener).show();

	}

}

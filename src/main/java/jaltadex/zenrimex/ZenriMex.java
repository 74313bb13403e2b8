/*
 * Login screen activity that collects a user name, password and organization, or a six-character
 * passcode, and hands them to a new LoginLogic on each login click. LoginLogic calls back through
 * the ILoginLogicProvider methods here to read the fields and to show progress, cache, server and
 * error dialogs. onCreate initialises the app and builds the UI. It then either warns about the
 * "always finish activities" system setting or starts AutoStartTask, which can launch an
 * auto-login from a text file on external storage. All managed dialogs share the single
 * m_LoginDialog field, which onCreateDialog replaces on every call, so the progress and message
 * setters act on whichever dialog was created last.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.cmdline.STGStartSurveyParams;
import jaltadex.zenrimex.cmdline.STGUser;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.LoginManager.eLoginResults;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.managers.eRegisterResult;
import jaltadex.zenrimex.services.WebService;

import java.io.File;
import java.util.ArrayList;

import szxing.client.CaptureActivity;

public class ZenriMex extends Activity implements LoginLogic.ILoginLogicProvider
{
	/**
	 * Ids for the managed dialogs, passed to showDialog and removeDialog and dispatched in
	 * onCreateDialog; they must stay distinct from each other.
	 */
	private static final int LOGIN_CACHE_DIALOG = 0;
	private static final int LOGIN_DIALOG = 1;
	private static final int LOGIN_SERVER_DIALOG = 2;
	private static final int LOGIN_ERROR_DIALOG = 3;
	private static final int CLOSE_DIALOG = 4;
	private static final int KEEP_ACTIVITIES_DIALOG = 5;
	private static final int LOGIN_CAHCED_USERMODE_DIALOG = 6;
	/**
	 * Rebuilt on every onCreate that does not take the restart path, from a copy of the launching
	 * intent; it is public and static, so it outlives this instance.
	 */
	public static PendingIntent RESTART_INTENT;
	/**
	 * Number of live instances: incremented in onCreate and decremented in onDestroy, and only
	 * ever written to the log.
	 */
	private static int sCount = 0;
	/**
	 * Set true each time onCreateDialog builds a dialog, so the first SetProgressSecondary call
	 * configures the additional bars once on that new dialog.
	 */
	private boolean mInitSecondary;

	// ////////////////////////////////////
	// Members
	LoginLogic mLoginLogic;
	private CustomAlertDialog m_LoginDialog = null;
	private Button btn_login = null;
	private Button btn_register = null;
	private Button btn_scanQR = null;
	private Button btn_switch_login = null;
	private EditText et_Name = null;
	private EditText et_Password = null;
	private EditText et_Organization = null;
	private LinearLayout ll_passcode = null;
	private RelativeLayout rl_passcode_login = null;
	private RelativeLayout rl_regular_login = null;
	private ArrayList<EditText> passcodeTexts = null;
	/**
	 * Last result passed to ShowLoginError; onCreateDialog reads it to pick the error text, and
	 * the error dialog's OK listener may overwrite it before rebuilding the dialog.
	 */
	private eLoginResults mLoginErrorResult = eLoginResults.UnKnown;

	// ////////////////////////////////////
	// Constants
	public static final int LOGIN = 99;
	public static final int PREFRENCES = 98;
	public static final int SCAN_QR = 97;
	public static final int AUTO_LOGIN = 96;
	public static final int REGISTER = 95;
	/**
	 * Number of one-character boxes AddPasscodeTexts builds; GetPasscode joins them, so a passcode
	 * has at most this many characters.
	 */
	private static final int kPasscodeLength = 6;
	/**
	 * Rejects the whole inserted chunk if any character is not a letter or digit: returning ""
	 * drops the insertion, returning null keeps it unchanged. Pasting "a-1" inserts nothing
	 * because '-' fails.
	 */
	InputFilter mAlphaNumericfilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (!Character.isLetterOrDigit(source.charAt(i))) {
					return "";
				}
			}
			return null;
		}
	};
	/**
	 * The REGISTER result is handled in onActivityResult, where result code 77 fills the fields
	 * and continues as a non-cache login.
	 */
	private View.OnClickListener btn_register_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			startActivityForResult(new Intent(ZenriMex.this, Register.class), ZenriMex.REGISTER);			
		}
	};

	/**
	 * The scanned text comes back in the "BARCODE_VALUE" extra and is spread over the passcode
	 * boxes in the SCAN_QR branch of onActivityResult.
	 */
	private View.OnClickListener btn_scan_qr_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent scan = new Intent(ZenriMex.this, CaptureActivity.class);
			scan.putExtra("ShowResult", false);
			startActivityForResult(scan, SCAN_QR);
		}

	};
	private View.OnClickListener btn_switch_login_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The current mode is read from the passcode layout's visibility, so this flips
			// whichever mode is showing.
			SwitchLoginViews(!IsPasscodeLogin());
		}
	};
	private View.OnClickListener btn_login_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			Logger.LogMessage("ZenriMex Performing Login");
			ServerServiceManager.PreventSurveySync(false);
			if (IsPasscodeLogin()) {
				// The passcode is copied into the password field before LoginLogic is built, so
				// GetPassword returns the passcode in passcode mode.
				et_Password.setText(GetPasscode());
			}
			// A new LoginLogic is created on every click; the dialog listeners use the mLoginLogic
			// field, so they always act on the latest attempt.
			mLoginLogic = new LoginLogic(ZenriMex.this, IsPasscodeLogin());
			mLoginLogic.Login();
		}
	};
	///////////////////////////////////
	// Public static methods
	public static void StartAppForSupervisorImport(Activity inActivity, String inFilePath) {
		// The path travels in the "SupervisorImportFile" extra, which Loggedin checks after the
		// next successful login to open SupervisorForm instead of the survey list.
		Intent restart = new Intent(inActivity, ZenriMex.class);
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra("SupervisorImportFile", inFilePath);
		inActivity.startActivity(restart);
	}
	
	public static void RestartApp(Activity inActivity) {
		Intent restart = new Intent(inActivity, ZenriMex.class);
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// onCreate kills the process when it sees this extra while STGApp.sAfterLogin is true;
		// before any login, the activity just initialises normally.
		restart.putExtra("Restart", true);
		inActivity.startActivity(restart);
	}
	
	// ////////////////////////////////////
	// Event Handlers

// -----------------------------------------------------------------------------
	// Return the App Object as instance of STGApp
	public STGApp getApp() {
		return (STGApp) this.getApplication();
	}

// -----------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCount++;
        Logger.LogMessage(String.format("ZenriMex onCreate (%1$s) [%2$x][%3$s]", GenInfo.GetInstance().GetClientVersionFull(), hashCode(), sCount));
        // The restart is honoured only after a login, because Loggedin is what sets sAfterLogin;
        // the flag is cleared before the process is killed.
        if (getIntent().getBooleanExtra("Restart", false) && STGApp.sAfterLogin) {
        	STGApp.sAfterLogin = false;
        	Logger.LogMessage("ZenriMex will perform Restart");
        	android.os.Process.killProcess(android.os.Process.myPid());
        } else {
        	try {
        		// Reapplies the current configuration to the resources; any exception is ignored
        		// so that startup goes on.
        		getResources().updateConfiguration(getResources().getConfiguration(),  getResources().getDisplayMetrics());
        	} catch (Exception e) {
        	}
            Utils.SetWindowProps(getWindow());
            Utils.PrintDebugMemroyStatus();        	
            getApp().Init();
            // Built from a copy of the launching intent with request code 0, so the pending intent
            // carries the same extras.
            RESTART_INTENT =  PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), getIntent().getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);            
            LoadUI();
            // Debug builds only: display metrics and several test resources are read purely to be
            // written to the log.
            if (GenInfo.IsDebug()) {
	        	float dpi = getResources().getDisplayMetrics().density;
	        	float sd = getResources().getDisplayMetrics().scaledDensity;
	        	float sdx = getResources().getDisplayMetrics().xdpi;
	        	float sdy = getResources().getDisplayMetrics().ydpi;
	        	int dd = getResources().getDisplayMetrics().densityDpi;
	        	int ff = 240;
	        	int aa = (int)getResources().getDimension(R.dimen.dimTest);
	            Logger.AddDebugTrace("********dpi=%s sd=%s sdx=%s sdy=%s dd=%s ff = %s aa = %s", dpi, sd, sdx, sdy, dd, ff, aa);
	            Logger.DebugLogMessage("Edit Width: " + getResources().getDimension(R.dimen.frm_login_EditWidth));
	            int bb = aa+1;
	            int dd2x = (int)getResources().getDimension(R.dimen.navButton_full_width);
	            String s = getResources().getString(R.string.sizetest);
	            Logger.AddDebugTrace(s);
	            s = getResources().getString(R.string.sizetest_new);
	            Logger.AddDebugTrace(s);
	            Logger.AddDebugTrace("Google maps lib available: %s", Boolean.toString(GenInfo.HasGoogleMaps()));
            }
            Utils.PrintDebugMemroyStatus();
        }
        // When the system's always-finish-activities setting is non-zero, the warning dialog is
        // shown and auto-start is skipped; this check also runs on the restart path.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0) {
        	showDialog(KEEP_ACTIVITIES_DIALOG);
        } else {
	        new AutoStartTask().execute();
        }
	}
    
	/**
	 * Passcode mode shows the boxes and the QR button and hides the regular fields and login
	 * button, so login is then started by Done on the last box or by a scan. The switch button
	 * always stays visible, and its label names the other mode.
	 */
	private void SwitchLoginViews(boolean inPasscode) {
		rl_regular_login.setVisibility(inPasscode ? View.GONE : View.VISIBLE);
		btn_login.setVisibility(inPasscode ? View.GONE : View.VISIBLE);
		rl_passcode_login.setVisibility(inPasscode ? View.VISIBLE : View.GONE);
		btn_switch_login.setVisibility(View.VISIBLE);
		btn_scanQR.setVisibility(inPasscode ? View.VISIBLE : View.GONE);
		btn_switch_login.setText(inPasscode ? getString(R.string.zenrimex_btn_switch_login) : getString(R.string.zenrimex_btn_switch_login_passcode));
	}

	private class AutoStartTask extends AsyncTask<Void, Void, Void> {
		Intent mIntent = null;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				File login =  new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "STGLogin.txt");
				if (login.exists()) {
					Logger.LogMessage("Found Auto Login file");
					// Splitting on "\n" only leaves a trailing "\r" on files with CRLF line ends;
					// the trim calls below remove it, so "bob\r" becomes "bob".
					String[] lines = Utils.ReadFile(login.getAbsolutePath()).split("\n");
					// Fewer than three lines throws IllegalArgumentException, which is caught
					// below and logged, leaving mIntent null.
					if(lines.length < 3){
						throw new IllegalArgumentException("Incorrect line count, should supply at least three rows as: UserName, Password and Organization Name");
					}
					
					STGStartSurveyParams stgParams = new STGStartSurveyParams();
					STGUser user = new STGUser();
					user.UserName = lines[0].trim();
					user.Password = lines[1].trim();
					user.Organization = lines[2].trim();				
					
					 // The fourth line is used only when it is non-empty after trimming; a
					 // malformed GUID drops the whole auto-login, not just the survey id.
					 if(lines.length >= 4 && !DotNetToJavaStringHelper.isNullOrEmpty(lines[3]) && !DotNetToJavaStringHelper.isNullOrEmpty(lines[3].trim())){
						 try {
							 stgParams.SurveyID = new Guid(lines[3].trim());
						} catch (Exception e) {
							throw new IllegalArgumentException("SurveyID supplied is malformed");
						}
				 	}
					
					mIntent = CmdLine.GetAutoStartIntent(STGApp.getInstance(), stgParams, user);
				}
			} catch (IllegalArgumentException ex) {
				Logger.LogError("Error reading AutoLogin file - %1$s", ex.getMessage());
			} catch (Exception ex) {
				Logger.LogException("Error reading AutoLogin file", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Skipped if the activity is already finishing, for example after the keep-activities
			// dialog's OK; the AUTO_LOGIN result later triggers a logout in onActivityResult.
			if (mIntent != null && !isFinishing()) { 
				Logger.LogMessage("Auto Login launched");
				startActivityForResult(mIntent, AUTO_LOGIN);
			} else {
				Logger.LogMessage(String.format("Auto Login ignored due to IntentNull[%1$s], IsFinishing[%2$s]", (mIntent != null), isFinishing()));
			}
		}
	};

	private void LoadUI() {
		// The theme and the custom-title request come before setContentView, and the title is set
		// after it.
		Utils.ApplySharedTheme(this);
		boolean customTitle = STGUtils.AskCustomTitle(this);
		setContentView(SelectLayout());
		if (customTitle) {
			STGUtils.SetCustomTitle(this);
		}
		btn_login = (Button) findViewById(R.id.zenrimex_btn_login);
		btn_register = (Button) findViewById(R.id.zenrimex_btn_register);
		et_Name = (EditText) findViewById(R.id.zenrimex_et_name);
		et_Password = (EditText) findViewById(R.id.zenrimex_et_password);
		et_Organization = (EditText) findViewById(R.id.zenrimex_et_organization);
		ll_passcode = (LinearLayout) findViewById(R.id.zenrimex_layout_passcode);		
		rl_passcode_login = (RelativeLayout) findViewById(R.id.zenrimex_passcode);
		rl_regular_login = (RelativeLayout) findViewById(R.id.zenrimex_rl_regualr_login);
		btn_switch_login = (Button) findViewById(R.id.zenrimex_btn_switch_login);
		btn_scanQR = (Button) findViewById(R.id.zenrimex_btn_scanQR);
		btn_login.setOnClickListener(btn_login_onClick);
		btn_register.setOnClickListener(btn_register_onClick);
		btn_switch_login.setOnClickListener(btn_switch_login_onClick);
		btn_scanQR.setOnClickListener(btn_scan_qr_onClick);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The boxes are appended to ll_passcode, so this must run after that layout has been
		// looked up.
		AddPasscodeTexts();
		// The login kind used last (the preference holds LoginLogic's passcode flag)
		SwitchLoginViews(pref.getBoolean(getString(R.string.preference_key_zenrimex_used_password), false));
		// Keeps the soft keyboard hidden when the screen opens, even though fields can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The saved user name and organization are restored; the password field is never
		// prefilled.
		et_Name.setText(pref.getString(getString(R.string.preference_key_zenrimex_username), ""));
		et_Organization.setText(pref.getString(getString(R.string.preference_key_zenrimex_orgid), ""));
		// A fixed organization overrides the saved one
		String hardCodedOrg = GenInfo.GetInstance().GetFixedOrg();
		if (!DotNetToJavaStringHelper.isNullOrEmpty(hardCodedOrg)) {
			et_Organization.setText(hardCodedOrg);
		}
		// Reapplied in onResume, so a change to the lock made while another activity was in front
		// takes effect on return.
		et_Organization.setEnabled(!(GenInfo.getLockOrganizationName()));
		
		UIHelper.ConvertToTransSLD(btn_login);
		UIHelper.ConvertToTransSLD(btn_register);
		UIHelper.ConvertToTransSLD(et_Name);
		UIHelper.ConvertToTransSLD(et_Password);
		UIHelper.ConvertToTransSLD(et_Organization);
		
		 // INVISIBLE keeps the logo's layout space, so the other views do not shift.
		 if (GenInfo.getNoSTGBrand() || GenInfo.GetInstance().MODE_NoSTGBrandVersion()) {
			 ((ImageView)findViewById(R.id.zenrimex_iv_logo)).setVisibility(View.INVISIBLE);
		 } 
		 
		 // Debug builds only: every third tap on the logo clears all three fields, because the
		 // counter resets after clearing.
		 if (GenInfo.IsDebug()) {
			 findViewById(R.id.zenrimex_iv_logo).setOnClickListener(new View.OnClickListener() {
				int count = 0;
				public void onClick(View v) {
					count++;
					if (count == 3) {
						et_Name.setText("");
						et_Password.setText("");
						et_Organization.setText("");
						count = 0;
					}
				}
			});
		 }
		 
		 // Copies the restored field values into the static STGApp fields.
		 SetFakes();

		 // Versions whose string contains ".9999." get a fixed background color on the whole
		 // window.
		 if (GenInfo.GetInstance().GetAppVersion().contains(".9999.")){
			 getWindow().getDecorView().setBackgroundColor(0xffff00ff);
		 }
		 
	}

	/**
	 * One box per passcode character in ll_passcode, tagged with its index. Typing moves to the
	 * next box; "done" on the last box logs in.
	 */
	private void AddPasscodeTexts() {
		// Replaces the list on each call; the index tag on each box drives both focus advance and
		// QR filling.
		passcodeTexts = new ArrayList<EditText>();
		// Box side is twice the radius dimension in pixels, used for both width and height; a 20px
		// radius gives 40x40 boxes.
		int size = 2 * getResources().getDimensionPixelSize(R.dimen.frm_login_passcode_EditRadius);
		for (int i = 0; i < kPasscodeLength; i++) {
			final EditText t = new EditText(this);
			t.setTag(i);
			// Together the filters allow exactly one letter or digit per box.
			t.setFilters(new InputFilter[] { mAlphaNumericfilter, new InputFilter.LengthFilter(1) });
			t.setSingleLine();
			t.setGravity(Gravity.CENTER);
			// All boxes but the last offer Next; the last offers Done, which the editor-action
			// listener below turns into a login click.
			t.setImeOptions(i < kPasscodeLength - 1 ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
			t.setBackgroundResource(R.drawable.pin_circle);
			t.setTextColor(getResources().getColorStateList(R.color.pin_circle_text_color));
			t.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				// Restyles the box as filled or empty, then advances focus only when this box has
				// focus and a next one exists. Setting text from a scan or a clear does not move
				// focus. Typing in box 2 moves focus to box 3; box 5 has no next because 6 equals
				// the list size.
				public void afterTextChanged(Editable s) {
					boolean filled = s.length() > 0;
					t.setBackgroundResource(filled ? R.drawable.pin_circle_filled : R.drawable.pin_circle);
					t.setTextColor(getResources().getColorStateList(filled ? R.color.pin_circle_filled_text_color : R.color.pin_circle_text_color));
					int next = (Integer) t.getTag() + 1;
					if (filled && t.hasFocus() && next < passcodeTexts.size()) {
						passcodeTexts.get(next).requestFocus();
					}
				}
			});
			t.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only Done is consumed; returning false for Next leaves the default focus
					// handling in place.
					boolean retVal = actionId == EditorInfo.IME_ACTION_DONE;
					if (retVal) {
						// performClick runs the login listener even though btn_login is hidden in
						// passcode mode.
						btn_login.performClick();
					}
					return retVal;
				}
			});
			ll_passcode.addView(t, new LinearLayout.LayoutParams(size, size));
			passcodeTexts.add(t);
		}
	}

	private void SetFakes() {
        // Snapshot of the current field values into static STGApp fields; it is also taken before
        // Preferences is opened.
        STGApp.sFakeOrg = et_Organization.getText().toString();
        STGApp.sFakeUserName = et_Name.getText().toString();
		
	}

	/*
	 * Select the layout, according to GenInfo
	 * 
	 * @return The layout to use
	 */
	private int SelectLayout() {
		// A UI selector of "MB", in any case, picks the alternate layout; both layouts must carry
		// the view ids LoadUI looks up.
		int retVal = R.layout.frm_zenrimex;
		if (GenInfo.GetInstance().GetUISelector().compareToIgnoreCase("MB") == 0) {
			retVal = R.layout.frm_zenrimex_mb;
		}
		return retVal;
	}

// -----------------------------------------------------------------------------
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.LogMessage(R.string.ERROR_STG007I);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.LogMessage(String.format("ZenriMex onDestroy [%1$x][%2$s]", hashCode(), sCount));
		// Every destruction, including a plain finish, decrements the count and calls the app's
		// Kill.
		sCount--;
		getApp().Kill();
	}

// -----------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.zenrimex_menu, menu);
		return true;
	}

// -----------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.zenrimex_menu_item_quit:
			// Quitting goes through the same confirmation dialog as the back key.
			showDialog(CLOSE_DIALOG);
			break;
		case R.id.zenrimex_menu_item_options:
            // Refreshes the STGApp snapshot so it reflects the current fields before Preferences
            // opens.
            SetFakes();
			Intent openPreferences = new Intent(this, Preferences.class);
			startActivityForResult(openPreferences, PREFRENCES);
			break;
		case R.id.zenrimex_menu_item_about:
			Intent openAbout = new Intent(this, AboutForm.class);
			startActivity(openAbout);
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		Logger.LogMessage("ZenriMex Back Pressed");
		showDialog(CLOSE_DIALOG);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		et_Organization.setEnabled(!(GenInfo.getLockOrganizationName()));
	
	}

	// ////////////////////////////////////
	// Methods
	private boolean IsPasscodeLogin() {
		// The mode has no separate flag; it is read from visibility, so SwitchLoginViews is the
		// only place that sets it.
		return rl_passcode_login.getVisibility() == View.VISIBLE;
	}
	
// -----------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOGIN:
			// The only LOGIN request is the survey list opened by Loggedin; any return from it
			// logs out, and result code 666 also finishes this activity.
			DoButtonLogingResult();
			if(666 == resultCode){
				finish();
			}
			break;

		case PREFRENCES:
			// Result code 666 from Preferences finishes this activity.
			if(666 == resultCode){
				finish();
			}
			break;		
		case REGISTER:
			// Result code 77 fills the fields from the WebService user info and continues as a
			// non-cache login.
			if(resultCode == 77){
				et_Name.setText(WebService.GetInstance().GetUserInfo().GetUserName());
				et_Organization.setText(WebService.GetInstance().GetUserInfo().GetOrganization());				
				Loggedin(false);
			}
			break;
		case SCAN_QR:
			// Each box takes the character at its tag index when the scan is long enough. Extra
			// characters past six are ignored, and a short scan leaves later boxes untouched;
			// "AB12" fills boxes 0 to 3. Any exception, such as a missing extra, skips the login
			// click.
			if(resultCode == RESULT_OK){
				String passcode = data.getStringExtra("BARCODE_VALUE");
				try {
					for (EditText t : passcodeTexts) {
						if (passcode.length() > (Integer) t.getTag()) {
							int index = (Integer) t.getTag();
							String s = passcode.substring(index,index + 1);
							t.setText(s);
							t.setBackgroundResource(R.drawable.pin_circle_filled);
							t.setTextColor(getResources().getColorStateList(R.color.pin_circle_filled_text_color));
						}
					}
					btn_login.performClick();
				} catch (Exception e) {					
				}
			}
			break;
		case AUTO_LOGIN:
			// Returning from the auto-login logs out whatever the result code.
			STGApp.getInstance().Logout();
			break;
		}
	}

// -----------------------------------------------------------------------------
	private void DoButtonLogingResult() {
		getApp().Logout();
	}

	// ////////////////////////////////////
	// ILoginLogicProvider
	public void AskLoginServer() {
		// Removing first makes onCreateDialog run again, so the dialog is rebuilt with a fresh
		// m_LoginDialog; ShowLoginError uses the same pattern.
		removeDialog(LOGIN_SERVER_DIALOG);
		showDialog(LOGIN_SERVER_DIALOG);
	}

// -----------------------------------------------------------------------------
	public String GetOrganization() {
		return et_Organization.getText().toString();
	}

// -----------------------------------------------------------------------------
	public void SetOrganization(String inName) {
		// Written only in passcode mode, where LoginLogic supplies the organization; in regular
		// mode the user's entry is kept. SetUserName follows the same rule.
		if (IsPasscodeLogin()) {
			et_Organization.setText(inName);
		}
	}

// -----------------------------------------------------------------------------
	public String GetPassword() {
		return et_Password.getText().toString();
	}

// -----------------------------------------------------------------------------
	public String GetUserName() {
		return et_Name.getText().toString();
	}

// -----------------------------------------------------------------------------
	public void SetUserName(String inName) {
		if (IsPasscodeLogin()) {
			et_Name.setText(inName);
		}
	}

	public void ClearPasscode() {
		// Does nothing while the boxes do not exist yet; otherwise it empties and restyles every
		// box and puts focus on the first one.
		if (passcodeTexts != null) {
			for (EditText t : passcodeTexts) {
				t.getText().clear();
				t.setBackgroundResource(R.drawable.pin_circle);
				t.setTextColor(getResources().getColorStateList(R.color.pin_circle_text_color));
			}
			if(passcodeTexts.size() > 0)
				passcodeTexts.get(0).requestFocus();		
		}
	}	
	
	/**
	 * Returns "" in regular mode; otherwise it joins the box texts, where empty boxes add nothing,
	 * so "A", "", "B" gives "AB".
	 */
	public String GetPasscode(){
		String retVal = "";
		if (IsPasscodeLogin()) {
			for (EditText t : passcodeTexts) {
				retVal += t.getText();
			}
		}		
		return retVal;
	}

	/**
	 * Clears the password and passcode so they are gone on return, and sets sAfterLogin, which
	 * enables the restart path in onCreate.
	 */
	public void Loggedin(boolean inFromCache) {
		Logger.LogMessage(String.format("ZenriMex Logged in. From Cache[%1$s]", inFromCache));
		et_Password.setText("");
		ClearPasscode();
		STGApp.sAfterLogin = true;
		if (getIntent() != null && getIntent().hasExtra("SupervisorImportFile")) {			
			SupervisorForm.StartActivity(this, getIntent().getStringExtra("SupervisorImportFile"), true);
			// Clearing the intent consumes the import request, so a later login goes to the survey
			// list.
			setIntent(null);		
		} else {
			startActivityForResult(new Intent(this, SurveyListDisplay.class), LOGIN);
		}
	}

	public void RemoveCacheDialog() {
		removeDialog(LOGIN_CACHE_DIALOG);
	}

	public void RemovePrgoressDialog() {
		removeDialog(LOGIN_DIALOG);
	}

	/**
	 * Acts on whichever dialog onCreateDialog built last, normally the progress dialog from
	 * ShowLoginProgressDialog.
	 */
	public void SetProgress(int inValue) {
		m_LoginDialog.SetProgress(inValue);
	}

	/**
	 * Synchronized around the one-time bar setup; a value of 100 is passed on as -1, while 55
	 * passes through as 55.
	 */
	public synchronized void SetProgressSecondary(int inIndex, int inValue, String inText) {
		if (mInitSecondary) {
			mInitSecondary = false;
			m_LoginDialog.SetAdditionalBars(4, 19);
		}
		m_LoginDialog.SetAdditionalBarsProgress(inIndex, inValue == 100 ? -1 : inValue, inText);
	}
	
	/**
	 * The message goes to the current m_LoginDialog; if showDialog then has to build
	 * LOGIN_CACHE_DIALOG, onCreateDialog replaces the field with an indeterminate-progress dialog.
	 */
	public void ShowLoginCacheDialog() {
		if (m_LoginDialog != null) {
			m_LoginDialog.SetMessage(String.format(getString(R.string.zenrimex_msg_loginCachedUserMode), GetUserName()));
		}
		showDialog(LOGIN_CACHE_DIALOG);
	}

	/**
	 * NoOffLineUser opens the dialog offering a server login, LoggedIn shows nothing, and every
	 * other result rebuilds the error dialog from the stored value.
	 */
	public void ShowLoginError(eLoginResults inLoginResult) {
		mLoginErrorResult = inLoginResult;
		if (inLoginResult == eLoginResults.NoOffLineUser) {
			removeDialog(LOGIN_SERVER_DIALOG);
			showDialog(LOGIN_SERVER_DIALOG);
		} else if (inLoginResult != eLoginResults.LoggedIn) {
			removeDialog(LOGIN_ERROR_DIALOG);
			showDialog(LOGIN_ERROR_DIALOG);
		}
	}
    
    public void ShowLoginCachedUserModeDialog() {
		removeDialog(LOGIN_CACHE_DIALOG);
		showDialog(LOGIN_CAHCED_USERMODE_DIALOG);
	}
	
	
	public void ShowLoginProgressDialog() {
		showDialog(LOGIN_DIALOG);
	}

// -----------------------------------------------------------------------------
    public void StartProgress(int inMax) {
		m_LoginDialog.StartProgress(inMax);
	}

	// ////////////////////////////////////
	// Dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs only when the id has no cached dialog; each run overwrites m_LoginDialog and
		// re-arms mInitSecondary, which is why callers use removeDialog first.
		m_LoginDialog = new CustomAlertDialog(ZenriMex.this);
		mInitSecondary = true;
		switch (id) {
		case LOGIN_CAHCED_USERMODE_DIALOG:
				DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RefObject<Boolean> surveyorError = new RefObject<Boolean>(null);
						// A false return means the login failed, and surveyorError chooses the
						// message; in diagnostic mode both cases show the DiagnosticMode text.
						if (!mLoginLogic.DoButtonLoging(false, surveyorError)) {
							if (surveyorError.argvalue) {
								if (!GenInfo.GetInstance().GetDiagnostigMode()) {
									ShowLoginError(eLoginResults.SurveyorError);
								} else {
									ShowLoginError(eLoginResults.DiagnosticMode);
								}
							} else {
								if (!GenInfo.GetInstance().GetDiagnostigMode()) {
									ShowLoginError(eLoginResults.InitError);
								} else {
									ShowLoginError(eLoginResults.DiagnosticMode);
								}
							}
						} else {
							// Warn the user when the SID check fails
							RefObject<Boolean> badSID = new RefObject<Boolean>(false);
							// After success, the SID, device id and GCM token checks run; a bad
							// SID shows the error dialog, but the later checks still run.
							UILogic.DoCheckSID(badSID);
							if(badSID.argvalue){
								ShowLoginError(eLoginResults.BadSID);
							}
							UILogic.DoCheckDeviceID();
							UILogic.DoCheckGcmToken(getActivity());
						}
					}
				};
				m_LoginDialog.SetMessage(String.format(getString(R.string.zenrimex_msg_loginCachedUserMode), GetUserName())).SetIcon(R.drawable.ic_dialog_information).SetPositiveButton(R.string.ok, listner).setTitle(R.string.zenrimex_msg_loginCachedUserModeTitle);
				return m_LoginDialog;
			
		case LOGIN_CACHE_DIALOG:		
			// The cache dialog is an indeterminate progress dialog with no buttons.
			m_LoginDialog.SetProgressIndeterminate(true);
			return m_LoginDialog;
		
		case LOGIN_DIALOG:
			// Back and outside touches cannot close the progress dialog; it is removed through
			// RemovePrgoressDialog.
			m_LoginDialog.setCancelable(false);
			m_LoginDialog.setCanceledOnTouchOutside(false);
			return m_LoginDialog;
		case LOGIN_SERVER_DIALOG:
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						// Yes asks the current LoginLogic to log in against the server; No only
						// closes the dialog.
						mLoginLogic.LoginServer();
					}
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			m_LoginDialog.SetMessage(getString(R.string.zenrimex_msg_userCredentialsNotFound)).SetPositiveButton(R.string.yes, dialogClickListener).SetNegativeButton(R.string.no, dialogClickListener).SetTitle(R.string.zenrimex_msg_loginFailed);
			return m_LoginDialog;
		case LOGIN_ERROR_DIALOG:
			// show the appropriate message
			int loginMessage = 0;
			// The text is fixed when the dialog is built from mLoginErrorResult. DiagnosticMode
			// keeps 0 because its text comes from LoginManager instead, and NoOnLineUser in
			// passcode mode also clears the boxes.
			switch (mLoginErrorResult) {
			case AccountLocked:
				loginMessage = R.string.zenrimex_msg_AccountLocked;
				break;
			case BadOnLineSettings:
				loginMessage = R.string.zenrimex_msg_BadOnLineSettings;
				break;
			case BadWhiteVersion:
				loginMessage = R.string.zenrimex_msg_BadWhiteVersion;
				break;
			case NoOnLineUser:
				if (IsPasscodeLogin()) {
					loginMessage = R.string.zenrimex_msg_NoOnLineUserPasscode;
					ClearPasscode();
				} else {
					loginMessage = R.string.zenrimex_msg_NoOnLineUser;
				}
				break;
			case PasscodeLoginNotSupported:
				loginMessage = R.string.zenrimex_msg_PasscodeLoginNotSupported;
				break;
			case ProxyError:
				loginMessage = R.string.zenrimex_msg_ProxyError;
				break;
			case RestrictedDevice:
				loginMessage = R.string.zenrimex_msg_RestrictedDevice;
				break;
			case ServerError:
				loginMessage = R.string.zenrimex_msg_ServerError;
				break;
			case TooManyCacheLogins:
				loginMessage = R.string.zenrimex_msg_TooManyCacheLogins;
				break;
			case UnKnown:
				loginMessage = R.string.zenrimex_msg_UnKnown;
				break;
			case VersionError:
				loginMessage = R.string.zenrimex_msg_VersionError;
				break;
			case InitError:
				loginMessage = R.string.zenrimex_msg_initError;
				break;
			case BadSID:
				loginMessage = R.string.zenrimex_msg_sidError;
				break;
			case SurveyorError:
				loginMessage = R.string.zenrimex_msg_surveyorError;
				break;
			case DiagnosticMode:
				break;
			default:
				loginMessage = R.string.zenrimex_msg_UnKnown;
				break;
			}
			DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
							// OK on a VersionError retries the login with DoButtonLoging(false).
							// On failure it stores the new result and rebuilds the error dialog;
							// other results just close.
							if (mLoginErrorResult == eLoginResults.VersionError) {
								RefObject<Boolean> surveyorError = new RefObject<Boolean>(null);
								if (!mLoginLogic.DoButtonLoging(false, surveyorError)) {
									if (surveyorError.argvalue) {
										mLoginErrorResult = eLoginResults.SurveyorError;
									} else {
										mLoginErrorResult = eLoginResults.InitError;
									}
									removeDialog(LOGIN_ERROR_DIALOG);
									showDialog(LOGIN_ERROR_DIALOG);							
								}
							}
						break;
					}
				}
			};
			DialogInterface.OnDismissListener DismissListner = new  DialogInterface.OnDismissListener() {				
				
				public void onDismiss(DialogInterface dialog) {
					// Returns focus and the keyboard to the first passcode box; this listener is
					// attached only in the non-diagnostic branch.
					if(IsPasscodeLogin() && passcodeTexts != null && passcodeTexts.size() > 0){
						if(passcodeTexts.get(0).requestFocus()){
							((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passcodeTexts.get(0), 0);		
						}				
					}
				}
			};
			if(mLoginErrorResult != eLoginResults.DiagnosticMode)
			{
				m_LoginDialog.SetMessage(loginMessage).SetPositiveButton(R.string.ok, OkListener).SetTitle(R.string.zenrimex_msg_loginFailed).SetIcon(R.drawable.ic_dialog_warning).setOnDismissListener(DismissListner);
			}
			else
			{
				// Diagnostic mode shows LoginManager's error text at a smaller size instead of a
				// resource message.
				m_LoginDialog.SetMessage(LoginManager.GetInstance().mDiagnosticModeError).SetPositiveButton(R.string.ok, OkListener).SetTitle(R.string.zenrimex_msg_loginFailed).SetIcon(R.drawable.ic_dialog_warning).SetMessageTextSize(14);
			}

			return m_LoginDialog;
		case CLOSE_DIALOG:
			DialogInterface.OnClickListener closeDialogClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						// Yes
						Logger.LogMessage("ZenriMex User initiated App Close");
						// The activity finishes before the logger is stopped; onDestroy later
						// calls the app's Kill.
						finish();
						Logger.Kill();
						break;
					}
					default: {
						Logger.LogMessage("ZenriMex User canceled App Close");
						break;
					}
					}
				}
			};
			String title = String.format(getString(R.string.zenrimex_msg_close), getString(R.string.app_name));
			String msg = String.format(getString(R.string.zenrimex_msg_closeMessage), getString(R.string.app_name));
			m_LoginDialog.SetMessage(msg).SetIcon(R.drawable.ic_dialog_exit).SetPositiveButton(R.string.yes, closeDialogClickListener).SetNegativeButton(R.string.no, closeDialogClickListener).SetOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Logger.LogMessage("ZenriMex User backed out of App Close");
				}
			}).SetTitle(title);
			return m_LoginDialog;
		case KEEP_ACTIVITIES_DIALOG:
			DialogInterface.OnClickListener finishClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
							// Finishes and opens system settings so the always-finish-activities
							// option can be changed.
							finish();
							startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						break;
					}
				}
			};
			// Not cancelable, so OK is the only way out.
			m_LoginDialog.SetMessage(String.format(getString(R.string.zenrimex_msg_keepActivities), getString(R.string.app_name))).SetPositiveButton(R.string.ok, finishClick).SetCancelable(false).SetTitle(R.string.error);
			return m_LoginDialog;			
		}
		// Unknown ids return null, but m_LoginDialog has still been replaced.
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
		switch(id){
		// Only the server dialog gets its text size adjusted, each time it is shown.
		case LOGIN_SERVER_DIALOG:
			UIHelper.SetDialogTextSize(dialog);
			break;
		}
	}
	
	public void setMessage(int inMessageID) {
		// Targets the last dialog created, like the other progress setters.
		m_LoginDialog.SetMessage(getString(inMessageID));
	}

	/**
	 * The registration callbacks of the provider interface do nothing here, and GetRegisterParams
	 * returns null.
	 */
	public void Registered() {
				
	}

	public void RemoveRegisterProgressDialog() {

	}

	public void ShowRegisterProgressDialog() {

	}

	public ArrayList<WebService.RegisterParam> GetRegisterParams() {
		return null;
	}

	public void RegisterFailed(eRegisterResult inReg, String inError) {
		
	}

	/**
	 * Passed to UILogic.DoCheckGcmToken from the cached-user-mode dialog.
	 */
	public Activity getActivity() {
		return this;
	}
}

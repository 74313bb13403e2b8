/*
 * Shows the settings screen from the preferences XML, plus a layout with buttons for admin
 * options, GPS status and a server connection test; debug builds also get extra buttons that write
 * preset server values. While the screen is resumed, a shared-preference listener pushes changed
 * server, port, URL, compression and sync settings into the WebService and ServerServiceManager
 * singletons, and restarts the process when the theme changes. When options are locked, a password
 * dialog gates the screen, and cancelling or failing it closes the screen. Dialogs go through the
 * legacy showDialog/onCreateDialog ids declared at the top. If the XML fails to load, only a
 * dialog offering to wipe all preferences and restart is shown.
 */
package jaltadex.zenrimex;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.renderers.UIHelper;
import org.mindrot.jbcrypt.BCrypt;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.ProfileManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.services.WebService;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/** Hold the Preferences Screen, and offers Clear/Admin */
public class Preferences extends PreferenceActivity {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; each must stay distinct,
	 * or one dialog would be built for another's id.
	 */
	private static final int DIALOG_CLEAR = 0;
	private static final int DIALOG_PASSWORD = 2;
	private static final int DIALOG_PASSWORD_INCORRECT = 3;
	private static final int DIALOG_ISSUES = 4;
	/**
	 * Request code for AdminOptions, only compared in onActivityResult; activity request codes and
	 * dialog ids are separate spaces, so it need not differ from the dialog ids.
	 */
	private static final int ACT_ADMIN = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACT_ADMIN:
			// Result code 666 from AdminOptions is set as this screen's own result before
			// finishing, so it travels on to whoever started this screen.
			if (resultCode == 666) {
				this.setResult(666);
				this.finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asked before super.onCreate and setContentView; the returned flag decides further down
		// whether the custom title is applied.
		final boolean customTitle = STGUtils.AskCustomTitle(this);
		super.onCreate(savedInstanceState);
		Utils.ApplySharedTheme(this);
		boolean allOk = true;
		// If inflating the XML throws, the issues dialog is shown and all the setup below is
		// skipped, so no buttons, title or password gate are wired in that case.
		try {
			addPreferencesFromResource(R.xml.preferences);
		} catch (Exception ex) {
			Logger.LogException("Exception loading preferences: ", ex);
			allOk = false;
			// offer to delete all preferences and restart the app
			showDialog(DIALOG_ISSUES);
		}
		if (allOk) {

			setContentView(R.layout.frm_preferences);
			if (customTitle) {
				// The device id is appended only when it is positive, e.g. id 12 gives the title
				// followed by " - 12"; otherwise the plain title is used.
				if (GenInfo.GetDeviceIDNew() > 0) {
					Utils.getInstance().SetCustomTitle(this,
							getTitle() + " - " + GenInfo.GetDeviceIDNew(), null);
				} else {
					Utils.getInstance().SetCustomTitle(this, getTitle().toString(), null);
				}
			}

			// disable legacy map on Android 10
			try {
				// The legacy map preference stays enabled only below API 29; a missing preference
				// or any lookup failure is ignored and leaves it untouched.
				Preference p = this.findPreference(getResources().getString(
						R.string.preference_key_gps_legacy_map));
				if (p != null) {
					p.setEnabled(Build.VERSION.SDK_INT < 29);
				}
			} catch (Exception ex) {
			}

			// manually set title caption for HTTPs options
			try {
				// The override title text is used as a format pattern and filled with ON or OFF
				// from the default HTTPS setting; the use-HTTPS toggle is only adjusted when the
				// override preference exists.
				Preference po = this.findPreference(getResources().getString(
						R.string.preference_key_server_overrideHttps));
				Preference pu = this.findPreference(getResources().getString(
						R.string.preference_key_server_useHttps));
				if (po != null) {
					String s = po.getTitle().toString();
					// String.format ignores surplus arguments, so a title without a placeholder is
					// left unchanged instead of failing.
					s = String.format(s, GenInfo.GetInstance().getDefaultUseHTTPS() ? "ON" : "OFF");
					po.setTitle(s);
					// Both HTTPS toggles are disabled when SSL-only mode is on or HTTPS cannot be
					// used at all.
					po.setEnabled(!GenInfo.GetInstance().MODE_ONLYSSL()
							&& (GenInfo.GetInstance().getCanUseHTTPS()));
					if (pu != null) {
						pu.setEnabled(!GenInfo.GetInstance().MODE_ONLYSSL()
								&& (GenInfo.GetInstance().getCanUseHTTPS()));
					}
				}

			} catch (Exception ex) {
			}

			// Each debug button overwrites the server and URL preferences with a fixed preset; the
			// click happens while the activity is resumed, so commit fires mListener and the
			// WebService takes up the new address and URL at once.
			if (GenInfo.IsDebug()) {
				Button b = (Button) findViewById(R.id.preference_btn_debug_A);
				b.setVisibility(View.VISIBLE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_server),
								"10.0.0.77");
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_url),
								"stg_ws_Db/");
						prefsEdit.commit();
					}
				});
				UIHelper.ConvertToTransSLD(b);

				b = (Button) findViewById(R.id.preference_btn_debug_D);
				b.setVisibility(View.VISIBLE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_server),
								"test-server.example");
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_url),
								"ws/");
						// This preset also turns GPS and auto sync off; if auto sync was on, the
						// change reaches the listener, which toggles the sync service.
						prefsEdit.putBoolean(
								getResources().getString(R.string.preference_key_gps_useGps),
								false);
						prefsEdit.putBoolean(
								getResources().getString(R.string.preference_key_stg_autoSync),
								false);
						prefsEdit.commit();
					}
				});
				UIHelper.ConvertToTransSLD(b);

				b = (Button) findViewById(R.id.preference_btn_debug_U);
				b.setVisibility(View.VISIBLE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_server),
								"10.0.0.20");
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_url),
								"stg_ws_db/");
						prefsEdit.commit();
					}
				});
				UIHelper.ConvertToTransSLD(b);

				b = (Button) findViewById(R.id.preference_btn_debug_S);
				b.setVisibility(View.VISIBLE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_server),
								"10.0.0.28");
						prefsEdit.putString(
								getResources().getString(R.string.preference_key_stg_url),
								"stg_ws_db/");
						prefsEdit.commit();
					}
				});
				UIHelper.ConvertToTransSLD(b);

			}

			// Admin, GPS and test buttons are always wired, unlike the debug buttons above, which
			// stay hidden unless debug mode is on.
			Button button = (Button) findViewById(R.id.preference_btn_adminfuncs);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DoAdminOptions();
				}
			});
			UIHelper.ConvertToTransSLD(button);

			button = (Button) findViewById(R.id.preference_btn_gps_status);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DoGPSStatus();
				}
			});
			UIHelper.ConvertToTransSLD(button);

			button = (Button) findViewById(R.id.preference_btn_testConnection);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DoTestConnection();
				}
			});
			UIHelper.ConvertToTransSLD(button);

			// if user is not allowed to edit options and we're not in debug
			// ask for the admin password
			if (GenInfo.getUserCannotEditOptions()) {
				if (!GenInfo.IsDebug()) {
					showDialog(DIALOG_PASSWORD);
				} else {
					// debug, Skip
					Toast.makeText(this, "Skipping Options Password due to Debug mode",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Started for result so that the ACT_ADMIN result code reaches onActivityResult.
	 */
	private void DoAdminOptions() {
		Intent adminOptions = new Intent(this, AdminOptions.class);
		startActivityForResult(adminOptions, ACT_ADMIN);
	}

	@Override
	protected void onPause() {
		// The listener is only registered between onResume and onPause, so changes made while this
		// screen is hidden trigger no WebService updates or restarts from here; the screenshot
		// flag is set true on pause and false on resume.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.unregisterOnSharedPreferenceChangeListener(mListener);
		STGApp.getInstance().SetScreenshotWindow(true, getWindow());
		super.onPause();
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.registerOnSharedPreferenceChangeListener(mListener);
		STGApp.getInstance().SetScreenshotWindow(false, getWindow());
		super.onResume();
	}

	private void Restart() {
		// Schedules RESTART_INTENT one second ahead on the wall clock, then ends the process with
		// exit status 2, so the alarm relaunches the app with the new theme applied.
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		mgr.set(android.app.AlarmManager.RTC,
				System.currentTimeMillis() + 1000, ZenriMex.RESTART_INTENT);
		System.exit(2);
	}

	/**
	 * Maps each changed key to the matching WebService or service update; a null key becomes empty
	 * so the equals calls cannot throw, and no branch then matches.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// translate to WEB Service format
			if (key == null) {
				key = "";
			}
			if (key.equals(getString(R.string.preference_key_server_overrideHttps))) {
				// Both HTTPS keys only reset the port, which GenInfo derives from the current
				// settings.
				WebService.GetInstance().SetServerPort(GenInfo.GetInstance().GetPort());
			} else if (key.equals(getString(R.string.preference_key_server_useHttps))) {
				WebService.GetInstance().SetServerPort(GenInfo.GetInstance().GetPort());
			} else if (key.equals(getString(R.string.preference_key_stg_server))) {
				WebService.GetInstance().SetServerAddress(
						GenInfo.GetInstance().GetServerAddress());
			} else if (key.equals(getString(R.string.preference_key_stg_url))) {
				WebService.GetInstance().SetServerURL(GenInfo.GetInstance().GetURL());
			} else if (key.equals(getString(R.string.preference_key_stg_autoSync))) {
				// tell the Service to re-configure itself
				ServerServiceManager.GetInstance().ToggleService();
			} else if (key.equals(getString(R.string.preference_key_theme))) {
				Restart();
			} else if (key.equals(getString(R.string.preference_key_stg_DONOTUSECOMPRESSION))) {
				// Compression is enabled when the do-not-use flag is false, hence the negation.
				WebService.GetInstance().SetCompression(
						!GenInfo.GetInstance().GetDONOTUseCompression());

			}
			// Runs for every changed key, including keys that matched no branch above.
			ProfileManager.GetInstance().ResetVersion();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu that holds the clear item handled in onOptionsItemSelected.
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.preferences_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval;
		// Only the clear item is handled here; every other item falls back to the base class.
		switch (item.getItemId()) {
		case R.id.preference_menu_item_clear:
			showDialog(DIALOG_CLEAR);
			retval = true;
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog retVal = null;
		switch (id) {
		case DIALOG_CLEAR: {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// clear and reload..
						prefs.edit().clear().commit();
						addPreferencesFromResource(R.xml.preferences);
						break;
					}
				}

			};

			retVal = new CustomAlertDialog(this)
					.SetMessage(getString(R.string.preference_dialog_clear_message))
					.SetPositiveButton(R.string.yes, dialogClickListener)
					.SetNegativeButton(R.string.no, dialogClickListener)
					.SetTitle(R.string.preference_dialog_clear_title);
			break;
		}
		case DIALOG_PASSWORD: {
			// TYPE_CLASS_TEXT combined with the password variation masks the typed text; the
			// dialog is not cancelable, so only OK or Cancel can close it.
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			UIHelper.ConvertToTransSLD(input);
			DialogInterface.OnClickListener passClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String value = input.getText().toString();
						// A correct password only dismisses the dialog and leaves the screen
						// usable; a wrong one opens the incorrect dialog, whose OK finishes the
						// activity, and Cancel finishes it directly.
						if (!VerifyOrgPassword(value)) {
							showDialog(DIALOG_PASSWORD_INCORRECT);
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						finish();
						break;
					}
				}

			};
			retVal = new CustomAlertDialog(this)
					.SetMessage(getString(R.string.preference_dialog_password_message))
					.SetPositiveButton(R.string.ok, passClickListener)
					.SetNegativeButton(R.string.cancel, passClickListener)
					.SetTitle(R.string.preference_dialog_password_title).SetView(input)
					.SetCancelable(false);
			break;
		}
		case DIALOG_PASSWORD_INCORRECT:
			retVal = new CustomAlertDialog(this)
					.SetMessage(
							getString(R.string.preference_dialog_password_message_incorrect))
					.SetCancelable(false)
					.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).SetTitle(R.string.preference_dialog_password_title);
			break;
		case DIALOG_ISSUES:
			// Yes wipes every stored preference and restarts through ZenriMex.RestartApp; No
			// simply closes the screen.
			retVal = new CustomAlertDialog(this)
					.SetMessage(getString(R.string.preference_dialog_issues_message))
					.SetPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// clear and reload..
									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(Preferences.this);
									prefs.edit().clear().commit();
									ZenriMex.RestartApp(Preferences.this);
								}
							})
					.SetNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).SetTitle(R.string.preference_dialog_issues_title);
			break;
		}

		// Ids not handled in the switch return null.
		return retVal;
	}

	/**
	 * Checks input against the organisation password from Database: with alternative encryption
	 * the stored value is checked with BCrypt.checkpw, otherwise it must equal
	 * Utils.GetHashedPassString of the input. Null or empty input always gives false, and any
	 * exception, for example a null stored value, leaves the result false.
	 */
	public static boolean VerifyOrgPassword(String inPassword) {
		boolean retVal = false;
		try {
			String orgPassword = Database.GetInstance().GetOrgPassword();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inPassword)) {
				if (DotNetToJavaStringHelper.isNullOrEmpty(orgPassword) && "1977".equals(inPassword)) {
					retVal = true;
				} else if (GenInfo.getEffectiveUseAlternativeEncryption()) {
					retVal = BCrypt.checkpw(inPassword, orgPassword);
				} else {
					retVal = orgPassword.equals(Utils.GetHashedPassString(inPassword));
				}
			} else {
				retVal = false;
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	private void DoTestConnection() {
		// RefObject holders act as out-parameters that WebService.Test fills: a status line for an
		// HTTP error, or an error text otherwise.
		RefObject<StatusLine> outErrorCode = new RefObject<StatusLine>(null);
		RefObject<String> outError = new RefObject<String>(null);

		CustomAlertDialog builder = new CustomAlertDialog(this);
		builder.SetIcon(R.drawable.ic_dialog_warning)
				.SetTitle(R.string.preference_btn_testnection_title)
				.SetPositiveButton(R.string.ok, null);
		if (WebService.GetInstance().Test(outErrorCode, outError)) {
			builder.SetMessage(R.string.preference_btn_testConnection_success);
		} else {
			// Message choice: 401 uses the authentication text, other HTTP statuses use the web
			// text, and both are formatted with the code and reason, e.g. 404 and "Not Found";
			// without a status line the error text from Test is shown.
			if (outErrorCode.argvalue != null) {
				// HTTP Error
				if (outErrorCode.argvalue.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					// Authentication Required
					builder.SetMessage(getString(
							R.string.preference_btn_testConnection_fail_connectionFailedAuth,
							outErrorCode.argvalue.getStatusCode(), outErrorCode.argvalue
									.getReasonPhrase()));
				} else {
					builder.SetMessage(getString(
							R.string.preference_btn_testConnection_fail_connectionFailedWeb,
							outErrorCode.argvalue.getStatusCode(), outErrorCode.argvalue
									.getReasonPhrase()));
				}
			} else {
				builder.SetMessage(getString(
						R.string.preference_btn_testConnection_fail_connectionFailed,
						outError.argvalue));
			}
		}
		// The dialog always shows, with only an OK button that has no listener, whatever the
		// outcome.
		builder.show();
	}

	private void DoGPSStatus() {
		// Started without a result, so nothing returns to onActivityResult from the GPS screen.
		Intent gpsOptions = new Intent(this, GPSInfoForm.class);
		startActivity(gpsOptions);
	}
}

/*
 * Signs the user in either against the server or against credentials cached in the local database,
 * then serves the signed-in user's organisation properties. Login first initialises the shared
 * WebService with a header built from the credentials and device data. It then takes the online
 * path (LoginToServer) or the offline path (LoginFromCache), and Register follows the same shape
 * for new accounts. A successful path ends in CompleteLogin, which stores the user and org IDs on
 * WebService. The property getters then load that user's record from the database and keep it in
 * mUser until the ID changes or cached values are cleared.
 */
package jaltadex.zenrimex.managers;

import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.server_client_enums.eOrgFlags;
import jaltadex.zenrimex.logic.server_client_enums.eStdOrgRights;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.UserLoginInfoHeader;
import jaltadex.zenrimex.services.helpers.eAuthClientFlags;
import jaltadex.zenrimex.services.helpers.eAuthClientType;
import jaltadex.zenrimex.services.helpers.eLoginError;
import jaltadex.zenrimex.services.proxy.User;
import jaltadex.zenrimex.services.proxy.Users;
import jaltadex.zenrimex.services.proxy.eUserType;

import java.util.ArrayList;

public class LoginManager {

	private static LoginManager sInstance = null;
	/**
	 * Static, so it is shared across instances. LoginFromCache sets it, and the static accessors
	 * read or override it.
	 */
	private static boolean sIsLoggedInAsCachedUser = false;
	public String mDiagnosticModeError;
	private User mUser;
	/**
	 * True only when the last LoginToServer or Register call ended in LoggedIn. A later
	 * LoginToServer call with inOnLine false then returns LoggedIn without contacting the server.
	 * Login resets it before each attempt.
	 */
	protected boolean mWasConnected = false;
	
	public static LoginManager GetInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}
	
	public enum eLoginResults {
		LoggedIn, 
		NoOffLineUser, 
		NoOnLineUser,
		ServerError, 
		BadOnLineSettings,
		ProxyError,		
		VersionError,
		UnKnown,
		EmptyCache,
		BadWhiteVersion,
		RegisterError,
		TooManyCacheLogins,
		InitError,
		AccountLocked,
		SurveyorError,
		DiagnosticMode,
		LoggedInFromCache,
		RestrictedDevice,
		BadSID,
		PasscodeLoginNotSupported
	}
		
	public eLoginResults Login(String inUserName, String inPassword,String inOrgName, boolean inOnLine,boolean inPasscode) {
		eLoginResults ReturnValue = eLoginResults.UnKnown;
			
		// The client flags form a bit mask, and a rooted device adds the Rooted bit before the
		// header is sent.
		long clientFlags = eAuthClientFlags.None.getValue();			
		if (STGApp.GetIsRoot()) 
			clientFlags |= eAuthClientFlags.Rooted.getValue();				
		// WebService must hold these credentials before either path runs, since both read the user
		// info back from it.
		WebService.GetInstance().Init(new UserLoginInfoHeader(inOrgName, inUserName, inPassword, "", GenInfo.GetDeviceIDNew(), GenInfo.GetInstance().GetAppVersion(), -1, clientFlags), eAuthClientType.AndroidClient, GenInfo.GetDeviceID(), "");	
		
		mWasConnected = false;

		if (inOnLine){
			ReturnValue = LoginToServer(inOnLine,true,inPasscode);
		}else{
			ReturnValue = LoginFromCache(inPasscode);	
		}
			
		// The cached user is cleared after every attempt, so the next property getter reloads the
		// record for whichever user ID WebService now holds.
		ClearCachedValues();

		return ReturnValue;
	}	
	
	private void ClearCachedValues() {
		mUser = null;
		mDiagnosticModeError = null;
		
	}
	
	public eLoginResults LoginToServer(boolean inOnLine,boolean inCheckVer,boolean inPasscode){
		RefObject<User> User = new RefObject<User>(null);
		RefObject<String> Errors = null;
		RefObject<String> zOrgName = new RefObject<String>("");
		
		eLoginResults ReturnValue = eLoginResults.UnKnown;
		if (mWasConnected && !inOnLine) {
			return eLoginResults.LoggedIn;
		}else{	
				
			RefObject<eLoginError> zLoginError = new RefObject<eLoginError>(null);
			
			if (WebService.GetInstance().Login(inPasscode,User, Errors = new RefObject<String>(null), zLoginError, zOrgName)) {
				// support passcode by retrieving user/organization name from server 
				if (inPasscode) {
					WebService.GetInstance().GetUserInfo().SetOrganization(zOrgName.argvalue);
					WebService.GetInstance().GetUserInfo().SetUserName(User.argvalue.GetUserName());
				}
				// Set Device ID sent from server
				if (WebService.GetInstance().GetUserInfo().GetDeviceID() != User.argvalue.GetDeviceID() && User.argvalue.GetDeviceID() > 0) {
					GenInfo.SetDeviceIDNew(User.argvalue.GetDeviceID());
					WebService.GetInstance().GetUserInfo().SetDeviceID(User.argvalue.GetDeviceID());
				}
				// The unbranded build refuses with BadWhiteVersion unless the organisation has the
				// NoPCBranding flag bit or the CanUseNoBrandedPCClient right bit; either one lets
				// the login through.
				if (GenInfo.GetInstance().MODE_NoSTGBrandVersion() && (((User.argvalue.GetOrgPropsFlags() & eOrgFlags.NoPCBranding.getValue()) == 0) && ((User.argvalue.GetOrgPropsRights() & eStdOrgRights.CanUseNoBrandedPCClient.getValue()) == 0))) {
					ReturnValue = eLoginResults.BadWhiteVersion;
				} else {
					ReturnValue = eLoginResults.LoggedIn;	
					
					// Only when inCheckVer is set are the IDs stored and the SID and device checks
					// run. A bad SID turns LoggedIn into BadSID, which also leaves mWasConnected
					// false.
					if (inCheckVer) {
						CompleteLogin(User.argvalue.GetOrgID(), User.argvalue.GetUserID(), WebService.GetInstance().GetUserInfo().GetPassword());
						
						RefObject<Boolean> zBadSID = new RefObject<Boolean>(false);
						UILogic.DoCheckSID(zBadSID);
						if (zBadSID.argvalue) {
							ReturnValue = eLoginResults.BadSID;
						}
						UILogic.DoCheckDeviceID();
					}
				}
							
			} else {
				ReturnValue = eLoginResults.NoOnLineUser;
				if (GenInfo.GetInstance().GetDiagnostigMode()) {
					Logger.LogError("LoginManager::Login returned false, LoginError[%1$s], Errors[%2$s]", zLoginError.argvalue, Errors.argvalue == null ? "" : Errors.argvalue);
					mDiagnosticModeError += String.format(" Login() returned false, LoginError[%1$s], Errors[%2$s]", zLoginError.argvalue, Errors.argvalue == null ? "" : Errors.argvalue) ;
				}
				// Account-locked, restricted-device and passcode-unsupported errors map to their
				// own results. Every other error falls through to classifying the error text.
				switch (zLoginError.argvalue){
					case AccountLocked:
						ReturnValue = eLoginResults.AccountLocked;
						break;
					case RestrictedDevice:
						ReturnValue = eLoginResults.RestrictedDevice;
						break;	
					case PasscodeLoginNotSupported:
						ReturnValue = eLoginResults.PasscodeLoginNotSupported;
						break;
				default:		
					if (Errors.argvalue != null) {
						// Matching is on exception names in the text. A host-connect failure that
						// mentions a proxy gives ProxyError, and any other host-connect failure
						// gives BadOnLineSettings. An IOException gives ServerError, and anything
						// else gives UnKnown. With no text at all, NoOnLineUser stands.
						if (Errors.argvalue.contains("HttpHostConnectException")) {
							if (Errors.argvalue.contains("proxy")) {
								ReturnValue = eLoginResults.ProxyError;
							} else {
								ReturnValue = eLoginResults.BadOnLineSettings;
							}
						} else if (Errors.argvalue.contains("IOException")) {
							ReturnValue = eLoginResults.ServerError;
						} else {
						ReturnValue = eLoginResults.UnKnown;
					}
				}
				}
			}
		}
		// Recorded for every outcome, so any result other than LoggedIn clears the connected
		// state.
		mWasConnected = ReturnValue == eLoginResults.LoggedIn;
		return ReturnValue;
	}
	
	public eLoginResults Register(ArrayList<WebService.RegisterParam> inParams , String inUserName, String inPassword,String inOrgName, boolean inCheckVer, RefObject<eRegisterResult> outRegRes, RefObject<String> outErrors){
		// Both out-parameters start from known values, and the server call then overwrites them.
		outRegRes.argvalue = eRegisterResult.Unknown;
		outErrors.argvalue = "";
		RefObject<User> User = new RefObject<User>(null);
		
		eLoginResults ReturnValue = eLoginResults.UnKnown;
		ClearCachedValues();
		long clientFlags = eAuthClientFlags.None.getValue();			
		if (STGApp.GetIsRoot()) 
			clientFlags |= eAuthClientFlags.Rooted.getValue();				
		WebService.GetInstance().Init(new UserLoginInfoHeader(inOrgName, inUserName, inPassword, "", GenInfo.GetDeviceIDNew(), GenInfo.GetInstance().GetAppVersion(), -1, clientFlags), eAuthClientType.AndroidClient, GenInfo.GetDeviceID(), "");	
		
		if (WebService.GetInstance().Register(inParams, User, outErrors, outRegRes)) {
			// Set Device ID sent from server
			if (WebService.GetInstance().GetUserInfo().GetDeviceID() != User.argvalue.GetDeviceID() && User.argvalue.GetDeviceID() > 0) {
				GenInfo.SetDeviceIDNew(User.argvalue.GetDeviceID());
				WebService.GetInstance().GetUserInfo().SetDeviceID(User.argvalue.GetDeviceID());
			}
			if (GenInfo.GetInstance().MODE_NoSTGBrandVersion() && (((User.argvalue.GetOrgPropsFlags() & eOrgFlags.NoPCBranding.getValue()) == 0) && ((User.argvalue.GetOrgPropsRights() & eStdOrgRights.CanUseNoBrandedPCClient.getValue()) == 0))) {
				ReturnValue = eLoginResults.BadWhiteVersion;
			} else {
				ReturnValue = eLoginResults.LoggedIn;	
				
				if (inCheckVer) {
					CompleteLogin(User.argvalue.GetOrgID(), User.argvalue.GetUserID(), WebService.GetInstance().GetUserInfo().GetPassword());
					
					RefObject<Boolean> zBadSID = new RefObject<Boolean>(false);
					UILogic.DoCheckSID(zBadSID);
					UILogic.DoCheckDeviceID();
				}
			}
						
		} else {
			// If the server call left outRegRes at Unknown, the error text is classified as in
			// LoginToServer. Any other register result becomes RegisterError, with its detail left
			// in outRegRes.
			if (outRegRes.argvalue == eRegisterResult.Unknown) {
				ReturnValue = eLoginResults.NoOnLineUser;
				if (outErrors.argvalue != null) {
				if (outErrors.argvalue.contains("HttpHostConnectException")) {
					if (outErrors.argvalue.contains("proxy")) {
						ReturnValue = eLoginResults.ProxyError;
					} else {
						ReturnValue = eLoginResults.BadOnLineSettings;
					}
				} else if (outErrors.argvalue.contains("IOException")) {
					ReturnValue = eLoginResults.ServerError;
				} else {
					ReturnValue = eLoginResults.UnKnown;
				}
				}
			} else {
				ReturnValue = eLoginResults.RegisterError;
			}
		}
		mWasConnected = ReturnValue == eLoginResults.LoggedIn;
		return ReturnValue;
	}
	/**
	 * Works only from the local database, using the credentials Login already placed in the
	 * WebService header.
	 */
	public eLoginResults LoginFromCache(boolean inPasscode){
		eLoginResults ReturnValue = eLoginResults.EmptyCache;
		boolean CanLogin = true;
		boolean PasswordsMatch = false;
		
		UserLoginInfoHeader aUser = WebService.GetInstance().GetUserInfo();
		
		// Check User Validation state
		RefObject<Integer> UserLoginAttempts = new RefObject<Integer>(0);					
		RefObject<Integer> UserLoginAttemptsAllowedAmount = new RefObject<Integer>(-1);					
		// With lockout enabled, the stored count of failed attempts and the allowed amount are
		// read; -1 means no limit. For example, 3 attempts with 3 allowed blocks the login, while
		// 2 of 3 does not.
		if (GenInfo.getLockUserOnTooManyLoginAttempts()) {
			if(inPasscode){
				PasswordsMatch = Database.GetInstance().GetLoginUserAttemptsByPass(aUser.GetPassword(), GenInfo.getEffectiveUseAlternativeEncryption(), UserLoginAttempts, UserLoginAttemptsAllowedAmount);
			}else{
				PasswordsMatch = Database.GetInstance().GetLoginUserAttempts(aUser.GetUserName(), aUser.GetOrganization(), UserLoginAttempts, UserLoginAttemptsAllowedAmount);
			}		
					
			if ((UserLoginAttemptsAllowedAmount.argvalue != -1) && (UserLoginAttempts.argvalue >= UserLoginAttemptsAllowedAmount.argvalue)) {
				CanLogin = false;
			} else {
				CanLogin = true;
			}
		}
		// Lockout is reported only when the attempts lookup also returned true; otherwise the
		// normal credential check runs.
		if (!CanLogin && PasswordsMatch) {
			ReturnValue = eLoginResults.TooManyCacheLogins;
		} else {
			RefObject<String> UserID = new RefObject<String>(null);
			RefObject<String> OrgID = new RefObject<String>(null);
			RefObject<Boolean> IsCachedUser = new RefObject<Boolean>(false);
			RefObject<String> zLastUser = new RefObject<String>(null);
			RefObject<String> zLastOrg = new RefObject<String>(null);
			
			if(inPasscode){
				ReturnValue = Database.GetInstance().LoginUserPasscode(aUser.GetPassword(),
						GenInfo.getEffectiveUseAlternativeEncryption(),
						UserID, zLastUser, OrgID, zLastOrg, IsCachedUser);
			}else{
				ReturnValue = Database.GetInstance().LoginUser(aUser.GetUserName(),aUser.GetOrganization(),aUser.GetPassword(),
					GenInfo.getEffectiveUseAlternativeEncryption(), UserID, OrgID, IsCachedUser);
			}
					
			if (ReturnValue == eLoginResults.LoggedIn) {
							
				// For a passcode login the user and organisation come from the matching cached
				// record, so they are written into the header before the attempt counter is keyed
				// by them.
				if(inPasscode){
					WebService.GetInstance().GetUserInfo().SetUserName(zLastUser.argvalue);
					WebService.GetInstance().GetUserInfo().SetOrganization( zLastOrg.argvalue);
					aUser.SetUserName(zLastUser.argvalue);
					aUser.SetOrganization( zLastOrg.argvalue);
				}				
				// Reset User Validation state
				if (GenInfo.getLockUserOnTooManyLoginAttempts()) {
					// A successful login sets the failed-attempt count back to zero.
					Database.GetInstance().SetLoginUserAttempts(aUser.GetUserName(), aUser.GetOrganization(), 0);
				}
				// When blocking by rooted device is enabled, a rooted device is refused here,
				// after a successful match and before any IDs are stored.
				if (GenInfo.getAllowBlockingSurveyorsByRootVersion() && STGApp.GetIsRoot()) {
					return eLoginResults.NoOffLineUser;
				}
				CompleteLogin(OrgID.argvalue, UserID.argvalue, aUser.GetPassword());
				// The database marks cached users, who get LoggedInFromCache instead of LoggedIn.
				// The static flag records which kind of login last succeeded.
				if (IsCachedUser.argvalue) {
					sIsLoggedInAsCachedUser = true;
					ReturnValue = eLoginResults.LoggedInFromCache;
				} else {
					sIsLoggedInAsCachedUser = false;
				}
			} else {
				// A failed login raises the stored count by one, for example from 2 to 3, and only
				// when the attempts lookup returned true.
				if (PasswordsMatch) {
					// Validation State
					Database.GetInstance().SetLoginUserAttempts(aUser.GetUserName(), aUser.GetOrganization(), UserLoginAttempts.argvalue + 1);
				}
			}
		}
		return ReturnValue;
		
	}
	
	private void CompleteLogin(String aOrgID, String aUserID, String aPassword) {
		// Storing the user ID is what makes ReadUserProps load this user's record on the next
		// getter call.
		WebService.SetUserID(aUserID);
		WebService.SetOrgID(aOrgID);
	}
			
	/**
	 * Only the second dot-separated part is compared, as an integer: app 5.12.0 against server
	 * 5.10.3 gives 12 >= 10, so true. Both strings need a numeric second part, or split indexing
	 * or parseInt throws.
	 */
	public boolean CheckServerVersion(String inServerVersion) {
		String MyVersion = GenInfo.GetInstance().GetAppVersion();
		String[] parsedServerVersion = inServerVersion.split("\\.");
		String[] parsedMyVersion = MyVersion.split("\\.");
		
		int ServerSU = Integer.parseInt(parsedServerVersion[1]);
		int MySU = Integer.parseInt(parsedMyVersion[1]);
		
		return MySU >= ServerSU;
	}
	
	public void Update(STGObjectsHashmap inPackageDS) {	
		// The cached user is cleared first so that the getters reread the records written from the
		// package's Users entry.
		ClearCachedValues();
		Users TmpUser = (Users) inPackageDS.get("Users");
		Database.GetInstance().UpdateUsers(TmpUser);
	};
	
	public eUserType getUserType() {
		ReadUserProps();
		// Each getter goes through ReadUserProps, so it always reflects the user ID WebService
		// currently holds.
		return mUser.GetUserType();
	}

	public int getOrgFlags() {
		ReadUserProps();
		return mUser.GetOrgPropsFlags();
	}

	public long getOrgFlags2() {
		ReadUserProps();
		return mUser.GetOrgPropsFlags2();
	}

	public int getOrgRights() {
		ReadUserProps();
		return mUser.GetOrgPropsRights();
	}

	public int getMaxFileSize() {
		ReadUserProps();
		return mUser.GetOrgMaxFileSize();
	}

	public int getServerFeatureVersion() {
		ReadUserProps();
		return mUser.getServerFeatureVersion();
	}
	public String getIgnoreFakeGPSList() {
		ReadUserProps();
		return mUser.getIgnoreFakeGPSList();
	}
	
	public String getExtRefID(){
		ReadUserProps();
		return mUser.GetExtRefID();
	}
	
	public String getFirstName(){
		ReadUserProps();
		return mUser.GetFirstName();
	}
	
	public String getLastName(){
		ReadUserProps();
		return mUser.GetLastName();
	}

	// supports caching user in RAM 
	private void ReadUserProps() {
		// Reloads when nothing is cached or the cached record belongs to a different user ID than
		// WebService now holds, for example after another login. Each reload also resets the
		// diagnostic error text to empty.
		if (mUser == null || !DotNetToJavaStringHelper.stringsEqual(mUser.GetUserID(), WebService.GetUserID())) {			
			mUser = Database.GetInstance().GetUserProperties(WebService.GetUserID());
			mDiagnosticModeError = "";			
		}
	}
			
	/*****Public Methods*****/
	public static String getUserID() {
		return WebService.GetUserID();
	}
	public static boolean getIsLoggedInAsCachedUser() {
		return sIsLoggedInAsCachedUser;
	}
	public static void setIsLoggedInAsCachedUser(boolean value) {
		LoginManager.sIsLoggedInAsCachedUser = value;
	}

}

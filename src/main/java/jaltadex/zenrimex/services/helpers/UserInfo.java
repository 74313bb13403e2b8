/*
 * Keeps a user's login details in one UserLoginInfoHeader; each getter and setter reads or writes
 * that object's fields directly, so a header taken from GetUserInfoHeader sees later changes.
 */
package jaltadex.zenrimex.services.helpers;

public class UserInfo {
	/**
	 * Created with the object, so setters work before any header is supplied.
	 */
	protected UserLoginInfoHeader	mUserInfo	= new UserLoginInfoHeader();

	public UserInfo() {
		super();
	}


	/**
	 * Writes each argument into the header made by the field initializer.
	 */
	public UserInfo(String inOrganization, String inUserName, String inPassword, String inExtRefNum) {
		super();
		SetOrganization(inOrganization);
		SetUserName(inUserName);
		SetPassword(inPassword);
		SetExtRefNum(inExtRefNum);
	}



	public UserLoginInfoHeader GetUserInfoHeader() {
		return mUserInfo;
	}
	
	/**
	 * Replaces the shared header; after null, getters and setters throw NullPointerException.
	 */
	public void SetUserInfoHeader(UserLoginInfoHeader value) {
		this.mUserInfo = value;
	}
	
	public String GetOrganization() {
		return mUserInfo.mOrganization;
	}

	public void SetOrganization(String value) {
		this.mUserInfo.mOrganization = value;
	}

	public String GetUserName() {
		return mUserInfo.mUserName;
	}

	public void SetUserName(String value) {
		this.mUserInfo.mUserName = value;
	}

	public String GetPassword() {
		return mUserInfo.mPassword;
	}

	public void SetPassword(String value) {
		this.mUserInfo.mPassword = value;
	}

	public String GetExtRefNum() {
		return mUserInfo.mExtRefNum;
	}

	public void SetExtRefNum(String value) {
		this.mUserInfo.mExtRefNum = value;
	}

}

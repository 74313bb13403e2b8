/*
 * Holds the account credentials and device details a client sends to identify itself. The main
 * constructor fills the account fields from its arguments and reads the hardware ID and OS details
 * from the running device. The empty constructor leaves defaults to be filled in by setters.
 * XMLParams and MapHelperClass copy these values into each request through the getters.
 */
package jaltadex.zenrimex.services.helpers;

import android.os.Build;

import jaltadex.zenrimex.android.controls.ApplicationBase;
import jaltadex.zenrimex.logic.Utils;

public class UserLoginInfoHeader {

	    /**
	     * Package-private, so classes in this package can read these four fields directly as well
	     * as through the getters.
	     */
	    String mOrganization = "";
	    String mUserName  = "";
	    String mPassword  = "";
	    String mExtRefNum  = "";
	    private String mClientName  = "";
	    private String mKey  = "";
	    private eAuthClientType mType = eAuthClientType.AndroidClient;
	    private String mAppName  = "";
	    private boolean mActive = true;
	    /**
	     * Device ID and SID start at -1 and keep it unless the main constructor or a setter
	     * changes them, so a header from the empty constructor sends -1 for both.
	     */
	    private int mDeviceID = -1;
	    private String mClientVersion = "";
	    private int mSID = -1;
	    private String mHardwareID = "";
	    /**
	     * Starts at the numeric value of eAuthClientFlags.None; SetFlags replaces the whole value
	     * rather than combining bits.
	     */
	    private long mFlags = eAuthClientFlags.None.getValue();
	    private String mOSVersion = "";
	    private String mOSName = "";

	    
	    
	    /// <summary>
	    /// Constructor with no data.
	    /// </summary>
	    public UserLoginInfoHeader()
	    {
	    }
	    /// <summary>
	    /// Main Constructor.
	    /// </summary>
	    /// <param name="inOrganization">Organization name of the account.</param>
	    /// <param name="inUserName">Username.</param>
	    /// <param name="inPassword">Password (normal text).</param>
	    /// <param name="inExtRefNum">External reference number.</param>
	    /// <param name="inDeviceID">Device ID.</param>
	    /// <param name="inClientVersion">Client software version.</param>
	    /// <param name="inSID">Survey ID.</param>
	    /// <param name="inFlags">eAuthClientFlags flags.</param>
	    public UserLoginInfoHeader(String inOrganization, String inUserName, String inPassword, String inExtRefNum, int inDeviceID, String inClientVersion, int inSID, long inFlags)
	    {
	        mOrganization = inOrganization;
	        mUserName = inUserName;
	        mPassword = inPassword;
	        mExtRefNum = inExtRefNum;
	        mDeviceID = inDeviceID;
	        mClientVersion = inClientVersion;
	        mSID = inSID;
	        // The hardware ID and OS fields have no setters, so only this constructor fills them;
	        // the empty constructor leaves them as empty strings.
	        mHardwareID = ApplicationBase.GetHardwareID();
	        mFlags = inFlags;
	        // The SDK level goes out as its decimal string, and the OS name as "Android " followed
	        // by the release string.
	        mOSVersion = Integer.toString(Build.VERSION.SDK_INT);
	        mOSName = "Android " + Build.VERSION.RELEASE;
	    }
	    /// <summary>
	    /// Hashed version of the normal password.
	    /// </summary>
	    /// <returns>Hashed Password.</returns>
	    protected byte[] GetHashedPass() throws Exception
	    {
	        // Hashes whatever password is current at call time, so a later SetPassword changes the
	        // result.
	        return Utils.GetHashedPass(mPassword);
	    }
	    /// <summary>
	    /// Organization name of the account.
	    /// </summary>
	    public String GetOrganization() { return mOrganization; }

	    public void SetOrganization(String value) { this.mOrganization = value; }

	    public String GetUserName() { return mUserName; }
	    public void SetUserName(String value) { this.mUserName = value; }
	    public String GetPassword() { return mPassword; }
	    public void SetPassword(String value) { this.mPassword = value; }
	    public String GetExtRefNum() { return mExtRefNum; }
	    public void SetExtRefNum(String value) { this.mExtRefNum = value; }
	    public int GetDeviceID() { return mDeviceID; }
	    public void SetDeviceID(int value) { this.mDeviceID = value; }
	    public int GetSID() { return mSID; }
	    public void SetSID(int value) { this.mSID = value; }
	    public String GetClientVersion() { return mClientVersion; }
	    public void SetKey(String inUnique) { mKey = inUnique; }
	    public void SetType(eAuthClientType inType) { mType = inType; }
	    public void SetAppName(String inUnique) { mAppName = inUnique; }
	    public String GetHardwareID() { return mHardwareID; }

	    public long GetFlags() { return mFlags; }
	    public void SetFlags(long value) { this.mFlags = value; }
	    public String GetOSVersion() { return mOSVersion; }
	    public String GetOSName() { return mOSName; }
	    
}

/*
 * Builds the XML body for a web method call by writing into the inherited XML writer during
 * construction. The constructor opens a Parameters element and writes the method name first. When
 * user info is given, the login and device fields follow it. Compression is chosen at construction
 * and GetIsCompressed reports it back.
 */
package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.XmlWriter;

public class XMLParams extends XmlWriter implements IWebMethodParams {
private static final String Parameters_TAG = "Parameters";
private static final String kMethodName = "methodname";
	  private static final String kOrgName = "organization";
	  private static final String kPass = "password";
	  private static final String kUserName = "username";
	  private static final String kDeviceID = "deviceID";
	  private static final String kClientVersion = "clientVersion";
	  private static final String kClientSID = "sid";
	  private static final String kHardwareID ="hardwareid";
	  private static final String kFlags ="flags";
	  private static final String kOSVersion = "osVersion";
	  private static final String kOSName = "osName";
	  
	  String mMethodName;

	public XMLParams(UserLoginInfoHeader inUserInfo, String inMethodName) throws Exception {
		// The two-argument form builds an uncompressed body.
		this(inUserInfo, inMethodName, false);
	}

	public XMLParams(UserLoginInfoHeader inUserInfo, String inMethodName, boolean inIsCompressed) throws Exception {
		super(inIsCompressed,false);
		mMethodName = inMethodName;
		this.startTag("", Parameters_TAG);
		this.Add(kMethodName, inMethodName);
		// With null user info only the method name is written, so no credentials are sent.
		if (inUserInfo != null)
		{
			this.Add(kOrgName, inUserInfo.GetOrganization());
			this.Add(kPass, inUserInfo.GetPassword());
			this.Add(kUserName, inUserInfo.GetUserName());
			this.Add(kDeviceID, inUserInfo.GetDeviceID());
			this.Add(kClientVersion, inUserInfo.GetClientVersion());
			this.Add(kClientSID, inUserInfo.GetSID());
			this.Add(kHardwareID, inUserInfo.GetHardwareID());
			// Flags are written as the header's long value.
			this.Add(kFlags, inUserInfo.GetFlags());
			this.Add(kOSVersion, inUserInfo.GetOSVersion());
			this.Add(kOSName, inUserInfo.GetOSName());			
		}
	}
	@Override
	public String toString() {
		return GetStringData();
	}
	@Override
	public byte[] GetByteData() {
		return super.GetByteData();
	}
	@Override
	public String GetStringData() {
		// Calls the writer's own toString, so the toString override above, which comes here, does
		// not recurse.
		return super.toString();
	}
	@Override
	public String getMethodName() {
		return mMethodName;
	}
	@Override
	public String getEncoding() {
		// UTF-8 like the compressed body; without it an uncompressed body goes out as ISO-8859-1.
		return "UTF-8";
	}
	@Override
	public boolean GetIsCompressed() {
		return super.GetIsCompressed();
	}
	

}

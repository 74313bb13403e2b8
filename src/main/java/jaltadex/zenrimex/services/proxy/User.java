/*
 * Holds one user's account and organization settings, filled either from a database Cursor row or
 * field by field as SetFieldData receives XML values, and written back by SaveFieldsToXML. Most
 * numeric settings travel as Base64 of little-endian bytes: LittleEndian writes them and
 * Utils.IntFromByteArray or LongFromByteArray reads them, while the password fields are plain
 * Base64 bytes and the device ID is decimal text. The Cursor constructor depends on a fixed column
 * order, not on column names. A field keeps its declared default when no value for it arrives.
 */
package jaltadex.zenrimex.services.proxy;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eOrgFlags;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class User extends XMLSerializable {

	private static final String ObjectName = "User";

	public User() {

	};

	/**
	 * Columns are read strictly by position: i starts at 0 and each column = i++ moves one place,
	 * so org ID, user ID, org name and user name must be columns 0 to 3; adding or removing a
	 * column in the query shifts every later read.
	 */
	public User(Cursor inCursor) {
		int i = 0;
		int column = i++;
		mOrgID = inCursor.getString(column);
		column = i++;
		mUserID = inCursor.getString(column);
		column = i++;
		mOrgEnglishName = inCursor.getString(column);
		column = i++;
		mUserName = inCursor.getString(column);
		// skipped columns are not read into this object
		column = i++;
		// Column 4 is passed over; the external reference ID is column 5, then flags, rights and
		// maximum file size are 6 to 8.
		column = i++;
		mExtRefID = inCursor.getString(column);
		column = i++;
		mOrgPropsFlags = inCursor.getInt(column);
		column = i++;
		mOrgPropsRights = inCursor.getInt(column);
		column = i++;
		mOrgMaxFileSize = inCursor.getInt(column);
		// Columns 9 and 10 are skipped, and the allowed login attempts come from column 11.
		column = i++;
		column = i++;
		column = i++;
		mLoginAttemptsAllowedAmount = inCursor.getInt(column);
		// Column 12 is skipped and the user type comes from column 13.
		column = i++;
		column = i++;
		try {
			// forValue indexes the three constants, so a stored 3 throws, and the catch leaves
			// mUserType at Surveyor.
			mUserType = eUserType.forValue(inCursor.getInt(column));
		} catch (Exception e) {
			// an unknown value keeps the default user type
		}
		column = i++;
		mFirstName = inCursor.getString(column);
		column = i++;
		mLastName = inCursor.getString(column);
		// Column 16 is skipped; the second flag set is a long from column 17, the feature version
		// is column 18 and the ignore list is column 19.
		column = i++;

		column = i++;
		mOrgPropsFlags2 = inCursor.getLong(column);
		column = i++;
		mServerFeatureVersion = inCursor.getInt(column);
		column = i++;
		mIgnoreFakeGPSList = inCursor.getString(column);

	}

	/**
	 * Both password arrays stay null until SetFieldData receives them; the Cursor constructor
	 * never sets them.
	 */
	private byte[] mPassword;
	private byte[] mPasswordAlt;
	private String mUserID = "";
	private String mOrgID = "";
	private String mOrgEnglishName = "";
	private String mExtRefID = "";
	private String mUserName = "";
	/**
	 * A row or Users_OrgPropsFlags replaces this whole int rather than adding bits to it.
	 */
	private int mOrgPropsFlags = eOrgFlags.ClientUseHTTPS.getValue();
	private int mOrgPropsRights = 0;
	private int mOrgMaxFileSize = 0;
	/**
	 * -1 means no device ID was received; the Cursor constructor never reads one, so a User built
	 * from a row keeps -1.
	 */
	private int mDeviceID = -1;
	private byte[] mOrgPropsPassword = new byte[0];
	/**
	 * LittleEndian writes a -1 here as four 0xFF bytes.
	 */
	private int mLoginAttemptsAllowedAmount = -1;
	private eUserType mUserType = eUserType.Surveyor;
	private String mFirstName = "";
	private String mLastName = "";
	private long mOrgPropsFlags2 = 0;
	private int mServerFeatureVersion = -1;
	private String mIgnoreFakeGPSList = "";

	/**
	 * The array itself is returned, so a caller that changes its bytes changes this User.
	 */
	public byte[] GetPassword() {
		return mPassword;
	}

	public byte[] GetPasswordAlt() {
		return mPasswordAlt;
	}

	public String GetUserID() {
		return mUserID;
	}

	public String GetOrgID() {
		return mOrgID;
	}

	public String GetOrgEnglishName() {
		return mOrgEnglishName;
	}

	public String GetExtRefID() {
		return mExtRefID;
	}

	public String GetUserName() {
		return mUserName;
	}

	public int GetOrgPropsFlags() {
		return mOrgPropsFlags;
	}

	public int GetOrgPropsRights() {
		return mOrgPropsRights;
	}

	public int GetOrgMaxFileSize() {
		return mOrgMaxFileSize;
	}

	public int GetDeviceID() {
		return mDeviceID;
	}

	public byte[] GetOrgPropsPassword() {
		return mOrgPropsPassword;
	}

	public int GetLoginAttemptsAllowedAmount() {
		return mLoginAttemptsAllowedAmount;
	}

	public eUserType GetUserType() {
		return mUserType;
	}

	public String GetFirstName() {
		return mFirstName;
	}

	public String GetLastName() {
		return mLastName;
	}

	public long GetOrgPropsFlags2() {
		return mOrgPropsFlags2;
	}

	public int getServerFeatureVersion() {
		return this.mServerFeatureVersion;
	}

	public String getIgnoreFakeGPSList() {
		return this.mIgnoreFakeGPSList;
	}

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	/**
	 * Names are matched ignoring case, and unknown names are ignored. A parse or forValue failure
	 * goes to the caller, and fields set by earlier calls keep their new values.
	 */
	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) throws Exception {
		if (inFieldName.equalsIgnoreCase("Users_UserName")) {
			mUserName = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_HashedPassword")) {
			mPassword = Base64.decode(inFieldValue.trim());
		} else if (inFieldName.equalsIgnoreCase("Users_UserID")) {
			mUserID = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_OrgID")) {
			mOrgID = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_OrgName")) {
			mOrgEnglishName = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_ExtRefID")) {
			mExtRefID = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_OrgPropsFlags")) {
			// The value arrives in the form LittleEndian writes; for example, 1 is sent as the
			// Base64 of bytes 01 00 00 00.
			mOrgPropsFlags = Utils.IntFromByteArray(Base64.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_OrgPropsRights")) {
			mOrgPropsRights = Utils.IntFromByteArray(Base64.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_OrgMaxFileSize")) {
			mOrgMaxFileSize = Utils.IntFromByteArray(Base64.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_DeviceID")) {
			// Unlike the other numbers, the device ID is decimal text, which matches the int that
			// SaveFieldsToXML passes to the writer.
			mDeviceID = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Users_OrgPropsPassword")) {
			mOrgPropsPassword = Base64.decode(inFieldValue.trim());
		} else if (inFieldName.equalsIgnoreCase("Users_OrgPropsLoginAttemptsCount")) {
			mLoginAttemptsAllowedAmount = Utils.IntFromByteArray(Base64.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_HashedPasswordAlt")) {
			mPasswordAlt = Base64.decode(inFieldValue.trim());
		} else if (inFieldName.equalsIgnoreCase("Users_UserType")) {
			// Users_UserType carries the number as encoded bytes and Users_UserTypeInt carries it
			// as decimal text. Both go through forValue, so 0 is Organization, 1 Surveyor and 2
			// Supervisor; any other number throws.
			mUserType = eUserType.forValue(Utils.IntFromByteArray(Base64.decode(inFieldValue.trim())));
		} else if (inFieldName.equalsIgnoreCase("Users_UserTypeInt")) {
			mUserType = eUserType.forValue(Integer.parseInt(inFieldValue));
		} else if (inFieldName.equalsIgnoreCase("Users_FirstName")) {
			mFirstName = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_LastName")) {
			mLastName = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_OrgPropsFlags2")) {
			// This field is a long, so it is read with LongFromByteArray, and SaveFieldsToXML
			// writes all 8 bytes.
			mOrgPropsFlags2 = Utils.LongFromByteArray(Base64.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_ServerFeatureVersion")) {
			mServerFeatureVersion = Utils.IntFromByteArray(Base64.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_IgnoreFakeGPSList")) {
			this.mIgnoreFakeGPSList = inFieldValue;
		}

	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("Users_UserName", mUserName);
		inSerializer.Add("Users_HashedPassword", mPassword);
		inSerializer.Add("Users_UserID", mUserID);
		inSerializer.Add("Users_OrgID", mOrgID);
		inSerializer.Add("Users_OrgName", mOrgEnglishName);
		inSerializer.Add("Users_ExtRefID", mExtRefID);
		inSerializer.Add("Users_OrgPropsFlags", LittleEndian(mOrgPropsFlags, 4));
		inSerializer.Add("Users_OrgPropsRights", LittleEndian(mOrgPropsRights, 4));
		inSerializer.Add("Users_OrgMaxFileSize", LittleEndian(mOrgMaxFileSize, 4));
		inSerializer.Add("Users_DeviceID", mDeviceID);
		inSerializer.Add("Users_OrgPropsPassword", mOrgPropsPassword);
		inSerializer.Add("Users_OrgPropsLoginAttemptsCount", LittleEndian(mLoginAttemptsAllowedAmount, 4));
		inSerializer.Add("Users_HashedPasswordAlt", mPasswordAlt);
		// The ordinal goes out as 4 bytes; for example, Supervisor is 02 00 00 00.
		inSerializer.Add("Users_UserType", LittleEndian(mUserType.getValue(), 4));
		inSerializer.Add("Users_FirstName", mFirstName);
		inSerializer.Add("Users_LastName", mLastName);
		// The length is 8 because a length of 4 would keep only the low 32 bits of the long.
		inSerializer.Add("Users_OrgPropsFlags2", LittleEndian(mOrgPropsFlags2, 8));
		inSerializer.Add("Users_ServerFeatureVersion", LittleEndian(mServerFeatureVersion, 4));
		inSerializer.Add("Users_IgnoreFakeGPSList", this.mIgnoreFakeGPSList);

	}

	/**
	 * Base64 of the value's first inLength little-endian bytes, the form SetFieldData reads with
	 * IntFromByteArray and LongFromByteArray.
	 */
	private static String LittleEndian(long inValue, int inLength) {
		return Base64.encodeBytesPart(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(inValue).array(), inLength);
	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}
}

/*
 * Names of extra user columns whose code is the ordinal: Users_OrgName is 0, Users_UserName 1, and
 * so on; inserting or reordering constants shifts every later code, and forValue throws for
 * out-of-range codes.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eExtraColNames {

    Users_OrgName,
    Users_UserName,
    Users_HashedPassword,
    Users_OrgID, Users_UserID, Users_OrgPropsFlags, Users_OrgPropsRights, Users_OrgMaxFileSize,
    Users_ExtRefID, Users_OrgPropsPassword, Users_OrgPropsLoginAttemptsCount, Users_HashedPasswordAlt,
    Users_UserType, Users_FirstName, Users_LastName, Users_IsCachedUser, Users_OrgPropsFlags2,
    Users_ServerFeatureVersion;

	public int getValue() {
		return this.ordinal();
	}

    public static eExtraColNames forValue(int value) {
		return values()[value];
	}
}

/*
 * Organization right bits, one bit per constant from 0x1 to 0x80, with None as zero. Each
 * constructor registers its value in a shared map read by forValue.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eStdOrgRights {

	None(0x00),
	CanBuyOwn(0x0001),
	CanCreateOrgs(0x0002),
	CanManageOrgs(0x0004),
	CanUseNoBrandedPCClient(0x0008),
	CanUseNoBrandedPocketClient(0x0010),
	CanUseHTTPS(0x0020),
	DonotBillForFiltered(0x0040),
	CanUseEnhancedClientSecurity(0x0080);

	private static HashMap<Integer, eStdOrgRights> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eStdOrgRights> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eStdOrgRights>();
		}
		return mappings;
	}

	private eStdOrgRights(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Finds a constant only for 0 or an exact single-bit value. Any combination, such as 0x3,
	 * gives null.
	 */
	public static eStdOrgRights forValue(int value) {
		return getMappings().get(value);
	}
}

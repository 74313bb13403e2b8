/*
 * User right bits, one per constant, mapped both ways through the map each constructor fills.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eStdUserRights {

	esurNone(0x0),
	esurManageRights(0x1),
	esurManageUsers(0x2),
	esurManageFolders(0x4),
	esurCreateSurvey(0x8),
	/**
	 * Bits 0x10 through 0x80 have no constant, nor does 0x200, so forValue returns null for them.
	 */
	esurManageSubjStores(0x100),
	esurExternalAuth(0x400),
	esurAssign(0x800),
	esurNotify(0x1000),
	esurSamples(0x2000),
	esurExt1(0x4000),
	esurExt2(0x8000),
	esurExt3(0x10000),
	esurExt4(0x20000),
	esurExt5(0x40000),
	esurCust1(0x80000),
	esurCust2(0x100000),
	esurCust3(0x200000),
	esurCust4(0x400000),
	esurCust5(0x800000),
	esurCanManageOrgs(0x1000000),
	esurCanBuy(0x2000000),

	/**
	 * esurLast holds the bit just above esurCanBuy, 0x2000000 shifted left once, and is registered
	 * in the map like any other constant.
	 */
	esurLast(0x4000000);

	private static HashMap<Integer, eStdUserRights> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eStdUserRights> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eStdUserRights>();
		}
		return mappings;
	}

	private eStdUserRights(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eStdUserRights forValue(int value) {
		return getMappings().get(value);
	}
}

/*
 * Profile types numbered 0 to 9 in sequence, with External set apart at 150. The shared map
 * resolves those eleven values, and forValue gives null for 10 to 149 or any other unlisted value.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eUserProfileType  {
	All(0),
	General(1),
	Project(2),
	Report(3),
	Survey(4),
	StatsSite(5),
	StatsSiteSurvey(6),
	ReportsSite(7),
	ReportsSiteProject(8),
	ReportsSiteReport(9),
	External(150);
	
	private static HashMap<Integer, eUserProfileType> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eUserProfileType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eUserProfileType>();
		}
		return mappings;
	}

	private eUserProfileType(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}
	public static eUserProfileType forValue(int value) {
		return getMappings().get(value);
	}
}

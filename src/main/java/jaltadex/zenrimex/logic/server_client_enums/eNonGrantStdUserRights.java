/*
 * User rights as single high bits: 134217728 is 2^27, followed by 2^28, 2^29 and 2^30; forValue
 * finds only one right per call, so an OR of two gives null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eNonGrantStdUserRights
{esurCreateOrgs(134217728),
	engsurDisRegardOrganization(268435456),
	engsurDisRegardAll(536870912),
	engsurDontAudit(1073741824);

    eNonGrantStdUserRights(int value)
    {
		intValue = value;
		// Each value is a distinct bit, so no constant replaces another in the map.
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eNonGrantStdUserRights> mappings;
    private static synchronized java.util.HashMap<Integer, eNonGrantStdUserRights> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eNonGrantStdUserRights>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eNonGrantStdUserRights forValue(int value)
    {
		return getMappings().get(value);
	}
}

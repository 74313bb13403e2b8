/*
 * Access rights as single bits from 1 to 32, plus eatAll (63, every bit); forValue(3) or any other
 * combined mask returns null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eAccessType
{eatNone(0),
	eatRead(1),
	eatWrite(2),
	eatExecute(4),
	eatRetrieveResults(8),
	eatDeleteResults(16),
	eatRetrieveAggregated(32),
	eatAll(63);

    eAccessType(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eAccessType> mappings;
    /**
     * The map is created lazily because constants register in their constructors before other
     * static fields initialize; an initializer on the field would overwrite the filled map.
     */
    private static synchronized java.util.HashMap<Integer, eAccessType> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eAccessType>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eAccessType forValue(int value)
    {
		return getMappings().get(value);
	}
}

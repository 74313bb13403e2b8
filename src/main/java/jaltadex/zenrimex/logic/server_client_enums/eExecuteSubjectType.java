/*
 * Subject scopes for execution, coded 0 to 2; forValue returns null for any other code.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eExecuteSubjectType
{All(0),
	Subjects(1),
	UserSubjects(2);

    eExecuteSubjectType(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eExecuteSubjectType> mappings;
    private static synchronized java.util.HashMap<Integer, eExecuteSubjectType> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eExecuteSubjectType>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    /**
     * Lookup relies on the map being filled by the constructors, which finish during class
     * initialization before any static method runs.
     */
    public static eExecuteSubjectType forValue(int value)
    {
		return getMappings().get(value);
	}
}

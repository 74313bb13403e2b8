/*
 * Mail dispatcher states coded 0 to 3; forValue maps a stored code back to its state and returns
 * null for other codes such as 4.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eMailDispacherStatus
{New(0),
	InProccess(1),
	Completed(2),
	Error(3);

    eMailDispacherStatus(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eMailDispacherStatus> mappings;
    private static synchronized java.util.HashMap<Integer, eMailDispacherStatus> getMappings()
    {
      // Built on first use because the constructors call getMappings before static field
      // initializers would run.
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eMailDispacherStatus>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eMailDispacherStatus forValue(int value)
    {
		return getMappings().get(value);
	}
}

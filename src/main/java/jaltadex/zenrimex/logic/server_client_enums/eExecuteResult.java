/*
 * Execution results coded 0 to 6 in declaration order; forValue maps a stored code back to its
 * constant and yields null for codes outside that range.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eExecuteResult
{eerOK(0),
	eerConducted(1),
	eerSurveyClosed(2),
	eerPartial(3),
	eerIgnore(4),
	eerNoUsed(5),
	eerAquired(6);

    eExecuteResult(int value)
    {
		intValue = value;
		// The constructor registers the constant under its code, which fills the lookup map during
		// class loading.
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eExecuteResult> mappings;
    private static synchronized java.util.HashMap<Integer, eExecuteResult> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eExecuteResult>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eExecuteResult forValue(int value)
    {
		return getMappings().get(value);
	}
}

/*
 * Registration outcomes paired with the integer codes used to exchange them, plus a reverse lookup
 * from code to constant.
 */
package jaltadex.zenrimex.managers;

import java.util.HashMap;

public enum eRegisterResult
{
    Success(0), // Operation completed successfully
    UserNameTaken(1), // user name taken
    MissingDetails(2), // operation failed due to missing details
    Unknown(99),;

    // hashmap of <int, enum>
    private static HashMap<Integer, eRegisterResult> mappings;
    private int intValue;

    /**
     * Created lazily because each constant's constructor registers itself while the enum is still
     * being initialised; synchronized so only one map is made.
     */
    private static synchronized HashMap<Integer, eRegisterResult> getMappings()
    {
        if (null == mappings)
        {
            mappings = new HashMap<Integer, eRegisterResult>();
        }
        return mappings;
    }

    eRegisterResult(int value)
    {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue()
    {
        return intValue;
    }

    /**
     * A code with no constant, such as 3, maps to Unknown rather than null.
     */
    public static eRegisterResult forValue(int value)
    {
        eRegisterResult retVal = eRegisterResult.Unknown;
        try
        {
            eRegisterResult found = getMappings().get(value);
            if (found != null)
            {
                retVal = found;
            }
        }
        catch (Exception ex)
        {
        }
        return retVal;
    }

}

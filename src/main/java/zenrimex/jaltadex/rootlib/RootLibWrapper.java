package zenrimex.jaltadex.rootlib;

import java.util.HashMap;

public class RootLibWrapper {
	
    /** Wrapper of return values from root tests.
     * Can be treated differently by application
     * 
     * */
    public enum eRootResult {
        None (0x00), 
        SuperUserAPK (0x01),
        TestKeys (0x02),
        SUExists (0x04),
        SURuns (0x08),
    		;

        // SuperUserAPK - superuser.apk exists
        // SUExists - su binary exists 
        // SURuns - su binary exists and might run 

        private int intValue;  
        private static HashMap<Integer, eRootResult> mappings;  
        /**
         * Created lazily because enum constructors run before static field initializers; an
         * initializer on mappings would replace the map after every constant had registered.
         */
        private static synchronized HashMap<Integer, eRootResult> getMappings() 
        {  
            if ( mappings == null )
            {  
                mappings = new HashMap<Integer, eRootResult>();  
            }  
            return mappings;  
        }  

        private eRootResult(int value) {  
            intValue = value;  
            getMappings().put(value, this);  
        }  

        public int getValue() {  
            return intValue;  
        }  

        /**
         * Returns null for values that are not a single flag, such as 0x05.
         */
        public static eRootResult forValue(int value)  
        {  
            return getMappings().get(value);  
        }  
    } 

	private static RootLibWrapper sInstance = new RootLibWrapper();
	
	public static RootLibWrapper getInstance() {
		return sInstance;
	}

    /* 
     * List of the native functions
     */
    private native int CheckSUExists();
    private native int CheckSURuns();
    private native int CheckSuperUserAPK();
    private native int CheckTestKeys();
    private native int CheckWhichExists();
    private native int CheckWhichRuns();

    /** Checks if device is rooted
     * Examines the root conditions with native tests
     * 
     * @return eRootResult bitmask with different root flags
     * */
    public int IsRoot() {
    	int retVal = eRootResult.None.getValue();
		// Any native result other than -1 counts as a hit.
		if (CheckSuperUserAPK() != -1) {
			retVal |= eRootResult.SuperUserAPK.getValue();
		}
		// && binds tighter than ||, so SUExists is set when both which checks pass or
		// CheckSUExists alone passes; SURuns is tested only after that.
		if ((CheckWhichExists() != -1) && (CheckWhichRuns() != -1) || (CheckSUExists() != -1)) {
			retVal |= eRootResult.SUExists.getValue();
			if (CheckSURuns() != -1) {
				retVal |= eRootResult.SURuns.getValue();
			}
		}
		if (CheckTestKeys() != -1) {
			retVal |= eRootResult.TestKeys.getValue();
		}
    	return retVal;
    }

	/** utility function to get the descriptive strings from eRootResult.*/
	public static String GetRootFlagsString(final int inFlag) {
		// Names follow declaration order, e.g. 0x0B gives "SuperUserAPK, TestKeys, SURuns"; 0
		// gives an empty string.
		int tempFlags = inFlag;
		StringBuilder retVal = new StringBuilder();
		// Decompose the flags bit by bit
		while( 0 != tempFlags ) {
			int flagsBefore = tempFlags;
			// Iterate enum values
			for (Enum<eRootResult> each : eRootResult.class.getEnumConstants()) {
				// check if current Enum flag is present, if so append the string and strip the bit.
				if ((((eRootResult)each).getValue() & tempFlags) != 0) {
					if (retVal.length() > 0 )
					{
						retVal.append(", ");
					}
					retVal.append(each.toString());
					tempFlags &= ~((eRootResult)each).getValue();
				}
			}
			// Remaining bits match no flag
			if (tempFlags == flagsBefore) {
				// Without this, leftover bits such as 0x10 would loop forever.
				break;
			}
		}
		return retVal.toString();
	}
}

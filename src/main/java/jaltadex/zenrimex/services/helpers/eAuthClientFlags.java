/*
 * Maps client flag numbers to constants and back through a static lookup table.
 */
package jaltadex.zenrimex.services.helpers;

import java.util.HashMap;

public enum eAuthClientFlags
	{
		None(0),
		Rooted(1);
		// HashMap to reverse lookup the enumerated value from the integer value
		private static HashMap<Long, eAuthClientFlags> mappings;
		/**
		 * Built lazily because enum constructors run before static field initializers, so the map
		 * must exist when each constant registers itself.
		 */
		private static synchronized HashMap<Long, eAuthClientFlags> getMappings() 
        {
	        if (mappings == null) 
	        {
	            mappings = new HashMap<Long, eAuthClientFlags>();
	        }
	        return mappings;
        }
		private long intValue;
		private eAuthClientFlags(long value) 
        {
	        intValue = value;
	        getMappings().put(value, this);
        }
		public long getValue() 
        {
			return intValue;
        }
        /**
         * Unmapped numbers such as 2 give null.
         */
        public static eAuthClientFlags forValue(long value) 
        {
			return getMappings().get(value);
        }

    }

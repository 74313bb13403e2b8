/*
 * Lists how text and image are laid out relative to each other, each with an integer code;
 * forValue finds a constant by its code through a map that the constructor fills.
 */
package jaltadex.zenrimex.compatability;

import java.util.HashMap;

public enum eTextImageRelation
{
	   Overlay(0),
	   
	   ImageAboveText(1),
	   
	   TextAboveImage(2),
	   
	   ImageBeforeText(4),
	   
	   TextBeforeImage(8),
	   
	   ImageOnly(16);
	   
	   private int intValue;
	   private static HashMap<Integer, eTextImageRelation> mappings;
	   /**
	    * Created lazily because enum constants are constructed before static field initializers
	    * run.
	    */
	   private synchronized static HashMap<Integer, eTextImageRelation> getMappings()
	   {
	      if (mappings == null)
	      {
	         mappings = new HashMap<Integer, eTextImageRelation>();
	      }
	      return mappings;
	   }
	   
	   eTextImageRelation(int value)
	   {
	      intValue = value;
	      getMappings().put(value, this);
	   }
	   
	   public int getValue()
	   {
	      return intValue;
	   }
	   
	   /**
	    * Returns null for a code with no constant, for example 3.
	    */
	   public static eTextImageRelation forValue(int value)
	   {
	      return getMappings().get(value);
	   }
}

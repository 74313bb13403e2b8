/*
 * Names eight single-bit flags from 0x0001 to 0x0080 and maps each bit back to its constant
 * through a static map filled by the constructors.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum RoutingItemsFlags
{
  riArray(0x0001),
  riExpandedArray(0x0002),
  riExpandedClass(0x0004),
  riExpandedGrid(0x0008),
  riExpandedCompound(0x0010),
  riEmpty(0x0020),
  riExpandedPage(0x0040),
  riExcludeHidden(0x0080);
 
  private static java.util.HashMap<Integer, RoutingItemsFlags> mappings;

  private int intValue;

  private static synchronized java.util.HashMap<Integer, RoutingItemsFlags> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, RoutingItemsFlags>();
    }
    return mappings;
  }

  private RoutingItemsFlags(int value)
  {
    intValue = value;
    RoutingItemsFlags.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * Only single bits resolve here. A combined mask such as 0x0003 (riArray plus riExpandedArray)
   * is not a key and returns null, so a mask has to be split into bits before lookup.
   */
  public static RoutingItemsFlags forValue(int value)
  {
    return getMappings().get(value);
  }
}

/*
 * Maps six modifier kinds to the codes 1 to 6 and back. Each constructor registers its constant in
 * a static map that forValue reads, so a code such as 0 or 7 gives null.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum ModifierType
{
  ModifierSigLong(1),
  ModifierSigBool(2),
  ModifierSigString(3),
  ModifierSigDouble(4),
  ModifierSigObject(5),
  ModifierSigVariant(6);

  private static java.util.HashMap<Integer, ModifierType> mappings;
  private int intValue;
  /**
   * Creates the map lazily because the constructors call this before any static field initializer
   * of the class would run.
   */
  private static synchronized java.util.HashMap<Integer, ModifierType> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, ModifierType>();
    }
    return mappings;
  }

  private ModifierType(int value)
  {
    intValue = value;
    ModifierType.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  public static ModifierType forValue(int value)
  {
    return getMappings().get(value);
  }
}

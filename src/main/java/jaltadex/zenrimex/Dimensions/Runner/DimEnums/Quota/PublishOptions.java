/*
 * Maps the single publish option poUpdateExistingDefinitions to the code 0x0001 and back. forValue
 * reads the static map its constructor fills, so 0 or any other code returns null.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota;

public enum PublishOptions
{
  poUpdateExistingDefinitions(0x0001);

  private static java.util.HashMap<Integer, PublishOptions> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, PublishOptions> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, PublishOptions>();
    }
    return mappings;
  }

  private PublishOptions(int value)
  {
    intValue = value;
    PublishOptions.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  public static PublishOptions forValue(int value)
  {
    return getMappings().get(value);
  }
}

/*
 * Maps eighteen join options, each a single bit from 0x00000001 to 0x00020000, to their constants
 * and back through a static map filled by the constructors.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum joinOptionConstants
{
  joExcludeDataSources(0x00000001),
  joExcludeSystemVariables(0x00000002),
  joExcludeBaseLanguage(0x00000004),
  joExcludeRouting(0x00000008),
  joFullDataSources(0x00000010),
  joFullLCL(0x00000020),
  joDataSourcesAppendOnly(0x00000040),
  joUpdateSecondDoc(0x00000080),
  joNamespace(0x00000100),
  joFullUnversioned(0x00000200),
  joRenameConflicts(0x00000400),
  joExcludeProperties(0x00000800),
  joExcludeLabels(0x00001000),
  joIgnoreConflicts(0x00002000),
  joSkipUndoOnFail(0x00004000),
  joLeftAlternatives(0x00008000),
  joRightLabels(0x00010000),
  joRightQuestions(0x00020000);

  private static java.util.HashMap<Integer, joinOptionConstants> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, joinOptionConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, joinOptionConstants>();
    }
    return mappings;
  }

  private joinOptionConstants(int value)
  {
    intValue = value;
    joinOptionConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * An OR of several options, for example 0x00000003 from the first two, is not a key and returns
   * null. Only one bit at a time resolves here, and 0 also returns null.
   */
  public static joinOptionConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}

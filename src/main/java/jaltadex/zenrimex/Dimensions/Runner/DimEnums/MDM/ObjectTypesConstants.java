/*
 * Pairs each object-kind constant with an integer code and looks constants up by code. The
 * constructors fill a static map while the enum class initializes, and forValue reads it
 * afterwards. Nothing else writes to the map.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum ObjectTypesConstants
{
  mtVariable(0),
  mtArray(1),
  mtGrid(2),
  mtClass(3),
  mtElement(4),
  mtElements(5),
  mtLabel(6),
  mtField(7),
  mtHelperFields(8),
  mtFields(9),
  mtTypes(10),
  mtProperties(11),
  mtRouting(12),
  mtContexts(13),
  mtLanguages(14),
  mtLevelObject(15),
  mtVariableInstance(16),
  mtRoutingItem(17),
  mtCompound(18),
  mtElementInstance(19),
  mtElementInstances(20),
  mtLanguage(21),
  mtRoutingItems(22),
  mtRanges(23),
  mtCategories(24),
  mtCategoryMap(25),
  mtDataSources(26),
  mtDocument(27),
  /**
   * No constant uses 28, so forValue(28) returns null, and the codes resume at 29 here.
   */
  mtVersion(29), 
  mtVersions(30),
  mtVariables(31),
  mtDataSource(32),
  mtAliasMap(33),
  mtIndexElement(34),
  mtIndicesElements(35),
  mtPages(36),
  mtParameters(37),
  mtPage(38),
  mtItems(39),
  mtContext(40),
  mtContextAlternatives(41),
  mtElementList(42),
  mtGoto(43),
  mtTemplate(44),
  mtTemplates(45),
  mtStyle(46),
  mtNote(47),
  mtNotes(48),
  mtIfBlock(49),
  mtConditionalRouting(50),
  mtDBElements(51),
  mtDBQuestionDataProvider(52),
  
  /**
   * forValue(65535) gives mtUnknown, while any code from 53 to 65534 matches nothing and returns
   * null.
   */
  mtUnknown(65535);

  private static java.util.HashMap<Integer, ObjectTypesConstants> mappings;
  private int intValue;
  /**
   * Builds the map on demand because each constructor calls this before static initializers below
   * the constants would run. Since mappings has no initializer of its own, nothing resets it
   * afterwards.
   */
  private static synchronized java.util.HashMap<Integer, ObjectTypesConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, ObjectTypesConstants>();
    }
    return mappings;
  }

  private ObjectTypesConstants(int value)
  {
    intValue = value;
    ObjectTypesConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  public static ObjectTypesConstants forValue(int value)
  {
	return getMappings().get(value);
  }
}

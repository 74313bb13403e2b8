/*
 * Object types with int codes, turned back into constants by forValue through a static map that
 * each constructor fills as the class initializes. Codes fall into three groups: 0 to 48, 4096 to
 * 4109, and etUnknown at 65535.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum ExObjectTypeConstants
{
	/**
	 * No constant uses 28, so forValue(28) returns null; codes 49 to 4095 and 4110 to 65534 also
	 * return null.
	 */
	etVariable(0), etArray(1), etGrid(2), etClass(3), etElement(4), etElements(5), etLabel(6), etField(7), etHelperFields(8), etFields(9), etTypes(10), etProperties(11), etRouting(12), etContexts(13), etLanguages(14), etLevelObject(15), etVariableInstance(16), etRoutingItem(17), etCompound(18), etElementInstance(19), etElementInstances(20), etLanguage(21), etRoutingItems(22), etRanges(23), etCategories(24), etCategoryMap(25), etDataSources(26), etDocument(27), etVersion(29), etVersions(30), etVariables(31), etDataSource(32), etAliasMap(33), etIndexElement(34), etIndicesElements(35), etPages(36), etParameters(37), etPage(38), etItems(39), etContext(40), etContextAlternatives(41), etElementList(42), etGoto(43), etTemplate(44), etTemplates(45), etStyle(46), etNote(47), etNotes(48), etGridNumeric(4096), etGridText(4097), etGridMulti(4098), etGridSingle(4099), etVariableSingle(4100), etVariableMulti(4101), etVariableText(4102), etVariableLong(4103), etVariableDouble(4104), etVariableDate(4105), etVariableInfo(4106), etVariableBoolean(4107), etVariableObject(4108), etFolder(4109), etUnknown(65535);

	private static java.util.HashMap<Integer, ExObjectTypeConstants> mappings;
	private static synchronized java.util.HashMap<Integer, ExObjectTypeConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, ExObjectTypeConstants>();
		}
		return mappings;
	}

	private int intValue;
	private ExObjectTypeConstants(int value)
	{
		intValue = value;
		ExObjectTypeConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * The lookup never falls back to etUnknown: a code is either an exact key or gives null, so
	 * callers must check the result before use.
	 */
	public static ExObjectTypeConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}

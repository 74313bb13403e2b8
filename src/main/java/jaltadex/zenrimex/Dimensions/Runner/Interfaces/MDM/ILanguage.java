/*
 * Declares a read-only language with a name, long name, country, XML name, installed flag,
 * alternatives, properties, and item data selected by a LanguageConstants value.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM.LanguageConstants;

public interface ILanguage {
	String getName();

	boolean getIsInstalled();

	String getLongName();

	String getCountry();

	ILanguageAlternatives getAlternatives();

	String getXMLName();

	String get_ItemData(LanguageConstants Property);

	IProperties getProperties();
}

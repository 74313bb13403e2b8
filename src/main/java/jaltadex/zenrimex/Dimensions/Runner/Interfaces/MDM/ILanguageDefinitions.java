/*
 * Declares language definition lookups: a count, installed and validity checks by name, item text
 * selected by a LanguageConstants value, and two XML string getters that each take an int.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM.LanguageConstants;

public interface ILanguageDefinitions {
	int getCount();

	boolean get_IsInstalled(Object name);

	int get_IsValid(String name);

	String getItem(Object name, LanguageConstants property);

	String get__XMLString(int index);
	
	String get_XMLString(int includeCurrent);
}

/*
 * Declares a two-way map between category names and int values, with Add, reads of name or value
 * by index, and AutoAssignValues.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM;

public interface ICategoryMap {
	int getCount();

	int get_NameToValue(String catName);

	String get_ValueToName(int catValue);

	void Add(String catName, int catValue);

	String get_ItemName(int Index);

	int get_ItemValue(int Index);

	void AutoAssignValues();
}

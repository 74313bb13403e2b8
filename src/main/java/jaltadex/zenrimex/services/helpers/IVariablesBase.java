/*
 * Read-only lookup of named string values, with a count, a name list and a presence test.
 */
package jaltadex.zenrimex.services.helpers;

public interface IVariablesBase
{
	String GetValue(String inKey);
	int getCount();
	String[] getNames();
	boolean IsDefined(String key);
}

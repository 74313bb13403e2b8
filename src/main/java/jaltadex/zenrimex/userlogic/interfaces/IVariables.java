/*
 * Adds String and DVar write operations to the read-only variable bag.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IVariables extends IVariablesRO {

	void SetValue(String varname, String varvalue);

	void Clear(String varname);
	
	void sinItem(String varname, DVar value);
}

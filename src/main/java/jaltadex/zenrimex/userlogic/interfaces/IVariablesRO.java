/*
 * Read-only variable bag: lookup by name, count, names and definition check.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.execute_engine.IExecuteDataSerializable;
import jaltadex.zenrimex.services.helpers.IVariablesBase;

public interface IVariablesRO extends IExecuteDataSerializable, IVariablesBase {

	@Override
	String GetValue(String varname);
	
	/**
	 * ginItem is the only member here that does not override a supertype.
	 */
	DVar ginItem(String varname);
	
	@Override
	int getCount();

	@Override
	String[] getNames();

	@Override
	boolean IsDefined(String str);
}

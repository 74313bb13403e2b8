package jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM.ObjectTypesConstants;

public interface ILanguages extends Iterable<ILanguage> {
	/**
	 *  Return instance of IProperties that holds all properties to 
     *	attach to the IDocument
	 */

	IProperties getProperties();
	
	ObjectTypesConstants getObjectTypeValue();

	/**
	 * Count is a short here, unlike the int counts elsewhere.
	 */
	short getCount();

	ILanguage getItem(Object name);

	boolean get_Exist(String name);

	void Add(String name);

	void Remove(String name);

	String getCurrent();

	/**
	 * Current and Base each have a String getter and setter.
	 */
	void setCurrent(String value);

	String getBase();

	void setBase(String value);
}

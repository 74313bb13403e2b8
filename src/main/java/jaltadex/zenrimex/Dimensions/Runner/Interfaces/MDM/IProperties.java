/*
 * Declares a property collection with one- and two-key getItem and setItem, a get/set document
 * link, and counts overall or by an Object argument. It also has names by index or context, one-
 * and two-argument Remove, and a boolean TryGetValue that takes a key and a RefObject.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM;

import jaltadex.zenrimex.compatability.RefObject;

public interface IProperties {
	Object getItem(Object para1);

	void setItem(Object para1, Object para2);

	Object getItem(Object para1, Object para2);

	void setItem(Object para1, Object para2, Object para3);

	IDocument getDocument();

	void setDocument(IDocument value);

	int get_Count();

	int get_Count(Object index1);

	String get_Name(int index1);

	String get_NameByContext(int index2, Object index1);

	void Remove(Object para1);

	void Remove(Object para1, Object para2);

	boolean TryGetValue(Object key, RefObject<Object> value);
	
}

/*
 * Declares a collection with a count and an Object-keyed getItem and setItem.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IResponses {
	int getCount();

	Object getItem(Object para1);
	
	void setItem(Object para1, Object para2);
}

package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

/// <summary>
/// A collection of named objects exposed to dimensions scripts
/// </summary>
public interface IObjects extends Iterable<IObject> {
	Object getItem(Object objKeyOrIndex);
	void AddNew(String sName, Object oValue);
	void Remove(Object obj);
	void Clear();
	int getCount();
	/**
	 * Returns the name of the entry found at a key or index.
	 */
	String Name(Object oKeyOrIndex);
	
}

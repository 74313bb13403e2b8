/*
 * An iterable, counted label collection: create a label by name and type, add one under a key,
 * remove, clear and look up.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface ILabels extends Iterable<ILabel> {
	
	ILabel AddNew(String sName, String sLabelType);

	void Add(String sKey, ILabel oLabel);

	void Remove(Object obj);

	void Clear();

	int getCount();

	ILabel getItem(Object objKeyNameIndex);
}

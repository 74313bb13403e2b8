/*
 * Declares an iterable list of String names with Add, an Add overload that takes an index, and
 * Remove.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM;

public interface ILanguageAlternatives extends Iterable<String> {
	int getCount();

	String getItem(Object name);

	void Add(String name);

	void Add(String name, int index);

	void Remove(Object index);
}

/*
 * Declares an iterable style collection with a count and lookup by an Object name.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IStyles extends Iterable<IStyle> {
	int getCount();

	IStyle getItem(Object name);
}

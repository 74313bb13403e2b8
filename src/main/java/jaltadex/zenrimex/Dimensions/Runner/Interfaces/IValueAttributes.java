/*
 * Declares an iterable attribute collection with a count and lookup by an Object index.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IValueAttributes extends Iterable<IValueAttribute> {
	int getCount();

	IValueAttribute getItem(Object i);
}

/*
 * Declares an iterable option collection with a count and lookup by an Object name.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IValidationOptions extends Iterable<IValidationOption> {
	int getCount();

	IValidationOption getItem(Object name);
}

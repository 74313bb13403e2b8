/*
 * Declares a named option whose Object value can be read and replaced.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IValidationOption {
	String getName();

	Object getValue();

	void setValue(Object value);
}

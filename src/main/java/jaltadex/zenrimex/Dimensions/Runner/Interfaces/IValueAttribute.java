/*
 * Declares a read-only attribute with a String name and an Object value.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IValueAttribute {
	String getName();

	Object getValue();
}

/*
 * Exposes a name and a value, with getters only.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IObject {
	String getName();
	Object getValue();
}

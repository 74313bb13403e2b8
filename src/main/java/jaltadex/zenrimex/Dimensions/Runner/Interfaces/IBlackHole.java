/*
 * A value that iterates over its own type and converts itself to a requested class through
 * ChangeType.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IBlackHole extends Iterable<IBlackHole> {
	
	Object ChangeType(Class<?> cls);
}

/*
 * Declares a save point with a name, a label and a Go method that takes no arguments.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface ISavePoint {
	String getName();

	String getLabel();

	void Go();
}

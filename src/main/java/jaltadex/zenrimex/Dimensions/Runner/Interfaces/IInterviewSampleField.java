/*
 * A named sample field whose value can be read and replaced.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IInterviewSampleField {
	String getName();
	Object getValue();
	void setValue(Object value);
	}

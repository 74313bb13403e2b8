package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IProperty {

	String getName();

	void setName(String value);

	Object getValue();

	void setValue(Object value);

	/**
	 * CopyTo fills an existing target, while getCopy creates a new property.
	 */
	void CopyTo(IProperty target);

	// Effectively returns a CLONE of the Property
	IProperty getCopy();
}

package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

/// <summary>
/// Supports storing arbitrary persistent information about any object
/// </summary>
public interface IProperties extends Iterable<IProperty> {

	void Add(IProperty oProperty);

	// Helper to create a property with the proper base type
	IProperty CreateProperty();
	int getCount();
	void Remove(IProperty oProperty);
	/**
	 * CopyTo writes into an existing target, while getCopy returns a new collection.
	 */
	void CopyTo(IProperties target);

	// Effectively returns a CLONE of the Properties
	IProperties getCopy();
	/**
	 * Lookup is by name or index through one Object parameter.
	 */
	IProperty Item(Object oNameOrIndex);

}

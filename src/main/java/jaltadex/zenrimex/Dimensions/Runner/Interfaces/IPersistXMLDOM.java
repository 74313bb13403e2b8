package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

/// <summary>
/// Implements the ability to save or load an object to and from an XML node
/// </summary>
public interface IPersistXMLDOM {

	/// <summary>
	///  Loads the object from an XML node
	/// </summary>
	void Load(Object oXMLNode);
	/// <summary>
	/// Writes the object to an XML node
	/// </summary>
	void Save(Object oXMLNode);
}

/*
 * Declares a document that exposes a category map and a property collection.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM;

public interface IDocument {
	ICategoryMap getCategoryMap();

	IProperties getProperties();
}

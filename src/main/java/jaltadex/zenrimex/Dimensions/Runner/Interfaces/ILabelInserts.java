package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

/// <summary>
/// Interface defines the abstract external property of a collection
/// </summary>
public interface ILabelInserts  extends Iterable  {
	/**
	 * Item lookup takes a name or an index as Object.
	 */
	int getCount();
	ILabelInsert getItem(Object objNameOrIndex);
	
	}

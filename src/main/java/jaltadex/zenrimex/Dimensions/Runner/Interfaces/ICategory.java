package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;

/**
 * A category iterates over its own child categories, so a list of categories can form a tree.
 * getParent walks back up it.
 */
public interface ICategory extends Iterable<ICategory> {
	
	String getName();
	/**
	 * The value is an array rather than a single object.
	 */
	Object[] getValue();
	ILabel getLabel();
	IStyle getStyle();
	ICategories getCategories();
	/// <summary>
	/// Get or Set the hardcoded order
	/// </summary>

	OrderConstants getOrder();
	void setOrder(OrderConstants eOrder);

	/// <summary>
	/// Get the human readable Key Code that can be entered on an interview 
	/// to get to this category. Only available on a fixed single and multi deep list of codes.
	/// </summary>

	String getKeyCode();
	IQuestion getOtherQuestion();
	/**
	 * Child items are reached by key, index or name, all passed as one Object.
	 */
	Object getItem(Object objKeyIndexOrName);
	void setItem(Object objKeyIndexOrName, Object value);
	int getCount();
	String getFullName();
	Object getFactor();

	/// <summary>
	/// Get or set the filter on the specific category, valid only if the category has sub categories
	/// </summary>

	Object getFilter();
	void setFilter(Object value);

	/// <summary>
	/// Get the numeric attributes of the category, predefined exclusive and open attributes extended by user defined attributes
	/// </summary>

	int getAttributes();

	/// <summary>
	/// Get the category type, None regular or Scale
	/// </summary>

	int getCategoryType();

	/// <summary>
	/// Get the cache/computed property
	/// </summary>

	Object getProperties();
	
    /// <summary>
    /// Get the index of the category within its specific context, that is the questoin, code list or sub categoires list
    /// </summary>
	int getIndex();

	/**
	 * Used together with getIndex to place a category within its nesting.
	 */
	ICategory getParent();

	/// <summary>
	/// The text to use for sort
	/// </summary>
	String getTextForSort();
	
}

package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;

/**
 * getItem and setItem take a key, an index or a name in one Object parameter.
 */
public interface ICategories extends Iterable<ICategory>{
	
	Object getItem(Object objKeyIndexOrName);

	void setItem(Object objKeyIndexOrName, Object value);

	int getCount();
	
    /// <summary>
    /// Gets or Sets the filter to apply on the categories
    /// </summary>
	Object getFilter();
	
	void setFilter(Object filter);
	
	/**
	 * getOrderAll has no setter here, unlike getOrder.
	 */
	OrderConstants getOrderAll();
	
	OrderConstants getOrder();
	
	void setOrder(OrderConstants order);

	}

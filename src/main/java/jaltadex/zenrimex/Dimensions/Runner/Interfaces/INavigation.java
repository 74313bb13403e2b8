package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.NavigationTypes;

public interface INavigation {
	/// <summary>
	/// Gets the navigation type of the object
	/// </summary>
	NavigationTypes getType();
	ILabel getLabel();
	void setLabel(ILabel value);
	ISavePoints getTargets();
	/// <summary>
	/// Gets the style of the object
	/// </summary>
	IStyle getStyle();
	/**
	 * The parent collection is set from outside, and there is no getter for it here.
	 */
	void setParent(INavigations value);
}

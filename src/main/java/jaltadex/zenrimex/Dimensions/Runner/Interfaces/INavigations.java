/*
 * An iterable, counted navigation collection with lookup, adding from a definition, removal, and
 * settable default and last-selected navigation types.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.NavigationTypes;

public interface INavigations extends Iterable<INavigation>{
	INavigation getItem(Object objKeyIndexOrName);
	int getCount();
	INavigation Add(Object oDefinition);
	void Remove(Object obj);
	NavigationTypes getDefault();
	void setDefault(NavigationTypes value);
	NavigationTypes getLastSelected();
	void setLastSelected(NavigationTypes value);
	}

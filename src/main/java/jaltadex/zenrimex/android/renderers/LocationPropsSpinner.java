/*
 * FilterableSpinner that keeps the LocationProp it was constructed with and hands it back through
 * getProp.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;

import jaltadex.zenrimex.android.renderers.HelperClasses.FilterableSpinner;
import jaltadex.zenrimex.logic.LocationProp;

public class LocationPropsSpinner extends FilterableSpinner {
	
	public LocationPropsSpinner(Context inContext, LocationProp inFilter) {
		super(inContext);
		mProp = inFilter;
	}


	LocationProp mProp;


	public LocationProp getProp(){
		return mProp;
	}

}

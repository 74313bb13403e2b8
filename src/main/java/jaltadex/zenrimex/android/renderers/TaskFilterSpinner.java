/*
 * Spinner that keeps the task filter it was built with, so callers can read it back through
 * getFilter.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;

import jaltadex.zenrimex.android.controls.eTasksFilter;
import jaltadex.zenrimex.android.renderers.HelperClasses.FilterableSpinner;

public class TaskFilterSpinner extends FilterableSpinner {

	eTasksFilter mFilter ;
	public TaskFilterSpinner(Context inContext, eTasksFilter inFilter) {
		super(inContext);
		mFilter = inFilter;
	}
	
	public eTasksFilter getFilter() {
		return mFilter;
	}
	
	

}

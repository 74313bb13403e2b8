/*
 * Lists three highlight modes: range and ticks, range only, or none.
 */
package jaltadex.zenrimex.android.controls.rangebar;

public enum BarHighlightMode 
{
	RangeAndTicks,
	RangeOnly,
	None

}

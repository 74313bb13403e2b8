/*
 * Pairs a label style with a general style for one category.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface ICategoryStyle {
	IStyle getLabel();
	IStyle getStyle();
}

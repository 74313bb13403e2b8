/*
 * An iterable, counted collection of category styles, looked up by key or index.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface ICategoryStyles extends Iterable<ICategoryStyle> {
	int getCount();
	ICategoryStyle getItem(Object objKeyOrIndex);
}

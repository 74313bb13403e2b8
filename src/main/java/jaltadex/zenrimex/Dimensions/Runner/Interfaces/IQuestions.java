/*
 * An iterable, counted question collection, looked up by key or index.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IQuestions extends Iterable<IQuestion> {
	int getCount();
	IQuestion getItem(Object objKeyOrIndex);
}

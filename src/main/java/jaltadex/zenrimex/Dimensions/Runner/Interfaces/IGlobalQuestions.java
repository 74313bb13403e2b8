/*
 * An iterable, counted question collection with lookup by name or index, insert at a position,
 * removal and clearing.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IGlobalQuestions extends Iterable<IQuestion> {
	IQuestion getItem(Object objNameOrIndex);

	int getCount();

	IQuestion Add(IQuestion oTarget, int nPosition);

	void Remove(Object obj);

	void Clear();
}

/*
 * Declares an iterable collection of running interviews with a count, lookup by key, Add, Remove
 * by id, and a lookup or removal of a timed-out interview.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IRunningInterviews extends Iterable<IRunningInterview> {
	int getCount();

	IRunningInterview getItem(Object para1);

	IRunningInterview Remove(Object id);

	void Add(IRunningInterview value);

	IRunningInterview RemoveTimedOutInterview();

	IRunningInterview GetTimedOutInterview();
}

package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IQuestionStyles extends Iterable<IQuestionStyle> {
	/// <summary>
	/// Get the count
	/// </summary>
	int getCount();
	
	/**
	 * Looked up by key or index through one Object parameter.
	 */
	IQuestionStyle getItem(Object objKeyOrIndex);

}

package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IQuestionStyle {

	/// <summary>
	/// Gets the collection of labels of the object
	/// </summary>

	IStyles getLabels();

	/// <summary>
	/// Gets the style of the object
	/// </summary>

	IStyle getStyle();

	/**
	 * Category styles are held beside the label styles and the question style.
	 */
	ICategoryStyles getCategories();
	
}

package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface ILabelInsert {

	/**
	 * The name is read-only; only the text can change.
	 */
	String getName();

	/// <summary>
	/// Gets or Sets the prompt
	/// </summary>

	String getText();

	void setText(String text);

}

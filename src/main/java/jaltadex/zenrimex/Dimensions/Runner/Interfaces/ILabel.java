package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface ILabel {

	String getName();

	/// <summary>
	/// Gets or Sets the prompt
	/// </summary>

	String getText();
	void setText(String text);
	/**
	 * Each label carries its own inserts and its own style.
	 */
	ILabelInserts getInserts();
	IStyle getStyle();
	
}

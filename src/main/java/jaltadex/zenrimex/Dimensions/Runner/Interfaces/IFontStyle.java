package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IFontStyle {

	/// <summary>
	/// Get / Set the font family
	/// </summary>

	String getFamily();

	void setFamily(String sFamily);

	/// <summary>
	/// Get / Set the font size
	/// </summary>

	int getSize();

	void setSize(int nSize);

	/// <summary>
	/// Get / Set the font effects
	/// </summary>

	int getEffects();

	/**
	 * All font effects are held as a single int.
	 */
	void setEffects(int nEffects);

	/**
	 * Same empty check as on the other style interfaces.
	 */
	boolean getIsEmpty();
	
}

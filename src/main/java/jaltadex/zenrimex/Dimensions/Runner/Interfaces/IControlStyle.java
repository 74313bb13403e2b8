package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;

/// <summary>
/// A Style object that defines type of control and accelerator for say Multi and Single questions
/// </summary>

public interface IControlStyle {
	ControlTypes getType();
	void setType(ControlTypes eType);
	String getAccelerator();
	void setAccelerator(String sAccelerator);
	/**
	 * Same empty check as on the audio, font and cell style interfaces.
	 */
	boolean getIsEmpty();
	/**
	 * Read-only state is held on the control style, next to the type and the accelerator.
	 */
	boolean getReadOnly();
	void setReadOnly(boolean bReadOnly);
}

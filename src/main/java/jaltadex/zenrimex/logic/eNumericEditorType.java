/*
 * Plain enum of five editor kinds with no stored numeric values.
 */
package jaltadex.zenrimex.logic;

public enum eNumericEditorType 
{
	TextBox, 
	TextBoxWithNumericPanel, 
	Calculator,
	RatingBar,
	Slider,
}

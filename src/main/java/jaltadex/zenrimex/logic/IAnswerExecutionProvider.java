/*
 * A read-only source for an answer's display colour, before and after text, bold, italic and
 * underline flags, and its other-specify allow-null, precision, scale and range limits.
 */
package jaltadex.zenrimex.logic;

public interface IAnswerExecutionProvider {
	int getDisplayColor();
	String getAfterText();
	String getBeforeText();
	boolean getOtherSpecAllowNull();
	int getOtherSpecNumericPrecision();
	int getOtherSpecNumericScale();
	double getOtherSpecRangeMax();
	boolean getOtherSpecRangeMaxEnable();
	double getOtherSpecRangeMin();
	boolean getOtherSpecRangeMinEnable();
	boolean getUseBold();
	boolean getUseItalic();
	boolean getUseUnderline();
}

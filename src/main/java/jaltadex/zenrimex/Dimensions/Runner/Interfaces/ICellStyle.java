/*
 * Get/set contract for a table cell's look: border style, color and width for each side and for
 * the border as a whole, padding per side and overall, background color, size, wrapping, column
 * and row spans, and header repetition. Colors, width and height are strings, while border widths,
 * padding, spans and repeat counts are ints. getIsEmpty has no setter.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.BorderStyles;

public interface ICellStyle {
	BorderStyles getBorderTopStyle();
	void setBorderTopStyle(BorderStyles style);
	BorderStyles getBorderRightStyle();
	void setBorderRightStyle(BorderStyles style);
	BorderStyles getBorderLeftStyle();
	void setBorderLeftStyle(BorderStyles style);
	BorderStyles getBorderBottomStyle();
	void setBorderBottomStyle(BorderStyles style);
	String getBorderTopColor();
	void setBorderTopColor(String color);
	String getBorderRightColor();
	void setBorderRightColor(String color);
	String getBorderLeftColor();
	void setBorderLeftColor(String color);
	String getBorderBottomColor();
	void setBorderBottomColor(String color);
	int getBorderTopWidth();
	void setBorderTopWidth(int width);
	int getBorderRightWidth();
	void setBorderRightWidth(int width);
	int getBorderLeftWidth();
	void setBorderLeftWidth(int width);
	int getBorderBottomWidth();
	void setBorderBottomWidth(int width);
	/**
	 * The whole-border style, color and width are separate properties next to the four per-side
	 * sets above.
	 */
	BorderStyles getBorderStyle();
	void setBorderStyle(BorderStyles style);
	String getBorderColor();
	void setBorderColor(String color);
	int getBorderWidth();
	void setBorderWidth(int width);
	int getPaddingTop();
	void setPaddingTop(int padding);
	int getPaddingRight();
	void setPaddingRight(int padding);
	int getPaddingLeft();
	void setPaddingLeft(int padding);
	int getPaddingBottom();
	void setPaddingBottom(int padding);
	int getPadding();
	void setPadding(int padding);
	String getBgColor();
	void setBgColor(String color);
	/**
	 * Width and height are strings, unlike the int border widths and padding.
	 */
	String getWidth();
	void setWidth(String width);
	String getHeight();
	void setHeight(String height);
	boolean getWrap();
	void setWrap(boolean wrap);
	int getColSpan();
	void setColSpan(int colspan);
	int getRowSpan();
	void setRowSpan(int rowspan);
	boolean getIsEmpty();
	/**
	 * The header and side-header repeat settings are ints, not booleans.
	 */
	int getRepeatHeader();
	void setRepeatHeader(int repeat);
	int getRepeatSideHeader();
	void setRepeatSideHeader(int repeat);
}

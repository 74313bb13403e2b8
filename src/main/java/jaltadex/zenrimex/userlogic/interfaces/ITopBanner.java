/*
 * Declares a top banner's visibility, text and styling. Text color and background color each come
 * both as android.graphics.Color and as a packed ARGB int. Font size, Typeface style and font name
 * are set separately. SetTextFormat takes a format string plus any number of DVar values.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import android.graphics.Color;
import android.graphics.Typeface;

public interface ITopBanner 
{
	void setVisible(boolean value);
	boolean getVisible();
	String getText();
	void setText(String value);
	void setColor(Color value);
	Color getColor();
	int getARGBColor();
	void setARGBColor(int value);
	void setBackColor(Color value);
	Color getBackColor();
	void setARGBBackColor(int value);
	int getARGBBackColor();
	int getFontSize();
	void setFontSize(int value);
	Typeface getFontStyle();
	void setFontStyle(Typeface value);
	String getFontName();
	void setFontName(String value);
	
	void SetTextFormat(String format, DVar... values);
}

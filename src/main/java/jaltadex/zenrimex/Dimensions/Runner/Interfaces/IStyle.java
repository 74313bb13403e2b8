/*
 * Declares a style contract made mostly of get/set pairs for alignment, colour, size, visibility,
 * image, cursor and layering settings. These are typed with the imported enums or as String, int
 * or boolean. getParent returns another IStyle, and four getters expose nested audio, cell,
 * control and font styles. CopyTo writes into a destination style, and one of its overloads takes
 * a SkipDefaults flag.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Alignments;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CursorTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ElementAlignments;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ImagePositions;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Orientations;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.VerticalAlignments;

public interface IStyle {

	Alignments getAlign();

	void setAlign(Alignments value);

	String getBgColor();

	void setBgColor(String value);

	String getColor();

	void setColor(String value);

	int getColumns();

	void setColumns(int value);

	CursorTypes getCursor();

	void setCursor(CursorTypes value);

	ElementAlignments getElementAlign();

	void setElementAlign(ElementAlignments value);

	/**
	 * Height and Width are Strings, while Columns, Rows, Indent and ZIndex are ints.
	 */
	String getHeight();

	void setHeight(String value);

	boolean getHidden();

	void setHidden(boolean value);

	String getImage();

	void setImage(String value);

	ImagePositions getImagePosition();

	void setImagePosition(ImagePositions value);

	int getIndent();

	void setIndent(int value);

	Orientations getOrientation();

	void setOrientation(Orientations value);

	/**
	 * getParent has no matching setter here, so a caller can read the parent style but cannot set
	 * it through this interface.
	 */
	IStyle getParent();

	int getRows();

	void setRows(int value);

	boolean getUseCascadedStyles();

	void setUseCascadedStyles(boolean value);

	VerticalAlignments getVerticalAlign();

	void setVerticalAlign(VerticalAlignments value);

	String getWidth();

	void setWidth(String value);

	int getZIndex();

	void setZIndex(int value);

	boolean getIsEmpty();
	
	IAudioStyle getAudio();
	ICellStyle getCell();
	IControlStyle getControl();
	IFontStyle getFont();
	
	void CopyTo(IStyle Dest);
	/**
	 * This overload adds the SkipDefaults flag; the interface does not fix which value the
	 * one-argument form uses.
	 */
	void CopyTo(IStyle Dest, boolean SkipDefaults);

}

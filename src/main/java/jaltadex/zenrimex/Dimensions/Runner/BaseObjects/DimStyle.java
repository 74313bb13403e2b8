/*
 * Script-facing style for a question or category that seeds its columns and colour from the
 * underlying logic question or answer. Only hidden, columns, colour and width are kept as state.
 * Audio, cell, control and font sub-styles are created lazily on first access. The other members
 * report themselves as not implemented through the runner and return a fixed default, while
 * getAlign throws. Save writes only non-default values plus sub-styles already created; Restore
 * reverses it and drops sub-styles absent from the data, so they are rebuilt fresh when next read.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Alignments;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CursorTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ElementAlignments;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ImagePositions;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Orientations;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.VerticalAlignments;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IAudioStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICellStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IControlStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IFontStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Utils;

public class DimStyle extends DimBaseObject implements IStyle {

	public DimStyle(DimBaseObject inO, ControlTypes inType) {
		super(inO);
		mType = inType;
		// A question with an execute question supplies the column count. A display colour of -1
		// leaves mColor null; any other value is converted with Utils.ColorToHex.
		if (inO instanceof DimQuestion && ((DimQuestion) inO).getExecuteQuestion() != null) {
			this.mColumns = ((DimQuestion) inO).getExecuteQuestion().getLogicQuestion().getNumOfColumns();
			ExecuteQuestion ques = ((DimQuestion) inO).getExecuteQuestion();
			mColumns = ques.getLogicQuestion().getNumOfColumns();
			if (ques.getLogicQuestion().getDisplayColor() != -1)
				mColor = Utils.ColorToHex(ques.getLogicQuestion().getDisplayColor());
		} else if (inO instanceof DimCategory && ((DimCategory) inO).getIAnswer() != null) {
			IAnswer ans = ((DimCategory) inO).getIAnswer();
			if (ans.getDisplayColor() != -1)
				mColor = Utils.ColorToHex(ans.getDisplayColor());
		}
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		throw new NotImplementedException();
	}

	@Override
	final public Alignments getAlign() {
		// Throws instead of reporting through the runner like the other unsupported members.
		throw new RuntimeException("The method or operation is not implemented.");
	}

	@Override
	final public void setAlign(Alignments value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Align");

	}

	private DimAudioStyle mAudioStyle;

	@Override
	public IAudioStyle getAudio() {
		if (mAudioStyle == null) {
			// Created on first read with this style as its parent; Save only includes it once it
			// exists.
			mAudioStyle = new DimAudioStyle(this);
		}
		return mAudioStyle;
	}

	@Override
	final public String getBgColor() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "BgColor");
		return "";
	}

	@Override
	final public void setBgColor(String value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "BgColor");

	}

	private DimCellStyle mCell;
	@Override
	final public ICellStyle getCell() {
		if (mCell == null) {
			mCell = new DimCellStyle(this);
		}
		return mCell;
	}

	/**
	 * Null means no colour, which is also the default that Save skips.
	 */
	private String mColor = null;

	@Override
	final public String getColor() {
		return mColor;
	}

	@Override
	final public void setColor(String value) {
		mColor = value;
	}

	/**
	 * Starts at 1, the same default that Save and Restore use, so a single column is never stored.
	 */
	private int mColumns = 1;

	@Override
	final public int getColumns() {
		return this.mColumns;
	}

	@Override
	final public void setColumns(int value) {
		this.mColumns = value;

	}

	private DimControlStyle mControl;
	/**
	 * Fixed at construction. It is handed to a new control style and used by the selectability
	 * checks when no control style exists yet.
	 */
	private final ControlTypes mType;

	@Override
	final public IControlStyle getControl() {
		if (this.mControl == null) {
			this.mControl = new DimControlStyle(this, this.mType);
		}
		return this.mControl;
	}

	@Override
	public void CopyTo(IStyle Destination) {
		// Delegates with AllCascadedStyles false.
		CopyTo(Destination, false);
	}

	@Override
	public void CopyTo(IStyle Destination, boolean AllCascadedStyles) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "CopyTo");
	}

	@Override
	final public CursorTypes getCursor() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Cursor");
		return CursorTypes.crDefault;
	}

	@Override
	final public void setCursor(CursorTypes value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Cursor");
	}

	@Override
	final public ElementAlignments getElementAlign() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "ElementAlign");
		return ElementAlignments.eaDefault;
	}

	@Override
	final public void setElementAlign(ElementAlignments value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "ElementAlign");
	}

	private DimFontStyle mFont;

	@Override
	final public IFontStyle getFont() {
		// Unlike the other sub-styles, the font is built from the inherited mBaseObject rather
		// than from this style.
		if (this.mFont == null)
			this.mFont = new DimFontStyle(mBaseObject);
		return this.mFont;
	}

	@Override
	final public String getHeight() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Height");
		return "0";
	}

	@Override
	final public void setHeight(String value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Height");
	}

	private boolean mHidden;

	@Override
	final public boolean getHidden() {
		return this.mHidden;
	}

	@Override
	final public void setHidden(boolean value) {
		this.mHidden = value;
	}

	@Override
	final public String getImage() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Image");
		return "";
	}

	@Override
	final public void setImage(String value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Image");

	}

	@Override
	final public ImagePositions getImagePosition() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "ImagePosition");
		return ImagePositions.ipNone;
	}

	@Override
	final public void setImagePosition(ImagePositions value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "ImagePosition");

	}

	@Override
	final public int getIndent() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Indent");
		return 0;
	}

	@Override
	final public void setIndent(int value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Indent");
	}

	@Override
	final public boolean getIsEmpty() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "IsEmpty");
		// Always reports true after the not-implemented notice.
		return true;
	}

	@Override
	final public Orientations getOrientation() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Orientation");
		return Orientations.orDefault;
	}

	@Override
	final public void setOrientation(Orientations value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Orientation");
	}

	@Override
	final public IStyle getParent() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Parent");
		return null;
	}

	@Override
	final public int getRows() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Rows");
		return 0;
	}

	@Override
	final public void setRows(int value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "Rows");
	}

	@Override
	final public boolean getUseCascadedStyles() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "UseCascadedStyles");
		return false;
	}

	@Override
	final public void setUseCascadedStyles(boolean value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "UseCascadedStyles");
	}

	@Override
	final public VerticalAlignments getVerticalAlign() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "VerticalAlign");
		return VerticalAlignments.vaDefault;
	}

	@Override
	final public void setVerticalAlign(VerticalAlignments value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "VerticalAlign");

	}

	private String mWidth = null;

	@Override
	final public String getWidth() {
		return mWidth;
	}

	@Override
	final public void setWidth(String value) {
		mWidth = value;
	}

	@Override
	final public int getZIndex() {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "ZIndex");

		return 0;
	}

	@Override
	final public void setZIndex(int value) {
		this.getRunner().DoEmulatorNotImplemented("DimStyle", "ZIndex");
	}

	// #region Save Support
	@Override
	public DimSaveableData Save() {
		// Base state is saved first; each field is stored only when it differs from its default.
		DimSaveableData retVal = super.Save();
		retVal.SaveWithDefault("Hidden", this.mHidden, false);
		retVal.SaveWithDefault("Columns", this.mColumns, 1);
		// The String cast fixes the generic overload's type; a null colour equals the null default
		// and is skipped.
		retVal.SaveWithDefault("Color", mColor, (String) null);
		retVal.SaveWithDefault("Width", mWidth, (String) null);
		// A sub-style is saved only if it was created, and setItem drops it if its saved data is
		// empty, so an untouched sub-style leaves no key.
		if (this.mControl != null) {
			retVal.setItem("ControlStyle", this.mControl.Save());
		}
		if (this.mAudioStyle != null) {
			retVal.setItem("AudioStyle", this.mAudioStyle.Save());
		}
		if (this.mCell != null) {
			retVal.setItem("Cell", this.mCell.Save());
		}
		if (this.mFont != null) {
			retVal.setItem("Font", this.mFont.Save());
		}
		return retVal;
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation) {
		super.Restore(inRestoreInformation);
		// GetSafe turns null input into the shared empty data, so every field falls back to its
		// default.
		DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
		this.mHidden = data.LoadWithDefault("Hidden", false);
		this.mColumns = data.LoadWithDefault("Columns", 1);
		this.mColor = data.LoadWithDefault("Color", (String) null);
		this.mWidth = data.LoadWithDefault("Width", (String) null);
		// With the key present, getControl creates the sub-style if needed before restoring it.
		// Without the key the field is cleared, so the next read builds a fresh default sub-style.
		if (data.ContainsKey("ControlStyle")) {
			((DimControlStyle) this.getControl()).Restore((DimSaveableData) data.getItem("ControlStyle"));
		} else {
			this.mControl = null;
		}
		if (data.ContainsKey("AudioStyle")) {
			((DimAudioStyle) this.getAudio()).Restore((DimSaveableData) data.getItem("AudioStyle"));
		} else {
			this.mAudioStyle = null;
		}
		if (data.ContainsKey("Cell")) {
			((DimCellStyle) this.getCell()).Restore((DimSaveableData) data.getItem("Cell"));
		} else {
			this.mCell = null;
		}
		if (data.ContainsKey("Font")) {
			((DimFontStyle) this.getFont()).Restore((DimSaveableData) data.getItem("Font"));
		} else {
			this.mFont = null;
		}
	}

	// #endregion

	public DimFontStyle getFontOrNull() {
		// Returns the font without creating it, unlike getFont.
		return this.mFont;
	}

	public boolean getNotSelectable() {
		// Reads mControl directly so the check does not create a control style. Example: not
		// hidden with a control style of type ctStatic gives true. Not hidden, no control style
		// and mType not ctStatic gives false.
		return getHidden() || (this.mControl != null ? this.mControl.getType() == ControlTypes.ctStatic || this.mControl.getReadOnly() : mType == ControlTypes.ctStatic);
	}

	public boolean getLabelHidden() {
		// True only when hidden and the control type is ctStatic, taking the type from the control
		// style if present and from mType otherwise.
		return getHidden() && (this.mControl != null ? this.mControl.getType() == ControlTypes.ctStatic : mType == ControlTypes.ctStatic);
	}
}

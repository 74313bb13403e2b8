/*
 * Holds a label style and a main style for one category style entry. Each is created on first
 * access as a static-control DimStyle owned by this object.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategoryStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimCategoryStyle extends DimBaseObject implements
		ICategoryStyle {

	public DimCategoryStyle(DimBaseObject inBaseObject) {
		super(inBaseObject);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Style";
	}

	/**
	 * Public, so it may be set directly; getLabel replaces a null value with a new static style.
	 */
	public DimStyle mLabel;

	@Override
	public final IStyle getLabel() {
		if (mLabel == null) {
			mLabel = new DimStyle(this, ControlTypes.ctStatic);
		}
		return mLabel;
	}

	public DimStyle mStyle;

	@Override
	public final IStyle getStyle() {
		if (mStyle == null) {
			mStyle = new DimStyle(this, ControlTypes.ctStatic);
		}
		return mStyle;
	}

}

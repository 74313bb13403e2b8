/*
 * Holds the style settings of a question: category styles, label styles and a control style. Each
 * is created on first access and reused after that. Asking for a default member throws.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.LabelStylesTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategoryStyles;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestionStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyles;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;

public class DimQuestionStyle extends DimBaseObject implements IQuestionStyle
{

	public DimQuestionStyle(DimBaseObject inO)
	{
		super(inO);
	}

	/**
	 * Public and assignable directly; the getter creates an instance only while the field is null.
	 */
	public DimCategoryStyles mCategories;

	public final ICategoryStyles getCategories()
	{
		if (mCategories == null)
		{
			mCategories = new DimCategoryStyles(this);
		}
		return mCategories;
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs)
	{
		throw new NotImplementedException();
	}

	public DimStyles mLabels;

	public final IStyles getLabels()
	{
		if (mLabels == null)
		{
			// Label styles are keyed by the LabelStylesTypes enum.
			mLabels = new DimStyles(this, LabelStylesTypes.class);
		}
		return mLabels;
	}

	public DimStyle mStyle;

	public final IStyle getStyle()
	{
		if (mStyle == null)
		{
			// A new control style starts as the static control type.
			mStyle = new DimStyle(this, ControlTypes.ctStatic);
		}
		return mStyle;
	}
}

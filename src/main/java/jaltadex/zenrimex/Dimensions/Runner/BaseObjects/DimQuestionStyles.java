/*
 * Collection of question styles with one entry per QuestionStyleTypes constant, keyed by the
 * constant's ordinal. It is filled in the constructor, so its count always equals the number of
 * constants. Its default member is "Item".
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.QuestionStyleTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestionStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestionStyles;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.HashMap;
import java.util.Iterator;

public class DimQuestionStyles extends DimBaseObject implements IQuestionStyles
{

	public DimQuestionStyles(DimBaseObject inO)
	{
		super(inO);
		for (QuestionStyleTypes type : QuestionStyleTypes.values())
		{
			this.mStyles.put(type.ordinal(), new DimQuestionStyle(this));
		}
	}

	protected String GetDefaultMember(RunnerOperand[] inArgs)
	{
		return "Item";
	}

	private HashMap<Integer, IQuestionStyle> mStyles = new HashMap<Integer, IQuestionStyle>();

	public final int getCount()
	{
		return this.mStyles.size();
	}

	public final IQuestionStyle getItem(Object inIndex)
	{
		// Integer indexes are used as keys directly; others are parsed from their text, so "2"
		// reads key 2. A non-numeric index throws NumberFormatException, and an unknown key yields
		// null.
		return inIndex instanceof Integer ? (this.mStyles.get((Integer) inIndex)) : (this.mStyles.get(Integer.parseInt(inIndex.toString())));
	}

	public final Iterator<IQuestionStyle> iterator()
	{
		// HashMap iteration order is unspecified, so styles may not come back in ordinal order.
		return this.mStyles.values().iterator();
	}
}

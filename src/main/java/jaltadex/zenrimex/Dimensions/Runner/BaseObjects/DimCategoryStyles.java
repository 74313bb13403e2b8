/*
 * Keeps one DimCategoryStyle for each CategoryStyleTypes constant, keyed by the constant's ordinal
 * and all created in the constructor, so getCount equals the number of constants. Items are found
 * by an Integer key or by any value whose string form parses as an integer, and the runner's
 * indexer passes its first argument through the same lookup.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CategoryStyleTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategoryStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategoryStyles;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.HashMap;
import java.util.Iterator;

public class DimCategoryStyles extends DimBaseObject implements
		ICategoryStyles {

	private HashMap<Integer, ICategoryStyle> mStyles = new HashMap<Integer, ICategoryStyle>();

	public DimCategoryStyles(DimBaseObject inO) {
		super(inO);
		for (CategoryStyleTypes type : CategoryStyleTypes.values()) {
			mStyles.put(type.ordinal(), new DimCategoryStyle(this));
		}
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}

	@Override
	public final int getCount() {
		return mStyles.size();
	}

	@Override
	public final ICategoryStyle getItem(Object inIndex) {
		// A non-Integer index is parsed from its string form, so "2" finds ordinal 2; an
		// unparsable string throws NumberFormatException, and an ordinal with no entry returns
		// null.
		return inIndex instanceof Integer ? mStyles.get(inIndex) : mStyles
				.get(Integer.parseInt(inIndex.toString()));
	}

	@Override
	public boolean getSupportsIndexer() {
		return true;
	}

	@Override
	protected Object CallGetIndexer(RunnerOperand[] args) {
		// A RunnerOperand is never an Integer, so this lookup always goes through the operand's
		// string form.
		return getItem(args[0]);
	}

	@Override
	public final Iterator<ICategoryStyle> iterator() {
		// Follows HashMap iteration order, which is not guaranteed to match ordinal order.
		return mStyles.values().iterator();
	}

}

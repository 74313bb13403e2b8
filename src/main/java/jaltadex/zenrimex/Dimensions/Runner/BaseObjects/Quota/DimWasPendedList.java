/*
 * Exposes a list of quotas to scripts by count, zero-based index and iteration, with "Item" as the
 * default member so that indexing the object itself reaches getItem.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuota;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IWasPendedList;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.ArrayList;
import java.util.Iterator;

public class DimWasPendedList extends DimBaseObject implements IWasPendedList {

	private ArrayList<IQuota> mQuotas = new ArrayList<>();

	public DimWasPendedList(DimBaseObject inBaseObject) {
		super(inBaseObject);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}

	@Override
	public int getCount() {
		return mQuotas.size();
	}

	@Override
	public IQuota getItem(Object Index) {
		// Index must be a boxed Integer; any other type throws ClassCastException, and a value
		// outside 0 to count-1 throws IndexOutOfBoundsException.
		return mQuotas.get((Integer)Index);
	}

	@Override
	public Iterator iterator () {
		return mQuotas.iterator();
	}
}

/*
 * List of quotas created by DimQuotaEngine.getQuotaList. getItem and ItemFromId read it by
 * zero-based position, and iterator walks it in list order.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuota;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaList;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.ArrayList;
import java.util.Iterator;

public class DimQuotaList extends DimBaseObject implements IQuotaList {

	private ArrayList<IQuota> mQuotas;
	public DimQuotaList(DimBaseObject inBaseObject) {
		super(inBaseObject);
		mQuotas = new ArrayList<IQuota> ();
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
		// Index must be an Integer. Any other type throws ClassCastException, null throws
		// NullPointerException on unboxing, and a position outside 0 to getCount()-1 throws
		// IndexOutOfBoundsException. Unlike DimQuotaGroups.getItem, there is no name lookup or
		// fallback.
		return mQuotas.get( (Integer)Index);
	}

	@Override
	public IQuota ItemFromId(int Index) {
		 // While the list is empty, every call throws IndexOutOfBoundsException.
		 return mQuotas.get(Index);
	}

	@Override
	public Iterator iterator() {
		return mQuotas.iterator();
	}

}

/*
 * Holds an in-memory list of quota objects for the script runner and exposes it by count,
 * zero-based index and iteration. Quotas enter the list only through AddNew, which builds each one
 * with this collection as its parent. The pended list and a fallback quota are built on first
 * request and then reused on later calls. "Item" is the default member, so a script that applies
 * an index to the collection itself reaches getItem.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.CompletedTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaPendModes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuota;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotas;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IWasPendedList;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.ArrayList;
import java.util.Iterator;

public class DimQuotas extends DimBaseObject implements IQuotas {

	/**
	 * Backing store for getCount, getItem and iterator; AddNew is the only method here that
	 * appends to it.
	 */
	private ArrayList<IQuota> mQuotas = new ArrayList<>();
	/**
	 * Created at most once, by LeastFull, and then returned on every later call made while the
	 * list is empty.
	 */
	private DimQuota mTemp;
	private DimWasPendedList mWasPendedList;

	public DimQuotas(DimBaseObject inBaseObject) {
		super(inBaseObject);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		// Script code that indexes the collection without naming a member resolves to getItem.
		return "Item";
	}

	@Override
	public int getCount() {
		return mQuotas.size();
	}

	@Override
	public boolean getIsBelowQuota() {
		getRunner().DoEmulatorNotImplemented("DimQuotas", "IsBelowQuota");
		return false;
	}

	@Override
	public boolean getIsOverQuota() {
		getRunner().DoEmulatorNotImplemented("DimQuotas", "getIsOverQuota");
		return false;
	}

	@Override
	public IQuota getItem(Object Index) {
		// Index must be a boxed Integer or the cast throws ClassCastException; it is zero-based,
		// so with three quotas 0 to 2 are valid and 3 throws IndexOutOfBoundsException.
		return mQuotas.get((Integer) Index);
	}

	@Override
	public IQuota LeastFull(CompletedTypeConstants CompletedType, boolean OnlyPended) {
		getRunner().DoEmulatorNotImplemented("DimQuotas","LeastFull");
		IQuota retVal;
		// With quotas present, the first one added is returned; with none, a single shared quota
		// is created on demand, so the result is never null.
		if (mQuotas.size()>0)
			retVal = mQuotas.get(0);
		else {
			if (mTemp == null)
				mTemp = new DimQuota(this);
			retVal = mTemp;
		}
		return retVal;
	}

	@Override
	public IWasPendedList getWasPendedList() {
		// Created on first request and cached, so repeated calls return the same list object.
		if (mWasPendedList==null)
			mWasPendedList = new DimWasPendedList(this);
		return mWasPendedList;
	}

	@Override
	public IQuota AddNew(int Id, String Name, Object Expression, Object Target, Object Flag, Object Type, String MetaData) {
		// The new quota goes at the end, so its index equals the count before the call; for
		// example, the first quota added is reached with index 0.
		DimQuota q = new DimQuota(this);
		mQuotas.add(q);
		return q;
	}

	@Override
	public QuotaResultConstants Complete() {
		getRunner().DoEmulatorNotImplemented("DimQuotas", "Complete");
		return QuotaResultConstants.qrWasPended;
	}

	@Override
	public QuotaResultConstants Pend(QuotaPendModes Mode, int Limit) {
		getRunner().DoEmulatorNotImplemented("DimQuotas", "Pend");
		return QuotaResultConstants.qrWasPended;
	}

	@Override
	public QuotaResultConstants Rollback() {
		getRunner().DoEmulatorNotImplemented("DimQuotas", "Rollback");
		return QuotaResultConstants.qrWasPended;
	}

	@Override
	public void Update() {
		getRunner().DoEmulatorNotImplemented("DimQuotas", "Update");
	}

	@Override
	public Iterator iterator() {
		// The iterator runs over the live list, so calling AddNew during iteration makes its next
		// step throw ConcurrentModificationException.
		return mQuotas.iterator();
	}
}

package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaPendModes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaGroup;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaGroups;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Groups are kept in insertion order. The position in the list, not the group Id, is the index
 * used by getItem.
 */
public class DimQuotaGroups extends DimBaseObject implements IQuotaGroups{

	private ArrayList<IQuotaGroup> mQuotaGroups;
	public DimQuotaGroups(DimBaseObject inBaseObject) {
		super(inBaseObject);
		mQuotaGroups = new ArrayList<IQuotaGroup> ();
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}
	/**
	 * No duplicate check, so adding the same Name or Id twice gives two entries. The first group
	 * added sits at index 0 whatever its Id, e.g. Id 7.
	 */
	@Override
	public IQuotaGroup AddNew(String Name, int Id, QuotaPendModes Mode,
			int PendLimit) {
		IQuotaGroup qg = new DimQuotaGroup(this, Name, Id, Mode, PendLimit);
		mQuotaGroups.add(qg);
		return qg;
	}

	@Override
	public int getCount() {
		return mQuotaGroups.size();
	}

	@Override
	public IQuotaGroup getItem(Object Index) {
		IQuotaGroup ig = null;
		// An Index that is not an Integer is looked up by its text as a group name, ignoring case.
		// An unknown name, or an Integer out of range, falls into the handler below. A null Index
		// makes the handler's own toString call throw a NullPointerException.
		try {
			if (!(Index instanceof Integer)) {
				for (IQuotaGroup qg : mQuotaGroups) {
					if (Index.toString().equalsIgnoreCase(qg.getName())) {
						return qg;
					}
				}
			}
			ig = mQuotaGroups.get((Integer)Index);
		}
		catch (Exception e) {
			// Unknown index: hand back a placeholder group so the script can go on
			ig = new DimQuotaGroup(this, Index.toString(), -1, QuotaPendModes.qpNormal, 999);
			// The placeholder is not stored, so getCount is unchanged and each miss builds a new
			// group.
			getRunner().DoEmulatorMessage("QuotaGroups - no such Item(" + Index.toString() + ") creating fake");
		}
		return ig;
	}

	@Override
	public Iterator iterator() {
		return mQuotaGroups.iterator();
	}

}

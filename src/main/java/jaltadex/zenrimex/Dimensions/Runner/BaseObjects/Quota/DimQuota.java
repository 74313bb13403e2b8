/*
 * One quota in the runner's quota object model, of the kind handed out by DimQuotaGroup.LeastFull.
 * Apart from GetDefaultMember and getQuotaGroup, each member reports its class and member name to
 * the runner's DoEmulatorNotImplemented. It then returns a fixed value: -1 for every int or double
 * result, an empty string for text, false for flags, qfNone for getFlag and null for getType,
 * Complete, Pend and Rollback. Setters, UnPend and Update store nothing, so a value written is
 * never read back. The only state is the quota group built on first request.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.CompletedTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaFlags;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaType;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuota;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaGroup;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimQuota extends DimBaseObject implements IQuota {
	/**
	 * Null until the first getQuotaGroup call, then reused for the life of this quota.
	 */
	private DimQuotaGroup mQuotaGroup;

	public DimQuota(DimBaseObject inBaseObject) {
		super(inBaseObject);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		// Id is named for every call; inArgs is not read.
		return "Id";
	}

	@Override
	public int getCompleted() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getCompleted");
		return -1;
	}

	@Override
	public void setCompleted(int inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "setCompleted");
	}

	@Override
	public int getCount() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getCount");
		return -1;
	}

	@Override
	public double getExactPercent() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getExactPercent");
		return -1;
	}

	@Override
	public String getExpression() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getExpression");
		return "";
	}

	@Override
	public void setExpression(String inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "setExpression");
	}

	@Override
	public QuotaFlags getFlag() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getFlag");
		return QuotaFlags.qfNone;
	}

	@Override
	public void setFlag(QuotaFlags inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "setFlag");
	}

	@Override
	public String getFullName() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getFullName");
		return "";
	}

	@Override
	public int getId() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getId");
		return -1;
	}

	@Override
	public boolean getIsBelowQuota() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getIsBelowQuota");
		// getIsBelowQuota and getIsOverQuota both give false, so a quota never reports itself on
		// either side of its target.
		return false;
	}

	@Override
	public boolean getIsOverQuota() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getIsOverQuota");
		return false;
	}

	@Override
	public String getMetaData() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getMetaData");
		return "";
	}

	@Override
	public int Missing(CompletedTypeConstants CompletedType) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "Missing");
		// CompletedType is not read, so every completion type gives -1.
		return -1;
	}

	@Override
	public String getName() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getName");
		return "";
	}

	@Override
	public void setName(String inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "setName");
	}

	@Override
	public int getOverTargetCount() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getOverTargetCount");
		return -1;
	}

	@Override
	public int getPending() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getPending");
		return -1;
	}

	@Override
	public int getPendingPercent() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getPendingPercent");
		return -1;
	}

	@Override
	public int getPercent() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getPercent");
		return -1;
	}

	@Override
	public IQuotaGroup getQuotaGroup() {
		// The group built here is a new DimQuotaGroup parented to this quota, not the group whose
		// LeastFull returned the quota. Because it uses the one-argument constructor, its name is
		// null, id 0, pend mode null and pend limit 0. The same object is then returned on every
		// later call.
		if (mQuotaGroup == null) {
			mQuotaGroup = new DimQuotaGroup(this);
		}
		return mQuotaGroup;
	}

	@Override
	public int getTarget() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getTarget");
		return -1;
	}

	@Override
	public void setTarget(int inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "setTarget");
	}

	@Override
	public QuotaType getType() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getType");
		// Code that switches on getType must handle null here, since DimQuotaGroup.getType gives
		// qtExpressionQuotas instead.
		return null;
	}

	@Override
	public boolean getWasPended() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "getWasPended");
		// getWasPended stays false even after Pend is called, as no pend state is stored.
		return false;
	}

	@Override
	public QuotaResultConstants Complete() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "Complete");
		// Complete, Pend and Rollback return null here, while the DimQuotaGroup and DimQuotaEngine
		// Pend return qrWasPended, so code comparing results must allow for both.
		return null;
	}

	@Override
	public QuotaResultConstants Pend() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "Pend");
		return null;
	}

	@Override
	public QuotaResultConstants Rollback() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "Rollback");
		return null;
	}

	@Override
	public void UnPend() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "UnPend");
	}

	@Override
	public void Update() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuota", "Update");
	}

}

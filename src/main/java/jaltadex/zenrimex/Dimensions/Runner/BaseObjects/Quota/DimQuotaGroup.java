/*
 * A named quota group holding an id, a pend mode and a pend limit, with a quota collection built
 * on first use and one shared quota for LeastFull. Name, id, pend mode and pend limit are plain
 * fields returned by their getters. Name, pend limit and pend mode can be changed through setters;
 * id is set only by the five-argument constructor. DimQuotaGroups.AddNew creates groups with that
 * constructor, while DimQuota.getQuotaGroup uses the one-argument form. The other quota operations
 * report to DoEmulatorNotImplemented and return a fixed value.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.CompletedTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaPendModes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaType;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuota;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaGroup;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotas;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimQuotaGroup extends DimBaseObject implements IQuotaGroup {
	public DimQuotaGroup(DimBaseObject inBaseObject) {
		super(inBaseObject);
	}

	/**
	 * The getItem fallback in DimQuotaGroups passes the unknown index text as Name, -1 as Id,
	 * qpNormal and 999. Those values then come back unchanged from getName, getId, getPendMode and
	 * getPendLimit.
	 */
	public DimQuotaGroup(DimBaseObject inBaseObject, String Name, int Id,
			QuotaPendModes Mode, int PendLimit) {
		// Chaining to the one-argument constructor sets up the base object before the fields are
		// assigned.
		this(inBaseObject);
		mName = Name;
		mID = Id;
		mMode = Mode;
		mPendLimit = PendLimit;
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}

	/**
	 * With the one-argument constructor these keep Java defaults: null name, id 0, null mode and
	 * limit 0.
	 */
	private String mName;
	private int mID;
	private QuotaPendModes mMode;
	private int mPendLimit;

	@Override
	public int getId() {
		return mID;
	}
	

	@Override
	public boolean getIsBelowQuota() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "getIsBelowQuota");
		return false;
	}

	@Override
	public boolean getIsOverQuota() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "getIsOverQuota");
		return false;
	}

	/**
	 * CompletedType and OnlyPended are not read. The first call builds a DimQuota parented to this
	 * group, and every later call returns that same object, so all callers share one instance.
	 */
	@Override
	public IQuota LeastFull(CompletedTypeConstants CompletedType,
			boolean OnlyPended) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "LeastFull");
		if (mTemp==null) { 
			mTemp = new DimQuota(this);
		}
		return mTemp;
	}

	private DimQuota mTemp; 
	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String inValue) {
		mName = inValue;
	}

	@Override
	public String getNamespace() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "getNamespace");
		return "";
	}

	@Override
	public int getPendLimit() {
		return mPendLimit;
	}

	@Override
	public void setPendLimit(int inValue) {
		mPendLimit = inValue;
	}

	/**
	 * Gives -1 regardless of mPendLimit or any value passed to setPendLimitForAll.
	 */
	@Override
	public int getPendLimitForAll() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "getPendLimitForAll");
		return -1;
	}

	@Override
	public void setPendLimitForAll(int inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "setPendLimitForAll");
	}

	@Override
	public QuotaPendModes getPendMode() {
		return mMode;
	}

	/**
	 * setPendMore writes mMode, the field getPendMode reads, so a mode set here is what
	 * getPendMode returns next.
	 */
	@Override
	public void setPendMore(QuotaPendModes inValue) {
		mMode = inValue;
	}

	/**
	 * Gives qpNormal regardless of mMode or setPendModeForAll.
	 */
	@Override
	public QuotaPendModes getPendModeForAll() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "getPendModeForAll");
		return QuotaPendModes.qpNormal;
	}

	@Override
	public void setPendModeForAll(QuotaPendModes inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "setPendModeForAll");
	}

	private DimQuotas mQuotas;

	@Override
	public IQuotas getQuotas() {
		// Built on first call, parented to this group, then reused for every later call.
		if (mQuotas==null) {
			mQuotas = new DimQuotas(this);
		}
		return mQuotas;
	}

	@Override
	public QuotaType getType() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "getType");
		// Every group reports qtExpressionQuotas, whatever its quotas hold.
		return QuotaType.qtExpressionQuotas;
	}

	/**
	 * Complete, Pend, Pend2 and Rollback all return qrWasPended. Pend2 does not read Mode or Limit
	 * and leaves mMode and mPendLimit unchanged.
	 */
	@Override
	public QuotaResultConstants Complete() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "Complete");
		return QuotaResultConstants.qrWasPended;
	}

	@Override
	public QuotaResultConstants Pend() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "Pend");
		return QuotaResultConstants.qrWasPended;
	}

	@Override
	public QuotaResultConstants Pend2(QuotaPendModes Mode, int Limit) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "Pend2");
		return QuotaResultConstants.qrWasPended;		
	}

	@Override
	public QuotaResultConstants Rollback() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "Rollback");
		return QuotaResultConstants.qrWasPended;
	}

	@Override
	public void Update() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaGroup", "Update");
	}
}

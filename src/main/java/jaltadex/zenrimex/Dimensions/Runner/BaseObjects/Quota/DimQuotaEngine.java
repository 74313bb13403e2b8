/*
 * Root of the quota object model, built directly on the script runner rather than on a parent
 * object. Four child objects are each created on their first getter call with the engine as parent
 * and cached in a field: the expression pool, quota factory, quota groups and quota list. Every
 * later call returns the same instance, so groups added through AddNew stay for the engine's
 * lifetime. The ADO connection, identifiers and provider getters report to
 * DoEmulatorNotImplemented and return a new DimBlackHole tagged with the getter's name on each
 * call. The remaining members report to DoEmulatorNotImplemented and return a fixed value or
 * nothing.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaEngine;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaGroups;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaList;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimQuotaEngine extends DimBaseObject implements IQuotaEngine{

	/**
	 * Filled by getQuotaGroups on first call and holds every group added through AddNew for as
	 * long as the engine lives.
	 */
	private DimQuotaGroups mQuotaGroups;
	/**
	 * Unlike its child objects, which take a DimBaseObject parent, the engine is constructed from
	 * the DimScriptRunner itself.
	 */
	public DimQuotaEngine(DimScriptRunner inScriptRunner) {
		super(inScriptRunner);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}

	@Override
	public Object getADOConnection() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "getADOConnection");
		// A fresh DimBlackHole is made on each call, so two reads give two different objects.
		return new DimBlackHole(getRunner(), "getADOConnection"); 
	}

	/**
	 * setADOConnection, setIdentifiers and setProvider discard their argument; the matching
	 * getters keep returning new DimBlackHole objects.
	 */
	@Override
	public void setADOConnection(Object inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "setADOConnection");
	}

	@Override
	public Object getExpressionPool() {
		// The pool keeps no state, so caching it keeps only its identity stable across calls.
		if (mExpressionPool==null)
		{
			mExpressionPool = new DimExpressionPool(this);		
		}
		return mExpressionPool;
		
	}

	@Override
	public boolean getHasSomeOverQuota() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "getHasSomeOverQuota");
		return false;
	}

	@Override
	public int getId() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "getId");
		// Gives -1 whatever was passed to setId, which stores nothing.
		return -1;
	}

	@Override
	public void setId(int inID) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "setId");
	}

	@Override
	public Object getIdentifiers() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "getIdentifiers");
		return new DimBlackHole(getRunner(), "getIdentifiers");  
	}

	@Override
	public void setIdentifiers(Object inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "setIdentifiers");
	}

	@Override
	public String getNamespace() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "getNamespace");
		return "";
	}

	@Override
	public void setNamespace(String inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "setNamespace");
	}

	@Override
	public Object getProvider() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "getProvider");
		return new DimBlackHole(getRunner(), "getProvider");  
	}

	@Override
	public void setProvider(Object inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "setProvider");
	}

	/**
	 * Each child field stays null until its getter first runs, then always holds the same object.
	 */
	private DimExpressionPool mExpressionPool;
	private DimQuotaFactory mQuotaFactory;
	@Override
	public Object getQuotaFactory() {
		// The cached factory's CreateQuotaEngine answers with
		// getRunner().getIOM().getQuotaEngine().
		if (mQuotaFactory==null) {
			mQuotaFactory = new DimQuotaFactory(this);
		}
		return mQuotaFactory;
	}

	private DimQuotaList mQuotaList;
	@Override
	public IQuotaGroups getQuotaGroups() {
		if (mQuotaGroups==null) {
			mQuotaGroups = new DimQuotaGroups(this);
		}
		return mQuotaGroups;
	}

	@Override
	public IQuotaList getQuotaList() {
		// The list starts empty.
		if (mQuotaList==null) {
			mQuotaList = new DimQuotaList(this);
		}
		return mQuotaList;
		
	}

	@Override
	public String getQuotaProjectId() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "getQuotaProjectId");
		return "";
	}

	@Override
	public void AttachRecord(Object pRecord) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "AttachRecord");
	}

	@Override
	public void Complete() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "Complete");
	}

	@Override
	public int GetQuotaEngineIDBySampleId(String bstrVal) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "GetQuotaEngineIDBySampleId");
		// Gives -1 for every sample id, including null or empty.
		return -1;
	}

	/**
	 * Neither QuotaProjectId nor LoadUnspecifiedQuotas is stored, so getQuotaProjectId still
	 * returns an empty string after Init.
	 */
	@Override
	public void Init(String QuotaProjectId, boolean LoadUnspecifiedQuotas) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "Init(");
	}

	@Override
	public QuotaResultConstants Pend() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "Pend(");
		// Every call reports qrWasPended, matching DimQuotaGroup.Pend, while DimQuota.Pend returns
		// null.
		return QuotaResultConstants.qrWasPended;
	}

	@Override
	public void Reload(int nId) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "Reload");
	}

	@Override
	public void RestartSession() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "RestartSession");
	}

	@Override
	public void Rollback() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "Rollback");
	}

	@Override
	public void SetSampleIdForCurrentQuotaEngine(String bstrVal) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "SetSampleIdForCurrentQuotaEngine");
	}

	@Override
	public void TimeoutSession() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "TimeoutSession");
	}

	@Override
	public void Update() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimQuotaEngine", "Update");
	}

}

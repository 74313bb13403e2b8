/*
 * Quota factory object, created and cached by DimQuotaEngine.getQuotaFactory. CreateQuotaEngine
 * hands back the quota engine held by the runner's IOM. Initialize, Synchronize and
 * SynchronizeExpressions only report their names to the runner's DoEmulatorNotImplemented.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IDocument;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaEngine;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IQuotaFactory;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimQuotaFactory  extends DimBaseObject implements IQuotaFactory {

	public DimQuotaFactory(DimBaseObject inBaseObject) {
		super(inBaseObject);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}

	/**
	 * nSessionId, pDoc and pIdentifiers are not read, so the result does not depend on them.
	 */
	@Override
	public Object CreateQuotaEngine(int nSessionId, IDocument pDoc,
			Object pIdentifiers) {
		// The IOM holds a single shared quota engine
		return getRunner().getIOM().getQuotaEngine();
	}
	
	@Override
	public void Initialize(Object pConnection, IDocument pDocument,
			String projectID) {
		getRunner().DoEmulatorNotImplemented("DimQuotaFactory", "Initialize");
	}

	@Override
	public void Synchronize(IDocument pDoc) {
		getRunner().DoEmulatorNotImplemented("DimQuotaFactory", "Synchronize");
	}

	@Override
	public void SynchronizeExpressions(IQuotaEngine pEngine, IDocument pDoc) {
		getRunner().DoEmulatorNotImplemented("DimQuotaFactory", "SynchronizeExpressions");
	}

}

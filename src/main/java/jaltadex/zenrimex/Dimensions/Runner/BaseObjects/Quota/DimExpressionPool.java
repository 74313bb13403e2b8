/*
 * Expression pool object in the runner's object tree, created by DimQuotaEngine.getExpressionPool
 * with the engine as its parent. Every member except GetDefaultMember passes its class name and
 * its own member name to the runner's DoEmulatorNotImplemented, then returns null or nothing. The
 * class keeps no state, so values written through setEvaluate, setMDMDocument or AttachExpression
 * are not read back by any getter.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota.IExpressionPool;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimExpressionPool extends DimBaseObject implements IExpressionPool {
	public DimExpressionPool(DimBaseObject inBaseObject) {
		super(inBaseObject);

	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		// The same name is returned whatever inArgs holds.
		return "Item";
	}

	@Override
	public Object getEvaluate() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "getEvaluate");
		return null;
	}

	@Override
	public void setEvaluate(Object inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "setEvaluate");
	}

	@Override
	public Object ExpressionItem(String Expression) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "ExpressionItem");
		return null;
	}

	@Override
	public Object getMDMDocument() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "getMDMDocument");
		return null;
	}

	@Override
	public void setMDMDocument(Object inValue) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "setMDMDocument");
	}

	@Override
	public void AttachExpression(String Expression, Object pVal) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "AttachExpression");
	}

	@Override
	public void ClearExpressions() {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "ClearExpressions");
	}

	@Override
	public Object Execute(String Expression, Object Identifiers) {
		// TODO IMPLEMENT
		getRunner().DoEmulatorNotImplemented("DimExpressionPool", "Execute");
		// Execute, ExpressionItem, getEvaluate and getMDMDocument all give null, so a caller must
		// check the result before calling members on it.
		return null;
	}

}

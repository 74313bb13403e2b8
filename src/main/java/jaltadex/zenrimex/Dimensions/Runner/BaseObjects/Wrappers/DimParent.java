/*
 * Gives a script access to its runner's parent. The IOM, error and debug objects and object
 * creation are all taken from getParentRunner at call time rather than cached, so each call
 * reaches whatever the parent currently holds.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.CoreLib.DimDebug;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.CoreLib.DimErr;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimIOM;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;

public class DimParent extends DimWrapper {
	public DimParent(DimScriptRunner inRunner) {
		super(inRunner);
	}

	public DimIOM getIOM() {
		return getRunner().getParentRunner().getIOM();
	}
	public DimErr getErr() {
		return getRunner().getParentRunner().getErr();
	}
	public DimDebug getDebug() {
		return getRunner().getParentRunner().getDebug();
	}

	public IDimScriptable CreateObject(String inText) {
		// Objects are created by the parent runner, not by the runner this wrapper belongs to.
		return getRunner().getParentRunner().CreateObject(inText);
	}
}

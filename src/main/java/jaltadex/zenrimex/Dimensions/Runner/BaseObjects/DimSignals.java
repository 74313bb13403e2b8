/*
 * Provides sigError to scripts; reading it reports the member as not implemented through the
 * runner and returns 0, while GetDefaultMember throws NotImplementedException.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;

public class DimSignals extends DimBaseObject {

	public DimSignals(DimBaseObject inBase) {
		super(inBase);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		throw new NotImplementedException();
	}

	final public int getsigError() {
		this.getRunner().DoEmulatorNotImplemented("DimSignals", "sigError");
		return 0;
	}
}

/*
 * User-interface manager with no effect: each setter discards its value and each getter returns
 * false, so a value just set is not read back.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.IUIMgr;

public class DummyUIMgr implements IUIMgr {
	public DummyUIMgr() {
	}

	public boolean getWaitCursor() {
		return false;
	}

	public void setWaitCursor(boolean value) {
	}

	public boolean getHideForwardButton() {
		return false;
	}

	public void setHideForwardButton(boolean inValue) {
	}

	public boolean getHideBackButton() {
		return false;
	}

	public void setHideBackButton(boolean inValue) {
	}
}

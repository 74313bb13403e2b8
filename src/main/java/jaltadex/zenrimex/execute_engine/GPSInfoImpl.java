/*
 * Takes a snapshot of the GPS location manager's state when constructed and again on each Refresh.
 * The getters read only that snapshot, and give "Unknown" or false when no state was available.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.userlogic.interfaces.IGPSInfo;

public class GPSInfoImpl implements IGPSInfo {
	GPSLocationManager.GPSState mState;

	public GPSInfoImpl() {
		Refresh();
	}

	@Override
	public void Refresh() {
		mState = GPSLocationManager.GetInstance().GetState();
	}

	@Override
	public String getAsString() {
		return mState != null ? mState.getAsString() : "Unknown";
	}

	@Override
	public String getStateString() {
		return mState != null ? mState.State.toString() : "Unknown";
	}

	@Override
	public boolean getIsEnabled() {
		// True only when a snapshot exists and its Enabled flag is set.
		return mState != null && mState.Enabled == true ? true : false;
	}

	@Override
	public boolean getIsValid() {
		return mState != null;
	}

	@Override
	public String getProvider() {
		return mState != null ? mState.Provider : "Unknown";
	}

}

package jaltadex.zenrimex.userlogic.interfaces;

import java.util.Date;

/**
 * Extends simple coordinates with satellite counts, speed, two altitudes, heading and update
 * times. It can return a full info string and refresh the readings.
 */
public interface ICoordinates extends ISimpleCoordinates
{

	public Date getLastUpdate();

	public Date getLastUpdateLocal();

	public int getSatelliteCount();

	public int getSatellitesInViewCount();

	public double getSpeed();

	public double getEllipsoidAltitude();

	public double getSeaLevelAltitude();

	public double getHeading();

	public String GetFullInfo();

	public boolean RefreshAndOpenIfNeeded();

	public void Refresh();
}

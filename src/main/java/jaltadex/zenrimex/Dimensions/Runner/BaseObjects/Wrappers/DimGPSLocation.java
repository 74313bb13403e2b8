/*
 * Extends the plain location wrapper with GPS details by treating the wrapped coordinates as the
 * full ICoordinates type. Every getter falls back to a neutral value when nothing is wrapped: zero
 * for counts and measures, the epoch for dates, an empty string for info, and false for boolean
 * checks. Refresh does nothing in that case.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;

import java.util.Date;

public class DimGPSLocation extends DimLocation implements ICoordinates {

	public DimGPSLocation(DimScriptRunner inRunner, ICoordinates inCoordinates) {
		super(inRunner,inCoordinates);
	}

	private ICoordinates getLoc()
	{
		// The constructor accepts only ICoordinates, so this cast holds for anything passed in
		// through it.
		return (ICoordinates)mLoc;
	}

	@Override
	public int getSatelliteCount() {
		return getLoc()!=null?getLoc().getSatelliteCount():0;
	}

	@Override
	public int getSatellitesInViewCount() {
		return getLoc()!=null?getLoc().getSatellitesInViewCount():0;
	}

	@Override
	public double getEllipsoidAltitude() {
		return getLoc()!=null?getLoc().getEllipsoidAltitude():0;
	}

	@Override
	public double getSeaLevelAltitude() {
		return getLoc()!=null?getLoc().getSeaLevelAltitude():0;
	}

	@Override
	public double getHeading() {
		return getLoc()!=null?getLoc().getHeading():0;
	}

	@Override
	public double getSpeed() {
		return getLoc()!=null?getLoc().getSpeed():0;
	}

	@Override
	public Date getLastUpdate() {
		// new Date(0) is the epoch, and it serves as the timestamp when no location is wrapped.
		return getLoc()!=null?getLoc().getLastUpdate():new Date(0);
	}

	@Override
	public Date getLastUpdateLocal() {
		return getLoc()!=null?getLoc().getLastUpdateLocal():new Date(0);
	}

	@Override
	public String GetFullInfo() {
		return getLoc()!=null?getLoc().GetFullInfo():"";
	}

	@Override
	public void Refresh() {
		if (getLoc()!=null)
		{
			getLoc().Refresh();
		}
	}

	@Override
	public boolean RefreshAndOpenIfNeeded() {
		// With no location the result is false and no refresh is attempted, because &&
		// short-circuits.
		return getLoc()!=null && getLoc().RefreshAndOpenIfNeeded();
	}

	@Override
	public boolean getIsFake() {
		return getLoc()!=null && getLoc().getIsFake();
	}
}

/*
 * Wraps an optional coordinate value for scripts and forwards each property to it. When nothing is
 * wrapped, boolean checks return false, getEx returns null, latitude and longitude return NaN, and
 * text properties return an empty string, so scripts can read an absent location without a null
 * check. DimGPSLocation reads the same protected field for its extra GPS properties.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;

public class DimLocation extends DimWrapper implements ISimpleCoordinates {

    /**
     * May be null; every accessor here checks for null before use.
     */
    protected ISimpleCoordinates mLoc;

    public DimLocation(DimScriptRunner inRunner, ISimpleCoordinates inSimpleCoordinates) {
        super(inRunner);
        mLoc = inSimpleCoordinates;
    }

    @Override
    public boolean getIsEx() {
        return mLoc!=null && mLoc.getIsEx();
    }

    @Override
    public ICoordinates getEx() {
        return mLoc!=null?mLoc.getEx():null;
    }

    @Override
    public boolean getIsValid() {
        return mLoc!=null && mLoc.getIsValid();
    }
	@Override
	public boolean getIsFake() {
        return mLoc!=null && mLoc.getIsFake();
    }

    @Override
    public double getLatitude() {
        // NaN rather than 0 keeps a missing coordinate distinct from the equator or prime
        // meridian; test it with Double.isNaN, because NaN never equals itself.
        return mLoc!=null?mLoc.getLatitude():Double.NaN;
    }

    @Override
    public double getLongitude() {
        return mLoc!=null?mLoc.getLongitude():Double.NaN;
    }

    @Override
    public String getLatitudeAsString() {
        return mLoc!=null?mLoc.getLatitudeAsString():"";
    }

    @Override
    public String getLongitudeAsString() {
        return mLoc!=null?mLoc.getLongitudeAsString():"";
    }

    @Override
    public String getAsString() {
        return mLoc!=null?mLoc.getAsString():"";
    }

    @Override
    public String getAddress() {
        return mLoc!=null?mLoc.getAddress():"";
    }
}

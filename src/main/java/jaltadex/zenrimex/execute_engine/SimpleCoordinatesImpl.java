/*
 * Holds a position as longitude and latitude in DegreesMinutesSeconds form, plus an address, a
 * provider and a fake flag. Every coordinate getter first checks getIsValid and returns NaN or ""
 * when the position is not valid. This type never carries extended coordinate data.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;

public class SimpleCoordinatesImpl implements ISimpleCoordinates
{
	private DegreesMinutesSeconds mLong;
	private DegreesMinutesSeconds mLat;
	private String mAddress;
	private String mProvider;
	private boolean mIsFake;
	/**
	 * Chains to the five-argument constructor with a null provider and the fake flag false.
	 */
	public SimpleCoordinatesImpl(DegreesMinutesSeconds inLong, DegreesMinutesSeconds inLat, String inAddress)
	{
		this(inLong, inLat, inAddress, null);
	}
	public SimpleCoordinatesImpl(DegreesMinutesSeconds inLong, DegreesMinutesSeconds inLat, String inAddress,
			String inProvider)
	{
		this(inLong, inLat, inAddress, inProvider, false);
	}

	public SimpleCoordinatesImpl(DegreesMinutesSeconds inLong, DegreesMinutesSeconds inLat, String inAddress,
			String inProvider, boolean inIsFake)
	{
		mLong = inLong;
		mLat = inLat;
		mAddress = inAddress;
		mProvider = inProvider;
		mIsFake = inIsFake;
	}
	
	/**
	 * Leaves both coordinates null, so getIsValid is false and the getters return NaN or "".
	 */
	public SimpleCoordinatesImpl()
	{
	}

	public String getProvider() 
	{
		return mProvider;
	}
	
	@Override
	public boolean getIsValid() 
	{
		// Both parts must be non-null, but only one of them needs to report IsValid.
		return mLong != null && mLat != null && (mLong.IsValid() || mLat.IsValid());
	}
	
	@Override
	public boolean getIsFake() 
	{
		return mIsFake;
	}
	
	@Override
	public double getLatitude()
	{
		// Returns NaN instead of throwing when the position is not valid.
		return getIsValid() ? mLat.ToDecimalDegrees() : Double.NaN;
	}
	
	@Override
	public double getLongitude()
	{
		return getIsValid() ? mLong.ToDecimalDegrees() : Double.NaN;
	}
	
	@Override
	public String getLatitudeAsString()
	{
		return getIsValid() ? mLat.toString() : "";
	}
	
	@Override
	public String getLongitudeAsString()
	{
		return getIsValid() ? mLong.toString() : "";
	}
	
	@Override
	public String getAsString()
	{
		String retVal = "";
		if (getIsValid())
		{
			// Longitude comes first, then " , ", then latitude.
			retVal = String.format("%1$s , %2$s", getLongitudeAsString(), getLatitudeAsString());
			// The address goes on its own line after a CRLF, and only when it is non-empty.
			if (!DotNetToJavaStringHelper.isNullOrEmpty(mAddress))
			{
				retVal += "\r\n" + mAddress;
			}				
		}
		return retVal;
	}
	@Override
	public String getAddress()
	{
		return mAddress;
	}
	@Override
	public ICoordinates getEx()
	{
		// no ex data to return
		return null;
	}

	@Override
	public boolean getIsEx()
	{
		// no ex data to return
		return false;
	}
}

/*
 * Exposes an Android Location as ICoordinates. The position comes from GPSLocationManager on
 * construction and Refresh, from a given Location, or from degree values with refreshing blocked.
 * SetPos is the one path that stores the position, and it also recomputes the fake flag. Every
 * getter first checks getIsValid and otherwise returns NaN, an empty string or null. mListener
 * lets the manager push later fixes into the same instance.
 */
package jaltadex.zenrimex.execute_engine;

import android.location.Location;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.SmartDate;
import jaltadex.zenrimex.logic.GPSUtils;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.GPSLocationProvider;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;

import java.util.Date;

public class CoordinatesImpl implements ICoordinates
{
	
	private Location mPos;
	/**
	 * Set by GPSUtils.CheckFakeGPS in SetPos, except in the degree-values constructor, where the
	 * caller's flag replaces it.
	 */
	private boolean mIsFake;
	/**
	 * Set only by the degree-values constructor. It makes Refresh do nothing and
	 * RefreshAndOpenIfNeeded return false, so the given position is never replaced.
	 */
	private boolean mBlockRefresh;
	private String mAddress;
	/**
	 * Handed to GetCurrentPosition so that fixes arriving later also update this object, but only
	 * those that GPSLocationManager.IsValid accepts.
	 */
	public GPSLocationProvider.UpdatedLocationListner mListener = new GPSLocationProvider.UpdatedLocationListner()
			{

				@Override
				public void onLocationChanged(Location location, String inLog)
				{
					if(GPSLocationManager.IsValid(null, location,false))
						SetPos(location);
					
				} 
				
			};
	
	/**
	 * The detected fake-app name written to fakeApp is not kept; only the boolean result is
	 * stored.
	 */
	private void SetPos(Location inPos)
	{
		RefObject<String> fakeApp = new RefObject<String>(null);
		this.mPos = inPos;
		this.mIsFake = GPSUtils.CheckFakeGPS(inPos, fakeApp);
	}
	public CoordinatesImpl()
	{
         Refresh();
	}
    public CoordinatesImpl(Location inPos)
    {
    	SetPos(inPos);    	
    }
	/**
	 * Builds a Location with an empty provider name from degree values. Altitude, bearing, speed
	 * and time are set only when supplied. If either coordinate is null, no Location is created.
	 * In every case, mIsFake ends as inIsFake after SetPos, overriding the computed check.
	 */
	public CoordinatesImpl(DegreesMinutesSeconds inLat,DegreesMinutesSeconds inLong, String inAddress,Double inAltitude, Double inBearing,Double inSpeed,Date inDate,boolean inIsFake)
	{
		mBlockRefresh = true;
		mAddress = inAddress;
		if (inLat != null && inLong != null)
		{
			SetPos(new Location(""));
			mPos.setLatitude(inLat.ToDecimalDegrees());
			mPos.setLongitude(inLong.ToDecimalDegrees());
			if (inAltitude != null)
			{
				mPos.setAltitude(inAltitude);
			}
			if (inBearing != null)
			{
				// The cast unboxes the Double and then narrows it to the float that Location
				// expects.
				mPos.setBearing((float)(double)inBearing); 
			}
			if (inSpeed != null)
			{
				mPos.setSpeed((float)(double)inSpeed); 
			}
			if (inDate != null)
			{
				mPos.setTime(inDate.getTime());
			}	
		}		mIsFake=inIsFake;
	}

	@Override
	public final double getSpeed()
	{
		return getIsValid() && mPos.hasSpeed() ? mPos.getSpeed() : Double.NaN ;
	}

	@Override
	public final int getSatelliteCount()
	{
		// Satellite counts are not taken from Location, so -1 is always returned, as is the case
		// for the in-view count below.
		return -1;
	}
	@Override
	public final int getSatellitesInViewCount()
	{
		return -1;
	}

	@Override
	public final double getEllipsoidAltitude()
	{
		return getIsValid() && mPos.hasAltitude() ? mPos.getAltitude() : Double.NaN ;
	}

	@Override
	public final double getSeaLevelAltitude()
	{
		// Location reports only ellipsoid altitude, so the sea-level value is always NaN.
		return Double.NaN;
	}

	@Override
	public final double getHeading()
	{
		return getIsValid() && mPos.hasBearing() ? mPos.getBearing() : Double.NaN ;
	}

	@Override
	public final double getLatitude()
	{
		return getIsValid() ? mPos.getLatitude() : Double.NaN ;
	}

	@Override
	public final double getLongitude()
	{
		return getIsValid() ? mPos.getLongitude() : Double.NaN ;
	}

	@Override
	public final String getLatitudeAsString()
	{
		return getIsValid() ? DegreesMinutesSeconds.GetAsDMS(mPos.getLatitude()) : "";
	}

	@Override
	public final String getLongitudeAsString()
	{
		return getIsValid() ? DegreesMinutesSeconds.GetAsDMS(mPos.getLongitude()) : "";
	}

	@Override
	public final String getAsString()
	{
		String retVal ="";
		if (getIsValid())
		{
			// Longitude comes before latitude. A non-empty address follows on a new line after a
			// CRLF.
			retVal =String.format("%1$s , %2$s", getLongitudeAsString(), getLatitudeAsString());
			if(!DotNetToJavaStringHelper.isNullOrEmpty(mAddress))
			{
				retVal+="\r\n" + mAddress;
			}
		}
		return retVal ;
	}

	/**
	 * Builds a multi-line diagnostic text. The provider lookup is in its own try block, so if it
	 * fails the coordinate section is still produced.
	 */
	public final static String GetFullLocationInfo(Location inLoc)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			String reqProvider = GPSLocationManager.GetInstance().GetCurrentProvider();
			if (reqProvider == null) 	reqProvider = "Unknown";
			
			String provider = (inLoc != null && inLoc.getProvider() != null) ? inLoc.getProvider() : "Unknown";
			
			sb.append("Requested Provider: " + reqProvider + "\n");
			sb.append("Provider: " + provider + "\n");

		}
		catch (Exception e) {}
		
		if (inLoc != null)
		{
			sb.append("Latitude (DD):\n   ").append(inLoc.getLatitude()).append("\n");
			sb.append("Latitude (D,M,S):\n   ").append(DegreesMinutesSeconds.GetAsDMS(inLoc.getLatitude())).append("\n");
			sb.append("Longitude (DD):\n   ").append(inLoc.getLongitude()).append("\n");
			sb.append("Longitude (D,M,S):\n   ").append(DegreesMinutesSeconds.GetAsDMS(inLoc.getLongitude())).append("\n");
			if (inLoc.hasSpeed())
				sb.append("Speed :   ").append(inLoc.getSpeed()).append("\n");
			else sb.append("Speed invalid\n");

			if (inLoc.hasAltitude())
				sb.append("Altitude (Ellipsoid) :   ").append(inLoc.getAltitude()).append("\n");
			else sb.append("Altitude invalid\n");		
			
			if (inLoc.hasAccuracy())
				sb.append("Accuracy:   ").append(inLoc.getAccuracy()).append("\n");
			else sb.append("Accuracy invalid\n");			

			// getTime is UTC epoch milliseconds, which is shown once as GMT and once in the
			// device's local zone.
			long utcMS = inLoc.getTime();
			Date local = new Date(utcMS);
			
			sb.append("Time:\n   ").append(local.toGMTString()).append("\n");
			sb.append("Local Time:\n   ").append(local.toString()).append("\n");
			
			// Freshness here is judged by the two-argument GPSLocationManager.IsValid, not by
			// IsValidLocation as getIsValid uses.
			if (GPSLocationManager.IsValid(null, inLoc))
				sb.append("GPS information is up to date\n");
			else sb.append("GPS information is out of date\n");
		}
		else	
			sb.append("Position is Not valid");
		
		return	sb.toString();	 
			
	}

	@Override
	public final String GetFullInfo()
	{
	  // The address, when present, is appended after the location text without a trailing newline.
	  String retVal = GetFullLocationInfo(mPos);
	  
	  if(!DotNetToJavaStringHelper.isNullOrEmpty(mAddress))
		{
	      retVal+= "Address:\n" + mAddress ;
		}	  
      return retVal; 
	 
	}

	@Override
	public final boolean getIsValid()
	{
		 // Validity is recomputed on every call and the reason is discarded, so the getters follow
		 // the manager's current rules.
		 RefObject<String> outReason =new RefObject<String>(null);
		 return GPSLocationManager.IsValidLocation(mPos,outReason);
	}

	@Override
    public boolean getIsFake()
	{
		return this.mIsFake;
	}
	

	@Override
	public final void Refresh()
	{
		if(!mBlockRefresh)
		{
			 RefObject<Location> outPosition = new RefObject<Location>(null);
	   		 if(GPSLocationManager.GetInstance().GetCurrentPosition(mListener, outPosition) && outPosition.argvalue !=null)
	   		 {
	   		 SetPos( outPosition.argvalue);
	   		 }
		}
	}

	@Override
	public final boolean RefreshAndOpenIfNeeded()
	{
		if(mBlockRefresh)
		{
			return false;
		}else 
		{
			// True only when the manager reports success and also returns a non-null Location.
			// Otherwise the old position stays.
			boolean result = false;
			RefObject<Location> outPosition = new RefObject<Location>(null);
		     if(GPSLocationManager.GetInstance().GetCurrentPosition(mListener, outPosition) && outPosition.argvalue !=null)
		     {
		        SetPos(outPosition.argvalue);
		        result = true;
		     }
		     return result;
		}
	}
	
	@Override
	public final Date getLastUpdate()
	{
		Date dt = null;
		// A time of 0 means none was recorded, giving null. The SmartDate is set to print in UTC,
		// while getLastUpdateLocal returns a plain Date of the same instant.
		if (getIsValid() && mPos.getTime() > 0) {
			long utcMS = mPos.getTime();
			dt = new SmartDate(utcMS);
			((SmartDate) dt).setDefaultPrintIsUTC(true);
		}
		return dt;	
	}
	
	@Override
	public final Date getLastUpdateLocal()
	{
        Date dt = null;
        if (getIsValid() && mPos.getTime() > 0) {
			long utcMS = mPos.getTime();
			dt = new Date(utcMS);
		}
		return dt;	
	}

	@Override
	public String getAddress()
	{
		return mAddress;
	}

	@Override
	public ICoordinates getEx()
	{		
		// Returns this object as its own extended form, matching getIsEx returning true.
		return this;
	}
	
	@Override
	public boolean getIsEx()
	{	
		return true;
	}
	

}

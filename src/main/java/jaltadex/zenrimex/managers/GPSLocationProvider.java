/*
 * Supplies a device location from a cached best fix, from providers' last known fixes, and from
 * one-shot updates delivered as broadcasts. getLastBestLocation returns at once with the best fix
 * available. When given a listener, it may also register MyBroadcastReceiver instances and request
 * single updates through two PendingIntents, one for a coarse-criteria request and one for GPS
 * only. Each receiver later compares the arriving fix with mLastBestLocation using
 * isBetterLocation, updates that shared field, notifies the listener and cancels its update.
 * mLastBestLocation is therefore written both by the synchronous call and by the asynchronous
 * receivers.
 */
package jaltadex.zenrimex.managers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;

import java.util.Date;
import java.util.List;

/**
 * Finds accurate location based on network and/or GPS 
 */
public class GPSLocationProvider
{
	// Age difference after which a location is considered significantly newer or older
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	protected LocationManager mLocationManager;
	protected Context mContext;
	protected Criteria mCriteria;
	protected static String TAG = "LastLocationFinder";
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.jaltadex.GPSLocationProvider.SINGLE_LOCATION_UPDATE_ACTION";
	protected static String SINGLE_LOCATION_UPDATE_ACTION_GPS = "com.jaltadex.GPSLocationProvider.SINGLE_LOCATION_UPDATE_ACTION_GPS";
	/**
	 * The fix currently judged best; once it is set, neither this class nor its receivers ever
	 * reset it to null.
	 */
	private Location mLastBestLocation;

	/**
	 * Both PendingIntents use request code 0, but their intents have different actions, so Android
	 * keeps them as distinct PendingIntents.
	 */
	protected PendingIntent mSingleUpatePI;

	protected PendingIntent mSingleUpatePIGPS;

	public static abstract class UpdatedLocationListner
	{
		/**
		 * -1 means no rounding. Any other value makes the receiver round latitude and longitude
		 * with Utils.Round, but only in the log text; the Location passed to the listener is not
		 * rounded.
		 */
		public int LimitedAccuracy = -1;
		public abstract void onLocationChanged(Location inLocation, String inLog);
	}

	/**
	 * Handles a single broadcast for one request, then unregisters itself and cancels the
	 * PendingIntent it was created with.
	 */
	private static class MyBroadcastReceiver extends BroadcastReceiver
	{
		PendingIntent mPI;
		private UpdatedLocationListner mListener;
		private GPSLocationProvider mProv;

		public MyBroadcastReceiver(UpdatedLocationListner inListerer, GPSLocationProvider ioProv, PendingIntent inPending)
		{
			super();
			mListener = inListerer;
			mProv = ioProv;
			mPI = inPending;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Unregistering first makes the receiver handle only this broadcast. The exception
				// thrown if it is already unregistered is ignored.
				context.unregisterReceiver(this);
			}
			catch (Exception e)
			{
			}
			String key = android.location.LocationManager.KEY_LOCATION_CHANGED;
			Location location = (Location) intent.getExtras().get(key);
			StringBuilder log = new StringBuilder("Received Request From: ");
			log.append(intent.getAction().equals(SINGLE_LOCATION_UPDATE_ACTION_GPS) ? "GPS\n" : "General Location\n");
			if (location != null)
			{
				log.append(String.format("location provider: %1$s\n", location.getProvider()));
				// When the new fix is not better, the listener receives the cached fix instead.
				if (isBetterLocation(location, mProv.mLastBestLocation, log))
				{
					log.append("returning new location");
					mProv.mLastBestLocation = location;
				}
				else
				{
					log.append("returning old location");
				}

                Date now = new Date();
                // mLastBestLocation cannot be null here: isBetterLocation returns true when the
                // current best is null, so it was just assigned.
                Date locTime = new Date(mProv.mLastBestLocation.getTime());
                double latitude = mProv.mLastBestLocation.getLatitude();
                double longitude = mProv.mLastBestLocation.getLongitude();
                if (mListener != null && mListener.LimitedAccuracy != -1)
                {
                    latitude = Utils.Round(latitude, mListener.LimitedAccuracy);
                    longitude = Utils.Round(longitude, mListener.LimitedAccuracy);
                }
                log.append(String.format("  Latitude[%1$s], Longitude[%2$s], Device Time[%3$s], Location Time[%4$s]", latitude,
                                longitude, XMLConvert.DateToString(now), XMLConvert.DateToString(locTime)));

                if (mListener != null)
                {
                    // A copy is passed so that changes made by the listener do not alter the
                    // cached fix.
                    mListener.onLocationChanged(new Location(mProv.mLastBestLocation), log.toString());
                }
            }
            else if (mListener != null)
            {
                // With no location in the broadcast, the listener still gets a callback with null
                // and the log text.
                mListener.onLocationChanged(null, log.toString());
            }
            // Cancels the single update tied to this receiver's PendingIntent, whether or not a
            // location arrived.
            mProv.removeUpdates(mPI);
        }
    }

    public GPSLocationProvider(Context context)
    {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCriteria = new Criteria();
        // Coarse accuracy applies only to the criteria-based request; the GPS request names its
        // provider directly.
        mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

        Intent updateIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
        mSingleUpatePI = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent updateIntentGPS = new Intent(SINGLE_LOCATION_UPDATE_ACTION_GPS);
        mSingleUpatePIGPS = PendingIntent.getBroadcast(context, 0, updateIntentGPS, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Location getLastBestLocation(UpdatedLocationListner inListener)
    {
        return getLastBestLocation(inListener, false);
    }

    public Location getLastBestLocation(UpdatedLocationListner inListener, boolean inForNewSubject)
    {
        // minTime is now minus the stale timeout in milliseconds. A timeout of 300000 puts minTime
        // five minutes before now, and fixes older than that count as stale.
        return getLastBestLocation(inListener, new Date().getTime() - GenInfo.GetInstance().GetGPSStaleTimeOut(),
                inForNewSubject);
    }

    /**
     * Wrapper for {@link LocationManager#getLastKnownLocation(String)}
     * @param inForNewSubject if this is for new interviews, will request a single GPS update
     * (if according to settings)
     */
    Location getLastBestLocation(UpdatedLocationListner inListener, long minTime, boolean inForNewSubject)
    {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        try // catch exceptions if any, location is not a critical value...
        {
            // Use the cached location while it is still valid, requesting a GPS update when required
            if (mLastBestLocation != null && GPSLocationManager.IsValid(null, mLastBestLocation, false)
                    && (mLastBestLocation.getProvider().equals(LocationManager.GPS_PROVIDER) || !GenInfo.getUseOnlyRealGPS()))
            {
                // The cached fix is returned without a lookup. A GPS update is requested only for
                // a new subject, and only when the settings ask for it.
                if (inForNewSubject && GenInfo.GetInstance().AlwaysUpdateGPSonNewInterviews())
                {
                    RequestSingleGPSUpdate(inListener);
                }
                // Quick return
                bestResult = mLastBestLocation;
            }
            // Quick return if only interested in GPS
            else if (GenInfo.getUseOnlyRealGPS())
            {
                if (inForNewSubject && GenInfo.GetInstance().AlwaysUpdateGPSonNewInterviews())
                {
                    RequestSingleGPSUpdate(inListener);
                }
                // get GPS's last location value to be used later
                bestResult = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            else
            {
                // getAllProviders includes disabled providers; their last known fix may still be
                // non-null.
                List<String> matchingProviders = mLocationManager.getAllProviders();
                for (String provider : matchingProviders)
                {
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    if (location != null)
                    {
                        float accuracy = location.getAccuracy();
                        long time = location.getTime();

                        // Fresh fixes compete on accuracy, where a smaller value is better. A
                        // stale fix is taken only while no fresh fix has been chosen, and then the
                        // newest stale fix wins. A fix whose time equals minTime matches neither
                        // branch.
                        if (time > minTime && accuracy < bestAccuracy)
                        {
                            bestResult = location;
                            bestAccuracy = accuracy;
                            bestTime = time;
                        }
                        else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime)
                        {
                            bestResult = location;
                            bestTime = time;
                        }
                    }
                }

                // Both a criteria request and a GPS request are started, each with its own
                // receiver, so the listener can be called twice.
                if (Build.VERSION.SDK_INT >= 9 && inListener != null)
                {
                    IntentFilter locIntentFilter = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION);
                    MyBroadcastReceiver singleUpdateReceiver = new MyBroadcastReceiver(inListener, this, mSingleUpatePI);
                    mContext.registerReceiver(singleUpdateReceiver, locIntentFilter);
                    mLocationManager.requestSingleUpdate(mCriteria, mSingleUpatePI);
                    RequestSingleGPSUpdate(inListener);
                }

                if (bestResult != null)
                {
                    // The chosen fix replaces the cache only if it beats it; otherwise the cached
                    // fix is returned.
                    if (isBetterLocation(bestResult, mLastBestLocation, null))
                    {
                        mLastBestLocation = bestResult;
                    }
                    else
                    {
                        bestResult = mLastBestLocation;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The exception is only printed, and whatever result was found so far, possibly null,
            // is returned.
            ex.printStackTrace();
        }
        return bestResult;
    }

	private void RequestSingleGPSUpdate(final UpdatedLocationListner inListener)
	{
		// requestSingleUpdate exists only from API level 9. Without a listener no request is made,
		// since no one would receive it.
		if (Build.VERSION.SDK_INT >= 9 && inListener != null)
		{
			try
			{
				IntentFilter locIntentFilterGPS = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION_GPS);
				MyBroadcastReceiver singleUpdateReceiverGPS = new MyBroadcastReceiver(inListener, this, mSingleUpatePIGPS);
				mContext.registerReceiver(singleUpdateReceiverGPS, locIntentFilterGPS);
				mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mSingleUpatePIGPS);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	static boolean isBetterLocation(Location location, Location currentBestLocation, StringBuilder inLog)
	{
		// The same object as the current best is never considered better. A fix more than two
		// minutes newer always wins, and one more than two minutes older always loses.
		boolean isBetter = false;
		if (currentBestLocation == null)
		{
			// A new location is always better than no location
			isBetter = true;
		}
		else if(location != currentBestLocation)
		{
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use
			// the new location
			// because the user has likely moved
			if (isSignificantlyNewer)
			{
				Log(inLog, "location is newer\n");
				isBetter = true;
				// If the new location is more than two minutes older, it must be
				// worse.
			}
			else if (isSignificantlyOlder)
			{
				Log(inLog, "location is older\n");
				isBetter = false;
			}
			else
			{
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// Accuracy is in meters. From the same provider, a fix 30 s newer but 150 m less
				// accurate wins, while one 250 m less accurate does not.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate)
				{
					Log(inLog, "location is more accurate\n");
					isBetter = true;
				}
				else if (isNewer && !isLessAccurate)
				{
					Log(inLog, "location is newer and more accurate\n");
					isBetter = true;
				}
				else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				{
					Log(inLog, "location is from the same provider and newer but less accurate\n");
					isBetter = true;
				}
			}
		}
		return isBetter;
	}

	private static void Log(StringBuilder inBuilder, String inText)
	{
		// A null builder makes logging a no-op; getLastBestLocation passes null.
		if (inBuilder != null)
		{
			inBuilder.append(inText);
		}
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2)
	{
		// Two null providers count as the same.
		if (provider1 == null)
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	void removeUpdates(PendingIntent inPI)
	{
		try
		{
			// Failures are printed and ignored, so cancelling an update never throws to the
			// receiver.
			mLocationManager.removeUpdates(inPI);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}

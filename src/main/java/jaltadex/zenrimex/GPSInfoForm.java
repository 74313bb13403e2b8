/*
 * Diagnostic screen showing the available location providers, the provider behind the latest fix,
 * provider details and the location itself. A button uploads those texts as a support log. On
 * resume it asks GPSLocationManager for an initial position and passes mListener for later
 * updates. It then registers itself with the system LocationManager for the fix's provider, and
 * both paths end in ShowLocationInfo. mResumed keeps mListener from touching the views while
 * paused, and onPause drops this activity's own update registration.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.CoordinatesImpl;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.GPSLocationProvider;
import jaltadex.zenrimex.services.WebService;

public class GPSInfoForm extends Activity implements LocationListener {
	
	private LocationManager mLocationManager;
	private TextView txtInfo;
	private TextView mAvailableProviders;
	private TextView mProviderInfo;
	private TextView mProviderName;
	private Button mSendToSupport;
	private Location mLastLocation;
	/**
	 * Starts at a value that no LocationProvider status equals, so the first status report always
	 * shows a toast; later reports show one only on a change.
	 */
	private int mLastStatus = -9999;

    /**
     * Callback handed to GPSLocationManager; it always logs, but updates the screen only while the
     * activity is resumed.
     */
    private GPSLocationProvider.UpdatedLocationListner mListener = new GPSLocationProvider.UpdatedLocationListner()
    {

        @Override
        public void onLocationChanged(Location location, String inLog)
        {
            Logger.LogMessage(inLog);
            if (mResumed)
            {
                ShowLocationInfo(location, inLog);
            }
        }
    };
	private Location mLast;
	private boolean mResumed;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	

		boolean requestCustomTitle = Utils.AskCustomTitle(this);
				
		setContentView(R.layout.frm_gps_info_form);
		
		if (requestCustomTitle)
		{
			STGUtils.SetCustomTitle(this);
		}
		
		txtInfo = (TextView)findViewById(R.id.gpsInfo_location_info);
		//Get the location manager
		mLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		
		mProviderName = (TextView)findViewById(R.id.gpsInfo_provider_name);
		mProviderInfo = (TextView)findViewById(R.id.gpsInfo_provider_info);  
		mAvailableProviders = (TextView)findViewById(R.id.gpsInfo_available_providers);		
		//Uploads the collected info as a log to support, for trouble shooting only
		mSendToSupport = (Button)findViewById(R.id.gpsInfo_sendToSupport);
		mSendToSupport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Generate The information
				StringBuilder sb = new StringBuilder(STGApp.CreateInfoString());

				// Each label's current text is appended after the app info string, followed by a
				// CRLF line break, so the log holds exactly what the screen shows at the moment of
				// the tap.
				sb.append(mAvailableProviders.getText() + "\r\n");
				sb.append(mProviderName.getText() + "\r\n");
				sb.append(mProviderInfo.getText() + "\r\n");
				sb.append("Location Services: " + txtInfo.getText() + "\r\n");
				// The upload runs off the UI thread in SendInfoTask, and its result is reported by
				// a toast.
				new SendInfoTask(sb.toString()).execute();
			}
			
			});

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		try
		{
			updateProviders();
	
	        // RefObject receives the initial fix by reference, and extraInfo collects provider
	        // details. Either may stay empty, and ShowLocationInfo handles a null location.
	        RefObject<Location> loc = new RefObject<Location>(null);
	        StringBuilder extraInfo = new StringBuilder();
	        //This will get an initial location and request update from Location manager
	        GPSLocationManager.GetInstance().GetCurrentPositionWithInfo(mListener, extraInfo, true,loc);
	        ShowLocationInfo(loc.argvalue, extraInfo.toString());
		}catch(Exception ex){}
	}
	

	private void updateProviders() {
		try
		{
			mAvailableProviders.setText("Available Providers: "+ GPSLocationManager.GetInstance().GetProviderStatesString());
		}catch(Exception ex){}
	}


	@Override
	protected void onPause() {
		// Only this activity's LocationManager registration is removed. mListener may still be
		// called, which is why mResumed gates it.
		mResumed = false;
		mLocationManager.removeUpdates(this);
		super.onPause();
	}


	@Override
	public void onLocationChanged(Location location) {
		ShowLocationInfo(location,"");
	}


	private void ShowLocationInfo(Location location, String inExtraInfo) {
		// While the activity is finishing, updates are only unregistered and the views are left
		// alone.
		if (this.isFinishing() && mLocationManager != null)
		{
			 mLocationManager.removeUpdates(GPSInfoForm.this);
		}
		else
		{
	        if (!DotNetToJavaStringHelper.isNullOrEmpty(inExtraInfo))
	        {
	            mProviderInfo.setText(inExtraInfo);
	        }
            
	        if (location != null && location.getProvider() != null){
				mProviderName.setText("Provider: "+location.getProvider());
				//Ensure only this receives
				mLocationManager.removeUpdates(GPSInfoForm.this);	
				// Removing first keeps a single registration for this activity. Each new fix
				// re-registers on its own provider with a 5000 ms minimum interval and no minimum
				// distance, so a change of provider moves the subscription.
				mLocationManager.requestLocationUpdates(location.getProvider(), 5000, 0, GPSInfoForm.this);
			}
			else {
				mProviderName.setText("Provider: Cannot find provider");
			}		
			//Show the Location if available
			if (location != null){
			  txtInfo.setText(CoordinatesImpl.GetFullLocationInfo(location));
			}
			else{
				txtInfo.setText("Location Not available");
			}
		}
	}


	@Override
	public void onProviderDisabled(String provider) {
			// A disabled provider sends the user straight to the system location settings.
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
	}


	@Override
	public void onProviderEnabled(String provider) {
		// Notify the user that the provider is enabled
		Toast.makeText(this, "GPS Enabled", Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(mLastStatus!=status){
			mLastStatus = status;
			switch(status){
			case LocationProvider.OUT_OF_SERVICE:
				Toast.makeText(this, "Status Changed: Out of Service", Toast.LENGTH_SHORT).show();
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Toast.makeText(this, "Status Changed: Temporarily Unavailable", Toast.LENGTH_SHORT).show();
				break;
			case LocationProvider.AVAILABLE:
				Toast.makeText(this, "Status Changed: Available", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	private class SendInfoTask extends AsyncTask<Void, Integer, Boolean>
    {

        private String mData;

        public SendInfoTask(String inData) {
        	mData = inData;
        }

		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends the text in chunks as a Log upload. The boolean result drives the toast in
			// onPostExecute, which runs on the UI thread.
			boolean allGood = WebService.GetInstance().UploadDataAsChunks(
						WebService.eDataType.Log, "", mData, null);
			return allGood;
			
		}
		

		protected void onPostExecute(Boolean succeeded) {         
			 //Display status message   
			if (succeeded) { 
				Toast t = Toast.makeText(GPSInfoForm.this, "Info Sending succeeded", Toast.LENGTH_LONG);
				t.show();
			}
			else {
				Toast t = Toast.makeText(GPSInfoForm.this, "Info Sending failed", Toast.LENGTH_LONG);
				t.show();
			}
		}
    }
	

}

package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.GPSUtils;

import java.io.IOException;
import java.util.List;

public class SelectedMapPosition {
    public double Lat;
    public double Long;
    public Address Address;
    public String AddressText;

    public SelectedMapPosition() {
        super();
    }

    public GeoPoint ToGeoPoint() {
        // GeoPoint takes microdegrees, and the cast truncates toward zero. For example, 51.5
        // becomes 51500000 and -0.25 becomes -250000.
        int iLat = (int) (Lat * 1000000);
        int iLong = (int) (Long * 1000000);
        return new GeoPoint(iLat, iLong);
    }

    /**
     * The lookup goes to the network, so it runs off the UI thread. Only the first match is kept;
     * the address is shown to the user and returned on OK. If the lookup fails, finds nothing or
     * has not finished before OK, the position has no address.
     */
    public void LookUpAddress(final Context inContext) {
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                Geocoder g = new Geocoder(inContext);
                try {
                    return g.getFromLocation(Lat, Long, 1);
                } catch (IOException e) {
                    Logger.DebugLogException("Exception[%1$s]", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                if (addresses != null && addresses.size() > 0) {
                    Address = addresses.get(0);
                    AddressText = GPSUtils.GetMainText(Address);
                    Toast.makeText(inContext, AddressText, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}

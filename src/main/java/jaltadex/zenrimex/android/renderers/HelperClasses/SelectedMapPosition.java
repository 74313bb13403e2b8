package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.location.Address;

import com.google.android.maps.GeoPoint;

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
}

/*
 * An activity that lets the user pick one or more map locations and returns their coordinates and
 * addresses as the activity result. onCreate reads MapSettings from the launching intent, adds the
 * map fragment, wires the buttons and, when city files or online search are enabled, a city
 * autocomplete. onMapReady runs after the fragment's MyOnMapAndViewReadyListener is handed this
 * activity; it sets up the map, draws any preset points and markers, and places the camera. Map
 * taps add pins to mPinPoints, pin taps remove them, Redraw rebuilds a path or polygon through
 * them, and DoOK packs them into the result intent.
 */
package jaltadex.zenrimex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.renderers.GPSQuestion;
import jaltadex.zenrimex.android.renderers.HelperClasses.SelectedMapPosition;
import jaltadex.zenrimex.android.renderers.Maps.MapMarkersRenderer;
import jaltadex.zenrimex.android.renderers.Maps.MyOnMapAndViewReadyListener;
import jaltadex.zenrimex.android.renderers.adapters.CitiesAdapter;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.SearchAddressPlaceWire;
import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;

import java.util.ArrayList;

public class MapSelectV2
        extends FragmentActivity
        implements MyOnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener {
    /**
     * Padding in pixels kept around the fitted bounds when the camera frames several positions,
     * used both in onMapReady and DoCenter.
     */
    private final int kCenterPadding = 60;
    /**
     * Defaults apply until onCreate replaces them with settings read from the launching intent.
     */
    private GPSQuestion.MapSettings mSettings = new GPSQuestion.MapSettings();
    private GoogleMap mMapView;
    /**
     * Order matters: it is the vertex order of the path or polygon and the index order of the
     * arrays DoOK returns.
     */
    private ArrayList<Marker> mPinPoints = new ArrayList<>();
    /**
     * Current path or area overlay, or null; Redraw removes the old one and builds a new one from
     * mPinPoints on every call.
     */
    private Polyline mPath;
    private Polygon mArea;
    private LinearLayout mAutoCompleteCitiesLayout;
    private AutoCompleteTextView mAutoCompleteCities;
    private Button mAutoCompleteCitiesClear;
    private CitiesAdapter mAdapter;

    ////////////////////////////////////////////////////////////////////////////////////
    // AppCompatActivity Life Cycle
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean customTitle = Utils.AskCustomTitle(this);

        setContentView(R.layout.frm_map_select);

        if (customTitle) {
            STGUtils.SetCustomTitle(this);
        }
        Intent i = getIntent();
        if (i != null) {
            mSettings = new GPSQuestion.MapSettings(i);
        }

        // The map is created asynchronously, so mMapView stays null until onMapReady; handlers
        // that may run earlier must cope with that.
        MyMapFragment mapFragment = new MyMapFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.gpsInfo_container, mapFragment).commit();


        findViewById(R.id.gpsInfo_doOK).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DoOK();
                    }
                }
        );
        findViewById(R.id.gpsInfo_doCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DoCancel();
                    }
                }
        );
        findViewById(R.id.gpsInfo_doClear).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DoClear();
                    }
                }
        );
        findViewById(R.id.gpsInfo_doCenter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DoCenter();
                    }
                }
        );
        findViewById(R.id.gpsInfo_doSwitch).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DoSwitch();
                    }
                }
        );

        // When neither city files nor online search are configured, the search bar stays hidden
        // and mAutoCompleteCities and mAdapter stay null, which DoCancel and DoOK check before
        // reading the search text.
        if ((mSettings.FilesCities != null && mSettings.FilesCities.length > 0) || mSettings.OnlineSearch) {
            mAutoCompleteCitiesLayout = (LinearLayout) findViewById(R.id.gpsInfo_cities_layout);
            mAutoCompleteCitiesLayout.setVisibility(View.VISIBLE);
            mAdapter = new CitiesAdapter(this, R.layout.gps_info_autocomplete_item, mSettings.FilesCities);
            mAutoCompleteCities = (AutoCompleteTextView) findViewById(R.id.gpsInfo_cities);
            mAutoCompleteCities.setText(mSettings.PreviousSearch);
            // Puts the cursor after the restored search text.
            mAutoCompleteCities.setSelection(mAutoCompleteCities.getText().length());
            mAutoCompleteCities.setAdapter(mAdapter);
            mAutoCompleteCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only rows whose view carries a CitiesAdapter.ViewHolder tag are acted on;
                    // any other click is ignored.
                    if (view != null && view.getTag() != null) {
                        CitiesAdapter.ViewHolder holder = (CitiesAdapter.ViewHolder) view.getTag();
                        mAdapter.SkipNext();
                        mAutoCompleteCities.setText(holder.Name.getText().toString());
                        mAutoCompleteCities.setSelection(mAutoCompleteCities.getText().length());

                        // Items without a PlaceID already hold coordinates and only move the
                        // camera, with no pin; items with a PlaceID are resolved in the background
                        // by PlaceTask, which then also drops a pin.
                        if (DotNetToJavaStringHelper.isNullOrEmpty(holder.Item.PlaceID)) {
                            try {
                                // If the map is not ready yet mMapView is null, and the resulting
                                // exception is only logged.
                                mMapView.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(holder.Item.Latitude, holder.Item.Longitude)));
                            } catch (Exception e2) {
                                Logger.DebugLogException("Exception[%1$s]", e2);
                            }
                        } else {
                            new PlaceTask().execute(holder.Item.PlaceID);
                        }
                    }
                }
            });
            mAutoCompleteCitiesClear = (Button) findViewById(R.id.gpsInfo_cities_clear);
            mAutoCompleteCitiesClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the search text is cleared; existing pins stay on the map.
                    mAutoCompleteCities.setText("");
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // MyOnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mPinPoints holds only the user-removable pins. It starts empty, so OK and Clear work
        // before the map is ready, and is created again here for the new map.
        mPinPoints = new ArrayList<>();
        mMapView = googleMap;
        mMapView.setMapType(mSettings.ShowSat ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        mMapView.getUiSettings().setZoomControlsEnabled(true);
        mMapView.getUiSettings().setAllGesturesEnabled(true);
        mMapView.getUiSettings().setMyLocationButtonEnabled(true);
        mMapView.setMyLocationEnabled(true);

        mMapView.setOnMapClickListener(this);
        mMapView.setOnMarkerClickListener(this);

        final View citiesLay = findViewById(R.id.gpsInfo_cities_layout);
        // Top padding clears the button bar and bottom padding clears the city bar when it is
        // shown, so controls and fitted bounds are not hidden behind them; e.g. buttons 120 px
        // high and no city bar give (5, 125, 5, 5). getHeight is 0 before layout, so this depends
        // on running after the views are laid out.
        mMapView.setPadding(5,
                findViewById(R.id.gpsInfo_buttons_layout).getHeight() + 5,
                5,
                (citiesLay.getVisibility() == View.VISIBLE ? citiesLay.getHeight() : 0) + 5);

        // Center falls back to the first preset point when only points are given.
        if (mSettings.Center == null && mSettings.Points != null && mSettings.Points.size() > 0) {
            mSettings.Center = mSettings.Points.get(0);
        }

        // add the marker points or the center
        if ((mSettings.Points != null && mSettings.Points.size() > 0)
                || (mSettings.Markers != null && mSettings.Markers.size() > 0)) {
            // Collects every preset point and marker so the first view shows them all.
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            if (mSettings.Points != null && mSettings.Points.size() > 0) {
                for (LatLng curr : mSettings.Points) {
                    // Preset points become ordinary user pins: tagged with SelectedMapPosition,
                    // they can be removed by tapping, cleared, and are returned by DoOK.
                    Marker m = AddMarker(curr);
                    mPinPoints.add(m);
                    b.include(m.getPosition());
                    SelectedMapPosition p = new SelectedMapPosition();
                    p.Lat = m.getPosition().latitude;
                    p.Long = m.getPosition().longitude;
                    m.setTag(p);
                }
                // Draws the path or polygon once, after every preset pin is in place.
                Redraw();
            }
            if (mSettings.Markers != null && mSettings.Markers.size() > 0) {
                // Display markers are tagged with their IMapMarker and kept out of mPinPoints, so
                // they are never returned, cleared or removed by a tap.
                for (IMapMarker curr : mSettings.Markers) {
                    BubbleTextView btv = new BubbleTextView(MapSelectV2.this, curr);
                    Marker m = mMapView.addMarker(new MarkerOptions()
                            .position(new LatLng(curr.getPosition().getLatitude(), curr.getPosition().getLongitude()))
                            .icon(BitmapDescriptorFactory.fromBitmap(btv.makeIcon())));
                    b.include(m.getPosition());
                    m.setTag(curr);
                }
            }
            try {
                LatLngBounds bounds = b.build();
                // newLatLngBounds can throw when the map has no size yet; the catch below only
                // logs it and the camera stays where it was.
                mMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, kCenterPadding));
                // A single position (or several identical ones) gives zero-size bounds, so the
                // zoom is set from settings instead; e.g. one point at (10, 20) gives NE = SW =
                // (10, 20) and the camera zooms to mSettings.Zoom around it.
                if (bounds.northeast.latitude == bounds.southwest.latitude && bounds.northeast.longitude == bounds.southwest.longitude) {
                    mMapView.moveCamera(CameraUpdateFactory.zoomTo(mSettings.Zoom));
                }
            } catch (Exception e2) {
                Logger.DebugLogException("Exception[%1$s]", e2);
            }
            // if points or markers are specified, center=the markers
        } else if (mSettings.Center != null) {
            try {
                // newLatLng keeps the current zoom, so the result is mSettings.Zoom centered on
                // Center.
                mMapView.moveCamera(CameraUpdateFactory.zoomTo(mSettings.Zoom));
                mMapView.moveCamera(CameraUpdateFactory.newLatLng(mSettings.Center));
            } catch (Exception e) {
                Logger.DebugLogException("Exception[%1$s]", e);
            }
            // if "Center" is not defined, we try to center on the current location
        } else {
            // With no points, markers or Center, the camera follows the current GPS fix; if none
            // is available it stays at the map's default view.
            RefObject<Location> pos = new RefObject<>(null);
            if (GPSLocationManager.GetInstance().GetCurrentPosition(null, pos) && pos.argvalue != null) {
                try {
                    mMapView.moveCamera(CameraUpdateFactory.zoomTo(mSettings.Zoom));
                    mMapView.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(pos.argvalue.getLatitude(), pos.argvalue.getLongitude())));
                } catch (Exception e) {
                    Logger.DebugLogException("Exception[%1$s]", e);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        STGApp.getInstance().SetScreenshotWindow(true, getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        STGApp.getInstance().SetScreenshotWindow(false, getWindow());
    }

    protected void DoSwitch() {
        // mMapView is null until onMapReady runs, so a tap made earlier does nothing.
        if (mMapView == null) {
            return;
        }
        // Any type other than normal (satellite, hybrid, terrain) switches to normal; normal
        // switches to satellite.
        if (mMapView.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
            mMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            mMapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    protected void DoCenter() {
        try {
            // Pins only exist after onMapReady, so a non-empty list means mMapView is set; with no
            // pins nothing moves.
            if (mPinPoints.size() > 0) {
                // Two or more pins are framed together; a single pin is only recentered at the
                // current zoom, since its bounds would have zero size.
                if (mPinPoints.size() > 1) {
                    LatLngBounds.Builder b = new LatLngBounds.Builder();
                    for (Marker m : mPinPoints) {
                        b.include(m.getPosition());
                    }
                    mMapView.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), kCenterPadding));
                } else {
                    mMapView.animateCamera(CameraUpdateFactory.newLatLng(mPinPoints.get(0).getPosition()));
                }
            }
        } catch (Exception e2) {
            Logger.DebugLogException("Exception[%1$s]", e2);
        }
    }

    /**
     * Removes each pin from the map before emptying the list; Redraw then finds no pins and leaves
     * no overlay. Display markers from settings are untouched.
     */
    protected void DoClear() {
        for (Marker m : mPinPoints) {
            m.remove();
        }
        mPinPoints.clear();
        Redraw();
    }

    @Override
    public void onBackPressed() {
        DoCancel();
    }

    protected void DoCancel() {
        Intent intent = new Intent();
        // Even a cancel carries the current search text back, so the caller can restore it next
        // time.
        if (mAutoCompleteCities != null && mAutoCompleteCities.getText() != null) {
            intent.putExtra("PreviousSearch", mAutoCompleteCities.getText().toString());
        }
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    protected void DoOK() {
        // A read-only map never returns positions, so OK acts like Cancel.
        if (mSettings.IsMapReadOnly) {
            DoCancel();
        } else if (mPinPoints.size() > 0) {
            int i = 0;
            int pointsCount = mPinPoints.size();
            Intent intent = new Intent();
            // allocate the result arrays
            double[] lat = new double[pointsCount];
            double[] lng = new double[pointsCount];
            String[] addresses = new String[pointsCount];
            // Fills three index-aligned arrays in pin order; e.g. pins at (1, 2) and (3, 4) give
            // Latitude [1, 3] and Longitude [2, 4].
            for (Marker mm : mPinPoints) {
                // The cast holds because every marker in mPinPoints is tagged with a
                // SelectedMapPosition in onMapReady or onMapClick; addresses[i] gets AddressText
                // as it stands when OK is tapped.
                SelectedMapPosition p = (SelectedMapPosition) mm.getTag();
                lat[i] = p.Lat;
                lng[i] = p.Long;
                addresses[i] = p.AddressText;
                i++;
            }
            intent.putExtra("Latitude", lat);
            intent.putExtra("Longitude", lng);
            intent.putExtra("Addresses", addresses);
            if (mAutoCompleteCities != null && mAutoCompleteCities.getText() != null) {
                intent.putExtra("PreviousSearch", mAutoCompleteCities.getText().toString());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // GoogleMap.OnMarkerClickListener
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onMarkerClick(Marker inMarker) {
        // Returning false for display markers keeps the map's default marker behaviour; returning
        // true for a removed pin consumes the tap so no default action follows.
        boolean retVal = false;
        if (inMarker.getTag() instanceof SelectedMapPosition) {
            mPinPoints.remove(inMarker);
            inMarker.remove();
            Redraw();
            retVal = true;
        }
        return retVal;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // GoogleMap.OnMapClickListener
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onMapClick(com.google.android.gms.maps.model.LatLng inLatLng) {
        if (mSettings.IsMapReadOnly) {
            // Do nothing
        } else {
            // In single-location mode a new tap moves the pin: the old one is removed before the
            // new one is added.
            if (!mSettings.MultipleLocations && mPinPoints.size() > 0) {
                mPinPoints.get(0).remove();
                mPinPoints.clear();
            }
            // In multi-location mode taps beyond the limit are ignored; e.g. with
            // MultipleLocationsCount 3 and three pins, a fourth tap adds nothing.
            if (mSettings.MultipleLocations && mPinPoints.size() >= mSettings.MultipleLocationsCount) {
                return;
            }
            // PlaceTask also calls this method, so a searched place obeys the same read-only,
            // single and limit rules as a tap.
            final SelectedMapPosition p = new SelectedMapPosition();
            p.Lat = inLatLng.latitude;
            p.Long = inLatLng.longitude;
            Marker m = AddMarker(inLatLng);
            m.setTag(p);
            mPinPoints.add(m);
            // p is already the marker's tag, so the address that LookUpAddress fills in reaches
            // DoOK through that same object.
            p.LookUpAddress(this);
            Redraw();
        }
    }

    /**
     * Needs mMapView to be set, so it is only called from onMapReady and later map events; 95 is
     * the hue, in degrees, of the default marker icon.
     */
    private Marker AddMarker(com.google.android.gms.maps.model.LatLng inPosition) {
        return mMapView.addMarker(
                new MarkerOptions()
                        .position(inPosition)
                        .icon(BitmapDescriptorFactory.defaultMarker(
                                        95.0f)
                        )
        );
    }

    private void Redraw() {
        // AsPath wins when both flags are set; with neither, nothing is drawn.
        if (mSettings.AsPath) {
            if (mPath != null) {
                mPath.remove();
                mPath = null;
            }
            if (mPinPoints.size() > 0) {
                PolylineOptions lineOptions = new PolylineOptions();
                for (Marker m : mPinPoints) {
                    lineOptions.add(m.getPosition());
                }
                lineOptions.color(getResources().getColor(R.color.jaltadex_green));
                lineOptions.width(2f);
                mPath = mMapView.addPolyline(lineOptions);
            }
        } else if (mSettings.AsPolygon) {

            if (mArea != null) {
                mArea.remove();
                mArea = null;
            }
            if (mPinPoints.size() > 0) {
                PolygonOptions polygonOptions = new PolygonOptions();
                for (Marker m : mPinPoints) {
                    polygonOptions.add(m.getPosition());
                }

                int fill = getResources().getColor(R.color.jaltadex_green);
                int border = fill;
                polygonOptions.strokeColor(border);
                polygonOptions.strokeWidth(2f);
                // The fill uses the stroke color at alpha 100 of 255, about 39% opaque, so the map
                // shows through the area.
                polygonOptions.fillColor(Color.argb(100, Color.red(fill), Color.green(fill), Color.blue(fill)));
                mArea = mMapView.addPolygon(polygonOptions);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Async activities
    ////////////////////////////////////////////////////////////////////////////////////

    private class PlaceTask extends AsyncTask<String, Void, SearchAddressPlaceWire> {
        @Override
        protected SearchAddressPlaceWire doInBackground(String... strings) {
            // Stays null when the lookup fails or throws; onPostExecute then hits a null place and
            // only logs the exception.
            SearchAddressPlaceWire sgnwPlace = null;
            try {
                RefObject<SearchAddressPlaceWire> place = new RefObject<SearchAddressPlaceWire>(null);
                if (WebService.GetInstance().SearchAddressPlace(mAdapter.GetSession(), strings[0], place)) {
                    if (place != null && place.argvalue != null) {
                        sgnwPlace = place.argvalue;
                    }
                }
            } catch (Exception e) {
                Logger.LogException("PlaceTask: ", e);
            } finally {
                // In finally, so it runs after every lookup, whether it succeeded, failed or
                // threw.
                mAdapter.SetSession();
            }
            return sgnwPlace;
        }

        @Override
        protected void onPostExecute(SearchAddressPlaceWire place) {
            super.onPostExecute(place);
            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                        new LatLngBounds(
                                new LatLng(place.GetSouthwestLatitude(), place.GetSouthwestLongitude()),
                                new LatLng(place.GetNorthEastLatitude(), place.GetNorthEastLongitude())
                        ), 0);
                mMapView.animateCamera(cu);
                onMapClick(new com.google.android.gms.maps.model.LatLng(place.GetPlaceLatitude(), place.GetPlaceLongitude()));
            } catch (Exception e) {
                Logger.DebugLogException("Exception[%1$s]", e);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////////////////////////////

    private class BubbleTextView extends TextView {
        /**
         * A TextView used only to size and paint the marker icon; the marker itself is drawn by
         * MapMarkersRenderer.
         */
        IMapMarker mMarker;

        public BubbleTextView(Context c, IMapMarker inMarker) {
            super(c);
            mMarker = inMarker;
            setText(inMarker.getText());
            // The text only sets the measured size, so it is made transparent and the renderer's
            // drawing shows instead.
            setTextColor(Color.TRANSPARENT);
            // Same pixel size as the one passed to RenderMarker, so the measured box matches what
            // is drawn.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettings.MarkersTextSizePx);
            setPadding(10, 10, 10, 10);
        }

        public Bitmap makeIcon() {
            // UNSPECIFIED lets the view take its natural size: text plus 10 px padding on each
            // side.
            int spec = View.MeasureSpec.makeMeasureSpec(0 /*
                                                     * any
                                                     */, View.MeasureSpec.UNSPECIFIED);
            measure(spec, spec);

            int measuredWidth = getMeasuredWidth();
            // The height is doubled and the anchor given to RenderMarker is the bottom center;
            // e.g. a 80x30 measure gives an 80x60 bitmap and the point (40, 60). Map markers are
            // anchored at the bottom center of their icon, so that point lands on the marker's
            // position.
            int measuredHeight = getMeasuredHeight() * 2;
            setHeight(measuredHeight);

            layout(0, 0, measuredWidth, measuredHeight);
            Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            r.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(r);

            MapMarkersRenderer.RenderMarker(getContext(), canvas, mMarker, mSettings.MarkersTextSizePx, new Point(measuredWidth / 2, measuredHeight));

            // Draws the view over the rendered marker; its text is transparent, so only its
            // non-text drawing can show.
            draw(canvas);
            return r;
        }
    }

    /**
     * Public and static because the support FragmentManager refuses to add any other fragment
     * class (it must be able to recreate it), so the activity is reached through getActivity().
     */
    public static class MyMapFragment extends SupportMapFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mapView = super.onCreateView(inflater, container, savedInstanceState);
            // The cast means this fragment only works inside MapSelectV2; the listener gets the
            // fragment, its view and the activity as the callback target.
            new MyOnMapAndViewReadyListener(this, mapView, (MapSelectV2) getActivity());
            return mapView;
        }
    }
}

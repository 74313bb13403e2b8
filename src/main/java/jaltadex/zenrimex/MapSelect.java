/*
 * Lets the user pick one or more positions on a Google Maps view and hands them back to the
 * activity that started it. onCreate reads a GPSQuestion.MapSettings from the launching Intent,
 * builds the MapView with a single MapOverlay, centres it on a span rectangle or a centre point,
 * and wires the buttons and an optional city search box. The overlay owns the list of selected
 * positions: taps add to it, draw renders it as pins and optionally as a path or polygon, and DoOK
 * copies it into parallel Latitude, Longitude and Addresses extras with RESULT_OK. Cancel and back
 * return RESULT_CANCELED, and both results carry the search text as PreviousSearch when the search
 * box exists.
 */
package jaltadex.zenrimex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.renderers.GPSQuestion;
import jaltadex.zenrimex.android.renderers.HelperClasses.SelectedMapPosition;
import jaltadex.zenrimex.android.renderers.Maps.IMapInfoProvider;
import jaltadex.zenrimex.android.renderers.Maps.MapMarkersRenderer;
import jaltadex.zenrimex.android.renderers.adapters.CitiesAdapter;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;

import java.util.ArrayList;
import java.util.List;

public class MapSelect extends MapActivity {

    LocationManager mLocationManager;
    String mSelectedProvider;
    MapView mMapView;
    /**
     * Defaults used when the activity has no Intent; onCreate replaces them with settings read
     * from the Intent.
     */
    GPSQuestion.MapSettings mSettings = new GPSQuestion.MapSettings();
    /**
     * Filled in by the MapOverlay constructor from the settings; in multiple mode onTap stops
     * adding positions once the list reaches this size.
     */
    public int mAllowMultipleCount;
    /**
     * One-shot flag consumed by SetZoom; onCreate clears it again when a span rectangle is given,
     * so the fixed zoom never overrides zoomToSpan.
     */
    boolean mSetZoom = false;
    private LinearLayout mAutoCompleteCitiesLayout;
    private AutoCompleteTextView mAutoCompleteCities;
    private Button mAutoCompleteCitiesClear;
    int mQuestionIndex;
    int mIterationIndex;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        boolean editor = Utils.AskCustomTitle(this);

        setContentView(R.layout.frm_map_select);

        if (editor) {
            STGUtils.SetCustomTitle(this);
        }

        // Read the map settings from the caller
        Intent intent = getIntent();

        if (intent != null) {
            mSettings = new GPSQuestion.MapSettings(intent);
        }

        // Set zoom only before first draw
        mSetZoom = true;

        // The MapView is created in code with the key from resources and added to the layout's
        // container frame.
        mMapView = new MapView(this, getString(R.string.mapKey));
        FrameLayout f = (FrameLayout) this.findViewById(R.id.gpsInfo_container);
        f.addView(mMapView);

        mMapView.setClickable(true);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setSatellite(mSettings.ShowSat);

        mOver = new MapOverlay(mSettings);

        List<Overlay> listOfOverlays = mMapView.getOverlays();

        // Clearing first leaves mOver as the only overlay, so every tap and draw on the map goes
        // through it.
        listOfOverlays.clear();
        listOfOverlays.add(mOver);

        // With no explicit centre, the first preset point becomes the centre; a span rectangle
        // still takes precedence below.
        if (mSettings.Center == null && mSettings.Points != null && mSettings.Points.size() > 0) {
            mSettings.Center = mSettings.Points.get(0);
        }
        // Center the map
        if (mSettings.SpanCenter != null) {

            // The span sets its own zoom, so the later SetZoom call must not apply mSettings.Zoom
            // on top of it.
            mSetZoom = false;

            MapController c = mMapView.getController();

            Rect r = mSettings.SpanCenter;

            // The rectangle holds microdegrees, latitudes in top and bottom and longitudes in left
            // and right; e.g. top 48000000 and bottom 47000000 give a one-degree span of 1000000
            // and a centre latitude of 47500000.
            int latSpan = r.top - r.bottom;
            int longSpan = r.right - r.left;

            c.zoomToSpan(latSpan, longSpan);

            int centerLat = (r.top + r.bottom) / 2;
            int centerLong = (r.left + r.right) / 2;

            c.setCenter(new GeoPoint(centerLat, centerLong));

        } else if (mSettings.Center != null) {

            mMapView.getController().setCenter(GPSQuestion.MapSettings.FromLatLng(mSettings.Center));
        }

        mMapView.requestFocus();

        Button b = (Button) findViewById(R.id.gpsInfo_doOK);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DoOK();
            }
        });

        b = (Button) findViewById(R.id.gpsInfo_doCancel);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DoCancel();
            }
        });


        b = (Button) findViewById(R.id.gpsInfo_doClear);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DoClear();
            }
        });

        b = (Button) findViewById(R.id.gpsInfo_doCenter);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DoCenter();
            }
        });

        b = (Button) findViewById(R.id.gpsInfo_doSwitch);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DoSwitch();
            }
        });

        // The search box appears only when city files are configured; otherwise
        // mAutoCompleteCities stays null, which DoCancel and DoOK check before reading it.
        if (mSettings.FilesCities != null && mSettings.FilesCities.length > 0) {

            mAutoCompleteCitiesLayout = (LinearLayout) findViewById(R.id.gpsInfo_cities_layout);
            mAutoCompleteCitiesLayout.setVisibility(View.VISIBLE);
            mAutoCompleteCities = (AutoCompleteTextView) findViewById(R.id.gpsInfo_cities);

            // Restores the text returned by an earlier run and puts the cursor after it.
            mAutoCompleteCities.setText(mSettings.PreviousSearch);
            mAutoCompleteCities.setSelection(mAutoCompleteCities.getText().length());

            mAutoCompleteCities.setAdapter(new CitiesAdapter(this, R.layout.gps_info_autocomplete_item, mSettings.FilesCities));

            mAutoCompleteCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The chosen row's tag holds the city name and coordinates; degrees are scaled
                    // to microdegrees, e.g. 52.52 becomes 52520000. The map is only recentred, no
                    // position is selected.
                    if (view != null && view.getTag() != null) {
                        CitiesAdapter.ViewHolder holder = (CitiesAdapter.ViewHolder) view.getTag();
                        mAutoCompleteCities.setText(holder.Name.getText().toString());
                        mAutoCompleteCities.setSelection(mAutoCompleteCities.getText().length());

                        mMapView.getController().setCenter( new GeoPoint((int) (holder.Item.Latitude * 1E6), (int) (holder.Item.Longitude * 1E6)));
                    }
                }
            });

            mAutoCompleteCitiesClear = (Button) findViewById(R.id.gpsInfo_cities_clear);
            mAutoCompleteCitiesClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    mAutoCompleteCities.setText("");
                }
            });
        }
    }


    @Override
    protected void onPause() {

        super.onPause();

        // onPause passes true and onResume passes false along with this activity's window.
        STGApp.getInstance().SetScreenshotWindow(true, getWindow());
    }

    @Override
    protected void onResume() {

        super.onResume();

        STGApp.getInstance().SetScreenshotWindow(false, getWindow());
    }

    protected void DoSwitch() {

        mMapView.setSatellite(!mMapView.isSatellite());
    }

    protected void DoCenter() {

        // Centres on the first selected position and does nothing when the list is empty.
        if (mOver != null && mOver.getSelectedPositions().size() > 0) {

            SelectedMapPosition p = mOver.getSelectedPositions().get(0);

            mMapView.getController().setCenter(p.ToGeoPoint());
        }
    }

    protected void DoClear() {

        if (mOver != null) {

            // Empties the overlay's list in place, so the next draw shows no pins and DoOK finds
            // nothing to return.
            mOver.getSelectedPositions().clear();
        }
    }

    /**
     * Back goes through DoCancel so the search text still reaches the caller.
     */
    public void onBackPressed() {

        DoCancel();
    }

    protected void DoCancel() {

        Intent i = new Intent();

        if (mAutoCompleteCities != null && mAutoCompleteCities.getText() != null) {
            i.putExtra("PreviousSearch", mAutoCompleteCities.getText().toString());
        }

        setResult(RESULT_CANCELED, i);

        finish();
    }

    protected void DoOK() {

        // In read-only mode OK behaves exactly like Cancel, so no positions are returned.
        if (mSettings.IsMapReadOnly) {

            DoCancel();

        } else if (mOver != null && mOver.getSelectedPositions().size() > 0) {

            // When nothing is selected OK does nothing and the activity stays open.
            int count = mOver.getSelectedPositions().size();

            Intent i = new Intent();

            // Three parallel arrays in selection order; each address is whatever AddressText holds
            // at the moment OK is pressed.
            double[] latitudes = new double[count];
            double[] longitudes = new double[count];
            String[] addresses = new String[count];

            SelectedMapPosition p;

            for (int iPos = 0; iPos < count; ++iPos) {

                p = mOver.getSelectedPositions().get(iPos);

                latitudes[iPos] = p.Lat;
                longitudes[iPos] = p.Long;

                addresses[iPos] = p.AddressText;
            }

            i.putExtra("Latitude", latitudes);
            i.putExtra("Longitude", longitudes);
            i.putExtra("Addresses", addresses);

            if (mAutoCompleteCities != null && mAutoCompleteCities.getText() != null) {
                i.putExtra("PreviousSearch", mAutoCompleteCities.getText().toString());
            }

            setResult(RESULT_OK, i);

            finish();
        }
    }

    /**
     * MapActivity requires this; no route is shown here.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    MapOverlay mOver;

    /**
     * Applies mSettings.Zoom once, from onAttachedToWindow; the flag keeps later calls from
     * resetting the zoom the user has chosen.
     */
    void SetZoom() {
        if (mSetZoom) {
            mSetZoom = false;
            mMapView.getController().setZoom(mSettings.Zoom);
            mMapView.displayZoomControls(true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        SetZoom();
    }


    /**
     * Holds the selected positions, adds to them on tap, and draws them as pushpins, optionally
     * joined as a path or filled polygon, with the settings' markers beneath. It also converts
     * coordinates to pixels for MapMarkersRenderer.
     */
    class MapOverlay extends com.google.android.maps.Overlay implements IMapInfoProvider {

        /**
         * Markers from the settings are only drawn, never added to the selection.
         */
        ArrayList<IMapMarker> mMarkers = null;

        ArrayList<SelectedMapPosition> mSelectedPositions = new ArrayList<SelectedMapPosition>();

        int mMarkersTextSizePx;
        boolean mAllowMultiple;
        private boolean mDrawAsPath;
        private boolean mDrawAsPolygon;
        private Path mPath;
        private Paint mPaint;

        public MapOverlay(GPSQuestion.MapSettings inSettings) {

            this.mMarkers = inSettings.Markers;

            this.mMarkersTextSizePx = inSettings.MarkersTextSizePx;

            // Preset points become the initial selection, without an address lookup.
            if (inSettings.Points != null) {
                for (LatLng p : inSettings.Points) {

                    SelectedMapPosition selectedPosition = new SelectedMapPosition();
                    selectedPosition.Lat = p.latitude;
                    selectedPosition.Long = p.longitude;
                    mSelectedPositions.add(selectedPosition);
                }
            }

            this.mAllowMultiple = inSettings.MultipleLocations;
            // Sets the outer activity's field, not one of this overlay's.
            mAllowMultipleCount = inSettings.MultipleLocationsCount;
            this.mDrawAsPath = inSettings.AsPath;
            this.mDrawAsPolygon = inSettings.AsPolygon;

            mPath = new Path();

            mPaint = new Paint();
            mPaint.setColor(Color.BLUE);
            mPaint.setStrokeWidth(2);
            // A polygon is filled and stroked at alpha 100 of 255 so the map shows through; a path
            // is stroke only.
            if (mDrawAsPolygon) {
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setAlpha(100);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
            }
        }

        public ArrayList<SelectedMapPosition> getSelectedPositions() {
            return mSelectedPositions;
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {

            if (mSettings.IsMapReadOnly) {

                // Clicking does nothing in read-only mode

            } else {

                // Single mode: a new tap replaces the previous position.
                if (!mAllowMultiple) {
                    mSelectedPositions.clear();
                }

                // Multiple mode: once the list holds mAllowMultipleCount positions, further taps
                // are ignored; e.g. with a count of 3 the fourth tap adds nothing.
                if (!mAllowMultiple || mSelectedPositions.size() < mAllowMultipleCount) {

                    final SelectedMapPosition selectedPosition = new SelectedMapPosition();
                    // GeoPoint stores microdegrees; dividing by 1E6 gives degrees, e.g. 52520000
                    // becomes 52.52.
                    selectedPosition.Lat = p.getLatitudeE6() / 1E6;
                    selectedPosition.Long = p.getLongitudeE6() / 1E6;

                    mSelectedPositions.add(selectedPosition);

                    // Invalidating before the lookup shows the pin at once, whether or not the
                    // address has arrived.
                    mapView.invalidate();

                    selectedPosition.LookUpAddress(MapSelect.this);
                }
            }

            // The tap is not consumed here; the result comes from the base Overlay.
            return super.onTap(p, mapView);
        }

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {

            boolean retVal = false;

            super.draw(canvas, mapView, shadow);

            if (mDrawAsPath || mDrawAsPolygon) {

                // Screen coordinates change with every pan and zoom, so the path is rebuilt from
                // scratch on each draw.
                mPath.rewind();
            }

            boolean startingPoint = true;

            if (mDrawAsPath || mDrawAsPolygon) {

                for (SelectedMapPosition point : mSelectedPositions) {

                    Point screenPts = new Point();
                    GeoPoint p = point.ToGeoPoint();
                    mapView.getProjection().toPixels(p, screenPts);

                    // The first point starts the contour and the others extend it; a fill treats
                    // the open contour as closed, which gives the polygon.
                    if (startingPoint) {

                        startingPoint = false;

                        mPath.moveTo(screenPts.x, screenPts.y);

                    } else {

                        mPath.lineTo(screenPts.x, screenPts.y);
                    }
                }

                canvas.drawPath(mPath, mPaint);

            }

            // Markers are drawn after the path and before the pins, so pins stay on top.
            if (mMarkers != null) {

                MapMarkersRenderer.RenderMarkers(mapView.getContext(), canvas, this, mMarkers, mMarkersTextSizePx);
            }


            for (SelectedMapPosition point : mSelectedPositions) {


                Point screenPts = new Point();
                GeoPoint p = point.ToGeoPoint();

                mapView.getProjection().toPixels(p, screenPts);

                // The pushpin bitmap is decoded again for each position on each draw.
                Bitmap bmp = BitmapFactory.decodeResource(MapSelect.this.getResources(), R.drawable.pushpin);

                // Offsets put the pin's tip on the position: about 18% in from the left and 96%
                // down; e.g. a 100x100 bitmap gives ww 18 and hh 95.
                int ww = (int) ((0.18) * (float) bmp.getWidth());
                int hh = (int) (0.9577464788732394 * (float) bmp.getHeight());

                canvas.drawBitmap(bmp, screenPts.x - ww, screenPts.y - hh, null);

                // draw returns true only when at least one pin was drawn.
                retVal = true;
            }

            return retVal;
        }

        /**
         * Converts degrees to microdegrees and projects with the activity's MapView, e.g. 52.52
         * becomes 52520000 before toPixels.
         */
        @Override
        public Point MapPositionToPixel(double inLat, double inLong) {
            Point position = new Point();

            GeoPoint geoPoint = new GeoPoint((int) (inLat * 1E6), (int) (inLong * 1E6));

            mMapView.getProjection().toPixels(geoPoint, position);
            return position;
        }
    }
}

/*
 * Offers the same position picker on an osmdroid MapFragment, with no satellite switch. onCreate
 * reads GPSQuestion.MapSettings from the Intent, builds the fragment with them, adds a
 * MapMarkersOverlay to its extra overlays and swaps it into the container. The selection lives in
 * the fragment: Clear, Center and GetSelected all go to it. OK returns only Latitude and Longitude
 * extras, without addresses, and both OK and Cancel return the city search text as PreviousSearch
 * when the search box exists.
 */
package jaltadex.zenrimex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.renderers.GPSQuestion;
import jaltadex.zenrimex.android.renderers.Maps.MapMarkersOverlay;
import jaltadex.zenrimex.android.renderers.adapters.CitiesAdapter;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;

import org.osmdroid.MapFragment;
import org.osmdroid.util.GeoPoint;

public class MapSelectOSM extends FragmentActivity {

	private MapFragment mMapFragment;
	private LinearLayout mAutoCompleteCitiesLayout;
	private AutoCompleteTextView mAutoCompleteCities;
	private Button mAutoCompleteCitiesClear;
	private GPSQuestion.MapSettings mSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		boolean editor = Utils.AskCustomTitle(this);

		setContentView(R.layout.frm_map_select_osm);

        if(editor) {
            STGUtils.SetCustomTitle(this);
        }

		FragmentManager fm = getSupportFragmentManager();

		// Defaults stand in when the activity has no Intent.
		GPSQuestion.MapSettings settings = new GPSQuestion.MapSettings();

		if (getIntent() != null) {
			settings = new GPSQuestion.MapSettings(getIntent());
		}

		mSettings = settings;

		mMapFragment = new MapFragment(settings);

		// The markers overlay takes both the fragment and the settings.
		MapMarkersOverlay markersLayer = new MapMarkersOverlay(this, mMapFragment, settings);

		mMapFragment.getAdditionalOverlays().add(markersLayer);

		// replace, not add: a map fragment the system restored after a configuration change has
		// only default settings, so it gives way to this one.
		fm.beginTransaction().replace(R.id.map_container, mMapFragment).commit();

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

		// The search box appears only when city files are configured; otherwise
		// mAutoCompleteCities stays null, which DoCancel and DoOK check.
		if (settings.FilesCities != null && settings.FilesCities.length > 0) {

			mAutoCompleteCitiesLayout = (LinearLayout) findViewById(R.id.gpsInfo_cities_layout);
			mAutoCompleteCitiesLayout.setVisibility(View.VISIBLE);
			mAutoCompleteCities = (AutoCompleteTextView) findViewById(R.id.gpsInfo_cities);

			mAutoCompleteCities.setText(settings.PreviousSearch);
			mAutoCompleteCities.setSelection(mAutoCompleteCities.getText()
					.length());

			mAutoCompleteCities.setAdapter(new CitiesAdapter(this,
					R.layout.gps_info_autocomplete_item, settings.FilesCities));

			mAutoCompleteCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							if (view != null && view.getTag() != null) {
								CitiesAdapter.ViewHolder holder = (CitiesAdapter.ViewHolder) view.getTag();
								mAutoCompleteCities.setText(holder.Name.getText().toString());
                                mAutoCompleteCities.setSelection(mAutoCompleteCities.getText().length());

                                // Degrees are scaled to microdegrees for the osmdroid GeoPoint,
                                // e.g. 52.52 becomes 52520000; the map is only recentred, no
                                // position is selected.
                                mMapFragment.CenterTo(new GeoPoint((int) (holder.Item.Latitude * 1E6), (int) (holder.Item.Longitude * 1E6)));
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


	/**
	 * Centring is left entirely to the fragment.
	 */
	protected void DoCenter() {

		mMapFragment.Center();
	}

	protected void DoClear() {

		mMapFragment.Clear();
	}

	@Override
	public void onBackPressed() {

		DoCancel();
	}

    @Override
    protected void onResume() {

        super.onResume();

        // onResume passes false and onPause passes true along with this activity's window.
        STGApp.getInstance().SetScreenshotWindow(false, getWindow());
    }

    @Override
    protected void onPause() {

        super.onPause();

        STGApp.getInstance().SetScreenshotWindow(true, getWindow());
    }


    protected void DoCancel() {

		Intent i = new Intent();

		if (mAutoCompleteCities != null
				&& mAutoCompleteCities.getText() != null) {
			i.putExtra("PreviousSearch", mAutoCompleteCities.getText()
					.toString());
		}

		setResult(RESULT_CANCELED, i);

		finish();
	}

	protected void DoOK() {

		// In read-only mode OK behaves exactly like Cancel, so nothing is returned.
		if (mSettings.IsMapReadOnly) {

			DoCancel();

		} else {

			ArrayList<GeoPoint> geoPoints = mMapFragment.GetSelected();

			// A null or empty selection leaves the activity open and sets no result.
			if (geoPoints != null && geoPoints.size() > 0) {

				int count = geoPoints.size();

				Intent i = new Intent();

				double[] latitudes = new double[count];
				double[] longitudes = new double[count];

				for (int iPos = 0; iPos < count; ++iPos) {

					// Microdegrees back to degrees, e.g. 52520000 becomes 52.52; the two arrays
					// are parallel and in the fragment's order.
					latitudes[iPos] = geoPoints.get(iPos).getLatitudeE6() / 1E6;
					longitudes[iPos] = geoPoints.get(iPos).getLongitudeE6() / 1E6;
				}

				i.putExtra("Latitude", latitudes);
				i.putExtra("Longitude", longitudes);

				if (mAutoCompleteCities != null
						&& mAutoCompleteCities.getText() != null) {
					i.putExtra("PreviousSearch", mAutoCompleteCities.getText()
							.toString());
				}

				setResult(RESULT_OK, i);

				finish();
			}
		}
	}

	/**
	 * Returns null for every id, so no managed dialog is ever created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}
}

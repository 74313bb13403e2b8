/*
 * Renders a location question that either captures the device's current position directly or opens
 * a map activity where one or more points are picked. In both paths the coordinates are stored in
 * the current subject answer. GDPR handling may first reduce their accuracy, and the first point
 * may also become the interview location. SetTextViews then shows the stored answer again.
 * MapSettings carries the map parameters across an Intent: GetIntent writes the extras here, and
 * the Intent constructor reads the same keys in the map activity. MyMapCallback holds the center,
 * zoom, satellite flag and markers; SendMapShowing receives it before GetIntent reads them.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import jaltadex.zenrimex.MapSelect;
import jaltadex.zenrimex.MapSelectOSM;
import jaltadex.zenrimex.MapSelectV2;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.DegreesMinutesSeconds;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.execute_engine.LocationLogEntry;
import jaltadex.zenrimex.execute_engine.MapMarkerImpl;
import jaltadex.zenrimex.execute_engine.QCUtils;
import jaltadex.zenrimex.execute_engine.SimpleCoordinatesImpl;
import jaltadex.zenrimex.logic.GPSUtils;
import jaltadex.zenrimex.logic.GPSUtilsBase;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eMapEditorType;
import jaltadex.zenrimex.logic.eQuestionAttachmentSourceType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.userlogic.interfaces.IMapCallback;
import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSQuestion extends AndroidQuestion {

	/**
	 * Shared center used when the answer holds no usable point. GetIntent tests it by reference
	 * (==), so it must be passed as this exact instance to get the marker-bounds behaviour.
	 */
	static SimpleCoordinatesImpl DefaultCenter = new SimpleCoordinatesImpl();

	/**
	 * View references set in Render and cleared in DetachSpecific; DoButton and SetTextViews use
	 * them, so Render must run after any detach before the views are touched again.
	 */
	Button mButton;
	TextView mTVError;
	ViewGroup mGroup;

	public GPSQuestion(Question inQuestion) {
		super(inQuestion);
	}

	@Override
	protected void DetachSpecific(boolean inIsResume) {
		super.DetachSpecific(inIsResume);

		if (mButton != null) {
			mButton = null;
		}

		if (mTVError != null)
			mTVError = null;

		if (mGroup != null) {
			mGroup = null;
		}
	}

	@Override
	public void Render() {

		Logger.AddDebugTrace("rendering GPS");

		Context c = mAnswerPanel.getContext();

		// With attachToRoot true, inflate returns the root (mAnswerPanel), not the inflated
		// layout, so mGroup is the answer panel; findViewById still reaches the inflated children
		// because it searches descendants.
		mGroup = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.question_gps, mAnswerPanel, true);

		// Fills the text views from any answer already stored, so re-rendering shows the earlier
		// capture.
		SetTextViews(mGroup);
		this.mTVError = (TextView) mGroup.findViewById(R.id.ques_gps_tvError);

		mButton = (Button) mGroup.findViewById(R.id.ques_gps_button_capture);

		if (EffectiveUseMap())
			mButton.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSShowMap));
		else
			mButton.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSCapture));

		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View inV) {
				DoButton(inV);
			}
		});

	}

	/**
	 * The map is used when an editor type other than NoMap is set, or when offline map selection
	 * is on even with NoMap.
	 */
	private boolean EffectiveUseMap() {
		return (mLogicQuestion.getMapEditorType() != eMapEditorType.NoMap || mLogicQuestion.getSelectFromMapOffline());
	}

	private void DoButton(View inV) {
		if (EffectiveUseMap()) {
			// && binds tighter than ||: the error shows when offline maps are wanted but no Maps
			// attachment exists, or offline cities are wanted but no MapsCities attachment exists.
			if (mLogicQuestion.getSelectFromMapOffline() && GetAttachmentItems(eQuestionAttachmentSourceType.Maps) == null || mLogicQuestion.getSelectFromMapOfflineCities()
					&& GetAttachmentItems(eQuestionAttachmentSourceType.MapsCities) == null) {
				setErrorMsg("Could not open map, No map is attached to the question");
			} else {
				DoShowMap(inV);
			}
		} else {
			DoButtonCapture(inV);
		}
	}

	private void DoShowMap(View inV) {
		Double[][] appList;

		// Single-location answers are wrapped as a one-row table so the loop below handles both
		// modes the same way.
		if (this.mLogicQuestion.getAllowMultipleGpsLocations())
			appList = GetSafeChoicesMultiDecimals().getUnsortedData();
		else
			appList = new Double[][] { GetSafeChoicesDec().getUnsortedData() };

		boolean bDefault = true;
		ArrayList<Double> latList = null;
		ArrayList<Double> longList = null;

		ISimpleCoordinates cords = null;
		// Needs at least two values in the first row before reading a position; otherwise the
		// default center is used and the map opens with no points.
		if (appList != null && appList.length > 0 && appList[0] != null && appList[0].length > 1) {
			latList = new ArrayList<Double>();
			longList = new ArrayList<Double>();
			Double val;
			for (int i = 0; i < appList.length; i++) {
				val = GPSUtils.GetValue(GPSUtilsBase.eValues.Latitude, appList[i]);
				Double latE6 = val;
				val = GPSUtils.GetValue(GPSUtilsBase.eValues.Longitude, appList[i]);
				Double lngE6 = val;

				// Rows where either value is missing are skipped in both lists together, so the
				// lists stay parallel and the same length.
				if (latE6 != null && lngE6 != null) {
					latList.add(latE6);
					longList.add(lngE6);
				}
			}

			// at least one point was registered. Set the map center on it.
			if (latList.size() > 0 && longList.size() == latList.size()) {
				// Centers on the first valid point; note the constructor takes longitude before
				// latitude, and the stored address text is attached to it.
				cords = new SimpleCoordinatesImpl(new DegreesMinutesSeconds(longList.get(0)), new DegreesMinutesSeconds(latList.get(0)), this.getCurrSubjectAnswer()
						.getAdditionalTextRaw());
				bDefault = false;
			}
		} // end of Q has points

		if (bDefault) {
			cords = DefaultCenter;
		}

		// The first argument is true only when a stored point was found; that picks the closer
		// zoom, e.g. 15 instead of 10, or 10 instead of 4 on the legacy map.
		final MyMapCallback cb = new MyMapCallback(!bDefault, GenInfo.getUseLegacyMap(), cords);

		// If the survey refuses the map showing, no activity is started and the answer is
		// untouched.
		boolean bRes = getAndroidSurvey().SendMapShowing(cb, this);
		if (!bRes)
			return;

		Context c = mAnswerPanel.getContext();

		Intent intent = MapSettings.GetIntent(c, this, cb, latList, longList, getAndroidSurvey().getPreviousSearch());

		DoStartActivity(intent, new IntentResultRunnable() {
			public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam) {
				// The search text is kept even when the map was cancelled, as long as a result
				// intent came back.
				if (intent != null)
					GPSQuestion.this.getAndroidSurvey().setPreviousSearch(intent.getStringExtra("PreviousSearch"));
				if (inOK && intent != null) {
					// The old answer is cleared first, so the result fully replaces previous
					// points rather than merging with them.
					GPSQuestion.this.getCurrSubjectAnswer().Reset();
					mTVError.setText("");
					double[] latArray = intent.getDoubleArrayExtra("Latitude");
					double[] longArray = intent.getDoubleArrayExtra("Longitude");

					String[] additionalTexts = null;
					if (intent.getStringArrayExtra("Addresses") != null) {
						additionalTexts = intent.getStringArrayExtra("Addresses");
					}

					// Without multiple locations only the first returned point is stored, e.g.
					// three picked points give one stored row.
					int itemCount = 1;

					if (GPSQuestion.this.mLogicQuestion.getAllowMultipleGpsLocations()) {
						itemCount = latArray.length;
					}

					double[][] valToStore = new double[itemCount][];
					Location loc = null;
					for (int i = 0; i < itemCount; i++) {
						loc = new Location("");
						loc.setLatitude(latArray[i]);
						loc.setLongitude(longArray[i]);

						// GDPR handling runs before the interview-location sync and before
						// storing, so both receive the reduced location.
						if (GPSQuestion.this.mLogicQuestion.getContainsPersonallyIdentifiableInformation() || mLogicQuestion.getSurvey().getGDPRLimitAllAccuracy()) {
							GPSQuestion.this.getAndroidSurvey().GDPRHandleLocation(loc, true);
						}

						// Sync location
						if (i == 0 && GPSQuestion.this.mLogicQuestion.getSetAsInterviewLocation()) {
							GPSQuestion.this.getAndroidSurvey().SetCurrentSubjectGPSLocation(true, loc, "Location Question", GPSQuestion.this.mLogicQuestion.getContainsPersonallyIdentifiableInformation(), false);
						}
						valToStore[i] = GPSUtils.StoreLocationInArray(loc);
					}

					// Multiple mode stores every row and every address; single mode keeps only row
					// 0 and the first address, if any.
					if (GPSQuestion.this.mLogicQuestion.getAllowMultipleGpsLocations()) {
						GPSQuestion.this.getCurrSubjectAnswer().setChoicesMultiDecimals(valToStore);
						if (additionalTexts != null)
							GPSQuestion.this.getCurrSubjectAnswer().setAdditionalChoices(additionalTexts);
					} else {
						GPSQuestion.this.getCurrSubjectAnswer().setChoicesDec(valToStore[0]);
						if (additionalTexts != null && additionalTexts.length > 0)
							GPSQuestion.this.getCurrSubjectAnswer().setAdditionalText(additionalTexts[0], false);
					}
					// Raises the answered event, clears any error, then redraws the views from the
					// new answer.
					GPSQuestion.this.OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
					GPSQuestion.this.setErrorMsg("");
					SetTextViews(mGroup);
				}

			}
		}, null);
	}

	@Override
	public boolean SilentCaptureResult() {
		boolean retVal = false;
		getCurrSubjectAnswer().Reset();
		try {
			RefObject<Location> outPosition = new RefObject<Location>(null);
			// Starts empty; CheckFakeGPS fills it with the mock provider's app, which is then
			// passed to HandleFakeLocation.
			RefObject<String> outMockApp = new RefObject<String>("");
			if (GPSLocationManager.GetInstance().GetCurrentPosition(null, outPosition) && outPosition.argvalue != null) {

				if (mLogicQuestion.getContainsPersonallyIdentifiableInformation() || mLogicQuestion.getSurvey().getGDPRLimitAllAccuracy()) {
					this.getAndroidSurvey().GDPRHandleLocation(outPosition.argvalue, true);
				}

				// Sync location
				if (mLogicQuestion.getSetAsInterviewLocation()) {
					getAndroidSurvey().SetCurrentSubjectGPSLocation(
							true, 
							outPosition.argvalue, 
							"Location Question[" + (this.mLogicQuestion.getmIdx() + 1) + "]", 
							mLogicQuestion.getContainsPersonallyIdentifiableInformation(), 
							false);
				}
				// Stored before the fake-location check, so a flagged location is still kept as
				// the answer.
				getCurrSubjectAnswer().setChoicesDec(GPSUtils.StoreLocationInArray(outPosition.argvalue));
				
				if (GPSUtils.CheckFakeGPS(outPosition.argvalue, outMockApp))
				{
					QCUtils.HandleFakeLocation(
						this.getAndroidSurvey(), 
						outPosition.argvalue, 
						outMockApp.argvalue, 
						String.format("Flagged by location question: Q[%1$s] (%2$s)", this.mLogicQuestion.getmIdx() + 1, this.mLogicQuestion.getVariableName()));
				}	
				
				retVal = true;
			} else {
				// Logs the missing subject location only when this question is the source of the
				// interview location.
				if (mLogicQuestion.getSetAsInterviewLocation())
					this.getAndroidSurvey().AddLocationLog(
						LocationLogEntry.eLocationLogAction.SubjectLocationWasNotSet, 
						"no location in Location question[" + (this.mLogicQuestion.getmIdx() + 1) + "]", 
						outPosition.argvalue);

			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_GPS002E, new Object[] { Utils.GetException(ex) });
		}
		return retVal;

	}

	private void DoButtonCapture(View inV) {
		// Clears the old error before the attempt so only the latest outcome is shown.
		mTVError.setText("");

		if (SilentCaptureResult()) {
			OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
			setErrorMsg("");
		} else {
			SetErrorNoGPS();
		}

		// inV is the clicked button, so its parent is the group holding the location text views.
		SetTextViews((ViewGroup) inV.getParent());
	}

	private void SetErrorNoGPS() {
		mTVError.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSUnableToAcquireGPS));
	}

	private void SetTextViews(ViewGroup inViewGroup) {
		// INVISIBLE hides the single-location block but keeps its space in the layout.
		if (mLogicQuestion.getAllowMultipleGpsLocations()) {
			// hide all the TextViews as they are associated with the single location
			inViewGroup.findViewById(R.id.ques_gps_layout).setVisibility(View.INVISIBLE);
		} else {
			inViewGroup.findViewById(R.id.ques_gps_layout).setVisibility(View.VISIBLE);

			Double[] gpsData;

			gpsData = GetSafeChoicesDec().getUnsortedData();

			UILogic logic = UILogic.GetInstance();
			
			String text_na = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSNA);
			
			String text_latitude = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSLatitude);
			String text_longitude = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSLongitude);
			String text_speed = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSSpeed);
			String text_time = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSTime);
			String text_bearing = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSBearing);
			String text_altitude = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSAltitude);
			String text_address = logic.GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionGPSAddress);
			

			// Each label is a format string; it first receives the NA text so it can be used
			// unchanged when there is no data.
			String latitude = String.format(text_latitude, text_na);
			String longitude = String.format(text_longitude, text_na);
			String speed = String.format(text_speed, text_na);
			String time = String.format(text_time, text_na);
			String bearing = String.format(text_bearing, text_na);
			String altitude = String.format(text_altitude, text_na);

			if (gpsData.length > 0) {

				// Each GPSUtils getter receives the NA-filled label as its default.
				latitude = GPSUtils.getInstance().GetLatitude(gpsData, getSurvey(), latitude, true, false);
				longitude = GPSUtils.getInstance().GetLongitude(gpsData, getSurvey(), longitude, true, false);
				
				speed = GPSUtils.getInstance().GetSpeed(gpsData, getSurvey(), speed);
				time = GPSUtils.getInstance().GetDateTime(gpsData, getSurvey(), time);
				bearing = GPSUtils.getInstance().GetBearing(gpsData, getSurvey(), bearing);
				altitude = GPSUtils.getInstance().GetAltitude(gpsData, getSurvey(), altitude);
			}
			

			final TextView tvLatitude = (TextView) inViewGroup.findViewById(R.id.ques_gps_tvLatitude);
			tvLatitude.setText(latitude);

			final TextView tvLongitude = (TextView) inViewGroup.findViewById(R.id.ques_gps_tvLongitude);
			tvLongitude.setText(longitude);

			final TextView tvTime = (TextView) inViewGroup.findViewById(R.id.ques_gps_tvTime);
			// In map mode time, altitude, bearing and speed are removed with GONE, leaving only
			// coordinates and the address.
			if (EffectiveUseMap())
				tvTime.setVisibility(View.GONE);
			else
				tvTime.setText(time);

			final TextView tvAltitude = (TextView) inViewGroup.findViewById(R.id.ques_gps_tvAltitude);
			if (EffectiveUseMap())
				tvAltitude.setVisibility(View.GONE);
			else
				tvAltitude.setText(altitude);

			final TextView tvBearing = (TextView) inViewGroup.findViewById(R.id.ques_gps_tvBearing);
			if (EffectiveUseMap())
				tvBearing.setVisibility(View.GONE);
			else
				tvBearing.setText(bearing);

			final TextView tvSpeed = (TextView) inViewGroup.findViewById(R.id.ques_gps_tvSpeed);
			if (EffectiveUseMap())
				tvSpeed.setVisibility(View.GONE);
			else
				tvSpeed.setText(speed);

			final TextView tvAddress = (TextView) inViewGroup.findViewById(R.id.ques_gps_tvAddress);
			// The address line shows only in map mode, where the map returns address texts; an
			// empty stored address falls back to the NA text.
			if (EffectiveUseMap() == false)
				tvAddress.setVisibility(View.GONE);
			else {
				String selAdd = this.getCurrSubjectAnswer().getAdditionalTextRaw();
				if (DotNetToJavaStringHelper.isNullOrEmpty(selAdd)) {
					selAdd = text_na;
				}
				tvAddress.setText(String.format(text_address, selAdd));
			}
		}

	}

	@Override
	protected boolean getSpecificWasAnsweredCorrectly() {
		boolean answered = false;

		// A read-only map counts as answered, since the user cannot pick a point there.
		if (mLogicQuestion.getMapEditorType() == eMapEditorType.ReadOnlyMap) {
			answered = true;
		} else {
			// Any non-empty stored coordinate data counts as answered; values are not checked.
			if (mLogicQuestion.getAllowMultipleGpsLocations()) {
				Double[][] coords = getCurrSubjectAnswer().getChoicesMultiDecimals().getUnsortedData();
				if (coords != null && coords.length > 0) {
					answered = true;
				}
			} else {
				Double[] coords = getCurrSubjectAnswer().getChoicesDec().getUnsortedData();
				if (coords != null && coords.length > 0) {
					answered = true;
				}
			}

		}

		return answered;
	}

	/**
	 * Map parameters passed to the map activity as Intent extras. Field defaults match the
	 * fallbacks the Intent constructor uses when an extra is missing, so the writer and the reader
	 * must keep the same keys.
	 */
	public static class MapSettings {
		public Address StartAddress = null;
		public String StartAddressText = "";
		public ArrayList<LatLng> Points = null;
		public ArrayList<IMapMarker> Markers = null;

		public LatLng Center = null;
		public boolean ShowSat = GenInfo.getUseLegacyMap();
		public int Zoom = GenInfo.getUseLegacyMap()?4:15;
		public String[] Files = null;
		public String[] FilesCities = null;
		public boolean MultipleLocations = false;
		public int MultipleLocationsCount = 5;
		public String PreviousSearch = "";
		public Rect SpanCenter;
		public boolean AsPath;
		public boolean AsPolygon;
		public boolean IsMapReadOnly; 
		public int MarkersTextSizePx;
		public boolean OnlineSearch;
		

		public static Intent GetIntent(Context inContext, GPSQuestion inQuestion, final MyMapCallback inCallback, ArrayList<Double> inLatitudes, ArrayList<Double> inLongitudes, String inPreviousSearch) {
			// The activity follows the legacy-map flag, unless offline map files later switch it
			// to MapSelectOSM.
			Intent intent = new Intent(inContext, GenInfo.getUseLegacyMap()? MapSelect.class :  MapSelectV2.class);
			List<IMapMarker> markers = inCallback.getMarkers();
			if (markers != null) {
				// Markers are sent as one JSON string holding an array of objects (lat, long,
				// text, bgColor, textColor); a JSON error prints the trace and no markers extra is
				// added.
				try {
					JSONArray j = new JSONArray();
					for (IMapMarker marker : markers) {
						JSONObject jMarker = new JSONObject();
						jMarker.put("lat", marker.getPosition().getLatitude());
						jMarker.put("long", marker.getPosition().getLongitude());
						jMarker.put("text",marker.getText());
						jMarker.put("bgColor", marker.getRGBBackColor());
						jMarker.put("textColor", marker.getRGBColor());
						j.put(jMarker);
					}
					intent.putExtra("markers", j.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			int textSizePx =StyleHelper.GetAnswerTextSizePx(inContext, inQuestion);

			intent.putExtra("MarkersTextSize", textSizePx);
			
			if (inLatitudes != null && inLongitudes != null) {
				// Points are sent only when both lists are non-empty and of equal length, which
				// lets the reader index them in pairs.
				if ((inLatitudes != null) && (inLatitudes.size() > 0) && (inLongitudes != null) && (inLongitudes.size() == inLatitudes.size())) {
					intent.putExtra("Latitudes", Utils.ToDoubleArray(inLatitudes));
					intent.putExtra("Longitudes", Utils.ToDoubleArray(inLongitudes));
				}
			}

			intent.putExtra("AddressText", inQuestion.getCurrSubjectAnswer().getAdditionalTextRaw());
			intent.putExtra("ShowSat", inCallback.mSat);
			
			ISimpleCoordinates mapCenter = inCallback.getMapCenter();
			// With markers and no stored point, bounds covering all markers replace an explicit
			// center and zoom; the reader then ignores Center and Zoom.
			if (markers != null && markers.size() > 0 && mapCenter == DefaultCenter) {
				// pass the bounds that put all the markers in view.
				Rect bounds = GetMarkersBounds(markers);
				JSONObject j = new JSONObject();
				try {
					j.put("left", bounds.left);
					j.put("right", bounds.right);
					j.put("top", bounds.top);
					j.put("bottom", bounds.bottom);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("SpanCenter", j.toString());
			} 
			else { 
				// An explicit center is sent only if it is valid, but the zoom is always sent in
				// this branch.
				if (mapCenter != null && mapCenter.getIsValid()) {
					intent.putExtra("LatitudeCenter", mapCenter.getLatitude());
					intent.putExtra("LongitudeCenter", mapCenter.getLongitude());
				}
				intent.putExtra("Zoom", inCallback.mZoom);
			}
			
			intent.putExtra("MultipleLocations",inQuestion.mLogicQuestion.getAllowMultipleGpsLocations());
			// The range maximum is truncated to int to give the point limit for multiple
			// locations.
			intent.putExtra("MultipleLocationsCount",(int)inQuestion.getRangeMax());
			intent.putExtra("AsPath",inQuestion.mLogicQuestion.getRenderAsPath());
			intent.putExtra("AsPolygon",inQuestion.mLogicQuestion.getRenderAsPolygon());
			
			intent.putExtra("PreviousSearch", inPreviousSearch);

	
			if (inQuestion.mLogicQuestion.getSelectFromMapOffline()) {
				STGAttachmentItem[] items = inQuestion.GetAttachmentItems(eQuestionAttachmentSourceType.Maps);
				// Attachments that yield no view data are skipped; the activity switches to
				// MapSelectOSM only when at least one Maps attachment exists.
				if (items.length > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for (STGAttachmentItem item : items) {
						AttachViewData data = UILogic.AttachViewDataCreate(inQuestion, item);
						if (data != null) {
							paths.add(data.GetFileName());
						}
					} 

					String[] arr = new String[paths.size()];
					arr = paths.toArray(arr);
					intent.putExtra("Files", arr);
					intent.setClass(inContext, MapSelectOSM.class);
				}

			}

			// Online city search takes priority, and offline city files are then not collected.
			if (inQuestion.mLogicQuestion.getSelectFromMapOfflineCitiesOnline()) {
				intent.putExtra("OnlineSearch", true);
			} else if (inQuestion.mLogicQuestion.getSelectFromMapOfflineCities()) {
				try {
				STGAttachmentItem[] items = inQuestion.GetAttachmentItems(eQuestionAttachmentSourceType.MapsCities);
				// If anything throws while collecting, no FilesCities extra is added and the map
				// opens without city files.
				if (items.length > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for (STGAttachmentItem item : items) {
						AttachViewData data = UILogic.AttachViewDataCreate(inQuestion, item);
						paths.add(data.GetFileName());
					}

					String[] arr = new String[paths.size()];
					arr = paths.toArray(arr);
					intent.putExtra("FilesCities", arr);
				}
				} catch (Exception ex) {
					// city files are optional; failures here are ignored
				}
			}
			
			intent.putExtra("IsReadOnly", inQuestion.mLogicQuestion.getMapEditorType() == eMapEditorType.ReadOnlyMap);

			return intent;
		}

		

		/**
		 * Computes the box around all markers in microdegrees (degrees × 1E6, truncated toward
		 * zero). The Rect starts inverted, so the first marker sets every side. Top holds the
		 * largest latitude and bottom the smallest, so top ≥ bottom, unlike screen Rects. E.g.
		 * latitudes 1.5 and 2.0 at longitude 3.0 give top 2000000, bottom 1500000, left = right =
		 * 3000000. An empty list leaves the sentinels; GetIntent calls it only with markers.
		 */
		static Rect GetMarkersBounds(List<IMapMarker> inMarkers) {
			Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
			for (IMapMarker marker : inMarkers) {
				ISimpleCoordinates g = marker.getPosition();
				int y = (int) (g.getLatitude() * 1E6);
				int x = (int) (g.getLongitude() * 1E6);
				if (y > bounds.top)
					bounds.top = y;
				if (y < bounds.bottom)
					bounds.bottom = y;
				if (x < bounds.left)
					bounds.left = x;
				if (x > bounds.right)
					bounds.right = x;
			}

			return bounds;
		}

		public MapSettings() {

		}

		public MapSettings(Intent inIntent) {
			// Rebuilds the settings in the map activity from the extras GetIntent wrote.
			Address a = inIntent.getParcelableExtra("Address");
			if (a != null) {
				StartAddress = a;
			}
			StartAddressText = inIntent.getStringExtra("AddressText");

			// A JSON error keeps the markers parsed up to that point.
			if (inIntent.hasExtra("markers")) {
				Markers = new ArrayList<IMapMarker>();
				try {
					JSONArray jarr = new JSONArray(inIntent.getStringExtra("markers"));
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jMarker = jarr.getJSONObject(i);
						MapMarkerImpl marker = new MapMarkerImpl(
								new SimpleCoordinatesImpl(new DegreesMinutesSeconds(jMarker.getDouble("long")), new DegreesMinutesSeconds(jMarker.getDouble("lat")), null), 
								jMarker.getString("text"),
								jMarker.getInt("bgColor"),
								jMarker.getInt("textColor"));
						Markers.add(marker);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if ((inIntent.hasExtra("Latitudes")) && (inIntent.hasExtra("Longitudes"))) {
				double[] lat = inIntent.getDoubleArrayExtra("Latitudes");
				double[] lon = inIntent.getDoubleArrayExtra("Longitudes");
				// Loops over the latitude length; GetIntent only sends lists of equal length, so
				// the pairs line up.
				if ((lat != null) && (lat.length > 0) && (lon != null) && (lon.length > 0)) {
					Points = new ArrayList<LatLng>(lat.length);
					for (int i = 0; i < lat.length; i++) {
						Points.add(new LatLng(lat[i], lon[i]));
					}
				}
			}

			// A JSON error leaves the unread sides at 0. Center and Zoom keep their field defaults
			// in this case.
			if (inIntent.hasExtra("SpanCenter")) {
				Rect bounds = new Rect();
				try {
					JSONObject j = new JSONObject(inIntent.getStringExtra("SpanCenter"));
					bounds.left = j.getInt("left");
					bounds.right = j.getInt("right");
					bounds.top = j.getInt("top");
					bounds.bottom = j.getInt("bottom");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SpanCenter = bounds;
			} else {
				if ((inIntent.hasExtra("LatitudeCenter")) && (inIntent.hasExtra("LongitudeCenter"))) {
					double lat = inIntent.getDoubleExtra("LatitudeCenter", 0);
					double lon = inIntent.getDoubleExtra("LongitudeCenter", 0);
					Center = new LatLng(lat, lon);
				}
				// The zoom fallback matches the Zoom field default: 4 on the legacy map, 15
				// otherwise.
				Zoom = inIntent.getIntExtra("Zoom", GenInfo.getUseLegacyMap() ?4 :15);
			}

			ShowSat = inIntent.getBooleanExtra("ShowSat", GenInfo.getUseLegacyMap());
			Files = inIntent.getStringArrayExtra("Files");
			FilesCities = inIntent.getStringArrayExtra("FilesCities");
			MultipleLocations = inIntent.getBooleanExtra("MultipleLocations", false);
			MultipleLocationsCount = inIntent.getIntExtra("MultipleLocationsCount", 5);
			AsPath = inIntent.getBooleanExtra("AsPath", false);
			AsPolygon = inIntent.getBooleanExtra("AsPolygon", false);
			
			
			PreviousSearch = inIntent.getStringExtra("PreviousSearch");
			IsMapReadOnly =inIntent.getBooleanExtra("IsReadOnly", false);
			MarkersTextSizePx = inIntent.getIntExtra("MarkersTextSize", 0);
			OnlineSearch = inIntent.getBooleanExtra("OnlineSearch",false); 
		}

		/**
		 * Converts to microdegrees for the legacy map type, e.g. latitude 32.1 becomes 32100000,
		 * truncated toward zero.
		 */
		public static GeoPoint FromLatLng(LatLng inLatLng) {
			return new GeoPoint((int) (inLatLng.latitude * 1E6), (int) (inLatLng.longitude * 1E6));
		}
	}

	
	/**
	 * Map state shared between the survey and GetIntent. Setters and AddMarker called during
	 * SendMapShowing change what GetIntent writes to the intent. mMarkers starts empty and is
	 * never reassigned here, so getMarkers does not return null.
	 */
	final class MyMapCallback implements IMapCallback {
		ISimpleCoordinates mCords;
		int mZoom;
		boolean mSat;
		ArrayList<IMapMarker> mMarkers = new ArrayList<IMapMarker>();

		/**
		 * inZoom picks the closer level when a stored point exists: 10 or 4 on the legacy map, 15
		 * or 10 otherwise. inSat is also the legacy flag in DoShowMap.
		 */
		public MyMapCallback(boolean inZoom, boolean inSat, ISimpleCoordinates inCoords) {
			mSat = inSat;
			mCords = inCoords;
			
			if (GenInfo.getUseLegacyMap())
				mZoom = inZoom ? 10 : 4;
			else
				mZoom = inZoom ? 15 : 10;
		}


		public ISimpleCoordinates getMapCenter() {
			return mCords;
		}


		public boolean getSatellite() {
			return mSat;
		}


		
		public void setMapCenter(ISimpleCoordinates inC) {
			mCords = inC;
		}

		public void setSatellite(boolean b) {
			mSat = b;
		}



		public void setZoomLevel(int b) {
			mZoom = b;
		}



		public void AddMarker(IMapMarker marker) {
			mMarkers.add(marker);
		}

		public List<IMapMarker> getMarkers() {
			return mMarkers;
		}
	}
}

/*
 * A horizontal widget shows a "GPS" label and a location icon. The icon reflects whether GPS use
 * is enabled and whether the GPS manager returns a valid known location, while the label color
 * shows whether the survey's current subject has coordinates. The constructor builds both views,
 * listens for preference and subject-location changes, then calls UpdateByPref to show or hide the
 * widget and start or stop a 5-second polling loop on mHandler, which runs until detach.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.managers.GPSLocationManager;

// show an indicator of GPS status
public class LocationServicesStatusIndicator extends LinearLayout {
    /**
     * mSurvey may be null; then no subject listener is added and the label stays hidden.
     */
    public LocationServicesStatusIndicator(Context context, AndroidSurvey inSurveyContext) {
        super(context);
        setOrientation(HORIZONTAL);
        mSurvey = inSurveyContext;
        mTextView = new TextView(context);
        mTextView.setText("GPS");
        mTextView.setTextAppearance(context, R.style.RegularLabelSmaller);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int paddingPixels = getResources().getDimensionPixelSize(R.dimen.dsize5);
        params.setMargins(0, 0, paddingPixels, 0);
        mTextView.setLayoutParams(params);
        addView(mTextView);
        mImageView = new ImageView(context);
        addView(mImageView);
        // Seeding the location before the first UpdateUI lets the icon show found at once when a
        // location is already known.
        mValidLocation = GPSLocationManager.GetInstance().GetValidKnownLocation(); // init with last known location
        GenInfo.AddShowGPSStatusListener(mOnPrefChanged);
        UpdateUI();
        UpdateByPref();
        if (mSurvey != null){
        	mSurvey.AddOnSubjectLocationChangedListener(mOnSubjectLocationChanged);
        }
    }

    
    /**
     * mQueryingOn keeps repeated preference notifications from queueing a second polling chain;
     * turning the preference off removes the pending poll and clears the location, so re-enabling
     * starts fresh.
     */
    void UpdateByPref() {
        // show or hide according to preference  
        setVisibility(GenInfo.GetShowGPSStatus() ? View.VISIBLE : View.GONE);
        if (GenInfo.GetShowGPSStatus()) {
            if (mQueryingOn == false) {
                mQueryingOn = true;
                mValidLocation = GPSLocationManager.GetInstance().GetValidKnownLocation();
                UpdateUI();
                ScheduleUpdate();
            }
        } else {
            mHandler.removeCallbacks(mQueryLocation);
            mValidLocation = null;
            mQueryingOn = false;
        }
    }

    void ScheduleUpdate() {
        // Checking both flags here ends the loop once the view is detached or the preference is
        // off.
        if (mDetached == false && GenInfo.GetShowGPSStatus()) {
            mHandler.postDelayed(mQueryLocation, 5000);
        }
    }

    boolean mQueryingOn;
    Handler mHandler = new Handler();
    Runnable mQueryLocation = new Runnable() {
        public void run() {
            mValidLocation = GPSLocationManager.GetInstance().GetValidKnownLocation(false); // refresh the known location
            // After detach the location is still refreshed, but the view is left alone and nothing
            // is rescheduled, so the chain stops.
            if (mDetached == false) {
                UpdateUI();
                ScheduleUpdate();
            }
        }
    };

    Runnable mOnPrefChanged = new Runnable() {
        public void run() {
            UpdateByPref();
        };
    };
    
    Runnable mOnSubjectLocationChanged = new Runnable() {
        public void run() {
            UpdateUI();
        };
    };
    

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A poll already posted still runs once, sees this flag and does not reschedule.
        mDetached = true;
        GenInfo.RemoveShowGPSStatusListener(mOnPrefChanged);
        if (mSurvey != null){
        	mSurvey.RemoveOnSubjectLocationChangedListener(mOnSubjectLocationChanged);
        }
    }

    void UpdateUI() {
        int resID;
        // Off when GPS use is disabled, found when a location is held, searching otherwise.
        if (GenInfo.GetUseGPS()) {
            boolean bValidLocation = mValidLocation != null;
            if (bValidLocation) {
                resID = R.drawable.ic_action_location_found;
            } else {
                resID = R.drawable.ic_action_location_searching;
            }
        } else {
            resID = R.drawable.ic_action_location_off;
        }
        Drawable drawable = getResources().getDrawable(resID);
        mImageView.setImageDrawable(drawable);
        Subject subject = mSurvey == null ? null : mSurvey.getCurrentSubject();
        mTextView.setVisibility(subject == null ? View.GONE : View.VISIBLE);
        // Green only when both coordinates are non-NaN; a subject with a NaN latitude gets light
        // gray 0xFFEEEEEE.
        boolean bInLocation = mSurvey != null && subject != null && !Double.isNaN(subject.getLongitude()) && !Double.isNaN(subject.getLatitude()); 
        int color = bInLocation ? Color.GREEN : 0xFFEEEEEE; 
        mTextView.setTextColor(color);
    }

    Location mValidLocation;
    ImageView mImageView;
    TextView mTextView;
    boolean mDetached;
    AndroidSurvey mSurvey;
}

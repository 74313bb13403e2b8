/*
 * Opens a full-screen sketch editor for the current survey question and loads the answer's stored
 * lines into it once the control has initialized. When the user presses back, it writes the lines
 * back to that answer. The CSP ticket passed in the intent identifies the survey state in both
 * directions and is returned in the result.
 */
package jaltadex.zenrimex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.controls.SignatureControl;
import jaltadex.zenrimex.android.controls.SketchControlWithZoom;
import jaltadex.zenrimex.android.controls.TileBitmap.ITileBitmapDrawableInitializeListener;
import jaltadex.zenrimex.compatability.Guid;

import java.util.ArrayList;

public  class FullScreenSketchForm extends JaltadexActivity {
	private SketchControlWithZoom mSketch;
	Guid mCspTicket;
	/**
	 * Extra keys shared by the intent factory and onCreated; the ticket uses the literal
	 * 'CSPTicket' in both places.
	 */
	private final static String kFileName = "FileName";
	private final static String kMaxPixelAmount = "MaxPixelAmount"; 
	@Override
	protected void onCreated(Bundle savedInstanceState) {
	        setContentView(R.layout.full_screen_signature);

	        Bundle extras = getIntent().getExtras();
	        this.mCspTicket = extras.getParcelable("CSPTicket");
	        String fileName = extras.getString(FullScreenSketchForm.kFileName);
	        long maxImagePixelAmount = extras.getLong(kMaxPixelAmount);
	        this.mSketch = new SketchControlWithZoom(getBaseContext(), fileName, true, null, new InitliazeListner(),maxImagePixelAmount);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	        //There Should Be root viewGrop, get it as top parent


			final ViewGroup contentView = (ViewGroup) getWindow().findViewById(Window.ID_ANDROID_CONTENT);
			// The sketch control is added in code to the first child of the window's content view,
			// which is the root of the inflated layout, and fills it.
			ViewGroup rootView = (ViewGroup)contentView.getChildAt(0);
	        rootView.addView(this.mSketch, params);
	        
	}
	
	
	public class InitliazeListner implements ITileBitmapDrawableInitializeListener
    {
        @Override
        public void onError(Exception ex)
        {
        	
        }

        @Override
        public void onStartInitialization()
        {

        }

        @Override
        public void onEndInitialization()
        {
        	// Stored lines are loaded only here, after the control finishes initializing, by
        	// parsing the answer text into point arrays for setLines.
        	ConductSurveyParameters csp = UILogic.GetInstance().GetCSPParams(FullScreenSketchForm.this.mCspTicket);
        	ArrayList<Point[]> lines = SignatureControl.GetStringAsPointList(csp.getQuestion().getCurrSubjectAnswer().getTextAnswer());
        	FullScreenSketchForm.this.mSketch.setLines(lines);
        }
    };
    
	  public static Intent GetSignatureControlWithZoomIntent(Context inContext, String inFileName,  Guid inCSPTicket, long inMaxIamgePixelAmount) {
	    	Intent retVal = new Intent(inContext, FullScreenSketchForm.class);
	    	retVal.putExtra(FullScreenSketchForm.kFileName, inFileName);
	    	retVal.putExtra("CSPTicket", inCSPTicket);
	    	retVal.putExtra(FullScreenSketchForm.kMaxPixelAmount, inMaxIamgePixelAmount);
	    	return retVal; 
	    	
	    	
	    }
	/**
	 * Back always saves the sketch and returns RESULT_OK with the ticket; no path here discards
	 * the sketch.
	 */
	public void onBackPressed() //store the sketch in the question and return ok to the previous screen
	{
		ConductSurveyParameters csp = UILogic.GetInstance().GetCSPParams(mCspTicket);
	    SetSignatureToQuestion(csp);
		Intent output = new Intent();
		output.putExtra("CSPTicket", mCspTicket);
		this.setResult(RESULT_OK, output);
		this.finish();
	}
	/**
	 * When strokes are present, the answer text becomes the encoded lines. An empty sketch resets
	 * the answer instead of storing an empty line list.
	 */
	private void SetSignatureToQuestion(ConductSurveyParameters inCsp) {
		 //set back to the Question
	    if (mSketch.getHasSigniture()) {
	    	ArrayList<Point[]> lines = mSketch.getLines();
	    	inCsp.getQuestion().getCurrSubjectAnswer().setTextAnswer(SignatureControl.GetLinesAsString(lines));
	    }
	    else {
	    	inCsp.getQuestion().getCurrSubjectAnswer().Reset();
	    }
	}
	
}

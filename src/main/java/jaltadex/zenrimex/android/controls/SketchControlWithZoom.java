/*
 * Builds a vertical control for drawing over a tiled, zoomable image loaded from a file, with
 * buttons that switch between paint and zoom modes, clear the strokes and open a full-screen
 * editor. The constructor inflates the layout and initialises the TouchAndPaintImageView. It then
 * opens the image file as a stream and hands it, with the optional listener, to
 * TileBitmapDrawable. Strokes move in and out as lists of point arrays through getLines and
 * setLines, and SaveSketch writes the image to a new attachment file. With a question container
 * present, the full-screen button first writes the current strokes into the question's answer
 * text, starts the full-screen form, and on an OK result reloads the strokes from that answer.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jaltadex.zenrimex.FullScreenSketchForm;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.controls.TileBitmap.ISketchable;
import jaltadex.zenrimex.android.controls.TileBitmap.ITileBitmapDrawableInitializeListener;
import jaltadex.zenrimex.android.controls.TileBitmap.TileBitmapDrawable;
import jaltadex.zenrimex.android.controls.TileBitmap.TouchAndPaintImageView;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.managers.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SketchControlWithZoom extends LinearLayout implements ISketchable
{

    /**
     * Supplies the CSP ticket and starts the full-screen activity; when it is null no question
     * lookups happen and the full-screen button does nothing.
     */
    protected IQuestionContainer mQControl;
    TouchAndPaintImageView mImage;
    ImageButton            mZoomButton;
    ImageButton            mPaintButton;
    Button                 mClearButton;
    ImageButton            mFullScreenButton;
    /**
     * Ticket used to look up the ConductSurveyParameters; if it is still null when the full-screen
     * form returns OK, it is taken from the result's extras.
     */
    Guid                   mCsp;

    public SketchControlWithZoom(Context inContext, String inFileName,
                                 boolean inFullScreenMode, IQuestionContainer inContainer,
                                 ITileBitmapDrawableInitializeListener inListner, long inMaxIamgePixelAmount)
    {
        super(inContext);

        mQControl = inContainer;

        ExecuteQuestion question = null;
        ConductSurveyParameters csp = null;
        // Without a container, csp and question stay null, so the missing-file messages below are
        // skipped rather than dereferencing question.
        if (mQControl != null)
        {
            mCsp = mQControl.getCSPTicket();
            csp = UILogic.GetInstance().GetCSPParams(mCsp);
            question = csp.getQuestion();
        }

        // Passing this as the root attaches the layout's children to this control, which the
        // findViewById calls below rely on.
        inflate(inContext, R.layout.signature_control_with_zoom, this);

        // Final copies so the anonymous full-screen click listener can capture them.
        final String inFinalName = inFileName;
        final long inFinalPixels = inMaxIamgePixelAmount;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        setOrientation(LinearLayout.VERTICAL);

        // set the min height of the control, but limit to max of 500
        setMinimumHeight(Math.min(displayMetrics.heightPixels / 3, 500));
        // Both minimums are capped: on a 1920x1080 screen the height is min(640, 500) = 500 and
        // the width min(1000, 1080) = 1000; on a 720-pixel-wide screen the width is 720.
        setMinimumWidth(Math.min(1000, displayMetrics.widthPixels));

        mImage = (TouchAndPaintImageView) findViewById(R.id.SignatureControlWithZoomImage);
        // The image view gets the file name and pixel limit here, before the stream is attached at
        // the end of the constructor.
        mImage.Init(inFileName, inMaxIamgePixelAmount, false);
        mZoomButton = (ImageButton) findViewById(R.id.SignatureControlWithZoomZoom);
        mPaintButton = (ImageButton) findViewById(R.id.SignatureControlWithZoomPaint);
        // Stays null when the name is empty or the file cannot be opened, and that null is what
        // gets passed to attachTileBitmapDrawable.
        InputStream is = null;
        if (!inFileName.isEmpty())
        {
            try
            {
                is = new FileInputStream(inFileName);
            } catch (FileNotFoundException e)
            {
                // A missing file is reported only as an emulator message, and only when a question
                // context exists; construction carries on either way.
                if (csp != null)
                    csp.getSurvey().DoEmulatorMessage(
                            String.format(
                                    "Sketch question with zoom file not found Question[%s] Iteration[%s] IterationValue[%s]",
                                    question.getID(), question.getCurrSubjectAnswer()
                                                              .getIterationIdx(), question
                                            .getCurrSubjectAnswer().getIterationValue()));
            }
        } else if (csp != null)
        {
            csp.getSurvey().DoEmulatorMessage(
                    String.format(
                            "Sketch question with zoom no file name Question[%s] Iteration[%s] IterationValue[%s]",
                            question.getID(), question.getCurrSubjectAnswer().getIterationIdx(),
                            question.getCurrSubjectAnswer().getIterationValue()));
        }

        // The control starts in paint mode, so the paint button shows pressed and is made
        // non-focusable to match setPaintMode(true).
        mPaintButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pressed));
        mPaintButton.setFocusable(false);
        mImage.setPaintMode(true);


        // The zoom and paint buttons are mutually exclusive: each click sets the image mode and
        // swaps the pressed/normal backgrounds and the focusability of the two buttons.
        mZoomButton.setOnClickListener(new OnClickListener()
          {

              @Override
              public void onClick(View v)
              {
                  mImage.setPaintMode(false);
                  mZoomButton.setBackgroundDrawable(getResources().getDrawable(
                          R.drawable.btn_pressed));
                  mPaintButton.setBackgroundDrawable(getResources().getDrawable(
                          R.drawable.btn_normal));
                  mPaintButton.setFocusable(true);
                  mZoomButton.setFocusable(false);
              }
          });

        mPaintButton.setOnClickListener(new OnClickListener()
          {

              @Override
              public void onClick(View v)
              {
                  mImage.setPaintMode(true);
                  mPaintButton.setBackgroundDrawable(getResources().getDrawable(
                          R.drawable.btn_pressed));
                  mZoomButton.setBackgroundDrawable(getResources().getDrawable(
                          R.drawable.btn_normal));
                  mPaintButton.setFocusable(false);
                  mZoomButton.setFocusable(true);
              }
          });

        mClearButton = (Button) findViewById(R.id.SignatureControlWithZoomClearButton);
        mClearButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mImage.Clear();
                }
            });

        mFullScreenButton = (ImageButton) findViewById(R.id.SignatureControlWithZoomFullScreen);
        // Embedded use wires the button to open the full-screen editor with the same file name and
        // pixel limit this control was built with.
        if (!inFullScreenMode)
            mFullScreenButton.setOnClickListener(new OnClickListener()
              {
                  @Override
                  public void onClick(View v)
                  {
                      DoFullScreen(getContext(), inFinalName, inFinalPixels);
                  }
              });
        else
            // in full screen mode the full screen button is removed from its parent
            ((LinearLayout) mFullScreenButton.getParent()).removeView(mFullScreenButton);

        // Init the touch-and-zoom logic using the attached view, the bitmap stream and an optional
        // callback to the caller
        TileBitmapDrawable.attachTileBitmapDrawable(mImage, is, null, inListner);

        UIHelper.ConvertToTransSLD(mFullScreenButton);
        UIHelper.ConvertToTransSLD(mClearButton);
    }

    /**
     * The listener is forwarded to the image view, which is where stroke changes are detected.
     */
    public void setAnswerChangedListner(TouchAndPaintImageView.SignitureChangedZoom inListner)
    {
        mImage.SetChangedListen(inListner);
    }

    @Override
    public ArrayList<Point[]> getLines()
    {
        return mImage.getLines();
    }

    @Override
    public boolean getHasSigniture()
    {
        return mImage.getHasSketch();
    }

    /**
     * Creates a new subject attachment file with prefix "sign" and suffix ".png" and saves the
     * image into it; an IOException from either step returns null, so callers must check for null.
     */
    public File SaveSketch()
    {
        File retVal;
        try
        {
            retVal = FileManager.GetInstance().GetSbjAttachFile("sign", ".png");
            mImage.Save(retVal);
        } catch (IOException e)
        {
            retVal = null;
        }
        return retVal;

    }

    public void setLines(ArrayList<Point[]> inLines)
    {
        mImage.SetLines(inLines);
    }

    public void RecycleBitmaps()
    {
        mImage.RecycleBitmaps();
    }

    /**
     * Without a container there is no way to start an activity or reach the question, so the
     * method returns silently.
     */
    private void DoFullScreen(Context context, String inFileName, long inMaxIamgePixelAmount)
    {

        if (mQControl == null)
            return;

        Intent intent = FullScreenSketchForm.GetSignatureControlWithZoomIntent(context, inFileName,
                mCsp, inMaxIamgePixelAmount);
        // Store the current sketch in the question before opening the full screen form
        ConductSurveyParameters csp = UILogic.GetInstance().GetCSPParams(mCsp);
                // If the ticket no longer resolves to parameters, the form still opens but the
                // current strokes are not stored first.
                if (csp != null)
                    SetSignatureToQuestion(csp);

                // The callback runs after the form closes; a result that is not OK leaves the
                // strokes on this control untouched.
                mQControl.DoStartActivity(intent, new IntentResultRunnable()
                        {
                            @Override
                            public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam)
                            {
                                if (inOK)
                                {
                                    if (mCsp == null) {
                        // grab the CSP ticket from the result (if not already set)
                                    Bundle extras = intent.getExtras();
                                     mCsp = extras.getParcelable("CSPTicket");
                                    }

                                                            // The form was closed using OK --> load the lines
                                                            // from the question answer

                                    ConductSurveyParameters csp = UILogic.GetInstance().GetCSPParams(mCsp);

                                    // The answer text is parsed with SignatureControl's string
                                    // format, the same one SetSignatureToQuestion writes, and the
                                    // parsed strokes replace those on the image.
                                    ArrayList<Point[]> lines = SignatureControl.GetStringAsPointList(csp.getQuestion().getCurrSubjectAnswer().getTextAnswer());
                                                            mImage.SetLines(lines);
                                }
                            }
                        },null);

    }

    /**
     * Serialises the strokes into the current subject answer text; when nothing is drawn the
     * answer is reset instead of holding an empty stroke string.
     */
    private void SetSignatureToQuestion(ConductSurveyParameters inCsp)
    {
        if (getHasSigniture())
        {
            ArrayList<Point[]> lines = getLines();
            inCsp.getQuestion().getCurrSubjectAnswer().setTextAnswer(SignatureControl.GetLinesAsString(lines));
        } else
            inCsp.getQuestion().getCurrSubjectAnswer().Reset();
    }

}

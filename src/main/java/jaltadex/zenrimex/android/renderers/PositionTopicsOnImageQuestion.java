/*
 * Renders a question in which the respondent places topic labels on a target image, and stores
 * each placement in the subject answer. Render loads the config and the saved answer, and records
 * which topics were displayed. It then decodes the target and pin bitmaps and builds one
 * PositionableContent per visible topic, seeded from any saved position, for
 * PositionTermsOnImageControl. The control calls back OnTermPositioned and OnTermUnPositioned,
 * which add or remove TopicOnImagePositioning entries and save the answer on every change.
 * Positions are stored in a configurable normalized space: GetNormalizedPosition converts on save,
 * and NormalizePointToTarget undoes it on load. The callbacks depend on mAnswer, mTermTopics and
 * mControl, which Render sets up.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.drawables.TextImageDrawable;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.logic.PositionTopicsOnImageAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.QuestionConfig.ImageOrigin;
import jaltadex.zenrimex.logic.QuestionConfig.PositionTopicsOnImageConfig;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.TopicOnImagePositioning;
import jaltadex.zenrimex.logic.eQuestionCustomImages;

import java.util.ArrayList;
import java.util.HashMap;

public class PositionTopicsOnImageQuestion extends AndroidQuestion implements PositionTermsOnImageControl.TermPositionedListener
{

    Context mContext;
    PositionTopicsOnImageConfig mConfig; // question configuration
    PositionTopicsOnImageAnswer mAnswer; // answer loaded from the subject answer
    OrientationEventListener mOrientationListener;
    SampledBitmap mTargetBitmap;
    SampledBitmap mPinBitmap;
    PositionTermsOnImageControl mControl;
    ControlContainer mControlContainer;

    /**
     * PositionableContent does not override equals or hashCode, so lookups match the exact
     * instance created in Render and handed to the control.
     */
    HashMap<PositionableContent, Topic> mTermTopics; // Will hold what term(=Topic) corresponds to which PositionableContent




    public PositionTopicsOnImageQuestion(Question inQuestion)
    {
        super(inQuestion);
    }

    @Override
    public void Render()
    {
        // The saved answer is loaded before anything is drawn, so GetCurrentTopicPosition can
        // restore earlier placements.
        mContext = mAnswerPanel.getContext();
        mConfig = PositionTopicsOnImageConfig.LoadFromQuestion(mLogicQuestion);
        mAnswer = PositionTopicsOnImageAnswer.LoadFromSubjectAnswer(getCurrSubjectAnswer());
        getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
        getCurrSubjectAnswer().setTopicsOrder(mLogicQuestion.GetTopicsOrderString());

        // store the displayed topic order on the answer
        ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
        // Visibility is tested by topic index, but the stored order lists topic IDs, in getTopics
        // order.
        ArrayList<Integer> displayOrder = new ArrayList<Integer>();
        for (Topic topic : getTopics())
        {
            if (!invisibleTopics.contains(topic.getIndex()))
            {
                displayOrder.add(topic.getID());
            }
        }
        mAnswer.DisplayedTopicOrder = displayOrder;
        mAnswer.Save(getCurrSubjectAnswer());

        String path = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblTopicsOnImage_Target.toString(), false);
        mTargetBitmap = UIHelper.DecodeBitmap(mContext, getEngine(), mLogicQuestion, path);

        //Load the pin icon
        path = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblTopicsOnImage_Pin.toString(), false);
        // Without a custom pin attachment, the bundled point_scan_24 drawable is used, and its
        // intrinsic size serves as the original size.
        if (DotNetToJavaStringHelper.isNullOrEmpty(path))
        {
            mPinBitmap = new SampledBitmap();
            Drawable draw = mContext.getResources().getDrawable(R.drawable.point_scan_24);
            mPinBitmap.Bitmap = ((android.graphics.drawable.BitmapDrawable)draw).getBitmap();
            mPinBitmap.OriginalHeight = draw.getIntrinsicHeight();
            mPinBitmap.OriginalWidth = draw.getIntrinsicWidth();
        }
        else
        {
            mPinBitmap = UIHelper.DecodeBitmap(mContext, getEngine(), mLogicQuestion, path);
        }

        // Recomputed for each visible topic in the loop below; 1 is only the value if no topic is
        // visible.
        int textSize = 1;

        Context ctx = mAnswerPanel.getContext();
        ArrayList<PositionableContent> terms = new ArrayList<PositionableContent>();
        
        mTermTopics = new HashMap<PositionableContent, Topic>();

        // Regions come from the HTMLMap JSON; Parse returns an empty, non-null set when there is
        // none.
        PositionTopicsOnImageRegions regions = PositionTopicsOnImageRegions.Parse(mConfig.HTMLMap);
        // prepare the "terms" for the control
        for (Topic topic : getTopics())
        {
            if (!invisibleTopics.contains(topic.getIndex()))
            {
                textSize = StyleHelper.GetTopicTextSizePx(ctx, this);

                CharSequence sequence;
                if (getUseHTMLInAnswersAndTopics(topic))
                {
                    sequence = GetITextAsHTML(ctx, topic, null);
                } else {
                    sequence=GetIText(topic);
                }

                TextImageDrawable drawable = new TextImageDrawable(sequence, textSize, Color.BLACK, null);
                PositionableContent positionable = new PositionableContent();
                positionable.Content = drawable;
                // Out parameters that stay null when the topic has no saved entry, so an unplaced
                // term starts with a null Position and Region.
                RefObject<PointF> position=new RefObject<PointF>((PointF) null);
                RefObject<PositionTopicsOnImageRegion> region=new RefObject<PositionTopicsOnImageRegion>((PositionTopicsOnImageRegion) null);
                GetCurrentTopicPosition(topic.getID(), regions, position, region);
                positionable.Position = position.argvalue;
                positionable.Region = region.argvalue;
                terms.add(positionable);
                // Each term is mapped back to its topic so the positioning callbacks can find the
                // topic ID.
                mTermTopics.put(positionable, topic);
            }
        }

        mControlContainer = new ControlContainer(mContext);

        mControl = new PositionTermsOnImageControl(this, ctx, mTargetBitmap, mConfig.IgnoreTransparentRegions, mConfig.UnorderedMode, regions, mPinBitmap, terms);
        mControl.AddOnPositionedListener(this);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mControlContainer.addView(mControl, layParams);
        mAnswerPanel.addView(mControlContainer);
        // Any orientation change only forces a re-measure, so ControlContainer recomputes its
        // height cap.
        mOrientationListener = new OrientationEventListener(mContext)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // force a new layout pass on orientation change
                if (mControlContainer != null)
                {
                    mControlContainer.requestLayout();
                }
            }
        };
        // Enabled here and disabled in DetachSpecific, so each Render/Detach pair owns exactly one
        // listener.
        mOrientationListener.enable();
    }


    @Override
    protected boolean getSpecificWasAnsweredCorrectly()
    {
        // A question counts as correct only if the base class reports it answered and all topics
        // are positioned.
        return super.getWasAnswered() && AllTopicsPositioned();
    }

    /**
     * True when the number of saved placements equals the number of visible terms, or always in
     * unordered mode; for example, 2 of 3 placed gives false unless UnorderedMode is set.
     */
    boolean AllTopicsPositioned()
    {
        return (mAnswer.Topics.size() == mTermTopics.size()) || mConfig.UnorderedMode;
    }

    /**
     * Uses the first saved entry for the topic ID. The region is matched by RIdx against the
     * parsed regions; if none matches, outRegion stays null while outPosition is still set.
     */
    public void GetCurrentTopicPosition(int inTopicID, PositionTopicsOnImageRegions inRegions, RefObject<PointF> outPosition, RefObject<PositionTopicsOnImageRegion> outRegion)
    {
        // in case there is an existing position for given topic, use it
        for (TopicOnImagePositioning info : mAnswer.Topics)
        {
            if (info.TopicID == inTopicID)
            {
                PositionTopicsOnImageRegion temp = null;
                if ((inRegions != null) && (inRegions.getRegions() != null) && (inRegions.getRegions().length > 0))
                {
                    for (PositionTopicsOnImageRegion r : inRegions.getRegions())
                    {
                        if (r.getIndex() == info.RIdx)
                        {
                            temp = r;
                            break;
                        }
                    }
                }

                if (temp != null)
                {
                    // A fresh region carrying only the index and title, so the points added below
                    // do not go into the parsed region's list.
                    outRegion.argvalue = new PositionTopicsOnImageRegion(temp.getIndex(), temp.getTitle());
                }

                outPosition.argvalue = new PointF(info.X, info.Y);
                // The stored X/Y are in normalized space and are converted back to target-bitmap
                // pixels here.
                NormalizePointToTarget(outPosition);
                if (temp != null)
                {
                    for (Point p : temp.getPoints())
                    {
                        RefObject<PointF> rPoint = new RefObject<PointF>(new PointF(p.x, p.y));

                        // The outline points are copied unchanged from the matched region.
                        outRegion.argvalue.getPoints().add(new Point((int)rPoint.argvalue.x, (int)rPoint.argvalue.y));
                    }
                }
                break;
            }
        }
    }

    /**
     * Reverses GetNormalizedPosition: it scales first, then flips. With NormalizedHeight 600 over
     * an original height of 300 (factor 2) and BottomLeft origin, a stored y of 400 becomes 200,
     * then 300 − 200 = 100.
     */
    private void NormalizePointToTarget(RefObject<PointF> ioPoint)
     {
        if (mConfig.NormalizedWidth != null)
        {
            double factor = mConfig.NormalizedWidth.intValue() / (double) mTargetBitmap.OriginalWidth;
            ioPoint.argvalue.x /= factor;
        }
        if (mConfig.NormalizedHeight != null)
        {
            double factor = mConfig.NormalizedHeight.intValue() / (double) mTargetBitmap.OriginalHeight;
            ioPoint.argvalue.y /= factor;
        }

        if (mConfig.TargetImageOrigin == ImageOrigin.BottomLeft)
        {
            ioPoint.argvalue.y = mTargetBitmap.OriginalHeight - ioPoint.argvalue.y;
        }
    }


    /**
     * Runs after the base class. Only when mQControl exists does it reset the node if nothing was
     * placed, or otherwise add this page's time to the total and save.
     */
    @Override
    public void FinishQuestion()
    {
        super.FinishQuestion();
        if (mAnswer != null)
        {
            if (mQControl != null)
            {
                if (mAnswer.Topics.size() == 0)
                {
                    // There's no data in Topics, reset the node.
                    ResetSubjectAnswer();
                }
                else
                {
                    mAnswer.TotalTimeOnQuestion = mAnswer.TotalTimeOnQuestion + mQControl.GetTimeOnPage();
                    mAnswer.Save(getCurrSubjectAnswer());
                }
            }
        }
    }

    @Override
    protected void DetachSpecific(boolean inIsResume)
    {
        super.DetachSpecific(inIsResume);
        // Stops orientation callbacks before the references are dropped; a later Render creates a
        // new listener.
        mOrientationListener.disable();
        mOrientationListener = null;
        mTargetBitmap = null;
        mPinBitmap = null;
        mControlContainer = null;
        mControl = null;

    }

    /**
     * Records one placement: the elapsed time is the saved total plus the current page time, and
     * the position is normalized, then truncated to int.
     */
    @Override
    public void OnTermPositioned(PositionableContent inTerm)
    {
        long time = mAnswer.TotalTimeOnQuestion + mQControl.GetTimeOnPage();
        Topic topic = mTermTopics.get(inTerm);
        TopicOnImagePositioning topicAnswer = new TopicOnImagePositioning();
        topicAnswer.TopicID = topic.getID();
        topicAnswer.TimeToAnswer = time;
        topicAnswer.PositionColor = inTerm.PositionColor;
        double[] normalizedPos = GetNormalizedPosition(inTerm.Position);
        topicAnswer.X = ((int) normalizedPos[0]);
        topicAnswer.Y = ((int) normalizedPos[1]);
        // Region index and title are stored only when the term landed inside a region.
        if (inTerm.Region != null)
        {
            topicAnswer.RIdx = inTerm.Region.getIndex();
            topicAnswer.RTit = inTerm.Region.getTitle();
        }
        // Appended, not replaced, and saved at once so the subject answer always mirrors the
        // current placements.
        mAnswer.Topics.add(topicAnswer);
        mAnswer.Save(getCurrSubjectAnswer());

        OnAnswerUpdated();

        // Fires when the placement count reaches the number of visible terms, matching the first
        // test in AllTopicsPositioned.
        if (mAnswer.Topics.size() == mTermTopics.size())
        {
            // Wait half a second before reporting the question as answered
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
                }
            };
            // Posted on the control's view so OnAnswered runs on the UI thread 500 ms later.
            mControl.postDelayed(r, 500);
        }
    }

    /**
     * The loop has no break, so the last entry for the topic ID is removed; the answer is saved
     * and notified only when something was removed.
     */
    @Override
    public void OnTermUnPositioned(PositionableContent inTerm)
    {
        Topic topic = mTermTopics.get(inTerm);
        TopicOnImagePositioning toRemove = null;
        for (TopicOnImagePositioning info : mAnswer.Topics)
        {
            if (info.TopicID == topic.getID())
            {
                toRemove = info;
            }
        }
        if (toRemove != null)
        {
            mAnswer.Topics.remove(toRemove);

            mAnswer.Save(getCurrSubjectAnswer());

            OnAnswerUpdated();
        }

    }

    /**
     * Reads from the decoded target bitmap; Bitmap.getPixel throws when x or y lie outside it.
     */
    int GetPixelColor(int x, int y)
    {
        return mTargetBitmap.Bitmap.getPixel(x, y);
    }


    /**
     * Converts bitmap pixels to the stored space: it flips y first for BottomLeft origin, then
     * scales each axis by normalized size over original size. For example, x 200 with
     * NormalizedWidth 1000 over an original width of 500 becomes 400.
     */
    double[] GetNormalizedPosition(PointF inImagePosition)
    {
        double x = inImagePosition.x;
        double y = inImagePosition.y;
        if (mConfig.TargetImageOrigin == ImageOrigin.BottomLeft)
        {
            y = mTargetBitmap.OriginalHeight - y;
        }
        if (mConfig.NormalizedWidth != null)
        {
            double factor = mConfig.NormalizedWidth.intValue() / (double) mTargetBitmap.OriginalWidth;
            x = x * factor;
        }
        if (mConfig.NormalizedHeight != null)
        {
            double factor = mConfig.NormalizedHeight.intValue() / (double) mTargetBitmap.OriginalHeight;
            y = y * factor;
        }
        double[] retval = new double[2];
        retval[0] = x;
        retval[1] = y;

        return retval;
    }

    /**
     * Layout wrapper that caps the control's height at the question area's height.
     */
    class ControlContainer extends LinearLayout
    {
        public ControlContainer(Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // get max height (from orientation)
            int maxHeight = getQuestionControlHeight();
            // update measure spec

            int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            // Width is forced to the parent's size; height may grow only up to
            // getQuestionControlHeight.
            int height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            super.onMeasure(width, height);

        }

    }
}

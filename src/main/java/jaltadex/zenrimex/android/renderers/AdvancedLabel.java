/*
 * Pairs a text or compound button with an optional decoy compound button and an image, keeps the
 * decoy's checked state in step with the button, and sizes groups of such labels so their glyph,
 * text and image columns line up. SetButtons installs the listener that copies button changes onto
 * the decoy. SetView installs a click handler on the container that drives the button and decoy
 * together. AdvancedLabelLayout caps text and image widths while measuring when a row does not
 * fit. ForceParams gathers the labels of one question, measures them all and writes shared sizes,
 * visibility and image matrices back to each label, rerunning when the configuration-change
 * observable notifies it or when HandleViews posts to a parent.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jaltadex.zenrimex.QuestionForm;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.ContentAlignment;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.eTextImageRelation;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Topic;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class AdvancedLabel  
{
	/* Wraps a text/compound button together with an optional 'Decoy' glyph and an image.
	 * Checking the button also checks the 'Decoy' element.
	 */
	public enum eType
	{
		Label,
		RadioButton,
		CheckBox,
		CheckedTextView
	}
	
	/**
	 * Caller's listener; the button's checked-change listener forwards to it only while mOverride
	 * is false.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChanged;
	/**
	 * Caller's click listener; both container click handlers call it with mButton as the view, not
	 * the container that was clicked.
	 */
	private View.OnClickListener mOnClickListener;
	/**
	 * Main text view; the methods test whether it is a CompoundButton or Checkable before using
	 * any checked state.
	 */
	private TextView mButton;
	private CompoundButton mDecoy;
	private View mView;
	/**
	 * Read by the button's checked-change listener; the advanced click handler holds it true only
	 * while it sets the decoy directly.
	 */
	private boolean mOverride = false;
	public eTextImageRelation mTextImageRelation;
	private ImageView mImage;
	/**
	 * Tag put on the decoy in SetButtons, kept separate from the button's tag that setTag and
	 * getTag use.
	 */
	private static final String DECOY = "DECOY";

	/**
	 * Makes the container clickable only when inWithClickListenter is set; with it false no
	 * handler is installed here. The handlers read mButton at click time, so SetButtons must have
	 * run before the first click.
	 */
	public void SetView(View inView,ImageView inImage,boolean inWithClickListenter,boolean inWithAdvancedClickListener)
	{
		mView = inView;
		mImage = inImage;
		mView.setClickable(inWithClickListenter);
		if (inWithClickListenter)
		{
			if (inWithAdvancedClickListener)
			{
				// Advanced handler: a click anywhere on the container selects a radio button or
				// toggles a check box; any actual change fires the listener from SetButtons, which
				// mirrors it to the decoy and notifies mOnCheckedChanged.
				inView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						 if (mButton instanceof RadioButton) 
						 {
							 ((CompoundButton)mButton).setChecked(true);
						}
						else if (mButton instanceof CheckBox) 
						{
							((CompoundButton)mButton).toggle();
						}
						// Set only after the button change, so the listener still runs for that
						// change; the flag covers just the direct decoy update below.
						mOverride = true;
						if (mDecoy != null)
						{
							// A radio decoy is only ever selected here, never cleared; a check-box
							// decoy copies the button's new state.
							if (mDecoy instanceof RadioButton) 
							{
								mDecoy.setChecked(true);
							}
							else if (mDecoy instanceof CheckBox) 
							{
								mDecoy.setChecked(((CompoundButton)mButton).isChecked());
							}
						}
						mOverride = false;
						if (mOnClickListener != null)
							mOnClickListener.onClick(mButton);
					}
				});
			}
			else 
			{
				// Plain handler: no checked state changes, the click is only forwarded with
				// mButton as the source.
				inView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						if (mOnClickListener != null)
							mOnClickListener.onClick(mButton);						
					}
				});
				
			}
		}
	}

	public View getView()
	{
		return mView;
	}
	
	public void setId(int id)
	{
		mButton.setId(id);
	}
	
	public void setTag(Object inTag)
	{
		mButton.setTag(inTag);
	}
	
	public int getId()
	{
		return mButton.getId();
	}
	
	public eTextImageRelation getTextImageRelation()
	{
		return mTextImageRelation;
	}
	
	public void setTextImageRelation(eTextImageRelation mTextImageRelation)
	{
		this.mTextImageRelation = mTextImageRelation;
	}

	public Object getTag()
	{
		return mButton.getTag();
	}
	public ImageView getImage()
	{
		return mImage;
	}
	
	/**
	 * The checked-change listener is installed only when the button is a CompoundButton, so a
	 * plain TextView button never mirrors anything onto the decoy.
	 */
	public void SetButtons(TextView inButton,CompoundButton inDecoy)
	{
		mButton = inButton;
		mDecoy = inDecoy;
		if (mDecoy != null)
			mDecoy.setTag(DECOY);
		if (mButton instanceof CompoundButton) 
		{
			((CompoundButton)mButton).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					// Example: toggling a check-box button on sets the decoy checked, then calls
					// mOnCheckedChanged with true.
					if (!mOverride)
					{
						if (mDecoy != null)
							mDecoy.setChecked(isChecked);
						if (mOnCheckedChanged != null)
							mOnCheckedChanged.onCheckedChanged(buttonView, isChecked);
						// A BorderImageView is redrawn after each change; any exception from
						// invalidate is swallowed.
						if (mImage != null && mImage instanceof UIHelper.BorderImageView)
							{
							try 
							{
								mImage.invalidate();
							}
							catch (Exception e) 
							{
								// ignored
							}
							}
					}
				}
			});
		}
	}

	/**
	 * A CompoundButton button also fires the SetButtons listener here, which sets the decoy first;
	 * the decoy is then set again to the same value.
	 */
	public void setChecked(boolean inChecked)
	{
		if (mButton != null && mButton instanceof Checkable)
			((Checkable)mButton).setChecked(inChecked);		
		if (mDecoy != null && mDecoy instanceof Checkable)
			mDecoy.setChecked(inChecked);		
	}
	/**
	 * True when either the button or the decoy is checked, so a plain TextView button reports the
	 * decoy's state.
	 */
	public boolean isChecked()
	{
		return (mButton != null && mButton instanceof Checkable && ((Checkable)mButton).isChecked()) || (mDecoy != null && mDecoy.isChecked());
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener inOnCheckedChanged)
	{
		mOnCheckedChanged = inOnCheckedChanged;
	}

	public void setOnClickListener(View.OnClickListener inOnClickListener)
	{
		mOnClickListener = inOnClickListener;
	}
	
	/**
	 * Returns the main text view whatever its type, not only radio buttons.
	 */
	public TextView getRadio()
	{
		return mButton;
	}
	public CompoundButton getDecoy()
	{
		return mDecoy;
	}

	
	/**
	 * Gravity applies only when the container is a LinearLayout or a TextView; any other container
	 * ignores it.
	 */
	public void setGravity(int inGravity)
	{
		if (mView instanceof LinearLayout)
		{
			((LinearLayout)mView).setGravity(inGravity);
		}
		else if (mView instanceof TextView)
		{
			((TextView)mView).setGravity(inGravity);
		}
	}

	/**
	 * Row container for one label: measures once with unlimited max widths and, when a visible
	 * image does not fit beside the text, caps the widths and measures again.
	 */
	public static class AdvancedLabelLayout extends LinearLayout 
	{
    	private static final String TAG = "EvenLayout";
		private static boolean DEBUG = false;

		/**
		 * When true, the image is capped in the shrink step even when the text comes first.
		 */
		private boolean mRTL = false;
		private AdvancedLabel mAdvancedLabel;
		
			public AdvancedLabelLayout(Context context,boolean inRTL,AdvancedLabel inAdvancedLabel) 
			{
				super(context);
				mRTL = inRTL;
				mAdvancedLabel = inAdvancedLabel;
			}

		    public static void setDebug(boolean debug)
			{
				DEBUG = debug;
			}
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				// reset the max widths before the first measure
				if (mAdvancedLabel != null && mAdvancedLabel.getRadio() != null && mAdvancedLabel.getImage() != null)
				{
					// Max widths are reset before each measure, so a cap from an earlier narrower
					// pass does not stay once more space is available.
					mAdvancedLabel.getRadio().setMaxWidth(Integer.MAX_VALUE);
					mAdvancedLabel.getImage().setMaxWidth(Integer.MAX_VALUE);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					int availableWidth =   View.MeasureSpec.getSize(widthMeasureSpec);

					if (availableWidth > 0 && mAdvancedLabel.getImage().getVisibility() != View.GONE && mAdvancedLabel.getImage().getDrawable() != null)
					{
	            		
	            		int occupiedWidth = 0;

	            		if (mAdvancedLabel.getDecoy() != null)
	            			occupiedWidth += mAdvancedLabel.getDecoy().getMeasuredWidth();
	            		boolean imageBeforeText;
	            		{
	            			imageBeforeText = mAdvancedLabel.getTextImageRelation() == eTextImageRelation.ImageBeforeText;
	            		}
	            		// Occupied width is the decoy's measured width plus a fixed 10 pixels for
	            		// margins.
	            		occupiedWidth += 10; // Margins
	            		
						// Example: available 400, decoy 40 so occupied 50, image 200, text 180:
						// 50+200+180 is 430, over 400, so text is capped at 200 and, for RTL or
						// image-first, the image at 200-50 = 150. With image-first and a 160
						// image, 50+160 = 210 exceeds 200, so the shrink runs even when the total
						// fits.
						if (occupiedWidth + mAdvancedLabel.getImage().getDrawable().getIntrinsicWidth() + mAdvancedLabel.getRadio().getMeasuredWidth() > availableWidth ||
								imageBeforeText && occupiedWidth + mAdvancedLabel.getImage().getDrawable().getIntrinsicWidth() > availableWidth * 0.5)
						{
							// Shrink Radio to 50%
	            			mAdvancedLabel.getRadio().setMaxWidth((int) (availableWidth * 0.5));
							if (mRTL || imageBeforeText)
								mAdvancedLabel.getImage().setMaxWidth((int) (availableWidth*0.5) - occupiedWidth);
	                		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
						}
					}
				}
				else
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

	/**
	 * Shared layout settings for all labels of one question. Only when the question uses advanced
	 * rendering and advanced answer/topic alignment and is not max-diff does it observe
	 * configuration changes and accept views; otherwise EnabledByQuestion stays false, Views stays
	 * null and AddView and the layout pass do nothing.
	 */
	public static class ForceParams implements Observer
	{
		public eTextImageRelation TextImageRelation = eTextImageRelation.ImageBeforeText;
		/**
		 * Gravity derived from the question's text alignment; stays 0 when not enabled.
		 */
		public int TextAlign = 0;
		private ContentAlignment ImageAlign;
	    /**
	     * Largest sizes found by the last layout pass; each pass resets them to zero first.
	     */
	    private int ImageWidth = 0;
	    private int ImageHeight = 0;
		private int TextWidth = 0;
	    private int TextHeight = 0;
	    private  int GlyphWidth = 0;
	    private int GlyphHeight = 0;
		public boolean EnabledByQuestion = false;
		private AndroidSurvey mAndroidSurvey;
		private ArrayList<AdvancedLabel> Views; 

		public ForceParams(AndroidQuestion inQuestion)
		{
			mAndroidSurvey = inQuestion.getAndroidSurvey();
			if (inQuestion.getLogicQuestion().getEffectiveUseAdvancedRenderingMode() && inQuestion.getLogicQuestion().getEffectiveUseAdvancedAnswerTopicAlignment() && !inQuestion.getLogicQuestion().getEffectiveRenderAsMaxDiff())
			{
				// Registered so update reruns the layout pass whenever that observable notifies.
				QuestionForm.sConfigurationChanged.addObserver(this);
				EnabledByQuestion = true;
				TextImageRelation = eTextImageRelation.forValue(inQuestion.getLogicQuestion().getTextImageRelation());
				TextAlign = UIHelper.GetGravityFromContentAlignment(ContentAlignment.forValue(inQuestion.getLogicQuestion().getTextAlign()),inQuestion);
				ImageAlign = ContentAlignment.forValue(inQuestion.getLogicQuestion().getImageAlign());
				Views = new ArrayList<AdvancedLabel>();
				// For right-to-left questions, unless the global setting forbids RTL controls,
				// left and right image alignments swap; vertical position and centered alignments
				// stay.
				if (inQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlRTL())
				{
					switch (ImageAlign) {
					case BottomLeft:
						ImageAlign = ContentAlignment.BottomRight;
						break;
					case BottomRight:
						ImageAlign = ContentAlignment.BottomLeft;
						break;
					case MiddleLeft:
						ImageAlign = ContentAlignment.MiddleRight;
						break;
					case MiddleRight:
						ImageAlign = ContentAlignment.MiddleLeft;
						break;
					case TopLeft:
						ImageAlign = ContentAlignment.TopRight;
						break;
					case TopRight:
						ImageAlign = ContentAlignment.TopLeft;
						break;
					default:
						break;
					}
				}
				// Runs after the relation is read, and may replace an above/below relation with
				// image-first when no images exist.
				FixTextImageRelation(inQuestion);
			}
		}

		private void FixTextImageRelation(AndroidQuestion inQuestion)
		{
			/* No images at all - and image position is above/below only a specific height is needed for it
			 * however, this image is empty - hence adding this height ends up with empty space.
			 * disabling the "above/below" in this case
			 */ 
			if (((TextImageRelation == eTextImageRelation.ImageAboveText) || (TextImageRelation == eTextImageRelation.TextAboveImage)) && 
					inQuestion.getLogicQuestion().getHtmlAnswersAttachmentSourceID() == -1 && 
					inQuestion.getLogicQuestion().getAnswersAttachmentSourceID() == -1  && 
					inQuestion.getLogicQuestion().getHtmlTopicsAttachmentSourceID() == -1 && 
					inQuestion.getLogicQuestion().getTopicsAttachmentSourceID() == -1)
			{
				boolean hasImage = false;
				for (IAnswer answer : inQuestion.getLogicQuestion().getAnswers())
				{
					if (!DotNetToJavaStringHelper.isNullOrEmpty(answer.getImageId()))
					{
						hasImage = true;
						break;
					}
				}
				// Topics are searched only for topic questions and only when no answer image was
				// found; any non-empty image id keeps the above/below relation.
				if (!hasImage && inQuestion.getLogicQuestion().getIsTopicsQuestion())
				{
					for (Topic answer : inQuestion.getLogicQuestion().getTopics())
					{
						if (!DotNetToJavaStringHelper.isNullOrEmpty(answer.getImageId()))
						{
							hasImage = true;
							break;
						}
					}
				}

				if (!hasImage)
				{
					TextImageRelation = eTextImageRelation.ImageBeforeText;
				}
			}			
		}
	
		/**
		 * Labels are collected only while enabled.
		 */
		public void AddView(AdvancedLabel inRadioButton)
		{
			if (EnabledByQuestion)
			{
				Views.add(inRadioButton);
			}
		}

		@Override
		public void update(Observable observable, Object data)
		{
			InnerHandleViews();
		}
		/**
		 * Posting runs the pass later on the parent's UI thread rather than inside the caller.
		 */
		public void HandleViews(View inParent)
		{
			inParent.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					InnerHandleViews();
				}
			});			
		}
		/**
		 * Three passes over Views: collect the largest glyph and image sizes, measure each text at
		 * the width left over to get the largest text size, then write the shared sizes into every
		 * label.
		 */
		private void InnerHandleViews()
		{
			if (EnabledByQuestion)
			{
				TextWidth = 0;
				TextHeight = 0;
				ImageWidth = 0;
				ImageHeight = 0;
				GlyphWidth = 0;
				GlyphHeight = 0;
				// Stage 1, calculate max glyph and image width/height
				int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);		
				boolean anyDecoy = false;
				for (AdvancedLabel btn : Views)
				{
					btn.getRadio().setGravity(TextAlign);
					if (btn.getDecoy() != null)
					{
						anyDecoy = true;
						GlyphWidth = Math.max(GlyphWidth, btn.getDecoy().getMeasuredWidth());
						GlyphHeight = Math.max(GlyphHeight, btn.getDecoy().getMeasuredHeight());
					}
					if (btn.getImage() != null && btn.getImage().getDrawable() != null)
					{
						ImageHeight = Math.max(ImageHeight, btn.getImage().getDrawable().getIntrinsicHeight());
						ImageWidth = Math.max(ImageWidth, btn.getImage().getDrawable().getIntrinsicWidth());
					}
				}
				// A decoy measured zero wide but with height gets a square glyph, e.g. height 48
				// gives width 48.
				if (anyDecoy &&  GlyphWidth == 0 && GlyphHeight != 0)
					GlyphWidth =GlyphHeight;
				int initalOccupiedWidth = GlyphWidth;
				// Image width takes horizontal room only when it sits beside the text; other
				// relations reserve just the glyph.
				if (TextImageRelation == eTextImageRelation.ImageBeforeText || TextImageRelation == eTextImageRelation.TextBeforeImage)
					initalOccupiedWidth  += ImageWidth;
				for (AdvancedLabel btn : Views)
				{
					int currentWidth = btn.getView().getMeasuredWidth();
					// Example: row 600 wide, padding 10 each side, glyph 48, image 100 beside the
					// text: 600-148-20 = 432 pixels for text, before image margins.
					int widthAllowedForText = currentWidth - initalOccupiedWidth -  btn.getView().getPaddingLeft() - btn.getView().getPaddingRight();
					// In case image takes full width, it needs to "steal" some from the text - making reserving it's width more accurate
					if (btn.getImage().getDrawable() != null)
					{
						// The image's side margins come off the text width too, read as
						// LinearLayout params.
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)btn.getImage().getLayoutParams();
						widthAllowedForText -= p.rightMargin + p.leftMargin;
					}
					// A label with no room left is skipped, so it adds nothing to TextWidth or
					// TextHeight.
					if (widthAllowedForText > 0)
					{
						// Measure text with reserved width, to gain its height
						btn.getRadio().getLayoutParams().width = widthAllowedForText;
						btn.getRadio().getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						// EXACTLY at the reserved width with an unspecified height yields the
						// height of the wrapped text.
						btn.getRadio().measure(View.MeasureSpec.makeMeasureSpec(widthAllowedForText, View.MeasureSpec.EXACTLY), heightSpec);
	                    TextWidth = Math.max(TextWidth, btn.getRadio().getMeasuredWidth());
	    				TextHeight = Math.max(TextHeight, btn.getRadio().getMeasuredHeight());
					}
				}

				// Store to all items
				for (AdvancedLabel btn : Views)
				{
					LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) btn.getRadio().getLayoutParams();
					int w = TextWidth;
					int h =TextHeight;
					int imgW = ImageWidth;
					int imgH =ImageHeight;
			
					if (btn.getDecoy() != null)
					{
						btn.getDecoy().getLayoutParams().width = GlyphWidth;
						btn.getDecoy().getLayoutParams().height = GlyphHeight;
					}
		            // Runs only if some label had a drawable with positive intrinsic size;
		            // otherwise every image is hidden and text keeps the largest text size.
		            if (ImageWidth > 0 && ImageHeight > 0)
		            {
						btn.getImage().setVisibility(View.VISIBLE);
						LinearLayout view = (LinearLayout)btn.getView();
						int totalContainerWidth =  view.getMeasuredWidth();
	            		// Width for stacked layouts: the row minus glyph and horizontal padding.
	            		int availability = totalContainerWidth - GlyphWidth - btn.getView().getPaddingLeft() - btn.getView().getPaddingRight();
	            		
	            		btn.getRadio().setVisibility(View.VISIBLE);
						switch (TextImageRelation)
						{
                            // w and h end as 0, so the text takes no size and is made invisible
                            // while the image gets the largest image size.
                            case ImageOnly: // Image only - hiding the radio text
            					w = ImageWidth;	
            					h = ImageHeight;	
           						imgW = ImageWidth;
           						imgH = ImageHeight;
           						w = 0;
		        				h = 0;	        				
            					btn.getRadio().setVisibility(View.INVISIBLE);
							break;
	        			// Image above text: both span the available width; the decoy's top margin
	        			// centers it on the image, e.g. image 80 and decoy 40 gives a margin of
	        			// 20.
	        			case ImageAboveText:
        					imgH = ImageHeight;
           					imgW = availability;
       						w = availability;
	        				h = TextHeight;
	        				
	        				if(btn.getDecoy() != null) // center the Decoy with the image
		        			{
		        				LinearLayout.LayoutParams dMd = (LinearLayout.LayoutParams)btn.getDecoy().getLayoutParams();
		        				dMd.topMargin = Math.max(0, (imgH - btn.getDecoy().getMeasuredHeight()) / 2);
		        				dMd.gravity = Gravity.TOP;
		        			}
							break;
	        			// Text on top, so the decoy is centered on the text height instead.
	        			case TextAboveImage:
	        				w = availability;
	        				h = TextHeight;
	        				
           					imgW = availability;
           					imgH = ImageHeight;
	        				
	        				if(btn.getDecoy() != null) // center the Decoy with the text
		        			{
		        				LinearLayout.LayoutParams dMd = (LinearLayout.LayoutParams)btn.getDecoy().getLayoutParams();
		        				dMd.topMargin = Math.max(0, (h - btn.getDecoy().getMeasuredHeight()) / 2);
		        				dMd.gravity = Gravity.TOP;
		        			}
							break;
	        			// Overlay is handled as image-before-text: text width 0 with weight 1
	        			// fills the remaining row, and text and image share the taller of the two
	        			// heights.
	        			case Overlay:
	        			case ImageBeforeText:
        					imgW = ImageWidth;	
           					imgH = Math.max(ImageHeight,TextHeight);
           					w = 0;
	        				l.weight = 1;
	        				h = Math.max(ImageHeight,TextHeight);
	        				break;
	        			case TextBeforeImage:
	        				w = 0;
		        			l.weight = 1;
        					imgW = ImageWidth;	
           					h = Math.max(ImageHeight,TextHeight);
           					imgH = Math.max(ImageHeight,TextHeight);
		        			break;
						default:
							break;
						}
						l.width = w;
						l.height = h;
					
						LinearLayout.LayoutParams p  = (LinearLayout.LayoutParams) btn.getImage().getLayoutParams();

						p.height = imgH;
	            		p.width = imgW;
						// For alignments other than middle-center the drawable is drawn unscaled
						// through a translation; e.g. BottomRight in a 200x100 box with a 50x40
						// image moves it by 150 and 60. TopLeft keeps the identity matrix.
						if (ImageAlign != ContentAlignment.MiddleCenter && btn.getImage().getDrawable() != null)
						{
							// Position the image inside its bounds according to ImageAlign
		    		          Matrix newMatrix = new Matrix();
		    		          int origH = btn.getImage().getDrawable().getIntrinsicHeight();
		    		          int origW = btn.getImage().getDrawable().getIntrinsicWidth();
		    		          switch (ImageAlign) {
		    				case BottomLeft:
		    			          newMatrix.postTranslate(0, p.height - origH);
		    					break;
		    				case BottomRight:
			       		          newMatrix.postTranslate(p.width - origW, p.height - origH);
		    					break;
		    				case MiddleLeft:
			       		          newMatrix.postTranslate(0, (p.height - origH) / 2);
		    					break;
		    				case MiddleRight:
			       		          newMatrix.postTranslate(p.width - origW,(p.height - origH) / 2);
		    					break;
		    				case TopRight:
			       		          newMatrix.postTranslate(p.width - origW, 0);
		    					break;
		    				case BottomCenter:
			       		          newMatrix.postTranslate((p.width - origW) / 2, p.height - origH);
		    					break;
		    				case TopCenter:
			       		          newMatrix.postTranslate((p.width - origW) / 2, 0);
		    					break;
		    					default:
		    						break;
		    				}
		    		          btn.getImage().setScaleType(ImageView.ScaleType.MATRIX);
		    		          btn.getImage().setImageMatrix(newMatrix);
						}
						btn.getImage().setLayoutParams(p);
			        }
	                else
	                {
	                	// No visible image
	                	l.width = w;
	                	l.height = h;
						btn.getImage().setVisibility(View.GONE);
	                }
					btn.getRadio().setLayoutParams(l);
				}
	    	    // When images exist but no text got room, a message goes through the survey; an
	    	    // empty label list gets the no-answers text instead.
	    	    if (ImageHeight != 0 && ImageWidth != 0 && TextWidth  == 0 && TextHeight == 0 && mAndroidSurvey != null)
	    	    {
	    	    	if (Views != null && Views.size() == 0)
	    	    		mAndroidSurvey.DoEmulatorMessage("No Answers/Topics to show");
	    	    	else
	    	    		mAndroidSurvey.DoEmulatorMessage("Text of Answers/Topics of this question, will not show due to space constraints");
	    	    }
			}
		}
	}

}

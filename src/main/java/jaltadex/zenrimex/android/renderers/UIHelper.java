/*
 * Builds and styles the Android widgets that display a survey question: selectable answer rows
 * (radio, checkbox or checked text), their pictures, other-specify and numeric text boxes, and the
 * validation messages shown for them. CreateGroup drives the row path: for each visible answer it
 * calls CreateUIControl, which asks GetImageAndAlignment and GetImage for a picture and a packed
 * text/image alignment, lays out text, image and a separate indicator ("decoy") button, and
 * finishes with SetTextProps and SetTextSettings for style, size, color and custom font. Error
 * text comes from a survey format string for an eUIPartsSubType, filled with range, precision or
 * scale values. TextBoxFocusListener shows or hides the soft keyboard and shares one static flag
 * across all its instances, so a delayed hide can be cancelled when another box gains focus.
 * Smaller helpers derive a day/month date pattern, name the screen density and size, and wrap a
 * view with before/after text.
 */
package jaltadex.zenrimex.android.renderers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import jaltadex.zenrimex.AttachmentViewer;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.eDimProps_AnswerRuntime;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.eDimProps_QuestionRuntime;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.renderers.AdvancedLabel.AdvancedLabelLayout;
import jaltadex.zenrimex.android.renderers.AdvancedLabel.ForceParams;
import jaltadex.zenrimex.android.renderers.AdvancedLabel.eType;
import jaltadex.zenrimex.android.renderers.HelperClasses.IWrappedOtherSpec;
import jaltadex.zenrimex.android.renderers.HelperClasses.LinearWrappedView;
import jaltadex.zenrimex.android.renderers.HelperClasses.SimpleWrappedView;
import jaltadex.zenrimex.android.renderers.HelperClasses.TextDrawable;
import jaltadex.zenrimex.compatability.ContentAlignment;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.ThreadSafeSimpleDateFormat;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.eTextImageRelation;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.eQuestionExtraLabel;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Attachment;
import jaltadex.zenrimex.logic.Attachments;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyLanguage;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Typefaces;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eOtherSpecifyType;
import jaltadex.zenrimex.logic.eQuestionFontStyle;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.UIHelperBase;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class holds no instance fields; its one static field is a stateless click listener shared by
 * every view it is attached to.
 */
public class UIHelper extends UIHelperBase
{
	// Forwards clicks to the parent view
	private static View.OnClickListener sParentClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// getParent returns a ViewParent, which need not be a View, so the cast is guarded;
			// the parent's own click handling then runs as if it had been tapped, which lets
			// images and sub-rows inside an answer row select that row.
			if (v.getParent() != null && v.getParent() instanceof View)
			{
				((View)v.getParent()).performClick();
			}
		}
	};

	/**
	 * Narrows a numeric box to fit its range when the provider asks for short numeric text boxes;
	 * otherwise the view is returned untouched. The width in ems is the longer of the two bounds
	 * written as whole numbers, plus one, plus five more when decimals are allowed: range -5..1000
	 * gives max(2, 4) + 1 = 5 ems, or 10 with floats. The caller must add the returned view, which
	 * under RTL is a new container rather than the box itself.
	 */
	public static View SetNumericEditWidth(ExecuteQuestion inQues, IWrappedOtherSpec inText)
	{
		View retVal = inText.getView();
		if (inQues.getExecutionProvider().getShortNumericTextbox())
		{
			if (inQues.getRTL())
			{
				// A full-width container with right gravity pushes the wrap-content box to the
				// right edge; without it the narrow box would sit at the left in an RTL question.
				LinearLayout container = new LinearLayout(retVal.getContext());
				container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				container.setGravity(Gravity.RIGHT);
				container.addView(retVal);
				retVal = container;
			}
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The wrap-content params go on the box itself, not on the container, so the ems value
			// decides its width.
			inText.getView().setLayoutParams(params);
			// Long.toString keeps the minus sign, so a negative bound counts it as a character;
			// any fraction is dropped by the cast.
			int ems = Math.max(Long.toString((long)inQues.getRangeMin()).length(), Long.toString((long)inQues.getRangeMax()).length()) + 1;
			if (inQues.getLogicQuestion().mAllowFloat)
				ems += 5;
			inText.setEms(ems);
		}
		return retVal;
	}

	/**
	 * Both variants accept a sign; only inAllowFloat adds the decimal flag, so integer boxes offer
	 * no decimal point on the numeric keyboard.
	 */
	public static void SetNumericEdit(EditText inText, boolean inAllowFloat)
	{
		if (inAllowFloat)
			inText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		else
			inText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * Builds a radio group holding one AdvancedLabel per visible answer and returns it already
	 * attached to inParent. Selectable other-specify answers get a hidden text box placed right
	 * after their row and stored in ioOtherSpecViews under the answer ID, with inTWatcher
	 * attached; passing null for the map skips these boxes.
	 */
	public static AdvancedRadioGroup CreateGroup(Context inContext, ViewGroup inParent, AndroidQuestion inQuestion, ArrayList<Answer> inAnswers,
			ArrayList<Integer> inInvisibleIndices, HashMap<Integer, IWrappedOtherSpec> ioOtherSpecViews,
			AdvancedRadioGroup.OnCheckedChangeListener inListner, TextWatcher inTWatcher)
	{
		AdvancedRadioGroup retVal = new AdvancedRadioGroup(inContext);
		retVal.setOnCheckedChangeListener(inListner);
		inParent.addView(retVal, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		int altSpace;

		// The per-question answer space wins when positive, otherwise the global custom space is
		// used; either is multiplied by the aRatio dimension truncated to whole pixels, so a space
		// of 3 with aRatio 2.0 gives a 6 px bottom margin.
		if (inQuestion.getLogicQuestion().getAnswerSpace() > 0)
			altSpace = inQuestion.getLogicQuestion().getAnswerSpace() * (int)inContext.getResources().getDimension(R.dimen.aRatio);
		else
			altSpace = GenInfo.GetInstance().getCustomSpaceBetweenAnswers() *
					(int)inContext.getResources().getDimension(R.dimen.aRatio);

		// One ForceParams is shared by all rows of the group; each CreateUIControl call registers
		// its label through AddView, and HandleViews runs once every row exists.
		AdvancedLabel.ForceParams forceParams = new AdvancedLabel.ForceParams(inQuestion);

		boolean isFirst = true;
		for (Answer ans : inAnswers)
		{
			if (inInvisibleIndices.indexOf(ans.getIndex()) == -1)
			{
				AdvancedLabel.eType type = AdvancedLabel.eType.RadioButton;
				// Only the first visible answer is checked for single-as-checkbox mode; when it
				// matches, that row becomes a checkbox and the group is flagged with
				// SetIsCheckbox.
				if (isFirst && inQuestion.ShouldShowSingleAsCheckbox())
				{
					type = AdvancedLabel.eType.CheckBox;
					retVal.SetIsCheckbox(true);
				}
				isFirst = false;
				AdvancedLabel btn = CreateUIControl(inContext, retVal, inQuestion, ans, type, forceParams);
				// The view ID is the answer ID and the tag is the Answer, so a checked-change
				// listener can map the checked view back to its answer.
				btn.setId(ans.getID());
				btn.setTag(ans);
				if (altSpace > 0)
				{
					// CreateUIControl always sets LinearLayout params on the row's root view, so
					// this cast holds; only the bottom margin is changed before the row is added.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn.getView().getLayoutParams();
					params.bottomMargin = altSpace;
					retVal.addView(btn.getView(), params);
				}
				else
				{
					retVal.addView(btn.getView());
				}
				// Non-selectable rows are added for display only: they are not passed to SetView
				// and never get an other-specify box.
				if (!inQuestion.getExecutionProvider().NotSelectable(ans))
				{
					retVal.SetView(btn.getView());
					if (ans.getIsOtherSpecify() && ioOtherSpecViews != null)
					{
						IWrappedOtherSpec v = CreateOtherSpecView(inContext, inQuestion, ans, retVal);
						v.setVisibility(View.GONE);
						v.addTextChangedListener(inTWatcher);
						retVal.addView(v.getView());
						ioOtherSpecViews.put(ans.getID(), v);
					}
				}
				// INVISIBLE keeps the indicator's space, so rows with a hidden label stay aligned
				// with the others.
				if (inQuestion.getExecutionProvider().LabelHidden(ans))
				{
					btn.getRadio().setVisibility(View.INVISIBLE);
				}
			}
		}
		forceParams.HandleViews(retVal);
		return retVal;
	}

	/**
	 * Replaces whatever focus listener the view had. With inHide true the keyboard is hidden
	 * shortly after the view gains focus; otherwise it is shown on focus and hidden shortly after
	 * focus is lost. Exceptions are caught and ignored.
	 */
	public static void SetTextBoxFocusListner(InputMethodManager inIMM, boolean inHide, View ioView)
	{
		try
		{
			TextBoxFocusListener ss = new TextBoxFocusListener(inIMM, inHide);
			ioView.setOnFocusChangeListener(ss);

			
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Expects the listener installed by SetTextBoxFocusListner and schedules a keyboard hide
	 * through it; the listener stays attached. A view with another listener type, or none, ends in
	 * the caught cast or null access and nothing happens.
	 */
	public static void RemoveTextBoxFocusListner(View ioView)
	{
		try
		{
			TextBoxFocusListener ss = (TextBoxFocusListener)ioView.getOnFocusChangeListener();
			ss.Removing(ioView);
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * SRC_ATOP tints only the background's opaque pixels, so the button keeps its shape while
	 * taking the back color; the text color is set separately.
	 */
	public static void ColorButton(Button ioButton, int inBack, int inFore)
	{
		Drawable d = ioButton.getBackground();
		PorterDuffColorFilter filter = new PorterDuffColorFilter(inBack, PorterDuff.Mode.SRC_ATOP);
		d.setColorFilter(filter);
		ioButton.setTextColor(inFore);
	}
	
	/**
	 * Same lookup as the full overload, with the found file path discarded.
	 */
	public static Drawable GetImage(Context inContext, AndroidQuestion inQuestion, IAnswer inAnswer, Attachments inAttachments,
			STGAttachmentItem[] inItems, RefObject<Integer> outContentAlignment)
	{
		RefObject<String> imagePath = new RefObject<String>(null);
		return GetImage(inContext, inQuestion, inAnswer, inAttachments, inItems, outContentAlignment, imagePath);
	}
	

	/**
	 * Finds an answer's picture from one of two sources: the answer's image ID looked up in
	 * inAttachments, which wins whenever the ID is non-empty, or else the STGAttachmentItem at the
	 * answer's index. Returns null when neither source applies, and a TextDrawable with the
	 * missing_image string when a source applies but no picture file is loaded.
	 * outContentAlignment is filled only from the item source; 0 tells the caller to fall back to
	 * answer or question props. An exception returns whatever image was made before it, possibly
	 * null.
	 */
	public static Drawable GetImage(Context inContext, AndroidQuestion inQuestion, IAnswer inAnswer, Attachments inAttachments,
			STGAttachmentItem[] inItems, RefObject<Integer> outContentAlignment, RefObject<String> outPath)
	{
		Drawable img = null;
		// Reset first so callers never see values from an earlier call when no image is found.
		outContentAlignment.argvalue = 0;
		outPath.argvalue = null;
		// The item source needs an entry at the answer's index: with 3 items, index 2 qualifies
		// and index 3 does not.
		if (((!DotNetToJavaStringHelper.isNullOrEmpty(inAnswer.getImageId())) && (inAttachments != null))
				|| ((inItems != null) && (inItems.length > inAnswer.getIndex())))
		{
			try
			{
				if (!DotNetToJavaStringHelper.isNullOrEmpty(inAnswer.getImageId()))
				{
					Guid attID = new Guid(inAnswer.getImageId());
					// An ID that parses to the empty GUID leaves img null, so no placeholder is
					// shown for it.
					if (!Guid.IsNullOrEmpty(attID))
					{
						Attachment att = inAttachments.GetAttachment(attID);

						// Unknown attachments and attachments of any type other than Picture fall
						// through to the placeholder below.
						if (att == null || att.getType() != eSurveyAttachmentType.Picture)
						{
							
						}
						else
						{
							String path = AttachmentManager.GetInstance().GetAttachment(attID, inQuestion.getSurvey());
							if (!DotNetToJavaStringHelper.isNullOrEmpty(path))
							{
								File f = new File(path);
								if (f.exists())
								{
									// The file is loaded only after it is found on disk; outPath
									// is set only for a loaded image, and CreateUIControl uses it
									// to enable the long-press viewer.
									img = GetImageAdvanced(inContext, inQuestion.getEngine(), inQuestion.getLogicQuestion(), path, false, 0,
											true);
									outPath.argvalue = path;
								}
							}
						}

						if (img == null)
						{
							
							img = new TextDrawable(inContext.getResources(), inContext.getString(R.string.missing_image));
						}
					}
				}
				else
				{
					// Item pictures resolve their file through AttachViewData; the null check
					// below covers the case where none is built.
					AttachViewData attViewData = UILogic.AttachViewDataCreate(inQuestion, inItems[inAnswer.getIndex()]);
					outContentAlignment.argvalue = inItems[inAnswer.getIndex()].ContentAlignment;
					if (attViewData != null)

					{
						String path = attViewData.GetFileName();
						if (!DotNetToJavaStringHelper.isNullOrEmpty(path))
						{
							File f = new File(path);
							if (f.exists())
							{
								img = GetImageAdvanced(inContext, inQuestion.getEngine(), inQuestion.getLogicQuestion(), path, false, 0,
										true);
								outPath.argvalue = path;
							}
						}
					}
					if (img == null)
					{
						
						img = new TextDrawable(inContext.getResources(), inContext.getString(R.string.missing_image));
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		return img;
	}
	
	/**
	 * Convenience form with no alignment overrides.
	 */
	public static boolean SetAnswerImage(Context inContext, AndroidQuestion inQuestion, IAnswer inAnswer, TextView inButton, Attachments inAttacments)
	{
		return SetAnswerImage(inContext, inQuestion, inAnswer, inButton, inAttacments, null, null);
	}

	/**
	 * Places the answer picture as a compound drawable of inButton and sets text gravity from the
	 * packed alignment. Returns false when RTL mirroring moved a radio or checkbox indicator into
	 * a right-side drawable and blanked the button's own indicator; CreateUIControl then skips
	 * ConvertToTransSLD for that control. Exceptions are caught, returning whatever was decided so
	 * far.
	 */
	public static boolean SetAnswerImage(Context inContext, AndroidQuestion inQuestion, IAnswer inAnswer, TextView inButton,
			Attachments inAttacments, ContentAlignment inTextAlignOverride, ContentAlignment inImageAlignOverride)
	{
		boolean retVal = true;
		try
		{
			// 5 px gap between any compound drawable and the text.
			inButton.setCompoundDrawablePadding(5);
			RefObject<Integer> cAl = new RefObject<Integer>(0);
			RefObject<String> imagePath = new RefObject<String>(null);
			// Answers read item pictures from the question's answer attachments, topics from its
			// topic attachments.
			Drawable img = GetImage(inContext, inQuestion, inAnswer, inAttacments, inAnswer instanceof Answer ? inQuestion
					.getAnswersAttachments() : inQuestion.getTopicsAttachments(), cAl, imagePath);
			int contentAlignment = cAl.argvalue;

			// Each override replaces only its part of the packed value: the text-align bits or the
			// image-align bits.
			if (inTextAlignOverride != null)
			{
				contentAlignment = Utils.SetTextAlign(contentAlignment, inTextAlignOverride.getValue());
			}
			if (inImageAlignOverride != null)
			{
				contentAlignment = Utils.SetImageAlign(contentAlignment, inImageAlignOverride.getValue());
			}

			if (img != null)
			{
				// Image is present
				ContentAlignment defAlign = ContentAlignment.MiddleLeft;
				// Zero means no alignment came from an attachment item: the answer's own props are
				// used unless they say to inherit, in which case the question's props are.
				if (contentAlignment == 0)
				{
					// Use Default
					if (Utils.GetAnswerImageInheritProps(inAnswer.getImageTextProps()))
					{
						// Take question image alignment

						Question q = inQuestion.getLogicQuestion();
						contentAlignment = q.getImageTextProps();
					}
					else
					{
						contentAlignment = inAnswer.getImageTextProps();
					}
				}

				// Image alignment is tested as a bit set: any left-column bit takes the first
				// branch, any right or center bit the second, and a value with none of them sets
				// no drawables at all.
				int imageAlign = Utils.GetImageAlign(contentAlignment);
				if (((ContentAlignment.TopLeft.getValue() & imageAlign) != 0) || ((ContentAlignment.MiddleLeft.getValue() & imageAlign) != 0)
						|| ((ContentAlignment.BottomLeft.getValue() & imageAlign) != 0))
				{
					// Under RTL mirroring the native indicator is hidden and redrawn as the
					// right-side drawable, with the image on the left.
					if (inQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlMirror())
					{
						Drawable d = GetRightAlignedResoruce(inButton);
						inButton.setCompoundDrawablesWithIntrinsicBounds(img, null, d, null);
						if (inButton instanceof CompoundButton)
						{
							((CompoundButton)inButton).setButtonDrawable(android.R.color.transparent);
							retVal = false;
						}
					}
					else
					{
						inButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
					}
				}
				else if (((ContentAlignment.TopRight.getValue() & imageAlign) != 0) || ((ContentAlignment.MiddleRight.getValue() & imageAlign) != 0)
						|| ((ContentAlignment.BottomRight.getValue() & imageAlign) != 0)
						|| ((ContentAlignment.TopCenter.getValue() & imageAlign) != 0) || ((ContentAlignment.MiddleCenter.getValue() & imageAlign) != 0)
						|| ((ContentAlignment.BottomCenter.getValue() & imageAlign) != 0))
				{
					// In the mirrored case the image goes above the text because the right slot
					// holds the indicator; unmirrored, it goes to the right of the text.
					if (inQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlMirror())
					{
						Drawable d = GetRightAlignedResoruce(inButton);
						inButton.setCompoundDrawablesWithIntrinsicBounds(null, img, d, null);
						if (inButton instanceof CompoundButton)
						{
							((CompoundButton)inButton).setButtonDrawable(android.R.color.transparent);
							retVal = false;
						}
					}
					else
					{
						inButton.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
					}
				}

				// Set the Text Alignment, and offer defaults
				ContentAlignment textAlign = ContentAlignment.forValue(Utils.GetTextAlign(contentAlignment));
				// Text gravity comes from the text part of the same packed value, mirrored for RTL
				// by GetGravityFromContentAlignment.
				inButton.setGravity(GetGravityFromContentAlignment(textAlign, inQuestion));

			}
			else
			{
				// With no image, RTL mirroring still moves the indicator to the right, but only
				// for radio buttons and checkboxes, the types GetRightAlignedResoruce has a
				// drawable for.
				if (inQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlMirror())
				{

					Drawable d = GetRightAlignedResoruce(inButton);
					if (d != null)
					{
						inButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

						if (inButton instanceof CompoundButton)
						{
							((CompoundButton)inButton).setButtonDrawable(android.R.color.transparent);
							retVal = false;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return retVal;
	}
	
	
	/**
	 * Returns the app's radio or checkbox drawable matching the button's type, or null for any
	 * other TextView; used to draw the indicator on the right when RTL mirroring hides the native
	 * one.
	 */
	public static Drawable GetRightAlignedResoruce(TextView inButton) {
		
		return inButton instanceof RadioButton ? inButton.getContext().getResources().
					getDrawable(R.drawable.radio_button) : inButton instanceof CheckBox ? 
							inButton.getContext().getResources().getDrawable(R.drawable.check_box) : null;
	}

	public static void SetTextProps(Context inContext, ExecuteQuestion inQuestion, IAnswer inAnswer, TextView inControl)
	{
		SetTextProps(inContext, inQuestion, inAnswer, inControl, null);
	}

	/**
	 * Styles an answer or topic label: font style from the bold/italic/underline flags, custom
	 * font through SetTextSettings, color, then text size. Color order is the answer's display
	 * color, else inDefaultColor, else whatever the text appearance set. Size is applied last
	 * because setTextAppearance inside SetTextSettings can change it too. Exceptions are caught
	 * and leave the label as styled up to that point.
	 */
	public static void SetTextProps(Context inContext, ExecuteQuestion inQuestion, IAnswer inAnswer, TextView inControl, Integer inDefaultColor)
	{
		try
		{
			// CreateUIControl calls this after setting text gravity, so in RTL questions, unless
			// control RTL is switched off, this right/center gravity replaces the alignment chosen
			// there.
			if ((inQuestion != null) && inQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlRTL())
				inControl.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			if (inAnswer != null)
			{
				int color = inAnswer.getExecutionProvider().getDisplayColor();
				// style stays -1 only for an unmatched font style; a display color of -1 means
				// none was set.
				int style = -1;
				boolean shouldUnderline = false;
				boolean isBold = false;
				switch (eQuestionFontStyle.GetQuestionFontStyle(inAnswer.getExecutionProvider().getUseBold(), inAnswer.getExecutionProvider()
						.getUseItalic(), inAnswer.getExecutionProvider().getUseUnderline()))
				{
					case Default:
						// Bold alone has no style of its own and comes as Default.
						isBold = true;
						style = R.style.AnswerText_Bold;
						break;
					case Regular:
						style = R.style.AnswerText_Regular;
						break;
					case Italic:
						style = R.style.AnswerText_Italic;
						break;
					case BoldItalic:
						isBold = true;
						style = R.style.AnswerText_BoldItalic;
						break;
					case Underline:
						shouldUnderline = true;
						style = R.style.AnswerText_Regular;
						break;
					case ItalicUnderline:
						shouldUnderline = true;
						style = R.style.AnswerText_Italic;
						break;
					case BoldUnderline:
						isBold = true;
						shouldUnderline = true;
						style = R.style.AnswerText_Bold;
						break;
					case BoldItalicUnderline:
						isBold = true;
						shouldUnderline = true;
						style = R.style.AnswerText_BoldItalic;
						break;
					default:
						break;
				}
				// The styles carry no underline, so it is ORed into the existing paint flags
				// instead of replacing them.
				if (shouldUnderline) {
					inControl.setPaintFlags(inControl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				
				// isBold lets GetTypefaceName pick the bold file of a bundled script font.
				SetTextSettings(inContext, inQuestion.getLogicQuestion().getSurvey(), style, isBold, inControl);
				
				
				if (color != -1)
				{
					inControl.setTextColor(color);
				}
				else
				{
					if (inDefaultColor != null)
					{
						inControl.setTextColor(inDefaultColor.intValue());
					}
				}
				
			}
			else
			{
				SetTextSettings(inContext, inQuestion.getLogicQuestion().getSurvey(), R.style.AnswerText, false, inControl);

				if (inDefaultColor != null)
				{
					inControl.setTextColor(inDefaultColor.intValue());
				}
			}

			// Topics and answers have separate size settings, both in pixels, hence
			// COMPLEX_UNIT_PX.
			if (inAnswer instanceof Topic)
			{
				inControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetTopicTextSizePx(inContext, inQuestion));
			}
			else
			{
				inControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(inContext, inQuestion));
			}
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Builds a day-and-month pattern, without year, that follows the order and separator of the
	 * locale's short date. The separator is the first character that is not one of d, D, m, M, y,
	 * Y. For "M/d/yy", '/' is found and 'd' (index 2) comes after 'M' (index 0), giving "MM/dd";
	 * for "dd.MM.yy" the result is "dd.MM". Any exception keeps "dd/MM".
	 */
	public static ThreadSafeSimpleDateFormat getSimpleDateFormat()
	{
		SimpleDateFormat format = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
		String currFormat = format.toPattern();

		String dateFormat = "dd/MM";
		char seperator = '/';
		try
		{
			int i = 0;
			while (i < currFormat.length())
			{
				char current = currFormat.charAt(i);
				if (current != 'm' && current != 'M' && current != 'd' && current != 'D' && current != 'y' && current != 'Y')
				{
					seperator = current;
					break;
				}
				i++;
			}

			// Only lowercase d and uppercase M are located; a pattern without 'd' gives -1, which
			// is below any M position and selects day-first.
			int dPlace = currFormat.indexOf("d");
			int mPlace = currFormat.indexOf("M");
			if (dPlace < mPlace)
			{
				dateFormat = "dd" + seperator + "MM";
			}
			else
			{
				dateFormat = "MM" + seperator + "dd";
			}
		}
		catch (Exception ex)
		{
			
		}

		ThreadSafeSimpleDateFormat retVal = new ThreadSafeSimpleDateFormat(dateFormat);
		return retVal;
	}


	// Group Specifics
	/**
	 * Get the ArrayList of AnswerItem object to display for the associated question
	 * 
	 * @param inAddEmpty add an empty entry for single answers
	 * @return arraylist of AnswerItem objects
	 */
	public static ArrayList<AnswerItem> GetAnswerItems(ExecuteQuestion inQuestion, boolean inAddEmpty)
	{
		// Header answers are included by default.
		return GetAnswerItems(inQuestion, inAddEmpty, true);
	}

	/**
	 * Get the ArrayList of AnswerItem object to display for the associated question
	 * 
	 * @param inAddEmpty add an empty entry for single answers
	 * @param inAddHeader add header entries as well
	 * @return arraylist of AnswerItem objects
	 */
	public static ArrayList<AnswerItem> GetAnswerItems(
			ExecuteQuestion inQuestion,
			boolean inAddEmpty,
			boolean inAddHeader)
	{
		// No filter and no preselected answers.
		return GetAnswerItems(inQuestion, inAddEmpty, inAddHeader, null, null);
	}

	/**
	 * Get the ArrayList of AnswerItem object to display for the associated question
	 * 
	 * @param inAddEmpty add an empty entry for single answers
	 * @param inAddHeader add header entries as well
	 * @param inFilter filter out answers that don't match filter
	 * @param inCurrentSelections list of pre-selection based on previous application state
	 * @return arraylist of AnswerItem objects
	 */
	public static ArrayList<AnswerItem> GetAnswerItems(
			ExecuteQuestion inQuestion,
			boolean inAddEmpty,
			boolean inAddHeader,
			AmericanQuestion.AnswerFilter inFilter, 
			Integer[] inCurrentSelections)
	{
		ArrayList<AnswerItem> retVal = new ArrayList<AnswerItem>();
		if (inQuestion.getLogicQuestion().getQuestionType() == eQuestionType.eqtMatrix)
		{
			// In matrix, consider the Min/Max to set the number of AnswerItems created
			// Alter height/column span of the middle mark depending on the answer span

			int idx = 0;
			// Range bounds are truncated to ints and each value from min to max, inclusive,
			// becomes one item.
			int localMaxRange = (int)inQuestion.getRangeMax();
			int localMinRange = (int)inQuestion.getRangeMin();
			boolean showIrrel = inQuestion.getLogicQuestion().getIsIrrelevantCol();
			// A flipped scale swaps the end labels and numbers IDs from max down to min.
			boolean flipped = inQuestion.getLogicQuestion().getFlipScale();

			// Starting, middle, and ending options' renderer
			String firstText;
			if (flipped)
				firstText = inQuestion.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Upper);
			else
				firstText = inQuestion.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Lower);
			String middleText = inQuestion.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Middle);

			String lastText;
			if (flipped)
				lastText = inQuestion.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Lower);
			else
				lastText = inQuestion.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Upper);
			boolean showNum = inQuestion.getLogicQuestion().getShowScaleNums();

			// The middle point is the floor of the bounds' average: 1..5 gives 3, 1..4 gives
			// floor(2.5) = 2.
			int localMidRange = (int)Math.floor((localMaxRange + localMinRange) / 2.0);

			// Worked case, 1..5 unflipped with numbers shown: IDs 1 to 5, texts lower label, "2",
			// middle label, "4", upper label. Flipped, the IDs run 5 down to 1 and the texts are
			// upper label, "4", middle label, "2", lower label.
			for (int i = localMinRange; i <= localMaxRange; i++)
			{
				// Create an Answer and an AnswerItem wrapping it with the question for display text administration
				// Add to the new ArrayList
				Answer answer = new Answer(inQuestion.getLogicQuestion());
				AnswerItem answerItem = new AnswerItem(inQuestion, answer);
				retVal.add(answerItem);

				// Set the ID of the answer item and the text presented
				answer.setID(flipped ? ((localMaxRange - idx)) : i);
				// Branch order matters: the end points win over the middle, so for 1..2 the middle
				// point is 1, the first point, and the middle label is never shown; it is also
				// skipped when empty.
				if (i == localMinRange)
				{
					answer.setText(firstText);

				}
				else if (i == localMidRange && !DotNetToJavaStringHelper.isNullOrEmpty(middleText))
				{
					answer.setText(middleText);

					// An odd bound sum puts the true middle between two points, so the item at the
					// floor spans two columns: for 1..4 the middle label on point 2 covers two
					// columns.
					if (((localMaxRange + localMinRange) % 2) == 1)
					{
						// there is a middle answer
						// need to make the middle answer's span = 2
						answerItem.setSpanColumns(2);
					}

				}
				else if (i == localMaxRange)
				{
					answer.setText(lastText);
				}
				else if (showNum)
				{
					answer.setText(Integer.toString(flipped ? ((localMaxRange - idx)) : i));
				}
				else
				{
					answer.setText("");
				}

				idx++;
			}
			// The irrelevant option is appended after all scale points with the fixed ID -999.
			if (showIrrel)
			{
				// Matrix with irrelevance column, demands an additional AnswerItem at the end
				// The ID is set for irrelevant accordingly
				Answer answer = new Answer(inQuestion.getLogicQuestion());
				retVal.add(new AnswerItem(inQuestion, answer));
				answer.setText(inQuestion.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Irrelevant));
				answer.setID(-999);
			}
		}
		else
		{
			ArrayList<Integer> invisibleAnswers = inQuestion.getInvisibleAnswerIndices();
			// The leading empty entry is skipped when the first answer is a visible header.
			boolean firstIsHeader = ((inQuestion.getAnswers().size() > 0)
					&& (false == invisibleAnswers.contains(inQuestion.getAnswers().get(0).getIndex())) &&
					inQuestion.getAnswers().get(0).getIsHeader());

			// Non Matirx - Use real answers for display
			if (inAddEmpty && !firstIsHeader)
			{
				retVal.add(new AnswerItem(inQuestion, null));
			}

			for (Answer ans : inQuestion.getAnswers())
			{
				// && binds tighter than ||, so an answer whose ID is in inCurrentSelections is
				// always kept, even when invisible, a header or rejected by the filter; the others
				// must be visible, pass the header rule and pass the filter on their display text.
				if ((invisibleAnswers.indexOf(ans.getIndex()) == -1) && (inAddHeader || !ans.getIsHeader()) &&
						(inFilter == null || inFilter.ShowItem(inQuestion.GetIText(ans))) ||
						inCurrentSelections != null && Utils.Contains(inCurrentSelections, ans.getID()))
				{
					retVal.add(new AnswerItem(inQuestion, ans));
				}
			}
		}
		return retVal;
	}

	/**
	 * Like the non-matrix answer case but for topics: the empty entry is added whenever asked for,
	 * with no header check, and no filter or preselection applies.
	 */
	public static ArrayList<AnswerItem> GetTopicItems(ExecuteQuestion inQuestion, boolean inAddEmpty, boolean inAddHeader)
	{
		ArrayList<AnswerItem> al = new ArrayList<AnswerItem>(inQuestion.getTopics().size());
		ArrayList<Integer> invisibleTopics = inQuestion.getInvisibleTopicIndices();
		if (inAddEmpty)
		{
			al.add(new AnswerItem(inQuestion, null));
		}
		for (Topic topic : inQuestion.getTopics())
		{
			if ((invisibleTopics.indexOf(topic.getIndex()) == -1) && (inAddHeader || !topic.getIsHeader()))
				al.add(new AnswerItem(inQuestion, topic));
		}
		return al;
	}

	/**
	 * Inflates the other-specify text box matching the answer's effective type, attaches the
	 * keyboard focus listener and transparent state background, tags it with the answer and wraps
	 * it with any before/after text. Normal and big text boxes share one layout, and only these
	 * text types get the suggestion setting and RTL right gravity.
	 */
	public static IWrappedOtherSpec CreateOtherSpecView(Context inContext, AndroidQuestion inQuestion, IAnswer ans, ViewGroup inParent)
	{
		EditText retVal = null;
		eOtherSpecifyType otherSpecType = inQuestion.getLogicQuestion().EffectiveOtherSpecifyType(ans);

		switch (otherSpecType)
		{
			case NormalTextBox:
			case BigTextBox:
			{
				retVal = (EditText)LayoutInflater.from(inContext).inflate(R.layout.answer_smalltextbox, inParent, false);
				// Text boxes only: the numeric and integer layouts keep their own input types.
				FixEditTextBox(retVal);
				if (inQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetEditTextRTL())
				{
					retVal.setGravity(Gravity.RIGHT);
				}
				break;
			}
			case Numeric:
			{
				retVal = (EditText)LayoutInflater.from(inContext).inflate(R.layout.answer_numerictextbox, inParent, false);
				break;
			}
			case Integer:
			{
				retVal = (EditText)LayoutInflater.from(inContext).inflate(R.layout.answer_integertextbox, inParent, false);
				break;
			}
			default:
				break;

		}

		// false means the keyboard is shown when the box gains focus.
		UIHelper.SetTextBoxFocusListner(inQuestion.getInputMethodManager(), false, retVal);
		UIHelper.ConvertToTransSLD(retVal);
		retVal.setTag(ans);

		return UIHelper.WrapViewWithText(inQuestion, retVal, ans);
	}

	/**
	 * Outcomes of numeric validation that GetNumericErrorMessage turns into text; None has no
	 * message of its own and gets the range message.
	 */
	public enum eNumericError
	{
		None,
		NotInRange,
		Precision,
		Scale,
		GlobalMaxOver,
		GlobalMaxNotReached
	}
	
	public static String GetNumericErrorMessage(AndroidQuestion inQuestion, eNumericError inError)
	{
		return GetNumericErrorMessage(inQuestion, inError, null);
	}

	/**
	 * Numeric question errors: precision, scale and range go through GetErrorMessage with value
	 * wording, while the two global max errors are filled with the question's global max. With
	 * inAnswer null the question's range and digit limits are used. Any exception yields the fixed
	 * text "Internal Error".
	 */
	public static String GetNumericErrorMessage(AndroidQuestion inQuestion, eNumericError inError, IAnswer inAnswer)
	{
		String retVal;
		try
		{
			retVal = "";
			switch (inError)
			{
				case Precision:
				{
					retVal += GetErrorMessage(inQuestion, inAnswer, eOtherSpecifyError.Precision, true);
					break;
				}
				case Scale:
				{
					retVal += GetErrorMessage(inQuestion, inAnswer, eOtherSpecifyError.Scale, true);
					break;
				}
				case NotInRange:
				case None:
				{
					retVal += GetErrorMessage(inQuestion, inAnswer, eOtherSpecifyError.NotInRange, true);
					break;
				}
				case GlobalMaxNotReached:
				{
					retVal += EncapsulateErrorMessage(inQuestion, eUIPartsSubType.QuestionsErrMsgNotGlobalMax, inQuestion.getLogicQuestion()
							.getGlobalMax());
					break;
				}
				case GlobalMaxOver:
				{
					retVal += EncapsulateErrorMessage(inQuestion, eUIPartsSubType.QuestionsErrMsgGlobalMax, inQuestion.getLogicQuestion()
							.getGlobalMax());
					break;
				}
				default:
					break;
			}

		}
		catch (Exception ex)
		{
			
			retVal = "Internal Error";
		}
		return retVal;
	}

	/**
	 * The answer text followed by ": " is prefixed unless the answer's HideFromError property
	 * exists and is true; a property that is present but false still gets the prefix. Integer and
	 * Numeric types use value wording, other types text-length wording.
	 */
	public static String GetOtherSpecErrorMessage(AndroidQuestion inQuestion, IAnswer inAnswer, eOtherSpecifyError inError)
	{
		boolean isNumeric = false;
		String retVal = "";
		if (!inAnswer.getProperties().Contains(eDimProps_AnswerRuntime.Jaltadex_Other_HideFromError.toString())
				|| !(Boolean)inAnswer.getProperties().get(eDimProps_AnswerRuntime.Jaltadex_Other_HideFromError.toString()))
		{
			retVal = String.format("%1$s: ", inAnswer.getTranslatedText());
		}
		eOtherSpecifyType specType = inQuestion.getLogicQuestion().EffectiveOtherSpecifyType(inAnswer);
		if (specType == eOtherSpecifyType.Integer || specType == eOtherSpecifyType.Numeric)
			isNumeric = true;

		retVal += GetErrorMessage(inQuestion, inAnswer, inError, isNumeric);

		return retVal;
	}

	/**
	 * Maps an other-specify error to its survey message and fills in limits: from the answer's
	 * other-specify settings when inAnswer is set, else from the question's. Range errors use
	 * value messages for numeric boxes and length messages for text boxes, with the same min and
	 * max; Empty, NotNumeric and NotInteger take no arguments. An unmatched error gives "".
	 */
	private static String GetErrorMessage(AndroidQuestion inQuestion, IAnswer inAnswer, eOtherSpecifyError inError, boolean inIsNumeric)
	{
		String retVal = "";
		switch (inError)
		{
			case Empty:
				retVal += EncapsulateErrorMessage(inQuestion, eUIPartsSubType.QuestionsErrMsgOtherSpecEmpty);
				break;
			// Both bounds are formatted with XMLConvert.ToString_LOCAL before filling the
			// two-placeholder message.
			case NotInRange:
				retVal += EncapsulateErrorMessage(inQuestion,
						(inIsNumeric ? eUIPartsSubType.QuestionsErrMsgValueBetween : eUIPartsSubType.QuestionFreeTextTooLongRange),
						XMLConvert.ToString_LOCAL(inAnswer != null ? inAnswer.getExecutionProvider().getOtherSpecRangeMin() : inQuestion
								.getExecutionProvider().getRangeMin()), XMLConvert.ToString_LOCAL(inAnswer != null ? inAnswer
								.getExecutionProvider().getOtherSpecRangeMax() : inQuestion.getExecutionProvider().getRangeMax()));
				break;
			case BelowRange:
				retVal += EncapsulateErrorMessage(
						inQuestion,
						(inIsNumeric ? eUIPartsSubType.QuestionsErrMsgValueBelow : eUIPartsSubType.QuestionFreeTextTooShort),
						XMLConvert.ToString_LOCAL(inAnswer != null ? inAnswer.getExecutionProvider().getOtherSpecRangeMin() : inQuestion
								.getExecutionProvider().getRangeMin()));
				break;
			case AboveRange:
				retVal += EncapsulateErrorMessage(
						inQuestion,
						(inIsNumeric ? eUIPartsSubType.QuestionsErrMsgValueAbove : eUIPartsSubType.QuestionFreeTextTooLong),
						XMLConvert.ToString_LOCAL(inAnswer != null ? inAnswer.getExecutionProvider().getOtherSpecRangeMax() : inQuestion
								.getExecutionProvider().getRangeMax()));
				break;
			case Precision:
				retVal += EncapsulateErrorMessage(inQuestion, eUIPartsSubType.QuestionsErrMsgTooManyDigits,
						XMLConvert.ToString_LOCAL(inAnswer != null ? inAnswer.getExecutionProvider().getOtherSpecNumericPrecision() : inQuestion
								.getExecutionProvider().getNumericPrecision()));
				break;
			case Scale:
				retVal += EncapsulateErrorMessage(inQuestion, eUIPartsSubType.QuestionsErrMsgTooManyDecimalDigits,
						XMLConvert.ToString_LOCAL(inAnswer != null ? inAnswer.getExecutionProvider().getOtherSpecNumericScale() : inQuestion
								.getExecutionProvider().getNumericScale()));
				break;
			case NotNumeric:
				retVal += EncapsulateErrorMessage(inQuestion, eUIPartsSubType.QuestionsErrMsgOtherSpecNotNumeric);
				break;
			case NotInteger:
				retVal += EncapsulateErrorMessage(inQuestion, eUIPartsSubType.QuestionsErrMsgOtherSpecNotInteger);
				break;
			default:
				break;
		}
		return retVal;
	}

	/**
	 * The survey's own text for the message type is tried first; any exception there, including a
	 * format string that does not fit inParams, falls back to the built-in resource text. An
	 * exception in the fallback reaches the caller, where GetNumericErrorMessage turns it into its
	 * fixed text.
	 */
	private static String EncapsulateErrorMessage(AndroidQuestion inQuestion, eUIPartsSubType inError, Object... inParams)
	{

		String retVal;
		try
		{
			String errorFormat = UILogic.GetInstance().GetSurveyText(inQuestion.getAndroidSurvey(), inError);
			retVal = String.format(errorFormat, inParams);
		}
		catch (Exception e)
		{
			String errorFormat = UILogic.GetInstance().GetResourceUIText(inError);
			retVal = String.format(errorFormat, inParams);
		}

		return retVal;
	}

	/**
	 * Styles the question label like SetTextProps, but with question styles, underline taken
	 * straight from the provider flag, and a percentage font scale. Size is set from the base
	 * question size and then scaled: 40 px at 150% becomes 60 px. Dual-screen questions use the
	 * extended-screen percentage. Exceptions are logged.
	 */
	public static void SetQuestionTextProps(Context inContext, ExecuteQuestion inQuestion, TextView inQuestionLabel)
	{
		try
		{

			int color = inQuestion.getExecutionProvider().getDisplayColor();
			int style = -1;
			boolean isBold = false;
			switch (eQuestionFontStyle.GetQuestionFontStyle(inQuestion.getExecutionProvider().getUseBold(), inQuestion.getExecutionProvider()
					.getUseItalic(), inQuestion.getExecutionProvider().getUseUnderline()))
			{
				case Default:
					// Bold alone has no style of its own and comes as Default.
					isBold = true;
					style = R.style.QuestionText_Bold;
					break;
				case Regular:
					style = R.style.QuestionText_Regular;
					break;
				case Italic:
					style = R.style.QuestionText_Italic;
					break;
				case BoldItalic:
					style = R.style.QuestionText_BoldItalic;
					isBold = true;
					break;
				case Underline:
					style = R.style.QuestionText_Regular;
					break;
				case ItalicUnderline:
					style = R.style.QuestionText_Italic;
					break;
				case BoldUnderline:
					isBold = true;
					style = R.style.QuestionText_Bold;
					break;
				case BoldItalicUnderline:
					style = R.style.QuestionText_BoldItalic;
					isBold = true;
					break;
				default:
					break;

			}
			// The underline flag is read directly, so every underline variant of the switch gets
			// it.
			if (inQuestion.getExecutionProvider().getUseUnderline())
				inQuestionLabel.setPaintFlags(inQuestionLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			SetTextSettings(inContext, inQuestion.getLogicQuestion().getSurvey(), style, isBold, inQuestionLabel);
			
			inQuestionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetQuestionTextSizePx(inContext));
			int fontScaler;
			if (inQuestion.getIsDualScreen())
			{
				fontScaler = inQuestion.getExtendScreenFontScalePercent();
			}
			else
			{
				fontScaler = inQuestion.getFontScalePercent();
			}
			// 100 means unscaled and skips the second setTextSize.
			if (fontScaler != 100)
			{
				float f = inQuestionLabel.getTextSize();
				f = f * ((float)fontScaler / 100f);
				inQuestionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			}
			// A display color of -1 means none was set, keeping the style's color.
			if (color != -1)
				inQuestionLabel.setTextColor(color);
		}
		catch (Exception e)
		{
			
			Logger.LogException("Exception SetTextProps ", e);
		}
	}

	/**
	 * Applies the style, then replaces the typeface when the current survey language uses a custom
	 * font, from one of three sources in order: a survey attachment named by the font data GUID, a
	 * local file path, or a bundled asset chosen by language code. The style's bold/italic bits
	 * are read before the swap and passed with the new typeface so they are kept. A font file that
	 * is not on disk leaves the style's typeface; errors are logged.
	 */
	public static void SetTextSettings(Context inContext, Survey inSurvey, int inStyle, boolean inIsBold, TextView inView)
	{
		inView.setTextAppearance(inContext, inStyle);
		int typefaceStyle = inView.getTypeface() != null ? inView.getTypeface().getStyle() : Typeface.NORMAL;
		SurveyLanguage language = inSurvey.getCurrentLanguage();
		if ((language != null) && language.getUseCustomFont())
		{
			try
			{
				if (language.getCustomFontAttachment())
				{
					File file = new File(AttachmentManager.GetInstance().GetAttachment(new Guid(language.getCustomFontData()), inSurvey));
					if (file.exists())
					{
						inView.setTypeface(Typefaces.getFromFile(file.getAbsolutePath()), typefaceStyle); 
					}
				}
				else if (language.getCustomFontPath())
				{
					// The stored path goes through UILogic.FixLocalPath before the file check.
					File file = new File(UILogic.FixLocalPath(language.getCustomFontData()));
					if (file.exists())
					{
						inView.setTypeface(Typefaces.getFromFile(file.getAbsolutePath()), typefaceStyle); 
					}
				}
				else
				{
					String inLangeFile = GetTypefaceName(language, inStyle, inIsBold);
					if (!DotNetToJavaStringHelper.isNullOrEmpty(inLangeFile))
					{
						inView.setTypeface(Typefaces.getFromAsset(inContext, inLangeFile), typefaceStyle);
					}
				}
			}
			catch (Exception ex)
			{
				Logger.LogError("Exception Setting Text Settings, Exception[%1$s]", Utils.GetException(ex));
			}
		}
	}
	
	/**
	 * Picks a bundled font asset name for three language codes, appending "b" for bold and then
	 * ".ttf": code "te-IN" with bold gives "gautamib.ttf". Other languages are logged and return
	 * null, which SetTextSettings treats as no font change.
	 */
	private static String GetTypefaceName(SurveyLanguage inLanguage, int inStyle, boolean inIsBold)
	{
		String retVal = null;
		if (CompareFont("ml", inLanguage.getLangNetCode()))
		{
			retVal = "kartika";
		}
		else if (CompareFont("te", inLanguage.getLangNetCode()))
		{
			retVal = "gautami";
		}
		else if (CompareFont("kn", inLanguage.getLangNetCode()))
		{
			retVal = "tunga";
		}
		if (retVal != null)
		{
			if (inIsBold)
			{
				retVal += "b";
			}
			retVal += ".ttf";
		}
		else
		{
			Logger.LogError("UIHelper:GetTypefaceName language not found. LangNetCode[%1$s]", inLanguage.getLangNetCode());
		}
		return retVal;
	}
	
	/**
	 * Compares the second argument, cut at its first hyphen, with the first, ignoring case: ("ml",
	 * "ML-in") matches, ("ml", "mlx") does not.
	 */
	private static boolean CompareFont(String inLanguageName, String inFontName)
	{
		boolean retVal = true;
		if (inFontName.contains("-"))
		{
			if (inFontName.substring(0, inFontName.indexOf("-")).compareToIgnoreCase(inLanguageName) == 0)
			{
			}
			else
			{
				retVal = false;
			}
		}
		else
		{
			if (inFontName.compareToIgnoreCase(inLanguageName) == 0)
			{
			}
			else
			{
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Styles the surveyor instruction label. Unlike answer and question labels, Default has its
	 * own style here, underline variants add no underline, and a missing color (-1) falls back to
	 * a fixed color instead of the style's.
	 */
	public static void SetInstructionTextProps(Context inContext, Question inLogicQuestion, TextView inInstructionLabel)
	{

		int color = inLogicQuestion.getInstructionsColor();		
		int style = -1;
		boolean isBold = false;
		
		switch (inLogicQuestion.getQuestionInstructionFontStyle())
		{
			case Default:
				style = R.style.InstructionText_Default;
				break;
			case Regular:
				style = R.style.InstructionText_Regular;
				break;
			case Italic:
				style = R.style.InstructionText_Italic;
				break;
			case BoldItalic:
				isBold = true;
				style = R.style.InstructionText_BoldItalic;
				break;
			case Underline:
				style = R.style.InstructionText_Regular;
				break;
			case ItalicUnderline:
				style = R.style.InstructionText_Italic;
				break;
			case BoldUnderline:
				isBold = true;
				style = R.style.InstructionText_Bold;
				break;
			case BoldItalicUnderline:
				isBold = true;
				style = R.style.InstructionText_BoldItalic;
				break;
			default:
				break;

		}
		SetTextSettings(inContext, inLogicQuestion.getSurvey(), style, isBold, inInstructionLabel);
		// Size follows SetTextSettings because setTextAppearance there can reset it.
		inInstructionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetSurveyorInstructionsTextSizePx(inContext));

		if (color != -1)
		{
			inInstructionLabel.setTextColor(color);
		}
		else
		{
			inInstructionLabel.setTextColor(0xff0000ff);
		}
	}

	/**
	 * Finds the answer's picture and turns its packed alignment into a text/image relation plus
	 * text and image gravities. With no picture, outAlignment stays Overlay and outImageAlignment
	 * null, but outTextAlignment is still filled by the second block from the answer or question
	 * props. Each block catches its own exceptions, so a failure in the first still lets the
	 * second set the text gravity.
	 */
	public static Drawable GetImageAndAlignment(Context inContext, AndroidQuestion inQuestion, IAnswer inAnswer,
			RefObject<eTextImageRelation> outAlignment, RefObject<Integer> outTextAlignment, RefObject<Integer> outImageAlignment,
			RefObject<String> outImagePath)
	{
		Drawable retVal = null;
		
		// Defaults for the case where no image is found.
		outAlignment.argvalue = eTextImageRelation.Overlay;
		outTextAlignment.argvalue = null;
		outImageAlignment.argvalue = null;
		outImagePath.argvalue = null;
		

		int contentAlignment = 0;

		try
		{
			RefObject<Integer> cAl = new RefObject<Integer>(0);
			// Attachments come from the survey; items come from the question's answer or topic
			// attachments depending on whether inAnswer is an Answer.
			retVal = GetImage(inContext, inQuestion, inAnswer, inQuestion.getLogicQuestion().getSurvey().getAttachments(), inAnswer instanceof Answer? inQuestion.getAnswersAttachments() : 
				inQuestion.getTopicsAttachments(), cAl, outImagePath);
			contentAlignment = cAl.argvalue;

			if (retVal != null)
			{
				// Zero means the item gave no alignment; the inherit rule is the same as in
				// SetAnswerImage.
				if (contentAlignment == 0)
				{
					// Use Default
					if (Utils.GetAnswerImageInheritProps(inAnswer.getImageTextProps()))
					{
						// Take question image alignment

						Question q = inQuestion.getLogicQuestion();
						contentAlignment = q.getImageTextProps();
					}
					else
					{
						contentAlignment = inAnswer.getImageTextProps();
					}
				}
				outAlignment.argvalue = eTextImageRelation.forValue(Utils.GetTextImageRelation(contentAlignment));

				// Set the Text Alignment
				ContentAlignment textAlign = ContentAlignment.forValue(Utils.GetTextAlign(contentAlignment));
				// Set the Image Alignment
				ContentAlignment imageAlign = ContentAlignment.forValue(Utils.GetImageAlign(contentAlignment));

				// Without advanced rendering only text MiddleLeft with image MiddleLeft and one of
				// five relations is kept; every other combination is coerced. Example: image
				// TopLeft gives ImageBeforeText, image MiddleCenter gives ImageAboveText, and
				// MiddleLeft with Overlay also becomes ImageBeforeText.
				if (!inQuestion.getLogicQuestion().getEffectiveUseAdvancedRenderingMode())
				{
					boolean allowedStates = false;
					if (textAlign == ContentAlignment.MiddleLeft)
					{
						if (imageAlign == ContentAlignment.MiddleLeft && outAlignment.argvalue == eTextImageRelation.ImageAboveText)
						{
							allowedStates = true;
						}
						else if (imageAlign == ContentAlignment.MiddleLeft && outAlignment.argvalue == eTextImageRelation.ImageBeforeText)
						{
							allowedStates = true;
						}
						else if (imageAlign == ContentAlignment.MiddleLeft && outAlignment.argvalue == eTextImageRelation.TextBeforeImage)
						{
							allowedStates = true;
						}
						else if (imageAlign == ContentAlignment.MiddleLeft && outAlignment.argvalue == eTextImageRelation.TextAboveImage)
						{
							allowedStates = true;
						}
						else if (imageAlign == ContentAlignment.MiddleLeft && outAlignment.argvalue == eTextImageRelation.ImageOnly)
						{
							allowedStates = true;
						}
					}

					if (!allowedStates)
					{
						switch (imageAlign)
						{
							case TopLeft:
							case MiddleLeft:
							case BottomLeft:
								outAlignment.argvalue = eTextImageRelation.ImageBeforeText;
								break;
							default:
								outAlignment.argvalue = eTextImageRelation.ImageAboveText;
								break;
						}
					}
				}

				outTextAlignment.argvalue = GetGravityFromContentAlignment(textAlign, inQuestion);
				outImageAlignment.argvalue = GetGravityFromContentAlignment(imageAlign, inQuestion);
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			// Runs whether or not an image was found, so text-only answers still get a text
			// gravity; with an image it recomputes the value set above.
			if (contentAlignment == 0)
			{
				// Use Default
				if (Utils.GetAnswerImageInheritProps(inAnswer.getImageTextProps()))
				{
					contentAlignment = inQuestion.getLogicQuestion().getImageTextProps();
				}
				else
				{
					contentAlignment = inAnswer.getImageTextProps();
				}
			}
			// Set the Text Alignment, and offer defaults
			outTextAlignment.argvalue = GetGravityFromContentAlignment(ContentAlignment.forValue(Utils.GetTextAlign(contentAlignment)),
					inQuestion);
		}
		catch (Exception ex)
		{
			
		}

		return retVal;
	}

	/**
	 * Turns a ContentAlignment into Gravity flags: the row gives TOP, CENTER_VERTICAL or BOTTOM
	 * and the column is ORed in. Left and right swap for RTL questions unless control RTL is
	 * switched off, and advanced rendering swaps them even then. Example: MiddleLeft in an RTL
	 * advanced question gives CENTER_VERTICAL | RIGHT. An unmatched value returns 0.
	 */
	public static int GetGravityFromContentAlignment(ContentAlignment inContentAlignment, AndroidQuestion inQuestion)
	{
		int retVal = 0;

		// get vertical alignment
		switch (inContentAlignment)
		{
			case TopLeft:
			case TopCenter:
			case TopRight:
				retVal = Gravity.TOP;
				break;
			case MiddleLeft:
			case MiddleCenter:
			case MiddleRight:
				retVal = Gravity.CENTER_VERTICAL;
				break;
			case BottomLeft:
			case BottomCenter:
			case BottomRight:
				retVal = Gravity.BOTTOM;
				break;
			default:
				break;
		}

		// get horizonal alignment
		switch (inContentAlignment)
		{
			case TopLeft:
			case MiddleLeft:
			case BottomLeft:
				if (inQuestion.getRTL() && (!GenInfo.GetInstance().getNeverSetControlRTL() || inQuestion.getLogicQuestion()
						.getEffectiveUseAdvancedRenderingMode()))
					retVal |= Gravity.RIGHT;
				else
					retVal |= Gravity.LEFT;
				break;
			case TopCenter:
			case MiddleCenter:
			case BottomCenter:
				retVal |= Gravity.CENTER_HORIZONTAL;
				break;
			case TopRight:
			case MiddleRight:
			case BottomRight:
				if (inQuestion.getRTL() && (!GenInfo.GetInstance().getNeverSetControlRTL() || inQuestion.getLogicQuestion()
						.getEffectiveUseAdvancedRenderingMode()))
					retVal |= Gravity.LEFT;
				else
					retVal |= Gravity.RIGHT;
				break;
			default:
				break;
		}
		return retVal;
	}

	public static void SetDialogTextSize(Dialog inDialog)
	{

	}
	
	/**
	 * Parses a color string with Color.parseColor, returning inDefault for null, empty or
	 * unparseable input.
	 */
	public static int TryGetColor(String inColor, int inDefault)
	{
		int retVal = inDefault;
		try
		{
			String color = inColor;
			if (!DotNetToJavaStringHelper.isNullOrEmpty(color))
			{
				retVal = Color.parseColor(inColor);
			}
		}
		catch (Exception ex)
		{
			retVal = inDefault;
		}
		return retVal;
	}
	
	/**
	 * Shorter forms default to no force params, no default text color, a placeholder, and
	 * selectability decided by the execution provider alone.
	 */
	public static AdvancedLabel CreateUIControl(Context inContext, ViewGroup inParent, AndroidQuestion inQuestion,
			IAnswer inAnswer, eType inType)
	{
		return CreateUIControl(inContext, inParent, inQuestion, inAnswer, inType, null, null, false);
	}
	
	public static AdvancedLabel CreateUIControl(Context inContext, ViewGroup inParent, AndroidQuestion inQuestion,
			IAnswer inAnswer, eType inType, ForceParams inForceParams)
	{
		return CreateUIControl(inContext, inParent, inQuestion, inAnswer, inType, inForceParams, null, false);
	}

	public static AdvancedLabel CreateUIControl(Context inContext, ViewGroup inParent, AndroidQuestion inQuestion,
			IAnswer inAnswer, eType inType, ForceParams inForceParams, Integer inDefaultTextColor)
	{
		return CreateUIControl(inContext, inParent, inQuestion, inAnswer, inType, inForceParams, inDefaultTextColor, false);
	}

	public static AdvancedLabel CreateUIControl(Context inContext, ViewGroup inParent, AndroidQuestion inQuestion,
			IAnswer inAnswer, eType inType, ForceParams inForceParams, Integer inDefaultTextColor, boolean inNoPlaceholder)
	{
		return CreateUIControl(inContext, inParent, inQuestion, inAnswer, inType, inForceParams, inDefaultTextColor, inNoPlaceholder, false);
	}

	/**
	 * Builds the AdvancedLabel for one answer row. Advanced rendering assembles a layout of text
	 * view, image view and optional decoy indicator arranged by the text/image relation and RTL;
	 * simple rendering uses one compound button with the picture as a compound drawable. Both
	 * paths then set HTML text, the optional highlight border and text props, and enable the text
	 * only when the answer is selectable. The root view always gets full-width LinearLayout params
	 * with the answer spacing as bottom margin.
	 */
	public static AdvancedLabel CreateUIControl(Context inContext, ViewGroup inParent, AndroidQuestion inQuestion,
			IAnswer inAnswer, eType inType, ForceParams inForceParams, Integer inDefaultTextColor, boolean inNoPlaceholder, boolean inNotSelectable)
	{
		AdvancedLabel retVal = new AdvancedLabel();
		CompoundButton decoy = null;
		View placeHolder = null;
		Drawable image = null;
		boolean RTL = inQuestion.getRTL();
		boolean useAdvancedRendering = inQuestion.getLogicQuestion().getEffectiveUseAdvancedRenderingMode();
		// A null answer counts as not selectable, so its row is created disabled.
		boolean selectableAnswer = (inAnswer != null) ? !inQuestion.getExecutionProvider().NotSelectable(inAnswer) && !inNotSelectable : false;
		boolean header = (inAnswer != null) ? inAnswer.getIsHeader() : false;
		
		// Where the text relation to the image
		RefObject<eTextImageRelation> outAlignment = new RefObject<eTextImageRelation>(null);
		// Where to place text in text box
		RefObject<Integer> outTextAlignment = new RefObject<Integer>(null);
		// Where to place image in text box (the image is always in desired alignment)
		RefObject<Integer> outImageAlignment = new RefObject<Integer>(null);
		// Location of the image that was found for answer
		final RefObject<String> imagePath = new RefObject<String>(null); 
		
		// Is an image found?
		if (inAnswer != null)
		{
			image = UIHelper.GetImageAndAlignment(inContext, inQuestion, inAnswer, outAlignment, outTextAlignment, outImageAlignment, imagePath);
		}
		
		// Highlight-border questions draw a frame around checked rows; an unparseable border color
		// falls back to a fixed color.
		boolean isHighlightBorder = inQuestion.getLogicQuestion().getEffectiveRenderAsHighlightBorder();
		// Set defaults
		int strokeColor = 0xff000000;
		int strokeWidth = 2;
		int textResource = R.layout.answer_label;
		int decoyResource = -1;

		if (isHighlightBorder)
		{
			// parse or get default value
			strokeColor = TryGetColor(inQuestion.getLogicQuestion().getHighlightBorderColor(), 0xff008000);
			strokeWidth = inQuestion.getLogicQuestion().getHighlightBorderWidth();
		}

		// Set type specifics 
		switch (inType)
		{
			// Selectable answers inflate a real button layout for the text; non-selectable ones
			// keep a plain label. decoyResource is set either way, so radio and checkbox rows keep
			// an indicator slot even when not selectable; CheckedTextView rows never get a decoy.
			case RadioButton:
				if (selectableAnswer)
					textResource = R.layout.answer_radiobutton;
				decoyResource = R.layout.answer_radiobutton;
				break;
			case CheckBox:
				if (selectableAnswer)
					textResource = R.layout.answer_checkbox;
				decoyResource = R.layout.answer_checkbox;
				break;
			case CheckedTextView:
				if (selectableAnswer)
					textResource = R.layout.answer_mycheckbox;
				break;
			default:
				break;
		}

		// Use forced params if given by the question, otherwise set up a placeholder
		if (inForceParams != null && inForceParams.EnabledByQuestion)
		{
			// Forced params share one relation and text alignment across the group and take the
			// place of the per-row placeholder.
			inForceParams.AddView(retVal);
			outAlignment.argvalue = inForceParams.TextImageRelation;
			outTextAlignment.argvalue = inForceParams.TextAlign;
		}
		else
		{
			if (!inNoPlaceholder)
			{
				// A zero-width, weight-1, invisible view soaks up spare width so the row's content
				// stays packed at its start side; the 5 px height and 1 px minimum width keep it
				// measurable.
				LayoutParams fillPlaceholder = new LayoutParams(0, 5);
				fillPlaceholder.weight = 1f;
				fillPlaceholder.gravity = Gravity.CENTER_VERTICAL;
				placeHolder = new View(inContext);
				placeHolder.setLayoutParams(fillPlaceholder);
				placeHolder.setMinimumWidth(1);
				placeHolder.setVisibility(View.INVISIBLE);
			}
		}

		if (outAlignment.argvalue == null)
		{
			//if TextImageRelation is null, overlay (basic label doesn't take care of it)
			outAlignment.argvalue = eTextImageRelation.Overlay;
		}
		
		// Basic view is the linear layout which is always present for answer adapter view
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = inContext.getResources().getDimensionPixelSize(R.dimen.spaceBetweenAnswers);
		
		TextView text;

		//Here advanced label mode processing is executed (includes decoy)
		if (useAdvancedRendering)
		{
			// These params are still changed by the relation switch below after being assigned,
			// which is why the image params are assigned again afterwards.
			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			LinearLayout layout;

			//     Basic layout for formatting mainly
			//     ImageView
			//     ImageView

			// OK - The advanced layout
			//	   -Hold Layout-     
			//     Decoy button      Main Button   
			//     ImageView         ImageView	
			//     Decoy button      Main Button   

			if (inForceParams != null && inForceParams.EnabledByQuestion)
			{
				// Forced-params rows always use a plain LinearLayout; otherwise horizontal
				// relations use AdvancedLabelLayout, and the rest, including ImageOnly through
				// default, use a plain LinearLayout.
				layout = new LinearLayout(inContext);
			}
			else
			{
				// Top level label (for text/Image layout)
				switch (outAlignment.argvalue)
				{
					default:
					case ImageAboveText:
					case TextAboveImage:
						layout = new LinearLayout(inContext);
						break;
					case TextBeforeImage:
					case ImageBeforeText:
					case Overlay:
						layout = new AdvancedLabelLayout(inContext, RTL, retVal);
						break;
				}
			}
			layout.setLayoutParams(layoutParams);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			// TEXT ELEMENT
			// The text display
			text = (TextView)LayoutInflater.from(inContext).inflate(textResource, layout, false);
			// The text button takes no clicks itself; the row layout does, and its state reaches
			// the decoy through duplicate parent state.
			text.setClickable(false);
			text.setLayoutParams(textParams);

			// Let the layout carry the checked text view's background and states
			if (inType == eType.CheckedTextView && text.getBackground() != null)
			{
				// The layout takes over the text's background and collects state from its
				// children, so the whole row shows the checked background while the text turns
				// transparent.
				layout.setAddStatesFromChildren(true);
				layout.setBackgroundDrawable(text.getBackground());
				text.setBackgroundColor(Color.TRANSPARENT);
			}


			// IMAGE ELEMENT
			ImageView imageView;

			// if highlight border use border view
			if (isHighlightBorder && image != null)
			{
				// The bordered view is used only when there is an image to frame; it draws its
				// frame while the label is checked.
				imageView = new BorderImageView(inContext, retVal, strokeColor, strokeWidth);
			}
			else
			{
				imageView = new ImageView(inContext);
			}

			// Image view, as image might be there
			imageView.setLayoutParams(imageParams);
			if (image != null)
			{
				// Scale the image within the layout bounds
				imageView.setAdjustViewBounds(true);
				imageView.setImageDrawable(image);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setVisibility(View.VISIBLE);
				// With no known file the image cannot open in the viewer, so it takes no clicks.
				if (DotNetToJavaStringHelper.isNullOrEmpty(imagePath.argvalue))
				{
					imageView.setClickable(false);
				}
				else
				{
					// A long press opens AttachmentViewer on just this picture; imagePath is final
					// so the listener can read it.
					imageView.setOnLongClickListener(new OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View inView)
						{
							RefObject<Integer> cookie = new RefObject<Integer>(null);
							ArrayList<AttachViewData> av = new ArrayList<AttachViewData>();
							av.add(UILogic.AttachViewDataCreate(imagePath.argvalue, eAttachmentType.Picture));
							Intent intent = AttachmentViewer.GetIntent(inContext, 0, av, 0, inQuestion.getCSPTicket(),
									UILogic.GetInstance().GetSurveyText(inQuestion.getAndroidSurvey(), eUIPartsSubType.QuestionSkipVideo), cookie);
							inQuestion.DoStartActivity(intent, null, null);
							return false;
						}
					});

					// A short tap on the image is forwarded to the row, so it still selects the
					// answer.
					imageView.setOnClickListener(sParentClickListener);
				}
			}
			else
			{
				imageView.setVisibility(View.GONE);
				
			}

			// Set members of AdvancedLabel
			retVal.SetButtons(text, null);
			// SetButtons was given no decoy and is called again below when one is created.
			retVal.SetView(layout, imageView, selectableAnswer, true);
			retVal.setTextImageRelation(outAlignment.argvalue);

			// The decoy is a separate radio or checkbox that only draws the indicator; the text
			// button's own indicator and compound drawables are cleared so only the decoy shows
			// one.
			if (decoyResource != -1)
			{
				text.setPadding(0, 0, 0, 0);

				decoy = CreateDecoy(inContext, decoyResource, layout, inQuestion.getLogicQuestion(), RTL);

				// The first button is always the "personality" button
				// Also, if a checked text view, the decoy is the check indicator
				retVal.SetButtons(text, decoy);

				if (text instanceof CompoundButton)
				{
					((CompoundButton)text).setButtonDrawable(android.R.color.transparent);
					((CompoundButton)text).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}

				// Non-selectable rows and highlight-border rows hide the decoy: GONE for border
				// mode or headers, INVISIBLE otherwise so the text lines up with selectable rows.
				if (!selectableAnswer || isHighlightBorder)
				{
					decoy.setVisibility(isHighlightBorder || header ? View.GONE : View.INVISIBLE);
				}

				ConvertToTransSLD(decoy);
			}

			switch (outAlignment.argvalue)
			{
				// LTR order is decoy, text, image, placeholder; RTL is the exact mirror:
				// placeholder, image, text, decoy.
				case TextBeforeImage:
					layout.setOrientation(LinearLayout.HORIZONTAL);
					imageParams.setMargins(5, 0, 5, 0);

					if (RTL)
					{
						if (placeHolder != null)
							layout.addView(placeHolder);
						layout.addView(imageView);
						layout.addView(text);
						if (decoy != null)
							layout.addView(decoy);
					}
					else
					{
						if (decoy != null)
							layout.addView(decoy);
						layout.addView(text);
						layout.addView(imageView);
						if (placeHolder != null)
							layout.addView(placeHolder);
					}
					break;
				case ImageBeforeText:
				case Overlay:
					layout.setOrientation(LinearLayout.HORIZONTAL);
					imageParams.setMargins(5, 0, 5, 0);

					// In RTL the text gets weight 1 to fill the row and push image and decoy to
					// the right edge, so no placeholder is added here.
					if (RTL)
					{
						textParams.width = 0;
						textParams.weight = 1f;
						layout.addView(text);
						layout.addView(imageView);
						if (decoy != null)
							layout.addView(decoy);
					}
					else
					{
						if (decoy != null)
							layout.addView(decoy);
						layout.addView(imageView);
						layout.addView(text);
						if (placeHolder != null)
							layout.addView(placeHolder);
					}
					break;
				case ImageAboveText:
				case TextAboveImage:
					// Vertical relations with a decoy use two rows, each starting with a decoy;
					// the bottom one is an invisible copy that only indents its content to match.
					// Index RTL ? 0 : 1 puts content before the decoy in RTL and after it in LTR.
					if (decoy != null)
					{
						LinearLayout subTop = new LinearLayout(inContext);
						LinearLayout subBottom = new LinearLayout(inContext);
						// The copy gets no question, so it keeps the default centered vertical
						// alignment.
						CompoundButton decoyAlt = CreateDecoy(inContext, decoyResource, subBottom, null, RTL);
						LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						decoyAlt.setVisibility(View.INVISIBLE);
						textParams.width = 0;
						textParams.weight = 1f;
						imageParams.width = 0;
						imageParams.weight = 1f;

						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(subTop);
						layout.addView(subBottom);
						subTop.setLayoutParams(subParams);
						subTop.addView(decoy);
						subTop.setOnClickListener(sParentClickListener);
						subBottom.setLayoutParams(subParams);
						subBottom.addView(decoyAlt);
						subBottom.setOnClickListener(sParentClickListener);
						if (outAlignment.argvalue == eTextImageRelation.ImageAboveText)
						{
							subTop.addView(imageView, RTL ? 0 : 1);
							subBottom.addView(text, RTL ? 0 : 1);
						}
						else
						{
							subTop.addView(text, RTL ? 0 : 1);
							subBottom.addView(imageView, RTL ? 0 : 1);
						}
					}
					else
					{
						// Without a decoy the image and text simply stack in relation order.
						layout.setOrientation(LinearLayout.VERTICAL);

						if (outAlignment.argvalue == eTextImageRelation.ImageAboveText)
						{
							layout.addView(imageView);
							layout.addView(text);
						}
						else
						{
							layout.addView(text);
							layout.addView(imageView);
						}
					}
					break;
				case ImageOnly:
					layout.setOrientation(LinearLayout.HORIZONTAL);
					imageParams.setMargins(5, 0, 5, 0);

					if (RTL)
					{
						layout.addView(imageView);
						if (decoy != null)
							layout.addView(decoy);
					}
					else
					{
						if (decoy != null)
							layout.addView(decoy);
						layout.addView(imageView);
					}
					// The text view is still added but hidden, so the label keeps a text button
					// for state and HTML text.
					layout.addView(text);
					text.setVisibility(View.GONE);
					break;
				default:
					break;
			}

			// Assigned again so the margin and weight changes made above trigger a new layout.
			imageView.setLayoutParams(imageParams);

			// Forced or computed text gravity goes on both the text content and its place in the
			// layout; without one, text follows the reading direction.
			if (outTextAlignment.argvalue != null)
			{
				text.setGravity(outTextAlignment.argvalue);
				textParams.gravity = outTextAlignment.argvalue;
			}
			else
			{
				// Default Text Alignment is always by RTL/LTR ultimately
				if (RTL)
				{
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					textParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				}
				else
				{
					text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				}
			}

			// Only the image's position in the layout is set; its content is already centered by
			// CENTER_INSIDE.
			if (outImageAlignment.argvalue != null)
			{
				imageParams.gravity = outImageAlignment.argvalue;
			}

			if (RTL)
			{
				layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			else
			{
				layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
		}

		// Here simple mode processing is executed
		else
		{
			// Simple mode mirrors controls only when RTL and mirroring is allowed.
			boolean controlMirror = RTL && !GenInfo.GetInstance().getNeverSetControlMirror();
			int notSelectablePaddingLeft = 0, notSelectablePaddingRight = 0;
			int paddingRadio = inContext.getResources().getDimensionPixelSize(R.dimen.spaceBetweenRadioAndText);
			// A non-selectable, non-header row in a radio or checkbox question gets extra padding
			// equal to the radio-to-text spacing, on the right when mirrored, so its text lines up
			// with rows that show a button.
			if (decoyResource != -1 && (inQuestion.getExecutionProvider().NotSelectable(inAnswer)) && !header)
			{
				if (controlMirror)
				{
					notSelectablePaddingRight = paddingRadio;
				}
				else
				{
					notSelectablePaddingLeft = paddingRadio;
				}
			}
			text = (TextView)LayoutInflater.from(inContext).inflate(textResource, inParent, false);
			text.setLayoutParams(layoutParams);

			// SetAnswerImage places any picture as a compound drawable; it returns false when it
			// replaced the button's indicator, and that case skips ConvertToTransSLD below.
			boolean convert = UIHelper.SetAnswerImage(inContext, inQuestion, inAnswer, text, inQuestion.getSurvey().getAttachments());
			// The extra padding is added to the layout's own padding rather than replacing it.
			text.setPadding(text.getPaddingLeft()+notSelectablePaddingLeft, text.getPaddingTop(), text.getPaddingRight() + notSelectablePaddingRight, text.getPaddingBottom());

			
			retVal.SetButtons(text, null);
			retVal.SetView(text, null, selectableAnswer, false);

			// Applied after SetAnswerImage so the computed text gravity overrides the one it set.
			if (outTextAlignment.argvalue != null)
			{
				text.setGravity(outTextAlignment.argvalue);
			}

			if (convert)
			{
				switch (inType)
				{
					case CheckBox:
					case CheckedTextView:
					case RadioButton:
						ConvertToTransSLD(text);
						break;
					default:
						break;
				}
			}
		}

		if (inAnswer != null)
		{
			inQuestion.SetLabelTextAsHTML(inAnswer, text);
			// The frame is a state list with only a checked state, so it shows only while the row
			// is checked; padding equal to the stroke width keeps text off the frame. Rows with
			// empty text get no frame.
			if (isHighlightBorder && text.getText().length() > 0)
			{
				try
				{
					StateListDrawable sld = new StateListDrawable();

					GradientDrawable gd = new GradientDrawable();
					gd.setColor(Color.TRANSPARENT);
					gd.setCornerRadius(0);
					gd.setStroke(strokeWidth, strokeColor);

					sld.addState(new int[] { android.R.attr.state_checked }, gd);

					text.setBackgroundDrawable(sld);
					text.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
				}
				catch (Exception e)
				{
					
				}
			}
			// Non-selectable headers are set to black here, but SetTextProps below still replaces
			// it when the answer has a display color or a default color is passed.
			if (!selectableAnswer && inAnswer.getIsHeader())
			{
				text.setTextColor(Color.BLACK);
			}
		}

		UIHelper.SetTextProps(inContext, inQuestion, inAnswer, text, inDefaultTextColor);

		// On API 17+, if RTL and the control RTL is never set, set the text direction to be RTL for the text box
		
        if (Build.VERSION.SDK_INT >= 17) {
        	// setTextDirection exists from API 17; with control RTL switched off, the text still
        	// reads right-to-left.
        	if (RTL && GenInfo.GetInstance().getNeverSetControlRTL()) {
        		text.setTextDirection(View.TEXT_DIRECTION_RTL);
        	}
        }

		// Enabled state follows selectability, so rows for null answers are disabled too.
		text.setEnabled(selectableAnswer);
		return retVal;
	}

	/**
	 * Inflates an indicator-only radio or checkbox for a row. It takes the row's state through
	 * duplicate parent state and ignores clicks, so checking the row updates it. Vertical
	 * placement comes from the question's CheckBox_Vertical_Align property ("top", "bottom" or
	 * "center", any case), centered by default; horizontal placement follows RTL.
	 */
	private static CompoundButton CreateDecoy(Context inContext, int inDecoyResource, ViewGroup inParent, Question inQuestion, boolean inIsRTL)
	{
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		CompoundButton decoy = (CompoundButton) LayoutInflater.from(inContext).inflate(inDecoyResource, inParent, false);
		Rect padding = new Rect(); 
		if (decoy.getBackground() != null && decoy.getBackground().getPadding(padding))
		{
			decoy.setMinimumWidth(padding.left + padding.right); // Leave room for the background padding so the decoy image doesn't crop
		}
		// the default position for the decoy is vertically centered
		params.gravity = Gravity.CENTER_VERTICAL;
		// Only string property values are read; any other value or an unmatched word keeps the
		// centered default.
		RefObject<Object> prop = new RefObject<Object>(null);
		if (inQuestion != null && inQuestion.getProperties().TryGetValue(eDimProps_QuestionRuntime.Jaltadex_Question_CheckBox_Vertical_Align.toString(), prop)
				&& prop.argvalue instanceof String)
		{
			if (DotNetToJavaStringHelper.stringsEqualIgnoreCase((String)prop.argvalue, "top"))
			{
				// Set to top
				params.gravity = Gravity.TOP;
			}
			else if (DotNetToJavaStringHelper.stringsEqualIgnoreCase((String)prop.argvalue, "bottom"))
			{
				// Set to bottom
				params.gravity = Gravity.BOTTOM;
			}
			else if (DotNetToJavaStringHelper.stringsEqualIgnoreCase((String)prop.argvalue, "center"))
			{
				// Set to center
				params.gravity = Gravity.CENTER_VERTICAL;
			}
		}
		if (inIsRTL)
		{
			// If RTL, align it to the right
			params.gravity |= Gravity.RIGHT;
		}
		else
		{
			// Else align to the left
			params.gravity |= Gravity.LEFT;
		}
		decoy.setDuplicateParentStateEnabled(true);
		decoy.setLayoutParams(params);
		decoy.setClickable(false);

		decoy.setPadding(0, 0, 0, 0);
		// The same gravity is applied to the button's content, so the indicator keeps its side
		// within any extra width.
		decoy.setGravity(params.gravity);
		return decoy;
	}

    /**
     * Adds the no-suggestions flag to the existing input type when the global setting asks for it;
     * the input class and other flags are kept.
     */
    public static void FixEditTextBox(EditText inEditText) 
    {
            /* Disable suggestions when configured */ 

            try
            {
                if (GenInfo.GetInstance().GetDoNotUseSuggestions())
                {
                    int newInput = inEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    inEditText.setInputType(newInput);
                }
            }
            catch (Exception ex)
            {
            }
    }

	
	/**
	 * Focus listener that manages the soft keyboard. sShown is static and so shared by every
	 * instance: when focus moves from box A to box B and B's gain is reported after A's loss, A
	 * sets it false and posts a hide, B shows the keyboard and sets it true, and A's hide, run 50
	 * ms later, sees true and is skipped.
	 */
	static class TextBoxFocusListener implements OnFocusChangeListener
	{
		static boolean sShown = false;
		InputMethodManager mIMM;
		boolean mHide;

		public TextBoxFocusListener(InputMethodManager inIMM, boolean inHide)
		{
			mIMM = inIMM;
			mHide = inHide;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			try
			{
				Logger.AddDebugTrace("TextBoxFocusListener::onFocusChange");
				if (hasFocus)
				{
					// Hide mode acts only on focus gain and neither reads nor changes sShown.
					if (mHide)
					{
						view.postDelayed(new ParaRunnable<View>(view)
						{
							@Override
							public void PaRun(View inParam)
							{
								try
								{
									mIMM.hideSoftInputFromWindow(inParam.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
								catch (Exception e)
								{
									
								}

							}

						}, 50);
					}
					else
					{
						mIMM.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
						sShown = true;
					}
				}
				else
				{
					sShown = false;
					// Only show mode hides on focus loss; the 50 ms delay gives another box the
					// chance to set sShown and cancel the hide.
					if (!mHide)
					{
						view.postDelayed(new ParaRunnable<View>(view)
						{
							@Override
							public void PaRun(View inParam)
							{
								try
								{
									if (sShown == false)
									{
										mIMM.hideSoftInputFromWindow(inParam.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									}
								}
								catch (Exception e)
								{
									
								}
							}

						}, 50);
					}
				}
			}
			catch (Exception e)
			{
				
			}

		}

		/**
		 * Hides the keyboard 50 ms later without checking sShown; the listener is not detached.
		 */
		public void Removing(View ioView)
		{
			ioView.postDelayed(new ParaRunnable<View>(ioView)
			{
				@Override
				public void PaRun(View inParam)
				{
					try
					{
						mIMM.hideSoftInputFromWindow(inParam.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					catch (Exception e)
					{
						
					}
				}
			}, 50);
		}
	}
	
	/**
	 * Names the density bucket from DisplayMetrics.density, taking the highest threshold reached:
	 * 2.625 gives "XHDPI", 1.33 gives "MDPI", and anything below 1 gives "LDPI".
	 */
	public static String GetScreenDensityName(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		String retVal;
	
		if (density >= 4)
			retVal = "XXXHDPI";
		else if (density >= 3)
			retVal = "XXHDPI";
		else if (density >= 2)
			retVal = "XHDPI";
		else if (density >= 1.5)
			retVal = "HDPI";
		else if (density >= 1)
			retVal = "MDPI";
		else
			retVal = "LDPI";
		return retVal;
	}
	
	public static String GetScreenSizeName(Context context)
	{
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		String s;
		// Only the size bits of screenLayout are compared; any size not listed, including
		// undefined, gives "Undefined".
		switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				s = "Large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				s = "Normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				s = "Small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				s = "XLarge";
				break;
			default:
				s = "Undefined";
				break;
		}
		return s;
	}
	
	
	/**
	 * Uses the question's before/after text.
	 */
	public static IWrappedOtherSpec WrapViewWithText(AndroidQuestion inQuestion, View inView)
	{
		return WrapViewWithText(inQuestion, inView, null);
	}
	
	/**
	 * Wraps inView in a LinearWrappedView with text views for the before and after text of the
	 * answer, or of the question when inAnswer is null. When neither text is set, or building
	 * fails, it returns a SimpleWrappedView around the bare view, so callers always get a wrapper.
	 */
	public static IWrappedOtherSpec WrapViewWithText(AndroidQuestion inQuestion, View inView, IAnswer inAnswer)
	{
		IWrappedOtherSpec retVal = null;

		try
		{
			String beforeText = null;
			if (inAnswer != null)
				beforeText = inAnswer.getExecutionProvider().getBeforeText();
			else
				beforeText = inQuestion.getExecutionProvider().getBeforeText();
			String afterText = null;
			if (inAnswer != null)
				afterText = inAnswer.getExecutionProvider().getAfterText();
			else
				afterText = inQuestion.getExecutionProvider().getAfterText();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(beforeText) || !DotNetToJavaStringHelper.isNullOrEmpty(afterText))
			{
				// There is an added text, must build wrapping element

				// Populate Wrapping Element
				LinearWrappedView layout = new LinearWrappedView(inQuestion, inView);
				TextView before = null;
				TextView after = null;

				// Create text element for before text
				if (!DotNetToJavaStringHelper.isNullOrEmpty(beforeText))
				{
					// Both texts are formatted by the question's execution provider, even when
					// they come from the answer.
					String s = inQuestion.getExecutionProvider().Format(beforeText);
					before = new TextView(inView.getContext(), null, R.style.AnswerText);
					// HTML is parsed unless the survey turns it off.
					before.setText(inQuestion.getSurvey().getDoNotUseHtml() ? s : Html.fromHtml(s));
					before.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(inView.getContext(), inQuestion));
					before.setGravity(Gravity.CENTER_VERTICAL);
				}

				// Create text element for after text
				if (!DotNetToJavaStringHelper.isNullOrEmpty(afterText))
				{
					String s = inQuestion.getExecutionProvider().Format(afterText);

					after = new TextView(inView.getContext(), null, R.style.AnswerText);
					after.setText(inQuestion.getSurvey().getDoNotUseHtml() ? s : Html.fromHtml(s));
					after.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(inView.getContext(), inQuestion));
					after.setGravity(Gravity.CENTER_VERTICAL);
				}

				// Swap if needed under RTL
				if (inQuestion.getRTL())
				{
					// Under RTL the texts trade places, so the before text is added after the
					// view.
					TextView temp = after;
					after = before;
					before = temp;
				}

				// Add to the wrapping layout element
				if (before != null)
					layout.addView(before);
				layout.addView(inView);
				if (after != null)
					layout.addView(after);

				retVal = layout;
			}
		}
		catch (Exception ex)
		{
			
		}

		if (retVal == null)
			retVal = new SimpleWrappedView(inView);

		return retVal;
	}

	// Needed for dealing with checked states of checkboxes/radio buttons and drawing with dynamic layout 
	public static class BorderImageView extends ImageView
	{
		/**
		 * Stroke paint for the checked frame.
		 */
		private final Paint			strokepaint;
		private final float			mMargin;
		private final AdvancedLabel	mParent;

		/**
		 * mMargin is half the stroke width because a stroke is centered on the rectangle edge;
		 * insetting by half keeps it inside the view: a 4 px stroke gives a 2 px inset.
		 */
		public BorderImageView(Context context, AdvancedLabel inParent, int inStrokeColor, int inStrokeWidth)
		{
			super(context);
			mParent = inParent;
			strokepaint = new Paint();
			strokepaint.setColor(inStrokeColor);
			strokepaint.setStyle(Paint.Style.STROKE);
			strokepaint.setStrokeWidth(inStrokeWidth);
			strokepaint.setAntiAlias(true);
			mMargin = inStrokeWidth / 2.0f;
		}

		@Override
		public void draw(Canvas canvas)
		{
			// The frame is drawn after the image so it sits on top.
			super.draw(canvas);

			// Checked state is read from the owning AdvancedLabel at draw time.
			if (mParent.isChecked())
			{
				canvas.drawRect(mMargin, mMargin, getWidth() - mMargin, getHeight() - mMargin, strokepaint);
			}
		}
	}
}

/*
 * Shows one text box per visible topic, optionally with barcode-scan and NFC buttons, and keeps
 * the question's string choices in step with what is typed. Render builds each row: an optional
 * label, then either an edit box whose layout is chosen by the question's flags or a blank spacer
 * for an unselectable topic. It fills the boxes from the stored choices and registers this object
 * as their text watcher. Each edit reaches ChangeAnswer, which rebuilds every string choice from
 * the boxes and passes them to the survey's dynamic-content hook. If the hook reports a change,
 * the returned values are written back to both the answer and the boxes. mTextBoxes, mScanButton
 * and mNFCButton are all indexed by topic position and hold null where no box or button was made.
 * mChangeCounter makes the text events raised by Render's own setText calls skip the rebuild.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jaltadex.zenrimex.NFCReader;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.renderers.HelperClasses.EditTextThousandsWrapper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Topics;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;

import szxing.client.CaptureActivity;

public class MultiTextQuestion extends AndroidQuestion implements TextWatcher
{

	public MultiTextQuestion(Question inQuestion)
	{
		super(inQuestion);
	}

	// //////////////////////////////////////////////////////////////////////////
	protected void DetachSpecific(boolean inIsResume)
	{
		super.DetachSpecific(inIsResume);
		if (mTextBoxes != null)
		{
			for (EditTextThousandsWrapper tBox : mTextBoxes)
            {
            	// Positions for invisible, skipped or unselectable topics hold null.
            	if(tBox != null)
            	{
            		UIHelper.RemoveTextBoxFocusListner(tBox.GetEditText());
            		tBox.removeTextChangedListener(null);
            		tBox.DetachSpecific();
            	}
            }
			mTextBoxes = null;
		}
		if (mScanButton != null)
		{
			for (ImageButton button : mScanButton)
			{
				if (button != null)
				{
					button.setOnClickListener(null);
				}
			}
			mScanButton = null;
		}
        if (mNFCButton != null)
        {
                for (ImageButton button : mNFCButton)
                {
                        if (button != null)
                        {
                        	button.setOnClickListener(null);
                        }
                }
                mNFCButton = null;
        }
	}

	protected void UpdateErrorMsgNew()
	{
		// handle the AllowNull/RandomAnswers flags and update the error msg
		super.UpdateErrorMsgNew();
		if (!getWasAnsweredCorrectly())
		{
			setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
					eUIPartsSubType.QuestionsErrMsgAnswerTopics));
		}

	}

	protected boolean getSpecificWasAnsweredCorrectly()
	{
		// init to checked
		boolean wasAnswered = true;

		SubjectAnswer.Choices<String> stringChoices = getCurrSubjectAnswer().getChoicesString();

		// A stored string array shorter than the topic count already fails. The loop can only turn
		// the result false.
		wasAnswered = stringChoices.getLength() == getTopics().getCount();
		for (Topic topic : getTopics())
		{
			// A missing choice defaults to "" and is trimmed, so whitespace-only text counts as
			// empty.
			String str = stringChoices.GetProperChoice(topic, "");
			str = str != null ? str.trim() : "";
			if (getInvisibleTopicIndices().indexOf(topic.getIndex()) == -1 &&
				Utils.IndexOf(getUnselecableTopicIndices(), topic.getIndex()) == -1)
			{
				// A visible, selectable topic fails in three cases: its trimmed text is empty and
				// the topic is not read-only; a max limit is on and the text is too long; or a min
				// limit is on and the text is too short. For example, with a minimum of 3, "ab"
				// fails.
				if ((DotNetToJavaStringHelper.isNullOrEmpty(str) && !getExecutionProvider()
				        .ReadOnly(topic))
				        || (getLimitFreeText() && str.length() > getFreeTextLimit())
				        || (getLimitFreeTextMin() && str.length() < getFreeTextLimitMin()))
				{
					wasAnswered = false;
					break;
				}
			}
		}

		return wasAnswered || getAllowNull();
	}

	EditTextThousandsWrapper[] mTextBoxes = null;
	ImageButton[] mScanButton = null;
	ImageButton[] mNFCButton = null;

	@Override
	public void Render()
	{
		Context context = mAnswerPanel.getContext();

		// Render increments this once for each box it prefills, so the text events from those
		// setText calls are not treated as user edits.
		mChangeCounter = 0;

		mTextBoxes = new EditTextThousandsWrapper[mLogicQuestion.getTopics().getCount()];
		mScanButton = new ImageButton[mLogicQuestion.getTopics().getCount()];
		mNFCButton = new ImageButton[mLogicQuestion.getTopics().getCount()];
		ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();

		LayoutInflater inflator = LayoutInflater.from(context);
		int idx = 0;

		ViewGroup parentView = null;

		boolean useAlternateColor = mLogicQuestion.getAltRowColors();

		int rowId = 0;
		SubjectAnswer.Choices<String> choicesIDs = GetSafeChoicesString();

		boolean useTopicInline = mLogicQuestion.getTopicInline();
		float topicPercentage = getExecutionProvider().getTopicPercentage();

        AdvancedLabel.ForceParams forceParams = new AdvancedLabel.ForceParams(this);

		// idx counts every topic and indexes the per-topic arrays, while rowId counts only
		// rendered rows and drives the alternating colour. For example, if topic 1 is invisible,
		// topics 0 and 2 get idx 0 and 2 but rowId 0 and 1.
		for (Topic topic : getTopics())
		{
			parentView = null;
			if (invisibleTopics.indexOf(topic.getIndex()) == -1)
			{

				// A topic with no label that is also not selectable gets no row at all, but idx
				// still advances so the array positions stay aligned.
				if(!topic.getEffectiveShowTopicLabel() && getExecutionProvider().NotSelectable(topic))
				{
					// skip
					++idx;
					continue;
				}
				parentView = mAnswerPanel;
				// Inline mode puts the label and the box side by side in a horizontal row. Without
				// inline mode, alternating colours need a vertical wrapper per row. Otherwise,
				// views go straight into mAnswerPanel.
				if (useTopicInline)
				{
					LinearLayout linearLayout = new LinearLayout(context);
					LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					linearLayout.setLayoutParams(layoutParams);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setGravity(Gravity.CENTER_VERTICAL);
					int padding = Utils.convertDpToPixel(context, 5);
					linearLayout.setPadding(0, padding, 0, padding);
					mAnswerPanel.addView(linearLayout);

					if (useAlternateColor)
					{
						// Even rows (0, 2, 4...) get the alternate background, and odd rows keep
						// the default.
						if (rowId % 2 == 0)
						{
							int color = context.getResources().getColor(R.color.alt_bg);
							linearLayout.setBackgroundColor(color);
						}
					}
					parentView = linearLayout;
				}
				else if (useAlternateColor)
				{
					LinearLayout linearLayout = new LinearLayout(context);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					parentView = linearLayout;
					mAnswerPanel.addView(parentView);

					if (rowId % 2 == 0)
					{
						int color = context.getResources().getColor(R.color.alt_bg);
						linearLayout.setBackgroundColor(color);
					}
				}

				View itemView;
				AdvancedLabel advLabel;
				if (topic.getEffectiveShowTopicLabel())
				{
					advLabel = UIHelper.CreateUIControl(context, mAnswerPanel, this, topic,
                            AdvancedLabel.eType.Label, forceParams);
                    itemView = advLabel.getView();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// With topic percentage p, the label weight is p / (100 - p) against the box
					// weight of 1, so the label takes p% of the row. For example, p = 30 gives a
					// weight of about 0.43, and 0.43 / 1.43 is about 30%.
					params.weight = (1f / (100f - topicPercentage) * topicPercentage);
					if (useTopicInline)
					{
						// A width of 0 lets the weights alone split the horizontal space in inline
						// mode.
						params.width = 0;
					}
					itemView.setLayoutParams(params);
					parentView.addView(itemView);
				}

				if (!getExecutionProvider().NotSelectable(topic))
				{
					boolean isNumeric = false;
					int textBoxLayout;
					// The first matching flag wins, in this order: password, single line, medium,
					// numeric, integer, and otherwise large. Only the numeric and integer layouts
					// set isNumeric, and they are checked only when all earlier flags are off.
					if (mLogicQuestion.getShowAsPassword())
					{
						textBoxLayout = R.layout.question_freetext_password;
					}
					else
					{
						if (mLogicQuestion.getSingleLineTextBox())
						{
							textBoxLayout = R.layout.question_freetext_single;
						}
						else
						{
							if (mLogicQuestion.getMediumSizeTextBox())
							{
								textBoxLayout = R.layout.question_freetext_medium;
							}
							else
							{
								if (mLogicQuestion.getOnlyNumericInput())
								{
									textBoxLayout = R.layout.question_freetext_numeric;
									isNumeric = true;
								}
								else
								{
									if (mLogicQuestion.getOnlyIntegerInput())
									{
										textBoxLayout = R.layout.question_freetext_integer;
										isNumeric = true;
									}
									else
									{
										textBoxLayout = R.layout.question_freetext_large;
									}
								}
							}

						}
					}

					EditText textBox = (EditText) inflator.inflate(textBoxLayout,
							parentView, false);

					((LinearLayout.LayoutParams)textBox.getLayoutParams()).weight = 1f;

					if (useTopicInline)
					{
						((LinearLayout.LayoutParams)textBox.getLayoutParams()).width = 0;
						((LinearLayout.LayoutParams)textBox.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
					}

					UIHelper.FixEditTextBox(textBox);
					
					
					
					if (getRTL() && !GenInfo.GetInstance().getNeverSetEditTextRTL())
					{
						textBox.setGravity(Gravity.RIGHT | Gravity.TOP);
					}

					// The topic is kept on the view as its tag.
					textBox.setTag(topic);
					textBox.addTextChangedListener(this);
					// Read-only topics are shown but disabled. getSpecificWasAnsweredCorrectly
					// also lets them stay empty.
					textBox.setEnabled(!getExecutionProvider().ReadOnly(topic));
					textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(context, this));
					UIHelper.ConvertToTransSLD(textBox);
					// The length filter stops input at FreeTextLimit as it is typed.
					if (getLimitFreeText())
					{
						InputFilter[] FilterArray = { new InputFilter.LengthFilter(
								getFreeTextLimit()) };
						textBox.setFilters(FilterArray);
					}

					RefObject<Integer> topicProperIndex = new RefObject<Integer>(null);
					String currSelection = choicesIDs.GetProperChoice(topic, topicProperIndex);
					// The counter is raised before setText, because the listener is already
					// attached. The onTextChanged that follows consumes the increment instead of
					// rebuilding the answer.
					if (choicesIDs.getLength() > topicProperIndex.argvalue)
					{

						mChangeCounter++;
						textBox.setText(currSelection);
					}

					// For inline RTL rows, the box is inserted at position 0 so it appears before
					// the label.
					if (useTopicInline && getRTL())
					{
						parentView.addView(UIHelper.WrapViewWithText(this, textBox).getView(), 0);
					}
					else
					{
						parentView.addView(UIHelper.WrapViewWithText(this, textBox).getView());
					}

					// The button row is added to the answer panel itself, not to parentView, so it
					// sits below the topic's row.
					if (getLogicQuestion().getShowScan() || getLogicQuestion().getShowNFC())
					{
						LinearLayout buttonsLayout = new LinearLayout(context);
						buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
						buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						getAnswerPanel().addView(buttonsLayout);

						if (getLogicQuestion().getShowScan())
						{
							mScanButton[idx] = (ImageButton) inflator.inflate(R.layout.scan_button,
									mAnswerPanel, false);
							// The tag carries idx, so the click handler can find the matching box
							// in mTextBoxes.
							mScanButton[idx].setTag(Integer.valueOf(idx));
							mScanButton[idx].setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View arg0)
								{
									DoScan((Integer) arg0.getTag());
								}
							});
							buttonsLayout.addView(mScanButton[idx]);
						}

						if (getLogicQuestion().getShowNFC())
                        {
                                mNFCButton[idx] = new ImageButton(context);
                                mNFCButton[idx].setBackgroundResource(R.drawable.nfc_icon);
                                mNFCButton[idx].setTag(Integer.valueOf(idx));
                                mNFCButton[idx].setOnClickListener(new View.OnClickListener()
                                {
                                        @Override
                                        public void onClick(View v)
                                        {
                                                DoNFC((Integer) v.getTag());
                                        }
                                });
                                buttonsLayout.addView(mNFCButton[idx]);
                        }
					}

					// Thousands separators apply only to the numeric and integer layouts, and only
					// when the question enables them.
					mTextBoxes[idx] = new EditTextThousandsWrapper(textBox, isNumeric && mLogicQuestion.getEffectiveShowNumericSeparators(), mLogicQuestion.getOnlyNumericInput());
				}
				else
				{
					// A labelled but unselectable topic gets a 1-pixel spacer with weight 1 where
					// the box would be, which keeps inline rows laid out the same.
					View view = new View(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					layoutParams.weight = 1;
					if (useTopicInline)
					{
						layoutParams.width = 0;
						layoutParams.gravity = Gravity.CENTER_VERTICAL;
					}
					view.setLayoutParams(layoutParams);

					if (useTopicInline && getRTL())
					{
						parentView.addView(view, 0);
					}
					else
					{
						parentView.addView(view);
					}
				}
				++rowId;
			}
			++idx;

		}
		// Runs once after all labels exist.
		forceParams.HandleViews(mAnswerPanel);
	}

	@Override
	public void Enter(boolean inFromRender)
	{
		if (mTextBoxes != null)
		{
            for (EditTextThousandsWrapper tBox : mTextBoxes)
            {
            	if(tBox != null)
            	{
                	// A focus listener is installed on every existing box.
                	UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false,  tBox.GetEditText());
            	}
            }
			// Focus goes to position 0 only if that topic has a box. No later box is searched for.
			if (mTextBoxes.length > 0 && mTextBoxes[0] != null)
			{
				mTextBoxes[0].requestFocus();
			}
		}

	}

	protected void DoNFC(int inIDX)
    {
            Intent scan = NFCReader.GetNFCReaderIntent(mAnswerPanel.getContext(), false);
            // The box position is passed as the activity parameter and comes back as inParam in
            // the result callback.
            DoStartActivity(scan, new IntentResultRunnable()
            {
                    @Override
                    public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam)
                    {
                            if (inOK)
                            {
                                    // The NFC reader returns the tag's value in the "Tag_Value"
                                    // extra, and nothing happens if the activity did not report
                                    // OK.
                                    HandleResult(intent.getStringExtra("Tag_Value"), (Integer) inParam);

                            }
                    }
            }, inIDX);

    }

	protected void DoScan(int inIDX)
	{
		Intent scan = new Intent(mAnswerPanel.getContext(), CaptureActivity.class);
		DoStartActivity(scan, new IntentResultRunnable()
		{
			@Override
			public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK,
					Object inParam)
			{
				if (inOK)
				{
					// The scanner returns the decoded text in the "BARCODE_VALUE" extra.
					HandleResult(intent.getStringExtra("BARCODE_VALUE"), (Integer) inParam);

				}
			}
		}, inIDX);
	}

	private void HandleResult(String inResult, int inIndex)
	{
		if (mTextBoxes[inIndex] != null)
		{
			// This setText does not raise mChangeCounter, so the resulting text event runs
			// ChangeAnswer and stores the scanned value.
			mTextBoxes[inIndex].setText(inResult);
		}
		// Focus moves on only if the next position has a box. For example, after scanning into
		// position 1 with no box at 2, focus stays where it is.
		if (inIndex + 1 < mTextBoxes.length && mTextBoxes[inIndex + 1] != null)
		{
			mTextBoxes[inIndex + 1].requestFocus();
		}
	}

	/**
	 * Holds the number of pending text events that come from code rather than the user. It drops
	 * by one on every ChangeAnswer call and may go below zero.
	 */
	int mChangeCounter;

	@Override
	public void afterTextChanged(Editable arg0)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{
		// the mRendered is to handle the first call to this method from Render,
		// when we render a multiedittext and in fist time we have a default text
		ChangeAnswer();
	}

	private void ChangeAnswer()
	{
		// For example, if Render prefills two boxes, the counter starts at 2. The two resulting
		// events bring it to 0, and the next user edit rebuilds the answer.
		if (mRendered && (mChangeCounter <= 0))
		{
			if (!getInTransition())
			{
				ResetSubjectAnswer();
				Topics topics = getTopics();

				// The string choices are rebuilt from scratch with "" for each topic, then filled
				// from every existing box.
				getCurrSubjectAnswer().InitStringChoices(topics.getCount(), "", GetTopicsOrder());
				getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());
				// i is a topic position, which matches the indexing of mTextBoxes.
				for (int i = 0; i < topics.getCount(); i++)
				{
					if (mTextBoxes[i] != null)
					{
						getCurrSubjectAnswer().SetStringChoice(topics.getItem(i).getIndex(),
								mTextBoxes[i].GetTextClean());
					}
				}
				try
				{
					// mRendered is false while the hook's values are written back, so the setText
					// calls below re-enter ChangeAnswer without rebuilding. The counter only falls
					// further below zero, which still passes the check. The finally block restores
					// the flag even if the hook throws.
					mRendered = false;
					String[] choices = getCurrSubjectAnswer().getChoicesString()
							.GetSortedData(String.class, getTopics(), "");
					DVar[] ioChoices = new DVar[choices.length];
					for (int i = 0; i < choices.length; i++)
					{
						ioChoices[i] = DVar.Create(choices[i]);
					}

					// The hook receives getmIdx() + 1 and may change the values in place. A true
					// result means the changed values must be applied.
					if (getAndroidSurvey().OnMultiTopicDynamicContentRefresh(getmIdx() + 1,
							ioChoices))
					{
						for (int i = 0; i < getTopics().size(); i++)
						{
							int topicIndex = getTopics().get(i).getIndex();
							// ioChoices is indexed by topic index, while mTextBoxes is indexed by
							// position i.
							getCurrSubjectAnswer().SetStringChoice(topicIndex,
									ioChoices[topicIndex].ToStr());
							if (mTextBoxes[i] != null)
							{
								// The cursor position is kept only for the focused box. It is
								// restored only if it still fits within the new text.
								int selectionPoint = -1;
								// keep selection location
								if (mTextBoxes[i].isFocused())
								{
									selectionPoint = mTextBoxes[i].getSelectionStart();
								}
								mTextBoxes[i].setText(ioChoices[topicIndex].ToStr());
								if ((selectionPoint != -1)
										&& (selectionPoint <= mTextBoxes[i].GetTextClean().length()))
								{
									mTextBoxes[i].setSelection(selectionPoint);
								}
							}
						}
					}
				}
				catch (Exception ex)
				{
					// A failing hook is only reported. The answer built from the boxes stays in
					// place.
					DoEmulatorMessage(String.format("Failed to run OnMultiTopicDynamicContentRefresh, Exception[%1$s]", ex));
				}
				finally
				{
					mRendered = true;
				}
				setErrorMsg("");
			}
		}
		// This decrement runs on every call, including ignored ones, which is how Render's prefill
		// events are used up.
		mChangeCounter--;
	}

}

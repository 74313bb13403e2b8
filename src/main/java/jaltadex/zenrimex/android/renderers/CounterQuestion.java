/*
 * Renders a counter question in which each visible, selectable topic gets a row with plus, minus
 * and reset buttons and a value label. Counts live in mValues, indexed by topic position, and
 * ChangeAnswer copies them into the subject answer after every change. An optional global max caps
 * the sum of all counters. An optional image pool moves one image view from a top panel into a
 * topic's panel per unit counted. An optional timing log records each change with the seconds
 * elapsed since Render. Render must run before any button handler, and DetachSpecific drops the
 * view references afterwards.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.eQuestionExtraLabel;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionCustomImages;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;

import java.util.ArrayList;
import java.util.Date;

public class CounterQuestion extends AndroidQuestion implements AdapterView.OnItemSelectedListener {
	public CounterQuestion(Question inQuestion) {
		super(inQuestion);
	}

	// Shared member variables
	int mChangeCounter;
	/**
	 * Set only at the end of Render, so every logged interval is measured from render time.
	 */
	Date mLastTimeStamp;
	/**
	 * Indexed by topic position; slots for invisible or unselectable topics stay null.
	 */
	ViewGroup[] mCounters;
	/** The total of all partial sums */
	TextView mGlobalMax = null;
	/**
	 * Per-topic counts by topic position; -1 means no value and is shown as 0.
	 */
	int[] mValues;
	boolean mHasImages;
	Drawable mImage;
	int mImageHeight;
	/**
	 * Per-topic image panels, sized to all topics so the index matches mCounters.
	 */
	LinearLayout[] mImagePanels;
	/**
	 * Pool of unassigned images, filled with one image per unit of the global max.
	 */
	LinearLayout mTopImagePanel;

	/**
	 * Clearing the tags releases the Topic objects the row views hold for the click handlers.
	 */
	protected void DetachSpecific(boolean inIsResume) {
		super.DetachSpecific(inIsResume);
		if (mCounters != null) {
			for (ViewGroup grp : mCounters) {
				if (grp != null) {
					grp.setTag(null);
				}
			}
			mCounters = null;
		}
		sbIntervals = null;
		mValues = null;
		mGlobalMax = null;

		if (mImage != null) {
			mImage = null;
		}
	}

	@Override
	protected void UpdateErrorMsgNew() {
		super.UpdateErrorMsgNew();
		if (!getWasAnsweredCorrectly()) {
			setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgAnswerTopics));
			if (mLogicQuestion.getSupportGlobalMax()) {
				RefObject<Integer> refTotal = new RefObject<Integer>(null);
				IsAllInRange(refTotal);
				int total = refTotal.argvalue;
				// Example: with global max 10 and must-reach set, a total of 7 shows the
				// not-reached message; without must-reach, a total of 12 shows the exceeded
				// message.
				if (mLogicQuestion.getMustReachGlobalMax() && total != mLogicQuestion.getGlobalMax()) {
					String format = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgNotGlobalMax);
					setErrorMsg(String.format(format, DVarDec.DecToString(mLogicQuestion.getGlobalMax())));
				} else if (total > mLogicQuestion.getGlobalMax()) {
					String format = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgGlobalMax);
					setErrorMsg(String.format(format, DVarDec.DecToString(mLogicQuestion.getGlobalMax())));
				}
			}
		}
	}

	@Override
	protected boolean getSpecificWasAnsweredCorrectly() {
		// Missing choices are filled with -1 so the array lines up with the topics.
		Integer[] choicesIDs = (Integer[]) getCurrSubjectAnswer().getChoicesIDs().GetSortedData(Integer.class, getTopics(), -1);

		boolean questionFilled = choicesIDs.length == getTopics().getCount();
		int idx = 0;
		for (int choice : choicesIDs) {
			// A -1 only counts as unfilled when its topic is both visible and selectable.
			if (choice == -1 && getInvisibleTopicIndices().indexOf(idx) == -1
					&& Utils.IndexOf(getUnselecableTopicIndices(), idx) == -1) {
				questionFilled = false;
				break;
			}
			idx++;
		}
		// An empty answer can still pass through a no-answer-topic question or allowed nulls,
		// before the global max check below.
		boolean retVal = getIsQuestionWithNoAnswersTopics() || questionFilled || getAllowNull();

		// The total is used even when IsAllInRange reports out-of-range values.
		if (retVal && mLogicQuestion.getSupportGlobalMax()) {// Question has a global max
			RefObject<Integer> refTotal = new RefObject<Integer>(null);
			IsAllInRange(refTotal);
			int total = refTotal.argvalue;
			if (mLogicQuestion.getMustReachGlobalMax()) {// Global Max total is the only allowed answer
				retVal = total == mLogicQuestion.getGlobalMax();
			} else {
				retVal = total <= mLogicQuestion.getGlobalMax();
			}
		}
		return retVal;
	}

	public void onItemSelected(AdapterView<?> inParent, View inView, int inPosition, long inId) {
		ChangeAnswer();
	}

	public void onNothingSelected(AdapterView<?> inArg0) {

	}

	/**
	 * Example: with total 4, global max 10 and must-reach set, the text reads label, 4, then the
	 * remaining label and 6.
	 */
	private void UpdateGlobalMax() {
		if (mLogicQuestion.getShowTotalNumeric()) {
			String text = getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Total);
			// Display total
			Integer total = 0;
			RefObject<Integer> obb = new RefObject<Integer>(total);
			IsAllInRange(obb);
			total = obb.argvalue;
			text = text.concat(" ").concat(Integer.toString(total));
			// display the remaining value towards the global max
			if (mLogicQuestion.getMustReachGlobalMax()) {
				text = text.concat("   ").concat(getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Remaining)).concat(" ").concat(Integer.toString(mLogicQuestion.getGlobalMax() - total));
			}
			mGlobalMax.setText(text);
		}
	}

	/**
	 * returns true if all counters' values are in range
	 * @param outTotal - the total assigned to all counters
	 * @return - true in case all counters' values are in range (even if not correct)
	 */
	private boolean IsAllInRange(RefObject<Integer> outTotal) {
		// Reads the saved choice numbers, not mValues, so it reflects the state after the last
		// ChangeAnswer. Invisible and unselectable topics are skipped. Example with range 0..5 and
		// nulls allowed: values 2, -1, 7 give total 2, because 7 fails the range and is not added,
		// and it returns false.
		boolean retVal = false;
		int total = 0;
		if (!getCurrSubjectAnswer().IsEmpty()) {
			boolean allGood = true;
			try {
				Integer[] choices =  getCurrSubjectAnswer().getChoicesNums().GetSortedData(Integer.class,getTopics(),-1); 
				for (int i=0;i< choices.length;i++) {
					// Ignore invisible Topics
					if (getInvisibleTopicIndices().indexOf(i) == -1 && Utils.IndexOf(getUnselecableTopicIndices(), i) == -1) {
						int val = choices[i];
						// A -1 fails only when nulls are not allowed; any other value must lie
						// within the range.
						if (val == -1 && !getAllowNull() || (val < getRangeMin() || val > getRangeMax()) && val != -1)
							allGood = false;
						else if (val != -1) {
							total += val;
						}
					}
				}
				retVal = allGood;
			} catch (Exception ex) {}
		}else if (getAllowNull()) {
				retVal = true;
		}
		// Any exception in the loop leaves the result false but keeps the partial total.
		outTotal.argvalue = total;
		return retVal;
	}

	// Add or remove images
	static void Move(LinearLayout ioFrom, LinearLayout ioTo) {
		// An empty source makes this a no-op, so a drained pool simply adds no image.
		if (ioFrom.getChildCount() > 0) {
			View child = ioFrom.getChildAt(ioFrom.getChildCount() - 1);
			if (child != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins((int) ioFrom.getContext().getResources().getDimension(R.dimen.spaceBetweenQuestions), 0, 0, 0);
				ioFrom.removeView(child);
				ioTo.addView(child, layoutParams);
			}
		}
	}

	static void AddImageToTable(LinearLayout ioPanel, Drawable inImage) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) ioPanel.getContext().getResources().getDimension(R.dimen.spaceBetweenQuestions), 0, 0, 0);
		ImageView view = new ImageView(ioPanel.getContext());
		view.setImageDrawable(inImage);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setVisibility(View.VISIBLE);
		ioPanel.addView(view, layoutParams);
	}

	public void Render() {
		Context context = mAnswerPanel.getContext();
		mChangeCounter = 0;
		sbIntervals = new StringBuilder();
		ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
		int i = 0;
		// Both arrays are sized to all topics, so index i stays equal to the topic position even
		// when rows are skipped.
		mCounters = new RelativeLayout[mLogicQuestion.getTopics().getCount()];
		mValues = new int[mLogicQuestion.getTopics().getCount()];
		
		String lowImage = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblCounterItem.toString(), false);
		// A failed image load is swallowed and leaves mHasImages false, so the question renders
		// without images.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(lowImage)) {
			try {
				RefObject<String> ref = new RefObject<String>(null);
				RefObject<byte[]> inImageBytesRef = new RefObject<byte[]>(null);
				mImage = UIHelper.GetImageAdvanced(context, mEngine, mLogicQuestion, lowImage, false, -1, true);
				if (mImage != null) {
					mImageHeight = mImage.getIntrinsicHeight();
				}
				mHasImages = mImage != null;
			} catch (Exception ex) {}
		}

		if (mLogicQuestion.getShowTotalNumeric()) {
			mGlobalMax = new TextView(context);
			mAnswerPanel.addView(mGlobalMax);
		}

		if (mHasImages) {
			mTopImagePanel = new LinearLayout(context);
			mTopImagePanel.setOrientation(LinearLayout.HORIZONTAL);
			// The pool row is fixed to the image's intrinsic height.
			mAnswerPanel.addView(mTopImagePanel, ViewGroup.LayoutParams.FILL_PARENT, mImageHeight);
			mImagePanels = new LinearLayout[getTopics().size()];
			for (int j = 0; j < getLogicQuestion().getGlobalMax(); j++) {
				AddImageToTable(mTopImagePanel, mImage);
			}
		}

		SubjectAnswer.Choices<Integer> choicesNums = GetSafeChoicesNums();

		boolean useAlternateColor = mLogicQuestion.getAltRowColors();
		int rowIdx = 0;
		boolean topicsInline = mLogicQuestion.getTopicInline();
		for (Topic topic : getTopics()) {
			// Ignore invisible Topics
			if (invisibleTopics.indexOf(topic.getIndex()) == -1) {
				ViewGroup parent = mAnswerPanel;
				if (useAlternateColor) {
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);
					parent = ll;
					mAnswerPanel.addView(parent);
					// Even-numbered visible rows get the alternate background.
					if (rowIdx % 2 == 0) {
						int color = context.getResources().getColor(R.color.alt_bg);
						ll.setBackgroundColor(color);
					}
				}
				// With inline topics, the label text goes on the plus button instead, except for
				// non-selectable topics, which still get a standalone label.
				if (topic.getEffectiveShowTopicLabel() && (!topicsInline || getExecutionProvider().NotSelectable(topic))) {
					parent.addView(UIHelper.CreateUIControl(context, parent, this, topic, AdvancedLabel.eType.Label).getView());
				}
				if (!getExecutionProvider().NotSelectable(topic)) {
					ViewGroup rLay = null;
					if (mLogicQuestion.getSmallRender()) {
						rLay = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.question_counter_small, parent, false);
					} else {
						rLay = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.question_counter, parent, false);
					}
					if (mHasImages) {
						mImagePanels[i] = (LinearLayout) rLay.findViewById(R.id.ques_counter_pnlImages);
						ViewGroup.LayoutParams lp = mImagePanels[i].getLayoutParams();
						lp.height = mImageHeight;
						mImagePanels[i].setLayoutParams(lp);
					}
					mCounters[i] = rLay;
					// The tag and id let the shared handlers recover the topic and array index
					// from a button's parent, so the buttons must be direct children of rLay.
					rLay.setTag(topic);
					rLay.setId(i);
					Button btnPlus = (Button) rLay.findViewById(R.id.ques_counter_btnPlus);
					if (topicsInline) {
						SetLabelTextAsHTML(topic, btnPlus);
					}
					if (!getLogicQuestion().getNeutralCounterColors()) {
						UIHelper.ColorButton(btnPlus, 0xFF006400, 0xFFFFFFFF);
					}
					btnPlus.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ViewGroup parent = (ViewGroup) view.getParent();
							Topic topic = (Topic) parent.getTag();
							DoPlus(parent, topic);
						}
					});

					Button btnMinus = (Button) rLay.findViewById(R.id.ques_counter_btnMinus);
					if (!getLogicQuestion().getNeutralCounterColors()) {
						UIHelper.ColorButton(btnMinus, 0xFFFF0000, 0xFFFFFFFF);
					}
					btnMinus.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ViewGroup parent = (ViewGroup) view.getParent();
							Topic topic = (Topic) parent.getTag();
							DoMinus(parent, topic);
						}
					});

					int val = 0;
					boolean hasNoVal = true;// must be inited to -1
					Integer ans = choicesNums.GetProperChoice(topic, -1);
					// A saved answer restores the count and pulls that many images from the pool
					// into this topic's panel.
					if (ans != -1) {
						val = ans;
						hasNoVal = false;// set value from saved answer
						if (mHasImages && mImagePanels[i].getChildCount() != val) {
							for (int j = 0; j < val; j++) {
								Move(mTopImagePanel, mImagePanels[i]);
							}
						}

					}
					TextView lbl = (TextView) rLay.findViewById(R.id.ques_counter_lblValue);
					lbl.setText(Integer.toString(val));
					// Without a saved value, the label shows 0 while mValues takes the configured
					// initial value.
					mValues[i] = hasNoVal ? mLogicQuestion.getInitialCounterValue() : val;
					Button btnReset = (Button) rLay.findViewById(R.id.ques_counter_btnReset);
					btnReset.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionCounterResetButtonText));
					if (getLogicQuestion().getHideResetButton()) {
						btnReset.setVisibility(View.GONE);
					}
					btnReset.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ViewGroup parent = (ViewGroup) view.getParent();
							Topic topic = (Topic) parent.getTag();
							DoReset(parent, topic);
						}
					});
					parent.addView(rLay);
				}
				rowIdx++;
			}
			i++;
		}
		// Order matters: the total label uses the current answer, InitTopics may then write zeros,
		// and the timestamp starts the interval clock.
		UpdateGlobalMax();
		InitTopics();
		mLastTimeStamp = new Date();
	}

	void InitTopics() {
		// set sub answer topic scale ID
		getCurrSubjectAnswer().setTopicScaleID(mLogicQuestion.getTopicScaleID());

		// When counters start at zero, an empty answer is created with -1 everywhere, and each
		// visible topic still lacking a value gets 0 in both mValues and the answer.
		if (mLogicQuestion.getCountersStartAsZero()) {
			if (getCurrSubjectAnswer().IsEmpty()) {
				getCurrSubjectAnswer().InitChoicesNums(getTopics().size(), -1, GetTopicsOrder());
			}
			SubjectAnswer.Choices<Integer> choicesNums = GetSafeChoicesNums();
			for (int i = 0; i < getTopics().size(); i++) {
				Topic topic = getTopics().get(i);
				Integer defaultValue = -1;
				if (!getInvisibleTopicIndices().contains(topic.getIndex())) {
					RefObject<Integer> outProperIndex = new RefObject<Integer>(null);
					Integer val = choicesNums.GetProperChoice(topic, defaultValue, outProperIndex);
					if (val == -1) {
						mValues[i] = 0;
						// The answer slot comes from the proper index returned for the topic,
						// while mValues uses position i.
						getCurrSubjectAnswer().SetChoiceNum(outProperIndex.argvalue, 0);
					}
				}
			}
		}

	}

	/**
	 * Counts never go below 0, and an image returns to the pool only on a real decrement. The
	 * interval is logged and the answer rebuilt even when the count was already 0.
	 */
	private void DoMinus(ViewGroup inGroup, Topic inTopic) {
		int numBoxIdx = inGroup.getId();
		if (mValues[numBoxIdx] > 0) {
			mValues[numBoxIdx]--;
			if (mHasImages) {
				Move(mImagePanels[numBoxIdx], mTopImagePanel);
			}
		}
		AddInterval(inTopic.getIndex(), mValues[numBoxIdx]);
		ChangeAnswer();
	}

	private void DoPlus(ViewGroup inGroup, Topic inTopic) {
		int numBoxIdx = inGroup.getId();
		// With LimitCounter set, a counter stops at the range max.
		if (!mLogicQuestion.getLimitCounter() || mValues[numBoxIdx] < getRangeMax()) {
			boolean goOn = true;
			// The total comes from the saved answer. Example: with global max 10 and a total of
			// 10, every plus is refused.
			if (getLogicQuestion().getSupportGlobalMax()) {
				RefObject<Integer> val = new RefObject<Integer>(0);
				IsAllInRange(val);
				goOn = val.argvalue < getLogicQuestion().getGlobalMax();
			}
			if (goOn) {
				// A -1 or a non-positive initial value jumps straight to 1.
				if (mValues[numBoxIdx] <= 0) {
					mValues[numBoxIdx] = 1;
				} else {
					mValues[numBoxIdx]++;
				}
				AddInterval(inTopic.getIndex(), mValues[numBoxIdx]);
				ChangeAnswer();
				if (mHasImages) {
					Move(mTopImagePanel, mImagePanels[numBoxIdx]);
				}
			}
		}
	}

	private final String kIntervalDelimiter = "&";
	StringBuilder sbIntervals = new StringBuilder();

	/**
	 * Each entry is the 1-based topic number, the new value and the elapsed whole seconds
	 * formatted by Utils, ending with the delimiter. Example: topic index 2 set to 3 after 75000
	 * ms gives "3;3;", then the timestamp for 75, then "&".
	 */
	void AddInterval(int inTopicIdx, int inValue) {
		if (mLogicQuestion.getKeepCounterTimes()) {
			Date time = new Date();
			long ms = time.getTime() - mLastTimeStamp.getTime();
			sbIntervals.append(String.format("%s;%s;%s%s", inTopicIdx + 1, inValue, Utils.ToTimeStampString(ms / 1000), kIntervalDelimiter));
		}
	}

	/**
	 * A reset needs confirmation, and the no button does nothing.
	 */
	private void DoReset(ViewGroup inGroup, Topic inTopic) {
		String text = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionCounterResetText);
		String caption = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionCounterResetCaption);
		ResetHandler han = new ResetHandler();
		han.NumBoxIdx = inGroup.getId();
		han.Topic = inTopic;
		han.Ques = this;

		new CustomAlertDialog(mAnswerPanel.getContext()).SetTitle(caption).SetMessage(text).SetPositiveButton(R.string.yes, han).SetNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}

	/**
	 * Carries the row index and topic into the dialog callback, because the dialog outlives the
	 * click.
	 */
	static class ResetHandler implements DialogInterface.OnClickListener {
		public int NumBoxIdx;
		public Topic Topic;
		CounterQuestion Ques;

		public void onClick(DialogInterface dialog, int whichButton) {
			Ques.AddInterval(Topic.getIndex(), 0);
			// Every image of the counter goes back to the pool before the count is zeroed.
			if (Ques.mHasImages && Ques.mValues[NumBoxIdx] > 0) {
				for (int j = 0; j < Ques.mValues[NumBoxIdx]; j++) {
					Move(Ques.mImagePanels[NumBoxIdx], Ques.mTopImagePanel);
				}
			}
			Ques.mValues[NumBoxIdx] = 0;
			Ques.ChangeAnswer();
		}
	}

	private void RefreshLabel(ViewGroup inGroup, Topic inTopic, int inValue) {
		TextView lbl = (TextView) inGroup.findViewById(R.id.ques_counter_lblValue);
		lbl.setText(Integer.toString(inValue));
	}

	/**
	 * Only runs once the question is rendered. It rebuilds the whole answer from mValues each
	 * time: it clears the answer, fills every slot with -1, then writes each visible topic's
	 * count.
	 */
	private void ChangeAnswer() {
		if (mRendered) {
			ResetSubjectAnswer();
			getCurrSubjectAnswer().InitChoicesNums(getTopics().size(), -1, GetTopicsOrder());
			ArrayList<Integer> invisibleTopics = getInvisibleTopicIndices();
			for (int i = 0; i < getTopics().size(); i++) {
				Topic topic = getTopics().get(i);
				boolean contains = invisibleTopics.contains(topic.getIndex());
				// Ignore invisible Topics
				try {
					if (!contains) {
						getCurrSubjectAnswer().SetChoiceNum(topic.getIndex(), mValues[i]);
						// set label value only after setting subject answer
						if (mValues[i] != -1) {
							RefreshLabel(mCounters[i], topic, mValues[i]);
						} else {
							RefreshLabel(mCounters[i], topic, 0);// Make sure that the label is updated
						}
					}
				} catch (Exception ex) {}
			}
			if (mLogicQuestion.getShowTotalNumeric()) {
				UpdateGlobalMax();
			}
			if (mLogicQuestion.getKeepCounterTimes()) {
				// The log is cumulative since Render, which recreates sbIntervals.
				getCurrSubjectAnswer().setAdditionalText(sbIntervals.toString(), false);
			}
			OnAnswerUpdated();
			// Any error message is cleared after each edit.
			setErrorMsg("");
		}
	}

}

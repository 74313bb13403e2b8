/*
 * Lets the user pick one answer or number by moving the right pin of a RangeBar, with a checkbox
 * beside it showing whether a valid selection exists. initTextual builds one discrete tick per
 * visible answer, while initNumeric sets a min-to-max range stepped by 1 or 0.1. The init methods
 * and setters clear mRaiseChanged while they move pins, so listeners hear only user changes. Range
 * and checkbox events go through OnChanged, which refreshes the checkbox and passes the answer or
 * value to the listener for the current mode, and the getters return null while the checkbox is
 * unchecked.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.controls.rangebar.BarHighlightMode;
import jaltadex.zenrimex.android.controls.rangebar.DiscreteTick;
import jaltadex.zenrimex.android.controls.rangebar.RangeBar;
import jaltadex.zenrimex.android.drawables.TextImageDrawable;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Attachment;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.multimedia.eViewerType;

import java.util.ArrayList;

public class AnswerSlider extends LinearLayout implements CompoundButton.OnCheckedChangeListener,
		RangeBar.OnRangeBarChangeListener, RangeBar.OnRangeBarChangingListener {

	/**
	 * Checked means a selectable value is chosen; setChecked(false) is reached only through
	 * UpdateCheckBox or resetValue.
	 */
	CheckBox	mCheckBox;
	RangeBar	mBar;
	/**
	 * Set by initTextual; tick indices then map into mDisaplyedAnswers, while false makes the
	 * right pin's value the answer.
	 */
	boolean		mTextMode;

	public AnswerSlider(Context context) {
		super(context);
		this.setOrientation(HORIZONTAL);
		mCheckBox = new CheckBox(context);
		mCheckBox.setOnCheckedChangeListener(this);
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		p.setMargins(5, 0, 5, 0);
		mCheckBox.setLayoutParams(p);
		addView(mCheckBox);

		mBar = new RangeBar(context);
		mBar.setOnRangeBarChangingListener(this);
		mBar.setOnRangeBarChangedListener(this);
		addView(mBar);
	}

	TextualAnswerChangedListener	mTextualAnswerChangedListener;
	NumericAnswerChangedListener	mNumericanswerChangedListener;

	private AndroidQuestion	mQuestion;

	public void initTextual(AndroidQuestion inQuestion, int inSelectedAnswerID) {

		mQuestion = inQuestion;
		if (inQuestion.getRTL()) {
			SetRTL();
		}

		// Cleared before building ticks so pin moves made during setup do not call OnChanged and
		// reach a listener.
		mRaiseChanged = false;
		mBar.setSelectionHighlightMode(inQuestion.getLogicQuestion().getUseNeutralBG()
			? BarHighlightMode.None
			: BarHighlightMode.RangeAndTicks);
		ArrayList<DiscreteTick> ticks = new ArrayList<DiscreteTick>();
		Integer selectedTickIndex = null;
		ArrayList<Integer> enabled = inQuestion.getInvisibleAnswerIndices();
		for (Answer ans : inQuestion.getAnswers()) {
			boolean enablecur = !enabled.contains(ans.getIndex());
			if (enablecur == false)
				continue;
			mDisaplyedAnswers.add(ans);
			Bitmap attImage = GetAnswerImage(inQuestion, ans);
			int size = StyleHelper.GetAnswerTextSizePx(getContext(), inQuestion);
			CharSequence text = inQuestion.getUseHTMLInAnswersAndTopics(ans)
				? inQuestion.GetITextAsHTML(getContext(), ans, null)
				: inQuestion.GetIText(ans);
			TextImageDrawable drawableText = new TextImageDrawable(text, size, Color.WHITE, attImage);
			DiscreteTick tick = new DiscreteTick();
			tick.Content = drawableText;
			// Not-selectable answers still get a tick so they are shown, but are flagged disabled
			// on the bar.
			tick.IsDisabled = inQuestion.getExecutionProvider().NotSelectable(ans);
			ticks.add(tick);
			// Ticks count visible answers only: with answers at indices 0 to 4 and index 1 hidden,
			// the answer at index 3 is the third tick, so selectedTickIndex becomes 2.
			if (inSelectedAnswerID == ans.getID()) {
				selectedTickIndex = ticks.size() - 1;
			}
		}
		mBar.SetDiscreteTicks(ticks);
		if (selectedTickIndex != null) {
			// The left pin is held at the first tick; only the right pin marks the chosen answer.
			mBar.setRangePinsByIndices(0, selectedTickIndex);
		}
		mTextMode = true;
		UpdateCheckBox(selectedTickIndex);
		mRaiseChanged = true;
	}

	private void SetRTL() {
		// Removing and re-adding makes the checkbox the last child, after the bar; the bar then
		// gets width 0 with weight 1 so it fills the remaining space.
		this.removeView(mCheckBox);
		addView(mCheckBox);
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.setMargins(5, 0, 5, 0);
		mCheckBox.setLayoutParams(p);

		p = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		mBar.setLayoutParams(p);
		mBar.setRTL(true);
	}

	private Bitmap GetAnswerImage(AndroidQuestion inQuestion, Answer inAnswer) {
		String attId = inAnswer.getImageId();
		Bitmap bmp = null;
		if (attId != null && attId.length() > 0) {
			Attachment att = inQuestion.getSurvey().getAttachments().GetAttachment(new Guid(attId));
			if (att != null) {
				AttachViewData attViewData = UILogic.AttachViewDataCreate(null, att,
					att.getDescription(), att.getName(), true, false);
				if (attViewData.GetViewerType() == eViewerType.Picture) {
					String fileName = attViewData.GetFileName();
					if (!DotNetToJavaStringHelper.isNullOrEmpty(fileName)) {
						bmp = UIHelper.GetImageAdvanced(getContext(),
							inQuestion.getEngine(), inQuestion.getLogicQuestion(), fileName, false, 0).getBitmap();
					}
				}
			}
		}
		return bmp;
	}

	public void initNumeric(AndroidQuestion inQuestion, float inSelectedIndex) {
		mQuestion = inQuestion;
		if (inQuestion.getRTL()) {
			SetRTL();
		}

		mRaiseChanged = false;
		int size = StyleHelper.GetAnswerTextSizePx(getContext(), inQuestion);
		mBar.setPinMaxTextSizePx(size);
		mBar.setRangeBarEnabled(false);
		Question q = inQuestion.getLogicQuestion();
		float min = (float) inQuestion.getRangeMin();
		float max = (float) inQuestion.getRangeMax() ;
		mBar.setTickRange(min, max);
		// Integer-only questions step by 1 and highlight ticks; questions allowing fractions step
		// by 0.1 and highlight only the range.
		final boolean intOnly = !q.mAllowFloat;
		mBar.setTickInterval(intOnly
			? 1
			: 0.1f);
		float curValue = inSelectedIndex;
		boolean useNeutralBG = q.getUseNeutralBG();
		if (intOnly) {
			mBar.setSelectionHighlightMode(useNeutralBG
				? BarHighlightMode.None
				: BarHighlightMode.RangeAndTicks);
		} else {
			mBar.setSelectionHighlightMode(useNeutralBG
				? BarHighlightMode.None
				: BarHighlightMode.RangeOnly);
		}
		// A value outside min to max counts as no answer: for a range of 0 to 10 and an incoming
		// -1, both pins sit at 0 and the checkbox is not touched.
		if (curValue >= min && curValue <= max) {
			mBar.setRangePinsByValue(min, curValue);
			mCheckBox.setChecked(true);
			mCheckBox.setEnabled(false);
		} else {
			mBar.setRangePinsByValue(min, min);
		}

		mRaiseChanged = true;
	}

	public void setTextualAnswerChangedListener(TextualAnswerChangedListener l) {
		mTextualAnswerChangedListener = l;
	}

	public void setNumericAnswerChangedListener(NumericAnswerChangedListener l) {
		mNumericanswerChangedListener = l;
	}

	@Override
	public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
			String rightPinValue) {
		if (mRaiseChanged)
			OnChanged();
	}

	void OnChanged() {
		// The checkbox is refreshed before notifying, so the getters called from a listener
		// already see the new state.
		UpdateCheckBox(mBar.getRightIndex());
		if (mTextMode) {
			if (mTextualAnswerChangedListener != null) {
				Answer ans = mDisaplyedAnswers.get(mBar.getRightIndex());
				// A not-selectable answer is reported to the listener as null, the same as no
				// selection.
				if (mQuestion.getExecutionProvider().NotSelectable(ans))
					ans = null;

				mTextualAnswerChangedListener.onAnswerChanged(this, ans);
			}
		} else {
			if (mNumericanswerChangedListener != null) {
				mNumericanswerChangedListener.onAnswerChanged(this, mBar.getRightValue());
			}
		}
	}

	/**
	 * Holds only the answers that got ticks, in tick order, so a RangeBar index can be used
	 * directly as an index here.
	 */
	ArrayList<Answer>	mDisaplyedAnswers	= new ArrayList<Answer>();

	private void UpdateCheckBox(Integer inTickIndex) {

		boolean isValid = inTickIndex != null && IsValidAnswer(inTickIndex.intValue());
		mCheckBox.setChecked(isValid);
		// Disabling while checked keeps the user from unchecking a valid selection; a missing or
		// invalid tick leaves the box unchecked and tappable.
		mCheckBox.setEnabled(!isValid);
	}

	private boolean IsValidAnswer(int inTickIndex) {
		boolean ret = true;
		// In numeric mode every tick index counts as valid.
		if (mTextMode) {
			Answer ans = mDisaplyedAnswers.get(inTickIndex);
			if (mQuestion.getExecutionProvider().NotSelectable(ans))
				ret = false;
		}
		return ret;
	}

	boolean	mRaiseChanged;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box re-runs OnChanged, which re-validates the current pin and can uncheck
		// the box again.
		if (mRaiseChanged)
			OnChanged();
	}

	boolean	mAllowNull;

	@Override
	public void onRangeChanging(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
			String rightPinValue) {
		if (mRaiseChanged) {
			// During a drag only the checkbox is updated; the flag is cleared so the checkbox's
			// own callback does not report an answer before onRangeChanged fires.
			mRaiseChanged = false;
			UpdateCheckBox(rightPinIndex);
			mRaiseChanged = true;
		}
	}

	public static interface TextualAnswerChangedListener {
		public void onAnswerChanged(AnswerSlider inView, Answer inAnswer);
	}

	public static interface NumericAnswerChangedListener {
		public void onAnswerChanged(AnswerSlider inView, double inValue);
	}

	/**
	 * Returns null if no value is currently selected
	 */
	public Float getSelectedValue() {
		Float ret = null;
		// The pin's value is reported only while a valid selection is marked.
		if (mCheckBox.isChecked()) {
			float val = mBar.getRightValue();
			ret = val;
		}
		return ret;
	}

	/**
	 * Returns null if no value is currently selected
	 */
	public Answer getSelectedAnswer() {
		Answer ret = null;
		if (mCheckBox.isChecked()) {
			ret = mDisaplyedAnswers.get(mBar.getRightIndex());
		}
		return ret;
	}

	public void setSelectedValue(float inValue) {
		mRaiseChanged = false;
		// Values outside the bar's tick range are ignored, leaving pins and checkbox unchanged.
		if (inValue >= mBar.getTickStart() && inValue <= mBar.getTickEnd()) {
			mBar.setRangePinsByValue(mBar.getTickStart(), inValue);
			mCheckBox.setChecked(true);
			mCheckBox.setEnabled(false);
		}
		mRaiseChanged = true;
	}

	/**
	 * Clear the current selection and reset to the defaul state
	 */
	public void resetValue() {
		mRaiseChanged = false;
		// Both pins at the start tick with an unchecked, enabled box is the state the getters read
		// as no selection.
		mBar.setRangePinsByValue(mBar.getTickStart(), mBar.getTickStart());
		mCheckBox.setChecked(false);
		mCheckBox.setEnabled(true);
		mRaiseChanged = true;
	}
}

/*
 * Renders a numeric scale question as a seek bar with low, middle and high labels, a current-value
 * label, an answer checkbox and optional custom images. The seek bar always runs from 0, so
 * UIRangeToValue and ValueToUIRange shift between bar progress and answer values by the truncated
 * range minimum. Render restores any saved answer before attaching listeners. After that, checking
 * the box or dragging the bar writes the answer. The view fields are set by Render and cleared by
 * DetachSpecific, so UpdateCurrRateLabel needs a Render call before it and no detach in between.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.execute_engine.eQuestionExtraLabel;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.eQuestionCustomImages;
import jaltadex.zenrimex.logic.eUIPartsSubType;

public class ScaleQuestion extends AndroidQuestion {
	SeekBar mSeekBar = null;
	CheckBox mBox = null;
	TextView mLabelCurrRate = null;
	int mMinRange;

	public ScaleQuestion(Question inQuestion) {
		super(inQuestion);
	}

	@Override
	protected void DetachSpecific(boolean inIsResume) {
		// Drops the view references after the base detach, so nothing here refers to the old
		// layout; a later Render looks them up again.
		super.DetachSpecific(inIsResume);
		 if (mSeekBar != null) {
			 mSeekBar = null;
		 }
		 if (mBox != null) {
			 mBox = null;
		 }
		 if (mLabelCurrRate != null) {
			 mLabelCurrRate = null;
		 }
	}

	@Override
	protected void UpdateErrorMsgNew() {
		// The message is set only when the question is unanswered and an empty answer is not
		// allowed; in every other case the current message is left as it is.
		if (!this.getWasAnswered() && this.getAllowNull() == false) {
			this.setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
					eUIPartsSubType.QuestionsErrMsgNotAnswered));
		}
	}

	/**
	 * Bar progress starts at 0, so the range minimum is added back. For example, with a minimum of
	 * 1, progress 4 gives the value 5. A fractional minimum is truncated by the int cast.
	 */
	int UIRangeToValue(int inUIRange) {
		return ((int) getRangeMin()) + inUIRange;
	}
	
	/**
	 * Inverse of UIRangeToValue: with a minimum of 1, the value 5 gives progress 4.
	 */
	int ValueToUIRange(int inValue) {
		return inValue - ((int) getRangeMin());
	}

	@Override
	public void Render() {
		Context context = mAnswerPanel.getContext();
		LayoutInflater li = LayoutInflater.from(context);
		ViewGroup root = (ViewGroup) li.inflate(R.layout.question_scale,	mAnswerPanel, true);
		TextView lowLabel = (TextView) root.findViewById(R.id.ques_scale_lowlabel);
		lowLabel.setText(getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Lower));
		TextView highLabel = (TextView) root.findViewById(R.id.ques_scale_highlabel);
		highLabel.setText(getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Upper));
		TextView middleLabel = (TextView) root.findViewById(R.id.ques_scale_middlelabel);
		middleLabel.setText(getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Middle));
		mLabelCurrRate = (TextView) root.findViewById(R.id.ques_scale_currentValue);
		mSeekBar = (SeekBar) root.findViewById(R.id.ques_scale_progress);
		// A range of 1 to 7 gives a max of 6, which is seven positions, 0 to 6.
		int max = (int) getRangeMax() - (int) getRangeMin();
		mSeekBar.setMax(max);
		mMinRange = (int) getRangeMin();
		mBox = (CheckBox) root.findViewById(R.id.ques_scale_check);
		// Without a saved answer the bar starts at the smaller bound; when min is at most max,
		// that is progress 0.
		int lastRate = Math.min((int) getRangeMin(), (int) getRangeMax());
		// A saved answer restores its value and locks the box as checked. Any exception while
		// reading the answer is swallowed, and the default position stays.
		try {
			if (getCurrSubjectAnswer().IsEmpty() == false) {
				lastRate = getCurrSubjectAnswer().getNumAnswer();
				mBox.setChecked(true);
				mBox.setEnabled(false);
			}
		} catch (Exception e) {
		}
		// Progress is set before the listeners are attached, so restoring the position does not
		// write the answer or check the box.
		mSeekBar.setProgress(ValueToUIRange(lastRate));
		mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The box can only be checked, because checking it disables it. Checking it
				// commits the current bar value, clears the error and calls OnAnswerUpdated.
				if (isChecked) {
					mBox.setEnabled(false);
					// update the answer
					getCurrSubjectAnswer().setNumAnswer(UIRangeToValue(mSeekBar.getProgress()));
					UpdateCurrRateLabel();
					setErrorMsg("");
					OnAnswerUpdated();
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Changes are handled only once mRendered is set. On the first change,
				// setChecked(true) fires the checkbox listener, which writes the answer again and
				// calls OnAnswerUpdated. Later drags only update the answer, label and error
				// message.
				if (mRendered) {
					getCurrSubjectAnswer().setNumAnswer(UIRangeToValue(mSeekBar.getProgress()));
					mBox.setChecked(true);
					UpdateCurrRateLabel();
					setErrorMsg("");
				}
			}
		});
		// Swaps the bar's progress drawable for the blank_seek drawable.
		if (mLogicQuestion.getUseNeutralBG()) {
			Drawable d = context.getResources().getDrawable(R.drawable.blank_seek);
			mSeekBar.setProgressDrawable(d);
		}
		if (mLogicQuestion.getHideCurrentRate()) {
			mLabelCurrRate.setVisibility(View.GONE);
		}
		if (mLogicQuestion.getHideAnswerCheck()) {
			mBox.setVisibility(View.GONE);
		}

		// custom images
		String thumbImage = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblScaleThumb.toString(), false);
		// A custom thumb is sized to its intrinsic bounds, and its offset is zeroed. If loading
		// fails, the default thumb is kept.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(thumbImage)) {
			try {
				Drawable d = UIHelper.GetImageAdvanced(context, getEngine(), mLogicQuestion, thumbImage, false, -1, true);
				d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
				mSeekBar.setThumb(d);
				mSeekBar.setThumbOffset(0);
			} catch (Exception ex) {
			}
		}
		String aboveImage = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblScaleAboveImage.toString(), false);

		// Unlike the other custom images, this load has no try block, so an exception here
		// propagates out of Render.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(aboveImage)) {
			Drawable d = UIHelper.GetImageAdvanced(context, getEngine(), mLogicQuestion, aboveImage, false, -1, true);
			ImageView iv = (ImageView) root.findViewById(R.id.ques_scale_image_above);
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(d);
		}
		String lowImage = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblScaleLowImage.toString(), false);

		// Each optional image view is shown only when its attachment path is non-empty and the
		// image loads; a failure leaves the view in its layout state.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(lowImage)) {
			try {
				Drawable d = UIHelper.GetImageAdvanced(context, getEngine(), mLogicQuestion, lowImage, false, -1, true);
				ImageView im = (ImageView) root.findViewById(R.id.ques_scale_lowimage);
				im.setVisibility(View.VISIBLE);
				im.setImageDrawable(d);
			} catch (Exception ex) {

			}
		}
		String middleImage = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblScaleMiddleImage.toString(),	false);
		if (!DotNetToJavaStringHelper.isNullOrEmpty(middleImage)) {
			try {
				Drawable d = UIHelper.GetImageAdvanced(context, getEngine(), mLogicQuestion, middleImage, false, -1, true);
				ImageView im = (ImageView) root.findViewById(R.id.ques_scale_middleimage);
				im.setVisibility(View.VISIBLE);
				im.setImageDrawable(d);
			} catch (Exception ex) {
			}
		}
		String highImage = UILogic.GetQuestionAttachmentPath(this, getSurvey(), eQuestionCustomImages.dblScaleHighImage.toString(), false);
		if (!DotNetToJavaStringHelper.isNullOrEmpty(highImage)) {
			try {
				Drawable d = UIHelper.GetImageAdvanced(context, getEngine(), mLogicQuestion, highImage, false, -1, true);
				ImageView im = (ImageView) root.findViewById(R.id.ques_scale_highimage);
				im.setVisibility(View.VISIBLE);
				im.setImageDrawable(d);
			} catch (Exception ex) {
			}
		}
		
		// Runs last, so the label shows the restored or default value.
		UpdateCurrRateLabel();
	}

	void UpdateCurrRateLabel() {
		// Label text is the survey's current-rate text followed by the answer value, which is
		// derived from the bar progress rather than read from the stored answer.
		mLabelCurrRate.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),	eUIPartsSubType.QuestionScaleCurrRate).concat(
						Integer.toString(UIRangeToValue(mSeekBar.getProgress()))));
	}

	@Override
	public eAnswerPanelType GetBaseAnswerPanelType() {
		return eAnswerPanelType.Relative;
	}

}

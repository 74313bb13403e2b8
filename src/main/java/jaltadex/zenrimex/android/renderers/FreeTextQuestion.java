/*
 * Renders one free-text survey question in one of several forms, chosen in InitRender from the
 * question's flags: a pick list (spinner, or a radio list that can be filtered by typed text), a
 * signature pad, a sketch over an image with or without zoom, or a text box with an optional
 * numeric keypad, scan and NFC buttons and coded radio answers. Render builds the views and then
 * loads the current subject answer into them. Listeners on the text watchers, radio groups,
 * spinner, keypad and drawing controls write each edit back into the current subject answer.
 * Drawing edits are only flagged dirty; setSketchToQuestion serialises them into the text answer
 * on pause or resume, in AnswerChanged and during validation, and AnswerChanged also stores the
 * drawing as a PNG attachment. DetachSpecific unhooks the listeners and drops the view references,
 * so the next Render rebuilds everything.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import jaltadex.zenrimex.NFCReader;
import jaltadex.zenrimex.QuestionForm;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.MyKeybView;
import jaltadex.zenrimex.android.controls.SignatureControl;
import jaltadex.zenrimex.android.controls.SketchControlWithZoom;
import jaltadex.zenrimex.android.controls.TileBitmap.ISketchable;
import jaltadex.zenrimex.android.controls.TileBitmap.ITileBitmapDrawableInitializeListener;
import jaltadex.zenrimex.android.controls.TileBitmap.TouchAndPaintImageView;
import jaltadex.zenrimex.android.renderers.HelperClasses.EditTextThousandsWrapper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.execute_engine.SimpleDataList;
import jaltadex.zenrimex.execute_engine.SimpleDataListItem;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.eAmericanRenderMode;
import jaltadex.zenrimex.logic.eNumericEditorType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.eViewerType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import szxing.client.CaptureActivity;

public class FreeTextQuestion extends AndroidQuestion implements RadioGroup.OnCheckedChangeListener, KeyboardView.OnKeyboardActionListener,
		AdvancedRadioGroup.OnCheckedChangeListener, ITileBitmapDrawableInitializeListener {

	/**
	 * Answer text captured by Render; ChangeAnswerSpinner compares the new selection against it,
	 * ignoring case, and raises OnAnswered only when the value differs.
	 */
	String mCurrSelection;
	SketchControlWithZoom mSketch;
	EditTextThousandsWrapper mFreeText;
	/**
	 * Set by InitRender so that the first keypad press empties the box, replacing a restored value
	 * instead of appending to it.
	 */
	boolean mClearOnNextInputFirst;
	TextView mLabelTxtLen;
	SignatureControl mSign;
	Button mSignClear;
	ImageButton mScan;
	private ImageButton mNFC;
	Spinner mSpinner;
	RadioGroup mRadioGroup = null;
	AdvancedRadioGroup mMyRadioGroup = null;
	/**
	 * True once RenderTextBox finds coded answers; both onCheckedChanged overloads then read
	 * Answer tags instead of SimpleDataListItem tags.
	 */
	boolean mHasRadiosAndText;
	SimpleDataList mSimpleDataList;
	KeyboardView mKeyboard = null;
	AmericanQuestion.AnswerFilter mFilter;
	/**
	 * True after a drawing change that has not yet been copied into the text answer;
	 * setSketchToQuestion and DetachSpecific clear it.
	 */
	private boolean mIsSketchDirty;
	/**
	 * RenderFromList overwrites this with the mode returned by the engine; Render and the text
	 * watcher branch on it.
	 */
	eAmericanRenderMode mListRenderMode = eAmericanRenderMode.AutoComplete;

	public FreeTextQuestion(Question inQuestion) {
		super(inQuestion);
	}

	@Override
	public void OnActivityEventAction(QuestionForm.eEvent inEvent) {
		// On both pause and resume the drawing is written into the answer; setSketchToQuestion
		// ignores a null control, so only the control this question created acts.
		switch (inEvent) {
		case OnPause:
		case OnResume:
			setSketchToQuestion(mSketch);
			setSketchToQuestion(mSign);
			break;
		}
	}

	@Override
	protected void DetachSpecific(boolean inIsResume) {
		// Every listener is detached before its view reference is dropped, so the discarded views
		// keep no callbacks into this question.
		super.DetachSpecific(inIsResume);
		mSimpleDataList = null;
		if (mScan != null) {
			mScan.setOnClickListener(null);
		}
		mScan = null;
		if (mNFC != null) {
			mNFC.setOnClickListener(null);
		}
		mNFC = null;
		if (mSign != null) {
			mSign.SetChangedListen(null);
			// The signature pad's bitmaps are recycled only in paint-on-image mode; in plain
			// signature mode the pad is unhooked but its bitmaps are not recycled here.
			if (this.getLogicQuestion().getShowAsPaintOnImage()) {
				mSign.RecycleBitmaps();
			}
		}
		mSign = null;
		if (mSketch != null) {
			mSketch.setAnswerChangedListner(null);
			mSketch.RecycleBitmaps();
		}
		mSketch = null;
		if (mSignClear != null) {
			mSignClear.setOnClickListener(null);
		}
		mSignClear = null;
		if (mSpinner != null) {
			mSpinner.setOnItemSelectedListener(null);
			mSpinner.setOnTouchListener(null);
		}
		mSpinner = null;
		if (mRadioGroup != null) {
			mRadioGroup.setOnCheckedChangeListener(null);
			mRadioGroup = null;
		}
		if (mMyRadioGroup != null) {
			mMyRadioGroup.setOnCheckedChangeListener(null);
			mMyRadioGroup = null;
		}
		if (mFreeText != null) {
			UIHelper.RemoveTextBoxFocusListner(mFreeText.GetEditText());
			// Each watcher removal is guarded separately, so an exception from one does not skip
			// the other or the wrapper's own DetachSpecific.
			try {
				mFreeText.removeTextChangedListener(mWatch);
			} catch (Exception ex) {
			}
			try {
				mFreeText.removeTextChangedListener(mWatcher2);
			} catch (Exception ex) {
			}
			mFreeText.DetachSpecific();
		}
		mFreeText = null;
		// Reset so that a dirty flag left from the old controls does not cause a flush against the
		// new ones.
		mIsSketchDirty = false;
		mFilter = null;
		if (mKeyboard != null) {
			mKeyboard.setOnKeyboardActionListener(null);
			mKeyboard = null;
		}
	}

	public void Render() {

		// InitRender builds the views for the chosen mode; the branches below test the same flags
		// in the same order and fill in the saved answer.
		InitRender();

		// Set the current answer (if any)

		if (getLogicQuestion().getAnswerFromList()) {

			String lastAnswerValue = "";
			try {
				if (getCurrSubjectAnswer().IsEmpty() == false) {
					lastAnswerValue = getCurrSubjectAnswer().getTextAnswer();
				} else {
					lastAnswerValue = "";
				}
			} catch (Exception ex) {
				;
			}
			// Stored before the spinner is positioned, so the selection callback that follows sees
			// the same value and does not report a new answer.
			mCurrSelection = lastAnswerValue;
			if (mListRenderMode == eAmericanRenderMode.Combo || mListRenderMode == eAmericanRenderMode.List) {
				// The loop does not break, so if several items share the value the last match is
				// selected. Radio and autocomplete modes need no step here, because RenderFromList
				// already passed the saved value to SetRadioItems.
				for (int i = 0; i < mSpinner.getCount(); i++) {
					if (((SimpleDataListItem) mSpinner.getItemAtPosition(i)).Value.equals(lastAnswerValue)) {
						mSpinner.setSelection(i);
					}
				}
			}
		} else if (getLogicQuestion().getShowAsSignature() == false && getLogicQuestion().getShowAsPaintOnImage() == false) {
			if (getCurrSubjectAnswer().IsEmpty() == false) {
				if (getCurrSubjectAnswer().getHasCode()) {
					// A coded answer leaves the text box empty; the code itself is shown by
					// checking its radio button below.
					mFreeText.setText("");
				} else {
					mFreeText.setText(getCurrSubjectAnswer().getTextAnswer());
					if (this.getLimitFreeText() || this.getLimitFreeTextMin()) {
						UpdateLabelTxtLen();
					}
				}
				if (this.getAnswers().size() > 0) {
					int i = -1;
					if (getCurrSubjectAnswer().getHasCode()) {
						i = this.GetSafeIDAnswer(-1);
					}
					// i stays -1 for a text answer, so no radio button is checked.
					if (i != -1) {
						mMyRadioGroup.check(i);
					}
				}
			}
		} else {
			// In drawing modes the text answer holds the serialised point lines. Only the plain
			// SignatureControl is filled here; the zoom control receives its lines in
			// onEndInitialization after its image has loaded.
			if (DotNetToJavaStringHelper.isNullOrEmpty(getCurrSubjectAnswer().getTextAnswer()) == false && mSketch == null) {
				ArrayList<Point[]> list = SignatureControl.GetStringAsPointList(getCurrSubjectAnswer().getTextAnswer());
				mSign.setLines(list);
			}
		}
	}

	protected void DoNFC() {
		// Starts the NFC reader activity. On an OK result the "Tag_Value" extra is put into the
		// text box, which fires mWatch and stores the text, and then OnAnswered is raised.
		Intent scan = NFCReader.GetNFCReaderIntent(mAnswerPanel.getContext(), false);
		DoStartActivity(scan, new IntentResultRunnable() {

			@Override
			public void OnResult(int requestCode, int resultCode, Intent data, boolean inOK, Object inParam) {
				if (inOK) {
					String value = data.getStringExtra("Tag_Value");
					mFreeText.setText(value);
					OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());

				}
			}
		}, null);
	}

	protected void DoScan() {
		// Same flow as DoNFC, using the barcode capture activity and its "BARCODE_VALUE" extra.
		Intent scan = new Intent(mAnswerPanel.getContext(), CaptureActivity.class);
		DoStartActivity(scan, new IntentResultRunnable() {

			@Override
			public void OnResult(int requestCode, int resultCode, Intent data, boolean inOK, Object inParam) {
				if (inOK) {
					String value = data.getStringExtra("BARCODE_VALUE");
					mFreeText.setText(value);
					OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
				}
			}
		}, null);
	}

	/**
	 * Attached only to the plain text box in RenderTextBox; every keystroke, paste or programmatic
	 * setText is passed on to ChangeAnswer.
	 */
	TextWatcher mWatch = new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			ChangeAnswer();
		}
	};

	private void ChangeAnswer() {
		// Edits are ignored until the question is rendered and while it is in transition.
		if (mRendered == false || this.getInTransition()) {
			return;
		}
		boolean updateAnswer = false;
		String textClean = mFreeText.GetTextClean();
		// Typing into a question that currently holds a coded radio answer drops the code. For
		// example, with a radio checked and HasCode true, typing "a" unchecks the radio, sets
		// HasCode false, stores "a" and forces an OnAnswerUpdated call.
		if (mHasRadiosAndText && textClean.length() > 0 && getCurrSubjectAnswer().getHasCode()) {
			mMyRadioGroup.ClearCheck();
			getCurrSubjectAnswer().setHasCode(false);
			updateAnswer = true;
		}
		// While a code is still held (for example after a radio check emptied the box) the text
		// answer is left untouched.
		if (getCurrSubjectAnswer().getHasCode() == false) {
			getCurrSubjectAnswer().setTextAnswer(mFreeText.GetTextClean());
		}
		if (this.getLimitFreeText() || this.getLimitFreeTextMin()) {
			UpdateLabelTxtLen();
		}

		// Plain typing updates the answer silently; listeners are notified only when the code was
		// just dropped or the question auto-advances on a timer.
		if (updateAnswer || this.mLogicQuestion.getAutoAdvanceTimeOnQuestion() > 0) {
			OnAnswerUpdated();
		}
		setErrorMsg("");
	}

	/**
	 * Attached only to the autocomplete box. Each change rebuilds the radio list through the
	 * filter. The empty-text hint is requested only in AutoCompletePartial mode, and no current
	 * value is passed, so no item is forced into view or checked.
	 */
	TextWatcher mWatcher2 = new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			if (mRendered) {
				SetRadioItems(mAnswerPanel.getContext(), mFilter,
						mListRenderMode == eAmericanRenderMode.AutoCompletePartial ? true : false, null);
			}
		}
	};

	private void ChangeAnswerSpinner() {
		if (mRendered == false) {
			return;
		}
		// The answer is reset first, so choosing the placeholder item, whose Empty flag is set,
		// leaves the answer empty.
		ResetSubjectAnswer();
		if (mSpinner != null && mSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
			SimpleDataListItem item = (SimpleDataListItem) mSpinner.getSelectedItem();
			if (item.Empty == false) {
				ClearCodesAnswer();
				// Value becomes the stored answer and Display is kept as additional text.
				getCurrSubjectAnswer().setTextAnswer(item.Value);
				getCurrSubjectAnswer().setAdditionalText(item.Display, false);
				OnAnswerUpdated();
				setErrorMsg("");
				if (mCurrSelection == null || mCurrSelection.compareToIgnoreCase(item.Value) != 0) {
					OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
				}
			}
		}
	}

	void UpdateLabelTxtLen() {
		// Builds the counter label. Example: min 10, max 50 and clean text "hello" (5 chars) gives
		// the needed text followed by 5, two spaces, then the left text followed by 45. The needed
		// count is clamped at zero; the count left is not clamped.
		StringBuilder str = new StringBuilder();
		if (this.getLimitFreeTextMin()) {
			str.append(UILogic
					.GetInstance()
					.GetSurveyText(this.getAndroidSurvey(), eUIPartsSubType.QuestionFreeTextLettersNeeded));
			str.append(Integer.toString(Math.max(this.getFreeTextLimitMin() - mFreeText.GetTextClean().length(), 0)));
		}
		if (this.getLimitFreeText()) {
			if (this.getLimitFreeTextMin()) {
				str.append("  ");
			}
			str.append(UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
					eUIPartsSubType.QuestionFreeTextLettersLeft));
			str.append(Integer.toString(this.getFreeTextLimit() - mFreeText.GetTextClean().length()));
		}
		mLabelTxtLen.setText(str.toString());
	}

	/**
	 * The tile-bitmap loader's start and error notifications are ignored; only onEndInitialization
	 * acts.
	 */
	@Override
	public void onStartInitialization() {

	}

	@Override
	public void onEndInitialization() {
		// restore the saved sketch lines once the image has been loaded
		if (mSketch != null) {
			ArrayList<Point[]> lines = SignatureControl.GetStringAsPointList(getCurrSubjectAnswer().getTextAnswer());
			mSketch.setLines(lines);
		}
	}

	@Override
	public void onError(Exception ex) {

	}

	/**
	 * Flag order sets precedence: answer-from-list, then signature, then paint-on-image, then text
	 * box. A zoomable sketch is used only when zoom is enabled and a picture attachment exists;
	 * otherwise the picture becomes the background of a plain SignatureControl.
	 */
	void InitRender() {
		mClearOnNextInputFirst = true;
		Context context = mAnswerPanel.getContext();
		// The base render runs before any answer controls are added to mAnswerPanel.
		super.Render();

		if (this.getLogicQuestion().getAnswerFromList()) {
			RenderFromList(context);
		} else if (this.getLogicQuestion().getShowAsSignature()) {
			RenderSign(context);
		} else if (this.getLogicQuestion().getShowAsPaintOnImage()) {
			if (this.getLogicQuestion().getPaintOnImageShowZoomControl()) {
				if (GetAttachmentFileName().isEmpty() == false) {
					RenderSketchZoom(context);
				} else {
					RenderSketch(context);
				}
			} else {
				RenderSketch(context);
			}
		} else {
			RenderTextBox(context);
		}
	}

	private void RenderTextBox(Context context) {
		// Layout precedence is password, single line, medium, numeric, integer, then large. A
		// password question that also allows only numbers therefore gets isNumeric false: no
		// separators and no keypad.
		int layoutID;
		boolean isNumeric = false;
		if (mLogicQuestion.getShowAsPassword()) {
			layoutID = R.layout.question_freetext_password;
		} else if (mLogicQuestion.getSingleLineTextBox()) {
			layoutID = R.layout.question_freetext_single;
		} else if (mLogicQuestion.getMediumSizeTextBox()) {
			layoutID = R.layout.question_freetext_medium;
		} else if (mLogicQuestion.getOnlyNumericInput()) {
			layoutID = R.layout.question_freetext_numeric;
			isNumeric = true;
		} else if (mLogicQuestion.getOnlyIntegerInput()) {
			isNumeric = true;
			layoutID = R.layout.question_freetext_integer;
		} else {
			layoutID = R.layout.question_freetext_large;
		}

		// Thousands separators apply only to the numeric and integer layouts, and only when the
		// question's effective separator setting is on.
		mFreeText = new EditTextThousandsWrapper((EditText) LayoutInflater.from(mAnswerPanel.getContext()).inflate(layoutID,
				mAnswerPanel, false), isNumeric && this.mLogicQuestion.getEffectiveShowNumericSeparators(),
				this.mLogicQuestion.getOnlyNumericInput());

		UIHelper.FixEditTextBox(mFreeText.GetEditText());

		if (this.getRTL() && GenInfo.GetInstance().getNeverSetEditTextRTL() == false) {
			mFreeText.setGravity(Gravity.RIGHT | Gravity.TOP);
		}
		mFreeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mFreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(context, this));

		// A read-only execution disables the box, so it shows the answer but cannot be edited.
		mFreeText.setEnabled(getExecutionProvider().ReadOnly(null) == false);
		UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false, mFreeText.GetEditText());
		UIHelper.ConvertToTransSLD(mFreeText.GetEditText());

		mAnswerPanel.addView(UIHelper.WrapViewWithText(this, mFreeText.GetEditText()).getView());

		// The custom keypad appears only for numeric layouts whose editor type is
		// TextBoxWithNumericPanel. Decimal questions get the keyboard with the '.' key; integer
		// questions get the plain numeric one.
		if (isNumeric && mLogicQuestion.getNumericEditorType() == eNumericEditorType.TextBoxWithNumericPanel) {
			mKeyboard = new MyKeybView(context, null);
			mKeyboard.setPreviewEnabled(false);
			mKeyboard.setOnKeyboardActionListener(this);
			Keyboard keyb;
			if (mLogicQuestion.getOnlyNumericInput()) {
				keyb = new Keyboard(context, R.xml.decimalkeyboard);
			} else {
				keyb = new Keyboard(context, R.xml.numerickeyboard);
			}
			// Replaces the label of the first clear key with the survey's localised text. Any
			// failure is swallowed, and the key keeps the label from the XML.
			try {
				for (Keyboard.Key i : keyb.getKeys()) {
					if (i.codes != null && i.codes.length > 0) {
						// -1 = toggle sign ('-')
						// -2 = '.'
						// -3 = clear
						// 999 is '0'
						if (i.codes[0] == -3) {
							i.label = UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
									eUIPartsSubType.QuestionNumericClear);
							break;
						}
					}
				}
			} catch (Exception ex) {
			}
			mKeyboard.setKeyboard(keyb);
			mAnswerPanel.addView(mKeyboard);
			UIHelper.SetTextBoxFocusListner(getInputMethodManager(), true, mFreeText.GetEditText());
		} else {
			UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false, mFreeText.GetEditText());
		}

		// The length filter is installed only for a maximum limit, but the counter label is shown
		// for either limit.
		if (this.getLimitFreeText() || this.getLimitFreeTextMin()) {
			if (this.getLimitFreeText()) {
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(this.getFreeTextLimit());
				mFreeText.setFilters(FilterArray);
			}

			mLabelTxtLen = new TextView(context);
			mAnswerPanel.addView(mLabelTxtLen);
			UpdateLabelTxtLen();
		}

		mFreeText.addTextChangedListener(mWatch);

		// Scan and NFC buttons share one horizontal row, added to the panel only when at least one
		// of them is enabled.
		if (getLogicQuestion().getShowScan() || getLogicQuestion().getShowNFC()) {

			LinearLayout llButtons = new LinearLayout(context);
			llButtons.setOrientation(LinearLayout.HORIZONTAL);
			llButtons.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			getAnswerPanel().addView(llButtons);

			if (getLogicQuestion().getShowScan()) {

				mScan = (ImageButton) LayoutInflater.from(mAnswerPanel.getContext()).inflate(R.layout.scan_button, mAnswerPanel,
						false);
				mScan.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						DoScan();
					}
				});
				llButtons.addView(mScan);
			}

			if (getLogicQuestion().getShowNFC()) {

				mNFC = new ImageButton(context);
				mNFC.setBackgroundResource(R.drawable.nfc_icon);
				mNFC.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DoNFC();
					}
				});
				llButtons.addView(mNFC);
			}

		}

		// Coded answers are offered as radio buttons below the text box, giving the mixed
		// text-or-code mode handled by ChangeAnswer and the AdvancedRadioGroup callback.
		if (this.getLogicQuestion().getAnswers().size() > 0) {
			mHasRadiosAndText = true;
			mMyRadioGroup = UIHelper.CreateGroup(mAnswerPanel.getContext(), mAnswerPanel, this, this.getAnswers(),
					getInvisibleAnswerIndices(), null, this, null);
			mMyRadioGroup.setOnCheckedChangeListener(this);
		}
	}

	private void RenderSketchZoom(Context context) {
		// need to know how much the label takes and take that from the height
		int imageReduce = context.getResources().getDimensionPixelSize(R.dimen.quesFreeTextImageReduction);
		// Leaves room for the label. Example: requested size 800 px and reduction 40 px gives 800
		// - (int)(40 * 2.3) = 708 px.
		int height = getQuestionAnswerRequestedSize() - (int) (imageReduce * 2.3f);
		mSketch = new SketchControlWithZoom(context, GetAttachmentFileName(), false, mQControl, this,
				GenInfo.GetInstance().getMaxPicResultionPixels());
		LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		// Drawing changes only go through SigChangedWithZoom; the lines reach the answer later.
		mSketch.setAnswerChangedListner(new TouchAndPaintImageView.SignitureChangedZoom() {

			public void OnChanged(TouchAndPaintImageView inSign) {
				SigChangedWithZoom();
			}
		});
		mAnswerPanel.addView(mSketch, params);
	}

	private void RenderSketch(Context context) {
		Resources r = context.getResources();
		mSign = new SignatureControl(context);

		// need to know how much the label takes and take that from the height
		int imageReduce = r.getDimensionPixelSize(R.dimen.quesFreeTextImageReduction);
		// Same height rule as RenderSketchZoom; the container takes this height and the sketch
		// receives whatever the clear button does not use.
		int height = getQuestionAnswerRequestedSize() - (int) (imageReduce * 2.3f);

		// The sketch and the clear button underneath share a vertical container
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

		// weight will fill the last empty place
		LayoutParams sParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		sParams.weight = 1;
		sParams.setMargins(0, 0, imageReduce, 0);// margin to the right

		// Must run after mSign is created, because GetQuestionBGPic turns on mSign's border when
		// no background image is found.
		Bitmap bmp = GetQuestionBGPic();
		if (bmp != null) {
			mSign.SetBGImage(bmp);
		}
		mSign.SetChangedListen(new SignatureControl.SignitureChanged() {

			public void OnChanged(SignatureControl inSign) {
				SigChanged();
			}
		});

		container.addView(mSign, sParams);
		// Sketches draw in red; the signature pad in RenderSign draws in black.
		mSign.SetColor(Color.RED);

		// the button will now be only as big as the text needs
		mSignClear = new Button(context);

		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bParams.weight = 0;

		mSignClear.setTextAppearance(mAnswerPanel.getContext(), R.style.AnswerText);
		mSignClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(context, this));
		mSignClear.setText(UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
				eUIPartsSubType.QuestionFreeTextClear));
		mSignClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mSign.Clear();
			}
		});
		container.addView(mSignClear, bParams);
		mAnswerPanel.addView(container);
	}

	private void RenderSign(Context context) {

		mSign = new SignatureControl(context);
		Resources r = context.getResources();
		// The signature pad has a fixed size taken from dimension resources, unlike the sketch,
		// which is sized from the requested answer height.
		LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(
				r.getDimensionPixelSize(R.dimen.quesFreeTextSigWidth), r.getDimensionPixelSize(R.dimen.quesFreeTextSigHeight));
		mAnswerPanel.addView(mSign, sParams);
		mSign.SetColor(Color.BLACK);

		LayoutParams bParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Drawable dd = r.getDrawable(R.drawable.sign_bg_en);
		// The background drawable is cast to BitmapDrawable so that its bitmap can be handed to
		// the signature control.
		BitmapDrawable bdd = (BitmapDrawable) dd;
		mSign.SetBGImage(bdd.getBitmap());
		mSign.SetChangedListen(new SignatureControl.SignitureChanged() {

			public void OnChanged(SignatureControl inSign) {
				SigChanged();
			}
		});

		mSignClear = new Button(context);
		mSignClear.setText(UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
				eUIPartsSubType.QuestionFreeTextClear));
		mSignClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mSign.Clear();
			}
		});
		mAnswerPanel.addView(mSignClear, bParams);

	}

	private void RenderFromList(Context context) {
		// Same saved-value lookup as in Render; an exception while reading the answer leaves the
		// value empty.
		String lastAnswerValue = "";
		try {
			if (getCurrSubjectAnswer().IsEmpty() == false) {
				lastAnswerValue = getCurrSubjectAnswer().getTextAnswer();
			} else {
				lastAnswerValue = "";
			}
		} catch (Exception ex) {
			;
		}

		RefObject<eAmericanRenderMode> newMode = new RefObject<eAmericanRenderMode>(null);
		// The engine returns the list items and, through the RefObject, the render mode to use.
		mSimpleDataList = this.getEngine().GetDataList(this, newMode);
		mListRenderMode = newMode.argvalue;
		// Combo and List modes use a spinner; both autocomplete modes use a filter box above a
		// radio list; any other mode shows the whole list as radios.
		if (mListRenderMode == eAmericanRenderMode.Combo || mListRenderMode == eAmericanRenderMode.List) {
			mSpinner = new Spinner(context);
			SimpleDataListAdapter adapter = new SimpleDataListAdapter(context, mSimpleDataList.Items);
			mSpinner.setAdapter(adapter);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					ChangeAnswerSpinner();

				}

				public void onNothingSelected(AdapterView<?> arg0) {
					ResetSubjectAnswer();

				}
			});
			mSpinner.setOnTouchListener(mClearEditTextFocusTouchListener);
			mAnswerPanel.addView(mSpinner);

			// Radio Button
		} else if (mListRenderMode == eAmericanRenderMode.AutoCompletePartial
				|| mListRenderMode == eAmericanRenderMode.AutoComplete) {
			mFreeText = new EditTextThousandsWrapper((EditText) LayoutInflater.from(mAnswerPanel.getContext()).inflate(
					R.layout.question_freetext_complete, mAnswerPanel, false), false, false);
			if (this.getRTL() && GenInfo.GetInstance().getNeverSetEditTextRTL() == false) {
				mFreeText.setGravity(Gravity.RIGHT | Gravity.TOP);
			}
			UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false, mFreeText.GetEditText());
			UIHelper.ConvertToTransSLD(mFreeText.GetEditText());
			mFreeText.addTextChangedListener(mWatcher2);
			mAnswerPanel.addView(mFreeText.GetEditText());

			mRadioGroup = new RadioGroup(context);
			mRadioGroup.setOnCheckedChangeListener(this);
			mFilter = new AmericanQuestion.AnswerFilter(mLogicQuestion, mListRenderMode);
			// The first build asks for the empty-text hint only in AutoComplete mode and passes
			// the saved value, so its item is checked and its Display text is copied into the
			// filter box.
			SetRadioItems(context, mFilter,
					mListRenderMode == eAmericanRenderMode.AutoComplete ? true : false, lastAnswerValue);
			mAnswerPanel.addView(mRadioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

		} else {
			mRadioGroup = new RadioGroup(context);
			mRadioGroup.setOnCheckedChangeListener(this);
			// mFilter is set only by the autocomplete branch, so here it is normally null and
			// every item is listed.
			SetRadioItems(context, mFilter, false, lastAnswerValue);
			mAnswerPanel.addView(mRadioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

		}
	}

	private void SetRadioItems(Context inContext, AmericanQuestion.AnswerFilter inFilter, boolean inAddEmptyMessage, String inCurrValue) {
		// The list is rebuilt from scratch on every call. Button IDs are assigned from 0 in
		// display order, so an ID identifies a button only within one build; the tag holds the
		// item that the check callbacks read.
		mRadioGroup.removeAllViews();
		// bEmpty starts true, so without a filter the hint depends only on inAddEmptyMessage.
		boolean bEmpty = true;
		if (inFilter != null) {
			String filterText = mFreeText.GetTextClean();
			if (filterText.length() == 0) {
				bEmpty = true;
			} else {
				bEmpty = false;
			}
			inFilter.Start(filterText);
		}
		int altSpace = 0;
		if (this.getLogicQuestion().getAnswerSpace() > 0) {
			// The dimension is truncated to int before multiplying. Example: answer space 2 and
			// aRatio 3.5 px gives 2 * 3 = 6 px of bottom margin.
			altSpace = this.getLogicQuestion().getAnswerSpace() * (int) inContext.getResources().getDimension(R.dimen.aRatio);
		}
		int id = 0;
		for (SimpleDataListItem item : mSimpleDataList.Items) {
			boolean selectMe = false;
			if (inCurrValue != null && item.Value.compareToIgnoreCase(inCurrValue) == 0) {
				selectMe = true;
			}
			// The item matching the current value is always shown, even when the filter would hide
			// it.
			if (inFilter == null || inFilter.ShowItem(item.Display) || selectMe) {
				CompoundButton btn = (CompoundButton) LayoutInflater.from(inContext).inflate(
						R.layout.answer_radiobutton, mRadioGroup, false);
				btn.setId(id++);
				if (selectMe) {
					btn.setChecked(true);
					if (mFreeText != null) {
						mFreeText.setText(item.Display);
					}
				}
				// Padding is cleared only on API 17 and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

					btn.setPadding(0, 0, 0, 0);
				}
				btn.setText(item.Display);
				btn.setTag(item);
				if (altSpace > 0) {
					// Inflating with mRadioGroup as root but not attaching gives the button
					// RadioGroup.LayoutParams, so this cast holds.
					RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) btn.getLayoutParams();
					params.bottomMargin = altSpace;
					mRadioGroup.addView(btn, params);
				} else {
					mRadioGroup.addView(btn);
				}
			}
		}
		// The hint is added as a plain TextView at the end of the group, after the buttons.
		if (bEmpty && inAddEmptyMessage) {
			TextView tv = new TextView(inContext);
			String text = UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
					eUIPartsSubType.QuestionsAutoCompleteLong);
			tv.setText(text);
			mRadioGroup.addView(tv);
		}
	}

	@Override
	public void Enter(boolean inFromRender) {
		// Focus is requested only for plain text-box questions, and only when the question is
		// entered other than from a render.
		if (mLogicQuestion.getAnswerFromList() == false && mLogicQuestion.getShowAsSignature() == false
				&& mLogicQuestion.getShowAsPaintOnImage() == false) {

			if (mRendered && inFromRender == false) {
				if (mFreeText != null) {
					mFreeText.requestFocus();
				}
			}
		}
	}

	@Override
	public void AnswerChanged() {
		// List answers need no extra work here.
		if (mLogicQuestion.getAnswerFromList()) {
			return;
		}
		if (mLogicQuestion.getShowAsSignature() || mLogicQuestion.getShowAsPaintOnImage()) {
			// Any pending drawing is first serialised into the text answer, using the zoom control
			// when it exists.
			if (mIsSketchDirty) {
				if (mSketch != null) {
					setSketchToQuestion(mSketch);
				} else {
					setSketchToQuestion(mSign);
				}
			}
			// When a drawing exists, the old signature attachment for this question and iteration
			// is removed and the drawing is saved again as a PNG. When there is no drawing,
			// nothing is removed or attached.
			if ((mSign != null && mSign.getHasSigniture()) || (mSketch != null && mSketch.getHasSigniture())) {
				// Remove any existing signature attachment first
				try {
					String extraInfo = "FreeTextQuestion - Signature";
					try {
						// Emulator messages have their own try blocks, so a failure while logging
						// cannot stop the save.
						mEngine.DoEmulatorMessage(String.format(
								"removing signature attachment Question[%s] Iteration[%s] IterationValue[%s]",
								mLogicQuestion.getID(), getCurrSubjectAnswer().getIterationIdx(), getCurrSubjectAnswer()
										.getIterationValue()));
					} catch (Exception ex) {
					}
					MuMeHolder.MultiMedia().RemoveFromCollectionByQuestionID(mLogicQuestion.getID(),
							getCurrSubjectAnswer().getIterationIdx(), getCurrSubjectAnswer().getIterationValue(),
							eAttachmentType.Signature, extraInfo);
					File file = null;
					try {
						// The zoom control writes its own file; otherwise paint-on-image saves the
						// full image with its background, and a signature saves only the strokes.
						if (this.mLogicQuestion.getPaintOnImageShowZoomControl()
								&& GetAttachmentFileName().isEmpty() == false) {
							try {
								// Multimedia collecting is paused while the file is created and
								// resumed afterwards.
								MuMeHolder.MultiMedia().PauseCollecting();
								file = mSketch.SaveSketch();
								MuMeHolder.MultiMedia().ResumeCollecting();
							} catch (Exception ex) {
								Logger.LogException("in sign with zoom save to file:", ex);
							}
						} else {
							Bitmap b;
							if (mLogicQuestion.getShowAsPaintOnImage()) {
								b = mSign.CreateFullImage();
							} else {
								b = mSign.CreateSigniture(true);
							}
							MuMeHolder.MultiMedia().PauseCollecting();
							file = FileManager.GetInstance().GetSbjAttachFile("sign", ".png");
							FileOutputStream outputStream = new FileOutputStream(file);
							try {

								// PNG is lossless, so the quality value of 90 is ignored by
								// Bitmap.compress.
								b.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
							} catch (Exception ex) {
							}
							// Any exception from compress is swallowed, so the stream is still
							// closed.
							outputStream.close();
						}

						MuMeHolder.MultiMedia().ResumeCollecting();
						RefObject<String> error = new RefObject<String>(null);
						try {
							mEngine.DoEmulatorMessage(String.format(
									"Adding signature Question[%s] Name[%s] Iteration[%s] Path[%s] ExtraInfo[%s]",
									mLogicQuestion.getID(), mLogicQuestion.getVariableName().concat(".png"),
									getCurrSubjectAnswer().getIterationIdx(), file.getAbsolutePath(), extraInfo));
						} catch (Exception ex) {
						}
						// The file is attached under the question's variable name plus ".png".
						// Success returns at once; on failure the error text filled into the
						// RefObject is reported in an emulator message.
						if (this.getAndroidSurvey().AttachFileToSubject(file.getAbsolutePath(), false, null, mLogicQuestion.getVariableName()
								.concat(".png"), true, mLogicQuestion.getID(), getCurrSubjectAnswer().getIterationValue(),
								eAttachmentType.Signature, extraInfo, eResultAttachmentFlags.None.getValue(), false, "", error)) {
							return;
						} else {
							try {
								mEngine.DoEmulatorMessage(String
										.format("Adding signiture FAILED [%s] Question[%s] Name[%s] Iteration[%s] Path[%s] ExtraInfo[%s]",
												error.argvalue, mLogicQuestion.getID(), mLogicQuestion.getVariableName()
														.concat(".png"), getCurrSubjectAnswer().getIterationIdx(),
														file.getAbsolutePath(), error));
							} catch (Exception ex) {
							}
						}
					} catch (Exception ex) {
						Logger.LogException("in sign save to file:", ex);
					}
				} catch (Exception ex) {
					Logger.LogException("in sign save to file:", ex);
				}
			}
		} else {
			super.AnswerChanged();
		}
	}

	/**
	 * With a drawing, any coded answer is cleared and the lines are stored as text; without one
	 * the answer is reset. The dirty flag is cleared only after that work succeeds; a null control
	 * or an exception leaves it unchanged.
	 */
	private void setSketchToQuestion(ISketchable inSketchControl) {
		try {
			if (inSketchControl != null) {
				if (inSketchControl.getHasSigniture()) {
					ArrayList<Point[]> lines = inSketchControl.getLines();
					ClearCodesAnswer();
					getCurrSubjectAnswer().setTextAnswer(SignatureControl.GetLinesAsString(lines));
					setErrorMsg("");
				} else {
					getCurrSubjectAnswer().Reset();
				}
				mIsSketchDirty = false;
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * The stored text is copied at once only while it is empty, so the first stroke makes
	 * getWasAnswered true; later strokes only mark the drawing dirty and are flushed at the next
	 * save point.
	 */
	private void SigChangedWithZoom() {
		if (DotNetToJavaStringHelper.isNullOrEmpty(getCurrSubjectAnswer().getTextAnswer())) {
			setSketchToQuestion(mSketch);
		}
		mIsSketchDirty = true;

	}

	/**
	 * Same rule as SigChangedWithZoom, for the plain signature control.
	 */
	void SigChanged() {
		if (DotNetToJavaStringHelper.isNullOrEmpty(getCurrSubjectAnswer().getTextAnswer())) {
			setSketchToQuestion(mSign);
		}
		mIsSketchDirty = true;
	}

	private void ClearCodesAnswer() {
		// Only mixed text-and-code questions hold codes; the radio is unchecked and the code flag
		// dropped so the text answer can take over.
		if (mHasRadiosAndText && getCurrSubjectAnswer().getHasCode()) {
			mMyRadioGroup.ClearCheck();
			getCurrSubjectAnswer().setHasCode(false);
		}

	}

	/**
	 * Returns the file name of the last Picture attachment, or "" when there is none or the lookup
	 * throws.
	 */
	private String GetAttachmentFileName() {
		String retVal = "";
		try {

			if (this.getHasAttachments()) {
				ArrayList<AttachViewData> list = UILogic.GetQuestionAttachments(this, this.getSurvey());
				for (AttachViewData att : list) {
					if (att.GetViewerType() == eViewerType.Picture) {
						retVal = att.GetFileName();
					}
				}
			}
		} catch (Exception ex) {
		}
		return retVal;
	}

	/**
	 * Returns null when there is no picture or it cannot be loaded; in that case mSign, which must
	 * already exist, shows a border instead.
	 */
	Bitmap GetQuestionBGPic() {
		Bitmap retVal = null;
		try {
			if (this.getHasAttachments()) {
				String fileName = GetAttachmentFileName();
				if (DotNetToJavaStringHelper.isNullOrEmpty(fileName) == false) {
					retVal = UIHelper.GetImageAdvanced(mAnswerPanel.getContext(), mEngine, mLogicQuestion, fileName, false, 0)
							.getBitmap();
				}
			}
		} catch (Exception ex) {
		}
		if (retVal == null) {
			mSign.setShowBorder(true);
		}
		return retVal;
	}

	@Override
	public boolean getWasAnswered() {
		// A non-blank text answer is also required. A coded answer leaves the text empty, which is
		// why the validation below falls back to HasCode.
		return super.getWasAnswered()
				&& DotNetToJavaStringHelper.isNullOrEmpty(getCurrSubjectAnswer().getTextAnswer().trim()) == false;
	}

	@Override
	protected boolean getSpecificWasAnsweredCorrectly() {
		boolean retVal = true;
		if (mLogicQuestion.getShowAsSignature()) {
			try {
				if (mIsSketchDirty) {
					setSketchToQuestion(mSign);
				}
				if (getWasAnswered() && (mSign == null || mSign.getHasSigniture())) {
					return true;
				}
				retVal = false;
			} catch (Exception ex) {
				retVal = true;
			}
		} else if (mLogicQuestion.getShowAsPaintOnImage()) {
			if (mSketch != null) {
				try {
					if (mIsSketchDirty) {
						setSketchToQuestion(mSketch);
					}
					if (getWasAnswered() && (mSketch == null || mSketch.getHasSigniture())) {
						return true;
					}
					retVal = false;
				} catch (Exception ex) {
					retVal = true;
				}
			} else {
				try {
					if (mIsSketchDirty) {
						setSketchToQuestion(mSign);
					}
					if (getWasAnswered() && (mSign == null || mSign.getHasSigniture())) {
						return true;
					}
					retVal = false;
				} catch (Exception ex) {
					retVal = true;
				}
			}
		} else if (mLogicQuestion.getAnswerFromList()) {
			// A list answer is invalid only when the list has items and nothing has been chosen;
			// an empty list always passes.
			if (mSimpleDataList != null && mSimpleDataList.Items.length != 0
					&& DotNetToJavaStringHelper.isNullOrEmpty(getCurrSubjectAnswer().getTextAnswer())) {
				retVal = false;
			} else {
				retVal = true;
			}
		} else {
			if (getWasAnswered()) {
				// Examples: max 5 with "abcdef" (6) fails; min 3 with "ab" (2) fails; "abcd"
				// passes both.
				if ((this.getLimitFreeText()
						&& getCurrSubjectAnswer().getTextAnswer().length() > this.getFreeTextLimit())
						|| (this.getLimitFreeTextMin()
								&& getCurrSubjectAnswer().getTextAnswer().length() < this.getFreeTextLimitMin())) {
					retVal = false;
				} else {
					retVal = true;
				}
			} else {
				// An unanswered question passes only when null answers are allowed or the
				// execution is read-only.
				if (getAllowNull() == false && getExecutionProvider().ReadOnly(null) == false) {
					retVal = false;
				} else {
					retVal = true;
				}
			}
			// In mixed mode a held code rescues an otherwise failed check.
			if (getLogicQuestion().getAnswers().size() > 0) {
				if (retVal == false) {
					retVal = getCurrSubjectAnswer().getHasCode();
				}
			}
		}
		return retVal;
	}

	@Override
	protected boolean getHasHardValidations() {
		return true;
	}

	@Override
	protected void UpdateErrorMsgNew() {
		// Picks the message: not answered, a range message when both limits are set, otherwise the
		// too-short or too-long message. If formatting the survey text throws, the built-in
		// resource text is used, with 255 standing in for an unset (-1) maximum in the range case.
		if (getWasAnsweredCorrectly() == false) {
			if (this.getWasAnswered() == false) {
				setErrorMsg(UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
						eUIPartsSubType.QuestionsErrMsgNotAnswered));
			} else {
				if (this.getLimitFreeText() && this.getLimitFreeTextMin()) {

					String fmt = UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
							eUIPartsSubType.QuestionFreeTextTooLongRange);
					try {
						setErrorMsg(String.format(fmt, Integer.toString(this.getFreeTextLimitMin()),
								Integer.toString(this.getFreeTextLimit())));
					} catch (Exception ex) {
						setErrorMsg(String.format(
								UILogic.GetInstance().GetResourceUIText(eUIPartsSubType.QuestionFreeTextTooLongRange),
								Integer.toString(this.getFreeTextLimit() != -1 ? this.getFreeTextLimit() : 255),
										Integer.toString(getFreeTextLimitMin())));

					}

				} else if (this.getLimitFreeTextMin()) {
					String fmt = UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
							eUIPartsSubType.QuestionFreeTextTooShort);
					try {
						setErrorMsg(String.format(fmt, Integer.toString(mLogicQuestion.getFreeTextLimitMin())));
					} catch (Exception ex) {
						setErrorMsg(String.format(
								UILogic.GetInstance().GetResourceUIText(eUIPartsSubType.QuestionFreeTextTooShort),
								Integer.toString(this.mLogicQuestion.getFreeTextLimitMin())));
					}

				} else {
					String fmt = UILogic.GetInstance().GetSurveyText(this.getAndroidSurvey(),
							eUIPartsSubType.QuestionFreeTextTooLong);
					try {
						setErrorMsg(String.format(fmt, Integer.toString(mLogicQuestion.getFreeTextLimit())));
					} catch (Exception ex) {
						setErrorMsg(String.format(
								UILogic.GetInstance().GetResourceUIText(eUIPartsSubType.QuestionFreeTextTooLong),
								Integer.toString(this.mLogicQuestion.getFreeTextLimit())));
					}
				}
			}
		}
	}

	/**
	 * Callback for the plain RadioGroup. A checkedId of -1 (a cleared check) is ignored in mixed
	 * mode. A checked coded button empties the text box and stores the answer ID with HasCode set;
	 * unchecking resets the answer only when single answers are shown as checkboxes.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (mRendered == false) {
			return;
		}
		if (mHasRadiosAndText) {
			if (checkedId != -1) {
				try {
					CompoundButton btn = (CompoundButton) group.findViewById(checkedId);
					Answer answer = (Answer) group.findViewById(checkedId).getTag();
					;
					if (answer != null) {
						if (btn.isChecked()) {
							ResetSubjectAnswer();
							setErrorMsg("");
							mFreeText.setText("");
							getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
							getCurrSubjectAnswer().setHasCode(true);
							getCurrSubjectAnswer().setIDAnswer(answer.getID());
							OnAnswerUpdated();
						} else if (ShouldShowSingleAsCheckbox()) {
							ResetSubjectAnswer();
							setErrorMsg("");
							OnAnswerUpdated();
						}
					}
				} catch (Exception ex) {
				}

			}
		} else {
			// In list mode the item's Value becomes the answer and its Display the additional
			// text, and OnAnswered is raised on every check.
			SimpleDataListItem item = (SimpleDataListItem) group.findViewById(checkedId).getTag();
			ResetSubjectAnswer();
			if (item != null) {
				getCurrSubjectAnswer().setTextAnswer(item.Value);
				getCurrSubjectAnswer().setAdditionalText(item.Display, false);
				OnAnswerUpdated();
				setErrorMsg("");
				OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
			}

		}
	}

	/**
	 * Same handling as the RadioGroup overload, for the AdvancedRadioGroup built for coded answers
	 * in RenderTextBox; this overload does not set the scale ID.
	 */
	public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {
		if (mRendered == false) {
			return;
		}
		if (mHasRadiosAndText) {
			if (checkedId != -1) {
				try {
					CompoundButton btn = (CompoundButton) group.findViewById(checkedId);
					Answer answer = (Answer) group.findViewById(checkedId).getTag();
					;
					if (answer != null) {
						if (btn.isChecked()) {
							ResetSubjectAnswer();
							setErrorMsg("");
							getCurrSubjectAnswer().setHasCode(true);
							mFreeText.setText("");
							getCurrSubjectAnswer().setIDAnswer(answer.getID());
							OnAnswerUpdated();
						} else if (ShouldShowSingleAsCheckbox()) {
							ResetSubjectAnswer();
							setErrorMsg("");
							OnAnswerUpdated();
						}
					}
				} catch (Exception ex) {
				}

			}
		} else {
			SimpleDataListItem item = (SimpleDataListItem) group.findViewById(checkedId).getTag();
			ResetSubjectAnswer();
			if (item != null) {
				getCurrSubjectAnswer().setTextAnswer(item.Value);
				getCurrSubjectAnswer().setAdditionalText(item.Display, false);
				OnAnswerUpdated();
				setErrorMsg("");
				OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
			}

		}
	}

	/**
	 * The first item is treated as a placeholder: it is hidden and disabled in the drop-down but
	 * can still appear in the closed spinner.
	 */
	class SimpleDataListAdapter extends ArrayAdapter<SimpleDataListItem> {
		String mEmptyText = "NONE";
		boolean mKillFirstItem = true;

		public SimpleDataListAdapter(Context context, SimpleDataListItem[] objects) {
			super(context, R.layout.answer_spinner_item, objects);
			this.setDropDownViewResource(R.layout.answer_spinner_item_drop);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				tv = new TextView(getContext());
			} else {
				tv = (TextView) convertView;
			}
			tv.setTextColor(Color.BLACK);
			tv.setText(getItem(position).Display);
			return tv;

		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View retVal;
			// Other positions are set back to VISIBLE, because a recycled view may have been
			// hidden while it showed position 0.
			if (mKillFirstItem) {
				if (position == 0) {
					retVal = super.getDropDownView(position, convertView, parent);
					retVal.setVisibility(View.GONE);
				} else {
					retVal = super.getDropDownView(position, convertView, parent);
					retVal.setVisibility(View.VISIBLE);
				}
			} else {
				retVal = super.getDropDownView(position, convertView, parent);
			}

			return retVal;

		}

		@Override
		public boolean isEnabled(int position) {
			boolean retVal = false;
			if (position != 0 || mKillFirstItem == false) {
				retVal = true;
			}
			return retVal;
		}

		@Override
		public boolean areAllItemsEnabled() {

			// Returning false makes list views consult isEnabled for each position, which is what
			// disables the placeholder.
			return false;
		}

	}

	/**
	 * Keypad input is handled in onPress; the other keyboard callbacks do nothing.
	 */
	public void onKey(int primaryCode, int[] keyCodes) {

	}

	/**
	 * Example: the box restored with "12", a press on 5 clears it and gives "5"; the sign key
	 * makes "-5" and, pressed again, "5". The '.' key appends only when there is no dot yet. Each
	 * change fires mWatch, so the answer is updated as the user taps.
	 */
	public void onPress(int primaryCode) {
		EditTextThousandsWrapper numBox = mFreeText;
		if (mClearOnNextInputFirst) {
			numBox.setText("");
			mClearOnNextInputFirst = false;
		}
		if (primaryCode > 0) {

			// 999 is '0'
			if (primaryCode == 999) {
				numBox.append("0");
			} else {
				// Other positive codes are appended as their decimal digits.
				numBox.append(Integer.toString(primaryCode));
			}

		} else {
			if (primaryCode == -1) {
				// toggle the sign
				String s = numBox.GetTextClean();
				if (s.startsWith("-")) {
					s = s.replace("-", "");
					numBox.setText(s);
				} else {
					s = "-";
					numBox.setText(s.concat(numBox.GetTextClean()));
				}
			} else {
				if (primaryCode == -2) {
					if (numBox.GetTextClean().contains(".") == false) {
						numBox.append(".");
					}
				} else {
					if (primaryCode == -3) {
						numBox.setText("");
					}
				}
			}
		}

	}

	public void onRelease(int primaryCode) {

	}

	public void onText(CharSequence text) {

	}

	public void swipeDown() {

	}

	public void swipeLeft() {

	}

	public void swipeRight() {

	}

	public void swipeUp() {

	}

}

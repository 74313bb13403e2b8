/*
 * Renders a single-choice question as one of several widgets: an auto-complete text box over a
 * filtered radio list, a spinner, clickable links, a slider, a multi-column radio grid, or a plain
 * radio group. Render picks the widget from the question's render mode and column count. Each
 * widget reports back through a listener method on this class, which clears the subject answer,
 * stores the chosen answer ID in both the subject answer and mCurrSelection, and shows the
 * matching other-specify box when one exists. Otherwise it auto-advances. Render must run before
 * these handlers because they read mOtherSpec and the view maps it sets up, and DetachSpecific
 * unhooks those listeners and drops the references.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.renderers.HelperClasses.IWrappedOtherSpec;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.eAmericanRenderMode;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eUIPartsSubType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Question renderer that is itself the listener for every widget it builds, so one instance serves
 * whichever render mode is active.
 */
public class AmericanQuestion extends AndroidQuestion implements
		AdapterView.OnItemSelectedListener, AdvancedRadioGroup.OnCheckedChangeListener, TextWatcher,
		RadioGrid.OnSelectionChangedListner, AnswerSlider.TextualAnswerChangedListener {
	/**
	 * Filter box of the auto-complete mode; its text drives which answers SetRadioItems lists.
	 */
	EditText mFreeText;
	AnswerSlider mSlider;
	AutoCompleteTextView mAutoComplete;
	TableLayout mTable;
	/**
	 * Other-specify views, keyed by answer ID
	 */
	HashMap<Integer, IWrappedOtherSpec> mOtherSpecViews = null;
	/**
	 * Used by radio-buttons and auto-complete
	 */
	AdvancedRadioGroup mRadioGroup = null;
	Spinner mSpinner = null;
	/**
	 * Answer ID of the current selection, or -1 when nothing is selected; handlers compare against
	 * it to skip repeated events.
	 */
	int mCurrSelection = -1;
	/**
	 * Other-specify texts keyed by answer ID, loaded in Render and updated as the user types, then
	 * written back into the subject answer.
	 */
	private SubjectAnswer.MultiOtherSpecifyDataChoices mOtherSpec;
	RadioGrid mGrid = null;
	AnswerFilter mFilter;
	/**
	 * Rebuilds the filtered radio list on every keystroke in the filter box; it is ignored before
	 * rendering finishes and while a rebuild is already running.
	 */
	TextWatcher mWatch = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mRendered && !mBuildingList) {
				SetRadioItems(mAnswerPanel.getContext(), mFilter,
						mLogicQuestion.getAutoCompleteNotFullList(),
						mCurrSelection);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// nothing to do
		}

		public void afterTextChanged(Editable s) {
			// nothing to do
		}
	};
	/**
	 * True while SetRadioItems repopulates the group, so onCheckedChanged and mWatch ignore the
	 * events that removing and re-checking buttons can raise.
	 */
	private boolean mBuildingList = false;

	/**
	 * Unhooks each listener before dropping its view, so views that outlive this renderer can no
	 * longer call back into it; the selection is reset to -1.
	 */
	protected void DetachSpecific(boolean inIsResume) {
		super.DetachSpecific(inIsResume);
		mOtherSpec = null;
		if (mAutoComplete != null) {
			mAutoComplete.setOnItemClickListener(null);
			mAutoComplete = null;
		}
		mCurrSelection = -1;
		if (mOtherSpecViews != null) {
			for (IWrappedOtherSpec v : mOtherSpecViews.values()) {
				v.removeTextChangedListener(this);
			}
			mOtherSpecViews.clear();
			mOtherSpecViews = null;
		}
		if (mRadioGroup != null) {
			mRadioGroup.setOnCheckedChangeListener(null);
			mRadioGroup = null;
		}
		if (mSpinner != null) {
			mSpinner.setOnItemSelectedListener(null);
			mSpinner.setOnTouchListener(null);
			mSpinner = null;
		}

		if (mFreeText != null) {
			// Any exception from hiding the soft keyboard is swallowed so the rest of the detach
			// still runs.
			try {
				if (getInputMethodManager().isActive(mFreeText)) {
					getInputMethodManager().hideSoftInputFromWindow(
							mFreeText.getWindowToken(), 0);
				}
			} catch (Exception ex) {
			}
			UIHelper.RemoveTextBoxFocusListner(mFreeText);
			mFreeText.removeTextChangedListener(mWatch);
		}

		if (mGrid != null) {
			mGrid.SetOnSelectionChangedListner(null);
			mGrid.Detach();
			mGrid = null;
		}
		if (mTable != null) {
			mTable = null;
		}
		if (mSlider != null) {
			mSlider.setTextualAnswerChangedListener(null);
			mSlider = null;
		}
		mFreeText = null;
		mFilter = null;
	}

	public AmericanQuestion(Question inQuestion) {
		super(inQuestion);
	}

	public void Render() {
		Logger.AddDebugTrace("rendering american");
		// Loaded first because every render path and selection handler reads mOtherSpec.
		mOtherSpec = getCurrSubjectAnswer().GetOtherSpecAnswersChoices(
				getLogicQuestion());
		// The map exists only for questions with other-specify answers; elsewhere it stays null,
		// which the code checks before use.
		if (mLogicQuestion.getHasOtherSpecify())
			mOtherSpecViews = new HashMap<Integer, IWrappedOtherSpec>();

		Context context = mAnswerPanel.getContext();

		switch (mLogicQuestion.getAmericanRenderMode()) {
		case AutoCompletePartial:
		case AutoComplete:
			RenderAutoComplete(context);
			break;
		case List:
		case Combo:
			RenderCombo(context);
			break;
		case Links:
			RenderLinks(context);
			break;
		case Slider:
			RenderSlider(context);
			break;
		// Questions with more than one column use the radio grid table.
		default:
			if (getNumOfColumns() > 1)
				RenderTable(context);
			else
				RenderRadios(context);
			break;
		}

	}

	/**
	 * Clears any stored answer, then adds one radio-style label per visible answer; selectable
	 * answers get a whole-text ClickableSpan with LinkMovementMethod so the label acts as a link,
	 * and a click goes to OnLinkClicked.
	 */
	private void RenderLinks(final Context inContext) {
		ResetSubjectAnswer();
		ArrayList<Integer> invisibleAnswers = getInvisibleAnswerIndices();
		int altSpace = 0;
		// The dimension is cast to int before multiplying; for example, an answer space of 3 with
		// aRatio of 2.5px truncates to 2 and gives a 6px bottom margin.
		if (this.getLogicQuestion().getAnswerSpace() > 0) {
			altSpace = this.getLogicQuestion().getAnswerSpace()
					* (int) inContext.getResources().getDimension(R.dimen.aRatio);
		}
		for (Answer ans : getAnswers()) {
			// Invisibility is looked up by answer index, not by answer ID.
			if (invisibleAnswers.indexOf(ans.getIndex()) == -1) {
				AdvancedLabel btn = UIHelper.CreateUIControl(inContext, mAnswerPanel,
						this, ans, AdvancedLabel.eType.RadioButton);
				btn.setId(ans.getID());
				btn.setTag(ans);
				if (altSpace > 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getView().getLayoutParams();
					params.bottomMargin = altSpace;
					mAnswerPanel.addView(btn.getView(), params);
				}
				else {
					mAnswerPanel.addView(btn.getView());
				}
				if (!getExecutionProvider().NotSelectable(ans)) {
					// The cast relies on the radio's text already being a Spanned.
					Spanned htmlText = (Spanned) btn.getRadio().getText();
					Spannable span = Spannable.Factory.getInstance()
							.newSpannable(htmlText);
					span.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) { /* do nothing */
						}
					}, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					btn.getRadio().setText(span);
					btn.getRadio().setMovementMethod(
							LinkMovementMethod.getInstance());
					btn.setTag(ans);
					btn.getRadio().setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View arg0) {
									// Any exception, such as a tag that is not an Answer, is
									// swallowed and the click does nothing.
									try {
										Answer ans = (Answer) arg0.getTag();
										int id = ans.getID();
										OnLinkClicked(id);
									} catch (Exception ex) {
									}
								}
							});
				}
			}
		}
	}

	/**
	 * A link click answers in one step: the answer is cleared, the scale and answer ID are stored,
	 * and the forced auto-advance flag moves on at once. Clicks are ignored until rendering has
	 * finished.
	 */
	protected void OnLinkClicked(int id) {
		if (mRendered) {
			ResetSubjectAnswer();
			this.getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
			getCurrSubjectAnswer().setIDAnswer(id);
			setErrorMsg("");
			IdxChangeEventArgs args = IdxChangeEventArgs.CreateEmptyArgs();
			args.setForceAutoAdvance(true);
			OnAnswered(args);
		}
	}

	/**
	 * Restores the saved selection, puts its text in the filter box only when that answer is found
	 * and visible, then builds the filtered radio group and refills the saved answer's
	 * other-specify box.
	 */
	private void RenderAutoComplete(Context context) {
		mCurrSelection = -1;
		try {
			mCurrSelection = this.getCurrSubjectAnswer().IsEmpty() == false ? GetSafeIDAnswer(-1)
					: -1;
			mFreeText = (EditText) LayoutInflater
					.from(mAnswerPanel.getContext()).inflate(
							R.layout.question_freetext_complete, mAnswerPanel,
							false);
			UIHelper.ConvertToTransSLD(mFreeText);
			UIHelper.FixEditTextBox(mFreeText);
			mFreeText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					StyleHelper.GetAnswerTextSizePx(context, this));
			if (mCurrSelection != -1) {
				RefObject<Answer> answer = new RefObject<Answer>(null);
				int idx = this.getAnswers().FindByID(mCurrSelection, answer);
				if (idx != -1
						&& answer.argvalue != null
						&& this.getInvisibleAnswerIndices().indexOf(idx) == -1) {
					// The text is set before mWatch is attached, so restoring it does not trigger
					// a list rebuild.
					mFreeText.setText(GetIText(answer.argvalue));
				}
			}
		}
		catch (Exception ex) {
		}
		if (getRTL() && !GenInfo.GetInstance().getNeverSetEditTextRTL())
			mFreeText.setGravity(Gravity.TOP | Gravity.RIGHT);

		UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false,
				mFreeText);
		mFreeText.addTextChangedListener(mWatch);
		mAnswerPanel.addView(mFreeText);

		mRadioGroup = new AdvancedRadioGroup(context);
		mRadioGroup.setOnCheckedChangeListener(this);

		// The filter and mFreeText must both exist before SetRadioItems, which reads the box's
		// text.
		mFilter = new AnswerFilter(mLogicQuestion,
				mLogicQuestion.getAmericanRenderMode());

		SetRadioItems(context, mFilter,
				mLogicQuestion.getAutoCompleteNotFullList(), mCurrSelection);

		mAnswerPanel.addView(mRadioGroup, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		try {
			if (mCurrSelection != -1 && mOtherSpecViews != null) {
				IWrappedOtherSpec v = mOtherSpecViews.get(mCurrSelection);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
					v.setText(mOtherSpec.GetValueOrDefault(mCurrSelection));
				}
			}
		}
		catch (Exception ex) {
			Logger.LogException("AmericanQuestion::RenderAutoComplete", ex);
			mCurrSelection = -1;
		}
	}

	/**
	 * Clears the group and adds a button for each visible answer that passes the filter. The
	 * current selection always bypasses the filter, so filtering cannot drop a checked answer.
	 * Other-specify boxes are added hidden right after their button and stored by answer ID,
	 * replacing entries from the previous rebuild.
	 */
	private void SetRadioItems(Context inContext, AnswerFilter inFilter,
			boolean inAddEmptyMessage, int inCurrValue) {
		mBuildingList = true;
		mRadioGroup.removeAllViews();
		int altSpace = 0;
		if (this.getLogicQuestion().getAnswerSpace() > 0) {
			altSpace = this.getLogicQuestion().getAnswerSpace()
					* (int) inContext.getResources().getDimension(R.dimen.aRatio);
		}
		ArrayList<Integer> invisibleAnswers = getInvisibleAnswerIndices();
		boolean noFilterSet = true;
		// With no filter, noFilterSet stays true and every visible answer is listed.
		if (inFilter != null) {
			String filterText = mFreeText.getText().toString();
			if (filterText.length() == 0)
				noFilterSet = true;
			else
				noFilterSet = false;
			inFilter.Start(filterText);
		}

		AdvancedLabel.ForceParams forceParams = new AdvancedLabel.ForceParams(this);
		boolean isFirst = true;
		for (Answer item : getAnswers()) {
			boolean selectMe = (item.getID() == inCurrValue);
			if ((inFilter == null || inFilter.ShowItem(GetIText(item)) || selectMe)
					&& invisibleAnswers.indexOf(item.getIndex()) == -1) {
				AdvancedLabel.eType type = AdvancedLabel.eType.RadioButton;
				// Only the first listed item can become a checkbox, and only when
				// ShouldShowSingleAsCheckbox allows it.
				if (isFirst && ShouldShowSingleAsCheckbox()) {
					type = AdvancedLabel.eType.CheckBox;
				}

				isFirst = false;
				AdvancedLabel btn = UIHelper.CreateUIControl(inContext,
						mRadioGroup, this, item, type, forceParams);
				// Answers that are not selectable are still shown but are not registered with the
				// group through SetView.
				if (!getExecutionProvider().NotSelectable(item))
					mRadioGroup.SetView(btn.getView());
				btn.setId(item.getID());
				btn.setTag(item);
				if (altSpace > 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getView().getLayoutParams();
					params.bottomMargin = altSpace;
					mRadioGroup.addView(btn.getView(), params);
				}
				else {
					mRadioGroup.addView(btn.getView());
				}
				if (item.getIsOtherSpecify()) {
					IWrappedOtherSpec v = UIHelper.CreateOtherSpecView(
							inContext, this, item, mAnswerPanel);
					v.setVisibility(View.GONE);
					v.addTextChangedListener(this);
					mRadioGroup.addView(v.getView());
					mOtherSpecViews.put(item.getID(), v);
				}
			}
		}
		mRadioGroup.check(inCurrValue);
		forceParams.HandleViews(mRadioGroup);

		// The hint text is added only while the filter box is empty and the question asks for it
		// through getAutoCompleteNotFullList.
		if (noFilterSet && inAddEmptyMessage) {
			TextView tv = new TextView(inContext);
			String text = UILogic
					.GetInstance()
					.GetSurveyText(getAndroidSurvey(),
							eUIPartsSubType.QuestionsAutoCompleteLong);
			tv.setText(text);
			mRadioGroup.addView(tv);
		}
		mBuildingList = false;

	}

	/**
	 * Builds a spinner of answer items, with other-specify boxes placed hidden below it, then
	 * restores the saved selection by list position.
	 */
	private void RenderCombo(Context context) {
		mSpinner = new Spinner(context);
		ArrayList<AnswerItem> items = UIHelper.GetAnswerItems(this, true);
		AnswerItemSpinner adapter = new AnswerItemSpinner(null, context, this,
				items, true, null);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(this);
		// 0xffffff is the fallback colour and means no tint; any other parsed colour is applied
		// over the spinner background with DST_ATOP.
		int backColor = UIHelper.TryGetColor(getLogicQuestion()
				.getComboBackColor(), 0xffffff);
		if (backColor != 0xffffff) {
			Drawable background = mSpinner.getBackground();
			background.setColorFilter(backColor, PorterDuff.Mode.DST_ATOP);
		}
		mAnswerPanel.addView(UIHelper.WrapViewWithText(this, mSpinner).getView());
		for (AnswerItem aItem : items) {
			if (aItem.getIsEnabled() && aItem.getAnswer().getIsOtherSpecify()) {
				IWrappedOtherSpec v = UIHelper.CreateOtherSpecView(context,
						this, aItem.getAnswer(), mAnswerPanel);
				v.setVisibility(View.GONE);
				v.addTextChangedListener(this);
				mAnswerPanel.addView(v.getView());
				mOtherSpecViews.put(aItem.getAnswerId(), v);
			}
		}
		mSpinner.setOnTouchListener(mClearEditTextFocusTouchListener);
		// mCurrSelection is set before setSelection, so the later onItemSelected callback sees the
		// same ID and does not reset the restored answer.
		mCurrSelection = -1;
		try {
			mCurrSelection = this.getCurrSubjectAnswer().IsEmpty() == false ? GetSafeIDAnswer(-1)
					: -1;
			if (mCurrSelection != -1) {
				// The search relies on AnswerItem equality matching a FindAnswerItem built from
				// the answer ID.
				int listIndex = items.indexOf(new AnswerItem.FindAnswerItem(
						mCurrSelection));
				if (listIndex != -1) {
					mSpinner.setSelection(listIndex);
				}
				if (mOtherSpecViews != null) {
					IWrappedOtherSpec v = mOtherSpecViews.get(mCurrSelection);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
						v.setText(mOtherSpec.GetValueOrDefault(mCurrSelection));
					}
				}
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * UIHelper builds the group and fills mOtherSpecViews. If restoring fails, the error is logged
	 * and the selection falls back to -1 before it is checked.
	 */
	private void RenderRadios(Context inContext) {
		mRadioGroup = UIHelper.CreateGroup(inContext, mAnswerPanel, this,
				getAnswers(), getInvisibleAnswerIndices(), mOtherSpecViews,
				this, this);
		mCurrSelection = -1;
		try {
			mCurrSelection = this.getCurrSubjectAnswer().IsEmpty() == false ? GetSafeIDAnswer(-1)
					: -1;
			if (mCurrSelection != -1 && mOtherSpecViews != null) {
				IWrappedOtherSpec v = mOtherSpecViews.get(mCurrSelection);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
					v.setText(mOtherSpec.GetValueOrDefault(mCurrSelection));
				}
			}
		}
		catch (Exception ex) {
			Logger.LogException("AmericanQuestion::RenderRadios", ex);
			mCurrSelection = -1;
		}

		mRadioGroup.check(mCurrSelection);
	}

	/**
	 * The slider is initialised with the saved answer ID, or -1 when the subject answer is empty.
	 */
	private void RenderSlider(Context inContext) {
		mCurrSelection = this.getCurrSubjectAnswer().IsEmpty() == false ? GetSafeIDAnswer(-1)
				: -1;
		mSlider = new AnswerSlider(inContext);
		mSlider.initTextual(this, mCurrSelection);
		mSlider.setTextualAnswerChangedListener(this);
		mAnswerPanel.addView(mSlider);
	}

	/**
	 * Fills a TableLayout through RadioGrid, which keeps its own buttons and other-specify views.
	 */
	private void RenderTable(Context inContext) {
		ViewGroup v = (ViewGroup) LayoutInflater.from(inContext).inflate(
				R.layout.question_american_tablelayout, mAnswerPanel, true);
		mTable = (TableLayout) v.findViewById(R.id.questionMutltiTopicsTable);
		ArrayList<AnswerItem> items = UIHelper.GetAnswerItems(this, false);

		int[] answers = new int[items.size()];
		Answer[] answerObjects = new Answer[items.size()];
		int idx = 0;
		for (AnswerItem item : items) {
			answerObjects[idx] = (Answer) item.getAnswer();
			// Disabled items are passed as -1; for example, items with ID 5 enabled and ID 7
			// disabled give {5, -1}.
			answers[idx] = item.getIsEnabled() ? item.getAnswerId() : -1;
			idx++;
		}
		mGrid = new RadioGrid();
		mGrid.Init(this, mTable, inContext, answers, mLogicQuestion
				.getRenderFirstItemTop() ? RadioGrid.eFillStyle.TopToBottom
				: RadioGrid.eFillStyle.LeftToRight, getNumOfColumns(), mLogicQuestion
				.getHasOtherSpecify(), this, getCurrSubjectAnswer());
		mGrid.SetItems(inContext, answerObjects);
		mGrid.SetOnSelectionChangedListner(this);
		mCurrSelection = -1;
		try {
			mCurrSelection = this.getCurrSubjectAnswer().IsEmpty() == false ? GetSafeIDAnswer(-1)
					: -1;
		}
		catch (Exception ex) {
			Logger.LogException("AmericanQuestion::RenderTable", ex);
			mCurrSelection = -1;
		}
		mGrid.SetSelections(mCurrSelection);
	}

	/**
	 * Stores the checked answer. An other-specify answer opens its box and waits for the text; a
	 * plain answer auto-advances. An unselectable answer leaves the subject answer cleared, but
	 * mCurrSelection still takes its ID.
	 */
	public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {
		if (mRendered && !mBuildingList) {
			if (checkedId == -1) {
				// no answer selected in group
			}
			else {
				// Each button's tag holds its Answer, set when the list was built.
				CompoundButton btn = (CompoundButton) group
						.findViewById(checkedId);
				Answer answer = (Answer) btn.getTag();
				if (answer != null) {
					boolean hasAnswer = false;
					mCurrSelection = answer.getID();
					ResetSubjectAnswer();
					this.getCurrSubjectAnswer().setScaleID(
							getLogicQuestion().getScaleID());
					HideAllOtherSpec();
					if (getExecutionProvider().NotSelectable(answer) == false) {
						if (btn.isChecked()) {
							getCurrSubjectAnswer().setIDAnswer(answer.getID());
							if (answer.getIsOtherSpecify())
								HandleOtherSpecView(answer.getID());
							else
								hasAnswer = true;
						}

					}
					setErrorMsg("");
					if (hasAnswer)
						AutoAdvance();
				}
			}
		}
	}

	/**
	 * Uses the generic select-an-answer message when nothing is answered or the other-specify
	 * check passes. Otherwise it uses the message for the failing answer and error kind.
	 */
	protected void UpdateErrorMsgNew() {
		if (!getWasAnsweredCorrectly()) {
			RefObject<IAnswer> outAnswer = new RefObject<IAnswer>(null);
			RefObject<eOtherSpecifyError> outError = new RefObject<eOtherSpecifyError>(
					null);
			if (!super.getWasAnswered()
					|| getSpecificAllRequiredOtherSpecProvided(outAnswer,
							outError)) {
				setErrorMsg(UILogic.GetInstance().GetSurveyText(
						getAndroidSurvey(),
						eUIPartsSubType.QuestionsErrMsgSelectAnswer));
			}
			else {
				setErrorMsg(UIHelper.GetOtherSpecErrorMessage(this, outAnswer.argvalue,
						outError.argvalue));
			}
		}
	}

	protected boolean getSpecificAllRequiredOtherSpecProvided(
			RefObject<IAnswer> outAnswer, RefObject<eOtherSpecifyError> outError) {
		// Returns false when there is no subject answer; otherwise defers to CheckOtherSpec for
		// the stored answer ID.
		return getCurrSubjectAnswer() != null
				&& CheckOtherSpec(getCurrSubjectAnswer().getIDAnswer(),
						outAnswer, outError);
	}

	protected boolean getSpecificWasAnsweredCorrectly() {
		// Link questions and questions without answer topics always count as answered. A slider
		// needs only an answer; other modes also need a valid other-specify text.
		return mLogicQuestion.getRenderAsLinks()
				|| getIsQuestionWithNoAnswersTopics()
				|| (super.getWasAnswered() && (mLogicQuestion
						.getRenderAsSlider() || getSpecificAllRequiredOtherSpecProvided()));
	}

	/**
	 * Reports valid unless the answer found by ID is other-specify and
	 * ExecuteEngine.ValidateChoice rejects its text. outAnswer receives the found answer or null.
	 */
	private boolean CheckOtherSpec(int inID, RefObject<IAnswer> outAnswer,
			RefObject<eOtherSpecifyError> outError) {
		boolean valid = true;
		RefObject<Answer> ans = new RefObject<Answer>(null);
		getAnswers().FindByID(inID, ans);
		outAnswer.argvalue = ans.argvalue;
		if (outAnswer.argvalue != null && outAnswer.argvalue.getIsOtherSpecify()) {
			SubjectAnswer.MultiOtherSpecifyDataChoices otherSpec = mOtherSpec;
			// When mOtherSpec is null, the choices are read from the subject answer; if that also
			// fails, the answer counts as valid.
			if (otherSpec == null) {
				try {
					otherSpec = getCurrSubjectAnswer()
							.GetOtherSpecAnswersChoices(getLogicQuestion());
				}
				catch (Exception ex) {
				}
			}
			if (otherSpec != null) {
				// If the other-specify choice fails validation - mark as invalid
				if (!ExecuteEngine.ValidateChoice(this, outAnswer.argvalue, otherSpec,
						outError)) {
					valid = false;
				}
				else
					valid = true;
			}
		}
		return valid;
	}

	/**
	 * Hides the other-specify boxes of this class and those owned by the grid, since either may be
	 * populated.
	 */
	private void HideAllOtherSpec() {
		if (mOtherSpecViews != null) {
			for (IWrappedOtherSpec v : mOtherSpecViews.values()) {
				v.setVisibility(View.GONE);
			}
		}
		if (mGrid != null && mGrid.mOtherSpecViews != null) {
			for (IWrappedOtherSpec v : mGrid.mOtherSpecViews.values()) {
				v.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Does nothing unless rendered; otherwise raises the answered notification and then the
	 * updated notification.
	 */
	private void AutoAdvance() {
		if (mRendered) {
			OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
			OnAnswerUpdated();
		}
	}

	private void HandleOtherSpecView(int inAnswerID) {
		IWrappedOtherSpec view = mOtherSpecViews.get(inAnswerID);
		if (view != null) {
			// mRendered is cleared while the saved text is restored, so the handlers guarded by it
			// ignore events raised meanwhile.
			mRendered = false;
			view.setText(mOtherSpec.GetValueOrDefault(inAnswerID));
			mRendered = true;
			this.getCurrSubjectAnswer().SetOtherSpecAnswersChoices(mOtherSpec);
			view.setVisibility(View.VISIBLE);
			// Focus is requested 10 ms later through the view's queue rather than directly.
			view.getView().postDelayed(
					new ParaRunnable<IWrappedOtherSpec>(view) {
						@Override
						public void PaRun(IWrappedOtherSpec vv) {
							vv.RequestFocusFromTouch();
						}
					}, 10);
		}
	}

	/**
	 * Shared by every other-specify box. The text is stored under the currently selected answer
	 * ID, not under the box that changed, so only the selected answer's box should take input.
	 * Changes during a transition are ignored.
	 */
	public void afterTextChanged(Editable arg0) {
		if (getInTransition() == false) {
			mOtherSpec.put(getCurrSubjectAnswer().getIDAnswer(), arg0
					.toString());
			this.getCurrSubjectAnswer().SetOtherSpecAnswersChoices(mOtherSpec);
			setErrorMsg("");
		}
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * Reads the selection from the spinner itself and acts only when its ID differs from
	 * mCurrSelection. A blank item clears the answer without clearing the error message or
	 * advancing.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if (mRendered) {
			AnswerItem aItem = (AnswerItem) mSpinner.getSelectedItem();
			if (aItem != null && aItem.getAnswerId() != mCurrSelection) {
				boolean hasAnswer = false;
				mCurrSelection = aItem.getAnswerId();
				ResetSubjectAnswer();
				HideAllOtherSpec();
				if (aItem.getIsBlank() == false) {
					if (getExecutionProvider().NotSelectable(aItem.getAnswer()) == false) {
						getCurrSubjectAnswer().setIDAnswer(aItem.getAnswerId());
						if (aItem.getAnswer().getIsOtherSpecify())
							HandleOtherSpecView(aItem.getAnswerId());
						else
							hasAnswer = true;
					}
					setErrorMsg("");
					if (hasAnswer)
						AutoAdvance();
				}
			}
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Handles grid selection. An ID of -1 only clears the answer. For an other-specify choice, the
	 * text already in its EditText is saved at once and auto-advance is held back until the text
	 * is filled.
	 */
	public void onChanged(RadioGrid sender, int inCheckedId) {
		if (mRendered) {
			int checkedId = inCheckedId;
			if (checkedId != mCurrSelection) {
				boolean hasAnswer = false;
				mCurrSelection = checkedId;
				ResetSubjectAnswer();
				HideAllOtherSpec();
				this.getCurrSubjectAnswer()
						.setScaleID(getLogicQuestion().getScaleID());
				if (checkedId > -1) {
					this.getCurrSubjectAnswer().setIDAnswer(checkedId);
					hasAnswer = true;
					boolean showOtherSpec = false;
					CompoundButton choice = null;
					// Finds the grid's button for the checked ID so that only a button actually
					// checked can open an other-specify box.
					for (int i = 0; i < sender.mRadios.size(); ++i) {
						CompoundButton rb = sender.mRadios.get(i);
						if (checkedId == rb.getId()) {
							choice = rb;
							break;
						}
					}
					if (choice != null && choice.isChecked()) {
						RefObject<Answer> ans = new RefObject<Answer>(null);
						this.getAnswers().FindByID(checkedId, ans);
						if (ans.argvalue.getIsOtherSpecify())
							showOtherSpec = true;
					}
					if (showOtherSpec) {
						IWrappedOtherSpec v = sender.mOtherSpecViews.get(checkedId);
						if (v != null) {
							hasAnswer = false; // because its an other-spec - he first needs to fill the other spec
							if (v.getView() instanceof EditText) {
								EditText et = (EditText) v.getView();
								mOtherSpec.put(checkedId, et.getText().toString());
								this.getCurrSubjectAnswer().SetOtherSpecAnswersChoices(
										mOtherSpec);
							}
							if (v.getVisibility() != View.VISIBLE)
								v.setVisibility(View.VISIBLE);
						}
					}
				}
				setErrorMsg("");
				if (hasAnswer)
					AutoAdvance();
			}
		}
	}

	/**
	 * Stores the slider's answer without auto-advancing. A null or unselectable answer leaves the
	 * subject answer cleared and mCurrSelection at -1.
	 */
	public void onAnswerChanged(AnswerSlider sender,
			Answer selectedAnswer) {
		mCurrSelection = -1;
		this.ResetSubjectAnswer();
		SubjectAnswer ans = getCurrSubjectAnswer();
		ans.setScaleID(getLogicQuestion().getScaleID());
		if (selectedAnswer != null && getExecutionProvider().NotSelectable(selectedAnswer) == false) {
			mCurrSelection = selectedAnswer.getID();
			ans.setIDAnswer(mCurrSelection);
		}
	}

	@Override
	public boolean DoUIRefresh() {
		boolean retVal = false;
		if (mRadioGroup != null) {
			mRadioGroup.ClearCheck();
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Case-insensitive answer filter for auto-complete. In partial mode (mIsLong), nothing matches
	 * until at least mFilterAfter characters are typed, and an empty box shows nothing. Texts
	 * starting with "*" always show.
	 */
	public static class AnswerFilter
	{
		String mCurr;
		boolean mIsEmpty;

		private final boolean mSearchModeStartsWith;
		int mFilterAfter;
		boolean mIsLong;

		public AnswerFilter(Question inQuestion, eAmericanRenderMode inMode) {
			mIsLong = inMode == eAmericanRenderMode.AutoCompletePartial;
			mSearchModeStartsWith = inQuestion.getAutoCompleteModeStartsWith();
			mFilterAfter = inQuestion.getFilterAnswersAfter();
		}

		/**
		 * Must be called before ShowItem, since mCurr stays null until then.
		 */
		public void Start(String inText)
		{
			mCurr = inText.toUpperCase();
			mIsEmpty = mCurr.length() == 0;

		}

		boolean ShowItem(String inItemText) {
			// The && binds tighter than ||, giving three alternatives. For example, in partial
			// mode with mFilterAfter 3 and contains search, "AB" hides "Crabcake" while "abc"
			// shows it, because "CRABCAKE" contains "ABC".
			return !mIsEmpty && StartShowingItems() && ((mSearchModeStartsWith) ? inItemText.toUpperCase().startsWith(mCurr) : inItemText.toUpperCase().contains(mCurr))
				|| (mIsEmpty && !mIsLong)
				|| (inItemText.startsWith("*"));
		}

		public boolean StartShowingItems()
		{
			// Outside partial mode this is always true, so matching starts from the first
			// character typed.
			return mFilterAfter <= mCurr.length() || !mIsLong;
		}
	}
}

/*
 * Renders a multi-select survey question on Android and keeps the subject answer in step with the
 * controls. Render picks one of four layouts from the question's render mode: an auto-complete
 * text box that filters a CheckGrid table, a multi-column CheckGrid table, tappable spans inside
 * the question text, or a plain list of check boxes. The span and check-box layouts put each
 * control behind the IChoice interface in mChoices. Every change in those layouts flows into
 * onCheckedChanged, which rebuilds the chosen IDs and applies the exclusive, check-all and
 * click-order rules; the grid layouts report through onChanged instead. Other-specify text boxes
 * are shown only for chosen answers, and their text is stored by SaveOtherSpecAnswers, while
 * DetachSpecific removes the listeners and drops the view references that Render created.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.renderers.AmericanQuestion.AnswerFilter;
import jaltadex.zenrimex.android.renderers.CheckGrid.eFillStyle;
import jaltadex.zenrimex.android.renderers.HelperClasses.IWrappedOtherSpec;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswer.MultiOtherSpecifyDataChoices;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the text watcher for other-specify boxes, the check listener for plain check boxes and
 * the selection listener for the CheckGrid, so one instance receives every user edit of this
 * question.
 */
public class MultiSelectQuestion extends AndroidQuestion implements TextWatcher, OnCheckedChangeListener, CheckGrid.OnSelectionChangedListner {

	/**
	 * Filters answers by the auto-complete text; it is set only in auto-complete mode, and
	 * updateGrid uses its presence to decide whether to read mFreeText.
	 */
	AnswerFilter mFilter;
	Button mClearAll;
	EditText mFreeText;
	/**
	 * Other-specify text boxes keyed by answer ID for the check-box layout; created only when the
	 * question has other-specify answers, otherwise left null.
	 */
	HashMap<Integer, IWrappedOtherSpec> mOtherSpecViews = null;
	/**
	 * Subset of mChoices whose answers are exclusive; it holds the very same objects, so
	 * contains() matches them by reference.
	 */
	ArrayList<IChoice> mExclusiveChoices = null;
    /**
     * One entry per answer in answer order for the span and check-box layouts; an entry is null
     * for an answer that is hidden or not selectable, so every loop over it must skip nulls.
     */
    ArrayList<IChoice> mChoices = null;
	TableLayout mTable;
	/**
	 * Set only by RenderTable; SaveOtherSpecAnswers switches to the grid's own boxes and
	 * other-specify views when this is non-null.
	 */
	CheckGrid mGrid = null;
    /**
     * Filter watcher kept so DetachSpecific can remove it from mFreeText.
     */
    TextWatcher mWatch = null;
	/**
	 * True while this class sets controls itself, so the resulting callbacks into onCheckedChanged
	 * return without rebuilding the answer.
	 */
	private boolean mUpdatingAnswers;

	public MultiSelectQuestion(Question inQuestion) {
		super(inQuestion);
	}

    @Override
    protected void DetachSpecific(boolean inIsResume) {
        // Listeners are removed before the lists are dropped, so a late text or check event cannot
        // reach this object after detach.
        super.DetachSpecific(inIsResume);

        if (mOtherSpecViews != null) {
            for (IWrappedOtherSpec v : mOtherSpecViews.values()) {
                v.removeTextChangedListener(this);
            }
            mOtherSpecViews.clear();
            mOtherSpecViews = null;
        }
		if (mChoices != null) {
	        for (IChoice v : mChoices) {
	            if (v != null) {
	                v.setOnCheckedChangeListener(null);
	            }
	        }
	        mChoices.clear();
	        mChoices = null;
		}
        if (mExclusiveChoices != null) {
            mExclusiveChoices.clear();
            mExclusiveChoices = null;
        }
    	if (mGrid != null) {
    		mGrid.SetOnSelectionChangedListner(null);
    		mGrid.Detach();
    		mGrid = null;
    	}
    	if (mTable != null) {
    		mTable.removeAllViews();
    		mTable = null;
    	}
        if (mFreeText != null) {
            // Hides the soft keyboard if it is still active for the filter box; any exception from
            // the input method manager is swallowed.
            try {
                if (getInputMethodManager().isActive(mFreeText)) {
                    getInputMethodManager().hideSoftInputFromWindow(mFreeText.getWindowToken(), 0);
                }
            } catch (Exception e) {

            }
            UIHelper.RemoveTextBoxFocusListner(mFreeText);
            mFreeText.removeTextChangedListener(mWatch);
        }
        mClearAll = null;
        mFreeText = null;
        mFilter = null;
    }
	
	@Override
	public void Render() {
        Logger.AddDebugTrace("rendering multiselect");
		if (mLogicQuestion.getHasOtherSpecify()) {
			mOtherSpecViews = new HashMap<Integer, IWrappedOtherSpec>();
		}
		mExclusiveChoices = new ArrayList<IChoice>();
		mChoices = new ArrayList<IChoice>();
        final Context context = mAnswerPanel.getContext();
        // Auto-complete modes build the filter box plus a table, text highlighting builds spans,
        // and every other mode uses a table when more than one column is set, else one check box
        // per line.
        switch (mLogicQuestion.getAmericanRenderMode()) {
        	case AutoCompletePartial:
        	case AutoComplete:
        		RenderAutoComplete(context);
        		break;
        	case TextHighlighting:
        		RenderTextHighlighting(context);
        		break;
        	default:
        		if (getNumOfColumns() > 1) {
        			RenderTable(context);
        		} else {
        			RenderCheckBoxes(context);
        		}
        }
	}

	/**
	 * Turns each answer's text inside the question text into a clickable span. Answers are
	 * searched in order, each search starting after the previous match: with text "red or blue"
	 * and answers "red" and "blue", "red" matches at 0 (lastIndex 3) and "blue" at 7 (lastIndex
	 * 11). An answer whose text is not found after the previous match gets no entry in mChoices.
	 */
	private void RenderTextHighlighting(Context inContext) {
        TextView textView = new TextView(inContext);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // LinkMovementMethod makes the ClickableSpans respond to taps; the transparent highlight
        // color hides the default pressed tint.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetQuestionTextSizePx(inContext));
        textView.setHighlightColor(Color.TRANSPARENT);
        SpannableString spannable = new SpannableString(Html.fromHtml(getTextHighlightingFinalPostText(), new STGUtils.ImageParser(inContext, this, null, null), null));
        String text = spannable.toString();
        int lastIndex = 0;
        ArrayList<Integer> invisibleAnswers = getInvisibleAnswerIndices();
        SubjectAnswer.Choices<Integer> choices = GetSafeChoicesIDs();
        for (Answer ans : getAnswers()) {
            String ansText = GetIText(ans);
            int index = text.indexOf(ansText, lastIndex);
            if (index > -1) {
                lastIndex = index + ansText.length();
                // Not-selectable answers keep a null placeholder and get no span.
                if (getExecutionProvider().NotSelectable(ans)) {
                	mChoices.add(null);
                } else {
                    // Hidden answers still get a span so they can be drawn grey, but
                    // AnswerClickableSpan ignores their clicks.
                    boolean isVisible = invisibleAnswers.indexOf(ans.getIndex()) == -1;
                    boolean chosen = choices.ExistsChoice(ans.getID());
                    AnswerClickableSpan choice = new AnswerClickableSpan(textView, ans, getLogicQuestion(), chosen, isVisible);
                    spannable.setSpan(choice, index, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mChoices.add(choice);
                    if (ans.getIsExclusive()) {
                        mExclusiveChoices.add(choice);
                    }
                }
            }
        }
        // Important to do this after span setting
        textView.setText(spannable);
        mAnswerPanel.addView(textView);
    }

    /**
     * Builds the filter text box with a clear button above a CheckGrid table; each filter edit
     * rebuilds the grid through updateGrid.
     */
    private void RenderAutoComplete(final Context inContext) {
        final LinearLayout textLayout = (LinearLayout) LayoutInflater.from(mAnswerPanel.getContext()).inflate(R.layout.question_freetext_complete_with_clear, mAnswerPanel, false);
        mClearAll = (Button) textLayout.findViewById(R.id.question_freetext_complete_clear);
        mFreeText = (EditText) textLayout.findViewById(R.id.question_freetext_complete_text);
        // Right-aligns the box for right-to-left surveys unless the global setting forbids
        // changing edit-text direction.
        if (getRTL() && !GenInfo.GetInstance().getNeverSetEditTextRTL()) {
            mFreeText.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
        mFreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(inContext, this));
        UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false, mFreeText);
        UIHelper.ConvertToTransSLD(mFreeText);
        UIHelper.FixEditTextBox(mFreeText);
		
		mWatch = new TextWatcher() {

			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {		
			}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
        	}

        	@Override
        	public void afterTextChanged(Editable s) {
        		// Edits made before rendering completes do not rebuild the grid.
        		if (mRendered) {
                    updateGrid(inContext);
        		}
        	}
 		
		};
        final String clearButtonText = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsAutoCompleteLongClearButton);
        mClearAll.setText(clearButtonText);
        mClearAll.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
		            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                // Only the positive dialog button clears; cancel does nothing.
			                switch (which){
			                	case DialogInterface.BUTTON_POSITIVE:
                                    // mRendered is dropped around the clear, so handlers that
                                    // check it do no work while the grid selections are emptied
                                    // and the subject answer is reset.
                                    mRendered = false;
                                    mGrid.SetSelections(new Integer[0]);
                                    ResetSubjectAnswer();
                                    mRendered = true;
                                    break;
                                default:
                                    break;
			                }
			            }
		            };
                    new CustomAlertDialog(inContext).SetMessage(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsAutoCompleteLongClearText))
			            .SetPositiveButton(R.string.ok, dialogClickListener)
			            .SetNegativeButton(R.string.cancel, dialogClickListener)
			            .SetTitle(clearButtonText)
			            .show();
	            }
        });
        mFreeText.addTextChangedListener(mWatch);
        mAnswerPanel.addView(textLayout);
        // The filter must exist before RenderTable, because updateGrid reads the box text only
        // when mFilter is set.
        mFilter = new AnswerFilter(mLogicQuestion, mLogicQuestion.getAmericanRenderMode());
        RenderTable(inContext);
    }

    /**
     * Inflates the table layout into the answer panel and fills it with a fresh CheckGrid.
     */
    private void RenderTable(Context inContext) {
        LayoutInflater inflater = LayoutInflater.from(inContext);
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.question_american_tablelayout, mAnswerPanel, true);
        mTable = (TableLayout) parent.findViewById(R.id.questionMutltiTopicsTable);
		
		mGrid = new CheckGrid();
        updateGrid(inContext);
	}

	/**
	 * Rebuilds the grid from the answer items that pass the current filter, keeping the stored
	 * selections checked.
	 */
	private void updateGrid(Context inContext) {
		// noFilterSet stays true when there is no filter at all, so the not-full-list hint can
		// also appear in plain table mode.
		boolean noFilterSet = true;
        if (mFilter != null) {
	        String filterText = mFreeText.getText().toString();
	        if (filterText.length() == 0) {
                noFilterSet = true;
	        } else {
                noFilterSet = false;
            }
            mFilter.Start(filterText);
        }
        Integer[] selections = GetSafeChoicesIDs().getUnsortedData();
        ArrayList<AnswerItem> items = UIHelper.GetAnswerItems(this, false, true, mFilter, selections);
        // The listener is detached while the grid is rebuilt and its selections restored, so
        // onChanged is not fired by this code's own updates.
        mGrid.SetOnSelectionChangedListner(null);
		int[] answers = new int[items.size()];
		int idx = 0;
		for (AnswerItem item : items) {
			// Disabled items are passed to the grid as ID -1.
			answers[idx] = item.getIsEnabled() ? item.getAnswerId() : -1; 
			idx++;
		}
		// The fill style is top-to-bottom when the question renders its first item on top, else
		// left-to-right.
		mGrid.Init(this, mTable, inContext, answers, mLogicQuestion.getRenderFirstItemTop() ? eFillStyle.TopToBottom : eFillStyle.LeftToRight, getNumOfColumns(), mLogicQuestion.getKeepClickOrder(), mLogicQuestion.getHasOtherSpecify(), getCurrSubjectAnswer());
		mGrid.SetItems(inContext, items);
		mGrid.SetSelections(selections);
		mGrid.SetOnSelectionChangedListner(this);
        // With an empty filter and a question flagged as not showing the full list, a survey text
        // hint is appended under the table.
        if (noFilterSet && mLogicQuestion.getAutoCompleteNotFullList()) {
            TextView tv = new TextView(inContext);
            String text = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsAutoCompleteLong);
            tv.setText(text);
            mTable.addView(tv);
        }
	}
	
	/**
	 * Adds one AdvancedLabel check box per visible answer, wires the selectable ones into mChoices
	 * and adds an other-specify box under each other-specify answer.
	 */
	private void RenderCheckBoxes(Context inContext) {
		AdvancedLabel.ForceParams forceParams = new AdvancedLabel.ForceParams(this);
        ArrayList<Integer> invisibleAnswers = getInvisibleAnswerIndices();
        int altSpace = 0;
        // The extra bottom margin is the answer space times the aRatio dimension truncated to int:
        // answer space 2 and aRatio 3.0 give 6 pixels, and zero leaves the default layout params.
        if (getLogicQuestion().getAnswerSpace() > 0) {
        	altSpace = getLogicQuestion().getAnswerSpace() * (int)inContext.getResources().getDimension(R.dimen.aRatio);
        }
        
        SubjectAnswer.Choices<Integer> choices = GetSafeChoicesIDs();
        for (Answer ans : getAnswers()) {
            if (invisibleAnswers.indexOf(ans.getIndex()) == -1) {
                AdvancedLabel btn = UIHelper.CreateUIControl(inContext, mAnswerPanel, this, ans, AdvancedLabel.eType.CheckBox, forceParams);
                btn.setId(ans.getID());
                btn.setTag(ans);
                
                if (altSpace > 0) {
    				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getView().getLayoutParams();
    				params.bottomMargin = altSpace;
    				mAnswerPanel.addView(btn.getView(), params);
                } else {
                	mAnswerPanel.addView(btn.getView());
                }

                // Not-selectable answers are shown but get a null placeholder and no listener.
                if (getExecutionProvider().NotSelectable(ans)) {
                	mChoices.add(null);
                } else {
                	// The same wrapper goes into both lists, so the reference checks in
                	// onCheckedChanged find it.
                	ChoiceWrapper wrapper = new ChoiceWrapper((CheckBox)btn.getRadio());
                	if (ans.getIsExclusive()) {
                		mExclusiveChoices.add(wrapper);
                	}
                    mChoices.add(wrapper);
	                btn.setOnCheckedChangeListener(this);
	                btn.setId(ans.getID());
	                btn.setTag(ans);
	                // Stored choices are restored by checking the box; the listener is already
	                // attached at this point.
	                boolean chosen = choices.ExistsChoice(ans.getID());
	                if (chosen) {
	                	btn.setChecked(true);
	                }
	                if (ans.getIsOtherSpecify()) {
	                    IWrappedOtherSpec v = UIHelper.CreateOtherSpecView(inContext, this, ans, mAnswerPanel);
	                    mOtherSpecViews.put(ans.getID(), v);
	                    // The other-specify box is shown only for a chosen answer and is prefilled
	                    // with its saved text.
	                    v.setVisibility(chosen ? View.VISIBLE : View.GONE);
	                    if (chosen) {
	                        String text = getCurrSubjectAnswer().GetOtherSpecAnswersChoices(mLogicQuestion).get(ans.getID());
	                        v.setText(text);
	                    }
	                    v.addTextChangedListener(this);
						mAnswerPanel.addView(v.getView());
	                }
                }
            } else {
               	// Hidden answers also keep a null slot, so mChoices stays aligned with the order
               	// of getAnswers.
               	mChoices.add(null);
            }
        }
        forceParams.HandleViews(mAnswerPanel);
	}

    @Override
     protected boolean getHasHardValidations() {
         return true;
     }
	
	/**
	 * Valid when there are no answer topics, when the count is within range and all required
	 * other-specify text is given, or when nothing is chosen and null is allowed. A single
	 * exclusive choice satisfies the minimum: with range 2 to 3, one exclusive choice passes while
	 * one ordinary choice fails.
	 */
	@Override
	protected boolean getSpecificWasAnsweredCorrectly() {
		boolean retVal = false;
		boolean rangeMinOK, rangeMaxOK, otherSpecsOK, isQuestionWithNoAnswerTopics;
		int numOfChoices = this.getCurrSubjectAnswer().getNumOfChoices();
		rangeMinOK = numOfChoices >= this.getRangeMin() ||  getIsCurrAnswerExclusive();
		rangeMaxOK = numOfChoices <= this.getRangeMax();
		otherSpecsOK = this.getSpecificAllRequiredOtherSpecProvided();
		isQuestionWithNoAnswerTopics = this.getIsQuestionWithNoAnswersTopics();
		
		if (isQuestionWithNoAnswerTopics) {
			retVal = true;
		} else if ((rangeMinOK && rangeMaxOK && otherSpecsOK) || ((numOfChoices==0) && this.getAllowNull())) {
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * @return True means one and only one answer is chosen and that answer is exclusive.
	 */
	private boolean getIsCurrAnswerExclusive() {
		boolean retVal = false;
		Answer	ans;
		Integer choices[] = GetSafeChoicesIDs().getUnsortedData();
		// The answer is looked up by ID, so an ID with no matching answer counts as not exclusive.
		if (choices.length == 1) {
			ans = getAnswers().FindByID(choices[0]);
			if ((ans != null) && (ans.getIsExclusive()))
				retVal = true;
		}
		return retVal;
	}

	
	@Override
	protected boolean getSpecificAllRequiredOtherSpecProvided(RefObject<IAnswer> outAnswer, RefObject<eOtherSpecifyError> outError) {
		boolean valid = true;
		outError.argvalue = eOtherSpecifyError.None;
		outAnswer.argvalue = null;
		if (!getLogicQuestion().getRenderAsTextHighlighting()) {
			MultiOtherSpecifyDataChoices otherSpecAnswers = getCurrSubjectAnswer().GetOtherSpecAnswersChoices(mLogicQuestion);
			for (int answerID : getCurrSubjectAnswer().getChoicesIDsOrig()) {
				outAnswer.argvalue = mLogicQuestion.getAnswers().FindByID(answerID);
				if (outAnswer.argvalue != null) {
					if (outAnswer.argvalue.getIsOtherSpecify()) {
						valid = ExecuteEngine.ValidateChoice(this, outAnswer.argvalue, otherSpecAnswers, outError);
						if (!valid)
							break;
					}
				}
			}
		}
		return valid;
	}

    @Override
    protected void UpdateErrorMsgNew() {
        boolean wasAnsweredCorrectly = this.getWasAnsweredCorrectly();
		String errMsg = "";
		if (!wasAnsweredCorrectly) {
			RefObject<IAnswer> outAnswer = new RefObject<IAnswer>(null);
			RefObject<eOtherSpecifyError> outError = new RefObject<eOtherSpecifyError>(null);
			// The other-specify message is used only when something was answered and an
			// other-specify check fails; otherwise the select-between range message is shown.
			boolean specOtherFail = super.getWasAnswered() && !getSpecificAllRequiredOtherSpecProvided(outAnswer, outError);
			
			if (specOtherFail)
				errMsg = UIHelper.GetOtherSpecErrorMessage(this, outAnswer.argvalue, outError.argvalue);
			else {
				String errorFormat = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.QuestionsErrMsgSelectBetween);
				// The shown maximum is capped at the number of visible answers, so range 1 to 10
				// with 4 visible answers reads as 1 to 4.
				int effectiveRangeMax = Math.min(getVisibleAnswerCount(), (int)this.getRangeMax());
				try
				{
					errMsg = String.format(errorFormat, DVarDec.DecToString(this.getRangeMin()), DVarDec.DecToString(effectiveRangeMax));
				} catch (Exception e) {
					// Fall back to the default select-range message
					errMsg = String.format(  UILogic.GetInstance().GetResourceUIText(eUIPartsSubType.QuestionsErrMsgSelectBetween ), 
							DVarDec.DecToString(this.getRangeMin()), DVarDec.DecToString(effectiveRangeMax));
				}
			}
			setErrorMsg(errMsg);
		}
    }

	@Override
	public void afterTextChanged(Editable arg0) {
		// Called by the other-specify text boxes; while the question is in transition the text is
		// not saved and the error is kept.
		if (!getInTransition()){
			SaveOtherSpecAnswers();
			setErrorMsg("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps the raw check box back to its IChoice by comparing the wrapped widget, then handles
		// it the same way as a span click.
		for (IChoice choice : mChoices) {
			if (choice != null) {
				if (choice.getBase() == buttonView) {
					onCheckedChanged(choice, isChecked);
					break;
				};
			}
		}
	}
	/**
	 * Rebuilds the chosen IDs after one control changes. The previous order is captured first,
	 * then the answer is reset and refilled from every checked control. Exclusive rules run first,
	 * then check-all rules, then the optional click-order rewrite.
	 */
	public void onCheckedChanged(IChoice buttonView, boolean isChecked) {
		// Ignored before rendering finishes and while this method or DoUIRefresh sets controls
		// itself.
		if (mRendered && !mUpdatingAnswers) {
			Integer[] choicesIDs = GetSafeChoicesIDs().getUnsortedData();
			ArrayList<Integer> origOrder;
			if (choicesIDs == null)
				origOrder = new ArrayList<Integer>();
			else 
				origOrder = Utils.ToArrayList(choicesIDs);
	        ResetSubjectAnswer();
	        getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
			// Checking an exclusive answer unchecks every other control, and checking an ordinary
			// one unchecks every exclusive one. In both cases the unchecked IDs are removed from
			// the remembered order, and mRendered is dropped around each setChecked so the nested
			// callback returns early.
			if (isChecked && (mExclusiveChoices.size() > 0)) {
	            if (mExclusiveChoices.contains(buttonView)) {
	                for (IChoice ctrl : mChoices) {
	                    if (ctrl != null) {
	                        if (ctrl != buttonView) {
		                        mRendered = false;
		                        ctrl.setChecked(false);
		                        mRendered = true;
		                        if (origOrder != null) {
		                        	int idx = origOrder.indexOf(ctrl.getId());
		                        	if (idx != -1) {
			                        	origOrder.remove(idx);
		                        	}
		                        }
	                        }
	                    }
	                }
	            } else {
	                for (IChoice check : mExclusiveChoices) {
	                    if (check != null) {
	                        mRendered = false;
	                        check.setChecked(false);
	                        mRendered = true;
	                        if (origOrder != null) {
	                        	int idx = origOrder.indexOf(check.getId());
	                        	if (idx != -1) {
		                        	origOrder.remove(idx);
	                        	}
	                        }
	                    }
	                }
	            }
			}
            // From here on, nested check callbacks caused by the check-all handling return early
            // because they see mUpdatingAnswers.
            mUpdatingAnswers = true;
	        Answer answer = (Answer) buttonView.getTag();
            // A check-all answer sets every selectable non-exclusive control to its own state. When the last
            // other box is ticked by hand, check-all is ticked as well. Unticking any box clears
            // check-all.
            if (answer.getIsCheckAll()) {
                for (int i = 0; i < mChoices.size(); i++) {
                    IChoice cb = mChoices.get(i);
                    Answer ans = (cb == null) ? null : (Answer) cb.getTag();
                    if ((ans != null) && (!getExecutionProvider().NotSelectable(ans)) && !ans.getIsExclusive()) {
                        cb.setChecked(isChecked);
                    }
                }
            } else    if (isChecked) {
                // With boxes A and B and check-all box C, ticking B while A is ticked makes
                // allAreChecked true, because C itself is passed over by getIsCheckAll, so C is
                // ticked too.
                boolean allAreChecked = true;
                int i;
                for (i = 0; i < mChoices.size(); i++) {
                    IChoice cb = mChoices.get(i);
                    if (cb != null) {
                        Answer ans = (Answer) cb.getTag();
                        allAreChecked &= (ans.getIsCheckAll() || cb.isChecked());
                    }
                }
                if (allAreChecked) {
                    for (i = 0; i < mChoices.size(); i++) {
                        IChoice cb = mChoices.get(i);
                        if (cb != null) {
                            Answer ans = (Answer) cb.getTag();
                            if (ans.getIsCheckAll())
                                cb.setChecked(true);
                        }
                    }    
                }
            } else {
                for (int i = 0; i < mChoices.size(); i++) {
                    IChoice cb = mChoices.get(i);
                    if (cb != buttonView) {
                        if (cb != null) {
                            Answer ans = (Answer) cb.getTag();
                            if (ans.getIsCheckAll())
                                cb.setChecked(false);
                        }
                    }
                }
            }
            mUpdatingAnswers = false;
	        // Chosen IDs are re-added in control order; the click-order step below may replace
	        // this order.
	        for (int i = 0; i < mChoices.size(); i++) {
	            IChoice choice = mChoices.get(i);
	            if ((choice != null) && (choice.isChecked())) {
	                getCurrSubjectAnswer().AddChoiceID(choice.getId());
	            }
	        }
	        // Other-specify boxes follow the new selection: shown when chosen, hidden otherwise.
	        if (mOtherSpecViews != null) {
	        	// Reevaluate based on new selections
	            SubjectAnswer.Choices<Integer> choices = GetSafeChoicesIDs();
		        for (int answerID : mOtherSpecViews.keySet()) {
		            Answer ans = getAnswers().FindByID(answerID);
		            if (ans.getIsOtherSpecify()) {
		                boolean selected = choices.ExistsChoice(answerID);
		                IWrappedOtherSpec v = mOtherSpecViews.get(ans.getID());
		                v.setVisibility(selected ? View.VISIBLE : View.GONE);
		            }
		        }
	        }
	        // With keep-click-order on, the remembered order is updated and written back, except
	        // when an exclusive answer was just checked, which leaves the control-order list from
	        // above. Example: remembered [5, 3], checking 7 writes [5, 3, 7], and then unchecking
	        // 5 writes [3, 7].
	        if (getLogicQuestion().getKeepClickOrder() && 
	        	(!isChecked || (buttonView == null) || !mExclusiveChoices.contains(buttonView))) {
				int idx = (buttonView != null) ? buttonView.getId() : -1;
				if (idx != -1) {
	                if (isChecked) {
	                	if (!origOrder.contains(idx)) { // Might already exist if clear was selected
		                	origOrder.add(idx);
		                	getCurrSubjectAnswer().setChoicesIDs(Utils.ToIntArray(origOrder));		                	
	                	}         	
                } else {
                	// idx is reused here: it now holds the position of the ID in the list, not the
                	// ID itself.
                	idx =  origOrder.indexOf(idx);
                	if (idx != -1) {
	                	origOrder.remove(idx);
	                	getCurrSubjectAnswer().setChoicesIDs(Utils.ToIntArray(origOrder));		                	
                	}         	
                }
				}
	        }

	        // Saved after the choices are rebuilt so the other-specify text matches the new
	        // selection; a newly checked other-specify answer then gets focus.
	        SaveOtherSpecAnswers();
	        if (isChecked && answer.getIsOtherSpecify()) {
	            IWrappedOtherSpec v = mOtherSpecViews.get(answer.getID());
	            PostDelayedFocus(v);
	        }
	        OnAnswerUpdated();
	        setErrorMsg("");
		}
	}
	/**
	 * Rebuilds the other-specify text map from scratch from the checked controls and stores it on
	 * the subject answer. In table mode it reads the grid's boxes and views, otherwise mChoices
	 * with mOtherSpecViews; text highlighting has no other-specify boxes and is skipped.
	 */
	void SaveOtherSpecAnswers() {
		if (mLogicQuestion.getHasOtherSpecify() && !mLogicQuestion.getRenderAsTextHighlighting()) {
    	    MultiOtherSpecifyDataChoices otherSpecAnswers = new MultiOtherSpecifyDataChoices(this.getLogicQuestion());
    	    ArrayList<IChoice> boxes;
    	    if (mGrid != null) {
    	    	boxes = new ArrayList<IChoice>();
    	    	// Grid boxes are wrapped here only to share the loop below; the wrappers are not
    	    	// kept.
    	    	for (CheckBox cb : mGrid.mChoices) {
    	    		boxes.add(new ChoiceWrapper(cb));
    	    	}
    	    } else {
    	    	boxes = mChoices;
    	    }
    	    HashMap<Integer, IWrappedOtherSpec> otherSpecViews = (mGrid == null) ? mOtherSpecViews : mGrid.mOtherSpecViews;  
    	    for (int i = 0; i < boxes.size(); i++) {
    	        IChoice choice = boxes.get(i);
    	        if ((choice != null) && (choice.isChecked())) {
    	            Answer ans = (Answer) choice.getTag();
    	            if (ans.getIsOtherSpecify()) {
    	                String text = otherSpecViews.get(ans.getID()).getText().toString();
    	                otherSpecAnswers.put(ans.getID(), text);
    	            }
    	        }
    	    }
    	    getCurrSubjectAnswer().SetOtherSpecAnswersChoices(otherSpecAnswers);
		}
	}

	@Override
	public void onChanged(CheckGrid sender, CheckBox checkedBox) {
        MultiOtherSpecifyDataChoices otherSpecs = getCurrSubjectAnswer().GetOtherSpecAnswersChoices(mLogicQuestion);
    	ResetSubjectAnswer();
        getCurrSubjectAnswer().setScaleID(mLogicQuestion.getScaleID());
        getCurrSubjectAnswer().setChoicesIDs(sender.GetSelections());
        for (int i = 0; i < sender.mChoices.size(); i++) {
            CheckBox choice = sender.mChoices.get(i);
            if (choice != null) {
                RefObject<Answer> ans = new RefObject<Answer>(null);
                getAnswers().FindByID(choice.getId(), ans);
                if (ans.argvalue.getIsOtherSpecify()) {
                	int ansID = ans.argvalue.getID();
                    otherSpecs.remove(ansID);
                    IWrappedOtherSpec v = sender.mOtherSpecViews.get(ansID);
                    if (choice.isChecked()) {
                    	// new selection
                    	otherSpecs.put(ansID, v.getText().toString());
                    	v.setVisibility(View.VISIBLE);
                    } else {
                    	// hide answers
                    	v.setVisibility(View.GONE);
                    }
                }
            }
        }
        getCurrSubjectAnswer().SetOtherSpecAnswersChoices(otherSpecs);

        // Focus moves to the other-specify box only when the changed box is an other-specify
        // answer that is now checked.
        Answer ans = (Answer) checkedBox.getTag();
        if (ans.getIsOtherSpecify() && checkedBox.isChecked()) {
            IWrappedOtherSpec v = sender.mOtherSpecViews.get(ans.getID());
            PostDelayedFocus(v);
        }
		OnAnswerUpdated();
	}
    /**
     * Posts the focus request 10 ms later rather than making it at once; a null wrapper or view is
     * ignored.
     */
    void PostDelayedFocus(final IWrappedOtherSpec v) {
        if (v != null) {
        	View view = v.getView();
        	if (view != null) {
	            view.postDelayed(new ParaRunnable<IWrappedOtherSpec>(v) {
	               
					@Override
					public void PaRun(IWrappedOtherSpec vv) {
						vv.RequestFocusFromTouch();
					}
	            }, 10);
        	}
    	}
    }
    
    @Override
	public boolean DoUIRefresh() {
		boolean retVal = false;
		if (mChoices != null) {
			for (IChoice rdo : mChoices) {
			    if (rdo != null) {
			    	mUpdatingAnswers = true;
			    	rdo.setChecked(false);
			    	mUpdatingAnswers = false;
			    }
			}
			retVal = true;
		}
		return retVal;
	}
    /**
     * Clickable span that stands in for a check box in text-highlighting mode; it keeps its own
     * checked flag and reports clicks straight to onCheckedChanged.
     */
    private class AnswerClickableSpan extends ClickableSpan implements IChoice {
        private boolean mChecked = false;
        private Answer mAnswer;
        private final Question mQuestion;
        private TextView mView;
        private boolean mIsVisible;

        public AnswerClickableSpan(TextView inView, Answer inAnswer, Question inQuestion, boolean inIsSelected, boolean inIsVisible) {
            mAnswer = inAnswer;
            mQuestion = inQuestion;
            mView = inView;
            mChecked = inIsSelected;
            mIsVisible = inIsVisible;
        }

        @Override
        public void onClick(View widget) {
            // Clicks on hidden answers are ignored
            if (mIsVisible) {
                setChecked(!mChecked);
                MultiSelectQuestion.this.onCheckedChanged(this, mChecked);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Hidden answers are never underlined. Checked spans get a fixed highlight, hidden
            // unchecked ones turn light grey only when the question asks for it, and all others
            // get no background.
            ds.setUnderlineText(mIsVisible && mQuestion.getTextHighlightingUnderlineVisible());
            int backColor = 0;
            if (mChecked) {
                backColor = Color.argb(0xFF, 0xAA, 0xAA, 0xFF); // light blue-ish
            } else if (!mIsVisible && mQuestion.getTextHighlightingHighlightHidden()) {
                backColor = Color.LTGRAY;
            }
            ds.bgColor = backColor;
        }

        @Override
        public void setOnCheckedChangeListener(OnCheckedChangeListener inListener) {
        }

        @Override
        public void setChecked(boolean inChecked) {
            mChecked = inChecked;
            // Redraw so the new highlight state is shown
            mView.invalidate();
        }

        @Override
        public Object getBase() {
            return this;
        }

        @Override
        public int getId() {
            return mAnswer.getID();
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public Object getTag() {
            return mAnswer;
        }
    }

	/**
	 * Common view of a check box or a text span so that mChoices can hold both; getTag must return
	 * the Answer and getId its ID.
	 */
	public interface IChoice {
		void setOnCheckedChangeListener(OnCheckedChangeListener inListener);
		void setChecked(boolean inChecked);
		Object getBase();
		int getId();
		boolean isChecked();
		Object getTag();
	}
	
	/**
	 * Adapts a CheckBox to IChoice by delegation; it does not override equals, so list lookups
	 * match the exact wrapper instance.
	 */
	private class ChoiceWrapper implements IChoice {
		private CheckBox mCheckBox;
		
		public ChoiceWrapper(CheckBox inCheckBox) {
			mCheckBox = inCheckBox;
		}
		
		@Override
		public void setChecked(boolean inChecked) {
			mCheckBox.setChecked(inChecked);
		}


		@Override
		public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
			mCheckBox.setOnCheckedChangeListener(listener);
		}

		@Override
		public int getId() {
			return mCheckBox.getId();
		}

		@Override
		public CheckBox getBase() {
			return mCheckBox;
		}

		@Override
		public boolean isChecked() {
			return mCheckBox.isChecked();
		}

		@Override
		public Object getTag() {
			return mCheckBox.getTag();
		}

	}
}

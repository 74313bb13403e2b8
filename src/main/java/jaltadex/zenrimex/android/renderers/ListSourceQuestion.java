/*
 * Renders a list-source question as radio buttons when only one item may be chosen, or as
 * checkboxes otherwise, optionally with a text box that filters the visible items as the user
 * types. Render picks the button kind from the range maximum and calls InitRender. InitRender gets
 * the item list from the engine, may append an "other specify" item, fills the ID lookup and calls
 * SetRadioItems, which rebuilds the views through CreateView. The change listeners rebuild the
 * subject answer from the checked buttons, while mBuildingList keeps them idle during a rebuild.
 * DetachSpecific unhooks the listeners and drops the views and the list.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.execute_engine.SimpleDataList;
import jaltadex.zenrimex.execute_engine.SimpleDataListItem;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.eAmericanRenderMode;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class ListSourceQuestion  extends AndroidQuestion implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, KeyboardView.OnKeyboardActionListener {

	/**
	 * Matches "<BR>" in any letter case, so the display text of an item is split into lines on its
	 * button.
	 */
	private static Pattern BreakPattern = Pattern.compile("<BR>",Pattern.CASE_INSENSITIVE);	
	/**
	 * A RadioGroup for single choice or a vertical LinearLayout for a checked list, so RadioGroup
	 * calls are guarded by a cast or an instanceof check.
	 */
	ViewGroup mRadioGroup = null;
	TextView mLabelTxtLen;
	EditText mFreeText;
	SimpleDataList mSimpleDataList;
	AmericanQuestion.AnswerFilter mFilter;
	KeyboardView mKeyboard = null;
	/**
	 * ID of the appended other-specify answer, or -1 when none was appended; it is passed to
	 * HasOtherSpec when checking for the required text.
	 */
	int mOtherAnswerId = -1;
	/**
	 * Item values that act as other-specify entries; replaced by the question's dictionary in
	 * InitRender when keys are used, otherwise left empty so containsKey is always false.
	 */
	Hashtable<String,Boolean> mOtherAnswerKey = new Hashtable<String,Boolean>();
	 /**
	  * Value of the last other-specify key item seen checked; CreateView, SetRadioItems and both
	  * change listeners set it, and nothing here resets it.
	  */
	 String mOtherAnswerKeySelected = null;
	/**
	 * True when the range maximum is not 1, e.g. a maximum of 3 gives checkboxes in a LinearLayout
	 * and a maximum of 1 gives radio buttons in a RadioGroup.
	 */
	private boolean mIsCheckedList;
	 /**
	  * Mode actually used for this render, which can differ from the question's configured mode
	  * when the engine reverts to auto complete.
	  */
	 eAmericanRenderMode mListRenderMode = eAmericanRenderMode.AutoComplete;
	
	
    public ListSourceQuestion(Question inQuestion) {
		super(inQuestion);
	}
	
	@Override
	protected void DetachSpecific(boolean inIsResume) {
		// Listeners are removed before the references are dropped so the views no longer call back
		// into this object; exceptions from removing the text watcher are ignored.
		super.DetachSpecific(inIsResume);
		mSimpleDataList = null;
		if (mRadioGroup != null){
			if (mRadioGroup instanceof RadioGroup){
				((RadioGroup)mRadioGroup).setOnCheckedChangeListener(null);
			}
			mRadioGroup.removeAllViews();
			mRadioGroup = null;
		}
		if (mFreeText != null){
	    	UIHelper.RemoveTextBoxFocusListner(mFreeText);
	    	try {
				mFreeText.removeTextChangedListener(mWatcher2);
			} catch (Exception e) {}
		}
    	mFreeText = null; 
		mFilter = null;
		if (mKeyboard != null){
			mKeyboard.setOnKeyboardActionListener(null);
			mKeyboard = null;
		}
	}
	
	public void Render(){
		// Captures the stored other-spec text first, so the dialog opens with it and the checkbox
		// listener can restore it.
		mOtherSpecText = getCurrSubjectAnswer().getAdditionalText(mLogicQuestion,false);
		mIsCheckedList = getRangeMax() != 1;
		InitRender();
	}
	/**
	 * Order matters: the other-specify item is appended before the ID table is filled so it can be
	 * found by ID, and the free text box exists before SetRadioItems reads its text.
	 */
	void InitRender(){
    	mClearOnNextInputFirst = true;   		
    	Context context = mAnswerPanel.getContext();
    	super.Render();
		RefObject<eAmericanRenderMode> newMode = new RefObject<eAmericanRenderMode>(null);  
		// The engine returns the render mode through the RefObject as an out parameter.
		mSimpleDataList = getEngine().GetDataList(this,newMode);
		mListRenderMode = newMode.argvalue; 
		if (mListRenderMode != getLogicQuestion().getAmericanRenderMode()){
			DoEmulatorMessage("Too many items in list reverting to auto complete");
		}
		// The capacity is the list length before any other-specify item is appended.
		mIDToItem = new Hashtable<Integer,SimpleDataListItem>(mSimpleDataList.Items.length);
		// free text for auto complete
    	if (mListRenderMode == eAmericanRenderMode.AutoComplete || mListRenderMode == eAmericanRenderMode.AutoCompletePartial){
    		// Inflated without attaching; it is added to the panel only after its gravity, focus
    		// listener and watcher are set.
    		mFreeText = (EditText)LayoutInflater.from(mAnswerPanel.getContext()).inflate(R.layout.question_freetext_complete, mAnswerPanel, false);
    		UIHelper.ConvertToTransSLD( mFreeText );
    		UIHelper.FixEditTextBox( mFreeText );
    		mFreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.GetAnswerTextSizePx(context,this));
    	}
		// create inner layout
		if (mIsCheckedList){
			mRadioGroup = new LinearLayout(context);
    		mRadioGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    		((LinearLayout)mRadioGroup).setOrientation(LinearLayout.VERTICAL);
		} else {
			mRadioGroup = new RadioGroup(context);
			((RadioGroup)mRadioGroup).setOnCheckedChangeListener(this);
			RefObject<String> outValue = new RefObject<String>(null);
			RefObject<String> outDisplay = new RefObject<String>(null);
			RefObject<Boolean> outIsOtherSpecify = new RefObject<Boolean>(null);
			// For single choice, when one stored value can be read, its display text is put into
			// the filter box.
			if (GetSafeValueDisplay().GetSingleValueDisplay(outValue, outDisplay, outIsOtherSpecify)){		
				if (mFreeText != null){
					mFreeText.setText(outDisplay.argvalue);
				}
			}
		}

		// build other spec objects
		if (mLogicQuestion.getAnswers().getCount() > 0){
			// Only the question's first answer is examined for other-specify.
			Answer otherAnswer = mLogicQuestion.getAnswers().get(0);
			if (otherAnswer.getIsOtherSpecify()){
				// In key mode the other-specify entries are ordinary list items recognised by
				// value, so nothing is appended.
				if (mLogicQuestion.getListSourceOtherSpecifyUseKeys()){
					mOtherAnswerKey = mLogicQuestion.getListSourceOtherSpecifyKeysDictionary();
				} else {
		    		// The other-specify item is appended only when that answer's index is not
		    		// among the invisible indices.
		    		if (getInvisibleAnswerIndices().indexOf(((Integer)otherAnswer.getIndex())) == -1){
		    			mOtherAnswerId = otherAnswer.getID();	    				    		
			    		
						// The new item's ID is the last list item's ID plus one, e.g. items with
						// IDs 1 to 5 give 6; an empty list leaves lastId at -1 and gives 0.
						int lastId = -1;
			    		SimpleDataListItem[] newItems = new SimpleDataListItem[mSimpleDataList.Items.length+1];
			    		for (int i=0;i<mSimpleDataList.Items.length;i++){
			    			newItems[i] = mSimpleDataList.Items[i];
			    			lastId = mSimpleDataList.Items[i].ID;
			    		}
						SimpleDataListItem otherItem = new SimpleDataListItem();
						otherItem.Answer = otherAnswer;
						otherItem.Value = Integer.toString(otherAnswer.getID());
						// The "* " prefix marks the other-specify entry in the list; its Value is
						// the answer ID as text.
						otherItem.Display = "* " + GetIText(otherAnswer);
						otherItem.ID = lastId+1;
						newItems[newItems.length-1] = otherItem;
						mSimpleDataList.Items = newItems;	    						    		
		    		}
				}
			}
		}
		// create Hashtable
		for (SimpleDataListItem item : mSimpleDataList.Items) {
			// Keys match the button IDs set in CreateView, so the radio listener can map checkedId
			// back to its item.
			mIDToItem.put(item.ID, item);
		}		
				
		if (mListRenderMode == eAmericanRenderMode.AutoComplete || mListRenderMode == eAmericanRenderMode.AutoCompletePartial){
			
			// Right gravity for right-to-left surveys unless the global setting forbids changing
			// edit text direction.
			if (getRTL() && ! GenInfo.GetInstance().getNeverSetEditTextRTL()){
			   	mFreeText.setGravity(Gravity.TOP | Gravity.RIGHT);
			}
			UIHelper.SetTextBoxFocusListner(getInputMethodManager(), false,  mFreeText);
			mFreeText.addTextChangedListener(mWatcher2);

			// add the text box (filter)
	    	mAnswerPanel.addView(mFreeText);
	    					
			// The filter is built only in the two auto complete modes; partial mode also shows a
			// hint while the box is empty.
			mFilter = new AmericanQuestion.AnswerFilter(mLogicQuestion,mListRenderMode);

			SetRadioItems(context,mFilter,mListRenderMode == eAmericanRenderMode.AutoCompletePartial);
		} else {
			// not autoComplete/filtering so create the items
			SetRadioItems(context,mFilter,false);
		}
    	
		// render all the items
		mAnswerPanel.addView(mRadioGroup,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		
	}
	/**
	 * Only checkboxes get this object as their change listener; radio changes arrive through the
	 * group listener set in InitRender. The checked state comes from the stored answer by one of
	 * three lookups: other-specify answer by answer ID, other-specify key by value, or plain
	 * value.
	 */
	private void CreateView(Context inContext , SubjectAnswer.ValueDisplays inValueDisplay , SimpleDataListItem inItem){
		if (mIsCheckedList){
			inItem.Button = (CheckBox)LayoutInflater.from(inContext).inflate(R.layout.answer_checkbox, mRadioGroup, false);
			inItem.Button.setOnCheckedChangeListener(this);
		} else {
			inItem.Button = (RadioButton)LayoutInflater.from(inContext).inflate(R.layout.answer_radiobutton, mRadioGroup, false);						
		}
		if (getRTL()){
			if (! GenInfo.GetInstance().getNeverSetControlRTL()){
				inItem.Button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// setTextDirection exists only from API 17.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					inItem.Button.setTextDirection(View.TEXT_DIRECTION_RTL);					
				}
			}
			if (! GenInfo.GetInstance().getNeverSetControlMirror()){
				// Mirroring moves the button drawable to the right side and blanks the standard
				// one, applied only when a right-aligned drawable is found.
				Drawable d = UIHelper.GetRightAlignedResoruce(inItem.Button);
				if (d!=null){
					inItem.Button.setCompoundDrawablesWithIntrinsicBounds(null,null, d, null);
					inItem.Button.setButtonDrawable( android.R.color.transparent);
				}
			}			
		}
		// If the break replacement throws, the raw display text is used.
		try {
			inItem.Button.setText(BreakPattern.matcher(inItem.Display).replaceAll("\n"));
		} catch (Exception e) {
			inItem.Button.setText(inItem.Display); 
		}
		inItem.Button.setTag(inItem);
		// The view ID equals the item ID, which is what RadioGroup reports as checkedId.
		inItem.Button.setId(inItem.ID);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			inItem.Button.setPadding(0, 0, 0, 0);
		}
		if (inItem.Answer != null && inItem.Answer.getIsOtherSpecify()){
			inItem.Button.setChecked(inValueDisplay.ExistValueDisplayOtherSpecify(inItem.Answer.getID()));
			// Other-specify buttons also get a click listener that opens the text dialog when they
			// become checked.
			inItem.Button.setOnClickListener(otherSpecifyOnClick);
		} else if (mOtherAnswerKey.containsKey(inItem.Value)){
			inItem.Button.setChecked(inValueDisplay.ExistValueDisplayOtherSpecifyKey(inItem.Value));
			if (inItem.Button.isChecked()){
				mOtherAnswerKeySelected = inItem.Value;
			}
			inItem.Button.setOnClickListener(otherSpecifyOnClick);
		} else {
			inItem.Button.setChecked(inValueDisplay.ExistValueDisplay(inItem.Value));
		}		
	}
	
	/**
	 * Set on every render, so the first keypad press clears the box before appending.
	 */
	boolean mClearOnNextInputFirst;

  	  TextWatcher mWatcher2 = new TextWatcher(){
   		public void afterTextChanged(Editable s){
   		}
   		public void beforeTextChanged(CharSequence s,int start,int count,int after){
   		}
   		public void onTextChanged(CharSequence s,int start,int before,int count){
   			// The guard skips text changes made while the list is being rebuilt, such as
   			// ClearHidden clearing the box; ClearHidden then rebuilds explicitly.
   			if  (mRendered && !mBuildingList){
   				SetRadioItems(mAnswerPanel.getContext(),mFilter,(mListRenderMode == eAmericanRenderMode.AutoCompletePartial));
   			}
   		}
   	};

	private boolean mBuildingList = false;
	/**
	 * Rebuilds every button from scratch. Checked items are always shown whatever the filter says,
	 * so answerCount counts every stored selection that matches a list item; ClearHidden compares
	 * it with the stored count.
	 */
	private void SetRadioItems(Context inContext,AmericanQuestion.AnswerFilter inFilter, boolean inAddEmptyMessage ) {
		mBuildingList = true;
		mRadioGroup.removeAllViews();
		boolean noFilterSet = true;	
		int answerCount = 0; // checked count for all items
		if (inFilter != null){
			// mFreeText exists whenever a filter does, since both are created only in the auto
			// complete modes.
			String filterText = mFreeText.getText().toString();
			noFilterSet = (filterText.length() == 0);
			inFilter.Start(filterText);
		}	
		int altSpace = 0;
		if (getLogicQuestion().getAnswerSpace() > 0){
			// getDimension is truncated before multiplying, e.g. answer space 2 and a ratio of
			// 2.5px gives a bottom margin of 2 * 2 = 4px.
			altSpace = getLogicQuestion().getAnswerSpace() * (int)inContext.getResources().getDimension(R.dimen.aRatio);
		}		
		SubjectAnswer.ValueDisplays valueDisplay = GetSafeValueDisplay();
			
		for (SimpleDataListItem item : mSimpleDataList.Items) {
			boolean setChecked = false;
			
			// get checked status
			if (item.Answer != null && item.Answer.getIsOtherSpecify()){
				setChecked = valueDisplay.ExistValueDisplayOtherSpecify(item.Answer.getID());
			} else if (mOtherAnswerKey.containsKey(item.Value)){
				setChecked = valueDisplay.ExistValueDisplayOtherSpecifyKey(item.Value);
				if (setChecked){
					mOtherAnswerKeySelected = item.Value;
				}
			} else {
				setChecked = valueDisplay.ExistValueDisplay(item.Value);
			}
			if (setChecked){
				answerCount++;
			}
						
			// filter items
			if ((inFilter == null) || setChecked || inFilter.ShowItem(item.Display)){
				// create UI view
				CreateView(inContext, valueDisplay , item);	
				if (setChecked){
					item.Button.setChecked(true);
				}
				if (altSpace > 0){
					// The buttons are inflated against mRadioGroup, so their params are
					// LinearLayout params (RadioGroup's params extend them).
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.Button.getLayoutParams();
					params.bottomMargin = altSpace;
					mRadioGroup.addView(item.Button,params);
				} else {
					mRadioGroup.addView(item.Button);
				}
			} 				
		}
		// In partial auto complete mode, a hint text follows the items while the filter box is
		// empty.
		if (noFilterSet && inAddEmptyMessage){
			TextView tv = new TextView(inContext);						
			String text;
			text = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),eUIPartsSubType.QuestionsAutoCompleteLong);
			tv.setText(text);
			mRadioGroup.addView(tv);
		}
		
		// Runs while mBuildingList is still true, so the listeners ignore any check changes it
		// causes.
		ClearHidden(answerCount);
		mBuildingList = false;
	}

	private void ClearHidden(int inAnswerCount ) {
		
		// Acts only when clearing invisible answers is enabled, the list is not empty and at least
		// one value is stored. A mismatch means some stored values match no list item, e.g. 3
		// stored values but only 2 found among the items; the answer is then reset and rebuilt
		// from the checked boxes.
		if (getClearInvisible() && mSimpleDataList.Items.length > 0 && getWasAnswered()){
			// Clear hidden
			if (inAnswerCount != getCurrSubjectAnswer().getValueDisplay().getValueDisplay().size()){

				StringBuilder msg = new StringBuilder("Clearing Hidden answers. Before: ");
				// Logs the answer state before clearing to the emulator.
				getEngine().DoEMUQuestionWasAnswered(this, msg);
				getEngine().DoEmulatorMessage(msg.toString());
				// The other-spec text is saved before the reset and put back when an other-spec
				// item is re-added.
				String otherSpec = getCurrSubjectAnswer().getAdditionalText(mLogicQuestion,false);
				
				// restore hidden selections
				ResetSubjectAnswer();
				
				if (mIsCheckedList && inAnswerCount > 0){ // in checked list - get the checked values by scanning all items
					for (int i=0;i<mSimpleDataList.Items.length;i++){
						SimpleDataListItem item = mSimpleDataList.Items[i];
						CheckBox choice = (CheckBox)item.Button;
						if ((choice != null) && (choice.isChecked())){
							if (item.Answer != null && item.Answer.getIsOtherSpecify()){
								getCurrSubjectAnswer().AddValueDisplayOtherSpecify(Integer.toString(item.Answer.getID()), item.Display);
								getCurrSubjectAnswer().setAdditionalText(otherSpec, false);
							} else if (mOtherAnswerKey.containsKey(item.Value)){
								getCurrSubjectAnswer().AddValueDisplayOtherSpecifyKey(item.Value, item.Display);
								getCurrSubjectAnswer().setAdditionalText(otherSpec, false);
							} else {
								getCurrSubjectAnswer().AddValueDisplay(item.Value, item.Display);
							}
						}
					}
				}
				// For single choice the filter box is cleared and the list rebuilt; the answer is
				// now empty, so the nested ClearHidden sees getWasAnswered false and does nothing.
				if (mFreeText != null && !mIsCheckedList){
					// clear the complete text and rebuild the items
					mFreeText.setText("");
					SetRadioItems(mAnswerPanel.getContext(),mFilter,(mListRenderMode == eAmericanRenderMode.AutoCompletePartial));
				}
			}
		}
	}

	/**
	 * Counts as answered only when the base class agrees and at least one value is stored.
	 */
	@Override
	public boolean getWasAnswered() {
		// if was answered and has at least 1 value selected
		return super.getWasAnswered() && (getCurrSubjectAnswer().getValueDisplay().getValueDisplay().size() > 0);
	}
	
	/**
	 * Fails only when an other-spec item, by answer ID or selected key, is stored while the
	 * additional text is null or empty.
	 */
	@Override
	protected boolean getSpecificAllRequiredOtherSpecProvided(
			RefObject<IAnswer> outAnswer, RefObject<eOtherSpecifyError> outError) {
		
		// check if any of the selected items is "other spec" 
		// if yes - make sure the matching other spec text is provided  
		if (getCurrSubjectAnswer().getValueDisplay().HasOtherSpec(mOtherAnswerId,mOtherAnswerKeySelected)){
			// check if other spec requires user to enter some text
			return !DotNetToJavaStringHelper.isNullOrEmpty(getCurrSubjectAnswer().getAdditionalText(mLogicQuestion,false));
		} else {
			// no other spec was selected - no need to check if the other-spec-text is provided
			return true;
		}
	}
	
	/**
	 * Only a checked list with at least one stored value has hard validations.
	 */
	@Override
	protected boolean getHasHardValidations() {
		return mIsCheckedList && getCurrSubjectAnswer().getValueDisplay().getValueDisplay().size() > 0;
	}

	@Override
	protected boolean getSpecificWasAnsweredCorrectly() {
		// A null or empty list always passes; otherwise the stored count must lie within the
		// range, e.g. minimum 1 and maximum 3 with 4 selected fails.
		boolean retVal = true;
		if (mSimpleDataList != null && mSimpleDataList.Items.length != 0 &&
			(getCurrSubjectAnswer().getValueDisplay().getValueDisplay().size() < getRangeMin() || 
			 getCurrSubjectAnswer().getValueDisplay().getValueDisplay().size() > getRangeMax() || 
			 !getSpecificAllRequiredOtherSpecProvided())){
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Chooses one message in order: not answered, then missing other-spec text, then the range
	 * message.
	 */
	@Override
	protected void UpdateErrorMsgNew() {
		// has an answer ?
		if (!getWasAnsweredCorrectly())
		{
			if (!getWasAnswered())
			{
				setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),eUIPartsSubType.QuestionsErrMsgNotAnswered));
			}
			else if (!getSpecificAllRequiredOtherSpecProvided())
			{
				setErrorMsg(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),eUIPartsSubType.QuestionsErrMsgOtherSpecEmpty));
			}
			else
			{				
				String errorFormat = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),eUIPartsSubType.QuestionsErrMsgSelectBetween);
				// String.format throws when the survey text does not fit two string arguments, and
				// the built-in resource text is used instead.
				try {
					setErrorMsg(String.format(errorFormat, DVarDec.DecToString(getRangeMin()), DVarDec.DecToString(getRangeMax())));
				} catch (Exception ex) {
					// fall back to the built-in text if the survey text can't be formatted
					setErrorMsg(String.format(UILogic.GetInstance().GetResourceUIText(eUIPartsSubType.QuestionsErrMsgSelectBetween), DVarDec.DecToString(getRangeMin()),DVarDec.DecToString(getRangeMax())));						
				}
			}
		}						
	}

	// checked list changed
	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {  
    	// Rebuilds the answer in list order from every checked checkbox, after keeping a clone of
    	// the previous answer in inOrder. focusOtherSpec ends up reflecting only the last checked
    	// other-spec item in list order, and updateOtherSpec is true when any other-spec item is
    	// checked.
    	if (mRendered && !mBuildingList){

    		boolean focusOtherSpec = false;
    		boolean updateOtherSpec = false;

    		SubjectAnswer.ValueDisplays inOrder = GetSafeValueDisplay().Clone();
    		ResetSubjectAnswer();
    		// view has all elements, we have all checked items and FreeText can bring all checked items filtered - all elements pass this filter
        	for (int i=0;i<mSimpleDataList.Items.length;i++){
        		SimpleDataListItem item = mSimpleDataList.Items[i];
        		CheckBox choice = (CheckBox)item.Button;
        		if ((choice != null) && (choice.isChecked())){
        			if (item.Answer != null && item.Answer.getIsOtherSpecify()){
        				getCurrSubjectAnswer().AddValueDisplayOtherSpecify(Integer.toString(item.Answer.getID()), item.Display);
        				updateOtherSpec = true; // if not updating via "other spec" pop-up need to restore text 
        				if (choice == buttonView){
        					focusOtherSpec = true; // just clicked on OtherSpec.
        				} else {
        					focusOtherSpec = false;
        				}        				
        			} else if (mOtherAnswerKey.containsKey(item.Value)){
        				getCurrSubjectAnswer().AddValueDisplayOtherSpecifyKey(item.Value, item.Display);
        				updateOtherSpec = true; // if not updating via "other spec" pop-up need to restore text
        				if (choice == buttonView){
        					focusOtherSpec = true; // just clicked on OtherSpec.
        				} else {
        					focusOtherSpec = false;
        				}        				
        				mOtherAnswerKeySelected = item.Value;
        			} else {
        				getCurrSubjectAnswer().AddValueDisplay(item.Value, item.Display);
        			}
        		}
        	}

    		// With click order kept, only the toggled item is added to or removed from the
    		// previous answer, which then replaces the list-order rebuild. For example, previous
    		// [C, A] plus a click on B gives [C, A, B], not [A, B, C]. If the item is already
    		// present, or already absent, the list-order rebuild stays.
    		if (mLogicQuestion.getKeepClickOrder()){
    			// keep the previous selections in the order they were clicked
        		SimpleDataListItem item = (SimpleDataListItem)buttonView.getTag();
        		if (isChecked){
        			// the item may already exist in the stored answer
        			if (item.Answer != null && item.Answer.getIsOtherSpecify()){
        				if (!inOrder.ExistValueDisplayOtherSpecify(item.Answer.getID())){
            				inOrder.AddOtherSpecify(item.Answer.getID(), item.Display);
            				getCurrSubjectAnswer().setValueDisplay(inOrder);
        				}
        			} else if (mOtherAnswerKey.containsKey(item.Value)){
        				if (!inOrder.ExistValueDisplayOtherSpecifyKey(item.Value)){
            				inOrder.AddOtherSpecifyKey(item.Value, item.Display);
            				getCurrSubjectAnswer().setValueDisplay(inOrder);
        				}
        			} else if (!inOrder.ExistValueDisplay(item.Value)){
        				inOrder.AddValueDisplay(item.Value, item.Display);
        				getCurrSubjectAnswer().setValueDisplay(inOrder);
        			}
        		} else { // not checked (removed)
        			if (item.Answer != null && item.Answer.getIsOtherSpecify()){
            			if (inOrder.ExistValueDisplayOtherSpecify(item.Answer.getID())){
            				inOrder.RemoveOtherSpecify(item.Answer.getID());
            				getCurrSubjectAnswer().setValueDisplay(inOrder);            				
            			}
            		} else if (mOtherAnswerKey.containsKey(item.Value)){
            			if (inOrder.ExistValueDisplayOtherSpecifyKey(item.Value)){
            				inOrder.RemoveOtherSpecifyKey(item.Value);
            				getCurrSubjectAnswer().setValueDisplay(inOrder);            				
            			}
            		} else if (inOrder.ExistValueDisplay(item.Value)){
        				inOrder.RemoveValueDisplay(item.Value);
        				getCurrSubjectAnswer().setValueDisplay(inOrder);
        			}
        		}
    		}
    		
    		// handle "other spec" scenario. 
    		// enter text OK event will restore the previous text.
        	if (! focusOtherSpec && updateOtherSpec){
        		getCurrSubjectAnswer().setAdditionalText(mOtherSpecText,false);
        	}
        	OnAnswerUpdated();	    
    	}
    }

	/**
	 * Loaded in Render and replaced only by the dialog's OK.
	 */
	private String mOtherSpecText;
	
    private android.view.View.OnClickListener otherSpecifyOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v instanceof Checkable){
    			// Opens the dialog only when the click leaves the button checked; a click that
    			// unchecks it does nothing here.
    			if (((Checkable) v).isChecked()){
    				HandleOtherSpec();	
    			}
            }
        }
    };

	/**
	 * The dialog cannot be dismissed by back or an outside touch. OK stores the text in the field
	 * and the answer and reports the update; Cancel leaves the text and the checked item as they
	 * are.
	 */
	private void HandleOtherSpec() {

		final EditText textEntryView = (EditText) 
				LayoutInflater.from( mAnswerPanel.getContext()).inflate(R.layout.answer_smalltextbox, null);
		UIHelper.FixEditTextBox(textEntryView);

		textEntryView.setText(mOtherSpecText);
		
		 new CustomAlertDialog(mAnswerPanel.getContext()) 
         .SetCancelable(false) 
         .SetView(textEntryView) 
         .SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
             public void onClick(DialogInterface dialog, int whichButton) { 

                 mOtherSpecText = textEntryView.getText().toString();
                 getCurrSubjectAnswer().setAdditionalText(mOtherSpecText,false);
                 OnAnswerUpdated();
             } 
         }) 
         .SetNegativeButton(R.string.cancel, null) 
         .show();
	}
	
	private Hashtable<Integer,SimpleDataListItem> mIDToItem;

	// radio item was checked
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {    	
    	// Replaces the answer with the single item whose ID was checked. A checkedId with no
    	// matching item, such as -1 when the group is cleared, leaves only the reset answer. For
    	// other-spec items OnAnswered is not raised; only the dialog's OK reports the update.
    	if (mRendered && !mBuildingList){
    		// find the relevant list item
    		SimpleDataListItem item = mIDToItem.get(checkedId);
			ResetSubjectAnswer();
			boolean isOtherSpec = false;
			// set rendered item
    		if (item!=null){
				if (item.Answer != null && item.Answer.getIsOtherSpecify()){
					getCurrSubjectAnswer().AddValueDisplayOtherSpecify(Integer.toString(item.Answer.getID()), item.Display);
					isOtherSpec = true;
				} else if (mOtherAnswerKey.containsKey(item.Value)){
					getCurrSubjectAnswer().AddValueDisplayOtherSpecifyKey(item.Value, item.Display);
					mOtherAnswerKeySelected = item.Value;
					isOtherSpec = true;
				} else {
					getCurrSubjectAnswer().AddValueDisplay(item.Value, item.Display);
				}
				setErrorMsg("");
        		if (!isOtherSpec){
        			OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
        	    	OnAnswerUpdated();
        		}
    		}
    	}
		
	}
	
    // smart buttons: numeric keypad
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
	}

	@Override
	public void onPress(int primaryCode) {
		
		// Edits the filter box as numeric input: positive codes append their digits, 999 appends
		// "0", -1 toggles a leading minus, -2 adds a decimal point if none exists, and -3 clears
		// the box. For example, "12" becomes "-12" and then "12" again.
		EditText numBox = mFreeText;
    	if (mClearOnNextInputFirst){
    		numBox.setText("");
    		mClearOnNextInputFirst = false;
    	}
    	if (primaryCode >0){
			if (primaryCode == 999){
	    		numBox.append("0");
			} else {
	    		numBox.append(Integer.toString(primaryCode));
			}
    	} else if (primaryCode == -1){
    		// toggle the minus sign
			String s = numBox.getText().toString();
			if (s.startsWith("-")){
				// replace removes every "-" in the text, not only the leading one.
				s = s.replace("-", "");			
				numBox.setText(s);
			}else{
				s = "-";			
				numBox.setText(s.concat(numBox.getText().toString()));
			}
    	}
    	else if (primaryCode == -2){ 
    			if (!numBox.getText().toString().contains(".")){ 
        			numBox.append(".");
        		} 		        		 
    	}
    	else if (primaryCode == -3){
    		numBox.setText("");
    	}
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}
	
}

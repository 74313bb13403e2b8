/*
 * Provides the shared Android base for showing one survey question. A container hands over its
 * views through Attach. Attach then sets right-to-left layout, the question and instruction text
 * and the error state. After that it either builds the extended-screen tables or calls Render and
 * marks the question rendered. Dettach undoes Attach: it notifies the execution provider, runs the
 * subclass cleanup and drops every view reference. Error-text updates and text refreshes are moved
 * onto the UI thread when called from elsewhere. The GetSafe* family reads the current subject
 * answer, falls back to a default on failure and logs the type mismatch.
 */
package jaltadex.zenrimex.android.renderers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jaltadex.zenrimex.QuestionForm;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.Drag.DragLayer;
import jaltadex.zenrimex.android.controls.IQuestionContainer;
import jaltadex.zenrimex.android.controls.NavigatorControl;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.ExtendScreenPresentation;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionAttachmentSourceType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.managers.BitmapItem;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.XMLReader;

/**
 * Subclasses supply the answer controls by overriding Render, DetachSpecific and the other empty
 * hooks. The view fields below are valid only between Attach and Dettach.
 */
public abstract class AndroidQuestion extends ExecuteQuestion {

    /**
     * The first %s is the survey's summary caption and the second is the answers string, which is
     * rendered bold. For example, a caption "Selected:" and answers "A, B" give "Selected: <b>A,
     * B</b>".
     */
    private final String kAnswersSummaryFmt = "%s <b>%s</b>";

    /**
     * Only OnAnswered invokes this handler, and only when the question auto-advances after an
     * answer. Dettach clears it.
     */
    public NavigatorControl.IdxChangeEventHandler Answered;
    /**
     * The four attachment arrays are filled lazily by their getters on first use. Dettach resets
     * them to null so the next attach reloads them.
     */
    STGAttachmentItem[] mTopicsAttachments;
    STGAttachmentItem[] mAnswersAttachments;
    STGAttachmentItem[] mHtmlTopicsAttachments;
    STGAttachmentItem[] mHtmlAnswersAttachments;

    protected IQuestionContainer mQControl;
    /**
     * This becomes true only after Render has completed in Attach's normal branch. It stays false
     * when Attach takes the extended-screen branch, and Dettach resets it.
     */
    protected boolean mRendered;
    protected ViewGroup mAnswerPanel;
    InputMethodManager mInputMethodManager;
    protected LinearLayout mQuesTextPanel;
    protected TextView mQuestionRTF = null;
    protected TextView mQuestionLabel = null;
    protected TextView mErrorLabel = null;
    protected TextView mInstructionLabel = null;
    protected CheckBox mCheckNoAnswer = null;
    protected CheckBox mCheckEndOfList = null;
    protected ImageView mCaptureButton = null;
    // Clears the focus of an edited text field when the user touches elsewhere
    protected View.OnTouchListener mClearEditTextFocusTouchListener;
    /**
     * Starts false in the constructor and changes only through SetSIP.
     */
    boolean mUsesSIP;

	public final Activity getParentActivity() {
		return mQControl.getParentActivity();
	}
    public Guid getCSPTicket() {
        return mQControl.getCSPTicket();
    }
    
    protected void SetSIP(boolean inValue) {
        mUsesSIP = inValue;
    }
    public boolean UsesSIP() {
        return mUsesSIP;
    }

    public void onSizeChanged(){}

    public void onAfterScrollToPosition(){
    }

    protected void HideKeyboard()
    {
    }

    /**
     * Returns true only when an engine exists and reports it is in transition. In that case an
     * emulator message is also raised, and any exception from that message is ignored so the check
     * itself cannot fail.
     */
    public boolean getInTransition() {
        boolean retVal = mEngine != null && ((AndroidSurvey) mEngine).getInTransition();
        if (retVal) {
            try {
                DoEmulatorMessage("\"InTransition\" was checked during transition. UI/Keyboard input ignored.");
            } catch (Exception ex) {
            }
        }
        return retVal;
    }

    public final void DoStartActivity(Intent inIntent, IntentResultRunnable inCallback, Object inParam) {
        mQControl.DoStartActivity(inIntent, inCallback, inParam);
    }

    /**
     * Input handlers call this after a change. Nothing is forwarded unless auto-advance is on and
     * a handler is attached.
     */
    protected final void OnAnswered(IdxChangeEventArgs e) {
        if (mLogicQuestion.getAutoAdvanceAfterAnswer() && Answered != null) {
            Answered.onAnswered(this, e);
        }
    }

    /**
     * Refreshes the extended-screen summary label, whose first child is the text view. A non-empty
     * summary is formatted and shown; an empty one clears the text and hides the frame. The
     * summary label is assigned only for categorical questions in RenderExtendScreen. Any
     * exception from a missing label is swallowed.
     */
    public final void OnAnsweredExtendedScreen() {
        try {
            if (getIsDualScreen() && mLogicQuestion.getEffectiveExtendScreenShowAnswersSummary() && mExtendScreenPresentation != null) {
                String answers = GetAnswersSummaryString();
                if (!DotNetToJavaStringHelper.isNullOrEmpty(answers)) {
                    ((TextView) mExtendScreenAnswersSummaryLabel.getChildAt(0)).setText(Html.fromHtml(String.format(kAnswersSummaryFmt,
                            UILogic.GetInstance().GetSurveyText(getAndroidSurvey(), eUIPartsSubType.ExtendScreenAnswerSummary), answers)));
                    mExtendScreenAnswersSummaryLabel.setVisibility(View.VISIBLE);
                } else {
                    ((TextView) mExtendScreenAnswersSummaryLabel.getChildAt(0)).setText("");
                    mExtendScreenAnswersSummaryLabel.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }
    
    protected final DragLayer getDragDropPanel() {
        return mDragDropPanel;
    }

    private DragLayer mDragDropPanel;

    public enum eAnswerPanelType {
        Linear,
        Relative
    }

    public AndroidQuestion(Question inQuestion) {
        this(inQuestion, null);
    }

    public AndroidQuestion(Question inQuestion, ExecuteEngine inEngine) {
        super(inQuestion, inEngine);
        // The listener returns false, so the touch is not consumed and still reaches the touched
        // view after any focused EditText loses focus.
        mClearEditTextFocusTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (getAndroidSurvey().getQuestionForm() != null && getAndroidSurvey().getQuestionForm().getCurrentFocus() instanceof EditText) {
                        getAndroidSurvey().getQuestionForm().getCurrentFocus().clearFocus();
                    }
                } catch (Exception ex) {
                }
                return false;
            }
        };
        mUsesSIP = false;
    }

    protected final ViewGroup getAnswerPanel() {
        return mAnswerPanel;
    }

    protected InputMethodManager getInputMethodManager() {
        return mInputMethodManager;
    }

    /**
     * The base version only syncs the no-answer checkbox with the stored null-answer flag. Attach
     * hides that checkbox just before calling Render, so only its checked state changes here.
     */
    public void Render()
    {
        // if we have a no answer control we update it from the subject data
        if (mCheckNoAnswer != null)
            mCheckNoAnswer.setChecked(getCurrSubjectAnswer().getIsNullAnswer());
    }

    private FrameLayout mExtendScreenAnswersSummaryLabel;

    private ExtendScreenPresentation mExtendScreenPresentation;

    /**
     * Builds the second-screen view of a categorical question into the existing answer panel.
     * Because the inflate call is given mAnswerPanel as root, a non-null panel gets the layout
     * attached to it. Exceptions are swallowed, leaving the panel partly built.
     */
    public void RenderExtendScreen() {
        try {
            if (mExtendScreenPresentation != null) {
            	mAnswerPanel = (ViewGroup)
            			LayoutInflater.from(mExtendScreenPresentation.getContext()).
            			inflate(R.layout.extend_screen_survey_details, mAnswerPanel);

            	// Tables and the summary are built only for categorical questions. Any other type
            	// leaves only the inflated layout.
            	if (mLogicQuestion.getIsCategorical()) {
            		
                    LinearLayout lineatLayout = (LinearLayout) mAnswerPanel.findViewById(R.id.extend_linear_layout);
                    
                    // Each table must be assigned before CreateExtendScreenTable, which reads the
                    // field chosen by its flag.
                    mExtenScrennTopicsTable  = (TableLayout) mAnswerPanel.findViewById(R.id.extend_screen_topics_table);
                    CreateExtendScreenTable(false);
                    
                    mExtendScreenAnswersTable = (TableLayout) mAnswerPanel.findViewById(R.id.extend_screen_answers_table);
                    CreateExtendScreenTable(true);
                    
            		mExtendScreenAnswersSummaryLabel = (FrameLayout)mAnswerPanel.findViewById(R.id.extend_screen_answers_summary_frame);
            		CreateExtendScreenAnswersSummary();
            		
                    // Both tables are removed and re-added at positions 0 and 1 so their order
                    // follows the answers-above-topics setting, whatever order the layout file
                    // declares.
                    lineatLayout.removeView(mExtendScreenAnswersTable);
                    lineatLayout.removeView(mExtenScrennTopicsTable);
                
					if (mLogicQuestion.getEffectiveExtendScreenAnswersAboveTopics()) {

						lineatLayout.addView(mExtendScreenAnswersTable, 0);
						lineatLayout.addView(mExtenScrennTopicsTable, 1);
					} else {
						
						lineatLayout.addView(mExtenScrennTopicsTable, 0);
						lineatLayout.addView(mExtendScreenAnswersTable, 1);
					}
					// Fills the summary right away when the subject already has an answer.
					// Otherwise it stays hidden until OnAnsweredExtendedScreen runs.
					if (!getCurrSubjectAnswer().IsEmpty()) {
						OnAnsweredExtendedScreen();
					}
            	}
            }
        }
        catch (Exception ex){
        }
	}

	/**
	 * Hides the summary frame and styles its text view. A throwaway Answer with bold turned on is
	 * passed so SetTextProps applies answer styling in bold.
	 */
	private void CreateExtendScreenAnswersSummary() {
    	
		if (mExtendScreenPresentation != null) {
			
			mExtendScreenAnswersSummaryLabel.setVisibility(View.GONE);
			Answer ans = new Answer();
			ans.setUseBold(true);
			
			UIHelper.SetTextProps(mExtendScreenPresentation.getContext(), this, ans, (TextView)mExtendScreenAnswersSummaryLabel.getChildAt(0));
		}
	}

	private TableLayout mExtendScreenAnswersTable;
	private TableLayout mExtenScrennTopicsTable;
	/**
	 * Fills either the answers table or the topics table with the items that are visible on the
	 * extended screen. The flag selects which table field, item source and visibility test are
	 * used.
	 */
	private void CreateExtendScreenTable(boolean inAnswers) {

		if (mExtendScreenPresentation != null) {

			TableLayout table;
			
			if (inAnswers) {
				table = mExtendScreenAnswersTable;
			} else {
				table = mExtenScrennTopicsTable;
			}

			@SuppressWarnings("unchecked")
			ArrayList<AnswerItem> items;
			// The table is filled only if text or images of that kind are enabled and at least one
			// item is visible. Otherwise the table stays empty.
			if ((inAnswers ? 
					(mLogicQuestion.getEffectiveExtendScreenShowAnswers() || mLogicQuestion.getEffectiveExtendScreenShowAnswerImages()) && 
					getExtendScreenVisibleAnswerCount() > 0 : (mLogicQuestion.getEffectiveExtendScreenShowTopics() || mLogicQuestion.getEffectiveExtendScreenShowTopicImages()) && getExtendScreenVisibleTopicCount() > 0)) {

				if (inAnswers) {
					items = UIHelper.GetAnswerItems(this, false);
				} else {
					items = UIHelper.GetTopicItems(this, false, true);
				}

				// The array is sized by the visible count, so the number of items passing the
				// visibility test below must match that count. Answers use an Answer array and
				// topics a Topic array.
				IAnswer[] answerObjects = (IAnswer[])(inAnswers ? new Answer[getExtendScreenVisibleAnswerCount()] : new Topic[getExtendScreenVisibleTopicCount()]);
				int idx = 0;
				for (@SuppressWarnings("rawtypes") AnswerItem item : items) {

					IAnswer ans = item.getAnswer();
					boolean add = false;
					if (inAnswers) {
						// Visibility is looked up by the item's own index, not by its position in
						// the list.
						add = IsExtendedScreenAnswerVisible(ans.getIndex());
					} else {
						add = IsExtendedScreenTopicVisible(ans.getIndex());
					}
					if (add) {
						answerObjects[idx] = ans;
						idx++;
					}
				}
				// The grid is set up on the chosen table with the second-screen context and then
				// given the filtered items in list order.
				LabelsGrid grid = new LabelsGrid();
				grid.Init(this, table, mExtendScreenPresentation.getContext(), inAnswers);

				grid.SetItems(mExtendScreenPresentation.getContext(), answerObjects);
			}
		}
	}

	@Override
	public final boolean getRendered() {
        return mRendered;
    }

    /**
     * Focus handling in Enter is turned off when the global question-focus override is on.
     */
    public boolean ShouldFocus() {
        return !GenInfo.getUseQuestionFocusOverride();
    }

    /**
     * Only acts when re-entering a question that is already rendered, not during the Attach
     * render. Letting the answer panel take focus before its children pulls focus away from the
     * previous input. The soft keyboard is then hidden for that window.
     */
    public void Enter(boolean inFromRender) {
        if (mRendered && !inFromRender) {
            try {
                //Remove focus from previous controls
                if (mAnswerPanel != null && ShouldFocus()) {
                    mAnswerPanel.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    mAnswerPanel.setFocusableInTouchMode(true);
                    mAnswerPanel.requestFocus();
                    getInputMethodManager().hideSoftInputFromWindow(mAnswerPanel.getWindowToken(), 0);
                }
            } catch (Exception ex) {
            }
        }
    }

    public final AndroidSurvey getAndroidSurvey() {
        return (AndroidSurvey) mEngine;
    }

    public final Survey getSurvey() {
        return mLogicQuestion.getSurvey();
    }

    public void ClearErrorMsg() {
        setErrorMsg("");
    }

    /**
     * Null is treated as empty, and an unchanged value returns early, so repeated calls cause no
     * UI work. The stored value is updated on the calling thread. The label update runs directly
     * on the main looper and is otherwise posted to the label's activity.
     */
    @Override
    protected void setErrorMsg(String inValue) {
        if (inValue == null) {
            inValue = "";
        }
        if (inValue.compareTo(getErrorMsg()) != 0) {
            super.setErrorMsg(inValue);
            if (mErrorLabel != null) {
            	if (Looper.myLooper() == Looper.getMainLooper())
            	{
            		DoSetErrorMsg(getErrorMsg());
            	}
            	else
            	{ 
	                // The value is captured when the call is made. The posted runnable checks the
	                // label again because Dettach may have nulled it before the runnable runs.
	                final String inExecValue = getErrorMsg();
	                ((Activity)mErrorLabel.getContext()).runOnUiThread(new ParaRunnable<String>(inExecValue) {
	                    @Override
	                    public void PaRun(String inValue) {
	                        if (mErrorLabel != null) {
	                            DoSetErrorMsg(inValue);
	                        }
	                    }
	                });
            	}
            }
        }
    }

    /**
     * A non-empty message shows the label and scrolls the question form to this question's
     * container. An empty message only hides the label.
     */
    private void DoSetErrorMsg(String inValue) {
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inValue)) {
            mErrorLabel.setVisibility(View.VISIBLE);
            mErrorLabel.setText(inValue);
            if (getAndroidSurvey() != null && getAndroidSurvey().getQuestionForm() != null && mQControl != null) {
                getAndroidSurvey().getQuestionForm().ScrollToPosition(mQControl.getContainerControl());
            }
        } else {
            mErrorLabel.setVisibility(View.GONE);
        }
    }

    protected void DetachSpecific(boolean inIsResume) {

    }

    /**
     * Attachment getters load once per attach and then return the same array until Dettach clears
     * it.
     */
    public STGAttachmentItem[] getTopicsAttachments() {
        if (mTopicsAttachments == null) {
            mTopicsAttachments = GetAttachmentItems(eQuestionAttachmentSourceType.Topics);
        }
        return mTopicsAttachments;
    }

    public STGAttachmentItem[] getAnswersAttachments() {
        if (mAnswersAttachments == null) {
            mAnswersAttachments = GetAttachmentItems(eQuestionAttachmentSourceType.Answers);
        }
        return mAnswersAttachments;
    }

    public STGAttachmentItem[] getHtmlTopicsAttachments() {
        if (mHtmlTopicsAttachments == null) {
            mHtmlTopicsAttachments = GetAttachmentItems(eQuestionAttachmentSourceType.HtmlTopics);
        }
        return mHtmlTopicsAttachments;
    }

    public STGAttachmentItem[] getHtmlAnswersAttachments() {
        if (mHtmlAnswersAttachments == null) {
            mHtmlAnswersAttachments = GetAttachmentItems(eQuestionAttachmentSourceType.HtmlAnswers);
        }
        return mHtmlAnswersAttachments;
    }

    /**
     * Order matters here. The execution provider is detached first. DetachSpecific runs only if
     * the question was rendered and before mRendered is cleared. After that every view, the
     * container, the presentation and the Answered handler are released.
     */
    public final void Dettach(boolean inIsResume, boolean inFromRender) {
        if (getExecutionProvider() != null) {
             getExecutionProvider().DetachUIQuestion(inFromRender);
        }
        mTopicsAttachments = null;
        mAnswersAttachments = null;
        mHtmlTopicsAttachments = null;
        mHtmlAnswersAttachments = null;
        if (mRendered) {
            DetachSpecific(inIsResume);
        }
        mQuestionLabel = null;
        mQuestionRTF = null;
        mErrorLabel = null;
        mInstructionLabel = null;
        mCaptureButton = null;
        mCheckEndOfList = null;
        Answered = null;
        mRendered = false;
        mQControl = null;

        mInputMethodManager = null;
        mCheckNoAnswer = null;
        mAnswerPanel = null;
        mDragDropPanel = null;
        mQuesTextPanel = null;
        mExtendScreenPresentation = null;
        mExtendScreenAnswersSummaryLabel = null;
        mExtendScreenAnswersTable = null;
        mExtenScrennTopicsTable = null;

    }

    /**
     * Every view argument except the extended presentation is used without a null check, so all of
     * them must be supplied. The context comes from the question-text panel.
     */
    public final void Attach(TextView inRTFLabel, TextView inQText, TextView inError, TextView inInstruction, ViewGroup inAnswersPanel,
            LinearLayout inQuesTextPanel, CheckBox inCheckNoAnswer,
            CheckBox inEndOfList, ImageButton inCapture, IQuestionContainer inQControl, DragLayer inDragDropPanel, ExtendScreenPresentation inPresentation) {
        Context context = inQuesTextPanel.getContext();
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        mQControl = inQControl;
        mRendered = false;
        mCheckEndOfList = inEndOfList;
        mCaptureButton = inCapture;

        mQuestionLabel = inQText;
        mQuestionRTF = inRTFLabel;

        mErrorLabel = inError;
        mInstructionLabel = inInstruction;
        mCheckNoAnswer = inCheckNoAnswer;

        mQuesTextPanel = inQuesTextPanel;
        mAnswerPanel = inAnswersPanel;
        mDragDropPanel = inDragDropPanel;
        mExtendScreenPresentation = inPresentation;

        // The answer panel is hidden when the execution provider says answers are not to be drawn.
        // Its visibility is set before any rendering.
        mAnswerPanel.setVisibility(getExecutionProvider().getDoNotRenderAnswers() ? View.GONE : View.VISIBLE);
        
        // For right-to-left surveys, the labels are right-aligned unless the global setting
        // forbids changing the controls. In that case they get RTL text direction, but only on API
        // level 17 (JELLY_BEAN_MR1) and above.
        if (getRTL()) {
            if (!GenInfo.GetInstance().getNeverSetControlRTL()) {
            	mQuestionLabel.setGravity(Gravity.RIGHT);
                mInstructionLabel.setGravity(Gravity.RIGHT);
                mErrorLabel.setGravity(Gravity.RIGHT);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                	mQuestionLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                    mInstructionLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                    mErrorLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
            }
        }

        // On a dual screen with a presentation, the text is styled with the presentation's
        // context. Otherwise the question panel's context is used.
        if (getIsDualScreen() && mExtendScreenPresentation != null) {
            context = mExtendScreenPresentation.getContext();
            HandleQuestionText(context);
        } else {
	        HandleQuestionText(context);
        }

        // setErrorMsg ignores a repeated value, so the stored message is cleared and then set
        // again. This makes a pending error show on the new label.
        if (getShouldCheckErrorsOnStart()) {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(getErrorMsg())) {
                String curr = getErrorMsg();
                setErrorMsg("");
                setErrorMsg(curr);
            } else {
                mErrorLabel.setVisibility(View.GONE);
            }
        } else {
            mErrorLabel.setVisibility(View.GONE);
        }

        if (mLogicQuestion.mExcluded) {
            setErrorMsg("Excluded Question!");
        }

        
        // The no-answer checkbox is always hidden here, whatever the question type.
        mCheckNoAnswer.setVisibility(View.GONE);

        // The extended screen is rendered only on a dual screen whose survey does not fully
        // duplicate the main screen. That branch skips AttachUIQuestion and Render, so mRendered
        // stays false.
        if (mExtendScreenPresentation != null && getIsDualScreen() && !mLogicQuestion.getSurvey().getExtendScreenFullDuplication()) {
            RenderExtendScreen();
        } else {
	        if (getExecutionProvider() != null) {
	            getExecutionProvider().AttachUIQuestion();
	        }
	        Render();
	        // we call render and only then mRendered = true
	        mRendered = true;
        }
    }

    /**
     * Refreshes the question and instruction text from any thread. Off the main looper, the work
     * is posted and skipped if the question was detached or the activity is finishing by then.
     */
    @Override
    public void HandleQuestionText()
    {
    	if (Looper.myLooper() == Looper.getMainLooper())
    	{
    		HandleQuestionText(mQuestionLabel.getContext());
    	}
    	else
    	{
    		getParentActivity().runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    if (mQControl != null && getParentActivity() != null && !getParentActivity().isFinishing() && mQuestionLabel != null) {
                        HandleQuestionText(mQuestionLabel.getContext());
                    }
                } // run
            });    		
    	}
    }

    /**
     * Works out visibility, then sets the text and style of the question and instruction labels.
     * The question text is shown when it is non-empty, the question is not a super-grid
     * sub-question, the provider allows text, and on a dual screen the second screen is allowed to
     * show it.
     */
    public final void HandleQuestionText(Context inContext) {
        String finalQText = getFinalDisplayText();
        String finalIText = getFinalDisplayInstructionsText();

        boolean showQText = !getIsSuperGridSubQuestion() && !getExecutionProvider().getDoNotRenderText() && !DotNetToJavaStringHelper.stringsEqual(finalQText, "") &&
                (!getIsDualScreen() || mLogicQuestion.getEffectiveExtendScreenShowQuestionText());
        // The instructions need the show-instructions setting and non-empty text, must not belong
        // to a super-grid sub-question, and are blocked on a dual screen when that screen hides
        // them.
        boolean showIText = !(getIsDualScreen() && !mLogicQuestion.getEffectiveExtendScreenShowInstructions()) && 
        		!getIsSuperGridSubQuestion() && getLogicQuestion().getEffectiveShowInstructions() && !DotNetToJavaStringHelper.stringsEqual(finalIText, "");
        boolean showInstructionsAbove = getLogicQuestion().getEffectiveShowInstructionsAboveQuestion();

        if (showQText) {
            UIHelper.SetQuestionTextProps(inContext, this, mQuestionLabel);
            // With text highlighting, the highlighting pre-text replaces the question text that is
            // displayed.
            if (mLogicQuestion.getRenderAsTextHighlighting()) {
                finalQText = getTextHighlightingFinalPreText();
            }
            if (getUseHTML()) {
                // The HTML is parsed with an image getter that updates the label through the
                // callback, and with the survey's tag handler. LinkMovementMethod makes the links
                // in the result clickable.
                Utils.UpdateTextViewCallback handler = new Utils.UpdateTextViewCallback(mQuestionLabel);
                mQuestionLabel.setText(Html.fromHtml(finalQText,
                        new STGUtils.ImageParser(inContext, this, null, handler),
                        getTagHandler()), TextView.BufferType.SPANNABLE
                );
                mQuestionLabel.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mQuestionLabel.setText(finalQText);
            }
            mQuestionLabel.setVisibility(View.VISIBLE);
        } else {
            mQuestionLabel.setText("");
            mQuestionLabel.setVisibility(View.GONE);
        }
        if (showIText) {
            UIHelper.SetInstructionTextProps(inContext, mLogicQuestion, mInstructionLabel);
            mInstructionLabel.setText(finalIText);
            mInstructionLabel.setVisibility(View.VISIBLE);

            // Clears the question label's parent and re-adds the instruction label and then the
            // question label. This assumes both labels share that parent, and it drops any other
            // children of that parent.
            if (showInstructionsAbove) {
                ViewGroup parent = (ViewGroup) mQuestionLabel.getParent();
                parent.removeAllViews();
                parent.addView(mInstructionLabel);
                parent.addView(mQuestionLabel);
            }

        } else {
            mInstructionLabel.setText("");
            mInstructionLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getQuestionAnswerRequestedSize() {
        // Reports one pixel less than the computed answer-panel height.
        return getAPanelHeightPixel() - 1;
    }

    @Override
    protected boolean getEndOfListTicked() {
        boolean retVal = true;
        try {
            retVal = mCheckEndOfList.isChecked();
        } catch (Exception ex) {

        }
        return retVal;
    }

    /**
     * Minimum answer-panel height in pixels, read from the questionMinAnswerPanelHeight dimension
     * resource.
     */
    private int getMinPanelHeight() {
        return mAnswerPanel.getContext().getResources().getDimensionPixelSize(R.dimen.questionMinAnswerPanelHeight);
    }

    /**
     * Returns 0 when the panel is missing or its position cannot be read.
     */
    int GetAnswerPanelTop() {
        int retVal = 0;
        try {
        	
            retVal = mAnswerPanel.getTop();
        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * Returns the widest image among the items, or -1 when the list is null, empty or holds no
     * usable image. Decoding with inJustDecodeBounds reads only the image size and never loads
     * pixels. Files are checked first, then resources, and a resource id of -1 means there is
     * none.
     */
    public int DoGetAttachViewerWidth(ArrayList<BitmapItem> bitmapItems) {
        int retVal = -1;
        if (bitmapItems != null && bitmapItems.size() > 0) {
            DisplayMetrics displayMetrics = mAnswerPanel.getContext().getResources().getDisplayMetrics();
            for (BitmapItem bi : bitmapItems) {
                if (bi.ImagePath != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.inTargetDensity = displayMetrics.densityDpi;
                    BitmapFactory.decodeFile(bi.ImagePath, options);
                    retVal = Math.max(retVal, options.outWidth);
                } else if (bi.ImageResource != -1) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(mAnswerPanel.getContext().getResources(), bi.ImageResource, opt);
                    retVal = Math.max(retVal, opt.outWidth);
                }
            }
        }
        return retVal;
    }

    /**
     * With in-body legacy attachments, the fixed viewer height is used. Otherwise it returns the
     * tallest image size read from bounds only, and 0 when there are no images.
     */
    public int DoGetAttachViewerHeight(ArrayList<BitmapItem> bitmapItems) {
        int retVal = 0;
        boolean legacy = mLogicQuestion.getLegacyAttachmentsInBody();
        if (!legacy) {
            if (bitmapItems != null && bitmapItems.size() > 0) {
                DisplayMetrics displayMetrics = mAnswerPanel.getContext().getResources().getDisplayMetrics();
                for (BitmapItem bi : bitmapItems) {
                    if (bi.ImagePath != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inTargetDensity = displayMetrics.densityDpi;
                        BitmapFactory.decodeFile(bi.ImagePath, options);
                        retVal = Math.max(retVal, options.outHeight);
                    } else if (bi.ImageResource != -1) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(mAnswerPanel.getContext().getResources(), bi.ImageResource, opt);
                        retVal = Math.max(retVal, opt.outHeight);
                    }
                }
            }
        } else {
            retVal = getAttachViewerHeight();
        }
        return retVal;
    }

    protected int getAttachViewerHeight() {
        return getQPanelHeightPixel();
    }

    /**
     * Converts the base height from dp to pixels with rounding. For example, 101 at density 1.5
     * gives 151.5 + 0.5, which becomes 152.
     */
    public int getQPanelHeightPixel() {
        return (int) ((getBaseQPanelHeight()
                * mAnswerPanel.getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    public int getAPanelHeightPixel() {
        int retVal;
        // In max-page mode the panel fills from its top to the container's maximum height, but
        // never below the minimum. With a maximum of 800 and a top of 300 this gives 500. With a
        // top of 750 it gives 50, which is raised to the minimum. Otherwise the base dp height is
        // converted with rounding as above.
        if (getIsAPanelMaxPage()) {
            retVal = Math.max(getMinPanelHeight(), mQControl.GetMaxHeight() - GetAnswerPanelTop());
        } else {
            retVal = (int) ((getBaseAPanelHeight()
                    * mAnswerPanel.getContext().getResources().getDisplayMetrics().density) + 0.5f);
        }

        return retVal;
    }

    public int getQuestionControlHeight() {
        return mQControl.GetMaxHeight();
    }

    public eAnswerPanelType GetBaseAnswerPanelType() {
        return eAnswerPanelType.Linear;
    }

    public boolean getShowCapture() {
        return mLogicQuestion.getShowCaputre();
    }

    /**
     * Each GetSafe pair works the same way. The single-argument form returns the default when
     * reading the current answer throws. The RefObject form stores the default first, overwrites
     * it on success and returns whether the read succeeded. Every failure is reported through
     * GetSafeError.
     */
    public double GetSafeDecAnswer(double inDefault) {
        double retVal = inDefault;
        try {
            retVal = getCurrSubjectAnswer().getDecAnswer();
        } catch (Exception ex) {
            GetSafeError("GetSafeDecAnswer");
        }
        return retVal;
    }

    public boolean GetSafeDecAnswer(double inDefault, RefObject<Double> outValue) {
        boolean retVal = false;
        outValue.argvalue = inDefault;
        try {
            outValue.argvalue = getCurrSubjectAnswer().getDecAnswer();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeDecAnswer");
        }
        return retVal;
    }

    public Date GetSafeDateTimeAnswer(Date inDefault) {
        Date retVal = inDefault;
        try {
            retVal = getCurrSubjectAnswer().getDateTimeAnswer();
        } catch (Exception ex) {
            GetSafeError("GetSafeDateTimeAnswer");
        }
        return retVal;
    }

    public boolean GetSafeDateTimeAnswer(Date inDefault, RefObject<Date> outValue) {
        boolean retVal = false;
        outValue.argvalue = inDefault;
        try {
            outValue.argvalue = getCurrSubjectAnswer().getDateTimeAnswer();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeDateTimeAnswer");
        }
        return retVal;
    }

    public int GetSafeIDAnswer(int inDefault) {
        int retVal = inDefault;
        try {
            // An empty answer returns the default without reading its ID. The RefObject version
            // below reads the ID without this check.
            if (!getCurrSubjectAnswer().IsEmpty()) {
                retVal = getCurrSubjectAnswer().getIDAnswer();
            }
        } catch (Exception ex) {
            GetSafeError("GetSafeIDAnswer");
        }
        return retVal;
    }

    public boolean GetSafeIDAnswer(int inDefault, RefObject<Integer> outValue) {
        boolean retVal = false;
        outValue.argvalue = inDefault;
        try {
            outValue.argvalue = getCurrSubjectAnswer().getIDAnswer();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeIDAnswer");
        }
        return retVal;
    }

    public int GetSafeNumAnswer(int inDefault) {
        int retVal = inDefault;
        try {
            retVal = getCurrSubjectAnswer().getNumAnswer();
        } catch (Exception ex) {
            GetSafeError("GetSafeNumAnswer");
        }
        return retVal;
    }

    public boolean GetSafeNumAnswer(int inDefault, RefObject<Integer> outValue) {
        boolean retVal = false;
        outValue.argvalue = inDefault;
        try {
            outValue.argvalue = getCurrSubjectAnswer().getNumAnswer();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeNumAnswer");
        }
        return retVal;
    }

    public SubjectAnswer.Choices<Double> GetSafeChoicesDec() {
        // The wrapper returns whatever the RefObject form leaves in place, whether the read worked
        // or not.
        RefObject<SubjectAnswer.Choices<Double>> temp = new RefObject<SubjectAnswer.Choices<Double>>(null);
        GetSafeChoicesDec(temp);
        return temp.argvalue;
    }

    public boolean GetSafeChoicesDec(RefObject<SubjectAnswer.Choices<Double>> outValue) {
        boolean retVal = false;
        // Before the read, outValue holds a new Choices built from the current answer, so a failed
        // read leaves that object rather than null.
        outValue.argvalue = (new SubjectAnswer.Choices(getCurrSubjectAnswer(), null));
        try {
            outValue.argvalue = getCurrSubjectAnswer().getChoicesDec();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeChoicesDec");
        }
        return retVal;
    }

    public SubjectAnswer.Choices<Integer> GetSafeChoicesIDs() {
        RefObject<SubjectAnswer.Choices<Integer>> temp = new RefObject<SubjectAnswer.Choices<Integer>>(null);
        GetSafeChoicesIDs(temp);
        return temp.argvalue;
    }

    public boolean GetSafeChoicesIDs(RefObject<SubjectAnswer.Choices<Integer>> outValue) {
        boolean retVal = false;
        outValue.argvalue = (new SubjectAnswer.Choices(getCurrSubjectAnswer(), null));
        try {
            outValue.argvalue = getCurrSubjectAnswer().getChoicesIDs();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeChoicesIDs");
        }
        return retVal;
    }

    public SubjectAnswer.Choices<Double[]> GetSafeChoicesMultiDecimals() {
        RefObject<SubjectAnswer.Choices<Double[]>> temp = new RefObject<SubjectAnswer.Choices<Double[]>>(null);
        GetSafeChoicesMultiDecimals(temp);
        return temp.argvalue;
    }

    public boolean GetSafeChoicesMultiDecimals(RefObject<SubjectAnswer.Choices<Double[]>> outValue) {
        boolean retVal = false;
        outValue.argvalue = (new SubjectAnswer.Choices(getCurrSubjectAnswer(), null));
        try {
            outValue.argvalue = getCurrSubjectAnswer().getChoicesMultiDecimals();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeChoicesMultiDecimals");
        }
        return retVal;
    }

    public SubjectAnswer.Choices<Integer[]> GetSafeChoicesMultiIDs() {
        RefObject<SubjectAnswer.Choices<Integer[]>> temp = new RefObject<SubjectAnswer.Choices<Integer[]>>(null);
        GetSafeChoicesMultiIDs(temp);
        return temp.argvalue;
    }

    public boolean GetSafeChoicesMultiIDs(RefObject<SubjectAnswer.Choices<Integer[]>> outValue) {
        boolean retVal = false;
        outValue.argvalue = (new SubjectAnswer.Choices(getCurrSubjectAnswer(), null));
        try {
            outValue.argvalue = getCurrSubjectAnswer().getChoicesMultiIDs();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeChoicesMultiIDs");
        }
        return retVal;
    }

    public SubjectAnswer.Choices<Integer> GetSafeChoicesNums() {
        RefObject<SubjectAnswer.Choices<Integer>> temp = new RefObject<SubjectAnswer.Choices<Integer>>(null);
        GetSafeChoicesNums(temp);
        return temp.argvalue;
    }

    public boolean GetSafeChoicesNums(RefObject<SubjectAnswer.Choices<Integer>> outValue) {
        boolean retVal = false;
        outValue.argvalue = (new SubjectAnswer.Choices(getCurrSubjectAnswer(), null));
        try {
            outValue.argvalue = getCurrSubjectAnswer().getChoicesNums();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeChoicesNums");
        }
        return retVal;
    }

    public SubjectAnswer.Choices<String> GetSafeChoicesString() {
        RefObject<SubjectAnswer.Choices<String>> temp = new RefObject<SubjectAnswer.Choices<String>>(null);
        GetSafeChoicesString(temp);
        return temp.argvalue;
    }

    public boolean GetSafeChoicesString(RefObject<SubjectAnswer.Choices<String>> outValue) {
        boolean retVal = false;
        outValue.argvalue = new SubjectAnswer.Choices(getCurrSubjectAnswer(), null);
        try {
            outValue.argvalue = getCurrSubjectAnswer().getChoicesString();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeChoicesString");
        }
        return retVal;
    }

    public SubjectAnswer.ValueDisplays GetSafeValueDisplay() {
        RefObject<SubjectAnswer.ValueDisplays> temp = new RefObject<SubjectAnswer.ValueDisplays>(null);
        GetSafeValueDisplay(temp);
        return temp.argvalue;
    }

    public boolean GetSafeValueDisplay(RefObject<SubjectAnswer.ValueDisplays> outValue) {
        boolean retVal = false;
        // A failed read leaves a fresh, default-constructed ValueDisplays in place.
        outValue.argvalue = new SubjectAnswer.ValueDisplays();
        try {
            outValue.argvalue = getCurrSubjectAnswer().getValueDisplay();
            retVal = true;
        } catch (Exception ex) {
            GetSafeError("GetSafeValueDisplay");
        }
        return retVal;
    }

    /**
     * Builds a message from the failed request name and the current answer's type and text, using
     * "Unknown" when there is no answer. It then sends the message to the emulator and logs it
     * against the current subject as an incorrect answer type. Nothing is done without a survey,
     * and errors while reporting are swallowed.
     */
    private void GetSafeError(String inMethod) {
        AndroidSurvey androidSurvey = getAndroidSurvey();
        try {
            if (androidSurvey != null) {
                String message = String.format("Request[%1$s] error, CurrType[%2$s], CurrValue[%3$s]", inMethod,
                        (getCurrSubjectAnswer() != null ? getCurrSubjectAnswer().getAnswerType() : "Unknown"),
                        (getCurrSubjectAnswer() != null ? getCurrSubjectAnswer().getTextAnswer() : "Unknown"));

                getAndroidSurvey().DoEmulatorMessage("Incorrect SubjectAnswer Type, " + message);
                SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.IncorrectSubjectAnswerType, getAndroidSurvey(),
                        getAndroidSurvey().getCurrentSubject(), message);
            }
        } catch (Exception temp) {
        }
    }

    /**
     * Hook for activity events. The base version ignores every event.
     */
    public void OnActivityEventAction(final QuestionForm.eEvent inEvent) {
    }

    /**
     * Drops the content of script tags: the opening tag leaves a mark in the output and the
     * closing tag deletes from that mark to the end.
     */
    public static class MyTagHandler implements Html.TagHandler {

        /**
         * Shared instance. The handler keeps no state between calls (the mark is in the output).
         */
        public static MyTagHandler Instance = new MyTagHandler();

        /**
         * The mark is a zero-length span placed at the current end of the output. For
         * "a<script>x</script>b", the mark is placed at 1 and the closing tag deletes "x", leaving
         * "a", and then "b" is appended.
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // skip the script tag
            if (tag.compareToIgnoreCase("script") == 0) {
                if (opening) {
                    output.setSpan(new ScriptStart(), output.length(), output.length(), Editable.SPAN_MARK_MARK);
                } else {
                    // The last mark in the span array is used, so each closing tag ends the script
                    // opened most recently. A closing tag with no mark changes nothing.
                    ScriptStart[] marks = output.getSpans(0, output.length(), ScriptStart.class);
                    if (marks.length > 0) {
                        int start = output.getSpanStart(marks[marks.length - 1]);
                        output.removeSpan(marks[marks.length - 1]);
                        output.delete(start, output.length());
                    }
                }
            }
            return;
        }

        /**
         * An empty marker class whose only use is as a span type that getSpans can find.
         */
        private static class ScriptStart {
        }
    }

}

/*
 * Draws a navigation bar for stepping through numbered pages: back and forward buttons, optional
 * start and end buttons, and either a position label or a progress bar. LoadUI must run first,
 * because it inflates the layout and finds the child views that every setter and UpdateState use.
 * Each click passes a 500 ms debounce in AllowClick. InnerDoNavigate then builds an
 * IdxChangeEventArgs with the target index and hands it to the OnNavigation listener together with
 * a PostNavigationHandler callback. When that callback runs, or at once if no listener is set,
 * DoPostNavigation copies the result into the index and flag fields, and UpdateState rebuilds the
 * buttons' enabled state, visibility, images, listeners and the label from those fields.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jaltadex.zenrimex.QuestionForm;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.execute_engine.eNavDir;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eNavButtonsSize;

public class NavigatorControl extends LinearLayout {

    /**
     * Inflation constructor; it creates no children, so any call that touches the buttons, label
     * or progress bar before LoadUI dereferences null.
     */
    public NavigatorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // For fixing double click of nav button
    private final int kClickInterval = 500;

    // Layout
    private QuestionForm.eFlipDirection mFlipDirection = QuestionForm.eFlipDirection.LeftToRight;
    private Button mBackButton = null;
    private Button mForwardButton = null;
    private TextView mTextButton;
    private Button mStartButton = null;
    private Button mEndButton = null;
    private ProgressBar mProgressBar;
    private eNavButtonsSize mNavButtonsSize;

    // Data
    private boolean mRefresh = true;
    /**
     * These flags come from navigation results and are overwritten in DoPostNavigation. The back
     * flag is ORed with mHideBack, so either one hides the back button.
     */
    private boolean mHideForwardUL;
    private boolean mHideBackUL;
    private boolean mHideBack = false;
    private boolean mShowEndButton = false;
    private boolean mHideEnd = false;
    private boolean mHideStart = false;
    private boolean mHideNumOfQuestions = false;
    private boolean mRightAligned = false;
    private boolean mUseProgressBar = false;

    /**
     * Gray read in LoadUI; it is used both as the control's background and as the label colour
     * that UpdateState restores while numbers are shown.
     */
    private int mTextColor;

    // Events
    private OnNavigation mOnNavigationEvent;

    // Resources
    protected static String mPosFullText = "of";
    /**
     * These are static, so SetTexts on any instance changes the strings for every
     * NavigatorControl; mPosFullText sits between the two numbers of the label.
     */
    protected static String mPosEndText = "End";
    protected static String mMsgTitle = "ZenriMex";
    protected static String mMsgSureNavToStart = "Are you sure you want to navigate back to the start of the survey?";

    // For fixing double click of nav button
    private long mLastClickTime = 0;

    // States
    private int mCount;
    /**
     * mCount and mIndex drive navigation, with index 1 treated as the first page. mDisplayCount
     * and mDisplayIdx only feed the label and the progress bar.
     */
    private int mDisplayCount;
    private int mIndex;
    private int mDisplayIdx;
    private boolean mCanFwd;
    private boolean mCanRwd;
    /**
     * Set by back and start navigation, cleared by SetValues and End navigation; together with
     * mShowEndButton it decides whether End is enabled.
     */
    private boolean mAfterBack;

    /**
     * Last drawable ids applied by UpdateState, so an unchanged background is not reset on every
     * pass. They start at -1, so the first pass applies any matched image.
     */
    private int mLastForwardButtonResource = -1;
    private int mLastBackButtonResource = -1;

    /**
     * Start is hidden by mHideBack or mHideStart, while back is hidden by mHideBack or
     * mHideBackUL; this keeps the same rules UpdateState uses.
     */
    public final void setHideBack(boolean value) {
        mHideBack = value;
        mBackButton.setVisibility((mHideBack || mHideBackUL) ? View.GONE : View.VISIBLE);
        if (mStartButton != null)
            mStartButton.setVisibility((mHideBack || mHideStart) ? View.GONE : View.VISIBLE);
    }

    /**
     * This can only hide End for good: UpdateState makes End visible again whenever mHideEnd is
     * false, but leaves its visibility alone while it is true.
     */
    public final void setHideEnd(boolean value) {
        mHideEnd = value;
        if (mEndButton != null)
            mEndButton.setVisibility((mHideEnd) ? View.GONE : View.VISIBLE);
    }

    public final void setHideStart(boolean value) {
        mHideStart = value;
        if (mStartButton != null)
            mStartButton.setVisibility((mHideBack || mHideStart) ? View.GONE : View.VISIBLE);
    }

    /**
     * The label and the bar swap visibility, so exactly one of them shows the position.
     */
    public void setUseProgressBar(boolean value) {
        mUseProgressBar = value;
        mTextButton.setVisibility(mUseProgressBar ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(mUseProgressBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Next moves one page, End jumps to the last page, Finish goes one past it, and External
     * forwards the caller's args unchanged.
     */
    public enum eNavigation {
        First, Previous, Next, End, Finish, External
    }

    /**
     * mAfterBack is set before the listener runs and is not undone if the navigation is cancelled,
     * so the next UpdateState may still enable End.
     */
    private View.OnClickListener back_onClick_handler = new View.OnClickListener() {

        public void onClick(View view) {

            if (AllowClick()) {
                mAfterBack = true;
                InnerDoNavigate(eNavigation.Previous, IdxChangeEventArgs.CreateEmptyArgs(true));
            }
        }
    };

    /**
     * The fresh args supply only IsAutoAdvance and the user-action flag; InnerDoNavigate copies
     * those and fills in everything else.
     */
    private View.OnClickListener next_onClick_handler = new View.OnClickListener() {

        public void onClick(View view) {

            if (AllowClick()) {
                InnerDoNavigate(eNavigation.Next, IdxChangeEventArgs.CreateEmptyArgs(true));
            }

        }
    };

    /**
     * Attached by UpdateState in place of the next handler while the forward button shows the
     * Finish image.
     */
    private View.OnClickListener finish_onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (AllowClick()) {
                IdxChangeEventArgs evArg = IdxChangeEventArgs.CreateEmptyArgs(true);
                InnerDoNavigate(eNavigation.Finish, evArg);
            }
        }
    };

    /**
     * This goes through a confirmation dialog instead of navigating directly; only a Yes answer
     * reaches DoGoToStart.
     */
    private View.OnClickListener start_onClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (AllowClick()) {
                GoToStart();
            }
        }
    };

    private View.OnClickListener end_onClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (AllowClick()) {
                InnerDoNavigate(eNavigation.End, IdxChangeEventArgs.CreateEmptyArgs(true));
            }
        }
    };

    public boolean getHideForwardAndFinish() {
        return mHideForwardUL;
    }

    /**
     * The change is applied at once through UpdateState, but the next successful navigation
     * overwrites it from the result args.
     */
    public void setHideForwardAndFinish(boolean value) {
        mHideForwardUL = value;
        UpdateState();
    }

    public void setHideBackUL(boolean value) {
        mHideBackUL = value;
        UpdateState();
    }

    /**
     * End is enabled only while the current page is before the last one and either this flag or
     * mAfterBack is true.
     */
    public void setShowEndButton(boolean inShow) {
        mShowEndButton = inShow;
        UpdateState();
    }

    public final boolean getHideNumOfQuestion() {
        return this.mHideNumOfQuestions;
    }

    /**
     * Colour 0 is fully transparent, so the label keeps its space but shows nothing. The progress
     * bar is hidden whatever the value or mUseProgressBar is.
     */
    public final void setHideNumOfQuestion(boolean value) {
        this.mHideNumOfQuestions = value;
        mTextButton.setTextColor((this.mHideNumOfQuestions) ? 0 : mTextColor);
        mProgressBar.setVisibility(View.GONE);
    }


    /**
     * Right alignment mirrors the stored direction. For example, after a Next the stored value is
     * RightToLeft, and this returns LeftToRight when mRightAligned is true.
     */
    public QuestionForm.eFlipDirection getFlipDirection() {

        if (mRightAligned) {
            return (mFlipDirection == QuestionForm.eFlipDirection.LeftToRight ? QuestionForm.eFlipDirection.RightToLeft : QuestionForm.eFlipDirection.LeftToRight);
        } else {
            return mFlipDirection;
        }
    }

    // Events
    public interface OnNavigation {
        /**
         * The control's index changes only when the listener calls inPostNav.PostNavigation, which
         * may happen later; if it is never called, the control keeps its old state.
         */
        void OnNavigation(IdxChangeEventArgs inEvArg, PostNavigationHandler inPostNav);
    }

    public interface PostNavigationHandler {
        void PostNavigation(IdxChangeEventArgs inEvArg);
    }

    public interface IdxChangeEventHandler {
        public void onAnswered(Object sender,
                               jaltadex.zenrimex.execute_engine.IdxChangeEventArgs inEvArg);
    }

    private enum eNavButtons {
        Start, Back, Forward, End, Finish
    }

    /**
     * Picks the drawable for a button role and the size chosen in LoadUI. A size that none of the
     * cases matches falls through to -1.
     */
    private int GetNavButtonResource(eNavButtons inButton) {

        switch (inButton) {
            case Start:
                switch (mNavButtonsSize) {
                    case Regular:
                        return R.drawable.fast_back_btn;
                    case Large:
                        return R.drawable.fast_back_btn_large;
                    case ExtraLarge:
                        return R.drawable.fast_back_btn_xlarge;
                }
                break;
            case Back:
                switch (mNavButtonsSize) {
                    case Regular:
                        return R.drawable.back_btn;
                    case Large:
                        return R.drawable.back_btn_large;
                    case ExtraLarge:
                        return R.drawable.back_btn_xlarge;
                }
                break;

            case Forward:
                switch (mNavButtonsSize) {
                    case Regular:
                        return R.drawable.forward_btn;
                    case Large:
                        return R.drawable.forward_btn_large;
                    case ExtraLarge:
                        return R.drawable.forward_btn_xlarge;
                }
                break;
            case End:
                switch (mNavButtonsSize) {
                    case Regular:
                        return R.drawable.fast_forward_btn;
                    case Large:
                        return R.drawable.fast_forward_btn_large;
                    case ExtraLarge:
                        return R.drawable.fast_forward_btn_xlarge;
                }
                break;
            case Finish:
                switch (mNavButtonsSize) {
                    case Regular:
                        return R.drawable.finish_btn;
                    case Large:
                        return R.drawable.finish_btn_large;
                    case ExtraLarge:
                        return R.drawable.finish_btn_xlarge;
                }
                break;
        }

        return -1;
    }

    /**
     * inFull picks the layout that may hold the start and end buttons. Inflating with attach set
     * to true makes the views children of this control, so findViewById on this control finds
     * them.
     */
    public void LoadUI(boolean inFull, eNavButtonsSize inNavButtonSize) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(inFull ? R.layout.control_navigator_full : R.layout.control_navigator, this, true);
        mNavButtonsSize = inNavButtonSize;
        mBackButton = (Button) findViewById(R.id.navigatorcontrol_btn_pre);
        mForwardButton = (Button) findViewById(R.id.navigatorcontrol_btn_next);
        mTextButton = (TextView) findViewById(R.id.navigatorcontrol_position_label);
        mProgressBar = (ProgressBar) findViewById(R.id.navigatorcontrol_progress_bar);

        mTextColor = this.getResources().getColor(R.color.jaltadex_gray);

        // Set background color
        setBackgroundColor(mTextColor);
        // set padding to border the control
        int padding = Utils.convertDpToPixel(getContext(), 2);
        // The gray background shows through the 2 dp padding as a border around the children.
        this.setPadding(padding, padding, padding, padding);


        // The start and end buttons exist only in some layouts, so they stay null when absent;
        // every later use checks for null.
        View v = findViewById(R.id.navigatorcontrol_btn_start);
        if (v != null) {
            mStartButton = (Button) v;
        }
        v = findViewById(R.id.navigatorcontrol_btn_end);
        if (v != null) {
            mEndButton = (Button) v;
        }
        // These backgrounds bypass the mLast caches, so the first UpdateState sets them once more.
        mBackButton.setBackgroundResource(GetNavButtonResource(eNavButtons.Back));
        mForwardButton.setBackgroundResource(GetNavButtonResource(eNavButtons.Forward));
        UIHelper.ConvertToTransSLD(mBackButton);
        UIHelper.ConvertToTransSLD(mForwardButton);
        if (mStartButton != null) {
            mStartButton.setBackgroundResource(GetNavButtonResource(eNavButtons.Start));
            UIHelper.ConvertToTransSLD(mStartButton);

        }
        if (mEndButton != null) {
            mEndButton.setBackgroundResource(GetNavButtonResource(eNavButtons.End));
            UIHelper.ConvertToTransSLD(mEndButton);
        }

    }

    /**
     * The progress maximum is set before UpdateState, so setProgress checks against the new range.
     * mAfterBack is cleared, so End stays disabled until a back move unless mShowEndButton is
     * true.
     */
    public void SetValues(int inPagesCount, int inDisplayPagesCount, int inIndex, int inDisplayIndex) {

        mCount = inPagesCount;
        mDisplayCount = inDisplayPagesCount;
        mProgressBar.setMax(mDisplayCount);
        mIndex = inIndex;
        mDisplayIdx = inDisplayIndex;
        mAfterBack = false;
        UpdateState();
    }

    private int getCount() {
        return mCount;
    }

    /**
     * UpdateState runs only on a real change, so repeated calls with the same value cost nothing.
     */
    public void setCanFwd(boolean inValue) {
        if (mCanFwd != inValue) {
            mCanFwd = inValue;
            UpdateState();
        }
    }

    public boolean getRightAligned() {
        return mRightAligned;
    }

    /**
     * This acts only on a change. It swaps which physical view plays back or forward, and start or
     * end, then reapplies the images and state.
     */
    public void setRightAligned(boolean inRightAlign) {

        if (mRightAligned != inRightAlign) {

            mProgressBar.setRotation(180);
            mRightAligned = inRightAlign;
            // Listeners are removed from the current buttons before the references move, so a view
            // does not keep a handler for its old role; UpdateState attaches the right ones again.
            ClearButtonEvents();
            if (mRightAligned) {
                // When right aligned, the pre view becomes forward, the next view becomes back,
                // and the start and end views trade roles where they exist.
                mForwardButton = (Button) findViewById(R.id.navigatorcontrol_btn_pre);
                mBackButton = (Button) findViewById(R.id.navigatorcontrol_btn_next);
                View v = findViewById(R.id.navigatorcontrol_btn_start);
                if (v != null) {
                    mEndButton = (Button) v;
                }
                v = findViewById(R.id.navigatorcontrol_btn_end);
                if (v != null) {
                    mStartButton = (Button) v;
                }
            } else {
                mBackButton = (Button) findViewById(R.id.navigatorcontrol_btn_pre);
                mForwardButton = (Button) findViewById(R.id.navigatorcontrol_btn_next);
                View v = findViewById(R.id.navigatorcontrol_btn_start);
                if (v != null) {
                    mStartButton = (Button) v;
                }
                v = findViewById(R.id.navigatorcontrol_btn_end);
                if (v != null) {
                    mEndButton = (Button) v;
                }
            }
            // GetBackImage and GetNextImage swap drawables when right aligned, so each view keeps
            // the arrow that matches its side.
            mBackButton.setBackgroundResource(GetBackImage());
            mForwardButton.setBackgroundResource(GetNextImage());
            UIHelper.ConvertToTransSLD(mBackButton);
            UIHelper.ConvertToTransSLD(mForwardButton);
            if (mStartButton != null) {
                UIHelper.ConvertToTransSLD(mStartButton);
            }
            if (mEndButton != null) {
                UIHelper.ConvertToTransSLD(mEndButton);
            }
            UpdateState();
        }
    }

    /**
     * Clears only the buttons the references point to now; null checks cover layouts without start
     * or end.
     */
    private void ClearButtonEvents() {
        if (mBackButton != null) {
            mBackButton.setOnClickListener(null);
        }
        if (mForwardButton != null) {
            mForwardButton.setOnClickListener(null);
        }
        if (mStartButton != null) {
            mStartButton.setOnClickListener(null);
        }
        if (mEndButton != null) {
            mEndButton.setOnClickListener(null);
        }
    }

    public void setCanRwd(boolean inValue) {
        if (mCanRwd != inValue) {
            mCanRwd = inValue;
            UpdateState();
        }
    }

    /**
     * Public entry for code outside this class that changed state it depends on and needs the
     * buttons and label redrawn.
     */
    public void DoUpdateState() {
        UpdateState();
    }

    /**
     * When right aligned, the forward role uses the back drawable; GetBackImage mirrors this.
     */
    int GetNextImage() {
        return (mRightAligned ? GetNavButtonResource(eNavButtons.Back) : GetNavButtonResource(eNavButtons.Forward));
    }

    int GetBackImage() {
        return (mRightAligned ? GetNavButtonResource(eNavButtons.Forward) : GetNavButtonResource(eNavButtons.Back));
    }

    /**
     * Rebuilds everything from the fields. It also reattaches listeners, which setRightAligned
     * relies on after clearing them.
     */
    protected void UpdateState() {
        if (mStartButton != null) {
            mStartButton.setEnabled((mIndex > 1 || mCanRwd));
            mStartButton.setOnClickListener(start_onClick);
        }

        // This is provisional: the mIndex == 1 check below sets the final enabled state of the
        // back button.
        mBackButton.setEnabled((mIndex > 1 || mCanRwd));

        if (mHideEnd == false) {
            if (mEndButton != null) {
                mEndButton.setVisibility(View.VISIBLE);
                mEndButton.setOnClickListener(end_onClick);
            }
        }

        // Example: with mCount 10, mIndex 4 and mAfterBack true, End is enabled; at mIndex 10 it
        // is disabled.
        if (mEndButton != null)
            mEndButton.setEnabled(mIndex < mCount && (mShowEndButton || mAfterBack));

        // A display index below 1, such as 0, makes the label invisible without changing its text.
        mTextButton.setTextColor((mHideNumOfQuestions || mDisplayIdx < 1) ? Color.TRANSPARENT : mTextColor);

        // The back listener is attached only when not on page 1, so on page 1 it keeps whatever
        // listener it had before, if any.
        if (mIndex == 1) {

            mBackButton.setEnabled(false);

        } else {

            mBackButton.setEnabled(true);
            mBackButton.setOnClickListener(back_onClick_handler);

        }

        mBackButton.setVisibility((mHideBack || mHideBackUL) ? View.GONE : View.VISIBLE);

        // While back is hidden the image is not refreshed, so the cache may be behind until back
        // is shown again.
        if (!mHideBack) {

            // Reset the button image only when it changed
            int newBackResource = GetBackImage();

            if (newBackResource != mLastBackButtonResource) {
                mLastBackButtonResource = newBackResource;
                mBackButton.setBackgroundResource(newBackResource);
                UIHelper.ConvertToTransSLD(mBackButton);
            }
        }

        // Forward is always enabled here, because on the last page it becomes Finish instead of
        // being disabled.
        mForwardButton.setVisibility(mHideForwardUL ? View.GONE : View.VISIBLE);
        mForwardButton.setEnabled(true);

        int newForwardResource = -1;

        // Example: with mCount 5 and mIndex 5, a false mCanFwd shows Finish, while a true mCanFwd
        // keeps Next, and Next then asks for index 6.
        if (mIndex >= mCount && !mCanFwd) {
            newForwardResource = GetNavButtonResource(eNavButtons.Finish);
            mForwardButton.setOnClickListener(finish_onClick);
        } else {
            newForwardResource = GetNextImage();
            mForwardButton.setOnClickListener(next_onClick_handler);
        }

        if (newForwardResource != mLastForwardButtonResource) {
            mLastForwardButtonResource = newForwardResource;
            mForwardButton.setBackgroundResource(newForwardResource);
            UIHelper.ConvertToTransSLD(mForwardButton);
        }

        // With mDisplayIdx 3 and mDisplayCount 10 this gives "3 of 10", using the current
        // mPosFullText.
        String text = Integer.toString(mDisplayIdx).concat(" ").concat(mPosFullText).concat(" ").concat(Integer.toString(mDisplayCount));


        mTextButton.setText(text);
        // Progress is updated only within the maximum, so a display index past the count leaves
        // the bar at its last value.
        if (mDisplayIdx <= mDisplayCount) {
            mProgressBar.setProgress(mDisplayIdx);
        }
    }

    /**
     * A ViewGroup's enabled flag does not reach its children, so disabling turns off each button
     * explicitly; enabling recomputes the real per-button state.
     */
    @Override
    public void setEnabled(boolean inEnabled) {

        super.setEnabled(inEnabled);

        if (inEnabled) {
            UpdateState();
        } else {
            mBackButton.setEnabled(false);
            mForwardButton.setEnabled(false);

            if (mStartButton != null) {
                mStartButton.setEnabled(false);
            }

            if (mEndButton != null) {
                mEndButton.setEnabled(false);
            }
        }
    }

    public void SetOnNavigationEvent(OnNavigation inEvent) {
        mOnNavigationEvent = inEvent;
    }

    /**
     * These writes go to static fields, so the new texts apply to every instance; UpdateState uses
     * the new separator the next time it runs.
     */
    public void SetTexts(String inPosFullText, String inPosEndText, boolean inUIRTL, String inAppTitle,
                         String inSureNavToStart) {
        mPosFullText = inPosFullText;
        mPosEndText = inPosEndText;
        mMsgTitle = inAppTitle;
        mMsgSureNavToStart = inSureNavToStart;
    }

    /**
     * The caller's args are passed to the listener as they are, with no index arithmetic and no
     * change of flip direction.
     */
    public void DoExternalNavigate(IdxChangeEventArgs inNavParams) {
        InnerDoNavigate(eNavigation.External, inNavParams);
    }

    /**
     * This builds fresh args from the current index and the caller's flags, adjusts the target per
     * navigation kind, and records the flip direction used by getFlipDirection.
     */
    private void InnerDoNavigate(eNavigation inNavigation, IdxChangeEventArgs inEvArg) {

        IdxChangeEventArgs evArg;
        evArg = IdxChangeEventArgs.CreateEmptyArgs();

        evArg.IsAutoAdvance = inEvArg.IsAutoAdvance;
        evArg.setNewIndex(mIndex);
        evArg.setRefresh(mRefresh);
        evArg.setIsUserAction(inEvArg.getIsUserAction());

        switch (inNavigation) {
            case First:
                mFlipDirection = QuestionForm.eFlipDirection.LeftToRight;
                evArg.setFwd(false);
                evArg.setNavDir(eNavDir.Home);
                evArg.setNewIndex(1);
                mAfterBack = true;
                evArg.setLogDescription(evArg.getIsUserAction() ? "Start Button Click" : "");
                break;
            case Previous:
                mFlipDirection = QuestionForm.eFlipDirection.LeftToRight;
                evArg.setFwd(false);
                evArg.setNavDir(eNavDir.Back);
                // Example: from mIndex 4 the request asks for page 3; page 1 is never asked for
                // here because the back button has no listener from UpdateState there.
                evArg.setNewIndex(evArg.getNewIndex() - 1);
                mAfterBack = true;
                evArg.setLogDescription(evArg.getIsUserAction() ? "Previous Button Click" : "");
                break;
            case Next:
                mFlipDirection = QuestionForm.eFlipDirection.RightToLeft;
                evArg.setNavDir(eNavDir.Next);
                evArg.setNewIndex(evArg.getNewIndex() + 1);
                evArg.setLogDescription(evArg.getIsUserAction() ? "Next Button Click" : "");
                break;
            case End:
                mFlipDirection = QuestionForm.eFlipDirection.RightToLeft;
                evArg.setNavDir(eNavDir.End);
                evArg.setNewIndex(getCount());
                mAfterBack = false;
                evArg.setLogDescription(evArg.getIsUserAction() ? "End Button Click" : "");
                break;
            case Finish:
                mFlipDirection = QuestionForm.eFlipDirection.RightToLeft;
                evArg.setNavDir(eNavDir.Next);
                // One past the last page, for example 11 when mCount is 10, marks the request as
                // finishing instead of selecting a page.
                evArg.setNewIndex(getCount() + 1);
                evArg.setLogDescription(evArg.getIsUserAction() ? "Finish Button Click" : "");
                break;
            case External:
                // This replaces the prepared args entirely, so the fields copied above are dropped
                // and mFlipDirection keeps its previous value.
                evArg = inEvArg;
                break;
            default:
                break;
        }

        // Without a listener, the request is applied at once using whatever the args hold.
        if (mOnNavigationEvent != null) {
            mOnNavigationEvent.OnNavigation(evArg, new PostNavigationHandler() {

                public void PostNavigation(IdxChangeEventArgs inEvArg) {
                    DoPostNavigation(inEvArg);
                }

            });
        } else {
            DoPostNavigation(evArg);
        }
    }

    /**
     * A cancelled result leaves every field untouched. Otherwise the listener's args become the
     * new index, display index, move permissions and hide flags.
     */
    private void DoPostNavigation(IdxChangeEventArgs inEvArg) {

        if (inEvArg.getCancel() == false) {

            mIndex = inEvArg.getNewIndex();
            mDisplayIdx = inEvArg.getDisplayIdx();
            mCanFwd = inEvArg.getCanFwd();
            mCanRwd = inEvArg.getCanRwd();
            mHideForwardUL = inEvArg.HideForwardAndFinish;
            mHideBackUL = inEvArg.HideBack;
            UpdateState();
        }
    }

    /**
     * This shares the debounce with the buttons, so an automatic advance within 500 ms of an
     * accepted click is dropped.
     */
    public void GoNext(boolean inIsAutoAdvance) {

        if (AllowClick()) {
            IdxChangeEventArgs evArg;
            evArg = IdxChangeEventArgs.CreateEmptyArgs();
            evArg.IsAutoAdvance = inIsAutoAdvance;
            InnerDoNavigate(eNavigation.Next, evArg);
        }
    }

    /**
     * Navigates to the start without asking
     */
    void DoGoToStart() {
        InnerDoNavigate(eNavigation.First, IdxChangeEventArgs.CreateEmptyArgs(true));
    }

    /* invoke custom dialog for navigate to start button */
    void GoToStart() {

        // The dialog only asks for confirmation; navigation happens in the positive callback.
        CustomAlertDialog alertDialog = new CustomAlertDialog(this.getContext())

                .SetTitle(mMsgTitle)

                .SetMessage(mMsgSureNavToStart)

                .SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        DoGoToStart();
                    }
                })

                .SetNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No leaves the navigation state unchanged.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alertDialog.show();

    }

    /**
     * fix of double click on nav BTN
     */
    private boolean AllowClick() {
        boolean immediate;

        // The time is stored only when a click is accepted. Example: with a click accepted at 1000
        // ms, a tap at 1300 ms is refused (300 < 500), and a tap at 1600 ms is accepted (600 ms
        // later).
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < kClickInterval) {
            immediate = false;
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            immediate = true;
        }

        return immediate;
    }
}

/*
 * Alert dialog with a custom layout, configured through chained setters that each return the
 * dialog. Every setter saves its value in a field and, if the views already exist, also applies it
 * to them at once. onCreate inflates the layout, looks up the views and replays every saved value,
 * so setters may be called before or after show(). The values -1 and null mean "not set" and hide
 * the matching part of the layout. Each button click calls its listener, or else removes the
 * dialog from its owner activity by ID, and then dismisses the dialog.
 */
package jaltadex.zenrimex.android.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

import java.util.ArrayList;

public class CustomAlertDialog extends Dialog {
	// Constructor
	public CustomAlertDialog(Context context) {
		// The dialog theme comes from the customAlertDialog style resource.
		super(context, R.style.customAlertDialog);
	}

	// Click Listeners
	private android.content.DialogInterface.OnClickListener mLeftClickListener;
	/**
	 * The left button reports BUTTON_POSITIVE, the right BUTTON_NEGATIVE and the center
	 * BUTTON_NEUTRAL; they are set by SetPositiveButton, SetNegativeButton and SetNeutralButton.
	 */
	private android.content.DialogInterface.OnClickListener mRightClickListener;
	private android.content.DialogInterface.OnClickListener mCenterClickListener;

	// Controls
	private LinearLayout mContent;
	/**
	 * View fields stay null until onCreate, and each setter tests them against null to decide
	 * whether to update the screen now or only save the value.
	 */
	private ListView mListView;
	private TextView mTextView;
	private ProgressBar mProgressIndeterminate;
	private ProgressBar mProgressBar;
	private TextView mProgressBarText;
	private LinearLayout mAdditionalBarsLayout;
	private EditText mEditText;
	private TextView mTitleView;
	private ImageView mTitleIcon;

	// Strings, Integers for change layout
	private String mMessage;
	private String mTitle;
	/**
	 * Null leaves both progress views hidden in onCreate; true shows the spinner and false shows
	 * the determinate bar.
	 */
	private Boolean mIsIndeterminate = null;
	/**
	 * When a button has no listener, its handler uses this ID with removeDialog; -1 skips that.
	 */
	private int mDialogID = -1;

	/**
	 * String resource IDs for the button captions; -1 hides that button.
	 */
	private int mLeftResource = -1;
	private int mRightResource = -1;
	private int mCenterResource = -1;

	/**
	 * -1 means unset for the title, icon and message resources; a message size of -1 keeps the
	 * layout's own size, and any other value is in pixels.
	 */
	private int mTitleResource = -1;
	private int mTitleIconResource = -1;
	private int mMessageResource = -1;
	private float mMessageTextSize = -1;

	/**
	 * Saved state of the main progress bar, replayed in onCreate; -1 means unset, and a null text
	 * hides the label.
	 */
	private int mProgressBarMax = -1;
	private int mProgressBarCurrent = -1;
	private int mProgressBarSecondaryCurrent = -1;
	private String mProgressBarTextValue = null;

	/**
	 * Saved state of one additional bar, kept before the bar views exist; a Max of -1 makes
	 * CreateAdditionalBars leave that bar as inflated.
	 */
	private class ProgressBarParams {
		public int Max = -1;
		public int Current = -1;
		public String TextValue = null;
	}

	/**
	 * Parallel lists indexed by bar position: the params come from SetAdditionalBars, and the bars
	 * and texts are filled by CreateAdditionalBars.
	 */
	private ArrayList<ProgressBar> mAdditionalBars = null;
	private ArrayList<TextView> mAdditionalBarsTexts = null;
	private ArrayList<ProgressBarParams> mAdditionalBarsParams = null;
	/**
	 * Gravity given to the label of each additional bar.
	 */
	private int mAdditionalBarsTextAlignment = Gravity.CENTER;

	private boolean mEditTextShow = false;
	/**
	 * Multiline means at least 4 lines; otherwise the field is single line.
	 */
	private boolean mEditTextIsMultiline;
	private String mEditTextValue = "";

	private View mCustomView;

	private boolean mListViewAltBackground = false;
	private DialogInterface.OnClickListener mListViewClickListener = null;
	/**
	 * -1 means no item is pre-checked in single-choice mode.
	 */
	private int mListViewCheckedIndex = -1;

	private ListAdapter mListViewAdapter = null;
	private SparseBooleanArray mListViewCheckedIndexes = null;
	/**
	 * Set to true by SetMultiChoiceItems; it switches SetListView to multiple-choice mode.
	 */
	private boolean mListViewMulti = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below; once the view fields are
		// assigned, later setter calls update the views directly.
		setContentView(R.layout.custom_alert_dialog);

		View layout = findViewById(R.id.alert_dialog_layout);
		// Clears the background and padding of the root layout.
		layout.setBackgroundColor(0);
		layout.setPadding(0, 0, 0, 0);

		mProgressIndeterminate = (ProgressBar) findViewById(R.id.alert_dialog_content_progress_spinner);
		mProgressIndeterminate.setVisibility(View.GONE);

		mProgressBar = (ProgressBar) findViewById(R.id.alert_dialog_content_progress_bar);
		mProgressBar.setVisibility(View.GONE);
		// The bar starts hidden with both primary and secondary progress at 0.
		mProgressBar.setSecondaryProgress(0);
		mProgressBar.setProgress(0);

		mProgressBarText = (TextView) findViewById(R.id.alert_dialog_content_progress_bar_text);
		mProgressBarText.setVisibility(View.GONE);

		mAdditionalBarsLayout = (LinearLayout) findViewById(R.id.alert_dialog_content_additional_progress);

		mTitleView = ((TextView) findViewById(R.id.alert_dialog_title));
		mTextView = (TextView) findViewById(R.id.alert_dialog_content_text);
		mTitleIcon = (ImageView) findViewById(R.id.alert_dialog_title_icon);
		mEditText = (EditText) findViewById(R.id.alert_dialog_content_edittext);
		mContent = (LinearLayout) findViewById(R.id.alert_dialog_content);
		mListView = (ListView) findViewById(R.id.alert_dialog_content_list);

		TextView button_left = (TextView) findViewById(R.id.alert_dialog_button_left);
		TextView button_center = (TextView) findViewById(R.id.alert_dialog_button_center);
		TextView button_right = (TextView) findViewById(R.id.alert_dialog_button_right);

		View button_right_border = findViewById(R.id.alert_dialog_button_right_border);
		View button_center_border = findViewById(R.id.alert_dialog_button_center_border);

		// From here on, values saved by setters called before show() are applied.
		if (mEditTextShow) {
			mEditText.setVisibility(View.VISIBLE);
			if (mEditTextIsMultiline) {
				mEditText.setMinLines(4);
			} else {
				mEditText.setSingleLine();
			}
			mEditText.setText(mEditTextValue);
			mEditText.setSelectAllOnFocus(true);
			// Select-all takes effect when the field gains focus; clearFocus keeps it from
			// starting focused.
			mEditText.clearFocus();
		} else {
			mEditText.setVisibility(View.GONE);
		}

		// A message string takes precedence over a message resource when both are set.
		if ((mMessage == null) && (mMessageResource == -1)) {
			mTextView.setVisibility(View.GONE);
		} else {
			if (mMessageTextSize != -1) {
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mMessageTextSize);
			}

			mTextView.setVisibility(View.VISIBLE);
			if (mMessage != null) {
				mTextView.setText(mMessage);
			} else {
				mTextView.setText(mMessageResource);
			}
		}

		// The whole title area is hidden only when the title text and the icon are all unset; with
		// just an icon, the area stays and only the text view is hidden.
		if ((mTitleResource == -1) && (mTitle == null)
				&& (mTitleIconResource == -1)) {
			// no TITle
			findViewById(R.id.alert_dialog_title_border).setVisibility(
					View.GONE);
			findViewById(R.id.alert_dialog_title_layout).setVisibility(
					View.GONE);
		} else {
			// we have a title

			if ((mTitleResource == -1) && (mTitle == null)) {
				mTitleView.setVisibility(View.GONE);
			} else {
				if (mTitle != null) {
					mTitleView.setText(mTitle);
				} else {
					mTitleView.setText(mTitleResource);
				}
			}
			if (mTitleIconResource != -1) {
				mTitleIcon.setImageResource(mTitleIconResource);
			} else {
				mTitleIcon.setVisibility(View.GONE);
			}
		}

		// Divider rule: the center border is hidden when there is no left button, and the right
		// border is hidden when there is no left or center button. For example, with only right
		// set, both borders are hidden; with left and right set, the center and its border are
		// hidden and the right border stays.
		if ((mRightResource == -1) && (mCenterResource == -1)
				&& (mLeftResource == -1)) {
			// no buttons
			findViewById(R.id.alert_dialog_button_border).setVisibility(
					View.GONE);
			findViewById(R.id.alert_dialog_button_layout)
					.setVisibility(View.GONE);
		} else {
			// left
			if (mLeftResource != -1) {
				button_left.setText(mLeftResource);
				button_left.setOnClickListener(HandleClick_left);
			} else {
				button_left.setVisibility(View.GONE);
			}

			// center
			if (mCenterResource != -1) {
				button_center.setText(mCenterResource);
				button_center.setOnClickListener(HandleClick_center);
				if (mLeftResource == -1)
					button_center_border.setVisibility(View.GONE);

			} else {
				button_center.setVisibility(View.GONE);
				button_center_border.setVisibility(View.GONE);
			}

			// right
			if (mRightResource != -1) {
				button_right.setText(mRightResource);
				button_right.setOnClickListener(HandleClick_right);
				if (mCenterResource == -1 && mLeftResource == -1)
					button_right_border.setVisibility(View.GONE);
			} else {
				button_right.setVisibility(View.GONE);
				button_right_border.setVisibility(View.GONE);
			}
		}

		// The first call below shows whichever view is chosen; a later StartProgress can still
		// switch to the bar.
		if (mIsIndeterminate != null) {
			if (mIsIndeterminate) {
				mProgressIndeterminate.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		// Saved progress is replayed through the public setters, which now reach the views.
		// StartProgress must come first because it resets progress to 0.
		if (mProgressBarMax != -1) {
			StartProgress(mProgressBarMax);
		}
		if (mProgressBarCurrent != -1) {
			SetProgress(mProgressBarCurrent);
		}
		// Runs if either the text or the secondary value was set; inside, a value of -1 leaves the
		// secondary progress unchanged.
		if (mProgressBarTextValue != null || mProgressBarSecondaryCurrent != -1) {
			SetSecondaryProgress(mProgressBarSecondaryCurrent,
					mProgressBarTextValue);
		}
		if (mCustomView != null) {
			// Index 1 puts the custom view right after the first child of the content layout.
			mContent.addView(mCustomView, 1);
		}
		// Applies any adapter stored by SetSingleChoiceItems or SetMultiChoiceItems now that the
		// list exists.
		SetListView();

		// Bars are built here only if SetAdditionalBars ran before show().
		if (mAdditionalBarsParams != null)
			CreateAdditionalBars(mAdditionalBarsTextAlignment);

	}

	/**
	 * Each inflate attaches two children to mAdditionalBarsLayout, a bar then its text, so the
	 * code relies on the layout starting empty. Bar i is then child 2i and its text is child 2i+1;
	 * for i = 1 these are children 2 and 3.
	 */
	private void CreateAdditionalBars(int inTextAlignment) {
		mAdditionalBars = new ArrayList<ProgressBar>(
				mAdditionalBarsParams.size());
		mAdditionalBarsTexts = new ArrayList<TextView>(
				mAdditionalBarsParams.size());

		for (int i = 0; i < mAdditionalBarsParams.size(); i++) {
			ProgressBarParams p = mAdditionalBarsParams.get(i);

			LayoutInflater.from(getContext()).inflate(
					R.layout.custom_alert_dialog_progress_bars,
					mAdditionalBarsLayout, true);
			mAdditionalBars.add((ProgressBar) mAdditionalBarsLayout
					.getChildAt(i * 2));
			TextView text = (TextView) mAdditionalBarsLayout
					.getChildAt(i * 2 + 1);
			mAdditionalBarsTexts.add(text);
			// Set Text Alignment
			text.setGravity(inTextAlignment);

			// SetAdditionalBars sets each Max to 100, so saved values are normally replayed here,
			// the start first and then the progress.
			if (p.Max != -1) {
				SetAdditionalBarsStart(i, p.Max);
				SetAdditionalBarsProgress(i, p.Current, p.TextValue);
			}

		}
	}

	/**
	 * Saves the choice for onCreate; once the views exist, it shows one progress view and hides
	 * the other.
	 */
	public CustomAlertDialog SetProgressIndeterminate(boolean inValue) {
		mIsIndeterminate = inValue;
		if ((mProgressBar != null) && (mProgressIndeterminate != null)) {

			if (inValue) {

				mProgressBar.setVisibility(View.GONE);
				mProgressIndeterminate.setVisibility(View.VISIBLE);

			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressIndeterminate.setVisibility(View.GONE);
			}
		}

		return this;
	}

	/**
	 * The size is in pixels.
	 */
	public CustomAlertDialog SetMessageTextSize(float inValue) {
		mMessageTextSize = inValue;
		if (mTextView != null) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inValue);
		}
		return this;
	}

	/**
	 * Once the view exists, the resource text is shown at once; in onCreate, a saved mMessage
	 * string would still take precedence.
	 */
	public CustomAlertDialog SetMessage(int inValue) {
		mMessageResource = inValue;
		// TextView exists only after onCreate, so check..
		if (mTextView != null) {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(mMessageResource);
		}
		return this;
	}

	public CustomAlertDialog SetMessage(String inValue) {
		mMessage = inValue;
		// TextView exists only after onCreate, so check..
		if (mTextView != null) {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(mMessage);
		}
		return this;
	}

	public CustomAlertDialog SetTitle(int inValue) {
		mTitleResource = inValue;
		if (mTitleView != null) {
			mTitleView.setText(mTitleResource);
		}
		return this;
	}

	/**
	 * When inEditTextShow is false, only the saved values change and the field is left as it is.
	 */
	public CustomAlertDialog SetEditText(boolean inEditTextShow,
			boolean inEditTextIsMultiline, String inValue) {
		mEditTextShow = inEditTextShow;
		mEditTextIsMultiline = inEditTextIsMultiline;
		mEditTextValue = inValue;

		// Before onCreate the values are only saved and applied there
		if (mEditText != null && inEditTextShow) {
			mEditText.setVisibility(View.VISIBLE);

			if (inEditTextIsMultiline) {
				mEditText.setMinLines(4);
			} else {
				mEditText.setSingleLine();
			}

			mEditText.setText(inValue);
		}
		
		return this;
	}

	/**
	 * Returns an empty string before onCreate or after Cleanup.
	 */
	public String GetEditTextResult() {
		if (mEditText != null) {
			return mEditText.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Both platform setTitle overloads are sent to SetTitle, so the text lands in the custom title
	 * view.
	 */
	@Override
	public void setTitle(CharSequence inValue) {
		SetTitle(inValue.toString());
	}

	@Override
	public void setTitle(int inValue) {
		SetTitle(inValue);
	}

	public CustomAlertDialog SetTitle(String inValue) {
		mTitle = inValue;
		if (mTitleView != null) {
			mTitleView.setText(mTitle);
		}
		return this;
	}

	public CustomAlertDialog SetIcon(int inValue) {
		mTitleIconResource = inValue;
		if (mTitleIcon != null) {
			mTitleIcon.setImageResource(mTitleIconResource);
		}
		return this;
	}

	/**
	 * Saved for onCreate, where it is replayed after StartProgress.
	 */
	public CustomAlertDialog SetProgress(int inValue) {
		mProgressBarCurrent = inValue;
		if (mProgressBar != null) {
			mProgressBar.setProgress(inValue);
		}
		return this;
	}

	/**
	 * An inValue of -1 leaves the secondary progress unchanged; a null inText hides the label.
	 */
	public CustomAlertDialog SetSecondaryProgress(int inValue, String inText) {
		mProgressBarSecondaryCurrent = inValue;
		mProgressBarTextValue = inText;
		if (mProgressBar != null) {
			if (inValue != -1) {
				mProgressBar.setSecondaryProgress(inValue);
			}
			mProgressBarText.setText(inText);
			mProgressBarText.setVisibility(inText != null ? View.VISIBLE
					: View.GONE);
		}
		return this;
	}

	/**
	 * Adds the view at index 1 of the content layout if it exists; otherwise onCreate adds it.
	 */
	public CustomAlertDialog SetView(View inValue) {
		
		// while contentview null then just save
		mCustomView = inValue;
		if (mContent != null) {
			mContent.addView(mCustomView, 1);
		}
		return this;

	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * A positive max switches to the determinate bar, sets its max, resets progress to 0 and hides
	 * the spinner; zero or a negative max hides the bar. The max is saved either way, so onCreate
	 * replays it unless it is -1, and StartProgress(0) hides the bar again.
	 */
	public CustomAlertDialog StartProgress(int inMax) {
		if (mProgressBar != null) {
			if (inMax > 0) {
				mProgressBar.setIndeterminate(false);
				mProgressBar.setMax(inMax);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				mProgressIndeterminate.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}

		}
		mProgressBarMax = inMax;

		return this;
	}

	/**
	 * The ID is used only by the button handlers, as the removeDialog fallback.
	 */
	public CustomAlertDialog SetDialogID(int inDialogID) {
		mDialogID = inDialogID;
		return this;
	}

	/**
	 * "Positive" maps to the left button, "Negative" to the right and "Neutral" to the center.
	 */
	public CustomAlertDialog SetPositiveButton(int inTextResource,
			android.content.DialogInterface.OnClickListener inClickListener) {

		mLeftResource = inTextResource;
		mLeftClickListener = inClickListener;

		return this;
	}

	public CustomAlertDialog SetNegativeButton(int inTextResource,
			android.content.DialogInterface.OnClickListener inClickListener) {

		mRightResource = inTextResource;
		mRightClickListener = inClickListener;

		return this;
	}

	public CustomAlertDialog SetNeutralButton(int inTextResource,
			android.content.DialogInterface.OnClickListener inClickListener) {

		mCenterResource = inTextResource;
		mCenterClickListener = inClickListener;

		return this;
	}

	public CustomAlertDialog SetOnCancelListener(android.content.DialogInterface.OnCancelListener onCancelListener) {
		super.setOnCancelListener(onCancelListener);
		return this;
	}

	public CustomAlertDialog SetCancelable(boolean inValue){
		super.setCancelable(inValue);
		return this;
	}

	/**
	 * Each handler calls its listener with its button constant if one is set, or else removes the
	 * dialog by ID when an ID and owner activity exist. Either way, the dialog is dismissed
	 * afterwards.
	 */
	private View.OnClickListener HandleClick_left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mLeftClickListener != null)
				mLeftClickListener
						.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
			else if (mDialogID != -1 && getOwnerActivity() != null) {
				getOwnerActivity().removeDialog(mDialogID);
			}
			CustomAlertDialog.this.dismiss();
		}
	};
	private View.OnClickListener HandleClick_right = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mRightClickListener != null)
				mRightClickListener
						.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
			else if (mDialogID != -1 && getOwnerActivity() != null) {
				getOwnerActivity().removeDialog(mDialogID);
			}
			CustomAlertDialog.this.dismiss();		}
	};

	private View.OnClickListener HandleClick_center = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCenterClickListener != null)
				mCenterClickListener
						.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_NEUTRAL);
			else if (mDialogID != -1 && getOwnerActivity() != null) {
				getOwnerActivity().removeDialog(mDialogID);
			}
			CustomAlertDialog.this.dismiss();		}
	};

	public ListView GetListView() {

		return mListView;
	}

	/**
	 * Same as the four-argument form with the alternate background turned off.
	 */
	public CustomAlertDialog SetSingleChoiceItems(ListAdapter inAdapter,
			int inCheckedIndex, DialogInterface.OnClickListener inClickListener) {
		return SetSingleChoiceItems(inAdapter, inCheckedIndex,
				inClickListener, false);
	}

	/**
	 * Saves the list settings; SetListView applies them now only if mListView exists, and
	 * otherwise onCreate does.
	 */
	public CustomAlertDialog SetSingleChoiceItems(ListAdapter inAdapter,
			int inCheckedIndex, DialogInterface.OnClickListener inClickListener,
			boolean inAltBackground) {
		mListViewAdapter = inAdapter;
		mListViewCheckedIndex = inCheckedIndex;
		mListViewClickListener = inClickListener;
		mListViewAltBackground = inAltBackground;
		SetListView();

		return this;
	}

	public CustomAlertDialog SetMultiChoiceItems(ListAdapter inAdapter,
			SparseBooleanArray inCheckedIndex,
			DialogInterface.OnClickListener inClickListener,
			boolean inAltBackground) {
		mListViewAdapter = inAdapter;
		mListViewCheckedIndexes = inCheckedIndex;
		mListViewClickListener = inClickListener;
		mListViewAltBackground = inAltBackground;
		mListViewMulti = true;
		SetListView();

		return this;
	}

	/**
	 * Without an adapter the list is hidden. The alternate background makes the list transparent
	 * with 1-pixel dividers in the dialog_border color. An item click passes its position to the
	 * listener as the "which" argument.
	 */
	private void SetListView() {
		// Put Listener for click on list
		if (mListView != null) {

			if (mListViewAdapter != null) {
				if (mListViewAltBackground) {
					mListView.setBackgroundColor(0);
					mListView
							.setDivider(new ColorDrawable(getContext()
									.getResources().getColor(
											R.color.dialog_border)));
					mListView.setDividerHeight(1);
				}
				mListView.setVisibility(View.VISIBLE);
				mListView.setAdapter(mListViewAdapter);

				if (mListViewMulti) {
					mListView.setItemsCanFocus(false);
					mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					if (mListViewCheckedIndexes != null) {
						// Copies each key/value pair, so {2:true, 5:false} checks item 2 and
						// unchecks item 5.
						for (int i = 0; i < mListViewCheckedIndexes.size(); i++) {
							mListView.setItemChecked(
									mListViewCheckedIndexes.keyAt(i),
									mListViewCheckedIndexes.valueAt(i));
						}
					}
				} else {

					// Single-choice mode is turned on only when a checked index was given.
					if ((mListViewCheckedIndex != -1)) {
						mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						mListView.setItemChecked(mListViewCheckedIndex, true);
					}
					mListView.setSelection(mListViewCheckedIndex);
				}

				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position, long id) {

								if (mListViewClickListener != null) {
									mListViewClickListener
											.onClick(
													CustomAlertDialog.this,
													position);
								}
							}
						});

			} else {
				mListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Afterwards the buttons still dismiss the dialog, falling back to removeDialog when an ID is
	 * set.
	 */
	public void ClearListeners() {
		mLeftClickListener = null;
		mRightClickListener = null;
		mCenterClickListener = null;

	}

	/**
	 * Drops the click handlers, views, listeners, adapter and saved text; after this, setters that
	 * test for views find null and only save their values.
	 */
	public void Cleanup() {
		HandleClick_left = null;
		HandleClick_center = null;
		HandleClick_right = null;

		mMessage = null;
		mTextView = null;
		mTitleView = null;
		mEditText = null;
		mProgressBar = null;
		mProgressBarText = null;
		mProgressIndeterminate = null;

		mLeftClickListener = null;
		mRightClickListener = null;
		mCenterClickListener = null;

		// Strings, Integers for change layout
		mTitle = null;
		mTitleIcon = null;

		mAdditionalBarsLayout = null;
		mAdditionalBars = null;
		mAdditionalBarsTexts = null;
		mAdditionalBarsParams = null;

		mCustomView = null;
		mContent = null;
		mListView = null;
		mListViewClickListener = null;
		mListViewCheckedIndexes = null;
		mListViewAdapter = null;

	}

	/**
	 * Builds inCount params, each started at Max 100. The bar views are created at once only if
	 * the layout exists and no bars have been built yet; otherwise onCreate builds them.
	 */
	public CustomAlertDialog SetAdditionalBars(int inCount,
			int inTextAlignment) {
		// Save parameters
		mAdditionalBarsTextAlignment = inTextAlignment;
		mAdditionalBarsParams = new ArrayList<CustomAlertDialog.ProgressBarParams>(
				inCount);

		for (int i = 0; i < inCount; i++) {
			mAdditionalBarsParams.add(new ProgressBarParams());
			// The params entry must be added first, because SetAdditionalBarsStart reads index i.
			SetAdditionalBarsStart(i, 100);
		}

		if (mAdditionalBars == null && mAdditionalBarsLayout != null) {
			// Create Bars At once
			CreateAdditionalBars(inTextAlignment);
		}
		return this;
	}

	/**
	 * Zero or a negative max hides that bar; the max is saved either way for CreateAdditionalBars.
	 */
	public CustomAlertDialog SetAdditionalBarsStart(int inIndex, int inMax) {
		ProgressBarParams ph = mAdditionalBarsParams.get(inIndex);
		ph.Max = inMax;

		if (mAdditionalBars != null) {
			if (inMax > 0) {
				ProgressBar tempProgress = mAdditionalBars
						.get(inIndex);
				tempProgress.setIndeterminate(false);
				tempProgress.setMax(inMax);
				tempProgress.setProgress(0);
			} else {
				// Nothing to show
				mAdditionalBars.get(inIndex).setVisibility(View.GONE);
			}
		}
		return this;
	}

	/**
	 * An index beyond the params list is ignored. An inCurrent of -1 hides the bar, and the label
	 * is hidden when inText is null or empty according to isNullOrEmpty.
	 */
	public CustomAlertDialog SetAdditionalBarsProgress(int inIndex,
			int inCurrent, String inText) {

		if (mAdditionalBarsParams != null) {
			if (inIndex < mAdditionalBarsParams.size()) {
				ProgressBarParams ph = mAdditionalBarsParams.get(inIndex);
				ph.Current = inCurrent;
				ph.TextValue = inText;
				if (mAdditionalBars != null) {
					ProgressBar tempProgress = mAdditionalBars
							.get(inIndex);
					TextView text = mAdditionalBarsTexts
							.get(inIndex);

					if (inCurrent != -1) {
						tempProgress.setProgress(inCurrent);
						tempProgress.setVisibility(View.VISIBLE);
					} else {
						tempProgress.setVisibility(View.GONE);
					}
					text.setText(inText);
					text.setVisibility(DotNetToJavaStringHelper
							.isNullOrEmpty(inText) ? View.GONE : View.VISIBLE);
				}
			}
		}
		return this;
	}
}

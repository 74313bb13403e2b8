/*
 * Builds and shows a configurable alert dialog. Callers chain setters to choose the title,
 * message, icon, buttons and an optional edit text, then call Show, which copies that state into a
 * CustomAlertDialog. A subclass supplies BeforeShow, which runs just before the dialog appears,
 * and AfterShow, which receives the pressed button or ModalCanceled. After a button press the
 * optional after-action runs. Show passes false to the screenshot setting for the dialog's window,
 * and a close passes false for the window of an Activity context.
 */
package jaltadex.zenrimex.compatability;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.controls.ApplicationBase;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;

public abstract class ModalWindow {

	private Context mContext;
	/**
	 * Resource or layout id, read only when SetMessage(int, boolean) has set mMessageType to
	 * Resource or View.
	 */
	private int mMessage = -1;
	private String mMessageString = "";
	private View mDialogView;
	/**
	 * -1 means there is no resource title; Show skips it, as it skips mIcon at -1.
	 */
	private int mTitle = -1;
	private String mTitleStr;
	private int mIcon = -1;
	/**
	 * These defaults are used only by the Custom types; the fixed types Ok, OkCancel, YesNo and
	 * YesNoCancel pick their own labels.
	 */
	private int mPositiveButton = R.string.yes;
	private int mNeutralButton = R.string.cancel;
	private int mNegativeButton = R.string.no;
	private boolean mIsCancelable = true;
	private eType mType = eType.Ok;
	private eMessageType mMessageType = eMessageType.None;
	Runnable mRunAfter;
	private boolean mEditTextShow;
	private boolean mEditTextIsMultiline;
	/**
	 * Holds the starting edit text value until a button press replaces it with the dialog's text.
	 */
	private String mEditTextResult;

	public enum eType {
		Ok, OkCancel, YesNo, YesNoCancel, CustomPositive, CustomPositiveNegative, CustomPositiveNegativeNeutral
	}

	public enum eButtonPressed {
		Positive, Neutral, Negative, ModalCanceled
	}

	private enum eMessageType {
		None, Resource, View, String
	}

	/**
	 * mDialogView is set only when Show inflates a View message, so call this after Show and only
	 * with that message type.
	 */
	public View findViewById(int inId) {
		return mDialogView.findViewById(inId);
	}

	public ModalWindow SetIcon(int inIcon) {
		mIcon = inIcon;
		return this;
	}

	public ModalWindow SetEditText(boolean inShowEditText, boolean inIsMultiline, String inValue) {
		mEditTextShow = inShowEditText;
		mEditTextIsMultiline = inIsMultiline;
		mEditTextResult = inValue;
		return this;
	}

	public String GetEditTextResult() {
		return mEditTextResult;
	}

	/**
	 * Each SetButtons overload also switches mType to the matching Custom type; a later SetType
	 * call overrides that, and the custom labels are then ignored.
	 */
	public ModalWindow SetButtons(int inPositive) {
		mPositiveButton = inPositive;
		mType = eType.CustomPositive;
		return this;
	}

	public ModalWindow SetButtons(int inPositive, int inNegative) {
		mPositiveButton = inPositive;
		mNegativeButton = inNegative;
		mType = eType.CustomPositiveNegative;
		return this;
	}

	public ModalWindow SetButtons(int inPositive, int inNegative, int inNeutral) {
		mPositiveButton = inPositive;
		mNegativeButton = inNegative;
		mNeutralButton = inNeutral;
		mType = eType.CustomPositiveNegativeNeutral;
		return this;
	}

	public ModalWindow SetType(eType inType) {
		mType = inType;
		return this;
	}

	public ModalWindow SetTitle(int inTitle) {
		mTitle = inTitle;
		return this;
	}

	public ModalWindow SetTitle(String inTitle) {
		mTitleStr = inTitle;
		return this;
	}

	public ModalWindow SetMessage(int inResourceID, boolean inIsView) {
		mMessage = inResourceID;
		if (inIsView) {
			mMessageType = eMessageType.View;
		} else {
			mMessageType = eMessageType.Resource;
		}
		return this;
	}

	public ModalWindow SetMessage(String inMessage) {
		mMessageString = inMessage;
		mMessageType = eMessageType.String;
		return this;
	}

	public ModalWindow SetCancelable(boolean inIsCancelable) {
		mIsCancelable = inIsCancelable;
		return this;
	}

	public ModalWindow SetAfterAction(Runnable inRunnable) {
		mRunAfter = inRunnable;
		return this;
	}

	protected abstract void BeforeShow();

	protected abstract void AfterShow(eButtonPressed inButton);

	public void Show(Context inContext) {
		try {
			// Falls back to the caller's context if wrapping it in the dialog theme throws.
			mContext = new ContextThemeWrapper(inContext, android.R.style.Theme_Dialog);
		} catch (Exception ex) {
			mContext = inContext;
		}
		final CustomAlertDialog builder = new CustomAlertDialog(mContext);
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Negative is also the result for any button code not listed below.
				eButtonPressed button = eButtonPressed.Negative;
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						button = eButtonPressed.Positive;
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						button = eButtonPressed.Neutral;
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						button = eButtonPressed.Negative;
						break;
				}
				// needs to be done before AfterShow
				mEditTextResult = builder.GetEditTextResult();

				// The after-action runs after AfterShow, and only on button presses, not on
				// cancel.
				ModalWindow.this.AfterShow(button);
				if (mRunAfter != null)
					mRunAfter.run();

				if (mContext instanceof Activity) {
					ApplicationBase.getInstance().SetScreenshotWindow(false, ((Activity) mContext).getWindow());
				}
			}
		};

		switch (mMessageType) {
			case Resource:
				builder.SetMessage(mMessage);
				break;
			case View:
				// Inflates with the caller's context rather than the themed one.
				LayoutInflater layoutInflater = LayoutInflater.from(inContext);
				mDialogView = layoutInflater.inflate(mMessage, null);
				builder.SetView(mDialogView);
				break;
			case String:
				builder.SetMessage(mMessageString);
				break;
			case None:
				break;
		}

		if (mTitle != -1)
			builder.SetTitle(mTitle);
		// Applied after the resource title, so a string title wins when both are set.
		if ((mTitleStr != null))
			builder.SetTitle(mTitleStr);

		builder.setCancelable(mIsCancelable);

		if (mIcon != -1)
			builder.SetIcon(mIcon);

		// Passes the starting value; the dialog's text is read back in the click listener.
		builder.SetEditText(mEditTextShow, mEditTextIsMultiline, mEditTextResult);

		switch (mType) {
			case CustomPositive:
				builder.SetPositiveButton(mPositiveButton, dialogClickListener);
				break;
			case CustomPositiveNegative:
				builder.SetPositiveButton(mPositiveButton, dialogClickListener);
				builder.SetNegativeButton(mNegativeButton, dialogClickListener);
				break;
			case CustomPositiveNegativeNeutral:
				builder.SetPositiveButton(mPositiveButton, dialogClickListener);
				builder.SetNegativeButton(mNegativeButton, dialogClickListener);
				builder.SetNeutralButton(mNeutralButton, dialogClickListener);
				break;
			case Ok:
				builder.SetPositiveButton(R.string.ok, dialogClickListener);
				break;
			case OkCancel:
				builder.SetPositiveButton(R.string.ok, dialogClickListener);
				// OkCancel puts Cancel on the neutral button, so pressing it reports Neutral, not
				// Negative.
				builder.SetNeutralButton(R.string.cancel, dialogClickListener);
				break;
			case YesNo:
				builder.SetPositiveButton(R.string.yes, dialogClickListener);
				builder.SetNegativeButton(R.string.no, dialogClickListener);
				break;
			case YesNoCancel:
				builder.SetPositiveButton(R.string.yes, dialogClickListener);
				builder.SetNegativeButton(R.string.no, dialogClickListener);
				builder.SetNeutralButton(R.string.cancel, dialogClickListener);
				break;
		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling skips the edit text read-back and the after-action, so
				// GetEditTextResult keeps its earlier value.
				ModalWindow.this.AfterShow(eButtonPressed.ModalCanceled);

				if (mContext instanceof Activity) {
					ApplicationBase.getInstance().SetScreenshotWindow(false, ((Activity) mContext).getWindow());
				}
			}
		});
		// Runs after the dialog is fully configured and just before it is shown.
		BeforeShow();
		builder.show();

		ApplicationBase.getInstance().SetScreenshotWindow(false, builder.getWindow());

	}

	protected Context GetContext() {
		return mContext;
	}

}

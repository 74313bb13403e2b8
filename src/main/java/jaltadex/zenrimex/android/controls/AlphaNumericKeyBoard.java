/*
 * Provides an on-screen keyboard of letter, digit, delete, caps, back and next keys that writes
 * straight into an InputConnection and reports each press to an optional listener. init inflates
 * the rows and registers this view as click handler for every key, then SetButtonSize, which also
 * reruns on every measure pass, makes each key a square sized to fit eleven across the screen's
 * short side and gives every text key one font size fitted to the "j" key. onClick routes presses
 * by view id, and DoCaps rewrites the letter keys' text and keeps mIsUpper in step with it.
 * setInputConnection must be called before any press has an effect.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;

public class AlphaNumericKeyBoard extends LinearLayout implements View.OnClickListener
{
	/**
	 * Codes passed to OnAlphaNumericActionListner.onKey; CodeKey stays private but is still sent
	 * for every character key.
	 */
	public static final int CodeDelete = -1;
	public static final int CodeNext = -2;
	public static final int CodePrev = -3;
	private static final int CodeKey = -99;

	/**
	 * Optional; every notification is skipped while it is null.
	 */
	private OnAlphaNumericActionListner mActionListner;

	/**
	 * Tracks whether the letter keys currently show upper case; DoCaps is the only method that
	 * writes it.
	 */
	private boolean mIsUpper;
	/**
	 * Target of all text edits; while it is null, onClick ignores every press, including back and
	 * next.
	 */
	private InputConnection inputConnection;

	public interface OnAlphaNumericActionListner
	{
		void onKey(int inKeyCode);
	}

	public AlphaNumericKeyBoard(Context context)
	{
		this(context, null, 0);
	}

	public AlphaNumericKeyBoard(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AlphaNumericKeyBoard(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Resizes the keys after each measure pass; SetButtonSize reads only the screen size and
	 * resources, so every pass gives the same result.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Logger.LogError("onMeasure");
		SetButtonSize();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.LogError("OnSizeChanged");

	}

	public void setActionListner(OnAlphaNumericActionListner inListner)
	{
		mActionListner = inListner;
	}

	/**
	 * Number of key widths that must fit across the short side of the screen; SetButtonSize
	 * divides by it.
	 */
	private final int kMaxButtonsInRow = 11;
	/**
	 * Upper bound in pixels for a key's side, read from the keyboardButton dimension.
	 */
	private int mMaxButtonsWidth;

	private void init(Context context, AttributeSet attrs)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this view makes the layout's rows direct children, which SetButtonSize and
		// DoCaps walk.
		View root = inflater.inflate(R.layout.alphanumeric_keyboard, this, true);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mMaxButtonsWidth = (int) getResources().getDimension(R.dimen.keyboardButton);

		root.findViewById(R.id.alphanumeric_button_1).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_2).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_3).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_4).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_5).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_6).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_7).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_8).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_9).setOnClickListener(this);

		root.findViewById(R.id.alphanumeric_button_a).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_b).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_c).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_d).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_e).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_f).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_g).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_h).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_i).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_j).setOnClickListener(this);

		root.findViewById(R.id.alphanumeric_button_k).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_l).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_m).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_n).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_o).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_p).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_q).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_r).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_s).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_t).setOnClickListener(this);

		root.findViewById(R.id.alphanumeric_button_u).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_v).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_w).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_x).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_y).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_z).setOnClickListener(this);

		root.findViewById(R.id.alphanumeric_button_delete).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_caps).setOnClickListener(this);

		root.findViewById(R.id.alphanumeric_button_back).setOnClickListener(this);
		root.findViewById(R.id.alphanumeric_button_next).setOnClickListener(this);

		// The layout is inflated by now, so the j key that SetButtonSize looks up exists.
		SetButtonSize();
	}

	/**
	 * Finds a text size at which the text, or the line height if larger, plus 7sp of padding fits
	 * under inMaxWidth. It first measures at size 200 and returns 200 if that already fits;
	 * otherwise it restarts from a size equal to the overlong width and lowers it by 2 until the
	 * measure drops under the limit. For instance, a width of 180 px at size 200 against a 60 px
	 * limit restarts at 180, then tries 178, 176 and so on. The paint passed in is left set to the
	 * returned size.
	 */
	private float calculateMaxTextSize(String inText, TextPaint inTextPaint, int inMaxWidth)
	{
		inTextPaint.setTextSize(200);
		Paint.FontMetrics fm = inTextPaint.getFontMetrics();
		int mPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, getResources().getDisplayMetrics());
		// Taking the larger of text width and line height keeps tall glyphs from overflowing a
		// square key.
		int actualWidth = mPaddingLeft + Math.max((int) StaticLayout.getDesiredWidth(inText, inTextPaint), (int) (fm.bottom - fm.top + fm.leading));
		if (actualWidth >= inMaxWidth) {
			int textSize = actualWidth;
			while (actualWidth >= inMaxWidth) {
				textSize -= 2;
				inTextPaint.setTextSize(textSize);
				fm = inTextPaint.getFontMetrics();
				actualWidth = mPaddingLeft
						+ Math.max((int) StaticLayout.getDesiredWidth(inText, inTextPaint), (int) (fm.bottom - fm.top + fm.leading));
			}
		}
		return inTextPaint.getTextSize();
	}

	private void SetButtonSize()
	{
		// Uses the whole screen's metrics rather than this view's size, and takes the shorter
		// side, so the key size is the same in either orientation.
		DisplayMetrics disp = Resources.getSystem().getDisplayMetrics();
		float width = Math.min(disp.widthPixels, disp.heightPixels)
				- 2 * getResources().getDimension(R.dimen.frm_login_formPadding);
		// Example: a 1080 px short side with 40 px form padding leaves 1000 px, 1000 / 11 gives
		// 90, and a keyboardButton of 120 px caps nothing, so keys are 90 px square.
		int size = Math.min(mMaxButtonsWidth, (int) (width / kMaxButtonsInRow));

		Button b =
				((Button) findViewById(R.id.alphanumeric_button_j));
		int actualWidth = size;
		// One size fitted to the j key is applied to every text key so all labels match.
		float textSize = calculateMaxTextSize("j", b.getPaint(), actualWidth);

		// Only children that are LinearLayout rows are visited, and every child inside them, text
		// or image key, is resized.
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			if (v instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) v).getChildCount(); j++) {
					View inV = ((LinearLayout) v).getChildAt(j);
					InnerSetButton(inV, size, textSize);
				}
			}
		}

	}

	/**
	 * Makes the key square at inWidth; text keys lose their padding and get centered labels at the
	 * shared size, and image keys get a 3 px inset.
	 */
	private void InnerSetButton(View inV, int inWidth, float inTextSize)
	{
		ViewGroup.LayoutParams par = inV.getLayoutParams();
		par.width = inWidth;
		par.height = inWidth;
		inV.setLayoutParams(par);

		if (inV instanceof Button) {

			if (inV.getId() == R.id.alphanumeric_button_delete) {
				par.width = inWidth * 2;
			}
			inV.setPadding(0, 0, 0, 0);
			((Button) inV).getPaint().setTextSize(inTextSize);
			((Button) inV).setGravity(Gravity.CENTER);
		}
		else if (inV instanceof ImageButton) {
			((ImageButton) inV).setPadding(3, 3, 3, 3);
		}

	}

	@Override
	public void onClick(View view)
	{
		// Without a connection nothing is written and the listener is told about no key.
		if (inputConnection == null)
			return;

		if (view.getId() == R.id.alphanumeric_button_delete) {
			// Flag 0 asks for the selection as plain text without styling.
			CharSequence selectedText = inputConnection.getSelectedText(0);
			if (TextUtils.isEmpty(selectedText)) {
				// no selection, so delete previous character
				inputConnection.deleteSurroundingText(1, 0);
			}
			else {
				// Committing an empty string replaces the selection, so a selected range is
				// removed as a whole.
				inputConnection.commitText("", 1);
			}
			if (mActionListner != null) {
				mActionListner.onKey(CodeDelete);
			}
		}
		else if (view.getId() == R.id.alphanumeric_button_caps) {
			// Toggles case for the letter rows; no text is sent and the listener is not called.
			DoCaps(!mIsUpper);
		}
		else if (view.getId() == R.id.alphanumeric_button_back) {
			if (mActionListner != null) {
				mActionListner.onKey(CodePrev);
			}
		}
		else if (view.getId() == R.id.alphanumeric_button_next) {
			if (mActionListner != null) {
				mActionListner.onKey(CodeNext);
			}

		}
		else {
			// Every other id registered in init is a text key, so its current label, already in
			// the shown case, is what gets typed.
			String value = ((Button) view).getText().toString();
			inputConnection.commitText(value, 1);
			// Caps applies to one character only: after any key is typed, the letters return to
			// lower case.
			DoCaps(false);
			if (mActionListner != null) {
				mActionListner.onKey(CodeKey);
			}
		}
	}

	/**
	 * Rewrites the label of each Button in every row except the one with id alphanumeric_numbers,
	 * skipping the delete key so its label keeps its case. The new case is derived from the
	 * current label, so calling it twice with the same value changes nothing.
	 */
	private void DoCaps(boolean inIsUpper)
	{
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			if (v instanceof LinearLayout && v.getId() != R.id.alphanumeric_numbers) {
				for (int j = 0; j < ((LinearLayout) v).getChildCount(); j++) {
					View inV = ((LinearLayout) v).getChildAt(j);
					if (inV instanceof Button && inV.getId() != R.id.alphanumeric_button_delete) {
						String s = inIsUpper ? ((Button) inV).getText().toString().toUpperCase() : ((Button) inV).getText().toString()
								.toLowerCase();
						((Button) inV).setText(s);
					}
				}
			}
		}
		mIsUpper = inIsUpper;
	}

	public void setInputConnection(InputConnection ic)
	{
		inputConnection = ic;
	}
}

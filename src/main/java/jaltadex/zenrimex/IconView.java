package jaltadex.zenrimex;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cell of FileBrowser's grid: the file's icon with its name under it. In multi-select mode a
 * check box over the icon's corner shows the checked state; it takes no clicks, so a tap still
 * reaches the grid, which toggles the cell. select/deselect highlight the cell that has the focus
 * (keyboard or trackball), separate from the checked state.
 */
public class IconView extends LinearLayout implements Checkable
{
	private static final int kSELECTED_COLOR = 0x6633B5E5;

	private final boolean mMultiSelect;
	private final ImageView mIcon;
	private final TextView mName;
	private final CheckBox mCheck;
	private boolean mChecked;

	public IconView(Context inContext, boolean inMultiSelect)
	{
		super(inContext);
		mMultiSelect = inMultiSelect;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = Math.round(4 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		FrameLayout iconFrame = new FrameLayout(inContext);
		mIcon = new ImageView(inContext);
		iconFrame.addView(mIcon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		mCheck = new CheckBox(inContext);
		mCheck.setClickable(false);
		mCheck.setFocusable(false);
		mCheck.setVisibility(inMultiSelect ? View.VISIBLE : View.GONE);
		iconFrame.addView(mCheck, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mName = new TextView(inContext);
		mName.setGravity(Gravity.CENTER_HORIZONTAL);
		mName.setMaxLines(2);
		mName.setEllipsize(TextUtils.TruncateAt.END);
		addView(mName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setIconResId(int inResId)
	{
		mIcon.setImageResource(inResId);
	}

	public void setFileName(String inName)
	{
		mName.setText(inName);
	}

	/**
	 * Highlights the cell as the grid's current (focused) item.
	 */
	public void select()
	{
		setBackgroundColor(kSELECTED_COLOR);
	}

	public void deselect()
	{
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * The state is kept also when the cell is not in multi-select mode; there it is just not
	 * shown.
	 */
	@Override
	public void setChecked(boolean inChecked)
	{
		mChecked = inChecked;
		if (mMultiSelect)
			mCheck.setChecked(inChecked);
	}

	@Override
	public boolean isChecked()
	{
		return mChecked;
	}

	@Override
	public void toggle()
	{
		setChecked(!mChecked);
	}
}

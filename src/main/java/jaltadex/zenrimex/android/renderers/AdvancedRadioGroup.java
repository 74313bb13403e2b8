package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A vertical group that tracks checked buttons found anywhere inside nested item views.
 */
public class AdvancedRadioGroup extends LinearLayout
{
	private ArrayList<CompoundButton> mChecked = new ArrayList<CompoundButton>();
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private OnClickListener mItemClickListener;
	private boolean mIsCheckbox = false;
	public AdvancedRadioGroup(Context inContext)
	{
		super(inContext);
		this.setOrientation(LinearLayout.VERTICAL);
		mItemClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In radio mode a click always checks. In checkbox mode it checks only if nothing
				// was checked. Because ClearCheck runs first, a click while anything is checked
				// leaves everything unchecked.
				boolean isChecked = !mIsCheckbox || mChecked.size() == 0;
				ClearCheck();
				AdvancedRadioGroup.this.SetCheck(v, true, isChecked);
			}
		};

	}
	public void SetIsCheckbox(boolean inValue)
	{
		mIsCheckbox = inValue;
	}

	// If inAllowParent - set the parent if 'inView' is not checkable
	private void SetCheck(View inView, boolean inAllowParent,boolean inChecked)
	{
		if (inView instanceof AdvancedRadioGroup)
		{
			// Hit the group, skip.
			return;
		}
		if (inView instanceof CompoundButton)
		{
			// Hit a Checkable Direct View
			((CompoundButton)inView).setChecked(inChecked);
			// Only checked buttons are tracked. The listener fires on both check and uncheck, but
			// only for buttons that have an id.
			if (inChecked)
				mChecked.add(((CompoundButton)inView));
			if (mOnCheckedChangeListener != null)
				if (inView.getId() != View.NO_ID)
					mOnCheckedChangeListener.onCheckedChanged(this, inView.getId());
		}
		else if (inView instanceof ViewGroup)
		{
			// Inspect Children
			for (int i = 0; i < ((ViewGroup)inView).getChildCount();i++)
			{
				SetCheck(((ViewGroup)inView).getChildAt(i),false,inChecked);
			}
		}
		else if (inAllowParent)
		{
			// Not checkable, try the parent
			SetCheck((View)inView.getParent(),false,inChecked);
		}
	}
	public void SetView(View inViews)
	{
		inViews.setOnClickListener(mItemClickListener);
	}

	public boolean check(int inId)
	{
		boolean retVal = false;
		// Returns false when the id is missing or not a button or checkable group. Earlier checks are not cleared.
		View vwToCheck = this.findViewById(inId);
		if (vwToCheck != null)
		{
			if (vwToCheck instanceof CompoundButton || (vwToCheck instanceof Checkable && vwToCheck instanceof ViewGroup))
			{
				retVal = true;
				SetCheck(vwToCheck,true,true);
			}
		}
		return retVal;
	}
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		mOnCheckedChangeListener = listener;
	}

	public boolean ClearCheck()
	{
		boolean retVal = false;
		if (mChecked.size() > 0)
		{
			for (CompoundButton chk : mChecked)
			{
				chk.setChecked(false);
			}
			mChecked.clear();
			retVal = true;
		}
		return retVal;
	}
	/**
	 * Returns the first tracked button with an id, or -1.
	 */
	public int getCheckedRadioButtonId()
	{
		int retVal = -1;
		if (mChecked.size() > 0)
		{
			for (CompoundButton chk : mChecked)
			{
				if (chk.getId() != View.NO_ID)
				{
					retVal = chk.getId();
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * <p>Interface definition for a callback to be invoked when the checked
	 * state of a button in this group is set.</p>
	 */
	public interface OnCheckedChangeListener
	{
	    /**
	     * <p>Called when the checked state of a button in this group has been set.</p>
	     *
	     * @param group the group in which the checked state has changed
	     * @param checkedId the id of the button whose checked state was set
	     */
	    public void onCheckedChanged(AdvancedRadioGroup group, int checkedId);
	}

}

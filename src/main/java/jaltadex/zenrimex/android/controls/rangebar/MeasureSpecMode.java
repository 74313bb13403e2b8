package jaltadex.zenrimex.android.controls.rangebar;

import android.view.View;

/// <summary>
/// Copy of the <c>MeasureSpec</c> internal class of the <c>View</c> sdk class
/// </summary>
public enum MeasureSpecMode 
{
	AT_MOST(View.MeasureSpec.AT_MOST), /* from Android SDK - MeasureSpec.AT_MOST */
	EXACTLY(View.MeasureSpec.EXACTLY), /* from Android SDK - MeasureSpec.EXACTLY */
	UNSPECIFIED(View.MeasureSpec.UNSPECIFIED) ; /* from Android SDK - MeasureSpec.UNSPECIFIED */

	private final int mModeValue;
	public int getModeValue() 
	{
		return this.mModeValue;
	}

	private MeasureSpecMode(int modeValue) 
	{
		this.mModeValue = modeValue;
	}

	/**
	 * Matches the mode bits of a packed measure spec to a constant, and returns null if none
	 * matches.
	 */
	public static  MeasureSpecMode getMode (int measureSpec)
	{
		int modeValue = View.MeasureSpec.getMode(measureSpec);
		for (MeasureSpecMode mode : MeasureSpecMode.values()) 
		{
			if (mode.getModeValue() == modeValue)
				return mode;
		}
		return null;
	}
	
}

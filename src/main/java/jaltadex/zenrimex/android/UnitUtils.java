package jaltadex.zenrimex.android;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for drawing code that needs fractional pixels. logic.Utils.convertDpToPixel
 * truncates to an int, so 1 dp at density 1.5 would become 1 px instead of 1.5.
 */
public class UnitUtils
{
	/**
	 * Converts density-independent pixels to pixels for the context's display, without rounding:
	 * 10 dp at density 1.5 gives 15 px, 1 dp gives 1.5 px.
	 */
	public static float dpToPx(Context inContext, float inDp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDp,
				inContext.getResources().getDisplayMetrics());
	}
}

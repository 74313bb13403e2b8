package jaltadex.zenrimex.userlogic.interfaces;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The device display as scripts read it (getDisplayInfo()): size in pixels, density, and the
 * size in inches worked out from the physical dots per inch. A snapshot taken by Get; it does not
 * follow later rotation.
 */
public class DisplayInfo
{
	public int WidthPixels;
	public int HeightPixels;
	/** Logical density: 1 at 160 dpi. */
	public float Density;
	public int DensityDpi;
	public float XDpi;
	public float YDpi;
	public double WidthInches;
	public double HeightInches;
	public double DiagonalInches;

	public static DisplayInfo Get()
	{
		DisplayInfo retVal = new DisplayInfo();
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		retVal.WidthPixels = metrics.widthPixels;
		retVal.HeightPixels = metrics.heightPixels;
		retVal.Density = metrics.density;
		retVal.DensityDpi = metrics.densityDpi;
		retVal.XDpi = metrics.xdpi;
		retVal.YDpi = metrics.ydpi;
		if (metrics.xdpi > 0 && metrics.ydpi > 0)
		{
			retVal.WidthInches = metrics.widthPixels / (double) metrics.xdpi;
			retVal.HeightInches = metrics.heightPixels / (double) metrics.ydpi;
			retVal.DiagonalInches = Math.sqrt(retVal.WidthInches * retVal.WidthInches + retVal.HeightInches * retVal.HeightInches);
		}
		return retVal;
	}
}

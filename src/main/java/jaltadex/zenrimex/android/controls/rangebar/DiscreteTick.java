/*
 * Holds one tick's drawable content and a flag marking it disabled.
 */
package jaltadex.zenrimex.android.controls.rangebar;

import jaltadex.zenrimex.android.drawables.Drawable;

public class DiscreteTick
{
	public Drawable Content;

	public boolean IsDisabled;

}

/*
 * Contract for content that reports its size and then paints itself.
 */
package jaltadex.zenrimex.android.drawables;

import android.graphics.Canvas;

public interface Drawable
{
	SizeF Measure();
	void Draw(Canvas g, SizeF inBounds);
}

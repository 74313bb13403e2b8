/*
 * Mutable record for one placeable term: its drawable, its image position, the region it landed in
 * and its placement colour.
 */
package jaltadex.zenrimex.android.renderers;

import android.graphics.PointF;

import jaltadex.zenrimex.android.drawables.Drawable;

public class PositionableContent
{
    public Drawable Content;
    public PointF Position;
    public PositionTopicsOnImageRegion Region;
    public int PositionColor;
}

/*
 * Declares what a sketchable item exposes: a signature flag and point lines.
 */
package jaltadex.zenrimex.android.controls.TileBitmap;

import android.graphics.Point;

import java.util.ArrayList;

public interface ISketchable {
    public boolean getHasSigniture();
    public ArrayList<Point[]> getLines();
}

/*
 * Holds a Bitmap and two integer size fields as public data, with no logic.
 */
package jaltadex.zenrimex.android.renderers;

import android.graphics.Bitmap;

public class SampledBitmap {
    public Bitmap Bitmap;
    public int OriginalWidth;
    public int OriginalHeight;
}

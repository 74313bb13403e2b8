/*
 * Gallery entry: an image path or a drawable id (-1 when unset), plus the source object.
 */
package jaltadex.zenrimex.managers;

public class BitmapItem {
    public String ImagePath;
    public int ImageResource = -1;
    public Object Tag;

    public void Kill() {
    }
}

/*
 * Mutable float width and height pair used for measuring and drawing.
 */
package jaltadex.zenrimex.android.drawables;

public class SizeF
{
	public float Width;
	public float Height;
	
	public SizeF (float w, float h)
	{
		Width = w;
		Height = h;
	}
}

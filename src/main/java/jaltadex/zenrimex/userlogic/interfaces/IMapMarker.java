/*
 * Describes a map marker: its text, position, and foreground and background colors given as RGB
 * ints.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IMapMarker
{

	public String getText();

	public ISimpleCoordinates getPosition();

	public int getRGBColor();

	public int getRGBBackColor();

}

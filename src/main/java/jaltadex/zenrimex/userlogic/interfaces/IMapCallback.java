/*
 * Lets code set a map's center, satellite mode and zoom level, and add markers to it.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IMapCallback
{

	/**
	 * The center is read and written as ISimpleCoordinates, the same type markers use for their
	 * position.
	 */
	public ISimpleCoordinates getMapCenter();

	public void setMapCenter(ISimpleCoordinates value);

	public boolean getSatellite();

	public void setSatellite(boolean value);

	public void setZoomLevel(int value);

	public void AddMarker(IMapMarker value);
}

/*
 * Adds a location ID, name and number to a named property collection.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ILocationProps extends IPropsCollection
{

	public int getLocationID();

	public String getLocationName();

	public int getLocationNum();
}
